package com.obvino.exp.versionhandler;

/**
 * Decides whether two sets of version info are compatible.
 */
public interface ICompatibilityPolicy {
  /**
   * 
   * @return true iff passed in versionInfo is compatible with currentVersionInfo
   */
  public boolean areCompatible(IVersionInfo currentVersionInfo,IVersionInfo versionInfo);
}
