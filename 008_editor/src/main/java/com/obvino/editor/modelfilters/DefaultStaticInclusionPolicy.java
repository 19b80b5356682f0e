package com.obvino.editor.modelfilters;

import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A static inclusion policy class that includes only classes that are allowed
 * and wanted. It also can be used to exclude instances of static classes when
 * it is negated. It includes classes by comparing their class names. By
 * default it includes custom shapes, symbols, forks and free form process
 * objects.
 */
public class DefaultStaticInclusionPolicy extends AbstractInclusionPolicy {
    /**
     * set of initial allowed classes
     */
    private static String[] initialAllowedClasses = {
            "com.obvino.editor.model.CustomShape",
            "com.obvino.editor.model.Symbol",
            "com.obvino.editor.model.Fork",
            "com.obvino.editor.model.FreeFormProcess" };
    /**
     * set of all allowed classes
     */
    private Set<String> allowedClasses;

    /**
     * Creates new object and initializes set of initial allowed classes
     * 
     * @param negate
     */
    public DefaultStaticInclusionPolicy(boolean negate) {
        super(negate);
        // initialize set of allowed classes by default
        initializeDefaultAllowedCLasses();
    }

    /**
     * creates new object and initializes set of allowed classes. Sets negate
     * parameter to false.
     */
    public DefaultStaticInclusionPolicy() {
        // initialize set of allowed classes by default
        initializeDefaultAllowedCLasses();
        setNegated(false);
    }

    /**
     * determines if the given map item proxy should be included in building of
     * list based on allowed classes
     * 
     * @param item
     *            - map item proxy
     * @return boolean result of determination
     */
    public boolean toInclude(IMapItemProxy item) {
        // Only GraphicalItem instances can be checked; any other map item is excluded, even when
        // negated, since the negation in toInclude(Object) flips this false to true.
        GraphicalItem object = null;

        try {
            object = (GraphicalItem) item.getMapItem();
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            return false;
        }
        // Matching uses the runtime class name exactly, so subclasses of an allowed class are not
        // included unless added themselves.
        return toInclude(object.getClass());
    }

    /**
     * determines if the given object is allowed and should be included in list
     * or not
     */
    @Override
    public boolean toInclude(Object item) {
        if (item instanceof Class) {
            // Negation is applied only here; the typed overloads return the raw, un-negated answer
            // and callers needing the policy result must go through this method.
            return (!isNegated) ? toInclude((Class) item)
                    : !toInclude((Class) item);
        } else if (item instanceof IMapItemProxy) {
            // Because the proxy overload returns false for non-graphical items, a negated policy
            // includes those items.
            return (!isNegated) ? toInclude((IMapItemProxy) item)
                    : !toInclude((IMapItemProxy) item);
        }
        // Objects that are neither a Class nor a proxy are always rejected, regardless of
        // negation.
        return false;
    }

    /**
     * determines if the given class should be included in list or not based on
     * the set of allowed classes
     * 
     * @param clazz
     *            to be determined for inclusion policy.
     * @return <code>boolean</code> - true if the given class is included in the
     *         set of allowed classes, false otherwise.
     */
    public boolean toInclude(Class clazz) {
        if (allowedClasses.contains(clazz.getName())) {
            return true;
        }

        return false;
    }

    /**
     * @param o
     *            - class to be added to the set of allowed classes.
     * 
     * @return <code>boolean</code> - true if object was added to the set
     *         of allowed classes successfully, false if operation failed(item was
     *         already present in the set or is not a class)
     */
    @Override
    public boolean addAllowedItem(Object o) {
    	try {
    		// Only Class objects are accepted; anything else returns false instead of throwing.
    		return addAllowedClass((Class) o);
    	}catch(ClassCastException e){
    		return false;
    	}
    }
    
    
    /**
     * adds the given class to the set of allowed classes
     * 
     * @param clazz
     *            - class to be added to the set of allowed classes.
     * 
     * @return <code>boolean</code> - true if {@code class} was added to the set
     *         of allowed classes successfully, false if operation failed(class
     *         was already present in the set)
     */
    public boolean addAllowedClass(Class clazz) {
        return allowedClasses.add(clazz.getName());
    }

    /**
     * removes given class from allowed classes set
     * 
     * @param clazz
     *            - class to be removed
     * @return boolean - true if removal was successful, false if it was not
     *         successful (the given class was not defined in set of allowed
     *         classes)
     */
    public boolean removeAllowedClass(Class clazz) {
        return allowedClasses.remove(clazz.getName());
    }

    /**
     * initialize set of allowed classes by default
     */
    public void setDefaultClasses() {
        // Replaces the set rather than clearing it, so any classes added earlier are dropped and a
        // copy obtained from getAllowedClasses is unaffected.
        initializeDefaultAllowedCLasses();
    }

    /**
     * @return copy of set of all allowed classes
     */
    public Set<String> getAllowedClasses() {
        return new HashSet<String>(allowedClasses);
    }

    /**
     * initialize set of allowed classes by default
     */
    private void initializeDefaultAllowedCLasses() {
        // A fresh mutable set is built each time so additions and removals never touch the shared
        // static array.
        allowedClasses = new HashSet<String>(
                Arrays.asList(initialAllowedClasses));
    }
}
