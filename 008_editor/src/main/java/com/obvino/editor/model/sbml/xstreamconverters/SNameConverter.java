/*
 * Maps an SName to the plain text of the current node and back, so an SName field appears as
 * element text rather than nested elements. When reading, a ConversionException keeping the
 * original cause replaces any name the SName constructor rejects.
 */
package com.obvino.editor.model.sbml.xstreamconverters;

import com.obvino.editor.model.sbml.SName;
import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class SNameConverter implements Converter {

	@Override
	public boolean canConvert(Class clazz) {
		// Only SName itself matches.
		return clazz.equals( SName.class );
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		SName sname = (SName) value;
		writer.setValue(sname.getName());
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		try {
			// The SName is built from the text of the current node.
			return new SName( reader.getValue() );
		} catch (SBMLInvalidNameException e) {
			throw new ConversionException("Invalid SName", e);
		}
	}

}
