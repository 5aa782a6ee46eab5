/*
 * Configures the uploader applet. The constructor sets the branding and endpoint fields, then
 * builds a drop-capable upload manager and a file chooser inside a privileged block. init runs the
 * inherited setup, then caps the max_upload parameter before giving the parameters to the manager.
 */
package com.sylaza.dnd;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JFileChooser;

import unnamed.DropUploadManager;
import unnamed.UploadApplet;

public class DNDApplet extends UploadApplet {

	public DNDApplet()
	{
		
		 appName = "Example Uploader. Version 4.02";
		 copyright = "Copyright (c) 2003-2008 Example Corp";
		 siteHost = "www.uploads.example/";
		 startPage = "http://www.uploads.example/upload/init.html";
		 propertiesFileName = "radupload_properties.txt";
		 uploadUrl = "http://203.0.113.10/upload.php";
		 
		// Any exception here only sets permissionDenied, so the inherited init and start take
		// their permission-denied paths.
		AccessController.doPrivileged(new PrivilegedAction() {
			public final Object run() {
				try {

					uploadManager = new DropUploadManager();
					uploadManager.mode = 1;
					fileChooser = new JFileChooser();
					displayComponent = uploadManager.displayPane;
					displayComponent.addMouseListener(popupListener);
				} catch (Exception e) {
					permissionDenied = true;
				}
				return null;
			}
		});
	}


	public void init()
	{
		super.init();
		if (permissionDenied)
			return;
		String maxStr = parameters.get("max_upload");
		try{
			if(maxStr != null )
			{
				long max = Long.parseLong(maxStr);
				// A missing value, zero, anything above 2000000, or text that fails to parse (such
				// as "abc") all become 2000000; "500000" is kept as it is.
				if(max > 2000000 || max ==0)
				{
					parameters.set("max_upload","2000000");
				}
			}
			else{
				parameters.set("max_upload","2000000");
			}
		}catch(Exception e)
		{
			parameters.set("max_upload","2000000");
		}
		// The parameters are sent again because super.init passed them before the cap was applied.
		uploadManager.setParameters(parameters);
	}
}
