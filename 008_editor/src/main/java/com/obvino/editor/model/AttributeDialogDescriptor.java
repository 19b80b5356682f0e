/*
 * Plain holder with public fields that groups an object type, one of its attributes, a display
 * name, a default value and a type code. The constructor sets all five fields, and callers may
 * change them later.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IObjectType;
import com.obvino.editor.model.interfaces.IObjectTypeAttribute;

public class AttributeDialogDescriptor {

    public Object defaultValue;
    public IObjectTypeAttribute attribute;
    public IObjectType objectType;
    public Integer type;

    public String name;

    public AttributeDialogDescriptor(IObjectType objectType, IObjectTypeAttribute attribute, String name, Object defaultValue, Integer type) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.type = type;
        this.objectType = objectType;
        this.attribute = attribute;
    }
}
