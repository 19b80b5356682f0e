/*
 * Tests how VersionInfo compares per-plugin versions. The helper builds an instance with versions
 * for two plugins. An import counts as newer only when at least one plugin is newer and none is
 * older. Equal versions are compatible. Comparing against an instance with no plugins throws
 * IllegalArgumentException.
 */
package com.obvino.exp.versionhandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Version;
import org.junit.Test;

/**
 * The rules by which an import is found too new or older than the running program.
 */
public class VersionInfoTest {

	private static VersionInfo info(String model, String exp) {
		VersionInfo rc = new VersionInfo();
		Map plugins = new HashMap();
		plugins.put("com.obvino.editor.model", new Version(model));
		plugins.put("com.obvino.exp", new Version(exp));
		rc.setPluginVersionInfo(plugins);
		return rc;
	}

	@Test
	public void anImportIsNewerOnlyWhenNoPluginOfItIsOlder() {
		VersionInfo current = info("1.0.0", "1.0.0");
		VersionInfo newer = info("1.0.0", "1.2.0");
		// The exp plugin is 1.2.0 against 1.0.0 while the model plugin is equal, so this one is
		// newer, the current one is older, and the two are not compatible.
		assertTrue(newer.isNewerThan(current));
		assertTrue(current.isOlderThan(newer));
		assertFalse(newer.isCompatibleWith(current));
		// With equal versions, neither side is newer and the two are compatible.
		assertFalse(current.isNewerThan(info("1.0.0", "1.0.0")));
		assertTrue(current.isCompatibleWith(info("1.0.0", "1.0.0")));
		// one plugin older, one newer: older
		assertFalse(info("0.9.0", "1.2.0").isNewerThan(current));
	}

	@Test(expected = IllegalArgumentException.class)
	public void versionsWithoutACommonPluginCannotBeCompared() {
		// An empty VersionInfo shares no plugin with the other, so the comparison throws.
		new VersionInfo().isNewerThan(info("1.0.0", "1.0.0"));
	}
}
