/*
 * Wraps one module declaration: it keeps the initialize, finalize and cycle blocks from
 * notifications addressed to its id, loads the class named by the declaration's type by
 * reflection, and forwards lifecycle calls, queries and updates to that instance. Call load before
 * the forwarding methods; until then the notify methods and executeUpdate do nothing, while
 * executeQuery throws NoSuchElementException from get on an empty Option.
 */
package lorberia.interpreter

import lorberia.ModuleException
import lorberia.sdk.AbstractKRModule
import lorberia.sdk.Types._

class ModuleInstance (private[this] val declaration: ModuleDeclaration) {

  var initializeBlock: Option[String] = None
  var finalizeBlock:   Option[String] = None
  var cycleBlock:      Option[String] = None

  private var module: Option[AbstractKRModule] = None

  def id: String = declaration.id
  def typ: String = declaration.typ

  def isId(moduleID: String): Boolean = { moduleID == id }

  /**
   * Notifications for other ids are ignored, and a later notification of the same kind replaces
   * the stored block.
   */
  def addNotification(notification: ModuleNotification): Unit = {
    if (isId (notification.id)) {
      notification.typ match {
        case InitializeNotification => initializeBlock = Some(notification.block)
        case FinalizeNotification   => finalizeBlock   = Some(notification.block)
        case CycleNotification      => cycleBlock      = Some(notification.block)
      }
    }
  }

  def load: Unit = {
    try {
      // Only ClassNotFoundException is turned into a ModuleException; any other failure, such as
      // the cast, propagates unchanged.
      module = Some(getClass.getClassLoader.loadClass(typ).newInstance().asInstanceOf[AbstractKRModule])
    } catch {
      case e: ClassNotFoundException =>
        throw new ModuleException("Module " + typ + " cannot be loaded:\n" + e, typ)
    }
  }

  /**
   * Each hook fires only when its block was set and the module has been loaded.
   */
  def notifyInitialize : Unit = { if (initializeBlock.isDefined) module.map(m => m.onInitialize(initializeBlock.get)) }
  def notifyFinalize   : Unit = { if (finalizeBlock.isDefined) module.map(m   => m.onFinalize(finalizeBlock.get)) }
  def notifyCycle      : Unit = { if (cycleBlock.isDefined) module.map(m      => m.onCycle(cycleBlock.get)) }

  def executeQuery (block: String, ctx: Substitution): QueryReturnValue =
  {
    module.map(m => m.query(block, ctx)).get
  }

  def executeUpdate (block: String, ctx: Substitution) : Unit =
  {
    module.map(m => m.update(block, ctx))
  }
}
