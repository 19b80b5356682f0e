/*
 * Holds one object in a public field that callers set and read.
 */
package com.obvino.exp;

public class Container {
    public Container() {
        super();
    }
    public Object content;
}
