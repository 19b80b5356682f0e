/*
 * Describes a property whose value is a CollectionProperty, edited in a dialog-style cell with a
 * "+" button and, when a nomenclature name is given, an extra "..." button. Pressing "+" builds a
 * new CollectionProperty that carries over the old one's children, parent and name. Its child
 * descriptor is plain text, or a NomenclatureIDPropertyDescriptor when a nomenclature is set. The
 * "..." button looks up the named Nomenclature through ModelPlugin and opens its viewer on the
 * current value. A custom layout puts the text area on the left and the buttons at the right edge.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.Nomenclature;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class SimpleCollectionPropertyDescriptor extends PropertyDescriptor {
	

	/**
	 * When null, children are edited as plain text and no "..." button is created.
	 */
	private String nomenclature;

	public class CollectionPropertyCellEditor extends DialogCellEditor {

		 private class CollectionCellLayout extends Layout {
			  public void layout(Composite editor, boolean force) {
				Rectangle bounds = editor.getClientArea();
				// Widths from the right: for a 200-pixel-wide cell with a 20-pixel "+" and a
				// 25-pixel "...", contents take 0 to 155, "..." starts at 155 and "+" at 180.
				Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);				
				Point viewerSize;
				if(viewerButton == null) viewerSize = new Point(0,0);
				else viewerSize = viewerButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
				if (contents != null){
					contents.setBounds(0, 0, bounds.width - size.x - viewerSize.x, bounds.height);
				}
				button.setBounds(bounds.width - size.x, 0, size.x, bounds.height);
				if(viewerButton != null) viewerButton.setBounds(bounds.width - size.x - viewerSize.x, 0, viewerSize.x, bounds.height);
			  }
			  public Point computeSize(Composite editor, int wHint, int hHint, boolean force) {
				// When both hints are given they are returned as they are, without measuring
				// anything.
				if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) return new Point(wHint, hHint);
				Point contentsSize = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
				Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
				if(viewerButton != null){
					Point viewerSize = viewerButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
					buttonSize = new Point(viewerSize.x+buttonSize.x, Math.max(viewerSize.y,buttonSize.y));
				}
				// The width covers only the buttons, and the height is whichever is taller of the
				// contents and the buttons.
				Point result = new Point(buttonSize.x, Math.max(contentsSize.y, buttonSize.y));
				return result;
			 }
		}

		 private Button button, viewerButton;
		 private Control contents;

		 public CollectionPropertyCellEditor(Composite parent) {
		  super(parent);
		}

		 protected Object openDialogBox(Control cellEditorWindow) {
			CollectionProperty oldProp = (CollectionProperty)getValue();
			Map children = new HashMap();
			// With no existing value, the new collection starts from an empty map of children.
			if(oldProp != null) children = oldProp.getChildren();
			IPropertyDescriptor descriptor = null;
			if(nomenclature == null) {
				descriptor = new TextPropertyDescriptor("text", "Text");
			} else {
				descriptor = new NomenclatureIDPropertyDescriptor("text", "Text", nomenclature);
			}
			CollectionProperty newProp = new CollectionProperty(descriptor, children, "");
			if(oldProp != null) {
				// Parent and name are copied so the new value replaces the old one in the same
				// place.
				newProp.setParent(oldProp.getParent());
				newProp.setName(oldProp.getName());
			}
			return newProp;
		}

		 /**
		  * DialogCellEditor calls this while building the cell; "..." is created on the same
		  * parent, making it a sibling that CollectionCellLayout places.
		  */
		 protected Button createButton(Composite parent) {
			Button result = super.createButton(parent);
		    result.setText("+");
		    result.setToolTipText("Add");
		    button = result;
		    if(nomenclature != null) {
		    	viewerButton = new Button(parent, SWT.DOWN);
		    	viewerButton.setText("...");
		    	viewerButton.addSelectionListener(new SelectionListener(){

					public void widgetSelected(SelectionEvent e) {
						Nomenclature tmp = (Nomenclature)ModelPlugin.getNomenclatures().get(nomenclature);
						// The viewer receives the editor's current value, which may be null before
						// any value is set.
						tmp.openViewer(doGetValue());
					}

					public void widgetDefaultSelected(SelectionEvent e) {
					}});
		    }
		    return result;
		  }

		  /**
		   * A click on "..." takes the focus from the "+" button: the editing goes on.
		   */
		  protected void focusLost() {
			// Editing ends as usual when no control is under the cursor or the control there
			// belongs to another parent.
			Control control = contents.getDisplay().getCursorControl();
			if (control == null || control.getParent() != contents.getParent())
				super.focusLost();
		  }

		  protected Control createContents(Composite parent) {
			contents =  super.createContents(parent); 
		    // Replaces the parent's layout so that CollectionCellLayout places both buttons.
		    parent.setLayout(new CollectionCellLayout());
		    return contents;
		}

		}


	public SimpleCollectionPropertyDescriptor(Object id, String displayName, String nomenclature) {
		super(id, displayName);
		// The description is set to an empty string.
		setDescription("");
		this.nomenclature = nomenclature;
	}

	/**
	 * A new editor is built for each request, and each gets its own button references.
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		 return new CollectionPropertyCellEditor(parent);
	}

}
