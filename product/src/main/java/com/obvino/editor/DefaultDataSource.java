package com.obvino.editor;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.datasources.DataSourceManager;
import com.obvino.dao2.derby.DerbyDAO;
import com.obvino.dao2.derby.DerbyDataSourceInfo;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.ImageSource;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.versionmanager.TransactionFactory;
import com.obvino.versionmanager.XStreamReader;
import com.obvino.versionmanager.internal.IStatementFinder;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Run by the build in the install folder: creates the default data source MyDataSource there as
 * the data source creation wizard does (Derby database, default context, root and hidden
 * templates folders, schema version) and lists it in .dataSources.xml as
 * DataSourceManager.saveState() writes it. On the first start the program reads that file from
 * the install folder and copies the data source into the workspace, pointing the entry's
 * database at the copy. Outside OSGi the plug-in objects are made directly and the schema files
 * are read from the class path.
 */
public class DefaultDataSource {

	private static final String NAME = "MyDataSource";

	public static void main(String[] args) throws Exception {
		new ModelPlugin().setImageSource(new ImageSource());
		new Dao2Plugin();
		Dao2Plugin.getAvaliableDAO().put(DerbyDAO.DAO_NAME, new ClasspathDerbyDAO());
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDsName(NAME);
		info.setDatabase(NAME);
		DataSourceManager manager = Dao2Plugin.getDefault().getDsManager();
		manager.addDataSource(info);
		DBUtil.getDao(NAME);
		DBUtil.shutdown(DerbyDAO.DAO_NAME);
		Map dataSources = new HashMap();
		dataSources.put(NAME, manager.getDataSource(NAME));
		Writer out = new OutputStreamWriter(new FileOutputStream(".dataSources.xml"));
		try {
			XStream xstream = new XStream();
			xstream.alias("datasource", DataSourceInfo.class);
			xstream.toXML(dataSources, out);
		} finally {
			out.close();
		}
	}

	/**
	 * The Derby DAO with the schema files Schemas/<dao name>/<n> found on the class path instead
	 * of in the bundle.
	 */
	public static class ClasspathDerbyDAO extends DerbyDAO implements IStatementFinder {
		public ClasspathDerbyDAO() {
			TransactionFactory factory = new TransactionFactory(new Long(-1), DAO_NAME, this);
			factory.setXStreamReader(new XStreamReader());
			versionAction.setTransactionFactory(factory);
		}

		public List<InputStream> getNewStreams2(String daoname, Long currVersion) {
			List<InputStream> rc = new ArrayList<InputStream>();
			InputStream s;
			for (long n = Math.max(1, currVersion + 1); (s = getClass().getResourceAsStream("/Schemas/" + daoname + "/" + n)) != null; n++)
				rc.add(s);
			return rc;
		}

		public List<InputStream> getNewStreams(String daoname, Long currVersion) {
			return getNewStreams2(daoname, currVersion);
		}

		public void setDirectory(File dir) {
		}

		public File getDirectory() {
			return null;
		}
	}
}
