/*
 * Plain bean row, marked @Grid, whose visible columns are codigo, nombre and descripcion in that
 * order. getRows copies fields from each Caja into a new row and keeps the Caja itself in source,
 * so a row can be traced back to its entity. nombreCorto and observacion are stored as well but
 * have no GridColumn annotation, so they are not displayed.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.util.ArrayList;
import java.util.List;

@Grid
@GridColumnOrder(order={"codigo", "nombre", "descripcion"})
public class PeriodoRow {
		
		private String codigo;
		private String descripcion;
		private String nombreCorto;
		private String nombre;
		private String observacion;
		// The Caja this row was copied from. It is not a grid column.
		private Caja source;
		
		@GridColumn(label="@@Codigo")
		public String getCodigo() {
			return codigo;
		}
		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}
		@GridColumn(label="@@Descripcion")
		public String getDescripcion() {
			return descripcion;
		}
		public void setDescripcion(String descripcion) {
			this.descripcion = descripcion;
		}
		public String getNombreCorto() {
			return nombreCorto;
		}
		public void setNombreCorto(String nombreCorto) {
			this.nombreCorto = nombreCorto;
		}
		@GridColumn(label="@@Nombre")
		public String getNombre() {
			return nombre;
		}
		public void setNombre(String nombre) {
			this.nombre = nombre;
		}
		public String getObservacion() {
			return observacion;
		}
		public void setObservacion(String observacion) {
			this.observacion = observacion;
		}
		
		
		public Caja getSource() {
			return source;
		}
		public void setSource(Caja source) {
			this.source = source;
		}				
	
	
	
	// Yields one row per Caja in input order, and an empty list gives an empty result. Each row is
	// added to the list before its fields are set; since only setters follow, the result is the
	// same. The description is taken from Caja.getDescription.
	public static List<PeriodoRow> getRows(List<Caja> repartidores){
		List<PeriodoRow> prs=new ArrayList<PeriodoRow>();
		for(Caja r:repartidores){
			PeriodoRow rr= new PeriodoRow();
			prs.add(rr);
			rr.setSource(r);
			rr.setCodigo(r.getCodigo());
			rr.setDescripcion(r.getDescription());
			rr.setNombreCorto(r.getNombreCorto());
			rr.setNombre(r.getNombre());
			rr.setObservacion(r.getObservacion());
		}
		return prs;
	}
	
		
}
