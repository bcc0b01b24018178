/*
 * Checks the rule language's operators one step at a time: each test compiles rules against
 * RecordingModule, runs a single step and reads which update blocks reached the log.
 */
package lorberia

import org.junit.Assert._
import org.junit.{Before, Test}

class RuleLanguageTest {
  @Before def clearLog() { RecordingModule.log.clear() }

  def step(rules: String) = {
    new LorberiaEngine("declare module m as lorberia.RecordingModule\n" + rules).compile.step
    RecordingModule.log.toList
  }
  /**
   * Keeps each entry's second word, so "update or Map()" becomes "or".
   */
  def updates(rules: String) = step(rules) map (_.split(" ")(1))

  @Test def queryOperatorsAndElse() {
    // The and fails because of no, the or succeeds through true, not inverts no, and a false
    // condition takes the else branch.
    assertEquals(List("or", "not", "else"), updates(
      """{ when ask m [{ yes }] and ask m [{ no }] then do m [{ and }] },
         { when ask m [{ no }] or true then do m [{ or }] },
         { when not ask m [{ no }] then do m [{ not }] },
         { when false then do m [{ then }] else do m [{ else }] }"""))
  }

  @Test def chainOrderedChoiceChoiceGroupsAndNop() {
    // With '/' only the first succeeding alternative runs, nop counting as success; the empty
    // group adds nothing and the ';' group logs c once.
    assertEquals(List("a", "b", "c"), updates(
      """{ do m [{ a }] / do m [{ x }] },
         { when false then do m [{ x }] / do m [{ b }] },
         { nop / do m [{ x }] },
         { },
         { do m [{ c }] ; do m [{ c }] }"""))
  }

  @Test def queryBindingsReachTheUpdate() {
    assertEquals(List("update put Map(X -> Some(5), Y -> Some(6))"),
      step("when ask m (X) [{ yes X=5 }] and ask m (X, Y) [{ yes Y=6 }] then do m (X, Y) [{ put }]"))
  }

  @Test(expected = classOf[InterpreterException]) def queryReturningUnboundVariable() {
    step("when ask m (X) [{ yes }] then nop")
  }

  @Test(expected = classOf[InterpreterException]) def updateWithUnboundVariable() {
    step("do m (Y) [{ put }]")
  }
}
