/*
 * JFace dialog that shows a GridAnnotatedBuilder grid of TestGridRow rows filled with sample data.
 * configureShell sets the window title. createDialogArea strips the layout margins, builds the
 * grid, then adds rows through addBlankRow and sets a name and number on each returned row.
 * getInitialSize fixes the window size. The numbers 1 to 15 match the cases in
 * TestGridRow.NumberCellColor, so each named row exercises one background color.
 */
package com.brinovik.ftpos.grid.test;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;

import java.math.BigDecimal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TestDialog extends Dialog {

	private GridAnnotatedBuilder<TestGridRow> grid;

	/**
	 * Protected, so only subclasses or code in this package can create the dialog; the shell
	 * becomes the dialog's parent.
	 */
	protected TestDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Grid Style Test");
	}

	@Override
	protected final Control createDialogArea(Composite parent) {
		// The base JFace Dialog gives its dialog area a GridLayout, which is why the cast on the
		// next statement holds.
		final Composite dialogArea = (Composite) super.createDialogArea(parent);
		final Composite parentComposite = dialogArea;
		final GridLayout dialogAreaLayout = (GridLayout) parentComposite
				.getLayout();
		// Zeroing margins and spacing lets the grid reach the edges of the dialog area.
		dialogAreaLayout.marginHeight = 0;
		dialogAreaLayout.marginWidth = 0;
		dialogAreaLayout.verticalSpacing = 0;

		// Columns come from the annotations on TestGridRow; build() runs here before any row is
		// added.
		grid = new GridAnnotatedBuilder<TestGridRow>(dialogArea, TestGridRow.class);
		grid.build();

		// Each row returned by addBlankRow is filled in place with a name and a number; the
		// numbers run from 1 upward.
		TestGridRow row = grid.addBlankRow();
		row.setName("Name 1");
		row.setNumber(BigDecimal.ONE);
		row = grid.addBlankRow();
		row.setName("Name 2");
		row.setNumber(BigDecimal.TEN);
		row = grid.addBlankRow();
		row.setName("COLOR_WHITE");
		row.setNumber(new BigDecimal("1"));
		row = grid.addBlankRow();
		row.setName("COLOR_BLACK");
		row.setNumber(new BigDecimal("2"));
		row = grid.addBlankRow();
		row.setName("COLOR_LIGTH_GRAY");
		row.setNumber(new BigDecimal("3"));
		row = grid.addBlankRow();
		row.setName("COLOR_GRAY");
		row.setNumber(new BigDecimal("4"));
		row = grid.addBlankRow();
		row.setName("COLOR_LIGTH_BLUE");
		row.setNumber(new BigDecimal("5"));
		row = grid.addBlankRow();
		row.setName("COLOR_BLUE");
		row.setNumber(new BigDecimal("6"));
		row = grid.addBlankRow();
		row.setName("COLOR_LIGTH_RED");
		row.setNumber(new BigDecimal("7"));
		row = grid.addBlankRow();
		row.setName("COLOR_RED");
		row.setNumber(new BigDecimal("8"));
		row = grid.addBlankRow();
		row.setName("COLOR_DARK_RED");
		row.setNumber(new BigDecimal("9"));
		row = grid.addBlankRow();
		row.setName("COLOR_LIGTH_YELLOW");
		row.setNumber(new BigDecimal("10"));
		row = grid.addBlankRow();
		row.setName("COLOR_YELLOW");
		row.setNumber(new BigDecimal("11"));
		row = grid.addBlankRow();
		row.setName("COLOR_LIGTH_GREEN");
		row.setNumber(new BigDecimal("12"));
		row = grid.addBlankRow();
		row.setName("COLOR_GREEN");
		row.setNumber(new BigDecimal("13"));
		row = grid.addBlankRow();
		row.setName("COLOR_MAGENTA");
		row.setNumber(new BigDecimal("14"));
		row = grid.addBlankRow();
		row.setName("COLOR_ORANGE");
		row.setNumber(new BigDecimal("15"));
		// These four rows keep no name or number. With a null name, NumberEditableChecker reports
		// the Number cell as not editable. With a null number, NumberCellColor returns no color.
		grid.addBlankRow();
		grid.addBlankRow();
		grid.addBlankRow();
		grid.addBlankRow();

		return dialogArea;
	}

	/**
	 * A fixed 600 by 600 size replaces the size the dialog would compute from its contents.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(600, 600);
	}

}
