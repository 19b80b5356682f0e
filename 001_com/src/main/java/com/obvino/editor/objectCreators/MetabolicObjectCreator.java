/*
 * Builds a metabolic map from reaction data by changing the model directly, without a command
 * stack. The constructor checks the context name, sets grid properties on the root diagram and
 * builds one proxy factory per item type. For each reaction, createObjects creates the primary
 * reactant and the primary product compound only once each, keyed by name in the shared created
 * map. It then adds a process, gives each compound a new port, and links the reactant port to the
 * process and the process to the product port.
 */
package com.obvino.editor.objectCreators;

import com.obvino.common.Constants;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.layout.ILayoutManager;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.parsers.IPropertyHandler;
import com.obvino.editor.parsers.MetabolicPropertyHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 
 * 
 * 
 * creates containers (compounds) with their labels, then the reaction, then
 * ports & links
 * 
 * 
 * 
 */

public class MetabolicObjectCreator implements IObjectCreator {

	protected Context metContext;

	protected MapItem root;

	/**
	 * Type ids for creation
	 */
	protected static final String typeLI = "default.Process Input";
	
	protected static final String typeLO = "default.Process Output";

	/**
	 * Factory for creation of input
	 */
	protected MapItemProxyFactory inputLinkFactory;

	/**
	 * Factory for creation of output
	 */
	protected MapItemProxyFactory outputLinkFactory;

	/**
	 * Factory for creation of Process
	 */
	protected MapItemProxyFactory processFactory;

	/**
	 * Factory for Creation of compound
	 */
	protected MapItemProxyFactory compoundFactory;

	/**
	 * Factory for Creation of Label
	 */
	protected MapItemProxyFactory labelFactory;
	
	
	
	/**
	 * Map used for the created items
	 * Keys are the names
	 * Values are the corresponding GraphicalItem elements 
	 */
	protected Map<String,GraphicalItem> created = new HashMap<String,GraphicalItem>();

	
	/**
	 * Both creation paths cast this handler to MetabolicPropertyHandler to add compound and
	 * reaction properties, so it must be that type and must be set before createObjects runs.
	 */
	protected IPropertyHandler propertyHandler;
	
	public MetabolicObjectCreator(Context metabolicContext, MapItem root) {

		// The context name must contain this text. Otherwise construction fails with
		// UnsupportedOperationException before any field is assigned.
		if (!metabolicContext.getName().contains("etabolic")) {
			throw new UnsupportedOperationException();
		}
		metContext = metabolicContext;
		this.root = root;
		// initialize is overridable and is called from the constructor, so a subclass override
		// runs before the subclass's own fields are assigned.
		initialize();
	}

	protected void initialize() {

		initializeGridProperties();
		initializeFactories();
	}

	/**
	 * Sets an 8 by 8 grid with snapping on the root diagram. Root's map item must be a MapDiagram
	 * or the cast fails.
	 */
	protected void initializeGridProperties() {

		((MapDiagram) root.getMapItem()).setPropertyValue(
				"com.obvino.gridSize", new Dimension(8, 8));

		((MapDiagram) root.getMapItem()).setPropertyValue(
				"com.obvino.snap to grid", Constants.ON);
	}

	protected void initializeFactories() {
		
		inputLinkFactory = new MapItemProxyFactory(metContext, typeLI);
		outputLinkFactory = new MapItemProxyFactory(metContext, typeLO);
		labelFactory = new MapItemProxyFactory(metContext,
				"com.obvino.Rich Text Label");
		compoundFactory = new MapItemProxyFactory(metContext,
				"default.Compound");
		processFactory = new MapItemProxyFactory(metContext,
				"default.Process");

	}

	public void createLinks(AbstractMapItem rootItem, ILayoutManager layoutManager) {

		/*
		 * this method is here just to preserve consistency with the superclass
		 * interface
		 */
	}

	@Override
	public void createObjects(List<IReactionData> data) {
				
		Iterator<IReactionData> it = data.iterator();

		while (it.hasNext()) {

			IReactionData reactionData = it.next();

			String srcName = reactionData.getPrimaryReactant();
			String targName = reactionData.getPrimaryProduct();

			// A compound is created only for a name not yet in created, so a name shared by
			// several reactions maps to one compound. For example, reactions A to B and B to C
			// yield three compounds: A, B and C.
			if (!created.containsKey(srcName))
				doCreation(reactionData,true);

			if (!created.containsKey(targName))
				doCreation(reactionData,false);
			
			// processes creation
			
			MapItem reaction = (MapItem) (processFactory.getNewObject());
			root.addChild(reaction);

			GraphicalItem reactionGI = (GraphicalItem) reaction.getMapItem();
			// Every process and compound is placed at the origin, and no layout is applied here.
			reactionGI.setLocation(new Point(0, 0));

			((MetabolicPropertyHandler)propertyHandler).addReactionProperties(reactionGI, reactionData.getAuxiliaryInfo());
			// links creation
			
			// input link first - source compound

			GraphicalItem comGI = created.get(srcName);
			MapItem comMI = (MapItem) comGI.getProxy();

			// Each reaction adds a fresh port to the compound, so a compound used in three
			// reactions ends up with three ports.
			IMapItemProxy port = addPort(comMI, new Point(0, 0),
					Constants.PORT_SOURCE);

			IMapItemProxy linkProxy = (IMapItemProxy) inputLinkFactory.getNewObject();

			Link inLnk = (Link) linkProxy.getMapItem();
			inLnk.setSource((Port) port.getMapItem());
			// The process item itself serves as the link endpoint, cast to Port, rather than a
			// port child of it.
			inLnk.setTarget((Port) reactionGI);

			// For a reversible reaction, the input link gets a triangle decoration at its source
			// end, which is the reactant side.
			if(reactionData.isReversible()){
				inLnk.setPropertyValue("com.obvino.sourceDecorator",
						Constants.DECORATION_TRIANGLE);
			}
			
			
			// output link - target compound
			GraphicalItem prodGI = created.get(targName);
			MapItem prodMI = (MapItem) prodGI.getProxy();
			IMapItemProxy port2 = addPort(prodMI, new Point(0, 0),
					Constants.PORT_PRODUCT);

			IMapItemProxy linkProxy2 = (IMapItemProxy) outputLinkFactory.getNewObject();
			Link outLnk = (Link) linkProxy2.getMapItem();

			outLnk.setSource((Port) reactionGI);
			outLnk.setTarget((Port) port2.getMapItem());
		
		}
		
	}
	
	private void doCreation(IReactionData data, boolean isSubstrate) {

		Point currPos = new Point(0, 0);
		// The leader command is executed directly and is not recorded on any command stack.
		AddLeaderCommand comm = new AddLeaderCommand();
		
		MapItem comp = (MapItem) compoundFactory.getNewObject();
		GraphicalItem model = (GraphicalItem) comp.getMapItem();
		model.setLocation(new Point(currPos.x, currPos.y));
		root.addChild(comp);

		MapItem label = (MapItem) labelFactory.getNewObject();

		LayerModel lm = ((MapDiagram) root.getMapItem())
				.getTopLayer();
		// The label goes to the diagram's top layer, not into the compound, and is tied to the
		// compound only through the leader relation.
		lm.addChild(label);

		comm.setLeader(comp);
		comm.setFollower(label.getProxy());

		comm.execute();

		// the compound name comes from the reactant or product of the reaction
		
		String name;		
		// isSubstrate chooses which of the reaction's primary names this compound stands for. The
		// model is stored under that name before its properties are added.
		if(isSubstrate){
			name = data.getPrimaryReactant();
			created.put(name, model);
		}else{
			name = data.getPrimaryProduct();
			created.put(name, model);			
		}
		
		((MetabolicPropertyHandler)propertyHandler).addCompoundProperties(model,name);
	
		
	}

	private IMapItemProxy addPort(MapItem prot, Point portProt, Integer portType) {

		CreateCommand portCmd = new CreateCommand();
		// The compound's model must be an IContainer to receive the port.
		portCmd.setParent((IContainer) prot.getMapItem());

		IMapItemProxy parentProxy = (IMapItemProxy) prot;

		IMapItemProxy port = parentProxy.createChild("port");
		port.getMapItem().setPropertyValue("com.obvino.port type",
				portType);

		portCmd.setChild( port);

		Rectangle target = new Rectangle();
		target.setLocation(portProt);
		// The rectangle has zero size, so only the location is passed on. The command is executed
		// at once, adding the port to the compound.
		portCmd.setLocation(target);
		portCmd.execute();
		
	
		return port;

	}

	@Override
	public IPropertyHandler getPropertyHandler() {
		return propertyHandler;
	}
	@Override
	public void setPropertyHandler(IPropertyHandler handler){
		this.propertyHandler = handler;
	}
}
