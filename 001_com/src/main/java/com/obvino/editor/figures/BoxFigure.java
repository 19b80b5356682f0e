/*
 * Builds a node figure from two layers stacked by a StackLayout. The bottom layer holds the
 * outline shape and a StyledTextViewer, and the top layer holds port figures, which callers reach
 * through getPortsLayer. The integer given to the constructor or to setType picks the shape class.
 * setBounds then places the shape, the text and any image inside the figure's local coordinates,
 * and it compares against shapeSize, so setShapeSize must run before the first setBounds. Hit
 * testing also treats points over children of the top layer as inside the figure.
 */
package com.obvino.editor.figures;

import com.obvino.common.ComplexFigure;
import com.obvino.common.Constants;
import com.obvino.common.DegradationFigure;
import com.obvino.common.PolygonEx;
import com.obvino.editor.styledtext.StyledTextViewer;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.TreeSearch;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class BoxFigure extends Figure
{

    /**
     * Margin in pixels between the figure's bounds and the box. setBounds puts the box origin at
     * offset + 1 and shrinks the size by 2 * offset + 1.
     */
    private static int offset = 5;

    /**
     * Cached here because adjustImage adds it to the image offsets. Reading it back from the shape
     * is not needed.
     */
    private int lineWidth;
    /**
     * Shape code. Besides choosing the box class, the value 2 (ellipse) switches setBounds to a
     * different text placement.
     */
    private int rounded;
    
    private IFigure box;

    private FreeformLayer top;
    private FreeformLayer bottom;
    
    private StyledTextViewer text;
    
    private ImageFigure imageFigure = new ImageFigure();
    private Integer imageAlign = Constants.ALIGN_TOPLEFT;
    
    /**
     * One scratch point shared by every instance. Its value only matters inside a single
     * findDescendantAtExcluding call, which overwrites it before use.
     */
    private static final Point PRIVATE_POINT = new Point();
    
    /**
     * Inner size the box is forced to. setBounds centres a box of this size within the space the
     * margins leave.
     */
    private Dimension shapeSize;

    public BoxFigure(int rounded)
    {
        // StackLayout makes both layers fill the figure. Because top is added after bottom, ports
        // paint over the shape and text.
        setLayoutManager(new StackLayout());

        top = new FreeformLayer();
        bottom = new FreeformLayer();

        top.setLayoutManager(new FreeformLayout());
        bottom.setLayoutManager(new XYLayout());
        
        this.rounded = rounded;

        // Code mapping: 11 gives the degradation figure, 8 to 10 and anything above 11 give
        // ComplexFigure, 3 to 7 give PolygonEx, 2 an ellipse, 1 a rounded rectangle with 20x20
        // corners, and 0 a plain rectangle.
        if (rounded == 11)
            box = new DegradationFigure();
        else if (rounded >= 8)
            box = new ComplexFigure();
        else if (rounded >= 3)
            box = new PolygonEx();
        else if (rounded == 2)
            box = new Ellipse();
        else if (rounded == 1) {
            box = new RoundedRectangle();
            ((RoundedRectangle) box).setCornerDimensions(new Dimension(20,20));
        }
        else if (rounded == 0)
            box = new RectangleFigure();
        
        // The box is added before the text, so the text is painted over the shape.
        bottom.add(box);
        
        text = new StyledTextViewer();
        bottom.add(text);
        
        add(bottom);
        add(top);

    }

    public void setBounds(Rectangle rect)
    {
        super.setBounds(rect);
        
        // Example: for rect 100x60 the box starts at (6,6) with size 89x49, since 100-11=89 and
        // 60-11=49.
        Rectangle boxBounds = new Rectangle(new Point(offset + 1, offset + 1),
                                            rect.getSize().getExpanded(-offset * 2 - 1, -offset * 2 - 1));
        // Example: the inner size is 88x48. With shapeSize 60x40 the difference is (28,8), so the
        // box moves by (14,4) to (20,10) and is resized to 61x41, centring the shape.
        if (!boxBounds.getSize().getExpanded(-1, -1).equals(shapeSize))
        {
            Dimension diff = boxBounds.getSize().getExpanded(-1, -1).getDifference(shapeSize);
            boxBounds.x += diff.width / 2;
            boxBounds.y += diff.height / 2;
            boxBounds.setSize(shapeSize.getExpanded(1, 1));
        }

        box.setBounds(boxBounds);
        
        if (rounded != 2) {
            // Example: a box at (6,6) of size 89x49 gives text at (10,10) with size 79x39. The x
            // is boxBounds.x + 10 - 6.
            text.setPreferredSize(new Dimension(boxBounds.width - 10, boxBounds.height - 10));
            text.setBounds(new Rectangle(boxBounds.x + 10 - offset - 1, boxBounds.y + 10 - offset - 1, boxBounds.width - 10, boxBounds.height - 10)); 
        } else {
            // For the ellipse, the text goes in the largest inscribed rectangle (sides w/√2 and
            // h/√2), centred, with a 10-pixel margin. It uses rect rather than boxBounds, so
            // shapeSize is ignored here. Example: rect 100x60 gives 70x42, and the text lands at
            // (25,19) with size 50x22.
            int newWidth = (int) (rect.width / Math.sqrt(2));
            int newHeight = (int) (rect.height / Math.sqrt(2));
            Dimension newRect = new Dimension(newWidth, newHeight);
            text.setPreferredSize(new Dimension(newRect.width - 20, newRect.height - 20));
            text.setBounds(new Rectangle(10 + (rect.width - newWidth) / 2, 
                                         10 + (rect.height - newHeight) / 2, 
                                         newRect.width - 20,
                                         newRect.height - 20)); 
        }
        
        // The box may have changed size, so the image is placed again after every bounds change.
        adjustImage();
    }
    
    public IFigure getPortsLayer()
    {
        return top;
    }

    /**
     * Children are laid out relative to this figure's top-left corner, so offsets such as (6,6) in
     * setBounds do not depend on where the figure sits.
     */
    protected boolean useLocalCoordinates()
    {
        return true;
    }

    public void setBackgroundColor(Color c)
    {
        // The text gets the same background as the box, while the foreground colour goes only to
        // the box.
        box.setBackgroundColor(c);
        text.setBackgroundColor(c);
    }
    
    public void setForegroundColor(Color c)
    {
        box.setForegroundColor(c);
    }

    public StyledTextViewer getText()
    {
        return text;
    }
    
    /**
     * A null value detaches imageFigure from the current box and disposes its image. A non-null
     * value builds a new SWT Image, disposes the old one, and puts imageFigure first among the
     * box's children so the box's other children paint over it.
     */
    public void setImage(ImageData newValue) {
        if (newValue == null) {
            if (imageFigure.getParent() == box) {
                imageFigure.getImage().dispose();
                box.remove(imageFigure);
            }
        } else {
            // Each non-null call creates a new SWT image. The previous image is disposed here.
            Image oldImage = imageFigure.getImage();
            imageFigure.setImage(new Image(null, newValue));
            if (oldImage != null && !oldImage.isDisposed())
                oldImage.dispose();
            box.add(imageFigure, 0);
            adjustImage();
        }
    }
    
    /**
     * A null value falls back to top-left alignment.
     */
    public void setImageAlign(Integer integer) {
        if (integer == null) imageAlign = Constants.ALIGN_TOPLEFT; else imageAlign = integer;
    }
    
    /**
     * Places the image in box-local coordinates. Example: with box 89x49, image 32x16 and
     * lineWidth 1, top and left are 6, right is 59 and bottom is 35. The size is clipped to the
     * box and then shrunk by 2 to 30x14, and TOPLEFT puts it at (7,7). Any other align value
     * leaves the bounds as they were.
     */
    public void adjustImage() {        
        if (imageFigure.getImage() != null) {
            Dimension imageSize = imageFigure.getPreferredSize();
            Dimension boxSize = box.getSize();
            // These locals share names with the layer fields and hide them within this method.
            int top = offset + lineWidth;
            int left = offset + lineWidth;
            int right = boxSize.width - imageSize.width + lineWidth + 1;
            int bottom = boxSize.height - imageSize.height + lineWidth + 1;
            imageSize = new Dimension(Math.min(boxSize.width, imageSize.width), 
                                      Math.min(boxSize.height, imageSize.height));
            
            if (imageAlign.equals(Constants.ALIGN_TOPLEFT) || imageAlign.equals(Constants.ALIGN_SIZETOFIT)) {
                imageFigure.setBounds(new Rectangle(new Point(left + 1, top + 1), imageSize.getExpanded(-2, -2)));                
            } else if (imageAlign.equals(Constants.ALIGN_TOPRIGHT)) {
                imageFigure.setBounds(new Rectangle(new Point(right, top), imageSize.getExpanded(-2, -2)));
            } else if (imageAlign.equals(Constants.ALIGN_BOTTOMLEFT)) {
                imageFigure.setBounds(new Rectangle(new Point(left, bottom), imageSize.getExpanded(-2, -2)));
            } else if (imageAlign.equals(Constants.ALIGN_BOTTOMRIGHT)) {
                imageFigure.setBounds(new Rectangle(new Point(right, bottom), imageSize.getExpanded(-2, -2)));
            } else if (imageAlign.equals(Constants.ALIGN_IMAGECENTER)) {
                // Halving right and bottom gives the centre position. In the example above,
                // (29,17).
                imageFigure.setBounds(new Rectangle(new Point(right / 2, bottom / 2), imageSize.getExpanded(-2, -2)));
            }
            
        }
    }

    public void setLineWidth(int lineWidth)
    {
        // A width of 0 turns the outline off.
        this.lineWidth = lineWidth;
        ((Shape) box).setOutline(lineWidth != 0);
        ((Shape) box).setLineWidth(lineWidth);
    }

    public void setLineStyle(int lineStyle)
    {
        ((Shape) box).setLineStyle(lineStyle);
    }

    public IFigure getBox() {
        return box;
    }

    /**
     * Shifts the box origin up and left by half the line width (integer division) and shrinks the
     * size by the same amount. Example: with width 4 the box (6,6,89,49) becomes (4,4,87,47).
     */
    public Rectangle getBoxBounds() {
        Rectangle rc = box.getBounds().getCopy();
        int lineWidth = ((Shape)box).getLineWidth()/2;
        rc.x -= lineWidth;
        rc.y -= lineWidth;
        rc.width -= lineWidth;
        rc.height -= lineWidth;
        return rc;
    }

    /**
     * As in the constructor, code 11 gives the degradation figure. Colours, line width and
     * image are not copied onto the new box.
     */
    public void setType(int type)  {
        // The new box gets no bounds until the next setBounds. It is inserted at index 0 so it
        // stays under the text.
        rounded = type;
        
        bottom.remove(box);
        
        if (rounded == 11)
            box = new DegradationFigure();
        else if (rounded >= 8)
            box = new ComplexFigure();
        else if (rounded >= 3)
            box = new PolygonEx();
        else if (rounded == 2)
            box = new Ellipse();
        else if (rounded == 1) {
            box = new RoundedRectangle();
            ((RoundedRectangle) box).setCornerDimensions(new Dimension(20,20));
        }
        else if (rounded == 0) {
            box = new RectangleFigure();
        }
        
        bottom.add(box, 0);
    }
    
    public boolean containsPoint(int x, int y) {
        // True inside the figure's own bounds, or over any port child that reaches beyond them.
        if (super.containsPoint(x, y) || childrenContainPoint(x, y)) return true;
        return false;
    }
    
    public boolean childrenContainPoint(int x, int y) {
        Point childrenPoint = new Point(x, y);
        // Converts the parent-relative point into this figure's local coordinates, which the top
        // layer's children use.
        translateFromParent(childrenPoint);
        for(int i=0; i < top.getChildren().size(); i++) {
            if (((Figure)top.getChildren().get(i)).containsPoint(childrenPoint)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Falls back to the port layer when the default search finds nothing. It walks the children
     * from last to first, so the port painted on top wins, and it skips hidden ports.
     */
    protected IFigure findDescendantAtExcluding(int x, int y, TreeSearch search)   {
        IFigure rc = super.findDescendantAtExcluding(x,y,search);
        if (rc != null)
            return rc;
        
        PRIVATE_POINT.setLocation(x, y);
        translateFromParent(PRIVATE_POINT);
        
        for(int i = top.getChildren().size(); i > 0;) {
            i--;
            IFigure fig = (IFigure)top.getChildren().get(i);
            
            if (!fig.isVisible())
                continue;
            fig = fig.findFigureAt(PRIVATE_POINT.x, PRIVATE_POINT.y,search);
            if (fig != null)
                return fig;
        }
        
        return null;
    }

    public Dimension getShapeSize() {
        return shapeSize;
    }

    /**
     * No layout is triggered here. The new size takes effect on the next setBounds.
     */
    public void setShapeSize(Dimension shapeSize)
    {
        this.shapeSize = shapeSize;
    }


    /**
     * Disposes the image if it is still live, because setImage disposes it only when replaced or
     * cleared.
     */
    protected void finalize() throws Throwable {
        if (imageFigure != null && imageFigure.getImage() != null && !imageFigure.getImage().isDisposed()) {
            imageFigure.getImage().dispose();
        }
    }
    
}
