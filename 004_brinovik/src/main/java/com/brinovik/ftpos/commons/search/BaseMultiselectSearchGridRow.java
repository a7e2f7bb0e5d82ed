/*
 * Search grid row for multiselect grids that shows the selected flag as an editable, sortable
 * column 40 wide, so rows can be ticked one by one.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.app.manager.BasicNodo;

@Grid(multiselect = true)
public abstract class BaseMultiselectSearchGridRow<ENTITY extends BasicNodo> extends BaseSearchGridRow<ENTITY> {
		public BaseMultiselectSearchGridRow(ENTITY baseEntity) {
			super(baseEntity);
		}
		/**
		 * Overridden only to attach the column annotation; the value still comes from the parent's
		 * selected flag.
		 */
		@Override
		@GridColumn(label = "SM +*", toolTipText = "Selección Múltiple: \"+\":uno, \"*\": todos", editableChecker = TrueEditable.class, width = 40, sortable = true)
		public boolean isSelected() {
			return super.isSelected();
		}
}
