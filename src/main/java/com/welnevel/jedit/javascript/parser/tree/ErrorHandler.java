/*
 * Receives problems found in a script, tagged ERROR or WARNING, with a line number.
 */
package com.welnevel.jedit.javascript.parser.tree;

public interface ErrorHandler
{
    public final static int ERROR = 1;
    public final static int WARNING = 2;

    public void error(int type, int lineNumber, String message);
}
