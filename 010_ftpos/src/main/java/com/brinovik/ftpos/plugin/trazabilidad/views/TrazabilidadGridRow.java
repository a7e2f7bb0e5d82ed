/*
 * Adapts one EventoTrazabilidad into a grid row whose annotated getters supply the column values,
 * in the order given by GridColumnOrder. Column values come from the event's operation (cast to
 * Operacion) and its comprobante, from its item and traceable unit, and from the event's own
 * fields. The constructor derives the confirmed flag from the authorization number.
 * setAutorizacion is the only column setter: it writes through to the event and marks the row
 * edited. Nested adapters decide when the authorization cell is editable, colour the estado cell,
 * and look up tooltip texts in static tables of EventoTrazabilidad.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumn.HorizontalAlignment;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

/**
 * Row del grid de trazabilidad
 */
@GridColumnOrder(order = { TrazabilidadGridRow.MOVIMIENTO,
        TrazabilidadGridRow.PUESTO, TrazabilidadGridRow.TIPO,
        TrazabilidadGridRow.LETRA, TrazabilidadGridRow.COMPROBANTE,
        TrazabilidadGridRow.FECHA, TrazabilidadGridRow.PRODUCTO,
        TrazabilidadGridRow.GTIN, TrazabilidadGridRow.LOTE,
        TrazabilidadGridRow.SERIE, TrazabilidadGridRow.VENCIMIENTO,
        TrazabilidadGridRow.GLN, TrazabilidadGridRow.ESTADO,
        TrazabilidadGridRow.TRANSACCION, TrazabilidadGridRow.MENSAJE,
        TrazabilidadGridRow.AUTORIZACION

})
public class TrazabilidadGridRow extends AbstractGridRow implements
        DefaultFTPosConfiguredGridRow {

    /** Nombre de los atributos de las filas . */
    public static final String MOVIMIENTO = "movimiento";
    // TrazabilidadView compares the selected cell's property name with the literal "estado", so
    // the value of ESTADO must stay "estado" for that handler to work.
    public static final String TIPO = "tipo";
    public static final String LETRA = "letra";
    public static final String COMPROBANTE = "comprobante";
    public static final String FECHA = "fecha";
    public static final String PRODUCTO = "producto";
    public static final String GTIN = "gtin";
    public static final String LOTE = "lote";
    public static final String SERIE = "serie";
    public static final String VENCIMIENTO = "vencimiento";
    public static final String GLN = "gln";
    public static final String ESTADO = "estado";
    public static final String TRANSACCION = "transaccion";
    public static final String MENSAJE = "mensaje";
    public static final String AUTORIZACION = "autorizacion";
    public static final String PUESTO = "puesto";

    // Starts false and becomes true only in setAutorizacion; no code here sets it back to false.
    private boolean editado = false;

    // Overwritten by the constructor, so the initial true never reaches callers.
    private boolean confirmado = true;

    private final EventoTrazabilidad eventoTrazable;

    // The event must be non-null because it is dereferenced here. isBlank treats null, empty and
    // whitespace-only text as blank: an authorization of "  " gives confirmado false, and "123"
    // gives true.
    public TrazabilidadGridRow(EventoTrazabilidad eventoTrazable) {
        this.eventoTrazable = eventoTrazable;
        setConfirmado(!StringUtils.isBlank(eventoTrazable
                .getNumeroAutorizacion()));
    }

    public String getDisplayText() {
        return null;
    }

    public Long getId() {
        return null;
    }

    public EventoTrazabilidad getEventoTrazable() {

        return eventoTrazable;
    }

    public boolean isEditado() {
        return editado;
    }

    public boolean isConfirmado() {
        return confirmado;
    }

    // Public so callers can change the flag later; AutorizacionEditableChecker reads it, so
    // setting it to true locks the authorization cell.
    public void setConfirmado(boolean confirmado) {
        this.confirmado = confirmado;
    }

    // ****************************Implementacion de Columnas
    // ***********************************//
    @GridColumn(width = 70, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Movimiento", hAlign = HorizontalAlignment.CENTER, sortable = true, cellToolTipText = MotivoToolTip.class)
    public String getMovimiento() {
        // The traceability movement code wins unless it is exactly "-" or "+", in which case the
        // stock movement code is shown. For example, traz "+" and stock "V" give "V"; traz null
        // gives null, because neither equals() call matches null.
        String cMT = "";

        if (!"-".equals(eventoTrazable.getCodMovimientoTraz()) && !"+".equals(eventoTrazable.getCodMovimientoTraz()))
            cMT = eventoTrazable.getCodMovimientoTraz();
        else
            cMT = eventoTrazable.getCodMovimientoStock();

        return cMT;
    }

    @GridColumn(width = 250, label = "Puesto", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getPuesto() {
        // The cast throws ClassCastException if the event holds an operation of another type. A
        // missing operation or selling post yields an empty string.
        Operacion operacion = (Operacion) eventoTrazable.getOperacion();
        if(operacion != null && operacion.getPuestoVenta() != null)
            return operacion.getPuestoVenta().toString();
        else
            return "";
    }
    
    @GridColumn(width = 180, label = "@@com.brinovik.ftpos.commons.gridrows.TipoValor", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getTipo() {
        // Returns null when there is no operation, while Letra and Comprobante return "". With an
        // operation present, the comprobante and its tipo valor must be non-null.
        return eventoTrazable.getOperacion() != null ? ((Operacion) eventoTrazable
                .getOperacion()).getComprobante().getTipoValor().toString()
                : null;
    }

    @GridColumn(width = 40, label = "@@com.brinovik.ftpos.commons.gridrows.Letra", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getLetra() {
        return eventoTrazable.getOperacion() != null ? ((Operacion) eventoTrazable
                .getOperacion()).getComprobante().getLetraFactura()
                : "";
    }

    @GridColumn(width = 120, label = "@@com.brinovik.ftpos.commons.gridrows.Comprobante", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getComprobante() {
        return eventoTrazable.getOperacion() != null ? ((Operacion) eventoTrazable
                .getOperacion()).getComprobante().getCodificacion()
                : "";
    }

    @GridColumn(width = 100, label = "@@com.brinovik.ftpos.commons.gridrows.FechaEmision", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public Calendar getFecha() {
        // Null date when the event has no operation. The comprobante must exist otherwise.
        return eventoTrazable.getOperacion() != null ? ((Operacion) eventoTrazable
                .getOperacion()).getComprobante().getFechaEmision()
                : null;
    }

    @GridColumn(width = 220, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Producto", hAlign = HorizontalAlignment.LEFT, sortable = true)
    public String getProducto() {
        // No null checks: the item and its product must be present, or building this cell throws
        // NullPointerException.
        return eventoTrazable.getItemValor().getProducto().getDescripcion();
    }

    @GridColumn(width = 130, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Gtin", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getGtin() {
        // This getter and the lote, serie and vencimiento getters require a non-null traceable
        // unit. toString calls all four.
        return eventoTrazable.getUnidadTrazable().getGtin();
    }

    @GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Lote", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getLote() {
        return eventoTrazable.getUnidadTrazable().getLote();
    }

    @GridColumn(width = 150, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Serie", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getSerie() {
        return eventoTrazable.getUnidadTrazable().getSerie();
    }

    @GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Vencimiento", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public Calendar getVencimiento() {
        return eventoTrazable.getUnidadTrazable().getVencimiento();
    }

    @GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Gln", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getGln() {

        return eventoTrazable.getGln();
    }

    // The estado cell combines the EstadoColor background with the EstadoToolTip text.
    @GridColumn(width = 50, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Estado", hAlign = HorizontalAlignment.CENTER, cellColor = EstadoColor.class, sortable = true, cellToolTipText = EstadoToolTip.class)
    public String getEstado() {
        return eventoTrazable.getEstado();
    }

    @GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.IdTransaccion", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getTransaccion() {

        return eventoTrazable.getIdTransaccion();
    }

    @GridColumn(width = 250, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Mensaje", hAlign = HorizontalAlignment.CENTER, sortable = true)
    public String getMensaje() {
        return eventoTrazable.getMensajeRespuesta();
    }

    @GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.NumeroAutorizacion", hAlign = HorizontalAlignment.CENTER, editableChecker = AutorizacionEditableChecker.class, sortable = true)
    public String getAutorizacion() {
        return eventoTrazable.getNumeroAutorizacion();
    }

    // Stores the edited number on the shared event, so the change is visible to anyone holding
    // that event. confirmado is not updated here, so the cell stays editable after an edit.
    public void setAutorizacion(String numeroAutorizacion) {
        eventoTrazable.setNumeroAutorizacion(numeroAutorizacion);
        editado = true;

    }

    // ********************Fin Implementacion de Columnas
    // **************************//
    // ********************Adapter para celda editable segun logica
    // *****************************//
    public static class AutorizacionEditableChecker implements
            EditableChecker<TrazabilidadGridRow> {
        /**
         * Editable only when the row is unconfirmed and the event is in a state that is informed
         * and has complete data; both conditions must hold.
         */
        @Override
        public boolean check(TrazabilidadGridRow row) {
            // check if editable or not...
            if (!row.isConfirmado() && habilitado(row.getEventoTrazable()))
                return true;
            else
                return false;
        }

        private boolean habilitado(EventoTrazabilidad et) {
            // Rejects the event if either isEstadoNoInformar or isEstadoFaltanDatos is true.
            if (!et.isEstadoNoInformar() && !et.isEstadoFaltanDatos()) {

                return true;
            }
            return false;
        };
    }

    // Fin adapter

    // ******************************Adapter color de celdas
    @SuppressWarnings("rawtypes")
    public static class EstadoColor extends
            CellColorAdapter<TrazabilidadGridRow> {
        @Override
        public Color getBackgroundColor(TrazabilidadGridRow row) {
            // The checks test for null, not blankness. An empty authorization string therefore
            // counts as present here, even though the constructor treats it as unconfirmed. Both
            // ids present gives light green, and authorization without a transaction id gives
            // green.
            if (row.getEventoTrazable().getIdTransaccion() != null
                    && row.getEventoTrazable().getNumeroAutorizacion() != null)
                return GUIHelper.COLOR_LIGHT_GREEN;
            if (row.getEventoTrazable().getIdTransaccion() == null
                    && row.getEventoTrazable().getNumeroAutorizacion() != null)
                return GUIHelper.COLOR_GREEN;

            // Any other combination, including a missing authorization, returns null, so no colour
            // is chosen for the cell.
            return null;

        }

    }

    // ****************************Fin Color
    // ***********************************//

    // ****************************Adapter ToolTip
    // ***********************************//
    @SuppressWarnings("rawtypes")
    public static class EstadoToolTip extends
            ToolTipTextAdapter<TrazabilidadGridRow> {
        @Override
        public String getText(TrazabilidadGridRow row) {
            row.getEventoTrazable();
            // The tooltip is the entry for the row's estado code in the static
            // EventoTrazabilidad.getEstados() table.
            return EventoTrazabilidad.getEstados().get(row.getEstado());

        }

    }

    @SuppressWarnings("rawtypes")
    public static class MotivoToolTip extends
            ToolTipTextAdapter<TrazabilidadGridRow> {
        @Override
        public String getText(TrazabilidadGridRow row) {
            row.getEventoTrazable();
            // The lookup key is the derived movement code, so the tooltip follows the same "-"/"+"
            // fallback to the stock code as the cell does.
            return EventoTrazabilidad.getMovimientos().get(row.getMovimiento());

        }

    }

    @Override
    public String toString() {
        // Only the traceable-unit fields are included. The expiry date is formatted when present
        // and left empty when null.
        return "TrazabilidadGridRow [Gtin=" + this.getGtin() + ", Lote="
                + this.getLote() + ", Serie=" + this.getSerie()
                + ", Vencimiento="
                + (getVencimiento() != null ? ApplicationConfigurationsFormatters.formatDate(this
                        .getVencimiento().getTime()) : "") + "]";
    }

}
