/*
 * Builds an "emp" context in a new data source: a process type whose "port" children are compound
 * ports carrying a compound name, a stoichiometric coefficient and a port type. One rectangular
 * process with two ports is drawn, saved and exported with SBMLExportUtil. The test then matches
 * the written XML against the root element, the reversible reaction, and the reactant and product
 * with their species names and stoichiometries.
 */
package com.obvino.exp;

import static org.junit.Assert.assertTrue;

import com.obvino.common.Constants;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.junit.Test;

/**
 * A map of one process with its ports, in a context SBML export supports, written as SBML.
 */
public class SbmlExportTest extends ExpTestCase {

	/**
	 * Port type 0 ends up as the reactant and type 1 as the product, per the assertion below. The
	 * location y = 10 * type puts the two ports at y 0 and y 10.
	 */
	private static MapItem port(Context context, MapItem process, String compound, String coefficient, int type) {
		MapItem port = (MapItem) new MapItemProxyFactory(context, "emp.Compound port").getNewObject();
		port.setPropertyValue("com.obvino.CompoundName", compound);
		port.setPropertyValue("com.obvino.stoichiometric coefficient", coefficient);
		port.setPropertyValue("com.obvino.port type", new Integer(type));
		((GraphicalItem) port.getMapItem()).setLocation(new Point(0, 10 * type));
		((GraphicalItem) port.getMapItem()).setSize(new Dimension(5, 5));
		process.addChild(port);
		return port;
	}

	@Test
	public void reactionOfTwoSpeciesIsWrittenAsSbml() throws Exception {
		String ds = open();
		// The compound name property is created and saved in the data source before the port type
		// lists it as an attribute.
		ContextFactory.createProperty(ds, "com.obvino.CompoundName", Property.SIMPLE_DATA);
		ContextFactory.saveProperties(ds);
		Context context = ContextFactory.createContext(ds, "emp", "EMP");
		ObjectType process = new ObjectType("com.obvino.Process", null, CustomShape.class.getName(), null, true, new HashMap());
		context.setType(process);
		process.addAttribute("com.obvino.Direction");
		// This registers "port" as the alias for compound-port children of a process.
		process.addPossibleChild("port", "emp.Compound port");
		ObjectType port = new ObjectType("emp.Compound port", null, CustomShape.class.getName(), null, false, new HashMap());
		context.setType(port);
		port.addAttribute("com.obvino.CompoundName");
		port.addAttribute("com.obvino.stoichiometric coefficient");
		port.addAttribute("com.obvino.port type");
		// The context is saved before any map in it is built.
		ContextFactory.saveContext(context);

		MapEntity map = newMap(ds, "emp", "isomerase", root(ds));
		MapItem reaction = (MapItem) new MapItemProxyFactory(context, "com.obvino.Process").getNewObject();
		// The test expects this Direction value to come out as reversible="true".
		reaction.setPropertyValue("com.obvino.Direction", new Integer(2));
		reaction.setPropertyValue("com.obvino.shape type", Constants.SHAPE_TYPE_RECTANGLE);
		((GraphicalItem) reaction.getMapItem()).setSize(new Dimension(40, 20));
		port(context, reaction, "glucose 6-phosphate", "1", 0);
		port(context, reaction, "fructose 6-phosphate", "2", 1);
		layer(map).addChild(reaction);
		dao(ds).saveMap(map);

		File sbml = new File(tmp.getRoot(), "isomerase.xml");
		// The map is found by its name in the root folder and written to isomerase.xml.
		new SBMLExportUtil().exportEMPSBMLMap(ds, root(ds), "isomerase", sbml.getPath(), new NullProgressMonitor());
		String xml = new String(Files.readAllBytes(sbml.toPath()), "UTF-8");
		// startsWith requires the sbml root element to come first, with nothing before it.
		assertTrue(xml, xml.startsWith("<sbml xmlns=\"http://www.sbml.org/sbml/level1\" level=\"1\" version=\"2\"><model name=\"isomerase\">"));
		// (?s) lets .* match across line breaks. The reaction name must be "P_" followed by word
		// characters. "glucose 6-phosphate" is expected as "glucose_NA_6_minus_phosphate",
		// converted as in the SbmlTest name checks; it has no leading underscore because it starts
		// with a letter.
		assertTrue(xml, xml.matches("(?s).*<reaction name=\"P_\\w+\" reversible=\"true\".*"
				+ "<listOfReactants>\\s*<speciesReference species=\"glucose_NA_6_minus_phosphate\" stoichiometry=\"1\".*"
				+ "<listOfProducts>\\s*<speciesReference species=\"fructose_NA_6_minus_phosphate\" stoichiometry=\"2\".*"));
	}
}
