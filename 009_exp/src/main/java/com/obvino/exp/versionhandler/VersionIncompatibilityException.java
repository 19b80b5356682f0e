/*
 * Checked exception carrying either a message and cause or a pair of OSGi versions being compared.
 */
package com.obvino.exp.versionhandler;

import org.osgi.framework.Version;

public class VersionIncompatibilityException extends Exception {

  private static final long serialVersionUID = -6486857941846566989L;
  private Version currVersion;
  private Version newVersion;

    public VersionIncompatibilityException(String message) {
        super(message);
    }
    public VersionIncompatibilityException(String message ,Throwable cause) {
        super(message,cause);
    }
    public VersionIncompatibilityException(Throwable cause) {
        super(cause);
    }
    /**
     * This constructor sets no message or cause, so getMessage returns null for it.
     */
    public VersionIncompatibilityException(Version current,Version newversion){
      currVersion=current;
      newVersion=newversion;
    }
    
}
