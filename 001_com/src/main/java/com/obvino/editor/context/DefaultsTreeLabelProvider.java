/*
 * Supplies the text for each column of the defaults tree from DefaultsTreeElement rows: the
 * property label, the current value, the regular expression, the required flag and the
 * nomenclature mapping. Property labels come from Property records, loaded once per data source
 * name of the owning ContextEditor and kept in propsCache. No images are supplied and listeners
 * are ignored.
 */
package com.obvino.editor.context;

import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.model.propertydescriptors.AdvancedComboBoxPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.NomenclatureIDPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.SimpleCollectionPropertyDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Properties tree label provider
 *
 */
public class DefaultsTreeLabelProvider implements ITableLabelProvider {
    
    /**
     * Maps a data source name to the Map of Property records loaded for it. Entries are only added
     * here, so labels stay as first loaded for the life of this provider.
     */
    private Map propsCache = new HashMap();
    private ContextEditor contextEditor;

    /**
     * Constructor
     * 
     * @param contextEditor - parent context editor
     */
    public DefaultsTreeLabelProvider(ContextEditor contextEditor) {
        this.contextEditor = contextEditor;
    }

    public void addListener(ILabelProviderListener listener) {
        // no-op
    }

    public void dispose() {
        // no-op
    }

    /**
     * Returning false means no property change alone makes the viewer relabel an element.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
        // no-op
    }

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * Columns 0 to 4 are label, value, regexp, required and mapping; any other column, or any
     * element that is not a DefaultsTreeElement, gets an empty string.
     */
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof DefaultsTreeElement) {
            DefaultsTreeElement dte = (DefaultsTreeElement) element;
            if (columnIndex == 0) {
                // When there is no Property record for this id, the descriptor's display name is
                // used instead.
                String label = getPropertyLabel(dte.getPropertyDescriptor().getId());
                return label != null ? label : dte.getPropertyDescriptor().getDisplayName();
            }
            if (columnIndex == 1) {
                // DefaultsTreeElement.getValue returns Integer -1 for a combo with no stored value
                // under a parent, so this branch also renders the unset case through the combo's
                // label provider.
                if (dte.getPropertyDescriptor() instanceof AdvancedComboBoxPropertyDescriptor &&
                        dte.getValue() != null) {
                    String text = ((AdvancedComboBoxPropertyDescriptor)dte.getPropertyDescriptor()).getLabelProvider().
                        getText(dte.getValue());
                    return text;
                }
                // The literal text NULL is shown when there is no value, for example for an
                // element without a parent.
                return dte.getValue() == null ? "NULL" : dte.getValue().toString();
            }
            if (columnIndex == 2) {
                String regexp = dte.getRegexp();
                return regexp;
            }
            if (columnIndex == 3) {
                // getRequired gives null for elements that are not first level, so their cell
                // stays empty.
                Boolean req = dte.getRequired();
                if (req == null)
                    return "";
                return req.booleanValue() ? "+" : "-";
            }
            if (columnIndex == 4) {
                // Mapping is shown only for text, nomenclature-id and simple-collection
                // descriptors that are not hardcoded; every other row is blank.
                if (   (dte.getPropertyDescriptor() instanceof TextPropertyDescriptor || 
                        dte.getPropertyDescriptor() instanceof NomenclatureIDPropertyDescriptor ||
                        dte.getPropertyDescriptor() instanceof SimpleCollectionPropertyDescriptor) &&
                    !dte.isHardcoded()) {
                    Set mapping = dte.getMapping();
                    // A missing set and an empty set both read Unmapped; otherwise the Set's
                    // toString is shown, such as [A, B].
                    return        mapping == null  
                                || mapping.size() == 0 ? "Unmapped" : mapping.toString();
                }
                return "";
            }
        }
        return "";
    }

    /**
     * @param id - property ID to get label for
     * @return label for property ID or null
     */
    public String getPropertyLabel(Object id) {
        String label = null;
        // The editor's data source name is read on every call, so a different name uses its own
        // cache entry.
        Map properties = getProperties(contextEditor.getDataSourceName());
        if (properties != null) {
            Property prop = (Property) properties.get(id);
            if (prop != null)
                label = prop.getLabel();
        }
        return label;
    }

    /**
     * Loads on the first request for a name. If the load throws DAOException, the trace is
     * printed, nothing is cached and null is returned, so the next call tries again.
     */
    private Map getProperties(String dsName) {
        Map properties = (Map) propsCache.get(dsName);
        if (properties == null) {
            try {
                properties = DBUtil.getDao(dsName).loadProperties();
                propsCache.put(dsName, properties);
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }
}
