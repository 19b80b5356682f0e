/*
 * Acts as the top-level graphical edit part of a map diagram, showing the diagram's items on a
 * freeform layer that paints an optional background image and then a grid under them. Both are
 * read from diagram properties, and the shared flags m_grid, m_isimage and m_update_image decide
 * what the next paint draws. propertyChange turns model events into refreshes, and an image change
 * only clears m_update_image so the following paint reloads it. Children come from the diagram,
 * and iterator() walks every descendant edit part, which getModel2EditPartMap uses to pair each
 * model item with its view.
 */
package com.obvino.editor.edit;

import com.obvino.common.ColorFactory;
import com.obvino.common.Constants;
import com.obvino.editor.editpolicies.DiagramLayoutEditPolicy;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.tools.MarqueeDragTracker;
import org.eclipse.search.ui.ISearchPageScoreComputer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**Map details drawing
 */
public class MapEditPart extends BaseEditPart implements LayerConstants {

	private Figure m_Root;
	/**
	 * Static, so every instance shares the one marquee tracker built lazily by getDragTracker.
	 */
	static DragTracker m_dragTracker = null;
	
	/**
	 * Grid mode set by setGrid: 0 follows the diagram's grid property, 1 hides the grid, 2 draws
	 * it whatever the property says.
	 */
	protected int m_grid;
	protected Image m_image;
	/**
	 * False means the SWT image must be rebuilt from the model on the next paint; paintImage sets
	 * it true after reloading.
	 */
	protected boolean m_update_image;
	protected boolean m_isimage = true;
	
	public void activate() {
		// Cleared before activation so the first paint loads the background image.
		m_update_image = false;
		super.activate();
	}
	
	public void deactivate() {
		super.deactivate();
		// The SWT image holds native resources, so it is disposed when the part leaves the viewer.
		if (m_image != null)
			m_image.dispose();
	}
	
	protected IFigure createFigure() {
		// The anonymous layer hands painting back to this part: background first, then image if
		// enabled, then grid, so the grid lies on top of the image.
		m_Root = new FreeformLayer() {
			protected void paintFigure(Graphics g) {
				super.paintFigure(g);
				if (MapEditPart.this.m_isimage)
					MapEditPart.this.paintImage(g);
				MapEditPart.this.paintRoot(g);
			}
		};
		Figure f = m_Root;
		f.setLayoutManager(new FreeformLayout());
		f.setBackgroundColor(ColorConstants.white);
		f.setOpaque(true);
		return f;
	}

	protected void updateImage()
	{
	    // Must run on the UI thread, since Display.getCurrent() supplies the device; any previous
	    // image is disposed before being replaced or cleared, and m_image becomes null when no
	    // image id is set.
	    ImageProperty ip = (ImageProperty)getDiagram().getPropertyValue("com.obvino.image");
		if  (ip!= null && ip.getImageID() != null) {
		    if (m_image != null)
			    m_image.dispose();
			m_image = new Image(Display.getCurrent(),ip.getImageData());
		} else {
			if (m_image != null) {
			    m_image.dispose();
			    m_image = null;
			}
		}
	}
	
	void paintImage(Graphics g) {
		if (!m_update_image) {
			updateImage();
			m_update_image = true;
		}
		if (m_image != null) {
			int w,h;
			// With the root 800x600 and an image 200x100, CENTER draws at (300,250), ALL stretches
			// the image to 800x600, and MULTI tiles 800/200+1=5 columns by 600/100+1=7 rows so the
			// right and bottom edges are covered.
			Object type = getDiagram().getPropertyValue("com.obvino.image show type");
			Dimension d = m_Root.getSize();
			w = m_image.getImageData().width;
			h = m_image.getImageData().height;
			if (type.equals(Constants.CENTER)) {
				g.drawImage(m_image,(d.width - w)/2, (d.height - h)/2);
			} else
			if (type.equals(Constants.ALL)) {
				g.drawImage(m_image,0,0,w,h,0,0,d.width,d.height);
			} else 
			if (type.equals(Constants.MULTI)) {
				int size1,size2,i,j;
				// Any exception raised while tiling is caught and discarded, so painting goes on
				// to the grid.
				try {
				size1 = d.width/w+1;
				size2 = d.height/h+1;		
				for (i=0;i<size1;i++) {
					for (j=0;j<size2;j++) {
						g.drawImage(m_image,i*w,j*h);
					}			
				}
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	void paintRoot(Graphics g) {
		// Mode 0 returns only when the diagram's grid property is OFF; mode 2 falls through and
		// always draws.
		if (m_grid == 0) {
			if (Constants.OFF.equals(getDiagram().getPropertyValue("com.obvino.grid"))) {
				return;
			}
		}
		else 
		if (m_grid == 1) {
			return;
		}
		IGrid m_Grid = getDiagram().getGrid();
		Rectangle r = m_Root.getClientArea().getCopy();
		g.setForegroundColor(m_Root.getBackgroundColor());
		g.drawLine(-1000,-1000,2000,2000);
		g.setForegroundColor(ColorConstants.lightGray);
		// Lines are spaced by the grid step from zero: a 500-wide client area with gx 20 gives
		// 500/20+1=26 vertical lines at x=0,20,…,500.
		for(int i=0;i<(r.width/m_Grid.getGx()+1);i++) 
			drawVerticalDotLine(g, i*m_Grid.getGx(), r.y, r.bottom());
		for(int i=0;i<(r.height/m_Grid.getGy()+1);i++) 
			drawHorizontalDotLine(g, r.x, r.width, i*m_Grid.getGy());
		
		// When the freeform area reaches left of or above the origin, extra lines are drawn at
		// negative multiples of the step so the grid continues there.
		if (r.x < 0) {
			for(int i=0;i<((-1)*r.x/m_Grid.getGx()+1);i++) 
					g.drawLine(-1*i*m_Grid.getGx(), r.y, -1*i*m_Grid.getGx(), r.bottom());
		}
		
		if (r.y < 0) {
				for(int i=0;i<((-1)*r.y/m_Grid.getGy()+1);i++) 
				g.drawLine(r.x, -1*i*m_Grid.getGy(), r.width , -1*i*m_Grid.getGy());
		}
	}

	private static void drawHorizontalDotLine(Graphics graphics, int x1,
			int x2, int vertLine) {
		graphics.drawLine(x1, vertLine, x2, vertLine);
	}

	/** вертикальная палка */
	private static void drawVerticalDotLine(Graphics gc, int x, int y1, int y2) {
		gc.drawLine(x, y1, x, y2 );
	}
	
	public DragTracker getDragTracker(Request req) {
		if (m_dragTracker == null)
			m_dragTracker = new MarqueeDragTracker();
		return m_dragTracker;
	}
	
	protected void createEditPolicies() {
		installEditPolicy("ComponentEditPolicy", new RootComponentEditPolicy());
		installEditPolicy("ContainerEditPolicy", new DiagramLayoutEditPolicy());
	}
	
	protected List getModelChildren() {
		return getDiagram().getChildren();
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("com.obvino.backgroundColor".equals(prop)) {
			 refreshVisuals();
			 refreshChildren();
		} else
		if ("com.obvino.children".equals(prop)) {
			 refreshChildren();
		} else
		if ("com.obvino.grid".equals(prop) 
				|| "com.obvino.gridSize".equals(prop) ) {
			 refreshVisuals();
		} else 
		if ("com.obvino.image".equals(prop) || "com.obvino.image show type".equals(prop)) {
			// Only flags the image as stale; the reload happens in paintImage during the repaint
			// that refreshVisuals triggers.
			m_update_image = false;
			refreshVisuals();
		}
	}

	protected void refreshVisuals() {
		// The diagram's RGB goes through ColorFactory before being applied to the root figure.
		getFigure().setBackgroundColor(ColorFactory.getColor(getDiagram().getBackgroundColorRGB()));
		super.refreshVisuals();
	}
	
	
	private MapDiagram getDiagram() {
		return (MapDiagram)((IMapItemProxy)getModel()).getMapItem();
	}

	/**
	 * start true fixes the grid as shown (2) or hidden (1) and sets image display; start false
	 * goes back to mode 0 with the image shown.
	 */
	public void setGrid(boolean isgreed, boolean isimage, boolean start) {
		if (start) {
			m_grid = isgreed ? 2 : 1;
			m_isimage = isimage;
		} else {
			m_isimage = true;
			m_grid = 0;
		}
	}
	
	public Object getAdapter(Class key) {
		if (key.equals(ISearchPageScoreComputer.class)) {
		    return new ISearchPageScoreComputer()
		    {
		        public int computeScore(String pageId, Object input) {
		            // Scores 90 only for the named page with a MapEditPart input and 0 otherwise,
		            // steering which search page is preferred.
		            if ("com.obvino.editor.page".equals(pageId) && input instanceof MapEditPart)
		                return 90;
		            else
		                return 0;
		        }
		    };
		}
		return super.getAdapter(key);
	}

	public Iterator iterator() {
		List editparts = new ArrayList();
		// Collects descendants depth first, each parent before its children.
		addChildren(editparts, getChildren());
		return new EditPartIterator(editparts.iterator());
	}
	
	/**Получить связку модель - вид. Инструмент для отдельных операций по типу
	 * удаления уровня.
	 */
	public Map<AbstractMapItem, GraphicalEditPart> getModel2EditPartMap() {
		Map<AbstractMapItem, GraphicalEditPart> hm = new HashMap<AbstractMapItem, GraphicalEditPart>();
		// Keys are each edit part's model; if two parts share an equal model the later one in
		// iteration order wins.
		for (Iterator it = iterator(); it.hasNext();) {
			GraphicalEditPart gep = (GraphicalEditPart) it.next();
			AbstractMapItem ami = (AbstractMapItem) gep.getModel();
			hm.put(ami, gep);
		}
		return hm;
	}
	
	/**Рекурсивное определение всех связок модель-вид.
	 */
	private void addChildren(List toAdd, List children) {
		// contains() keeps an edit part from being listed twice, but the check scans the whole
		// list, so cost grows with the square of the part count.
		Iterator<GraphicalEditPart> it = children.iterator();
		while (it.hasNext()) {
			GraphicalEditPart next = (GraphicalEditPart) it.next();
			if (!toAdd.contains(next))
				toAdd.add(next);
			List<GraphicalEditPart> newChildren = next.getChildren();
			addChildren(toAdd, newChildren);
		}
	}
  
	/**
	 * Wraps the collected list so callers can read it but remove() always throws, leaving the
	 * snapshot unchanged.
	 */
	class EditPartIterator implements Iterator {

		private Iterator<GraphicalEditPart> eplist;

		public EditPartIterator(Iterator<GraphicalEditPart> EPlistiterator) {
			eplist = EPlistiterator;
		}

		@Override
		public Object next() {
			return eplist.next();
		}

		@Override
		public boolean hasNext() {
			return eplist.hasNext();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
