/*
 * Holds one unit term: a kind string plus an integer exponent and scale, which default to 1 and 0.
 * Equality compares all three values, while the hash uses only kind and scale; equal units share
 * both of those, so the two stay consistent.
 */
package com.obvino.editor.model.sbml;

public class Unit extends SBase {
    private String kind;
    private Integer exponent;
    private Integer scale;    
    
    public Unit(String kind) {
        this.kind = kind;
        this.exponent = new Integer(1);
        this.scale = new Integer(0);
    }
    
    public Integer getExponent() {
        return exponent;
    }
    
    public void setExponent(Integer exponent) {
        this.exponent = exponent;
    }
    
    public Integer getScale() {
        return scale;
    }
    
    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Only kind is checked; exponent and scale may hold any value, including null, and the unit
     * still counts as valid.
     */
    public boolean isValid() {
        if(kind != null) return true;
        return false;
    }
    
    public String toString() {
        return this.kind;
    }
    
    /**
     * Calls getKind().equals on the argument, so the other unit's kind must be non-null.
     */
    public boolean equals(Object o){
        if (!(o instanceof Unit)) return false;
        if (!(((Unit)o).getKind().equals(kind) 
                && ((Unit)o).getScale().equals(scale)
                && ((Unit)o).getExponent().equals(exponent))) return false;
        return true;
    }
    
    public int hashCode(){
        return this.kind.hashCode() ^ this.scale.hashCode();
    }   
    
}
