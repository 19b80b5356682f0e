package com.obvino.editor.nomenclature;

import static org.junit.Assert.assertEquals;

import com.obvino.dao2.FieldData;
import com.obvino.dao2.derby.DerbyTestCase;
import com.obvino.dao2.entities.NomenclatureItem;
import com.obvino.dao2.entities.Property;

import java.util.Arrays;

import org.eclipse.ui.IEditorInput;
import org.junit.Test;

/**
 * A nomenclature stored in a Derby data source, found under "dsName.name" and edited and saved
 * through the data editor.
 */
public class DataSourceNomenclatureTest extends DerbyTestCase {

	@Test
	public void storedNomenclatureIsRegisteredAndSavedFromTheEditor() throws Exception {
		dao.createNomenclature("Units", "units of measure");
		dao.addField("Units", new FieldData("unit", "Unit", Property.SIMPLE_DATA, 20, true, false));
		// Columns are id, parent and value. "km" names "m" as parent, so it becomes a child of
		// "m".
		dao.createNomenclatureData("Units", Arrays.asList(new String[] { "id", "parent", "value" }), Arrays.asList(new Object[] {
				Arrays.asList(new String[] { "m", "", "metre" }), Arrays.asList(new String[] { "km", "m", "kilometre" }) }));

		// Stored nomenclatures are registered under dsName + "." + name.
		DataSourceNomenclature units = (DataSourceNomenclature) new DataSourceNomenclature().getDBNomenclatures(dsName).get(dsName + ".Units");
		// The data is set before taking the editor input, which carries it.
		units.setData(dao.getNomenclatureData("Units"));
		final IEditorInput input = units.getEditorInput();
		GenericNomenclatureEditor editor = new GenericNomenclatureEditor() {
			{
				// The input is set in an initializer because no editor site is created here.
				setInput(input);
			}
		};
		NomenclatureItem metre = ((NomenclatureEditorInput) input).getData().getChild("m");
		// an empty field is a string for the Properties view's text editor
		assertEquals("", metre.getPropertyValue("unit"));
		// the child stays under its renamed parent
		metre.setPropertyValue("id", "metre");
		metre.getChild("km").setPropertyValue("unit", "km");
		// The save writes both the renamed id and the child's field back to the data source.
		editor.doSave(null);

		metre = dao.getNomenclatureData("Units").getChild("metre");
		assertEquals("metre", metre.value);
		assertEquals("km", metre.getChild("km").getPropertyValue("unit"));
	}
}
