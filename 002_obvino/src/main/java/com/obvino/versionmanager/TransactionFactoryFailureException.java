/*
 * Checked exception keeping a description and cause in its own fields, read back through getDesc
 * and getE.
 */
package com.obvino.versionmanager;

public class TransactionFactoryFailureException extends Exception {
	private String desc; 
	private Exception e;
	
	public TransactionFactoryFailureException(String desc, Exception e) {
		this.desc = desc;
		this.e = e;
	} 
	
	public String getDesc() {
		return desc;
	}

	public Exception getE() {
		return e;
	}
}
