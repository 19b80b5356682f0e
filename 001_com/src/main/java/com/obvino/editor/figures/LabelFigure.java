package com.obvino.editor.figures;

import com.obvino.common.Constants;
import com.obvino.editor.styledtext.StyledTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Label figure.
 */
public class LabelFigure
	extends Figure
{
	/**
	 * The text viewer sits in the label's XYLayout, not inside the border, so it keeps its own
	 * constraint.
	 */
	private StyledTextViewer text;
	private RectangleFigure border;
	private Integer align;
	private List ports;
	private int portSize;
	private ImageFigure imageFigure = new ImageFigure();

	public LabelFigure()
	{
		super();
		
		// XYLayout is needed so setPreferredSize and addPort can place the border, text and ports
		// by explicit rectangles.
		setLayoutManager(new XYLayout());
		border = new RectangleFigure();
		border.setLayoutManager(new StackLayout());
		text = new StyledTextViewer();
		add(border);
		add(text);		
		ports = new ArrayList();
	}
	
	/**
	 * @see org.eclipse.draw2d.Figure#setBackgroundColor(Color)
	 */
	public void setBackgroundColor(Color c)
	{
		border.setBackgroundColor(c);
		text.setBackgroundColor(c);
	}

	/**
	 * Sets the foreground color of the border.
	 * @param c Color
	 */
	public void setForegroundColor(Color c)
	{
		border.setForegroundColor(c);
	}

	/**
	 * Return StyledTextViewer instance
	 * */
	public StyledTextViewer getText()
		{
		return text;
		}
		
	/**
	 * Sets line style.
	 * @param lineStyle new line style
	 */
	public void setLineStyle(int lineStyle)
	{
		border.setLineStyle(lineStyle);
	}

	/**
	 * Sets line width of the border. If line width equals to zero, removes
	 * border figure. If line width not equals to zero, adds border figure
	 * as a child.
	 * @param lineWidth Integer
	 */
	public void setLineWidth(int lineWidth)
	{
		border.setLineWidth(lineWidth);
		// The border stays a field when removed, so getLineWidth reports 0 until a non-zero width
		// re-adds it.
		if (lineWidth == 0 && getChildren().contains(border))
		{
			remove(border);
		}
		else if (lineWidth != 0 && !getChildren().contains(border))
		{
			// Index 0 keeps the border behind the text and ports when it is re-added.
			add(border, 0);
		}
	}

	/**
	 * Returns border's line width. If the border is not shown,
	 * returns 0.
	 * @return Integer
	 */
	public int getLineWidth()
	{
		if (getChildren().contains(border))
			return border.getLineWidth();
		else
			return 0;
	}

	/**
	 * Sets preferred size to label.
	 * @param size Dimension
	 */
	public void setPreferredSize(Dimension size)
	{
		// The text is positioned before the border constraint is set; align must already be set,
		// or getTextPosition throws on the null Integer.
		setConstraint(text, new Rectangle
			(getTextPosition(size), text.getPreferredPageSize()));
		// The outer size grows by four line widths per axis; with line width 1 and size 100x40
		// this gives 104x44.
		Dimension outerSize = size.getExpanded
			(border.getLineWidth()*4, border.getLineWidth()*4);
		if (getChildren().contains(border))
		{
			setConstraint(border, new Rectangle
				(new Point(getOffset() / 2, getOffset() / 2), outerSize));
		}
		super.setPreferredSize(outerSize);
	}

	/**
	 * Return text position (left/top corner of text) depending on text alignment.
	 * @param size Dimension
	 * @return Point
	 */
	private Point getTextPosition(Dimension size)
	{
		int x = 0;
		// An alignment matching none of the three constants leaves x at 0, so only the offset is
		// added.
		if (align.equals(Constants.ALIGN_LEFT))
		{
			x = border.getLineWidth() * 2;
		}
		else if (align.equals(Constants.ALIGN_RIGHT))
		{
			x = size.width - text.getPreferredPageSize().width;
		}
		else if (align.equals(Constants.ALIGN_CENTER))
		{
			x = (size.width - text.getPreferredPageSize().width) / 2 +
				border.getLineWidth() * 2;
		}
		// The half offset shifts everything inward so ports centred on the edge stay inside the
		// enlarged bounds.
		return new Point(x + getOffset() / 2, border.getLineWidth() * 2 + getOffset() / 2);
	}

	/**
	 * Sets text align (left/center/right).
	 * @param align new alignment
	 */
	public void setAlign(Integer align)
	{
		this.align = align;
	}

	public void setBounds(Rectangle rect)
	{
		// The copy keeps the caller's rectangle unchanged while the bounds grow by the offset:
		// with port size 8 the offset is 12, so the origin moves by -6,-6 and the size grows by
		// 12.
		Rectangle outerBounds = rect.getCopy();
		outerBounds.setLocation
			(outerBounds.getLocation().translate(-getOffset() / 2, -getOffset() / 2));
		outerBounds.setSize(outerBounds.getSize().expand(getOffset(), getOffset()));
		super.setBounds(outerBounds);
	}

	/**
	 * Removes all ports from label.
	 */
	public void removePorts()
	{
		// Only ports in this list are removed; the border and text stay.
		for (int i = 0; i < ports.size(); i++)
		{
			remove((IFigure)ports.get(i));
		}
		ports.clear();
	}

	/**
	 * Adds port with coordinates (x, y) to label.
	 * @param x int
	 * @param y int
	 */
	public void addPort(int x, int y)
	{
		Ellipse port = new Ellipse();
		port.setBounds(new Rectangle(0, 0, getPortSize(), getPortSize()));
		port.setLineWidth(2);
		add(port);
		// The port is centred on (x, y) relative to the label body, shifted by the half offset and
		// the shown line width; with port size 8, offset 12 and width 1, (0,0) maps to (3,3).
		setConstraint(port, port.getBounds().getTranslated
			(x - getPortSize() / 2 + getOffset() / 2 + getLineWidth(),
			y - getPortSize() / 2 + getOffset() / 2 + getLineWidth()));
		ports.add(port);
	}

	/**
	 * Returns ports size.
	 * @return int
	 */
	public int getPortSize()
	{
		return portSize;
	}

	/**
	 * Sets ports size.
	 * @param i int
	 */
	public void setPortSize(int i)
	{
		portSize = i;
	}

	/**
	 * Port size may be equals to 0,  but port 
	 * "offset" always must be greater then 0.
	 * @return int
	 */
	public int getOffset() {
		// With port size 0 the offset is 4, so the label bounds always exceed the body by at least
		// 4.
		return (getPortSize() / 2 + 2)*2;
	}

	public void setImage(ImageData newValue) {
		// The previous image is disposed once it is removed or replaced.
		Image oldImage = imageFigure.getImage();
		if (newValue == null) {
			// Removing only when parented by the border makes a null image a no-op if none was
			// shown.
			if (imageFigure.getParent() == border) {
				border.remove(imageFigure);
			}
			if (oldImage != null) {
				imageFigure.setImage(null);
			}
		} else {
			// A new SWT image is made on each call.
			imageFigure.setImage(new Image(null, newValue));
			border.add(imageFigure, 0);
			adjustImage();
		}
		if (oldImage != null) {
			oldImage.dispose();
		}
	}

	/**
	 * The image is inset one pixel inside the border line; it does nothing before an image is set.
	 */
	public void adjustImage() {
		if (imageFigure.getImage() != null) {
			int top = border.getLineWidth();
			int left = border.getLineWidth();
			imageFigure.setBounds(new Rectangle
				(new Point(left + 1, top + 1), imageFigure.getPreferredSize()));
		}
	}
}
