/*
 * Customises the GEF edit domain of the map editor to handle mouse and keyboard shortcuts and a
 * read-only mode. A double click is recorded and handled on the following mouseUp by opening a
 * styled-text dialog whose result is stored through a SetPropertyCommand. A single left click,
 * when the preferred action is "openlink", follows a link found in the clicked text or in the
 * shape's url property. openURL dispatches on the link prefix to a browser, to map opening by path
 * or id, or to a file in the data source's folder store. F2 shows a part's help text as a tooltip
 * kept on screen. While readOnly is set, getCommandStack hands out a shared ReadOnlyCommandStack
 * instead of the domain's own stack.
 */
package com.obvino.editor;

import com.obvino.common.Util;
import com.obvino.dao2.DAO;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.commands.SetPropertyCommand;
import com.obvino.editor.edit.BaseEditPart;
import com.obvino.editor.edit.BoxEditPart;
import com.obvino.editor.edit.LabelEditPart;
import com.obvino.editor.edit.OutlineItemEditPart;
import com.obvino.editor.figures.BoxFigure;
import com.obvino.editor.figures.LabelFigure;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.repository.PopupMenuActionDelegate;
import com.obvino.editor.styledtext.StyledTextEditDialog;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.SubstitutionHelper;
import com.obvino.editor.styledtext.TextProperty;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.text.StyledTextFlow;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.IPropertySource;

public class MapEditDomain extends DefaultEditDomain {

	/**
	 * One stack instance shared by every read-only domain; it is returned in place of the real
	 * stack while readOnly is true.
	 */
	private static final ReadOnlyCommandStack readOnlyCommandStackInstance = new ReadOnlyCommandStack();
	/**
	 * Public switch read on every getCommandStack call, so changing it takes effect right away.
	 */
	public boolean readOnly = false;

	public MapEditDomain(IEditorPart editorPart) {
		super(editorPart);
	}

	/**
	 * Set by mouseDoubleClick and cleared by the mouseUp that consumes it; non-null only between
	 * those two events.
	 */
	private MouseEvent doubleClickEvent = null;

	/**
	 * Remember that we've got a double click event
	 * 
	 * @param mouseEvent
	 * @param viewer
	 */
	public void mouseDoubleClick(MouseEvent mouseEvent, EditPartViewer viewer) {
		doubleClickEvent = mouseEvent;
	}

	@Override
	public void mouseUp(MouseEvent mouseEvent, EditPartViewer viewer) {
		String preferredAction = ModelPlugin.getDefault().getDoubleClickAction(); 
		// a single left click opens a link if that is the preferred action;
		// a double click always starts the text editing
		if (doubleClickEvent == null && mouseEvent.button == 1) {
			// The first click of a double click also reaches here, because doubleClickEvent is not
			// yet set, so a link can be opened before the double click is recorded.
			Point clickLocation = new Point(mouseEvent.x, mouseEvent.y);
			if ("openlink".equals(preferredAction)) 
				openLink(viewer, clickLocation);
		}

		// The active tool finishes its own mouse-up handling before the text dialog opens.
		super.mouseUp(mouseEvent, viewer);

		// Uses the stored double-click coordinates rather than those of this mouseUp event to find
		// the part to edit.
		if (doubleClickEvent != null) {
			Point location = new Point(doubleClickEvent.x, doubleClickEvent.y);
			fastEdit(viewer, location);

			doubleClickEvent = null;
		}
	}

	@Override
	public void keyUp(KeyEvent keyEvent, EditPartViewer viewer) {
		// The cast assumes the single selected part is a BaseEditPart.
		if (keyEvent.keyCode == SWT.F2
				&& viewer.getSelectedEditParts().size() == 1) {
			BaseEditPart part = (BaseEditPart) viewer.getSelectedEditParts()
					.get(0);
			IFigure partFigure = part.getFigure();
			IFigure toolTip = part.getHelpText();
			if (toolTip != null) {
				F1TooltipHelper helper = new F1TooltipHelper(viewer
						.getControl(), getEditorPart());
				// The bottom-right corner of the part, converted from figure to absolute viewer
				// coordinates and then to display coordinates, is the preferred tooltip position.
				Point d2dLoc = partFigure.getBounds().getBottomRight();
				partFigure.translateToAbsolute(d2dLoc);

				org.eclipse.swt.graphics.Point location = new org.eclipse.swt.graphics.Point(
						d2dLoc.x, d2dLoc.y);

				location = viewer.getControl().toDisplay(location);

				Rectangle displaySize = Display.getCurrent().getBounds();

				// Width hint 400 wraps the text. Example: on a 1920x1080 display with a preferred
				// size of 300x120, minLocation is (1570, 910), so a part corner at (1800, 500)
				// puts the tooltip at (1570, 500).
				Dimension prefferedSize = toolTip.getPreferredSize(
						400, -1);

				// keep the tooltip inside the display
				Point minLocation = new Point(
						displaySize.width
								- Math
										.min(prefferedSize.width,
												400)
								- 50, displaySize.height - prefferedSize.height
								- 50);

				toolTip.setMaximumSize(new Dimension(
						400, -1));

				// Taking the minimum of each coordinate pulls the tooltip left or up only when it
				// would run past the display edge.
				helper.displayToolTipNear(partFigure, toolTip, Math.min(
						minLocation.x, location.x), Math.min(minLocation.y,
						location.y));
			}
		}
		super.keyUp(keyEvent, viewer);
	}

	/**
	 * Edits the text of a box, label or outline item under the given point; any other part, or one
	 * whose model has no text property, is left alone.
	 */
	private void fastEdit(EditPartViewer viewer, Point location) {
		EditPart part = viewer.findObjectAt(location);

		if (part != null
				&& (part instanceof BoxEditPart
						|| part instanceof LabelEditPart || part instanceof OutlineItemEditPart)) {
			StyledTextViewer textViewer = new StyledTextViewer();

			// find the text of the selected object
			AbstractMapItem model = ((IMapItemProxy) part.getModel())
					.getMapItem();
			Object propId = null;
			propId = "com.obvino.text";

			TextProperty textProperty = (TextProperty) model
					.getPropertyValue(propId);

			if (textProperty != null) {
				textViewer.setText(textProperty.getValue());

				Dimension size = ((SizeProperty) model
						.getPropertyValue("com.obvino.size")).getValue();

				StyledTextEditDialog dialog = new StyledTextEditDialog(viewer
						.getControl().getShell(), textViewer, size, model);
				// Keeps the dialog at least 100 pixels from the top-left corner, e.g. a point at
				// (20, 300) becomes (100, 300).
				dialog.setLocation(new org.eclipse.swt.graphics.Point(Math.max(
						location.x, 100), Math.max(location.y, 100)));
				dialog.open();

				// The command is built from the viewer's source after the dialog returns and
				// executed on the editor's command stack even when the text is unchanged, so the
				// edit can be undone.
				SetPropertyCommand command = new SetPropertyCommand();
				command.setTarget(model);
				command.setName(propId);
				command.setValue(new TextProperty(textViewer.getSource(), size,
						model));

				((MapEditor) getEditorPart()).getCommandStack().execute(command);

				// Flushing between deselect and reselect makes the viewer process the pending
				// changes before the edited part is selected again.
				viewer.deselectAll();
				viewer.flush();
				viewer.appendSelection(part);
			}
		}
	}

	/**
	 * Only box and label parts are considered. A link inside the clicked paragraph takes priority;
	 * otherwise the shape url property is used.
	 */
	private void openLink(EditPartViewer viewer, Point location) {
		EditPart clickPart = viewer.findObjectAt(location);

		StyledTextViewer text = null;
		if (clickPart instanceof BoxEditPart) {
			BoxEditPart boxPart = (BoxEditPart) clickPart;
			BoxFigure figure = (BoxFigure) boxPart.getFigure();
			text = figure.getText();
		} else if (clickPart instanceof LabelEditPart) {
			LabelFigure figure = (LabelFigure) ((LabelEditPart) clickPart)
					.getFigure();
			text = figure.getText();
		}

		boolean handled = false;
		if (text != null) {
			handled = handleText(text, location);
		}

		// The shape url is expanded through SubstitutionHelper, which computes all variables and
		// replaces them in the text; the result is converted back to a string with TextProperty.
		if (!handled
				&& (clickPart instanceof BoxEditPart || clickPart instanceof LabelEditPart)) {
			String url = (String) ((AbstractMapItem) clickPart.getModel())
					.getPropertyValue("com.obvino.shape url");
			if (url != null && !"".equals(url)) {
				SubstitutionHelper tmp = new SubstitutionHelper(null);
				tmp.init((IPropertySource) clickPart.getModel(),
						"com.obvino.shape url");
				tmp.setText(new TextProperty(url).getValue());
				tmp.calculateAllVariables();
				List newText = tmp.replaceVariables(tmp.getText());
				url = new TextProperty(newText, TextProperty.AUTO_SIZE, null)
						.toString();

				// If substitution leaves an empty string, nothing is opened.
				if (!"".equals(url))
					openURL(url);
			}
		}
	}

	/**
	 * Find if the editPart has a link in the text where the user has clicked
	 * 
	 * @param text
	 * @param location
	 */
	public boolean handleText(StyledTextViewer text, Point location) {
		// find the element of styledTextFlow, where are coordinates
		String url = null;
		// A caret position of -1 means the point is not over any text, so no link is followed.
		int caretPos = text.getCaretPosition(location.x, location.y, -1);
		if (caretPos != -1) {
			StyledTextFlow flow = text.getParagraphByPos(caretPos);
			if (flow.getUrl() != null) {
				url = flow.getUrl();
				return openURL(url);
			}
		}
		return false;
	}

	/**
	 * Returns true when the prefix was recognised and the target opened; an unrecognised prefix,
	 * or an efile link that fails with a DAOException, returns false. Prefixes are matched
	 * case-sensitively.
	 */
	private boolean openURL(String url) {
		if (url.startsWith("http://")) {
			Util.openBrowser(url);
			return true;
		} else if (url.startsWith("emp://")) {
			// the path keeps its leading slash
			MapFactory2.openMap(getEditorPart().getSite()
					.getWorkbenchWindow(), getDsName(),
					url.substring(5),
					new NullProgressMonitor());
			return true;
		} else if (url.startsWith("empid://")) {
			// Everything after the eight-character prefix is passed on as the map id.
			MapFactory2.openMapByID(getEditorPart().getSite()
					.getWorkbenchWindow(), getDsName(),
					url.substring(8),
					new NullProgressMonitor());
			return true;
		} else if (url.startsWith("epeiid://")) {
			// Whitespace is trimmed from the child id before the lookup.
			MapFactory2.openMapByChildID(getEditorPart().getSite()
					.getWorkbenchWindow(), getDsName(),
					url.substring(9).trim(),
					new NullProgressMonitor());
			return true;
		} else if (url.startsWith("efile://")) {
			try {
				// the path keeps its leading slash
				String fullPath = url.substring(7);

				String fileName = "";

				StringTokenizer tmp = new StringTokenizer(fullPath, "/");
				while (tmp.hasMoreTokens()) {
					fileName = (String) tmp.nextElement();
				}

				String folderPath = fullPath.substring(0, fullPath.length()
						- fileName.length());

				// The trailing slash is removed except from the root, so "/docs/" becomes "/docs"
				// while "/" stays "/".
				if (!"/".equals(folderPath) && folderPath.endsWith("/"))
					folderPath = folderPath.substring(0,
							folderPath.length() - 1);

				// Folder files are looked up by name in a map from file name to file id.
				Integer folderID = FolderFactory.getFolder(getDsName(),
						folderPath).getId();

				DAO dao = DBUtil.getDao(getDsName());
				Map files = dao.getFolderFiles(folderID);
				String fileID = (String) files.get(fileName);

				// A missing name is turned into a DAOException so that the catch below reports it
				// like any other data access failure.
				if (fileID == null) {
					throw new DAOException("File " + fileName
							+ " in folder " + folderPath + " doesn't exist");
				}

				PopupMenuActionDelegate
						.openFile(dao, fileName, fileID);

				return true;
			} catch (DAOException e) {
				// The error dialog shows the full link and the exception message; the method then
				// returns false.
				MessageDialog.openError(getEditorPart().getSite().getShell(),
						"Error", url + " can't be started\n" + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Data source name of the map diagram in this editor's input; it is used by every map and file
	 * lookup above.
	 */
	private String getDsName() {
		IMapEntity entity = ((MapEditorInput) getEditorPart().getEditorInput())
				.getMapDiagram();
		return entity.getDsName();
	}

	/**
	 * If this editor is readonly, return a command stack which does nothing.
	 */
	@Override
	public CommandStack getCommandStack() {
		// Command-based changes made through this domain's stack are sent to the shared read-only
		// stack while the flag is set.
		if (readOnly) {
			return readOnlyCommandStackInstance;
		} else {
			return super.getCommandStack();
		}
	}

}
