package com.brinovik.ftpos.commons.notifier;

import com.brinovik.ftpos.commons.GUIHelper;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Kind of a notification: the icon beside its title and the colour of its border.
 */
public enum NotificationType {
	ERROR("/icons/notifier/error.png", () -> NotificationColor.RED), //
	WARN("/icons/notifier/warn.png", () -> NotificationColor.ORANGE), //
	INFO("/icons/notifier/info.png", () -> NotificationColor.BLUE), //
	SUCCESS("/icons/notifier/success.png", () -> NotificationColor.GREEN), //
	CONNECTED("/icons/notifier/connected.png", () -> NotificationColor.GREEN), //
	CONNECTION_FAILED("/icons/notifier/connection_failed.png", () -> NotificationColor.RED), //
	DISCONNECTED("/icons/notifier/disconnected.png", () -> NotificationColor.ORANGE), //
	DELETE("/icons/notifier/delete.png", () -> NotificationColor.RED), //
	FOLDER("/icons/notifier/folder.png", () -> NotificationColor.BLUE), //
	LIBRARY("/icons/notifier/library.png", () -> NotificationColor.BLUE);

	private final String imagePath;
	private final Supplier<Color> color;

	/** The colour is read when first asked for, so loading the type needs no display. */
	private NotificationType(String imagePath, Supplier<Color> color) {
		this.imagePath = imagePath;
		this.color = color;
	}

	public Image getImage() {
		return GUIHelper.getImage(imagePath);
	}

	public Color getColor() {
		return color.get();
	}
}
