/*
 * Keeps a running source line number while a walk enters and leaves nodes, blocks, functions and
 * scripts. Each start callback pushes the node's line onto a stack and the matching end callback
 * pops it, so currentLineNumber names the line of the innermost open node that carries one;
 * subclasses read it when they report. Start callbacks also print a trace word to standard output.
 */
package com.welnevel.jedit.javascript.parser.tree;

import java.util.Stack;

import org.mozilla.javascript.FunctionNode;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.ScriptOrFnNode;

public class AbstractTreeHandler
    implements TreeHandler
{
    /**
     * Lines of the open nodes whose line number is not -1; currentLineNumber mirrors its top, or 0
     * when it is empty.
     */
    protected Stack<Integer> lineNumberStack = new Stack<Integer>();
    protected int currentLineNumber = 0;
    
    public void startNode(Node node, ScriptOrFnNode scope)
    {
    	System.out.println("startNode");
        pushLineNumber(node);
    }

    public void endNode(Node node)
    {
        popLineNumber(node);
    }

    public void startBlock(Node block)
    {
        System.out.println("startBlock");
    	pushLineNumber(block);
    }
    
    public void endBlock(Node block)
    {
        popLineNumber(block);
    }
    
    public void startFunction(FunctionNode function, int index)
    {
       	System.out.println("startFunction");
        pushLineNumber(function);
    }

    public void endFunction(FunctionNode function)
    {
        popLineNumber(function);
    }
    
    public void startScript(ScriptOrFnNode script)
    {
    	System.out.println("startScript");
    	pushLineNumber(script);
    }

    public void endScript(ScriptOrFnNode script)
    {
        popLineNumber(script);
    }
    
    /**
     * Nodes with line -1 are skipped here, and popLineNumber makes the same test, so each node's
     * push and pop stay paired.
     */
    protected void pushLineNumber(Node node)
    {
        if (node.getLineno() > -1)
        {
            currentLineNumber = node.getLineno();
            lineNumberStack.push(currentLineNumber);
        }
    }

    protected void popLineNumber(Node node)
    {
        // After the pop, the line falls back to the enclosing node: e.g. stack [3, 7] pops to [3]
        // and sets 3, while an emptied stack resets it to 0.
        if (node.getLineno() > -1)
        {
            lineNumberStack.pop();
            if (lineNumberStack.empty())
            {
                currentLineNumber = 0;
            }
            else
            {
                currentLineNumber = lineNumberStack.peek();
            }
        }
    }
}
