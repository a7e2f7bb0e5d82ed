/*
 * Data-access contract for withholding and perception calculations. It supplies the current
 * Hibernate session, the node selected for an operation, configured bases, minimums and rates for
 * IIBB, IG, SUSS and IVA, income-tax scale values keyed by amount, category and date, and
 * month-to-date gross and withheld totals. Only the two IIBB rate lookups declare
 * OperacionesException.
 */
package com.brinovik.ftweb.operaciones.tesoreria.pago;

import com.brinovik.ftweb.contabilidad.modelo.AlicuotasImpuesto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.exception.OperacionesException;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;

public interface IRetencionDAO {

	public Session getCurrentSession();
	
	public Nodo getNodoSeleccionado(OperacionBase operacion);
	
	public BigDecimal getMontoMensual(OperacionBase operacion, long tipoConceptoImpuesto);
	
	public BigDecimal getBaseRetencionIIBB(Integer jurisdiccion);
	
	public BigDecimal getBasePercepcionIIBB(Integer jurisdiccion);
	
	public BigDecimal getMontoRetencionIGMinimo();
	
	public BigDecimal getMontoRetencionIGMinimoAlquileresNoInscripto();
	
	public BigDecimal getAlicuotaRetencionSUSS();
	
	public BigDecimal getBaseRetencionSUSSAcumMensual();
	
	public BigDecimal getAlicuotaRetencionIVAServiciosRI();
	
	public BigDecimal getBaseRetencionIVAServiciosAcumMensual();
	
	
	public BigDecimal getMontoMinNoImponibleIG(Short rubro, Calendar fecha);
	
	public BigDecimal getBrutoAcumuladoMes(Calendar fecha);
	
	/**
	 * Takes the entity as a raw id and a list of node ids, the form produced on the manager side
	 * by findIdsNodosParaRetenciones.
	 */
	public BigDecimal getRetenidoIGAcumuladoMes(Long idEntidad, Calendar fecha,  Short rubro, List<Long> idsNodo);
	
	public BigDecimal getAlicuotaIG(Short rubro, Calendar fecha);
	
	public ModeloRubroFacturaIG getModeloRubroFacturaIG(Short codigo, Calendar fecha);
	
	/**
	 * Resolves a rate from a set of addresses and a reference, whereas the next method receives
	 * one jurisdiction directly.
	 */
	public AlicuotasImpuesto getAlicuotaIIBB(Nodo nodo, String cuit, Short tipo, Collection<Direccion> direccions, Calendar fechaEmision, String referencia) throws OperacionesException;
	
	public AlicuotasImpuesto getAlicuotaIIBBParaJurisdiccion(Nodo nodo, String cuit, Short tipo, Calendar fecha, Integer jurisdiccion) throws OperacionesException;
	
	public BigDecimal getAlicuotaRetencionIIBBDefault(Integer jurisdiccion);
	
	public BigDecimal getAlicuotaPercepcionIIBBDefault(Integer jurisdiccion);
	
	public BigDecimal getBaseRetencionIVA();
	
	public BigDecimal getAlicuotaRetencionIGFacturasM();

	/**
	 * These three scale lookups share the same amount, category and date arguments.
	 */
	public BigDecimal getAlicuotaEscalaIG(BigDecimal ganancias, Short rubro, Calendar fecha);
	
	public BigDecimal getRetencionFijaEscala(BigDecimal ganancias,	Short rubro, Calendar fecha);

	public BigDecimal getExcedenteEscala(BigDecimal ganancias, Short rubro, Calendar fecha);
	
	public BigDecimal getRetenidoIIBBAcumuladoMes(Long idEntidad, Calendar fechaOperacion, List<Long> idsNodos);
	
	
}
