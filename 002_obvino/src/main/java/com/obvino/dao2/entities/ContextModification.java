/*
 * Holds one saved change of a context: its name, user and date, fixed at construction, plus an id
 * that stays null until set.
 */
package com.obvino.dao2.entities;

import java.util.Date;

/**
 * One row of a context's history: who saved the context and when.
 */
public class ContextModification {
	/**
	 * The id is the only field with a setter.
	 */
	private Integer id;
	private String context;
	private String modUser;
	private Date modDate;

	public ContextModification(String context, String modUser, Date modDate) {
		this.context = context;
		this.modUser = modUser;
		this.modDate = modDate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getContext() {
		return context;
	}

	public String getModUser() {
		return modUser;
	}

	public Date getModDate() {
		return modDate;
	}
}
