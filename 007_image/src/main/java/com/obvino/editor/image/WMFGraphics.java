/*
 * Exports a Draw2D figure as metafile bytes through the native storeWMF library. The class is an
 * SWT Drawable, so a GC on it draws into the device context that createDC returns for the canvas
 * handle. save paints the figure through an SWTGraphics on that GC, then native save returns the
 * recorded bytes. Call setBounds before save to choose the exported region.
 */
package com.obvino.editor.image;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GCData;

public class WMFGraphics implements Drawable {

	static{
		// Runs at class initialisation; if the library cannot be found, an UnsatisfiedLinkError is
		// thrown before any native method can be used.
		System.loadLibrary("storeWMF");
	}
	     
	protected FigureCanvas m_figure;
	protected Rectangle m_bounds;
	
	public WMFGraphics(FigureCanvas figure) {
		m_figure = figure;
	}
	
	public long internal_new_GC (GCData data) {
		data.device = m_figure.getDisplay();
		data.font = m_figure.getFont();
		// SWT 3.132 on GTK reads the colours and, for a surface other than an image or a window,
		// the size from here; a metafile's coordinates are 16-bit
		data.foregroundRGBA = m_figure.getForeground().handle;
		data.backgroundRGBA = m_figure.getBackground().handle;
		data.width = data.height = Short.MAX_VALUE;
		return createDC(m_figure.handle);
	}
	
	public void internal_dispose_GC (long handle, GCData data) {}
	
	public void setBounds(Rectangle bounds){
		m_bounds = bounds;
	}
	
	public void save(IFigure source, String filename) throws Exception {
		FileOutputStream os = new FileOutputStream(filename);
		os.write(save(source));
		os.close();
	}
	public void save(IFigure source, OutputStream os) throws Exception {
		os.write(save(source));
	}
	
	protected byte[] save(IFigure source){
		Viewport view = m_figure.getViewport();
		GC gc = new GC(this);
		SWTGraphics graph = new SWTGraphics(gc);
		
		org.eclipse.swt.graphics.Rectangle clipRect = gc.getClipping();
		org.eclipse.swt.graphics.Rectangle figureRect = view == null ? m_figure.getBounds() : getSWTRectangle(view);
		if(m_bounds != null){
			// The clip takes the bounds' size and the translation moves their corner to the
			// origin: bounds (10,20,100,50) give clip 0,0,100,50, and figure point (10,20) draws
			// at (0,0).
			graph.setClip(new Rectangle(0,0,m_bounds.width, m_bounds.height));
			graph.translate(-m_bounds.x,-m_bounds.y);
		}else{
			// Uses the larger width and height and the smaller x and y: clip (0,0,300,200) and
			// figure (-50,0,400,150) give clip 400x200, translated by (50,0).
			graph.setClip(new Rectangle(0,0,Math.max(clipRect.width, figureRect.width),Math.max(clipRect.height, figureRect.height)));
			graph.translate(-Math.min(clipRect.x, figureRect.x),-Math.min(clipRect.y,figureRect.y));
		}	
		source.paint(graph);
		// Must follow paint so that the returned bytes contain the drawn figure.
		byte[] result = save();
		graph.dispose();
		gc.dispose();
		return result;		
	}
	
	protected org.eclipse.swt.graphics.Rectangle getSWTRectangle(Viewport v){
		// The range minimums become x and y, and the maximums become width and height: ranges
		// 0..800 and 0..600 give (0,0,800,600).
		return new org.eclipse.swt.graphics.Rectangle(	v.getHorizontalRangeModel().getMinimum(), v.getVerticalRangeModel().getMinimum(),
														v.getHorizontalRangeModel().getMaximum(), v.getVerticalRangeModel().getMaximum());
	}
	
	protected native long createDC(long handle);
	protected native byte[] save();
}
