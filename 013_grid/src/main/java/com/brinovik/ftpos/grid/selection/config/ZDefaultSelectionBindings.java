/*
 * Sets up the keyboard and mouse bindings that move or extend the cell selection in a NatTable
 * grid. It overrides the move-right, move-down and move-up hooks and the body drag mode of
 * DefaultSelectionBindings, so move-left keeps the inherited bindings. Plain or Shift arrows run
 * the action passed in. Ctrl or Shift+Ctrl arrows jump to the last column, last row or first row.
 * Key codes supplied by the caller are bound to the move-right and move-down actions as extra
 * keys.
 */
package com.brinovik.ftpos.grid.selection.config;

import org.eclipse.nebula.widgets.nattable.selection.action.CellSelectionDragMode;
import org.eclipse.nebula.widgets.nattable.selection.action.MoveToFirstRowAction;
import org.eclipse.nebula.widgets.nattable.selection.action.MoveToLastColumnAction;
import org.eclipse.nebula.widgets.nattable.selection.action.MoveToLastRowAction;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionBindings;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;

/**
 * KeyBindings for moving selection. <br>
 * <br>
 * <b>Key Events</b> <br>
 * <ul>
 * <li>Arrow right / arrow down / arrow up (optionally with Shift) - move selection by one cell.</li>
 * <li>Ctrl + arrows - move selection to last column, last row or first row. </li>
 * <li>Additional configurable keys - move selection right or down.</li>
 * </ul>
 * 
 * <p><b>Mouse Events</b> <br>
 * <ul>
 * <li><b>Drag</b> - Select/update selection region.</li>
 * </ul>
 * 
 * @see KeyEventMatcher
 */
public class ZDefaultSelectionBindings extends DefaultSelectionBindings {
	/**
	 * Extra key codes bound to move right with no modifier. These must not be null, because the
	 * loop that reads them throws a NullPointerException on null. An empty array adds no extra
	 * keys.
	 */
	private final int[] moveRightKeys; 
	/**
	 * Extra key codes bound to move down, with the same rules as moveRightKeys.
	 */
	private final int[] moveDownKeys; 
	
	/**
	 * The arrays are kept as given, not copied. Any change made to them before the bindings are
	 * configured shows up in the registered keys.
	 */
	public ZDefaultSelectionBindings(int[] moveRightKeys, int[] moveDownKeys) {
		this.moveRightKeys = moveRightKeys;
		this.moveDownKeys = moveDownKeys;
	}
	
	@Override
	protected void configureMoveRightBindings(UiBindingRegistry uiBindingRegistry, IKeyAction moveRightAction) {
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.ARROW_RIGHT), moveRightAction);
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.SHIFT, SWT.ARROW_RIGHT), moveRightAction);
		// Each registration gets its own new action instance. Both Ctrl and Shift+Ctrl go to the
		// last column instead of moving one cell.
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, SWT.ARROW_RIGHT), new MoveToLastColumnAction());
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.SHIFT | SWT.CTRL, SWT.ARROW_RIGHT), new MoveToLastColumnAction());
		//additional keys that move the selection right
		for (int key: moveRightKeys) {
			// The single-argument matcher carries no modifier mask. For example, passing {SWT.TAB}
			// makes a plain Tab press move the selection right.
			uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(key), moveRightAction);			
		}
	}

	@Override
	protected void configureMoveDownBindings(UiBindingRegistry uiBindingRegistry, IKeyAction moveDownAction) {
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.ARROW_DOWN), moveDownAction);
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.SHIFT, SWT.ARROW_DOWN), moveDownAction);

		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, SWT.ARROW_DOWN), new MoveToLastRowAction());
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.SHIFT | SWT.CTRL, SWT.ARROW_DOWN), new MoveToLastRowAction());
		//additional keys that move the selection down
		for (int key: moveDownKeys) {
			// Each extra key runs the same moveDownAction instance that the plain arrow down uses.
			uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(key), moveDownAction);			
		}
	}

	@Override
	protected void configureMoveUpBindings(UiBindingRegistry uiBindingRegistry, IKeyAction moveUpAction) {
		// Move-up takes no extra configurable keys. Only the arrow-up combinations are bound.
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.ARROW_UP), moveUpAction);
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.SHIFT, SWT.ARROW_UP), moveUpAction);

		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, SWT.ARROW_UP), new MoveToFirstRowAction());
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.SHIFT | SWT.CTRL, SWT.ARROW_UP), new MoveToFirstRowAction());
	}

	@Override
	protected void configureBodyMouseDragMode(UiBindingRegistry uiBindingRegistry) {		
		// One drag mode instance is shared by all four left-click matchers below.
		CellSelectionDragMode dragMode = new CellSelectionDragMode();
		// Left-button presses in the body start a selection drag for none, Shift, Ctrl and
		// Shift+Ctrl. This keeps modified clicks drag-selecting too.
		uiBindingRegistry.registerFirstMouseDragMode(MouseEventMatcher.bodyLeftClick(SWT.NONE), dragMode);
		uiBindingRegistry.registerFirstMouseDragMode(MouseEventMatcher.bodyLeftClick(SWT.SHIFT), dragMode);
		uiBindingRegistry.registerFirstMouseDragMode(MouseEventMatcher.bodyLeftClick(SWT.CTRL), dragMode);
		uiBindingRegistry.registerFirstMouseDragMode(MouseEventMatcher.bodyLeftClick(SWT.SHIFT | SWT.CTRL), dragMode);
	}
}
