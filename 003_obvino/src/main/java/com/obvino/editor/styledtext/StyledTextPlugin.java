/*
 * Holds the plugin's shared instance, a selection dialog factory set from outside, and a map from
 * key strokes to symbols built from preferences. The constructor publishes the instance for
 * getDefault, and start registers it as a preference listener. Every preference change then
 * rebuilds the whole map. getGreekChar reads the map and loads it on first use if no change has
 * built it yet.
 */
package com.obvino.editor.styledtext;

import com.obvino.common.interfaces.ISelectionDialogFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.gef.KeyStroke;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class StyledTextPlugin extends AbstractUIPlugin implements IPropertyChangeListener {

    /**
     * Set by the constructor, so getDefault returns null until the plugin has been instantiated.
     */
    private static StyledTextPlugin plugin;

    /**
     * Maps KeyStroke to symbol string. It is null until first read, then cleared and refilled on
     * every read.
     */
    private Map greekShortcuts = null;

    private ISelectionDialogFactory selectionDialogFactory;

    /**
     * Create a new instance of this plugin.
      */
    public StyledTextPlugin() {
        super();
        plugin = this;
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        getPreferenceStore().addPropertyChangeListener(this);
    }

    /**
     * Return the plugin.
     *
     * @return the shared plugin instance
     */
    public static StyledTextPlugin getDefault() {
        return plugin;
    }

    /*
      * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
      */
    public void propertyChange(PropertyChangeEvent event) {
        readPreferences();
    }

    /**
     * Every call rebuilds the map from scratch, whichever preference changed.
     */
    private void readPreferences() {
        if (greekShortcuts == null) {
            greekShortcuts = new HashMap();
        }

        IPreferenceStore store = this.getPreferenceStore();

        greekShortcuts.clear();
        String[] greeks = Resource.getSymbols();

        for (int i = 0; i < greeks.length; i++) {
            String greekChar = greeks[i];
            // Each symbol has its own preference key, made of the fixed prefix followed by the
            // symbol, holding char,keyCode,stateMask. For example "a,97,0" maps a press of 'a'
            // with key code 97 and no modifiers to that symbol.
            String shortcut = store.getString("styledTextEditor.preferences" + greekChar);
            // Empty values are skipped, so that symbol gets no shortcut.
            if (!"".equals(shortcut)) {
                try {
                    StringTokenizer tk = new StringTokenizer(shortcut, ",");

                    // Fewer than three tokens, an empty first token or a non-numeric code throws.
                    // The entry is then printed and skipped, and the loop goes on to the next
                    // symbol. If two symbols use the same stroke, the later one in the symbol list
                    // replaces the earlier.
                    char character = tk.nextToken().charAt(0);
                    int keyCode = Integer.valueOf(tk.nextToken()).intValue();
                    int stateMask = Integer.valueOf(tk.nextToken()).intValue();

                    KeyStroke key = KeyStroke.getPressed(character, keyCode, stateMask);
                    greekShortcuts.put(key, greekChar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param key the pressed key stroke
     * @return the symbol bound to the key stroke, or null if none
     */
    public String getGreekChar(KeyStroke key) {
        // Loads the map lazily when no preference change has built it yet. A stroke with no
        // binding returns null.
        if (greekShortcuts == null) {
            readPreferences();
        }

        return (String) greekShortcuts.get(key);
    }

    /**
     * Gets the selectionDialogFactory.
     *
     * @return Returns a ISelectionDialogFactory
     */
    public ISelectionDialogFactory getSelectionDialogFactory() {
        return selectionDialogFactory;
    }

    /**
     * Sets the selectionDialogFactory.
     *
     * @param fileSelectionDialogFactory The selectionDialogFactory to set
     */
    public void setSelectionDialogFactory(ISelectionDialogFactory fileSelectionDialogFactory) {
        this.selectionDialogFactory = fileSelectionDialogFactory;
    }
}
