/*
 * Writes a SpeciesReference as an empty "speciesReference" element whose attributes name the
 * referenced species, its stoichiometry and its denominator, and reads one back from those same
 * three attributes. All three are required both ways: each is written without a null check and
 * read without a presence check.
 */
package com.obvino.editor.model.sbml.xstreamconverters;

import com.obvino.editor.model.sbml.SName;
import com.obvino.editor.model.sbml.SpeciesReference;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class SpeciesReferenceConverter implements Converter {
	
	@Override
	public boolean canConvert(Class clazz) {
		return clazz.equals(SpeciesReference.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		writer.startNode("speciesReference");
		SpeciesReference sp = (SpeciesReference)value;
		// toString is called directly on each getter's result, so all three values must be
		// non-null.
		writer.addAttribute("species", sp.getSpeciesSName().toString());
		writer.addAttribute("stoichiometry", sp.getStoichiometry().toString());
		writer.addAttribute("denominator", sp.getDenominator().toString());
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		SpeciesReference sp = null;
		
		try {
			 sp = new SpeciesReference(new SName(reader.getAttribute("species")));
			 // parseInt reads "2" as 2. For "2.5" or a missing attribute it throws a
			 // NumberFormatException, which is not wrapped in a ConversionException.
			 sp.setStoichiometry(Integer.parseInt(reader.getAttribute("stoichiometry")));
			 sp.setDenominator(Integer.parseInt(reader.getAttribute("denominator")));
		} catch (SBMLInvalidNameException e) {
			throw new ConversionException("Invalid name in species reference", e);
		}
		
		return sp;
	}

}
