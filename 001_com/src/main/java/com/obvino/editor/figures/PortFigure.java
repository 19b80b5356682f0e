/*
 * Draws a port as a swappable outline shape with centered styled text and an optional image, and
 * gives out connection anchors bound to that shape. The figure stacks one free-form layer that
 * holds the shape beneath the text. setShapeType rebuilds the shape and its anchors, setBounds
 * places the shape, text and image, and adjustImage derives the image position from the shape's
 * bounds. A separate count label lives on the root edit part's top layer rather than in this
 * figure, so it is added and removed through that root.
 */
package com.obvino.editor.figures;

import com.obvino.common.ComplexFigure;
import com.obvino.common.Constants;
import com.obvino.common.FontFactory;
import com.obvino.common.PolygonEx;
import com.obvino.editor.edit.ExtRootEditPart;
import com.obvino.editor.edit.LayerEditPart;
import com.obvino.editor.styledtext.StyledTextViewer;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * PortFigure model
 */
public class PortFigure
	extends Figure
{	 
	/**
	 * Margin on each side between the figure bounds and the shape, applied only when both width
	 * and height exceed it.
	 */
	public static final int INSET = 4;
	
	private ConnectionAnchor sourceConnectionAnchor;
	private ConnectionAnchor targetConnectionAnchor;	
	private Shape content;
	private Label label;
	private StyledTextViewer text;
	private FreeformLayer bottom;
	private int shapeType;
	/**
	 * Shared by every count label; the actual font is obtained from FontFactory for this
	 * description.
	 */
	private static final FontData labelFontData = new FontData("Tahoma", 7, SWT.NORMAL);
	private ImageFigure imageFigure = new ImageFigure();
	/**
	 * Default corner, also restored when setImageAlign receives null.
	 */
	private Integer imageAlign = Constants.ALIGN_TOPLEFT;
	private static final int LINE_WIDTH = 2;

	public PortFigure(int shapeType)
	{		
		super();
		this.shapeType = shapeType;
		setLayoutManager(new StackLayout());
		bottom = new FreeformLayer();
		bottom.setLayoutManager(new XYLayout());
		// createContent inserts the shape at index 0 of the layer, so it stays beneath the text
		// added next.
		createContent();
		text = new StyledTextViewer();
		bottom.add(text);
		add(bottom);
	}

	public ConnectionAnchor getTargetConnectionAnchor()
	{
		return targetConnectionAnchor;
	}
	
	public void setTargetConnectionAnchor(ConnectionAnchor targetConnectionAnchor)
	{
		this.targetConnectionAnchor = targetConnectionAnchor;
	}
	
	public ConnectionAnchor getSourceConnectionAnchor()
	{
		return sourceConnectionAnchor;
	}
	
	public void setSourceConnectionAnchor(ConnectionAnchor sourceConnectionAnchor)
	{
		this.sourceConnectionAnchor = sourceConnectionAnchor;
	}
	
	/**
	 * Returns the content.
	 * @return Shape
	 */
	public Shape getContent()
	{
		return content;
	}

	/**
	 * Sets background color.
	 * @param bg new background color
	 */
	public void setBackgroundColor(Color bg)
	{
		content.setBackgroundColor(bg);
	}

	/**
	 * Sets foreground color (line color).
	 * @param fg new foreground color
	 */
	public void setForegroundColor(Color fg)
	{
		content.setForegroundColor(fg);
	}

	/**
	 * Creates and draws label, if text parameter is numeric and contains value, greater than 1.
	 * Otherwise, deletes label.
	 * @param location
	 * @param root
	 * @param text
	 */
	public void drawLabel(Point location, EditPart root, String text)
	{
		int value = 0;
		try{
			// Non-numeric or null text throws here and leaves value at 0, which takes the removal
			// branch.
			value = (new Integer(text)).intValue();
		} catch (Throwable e){};
		// The casts require root to be an ExtRootEditPart whose top layer is a LayerEditPart.
		LayerEditPart topLayer =
			(LayerEditPart)((ExtRootEditPart)root).getTopLayer();

		if (value > 1)
		{
			if (label == null)
			{
				label = new Label();
				topLayer.getFigure().add(label);
				label.setFont(FontFactory.getFont(labelFontData));
			}
			label.setText(text);
			// Centers the label on location: a preferred size of 20x10 at (100,50) puts its corner
			// at (90,45).
			label.setLocation(location.getTranslated
				(label.getPreferredSize().getScaled(0.5).getNegated()));
			label.setSize(label.getPreferredSize());
		}
		else
		{
			if (label != null)
			{
				topLayer.getFigure().remove(label);
				label = null;
			}
		}
	}

	/**
	 * Removes label.
	 * @param root root editpart
	 */
	public void removeLabel(EditPart root)
	{
		if (label != null)
		{
			LayerEditPart topLayer =
				(LayerEditPart)((ExtRootEditPart)root).getTopLayer();
			topLayer.getFigure().remove(label);
			label = null;
		}
	}

	/**
	 * Sets figure bounds. Also sets content bounds and text bounds.
	 * @param rect bounds 
	 */
	public void setBounds(Rectangle rect)
	{
		super.setBounds(rect);
		// A negative getExpanded shrinks every side, so bounds 0,0,50,30 give content 4,4,42,22; a
		// rect 4 or less in either direction gives the content the full rect.
		if(rect.width > INSET && rect.height > INSET)
    		content.setBounds(rect.getExpanded(-INSET, -INSET));
    	else 
    		content.setBounds(rect);
		Dimension tmp = text.getPreferredSize();
		// Text keeps its preferred size and is centered within the figure plus one pixel, computed
		// relative to the figure and then moved to its location.
		text.setBounds(new Rectangle((rect.width - tmp.width) / 2 + 1,
									 (rect.height - tmp.height) / 2 + 1,
									 tmp.width, tmp.height).
									 getTranslated(rect.getLocation()));
		// Must run after content.setBounds, because the image position is read from the content
		// bounds.
		adjustImage();
	}
	
	public Rectangle getClientArea(Rectangle rect)
	{
		// Applies the same inset rule as setBounds to a copy of the current bounds, so the
		// figure's own bounds are not changed.
		Rectangle rc = getBounds().getCopy();
		if(rc.width > INSET && rc.height > INSET)
			rc.expand(-INSET, -INSET);
    	return rc;
	}
	
	/**
	 * Sets port shape type: rectangle, etc.
	 * @param shapeType new shape type
	 */
	public void setShapeType(int shapeType)
	{
		this.shapeType = shapeType;
		bottom.remove(content);
		// This also builds new anchors, so anchors fetched before the change belong to the removed
		// shape.
		createContent();
	}

	/**
	 * Creates figure content.
	 */
	private void createContent()
	{
		// Values 8 and up give ComplexFigure, 3 to 7 PolygonEx, 2 an ellipse, 1 a rounded
		// rectangle and 0 a rectangle; a negative value matches no branch.
		if (shapeType >= 8)
		{
			content = new ComplexFigure();
		}
		else if (shapeType >= 3)
		{
			content = new PolygonEx();
		}
		else if (shapeType == 2)
		{
			content = new Ellipse();
		}
		else if (shapeType == 1)
		{
			content = new RoundedRectangle();
			((RoundedRectangle)content).setCornerDimensions(new Dimension(20, 20));
		}
		else if (shapeType == 0)
		{
			content = new RectangleFigure();
		}

		content.setLineWidth(LINE_WIDTH);
		bottom.add(content, 0);
		// Ellipses get anchors on their curve; every other shape uses chopbox anchors on its
		// bounding box.
		if (content instanceof Ellipse)
		{
			sourceConnectionAnchor = new EllipseAnchor(content);
			targetConnectionAnchor = new EllipseAnchor(content);
		}
		else
		{
			sourceConnectionAnchor = new ChopboxAnchor(content);
			targetConnectionAnchor = new ChopboxAnchor(content);
		}
		content.setLayoutManager(new StackLayout());
	}


	/**
	 * Return StyledTextViewer instance
	 * */
	public StyledTextViewer getText()
	{
		return text;
	}	

public void setImage(ImageData newValue) {
	if (newValue == null) {
		// Only an image that is attached to the current content is disposed and detached.
		if (imageFigure.getParent() == content) {
			// The old image is disposed before detaching; a non-null image replaces and disposes
			// the previous one.
			imageFigure.getImage().dispose();
			content.remove(imageFigure);
		}
	} else {
		Image oldImage = imageFigure.getImage();
		// The image is created on the default display and is owned by this figure, which disposes
		// it when it is replaced.
		imageFigure.setImage(new Image(null, newValue));
		if (oldImage != null) oldImage.dispose();
		content.add(imageFigure, 0);
		adjustImage();
	}
}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		// Releases an image that is still held when the figure is garbage collected.
		if (imageFigure != null && imageFigure.getImage() != null &&
			!imageFigure.getImage().isDisposed()) {
			imageFigure.getImage().dispose();
		}
	};
public void adjustImage() {
	if (imageFigure.getImage() != null) {
		Dimension imageSize = imageFigure.getPreferredSize();
		Rectangle boxBounds = content.getBounds();
		int top = boxBounds.y + LINE_WIDTH;
		int left = boxBounds.x + LINE_WIDTH;
		// right and bottom use the unclamped image size; for content 4,4,42,22 and a 16x16 image,
		// right is 29 and bottom is 9.
		int right = boxBounds.width - imageSize.width + LINE_WIDTH + 1;
		int bottom = boxBounds.height - imageSize.height + LINE_WIDTH + 1;
		// Clamps the image to the content size; each branch then shrinks width and height by
		// LINE_WIDTH, so 16x16 becomes 14x14.
		imageSize = new Dimension(Math.min(boxBounds.width, imageSize.width), Math.min(boxBounds.height, imageSize.height));
		// With the numbers above, top-left places the image at (7,7), top-right at (33,6),
		// bottom-left at (6,13), bottom-right at (33,13) and center at (18,8); any other alignment
		// leaves the bounds unchanged.
		if ((imageAlign.equals(Constants.ALIGN_TOPLEFT)) || (imageAlign.equals(Constants.ALIGN_SIZETOFIT))) 
			imageFigure.setBounds(new Rectangle(new Point(left + 1, top + 1),
										imageSize.getExpanded(-LINE_WIDTH, -LINE_WIDTH)));
		else if (imageAlign.equals(Constants.ALIGN_TOPRIGHT)) 
			imageFigure.setBounds(new Rectangle(new Point(boxBounds.x + right , top),
										imageSize.getExpanded(-LINE_WIDTH, -LINE_WIDTH)));
		else if (imageAlign.equals(Constants.ALIGN_BOTTOMLEFT)) 
			imageFigure.setBounds(new Rectangle(new Point(left, boxBounds.y + bottom),
										imageSize.getExpanded(-LINE_WIDTH, -LINE_WIDTH)));
		else if (imageAlign.equals(Constants.ALIGN_BOTTOMRIGHT)) 
			imageFigure.setBounds(new Rectangle(new Point(boxBounds.x + right, boxBounds.y + bottom),
		 								imageSize.getExpanded(-LINE_WIDTH, -LINE_WIDTH)));
		else if (imageAlign.equals(Constants.ALIGN_IMAGECENTER)) 
			imageFigure.setBounds(new Rectangle(new Point(boxBounds.x + right / 2, boxBounds.y + bottom / 2),
											imageSize.getExpanded(-LINE_WIDTH, -LINE_WIDTH)));
	}
}
public void setImageAlign(Integer integer) {
	// The image is not repositioned here; the new alignment takes effect on the next setBounds or
	// setImage.
	if (integer == null) {
		imageAlign = Constants.ALIGN_TOPLEFT;
	} else {
		imageAlign = integer; 
	}
}

}
