package com.brinovik.ftpos.operacion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Rendicion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.saldo.manager.ISaldoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.modelo.IDatosAdicionales;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.symmetric.manager.ISymmetricManager;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manager for Operacion. Creation and copy methods declare Exception, so callers must handle any
 * checked failure; the save variants declare only ValidationException.
 */
public interface IOperacionManager extends IBasicManager<Operacion> {

	Valor getComprobanteOperacion(Operacion operacion);

	 Operacion obtenerOperacionOLD(TipoOperacion tipo) throws Exception;
	 
	Operacion obtenerOperacion(TipoOperacion tipo, boolean conValoresActualizados) throws Exception;
	 
	/**
	 * The flags are positional booleans. Swapping conValoresActualizados and conSaldoActualizado
	 * still compiles, so keep their order when calling or editing.
	 */
	Operacion obtenerOperacion(TipoOperacion tipo, boolean conValoresActualizados, boolean conSaldoActualizado)
			throws Exception;

	Operacion obtenerOperacion(Long id) throws Exception;

	/**
	 * Like obtenerOperacion(Long), but also takes the destino Valor.
	 */
	Operacion obtenerOperacion(Long id, Valor destino) throws Exception;

	Operacion obtenerOperacion(TipoOperacion tipo, Valor origen, boolean conValoresActualizados) throws Exception;
	/**
	 * Obtiene una instancia de la operacion correspondiente al Valor origen, 
	 * nota de credito, devolucion o cobro, del tipo de operacion dado.
	 * Si la operacion solicitada es una devolucion y el valor origen tiene mas de un comprobante
	 * se debe utilizar el metodo obtenerOperacion(operacion, tipoOperacion). 
	 * @param tipo tipo de operacion requerido
	 * @param origen valor origen o valor a imputar
	 * @return la operacion creada
	 * @throws Exception
	 */
	Operacion obtenerOperacion(TipoOperacion tipo, Valor origen) throws Exception;

	<O extends Operacion> O obtenerOperacion(Class<O> clase, boolean conValoresActualizados) throws Exception;

	/**
	 * Obtiene una instancia de la operacion correspondiente a la operacion src, 
	 * nota de credito, devolucion o cobro, del tipo de operacion dado.
	 * Se prefiere este metodo obtenerOperacion(tipo, origen) cuando sea posible 
	 * conocer el Valor origen, ya sea porque el TipoOperacion solicitado es una Nota de Credito 
	 * o porque el TipoOperacion que se la operacion origen es una Poliza.
	 * @param operacion operacion source o operacion a partir de la cual se obtiene el valor origen
	 * @param tipo tipo de operacion requerido
	 * @return la operacion creada
	 * @throws Exception
	 */
	Operacion obtenerOperacion(Operacion operacion, TipoOperacion tipo) throws Exception;

	/**
	 * Indica si una operacion de tipo 'tipo' con valor origen 'origen' reutiliza valores
	 */
	boolean reutilizaValores(TipoOperacion tipo, Valor origen);

	OperacionValor addOperacionValor(Operacion operacion, Valor valor);

	OperacionValor createOperacionValor(Operacion operacion, Valor valor);

	/**
	 * Variant of addOperacionValor that also takes the anular and transferir flags for the added
	 * link.
	 */
	OperacionValor addOperacionValorCondicion(Operacion operacion, Valor valor, boolean anular, boolean transferir);

	void setComprobanteOperacion(Operacion operacion, Valor comprobante);

	void save(List<Operacion> operaciones) throws ValidationException;

	/**
	 * The trailing booleans are positional and all of the same type: persistValidated,
	 * calculateStock, incluirTotal, then isPrepareEvent and isInitialRun in the longer overloads.
	 * A swapped argument compiles silently.
	 */
	void save(List<Operacion> operaciones, boolean persistValidated, boolean calculateStock, boolean incluirTotal)
			throws ValidationException;

	void save(List<Operacion> operaciones, boolean persistValidated, boolean calculateStock, boolean incluirTotal,
			boolean isPrepareEvent) throws ValidationException;

	void save(List<Operacion> operaciones, boolean persistValidated, boolean calculateStock, boolean incluirTotal,
			boolean isPrepareEvent, boolean isInitialRun) throws ValidationException;

	<T extends Operacion> void saveAtNode(List<T> operaciones) throws ValidationException;

	void save(Operacion operacion, Nodo saveAtNode) throws ValidationException;

	/**
	 * Takes the same parameters as save(Operacion, Nodo). Only the method name separates the two,
	 * so the compiler will not catch a call to the wrong one.
	 */
	void saveWithoutFlush(Operacion operacion, Nodo saveAtNode) throws ValidationException;

	/**
	 * progress is keyed by UnidadTrazable with a Boolean per unit. It is a Map, so each unit
	 * appears at most once.
	 */
	void save(Operacion operacion, Nodo saveAtNode, Map<UnidadTrazable, Boolean> progress) throws ValidationException;

	/**
	 * This overrides the IBasicManager save, so callers that hold the generic base type reach this
	 * method too.
	 */
	@Override
	void save(Operacion operacion) throws ValidationException;

	void saveSinGuardarEventosAInformar(Operacion operacion) throws ValidationException;

	void save(Operacion operacion, Map<UnidadTrazable, Boolean> progress) throws ValidationException;

	void save(Operacion operacion, boolean persistValidated, boolean calculateStock, boolean incluirTotal)
			throws ValidationException;

	void save(Operacion operacion, boolean persistValidated, boolean calculateStock, boolean incluirTotal,
			Map<UnidadTrazable, Boolean> progress) throws ValidationException;

	void save(Operacion operacion, boolean persistValidated, boolean calculateStock, boolean incluirTotal,
			boolean isPrepareEvent, ProgressMonitor monitor) throws ValidationException;

	void save(Operacion operacion, boolean persistValidated, boolean calculateStock, boolean incluirTotal,
			boolean isPrepareEvent) throws ValidationException;

	void save(Operacion operacion, boolean persistValidated, boolean calculateStock, boolean incluirTotal,
			boolean isPrepareEvent, Map<UnidadTrazable, Boolean> progress) throws ValidationException;

	/**
	 * Longest save overload, with seven arguments. debeSincronizar comes after progress, not next
	 * to the other flags.
	 */
	void save(Operacion operacion, boolean persistValidated, boolean calculateStock, boolean incluirTotal,
			boolean isPrepareEvent, Map<UnidadTrazable, Boolean> progress, boolean debeSincronizar) throws ValidationException;

	void saveWithValoresLiquidacion(Operacion operacion) throws ValidationException;

	/**
	 * Declares no ValidationException and returns a boolean. The event code is a boxed Short, so
	 * null is allowed by the signature.
	 */
	boolean saveEventoMotor(Operacion operacion, Short codigoEventoAGenerar);

	OperacionValor getOperacionValorComprobante(Operacion operacion);

	/**
	 * retorna las operaciones origen asociadas a la operacion {@link Operacion destino}.
	 * @param destino la operacionValor destino
	 * @return OperacionValor que contiene todos los valores NO comprobante, incluye los comprobantes opcionales pero no los cobros
	 */
	Set<? extends OperacionValor> getOperacionesValorNoComprobante(Operacion destino);

	/**
	 * Collection overload of getOperacionesValorNoComprobante, for callers that already hold the
	 * OperacionValor links instead of the Operacion.
	 */
	Set<? extends OperacionValor> getOperacionesValorNoComprobante(Collection<? extends OperacionValor> operacionesValor);

	public IConvenioManager getConvenioManager();

	public ITipoOperacionManager getTipoOperacionManager();

	public ISaldoManager getSaldoManager();

	public IStockManager getStockManager();

	public IImpresionManager getImpresionManager();

	public ISymmetricManager getSymmetricManager();

	Operacion getOperacionFull(Long id, boolean validando);

	/**
	 * Batch form of getOperacionFull, using the same validando flag for every id.
	 */
	List<Operacion> getOperacionFull(Collection<Long> ids, boolean validando);

	void fillOperacionesValor(Collection<Operacion> operaciones);

	void fillOperacionesValorComprobantes(Collection<? extends Operacion> operaciones);

	void fillDispositivo(Operacion operacion);
	
	boolean requiereSoloCuentaCorriente(Operacion operacion);

	void reimprimir(Operacion operacion) throws ValidationException;

	List<? extends Operacion> find(PuestoVentaThin puestoVenta, String tipo, String serie,
			List<TipoValor> tipoValor, SubTipoValor subTipoValor,
			SegUsuario usuario, EntidadThin proveedor,
			List<EntidadThin> proveedores, Calendar minDate, Calendar maxDate);

	/**
	 * Same filters as the overload above, but filters by EstadoValor instead of a Calendar date
	 * range.
	 */
	List<? extends Operacion> find(PuestoVentaThin puestoVenta, String tipo, String serie,
			List<TipoValor> tipoValor, SubTipoValor subTipoValor,
			SegUsuario usuario, EntidadThin proveedor,
			List<EntidadThin> proveedores, EstadoValor estado);

	List<? extends Operacion> find(PuestoVentaThin puestoVenta, String codigo, String codigoTipoOperacion,
			List<TipoValor> tipoValor, SubTipoValor subTipoValor,
			SegUsuario usuario, EntidadThin proveedor,
			List<EntidadThin> proveedores, Calendar minDate, Calendar maxDate,
			boolean excluirOperacionesAnuladas, boolean excluirOperacionesConPendientes);

	/**
	 * The four exclusion flags are positional booleans. Keep their order: anuladas, conPendientes,
	 * cerradas, abiertas.
	 */
	List<? extends Operacion> find(PuestoVentaThin puestoVenta, String codigo, String codigoTipoOperacion,
			List<TipoValor> tipoValor, SubTipoValor subTipoValor,
			SegUsuario usuario, EntidadThin proveedor,
			List<EntidadThin> proveedores, boolean excluirOperacionesAnuladas, boolean excluirOperacionesConPendientes,
			boolean excluirOperacionesCerradas, boolean excluirOperacionesAbiertas);
	
	/**
	 * The leading Long is a puesto id here, but in the next overload, which only adds
	 * soloCerradas, it is an operador id. Adding or dropping that flag changes how the first
	 * argument is read.
	 */
	List<? extends Operacion> find(Long pos, Calendar desde, Calendar hasta, Nodo nodo);

	List<? extends Operacion> find(Long operadorId, Calendar desde, Calendar hasta, Nodo nodo, boolean soloCerradas);

	/**
	 * Here the leading Long is an entidad id, and the puesto is passed as a PuestoVenta.
	 */
	List<? extends Operacion> find(Long entidadId, PuestoVenta pos, Calendar desde, Calendar hasta, Nodo nodo, boolean soloCerradas);

	Operacion findByCodigo(String codigo);

	/**
	 * usuario is an id, not a SegUsuario.
	 */
	Operacion findOperacionCreadora(Valor valor, Long usuario);

	<O extends Operacion> O findOperacionCreadora(Valor valor, Long usuario, Class<O> tipo);

	/**
	 * Takes the operador both as an Entidad and as an id.
	 */
	Rendicion asignarRendicion(List<Entidad> entidades, Entidad operador, Long operadorId) throws ValidationException;
	
	int contarRendicion(List<Entidad> operadores, Long operadorId) throws ValidationException;
	
	Operacion obtenerOperacionAnulacion(Operacion source, Long entidadId, boolean conValoresActualizados) throws Exception;

	Operacion obtenerOperacionAnulacion(Operacion source, Long entidadId) throws Exception;

	void reintegrarEnEfectivo(Operacion operacion);

	Operacion obtenerOperacionRollback(Operacion source) throws Exception;

	/**
	 * This overload takes no TipoOperacion. compraLiquidacion is specific to this form.
	 */
	Operacion obtenerCopiaOperacion(Operacion source, boolean copiarValores, boolean compraLiquidacion)
			throws Exception;

	Operacion obtenerCopiaOperacion(Operacion source, TipoOperacion tipo, boolean copiarValores) throws Exception;

	Operacion obtenerCopiaOperacion(Operacion source, TipoOperacion tipo, Valor origen, boolean copiarValores)
			throws Exception;

	/**
	 * copiarValores comes before copiarUnidades here. copiarValoresDeOperacion puts copiarValores
	 * last, so check the order when moving arguments between the two.
	 */
	Operacion obtenerCopiaOperacion(Operacion source, TipoOperacion tipo,
											Valor origen, boolean copiarValores,
											boolean copiarUnidades,
											boolean copiarPrecios,
											boolean copiarDescuentos) throws Exception;
	
	void copiarValoresDeOperacion(Operacion source, Operacion target,
			boolean copiarUnidades, boolean copiarPrecios,
			boolean copiarDescuentos, boolean copiarValores) throws Exception;

	void copiarItems(Valor origen, Collection<? extends ItemValor> items,
						boolean copiarUnidades,
						boolean copiarPrecios);

	/**
	 * Adds copiarDescuentos to the three-flag copiarItems.
	 */
	void copiarItems(Valor origen, Collection<? extends ItemValor> items,
			boolean copiarUnidades, boolean copiarPrecios,
			boolean copiarDescuentos);

	void copiarDatosAdicionales(IDatosAdicionales<?> from, IDatosAdicionales<?> to);

	OperacionValor getFormaDePagoDefault(Operacion operacion);
	OperacionValor getFormaDePagoEfectivo(Operacion operacion);

	Billete getBillete(Operacion operacion);

	void convertirNCespontanea(OperacionVentaNotaCredito operacion);

	void setEntidadComprobante(Operacion operacion, Entidad proveedor);

	void setCentroEmision(Operacion operacion, boolean centroEmision);

	void eliminarDatosInvalidos(Operacion operacion, TipoOperacion.FormaCierre pendiente);

	boolean isValid(OperacionValor operacionValor);

	/**
	 * err, warn and brokenItems are mutable arguments passed alongside the String result. validate
	 * is a boxed Boolean, so null is allowed by the signature.
	 */
	String getErrors(Operacion operacion, StringBuffer err, StringBuffer warn, Set<ItemValor> brokenItems, Boolean validate);

	boolean validarCantidadItems(Operacion operacion);

	/**
	 * Returns nothing. The caller passes the errores buffer.
	 */
	void validarLimitesComprobante(Operacion operacion, StringBuffer errores);

    boolean aplicaValidacionLimites(Operacion operacion);

	Short getSiguienteOrdenValor(Operacion operacion);

	Valor crearRendicion(Caja caja) throws Exception;

	void cerrarRendicion(Operacion operacionCerrarCiclo) throws Exception;

	/**
	 * Takes two Operacion arguments of the same type. Swapping them compiles silently.
	 */
	void cerrarRendicion(Operacion operacionOperacionCerrarCiclo, Operacion operacionCerrarCicloOperacion) throws Exception;

	BigDecimal getTotalBilletePorRendicion(Valor rendicion);

	/**
	 * Unlike the void overloads, this one returns the Rendicion.
	 */
	Rendicion cerrarRendicion(Operacion operacionCerrarCiclo, List<Entidad> operadores, Caja caja, Long operadorId) throws Exception;

	/**
	 * Retorna las operaciones que se pueden integrar partir del valor dado
	 */
	Set<TipoOperacion> getOperacionesPosibles(Valor valor);
	
	void grabarPedidoYActualizacionesStock(Pedido pedido) throws ValidationException;

	void grabarPedidoYActualizacionesStock(Pedido pedido, Nodo node)
			throws ValidationException;

	/**
	 * Both maps are keyed by Long ids.
	 */
	void buscarYCrearOperacionesNoCreadas(Map<Long, ValorBase> vrsId, Map<Long, String> definiciones);

	ITalonarioManager getTalonarioManager();

	boolean isTalonario();

	boolean isCentroEmisionElectronico();

	/**
	 * Deprecated in favour of the overload without usuario. The parameter named puestoVenta is a
	 * Caja.
	 */
	@Deprecated
	Operacion crearOperacionCerrarRendicion(Caja puestoVenta, String usuario) throws Exception;

	Operacion crearOperacionCerrarRendicion(Caja puestoVenta) throws Exception;

	void initializeAll(Operacion o);

	void asociarItemsConvenioAItemsComprobante(Operacion operacion);

	Operacion getOperacionRendicion(Valor rendicion) throws Exception;

	Long getNextCierreCajaSequence() throws Exception;

	Collection<Valor> actualizarCodificacionCuentaCorriente(OperacionValor operacionValor);

	void recalcularTipoPrecioVentaParaOperacion(Operacion operacion);

	void restaurar(Operacion operacionAAnular, boolean restaurarValores);

	void copiarUnidadesTrazables(ItemValor origen, ItemValor destino, boolean copiarCantidades);

	void reasociarValoresInformativos(Operacion working,
			Operacion workingBackUp);
	
	/**
	 * These two take OperacionAdapter rather than Operacion and act as a pair, adding and removing
	 * the same amount.
	 */
	void agregar5CentavosAEfectivo(OperacionAdapter source);
	void quitar5CentavosAEfectivo(OperacionAdapter source);

	void fillTiposSubTiposValorFormasDePago(Operacion operacion, List<TipoValor> tiposValor, List<SubTipoValor> subTipoValoresFormasDePago, List<SubTipoValor> subTipoValoresTelefonos);

	OperacionValor crearValorEnOperacion(Operacion operacion, SubTipoValor subTipoValor, Entidad entidad, String numeracion);

	boolean seDebeEliminar(OperacionValor ov);

	List<Entidad> entidadesProtegidas(Operacion operacion);


	void descontarCantidadesAlFacturarRemPre(Operacion target, Operacion origen);

	void facturarRemitoDePresupuesto(Operacion destino, Operacion origen, boolean conStock) throws Exception;

	/**
	 * The rendicion is passed as a String here, while other rendicion methods take a Valor.
	 */
	List<Date> getFechasDesdeHastaRendicion(String rendicion);

	void prepararRescateOperacion(Operacion operacion, Valor rescatado)
			throws ValidationException;

	/**
	 * devuelve el total de la operacion siempre y cuando tenga  valor dado para el 
	 * rango de fechas definido por la rendicion (fecha_apertura y fecha_cierre)
	 * y la entidad (numero dado) en el nodo.
	 */
	BigDecimal totalValorPorRendicion(Long operId, String rendicion, Nodo nodo) throws Exception;

	/**
	 * Returns void. The caller passes the ValidationException. The parameter named
	 * operacionesValor holds Operacion objects.
	 */
	void validarAlivioCaja(List<Operacion> operacionesValor, ValidationException error);

	void actualizarSaldoEfvo(List<Operacion> operacionesValor);
	/**
	 * Retorna true si la operacion no es origen de si misma, por ejemplo una operacion 
	 * de ajustes debe ser considerada origen para productos y subproductos.
	 * Solo se pueden preparar las operaciones que tienen origen para si mismo.
	 */
	boolean operacionAplicaPreparacion(Operacion operacion);

	void validarPeriodoIVA(Operacion operacion);
	
	/**
	 * Debe llamarse luego del envio de los eventos al broker y luego de aplicar los cambios en la base de datos
	 */
	Parametros.GenerarOperacionIntersucursal debeGenerarOperacionIntersucursal(Operacion operacion, Valor origen);

	/**
	 * Paged by page and pageSize. estado is a boxed Boolean, so null is allowed by the signature.
	 */
	PaginatedResult<Operacion> obtenerOperacionesVentaParaInforme(Long operadorId, Calendar desde, Calendar hasta, Nodo nodo,
			boolean soloCerradas, Long nroTipoOperValor, String codValId, Boolean estado, int page, int pageSize);

	/**
	 * Guarda los estados de valor que se deben informar al guardar una operacion como eventos de estado de valor
	 */
	void guardarEventosAInformar(List<Operacion> operaciones) throws ValidationException;

	ITipoBasicNodoManager<EstadoValor> getEstadoValorManager();

	void crearOperacionTomarPresupuesto(Presupuesto presupuesto) throws Exception;

	boolean tienePrecioPPP(Operacion operacion);

	/**
	 * valores is passed along with the operation id.
	 */
	Operacion prepararOperacion(Long id, List<Valor> valores) throws Exception;

	void asignarCodificacionSiNoTiene(Valor valor) throws ValidationException;


}
