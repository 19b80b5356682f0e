package com.obvino.editor.model.interfaces;

/**
 * Declares a filter that decides which items to include, with a negation flag and a way to
 * register allowed items.
 */
public interface ISelectionPolicy {
	public abstract boolean toInclude(Object item);
	public abstract boolean addAllowedItem(Object o);
	public abstract void setNegated(boolean newNegated);
	public abstract boolean isNegated();
}
