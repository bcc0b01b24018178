/*
 * Turns Lorberia source text into a Program tree, using combinator parsers that run over tokens
 * from LorberiaLexical. The delimiter and reserved-word lists are registered when the object
 * initializes, before either entry point scans any input. processFile and process both wrap their
 * input in a StreamReader, turn it into a token Scanner and run phrase(program) on it. A program
 * is a sequence of statements. Each statement is a module declaration, a notification handler or a
 * transformer, and transformers nest rules, queries and updates.
 */
package lorberia.interpreter

import scala.util.parsing.input.StreamReader
import java.io._

import scala.util.parsing.combinator.syntactical._

object LorberiaParser extends StdTokenParsers {
	type Tokens = LorberiaTokens
	val lexical = new LorberiaLexical
	import lexical.CodeBlockToken

	// The lexer's delim rule accepts only listed strings, so any other punctuation fails to lex.
	lexical.delimiters ++= List("{", "}", "(", ")", ",", ";", "/")

	// Keywords
	protected val WHEN 		= "when"
	protected val THEN 		= "then"
	protected val ELSE 		= "else"
	protected val AND 		= "and"
	protected val OR 			= "or"
	protected val NOT 		= "not"
	protected val TRUE		= "true"
	protected val FALSE 	= "false"
	protected val MODULE	= "module"
	protected val DECLARE	= "declare"
	protected val NOTIFY	= "notify"
	protected val AS			= "as"
	protected val INITIALIZE  = "initialize"
	protected val FINALIZE	  = "finalize"
	protected val CYCLE 	  = "cycle"
	protected val ON	  		= "on"
	protected val NOP	  		= "nop"
	protected val EXIT	  	= "exit"

	// Reserved words lex as keywords, never as ident, so none of them can name a module or a
	// variable.
	lexical.reserved ++= List(WHEN, THEN, ELSE, AND, OR, NOT, TRUE, FALSE, MODULE, DECLARE, NOTIFY, AS, INITIALIZE, FINALIZE, CYCLE, ON, NOP, EXIT)

	// Grammar
	protected def program: Parser[Program] = opt(statement*) ^^ {
		// Empty input yields a Program with no statements.
		case x => new Program(x.getOrElse(Nil))
	}

	/**
	 * Declarations and notifications begin with the reserved words declare and notify, which no
	 * transformer alternative can start with.
	 */
	protected def statement: Parser[Expression] 
		= module_declaration | module_notification | transformer

	protected def module_declaration: Parser[ModuleDeclaration]
		= DECLARE ~ MODULE ~ ident ~ AS ~ ident ^^ {
		case _ ~ _ ~ name ~ _ ~ alias => ModuleDeclaration(name, alias)
	}

	protected def module_notification: Parser[ModuleNotification]
		= NOTIFY ~ ident ~ ON ~ ((INITIALIZE ^^ {case _ => InitializeNotification})
	 |									( FINALIZE ^^ {case _ => FinalizeNotification} )
	 |									( CYCLE ^^ {case _ => CycleNotification} )) ~ code_block ^^ {
		case _ ~ name 	~ _ ~ typ ~ code => ModuleNotification(name, typ, code)
	} 

	protected def transformer: Parser[Transformer] = choice_transformer
	
	/**
	 * Operators bind loosest to tightest as ";" then "/" then ",", so "a m {x}, nop / exit ; nop"
	 * becomes
	 * TransformerSet(List(TransformerOrderedChoice(List(TransformerChain(List(ExplicitUpdate,
	 * NopUpdate)), ExitUpdate)), NopUpdate)). A one-element list is returned unwrapped.
	 */
	protected def choice_transformer: Parser[Transformer]
		= rep1sep(ordered_choice_transformer, ";") ^^ {
		case x::Nil => x
		case x => TransformerSet(x)
	}

	protected def ordered_choice_transformer: Parser[Transformer]
		= rep1sep(sequence_transformer , "/") ^^ {
		case x::Nil => x
		case x => TransformerOrderedChoice(x)
	}

	protected def sequence_transformer: Parser[Transformer]
		= rep1sep(simple_transformer , ",") ^^ {
		case x::Nil => x
		case x => TransformerChain(x)
	}

	/**
	 * The empty braces alternative gives an empty TransformerSet. Braces around a transformer
	 * regroup it, which lets a chain or choice serve where only a simple transformer fits, such as
	 * a rule branch.
	 */
	protected def simple_transformer: Parser[Transformer]
		= ( rule
	 |	update_expr
	 |	"{" ~> "}" ^^ {case _ => new TransformerSet() }
	 |  ("{" ~ transformer ~ "}") ^^ {case _ ~ t ~ _ => t }
	 | 	EXIT ^^ { case _ => ExitUpdate }
		)

	/**
	 * The else form is tried first. If it fails, the parser backtracks to the plain Rule form, so
	 * "when q then t" without else still parses.
	 */
	protected def rule: Parser[Transformer] 
		= ( WHEN ~ query_node ~ THEN ~ simple_transformer ~ ELSE ~ simple_transformer ^^ {
  				case _ ~ q ~ _ ~ t1 ~ _ ~ t2 => ElseRule(q, t1, t2)
  			}
  			| WHEN ~ query_node ~ THEN ~ simple_transformer ^^ {
  				case _ ~ q ~ _ ~ t => Rule(q, t)
  			}
  		)

	protected def query_node: Parser[QueryNode] = disjunction_query

	/**
	 * The grammar is right-recursive, so "a or b or c" groups as OrQueryNode(a, OrQueryNode(b,
	 * c)). "and" binds tighter than "or".
	 */
	protected def disjunction_query: Parser[QueryNode]
		= ( conjunction_query ~ OR ~ disjunction_query ^^ { 
				case q1 ~ _ ~ q2 => OrQueryNode(q1, q2)
			}
			| conjunction_query
		)

	protected def conjunction_query: Parser[QueryNode]
		= ( simple_query ~ AND ~ conjunction_query ^^ { 
				case q1 ~ _ ~ q2 => AndQueryNode(q1, q2)
			}
			| simple_query
		)

	/**
	 * not applies only to a simple query, so "not p and q" yields AndQueryNode(NotQueryNode(p),
	 * q).
	 */
	protected def simple_query: Parser[QueryNode]
		= ( "(" ~> query_node <~ ")"
	 |	query_expr
	 |	NOT ~> simple_query ^^ { case q => NotQueryNode(q) }
	 	)

	protected def query_expr: Parser[QueryNode]
		= ( ident ~ ident ~ free_variables_decl ~ code_block ^^ { 
				// The second identifier becomes the first ExplicitQuery argument, and the first
				// identifier becomes the second.
				case operation ~ moduleID ~ vars ~ code => ExplicitQuery(moduleID, operation, vars, code) 
			}
	 |	TRUE ^^ { case _ => TrueQueryNode }
	 |	FALSE ^^ { case _ => FalseQueryNode }
	 	)

	/**
	 * This has the same shape as query_expr, with the module and operation swapped the same way.
	 * The two don't conflict because queries appear only after when.
	 */
	protected def update_expr: Parser[PrimitiveTransformer]
		= ( ident ~ ident ~ free_variables_decl ~ code_block ^^ {
				case operation ~ moduleID ~ vars ~ code => ExplicitUpdate(moduleID, operation, vars, code)
			}
			| NOP ^^ { case _ => NopUpdate }
			)

	/**
	 * The form "()" and a missing list both give Nil.
	 */
	protected def free_variables_decl: Parser[List[String]]
		= opt( "(" ~> ")" ^^ {case _ => Nil}
	 |	"(" ~> repsep(ident, ",") <~ ")" ) ^^ { case x => x.getOrElse(Nil) }

	/**
	 * The block's characters, as the lexer produced them, become the string stored in queries,
	 * updates and notifications.
	 */
	protected def code_block: Parser[String]
	= elem("code block", _.isInstanceOf[CodeBlockToken] ) ^^ { _.chars }

	/**
	 * The file reader is closed in finally, whether the parse succeeds, fails or throws.
	 */
	def processFile(fileName: String): ParseResult[Program] = {
		val in = new java.io.FileReader(fileName)
		val reader = StreamReader(in)
		val tokens = new lexical.Scanner(reader)
		// phrase fails unless every token is consumed.
		try phrase(program)(tokens) finally in.close
	}

	/**
	 * Input from a string has no resource to close.
	 */
	def process(src: String): ParseResult[Program] = {
		val reader = StreamReader(new StringReader(src))
		val tokens = new lexical.Scanner(reader)
		phrase(program)(tokens)
	}  
}
