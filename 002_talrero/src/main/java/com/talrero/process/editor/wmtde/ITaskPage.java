/*
 * A task page: its portlet name, its view path, and a snapshot image that gives its MIME type and
 * its bytes as a stream.
 */
package com.talrero.process.editor.wmtde;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

public interface ITaskPage {

	public String getPortletName();
	
	public String getViewPath();
	
	public ISnapshotImage getSnapshotImage();
	
	public interface ISnapshotImage {
		
		public String getMimeType();
		
		public InputStream getSnapshotImage() throws CoreException;
	}
}
