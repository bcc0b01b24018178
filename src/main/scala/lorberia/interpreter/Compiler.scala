package lorberia.interpreter

/**
 * Pretty printing, validation and preprocessing of programs
 */
object Compiler extends TraverserGenerator {

    /** 
     * generates a pretty printer 
     */
    protected lazy val prettyPrinter: (Transformer, Int) => StringBuilder = { 
	  // Each node prints its class name on a new line, one tab deeper than its parent; the root
	  // starts at depth 0.
	  createTraverser[Int, StringBuilder] (
		/* evaluation: indented class name of the node */
		(stmt: Expression, ind: Int) => indent(ind, stmt.getClass().toString()), 
		/* reduction: accumulator, next value */
		(str, next) => str.append(next),
		/* down decompositor - increment indent */
		(ind: Int, _) => ind + 1
	  ) 
    }
	
	/**
	 * helper - meaningless traversal
	 */
	protected lazy val validator: (Transformer, Int) => Int = 
		createTraverser[Int, Int] (
			(stmt: Expression, i: Int) => i,
			(i, next) => i,
			(i, stmt: Expression ) => i
		)
		
	def pretty(transformer: Transformer): String =
		(prettyPrinter(transformer, 0)).toString
	
	def validate(transformer: Transformer): Int =
		validator(transformer, 0)
		
    /**
     * runs the preprocessor
     */
    def preprocess(src: String): String = {
      import java.io._
      import mmp.engine._
      
      // Preprocessor output is collected in memory and returned as one string once run finishes.
      val srcOut = new StringWriter()
      new Engine(new StringReader(src), new PrintWriter(srcOut)).run()
      srcOut.toString
    }
    
    /**
     * runs the preprocessor on given file
     */
    def preprocessFile(inFile: String): String = {
      import java.io._
      import mmp.engine._
            
      val srcOut = new StringWriter()
      new Engine(new FileReader(inFile), new PrintWriter(srcOut)).run()
      srcOut.toString
    }

    // new line, indentation by tabs, then the text
    private def indent(ind: Int, str: String): StringBuilder =
		// With ind = 2 and str "Foo" this yields a newline, two tabs, then "Foo".
		new StringBuilder("\n" ++ ("\t" * ind) ++ str)

}
