package com.obvino.editor.context;

import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.model.interfaces.IContextObjectPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.AdvancedComboBoxPropertyDescriptor;

import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Tree element for defaults tree
 * 
 *
 */
public class DefaultsTreeElement {
    /**
     * Null for a top-level element; then getValue returns null and the setValue calls do not
     * propagate.
     */
    private DefaultsTreeElement parent;
    private Object object;
    private boolean hardcoded;

    /**
     * Creates tree element for a non-hardcoded property
     * 
     * @param parent - parent tree element
     */
    public DefaultsTreeElement(DefaultsTreeElement parent, Object object) {
        this(parent, object, false);
    }
    
    /**
     * Creates tree element which can be first level, second level element of hardcoded property
     * 
     * @param parent - parent tree element
     * @param hardcoded - true if this is hardcoded property, false otherwise
     */
    public DefaultsTreeElement(DefaultsTreeElement parent, Object object, boolean hardcoded) {
        this.parent = parent;
        this.object = object;
        this.hardcoded = hardcoded;
        // For a property descriptor element, the descriptor's editable value is seeded from the
        // parent's current value, so getValue needs parent and object already set.
        if (object instanceof IContextObjectPropertyDescriptor) {
            IContextObjectPropertyDescriptor cop = (IContextObjectPropertyDescriptor) object;
            Object defVal = getValue();
            if (defVal != null)
                cop.setEditableValue(defVal);
        }
    }

    /**
     * @return corresponding property source
     */
    public IPropertySource getPropertySource() {
        if (object instanceof IPropertySource)
            return (IPropertySource) object;
        return null;
    }

    /**
     * @return corresponding property descriptor
     */
    public IPropertyDescriptor getPropertyDescriptor() {
        if (object instanceof IPropertyDescriptor)
            return (IPropertyDescriptor) object;
        return null;
    }

    /**
     * Sets corresponding property value
     * 
     * @param id - property id
     * @param value - property value
     */
    public void setValue(Object id, Object value) {
    	// Writes into this element's own property source, then pushes the whole editable value up
    	// so every ancestor holds the changed nested value.
    	getPropertySource().setPropertyValue(id, value);
    	if (parent != null) {
    		// Requires the object to be both a property source and a descriptor; otherwise one of
    		// the getters returns null and this throws.
    		parent.setValue(getPropertyDescriptor().getId(), getPropertySource().getEditableValue());
    	}
    }
    
    /**
     * Sets parent's property value
     *  
     * @param value - property value
     */
    public void setValue(Object value) {
    	// Unlike setValue(id, value), this leaves this element's own source untouched and writes
    	// only to the parent.
    	if (parent != null) {
    		parent.setValue(getPropertyDescriptor().getId(), value);
    	}
    }

    /**
     * @return corresponding property value
     */
    public Object getValue() {
        Object rc = null;
        if (parent != null) {
            IPropertyDescriptor desc = getPropertyDescriptor();
            rc = parent.getPropertySource().getPropertyValue(desc.getId());
            // A missing combo value is shown as -1 instead of null, so the label provider always
            // gets an index to render.
            if (rc == null && desc instanceof AdvancedComboBoxPropertyDescriptor)
                rc = new Integer(-1);
        }
        return rc;
    }

    /**
     * @return true if this is first level tree element, false otherwise
     */
    public boolean isFirstLevel() {
        // Only elements directly under a DefaultsPropertySource carry required, regexp and mapping
        // settings; deeper elements get null or an empty string.
        if (parent != null && parent.getPropertySource() instanceof DefaultsPropertySource)
            return true;
        return false;
    }

    /**
     * @return true if defaults entry for this object type and property has marked as required, 
     *         false otherwise
     */
    public Boolean getRequired() {
        if (isFirstLevel())
            return new Boolean(((DefaultsPropertySource) parent.getPropertySource()).
                    isRequired((String) getPropertyDescriptor().getId()));
        return null;
    }
    
    /**
     * @return regular expression for property value
     */
    public String getRegexp() {
        if (isFirstLevel()) {
            String val = ((DefaultsPropertySource) parent.getPropertySource()).
                    getRegexp((String) getPropertyDescriptor().getId());
            // Never returns null, so the regexp column can show the result directly.
            return val == null ? "" : val;
        }
        return "";
    }
    
    /**
     * @return set of nomenclature names property is mapped to
     */
    public Set getMapping() {
        // Null for elements below the first level; callers must handle it.
        if (isFirstLevel())
            return ((DefaultsPropertySource) parent.getPropertySource()).
                getPropertyMapping(getPropertyDescriptor().getId());
        return null;
    }
    
    /**
     * Sets nomenclature names for label property mapping
     * 
     * @param mapping - set with names of nomenclatures
     */
    public void setMapping(Set mapping) {
        // Silently ignored below the first level, as are setRegexp and setRequired.
        if (isFirstLevel())
            ((DefaultsPropertySource) parent.getPropertySource()).
                setPropertyMapping(getPropertyDescriptor().getId(), mapping);
    }

    /**
     * Sets regular expression for property
     * 
     * @param regexp - regular expression
     * @throws DAOException if some error occurred
     */
    public void setRegexp(String regexp) throws DAOException {
        if (isFirstLevel()) {
            String propName = (String) getPropertyDescriptor().getId();
            ((DefaultsPropertySource) parent.getPropertySource()).
                setRegexp(propName, regexp);
        }
    }

    /**
     * Sets property value required flag
     * 
     * @param required - required flag
     * @throws DAOException if some error occurred
     */
    public void setRequired(boolean required) throws DAOException {
        if (isFirstLevel()) {
            ((DefaultsPropertySource) parent.getPropertySource()).
                setRequired((String) getPropertyDescriptor().getId(), required);
        }
    }

    /**
     * @return parent tree element
     */
    public DefaultsTreeElement getParent() {
        return parent;
    }
    
    /**
     * @return hardcoded flag
     */
    public boolean isHardcoded() {
        return hardcoded;
    }
}
