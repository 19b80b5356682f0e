/*
 * Wraps a property save as a GEF command: executing it asks the given glossary editor to save the
 * new property in place of the old one.
 */
package com.obvino.editor.repository;

import com.obvino.dao2.entities.Property;

import org.eclipse.gef.commands.Command;

class SavePropertyCommand  extends Command{
	private Property newProperty;
	private Property oldProperty;
	private PropertiesGlossaryEditor editor;
	
	public SavePropertyCommand(Property newProperty, Property oldProperty,
			PropertiesGlossaryEditor editor) {
		this.newProperty = newProperty;
		this.oldProperty = oldProperty;
		this.editor = editor;
	}

	public void execute() {
		editor.saveProperty(newProperty, oldProperty);
	}

	public void undo() {
		super.undo();
	}
	
	
}
