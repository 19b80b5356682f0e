/*
 * Lets the user pick one image of the data source named by dsName and manage that source's images
 * through the IImageSource held by ModelPlugin. createDialogArea fills a table with a leading
 * "None" row and one row per image, sorted by name, where each row's data is the image ID; it also
 * caches each image's full ImageData by ID in fullSizeImages. Button and table selections all pass
 * through widgetSelected to import, replace, remove, export or selection handling, and each of
 * these updates the source, the table rows and the cache together. The chosen image is kept in
 * selectedItem, which callers may preset before opening and read afterwards.
 */
package com.obvino.editor.model.dialogs;

import com.obvino.editor.model.ImageItem;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.interfaces.IImageSource;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class ImageDialog extends Dialog
	implements
		SelectionListener,
		MouseListener,
		Listener {

	/**
	 * Separator that importImage uses to join the chosen directory with each selected file name.
	 */
	private static final String DELIM = System.getProperty("file.separator");
	private Button removeButton;
	private Composite parent;
	private Table table;
	private Button importButton;
	private Button exportButton;
	private Button replaceButton;
	/**
	 * Current choice. Setting it through setSelectedItem before the dialog area is built
	 * preselects a row. It is replaced on each table selection and cleared by removeImage.
	 */
	private ImageProperty selectedItem;
	private String dsName;
	/**
	 * Maps each image ID to its full-size ImageData. Exports and ImageProperty values read from
	 * here rather than from the 16x16 thumbnails. Entries are added on load and import and dropped
	 * on remove.
	 */
	private Map fullSizeImages;

	public ImageDialog(Shell parent, String dsName) {
		super(parent);
		this.dsName = dsName;
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		this.parent = parent;
		// Every resize of the parent calls handleEvent, which packs the parent and lays it out
		// again.
		parent.addListener(SWT.Resize, this);
		Composite composite = createComposite(parent, 2);
		Group groupTab = createGroup(composite, 1, "");
		groupTab.setLayout(new FillLayout());
		groupTab.setBounds(0, 0, 112, 220);
		// createGroup has already set a GridData, so this cast holds. Its hints fix the list area
		// at 112 by 220 pixels.
		GridData gridData = (GridData) groupTab.getLayoutData();
		gridData.heightHint = 220;
		gridData.widthHint = 112;
		// SWT.MULTI allows several rows to be selected, and remove, export and replace each act on
		// the whole selection.
		table = new Table(groupTab, SWT.MULTI);
		table.addSelectionListener(this);
		table.addMouseListener(this);

		// initial data
		IImageSource source = ModelPlugin.getDefault().getImageSource();
		List<ImageItem> imageItems = source.getImageItems(dsName);
		// The sort runs in place on the list the source returned.
		Collections.sort(imageItems, new Comparator<ImageItem>() {
			@Override
			public int compare(ImageItem o1, ImageItem o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		fullSizeImages = new HashMap();

		// Row 0 is the "None" entry, with null data and no thumbnail. tableItemSelected recognises
		// it by its text.
		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setData(null);
		tableItem.setText("None");
		int size = imageItems.size();
		for (int i = 0; i < size; i++) {
			ImageItem imageItem = imageItems.get(i);
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setData(imageItem.getId());
			tableItem.setText(imageItem.getName());
			fullSizeImages.put(imageItem.getId(), imageItem.getImageData());
			setThumbnail(tableItem, imageItem.getImageData());
			// The row index is i + 1 because of the "None" row. For example, the third sorted
			// image (i = 2) is row 3.
			if (selectedItem != null
					&& imageItem.getId().equals(selectedItem.getImageID())) {
				table.setSelection(i + 1);
			}
		}

		Group group = createGroup(composite, 1, "");

		importButton = createPushButton(group, "Import image");
		exportButton = createPushButton(group, "Export image");
		removeButton = createPushButton(group, "Remove image");
		replaceButton = createPushButton(group, "Replace image");
		// Without a preset selection there is nothing to remove yet. Export and replace stay
		// enabled.
		if (selectedItem == null) {
			removeButton.setEnabled(false);
		}
		return composite;
	}

	private Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	private Group createGroup(Composite parent, int numColumns, String label) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		group.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		group.setLayoutData(data);
		group.setText(label);
		return group;
	}

	private Button createPushButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH | SWT.LEFT | SWT.TOP);
		button.setText(label);
		button.addSelectionListener(this);
		GridData data = new GridData();
		button.setLayoutData(data);
		return button;
	}

	/**
	 * Replaces the item's thumbnail with a 16x16 scaled copy. The dispose listener is added only
	 * when the item had no image yet, so each item gets one listener, and it disposes whatever
	 * image the item holds when the item goes away. On later calls the old image is disposed
	 * directly.
	 */
	private void setThumbnail(final TableItem tableItem, ImageData imageData) {
		Image oldImage = tableItem.getImage();
		tableItem.setImage(new Image(tableItem.getDisplay(), imageData.scaledTo(16, 16)));
		if (oldImage != null) {
			oldImage.dispose();
		} else {
			tableItem.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					tableItem.getImage().dispose();
				}
			});
		}
	}

	/**
	 * Single dispatcher for the four buttons and the table, all of which register this object as
	 * their selection listener.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() == importButton) {
			importImage(false);
		} else if (e.getSource() == replaceButton) {
			importImage(true);
		} else if (e.getSource() == removeButton) {
			removeImage();
		} else if (e.getSource() == exportButton) {
			exportImage();
		} else if (e.getSource() == table) {
			tableItemSelected();
		}
	}

	/**
	 * After confirmation, each selected row's image is removed from the source and from the cache,
	 * and then the row is disposed. Because the selection is gone, remove is disabled and
	 * selectedItem is cleared.
	 */
	private void removeImage() {
		if (!MessageDialog.openConfirm(getShell(), "Attention!", "Are you sure?")) {
			return;
		}
		TableItem[] selections = table.getSelection();
		for (int i = 0; i < selections.length; i++) {
			TableItem selection = selections[i];
			String removedImageID = (String) selection.getData();
			ModelPlugin.getDefault().getImageSource().removeImage(dsName,
					removedImageID);
			this.fullSizeImages.remove(removedImageID);
			selection.dispose();
		}
		removeButton.setEnabled(false);
		selectedItem = null;
	}

	private void exportImage() {
		// Each selected image gets its own save dialog. If any save was confirmed, okPressed
		// closes the dialog afterwards.
		TableItem[] selections = table.getSelection();
		boolean saved = false;
		for (int i = 0; i < selections.length; i++) {
			TableItem selection = selections[i];
			String exportedImageID = (String) selection.getData();
			IImageSource source = ModelPlugin.getDefault().getImageSource();
			ImageItem item = source.getImage(dsName, exportedImageID);

			SaveAsDialog dialog = new SaveAsDialog(getShell());
			dialog.setOriginalName(item.getName());
			int res = dialog.open();
			if (res == SaveAsDialog.OK) {
				ImageData imageData = (ImageData) this.fullSizeImages
						.get(exportedImageID);
				ImageLoader imageLoader = new ImageLoader();
				imageLoader.data = new ImageData[] { imageData };
				// The target path is the workspace root's file system location followed by the
				// workspace-relative path from SaveAsDialog. The image is written in the format
				// named by its own type field.
				imageLoader.save(
						ResourcesPlugin.getWorkspace().getRoot().getLocation()
								.toString()
								+ dialog.getResult(), imageData.type);
				saved = true;
			}
		}
		if (saved) {
			okPressed();
		}
	}

	/**
	 * Buttons are enabled according to the first selected row only, and the "None" row disables
	 * remove, export and replace. selectedItem is rebuilt from that row's ID, its cached full-size
	 * data and its text, so for "None" it holds a null ID and null data.
	 */
	private void tableItemSelected() {
		TableItem[] selections = table.getSelection();
		TableItem selection = selections[0];
		if ("None".equals(selection.getText())) {
			removeButton.setEnabled(false);
			exportButton.setEnabled(false);
			replaceButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true);
			exportButton.setEnabled(true);
			replaceButton.setEnabled(true);
		}
		this.selectedItem = new ImageProperty((String) selection.getData(),
				(ImageData) fullSizeImages.get(selection.getData()), selection
						.getText());
	}

	private void importImage(boolean replace) {
		// With SWT.MULTI, open returns the path of the first selected file, or null on cancel.
		// getFileNames gives only the names of all chosen files in that directory.
		FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN | SWT.MULTI);
		fileDialog.setFilterExtensions(new String[] { "*.bmp", "*.gif", "*.png" });
		String filepath = fileDialog.open();
		// the file dialog was cancelled
		if (filepath == null) {
			return;
		}
		if (replace) {
			// Replace pairs the i-th selected row with the i-th chosen file, so the counts must
			// match. For example, two rows and three files are rejected before anything changes.
			if (table.getSelectionCount() != fileDialog.getFileNames().length) {
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR
						| SWT.OK);
				mb
						.setMessage("Size of Image selection and file selection for replacement are not equal!");
				mb.open();
				return;
			}
		}
		// Reduced to the directory, so each name from getFileNames can be joined onto it.
		File file = new File(filepath);
		filepath = file.getParent();
		String[] fileNames = fileDialog.getFileNames();
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = filepath + DELIM + fileNames[i];
			ImageItem imageItem = null;
			if (replace) {
				TableItem selection = table.getSelection()[i];
				String replaceImageID = (String) selection.getData();
				imageItem = ModelPlugin.getDefault().getImageSource()
						.replaceImage(dsName, replaceImageID, fileName);
				// Keeps the ImageProperty that getSelectedItem returns in step with the replaced
				// data.
				this.selectedItem.setImageData(imageItem.getImageData());
			} else {
				imageItem = ModelPlugin.getDefault().getImageSource().addImage(
						dsName, fileName, fileNames[i]);
			}
			// Replace reuses the selected row, while import appends a new row at the end, outside
			// the sorted order. Both then refresh the row's ID, name and thumbnail and the cache
			// entry from the item the source returned.
			TableItem tableItem = replace ? table.getSelection()[i] : new TableItem(table, SWT.NONE);
			tableItem.setData(imageItem.getId());
			tableItem.setText(imageItem.getName());
			setThumbnail(tableItem, imageItem.getImageData());
			this.fullSizeImages.put(imageItem.getId(), imageItem.getImageData());
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public ImageProperty getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(ImageProperty property) {
		this.selectedItem = property;
	}

	/**
	 * Double-click accepts with whatever selectedItem holds, as set by the preceding selection
	 * event.
	 */
	public void mouseDoubleClick(MouseEvent e) {
		this.okPressed();
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Resize handler registered on the dialog area's parent in createDialogArea.
	 */
	public void handleEvent(Event event) {
		parent.pack();
		parent.layout();
	}

}
