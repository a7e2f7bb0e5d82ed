/*
 * Grid row for one order. It keeps the order's Valor together with display fields passed in at
 * construction: number, dates, state, amount, supplier name, users and the supplier Entidad.
 * Getters marked with GridColumn define the columns, and the class annotations order them by
 * property name with the supplier first, while listing selected as ignored. Rows sort by order
 * number, which is also their display text, and subclasses change the column setup and add columns
 * of their own.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeShortFormatProvider;
import com.brinovik.ftpos.grid.MultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * These are bean property names taken from the getters, so "proveedorPedido" refers to
 * getProveedorPedido, which reads the proveedorPedidoNombre field.
 */
@GridColumnOrder(order = {"proveedorPedido", "modoTransmision", "numeroPedido", "fechaCreacion", "fechaModificacion",
    "estado", "usuarioCreacion", "usuarioModificacion"})
@GridColumnIgnored(ignore = {"selected"})
public class PedidosBaseGridRow extends MultiselectSearchGridRow implements Comparable<PedidosBaseGridRow>,
        OneLineBigHeaderFTPosConfiguredGridRow {

    protected Valor valor;
    protected Long id;
    protected String numeroPedido;
    protected Calendar fechaCreacion;
    protected Calendar fechaModificacion;
    protected String estado;
    // montoPrincipal has no GridColumn getter, and neither do id, proveedor or modificado.
    protected BigDecimal montoPrincipal;
    protected String proveedorPedidoNombre;
    protected String usuarioCreacion;
    protected String usuarioModificacion;
    protected String modoTransmision;
    // Can only be set through set or the twelve-argument constructor; there is no separate setter.
    protected Entidad proveedor;
    protected boolean modificado = false;

    // Behaves like the twelve-argument form with a null proveedor entity.
    public PedidosBaseGridRow(Valor valor, Long id, String modoTransmision, String numeroPedido, Calendar fechaCreacion, Calendar fechaModificacion, String estado, BigDecimal montoPrincipal, String proveedorPedido, String usuarioCreacion, String usuarioModificacion) {
        this.set(valor, id, modoTransmision, numeroPedido, fechaCreacion, fechaModificacion, estado, montoPrincipal, proveedorPedido, usuarioCreacion, usuarioModificacion, null);
    }

    public PedidosBaseGridRow(Valor valor, Long id, String modoTransmision, String numeroPedido, Calendar fechaCreacion, Calendar fechaModificacion, String estado, BigDecimal montoPrincipal, String proveedorPedido, String usuarioCreacion, String usuarioModificacion, Entidad proveedor) {
        this.set(valor, id, modoTransmision, numeroPedido, fechaCreacion, fechaModificacion, estado, montoPrincipal, proveedorPedido, usuarioCreacion, usuarioModificacion, proveedor);
    }

    // Assigns every field except modificado in one call, so a row can be refilled in place and
    // keeps its current modified flag. The proveedorPedido argument is stored in
    // proveedorPedidoNombre.
    public void set(Valor valor, Long id, String modoTransmision, String numeroPedido, Calendar fechaCreacion, Calendar fechaModificacion, String estado, BigDecimal montoPrincipal, String proveedorPedido, String usuarioCreacion, String usuarioModificacion, Entidad proveedor) {
        this.valor = valor;
        this.id = id;
        this.modoTransmision = modoTransmision;
        this.numeroPedido = numeroPedido;
        this.fechaCreacion = fechaCreacion;
        this.fechaModificacion = fechaModificacion;
        this.estado = estado;
        this.montoPrincipal = montoPrincipal;
        this.proveedorPedidoNombre = proveedorPedido;
        this.usuarioCreacion = usuarioCreacion;
        this.usuarioModificacion = usuarioModificacion;
        this.proveedor = proveedor;
    }

    public Valor getValor() {
        return valor;
    }

    public void setValor(Valor valor) {
        this.valor = valor;
    }

    // Orders rows with String.compareTo on numeroPedido, which compares character by character, so
    // "10" sorts before "9". A null number on either row throws NullPointerException.
    @Override
    public int compareTo(PedidosBaseGridRow row) {
        return this.getNumeroPedido().compareTo(row.getNumeroPedido());
    }

    // The column labelled "Nombre" shows numeroPedido.
    @GridColumn(label = "Nombre", width = 100, wrapText = false, sortable = true)
    public String getNumeroPedido() {
        return numeroPedido;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    // Formats dates with ZColumnDateTimeShortFormatProvider; the modification-date column below
    // uses the same provider and width.
    @GridColumn(label = "Fec. Crea.", width = 80, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeShortFormatProvider.class)
    public Calendar getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(Calendar fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    @GridColumn(label = "Fec. Mod.", width = 80, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeShortFormatProvider.class)
    public Calendar getFechaModificacion() {
        return fechaModificacion;
    }

    public void setFechaModificacion(Calendar fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    @GridColumn(label = "Est.", width = 50, wrapText = false, sortable = true)
    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public BigDecimal getMontoPrincipal() {
        return montoPrincipal;
    }

    public void setMontoPrincipal(BigDecimal montoPrincipal) {
        this.montoPrincipal = montoPrincipal;
    }

    @GridColumn(label = "Prov.", width = 85, wrapText = false, sortable = true)
    public String getProveedorPedido() {
        return proveedorPedidoNombre;
    }

    public void setProveedorPedido(String proveedorPedido) {
        this.proveedorPedidoNombre = proveedorPedido;
    }

    @GridColumn(label = "U. Crea.", width = 100, wrapText = false, sortable = true)
    public String getUsuarioCreacion() {
        return usuarioCreacion;
    }

    public void setUsuarioCreacion(String usuarioCreacion) {
        this.usuarioCreacion = usuarioCreacion;
    }

    @GridColumn(label = "U. Mod.", width = 100, wrapText = false, sortable = true)
    public String getUsuarioModificacion() {
        return usuarioModificacion;
    }

    public void setUsuarioModificacion(String usuarioModificacion) {
        this.usuarioModificacion = usuarioModificacion;
    }

    @GridColumn(label = "Trans.", width = 70, wrapText = false, sortable = true)
    public String getModoTransmision() {
        return modoTransmision;
    }

    public void setModoTransmision(String modoTransmision) {
        this.modoTransmision = modoTransmision;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public Entidad getProveedor() {
        return proveedor;
    }

    public boolean isModificado() {
        return modificado;
    }

    public void setModificado(boolean modificado) {
        this.modificado = modificado;
    }

    // Returns the same value that compareTo sorts on.
    public String getDisplayText() {
        return this.getNumeroPedido();
    }

}
