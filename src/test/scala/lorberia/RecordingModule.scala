package lorberia

import lorberia.sdk.AbstractKRModule
import lorberia.sdk.Types._

/**
 * Test module that records what it receives in RecordingModule.log. A query block's first word
 * decides its result: "yes", "no", or "below K" (true while fewer than K updates were received);
 * each further word "X=v" binds X to v.
 */
class RecordingModule extends AbstractKRModule {
  import RecordingModule.log

  def onInitialize(block: String) { log += "initialize " + block.trim }
  def onCycle(block: String) { log += "cycle " + block.trim }
  def onFinalize(block: String) { log += "finalize " + block.trim }

  def query(block: String, subst: Substitution): QueryReturnValue = {
    val words = block.trim.split(" ").toList
    val result = words match {
      case "below" :: limit :: _ => updates < limit.toInt
      case first :: _ => first == "yes"
    }
    val bindings = words collect { case w if w.contains("=") => w.split("=") match { case Array(name, v) => (name, Some(v)) } }
    (result, subst ++ bindings)
  }

  def update(block: String, subst: Substitution) { log += "update " + block.trim + " " + subst }

  private def updates = log.count(_.startsWith("update"))
}

object RecordingModule {
  val log = collection.mutable.ListBuffer[String]()
}
