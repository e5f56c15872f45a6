/*
 * Prints an indented trace of a tree walk to standard output, for inspecting which callbacks a
 * walker sends. Node, block and function callbacks raise the indent level on start and lower it on
 * end, while script callbacks leave it unchanged. Each printed line is prefixed with the line
 * number on top of a stack that node callbacks push and pop.
 */
package com.welnevel.jedit.javascript.parser.tree;

import java.util.Stack;

import org.mozilla.javascript.FunctionNode;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.ScriptOrFnNode;
import org.mozilla.javascript.Token;

public class DebugTreeHandler
    implements TreeHandler
{
    private int level = 0;
    private Stack<Integer> lineNumbers = new Stack<Integer>();

    public DebugTreeHandler()
    {
        // Seeds entry 0 so out can peek before any node with a line number has been entered.
        lineNumbers.push(0);
    }
    
    public void startNode(Node node, ScriptOrFnNode scope)
    {
        level++;
        // object literal
        if (node.getType() == Token.OBJECTLIT)
        {
            out("ol");
        }
        // Only nodes with a real line are pushed; endNode pops under the same test.
        if (node.getLineno() != -1)
        {
            lineNumbers.push(node.getLineno());
        }
        out("startNode: " + Token.name(node.getType()) + " " + nodeString(node));
    }

    public void endNode(Node node)
    {
        out("endNode: " + Token.name(node.getType()) + " " + nodeString(node));
        level--;
        if (node.getLineno() != -1)
        {
            lineNumbers.pop();
        }
    }

    public void startBlock(Node block)
    {
        level++;
        out("startBlock");
    }
    
    public void endBlock(Node block)
    {
        out("endBlock");
        level--;
    }
    
    public void startFunction(FunctionNode function, int index)
    {
        level++;
        out("startFunction: " + function.getFunctionName());
    }

    public void endFunction(FunctionNode function)
    {
        out("endFunction: " + function.getFunctionName());
        level--;
    }
    
    public void startScript(ScriptOrFnNode script)
    {
        out("startScript");
    }

    public void endScript(ScriptOrFnNode script)
    {
        out("endScript");
    }

    private void out(String s)
    {
        // Two spaces per level, e.g. level 2 prints four spaces.
        for (int i = 0; i < level; i++)
        {
            System.out.print("  ");
        }
        System.out.println(lineNumbers.peek() + ": " + s);
    }
    
    private String nodeString(Node n)
    {
        // Any exception from getString yields an empty string instead of ending the trace.
        try
        {
            return n.getString();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
