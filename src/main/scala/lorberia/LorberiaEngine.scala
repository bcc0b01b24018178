/*
 * Drives a Lorberia program from source text to execution. Source is collected by load, rewritten
 * by preprocess, parsed into a Program, validated, and handed to an Interpreter. compile chains
 * those stages in that order, and step, steps, run and shutdown then delegate to the interpreter.
 * The engine keeps three pieces of mutable state: the collected source, the parsed program option,
 * and an interpreter that stays null until initialize runs. Most methods return the engine itself
 * so calls can be chained.
 */
package lorberia

import scala.collection.JavaConversions._

import scala.io._

import lorberia.interpreter._

class LorberiaEngine {
  private var programSourceCode = ""
  private var program: Option[Program] = None

  private var interpreter: Interpreter = null 

  def getSource = this.programSourceCode

  /**
     auxiliary constructors
   */
  def this(sourceCode: String) { 
    this()
    load(sourceCode)
  }
  def this(inFiles: java.util.List[String]) {
    this()
    load(inFiles)
  }

  def load(sourceCode: String) = {
    // Appends rather than replaces, so two loads are joined with no separator.
    this.programSourceCode = this.programSourceCode + sourceCode
    this
  }

  def load(inFiles: java.util.List[String]) = {
    // Each file is read whole and closed. The contents are concatenated in list order, and
    // reduceLeft throws on an empty list.
    programSourceCode = programSourceCode + inFiles.map{f => val s = Source.fromFile(f); try s.mkString finally s.close}.
      reduceLeft{_+_}

    this
  }

  def preprocess = {
    programSourceCode = Compiler.preprocess(programSourceCode)

    this
  }

  /**
   * The argument is by-name, so program.get runs only after protectedExec has found a parsed
   * program.
   */
  def validate = protectedExec(Compiler.validate(program.get.transformer), "Validation")

  def parse = {
    LorberiaParser.process(programSourceCode) match {
      case LorberiaParser.Success(program, _) =>
        this.program = Some(program)
      case LorberiaParser.Failure(msg, rest) =>
        // Reports the parser message followed by all the input left unparsed from the failure
        // offset.
        throw new ParserException(msg + ": " + rest.source.subSequence(rest.offset, rest.source.length))
      case LorberiaParser.Error(msg, rest) =>
        throw new ParserException(msg + ": " + rest.source.subSequence(rest.offset, rest.source.length))
    }

    this  
  }

  def prettyPrint: String = {
    if (!program.isEmpty)
      Compiler.pretty(program.get.transformer)
    else
      throw new EngineException("Pretty printing attemped while the program was not compiled yet. Parse first!")
  }

  //engine interpretation stage methods
  def initialize = {
    // This call to program.get is not guarded. The empty protectedExec below only checks for a
    // program and returns the engine.
    this.interpreter = new Interpreter(this.program.get)
    interpreter.initialize
    protectedExec({} , "Engine interpretation stage initialization")
  }

  def compile = {
    this.preprocess.parse.validate.initialize
    this
  }

  /**
   * Needs initialize or compile first, because interpreter is only set there.
   */
  def step = protectedExec(interpreter.step, "Program interpretation")

  def steps(n: Int) = protectedExec(interpreter.steps(n), "Program interpretation")

  def steps = protectedExec(interpreter.steps, "Program interpretation")

  def run = protectedExec(interpreter.run, "Program interpretation")
  
  def shutdown = protectedExec(interpreter.shutdown, "Shutdown")

  //helper method that makes sure that we call appropriate methods only when we have been through
  // compilation steps
  private def protectedExec(func: => Unit, funcDesc: String) = {
    if (!program.isEmpty)
      func
    else
      throw new EngineException(funcDesc + " attempted while the program was not compiled yet. Parse first!")
    this
  }
}
