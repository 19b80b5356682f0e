package com.obvino.editor.model.sbml;

/** 
 * Marker interface. 
 * Used to predefine Collection classes 
 * that may only contain predefined classes.
 */
public interface ModelPart {
}
