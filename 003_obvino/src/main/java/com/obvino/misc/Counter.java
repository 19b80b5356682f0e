package com.obvino.misc;

/**
 * integer wrapper used for avoiding parameters passed by value problems
 */
public class Counter {
/**
 * Lets a callee change a count that the caller sees.
 */
private int count = 0;
int get() {
return count;
}
public int increment() {
// Returns the value before incrementing, so the first call yields 0.
return count++;
}
public String toString() {
return String.valueOf(count);
}
}
