/*
 * Reports names that a script reads or binds without a declaration in any scope enclosing the
 * reference. As a walk enters a script, function, block, catch clause or with statement, a
 * ScopeInfo holding that scope's declared names is pushed, and the matching end call pops it, so
 * the stack mirrors the nesting at the current node. Each NAME or BINDNAME node is looked up from
 * the innermost scope outward after a quick check against a caller-supplied set of builtin names.
 * A miss goes to the ErrorHandler as an ERROR at the inherited current line number.
 */
package com.welnevel.jedit.javascript.parser.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.mozilla.javascript.FunctionNode;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.NodeScopes;
import org.mozilla.javascript.ScriptOrFnNode;
import org.mozilla.javascript.Token;

public class ScopeCheckingTreeHandler
    extends AbstractTreeHandler
{
    /**
     * Innermost scope on top; lookups scan from the top down.
     */
    private Stack<ScopeInfo> scopeChain;
    /**
     * Names never reported; it must be non-null, since contains is called for each checked
     * reference.
     */
    private Set builtins;
    private ErrorHandler errorHandler;
    
    public ScopeCheckingTreeHandler(ErrorHandler errorHandler, Set builtins)
    {
        this.errorHandler = errorHandler;
        this.builtins = builtins;
        scopeChain = new Stack<ScopeInfo>();
    }

    public void startScript(ScriptOrFnNode script)
    {
        // The super call keeps the inherited line tracking current; each push here is paired with
        // a pop in the matching end method, so the walker must send balanced calls.
        super.startScript(script);
        scopeChain.push(new ScopeInfo(script));
    }

    public void endScript(ScriptOrFnNode script)
    {
        super.endScript(script);
        scopeChain.pop();
    }
    
    public void startFunction(FunctionNode function, int index)
    {
        super.startFunction(function, index);
        scopeChain.push(new ScopeInfo(function));
    }

    public void endFunction(FunctionNode function)
    {
        super.endFunction(function);
        scopeChain.pop();
    }

    public void startBlock(Node node)
    {
        super.startBlock(node);
        // A block contributes only the names in its symbol table; with no table it adds an empty
        // scope.
        scopeChain.push(new ScopeInfo(NodeScopes.getSymbolTable(node)));
    }
    
    public void endBlock(Node node)
    {
        super.endBlock(node);
        scopeChain.pop();
    }

    public void startNode(Node node, ScriptOrFnNode scope)
    {
        super.startNode(node, scope);
        // a catch clause or a with statement opens a scope;
        // name references are checked against the scope chain
        if (node.getType() == Token.LOCAL_BLOCK)
        {
            // The push happens only when the first child has type CATCH_SCOPE. endNode repeats this
            // test so that push and pop stay balanced.
            Node child = node.getFirstChild();
            if (child != null && child.getType() == Token.CATCH_SCOPE)
            {
                scopeChain.push(new ScopeInfo(child));
            }
        }
        else if (node.getType() == Token.WITH)
        {
            // A with scope holds no symbols, so it never resolves a name itself; it only changes
            // the scope name shown in errors.
            scopeChain.push(new ScopeInfo(node));
        }
        else if (node.getType() == Token.NAME ||
            node.getType() == Token.BINDNAME)
        {
            // Both NAME and BINDNAME are checked, so names that are assigned are reported as well
            // as names that are read.
            checkScopeChain(node.getString());
        }
    }

    public void endNode(Node node)
    {
        super.endNode(node);
        if (node.getType() == Token.LOCAL_BLOCK)
        {
            Node child = node.getFirstChild();
            if (child != null && child.getType() == Token.CATCH_SCOPE)
            {
                scopeChain.pop();
            }
            
        }
        else if (node.getType() == Token.WITH)
        {
            // Pops the with scope pushed in startNode.
            scopeChain.pop();
        }
    }
    
    private void checkScopeChain(String name)
    {
        // quick skip for well known identifiers
        if (!builtins.contains(name))
        {
            boolean found = false;
            // Scans from the top of the stack down and stops at the first scope that declares the
            // name, e.g. with [global{a}, function{b}] the name a misses at index 1 and is found
            // at index 0.
            for (int j = scopeChain.size()-1; j >= 0 && !found; j--)
            {
                ScopeInfo si = scopeChain.get(j);
                if (si.hasSymbol(name))
                {
                    found = true;
                }
            }
            if (!found)
            {
                // The message names the innermost scope; peek throws EmptyStackException if no
                // scope is open, so references must arrive between a script or function start and
                // its end, as scopeWalk sends them.
                errorHandler.error(ErrorHandler.ERROR, currentLineNumber,
                                   "name '" + name + "' referenced in scope '" +
                                   scopeChain.peek().scopeName +
                                   "' was not found");
            }
        }
    }

    /**
     * Names declared by one scope, plus a label used in error messages.
     */
    class ScopeInfo
    {
        public Node scope;
        public Set<String> symbols = new HashSet<String>();
        public String scopeName;
        
        public ScopeInfo(ScriptOrFnNode scope)
        {
            this.scope = scope;
            // Named functions are labelled by their name, unnamed ones "(anonymous)" and the
            // script "(global)".
            if (scope instanceof FunctionNode)
            {
                FunctionNode fn = (FunctionNode) scope;
                String functionName = fn.getFunctionName();
                if (functionName.equals(""))
                {
                    scopeName = "(anonymous)";
                }
                else
                {
                    scopeName = functionName;
                }
            }
            else
            {
                scopeName = "(global)";
            }
            // Copies the symbol table's keys when the node is a scope; a null table leaves the set
            // empty.
            if (NodeScopes.isScope(scope))
            {
                Map symbolTable = scope.getSymbolTable();
                if (symbolTable != null)
                {
                    Iterator iter = symbolTable.keySet().iterator();
                    while (iter.hasNext())
                    {
                        symbols.add((String) iter.next());
                    }
                }
            }
            
            if (scope instanceof FunctionNode)
            {
                // A function body can read arguments without declaring it, so every function scope
                // holds it.
                symbols.add("arguments");
            }
        }

        // scope nodes
        public ScopeInfo(Map symbolTable)
        {
            // Used for block nodes; scope stays null because only the symbol table is passed in.
            scopeName = "(block)";
            if (symbolTable != null)
            {
                Iterator iter = symbolTable.keySet().iterator();
                while (iter.hasNext())
                {
                    symbols.add((String) iter.next());
                }
            }
        }
        
        // catch and with nodes are not Scope nodes
        public ScopeInfo(Node scope)
        {
            if (scope.getType() == Token.CATCH_SCOPE)
            {
                // A catch scope declares only the string of its first child, if it has one.
                this.scope = scope;
                symbols = new HashSet<String>();
                scopeName = "(catch)";
                Node child = scope.getFirstChild();
                if (child != null)
                {
                    symbols.add(child.getString());
                }
            }
            else if (scope.getType() == Token.WITH)
            {
                this.scope = scope;
                scopeName = "(with)";
            }
            else
            {
                // Any other node type throws, so callers must pass only CATCH_SCOPE or WITH nodes,
                // as startNode does.
                throw new IllegalArgumentException("Not a scope");
            }
        }

        public boolean hasSymbol(String symbol)
        {
            return symbols.contains(symbol);
        }
    }
}
