/*
 * Shows a SearchResult as a tree and, when an entry is opened, opens the map it belongs to,
 * selecting the matching map item if there is one. Entries are Map.Entry objects from the result
 * map, and an item's enclosing map is found by searching that nested map with getItemParent.
 */
package com.obvino.editor;

import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class SearchResultPage extends AbstractTextSearchViewPage {

	public SearchResultPage() {
		super(AbstractTextSearchViewPage.FLAG_LAYOUT_TREE);
	}

	

	@Override
	protected void elementsChanged(Object[] objects) {
		// Any change resets the viewer input to the whole result rather than updating single
		// elements.
		getViewer().setInput(getInput());
	}

	@Override
	protected void clear() {
	}

	@Override
	protected void configureTreeViewer(TreeViewer viewer) {
		viewer.setUseHashlookup(true);
		viewer.setLabelProvider(new SearchLabelProvider());
		viewer.setContentProvider(new SearchContentProvider());
	}

	@Override
	protected void configureTableViewer(TableViewer viewer) {
	}

	@Override
	protected void handleOpen(OpenEvent event) {
		// Each tree element is taken to be a Map.Entry. A MapEntity key opens that map directly; a
		// MapItem value, or a MapItemAttribute key, opens the map that contains the item.
		Map.Entry value = (Map.Entry)((StructuredSelection)event.getSelection()).getFirstElement();
		MapEntity mapEntity = null;
		MapItem item = null;
		if(value.getKey() instanceof MapEntity) {
			mapEntity = (MapEntity)value.getKey();
		} else if(value.getValue() instanceof MapItem || value.getKey() instanceof MapItemAttribute){
			if(value.getValue() instanceof MapItem)			
				item = (MapItem)value.getValue();
			else 
				item = ((MapItemAttribute)value.getKey()).getItem();
			SearchResult result = (SearchResult)event.getViewer().getInput();
			// The enclosing map is found by searching the result's nested data from the top, with
			// no parent yet.
			mapEntity = getItemParent(item, result.getData(), null);
		}
				
		if (mapEntity != null) {
			IEditorPart part = MapFactory2.openMap(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow(), mapEntity.getDsName(), mapEntity
					.getName(), mapEntity.getFolder(), new NullProgressMonitor());
			if (item != null) {
				// The opened part is cast to MapEditor so that its graphical viewer can be
				// searched.
				MapEditor editor = (MapEditor) part;
				GraphicalViewer viewer = editor.getGraphicalViewer();
				Map registry = viewer.getEditPartRegistry();
				Iterator it = registry.keySet().iterator();
				while (it.hasNext()) {
					Object model = it.next();
					if (model instanceof MapItem) {
						MapItem mapItem = (MapItem) model;
						// Edit parts are matched by item id rather than by object identity.
						if (mapItem.getId().equals(item.getId())) {
							EditPart selectedPart = (EditPart) registry.get(model);
							viewer.deselectAll();
							// The selection is cleared and the viewer flushed before the single
							// matching part is selected and scrolled into view.
							viewer.flush();
							viewer.appendSelection(selectedPart);
							viewer.reveal(selectedPart);
							break;
						}
					}

				}

			}
		}

	}
	
	/**
	 * Returns the parent key of the map that holds item under its own id with an equal value,
	 * searching nested map values depth first and passing each key down as the parent. At the top
	 * level parent is null, so a match there gives null and the search goes on into nested maps.
	 * Returns null if the item is found nowhere.
	 */
	private MapEntity getItemParent(MapItem item, Map data, Object parent) {
		MapEntity rc = null;
		
		if (data.containsKey(item.getId())) {
			Object value = data.get(item.getId());
			if(item.equals(value)) {
				
				rc = (MapEntity) parent;
				
			}

		}
		if(rc == null) {
		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object value = data.get(key);
			if (value instanceof Map) {
				rc = getItemParent(item, (Map) value, key);
				if(rc != null)
					return rc;
				
			} 

		}
		}
		return rc;
	}

}
