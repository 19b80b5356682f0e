package com.obvino.misc;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Markup constants implemented in the "typesafe enum" pattern
 *  
 */

public class Markup implements Serializable {

    /**
     * The name is transient, so a deserialized copy has none; readResolve hands back the constant
     * instead.
     */
    private final transient String name;

    public Markup(String name) {
        this.name = name;
    }

    public Markup() {
        this.name = null;
    }

    public String toString() {
        return name;
    }

    public static final Markup VOID = new Markup("VOID");

    public static final Markup ITALIC = new Markup("ITALIC");

    public static final Markup PARENTHESIS = new Markup("PARENTHESIS");

    public static final Markup REVERSE_PARENTHESIS = new Markup("BACK_PARENTHESIS");

    public static final Markup BRACKETS = new Markup("BRACKETS");

    public static final Markup REVERSE_BRACKETS = new Markup("REVERSE_BRACKETS");

    public static final Markup CURLY_BRACKETS = new Markup("CURLY_BRACKETS");

    public static final Markup REVERSE_CURLY_BRACKETS = new Markup("REVERSE_CURLY_BRACKETS");

    public static final Markup SUPERSCRIPT = new Markup("SUPERSCRIPT");

    public static final Markup SUBSCRIPT = new Markup("SUBSCRIPT");

    private static int nextOrdinal = 0;

    /**
     * Ordinals follow construction order, and nextOrdinal must be declared before the constants
     * for this to work.
     */
    private int ordinal = nextOrdinal++;

    /**
     * All markups in the order of their declaration, indexed by ordinal.
     */
    private static final Markup[] VALUES = { VOID, ITALIC, PARENTHESIS,
            REVERSE_PARENTHESIS, BRACKETS, REVERSE_BRACKETS, CURLY_BRACKETS, REVERSE_CURLY_BRACKETS,
            SUPERSCRIPT, SUBSCRIPT };

    // Implementation of Serializable interface
    /**
     * Replaces a deserialized instance with the constant of the same ordinal
     * from the VALUES array.
     */
    Object readResolve() throws ObjectStreamException {

        // Returns the shared constant so identity comparisons still hold after deserialization.
        return VALUES[ordinal];
    }

}
