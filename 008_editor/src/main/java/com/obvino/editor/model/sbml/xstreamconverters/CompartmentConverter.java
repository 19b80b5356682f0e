/*
 * Turns a Compartment into a "compartment" element with name and volume attributes, plus optional
 * units and outside attributes, and builds one back from those attributes. Optional attributes are
 * written only when set and read only when present, so the two methods mirror each other. Names go
 * back through SName, and a ConversionException carrying the original cause replaces any name it
 * rejects.
 */
package com.obvino.editor.model.sbml.xstreamconverters;

import com.obvino.editor.model.sbml.Compartment;
import com.obvino.editor.model.sbml.SName;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class CompartmentConverter implements Converter {

	@Override
	public boolean canConvert(Class clazz) {
		// Only the exact Compartment class matches, so subclasses are left to other converters.
		return clazz.equals(Compartment.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		Compartment compartment = (Compartment) value;
		
		writer.startNode("compartment");
		
			writer.addAttribute("name", compartment.getName() );
			// Volume is written with no null check, so it must be set before marshalling.
			writer.addAttribute("volume", compartment.getVolume().toString() );
			
			if (compartment.getUnits() != null) {
				writer.addAttribute("units", compartment.getUnits().getName() );
			}
				
			if (compartment.getOutside() != null) {
				writer.addAttribute("outside", compartment.getOutside().getName() );
			}
		
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		
		Compartment compartment = null;
		
		try {
			// Reading needs a name; a name that SName rejects is reported as a conversion error.
			compartment = new Compartment( new SName(reader.getAttribute("name")) );
			// Double.valueOf turns "1.5" into 1.5. It throws a NumberFormatException, which is not
			// caught here, for missing or non-numeric text.
			compartment.setVolume( Double.valueOf( reader.getAttribute("volume")));
			// Units and outside are optional and are read only when present.
			if (reader.getAttribute("units") != null) {
				compartment.setUnits( new SName(reader.getAttribute("units")) );
			}
			if (reader.getAttribute("outside") != null) {
				compartment.setOutside(new SName(reader.getAttribute("outside")) );
			}
		} catch (SBMLInvalidNameException e) {
			throw new ConversionException("Invalid name in compartment", e);
		} 
		
		return compartment;
	}

}
