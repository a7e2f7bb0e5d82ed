/*
 * Stand-in for the Nebula GalleryItem: a small replacement written for this project, because no
 * package registry serves the Nebula gallery widget.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;

/** An item of a {@link Gallery}: a group when its parent is the gallery, else an item of a group. */
public class GalleryItem extends Item {

	private final Gallery gallery;
	private final GalleryItem parentItem;
	final List<GalleryItem> items = new ArrayList<>();
	boolean expanded;
	private Font font;

	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		gallery = parent;
		parentItem = null;
		parent.items.add(this);
		gallery.changed();
	}

	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		gallery = parent.gallery;
		parentItem = parent;
		parent.items.add(this);
		gallery.changed();
	}

	GalleryItem getParentItem() {
		return parentItem;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		gallery.changed();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		gallery.changed();
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
		gallery.changed();
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		gallery.changed();
	}

	public GalleryItem getItem(int index) {
		return items.get(index);
	}

	/** Disposes the items past count, or adds empty ones up to it. */
	public void setItemCount(int count) {
		while (items.size() > count) {
			items.get(items.size() - 1).dispose();
		}
		while (items.size() < count) {
			new GalleryItem(this, SWT.NONE);
		}
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GalleryItem child : new ArrayList<>(items)) {
			child.dispose();
		}
		(parentItem != null ? parentItem.items : gallery.items).remove(this);
		gallery.deselect(this);
		super.dispose();
		gallery.changed();
	}
}
