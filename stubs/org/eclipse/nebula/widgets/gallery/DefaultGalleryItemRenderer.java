/*
 * Stand-in for the Nebula DefaultGalleryItemRenderer: a small replacement written for this
 * project, because no package registry serves the Nebula gallery widget.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/** Draws a gallery item: its image scaled into the cell above its text, highlighted when selected. */
public class DefaultGalleryItemRenderer {

	void draw(GC gc, GalleryItem item, boolean selected, int x, int y, int width, int height) {
		Display display = item.getDisplay();
		gc.setFont(item.getFont() != null ? item.getFont() : gc.getFont());
		gc.setBackground(display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_LIST_BACKGROUND));
		gc.setForeground(display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
		gc.fillRectangle(x, y, width, height);
		String text = item.getText();
		int textHeight = gc.getFontMetrics().getHeight();
		if (gc.textExtent(text).x > width - 4) {
			while (text.length() > 1 && gc.textExtent(text + "…").x > width - 4) {
				text = text.substring(0, text.length() - 1);
			}
			text += "…";
		}
		Point extent = gc.textExtent(text);
		gc.drawText(text, x + Math.max(2, (width - extent.x) / 2), y + height - textHeight - 2, true);
		Image image = item.getImage();
		int room = height - textHeight - 6;
		if (image != null && !image.isDisposed() && room > 0) {
			Rectangle size = image.getBounds();
			double scale = Math.min(1.0, Math.min((width - 4) / (double) size.width, room / (double) size.height));
			int w = (int) (size.width * scale);
			int h = (int) (size.height * scale);
			gc.drawImage(image, 0, 0, size.width, size.height, x + (width - w) / 2, y + 2 + (room - h) / 2, w, h);
		}
	}
}
