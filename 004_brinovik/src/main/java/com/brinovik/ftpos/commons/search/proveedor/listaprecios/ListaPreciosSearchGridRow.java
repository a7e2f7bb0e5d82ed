/*
 * Holds one price-list result row: the supplier, the price list, and the prices and offer data
 * that ListaPreciosAsyncProvider computes. Each GridColumn getter becomes a column in the order
 * GridColumnOrder gives. The nombreLista, fechaModificacion and fechaVigencia columns and the
 * display text are read straight from the ListaPrecio, so setListaPrecio must be called before the
 * grid renders the row. Cell colours compare the list's id with the preferred list id given at
 * construction: most columns turn light green on a match, and the list name column also turns
 * light red when the list has no id.
 */
package com.brinovik.ftpos.commons.search.proveedor.listaprecios;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;

import java.math.BigDecimal;
import java.util.Calendar;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = { "nombreProveedor", "provHabilitado", "nombreLista", "precioCosto", "precioSugerido", "precioBase", "tipoPrecio", "fechaModificacion", "fechaVigencia",
        "prioridad", "condicion", "plazo", "precioCompra", "condicionOferta", "precioOferta", "inicioOferta", "finOferta", "unidadesMinimasOferta", "porcentajeOferta" })
public class ListaPreciosSearchGridRow extends AbstractBasicSearchGridRow<Basic> implements OneLineBigHeaderFTPosConfiguredGridRow {

    // Supplier id copied in by the provider, not a price-list id.
    private Long id;
    private String nombreProveedor;

    private BigDecimal precioCosto;
    private BigDecimal precioSugerido;
    private BigDecimal precioBase;

    // tipoPrecio holds a purchase policy as text, and prioridad is text so that "-" can stand for
    // no priority.
    private String tipoPrecio;
    private String prioridad;
    private String condicion;
    // Plazo and every offer field below stay null for rows without an offer.
    private Long plazo;

    private BigDecimal precioCompra;

    private String condicionOferta;
    private BigDecimal precioOferta;

    private Calendar inicioOferta;
    private Calendar finOferta;
    private BigDecimal unidadesMinimasOferta;
    private BigDecimal porcentajeOferta;
    private boolean provHabilitado;
    
    private ListaPrecio listaPrecio;
    // Compared with listaPrecio's id for highlighting; a null value turns highlighting off.
    private Long idListaPrecioPreferida;
    
    private Entidad proveedor;

    public static class ListaPrecioPreferidaCellColor extends CellColorAdapter<ListaPreciosSearchGridRow> {

        static Color GREEN = GUIHelper.COLOR_LIGHT_GREEN;

        /**
         * Static so the other adapter can reuse it. Returns GREEN only when both ids are non-null
         * and equal: a preferred id of 7 with a list id of 7 gives green, while a list id of 8 or
         * null gives null, meaning no colour from this adapter.
         */
        public static Color obtenerBackgroundColor(final ListaPreciosSearchGridRow row) {
            if (row.getIdListaPrecioPreferida() == null)
                return null;
            if (row.getListaPrecio() == null || row.getListaPrecio().getId() == null)
                return null;
            
            return (row.getIdListaPrecioPreferida().equals(row.getListaPrecio().getId()))
                    ? GREEN
                    : null;
        }

        @Override
        public Color getBackgroundColor(final ListaPreciosSearchGridRow row) {
            return obtenerBackgroundColor(row);
        }
    }
    
    // Used only on the list name column. A list whose id is null gets light red; otherwise the
    // same preferred-list green rule applies, so a row cannot get both colours.
    public static class ProveedorFavoritoSinListaPrecioCellColor extends CellColorAdapter<ListaPreciosSearchGridRow> {

        static Color RED = GUIHelper.COLOR_LIGHT_RED;

        @Override
        public Color getBackgroundColor(final ListaPreciosSearchGridRow row) {
            // Requires listaPrecio to be set; only its id may be null.
            return (row.getListaPrecio().getId() == null)
                    ? RED
                    : ListaPrecioPreferidaCellColor.obtenerBackgroundColor(row);
        }
    }
    
    // This is the only field set at construction; everything else arrives later through setters.
    public ListaPreciosSearchGridRow(Long idListaPrecioPreferida) {
        this.idListaPrecioPreferida = idListaPrecioPreferida;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @GridColumn(label = "Nombre Proveedor", width = 150, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public String getNombreProveedor() {
        return nombreProveedor;
    }

    public void setNombreProveedor(String nombreProveedor) {
        this.nombreProveedor = nombreProveedor;
    }

    // Boolean column holding the supplier's enabled flag as read when the row was built.
    @GridColumn(label = "Hab", width = 40, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
	public boolean isProvHabilitado() {
		return provHabilitado;
	}

	public void setProvHabilitado(boolean provHabilitado) {
		this.provHabilitado = provHabilitado;
	}
    
    // Not stored: the name is read from the current list each time.
    @GridColumn(label = "Nombre Lista", width = 200, wrapText = false, sortable = true, cellColor = ProveedorFavoritoSinListaPrecioCellColor.class)
    public String getNombreLista() {
        return listaPrecio.getNombre();
    }

    // Always the item's cost, whatever the policy.
    @GridColumn(label = "Precio Costo", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public BigDecimal getPrecioCosto() {
        return precioCosto;
    }
    
    public void setPrecioCosto(BigDecimal precioCosto) {
        this.precioCosto = precioCosto;
    }
    
    @GridColumn(label = "Precio Sugerido", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public BigDecimal getPrecioSugerido() {
        return this.precioSugerido;
    }
    
    public void setPrecioSugerido(BigDecimal precioSugerido) {
        this.precioSugerido = precioSugerido;
    }
    
    // The cost or the suggested price, depending on the rule's policy; the provider also uses it
    // as the fallback offer price.
    @GridColumn(label = "Precio Base", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public BigDecimal getPrecioBase() {
        return this.precioBase;
    }

    public void setPrecioBase(BigDecimal precioBase) {
        this.precioBase = precioBase;
    }

    @GridColumn(label = "Tipo de Precio", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public String getTipoPrecio() {
        return tipoPrecio;
    }

    public void setTipoPrecio(String tipoPrecio) {
        this.tipoPrecio = tipoPrecio;
    }

    // Both dates come from the price list, so every row of the same list shows the same values.
    @GridColumn(label = "Fecha Modificacion", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public Calendar getFechaModificacion() {
        return this.listaPrecio.getFechaModificacion();
    }

    @GridColumn(label = "Fecha Vigencia", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public Calendar getFechaVigencia() {
        return this.listaPrecio.getFechaVigencia();
    }

    // Right-aligned like a number even though the value is a string.
    @GridColumn(label = "Prioridad", width = 100, wrapText = false, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT, cellColor = ListaPrecioPreferidaCellColor.class)
    public String getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(String prioridad) {
        this.prioridad = prioridad;
    }

    @GridColumn(label = "Condicion", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public String getCondicion() {
        return condicion;
    }

    public void setCondicion(String condicion) {
        this.condicion = condicion;
    }

    @GridColumn(label = "Plazo", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public Long getPlazo() {
        return plazo;
    }

    public void setPlazo(Long plazo) {
        this.plazo = plazo;
    }

    // The item's cost for direct prices, otherwise the condition's computed purchase price.
    @GridColumn(label = "Precio Compra", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public BigDecimal getPrecioCompra() {
        return precioCompra;
    }

    public void setPrecioCompra(BigDecimal precioCompra) {
        this.precioCompra = precioCompra;
    }

    // A label such as "3X2" or "-10%", or empty when the offer has neither discount.
    @GridColumn(label = "Condición Oferta", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public String getCondicionOferta() {
        return condicionOferta;
    }

    public void setCondicionOferta(String condicionOferta) {
        this.condicionOferta = condicionOferta;
    }

    // The offer price after the bundle or percentage discount computed in
    // ListaPreciosAsyncProvider.
    @GridColumn(label = "Precio Oferta", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public BigDecimal getPrecioOferta() {
        return precioOferta;
    }

    public void setPrecioOferta(BigDecimal precioOferta) {
        this.precioOferta = precioOferta;
    }

    @GridColumn(label = "Inicio Oferta", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public Calendar getInicioOferta() {
        return inicioOferta;
    }

    public void setInicioOferta(Calendar inicioOferta) {
        this.inicioOferta = inicioOferta;
    }

    @GridColumn(label = "Fin Oferta", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public Calendar getFinOferta() {
        return finOferta;
    }

    public void setFinOferta(Calendar finOferta) {
        this.finOferta = finOferta;
    }

    @GridColumn(label = "Unidades Minimas Oferta", width = 150, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public BigDecimal getUnidadesMinimasOferta() {
        return unidadesMinimasOferta;
    }

    public void setUnidadesMinimasOferta(BigDecimal unidadesMinimasOferta) {
        this.unidadesMinimasOferta = unidadesMinimasOferta;
    }

    @GridColumn(label = "Porcentaje Oferta", width = 100, wrapText = false, sortable = true, cellColor = ListaPrecioPreferidaCellColor.class)
    public BigDecimal getPorcentajeOferta() {
        return porcentajeOferta;
    }

    public void setPorcentajeOferta(BigDecimal porcentajeOferta) {
        this.porcentajeOferta = porcentajeOferta;
    }

    // The text used for the selected row is the list's name, so this also requires listaPrecio.
    @Override
    public String getDisplayText() {
        return listaPrecio.getNombre();
    }

	public ListaPrecio getListaPrecio() {
		return listaPrecio;
	}

	public void setListaPrecio(ListaPrecio listaPrecio) {
		this.listaPrecio = listaPrecio;
	}

	public Long getIdListaPrecioPreferida() {
		return idListaPrecioPreferida;
	}

	// Changing this later changes which rows the adapters colour green at the next render.
	public void setIdListaPrecioPreferida(Long idListaPrecioPreferida) {
		this.idListaPrecioPreferida = idListaPrecioPreferida;
	}

	public Entidad getProveedor() {
		return proveedor;
	}

	public void setProveedor(Entidad proveedor) {
		this.proveedor = proveedor;
	}
	
}
