package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IImageSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

/**
 * The class controls the model preferences: 
 * port colors, selection feedback, double click action etc.
 */
public class ModelPreferencesHandler 
{
    /** The shared instance. */
    private static ModelPreferencesHandler anInstance;
    
    /** Known nomenclatures map */
    private Map nomenclatures;
    
    /** Debug mode flag: if true then debug info shows. */
    private boolean debugMode;
    
    /** S-ports color. */
    private RGB sColor;

    /** P-ports color. */
    private RGB pColor;

    /** S-ports background color. */
    private RGB sBColor;

    /** P-ports background color. */
    private RGB pBColor;
    
    /** Selection status of model element that should be reflected in UI. */
    private boolean selectionFeedback;
    
    /** The color used to draw feedback of several elements: connections, map items. */
    private RGB feedbackColor;
    
    /** The action to be executed when an item is double clicked.*/
    private String doubleClickAction;
    
    /** Source of images corresponding to String ID locating the images.*/
    private IImageSource imageSource;
    
    /** The registry of listeners. */
    private final PropertyChangeSupport listeners;
    
    /** The Store of the preferences of the Model. */
    private final IPreferenceStore preferenceStore;
    
    /**
     * Each call replaces the shared instance; earlier instances stay registered on their store.
     */
    public static ModelPreferencesHandler createNewInstance(IPreferenceStore preferenceStore)
    {
        anInstance = new ModelPreferencesHandler(preferenceStore);
        return anInstance;
    }
    
    public static ModelPreferencesHandler getInstance()
    {
        // Null until createNewInstance has been called.
        return anInstance;
    }
    
    private ModelPreferencesHandler(IPreferenceStore preferenceStore)
    {
        this.preferenceStore = preferenceStore;
        this.listeners = new PropertyChangeSupport(this);
        // The listener is added before defaults are set, so later preference changes trigger a
        // reread and event.
        getPreferenceStore().addPropertyChangeListener(new ModelPreferenceListener());
        // Defaults are registered before readPreferences so every field gets a value even if the
        // user never set one.
        getPreferenceStore().setDefault("debug mode", true);
        getPreferenceStore().setDefault("P-Ports Color", StringConverter.asString(new RGB(128,0,0)));
        getPreferenceStore().setDefault("S-Ports Color", StringConverter.asString(new RGB(0,128,0)));
        getPreferenceStore().setDefault("P-Ports Background Color", StringConverter.asString(new RGB(255,255,255)));
        getPreferenceStore().setDefault("S-Ports Background Color", StringConverter.asString(new RGB(255,255,255)));
        getPreferenceStore().setDefault("Selection feedback", true);
        getPreferenceStore().setDefault("Feedback Color", StringConverter.asString(new RGB(0,0,0)));
        getPreferenceStore().setDefault("doubleclick action", "openlink");
        // Fills the fields so the getters work as soon as the constructor returns.
        readPreferences();
    }
    
    
    /**
     * Gets the preference settings into the handler's fields
     */
    private void readPreferences() 
    {
        // Colors are stored as strings and converted to RGB on each read.
        this.debugMode = preferenceStore.getBoolean("debug mode");

        this.sColor = StringConverter.asRGB(preferenceStore.getString("S-Ports Color"));
        this.pColor = StringConverter.asRGB(preferenceStore.getString("P-Ports Color"));
        this.sBColor = StringConverter.asRGB(preferenceStore.getString("S-Ports Background Color"));
        this.pBColor = StringConverter.asRGB(preferenceStore.getString("P-Ports Background Color"));        
        this.selectionFeedback = preferenceStore.getBoolean("Selection feedback");
        this.feedbackColor = StringConverter.asRGB(preferenceStore.getString("Feedback Color"));
        this.doubleClickAction = preferenceStore.getString("doubleclick action");
    }

    public IPreferenceStore getPreferenceStore() 
    {
        return preferenceStore;
    }

    /**
     * Returns the status of debug mode: true if debug mode on, false otherwise
     * @return boolean
     */
    public boolean isDebugMode() 
    {
        return debugMode;
    }
    
    /**
     * Returns the current color of P-ports
     * @return RGB
     */
    public RGB getPColor() 
    {
        return pColor;
    }
    
    /**
     * Returns the selection feedback status.
     */
    public boolean isSelectionFeedback() 
    {
        return selectionFeedback;
    }
    
    /**
     * Returns the current color of S-ports
     * @return RGB
     */
    public RGB getSColor() 
    {
        return sColor;
    }
    
    /**
     * Returns the current background color of P-ports
     * @return RGB
     */
    public RGB getPBColor() 
    {
        return pBColor;
    }
    
    /**
     * Returns the current background color of S-ports
     * @return RGB
     */
    public RGB getSBColor() 
    {
        return sBColor;
    }
    
    /**
     * Returns the selection feedback color of map elements (or links).
     */
    public RGB getFeedbackColor()
    {
        return feedbackColor;
    }
    
    /**
     * Fires the property change event.
     * 
     * @param property
     * @param oldValue
     * @param newValue
     */
    private void firePropertyChange(String property, Object oldValue, Object newValue)
    {
        // Private, so events only come from preference changes.
        listeners.firePropertyChange(property, oldValue, newValue);
    }
    
    /** 
     * Adds a property change listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        listeners.addPropertyChangeListener(listener);
    }
    
    /** 
     * Removes a property change listener
     */    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        listeners.removePropertyChangeListener(listener);
    }
    
    /**
     * Gets double click action string.
     *  
     * @return the double click type, "openlink" by default
     */
    public String getDoubleClickAction()
    {
        return this.doubleClickAction;
    }

    /**
	 * @return the imageSource
	 */
	public IImageSource getImageSource() 
    {
		return imageSource;
	}

    /**
	 * @param imageSource the imageSource to set
	 */
	public void setImageSource(IImageSource imageSource) 
    {
		this.imageSource = imageSource;
	}
	
    /**
     * Returns the known nomenclatures map.
     * @return Map of nomenclatures.
     */
    public Map getNomenclatures() 
    {
        // Null until setNomenclatures is called.
        return nomenclatures;
    }
    
    /**
     * Sets a newly known nomenclatures map.
     */
    public void setNomenclatures(Map newNomenclatures) 
    {
        this.nomenclatures = newNomenclatures;
    }
    
    /**
     * Inner class so it can reread into this handler and fire on its listeners.
     */
    class ModelPreferenceListener implements IPropertyChangeListener
    {
        /**
         * Rereads the preferences and notifies the listeners.
         */
        public void propertyChange(PropertyChangeEvent event) 
        {
            // Any preference change rereads all values, then fires a background color event with
            // null old and new values.
            readPreferences();
            firePropertyChange("com.obvino.backgroundColor", null, null);
        }
    }

}
