package com.brinovik.ftpos.commons.images;

import com.brinovik.ftpos.commons.GUIHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * SWT images from the bytes stored in the database (pictures of products, groups and nodes).
 */
public class ImageUtilsSWT {

	private static Logger logger = Logger.getLogger(ImageUtilsSWT.class);

	/**
	 * A new image decoded from bytes; null when there are none or they hold no readable image.
	 * The caller disposes it.
	 */
	public static Image getSWTImage(Display display, byte[] bytes) {
		ImageData data = getImageData(bytes);
		return data == null ? null : new Image(display, data);
	}

	/**
	 * A new image decoded from bytes and scaled to width x height; null when there are no bytes.
	 * The caller disposes it.
	 *
	 * @throws IOException if the bytes hold no readable image
	 */
	public static Image getSWTImage(Display display, byte[] bytes, int width, int height) throws IOException {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ImageData data = getImageData(bytes);
		if (data == null) {
			throw new IOException("Imagen ilegible");
		}
		return new Image(display, data.scaledTo(width, height));
	}

	/** A new copy of image scaled to width x height; the caller disposes it. */
	public static Image resizeImage(Image image, int width, int height) {
		return GUIHelper.resize(image, width, height);
	}

	/** Pixel data of an AWT image, as 24-bit direct colour. */
	public static ImageData convertToSWT(BufferedImage image) {
		ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24,
				new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				data.setPixel(x, y, image.getRGB(x, y) & 0xFFFFFF);
			}
		}
		return data;
	}

	/**
	 * One image of size x size for each readable picture, side by side in the order given. Each
	 * picture is decoded once and kept in the JFace image registry under its id. Null when none
	 * is readable; the caller owns the merged image.
	 */
	public static Image mergeImages(Display display, List<String> ids, List<byte[]> bytes, int size) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		List<Image> images = new ArrayList<Image>();
		for (int i = 0; i < ids.size(); i++) {
			Image image = registry.get(ids.get(i));
			if (image == null || image.isDisposed()) {
				registry.remove(ids.get(i));
				image = getSWTImage(display, bytes.get(i));
				if (image == null) {
					continue;
				}
				registry.put(ids.get(i), image);
			}
			images.add(image);
		}
		if (images.isEmpty()) {
			return null;
		}
		Image merged = new Image(display, size * images.size(), size);
		GC gc = new GC(merged);
		for (int i = 0; i < images.size(); i++) {
			Image image = images.get(i);
			gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, i * size, 0, size, size);
		}
		gc.dispose();
		return merged;
	}

	private static ImageData getImageData(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try {
			return new ImageData(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			logger.debug("Imagen ilegible", e);
			return null;
		}
	}
}
