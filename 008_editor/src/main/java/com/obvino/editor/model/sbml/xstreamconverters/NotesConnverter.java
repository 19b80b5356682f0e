/*
 * Writes a Notes object, or any subclass of it, in the same shape as AnnotationConverter. The
 * result is an "annotation" element declaring the epe namespace, holding one "epe:"-prefixed child
 * whose data attribute carries the property value.
 */
package com.obvino.editor.model.sbml.xstreamconverters;

import com.obvino.editor.model.sbml.Annotation;
import com.obvino.editor.model.sbml.Notes;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class NotesConnverter implements Converter {

	/**
	 * Prefix joined to the property name to form the child element's name.
	 */
	private final String NS = "epe:";

	@Override
	public boolean canConvert(Class clazz) {
		try {
			// Subclasses of Notes also match, and any exception from the check yields false.
			return Notes.class.isAssignableFrom( clazz );
		}
		catch(Exception e) {
			return false;
		}
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		// Values are read through the Annotation getters, so each value passed in must also be an
		// Annotation.
		Annotation n = (Annotation) value;
		writer.startNode("annotation");
			
			writer.addAttribute("xmlns:epe", "http://www.sbml-editor.example");
			writer.startNode( NS + n.getPropertyName()  );
				writer.addAttribute( "data" , n.getPropertyValue() );
			writer.endNode();
		
		writer.endNode();
	}
	
	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		
		return new Object();
	}

}
