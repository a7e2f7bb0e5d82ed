/*
 * Builds a grid from annotated or dynamic column descriptions on a fresh shell and drives it the
 * way the screens do. Each test opens a shell before it runs and disposes it after, on the one
 * default display all tests share. flush pumps that display's event loop so deferred refreshes and
 * async runnables run before the asserts. The tests cover setting rows, selection, column labels
 * and order, edit and validation rules, value conversion, update commands, the row limit,
 * deletion, sorting, the confirm and cancel keys, and a grid built from a map of named columns.
 */
package com.brinovik.ftpos.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.grid.annotation.GridEventKeys;
import com.brinovik.ftpos.grid.annotation.GridStyle;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.exception.InvalidGridColumnOrderException;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.grid.example.ExampleGridRow;
import com.brinovik.ftpos.grid.test.TestGridRow;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.convert.ConversionFailedException;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The annotated grid as the screens use it. Needs a display (run under Xvfb).
 */
public class GridAnnotatedBuilderTest {

	/**
	 * The annotations cap the grid at three rows, bind Enter to confirming the row and Escape to
	 * cancelling, and order the columns name then amount. Only name is sortable and only amount
	 * has an editable checker, so the sorting and update tests depend on exactly this setup.
	 */
	@Grid
	@GridStyle(maxRows = 3)
	@GridEventKeys(confirmRowSelectionKeys = { SWT.CR }, cancelKeys = { SWT.ESC })
	@GridColumnOrder(order = { "name", "amount" })
	public static class Item implements IDeletableGridRow {
		private String name;
		private BigDecimal amount;
		// Set through IDeletableGridRow when the grid removes the row, as
		// rowsStopAtTheMaximumAndRemovedRowsAreMarkedDeleted checks.
		private boolean deleted;

		public Item() {
		}

		// The amount text is parsed by BigDecimal, so a malformed string throws
		// NumberFormatException here, before the grid sees the row.
		Item(String name, String amount) {
			this.name = name;
			this.amount = new BigDecimal(amount);
		}

		@GridColumn(label = "Nombre", sortable = true)
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@GridColumn(label = "Importe", editableChecker = TrueEditable.class)
		public BigDecimal getAmount() {
			return amount;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		@Override
		public void setDeleted(boolean deleted) {
			this.deleted = deleted;
		}

		@Override
		public boolean isDeleted() {
			return deleted;
		}
	}

	@Grid
	@GridColumnOrder(order = { "name", "missing" })
	public static class BadOrder {
		@GridColumn
		public String getName() {
			return "";
		}
	}

	private Display display;
	private Shell shell;

	@Before
	public void openShell() {
		// Display.getDefault returns the same display for every test; only the shell is created
		// and disposed per test.
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/** Lets the delayed list events and the async runnables of the grid run. */
	private void flush() {
		// Dispatches events for a fixed 400 ms. When the queue is empty it sleeps 10 ms rather
		// than spinning.
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the asserts that follow then run
					// against whatever has been dispatched so far.
					return;
				}
			}
		}
	}

	private void layout() {
		// A fixed 600x300 size gives the table an area to show rows in. The cell positions and
		// hover coordinates used by the tests depend on it.
		shell.setSize(600, 300);
		shell.layout();
	}

	private <K> GridAnnotatedBuilder<K> build(Class<K> rowClass) {
		// build must run before layout so the table it creates is sized by the shell's layout.
		GridAnnotatedBuilder<K> grid = new GridAnnotatedBuilder<K>(shell, rowClass);
		grid.build();
		layout();
		return grid;
	}

	@Test
	public void rowsSetThroughTheBuilderComeBackAndSelectCellSelectsTheRow() {
		GridAnnotatedBuilder<ExampleGridRow> grid = build(ExampleGridRow.class);
		List<ExampleGridRow> rows = ExampleGridRow.getList();
		grid.setGridRows(rows);
		assertEquals(rows, grid.getGridRows());
		assertNull(grid.getSelectedRow());

		grid.selectCell(rows.get(1), "producto");
		assertSame(rows.get(1), grid.getSelectedRow());
		assertEquals(1, grid.getSelectedRowIndex());
		flush();
		assertSame("selection survives the grid's refresh", rows.get(1), grid.getSelectedRow());

		final List<ExampleGridRow> acknowledged = new ArrayList<ExampleGridRow>();
		// The runnable runs asynchronously, so isReady stays false until flush dispatches it. By
		// then the selected row it records is rows[0].
		grid.selectCell(rows.get(0), () -> acknowledged.add(grid.getSelectedRow()));
		assertFalse(grid.isReady());
		flush();
		assertTrue(grid.isReady());
		assertEquals(Arrays.asList(rows.get(0)), acknowledged);

		// A null list is taken as no rows: both the grid's own list and the shown rows come back
		// empty.
		grid.setGridRows(null);
		assertTrue(grid.getGridRows().isEmpty());
		assertEquals(0, grid.getRows().size());
	}

	@Test
	public void annotatedColumnsShowTheirLabelAndTheRowValueInTheirOrder() {
		GridAnnotatedBuilder<ExampleGridRow> grid = build(ExampleGridRow.class);
		List<ExampleGridRow> rows = ExampleGridRow.getList();
		grid.setGridRows(rows);
		// position 0 is the row header; productoId comes first in @GridColumnOrder
		assertEquals("Código de producto", grid.natTable.getDataValueByPosition(1, 0));
		assertEquals(rows.get(0).getProductoId(), grid.natTable.getDataValueByPosition(1, 1));
		assertEquals("producto", grid.natTable.getDataValueByPosition(2, 0));
		assertEquals("Producto 2", grid.natTable.getDataValueByPosition(2, 2));
		// Property indexes count from zero without the row header, so index 1 is the column shown
		// at table position 2.
		assertEquals("producto", grid.getPropertyNameByIndex(1));
	}

	@Test
	public void aRowClassThatCannotDescribeAGridIsRefused() {
		// Each build is expected to throw before layout. A wrong class of exception is not caught
		// and fails the test.
		try {
			build(BadOrder.class);
			fail("an order naming no column is refused");
		} catch (InvalidGridColumnOrderException expected) {
		}
		try {
			build(String.class);
			fail("a class without @Grid is refused");
		} catch (InvalidGridException expected) {
		}
	}

	@Test
	public void editingFollowsTheEditableCheckerAndTheValidatorOfTheColumn() {
		GridAnnotatedBuilder<TestGridRow> grid = build(TestGridRow.class);
		// Only the first blank row is given a name. The number column's checker allows editing
		// only for it, as the two asserts below show.
		TestGridRow named = grid.addBlankRow();
		named.setName("Name 1");
		grid.addBlankRow();
		// column 2 (after the row header and "name") is "number"
		ILayerCell namedCell = grid.natTable.getCellByPosition(2, 1);
		ILayerCell unnamedCell = grid.natTable.getCellByPosition(2, 2);
		// The rule is looked up in EDIT mode by the cell's config labels, the same way the table
		// finds it when an edit starts.
		IEditableRule rule = grid.configRegistry.getConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE,
				DisplayMode.EDIT, namedCell.getConfigLabels());
		assertTrue(rule.isEditable(namedCell, grid.configRegistry));
		assertFalse(rule.isEditable(unnamedCell, grid.configRegistry));

		IDataValidator validator = grid.configRegistry.getConfigAttribute(EditConfigAttributes.DATA_VALIDATOR,
				DisplayMode.EDIT, namedCell.getConfigLabels());
		assertTrue(validator.validate(namedCell, grid.configRegistry, new BigDecimal("5")));
		assertFalse(validator.validate(namedCell, grid.configRegistry, new BigDecimal("-1")));
	}

	/** Text that is no date, typed for a date cell, is refused by the cell's converter and not taken as its value. */
	@Test
	public void aDateCellsConverterRefusesTextThatIsNoDate() {
		GridAnnotatedBuilder<TestGridRow> grid = build(TestGridRow.class);
		grid.addBlankRow();
		// column 3 (after the row header, "name" and "number") is "date"
		ILayerCell cell = grid.natTable.getCellByPosition(3, 1);
		IDisplayConverter converter = grid.configRegistry.getConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER,
				DisplayMode.NORMAL, cell.getConfigLabels());
		// Round trip: the blank row's value is shown as text and converted back, which must give a
		// Calendar.
		Object shown = converter.canonicalToDisplayValue(cell, grid.configRegistry, cell.getDataValue());
		assertTrue(converter.displayToCanonicalValue(cell, grid.configRegistry, shown) instanceof Calendar);
		try {
			// If the conversion returns instead of throwing, the failure message shows the value
			// that was taken.
			fail("taken as the value: " + converter.displayToCanonicalValue(cell, grid.configRegistry, "no es fecha"));
		} catch (ConversionFailedException expected) {
		}
	}

	@Test
	public void aCellUpdateReachesTheRowAndTheGridPropertyListeners() {
		GridAnnotatedBuilder<Item> grid = build(Item.class);
		Item item = grid.addRow(new Item("a", "1"));
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// The listener is registered for the "amount" property only, so changes to other
		// properties are not counted.
		grid.getPropertyChangeSupport().addPropertyChangeListener("amount", events::add);

		// Column position 2 is amount, after the row header and name, and row position 1 is the
		// first data row. Both a BigDecimal and the text "8" reach the row as BigDecimal values.
		grid.natTable.doCommand(new UpdateDataCommand(grid.natTable, 2, 1, new BigDecimal("7.5")));
		assertEquals(new BigDecimal("7.5"), item.getAmount());
		grid.natTable.doCommand(new UpdateDataCommand(grid.natTable, 2, 1, "8"));
		assertEquals(new BigDecimal("8"), item.getAmount());
		// Counted before the failing update, so the two events are the 7.5 and 8 updates, and the
		// second one's source is the row object itself.
		assertEquals(2, events.size());
		assertSame(item, events.get(1).getSource());
		grid.natTable.doCommand(new UpdateDataCommand(grid.natTable, 2, 1, "abc"));
		assertEquals("text that is no amount leaves the amount", new BigDecimal("8"), item.getAmount());
	}

	@Test
	public void rowsStopAtTheMaximumAndRemovedRowsAreMarkedDeleted() {
		GridAnnotatedBuilder<Item> grid = build(Item.class);
		Item first = grid.addRow(new Item("a", "1"));
		grid.addRow(new Item("b", "2"));
		grid.addRow(new Item("c", "3"));
		// With maxRows = 3 the fourth addRow returns null and adds nothing, so rowCount stays 3.
		assertNull(grid.addRow(new Item("d", "4")));
		assertEquals(3, grid.rowCount());

		grid.selectCell(first);
		// The removed row is returned, flagged deleted, and dropped from both the shown rows and
		// the grid's own list.
		assertSame(first, grid.removeSelectedRow());
		assertTrue(first.isDeleted());
		assertEquals(2, grid.getRows().size());
		assertFalse(grid.getGridRows().contains(first));
	}

	@Test
	public void sortingReordersTheShownRowsOnlyForSortableColumns() {
		GridAnnotatedBuilder<Item> grid = build(Item.class);
		Item b = new Item("b", "1");
		Item a = new Item("a", "3");
		Item c = new Item("c", "2");
		grid.setGridRows(Arrays.asList(b, a, c));

		// amount has no sortable flag, so its sort leaves b, a, c unchanged. Sorting by name gives
		// a, b, c in the shown rows only, and getRow follows that shown order.
		grid.sortByMultipleColumns(Arrays.asList("amount"));
		assertEquals("amount is not sortable", Arrays.asList(b, a, c), grid.getRows());
		grid.sortByMultipleColumns(Arrays.asList("name"));
		assertEquals(Arrays.asList(a, b, c), grid.getRows());
		assertEquals("the grid's own list keeps the order of arrival", Arrays.asList(b, a, c), grid.getGridRows());
		assertSame(a, grid.getRow(0));
	}

	@Test
	public void confirmAndCancelKeysReportTheSelectedRow() {
		GridAnnotatedBuilder<Item> grid = build(Item.class);
		Item a = grid.addRow(new Item("a", "1"));
		Item b = grid.addRow(new Item("b", "2"));
		final List<Object> seen = new ArrayList<Object>();
		grid.addConfirmRowSelectionKeyEventListener((ConfirmRowSelectionKeyEvent<Item> e) -> seen.add(e.getRow()));
		grid.addCancelKeyEventListener(e -> seen.add("cancel"));

		// Enter pressed with nothing selected reports nothing. After selecting a, moveDown selects
		// b, so Enter reports b and Escape adds "cancel".
		pressKey(grid, SWT.CR);
		grid.selectCell(a);
		grid.moveDown();
		pressKey(grid, SWT.CR);
		pressKey(grid, SWT.ESC);
		assertEquals("no row is confirmed before one is selected", Arrays.asList(b, "cancel"), seen);
	}

	private void pressKey(GridAnnotatedBuilder<?> grid, int keyCode) {
		// Only keyCode is set, and the event goes straight to the table's KeyDown listeners
		// without passing through the display.
		Event event = new Event();
		event.keyCode = keyCode;
		grid.natTable.notifyListeners(SWT.KeyDown, event);
	}

	@Test
	public void aDynamicGridReadsEachColumnFromTheRowMapByName() {
		// The first column gives only its name. The second also gives a header label, an Integer
		// type and a number format. Cells are read from the row map by column name.
		List<DynamicColumn> columns = Arrays.asList(new DynamicColumn("Producto", null, null, null, null),
				new DynamicColumn("Central", "Casa central", null, Integer.class, "#,##0"));
		GridDynamicBuilder<HashMap<String, Object>> grid = new GridDynamicBuilder<HashMap<String, Object>>(shell,
				columns, null, null, null);
		grid.build();
		layout();
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("Producto", "Aspirina");
		row.put("Central", 1234);
		grid.setGridRows(Arrays.asList(row));
		assertEquals("Casa central", grid.natTable.getDataValueByPosition(2, 0));
		assertEquals("Aspirina", grid.natTable.getDataValueByPosition(1, 1));
		// The data value is the raw map entry, 1234, not the "#,##0" formatted text.
		assertEquals(1234, grid.natTable.getDataValueByPosition(2, 1));
	}

	/** Hovering a cell of a dynamic grid (the spool's Asignación) shows no tooltip, with no NPE at ZToolTip. */
	@Test
	public void aDynamicGridsCellHasNoTooltip() throws Exception {
		GridDynamicBuilder<HashMap<String, Object>> grid = new GridDynamicBuilder<HashMap<String, Object>>(shell,
				Arrays.asList(new DynamicColumn("Puesto", null, null, null, null)), null, null, null);
		grid.build();
		layout();
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("Puesto", "PUESTO 1");
		grid.setGridRows(Arrays.asList(row));
		Event hover = new Event();
		// Aims 5 px inside the first data cell: column position 1, row position 1.
		hover.x = grid.natTable.getStartXOfColumnPosition(1) + 5;
		hover.y = grid.natTable.getStartYOfRowPosition(1) + 5;
		// Standard error is captured for the hover and restored in finally. A trace printed by the
		// tooltip code would leave the buffer non-empty and fail the assert.
		PrintStream err = System.err;
		ByteArrayOutputStream trazas = new ByteArrayOutputStream();
		System.setErr(new PrintStream(trazas, true));
		try {
			grid.natTable.notifyListeners(SWT.MouseHover, hover);
		} finally {
			System.setErr(err);
		}
		assertEquals("", trazas.toString());
	}
}
