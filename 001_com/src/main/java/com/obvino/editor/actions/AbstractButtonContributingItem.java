package com.obvino.editor.actions;

import com.obvino.editor.MapEditor;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base class from which simple contributing items with buttons can be created.
 * This contributing item listens for part activation; when a map editor is activated
 * handlePartActivated is called, otherwise the button is disabled.
 * </br>
 * Contributing items that inherit from this class must implement the following methods:
 * <ul>
 * <li>handleWidgetSelected to handle button press</li>
 * <li>handlePartActivated to enable/disable buttons based on model state</li>
 * </ul>
 **/
public abstract class AbstractButtonContributingItem extends ContributionItem
{
	/**
	 * Button associated with the current contribution item 
	 */
	protected Button button;
	/**
	 * Toolitem associated with the button
	 */
	private ToolItem toolitem;
	/**
	 * Part service used to listen for part activation
	 */
	private IPartService service;
	/**
	 * Part listener interested in part activation
	 */
	private IPartListener partListener;
	/**
	 * Map editor part corresponding to current model
	 */
	private MapEditor mapEditor;

	/**Constructs new contributing item listening to the given part service.
	 * @param partService - part service to listen to part activation; can not be null
	 * @param id - id of contributing item
	 * */
	public AbstractButtonContributingItem(IPartService partService, String id)
	{
		super(id);
		this.service = partService;      
		// Fails fast on a null service. The same service is kept because dispose removes the
		// listener through it.
		Assert.isNotNull(partService);
		// The listener is kept in a field so dispose can unregister it. Dispose treats a null
		// listener as already disposed.
		partService.addPartListener(partListener = new IPartListener()
		{
			/**{@inheritDoc}
			 */
			public void partActivated(IWorkbenchPart part)
			{
				// Only map editors are tracked. If any other part activates while the button is
				// null or disposed, mapEditor keeps the previous editor.
				if (part instanceof MapEditor)
				{
					// Set before handlePartActivated so subclasses can already read it through
					// getMapEditor.
					AbstractButtonContributingItem.this.mapEditor = (MapEditor) part;
					handlePartActivated((MapEditor)part);
				}
				else if (button != null && !button.isDisposed())
				{
					button.setEnabled(false);
					AbstractButtonContributingItem.this.mapEditor=null;
				}
			}

			/**{@inheritDoc}
			 */
			public void partBroughtToTop(IWorkbenchPart part) {}

			/**{@inheritDoc}
			 */
			public void partClosed(IWorkbenchPart part) {}

			/**{@inheritDoc}
			 */
			public void partDeactivated(IWorkbenchPart part) {}

			/**{@inheritDoc}
			 */
			public void partOpened(IWorkbenchPart part) {}
		});
	}

	/**
	 * Creates button for the current contribution item
	 * @param parent - parent composite of the button
	 * @return created button
	 */
	protected Control createControl(Composite parent)
	{
		// Must run after fill(ToolBar) has created toolitem, which is resized at the end of this
		// method. Called any other way, toolitem is null.
		button = new Button(parent, 2);
		Image img = getButtonImage();
		// Image, text and tooltip are each applied only when non-null. The defaults below return
		// null, so subclasses opt in by overriding.
		if (img!=null)
		{
			button.setImage(img);
		}
		String txt = getButtonText();
		if (txt!=null)
		{
			button.setText(txt);
		}
		String ttip = getButtonTooltip();
		if (ttip!=null)
		{
			button.setToolTipText(ttip);
		}
		button.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleWidgetSelected(e);
			}
			// Default selection, such as pressing Enter on the focused button, goes to the same
			// handler as a click.
			public void widgetDefaultSelected(SelectionEvent e)
			{
				handleWidgetSelected(e);
			}
		});
		/**set toolitem width to be equal to control width**/
		toolitem.setWidth(computeWidth(button));
		return button;
	}
	
	/**
	 * Returns map editor corresponding to a model associated with this contribution item
	 * @return map editor corresponding to a model associated with this contribution item
	 */
	public MapEditor getMapEditor() {
		return mapEditor;
	}
	
	/**
	 * Returns text to be used for button in this contributing item.
	 * @return text to be used for button in this contributing item
	 */
	protected String getButtonText()
	{
		return null;
	}
	
	/**
	 * Returns tooltip to be used for button in this contributing item.
	 * @return tooltip to be used for button in this contributing item
	 */
	protected String getButtonTooltip()
	{
		return null;
	}
	
	/**
	 * Returns image to be used for button in this contributing item.
	 * @return image to be used for button in this contributing item
	 */
	protected Image getButtonImage()
	{
		return null;
	}
	
	/**
	 * Handles button press action
	 * @param e
	 */
	protected abstract void handleWidgetSelected(SelectionEvent e);

	/**
	 * Handles part activation; updates enable/disable state of the button
	 * associated with this contributed item.
	 * @param part - current map editor
	 */
	protected abstract void handlePartActivated(MapEditor part);
	
	/**
	 * Compute the width which should be applied to the tool item.  This implementation
	 * returns the width required by the control.
	 * @param control control to measure
	 * @return required width
	 */
	protected int computeWidth(Control control) {
		// Hints of -1 ask for the preferred size. True discards cached layout sizes so current
		// text and image are measured.
		int width = control.computeSize(-1, -1, true).x;
		return width;
	}

	/**
	 * Make this item visible in a menu. 
	 * This contributon item must be placed in a tool bar.
	 * @param parent parent menu
	 * @param index index
	 */
	public final void fill(Menu parent, int index) { 
		// This always fails, and the method is final, so the item can only live in a tool bar.
		Assert.isTrue(false, "Can't add a control to a menu");
	}

	/**{@inheritDoc}
	 */
	public void fill(ToolBar parent, int index)
	{
		// A SEPARATOR tool item can host an arbitrary control. It is created first because
		// createControl sizes it.
		toolitem = new ToolItem(parent, SWT.SEPARATOR, index);
		Control control = createControl(parent);
		toolitem.setControl(control);
	}

	/**{@inheritDoc}
	 */
	public void dispose() 
	{
		// A second dispose call returns here.
		if (partListener==null)
		{
			return;
		}
		service.removePartListener(partListener);
		// Only the reference is dropped here; the button widget itself is not disposed by this
		// method.
		button = null;
		partListener = null;
	}
}
