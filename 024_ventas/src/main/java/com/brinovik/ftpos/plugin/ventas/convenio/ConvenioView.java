/*
 * Shows the sale's agreement (convenio) rows in an editable grid and turns grid and keyboard
 * actions into events sent through Publisher, leaving the handling to listeners of those events.
 * The grid is enabled only while the view is zoomed; onActivation and onDeactivation switch it on
 * and off, together with two workbench contexts and the footer. selectedProperty is written by the
 * cell-selection listener and read by the confirm-key listener, so what a confirm does depends on
 * the column last selected. Rows form a prev/next chain that this view keeps linked when it adds
 * or removes a row.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewActivate;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewAddBlankRow;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewCancel;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewConfirm;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewDelete;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewNombreEntidadChange;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewNombrePlanSelection;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewPrototipoSelection;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewTipoTratamientoSelection;
import com.brinovik.ftpos.plugin.ventas.views.VentasControlledView;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * View grilla de convenios de obra social
 * 
 * 
 */
public class ConvenioView extends VentasControlledView<ConvenioView> {

	/**
	 * The activate methods only activate a context whose id starts with this value, so both
	 * context ids below must keep it as their prefix.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.ventas.convenio.convenioview";
	public static String contextIdValRec = "com.brinovik.ftpos.plugin.ventas.convenio.convenioview.ValidarReceta";
	public static String contextIdConsRecetas = "com.brinovik.ftpos.plugin.ventas.convenio.convenioview.ConsultarRecetas";

	/**
	 * Each handle is null while its context is inactive, which makes activation run at most once
	 * and deactivation release it only once.
	 */
	private IContextActivation contextValRec;
	private IContextActivation contextConsRecetas;

	/**
	 * Methods that use grid directly assume create has built it; hasRows, getSelectedRow, getRows
	 * and setRows return early or default values when it is null.
	 */
	private GridAnnotatedBuilder<ConvenioGridRow> grid;

	/**
	 * representa la propiedad (columna de la grilla) seleccionada u on focus
	 * actualmente
	 */
	private String selectedProperty;

	public void create(Composite parent) {

		try {

			// Registers this view on the row class statically before the grid creates any rows.
			ConvenioGridRow.setView(this);

			grid = new GridAnnotatedBuilder<ConvenioGridRow>(parent, ConvenioGridRow.class);
			grid.build();
			grid.setEnabled(false);

			// Fires on every selection change, including clearing, so ConvenioViewSelectionChanged
			// may carry a null row.
			grid.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					ConvenioGridRow r = grid.getSelectedRow(event.getSelection());
					logger.trace("Se seleccionó el convenio: " + (r != null ? r.getNombreEntidad() : "(ninguno)") + ".");
					Publisher.pushEvent(new ConvenioViewSelectionChanged(r));
				}

			});

			grid.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

				// para capturar cambio del campo de texto del nombre de entidad
				@Override
				public void propertyChange(PropertyChangeEvent evt) {

					if (!isZoomedView())
						return;

					// A null or empty name publishes nothing, so clearing the text cell sends no
					// change event.
					if (evt.getPropertyName().equals("nombreEntidad")) {
						ConvenioGridRow cgr = (ConvenioGridRow) evt.getSource();
						if (cgr.getNombreEntidad() != null && !cgr.getNombreEntidad().isEmpty()) {
							Publisher.pushEvent(new ConvenioViewNombreEntidadChange(cgr));
						}
					}
				}
			});
			
			grid.addGridCellSelectionEventListener(new GridCellSelectionEventListener<ConvenioGridRow>() {
				@Override
				public void selection(GridCellSelectionEvent<ConvenioGridRow> evt) {
					
					logger.trace("Se seleccionó la celda '" + evt.getPropertyName() + "' en la grilla de convenios.");
					// Kept for the confirm-key listener below; it stays set until another cell is
					// selected.
					selectedProperty = evt.getPropertyName();
				}
				
			});

			grid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ConvenioGridRow>() {
				@Override
				public void rowSelected(ConfirmRowSelectionKeyEvent<ConvenioGridRow> evt) {

					if ( ! isZoomedView()) return;
 
					ConvenioGridRow selectedRow = evt.getRow();

					// Comparing from the literal keeps a null selectedProperty (no cell selected
					// yet) from throwing. Each column needs its own value: with "tipoTratamiento"
					// selected and a null tipoTratamiento, no event is sent.
					if ("nombrePlan".equalsIgnoreCase(selectedProperty) && selectedRow.getEntidad() != null) {
						logger.trace("Se confirmó la selección del plan de convenio para la entidad: " + selectedRow.getNombreEntidad() + ".");
						Publisher.pushEvent(new ConvenioViewNombrePlanSelection(selectedRow));
					}
					else if ("tipoTratamiento".equalsIgnoreCase(selectedProperty) && selectedRow.getTipoTratamiento() != null) {
						logger.trace("Se confirmó la selección del tipo de tratamiento: " + selectedRow.getTipoTratamiento() + ".");
						Publisher.pushEvent(new ConvenioViewTipoTratamientoSelection(selectedRow));
					}
					else if ("prototipo".equalsIgnoreCase(selectedProperty) && selectedRow.getPlan() != null) {
						logger.trace("Se confirmó la selección del prototipo del convenio para el plan: " + selectedRow.getPlan() + ".");
						Publisher.pushEvent(new ConvenioViewPrototipoSelection(selectedRow, false));
					}
					else if ("nombreEntidad".equalsIgnoreCase(selectedProperty)) {
						logger.trace("Se confirmó el nombre de entidad del convenio: " + selectedRow.getNombreEntidad() + ".");
						Publisher.pushEvent(new ConvenioViewNombreEntidadChange(selectedRow));
					}
					
				}
			});

		} catch (InvalidGridException e) {
			logger.error(e.getMessage(), e);
		}
	}

	protected boolean hasFooter() {
		return true;
	}
	protected void createButtonsForButtonBar(Composite parent) {

		// Both contexts are turned on as soon as the button bar is built, before any activation.
		setEnabledBtnValidarReceta(true); 	setEnabledBtnConsultarRecetas(true);

		createFTPosButton(parent, IDialogConstants.OK_ID, "CONFIRMAR", "F10");
		createFTPosButton(parent, IDialogConstants.CANCEL_ID, "CANCELAR", "ESC");
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID)
			okPressed();
		else if (IDialogConstants.CANCEL_ID == buttonId)
			cancelPressed();
	}

	protected void okPressed() {
		logger.trace("Se presionó CONFIRMAR en la vista de convenios.");
		// Passes the whole grid and does not leave zoom here, unlike cancel.
		Publisher.pushEvent(new ConvenioViewConfirm(grid));
	}

	protected void cancelPressed() {


		logger.trace("Se presionó CANCELAR en la vista de convenios.");
		// Zoom is toggled first, then onDeactivation publishes ConvenioViewCancel and shows the
		// default view with a blank item row.
		RCPUtils.toggleZoom(this);
		onDeactivation();
	}

	public void setFocus() {
		grid.forceFocus();
	}

	public void clearSelection() {
		grid.selectCell(null);
	}

	public void onActivation() {

		setEnabledBtnConsultarRecetas(true);
		setEnabledBtnValidarReceta(true);

		// When not zoomed, only ConvenioViewActivate is published and the footer shown; the grid
		// stays disabled.
		grid.setEnabled(RCPUtils.isZoomed(this));

		if (grid.getEnabled()) {

			logger.debug("ConvenioView.onActivation - grid enabled");

			// Selects the name cell of the last row before a blank row is requested, so focus
			// starts at the end of the list.
			grid.selectCell(grid.getLastRow(), "nombreEntidad");

			Publisher.pushEvent(new ConvenioViewAddBlankRow());

			grid.forceFocus();

		}

		Publisher.pushEvent(new ConvenioViewActivate());

		setFooterVisible(true);
	}

	@Override
	public void onDeactivation() {
		onDeactivation(false, true);
	}

	/**
	 * confirmed=false publishes ConvenioViewCancel; the second flag is passed through to the
	 * default sales view.
	 */
	public void onDeactivation(boolean confirmed, boolean addBlankItemRowOnPerspDefault) {

		grid.setEnabled(false);
		if ( ! confirmed) Publisher.pushEvent(new ConvenioViewCancel());

		// the view's keys (F4 validate, F3 query prescriptions) are released with it, as onActivation took them
		setEnabledBtnValidarReceta(false);
		setEnabledBtnConsultarRecetas(false);

		PerspectiveVentas.showDefaultView(addBlankItemRowOnPerspDefault);

		setFooterVisible(false);
	}

	public ConvenioGridRow eliminarFilaSeleccionada() {
		// Returns null when no row is selected.
		if(grid.getSelectedRow()==null){ return null; }
		return eliminarFila(grid.getSelectedRow());
	}

	public ConvenioGridRow eliminarFila(ConvenioGridRow row) {

		// Returns null without touching links when the grid does not remove the row.
		if(!grid.removeRow(row)){ return null; }

		// Joins the neighbours around the removed row; the row keeps its own prev/next, which pick
		// the new selection. With A-B-C, removing B links A-C and selects C; removing C selects B.
		if(row.getPrev()!=null){
			row.getPrev().setNext(row.getNext());
		}
		if(row.getNext()!=null){
			row.getNext().setPrev(row.getPrev());
		}

		// An emptied grid requests a blank row instead of selecting anything.
		if(grid.rowCount()<1){
			Publisher.pushEvent(new ConvenioViewAddBlankRow());
		}
		else{
			if(row.getNext()!=null){
				grid.selectRow(row.getNext());
			}
			else if(row.getPrev()!=null){
				grid.selectRow(row.getPrev());
			}
		}

		return row;
	}

	public ConvenioGridRow agregarNuevoRenglon() {

		logger.debug("ConvenioView.agregarNuevoRenglon()");

		ConvenioGridRow ultimaFila = grid.getLastRow();
		// Refuses a new row while the last one has no entidad, returning null, so at most one
		// trailing row lacks an entity.
		if(ultimaFila!=null && ultimaFila.getEntidad()==null ){
			return null;
		}

		ConvenioGridRow nuevaFila = grid.addBlankRow();
		if(ultimaFila!=null ){
			ultimaFila.setNext(nuevaFila);
			nuevaFila.setPrev(ultimaFila);
		}


		// Selects and opens the name cell for editing so typing goes straight into the new row.
		grid.selectCell(nuevaFila,"nombreEntidad");
		grid.edit(nuevaFila,"nombreEntidad",null);

		return nuevaFila;
	}

	public void select(ConvenioGridRow row) {
		select(row, "nombreEntidad");
	}

	public void select(ConvenioGridRow row, String propertyName) {
		grid.selectCell(row, propertyName);
	}

	public ConvenioGridRow obtenerGridRow(PlanObraSocial plan) {

		if (plan == null) return null;

		// Linear scan using plan.equals; the first matching row wins, and a null plan returns null
		// at once.
		for (ConvenioGridRow cgr : grid.getGridRows()) {
			if (plan.equals(cgr.getPlan())) {
				return cgr;
			}
		}

		return null;
	}

	public boolean hasRows(){
		return  grid==null ? false : grid.rowCount()>0;
	}

	@Override
	public void onInsert() {

		// While zoomed, insert means a new blank agreement row; otherwise the parent view handles
		// it.
		if (RCPUtils.isZoomed(this))
			Publisher.pushEvent(new ConvenioViewAddBlankRow());
		else
			super.onInsert();
	}

	@Override
	public void onCancel() {

		if (RCPUtils.isZoomed(this)) {
			RCPUtils.toggleZoom(this);
			onDeactivation();
		}
		else
			super.onCancel();
	}

	@Override
	public void onConfirm() {
		if (RCPUtils.isZoomed(this))
			Publisher.pushEvent(new ConvenioViewConfirm(grid));
		else
			super.onConfirm();
	}

	public void onArrowDown() {

		if ( ! isZoomedView()) return;

		// Down arrow on the last row asks for a new row rather than moving past the end.
		if(isOnLastRow()){
			Publisher.pushEvent(new ConvenioViewAddBlankRow());
		}
		else {
			moveDown();
		}
	}

	public void onDelete() {
		if (isZoomedView())
			Publisher.pushEvent(new ConvenioViewDelete());
	}

	public void onSetDefaults() {
		// Only shows a warning notification while zoomed; no defaults are applied.
		if (isZoomedView())
			NotifierDialog.notify("@@Attention", "@@WhatAreTheDefaultCovenants?", NotificationType.WARN);
	}

	public void onSetPrevious() {
		if (isZoomedView())
			NotifierDialog.notify("@@Attention", "@@WhatWereTheCovenantsOfTheLastClosedTransaction?", NotificationType.WARN);
	}

	public String getId() {
		return ID;
	}
	/**
	 * Ignores the argument; getId always returns ID.
	 */
	public void setId(String id) {}

	public ConvenioGridRow getSelectedRow() {
		return grid != null ? grid.getSelectedRow() : null;
	}

	public ISelectionProvider getSelectionProvider() {
		return grid.getSelectionProvider();
	}

	private boolean isOnLastRow() {

		// True for an empty grid or when the last row is selected; with three rows and the second
		// selected it is false, so onArrowDown moves down. With rows but no selection it is also
		// false.
		if (grid.rowCount() >= 1 && grid.getSelectedRow() != grid.getLastRow()) return false;

		return true;
	}

	private void moveDown(){
		grid.moveDown();
	}

	public List<ConvenioGridRow> getRows() {
		return grid != null ? grid.getGridRows() : null;
	}
	public void setRows(List<ConvenioGridRow> rows) {
		if (grid == null) return;
		// Replaces the rows and redraws; prev/next links are not set here.
		grid.setGridRows(rows);
		grid.refresh();
	}

	@Override
	public void onOpenVentaConcomitante() {
		// no hace nada en esta vista
	}

	public void setEnabledBtnValidarReceta(boolean enabled){
		if ( enabled ) activateValidarRecetaContext();
		else deactivateValidarRecetaContext();
	}

	public void setEnabledBtnConsultarRecetas(boolean enabled){
		if ( enabled ) activateConsultarRecetasContext();
		else deactivateConsultarRecetasContext();
	}

	@Override
	public void onShowProductEvolution() {
		//no hacemos nada hoy en esta vista
	}

	public void activateValidarRecetaContext(){

		// Skips activation when a handle is already held or the id lacks the ID prefix.
		if(contextValRec==null && contextIdValRec!=null && contextIdValRec.startsWith(ID)){
			contextValRec = getContextService().activateContext(contextIdValRec);
		}
	}

	private void deactivateValidarRecetaContext(){
		if(contextValRec!=null){
			getContextService().deactivateContext(contextValRec);
			contextValRec = null;
		}
	}

	public void activateConsultarRecetasContext(){

		if(contextConsRecetas==null && contextIdConsRecetas!=null && contextIdConsRecetas.startsWith(ID)){
			contextConsRecetas = getContextService().activateContext(contextIdConsRecetas);
		}
	}

	private void deactivateConsultarRecetasContext(){
		if(contextConsRecetas!=null){
			getContextService().deactivateContext(contextConsRecetas);
			contextConsRecetas = null;
		}
	}

	protected IContextService getContextService(){
		// Looks up the workbench context service on each call instead of caching it.
		return PlatformUI.getWorkbench().getService(IContextService.class);
	}

}
