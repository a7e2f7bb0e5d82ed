/*
 * Searches voucher operation-values using a key/value filter and turns each result into a row
 * through the abstract createRow. If the filter carries an initial Operacion, only that
 * operation's voucher is returned. Otherwise search reads the filter keys, sets the row limit on
 * the OperacionValor manager and normalises the number text and the dates. It then settles the
 * operation types and fetches ids first, then the entities. Last, filtrarOperaciones drops
 * unwanted states and keeps one row per Valor. batchSize and tipoOperaciones are instance state
 * that carries over from one search to the next.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateUtils;

public abstract class AbstractComprobanteAsyncProvider<ROW extends ComprobanteSearchGridRow>
        extends AsyncProvider<ROW> {

	/**
	 * Keys that callers use to put criteria into the filter map; search reads each one by these
	 * exact names.
	 */
	public static final String SUBTIPO_VALOR = "subTipoValor";
    public static final String LETRA = "letra";
    public static final String PUESTO_VENTA = "puestoVenta";
    public static final String FECHA_EMISION_DESDE = "fechaCreacionDesde";
    public static final String FECHA_EMISION_HASTA = "fechaCreacionHasta";
    public static final String VENDEDOR = "vendedor";
    public static final String ENTIDAD = "entidad";
    public static final String TIPO_ENTIDAD = "tipoEntidad";
    public static final String ESTADO_VALOR = "estadoValor";
    public static final String PRODUCTOS = "productos";
	public static final String PERMITE_AGREGAR_ITEMS = "permiteAgregarItems";
	public static final String TIPOS_OPERACIONES = "tiposOperaciones";
	public static final String TIPOS_OPERACIONES_EXCLUIDOS = "tiposOperacionesExcluidos";
    public static final String MAS_RESULTADOS= "masResultados";
    public static final String COMPROBANTE= "comprobante";
    public static final String CAJAS = "cajas";
    public static final String CANTIDAD = "cantidad";
    
	private final ICoreManager coreManager;
    private final TipoOperacionProvider tipoOperacionProvider;
    /**
     * Starts at the configured voucher count and grows by that count on each "more results"
     * request. It never shrinks.
     */
    private int batchSize = Parametro.getManagerInstance().getCantidadComprobantes();
    /**
     * Set from TIPOS_OPERACIONES on each search, or filled from the provider when that key is
     * absent, then narrowed by the exclusions.
     */
    protected List<TipoOperacion> tipoOperaciones = null;


    public AbstractComprobanteAsyncProvider(ICoreManager coreManager, TipoOperacionProvider tipoOperacionProvider) {
        this.coreManager = coreManager;
        this.tipoOperacionProvider = tipoOperacionProvider;
    }

    @Override
    protected IPaginableManager getManager() {
        // Paging goes through the operation manager, but search sets its limits and runs its
        // queries on the operation-value manager.
        return coreManager.getOperacionManager();
    }
    
    @SuppressWarnings("unchecked") 
    @Override
    public List<ROW> search() {
        ArrayList<ROW> result = new ArrayList<ROW>();
        Operacion operacion = (Operacion) this.getFilter().getInitialObject();
        // An initial Operacion skips every other criterion and yields exactly one row.
        if (operacion != null) {
            ROW row = this.createRow(operacion.getOperacionValorComprobante());
            result.add(row);
        } else {
            PuestoVenta puestoVenta = (PuestoVenta) this.getFilter().get(PUESTO_VENTA);
            String letra = (String) this.getFilter().get(LETRA);
            SubTipoValor subTipoValor = (SubTipoValor) this.getFilter().get(SUBTIPO_VALOR);
            SegUsuario vendedor = (SegUsuario) this.getFilter().get(VENDEDOR);
            TipoEntidad tipoEntidad = (TipoEntidad) this.getFilter().get(TIPO_ENTIDAD);
            Entidad entidad = (Entidad) this.getFilter().get(ENTIDAD);
            Date fechaDesde = (Date) this.getFilter().get(FECHA_EMISION_DESDE);
            Date fechaHasta = (Date) this.getFilter().get(FECHA_EMISION_HASTA);
            List<EstadoValor> estadoValor = new ArrayList<EstadoValor>();
            // ESTADO_VALOR can be a single EstadoValor or a list; a single one is wrapped in a
            // list. When the key is absent, the else branch casts null, so estadoValor becomes
            // null, and the code below checks for that.
            if(this.getFilter().get(ESTADO_VALOR) instanceof EstadoValor){
                estadoValor.add( (EstadoValor) this.getFilter().get(ESTADO_VALOR));
            }else{
                estadoValor = ((List<EstadoValor>) this.getFilter().get(ESTADO_VALOR));
            }
            List<Producto> productos = ((List<Producto>) this.getFilter().get(PRODUCTOS));
            Boolean permiteAgregarItems = (Boolean) this.getFilter().get(PERMITE_AGREGAR_ITEMS);
            boolean masResultados = this.getFilter().get(MAS_RESULTADOS)!=null?((Boolean) this.getFilter().get(MAS_RESULTADOS)):false;
            // Example: with a configured count of 50, the first request for more results raises
            // batchSize to 100 and sets max rows to 100. The flag is then cleared in the filter,
            // so a repeated search will not grow the limit again.
            if(masResultados){
                batchSize += Parametro.getManagerInstance().getCantidadComprobantes().intValue();
                this.coreManager.getOperacionValorManager().setMaxRows(batchSize);
                this.getFilter().put(MAS_RESULTADOS,false);
            }
            // When COMPROBANTE is absent it defaults to true.
            Boolean comprobante = this.getFilter().get(COMPROBANTE)!=null?(Boolean) this.getFilter().get(COMPROBANTE):true;
    		List<TipoOperacion> listTiposOperaciones = (List<TipoOperacion>) this.getFilter().get(TIPOS_OPERACIONES);
    		// A null list leaves tipoOperaciones null, so it is filled from the provider further
    		// down.
    		this.tipoOperaciones = listTiposOperaciones != null ? listTiposOperaciones : null;
    		List<Entidad> listCajas = (List<Entidad>) this.getFilter().get(CAJAS);

            if(fechaDesde!=null && fechaHasta!=null){
                Calendar fDesdeCal = Calendar.getInstance();
                fDesdeCal.setTime(fechaDesde);
                Calendar fHastaCal = Calendar.getInstance();
                fHastaCal.setTime(fechaHasta);
                // When both dates fall on the same calendar day, the limit goes back to the
                // configured count even after a "more results" request. For a real range, or when
                // either date is missing, the enlarged limit is kept only while masResultados is
                // true.
                if(fDesdeCal.get(Calendar.YEAR)==fHastaCal.get(Calendar.YEAR)
                        && fDesdeCal.get(Calendar.DAY_OF_YEAR)==fHastaCal.get(Calendar.DAY_OF_YEAR)){
                    this.coreManager.getOperacionValorManager().setMaxRows(Parametro.getManagerInstance().getCantidadComprobantes());
                }else{
                    //rango de fechas
                    if(!masResultados) {
                        this.coreManager.getOperacionValorManager().setMaxRows(Parametro.getManagerInstance().getCantidadComprobantes());
                    }
                }
            }else{
                if(!masResultados) {
                    this.coreManager.getOperacionValorManager().setMaxRows(Parametro.getManagerInstance().getCantidadComprobantes());
                }
            }


            String numeroComprobante = this.coreManager.getValorManager().normalizarNumeroComprobante(
                    this.getFilter().getTextFilter(), true);

            Calendar fechaDesdeCalendar = null;
            if (fechaDesde != null) {
                fechaDesdeCalendar = Calendar.getInstance();
                fechaDesdeCalendar.setTime(fechaDesde);
                // The lower bound is cut to midnight at the start of its day.
                fechaDesdeCalendar = DateUtils.truncate(fechaDesdeCalendar, Calendar.DATE);
            }

            Calendar fechaHastaCalendar = null;
            if (fechaHasta != null) {
                fechaHastaCalendar = Calendar.getInstance();
                fechaHastaCalendar.setTime(fechaHasta);
                fechaHastaCalendar = DateUtils.truncate(fechaHastaCalendar, Calendar.DATE);
                // The upper bound is cut to midnight and moved one day ahead, so the whole chosen
                // day lies below it. For example, 10 March 15:30 becomes 11 March 00:00.
                fechaHastaCalendar.add(Calendar.DATE, 1);
            }

            String codificacion = null;
            EstadoValor estado = null;
            // Only the first state in the list decides whether the query needs the codificacion
            // argument.
            if (estadoValor != null && estadoValor.size()>0) {
                estado = estadoValor.get(0);
            }
            // When that state is TEMPORAL, the string "codificacion" is passed to both findIds and
            // findByIds; in every other case they get null.
            if (estado != null && EstadoValor.TEMPORAL.equals(estado.getId())) {
                codificacion = "codificacion";
            }
            
            // Without an explicit list, every operation type from the provider is used, but only
            // when a provider was given.
            if (this.tipoOperaciones == null && tipoOperacionProvider != null) {
            	this.tipoOperaciones = tipoOperacionProvider.getTiposOperacionesTodas();
            }
            
            /* Quita los tipos de operación excluidos indicados en el filtro */
    		List<TipoOperacion> listTiposOperacionesExcluidos = (List<TipoOperacion>) this.getFilter().get(TIPOS_OPERACIONES_EXCLUIDOS);
    		// This must run after tipoOperaciones has been resolved, because it filters that
    		// field.
    		this.quitarOperacionesExcluidas(listTiposOperacionesExcluidos);    		
    		
            // CANTIDAD is a numeric string and defaults to "0". A value above 0 overrides every
            // earlier row limit because it is applied last. Text that is not a number throws
            // NumberFormatException.
            String cantidad = this.getFilter().get(CANTIDAD)!=null?(String) this.getFilter().get(CANTIDAD):"0";
            if(cantidad != null){
            	Integer cant = Integer.parseInt(cantidad);
            	if(cant>0)
            		coreManager.getOperacionValorManager().setMaxRows(cant);
            }
            
            // The query runs in two steps: first it finds matching ids under the max rows limit,
            // then it loads those records.
            List<Long> operacionesValorIds =
                    (List<Long>) coreManager.getOperacionValorManager().findIds(coreManager.getNodoManager().getNodoSesion(),
                            puestoVenta, numeroComprobante, letra, subTipoValor, estadoValor,
                            vendedor, entidad, fechaDesdeCalendar, fechaHastaCalendar,
                            this.tipoOperaciones, productos, codificacion, permiteAgregarItems, comprobante,listCajas); 
            
            List<OperacionValor> operacionesValor =
                    (List<OperacionValor>) coreManager.getOperacionValorManager().findByIds(operacionesValorIds,
                            codificacion);


            filtrarOperaciones(result, operacionesValor);
        }
        return result;
    }

	/**
	 * Rebuilds tipoOperaciones without any type whose id is in the exclusion list. Types are
	 * matched by id, not by equality. When there are exclusions, tipoOperaciones must be non-null
	 * at this point.
	 */
	protected void quitarOperacionesExcluidas(List<TipoOperacion> listTiposOperacionesExcluidos) {
		if (listTiposOperacionesExcluidos != null && listTiposOperacionesExcluidos.size()>0 ){
			
			Set<Long> idsExcluidos = listTiposOperacionesExcluidos //
					.stream() //
					.map(en -> en.getId()) //
					.collect(Collectors.toSet()); //
		
			tipoOperaciones = tipoOperaciones //
				.stream() //
				.filter(tipoOperacion -> !idsExcluidos.contains(tipoOperacion.getId())) //
				.collect(Collectors.toList());
			
		}
	}

	/**
	 * Walks operationValues in order and skips any that are delivered, ignored or modified. It
	 * also skips grouped ones unless the Valor is an internal POS order. A pending one is skipped
	 * unless its Valor is pending, ignored or modified, and a temporary one unless its Valor is
	 * temporary, ignored or modified.
	 */
	private void filtrarOperaciones(ArrayList<ROW> result, List<OperacionValor> operacionesValor) {
		List<Long> idsValor = new ArrayList<Long>(); // para agrupar los
														// valores...
		for (OperacionValor ov : operacionesValor) {
			EstadoValor estOV = ov.getEstado();
			Valor valor = ov.getValor();			
			boolean esEncargoInterno =  TipoValor.ID_ENCARGO_INTERNO_POS.equals(valor.getTipoValor().getId());
			
			if(! (estOV.isEntregado() || estOV.isIgnorado() || estOV.isModificado()
					|| ( estOV.isAgrupado() && !esEncargoInterno) 
					|| (estOV.isPendiente() && !( valor.isEstadoPENDIENTE() || valor.isEstadoIGNORADO() || valor.isEstadoMODIFICADO() ))					
					|| (estOV.isTemporal() && !((valor.isEstadoTEMPORAL() || valor.isEstadoIGNORADO() || valor.isEstadoMODIFICADO() )))))
					{
				
				
				Long idValor = valor.getId();

				// Only the first operation-value seen for each Valor id becomes a row; later ones
				// for the same Valor are dropped.
				if (!idsValor.contains(idValor)) {
					idsValor.add(idValor);
					// The operation is initialised with its modifying user before the row is
					// built, so the row can read them.
					coreManager.getOperacionManager().initialize(ov.getOperacion(), ov.getOperacion().getObjUsuarioModificacion());
					ROW row = this.createRow(ov);
					result.add(row);
				}
			}
		}
		System.out.println("OK");
	}

	/**
	 * Each subclass decides the concrete row type built for every kept operation-value.
	 */
	protected abstract ROW createRow(OperacionValor operacionValor);

    public int getMaxSearches() {
        return 1;
    }

    @Override
    public int getBatchSize() {
        // Reports the current, possibly enlarged, limit.
        return batchSize;
    }

    protected boolean isFilterTextUpperCased() {
        return false;
    }
}
