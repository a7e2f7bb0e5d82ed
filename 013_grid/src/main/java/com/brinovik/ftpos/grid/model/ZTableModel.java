package com.brinovik.ftpos.grid.model;

import com.brinovik.ftpos.grid.GridBuilderDefaults;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns of a grid, ordered by index, with its style and the optional features it turns on.
 */
public class ZTableModel {

	private final ZTableStyle tableStyle;
	private final List<ZTableColumn> columns;

	/**
	 * The columns must be sorted by index, with indexes 0 to size - 1.
	 */
	public ZTableModel(ZTableStyle tableStyle, List<ZTableColumn> columns) {
		this.tableStyle = tableStyle;
		this.columns = columns;
	}

	public ZTableStyle getTableStyle() {
		return tableStyle;
	}

	public List<ZTableColumn> getColumns() {
		return columns;
	}

	/**
	 * Property names by column index.
	 */
	public String[] getPropertyNames() {
		String[] names = new String[columns.size()];
		for (ZTableColumn column : columns) {
			names[column.index] = column.name;
		}
		return names;
	}

	/**
	 * Header label by property name.
	 */
	public Map<String, String> getColumnLabels() {
		Map<String, String> labels = new LinkedHashMap<String, String>();
		for (ZTableColumn column : columns) {
			labels.put(column.name, column.displayName);
		}
		return labels;
	}

	public boolean isEnableColumnHeaderRightClickMenu() {
		return GridBuilderDefaults.DEFAULT_TABLE_ENABLE_COLUMN_HEADER_RIGHT_CLICK_MENU;
	}

	public boolean isEnableColumnCategories() {
		return GridBuilderDefaults.DEFAULT_TABLE_ENABLE_COLUMN_CATEGORIES;
	}

	public boolean isEnableColumnGroups() {
		return GridBuilderDefaults.DEFAULT_TABLE_ENABLE_COLUMN_GROUPS;
	}

	public boolean isEnableFilterRow() {
		return GridBuilderDefaults.DEFAULT_TABLE_ENABLE_FILTER_ROW;
	}

}
