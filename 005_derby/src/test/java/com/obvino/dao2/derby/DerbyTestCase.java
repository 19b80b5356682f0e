package com.obvino.dao2.derby;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.ImageSource;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.versionmanager.TransactionFactory;
import com.obvino.versionmanager.XStreamReader;
import com.obvino.versionmanager.internal.IStatementFinder;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Does what the plug-ins' start does outside OSGi: the model and dao2 plug-in objects, the image
 * source and a Derby DAO that reads its schema files from the class path; then opens one data
 * source in a temporary folder for each test.
 */
public abstract class DerbyTestCase {

	/**
	 * Numbers the data sources so each test gets a fresh name, e.g. "ds1" then "ds2". It is
	 * static, so it keeps counting across the tests of this class and its subclasses in one JVM.
	 */
	private static int count;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected String dsName;

	protected DAO dao;

	@BeforeClass
	public static void plugins() {
		// Derby reads this property when it boots, so it must be set before the first data source
		// opens. The log then goes to the temp directory instead of the working directory.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby-test.log").getPath());
		new ModelPlugin().setImageSource(new ImageSource());
		new Dao2Plugin();
		// Replaces the entry under the Derby DAO name, so the data sources opened below use the
		// class path variant.
		Dao2Plugin.getAvaliableDAO().put(DerbyDAO.DAO_NAME, new ClasspathDerbyDAO());
	}

	@Before
	public void openDataSource() throws Exception {
		dsName = "ds" + (++count);
		dao = open(tmp.newFolder());
	}

	@After
	public void closeDataSource() {
		// Derby is shut down here, and the TemporaryFolder rule deletes the folder only after this
		// method, so the database is closed before its files go.
		DBUtil.shutdown(DerbyDAO.DAO_NAME);
		Dao2Plugin.getDefault().getDsManager().removeDataSource(Dao2Plugin.getDefault().getDsManager().getDataSource(dsName));
	}

	/**
	 * Registers the data source in the given folder, as the creation wizard does, and opens it.
	 */
	protected DAO open(File folder) {
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDsName(dsName);
		info.setDatabase(folder.getPath());
		Dao2Plugin.getDefault().getDsManager().addDataSource(info);
		return DBUtil.getDao(dsName);
	}

	/**
	 * The Derby DAO with the schema files found on the class path instead of in the bundle.
	 */
	public static class ClasspathDerbyDAO extends DerbyDAO {
		public ClasspathDerbyDAO() {
			TransactionFactory factory = new TransactionFactory(new Long(-1), DAO_NAME, new ClasspathFinder());
			factory.setXStreamReader(new XStreamReader());
			versionAction.setTransactionFactory(factory);
		}
	}

	/**
	 * Schemas/<dao name>/<n> for each n above the current version.
	 */
	static class ClasspathFinder implements IStatementFinder {
		public List<InputStream> getNewStreams2(String daoname, Long currVersion) {
			List<InputStream> rc = new ArrayList<InputStream>();
			InputStream s;
			// Starts after the current version but never below 1, e.g. current -1 or 0 gives 1,
			// and current 3 gives 4. It stops at the first missing file, so the numbered files
			// must have no gap.
			for (long n = Math.max(1, currVersion + 1); (s = getClass().getResourceAsStream("/Schemas/" + daoname + "/" + n)) != null; n++)
				rc.add(s);
			return rc;
		}

		public List<InputStream> getNewStreams(String daoname, Long currVersion) {
			return getNewStreams2(daoname, currVersion);
		}

		/**
		 * Nothing to set: the files always come from the class path.
		 */
		public void setDirectory(File dir) {
		}

		public File getDirectory() {
			return null;
		}
	}
}
