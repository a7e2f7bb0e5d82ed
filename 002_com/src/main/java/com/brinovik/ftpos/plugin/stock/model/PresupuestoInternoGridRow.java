/*
 * Grid row summarising an internal-quote Valor in a list showing number, origin and destination
 * deposit names, observation and date/time. The Valor constructor copies id, codification,
 * emission date and observations and sets a fixed operation label. It leaves both deposits null,
 * so their display names start as empty strings. Rows sort against StockGridRow objects by
 * comparing this number with their pedido number.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

import java.util.Calendar;

/**
 * Entries are the property names behind the annotated getters, in left-to-right column order.
 */
@GridColumnOrder(order = {"numero","depositoOrigenStr", "depositoDestinoStr",  "observacion","fechaHora"})
public class PresupuestoInternoGridRow extends AbstractInventarioGridRow implements Comparable<StockGridRow> {

    // Column keys for product name, barcode and quantity; none of the getters here back those
    // columns.
    public static final String COL_NOMBRE_PRODUCTO = "nombreProducto";

    public static final String COL_CODIGO_BARRAS = "codBarras";

    public static final String COL_CANTIDAD = "cantidad";
    private String operacion;
    private SubTipoValor subTipoValor;

    private Deposito depositoOrigen;
    private String depositoOrigenStr;
    private Deposito depositoDestino;
    private String depositoDestinoStr;
    private String observacion;
    public PresupuestoInternoGridRow() {
        super();
    }

    // valor must be non-null. aStock is fixed at "1" and usuarioModificacion starts empty.
    public PresupuestoInternoGridRow(Valor valor, String usuarioCreacion) {
        super();
        this.valor = valor;
        this.id = valor.getId();
        this.operacion = "Presupuesto Interno";
        this.numero = valor.getCodificacion();
        this.aStock = "1";
        this.usuarioCreacion = usuarioCreacion;
        this.usuarioModificacion = "";
        this.fechaHora = valor.getFechaEmision();
        this.depositoOrigen = null;
        this.depositoDestino = null;
        // Runs after the deposits are set so the names follow them; with both null, both names
        // become "".
        setOrigenDestinoStr(depositoOrigen , depositoDestino);
        this.observacion = valor.getObservaciones();
    }

    // Compares this row's number against the other row's pedido number as strings; the number on
    // this row must be non-null.
    @Override
    public int compareTo(StockGridRow row) {
        return this.getNumero().compareTo(row.getNumeroPedido());
    }


    @GridColumn(label = "Fecha / Hora", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 130, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
    public Calendar getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(Calendar fechaHora) {
        this.fechaHora = fechaHora;
    }

    @GridColumn(label = "Comprobante N°", editableChecker = TrueEditable.class, width = 150, wrapText = false, sortable = true)
    public String getNumero() {
        return this.numero;
    }

    public Deposito getDepositoOrigen() {
        return this.depositoOrigen;
    }

    // Sets the deposit only; the displayed name is not refreshed, so setDepositoOrigenStr must be
    // called separately.
    public void setDepositoOrigen(Deposito deposito) {
        this.depositoOrigen = deposito;
    }

    @GridColumn(label = "Depósito Origen", editableChecker = TrueEditable.class, width = 150, wrapText = true, sortable = true)
    public String getDepositoOrigenStr() {
        return this.depositoOrigenStr;
    }

    public void setDepositoOrigenStr(String depositoOrigenStr) {
        this.depositoOrigenStr = depositoOrigenStr;
    }

    public Deposito getDepositoDestino() {
        return this.depositoDestino;
    }

    // Sets the deposit only; the displayed name is not refreshed, so setDepositoDestinoStr must be
    // called separately.
    public void setDepositoDestino(Deposito deposito) {
        this.depositoDestino = deposito;
    }

    public void setDepositoDestinoStr(String depositoDestinoStr) {
        this.depositoDestinoStr=depositoDestinoStr;
    }

    @GridColumn(label = "Depósito Destino", editableChecker = TrueEditable.class, width = 150, wrapText = true, sortable = true)
    public String getDepositoDestinoStr() {
        return this.depositoDestinoStr;
    }

    // A null deposit is shown as an empty string, otherwise as the deposit's name.
    private void setOrigenDestinoStr(Deposito depositoOrigen, Deposito depositoDestino) {
        this.depositoOrigenStr = depositoOrigen == null ? "" : depositoOrigen.getNombre();
        this.depositoDestinoStr = depositoDestino == null ? "" : depositoDestino.getNombre();
    }
    public String getOperacion() {
        return this.operacion;
    }

    public void setOperacion(String operacion) {
        this.operacion = operacion;
    }
    public String getUsuarioCreacion() {
        return this.usuarioCreacion;
    }
    public String getUsuarioModificacion() {
        return this.usuarioModificacion;
    }

    public SubTipoValor getSubTipoValor() {
        return subTipoValor;
    }

    public void setSubTipoValor(SubTipoValor subTipoValor) {
        this.subTipoValor = subTipoValor;
    }

    @GridColumn(label = "Observación", editableChecker = TrueEditable.class, width = 150, wrapText = true, sortable = true)
    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }
    
}
