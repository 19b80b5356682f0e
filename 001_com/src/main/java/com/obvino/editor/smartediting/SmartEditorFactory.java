/*
 * Creates a MetabolicSmartEditor only when the context name contains "etabolic"; any other context
 * gets an information dialog and a null result, so callers must check for null before calling
 * activateEditingTools.
 */
package com.obvino.editor.smartediting;

import com.obvino.dao2.entities.Context;
import com.obvino.editor.MapEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Return SmartEditor implementations
 *
 */
public class SmartEditorFactory {

  public static ISmartEditor getSmartEditor(Context context, MapEditor editor) {
    // this only works with metabolic for now
    if (context.getName().contains("etabolic")) {
      return new MetabolicSmartEditor(context, editor);
    } else {
      MessageDialog.openInformation(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          
           "Not enabled yet",
           "Sorry, smart editing not yet enabled for " + context.getDescription());
    }
    return null;
  }
}
