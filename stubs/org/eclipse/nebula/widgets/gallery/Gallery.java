/*
 * Stand-in for the Nebula Gallery widget: a small replacement written for this project, because
 * no package registry serves the Nebula gallery widget. It draws titled groups of items, each item
 * an image above its text, in rows that fill the width, and scrolls vertically.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Shows its top-level items as groups and their children as selectable items. A click or an arrow
 * key selects an item (with SWT.MULTI, Ctrl+click adds or removes one) and fires SWT.Selection;
 * the selection is updated before the caller's mouse and key listeners run.
 */
public class Gallery extends Canvas {

	final List<GalleryItem> items = new ArrayList<>();
	private final List<GalleryItem> selection = new ArrayList<>();
	private DefaultGalleryGroupRenderer groupRenderer = new DefaultGalleryGroupRenderer();
	private DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
	/** Bounds of the group headers and shown items in the last arrangement, in content coordinates. */
	private final Map<GalleryItem, Rectangle> bounds = new LinkedHashMap<>();
	private int columns = 1;
	private int height;

	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		groupRenderer.gallery = this;
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> changed());
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.KeyDown, this::keyDown);
		addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS || e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
		addListener(SWT.Dispose, e -> {
			for (GalleryItem item : new ArrayList<>(items)) {
				item.dispose();
			}
		});
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, e -> redraw());
		}
	}

	public void setGroupRenderer(DefaultGalleryGroupRenderer renderer) {
		groupRenderer = renderer;
		renderer.gallery = this;
		changed();
	}

	public void setItemRenderer(DefaultGalleryItemRenderer renderer) {
		itemRenderer = renderer;
		changed();
	}

	public GalleryItem[] getSelection() {
		return selection.toArray(new GalleryItem[0]);
	}

	public void setSelection(GalleryItem[] items) {
		selection.clear();
		selection.addAll(Arrays.asList(items));
		if (items.length > 0) {
			reveal(items[0]);
		}
		redraw();
	}

	void deselect(GalleryItem item) {
		selection.remove(item);
	}

	/** Items or renderer settings changed: arrange again, update the scroll bar and redraw. */
	void changed() {
		if (isDisposed()) {
			return;
		}
		arrange();
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int visible = Math.max(1, getClientArea().height);
			bar.setValues(bar.getSelection(), 0, Math.max(height, visible), visible, 20, visible);
		}
		redraw();
	}

	private void arrange() {
		bounds.clear();
		int width = getClientArea().width;
		int itemWidth = groupRenderer.getItemWidth();
		int itemHeight = groupRenderer.getItemHeight();
		int margin = groupRenderer.minMargin;
		columns = Math.max(1, (width - margin) / (itemWidth + margin));
		int gap = groupRenderer.autoMargin ? Math.max(margin, (width - columns * itemWidth) / (columns + 1)) : margin;
		GC gc = new GC(this);
		gc.setFont(groupRenderer.font != null ? groupRenderer.font : getFont());
		int header = gc.getFontMetrics().getHeight() + 8;
		gc.dispose();
		int y = 0;
		for (GalleryItem group : items) {
			bounds.put(group, new Rectangle(0, y, width, header));
			y += header;
			if (group.expanded && !group.items.isEmpty()) {
				for (int i = 0; i < group.items.size(); i++) {
					bounds.put(group.items.get(i), new Rectangle(gap + (i % columns) * (itemWidth + gap),
							y + margin + (i / columns) * (itemHeight + margin), itemWidth, itemHeight));
				}
				y += margin + ((group.items.size() + columns - 1) / columns) * (itemHeight + margin);
			}
		}
		height = y;
	}

	private int top() {
		ScrollBar bar = getVerticalBar();
		return bar != null ? bar.getSelection() : 0;
	}

	private void paint(GC gc) {
		int top = top();
		for (Map.Entry<GalleryItem, Rectangle> entry : bounds.entrySet()) {
			GalleryItem item = entry.getKey();
			Rectangle r = entry.getValue();
			if (item.getParentItem() == null) {
				groupRenderer.draw(gc, item, r.x, r.y - top, r.width, r.height);
			} else {
				itemRenderer.draw(gc, item, selection.contains(item), r.x, r.y - top, r.width, r.height);
			}
		}
	}

	/** The shown item (not a group) at a point of the client area, or null. */
	private GalleryItem itemAt(int x, int y) {
		for (Map.Entry<GalleryItem, Rectangle> entry : bounds.entrySet()) {
			if (entry.getKey().getParentItem() != null && entry.getValue().contains(x, y + top())) {
				return entry.getKey();
			}
		}
		return null;
	}

	private void mouseDown(Event e) {
		GalleryItem item = itemAt(e.x, e.y);
		if ((getStyle() & SWT.MULTI) != 0 && (e.stateMask & SWT.MOD1) != 0) {
			if (item != null && !selection.remove(item)) {
				selection.add(item);
			}
		} else {
			selection.clear();
			if (item != null) {
				selection.add(item);
			}
		}
		redraw();
		select(item);
	}

	private void keyDown(Event e) {
		List<GalleryItem> shown = new ArrayList<>();
		for (GalleryItem item : bounds.keySet()) {
			if (item.getParentItem() != null) {
				shown.add(item);
			}
		}
		int step = e.keyCode == SWT.ARROW_LEFT ? -1 : e.keyCode == SWT.ARROW_RIGHT ? 1
				: e.keyCode == SWT.ARROW_UP ? -columns : e.keyCode == SWT.ARROW_DOWN ? columns : 0;
		if (step == 0 || shown.isEmpty()) {
			return;
		}
		int current = selection.isEmpty() ? -1 : shown.indexOf(selection.get(selection.size() - 1));
		int next = current < 0 ? 0 : Math.max(0, Math.min(shown.size() - 1, current + step));
		setSelection(new GalleryItem[] { shown.get(next) });
		select(shown.get(next));
	}

	private void select(GalleryItem item) {
		Event event = new Event();
		event.item = item;
		notifyListeners(SWT.Selection, event);
	}

	private void reveal(GalleryItem item) {
		Rectangle r = bounds.get(item);
		ScrollBar bar = getVerticalBar();
		if (r == null || bar == null) {
			return;
		}
		int visible = getClientArea().height;
		if (r.y < bar.getSelection()) {
			bar.setSelection(r.y);
		} else if (r.y + r.height > bar.getSelection() + visible) {
			bar.setSelection(r.y + r.height - visible);
		}
	}
}
