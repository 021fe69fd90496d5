/*
 * Loads custom icon images from jar files and folders found under a preference-named directory and
 * caches them per source File in two static maps: one for the decoded images and one for the
 * source's last-modified time as text. getJars builds the source list, and checkIfImageMapExists
 * fills or refreshes the cache for one source while a progress bar runs. createCustomButtonList
 * turns cached entries into push buttons with a hover preview, and disposeMap frees every cached
 * image. Both maps are plain static HashMaps with no locking, shared by every caller.
 */
package com.talrero.process.editor.utils;

import com.talrero.process.editor.ProcessEditorPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public class IconChooserUtils {

	/**
	 * Maps a jar or folder to the images read from it; an entry exists even when reading failed,
	 * and then holds an empty list.
	 */
	static Map<File, List<IconChooserCustomImage>> imageMap = new HashMap<File, List<IconChooserCustomImage>>();
	/**
	 * Holds File.lastModified() of each cached source as a decimal string, which
	 * checkIfImageMapExists parses back with Long.parseLong to detect a changed source.
	 */
	static Map<File, String> lastModifiedMap = new HashMap<File, String>();
	/**
	 * Compared against the last three lowercased characters of a file name, so every entry must be
	 * exactly three letters long.
	 */
	private static final String[] SUPPORTED_IMG_TYPES = new String[]{"gif", "svg", "png", "jpg"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Ticks the progress bar once per jar entry, directories included, and caches button and
	 * preview images for each entry that decodes as an image. Each entry is opened twice, because
	 * checkIfImageFile closes the stream it decodes. An IOException empties the list, but the
	 * empty list and the timestamp are still cached, so the jar is not read again until its
	 * modification time changes.
	 */
	public static void extractImagesFromJar(final File jar, final Composite progressComposite) {

		List<IconChooserCustomImage> customImageList = new LinkedList<IconChooserCustomImage>();
		try {
			final JarFile jarFile = new JarFile(jar);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.makeColumnsEqualWidth = true;
			layout.verticalSpacing = 5;
			layout.horizontalSpacing = 5;
			final Enumeration<JarEntry> entries = jarFile.entries();
			
			final ProgressMonitorPart monitor = new ProgressMonitorPart(
					progressComposite, layout);

			monitor.beginTask(Messages.getString("IconChooserUtils.customImages.loadingJar",  //$NON-NLS-1$
					new Object[] { jarFile.getName() }), jarFile.size());
			progressComposite.getParent().layout(true);
				
			while (entries.hasMoreElements()) {
				final ZipEntry entry  = entries.nextElement();

				monitor.subTask("");  //$NON-NLS-1$
				monitor.worked(1);
				
				if (progressComposite.getParent().isFocusControl()) {
					progressComposite.getParent().layout(true);
				} else {
					// Ensures the progress bar is visible
					PlatformUI.getWorkbench().getDisplay().update();
				}

				if (entry.isDirectory()) {
					continue;
				}
				
				ImageData imgData = checkIfImageFile(jarFile.getInputStream(entry));  
				
				if(imgData != null) {
					// The length comes from the entry size recorded in the jar; a short read gives
					// null and the entry is skipped.
					byte [] imgBytes = getImageBytes(jarFile.getInputStream(entry),entry.getSize());
					if(imgBytes != null ){
						createCustomImageData(imgData, imgBytes, customImageList);
					}
				}
			}
			monitor.done();
			progressComposite.dispose();
			jarFile.close();	
		} catch (IOException e) {
			customImageList.clear();
		}
		
		lastModifiedMap.put(jar, Long.toString(jar.lastModified()));
		imageMap.put(jar, customImageList);
	}
	
	/**
	 * Follows the same flow as extractImagesFromJar for a folder: only its direct files are
	 * examined, subfolders are skipped, and unsupported extensions are rejected before decoding.
	 * If listFiles returns null, the progress task never starts and an empty list is cached.
	 */
	public static void extractImagesFromDir(File jar, final Composite progressComposite) {

		List<IconChooserCustomImage> customImageList = new LinkedList<IconChooserCustomImage>();
		try {
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.makeColumnsEqualWidth = true;
			layout.verticalSpacing = 5;
			layout.horizontalSpacing = 5;
			final ProgressMonitorPart monitor = new ProgressMonitorPart(
					progressComposite, layout);
			File[] files = jar.listFiles();
			if(files != null) {
				monitor.beginTask(Messages.getString("IconChooserUtils.customImages.loadingDir", 
						new Object[] { jar.getName() }), files.length); 
				progressComposite.getParent().layout(true);

				for (int i = 0; i < files.length; i++) {

					monitor.subTask("");   //$NON-NLS-1$
					monitor.worked(1);

					if (progressComposite.getParent().isFocusControl()) {
						progressComposite.getParent().layout(true);
					} else {
						// Ensures the progress bar is visible
						PlatformUI.getWorkbench().getDisplay().update();
					}	

					if (files[i].isDirectory()) continue;
					if(!isSupportedImageType(files[i])) continue;

					ImageData imgData = checkIfImageFile(new FileInputStream(files[i]));  
					if(imgData != null) {
						FileInputStream input = new FileInputStream(files[i]);
						byte [] imgBytes = getImageBytes(input, input.available());
						if(imgBytes != null ){
							createCustomImageData(imgData, imgBytes, customImageList);
						}
					}
				}
				monitor.done();
			}
			progressComposite.dispose();	
		} catch (IOException e) {
			customImageList.clear();
		}
		
		lastModifiedMap.put(jar, Long.toString(jar.lastModified()));
		imageMap.put(jar, customImageList);
	}
	

	/**
	 * Matching ignores case because getExtension lowercases: ICON.PNG yields png and matches,
	 * while a name ending in .jpeg yields peg and does not.
	 */
	private static boolean isSupportedImageType(File file) { 
		boolean supported = false;
		String extension = getExtension(file);
		
		for (int i = 0; i < SUPPORTED_IMG_TYPES.length; i++){
			if(SUPPORTED_IMG_TYPES[i].equals(extension)){
				supported = true;
				break;
			}
		}	
		return supported;
	}

	/**
	 * The button image always fits within 21 pixels. The preview keeps its size unless a side
	 * exceeds 210, so 420x210 becomes 210x105. Both Images become owned by the new
	 * IconChooserCustomImage, which frees them in dispose.
	 */
	private static void createCustomImageData(ImageData imgData, byte [] imgBytes, List<IconChooserCustomImage> customImageList) {

		Image customBtnImage = scaleImage(imgData, 21);

		Image orgImage;

		if(imgData.height > 210 || imgData.width > 210)
			orgImage = scaleImage(imgData, 210);
		else			
			orgImage = new Image(PlatformUI.getWorkbench().getDisplay(), imgData);

		if (customImageList != null) {
			IconChooserCustomImage customImgData = new IconChooserCustomImage(customBtnImage, imgBytes,orgImage);
			customImageList.add(customImgData);
		}
	}
	
	/**
	 * Requires an imageMap entry for jar, so checkIfImageMapExists must run first; with no entry,
	 * imageMap.get returns null and the iterator call throws. The buttons share the cached Image
	 * objects, and ToolTipHandler reads the orgImage data key set here. One handler and tip shell
	 * serve all buttons of this call.
	 */
	public static List<Button> createCustomButtonList(Composite iconsComposite, File jar){
		
		ToolTipHandler tooltip  = new ToolTipHandler(iconsComposite.getShell());
		
		List<Button> images = new LinkedList<Button>();
		Iterator iter = imageMap.get(jar).iterator();

		while (iter.hasNext()) {

			IconChooserCustomImage customImage = (IconChooserCustomImage) iter.next();

			Button button = new Button(iconsComposite, SWT.PUSH);
			button.setImage(customImage.getCustomBtnImage());
			button.setData("bytes", customImage.getImgBytes()); //$NON-NLS-1$
			button.setData("orgImage", customImage.getOrgImage()); //$NON-NLS-1$

			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			button.setLayoutData(data);
			
			tooltip.activateHoverHelp(button);
			images.add(button);	
		}
		return images;
	}
	
	/**
	 * Returns the last three characters of the lowercased name, so Logo.PNG gives png; a null file
	 * or a name under three characters gives an empty string.
	 */
	private static String getExtension(File file) {
		
		String extension = ""; //$NON-NLS-1$
		
		if(file != null) {
			
			String fileName = file.getName();
			if(fileName != null && fileName.length() >= 3) {
				
				extension = fileName.toLowerCase().substring(fileName.length() - 3);
			}
		}
	
		return extension;
	}
	

	/**
	 * Sorts one directory entry: subfolders are searched recursively, names ending in .jar
	 * (case-sensitive) are added themselves, and a supported image adds its containing folder
	 * once. The resulting list mixes jar files and folders.
	 */
	private static void checkForPics(File file, List<File> jars, File directory) {		
		if(file.isDirectory()) {
			parseCustomIconDir(file, jars);
		} else if(file.getName().endsWith(".jar")) { //$NON-NLS-1$
			jars.add(file);
		} else if(isSupportedImageType(file)){
			if(!jars.contains(directory)) {
				jars.add(directory);
			}
		}
	}
	
	/**
	 * Rebuilds jars from scratch, starting from the folder stored under pref_custom_images_dir; if
	 * that folder does not exist, the list is left empty.
	 */
	public static void getJars(final List<File> jars) {

		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		String jarDirName = store.getString("pref_custom_images_dir"); //$NON-NLS-1$
		jars.clear();

		File jarDir = new File(jarDirName);
		if(jarDir.exists()) {

			parseCustomIconDir(jarDir, jars);
		}
	}

	private static void parseCustomIconDir(File jarDir, List<File> jars) {

		File[] listFiles = jarDir.listFiles();
		if(listFiles != null) { 
			for (int i = 0; i < listFiles.length; i++) {
				checkForPics(listFiles[i], jars, jarDir);
			}
		}
	}
	
	/**
	 * Reloads a source only when needed. With no cached timestamp it extracts; with one, it
	 * compares against the file's current time, so a cached 1000 against a current 2000 drops both
	 * map entries and extracts again. Files take the jar path and anything else the folder path.
	 * On a cache hit progressComposite is left untouched, while a completed extraction disposes
	 * it.
	 */
	public static void checkIfImageMapExists(File jar, Composite progressComposite) {
		
		String lastModified = lastModifiedMap.get(jar);
		
		if(lastModified != null) {
			if (jar.lastModified() != Long.parseLong(lastModified)) {
				imageMap.remove(jar);
				lastModifiedMap.remove(jar);
				if(jar.isFile()) {
					extractImagesFromJar(jar, progressComposite);	
				} else {
					extractImagesFromDir(jar, progressComposite);
				}
			}
		} else {
			if(jar != null){	
				if(jar.isFile()) {
					extractImagesFromJar(jar, progressComposite);	
				} else {
					extractImagesFromDir(jar, progressComposite);
				}
			}
		}	
	}
	
	/**
	 * Reads until the buffer of length bytes is full or read returns -1. A short stream or any
	 * exception inside the try gives null rather than a partial array.
	 */
	private static byte[] getImageBytes(InputStream stream, long length) {
		 
		int numRead = 0;
		byte[] imgBytes = new byte[(int)length];
		try {
			if(length > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("File is too large! (larger or equal to 2G)"); //$NON-NLS-1$
			}
			
			//read in all the bytes
			int offset = 0;
			while(offset < imgBytes.length && (numRead = stream.read(imgBytes, offset, imgBytes.length-offset)) >= 0)
			{
				offset += numRead;
			}
			
			if(offset < imgBytes.length) {
				throw new IOException("Could not completely read file "); //$NON-NLS-1$
			}
			stream.close();
		} catch (Exception ex) {
			imgBytes = null;
		}

		return imgBytes;
	}
	
	/**
	 * Frees every cached image and empties both maps, so the next checkIfImageMapExists call for
	 * any source extracts again.
	 */
	public static void disposeMap() {
		
		Set<File> keySet = imageMap.keySet();
		Iterator<File> itFile = keySet.iterator();
		while (itFile.hasNext()) {
			
			File file = itFile.next();
			List<IconChooserCustomImage> customImageList = imageMap.get(file);
			if(customImageList == null)
				continue;
			
			for (IconChooserCustomImage customImage : customImageList) {	
				customImage.dispose();	
			}
		}	
		imageMap.clear();
		lastModifiedMap.clear();
	}
	
	/**
	 * Decodes the whole stream as SWT ImageData. Any failure, including a non-image file, gives
	 * null. The stream is closed in every case, which is why callers reopen the source to read its
	 * bytes.
	 */
	private static ImageData checkIfImageFile(InputStream stream) {
			
		ImageData imgData = null;
		try {
			imgData = new ImageData(stream);
		} catch (Exception ex) { 
			imgData = null;
		} finally {
			try {
				stream.close();
			} catch (Exception e2) {
			}
		}
		return imgData;
	}
	

	/**
	 * Builds the Image once to read its bounds. When a side exceeds scaleSize, it disposes that
	 * Image and rescales so the longer side equals scaleSize with the ratio kept: 420x210 at 21
	 * gives scale 20 and 21x10. Smaller images come back unscaled, and the caller owns the result.
	 */
	public static Image scaleImage(ImageData imageData, int scaleSize) {
		
		Image customBtnImage = new Image(PlatformUI.getWorkbench().getDisplay(),
				imageData);
		Rectangle bounds = customBtnImage.getBounds();

		if (bounds.height > scaleSize || bounds.width > scaleSize) {
			customBtnImage.dispose(); 

			if (bounds.height > bounds.width) {
				float scale = (float) bounds.height / scaleSize;
				customBtnImage = new Image(
						PlatformUI.getWorkbench().getDisplay(), imageData
								.scaledTo((int) (bounds.width / scale),
										scaleSize));
			} else {
				float scale = (float) bounds.width / scaleSize;
				customBtnImage = new Image(
						PlatformUI.getWorkbench().getDisplay(), imageData
								.scaledTo(scaleSize,
										(int) (bounds.height / scale)));
			}
		}	
		return customBtnImage;
	}
	
	/**
	 * Shows a button's preview image in a single on-top tool shell; tipWidget remembers which
	 * widget the shell is showing for, so repeated hover events over that widget do nothing.
	 */
	protected static class ToolTipHandler {
		Shell tipShell;
		private Label tipLabelImage;
		Widget tipWidget;
		private Point tipPosition;

		public ToolTipHandler(Shell parent){
			
			Display display = parent.getDisplay();
			tipShell = new Shell(parent, SWT.ON_TOP | SWT.TOOL);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			tipShell.setLayout(gridLayout);
			tipShell.setBackground( display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

			tipLabelImage = new Label(tipShell, SWT.CENTER);
			tipLabelImage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		}

		/**
		 * A click or a hover shows the preview; leaving the control hides it and clears tipWidget,
		 * so the next hover shows it again.
		 */
		public void activateHoverHelp(final Control control) {

			control.addMouseListener(new MouseAdapter() {
				/**
				 * Shows the image tooltip when the button is clicked
				 */
				@Override
				public void mouseDown(MouseEvent e) {
					super.mouseDown(e);
					mouseImgHover(e, control);
				}
			});

			control.addMouseTrackListener(new MouseTrackAdapter() {
				/**
				 * Hides the shell that was activated
				 */
				public void mouseExit(MouseEvent e) {
					if (tipShell.isVisible())
						tipShell.setVisible(false);
					tipWidget = null;
				}

				/**
				 * Displays the button's original image in a shell
				 */
				public void mouseHover(MouseEvent event) {
					mouseImgHover(event, control);
				}
			});
		}

		final void mouseImgHover(MouseEvent event, Control control) {

			// get co-ordinates to position tool tip
			Point pt = new Point(event.x, event.y);

			// get the widget the event came from
			Object widget = event.widget;
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				widget = btn;
			}

			if (widget == null) {
				tipShell.setVisible(false);
				tipWidget = null;
				return;
			}

			if (widget == tipWidget)
				return;

			tipWidget = (Widget) widget;
			tipPosition = control.toDisplay(pt);

			Image image = (Image) ((Widget) widget).getData("orgImage"); //$NON-NLS-1$
			tipLabelImage.setImage(image);

			tipShell.pack();

			setHoverLocation(tipShell, tipPosition, image.getImageData().height, image.getImageData().width);
			tipShell.setVisible(true);
		}
		
		/**
		 * Places the shell 10 pixels right of and 16 below the pointer, clamped onto the display,
		 * moved left by the image width if it would overflow, and kept 32 pixels above the bottom.
		 * If the pointer still falls within the image's span, the shell moves above it: on a
		 * 1080-high display with pointer y 1000 and shell and image height 200, y goes 880, then
		 * 848, then 795.
		 */
		private void setHoverLocation(Shell shell, Point position, int height, int width){
			
			Rectangle displayBounds = shell.getDisplay().getBounds();
			Rectangle shellBounds = shell.getBounds();			

			shellBounds.x = Math.max(Math.min(position.x + 10, displayBounds.width - shellBounds.width), 0);

			if ((shellBounds.x + width) > displayBounds.width)
				shellBounds.x -= width;

			shellBounds.y = Math.max(Math.min(position.y + 16, displayBounds.height	- shellBounds.height), 0);

			int imgLocationY = shellBounds.y + height;
			if ((shellBounds.y + height) > (displayBounds.height - 32)) {
				shellBounds.y -= (imgLocationY - (displayBounds.height - 32));
			}

			if (position.y >= shellBounds.y && position.y <= shellBounds.y + height) {
				shellBounds.y = position.y - (height + 5);
			}
			shell.setBounds(shellBounds);
		}
	}
	
	/**
	 * Persists the selected tab name under pref_custom_images_tab_selected, the key that
	 * getLastUsedTab reads back.
	 */
	public static void setLastUsedTab(String lastUsedTab) {
		
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		store.setValue("pref_custom_images_tab_selected", lastUsedTab); //$NON-NLS-1$
	}
	
	public static String getLastUsedTab() {
		
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		return store.getString("pref_custom_images_tab_selected"); //$NON-NLS-1$
	}

}
