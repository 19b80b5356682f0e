/*
 * Lets callers look up a DAO by its data source name.
 */
package com.obvino.dao2.util;

import com.obvino.dao2.DAO;

public interface IDBUtil {
 public DAO getDAO(String dsName);
}
