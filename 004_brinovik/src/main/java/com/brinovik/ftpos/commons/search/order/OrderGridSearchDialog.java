/*
 * Opens a simple search dialog titled "Ordenamientos Grilla" that lists the given grid-order rows,
 * served unfiltered through a GridOrderAsyncProvider.
 */
package com.brinovik.ftpos.commons.search.order;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class OrderGridSearchDialog extends SimpleSearchDialog<GridOrderGridRow> {

	public OrderGridSearchDialog(Shell parentShell, List<GridOrderGridRow> orderGridRow ) {
		super(null, parentShell, GridOrderGridRow.class, new GridOrderAsyncProvider<>(orderGridRow), "Ordenamientos Grilla", SWT.NONE);
	}
}
