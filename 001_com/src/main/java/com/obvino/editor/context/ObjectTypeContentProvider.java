/*
 * Builds the object type tree for a Context, or for the Context held by a ContextElement.
 * getElements stores the context's type map in objectTypes and returns the types without a parent,
 * skipping the com.obvino.LayerModel key. getChildren then scans that stored map for types whose
 * parent equals the given type's name, so getElements must run for the current input before
 * children are requested. Both levels are sorted by name.
 */
package com.obvino.editor.context;

import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.ObjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Object type tree content provider
 * 
 */
public class ObjectTypeContentProvider implements ITreeContentProvider {
    /**
     * Replaced on each getElements call that finds a context; until then it is empty, so
     * getChildren returns nothing.
     */
    private Map objectTypes = new HashMap();

    public Object[] getChildren(Object parentElement) {
        List children = new ArrayList();
        if (parentElement instanceof ObjectType) {
            ObjectType parent = (ObjectType) parentElement;
            Set keyset = objectTypes.keySet();
            Iterator iter = keyset.iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                ObjectType ot = (ObjectType)objectTypes.get(key);
                // Each call does a full scan: a type is a child when its parent value equals this
                // type's name.
                if (parent.getName().equals(ot.getParent()))
                    children.add(ot);
            }
        }
        Collections.sort(children, new TypesComparator());
        return children.toArray();
    }

    public Object getParent(Object element) {
        if (element instanceof ObjectType)
            return ((ObjectType)element).getParent();
        return null;
    }

    public boolean hasChildren(Object element) {
        // Builds and sorts the whole child list only to test whether it has any entries.
        if (getChildren(element).length > 0)
            return true;
        return false;
    }

    public Object[] getElements(Object inputElement) {
        List firstLevel = new ArrayList();
        Context context = null;
        if (inputElement instanceof ContextElement) {
            ContextElement contextElement = (ContextElement) inputElement;
            context = contextElement.getContext();
        } else if (inputElement instanceof Context) {
            context = (Context) inputElement;
        }
        if (context != null) {
            objectTypes = context.getTypes();
            Set keyset = objectTypes.keySet();
            Iterator iter = keyset.iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                if ("com.obvino.LayerModel".equals(key))
                    continue;
                ObjectType ot = (ObjectType)objectTypes.get(key);
                // Only types with no parent form the first level; the rest are reached through
                // getChildren.
                if (ot.getParent() == null)
                    firstLevel.add(ot);
            }
        }
        Collections.sort(firstLevel, new TypesComparator());
        return firstLevel.toArray();
    }

    public void dispose() {
        // no-op
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // no-op
    }
    
    /**
     * Orders types by name with String.compareTo. If either argument is null, the two compare as
     * equal.
     */
    class TypesComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            ObjectType ot1 = (ObjectType)o1;
            ObjectType ot2 = (ObjectType)o2;
            if (ot1 != null && ot2 != null)
                return ot1.getName().compareTo(ot2.getName());
            return 0;
        }
        
    }

}
