package lorberia.interpreter

// module declaration
@serializable
case class ModuleDeclaration(id: String, typ: String) 
	extends Expression

// module notification
@serializable
case class ModuleNotification(id: String, typ: NotificationType, block: String) 
	extends Expression

/**
 * A notification kind is one of the three case objects below: initialize, finalize or cycle.
 */
abstract class NotificationType
@serializable
case object InitializeNotification 
	extends NotificationType

@serializable
case object FinalizeNotification 
	extends NotificationType
	
@serializable
case object CycleNotification
	extends NotificationType
