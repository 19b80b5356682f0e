package com.obvino.editor.parsers;

/**
 * Fills the properties of the items an object creator makes from parsed reactions; each kind
 * of context has its own handler.
 */
public interface IPropertyHandler {
}
