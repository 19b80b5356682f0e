package com.obvino.editor.actions;

import com.obvino.editor.MapEditor;

import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.action.Action;

/**
 * Makes a palette tool the active tool of the editor; it is enabled once it holds a tool, and
 * shows the tool's label and icon.
 */
public class ToolAction extends Action {

	private MapEditor editor;
	private ToolEntry tool;

	public ToolAction(MapEditor editor, ToolEntry tool, String id) {
		this.editor = editor;
		setId(id);
		setTool(tool);
	}

	public ToolEntry getTool() {
		return tool;
	}

	public void setTool(ToolEntry tool) {
		this.tool = tool;
		// A null tool keeps the previous text and icon but disables the action.
		if (tool != null) {
			setText(tool.getLabel());
			setImageDescriptor(tool.getSmallIcon());
		}
	}

	/**
	 * Enabled from the tool alone; setEnabled has no lasting effect on this.
	 */
	public boolean isEnabled() {
		return tool != null;
	}

	public void run() {
		editor.setActiveTool(tool);
	}
}
