/*
 * Static helpers that build a dynamic stock grid with one row per product and one column per
 * branch. getColumns produces a "Producto" column followed by one column per branch in list order.
 * crearRowsGrillaDinamica then fills each row as a map from column name to value, reading the
 * stock for branch index-1 at column index.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.DynamicColumn;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterconsultaStockConfigHelper {

    public static List<DynamicColumn> getColumns(List<Nodo> sucursales) {
        List<DynamicColumn> columns = new ArrayList<DynamicColumn>();
        DynamicColumn dc = new DynamicColumn("Producto", null, null, null, null);
        columns.add(dc);
        for (Nodo sucursal : sucursales) {
            // The short-or-normal name is used as the second argument only when the name has more
            // than 5 characters. A 6-letter name like "Centro" takes it, while "Sur" keeps its own
            // name. Stock columns are typed Integer and use the "#,##0" pattern.
            DynamicColumn dcsuc = new DynamicColumn(
                    sucursal.getNombre(),
                    sucursal.getNombre().length() > 5 ? sucursal.getNombreCortoONormal() : sucursal.getNombre(),
                    null,
                    Integer.class,
                    "#,##0");
            columns.add(dcsuc);
        }

        return columns;
    }

    /**
     * Unlike getColumns, every branch header here always uses the short-or-normal name.
     */
    public static String[] getColumnNames(List<Nodo> sucursales) {
        List<String> columns = new ArrayList<String>();
        columns.add("Producto");
        for (Nodo sucursal : sucursales) {
            columns.add(sucursal.getNombreCortoONormal());
        }

        return columns.toArray(new String[0]);
    }

    /**
     * Column positions must match the sucursales list order exactly, as getColumns produces them.
     * Column 0 holds the product name, and column i reads the stock of sucursales[i-1].
     */
    public static List<HashMap<String, Object>> crearRowsGrillaDinamica(List<Producto> productos, List<Nodo> sucursales, List<DynamicColumn> columns, InterconsultaStockResult interconsultaStockResult) {
        List<HashMap<String, Object>> dinamicRows = new ArrayList<HashMap<String, Object>>();

        for (Producto producto : productos) {
            HashMap<String, Object> objects = new HashMap<String, Object>();
            int index = 0;
            for (DynamicColumn columna : columns) {

                if (index == 0) {
                    objects.put(columna.getName(), producto.getNombre());
                } else {
                    // The stock text is used first, with an empty text shown as "0". Only a null
                    // text falls back to the numeric stock, so the same map can hold a String for
                    // one branch and an Integer for another.
                    String string = interconsultaStockResult.getStockString(producto.getId(), sucursales.get(index - 1).getId().intValue());
                    if (string != null)
                        objects.put(columna.getName(), string.isEmpty() ? "0" : string);
                    else
                        objects.put(columna.getName(), interconsultaStockResult.getStock(producto.getId(),sucursales.get(index - 1).getId()).intValue());
                }

                index++;
            }
            dinamicRows.add(objects);
        }

        return dinamicRows;
    }
}
