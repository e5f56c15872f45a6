/*
 * Callbacks a TreeWalker sends while walking a parsed script; each start call is followed, after
 * the calls for the node's contents, by the matching end call for the same node.
 */
package com.welnevel.jedit.javascript.parser.tree;

import org.mozilla.javascript.FunctionNode;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.ScriptOrFnNode;

public interface TreeHandler
{
    void startNode(Node node, ScriptOrFnNode scope);

    void endNode(Node node);

    void startBlock(Node block);
    
    void endBlock(Node block);

    void startFunction(FunctionNode function, int index);

    void endFunction(FunctionNode function);
    
    void startScript(ScriptOrFnNode script);

    void endScript(ScriptOrFnNode script);
}
