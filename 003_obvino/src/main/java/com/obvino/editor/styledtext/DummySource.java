package com.obvino.editor.styledtext;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Property source holding one pair of items, read as the variables "left" and "right" when a
 * matrix placeholder is filled in.
 */
public class DummySource implements IPropertySource {
	private Object left;
	private Object right;

	public DummySource(Object left, Object right) {
		this.left = left;
		this.right = right;
	}

	public Object getPropertyValue(Object id) {
		// The literal is compared with the id, so a null id gives null.
		if ("left".equals(id)) { //$NON-NLS-1$
			return left;
		} else if ("right".equals(id)) { //$NON-NLS-1$
			return right;
		}
		return null;
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Lists no properties, and isPropertySet is always false.
		return new IPropertyDescriptor[0];
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	/**
	 * Read-only: setting and resetting do nothing.
	 */
	public void setPropertyValue(Object id, Object value) {
	}
}
