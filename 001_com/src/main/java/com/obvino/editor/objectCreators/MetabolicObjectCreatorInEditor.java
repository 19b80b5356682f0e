/*
 * Builds the same metabolic map as its parent class, but through the viewer's command stack so the
 * steps go onto that stack. For each reaction that has at least one reactant and one product,
 * compound, label, process and port creation are grouped into one compound command and executed.
 * After that, two connection commands link the reactant port to the process and the process to the
 * product port. Compounds are recorded by name in the inherited created map when their commands
 * are built, so later reactions reuse them.
 */
package com.obvino.editor.objectCreators;

import com.obvino.common.Constants;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.commands.AddLeaderCommand;
import com.obvino.editor.commands.ConnectionCommand;
import com.obvino.editor.commands.CreateCommand;
import com.obvino.editor.edit.MapEditPart;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.TextProperty;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.swt.graphics.Point;

/**
 * Object Creator for embedded editor, creating items through the viewer's
 * command stack.
 * 
 */

public class MetabolicObjectCreatorInEditor extends MetabolicObjectCreator implements IViewable {
	
	/**
	 * This must be set through setViewer before createObjects is called, because every reaction's
	 * commands run on this viewer's command stack.
	 */
	private GraphicalViewer viewer;
	
	public MetabolicObjectCreatorInEditor(Context metabolicContext, MapItem root) {
		super(metabolicContext,root);
	}

	/**
	 * Builds the factories only and leaves the diagram's grid properties unchanged.
	 */
	protected void initialize() {
		
		initializeFactories();
		System.out.println(" coorect init called");

	}
	
	@Override 
	public void createObjects(List<IReactionData> data){
		Iterator<IReactionData> it = data.iterator();

		while (it.hasNext()) {

			IReactionData reactionData = it.next();
			
			int srcCount = reactionData.getReactants().size();
			int productCount = reactionData.getProducts().size();

			// A reaction with no reactants or no products is skipped entirely. For example, a
			// reaction with two reactants and zero products creates nothing.
			if (srcCount > 0 && productCount > 0)
				createObject(reactionData,srcCount,productCount);

		}		
	}
	
	private void createObject(IReactionData reactionData,int srcCount,int productCount ){
		String srcName = reactionData.getPrimaryReactant();
		String targName = reactionData.getPrimaryProduct();	

		CreateCommand cc;

		// Collects compound, process and port creation so they run as one command.
		CompoundCommand all = new CompoundCommand();

		// check for existence of containers
		if (!created.containsKey(srcName))
			all = doCreationInEditor(srcName);
		
		// If the reactant compound already exists, all is still the empty command made above.
		// Otherwise it was replaced by the reactant's compound command, and the product's commands
		// are nested into it. Because names are recorded at build time, a reaction A to A creates
		// one compound that carries both ports.
		if (!created.containsKey(targName))
			all.add(doCreationInEditor(targName));

		
		// process
		cc = new CreateCommand();
		MapItem reaction = (MapItem) processFactory.getNewObject();

		// The process becomes a direct child of the root diagram, placed at the origin with zero
		// size.
		cc.setParent((IContainer) root.getDiagram());
		cc.setChild( reaction);
		cc.setLocation(new Rectangle(0, 0, 0, 0));
		all.add(cc);

		// ports
		
		GraphicalItem comGI = created.get(srcName);
		// Both lookups find an entry because doCreationInEditor stores each compound when its
		// command is built, before anything executes.
		GraphicalItem prodGI = created.get(targName);
		
		// source - compound
		CreateCommand srcPortCrCom = addPort(
				(MapItem) comGI.getProxy(), new Point(0, 0),
				Constants.PORT_SOURCE);
		
		all.add(srcPortCrCom);

		// target - product compound
		CreateCommand targPortCrCom = addPort((MapItem) prodGI.getProxy(),
				new Point(0, 0), Constants.PORT_PRODUCT);
		
		all.add(targPortCrCom);
		// Compounds, process and ports go onto the stack as one entry. The two links below are
		// separate entries, so each reaction leaves three entries.
		this.viewer.getEditDomain().getCommandStack().execute(all);
		
		// create the links 
		// link input creation

		IMapItemProxy linkProxy = (IMapItemProxy) inputLinkFactory.getNewObject();
		ConnectionCommand connCom = new ConnectionCommand();
	
		// The link endpoints are read back from the children of the port and process commands,
		// which have already executed.
		connCom.setSource( (Port)srcPortCrCom.getChild().getMapItem());
		connCom.setTarget( (ConnectionTargetItem) cc.getChild().getMapItem() );
		connCom.setLink((Link) linkProxy.getMapItem());

		
		
		// The triangle is set on the link proxy before the connection command runs and marks the
		// reactant end of a reversible reaction.
		if(reactionData.isReversible()){
			linkProxy.setPropertyValue("com.obvino.sourceDecorator",
					Constants.DECORATION_TRIANGLE);
		}
		
		this.viewer.getEditDomain().getCommandStack().execute(connCom);
		
		// link output creation
	
		IMapItemProxy linkProxy2 = (IMapItemProxy) outputLinkFactory.getNewObject();

		ConnectionCommand connCom2 = new ConnectionCommand();
		
		connCom2.setSource( (ConnectionTargetItem) cc.getChild().getMapItem());
		connCom2.setTarget( (Port)targPortCrCom.getChild().getMapItem());
		connCom2.setLink((Link) linkProxy2.getMapItem());
	
		this.viewer.getEditDomain().getCommandStack().execute(connCom2);	
	
	}
	
	private CompoundCommand doCreationInEditor(String name) {
		CompoundCommand cc = new CompoundCommand();

		Point currPos = new Point(0, 0);
		CreateCommand crCmp = new CreateCommand();
		MapItem comp = (MapItem) compoundFactory.getNewObject();
		
		// The compound gets its name as both hover text and name here, instead of through the
		// property handler used by the base class.
		comp.setPropertyValue( "com.obvino.hover text", new TextProperty(name));
		comp.setPropertyValue( "default.name",new TextProperty(name));
		
		crCmp.setChild(comp);
		crCmp.setParent((IContainer) root.getDiagram());
		crCmp.setLocation(new Rectangle(0, 0, 0, 0));
		cc.add(crCmp);

		AddLeaderCommand comm = new AddLeaderCommand();

		MapItem label = (MapItem) labelFactory.getNewObject();

		LayerModel lm = ((MapDiagram) root.getMapItem())
				.getTopLayer();

		// The label is added to the top layer through the compound command, so undoing the
		// compound command removes it as well.
		CreateCommand crLabel = new CreateCommand();
		crLabel.setParent((IContainer) lm);
		crLabel.setChild(label);
		crLabel.setLocation(new Rectangle(0, 0, 0, 0));
		cc.add(crLabel);
		comm.setLeader(comp);
		comm.setFollower(label.getProxy());
		// The leader command comes after both creation commands, so the compound and the label
		// exist when it runs.
		cc.add(comm);
		
		// The compound is recorded here, before the returned command executes.
		this.created.put(name, (GraphicalItem) comp.getMapItem());
		return cc;

	}
	
	private CreateRequest generateCreateRequest(MapItemProxyFactory factory) {
		CreateRequest request = new CreateRequest();
		request.setFactory(factory);
		return request;
	}
	
	
	@Override
	public GraphicalViewer getViewer() {
		
		return viewer;
	}

	@Override
	public void setViewer(GraphicalViewer viewer) {
		this.viewer = viewer;
	}
	
	
	/**
	 * Converts the SWT point to a draw2d point, sets it on the request, and casts the edit part's
	 * command for that request to CreateCommand.
	 */
	protected CreateCommand setUpGraphics(Point pos, CreateRequest request,
			MapEditPart editPart) {
		request.setLocation(new org.eclipse.draw2d.geometry.Point(pos.x,
				pos.y));
		CreateCommand command = (CreateCommand) editPart.getCommand(request);
		return command;
	}
	
	/**
	 * Unlike the base version, the port child is created on the compound proxy at once, but the
	 * command is returned unexecuted so the caller can add it to its compound command.
	 */
	private CreateCommand addPort(MapItem prot, Point portProt, Integer portType) {

		CreateCommand portCmd = new CreateCommand();
		portCmd.setParent((IContainer) prot.getMapItem());

		IMapItemProxy parentProxy = (IMapItemProxy) prot;

		IMapItemProxy port = parentProxy.createChild("port");
		port.getMapItem().setPropertyValue("com.obvino.port type",
				portType);

		portCmd.setChild( port);

		Rectangle target = new Rectangle();
		target.setLocation(new org.eclipse.draw2d.geometry.Point(portProt.x,
				portProt.y));
		portCmd.setLocation(target);
		return portCmd;

	}

}
