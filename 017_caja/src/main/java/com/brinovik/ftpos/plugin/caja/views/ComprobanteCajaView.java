/*
 * Lists Operacion objects as ComprobanteCajaGridRow rows and lets callers add, remove, replace and
 * read back the selected ones. Cancellation operations go just below the row of the document they
 * cancel, matched by codification, while other operations are appended. refresh first drops every
 * row whose tieneRendicion is true, then redraws. Rows are matched by operation id. Apart from
 * create, the methods use the grid without a null check, so create must have succeeded first.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.caja.controllers.CajasControlledView;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ComprobanteCajaView extends CajasControlledView<ComprobanteCajaView>{

	public static final String ID="com.brinovik.ftpos.plugin.caja.views.comprobantecajaview";

	private GridAnnotatedBuilder<ComprobanteCajaGridRow> comprobanteCajaGrid; 
	

	@Override
	public void init() {
	}
	
	@Override
	public String getId() {
		return ID;
	}
	@Override
	public void setId(String id) {}
	
	
	
	@Override
	public void create(Composite parent) {		
		if(comprobanteCajaGrid==null || comprobanteCajaGrid.isDisposed()){
			try {
				this.comprobanteCajaGrid= new GridAnnotatedBuilder<ComprobanteCajaGridRow>(parent, ComprobanteCajaGridRow.class);
				this.comprobanteCajaGrid.build();
			} catch (InvalidGridException e) {
				throw new RuntimeException(e);
			}
		}
	}	
	
	public void agregarOperaciones(List<Operacion> comprobantes) {
		for(Operacion operacion : comprobantes){
			agregarOperacion(operacion);
		}
	}
	
	public void agregarOperacion(Operacion operacion){
		// A cancellation is inserted after its target; for example, if that target sits at index
		// 2, the new row goes to index 3. When no row matches, findIndex returns 0 and the row
		// goes to the top.
		if (operacion.isAnulacionDeComprobante()){
			int index= findIndex(operacion.getComprobante().getComprobante());
			this.comprobanteCajaGrid.addRow(index, new ComprobanteCajaGridRow(operacion));
		}else{
			this.comprobanteCajaGrid.addRow(new ComprobanteCajaGridRow(operacion));
		}
	}		
	
	private int findIndex(ValorBase valorBase){
		// The first row whose value's codification equals the given one wins, and indexOf + 1
		// turns it into the insert position below it.
		for(ComprobanteCajaGridRow ccgr : this.comprobanteCajaGrid.getGridRows()){
			if (valorBase.getCodificacion().equals(ccgr.getValor().getCodificacion())){
				return this.comprobanteCajaGrid.getGridRows().indexOf(ccgr)+1;				
			}
		}
		return 0;
	}	
	
	public void eliminarOperaciones(List<Operacion> comprobantes) {
		for(Operacion operacion : comprobantes){
			eliminarOperacion(operacion);
		}
	}	
	
	public void eliminarOperacion(Operacion operacion){
		this.comprobanteCajaGrid.removeRow(findRow(operacion));
	}	
	
	public void updateOperacion(Operacion operacionActual, Operacion operacionNueva){
		ComprobanteCajaGridRow row = findRow(operacionActual);
		// Unknown operations are ignored. Otherwise the row keeps its position and only its
		// wrapped operation is swapped.
		if (row==null) return;
		row.setOperacion(operacionNueva);
	}	
	
	public ComprobanteCajaGridRow findRow(Operacion operacion){
		for(ComprobanteCajaGridRow ccgr : this.comprobanteCajaGrid.getGridRows()){
			// Identity is the operation id compared with equals, so each row's operation id must
			// be non-null.
			if (ccgr.getOperacion().getId().equals(operacion.getId())){
				return ccgr;
			}
		}
		return null;		
	
	}	
	
	
	
	public List<Operacion> seleccionComprobantes() {
		List<Operacion> operaciones= new ArrayList<Operacion>();
		for(ComprobanteCajaGridRow row : this.comprobanteCajaGrid.getGridRows()){
			if(row.isSelected()){
				operaciones.add(row.getOperacion());
			}
		}
		
		// Checked rows take precedence. Only when none is checked is the grid's current row used,
		// giving a one-element list, and the list is empty if there is no current row either.
		if (operaciones.isEmpty() && getOperacionSelected()!=null){
			operaciones.add(getOperacionSelected());
			logger.info("No hay ninguna operación seleccionada se utiliza la que tiene foco");
		}
		
		return operaciones;
	}

	private Operacion getOperacionSelected() {
		ComprobanteCajaGridRow operacion =this.comprobanteCajaGrid.getSelectedRow();
		if (operacion!=null){
			return operacion.getOperacion();
		}
		return null;
	}

	public GridAnnotatedBuilder<ComprobanteCajaGridRow> getGrid(){
		return this.comprobanteCajaGrid;
				
	}

	public void resetGrilla() {
		this.comprobanteCajaGrid.removeAllRows();		
	}
	
	@Override
	public void refresh() {
		limpiarComprobantesConNumeroDeRendicion();
		// Filtering runs before the redraw, so rows that have gained a rendition vanish in the
		// same refresh.
		this.comprobanteCajaGrid.refresh();
	}
	
	
	private void limpiarComprobantesConNumeroDeRendicion(){
		List<ComprobanteCajaGridRow> rowsValidas = new ArrayList<ComprobanteCajaGridRow>(); //saca las operaciones que ya tienen numero de rendicion
		// Keeps the surviving rows in their original order, then setGridRows replaces the grid
		// content with them.
		for(ComprobanteCajaGridRow row :this.comprobanteCajaGrid.getRows()){
			if (!row.tieneRendicion()){
				rowsValidas.add(row);
			}
		}
		this.comprobanteCajaGrid.setGridRows(rowsValidas);		
	}

		
	
	
	@Override
	public void setFocus() {
		// With rows present, it reselects the current row's cell, or the "selected" column of the
		// first row if there is none, and then focuses the grid. An empty grid passes focus and
		// activation to the superclass.
		if (comprobanteCajaGrid.getRows().size() > 0) {
			if (comprobanteCajaGrid.getSelectedRow() != null) { // Selecciona en
																// 'selectedRow'
				comprobanteCajaGrid
						.selectCell(comprobanteCajaGrid
								.getSelectedRow());
			} else {
				comprobanteCajaGrid.selectCell(
						comprobanteCajaGrid.getRow(0),
						"selected");
			}
			comprobanteCajaGrid.forceFocus();
		} else {
			super.setFocus();
			super.onActivation();
		}
	}	
	


}
