/*
 * Forwards reported problems to a jEdit ErrorList DefaultErrorSource under the file path given at
 * construction.
 */
package com.welnevel.jedit.javascript.parser.tree;

import errorlist.DefaultErrorSource;

public class DefaultErrorSourceErrorHandler
    implements ErrorHandler
{
    private DefaultErrorSource errorSource;
    private String path;
    
    public DefaultErrorSourceErrorHandler(DefaultErrorSource errorSource,
                                          String path)
    {
        this.errorSource = errorSource;
        this.path = path;
    }

    public void error(int type, int lineNumber, String message)
    {
        // Passes ErrorHandler.ERROR for every report, with start and end columns 0.
        errorSource.addError(ERROR, path, lineNumber, 0, 0, message);
    }
}
