/*
 * Holds one schema change: a numeric change id plus lists of SQL fragments, as produced when
 * XStreamReader parses an update file. Comparison, equality and hashing use the change id alone,
 * so TransactionFactory can sort parsed updates into ascending id order.
 */
package com.obvino.versionmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the new sql updates from one update version to another.
 * 
 */
@SuppressWarnings("unchecked")
public class SchemaUpdate implements UpdateTransaction,Comparable<UpdateTransaction>{
	private Long changeId;
	
	private List<Fragment> sql;
	private List<Fragment> undo;

	public SchemaUpdate (Long id)
	{
		changeId = id;
	}
	
	public SchemaUpdate()
	{
		changeId = new Long(0);
	}
	public Long getChangeId() {
		return changeId;
	}

	public void setChangeId(Long changeId) {
		this.changeId = changeId;
	}
	public int compareTo(UpdateTransaction other) {
		// Numeric comparison giving -1, 0 or 1; for example, this id 3 against another id 7
		// returns -1, so sorting puts 3 first.
		return other.getChangeId().longValue()>this.changeId.longValue()?-1:(other.getChangeId().longValue()<this.changeId.longValue())?1:0;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the upper 32 bits of the unboxed id into the lower ones; id 5 yields 31 + 5 = 36.
		result = prime * result + (int) (changeId ^ (changeId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SchemaUpdate other = (SchemaUpdate) obj;
		if (changeId == null ? other.changeId != null : !changeId.equals(other.changeId))
			return false;
		return true;
	}

	public boolean addFragment(Fragment fragment) 
	{
		if (sql==null)
			sql = new ArrayList<Fragment>();
		if (sql.add(fragment))
			return true;
		return false;
	}

	public void clearSQL()
	{
		sql = new ArrayList<Fragment>();
	}
	
	public void clearUndoSQL()
	{
		undo = new ArrayList<Fragment>();
	}

	
	/**
	 * Returns a copy, so changing the result leaves the stored fragments untouched.
	 */
	public List<Fragment> getSQL() {
		return new ArrayList<Fragment>(sql);
	}

	public List<Fragment> getUndoSQL() {
		return new ArrayList<Fragment>(undo);
	}
}
