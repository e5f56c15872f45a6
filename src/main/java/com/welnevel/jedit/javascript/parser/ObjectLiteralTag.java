/*
 * Holds an object literal's name and buffer position as one structure-tree entry; toString returns
 * the bare name, so a tree node prints as it.
 */
package com.welnevel.jedit.javascript.parser;

import javax.swing.text.Position;

/**
 * An object literal in the structure tree.
 */
public class ObjectLiteralTag
{
    private String name;
    private Position position;

    public ObjectLiteralTag(String name, Position position)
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
