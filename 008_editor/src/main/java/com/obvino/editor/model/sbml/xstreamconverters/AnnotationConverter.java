/*
 * Writes an Annotation, or any subclass of it, as an "annotation" element that declares the epe
 * namespace. Inside it is one child element named after the property, and that child's data
 * attribute holds the property value.
 */
package com.obvino.editor.model.sbml.xstreamconverters;

import com.obvino.editor.model.sbml.Annotation;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class AnnotationConverter implements Converter {
	
	/**
	 * Prefix joined to the property name, so a property named "color" becomes the child element
	 * "epe:color".
	 */
	private final String NS = "epe:";

	@Override
	public boolean canConvert(Class clazz) {
		// isAssignableFrom lets subclasses of Annotation match as well, and any exception from the
		// check is turned into a refusal.
		try {
			return Annotation.class.isAssignableFrom( clazz );
		}
		catch(Exception e) {
			return false;
		}
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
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
