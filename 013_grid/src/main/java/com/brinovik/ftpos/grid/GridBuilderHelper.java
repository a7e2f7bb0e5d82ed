package com.brinovik.ftpos.grid;

import com.brinovik.ftpos.grid.annotation.GridColumn.HorizontalAlignment;
import com.brinovik.ftpos.grid.annotation.GridColumn.VerticalAlignment;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Static helpers for mapping property types, alignments, colors and fonts to NatTable settings.
 */
public class GridBuilderHelper {

	/**
	 * Retorna <b>true</b> si la clase (primitiva o wrapper) se corresponde con un
	 * n&uacute;mero
	 */
	public static boolean isNumeric(Class<?> methodReturnType) {
		// Among primitives, only int, long, float, double and short count; byte and char return
		// false. Any Number subclass counts, including BigDecimal.
		if (!methodReturnType.isPrimitive() && Number.class.isAssignableFrom(methodReturnType) ||
				methodReturnType.isPrimitive() &&
				(methodReturnType.equals(int.class) || methodReturnType.equals(long.class) ||
						methodReturnType.equals(float.class) || methodReturnType.equals(double.class) ||
						methodReturnType.equals(short.class))
				)
			return true;

		return false;
	}

	public static boolean isDate(Class<?> methodReturnType) {
		// Only the exact class Date matches, so its subclasses return false. Any Calendar subclass
		// matches.
		if (!methodReturnType.isPrimitive() &&
				(Date.class.equals(methodReturnType) || Calendar.class.isAssignableFrom(methodReturnType)))
			return true;

		return false;

	}

	public static boolean isBoolean(Class<?> methodReturnType) {
		if (!methodReturnType.isPrimitive() && Boolean.class.isAssignableFrom(methodReturnType) ||
				methodReturnType.isPrimitive() && methodReturnType.equals(boolean.class))
			return true;

		return false;
	}

	public static HorizontalAlignmentEnum getHAlign(HorizontalAlignment hAlign) {
		// A null or unmapped value returns null rather than a default alignment.
		if (HorizontalAlignment.LEFT.equals(hAlign))
			return HorizontalAlignmentEnum.LEFT;
		else if (HorizontalAlignment.CENTER.equals(hAlign))
			return HorizontalAlignmentEnum.CENTER;
		else if (HorizontalAlignment.RIGHT.equals(hAlign))
			return HorizontalAlignmentEnum.RIGHT;
		else
			return null;
	}

	public static VerticalAlignmentEnum getVAlign(VerticalAlignment vAlign) {
		if (VerticalAlignment.TOP.equals(vAlign))
			return VerticalAlignmentEnum.TOP;
		else if (VerticalAlignment.MIDDLE.equals(vAlign))
			return VerticalAlignmentEnum.MIDDLE;
		else if (VerticalAlignment.BOTTOM.equals(vAlign))
			return VerticalAlignmentEnum.BOTTOM;
		else
			return null;
	}

	/**
	 * Return a new SWT color that is brighter by the given percentage.
	 *
	 * @param c The base color to make brighter.
	 * @param percent The amount to brighten by
	 * @return A new color based on the base color but brighter.
	 */
	public static Color getBrighterColor(final Color c, final float percent) {
		// Hue stays fixed. Saturation drops by percent and brightness moves toward 1 by percent.
		// With s = 0.8, b = 0.5 and percent 0.2: s = 0.64, b = 0.6.
		final float[] hsb =
				c.getRGB().getHSB();
		final float hue = hsb[0]; // h
		final float saturation = hsb[1]; // s
		final float brightness = hsb[2]; // b
		// 0 < percent < 1
		final float saturation2 = saturation * (1 - percent);
		final float brightness2 = brightness + (1 - brightness) * percent;
		// The RGB(float, float, float) constructor throws IllegalArgumentException if saturation
		// or brightness falls outside 0..1. That happens when percent is outside 0..1.
		return GUIHelper.getColor(new RGB(hue, saturation2, brightness2));
	}

	/**
	 * Return a new SWT color that is darker by the given percentage.
	 *
	 * @param c The base color to make darker.
	 * @param percent The amount to darken by
	 * @return A new color based on the base color but darker.
	 */
	public static Color getDarkerColor(final Color c, final float percent) {
		final float[] hsb =
				c.getRGB().getHSB();
		final float hue = hsb[0]; // h
		final float saturation = hsb[1]; // s
		final float brightness = hsb[2]; // b
		// Brightness is scaled by (1 - percent). With b = 0.5 and percent 0.2 this gives 0.4;
		// percent above 1 makes it negative and RGB throws.
		Color color = GUIHelper.getColor(new RGB(hue, saturation, brightness - brightness * percent));

		return color;
	}

	/**
	 * Obtiene la Font indicada y la registra en caso de que no este.
	 * La key será un String con el valor de los FontData
	 *
	 * @param fontDatas datos de la font
	 * @return la font registrada
	 */
	public static Font getFont(FontData... fontDatas) {
		// The key joins each FontData's text in order. The same data in the same order returns the
		// same shared Font, so callers must not dispose it.
		StringBuilder keyBuilder = new StringBuilder();

		for (FontData fontData : fontDatas) {
			keyBuilder.append(fontData.toString());
		}

		String key = keyBuilder.toString();

		if (JFaceResources.getFontRegistry().hasValueFor(key))
			return JFaceResources.getFont(key);

		JFaceResources.getFontRegistry().put(key, fontDatas);

		return JFaceResources.getFont(key);
	}

	/**
	 * Obtiene la Font correspondiente a la key pasada.
	 * Para obtener la font primero debe haberse registrado con el m&eacute;todo getFont(FontData... fontDatas)
	 *
	 * @param key clave de la font
	 * @return la font registrada con esa clave
	 */
	public static Font getFont(String key) {
		// JFace falls back to the default font when nothing was registered under the key.
		return JFaceResources.getFont(key);
	}

	public static boolean isImage(Class<?> propertyType) {
		// This is true for Image and its subclasses, not for supertypes such as Object.
		return Image.class.isAssignableFrom(propertyType);
	}

}
