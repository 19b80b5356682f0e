/*
 * Builds UnitDefinition objects from either a ready SName or a raw string. A raw string is first
 * turned into an SName by the inherited nameCreator, and a bad name surfaces as
 * SBMLInvalidNameException.
 */
package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLFormationException;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

public class UnitDefinitionFactory extends AbstractComplexObjectFactory{
    
    public UnitDefinitionFactory(){
    }
    
    /**
     * Delegates to the SName overload once the name is converted, so both paths yield the same
     * object.
     */
    public UnitDefinition createUnitDefinition(String def) 
                    throws SBMLFormationException, SBMLInvalidNameException {
        SName sname = nameCreator.createSName(def);
        return createUnitDefinition(sname);
    }
                
    /**
     * Only wraps the name; the result has no units until addUnit is called.
     */
    public UnitDefinition createUnitDefinition(SName def) 
                        throws SBMLFormationException {
        UnitDefinition ud = new UnitDefinition(def);  
        return ud;
    }
       
}
