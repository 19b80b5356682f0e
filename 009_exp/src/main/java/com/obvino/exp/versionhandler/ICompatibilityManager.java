/*
 * Declares one no-argument, no-result operation, makeCompatible, for implementations.
 */
package com.obvino.exp.versionhandler;

public interface ICompatibilityManager {

  public void makeCompatible();
}
