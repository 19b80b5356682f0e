package com.obvino.editor.objectCreators;

import com.obvino.common.Constants;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.actions.helpers.MatchInfo;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.commands.SequenceCommand;
import com.obvino.editor.editpolicies.MapNodeEditPolicy;
import com.obvino.editor.editpolicies.SymbolNodeEditPolicy;
import com.obvino.editor.layout.ILayoutManager;
import com.obvino.editor.layout.ILinkInfo;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.parsers.IPropertyHandler;
import com.obvino.editor.styledtext.TextProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.swt.graphics.Point;

/**
 * Creates EMP objects from reaction data.
 * The methods in this class are charged with creating the model objects. 
 * It also takes care of the graphics connected to the model objects 
 * (the arrow decorations),and positions the objects properly.
 */
public class EMPObjectCreator implements IObjectCreator, IViewable {
	private MapItemProxyFactory symbolFactory;
	private MapItemProxyFactory linkFactory;

	private Context empContext;
	private MapItem root;//the container for the model objects

	/**
	 * Node edit policy that works on a model item given directly instead of
	 * taking it from an edit part.
	 *
	 */
	public class MapNodeEditPolicyNoEPReference extends MapNodeEditPolicy{
		AbstractMapItem model;

		public MapNodeEditPolicyNoEPReference(AbstractMapItem model){
			this.model = model;
		}
		/* (non-Javadoc)
		 * @see com.obvino.editor.editpolicies.MapNodeEditPolicy#getModel()
		 */
		@Override
		public AbstractMapItem getModel() {
			return model;
		}

		public void setModel(AbstractMapItem model) {
			this.model = model;
		} 
	}
	
	/**
	 * Link between the node representing the reaction and the object representing the whole reaction
	 *
	 */
	private HashMap<IReactionData, Symbol> data2EP = new HashMap<IReactionData, Symbol>();
	
	public EMPObjectCreator(Context EMPcontext, MapItem root){
		// Only a context named exactly "EMP" is accepted; any other name fails here before the
		// factories are built.
		if(!EMPcontext.getName().equals("EMP")) throw new UnsupportedOperationException();
		empContext = EMPcontext;
		this.root = root;
		initializeFactories();
	}

	private void initializeFactories(){
		// Each call on these factories yields a new, separate process symbol or link object.
		symbolFactory = new MapItemProxyFactory(empContext, "com.obvino.Process");
		linkFactory = new MapItemProxyFactory(empContext, "com.obvino.Link");
	}
	
	/**
	 * Iterates over a list of graphs and creates a node representing the reaction, its port nodes and arrows for each reactant and product
	 * @param data - a list of graphs 
	 */
	public void createObjects(List<IReactionData> data){
		int counter = 0;
		Iterator<IReactionData> it = data.iterator();
		while(it.hasNext()){
			counter++;
			IReactionData reactionData = it.next();
			
			// Every reaction must have at least one reactant and one product, since the first of
			// each is read with get(0) further down.
			int srcCount = reactionData.getReactants().size(), productCount = reactionData.getProducts().size();
			Point currPos = new Point(0, 0);
			// The position is always (0, 0), so every reaction symbol starts at the same origin.
			if(currPos == null) currPos = new Point(5, 5);
			MapItem symbol = (MapItem)symbolFactory.getNewObject();
			CreateCommand command = new CreateCommand();
			command.setParent((IContainer)root.getMapItem());
			command.setChild(symbol);
			GraphicalItem model = (GraphicalItem)symbol.getProxy().getMapItem();
			model.setLocation(new org.eclipse.draw2d.geometry.Point(currPos.x, currPos.y));
			// Over five reactants or products on either side, the symbol must be taller; this has
			// to happen before execute so the command carries the extra layout data.
			if(srcCount > 5 || productCount > 5) dealWithManySubstances(srcCount, productCount, command);
			// Executing adds the symbol to the root, and its top and bottom links and ports can
			// only be read after this point.
			command.execute();
			//create one reactant
			String portPropertyName = (String)symbol.getMapItem().getPropertyValue("com.obvino.port_prop_name");
			AbstractMapItem topLink = (AbstractMapItem)symbol.getPropertyValue("com.obvino.top link");
			
			topLink.setPropertyValue("com.obvino.targetDecorator", Constants.DECORATION_ARROW);
			AbstractMapItem topPort = (AbstractMapItem)topLink.getPropertyValue("com.obvino.target");
			// The first reactant goes to the ready-made top port, and the first product to the
			// bottom port; only the rest get new legs.
			MatchInfo reactant = (MatchInfo)reactionData.getReactants().get(0);
			topPort.setPropertyValue(portPropertyName, new TextProperty(reactant.getTextStyleElements()));
			topPort.setPropertyValue("com.obvino.stoichiometric coefficient", reactant.getCoefficient());
			//create one product
			AbstractMapItem bottomLink = (AbstractMapItem)symbol.getPropertyValue("com.obvino.bottom link");
			AbstractMapItem bottomPort = (AbstractMapItem)bottomLink.getPropertyValue("com.obvino.target");
			MatchInfo product = (MatchInfo)reactionData.getProducts().get(0);
			bottomPort.setPropertyValue(portPropertyName, new TextProperty(product.getTextStyleElements()));
			bottomPort.setPropertyValue("com.obvino.stoichiometric coefficient", product.getCoefficient());
			//create other reactants
			if(srcCount > 1)
				for(int i = 1; i < srcCount; i++){
					MatchInfo reactantInfo = (MatchInfo)reactionData.getReactants().get(i);
					// Sign -1 puts the extra reactant legs above the centre.
					createLeg((Symbol)symbol.getMapItem(), i, -1, new TextProperty(reactantInfo.getTextStyleElements()), reactantInfo.getCoefficient(), portPropertyName);
				}
				
			//create other products
			if(productCount > 1)
				for(int i = 1; i < productCount; i++){
					MatchInfo productInfo = (MatchInfo)reactionData.getProducts().get(i);
					createLeg((Symbol)symbol.getMapItem(), i, 1, new TextProperty(productInfo.getTextStyleElements()), productInfo.getCoefficient(), portPropertyName);
				}
			
			// This mapping is what createLinks later uses to find the symbol for each reaction, so
			// it must be filled before links are made.
			data2EP.put(reactionData, (Symbol)model);
		}
	}

    /**
     * Basic method for adding ports&arrows connected to a node. 
     * @param core - the core node of the symbol (the glint)
     * @param i - the port index (used to define subs position around the EP)
     * @param sign - 1 if product, -1 if source
     * @param portData - the text to be displayed at the port (corresponds to a substance name)
     */
    private void createLeg(Symbol core, int i, int sign, Object portData, Object koeff, String portPropertyName){
         	// The result is discarded, so only the constructor's side effects, if any, remain.
         	new SymbolNodeEditPolicy();
         	CreateConnectionRequest legRequest = new CreateConnectionRequest();
         	legRequest.setLocation(new org.eclipse.draw2d.geometry.Point(0, 0));
         	legRequest.setType("connection start"); 
         	// This also stores the start command on the request, which the completion step then
         	// reads back.
         	Command startLegCommand = getConnectionCreateCommand(legRequest, core);
         	legRequest = new CreateConnectionRequest();
         	legRequest.setLocation(new org.eclipse.draw2d.geometry.Point(0, 0));
         	legRequest.setType("connection end");
         	legRequest.setStartCommand(startLegCommand);
         	Command legCommand = getConnectionCompleteCommand(legRequest, core);
         	legCommand.execute();
         	//get the port object
         	IMapItemProxy portProxy = ((CreateCommand)((SequenceCommand)legCommand).getCommands().get(0)).getChild();
         	GraphicalItem port = (GraphicalItem)portProxy.getMapItem();
         	int dx, dy;
         	// Odd indices go to the right of the centre and even indices to the left, one grid
         	// step out. For example, with gx = 10: i=1 gives +10 and i=2 gives -10.
         	dx = (i % 2 * 2 - 1) * ((MapDiagram)root.getMapItem()).getGrid().getGx();
         	// Rows grow every two ports. For example, with gy = 10 and sign -1: i=1,2 sit at -10,
         	// and i=3,4 sit at -20.
         	dy = (((i - 1) / 2 + 1)) * ((MapDiagram)root.getMapItem()).getGrid().getGy() * sign;         	
         	org.eclipse.draw2d.geometry.Point portLocation = core.getGeomCenter().getTranslated(dx, dy);
         	port.setLocation(portLocation);
         	if(sign == -1)
         		port.setPropertyValue("com.obvino.port type", Constants.PORT_SOURCE);
             	else if(sign == 1)
             		port.setPropertyValue("com.obvino.port type", Constants.PORT_PRODUCT);
         	port.setPropertyValue(portPropertyName, portData);
         	port.setPropertyValue("com.obvino.stoichiometric coefficient", koeff);
    }

    
    /**
     * Completes the connection started by the request's start command,
     * creating a new port on the core symbol as the target.
	 * @param request
	 * @param core
	 * @return
	 */
	private Command getConnectionCompleteCommand(CreateConnectionRequest request, Symbol core) {

		// A leader start command just takes the core as its leader; no port is created for it.
		if(request.getStartCommand() instanceof AddLeaderCommand){
			AddLeaderCommand cmd = (AddLeaderCommand)request.getStartCommand();
			cmd.setLeader(core.getProxy());
			return cmd;
		} 
		
		Command startCmd = request.getStartCommand();
		ConnectionCommand cmd = null, legCmd = null;
		if(startCmd instanceof SequenceCommand){
			cmd = ((SequenceCommand) startCmd).getLinkCommand();
			legCmd = (ConnectionCommand)((SequenceCommand)startCmd).getAlias("leg");
		}
		else if(startCmd instanceof CompoundCommand)
			cmd = (ConnectionCommand)((CompoundCommand)startCmd).getCommands().get(1);
		else if(startCmd instanceof ConnectionCommand)
			cmd = (ConnectionCommand)startCmd;
		
		//a leg starting at the core gets a fresh start command
		if(legCmd != null){
			// A leg whose source is this core gets a fresh start command and a new sequence,
			// instead of being completed against the old one.
			if(legCmd.getSource() == core){
				SequenceCommand newStartCmd = getStartCommand(request, core); 
				request.setStartCommand(newStartCmd);
				SequenceCommand innerStartCmd = getConnectionCommand(request, core);
				return innerStartCmd;
			}
		}
		
		CompoundCommand rc = getConnectionCommand(request, core);
		
		// Index 0 of a connection command is always the port creation, so its child is the new
		// target port.
		IMapItemProxy proxy = ((CreateCommand)rc.getCommands().get(0)).getChild();
		Port target = (Port)proxy.getMapItem();
		cmd.setTarget(target);
		rc.add(startCmd);
		Link link = cmd.getLink();
		// A free-form process arrow may only start at a free-form process; otherwise null is
		// returned and the caller gets no command.
		if(link.getProxy().getObjectType().equals("Free Form Process Arrow") && !(cmd.getSource() instanceof FreeFormProcess)) return null;
		if(cmd.getSource() instanceof ConnectionTargetItem){
			boolean isSymbolChild = false;
			// A source port that belongs to a symbol, or is being created inside one by the start
			// command, keeps its own port type.
			if(((AbstractMapItem)cmd.getSource()).getParent() instanceof Symbol)
				isSymbolChild = true;			
			else{
				if(startCmd instanceof CompoundCommand){
					for(int i = 0; i < ((CompoundCommand)startCmd).size(); i++){
						Command child = (Command)((CompoundCommand)startCmd).getCommands().get(i);
						if((child instanceof CreateCommand) && 
								(((CreateCommand)child).getChild().getMapItem().equals(cmd.getSource())) && 
								(((CreateCommand)child).getParent() instanceof Symbol)){
							isSymbolChild = true;
							break;
						}
					}
				}
			}
			// A free-standing source port takes the opposite type to the target, so a link runs
			// from source to product or the other way.
			if(!isSymbolChild){
				Integer portType = (Integer)target.getPropertyValue("com.obvino.port type");
				Integer newPortType = null;
				if(portType.equals(Constants.PORT_SOURCE))
					newPortType = Constants.PORT_PRODUCT;
				else if(portType.equals(Constants.PORT_PRODUCT))
					newPortType = Constants.PORT_SOURCE;
				((ConnectionTargetItem)cmd.getSource()).setPropertyValue("com.obvino.port type", newPortType);
			}
		}
		return rc;
	}


	
	/**
	 * creates a starting command for the leg between symbol and a port
	 * @param request
	 * @param core
	 * @return
	 */
	private Command getConnectionCreateCommand(CreateConnectionRequest request, Symbol core) {
		Command rc = getStartCommand(request, core);
		request.setStartCommand(rc);
		return rc;
	}


	/**
	 * returns completed creation command with start command specified  
	 * @param request
	 * @param core
	 * @return
	 */
	private SequenceCommand getStartCommand(CreateConnectionRequest request, Symbol core) {
		SequenceCommand rc = getConnectionCommand(request, core);
		ConnectionCommand cmd = new ConnectionCommand();

		IMapItemProxy linkProxy = (IMapItemProxy)linkFactory.getNewObject();
		Link link =(Link)linkProxy.getMapItem();
		cmd.setLink(link);
		
		// The start link runs from the newly created port, the first command in the sequence.
		IMapItemProxy proxy = ((CreateCommand)rc.getCommands().get(0)).getChild();
		cmd.setSource((Port)proxy.getMapItem());
		cmd.setLabel("Link");
		rc.add(cmd);
		rc.setLinkCommand(cmd);
		return rc;
	}

	
	private SequenceCommand getConnectionCommand(CreateConnectionRequest request, Symbol core) {
		Symbol model = core;
		org.eclipse.draw2d.geometry.Point portLocation = request.getLocation().getCopy();
		// The request location is turned into coordinates relative to the symbol before it is
		// mapped to a child position.
		portLocation.translate(core.getLocation().getCopy().negate());
		portLocation = model.getChildLocation(portLocation);

		SequenceCommand rc = new SequenceCommand();
		
		CreateCommand portCmd = new CreateCommand();
		portCmd.setParent(model);
		IMapItemProxy parentProxy = model.getProxy();

		IMapItemProxy port = parentProxy.createChild("port"); 
		// The port type and the arrow decoration both depend on where the port sits on the symbol.
		port.getMapItem().setPropertyValue("com.obvino.port type", core.getPortType(portLocation));
		portCmd.setChild(port);
		
		Rectangle target = new Rectangle();
		target.setLocation(portLocation);
		portCmd.setLocation(target);
		portCmd.setLabel("create Port ");
		
		rc.add(portCmd);
	
		Link curve = (Link)parentProxy.createChild("process arrow").getMapItem();
		
		curve.setPropertyValue("com.obvino.targetDecorator", core.getDecoratorForLocation(portLocation));
		ConnectionCommand curveCmd = new ConnectionCommand();
		curveCmd.setLabel("create Leg ");
		curveCmd.setLink(curve);
		curveCmd.setSource(core);
		curveCmd.setTarget((IConnectionTarget)port.getMapItem());
		curveCmd.setLabel("Link");
		rc.add(curveCmd);
		// This alias lets the completion step find the leg and check whether its source is the
		// core.
		rc.setAlias("leg", curveCmd);
		return rc;
	}

	
	/**
	 * Corrects symbol size if there are more than 5 substrates/products
	 * @param srcCount
	 * @param productCount
	 * @param command
	 */
	private void dealWithManySubstances(int srcCount, int productCount, CreateCommand command) {
		org.eclipse.draw2d.geometry.Point baseLocation = ((GraphicalItem)command.getChild().getMapItem()).getLocation();
		Map<String, org.eclipse.draw2d.geometry.Point> additionalData = new HashMap<String, org.eclipse.draw2d.geometry.Point>(3);
		//corrections for location of the ports and center if additional rows of ports are required
		int topHeight = (Math.max((srcCount - 5) / 2 + 2, 1) + 1) * ((MapDiagram)root.getMapItem()).getGrid().getGy();
		int bottomHeight = (Math.max((productCount - 5) / 2 + 2, 1) + 1) * ((MapDiagram)root.getMapItem()).getGrid().getGy();
		additionalData.put("top", baseLocation);
		// The centre sits below the top by the top height, and the bottom sits below the centre by
		// the bottom height.
		additionalData.put("center", baseLocation.getTranslated(0,topHeight));
		additionalData.put("bottom", baseLocation.getTranslated(0, topHeight + bottomHeight));
		command.setAdditionalData(additionalData);
	}
	

	/**
	 * Create links between objects (view)
	 * Note that the source and the destination are the port objects, not the symbol objects.
	 */
	public void createLinks(AbstractMapItem rootItem, ILayoutManager layoutManager){ 
		Iterator<ILinkInfo> edgesIt = layoutManager.iterator();
		while(edgesIt.hasNext()){
			ILinkInfo linkInfo = edgesIt.next();
			// Both ends must be reactions that were placed by createObjects; otherwise the lookup
			// is null and getPort fails.
			Symbol epSrc =  data2EP.get(linkInfo.getSrcData());			
			IMapItemProxy srcPort = getPort(linkInfo, epSrc);
			Symbol epTarg = data2EP.get(linkInfo.getDestData());
			IMapItemProxy destPortEP = getPort(linkInfo, epTarg);
			CreateConnectionRequest startRequest = new CreateConnectionRequest(); 
			startRequest.setLocation(((GraphicalItem)srcPort.getMapItem()).getLocation());
			startRequest.setType("connection start");
			startRequest.setFactory(new MapItemProxyFactory(empContext,"com.obvino.Link"));
			// This one edit policy is used for both ends: the model is the source port first and
			// the destination port afterwards.
			MapNodeEditPolicyNoEPReference mapNodeEP = new MapNodeEditPolicyNoEPReference(srcPort.getMapItem());
			Command cc = mapNodeEP.getCommand(startRequest);
	             
			CreateConnectionRequest endRequest = new CreateConnectionRequest();
			// The end request uses the source port's location, not the destination's.
			endRequest.setLocation(((GraphicalItem)srcPort.getMapItem()).getLocation());
			endRequest.setType("connection end");
			endRequest.setFactory(new MapItemProxyFactory(empContext,"com.obvino.Link"));
			endRequest.setStartCommand(startRequest.getStartCommand());
			mapNodeEP.setModel(destPortEP.getMapItem());
			Command cc2 = mapNodeEP.getCommand(endRequest);
	        	cc2.execute();
		((ConnectionCommand)cc).getLink().setPropertyValue("com.obvino.router", new Integer(1));
		}
	}

	
	
	/**
	 * Finds the child of the symbol whose port text equals the link's common port name
	 * @param linkInfo
	 * @param parent
	 * @return the matching child, or <code>null</code> if there is none
	 */
	private IMapItemProxy getPort(ILinkInfo linkInfo, Symbol parent) {
		IMapItemProxy match = null; 
		String portPropertyName = (String)parent.getPropertyValue("com.obvino.port_prop_name");
		for(Object child : parent.getChildren()){
			IMapItemProxy element = (IMapItemProxy)child;
			// Every child must have a text value under the port property name; a child without one
			// fails here.
			String portName = ((TextProperty)element.getMapItem().getPropertyValue(portPropertyName)).toString();
			if(portName.equals(linkInfo.getCommonPortName())){
				match = element;
				break;
			}
		} 
		return match;
	}
	

	/**
	 * Does nothing, returns <code>null</code>
	 */
	public IPropertyHandler getPropertyHandler() {
		// Callers must handle a null property handler.
		return null;
	}

	
	/**
	 * Does nothing
	 */
	public void setPropertyHandler(IPropertyHandler handler) {}

	
	private GraphicalViewer viewer;

	/**
	 * Method is set with the viewer currently displaying contents
	 * by the action that invoked the object creator
	 */
	public GraphicalViewer getViewer() {
		// This stays null until setViewer is called.
		return viewer;
	}


	public void setViewer(GraphicalViewer viewer) {
		this.viewer = viewer;
	}
}
