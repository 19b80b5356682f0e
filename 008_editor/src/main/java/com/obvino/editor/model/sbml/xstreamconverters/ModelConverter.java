/*
 * Writes a Model as a name attribute on the node XStream has already opened for it, followed by
 * three list elements in fixed order: compartments, species, then reactions. Each entry is handed
 * to convertAnother, so the matching converter in this package writes its own child element inside
 * the list. Reading builds a Model from the name attribute alone.
 */
package com.obvino.editor.model.sbml.xstreamconverters;

import com.obvino.editor.model.sbml.Compartment;
import com.obvino.editor.model.sbml.Model;
import com.obvino.editor.model.sbml.Reaction;
import com.obvino.editor.model.sbml.SName;
import com.obvino.editor.model.sbml.Species;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;

public class ModelConverter implements Converter {

	
	@Override
	public boolean canConvert(Class clazz) {
		// Exact class match, so subclasses of Model are not handled here.
		return clazz.equals(Model.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		
		Model model = (Model) value;
		
		// Added before any child node is started, because XStream writers take attributes only
		// before a node's children.
		writer.addAttribute("name" , model.getName());
		
		//Compartments
		writer.startNode("listOfCompartments");
			Iterator iter = model.getListOfCompartments().iterator();
			while (iter.hasNext()){
				Compartment compartment = (Compartment) iter.next();
				// convertAnother picks CompartmentConverter, which opens its own "compartment"
				// element inside this list; the species and reaction loops below work the same
				// way.
				context.convertAnother(compartment);
			}
		writer.endNode();
		
		//Species
		writer.startNode("listOfSpecies");
			Iterator iter1 = model.getListOfSpecies().iterator();
			while (iter1.hasNext()){
				Species species = (Species) iter1.next();
				context.convertAnother(species);
			}
		writer.endNode();
		
		//Reactions
		writer.startNode("listOfReactions");
			Iterator iter2 = model.getListOfReactions().iterator();
			while (iter2.hasNext()) {
				Reaction reaction = (Reaction) iter2.next();
				context.convertAnother(reaction);
			}
		writer.endNode();


	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		
		Model model = null;
		
		try {
			model = new Model(new SName( reader.getAttribute("name") ));
		} catch (SBMLInvalidNameException e) {
			throw new ConversionException("Invalid name in model", e);
		}
		
		// A rejected name is reported as a conversion error.
		return model;
	}

}
