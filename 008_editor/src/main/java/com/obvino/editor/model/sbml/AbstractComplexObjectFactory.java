/*
 * Base for the SBML factories, giving each instance its own SNameFactory.
 */
package com.obvino.editor.model.sbml;

public class AbstractComplexObjectFactory {
	
	protected SNameFactory nameCreator;
	
	public AbstractComplexObjectFactory(){
		nameCreator = new SNameFactory();
	}	

}
