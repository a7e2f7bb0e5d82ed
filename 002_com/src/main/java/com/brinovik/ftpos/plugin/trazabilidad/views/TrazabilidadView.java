/*
 * Shows traceability events in an annotation-driven grid and turns a key confirmation on the
 * estado column into a SelectEstadoEvent. setRows wraps each EventoTrazabilidad in a
 * TrazabilidadGridRow. create must run first, since it builds the grid that setRows, refresh,
 * setFocus and getGrid use. A cell-selection listener stores the last selected cell, and the
 * row-confirmation listener reads it to decide whether to publish.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.plugin.trazabilidad.actions.IActionTrazabilidadListener;
import com.brinovik.ftpos.plugin.trazabilidad.event.SelectEstadoEvent;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TrazabilidadView extends ControlledView<TrazabilidadView> implements IActionTrazabilidadListener {
	public static final String ID = "com.brinovik.ftpos.plugin.trazabilidad.views.trazabilidadview"; //$NON-NLS-1$1
	private GridAnnotatedBuilder<TrazabilidadGridRow> grid;
	/**
	 * Last cell selection reported by the grid. It is null until the first selection and replaced
	 * on each one, so it tells which column the user was on when a row is confirmed.
	 */
	private GridCellSelectionEvent<TrazabilidadGridRow> ultimaSeleccionada;

	public TrazabilidadView() {
	}

	
	@Override
	protected void create(Composite parent) {
		grid = new GridAnnotatedBuilder<TrazabilidadGridRow>(parent, TrazabilidadGridRow.class);
		grid.build();

		grid.addGridCellSelectionEventListener(new GridCellSelectionEventListener<TrazabilidadGridRow>() {
			public void selection(GridCellSelectionEvent<TrazabilidadGridRow> event) {
				ultimaSeleccionada = event;
			}
		});

		grid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<TrazabilidadGridRow>() {
			public void rowSelected(ConfirmRowSelectionKeyEvent<TrazabilidadGridRow> event) {
				// Publishes only when the last selected cell was in the estado column and the row
				// passes AutorizacionEditableChecker. A confirmation before any cell selection
				// does nothing, because the field is still null.
				if (ultimaSeleccionada != null && "estado".equals(ultimaSeleccionada.getPropertyName())) {
					TrazabilidadGridRow.AutorizacionEditableChecker chequer = new TrazabilidadGridRow.AutorizacionEditableChecker();
					if (chequer.check(event.getRow())) {
						logger.trace("Se confirmó la selección de estado del evento de trazabilidad");
						Publisher.pushEvent(new SelectEstadoEvent(event.getRow()));
					}
				}
			}
		});
		
		// Focus goes to the grid once it exists; calling setFocus before create would dereference
		// a null grid.
		setFocus();
	}

	private void refresh() {
		grid.refresh();
	}


	public void setFocus() {
		grid.forceFocus();
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		// NO HACE NADA.
	}

	/**
	 * Keeps the input order, one row per event; an empty list leaves the grid with no rows.
	 */
	public void setRows(List<EventoTrazabilidad> list) {
		List<TrazabilidadGridRow> rows = new ArrayList<TrazabilidadGridRow>(list.size());
		for (EventoTrazabilidad pt : list) {
			rows.add(new TrazabilidadGridRow(pt));
		}
		grid.setGridRows(rows);
	}

	public void onOpenFilters() {
	}

	public void onReintentarFallidos() {
		
	}

	public void onTrazarVentasManualmente() {
		
	}


	public GridCellSelectionEvent<TrazabilidadGridRow> getUltimaSeleccionada() {
		return ultimaSeleccionada;
	}


	public GridAnnotatedBuilder<TrazabilidadGridRow> getGrid() {
		return grid;
	}


	public void onCambiarUnidadTrazable() {
		
	}


	public void onNuevaUnidadTrazable() {
		
	}

}
