/*
 * Adds a token carrying a code block's raw text, printed unchanged.
 */
package lorberia.interpreter

import scala.util.parsing.combinator.token._

trait LorberiaTokens extends StdTokens {
	case class CodeBlockToken(chars: String) extends Token {
		override def toString = chars
	}
}
