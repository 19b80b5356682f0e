/*
 * Writes a Reaction as a "reaction" element with name, reversible and fast attributes. Inside it
 * come a listOfReactants and then a listOfProducts, and each entry is passed to convertAnother,
 * which hands it to SpeciesReferenceConverter.
 */
package com.obvino.editor.model.sbml.xstreamconverters;

import com.obvino.editor.model.sbml.Reaction;
import com.obvino.editor.model.sbml.SpeciesReference;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;

public class ReactionConverter implements Converter {
	
	@Override
	public boolean canConvert(Class clazz) {
		return clazz.equals(Reaction.class);
	}
	
	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		Reaction reaction = (Reaction)value;
		
		writer.startNode("reaction");
		writer.addAttribute("name", reaction.getName());
		// reversible and fast are written through toString with no null check, so both must be set
		// before marshalling.
		writer.addAttribute("reversible", reaction.getReversible().toString());
		writer.addAttribute("fast", reaction.getFast().toString());
		
		writer.startNode("listOfReactants");
			// The same iterator and spRef variables are reused by the products loop below.
			Iterator<SpeciesReference> it=reaction.getListOfReactants().iterator();
			SpeciesReference spRef;
			while(it.hasNext()){
				spRef=it.next();
				context.convertAnother(spRef);
			}
		writer.endNode();
		
		writer.startNode("listOfProducts");
			it=reaction.getListOfProducts().iterator();
			while(it.hasNext()){
				spRef=it.next();
				context.convertAnother(spRef);
			}
		writer.endNode();
		// This second endNode closes "reaction"; the one before it closes listOfProducts.
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {	
		return null;
	}
	
}
