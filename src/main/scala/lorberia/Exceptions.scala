/*
 * Error types for the engine, all carrying a reason message through a sealed base, plus an exit
 * signal kept outside it.
 */
package lorberia

sealed abstract class LorberiaException (reason: String) extends Throwable(reason)

case class EngineException (reason: String) extends LorberiaException(reason)

case class ParserException (reason: String) extends LorberiaException(reason)

case class InterpreterException (reason: String) extends LorberiaException(reason)

/**
 * Also records the identifier of the module involved.
 */
case class ModuleException (reason: String, moduleID: String) extends LorberiaException(reason)

case class ImplementationErrorException (reason: String) extends LorberiaException(reason)

/**
 * Not a LorberiaException, so catching those never swallows it.
 */
case object ExitException extends Throwable
