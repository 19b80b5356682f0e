package com.obvino.dao2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

/**
 * This is a Utility class that
 * wraps file object utilities
 * together.  
 *
 */
public abstract class FileUtil {

	/**
	 * This method attempts to copy a file from source to
	 * destination using the use of NIO FileChannel objects.
	 * On successful completion of the file copy, a value of true
	 * is returned. If an exception occurs the the file has not been
	 * copied successully.
	 * 
	 * @param sourceFile
	 * @param destinationFile
	 * @return <code>true</code> if successful, <code>false</code> if not
	 */
	public static final boolean copyFile(String sourceFile, String destinationFile)
	{
		boolean success = true;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		try
		{
			inChannel = new FileInputStream(sourceFile).getChannel();
		    outChannel = new FileOutputStream(destinationFile).getChannel();
		    
		    // map the whole source file
		    long fileSize = inChannel.size();
		    MappedByteBuffer mappedByteBuffer = 
		    	inChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
		    
		    outChannel.write(mappedByteBuffer);
		    outChannel.close();
		    inChannel.close();
		}catch(IOException iox)
		{
			iox.printStackTrace();
			success = false;
		}//catch(IOException iox)
		
		return success;
	}//copyFile
	
	/**
	 * Copy all files in the directory specified by sourceDirectory to the
	 * destinationDirectory. If recursive is true then copy fully through the directory
	 * structure. 
	 * 
	 * @param sourceDirectory
	 * @param destinationDirectory
	 */
	public static final boolean copyDirectory(String sourceDirectory, 
			String destinationDirectory, boolean recursive)
	{
		boolean success = true;
		// get source directory
		File source = new File(sourceDirectory);
		// confirm that source is indeed a directory
		if(source.isDirectory())
		{
			File destination = new File(destinationDirectory);
			if(!destination.exists())
			{
				success = destination.mkdirs();
			}//if(!destination.exists())
				
			if( success )
			{
				File [] children = source.listFiles();
				int fileCount = children != null ? children.length : 0;
				// Stops at the first failure, so later children are left uncopied. Subdirectories
				// are skipped entirely when recursive is false.
				for(int index = 0; success && index < fileCount; index++)
				{
					String absoluteSource = children[index].getAbsolutePath();
					String relativePath = PathResolver.getRelativePath(sourceDirectory,
							absoluteSource);
					String absoluteDestination = PathResolver.getAbsolutePath(
							destinationDirectory, relativePath);
						
					if( children[index].isDirectory() )
					{
						if(recursive )
						{	
							if(!absoluteSource.endsWith(File.separator))
							{
								absoluteSource = absoluteSource.concat(File.separator);
							}//if(!absoluteSource.endsWith(File.separator))
							
							if(!absoluteDestination.endsWith(File.separator))
							{
								absoluteDestination = absoluteDestination.concat(File.separator);
							}//if(!absoluteDestination.endsWith(File.separator))
							
							// recursively call this method
							success = FileUtil.copyDirectory(absoluteSource, 
									absoluteDestination, true);
						}//if(recursive )
					}else
					{
						// copy file absolutePath to destination/absolutePath
						success = FileUtil.copyFile(absoluteSource, 
								absoluteDestination);
					}//else copy file
				}//for(int index = 0; success && index < fileCount; index++)
			}//if( success )
		}else
		{
			success = false;
		}//else source file is not a directory, we have a problem.
		
		return success;
	}//copyDirectory(String sourceDirectory, String destinationDirectory)

	public static Vector<String> searchFile(File dir, String regexp)
	{
		Vector<String> fileList = new Vector<String>();

		if (dir.isDirectory())
		{

			File[] dirList = dir.listFiles();

			// listFiles can return null on an I/O error, which would throw here.
			for (int i = 0; i < dirList.length; i++)
			{

				//search file name
				if (dirList[i].isFile())
				{
					// Only the lowercased file name is matched, so the pattern has to be written
					// in lower case, and it must match the whole name. Subdirectories are not
					// searched.
					if (dirList[i].getName().toLowerCase().matches(regexp))
						fileList.add(dirList[i].getAbsolutePath());
				}
			}//for (...
		}//if(dir.isDirectory())
		
		return fileList;
	}//searchFile
	
	/**
	 * Rename a file extension
	 * 
	 * @param filePath full file path
	 * @param toFileExt new file extension
	 * @return true if operation succeed
	 */
	public static boolean renameFileExt(String filePath, String toFileExt)
	{
		File file = new File(filePath);
		
		String[] parts = file.getName().split("\\.");
		// Only names with exactly one dot are handled; "a.tar.gz" or a name with no extension
		// returns false.
		if (parts.length != 2) return false;
		
		String newFilePath = file.getParent() + File.separator
			+ parts[0] + "." + toFileExt;
		
		File newFile = new File(newFilePath);
	    
	    // Rename file (or directory)
	    return file.renameTo(newFile);
	}
	
	/**
	 * Deletes a file or an empty directory.
	 *
	 * @see java.io.File.delete
	 */
	public static boolean deleteFile(String fileName) throws IllegalArgumentException
	{
		boolean success = true;
		File f = new File(fileName);
		try
		{
			if (!f.exists()) 
				throw new IllegalArgumentException(
				"Delete: no such file or directory: " + fileName);
	
			if (!f.canWrite()) 
				throw new IllegalArgumentException(
				"Delete: write protected: " + fileName);
	
			if (f.isDirectory()) 
			{
				String[] files = f.list();
				if (files.length > 0) 
					throw new IllegalArgumentException(
					"Delete: directory not empty: " + fileName);
			}//if (f.isDirectory()) 
	
			success = f.delete();
		}catch(IllegalArgumentException e)
		{
			success = false;
			throw e;
		}//catch(IllegalArgumentException e)
		return success;
	}//deleteFile(String fileName)

}//FileUtil
