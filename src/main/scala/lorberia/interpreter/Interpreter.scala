package lorberia.interpreter

import lorberia.InterpreterException
import lorberia.sdk.Types._
import org.kiama.attribution.Attribution._
import collection.mutable.HashMap

object Interpreter {
  final val IDENTITY_CHOICE = (lst : List[Transformer]) => lst
  final val RANDOM_CHOICE = (lst : List[Transformer]) => scala.util.Random.shuffle(lst)
}

class Interpreter(program : Program) {

  import Interpreter._

  /**
   * ID -> ModuleInstance map
   */ 
  private val modules = new HashMap[String, ModuleInstance]()

  // instantiate modules and attach their notifications
  program.declarations.foreach { decl =>
    modules.update(decl.id, new ModuleInstance(decl))
  }

  program.notifications.foreach { ntf =>
    // A notification naming an undeclared module makes this lookup throw.
    modules(ntf.id).addNotification(ntf) 
  }

  /**
   * Initialize all modules of this interpreter.
   * @return this interpreter 
   */
  def initialize : Interpreter = {
    // load & initialize
    modules.foreach { entry => entry._2.load; entry._2.notifyInitialize }
    this
  }

  /**
   * Finalize all modules of this interpeter.
   * @return this interpreter
   */
  def shutdown : Interpreter = {
    modules.foreach { entry => entry._2.notifyFinalize }  
    // After clearing, later cycles and steps reach no modules.
    modules.clear
    this
  }

  /**
   * Performs a synchronization cycle across all modules.
   * @return this interpreter
   */
  def cycle : Interpreter = {
    modules.foreach { entry => entry._2.notifyCycle }
    this
  }

  /**
   * Performs a single computation step.
   * @return this interpreter
   */
  def step : Interpreter = {
    // The yield result is ignored; a cycle runs even if no rule applied.
    program.transformer -> mst_yield(Map())
    cycle
    this
  }

  /**
   * Performs multiple computation steps
   * @param n number of steps
   * @return this interpreter
   */
  def steps(n : Int) : Interpreter = {
    1 to n foreach ( _ => step )
    this
  }

  /**
   * Performs multiple computation steps, until there is no rule applicable.
   */
  def steps : Unit = {
    var execFlag = false
    do {
      execFlag = false
      if (!(program.transformer -> mst_yield(Map())).isEmpty) { cycle ; execFlag = true }
    } while (execFlag)
  }
  
  /**
   * Performs computation steps indefinitely.
   */
  def run : Unit = {
    // step already cycles the modules.
    while(true) { step }
  }

  type TYieldResult = List[(PrimitiveTransformer,Substitution)]

  protected def mst_yield : Substitution => Transformer => TYieldResult = paramAttr { ctx : Substitution => {
    
    case TransformerChain(mstChain) => 
      // Every member of the chain is evaluated and their results concatenated; an empty chain
      // makes reduceLeft throw.
      mstChain.map( mst => mst -> mst_yield(ctx) ) reduceLeft ( _ ++ _ )
    
    case TransformerSet(mstSet) => 
      var result : TYieldResult = List()
      // Only the first member, in shuffled order, that yields a non-empty result is used; the
      // remaining members are never evaluated.
      RANDOM_CHOICE(mstSet) find { mst => 
        result = mst -> mst_yield(ctx)
        !result.isEmpty
      }
      result

    case TransformerOrderedChoice(mstSet) =>
      var result : TYieldResult = List()
      // Same as a set, but members are tried in declared order, so earlier members take priority.
      IDENTITY_CHOICE(mstSet) find { mst => 
        result = mst -> mst_yield(ctx)
        !result.isEmpty
      }
      result

    case Rule(query,consequent) => {
      val queryResult = query -> evaluate(ctx)
      if (queryResult._1) // query successful
        consequent -> mst_yield(queryResult._2) // bindings from query added
      else Nil
    }

    case ElseRule(query,thenMST,elseMST) => {
      val queryResult = query -> evaluate(ctx)
      if (queryResult._1) // query successful
        thenMST -> mst_yield(queryResult._2) // bindings from query added
      else
        elseMST -> mst_yield(ctx)
    } 
    
    // Updates run immediately while yielding, so a later failure in the same chain cannot undo
    // them.
    case update : ExplicitUpdate => { 
      executeUpdate(update,ctx)
      List((update,ctx)) 
    }

    case ExitUpdate => throw lorberia.ExitException
    case NopUpdate => List((NopUpdate,ctx))
  }}

  protected def evaluate : Substitution => QueryNode => (Boolean,Substitution) = paramAttr { ctx : Substitution => {
    case AndQueryNode(lhsQN,rhsQN) =>
      val lhsResult = lhsQN -> evaluate(ctx)
      if (lhsResult._1) rhsQN -> evaluate(lhsResult._2)
      else (false,ctx)
    case OrQueryNode(lhsQN,rhsQN) =>
      val lhsResult = lhsQN -> evaluate(ctx)
      // The right side sees the original context, not bindings from the failed left side.
      if (!lhsResult._1) rhsQN -> evaluate(ctx)
      else (true,lhsResult._2)
    case NotQueryNode(node) =>
      val result = node -> evaluate(ctx)
      (!result._1, ctx)
    case FalseQueryNode => (false,ctx)
    case TrueQueryNode => (true,ctx)
    case query : ExplicitQuery =>
      executeQuery(query,ctx)
  }}

  /**
   * Execute external query and extend substitution
   */ 
  protected def executeQuery(query : ExplicitQuery, ctx : Substitution) : (Boolean, Substitution) = {
    
    // extract local variable substitution required for this query
    val vars = (for (id <- query.variables) yield (id,ctx.getOrElse(id,None))).toMap

    // query external module
    val result = modules(query.moduleID).executeQuery(query.codeblock, vars)

    // A successful query must bind every variable it returns; an empty binding aborts
    // interpretation.
    if (result._1 && (result._2 exists (_._2.isEmpty)))
      throw new InterpreterException("Query returned an incompletely instantiated substitution!\n" + 
                                     query.moduleID + "\n" + query.codeblock + "\n" + result._2.toString )

    // successful if query returned true, extend substitution
    (result._1,ctx ++ result._2) 
  }

  protected def executeUpdate(update : PrimitiveTransformer, ctx : Substitution) {
    import lorberia.{ImplementationErrorException,ExitException}
    update match {
      case u @ ExplicitUpdate(id,_,_,codeblock) =>
        val localCtx = for (elem <- u.variables) yield (elem,ctx.getOrElse(elem,None))
        // Updates need every referenced variable bound to a value.
        if (localCtx exists ( _._2.isEmpty ))
          throw new InterpreterException("Update received a non-ground substitution!\n" + id + " " + u.operation + "\n" + codeblock + "\n" + ctx)
        else modules(id).executeUpdate(codeblock,localCtx.toMap)        
      case ExitUpdate => throw ExitException
      case NopUpdate => // nothing to be done
      case other => throw new ImplementationErrorException("Unknown update type received for execution: " + other.getClass.getName )
    }
  }

}
