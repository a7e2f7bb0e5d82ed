/*
 * Presents one product as a row of a multiselect grid: each @GridColumn getter supplies one
 * column, and @GridColumnOrder fixes the order in which those columns appear. Most columns read
 * from the wrapped Producto, many of them through its price node, and they fall back to null, an
 * empty string or zero when a linked object is missing. Two columns come from the Grupo values
 * given to the constructor instead of the product. The copy count is the only value the row itself
 * holds and changes, so it is the one editable column.
 */
package com.brinovik.ftpos.plugin.productos.views;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.MultiselectSearchGridRow;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each entry in the order list except "selected" matches a getter below with "get" removed and the
 * next letter lowered, e.g. getCantidadDeCopias gives "cantidadDeCopias"; renaming a getter means
 * updating this list too.
 */
@Grid(multiselect = true)
@GridColumnOrder(
        order = { "selected", "descripcion", "troquel", "codigoDeBarras", "fabricante", "rubro", "stock",
                  "stockPendiente", "cantidadDeCopias", "precioVenta", "fechaPrecioVenta", "precioVentaSinImpuestos", "fechaActualizacion",
                  "precioVentaAnterior", "fechaVentaAnterior", "ventaMedia", "politicaDeVenta", "margen", "listaPrecio", "prioridad",
                  "nodoRegla", "tipoIva", "iva", "origen", "etica", "tipoReposicion", "estado", "nodoCreacion" })
public class ProductoGridRow extends MultiselectSearchGridRow implements
        OneLineBigHeaderFTPosConfiguredGridRow {

    // Set only by the three-argument constructor, and most getters use it without a null check, so
    // rows meant for display must be built with that constructor.
    private Producto producto;
    private Grupo eticaVenta;
    private Grupo origen;
    // Every row starts at one copy; setCantidadDeCopias, which pairs with the editable column
    // below, is the only place it changes.
    private BigDecimal cantDeCopias = BigDecimal.ONE;

    public ProductoGridRow() {
        super();
    }

    public ProductoGridRow(Producto producto, Grupo eticaVenta, Grupo origen) {
        super();
        this.producto = producto;
        this.eticaVenta = eticaVenta;
        this.origen = origen;
    }

    // The display text and the id both come straight from the product, so two rows wrapping the
    // same product share them.
    @Override
    public String getDisplayText() {
        return producto.getDescripcion();
    }

    @Override
    public Long getId() {
        return producto.getId();
    }

    public Producto getProducto() {
        return producto;
    }

    @GridColumn(label = "@@Descripcion", width = 220)
    public String getDescripcion() {
        return producto.getDescripcion();
    }

    @GridColumn(label = "@@Troquel", width = 60)
    public String getTroquel() {
        return producto.getCodigoTroquel();
    }

    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.ContratoProducto.codigoBarras", width = 100)
    public String getCodigoDeBarras() {
        return producto.getCodigoBarra();
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Fabricante", width = 70)
    public String getFabricante() {
        if (producto.getFabricante() != null) {
            return producto.getFabricante().getNombreCorto();
        } else {
            return "";
        }

    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Rubro", width = 70)
    public String getRubro() {
        if (producto.getRubro() != null) {
            return producto.getRubro().getNombreCorto();
        } else {
            return "";
        }

    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Stock", width = 50, numberFormatPattern = "#,##0")
    public BigDecimal getStock() {
        return producto.getStockActual();
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.StockPend", width = 50, numberFormatPattern = "#,##0")
    public BigDecimal getStockPendiente() {
        return producto.getStockPendiente();
    }

    // This is the only column given an editableChecker; TrueEditable marks it editable, and the
    // value it accepts goes through setCantidadDeCopias.
    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.copia", width = 45, editableChecker = TrueEditable.class, numberFormatPattern = "#,##0")
    public BigDecimal getCantidadDeCopias() {
        return cantDeCopias;
    }

    public void setCantidadDeCopias(BigDecimal cantDeCopias) {
        this.cantDeCopias = cantDeCopias;
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.PrecioDeVenta", width = 75, numberFormatPattern = "#,##0.00")
    public BigDecimal getPrecioVenta() {

        // The price columns that follow read from the product's price node, and most of them
        // return null when that node is absent rather than a default value.
        if (producto.getNodoPorProductoPrecio() != null) {
            return producto.getNodoPorProductoPrecio().getPrecioVenta();
        } else {
            return null;
        }

    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.FechaPrecioDeVenta", width = 75)
    public Date getFechaPrecioVenta() {
        // Both the node and its date are checked before getTime() turns the stored value into the
        // Date the column shows; either one missing gives null.
        if (producto.getNodoPorProductoPrecio() != null
                && producto.getNodoPorProductoPrecio().getFechaVigencia() != null) {
            return producto.getNodoPorProductoPrecio().getFechaVigencia().getTime();
        } else {
            return null;
        }
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.PrecioDeVentaSinImpuestos", width = 120, numberFormatPattern = "#,##0.00")
    public BigDecimal getPrecioVentaSinImpuestos() {
        // Zero is treated as no price: 0.00 gives null, while 12.50 is returned as it is.
        if (BigDecimalUtils.nonZero(producto.getPrecioVentaNodoSinIVA())) {
            return producto.getPrecioVentaNodoSinIVA();
        } else {
            return null;
        }

    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.FechaActualizacion", width = 75)
    public Date getFechaActualizacion() {
        if (producto.getNodoPorProductoPrecio() != null
                && producto.getNodoPorProductoPrecio().getFechaActualizacion() != null) {
            return producto.getNodoPorProductoPrecio().getFechaActualizacion().getTime();
        } else {
            return null;
        }
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.PrecioDeVentaAnterior", width = 75, numberFormatPattern = "#,##0.00")
    public BigDecimal getPrecioVentaAnterior() {
        if (producto.getNodoPorProductoPrecio() != null) {
            return producto.getNodoPorProductoPrecio().getPrecioVentaAnterior();
        } else {
            return null;
        }

    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.FechaDeVentaAnterior", width = 75)
    public Date getFechaVentaAnterior() {
        if (producto.getNodoPorProductoPrecio() != null
                && producto.getNodoPorProductoPrecio().getFechaVigenciaAnterior() != null) {
            return producto.getNodoPorProductoPrecio().getFechaVigenciaAnterior().getTime();
        } else {
            return null;
        }
    }

    // Unlike the price columns, a missing replenishment node gives BigDecimal.ZERO, not null, and
    // the pattern shows five decimals.
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.VentaMedia", width = 75, numberFormatPattern = "###0.00000")
    public BigDecimal getVentaMedia() {
        if (producto.getNodoPorProdRepos() != null) {
            return producto.getNodoPorProdRepos().getVmd();
        } else {
            return BigDecimal.ZERO;
        }
    }

    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.PoliticaDeVenta", width = 80)
    public String getPoliticaDeVenta() {
        // Only the policy's name is shown, and a missing node or policy gives null.
        if (producto.getNodoPorProductoPrecio() != null
                && producto.getNodoPorProductoPrecio().getTipoPoliticaVenta() != null) {
            return producto.getNodoPorProductoPrecio().getTipoPoliticaVenta().getNombre();
        } else {
            return null;
        }

    }

    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.Margen", width = 45, numberFormatPattern = "#,##0.00")
    public BigDecimal getMargen() {
        if (producto.getNodoPorProductoPrecio() != null) {
            return producto.getNodoPorProductoPrecio().getMargen();
        } else {
            return null;
        }

    }

    @GridColumn(label = "@@ListaDePrecio", width = 75)
    public String getListaPrecio() {
        if (producto.getNodoPorProductoPrecio() != null
                && producto.getNodoPorProductoPrecio().getListaPrecio() != null) {
            return producto.getNodoPorProductoPrecio().getListaPrecio().getNombre();
        } else {
            return null;
        }

    }

    // The priority is converted with toString(), and a missing node or priority gives "" rather
    // than null, as the text columns outside the price node do.
    @GridColumn(label = "@@Prioridad", width = 55)
    public String getPrioridad() {
        if (producto.getNodoPorProductoPrecio() != null
                && producto.getNodoPorProductoPrecio().getPrioridad() != null) {
            return producto.getNodoPorProductoPrecio().getPrioridad().toString();
        } else {
            return "";
        }

    }

    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Productos.NodoRegla", width = 70)
    public String getNodoRegla() {
        // The node's name is returned here, not the node itself; a missing price node or node
        // gives null.
        if (producto.getNodoPorProductoPrecio() != null
                && producto.getNodoPorProductoPrecio().getNodo() != null) {
            return producto.getNodoPorProductoPrecio().getNodo().getNombre();
        } else {
            return null;
        }

    }

    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TipoIVA", width = 60)
    public String getTipoIva() {
        if (producto.getTipoAlicuotaIva() != null) {
            return producto.getTipoAlicuotaIva().getNombre();
        } else {
            return null;
        }

    }

    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalIVALabel", width = 60)
    public BigDecimal getIva() {
        // Only the rate is checked for null here; the tax-type node itself is used directly, so
        // the product must have one.
        if (producto.getNodoPorTipoAlicuotaIva().getAlicuota() != null) {
            return producto.getNodoPorTipoAlicuotaIva().getAlicuota();
        } else {
            return null;
        }

    }

    @GridColumn(label = "@@Origen", width = 70)
    public String getOrigen() {
        // This column and getEtica read the Grupo objects passed to the constructor, not the
        // product, and show "" when that group is null.
        if (origen != null) {
            return origen.getNombreCorto();
        } else {
            return "";
        }

    }

    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.subtitle.EticaVenta", width = 70)
    public String getEtica() {
        if (eticaVenta != null) {
            return eticaVenta.getNombreCorto();
        } else {
            return "";
        }
    }

    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Productos.tipoReposicion", width = 70)
    public String getTipoReposicion() {
        // The type comes from the replenishment-policy node returned by
        // getNodoPorProdReposMasCercanoPoliticaReposicion; a missing node or type gives "".
        if (producto.getNodoPorProdReposMasCercanoPoliticaReposicion() != null
                && producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getTipoReposicion() != null) {
            return producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getTipoReposicion()
                    .getNombre();
        } else {
            return "";
        }
    }

    @GridColumn(label = "@@com.brinovik.ftpos.Estado", width = 45)
    public String getEstado() {
        if (producto.getEstado() != null) {
            return producto.getEstado().getNombre();
        } else {
            return "";
        }
    }

    @GridColumn(label = "@@NodoCreacion", width = 80)
    public String getNodoCreacion() {
        // There is no null check, so the product must have a creation node.
        return producto.getNodoCreacion().getNombreNodo();
    }

    // Each call returns a new, empty, mutable list.
    public static List<ProductoGridRow> getList() {
        return new ArrayList<ProductoGridRow>();
    }

}
