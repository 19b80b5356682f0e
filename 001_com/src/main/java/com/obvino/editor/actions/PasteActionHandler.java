/*
 * Pastes into the map editor in one of three ways, chosen in run in a fixed order. The first puts
 * system-clipboard text into selected boxes, labels and leader links. The second hands
 * system-clipboard text on any other selection to Text2MapPasteAction. The third clones map items
 * copied inside this program and places them at the mouse cursor. Enablement and run share
 * isTextTarget, isMapTarget and isClipboard to tell these cases apart. For copied items,
 * getPasteCommand maps originals to clones so parents, leaders and links point at the copies, and
 * selectPasted then selects the new parts.
 */
package com.obvino.editor.actions;

import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.MapEditor;
import com.obvino.editor.action.interfaces.IPasteAction;
import com.obvino.editor.actions.helpers.Text2MapPasteAction;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.PasteCommand;
import com.obvino.editor.commands.SetPropertyCommand;
import com.obvino.editor.edit.BoxEditPart;
import com.obvino.editor.edit.LabelEditPart;
import com.obvino.editor.edit.LeaderLinkEditPart;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.BackgroundThreadManager;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.PropertyExternRefProperty;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchImages;

/**
 * The PasteAction allows users to Paste an item to the active EditPart.
 */
public class PasteActionHandler extends AbstractClipboardActionHandler {
	
	/**
	 * Only set and read through setGrid and getGrid; getPasteCommand snaps with the root diagram's
	 * own grid instead.
	 */
	private IGrid grid;
	/**
	 * Set from the workbench part at the start of each run, so getEditor and getMapDiagram return
	 * null until the first paste.
	 */
	private MapEditor editor;
	/**
	 * Replaced by a new Text2MapPasteAction each time text is pasted onto a map target.
	 */
	private IPasteAction pasteAction;
	

	public IPasteAction getPasteAction() {
		return pasteAction;
	}
	public void setPasteAction(IPasteAction pasteAction) {
		this.pasteAction = pasteAction;
	}
	/**
	 * Create a PasteAction.
	 */
	public PasteActionHandler(IEditorPart editor) {
		super(editor);
		setId("paste");
		setText(GEFMessages.PasteAction_Label);
		// Reuses the workbench's shared paste icons, plain, hover and disabled, with GEF's paste
		// label.
		setImageDescriptor(WorkbenchImages
				.getImageDescriptor("IMG_TOOL_PASTE"));
		setHoverImageDescriptor(WorkbenchImages
				.getImageDescriptor("IMG_TOOL_PASTE_HOVER"));
		setDisabledImageDescriptor(WorkbenchImages
				.getImageDescriptor("IMG_TOOL_PASTE_DISABLED"));
	}

	/**
	 * This override checks the
	 * {@link org.eclipse.gef.ui.actions.Clipboard} contents. If the content is
	 * not <code>null</code>, <code>true</code> is returned.
	 * 
	 */
	protected boolean calculateEnabled() {
		// Enabled when items of this program are on the GEF clipboard, or when the system
		// clipboard holds text and the selection is a text or map target; the last two checks run
		// only when nothing was copied here.
		boolean rc=(getCopiedItems() != null);		
		if(rc==false&&!this.isTextTarget()&&!this.isMapTarget()){
			return false;
		}
		return true;
	}

	private boolean isTextTarget(){
		// True only for a non-empty selection in which every object is a box, label or leader link
		// edit part; for example a box and a label give true, and adding any other edit part gives
		// false.
		boolean textTargets = !getSelectedObjects().isEmpty();
		for(int i = 0; i < getSelectedObjects().size(); i++){
			
			if(!(getSelectedObjects().get(i) instanceof GraphicalEditPart)){
				textTargets = false;
				break;
			}

			GraphicalEditPart part = (GraphicalEditPart)getSelectedObjects().get(i);
			
			if(!(part instanceof BoxEditPart)&&!(part instanceof LabelEditPart)&&!(part instanceof LeaderLinkEditPart)){
				
				textTargets = false;
				break;
			}
		}
		
		if(this.isClipboard() && textTargets){
			return true;
		}

		return false;
	}
		
	private boolean isMapTarget(){
		// True when nothing was copied in this program, something is selected and the system
		// clipboard holds text; run tries it only after isTextTarget fails, so it covers
		// selections with other kinds of parts.
		if(getCopiedItems()==null){
			if(!getSelectedObjects().isEmpty()){
				if(this.isClipboard()){
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isClipboard(){
		// A new SWT clipboard is opened on the current display for each check and disposed before
		// returning; Display.getCurrent is non-null only on the UI thread, so this must run there.
		org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(Display.getCurrent());
		Object toPaste = null;

		List formats = Arrays.asList(clipboard.getAvailableTypeNames());
		// RTF is read when a format named "Rich Text Format" is listed, plain text otherwise;
		// non-null content of either kind counts as pasteable text.
		int index = formats.indexOf("Rich Text Format");
		if(index < 0){
			TextTransfer transfer = TextTransfer.getInstance();
			toPaste = clipboard.getContents(transfer);
		}else{
			RTFTransfer rtf = RTFTransfer.getInstance();
			toPaste = clipboard.getContents(rtf);
		}
		clipboard.dispose();

		if(toPaste != null){
			return true;
		}
		
		return false;
	}
	
	/**
	 * The map items copied in this program, or null. On other content of the system clipboard,
	 * such as text of another program, GEF's transfer finds no bytes of its own and throws
	 * NullPointerException: no items were copied then.
	 */
	private static Object getCopiedItems(){
		try{
			return Clipboard.getDefault().getContents();
		}catch(NullPointerException e){
			return null;
		}
	}
	
	/**
	 * Execute the paste command on the active editor
	 */
	public void run() {

		editor = (MapEditor)this.getWorkbenchPart();
		
		//If old style text target, just do it
		if(isTextTarget()){
			doTextTargetPaste();
		}else if (isMapTarget()){
			pasteAction = new Text2MapPasteAction(this);
			pasteAction.doPaste();
		}else{
			
			//TODO static source and var for clipboard, not good bet!
			List models = (List)getCopiedItems();     
	        
			//Checks if it is allowable to paste onto current context.
			MapItem map=(MapItem) ((MapEditor) this.getWorkbenchPart()).getMapDiagram();
			// The first copied item's diagram stands as the source map for the whole list.
			MapItem srcMap=(MapItem) ((AbstractMapItem) models.get(0)).getDiagram().getProxy();
			// Contexts must be equal; on a mismatch a dialog is shown and nothing is pasted.
			if (contextMatchesOK(map,srcMap)) {
				//TODO correct source and pass along
		    	Point pos=Display.getCurrent().getCursorLocation();
		    	// The cursor is converted from display to viewer-control coordinates and becomes
		    	// the paste offset.
		    	pos=editor.getGraphicalViewer().getControl()
				.toControl(pos);
		    	
				//TODO correct for other mouse end;
				CompoundCommand cmd = PasteActionHandler.getPasteCommand(models, pos, (MapDiagram) ((MapEditor) this.getWorkbenchPart()).getMapDiagram().getMapItem());
				this.execute(cmd);
				
				// Only PasteCommand children carry new items to select; ConnectionCommand children
				// are skipped, so pasted links are not selected.
				List toCreate = new ArrayList();
				for(int i = 0; i < cmd.getChildren().length; i++){
					if(cmd.getChildren()[i] instanceof PasteCommand){
						toCreate.add(((PasteCommand)cmd.getChildren()[i]).getChild());
					}
				}
				
				PasteActionHandler.selectPasted(((MapEditor) this.getWorkbenchPart()).getGraphicalViewer(), toCreate);
			}else {
				showPasteFailedDialog(map,srcMap);
			}
		}
	}
	
	//Just do it the old fashioned way with TextProperty
	private void doTextTargetPaste(){
		
		// One TextProperty read from the clipboard is given to every target part.
		TextProperty toPaste = TextProperty.fromClipboard();		
		List selection = new ArrayList();
		
		for(int i = 0; i < getSelectedObjects().size(); i++){
			
			GraphicalEditPart part = (GraphicalEditPart)getSelectedObjects().get(i);
		
			// Leader link parts pass isTextTarget but get no text and are not reselected.
			if(!(part instanceof LeaderLinkEditPart)){
				selection.add(part);
		
				AbstractMapItem model = (AbstractMapItem)part.getModel();

				SetPropertyCommand cmd = new SetPropertyCommand();
				cmd.setTarget(model);
				cmd.setName("com.obvino.text");
				cmd.setValue(toPaste);
				
				// Each SetPropertyCommand runs on the command stack by itself, so pasting into
				// three parts makes three undo steps.
				editor.getCommandStack().execute(cmd);
			}
		}
		
		GraphicalViewer viewer = editor.getGraphicalViewer();
		viewer.deselectAll();
		// Flush brings the viewer up to date before the selection is rebuilt from the same edit
		// parts.
		viewer.flush();

		for(int i = 0; i < selection.size(); i++){
			GraphicalEditPart part = (GraphicalEditPart)selection.get(i);
			viewer.appendSelection(part);	
		}

	}

	public void setGrid(IGrid grid) {
		this.grid = grid;
	}

	public IGrid getGrid() {
		return grid;
	}

	public MapEditor getEditor() {
		return editor;
	}

	/**
	 * Builds, without executing, a PasteCommand for each non-link and a ConnectionCommand for each
	 * link, in the order of models. The clones are added, never the proxies in models. Items keep
	 * their layout relative to one another, shifted by pos snapped to rootModel's grid.
	 */
	public static CompoundCommand getPasteCommand(List models, Point pos, MapDiagram rootModel){
		
		List toCreate = new ArrayList();
		Map mapping = new HashMap();
		Map reverseMapping = new HashMap();
		CompoundCommand rc = new CompoundCommand();
		
		try{
			
			//TODO at some point i guess it would be good to sync up the box/label content
			for(int i = 0; i < models.size(); i++){
        		// First pass: clone every item and record original-to-clone and clone-to-original
        		// pairs, so the second pass can point references among the copies at one another.
        		IMapItemProxy src = (IMapItemProxy)models.get(i);
        		IMapItemProxy dest = (IMapItemProxy)src.clone();
        		toCreate.add(dest);
        		mapping.put(src.getMapItem(), dest.getMapItem());
        		reverseMapping.put(dest.getMapItem(), src.getMapItem());
        		
        		//TODO but label and box content do
        		//TODO the tricky part here is that only children in the list are to be cloned (else it breaks the content/children corrispondence) 
        		if(src.getMapItem() instanceof IContainer){
        			IContainer srcContainer = (IContainer)src.getMapItem();
        			// Container children are paired by index, which relies on a clone holding the
        			// same children in the same order as its source; each pair joins both maps so
        			// references to those children also resolve to the clones.
        			for(int j = 0; j < srcContainer.getChildren().size(); j++){
                		IContainer destContainer = (IContainer)dest.getMapItem();
        				mapping.put(((IMapItemProxy)srcContainer.getChildren().get(j)).getMapItem(), ((IMapItemProxy)destContainer.getChildren().get(j)).getMapItem());
        				reverseMapping.put(((IMapItemProxy)destContainer.getChildren().get(j)).getMapItem(), ((IMapItemProxy)srcContainer.getChildren().get(j)).getMapItem());
        			}
        		}
        	}

			// Snapped once, so every item is shifted by the same grid-aligned offset.
			org.eclipse.draw2d.geometry.Point snappedPos = rootModel.getGrid().snap(new org.eclipse.draw2d.geometry.Point(pos.x, pos.y));
			for(int i = 0; i < toCreate.size(); i++){
				
				IMapItemProxy toAdd = (IMapItemProxy)toCreate.get(i);
 				GraphicalItem modelItem = (GraphicalItem)toAdd.getMapItem();
				GraphicalItem oldItem = (GraphicalItem)reverseMapping.get(modelItem);
 				Command paste = null;
				
				if(!(modelItem instanceof Link)){	
					PasteCommand cmd = new PasteCommand();					
					IContainer parent = (IContainer)toAdd.getMapItem().getParent();
					// The clone's parent is looked up among the copied originals: if that parent
					// was copied too, its clone becomes the parent, otherwise the parent is kept.
					IContainer newParent = (IContainer)mapping.get(parent);
					if(newParent == null){	//TODO strange logic
	            		cmd.setParent((IContainer)parent);
					}else{
						cmd.setParent((IContainer)newParent);
					}
									
					//Check for interesting things
					List leaders = oldItem.getLeaders();
		   			for(int j = 0; j < leaders.size(); j++){
		   				AbstractMapItem leader =  ((IMapItemProxy)leaders.get(j)).getMapItem();
		   				AbstractMapItem newLeader = (AbstractMapItem)mapping.get(leader);
		   				if(newLeader != null){	//TODO strange logic
		   					modelItem.removeLeader(leader.getProxy());
		   					BackgroundThreadManager.getInstance().setBGMode();
		   					// Only addLeader runs between setBGMode and unsetBGMode of the shared
		   					// BackgroundThreadManager; the removal before it runs outside that
		   					// mode.
		   					modelItem.addLeader(newLeader.getProxy());
		   					BackgroundThreadManager.getInstance().unsetBGMode();
		   		
		   					//On leader links we need to update the linkpoint (LL only)
		   					if(newLeader instanceof Link){
		   				
		   						// The original of modelItem is found by scanning mapping's entries
		   						// for the clone as value.
		   						GraphicalItem src = null;
		   						
		   						Iterator esIt = mapping.entrySet().iterator();
		   						while (esIt.hasNext()) {
		   							Map.Entry entry = (Map.Entry) esIt.next();
		   							if(entry.getValue().equals(modelItem)){
		   								src = (GraphicalItem)entry.getKey();
		   							}
		   						}
		   				
			   					// The new link point is the original's point shifted by the
			   					// unsnapped pos; for example (10, 5) with pos (100, 200) becomes
			   					// (110, 205).
			   					org.eclipse.draw2d.geometry.Point leaderLinkPoint = ((Link)leader).getLeaderLinkPoint(src).getTranslated(pos.x, pos.y);
			   					((Link)newLeader).setLeaderLinkPoint(modelItem, leaderLinkPoint);
			   					modelItem.refreshOffset(); //TODO possibly this should not be done in here
		   					}	
		   				}
		   			}
		   			
		   			//TODO kept for compatibility
		   			Object reference = ((GraphicalItem)modelItem).getPropertyValue("prop reference");
		   			// A PropertyExternRefProperty under "prop reference" gets the clone as its
		   			// parent.
		   			if(reference != null && reference instanceof PropertyExternRefProperty){
		   				((PropertyExternRefProperty)reference).setParent((GraphicalItem)modelItem);
		   			}

		   			cmd.setChild(toAdd);
					
					//Determine if it is possible to paste onto location
		   			//Items should, ofcourse, be moved
					GraphicalItem item = ((GraphicalItem)toAdd.getMapItem());
					
					// Items on a diagram are shifted by snappedPos, snapped to the parent's grid
					// and parented to rootModel; for example a location of (20, 30) with
					// snappedPos (100, 200) becomes the grid point for (120, 230).
					if(cmd.getParent() instanceof MapDiagram){
						item.setLocation(cmd.getParent().getGrid().snap(item.getLocation().getTranslated(snappedPos.x, snappedPos.y)));
						MapDiagram diagram = (MapDiagram)rootModel;
						((PasteCommand)cmd).setParent(diagram);
					}else if(cmd.getParent() instanceof LayerModel){
						if(item.getLocation() != null){
		   					item.setLocation(cmd.getParent().getChildLocation(item.getLocation().getTranslated(snappedPos.x, snappedPos.y), item));
						}
		   				MapDiagram diagram = (MapDiagram)rootModel;
						((PasteCommand)cmd).setParent(diagram.getTopLayer());
					}
					
					paste = (Command)cmd;
				}else{
					
					Link link = (Link)modelItem;
					
					ConnectionCommand cmd = new ConnectionCommand();
					cmd.setLink(link);
					// Ends are resolved against mapping by getConnectionTarget, then cleared on
					// the clone only after they were read into the command.
					cmd.setSource(getConnectionTarget(link.getSource(), mapping));
					cmd.setTarget(getConnectionTarget(link.getTarget(), mapping));
		
					link.unsetSource();
					link.unsetTarget();
		
					paste = (Command)cmd;	
				}
				
				rc.add(paste);
			}
		
        	
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		
		return rc;
	}
	

	/**
	 * Replaces the viewer's selection with the edit parts of the given models; the flush first
	 * creates parts for newly added models, and models with no part in the registry are skipped.
	 */
	public static void selectPasted(GraphicalViewer viewer, List toCreate){

		viewer.deselectAll();
		viewer.flush();
		
		for(int i = 0; i < toCreate.size(); i++){
			//Select component		
			Object editpart = viewer.getEditPartRegistry().get(toCreate.get(i));
			
			if(editpart instanceof EditPart)
				viewer.appendSelection((EditPart)viewer.getEditPartRegistry().get(toCreate.get(i)));
		}
		
	}
	

	/**
	 * Show dialog to notify user that paste was disallowed.
	 */
	private void showPasteFailedDialog(MapItem target,MapItem src){
		Shell workbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        String message="Cannot paste onto a different context: \n You are trying to paste between \'"+src.getContextName ()+"\' and \'"+target.getContextName()+"\' contexts.";
	   	MessageDialog.openInformation(workbenchShell,"Paste disallowed",message);
	}
	
	/**
	 * 
	 * @param target
	 * @param src
	 * @return TRUE - if paste action is allowed
	 */
	
	private boolean contextMatchesOK(MapItem target,MapItem src){
		// Paste is allowed only when the two maps' contexts are equal by equals.
		return target.getContext().equals(src.getContext());
    }
	
	public MapDiagram getMapDiagram(){
		// Reads the editor field, so it works only after run has set it.
		return (MapDiagram)editor.getMapDiagram().getMapItem();
	}
	
}
