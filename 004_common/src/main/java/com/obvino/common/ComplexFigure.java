/*
 * Draws a figure made of ovals taken from a template of rectangles defined in a WIDTH by HEIGHT
 * unit space. Each rectangle is scaled to the figure's bounds, filled, then outlined inside its
 * fill. setTemplate recomputes the unit extent from the new template, so the ovals span the
 * bounds. Without a template, one 5-by-5 oval is used against the default 21-by-21 extent.
 */
package com.obvino.common;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class ComplexFigure extends Shape {
    protected double HEIGHT = 21.0;

    protected double WIDTH = 21.0;

    protected Rectangle[] template;
    
    public void paintFigure(Graphics graphics) {
		// When disabled, a light copy is first drawn one pixel down and right, then the colours
		// switch to dark before the normal fill.
		if (!isEnabled()) {
			graphics.translate(1, 1);
			graphics.setBackgroundColor(ColorConstants.buttonLightest);
			graphics.setForegroundColor(ColorConstants.buttonLightest);
			outlineShape(graphics);
			graphics.setXORMode(true);
			fillShape(graphics);
			graphics.setBackgroundColor(ColorConstants.buttonDarker);
			graphics.setForegroundColor(ColorConstants.buttonDarker);
			graphics.translate(-1, -1);
		}
        
		graphics.setXORMode(true);
		fillShape(graphics);
    }
    
    protected void fillShape(Graphics graphics) {
    		graphics.setXORMode(false);
    		Rectangle[] r = getOvals(graphics);
    		for (Rectangle rr : r) {
    			graphics.fillOval(rr);
                graphics.setLineStyle(lineStyle);	
    			graphics.setLineWidth(lineWidth);
    			// drawOval covers one pixel more than the rectangle, and the shrink keeps the
    			// stroke inside the fill; with lineWidth 3 it shrinks by 1 on each side.
    			rr.width--;
    			rr.height--;
    			rr.shrink((lineWidth - 1) / 2, (lineWidth - 1) / 2);
    			graphics.drawOval(rr);
    		}
    	}
    	
    protected void outlineShape(Graphics graphics) {
	    	   Rectangle[] r = getOvals(graphics);
	    	   for (Rectangle rr : r) {
	    	       graphics.drawOval(rr);
	    	   }
	    	}
    	
    private Rectangle[] getOvals(Graphics graphics) {
		Rectangle b = getBounds();
		Transform transform = new Transform();
		// With bounds 42 wide and WIDTH 21, scaleX is 2, so template (0,0,5,5) becomes (0,0,10,10)
		// before moving to the bounds' origin.
		double scaleX = (double) b.width / WIDTH;
		double scaleY = (double) b.height / HEIGHT;
		Rectangle[] t = this.getTemplate();
		Rectangle[] out = new Rectangle[t.length];
		for (int i = 0; i < t.length; i++) {
			out[i] = new Rectangle(t[i]);
			out[i] = out[i].scale(scaleX, scaleY);
			out[i] = out[i].translate(b.x, b.y);
		}
		return out;
	}

    public Rectangle[] getTemplate() {
	    	if (template == null) return new Rectangle[]{new Rectangle(0,0,5,5)};
			return template;
		}

    public void setTemplate(Rectangle[] template) {
			// Erasing first repaints the area under the old ovals before they are replaced.
			if (isVisible())
				erase();
			this.template = template;
			updateGeom();
			repaint();
		}

	// template extent: largest bottom-right corner of all ovals, plus one
	private void updateGeom() {
		double w=0, h=0; 
		for (Rectangle r: template) {
			Point br = r.getBottomRight();
			w = (w<br.x)? br.x : w;
			h = (h<br.y)? br.y : h;
		}
		// For one rectangle (5,5,10,15), the bottom-right is (15,20), giving WIDTH 16 and HEIGHT
		// 21.
		WIDTH = w+1;
		HEIGHT = h+1;		
	}
}
