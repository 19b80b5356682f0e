/*
 * A port-derived item that exposes its outgoing links as property values and builds a formula text
 * from the items those links point to. Queries for port type and for source or target links are
 * answered from the outgoing connections, and every other key falls back to the parent class.
 * getFormula walks the same outgoing connections and sorts the parent texts of the target ports
 * into sources and products by port type. It then joins them as an equation.
 */
package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IFormulaSource;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.LocationPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;
import com.obvino.editor.model.propertydescriptors.SizePropertyDescriptor;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class FreeFormProcess extends Port implements IFormulaSource {

	public FreeFormProcess() {
		super();
	}

	public FreeFormProcess(String id, Map properties,IMapItemProxy proxy) {
		super(id, properties,proxy);
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[] {
				new LocationPropertyDescriptor("com.obvino.location",
						"Location"),
				new SizePropertyDescriptor("com.obvino.size", "Size"),
				PropertyDescriptors.FOREGROUND_COLOR,
				PropertyDescriptors.LINE_WIDTH ,
				PropertyDescriptors.NONE_TYPE ,
				PropertyDescriptors.SEARCHEABLE,
				PropertyDescriptors.STOICHIOMETRIC_COEFFICIENT ,
				PropertyDescriptors.HOVER_TEXT,
				PropertyDescriptors.TEXT,
                PropertyDescriptors.HELP_TEXT,
                PropertyDescriptors.REGEXP,
                PropertyDescriptors.COPY_EXPRESSION,
                PropertyDescriptors.PORT_PROP_NAME,
                PropertyDescriptors.EXP_SEPARATOR};
	}

	public Object getPropertyValue(Object id) {
		// This item reports no port type, whatever value is stored for it.
		if ("com.obvino.port type".equals(id)) {
			return Constants.PORT_NONE;
		}
		if ("com.obvino.source links".equals(id)
				|| "com.obvino.target links".equals(id)) {
			// Both link queries scan only the outgoing connections. They differ only in which port
			// type of the link's target is kept: source ports for "source links", product ports
			// for "target links".
			Integer portType = null;
			if ("com.obvino.source links".equals(id)) {
				portType = Constants.PORT_SOURCE;
			} else {
				portType = Constants.PORT_PRODUCT;
			}
			List rc = new ArrayList();
			for (int i = 0; i < getSourceConnections().size(); i++) {
				Link link = (Link)((IMapItemProxy)getSourceConnections().get(i)).getMapItem();
				ConnectionTargetItem port = (ConnectionTargetItem) link
						.getTarget();
				// Links whose target is null are skipped.
				if (port != null) {
					Integer type = (Integer) port.getPropertyValue("com.obvino.port type");
					if (portType.equals(type)) {
						rc.add(link);
					}
				}
			}
			return rc;
		}
		return super.getPropertyValue(id);
	}
	
	public TextProperty getFormula() {
		TextProperty rc = new TextProperty();
		List sources = new ArrayList();
		List products = new ArrayList();
        List children = new ArrayList();
		for (int i = 0; i < getSourceConnections().size(); i++) {
            Link connection = (Link) ((IMapItemProxy)getSourceConnections().get(i)).getMapItem();
            children.add(connection.getTarget());
		}
        for (int i = 0; i < children.size(); i++) {
            AbstractMapItem child = (AbstractMapItem) children.get(i);          
			if (child instanceof Port) {
				Integer type = (Integer) child.getPropertyValue("com.obvino.port type");
				// The text is read from the port's parent, not from the port. Ports whose parent
				// has no text are left out of the formula.
				TextProperty text = (TextProperty) child.getParent().getPropertyValue("com.obvino.text");
                if (text != null) {
                    if (Constants.PORT_SOURCE.equals(type)) {
                        sources.add(text);
                    } else if (Constants.PORT_PRODUCT.equals(type)) {
                        products.add(text);
                    }
                }
			}
        }
		// Text is written only when there is at least one source and one product. For example,
		// sources A and B with product C give "A + B = C"; otherwise the result stays empty.
		if (sources.size() > 0 && products.size() > 0) {
			for (int i = 0; i < sources.size(); i++) {
				if (i > 0) {
					rc.add(new TextProperty(" + ").getValue());
				}
				rc.add(((TextProperty)sources.get(i)).getValue());
			}
			rc.add(new TextProperty(" = ").getValue());
			for (int i = 0; i < products.size(); i++) {
				if (i > 0) {
					rc.add(new TextProperty(" + ").getValue());
				}
				rc.add(((TextProperty)products.get(i)).getValue());
			}
		}
		return rc;
	}
}
