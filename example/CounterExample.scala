package example

import lorberia.{ExitException, LorberiaEngine}

/**
 * The host's part: loads the programs named on the command line, compiles them, prints the parse
 * tree, runs until a rule exits, then shuts the modules down.
 */
object CounterExample {
  def main(args: Array[String]) {
    val engine = new LorberiaEngine(java.util.Arrays.asList(args: _*)).compile
    println(engine.prettyPrint)
    try engine.run catch { case ExitException => println("exit") }
    engine.shutdown
  }
}
