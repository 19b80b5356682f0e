/*
 * Cloneable holder of editable text, read and replaced through getText and setText.
 */
package com.obvino.common.interfaces;

public interface TextElement extends Cloneable {
	String getText();

	void setText(String text);

	Object clone() throws CloneNotSupportedException;
}
