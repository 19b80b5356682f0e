/*
 * Declares an item that exposes its formula as a styled-text TextProperty.
 */
package com.obvino.editor.model.interfaces;

import com.obvino.editor.styledtext.TextProperty;

public interface IFormulaSource {

	public TextProperty getFormula();
}
