/*
 * Shows facturas electrónicas in an annotated grid built from FacturaElectronicaGridRow. create
 * builds the grid and registers two listeners. The first keeps the latest cell selection. The
 * second uses that stored selection together with the row checker to decide whether a
 * SelectEstadoEvent is published. setRows wraps each factura in a fresh row and replaces the grid
 * contents.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.views;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.plugin.facturaelectronica.actions.IActionFacturaElectronicaListener;
import com.brinovik.ftpos.plugin.facturaelectronica.event.SelectEstadoEvent;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class FacturaElectronicaView extends ControlledView<FacturaElectronicaView> implements IActionFacturaElectronicaListener {

	public static final String ID = "com.brinovik.ftpos.plugin.facturaelectronica.views.facturaelectronicaview";
	
	private GridAnnotatedBuilder<FacturaElectronicaGridRow> grid;
	/**
	 * Latest cell selection, null until the user selects a cell; read by the confirm-key listener
	 * and by getUltimaSeleccionada.
	 */
	private GridCellSelectionEvent<FacturaElectronicaGridRow> ultimaSeleccionada;

	protected void create(Composite parent) 
	{
		// The grid exists only after create runs, so setRows, refresh and setFocus depend on
		// create having been called first.
		grid = new GridAnnotatedBuilder<FacturaElectronicaGridRow>(parent, FacturaElectronicaGridRow.class);
		grid.build();
		grid.addGridCellSelectionEventListener(new GridCellSelectionEventListener<FacturaElectronicaGridRow>() {
			
			public void selection(GridCellSelectionEvent<FacturaElectronicaGridRow> event) {
				// Each selection replaces the previous one; only the most recent is kept.
				FacturaElectronicaView.this.ultimaSeleccionada= event;
			}
		});
		grid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<FacturaElectronicaGridRow>(){
			public void rowSelected(ConfirmRowSelectionKeyEvent<FacturaElectronicaGridRow> event) {
				// Nothing is published if no cell selection was recorded yet. The
				// event is published only when the Estado column is the selected one and the row
				// passes AutorizacionEditableChecker.
				if (FacturaElectronicaView.this.ultimaSeleccionada != null
						&& FacturaElectronicaGridRow.COL_ESTADO.equals(FacturaElectronicaView.this.ultimaSeleccionada.getPropertyName())) {
					// The checker keeps no state, so a new one per confirmation is enough.
					FacturaElectronicaGridRow.AutorizacionEditableChecker chequer = new FacturaElectronicaGridRow.AutorizacionEditableChecker();
					if (chequer.check(event.getRow())) {
						FacturaElectronicaView.this.logger.trace("Se confirmó la selección de estado de la factura electrónica");
						// The published row comes from the key event, while the column test uses
						// the stored selection event.
						Publisher.pushEvent(new SelectEstadoEvent(event.getRow()));
					}
				}
			}
		});
		// Gives the newly built grid keyboard focus so the confirm key reaches it.
		setFocus();
	}

	private void refresh() {
		this.grid.refresh();
	}

	@Override
	public void setFocus() {
		grid.forceFocus();
	}

	/**
	 * The id is the constant ID; setId ignores its argument, so getId always returns ID.
	 */
	public String getId() {
		return ID;
	}

	public void setId(String id) {
	}

	public void setRows(List<FacturaElectronica> list) {
		// Every call builds new row objects, so confirmado values changed on earlier rows are lost
		// and recomputed from each factura's CAE.
		List<FacturaElectronicaGridRow> rows = new ArrayList<FacturaElectronicaGridRow>(list.size());		
		for(FacturaElectronica pt:list)
			rows.add(new FacturaElectronicaGridRow(pt));
		grid.setGridRows(rows);
	}

	@Override
	public void onOpenFilters() {
		
	}

	@Override
	public void onReintentarFallidos() {
		
	}

	/**
	 * May return null if no cell has been selected yet.
	 */
	public GridCellSelectionEvent<FacturaElectronicaGridRow> getUltimaSeleccionada() {
		return ultimaSeleccionada;
	}

	public GridAnnotatedBuilder<FacturaElectronicaGridRow> getGrid() {
		return this.grid;
	}

	//FIXME: Hacer!
	@Override
	public void onIrsa() {
		

	}
	//FIXME: Hacer!
	@Override
	public void onCantComprobantesCAEA() {
		
	}

	//FIXME: Hacer!
	@Override
	public void onLatenciaCAEA() {
		
	}

	
	
}
