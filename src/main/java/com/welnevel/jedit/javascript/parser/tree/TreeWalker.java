/*
 * Walks a Rhino parse tree depth-first and reports it to a TreeHandler in two styles. scopeWalk
 * brackets the script and each function with script and function callbacks, walks a script's or
 * function's own statements first and its nested functions afterwards, and reports nodes that
 * NodeScopes marks as scopes as blocks. treeWalk sends no script or function callbacks: it reports
 * each function as an ordinary node where its FUNCTION node occurs and reports BLOCK nodes as
 * blocks. In both styles each start call is paired with an end call after the node's children.
 */
package com.welnevel.jedit.javascript.parser.tree;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.FunctionNode;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.NodeScopes;
import org.mozilla.javascript.ScriptOrFnNode;
import org.mozilla.javascript.Token;

public class TreeWalker
{
    public static void scopeWalk(ScriptOrFnNode script, TreeHandler handler)
    {
        handler.startScript(script);
        // All of the script's statements are walked before any function body, so function contents
        // arrive after top-level code.
        scopeWalkNodeChildren(script, script, handler);
        int count = script.getFunctionCount();
        for (int i = 0; i < count; i++)
        {
            // i is the function's position in its parent's function list and reaches startFunction
            // as index.
            scopeWalkFunction(script.getFunctionNode(i), i, handler);
        }
        handler.endScript(script);
    }

    private static void scopeWalkFunction(FunctionNode function, int index,
        TreeHandler handler)
    {
        handler.startFunction(function, index);
        // Nested functions follow this function's own statements, recursively in the same order.
        scopeWalkNodeChildren(function, function, handler);

        int count = function.getFunctionCount();
        for (int i = 0; i < count; i++)
        {
            scopeWalkFunction(function.getFunctionNode(i), i, handler);
        }
        handler.endFunction(function);
    }

    private static void scopeWalkNodeChildren(Node node, ScriptOrFnNode scope,
        TreeHandler handler)
    {
        // scope stays the enclosing script or function for every node below it.
        for (Node n = node.getFirstChild(); n != null; n = n.getNext())
        {
            // Scope nodes get block callbacks instead of node callbacks; isScope is tested again
            // after the children so the end call matches the start call.
            if (NodeScopes.isScope(n))
            {
                handler.startBlock(n);
            }
            else
            {
                handler.startNode(n, scope);
            }
            scopeWalkNodeChildren(n, scope, handler);
            if (NodeScopes.isScope(n))
            {
                handler.endBlock(n);
            }
            else
            {
                handler.endNode(n);
            }
        }
    }

    public static void treeWalk(ScriptOrFnNode script, TreeHandler handler)
    {
        // The list is consumed front to back by treeWalkChildren as FUNCTION nodes appear.
        List<FunctionNode> functionList = new ArrayList<FunctionNode>();
        int count = script.getFunctionCount();
        for (int i = 0; i < count; i++)
        {
            functionList.add(script.getFunctionNode(i));
        }
        treeWalkChildren(script, handler, functionList);
    }

    private static void treeWalkChildren(Node node, TreeHandler handler,
        List<FunctionNode> functionList)
    {
        for (Node n = node.getFirstChild(); n != null; n = n.getNext())
        {
            // function nodes are taken in order from the function list
            if (n.getType() == Token.FUNCTION)
            {
                // Assumes the n-th FUNCTION child matches getFunctionNode(n). remove throws if
                // there are more of them than listed functions.
                FunctionNode function = functionList.remove(0);
                // treeWalk passes a null scope, unlike scopeWalk.
                handler.startNode(function, null);
                // Recurses with the function's own function list, and does not descend into the
                // FUNCTION node.
                treeWalk(function, handler);
                handler.endNode(function);
            }
            else
            {
                // Only BLOCK nodes become blocks here, whereas scopeWalk uses NodeScopes.isScope.
                if (n.getType() == Token.BLOCK)
                {
                    handler.startBlock(n);
                    // The same list is passed down, so FUNCTION nodes nested inside any statement
                    // or block still take the next listed function.
                    treeWalkChildren(n, handler, functionList);
                    handler.endBlock(n);
                }
                else
                {
                    handler.startNode(n, null);
                    treeWalkChildren(n, handler, functionList);
                    handler.endNode(n);
                }
            }
        }
    }
}
