/*
 * Checked exception for a rejected name. Its optional draw2d Point is attached after construction
 * through setLocation and stays null until then.
 */
package com.obvino.editor.model.sbml.exceptions;

import org.eclipse.draw2d.geometry.Point;

public class SBMLInvalidNameException extends Exception {
    private static final long serialVersionUID = 3650113703587715264L;
    private Point location;
    
    public SBMLInvalidNameException(String format){
        super(format);
    }
    
    public SBMLInvalidNameException(String format, Throwable cause){
        super(format, cause);
    }
    
    public SBMLInvalidNameException(Throwable cause){
        super(cause);
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public Point getLocation() {
        return location;
    }

}
