/*
 * Supplies the text for object types shown in a three-column table: the type name, the name of its
 * linked type, and its auto-create flag. The last two columns look the type name up in a map of
 * LinkedObjectDescriptor values. If the map is null or has no entry for the name, the columns fall
 * back to items[0] and "false".
 */
package com.obvino.editor.model.labelproviders;

import com.obvino.editor.model.celleditors.LinkedObjectDescriptor;
import com.obvino.editor.model.interfaces.IObjectType;

import java.util.Map;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ObjectTypeLabelProvider extends LabelProvider implements ITableLabelProvider{

    /**
     * Keys are object type names as returned by getObjectTypeName, and values are cast to
     * LinkedObjectDescriptor; may be null.
     */
    private Map objName2Descriptor;
    /**
     * Only items[0] is read, as the column-1 text when no linked type is found.
     */
    private String [] items;

    public ObjectTypeLabelProvider(Map objName2Descriptor, String[] items) {
        super();
        this.objName2Descriptor = objName2Descriptor;
        this.items = items;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        return super.getImage(element);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        // Every element must implement IObjectType, or the assertion fails.
        Assert.isTrue(element instanceof IObjectType, "Wrong element class " + element.getClass().getName());
        return ((IObjectType)element).getObjectTypeName();        
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        Assert.isTrue(element instanceof IObjectType, "Wrong element class " + element.getClass().getName());
        String objTypeName = ((IObjectType)element).getObjectTypeName();
        LinkedObjectDescriptor descriptor;
        switch(columnIndex){
        case 0: return objTypeName;
        // Example: a name with no map entry, or an entry whose link type is null, shows items[0]
        // in this column.
        case 1: if (objName2Descriptor != null && objName2Descriptor.containsKey(objTypeName)){
            descriptor = (LinkedObjectDescriptor) objName2Descriptor.get(objTypeName);
            if (descriptor.getLinkType() != null)
                return descriptor.getLinkType().getObjectTypeName();
            }
            return items[0];            
        case 2: if (objName2Descriptor != null && objName2Descriptor.containsKey(objTypeName)){
            descriptor = (LinkedObjectDescriptor) objName2Descriptor.get(objTypeName);
                // A null flag shows as "false", the same as a type with no map entry.
                return (descriptor.getAutoCreateFlg()!=null?descriptor.getAutoCreateFlg().toString():Boolean.FALSE.toString());
            }
            return Boolean.FALSE.toString();
        // Only columns 0, 1 and 2 are handled.
        default: throw new IllegalArgumentException("Wrong column number " + columnIndex);
            
        }
    }
}
