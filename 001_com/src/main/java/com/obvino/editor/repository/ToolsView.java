/*
 * Shows the tools of one context as an editable two-column tree. Each top-level row is a tool type
 * listed under the tools holder type, and each child row is one of its properties with its default
 * value; a compound value adds a third level of inner properties. A press on a property row, a
 * double click on a tool row, or F2 opens a cell editor. Finishing the edit writes the change into
 * the context, saves it, re-reads it, rebuilds the tree and reloads every open map editor of that
 * context. Workspace resource changes also rebuild the tree.
 */
package com.obvino.editor.repository;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.MapEditor;

import java.util.Iterator;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class ToolsView extends ViewPart implements IResourceChangeListener{
	private Tree tree;
	private TreeEditor treeEditor;
	/**
	 * Key of the second data slot on property rows, which holds the Property read from
	 * ContextFactory; only reload sets it and deleteSelection reads it.
	 */
	private static final String PROPERTY="property";
	/**
	 * Together with dsName this names the context to show; while it is null the tree stays empty.
	 */
	private String ctxName;
	private String dsName;
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String VIEW_ID = "com.obvino.editor.ToolsView";
	/**
	 * Non-null only while a cell is being edited.
	 */
	private CellEditor cellEditor;
	private ToolsTreeElement selectedElement;
	/**
	 * The last context read from the store; it is replaced by a fresh copy after every save.
	 */
	private Context ctx;
	
	
	public ToolsView() {
	}
	@Override
	public void createPartControl(final Composite parent) {
		Composite form=new Composite(parent, SWT.NONE);
		form.setLayout(new GridLayout(1, false));
		tree=new Tree(form, SWT.SINGLE|SWT.BORDER|SWT.HIDE_SELECTION|SWT.FULL_SELECTION);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.setSize(400, 400);
		treeEditor=new TreeEditor(tree);		
		final TreeColumn colName=new TreeColumn(tree, SWT.LEFT);
		colName.setText("Name");
		colName.setWidth(250);
		final TreeColumn colLabel=new TreeColumn(tree, SWT.LEFT);
		colLabel.setText("Value");
		colLabel.setWidth(150);
		
		
		// The context is taken from the editor that is active when the view opens; if that editor
		// is not a map editor, the names stay null until setCtxName is called.
		final IWorkbenchPage page=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page!=null) {
			IEditorPart part=page.getActiveEditor();
			if (part instanceof MapEditor) {
				ctxName=((MapEditor)part).getContext().getName();
				dsName=((MapEditor)part).getContext().getDsName();
			}
		}
		reload();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		tree.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				TreeItem[] ti=tree.getSelection();
				if (ti.length>0) {
					// Every row that reload creates carries a ToolsTreeElement, so this cast holds
					// for each row.
					ToolsTreeElement tmp=(ToolsTreeElement)ti[0].getData();
					// A tool row has no source, so a double click on it starts a rename, while a
					// single press only selects it.
					if (tmp.getTool()==null)
						handleSelect(ti[0]);
				}
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				TreeItem[] ti=tree.getSelection();
				if (ti.length>0) {
					ToolsTreeElement tmp=(ToolsTreeElement)ti[0].getData();
					if (tmp.getTool()!=null)
						handleSelect(ti[0]);
				}
			}
		});
		tree.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode==SWT.F2) {
					TreeItem[] ti=tree.getSelection();
					if (ti.length>0)
						handleSelect(ti[0]);
				}
			}
		});
	}

	@Override
	public void setFocus() {
		
	}
	public void reload() {
		tree.removeAll();
		// No context is chosen, so the tree is left empty.
		if (ctxName==null)
			return;
		try {
			ctx=ContextFactory.getContext(dsName, ctxName);
			// The holder's children are the type names of the tools.
			ObjectType toolsHolder= ctx.getType("com.obvino.Tools");
			if (toolsHolder!=null) {
				Iterator tools=toolsHolder.getChildren().iterator();
				while (tools.hasNext()) {
					String toolName=(String)tools.next();
					ObjectType tool=ctx.getType(toolName);
					TreeItem toolItem=new TreeItem(tree, SWT.NONE);
					toolItem.setText(0, tool.getLabel());
					// A tool row's element has no source, so its value is the tool name and
					// editing it renames the type.
					toolItem.setData(new ToolsTreeElement(null, toolName));
					Iterator propNames=tool.getPropertyNames().iterator();
					while (propNames.hasNext()) {
						TreeItem propItem=new TreeItem(toolItem, SWT.NONE);
						String property=(String)propNames.next();
						// The value shown is the tool's default value for the property.
						Object value=tool.getDefaultValue(property);
						ToolsTreeElement element=new ToolsTreeElement(tool, property);
						propItem.setData(element);
						// The Property is looked up by data source name and property name;
						// deleteSelection needs it later.
						propItem.setData(PROPERTY, ContextFactory.getProperty(dsName, property));
						IPropertyDescriptor descriptor=element.getPropertyDescriptor();
						ILabelProvider labelProvider=descriptor.getLabelProvider();
						propItem.setText(0, NamespaceHelper.removeNamespace(property));
						// A null value shows as empty text, and the descriptor's label provider is
						// preferred so that the value is shown the way the descriptor formats it.
						String text="";
						if (value!=null) { 
							if (labelProvider!=null)
								text=labelProvider.getText(value);
							else
								text=value.toString();
						}
						propItem.setText(1, text);
						// A descriptor that is also a property source describes a compound value.
						// It gets one child row per inner descriptor, but only when a default
						// value exists, because the inner values are read from it.
						if (descriptor instanceof IPropertySource && value!=null) {
							IPropertyDescriptor[] innerDescriptions=((IPropertySource)descriptor).getPropertyDescriptors();
							for (int i=0;i<innerDescriptions.length;i++){
								IPropertyDescriptor tmp=innerDescriptions[i];
								TreeItem innerItem=new TreeItem(propItem, SWT.NONE);
								innerItem.setText(0, tmp.getDisplayName());
								// This assumes the default value is itself a property source; a null
								// inner value is shown as empty.
								Object innerValue=((IPropertySource)value).getPropertyValue(tmp.getId());
								innerItem.setText(1, innerValue==null?"":innerValue.toString());
								ToolsTreeElement tmpElement=new ToolsTreeElement((IPropertySource)value,tmp.getId().toString());
								innerItem.setData(tmpElement);
								// The parent link lets applyEditorValue write the changed compound
								// value back into the owning tool.
								tmpElement.setParent(element);
							}
								
						}
					}
				}
			}
		} catch (DAOException e) {
			// removeAll ran first, so after an error the tree holds only the rows built before the
			// failure.
			MessageDialog.openError(getSite().getShell(), "Error", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the selected property rows from the data source's property set. Each needs a
	 * confirmation, and each deletion is saved and the tree rebuilt. A predefined property stops
	 * the loop with an error.
	 */
	public void deleteSelection() {
		TreeItem[] ti=tree.getSelection();
		// stops at the first selected top-level item
		for (int i=0;i<ti.length && ti[i].getParentItem()!=null;i++) {
			// Reads the property that reload stores under the PROPERTY key.
			Property delProp=(Property)ti[i].getData(PROPERTY);
			if (delProp.isHardCoded()) {
				MessageDialog.openError(getSite().getShell(), "Error", "Can't delete predefined property");
				break;
			}
			
			if (MessageDialog.openConfirm(getViewSite().getShell(), "Warning", "Are you sure to delete "+ti[i].getText()+" property?")) {
				try {
					ContextFactory.removeProperty(dsName, delProp.getName());
					ContextFactory.saveProperties(dsName);
				} catch (DAOException e) {
					MessageDialog.openError(getSite().getShell(), "Can't save property", e.getMessage());
					e.printStackTrace();
				}
				reload();
			}
		}
	}
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Changes may be reported from any thread, so the tree is rebuilt on the display's thread.
		tree.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The view may have been closed before the queued runnable runs.
				if (!tree.isDisposed())
					reload();
			}
		});
	}
	@Override
	public void dispose() {
		// Pairs with the registration in createPartControl.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}
	/**
	 * Points the view at a context and rebuilds the tree; this is the way in when no map editor
	 * was active at creation.
	 */
	public void setCtxName(String dsName, String ctxName) {
		this.dsName=dsName;
		this.ctxName = ctxName;
		reload();
	}
	private void handleSelect(final TreeItem item) {
		// Applies any edit in progress while selectedElement still refers to its row, because the
		// next line replaces it.
		stopCellEditing();
		tree.showSelection();
		selectedElement=(ToolsTreeElement)item.getData();
		IPropertyDescriptor descriptor = selectedElement.getPropertyDescriptor();
		cellEditor = descriptor.createPropertyEditor(tree);
		// A null editor means the descriptor offers none, so the row is not editable.
		if (cellEditor == null) {
			return;
		}
		cellEditor.activate();
		
		Control control=cellEditor.getControl();
		// An editor without a control is dropped, so stopCellEditing never applies it.
		if (control==null) {
			cellEditor.deactivate();
			cellEditor=null;
			return;
		}
		// Only applying ends the edit here, which saves the value through stopCellEditing.
		cellEditor.addListener(new ICellEditorListener() {
			@Override
			public void editorValueChanged(boolean oldValidState,
					boolean newValidState) {
			}

			@Override
			public void cancelEditor() {
			}

			@Override
			public void applyEditorValue() {
				stopCellEditing();
			}
			
		});		
		// The editor starts from the row's current value: the tool name for tool rows, and the
		// source's property value otherwise.
		Object editVal = selectedElement.getValue();
		cellEditor.setValue(editVal);

		// The cell editor's layout hints are copied so that the tree editor sizes the control as
		// the cell editor asks.
		CellEditor.LayoutData layout = 	cellEditor.getLayoutData();
		treeEditor.horizontalAlignment = layout.horizontalAlignment;
		treeEditor.grabHorizontal = layout.grabHorizontal;
		treeEditor.minimumWidth = layout.minimumWidth;
					
		// Tool rows are renamed in the Name column, and property rows are edited in the Value
		// column.
		int column=(selectedElement.getTool()==null)?0:1;
		treeEditor.setEditor(control, item, column);
		cellEditor.setFocus();
	}
	
	private void stopCellEditing() {

		if (cellEditor==null)
			return;
		// Both apply methods read cellEditor and selectedElement, so they must run before the
		// editor is deactivated and cleared.
		int column=(selectedElement.getTool()==null)?0:1;
		if (column==1)
			applyEditorValue();
		else
			applyEditorName();
		treeEditor.setEditor(null, null, column);
		cellEditor.deactivate();
		cellEditor = null;
	}

	/**
	 * Saves only when the value changed. The compare handles nulls: old "10" and new "10" are
	 * equal, so nothing is saved, while old null and new "10" counts as a change.
	 */
	private void applyEditorValue() {
		if (tree.getSelection().length==0)
			return;
		TreeItem treeItem = tree.getSelection()[0];
		if (treeItem==null)
			return;
		Object value = cellEditor.getValue();
		Object oldVal = selectedElement.getValue();
		
		if ((oldVal==null && value!=null) || (oldVal!=null && !oldVal.equals(value))) {
			try {
				// A source is present here, because this path runs only for rows edited in column
				// 1, and those always have one.
				selectedElement.getTool().setPropertyValue(
						selectedElement.getPropertyName(), value);
				
				// For an inner row, the parent row's text is updated and the parent's compound
				// value is set again on its own tool, so the inner change is stored under the
				// owning property.
				ToolsTreeElement parent = selectedElement.getParent();
				if (parent!=null) {
					treeItem.getParentItem().setText(1, parent.getValue().toString());
					parent.getTool().setPropertyValue(
							parent.getPropertyName(), parent.getValue());
				}
				
				// Saving, clearing the data source cache and reading the context again leaves ctx
				// holding the stored copy.
				ContextFactory.saveContext(ctx);
				ContextFactory.clearCache(ctx.getDsName());
				ctx=ContextFactory.getContext(ctx.getDsName(), ctx.getName());
				ILabelProvider labelProvider=selectedElement.getPropertyDescriptor().getLabelProvider();
				String text="";
				if (value!=null) { 
					if (labelProvider!=null)
						text=labelProvider.getText(value);
					else
						text=value.toString();
				}
				treeItem.setText(1, text);
			} catch (DAOException e) {
				saveFailed(e);
			}
			// The rows are made again from the context read anew, so that the next edit changes
			// the context that is saved.
			reload();
			// Runs even when saving fails, so the map editors are reloaded with the context as
			// stored.
			refreshEditors(ctx);
		}
	}
	/**
	 * Renames a tool type when the Name cell of a tool row changes; the same null-safe change test
	 * as for values applies.
	 */
	private void applyEditorName() {
		if (tree.getSelection().length==0)
			return;
		TreeItem treeItem = tree.getSelection()[0];
		if (treeItem==null)
			return;
		Object value = cellEditor.getValue();
		Object oldVal = selectedElement.getValue();
		if ((oldVal==null && value!=null) || (oldVal!=null && !oldVal.equals(value))) {
			try {
				
				// The row's type name is looked up and renamed; the row text is its label.
				ObjectType tool=ctx.getType(oldVal.toString());
				tool.setName(value.toString());
				ContextFactory.saveContext(ctx);
				ContextFactory.clearCache(ctx.getDsName());
				ctx=ContextFactory.getContext(ctx.getDsName(), ctx.getName());
				treeItem.setText(0,value.toString());
				// With no source, setValue stores the new name in the element, so the row keeps
				// pointing at the renamed type.
				selectedElement.setValue(value);
				
			} catch (DAOException e) {
				saveFailed(e);
			}
			reload();
			refreshEditors(ctx);
		}
	}
	/**
	 * The user is told, and the unsaved change is dropped, so the reload that follows shows the
	 * stored context.
	 */
	private void saveFailed(DAOException e) {
		ContextFactory.clearCache(ctx.getDsName());
		MessageDialog.openError(getSite().getShell(), "Error", e.getMessage());
		e.printStackTrace();
	}
	/**
	 * Every open map editor of the context is refreshed, active or not: while this view is
	 * maximized the page has no active editor.
	 */
	private void refreshEditors(Context context) {
		IEditorReference[] editors=getSite().getPage().getEditorReferences();
		for (int i=0;i<editors.length;i++) {
			IEditorPart part=editors[i].getEditor(false);
			// An editor matches only when both the context and its data source name are equal.
			if (part instanceof MapEditor && context.equals(((MapEditor)part).getContext())
					&& context.getDsName().equals(((MapEditor)part).getContext().getDsName())) {
				((MapEditor)part).reloadTools(context);
			}
		}
	}
	/**
	 * Returns the tree's current selection, which is empty when nothing is selected.
	 */
	public TreeItem[] getSelection() {
		return tree.getSelection();
	}
	/**
	 * A tool row removes its whole type from the context. A property row removes that property
	 * from its tool and keeps the tool name so the tool can be expanded again. Then the context is
	 * saved and re-read, and the tree and map editors are reloaded.
	 */
	public void deleteItem(TreeItem item) {
		ToolsTreeElement data=(ToolsTreeElement)item.getData();
		String toolToExpand=null; 
		if (data.getTool()==null) {
			String toolName=data.getPropertyName();
			ctx.removeType(toolName);
		} else {
			((ObjectType)data.getTool()).removeProperty(data.getPropertyName());
			toolToExpand=((ObjectType)data.getTool()).getName();
		}
		try {
			ContextFactory.saveContext(ctx);
			ContextFactory.clearCache(ctx.getDsName());
			ctx=ContextFactory.getContext(ctx.getDsName(), ctx.getName());
		} catch (DAOException e) {
			saveFailed(e);
		}
		reload();
		refreshEditors(ctx);
		// reload rebuilds every row collapsed, so the tool that lost a property is found again by
		// the name that tool rows keep as their property name, and then expanded.
		if (toolToExpand!=null) { 
			for (int i=0;i<tree.getItems().length;i++){
				TreeItem tmp = tree.getItem(i);
				data=(ToolsTreeElement)tmp.getData();
				if (toolToExpand.equals(data.getPropertyName())) {
					tmp.setExpanded(true);
				}
			}
		}
	}
		
}
