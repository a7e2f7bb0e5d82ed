/*
 * Holds one grid row per Transporte for the multiselect search grid. The constructor copies the
 * name, the concatenated telephones and addresses, the state description and the expedition flag
 * into fields. The annotated getters then supply the column values. getNodo reads the wrapped
 * entity on each call instead of using a copied field.
 */
package com.brinovik.ftpos.commons.search.transporte;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Transporte;

import org.eclipse.swt.graphics.Color;

/**
 * The grid lays columns out in this order, with selected first and then the row's own getters by
 * property name.
 */
@GridColumnOrder(order = { "selected", "nombre", "telefono", "direccion", "expedicion", "estado", "empresa" })
public class TransporteRow extends BaseMultiselectSearchGridRow<Transporte> {
	private String nombre;
	private String telefono;
	private String direccion;
	private String estado;
	private String empresa;
	boolean expedicion;

	// Serves as the cellColor of the Nombre column; both methods return null for every row.
	public static class EstadoCellColor implements CellColor<TransporteRow> {

		@Override
		public Color getBackgroundColor(TransporteRow row) {
			return null;
		}

		@Override
		public Color getForegroundColor(TransporteRow row) {
			return null;
		}

	};

	// The entity must be non-null and so must its estado, since the constructor calls getNombre
	// and getEstado().getDescripcion() directly. Its telephone and address collections must be
	// readable here, which TransporteAsyncProvider ensures by initializing them first.
	public TransporteRow(Transporte transporte) {
		super(transporte);
		setNombre(transporte.getNombre());
		setTelefono(RCPUtils.concat(transporte.getTelefonos()));
		setDireccion(RCPUtils.concat(transporte.getDirecciones()));
		setEstado(transporte.getEstado().getDescripcion());
		setExpedicion(transporte.getExpedicion());
	}

	public Transporte getTransporte() {
		return this.getBaseEntity();
	}

	@GridColumn(label = "Nombre", width = 200, wrapText = false, sortable = true, cellColor = EstadoCellColor.class)
	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	@GridColumn(label = "Teléfono", width = 80, wrapText = false, sortable = true)
	public String getTelefono() {
		return this.telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	@GridColumn(label = "Dirección", width = 200, wrapText = false, sortable = true)
	public String getDireccion() {
		return this.direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	@GridColumn(label = "Estado", width = 80, wrapText = false, sortable = true)
	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	@GridColumn(label = "Empresa", toolTipText = "(Entidad agrupadora)", width = 200, wrapText = false, sortable = true)
	public String getEmpresa() {
		return this.empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	// Computed from the entity on each call, so this column follows later changes to nodoCreacion;
	// nodoCreacion must be non-null or this getter throws.
	@GridColumn(label = "Nodo creación", width = 100, wrapText = false, sortable = true)
	public String getNodo() {
		return getTransporte().getNodoCreacion().getNombre();
	}

	@GridColumn(label = "Expedición", width = 200, wrapText = false, sortable = true)
	public boolean getExpedicion() {
		return expedicion;
	}

	public void setExpedicion(boolean expedicion) {
		this.expedicion = expedicion;
	}
	
	// The row shows its name as its display text, the same value as the Nombre column.
	@Override
	public String getDisplayText() {
		return this.getNombre();
	}

}
