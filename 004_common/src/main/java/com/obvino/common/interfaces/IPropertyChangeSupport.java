/*
 * Registers java.beans property change listeners and notifies them of a named property's old and
 * new values.
 */
package com.obvino.common.interfaces;

import java.beans.PropertyChangeListener;

public interface IPropertyChangeSupport {

	public abstract void addPropertyChangeListener(
			final PropertyChangeListener listener);

	public abstract void firePropertyChange(final String property,
			final Object oldObj, final Object newObj);



}
