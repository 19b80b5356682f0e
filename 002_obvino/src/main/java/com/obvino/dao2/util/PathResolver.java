package com.obvino.dao2.util;

import java.io.File;

/**
 * Turns paths below a base directory into relative paths and back.
 */
public class PathResolver {

	/**
	 * The part of absolutePath below baseDir: base /a/b and /a/b/c/d.txt give c/d.txt.
	 */
	public static String getRelativePath(String baseDir, String absolutePath) {
		// The +1 skips the separator. absolutePath must start with the absolute form of baseDir; a
		// relative baseDir is resolved against the working directory.
		return absolutePath.substring(new File(baseDir).getAbsolutePath().length() + 1);
	}

	public static String getAbsolutePath(String baseDir, String relativePath) {
		return new File(baseDir, relativePath).getAbsolutePath();
	}
}
