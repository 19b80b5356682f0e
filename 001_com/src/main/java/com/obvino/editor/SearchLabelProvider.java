/*
 * Supplies an icon and text for each Map.Entry node of the search tree. Folder and MapEntity keys
 * share two icons loaded once from the editor plug-in's bundle. An entry holding a MapItem shows
 * its object type's icon and name, and an attribute key shows name:value. Listener methods do
 * nothing, and no label depends on a property.
 */
package com.obvino.editor;

import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;
import com.obvino.dao2.entities.ObjectType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

class SearchLabelProvider implements ILabelProvider {
	private static Image FOLDER_ICON = null;
	private static Image MAP_ICON = null;
	static {
		// The two images are created once per class load and shared by every instance; dispose
		// does not release them.
		URL baseUrl = EditorPlugin.getDefault().getBundle().getEntry("/");
		try {
			FOLDER_ICON = ImageDescriptor.createFromURL(new URL(baseUrl, "icons/fldr_obj.gif")).createImage();
			MAP_ICON = ImageDescriptor.createFromURL(new URL(baseUrl, "icons/file_obj.gif")).createImage();
		} catch (MalformedURLException e) {
			// If a URL cannot be built, the icons stay null and those nodes show no image.
			e.printStackTrace();
		}
	}

	public void addListener(ILabelProviderListener listener) {
		
	}

	public void dispose() {
		
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		
	}

	public Image getImage(Object element) {
		Object key = ((Map.Entry)element).getKey();
		Object value = ((Map.Entry)element).getValue();
		Image image = null;
		// Key checks come before the value check, so a Folder or MapEntity key wins even when the
		// value is a MapItem.
		if(key instanceof Folder)
			image = FOLDER_ICON;
		else if(key instanceof MapEntity)
			image = MAP_ICON;
		else if(value instanceof MapItem){
			MapItem item = (MapItem)value;
			// The icon is found by resolving the item's object type name through the item's
			// context.
			ObjectType type = item.getContext().getType(item.getObjectType());
			image = ObjectType.getImage(type.getIcon());
		}	
		return image;			
	}

	public String getText(Object element) {
		Object key = ((Map.Entry)element).getKey();
		Object value = ((Map.Entry)element).getValue();
		String text;
		// Branches are tried in order; an entry that matches none is shown with its own toString.
		if(key instanceof Folder){
			text = ((Folder)key).getName();
			// A folder with an empty name is shown as "root".
			if("".equals(text))
				text="root";
		}
		else if(key instanceof MapEntity)
			text = ((MapEntity)key).getName();
		else if(value instanceof MapItem){
			text = ((MapItem)value).getObjectType();
		}	
		else if(key instanceof MapItemAttribute)
			text = ((MapItemAttribute)key).getName() + ":" + ((MapItemAttribute)key).getValue();
		else
			text = element.toString();
		return text;
		
	}

}
