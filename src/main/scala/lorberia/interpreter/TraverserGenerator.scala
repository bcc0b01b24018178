/*
 * Builds a generic fold over a transformer and query expression tree from three functions: one
 * evaluates a single node, one combines two results, and one derives a child's context from its
 * parent's. Each node's own result is combined with the results of its children, and each child is
 * traversed in a context advanced from the parent's context. The returned function starts the walk
 * at a transformer with an initial context.
 */
package lorberia.interpreter

import org.kiama.attribution.Attribution._

trait TraverserGenerator {
  def createTraverser[TContext, TResult](
      eval_f: (Expression, TContext) => TResult,
      plus_f: (TResult, TResult) => TResult,
      advance_f: (TContext, Expression) => TContext): (Transformer,TContext) => TResult = {

  	// introduce a wrapper-class around TResult in order to introduce an implicit conversion with pimp-my-library pattern
  	class TResultWrapper(val t: TResult) {
      /**
       * A method whose name ends in a colon binds to its right operand, so a :: b calls b.::(a)
       * and gives plus_f(a, b), and a :: b :: c gives plus_f(a, plus_f(b, c)).
       */
      def ::(that: TResultWrapper): TResultWrapper = TResultWrapper.convertToWrapper(plus_f(TResultWrapper.convertToResult(that), this.t))
  	}

  	object TResultWrapper {
  		implicit def convertToResult(wrapper: TResultWrapper): TResult = wrapper.t
  		implicit def convertToWrapper(res: TResult): TResultWrapper = new TResultWrapper(res)
  	}

    import TResultWrapper._

    // evaluate a single node and wrap its result
    def eval(expr: Expression, ctx: TContext): TResultWrapper = eval_f(expr, ctx)

    // combines the result of a node with the results of its children, each visited in its advanced context
    def traverse: TContext => Expression => TResultWrapper = 
      // Kiama's paramAttr caches each result by its context and node, so visiting the same node
      // again in an equal context reuses the earlier result.
      paramAttr { ctx: TContext => {
        // Here the first :: prepends to a List, and reduceLeft folds left, so two children give
        // plus_f(plus_f(eval, r1), r2). With no children, only eval is returned.
        case n@TransformerChain(mstseq) => (eval(n, ctx)
              :: (mstseq map { mst => (mst -> traverse(advance_f(ctx, mst))) })).reduceLeft(_ :: _)
        case n@TransformerOrderedChoice(mstseq) => (eval(n, ctx) 
              :: (mstseq map { mst => (mst -> traverse(advance_f(ctx, mst))) })).reduceLeft(_ :: _)
        case n@TransformerSet(mstseq) => (eval(n, ctx) 
              :: (mstseq map { mst => (mst -> traverse(advance_f(ctx, mst))) })).reduceLeft(_ :: _)
        // Because :: binds right, this gives plus_f(eval, plus_f(query, then)).
        case n@Rule(query, thenMst) => (eval(n, ctx)
              :: (query -> traverse(advance_f(ctx, query)))
              :: (thenMst -> traverse(advance_f(ctx, thenMst))))
        case n@ElseRule(query, thenMst, elseMst) => (eval(n, ctx)
              :: (query -> traverse(advance_f(ctx, query)))
              :: (thenMst -> traverse(advance_f(ctx, thenMst)))
              :: (elseMst -> traverse(advance_f(ctx, elseMst))) )
        // Updates and constant queries are leaves, so only eval_f is applied to them. Any
        // expression type not matched here raises a MatchError.
        case n@ExplicitUpdate(_, _, _, _) => (eval(n, ctx))
        case ExitUpdate => (eval(ExitUpdate, ctx))
        case NopUpdate => (eval(NopUpdate, ctx))
        case n@AndQueryNode(left,right) => (eval(n, ctx) 
              :: (left -> traverse(advance_f(ctx, left))) 
              :: (right -> traverse(advance_f(ctx, right))) )
        case n@OrQueryNode(left,right) => (eval(n, ctx) 
              :: (left -> traverse(advance_f(ctx, left)))
              :: (right -> traverse(advance_f(ctx, right))) )
        case n@NotQueryNode(node) => (eval(n, ctx) 
              :: (node -> traverse(advance_f(ctx, node))) )
        case FalseQueryNode => (eval(FalseQueryNode, ctx))
        case TrueQueryNode => (eval(TrueQueryNode, ctx))
        case n@ExplicitQuery(_, _, _, _) => (eval(n, ctx))
    }}

    // The wrapper ascription leads the implicit convertToResult to unwrap the value into TResult.
    return { (mst: Transformer, initCtx: TContext) => (mst -> traverse(initCtx)) : TResultWrapper }
  }
}
