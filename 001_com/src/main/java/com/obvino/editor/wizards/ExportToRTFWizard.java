/*
 * Exports a map or a whole folder as one RTF document of formula text, reusing the parent XML
 * wizard's selection listener and save-page handling. addPages adds a map selection page with two
 * checkboxes and a new-file page; picking a map or folder suggests a name ending in .rtf.
 * performFinish works on the UI thread with no job: it resolves the target file, collects
 * equations and relations of one map, or recursively of the maps in a folder, into a TextProperty,
 * writes its RTF form and refreshes the file. Any failure shows an error dialog and keeps the
 * wizard open.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.MapEditorInput;
import com.obvino.editor.model.exceptions.EditorDAOSysException;
import com.obvino.editor.model.interfaces.IFormulaSource;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.utils.MapDiagramHelper;
import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.styledtext.BlockStyle;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class ExportToRTFWizard extends ExportToXMLWizard {

  /**
   * Both checkboxes start checked and are read in exportMap, so they must have been created by the
   * selection page's createControl before finishing.
   */
  public Button exportEquations;
  public Button exportRelations;
  /**
   * Shadows the parent's private page field; this class overrides both addPages and performFinish,
   * so the parent's page is never built here.
   */
  private MapSelectionPage mainPage;

  @Override
  protected String getExtension() {
    // Includes the dot, so the inherited selectionChanged turns a map named liver into liver.rtf.
    return ".rtf";
  }

  @Override
  public void addPages() {
    mainPage = new MapSelectionPage("Choose map", selection) {
      @Override
      public void createControl(Composite parent) {
        super.createControl(parent);

        // topLevel is inherited from the page class; the two-column grid puts each checkbox beside
        // its label.
        Composite nameGroup = new Composite(topLevel, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        nameGroup.setLayout(layout);
        nameGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        exportEquations = new Button(nameGroup, SWT.CHECK);
        exportEquations.setSelection(true);
        Label l3 = new Label(nameGroup, SWT.NONE);
        l3.setText("Export Equations");

        exportRelations = new Button(nameGroup, SWT.CHECK);
        exportRelations.setSelection(true);
        Label l4 = new Label(nameGroup, SWT.NONE);
        l4.setText("Export Relations");

      }

    };
    mainPage.setFolderSelectionAllowed(true);
    // Through the inherited selectionChanged, each new map choice updates the save page's file
    // name and allows overwriting an existing file.
    mainPage.addSelectionChangedListener(this);
    mainPage.setDescription("Select map to export");
    addPage(mainPage);
    // Created with the selection passed to init; later choices on the map page change only its
    // suggested file name.
    savePage = new WizardNewFileCreationPage("Choose target", selection);
    savePage.setDescription("Select folder for export file");
    addPage(savePage);
    mainPage.setFolderSelectionAllowed(true);
  }

  @Override
  public boolean performFinish() {
    // selection holds what the listener last stored, or the init selection if the map page never
    // changed; nothing is written unless its first element is a MapModelElement.
    Object element = selection.getFirstElement();
    if (element != null && element instanceof MapModelElement) {
      try {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // E.g. container /proj/docs and name liver.rtf give /proj/docs/liver.rtf; the name is used
        // exactly as typed.
        IPath newFilePath = savePage.getContainerFullPath().append(
            savePage.getFileName());
        IFile file = workspace.getRoot().getFile(newFilePath);

        // Writes straight to the file system at the resource's location, outside the workspace
        // API, which is why the file is refreshed afterwards.
        FileOutputStream fos = new FileOutputStream(file.getLocation()
            .toFile().getAbsolutePath());
        String mapName = ((MapModelElement) element).getName();
        TextProperty rc = new TextProperty();
        // A folder gathers every matching map beneath it into the same document; anything else is
        // treated as a single map.
        if (element instanceof FolderElement) {
          exportFolder(element, rc);
        } else {
          // A map's parent is its folder; a folder's or data source's parent is not needed.
          FolderElement folderElement = (FolderElement) ((MapModelElement) element)
              .getParent();
          exportMap(mapName, folderElement, rc);
        }
        // All sections are built in memory first, then converted to RTF in one piece and encoded
        // with the platform default charset.
        String rtf = rc.getRTF();
        fos.write(rtf.getBytes());
        fos.close();
        // Depth zero suffices because only this one file changed.
        file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
      } catch (FileNotFoundException e) {
        return showExportError(e);
      } catch (EditorDAOSysException e) {
        return showExportError(e);
      } catch (IOException e) {
        return showExportError(e);
      } catch (CoreException e) {
        return showExportError(e);
      } catch (DAOException e) {
        return showExportError(e);
      }
    }

    // Export errors are reported above and keep the wizard open; otherwise it closes.
    return true;
  }

  /**
   * Prints the trace, shows the message, or "null" when the exception has none, and returns false
   * so the wizard stays open.
   */
  private boolean showExportError(Exception e) {
    e.printStackTrace();
    MessageDialog.openError(getShell(), "Export Error", String.valueOf(e.getMessage()));
    return false;
  }

  /**
   * Recursive walk: subfolders first, then maps, keeping only children in the same context as this
   * folder; a folder of the root context, as a data source's own folder is, keeps the children of
   * every context. The order of folders and maps follows the DAO maps' iteration order.
   */
  private void exportFolder(Object element, TextProperty rc) throws DAOException {
    // The element must be a FolderElement; exportFolder is only called with folders.
    FolderElement folderToExport = (FolderElement) (MapModelElement) element;
    String contextName = folderToExport
        .getContextName();
    Integer toExportId = folderToExport.getID();
    DAO dao = folderToExport.getDao();
    // Children map folder id to folder name; each becomes a FolderElement whose parent is this
    // folder, so its context name can be compared.
    Map<Integer, String> folders = dao.getFolderChildren(toExportId);
    for (Iterator iter = folders.keySet().iterator(); iter.hasNext();) {
      Integer element2 = (Integer) iter.next();
      String nfe = folders.get(element2);
      FolderElement fe = new FolderElement(nfe, element2,
          folderToExport);
      if (contextName.equals(fe.getContextName()) || Context.ROOT_CONTEXT.equals(contextName)) {
        exportFolder(fe, rc);
      }
    }

    // Map names are keys and each value is compared with this folder's context name.
    Map<String, String> maps = dao.getFolderMaps(toExportId);
    for (Iterator iter = maps.keySet().iterator(); iter.hasNext();) {
      String map = (String) iter.next();
      if (contextName.equals(maps.get(map)) || Context.ROOT_CONTEXT.equals(contextName)) {
        // Each map is exported under folderToExport, and its sections are appended to rc after
        // those of all subfolders.
        exportMap(map, folderToExport, rc);
      }
    }
  }

  private void exportMap(String mapName, FolderElement folderElement,
      TextProperty rc) throws DAOException {
    // Loads the map by name within the folder's id and reaches the diagram's root MapDiagram
    // through a MapEditorInput.
    Integer folderID = folderElement.getID();
    IMapEntity mapEntity = folderElement.getDao().loadMap(mapName, folderID);
    MapEditorInput input = new MapEditorInput(mapEntity);
    MapDiagram mapDiag = (MapDiagram) input.getMapDiagram().getRootItem()
        .getMapItem();
    // With both boxes checked the map adds: heading Equations, a BlockStyle, one block per
    // formula, two BlockStyles, heading Relations, a BlockStyle, one block per link formula; an
    // unchecked box drops its section.
    if (exportEquations.getSelection()) {
      rc.add(new TextProperty("Equations").getValue());
      rc.getValue().add(new BlockStyle());
      // Equations come from the diagram's direct children only; relations come from the helper's
      // list of links.
      addToResult(mapDiag.getChildren(), rc);
      rc.getValue().add(new BlockStyle());
      rc.getValue().add(new BlockStyle());
    }
    if (exportRelations.getSelection()) {
      rc.add(new TextProperty("Relations").getValue());
      rc.getValue().add(new BlockStyle());
      List links = MapDiagramHelper.getLinks(mapDiag);
      addToResult(links, rc);
    }
  }

  private void addToResult(List objects, TextProperty rc) {
    for (int i = 0; i < objects.size(); i++) {
      // Every entry must be an IMapItemProxy; items that are not IFormulaSource, or have no copy
      // expression property, add nothing.
      AbstractMapItem child = ((IMapItemProxy) objects.get(i)).getMapItem();
      if (child instanceof IFormulaSource) {
        String formulaText = (String) child
            .getPropertyValue("com.obvino.copy expression");
        if (formulaText != null) {
          // Each formula starts with a BlockStyle; the viewer then renders the expression against
          // child as its model, with stochiometric display on, and its styled result is appended.
          rc.getValue().add(new BlockStyle());
          TextProperty formula = new TextProperty(formulaText);
          StyledTextViewer viewer = new StyledTextViewer();
          viewer.setUseStochiometric(true);
          viewer.setSourceModel(child, null);
          viewer.setSource(formula.getValue());
          rc.add(viewer.getSource());
        }
      }
    }
  }

}
