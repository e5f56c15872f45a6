/*
 * Checks, by capturing standard output, what DebugTreeHandler and DebugErrorHandler print for
 * scripts parsed through JavaScriptParser.parse. The scope walk wraps the body in startScript and
 * endScript and visits each function after the body. The tree walk prints a function where it
 * occurs, with block markers around its body.
 */
package com.welnevel.jedit.javascript.parser.tree;

import static org.junit.Assert.assertEquals;

import com.welnevel.jedit.javascript.parser.JavaScriptParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.ScriptOrFnNode;

/**
 * What the debug handlers print for a parsed script.
 */
public class DebugHandlersTest
{
    /**
     * Kept before capture replaces standard output, so restore can put it back.
     */
    private PrintStream out = System.out;
    private ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture()
    {
        // Autoflush makes each println reach the buffer before the assertion reads it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore()
    {
        System.setOut(out);
    }

    private ScriptOrFnNode parse(String source)
    {
        return JavaScriptParser.parse(source, "test.js", new DebugErrorHandler());
    }

    @Test
    public void scopeWalkPrintsFunctionsAfterScriptBody()
    {
        // f is printed twice: once in the body, and again through startFunction after the var
        // statement.
        TreeWalker.scopeWalk(parse("function f() {}\nvar a;"), new DebugTreeHandler());
        assertEquals("0: startScript\n"
                     + "  0: startNode: 108 f\n"
                     + "  0: endNode: 108 f\n"
                     + "  1: startNode: 121 \n"
                     + "    1: startNode: 39 a\n"
                     + "    1: endNode: 39 a\n"
                     + "  1: endNode: 121 \n"
                     + "  0: startFunction: f\n"
                     + "    0: startNode: 128 \n"
                     + "      0: startNode: 4 \n"
                     + "      0: endNode: 4 \n"
                     + "    0: endNode: 128 \n"
                     + "  0: endFunction: f\n"
                     + "0: endScript\n", printed.toString());
    }

    @Test
    public void treeWalkPrintsFunctionsInPlace()
    {
        // Here the function's body is printed nested inside its own node, and there is no
        // startScript or endScript line.
        TreeWalker.treeWalk(parse("function f() {}\nvar a;"), new DebugTreeHandler());
        assertEquals("  0: startNode: 108 \n"
                     + "    0: startBlock\n"
                     + "      0: startNode: 4 \n"
                     + "      0: endNode: 4 \n"
                     + "    0: endBlock\n"
                     + "  0: endNode: 108 \n"
                     + "  1: startNode: 121 \n"
                     + "    1: startNode: 39 a\n"
                     + "    1: endNode: 39 a\n"
                     + "  1: endNode: 121 \n", printed.toString());
    }

    @Test
    public void printsWarningsAndErrors()
    {
        String source = "function f(a, a) {}\nvar x = ;";
        JavaScriptParser.parse(source, "test.js", new DebugErrorHandler());
        // ErrorSourceErrorHandler prints the same lines as DebugErrorHandler, so the output holds
        // the expected text twice.
        JavaScriptParser.parse(source, "test.js", new ErrorSourceErrorHandler());
        String expected = "WARNING: line 0 Duplicate parameter name \"a\".\n"
            + "ERROR: line 1 syntax error\n";
        assertEquals(expected + expected, printed.toString());
    }
}
