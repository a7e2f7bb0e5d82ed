/*
 * Stand-in for the Nebula DefaultGalleryGroupRenderer: a small replacement written for this
 * project, because no package registry serves the Nebula gallery widget.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

/** Holds the item size and margins of a {@link Gallery} and draws each group's title bar. */
public class DefaultGalleryGroupRenderer {

	Gallery gallery;
	private int itemWidth = 80;
	private int itemHeight = 80;
	int minMargin;
	boolean autoMargin;
	Font font;

	public void setMinMargin(int minMargin) {
		this.minMargin = minMargin;
		changed();
	}

	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
		changed();
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int width) {
		itemWidth = Math.max(1, width);
		changed();
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int height) {
		itemHeight = Math.max(1, height);
		changed();
	}

	/** With auto margin the space left in a row is shared out between the items. */
	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
		changed();
	}

	public void setFont(Font font) {
		this.font = font;
		changed();
	}

	private void changed() {
		if (gallery != null) {
			gallery.changed();
		}
	}

	void draw(GC gc, GalleryItem group, int x, int y, int width, int height) {
		gc.setFont(font != null ? font : gallery.getFont());
		gc.setBackground(gallery.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.setForeground(gallery.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		gc.fillRectangle(x, y, width, height);
		gc.drawText(group.getText(), x + 4, y + 4, true);
		gc.drawLine(x, y + height - 1, x + width, y + height - 1);
	}
}
