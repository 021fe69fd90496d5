package com.talrero.process.editor.ui.render;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.IEditorPart;

/**
 * Writes the diagram of a process editor as an image: PNG, JPEG, or SVG (an SVG document holding
 * the PNG rendering as an embedded image). The size and diagram origin of the last image made are kept.
 */
public class CanvasToImageUtil {

	/**
	 * Updated on every call to getImageByteArray, and reset to zero when there is no diagram.
	 */
	private Dimension imageDimension = new Dimension(0, 0);
	private Point imageLocation = new Point(0, 0);

	/**
	 * Returns the bytes of the editor's diagram in the given format; none while the editor shows
	 * no diagram.
	 */
	public ByteArrayOutputStream getImageByteArray(IEditorPart editor, ImageFileFormat format) {
		CanvasImageRenderer renderer = new CanvasImageRenderer(editor);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (renderer.editPartList.isEmpty()) {
			// no diagram shown yet (a save from setInput comes before the viewer exists): no image
			imageDimension = new Dimension(0, 0);
			imageLocation = new Point(0, 0);
			return output;
		}
		try {
			renderer.loadImage();
			Image image = renderer.getImage();
			ImageData data = image.getImageData();
			imageDimension = new Dimension(data.width, data.height);
			// The origin kept is the top-left corner of the rectangle around the figures, margin
			// included.
			org.eclipse.swt.graphics.Rectangle drawn = renderer.calculateImageRectangle(renderer.editPartList);
			imageLocation = new Point(drawn.x, drawn.y);
			if (format == ImageFileFormat.SVG) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				save(data, png, SWT.IMAGE_PNG);
				// The SVG holds the PNG as a base64 data URI. Its width, height and viewBox are
				// the pixel size, so the image is shown 1:1.
				String svg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\""
						+ data.width + "\" height=\"" + data.height + "\" viewBox=\"0 0 " + data.width + " " + data.height
						+ "\">\n<image width=\"" + data.width + "\" height=\"" + data.height
						+ "\" xlink:href=\"data:image/png;base64,"
						+ Base64.getEncoder().encodeToString(png.toByteArray()) + "\"/>\n</svg>\n";
				output.write(svg.getBytes(StandardCharsets.UTF_8));
			} else {
				// Any format other than PNG or SVG is written as JPEG.
				save(data, output, format == ImageFileFormat.PNG ? SWT.IMAGE_PNG : SWT.IMAGE_JPEG);
			}
		} catch (IOException e) {
			// Failures are rethrown unchecked.
			throw new IllegalStateException(e);
		} finally {
			// The renderer's graphics are disposed even when rendering or encoding fails.
			renderer.disposeGraphics();
		}
		return output;
	}

	/**
	 * Writes the editor's diagram in the given format to the file at the path.
	 */
	public void saveAsImage(IEditorPart editor, IPath path, ImageFileFormat format) throws IOException {
		ByteArrayOutputStream bytes = getImageByteArray(editor, format);
		// An existing file is overwritten. With no diagram, an empty file is written.
		FileOutputStream out = new FileOutputStream(path.toFile());
		try {
			bytes.writeTo(out);
		} finally {
			out.close();
		}
	}

	/**
	 * Returns the width and height of the last image made.
	 */
	public Dimension getImageDimension() {
		return imageDimension;
	}

	/**
	 * Returns where in the diagram the last image made begins.
	 */
	public Point getImageLocation() {
		return imageLocation;
	}

	private static void save(ImageData data, ByteArrayOutputStream out, int format) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(out, format);
	}
}
