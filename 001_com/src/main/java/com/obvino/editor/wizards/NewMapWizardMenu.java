package com.obvino.editor.wizards;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.NewWizardAction;
import org.eclipse.ui.internal.actions.NewWizardShortcutAction;
import org.eclipse.ui.internal.dialogs.WorkbenchWizardElement;
import org.eclipse.ui.internal.registry.WizardsRegistryReader;

/**
 * Dynamic menu of new-wizard shortcuts, rebuilt each time its parent menu is about to show.
 */
public class NewMapWizardMenu extends ContributionItem {
	private IWorkbenchWindow window;

	private Action showDlgAction;
	/**
	 * Actions are cached by wizard id, so each shortcut action is created at most once.
	 */
	private Map actions = new HashMap(21);
	private WizardsRegistryReader reader = new WizardsRegistryReader(
			PlatformUI.PLUGIN_ID, "newWizards"); //$NON-NLS-1$

	private boolean enabled = true;

	private static final String[] newMapActions = {

	"com.obvino.editor.new.map",

	"com.obvino.editor.new.folder",

	"com.obvino.editor.repository.NewFolder" };

	private static final String[] advancedNewMapActions = {

	"com.obvino.editor.new.map",

	"com.obvino.editor.new.folder",

	"com.obvino.editor.repository.NewFolder",

	"com.obvino.editor.new.datasource" };

	protected String[] getNewActions() {
		// Only the exact value "false" hides the data source wizard; an unset or other value shows
		// it.
		if (Boolean.FALSE.toString().equals(System.getProperty("AdvancedUser")))
			return newMapActions;
		else
			return advancedNewMapActions;

	}

	private boolean dirty = true;
	
	/**
	 * Constructs a new NewMapWizardMenu object.
	 * 
	 * @param innerMgr
	 *            the contribution manager into which this item should be
	 *            contributed.
	 */
	public NewMapWizardMenu(IMenuManager innerMgr, IWorkbenchWindow window,
			boolean register) {

		// innerMgr and register are not used.
		this(window);
		showDlgAction = new NewWizardAction(window);

	}

	/**
	 * Constructs a new NewMapWizardMenu object.
	 */
	public NewMapWizardMenu(IWorkbenchWindow window) {
		this.window = window;
		
	}

	/**
	 * Fill the menu, with the new wizards listed as individual items
	 * 
	 * 
	 */
	public void fillMenu(IContributionManager innerMgr) {
		// Remove all.
		innerMgr.removeAll();
		if (enabled) {
			// Wizard ids not found in the registry are skipped, as are disabled actions.
			for (int i = 0; i < getNewActions().length; i++) {
				String id = getNewActions()[i];
				IAction action = getAction(id);
				if (action != null) {
					if (action.isEnabled()) {
						innerMgr.add(action);
					}
				}
			}
		}
	}
	
	public void adjustActions(ISelection selection){
		for (int i = 0; i < getNewActions().length; i++) {
			String id = getNewActions()[i];
			IAction action = getAction(id);
			if (action != null) {
				// The data source wizard stays enabled without a selection; the others need a
				// non-empty selection.
				if (selection != null && !selection.isEmpty() || "com.obvino.editor.new.datasource".equals(id))
					action.setEnabled(true);
				else
					action.setEnabled(false);
			}
		}
	}

	protected IAction getAction(String id) {
		Object o = (IAction) actions.get(id);
		if (o == null) {
			// Only a found wizard is cached; an unknown id is looked up again on every call.
			WorkbenchWizardElement element = reader.findWizard(id);
			if (element != null) {
				o = new NewWizardShortcutAction(window, element);
				actions.put(id, o);
			}
		}
		return (IAction)o;
	}

	/**
	 * Indicates whether this action is enabled.
	 * 
	 * @return <code>true</code> if this action is enabled, and
	 *         <code>false</code> if disabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns true since this is a dynamic menu.
	 * 
	 * @return true
	 */
	public boolean isDynamic() {
		return true;
	}

	/**
	 * Programs should only rely on the contents of the menu being stable when
	 * isDirty() is false.
	 * 
	 * @return true this menu item needs refreshing, false the data is current.
	 * 
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets the enabled state of this action.
	 * 
	 * @param enabledValue
	 *            the new enabled state of this action
	 */
	public void setEnabled(boolean enabledValue) {
		this.enabled = enabledValue;
	}

	public void deregisterListeners() {
		
	}
	
	
	private IMenuListener menuListener = new IMenuListener() {
		/*
		 * Marks the menu dirty so it is rebuilt each time it is shown.
		 */
		public void menuAboutToShow(IMenuManager manager) {
			// Marking both the manager and this item dirty makes fill rebuild the items on the
			// next show.
			manager.markDirty();
			dirty = true;
		}
	};

	/**
	 * Adds the enabled wizard actions to the given menu when it needs
	 * refreshing.
	 */

	public void fill(Menu menu, int index) {
		// The listener is registered on each fill; adding the same listener again has no extra
		// effect.
		if (getParent() instanceof MenuManager) {
			((MenuManager) getParent()).addMenuListener(menuListener);
		}
		if (!dirty) {
			return;
		}
		MenuManager manager = new MenuManager();
		fillMenu(manager);
		IContributionItem items[] = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			// index is advanced so the items keep their order at the given position.
			items[i].fill(menu, index++);
		}
		dirty = false;
	}

}
