/*
 * Declares the Hibernate-backed queries over Valor and its subtypes. They come in three kinds:
 * lookups that return entity lists, lookups that return only ids for later loading, and builders
 * that return org.hibernate.Criteria. Filtering mixes positional parameters, Map<String,Object>
 * filter maps and two paging styles. No transaction settings are declared here.
 */
package com.brinovik.ftpos.valor.dao;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.ComprobantesTransportistaJS;
import com.brinovik.ftpos.json.dto.ComprobanteTransportistaDTO;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;

public interface IValoresDAO {
	/**
	 * Fixes the mapped root to Valor. The List<? extends Valor> returns below let implementations
	 * hand back lists of subclasses, which callers can read as Valor but cannot add to.
	 */
	public Class<Valor> getPersistentClass();

	/**
	 * This is the only method here that declares a checked Exception, so callers must catch it or
	 * rethrow it.
	 */
	public List<SubTipoValor> obtenerSubTiposValorPorTV(TipoValor tipo, Nodo nodo) throws Exception;

	public SubTipoValor obtenerSubTiposValorPorVC(Valor valor);
	
	public boolean getRepuesto(long id);

	public List<? extends Valor> getRemitos(Valor valor);

	public List<? extends Factura> getFacturas(Valor valor);

	public Valor getUltimoPedidoSugeridoEnUso(Nodo nodoUsuario);

	public List<Valor> getPedidosSugeridosInicializandoItems(Nodo nodoUsuario);

	public void parchandoAPleno(Nodo nodoUsuario);

	public void recalcularStockPendiente(Nodo nodoUsuario);

	/**
	 * The boxed modo and anulados can be passed as null, unlike the primitive flags. This overload
	 * filters by one EstadoValor, while findByEstados below takes a collection of them.
	 */
	public List<? extends Valor> find(PuestoVenta pVta, String nroSerie, String nroNro, List<TipoValor> idvalor, SubTipoValor subTipoValor, SegUsuario usuario,
									  Entidad ent, List<Entidad> entidadesDescendientes, EstadoValor estado, Calendar fDesde, Calendar fHasta, boolean entrega, boolean vencimiento, boolean actividadComercializable,
									  boolean incluirRepuestos, Integer modo, Boolean anulados );

	public List<? extends Valor> findByEstados(PuestoVenta pVta, String nroSerie, String nroNro, List<TipoValor> idValor, SubTipoValor subTipoValor, SegUsuario usuario,
											   Entidad ent, List<Entidad> entidadesDescendientes, Collection<EstadoValor> estados, Calendar fDesde, Calendar fHasta, boolean entrega, boolean vencimiento, boolean actividadComercializable,
											   boolean incluirRepuestos, Integer modo, Boolean anulados );

	public List<Long> findValoresRelacionadosStock(Long idValor);

	public List<? extends Valor> findValorECF(ImpressoraECF impresora, Long ultimoControl);

	public Valor findValorECFPorCCF(ImpressoraECF impresora, String cc);

	public List<Long> findValoresPendientesResolInventario(Nodo nodo);

	public List<Long> findValoresPendientesRecibirMovimientosDepositos(
			Nodo nodoUsuario);

	/**
	 * Dates come in desde/hasta pairs for four date fields. The Integer filters are boxed, so each
	 * one can be left null.
	 */
	public List<Valor> findConsultaMultiplePedidos(Nodo nodoUsuario, List<Long> idsTiposValor,
												   List<Long> idsEntidades, TipoTransmision tipoTransmision, EstadoValor estado, Date fDesde,
												   Date fHasta, Date fDesdeEmision, Date fHastaEmision, Date fDesdeEntrega, Date fHastaEntrega, Date fDesdeVencimiento,
												   Date fHastaVencimiento, Integer pedidoMenor, Integer pedidoMayor, Integer itemsCortos, Integer itemsFinos, Integer itemsCritico, Integer itemsEmitidos, String texto);

	public List<Valor> findReclamosYDevoluciones(Nodo nodoUsuario, List<Long> nodosDescendientesRuta, List<Long> idsTiposValor, List<Long> idsProductos,
												 Date fDesde, Date fHasta, Boolean aplicaFiltroProds, SubTipoValor subTipoVal, Integer resueltoPendiente);

	public List<Valor> findReclamosYDevolucionesCFG(Nodo nodoUsuario, TipoOperacion tipoAplicable);

	public List<Valor> findReclamosDelPedido(Valor pedido);
	
	/**
	 * Returns untyped Object[] rows for the given ids. The column layout is set by the
	 * implementation, so callers must index each row to match it.
	 */
	public List<Object[]> countItemsPorIdValor(Collection<Long> idsValores);

	/**
	 * sinceTI is a boxed Boolean here and in findIdsValoresPorTiposValorConfigurados, so these two
	 * accept null. findIdsValoresByExpression takes a primitive boolean instead.
	 */
	public List<Long> findIdsValoresPorEstadosOrigen(Map<Long,Set<Long>> estadosOrigen, Map<String, Object> filtros, String aliasEntidad, Boolean sinceTI);

	public List<Long> findIdsValoresTransportista(Map<String, Object> filtros);

	public Long findIdComprobanteOperacionOriginal(Long idOp);

	/**
	 * Pages with a raw start offset and count, whereas the paged findValoresTransportista below
	 * takes PaginationConstraints.
	 */
	public PaginatedResult<ComprobantesTransportistaJS> findValoresConDetalleTransportista(Map<String,Object> filtros, List<Long> estadosPorOperacion, int desde, int cantidad);

	public PaginatedResult<ComprobanteTransportistaDTO> findValoresTransportista(Map<String, Object> filtros, List<Long> idsTitulares,
																				 PaginationConstraints restricciones);

	/**
	 * Overload without paging that returns the whole matching list instead of a PaginatedResult.
	 */
	List<ComprobanteTransportistaDTO> findValoresTransportista(Map<String, Object> filtros,
			List<Long> idsTitulares);

	public Factura getUltimoComprobanteEnInformeVenta(Nodo nodoUsuario);

	/**
	 * This is the only method that accepts a Criteria, which pairs it with the two builders below
	 * that return one.
	 */
	public List<Long> findIdsValoresByExpression(Criteria criteriaEspecifico, Map<String, Object> filtros, String aliasEntidad, boolean sinceTI);

	Criteria createCriteriaRendiciones(Long idComprobanteTransportista, Long idValor);

	/**
	 * The parameter takes Valor entities, not ids, whatever its name says.
	 */
	public Criteria createCriteriaValoresExistentes(List<Valor> idsValoresActuales);


	Collection<Valor> getComprobantesOrigen(Long idValor);

	/**
	 * Uses Date bounds and String stock filters, whereas find takes Calendar bounds.
	 */
	public List<Valor> getStockWithThisFilters( List<Nodo> nodosDescendientesRuta,  TipoOperacion tipoOperacion, Deposito estadoOrigen, Deposito destinoEstimado, TipoTransmision tipoTrans, List<Producto> productos,
												Date fDesde, Date fHasta, Date fDesdeEntrega, Date fHastaEntrega, Date fDesdeVencimiento, Date fHastaVencimiento, String fStock, String fReservado, EstadoValor estado);

	public List<Long> findIdsValoresPorTiposValorConfigurados(Set<TipoValor> tiposValorConfigurados, Map<String, Object> filtros, String aliasEntidad, Boolean sinceTI);

	/**
	 * A second find overload, keyed by nodes, one TipoValor and an Entidad, with desde and hasta
	 * passed as Strings.
	 */
	public List<? extends Valor> find(List<Nodo> nodos, TipoValor tv, Entidad ent, String desde, String hasta);

}
