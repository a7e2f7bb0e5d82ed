/*
 * Shows a given list of traceability events in a simple search dialog, as TrazabilidadGridRow
 * columns fed by the existing-list provider, with no extra SWT style bits.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class EventosTrazabilidadSearchDialog extends SimpleSearchDialog<TrazabilidadGridRow> {

	public EventosTrazabilidadSearchDialog(Shell parentShell, List<EventoTrazabilidad> eventos, String title) {
		super(EventoTrazabilidad.class, parentShell, TrazabilidadGridRow.class,
				new EventosTrazabilidadExistingListAsyncProvider(eventos), title,SWT.NONE);
	}

}
