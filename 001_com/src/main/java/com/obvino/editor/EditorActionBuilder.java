/*
 * Builds the workbench window's menu bar and cool bar from standard workbench actions plus the
 * update and extension-management actions. createActions must run before createMenu and
 * createToolBar. It stores the configurer that registerGlobalAction uses and fills the action
 * fields those builders add, which stay null until then. Each action created there is registered
 * as a global action, and the same instances are shared between the menus and the toolbar.
 */
package com.obvino.editor;

import com.obvino.editor.actions.ManageExtensionsAction;
import com.obvino.editor.actions.UpdateAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.actions.NewWizardMenu;
import org.eclipse.ui.application.IActionBarConfigurer;

public class EditorActionBuilder
{

	/**
	 * createFileMenu passes FILE_MENU_ID as the File menu's ID.
	 */
	public static final String FILE_MENU_ID   = "EMP_FILE"; //$NON-NLS-1$
	public static final String EDIT_MENU_ID   = "EMP_EDIT"; //$NON-NLS-1$
   	public static final String WINDOW_MENU_ID = "EMP_WINDOW"; //$NON-NLS-1$
   
    private IWorkbenchWindow window;
    /**
     * Set only by createActions; registerGlobalAction dereferences it.
     */
    private IActionBarConfigurer actionBarConfigurer;

    /**
     * Created once per builder in createActions; save and save-as each appear in both the File
     * menu and the file toolbar as the same object.
     */
    private IWorkbenchAction saveAction;
    private IWorkbenchAction saveAsAction;
    private IWorkbenchAction importAction;
    private IWorkbenchAction exportAction;
    private IWorkbenchAction quitAction;
    private IWorkbenchAction undoAction;
    private IWorkbenchAction redoAction;
    private IWorkbenchAction copyAction;
    private IWorkbenchAction pasteAction;
    private IWorkbenchAction cutAction;
    private IWorkbenchAction deleteAction;
    private IWorkbenchAction selectAllAction;
    private IWorkbenchAction preferencesAction;
    private IWorkbenchAction customizePerspectiveAction;
    private IWorkbenchAction helpAction;
    private IWorkbenchAction aboutAction;
    private IAction updateAction;
    private IAction manageAction;
    
    /**
     * Replaced each time createFileMenu runs.
     */
    @SuppressWarnings("deprecation")
	private NewWizardMenu newWizardMenu;
   	
    public EditorActionBuilder(IWorkbenchWindow window)
    {
        this.window = window;
    }

    public IWorkbenchWindow getWindow()
    {
        return window;
    }

    @SuppressWarnings("deprecation")
	public void createActions(IActionBarConfigurer configurer)
    {
        // Must be stored before the first registerGlobalAction call below, which reads it.
        this.actionBarConfigurer = configurer;
        // save
        saveAction = ActionFactory.SAVE.create(getWindow());
        // Registering makes the action global to the window and connects it to its key binding.
        registerGlobalAction(saveAction);
        // save as
        saveAsAction = ActionFactory.SAVE_AS.create(getWindow());
        registerGlobalAction(saveAsAction);
        // import
        importAction = ActionFactory.IMPORT.create(getWindow());
        registerGlobalAction(importAction);
        // export
        exportAction = ActionFactory.EXPORT.create(getWindow());
        registerGlobalAction(exportAction);
        // exit
        quitAction = ActionFactory.QUIT.create(getWindow());
        registerGlobalAction(quitAction);
        // preferences
        preferencesAction = ActionFactory.PREFERENCES.create(getWindow());
        registerGlobalAction(preferencesAction);
        // undo
        undoAction = ActionFactory.UNDO.create(getWindow());
        registerGlobalAction(undoAction);
        // redo
        redoAction = ActionFactory.REDO.create(getWindow());
        registerGlobalAction(redoAction);
        // copy
        copyAction = ActionFactory.COPY.create(getWindow());
        registerGlobalAction(copyAction);
        // paste
        pasteAction = ActionFactory.PASTE.create(getWindow());
        registerGlobalAction(pasteAction);
        // cut
        cutAction = ActionFactory.CUT.create(getWindow());
        registerGlobalAction(cutAction);
        // delete
        deleteAction = ActionFactory.DELETE.create(getWindow());
        registerGlobalAction(deleteAction);
        // select all
        selectAllAction = ActionFactory.SELECT_ALL.create(getWindow());
        registerGlobalAction(selectAllAction);
        // customize perspective
        customizePerspectiveAction = ActionFactory.EDIT_ACTION_SETS.create(getWindow());
        registerGlobalAction(customizePerspectiveAction);
        customizePerspectiveAction.setEnabled(true);
        // help
        helpAction = ActionFactory.HELP_CONTENTS.create(getWindow());
        registerGlobalAction(helpAction);
        // about
        aboutAction = ActionFactory.ABOUT.create(getWindow());
        registerGlobalAction(aboutAction);
        // update action
        updateAction = new UpdateAction(getWindow());
        registerGlobalAction(updateAction);
        //manage extensions
        manageAction = new ManageExtensionsAction(getWindow());
        registerGlobalAction(manageAction);
        
    }

    /**
     * The add order fixes the menu bar order: File, Edit, Window, Help.
     */
    public void createMenu(IActionBarConfigurer configurer)
    {
        IMenuManager menubar = configurer.getMenuManager();
        menubar.add(createFileMenu());
        menubar.add(createEditMenu());
        menubar.add(createWindowMenu());
        menubar.add(createHelpMenu());
    }

    /**
     * Adds one file toolbar holding the save actions, then a group.editor marker in the cool bar
     * as a place for later contributions.
     */
    public void createToolBar(IActionBarConfigurer configurer)
    {
        ICoolBarManager cbManager = configurer.getCoolBarManager();
        // File group
        IToolBarManager fileToolBar = new ToolBarManager(cbManager.getStyle());
        // Named group markers are insertion points; new.ext and save.group let other contributions
        // place items ahead of the save actions.
        fileToolBar.add(new GroupMarker("new.ext")); //$NON-NLS-1$
        fileToolBar.add(new GroupMarker("save.group")); //$NON-NLS-1$
        fileToolBar.add(saveAction);
        fileToolBar.add(saveAsAction);        
        // Wrapped in a ToolBarContributionItem with an ID, since the cool bar holds contribution
        // items rather than bare toolbars.
        cbManager.add(new ToolBarContributionItem(fileToolBar, "org.eclipse.ui.workbench.file")); //$NON-NLS-1$
       	
        // Editor group
        cbManager.add(new GroupMarker("group.editor")); //$NON-NLS-1$
    	
   }

    @SuppressWarnings("deprecation")
	private MenuManager createFileMenu()
    {
        MenuManager menu = new MenuManager(EditorMessages.File_Label, FILE_MENU_ID); /* $NON-NLS-1$ */
        
        // The New submenu lists the new-wizard shortcuts for this window; the new.ext marker after
        // it mirrors the one on the file toolbar.
        newWizardMenu = new NewWizardMenu(getWindow());
        MenuManager newMenu = new MenuManager(EditorMessages.New_Label); /* $NON-NLS-1$ */
		newMenu.add(newWizardMenu);
        menu.add(newMenu);
        
        menu.add(new GroupMarker("new.ext")); //$NON-NLS-1$
        menu.add(new Separator());
        menu.add(saveAction);
        menu.add(saveAsAction);
        
        menu.add(new Separator());
        menu.add(importAction);
        menu.add(exportAction);
        menu.add(new Separator());        
        menu.add(quitAction);
        return menu;
    }

	private MenuManager createEditMenu()
    {
        MenuManager menu = new MenuManager(EditorMessages.Edit_Label, IWorkbenchActionConstants.M_EDIT);
        menu.add(undoAction);
        menu.add(redoAction);
        menu.add(new Separator());
        menu.add(cutAction);
        menu.add(copyAction);
        menu.add(pasteAction);
        menu.add(new Separator());
        menu.add(deleteAction);
        menu.add(selectAllAction);
        return menu;
    }

    private MenuManager createHelpMenu()
    {
        MenuManager menu = new MenuManager(EditorMessages.Help_Label, IWorkbenchActionConstants.HELP_START);
        menu.add(helpAction);
        menu.add(aboutAction);
        menu.add(updateAction);
        menu.add(manageAction);
        return menu;
    }

    /**
     * Creates the window menu
     */
    private MenuManager createWindowMenu()
	{
		MenuManager menu = new MenuManager(EditorMessages.Window_Label, IWorkbenchActionConstants.M_WINDOW); /* $NON-NLS-1$ */

		// Add open perspective submenu
		String openText = EditorMessages.OpenPerspective_Label;
        MenuManager changePerspMenuMgr = new MenuManager(openText);
		// Shortlist items expand at display time into the perspectives, and below the views,
		// available to this window, each wrapped in its own submenu.
		IContributionItem changePerspMenuItem = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(getWindow());
        changePerspMenuMgr.add(changePerspMenuItem);
        menu.add(changePerspMenuMgr);

        // Add show view submenu
        MenuManager showViewMenuMgr = new MenuManager(EditorMessages.ShowView_Label);
        IContributionItem showViewMenu = ContributionItemFactory.VIEWS_SHORTLIST.create(getWindow());
        showViewMenuMgr.add(showViewMenu);
        menu.add(showViewMenuMgr);

        menu.add(customizePerspectiveAction);

		menu.add(preferencesAction);
		
		return menu;
	}

    /**
     * Requires createActions to have stored the configurer first.
     */
    private void registerGlobalAction(IAction action)
    {
        actionBarConfigurer.registerGlobalAction(action);
    }
    
}
