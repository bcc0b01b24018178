package mmp.engine

import java.io.{PrintWriter, Reader}
import org.anarres.cpp.CppReader

/**
 * Stand-in for the mmp macro preprocessor, which no registry serves: it hands the text to jcpp,
 * so that #define, macros with arguments, #include and #if work, and copies the result to out.
 */
class Engine(in: Reader, out: PrintWriter) {

  def run(): Unit = {
    val cpp = new CppReader(in)
    // #include "file" names a file from the working directory.
    cpp.getPreprocessor.setQuoteIncludePath(java.util.Arrays.asList("."))
    val buffer = new Array[Char](4096)
    var count = cpp.read(buffer, 0, buffer.length)
    while (count >= 0) {
      out.write(buffer, 0, count)
      count = cpp.read(buffer, 0, buffer.length)
    }
    cpp.close()
    out.flush()
  }
}
