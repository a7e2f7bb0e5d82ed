/*
 * Notification colors shared across the notifier. Each is built once from an RGB triple through
 * GUIHelper when the class loads.
 */
package com.brinovik.ftpos.commons.notifier;

import com.brinovik.ftpos.commons.GUIHelper;

import org.eclipse.swt.graphics.Color;

public class NotificationColor {
	
	public static Color RED = GUIHelper.getColor(178, 34, 34);

	public static Color ORANGE = GUIHelper.getColor(255, 127, 42);

	public static Color BLUE = GUIHelper.getColor(70, 141, 175);

	public static Color GREEN = GUIHelper.getColor(60, 179, 113);
	
}
