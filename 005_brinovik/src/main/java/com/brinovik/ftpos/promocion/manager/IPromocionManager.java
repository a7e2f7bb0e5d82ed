package com.brinovik.ftpos.promocion.manager;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoPromocion;
import com.brinovik.ftpos.valores.promocion.modelo.ItemPromocion;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Promotion pipeline for an operation. The base amounts per unit are taken first, then the
 * accumulated discount map derived from them. aplicarPromocion then works on both maps for each
 * priority use and appends action messages to sbAccionesMsg.
 */
public interface IPromocionManager {

	/**
	 * Works on the adapter, not the raw Operacion, and on a single node. It returns the
	 * ContextoPromocion type that aplicarPromocion takes.
	 */
	public ContextoPromocion validarPromociones (OperacionAdapter operacion, Nodo nodo);
	
	/**
	 * Indica si tiene que aplicarse o no el uso promocional.
	 * @param promoUso	Uso promocional que contiene la condicion.
	 * @param listaEntidad Lista de entidades involucradas.
	 * @param operacion Operacion que se esta generando.
	 * @param itemPromocion Item de promocion involucrado.
	 * @return True indica que tiene que aplicarse, sino no lo tiene que aplicar.
	 */
	public boolean validaCondicion(PromocionPrioridad promoUso, List<Entidad> listaEntidad, Operacion operacion, ItemPromocion itemPromocion);
	
	/**
	 * Obtiene el mapa con el importe base para el producto
	 * @param operacionAdapter Operacion con todos los datos
	 * @return Mapa con el importe base
	 */
	public Map<UnidadItemValor, BigDecimal> getMapBaseXUnidadItemValor(OperacionValorAdapterConvenio operacionAdapter);
	
	/**
	 * Obtiene el mapa con el descuento o recargo acumulado para el importe base
	 * @param mapBase Mapa con el importe base
	 * @return Mapa con el descuento o recargo acumulado
	 */
	public Map<UnidadItemValor, BigDecimal> getMapDtoAcumXUnidadItemValor(Map<UnidadItemValor, BigDecimal> mapBase);
	
	
	/**
	 * A partir de un uso promocional aplica las promociones.
	 * @param presentePU el presente uso promocional a ser evaluado.
	 * @param tiposUso El tipo de uso de la promocion (si es por propuesta, etc.).
	 * @param mapBase el mapa que contiene el importe base
	 * @param mapDtoAcum el mapa que contiene el acumulado de dto. No-base
	 * @param contexto usado por las promociones en general
	 * @param operacion La operacion a la cual se le aplican las promociones
	 * @param sbAccionesMsg Mensajes de las acciones realizadas
	 * @return Indica si la promocion fue aplicada a algun producto o grupo
	 */
	public boolean aplicarPromocion(PromocionPrioridad presentePU, List<Short> tiposUso, Map<UnidadItemValor, BigDecimal> mapBase, Map<UnidadItemValor, BigDecimal> mapDtoAcum, ContextoPromocion contexto, OperacionValorAdapterConvenio operacion, StringBuffer sbAccionesMsg);
	

	/**
	 * Both managers must be set before validating or applying promotions.
	 */
	public ICoreManager getCoreManager();

	public void setCoreManager(ICoreManager coreManager);

	public IPromocionPrioridadManager getPromocionPrioridadManager();

	public void setPromocionPrioridadManager(IPromocionPrioridadManager promocionPrioridadManager);

	/**
	 * Calcula las promociones aplicables a la operacion.
	 * @param operacion Operacion a la cual se le calculan las promociones
	 */
	public void calcularPromociones(OperacionAdapter operacion);

}
