/*
 * Row for a returns or claims grid, built on PedidosBaseGridRow, with extra fields for voucher,
 * claim type, origin, reported flag, observation and resolution voucher. The annotations set the
 * column order and hide the inherited modoTransmision and usuarioModificacion columns. Several
 * inherited getters are overridden only to give them new labels, widths or a date format. The
 * values still come from the parent.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeShortFormatProvider;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.Calendar;

@GridColumnOrder(order = { 
		"selected",
		"proveedorPedido", 
		"tipoReclamo",
		"numeroPedido",
		"numeroComprobante", 
		"fechaCreacion",
		"usuarioCreacion",
		"fechaModificacion",
		"origen",
		"estado",
		"montoPrincipal",
		"informado",
		"observacion",
		"comprobanteResolucion"
		})
@GridColumnIgnored(ignore = { 
		"modoTransmision",
		"usuarioModificacion", 
		 })
public class DevolucionesBaseGridRow extends PedidosBaseGridRow
{
	private String numeroComprobante;
	private String tipoReclamo;
	private String origen;
	private boolean informado;
	private String observacion;
	private String comprobanteResolucion;

	// The parameter order differs from the parent's, so check the mapping in the super call when
	// adding arguments.
	public DevolucionesBaseGridRow(Valor valor, Long id, String codigoExterno,
			Calendar fechaCreacion, Calendar fechaModificacion, String estado,
			String proveedor, String usuario, String numeroComprobante, String tipoReclamo, 
			BigDecimal montoPrincipal, String observacion, String origen, boolean informado, String comprobanteResolucion) 
	{
		// Passes null for the parent's third and last arguments and reorders montoPrincipal,
		// proveedor and usuario to fit the parent constructor.
		super(valor, id, null, codigoExterno, fechaCreacion, fechaModificacion, estado, 
				montoPrincipal, proveedor, usuario, null);
		this.numeroComprobante = numeroComprobante;
		this.tipoReclamo = tipoReclamo;
		this.observacion = observacion;
		this.origen = origen;
		this.informado = informado;
		this.comprobanteResolucion = comprobanteResolucion;
	}
	
	// Overridden only to attach this grid's column annotation; the value comes unchanged from the
	// parent.
	@Override
	@GridColumn(label="Proveedor", width=75, wrapText=false, sortable = true)
	public String getProveedorPedido() 
	{
		return super.getProveedorPedido();
	}

	// The number column is labelled "Nombre" here, but its value is still the parent's pedido
	// number.
	@Override
	@GridColumn(label="Nombre", width=100, wrapText=false, sortable = true)
	public String getNumeroPedido() 
	{
		return super.getNumeroPedido();
	}
	
	@GridColumn(label="Comprobante", width = 100, wrapText = false, sortable = true)
	public String getNumeroComprobante() {
		return numeroComprobante;
	}

	public void setNumeroComprobante(String numeroComprobante) {
		this.numeroComprobante = numeroComprobante;
	}
	
	@GridColumn(label="Tipo de Reclamo", width = 175, wrapText = false, sortable = true)
	public String getTipoReclamo() {
		return tipoReclamo;
	}

	public void setTipoReclamo(String tipoReclamo) {
		this.tipoReclamo = tipoReclamo;
	}
	
	@GridColumn(label="Origen", width = 100, wrapText = false, sortable = true)
	public String getOrigen() {
		return origen;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	// A primitive boolean, so this column never holds null.
	@GridColumn(label="Inf.", width = 50, wrapText = false, sortable = true)
	public boolean getInformado() {
		return informado;
	}

	public void setInformado(boolean informado) {
		this.informado = informado;
	}

	@GridColumn(label="Observacion", width = 150, wrapText = false, sortable = true)
	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	// Reads the inherited montoPrincipal field directly, so whatever the constructor passed up to
	// the parent is what appears.
	@Override
	@GridColumn(label="@@com.brinovik.ftpos.commons.gridrows.ImporteTotal", width = 75, wrapText = false, sortable = true)
	public BigDecimal getMontoPrincipal() {
		return montoPrincipal;
	}

	// Re-annotated so the creation date uses the short date-time format from
	// ZColumnDateTimeShortFormatProvider.
	@Override
	@GridColumn(label="Fec. Crea.", width = 100, wrapText = false, sortable = true,
			dateTimeFormatPattern=ZColumnDateTimeShortFormatProvider.class)
	public Calendar getFechaCreacion() {
		return fechaCreacion;
	}

	@GridColumn(label="Comprobante Resoluci\u00f3n", width = 150, wrapText = false, sortable = true)
	public String getComprobanteResolucion() {
		return comprobanteResolucion;
	}

	public void setComprobanteResolucion(String comprobanteResolucion) {
		this.comprobanteResolucion = comprobanteResolucion;
	}
}
