/*
 * A query expression tree of constant leaves, negation, and/or nodes and string-based explicit
 * queries, usable wherever an Expression is accepted.
 */
package lorberia.interpreter;

/**
 * Sealed, so a match over QueryNode can be checked for exhaustiveness against these six cases.
 */
sealed abstract class QueryNode extends Expression {
}

case object TrueQueryNode extends QueryNode {}

case object FalseQueryNode extends QueryNode {}

case class NotQueryNode(node:QueryNode) extends QueryNode {
}

case class AndQueryNode(leftNode:QueryNode,rightNode:QueryNode) extends QueryNode {
}

case class OrQueryNode(leftNode:QueryNode,rightNode:QueryNode) extends QueryNode {
}

case class ExplicitQuery(moduleID:String,operation:String,variables:List[String],codeblock:String) extends QueryNode {
}
