package com.welnevel.jedit.javascript.parser;

import javax.swing.text.Position;

/**
 * A property of an object literal in the structure tree, with the token type of its value.
 */
public class ObjectLiteralPropertyTag
{
    private String name;
    private Position position;
    private int type;

    public ObjectLiteralPropertyTag(String name, Position position, int type)
    {
        this.name = name;
        this.position = position;
        this.type = type;
    }

    public Position getPosition()
    {
        return position;
    }

    /**
     * The node label; a numeric key such as 2 shows as its digits.
     */
    public String toString()
    {
        return name;
    }
}
