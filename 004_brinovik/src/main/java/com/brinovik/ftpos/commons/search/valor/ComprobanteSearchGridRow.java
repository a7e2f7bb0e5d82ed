/*
 * Adapts one OperacionValor into a row of the multi-select comprobante search grid. Annotated
 * getters read each column from the row's valor or its operación, and nested classes supply cell
 * colors, tooltips and selection editability. setOperacionValor swaps the base entity and clears
 * the detalleLeido and entidadesLeidas flags, which callers set again once the matching data is
 * loaded. Until detalleLeido is true, the tipo cell shows gray with a "not read" tooltip instead
 * of scanning the operación's valores for online validations, undelivered vales and forced
 * coverage. A row can also hold child rows for items and operation valores, and a static flag
 * shared by every row records multiple selection.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;

/**
 * Each key matches an annotated getter's property name (isSelected gives selected, getVersionTS
 * gives versionTS) and sets the column order.
 */
@GridColumnOrder(order={"selected",
						"fecha",
						"numero",
						"tipo",
						"estado",
						"anulacion",
						"letra",
						"monto",
						"tipoEnvio",
						"numeroRendicion",
						"centroEmision",
						"puesto",
						"caja",
						"vendedor",
						"entidad",
						"convenio",
						"nodo",
						"observaciones",
						"fechaVencimiento",
                        "comprobanteOrigen",
                        "prototipo",
						"versionTS"
                    })
@Grid(multiselect = true)
public class ComprobanteSearchGridRow extends BaseSearchGridRow<OperacionValor>
{
    // Equal to the key of the getPrototipo column, for callers that refer to that column by name.
    public static final String PROTOTIPO = "prototipo";
	// Paints the anulación cell light red when the code is "R" or "A". A null code fails both
	// equals checks and gets no color.
	public static class EstadoAnulacionCellColor extends CellColorAdapter<ComprobanteSearchGridRow>
    {
        static Color RED = GUIHelper.COLOR_LIGHT_RED;

        @Override
        public Color getBackgroundColor(ComprobanteSearchGridRow row) {
    		return "R".equals(row.getAnulacion())
    			|| "A".equals(row.getAnulacion())
    				? RED
    				: null;
        }
		
    }

	// The checks run in priority order: gray while details are unread, then green for any online
	// validation, orange for undelivered vales, magenta for forced coverage, and otherwise no
	// color. For example, an operación with both a validated convenio and an undelivered vale
	// shows green.
	public static class EstadoValidacionCellColor extends CellColorAdapter<ComprobanteSearchGridRow>
	{
        static final Color COL_VALIDADO = GUIHelper.COLOR_LIGHT_GREEN;
		static final Color COL_NOT_READY = GUIHelper.COLOR_GRAY;
        static final Color COL_VALE_SIN_ENTREGAR = GUIHelper.COLOR_ORANGE;
        static final Color COL_FORCED = GUIHelper.COLOR_MAGENTA;

		@Override
		public Color getBackgroundColor(ComprobanteSearchGridRow row) {
            if (!row.isDetalleLeido())
                return COL_NOT_READY;
            else
                return row.isValidadoOnline()
                       ? COL_VALIDADO
                       : row.tieneValesSinEntregar()
                    		   ? COL_VALE_SIN_ENTREGAR
                    		   : row.isCoberturaForzada()
                        		   ? COL_FORCED
                        		   : null;
		}

	}

	// Follows the same priority order as EstadoValidacionCellColor, so the hover text always
	// explains the color shown. The result is an empty string when none of the checks apply.
	public static class EstadoValidacionToolTipText extends ToolTipTextAdapter<ComprobanteSearchGridRow>
	{
		@Override
		public String getText(ComprobanteSearchGridRow row)
		{
			if(!row.isDetalleLeido())
				return "Estado de validación online no leído...";
			else
	            return row.isValidadoOnline()
	    	               ? "Existen validaciones online"
	                	   : row.tieneValesSinEntregar()
    	                		   ? "Existen Vales sin entregar"
    	                		   : row.isCoberturaForzada()
     	        	   					   ? "Existen coberturas forzadas"
     	        	   					   : "";
		}
	}

	// Gates the tipo column's validation scan. It is false on construction and after every
	// setOperacionValor.
	private boolean detalleLeido = false;
    // Only stored and reset by this class; callers use it to record that entity data has been
    // read.
    private boolean entidadesLeidas = false;
	// Both child-row lists are null until a caller stores them.
	private List<ComprobanteItemGridRow> comprobanteItemRows;
    private List<ComprobanteOpValorGridRow> comprobanteOperacionValorRows;

    // Static, so the value is shared across every row of this class rather than held per row.
    public static boolean isSeleccionMultiple() {
    	return seleccionMultiple;
    }

    public static void setSeleccionMultiple(boolean inSeleccionMultiple) {
        seleccionMultiple = inSeleccionMultiple;
    }

    public ComprobanteSearchGridRow(OperacionValor operacionValor)
    {
        super(operacionValor);
    }

    // Keeps the selection checkbox editable on every row, whatever its state.
    public static class selectEditableChecker implements EditableChecker<ComprobanteSearchGridRow>
    {
        @Override
        public boolean check(ComprobanteSearchGridRow row)
        {
            return true;
        }
    }

	private static boolean seleccionMultiple = false;

    // Overridden only to attach the selection column's annotation; the value still comes from the
    // base class.
    @Override
    @GridColumn(label= "SM +*", toolTipText = "Selección Múltiple: \"+\":uno, \"*\": todos",
                editableChecker = ComprobanteSearchGridRow.selectEditableChecker.class,
                width = 40, sortable = true)
    public boolean isSelected()
    {
        return super.isSelected();
    }

    public Operacion getOperacion()
    {
        return super.getBaseEntity().getOperacion();
    }

	// Most column getters dereference this result without a null check, so a row needs an
	// OperacionValor that has a valor.
	protected Valor getValor()
    {
	    return getBaseEntity().getValor();
    }

    // Both flags described the previous entity, so they are cleared. The tipo cell then stays gray
    // until a caller marks the new details as read.
    public void setOperacionValor(OperacionValor operacionValor)
    {
        super.setBaseEntity(operacionValor);
        detalleLeido = false;
        entidadesLeidas = false;
    }

    public void setDetalleLeido(boolean detalleLeido)
    {
        this.detalleLeido = detalleLeido;
    }

    public boolean isDetalleLeido()
    {
        return detalleLeido;
    }

    public void setEntidadesLeidas(boolean entidadesLeidas)
    {
        this.entidadesLeidas = entidadesLeidas;
    }

    public boolean isEntidadesLeidas()
    {
        return entidadesLeidas;
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.FechaHoraLabel"
				, toolTipText = "@@com.brinovik.ftpos.commons.search.valor.FechaHora"
    						, width = 110, wrapText = false, sortable = true
								, dateTimeFormatPattern= ZColumnDateTimeFormatProvider.class)
    public Calendar getFecha()
    {
        return getValor().getFechaEmision();
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.NumeroLabel"
				, toolTipText = "@@com.brinovik.ftpos.commons.search.valor.Numero"
    						, width = 120, wrapText = false, sortable = true)
    public String getNumero()
    {
        return getValor().getCodificacion();
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.TipoComprobanteLabel"
				, toolTipText = "@@com.brinovik.ftpos.commons.search.valor.TipoComprobante"
    						, width = 190, wrapText = false, sortable = true
    							, cellColor = ComprobanteSearchGridRow.EstadoValidacionCellColor.class
    								, cellToolTipText = ComprobanteSearchGridRow.EstadoValidacionToolTipText.class)
    public String getTipo()
    {
        // With a tipo description D and a non-null esFiscal value F the text is "D (F)"; with a
        // null esFiscal it is just "D". A null tipoValor throws.
        return getValor().getTipoValor().getDescripcion() + (getValor().getEsFiscal() != null
				? " (" + getValor().getEsFiscal() + ")" : "");
    }

	// Scans every valor of the whole operación, not only this row's valor. It returns true at the
	// first Convenio validated online, skips non-Convenio valores, and gives false for an empty
	// set.
	protected boolean isValidadoOnline()
	{
		Set<OperacionValor> operacionesValor = getOperacion().getOperacionesValor();
		for (OperacionValor ov : operacionesValor)
		{
			if (ov.getValor() instanceof Convenio)
			{
				Convenio convenio = (Convenio) ov.getValor();
				if (convenio.isValidadoOnline())
					return true;
			}
		}
		return false;
	}

	// Same scan as isValidadoOnline, but it looks for any Convenio with forced coverage.
	protected boolean isCoberturaForzada()
	{
		Set<OperacionValor> operacionesValor = getOperacion().getOperacionesValor();
		for (OperacionValor ov : operacionesValor)
		{
			if (ov.getValor() instanceof Convenio)
			{
				Convenio convenio = (Convenio) ov.getValor();
				if (convenio.isCoberturaForzada())
					return true;
			}
		}
		return false;
	}
	
	// True when any valor of the operación is a POS vale still in the INGRESADO state. Unlike the
	// two scans above, it dereferences every valor and its tipoValor, so a null in either throws.
	protected boolean tieneValesSinEntregar()
	{
		Set<OperacionValor> operacionesValor = getOperacion().getOperacionesValor();
		for(OperacionValor ov : operacionesValor)
		{
			Valor valor = ov.getValor();
			if (TipoValor.ID_VALE_POS.equals(valor.getTipoValor().getId()) && valor.isEstadoINGRESADO())
				return true;
		}
		return false;
	}

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.Estado"
    				, toolTipText = "@@com.brinovik.ftpos.commons.search.valor.Estado"
    						, width = 120, wrapText = false, sortable = true)
    public String getEstado()
    {
        return getValor().getEstado() != null ? getValor().getEstado().getDescripcion() : "";
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.AnulacionLabel"
			, toolTipText = "@@Anulacion"
					, width = 40, wrapText = false, sortable = true
					    , hAlign = GridColumn.HorizontalAlignment.CENTER
					    	, cellColor = ComprobanteSearchGridRow.EstadoAnulacionCellColor.class)
    public String getAnulacion()
    {
        // This code also drives EstadoAnulacionCellColor, which reddens "R" and "A".
        return getValor().getAnulacion();
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.Letra"
    						, width = 40, wrapText = false, sortable = true
    						, hAlign = GridColumn.HorizontalAlignment.CENTER)
    public String getLetra()
    {
        return getValor().getLetraFactura();
    }

    @GridColumn(label = "@@Monto"
    				, width = 60, wrapText = false, sortable = true
    				, hAlign = GridColumn.HorizontalAlignment.CENTER)
    public BigDecimal getMonto()
    {
        return getValor().getMontoPrincipal();
    }

    @GridColumn(label = "M/D", toolTipText = "Tipo de Envío: Mostrador/Domicilio"
						, width = 30, wrapText = false, sortable = true
						 , hAlign = GridColumn.HorizontalAlignment.CENTER)
    public String getTipoEnvio()
    {
        return getValor().getTipoEnvio();
    }

    @GridColumn(label = "Rendición", toolTipText = "Número de Rendición"
						, width = 60, wrapText = false, sortable = true
						 , hAlign = GridColumn.HorizontalAlignment.CENTER)
    public String getNumeroRendicion()
    {
        return getValor().getNumeroRendicion();
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.CentroEmisionLabel"
    			, toolTipText = "@@com.brinovik.ftpos.commons.search.valor.CentroEmision"
    								, width = 200, wrapText = false, sortable = true)
    public String getCentroEmision()
    {
        // Only a Factura valor carries a centro de emisión. Any other valor, or a factura without
        // one, gives null.
        if ((Object) getValor() instanceof Factura)
        {
            Factura factura = (Factura) (Object) getValor();
            EntidadThin centroEmision = factura.getCentroEmision();
            if (centroEmision != null)
                return centroEmision.getNombre();
        }
        return null;
    }

    public PuestoVentaThin getPuestoVenta()
    {
    	return getOperacion().getPuestoVenta();
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.PuestoVentaLabel"
    			, toolTipText = "@@com.brinovik.ftpos.commons.search.valor.PuestoVenta"
    									, width = 150, wrapText = false, sortable = true)
    public String getPuesto()
    {
        // Null when the operación has no puesto. Any Throwable raised while reading the name is
        // turned into the "*Error*" marker, so the cell renders instead of propagating the
        // failure.
        PuestoVentaThin puestoVenta = getPuestoVenta();
        if (puestoVenta == null)
            return null;
        else try
        {
        	return puestoVenta.getNombre();
        }
        catch(Throwable t)
        {
            return "*Error*";
        }
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.Vendedor"
    							, width = 150, wrapText = false, sortable = true)
    public String getVendedor()
    {
    	// Shows the creator's alias, plus "/" and the alias of the operación's last modifier when
    	// that user differs. For example, creator u1 and modifier u2 give "u1/u2", while the same
    	// user gives "u1". Both users must be non-null.
    	SegUsuario usuCreacionCbte = getValor().getObjUsuarioCreacion();
    	SegUsuario usuCierreOper = getOperacion().getObjUsuarioModificacion();
        return usuCreacionCbte.getAlias()
        		+ (usuCierreOper.equals(usuCreacionCbte)
        				? ""
        				: "/" + usuCierreOper.getAlias());
    }

    @GridColumn(label = "@@caja", toolTipText = "@@NombreDeCaja"
    							, width = 130, wrapText = false, sortable = true)
    public String getCaja()
    {
        // Empty string when the operación has no caja.
        return getOperacion().getCajaThin() != null ? getOperacion().getCajaThin().getNombre() : "";
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.Entidad"
    							, width = 150, wrapText = false, sortable = true)
    public String getEntidad()
    {
        // The entidad and, below, the nodo de creación are dereferenced without checks, so both
        // must be present on the valor.
        return getValor().getEntidad().getNombre();
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.Convenio"
    					    , width = 150, wrapText = false, sortable = true)
    public String getConvenio()
    {
        return null;
    }

    @GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.NodoCreacion"
    							    , width = 100, wrapText = false, sortable = true)
    public String getNodo()
    {
        return getValor().getNodoCreacion().getNombreNodo();
    }

    @GridColumn(label = "@@observaciones"
    							    , width = 140, wrapText = false, sortable = true)
    public String getObservaciones()
    {
        return getValor().getObservaciones();
    }

    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.fechaVencimiento"
    				, width = 100, wrapText = false, sortable = true)
    public Calendar getFechaVencimiento()
    {
        return getValor().getFechaVencimiento();
    }

    @GridColumn(label = "@@ComprobanteOrigen"
					            , width = 140, wrapText = false, sortable = true)
    public String getComprobanteOrigen()
    {
        // Uses the linked comprobante's codificación when there is one; otherwise it falls back to
        // the valor's numeroResumen, which may itself be null.
        return getValor().getComprobante() != null
        			? (getValor().getComprobante().getCodificacion())
        			: (getValor().getNumeroResumen());
    }

    @GridColumn(label = "@@prototipos"
	            , width = 70, wrapText = false
	            , hAlign = GridColumn.HorizontalAlignment.CENTER)
    public char getPrototipo()
    {        
        return 'P';
    }

    @GridColumn(label = "@@VersionTS"
	            , width = 250, wrapText = false
	            , hAlign = GridColumn.HorizontalAlignment.CENTER)
    public String getVersionTS()
    {        
        return getOperacion().getTysVersion();
    }

    // Uses the same codificación as the numero column, so the row's display text matches what that
    // column shows.
    @Override
    public String getDisplayText()
    {
        return getValor().getCodificacion();
    }

    public List<ComprobanteItemGridRow> getComprobanteItemRows()
    {
        return comprobanteItemRows;
    }

    public void setComprobanteItemRows(List<ComprobanteItemGridRow> comprobanteItemRows)
    {
        this.comprobanteItemRows = comprobanteItemRows;
    }
    
    public List<ComprobanteOpValorGridRow> getComprobanteOperacionValorRows()
    {
        return comprobanteOperacionValorRows;
    }
    
    public void setComprobanteOperacionValorRows(List<ComprobanteOpValorGridRow> comprobanteOperacionValorRows)
    {
        this.comprobanteOperacionValorRows = comprobanteOperacionValorRows;
    }

    // Public access to the protected getValor, for callers outside the row hierarchy.
    public Valor getValorComprobante() {
        return getValor();
    }

}
