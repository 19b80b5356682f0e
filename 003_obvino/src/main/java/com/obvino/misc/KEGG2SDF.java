/*
 * Joins all ".mol" files in a directory into one output file. Each record starts with the file
 * name up to its first dot, followed by the file's lines without the first one, and ends with a
 * "$$$$" line.
 */
package com.obvino.misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class KEGG2SDF {

	public static void main(String[] args) {
		if (args.length != 2){
			System.out.println("Please provide path to the directory with MOL files and output file name");
			return;
		}
		File dir = new File(args[0]);
		File out = new File(args[1]);
		try
		{
			// If the file already exists, createNewFile returns false, so it is deleted and
			// created again. The message is printed only if either of those steps fails.
			if (!out.createNewFile() &&(!out.delete() || !out.createNewFile())){
				System.out.println("Can't open output file " + out);
				return;
			}
			// The output file is already created by this point, so a bad directory argument leaves
			// it empty.
			if (!dir.isDirectory())
			return;
			FileFilter filter = new FileFilter(){
				public boolean accept(File file) {
					if (!file.getName().endsWith(".mol") || file.isDirectory())
						return false;
					return true;
				}
			};
			BufferedWriter bout = new BufferedWriter(new FileWriter(out));
			File[] files = dir.listFiles(filter);
			for (int i=0; i<files.length; i++){
				// "abc.mol" gives "abc", and this name takes the place of the skipped first line.
				bout.write(files[i].getName().split("\\.")[0]);
				bout.newLine();
				String str;
				BufferedReader in = new BufferedReader(new FileReader(files[i]));
				in.readLine(); //skip header line
				while ((str = in.readLine()) != null){
					bout.write(str);
					bout.newLine();
				}
				in.close();
				bout.write("$$$$\n");
			}
			bout.close();
			
		}
		catch(IOException e)
		{
			System.out.println(e);
		}
		
	}

}
