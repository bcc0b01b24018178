/*
 * Exercises LorberiaEngine end to end through JUnit: loading from text or files, preprocessing,
 * parsing, compiling, stepping, running and shutting down. Every effect is observed through
 * RecordingModule.log, a shared buffer that clearLog empties before each test so counts start at
 * zero. The helpers snapshot that log, count entries by prefix, capture whatever a block throws,
 * and write rule text to temporary files.
 */
package lorberia

import java.nio.file.Files
import org.junit.Assert._
import org.junit.{Before, Test}

class LorberiaEngineTest {
  val declare = "declare module m as lorberia.RecordingModule\n"
  val notifications = "notify m on cycle [{ tick }]\nnotify m on finalize [{ bye }]\n"

  @Before def clearLog() { RecordingModule.log.clear() }

  def log = RecordingModule.log.toList
  def count(kind: String) = log.count(_.startsWith(kind))
  /**
   * Takes the body by name so it is evaluated inside the try, and returns null when nothing is
   * thrown.
   */
  def failure(body: => Any): Throwable = try { body; null } catch { case e: Throwable => e }
  def file(text: String) = Files.write(Files.createTempFile("lorberia", ".lbr"), text.getBytes).toString

  @Test def loadsFromTextAndFromFiles() {
    new LorberiaEngine(declare).load("do m [{ a }]").compile.step
    new LorberiaEngine(java.util.Arrays.asList(file(declare), file("do m [{ b }]"))).compile.step
    assertEquals(List("update a Map()", "update b Map()"), log)
  }

  @Test def preprocessExpandsDefinesInCodeBlocks() {
    new LorberiaEngine("#define GREETING hello\n" + declare + "notify m on initialize [{ GREETING }]").compile
    assertEquals(List("initialize hello"), log)
  }

  @Test def parseErrorGivesRemainingInput() {
    val error = failure(new LorberiaEngine(declare.trim + " when then nop").parse)
    assertTrue(error.isInstanceOf[ParserException])
    // The message must carry the unparsed rest of the input, not the whole program.
    assertTrue(error.getMessage, error.getMessage.endsWith("then nop") && !error.getMessage.contains("declare"))
    assertTrue(failure(new LorberiaEngine(declare + "do m [{").parse).isInstanceOf[ParserException])
  }

  @Test def prettyPrintIndentsClassNames() {
    assertEquals("\nclass lorberia.interpreter.TransformerSet\n\tclass lorberia.interpreter.Rule" +
      "\n\t\tclass lorberia.interpreter.TrueQueryNode$\n\t\tclass lorberia.interpreter.NopUpdate$",
      new LorberiaEngine("when true then nop").parse.prettyPrint)
  }

  @Test def stagesBeforeParseGiveEngineException() {
    val engine = new LorberiaEngine(declare + "nop")
    // The engine is never parsed or compiled, so each of these stages must fail with
    // EngineException.
    for (stage <- List(failure(engine.prettyPrint), failure(engine.validate), failure(engine.step),
                       failure(engine.steps(2)), failure(engine.steps), failure(engine.run), failure(engine.shutdown)))
      assertTrue(String.valueOf(stage), stage.isInstanceOf[EngineException])
  }

  @Test def compileLoadsModuleByClassName() {
    new LorberiaEngine(declare + "notify m on initialize [{ hi }]").compile
    assertEquals(List("initialize hi"), log)
    val error = failure(new LorberiaEngine("declare module m as no.Such").compile)
    assertTrue(error.isInstanceOf[ModuleException])
    assertTrue(error.getMessage, error.getMessage.contains(" no.Such ") && error.getMessage.contains("ClassNotFoundException"))
  }

  @Test def stepStepsAndShutdown() {
    // The query counts the updates already logged, so steps one to four see 0, 1, 2 and 3, all
    // below 4, and each logs inc then tick; the parameterless steps call adds only the fourth
    // pair.
    val engine = new LorberiaEngine(declare + notifications + "when ask m [{ below 4 }] then { do m [{ inc }], nop }").compile
    engine.step
    assertEquals(List("update inc Map()", "cycle tick"), log)
    engine.steps(2)
    assertEquals((3, 3), (count("update"), count("cycle")))
    engine.steps
    assertEquals((4, 4), (count("update"), count("cycle")))
    engine.shutdown
    assertEquals("finalize bye", log.last)
  }

  @Test def runCyclesOncePerStepUntilExit() {
    val engine = new LorberiaEngine(declare + notifications +
      "when ask m [{ below 3 }] then do m [{ inc }]\nwhen not ask m [{ below 3 }] then exit").compile
    assertEquals(ExitException, failure(engine.run))
    assertEquals((3, 3), (count("update"), count("cycle")))
  }
}
