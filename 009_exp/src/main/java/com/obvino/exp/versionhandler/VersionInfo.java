/*
 * Holds three name-to-Version maps and compares two instances. Equality needs identical plugin and
 * feature entries and matching "DBVersion" entries; ordering looks at plugins both sides share.
 * Compatibility is delegated to a policy that, when none was set, defaults to checking that every
 * plugin here has an equal version in the other set.
 */
package com.obvino.exp.versionhandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.Version;

/***
 * Class responsible for storing, handling and comparing app versions.
 * A VersionInfo contains 3 components:
 *  1. versions of the participating plugins
 *  2. version of the installed feature
 *  3. version of the database
 */

public class VersionInfo  implements IVersionInfo{

	/**
	 * The setters store the caller's map reference, so later changes to that map show up here and
	 * in equals.
	 */
	private Map<String, Version> pluginVersions = new HashMap();
	private Map<String, Version> featureVersions = new HashMap();
	private Map<String, Version> dbVersions = new HashMap();
    private ICompatibilityPolicy compatibilityPolicy;
 
    public Map getPluginVersionInfo() {
		return pluginVersions;
	}
    public void setCompatibilityPolicy(ICompatibilityPolicy policy){
      compatibilityPolicy=policy;
    }
    
    public ICompatibilityPolicy getCompatibilityPolicy(){
      return compatibilityPolicy;
    }
    public void setPluginVersionInfo(Map info){
      pluginVersions = info;
     }

	/**
	 * Only plugin versions are hashed; equal objects always have equal plugin maps, so this stays
	 * consistent with equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((pluginVersions == null) ? 0 : pluginVersions.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class match, so a subclass instance never equals a VersionInfo.
		if (getClass() != obj.getClass()) return false;
		final VersionInfo other = (VersionInfo) obj;
		
		Set<String> thisSet = this.pluginVersions.keySet();		
		Set<String> otherSet =other.getPluginVersionInfo().keySet();
		// Equal sizes plus the one-way check in pluginsAreEqual make the plugin maps equal in both
		// directions.
		if(thisSet.size()!=otherSet.size())
			return false;
				
		if(!this.pluginsAreEqual(other))
			return false;
		
		// check feature version
		if(other.featureVersions.isEmpty() && this.featureVersions.isEmpty()){
		  // both without feature versions: equal
		}else{
		  // Equal size plus checking this side's features against other means both hold the
		  // same features.
		  if(this.featureVersions.size()!=other.featureVersions.size())
		    return false;
		  Iterator<String> iter = this.featureVersions.keySet().iterator();
		  while(iter.hasNext()){
		    String element = iter.next();
		    if(!other.getFeatureVersionInfo().containsKey(element))
		      return false;
		    if(!other.getFeatureVersionInfo().get(element).equals(this.featureVersions.get(element)))
		      return false;
		  }
		}
		
		// check DB Version
		if(this.dbVersions.isEmpty()) {
		  // An empty DB map only equals another empty one.
		  if(!other.dbVersions.isEmpty())
		   return false;
		} else if(!this.dbVersions.get("DBVersion").equals(other.dbVersions.get("DBVersion")))
			return false;
		
		return true;
	}
	/**
	 * 
	 * @return true iff every plugin in current Version Info has an equal version in
	 *  passed in VersionInfo
	 */
	private boolean pluginsAreEqual(IVersionInfo other) {
		Set<String> thisSet = this.pluginVersions.keySet();
		Iterator<String>iter = thisSet.iterator();
		while(iter.hasNext()){
			String element=iter.next();
			if(!other.getPluginVersionInfo().containsKey(element) || 
					! (other.getPluginVersionInfo().get(element).equals(this.pluginVersions.get(element)))){
				return false;
			}
		}
		return true;
	} 

	/**
	 * Returns true as soon as any shared plugin is older. For this {a=1.0.0, b=2.0.0} and other
	 * {a=1.1.0}, a compares below 1.1.0 and the result is true; b is absent in other and skipped.
	 */
	public boolean isOlderThan(IVersionInfo other) throws IllegalArgumentException{
		if(!isComparableWith(other))
		  throw new IllegalArgumentException("2 sets of version info are not comparable!");
		Iterator<String>iter=this.pluginVersions.keySet().iterator();
		while(iter.hasNext()){
			String name=iter.next();
			if(other.getPluginVersionInfo().get(name)==null)
				continue;
			if(this.pluginVersions.get(name).compareTo(other.getPluginVersionInfo().get(name))<0){
              return true;  
			}
		}
		return false;
	}
	
	
	/**
	 * Returns false when the other side has no "DBVersion" entry; otherwise compares the two DB
	 * versions directly.
	 */
	public boolean dBIsOlderThan(IVersionInfo other,boolean testDBVersion) throws IllegalArgumentException{
		if(other.getDBVersionInfo().get("DBVersion") == null) {
		  return false;
		}
		if(this.dbVersions.get("DBVersion").compareTo(other.getDBVersionInfo().get("DBVersion"))<0) {
		  return true;
		}
		return false;
	}
	
	
	
	/**
	 * True when no shared plugin is older and at least one plugin here is missing or differs in
	 * other. For {a=2.0.0} against {a=1.0.0}: not older, not equal, so newer. Throws like
	 * isOlderThan when the sets share no plugin.
	 */
	public boolean isNewerThan(IVersionInfo other) throws IllegalArgumentException{
		if(isOlderThan(other) || pluginsAreEqual(other))
			return false;
		else
			return true;
	}
	
	public boolean isCompatibleWith(IVersionInfo other){
	  if(compatibilityPolicy==null){
	    // The default policy is stored in the field, so later calls reuse it and
	    // getCompatibilityPolicy no longer returns null.
	    compatibilityPolicy=new ICompatibilityPolicy(){
	      public boolean areCompatible(IVersionInfo app,IVersionInfo importTest){
	        return pluginsAreEqual(importTest);
	      }
	    };
	  }
	  return compatibilityPolicy.areCompatible(this, other);
    }
	/**
	 * return true iff any plugin shared by us and other
	 */
	public boolean isComparableWith(IVersionInfo importVersionInfo) {
	  // Returns false when either side has no plugins, since the loop finds no shared name.
	  Iterator<String>it=pluginVersions.keySet().iterator();
	  while(it.hasNext()){
	    String name=it.next();
	    if(importVersionInfo.getPluginVersionInfo().keySet().contains(name))
	      return true;
	  }
    return false;
  }
	
	public List<String> getPluginNames(){
	  // Returns a copy, so changing the list leaves the stored map untouched.
	  return new ArrayList<String>(pluginVersions.keySet());
	}
	/**
	 * Gets feature version, if there is one. If not, Version.emptyVersion is returned.
	 */
	public Version getFeatureVersion() {
	  // iterate over features present
	  Iterator<String> keys=featureVersions.keySet().iterator();
	  String element;
	  while (keys.hasNext()) {
      element = keys.next();
      // HashMap order is unspecified, so if several keys contain "feature" which one is returned
      // can vary.
      if (element.matches(".*feature.*")) {
        return featureVersions.get(element);
      }
    }
	  // Version.emptyVersion is 0.0.0, which sorts below any real version.
	  return Version.emptyVersion;
  }
	
	  public String toString(){
		// Only plugin versions and the policy are printed; feature and DB maps are left out.
		String cpString=compatibilityPolicy==null?"null":compatibilityPolicy.toString();
	    return new String("Data: "+pluginVersions.toString()+"\n"+
	    		"Compatibility policy:"+cpString);
	  }
  public Map getFeatureVersionInfo() {
    return featureVersions;
  }
  public void setFeatureVersionInfo(Map featureVersions) {
    this.featureVersions = featureVersions;
  }
  public Map<String, Version> getDBVersionInfo(){
      return this.dbVersions;   
  }
  public void setDBVersionInfo(Map<String, Version> dbVersions){
      this.dbVersions = dbVersions; 
  }
  
}
