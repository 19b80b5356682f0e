/*
 * Forwards creating and releasing Draw2D graphics to GDIPlusGraphicsManager. If that call throws,
 * it falls back to a plain SWTGraphics on the same GC, or to disposing the graphics directly.
 */
package com.obvino.editor.image;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.swt.graphics.GC;

public class GDIPlusGraphicsManagerStub{
	public static Graphics createGraphics(GC parent) {
		try{
			return GDIPlusGraphicsManager.createGraphics(parent);
		}
		catch(Throwable t) {
			System.out.println("[STUB]error create gdi graphics "+t);
			return new SWTGraphics(parent);
		}
	}
	
	public static void releaseGraphics(Graphics graph) {
		try{
			GDIPlusGraphicsManager.releaseGraphics(graph);
		}
		catch(Throwable t) {
			System.out.println("[STUB]error release graphics "+t);
			// The manager already catches everything thrown by dispose, so this branch runs only
			// when invoking the manager itself fails.
			graph.dispose();
		}
	}
}
