package com.obvino.dao2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZIP function for compression
 * 
 **/

public class ZipUtil {

	
	/**
	 * Zips a given directory and all its sub-directories.
	 * 
	 * @param zipFileName Name of the result zipped file
	 * @param dir Path to the directory to zip
	 * @return true is the operation succeed, false otherwise
	 * @throws IOException
	 */
	public static boolean zipDir(String zipFileName, String dir, boolean isRelativePath) throws IOException {
		boolean success = true;
		ZipOutputStream out = null;
	    File dirObj = new File(dir);
		
		// A path that is not a directory still gets a zip file created; only the returned flag
		// reports the failure.
		if (!dirObj.isDirectory())
			success = false;
		
		try {
			// Create the ZIP file
			out = new ZipOutputStream(new FileOutputStream(zipFileName));
	 
            // Entry paths start with the directory's own name, so zipping a folder named data
            // gives data/dir1/file1 entries.
            String parentPath = dirObj.getName();
			// Compress the files and sub-directories
			if (success)
				addDir(dirObj, out, parentPath, isRelativePath);
		} 
		catch (IOException e) {
			success = false;
			throw e;
		}
		finally {
			// Complete the ZIP file
			if (out != null){
				try {
					out.close();
				}
				catch (IOException e) {
					throw e;
				}
			}
		}
		return success;
	}
	
	/**
	 * Recursively zip a directory and sub-directories. For optimization, the files
	 * are read into a fixed size byte buffer.
	 * 
	 * @param dirObj Directory to put into zip
	 * @param out
	 * @throws IOException
	 */
	private static void addDir(File dirObj, ZipOutputStream out, String parentPath, boolean isRelativePath) throws IOException {
		// listFiles returns null for a path that is not a readable directory, which is reported as
		// an IOException.
		File[] files = dirObj.listFiles();
		if (files == null)
			throw new IOException("Cannot list directory " + dirObj.getPath());
		// One stream variable is shared across the loop; finally closes only the last one opened,
		// and only if an exception skipped its close.
		FileInputStream in = null;
		
		// create a tmp byte buffer -- we'll read from the file input stream into 
		// this byte array for storage as we iterate the listFiles return. 
		byte[] tmpBuf = new byte[4096];
		String filePath;

		try {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				/* the path to use as entry in the zip file.
				 * If isRelativePath is true, the path will be relative
				 * to the source directory to be zipped. For example, if we zip 
				 * c:\temp\data, the entry path would be data\dir1\file1, etc.
				 */
				if (isRelativePath)
					filePath = parentPath + File.separator + file.getName();
				else
					// the path will be the absolute path to be zipped
					filePath = file.getAbsolutePath();
				
				if (!file.isDirectory()) { // if it's a file, put it into the new zip file
					in = new FileInputStream(file.getAbsolutePath());
					out.putNextEntry(new ZipEntry(filePath));
					
					// the following logic writes content of the file to the new zip file.
					// It reads content into tmpBuf and writes the tmpBuf to the zip file until the file is all read
					int len;
					
					// Copies the file in chunks of at most 4096 bytes until read reports end of
					// stream.
					while ((len = in.read(tmpBuf)) > 0) {
						out.write(tmpBuf, 0, len);
					}
	
					// Complete the entry
					out.closeEntry();
					in.close();
				} 
				else { // if it's a directory
					// The child path is passed as the new parent, so relative entry names keep the
					// full nesting.
					addDir(file, out, filePath, isRelativePath);
				}
			}
		} 
		catch (IOException e) {
			throw e;
		}
		finally {
			// Close the file
			if (in != null){
				in.close();
			}
		}
	}	
}
