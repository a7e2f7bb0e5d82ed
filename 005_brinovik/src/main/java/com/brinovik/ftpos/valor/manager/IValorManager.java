/*
 * Declares the full set of operations a Valor manager offers on top of IBasicManager. Getters and
 * setters expose the collaborating managers for items, types, subtypes, concepts, state circuits
 * and entities. The remaining methods create and fill Valor instances and their items, save single
 * values or collections, and run lookups. Those lookups return entity lists, id lists, count maps
 * or PaginatedResult pages. Only signatures are fixed here, so every behaviour beyond the types is
 * left to the implementing class.
 */
package com.brinovik.ftpos.valor.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.json.ComprobantesTransportistaJS;
import com.brinovik.ftpos.json.dto.ComprobanteTransportistaDTO;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.receta.modelo.TipoMatricula;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IValorManager extends IBasicManager<Valor> {

	/**
	 * Accessors return the collaborating managers, so callers can reach item, type and session
	 * operations through this one interface without holding those managers themselves.
	 */
	IItemValorManager<ItemValor> getItemValorManager();
	ITipoBasicManager<TipoMatricula> getTipoMatriculaManager();
	IBasicReadOnlyManager<TipoPedido> getTipoPedidoManager();
	IPrototipoCoreManager getPrototipoCoreManager();
	ILocalSession getLocalSession();
	
	void setSubTipoValorDefault(Valor v);

	/**
	 * The fill methods accept a wildcard collection, so a list of any Valor subtype, such as a
	 * List of Factura, can be passed without copying it into a List of Valor.
	 */
	void fillOperacionesValor(Collection<? extends Valor> oprs);

	void fillItemsValor(Collection<? extends Valor> oprs, boolean init);

	void fillValoresConcepto(Collection<? extends Valor> oprs);

	/**
	 * Inicializa de ser necesario el valor para poder ser salvado 
	 */
	void inicializar(Valor o);
	
	/**
	 * Inicializo todas las propiedades del dto.
	 */
	void initializeAll(Valor o);

	/**
	 * Overload whose two flags select whether items and value concepts are included, unlike the
	 * single-argument form.
	 */
	void initializeAll(Valor o, boolean itemsValor, boolean conceptosValor);
	
	/**
	 * The Entidad overloads return an Entidad, while the Valor overloads return nothing.
	 */
	Entidad initializeAll(Entidad o);

	Entidad initializeAll(Entidad o, boolean itemsEntidad, boolean cuentasBancarias);

	void initializeDatosAdicionales(Valor o);

	/**
	 * esHijo is a boxed Boolean, so callers may pass null as a third state distinct from true and
	 * false.
	 */
	void addValorConcepto(Valor o, String codigo, BigDecimal monto, Boolean esHijo);

	/**
	 * Creation can start from a TipoValor, a SubTipoValor id or a SubTipoValor object.
	 */
	Valor crearValor(TipoValor tipoValor);
	
	Valor crearValor(Long idSubTipoValor);
	
	Valor crearValor(SubTipoValor subTipoValor);

	/**
	 * The addItemValor overloads add detail step by step: none, then a Producto, then a Producto
	 * with a BigDecimal quantity.
	 */
	ItemValor addItemValor(Valor v);
	
	ItemValor addItemValor(Valor v, Producto p);

	ItemValor addItemValor(Valor v, Producto p, BigDecimal cantidad);

	ItemValor crearItemValor(Valor v, Producto p, BigDecimal cantidad);

	SubTipoValor getSubTipoValorTransient(Valor valor);

	ITipoBasicManager<TipoValor> getTipoValorManager();
	
	ITipoBasicNodoManager<SubTipoValor> getSubTipoValorManager();

	/**
	 * These setters let the type and subtype managers be replaced after construction, for example
	 * when wiring dependencies.
	 */
	void setTipoValorManager(ITipoBasicManager<TipoValor> tipoValorManager);

	void setSubTipoValorManager(ITipoBasicNodoManager<SubTipoValor> subTipoValorManager);

	IConceptoManager getConceptoManager();

	IBasicManager<ValorConcepto> getValorConceptoManager();
	ICircuitoEstadoManager getCircuitoEstadosManager();
	IGenericEntidadManager getGenericEntidadManager();
	IBasicReadOnlyManager<SituacionIVA> getSituacionIvaManager();
	
	void setCircuitoEstadosManager(ICircuitoEstadoManager cem);

	/**
	 * The three booleans here have no descriptive names, unlike the collection overloads. Check
	 * the implementing class before passing them, because their order is easy to mix up.
	 */
	void save(Valor transient1,boolean b, boolean incl, boolean incl2) throws ValidationException;

	/**
	 * Differs from the next overload only by the missing incluirRelaciones flag. Every save
	 * variant can throw the checked ValidationException, so callers must handle or declare it.
	 */
	void save(Collection<? extends Valor> values, boolean incluirEstrucutra, boolean notificar) throws ValidationException;

	void save(Collection<? extends Valor> values, boolean incluirEstrucutra, boolean incluirRelaciones,boolean notificar) throws ValidationException;

	void saveValorLiquidacion(Valor v) throws ValidationException; 
	
	List<TipoEntidad> getTiposEntidad(TipoValor tv);

	boolean permiteTipoEntidad(TipoValor tv, TipoEntidad te);

	boolean getRepuesto(Valor value);

	Valor getUltimoPedidoSugeridoEnUso(Nodo nodo);

	/**
	 * The default subtype can be requested by TipoOperacion, by TipoValor id or by TipoValor
	 * object.
	 */
	SubTipoValor getSubTipoValorDefault(TipoOperacion to);
	
	SubTipoValor getSubTipoValorBillete();

	SubTipoValor getSubTipoValorDefault(Long idTipoValor);

	SubTipoValor getSubTipoValorDefault(TipoValor tipoValor);

	List<? extends Valor> getRemitos(Valor factura);

	List<? extends Factura> getFacturas(Valor remito);

	void setMontoCptoPrincipal(Valor v, BigDecimal montoComprobanteOriginal);

	/**
	 * Ends with a boxed Boolean, while the other find overload of the same length ends with an
	 * Integer. A call that passes a bare null literal as the last argument is therefore ambiguous
	 * and will not compile without a cast.
	 */
	List<? extends Valor> find(PuestoVenta puestoVenta, String comprobanteNumero, String comprobanteSerie,
			List<TipoValor> tipoValorList, SubTipoValor subTipoValor, SegUsuario usuario, Entidad entidad,
			List<Entidad> stores, EstadoValor estado, Calendar start, Calendar end, boolean onlyPendents,
			boolean excludeClosedCashes, boolean onlyUserId, boolean hideAnulados, Boolean generoCobroPago);

	/**
	 * Same filters as find, but it accepts a Collection of states instead of a single EstadoValor.
	 */
	List<? extends Valor> findByEstados(PuestoVenta puestoVenta, String comprobanteNumero, String comprobanteSerie,
			List<TipoValor> tipoValorList, SubTipoValor subTipoValor, SegUsuario usuario, Entidad entidad,
			List<Entidad> stores, Collection<EstadoValor> estados, Calendar start, Calendar end, boolean onlyPendents,
			boolean excludeClosedCashes, boolean onlyUserId, boolean hideAnulados, Boolean generoCobroPago);

	List<? extends Valor> find(PuestoVenta puestoVenta, String comprobanteNumero, String comprobanteSerie,
			List<TipoValor> tiposValor, SubTipoValor subTipoValor, SegUsuario usuario, Entidad entidad,
			List<Entidad> entidades, EstadoValor estado, Calendar start, Calendar end, boolean onlyPendents,
			boolean excludeClosedCashes, boolean onlyUserId, boolean hideAnulados, Integer length);

	/**
	 * Short lookup by nodes, type and deposit; n and x are free-text String filters.
	 */
	List<? extends Valor> find(List<Nodo> nodos, TipoValor tipo, Entidad deposito, String n, String x);

	/**
	 * Like the other id-returning queries, this yields Long ids rather than loaded entities, so
	 * callers fetch the entities separately when they need them.
	 */
	List<Long> findValoresRelacionadosStock(Long idStock);

	List<? extends Valor> findValorECF(ImpressoraECF impresora, Long idSubtipo);

	Valor findValorECFPorCCF(ImpressoraECF impresora, String ccf);

	List<Long> findValoresPendientesResolInventario(Nodo n);

	List<Long> findValoresPendientesRecibirMovimientosDepositos(Nodo n);

	void eliminarItemsValorInvalidos(Valor v);

	void eliminarPrototiposVacios(Valor v);

	void eliminarConceptosVacios(Valor v);

	void eliminarConceptosVaciosNoPrincipal(Valor v);

	String normalizarNumeroComprobante(String c, boolean b);

	void fillItemValorPedido(ItemValor iv);

	boolean validarImporteMaximo(Valor valor, BigDecimal value);

	void setValorItems(Valor v);

	INodoManager getNodoManager();

	void setTipoTransmision(Valor valor, Long idTipoTransmision);

	/**
	 * Both count methods return a Map keyed by Long. One derives the keys from Valor objects, the
	 * other takes the ids directly.
	 */
	Map<Long, Integer> countItemsPorValor(Collection<? extends Valor> rtas);

	Map<Long, Integer> countItemsPorIdValor(Collection<Long> idsValor);

	/**
	 * Offered with one configuration id or a Set of them. Paging is given as currentPage and
	 * resultsPerPage ints.
	 */
	PaginatedResult<Valor> obtenerComprobantesConfigurados(Long idConfiguracion, Map<String, Object> filters,
	        String orderBy, Boolean ascending, int currentPage, int resultsPerPage);
	
	PaginatedResult<Valor> obtenerComprobantesConfigurados(Set<Long> idsConfiguracion, Map<String, Object> filters,
	                                                       String orderBy, Boolean ascending, int currentPage, int resultsPerPage);

	/**
	 * Paging is given either as explicit ints or as a PaginationConstraints object, and the two
	 * forms return different element types: ComprobantesTransportistaJS versus
	 * ComprobanteTransportistaDTO.
	 */
	PaginatedResult<ComprobantesTransportistaJS> obtenerComprobantesTransportista(Map<String, Object> filters,
	        int currentPage, int resultsPerPage);
	
	PaginatedResult<ComprobanteTransportistaDTO> obtenerComprobantesTransportista(Map<String, Object> filters,
	        PaginationConstraints paginationConstraints);

	PaginatedResult<Valor> findByExpressionPaginated(Map<String, Object> filters, PaginationConstraints paginationConstraints);

	Factura getUltimoComprobanteInformeVentas(Nodo depositoOrigen);

	
	/**
	 * Unlike the other paginated finders, ascending here is a primitive boolean, so it cannot be
	 * null.
	 */
	PaginatedResult<Valor> findRendicionesByExpressionPaginated(Long idUsuario, Long idNodo,
        Map<String, Object> filters, String orderBy, boolean ascending, int currentPage, int resultsPerPage);


	Valor findComprobanteOperacionOriginal(Valor comprobante);

	Collection<Valor> getComprobantesOrigen(Long idValor);

	List<Valor> getStockWithThisFilters(List<Nodo> nodos, TipoOperacion tipoOperacion, Deposito depositoOrigen,
			Deposito depositoDestino, TipoTransmision tipoTransmision, List<Producto> producto, Date desde, Date hasta,
			Date desdeEntrega, Date hastaEntrega, Date desdeVencimiento, Date hastaVencimiento, String comprobanteDesde,
			String comprobanteHasta, EstadoValor estado);

	/**
	 * The letter is derived from the issuer and receiver IVA situations, or from their codes given
	 * as Strings.
	 */
	String getLetraFactura(SituacionIVA situacionEmisor, SituacionIVA situacionReceptor, Valor comprobante);

	String getLetraFactura(String codLetra, String codReceptor, Valor comprobante);

	PaginatedResult<Valor> obtenerValoresPorFiltros(Set<TipoValor> tipos, Map<String, Object> filters,
	        String orderBy, Boolean ascending, int currentPage, int resultsPerPage);

	PaginatedResult<Valor> obtenerValoresExistentes(List<Valor> valores, String orderBy, Boolean ascending,
	        int currentPage, int resultsPerPage);

	/**
	 * Declares the checked ValidationException, so callers must handle it even when no duplicates
	 * are found.
	 */
	Collection<Valor> obtenerValoresDuplicadosExistentes(List<Valor> valores) throws ValidationException;

	/**
	 * arima and arimaf are int parameters passed alongside the rate type and subtype id.
	 */
	BigDecimal calcularMontoSinIva(BigDecimal monto, TipoAlicuotaIva tipoAlicuota, Long idSubTipoValor,
			int arima, int arimaf);

	/**
	 * The result is keyed by Valor objects, so looking up an entry depends on how Valor defines
	 * equality.
	 */
	Map<Valor, List<Convenio>> buscarConveniosDelComprobante(Collection<Valor> comprobantes, List<Long> tiposConvenio);
}
