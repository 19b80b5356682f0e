/*
 * Shows each data source as a top-level tree item whose children are its non-hidden properties,
 * and lets the user add, edit and delete those properties. Adding (the "New Property..." action)
 * and editing (double-click) open a PropertyDialog and, on OK, run a SavePropertyCommand on the
 * GEF command stack with this editor. saveProperty writes a change through ContextFactory inside
 * one JDBC transaction and then rebuilds the tree. Deleting skips the command stack: it removes
 * the property and saves its data source at once. doSave stores the properties of every data
 * source and marks the save location, and any workspace change rebuilds the tree.
 */
package com.obvino.editor.repository;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceManager;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.Property;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.MapEditDomain;
import com.obvino.editor.repository.dialogs.PropertyDialog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class PropertiesGlossaryEditor extends GraphicalEditor implements IResourceChangeListener {
    
    /**
     * Top-level items hold data source names; each child item shows a property's name without
     * namespace, label, domain name and description, and keeps the Property under the PROPERTY
     * data key.
     */
    private Tree tableTree;
    
    /**
     * Data key on each child item; top-level items carry no data under it.
     */
    private static final String PROPERTY = "property"; //$NON-NLS-1$
    private static final String NEW_PROPERTY = "com.obvino.editor.repository.NewProperty"; //$NON-NLS-1$
    /**
     * Set by saveProperty when a property's domain changes; only the double-click path reads it,
     * saving the editor and clearing it.
     */
    private boolean immediateCommit = false;
    /**
     * Looked up once when the editor is created; doSave asks the plugin for the manager again.
     */
    private DataSourceManager dsm = Dao2Plugin.getDefault().getDsManager();

    @Override
    public void createPartControl( Composite parent ) {
        Composite form = new Composite( parent, SWT.NONE );
        form.setLayout( new GridLayout( 1, false ) );
        
        tableTree = new Tree( form, SWT.BORDER );
        tableTree.setLayoutData( new GridData(GridData.FILL_BOTH ) );
        tableTree.setLinesVisible( true );
        tableTree.setHeaderVisible( true );
        tableTree.setSize( 400, 400 );
        TreeColumn colName = new TreeColumn( tableTree, SWT.LEFT );
        colName.setText( "Name" ); //$NON-NLS-1$
        colName.setWidth( 150 );
        TreeColumn colLabel = new TreeColumn( tableTree, SWT.LEFT );
        colLabel.setText( "Label" ); //$NON-NLS-1$
        colLabel.setWidth( 150 );
        TreeColumn colType = new TreeColumn( tableTree, SWT.LEFT );
        colType.setText( "Type" ); //$NON-NLS-1$
        colType.setWidth( 150 );
        TreeColumn colDesc = new TreeColumn( tableTree, SWT.LEFT );
        colDesc.setText( "Description" ); //$NON-NLS-1$
        colDesc.setWidth( 450 );
        
        // The tree's menu offers the editor's new and delete actions; the window's Delete runs the
        // same delete action through the editor's contributor.
        MenuManager menuManager = new MenuManager();
        // Both actions come from the registry filled by createActions, which GraphicalEditor runs
        // during init, before the part control exists.
        menuManager.add( getActionRegistry().getAction( NEW_PROPERTY ) );
        menuManager.add( getActionRegistry().getAction( ActionFactory.DELETE.getId() ) );
        tableTree.setMenu( menuManager.createContextMenu( tableTree ) );
        
        tableTree.addMouseListener( new MouseListener() {

            // A top-level item only toggles its expansion; a property item opens the edit dialog,
            // once for each selected property.
            public void mouseDoubleClick( MouseEvent e ) {
                TreeItem[] ti = tableTree.getSelection();
                for (int i = 0; i < ti.length; i++) {
                    if (ti[i].getParentItem() == null) {
                        ti[i].setExpanded( !ti[i].getExpanded() );
                        continue;
                    }
                    
                    Property property = (Property) ti[i].getData( PROPERTY );
                    
                    // A child's parent text is the data source name, which the dialog needs.
                    String dsName = ti[i].getParentItem().getText();
                    PropertyDialog dialog = new PropertyDialog(PropertiesGlossaryEditor.this, dsName);
                    dialog.setProperty(property);
                    int rc = dialog.open();
                    // The command gets the dialog's edited property and the original one; a
                    // non-null original marks an edit rather than a creation.
                    if (rc==Dialog.OK) {
                        // ----------- GEF command stack ------------------ 
                        Command cmd = new SavePropertyCommand(dialog.getProperty(), property, PropertiesGlossaryEditor.this);
                        PropertiesGlossaryEditor.this.getCommandStack().execute( cmd );
                        // When the domain changed, the conversion is saved at once and the flag is
                        // reset for the next edit.
                        if (PropertiesGlossaryEditor.this.immediateCommit) {
                            PropertiesGlossaryEditor.this.doSave( new NullProgressMonitor() );
                            PropertiesGlossaryEditor.this.immediateCommit = false;
                        }
                        // ----------- GEF command stack ------------------ 
                        PropertiesGlossaryEditor.this.firePropertyChange( IEditorPart.PROP_DIRTY );
                    }
                }
            }

            
            public void mouseDown( MouseEvent e ) { }
            public void mouseUp( MouseEvent e ) { }
        } );
        
        // Fills the tree with all data sources collapsed, then starts listening for workspace
        // changes.
        reload(null);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    } // end of createPartControl()
    
    @Override
    public void setFocus() {
    }
    
    /**
     * Rebuilds the whole tree from ContextFactory. expanded names the data source to leave open;
     * null, or a name that matches nothing, leaves all collapsed. A DAOException shows an error
     * and leaves the tree filled only up to the data source that failed.
     */
    public void reload(String expanded) {
        tableTree.removeAll();
        Property property;
        
        try {

            Set dsNames = dsm.getDataSourceNames();
            for (Iterator iter = dsNames.iterator(); iter.hasNext();) {
                String dsName = (String) iter.next();

                TreeItem dsItem = new TreeItem( tableTree, SWT.NONE );
                dsItem.setText( dsName );

                TreeItem tmp = null;
                
                // Copying into a TreeSet lists a data source's properties in natural String order
                // of their full, namespaced names.
                TreeSet keys = new TreeSet( ContextFactory.getPropertiesKeys(dsName ) ) ;
                for(Iterator iter2 = keys.iterator(); iter2.hasNext();) {
                    String name = (String) iter2.next();
                    property = ContextFactory.getProperty(dsName, name);

                    // Hidden properties get no item, so they can't be edited or deleted here.
                    if (!property.isHidden()) {
                        tmp = new TreeItem(dsItem, SWT.NONE );
                        tmp.setData( PROPERTY, property );
                        // The namespace is dropped for display; saveProperty adds it back before
                        // comparing or storing names.
                        tmp.setText( 0, NamespaceHelper.removeNamespace(property.getName()) );
                        tmp.setText( 1, property.getLabel() );
                        tmp.setText( 2, Property.getDomainName( property.getDomain() ) );
                        String desc = property.getDescription();
                        // A missing description is shown as an empty cell.
                        if (desc == null) {
                            desc = ""; //$NON-NLS-1$
                        }
                        // Only "\r\n" pairs are replaced, so "a\r\nb" shows as "a b" on one row.
                        tmp.setText( 3, desc.replaceAll( "\r\n", " " ) );     //$NON-NLS-1$ //$NON-NLS-2$
                    } // end if "!property.isHidden()"
                } // end for(Iterator iter2 = keys.iterator(); iter2.hasNext();)
                
                if (dsName.equals( expanded )) {
                    dsItem.setExpanded( true );
                }

            } // end for (Iterator iter = dsNames.iterator(); iter.hasNext();)
            
        } catch (DAOException e) {
            MessageDialog.openError(getSite().getShell(), "Error", e.getMessage()); //$NON-NLS-1$
            e.printStackTrace();
        }
        
    }
    
    /**
     * Handles the selection in order, but stops at the first data source item or hard-coded
     * property, so selected items after it are left alone. Each confirmed delete is written
     * straight to storage, not put on the command stack, so it can't be undone.
     */
    public void deleteSelection() {
        TreeItem[] ti = tableTree.getSelection();
        for (int i = 0; i < ti.length; i++) {
            // data source items can't be deleted
            if (ti[i].getParentItem() == null) {
                break;
            }
            
            Property delProp = (Property) ti[i].getData( PROPERTY );
            
            if (delProp.isHardCoded()) {
                MessageDialog.openError(
                        getSite().getShell(), 
                        "Error", //$NON-NLS-1$
                        "Can't delete predefined property" //$NON-NLS-1$
                );
                break;
            }
            
            // Read from the parent before reload below replaces the tree's items.
            String dsName = ti[i].getParentItem().getText();
            
            if (MessageDialog.openConfirm(getSite().getShell(),
                    "Warning", "Are you sure to delete "+ //$NON-NLS-1$ //$NON-NLS-2$
                    ti[i].getText()+" property?")) { //$NON-NLS-1$
                try {
                    // Removal and save both go through ContextFactory for this one data source.
                    ContextFactory.removeProperty(dsName, delProp.getName());
                    ContextFactory.saveProperties(dsName);
                } catch (DAOException e) {
                    MessageDialog.openError(getSite().getShell(), "Can't save property", e.getMessage()); //$NON-NLS-1$
                    e.printStackTrace();
                }
                // Runs even after a failed save, expanding the data source the property belonged
                // to.
                reload(dsName);
            }
        }
    }
    
    /**
     * Uses the data source of the first selected item; with nothing selected the action does
     * nothing.
     */
    public void createProperty() {
        String dsName = getDsName();
        if (dsName != null) {
            PropertyDialog dialog = new PropertyDialog(this, dsName);
            int rc = dialog.open();
            if (rc==Dialog.OK) {
                // ----------- GEF command stack ------------------ 
                Command cmd = new SavePropertyCommand(dialog.getProperty(), null, PropertiesGlossaryEditor.this);
                getCommandStack().execute( cmd );
                firePropertyChange( IEditorPart.PROP_DIRTY );
            }
        }
    }
    
    /**
     * Applies newProperty's values to oldProperty, or to a property created first when oldProperty
     * is null. Every step runs on one DAO connection with auto-commit off: on success it commits,
     * on DAOException or SQLException it rolls back and shows an error. Each getDsName call reads
     * the current tree selection, so the selection decides which data source is written.
     */
    public void saveProperty(Property newProperty, Property oldProperty) {
        // TODO need refactoring
        Connection connection = null;
        try {
            connection = DBUtil.getDao( getDsName() ).getConnection();
            connection.setAutoCommit(false);

            // Stored names carry the namespace, so the dialog's name gets it before any
            // comparison.
            String name = NamespaceHelper.addNamespace( newProperty.getName() );
            if (oldProperty == null) {
                Property tmp;
                tmp = ContextFactory.createProperty(getDsName(), name, newProperty.getDomain());
                tmp.setLabel(newProperty.getLabel());
                tmp.setSearcheable(newProperty.isSearcheable());
                // The new property then goes through the same field copy below as an edited one,
                // which is where its description is set.
                oldProperty = tmp;
            } else {
                // Renaming happens only when the namespaced name really differs.
                if (!name.equals(oldProperty.getName())) {
                    ContextFactory.renameProperty(getDsName(), oldProperty.getName(), name);
                }
                
                // A domain change converts the stored values and asks for an immediate save of the
                // editor.
                if (!newProperty.getDomain().equals(oldProperty.getDomain())) {
                    immediateCommit = true;
                    
                    ContextFactory.convertProperty(getDsName(), name, 
                            oldProperty.getDomain(), newProperty.getDomain());
                    
                }
            } // end if "oldProperty == null"
            // The new values are written onto the existing Property object instead of swapping in
            // a new one.
            oldProperty.setName(name);
            oldProperty.setDomain(newProperty.getDomain());
            oldProperty.setLabel(newProperty.getLabel());
            oldProperty.setSearcheable(newProperty.isSearcheable());
            oldProperty.setDescription(newProperty.getDescription());
            
            connection.commit();
        } catch (DAOException e) {
            try {
                if (connection != null) {
                    connection.rollback();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            MessageDialog.openError(getSite().getShell(), "Can't save property", e.getMessage()); //$NON-NLS-1$
            e.printStackTrace();
        } catch (SQLException e) {
            try {
                if (connection != null) {
                    connection.rollback();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            MessageDialog.openError(getSite().getShell(), "Can't save property", e.getMessage()); //$NON-NLS-1$
            e.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    // Auto-commit is restored on the DAO's connection whether the work committed
                    // or rolled back.
                    connection.setAutoCommit(true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
        // Rebuilds even after a failure, keeping the selected data source open.
        reload(getDsName());
    }
    
    public void resourceChanged( IResourceChangeEvent event ) {
        // Any workspace change rebuilds the tree and collapses all nodes. Changes may be reported
        // from any thread, so the tree is rebuilt on the display's thread.
        tableTree.getDisplay().asyncExec( new Runnable() {
            public void run() {
                // The editor may be closed before this runs, and a disposed tree can't be
                // refilled.
                if (!tableTree.isDisposed()) {
                    reload(null);
                }
            }
        } );
    }
    
    public void dispose() {
        // Stops workspace events from reaching a disposed editor.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        super.dispose();
    }
    
    @Override
    public void doSave( IProgressMonitor monitor ) {
        try {
            // Saves every data source, not only those that were edited; a failure stops the loop
            // and leaves the editor dirty.
            for (Iterator iter = Dao2Plugin.getDefault().getDsManager().getDataSourceNames().iterator(); iter.hasNext();) {
                ContextFactory.saveProperties((String) iter.next());
            }
            // The command stack then reports no unsaved changes, so the dirty marker clears.
            this.getCommandStack().markSaveLocation();
            firePropertyChange( IEditorPart.PROP_DIRTY );
        } catch (DAOException e) {
            MessageDialog.openError(getSite().getShell(), "Error", e.getMessage()); //$NON-NLS-1$
            e.printStackTrace();
        }
    }
    
    @Override
    public void doSaveAs() {
        // do nothing
    }

    @Override
    public boolean isSaveAsAllowed() {
        // Matches the empty doSaveAs.
        return false;
    }

    @Override
    protected void initializeGraphicalViewer() { }

    @Override
    protected void createActions() {
        // super registers GEF's standard actions. The delete action below uses the workbench
        // Delete id, so it replaces the one registered there under that id.
        super.createActions();
        IAction action = new Action( "New Property..." ) { //$NON-NLS-1$
            public void run() {
                createProperty();
            }
        };
        action.setId( NEW_PROPERTY );
        getActionRegistry().registerAction( action );
        action = new Action( "Delete" ) { //$NON-NLS-1$
            public void run() {
                deleteSelection();
            }
        };
        action.setId( ActionFactory.DELETE.getId() );
        getActionRegistry().registerAction( action );
    }

    /**
     * Returns the first selected item's data source: its own text for a top-level item, its
     * parent's text for a property; null when nothing is selected.
     */
    private String getDsName() {
        TreeItem[] ti = tableTree.getSelection();
        String dsName = null;
        if (ti.length>0) {
            dsName =  ti[0].getParentItem() == null 
                        ? ti[0].getText() 
                        : ti[0].getParentItem().getText();
        }
        return dsName;
    }
    
    @Override
    public void init( IEditorSite site, IEditorInput input )
            throws PartInitException {
        // The edit domain, which holds the command stack, has to exist before super.init reaches
        // that stack.
        setEditDomain( new MapEditDomain( this ) );
        super.init( site, input );
    }
    
}
