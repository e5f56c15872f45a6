/*
 * Holds a function's name and buffer position as one structure-tree entry; toString returns the
 * bare name, so the tree shows it as the label.
 */
package com.welnevel.jedit.javascript.parser;

import javax.swing.text.Position;

/**
 * A function in the structure tree.
 */
public class FunctionTag
{
    private String name;
    private Position position;

    public FunctionTag(String name, Position position)
    {
        this.name = name;
        this.position = position;
    }

    public Position getPosition()
    {
        return position;
    }

    public String toString()
    {
        return name;
    }
}
