package org.eclipse.swt.custom;

import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the table tree widget that older SWT releases had and SWT 3.132 no longer has.
 * JFace 3.3 tests viewer widgets against this class (instanceof), so it must exist; this program
 * never creates one. At run time the stubs bundle is a fragment of org.eclipse.swt, which puts
 * this class in SWT's own package.
 */
public class TableTree extends Composite {

	public TableTree(Composite parent, int style) {
		super(parent, style);
	}
}
