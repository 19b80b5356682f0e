/*
 * Writes one line per registered data source into the about dialog's system summary, showing the
 * database version reported by that source's DAO next to the recommended version text from the
 * plugin's resources.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.DBUtil;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.ui.about.ISystemSummarySection;

public class GetVersionForAboutDialog implements ISystemSummarySection {
	
	public void write(PrintWriter writer) {
		Set<String> names = Dao2Plugin.getDefault().getDsManager().getDataSourceNames();
		Iterator<String> it = names.iterator();
		while(it.hasNext()) {
			String ds = it.next();
			DAO dao = DBUtil.getDao(ds);
			try {
				writer.println("DB: "+ds+ " version:"+dao.getDBVersion()+"\t recommended: "+Dao2Plugin.getString("%recommendedVersion"));
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
	}
}
