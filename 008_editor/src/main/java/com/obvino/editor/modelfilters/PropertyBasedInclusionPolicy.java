/*
 * Decides whether a map item proxy is included by checking that its graphical item holds a given
 * value for a given property, with optional negation. toInclude(Object) accepts only proxies,
 * applies the negation flag, and delegates to toInclude(IMapItemProxy) for the comparison.
 * addAllowedItem adds nothing and returns false.
 */
package com.obvino.editor.modelfilters;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.interfaces.IMapItemProxy;

public class PropertyBasedInclusionPolicy extends AbstractInclusionPolicy {
    private Object propertyName;
    private Object propertyValue;

    /**
     * Negation is left to whatever the superclass no-argument constructor sets.
     */
    public PropertyBasedInclusionPolicy(Object propertyName,
            Object propertyValue) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public PropertyBasedInclusionPolicy(Object propertyName,
            Object propertyValue, boolean negated) {
        super(negated);
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public Object getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(Object propertyName) {
        this.propertyName = propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(Object propertyValue) {
        this.propertyValue = propertyValue;
    }

    @Override
    public boolean addAllowedItem(Object o) {
        return false;
    }

    @Override
    public boolean toInclude(Object item) {
        // A non-proxy argument yields false even when negated; for example, a String returns false
        // whether or not negation is on.
        return item instanceof IMapItemProxy ? ((!isNegated) ? toInclude((IMapItemProxy) item)
                : !toInclude((IMapItemProxy) item)) : false;
    }

    public boolean toInclude(IMapItemProxy item) {
        GraphicalItem object = null;

        // A map item that is not a GraphicalItem prints the trace and yields false, which
        // toInclude(Object) turns into true when negated.
        try {
            object = (GraphicalItem) item.getMapItem();
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            return false;
        }

        // A null property value never matches, even if propertyValue is null; a non-null value is
        // compared with its own equals.
        if (object.getPropertyValue(propertyName) != null
                && object.getPropertyValue(propertyName).equals(propertyValue))
            return true;

        return false;
    }
}
