/*
 * Builds the GEF commands and drag feedback for connections that start or end on a symbol. Each
 * connection end on a symbol gets a new port child and a leg link from the symbol to that port.
 * getConnectionCreateCommand stores a start sequence (port, leg, link) on the request.
 * getConnectionCompleteCommand adds this symbol's own port and leg and points the link at that
 * port. The leg and background feedback figures are created lazily, shared by the show methods and
 * removed by the erase methods.
 */
package com.obvino.editor.editpolicies;

import com.obvino.common.Constants;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.editor.ReactionLegConnectionRouter;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.SequenceCommand;
import com.obvino.editor.edit.SymbolEditPart;
import com.obvino.editor.figures.SymbolFigure;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.FeedbackHelper;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.swt.graphics.Color;

public class SymbolNodeEditPolicy extends ExtendedNodeEditPolicy {
	
	/**
	 * Shared fill color for the background highlight; a null device makes SWT use the default
	 * display.
	 */
	public static final Color highlight = new Color(null, 200, 200, 240);
	
	/**
	 * Polyline showing the pending leg; while it exists, getConnectionCommand places the new port
	 * at its end.
	 */
	private Connection legConnectionFeedback;
	private RectangleFigure backgroundFeedback;
	private LegFeedbackHelper legFeedbackHelper;
	
	/**
	 * Runs on the target symbol. The start command comes from getConnectionCreateCommand on the
	 * source part, or from another policy's command of a type handled below.
	 */
	public Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		
		if (request.getStartCommand() instanceof AddLeaderCommand){
			AddLeaderCommand cmd = (AddLeaderCommand)request.getStartCommand();
			cmd.setLeader((IMapItemProxy)getHost().getModel());
			return cmd;
		}
		  
		Command startCmd = (Command)request.getStartCommand();
		ConnectionCommand cmd = null;
		ConnectionCommand legCmd = null;
		
		// SequenceCommand is tested first because it is handled as a CompoundCommand elsewhere and
		// would otherwise fall into the index-1 branch.
		if (startCmd instanceof SequenceCommand) {
			cmd = ((SequenceCommand)startCmd).getLinkCommand();
			legCmd = (ConnectionCommand) ((SequenceCommand)startCmd).getAlias("leg");
		}
		else if (startCmd instanceof CompoundCommand)	
			cmd = (ConnectionCommand)((CompoundCommand)startCmd).getCommands().get(1);
		else if (startCmd instanceof ConnectionCommand)
			cmd = (ConnectionCommand)startCmd;
		
		// The leg built at start has this symbol as its source only when the drag began on this
		// same symbol. The result is then a new port-and-leg sequence with no link command.
		if (legCmd != null && legCmd.getSource() == getSymbol()){ // reverse connection
			SequenceCommand newStartCmd = getStartCommand(request);
			request.setStartCommand(newStartCmd);
			SequenceCommand innerStartCmd = getConnectionCommand(request);
			return innerStartCmd;
		}
		// we need the connection command.
		CompoundCommand rc = getConnectionCommand(request);
		
		// Element 0 of the sequence is always the port CreateCommand added first by
		// getConnectionCommand.
		IMapItemProxy proxy = ((CreateCommand)rc.getCommands().get(0)).getChild();
		Port target = (Port)proxy.getMapItem();
		cmd.setTarget(target);
		
		// The start sequence is appended after this symbol's port and leg, so the completed
		// command runs in the order target port, target leg, source port, source leg, link.
		rc.add(startCmd);
		
		Link link = cmd.getLink();
		
		// This will prevent other child items from connecting with Free Form Process Arrows
		if (link.getProxy().getObjectType().equals("Free Form Process Arrow")){
			// Returning null refuses the completion, and the command assembled above is discarded.
			if(!(cmd.getSource() instanceof FreeFormProcess)) return null;
		}
				
		//
		// Automatically switch the port type of the source (source <-> product)
		// when the connection does not start from a child of a symbol.
		// This prevents having to open the property sheet to change the port type.
		//
		// Do not alter port type if it's a connection starting from inside the symbol
		//
		if (cmd.getSource() instanceof ConnectionTargetItem) {             // only against ConnectionTargetItemParents
			// A source port whose parent is a symbol, or one that a pending command creates inside
			// a symbol, keeps its port type.
			boolean isSymbolChild = false;
			if (((AbstractMapItem)cmd.getSource()).getParent() instanceof Symbol) 
				isSymbolChild = true;
			else if (startCmd instanceof CompoundCommand){
				// A port made by the start command has no parent yet, so the pending
				// CreateCommands are searched for the one creating it under a Symbol.
				for (int i=0; i < ((CompoundCommand)startCmd).size(); i++){
					Command child = (Command)((CompoundCommand)startCmd).getCommands().get(i);
					
					if (child instanceof CreateCommand 
							&& ((CreateCommand)child).getChild().getMapItem().equals(cmd.getSource())
							&& ((CreateCommand)child).getParent() instanceof Symbol){
						isSymbolChild = true;
						break;
					}
				}
			}
			if (!isSymbolChild){
				// Example: a target of PORT_SOURCE gives the source PORT_PRODUCT, and the reverse
				// also holds. Any other value leaves newPortType null, and null is written.
				Integer portType = (Integer)target.getPropertyValue("com.obvino.port type");
				Integer newPortType = null;
			
				if (portType.equals(Constants.PORT_SOURCE)) newPortType = Constants.PORT_PRODUCT;
				else if (portType.equals(Constants.PORT_PRODUCT)) newPortType = Constants.PORT_SOURCE;
				((ConnectionTargetItem)cmd.getSource()).setPropertyValue("com.obvino.port type", newPortType);
			}
		}
		
		return rc;
	}

	/**
	 * Runs on the source symbol. Storing the sequence on the request lets
	 * getConnectionCompleteCommand find the link and leg commands later.
	 */
	public Command getConnectionCreateCommand(CreateConnectionRequest request) {
		SequenceCommand rc = getStartCommand(request);
		
		request.setStartCommand(rc);
		
		return rc;
	}
	
	/**
	 * Symbols only support new connections.  You cannot currently
	 * alter the connection target once its created
	 * @param request
	 */
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		// GEF treats a null command as not allowed, so connection ends cannot be dragged to a new
		// symbol.
		return null;
	}

	
	/**
	 * Symbols only support new connections.  You cannot currently
	 * alter the connection source once its created
	 * @param request
	 */
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		return null;
	}

	
	/**
	 * Produces the sequence port create, leg, link. Its link goes from the new port and has no
	 * target until completion.
	 */
	private SequenceCommand getStartCommand(CreateConnectionRequest request){
		
		SequenceCommand rc = getConnectionCommand(request);
		
		ConnectionCommand cmd = new ConnectionCommand();
		
		// The Link model comes from a new "com.obvino.Link" proxy built by the factory in this
		// policy's context.
		IMapItemProxy linkProxy = (IMapItemProxy)new MapItemProxyFactory(getContext(), "com.obvino.Link").getNewObject();
		
		Link link = (Link)linkProxy.getMapItem();
		
		cmd.setLink(link);
		
		IMapItemProxy proxy = ((CreateCommand)rc.getCommands().get(0)).getChild();
		cmd.setSource((Port)proxy.getMapItem());
		cmd.setLabel("Link");
		
		rc.add(cmd);
		// Registered so that getConnectionCompleteCommand can get the link back through
		// getLinkCommand.
		rc.setLinkCommand(cmd);
		return rc;
	}
	

	/**
	 * Returns a create port command and a create connection 
	 * command for the current symbol.  Does not return the extra create
	 * link command needed to complete the request
	 */
	private SequenceCommand getConnectionCommand(CreateConnectionRequest request){
		Symbol model = getSymbol();
		
		Point portLocation;
		// Snaps the port to the visible leg end and writes it back into the request, so the anchor
		// lookup below sees the same point.
		if (legConnectionFeedback != null){
			portLocation = legConnectionFeedback.getTargetAnchor().getLocation(request.getLocation());
			request.setLocation(portLocation.getCopy());
		}else 
			portLocation = request.getLocation().getCopy();
		
		// Example: a figure-relative point (150,120) on a symbol at (100,100) becomes the local
		// point (50,20), which getChildLocation then adjusts.
		getSymbolFigure().translateToRelative(portLocation);
		portLocation.translate(getSymbol().getLocation().getCopy().negate());
		portLocation = model.getChildLocation(portLocation);
		ConnectionAnchor sourceAnchor = ((SymbolEditPart)getHost()).getSourceConnectionAnchor(request);
		// The host maps the request's source anchor to an int type. Types 3 and 4 take a different
		// port size and arrow kind below.
		int anchorType = ((SymbolEditPart)getHost()).getAnchorType(sourceAnchor);		
		
		SequenceCommand rc = new SequenceCommand();
		
		CreateCommand portCmd = new CreateCommand();
				
		portCmd.setParent(model);
		IMapItemProxy parentProxy = (IMapItemProxy)getHost().getModel();
		IMapItemProxy port = parentProxy.createChild("port");
		port.getMapItem().setPropertyValue("com.obvino.port type", getSymbol().getPortType(portLocation));
		
		portCmd.setChild(port);
		
		// For anchor types other than 3 and 4, the port bounds keep the zero size of a new
		// Rectangle.
		Rectangle target = new Rectangle();
		target.setLocation(portLocation);
		// anchor types 3 and 4 get a small fixed-size port and a central arrow
		if (anchorType == 3 ||anchorType == 4)
			target.setSize(new Dimension(4,4));
		portCmd.setLocation(target);
		portCmd.setLabel("create Port "+ anchorType);
		rc.add(portCmd);
		
		// Create connection command for creating the leg
		Link curve;	
		// Ordinary arrows get a target decorator chosen from the port location. Central arrows get
		// none.
		if (anchorType != 3 && anchorType != 4) {
			curve = (Link)parentProxy.createChild("process arrow").getMapItem();
			curve.setPropertyValue("com.obvino.targetDecorator", getSymbol().getDecoratorForLocation(portLocation));
		}
		else {
			curve = (Link)parentProxy.createChild("process central arrow").getMapItem();
		}
		
		
		// create back to back connection legs
		ConnectionCommand curveCmd = new ConnectionCommand();
		curveCmd.setLabel("create Leg "+ anchorType);
		curveCmd.setLink(curve);
		// The leg always runs from the symbol to its new port.
		curveCmd.setSource(getSymbol());
		curveCmd.setTarget((IConnectionTarget)port.getMapItem());

		// Replaces the "create Leg" label set above.
		curveCmd.setLabel("Link");
		// we need the connection command.
		rc.add(curveCmd);
		// getConnectionCompleteCommand looks this alias up to tell whether the drag began on this
		// same symbol.
		rc.setAlias("leg", curveCmd);
		
		return rc;
	}
	

	
	/**
	 * Both branches turn the pointer into a point adjusted by getChildLocation in symbol space,
	 * then into absolute coordinates for feedback.
	 */
	public void showTargetFeedback(Request request) {
		// connection being completed on this symbol from another edit part
		if (request instanceof CreateConnectionRequest && ! "connection start".equals(request.getType())) {
			
			CreateConnectionRequest r = (CreateConnectionRequest) request;
			
			// When the drag began on this symbol, the feedback comes from showCreationFeedback
			// instead.
			if (r.getSourceEditPart().equals(getHost()))
				return;
	
			Point p = r.getLocation().getCopy();
			
			getSymbolFigure().translateToRelative(p);
			p = getSymbol().getChildLocation(p.getTranslated(getSymbol().getLocation().getCopy().negate()));
			
			p.translate(getSymbol().getLocation());
			
			
			getSymbolFigure().translateToAbsolute(p);
			
			// Asks the source part's node policy, assumed to be an ExtendedNodeEditPolicy, to bend
			// its outgoing feedback line to the adjusted point.
			FeedbackHelper helper = ((ExtendedNodeEditPolicy)r.getSourceEditPart()
				.getEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE))
				.getSourceConnectionFeedbackHelper(r);
			
			helper.update(null, p);
			showLegFeedback(request, p);
			showBackgroundFeedback();
		}
		else if (request instanceof CreateConnectionRequest && "connection start".equals(request
			.getType())) {
			CreateConnectionRequest r = (CreateConnectionRequest) request;
			Point p = r.getLocation().getCopy();
			
			getSymbolFigure().translateToRelative(p);
			p = getSymbol().getChildLocation(p.getTranslated(getSymbol().getLocation().getCopy().negate()));
			
			p.translate(getSymbol().getLocation());
			
			getSymbolFigure().translateToAbsolute(p);
		
			showLegFeedback(request, p);
			showBackgroundFeedback();
			
		} else
			super.showTargetFeedback(request);
	}
	
	
	private void showLegFeedback(Request request, Point p) {
		
		// Built once per feedback session. eraseLegFeedback nulls both fields so that the next
		// call rebuilds them.
		if (legFeedbackHelper == null) {
			legFeedbackHelper = new LegFeedbackHelper((SymbolEditPart)getHost());
			legConnectionFeedback = new PolylineConnection();
			legConnectionFeedback.setConnectionRouter(new ReactionLegConnectionRouter());
			
			legFeedbackHelper.setConnection(legConnectionFeedback);
			addFeedback(legConnectionFeedback);
		}
		List figureConstraint = new ArrayList();
		// The symbol's angle, as a Double, is the only routing constraint passed to
		// ReactionLegConnectionRouter.
		figureConstraint.add(new Double(getSymbol().getAngle()));
		legConnectionFeedback.setRoutingConstraint(figureConstraint);
		
		legConnectionFeedback.setSourceAnchor(((SymbolEditPart)getHost()).getSourceConnectionAnchor(request));
		
		Point updateLoc = p.getCopy();
		getSymbolFigure().translateToRelative(updateLoc);
		getSymbolFigure().translateToAbsolute(updateLoc);
		
		legFeedbackHelper.update(null, updateLoc);
	}
	
	private void showBackgroundFeedback() {
		if (backgroundFeedback == null) {
			backgroundFeedback = new RectangleFigure();
			
			backgroundFeedback.setBackgroundColor(highlight);
			
			// Index 0 places the highlight first among the symbol's children, so it is painted
			// beneath them.
			getSymbolFigure().add(backgroundFeedback, 0);
		}
	}
	
	public void eraseTargetFeedback(Request request) {
		if (request instanceof CreateConnectionRequest) {
			
			CreateConnectionRequest r = (CreateConnectionRequest) request;
			
			// A drag that starts and ends on this symbol is cleaned up by eraseCreationFeedback
			// instead.
			if (r.getSourceEditPart() != r.getTargetEditPart()) {
				super.eraseCreationFeedback(r);
				eraseLegFeedback();
				
				if (backgroundFeedback != null) {
					getSymbolFigure().remove(backgroundFeedback);
					backgroundFeedback = null;
				}
			}
		}
	}
	
	private void eraseLegFeedback() {
		if (legConnectionFeedback != null) {
			removeFeedback(legConnectionFeedback);
			// The helper is disposed before both references are cleared, so the two fields are
			// always null together.
			legFeedbackHelper.dispose();
			legFeedbackHelper = null;
			legConnectionFeedback = null;
		}
	}
	
	
	private Symbol getSymbol() {
		
		return (Symbol) ((IMapItemProxy) getHost().getModel()).getMapItem();
	}
	
	private SymbolFigure getSymbolFigure() {
		return (SymbolFigure) ((GraphicalEditPart) getHost())
			.getFigure();
	}
	
	/**
	 * Shows or updates feedback for a create connection request.
	 * @param r the Request
	 */
	protected void showCreationFeedback(CreateConnectionRequest r) {
		Point p = r.getLocation().getCopy();
		getSymbolFigure().translateToRelative(p);
		p = getSymbol().getChildLocation(p.getTranslated(getSymbol().getLocation().getCopy().negate()));
			
		p.translate(getSymbol().getLocation());
		
		Point pAbsolute = p.getCopy();
		getSymbolFigure().translateToAbsolute(pAbsolute);
		
		// While the pointer is over the symbol, the outgoing line is hidden and only the highlight
		// is shown.
		if (getSymbolFigure().getBounds().contains(p)) {
			super.eraseCreationFeedback(r);
		} else {
			if (legConnectionFeedback == null) {
				// ChopboxAnchor gives the point where the line from the figure centre toward the
				// pointer crosses the figure bounds. That point fixes the leg end once.
				ChopboxAnchor c = new ChopboxAnchor(getSymbolFigure());
				p = c.getLocation(pAbsolute);
				
				p = getSymbol().getChildLocation(p.getTranslated(getSymbol().getLocation().getCopy().negate()));
				
				p.translate(getSymbol().getLocation());
				showLegFeedback(r, p);
			}
			FeedbackHelper helper = getSourceConnectionFeedbackHelper(r);
			// The line's start is moved to the leg end first, and then its free end follows the
			// pointer.
			helper.setMovingStartAnchor(true);
			helper.update(legConnectionFeedback.getTargetAnchor(), null);
			helper.setMovingStartAnchor(false);
			helper.update(null, pAbsolute);
		}
		
		showBackgroundFeedback();
	}
	
	/**
	 * Removes the outgoing line, the leg, and the highlight.
	 */
	protected void eraseCreationFeedback(CreateConnectionRequest request) {
		super.eraseCreationFeedback(request);
		eraseLegFeedback();
		
		
		if (backgroundFeedback != null) {
			getSymbolFigure().remove(backgroundFeedback);
			backgroundFeedback = null;
		}
	}

}
