/*
 * Wraps one OperacionValor as a grid row and exposes its valor's payment description, principal
 * amount, online-validation icon, authorization number, estado and observations through annotated
 * getters. Nested classes pick the cell colors, tooltip text and per-cell editability for those
 * columns. Editability depends on state that callers store on the row, namely the estadosDestino
 * list and the editaNroAutorizacion flag, so they should be set before the grid asks. getList
 * builds one row per OperacionValor, in the collection's iteration order.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.views.ValidacionOnlineType;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Each key matches the property name of an annotated getter below (getFormaPago gives formaPago,
 * getValidado gives validado), and the list fixes the left-to-right column order.
 */
@GridColumnOrder(order={"formaPago", "montoPrincipal", "validado", "nroAutorizacion", "estado", "observacion"})
public class ComprobanteOpValorGridRow implements DefaultFTPosConfiguredGridRow
{
        
	// Every column getter reads through this reference. The constructor does not check it for
	// null, and most getters dereference it directly, so a row needs a non-null OperacionValor.
	private final OperacionValor operacionValor;
	
	public ComprobanteOpValorGridRow(OperacionValor operacionValor)
	{
		this.operacionValor = operacionValor;
	}
	
	public OperacionValor getOperacionValor()
    {
    	return operacionValor;
    }	
	
	// The first three keys match columns in the order list above. "editado" has no annotated
	// getter and pairs only with the plain isEditado/setEditado flag.
	public static final String COL_NRO_AUTORIZACION	        = "nroAutorizacion";
	public static final String COL_ESTADO	                = "estado";
	public static final String COL_OBSERVACION	            = "observacion";
	public static final String COL_EDITADO				    = "editado";
	
	// Colors the forma de pago cell by the id of the tipo de entidad behind the valor. Efectivo
	// gives light yellow, clientes or tarjeta cliente gives clientes blue, planes de obras
	// sociales or nodos gives convenios blue, tarjetas gives violet and promoción gives brown. Any
	// other id, or one that can't be read, gives null.
	public static class FormaDePagoColor implements CellColor<ComprobanteOpValorGridRow>
	{
        @Override
        public Color getBackgroundColor(ComprobanteOpValorGridRow row) {
        	
            Long tipoEntidad = null;
            // A null valor or entidad throws while walking the chain. The catch prints the
            // exception and leaves tipoEntidad null, so the cell just gets no color instead of
            // failing the paint.
            try
            {
                if (row.getOperacionValor() != null)
                    tipoEntidad = row.getOperacionValor().getValor().getEntidad().getIdTipoEntidad();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            Color color  = null;
            if (tipoEntidad == null)
                color = null;
            else if (tipoEntidad.equals(TipoEntidad.ID_EFECTIVO))
                color = GUIHelper.COLOR_LIGHT_YELLOW;
            else if (tipoEntidad.equals(TipoEntidad.ID_CLIENTES) || tipoEntidad.equals(TipoEntidad.ID_TARJETA_CLIENTE))
                color = GUIHelper.COLOR_BLUE_CLIENTES;
            else if (tipoEntidad.equals(TipoEntidad.ID_PLANES_OBRAS_SOCIALES) || tipoEntidad.equals(TipoEntidad.ID_NODOS))
                color = GUIHelper.COLOR_BLUE_CONVENIOS;
            else if (tipoEntidad.equals(TipoEntidad.ID_TARJETAS_CREDITOS_DEBITOS))
                color = GUIHelper.COLOR_VIOLETA_TARJETAS;
            else if (tipoEntidad.equals(TipoEntidad.ID_PROMOCION))
                color = GUIHelper.COLOR_BROWN_PROMOCION;
        
            return color; 
        }
		@Override
		public Color getForegroundColor(ComprobanteOpValorGridRow row)
        {
			return null;
        }
		
	}
	
	// Makes the observación cell editable only when the row has at least one destination estado. A
	// null list stored through setEstadosDestino would throw here.
	public static class EstadosEditableChecker implements EditableChecker<ComprobanteOpValorGridRow>
	{

		@Override
		public boolean check(ComprobanteOpValorGridRow row)
		{
			if (row.getEstadosDestino().isEmpty())
				return false;
			else
				return true;
		}
		
	}

	// Both conditions are required. For example, a row with one destination estado but
	// editaNroAutorizacion false stays read-only, and so does a row with the flag true but no
	// destinations.
	public static class NroAutorizacionEditableChecker implements EditableChecker<ComprobanteOpValorGridRow>
	{

		@Override public boolean check(ComprobanteOpValorGridRow row)
		{
			if (row.getEstadosDestino().isEmpty())
				return false;
			else
				return row.isEditaNroAutorizacion();
		}
		
	}
	
	// Used by the estado column: white for receta valores, gray for everything else. It
	// dereferences the operacion's valor without a null check.
	public static class EstadoValidacionCellColor extends CellColorAdapter<ComprobanteOpValorGridRow>
	{
		@Override
		public Color getBackgroundColor(ComprobanteOpValorGridRow row)
		{
			// A valor with no tipoValor yields a null id, which falls through to gray.
			Long idTipoValor = row.getOperacionValor().getValor().getTipoValor() != null ? 
					row.getOperacionValor().getValor().getTipoValor().getId() : null;
			if(idTipoValor != null && TipoValor.ID_RECETA.equals(idTipoValor))
				return GUIHelper.COLOR_WHITE;
			else
	    		return GUIHelper.COLOR_GRAY;
		}
	}

	@GridColumn(label = "@@ConvenioFormaPago", width = 350,
					editableChecker = FalseEditable.class, cellColor = ComprobanteOpValorGridRow.FormaDePagoColor.class)
    public String getFormaPago()
    {
        // Renders as "description (state description)", for example "X (Y)". Without a valor or
        // estado, only the description is shown.
        Valor valor = operacionValor.getValor();
        if (valor == null || valor.getEstado() == null)
            return operacionValor.getDescripcion();
        return operacionValor.getDescripcion() + " (" + valor.getEstado().getDescripcion() + ")";
    }

	// The icon and the tooltip (ValidationStatusToolTipText) both come from getValidationStatus,
	// so the image and its hover text always describe the same state.
	@GridColumn(label = "...", width = 65, cellToolTipText = ValidationStatusToolTipText.class)
    public Image getValidado()
    {
		return getValidationStatus().getImage();
    }

    private ValidacionOnlineType getValidationStatus()
	{
		return ValidacionOnlineType.fromEstado(getEstadoValidacion());
	}

	// Only Convenio valores can report a validation state. Online validation wins over forced
	// coverage, so a convenio with both flags true shows AUTORIZADO. A null valor fails instanceof
	// and gives INDEFINIDO.
	private EstadoValidacionOnline getEstadoValidacion()
	{
		Valor valor = operacionValor.getValor();
		if (valor instanceof Convenio)
		{
			Convenio convenio = (Convenio) valor;
			return convenio.isValidadoOnline()
					? EstadoValidacionOnline.AUTORIZADO
					: convenio.isCoberturaForzada()
						? EstadoValidacionOnline.FORZADO
						: EstadoValidacionOnline.INDEFINIDO;
		}
		else
			return EstadoValidacionOnline.INDEFINIDO;
	}

	// Null when the operación has no valor.
	@GridColumn(label = "@@MontoPrincipal", width = 90, editableChecker = FalseEditable.class)
    public BigDecimal getMontoPrincipal()
    {
        return operacionValor.getValor() != null ? operacionValor.getValor().getMontoPrincipal() : null;
    }

	public static class ValidationStatusToolTipText extends ToolTipTextAdapter<ComprobanteOpValorGridRow>
	{
		@Override
		public String getText(ComprobanteOpValorGridRow row)
		{
			return row.getValidationStatus().getToolTipText();
		}
	}
	
    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.NroAutorizacion", width = 100,
		    		editableChecker = ComprobanteOpValorGridRow.NroAutorizacionEditableChecker.class)
	public String getNroAutorizacion()
    {
		return operacionValor.getValor() != null ? operacionValor.getValor().getNumeroAutorizacion() : null;
    }
    
    public void setNroAutorizacion(String nroAutorizacion)
    {
	    // Do nothing
    }
    
    // Returns an empty string rather than null when the valor or its estado is missing, unlike the
    // other text getters here.
    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.Estado", width = 120, editableChecker = FalseEditable.class
		, cellColor = ComprobanteOpValorGridRow.EstadoValidacionCellColor.class)
	public String getEstado()
    {
		return operacionValor.getValor() != null && operacionValor.getValor().getEstado() != null ? 
			operacionValor.getValor().getEstado().getDescripcion() : "";
    }
    
    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.Observacion", width = 150, editableChecker = ComprobanteOpValorGridRow.EstadosEditableChecker.class)
	public String getObservacion()
    {
		return operacionValor.getValor() != null ? operacionValor.getValor().getObservaciones() : null;
    }
    
    public void setObservacion(String nroAutorizacion)
    {
    	// Do nothing
    }
	
	// A plain flag stored for callers. Nothing in this class reads it.
	private boolean editado;
	
	// Starts empty, so both editable checkers treat a newly built row as read-only until
	// destinations are stored.
	private List<EstadoValor> estadosDestino = new ArrayList<EstadoValor>();
	// Only stored and returned here, for callers to keep alongside the destination list.
	private EstadoValor estadoOriginal;
	// Defaults to false, so the authorization number stays read-only unless a caller enables it.
	private boolean editaNroAutorizacion;

    // Sized to the input; a null collection throws. Row order follows the collection's iterator.
    public static List<ComprobanteOpValorGridRow> getList(Collection<? extends OperacionValor> operacionesValor)
	{
		List<ComprobanteOpValorGridRow> list = new ArrayList<ComprobanteOpValorGridRow>(operacionesValor.size());
		for(OperacionValor ov: operacionesValor)
			list.add(new ComprobanteOpValorGridRow(ov));
		return list;
	}

	public boolean isEditado()
	{
		return editado;
	}

	public void setEditado(boolean editado)
	{
		this.editado = editado;
	}


	// Returns the stored list itself, so changes a caller makes to it change what the editable
	// checkers see.
	public List<EstadoValor> getEstadosDestino()
	{
		return estadosDestino;
	}
	
	public void setEstadosDestino(List<EstadoValor> estadosDestino)
	{
		this.estadosDestino = estadosDestino;
	}
	
	public EstadoValor getEstadoOriginal()
	{
		return estadoOriginal;
	}
	
	public void setEstadoOriginal(EstadoValor estadoOriginal)
	{
		this.estadoOriginal = estadoOriginal;
	}

	public boolean isEditaNroAutorizacion()
	{
		return editaNroAutorizacion;
	}
	
	public void setEditaNroAutorizacion(boolean editaNroAutorizacion)
	{
		this.editaNroAutorizacion = editaNroAutorizacion;
	}

}
