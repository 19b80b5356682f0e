/*
 * Writes a Species as a "species" element with its name, its compartment's name and a
 * boundaryCondition flag. Optional initialAmount, units and charge attributes are added only when
 * set, and a nested annotation element follows when present. Reading rebuilds the species from
 * these attributes only.
 */
package com.obvino.editor.model.sbml.xstreamconverters;

import com.obvino.editor.model.sbml.SName;
import com.obvino.editor.model.sbml.Species;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class SpeciesConverter implements Converter {

	@Override
	public boolean canConvert(Class clazz) {
		return clazz.equals( Species.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		
		writer.startNode("species");
			Species species = (Species) value;
			
			writer.addAttribute("name",species.getName());
			// The compartment is stored by name, and getCompartment must not return null here.
			writer.addAttribute("compartment",species.getCompartment().getName());
			
			if (species.getAmount() != null)
				writer.addAttribute("initialAmount", species.getAmount().toString());
			
			if (species.getUnits() != null)
				writer.addAttribute("units", species.getUnits().getName());
			
			// boundaryCondition is always written, as "true" or "false".
			writer.addAttribute("boundaryCondition", new Boolean( species.isBoundaryCondition() ).toString());
			
			if (species.getCharge() != null)
				writer.addAttribute("charge", species.getCharge().toString());
			
			if (species.getAnnotation() != null) {
				// The annotation is written as a child node after every attribute, since
				// attributes cannot follow a child.
				context.convertAnother(species.getAnnotation());
			}
		
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		
		Species species = null;
		
		try 
		{
			species = new Species(
					new SName( reader.getAttribute("name") ),
					new SName( reader.getAttribute("compartment")));
			
			// Each optional attribute is parsed only when present, since marshal may leave it out.
			if (reader.getAttribute("initialAmount") != null)
				species.setAmount( Double.valueOf( reader.getAttribute("initialAmount")));
			if (reader.getAttribute("units") != null)
				species.setUnits( new SName(reader.getAttribute("units")));
			// parseBoolean gives false for a missing attribute or any text other than "true" in
			// any case: "TRUE" reads true, "yes" reads false.
			species.setBoundaryCondition(Boolean.parseBoolean( reader.getAttribute("boundaryCondition")));
			if (reader.getAttribute("charge") != null)
				species.setCharge(Integer.parseInt( reader.getAttribute("charge")));
		} 
		catch (SBMLInvalidNameException e) 
		{
			throw new ConversionException("Invalid name in species", e);
		}
		
		// A rejected name is reported as a conversion error.
		return species;
	}

}
