/*
 * Builds a pivot grid with one row per sale point and one column per print type; each cell shows
 * the device assigned to that pair. crearGrilla must run first, because it stores the assignment
 * rows and derives the sale points, the sorted types and the column names. RowDataProvider,
 * crearRowsGrillaDinamica and setDirty then read these by position. The types and a second
 * reference to the rows are static, so the colouring class can reach them without an instance.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.DynamicColumn;
import com.brinovik.ftpos.grid.GridDynamicBuilder;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class AsignacionGridHelper {
	private transient Logger logger = Logger.getLogger(AsignacionGridHelper.class);

    private String[] propertyNames;

    private AsignacionBodyLayerStack bodyLayer;

    /**
     * Maps column property names to header labels: "puestoVenta" plus one
     * "tipoImpresion.<description>" key per print type.
     */
    private final Map<String, String> propertyToLabels = new HashMap<String, String>();

    private final List<String> columnsIgnored = new ArrayList<String>();

    private List<AsignacionRow> rowsConfiguracion = null;
    /**
     * Static copy of the rows last passed to crearGrilla, read by DispositivoColor, which has no
     * helper instance.
     */
    private static List<AsignacionRow> rowsConfiguracionStatic = null;
    /**
     * Static, so it is shared by every helper instance; each initVars clears and refills it, and
     * the newest grid replaces the types an older grid uses.
     */
    private static final List<TipoImpresion> tiposImpresion = new ArrayList<TipoImpresion>();
    private final List<PuestoVentaThin> puestosVenta = new ArrayList<PuestoVentaThin>();

    public void setRows(List<AsignacionRow> rows) {
    	rowsConfiguracion = rows;
    }
    
    private void initVars() {
    	propertyToLabels.clear();
    	propertyToLabels.put("puestoVenta", "Puesto de Venta");
    	
    	puestosVenta.clear();
    	tiposImpresion.clear();
    	
    	// Throws if crearGrilla has not supplied the rows yet.
    	AsignacionRow[] arrayConfiguration = 
    			rowsConfiguracion.toArray(new AsignacionRow[0]);
    	
    	// Natural order sorts by the wrapped DispositivoPuesto, so the sale points are gathered in
    	// that order.
    	Arrays.sort(arrayConfiguration);
    	
    	for (AsignacionRow r : arrayConfiguration) {
    		if (!puestosVenta.contains(r.getPuestoVenta()))
    			puestosVenta.add(r.getPuestoVenta());

    		// ArrayList.add always returns true, so each type not seen before gets a label entry.
    		if (!tiposImpresion.contains(r.getTipoImpresion()) && tiposImpresion.add(r.getTipoImpresion())) {
        		propertyToLabels.put("tipoImpresion." + r.getTipoImpresion().getDescripcion(), r.getTipoImpresion().getDescripcion());
    		}
    	}
    	Collections.sort(tiposImpresion);

		// "puestoVenta" sorts before every "tipoImpresion." key, so column 0 is always the sale
		// point, followed by the types ordered by description.
		propertyNames = propertyToLabels.keySet().toArray(new String[0]);
		Arrays.sort(propertyNames);
    }

    public static class DispositivoColor extends CellColorAdapter {
        @Override
		public Color getBackgroundColor(final Object cell) {
        	// The cell arrives as a list holding the device, the row map and the column index, in
        	// that order.
        	List<Object> cellRow = (List<Object>)cell;
            if (cellRow.get(0) instanceof Dispositivo) {
                Dispositivo dispositivo = (Dispositivo) cellRow.get(0);

                HashMap<String, Object> row = (HashMap<String, Object>)cellRow.get(1);
                int col = (Integer)cellRow.get(2);

                /* Buscar valor de la fila para este tipo de impresion y puesto. */
                DispositivoPuesto dp = null;
                PuestoVentaThin puestoVenta = (PuestoVentaThin)row.get("puestoVenta");
				// Column 0 is the sale point, so type columns start at index 1.
				TipoImpresion tipo = tiposImpresion.get(col-1);
        		if (puestoVenta != null && tipo != null && puestoVenta instanceof PuestoVentaThin && tipo instanceof TipoImpresion) {
        			
    				for (AsignacionRow r : rowsConfiguracionStatic) {
    					if (r.getPuestoVenta().equals(puestoVenta) && r.getTipoImpresion().equals(tipo)) {
    						dp = r.getDispositivoPuesto();
    						break;
    					}
        			}
    			}
                // Priority: yellow for an assignment copied from the parent sale point, gray for
                // an inactive device, light red when estadoDispositivo is 0. Otherwise null leaves
                // the default colour.
                if (dp != null && dp.getCopiaPuestoPadre())	return GUIHelper.COLOR_LIGHT_YELLOW;
                else if (dispositivo != null && !Estado.ACTIVO.equals(dispositivo.getEstado().getId()))
                    return GUIHelper.COLOR_GRAY;
                else if (dispositivo != null && dispositivo.getEstadoDispositivo().equals((short) 0))
                    return GUIHelper.COLOR_LIGHT_RED;
            }
            return null;
        }
    }

    public class RowDataProvider implements IDataProvider {

        /**
         * Example: col 2, row 0 yields the DispositivoPuesto of the first matching assignment for
         * the first sale point and the second print type. Any exception, such as an index out of
         * range, is logged and gives null.
         */
        public Object getDataValue(int col, int row) {
        	try {
        		PuestoVentaThin puesto = puestosVenta.get(row);
            	if (col == 0) return puesto;
            	
            	TipoImpresion tipo = tiposImpresion.get(col-1);
            	
        		for (AsignacionRow r : rowsConfiguracion) {
        			if (r.getPuestoVenta().equals(puesto) && r.getTipoImpresion().equals(tipo)){
        				return r.getDispositivoPuesto();
        			}
        		}
	    		return null;
        	} catch (Exception e) {
        		logger.error(e.getMessage(), e);
            	return null;
        	}
        }

        /**
         * Edits are discarded; devices are assigned through setDirty.
         */
        public void setDataValue(int col, int row, Object newValue) {
        }

        public int getColumnCount() {
        	// One leading column for the sale point, plus one per print type.
        	return tiposImpresion.size() + 1;
        }

        public int getRowCount() {
        	return puestosVenta.size();
        }
    }

    public class ColumnHeaderLayerStack extends AbstractLayerTransform {
        public ColumnHeaderLayerStack(final IDataProvider dataProvider) {
            final DataLayer dataLayer = new DataLayer(dataProvider);
            // The body holds the rows of the last crearGrilla call. The header tracks the body's
            // selection layer.
            bodyLayer = new AsignacionBodyLayerStack(new RowDataProvider());
            final ColumnHeaderLayer colHeaderLayer = new ColumnHeaderLayer(dataLayer, bodyLayer, bodyLayer.getSelectionLayer());
            setUnderlyingLayer(colHeaderLayer);
        }
    }

    public GridDynamicBuilder crearGrilla(Composite parent, List<AsignacionRow> rowsConfiguracion) {
    	setRows(rowsConfiguracion);
    	rowsConfiguracionStatic = rowsConfiguracion;
    	initVars();

        // Cells are coloured by DispositivoColor, and rows are HashMaps keyed by property name, as
        // crearRowsGrillaDinamica builds them.
        return new GridDynamicBuilder(parent, crearDynamicColums(), columnsIgnored, DispositivoColor.class, HashMap.class);
    }

    private List<DynamicColumn> crearDynamicColums() {
    	final List<DynamicColumn> dinamicRows = new ArrayList<DynamicColumn>();

       	for (String name : propertyNames) {
            DynamicColumn dc = new DynamicColumn(name, propertyToLabels.get(name), null, null, null);
           	dinamicRows.add(dc);
        }

    	return dinamicRows;
    }

    /**
     * Each map keys the sale point under the first column name and, for each type column, the
     * device of the matching row; a pair with no row leaves its key absent.
     */
    public List<HashMap<String, Object>> crearRowsGrillaDinamica() {
    	final List<HashMap<String, Object>> dinamicRows = new ArrayList<HashMap<String, Object>>();
    	for (PuestoVentaThin puesto : puestosVenta) {
			final HashMap<String, Object> objects = new HashMap<String, Object>();
			int index = 0;
	       	for (String columna : propertyNames) {
	       		// El primer valor siempre es la descripcion del puesto de venta.
	       		if (index == 0) objects.put(columna, puesto);
	       		else {
	       			TipoImpresion tipo = tiposImpresion.get(index-1);
	       	    	// The loop does not stop at a match, so if several rows share a sale point and
	       	    	// type, the last one's device is kept.
	       	    	for (AsignacionRow r : rowsConfiguracion) {
	       	    		if (r.getPuestoVenta().equals(puesto) && r.getTipoImpresion().equals(tipo)){
	       	    			objects.put(columna, r.getDispositivo());
	       				}
	       			}
	       		}

           		index++;
           	}
           	dinamicRows.add(objects);
        }
    	return dinamicRows;
    }

	/**
	 * tipoImpresion is a column property name, not a description. It is mapped to its label, and
	 * the first row with that sale point and description gets the device and is marked dirty. A
	 * blank name, a null sale point or an unknown key changes nothing.
	 */
	public void setDirty(Dispositivo dispositivo, PuestoVentaThin puestoVenta, String tipoImpresion) {
		String descTipoImpresion = propertyToLabels.get(tipoImpresion);
		if (StringUtils.isNotBlank(tipoImpresion) && puestoVenta != null) {
	    	for (AsignacionRow r : rowsConfiguracion) {
				if (r.getPuestoVenta().equals(puestoVenta) && r.getTipoImpresion().getDescripcion().equals(descTipoImpresion)){
					r.setDispositivo(dispositivo);
					return;
				}
			}
		}
	}
}
