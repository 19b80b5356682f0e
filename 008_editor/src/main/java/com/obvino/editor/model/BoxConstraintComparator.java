package com.obvino.editor.model;

import java.util.Comparator;

/**
 * Comparator for box constraints.
 * 
 * !!! DON'T CHANGE ANYTHING HERE UNLESS YOU KNOW WHAT YOU ARE DOING !!!
 * 
 *
 */
class BoxConstraintComparator implements Comparator {
    
    /**
     * Compares to objects and places them in the ordered list in a certain order
     * depending on the position of the objects in the lane and on the edge they
     * attached to.
     * @param   first   the first BoxConstraint.
     * @param   second  the second BoxConstraint.
     * @return  value 0 if the two objects are equal, a value less than 0 if
     *          the first objects is less than second objects and a value
     *          greater than 0 if first object is great than second object.
     */
    public int compare(Object first, Object second) {
        Integer firstKey = new Integer(((BoxConstraint) first).getOffset());
        Integer secondKey = new Integer(((BoxConstraint) second).getOffset());
        // Arguments are swapped, so the order is descending: larger offsets first, and on equal
        // offsets the larger edge value first.
        int rc = secondKey.compareTo(firstKey);
        if (rc == 0) {
            firstKey = new Integer(((BoxConstraint) first).getEdge());
            secondKey = new Integer(((BoxConstraint) second).getEdge());
            rc = secondKey.compareTo(firstKey);
        }
        return rc;
    }
}
