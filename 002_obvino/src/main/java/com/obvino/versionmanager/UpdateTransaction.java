package com.obvino.versionmanager;

import java.util.List;

/**
 * The change id sets apply order; getSQL and getUndoSQL give the forward and reverse statements.
 */
public interface UpdateTransaction{
	
	/**
	 * Returns the ChangeID associated with this statement.
	 * @return ChangeID of the statement.
	 */
	public abstract Long getChangeId();

	/**
	 * Sets the ChangeID associated with this statement.
	 */
	public abstract void setChangeId(Long changeId);
	
	public abstract List getSQL();
	
	public abstract List getUndoSQL();

}
