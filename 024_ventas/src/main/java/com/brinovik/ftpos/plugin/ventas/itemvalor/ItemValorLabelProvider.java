/*
 * Table label provider that turns each ItemValor into column text by column index: the product
 * name, the quantity, and formatted decimals for price, discount, stock quantity and total, with
 * discount also filling columns 5 and 6. No column gets an image.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ItemValorLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;

    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // The cast throws if the viewer holds any element that is not an ItemValor.
        ItemValor itemValor = (ItemValor) element;
        switch (columnIndex) {
        case 0:
            // A row without a product shows null text in the name column.
            if (itemValor.getProducto() != null) {
                return itemValor.getProducto().getNombre();
            } else {
                return null;
            }
        case 1:
            // Quantity is shown through String.valueOf, not through the decimal formatter used by
            // the other numeric columns.
            return String.valueOf(itemValor.getCantidad());
        case 2:
            return ApplicationConfigurationsFormatters.formatDecimal(itemValor.getPrecio());
        case 3:
            return ApplicationConfigurationsFormatters.formatDecimal(itemValor.getDescuento());
        case 4:
            return ApplicationConfigurationsFormatters.formatDecimal(itemValor.getCantidadStock());
        case 5:
            return ApplicationConfigurationsFormatters.formatDecimal(itemValor.getDescuento());
        case 6:
            return ApplicationConfigurationsFormatters.formatDecimal(itemValor.getDescuento());
        case 7:
            return ApplicationConfigurationsFormatters.formatDecimal(itemValor.getTotal());

        default:
            // Any index outside 0 to 7 throws, so the table can have at most eight columns.
            throw new RuntimeException("Should not happen");
        }
    }
}
