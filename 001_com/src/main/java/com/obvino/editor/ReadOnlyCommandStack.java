/*
 * Accepts commands and undo or redo requests but ignores them, so nothing executes through this
 * stack.
 */
package com.obvino.editor;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;

class ReadOnlyCommandStack extends CommandStack {
	public void execute(Command command) {
	}
	
	public void undo() {
		//STUB 
		return;
	}

	public void redo() {
		//STUB 
		return;
	}

}
