package example

import lorberia.sdk.AbstractKRModule
import lorberia.sdk.Types._

/**
 * A KR module that holds one number. The query "below K" succeeds while the number is below K and
 * binds every variable it is given to the number; the update "add K" sets the number to the sum of
 * K and its variables. Each method prints what it received.
 */
class CounterModule extends AbstractKRModule {
  private var value = 0

  def onInitialize(block: String) { println("initialize:" + block); value = block.trim.toInt }
  def onCycle(block: String) { println("cycle:" + block + " value is " + value) }
  def onFinalize(block: String) { println("finalize:" + block) }

  def query(block: String, subst: Substitution): QueryReturnValue = {
    println("query:" + block + " " + subst)
    val limit = block.trim.stripPrefix("below").trim.toInt
    (value < limit, subst map { case (name, _) => (name, Some(Int.box(value))) })
  }

  def update(block: String, subst: Substitution) {
    println("update:" + block + " " + subst)
    value = block.trim.stripPrefix("add").trim.toInt + subst.values.map(_.get.toString.toInt).sum
  }
}
