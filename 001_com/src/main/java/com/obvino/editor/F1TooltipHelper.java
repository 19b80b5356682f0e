package com.obvino.editor;

import com.obvino.editor.styledtext.StyledTextViewer;

import org.eclipse.draw2d.ToolTipHelper;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * Extension to {@link ToolTipHelper} that hooks a mouse listener onto the
 * tooltip shell so that clicks on the tooltip text are passed to the editor.
 */
public class F1TooltipHelper extends ToolTipHelper implements MouseListener {

  /**
   * This is expected to be a MapEditor, because mouseUp casts it without checking.
   */
  private IEditorPart editorPart;

  public F1TooltipHelper(Control c, IEditorPart editorPart) {
    super(c);
    this.editorPart = editorPart;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.draw2d.ToolTipHelper#hookShellListeners()
   */
  protected void hookShellListeners() {
    // Replaces the inherited shell listeners, so clicks on the tooltip reach mouseUp.
    getShell().addMouseListener(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
   */
  public void mouseDoubleClick(MouseEvent e) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
   */
  public void mouseDown(MouseEvent e) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
   */
  public void mouseUp(MouseEvent e) {
    // Assumes the tooltip's first root child is a StyledTextViewer; any other content causes a
    // ClassCastException.
    StyledTextViewer text = (StyledTextViewer) getLightweightSystem()
        .getRootFigure().getChildren().get(0);
    Point loc = new Point(e.x, e.y);
    ((MapEditor) editorPart).getMapEditDomain().handleText(text, loc);
    // The tooltip is hidden after passing the click on, so one click equals one action.
    hide();
  }
  
  protected void setShellBounds(int x, int y, int width, int height) {
	StyledTextViewer text = (StyledTextViewer) getLightweightSystem().getRootFigure().getChildren().get(0);
	// Fit the shell to the text, at most 400 pixels wide
	Dimension size = text.getPreferredSize(Math.min(400, width), height).getExpanded(0, 5);
	super.setShellBounds(x, y, size.width, size.height);
  }
}
