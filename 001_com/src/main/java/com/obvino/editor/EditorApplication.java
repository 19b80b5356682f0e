/*
 * Starts the workbench on the default display with EditorWorkbenchAdvisor and turns its result
 * into the platform exit code.
 */
package com.obvino.editor;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

public class EditorApplication implements IPlatformRunnable
{
	/**
	 * @see IPlatformRunnable#run(java.lang.Object)
	 */
	public Object run(Object args)
	{
		WorkbenchAdvisor workbenchAdvisor = new EditorWorkbenchAdvisor();
		Display display = Display.getDefault();
		// Blocks until the workbench closes; a restart request becomes EXIT_RESTART and any other
		// result EXIT_OK.
		int returnCode = PlatformUI.createAndRunWorkbench(display, workbenchAdvisor);
		if (returnCode == PlatformUI.RETURN_RESTART)
		{
			return IPlatformRunnable.EXIT_RESTART;
		}
		else
		{
			return IPlatformRunnable.EXIT_OK;
		}
	}
}
