/*
 * Converts schema update XML to and from SchemaUpdate objects with XStream, mapping the update and
 * fragment element names to SchemaUpdate and Fragment. XStream setup and parsing both run with the
 * thread context class loader switched to the Dao2Plugin class loader and then restored. Callers
 * set a stream and then call readFile, which consumes and closes it.
 */
package com.obvino.versionmanager;

import com.obvino.dao2.Dao2Plugin;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * XStream implementation to read/write update schemas.
 * 
 */
public class XStreamReader {
	
	protected XStream xstream;
	private InputStream currStream;
	
	public XStreamReader() {
		ClassLoader curr = Thread.currentThread().getContextClassLoader();
		// xstream is created while the plugin's class loader is the context class loader
		setClassLoader(Dao2Plugin.getDefault().getClass().getClassLoader());
		xstream = new XStream(null, null, new XppDriver());
		xstream.alias("update", SchemaUpdate.class);
		xstream.alias("fragment", Fragment.class);
		setClassLoader(curr);
	}

	public void setCurrStream(InputStream currFile) {
		this.currStream = currFile;
	}

	public SchemaUpdate readFile() {
		ClassLoader curr = Thread.currentThread().getContextClassLoader();
		try {
			setClassLoader(Dao2Plugin.getDefault().getClass().getClassLoader());
			SchemaUpdate s = (SchemaUpdate) xstream
					.fromXML(currStream);
			return s;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Parse failures are printed and reported as null instead of being thrown.
			return null;
		}
		finally
		{
			try {
				// The stream is closed whether or not parsing succeeded, so each stream can be
				// read only once.
				currStream.close();
			} catch (IOException e) {
				// ignored
			}
			setClassLoader(curr);
		}
	}

	public void writeFile(SchemaUpdate update,File f) throws IOException {
		try (FileWriter fw = new FileWriter(f)) {
			xstream.toXML(update,fw);
		}
	}
	
	public void writeFile()
	{
		
	}
	
	protected void setClassLoader(ClassLoader cl)
	{
		System.out.println("changing to "+cl.toString());
		Thread.currentThread().setContextClassLoader(cl);
		System.out.println("after "+Thread.currentThread().getContextClassLoader().toString());		
	}
}
