/*
 * Defines a tree of transformer expressions: primitive updates (no-op, exit, explicit module
 * operations), rules and if-else rules guarded by a query, and chain, set and ordered-choice
 * collections that share member handling through a trait.
 */
package lorberia.interpreter

sealed abstract class Transformer extends Expression
sealed abstract class PrimitiveTransformer extends Transformer

case object NopUpdate extends PrimitiveTransformer
case object ExitUpdate extends PrimitiveTransformer

case class ExplicitUpdate(moduleID: String, operation: String, variables: List[String], codeblock: String) extends PrimitiveTransformer

case class Rule(query: QueryNode, transformer: Transformer) extends Transformer

/**
 * Because `::` ends in a colon, `t :: coll` calls `coll.::(t)`. The result is always a new
 * TransformerSet, even when `coll` is a chain or an ordered choice.
 */
trait TransformerCollection {
  var members: List[Transformer]

  // appends mst after the current members
  def ::(mst: Transformer): TransformerSet = TransformerSet(members ::: List(mst))

  def isEmpty: Boolean = members.isEmpty

}

case class TransformerChain(var members: List[Transformer]) extends Transformer with TransformerCollection

case class ElseRule(query: QueryNode,
                    thenTransformer: Transformer, elseTransformer: Transformer) extends Transformer

case class TransformerSet(var members: List[Transformer]) extends Transformer
  with TransformerCollection {
  // empty constructor
  def this() = this(Nil)
}

case class TransformerOrderedChoice(var members: List[Transformer]) extends Transformer with TransformerCollection
