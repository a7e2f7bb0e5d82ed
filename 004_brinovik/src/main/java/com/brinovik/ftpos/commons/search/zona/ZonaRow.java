/*
 * Grid row over a Cliente for zona searches. The constructor copies the name, codes, joined phones
 * and addresses, state description, default node and grouping entity into plain fields. The
 * displayed values are therefore a snapshot taken when the row is built, and those associations
 * must already be initialized, as ZonaAsyncProvider does. EstadoCellColor tints the Nombre column
 * by the client's state, and getDisplayText reuses the stored name.
 */
package com.brinovik.ftpos.commons.search.zona;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.modelo.Estado;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder( order={
		"nombre",
		"codigoInterno",
		"codigoExterno",
		"telefono",
		"direccion",
		"estado",
		"sucursalReferente",
		"situacionIVA",
		"empresa",
		"prioridad"
} )
public class ZonaRow extends EntidadBaseSearchGridRow<Cliente> {
	
	// Background for the Nombre column: null for a missing state, an active client or any other
	// state id, red for baja and light red for inactivo. The foreground is always null.
	public static class EstadoCellColor implements CellColor<ZonaRow> {

		@Override
		public Color getBackgroundColor(ZonaRow row) {
			Cliente c = row.getCliente();
			if( c != null && c.getEstado() != null &&
				! Estado.ACTIVO.equals( c.getEstado().getId() ) ) {
				if( Estado.BAJA.equals( c.getEstado().getId() ) ) {
					return GUIHelper.COLOR_RED;
				} else if( Estado.INACTIVO.equals( c.getEstado().getId() ) ) {
					return GUIHelper.COLOR_LIGHT_RED;
				}
			}
			return null;
		}

		@Override
		public Color getForegroundColor(ZonaRow row) {
			return null;
		}
		
	}
	
	private String nombre;
	
	private String codigoInterno;
	
	private String codigoExterno;
	
	private String telefono;
	
	private String direccion;
	
	private String estado;
	
	private String sucursalReferente;
	
	// The constructor never sets this, so the Situación IVA column stays null unless
	// setSituacionIVA is called.
	private String situacionIVA;
	
	private String empresa;
	
	// Boxed and set to 1 by the constructor. getPrioridad unboxes it, so setting it to null makes
	// that getter throw NullPointerException.
	private Short prioridad;

	public ZonaRow( Cliente cliente ) {
		super( cliente );
		setNombre( cliente.getNombre() );
		setCodigoInterno( cliente.getCodigo() );
		setCodigoExterno( cliente.getCodigoExterno() );
		setTelefono( RCPUtils.concat( cliente.getTelefonos() ) );
		setDireccion( RCPUtils.concat( cliente.getDirecciones() ) );
		// Requires a non-null estado. The default node and grouping entity may be null, and then
		// their columns are null.
		setEstado( cliente.getEstado().getDescripcion() );
		setSucursalReferente( cliente.getNodoDefault() != null ? cliente.getNodoDefault().getDescripcion() : null );
		setEmpresa( cliente.getEntidadAgrupadora() != null ? cliente.getEntidadAgrupadora().getNombre() : null );
		// Every row gets priority 1; nothing here derives it from the client.
		setPrioridad( (short) 1 );
	}

	public Cliente getCliente() {
		return getBaseEntity();
	}

	@GridColumn( label="Nombre", width=200, wrapText=false, sortable=true, cellColor=ZonaRow.EstadoCellColor.class )
	public String getNombre() {
		return nombre;
	}

	public void setNombre( String nombre ) {
		this.nombre = nombre;
	}

	@GridColumn( label="Código interno", width=120, wrapText=false, sortable=true )
	public String getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno( String codigoInterno ) {
		this.codigoInterno = codigoInterno;
	}

	@GridColumn( label="Código externo", width=120, wrapText=false, sortable=true )
	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno( String codigoExterno ) {
		this.codigoExterno = codigoExterno;
	}

	@GridColumn( label="Teléfono", width=80, wrapText=false, sortable=true )
	public String getTelefono() {
		return telefono;
	}

	public void setTelefono( String telefono ) {
		this.telefono = telefono;
	}

	@GridColumn( label="Dirección", width=200, wrapText=false, sortable=true )
	public String getDireccion() {
		return direccion;
	}

	public void setDireccion( String direccion ) {
		this.direccion = direccion;
	}

	@GridColumn( label="Estado", width=80, wrapText=false, sortable=true )
	public String getEstado() {
		return estado;
	}

	public void setEstado( String estado ) {
		this.estado = estado;
	}

	@GridColumn( label="Sucursal referente", width=150, wrapText=false, sortable=true )
	public String getSucursalReferente() {
		return sucursalReferente;
	}

	public void setSucursalReferente( String sucursalReferente ) {
		this.sucursalReferente = sucursalReferente;
	}

	@GridColumn( label="Situación IVA", width=100, wrapText=false, sortable=true )
	public String getSituacionIVA() {
		return situacionIVA;
	}

	public void setSituacionIVA( String situacionIVA ) {
		this.situacionIVA = situacionIVA;
	}

	@GridColumn( label="Empresa", toolTipText="(Entidad agrupadora)", width=200, wrapText=false, sortable=true )
	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa( String empresa ) {
		this.empresa = empresa;
	}

	@GridColumn( label="Prioridad", width=90, wrapText=false, sortable=true, numberFormatPattern="###0" )
	public int getPrioridad() {
		return prioridad.shortValue();
	}

	// Reads the client each time instead of a stored field, and needs a non-null creation node.
	// "nodo" is not in the GridColumnOrder list.
	@GridColumn( label="Nodo creación", width=100, wrapText=false, sortable=true )
	public String getNodo() {
		return getCliente().getNodoCreacion().getNombre();
	}
	
	public void setPrioridad( Short prioridad ) {
		this.prioridad = prioridad;
	}

	// The display text is the client name as captured at construction.
	@Override
	public String getDisplayText() {
		return getNombre();
	}
}
