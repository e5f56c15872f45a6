/*
 * Stand-in for the ErrorList plug-in's DefaultErrorSource, which no package registry serves. It
 * keeps each error added to it, in order, and hands them back for the caller to show.
 */
package errorlist;

import java.util.ArrayList;
import java.util.List;

public class DefaultErrorSource
{
    private List<Error> errors = new ArrayList<Error>();

    public void addError(int type, String path, int lineNumber, int start, int end,
                         String message)
    {
        // Drops start and end, which the ErrorList DefaultErrorSource keeps.
        errors.add(new Error(type, path, lineNumber, message));
    }

    public List<Error> getErrors()
    {
        return errors;
    }

    /**
     * One error as added; the line number is 0-based.
     */
    public static class Error
    {
        public int type;
        public String path;
        public int lineNumber;
        public String message;

        Error(int type, String path, int lineNumber, String message)
        {
            this.type = type;
            this.path = path;
            this.lineNumber = lineNumber;
            this.message = message;
        }
    }
}
