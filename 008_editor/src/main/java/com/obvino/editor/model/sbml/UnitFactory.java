/*
 * Creates Unit objects only for kinds found in a fixed list of accepted names. Any other kind is
 * rejected with an SBMLFormationException whose message lists those names.
 */
package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLFormationException;

import java.util.Arrays;
import java.util.List;

public class UnitFactory {
    /**
     * Fixed-size list from Arrays.asList. Both spellings meter/metre and liter/litre are present,
     * so either is accepted.
     */
    public final static List validKinds = Arrays.asList(
            "ampere",
            "farad",
            "joule", 
            "lumen",
            "ohm",
            "steradian", 
            "becquerel",
            "gram",
            "katal",
            "lux", 
            "pascal",
            "tesla",
            "candela",
            "gray",
            "kelvin",
            "meter",
            "radian",
            "volt", 
            "celsius",
            "henry",
            "kilogram",
            "metre",
            "second",
            "watt",
            "coulomb", 
            "hertz",
            "liter",
            "mole",
            "siemens",
            "weber",
            "dimensionless",
            "item",
            "litre",
            "newton",
            "sievert");
           
    
    public UnitFactory(){
        
    }
    
    /**
     * Matching is exact and case-sensitive: "Kelvin" is rejected because only "kelvin" is listed.
     * A null kind is not in the list, so it is rejected and the message shows "[null]".
     */
    public Unit createUnit(String kind) throws SBMLFormationException {
        if(isValidUnit(kind)) return new Unit(kind);
        else throw new SBMLFormationException("[" + kind + "] is not valid. " +
                "The kind of unit must be one of \n" +  validKinds.toString());
    
    }
    
    public boolean isValidUnit(String s){
        return validKinds.contains(s);
    }
    
    /**
     * Static form that checks getName of the SName, so sname itself must be non-null.
     */
    public static boolean isValidUnit(SName sname){
        return validKinds.contains(sname.getName());
    }

}
