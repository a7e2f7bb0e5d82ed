package com.brinovik.ftpos.commons;

import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colours, fonts and images of the screens. Colours and fonts live in the JFace registries
 * (through NatTable's helper), so callers must not dispose them; images from getImage are cached
 * in the JFace image registry, and only those of getNewImage and resize belong to the caller.
 */
public class GUIHelper {

	private static Logger logger = Logger.getLogger(GUIHelper.class);

	public static final Color COLOR_WHITE = getColor(255, 255, 255);
	public static final Color COLOR_BLACK = getColor(0, 0, 0);
	public static final Color COLOR_LIGHT_GRAY = getColor(240, 240, 240);
	public static final Color COLOR_GRAY = getColor(190, 190, 190);
	public static final Color COLOR_LIGHT_BLUE = getColor(173, 216, 230);
	public static final Color COLOR_BLUE = getColor(70, 141, 175);
	public static final Color COLOR_LIGHT_RED = getColor(255, 170, 170);
	public static final Color COLOR_RED = getColor(255, 102, 102);
	public static final Color COLOR_DARK_RED = getColor(255, 51, 51);
	public static final Color COLOR_LIGHT_YELLOW = getColor(255, 255, 148);
	public static final Color COLOR_LIGHT_GREEN = getColor(153, 255, 153);
	public static final Color COLOR_GREEN = getColor(60, 179, 113);
	public static final Color COLOR_MAGENTA = getColor(221, 160, 221);
	public static final Color COLOR_ORANGE = getColor(255, 195, 107);

	/** Backgrounds of the value kinds in the totals: customers, agreements, cards, promotions. */
	public static final Color COLOR_BLUE_CLIENTES = getColor(198, 224, 255);
	public static final Color COLOR_BLUE_CONVENIOS = getColor(176, 224, 230);
	public static final Color COLOR_VIOLETA_TARJETAS = getColor(221, 204, 255);
	public static final Color COLOR_BROWN_PROMOCION = getColor(222, 200, 170);

	public static final Color COLOR_TITLE_INACTIVE_FOREGROUND = getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
	public static final Color COLOR_WIDGET_NORMAL_SHADOW = getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

	public static Color getColor(int red, int green, int blue) {
		return org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(red, green, blue);
	}

	public static Color getColor(RGB rgb) {
		return org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(rgb);
	}

	private static Color getSystemColor(int id) {
		return Display.getDefault().getSystemColor(id);
	}

	/**
	 * Decodes a colour written as "#RRGGBB" (or any form Integer.decode takes); null or blank
	 * gives null.
	 */
	public static Color decodeSwt(String color) {
		if (color == null || color.trim().isEmpty()) {
			return null;
		}
		int rgb = Integer.decode(color.trim());
		return getColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	/** Same hue, saturation lowered and brightness raised by percent (0..1). */
	public static Color getBrighterColor(Color c, float percent) {
		float[] hsb = c.getRGB().getHSB();
		return getColor(new RGB(hsb[0], hsb[1] * (1 - percent), hsb[2] + (1 - hsb[2]) * percent));
	}

	/** Same hue and saturation, brightness lowered by percent (0..1). */
	public static Color getDarkerColor(Color c, float percent) {
		float[] hsb = c.getRGB().getHSB();
		return getColor(new RGB(hsb[0], hsb[1], hsb[2] * (1 - percent)));
	}

	public static Font getFont(FontData... fontDatas) {
		return org.eclipse.nebula.widgets.nattable.util.GUIHelper.getFont(fontDatas);
	}

	/**
	 * Image at a path of the commons bundle's class path ("/icons/x.png" and "icons/x.png" alike),
	 * or null if there is none.
	 */
	public static Image getImage(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		return getImage(GUIHelper.class.getClassLoader().getResource(name), path);
	}

	/** Image at a path resolved as clazz.getResource does, or null if there is none. */
	public static Image getImage(Class<?> clazz, String path) {
		return getImage(clazz.getResource(path), path);
	}

	private static Image getImage(URL url, String path) {
		if (url == null) {
			logger.warn("No se encontró la imagen " + path);
			return null;
		}
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = url.toString();
		if (registry.getDescriptor(key) == null) {
			registry.put(key, ImageDescriptor.createFromURL(url));
		}
		return registry.get(key);
	}

	/** A new image that the caller disposes, or null if the path holds none. */
	public static Image getNewImage(Class<?> clazz, String path) {
		try (InputStream in = clazz.getResourceAsStream(path)) {
			if (in == null) {
				logger.warn("No se encontró la imagen " + path);
				return null;
			}
			return new Image(Display.getDefault(), in);
		} catch (Exception e) {
			logger.error("No se pudo leer la imagen " + path, e);
			return null;
		}
	}

	/** A new copy of image scaled to width x height; the caller disposes it. */
	public static Image resize(Image image, int width, int height) {
		Image scaled = new Image(image.getDevice(), width, height);
		GC gc = new GC(scaled);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, width, height);
		gc.dispose();
		return scaled;
	}
}
