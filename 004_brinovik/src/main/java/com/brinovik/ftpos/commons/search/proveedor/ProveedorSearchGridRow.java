/*
 * Builds one supplier row for a search grid from an EntidadThin, copying its code, short name and
 * name and keeping only the id of its state. Every column getter carries the same two adapters, so
 * a supplier whose state id matches Estado.BAJA or Estado.INACTIVO gets a red or light red
 * background and a matching tooltip in each cell, while other states get neither. GridColumnOrder
 * fixes the left-to-right order of the four columns by property name.
 */
package com.brinovik.ftpos.commons.search.proveedor;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.modelo.Estado;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order={"nombre", "nombreCorto", "codigo_rapido", "codigo"})
public class ProveedorSearchGridRow extends EntidadBaseSearchGridRow<EntidadThin> {

    private String codigo;
    private String nombreCorto;
    private String nombre;
    private String codigo_rapido;
    // State id is captured once at construction and is final, so later setter calls on the other
    // fields never change the row's colour or tooltip.
    private final Long estado;

    final static String TOOLTIP_BAJA = "Este proovedor fue dado de BAJA";
    final static String TOOLTIP_INACTIVO = "Este proveedor se encuentra INACTIVO";

    // BAJA is checked before INACTIVO; returning null leaves the cell without a colour from this
    // adapter, which is also the outcome when the state id is null.
    public static class EstadoCellColor extends CellColorAdapter<ProveedorSearchGridRow>{

        public Color getBackgroundColor(ProveedorSearchGridRow row) {
            if (Estado.BAJA.equals(row.estado))
                return GUIHelper.COLOR_RED;
            else if (Estado.INACTIVO.equals(row.estado))
                return GUIHelper.COLOR_LIGHT_RED;
            else
                return null;
        }

    }

    // Mirrors EstadoCellColor branch for branch, so a cell's colour and tooltip always describe
    // the same state.
    public static class NombreToolTipText extends ToolTipTextAdapter<ProveedorSearchGridRow>{

        public String getText(ProveedorSearchGridRow row) {
            if (Estado.BAJA.equals(row.estado))
                return TOOLTIP_BAJA;
            else if (Estado.INACTIVO.equals(row.estado))
                return TOOLTIP_INACTIVO;
            else
                return null;
        }

    }

    public ProveedorSearchGridRow(EntidadThin proveedor) {
        super(proveedor);
        setCodigo(proveedor.getCodigo());
        setNombreCorto(proveedor.getNombreCorto());
        setNombre(proveedor.getNombre());
        // A supplier without an Estado yields a null id, which neither adapter matches.
        this.estado = (proveedor.getEstado() != null) ? proveedor.getEstado().getId() : null;
    }

    @GridColumn(label = "Código", width = 100, wrapText = false, sortable = true,
            cellColor = EstadoCellColor.class,
            cellToolTipText = NombreToolTipText.class)
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @GridColumn(label = "Nombre Corto", width = 150, wrapText = false, sortable = true,
            cellColor = EstadoCellColor.class,
            cellToolTipText = NombreToolTipText.class)
    public String getNombreCorto() {
        return nombreCorto;
    }

    public void setNombreCorto(String nombreCorto) {
        this.nombreCorto = nombreCorto;
    }

    @GridColumn(label = "Nombre", width = 250, wrapText = false, sortable = true,
            cellColor = EstadoCellColor.class, cellToolTipText = NombreToolTipText.class)
    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    // The text shown for the selected supplier is its full name, while getDisplayTextCorto gives
    // the short name.
    public String getDisplayText() {
        return getNombre();
    }

    public String getDisplayTextCorto() {
        return getNombreCorto();
    }

    @GridColumn(label = "Código rápido", width = 100, wrapText = false, sortable = true,
    		cellColor = EstadoCellColor.class, cellToolTipText = NombreToolTipText.class)
	public String getCodigo_rapido() {
		return codigo_rapido;
	}

	public void setCodigo_rapido(String codigo_rapido) {
		this.codigo_rapido = codigo_rapido;
	}
	
}
