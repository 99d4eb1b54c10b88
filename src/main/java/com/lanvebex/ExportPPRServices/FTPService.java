package com.lanvebex.ExportPPRServices;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FTPService {
	/**
	 * Returns the number of bytes sent, or 0 on any failure after printing the stack trace. An
	 * empty file also returns 0. ";type=i" requests a binary transfer. A given ftpPort is added to
	 * the server as "server:port"; with none, the FTP default port is used.
	 */
	public static int uploadFile(String ftpServerURL, Integer ftpPort, String ftpId,String ftpPwd, String remoteDirectory,String local, String remote) {
		try {

			String url;
			if(ftpPort!=null) ftpServerURL = ftpServerURL + ":" + ftpPort;
			if(remoteDirectory==null)
				url = "ftp://" + ftpId + ":" + ftpPwd + "@" + ftpServerURL + "/" + remote + ";type=i";
			else
				url = "ftp://" + ftpId + ":" + ftpPwd + "@" + ftpServerURL + "/" + remoteDirectory + "/" + remote + ";type=i";

			URL fileUrl = new URL(url);
			URLConnection urlconn = fileUrl.openConnection();
			OutputStream out = urlconn.getOutputStream();
			FileInputStream fis = new FileInputStream(local);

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
			return 0;
		}
	}
}
