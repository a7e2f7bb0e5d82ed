/*
 * Adapts one Producto to a grid row. Each getter marked with GridColumn supplies one cell, and the
 * class-level annotations set the row height, one text line per row and the column order for
 * GridAnnotatedBuilder. Getters read the wrapped product on each call, so a row shows the
 * product's current values. AutoconsultaView builds its product grid from this class.
 */
package com.brinovik.ftpos.plugin.autoconsulta.views;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.grid.annotation.GridStyle;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Rows are 48 pixels high to fit the thumbnails; the order list names columns by their getters'
 * property names.
 */
@Grid
@GridStyle(rowHeight = 48, rowTextLines = 1)
@GridColumnOrder(order = { "thumbnail", "nombre", "precio", "precioSinImpuestos", "fabricante", "observacion", "nodoCreacion" })
public class ProductoGridRow {

        // Wrapped product; every column getter reads it.
        private Producto producto;
        public ProductoGridRow() {

        }
        public ProductoGridRow(Producto producto) {
                this.producto = producto;
        }

        public Producto getProducto() {
                return producto;
        }

        // FalseEditable keeps the cell read-only; the image is centred in a 64-pixel column.
        @GridColumn (label="Imagen", hAlign=GridColumn.HorizontalAlignment.CENTER, vAlign=GridColumn.VerticalAlignment.MIDDLE, width=64, editableChecker= FalseEditable.class)
        public Image getThumbnail() {
                Imagen imagen = producto.getImagen();
                if (imagen != null) {
                        // Builds the SWT image on Display.getCurrent, which SWT gives only on the
                        // UI thread, so this runs during grid painting there; a product with no
                        // image gets an empty cell.
                        return ImageUtilsSWT.getSWTImage(Display.getCurrent(), imagen.getThumbnail());
                }
                return null;
        }


        @GridColumn (width = 250, label = "Producto", wrapText=true)
        public String getNombre() {
                // Collapses runs of spaces into one, so "Cafe   molido  1kg" becomes "Cafe molido
                // 1kg"; tabs and other whitespace are left alone.
                return producto.getDescripcion().replaceAll("[ ]+", " ");
        }

        // Two decimals with grouping, so 1234.5 shows as 1,234.50 with English separators.
        @GridColumn (label = "Precio", width = 60, numberFormatPattern="#,##0.00")
        public BigDecimal getPrecio() {
                return producto.getPrecioVentaNodo();
        }

        @GridColumn (label = "Fabricante")
        public String getFabricante() {
                // A missing manufacturer shows as an empty string rather than null.
                if (producto.getFabricante() != null) {
                        return producto.getFabricante().getNombre();
                }
                return "";
        }

        @GridColumn (label = "Precio Sin Imp.", width = 80, numberFormatPattern="#,##0.00")
        public BigDecimal getPrecioSinImpuestos() {
                // Returns null when BigDecimalUtils.nonZero rejects the tax-free price, so the
                // cell stays empty instead of showing 0.00.
                if (BigDecimalUtils.nonZero(producto.getPrecioVentaNodoSinIVA())) {
                        return producto.getPrecioVentaNodoSinIVA();
                }
                return null;
        }

        @GridColumn (label = "Observación")
        public String getObservacion() {
                return producto.getObservacion();
        }

        @GridColumn (label = "Creado", width = 100)
        public String getNodoCreacion() {
                return producto.getNodoCreacion().getNombreNodo();
        }

        @GridColumn (label = "Stock", width = 45, numberFormatPattern = "#,##0")
        public Image getStock() {
                if (producto.getStockActual() != null) {
                        // Positive stock gives the success icon, while zero or negative stock
                        // gives the delete icon: 3 gives success, 0 and -2 give delete. Unknown
                        // stock gives no icon.
                        return (BigDecimal.ZERO.compareTo(producto.getStockActual()) < 0) ? NotificationType.SUCCESS.getImage() : NotificationType.DELETE.getImage();
                }
                return null;
        }

        // Returns a new, empty, mutable list for callers to fill with rows.
        public static List<ProductoGridRow> getList() {
                return new ArrayList<ProductoGridRow>();
        }
}
