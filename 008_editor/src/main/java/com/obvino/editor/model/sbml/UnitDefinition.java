/*
 * Groups Unit terms under an SName and registers itself through the inherited addElement under the
 * key "definition" while it is being built. Validity needs a name and every unit valid, but
 * equality compares names alone.
 */
package com.obvino.editor.model.sbml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnitDefinition extends NamedElement {
    private List<Unit> units = new ArrayList<Unit>();

    public UnitDefinition(SName name) {
        super(name);
        addElement("definition", this);
    }

    /**
     * Returns the live list itself, so adding to it or removing from it changes this definition.
     */
    public List getUnits() {
        return units;
    }

    /**
     * A null argument is ignored and the current list is kept.
     */
    public void setUnits(List units) {
        if (units != null)
            this.units = units;
    }

    public void addUnit(Unit u) {
        units.add(u);
    }

    public boolean removeUnit(Unit u) {
        return units.remove(u);
    }

    public boolean isValid() {
        if (name != null && unitsAreValid())
            return true;
        return false;
    }
    
    public boolean equals(Object o){
        if (!(o instanceof UnitDefinition)) return false;
        return name.equals(((UnitDefinition)o).getName());
    }
    
    public int hashCode(){
        return this.name.hashCode() ^ this.units.hashCode();
    }

    public String toString(){
        return new String(name + ": units\n" + units.toString());
    }
    
    /**
     * Stops at the first invalid unit; an empty list counts as valid.
     */
    private boolean unitsAreValid() {
        Iterator it = units.iterator();
        Unit unit;
        while(it.hasNext()){
            unit = (Unit)it.next();
            if(!unit.isValid()) return false;
        }
        return true;
    }

}
