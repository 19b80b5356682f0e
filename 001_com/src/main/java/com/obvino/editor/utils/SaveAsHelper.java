/*
 * Exports a map diagram as an image file and as HTML pages whose clickable areas line up with that
 * image. The helper either adopts a live graphical viewer or builds an offscreen one on a new
 * Shell from the map input. HTML export first renders a PNG through performImageSaveAs. It then
 * walks the viewer's edit part registry to gather each item's properties, the link rectangles
 * inside box and label text, and each item's outline, all shifted so that (0,0) is the image's
 * top-left corner. FreeMarker templates loaded from the classpath turn that model into either a
 * frameset with a properties page or one standalone page. While painting, the grid, image and link
 * flags are applied to the map part and the editor's static link flag, and both are reset after
 * the file is written.
 */
package com.obvino.editor.utils;

import Acme.JPM.Encoders.GifEncoder;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.FolderFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Folder;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.EditorRuntimeException;
import com.obvino.editor.MapEditor;
import com.obvino.editor.MapFactory2;
import com.obvino.editor.MapScrollingGraphicalViewer;
import com.obvino.editor.edit.BoxEditPart;
import com.obvino.editor.edit.ExtRootEditPart;
import com.obvino.editor.edit.GraphicalPartFactory;
import com.obvino.editor.edit.LabelEditPart;
import com.obvino.editor.edit.LayerEditPart;
import com.obvino.editor.edit.MapEditPart;
import com.obvino.editor.figures.BoxFigure;
import com.obvino.editor.figures.LabelFigure;
import com.obvino.editor.image.GDIPlusGraphicsManagerStub;
import com.obvino.editor.image.WMFGraphics;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.Nomenclature;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.ICollectionProperty;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.SubstitutionHelper;
import com.obvino.editor.styledtext.TextProperty;
import com.sun.jimi.core.Jimi;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.StyledTextFlow;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;

public class SaveAsHelper {
	
	private GraphicalViewer graphicalViewer;

	private IEditorInput input;
	
	/**
	 * In performImageSaveAs, 0 selects WMF output and any other value selects the raster path; the
	 * id-based constructor never assigns it, so the default 5 gives raster output there.
	 */
	private int type = 5;
	
	/**
	 * Passed to MapEditPart.setGrid while painting; performImageSaveAs clears it when the diagram
	 * has no grid model, and it stays false for later calls on this helper.
	 */
	private boolean grid = true;
	
	private boolean isimage = true;
	
	/**
	 * Inverted into MapEditor.m_isNotLabelLisk for the duration of painting.
	 */
	private boolean islink = true;
	
	/**
	 * Decides in processTemplate whether to write a frameset with a properties page or a single
	 * standalone page.
	 */
	private boolean exportProperties = true;
	
	public SaveAsHelper(int type, boolean grid, boolean isimage, boolean islink, boolean exportProperties, IEditorInput input, GraphicalViewer graphicalViewer) {
		this.type = type;
		this.grid = grid;
		this.isimage = isimage;
		this.islink = islink;
		this.exportProperties = exportProperties;
		// The input must be stored before initGraphicalViewer runs, because that method reads the
		// diagram through getMapDiagram.
		this.input = input;
		
		if (graphicalViewer != null){			
			setGraphicalViewer(graphicalViewer);
		}else{
			initGraphicalViewer();
		}		
	}
	
	/**
	 * Loads the map by id from the named data source and builds an offscreen viewer for it; with
	 * exportProperties false, HTML export writes standalone pages, and type keeps its default, so
	 * images are raster.
	 */
	public SaveAsHelper(String id, Integer folder, boolean grid, boolean isimage, boolean islink, String dsName){
		this.grid = grid;
		this.isimage = isimage;
		this.islink = islink;
		this.exportProperties = false;		
		
		IEditorInput input = null;
		try {
			 MapEntity me = DBUtil.getDao(dsName).getMapByID(id);			 
			 input = MapFactory2.loadMap(dsName, me.getName(), folder);			
		} catch (DAOException e) {
			// A lookup failure is rethrown unchecked, so no helper is built without a loaded map.
			throw new EditorRuntimeException(e);
		} 
	
		this.input = input;
		initGraphicalViewer();
	}
	
	/**
	 * Evaluates the property name as a TextProperty formula against the item in a throwaway
	 * StyledTextViewer and returns the readable text; the viewer's helper is set to
	 * null-if-not-found before the source is applied.
	 */
	private String getIDforProperty(AbstractMapItem mapItem, String propName){
        TextProperty formula = new TextProperty(propName);
		StyledTextViewer speciesTmp = new StyledTextViewer();
		speciesTmp.getHelper().setNullIfNotFound(true);
		speciesTmp.setSourceModel(mapItem, null);
		speciesTmp.setSource(formula.getValue());
		return speciesTmp.getReadableText();
	}	
	
	/**
	 * Builds the template model, then renders it; checked exceptions are only printed, so the
	 * caller gets no signal that a page was not written.
	 */
	public void performHTMLSaveAs(IPath filePath, String relativePath) {
		try {
			Map templateModel = prepareTemplateModel(filePath, relativePath, true);
			processTemplate(filePath, templateModel, exportProperties);

		} catch (CoreException e) {
			e.printStackTrace();
		} catch (TemplateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Besides returning the model (keys imageName, models, textAreas, modelAreas), this writes the
	 * PNG next to the HTML file as a side effect.
	 */
	public Map prepareTemplateModel(IPath filePath, String relativePath, boolean convertIDsToNames) {

		Map templateModel = new HashMap();

		String basePath = null;
		basePath = filePath.toOSString();
		// Drops the last five characters, so a path ending ".html" such as C:\out\plan.html
		// becomes C:\out\plan and the image C:\out\plan.png.
		basePath = basePath.substring(0, basePath.length() - 5);
		IPath imagePath = new Path(basePath + ".png");

		// The returned bounds are the image's origin in diagram coordinates; every area rectangle
		// below is shifted by their negated location.
		Rectangle imageBounds = performImageSaveAs(imagePath, null);
		GraphicalViewer viewer = getGraphicalViewer();

		FigureCanvas canvas = (FigureCanvas) viewer.getControl();
		Viewport viewPort = canvas.getViewport();

		// Current scroll positions, added to absolute figure coordinates below to turn
		// visible-canvas coordinates into diagram coordinates.
		int xOffset = viewPort.getHorizontalRangeModel().getValue();
		int yOffset = viewPort.getVerticalRangeModel().getValue();

		String imageName = imagePath.lastSegment();

		templateModel.put("imageName", imageName);

		List tmpModels = new ArrayList();
		List models = new ArrayList();
		List textAreas = new ArrayList();
		List modelAreas = new ArrayList();

		MapEditorInput input = (MapEditorInput) getInput();
		IMapEntity mapEntity = input.getMapDiagram();

		Context context;
		try {
			context = ContextFactory.getContext(
						mapEntity.getDsName(), mapEntity.getContextName());
		} catch (DAOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// Registry keys are model objects; only IMapItemProxy keys are exported, and
		// readAndDispatch keeps the UI responsive during a long export.
		Iterator editParts = getGraphicalViewer().getEditPartRegistry().keySet().iterator();
		while (editParts.hasNext()) {
			 Object tmp = editParts.next();
			 if (tmp instanceof IMapItemProxy) tmpModels.add(tmp);
			 Display.getCurrent().readAndDispatch();
		}

		// The order set by ModelComparator is the order of the models and areas lists in the
		// output.
		Collections.sort(tmpModels, new ModelComparator());

		for (int m = 0; m < tmpModels.size(); m ++) {
			Display.getCurrent().readAndDispatch();
			Object model = tmpModels.get(m);
			AbstractMapItem mapItem = (AbstractMapItem) model;

			Map modelItem = new HashMap();

			String typeName = ((MapItem) mapItem).getObjectType();
			modelItem.put("id", mapItem.getId());
			modelItem.put("type", typeName);

			ObjectType objectType = context.getType(typeName);

			List properties = new ArrayList();
			for (int i = 0; i < mapItem.getPropertyDescriptors().length; i ++) {
				Display.getCurrent().readAndDispatch();
				Object id = mapItem.getPropertyDescriptors()[i].getId();
				Object value = mapItem.getPropertyValue(id);
				ILabelProvider lp = mapItem.getPropertyDescriptors()[i].getLabelProvider();
				String nomenclature = objectType.getNomenclature(id.toString());
				// Text properties, strings bound to a nomenclature, and collection properties are
				// rendered as HTML through a styled text viewer; every other non-null value goes
				// through the descriptor's label provider.
				if ((value instanceof TextProperty) ||
						((value instanceof String) && nomenclature != null) ||
						(value instanceof ICollectionProperty)) {

					StyledTextViewer tmp = new StyledTextViewer();
					tmp.setSourceModel(mapItem, null);

					String url = "";

					if (nomenclature != null){
						
						Nomenclature tmpNomenclature = (Nomenclature)Dao2Plugin.getNomenclatures().get(nomenclature);
						
						if (value instanceof ICollectionProperty){
							// The nomenclature's viewer URL gets a variable reference in place of
							// $id$: for a property id species this is $species.value$ for a
							// collection and $species$ otherwise.
							url = tmpNomenclature.getViewerURL().replace("$id$", "$" + id + ".value$");
						}else{
							url = tmpNomenclature.getViewerURL().replace("$id$", "$" + id + "$");
						}
					}					

					if ((value instanceof TextProperty) ||
							(value instanceof String)) {
						tmp.setSource((new TextProperty("$" + id + "$", url)).getValue());
					} else {
						tmp.setSource((new TextProperty("$" + id + "@\\n$", url)).getValue());
					}

					// The rebuilt source is rendered as HTML with links targeting _top.
					value = new TextProperty(tmp.getSource(), TextProperty.AUTO_SIZE, null).getHTMLExt(false, "_top");

					// Doubles every backslash and then escapes every apostrophe, so a'b\c becomes
					// a\'b\\c; escaping backslashes first keeps the backslashes added for
					// apostrophes from being doubled again.
					value = ((String)value).replaceAll("\\\\", "\\\\\\\\");
					value = ((String)value).replaceAll("'", "\\\\'");
				} else {
					if (value != null) value = lp.getText(value);
				}

				System.out.println(value+","+nomenclature);

				// Properties whose value is null are left out of the list, not emitted as empty
				// entries.
				if (value != null) {
					Map propItem = new HashMap();
					propItem.put("id", id);
					propItem.put("value", value);
					properties.add(propItem);
				}

			}

			modelItem.put("properties", properties);
			models.add(modelItem);

			// building hot areas list
			AbstractMapItem graphicalItem = ((IMapItemProxy)mapItem).getMapItem();
			if ((!(graphicalItem instanceof GraphicalItem) && !(graphicalItem instanceof MapDiagram)) ||
					(graphicalItem instanceof Link) || (graphicalItem instanceof LayerModel)) continue;

			GraphicalEditPart part = (GraphicalEditPart) getGraphicalViewer().getEditPartRegistry().get(model);

			// Only boxes and labels contribute per-link hot areas, taken from the links in their
			// styled text.
			if ((part instanceof BoxEditPart) || (part instanceof LabelEditPart)) {
				
				StyledTextViewer text = null;
				if (part instanceof BoxEditPart){
					text = ((BoxFigure) part.getFigure()).getText();
				}else if (part instanceof LabelEditPart){			
					text = ((LabelFigure) part.getFigure()).getText();
				}
				
                //	building hot areas list
				List links = text.extractLinks();

				for (int j = 0; j < links.size(); j ++) {
					Display.getCurrent().readAndDispatch();
					StyledTextFlow flow = (StyledTextFlow) links.get(j);
					String url = flow.getUrl();
					Rectangle boundsR = flow.getBounds().getCopy();
					flow.translateToAbsolute(boundsR);

					// With absolute flow bounds at (40,60), scroll (100,50) and image origin
					// (80,70), the area starts at (60,40) in image pixels.
					boundsR.translate(xOffset, yOffset);
					boundsR.translate(imageBounds.getLocation().getNegated());

					Map textArea = new HashMap();
					// The width and height keys carry the bottom-right corner's x and y, so each
					// area is a corner pair in image coordinates.
					textArea.put("x", new Integer(boundsR.getTopLeft().x).toString());
					textArea.put("y", new Integer(boundsR.getTopLeft().y).toString());
					textArea.put("width", new Integer(boundsR.getBottomRight().x).toString());
					textArea.put("height", new Integer(boundsR.getBottomRight().y).toString());

					if (url != null) {
						// Variables in the link URL are substituted against the item owning the
						// text before the prefix checks below.
						SubstitutionHelper tmp =
							new SubstitutionHelper(null);
						tmp.init(graphicalItem, "com.obvino.shape url");
						tmp.setText(new TextProperty(url).getValue());
						tmp.calculateAllVariables();

						List newText = tmp.replaceVariables(tmp.getText());
						url = new TextProperty(newText, TextProperty.AUTO_SIZE, null).toString();
					}

					if (url != null && (url.startsWith("empid://"))) {
						String id = url.substring(8);
						String dsName = input.getMapDiagram().getDsName();
						try {
							MapEntity map = DBUtil.getDao(dsName).getMapByID(id);
							
							Folder folder = FolderFactory.getFolder(dsName, map.getFolder());

							url = "emp:/" + folder.getFullPath() + "/";

							if (convertIDsToNames) {
								url += map.getName();
							} else {
								url += id;
							}
						} catch (DAOException e) {
							// If the map or folder lookup fails, the area is still emitted with a
							// null url.
							url = null;
							e.printStackTrace();
						}
					}

					if (url != null && (url.startsWith("emp://"))) {
						url = url.substring(6);
						if (url.startsWith("root/"))  url = url.substring(5).replaceAll("&amp;", "&");
						url = relativePath + url + ".html";
					}

					textArea.put("url", url);

					textAreas.add(textArea);
				}
			}

			// building model areas
			Rectangle boundsR;

			// The diagram's area covers the whole image: bounds at (80,70) sized 400x300 become
			// (0,0) sized 400x300.
			if (graphicalItem instanceof MapDiagram) {
				boundsR = imageBounds.getCopy().getTranslated(-imageBounds.x, -imageBounds.y);
			} else {
				boundsR = part.getFigure().getBounds().getCopy();
				part.getFigure().translateToAbsolute(boundsR);

				boundsR.translate(xOffset, yOffset);
				boundsR.translate(imageBounds.getLocation().getNegated());
			}

			Map modelArea = new HashMap();
			modelArea.put("x", new Integer(boundsR.getTopLeft().x).toString());
			modelArea.put("y", new Integer(boundsR.getTopLeft().y).toString());
			modelArea.put("width", new Integer(boundsR.getBottomRight().x).toString());
			modelArea.put("height", new Integer(boundsR.getBottomRight().y).toString());
			modelArea.put("id", mapItem.getId());
			// The shape's own url property sets the area link; a missing or empty url becomes "#",
			// so every model area has a non-null url.
			String url = (String) mapItem.getPropertyValue("com.obvino.shape url");
			if (url == null || "".equals(url)) {
				url = "#";
			} else {
				if (url.startsWith("emp://")) {
					url = url.substring(6);
					if (url.startsWith("root/"))  url = url.substring(5);
					url = relativePath + url + ".html";
				}
			}
			modelArea.put("url", url);

			modelAreas.add(modelArea);
		}

		Display.getCurrent().readAndDispatch();
		templateModel.put("models", models);
		templateModel.put("textAreas", textAreas);
		templateModel.put("modelAreas", modelAreas);

		return templateModel;
	}

	/**
	 * With expProp false, every url ending in .html is switched to its standalone form, for
	 * example Plans/A.html to Plans/Asa.html, and one standalonemap.html page is written at
	 * filePath.
	 */
	public void processTemplate(IPath filePath, Map templateModel, boolean expProp) throws CoreException, TemplateException, IOException {
		String basePath = null;
		String mapFileName = null;
		if (!expProp) {
			List textAreas = (List)templateModel.get("textAreas");
			for (int i = 0; i < textAreas.size(); i ++) {
				Map textArea = (Map)textAreas.get(i);
				String url = (String)textArea.get("url");
				if (url != null && url.endsWith(".html")) {
					url = url.substring(0, url.length() - 5) + "sa.html";
					textArea.put("url", url);
				}
			}

			List modelAreas = (List)templateModel.get("modelAreas");
			for (int i = 0; i < modelAreas.size(); i ++) {
				Map modelArea = (Map)modelAreas.get(i);
				String url = (String)modelArea.get("url");
				// No null check is needed here because prepareTemplateModel always stores at least
				// "#", which has no .html ending and is left as is.
				if (url.endsWith(".html")) {
					url = url.substring(0, url.length() - 5) + "sa.html";
					modelArea.put("url", url);
				}
			}

			processTemplate("standalonemap.html", filePath.toOSString(), templateModel);

			return;
		}

		basePath = filePath.toOSString();
		String mapName = filePath.lastSegment();
		// These replacements are literal text replacements, so path segments are matched as
		// written.
		mapName = mapName.replace(".html", "map.html");

		mapFileName = basePath.replace(filePath.lastSegment(), mapName);
		String propsPath = basePath;
		propsPath = propsPath.replace(filePath.lastSegment(), "props.html");

		// The frameset is then written back to the original .html path, so that file holds the
		// frameset and links to the map page by mapName.
		basePath = basePath.substring(0, basePath.length() - 5);

		try
		{
			Map model = new HashMap();
			model.put("mapName", mapName);

			// Failures in the properties or frameset pages are printed only, so the map page is
			// still attempted.
			processTemplate("props.html", propsPath, model);
			processTemplate("frameset.html", basePath + ".html", model);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		processTemplate("map.html", mapFileName, templateModel);
	}

	/**
	 * Returns the exported area in diagram coordinates, or null if an error occurs before the
	 * bounds are computed; every Throwable is printed rather than thrown.
	 */
	public Rectangle performImageSaveAs(IPath path, IProgressMonitor monitor) {
		Rectangle rc = null;
		try {
			final File f = path.toFile();

			FigureCanvas figure = (FigureCanvas) getGraphicalViewer().getControl();
			FreeformLayeredPane root = (FreeformLayeredPane) figure.getContents();
			// The exported content sits in the second child of the Scalable Layers layer; its
			// children 0, 1 and 2 hold the map, link and label layers, with the map and label
			// figures one level deeper.
			root = (FreeformLayeredPane) root.getLayer(
					"Scalable Layers").getChildren().get(1);
			final MapEditPart map = this.getTopEditPart(getGraphicalViewer());
			
			FreeformFigure mapLayer = (FreeformFigure) ((Figure) root.getChildren().get(0)).getChildren().get(0);
			FreeformFigure linkLayer = (FreeformFigure)root.getChildren().get(1);
			FreeformFigure labelLayer = (FreeformFigure)((Figure) root.getChildren().get(2)).getChildren().get(0);
						
			rc = mapLayer.getFreeformExtent().getCopy();
			Rectangle linksBounds = linkLayer.getFreeformExtent().getCopy();
			// An empty extent is skipped so that it cannot stretch the union toward its location.
			if(!linksBounds.isEmpty())
				rc.union(linksBounds);
			Rectangle labelBounds = labelLayer.getFreeformExtent().getCopy();
			if(!labelBounds.isEmpty())
				rc.union(labelBounds);
			
			MapDiagram mapDiagram = (MapDiagram)((IMapItemProxy)this.getMapDiagram()).getMapItem();
			IGrid gridModel =  mapDiagram.getGrid();
			if (gridModel != null){
				// Adds one grid cell of margin on each side and then snaps: with gx = gy = 10,
				// bounds (33,47) sized 200x100 become (23,37) sized 220x120 before snapping.
				rc.setLocation(rc.getLocation().getTranslated(-gridModel.getGx(), -gridModel.getGy()));
				rc.setSize(rc.getSize().getExpanded(gridModel.getGx()*2, gridModel.getGy()*2));	
				rc = new Rectangle(gridModel.snap(rc.getLocation()), gridModel.snap(rc.getSize()));
			}else{
				this.grid = false;
			}
			
			MapEditor.m_isNotLabelLisk = !this.islink; 

			if (type == 0) {
				WMFGraphics wmf = new WMFGraphics(figure);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Applies the export flags to the map part only while painting; setGrid(true,
				// true, false) afterwards restores the editor's display.
				map.setGrid(grid, isimage, true);
				wmf.setBounds(rc);
				wmf.save(root, out);
				map.setGrid(true, true, false);
				if (f.exists() == false) f.createNewFile();
				FileOutputStream writer = new FileOutputStream(f);
				writer.write(out.toByteArray());
				writer.close();
			} else {
				final String filename = f.getAbsolutePath();
				// The raster is first saved as a timestamped JPEG beside the target, then reloaded
				// through Jimi to produce the final file.
				final String tmpFile = filename + "_" + new Date().getTime() + ".jpg";
				Image image = new Image(null, rc.width, rc.height);

				GC gc = new GC(image);
				Graphics graph = GDIPlusGraphicsManagerStub.createGraphics(gc);

				map.setGrid(grid, isimage, true);
				// Shifting by the negated bounds location puts the top-left corner of rc at image
				// pixel (0,0).
				graph.translate(rc.getLocation().getNegated());
				root.paint(graph);
				map.setGrid(true, true, false);
				GDIPlusGraphicsManagerStub.releaseGraphics(graph);

				Display.getCurrent().readAndDispatch();

				ImageLoader imageLoader = new ImageLoader();
				imageLoader.data = new ImageData[] { image.getImageData() };
				imageLoader.save(tmpFile, SWT.IMAGE_JPEG);
				image.dispose(); gc.dispose();
				java.awt.Image awtImage = Jimi.getImage(tmpFile);
				// A .gif target, matched case-insensitively, is encoded with GifEncoder; any other
				// name goes to Jimi.putImage with the target filename.
				if (filename.toLowerCase().endsWith(".gif")) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					GifEncoder gif = new GifEncoder(awtImage, out);
					gif.encode();
					if (f.exists() == false) f.createNewFile();
					FileOutputStream writer = new FileOutputStream(f);
					writer.write(out.toByteArray());
					writer.close();
				} else {
					Jimi.putImage(awtImage, filename);
				}
				// the temporary JPEG may still be locked, so retry deleting it in the background
				new Thread() {
					public void run() {
						while (!new File(tmpFile).delete()) {
							try { sleep(100); } catch (InterruptedException e) {}
						}
					}
				}.start();
			}			

			// Resets the static link flag once the file is written, so the editor's own rendering
			// sees it cleared.
			MapEditor.m_isNotLabelLisk = false;

		} catch(Throwable ex) {
			// Throwable, as the WMF branch's native library fails with a linkage error where it
			// is missing.
			ex.printStackTrace(System.out);
		}
		return rc;
	}
	
	/**
	 * Returns the first MapEditPart among the root's children, or null when none is present.
	 */
	public MapEditPart getTopEditPart(GraphicalViewer graphicalViewer) {
		FreeformGraphicalRootEditPart root =
			(FreeformGraphicalRootEditPart) graphicalViewer.getRootEditPart();
		List list = root.getChildren();
		int size = list.size();
		for (int i = 0; i < size; i ++) {
			Object child = list.get(i);
			if (child instanceof MapEditPart) {
				return (MapEditPart) child;
			}
		}
		return null;
	}	
	
	/**
	 * Yields null when the input is not a MapEditorInput.
	 */
	protected IMapItemProxy getMapDiagram() {
		IMapItemProxy diagram = null;
		if (input instanceof MapEditorInput)
			diagram = ((MapEditorInput) input).getMapDiagram().getRootItem();
		return diagram;
	}
	
    public static void processTemplate(String templateName, String outputName, Object model) throws CoreException, TemplateException, IOException {
    	processTemplate(MapEditor.class, templateName, outputName, model);
    }
    
    /**
     * Loads the template from the templates package relative to the given class and writes it over
     * the output file; the loader is set on FreeMarker's shared default configuration, so it stays
     * in effect for later users of that configuration.
     */
    public static void processTemplate(Class clazz, String templateName, String outputName, Object model) throws CoreException, TemplateException, IOException {
   		IPath mapPath = new Path(outputName);
   		File file = mapPath.toFile();

   		Configuration cfg = Configuration.getDefaultConfiguration();
   		cfg.setTemplateLoader(new ClassTemplateLoader(clazz, "templates"));
   		Template template = cfg.getTemplate(templateName);

   		FileWriter out = new FileWriter(file);
   		template.process(model, out);
   		out.flush();
   		out.close();
    }
    
	/**
	 * Order matters: the control needs a Shell, configureGraphicalViewer installs the
	 * ExtRootEditPart that initializeGraphicalViewer casts to, and flush runs once contents are
	 * set.
	 */
	private void initGraphicalViewer() {
		GraphicalViewer viewer = new MapScrollingGraphicalViewer();

		Shell shell = new Shell();
		viewer.createControl(shell);

		setGraphicalViewer(viewer);

		configureGraphicalViewer();
		initializeGraphicalViewer();
		
		viewer.flush();
	}

	protected void configureGraphicalViewer() {
		this.getGraphicalViewer().getControl().setBackground(ColorConstants.listBackground);

		GraphicalViewer viewer = this.getGraphicalViewer();
		ScalableFreeformRootEditPart root = new ExtRootEditPart();
		viewer.setRootEditPart(root);

		viewer.setEditPartFactory(new GraphicalPartFactory());
	}	
	
	/**
	 * The top layer is built outside the normal contents: its figure is added to the Secondary
	 * Layer, its parent set and the root told about it before the diagram is set as contents, then
	 * it is activated.
	 */
	protected void initializeGraphicalViewer() {
		IMapItemProxy mapProxy = this.getMapDiagram();
		ExtRootEditPart root = (ExtRootEditPart) getGraphicalViewer().getRootEditPart();
		
		com.obvino.editor.model.LayerModel layerModel = 
			(com.obvino.editor.model.LayerModel) mapProxy.getPropertyValue("com.obvino.top layer"); 
		LayerEditPart topLayer = (LayerEditPart) this.getGraphicalViewer().getEditPartFactory().createEditPart(null, layerModel.getProxy());
		root.getLayer("Secondary Layer").add(topLayer.getFigure());

		topLayer.setParent(root);
		root.setTopLayer(topLayer);
		
		getGraphicalViewer().setContents(mapProxy);
		topLayer.activate();
	}	
	
	public GraphicalViewer getGraphicalViewer() {
		return graphicalViewer;
	}	

	
	public void setGraphicalViewer(GraphicalViewer graphicalViewer) {
		this.graphicalViewer = graphicalViewer;
	}	

	
	public IEditorInput getInput() {
		return this.input;
	}

	/**
	 * The value is stored before the type check, so a non-MapEditorInput stays assigned even
	 * though IllegalArgumentException is thrown.
	 */
	public void setInput(IEditorInput input) {
		this.input = input;
		if (!(input instanceof MapEditorInput)) {
			throw new IllegalArgumentException(
				"Wrong argument type:" + input.getClass().getName());
		}

	}	
	
	/**
	 * Disposes the diagram model when an input exists, then clears the viewer's contents and
	 * disposes its control.
	 */
	public void dispose() {
		if(input != null){			
			((MapDiagram)((MapEditorInput)input).getMapDiagram().getRootItem().getMapItem()).dispose();
		}
		getGraphicalViewer().setContents(null);
		getGraphicalViewer().getControl().dispose();
	}	
}
