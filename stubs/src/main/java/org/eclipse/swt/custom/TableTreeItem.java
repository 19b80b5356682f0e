package org.eclipse.swt.custom;

import org.eclipse.swt.widgets.Item;

/**
 * Stand-in for the item of the table tree widget that SWT 3.132 no longer has. JFace 3.3 tests
 * viewer items against this class (instanceof), so it must exist; this program never creates one.
 */
public class TableTreeItem extends Item {

	public TableTreeItem(TableTree parent, int style) {
		super(parent, style);
	}
}
