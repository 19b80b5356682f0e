/*
 * Builds an IVersionInfo from the running platform: Bundle-Version headers of named plugins, the
 * version of the first bundle group with more than ten bundles taken as the feature, and
 * optionally the database version read through a DAO. Each part fills its own map, and the three
 * maps are then set on a fresh VersionInfo. The feature version string is also cached in a field,
 * so getFeatureVersion only scans bundle groups when no earlier scan has found a feature.
 */
package com.obvino.exp.versionhandler;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * This class is responsible for gathering Application Version info:
 * plugin versions, the feature version and the database version.
 */
public class ApplicationVersionCalculator {

  private static final Logger logger = Logger.getLogger(ApplicationVersionCalculator.class);
    
  /**
   * Set by the first successful feature scan and reused by getFeatureVersion; stays null if no
   * bundle group qualifies.
   */
  private String featureVersion;
  
  public IVersionInfo getApplicationVersionInfo(List<String> pluginnames,boolean includeFeatureVersion,DAO dao){
    IVersionInfo rc=new VersionInfo();
    Map<String, Version> data = new HashMap<String, Version>();
    Map<String, Version> featureData = new HashMap<String, Version>();
    Map<String, Version> dbData = new HashMap<String, Version>();
    
    // Every name must resolve to an installed bundle, since addPluginVersionInfo dereferences the
    // lookup result.
    addPluginVersionInfo(pluginnames, data);
    if(includeFeatureVersion){
      addFeatureVersionInfo(featureData);
    }

    // With a null DAO the DB map stays empty, and VersionInfo.equals then treats that side as
    // having no database version.
    if (dao != null) {
      addDBVersionInfo(dbData, dao);
    }
    
    rc.setPluginVersionInfo(data);
    rc.setFeatureVersionInfo(featureData);
    rc.setDBVersionInfo(dbData);
    return rc;
  }

  // Gets the version of the first bundle group (of the first provider)
  // that looks like a feature
  private void addFeatureVersionInfo(Map<String, Version> data) {
    IBundleGroupProvider[] providers=Platform.getBundleGroupProviders();
    // Only the first provider is examined, and at least one provider must exist or this throws
    // ArrayIndexOutOfBoundsException.
    IBundleGroup[] bundleGroups=providers[0].getBundleGroups();

    // A BundleGroup is taken to be a feature if it has more than 10 Bundles (plugins) inside it
    final int MINIMUM_BUNDLES_INSIDE_A_FEATURE = 10;
    for (int i = 0; i < bundleGroups.length; i++) {
      Bundle[] bundles=bundleGroups[i].getBundles();
      // Strictly more than ten, so a group of exactly 10 bundles is skipped and one of 11 is
      // accepted.
      if (bundles.length  > MINIMUM_BUNDLES_INSIDE_A_FEATURE) {
        // getFeatureVersion passes null to fill only the cached string without building a map.
        if(data!=null){
          data.put(bundleGroups[i].getIdentifier(),new Version(bundleGroups[i].getVersion()));          
        }
        featureVersion = bundleGroups[i].getVersion();
        // Stops at the first match, so later groups that also qualify are ignored.
        break;
      }
    }
  }
  private void addPluginVersionInfo(List<String> pluginnames,
                                    Map<String, Version> data) {
    Iterator<String> it=pluginnames.iterator();
    while (it.hasNext()) {
      String pluginName=it.next();
      // Names containing "feature" anywhere are skipped; they are not looked up as bundles.
      if(pluginName.matches(".*feature.*")){
        continue;
      }
      Bundle bundle=Platform.getBundle(pluginName);
      // The header string is parsed by OSGi Version; a malformed value throws
      // IllegalArgumentException and aborts the whole calculation.
      Version version=new Version((String)bundle.getHeaders().get("Bundle-Version"));
      data.put(pluginName, version);
    }
  }

  public String getFeatureVersion() {
    if(featureVersion==null){
      // The null argument means only the cached field is filled; if nothing qualifies the scan
      // repeats on every call.
      addFeatureVersionInfo(null);
    }
    return featureVersion;
  }
  
  private void addDBVersionInfo(Map<String, Version> data, DAO dao) {
    
    try {
      Long v = dao.getDBVersion();
      // The numeric DB version becomes the major component, so 7 turns into version 7.0.0, stored
      // under the key "DBVersion".
      org.osgi.framework.Version dbVersion = new Version(v.toString()); 
      data.put("DBVersion", dbVersion);
    } catch (DAOException e) {
      // On a DAO failure the map is left empty rather than the error being passed on.
      logger.debug(" Could not retrieve version from DB");
    }
  }

}
