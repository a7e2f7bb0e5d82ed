/*
 * Grid row model for one inventory record, shown through the getters that carry @GridColumn, in
 * the order given by @GridColumnOrder. The constructors copy data from a Valor and derive from it
 * the app visibility, the deposit name and the add-items state. The nested validators check edited
 * cells: inventory text length, and an integer bounded by maxAStock. The cell color class
 * highlights rows by value type, and setInventario marks the row modified when the name actually
 * changes.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.Calendar;

import org.eclipse.swt.graphics.Color;

/**
 * Columns are keyed by property name; COL_AGREGAR_ITEMS holds the same key as the "agregarItems"
 * entry here.
 */
@GridColumnOrder(order = {"inventario", "depositoStr", "visibleApp", "agregarItems", "exportado", "usuarioCreacion", "fechaHora", "estado" })
public class InventarioGridRow extends AbstractInventarioGridRow implements Comparable<StockGridRow> {

    public static final String COL_AGREGAR_ITEMS = "agregarItems";

    private String inventario;
    private String exportado;
    private String estado;

    // Accepts text shorter than 50 characters, so 49 characters pass and 50 fail; a null or
    // non-String value is checked as the empty string and passes.
    public static class LongitudValidator implements DataValidator<InventarioGridRow> {
        @Override
        public boolean validate(Object newValue, InventarioGridRow row) {

            String valor = "";
            try {
                if (newValue != null && newValue instanceof String) {
                    valor = (String) newValue;
                }
            } catch (Exception ex) {
                return false;
            }

            if (valor.length() < 50) {
                return true;
            }
            return false;
        }
    }

    // Accepts an Integer, or a String that parses as one, in the range 1 to the row's maxAStock
    // inclusive; with the default bound of 1, only 1 passes and "2" fails.
    public static class AStockValidator implements DataValidator<InventarioGridRow> {
        @Override
        public boolean validate(Object newValue, InventarioGridRow row) {

            int valor = 0;
            int maxAStock = row.getMaxAStock();

            try {
                // A null value or any other type leaves valor at 0, which fails the range check
                // below.
                if (newValue != null) {
                    if (newValue instanceof Integer) {
                        valor = (Integer) newValue;
                    } else if (newValue instanceof String) {
                        valor = Integer.valueOf((String) newValue);
                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (valor > 0 && valor <= maxAStock) {
                return true;
            }
            return false;
        }
    }

    // Colors the background light green when the row's Valor has tipoValor id 205; returns null
    // for other rows or when there is no Valor.
    public static class PlantillaCellColor implements CellColor<AbstractInventarioGridRow> {
        @Override
        public Color getBackgroundColor(AbstractInventarioGridRow row) {

            Valor v = row.getValor();

            if (v != null && v.getTipoValor().getId().longValue() == 205L) {
                return GUIHelper.COLOR_LIGHT_GREEN;
            }
            return null;
        }

        @Override
        public Color getForegroundColor(AbstractInventarioGridRow row) {
            return null;
        }
    }

    // Upper bound read by AStockValidator; it stays 1 until setMaxAStock changes it.
    private Integer maxAStock = 1;

    private boolean visibleApp = false;

    // Set in both constructors from the Valor's shipping type through obtenerValorEditable.
    private StockEditableEnum agregarItems;

    // Leaves valor unset, so visibleApp stays false and agregarItems stays null.
    public InventarioGridRow() {
        super();
    }

    // Calls methods on valor directly, so a non-null Valor is required; this variant also sets
    // numero.
    public InventarioGridRow(Valor valor, Long id, String inventario, String numero, String aStock, String exportado,
            String usuarioCreacion, Calendar fechaHora, String estado) {

        this.valor = valor;
        this.id = id;
        this.inventario = inventario;
        this.numero = numero;
        this.aStock = aStock;
        this.exportado = exportado;
        setUsuarioCreacion(usuarioCreacion);
        this.fechaHora = fechaHora;
        this.estado = estado;
        // Both derived fields are computed after this.valor is assigned, because
        // obtenerValorEditable reads the field and not the parameter.
        this.visibleApp = valor.isTipoTransmisionAppMovil();
        if (valor.getEntidadThin() != null) {
            this.depositoStr = valor.getEntidadThin().getNombre();
        } else {
            // With no entity attached to the Valor, the deposit shows as "PRINCIPAL".
            this.depositoStr = "PRINCIPAL";
        }
        this.agregarItems = obtenerValorEditable();
    }

    // Same as the other constructor but without numero, which keeps whatever value the superclass
    // gives it.
    public InventarioGridRow(Valor valor, Long id, String inventario, String aStock, String exportado, String usuarioCreacion,
            Calendar fechaHora, String estado) {

        this.valor = valor;
        this.id = id;
        this.inventario = inventario;
        this.aStock = aStock;
        this.exportado = exportado;
        setUsuarioCreacion(usuarioCreacion);
        this.fechaHora = fechaHora;
        this.estado = estado;
        this.visibleApp = valor.isTipoTransmisionAppMovil();
        if (valor.getEntidadThin() != null) {
            this.depositoStr = valor.getEntidadThin().getNombre();
        } else {
            this.depositoStr = "PRINCIPAL";
        }
        this.agregarItems = obtenerValorEditable();
    }

    @Override
    public int compareTo(StockGridRow row) {
        // Orders by this row's numero against the other row's pedido number, using String
        // ordering.
        return this.getNumero().compareTo(row.getNumeroPedido());
    }

    @GridColumn(label = "Inventario", editableChecker = TrueEditable.class, width = 140, wrapText = false, sortable = true,
            dataValidator = LongitudValidator.class, cellColor = PlantillaCellColor.class)
    public String getInventario() {
        return inventario;
    }

    // Flags modificado only when a non-null value replaces null or a different value: "A" to "B"
    // sets it, "A" to "A" does not, and setting null never does; the value is stored in every
    // case.
    public void setInventario(String inventario) {
        if (inventario != null && this.inventario != null && !inventario.equals(this.inventario)
                || (inventario != null && this.inventario == null)) {
            this.modificado = true;
        }
        this.inventario = inventario;
    }

    @Override
    public String getaStock() {
        return aStock;
    }

    @GridColumn(label = "Visible APP", hAlign = GridColumn.HorizontalAlignment.CENTER, editableChecker = TrueEditable.class, width = 70,
            wrapText = false, sortable = true)
    public boolean getVisibleApp() {
        return visibleApp;
    }

    public void setVisibleApp(boolean visibleApp) {
        this.visibleApp = visibleApp;
    }

    // Has no editableChecker, unlike the Inventario and Visible APP columns.
    @GridColumn(label = "Agregar ítems", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 80,
            wrapText = false, sortable = true)
    public StockEditableEnum getAgregarItems() {
        return agregarItems;
    }

    public void setAgregarItems(StockEditableEnum agregarItems) {
        this.agregarItems = agregarItems;
    }

    @GridColumn(label = "Exportado", width = 100, wrapText = false, sortable = true)
    public String getExportado() {
        return exportado;
    }

    public void setExportado(String exportado) {
        this.exportado = exportado;
    }

    @Override
    @GridColumn(label = "Usuario", width = 100, wrapText = false, sortable = true)
    public String getUsuarioCreacion() {
        return usuarioCreacion;
    }

    @Override
    @GridColumn(label = "Fecha / Hora", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 110, wrapText = false, sortable = true)
    public Calendar getFechaHora() {
        return fechaHora;
    }

    @Override
    public void setFechaHora(Calendar fechaHora) {
        this.fechaHora = fechaHora;
    }

    @GridColumn(label = "Estado", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 100, wrapText = false, sortable = true)
    public String getEstado() {
        return estado;
    }

    @Override
    @GridColumn(label = "Depósito", width = 100, wrapText = false, sortable = true)
    public String getDepositoStr() {
        return super.getDepositoStr();
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Integer getMaxAStock() {
        return maxAStock;
    }

    public void setMaxAStock(Integer maxAStock) {
        this.maxAStock = maxAStock;
    }

    // Maps the value's shipping type code to an editable state; anything unknown falls back to SI.
    private StockEditableEnum obtenerValorEditable() {

        // Only a tipoEnvio equal to the string form of one of the three enum codes gets past this
        // check, so parseInt below never sees arbitrary text.
        if ((valor.getTipoEnvio() != null) && (valor.getTipoEnvio().equals(StockEditableEnum.SI.getCodigo().toString())
                || valor.getTipoEnvio().equals(StockEditableEnum.NO.getCodigo().toString())
                || valor.getTipoEnvio().equals(StockEditableEnum.CON_AVISO.getCodigo().toString()))) {
            // Turns the matched text back into a number and looks up the enum constant by that
            // code.
            return StockEditableEnum.valueOf(Integer.valueOf(Integer.parseInt(valor.getTipoEnvio())));
        }
        return StockEditableEnum.SI;
    }
}
