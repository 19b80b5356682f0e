/*
 * Contract for holding plugin, feature and database versions in name-keyed maps, ordering two such
 * sets, and judging compatibility through a replaceable ICompatibilityPolicy.
 */
package com.obvino.exp.versionhandler;

import java.util.List;
import java.util.Map;

import org.osgi.framework.Version;

public interface IVersionInfo {
  public void setPluginVersionInfo(Map<String, Version> info);
  public Map<String, Version> getPluginVersionInfo();
  public void setFeatureVersionInfo(Map<String, Version> info);
  public Map<String, Version> getFeatureVersionInfo();
  public void setDBVersionInfo(Map<String, Version> info);
  public Map<String, Version> getDBVersionInfo();
  public boolean isOlderThan(IVersionInfo other);
  public boolean isNewerThan(IVersionInfo other);
  public boolean isCompatibleWith(IVersionInfo other);
  public void setCompatibilityPolicy(ICompatibilityPolicy policy);
  public ICompatibilityPolicy getCompatibilityPolicy();
  public List<String> getPluginNames();
  public Version getFeatureVersion();
  /**
   * In VersionInfo, isOlderThan throws IllegalArgumentException when this returns false.
   */
  public boolean isComparableWith(IVersionInfo other);


}
