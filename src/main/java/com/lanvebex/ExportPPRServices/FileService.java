/*
 * Derives per-export file paths in the JVM temp directory and offers delete and copy helpers. Each
 * getter names its file exportId_KIND.xml; for exportId "42", getLogFileName gives the absolute
 * path of 42_LOG.xml in java.io.tmpdir. The path is only computed, and nothing is created or
 * checked on disk.
 */
package com.lanvebex.ExportPPRServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileService
{
	static public String getLogFileName(String exportId) throws Exception
	{
		return createAbsolutePath(exportId, "LOG");
	}
	
	static public String getWorkplanFileName(String exportId) throws Exception
	{
		return createAbsolutePath(exportId, "WORKPLAN");
	}	
	
	static public String getWorkplanArticleFileName(String exportId) throws Exception
	{
		return createAbsolutePath(exportId, "WPARTICLES");
	}	
	
	static public String getResourceFileName(String exportId) throws Exception
	{
		return createAbsolutePath(exportId, "RESOURCE");
	}	
	
	static public String getProcessFlowFileName(String exportId) throws Exception
	{
		return createAbsolutePath(exportId, "PROCESSFLOW");
	}	
	
	static public String getArticlesFileName(String exportId) throws Exception
	{
		return createAbsolutePath(exportId, "ARTICLES");
	}	
	
	static public String getExpandFileName(String exportId) throws Exception
	{
		return createAbsolutePath(exportId, "EXPAND");
	}	
	
	/**
	 * A failed delete, including one on a missing file, only prints a warning and does not throw.
	 */
	static public void deleteFile(String strFileName) throws Exception
	{
		File file =new File(strFileName);
		
		if(file==null) throw new Exception(file+"could not be accessed");
		
        boolean success = file.delete();
        if (!success)
        	System.out.println("WARNING: "+strFileName+" could not be deleted");
        else
        	System.out.println(strFileName+" deleted successful");
	}
	
	/**
	 * Copies in 1024-byte chunks and overwrites any existing target. Both files are closed, also
	 * when the copy fails.
	 */
	static public void copyFile(String strFileNameSource, String strFileNameTarget) throws Exception
	{
		// Opened before the try, so a missing source throws before any target file is created.
		InputStream in = new FileInputStream(strFileNameSource);
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(strFileNameTarget);

			byte[] buffer = new byte[1024];
		
			int length;
		
			while ((length = in.read(buffer)) >= 0) 
			{
				out.write(buffer, 0, length);
			}
		}
		finally
		{
			in.close();
			if (out != null) out.close();
		}
	}
	
	/**
	 * Read from the java.io.tmpdir system property on every call.
	 */
	static private String getTempDir()
	{
		return System.getProperty("java.io.tmpdir");
	}	

	static private String createAbsolutePath(String exportId, String strFileExt)  throws Exception
	{
		File absolutePath=null;
		
		// A null exportId becomes the text "null" through string concatenation, giving
		// null_LOG.xml and similar names.
		String strFileName=exportId+"_"+strFileExt+".xml";
		
		absolutePath =new File(getTempDir(),strFileName);
		
		if(absolutePath==null) throw new Exception(getTempDir()+"//"+strFileName+"could not be created");
		
		return absolutePath.getAbsolutePath();
	}	
}
