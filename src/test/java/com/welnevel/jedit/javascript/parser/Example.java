package com.welnevel.jedit.javascript.parser;

import errorlist.DefaultErrorSource;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.jEdit;

/**
 * Does the host's part: boots jEdit without a window, opens the file named by the argument,
 * parses it, and prints the structure tree and then the errors, as the structure view and the
 * error list would show them.
 */
public class Example
{
    /**
     * Standard output as it was before jEdit sent it to its log.
     */
    private static final PrintStream out = System.out;
    private static boolean booted = false;

    public static void main(String[] args) throws Exception
    {
        boot();
        Buffer buffer = open(new File(args[0]));
        DefaultErrorSource errorSource = new DefaultErrorSource();
        DefaultMutableTreeNode root = new JavaScriptParser().parse(buffer, errorSource);
        out.print(tree(root, buffer));
        out.print(errors(errorSource));
        // Ends the process even while threads that jEdit started are still running.
        System.exit(0);
    }

    /**
     * Starts jEdit in this process once, and waits until it is up.
     */
    static synchronized void boot() throws Exception
    {
        if (!booted)
        {
            // Set before jEdit.main, so a second call, from another test class, never starts jEdit
            // again.
            booted = true;
            // Headless and with no user settings, plugins or startup scripts, so runs do not
            // depend on the local jEdit setup.
            jEdit.main(new String[] {"-nogui", "-nosettings", "-noserver", "-nosplash",
                                     "-nostartupscripts", "-noplugins"});
            // Polls every 50 ms until startup is done, with no timeout.
            while (!jEdit.isStartupDone())
            {
                Thread.sleep(50);
            }
        }
    }

    static Buffer open(File file) throws Exception
    {
        Buffer buffer = jEdit.openTemporary(null, null, file.getAbsolutePath(), false);
        // The buffer may not be loaded yet when openTemporary returns.
        while (!buffer.isLoaded())
        {
            Thread.sleep(50);
        }
        return buffer;
    }

    /**
     * One entry a line, indented by depth: its name, and the 1-based line of its position.
     */
    static String tree(DefaultMutableTreeNode root, Buffer buffer)
    {
        StringBuffer sb = new StringBuffer();
        Enumeration nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            // The root is level 0, so it prints unindented, and each level below adds two spaces.
            for (int i = 0; i < node.getLevel(); i++)
            {
                sb.append("  ");
            }
            sb.append(node);
            Object tag = node.getUserObject();
            // The root holds the buffer name as a plain String, so it prints without a line
            // number.
            Position position = null;
            if (tag instanceof FunctionTag)
            {
                position = ((FunctionTag) tag).getPosition();
            }
            else if (tag instanceof ObjectLiteralTag)
            {
                position = ((ObjectLiteralTag) tag).getPosition();
            }
            else if (tag instanceof ObjectLiteralPropertyTag)
            {
                position = ((ObjectLiteralPropertyTag) tag).getPosition();
            }
            if (position != null)
            {
                sb.append(" ");
                // getLineOfOffset is 0-based; the Position follows edits made after parsing.
                sb.append(buffer.getLineOfOffset(position.getOffset()) + 1);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * One error a line, "path:line: message", with the line 1-based.
     */
    static String errors(DefaultErrorSource errorSource)
    {
        StringBuffer sb = new StringBuffer();
        for (DefaultErrorSource.Error error : errorSource.getErrors())
        {
            sb.append(error.path + ":" + (error.lineNumber + 1) + ": " + error.message + "\n");
        }
        return sb.toString();
    }
}
