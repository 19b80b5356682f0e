/*
 * Checked exception for malformed model content that can carry a draw2d Point marking where the
 * problem lies. location is set only by the message-and-point constructor and stays null after
 * every other constructor.
 */
package com.obvino.editor.model.sbml.exceptions;

import org.eclipse.draw2d.geometry.Point;

public class SBMLFormationException extends Exception {
    private static final long serialVersionUID = 3650113703587715264L;
    private Point location;
    
    public SBMLFormationException(String format){
        super(format);
    }
    
    public SBMLFormationException(String format, Throwable cause){
        super(format, cause);
    }
    
    public SBMLFormationException(Throwable cause){
        super(cause);
    }
    
    public SBMLFormationException(String format, Point location){
        this(format);
        this.location = location;
    }
    
    public Point getLocation(){
        return location;
    }

}
