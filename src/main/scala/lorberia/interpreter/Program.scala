/*
 * Sorts a parsed statement list, in one pass, into module declarations, module notifications and a
 * transformer set.
 */
package lorberia.interpreter

class Program (val statements: List[Expression]) {

  val (declarations : List[ModuleDeclaration],
  notifications : List[ModuleNotification],
  transformer : TransformerSet) =
    // Each statement is prepended, so the declaration and notification lists come out in reverse
    // source order; any other statement type aborts with a Throwable.
    statements.foldLeft (List[ModuleDeclaration] (), List[ModuleNotification] (),
      new TransformerSet)
    {
      case ( (decls, notifs, msts), st) =>
        st match
        {
          case s: ModuleDeclaration => (s :: decls, notifs, msts)
          case s: ModuleNotification => (decls, s :: notifs, msts)
          case s: Transformer => (decls, notifs, s :: msts)
          case _ => throw new Throwable ("Something bad happened - unknown statement!")
        }
    }
}
