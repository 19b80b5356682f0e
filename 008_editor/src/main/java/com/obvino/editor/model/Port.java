package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Port is implementation of a connection terminal.
 */
public class Port extends ConnectionTargetItem{
    
    public static final String ICON_PATH = "icons/Port.gif";
    /**
     * The icon is loaded once per class load with a null device and is shared by every Port, so it
     * must not be disposed by an instance.
     */
    public static Image PORT_ICON = new Image(null,Port.class.getResourceAsStream(ICON_PATH));
    public Port (String alias, Map properties, IMapItemProxy proxy){
        super(alias,properties,proxy);
    }    
    public Port(){
        super();
    }
   /**
     * Check whether terminal is this Port itself.
     * A port can be only directly connected, no multiplexing
     * through other terminals.
     * @param term
     * @return boolean
     */
    public boolean containsTerminal(IConnectionTarget term, Link centr){
        // The link argument is ignored; only identity with this port counts, so no other terminal
        // can stand in for it.
        return this.equals(term);
    }
    /*
     * @see AbstractMapItem#getIcon()
     */
    public Image getIcon() {
        return PORT_ICON;
    }
}
