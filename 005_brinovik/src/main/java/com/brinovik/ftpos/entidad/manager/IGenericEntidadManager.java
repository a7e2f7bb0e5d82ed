package com.brinovik.ftpos.entidad.manager;

import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadCuota;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * Manejo genérico de las entidades del sistema.
 * 
 */
@Transactional
public interface IGenericEntidadManager extends IPaginableManager {

	public ITipoEntidadManager getTipoEntidadManager();

  public INodoPorEntidadManager getNodoPorEntidadManager();

	/**
	 * SUPPORTS joins a running transaction, but when none exists the method runs without one; no
	 * transaction is started here.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public Entidad findHeavyById(Long idEntidad, TipoEntidad tipoEntidad);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public Entidad findHeavyById(Long idEntidad, TipoEntidad tipoEntidad, Boolean inicializarReveladorDinamico);
	
	/**
	 * Typed overload that returns the requested Entidad subclass.
	 */
	public <E extends Entidad> E findHeavyById(Class<E> type, Long id);

	@Transactional(propagation = Propagation.SUPPORTS)
	public Map<Long, Entidad> findHeavyByIds(Collection<Long> ids, TipoEntidad tipoEntidad);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public EntidadThin findThinById(Long idEntidad);

	@Transactional(propagation = Propagation.SUPPORTS)
	public List<EntidadThin> findThinByIds(Collection<Long> ids);
	
	/**
	 * Criteria keys are plain strings, so the compiler cannot check their names or value types.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<EntidadThin> findThin(Map<String, Object> criterios);
	
	/**
	 * Para las búsquedas en componentes con búsquedas automáticas, como en las facturas.
	 * Devuelve las entidades con código empezado en filtro, y las que contengan filtro en la denominación, 
	 * ordenadas por cantidad de compras
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public <E extends Entidad> List<E> findForSearchs(Class<E> entidadClass, String filtro);

	/**
	 * Para las búsquedas en componentes con búsquedas automáticas, como en las facturas.
	 * Devuelve las entidades con código empezado en filtro, y las que contengan filtro en la denominación, 
	 * ordenadas por cantidad de compras
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public <E extends Entidad> List<E> findForSearchs(Class<E> entidadClass, String filtro, Map<String, Object> criterios);

	/**
	 * Búsqueda de un conjunto de entidades según los criterios de búsqueda especificados,
	 * con paginación. Retorna también información de paginación.
	 * Esta búsqueda es flexible y puede considerar muchos criterios, además de incluir joins a varias tablas.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public PaginatedResult<Entidad> findEntitiesByCriteria(EntitySearchCriteria criteria, PaginationConstraints paginationConstraints);

	/**
	 * Unlike the lookups around them, these setters carry no SUPPORTS, so they always run inside a
	 * transaction.
	 */
	public void setEntidadValor(Valor aValor, Entidad anEntidad);

	public void setEntidadesValor(Collection<Valor> valores);

	public void setEntidadSecundariaValor(Valor aValor, Entidad anEntidad);

	public void setEntidadTerciariaValor(Valor aValor, Entidad anEntidad);

	/**
	 * Also has no SUPPORTS and runs under the interface default.
	 */
	public void disableCache();

	/**
	 * Obtiene las Cuotas propias de la Entidad, incluyendo en primer lugar las de nivel NODO, 
	 * si la entidad maneja cuotas por NODO, si o si en primer lugar la Cuenta debe ser Default!!.
	 * Y segundo las de nivel CLIENTE, si la entidad maneja cuotas por CLIENTE
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public Collection<? extends EntidadCuota> getEntidadCuotas(Entidad entidad);

	@Transactional(propagation = Propagation.SUPPORTS)
	public List<PlanPago> getPlanesPago(Entidad entidad, Collection<? extends Entidad> cuentasFinancieras);

	@Transactional(propagation = Propagation.SUPPORTS)
	public List<PlanPago> getPlanesPago(Entidad entidad);

	/**
	 * lockMode is typed Object, so the compiler does not check what is passed.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void initialize(Object obj, Object lockMode);
	
	/** inicializa perezosamente cada apartado de la entidad, los que pueden ser
	 * optimizados con estrategias de carga "select fetch" (como roles, arrays, etc..)
	 * @param entidad
	 */
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public Entidad initializeAll(Entidad entidad, boolean roles, boolean relaciones);

	@Transactional(propagation = Propagation.SUPPORTS)
	public BigDecimal getMontoMaximo(Entidad entidadMaestra);
	
	/**
	 * Obtiene la entidad saldable.
	 * La entidad saldable puede ser la misma entidad, una entidad relacionada o ninguna si el valor no es saldable.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	Entidad getEntidadSaldable(Valor valor);
	
	/**
	 * Obtiene la entidad saldable.
	 * La entidad saldable puede ser la misma entidad, una entidad relacionada o ninguna si el valor no es saldable.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	Entidad getEntidadSaldable(Valor valor, Nodo nodoLogueado);

	@Transactional(propagation = Propagation.SUPPORTS)
	List<Entidad> getEntidadesAsociadas(Entidad entidadAsignada);

	@Transactional(propagation = Propagation.SUPPORTS)
	Mandataria getMandataria(ObraSocial obraSocial);

	/**
	 * Runs under the interface default, not SUPPORTS, as do the TipoCoseguro, PisarPrecio,
	 * filtrarFormasDePagoCC and getAppropriate methods below.
	 */
	boolean requierePermisosEditarCobDto(Entidad entidad);

	/**
	* Obra social devuelve el TipoCosegura de sus relaciones con cada Cliente, !! analizar no va a functionar para todos Debitos !!
	* quizas convenga usar la primera relacion con cliente o que tenga todas iguales o algo asi para regla principal
	* Cuenta bancaria, tarjetas de Debito, ventas a cuenta corriente (ver campo real), son casos para analisar aquí
	* La parte privada cobra debito a pacientes y obras sociales, y tambien puede vender a cuenta corriente, no es algo crítico de resolver, 
	* pero tener en cuenta para validaciones
	*/
  TipoCoseguro getTipoCoseguroCobertura(Entidad entidad);

  TipoCoseguro getTipoCoseguroDescuento(Entidad entidad);

  Entidad.PisarPrecioPorValidacion getPisarPrecioPorValidacion(Entidad entidad);

	/**
	* Verifica el plazo para filtrar las formas de pago CC
	*/
  List<SubTipoValor> filtrarFormasDePagoCC(Entidad entidad, List<SubTipoValor> formasDePago);

  /**
   * The four getAppropriate methods each take an entity and return a related one. None of them
   * declares SUPPORTS, so they always run inside a transaction.
   */
  Entidad getAppropriateClienteByEntidadRelacionWithNodo(Entidad proveedor);

  Entidad getAppropriateNodoByEntidadRelacionWithCliente(Entidad cliente);

  Entidad getAppropriateProveedorByEntidadRelacionWithNodo(Entidad nodo);

  Entidad getAppropriateNodoByEntidadRelacionWithProveedor(Entidad proveedor);
}
