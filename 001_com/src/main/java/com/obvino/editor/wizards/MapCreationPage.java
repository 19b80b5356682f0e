package com.obvino.editor.wizards;

import com.obvino.editor.wizards.internal.ResourceAndContainerGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.dialogs.CreateLinkedResourceGroup;

/**
 * Wizard page for entering a new map name and choosing its container. It listens to its own
 * widgets and revalidates on every event.
 */
public class MapCreationPage extends WizardPage implements Listener {
	private IStructuredSelection currentSelection;

	protected static final int SIZING_CONTAINER_GROUP_HEIGHT = 250;

	private IFile newFile;

	private IPath linkTargetPath;

	private String initialFileName;

	private IPath initialContainerFullPath;

	protected Composite topLevel;

	private ResourceAndContainerGroup resourceGroup;

	private Button advancedButton;

	private CreateLinkedResourceGroup linkedResourceGroup;

	private ViewerFilter filter;

	public MapCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		// The page stays incomplete until an event triggers validatePage() through handleEvent.
		setPageComplete(false);
		currentSelection = selection;
	}

	/**
	 * (non-Javadoc) Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {

		// initialize the dialog units
		initializeDialogUnits(parent);

		topLevel = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		topLevel.setLayout(layout);
		topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL));
		topLevel.setFont(parent.getFont());

		resourceGroup = createResourceGroup();
		resourceGroup.setAllowExistingResources(false);
		// The filter must be set before createControl runs, because it is applied only here.
		resourceGroup.setFilter(filter);

		initialPopulateContainerNameField();

		if (initialFileName != null) {
			resourceGroup.setResource(initialFileName);
		}

		// The result is discarded, so the page stays incomplete until the first event. The call
		// still updates currentSelection when everything is valid.
		validatePage();
		// Show description on opening
		setErrorMessage(null);
		setMessage(null);
		setControl(topLevel);
	}

	/**
	 * Creates the widgets for specifying a resource and a container.
	 * 
	 * @return the group
	 */
	protected ResourceAndContainerGroup createResourceGroup() {
		// The data source name comes from the first selected element, which must be a
		// MapModelElement. It is null when the selection is empty.
		return new ResourceAndContainerGroup(topLevel, this,
				getNewFileLabel(),
				"WizardNewFileCreationPage.file", false, 250,
				currentSelection.isEmpty() ? null
						: ((MapModelElement) currentSelection.getFirstElement())
								.getDsName());
	}

	/**
	 * Creates the file resource for the given handle, as a link if a link
	 * target has been set, otherwise with the given contents (empty if
	 * <code>null</code>).
	 */
	protected void createFile(IFile fileHandle, InputStream contents,
			IProgressMonitor monitor) throws CoreException {
		if (contents == null) {
			contents = new ByteArrayInputStream(new byte[0]);
		}

		try {
			if (linkTargetPath != null) {
				// ALLOW_MISSING_LOCAL allows the link to be created even if its target does not
				// exist on disk.
				fileHandle.createLink(linkTargetPath, IResource.ALLOW_MISSING_LOCAL,
						monitor);
			} else {
				fileHandle.create(contents, false, monitor);
			}
		} catch (CoreException e) {
			// If the file already existed locally, just refresh to get contents
			if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
				fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				throw e;
			}
		}

		// Cancellation is checked only after creation, so the file may already exist when
		// OperationCanceledException is thrown.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Creates a new file resource handle for the file with the given path. This
	 * has to be implemented for the file to be created in the correct project.
	 * 
	 * @param filePath
	 *            The file path to create the handle with
	 */
	protected IFile createFileHandle(IPath filePath) {
		return null;
	}

	/**
	 * Creates a link target path if a target has been specified.
	 */
	protected void createLinkTarget() {
		if (linkedResourceGroup != null) {
			String linkTarget = linkedResourceGroup.toString();
			linkTargetPath = new Path(linkTarget);
		} else {
			linkTargetPath = null;
		}
	}

	/**
	 * Creates the new file in the selected container and caches it.
	 * 
	 * @return the created file resource, or <code>null</code> if the file was
	 *         not created
	 */
	public IFile createNewFile() {
		// After the first successful creation the same file is always returned, even if the name
		// or container fields have since changed.
		if (newFile != null) {
			return newFile;
		}
		// create the new file and cache it if successful
		final IPath containerPath = resourceGroup.getContainerFullPath();
		final IPath newFilePath = containerPath.append(resourceGroup
				.getResource());
		final IFile newFileHandle = createFileHandle(newFilePath);
		final InputStream initialContents = getInitialContents();

		createLinkTarget();

		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InterruptedException {
				try {
					monitor
							.beginTask(
									IDEWorkbenchMessages.WizardNewFileCreationPage_progress,
									2000);
					ContainerGenerator generator = new ContainerGenerator(
							containerPath);
					generator.generateContainer(new SubProgressMonitor(monitor,
							1000));
					createFile(newFileHandle, initialContents,
							new SubProgressMonitor(monitor, 1000));
				} finally {
					monitor.done();
				}
			}
		};

		try {
			// The operation is forked and cancelable. An interruption returns null and leaves
			// nothing cached, so a later call tries again.
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof CoreException) {
				ErrorDialog.openError(getContainer().getShell(),
						IDEWorkbenchMessages.WizardNewFileCreationPage_errorTitle,
						null, // no special message
						((CoreException) e.getTargetException()).getStatus());
			} else {
				// CoreExceptions are handled above, but unexpected runtime
				// exceptions and errors may still occur.
				WorkbenchPlugin.log(MessageFormat.format(
						"Exception in {0}.getNewFile(): {1}", //$NON-NLS-1$
						getClass().getName(), e.getTargetException()));
				MessageDialog.openError(
						getContainer().getShell(),
						IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle,
						NLS.bind(
								IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorMessage,
								e.getTargetException().getMessage()));
			}
			return null;
		}

		// The file is cached only when the operation completed without an exception.
		newFile = newFileHandle;

		return newFile;
	}

	/**
	 * Returns the current full path of the containing resource as entered or
	 * selected by the user.
	 * 
	 * @return the container's full path
	 */
	public IPath getContainerFullPath() {
		return resourceGroup.getContainerFullPath();
	}

	/**
	 * Returns the current file as entered or selected by the user, or its
	 * anticipated initial value.
	 * 
	 * @return the file name, its anticipated initial value, or
	 *         <code>null</code> if no file name is known
	 */
	public String getFileName() {
		// Before createControl runs, the value stored by setFileName is returned.
		if (resourceGroup == null) {
			return initialFileName;
		}
		return resourceGroup.getResource();
	}

	/**
	 * Returns a stream containing the initial contents to be given to new file
	 * resource instances. <b>Subclasses</b> may wish to override. This default
	 * implementation provides no initial contents.
	 * 
	 * @return initial contents input stream, or <code>null</code> if none
	 */
	protected InputStream getInitialContents() {
		return null;
	}

	/**
	 * Returns the label to use for the file entry widget
	 * 
	 * @return the label
	 */
	protected String getNewFileLabel() {
		return "New Map name:";
	}

	/**
	 * Handle advanced ( show more / show less ) button pressed.
	 */
	protected void handleAdvancedButtonSelect() {
		Shell shell = getShell();

		if (linkedResourceGroup != null) {
			Composite composite = (Composite) getControl();
			linkedResourceGroup.dispose();
			linkedResourceGroup = null;

			// Revalidate the page before resizing
			setPageComplete(validatePage());

			advancedButton.setText(IDEWorkbenchMessages.hideAdvanced);

			// composite should be packed here
			Point newSize = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT,
					true);
			Point oldSize = composite.getSize();

			// The shell only shrinks here. For example, new height 300 and old height 350 give
			// -50, so the shell loses 50 pixels.
			int heightDelta = newSize.y - oldSize.y;
			if (heightDelta < 0) {
				Point shellSize = shell.getSize();
				shell.setSize(shellSize.x, shellSize.y + heightDelta);
			}
		} else {
			Composite composite = (Composite) getControl();
			linkedResourceGroup = new CreateLinkedResourceGroup(
					IResource.FILE, new Listener() {
						public void handleEvent(Event e) {
							setPageComplete(validatePage());
						}
					}, null);
			linkedResourceGroup.createContents(composite);
			advancedButton.setText(IDEWorkbenchMessages.showAdvanced);

			// composite should be packed here
			Point newSize = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT,
					true);
			Point oldSize = composite.getSize();

			// The shell only grows here. For example, new 400x320 against old 380x350 gives +20
			// width and 0 height.
			int widthDelta = Math.max(newSize.x - oldSize.x, 0);
			int heightDelta = Math.max(newSize.y - oldSize.y, 0);
			if (widthDelta > 0 || heightDelta > 0) {
				Point shellSize = shell.getSize();
				shell.setSize(shellSize.x + widthDelta, shellSize.y
						+ heightDelta);
			}
		}
	}

	public void handleEvent(Event event) {
		setPageComplete(validatePage());
	}

	/**
	 * Initializes the container name field to an appropriate initial value.
	 */
	protected void initialPopulateContainerNameField() {
		// An explicit path takes precedence over the selection. Otherwise only the first selected
		// element is used, a selected file contributes its parent, and inaccessible containers are
		// ignored.
		if (initialContainerFullPath != null) {
			resourceGroup.setContainerFullPath(initialContainerFullPath);
		} else {
			Iterator it = currentSelection.iterator();
			if (it.hasNext()) {
				Object object = it.next();
				IResource selectedResource = null;
				if (object instanceof IResource) {
					selectedResource = (IResource) object;
				} else if (object instanceof IAdaptable) {
					selectedResource = (IResource) ((IAdaptable) object)
							.getAdapter(IResource.class);
				}

				if (selectedResource != null) {
					if (selectedResource.getType() == IResource.FILE) {
						selectedResource = selectedResource.getParent();
					}
					if (selectedResource.isAccessible()) {
						resourceGroup.setCurrentContainer(selectedResource);
					}
				}
			}
		}
	}

	// utility methods

	/**
	 * Sets the container full path of this page.
	 * 
	 * @param path
	 *            the full path of the container
	 */
	public void setContainerFullPath(IPath path) {
		// Before the page is created, the path is kept and applied later by
		// initialPopulateContainerNameField.
		if (resourceGroup == null) {
			initialContainerFullPath = path;
		} else {
			resourceGroup.setContainerFullPath(path);
		}
	}

	/**
	 * Sets the file entry field of this page
	 * 
	 * @param value
	 *            the file value
	 */
	public void setFileName(String value) {
		if (resourceGroup == null) {
			// page has not been created yet
			initialFileName = value;
		} else {
			resourceGroup.setResource(value);
		}
	}

	/**
	 * Validates the value of the linked resource field
	 * 
	 * @return <code>IStatus</code> status of the field validation
	 */
	protected IStatus validateLinkedResource() {
		IPath containerPath = resourceGroup.getContainerFullPath();
		IPath newFilePath = containerPath.append(resourceGroup.getResource());
		IFile newFileHandle = createFileHandle(newFilePath);
		IStatus status = linkedResourceGroup
				.validateLinkLocation(newFileHandle);
		// ERROR sets the error message, and WARNING shows a warning and clears the error. Any
		// other severity leaves the messages as they are.
		if (status.getSeverity() == IStatus.ERROR) {
			setErrorMessage(status.getMessage());
		} else if (status.getSeverity() == IStatus.WARNING) {
			setMessage(status.getMessage(), IMessageProvider.WARNING);
			setErrorMessage(null);
		}
		return status;
	}

	/*
	 * (non-Javadoc) Method declared on WizardPage.
	 */
	protected boolean validatePage() {
		boolean valid = true;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		String fileName = getFileName();
		// An invalid name returns at once, so none of the checks below run.
		IStatus nameStatus = workspace.validateName(fileName, IResource.FILE);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		if (!resourceGroup.areAllValuesValid()) {
			// problem types 1 and 5 are shown as a plain message, others as an error
			if (resourceGroup.getProblemType() != 1
					&& resourceGroup.getProblemType() != 5) {
				setErrorMessage(resourceGroup.getProblemMessage());
			} else {
				setMessage(resourceGroup.getProblemMessage());
				setErrorMessage(null);
			}
			valid = false;
		}

		// Duplicate scheme name check
		IWorkspace works = ResourcesPlugin.getWorkspace();

		// The duplicate check looks at the local file system: workspace root location, then
		// container path, then file name. For example, /ws with /proj/maps and m1 gives
		// /ws/proj/maps/m1. A hit fails the page without setting any message.
		IPath containerPath = works.getRoot().getLocation().append(
				getContainerFullPath());
		File file = new File(containerPath.toOSString(), fileName);
		if (file.exists()) {
			valid = false;
		}

		// Validates the Linked Resource field
		IStatus linkedResourceStatus = null;
		if (valid && linkedResourceGroup != null) {
			linkedResourceStatus = validateLinkedResource();
			if (linkedResourceStatus.getCode() == IStatus.ERROR) {
				valid = false;
			}
		}

		// Only on full success are the messages cleared and the chosen container stored as the
		// selection that getCurrentSelection returns.
		if (valid
				&& (linkedResourceStatus == null || linkedResourceStatus
						.isOK())) {
			setMessage(null);
			setErrorMessage(null);
			if (resourceGroup.getCurrentContainer() != null)
				currentSelection = new StructuredSelection(resourceGroup
						.getCurrentContainer());
		}
		return valid;
	}

	/*
	 * (non-Javadoc) Method declared on IWizardPage.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			resourceGroup.setFocus();
		}
	}

	public boolean finish() {
		return false;
	}

	/**
	 * @return the resourceGroup
	 */
	public ResourceAndContainerGroup getResourceGroup() {
		return resourceGroup;
	}

	/**
	 * @return the currentSelection
	 */
	public IStructuredSelection getCurrentSelection() {
		return currentSelection;
	}

	public ViewerFilter getFilter() {
		return filter;
	}

	public void setFilter(ViewerFilter filter) {
		this.filter = filter;
	}

}
