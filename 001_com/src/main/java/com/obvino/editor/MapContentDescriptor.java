package com.obvino.editor;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;

/**
 * Content describer for Map files; any content is accepted as valid.
 */
public class MapContentDescriptor implements IContentDescriber {
  /**
   * Any stream, including an empty one, is reported as VALID, so type detection relies only on the
   * file name.
   */
  public int describe(InputStream input, IContentDescription description)
      throws IOException {
    // The content itself is never examined. We just assume its OK.
    return IContentDescriber.VALID;
  }

  public QualifiedName[] getSupportedOptions() {
    // No describer options are supported.
    return new QualifiedName[0];
  }
}
