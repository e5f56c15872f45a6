package com.welnevel.jedit.javascript.parser;

import com.welnevel.jedit.javascript.parser.tree.DefaultErrorSourceErrorHandler;
import com.welnevel.jedit.javascript.parser.tree.ErrorHandler;
import com.welnevel.jedit.javascript.parser.tree.ScopeCheckingTreeHandler;
import com.welnevel.jedit.javascript.parser.tree.StructureBuildingTreeHandler;
import com.welnevel.jedit.javascript.parser.tree.TreeWalker;

import errorlist.DefaultErrorSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.gjt.sp.jedit.Buffer;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ScriptOrFnNode;

/**
 * Parses a buffer and runs the tree handlers over it: the structure tree for the structure view,
 * and names that no scope declares for the error list.
 */
public class JavaScriptParser
{
    /**
     * The ECMAScript 3 global names, which no script declares.
     */
    private static final Set<String> builtins = new HashSet<String>(Arrays.asList(new String[] {
        "NaN", "Infinity", "undefined", "eval", "parseInt", "parseFloat", "isNaN", "isFinite",
        "decodeURI", "decodeURIComponent", "encodeURI", "encodeURIComponent", "escape",
        "unescape", "Object", "Function", "Array", "String", "Boolean", "Number", "Date",
        "RegExp", "Error", "EvalError", "RangeError", "ReferenceError", "SyntaxError",
        "TypeError", "URIError", "Math"}));

    /**
     * Returns the structure tree of the buffer, under a root named for it, and adds what the
     * parse and the scope check find to the error source.
     */
    public DefaultMutableTreeNode parse(Buffer buffer, DefaultErrorSource errorSource)
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(buffer.getName());
        ErrorHandler errorHandler = new DefaultErrorSourceErrorHandler(errorSource,
                                                                       buffer.getPath());
        ScriptOrFnNode script = parse(buffer.getText(0, buffer.getLength()), buffer.getPath(),
                                      errorHandler);
        // Null means a syntax error that error() has already reported; the root then comes back
        // with no children and no scope check runs.
        if (script != null)
        {
            TreeWalker.treeWalk(script, new StructureBuildingTreeHandler(buffer, root));
            // The builtins are passed so that names like Math and undefined are not reported as
            // missing.
            TreeWalker.scopeWalk(script, new ScopeCheckingTreeHandler(errorHandler, builtins));
        }
        return root;
    }

    /**
     * Parses JavaScript 1.7 with 0 as the first line, and hands Rhino's warnings and errors to
     * the error handler. Returns null on a syntax error.
     */
    public static ScriptOrFnNode parse(String source, String path,
                                       final ErrorHandler errorHandler)
    {
        CompilerEnvirons compilerEnv = new CompilerEnvirons();
        // 1.7 is needed so that let declarations parse.
        compilerEnv.setLanguageVersion(Context.VERSION_1_7);
        ErrorReporter errorReporter = new ErrorReporter()
        {
            public void warning(String message, String sourceName, int line,
                                String lineSource, int lineOffset)
            {
                // Rhino's line is passed on unchanged; with the first line given as 0 it is
                // 0-based, as the error list expects.
                errorHandler.error(ErrorHandler.WARNING, line, message);
            }

            public void error(String message, String sourceName, int line,
                              String lineSource, int lineOffset)
            {
                errorHandler.error(ErrorHandler.ERROR, line, message);
            }

            // Builds the exception without reporting it; the messages already went through
            // error(), so each one appears only once.
            public EvaluatorException runtimeError(String message, String sourceName, int line,
                                                   String lineSource, int lineOffset)
            {
                return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
            }
        };
        try
        {
            // The 0 makes Rhino count lines from 0.
            return new Parser(compilerEnv, errorReporter).parse(source, path, 0);
        }
        catch (EvaluatorException e)
        {
            return null;
        }
    }
}
