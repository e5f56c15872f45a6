package org.mozilla.javascript;

import java.util.Map;

/**
 * Answers for Node.Scope, which Rhino 1.7R1 keeps package-private, to code outside this package.
 */
public class NodeScopes
{
    public static boolean isScope(Node node)
    {
        return node instanceof Node.Scope;
    }

    /**
     * The scope's symbol table by name, or null when it declares nothing.
     */
    public static Map getSymbolTable(Node scope)
    {
        // Ask isScope first: any other node fails this cast with ClassCastException.
        return ((Node.Scope) scope).getSymbolTable();
    }
}
