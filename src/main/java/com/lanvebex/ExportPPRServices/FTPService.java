package com.lanvebex.ExportPPRServices;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FTPService {
	/**
	 * Returns the number of bytes sent, or 0 on any failure after printing the stack trace. An
	 * empty file also returns 0. ";type=i" requests a binary transfer. A given ftpPort is added to
	 * the server as "server:port"; with none, the FTP default port is used. The user id and password
	 * are percent-encoded into the URL.
	 */
	public static int uploadFile(String ftpServerURL, Integer ftpPort, String ftpId,String ftpPwd, String remoteDirectory,String local, String remote) {
		OutputStream out = null;
		FileInputStream fis = null;
		try {

			String url;
			if(ftpPort!=null) ftpServerURL = ftpServerURL + ":" + ftpPort;
			ftpId = URLEncoder.encode(ftpId, "UTF-8").replace("+", "%20");
			ftpPwd = URLEncoder.encode(ftpPwd, "UTF-8").replace("+", "%20");
			if(remoteDirectory==null)
				url = "ftp://" + ftpId + ":" + ftpPwd + "@" + ftpServerURL + "/" + remote + ";type=i";
			else
				url = "ftp://" + ftpId + ":" + ftpPwd + "@" + ftpServerURL + "/" + remoteDirectory + "/" + remote + ";type=i";

			URL fileUrl = new URL(url);
			URLConnection urlconn = fileUrl.openConnection();
			out = urlconn.getOutputStream();
			fis = new FileInputStream(local);

			int byteRead = 0;
			int totalByte = 0;

			byte[] buffer = new byte[1024];

			while ((byteRead = fis.read(buffer)) >= 0) {
				totalByte = totalByte + byteRead;
				out.write(buffer, 0, byteRead);
			}
			fis.close();
			out.close();
			return totalByte;				
		}
		catch (Exception e){
			e.printStackTrace();
			// A failed transfer still closes its streams; closing the FTP stream closes the connection.
			try { if (fis != null) fis.close(); if (out != null) out.close(); } catch (Exception e2) { }
			return 0;
		}
	}
}
