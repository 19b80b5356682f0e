/*
 * Wraps an SWT GC in a Draw2D SWTGraphics, and disposes a Graphics while printing any Throwable to
 * standard output instead of throwing it.
 */
package com.obvino.editor.image;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.swt.graphics.GC;


public class GDIPlusGraphicsManager {
	
	public static Graphics createGraphics(GC parent) {
		return new SWTGraphics(parent);
	}
	
	public static void releaseGraphics(Graphics graph) {
		try{
			graph.dispose();
		}
		catch(Throwable t) {
			System.out.println("error release graphics "+t);
		}
	}
}
