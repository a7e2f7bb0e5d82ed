package com.brinovik.ftpos.grid;

import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_COLUMN_NUMBER_MASK;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_SORT_COLUMN_ACCUMULATE_KEY_CODE;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_SORT_COLUMN_ACCUMULATE_STATE_MASK;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_SORT_COLUMN_KEY_CODE;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_SORT_COLUMN_STATE_MASK;

import com.brinovik.ftpos.grid.configuration.ZGridLayerConfiguration;
import com.brinovik.ftpos.grid.configuration.ZRightClickColumnHeaderMenuConfiguration;
import com.brinovik.ftpos.grid.configuration.ZSortConfiguration;
import com.brinovik.ftpos.grid.configuration.ZTableStyleConfiguration;
import com.brinovik.ftpos.grid.event.CancelKeyEvent;
import com.brinovik.ftpos.grid.event.CancelKeyEventListener;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.event.MarkRowSelectedKeyEvent;
import com.brinovik.ftpos.grid.event.MarkRowSelectedKeyEventListener;
import com.brinovik.ftpos.grid.event.NoRowsAddedEvent;
import com.brinovik.ftpos.grid.event.NoRowsAddedEventListener;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftpos.grid.event.RowsAddedEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.grid.layers.ZBodyLayerStack;
import com.brinovik.ftpos.grid.layers.ZColumnHeaderLayerStack;
import com.brinovik.ftpos.grid.layers.ZRowHeaderLayerStack;
import com.brinovik.ftpos.grid.model.IZEditor;
import com.brinovik.ftpos.grid.model.ZEditors;
import com.brinovik.ftpos.grid.model.ZTableColumn;
import com.brinovik.ftpos.grid.model.ZTableModel;
import com.brinovik.ftpos.grid.model.ZTableStyle;
import com.brinovik.ftpos.grid.painter.cell.ZDynamicCellTextPainter;
import com.brinovik.ftpos.grid.painter.cell.decorator.ZLineBorderDecorator;
import com.brinovik.ftpos.grid.util.ZToolTip;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.EditableRule;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.command.EditSelectionCommand;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ButtonCellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.resize.command.AutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.search.event.SearchEvent;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionProvider;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer.MoveDirectionEnum;
import org.eclipse.nebula.widgets.nattable.selection.command.MoveSelectionCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Base of the grid builders. The builder is the composite that holds the grid's NatTable; build
 * reads the columns from the subclass and lays out the table. Rows are objects of type K, each
 * wrapped in the TableRowData that the subclass creates to read and write its cells.
 * <p>
 * The row methods may be called from any thread: changes to the rows, the selection and the
 * widget run on the display thread.
 */
public abstract class AbstractGridBuilder<K> extends Composite {

	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Called back once a cell selection asked for with selectCell has been made.
	 */
	public interface Acknowledge {
		void done();
	}

	/**
	 * A column of the grid: the property it shows, its index and its settings.
	 */
	public static class ColumnData {
		private final String propertyName;
		private final int columnIndex;
		private final ZTableColumn tableColumn;

		public ColumnData(String propertyName, int columnIndex, ZTableColumn tableColumn) {
			this.propertyName = propertyName;
			this.columnIndex = columnIndex;
			this.tableColumn = tableColumn;
		}

		public String getPropertyName() {
			return propertyName;
		}

		public int getColumnIndex() {
			return columnIndex;
		}

		public ZTableColumn getTableColumn() {
			return tableColumn;
		}
	}

	protected final Class<? extends K> gridClass;
	/** Header labels by property name; they win over the labels of the row class. */
	protected Map<String, String> labels;
	private final int natTableStyle;

	protected KeyEventMatcher sortColumnKeyMatcher = new KeyEventMatcher(DEFAULT_SORT_COLUMN_STATE_MASK, DEFAULT_SORT_COLUMN_KEY_CODE);
	protected KeyEventMatcher sortColumnAccumulateKeyMatcher = new KeyEventMatcher(DEFAULT_SORT_COLUMN_ACCUMULATE_STATE_MASK, DEFAULT_SORT_COLUMN_ACCUMULATE_KEY_CODE);
	protected String freezableColumn = "";
	/** Multiple selection: "+" toggles the selected property of the current row, "*" of all rows. */
	protected boolean useSM;
	/** Discardable rows: "-" toggles the discarded property of the current row, "/" of all rows. */
	protected boolean useDC;
	protected int maxRows = GridBuilderDefaults.DEFAULT_TABLE_MAX_ROWS;
	protected List<String> columnsIgnored = new ArrayList<String>();
	/** Index of each ordered column; generateColumns takes each entry out as it places it. */
	protected Map<String, Integer> columnOrder = new LinkedHashMap<String, Integer>();
	protected int[] confirmRowSelectionKeys = {};
	protected int[] cancelKeys = {};
	protected int[] moveRightKeys = {};
	protected int[] moveDownKeys = {};
	protected int markRowSelectedKey;

	protected final Map<String, ColumnData> columnsData = new LinkedHashMap<String, ColumnData>();
	protected ZTableModel tableModel;
	protected ZBodyLayerStack<TableRowData<K>> bodyLayer;
	protected final ConfigRegistry configRegistry = new ConfigRegistry();
	protected NatTable natTable;

	/** Held by the data providers while they load rows into the grid. */
	protected final Object syncObject = new Object();

	private final List<K> gridRows = new ArrayList<K>();
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private ZSortConfiguration sortConfiguration;
	private RowSelectionProvider<TableRowData<K>> selectionProvider;
	private int nextColumnIndex;
	private final AtomicInteger pendingSelections = new AtomicInteger();
	private volatile boolean loading;
	private boolean confirmOnQuickSearch;

	private final List<GridCellSelectionEventListener<K>> gridCellSelectionEventListeners = new CopyOnWriteArrayList<GridCellSelectionEventListener<K>>();
	private boolean notificandoSeleccion;
	private final List<ConfirmRowSelectionKeyEventListener<K>> confirmRowSelectionKeyEventListeners = new CopyOnWriteArrayList<ConfirmRowSelectionKeyEventListener<K>>();
	private final List<MarkRowSelectedKeyEventListener<K>> markRowSelectedKeyEventListeners = new CopyOnWriteArrayList<MarkRowSelectedKeyEventListener<K>>();
	private final List<CancelKeyEventListener> cancelKeyEventListeners = new CopyOnWriteArrayList<CancelKeyEventListener>();
	private final List<RowsAddedEventListener> rowsAddedEventListeners = new CopyOnWriteArrayList<RowsAddedEventListener>();
	private final List<NoRowsAddedEventListener> noRowsAddedEventListeners = new CopyOnWriteArrayList<NoRowsAddedEventListener>();

	public AbstractGridBuilder(Composite parent, Class<? extends K> gridClass) {
		this(parent, gridClass, null, NatTable.DEFAULT_STYLE_OPTIONS);
	}

	/**
	 * @param style the style bits of the NatTable
	 */
	public AbstractGridBuilder(Composite parent, Class<? extends K> gridClass, Map<String, String> labels, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		// Made on a view's own composite (ControlledView keeps the view as its data; the workbench fills its
		// children side by side), the grid takes the space of a grid layout: the controls a view adds beside
		// it, such as the code bar reader's key capture, are laid out with GridData.
		if (parent.getData() instanceof IWorkbenchPart && (parent.getLayout() == null || parent.getLayout() instanceof FillLayout)) {
			parent.setLayout(GridLayoutFactory.fillDefaults().create());
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		this.gridClass = gridClass;
		this.labels = labels != null ? labels : new HashMap<String, String>();
		this.natTableStyle = style;
		addDisposeListener(e -> releaseRows(new ArrayList<K>(gridRows)));
	}

	/**
	 * Reads the columns and creates the table.
	 */
	public void build() throws InvalidGridException {
		init();
	}

	protected void init() {
		columnsData.clear();
		nextColumnIndex = columnOrder.size();
		generateColumns();
		setupTableModel();
		createTable();
	}

	/**
	 * Fills columnsData, one entry per column, with the indexes 0 to n - 1.
	 */
	protected abstract void generateColumns();

	/**
	 * Wraps a row so that the table can read and write its cells.
	 */
	protected abstract TableRowData<K> createTableRowData(K newRow);

	/**
	 * Keys of the grids that no annotation describes: Enter confirms, Esc cancels and the space
	 * bar marks the row. The other settings keep their initial defaults.
	 */
	protected void setDefaultConfigurations() {
		confirmRowSelectionKeys = new int[] { SWT.CR, SWT.KEYPAD_CR };
		cancelKeys = new int[] { SWT.ESC };
		markRowSelectedKey = SWT.SPACE;
	}

	/**
	 * The table model holds the columns by index and the default style.
	 */
	protected void setupTableModel() {
		ZTableColumn[] columns = new ZTableColumn[columnsData.size()];
		for (ColumnData columnData : columnsData.values()) {
			columns[columnData.getColumnIndex()] = columnData.getTableColumn();
		}
		tableModel = new ZTableModel(new ZTableStyle(), Arrays.asList(columns));
	}

	/**
	 * Index of a column: its place in columnOrder, which it leaves, or else the next index after
	 * the ordered columns.
	 */
	protected int getColumnIndex(String propertyName) {
		Integer index = columnOrder.remove(propertyName);
		return index != null ? index : nextColumnIndex++;
	}

	/**
	 * Numbers go right, booleans centered, the rest as the default alignment.
	 */
	protected void setDefaultAlign(ZTableColumn tableColumn, Class<?> propertyType) {
		if (GridBuilderHelper.isNumeric(propertyType)) {
			tableColumn.style.sethAlign(HorizontalAlignmentEnum.RIGHT);
		} else if (GridBuilderHelper.isBoolean(propertyType)) {
			tableColumn.style.sethAlign(HorizontalAlignmentEnum.CENTER);
		}
	}

	protected void setDefaultEditor(ZTableColumn tableColumn, Class<?> propertyType) {
		setDefaultEditor(tableColumn, propertyType, DEFAULT_COLUMN_NUMBER_MASK, DefaultDateFormatProvider.class, false);
	}

	/**
	 * Chooses the editor and the display converter of a column from the type of its property.
	 */
	protected void setDefaultEditor(ZTableColumn tableColumn, Class<?> propertyType, String numberFormatPattern,
			Class<? extends FormatProvider> dateFormatProvider, boolean unsigned) {
		if (tableColumn.buttonClick != null && !Modifier.isAbstract(tableColumn.buttonClick.getModifiers())) {
			tableColumn.editor = ZEditors.getButtonEditor();
		} else if (GridBuilderHelper.isBoolean(propertyType)) {
			tableColumn.editor = ZEditors.getCheckBoxEditor();
			tableColumn.displayConverter = new DefaultBooleanDisplayConverter();
		} else if (GridBuilderHelper.isNumeric(propertyType)) {
			tableColumn.editor = unsigned ? ZEditors.getNumericUnsignedTextEditor() : ZEditors.getNumericTextEditor();
			tableColumn.displayConverter = new BigDecimalDisplayConverter(numberFormatPattern);
		} else if (GridBuilderHelper.isDate(propertyType)) {
			tableColumn.editor = ZEditors.getDateEditor();
			tableColumn.displayConverter = new CalendarDisplayConverter(dateFormatProvider);
			tableColumn.editDisplayConverter = Calendar.class.isAssignableFrom(propertyType)
					? new CalendarDateDisplayConverter(dateFormatProvider) : new DefaultDisplayConverter();
		} else if (GridBuilderHelper.isImage(propertyType)) {
			tableColumn.editor = ZEditors.getImageEditor();
		} else {
			tableColumn.editor = ZEditors.getTextEditor();
		}
	}

	private void createTable() {
		ZTableStyle tableStyle = tableModel.getTableStyle();
		bodyLayer = new ZBodyLayerStack<TableRowData<K>>(tableModel, moveRightKeys, moveDownKeys);
		ZColumnHeaderLayerStack<TableRowData<K>> columnHeaderLayer = new ZColumnHeaderLayerStack<TableRowData<K>>(tableModel, bodyLayer, configRegistry);
		ZRowHeaderLayerStack<TableRowData<K>> rowHeaderLayer = new ZRowHeaderLayerStack<TableRowData<K>>(bodyLayer, tableModel);
		CornerLayer cornerLayer = new CornerLayer(new DataLayer(new DefaultCornerDataProvider(columnHeaderLayer.getDataProvider(),
				rowHeaderLayer.getDataProvider())), rowHeaderLayer, columnHeaderLayer);
		GridLayer gridLayer = new GridLayer(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer, false);
		gridLayer.addConfiguration(new ZGridLayerConfiguration<K>(gridLayer, tableStyle, bodyLayer.getSelectionLayer(), columnsData));

		natTable = new NatTable(this, natTableStyle, gridLayer, false);
		natTable.setConfigRegistry(configRegistry);
		natTable.addConfiguration(new ZTableStyleConfiguration(tableStyle));
		sortConfiguration = new ZSortConfiguration(bodyLayer, columnHeaderLayer, sortColumnKeyMatcher, sortColumnAccumulateKeyMatcher);
		natTable.addConfiguration(sortConfiguration);
		if (tableModel.isEnableColumnHeaderRightClickMenu()) {
			natTable.addConfiguration(new ZRightClickColumnHeaderMenuConfiguration(natTable, tableModel));
		}
		for (ColumnData columnData : columnsData.values()) {
			configureColumn(columnData.getTableColumn());
		}
		natTable.configure();

		new ZToolTip<K>(natTable, bodyLayer, columnsData.values());
		bodyLayer.getSelectionLayer().addLayerListener(event -> {
			if (event instanceof CellSelectionEvent) {
				cellSelected((CellSelectionEvent) event);
			} else if (event instanceof SearchEvent && confirmOnQuickSearch) {
				confirmRowSelection(getSelectedRow());
			}
		});
		natTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				gridKeyPressed(e);
			}
		});
	}

	/**
	 * Registers the painter, style, converters, editor, validator and editable rule of a column
	 * under its body label.
	 */
	private void configureColumn(final ZTableColumn column) {
		String label = ZBodyLayerStack.COLUMN_LABEL_PREFIX + column.index;
		IZEditor.Type type = column.editor != null ? column.editor.getType() : IZEditor.Type.NONE;
		ICellPainter painter;
		if (type == IZEditor.Type.CHECKBOX) {
			painter = new CheckBoxPainter();
		} else if (type == IZEditor.Type.IMAGE) {
			// The column's value is the image it shows (a product's thumbnail, a state's icon).
			painter = new ImagePainter() {
				@Override
				protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
					return cell.getDataValue() instanceof Image ? (Image) cell.getDataValue() : null;
				}
			};
		} else if (type == IZEditor.Type.BUTTON) {
			ButtonCellPainter buttonPainter = new ButtonCellPainter(new TextPainter());
			buttonPainter.addClickListener(new ButtonClickAction<K>(bodyLayer.getDataProvider(), column.buttonClick));
			natTable.addConfiguration(new ButtonClickConfiguration(buttonPainter, label));
			painter = buttonPainter;
		} else {
			painter = new ZDynamicCellTextPainter(natTable, bodyLayer, column.wrapText, column.cellColor, column.editableChecker);
		}
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new ZLineBorderDecorator(painter), DisplayMode.NORMAL, label);

		Style style = new Style();
		style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, column.style.gethAlign());
		style.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, column.style.getvAlign());
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, label);

		if (column.displayConverter != null) {
			configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, column.displayConverter, DisplayMode.NORMAL, label);
		}
		if (column.editDisplayConverter != null) {
			configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, column.editDisplayConverter, DisplayMode.EDIT, label);
		}
		if (column.editor == null || column.editor.getCellEditor() == null || column.editableChecker == null) {
			return;
		}
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, column.editor.getCellEditor(), DisplayMode.EDIT, label);
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, new EditableRule() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean isEditable(int columnIndex, int rowIndex) {
				try {
					EditableChecker<K> checker = (EditableChecker<K>) EditableCheckerFactory.getEditableCheckerInstance(column.editableChecker);
					return checker.check(rowAt(rowIndex));
				} catch (Exception e) {
					logger.error("No se puede crear " + column.editableChecker.getName(), e);
					return false;
				}
			}
		}, DisplayMode.EDIT, label);
		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, createValidator(column), DisplayMode.EDIT, label);
	}

	/**
	 * The column's DataValidator checks the new value against its row; an abstract class, such
	 * as the default one, leaves the editor's own validation.
	 */
	@SuppressWarnings("unchecked")
	private IDataValidator createValidator(ZTableColumn column) {
		if (column.dataValidator == null || Modifier.isAbstract(column.dataValidator.getModifiers())) {
			return column.editor.getValidator();
		}
		final DataValidator<K> validator;
		try {
			validator = (DataValidator<K>) column.dataValidator.getConstructor().newInstance();
		} catch (Exception e) {
			throw new InvalidGridException("No se puede crear " + column.dataValidator.getName() + ": " + e);
		}
		return new org.eclipse.nebula.widgets.nattable.data.validate.DataValidator() {
			@Override
			public boolean validate(int columnIndex, int rowIndex, Object newValue) {
				return validator.validate(newValue, rowAt(rowIndex));
			}
		};
	}

	/**
	 * Row at a row index of the body data (the order shown), or null.
	 */
	private K rowAt(int rowIndex) {
		List<TableRowData<K>> rows = bodyLayer.getSortedList();
		return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex).getRow() : null;
	}

	private void cellSelected(CellSelectionEvent event) {
		int columnPosition = event.getColumnPosition();
		int rowPosition = event.getRowPosition();
		noPermitirSeleccionMultiple(event, rowPosition, columnPosition);
		SelectionLayer selectionLayer = event.getSelectionLayer();
		int columnIndex = selectionLayer.getColumnIndexByPosition(columnPosition);
		int rowIndex = selectionLayer.getRowIndexByPosition(rowPosition);
		GridCellSelectionEvent<K> gridEvent = new GridCellSelectionEvent<K>(event, rowAt(rowIndex), columnIndex, rowIndex,
				getPropertyNameByIndex(columnIndex));
		// A listener that selects the row it is told of (selectRow) is not told of it again.
		if (notificandoSeleccion) {
			return;
		}
		notificandoSeleccion = true;
		try {
			for (GridCellSelectionEventListener<K> listener : gridCellSelectionEventListeners) {
				listener.selection(gridEvent);
			}
		} finally {
			notificandoSeleccion = false;
		}
	}

	/**
	 * Keeps a single selected cell: a selection that grew to more cells is set back to the cell
	 * the event names.
	 */
	protected void noPermitirSeleccionMultiple(CellSelectionEvent cellSelectionEvent, int cellSelectionRowPosition,
			int cellSelectionColPosition) {
		SelectionLayer selectionLayer = cellSelectionEvent.getSelectionLayer();
		if (selectionLayer.getSelectedCellPositions().length > 1) {
			selectionLayer.doCommand(new SelectCellCommand(selectionLayer, cellSelectionColPosition, cellSelectionRowPosition, false, false));
		}
	}

	private void gridKeyPressed(KeyEvent e) {
		K row = getSelectedRow();
		if (contains(confirmRowSelectionKeys, e.keyCode)) {
			confirmRowSelection(row);
		} else if (contains(cancelKeys, e.keyCode)) {
			CancelKeyEvent event = new CancelKeyEvent();
			for (CancelKeyEventListener listener : cancelKeyEventListeners) {
				listener.cancel(event);
			}
		} else if (markRowSelectedKey != 0 && e.keyCode == markRowSelectedKey) {
			if (row != null) {
				MarkRowSelectedKeyEvent<K> event = new MarkRowSelectedKeyEvent<K>(row);
				for (MarkRowSelectedKeyEventListener<K> listener : markRowSelectedKeyEventListeners) {
					listener.rowSelected(event);
				}
			}
		} else if (useSM && (e.character == '+' || e.character == '*')) {
			toggle(MultiselectSearchGridRow.SELECTED_PROPERTY_NAME, e.character == '*');
		} else if (useDC && (e.character == '-' || e.character == '/')) {
			toggle("discarded", e.character == '/');
		}
	}

	private void confirmRowSelection(K row) {
		if (row != null) {
			ConfirmRowSelectionKeyEvent<K> event = new ConfirmRowSelectionKeyEvent<K>(row);
			for (ConfirmRowSelectionKeyEventListener<K> listener : confirmRowSelectionKeyEventListeners) {
				listener.rowSelected(event);
			}
		}
	}

	private static boolean contains(int[] keys, int keyCode) {
		for (int key : keys) {
			if (key == keyCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Toggles a boolean column of the selected row, or sets it on all rows: on when any row has it
	 * off, off when all have it on.
	 */
	private void toggle(String propertyName, boolean allRows) {
		ColumnData columnData = columnsData.get(propertyName);
		if (columnData == null) {
			return;
		}
		int columnIndex = columnData.getColumnIndex();
		List<TableRowData<K>> rows = new ArrayList<TableRowData<K>>();
		if (allRows) {
			rows.addAll(bodyLayer.getSortedList());
		} else {
			TableRowData<K> selected = getSelectedRowData();
			if (selected != null) {
				rows.add(selected);
			}
		}
		boolean allOn = true;
		for (TableRowData<K> row : rows) {
			allOn &= Boolean.TRUE.equals(row.getValue(columnIndex));
		}
		for (TableRowData<K> row : rows) {
			row.setValue(columnIndex, !allOn);
		}
	}

	// ---------------------------------------------------------------- rows

	public Class<? extends K> getGridClass() {
		return gridClass;
	}

	/**
	 * The rows, in the order they were added: a copy, so callers may remove rows while they go
	 * through it (the stock views clear their grids that way).
	 */
	public List<K> getGridRows() {
		return new ArrayList<K>(gridRows);
	}

	/**
	 * The rows in the order shown.
	 */
	public <T extends K> List<T> getRows() {
		return getSortedGridRows();
	}

	/**
	 * The rows in the order shown, as the caller's row type.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getSortedGridRows() {
		List<T> rows = new ArrayList<T>();
		for (TableRowData<K> rowData : bodyLayer.getSortedList()) {
			rows.add((T) rowData.getRow());
		}
		return rows;
	}

	/**
	 * Row at a position of the order shown, or null.
	 */
	public K getRow(int index) {
		return rowAt(index);
	}

	public K getLastRow() {
		return gridRows.isEmpty() ? null : gridRows.get(gridRows.size() - 1);
	}

	public int rowCount() {
		return gridRows.size();
	}

	/**
	 * Replaces the rows; null leaves the grid empty. The rows must be of the grid's row type,
	 * though the list may be typed more loosely.
	 */
	@SuppressWarnings("unchecked")
	public void setGridRows(final List<?> rows) {
		ui(() -> {
			clearRows();
			if (rows != null) {
				appendRows((List<? extends K>) rows);
			}
		});
	}

	/**
	 * Adds the rows at the end, up to the grid's maximum, and tells the rows-added listeners, or
	 * the no-rows listeners when nothing was added to an empty grid.
	 */
	public void addGridRows(final List<? extends K> rows) {
		ui(() -> {
			int added = appendRows(rows);
			if (added > 0) {
				RowsAddedEvent event = new RowsAddedEvent(added);
				for (RowsAddedEventListener listener : rowsAddedEventListeners) {
					listener.rowsAdded(event);
				}
			} else if (gridRows.isEmpty()) {
				NoRowsAddedEvent event = new NoRowsAddedEvent();
				for (NoRowsAddedEventListener listener : noRowsAddedEventListeners) {
					listener.noRowsAdded(event);
				}
			}
		});
	}

	/**
	 * Adds a row at the end. Returns it, or null when the grid already holds its maximum.
	 */
	public K addRow(K newRow) {
		return addRow(gridRows.size(), newRow);
	}

	/**
	 * Inserts a row at an index of the grid's list. Returns it, or null when the grid already
	 * holds its maximum.
	 */
	public K addRow(final int index, final K newRow) {
		final Object[] added = new Object[1];
		ui(() -> {
			if (gridRows.size() < maxRows) {
				int at = Math.max(0, Math.min(index, gridRows.size()));
				gridRows.add(at, newRow);
				bodyLayer.getEventList().add(at, wrap(newRow));
				rowsChanged();
				added[0] = newRow;
			}
		});
		@SuppressWarnings("unchecked")
		K row = (K) added[0];
		return row;
	}

	/**
	 * Adds a new row made by the row class's no-argument constructor.
	 */
	public K addBlankRow() {
		try {
			return addRow(gridClass.getConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new InvalidGridException("No se puede crear una fila de " + gridClass.getName() + ": " + e);
		}
	}

	/**
	 * Returns whether the row was in the grid and got removed.
	 */
	public boolean removeRow(K row) {
		boolean estaba = indexOf(row) >= 0;
		removeRow(row, true);
		return estaba && indexOf(row) < 0;
	}

	/**
	 * Removes a row; a deletable row is marked deleted and a disposable one disposed.
	 */
	public void removeRow(final K row, final boolean refresh) {
		ui(() -> {
			int index = indexOf(row);
			if (index < 0) {
				return;
			}
			gridRows.remove(index);
			bodyLayer.getEventList().removeIf(rowData -> rowData.getRow() == row);
			if (row instanceof IDeletableGridRow) {
				((IDeletableGridRow) row).setDeleted(true);
			}
			releaseRow(row);
			if (refresh) {
				rowsChanged();
			}
		});
	}

	/**
	 * Removes the selected row and returns it, or null when no row is selected.
	 */
	public K removeSelectedRow() {
		K row = getSelectedRow();
		if (row != null) {
			removeRow(row);
		}
		return row;
	}

	public void removeGridRows(Collection<? extends K> rows) {
		for (K row : new ArrayList<K>(rows)) {
			removeRow(row, false);
		}
		refresh();
	}

	public void removeAllRows() {
		ui(this::clearRows);
	}

	/**
	 * Shows the current values of a row.
	 */
	public void updateRow(K row) {
		refresh();
	}

	public void refresh() {
		ui(() -> natTable.refresh());
	}

	/**
	 * Laid out in a row layout by its own size (the dialogs' areas), the grid asks for the size of its
	 * columns and rows, not a canvas's default.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (natTable == null || !(getParent().getLayout() instanceof RowLayout)) {
			return super.computeSize(wHint, hHint, changed);
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : natTable.getPreferredWidth(),
				hHint != SWT.DEFAULT ? hHint : natTable.getPreferredHeight());
	}

	private TableRowData<K> wrap(K row) {
		TableRowData<K> rowData = createTableRowData(row);
		rowData.support.addPropertyChangeListener(propertyChangeSupport::firePropertyChange);
		return rowData;
	}

	private int appendRows(List<? extends K> rows) {
		List<TableRowData<K>> wrapped = new ArrayList<TableRowData<K>>();
		for (K row : rows) {
			if (gridRows.size() >= maxRows) {
				break;
			}
			gridRows.add(row);
			wrapped.add(wrap(row));
		}
		bodyLayer.getEventList().addAll(wrapped);
		rowsChanged();
		return wrapped.size();
	}

	private void clearRows() {
		List<K> removed = new ArrayList<K>(gridRows);
		gridRows.clear();
		bodyLayer.getEventList().clear();
		rowsChanged();
		releaseRows(removed);
	}

	/**
	 * Brings the table up to the rows at once, instead of when the list's delayed event arrives,
	 * so that the new rows can be selected and edited right away.
	 */
	private void rowsChanged() {
		bodyLayer.getGlazedListEventsLayer().discardEventsToProcess();
		natTable.refresh();
	}

	private void releaseRows(List<K> rows) {
		for (K row : rows) {
			releaseRow(row);
		}
	}

	private void releaseRow(K row) {
		if (row instanceof IDisposableGridRow) {
			((IDisposableGridRow) row).dispose();
		}
	}

	private int indexOf(K row) {
		for (int i = 0; i < gridRows.size(); i++) {
			if (gridRows.get(i) == row) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- selection

	private TableRowData<K> getSelectedRowData() {
		int rowPosition = getSelectedRowIndex();
		List<TableRowData<K>> rows = bodyLayer.getSortedList();
		return rowPosition >= 0 && rowPosition < rows.size() ? rows.get(rowPosition) : null;
	}

	/**
	 * The row of the selected cell, or null.
	 */
	public K getSelectedRow() {
		TableRowData<K> rowData = getSelectedRowData();
		return rowData != null ? rowData.getRow() : null;
	}

	/**
	 * The first row of a selection given by the selection provider, or null.
	 */
	@SuppressWarnings("unchecked")
	public K getSelectedRow(ISelection selection) {
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			return ((IGridRow<K>) ((IStructuredSelection) selection).getFirstElement()).getRow();
		}
		return null;
	}

	/**
	 * Position of the selected row in the order shown, or -1.
	 */
	public int getSelectedRowIndex() {
		if (bodyLayer == null) {
			return -1;
		}
		SelectionLayer selectionLayer = bodyLayer.getSelectionLayer();
		if (selectionLayer.getSelectedCellPositions().length == 0) {
			return -1;
		}
		return selectionLayer.getRowIndexByPosition(selectionLayer.getLastSelectedCellPosition().getRowPosition());
	}

	/**
	 * Selection of the rows, given as the TableRowData (IGridRow) of each selected row.
	 */
	public ISelectionProvider getSelectionProvider() {
		if (selectionProvider == null) {
			selectionProvider = new RowSelectionProvider<TableRowData<K>>(bodyLayer.getSelectionLayer(), bodyLayer.getDataProvider(), false);
		}
		return selectionProvider;
	}

	/**
	 * Selects the cell of the row in the selected column, or in the first column.
	 */
	public void selectCell(K row) {
		selectCell(row, (String) null);
	}

	public void selectCell(final K row, final String propertyName) {
		ui(() -> select(row, propertyName));
	}

	public void selectCell(K row, Acknowledge acknowledge) {
		selectCell(row, null, acknowledge);
	}

	/**
	 * Selects the cell later on the display thread and then calls the acknowledge; until then the
	 * grid is not ready.
	 */
	public void selectCell(final K row, final String propertyName, final Acknowledge acknowledge) {
		if (isDisposed()) {
			return;
		}
		pendingSelections.incrementAndGet();
		getDisplay().asyncExec(() -> {
			try {
				if (!isDisposed()) {
					select(row, propertyName);
				}
			} finally {
				pendingSelections.decrementAndGet();
			}
			if (acknowledge != null && !isDisposed()) {
				acknowledge.done();
			}
		});
	}

	public void selectRow(K row) {
		selectCell(row);
	}

	public void selectRow(int index) {
		K row = getRow(index);
		if (row != null) {
			selectCell(row);
		}
	}

	private void select(K row, String propertyName) {
		List<TableRowData<K>> rows = bodyLayer.getSortedList();
		int rowPosition = -1;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getRow() == row) {
				rowPosition = i;
				break;
			}
		}
		if (rowPosition < 0) {
			return;
		}
		SelectionLayer selectionLayer = bodyLayer.getSelectionLayer();
		int columnPosition;
		if (propertyName != null && columnsData.containsKey(propertyName)) {
			columnPosition = selectionLayer.getColumnPositionByIndex(columnsData.get(propertyName).getColumnIndex());
		} else if (selectionLayer.getSelectedCellPositions().length > 0) {
			columnPosition = selectionLayer.getLastSelectedCellPosition().getColumnPosition();
		} else {
			columnPosition = 0;
		}
		selectionLayer.doCommand(new SelectCellCommand(selectionLayer, columnPosition, rowPosition, false, false));
	}

	/**
	 * Selects the row's cell of a column and opens its editor, started with the given character
	 * when not null.
	 */
	public void edit(final K row, final String propertyName, final Character character) {
		ui(() -> {
			// The editor still open is closed first: else it lost the keyboard to the new one and, closing then, took
			// it back in the middle of that, so nothing had it (the sale, reset twice after a dialog, until a click).
			natTable.commitAndCloseActiveCellEditor();
			select(row, propertyName);
			natTable.doCommand(new EditSelectionCommand(natTable, configRegistry, character));
		});
	}

	public void moveDown() {
		move(MoveDirectionEnum.DOWN);
	}

	public void moveLeft() {
		move(MoveDirectionEnum.LEFT);
	}

	public void moveRight() {
		move(MoveDirectionEnum.RIGHT);
	}

	private void move(final MoveDirectionEnum direction) {
		ui(() -> natTable.doCommand(new MoveSelectionCommand(direction, false, false)));
	}

	/**
	 * True while a cell editor is open.
	 */
	public boolean isEditing() {
		return natTable != null && natTable.getActiveCellEditor() != null && !natTable.getActiveCellEditor().isClosed();
	}

	/**
	 * False while a cell selection asked for with an acknowledge is pending or rows are loading.
	 */
	public boolean isReady() {
		return pendingSelections.get() == 0 && !loading;
	}

	// ---------------------------------------------------------------- columns

	/**
	 * Property shown by the column of an index, or null.
	 */
	public String getPropertyNameByIndex(int columnIndex) {
		for (ColumnData columnData : columnsData.values()) {
			if (columnData.getColumnIndex() == columnIndex) {
				return columnData.getPropertyName();
			}
		}
		return null;
	}

	/**
	 * Sorts by the selected column, keeping the columns already sorted.
	 */
	public void sortBySelectedColumn() {
		ui(() -> sortConfiguration.sortBySelectedColumn(natTable, null));
	}

	/**
	 * Sorts by the selected column alone.
	 */
	public void sortBySelectedColumnNoAcumulable() {
		ui(() -> sortConfiguration.sortBySelectedColumnNoAcumulable(natTable, null));
	}

	/**
	 * Sorts by the named columns, the first one first; unknown names are skipped.
	 */
	public void sortByMultipleColumns(Collection<String> propertyNames) {
		final List<Integer> columnIndexes = new ArrayList<Integer>();
		for (String propertyName : propertyNames) {
			if (columnsData.containsKey(propertyName)) {
				columnIndexes.add(columnsData.get(propertyName).getColumnIndex());
			}
		}
		ui(() -> sortConfiguration.sortMultipleColumn(natTable, null, columnIndexes));
	}

	/**
	 * Fits every column to its content.
	 */
	public void resizeAllColumns() {
		ui(() -> {
			int[] positions = new int[natTable.getColumnCount()];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = i;
			}
			natTable.doCommand(new AutoResizeColumnsCommand(natTable, positions));
		});
	}

	// ---------------------------------------------------------------- listeners and widget

	/**
	 * Receives the property changes of every row, with the row as source.
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}

	public void addGridCellSelectionEventListener(GridCellSelectionEventListener<K> listener) {
		gridCellSelectionEventListeners.add(listener);
	}

	public void removeGridCellSelectionEventListener(GridCellSelectionEventListener<K> listener) {
		gridCellSelectionEventListeners.remove(listener);
	}

	public void addConfirmRowSelectionKeyEventListener(ConfirmRowSelectionKeyEventListener<K> listener) {
		confirmRowSelectionKeyEventListeners.add(listener);
	}

	public void removeConfirmRowSelectionKeyEventListener(ConfirmRowSelectionKeyEventListener<K> listener) {
		confirmRowSelectionKeyEventListeners.remove(listener);
	}

	public void addMarkRowSelectedKeyEventListener(MarkRowSelectedKeyEventListener<K> listener) {
		markRowSelectedKeyEventListeners.add(listener);
	}

	public void addCancelKeyEventListener(CancelKeyEventListener listener) {
		cancelKeyEventListeners.add(listener);
	}

	public void addRowsAddedEventListener(RowsAddedEventListener listener) {
		rowsAddedEventListeners.add(listener);
	}

	public void addNoRowsAddedEventListener(NoRowsAddedEventListener listener) {
		noRowsAddedEventListeners.add(listener);
	}

	/**
	 * When true, a cell found by the grid's search (Ctrl+F) confirms its row as the confirm keys do.
	 */
	public void setConfirmOnQuickSearch(boolean confirmOnQuickSearch) {
		this.confirmOnQuickSearch = confirmOnQuickSearch;
	}

	public void setWaitCursor() {
		loading = true;
		uiAsync(() -> natTable.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_WAIT)));
	}

	public void setNormalCursor() {
		loading = false;
		uiAsync(() -> natTable.setCursor(null));
	}

	/**
	 * The control that shows the grid in its parent.
	 */
	public Control getControl() {
		return this;
	}

	@Override
	public boolean forceFocus() {
		final boolean[] focused = new boolean[1];
		ui(() -> focused[0] = natTable != null ? natTable.forceFocus() : super.forceFocus());
		return focused[0];
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		if (natTable != null) {
			natTable.addKeyListener(listener);
		} else {
			super.addKeyListener(listener);
		}
	}

	@Override
	public void removeKeyListener(KeyListener listener) {
		if (natTable != null) {
			natTable.removeKeyListener(listener);
		}
		super.removeKeyListener(listener);
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		if (natTable != null) {
			natTable.addMouseListener(listener);
		} else {
			super.addMouseListener(listener);
		}
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		if (natTable != null) {
			natTable.addFocusListener(listener);
		} else {
			super.addFocusListener(listener);
		}
	}

	@Override
	public void addTraverseListener(TraverseListener listener) {
		if (natTable != null) {
			natTable.addTraverseListener(listener);
		} else {
			super.addTraverseListener(listener);
		}
	}

	/**
	 * Runs on the display thread, waiting for it when called from another thread.
	 */
	protected void ui(Runnable runnable) {
		if (isDisposed()) {
			return;
		}
		Display display = getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(() -> {
				if (!isDisposed()) {
					runnable.run();
				}
			});
		}
	}

	private void uiAsync(Runnable runnable) {
		if (!isDisposed()) {
			getDisplay().asyncExec(() -> {
				if (!isDisposed()) {
					runnable.run();
				}
			});
		}
	}

}
