package com.talrero.sc.eclipse;

import java.io.File;
import java.net.MalformedURLException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Registers images under a key in the shared JFace image registry, from a plug-in's files or from
 * the file system.
 */
public class SharedImages {

	/**
	 * Registers the image at the plug-in relative path of the given plug-in. Throws
	 * IllegalArgumentException when the plug-in or the image cannot be found.
	 */
	public static void registerImageFromPlugin(String key, String pluginId, String path) {
		// imageDescriptorFromPlugin returns null for an unknown plug-in or path; the check below
		// turns that into an exception.
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, path);
		if (descriptor == null) {
			throw new IllegalArgumentException("No image " + path + " in plug-in " + pluginId);
		}
		put(key, descriptor);
	}

	/**
	 * Registers the image file at the path, taken relative to the folder when a folder is given.
	 */
	public static void registerImage(String key, String folder, String path) {
		// With a null folder the path is used as given, so a relative path resolves against the
		// working directory.
		File file = folder == null ? new File(path) : new File(folder, path);
		if (!file.isFile()) {
			throw new IllegalArgumentException("No image file " + file);
		}
		try {
			put(key, ImageDescriptor.createFromURL(file.toURI().toURL()));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static void put(String key, ImageDescriptor descriptor) {
		// A key is registered once; the registry refuses to replace an existing entry.
		if (JFaceResources.getImageRegistry().getDescriptor(key) == null) {
			JFaceResources.getImageRegistry().put(key, descriptor);
		}
	}
}
