/*
 * Rotates the contents of each selected symbol a quarter turn about the symbol's geometric center,
 * as one compound command for undo. Each child gets a MoveCommand to its rotated location. The
 * symbol is then moved and resized to a box that covers the new locations and its minimum size.
 * LEFT turns by -π/2 and RIGHT by +π/2, fixed at construction.
 */
package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.commands.MoveCommand;
import com.obvino.editor.commands.ResizeCommand;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.awt.geom.AffineTransform;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.IWorkbenchPart;

public class RotateAction extends SymbolAction {

	private double angle;

	public final static int LEFT = 0;
	public final static int RIGHT = 1;

	/**
	 * Any type other than LEFT or RIGHT sets no id or text and leaves angle at 0.
	 */
	public RotateAction(IWorkbenchPart part, int type) {
		super(part);
		if (type == RotateAction.LEFT) {
			setId("com.obvino.editor.action.rotate.left");
			setText(EditorMessages.RotateLeftAction_Label);
			angle = -Math.PI / 2.0d;
		} else if (type == RotateAction.RIGHT) {
			setId("com.obvino.editor.action.rotate.right");
			setText(EditorMessages.RotateRightAction_Label);
			angle = Math.PI / 2.0d;
		}
	}

	/**
	 * Each selected part's model must be a proxy for a Symbol; getRefreshLegsCommand adds to the
	 * same compound once before and once after the child moves.
	 */
	private Command getCommand() {
		
		CompoundCommand rc = new CompoundCommand();
		List parts = getSelectedObjects();
	
		for(int i = 0; i < parts.size(); i++){
			EditPart part = (EditPart)parts.get(i);
			Object model = part.getModel();
			Symbol symbol = (Symbol)((IMapItemProxy)model).getMapItem();
			List children = symbol.getChildren();
			Point center = symbol.getGeomCenter();
			
			// Starts as a 1 by 1 box at the center and grows with each rotated location, so it
			// ends up covering all of them.
			Rectangle newSize = new Rectangle(center, new Dimension(1, 1));
			
			getRefreshLegsCommand(symbol, rc);
			
			for(int j = 0; j < children.size(); j++){
				GraphicalItem child = (GraphicalItem)((IMapItemProxy)children.get(j)).getMapItem();
				Point oldLocation = child.getLocation();
				
				AffineTransform at = new AffineTransform();
				// With angle π/2 and center (5, 5), a child at (10, 5) goes to (5, 10); with -π/2
				// it goes to (5, 0).
				at.rotate(angle, center.x, center.y);
				double[] fp = new double[]{oldLocation.x, oldLocation.y};
				at.transform(fp, 0, fp, 0, 1);

				// The draw2d Point constructor casts the doubles to int.
				Point newLocation = new Point(fp[0], fp[1]);
				
				MoveCommand cmd = new MoveCommand();
				cmd.setPart(child);
				cmd.setLocation(newLocation);
				rc.add(cmd);		
				newSize.union(newLocation);
		
			}
			
			getRefreshLegsCommand(symbol, rc);
			
			// The minimum size is folded in, then the box is shifted by the symbol's location,
			// treating child locations as relative to the symbol.
			newSize.union(symbol.getMinSize());
			Rectangle newBoxSize = newSize.getTranslated(symbol.getLocation());
			
			if( !newBoxSize.equals( symbol.getLocation() ) ) {
				MoveCommand moveParent = new MoveCommand();
				moveParent.setPart( symbol );
				moveParent.setLocation( newBoxSize.getLocation() );
				moveParent.setResize( true );
				moveParent.setLabel("Move");
				rc.add( moveParent );
			}
			
			if (!newBoxSize.equals(symbol.getSize())) {
				ResizeCommand resizeParent = new ResizeCommand();
				resizeParent.setPart(symbol);
				resizeParent.setSize(newBoxSize.getSize());
				resizeParent.setLabel("Resize");
				rc.add(resizeParent);
			}
			
		}
		
		// Undo and redo show this action's label for the whole rotation.
		rc.setLabel(getText());
		return rc;
	}

	public void run() {
		execute(getCommand());
	}

}
