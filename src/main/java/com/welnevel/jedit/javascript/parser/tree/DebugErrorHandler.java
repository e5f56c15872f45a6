package com.welnevel.jedit.javascript.parser.tree;

public class DebugErrorHandler
    implements ErrorHandler
{
    /**
     * Prints one line to standard output, for example "ERROR: line 12 message".
     */
    public void error(int type, int lineNumber, String message)
    {
        StringBuffer sb = new StringBuffer();
        if (type == ERROR)
        {
            sb.append("ERROR: ");
        }
        else
        {
            sb.append("WARNING: ");
        }
        sb.append("line ");
        sb.append(lineNumber);
        sb.append(" ");
        sb.append(message);
        System.out.println(sb.toString());
    }
}
