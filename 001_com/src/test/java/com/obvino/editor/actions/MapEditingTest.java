/*
 * Tests that drive a map in the editor's viewer the way palette tools and actions do. Each test
 * builds a GEF request (create, connection, reconnect, delete) or an action, gets the command from
 * the right edit part and runs it on the edit domain's command stack, then checks the map model,
 * often undoing to see it restored. The setup method gives every test a fresh data source, a shell
 * holding the viewer with the editor's root part and part factory, and a proxy editor that hands
 * that stack and viewer to the actions. The helpers share the viewer and stack fields, and part()
 * must lay out the figures before any request that depends on where things are drawn.
 */
package com.obvino.editor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvino.common.Constants;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.editor.MapEditor;
import com.obvino.editor.MapScrollingGraphicalViewer;
import com.obvino.editor.actions.helpers.Text2MapPasteAction;
import com.obvino.editor.edit.ExtRootEditPart;
import com.obvino.editor.edit.GraphicalPartFactory;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.objectCreators.IObjectCreator;
import com.obvino.editor.objectCreators.IObjectCreatorFactory;
import com.obvino.editor.objectCreators.IViewable;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.editor.tools.PropertyToolEntry;
import com.obvino.editor.tools.TemplateToolEntry;
import com.obvino.editor.wizards.ImportExportTestCase;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.Tool;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * A map shown in the editor's viewer (its edit parts and policies, its command stack), edited as
 * the palette tools and the editor's actions do. Map items load their icons, so these tests need
 * a display; without one they are skipped.
 */
public class MapEditingTest extends ImportExportTestCase {

	/**
	 * Name returned by open(), passed to every factory and DAO call so all maps and contexts of a
	 * test live in one data source.
	 */
	private String ds;
	private Shell shell;
	private GraphicalViewer viewer;
	private CommandStack stack;
	/**
	 * Proxy editor given to the action constructors; it answers only the adapter lookups the
	 * actions make.
	 */
	private IEditorPart part;

	@Before
	public void viewer() throws Exception {
		assumeDisplay();
		ds = open();
		shell = new Shell();
		viewer = new MapScrollingGraphicalViewer();
		viewer.createControl(shell);
		// A fixed control size gives the figures an area to lay out and be hit-tested in; every
		// point the tests use lies inside 800 by 600.
		viewer.getControl().setSize(800, 600);
		viewer.setRootEditPart(new ExtRootEditPart());
		viewer.setEditPartFactory(new GraphicalPartFactory());
		// The domain owns the command stack that every create, move and undo in the tests goes
		// through, so undo order follows execution order across helpers.
		DefaultEditDomain domain = new DefaultEditDomain(null);
		domain.addViewer(viewer);
		stack = domain.getCommandStack();
		// The root item of a new map becomes the contents, so the contents part is the diagram's
		// part and diagram() can unwrap it.
		viewer.setContents(newMap(ds, "root", "m", root(ds)).getRootItem());
		// the editor as the actions see it: its command stack and viewer
		part = (IEditorPart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IEditorPart.class },
				new InvocationHandler() {
					// Any method other than getAdapter answers null.
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (!"getAdapter".equals(method.getName()))
							return null;
						// getAdapter(CommandStack.class) gives the shared stack,
						// getAdapter(GraphicalViewer.class) the test viewer, and any other class
						// null; the cast makes the nested conditional typed as Object.
						return args[0] == CommandStack.class ? (Object) stack : args[0] == GraphicalViewer.class ? viewer : null;
					}
				});
	}

	@After
	public void dispose() {
		// The shell is null when the display assumption skipped the test before setup created it,
		// and the after method still runs then.
		if (shell != null)
			shell.dispose();
	}

	private MapDiagram diagram() {
		// The contents' model is a proxy; its map item is the diagram whose children the tests
		// count and reorder.
		return (MapDiagram) ((IMapItemProxy) viewer.getContents().getModel()).getMapItem();
	}

	/**
	 * A click of the palette tool of the type at the point.
	 */
	private IMapItemProxy create(String type, int x, int y) {
		CreateRequest request = new CreateRequest();
		// The factory is bound to the diagram's context and the type name, so the object it makes
		// is a proxy of that type in that context.
		request.setFactory(new MapItemProxyFactory(((MapItem) diagram().getProxy()).getContext(), type));
		request.setLocation(new Point(x, y));
		// The contents part answers the create request, and executing through the stack makes the
		// creation undoable.
		stack.execute(viewer.getContents().getCommand(request));
		// The request keeps the object its factory made, so the caller gets the new proxy without
		// searching the diagram.
		return (IMapItemProxy) request.getNewObject();
	}

	/**
	 * The part of the model, with the figures laid out as the viewer shows them.
	 */
	private EditPart part(Object model) {
		// Flushing applies pending part changes and validation lays out figures at once, so the
		// registry lookup and any bounds read afterwards match what is on screen.
		viewer.flush();
		((FigureCanvas) viewer.getControl()).getLightweightSystem().getUpdateManager().performValidation();
		return (EditPart) viewer.getEditPartRegistry().get(model);
	}

	/**
	 * A link drawn with the link tool from a grid point on the top border of one shape (at 60,60)
	 * to the left border of the other (at 300,200).
	 */
	private CreateConnectionRequest link(IMapItemProxy from, IMapItemProxy to) {
		CreateConnectionRequest request = new CreateConnectionRequest();
		request.setFactory(new MapItemProxyFactory(((MapItem) from).getContext(), "com.obvino.Link"));
		request.setType(RequestConstants.REQ_CONNECTION_START);
		request.setLocation(new Point(140, 60));
		// The source part's start command is stored on the request; the target part's end command
		// builds on it, so only the end command below is executed.
		request.setStartCommand(part(from).getCommand(request));
		request.setType(RequestConstants.REQ_CONNECTION_END);
		request.setLocation(new Point(300, 260));
		stack.execute(part(to).getCommand(request));
		return request;
	}

	private void run(SelectionAction action, Object model) {
		// The action reads the viewer's selection, and update() recomputes enablement and the
		// selected parts before run() acts on them.
		viewer.setSelection(new StructuredSelection(part(model)));
		action.setSelectionProvider(viewer);
		action.update();
		action.run();
	}

	private static Point location(Object proxy) {
		// A copy, so later moves of the item do not change a point a test saved.
		return ((GraphicalItem) ((IMapItemProxy) proxy).getMapItem()).getLocation().getCopy();
	}

	@Test
	public void itemsAreCreatedMovedAndDeletedAndUndone() {
		IMapItemProxy shape = create("com.obvino.Shape", 60, 60);
		assertEquals(1, diagram().getChildren().size());
		Point created = location(shape);
		// The nudge moves the selected part right by 20 pixels, as the assertion below checks.
		run(new NudgeRightAction(part, "com.obvino.editor.nudgeright"), shape);
		assertEquals(created.getTranslated(20, 0), location(shape));
		// what the delete action asks of each selected part
		GroupRequest delete = new GroupRequest(RequestConstants.REQ_DELETE);
		delete.setEditParts(part(shape));
		stack.execute(part(shape).getCommand(delete));
		assertEquals(0, diagram().getChildren().size());
		// Undo goes in reverse: the first undo brings back the deleted shape, the second takes
		// back the nudge, the third the creation.
		stack.undo();
		stack.undo();
		assertEquals(created, location(shape));
		stack.undo();
		assertEquals(0, diagram().getChildren().size());
	}

	@Test
	public void aPortPlacedOnAShapeBorderJoinsTheShapeThere() {
		IMapItemProxy shape = create("com.obvino.Shape", 60, 60);
		GraphicalItem box = (GraphicalItem) shape.getMapItem();
		// a click of the port tool near the middle of the shape's left border
		CreateRequest request = new CreateRequest();
		request.setFactory(new MapItemProxyFactory(((MapItem) shape).getContext(), "com.obvino.Port"));
		// Two pixels inside the left edge at half the height, so the point falls within the shape
		// but next to its border.
		request.setLocation(new Point(box.getLocation().x + 2, box.getLocation().y + box.getSize().height / 2));
		stack.execute(part(shape).getCommand(request));
		IMapItemProxy port = (IMapItemProxy) request.getNewObject();
		assertEquals(port, ((CustomShape) box).getChildren().get(0));
		// The port's x of 0 shows that child locations are relative to the shape and that the port
		// was moved onto the left border.
		assertEquals(0, location(port).x);
	}

	@Test
	public void symbolsAreRotatedAndFlipped() {
		IMapItemProxy process = create("com.obvino.Process", 100, 100);
		Symbol symbol = (Symbol) process.getMapItem();
		// The process symbol's first two children are its ports, saved before the turn so the flip
		// can be compared with them.
		Point top = location(symbol.getChildren().get(0));
		Point bottom = location(symbol.getChildren().get(1));
		run(new RotateAction(part, RotateAction.RIGHT), process);
		// the ports of a vertical symbol lie on a horizontal line after a quarter turn
		assertEquals(location(symbol.getChildren().get(0)).y, location(symbol.getChildren().get(1)).y);
		// The rotation is undone so the flip starts from the original port positions.
		stack.undo();
		run(new FlipActionV(part), process);
		// A vertical flip swaps the two ports' heights: the first port now sits where the second
		// one was, and the reverse.
		assertEquals(bottom.y, location(symbol.getChildren().get(0)).y);
		assertEquals(top.y, location(symbol.getChildren().get(1)).y);
	}

	@Test
	public void anItemIsSentToTheBack() {
		IMapItemProxy first = create("com.obvino.Shape", 60, 60);
		IMapItemProxy second = create("com.obvino.Shape", 300, 60);
		// Order 1 sends the selected item to the back, which is index 0 of the diagram's children.
		run(new OrderAction(part, 1), second);
		assertEquals(second, diagram().getChildren().get(0));
		stack.undo();
		assertEquals(first, diagram().getChildren().get(0));
	}

	@Test
	public void graphLayoutMovesLinkedShapes() {
		IMapItemProxy from = create("com.obvino.Shape", 60, 60);
		IMapItemProxy to = create("com.obvino.Shape", 300, 200);
		link(from, to);
		Point before = location(from);
		// The layout comes back as one command, so a single undo restores every position it
		// changed.
		stack.execute(GraphLayoutAction.getLayoutCommand(diagram()));
		assertFalse(before.equals(location(from)));
		stack.undo();
		assertEquals(before, location(from));
	}

	@Test
	public void aLinkEndIsMovedAlongTheBorderOfATriangle() {
		IMapItemProxy from = create("com.obvino.Shape", 60, 60);
		IMapItemProxy to = create("com.obvino.Shape", 300, 200);
		CreateConnectionRequest request = link(from, to);
		from.setPropertyValue("com.obvino.shape type", Constants.SHAPE_TYPE_TRIANGLE);
		CustomShape triangle = (CustomShape) from.getMapItem();
		// After the link is drawn the shape's first child is the port at the link's source end.
		IMapItemProxy port = (IMapItemProxy) triangle.getChildren().get(0);
		// the link's end dragged onto another point of the triangle's outline
		Point border = triangle.getChildLocation(new Point(0, triangle.getSize().height));
		GraphicalEditPart box = (GraphicalEditPart) part(from);
		ReconnectRequest reconnect = new ReconnectRequest(RequestConstants.REQ_RECONNECT_SOURCE);
		reconnect.setConnectionEditPart((ConnectionEditPart) part(request.getNewObject()));
		reconnect.setTargetEditPart(box);
		// The drop point is that outline point moved into viewer coordinates and then 6 pixels
		// right and down, so the end lands off the outline and must be snapped back onto it.
		reconnect.setLocation(box.getFigure().getBounds().getLocation().getTranslated(border).getTranslated(6, 6));
		stack.execute(box.getCommand(reconnect));
		assertEquals(border, location(port));
	}

	@Test
	public void aLinkBetweenPortsTurnsTheSourcePortOnlyThroughItsCommand() {
		IMapItemProxy from = create("com.obvino.Shape", 60, 60);
		IMapItemProxy to = create("com.obvino.Shape", 300, 200);
		link(from, to);
		// Each shape's first child is the port its end of the first link was attached to.
		IMapItemProxy source = (IMapItemProxy) ((CustomShape) from.getMapItem()).getChildren().get(0);
		IMapItemProxy target = (IMapItemProxy) ((CustomShape) to.getMapItem()).getChildren().get(0);
		// The target port is made a source port, so the new link runs from one source port to
		// another.
		target.setPropertyValue("com.obvino.port type", Constants.PORT_SOURCE);
		CreateConnectionRequest request = new CreateConnectionRequest();
		request.setFactory(new MapItemProxyFactory(((MapItem) from).getContext(), "com.obvino.Link"));
		request.setType(RequestConstants.REQ_CONNECTION_START);
		request.setStartCommand(part(source).getCommand(request));
		request.setType(RequestConstants.REQ_CONNECTION_END);
		// asked while the new link hovers over the target port
		Command complete = part(target).getCommand(request);
		// Asking for the command leaves the source port as it was.
		assertEquals(Constants.PORT_SOURCE, source.getPropertyValue("com.obvino.port type"));
		stack.execute(complete);
		// Only running the command turns the source port into a product port, and the undo below
		// restores the source type.
		assertEquals(Constants.PORT_PRODUCT, source.getPropertyValue("com.obvino.port type"));
		stack.undo();
		assertEquals(Constants.PORT_SOURCE, source.getPropertyValue("com.obvino.port type"));
	}

	@Test
	public void pastedReactionsAreLaidOutAroundAFixedCompound() throws Exception {
		// Sets up the metabolic context whose types the parsed reactions are created with.
		metabolicContext(ds);
		Context metabolic = ContextFactory.getContext(ds, METABOLIC);
		MapItem map = (MapItem) newMap(ds, METABOLIC, "pasted", root(ds)).getRootItem();
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		// Parsing reads the text through the system clipboard, so the reactions are placed there
		// first.
		clipboard.setContents(new Object[] { "A + B -> C\nC -> D + E" }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
		List reactions = Text2MapPasteAction.parse(TextProperty.fromClipboard(), metabolic);
		// made by the editor's creator on the viewer, as Text2MapPasteAction has it
		viewer.setContents(map);
		IObjectCreator creator = IObjectCreatorFactory.getObjectCreator(metabolic, map, true);
		((IViewable) creator).setViewer(viewer);
		creator.createObjects(reactions);
		// Only the compound items among the diagram's direct children are collected, in child
		// order.
		List compounds = new ArrayList();
		List children = diagram().getChildren();
		for (int i = 0; i < children.size(); i++) {
			if ("default.Compound".equals(((MapItem) children.get(i)).getObjectType()))
				compounds.add(children.get(i));
		}
		assertEquals(3, compounds.size());
		// The first compound is marked fixed before the layout runs.
		run(new FixNodesAction(part), compounds.get(0));
		Point fixed = location(compounds.get(0));
		Point free = location(compounds.get(1));
		stack.execute(GraphLayoutAction.getLayoutCommand(diagram()));
		// The layout leaves the fixed compound in place and moves a free one.
		assertEquals(fixed, location(compounds.get(0)));
		assertFalse(free.equals(location(compounds.get(1))));
	}

	/**
	 * A click of the tool at the point of the viewer.
	 */
	private void click(ToolEntry entry, int x, int y) {
		Event event = new Event();
		// The event's widget and coordinates become the MouseEvent's, and button 1 is the left
		// button the tools react to.
		event.widget = viewer.getControl();
		event.x = x;
		event.y = y;
		event.button = 1;
		MouseEvent mouse = new MouseEvent(event);
		// Lays out the viewer's figures so the tool's hit test finds the part under the point.
		part(viewer.getContents().getModel());
		Tool tool = entry.createTool();
		// A tool needs its domain and viewer before activation so its commands go to the shared
		// stack.
		tool.setEditDomain(viewer.getEditDomain());
		tool.setViewer(viewer);
		tool.activate();
		// The move lets the tool find its target under the point before the press and release act
		// on it.
		tool.mouseMove(mouse, viewer);
		tool.mouseDown(mouse, viewer);
		tool.mouseUp(mouse, viewer);
	}

	@Test
	public void toolsApplyTheirPropertiesAndPasteTheirTemplates() throws Exception {
		IMapItemProxy shape = create("com.obvino.Shape", 60, 60);
		Map properties = new HashMap();
		properties.put("com.obvino.lineWidth", new Integer(5));
		// The point 100,100 lies inside the shape created at 60,60, so the property tool applies
		// the line width to it.
		click(new PropertyToolEntry("t", "t", null, null, properties), 100, 100);
		// The value is compared as text, since it may not be kept as an Integer.
		assertEquals("5", String.valueOf(shape.getPropertyValue("com.obvino.lineWidth")));
		// a template as copied: a clone placed relative to the top-left copied item
		IMapItemProxy template = (IMapItemProxy) ((MapItem) shape).clone();
		((GraphicalItem) template.getMapItem()).setLocation(new Point(0, 0));
		click(new TemplateToolEntry("t", "t", null, null, Collections.singletonList(template)), 300, 200);
		assertEquals(2, diagram().getChildren().size());
		// The pasted item is the second child, placed exactly at the click point.
		assertEquals(new Point(300, 200), location(diagram().getChildren().get(1)));
	}

	@Test
	public void pastedTextBecomesReactions() throws Exception {
		Context emp = ContextFactory.createContext(ds, "EMP", "EMP maps");
		// The default tells processes of this context which property holds a port's text, which
		// the assertion on the first port reads.
		emp.getType("com.obvino.Process").setDefaultValue("com.obvino.port_prop_name", "com.obvino.text");
		ContextFactory.saveContext(emp);
		MapItem map = (MapItem) newMap(ds, "EMP", "reactions", root(ds)).getRootItem();
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		// Three lines, of which the middle one has no arrow or equals sign.
		clipboard.setContents(new Object[] { "R1: A + 2 B = C\nno reaction\nC <=> D" }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
		List reactions = Text2MapPasteAction.parse(TextProperty.fromClipboard(), emp);
		// Created without a viewer, straight into the map's model.
		IObjectCreatorFactory.getObjectCreator(emp, map, true).createObjects(reactions);
		List children = ((MapDiagram) map.getMapItem()).getChildren();
		// Two of the three lines gave symbols; the middle line gave none.
		assertEquals(2, children.size());
		Symbol first = (Symbol) ((IMapItemProxy) children.get(0)).getMapItem();
		// the first reactant and product on the symbol's own ports, the second reactant on a new leg
		assertEquals(3, first.getChildren().size());
		assertEquals("A", ((IMapItemProxy) first.getChildren().get(0)).getPropertyValue("com.obvino.text").toString());
	}

	@Test
	public void itemsWithoutThePropertyMatchNone() {
		MapItem shape = (MapItem) create("com.obvino.Shape", 60, 60);
		MapItem other = (MapItem) create("com.obvino.Shape", 300, 60);
		// a process has no line width
		MapItem process = (MapItem) create("com.obvino.Process", 100, 300);
		// Two shapes share the default line width and so match.
		assertTrue(SelectByPropertyAction.isSameValue(shape, other, "com.obvino.lineWidth"));
		assertFalse(SelectByPropertyAction.isSameValue(shape, process, "com.obvino.lineWidth"));
		// The property missing even on both sides still means no match, so a process never matches
		// itself.
		assertFalse(SelectByPropertyAction.isSameValue(process, process, "com.obvino.lineWidth"));
	}

	@Test
	public void labelOfAReopenedMapIsCopiedAndPastedAtTheMouse() throws Exception {
		MapEntity saved = newMap(ds, "root", "labels", root(ds));
		viewer.setContents(saved.getRootItem());
		create(ContextUtil.LABEL_TYPE, 200, 150).setPropertyValue("com.obvino.text", new TextProperty("Hello"));
		// The map is saved and read back so the copy and paste work on a loaded map rather than
		// the one built in memory.
		dao(ds).saveMap(saved);
		final IMapItemProxy reopened = dao(ds).loadMap("labels", root(ds)).getRootItem();
		// the editor of the map read back, showing it in the viewer with its top layer
		MapEditor editor = new MapEditor() {
			{
				setEditDomain((DefaultEditDomain) viewer.getEditDomain());
				setMapDiagram(reopened);
				initializeGraphicalViewer();
			}

			public GraphicalViewer getGraphicalViewer() {
				return viewer;
			}
		};
		LayerModel layer = ((MapDiagram) reopened.getMapItem()).getTopLayer();
		// The label is the top layer's first child; the paste below adds the copy to the same
		// layer.
		viewer.setSelection(new StructuredSelection(part(layer.getChildren().get(0))));
		CopyActionHandler copy = new CopyActionHandler(editor);
		copy.setSelectionProvider(viewer);
		copy.update();
		// what Copy puts on the clipboard
		org.eclipse.gef.ui.actions.Clipboard.getDefault().setContents(copy.getModels());
		PasteActionHandler paste = new PasteActionHandler(editor);
		paste.setSelectionProvider(viewer);
		paste.update();
		paste.run();
		assertEquals(2, layer.getChildren().size());
		IMapItemProxy pasted = (IMapItemProxy) layer.getChildren().get(1);
		assertEquals("Hello", pasted.getPropertyValue("com.obvino.text").toString());
		// at the mouse, on the map's grid
		Point mouse = new Point(viewer.getControl().toControl(shell.getDisplay().getCursorLocation()));
		assertEquals(((MapDiagram) reopened.getMapItem()).getGrid().snap(mouse), location(pasted));
	}

	@Test
	public void textOfAnotherProgramEnablesPaste() throws Exception {
		// text put on the system clipboard by another program, which serves it until this one
		// takes the clipboard back
		Process xclip = null;
		try {
			// Running the clipboard tool fails with an IOException where it is not installed, and
			// the test is then skipped.
			xclip = new ProcessBuilder("xclip", "-selection", "clipboard").start();
		} catch (IOException e) {
			Assume.assumeNoException(e);
		}
		xclip.getOutputStream().write("A + B -> C".getBytes());
		// Closing its input ends the text the tool puts on the clipboard, and waiting lets it
		// finish before this program looks at the clipboard.
		xclip.getOutputStream().close();
		xclip.waitFor();
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		try {
			// nothing selected: the map's part, where the text goes as reactions
			viewer.setSelection(new StructuredSelection(part(viewer.getContents().getModel())));
			// Built with the proxy editor, so paste finds the viewer and stack through the adapter
			// lookups.
			PasteActionHandler paste = new PasteActionHandler(part);
			paste.setSelectionProvider(viewer);
			paste.update();
			// Enablement is decided from text another program owns, before this program has put
			// anything on the clipboard.
			assertTrue(paste.isEnabled());
		} finally {
			// Taking the clipboard back in the finally block stops the other program serving it
			// even when the assertion fails.
			clipboard.setContents(new Object[] { "A + B -> C" }, new Transfer[] { TextTransfer.getInstance() });
			clipboard.dispose();
		}
	}
}
