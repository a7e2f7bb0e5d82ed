/*
 * Mouse action that routes a grid click to an IButtonClick implementation. Each click creates a
 * new listener from the stored class through its public no-argument constructor. It then maps the
 * clicked row position to a row index, unwraps that row from the TableRowData in the data
 * provider, and hands the row and event to the listener.
 */
package com.brinovik.ftpos.grid;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.swt.events.MouseEvent;

public class ButtonClickAction<K> implements IMouseAction {
	private transient Logger logger = Logger.getLogger(ButtonClickAction.class);
	
	private final Class<? extends IButtonClick<?>> buttonClick;
	private final ListDataProvider<? extends TableRowData<K>> dataProvider;
	
	public ButtonClickAction(ListDataProvider<? extends TableRowData<K>> dataProvider, Class<? extends IButtonClick<?>> buttonClick) {
		this.buttonClick = buttonClick;
		this.dataProvider = dataProvider;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction#run(org.eclipse.nebula.widgets.nattable.NatTable, org.eclipse.swt.events.MouseEvent)
	 */
	@Override
	public void run(NatTable natTable, MouseEvent event) {
		try {
			Constructor<? extends IButtonClick<?>> constructor = buttonClick.getConstructor();
			@SuppressWarnings("unchecked")
			IButtonClick<K> buttonListener = (IButtonClick<K>) constructor.newInstance();
			NatEventData eventData = NatEventData.createInstanceFromEvent(event);
			// The position is converted to an index so the lookup uses the underlying list rather
			// than the visible position.
			int rowIndex = natTable.getRowIndexByPosition(eventData.getRowPosition());
			K row = dataProvider.getRowObject(rowIndex).getRow();
			logger.trace("Botón presionado: " + buttonClick.getCanonicalName() + ", Row: " + row);
			buttonListener.run(row, event);
		} catch (Exception e) {
			// Any failure, such as a class without a public no-argument constructor, is logged and
			// the click is ignored.
			logger.error("Evento click inválido", e);
		} 			
	}

}
