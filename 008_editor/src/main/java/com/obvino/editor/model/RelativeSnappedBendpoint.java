/*
 * A draw2d relative bendpoint whose computed location is passed through the diagram's
 * getChildLocation mapping when a grid holder is set.
 */
package com.obvino.editor.model;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.RelativeBendpoint;
import org.eclipse.draw2d.geometry.Point;

public class RelativeSnappedBendpoint extends RelativeBendpoint {
    /**
     * Null until setGridHolder is called; while it is null, the plain relative location is
     * returned.
     */
    private MapDiagram gridHolder;
    public RelativeSnappedBendpoint(){
        super();
    }
    
    public RelativeSnappedBendpoint(Connection conn){
        super(conn);
    }
    
    public void setGridHolder(MapDiagram gridHolder){
        this.gridHolder = gridHolder;
    }
    // location is adjusted by the grid holder when one is set
    public Point getLocation(){
        Point rc = super.getLocation();
        if (gridHolder != null){
            rc = gridHolder.getChildLocation(rc);
        }
        return rc;
    }
    

}
