/*
 * Builds an outline of a script as Swing tree nodes under a given root, with entries for
 * functions, object literals and object literal properties, each anchored to a jEdit buffer
 * Position at the start of a line. startNode and endNode keep two stacks in step: nodeStack holds
 * the parser nodes currently open and treeNodeStack holds the outline entry that new children
 * attach to. A per-literal counter pairs each child of an object literal with its property id in
 * order. Names come from the nearest enclosing assignment or var when one is found, otherwise from
 * the function name or a fixed label.
 */
package com.welnevel.jedit.javascript.parser.tree;

import com.welnevel.jedit.javascript.parser.FunctionTag;
import com.welnevel.jedit.javascript.parser.ObjectLiteralPropertyTag;
import com.welnevel.jedit.javascript.parser.ObjectLiteralTag;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.util.Log;
import org.mozilla.javascript.FunctionNode;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.ScriptOrFnNode;
import org.mozilla.javascript.Token;

public class StructureBuildingTreeHandler
    extends AbstractTreeHandler
{
    private int level = 0;
    /**
     * Bottom is the root passed in; each push in startNode is matched by a pop in endNode for the
     * same node.
     */
    private Stack<DefaultMutableTreeNode> treeNodeStack;
    /**
     * Open parser nodes from outermost to current, used to find a node's parent and its enclosing
     * assignment.
     */
    private Stack<Node> nodeStack;
    /**
     * For each object literal seen, the index of the property id its next child takes.
     */
    private Map<Node,Integer> objectLiteralNextPropertyMap;
    /**
     * Turns line numbers into start offsets for Positions.
     */
    private Buffer buffer;
    
    public StructureBuildingTreeHandler(Buffer buffer, DefaultMutableTreeNode rootTreeNode)
    {
        this.buffer = buffer;
        treeNodeStack = new Stack<DefaultMutableTreeNode>();
        treeNodeStack.push(rootTreeNode);
        nodeStack = new Stack<Node>();
        objectLiteralNextPropertyMap = new HashMap<Node,Integer>();
    }

    public void startNode(Node node, ScriptOrFnNode scope)
    {
        super.startNode(node, scope);
        // Entry that any new outline node attaches to.
        DefaultMutableTreeNode currentTreeNode = treeNodeStack.peek();
        boolean found = false;
        if (!nodeStack.empty())
        {
            Node parentNode = nodeStack.peek();
            // child of an object literal: a property value
            if (parentNode.getType() == Token.OBJECTLIT)
            {
                // Each child of an object literal takes the next property id in order, so the
                // first child is propertyIds[0] and the second propertyIds[1].
                int index = objectLiteralNextPropertyMap.get(parentNode);
                // property ids of the object literal
                Object[] propertyIds = (Object[]) parentNode.getProp(Node.OBJECT_IDS_PROP);
                // Anchors at the start of the inherited current line; a Position moves with the
                // text as the buffer is edited.
                Position position = buffer.createPosition(buffer.getLineStartOffset(currentLineNumber));
                ObjectLiteralPropertyTag tag = new ObjectLiteralPropertyTag(
                    String.valueOf(propertyIds[index]), position, node.getType());
                DefaultMutableTreeNode mtn = new DefaultMutableTreeNode(tag);
                currentTreeNode.add(mtn);
                treeNodeStack.push(mtn);
                // Advances the parent's counter, e.g. after the second child of a literal with ids
                // [a, b, c] the index becomes 2, so the next child takes c.
                objectLiteralNextPropertyMap.put(parentNode, index+1);
                if (node.getType() == Token.OBJECTLIT)
                {
                    // A nested literal as a property value gets its own counter from 0, but its
                    // entry is the property tag, not an object literal tag.
                    objectLiteralNextPropertyMap.put(node, 0);
                }
                found = true;
            }
        }
        // Only nodes that are not object literal property values can get function or literal
        // entries.
        if (!found)
        {
            // function
            if (node.getType() == Token.FUNCTION)
            {
                FunctionNode function = (FunctionNode) node;
                Log.log(Log.DEBUG, this, "stack size:" + nodeStack.size());
                // An enclosing assignment name, when found, takes precedence over the function's
                // own name.
                String name = getAssignmentName();
                if (name == null)
                {
                    name = function.getFunctionName();
                    if (name.equals(""))
                    {
                       name = "(anonymous)";
                    }
                }
                // Functions are anchored at their base line rather than the current line number.
                Position position = buffer.createPosition(buffer.getLineStartOffset(function.getBaseLineno()));
                
                DefaultMutableTreeNode mtn = new DefaultMutableTreeNode(
                    new FunctionTag(name, position));
                // Functions whose name starts with "__$" are not attached, but the entry is still
                // pushed, so their children attach to a detached entry and drop out of the
                // outline, and endNode still has one to pop.
                if (!name.startsWith("__$"))
                {
                    currentTreeNode.add(mtn);
                }
                treeNodeStack.push(mtn);
            }
            // object literal
            if (node.getType() == Token.OBJECTLIT)
            {
                String name = getAssignmentName();
                if (name == null)
                {
                    name = "(object literal)";
                }
                Position position = buffer.createPosition(buffer.getLineStartOffset(currentLineNumber));
                DefaultMutableTreeNode mtn = new DefaultMutableTreeNode(
                    new ObjectLiteralTag(name, position));
                currentTreeNode.add(mtn);
                treeNodeStack.push(mtn);
                // Starts this literal's counter so its first child takes property id 0.
                objectLiteralNextPropertyMap.put(node, 0);
                Log.log(Log.DEBUG, this, "put node " + node);
            }
        }
        level++;
        nodeStack.push(node);
    }

    public void endNode(Node node)
    {
        super.endNode(node);
        // Popped before the parent test so peek returns this node's parent, as in startNode where
        // the node was not yet pushed.
        nodeStack.pop();
        level--;
        boolean found = false;
        if (!nodeStack.empty())
        {
            Node parentNode = nodeStack.peek();
            if (parentNode.getType() == Token.OBJECTLIT)
            {
                // Every child of an object literal pushed one entry in startNode, so one is popped
                // whatever its type.
                treeNodeStack.pop();
                found = true;
            }
        }
        if (!found)
        {
            // Otherwise only function and object literal nodes pushed an entry; other types left
            // treeNodeStack unchanged.
            if (node.getType() == Token.FUNCTION)
            {
                treeNodeStack.pop();
            }
            if (node.getType() == Token.OBJECTLIT)
            {
                treeNodeStack.pop();
            }
        }
    }

    
    /**
     * Returns a dotted name from the nearest enclosing node of type SET_REF, SETPROP, SETNAME or
     * VAR, or null. It also returns null when a BLOCK, function or object literal node is reached
     * first or no name is built.
     */
    private String getAssignmentName()
    {
        Node top = null;
        // The node being started is not yet on nodeStack, so the scan begins at its parent and
        // moves outward.
        for (int i = nodeStack.size() - 1; i >= 0 && top == null; i--)
        {
            Node n = nodeStack.get(i);
            if (n.getType() == Token.BLOCK || n.getType() == Token.OBJECTLIT ||
                n.getType() == Token.FUNCTION)
            {
                // inside a block, an object literal or a function, no assignment name
                return null;
            }
            if (n.getType() == Token.SET_REF || n.getType() == Token.SETPROP ||
                n.getType() == Token.SETNAME || n.getType() == Token.VAR)
            {
                top = n;
            }
        }
        if (top == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        buildAssignmentName(top, sb);
        if (sb.length() == 0)
        {
            return null;
        }
        // Drops the dot after the last segment, e.g. "this.foo." becomes "this.foo".
        sb.setLength(sb.length()-1);
        return sb.toString();
    }
        
    // appends each name segment followed by a "."
    private void buildAssignmentName(Node node, StringBuffer sb)
    {
        // Unlisted node types append nothing, so a target built only from them leaves the buffer
        // empty and getAssignmentName returns null.
        switch (node.getType()) {
        case Token.SET_REF:
            Node refCall = node.getFirstChild();
            buildAssignmentName(refCall.getFirstChild(), sb);
            break;
        case Token.SETPROP:
            Node getProp = node.getFirstChild();
            buildAssignmentName(getProp, sb);
            // Appends the object part then the property part, e.g. a NAME a followed by a STRING b
            // gives "a.b.".
            buildAssignmentName(getProp.getNext(), sb);
            break;
        case Token.GETPROP:
            Node var = node.getFirstChild();
            buildAssignmentName(var, sb);
            buildAssignmentName(var.getNext(), sb);
            break;
        case Token.SETNAME:
        case Token.CALL:
        case Token.VAR:
            // Only the first child is used, e.g. a VAR whose first child is NAME x gives "x.".
            buildAssignmentName(node.getFirstChild(), sb);
            break;
        case Token.NAME:
        case Token.STRING:
        case Token.BINDNAME:
            // Each leaf segment is followed by a dot that getAssignmentName trims at the end.
            sb.append(node.getString());
            sb.append(".");
            break;
        case Token.THIS:
            sb.append("this.");
            break;
        }
    }
}
