/*
 * Tree nodes that declare a module by id and type string, and that attach a block string to one
 * kind of notification for a module.
 */
package lorberia.interpreter

// module declaration
case class ModuleDeclaration(id: String, typ: String) 
	extends Expression

// module notification
case class ModuleNotification(id: String, typ: NotificationType, block: String) 
	extends Expression

/**
 * Notification kinds; three are defined below as case objects.
 */
abstract class NotificationType
case object InitializeNotification 
	extends NotificationType

case object FinalizeNotification 
	extends NotificationType
	
case object CycleNotification
	extends NotificationType
