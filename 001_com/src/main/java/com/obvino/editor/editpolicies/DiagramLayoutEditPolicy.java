package com.obvino.editor.editpolicies;

import com.obvino.editor.actions.PasteActionHandler;
import com.obvino.editor.commands.AddCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.commands.NullCommand;
import com.obvino.editor.commands.ResizeCommand;
import com.obvino.editor.edit.BaseEditPart;
import com.obvino.editor.edit.BoxEditPart;
import com.obvino.editor.edit.FollowingEditPart;
import com.obvino.editor.edit.GroupEditPart;
import com.obvino.editor.edit.LayerEditPart;
import com.obvino.editor.edit.MapEditPart;
import com.obvino.editor.edit.PortEditPart;
import com.obvino.editor.edit.SymbolEditPart;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.TwoLineSymbol;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.tools.PasteRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * EditPolicy that is installed on a diagram edit part to define the result
 * of Move, Resize, and Create requests.
 */
public class  DiagramLayoutEditPolicy extends XYLayoutEditPolicy implements RequestConstants{
  /**
   * Feedback for a symbol being created. Both fields are set while a create drag is shown and are
   * cleared to null when that feedback is erased; getCreateCommand reads them to pass the feedback
   * points on.
   */
  private SymbolFeedback singleFeedback = null;
  private SymbolFeedback doubleFeedback = null;
  
	/**
	 * Creates a command to resize an element within its diagram.
	 * @param child the element being resized
	 * @param constraint the new location and size for the element
	 * @return constructed Command
	 */
	protected Command createChangeConstraintCommand(EditPart child,
	                                                Object constraint) {
		((BaseEditPart)child).hideHighLight();
		// No drag offset is passed here, so a Port's location is shifted to its centre in the Ext
		// method.
		return createChangeConstraintCommandExt(child,constraint,null);                                                				
	}	

	/**
	 * Creates a command to resize an element within its diagram including any adjustment that might be needed.
	 * @param child the element being resized
	 * @param constraint the new location and size for the element
	 * @param offset adjustment needed because of drag feedback
	 * @return constructed Command
	 */
	protected Command createChangeConstraintCommandExt(EditPart child, Object constraint, Dimension offset) {
		// unwrap() at the end returns the lone move command directly when no resize is added.
		CompoundCommand rc = new CompoundCommand();
	  //command to move
	  IMapItemProxy proxy = (IMapItemProxy)child.getModel();
		GraphicalItem part = (GraphicalItem)proxy.getMapItem();
		// The constraint is turned into the item's inner bounds before the diagram adjusts its
		// location for the model.
		Rectangle target = ((BaseEditPart)child).getInnerBounds((Rectangle)constraint);
	  MoveCommand moveCommand = new MoveCommand();
	  moveCommand.setPart(part);
 		// The diagram maps the location into its own child coordinates for this part, and the
 		// offset below is added after that mapping.
 		target.setLocation(((MapDiagram)getModel()).getChildLocation(target.getLocation(), part));
	  // When an offset is given the Port centring is skipped, so a caller passing an offset must
	  // already include any centring. For example, a 20x10 port would otherwise be shifted by
	  // 10,5.
	  if (offset != null) {
	      //we need to adjust for any drag feedback needed	  	
		  target.translate(offset.width, offset.height);
	  } else if (part instanceof Port){
		  //we need to adjust port location to be the middle since this is now the base coordinate
		  Dimension tmp = part.getSize().getScaled(.5);
		  target.translate(tmp.width, tmp.height);
	  }
	  moveCommand.setLocation(target);
	  moveCommand.setLabel("Move");
	  rc.add(moveCommand);  
	  //if needed, use resize command
	  if (!target.getSize().equals(part.getSize())) {
	      ResizeCommand resizeCommand = new ResizeCommand();  
		  resizeCommand.setPart(part);
		  resizeCommand.setSize(target);	
		  resizeCommand.setLabel("Resize");
		  rc.add(resizeCommand);	      
	  }	
	  return(rc.unwrap());
  }

	/**
	 * Creates a command to create an element within its diagram.
	 * @param request the create request
	 * @return constructed Command
	 */
	protected Command getCreateCommand(CreateRequest request) {
	  // With no new object there is nothing to create, so a null command refuses the request.
	  IMapItemProxy proxy = (IMapItemProxy)request.getNewObject();
	  if (proxy == null) {
	  	return(null);
	  }
	  GraphicalItem child = (GraphicalItem)proxy.getMapItem();
	  // The host model decides whether this kind of item may be a child here, and a null command
	  // refuses the drop.
	  if(!((IMapItemProxy)getHost().getModel()).isCanBeChild(proxy)) {
	  	return(null);
	  }
	  CreateCommand rc = new CreateCommand();
	  // Rich text labels are put on the top layer, while every other item goes straight into the
	  // diagram.
	  if (proxy.getMapItem() instanceof RichTextLabel) {
	  	rc.setParent(((MapDiagram)getModel()).getTopLayer());
	  } else {
	    rc.setParent((MapDiagram)getModel());
	  }
	  rc.setChild(proxy);
	  Rectangle constraint = ((Rectangle)getConstraintFor(request));
	  Rectangle target = constraint.getCopy();
	  //do process additional data for symbols
	  if ((child instanceof TwoLineSymbol) && singleFeedback != null && doubleFeedback != null) {
	  	Map additionalData = new HashMap<String,Point>(6);
	  	additionalData.put("leftTop",singleFeedback.getStartLocation());
	  	additionalData.put("leftCenter",singleFeedback.getCenterLocation());
	  	additionalData.put("leftBottom",singleFeedback.getEndLocation());
	  	additionalData.put("rightTop",doubleFeedback.getStartLocation());
	  	additionalData.put("rightCenter",doubleFeedback.getCenterLocation());
	  	additionalData.put("rightBottom",doubleFeedback.getEndLocation());
	  	rc.setAdditionalData(additionalData);
	  } else if ((child instanceof Symbol) && singleFeedback != null) {
	  	Map additionalData = new HashMap<String,Point>(3);
	  	additionalData.put("top",singleFeedback.getStartLocation());
	  	additionalData.put("center",singleFeedback.getCenterLocation());
	  	additionalData.put("bottom",singleFeedback.getEndLocation());
	  	rc.setAdditionalData(additionalData);	  	
	  }
	  target.setLocation(((MapDiagram)getModel()).getChildLocation(target.getLocation(), child));	  
	  // A Port is located by its centre, so half its size is added. For example, a 20x10 port at
	  // 100,100 is stored at 110,105.
	  if (child instanceof Port){
		  //we need to adjust port location to be the middle since this is now the base coordinate
		  Dimension tmp = child.getSize().getScaled(.5);
		  target.translate(tmp.width, tmp.height);
 	  } 
	  rc.setLocation(target);
	  rc.setLabel("Create");
	  return(rc);
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#createChildEditPolicy(org.eclipse.gef.EditPart)
	 */
	protected EditPolicy createChildEditPolicy(EditPart part) {
		// Boxes may be resized. Symbols, ports and groups may only be moved, and any other child
		// gets no selection policy.
		if (part instanceof BoxEditPart) {
			return(new ResizableEditPolicy());
		} else if ((part instanceof SymbolEditPart) || 
				   (part instanceof PortEditPart) ||
				   (part instanceof GroupEditPart) ) {
			return(new NonResizableEditPolicy());
		}
		return(null);
	}

	/**
	 * No dependant commands.
	 */
	protected Command getDeleteDependantCommand(Request request) {
	  return(null);
	}
	
	/**
	 * Creates a command to add a child to the diagram, or to extend the parent symbol
	 * when the child is moved inside a symbol.
	 * @param child the child being added
	 * @param constraint the new bounds of the child
	 * @return the add command
	 */
	protected Command createAddCommand(EditPart child, Object constraint) {
		      
		//following items are not added
		if (child instanceof FollowingEditPart) {
			// A following item moves with its leader, so its own add is accepted but does nothing.
			return(new NullCommand());
		}
		//if inside a symbol, extending
		if (child.getParent() instanceof SymbolEditPart) {
			// Dragging inside a symbol grows the symbol instead of reparenting the child.
			return(extendSymbol(child, constraint));
		} 
		//only custom shapes can be added
		if (!(child.getModel() instanceof CustomShape)) {
			return(null);
		}
		GraphicalItem part = ((GraphicalItem)(child.getModel()));
		Rectangle rect = (Rectangle)constraint;
		//add command
		AddCommand add = new AddCommand();
		add.setParent((MapDiagram)getModel());
		add.setChild(part.getProxy());
		MoveCommand moveCommand = new MoveCommand();
		moveCommand.setPart(part);
		moveCommand.setLocation(rect);				
		return(add.chain(moveCommand));		
	}
	
	
	/** override to support creating symbol in the feedback layer */
	@Override
	public void showTargetFeedback(Request request) {
		// Sized symbol creation gets custom feedback. The two-line case is tested first for the
		// same subtype reason as in getCreateCommand.
		if (REQ_CREATE.equals(request.getType())) {
			CreateRequest cr = (CreateRequest)request;
			AbstractMapItem newObject = ((IMapItemProxy)cr.getNewObject()).getMapItem();
			if ((cr.getSize() != null) && (newObject instanceof TwoLineSymbol)) {
				showTwoLineSymbolFeedback((CreateRequest)request);
				return;
			}
			if ((cr.getSize() != null) && (newObject instanceof Symbol)) {
				showSymbolFeedback((CreateRequest)request);
				return;
			}			
		}
		super.showTargetFeedback(request);
	}
	
    /**
     * Show symbol drag/create feedback.
     * @param request the drag/create request
     */	
	private void showSymbolFeedback(CreateRequest request) {
		IGrid grid = ((MapDiagram)getModel()).getGrid();
		Point p = request.getLocation().getCopy();
		((MapEditPart)getHost()).getFigure().translateToRelative(p);	
		// The location is snapped in relative coordinates so that the feedback lines up with the
		// grid.
		p = grid.snap(p);			
		// The figures are created once for each drag and are then only updated on later mouse
		// moves.
		if (singleFeedback == null) {
			singleFeedback = new SymbolFeedback(this,p);
			addFeedback(singleFeedback.getF1());
			addFeedback(singleFeedback.getF2());	
		}
		// Unlike the two-line case, the location used for these bounds is not snapped.
		Rectangle bounds = new Rectangle(request.getLocation(),grid.snap(request.getSize()));
		singleFeedback.show(request,bounds);		
	}
	
    /**
     * Show two symbol drag/create feedback.
     * @param request the drag/create request
     */		
	private void showTwoLineSymbolFeedback(CreateRequest request) {
		IGrid grid = ((MapDiagram)getModel()).getGrid();
		Point p = request.getLocation().getCopy();
		((MapEditPart)getHost()).getFigure().translateToRelative(p);
		p = grid.snap(p);				
		// The second symbol is placed one grid step (Gx) to the right of the first.
		if (singleFeedback == null || doubleFeedback == null) {
			singleFeedback = new SymbolFeedback(this,p);
			doubleFeedback = new SymbolFeedback(this,p.getTranslated(grid.getGx(),0));
			addFeedback(singleFeedback.getF1());
			addFeedback(singleFeedback.getF2());
			addFeedback(doubleFeedback.getF1());
			addFeedback(doubleFeedback.getF2());			
		}
		Rectangle bounds = new Rectangle(grid.snap(request.getLocation()),grid.snap(request.getSize()));
		singleFeedback.show(request,bounds);	
		// The second feedback mirrors the first, offset by the grid step.
		doubleFeedback.showCopy(singleFeedback,grid.getGx(),grid.getGy());		
	}
	
	/**
	 * Erase symbol feedback.
	 */
	private void eraseSymbolFeedback() {
		// Setting the fields to null lets the next create drag build fresh figures. It also stops
		// getCreateCommand from using stale points.
		if (singleFeedback != null) {
		  removeFeedback(singleFeedback.getF1());
		  removeFeedback(singleFeedback.getF2());		  
		  singleFeedback = null;
		}
		if (doubleFeedback != null) {
		  removeFeedback(doubleFeedback.getF1());
		  removeFeedback(doubleFeedback.getF2());		  
		  doubleFeedback = null;		  
		}		
	}	
	
	/** Erase feedback methods */
	@Override
	public void eraseTargetFeedback(Request request) {
		// Only create requests use the symbol feedback, but the superclass feedback is always
		// erased as well.
		if (REQ_CREATE.equals(request.getType())) {
			eraseSymbolFeedback();
		}		
		super.eraseTargetFeedback(request);
	}
	
    /** 
     * Extends a symbol
     * @param child the child moved inside the symbol
     * @param constraint the new bounds of the child
     * @return the command resizing and moving the symbol and its child
     */
	private Command extendSymbol(EditPart child, Object constraint) {
		CompoundCommand rc = new CompoundCommand();
		rc.setLabel("extend symbol");
		Rectangle newPos = (Rectangle)constraint;
		Symbol toExtend = (Symbol)((IMapItemProxy)child.getParent().getModel()).getMapItem();
		GraphicalItem childModel = ((GraphicalItem)((IMapItemProxy)child.getModel()).getMapItem());
		// The bounds start as a 1x1 box at the symbol's centre and grow to include every child's
		// location. The moved child counts at its new position, made relative to the symbol.
		Rectangle newBounds = new Rectangle(toExtend.getGeomCenter(),new Dimension(1,1));
		List children = toExtend.getChildren();
		for(int i=0;i<children.size();i++) {
			GraphicalItem childItem = (GraphicalItem)((IMapItemProxy)children.get(i)).getMapItem();
			if (childItem == childModel) {
				newBounds.union(newPos.getLocation().getTranslated(toExtend.getLocation().getCopy().negate()));
			} else {
				newBounds.union(childItem.getLocation());
			}
		}
		// The union with the minimum size stops the symbol from shrinking below that size.
		newBounds.union(toExtend.getMinSize());
		// newBounds is relative to the symbol, so it is translated back into parent coordinates.
		Rectangle newBoxSize = newBounds.getTranslated(toExtend.getLocation());
		//resize
		ResizeCommand resize = new ResizeCommand();
		resize.setPart(toExtend);
		resize.setSize(newBoxSize);
		resize.setLabel("resize symbol");
		rc.add(resize);
		//move
		MoveCommand move = new MoveCommand();
		move.setPart(toExtend);
		move.setLocation(newBoxSize);
		// The move is flagged as part of a resize, and it is added after the resize command.
		move.setResize(true);
		move.setLabel("move symbol");
		rc.add(move);		
		//move child
		MoveCommand moveChild = new MoveCommand();
		moveChild.setPart(childModel);
		// The child's new position is re-expressed relative to the symbol's new origin.
		moveChild.setLocation(toExtend.getChildLocation(newPos.getLocation().getTranslated(newBoxSize.getLocation().getCopy().negate()), childModel));
		moveChild.setLabel("move port");
		rc.add(moveChild);		
		return(rc);  
	}	
	
	/**
	 * Gets the map diagram.
	 * @return the diagram model
	 */
	private MapDiagram getModel() {
		return((MapDiagram)((IMapItemProxy)getHost().getModel()).getMapItem());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#getCommand(org.eclipse.gef.Request)
	 */
	@Override
	public Command getCommand(Request request) {
		// The custom paste request is handled here, and its draw2d point is converted to the SWT
		// point that the paste handler takes.
		if (request.getType().equals("Paste template")) {
			PasteRequest r = (PasteRequest)request;
			org.eclipse.swt.graphics.Point loc = new org.eclipse.swt.graphics.Point(r.getLocation().x,r.getLocation().y);
			return(PasteActionHandler.getPasteCommand(r.getModels(), loc, ((MapDiagram)getModel())));
		}
		return(super.getCommand(request));
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		// This policy's host always takes a paste template request, so the paste lands on the
		// diagram.
		if ("Paste template".equals(request.getType())) {
			return(getHost());
		}
		return(super.getTargetEditPart(request));
	}
	
	
	/**
	 * Overridden to deal with labels being dropped back on the canvas.
	 * @param request addchild request;
	 * @return the command.
	 */
	@Override
	protected Command getAddCommand(Request request) {
		ChangeBoundsRequest r = (ChangeBoundsRequest)request;
		List editParts = r.getEditParts();
		boolean containsLabels = false;
		CompoundCommand rc = new CompoundCommand();
		for(int i=0;i<editParts.size();i++) {
			GraphicalEditPart childPart = (GraphicalEditPart)editParts.get(i);
			
			// This mirrors the superclass constraint calculation: absolute, then transformed by
			// the drag, then relative to the layout container and its origin.
			Rectangle constraint = childPart.getFigure().getBounds().getCopy();
			childPart.getFigure().translateToAbsolute(constraint);
			constraint = r.getTransformedRectangle(constraint);
			getLayoutContainer().translateToRelative(constraint);
			getLayoutContainer().translateFromParent(constraint);
			constraint.translate(getLayoutOrigin().getNegated());
			
			// A child whose parent is a layer is a label being dropped back on the canvas. Its
			// size is reset to -1,-1 so that it keeps its preferred size.
			if (childPart.getParent() instanceof LayerEditPart) {
				containsLabels = true;
				constraint.setSize(new Dimension(-1,-1));
				Object newConstraint = getConstraintFor(constraint);
				// translate the constraint for the label
				// hard code label center to be 0,0
				Dimension centerOffset = childPart.getFigure().getSize().getScaled(0.5);
				rc.add(createChangeConstraintCommandExt(childPart, newConstraint, centerOffset));
			} else {
				rc.add(createChangeConstraintCommand(childPart, constraint));
			}			
		}
		// The hand-built commands are used only when a label is involved; otherwise the superclass
		// builds the add command.
		if (containsLabels) {
			return(rc);
		}
		return(super.getAddCommand(request));
	}
	
}
