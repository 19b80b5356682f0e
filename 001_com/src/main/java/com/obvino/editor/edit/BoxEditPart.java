/*
 * Connects a box-shaped map item to a BoxFigure in a GEF editor, reaching the model through an
 * IMapItemProxy. propertyChange routes model events to figure updates. refreshVisuals sets the
 * layout constraint, colours and shape template, and refreshMicroLabels sends label positions back
 * to the port models. The type field is read when the figure is first built, and setModel already
 * calls getFigure, so setType must come before setModel. Connection anchors exist only while a
 * connection is being created, as fixed points placed through the model.
 */
package com.obvino.editor.edit;

import com.obvino.common.ColorFactory;
import com.obvino.common.ComplexFigure;
import com.obvino.common.Constants;
import com.obvino.common.PolygonEx;
import com.obvino.editor.commands.ChangeLeaderCommand;
import com.obvino.editor.editpolicies.BoxLayoutEditPolicy;
import com.obvino.editor.editpolicies.BoxNodeEditPolicy;
import com.obvino.editor.editpolicies.MapComponentEditPolicy;
import com.obvino.editor.figures.BoxFigure;
import com.obvino.editor.model.AbstractContainer;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYAnchor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;

/**
 * Edit part for all box like figures:
 * 		compound, node, hybrid node
 * It determines common for all behavior as creating editPolicies
 * and assigned them
 */
public class BoxEditPart extends BaseEditPart implements NodeEditPart
{
    /**
     * Pixel distance a port's micro label is moved, both horizontally and vertically, away from
     * the port's absolute location.
     */
    private static final int microLabelOffset = 9;
    /**
     * Shape codes are compared by range in refreshVisuals: values from COMPLEX up, DEGRADATION
     * included, use complex templates, and values from POLYGON up to below COMPLEX use polygon
     * templates.
     */
    public static final int RECTANGLE = 0;
    public static final int ROUNDED_RECTANGLE = 1;
    public static final int ELLIPSE = 2;
    public static final int POLYGON = 3;
    public static final int COMPLEX = 8;
    public static final int DEGRADATION = 11;


    /**
     * Current shape code, 0 (RECTANGLE) until setType or a shape type event changes it.
     */
    private int type;

	

	/**
	 * Create proper figure in relation on type
	 */
    protected IFigure createFigure()
    {
        // The figure variant is fixed by the current type at creation time; later changes reach it
        // through setType in propertyChange.
        BoxFigure rc = new BoxFigure(type);
        return rc;
    }
	
	
		
	/**
	 * Installing necessary edit polices.
	 * They describe how input events are handled
	 */
    protected void createEditPolicies()
    {
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new MapComponentEditPolicy());
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new BoxNodeEditPolicy());
        // A null policy leaves the node role empty, clearing anything installed earlier under that
        // role.
        installEditPolicy(EditPolicy.NODE_ROLE, null);
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new BoxLayoutEditPolicy());

    }
	
	
	
	/**
	 children, defined on Model
	 @return List
	*/
    protected List getModelChildren()
    {
        // GEF creates child edit parts from this list; port children among them are what
        // refreshMicroLabels works on.
        return getBoxModel().getChildren();
    }
	
	
	
	/**
	 setting appropriate property for specified property name
	 @param evt
	*/
    public void propertyChange(java.beans.PropertyChangeEvent evt)
    {

        String prop = evt.getPropertyName();
        BoxFigure boxFigure = (BoxFigure) getFigure();
        // All geometry and style properties take the same full refresh path.
        if ("com.obvino.location".equals(prop) ||
                "com.obvino.size".equals(prop) ||
                "com.obvino.shape size".equals(prop) ||
                "com.obvino.backgroundColor".equals(prop) ||
                "com.obvino.foregroundColor".equals(prop) ||
                "com.obvino.stoichiometric coefficient".equals(prop) ||
                "com.obvino.lineWidth".equals(prop) ||
                "com.obvino.lineStyle".equals(prop) ||
                "com.obvino.fit to text".equals(prop) ||
                "com.obvino.snap options".equals(prop) ||
                "com.obvino.padding".equals(prop))
        {
            boxFigure.setLineWidth(getBoxModel().getLineWidth());
            // The figure's line style is one above the model's value, e.g. a model style of 0 is
            // set as 1.
            boxFigure.setLineStyle(getBoxModel().getLineStyle()+1);

            refreshVisuals();
            refreshChildren();


            IFigure pane = ((BoxFigure) getFigure()).getPortsLayer();
            // The ports layer is laid out at once rather than at the next validation pass, so
            // ports sit at their new places in this same event.
            pane.getLayoutManager().layout(pane);

            // Micro labels come last, after children have been refreshed.
            refreshMicroLabels();

        }
        else if ("com.obvino.text".equals(prop))
        {
            refreshText();
        }
        else if ("com.obvino.children".equals(prop))
        {
            refreshChildren();

            refreshMicroLabels();

        }
        else if ("com.obvino.image".equals(prop))
        {
            // A null new value means the image was removed; otherwise alignment is read from the
            // model, since the event carries only the image.
            if (evt.getNewValue() != null)
            {
                boxFigure.setImageAlign(
                        (Integer) getBoxModel().getPropertyValue("com.obvino.image align"));
                boxFigure.setImage(((ImageProperty) evt.getNewValue()).getImageData());
                boxFigure.adjustImage();
            }
            else
            {
                boxFigure.setImage(null);
            }
        }
        else if ("com.obvino.image align".equals(prop))
        {
            boxFigure.setImageAlign((Integer) evt.getNewValue());
            boxFigure.adjustImage();
        }
        else if ("com.obvino.shape type".equals(prop))
        {
            // The field is updated as well as the figure so that refreshVisuals chooses the
            // template branch for the new shape.
            type = ((Integer) evt.getNewValue()).intValue();
            boxFigure.setType(type);

            boxFigure.setLineWidth(getBoxModel().getLineWidth());
            boxFigure.setLineStyle(getBoxModel().getLineStyle()+1);

            refreshVisuals();
            refreshChildren();

            IFigure pane = ((BoxFigure) getFigure()).getPortsLayer();

            pane.getLayoutManager().layout(pane);

            refreshMicroLabels();
        }
		
		
		else
		{
            // Properties not handled here go to BaseEditPart.
            super.propertyChange(evt);
        }


    }
	



	
	/**
	 * set text for figure with source model
	 */
    private void refreshText()
    {
        StyledTextViewer text = ((BoxFigure) getFigure()).getText();
        text.setSourceModel(getBoxModel(), "com.obvino.text");
        text.setSource(((TextProperty) getBoxModel().getPropertyValue("com.obvino.text")).getValue());
        // Visuals are refreshed because with fit to text on, the figure's size follows the text.
        refreshVisuals();
    }
	
	
	
    /**
	 * set new property for figure
	 */
    protected void refreshVisuals()
    {
        // Bounds come from getFigureSize, which may be sized to the text, and are then widened by
        // getOuterBounds before becoming the layout constraint in the parent.
        Rectangle r = getOuterBounds(getFigureSize());

        getFigure().setForegroundColor(ColorFactory.getColor(getBoxModel().getForegroundColor()));
        getFigure().setBackgroundColor(ColorFactory.getColor(getBoxModel().getBackgroundColor()));
        ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r);

        // For example type 8 or 11 takes this branch, type 3 the polygon branch, and types 0 to 2
        // set no template.
        if (type >= COMPLEX)
        {
            ComplexFigure shape = (ComplexFigure) (((BoxFigure) getFigure()).getBox());
            // The template stays null unless the model is a CustomShape, so the shape is given a
            // null template.
            Rectangle[] template = (Rectangle[])null;
            if ((Object) (getBoxModel()) instanceof CustomShape)
            {
                template = ((CustomShape) getBoxModel()).getComplexTemplate();
            }
            shape.setTemplate(template);
        }
        else if (type >= POLYGON)
        {
            PolygonEx shape = (PolygonEx) (((BoxFigure) getFigure()).getBox());
            PointList template = null;
            if ((Object) getBoxModel() instanceof CustomShape)
            {
                template = ((CustomShape) getBoxModel()).getTemplate();
            }
            shape.setTemplate(template);
        }



        SizeProperty shapeSize = new SizeProperty(((CustomShape) getBoxModel()).getShapeSize());
        ((BoxFigure) getFigure()).setShapeSize(shapeSize.getValue());

    }
	
	
	
	/**
	 * Get content pane
	 @return getPortsLayer()
	 */
    public IFigure getContentPane()
    {
        // Child figures, such as ports, are added to the ports layer rather than to the box figure
        // itself.
        return ((BoxFigure) getFigure()).getPortsLayer();
    }
	
	
	
	/**
	 * Set initial model for figure
	 @param model
	 */
    public void setModel(Object model)
    {

        // Text binding and line settings are pushed before super.setModel; getFigure here creates
        // the figure if needed, using the current type.
        if (model != null)
        {
            GraphicalItem boxModel = (GraphicalItem) ((IMapItemProxy) model).getMapItem();
            BoxFigure boxFigure = ((BoxFigure) getFigure());
            boxFigure.getText().setSourceModel(boxModel, "com.obvino.text");
            boxFigure.getText().setSource(
                    ((TextProperty) boxModel.getPropertyValue("com.obvino.text")).getValue());

            boxFigure.setLineWidth(boxModel.getLineWidth());
            boxFigure.setLineStyle(boxModel.getLineStyle()+1);

        }
        super.setModel(model);
    }


    public AbstractContainer getBoxModel()
    {
        return (AbstractContainer) ((IMapItemProxy) getModel()).getMapItem();
    }
	
	
	
	/**
	 * Returning type of figure, may be Rectangle, Rounded Rectangle, ...
	 * @return int type
	 */
    public int getType()
    {
        return type;
    }
	
	
	
	/**
	 * Set type of figure 
	 * @param i
	 */
    public void setType(int i)
    {

        type = i;

    }
	
	
	
	/**
	 * no source anchor is provided for an existing connection
	 * @param connection ConnectionEditPart
	 * @return null
	 */
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection)
    {
        // Existing connections get no anchor from this part.
        return null;
    }
	
	
	
	/**
	 * get anchor for connection request
	 * @param request Request
	 * @return ConnectionAnchor
	 */
    public ConnectionAnchor getSourceConnectionAnchor(Request request)
    {
        return getAnchorForRequest(request);
    }
	
	
	
	/**
	 * no target anchor is provided for an existing connection
	 * (the same as prev. method)
	 */
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection)
    {
        return null;
    }
	
	
	
	/**
	 * get anchor for connection request
	 */
    public ConnectionAnchor getTargetConnectionAnchor(Request request)
    {

        return getAnchorForRequest(request);
    }
	
	
	
	/**
	 * find anchor for request
	 * @param request
	 * @return ConnectionAnchor
	 */
    private ConnectionAnchor getAnchorForRequest(Request request)
    {
        if (request instanceof CreateConnectionRequest)
        {
            // The location is copied so that the translations below leave the request's point
            // untouched.
            Point p = ((CreateConnectionRequest) request).getLocation().getCopy();
            getFigure().translateToRelative(p);
            // The point is made box-local, passed to the model's getChildLocation, then moved
            // back; e.g. box at (100,50) and pointer at (130,70) gives local (30,20), and the
            // returned point is shifted by (100,50) again.
            p = getBoxModel().getChildLocation(
                    p.getTranslated(getBoxModel().getLocation().getCopy().negate()));
            p.translate(getBoxModel().getLocation());
            getFigure().translateToAbsolute(p);
            // A fixed XYAnchor at the resulting absolute point.
            return new XYAnchor(p);
        }
        // Any request other than connection creation gets no anchor.
        return null;
    }
	
	
	
	/**
	 * set command for specified request
	 * @param request Request
	 * @return Command
	 */
    public Command getCommand(Request request)
    {
        // Leader handle requests make this box the follower's new leader, with the previous leader
        // taken from the request.
        if ("accept leader handle".equals(request.getType()))
        {
            LeaderHandleRequest req = (LeaderHandleRequest) request;
            ChangeLeaderCommand cmd = new ChangeLeaderCommand();
            cmd.setFollower((IMapItemProxy) req.getFollower().getModel());
            cmd.setLeader((IMapItemProxy) getModel());
            cmd.setOldLeader(req.getLeader());
            return cmd;
        }
        return super.getCommand(request);
    }
	
	
	
	/**
	 * get inner location
	 * @return Point
	 */
    public Point getInnerLocation(Point location)
    {
        // Offset comes from the inherited calculateLandingArea; e.g. offset 4 moves (10,10) inward
        // to (14,14), and getOuterLocation moves it back.
        int offset = calculateLandingArea();
        return location.getTranslated(offset, offset);
    }
	
	
	
	/**
	 * get outer location
	 * @return Point
	 */
    public Point getOuterLocation(Point location)
    {
        int offset = calculateLandingArea();
        return location.getTranslated(-offset, -offset);
    }

    public Dimension getInnerSize(Dimension size)
    {
        int offset = calculateLandingArea();
        // Shrinks by the offset on each side; e.g. offset 4 turns 100x60 into 92x52, and
        // getOuterSize gives 108x68.
        return size.getExpanded(-offset * 2, -offset * 2);
    }

    public Dimension getOuterSize(Dimension size)
    {
        int offset = calculateLandingArea();
        return size.getExpanded(offset * 2, offset * 2);
    }

    /**
	 * Notify each port model of the location of its micro label,
	 * offset outward from the port's position on the box
	 */
    private void refreshMicroLabels()
    {

        // Only PortEditPart children are handled; other children are skipped.
        for (int i = 0; i < getChildren().size(); i++)
        {
            if (getChildren().get(i) instanceof PortEditPart)
            {
                PortEditPart child = (PortEditPart) getChildren().get(i);
                GraphicalItem model =
                        (GraphicalItem) ((IMapItemProxy) child.getModel()).getMapItem();
                // Copied so that translating does not move the model's own absolute location.
                Point location = model.getAbsoluteLocation().getCopy();
                Point relativeLoc = model.getLocation();

                // Relative x of 0 counts as the left edge, so the label goes 9 left, else 9 right;
                // y equal to box height counts as the bottom edge, so 9 down, else 9 up. E.g. a
                // port at absolute (100,150) on the bottom-left gets its label at (91,159).
                if (relativeLoc.x == 0)
                    location.translate(-microLabelOffset, 0);
                else
                    location.translate(microLabelOffset, 0);
                if (relativeLoc.y == getBoxModel().getSize().height)
                    location.translate(0, microLabelOffset);
                else
                    location.translate(0, -microLabelOffset);

                // Nothing is stored here; the position is delivered only as a property-change
                // event on the port model.
                model.firePropertyChange("com.obvino.microlabel location", null, location);
            }
        }

    }



    public void activate()
    {
        // Super runs first so children exist before micro labels are computed.
        super.activate();
        refreshMicroLabels();
        // The text viewer listens to the box model directly for its text updates.
        getBoxModel().addPropertyChangeListener(((BoxFigure) getFigure()).getText());
    }

    private Rectangle getFigureSize()
    {

        Integer fit = (Integer) getBoxModel().getPropertyValue("com.obvino.fit to text");

        // A copy, so resizing below never changes the model's bounds.
        Rectangle src = getBoxModel().getBounds().getCopy();

        if (Constants.ON.equals(fit))
        {

            BoxFigure boxFigure = (BoxFigure) getFigure();

            // Clearing any fixed preferred size makes the text compute it afresh; the result grows
            // by 10 per dimension, e.g. 80x20 becomes 90x30, with the location kept.
            boxFigure.getText().setPreferredSize(null);
            src.setSize(boxFigure.getText().getPreferredSize().getExpanded(10, 10));
        }
        return src;
    }


    /**
     * Get current bounds for highlight figure.
     *
     * @return the bounds for the highlighter
     */
    protected Rectangle getHighlightBounds()
    {
        Rectangle rc = getFigureSize();
        // Uses the absolute location instead of the model's relative one, then adds 5 on every
        // side; e.g. 90x30 at (200,100) becomes 100x40 at (195,95).
        rc.setLocation(getBoxModel().getAbsoluteLocation());
        return rc.getExpanded(5, 5);
    }

}
