/*
 * Common node contract: render itself as a string and accept a child node.
 */
package de.telrera.scroogexhtml.dom;

public interface DocumentNode {
    public String toString();
    
    public void add(DocumentNode node);
}
