/*
 * Copies the formulas of the selected map items to the system clipboard as one RTF text. The
 * overridden getModels collects the selected proxies without cloning and skips inner parts of
 * Symbol and CustomShape items. run keeps only the items that implement IFormulaSource and renders
 * each one's "com.obvino.copy expression" property through a StyledTextViewer with stoichiometric
 * mode on. It appends the results to a single TextProperty, with a BlockStyle entry between one
 * equation and the next.
 */
package com.obvino.editor.actions;

import com.obvino.editor.EditorMessages;
import com.obvino.editor.edit.MapEditPart;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IFormulaSource;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.BlockStyle;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class CopyAsEquationActionHandler extends CopyActionHandler {

	public CopyAsEquationActionHandler(IEditorPart editor) {
		super(editor);
		setId("com.obvino.editor.action.copy_as_equation");
		setText(EditorMessages.CopyAsEquationAction_Label);
		setToolTipText(EditorMessages.CopyAsEquationAction_Tooltip);
	}

	/**
	 * Enabled for any non-empty selection except a selection made up of the diagram part alone.
	 */
	protected boolean calculateEnabled() {
		if( getSelectedObjects().isEmpty() ) {
			return false;
		}
		if( getSelectedObjects().size() == 1 && getSelectedObjects().get(0) instanceof MapEditPart) {
			return false;
		}
		return true;
	}

	public void run() {
		List models = getModels();
		int count = 0;
		
		TextProperty rc = new TextProperty();
		for (int i = 0; i < models.size(); i++) {
			IMapItemProxy proxy = (IMapItemProxy) models.get(i);
			AbstractMapItem model = proxy.getMapItem();
			
			if (model instanceof IFormulaSource) {
				// count grows only for formula items, so three formula items mixed with other
				// items get exactly two BlockStyle separators, and none comes before the first.
				if (count > 0) {
					// create a block end at the beginning of each equation besides the first one.
					rc.getValue().add(new BlockStyle());
				}
				
				String formulaProperty = (String) model.getPropertyValue("com.obvino.copy expression");
				// A missing property becomes an empty formula, which still counts and still gets a
				// separator.
				if (formulaProperty == null) formulaProperty = "";
				
				TextProperty formula = new TextProperty(formulaProperty);
				
				StyledTextViewer tmp = new StyledTextViewer();
				tmp.setUseStochiometric(true);
		 		tmp.setSourceModel(model, null);
				tmp.setSource(formula.getValue());

				rc.add(tmp.getSource());

				count++;
			}
		}
		
		String rtfText = rc.getRTF();
		
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        // Only RTF is offered, so a paste target that accepts only plain text receives nothing
        // from this copy.
        clipboard.setContents(new Object[] { rtfText }, new Transfer[] { RTFTransfer.getInstance() });		
	}
	
	/**
	 * Returns the original proxies rather than clones, so the formula properties are read from the
	 * live items.
	 */
	protected List getModels() {
		List models = new ArrayList();
		GraphicalEditPart part;
		for(int i = 0; i < getSelectedObjects().size(); ++i){
			part = (GraphicalEditPart)getSelectedObjects().get(i);
	        if( (part instanceof MapEditPart) || !(part.getModel() instanceof IMapItemProxy) )
	            continue;

	        IMapItemProxy src = (IMapItemProxy)part.getModel();
			// The parent check drops parts that sit inside Symbol or CustomShape items, matching
			// the rule in the parent's cloneItems.
			GraphicalItem modelItem = (GraphicalItem)src.getMapItem(); 
			// do not copy internal parts of CustomShapes & special Symbols
			if ((modelItem.getParent() instanceof Symbol) || (modelItem.getParent() instanceof CustomShape))
				continue;
			models.add(src);
		}
		return models;
	}
	
}
