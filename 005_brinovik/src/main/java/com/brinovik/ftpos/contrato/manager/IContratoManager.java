package com.brinovik.ftpos.contrato.manager;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenioCodigo;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Read-only access to contracts, their convenios and their per-product and per-group rules, plus
 * the evaluation of those rules.
 */
public interface IContratoManager extends IBasicReadOnlyManager<Contrato> {
	/**
	 * Result of evaluating a product or group rule.
	 */
	public enum AplicacionContrato {
		/**
		 * A matching rule was found and it does not reject.
		 */
		APRUEBA,
		/**
		 * The matching rule has its rechazo flag set to TRUE.
		 */
		RECHAZA,
		/**
		 * No rule matches the product.
		 */
		AUSENTE
	}
	
	/* Búsqueda principal de contratos vigentes */
	/** Busca los ContratoConvenio vigentes aplicables a las
	 * "entidades" para la fecha pasada por parámetro.
	 * @param entidades Entidades a las que aplica
	 * @param validezDesde Fecha para la que se evalúa la vigencia
	 * @return Lista de ContratoConvenio para las entidades recibidas cuya validez aplique a la fecha recibida.
	 */
	public List<ContratoConvenio> getListContratoConvenioVigente(Collection<? extends Entidad> entidades, Calendar validezDesde);

	/* Búsqueda de reglas particulares por producto y/o por rubro */
	/** Obtiene los ContratoProducto de los contratos para los productos recibidos.
	 * @param contratos Lista de contratos sobre el cual se va a buscar
	 * @param productos Lista de productos para quiénes se buscan los ContratoProducto
	 * @return Map de listas de ContratoProducto por id
	 */
	public Map<Long, List<ContratoProducto>> getMapContratoProducto(Collection<Contrato> contratos, Collection<Producto> productos);

	/** Obtiene los ContratoGrupo de los contratos para los grupos recibidos.
	 * @param contratos Lista de contratos sobre el cual se va a buscar
	 * @param grupos Lista de grupos para quiénes se buscan los ContratoGrupo
	 * @return Map de listas de ContratoGrupo por id
	 */
	public Map<Long, List<ContratoGrupo>> getMapContratoGrupo(Collection<Contrato> contratos, Collection<Grupo> grupos);

	/* Búsqueda de cantidades */
	public long getCountContratoProducto(Contrato contrato);
	
	/**
	 * Number of group rules for the contract; the implementation may answer from a short-lived
	 * cache.
	 */
	public long getCountContratoGrupo(Contrato contrato);

	/* Evaluaciones */
	public ContratoConvenioCodigo getCoberturaReemplazo(ContratoConvenio contratoConvenio, BigDecimal porcentajeCoberturaOrigen);
	
	/**
	 * Returns null when contratoConvenio is null or when no code both covers the percentage and
	 * has a destination discount.
	 */
	public ContratoConvenioCodigo getDescuentoReemplazo(ContratoConvenio contratoConvenio, BigDecimal porcentajeDescuentoOrigen);
	
	/**
	 * Returns null for a null list or when no entry's product equals the given one.
	 */
	public ContratoProducto buscarContratoProducto(Producto producto, List<ContratoProducto> listContratoProducto);
	
	/**
	 * Matches by group id against every group of the product; returns null for a null list or when
	 * nothing matches.
	 */
	public ContratoGrupo buscarContratoGrupo(Producto producto, List<ContratoGrupo> listContratoGrupo);
	
	/**
	 * Never returns null; with no matching rule the result is AUSENTE.
	 */
	public AplicacionContrato aplicaContratoProducto(Producto producto, List<ContratoProducto> listContratoProducto);
	
	public AplicacionContrato aplicaContratoGrupo(Producto producto, List<ContratoGrupo> listContratoGrupo);
	
	/**
	 * An "idTipoEntidad" entry, if present, is removed from parametros and used as the entity type
	 * filter; its value must be a Long.
	 */
	public PaginatedResult<ContratoConvenio> findContractDealsByExpressionPaginated(Map<String, Object> parametros,
			String orderField, boolean ascendingOrder, int firstResult, int maxResults);
	
	/**
	 * Busca los <code>Contrato</code> cuyo nombre o código coinciden con el filtro recibido.
	 * @param contratoFiltro Filtro de nombre, código y nodo
	 * @param paginationConstraints Orden y rango de la página
	 * @param parametros Parámetros adicionales de la búsqueda
	 * @return El resultado de la búsqueda
	 */
	public PaginatedResult<Contrato> findByNombreOrCodigoPaginated(ContratoFiltro contratoFiltro,
			PaginationConstraints paginationConstraints, Map<String, Object> parametros);
}
