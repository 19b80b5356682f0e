package com.obvino.editor.smartediting;

/**
 * Interface so that the MapEditior can interact with the different smart editors.
 * @see MapEditor
 *
 */
public interface ISmartEditor {
  /**
   * The smart editor activates it's tools.  Generally, this is a dialog to be presented to 
   * the user which allows selection of different tools.
   * 
   */
  public void activateEditingTools();
}
