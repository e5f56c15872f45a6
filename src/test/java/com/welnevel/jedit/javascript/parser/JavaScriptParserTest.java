/*
 * Checks the structure tree and the error list that JavaScriptParser builds for a buffer opened in
 * a running jEdit. Each test writes its source to a temporary test.js, opens it with Example.open,
 * parses it into errorSource, and compares Example's printed tree or errors with the expected
 * text. Example.boot starts jEdit only once, and the class-level hook runs it before any test.
 */
package com.welnevel.jedit.javascript.parser;

import static org.junit.Assert.assertEquals;

import errorlist.DefaultErrorSource;

import java.io.File;
import java.nio.file.Files;

import javax.swing.tree.DefaultMutableTreeNode;

import org.gjt.sp.jedit.Buffer;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The structure tree and the error list of a buffer, with jEdit booted as the example does.
 */
public class JavaScriptParserTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test, so each test reads only the errors its own parse
     * added.
     */
    private DefaultErrorSource errorSource = new DefaultErrorSource();
    /**
     * Set by parse so that the expected error lines can start with the temporary file's path.
     */
    private String path;

    @BeforeClass
    public static void boot() throws Exception
    {
        Example.boot();
    }

    /**
     * Parses the source as a file in jEdit and returns the printed tree; the errors go to
     * errorSource.
     */
    private String parse(String source) throws Exception
    {
        // The rule gives each test a fresh folder, and each test calls parse once, so the fixed
        // name never already exists.
        File file = folder.newFile("test.js");
        Files.write(file.toPath(), source.getBytes("UTF-8"));
        path = file.getPath();
        Buffer buffer = Example.open(file);
        DefaultMutableTreeNode root = new JavaScriptParser().parse(buffer, errorSource);
        return Example.tree(root, buffer);
    }

    @Test
    public void buildsStructureTree() throws Exception
    {
        // The expected tree has no entry for __$hidden or the function inside it, and the callback
        // passed to map shows as (anonymous).
        String tree = parse("function f() {}\n"
                            + "var g = function() { function helper() {} };\n"
                            + "a.b.c = function() {};\n"
                            + "function C() {\n"
                            + "    this.x = function() {};\n"
                            + "}\n"
                            + "var o = {\n"
                            + "    p: 1, 2: 3,\n"
                            + "    n: {\n"
                            + "        q: function() {}\n"
                            + "    }\n"
                            + "};\n"
                            + "var __$hidden = function() {\n"
                            + "    function inner() {}\n"
                            + "};\n"
                            + "[].map(function() {});\n"
                            + "var last = function() {}");
        assertEquals("test.js\n"
                     + "  f 1\n"
                     + "  g 2\n"
                     + "    helper 2\n"
                     + "  a.b.c 3\n"
                     + "  C 4\n"
                     + "    this.x 5\n"
                     + "  o 7\n"
                     + "    p 7\n"
                     + "    2 7\n"
                     + "    n 7\n"
                     + "      q 10\n"
                     + "  (anonymous) 16\n"
                     + "  last 17\n", tree);
    }

    @Test
    public void reportsUndefinedNames() throws Exception
    {
        // a, b, arguments, e, c, Math and undefined all resolve, so only inWith, missing and outer
        // are reported.
        parse("function f(a) {\n"
              + "    var b = a + arguments.length;\n"
              + "    try { f(); } catch (e) { e; }\n"
              + "    { let c = b; c; }\n"
              + "    return missing;\n"
              + "}\n"
              + "f(Math.PI, undefined);\n"
              + "with (f) { inWith; }\n"
              + "(function() { return outer; })();");
        assertEquals(path + ":8: name 'inWith' referenced in scope '(block)' was not found\n"
                     + path + ":5: name 'missing' referenced in scope 'f' was not found\n"
                     + path + ":9: name 'outer' referenced in scope '(anonymous)' was not found\n",
                     Example.errors(errorSource));
    }

    @Test
    public void reportsSyntaxError() throws Exception
    {
        String tree = parse("function f() {}\nvar x = ;\n");
        assertEquals("test.js\n", tree);
        assertEquals(path + ":2: syntax error\n", Example.errors(errorSource));
    }
}
