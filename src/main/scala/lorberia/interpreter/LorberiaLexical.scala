/*
 * Extends the standard lexer so that "[{" opens a raw code block running to the first "}]",
 * emitted as a CodeBlockToken. It also lets '.' act as an identifier letter. The code-block rule
 * is tried only when super.token fails.
 */
package lorberia.interpreter

import scala.util.matching.Regex

import scala.util.parsing.combinator.lexical._

class LorberiaLexical extends StdLexical
	with LorberiaTokens {
  override def token: Parser[Token] =
	( super.token
	| '[' ~ '{' ~ code_block ^^ {case '[' ~ '{' ~ contents => CodeBlockToken(contents)}
	 )

	// Everything up to and including the closing "}]", with the delimiter stripped
	def code_block: Parser[String]
	= (regex("""(?s).*?\}\]""".r)) ^^ {
		// The lazy match stops at the first "}]", so "x=1}]y}]" yields "x=1".
		x => x.dropRight(2)
	}

	def regex(r: Regex): Parser[String] = new Parser[String] {
		def apply(in: Input) = {
			val source = in.source
			val offset = in.offset
			(r findPrefixMatchOf (source.subSequence(offset, source.length))) match {
				// The match is anchored at the current offset, and the input advances past "}]".
				case Some(matched) => Success(source.subSequence(offset, offset + matched.end).toString,
					in.drop(matched.end))
				case None => Failure("unclosed code block", in)
			}  
		}
	}

	/**
	 * With this, "a.b" lexes as one identifier.
	 */
	override def letter = super.letter | elem('.')
}
