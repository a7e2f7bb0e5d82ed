/*
 * Service contract for tax withholdings and perceptions. It decides whether IIBB perception or
 * withholding applies between an issuer and receiver for a jurisdiction, obtains IIBB rates,
 * applies IIBB perceptions to a whole operation and generates consumer fiscal transparency data.
 * It also exposes IG minimums, rates, scales and monthly accumulations. Many methods share
 * IRetencionDAO signatures, while the accumulation queries take entities here instead of raw ids.
 */
package com.brinovik.ftweb.operaciones.tesoreria.pago;

import com.brinovik.ftweb.contabilidad.modelo.AlicuotasImpuesto;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.exception.OperacionesException;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public interface IRetencionManager {

	boolean aplicaPercepcionIIBB(EntidadComercial emisor, EntidadComercial receptor, ValorBase comp, Integer jurisdiccion);
	AlicuotasImpuesto getAlicuotaParaPercepcionIIBB(OperacionBase operacion, Integer jurisdiccion) throws OperacionesException;
	/**
	 * Declares plain Exception, so callers must handle any checked failure from applying
	 * perceptions.
	 */
	AlicuotasPercepcionIIBBParaJurisdicciones aplicarPercepcionesIIBB(
			OperacionBase operacion) throws Exception;
	
	/**
	 * Works on the operation given and returns nothing.
	 */
	void generarInfoRegimenTransparenciaFiscalAlConsumidor(OperacionBase operacion);
	boolean aplicaRetencionIIBB(EntidadComercial emisor, EntidadComercial receptor, Calendar fecha, Integer jurisdiccion);
	BigDecimal getMontoRetencionIGMinimo();
	BigDecimal getMontoRetencionIGMinimoAlquileresNoInscripto();
	BigDecimal getAlicuotaIG(Short rubro, Calendar fecha);

	public BigDecimal getMontoMinNoImponibleIG(Short rubro, Calendar fecha);
	/**
	 * Its List<Long> result matches the idsNodos argument of getRetenidoIGAcumuladoMes.
	 */
	public List<Long> findIdsNodosParaRetenciones( Nodo nodo);
	public BigDecimal getRetenidoIGAcumuladoMes(Entidad entidad,Calendar fecha,Short rubro, List<Long> idsNodos);
	/**
	 * Two overloads: the second also takes a rubro; both declare a generic Exception.
	 */
	public BigDecimal getBrutoAcumuladoMes(Calendar fecha, TipoValorBase tipoVal, Entidad entidad, Nodo nodo) throws Exception ;
	public BigDecimal getBrutoAcumuladoMes(Calendar fecha, TipoValorBase tipoVal, Entidad entidad, Short rubro, Nodo nodo) throws Exception ;
	public ModeloRubroFacturaIG getModeloRubroFacturaIG(Short codigo, Calendar fecha);
	public BigDecimal getBaseRetencionIIBB(Integer jurisdiccion);
	public BigDecimal getBasePercepcionIIBB(Integer jurisdiccion);
	/**
	 * Same parameters as the DAO version, declaring OperacionesException as well.
	 */
	AlicuotasImpuesto getAlicuotaIIBB(Nodo nodo, String cuit, Short tipo, Collection<Direccion> direcciones, Calendar fechaEmision, String referencia) throws OperacionesException;	
	AlicuotasImpuesto getAlicuotaIIBBParaJurisdiccion(Nodo nodo, String cuit, Short tipo, Calendar fecha, Integer jurisdiccion) throws OperacionesException;
	public BigDecimal getAlicuotaEscalaIG(BigDecimal ganancias, Short rubro,
			Calendar fecha);
	public BigDecimal getRetencionFijaEscala(BigDecimal ganancias, Short rubro,
			Calendar fecha);
	public BigDecimal getExcedenteEscala(BigDecimal ganancias, Short rubro,
			Calendar fecha);
	
	
}
