package lorberia.sdk

import lorberia.sdk.Types._

/**
 * Substitution is the declared parameter type, so modules may receive any immutable Map, not only
 * the HashMap of SubstitutionInstance.
 */
object Types {

  //This type is used to store variable assignments.
  type Substitution = Map[String, Option[AnyRef]]
  //Immutable HashMap of variable assignments.
  type SubstitutionInstance = collection.immutable.HashMap[String, Option[AnyRef]]
  //First tuple argument is set to true if a query succeeds and to false otherwise.
  //The second argument returns variable assignments.
  type QueryReturnValue = (Boolean, Substitution)
}

/**
 * ModuleInstance.load creates subclasses by class name, so each needs an accessible no-argument
 * constructor.
 */
abstract class AbstractKRModule {

  /**
   * Lets subclasses throw lorberia.ModuleException without importing it.
   */
  type ModuleException = lorberia.ModuleException

  /**
   * onInitialize is called once upon the start of the module.
   * @param block Block from initialize statement.
   */
  def onInitialize (block: String)

  /**
   * onFinalize is called once before the termination of psi-lorberia.
   * @param block Block from Finalize statement.
   */
  def onFinalize (block: String)

  /**
   * onCycle is called in each iteration of the module circle.
   * @param block Block form onCycle statement.
   */
  def onCycle (block: String)

  /**
   * Used to execute module queries from the lorberia code.
   * @param block The query block from lorberia.
   * @param subst Context for the query block.
   * @return Query result and variable assignments.
   */
  def query (block: String, subst: Substitution) : QueryReturnValue

  /**
   * Used to execute module updates from the lorberia code.
   * @param block The update block from lorberia.
   * @param subst Context for the update block.
   */
  def update (block: String, subst: Substitution)
}
