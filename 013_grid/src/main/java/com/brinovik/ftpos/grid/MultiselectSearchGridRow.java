/*
 * Abstract row marked as a multiselect grid whose selected flag is shown as a sortable column 40
 * wide. TrueEditable makes that column editable for every row. The constants give the property
 * name and its accessor names as strings.
 */
package com.brinovik.ftpos.grid;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;

@Grid(multiselect = true)
public abstract class MultiselectSearchGridRow extends AbstractGridRow {

	public static final String SELECTED_PROPERTY_NAME = "selected";
	
	public static final String SELECTED_PROPERTY_WRITE_METHOD = "setSelected";
	public static final String SELECTED_PROPERTY_READ_METHOD = "isSelected";
	
	@Override
	@GridColumn(label = "SM +*", toolTipText = "Selección Múltiple: \"+\":uno, \"*\": todos", editableChecker=TrueEditable.class, width = 40, sortable = true)
	public boolean isSelected() {
		return super.isSelected();
	}
		
}
