package com.obvino.editor.actions;

import com.obvino.editor.MapEditor;
import com.obvino.editor.edit.LayerEditPart;
import com.obvino.editor.edit.MapEditPart;
import com.obvino.editor.model.AbstractContainer;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.PropertyExternRefProperty;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.operations.TimeTriggeredProgressMonitorDialog;

/**
 * This action clones the selected items/nodes and puts the clones into the
 * internal clipboard
 * 
 */

public class CopyActionHandler extends AbstractClipboardActionHandler{
	
	/**
	 * Orders proxies so that RichTextLabel items sort after all other items. Every other pair
	 * compares equal, and since Collections.sort is stable, those items keep their relative order.
	 */
	public class LabelOrderer implements Comparator{

		public int compare(Object o1, Object o2) {
			// Accepts only IMapItemProxy objects. Any other type throws instead of being ordered.
			if( !(o1 instanceof IMapItemProxy) || !(o2 instanceof IMapItemProxy)){
				throw new ClassCastException("Need to compare two IMapItemProxy objects");
			}else{
				IMapItemProxy item1 = (IMapItemProxy)o1;
				IMapItemProxy item2 = (IMapItemProxy)o2;
				GraphicalItem g1 = (GraphicalItem)item1.getMapItem();
				GraphicalItem g2 = (GraphicalItem)item2.getMapItem();
				if((g1 instanceof RichTextLabel) &&  !(g2 instanceof RichTextLabel)){
					return 1;
				}else if((g2 instanceof RichTextLabel) && !(g1 instanceof RichTextLabel)){
					return -1;
				}else{
					return 0;
				}
			}
		}
		
	}
	
	public CopyActionHandler(IEditorPart editor) {
		super(editor);
		setId("copy");
		setText( GEFMessages.CopyAction_Label );
		setImageDescriptor( WorkbenchImages.getImageDescriptor( "IMG_TOOL_COPY" ) );
		setHoverImageDescriptor( WorkbenchImages.getImageDescriptor( "IMG_TOOL_COPY_HOVER" ) );
		setDisabledImageDescriptor( WorkbenchImages.getImageDescriptor( "IMG_TOOL_COPY_DISABLED" ) );
	}
	
	/**
	 * Copy is disabled when nothing is selected, or when the map itself is the only selection. A
	 * map part selected together with other parts still enables the action, and
	 * getItemsFromEditParts drops the map part later.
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
	
	/**
	 * Get a List of the selected edit parts. This method
	 * returns a clone of the persistent objects associated with
	 * those edit parts not a clone of the edit parts themselves.
	 * 
	 * @return A List of the selected objects
	 */
	protected List<IMapItemProxy> getModels(){
		List clonedItems = new ArrayList();
		Map mapping = new HashMap();
		HashMap reverseMapping = new HashMap();
		List selectedModelItems; 
		
		Point topLeft = new Point(0,0);
		Point minPoint = null;

		Map links = new HashMap();
		List linkTargets = new ArrayList();
		
		// Retrieve the edit parts user has selected.
		List selectedEditParts = getSelectedObjects();
		
		// This deselects layer parts and repeated models in the viewer. The selection is then read
		// again, because the list fetched before may still hold the deselected parts.
		removeDuplicateEditParts(selectedEditParts);
		
		// Re-obtain selected edit parts
		selectedEditParts = getSelectedObjects();
		// Retrieve the proxy objects from the edit parts
		selectedModelItems = getItemsFromEditParts(selectedEditParts);
		// Select items which have a link to a selected item but which itself is not selected
		// However do not select relations of these items which are *not* selected because 
		// this could "grow the selection" in a undesired way.
		selectNotSelectedFollowers(selectedModelItems);
		
		// Maps each original item to its clone in mapping, and each clone back to its original in
		// reverseMapping. Children of Symbol and CustomShape items are not cloned on their own.
		cloneItems(selectedModelItems, clonedItems, reverseMapping, mapping);
		minPoint = findMinPoint(selectedModelItems, topLeft, minPoint);
		// Must run after cloning, because it walks the clones and reads reverseMapping to find
		// their originals.
		addMappingsAndLinks(clonedItems, mapping, reverseMapping, links, linkTargets);
		
		// After we retrieved all cloned children we process the links now
		// because we know which have to be cloned
		Set linkKeys = links.keySet();
		Iterator it = linkKeys.iterator();
		while(it.hasNext()){
			Link link = (Link)((IMapItemProxy)it.next()).getMapItem();
			// Reaction legs are never copied as stand-alone links, except those whose proxy object
			// type is "Free Form Process Arrow".
			if((link instanceof ReactionLeg) && !link.getProxy().getObjectType().equals("Free Form Process Arrow")){
				continue;
			}
			IConnectionTarget source = link.getSource();
			IConnectionTarget target = link.getTarget();
			AbstractMapItem srcParent = ((AbstractMapItem)source).getParent();
			AbstractMapItem tgtParent = ((AbstractMapItem)target).getParent();
			// Do not allow links if at least one of the connected items has *not* been cloned
			if((linkTargets.indexOf(((AbstractMapItem)source).getProxy()) < 0 &&
			  !((srcParent instanceof IContainer) && linkTargets.indexOf(srcParent.getProxy()) >= 0)) ||
			  ((linkTargets.indexOf(((AbstractMapItem)target).getProxy()) < 0) &&
			  !((tgtParent instanceof IContainer) && linkTargets.indexOf(tgtParent.getProxy()) >= 0))) {
				continue;
			}
			try{
				// The cloned link is appended after the item clones, so the loop below rewires it
				// together with them. On CloneNotSupportedException only that link is skipped.
				IMapItemProxy linkDestProxy = (IMapItemProxy)link.getProxy().clone();
				clonedItems.add(linkDestProxy);
				Link linkDest = (Link)linkDestProxy.getMapItem();
				mapping.put(link, linkDest);
			}catch(CloneNotSupportedException e){
				e.printStackTrace();
			}
		}			
			
		// Fall back to the origin if no minimum point is known
		if(minPoint == null) {
			minPoint = new Point(0,0);
		}

		for(int i = 0; i < clonedItems.size(); ++i){
			IMapItemProxy model = (IMapItemProxy)clonedItems.get(i);
			
			GraphicalItem modelItem = (GraphicalItem)model.getMapItem();
				
			// A cloned child still points at the original parent. If that parent was cloned, the
			// clone is reattached to the parent's clone. Otherwise the original parent stays.
			Object newParent = mapping.get(modelItem.getParent());
			if(newParent != null){
				modelItem.setParent((AbstractMapItem)newParent);
			}

			// Get the leaders of the current item
			List leaders = modelItem.getLeaders();

			for(int j = 0; j < leaders.size(); ++j){
				AbstractMapItem leader = ((IMapItemProxy)leaders.get(j)).getMapItem();
				AbstractMapItem newLeader = (AbstractMapItem)mapping.get(leader);
				// Every original leader is removed first, so leaders outside the copied set are
				// dropped rather than shared with the source map.
				modelItem.removeLeader(leader.getProxy());
				// If the leader is not part of the currently selected items
				// do not add it as leader
				if(newLeader != null){
					modelItem.addLeader(newLeader.getProxy());
					// If the leader is a link and the clones leader is the clone of the
					// link do a special handling
					if(newLeader instanceof Link){
						GraphicalItem src = null;
						// Reverse lookup from clone to original by scanning mapping. If several
						// keys map to this clone, the last match wins.
						Iterator esIt = mapping.entrySet().iterator();
						while(esIt.hasNext()){
							Map.Entry entry = (Map.Entry)esIt.next();
							if(entry.getValue().equals(modelItem)){
								src = (GraphicalItem)entry.getKey();
							}
						}
						// The leader link point is shifted by the same offset as the locations.
						// For example, point (50,30) with minPoint (10,10) becomes (40,20). With
						// the (0,0) fallback the point is unchanged.
						Point leaderLinkPoint =
							((Link)leader)
								.getLeaderLinkPoint(src)
								.getTranslated(minPoint.getNegated());
						((Link)newLeader).setLeaderLinkPoint(modelItem, leaderLinkPoint);
						modelItem.refreshOffset();
					}
				}
			}
			
			// The external reference property is pointed at the clone, so it no longer refers to
			// the source item.
			Object reference = modelItem.getPropertyValue("prop reference");
			if(reference != null && reference instanceof PropertyExternRefProperty)  {
				((PropertyExternRefProperty)reference).setParent(modelItem);
			}

			// Only for items that aren't children normalize them to the point
			if((modelItem.getParent() instanceof MapDiagram || modelItem.getParent() instanceof LayerModel) && modelItem.getLocation() != null){
				// Only top-level items, whose parent is the diagram or a layer, are shifted. The
				// locations of children stay relative to their container.
				modelItem.setLocation(modelItem.getLocation().getTranslated(minPoint.getNegated()));
			}
			// Special handling of links
			// Get the source and target model items and add it as 
			// source and target connection
			if(modelItem instanceof Link){
				Link link = (Link)modelItem;
				// Link ends are redirected to cloned targets through mapping, via
				// getConnectionTarget.
				link.setSource(getConnectionTarget(link.getSource(), mapping));
				link.setTarget(getConnectionTarget(link.getTarget(),mapping));
			}
		}
		
		// Sort so that rich text labels come last
		Collections.sort(clonedItems, new LabelOrderer());
		return clonedItems; 
	}
	
	private Point findMinPoint(List selectedModelItems, Point topLeft, Point minPoint){
		//Determine the minPoint so that the "top/left-most" element is on 0, 0
		for(int i = 0; i < selectedModelItems.size(); ++i){
			GraphicalItem modelItem = (GraphicalItem)((IMapItemProxy)selectedModelItems.get(i)).getMapItem();
			if( modelItem.getParent() instanceof MapDiagram || modelItem.getParent() instanceof LayerModel){
				Point location = modelItem.getLocation();
				if(minPoint == null){
					minPoint = location;
				}else if(location.getDistance(topLeft) < minPoint.getDistance(topLeft)){
					minPoint = location;
				}
			}
		}
		return minPoint;
	}
	
	/**
	 * @see org.eclipse.gef.ui.actions.EditorPartAction#run()
	 */
	public void run() {
		IRunnableWithProgress p = new IRunnableWithProgress() {
			public void run(IProgressMonitor mon) {
				// The clones become the GEF clipboard contents. The editor is then told the
				// selection changed, so that actions such as paste can re-evaluate whether they
				// are enabled.
				Clipboard.getDefault().setContents(getModels());

		        IEditorPart activeEditor = (IEditorPart) getWorkbenchPart().getSite().getPage().getActiveEditor();
		        ((GraphicalEditor)activeEditor).selectionChanged(getWorkbenchPart(), getSelection());
			}
		};
		try {
			// Runs in the UI thread, not forked, and cannot be cancelled. A progress dialog
			// appears only if copying takes longer than 1000 ms. Failures are swallowed, so the
			// clipboard may keep its old contents.
			new TimeTriggeredProgressMonitorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 1000).run(false, false, p);
		} catch (InvocationTargetException | InterruptedException e) {
			// cancelled or error so do nothing
		}
	}
	
	/**
	 * Adds the links from the given item to the list of links.
	 * 
	 * @param src The proxy from which the links should be retrieved
	 * @param links Map to store the links
	 * @param linkTargets List which contains the targets of the links
	 */
	private void addLinks(IMapItemProxy src, Map links, List linkTargets){
		// links serves as a set of connection proxies; its values are always null. src is recorded
		// as a link end only if it is an IConnectionTarget. The same proxy can be added more than
		// once.
		GraphicalItem modelItem = (GraphicalItem)src.getMapItem();
		if(modelItem instanceof IConnectionTarget){
			List sources = ((IConnectionTarget)modelItem).getSourceConnections();
			
			for(int j = 0; j < sources.size(); ++j){
				links.put(sources.get(j), null);
			}
			List targets = ((IConnectionTarget)modelItem).getTargetConnections();
			
			for(int j = 0; j < targets.size(); ++j){
				links.put(targets.get(j), null);
			}
			linkTargets.add(src);
		}
	}

	/**
	 * Selects items which have a link to a selected item but which itself is not selected
	 * However do not select relations of these items which are *not* selected because 
	 * this could "grow the selection" in a undesired way.
	 * @param selectedItems List of selected proxies
	 */
	private void selectNotSelectedFollowers(List selectedItems) {
		// Keyed by model item so that the selected proxy can be found for each item.
		HashMap<GraphicalItem, IMapItemProxy> selectedModelItems = new HashMap<>();
		List<GraphicalItem> modelItems = new ArrayList<GraphicalItem>();
		ArrayList targets = new ArrayList();
		HashMap links = new HashMap();
		IMapItemProxy src;
		GraphicalItem modelItem, item, follower;
		int selectedItemsCount = selectedItems.size();
		
		// Get a hash of the selected modelItems again for faster access
		// And save the selected modelItems
		for(int i = 0; i < selectedItemsCount; ++i){
			src = (IMapItemProxy)selectedItems.get(i);
			modelItem = (GraphicalItem)src.getMapItem();
			selectedModelItems.put(modelItem, src);
			modelItems.add(modelItem);
		}

		// get all connections which belongs to a selected item 
		for(int i = 0; i < modelItems.size(); ++i){
			item = (GraphicalItem)modelItems.get(i);
			addLinks(item.getProxy(), links, targets);
			if(item instanceof IContainer){
				List children = ((IContainer)item).getChildren();
				for(int j = 0; j < children.size(); ++j){
					addLinks((IMapItemProxy)children.get(j), links, targets);
				}
			}
		}
		
		// Check each of the selected items and add the follower
		// if it has a link to a selected item
		// In addition we do check the links, because we want the link for
		// which the item has been added to also be added
		for(int i = 0; i < modelItems.size(); ++i){
			item = (GraphicalItem)modelItems.get(i);
			addLinks(item.getProxy(), links, targets);
			// Followers of the item, of every link collected so far, and of a container's children
			// are all appended to selectedItems. modelItems is not extended, so followers of the
			// newly added items are not followed in turn.
			add2selected(item, selectedItems, modelItems );
			Iterator it = links.keySet().iterator();
			while(it.hasNext()){
				Link link = (Link)((IMapItemProxy)it.next()).getMapItem();
				add2selected(link, selectedItems, modelItems );
			}
			if(item instanceof IContainer){// do the same with items contained  by container
				List children = ((IContainer)item).getChildren();
				for(int j = 0; j < children.size(); ++j){
					follower = (GraphicalItem)((IMapItemProxy)children.get(j)).getMapItem();
					add2selected(follower, selectedItems, modelItems );
				}
			}
		}
	}

	/**
	 * Adds a follower, defined by a link, to a modelItem, if no followers are found the procedure skips adding
	 * @param modelItem
	 * @param selectedItems
	 * @param modelItems
	 */
	private void add2selected( GraphicalItem modelItem, List selectedItems, List modelItems ){
		GraphicalItem follower;
		List followers = modelItem.getFollowers();
		// A null followers list means there is nothing to add.
		if(followers == null) return ;
		
		for(int j = 0; j < followers.size(); ++j){
			follower = (GraphicalItem)((IMapItemProxy)followers.get(j)).getMapItem();
			if(!modelItems.contains(follower)){
				// Place the follower item at the end of the list
				selectedItems.remove(follower.getProxy());
				selectedItems.add(follower.getProxy());
			}
		}
	}

	/**
	 * Returns a list of proxy objects constructed from a list of EditParts.
	 * 
	 * @param editparts List of EditParts
	 * @return List of proxy objects
	 */
	protected List getItemsFromEditParts(List editparts) {
		List models = new ArrayList();
		IMapItemProxy src;
		GraphicalEditPart part;
		for(int i = 0; i < editparts.size(); ++i){
			part =(GraphicalEditPart)editparts.get(i);
			// Skips the map part and any part whose model is not a map item proxy.
			if((part instanceof MapEditPart) || !(part.getModel() instanceof IMapItemProxy))
				continue;
			
			src = (IMapItemProxy)part.getModel();
			models.add(src);
		}
		return models;
	}
	
	/**
	 * Deselects layer edit parts and edit parts whose model has already been
	 * seen in the selection.
	 * 
	 * @param selectedEditParts The List of selected EditParts
	 * 
	 * @return always true
	 */
	private boolean removeDuplicateEditParts(List selectedEditParts) {
	 	Set models = new HashSet();
	 	GraphicalEditPart gep;
	 	
	 	MapEditor editor = ((MapEditor)getWorkbenchPart());
		GraphicalViewer viewer = editor.getGraphicalViewer();
		
		// Go through the items and check for duplicates
		for(int i = 0; i < selectedEditParts.size(); ++i){
			gep = (GraphicalEditPart)selectedEditParts.get(i);
			// Layer parts are never copied and are always deselected.
			if(gep instanceof LayerEditPart){
				viewer.deselect(gep);
				continue;
			}
			IMapItemProxy model = (IMapItemProxy)gep.getModel();
			// if it is already in the set deselect it
			if(models.contains(model)){
				viewer.deselect(gep);
			}else{
				models.add(model);
			}
		}

		return true;
	}

	private void cloneItems(List selectedModelItems, List clonedItems, Map reverseMapping, Map mapping) {
		IMapItemProxy dest, src;
		GraphicalItem modelItem;
		int selectedItemsCount = selectedModelItems.size();
		try {
			// One CloneNotSupportedException stops the whole loop, and the items after it are not
			// cloned.
			for(int i=0; i<selectedItemsCount;++i){
				src = (IMapItemProxy)selectedModelItems.get(i);
				modelItem = (GraphicalItem)src.getMapItem();
					// do not copy internal parts of CustomShapes & special Symbols
					if((modelItem.getParent() instanceof Symbol) || (modelItem.getParent() instanceof CustomShape)) continue;
					// Clone the current item
					dest = (IMapItemProxy)((AbstractMapItem)src).clone();
					// Add the clone to the clonedItems List
					clonedItems.add(dest);
					reverseMapping.put(dest.getMapItem(),modelItem);
					mapping.put(modelItem, dest.getMapItem());
				
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	private void addMappingsAndLinks(List clonedItems, Map mapping, Map reverseMapping, Map links, List linkTargets) {
		for(int i = 0; i < clonedItems.size(); ++i){
			GraphicalItem clonedItem = (GraphicalItem)((IMapItemProxy)clonedItems.get(i)).getMapItem();
			//get the leading object, which has been copied to produce a clonedItem
			GraphicalItem srcItem = (GraphicalItem)reverseMapping.get(clonedItem);
			addLinks(srcItem.getProxy(), links, linkTargets);
			// If the current item is a container it is necessary to check it's children
			if(clonedItem instanceof AbstractContainer){
				// Pairs children by index. This relies on each clone holding its children in the
				// same order and number as its source.
				List srcChildren = ((AbstractContainer)srcItem).getChildren();
				List clonedChildren = ((AbstractContainer)clonedItem).getChildren();
				// get all children but save the previous hierarchy
				for(int j = 0; j < srcChildren.size(); ++j){
					IMapItemProxy srcChild = (IMapItemProxy)srcChildren.get(j);
					IMapItemProxy clonedChild = (IMapItemProxy)clonedChildren.get(j);
					reverseMapping.put(clonedChild.getMapItem(), srcChild.getMapItem());
					mapping.put(srcChild.getMapItem(), clonedChild.getMapItem());
				}
				if(!clonedChildren.isEmpty()){
					// Recurses into nested containers so that grandchildren are also mapped and
					// their links collected.
					addMappingsAndLinks(clonedChildren, mapping, reverseMapping, links, linkTargets);
				}
			}
		}

	}

	
	
}
