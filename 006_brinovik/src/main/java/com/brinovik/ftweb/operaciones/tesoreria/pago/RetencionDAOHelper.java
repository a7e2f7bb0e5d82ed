/*
 * Supplies the withholding and perception figures used in payments and sales. Income-tax (IG)
 * rates, minimums, bracket values and monthly accumulated amounts are read with native SQL through
 * a caller-supplied Hibernate Session. Gross-income (IIBB) rates are resolved per jurisdiction.
 * Fixed parameters come from a static IParametroProvider that must be injected through
 * setParametroProvider before any method that reads it runs. For IIBB, callers pick a jurisdiction
 * with obtenerJurisdiccionParaIIBB or obtenerJurisdiccionesParaPercepcionIIBB;
 * getAlicuotaIIBBParaJurisdiccion then returns fixed provincial rates or calls one of two remote
 * lookups, each retried and backed by default or failure rates from the provider. When no row
 * matches, the database readers return zero (or the SIMPLE model); the bracket readers let query
 * errors propagate, while the others log or swallow them and fall back the same way.
 */
package com.brinovik.ftweb.operaciones.tesoreria.pago;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasImpuesto;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.JurisdiccionesIIBB;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.exception.OperacionesException;
import com.brinovik.ftweb.operaciones.impuestos.AlicuotaArbaHelper;
import com.brinovik.ftweb.operaciones.impuestos.ConsultaAlicuotaArbaBrinovikHelper;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.ws.exception.ConsultaAlicuotaArbaException;
import com.brinovik.ftweb.ws.model.consultaArbaBrinovik.AlicuotaArbaWS;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.util.Util;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.util.StringUtils;

public class RetencionDAOHelper {

    /**
     * Tipo_valor code of IG retention values: getMontoMensual excludes these rows from the concept
     * sum, while getRetenidoIGAcumuladoMes sums only them.
     */
    public final static long ID_TIPO_VALOR_RETENCION_IG = 83;
    /**
     * Number of attempts each remote IIBB lookup makes before falling back to provider rates; an
     * interrupt during the back-off ends the loop early.
     */
    public final static int MAX_RETRIES = 10;
    /**
     * Back-off between attempts is nextInt(500) + 500, so 500 to 999 ms; ten consecutive failures
     * sleep ten times, between 5.0 and about 10 seconds in total.
     */
    public final static int HALF_OF_MAX_RETRY_TIME_IN_MS = 500;

    //Atributos---------------------------------------------------------
    protected static transient Logger logger = Logger.getLogger( RetencionDAOHelper.class );

    /**
     * Static and shared by every caller; all parameter-backed getters dereference it, so a call
     * made before setParametroProvider ends in a NullPointerException.
     */
    private static IParametroProvider parametroProvider;
    
    // Seters------------------------------------------------------------
  
    public static void setParametroProvider(IParametroProvider parametroProvider) {
        // Assigns the static field, so the last injected provider serves every thread and every
        // later call.
        RetencionDAOHelper.parametroProvider = parametroProvider;
    }

    //devuelve el monto acumulado  que se cruzó con otros valores con mismo conceptos, mes y año 
    public static BigDecimal getMontoMensual(long tipoOperacionId, ValorBase comprobante, long conceptoId, Nodo nodo, Session sesion) 
                throws HibernateException 
    {
        // Sums concept amounts of values that match the comprobante's entity, the given concept,
        // the month and year of the comprobante's emission date and the given operation type, and
        // that were created in the node or in any node whose hierarchical code starts with the
        // node's code.
        String query = "select sum(vc.monto) from "+
                   "valor v inner join valor_concepto vc on v.id = vc.valor inner join subtipo_valor_cpto svc on vc.concepto = svc.id "+
                   "inner join operacion_valor ov on v.id = ov.valor inner join operacion o on ov.operacion = o.id "+
                   "inner join nodo n on n.id = v.nodo_creacion "+
                   "where v.entidad = :entidad and svc.concepto = :concepto and DATE_PART('MONTH', v.fecha_emision) = :mes "+
                   "and DATE_PART('YEAR', v.fecha_emision) = :ano and o.tipo_operacion = :tipoOperacion and n.codigo_jerarquico like :cod " +
                   "and v.tipo_valor <> " + ID_TIPO_VALOR_RETENCION_IG;
        Query q = sesion.createSQLQuery(query);
        q.setLong("tipoOperacion", tipoOperacionId);
        // Parameters are bound outside the try, so a comprobante without entity or emission date
        // throws instead of returning zero.
        q.setLong("entidad", comprobante.getEntidad().getId().longValue());
        q.setLong("concepto", conceptoId);
        //suma el mes+1 porque enero esta representado por el 0 y julio por el 6
        q.setLong("mes", comprobante.getFechaEmision().get(Calendar.MONTH)+1);
        q.setLong("ano", comprobante.getFechaEmision().get(Calendar.YEAR));
        // Prefix match: a node code X matches values created under X itself and under every code
        // that begins with X.
        q.setString("cod", nodo.getCodigoJerarquico()+"%");
        try {
            // SUM over no rows yields SQL NULL, mapped to zero; query failures are logged and also
            // yield zero, so an error and an empty month give the same result.
            BigDecimal resultado = (BigDecimal)q.uniqueResult();
            if (resultado == null)
                resultado = BigDecimal.ZERO; 
            return resultado;
        } catch (Exception e) {
            logger.error("Error al obtener el monto mensual del concepto " + conceptoId, e);
            return BigDecimal.ZERO;
        }
    }

    /**
     * Delegates to the provider; the jurisdiction is passed through unchanged, null included.
     */
    public static BigDecimal getBaseRetencionIIBB(Integer jurisdiccionParaIIBB) throws HibernateException {
        return parametroProvider.getBaseRetencionIIBB(jurisdiccionParaIIBB);
    }
    
    public static BigDecimal getBasePercepcionIIBB(Integer jurisdiccionParaIIBB) throws HibernateException {
        return parametroProvider.getBasePercepcionIIBB(jurisdiccionParaIIBB);
    }

    // obtiene el Monto minimo no imponible
    public static BigDecimal getMontoMinNoImponibleIG(Session s, Short rubroFactura, Calendar fechaPago) {
        // Takes the newest rubro_factura version for the code whose effective date is strictly
        // before the payment date plus one day, that is, effective on or before the payment day.
        String query = "select rf.monto_minimo from rubro_factura as rf " +
                     " where rf.codigo=:codigo and rf.fecha_vigencia < :fechaVigencia " +
                     " order by rf.fecha_vigencia desc";
        
        Query q = s.createSQLQuery(query);
        // Cloned so the caller's payment date is not shifted. Example: a payment on the 15th binds
        // the 16th, so a version effective on the 15th still applies.
        Calendar fecha = (Calendar)fechaPago.clone();
        fecha.add( Calendar.DAY_OF_MONTH, 1);
        q.setDate("fechaVigencia", fecha.getTime());
        // Codes are compared as text, so the Short is bound through toString; a null rubroFactura
        // throws before the try is reached.
        q.setString("codigo", rubroFactura.toString());
        try {
            BigDecimal resultado = BigDecimal.ZERO;
            // Only the first row, the newest version, is used; no row or any exception gives zero
            // without logging.
            if (q.list().size() > 0) {
                resultado = (BigDecimal)q.list().get(0);
            }
            return resultado;
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
    
    /**
     * Returns zero for every input; neither argument is read.
     */
    public static BigDecimal getBrutoAcumuladoMes(Calendar fechaEmision, Session sesion) {
        return BigDecimal.ZERO;
    }

    public static BigDecimal getRetenidoIGAcumuladoMes(Calendar fechaEmision, 
                                             Long idEntidad, Session s, 
                                             Short rubroFactura, List<Long> idsNodos) {
        // Without node ids the IN clause would have nothing to list, so zero is returned without
        // querying.
        if(idsNodos!=null && !idsNodos.isEmpty()) {
            String inIdsNodos = Util.vectorToLongIN(idsNodos);

            // Sums principal amounts of IG retention values for the entity and rubro, created in
            // the listed nodes, emitted within the calendar month of fechaEmision and with estado
            // 4.
            String query = "select sum(monto_principal) from valor where nodo_creacion in ("+inIdsNodos+") "+
                            "and entidad=:idEntidad and tipo_valor=" + ID_TIPO_VALOR_RETENCION_IG + " and  rubro_factura = :rubro and fecha_emision>= :fechaDesde and "+
                            "fecha_emision<= :fechaHasta and estado = 4";
            
            Query q = s.createSQLQuery(query);
            Calendar fechaDesde = (Calendar)fechaEmision.clone();
            // Month bounds come from the emission date's own calendar: for an emission in February
            // of a leap year the range runs from the 1st to the 29th, both ends inclusive.
            fechaDesde.set(Calendar.DAY_OF_MONTH,fechaEmision.getActualMinimum(Calendar.DAY_OF_MONTH));
            Calendar fechaHasta = (Calendar)fechaEmision.clone();
            fechaHasta.set(Calendar.DAY_OF_MONTH,fechaEmision.getActualMaximum(Calendar.DAY_OF_MONTH));
            q.setDate("fechaDesde", fechaDesde.getTime());
            q.setDate("fechaHasta", fechaHasta.getTime());
            q.setLong("idEntidad", idEntidad.longValue());
            q.setShort("rubro", rubroFactura.shortValue());
            try {
                // A null sum (no matching rows) and a failed query both end as zero; only failures
                // are logged.
                BigDecimal resultado = (BigDecimal)q.uniqueResult();
                if (resultado == null) {
                    resultado = BigDecimal.ZERO;
                }
                return resultado;
            } catch (Exception e) {
                logger.error("Error al obtener el monto retenido de IG acumulado en el mes", e);
                return BigDecimal.ZERO;
            }
        }
            return BigDecimal.ZERO;
    }



    //obtiene la alicuota
    public static BigDecimal getAlicuotaIG(Session sesion, Short rubroFactura, Calendar fechaPago) {
        // Same effective-version lookup as getMontoMinNoImponibleIG, reading the rate column
        // instead; errors are logged and give zero.
        String query = "select rf.alicuota from rubro_factura as rf " +
                       " where rf.codigo=:codigo and rf.fecha_vigencia < :fechaVigencia " +
                       " order by rf.fecha_vigencia desc";
        Query q = sesion.createSQLQuery(query);
        Calendar fecha = (Calendar)fechaPago.clone();
        fecha.add( Calendar.DAY_OF_MONTH, 1);
        q.setDate("fechaVigencia", fecha.getTime());
        q.setString("codigo", rubroFactura.toString());
        try {
            BigDecimal resultado = BigDecimal.ZERO;
            if (q.list().size() > 0) {
                resultado = (BigDecimal)q.list().get(0);
            }
            return resultado;
        } catch (Exception e) {
            logger.error("Ocurrió un error al recuperar la alícuota de rubro_factura para el código:" + rubroFactura, e);
            return BigDecimal.ZERO;
        }
    }
    
    public static ModeloRubroFacturaIG getModeloRubroFacturaIG(Session sesion, Short rubroFactura, Calendar fechaPago) {
        String query = "select rf.modelo from rubro_factura as rf " +
                       " where rf.codigo=:codigo and rf.fecha_vigencia < :fechaVigencia " +
                       " order by rf.fecha_vigencia desc";
        Query q = sesion.createSQLQuery(query);
        Calendar fecha = (Calendar)fechaPago.clone();
        fecha.add( Calendar.DAY_OF_MONTH, 1);
        q.setDate("fechaVigencia", fecha.getTime());
        q.setString("codigo", rubroFactura.toString());

        try {
            if (q.list().size() > 0) {
                // The model column is read as a Short and mapped through
                // ModeloRubroFacturaIG.fromValue; a failing cast or mapping is caught below.
                Short modeloRubroFactura = (Short)q.list().get(0);
                return ModeloRubroFacturaIG.fromValue(modeloRubroFactura);
            }
        } catch (Exception e) {
            logger.error("Ocurrió un error al recuperar rubro_factura para el código:" + (rubroFactura != null ? rubroFactura : ""), e);
        }
        
        // Reached when no version is effective or the lookup or mapping throws, so SIMPLE is the
        // model used by default.
        return ModeloRubroFacturaIG.SIMPLE;
    }

    /**
     * The Default rates are applied by the remote lookups when the answer's code selects them, the
     * Fail rates for any other error; both are read from the provider per jurisdiction.
     */
    public static BigDecimal getAlicuotaRetencionIIBBDefault(Integer jurisdiccionNodo) throws HibernateException {
    	return parametroProvider.getAlicuotaRetencionIIBBDefault(jurisdiccionNodo);
    }

    public static BigDecimal getAlicuotaRetencionIIBBFail(Integer jurisdiccionNodo) throws HibernateException {
    	return parametroProvider.getAlicuotaRetencionIIBBFail(jurisdiccionNodo);
    }
    
    public static BigDecimal getAlicuotaPercepcionIIBBDefault(Integer jurisdiccionNodo) throws HibernateException {
    	return parametroProvider.getAlicuotaPercepcionIIBBDefault(jurisdiccionNodo);
    }

    public static BigDecimal getAlicuotaPercepcionIIBBFail(Integer jurisdiccionNodo) throws HibernateException {
    	return parametroProvider.getAlicuotaPercepcionIIBBFail(jurisdiccionNodo);
    }
    
    public static AlicuotasImpuesto getAlicuotaIIBB(Nodo nodo, String cuit, Calendar fechaEmision, Integer jurisdiccionNodo, Session currentSession) throws OperacionesException {
    	AlicuotasImpuesto aa = null;
    	int retries = 0;
    	// Each attempt calls the ARBA helper; it retries only when the result is null or has code
    	// '-1' without the connection-timeout text in its message, and any other result, including
    	// one with a different error code, ends the loop.
    	while (retries < MAX_RETRIES) {
    		try {
    			aa = AlicuotaArbaHelper.getAlicuota(nodo, cuit, fechaEmision, currentSession);
    			boolean timeoutError = aa!= null && !StringUtils.isEmpty(aa.getErrorMessage()) 
    								   ? aa.getErrorMessage().contains("(Connection timed out)") 
    										    : false;
    			boolean connectionFail = aa!= null ? "-1".equals(aa.getErrorCode()) : false;
    			
    			if (aa == null 
    					|| (!timeoutError && connectionFail)) {
    				throw new Exception(aa == null ? "Alicuotas Nulas" : aa.getErrorCode());
    			} else {
    				break;
    			}
    		} catch (Throwable t) {
    			logger.error("Error al intentar consultar alícuotas en ARBA. Reintento " + (retries + 1));
    			try {
					Thread.sleep(new Random(System.currentTimeMillis()).nextInt(HALF_OF_MAX_RETRY_TIME_IN_MS) + HALF_OF_MAX_RETRY_TIME_IN_MS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and stops retrying; execution continues to the
					// fallback with whatever aa holds.
					Thread.currentThread().interrupt();
					break;
					
				}
    			retries ++;
    		}
    	}
    	// No result or any non-empty error code switches to configured rates; a result with an
    	// empty code is returned as received.
    	if(aa==null || !StringUtils.isEmpty(aa.getErrorCode())) {
	    	// After exhausted retries aa is null or carries '-1'; both are replaced by a fresh
	    	// object with code '-1' and the translated connection message.
	    	if (aa == null || "-1".equals(aa.getErrorCode())) {
	    		aa = new AlicuotasImpuesto();
	    		aa.setErrorCode("-1");
	    		aa.setErrorMessage(MessagesManager.tra("@@com.brinovik.ftweb.operaciones.tesoreria.pago.retencion.error.conexion.arba"));
	    	}
	    	// Every code other than '2' and '11', '-1' included, gets the failure rates; in both
	    	// branches the message is rebuilt from the code and the previous message.
	    	if (!aa.getErrorCode().equals("2") && !aa.getErrorCode().equals("11")) { // alícuota por falla
		        BigDecimal alicuotaRetencionIIBBFail = getAlicuotaRetencionIIBBFail(jurisdiccionNodo);
		        logger.debug("Usando alícuota de Retención de IIBB por falla: " + alicuotaRetencionIIBBFail);
				BigDecimal alicuotaPercepcionIIBBFail = getAlicuotaPercepcionIIBBFail(jurisdiccionNodo);
				logger.debug("Usando alícuota de Percepción de IIBB por falla: " + alicuotaPercepcionIIBBFail);
				aa.setPercepcion(alicuotaPercepcionIIBBFail);
				aa.setRetencion(alicuotaRetencionIIBBFail);
				aa.setErrorMessage(MessagesManager.tra("@@com.brinovik.ftweb.operaciones.tesoreria.pago.retencion.error.mensage.agip", 
		    				new String[]{aa.getErrorCode(), aa.getErrorMessage()}));
	    	} else { // códigos 2 y 11: alícuota por defecto
		        BigDecimal alicuotaRetencionIIBBDefault = getAlicuotaRetencionIIBBDefault(jurisdiccionNodo);
		        logger.debug("Usando alícuota de Retención de IIBB por defecto: " + alicuotaRetencionIIBBDefault);
				BigDecimal alicuotaPercepcionIIBBDefault = getAlicuotaPercepcionIIBBDefault(jurisdiccionNodo);
				logger.debug("Usando alícuota de Percepción de IIBB por defecto: " + alicuotaPercepcionIIBBDefault);
				aa.setPercepcion(alicuotaPercepcionIIBBDefault);
				aa.setRetencion(alicuotaRetencionIIBBDefault);
				aa.setErrorMessage(MessagesManager.tra("@@com.brinovik.ftweb.operaciones.tesoreria.pago.retencion.error.mensage.agip", 
		    				new String[]{aa.getErrorCode(), aa.getErrorMessage()}));
	    	}
    	}
        return aa;
    }
    

    public static BigDecimal getMontoRetencionIGMinimo() throws HibernateException {
    	return parametroProvider.getMontoRetencionIGMinimo();
    }

    public static BigDecimal getMontoRetencionIGMinimoAlquileresNoInscripto() throws HibernateException {
    	return parametroProvider.getMontoRetencionIGMinimoAlquileresNoInscripto();
    }

    public static BigDecimal getBaseRetencionIVA() throws HibernateException {
    	return parametroProvider.getBaseRetencionIVA();
    }

    public static BigDecimal getAlicuotaRetencionIGFacturasM() throws HibernateException {
    	return parametroProvider.getAlicuotaRetencionIGFacturasM();
    }

    //escala
    
    public static BigDecimal getAlicuotaEscalaIG(Session sesion, BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
        // Picks the bracket of the newest effective rubro_factura version (limit 1) whose lower
        // bound is at or below the importe and whose upper bound is above it, with monto_hasta -1
        // marking an open top bracket. Example: with brackets 0–1000 and 1000–(-1), an importe of
        // exactly 1000 falls in the second.
        String query = "select e.alicuota from escala_retencion_ig as e where e.rubro_factura = " +
                       "(select rf.id from rubro_factura as rf where rf.codigo = :codigo " +
                        " and rf.fecha_vigencia < :fechaVigencia order by rf.fecha_vigencia desc limit 1 )" +
                       " and e.monto_desde <= :importe and (e.monto_hasta = -1 or e.monto_hasta > :importe)";
        
                       
        Query q = sesion.createSQLQuery(query);
        Calendar fecha = (Calendar)fechaPago.clone();
        fecha.add( Calendar.DAY_OF_MONTH, 1);
        q.setDate("fechaVigencia", fecha.getTime());
        q.setString("codigo", rubroFactura.toString());
        q.setBigDecimal("importe", importe);
        BigDecimal resultado = BigDecimal.ZERO;
        // No matching bracket gives zero; there is no try here, so query errors reach the caller.
        if (q.list().size() > 0) {
            resultado = (BigDecimal)q.list().get(0);
        }
        return resultado;
    }

    public static BigDecimal getRetencionFijaEscala(Session sesion, BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
        // Same bracket selection as getAlicuotaEscalaIG, returning the fixed retention amount of
        // that bracket.
        String query = "select e.retencion_fija from escala_retencion_ig as e where e.rubro_factura = " +
                       "(select rf.id from rubro_factura as rf where rf.codigo = :codigo " +
                        " and rf.fecha_vigencia < :fechaVigencia order by rf.fecha_vigencia desc limit 1 )" +
                       " and e.monto_desde <= :importe and (e.monto_hasta = -1 or e.monto_hasta > :importe)";
        
                       
        Query q = sesion.createSQLQuery(query);
        Calendar fecha = (Calendar)fechaPago.clone();
        fecha.add( Calendar.DAY_OF_MONTH, 1);
        q.setDate("fechaVigencia", fecha.getTime());
        q.setString("codigo", rubroFactura.toString());
        q.setBigDecimal("importe", importe);
        
        BigDecimal resultado = BigDecimal.ZERO;
        if (q.list().size() > 0) {
            resultado = (BigDecimal)q.list().get(0);
        }
        return resultado;
    }
    
    public static BigDecimal getExcedenteEscala(Session sesion, BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
        // Same bracket selection again, returning the bracket's excedente column.
        String query = "select e.excedente from escala_retencion_ig as e where e.rubro_factura = " +
                       "(select rf.id from rubro_factura as rf where rf.codigo = :codigo " +
                        " and rf.fecha_vigencia < :fechaVigencia order by rf.fecha_vigencia desc limit 1 )" +
                       " and e.monto_desde <= :importe and (e.monto_hasta = -1 or e.monto_hasta > :importe)";
        
                       
        Query q = sesion.createSQLQuery(query);
        Calendar fecha = (Calendar)fechaPago.clone();
        fecha.add( Calendar.DAY_OF_MONTH, 1);
        q.setDate("fechaVigencia", fecha.getTime());
        q.setString("codigo", rubroFactura.toString());
        q.setBigDecimal("importe", importe);
        
        BigDecimal resultado = BigDecimal.ZERO;
        if (q.list().size() > 0) {
            resultado = (BigDecimal)q.list().get(0);
        }
        return resultado;
    }

	public static AlicuotasImpuesto getAlicuotaBrinovikIIBB(Nodo nodo, String cuit, Calendar fechaEmision, Integer jurisdiccionNodo) throws OperacionesException {
		AlicuotasImpuesto aa = null;
		Date dt = fechaEmision.getTime();
		// The web service receives the emission date formatted as four-digit year, two-digit month
		// and two-digit day joined by hyphens.
		DateFormat ndf = new SimpleDateFormat("yyyy-MM-dd");
		String fecha = ndf.format(dt);
		
		int retries = 0;
		while (retries < MAX_RETRIES) {
			try {
				// Hyphens are stripped from the CUIT, so a value formatted NN-NNNNNNNN-N is sent
				// as its 11 digits; a null cuit throws inside the try and is retried like any
				// other failure.
				AlicuotaArbaWS alicuotaArbaWS = ConsultaAlicuotaArbaBrinovikHelper.getAlicuota(fecha, cuit.replaceAll("-", ""), jurisdiccionNodo);
				boolean timeoutError = alicuotaArbaWS != null && !StringUtils.isEmpty(alicuotaArbaWS.getErrorMessage()) 
										? alicuotaArbaWS.getErrorMessage().contains("(Connection timed out)") 
												 : false;
				// Same retry rule as the ARBA lookup: only a null answer or code '-1' without the
				// timeout text triggers another attempt.
				boolean connectionFail = alicuotaArbaWS != null ? "-1".equals(alicuotaArbaWS.getErrorCode()) : false;

				if (alicuotaArbaWS == null || (!timeoutError && connectionFail)) {
					throw new Exception(alicuotaArbaWS == null ? "Alicuotas Nulas" : alicuotaArbaWS.getErrorCode());
				} else {
					// A usable answer is copied into an AlicuotasImpuesto, keeping its groups and
					// any error code and message for the check below.
					aa = new AlicuotasImpuesto(alicuotaArbaWS.getCuit(), alicuotaArbaWS.getPercepcion(),alicuotaArbaWS.getRetencion());
					aa.setGrupoPercepcion(alicuotaArbaWS.getGrupoPercepcion());
					aa.setGrupoRetencion(alicuotaArbaWS.getGrupoRetencion());
					aa.setErrorCode(alicuotaArbaWS.getErrorCode());
					aa.setErrorMessage(alicuotaArbaWS.getErrorMessage());
					
					break;
				}
			} catch (Throwable t) {
				logger.error("Error al intentar consultar alícuotas en el padrón Brinovik. Reintento " + (retries + 1));
				try {
					Thread.sleep(new Random(System.currentTimeMillis()).nextInt(HALF_OF_MAX_RETRY_TIME_IN_MS) + HALF_OF_MAX_RETRY_TIME_IN_MS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;

				}
				retries++;
			}
		}
		// No result or a non-empty error code leads to configured rates; an empty code keeps the
		// rates from the answer.
		if (aa==null || !StringUtils.isEmpty(aa.getErrorCode())) {
			if (aa == null || "-1".equals(aa.getErrorCode())) {
				aa = new AlicuotasImpuesto();
				aa.setErrorCode("-1");
				aa.setErrorMessage(MessagesManager.tra("@@com.brinovik.ftweb.operaciones.tesoreria.pago.retencion.error.conexion.agip"));
			}
			
			// Only the not-found code from ConsultaAlicuotaArbaException selects the default
			// rates; every other code gets the failure rates.
			if (aa.getErrorCode().equals( ConsultaAlicuotaArbaException.CAlicuotaArbaError.ALICUOTA_NO_ENCONTRADA.getCodigo())) {
				BigDecimal retencionDefault = getAlicuotaRetencionIIBBDefault(jurisdiccionNodo);
				logger.debug("Usando alícuota de Retención de IIBB Jurisdicción " + jurisdiccionNodo + " por defecto: " + retencionDefault);
				BigDecimal percepcionDefault = getAlicuotaPercepcionIIBBDefault(jurisdiccionNodo);
				logger.debug("Usando alícuota de Percepción de IIBB Jurisdicción " + jurisdiccionNodo + " por defecto: " + percepcionDefault);
				aa.setRetencion(retencionDefault);
				aa.setPercepcion(percepcionDefault);
				aa.setErrorMessage(MessagesManager.tra("@@com.brinovik.ftweb.operaciones.tesoreria.pago.retencion.error.mensage.agip",
						new String[] { aa.getErrorCode(), aa.getErrorMessage() }));
			} else {
				BigDecimal retencionFail = getAlicuotaRetencionIIBBFail(jurisdiccionNodo);
				logger.debug("Usando alícuota de Retención de IIBB Jurisdicción " + jurisdiccionNodo + " por falla: " + retencionFail);
				BigDecimal percepcionFail = getAlicuotaPercepcionIIBBFail(jurisdiccionNodo);
				logger.debug("Usando alícuota de Percepción de IIBB Jurisdicción " + jurisdiccionNodo + " por falla: " + percepcionFail);
				aa.setRetencion(retencionFail);
				aa.setPercepcion(percepcionFail);
				aa.setErrorMessage(MessagesManager.tra("@@com.brinovik.ftweb.operaciones.tesoreria.pago.retencion.error.mensage.agip",
						new String[] { aa.getErrorCode(), aa.getErrorMessage() }));
			}
		}
		return aa;
	}

	public static BigDecimal getRetenidoIIBBAcumuladoMes(Calendar fechaEmision, Long idEntidad, Session s,
			List<Long> idsNodos) {
		if (idsNodos != null && !idsNodos.isEmpty()) {
			String inIdsNodos = Util.vectorToLongIN(idsNodos);

			// Same monthly window and node filter as getRetenidoIGAcumuladoMes but over tipo_valor
			// 99 and without a rubro filter; failures return zero without logging.
			String query = "select sum(monto_principal) from valor where nodo_creacion in (" + inIdsNodos + ") "
					+ "and entidad=:idEntidad and tipo_valor=99 and " 
					+ " fecha_emision>= :fechaDesde and "
					+ "fecha_emision<= :fechaHasta and estado = 4";

			Query q = s.createSQLQuery(query);
			Calendar fechaDesde = (Calendar) fechaEmision.clone();
			fechaDesde.set(Calendar.DAY_OF_MONTH, fechaEmision.getActualMinimum(Calendar.DAY_OF_MONTH));
			Calendar fechaHasta = (Calendar) fechaEmision.clone();
			fechaHasta.set(Calendar.DAY_OF_MONTH, fechaEmision.getActualMaximum(Calendar.DAY_OF_MONTH));
			q.setDate("fechaDesde", fechaDesde.getTime());
			q.setDate("fechaHasta", fechaHasta.getTime());
			q.setLong("idEntidad", idEntidad.longValue());
			try {
				BigDecimal resultado = (BigDecimal) q.uniqueResult();
				if (resultado == null) {
					resultado = BigDecimal.ZERO;
				}
				return resultado;
			} catch (Exception e) {
				return BigDecimal.ZERO;
			}
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * Fixed provider rates with no lookup; the AlicuotasImpuesto constructor takes percepción
	 * before retención, and the province helpers below follow the same order.
	 */
	public static AlicuotasImpuesto getAlicuotaMisionesIIBB(String cuit) {
		return new AlicuotasImpuesto(cuit, parametroProvider.getAlicuotaPercepcionIIBBMisiones(), parametroProvider.getAlicuotaRetencionIIBBMisiones());
	}

	public static AlicuotasImpuesto getAlicuotaMendozaIIBBContribuyenteLocal(String cuit) {
		return new AlicuotasImpuesto(cuit, parametroProvider.getAlicuotaPercepcionIIBBMendozaContribuyenteLocal(), parametroProvider.getAlicuotaRetencionIIBBMendozaContribuyenteLocal());
	}

	public static AlicuotasImpuesto getAlicuotaMendozaIIBBContribuyenteConvenioMultilateral(String cuit) {
		return new AlicuotasImpuesto(cuit, parametroProvider.getAlicuotaPercepcionIIBBMendozaContribuyenteConvenioMultilateral(), parametroProvider.getAlicuotaRetencionIIBBMendozaContribuyenteConvenioMultilateral());
	}

	public static AlicuotasImpuesto getAlicuotaSaltaIIBBContribuyenteLocal(String cuit) {
		return new AlicuotasImpuesto(cuit, parametroProvider.getAlicuotaPercepcionIIBBSaltaContribuyenteLocal(), parametroProvider.getAlicuotaRetencionIIBBSaltaContribuyenteLocal());
	}

	public static AlicuotasImpuesto getAlicuotaSaltaIIBBContribuyenteConvenioMultilateral(String cuit) {
		return new AlicuotasImpuesto(cuit, parametroProvider.getAlicuotaPercepcionIIBBSaltaContribuyenteConvenioMultilateral(), parametroProvider.getAlicuotaRetencionIIBBSaltaContribuyenteConvenioMultilateral());
	}

	public static AlicuotasImpuesto getAlicuotaSaltaIIBBContribuyenteInscriptoConstruccion(String cuit) {
		return new AlicuotasImpuesto(cuit, parametroProvider.getAlicuotaPercepcionIIBBSaltaContribuyenteInscriptoConstruccion(), parametroProvider.getAlicuotaRetencionIIBBSaltaContribuyenteInscriptoConstruccion());
	}

	public static AlicuotasImpuesto getAlicuotaSaltaIIBBContribuyenteNoInscripto(String cuit) {
		return new AlicuotasImpuesto(cuit, parametroProvider.getAlicuotaPercepcionIIBBSaltaContribuyenteNoInscripto(), parametroProvider.getAlicuotaRetencionIIBBSaltaContribuyenteNoInscripto());
	}

	public static AlicuotasImpuesto getAlicuotaIIBB(Nodo nodo, String cuit, Short situacionIngresosBrutos,
			Collection<Direccion> direccionesCliente, Calendar fechaEmision, String modoCargaOperacion,
			Session session) {
		// A null node yields a null jurisdiction, which is passed on unchanged.
		Integer jurisdiccionParaIIBB = obtenerJurisdiccionParaIIBB(modoCargaOperacion, nodo, direccionesCliente);
		return getAlicuotaIIBBParaJurisdiccion(nodo, cuit, situacionIngresosBrutos, fechaEmision, jurisdiccionParaIIBB, session);
	}

	public static AlicuotasImpuesto getAlicuotaIIBBParaJurisdiccion(Nodo nodo, String cuit, Short situacionIngresosBrutos,
			Calendar fechaEmision, Integer jurisdiccionParaIIBB, Session session) {
		try {
			// Checked in this order: Misiones, Mendoza, Salta, Brinovik padrón jurisdictions, and
			// otherwise the ARBA lookup with retries.
			if (NodoBase.isJurisdiccionMisiones(jurisdiccionParaIIBB)) {
				return getAlicuotaMisionesIIBB(cuit);
			} else if (NodoBase.isJurisdiccionMendoza(jurisdiccionParaIIBB)) {
				// A missing situación is treated as LOCAL, so only an explicit non-local value
				// selects the convenio multilateral rates.
				int situacionIIBB = situacionIngresosBrutos != null? situacionIngresosBrutos.intValue() : EntidadComercial.SituacionIngresosBrutos.LOCAL.getValor();
				if (situacionIIBB == EntidadComercial.SituacionIngresosBrutos.LOCAL.getValor()) {
					return getAlicuotaMendozaIIBBContribuyenteLocal(cuit);
				} else {
					return getAlicuotaMendozaIIBBContribuyenteConvenioMultilateral(cuit);
				}
			} else if (NodoBase.isJurisdiccionSalta(jurisdiccionParaIIBB)) {
				// Same LOCAL default; values other than LOCAL, convenio multilateral and inscripto
				// construcción all get the no-inscripto rates.
				int situacionIIBB = situacionIngresosBrutos != null? situacionIngresosBrutos.intValue() : EntidadComercial.SituacionIngresosBrutos.LOCAL.getValor();
				if (situacionIIBB == EntidadComercial.SituacionIngresosBrutos.LOCAL.getValor()) {
					return getAlicuotaSaltaIIBBContribuyenteLocal(cuit);
				} else if (situacionIIBB == EntidadComercial.SituacionIngresosBrutos.CONVENIO_MULTILATERAL.getValor()) {
					return getAlicuotaSaltaIIBBContribuyenteConvenioMultilateral(cuit);
				} else if (situacionIIBB == EntidadComercial.SituacionIngresosBrutos.INSCRIPTO_CONSTRUCCION.getValor()) {
					return getAlicuotaSaltaIIBBContribuyenteInscriptoConstruccion(cuit);
				} else {
					return getAlicuotaSaltaIIBBContribuyenteNoInscripto(cuit);
				}
			} else if (Nodo.JURISDICCIONES_PADRON_BRINOVIK.contains(jurisdiccionParaIIBB)) {
				return getAlicuotaBrinovikIIBB(nodo, cuit, fechaEmision, jurisdiccionParaIIBB);
			} else {
				// The five-argument ARBA overload is the only branch that uses the session.
				return getAlicuotaIIBB(nodo, cuit, fechaEmision, jurisdiccionParaIIBB, session);
			}
		} catch (Exception e) {
			logger.error("Error al obtener la Alícuota de Retención de IIBB para la jurisdicción " + jurisdiccionParaIIBB, e);
			// Any exception, including provider failures inside the lookups' fallback, becomes
			// zero rates tagged ERROR_ALICUOTA_IIBB, so callers must check the error code before
			// trusting the rates.
			AlicuotasImpuesto alicuotaFailSafe = new AlicuotasImpuesto(cuit, BigDecimal.ZERO, BigDecimal.ZERO);
			alicuotaFailSafe.setErrorCode("ERROR_ALICUOTA_IIBB");
	        alicuotaFailSafe.setErrorMessage(e.getMessage());
			return alicuotaFailSafe;
		}
	}

	/**
	 * SUSS and IVA services values are plain provider reads.
	 */
	public static BigDecimal getAlicuotaRetencionSUSS() throws HibernateException {
		return parametroProvider.getAlicuotaRetencionSUSS();
	}
	
	public static BigDecimal getBaseRetencionSUSSAcumMensual() throws HibernateException {
		return parametroProvider.getBaseRetencionSUSSAcumMensual();
	}
	
	
	public static BigDecimal getAlicuotaRetencionIVAServiciosRI() throws HibernateException {
		return parametroProvider.getAlicuotaRetencionIVAServiciosRI();
	}
	
	public static BigDecimal getBaseRetencionIVAServiciosAcumMensual() throws HibernateException {
		return parametroProvider.getBaseRetencionIVAServiciosAcumMensual();
	}

	/**
	 * Overload without client addresses, which always resolves to the node's first jurisdiction,
	 * or null.
	 */
	public static Integer obtenerJurisdiccionParaIIBB(String modoCargaOperacion, Nodo nodo) {
		return obtenerJurisdiccionParaIIBB(modoCargaOperacion, nodo, null);
	}
	
	public static Integer obtenerJurisdiccionParaIIBB(String modoCargaOperacion, Nodo nodo,
			Collection<Direccion> direccionesCliente) {
		if (nodo == null) {
			return null;
		}
		Integer jurisdiccionParaIIBB = null;
		// Both single and multiple payment modes count as payments.
		boolean isOperacionPago = TipoOperacionBase.MODO_CARGA_PAGO.equals(modoCargaOperacion) || TipoOperacionBase.MODO_CARGA_PAGO_MULTIPLE.equals(modoCargaOperacion);
		boolean isNodoConvenioMultilateral = nodo.isIIBBConvenioMultilateral();
		// Client addresses decide the jurisdiction only for a non-payment operation by a convenio
		// multilateral node when at least one address is given.
		boolean isOperacionVentaPorConvenioMultilateralAClienteConJurisdiccion = !isOperacionPago 
				&& isNodoConvenioMultilateral 
				&& direccionesCliente != null && !direccionesCliente.isEmpty();
		List<Integer> jurisdiccionesNodo = EntidadComercial.obtenerJurisdicciones(nodo);
		if (isOperacionVentaPorConvenioMultilateralAClienteConJurisdiccion) {
			List<Direccion> dirsConProvinciaNoNula = direccionesCliente.stream()
					.filter(d -> d.getProvincia() != null && d.getProvincia().getCodigoJurisdiccion() != null)
					.collect(Collectors.toList());
			// The first address in iteration order with a province and a jurisdiction code wins;
			// if none has one the result is null, with no fallback to the node.
			Integer jurisdiccionCliente = CollectionUtils.isNotEmpty(dirsConProvinciaNoNula) ? 
					dirsConProvinciaNoNula.get(0).getProvincia().getCodigoJurisdiccion() : null;
					jurisdiccionParaIIBB = jurisdiccionCliente;
		} else {
			// como el nodo no me dice para q jurisdiccion hacer una retencion, uso la primera
			jurisdiccionParaIIBB = CollectionUtils.isNotEmpty(jurisdiccionesNodo) ? 
					jurisdiccionesNodo.get(0) : null;
		}
		
		return jurisdiccionParaIIBB;
	}
	
	/**
	 * Retorna la lista de jurisdicciones relevantes para calcular la percepcion de IIBB,
	 * considerando que tanto el nodo como el cliente pueden ser convenio multilateral.
	 *
	 * <p>Reglas:
	 * <ul>
	 *   <li>Pago o nodo no convenio multilateral: usa la primera jurisdiccion del nodo.</li>
	 *   <li>Nodo CM, venta, cliente nulo, no CM o sin jurisdicciones IIBB: usa la provincia de la
	 *       primera direccion del cliente que la tenga, o si no la primera jurisdiccion del nodo.</li>
	 *   <li>Nodo CM, venta, cliente CM con jurisdicciones IIBB: usa la interseccion entre las
	 *       jurisdicciones del nodo y las del cliente; si es vacia, la primera jurisdiccion del nodo.</li>
	 * </ul>
	 * Para obtener la alicuota por jurisdiccion usar getAlicuotaIIBBParaJurisdiccion.</p>
	 *
	 * @param modoCargaOperacion codigo del tipo de operacion
	 * @param nodo Nodo asociado a la operacion
	 * @param cliente proveedor / cliente asociado a la operacion
	 * @return Lista (posiblemente vacia) de jurisdicciones IIBB relevantes.
	 */
	public static List<Integer> obtenerJurisdiccionesParaPercepcionIIBB(String modoCargaOperacion, Nodo nodo,
			EntidadComercial cliente) {
		if (nodo == null) {
			return java.util.Collections.emptyList();
		}
		boolean isOperacionPago = TipoOperacionBase.MODO_CARGA_PAGO.equals(modoCargaOperacion)
				|| TipoOperacionBase.MODO_CARGA_PAGO_MULTIPLE.equals(modoCargaOperacion);
		com.brinovik.ftweb.gestion.entidad.modelo.JurisdiccionesIIBB jurisdiccionesNodo =
				nodo.getJurisdiccionesIIBB();
		// Pago, o nodo no convenio multilateral: primera jurisdiccion del nodo
		if (isOperacionPago || !nodo.isIIBBConvenioMultilateral()) {
			// If primero() yields null the result is an empty list rather than a list holding
			// null.
			return toSingletonOrEmpty(jurisdiccionesNodo.primero());
		}
		// Cliente nulo o no CM: jurisdiccion por direccion del cliente, o la primera del nodo
		if (cliente == null || !cliente.isIIBBConvenioMultilateral()) {
			return toSingletonOrEmpty(obtenerJurisdiccionPorDireccion(nodo, cliente));
		}
		com.brinovik.ftweb.gestion.entidad.modelo.JurisdiccionesIIBB jurisdiccionesCliente =
				cliente.getJurisdiccionesIIBB();
		if (jurisdiccionesCliente.isEmpty()) {
			return toSingletonOrEmpty(obtenerJurisdiccionPorDireccion(nodo, cliente));
		}
		com.brinovik.ftweb.gestion.entidad.modelo.JurisdiccionesIIBB interseccion =
				jurisdiccionesNodo.intersectar(jurisdiccionesCliente);
		if (!interseccion.isEmpty()) {
			// This is the only branch that can return more than one jurisdiction.
			return interseccion.toLista();
		}
		// Sin interseccion: primera jurisdiccion del nodo
		return toSingletonOrEmpty(jurisdiccionesNodo.primero());
	}

	/**
	 * Null gives an empty list, otherwise a one-element list; both are immutable, so callers must
	 * copy before adding.
	 */
	private static java.util.List<Integer> toSingletonOrEmpty(Integer jurisdiccion) {
		return jurisdiccion != null ? java.util.Collections.singletonList(jurisdiccion) : java.util.Collections.emptyList();
	}

	/**
	 * Unlike obtenerJurisdiccionParaIIBB, falls back to the node's first IIBB jurisdiction when
	 * the client is null, has no addresses or none of them carries a jurisdiction code.
	 */
	private static Integer obtenerJurisdiccionPorDireccion(Nodo nodo, EntidadComercial cliente) {
		if (cliente != null) {
			java.util.Collection<Direccion> direcciones = cliente.getDirecciones();
			if (direcciones != null && !direcciones.isEmpty()) {
				java.util.List<Direccion> dirsConProvincia = direcciones.stream()
						.filter(d -> d.getProvincia() != null && d.getProvincia().getCodigoJurisdiccion() != null)
						.collect(java.util.stream.Collectors.toList());
				if (org.apache.commons.collections.CollectionUtils.isNotEmpty(dirsConProvincia)) {
					return dirsConProvincia.get(0).getProvincia().getCodigoJurisdiccion();
				}
			}
		}
		return nodo.getJurisdiccionesIIBB().primero();
	}

}
