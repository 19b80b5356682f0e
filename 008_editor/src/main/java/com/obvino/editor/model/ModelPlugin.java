package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IImageSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ModelPlugin extends AbstractUIPlugin implements IPropertyChangeListener 
{
    //The shared instance.
    private static ModelPlugin plugin;

    /**
     * Transient so the listener registry is not serialized with the plugin.
     */
    protected transient PropertyChangeSupport listeners;

    //Resource bundle.
    private ResourceBundle resourceBundle;

    /** Known nomenclatures map */
    private static Map nomenclatures;
    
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
    
    /** 
     * Threads that are currently running in background mode.
     */
    private Set backgroundModeThreads = Collections.synchronizedSet(new HashSet());
    
    /**
     * Constructor. Sets the shared instance and loads the resource bundle.
     */
    public ModelPlugin() 
    {
        // Sets the shared instance on construction, so getDefault() returns null until the
        // platform creates the plugin.
        listeners = new PropertyChangeSupport(this);
        plugin = this;
        try 
        {
            // A missing bundle is allowed; getResourceString then returns keys unchanged.
            resourceBundle = ResourceBundle.getBundle("com.obvino.model.ModelPluginResources");
        } catch (MissingResourceException x) 
        {
            resourceBundle = null;
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception 
    {
        // The listener is added before defaults are set, so later preference changes trigger a
        // reread.
        super.start(context);
        getPreferenceStore().addPropertyChangeListener(this);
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
        
        // Reads the stored or default values into fields so the getters work right after start.
        readPreferences();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception 
    {
        super.stop(context);
    }

    /**
     * Gets the shared instance.
     *  
     * @return Shared instance.
     */
    public static ModelPlugin getDefault() 
    {
        return plugin;
    }

    /**
     * Returns the resource string with given key, or the key itself if it is not found.
     * 
     * @param key
     * @return The resource string.
     */
    public static String getResourceString(String key) 
    {
        ResourceBundle bundle= getDefault().getResourceBundle();
        try 
        {
            // The key itself is returned when the bundle or the entry is missing, so callers
            // always get a string.
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) 
        {
            return key;
        }
    }

    /**
     * Returns the plugin resource bundle.
     * 
     * @return The resource bundle.
     */
    public ResourceBundle getResourceBundle() 
    {
        return resourceBundle;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event) 
    {
        // Any preference change rereads all values and fires a background color event, which
        // MapDiagram listeners pass on.
        readPreferences();
        // Old and new values are null, so listeners must reread colors rather than rely on the
        // event values.
        firePropertyChange("com.obvino.backgroundColor", null, null);
    }
    
    /**
     * Gets the preference settings into the model plugin's fields
     *
     */
    private void readPreferences() 
    {
        this.debugMode = getPreferenceStore().getBoolean("debug mode");

        // Colors are stored as strings and converted back to RGB on every read.
        this.sColor = StringConverter.asRGB(getPreferenceStore().getString("S-Ports Color"));
        this.pColor = StringConverter.asRGB(getPreferenceStore().getString("P-Ports Color"));
        this.sBColor = StringConverter.asRGB(getPreferenceStore().getString("S-Ports Background Color"));
        this.pBColor = StringConverter.asRGB(getPreferenceStore().getString("P-Ports Background Color"));        
        this.selectionFeedback = getPreferenceStore().getBoolean("Selection feedback");
        this.feedbackColor = StringConverter.asRGB(getPreferenceStore().getString("Feedback Color"));
        this.doubleClickAction = getPreferenceStore().getString("doubleclick action");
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
     * 
     * @return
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
     * 
     * @return the color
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
    public void firePropertyChange(String property, Object oldValue, Object newValue)
    {
        listeners.firePropertyChange(property, oldValue, newValue);
    }
    
    /**
     * Adds the property change listener.
     * 
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        listeners.addPropertyChangeListener(listener);
    }
    
    /**
     * Removes the property change listener.
     * 
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        listeners.removePropertyChangeListener(listener);
    }
    
    /**
     * Gets the double click action string, "openlink" by default.
     *  
     * @return the double click type
     */
    public String getDoubleClickAction()
    {
    	return this.doubleClickAction ;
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
     * Marks the current thread as running in background mode.
     */
    public void setBGMode()
    {
        // Background mode is tracked per thread; a thread stays marked until unsetBGMode runs on
        // that same thread.
        backgroundModeThreads.add(Thread.currentThread());
    }

    /**
     * Clears the background mode of the current thread.
     */
    public void unsetBGMode()
    {
        backgroundModeThreads.remove(Thread.currentThread());
    }
    
    /**
     * Returns true if this method is called in background mode.
     * 
     * @return
     */
    public boolean isBGMode()
    {
        // True only for threads that called setBGMode and have not yet cleared it.
        return backgroundModeThreads.contains(Thread.currentThread());
    }

    /**
     * Returns the nomenclatures map.
     * @return Map of nomenclatures.
     */
    public static Map getNomenclatures() 
    {
        // Static and possibly null until setNomenclatures is called.
        return nomenclatures;
    }

    /**
     * Sets the nomenclatures map.
     * 
     * @param nomenclatures
     */
    public static void setNomenclatures(Map nomenclatures) 
    {
        ModelPlugin.nomenclatures = nomenclatures;
    }
}
