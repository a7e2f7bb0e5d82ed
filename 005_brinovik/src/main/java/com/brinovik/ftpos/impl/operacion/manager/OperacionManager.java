/*
 * Builds, validates and persists point-of-sale operations (Operacion) together with the values
 * each one links through OperacionValor entries, one of which is flagged as the comprobante.
 * obtenerOperacion picks the subclass by discriminator and stamps node, puesto and user from
 * localSession, and addOperacionValor attaches values. Every save overload ends in innerSave or
 * saveWithoutFlush, which run validar first and then persist the values, asiento, operation,
 * traceability, balances, stock, events and extra objects, in that order. getErrors only collects
 * messages, while validar throws. Other entry points derive anulación, rollback, copy and reprint
 * operations, close cash rendiciones, and recover NO_CREADO values in separate transactions.
 */
package com.brinovik.ftpos.impl.operacion.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.conceptos.manager.SubtipoValorCptoInExistenteException;
import com.brinovik.ftpos.contabilidad.modelo.Asiento;
import com.brinovik.ftpos.contabilidad.modelo.PeriodoContable;
import com.brinovik.ftpos.dao.operacion.IOperacionDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Rendicion;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.identify.AddressHelper;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoDesBalanceadoException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoExistenteException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoModeloMalConfiguradoException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoSinMovimientosException;
import com.brinovik.ftpos.irsa.manager.IrsaManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.venta.modelo.IOperacionVentaRescatable;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaAnularTransferenciaSucursal;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaFactura;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaDebito;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Anulador;
import com.brinovik.ftpos.valores.comprobante.modelo.Cierre;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPresupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemTicketVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.TransferenciaASucursal;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoIvaException;
import com.brinovik.ftweb.contabilidad.exception.NingunaCuentaException;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.contrato.promocion.PromoAplicacion;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.IDatosAdicionales;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.contabilidad.manager.IContabilidadManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.irsa.manager.IIrsaManager;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.saldo.manager.ISaldoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.symmetric.manager.ISymmetricManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.collection.internal.PersistentSet;
import org.hibernate.collection.spi.PersistentCollection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Clase que maneja operaciones.
 * <p>
 * Manager for Operacion. It finds the creating operation of a valor, builds anulación operations
 * from an original, and moves non-cash payment amounts into the billete on reintegration.
 * <p>
 * Builds and saves operations for values in NO_CREADO state, keeps pedidos' pending stock, and
 * links convenio items to their comprobante.
 * <p>
 * Business rules applied to an Operacion and its OperacionValor entries: price type selection, the
 * zero-amount surcharge, copying of quantities between rescued and new comprobantes, and value
 * creation.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class OperacionManager extends SimpleManager<Operacion>
		implements IOperacionManager {

	// Node provider that price preloading, validarNodo, pedido stock, rendición dates and subtype
	// filtering consult for the session node; the other methods read the node from localSession
	// instead.
	protected INodoManager nodoManager;
	
	// Loads OperacionValor rows in three ways: in one call per batch for fillOperacionesValor, by
	// value and initial state for findOperacionCreadora, and as the lazy collection forced in
	// initializeAll.
	protected IOperacionValorManager operacionValorManager;

	// Main collaborator for values. It creates them from a TipoValor or SubTipoValor, saves them,
	// and gives access to the concept, tipo valor, item and prototype managers used throughout
	// validation, copying and anulación.
	protected IValorManager valorManager;

	// Resolves EstadoValor rows by id: the IGNORADO state in obtenerOperacionRollback, the initial
	// state in findOperacionCreadora, and the partial or total state given to a rescued value.
	protected ITipoBasicNodoManager<EstadoValor> estadoValorManager;

	// Attaches entities to values through setEntidadValor and its secondary and tertiary variants,
	// and loads heavy entities such as the CentroEmision and the Caja by id.
	protected IGenericEntidadManager genericEntidadManager;

	// Used for the consumidor-final check (isEntidadDefault), to initialize client collections
	// during validation, and to reach the NodoPorEntidad manager for compra cuenta corriente and
	// protected entities.
	protected IEntidadManager<Cliente, EntidadRelacion> clienteManager;

	// Item-level services: price, quantity and product checks, traceability saving, vale item
	// lookups, item origin links, and access to the product manager for prices and stock.
	protected IItemValorManager<ItemValor> itemValorManager;

	// Sets and checks destination states. validar calls setearEstadosDestinoOperacion before
	// validarTipoOperaValorYEstados, so each OperacionValor already carries the destination that
	// validaCambioDeEstado checks and that the error message prints next to the value's current
	// state.
	protected ICircuitoEstadoManager circuitoEstadoManager;

	// Says which TipoValor each TipoOperacion permits (perteneceTipoOperaValor,
	// findTipoOperaValor) and which TipoValor is the comprobante for a node, and loads
	// TipoOperacion rows by id.
	protected ITipoOperacionManager tipoOperacionManager;

	// Chooses the printing device for a puesto, operation type and value type, tells autonumerar
	// whether that device numbers the value itself, and saves pending impressions as the first
	// informed-event step.
	protected IImpresionManager impresionManager;

	// Finds the talonario for a value or for the cash rendición and applies it in autonumerar,
	// asignarCodificacionSiNoTiene and asignarRendicion.
	protected ITalonarioManager talonarioManager;

	// Looks up SituacionIVA by id for the comprobante and for the issuing node; getSituacionIVA
	// asks it for id 0 when the entity has no situation.
	protected IBasicManager<SituacionIVA> situacionIvaManager;
	
	// Receives each saved operation in actualizarSaldos. Any exception it throws is rewrapped as a
	// ValidationException, which makes innerSave mark the transaction rollback-only.
	protected ISaldoManager saldoManager;

	// Validates stock before anything is written, where errors accumulate, and adjusts it after
	// the operation and its balances are saved, where errors are thrown. It also creates
	// NodoPorProducto rows for pedido items that lack one.
	protected IStockManager stockManager;
	
	// Gives the minimum sequence id of this node; findByCodigo adds it to the number read from a
	// barcode before looking the operation up.
	protected ISymmetricManager symmetricManager;
	
	// Imputes the IVA period and the accounting entry during validar, and saves the resulting
	// asiento right before the operation itself is saved.
	protected IContabilidadManager contabilidadManager;
	
	// Source of convenio data: promotion limits and applications, forced transfers for obra social
	// plans, and the tipo precio criteria used by recalcularTipoPrecioVentaParaOperacion.
	protected IConvenioManager convenioManager;
	
	// Saves FacturaElectronica events; saveElectronica turns a ValidationException from it into a
	// false result instead of letting it propagate.
	private IBasicManager<FacturaElectronica> facturaElectronicaManager;

    /**
     * These two managers and the transaction manager are injected by field. All other
     * collaborators must be supplied through their setters.
     */
    @Autowired
    private IBasicReadOnlyManager<ReglaPreparacion> reglaPreparacionManager;
    
    // Consulted only by saveEventoValidadorIRSA, which emits nothing when this validator is not
    // configured.
    @Autowired
    private IIrsaManager irsaManager;

    // Opens and ends the REQUIRES_NEW transaction in crearEnTransaccionPropia, so each NO_CREADO
    // value is committed or rolled back on its own.
    @Autowired
    private PlatformTransactionManager transactionManager;
	
	// Per-session context: node, puesto de venta, primary and secondary users, current rendición,
	// and a running cash balance to which actualizarSaldoEfvo adds each saved operation's
	// temporary cash amount.
	protected ILocalSession localSession;

	public static final String TALONARIO_NO_ENCONTRADO = "Falta definir Talonario";

	/**
	 * Item amounts that differ from their computed net by more than this are errors, but only when
	 * printing; see validarConsistenciaMontoDescuentos.
	 * Shared tolerance for both the rounding adjustment and the items-versus-total difference.
	 */
	private final BigDecimal cincuentaCentavos = new BigDecimal("0.50");

	/** Tipos de valor de cuenta corriente */
	private static final List<Long> IDS_TV_CC =
			Arrays.asList(
					TipoValor.ID_CUENTA_CORRIENTE,				
					TipoValor.ID_CUENTA_CORRIENTE_TARJETA, 
					TipoValor.ID_CUENTA_CORRIENTE_OS,
					TipoValor.ID_CUENTA_CORRIENTE_PROVEEDOR,
					TipoValor.ID_CUENTA_CORRIENTE_MANDATARIA
			);

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}


	public ILocalSession getLocalSession() {
		return this.localSession;
	}

	// Registers Operacion as the entity class for the inherited DAO and persistence methods such
	// as findById and save.
	public OperacionManager(){
		super(Operacion.class);
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}	
	
	public void setOperacionValorManager(
			IOperacionValorManager operacionValorManager) {
		this.operacionValorManager = operacionValorManager;
	}

	public void setValorManager(IValorManager valorManager) {
		this.valorManager = valorManager;
	}

	public void setEstadoValorManager(
			ITipoBasicNodoManager<EstadoValor> estadoValorManager) {
		this.estadoValorManager = estadoValorManager;
	}

	public void setItemValorManager(
			IItemValorManager<ItemValor> itemValorManager) {
		this.itemValorManager = itemValorManager;
	}

	public void setCircuitoEstadoManager(
			ICircuitoEstadoManager circuitoEstadoManager) {
		this.circuitoEstadoManager = circuitoEstadoManager;
	}

	public void setTipoOperacionManager(ITipoOperacionManager tipoOperacionManager) {
		this.tipoOperacionManager = tipoOperacionManager;
	}

	// SUPPORTS joins the caller's transaction when there is one and runs without one otherwise;
	// the impression, talonario, saldo and stock getters below use the same setting.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public ITipoOperacionManager getTipoOperacionManager() {
		return tipoOperacionManager;
	}

	public void setImpresionManager(IImpresionManager impresionManager) {
		this.impresionManager = impresionManager;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public IImpresionManager getImpresionManager() {
		return impresionManager;
	}
	
	public void setTalonarioManager(ITalonarioManager talonarioManager) {
		this.talonarioManager = talonarioManager;
	}
	
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public ITalonarioManager getTalonarioManager() {
		return this.talonarioManager;
	}

	public void setSituacionIvaManager(
			IBasicManager<SituacionIVA> situacionIvaManager) {
		this.situacionIvaManager = situacionIvaManager;
	}	
	
	public void setSaldoManager(ISaldoManager saldoManager) {
		this.saldoManager = saldoManager;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public ISaldoManager getSaldoManager() {
		return this.saldoManager;
	}
	
	public void setStockManager(IStockManager stockManager) {
		this.stockManager = stockManager;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public IStockManager getStockManager() {
		return this.stockManager;
	}
	
	public void setSymmetricManager(ISymmetricManager symmetricManager){
		this.symmetricManager=symmetricManager;
	}
	
	@Override
	public ISymmetricManager getSymmetricManager(){
		return this.symmetricManager;
	}

	public void setGenericEntidadManager(
			IGenericEntidadManager genericEntidadManager) {
		this.genericEntidadManager = genericEntidadManager;
	}

	public void setClienteManager(
			IEntidadManager<Cliente, EntidadRelacion> clienteManager) {
		this.clienteManager = clienteManager;
	}
	
	public IContabilidadManager getContabilidadManager() {
		return contabilidadManager;
	}
	
	public void setContabilidadManager(IContabilidadManager contabilidadManager) {
		this.contabilidadManager = contabilidadManager;
	}
	
	public void setFacturaElectronicaManager(
			IBasicManager<FacturaElectronica> facturaElectronicaManager) {
		this.facturaElectronicaManager = facturaElectronicaManager;
	}

	@Override
	public IConvenioManager getConvenioManager() {
		return this.convenioManager;
	}

	public void setConvenioManager(IConvenioManager convenioManager) {
		this.convenioManager = convenioManager;
	}
	

	// Returns the value of the first OperacionValor whose comprobante flag is set, in the
	// iteration order of the operation's set, or null when none is flagged.
	// setComprobanteOperacion relies on that null to decide between replacing and adding.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Valor getComprobanteOperacion(Operacion operacion) {
		for (Object elemento : operacion.getOperacionesValor()) {
			OperacionValor opeval = (OperacionValor) elemento;
			if (opeval.getComprobante()) {
				return opeval.getValor();
			}
		}
		return null;
	}
	
	// Same as the three-argument overload with calcularConceptos true, so the comprobante's
	// concepts are both filled and calculated.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(TipoOperacion tipoOperacion, boolean loadTiposOperaValor) throws Exception {
		return obtenerOperacion(tipoOperacion, loadTiposOperaValor, true);
	}

	// Builds a bare operation and makes sure it has a comprobante. When none is attached, a new
	// value of the TipoValor configured as comprobante for the type and the session node is
	// created and flagged. Destination states are then set, and the comprobante's concepts are
	// filled, calculated only when calcularConceptos is true.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(TipoOperacion tipoOperacion, boolean loadTiposOperaValor, boolean calcularConceptos) throws Exception {
		Operacion operacion = obtenerOperacion(tipoOperacion, null, loadTiposOperaValor);
		
		if (operacion.getComprobante() == null) {
			Valor comprobante = getNuevoValorComprobante(operacion);
			operacion.setComprobante(comprobante);
			// Repeated here because the call in inicializarOperacionBase ran before any
			// comprobante existed, when the Factura check could not match; false keeps a centro
			// that is already set.
			setCentroEmision(operacion, false);	
		}
		circuitoEstadoManager.setearEstadosDestinoOperacion(operacion, false);
		
        this.valorManager.getConceptoManager().fillValoresConcepto(operacion.getComprobante(), calcularConceptos);

		return operacion;
	}

	// Loads the type by id and builds the operation with a new comprobante, without forcing the
	// type's tiposOperaValor collection.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(Long tipoOperacionID) throws Exception{
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(tipoOperacionID);
		return obtenerOperacion(tipoOperacion, false);
	}
	
	// Builds the operation around an existing comprobante. Unlike the overloads without a Valor,
	// no comprobante is created, no destination states are set and no concepts are filled.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(Long tipoOperacionID, Valor comprobante) throws Exception{
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(tipoOperacionID);
		return obtenerOperacion(tipoOperacion, comprobante, false);
	}

	/**
	 * @deprecated utilizar #obtenerOperacion(TipoOperacion tipoOperacion, boolean loadTiposOperaValor)
	 */
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	@Deprecated
	public Operacion obtenerOperacionOLD(TipoOperacion tipoOperacion)throws Exception {
		return obtenerOperacion(tipoOperacion, false);
	}
	
	// Variant taking an already loaded type; it behaves like the Long overload with a comprobante.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(TipoOperacion tipoOperacion, Valor comprobante)throws Exception {
		return obtenerOperacion(tipoOperacion, comprobante, false);
	}	
	
	// Looks up the TipoOperacion whose id equals the discriminator mapped to the requested
	// subclass and builds it without a comprobante. The cast succeeds only when that type maps
	// back to an instance of the requested class.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public <S extends Operacion> S obtenerOperacion(Class<S> clazz, boolean loadTiposOperaValor) throws Exception {
		Long discriminador = new Long(getDao().getDiscriminatorFromSubclass(clazz));
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(discriminador);
		return (S) obtenerOperacion(tipoOperacion, null, loadTiposOperaValor);
	}
	
	// Central factory. It tries a subclass by the type's discriminator, then by its id, and falls
	// back to plain Operacion; it then initializes the base data and, if one is given, attaches
	// the comprobante. No comprobante is created and no states or concepts are set here.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(TipoOperacion tipoOperacion, Valor comprobante,boolean loadTiposOperaValor) throws Exception {
		Operacion operacion = null;

		/* Intento mapear subclase de Operacion a partir del campo discriminador del TipoOperacion.
		 * El discriminador 0 está reservado para operaciones que NO tienen subclase, es decir: se mapean a Operacion. */
		if (!tipoOperacion.getDiscriminador().equals(0L) && !tipoOperacion.getId().equals(tipoOperacion.getDiscriminador()) ) {
			// Skipped when the discriminator equals the id, since the lookup by id below would
			// request the same class. A failure is swallowed so the id lookup and the plain
			// Operacion fallback still apply.
			try {
				operacion = getDao().getClassNewInstanceFromDiscriminator(tipoOperacion.getDiscriminador());
			} catch (Exception e) {
				// Error intentando instanciar la subclase: se soslaya para asegurar mapeo a Operacion
			}
		}

		/* Intento instanciar la subclase a partir del ID del TipoOperacion. */ 
		if (operacion==null) {
			try {
				operacion = getDao().getClassNewInstanceFromDiscriminator(tipoOperacion.getId());
			} catch (Exception e) {
				// Error intentando instanciar la subclase
			}			
		}
		
		//Verifica que la clase para el discriminador esta correctamente configurada		
		this.validarDiscriminador(operacion, tipoOperacion);
		
		if (operacion == null) {
			operacion = new Operacion();
		}

		// Runs before any comprobante is attached, so on a new instance without a comprobante its
		// setCentroEmision call finds no Factura.
		inicializarOperacionBase(operacion, tipoOperacion, loadTiposOperaValor);
		
		if (comprobante != null) {
			// The comprobante goes through addOperacionValor, so a value already linked to this
			// operation reuses its entry instead of gaining a second one; the entry is then
			// flagged.
			OperacionValor ov = addOperacionValor(operacion, comprobante);			
			ov.setComprobante(true);
			operacion.setComprobante(comprobante);		
		}

		return operacion;
	}
	
	// Only logs mismatches between the configured discriminator and the class found. It never
	// throws, so the operation is still built.
	private void validarDiscriminador(Operacion operacion, TipoOperacion tipoOperacion) {
		//Si no se pudo obtener la clase y deberia (el discriminador no es 0)
		if( operacion == null && !tipoOperacion.getDiscriminador().equals(0L)  ){
			logger.error(new StringBuilder("Error de configuración: El discriminador del Tipo de Operación ")
					.append(tipoOperacion.getDescripcion())
					.append(" debería ser 0 ya que no existe un mapeo a una subclase específica.").toString()
					);
		}
		
		//Si se pudo obtener la clase y no deberia (el discriminador es 0)
		if( operacion != null && tipoOperacion.getDiscriminador().equals(0L)  ){
			logger.error(new StringBuilder("Error de configuración: El Tipo de Operacion ")
					.append(tipoOperacion.getDescripcion())
					.append(" debería tener discriminador ")
					.append(tipoOperacion.getId())
					.toString()
					);
		}
	}

	// Stamps the type, the creation node, the current date, the puesto de venta, the centro de
	// emisión and the session's secondary user. Forcing the lazy tiposOperaValor collection
	// happens only when the caller asks for it through loadTiposOperaValor.
	private void inicializarOperacionBase(Operacion operacion, TipoOperacion tipoOperacion, boolean loadTiposOperaValor) {
		operacion.setTipoOperacion(tipoOperacion);
		operacion.setNodoCreacion(this.localSession.getNodoSesion());
		operacion.setFecha(new GregorianCalendar());
		if (loadTiposOperaValor) {
			initialize(tipoOperacion, tipoOperacion.getTiposOperaValor());
		}
		setPuestoVenta(operacion);
		setCentroEmision(operacion, false);
		operacion.setObjUsuarioCreacion(localSession.getUsuarioSecundario());
	}

	// Copies the session's puesto de venta onto the operation, which is null when the session has
	// none.
	private PuestoVentaThin setPuestoVenta(Operacion operacion) {
		PuestoVentaThin puestoVenta = localSession.getPuestoVenta();
		operacion.setPuestoVenta(puestoVenta);
		return puestoVenta;
	}

	// Acts only when the session has a puesto and the comprobante is a Factura. With
	// reemplazarSiempre false an existing centro de emisión is kept; with true it is always
	// overwritten by the puesto's centro.
	@Override
	public void setCentroEmision(Operacion operacion, boolean reemplazarSiempre) {
		PuestoVentaThin puestoVenta = localSession.getPuestoVenta();

		if (puestoVenta != null && operacion.getComprobante() instanceof Factura) {
			Factura factura = ( (Factura) operacion.getComprobante() );
			if(reemplazarSiempre || factura.getCentroEmision() == null) {
				factura.setCentroEmision(puestoVenta.getCentroEmisionThin());
			}
		}
	}

	// Resolves the comprobante TipoValor for the operation type and session node, reloads it by id
	// through the TipoValor manager, creates a value of it and links it flagged as comprobante.
	// Throws IllegalStateException when the type has no comprobante TipoValor configured.
	private Valor getNuevoValorComprobante(Operacion operacion) {

		TipoValor tipoValorComprobante = getTipoOperacionManager().getTipoValorComprobante(operacion.getTipoOperacion(), localSession.getNodoSesion());
		if (tipoValorComprobante == null) {
			throw new IllegalStateException("¡Error de Configuración! La operación " + operacion.getTipoOperacion().getDescripcion() + " no tiene configurado un TipoValor comprobante.");
		}
		tipoValorComprobante = valorManager.getTipoValorManager().findById(tipoValorComprobante.getId());

		Valor comprobante = valorManager.crearValor(tipoValorComprobante);
		OperacionValor ov = addOperacionValor(operacion, comprobante);
		ov.setComprobante(true);
		return comprobante;
	}

	// Avoids duplicate links, first by instance and then by id for saved values. Example: a saved
	// value with id 55 is loaded twice; calling this with the second instance returns the entry
	// made for the first, logs a warning and leaves the collection unchanged. Otherwise a new
	// entry is created and added, or null is returned as described for createOperacionValor.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public OperacionValor addOperacionValor(Operacion operacion, Valor valor) {

		OperacionValor ov = operacion.getOperacionValor(valor);
	      if (ov==null && valor!=null && valor.getId()!=null){
	            ov = operacion.findOperacionValor(valor.getId());
	            if (ov!=null){
	              logger.warn("El valor "+valor+" ya estaba asociado a la operación "+operacion
	                    +" pero era una instancia distinta! Tener múltiples instancias del mismo objeto puede provocar problemas."
	                    + " Se recomienda corregir la lógica para evitarlo.");
	              return ov;
	            }
	      }
		  return createOperacionValor(operacion, valor, true);
	}

	// Creates the entry with its defaults but does not add it to the operation's collection;
	// adding it is left to the caller.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public OperacionValor createOperacionValor(Operacion operacion, Valor valor) {
		return createOperacionValor(operacion, valor, false);
	}

	private OperacionValor createOperacionValor(Operacion operacion, Valor valor, boolean addToCollection) {
		return createOperacionValor(operacion, valor, addToCollection, true);
	}
	
	// Exposes both switches: whether the new entry is added to the operation, and whether an
	// unsaved value inherits the operation's comprobante.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public OperacionValor addOperacionValorCondicion(Operacion operacion, Valor valor, boolean addToCollection, boolean setearComprobante) {
		return createOperacionValor(operacion, valor, addToCollection, setearComprobante);
	}
	
	// Returns null when the operation or value is null, when the value's TipoValor is not
	// permitted for the operation type, or when the operation refuses the add. Callers get null,
	// never an exception, for these cases.
	private OperacionValor createOperacionValor(Operacion operacion, Valor valor, boolean addToCollection, boolean setearComprobante) {

		if (operacion!=null && valor!=null) {
			TipoOperacion tipoOperacion = operacion.getTipoOperacion();
			TipoValor tipoValor = valor.getTipoValor();

			if (!getTipoOperacionManager().perteneceTipoOperaValor(tipoValor, tipoOperacion)) {
				logger.error("El Tipo de Valor " + tipoValor.getNombre() + " " + tipoValor.getDescripcion() + " (" + tipoValor.getId() + ")" +
					" no está permitido para el Tipo de Operacion " + tipoOperacion.getNombre() + " " + tipoOperacion.getDescripcion() + " (" + tipoOperacion.getId() + ")");
				return null;
			}

			OperacionValor opValor = operacion.createOperacionValor(valor);
			// Defaults are applied only to unsaved values, so saved values keep their orden,
			// comprobante link and anulación mark.
			if (valor.getId()==null) {
				if (valor.getOrden()==null) {
					// An installment of the same plan and entity as an earlier one may share its
					// orden; other values get the next numeric orden.
					asignarOrdenValor(operacion, valor);
				}
				
				// The link is made only when the value has none and the caller allows it; an
				// anulador value is linked only when the operation already has its comprobante.
				if(valor.getComprobante() == null && setearComprobante && (!valor.isAnulador() || operacion.getComprobante() != null)) {
					valor.setComprobante(operacion.getComprobante());
				}

				if (valor.getAnulacion()==null) {
					// Credit notes, branch transfer cancellations and the electronic obra social
					// credit note give the value the "R" mark here when it has none.
					setDatosAnulador(opValor);
				}
			}

			if (addToCollection && !operacion.addOperacionValor(opValor)) {
				return null;
			}

            // Accede a las relaciones del valor y de la operación para forzar su carga
        	opValor.getValor().getEntidad();
			opValor.getValor().getComprobante();
			opValor.getOperacion().getTipoOperacion();
			
			return opValor;
		}
		return null;
	}

	// Full save at the session node with traceability and informed events. noRollbackFor means an
	// IllegalArgumentException leaving this method does not by itself roll the transaction back.
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion) throws ValidationException {
		innerSave(operacion, true, true, false, localSession.getNodoSesion(), true, null);	
	}

	// Same as save, but informed events are stored only for vale emissions, which innerSave always
	// informs.
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void saveSinGuardarEventosAInformar(Operacion operacion) throws ValidationException {
		innerSave(operacion, true, true, false, localSession.getNodoSesion(), false, null);	
	}

	// Lets the caller share the map of traceable units already persisted, so traceability saving
	// can see units written by earlier operations of the same batch.
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		innerSave(operacion, true, true, false, localSession.getNodoSesion(), true, utAlreadyPersisted);	
	}
	
	// The given node reaches only validar, where the accounting imputation uses it; stock is still
	// adjusted at the session node.
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, Nodo nodoOperacion) throws ValidationException {
		innerSave(operacion, true, true, false, nodoOperacion, true, null);	
	}
	

	// Same arguments as save with a node, but through the variant that does not flush between
	// steps.
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void saveWithoutFlush(Operacion operacion, Nodo nodoOperacion) throws ValidationException {
		saveWithoutFlush(operacion, true, true, false, nodoOperacion, true, null);	
	}
	
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, Nodo nodoOperacion, Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		innerSave(operacion, true, true, false, nodoOperacion, true, utAlreadyPersisted);	
	}
	
	// grabarItemsValor saves items, preloads their prices and enables traceability;
	// grabarPrototipos is passed on to each value's save; validarConceptoPrincipal adds a missing
	// principal concept during validation.
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, boolean grabarItemsValor, boolean grabarPrototipos, boolean validarConceptoPrincipal) throws ValidationException {
		innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, localSession.getNodoSesion(), true, null);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, boolean grabarItemsValor, boolean grabarPrototipos, boolean validarConceptoPrincipal, Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, localSession.getNodoSesion(), true, utAlreadyPersisted);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, boolean grabarItemsValor, boolean grabarPrototipos, boolean validarConceptoPrincipal, boolean guardarTrazabilidad, ProgressMonitor monitor) throws ValidationException {
		innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, localSession.getNodoSesion(), true, null, guardarTrazabilidad, monitor);
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, boolean grabarItemsValor, boolean grabarPrototipos, boolean validarConceptoPrincipal, boolean guardarEventosAInformar) throws ValidationException {
		innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, localSession.getNodoSesion(), guardarEventosAInformar, null);
	}


	/**
	 * Al salvar nos pone la fecha actual y va salvando todo lo que está relacionado.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { IllegalArgumentException.class })
	public void save(Operacion operacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		this.innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,
				this.localSession.getNodoSesion(), guardarEventosAInformar, utAlreadyPersisted);
	}

	// Presented values of liquidation items that still have no id are saved first. The operation
	// is then saved without flushes at its creation node, or at the session node when it has none,
	// with the principal concept check and traceability enabled.
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { IllegalArgumentException.class })
	public void saveWithValoresLiquidacion(Operacion operacion) throws ValidationException {

		// guardo los valores liquidaciones
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			saveValoresLiquidacion(valor);
		}

		Nodo nodoImputacion = operacion.getNodoCreacion() != null ? operacion.getNodoCreacion() : this.localSession.getNodoSesion();

		this.saveWithoutFlush(operacion, true, true, true, nodoImputacion, true, null, true);

	}

	@Transactional
	private void innerSave(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		innerSave(unaOperacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, nodoOperacion,
				guardarEventosAInformar, utAlreadyPersisted, true, null);
	}

	@Transactional
	private void innerSave(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted, boolean guardarTrazabilidad) throws ValidationException {
		innerSave(unaOperacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, nodoOperacion,
				guardarEventosAInformar, utAlreadyPersisted, guardarTrazabilidad, null);
	}

	@Transactional
	private void saveWithoutFlush(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		saveWithoutFlush(unaOperacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,
				nodoOperacion, guardarEventosAInformar, utAlreadyPersisted, true);
	}

	// The order of steps matters: validation runs before any write, each value is saved before the
	// operation, the asiento right before super.save, and balances, stock and events after the
	// operation. ValidationException, ConcurrencyFailureException and HibernateException mark the
	// current transaction rollback-only before they are rethrown.
	@Transactional
	private void innerSave(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted, boolean guardarTrazabilidad, ProgressMonitor monitor)
			throws ValidationException {
		this.trazarEntradaAlGrabado("innerSave", unaOperacion);

		// Writes pending session changes before validation and stamping start.
		flush();

		// Creates a fresh map when the caller shares none; save with a list passes one map through
		// all of its operations.
		if (utAlreadyPersisted == null) {
			utAlreadyPersisted = new HashMap<UnidadTrazable, Boolean>();
		}

		try {

			// One timestamp serves as the operation date, the emission date and the common data of
			// every value and of the operation, so all rows of one save carry the same time.
			Calendar currentTimeStamp = Calendar.getInstance();

			unaOperacion.setFecha(currentTimeStamp);

			if (unaOperacion.debePisarFechaEmisionComprobante()) {
				unaOperacion.getComprobante().setFechaEmision(currentTimeStamp);
			}

			// Throws before anything is written. Along the way it sets destination states, imputes
			// IVA and accounting, sets the comprobante entity and computes the temporary cash
			// amount for the cash relief check.
			this.validar(unaOperacion, validarConceptoPrincipal, nodoOperacion);

			logger.info("Midiendo tiempos: guardar operaciones valor");
			long tiempoGuardar = System.currentTimeMillis();
			// Loads prices for the items of all writable values in one fillProductos call, where
			// saveWithoutFlush makes one call per value.
			if (grabarItemsValor) {
				this.setearPrecioEstimadoVentaYPPP(collectItemsForPricePreload(unaOperacion));
			}
			for (OperacionValor ov : unaOperacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				// No se debe actualizar o persistir el comprobante de origen.
					if(valor.isSoloLectura()){
						continue;
					}
	
					// Re-applies the value's entity and loads it fully; failures are caught inside
					// and reported only on standard output.
					inicializarEntidad(valor);
	
					// Creation data is overwritten only when the value asks for it through
					// isPisarDatosCreacion.
					CommonDataProvider.getInstance().setCommonData((Basic) valor, currentTimeStamp, true,
						valor.isPisarDatosCreacion(), valor.isPisarDatosCreacion());
					if (grabarItemsValor) {
	
						initialize(valor, valor.getItemsValor());
	
						for (ItemValor iv : valor.getItemsValor()) {
							CommonDataProvider.getInstance().setCommonData(iv.getItemValorPedido(), currentTimeStamp,
								true);
							// Only event collections that are already loaded are stamped, so
							// stamping never fetches unloaded ones.
							if (isInitialized(iv.getEventosTrazabilidad())) {
								for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
									CommonDataProvider.getInstance().setCommonData(et);
								}
							}
						}
	
						// Cancelled items are stamped only when getUsaTouchAndSaleBrasil is on and
						// the value has such items.
						if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()
								&& valor.getItemsValorAnulados() != null) {
	
							initialize(valor, valor.getItemsValorAnulados());
	
							for (ItemValor iv : valor.getItemsValorAnulados()) {
								CommonDataProvider.getInstance().setCommonData(iv.getItemValorPedido(),
									currentTimeStamp, true);
							}
						}
	
					}
	
					// Runs for every writable value here, while createOperacionValor applied it
					// only to new values without an anulación mark.
					setDatosAnulador(ov);
	
					// Numbering happens inside prepararParaImpresion, so values of
					// ID_IGNORAR_CANASTO operations keep whatever codification they already have.
					if (!TipoOperacion.ID_IGNORAR_CANASTO.equals(ov.getOperacion().getTipoOperacion().getId())) {
						prepararParaImpresion(ov);
					}
					this.valorManager.save(valor, grabarItemsValor, grabarPrototipos, true);
	
					// Each value is flushed right after its save, so a database failure surfaces
					// while that value is being processed.
					flush();
	
					// One tick per writable value, plus three after the loop. Example: four
					// values, one of them read-only, give 3 + 3 = 6 ticks.
					if (monitor != null) {
						monitor.worked(1);
					}
	
				
			}

			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar operaciones valor.");

			// Runs after the loop because prepararParaImpresion may just have numbered the
			// comprobante; the cuenta corriente values then copy that number.
			actualizarCodificacionCuentaCorriente(unaOperacion);

			CommonDataProvider.getInstance().setCommonData(unaOperacion, currentTimeStamp, true);

			// Records the running branch and version on the operation.
			unaOperacion.setTysVersion(Aplicacion.getBranch() + " - " + AddressHelper.getTysVersion());

			// The asiento built by the accounting imputation in validar is saved before the
			// operation.
			this.contabilidadManager.saveAsientoYEjercicioUtilizadoParaNumerar((Asiento) unaOperacion.getAsiento());

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar la operacion");
			super.save(unaOperacion);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar la operacion.");

			// Traceability is saved only when items were saved too; saveWithoutFlush checks
			// guardarTrazabilidad alone.
			if (grabarItemsValor && guardarTrazabilidad) {

				tiempoGuardar = System.currentTimeMillis();
				logger.info("Midiendo tiempos: guardar trazabilidad");
				this.saveTrazabilidad(unaOperacion, utAlreadyPersisted);
				logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar trazabilidad.");

			}
			flush();

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar saldos");
			// Both balances and stock wrap any failure in a ValidationException, which the catch
			// below turns into rollback-only.
			this.actualizarSaldos(unaOperacion);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar saldos.");

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar ajuste stock");
			// Stock always uses the session node, even when another node was given for validation.
			this.ajustarStock(unaOperacion, this.localSession.getNodoSesion());
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar ajuste stock.");

			if (monitor != null) {
				monitor.worked(1);
			}

			flush();

			if (monitor != null) {
				monitor.worked(1);
			}

			// Al crear un Vale se informa inmediatamente.
			if (guardarEventosAInformar
					|| unaOperacion.getTipoOperacion().getId().equals(TipoOperacion.ID_EMITIR_VALE)) {
				this.guardarEventosAInformar(Arrays.asList(unaOperacion));
			}

			Collection<Object> objetosAdicionales = unaOperacion.getObjetosAdicionales();

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar datos adicionales");
			getDao().saveAditionalObjects(objetosAdicionales);
			logger.info(
					"Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar datos adicionales.");

			// Last step, so the session's cash balance changes only once every write above has
			// succeeded.
			this.actualizarSaldoEfvo(Arrays.asList(unaOperacion));

			if (monitor != null) {
				monitor.worked(1);
			}
		} catch (ValidationException exception) {
			// Only these three exception types are marked here; any other exception is left to the
			// transaction rules of the calling public method.
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();
			throw exception;
		} catch (ConcurrencyFailureException exception) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();

			throw exception;
		} catch (HibernateException e) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();

			throw e;
		}

	}

	/**
	 * Idem que save pero sin hacer flush-es.
	 */
	@Transactional
	private void saveWithoutFlush(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted, boolean guardarTrazabilidad) throws ValidationException {

		// Same sequence as innerSave, but without flush calls and without a progress monitor.
		// Prices are preloaded per value, trace events of items that came through a vale are
		// stamped inline, and traceability depends on guardarTrazabilidad alone.
		this.trazarEntradaAlGrabado("saveWithoutFlush", unaOperacion);

		if (utAlreadyPersisted == null) {
			utAlreadyPersisted = new HashMap<UnidadTrazable, Boolean>();
		}

		try {

			Calendar currentTimeStamp = Calendar.getInstance();

			unaOperacion.setFecha(currentTimeStamp);

			if (unaOperacion.debePisarFechaEmisionComprobante()) {
				unaOperacion.getComprobante().setFechaEmision(currentTimeStamp);
			}

			this.validar(unaOperacion, validarConceptoPrincipal, nodoOperacion);

			logger.info("Midiendo tiempos: guardar operaciones valor");
			long tiempoGuardar = System.currentTimeMillis();
			for (OperacionValor ov : unaOperacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				// No se debe actualizar o persistir el comprobante de origen.
				if (valor.isSoloLectura()) {
					continue;
				}

				inicializarEntidad(valor);

				CommonDataProvider.getInstance().setCommonData((Basic) valor, currentTimeStamp, true,
						valor.isPisarDatosCreacion(), valor.isPisarDatosCreacion());
				if (grabarItemsValor) {

					initialize(valor, valor.getItemsValor());

					// Prices are loaded per value here, not once for the whole operation.
					this.setearPrecioEstimadoVentaYPPP(valor.getItemsValor());

					boolean esTrazable;
					for (ItemValor iv : valor.getItemsValor()) {
						CommonDataProvider.getInstance().setCommonData(iv.getItemValorPedido(), currentTimeStamp, true);
						// Cuando voy a grabar un comprobante vale no debería haber
						// trazabilidades en el vale
						if (!TipoOperacion.ID_EMITIR_VALE.equals(unaOperacion.getTipoOperacion().getId())) {
							// Traceability by unit is decided per item, for the operation type and
							// the comprobante's subtype.
							esTrazable = this.valorManager.getPrototipoCoreManager()
									.isProductoTrazablePorUnidad(iv, unaOperacion.getTipoOperacion(),
											unaOperacion.getComprobante().getSubTipoValor());

							// ACA HACEMOS LA REFERENCIA DE VALE A VENTA
							ItemValor ivVta = this.itemValorManager.obtenerItemComprobanteVale(iv);

							// Si la UT se grabó en la venta, quiere decir que el ivVta != null y
							// por lo tanto no se debe persistir si fue el ET fue persistida y
							// se va a reflejar de manera automática en la ut trazada.
							if (ivVta != null) {
								// For an item that came from a sale through a vale, the sale
								// item's events are stamped instead of this item's own.
								if (isInitialized(ivVta.getEventosTrazabilidad()))
									for (EventoTrazabilidad et : ivVta.getEventosTrazabilidad()) {
										CommonDataProvider.getInstance().setCommonData(et);
										this.setTZValues(unaOperacion, et, esTrazable);
									}
							} else {
								if (isInitialized(iv.getEventosTrazabilidad()))
									for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
										CommonDataProvider.getInstance().setCommonData(et);
										this.setTZValues(unaOperacion, et, esTrazable);
									}
							}
						}
					}

					if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()
							&& valor.getItemsValorAnulados() != null) {

						initialize(valor, valor.getItemsValorAnulados());

						for (ItemValor iv : valor.getItemsValorAnulados()) {
							CommonDataProvider.getInstance().setCommonData(iv.getItemValorPedido(), currentTimeStamp,
									true);
						}
					}

				}

				setDatosAnulador(ov);

				if (!TipoOperacion.ID_IGNORAR_CANASTO.equals(ov.getOperacion().getTipoOperacion().getId())) {
					prepararParaImpresion(ov);
				}
				this.valorManager.save(valor, grabarItemsValor, grabarPrototipos, true);

			}
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar operaciones valor.");

			actualizarCodificacionCuentaCorriente(unaOperacion);

			CommonDataProvider.getInstance().setCommonData(unaOperacion, currentTimeStamp, true);

			unaOperacion.setTysVersion(Aplicacion.getBranch() + " - " + AddressHelper.getTysVersion());
			this.contabilidadManager.saveAsientoYEjercicioUtilizadoParaNumerar((Asiento) unaOperacion.getAsiento());

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar la operacion");
			super.save(unaOperacion);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar la operacion.");

			if (guardarTrazabilidad) {

				tiempoGuardar = System.currentTimeMillis();
				logger.info("Midiendo tiempos: guardar trazabilidad");
				this.saveTrazabilidad(unaOperacion, utAlreadyPersisted);
				logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar trazabilidad.");

			}

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar saldos");
			this.actualizarSaldos(unaOperacion);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar saldos.");

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar ajuste stock");
			this.ajustarStock(unaOperacion, this.localSession.getNodoSesion());
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar ajuste stock.");

			// Al crear un Vale se informa inmediatamente.
			if (guardarEventosAInformar
					|| unaOperacion.getTipoOperacion().getId().equals(TipoOperacion.ID_EMITIR_VALE)) {
				this.guardarEventosAInformar(Arrays.asList(unaOperacion));
			}

			Collection<Object> objetosAdicionales = unaOperacion.getObjetosAdicionales();

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar datos adicionales");
			getDao().saveAditionalObjects(objetosAdicionales);
			logger.info(
					"Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar datos adicionales.");

			this.actualizarSaldoEfvo(Arrays.asList(unaOperacion));

		} catch (ValidationException exception) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();
			throw exception;
		} catch (ConcurrencyFailureException exception) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();

			throw exception;
		} catch (HibernateException e) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();

			throw e;
		}

	}

	// Applies only to liquidation comprobantes with items; each presented value that has no id yet
	// is saved through saveValorLiquidacion.
	private void saveValoresLiquidacion(Valor valor) throws ValidationException {
		if (valor instanceof ComprobanteLiquidacion
				&& !CollectionUtils.isEmpty(((ComprobanteLiquidacion) valor).getItemsLiquidacion())) {

			Collection<Valor> valoresPresentadosAGrabar = this
					.getValoresPresentadosAGrabar(((ComprobanteLiquidacion) valor).getItemsLiquidacion());

			for (Valor valorPresentado : valoresPresentadosAGrabar) {
				this.valorManager.saveValorLiquidacion(valorPresentado);

			}
		}
	}

	// Valores presentados de los items que todavía no fueron persistidos
	public Collection<Valor> getValoresPresentadosAGrabar(Collection<ItemLiquidacion> itemsLiquidacion) {
		// Returns only presented values whose id is null. Example: items presenting a saved value,
		// an unsaved value and nothing yield just the unsaved value.
		List<Valor> valores = new ArrayList<Valor>();
		for (ItemLiquidacion itL : itemsLiquidacion) {
			if (itL.getValorPresentado() != null && itL.getValorPresentado().getId() == null) {
				valores.add((Valor) itL.getValorPresentado());
			}
		}
		return valores;
	}

	// Re-applies the value's entity, then fully loads the thin and the heavy entity when each has
	// an id and a TipoEntidad. A failure in either block is caught and reported only on standard
	// output.
	private void inicializarEntidad(Valor valor) {
		genericEntidadManager.setEntidadValor(valor, valor.getEntidad());
		boolean error = true;
		if (valor != null) {
			error = false;
			try {
				EntidadThin entidad = valor.getEntidadThin();
				if (entidad != null && entidad.getId() != null && entidad.getTipoEntidad() != null) {
					genericEntidadManager.setEntidadValor(valor, valor.getEntidad());
					valorManager.initializeAll(entidad);
				}
			} catch (Exception e) {
				error = true;
			}
			try {
				Entidad entidad = valor.getEntidadHeavy();
				if (entidad != null && entidad.getId() != null && entidad.getTipoEntidad() != null) {
					genericEntidadManager.setEntidadValor(valor, valor.getEntidad());
					valorManager.initializeAll(entidad);
				}
			} catch (Exception e) {
				error = true;
			}
		}
		if (error) {
			System.out.println("Error de inicialización de Entidad");
		}
	}

	// Runs only when a positive aviso or bloqueo amount is configured and the session tracks a
	// balance. Example: a balance of 1000 and operations with temporary amounts 250 and null end
	// at 1250, because null counts as zero.
	@Override
	public void actualizarSaldoEfvo(List<Operacion> operaciones) {
		if ((BigDecimalUtils.positive(
				Parametro.getManagerInstance().getMontoAvisoAlivioCaja()) || BigDecimalUtils.positive(Parametro.getManagerInstance()
						.getMontoBloqueoAlivioCaja())) && this.localSession.getSaldoActualEfvo() != null) {
			for (Operacion operacion : operaciones) {
				this.localSession.setSaldoActualEfvo(this.localSession.getSaldoActualEfvo().add(
						operacion.getSaldoEfectivoTemp() != null ? operacion.getSaldoEfectivoTemp() : BigDecimal.ZERO));
				logger.debug("Saldo actual efectivo: " + this.localSession.getSaldoActualEfvo());
			}
		}
	}

	// Collects the items of every writable value, loading each lazy item set first.
	List<ItemValor> collectItemsForPricePreload(Operacion operacion) {
		List<ItemValor> operationItems = new ArrayList<ItemValor>();

		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if(valor.isSoloLectura()){
				continue;
			}
			initialize(valor, valor.getItemsValor());
			operationItems.addAll(valor.getItemsValor());
		}
		return operationItems;

	}

	// Fills only missing or zero values: precioEstimadoVenta from the product's node sale price,
	// and PPP from the nearest replenishment NodoPorProducto when there is one. Products are
	// loaded in one call for the session node, and items without a product are skipped.
	private void setearPrecioEstimadoVentaYPPP(Collection<? extends ItemValor> itemsValor) {
		if (itemsValor.isEmpty()) {
			return;
		}
		Nodo nodoSession = nodoManager.getNodoSesion();
		ProductoResultado resultado = ProductoResultado.crear().conPrecios().conNxPReposicionMasCercano();
		itemValorManager.getProductoManager().fillProductos(nodoSession,
				valorManager.getItemValorManager().getProductos(itemsValor), resultado);
		for (ItemValor iv : itemsValor) {
			if (iv.getProducto() == null) {
				continue;
			}
			// Lo preparo para operaciones futuras
			if (BigDecimalUtils.nullOrZero(iv.getPrecioEstimadoVenta())) {
				iv.setPrecioEstimadoVenta(iv.getProducto().getPrecioVentaNodo());
			}
			if (BigDecimalUtils.nullOrZero(iv.getPPP()) && iv.getProducto().getNodoPorProdRepos() != null) {
				iv.setPPP(iv.getProducto().getNodoPorProdRepos().getPpp());
			}
		}
	}

	/**
	 * Functional interface para definir los diferentes pasos de eventos entre manager de operacion.
	 */
	@FunctionalInterface
	private interface PasoDeEventos {
		/**
		 * 
		 * @param operacion Operacion actual
		 */
		void ejecutar(Operacion operacion) throws Exception;
	}

	// Gives cuenta corriente values a codification derived from a Factura comprobante and saves
	// them. Nothing happens when the comprobante has no code, still has the default code, or is
	// not a Factura.
	private void actualizarCodificacionCuentaCorriente(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		String codificacion = comprobante.getCodificacion();

		if (codificacion == null || comprobante.isCodificacionNroCpbteDefault()
				|| !(comprobante instanceof Factura)) {
			return;
		}

		String tipoComprobante = comprobante.getTipoValor().getCodigoIva();
		String letraComprobante = comprobante.getLetraFactura();

		if (StringUtils.isBlank(letraComprobante)) {
			letraComprobante = " ";
		}

		Collection<Valor> valoresCtaCte = new ArrayList<Valor>();

		for (OperacionValor opVal : operacion.getOperacionesValor()) {
			Valor valor = opVal.getValor();

			if (IDS_TV_CC.contains(valor.getTipoValor().getId())) {
				boolean registrarCodificacion = false;

				// A non-anulador comprobante registers every cuenta corriente value; an anulador
				// comprobante registers only the values that are anuladores themselves.
				if (!operacion.getComprobante().isAnulador()) {
					registrarCodificacion = true;
				}

				if (operacion.getComprobante().isAnulador() && valor.isAnulador()) {
					registrarCodificacion = true;
				}

				// Example: codigoIva "X", letter "B" and code "0001-123" give "X B0001-123"; a
				// blank letter becomes a space, giving "X  0001-123".
				if (registrarCodificacion) {
					valor.setCodificacion(
							tipoComprobante + " " + letraComprobante + codificacion);
					valoresCtaCte.add(valor);
				}
			}
		}

		// Save failures are only logged and do not stop the operation's save.
		try {
			valorManager.save(valoresCtaCte);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	// Stops at the first operation whose steps left the transaction rollback-only; later
	// operations in the list get no events.
	@Override
	public void guardarEventosAInformar(List<Operacion> operaciones) throws ValidationException {
		for (Operacion operacion : operaciones) {
			boolean transaccionViva = informarEventosDe(operacion);

			if (!transaccionViva) {
				return;
			}
		}
	}

	// Steps run in this fixed order, and && stops after the first one that leaves the transaction
	// rollback-only. A step that merely throws is logged, and the next one still runs.
	private boolean informarEventosDe(Operacion operacion) {
		return ejecutarPaso(operacion, "saveImpresiones", impresionManager::saveImpresiones)
				&& ejecutarPaso(operacion, "saveEventoAFIP", this::saveEventoAFIP)
				&& ejecutarPaso(operacion, "saveEventosCuponPreparacionYRobots",
						this::saveEventosCuponPreparacionYRobots)
				&& ejecutarPaso(operacion, "saveEventoValidadorIRSA", this::saveEventoValidadorIRSA);
	}

	// Debug-only trace; any failure while describing the operation is ignored.
	private void trazarEntradaAlGrabado(String metodo, Operacion operacion) {
		if (!logger.isDebugEnabled()) {
			return;
		}

		try {
			logger.debug(metodo + "(" + idTipoOperacionDe(operacion) + ", " + codificacionDe(operacion)
					+ ")");
		} catch (Exception e) {
			// la traza de depuracion no debe interrumpir el grabado
		}
	}

	// Returns false only when the transaction is marked rollback-only after the step. If even that
	// check fails, it logs the failure and returns true so the remaining steps still run.
	private boolean ejecutarPaso(Operacion operacion, String paso, PasoDeEventos ejecucion) {
		try {
			ejecucion.ejecutar(operacion);
		} catch (Exception e) {
			try {
				logger.error("Excepcion en " + paso + " " + idTipoOperacionDe(operacion) + " "
						+ e.getMessage(), e);
			} catch (Exception describir) {
				logger.error("Excepcion en " + paso, e);
			}
		}

		try {
			return !seDescartaElResto(operacion, paso);
		} catch (Exception e) {
			// si no se logra establecer si la transaccion quedo condenada se sigue de largo
			logger.error("No se pudo determinar si la transacción quedó condenada en " + paso, e);
			return true;
		}
	}

	// Shared wording for the warning that cuts the event chain.
	private static String mensajeDelCorte(String paso) {
		return "La transacción quedó marcada para rollback en " + paso + ": se descartan los eventos ya"
				+ " escritos y no se ejecutan los pasos siguientes";
	}

	// Describes the operation for logs; a missing comprobante or a blank codification gives the
	// placeholder text.
	private static String codificacionDe(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		String codificacion = comprobante != null ? comprobante.getCodificacion() : null;
		return StringUtils.isBlank(codificacion) ? "un comprobante sin numerar" : codificacion;
	}

	// Log description of the operation type, with a placeholder when the type is missing.
	private static String idTipoOperacionDe(Operacion operacion) {
		TipoOperacion tipoOperacion = operacion.getTipoOperacion();
		return tipoOperacion != null ? String.valueOf(tipoOperacion.getId()) : "sin tipo de operación";
	}

	// Warns and returns true only when the current transaction is rollback-only; if describing the
	// operation fails, a shorter warning is logged instead.
	private boolean seDescartaElResto(Operacion operacion, String paso) {
		if (!isRollbackOnly()) {
			return false;
		}

		try {
			logger.warn(mensajeDelCorte(paso) + " de " + codificacionDe(operacion) + ".");
		} catch (Exception e) {
			logger.warn(mensajeDelCorte(paso) + ".", e);
		}

		return true;
	}

	// Checks for an active transaction first, so the status is never requested when there is none.
	protected boolean isRollbackOnly() {
		if (TransactionSynchronizationManager.isActualTransactionActive()
				&& (TransactionInterceptor.currentTransactionStatus().isRollbackOnly())) {
			return true;
		}
		return false;
	}

	// Event for the IRSA validator, saved only when it is configured and the operation type, the
	// comprobante's TipoValor and its state all pass the IrsaManager lists.
	private void saveEventoValidadorIRSA(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		if (!irsaManager.isValidadorIrsaConfigurado()) {
			return;
		}
		if (!IrsaManager.OPERACIONES_PERMITIDAS.contains(operacion.getTipoOperacion().getId())) {
			return;
		}
		if (!IrsaManager.VALORES_PERMITIDOS.contains(comprobante.getTipoValor().getId())) {
			return;
		}
		if (IrsaManager.ESTADOS_NO_PERMITIDOS.contains(comprobante.getEstado().getId())) {
			return;
		}
		saveEventoMotor(operacion, FacturaElectronica.COD_MOTOR_IRSA);
	}
	// A null preparar flag counts as true. A cancellation checks only the devolución coupon rule;
	// other operations check both the preparation coupon and the robot rules, and each rule that
	// matches saves its own event.
	private void saveEventosCuponPreparacionYRobots(Operacion operacion) {
		if (BooleanUtils.isNotFalse(operacion.isPreparar())
		&& operacionAplicaPreparacion(operacion)) {
			
			boolean isVenta = isOperacionVenta(operacion);
			boolean isAnulacion = isOperacionAnulacion(operacion);
			boolean isAnulacionTemporal = isOperacionAnulacionTemporal(operacion);
			boolean isTemporal = operacion.getComprobante().isEstadoTEMPORAL();
			boolean isRescateTemporal = operacion.isRescateTemporal();

			// Se definen las reglas que sacan datos, teniendo en cuenta que predominan las devoluciones.
			short[] motores = null;
			if (operacion.isAnulacion()) {
				motores = new short[] {ReglaPreparacion.TIPO_REGLA_CUPON_DEVOLUCION};
			} else {
				motores = new short[] {
						ReglaPreparacion.TIPO_REGLA_CUPON_PREPARACION,
						ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION};
			}

			// Validación por regla según el tipo de cierre y su correspondiente generación de electrónica para el canal.
			for (short motor : motores) {
				boolean generarEvento = debeGenerarEventoPorReglaSegunTipoCierre(motor, isTemporal, 
						isRescateTemporal, isVenta, isAnulacion, isAnulacionTemporal);
				if (generarEvento) {
					saveElectronica(operacion, motor);
				}
			}
		}
	}

	// Sale types for which the VENTA cierre rule applies.
	private boolean isOperacionVenta(Operacion operacion) {
		List<Long> idsOperacionesVenta = Arrays.asList(
				TipoOperacion.ID_VENTA_CON_TICKET_POS,
				TipoOperacion.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME,
				TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME);
		return idsOperacionesVenta.contains(operacion.getTipoOperacion().getId());
	}

	// Credit note types; these also enable the definitivo and primera emisión conditions
	// regardless of temporal state.
	private boolean isOperacionAnulacion(Operacion operacion) {
		List<Long> idsOperacionesAnulacion = Arrays.asList(
				TipoOperacion.ID_NOTA_DE_CREDITO_POS,
				TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME,
				TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_MIPYME);
		return idsOperacionesAnulacion.contains(operacion.getTipoOperacion().getId());
	}

	// Types that ignore pending temporal sales or transfers; they are matched against the
	// DEFINITIVO rule.
	private boolean isOperacionAnulacionTemporal(Operacion operacion) {
		List<Long> idsOperacionesAnulacion = Arrays.asList(
				TipoOperacion.ID_IGNORAR_VENTA_CON_TICKET_TEMPORAL_PENDIENTE,
				TipoOperacion.ID_IGNORAR_VENTA_CON_FACTURA_TEMPORAL_PENDIENTE,
				TipoOperacion.ID_IGNORAR_TRANSFERENCIA_POS_TEMPORAL_PENDIENTE);
		return idsOperacionesAnulacion.contains(operacion.getTipoOperacion().getId());
	}

	// True when any of the five cierre conditions holds. Each rule query runs only if its flag
	// part is true. Example: for a temporal comprobante of a type outside the venta and anulación
	// lists, not a rescue, only the TEMPORAL and PRIMERA_EMISION rules are queried, and either
	// active rule emits the event.
	private boolean debeGenerarEventoPorReglaSegunTipoCierre(short motor, boolean isTemporal, boolean isRescateTemporal,
			boolean isVenta, boolean isAnulacion, boolean isAnulacionTemporal) {
		boolean generarEventoPorCierreDefinitivo =
				(!isTemporal || isAnulacion)
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_DEFINITIVO);
		
		boolean generarEventoPorCierreTemporal =
				isTemporal
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_TEMPORAL);
		
		boolean generarEventoPorAnulacionTemporal =
				isAnulacionTemporal
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_DEFINITIVO);
		
		boolean generarEventoPorCierrePrimeraEmision =
				(!isRescateTemporal || isAnulacion)
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_PRIMERA_EMISION);
		
		boolean generarEventoPorCierreVenta =
				(isVenta || isAnulacion)
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_VENTA);
		
		if (!generarEventoPorCierreDefinitivo && !generarEventoPorCierreTemporal
				&& !generarEventoPorCierrePrimeraEmision && !generarEventoPorCierreVenta
				&& !generarEventoPorAnulacionTemporal) {
			return false;
		}
		return true;
	}

	// No electronic invoice event for temporal or pending comprobantes, or for types whose
	// emission is not electronic.
	private void saveEventoAFIP(Operacion operacion) {
		boolean noCrearElectronica = operacion.getComprobante().isEstadoTEMPORAL()
				|| operacion.getComprobante().isEstadoPENDIENTE()
				|| !operacion.getTipoOperacion().isTipoEmisionELECTRONICA();

		if (noCrearElectronica) {
			return;
		}
		saveElectronica(operacion);
	}

	/**
	 * Genera el evento de factura electronica
	 */
	@Transactional
	private void saveElectronica(Operacion operacion) {
		saveElectronica(operacion, null);
	}

	// Builds the event from the comprobante's OperacionValor. The motor code is null on the
	// invoice path and set for preparation, robot and IRSA events. Returns false, logging at info
	// level, when the save is rejected with a ValidationException.
	@Transactional
	private boolean saveElectronica(Operacion operacion, Short codigoMotorDeEventos) {
		OperacionValorBase ovb = operacion.getOperacionValorComprobante();
		FacturaElectronica fe = new FacturaElectronica(ovb);
		fe.setCodigoMotorDeEventos(codigoMotorDeEventos);
		CommonDataProvider.getInstance().setCommonData(fe);
		
		try {
			facturaElectronicaManager.save(fe);
			return true;
		} catch (ValidationException e) {
			logger.info(e);
			return false;
		}
	}

	// The state is set only when it is missing and the product is traceable: "C" under an Anulador
	// comprobante, "A" otherwise. The operation is always set, and the CUIT comes from the session
	// node's digits.
	protected void setTZValues(Operacion operacion, EventoTrazabilidad tz, boolean esTrazable) {
		if (tz.getEstado() == null && esTrazable) {
			tz.setEstado(operacion.getComprobante() instanceof Anulador ? "C" : "A");
		}
		tz.setOperacion(operacion);

		// Cuit
		Nodo nodoSesion = localSession.getNodoSesion();
		String cuit = nodoSesion.getCuitSoloNumeros();
		if (isCuitValido(cuit)) {
			tz.setCuit(cuit);
		}
	}

	// Only the length is checked. StringUtils.length gives 0 for null, so a null CUIT passes and
	// null is set.
	private boolean isCuitValido(String cuit) {
		// se acepta un cuit de hasta 11 caracteres
		if (StringUtils.length(cuit) <= 11) {
			return true;
		}
		return false;
	}

	/**
	 * Inserta los eventos de trazabilidad asociados a los items de la operacion.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	private void saveTrazabilidad(Operacion operacion, Map<UnidadTrazable, Boolean> utAlreadyPersisted)
	throws ValidationException {
		// Stamps and saves the events of each comprobante item, using the sale item's events when
		// the item came through a vale, and then saves the item events of every other non-annulled
		// value that has any.
		Valor comprobante = operacion.getComprobante();
		boolean esEmitirVale = operacion.getTipoOperacion().isTipoOperacionEmitirVale();
		boolean esEntregarORetirarVale = (operacion.getTipoOperacion() != null) &&
				(TipoOperacion.ID_ENTREGAR_VALE.equals(operacion.getTipoOperacion().getId()) ||
				TipoOperacion.ID_RETIRAR_VALE.equals(operacion.getTipoOperacion().getId()));

		// Valor principal: los items de valor
		for (ItemValor itemValor : comprobante.getItemsValor()) {
			ItemValor ivVta = itemValorManager.obtenerItemComprobanteVale(itemValor);

			// Si es una emisión de vale no se generan evento en el item
			//  se generan en el puesto de venta para el vale generado.
			if (!esEmitirVale) {
				// Si es producto se debe validar que sea trazable
				boolean esTrazable = valorManager.getPrototipoCoreManager().isProductoTrazablePorUnidad(itemValor, operacion.getTipoOperacion(), comprobante.getSubTipoValor());

				// Los items que provienen de un vale tienen sus eventos de trazabilidad asociados con ivVta
				Set<EventoTrazabilidad> eventosTrazabilidad = ivVta != null ?
						ivVta.getEventosTrazabilidad() :
						itemValor.getEventosTrazabilidad();
				if (isInitialized(eventosTrazabilidad)) {
					for (EventoTrazabilidad et : eventosTrazabilidad) {
						CommonDataProvider.getInstance().setCommonData(et);
						setTZValues(operacion, et, esTrazable);
					}
				}
			}

			// Saved for every comprobante item, also in vale emissions, whose events were not
			// stamped above.
			itemValorManager.saveTrazabilidad(itemValor, utAlreadyPersisted);

			// Si es una entrega o retiro de vale se generan eventos en el item viejo.
			//  (el vale emitido en el puesto de venta)
			if (esEntregarORetirarVale && ivVta != null) {
				itemValorManager.saveTrazabilidad(ivVta, utAlreadyPersisted);
			}

		}

		// Valores relacionados:
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			// The comprobante itself and annulled values are skipped among the related values.
			if (!comprobante.equals(valor) && !valor.isAnulado()) {
				for (ItemValor itemValor : valor.getItemsValor()) {
					// No es necesario invocar al prototipoCoreManager
					// porque de todas formas los eventos se graban sólo si existen.
					if (itemValor.getEventosTrazabilidad().size() > 0) {
						itemValorManager.saveTrazabilidad(itemValor, utAlreadyPersisted);
					}
				}
			}
		}

	}

	// Public entry point for motor events; returns false when the save is rejected.
	@Override
	@Transactional
	public boolean saveEventoMotor(Operacion operacion, Short codigoMotorDeEventos) {
		return saveElectronica(operacion, codigoMotorDeEventos);
	}

	// The device is assigned first, even when numbering is then skipped. Numbering is skipped when
	// the puesto motor numbers the value or for concomitant facturas; otherwise values without a
	// codification and every comprobante go through autonumerar.
	public void prepararParaImpresion(OperacionValor ov) throws ValidationException {

		Dispositivo dispositivo = fillDispositivo(ov);

		Valor valor = ov.getValor();
		if (loNumeraElPuestoMotor(ov)) {
			return;
		} else if (valor instanceof Factura) {
			Factura factura = (Factura) valor;
			boolean suprimirLiquidacionConcomitante = factura.isConcomitante();
			if (suprimirLiquidacionConcomitante) {
				return;
			}
		}

		if (valor.getCodificacion() == null || ov.getComprobante()) {
			autonumerar(ov, dispositivo);
		}
	}

	// True only when the destination state is NO_CREADO and the codification is exactly empty; a
	// null codification does not count.
	private boolean loNumeraElPuestoMotor(OperacionValor ov) {
		EstadoValor estadoDestino = ov.getEstado();
		boolean quedaNoCreado = estadoDestino != null && estadoDestino.is(EstadoValor.NO_CREADO);
		if (quedaNoCreado && "".equals(ov.getValor().getCodificacion())) {
			return true;
		}
		return false;
	}

	// One call loads the entries of all operations. Each operation is evicted before and after its
	// collection is replaced, so the session does not track the replacement. Operations without
	// entries get an empty set, and null elements are skipped.
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public void fillOperacionesValor(Collection<Operacion> operaciones) {
		Map<Operacion, List<OperacionValor>> map = operacionValorManager.findPorOperaciones(operaciones);
		for (Operacion operacion : operaciones) {
			if (operacion == null) {
				continue;
			}

			List<OperacionValor> ovList = map.get(operacion);

			evict(operacion);

			if (ovList != null) {
				operacion.setOperacionesValor(new LinkedHashSet<OperacionValor>(ovList));
			} else {
				operacion.setOperacionesValor(new LinkedHashSet<OperacionValor>());
			}

			evict(operacion);
		}
	}

	// Collects each operation's comprobante and loads their entries through one call to the value
	// manager.
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public void fillOperacionesValorComprobantes(Collection<? extends Operacion> operaciones) {
		List<Valor> comprobantes = new ArrayList<Valor>(operaciones.size());

		for (Operacion operacion : operaciones) {
			comprobantes.add(operacion.getComprobante());
		}

		valorManager.fillOperacionesValor(comprobantes);
	}

	// Assigns the device only when one is configured for the puesto, operation type and value
	// type; returns null otherwise.
	@Transactional
	private Dispositivo fillDispositivo(OperacionValor ov) {
		TipoOperacion tipoOperacion = ov.getOperacion().getTipoOperacion();
		Valor valor = ov.getValor();
		TipoValor tipoValor = valor.getTipoValor();

		PuestoVentaThin puestoVenta = localSession.getPuestoVenta();
		Dispositivo dispositivo = impresionManager.getDispositivo(puestoVenta, tipoOperacion, tipoValor);

		if (dispositivo != null) {
			valor.setDispositivoImpresion(dispositivo);
		}

		return dispositivo;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public void fillDispositivo(Operacion operacion) {
		if (operacion == null) {
			return;
		}

		for (OperacionValor ov : operacion.getOperacionesValor()) {
			fillDispositivo(ov);
		}
	}

	// Builds a reprint operation, temporal or normal according to the original comprobante's
	// state, whose comprobante points at the original. The printed values are linked read-only so
	// the save skips them, and the save runs without items or prototypes.
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void reimprimir(Operacion operacion) throws ValidationException {
		List<Impresion> impresiones = impresionManager.getImpresionesToSave(operacion, localSession);
		EntidadThin entidad = operacion.getComprobante().getEntidad();

		TipoOperacion toReImprimir = null;
		if (operacion.getComprobante().isEstadoTEMPORAL()) {
			toReImprimir = getTipoOperacionManager().findById(TipoOperacionBase.ID_POS_REIMPRIMIR_TEMPORALES);
		} else {
			toReImprimir = getTipoOperacionManager().findById(TipoOperacionBase.ID_POS_REIMPRIMIR_COMPROBANTES);
		}

		Operacion opReimpresion = null;
		try {
			opReimpresion = obtenerOperacion(toReImprimir, true);
			opReimpresion.setReimpresion(Boolean.TRUE);
			opReimpresion.setOperacionOriginal(operacion);
			opReimpresion.getComprobante().setEntidad(entidad);
			opReimpresion.getComprobante().setComprobante(operacion.getComprobante());
			opReimpresion.setFecha(opReimpresion.getFechaCreacion());
		} catch (Exception e) {
			throw new ValidationException("Imposible obtener operacion", e);
		}

		for (Impresion impresion : impresiones) {
			Valor valor = (Valor) impresion.getOperacionValor().getValor();
			valor.setSoloLectura(true);
			addOperacionValor(opReimpresion, valor);
		}

		save(opReimpresion, false, false, false);
	}	

	// True only when the puesto's centro de emisión exists and its TipoCentroEmision is named "E";
	// the heavy entity is loaded to read it.
	@Override
	public boolean isCentroEmisionElectronico() {

		EntidadThin centroEmisionThin = localSession.getPuestoVenta().getCentroEmisionThin();
		
		if (centroEmisionThin != null) {
			Entidad findHeavyById = genericEntidadManager.findHeavyById(centroEmisionThin.getId(), centroEmisionThin.getTipoEntidad());
			TipoCentroEmision tce = ((CentroEmision)findHeavyById).getTipoCentroEmision();
			
			if (tce != null && "E".equals(tce.getNombre())) {
				return true;
			}
		}
		
		return false;
	}


	// Credit notes, branch transfer cancellations and the electronic obra social credit note mark
	// the value "R" when its anulación is blank.
	@Transactional
	private void setDatosAnulador(OperacionValor ov) {
		Operacion operacion = ov.getOperacion();

		Long idTipoOp = operacion.getTipoOperacion().getId();

		if (operacion instanceof OperacionVentaNotaCredito
				|| operacion instanceof OperacionVentaAnularTransferenciaSucursal
				|| TipoOperacion.ID_EMITIR_NOTA_DE_CREDITO_ELECTRONICA_OBRA_SOCIAL.equals(idTipoOp)) {

			Valor valor = ov.getValor();
			String anulacion = valor.getAnulacion();
			if (StringUtils.isBlank(anulacion)) {
				valor.setAnulacion("R");
			}
		}
	}

	// Sets the entity, then re-reads it in heavy form and updates the IVA situation and letter.
	// For a cliente or nodo entity, payment forms whose entity is a different cliente or nodo are
	// moved to it; values whose entity is of another type keep it.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public void setEntidadComprobante(Operacion operacion, Entidad entidad) {

		Valor comprobante = operacion.getComprobante();
		genericEntidadManager.setEntidadValor(comprobante, entidad);

		entidad = operacion.getComprobante().getEntidadHeavy();

		actualizarComprobante(operacion);

		if (entidad.isTipoEntidadCliente() || entidad.isTipoEntidadNodo()) {

			for (OperacionValor ov : operacion.getOperacionesValor()) {
				Valor valor = ov.getValor();

				if (valor != comprobante
						&& (valor.getEntidad().isTipoEntidadCliente() || valor.getEntidad().isTipoEntidadNodo())
						&& valor instanceof AbstractFormaDePago
						&& !valor.getEntidad().equals(entidad)) {

					genericEntidadManager.setEntidadValor(valor, entidad);
				}
			}
		}

	}

	// The IVA situation comes from a comercial entity. For factura, credit note and debit note
	// operations the letter is derived from the node's situation (the creation node if it has one,
	// otherwise the session node), the client's situation and the referenced comprobante.
	@Transactional
	private void actualizarComprobante(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		Entidad entidad = operacion.getComprobante().getEntidadHeavy();
		
		if (entidad != null && entidad.isTipoEntidadEntidadComercial()) {
			EntidadComercial ec = (EntidadComercial) entidad;
			comprobante.setSituacionIVA(getSituacionIVA(ec));
		}
		
		if (operacion instanceof OperacionVentaFactura
				|| operacion instanceof OperacionVentaNotaCredito
				|| operacion instanceof OperacionVentaNotaDebito) {

			if (entidad.isTipoEntidadEntidadComercial()) {
				EntidadComercial ec = (EntidadComercial) entidad;

				Nodo nodoOp = operacion.getNodoCreacion();

				SituacionIVA situacionIVAPropia = getSituacionIVA((nodoOp != null
						&& nodoOp.getObjSituacionIVA() != null ? nodoOp
						: localSession.getNodoSesion()));
				SituacionIVA situacionIVACliente = getSituacionIVA(ec);

				comprobante.setLetraFactura(valorManager.getLetraFactura(
						situacionIVAPropia, situacionIVACliente,
						comprobante.getComprobante()));
			}
		}

	}

	// Falls back to id 0 when the entity has no situation or the situation has no id.
	@Transactional
	private SituacionIVA getSituacionIVA(EntidadComercial entidadComercial) {
		Long idSitIva = 0l;
		if (entidadComercial.getObjSituacionIVA() != null
				&& entidadComercial.getObjSituacionIVA().getId() != null) {
			idSitIva = entidadComercial.getObjSituacionIVA().getId();
		}
		return situacionIvaManager.findById(idSitIva);
	}

	// Decides whether a value takes its number from a talonario. Example: an INGRESADO Factura of
	// an electronic type, coming from a temporal state with code "T-5", counts as numbered by the
	// device; "T-5" becomes nroComprobanteOrigen, the default code is set, and no talonario is
	// used.
	@Transactional
	public void autonumerar(OperacionValor ov, Dispositivo dispositivo)
			throws ValidationException {
		Valor valor = ov.getValor();

		if (valor instanceof Cierre) {
			return;
		}

		Long idTV = valor.getTipoValor().getId();

		if (TipoValor.ID_PROGRAMACION.equals(idTV)) {
			return;
		}

		if ((TipoValor.ID_RECETA.equals(idTV) || TipoValor.ID_CUOTA_TARJETA
				.equals(idTV)) && StringUtils.isBlank(valor.getCodificacion())) {
			// Placeholder for recetas and card installments without a code, so they count as coded
			// from here on.
			valor.setCodificacion("-");
		}

		// Si el dispositivo no numera, se acepta el número ya cargado
		// en la forma de pago.
		boolean dispositivoNumera = impresionManager.isAutonumeraValor(
				valor.getTipoValor(), dispositivo);

		boolean tipoEmisionELECTRONICA = ov.getOperacion().getTipoOperacion()
				.isTipoEmisionELECTRONICA();

		// Electronic types always count as numbered by the device, but any state other than
		// INGRESADO cancels that below.
		if (tipoEmisionELECTRONICA) {
			dispositivoNumera = true;
		}

		if (!valor.isEstadoINGRESADO()) {

			dispositivoNumera = false;
		}

		boolean vieneDeTemporal = (valor.getEstadoOrigen() != null && valor
				.getEstadoOrigen().isTemporal());

		if (dispositivoNumera) {
			if (vieneDeTemporal && valor instanceof Factura
					&& valor.hasCodificacion()) {
				valor.setNumeroResumenPrevio(valor.getNumeroResumen());
				((Factura) valor).setNroComprobanteOrigen(valor
						.getCodificacion());
				valor.setCodificacionNroCpbteDefault();

				return;
			} else if (StringUtils.isBlank(valor.getCodificacion())) {
				valor.setCodificacionNroCpbteDefault();

				return;
			}
		} else if (valor.hasCodificacion()) {
			// When the device does not number, an existing code is kept, except for a comprobante
			// INGRESADO Factura coming from a temporal state, whose old code and resumen are saved
			// as origin before renumbering.
			if (ov.getComprobante()
					&& vieneDeTemporal
					&& valor.isEstadoINGRESADO()
					&& valor instanceof Factura) {
				valor.setNumeroResumenPrevio(valor.getNumeroResumen());
				((Factura) valor).setNroComprobanteOrigen(valor
						.getCodificacion());
			} else {
				return;
			}
		}

		TipoOperacion tipoOperacao = null;

		// Under getUsaTouchAndSaleBrasil only manual notes and temporal ticket sales pass their
		// type to the talonario lookup; in every other case the lookup gets null.
		if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()) {

			tipoOperacao = ov.getOperacion().getTipoOperacion();

			if (tipoOperacao.getId().equals(TipoOperacion.ID_NOTA_MANUAL) || tipoOperacao.getId().equals(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL)) {
				// informo el tipo operacao
			} else {
				// limpa
				tipoOperacao = null;
			}
		}

		// modificar el comprobante o actualizar el resumen flag de
		// temporales
		boolean puedeReNumerar = ov.getComprobante()
				|| StringUtils.isBlank(valor.getCodificacion()) ? true : false;

		// Only comprobantes and values without a code may take a talonario number, and only when
		// the device does not number them.
		if (!puedeReNumerar || dispositivoNumera) {
			return;
		}

		Talonario talonario = talonarioManager.getTalonario(valor, tipoOperacao);

		// Rendición, nota de anulación and RDP pedido values always get (false, true); others get
		// (true, true) only when no setting exists yet.
		if (TipoValor.ID_RENDICION_CAJA.equals(idTV)
				|| TipoValor.ID_NOTA_DE_ANULACION.equals(idTV)
				|| TipoValor.ID_RDP_PEDIDO.equals(idTV)) {
			valor.setAplicacionTalonario(false, true);
		} else { // si esta en NULL
			if (valor.getAplicacionTalonarioValor() == null) {
				valor.setAplicacionTalonario(true, true);
			}
		}

		boolean autonumeroOk = talonarioManager.aplicarTalonario(valor,talonario);
		// A nota de anulación numbered by its talonario gets the "ROLLBACK-" prefix, and the
		// comprobante it references receives the same code.
		if (TipoValor.ID_NOTA_DE_ANULACION.equals(idTV)
				&& autonumeroOk == true) {
			valor.setCodificacion("ROLLBACK-" + valor.getCodificacion());
			valor.getComprobante().setCodificacion(valor.getCodificacion());
		}
	}

	// Runs every check and returns only the trimmed errors. Warnings, inconsistencies and
	// inconsistent items go into the caller's buffers and set. imprime turns some amount
	// differences into errors. validarConsistenciaItemsModificadores also links convenio items to
	// comprobante items as it runs.
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public String getErrors(Operacion operacion, StringBuffer advertencias,
			StringBuffer erroresInconsistencia, Set<ItemValor> itemsInconsistentes, Boolean imprime) {

		StringBuffer errores = new StringBuffer();

		validarEntidades(operacion, errores);
        validarEntidadComprobante(operacion, errores, advertencias, imprime);
		validarItemsComprobante(operacion, errores, advertencias, imprime);
        validarConsistenciaItemsModificadores(operacion, errores, erroresInconsistencia, itemsInconsistentes);
		validarLimitesComprobante(operacion, errores);
		validarFormasDePago(operacion, errores, advertencias,
				erroresInconsistencia, itemsInconsistentes);
		validarIntegridadOperacion(operacion, errores, advertencias);
		validarDatosComprobante(operacion, errores);
		validarAjustePorRedondeo(operacion, errores, advertencias);
		validarNodo(operacion, errores);
		// Validación Percepción y Retención de IIBB (búsqueda de conceptos de Percepción IIBB):
		validarConceptos(operacion, errores);
		validarConsistenciaConceptos(operacion, errores);
		// Validación errores percepcion IIBB por jurisdiccion
		validaConceptosPercepcionIIBB(operacion, errores);
		// Validación Convenios
		validarItemsConvenios(operacion, errores, advertencias);
		// Validar consistencia montos en descuentos.
		validarConsistenciaMontoDescuentos(operacion, errores, advertencias, imprime);		

		return errores.toString().trim();
	}


	// Collects editable per-jurisdiction IIBB percepción concepts whose client padrón is flagged
	// as failing; the total concept is skipped. The cast requires the comprobante entity to be an
	// EntidadComercial.
	private void validaConceptosPercepcionIIBB(Operacion operacion, StringBuffer errores) {
		// Busco conceptos que son candidatos a recalclar su monto por error en el padron de los percepcion IIBB
		List<ValorConcepto> conceptosParaValidar = operacion.getComprobante().buscarValoresConcepto(ConceptoBase.IDS_CONCEPTOS_PARA_RECALCULAR_PERCEPCION_IIBB);
		if (CollectionUtils.isEmpty(conceptosParaValidar)) {
			return;
		}
		
		// Si encuentro percepciones IIBB la candidatas a recalcular voy a buscar si el padron puede fallar para ese cuit.
		EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();
		AlicuotasPercepcionIIBBParaJurisdicciones alicuotasPercIIBB = cliente.getAlicuotasPercepcionIIBBParaJurisdicciones();
		// Las percepciones IIBB con error en el padron que sigan editables deben bloquearse, sino no permito grabar la operación
		StringBuffer sbConceptosParaBloquear = new StringBuffer();
		for (ValorConcepto vc : conceptosParaValidar) {
			Long idConcepto = vc.getSubTipoValorCpto().getConcepto().getId();
			if (ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL.equals(idConcepto)) {
				continue;
				//Me ocupo de las jurisdicciones.
			}
			
			Integer jurisdiccion = vc.getSubTipoValorCpto().getCodigo();
			if (jurisdiccion == null || !alicuotasPercIIBB.isErrorPercepcionIIBB(jurisdiccion) || !vc.esEditable()) {
				continue;
			}
			
			sbConceptosParaBloquear.append("'"+vc.getSubTipoValorCpto().getNombre()+"'") .append(" ");
		}
		
		if (sbConceptosParaBloquear.length() > 0) {
			errores.append("Debe bloquear las fórmulas e ingresar los datos manualmente para: ")
				.append(sbConceptosParaBloquear.toString())
				.append(".\n");
		}
	}
	
	// Example: a totalNeto of 100.00 against a monto of 99.40 differs by 0.60, over the tolerance,
	// so it is an error when printing; at 99.60 only the warning is logged. When not printing, any
	// difference is only logged.
	private void validarConsistenciaMontoDescuentos(
			Operacion operacion, StringBuffer errores, StringBuffer advertencias,Boolean imprime) {
		
		Valor comprobante = operacion.getComprobante();
		for (ItemValor iv : comprobante.getItemsValor()) {
			BigDecimal totalNeto = iv.getTotalNeto();
			if (BigDecimalUtils.notEquals(totalNeto, iv.getMonto())) {
				StringBuffer sb = new StringBuffer();
				sb.append("El precio unitario por la cantidad menos los descuentos: ")
				.append(ApplicationConfigurationsFormatters.formatDecimal(totalNeto))
					.append(" no coincide con el monto del ítem #")
					.append(iv.getNumeroOcurrencia())
					.append(": ").append(ApplicationConfigurationsFormatters.formatDecimal(iv.getMonto()));
				logger.warn(sb.toString());
				// Lanzar error SOLO si estoy imprimiendo con diferencia mayor a 50 ctvs.
				if (imprime) {
					BigDecimal montoItem = iv.getMonto() != null ? iv.getMonto() : BigDecimal.ZERO;
					BigDecimal diferencia = totalNeto.subtract(montoItem).abs();
					if (BigDecimalUtils.biggerThan(diferencia, cincuentaCentavos)) {
						agregarMensaje(true, "Inconsistencias totales", sb.toString(), errores, advertencias);
					}
				}
			}
		}
		
	}


	/**
	 * @param operaciones
	 * @param validacion
	 */
	@Override
	public void validarAlivioCaja(List<Operacion> operaciones, ValidationException validacion) {
		// Works only with an open rendición and a positive aviso or bloqueo amount. Cash-like
		// values with a positive amount count: those that increase the balance add to nuevoMonto,
		// and decreasing ones only set a negative temporary amount. Each qualifying value
		// overwrites the operation's saldoEfectivoTemp.
		if (localSession.getRendicion() != null) {
			BigDecimal montoAvisoAlivioCaja = Parametro.getManagerInstance().getMontoAvisoAlivioCaja();
			BigDecimal montoBloqueoAlivioCaja = Parametro.getManagerInstance().getMontoBloqueoAlivioCaja();
			if (BigDecimalUtils.positive(montoAvisoAlivioCaja) || BigDecimalUtils.positive(montoBloqueoAlivioCaja)) {
				BigDecimal nuevoMonto = BigDecimal.ZERO;
				for (Operacion operacion : operaciones) {
					for (OperacionValor ov : operacion.getOperacionesValor()) {
						if (!(ov.getValor() instanceof Billete)
							&& !(TipoValor.ID_VUELTO.equals(ov.getValor().getTipoValor().getId()))
							&& !(TipoValor.ID_REND_VUELTO.equals(ov.getValor().getTipoValor().getId()))
							&& !(TipoValor.ID_ENVIO_DE_CAJA.equals(ov.getValor().getTipoValor().getId()))) {
							continue;
						} 
						if (!BigDecimalUtils.positive(ov.getValor().getMontoPrincipal())) {
							continue;
						}
						TipoOperaValor tipoOperaValor =
								getTipoOperacionManager().findTipoOperaValor(ov.getValor().getTipoValor(), operacion.getTipoOperacion());
						if (tipoOperaValor != null && (TipoOperacion.AUMENTA.equals(tipoOperaValor.getModificaSaldo()) 
								|| TipoOperacion.AUMENTA_NEW.equals(tipoOperaValor.getModificaSaldo()))) {
							nuevoMonto = nuevoMonto.add(ov.getValor().getMontoPrincipal());
							operacion.setSaldoEfectivoTemp(ov.getValor().getMontoPrincipal());
						} else if (tipoOperaValor != null && (TipoOperacion.DISMINUYE.equals(tipoOperaValor.getModificaSaldo()) 
								|| TipoOperacion.DISMINUYE_NEW.equals(tipoOperaValor.getModificaSaldo()))) {
							operacion.setSaldoEfectivoTemp(ov.getValor().getMontoPrincipal().negate());
						}
					}
				}
				// Example with bloqueo 5000 and aviso 3000: a balance of 5200, already over
				// bloqueo, gives an error; 4500 plus 800 gives the bloqueo popup; 2500 plus 800
				// gives the aviso popup. A caja encargado gets none of them, and nothing happens
				// unless nuevoMonto is positive.
				boolean esCajaEncargado = esCajaEncargado();
				if (BigDecimalUtils.positive(nuevoMonto)) {
					BigDecimal nuevoSaldoTotal = localSession.getSaldoActualEfvo().add(nuevoMonto);
					if (BigDecimalUtils.biggerThan(localSession.getSaldoActualEfvo(), montoBloqueoAlivioCaja)) {
						if (!esCajaEncargado) {
							StringBuffer sb = new StringBuffer();
							sb.append(MessagesManager.tra("@@CashierReliefBlock"));
							validacion.addError(new ValidationException(MessagesManager.tra("@@CashierRelief"),
												new Exception(sb.toString())));
						}
						return;
					} 
					if (BigDecimalUtils.biggerThan(nuevoSaldoTotal, montoBloqueoAlivioCaja)) {
						if (!esCajaEncargado) {
							operaciones.get(0).addWarningPopUp(MessagesManager.tra("@@CashierReliefBlock"));
						}
						return;
					}
					if (BigDecimalUtils.biggerThan(nuevoSaldoTotal, montoAvisoAlivioCaja) && !esCajaEncargado) {
						operaciones.get(0).addWarningPopUp(MessagesManager.tra("@@CashierReliefWarining"));
						return;
					}
				}
			}
		} 
	}

	// True when the puesto's caja has the ENCARGADO tipo; any failure is logged and answers false.
	private boolean esCajaEncargado() {
		boolean soyEncargado = false;
		try {
			PuestoVentaThin pv = localSession.getPuestoVenta();
			if (pv != null && pv.getCajaThin() != null){
				Caja caja = genericEntidadManager.findHeavyById(Caja.class, pv.getCajaThin().getId());
				if (caja != null) {
					soyEncargado = Caja.ENCARGADO.equals(caja.getCodigoTipoCaja());
				}
			}
		} catch (Exception e) {
			logger.warn("Consulta si caja encargado (si hay error, devuelve false): ", e);
		}
		return soyEncargado;
	}


	/**
	 * Verifica si los montos de las formas de pago de la operación
	 * coinciden con el monto del comprobante.
	 * 
	 * @param operacion
	 * @param errores
	 * @param advertencias
	 */
	protected void validarIntegridadOperacion(Operacion operacion,
			StringBuffer errores, StringBuffer advertencias) {
		// The listed types skip the check. Others compare the comprobante amount with the sum of
		// convenios and retención certificates other than RecetaPrecioBase, leaving out the
		// comprobante and, under an anulador, annulled values. Example: a comprobante of 100
		// against convenios of 60 and 30 is an error, or a warning for a credit note that cancels
		// a comprobante.
		Long idTipoOperacion = operacion.getTipoOperacion().getId();

		if (TipoOperacion.ID_ENTREGAR_VALE.equals(idTipoOperacion)
				|| TipoOperacion.ID_RETIRAR_VALE.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_ENCARGO_INTERNO.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA.equals(idTipoOperacion)
				|| TipoOperacion.ID_IGNORAR_CANASTO.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_EVENTO.equals(idTipoOperacion)) {
			return;
		}

		List<BigDecimal> montosFdP = new ArrayList<BigDecimal>();
		BigDecimal montoAcumuladoFP = BigDecimal.ZERO;

		boolean anulador = operacion.getComprobante().isAnulador();

		for (OperacionValor ov : operacion.getOperacionesValor()) {

			boolean anulado = ov.getValor().isAnulado();

			if (!ov.getComprobante() && (!anulador || (anulador && !anulado))) {
				if ((ov.getValor() instanceof Convenio || TipoValorBase.isTipoValorCertificadoRetencion(ov.getValor().getTipoValor().getId()))
						&& !(ov.getValor() instanceof RecetaPrecioBase)) {

					BigDecimal montoPrincipal = ov.getValor().getMontoPrincipal();
					
					montoAcumuladoFP = montoAcumuladoFP.add(montoPrincipal);
					montosFdP.add(montoPrincipal);
				}
			}
		}

		BigDecimal montoPrincipalCpte = operacion
				.getComprobante().getMontoPrincipal();
		if (BigDecimalUtils.notEquals(montoPrincipalCpte,montoAcumuladoFP)) {

			boolean soloAdvertencia = isAnulacionDeComprobante(operacion); 
			
			StringBuffer sb = new StringBuffer();

			sb.append("La suma de los montos de los convenios y formas de pago: ")
			.append(montosFdP)
			.append(" no coincide con el monto total del comprobante: ")
			.append(montoPrincipalCpte);
			
			logger.error(sb.toString());
			
			agregarMensaje(!soloAdvertencia, "Formas de Pago", sb.toString(), errores, advertencias);

		}
	}

	/** Revisa la validez del n\u00famero y la fecha de emisi\u00f3n del comprobante. */
	private void validarDatosComprobante(Operacion operacion, StringBuffer sb) {
		// Ignoring a presupuesto only fills a missing emission date; manual emission types need
		// both the number and the emission date.
		if (TipoOperacionBase.ID_IGNORAR_PRESUPUESTO.equals(operacion.getTipoOperacion().getId())) {
			if (operacion.getComprobante().getFechaEmision() == null) {
				Calendar currentTimeStamp = Calendar.getInstance();
				operacion.getComprobante().setFechaEmision(currentTimeStamp);
			}
		} else {
			if (operacion.getTipoOperacion().isTipoEmisionManual()) {
				if (StringUtils.isBlank(operacion.getComprobante().getCodificacion())) {
					sb.append("No se carg\u00f3 el n\u00famero de comprobante.\n");
				}
				if (operacion.getComprobante().getFechaEmision() == null) {
					sb.append("No se carg\u00f3 la fecha de emisi\u00f3n del comprobante.\n");
				}
			}
		}
	}

	/** Revisa la validez del ajuste por redondeo. Si el ajuste por redondeo supera $0,5. */
	protected void validarAjustePorRedondeo(Operacion operacion, StringBuffer errores, StringBuffer advertencias) {
		// Example: an adjustment of -0.51 exceeds the tolerance in absolute value and is reported;
		// -0.50 is not. When the adjustment concept is absent, the exception is swallowed and
		// nothing is reported.
		try {
			ValorConcepto vcAjuste = valorManager.getConceptoManager().obtenerValorConceptoDeCpto(operacion.getComprobante().getValoresConcepto(), ConceptoBase.ID_CONCEPTO_AJUSTE);
			if (BigDecimalUtils.biggerThan(vcAjuste.getMontoOrCero().abs(), cincuentaCentavos)) {
				boolean soloAdvertencia = isAnulacionDeComprobante(operacion);
				StringBuffer sb = new StringBuffer();
				sb.append("El concepto ").append(vcAjuste.getSubTipoValorCpto().getNombre()).append(" tiene un monto demasiado alto debido a que alg\u00fan otro concepto se calcul\u00f3 mal (ver detalle en Formas de Pago con CTRL+M)")
						.append(" Fuerce el rec\u00e1lculo para ver si se corrige o comun\u00edquese con servicio t\u00e9cnico.\n");
				agregarMensaje(!soloAdvertencia, "Ajuste inv\u00e1lido", sb.toString(), errores, advertencias);
			}
		} catch(SubtipoValorCptoInExistenteException e) {
			// OK no encontr\u00f3 el concepto dentro de las operaciones cargadas
		}
	}
	
	/** Revisa todos los Valores de la Operacion y revisa si tienen una Entidad asignada. */
	protected void validarEntidades(Operacion operacion, StringBuffer sb) {
		// Every value needs an entity, card installments also need a secondary entity, and values
		// whose entity is a tarjeta cliente must have a zero principal amount.
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor != null && valor.getEntidad() == null) {
				sb.append(valor.getTipoValor().getDescripcion()).append(" no tiene Entidad.\n");
			}
			if (valor != null && valor instanceof CuotaTarjeta && valor.getEntidadSecundaria() == null) {
				sb.append(valor.getTipoValor().getDescripcion()).append(" no tiene CuotaPlanPago.\n");
			}
			if (valor != null && valor.getEntidad() != null && valor.getEntidad().isTipoEntidadTarjetaCliente() && BigDecimalUtils.nonZero(valor.getMontoPrincipal())) {
				sb.append(valor.getTipoValor().getDescripcion()).append(" Tarjeta Cliente monto distinto de cero.\n");
			}
		}
	}

	/* Revisa la validez del cliente. */
	protected void validarEntidadComprobante(Operacion operacion, StringBuffer errores, StringBuffer advertencias, boolean imprime) {
		// Applies only to EntidadComercial entities. Consumidor final is rejected outright when
		// the parameter requires a cliente. Otherwise findings are errors, except on a POS credit
		// note that cancels a comprobante, where the cuenta corriente check is skipped and later
		// client findings become warnings.
		Valor comprobante = operacion.getComprobante();
		Entidad entidad = comprobante.getEntidadHeavy();
		if (entidad != null && entidad instanceof EntidadComercial) {
			boolean esClienteCF = isConsumidorFinal(operacion);
			boolean clienteObligatorio = !Parametro.getManagerInstance().permiteVentaSinSeleccionarCliente();
			if (esClienteCF && clienteObligatorio) {
				errores.append("Debe seleccionar un cliente.\n");
			} else {
				ValorBase comprobanteOriginal = comprobante.getComprobante();
				boolean esNC = operacion.getTipoOperacion().isOperacionNotaCreditoPos();
				boolean anulaComprobante = comprobanteOriginal != null;
				boolean ignorarErrores = esNC && anulaComprobante;
				boolean esError = !ignorarErrores;
				if (esError) {
					validaEntidadFormaPagoCtaCte(operacion, entidad, esClienteCF, errores);
				}
				// Presupuestos and ticket sales, unless they issue a vale, skip every client and node check below.
				if (!permiteOmitirCliente(operacion)) {
					boolean esFiscal = esComprobanteFiscalNoElectronico(operacion);
					// Consumidor final needs a cliente on the always-required types, and on fiscal
					// non-electronic comprobantes of the factura and credit note types, unless a
					// transfer is forced by an obra social plan.
					if (esClienteCF && esError &&
							(requiereClienteSiempre(operacion) || esFiscal && requiereClienteEnFiscales(operacion)) &&
							!esTxForzadoPorPlanOs(operacion)) {
						errores.append("Debe seleccionar un cliente.\n");
					} else {
						validarEntidadCliente(operacion, errores, advertencias, esError, imprime);
						validarEntidadNodoEnTX(operacion, errores, advertencias, esError);
					}
				}
			}
		}
	}

	// Presupuestos and ticket sales may keep consumidor final, unless some item is kept in vale.
	private boolean permiteOmitirCliente(Operacion operacion) {
		List<Long> permitenCF = Arrays.asList(new Long[]{
			TipoOperacion.ID_EMITIR_PRESUPUESTO,
			TipoOperacion.ID_VENTA_CON_TICKET_POS
		});
		return permitenCF.contains(operacion.getTipoOperacion().getId()) && !emiteVale(operacion);
	}

	/** Units kept in vale are issued as a vale, whose customer is checked here as its delivery's is. */
	private boolean emiteVale(Operacion operacion) {
		for (ItemValor iv : operacion.getComprobante().getItemsValor()) {
			if (BigDecimalUtils.positive(iv.getCantidadEnVale())) {
				return true;
			}
		}
		return false;
	}

	// Types that always need a real cliente, whatever the emission mode.
	private boolean requiereClienteSiempre(Operacion operacion) {
		List<Long> operacionesClienteObligatorio = Arrays.asList(new Long[]{
			TipoOperacion.ID_EMITIR_REMITO,
			TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME,
			TipoOperacion.ID_NOTA_DE_DEBITO,
			TipoOperacion.ID_NOTA_DE_DEBITO_MIPYME,
			TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME,
			TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL,
			TipoOperacion.ID_ANULAR_TRANSFERENCIA_SUCURSAL
		});
		return operacionesClienteObligatorio.contains(operacion.getTipoOperacion().getId());
	}

	// Types that need a real cliente only when the comprobante is fiscal and not electronic.
	private boolean requiereClienteEnFiscales(Operacion operacion) {
		List<Long> operacionesClienteObligatorioEnFiscales = Arrays.asList(new Long[]{
			TipoOperacion.ID_VENTA_CON_FACTURA_POS,
			TipoOperacion.ID_NOTA_DE_CREDITO_POS
		});
		return operacionesClienteObligatorioEnFiscales.contains(operacion.getTipoOperacion().getId());
	}

	// Only for transfer types: the first convenio whose entity is an obra social plan decides
	// through isForzarTx, and no such convenio means false.
	private boolean esTxForzadoPorPlanOs(Operacion operacion) {
		if (!operacion.getTipoOperacion().isTipoOperacionTransferenciaSucursal()) {
			return false;
		}
		return Optional.ofNullable(operacion.getConveniosOV()).orElse(Collections.emptyList())
				.stream().filter(ov -> ov.getValor() != null && ov.getValor().getEntidad() != null && ov.getValor().getEntidad().isTipoEntidadPlanObraSocial())
				.findFirst()
				.map(ov -> convenioManager.isForzarTx(ov.getValor().getEntidad()))
				.orElse(false);
	}

	// Electronic when the type emits electronically or the comprobante's esFiscal is "E".
	private boolean esComprobanteElectronico(Operacion operacion) {
		if (!operacion.getTipoOperacion().isTipoEmisionELECTRONICA() &&
				!"E".equals(operacion.getComprobante().getEsFiscal())) {
			return false;
		}
		return true;
	}

	// Fiscal non-electronic means neither electronic nor of manual emission.
	private boolean esComprobanteFiscalNoElectronico(Operacion operacion) {
		if (!esComprobanteElectronico(operacion) &&
				!operacion.getTipoOperacion().isTipoEmisionManual()) {
			return true;
		}
		return false;
	}

	// Only for Cliente entities. When printing, transfers need a cliente that allows them unless
	// issuer and receiver share a CUIT, and other sales to a cliente with the own CUIT are
	// rejected. Letter A needs a razón social and a valid CUIT; other letters need some name and,
	// except for electronic comprobantes, document data.
	private void validarEntidadCliente(Operacion operacion, StringBuffer errores, StringBuffer advertencias, boolean esError, boolean imprime) {
		Valor comprobante = operacion.getComprobante();
		Entidad entidad = comprobante.getEntidadHeavy();
		if(!(entidad instanceof Cliente)) {
			return;
		}
		Cliente cliente = (Cliente) entidad;
		String titErrCliente = "Datos del Cliente";
		try {
			if(imprime) {
				boolean emisorYReceptorTienenMismoCuit = cliente.tieneMismoCuit(operacion.getNodoCreacion());
				if(isEmitirOAnularTX(operacion)) {
					if (prohibeTX(cliente)&& !emisorYReceptorTienenMismoCuit) {
						agregarMensaje(esError,titErrCliente,"No Permite Transferencia a Sucursal",errores,advertencias);
					}
				} else if(emisorYReceptorTienenMismoCuit) {
					agregarMensaje(esError, titErrCliente, "Pertenece a una sociedad propia.\nS\u00f3lo se permiten Transferencias entre Sucursales.", errores, advertencias);
				}
			}
			
			if (("A").equals(comprobante.getLetraFactura())) {
				if (StringUtils.isBlank(cliente.getRazonSocial())) {
					agregarMensaje(esError, titErrCliente,"Falta la Raz\u00f3n Social del cliente", errores, advertencias);
				}
				if (!esUnCuitValido(cliente.getCuit())) {
					agregarMensaje(esError, titErrCliente, "El Cliente no tiene un CUIT v\u00e1lido", errores, advertencias);
				}
			} else {
				if ((StringUtils.isBlank(cliente.getRazonSocial()) &&
						StringUtils.isBlank(cliente.getApellido()) &&
						StringUtils.isBlank(cliente.getNombresPropios()) &&
						StringUtils.isBlank(cliente.getNombreCorto()))
						) {
					agregarMensaje(esError, titErrCliente, "Falta la Raz\u00f3n Social o el Nombre del cliente", errores, advertencias);
				}
				// los comprobantes electr\u00f3nicos no requieren tipo ni n\u00famero de documento
				boolean esElectronica = esComprobanteElectronico(operacion);
				if (cliente.getTipoDocumento() == null && !esElectronica) {
					agregarMensaje(esError, titErrCliente, "Falta el tipo de documento del cliente", errores, advertencias);
				} else if ("CUIT".equals(cliente.getTipoDocumento()) && !esElectronica) {
					if (!esUnCuitValido(cliente.getCuit())) {
						agregarMensaje(esError, titErrCliente, "El Cliente no tiene un CUIT v\u00e1lido", errores, advertencias);
					}
				} else if (StringUtils.isBlank(cliente.getDocumento()) && !esElectronica) {
					agregarMensaje(esError, titErrCliente, "El Cliente no tiene n\u00famero de Documento", errores, advertencias);
				}
				// Loads the client's node relations; any exception in this method becomes the
				// generic client message.
				clienteManager.initialize(cliente, cliente.getNodosPorEntidad());
			}
		} catch (Exception e) {
			e.printStackTrace();
			agregarMensaje(esError, titErrCliente, "Problemas con los datos del Cliente", errores, advertencias);
		}
	}
	
	// Emission and cancellation of branch transfers.
	private boolean isEmitirOAnularTX(Operacion operacion) {
		List<Long> esTX = Arrays.asList(new Long[]{
			TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL,
			TipoOperacion.ID_ANULAR_TRANSFERENCIA_SUCURSAL,
		});
		return esTX.contains(operacion.getTipoOperacion().getId());
	}

	// Both NUNCA and NOAPLICA forbid branch transfers.
	private boolean prohibeTX(Cliente cliente) {
		if(EntidadComercial.TransferenciaSucursal.NUNCA.equals(cliente.getTransferenciaSucursalEnum()) ||
				EntidadComercial.TransferenciaSucursal.NOAPLICA.equals(cliente.getTransferenciaSucursalEnum())) {
				return true;
			}
		return false;
	}

	// Only for a branch transfer emission to a Nodo entity, using the same two settings.
	private void validarEntidadNodoEnTX(Operacion operacion, StringBuffer errores, StringBuffer advertencias, boolean esError) {
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		Entidad entidad = operacion.getComprobante().getEntidadHeavy();
		if (entidad instanceof Nodo && TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(idTipoOperacion)) {
			Nodo nodo = (Nodo) entidad;
			if (EntidadComercial.TransferenciaSucursal.NUNCA.equals(nodo.getTransferenciaSucursalEnum()) ||
					EntidadComercial.TransferenciaSucursal.NOAPLICA.equals(nodo.getTransferenciaSucursalEnum())) {
				agregarMensaje(esError, "Datos del Nodo", "No Permite Transferencia De Sucursal", errores, advertencias);
			}
		}
	}

	// Every cuenta corriente payment must belong to the comprobante's entity and cannot go with
	// consumidor final; one payment can produce both messages.
	private void validaEntidadFormaPagoCtaCte(Operacion operacion, Entidad entidadComprobante, boolean esClienteCF, StringBuffer errores) {
		for (AbstractFormaDePago formaPago : operacion.getFormasDePago()) {
			if (formaPago instanceof CuentaCorriente) {
				if (!entidadComprobante.getId().equals(formaPago.getEntidad().getId())) {
					errores.append("Entidad Forma de Pago ").append(formaPago.getEntidad().getNombre()).append(" distinta a la del comprobante ").
							append(entidadComprobante.getNombre()).append(".\n");
				}
				if (esClienteCF) {
					errores.append("Forma de pago cuenta corriente con Consumidor Final.\n");
				}
			}
		}
	}

	/******************************* Otras Validaciones *************************************/
	public boolean isConsumidorFinal(Operacion operacion) {
		// Consumidor final is whatever the cliente manager treats as its default entity.
		return clienteManager.isEntidadDefault(operacion.getComprobante().getEntidad());
	}

	// Aplica el algoritmo Modulo11 para validar un Cuit.
	private boolean esUnCuitValido(String cuit) {
		// Hyphens are removed, each digit is multiplied by the digit at the same position of the
		// weight series, and the CUIT is valid when the sum of the products divides by 11.
		// Example: a leading 2 contributes 2 × 5 = 10. A non-digit makes parseInt throw, which
		// validarEntidadCliente reports as the generic client message.
		if (StringUtils.isBlank(cuit)) {
			return false;
		}
		String serieValidacion = "54327654321";
		cuit = cuit.replaceAll("-", "");
		Integer sumaSerie = 0;
		for (int i = 0; i < cuit.length(); i++) {
			sumaSerie = sumaSerie + Integer.parseInt(cuit.substring(i, i + 1)) * Integer.parseInt(serieValidacion.substring(i, i + 1));
		}
		if ((sumaSerie % 11) == 0) {
			return true;
		}
		return false;
	}

	// Routes one titled line to the errors or the warnings; callers pass esError false to
	// downgrade a finding.
	private void agregarMensaje(boolean esError, String titulo, String mensaje, StringBuffer errores, StringBuffer advertencias) {
		if (esError) {
			errores.append(titulo).append(": ").append(mensaje).append("\n");
		} else {
			advertencias.append(titulo).append(": ").append(mensaje).append("\n");
		}
	}

	// Checks only the first address of the client's set; a blank toString counts as no address.
	@Transactional
	private void validarDireccion(boolean esError, Cliente cliente, StringBuffer errores, StringBuffer advertencias) {
		boolean hayDireccion = false;
		clienteManager.initialize(cliente, cliente.getDirecciones());
		Set<Direccion> direcciones = cliente.getDirecciones();
		if (!direcciones.isEmpty()) {
			Direccion direccion = direcciones.iterator().next();
			hayDireccion = StringUtils.isNotBlank(direccion.toString());
		}
		if (!hayDireccion) {
			agregarMensaje(esError, "Datos de Cliente", "El Cliente no tiene una Direcci\u00f3n v\u00e1lida.", errores, advertencias);
		}
	}

	/**
	 * Revisa todos los Items de la Operacion y asegura que sean "validos". Guarda los montos de los
	 * ItemValor para luego contrastarlo con el monto del Comprobante (Valor).
	 * Valida que el Producto del Item tenga el Tipo de Alicuota.
	 */
	protected void validarItemsComprobante(Operacion operacion, StringBuffer errores, StringBuffer advertencias, Boolean imprime) {
		// Sums the non-zero item amounts plus the IIBB and IVA percepción totals and compares them
		// with the comprobante amount at two decimals. Example: items of 60.00 and 39.30 with a
		// percepción of 0.30 sum to 99.60 against 100.00; this is logged, and it would be an error
		// only when printing with a gap over the tolerance, which 0.40 is not.
		if (!validarCantidadItems(operacion)) {
			errores.append("El comprobante no tiene \u00edtems.\n");
		}
		BigDecimal sumaMontosItems = BigDecimal.ZERO;
		List<String> montosItems = new ArrayList<String>();
		Valor comprobante = operacion.getComprobante();
		for (ItemValor iv : comprobante.getItemsValor()) {
			if (BigDecimalUtils.nonZero(iv.getMonto())) {
				sumaMontosItems = sumaMontosItems.add(iv.getMonto());
				montosItems.add(new StringBuilder("#").append(iv.getNumeroOcurrencia()).append(": ").append(ApplicationConfigurationsFormatters.formatDecimal(iv.getMonto())).toString());
			}
			if (iv.getProducto() == null) {
				continue;
			}
			// Products without an id get only the price check; saved products also get the
			// quantity and IVA alícuota checks.
			if (iv.getProducto().getId() == null) {
				if (!valorManager.getItemValorManager().validarPrecio(iv)) {
					errores.append("El producto ").append(iv.getProducto().getNombre()).append(" tiene un precio inv\u00e1lido.\n");
				}
			} else {
				if (!valorManager.getItemValorManager().validarCantidad(iv)) {
					errores.append("El producto ").append(iv.getProducto().getNombre()).append(" tiene una cantidad inv\u00e1lida.\n");
				}
				if (!valorManager.getItemValorManager().validarPrecio(iv)) {
					errores.append("El producto ").append(iv.getProducto().getNombre()).append(" tiene un precio inv\u00e1lido.\n");
				}
				if (!valorManager.getItemValorManager().validarProducto(iv)) {
					errores.append("El producto ").append(iv.getProducto().getNombre()).append(" no tiene definido el Tipo Alicuota IVA.\n");
				}
			}
		}
		// las percepciones se suman a los montos de los items
		BigDecimal montoPer = comprobante.getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
		if (BigDecimalUtils.nonZero(montoPer)) {
			sumaMontosItems = sumaMontosItems.add(montoPer);
			montosItems.add(ApplicationConfigurationsFormatters.formatDecimal(montoPer));
		}
		BigDecimal montoPerIVA = comprobante.getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_TOTAL);
		if (BigDecimalUtils.nonZero(montoPerIVA)) {
			sumaMontosItems = sumaMontosItems.add(montoPerIVA);
			montosItems.add(ApplicationConfigurationsFormatters.formatDecimal(montoPerIVA));
		}
		if (BigDecimalUtils.different(BigDecimalUtils.round(comprobante.getMontoPrincipal(), 2), BigDecimalUtils.round(sumaMontosItems, 2))) {
			StringBuffer sb = new StringBuffer();
			sb.append("El Monto del Comprobante ").append(comprobante.getTipoValor().getDescripcion()).append(": ").append(ApplicationConfigurationsFormatters.formatDecimal(comprobante.getMontoPrincipal())).append(" difiere de la suma de los montos de los \u00edtems: ").append(ApplicationConfigurationsFormatters.formatDecimal(sumaMontosItems)).append(": ").append(montosItems).append(".");
			logger.warn(sb.toString());
			if (imprime) {
				// s\u00f3lo se informa como error si la diferencia supera los cincuenta centavos
				BigDecimal diferencia = comprobante.getMontoPrincipal().subtract(sumaMontosItems).abs();
				if (BigDecimalUtils.biggerThan(diferencia, cincuentaCentavos)) {
					agregarMensaje(true, "Inconsistencias Items", sb.toString(), errores, advertencias);
				}
			}
		}
	}

	// Valida que los valores de los ItemConvenio est\u00e9n presentes en la operaci\u00f3n
	private void validarConsistenciaItemsModificadores(Operacion operacion, StringBuffer sb, StringBuffer erroresInconsistencia, Set<ItemValor> itemsInconsistentes) {
		// Links convenio items to comprobante items first; then every modifying convenio item must
		// belong to a value of this operation. Values annulled under an anulador are skipped.
		asociarItemsConvenioAItemsComprobante(operacion);
		Set<Valor> valores = new HashSet<Valor>(operacion.getOperacionesValor().size());
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			valores.add(ov.getValor());
		}
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			// si es anulacion y el valor est\u00e1 anulado entonces los itemsModificadores ya est\u00e1n anulados y no aparecer\u00e1n.
			if (esValorAnuladoEnOperacionAnuladora(operacion, ov.getValor())) {
				continue;
			}
			for (ItemValor iv : ov.getValor().getItemsValor()) {
				for (ItemConvenio ic : iv.getItemsModificadores()) {
					if (!valores.contains(ic.getValor())) {
						erroresInconsistencia.append(new StringBuilder("El ItemConvenio ").append(ic.getProducto().getDescripcion()).toString()).append(" pertenece a un Valor ").append(ic.getValor().getTipoValor().getDescripcion()).append(" que no se encuentra en la Operacion.\n");
						if (itemsInconsistentes != null) {
							itemsInconsistentes.add(ic);
						}
					}
				}
			}
		}
	}

	// True only for an annulled value under an anulador comprobante.
	private boolean esValorAnuladoEnOperacionAnuladora(Operacion operacion, Valor valor) {
		if (operacion.getComprobante().isAnulador()) {
			if (valor.isAnulado()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Valida que el Valor Comprobante no supere los limites definidos por el Tipo de Operacion
	 * (importe maximo, cantidad maxima de Items, cantidad maxima de unidades por Item).
	 * Si los supera agrega los mensajes de error a errores.
	 */
	@Override
	public void validarLimitesComprobante(Operacion operacion, StringBuffer errores) {
		// Los limites o Cantidades Maximas no se validan para algunas Operaciones.
		if (!aplicaValidacionLimites(operacion)) {
			return;
		}
		// Manual emission skips the amount and per-item quantity limits, but the item count limit
		// applies in every case, and a cantMaximaItems of 0 or less disables it. Example: with a
		// limit of 20, an item numbered 21 is an error.
		BigDecimal importeMaximo = operacion.getImporteMaximo();
		int cantMaximaItems = operacion.getCantMaximaItems();
		BigDecimal cantMaximaUnidadesPorItem = operacion.getCantMaximaUnidadesPorItem();
		boolean manual = operacion.getTipoOperacion().isTipoEmisionManual();

		// Importe Maximo en el Comprobante
		if (!manual && !valorManager.validarImporteMaximo(operacion.getComprobante(), importeMaximo)) {
			errores.append(new StringBuilder("El total bruto de la operación supera el importe máximo permitido para el Impresor: ").append(importeMaximo).append(".\n").toString());
		}
		// Buscamos en cada Item del Valor
		for (ItemValor iv : operacion.getComprobante().getItemsValor()) {
			if (iv.getProducto() == null) {
				// Puede haber Items sin Producto.
				continue;
			}
			IItemValorManager<ItemValor> ivManager = valorManager.getItemValorManager();
			// Validar cantidad maxima por Item
			if (!manual && !ivManager.validarLimiteCantidad(iv, cantMaximaUnidadesPorItem)) {
				errores.append("El producto ").append(iv.getProducto().getNombre()).append(new StringBuilder(" tiene una cantidad inválida: ").append(iv.getCantidad()).append(".\n").toString());
			}
			// Validar importe maximo por Item
			if (!manual && !ivManager.validarLimiteImporte(iv, importeMaximo)) {
				errores.append("El producto ").append(iv.getProducto().getNombre()).append(new StringBuilder(" supera el importe máximo por fila permitido para el Impresor: ").append(importeMaximo).append(".\n").toString());
			}
			// Validar cantidad de items
			if (cantMaximaItems > 0 && iv.getNumeroOcurrencia().shortValue() > cantMaximaItems) {
				errores.append(new StringBuilder("El comprobante tiene demasiados ítems: #").append(iv.getNumeroOcurrencia()).append(" > ").append(cantMaximaItems).append(".\n").toString());
			}
		}
	}
	
	/**
	 * Valida las Formas de Pago de la Operacion.
	 */
	protected void validarFormasDePago(Operacion operacion, StringBuffer errores, StringBuffer advertencias, StringBuffer erroresInconsistencia, Set<ItemValor> itemsInconsistentes) {
		// Negative payment amounts and convenio item quantities above the comprobante's are
		// errors, or warnings for a credit note cancelling a comprobante. Convenio items with no
		// matching occurrence go to the inconsistency buffer.
		Valor comp = operacion.getComprobante();
		boolean soloAdvertencia = isAnulacionDeComprobante(operacion);
		for (Convenio valor : operacion.getConvenios()) {
			// Formas de Pago negativas
			if (AbstractFormaDePago.TIPOS_VALOR.contains(valor.getTipoValor().getId())) {
				if (BigDecimalUtils.negative(valor.getMontoPrincipal())) {
					StringBuffer sb = new StringBuffer();
					sb.append("La forma de pago ").append(valor.getTipoValor().getDescripcion()).append(" tiene un importe negativo.\n");
					agregarMensaje(!soloAdvertencia, "Formas de pago", sb.toString(), errores, advertencias);
				}
			}
			for (ItemValor iv : valor.getItemsValor()) {
				ItemValor ivComp = comp.findItemValor(iv.getNumeroOcurrencia());
				if (ivComp == null) {
					erroresInconsistencia.append("El ítem ").append(iv.toString()).append(" no corresponde a ningún ítem del comprobante\n");
					if (itemsInconsistentes != null) {
						itemsInconsistentes.add(iv);
					}
				} else {
					// Incongruencia: cantidad mayor al comprobante
					if (BigDecimalUtils.biggerThan(iv.getCantidad(), ivComp.getCantidad())) {
						StringBuffer sb = new StringBuffer();
						sb.append("El ítem ").append(iv.getProducto().getDescripcion())
							.append(" del Valor ").append(iv.getValor().getTipoValor().getDescripcion())
							.append(" tiene una cantidad ").append(iv.getCantidad())
							.append(" mayor a la del Comprobante: ").append(ivComp.getCantidad())
							.append(". Se puede corregir manualmente en F9 CTRL+M (Forzar Coberturas).")
							.append('\n');
						agregarMensaje(!soloAdvertencia, "Cantidad inválida", sb.toString(), errores, advertencias);
					}
				}
			}
		}
	}
	
	// Only ID_NOTA_DE_CREDITO_POS with a referenced comprobante counts as cancelling one.
	private boolean isAnulacionDeComprobante(Operacion operacion) {
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		ValorBase comprobanteAnulado = operacion.getComprobante().getComprobante();
		if (TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(idTipoOperacion) && comprobanteAnulado != null) {
			return true;
		}
		return false;
	}

	/**
	 * Valida que todos los OperacionesValor tengan el mismo Nodo que el de la sesión.
	 */
	protected void validarNodo(Operacion operacion, StringBuffer sb) {
		// Every value must have been created on the session node.
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			// El Nodo 1 es el FTW.
			if (valor.getNodoCreacion().getId().equals(1L)) {
				sb.append("El valor ").append(valor.getTipoValor().getDescripcion()).append(" tiene nodo FTW.\n");
			} else if (!nodoManager.getNodoSesion().equals(valor.getNodoCreacion())) {
				sb.append("El valor ").append(valor.getTipoValor().getDescripcion()).append(" tiene un nodo distinto a ").append(nodoManager.getNodoSesion().getDescripcion()).append(".\n");
			}
		}
	}

	/**
	 * Valida que el Comprobante tenga los conceptos principales (Importe Exento / Importe Gravado).
	 */
	protected void validarConceptos(Operacion operacion, StringBuffer sb) {
		// A zero amount skips the check, and so do subtypes that allow neither concept. Otherwise
		// at least one of the two net concepts must exist with a non-zero amount.
		Valor comprobante = operacion.getComprobante();
		if (BigDecimalUtils.zero(comprobante.getMontoPrincipal())) {
			// Monto principal en 0
			return;
		}
		// Valido la presencia del Concepto Importe Exento o del Importe Gravado
		Long idConImporteExento = ConceptoBase.ID_CONCEPTO_TOTAL_NETO_NO_GRAVADO;
		Long idConImporteGravado = ConceptoBase.ID_CONCEPTO_TOTAL_NETO_GRAVADO;
		IConceptoManager cm = valorManager.getConceptoManager();
		SubTipoValor stv = comprobante.getSubTipoValor();
		if (!cm.permiteConcepto(stv, idConImporteExento) && !cm.permiteConcepto(stv, idConImporteGravado)) {
			// No aplica para este SubTipoValor de comprobante
			return;
		}
		ValorConcepto vcImporteExento = comprobante.buscarValorConcepto(idConImporteExento);
		ValorConcepto vcImporteGravado = comprobante.buscarValorConcepto(idConImporteGravado);
		// The descriptions come from the first configured concept for each id and are used only in
		// the message.
		String descConImpExento = cm.obtenerConceptos(stv, idConImporteExento).get(0).getDescripcion();
		String descConImpGravado = cm.obtenerConceptos(stv, idConImporteGravado).get(0).getDescripcion();
		if ((vcImporteExento == null || BigDecimalUtils.zero(vcImporteExento.getMonto())) && (vcImporteGravado == null || BigDecimalUtils.zero(vcImporteGravado.getMonto()))) {
			sb.append("El comprobante no tiene los conceptos ").append(descConImpExento).append(" ni ").append(descConImpGravado).append(".\n");
		}
	}

	/**
	 * Valida que los ValorConcepto de cada Operacion Valor correspondan a su SubTipoValor.
	 */
	protected void validarConsistenciaConceptos(Operacion operacion, StringBuffer sb){
		// A concept whose SubTipoValor differs from its value's is reported; failures while
		// reading the concepts are logged and skipped.
		for (OperacionValor ov : operacion.getOperacionesValor()){
			try {
				for (ValorConcepto vc : ov.getValor().getValoresConcepto()) {
					SubTipoValorCpto stvc = vc.getSubTipoValorCpto();
					SubTipoValor stvPadre = ov.getValor().getSubTipoValor();
					if (!stvc.getSubTipoValor().getId().equals(stvPadre.getId())) {
						sb.append("El Concepto ").append(stvc.getNombre()).append(" no pertenece al Valor ").append(stvPadre.getNombre()).append(".\n");
					}
				}
			} catch (Exception e) {
				logger.warn(new StringBuilder("No se pudieron obtener los conceptos del valor ").append(ov.getValor()).toString(), e);
			}
		}
	}
	
	/**
	 * Valida que el Monto de cada Receta coincida con la sumatoria de los montos cubiertos de sus itemValor.
	 * Las diferencias se agregan como mensaje de error.
	 */
	private void validarItemsConvenios(Operacion operacion, StringBuffer errores, StringBuffer advertencias) {
		// For recetas other than RecetaPrecioBase, the amount must equal the sum of the covered
		// amounts of its items at two decimals. Every item is cast to ItemConvenio, and any
		// difference is an error, never a warning.
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			if (ov.getValor() instanceof Receta && !(ov.getValor() instanceof RecetaPrecioBase)) {
				BigDecimal montoAcumuladoIC = BigDecimal.ZERO;
				List<String> montosIC = new ArrayList<String>();
				for (ItemValor iv : ov.getValor().getItemsValor()) {
					ItemConvenio ic = (ItemConvenio)iv;
					if (BigDecimalUtils.nonZero(ic.getMontoTotalCubierto())) {
						montoAcumuladoIC = montoAcumuladoIC.add(ic.getMontoTotalCubierto());
						montosIC.add(ApplicationConfigurationsFormatters.formatDecimal(ic.getMontoTotalCubierto()));
					}
				}
				// Valido el monto total del convenio
				if (BigDecimalUtils.different(BigDecimalUtils.round(ov.getValor().getMontoPrincipal(), 2), BigDecimalUtils.round(montoAcumuladoIC, 2))) {
					// Los montos son distintos: Se genera un error para que se muestre el mensaje
					StringBuffer sb = new StringBuffer();
					sb.append("El Monto del Convenio ").append(ov.getValor().getTipoValor().getDescripcion()).append(": ")
					.append(ApplicationConfigurationsFormatters.formatDecimal(ov.getValor().getMontoPrincipal()))
					.append(" difiere de la suma de los montos de los ítem del convenio: ").append(ApplicationConfigurationsFormatters.formatDecimal(montoAcumuladoIC)).append(" - ").append(montosIC).append(".");
					logger.warn(sb.toString());
					agregarMensaje(true, "Inconsistencias Items convenio", sb.toString(), errores, advertencias);
				}
			}
		}
	}

	/**
	 * Valida que la Operacion sea correcta para grabarse en la BD.
	 * Si es correcta devuelve true.
	 * Si hay un error se lanza una Exception de validacion con el mensaje amenazante.
	 */
	private boolean validar(Operacion operacion, boolean validarConceptoPrincipal, Nodo nodoSesion) throws ValidationException {
		// A missing type or comprobante throws at once. The remaining checks accumulate errors;
		// IVA imputation runs only if none has failed so far, and accounting imputation follows
		// the same rule inside validarContabilidad, while the entity and cash relief steps always
		// run. On errors, states are restored, errors are logged and the exception is thrown.
		boolean restaurarEstados = false;
		ValidationException validacion = new ValidationException();
		if (operacion.getTipoOperacion() == null) {
			validacion.addError(new ValidationException("", new Exception("La operación no tiene Tipo")));
			throw validacion;
		} else if (operacion.getComprobante() == null) {
			validacion.addError(new ValidationException("", new Exception("La operación no tiene Comprobante")));
			throw validacion;
		}
		validarStock(operacion, validacion);
		try {
			circuitoEstadoManager.setearEstadosDestinoOperacion(operacion);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			validacion.addError(new ValidationException("", e));
			throw validacion;
		}
		// Holds the outcome for the last value only, and the restoration on failure depends on it.
		restaurarEstados = validarTipoOperaValorYEstados(operacion, validacion);
		validarTipoEntidad(operacion);
		if (validarConceptoPrincipal) {
			validarConceptoPrincipal(operacion);
		}
		validarCantidadMaximaPromociones(operacion, validacion);
		
		PeriodoContable periodoContable = null;
        // Problems with the IVA period never block the save; they become warnings on the
        // operation.
        if (validacion.getErrors().size() == 0) {
    		try {
    	        periodoContable = contabilidadManager.imputarIva(operacion, false);
    		} catch (NingunPeriodoIvaException ex) {
    			logger.error(ex.getMessage(), ex);
    			operacion.addWarning(ex.getMessage());
    		} catch (Exception ex) {
    			logger.error(ex.getMessage(), ex);
    			operacion.addWarning(ex.getMessage());
    		}
        }
        validarContabilidad(operacion, periodoContable, validacion, nodoSesion);
		
		// Asigna la entidad del comprobante, usando la entidad completa si ya esta inicializada.
		setEntidadComprobante(operacion, (operacion.getComprobante().getEntidadHeavy() != null && isInitialized(operacion.getComprobante().getEntidadHeavy())) ?
				operacion.getComprobante().getEntidadHeavy() :
					operacion.getComprobante().getEntidadThin());
		validarAlivioCaja(Arrays.asList(operacion), validacion);
		
		if (validacion.getErrors().size() > 0) {
			restaurar(operacion, restaurarEstados);
			// Paso los errores desde la excepcion de validacion al logger, para poder verlos.
			for (Object error : validacion.getErrors()) {
				if (error instanceof Throwable) {
					logger.error(error);
				}
			}
			throw validacion;
		}
		return true;
	}

	/**
	 * Validamos los límites de aplicaciones sobre una operación 
	 * @param operacion 
	 * @param validacion 
	 */
	private void validarCantidadMaximaPromociones(Operacion operacion, ValidationException validacion) {
		// Handles promotion values. A rescued temporal promotion without extra objects is checked
		// through its PromocionPrioridad. Application objects carrying a temporary count are
		// swapped for the updated PromoAplicacion, and the promotion takes that count.
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor=ov.getValor();
			if((Object) valor instanceof Promocion){
				Promocion promocion = (Promocion)(Object)valor;
				Collection<Object> objetosAdicionales = valor.getObjetosAdicionales();
				Collection<Object> objetosAdicionalesElim = new ArrayList<Object>();
				Collection<Object> objetosAdicionalesAdd = new ArrayList<Object>();
				
				//Si la promocion no tiene objetos adicionales, se valida a partir de su PromocionPrioridad
				if(objetosAdicionales.isEmpty() && operacion.isRescateTemporal() && promocion.getIdPromoUso()!=null && promocion.getCantidadAplicaciones()>0) {
					PromocionPrioridad pu = convenioManager.getPromocionManager().getPromocionPrioridadManager().findById(Long.parseLong(promocion.getIdPromoUso()));
					Integer cantNueva = promocion.getCantidadAplicaciones();
					validarCantidadAcumuladaPromo(pu.getPromoAplicacion(), operacion, objetosAdicionalesAdd, promocion, cantNueva, validacion);
				}
				
				for (Object o : objetosAdicionales) {
					// An application already counted by an earlier save of this value (the manual
					// note's, before its cupom fiscal) has no temporary count left to add.
					if (o instanceof PromoAplicacion && ((PromoAplicacion) o).getAcumuladoAplicacionTemp() != null) {
						PromoAplicacion paAnt = (PromoAplicacion)o;
						validarCantidadAcumuladaPromo(paAnt, operacion, objetosAdicionalesAdd, promocion, paAnt.getAcumuladoAplicacionTemp(), validacion);
						objetosAdicionalesElim.add(o);
						//setea la cantidad de aplicaciones con el acumulado temporal
						promocion.setCantidadAplicaciones(paAnt.getAcumuladoAplicacionTemp());
					}
				}
				objetosAdicionales.removeAll(objetosAdicionalesElim);
				objetosAdicionales.addAll(objetosAdicionalesAdd);
			}
		}
	}

	/**
	 * Validamos el limite de cada Promocion. Si el stock es insuficiente generamos error.
	 * @param paAnt 
	 * @param operacion
	 * @param objetosAdicionalesAdd 
	 * @param promocion 
	 * @param cantNueva 
	 * @param validacion
	 */
	private void validarCantidadAcumuladaPromo(PromoAplicacion paAnt, Operacion operacion, Collection<Object> objetosAdicionalesAdd, Promocion promocion, Integer cantNueva, ValidationException validacion) {
		// Example: with a limit of 100 and 95 accumulated, a new count of 6 reaches 101 and is an
		// error, while a count of 5 stores 100 and queues the PromoAplicacion for saving unless
		// the comprobante is temporal. A null limit means no limit.
		List<PromocionPrioridad> list = convenioManager.getPromocionManager().getPromocionPrioridadManager().find(convenioManager.getPromocionManager().getPromocionPrioridadManager().map("promoAplicacion", paAnt));
		if(list!=null && list.size()>0) {
			PromocionPrioridad pu = list.get(0);
			PromoAplicacion pa = pu.getPromoAplicacion();
			//stock insuficiente
			if(pa.getCantidadAplicacion() != null  && cantNueva + pa.getAcumuladoAplicacion() > pa.getCantidadAplicacion()) {
				validacion.addError(new ValidationException("Promociones", new Exception(new StringBuilder("La Promoción ")
					.append(pu.toString()).append(" quedó sin stock suficiente para esta venta").toString())));
				
			//stock suficiente: sumamos a los que ya tenia antes sumados los que estamos aplicando ahora
			} else {//si el comprobante no es temporal
				if (!operacion.getComprobante().isEstadoTEMPORAL()){
					pa.setAcumuladoAplicacion(cantNueva + pa.getAcumuladoAplicacion());
					objetosAdicionalesAdd.add(pa);
				}
			}
		}		
	}

	/**
	 * Valida que cada Valor tenga el Valor Concepto Principal y que coincida con el Monto Principal.
	 * Si falta el Valor Concepto Principal lo agrega.
	 * Los errores solo se loguean.
	 */
	private void validarConceptoPrincipal(Operacion operacion) throws ValidationException {
		// A mismatch throws inside the try, so the outer catch logs it and the remaining values
		// are not checked. A missing principal concept is added with the value's principal amount.
		try {
			IConceptoManager conceptoManager = valorManager.getConceptoManager();
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				try {
					initialize(valor, valor.getValoresConcepto());
				} catch (Exception e) {
					// Se continua aunque no se puedan inicializar los conceptos
				}
				ValorConcepto vcPrincipal = conceptoManager.obtenerValorConceptoPrincipal(valor.getValoresConcepto());
				if (vcPrincipal != null) {
					if (BigDecimalUtils.different(vcPrincipal.getMonto(), valor.getMontoPrincipal())) {
						initialize(vcPrincipal.getSubTipoValorCpto(), vcPrincipal.getSubTipoValorCpto().getConcepto());
						throw new ValidationException(new StringBuilder("¡El Monto del Concepto Principal ").append(vcPrincipal).append(" DIFIERE del Monto Principal del Valor ").append(valor).append("!").toString());
					}
				} else {
					// Falta el Item principal
					SubTipoValorCpto conceptoPrincipal = conceptoManager.obtenerConceptoPrincipal(valor.getSubTipoValor());
					if (conceptoPrincipal == null) {
						// !Falta el ConceptoPrincipal para este SubTipoValor
						logger.warn(new StringBuilder("¡El Valor ").append(valor).append(" NO TIENE Concepto Principal configurado!").toString());
						continue;
					}
					vcPrincipal = valor.addValorConcepto(conceptoPrincipal, valor.getMontoPrincipal());
					// Solo loguea el error, no impide guardar el comprobante.
					logger.error(new StringBuilder("¡El Valor ").append(valor).append(" NO TENIA Concepto Principal! Se agregó automáticamente ").append(vcPrincipal).toString());
				}
			}
		} catch (Exception e) {
			// Los errores solo se loguean para no impedir que se guarde la operacion.
			logger.error("Error al validar el Concepto Principal", e);
		}
	}

	/**
	 * Valida que el Tipo de Entidad de cada Valor este permitido para su Tipo de Valor.
	 * Si no esta permitido solo loguea el error.
	 */
	private void validarTipoEntidad(Operacion operacion) {
		// Only logs entity types that are not allowed; it never blocks the save.
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			TipoValor tipoValor = ov.getValor().getTipoValor();
			TipoEntidad tipoEntidad = (ov.getValor().getEntidad() != null) ? ov.getValor().getEntidad().getTipoEntidad() : null;
			if (!valorManager.permiteTipoEntidad(tipoValor, tipoEntidad)) {
				logger.error(new StringBuilder("La entidad ")
					.append(tipoEntidad != null ? tipoEntidad.getDescripcion() : "NULL")
					.append(" no está permitida para el Valor ").append(tipoValor.getDescripcion()).append(". Verificar si hace falta agregar la configuración en tipo_valor_entidad.").toString());
			}
		}
	}

	/**
	 * Valida el Stock de la Operacion delegando en el StockManager.
	 */
	private void validarStock(Operacion operacion, ValidationException validacion) {
		// Failures become accumulated errors instead of being thrown.
		try {
			stockManager.validarStock(operacion);
		} catch (Exception e) {
			logger.error("Error en OperacionManager.validarStock", e);
			validacion.addError(new ValidationException("", e));
		}
	}
	
	/**
	 * Ajusta el stock de la Operacion delegando en el StockManager.
	 */
	private void ajustarStock(Operacion operacion, Nodo nodo) throws ValidationException {
		// Failures are rethrown wrapped in a ValidationException.
		try {
			stockManager.ajustarStock(operacion, nodo);
		} catch (Exception e) {
			logger.error("Error al ajustar stock.", e);
			ValidationException v = new ValidationException();
			v.addError(new ValidationException("", e));
			throw v;
		}
	}

	/**
	 * Actualiza los saldos de la Operacion delegando en el SaldoManager.
	 * Si falla lanza ValidationException.
	 */
	private void actualizarSaldos(Operacion operacion) throws ValidationException {
		try {
			saldoManager.actualizarSaldo(operacion);
		} catch (Exception e) {
			logger.error(e);
			ValidationException v = new ValidationException();
			v.addError(new ValidationException("", e));
			throw v;
		}
	}

    /**
     * Si no hubo un ValidationException a la hora de validar valores, hace la imputacion contable de la operacion (si se puede)
     * @param operacion Operacion que se esta grabando
     * @param periodoContable PeriodoContable sobre el cual se realiza la imputacion
     * @param validacion ValidationException que se va a lanzar para que el cliente tome decisiones 
     * (dejar sin efecto la transaccion de guardado, cortar el procesamiento, etc.)
     * @param nodoSesion 
     * @throws ValidationException 
     */
    private void validarContabilidad(Operacion operacion, PeriodoContable periodoContable, ValidationException validacion, Nodo nodoSesion) throws ValidationException {
        // Runs only when no error has accumulated. A missing movement or model is a warning,
        // silenced when accounting errors are ignored. A misconfigured model, missing period,
        // unbalanced or existing asiento, or missing account is always a warning and blocks the
        // save unless ignored. Any other exception is a warning.
        if (validacion.getErrors().size() == 0) {
            try {
                 contabilidadManager.imputar(operacion, operacion.getOperacionValorComprobante().getValor().getEntidad(), periodoContable, null, nodoSesion, localSession.getUsuarioSesion());
            } catch (AsientoSinMovimientosException | AsientoModeloNoEncontradoException ex) {
                String message = ex.getMessage();
                logger.warn(message);
                if (!operacion.isIgnoreErroresContables()) {
                    operacion.addWarning(message);
                }
            } catch (AsientoModeloMalConfiguradoException | NingunPeriodoException 
                    | AsientoDesBalanceadoException | AsientoExistenteException | NingunaCuentaException ex) {
                String message = ex.getMessage();
                logger.warn(message);
                operacion.addWarning(message);
                if (!operacion.isIgnoreErroresContables()) {
                    throw new ValidationException(message, ex);
                }
            } catch (Exception ex) {
                logger.error(ex.getMessage());
                operacion.addWarning(ex.getMessage());
            }
        }
    }

    /**
     * Valida los tipos de operaValor y los estados de valores en una operacion (o anulacion de operacion)
     * @param operacion Operacion que estamos validando en sus OperacionValores y Estados de valores
     * @param validacion ValidationException que va a acumular todos los problemas.
     * @return resultado de la validacion del cambio de estado del ultimo valor validado
     */
    private boolean validarTipoOperaValorYEstados(Operacion operacion, ValidationException validacion) {

        // Checks each value for presence, entity, a permitted TipoValor, a non-zero amount unless
        // its subtype allows zero (only logged for cancellations), and a valid state change. All
        // problems accumulate in the given exception.
        boolean cambioEstado = false;

        Collection<TipoOperaValor> tvp = getTipoOperacionManager().getTiposOperaValorPermitidos(operacion.getTipoOperacion());

        for (OperacionValor ov : operacion.getOperacionesValor()) {
            if (ov.getValor() == null) {
                validacion.addError(new ValidationException("", new Exception( "Valor nulo" )));
                continue;
            }
            if (ov.getValor().getEntidad() == null) {
                validacion.addError(new ValidationException("", new Exception( "El valor " + ov.getValor().toString() + " no tiene Entidad")));
            }
            try {
                if (!esTipoValorPermitido(tvp, ov)) validacion.addError(new ValidationException("", new Exception( "Valor invalido (tipo no permitido para esta operacion): " + ov.getOperacion().toString() + " - " + ov.getValor().toString())));
            } catch (Exception e1) {
                validacion.addError(new ValidationException("", new Exception( "Validacion Tipo Operacion-Valor " + e1.getMessage())));
            }
            BigDecimal montoPpal = ov.getValor().getMontoPrincipal();
            if(!ov.getValor().getSubTipoValor().getMontoCero() && (montoPpal == null || BigDecimalUtils.zero(montoPpal)) ) {
                if(!operacion.isAnulacion()) {
                    validacion.addError(new ValidationException("", new Exception( "El valor " + ov.getValor().toString() + " no tiene monto principal")));
                } else {
                	logger.info("El valor " + ov.getValor().toString() + " no tiene monto principal");
                }
            }
            try {
                cambioEstado = circuitoEstadoManager.validaCambioDeEstado(ov, operacion.getTipoOperacion());
                if (!cambioEstado) {
                    String estadoO = "";
                    String estadoD = "";
                    if (ov.getValor().getEstado()!= null) {
                        estadoO = ov.getValor().getEstado() + " - ";
                    } else {
                        estadoO = "null - ";
                    }
                    if (ov.getEstado() != null) {
                        estadoD = ov.getEstado().toString();
                    }
                    validacion.addError(new ValidationException("", new Exception( "Cambio de estado invalido en Valor: " + ov.getValor().getTipoValor().toString() +  " - "
                            + ov.getValor().getCodificacion() + " (" +  estadoO + estadoD + ") para operacion " + operacion.getTipoOperacion().getDescripcion())));
                }
            } catch (Exception e) {
                validacion.addError(new ValidationException("", new Exception( "Validacion Circuito de estados " + e.getMessage())));
            }
        }
        return cambioEstado;

    }

    /**
     * Restaura una operacion: opcionalmente revierte los estados de sus valores,
     * quita el asiento y saca de la sesion los saldos.
     * @param operacion Operacion a restaurar.
     */
    @Override
    public void restaurar(Operacion operacion, boolean restaurarEstados) {
        // Restores states only when asked, drops the asiento, and evicts and clears the balances
        // built during validation.
        if (restaurarEstados) deshacerCambioEstado (operacion);
        operacion.setAsiento(null);
        if(operacion.getSaldos() != null) {
            for (Iterator<Saldo> iterator = operacion.getSaldos().iterator(); iterator.hasNext();) {
                Saldo saldo = iterator.next();
                evict(saldo);
            }
            operacion.setSaldos(null);
        }
    }

    /** Recorre todos los OperacionValores de la operacion y revierte el cambio de estado, recuperando el estado anterior de todos los valores.
     * @param operacion
     */
    public void deshacerCambioEstado (Operacion operacion) {
        // Each value returns to its estadoOrigen; a failure midway is logged, and the values after
        // it keep their state.
        if (operacion != null && operacion.getOperacionesValor() != null) {
            try {
                for (OperacionValor ov : operacion.getOperacionesValor()) {
                    ov.getValor().setEstado(ov.getValor().getEstadoOrigen());
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }


    // Matches by TipoValor id against the permitted list.
    private boolean esTipoValorPermitido(Collection<TipoOperaValor> tovsOperacion, OperacionValor operaValor) throws Exception {

        for (TipoOperaValor tov : tovsOperacion) {
            if (tov.getTipoValor().getId().equals(operaValor.getValor().getTipoValor().getId())) return true;
        }

        return false;
    }

    // When a comprobante entry exists, every flagged entry gets the new value; otherwise the value
    // is added and flagged.
    @Transactional (propagation = Propagation.SUPPORTS)
    @Override
    public void setComprobanteOperacion(Operacion o, Valor v) {

        if (getComprobanteOperacion(o) != null) {
            for (OperacionValor ov : o.getOperacionesValor()) {
                if (ov.getComprobante()) {
                    ov.setValor(v);
                    o.setComprobante(v);
                }
            }
        } else {  // agrego la OperacionValor como Comprobante, si no existia
            OperacionValor ov = addOperacionValor(o, v);
            ov.setComprobante(true);
        }

    }

    /* (non-Javadoc)
     * @see  com.brinovik.ftpos.operacion.manager.IOperacionManager#save(java.util.List)
     */
    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public void save(List<Operacion> operaciones) throws ValidationException {

        // One traceability map is shared by all operations of the batch.
        Map<UnidadTrazable, Boolean> utAlreadyPersisted = new HashMap<>();

        for (Operacion operacion : operaciones) {
            save(operacion,utAlreadyPersisted);
        }
    }

    /* (non-Javadoc)
     * @see  com.brinovik.ftpos.operacion.manager.IOperacionManager#saveAtNode(java.util.List)
     */
    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public <T extends Operacion> void saveAtNode(List<T> operaciones) throws ValidationException {
        for (Operacion operacion : operaciones) {
            save(operacion, operacion.getNodoCreacion());
        }
    }

    @Override
    @Transactional ( propagation = Propagation.REQUIRED , noRollbackFor=IllegalArgumentException.class )
    public void save(List<Operacion> operaciones, boolean grabarItemsValor, boolean grabarPrototipos,
            boolean validarConceptoPrincipal) throws ValidationException  {
        Map<UnidadTrazable, Boolean> utAlreadyPersisted = new HashMap<>();
        for (Operacion operacion : operaciones) {
            save(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,utAlreadyPersisted);
        }
    }

    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public void save(List<Operacion> operaciones, boolean grabarItemsValor, boolean grabarPrototipos, boolean validarConceptoPrincipal, boolean guardarEventosAInformar) throws ValidationException  {
        Map<UnidadTrazable, Boolean> utAlreadyPersisted = new HashMap<>();
        for (Operacion operacion : operaciones) {
            save(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,guardarEventosAInformar,utAlreadyPersisted);
        }
    }

    /**
     * @see com.brinovik.ftpos.operacion.manager.IOperacionManager#save(java.util.List).
     * Se agrega el parametro guardarTrazabilidad.
     */
    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public void save(List<Operacion> operaciones, boolean grabarItemsValor,
            boolean grabarPrototipos, boolean validarConceptoPrincipal,
            boolean guardarEventosAInformar, boolean guardarTrazabilidad)
            throws ValidationException {
        Map<UnidadTrazable, Boolean> utAlreadyPersisted = new HashMap<>();
        for (Operacion operacion : operaciones) {
            save(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, guardarEventosAInformar, utAlreadyPersisted, guardarTrazabilidad);
        }
        
    }

    /**
     * @see com.brinovik.ftpos.operacion.manager.IOperacionManager#save(com.brinovik.ftpos.operaciones.modelo.Operacion).
     * Se agrega el parametro guardarTrazabilidad. Graba en el nodo de la sesion.
     */
    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public void save(Operacion operacion,boolean grabarItemsValor, boolean grabarPrototipos,
            boolean validarConceptoPrincipal,
            boolean guardarEventosAInformar,
            Map<UnidadTrazable, Boolean> utAlreadyPersisted, boolean guardarTrazabilidad)
            throws ValidationException  {
        // Session node; the only single-operation overload that takes both a shared map and
        // guardarTrazabilidad.
        innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, localSession.getNodoSesion(),guardarEventosAInformar, utAlreadyPersisted, guardarTrazabilidad);

    }

    // First flagged entry in iteration order, or null.
    @Transactional (propagation = Propagation.SUPPORTS)
    @Override
    public OperacionValor getOperacionValorComprobante(Operacion operacion) {
          for(OperacionValor ov:operacion.getOperacionesValor()) {
            if (ov.getComprobante()) {
                return ov;
            }
        }
        return null;
    }
    
    // Keeps the input order of the non-comprobante entries.
    @Transactional (propagation = Propagation.SUPPORTS)
    @Override
    public Set<? extends OperacionValor> getOperacionesValorNoComprobante(Collection<? extends OperacionValor> operacionesValor) {
        Set<OperacionValor> listaOV = new LinkedHashSet<>();
        for(OperacionValor ov: operacionesValor) {
            if (!ov.getComprobante()) {
                listaOV.add(ov);
            }
        }
        return listaOV;
    }
    
    // Same filter, applied to the operation's own entries.
    @Transactional (propagation = Propagation.SUPPORTS)
    @Override
    public Set<? extends OperacionValor> getOperacionesValorNoComprobante(Operacion operacion) {
        return getOperacionesValorNoComprobante(operacion.getOperacionesValor());
    }

    /**
     * Devuelve la operacion con ese id, con las OperacionesValor y los Valores
     */
    @Transactional ( readOnly=true, propagation = Propagation.SUPPORTS )
    @Override
    public Operacion getOperacionFull(Long id, boolean initDatosAdicionales) {
        // Loads the operation, its entries, each value's items and concepts, optionally its
        // additional data, and re-applies the primary, secondary and tertiary entities. A null id
        // gives null.
        if (id == null) {
            return null;
        }

        Operacion o = findById(id);
        initialize(o, o.getOperacionesValor());

        //el for inicializa cada valor de cada operacionValor de la operacion
        for (OperacionValor ov:o.getOperacionesValor()) {
            Valor valor = ov.getValor();
            initialize(ov,valor);
            initialize (valor, valor.getItemsValor());
            initialize (valor, valor.getValoresConcepto());
            if (initDatosAdicionales) valorManager.initializeDatosAdicionales(valor);
            genericEntidadManager.setEntidadValor(valor, valor.getEntidad());
            genericEntidadManager.setEntidadSecundariaValor(valor, valor.getEntidadSecundaria());
            genericEntidadManager.setEntidadTerciariaValor(valor, valor.getEntidadTerciaria());
        }
        return o;
    }

    @Transactional ( readOnly=true, propagation = Propagation.SUPPORTS )
    @Override
    public List<Operacion>  getOperacionFull (Collection<Long> ids, boolean sacarDeCache) {

        if(ids == null || ids.isEmpty() ) {
            logger.warn("Se recibió una lista de Ids Nula o Vacía");
            return new ArrayList<>(0);
        }

        List<Operacion> operaciones = getOperacionDao().getOperacionFull(ids);
        fillOperacionesValor(operaciones);
        Collection<Valor> valores = new ArrayList<>();
        for (Operacion o : operaciones) {
            for(OperacionValor ov:o.getOperacionesValor()) {
                valores.add(ov.getValor());
            }
        }
        valorManager.fillItemsValor(valores, sacarDeCache);
        for (Operacion operacion : operaciones) {
            for(OperacionValor ov:operacion.getOperacionesValor()) {
                genericEntidadManager.setEntidadValor(ov.getValor(), ov.getValor().getEntidad());
                genericEntidadManager.setEntidadSecundariaValor(ov.getValor(), ov.getValor().getEntidadSecundaria());
                genericEntidadManager.setEntidadTerciariaValor(ov.getValor(), ov.getValor().getEntidadTerciaria());
                if (sacarDeCache) evict(ov.getValor());  // sacamos de cache
            }
        }
        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(PuestoVentaThin puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor,
                                          SubTipoValor subTipoValor, SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja, EstadoValor estadoValor) {

        // Always restricted to the session node; the entity and concepts of each value are loaded
        // afterwards.
        List<? extends Operacion> operaciones = getOperacionDao().find(localSession.getNodoSesion(), puestoVenta, nroComprobante, letra, tiposValor,
                subTipoValor, vendedor, entidad, listCaja, estadoValor);

        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional (readOnly = true , propagation = Propagation.SUPPORTS)
    @Override
    public List<? extends Operacion> find(Long estadoValor, PuestoVenta puestoVenta, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion, boolean orderByDate) {

        // Unlike the other finders, this one does not load values' entities or concepts.
        List<? extends Operacion> operaciones = getOperacionDao().find(estadoValor, puestoVenta, fechaDesde, fechaHasta, nodoCreacion, orderByDate);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(PuestoVentaThin puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor, SubTipoValor subTipoValor,
                                          SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja, Calendar fechaDesde, Calendar fechaHasta) {

        // Passes soloComprobantes true and the other flags false.
        List<? extends Operacion> operaciones = getOperacionDao().find(localSession.getNodoSesion(), puestoVenta, nroComprobante, letra, tiposValor,
                subTipoValor, vendedor, entidad, listCaja,null, fechaDesde, fechaHasta, true, false, false,false);

        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(PuestoVentaThin puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor,
                                          SubTipoValor subTipoValor, SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja,
                                          Calendar fechaDesde, Calendar fechaHasta, boolean soloComprobantes, boolean soloRendicionVacia ) {
        // Date range and flags come from the caller.
        List<? extends Operacion> operaciones = getOperacionDao().find(localSession.getNodoSesion(), puestoVenta, nroComprobante, letra, tiposValor,
                subTipoValor, vendedor, entidad, listCaja, null, fechaDesde, fechaHasta, soloComprobantes, soloRendicionVacia, false,false);

        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(PuestoVentaThin puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor,
                                          SubTipoValor subTipoValor, SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja,
                                          boolean soloComprobantes, boolean soloRendicionVacia, boolean readOnly, boolean ordenaAsc ) {
        // No date range; readOnly and ordering are passed through.
        List<? extends Operacion> operaciones = getOperacionDao().find(localSession.getNodoSesion(), puestoVenta, nroComprobante, letra, tiposValor,
                subTipoValor, vendedor, entidad, listCaja, null, null, null, soloComprobantes, soloRendicionVacia,  readOnly,ordenaAsc );
        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(Long estadoValor, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion) {
        // Filtered by state, date range and creation node.
        List<? extends Operacion> operaciones = getOperacionDao().find(estadoValor, fechaDesde, fechaHasta, nodoCreacion);
        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(Long estadoValor, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion, boolean orderByFecha) {
    	// Same as above, with the ordering choice passed to the DAO.
    	List<? extends Operacion> operaciones = getOperacionDao().find(estadoValor, fechaDesde, fechaHasta, nodoCreacion, orderByFecha);
        inicializarVC(operaciones);

        return operaciones;
    }
    
    // Loads the entity and concepts of every value of each operation.
    private void inicializarVC(List<? extends Operacion> operaciones) {
        for (Operacion operacion : operaciones) {
            inicializarVC(operacion);
        }
    }

    private void inicializarVC(Operacion operacion) {
        for (OperacionValor operacionValor : operacion.getOperacionesValor()) {
            initialize(operacionValor.getValor(), operacionValor.getValor().getEntidad());
            initialize(operacionValor.getValor(), operacionValor.getValor().getValoresConcepto());
        }
    }

    @Override
    public Operacion findById(Long id) {
        Operacion operacion = super.findById(id);
        
        if (operacion != null)
            inicializarVC(operacion);
        
        return operacion;
    }
    
    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public Operacion findByCodigo(String codigo) {
        
        if (!codigo.matches("^F11.*") && !codigo.matches("^f11.*")) return null;
        
        Long idOperacion = Long.valueOf(codigo.substring(3)); 
        long idMin = 0;
        Operacion opVta = null;
        try {
            idMin = symmetricManager.getMinSeqId(symmetricManager.getIdInterno());
            if (idMin != 0L) {
                opVta = findById(idMin+ idOperacion);
            }
        } catch (ValidationException e) {
            logger.error("Secuenciadores no reseteados o con valores de rango inválido para este nodo. " +
                    "Es posible que no se haya terminado de instalar Symmetric correctamente. Verifique la instalación.", e);
            return null;
        }
        
        // This fallback runs only when the sequence lookup did not throw.
        if (opVta == null) opVta = findById(idOperacion);
        
        if (opVta == null) return null;
        
        //Revisa el comprobante por si cambio de estado, muestre el correspondiente al nuevo estado.
        Valor comprobante = opVta.getComprobante();
        Long idEstadoActualCbte =  comprobante.getEstado().getId();
        if ( !opVta.getOperacionValorComprobante().getEstado().getId().equals(idEstadoActualCbte) ) {
            logger.warn("Se detectó que el comprobante " + comprobante + " está en un estado distinto al emitido en el cupón de este código de barras " + codigo +
                    ". Se intentará buscar la operación correspondiente al estado actual.");
        
            Operacion opNueva = findOperacionCreadora(comprobante, idEstadoActualCbte, Operacion.class);
            if (opNueva != null) {
                logger.info("Se encontró una operación acorde al estado actual: " + opNueva.getTipoOperacion().getDescripcion());
                return opNueva;
            }
        }
        
        return opVta;
    }
    
    // Any operation class is accepted.
    @Override
    public Operacion findOperacionCreadora(Valor valor, Long idEstadoInicialValor) {
        return findOperacionCreadora(valor, idEstadoInicialValor, null);
    }
	
	@Override
	public <O extends Operacion> O findOperacionCreadora(Valor valor, Long idEstadoInicialValor, Class<O> classOperacion) {
		if (valor == null)
			return null;
		EstadoValor evIngresado = estadoValorManager.findById(idEstadoInicialValor);
		List<? extends OperacionValor> ovList = operacionValorManager.<O>find(valor, evIngresado);
		if (ovList == null || ovList.isEmpty()) {
			logger.error("No se encontró la Operación creadora del " + valor);
			return null;
		}
		else {
			O operacionCreadora = null;
			for(OperacionValor ov : ovList) {
				initialize(ov, ov.getOperacion());
				Operacion op = ov.getOperacion();
				if ((classOperacion == null || classOperacion.isInstance(op)) && 
						(operacionCreadora == null || op.getFechaCreacion().after(operacionCreadora.getFechaCreacion()))) {
					operacionCreadora = (O)op;
				}
			}
			initializeAll(operacionCreadora);
			return operacionCreadora;
		}
	}

	@Override
	public PaginatedResult<Operacion> obtenerOperacionesVentaParaInforme(Long idTipoOperacionConfig, Calendar emisionDesde, 
			Calendar emisionHasta, Nodo nodoCreacion, boolean validacionAfip, Long idCentroEmision, String orderField, 
			Boolean ascendingOrder, int firstResult, int maxResults) {
		List<Long> idsOperaciones = getOperacionDao().findIdsOperacionesVentaParaInforme(idTipoOperacionConfig, 
				DateUtils.atStartOfDay(emisionDesde), DateUtils.atEndOfDay(emisionHasta), 
				nodoCreacion, validacionAfip, idCentroEmision, orderField, ascendingOrder);		
		PaginatedResult<Operacion> operacionesPaginadas = getPage(
				idsOperaciones, orderField, ascendingOrder.booleanValue(), firstResult, maxResults, getOperacionDao(), "operacionesValor");
		return operacionesPaginadas;
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public Rendicion asignarRendicion(List<Entidad> cajasOrigen, Entidad cajaDestino, Long idSeq) throws ValidationException {
		Talonario talonario = getTalonarioCaja();
		if (talonario == null)
			throw new ValidationException("Talonario no definido para Rendición de Caja.");
		Boolean aplicoTalonario = false;
		try {
			if (talonarioManager.autonumerar(talonario))
				aplicoTalonario = true;
			talonarioManager.save(talonario);
		} catch (ValidationException e) {
			logger.error("Error al obtener Talonario para Cierre de Caja", e);
		}
		return getOperacionDao().asignarRendicion(localSession.getNodoSesion(), talonario, cajasOrigen, cajaDestino, idSeq, aplicoTalonario);
	}

	@Override
	public int contarRendicion(List<Entidad> cajasOrigen, Long idSeq) throws ValidationException {
		return getOperacionDao().contarRendicion(localSession.getNodoSesion(), cajasOrigen, idSeq);
	}

	// Narrows the generic DAO to the operation DAO.
	private IOperacionDAO getOperacionDao() {
		return (IOperacionDAO)getDao();
	}
	/**
	 * Devuelve la forma de pago por defecto de la operación:
	 * <ul>
	 * 	<li>null si el tipo de operación no permite la forma de pago default</li>
	 *  <li>la forma de pago default por tipo de operación, si está asociada a la operación</li>
	 *  <li>null si no se encontró la forma de pago default en la operación</li>
	 * </ul> 
	 */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public OperacionValor getFormaDePagoDefault(Operacion operacion) {
		// Null when the type does not permit the default subtype's TipoValor or when no entry has
		// that subtype.
		SubTipoValor stvDefault = valorManager.getSubTipoValorDefault(operacion.getTipoOperacion());
		if (!tipoOperacionManager.perteneceTipoOperaValor(stvDefault.getTipoValor(), operacion.getTipoOperacion()))
			return null; // sin formas de pago y sin billete asociado
		
		for(OperacionValor ov : operacion.getOperacionesValor())
			if (ov.getValor().getSubTipoValor().equals(stvDefault))
				return ov;
		return null; // no se encontró la forma de pago default
	}

	
	/**
	 * Devuelve la forma de pago en efectivo de la operación:
	 * <ul>
	 * 	<li>null si el tipo de operación no permite ninguna forma de pago (billete no aplicable)</li>
	 *  <li>el billete ya asociado a la operación, si lo encuentra</li>
	 * 	<li>null si debería haber un billete asociado a la operación pero no lo encontró</li>
	 *  <li>si la operación es nueva, un billete que será asociado automáticamente a la operación:
	 *  	sin asignarle monto si hay convenios, o con el monto del comprobante si no los hay</li>
	 * </ul> 
	 */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public OperacionValor getFormaDePagoEfectivo(Operacion operacion) {
		// Example: a new operation with a comprobante of 150 and no convenio gets a billete of
		// 150; with a convenio the billete amount is left unset. A saved operation without a
		// billete gets null. Under an anulador comprobante only anulador billetes count.
		SubTipoValor stvBillete = valorManager.getSubTipoValorBillete();
		if (!tipoOperacionManager.perteneceTipoOperaValor(stvBillete.getTipoValor(), operacion.getTipoOperacion()))
			return null; // sin formas de pago y sin billete asociado
		
		boolean hayConvenios = false;
		for(OperacionValor ov : operacion.getOperacionesValor()) {
			if (ov.getValor() instanceof Convenio)
				hayConvenios = true;
			if ((!operacion.getComprobante().isAnulador() || ov.getValor().isAnulador()) && ov.getValor().getSubTipoValor().equals(stvBillete))
				return ov;
		}
		
		if (operacion.getId() != null) // no se encontró la forma de pago billete
			return null;
					
		Valor billete = valorManager.crearValor(stvBillete);
		if (!hayConvenios)
			billete.setMontoPrincipal(operacion.getComprobante().getMontoPrincipal());
		return addOperacionValor(operacion, billete);
	}

	/**
	 * Retorna el Billete de la operacion si existe o null.
	 */
	@Override
	public Billete getBillete(Operacion operacion) {
		// The cast relies on the entry having the billete subtype.
		OperacionValor formaDePagoEfectivo = getFormaDePagoEfectivo(operacion);
		if (formaDePagoEfectivo == null)
			return null;
		return (Billete)formaDePagoEfectivo.getValor();
	}
	/**
	 * Crea, si es necesario, el ItemConvenio correspondiente 
	 */
	private ItemConvenio findOrAddItemConvenioBillete(Billete billete, ItemFactura itemFactura) {
		// Matches the billete item by the factura item's occurrence number, and adds one with the
		// product and alícuota when it is missing.
		ItemConvenio icBillete = billete.findItemConvenio(itemFactura.getNumeroOcurrencia());
		if (icBillete != null)
			return icBillete;
		return (ItemConvenio)valorManager.addItemValor(billete, itemFactura.getProducto(), itemFactura.getAlicuota());
	}

	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Operacion obtenerOperacionAnulacion(Operacion operacionOriginal, Long idTipoOperacionAnulacion) throws Exception {
		return obtenerOperacionAnulacion(operacionOriginal, idTipoOperacionAnulacion, true);
	}		
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Operacion obtenerOperacionAnulacion(Operacion operacionOriginal, Long idTipoOperacionAnulacion, boolean setEstadosDestino) throws Exception { 
		TipoOperacion toAnulacion = getTipoOperacionManager().findById(idTipoOperacionAnulacion);
		Operacion opAnuladora = obtenerOperacion(toAnulacion, true);
		Valor compAnulador = opAnuladora.getComprobante();
		
		if (operacionOriginal.getTipoOperacion().getId().equals(idTipoOperacionAnulacion))
			throw new IllegalArgumentException("No se puede aplicar una operación de "+toAnulacion.getDescripcion()+" sobre otra operación igual");
		
		opAnuladora.setAnulacion(true);
		opAnuladora.getComprobante().setAnulacion("R");

		short ordenMaximo = operacionOriginal.getOrdenMaximo();

		// Crear todos los Valores y OperacionValor a partir de los Valor (pass) originales
		// Para los Valores que no sean anulados se crean copias anuladoras
		
		for (OperacionValor ovOriginal : operacionOriginal.getOperacionesValor()) {
			Valor valorOriginal = ovOriginal.getValor();
			valorOriginal.setOperacionPadre(operacionOriginal);				

			// Credit notes leave the original's stock adjustment values out.
			if (opAnuladora.getTipoOperacion().isOperacionNotaCreditoPos() && 
					(TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(valorOriginal.getTipoValor().getId()) ||
							TipoValor.ID_AJUSTE_DE_STOCK_SUMA.equals(valorOriginal.getTipoValor().getId())))
				continue;
			
			if (valorOriginal.getEntidadHeavy() != null)
				valorManager.initialize(valorOriginal, valorOriginal.getEntidadHeavy());
			if (valorOriginal.getEntidadSecundariaHeavy() != null)
				valorManager.initialize(valorOriginal, valorOriginal.getEntidadSecundariaHeavy());
			if (valorOriginal.getEntidadTerciariaHeavy() != null)
				valorManager.initialize(valorOriginal, valorOriginal.getEntidadTerciariaHeavy());
			if (valorOriginal.getValoresConcepto() != null) 
				valorManager.initialize(valorOriginal, valorOriginal.getValoresConcepto());
			ValidationException ve = new ValidationException();
			// The original value itself is linked to the anuladora too.
			OperacionValor ovValorAnulado = addOperacionValor(opAnuladora, valorOriginal);
			Valor valorAnulador = null;
			if (ovOriginal.getComprobante()) {
				valorAnulador = compAnulador;
				copiarDatosAlAnulador(opAnuladora, ovValorAnulado);
			}
			else if (!valorOriginal.isAnulado() && valorOriginal instanceof Convenio) {	
				valorAnulador = valorManager.crearValor(valorOriginal.getSubTipoValor());
				valorAnulador.copyPropertiesFrom(valorOriginal);
				// The second copy explicitly includes codificación and monto principal.
				valorAnulador.copyPropertiesFrom(valorOriginal, "codificacion", "montoPrincipal");
				valorAnulador.setIdValorAnulado(valorOriginal.getId());
				valorAnulador.setAnulacion("R");
				CommonDataProvider.getInstance().setCommonData(valorAnulador);
				addOperacionValor(opAnuladora, valorAnulador);
				
				
				// TODO-REFACTOR: Modificar la clase valor para que factorice el código 
				valorAnulador.setValoresConcepto(new TreeSet<ValorConcepto>());
				valorAnulador.setItemsValor(new LinkedHashSet<ItemValor>());
				valorAnulador.setOperacionesValor(new LinkedHashSet<OperacionValor>());
				// Agregar los item valor para que pueda obtenerse el Producto que asigna el Circuito de Estado
				valorManager.initialize(valorOriginal, valorOriginal.getItemsValor());
				for(ItemValor ivOrig : valorOriginal.getItemsValor()) {
					// FIXME: Cambiar este metodo para que acepte el codigo del producto como parámetro
					ItemValor ivAnul = valorManager.addItemValor(valorAnulador, ivOrig.getProducto());
					ivAnul.copyPropertiesFrom(ivOrig);
					ivAnul.setValor(valorAnulador);
					CommonDataProvider.getInstance().setCommonData(ivAnul);
					
				}
				// Si no se ingresan los Valores Concepto los topes mensuales no se tienen en cuenta
				valorManager.getConceptoManager().fillValoresConcepto(valorAnulador); // me fijo si esto trae algún concepto que deba incluirse en el anulador
				valorManager.getConceptoManager().initialize(valorOriginal, valorOriginal.getValoresConcepto());
				for(ValorConcepto vcOriginal : valorOriginal.getValoresConcepto()) {
					for (ValorConcepto vcAnulador : valorAnulador.getValoresConcepto()) {
						if (vcOriginal.getSubTipoValorCpto().getId().equals(vcAnulador.getSubTipoValorCpto().getId())) {
							vcAnulador.setMonto(vcOriginal.getMonto());
							CommonDataProvider.getInstance().setCommonData(vcAnulador);
							break;
						}
					}
				}
			}
			// Values of an original credit note: anuladores get "@" and the others no mark; values
			// of any other original get "A".
			if (operacionOriginal instanceof OperacionVentaNotaCredito) {
				valorOriginal.setAnulacion(valorOriginal.isAnulador() ? "@" : null);
			} else {
				valorOriginal.setAnulacion("A");
			}
			
			if (valorAnulador != null) {
				short ordenOriginal = valorOriginal.getOrdenNumerico();
				// Example: a maximum orden of 4 and an original orden of 2 give 6, so anuladores
				// sort after the originals.
				valorAnulador.setOrdenNumerico((short)(ordenMaximo + ordenOriginal));
				genericEntidadManager.setEntidadValor(valorAnulador, valorAnulador.getEntidad());
				valorManager.initializeAll(valorAnulador.getEntidadHeavy());
				valorAnulador.setOperacionPadre(opAnuladora);
			}
		}
		Valor v = operacionOriginal.getComprobante();
		compAnulador.setSituacionIVA(v.getSituacionIVA());
		// The rollback path passes false here and sets states itself.
		if (setEstadosDestino)
			circuitoEstadoManager.setearEstadosDestinoOperacion(opAnuladora);
		
		valorManager.getConceptoManager().recalcularValoresConcepto(opAnuladora, compAnulador);
		return opAnuladora;
	}
	
	// The comprobante points at the original and copies selected properties and every item with
	// its PPP, additional data and traceability; then the unique destination state is set and the
	// concepts filled.
	protected void copiarDatosAlAnulador(Operacion opAnuladora, OperacionValor ovValorAnulado) throws Exception {
		Valor compAnulador = opAnuladora.getComprobante();
		Valor valorAnulado = ovValorAnulado.getValor();
		// copia interna no anidada
		compAnulador.setComprobante(valorAnulado);
		compAnulador.copyPropertiesFrom(valorAnulado, "codigoExterno", "moneda", "entidadThin", "entidadSecundariaThin"); // Necesito saber moneda para calcular los montos en las formas de pago
		
		initialize(valorAnulado, valorAnulado.getItemsValor());
		for(ItemValor ivOriginal : valorAnulado.getItemsValor()) {
			ItemValor ivAnulador = valorManager.addItemValor(compAnulador, ivOriginal.getProducto());
			ivAnulador.copyPropertiesFrom(ivOriginal);
			ivAnulador.setPPP(ivOriginal.getPPP());
			ivAnulador.setValor(compAnulador);
			copiarDatosAdicionales(ivAnulador, ivOriginal);
			copiarProductosTrazables(opAnuladora, ivAnulador, ivOriginal);
			CommonDataProvider.getInstance().setCommonData(ivAnulador);
		}
		circuitoEstadoManager.setearEstadoDestinoUnico(ovValorAnulado); // Si no se configuran bien los estados destino puede fallar
		valorManager.getConceptoManager().fillValoresConcepto(compAnulador); // me fijo si esto trae algún concepto que deba incluirse en el anulador
	}

	@Override
	public void reintegrarEnEfectivo(Operacion operacionAnuladora) {
		if (!hayFormasDePagoNoEfectivoConMonto(operacionAnuladora)) // Si pagaron todo en efectivo, si tiene FPs pero con monto cero no hacen falta
			return; // no hay formas de pago con monto
		Billete billete = getBillete(operacionAnuladora);
		if (billete == null)
			return; // no hay efectivo
		Valor comprobante = operacionAnuladora.getComprobante();
		if (!(comprobante instanceof Factura)) // TODO Contemplar los casos que no sean Factura (sin detalle): Recibo de cobro, etc...
			return;
		
		Collection<AbstractFormaDePago> formasDePagoAEliminar = new HashSet<AbstractFormaDePago>();
		List<AbstractFormaDePago> formasDePagoAReintegrar = getFormasDePagoReintegrarEfectivo(operacionAnuladora, formasDePagoAEliminar);
		acumularEnBilletePorItem(billete, (Factura)comprobante, formasDePagoAReintegrar);
		acumularEnBilleteMontosPrincipales(billete, formasDePagoAReintegrar);
		quitarMarcasDeAnulado(formasDePagoAReintegrar); // Para que las forma de pago sigan siendo procesables por los circuitos
		eliminarFormasDePago(operacionAnuladora, formasDePagoAEliminar);
	}
	
	// Each billete item's coverage and discounts are replaced by the sums over the reintegrated
	// forms; its own observation is kept first.
	private void acumularEnBilletePorItem(Billete billete, Factura factura, List<AbstractFormaDePago> formasDePagoAReintegrar) {
		for(ItemFactura item : factura.getItemsFactura()) {
			ItemConvenio itemBillete = findOrAddItemConvenioBillete(billete, item);
			// Acumulo los valores de los ItemConvenio de las FPs con los del ItemConvenio del billete
			BigDecimal montoCubierto = BigDecimal.ZERO;
			BigDecimal descuentoGeneral = BigDecimal.ZERO;
			BigDecimal descuentoAfiliado = BigDecimal.ZERO;
			StringBuilder observaciones = new StringBuilder();
			agregarObservacion(itemBillete, observaciones); // por las dudas, ya lo deberia tener
			for (AbstractFormaDePago formaDePago : formasDePagoAReintegrar) {
				ItemConvenio itemFormaPago = formaDePago.findItemConvenio(item.getNumeroOcurrencia());
				if (itemFormaPago != null) {
					montoCubierto = montoCubierto.add(BigDecimalUtils.nullValue(itemFormaPago.getMontoTotalCubierto()));
					descuentoGeneral = descuentoGeneral.add(BigDecimalUtils.nullValue(itemFormaPago.getDescuentoGeneral()));
					descuentoAfiliado = descuentoAfiliado.add(BigDecimalUtils.nullValue(itemFormaPago.getDescuentoAfiliado()));
					agregarObservacion(itemFormaPago, observaciones);
				}
			}
			actualizarItemBillete(itemBillete, montoCubierto, descuentoGeneral, descuentoAfiliado, observaciones);
		}
	}

	// TODO Ver si debieran acumularse también en los ItemConvenio del Convenio
	private void acumularEnBilleteMontosPrincipales(Billete billete, List<AbstractFormaDePago> formasDePagoAReintegrar) {
		// Example: a billete of 60 plus forms of 40 and null gives 100, since null counts as zero.
		BigDecimal montoTotal = BigDecimalUtils.nullValue(billete.getMontoPrincipal());
		for(AbstractFormaDePago formaDePago : formasDePagoAReintegrar) {
			montoTotal = montoTotal.add(BigDecimalUtils.nullValue(formaDePago.getMontoPrincipal()));
		}
		billete.setMontoPrincipal(montoTotal);
	}

	private void quitarMarcasDeAnulado(List<AbstractFormaDePago> formasDePagoAReintegrar) {
		for(AbstractFormaDePago formaDePago : formasDePagoAReintegrar) {
			formaDePago.setAnulacion(null);
		}
		
	}

	// Blank observations are skipped; the others are trimmed and separated by newlines.
	private void agregarObservacion(ItemConvenio itemConvenio, StringBuilder observaciones) {
		if (StringUtils.isBlank(itemConvenio.getObservacion()))
			return;
		if (observaciones.length() > 0)
			observaciones.append('\n');
		observaciones.append(itemConvenio.getObservacion().trim());
	}

	private void actualizarItemBillete(ItemConvenio itemBillete, BigDecimal montoCubierto, 
			BigDecimal descuentoGeneral, BigDecimal descuentoAfiliado, StringBuilder observaciones) {
		itemBillete.setMontoTotalCubierto(montoCubierto);
		itemBillete.setDescuentoGeneral(descuentoGeneral);
		itemBillete.setDescuentoAfiliado(descuentoAfiliado);
		itemBillete.setObservacion(observaciones.toString());
	}

	private void eliminarFormasDePago(Operacion operacionAnuladora, Collection<AbstractFormaDePago> formasDePagoAEliminar) {
		for(AbstractFormaDePago formaDePago : formasDePagoAEliminar) {
			OperacionValor operacionValor = operacionAnuladora.getOperacionValor(formaDePago);
			operacionAnuladora.removeOperacionValor(operacionValor);
		}
	}

	// True when some non-billete payment form has a positive amount.
	private boolean hayFormasDePagoNoEfectivoConMonto(Operacion operacion) {
		for(OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (isFormaDePagoNoBillete(valor) && BigDecimalUtils.positive(valor.getMontoPrincipal()))
				return true;
		}
		return false;
	}

	/**
	 * Verdadero si el valor es una Forma de Pago y además no es un Billete. 
	 */
	private boolean isFormaDePagoNoBillete(Valor valor) {
		if (!valor.isFormaDePago())
			return false;
		AbstractFormaDePago fdp = (AbstractFormaDePago) valor;
		return !fdp.isBillete();
	}

	
	// Loads the node relations first, then reads the compra cuenta corriente setting.
	private boolean isCompraCtaCteSiempre(Entidad entidad) {
		clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(entidad);
		return NodoPorEntidad.CompraCuentaCorriente.isSiempre(entidad.getCompraCuentaCorriente());
	}

	@Override
	public boolean requiereSoloCuentaCorriente(Operacion operacion) {

		if (operacion != null && operacion.getTipoOperacion() != null && operacion.getComprobante() != null && operacion.getComprobante().getEntidad() != null) {
			if (aplicaValidacionCompraCuentaCorriente(operacion.getTipoOperacion()) && isCompraCtaCteSiempre(operacion.getComprobante().getEntidad())) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	private boolean aplicaValidacionCompraCuentaCorriente(TipoOperacion tipoOperacion) {

		Long idTipoOperacion = tipoOperacion.getId();

		// No aplica la validación de cuenta corriente en:
		// * Ignorar Presupuesto
		// * Emitir Presupuesto y Emitir Presupuesto TC
		// * Anulación de recibos de cliente (también por comprobantes)
		// * Ingresar REC y los que hereden de Ingresar REC

		if (tipoOperacion.isTipoOperacionIngresarRecibo()) {
			return false;

		} else if (TipoOperacion.ID_IGNORAR_PRESUPUESTO.equals(idTipoOperacion)) {
			return false;

		} else if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion)) {
			return false;
		} else if (TipoOperacion.ID_EMITIR_PRESUPUESTO_TC.equals(idTipoOperacion)) {
			return false;
		} else if (TipoOperacion.ID_ANULAR_RECIBO_CLIENTE.equals(idTipoOperacion)) {
			return false;
		} else if (TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(idTipoOperacion)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Retorna las {@link AbstractFormaDePago} anuladas a reintegrar en efectivo. Todas las formas de pago que califican para
	 * reintegro se agregan además a formasDePagoAEliminar.
	 * 
	 * @param operacionAnuladora operación cuyo comprobante debe ser anulador
	 * @param formasDePagoAEliminar colección donde se agregan las formas de pago que califican
	 * @return las formas de pago anuladas, o una lista vacía si el comprobante no es anulador
	 */
	private List<AbstractFormaDePago> getFormasDePagoReintegrarEfectivo(final Operacion operacionAnuladora, final Collection<AbstractFormaDePago> formasDePagoAEliminar) {

		// Cuenta corriente forms of an entity that always buys on it stay; qualifying forms that
		// are not annulled are removed without being added to the billete.
		Valor nc = operacionAnuladora.getComprobante();
		if (!nc.isAnulador()) {
			return Collections.emptyList();
		}

		List<AbstractFormaDePago> formasDePagoAReintegrar = new ArrayList<AbstractFormaDePago>();

		boolean compraCtaCteSiempre = isCompraCtaCteSiempre(operacionAnuladora.getComprobante().getEntidad());

		for (OperacionValor ov : operacionAnuladora.getOperacionesValor()) {

			Valor valor = ov.getValor();

			if (!calificaParaSerReintegradaEnEfectivo(valor, compraCtaCteSiempre)) {
				continue;
			}

			AbstractFormaDePago fdp = (AbstractFormaDePago) valor;

			if (fdp.isAnulado()) {
				formasDePagoAReintegrar.add(fdp);
			}

			formasDePagoAEliminar.add(fdp);
		}

		return formasDePagoAReintegrar;
	}

	// Billetes and non-payment values never qualify; cuenta corriente does not when the entity
	// always buys on it.
	boolean calificaParaSerReintegradaEnEfectivo(Valor valor, boolean compraCtaCteSiempre) {

		if (!isFormaDePagoNoBillete(valor)) {
			return false;
		}

		AbstractFormaDePago fdp = (AbstractFormaDePago) valor;
		if (fdp.isCuentaCorriente() && compraCtaCteSiempre) {
			return false;
		}
		return true;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacionRollback(Operacion operacionOriginal) throws Exception {

		Long idOpRollback;

		if (operacionOriginal instanceof OperacionVentaNotaCredito) {
			idOpRollback = TipoOperacionBase.ID_IGNORAR_ANULACION_FISCAL;
		} else {
			idOpRollback = TipoOperacionBase.ID_IGNORAR_VENTA_FISCAL;
		}

		Operacion opRollback = obtenerOperacionAnulacion(operacionOriginal, idOpRollback, false);
		opRollback.setCajaThin(operacionOriginal.getCajaThin());

		Valor compRollback = opRollback.getComprobante();
		ValorBase ncAnulada = compRollback.getComprobante();
		ValorBase ventaDesanulada = merge(ncAnulada.getComprobante());

		// Para la Ignorar anulación haremos rollback de los convenios usados.
		if (TipoOperacionBase.ID_IGNORAR_ANULACION_FISCAL.equals(idOpRollback)) {

			EstadoValor estadoIgnorado = estadoValorManager.findById(EstadoValor.IGNORADO);

			for (OperacionValor ov : opRollback.getOperacionesValor()) {
				Valor valor = ov.getValor();

				if ((valor instanceof Convenio) && (valor.getEstado() != null)) {
					if (valor.getAnulacion() == null) {
						ov.setEstado(valor.getEstado());
					} else if (valor.isRollbackAnulador()) {
						ov.setEstado(estadoIgnorado);
					}
				}

				if (valor.getComprobante() != null && ventaDesanulada != null && ventaDesanulada.getId().equals(valor.getComprobante().getId())) {
					valor.setComprobante(ventaDesanulada);
				}
			}
		}

		Valor compOriginal = operacionOriginal.getComprobante();
		compRollback.setMontoPrincipal(compOriginal.getMontoPrincipal());
		compRollback.getValoresConcepto().clear();

		return opRollback;
	}

	@Override
	public void copiarDatosAdicionales(IDatosAdicionales<?> objetoNew, IDatosAdicionales<?> objetoOrig) {
		Set<? extends PrototipoDatoAdicional> daOrig = objetoOrig.getDatosAdicionales();

		if (daOrig instanceof PersistentSet && !isInitialized(daOrig)) {
			initialize(objetoOrig, daOrig);
		}

		for (PrototipoDatoAdicional pdaOrig : daOrig) {
			PrototipoDatoAdicional pdaNew = objetoNew.addDatoAdicional(pdaOrig.getPrototipo());
			pdaNew.setNumeroLinea(pdaOrig.getNumeroLinea());
			pdaNew.setNodoCreacion(localSession.getNodoSesion());

			CommonDataProvider.getInstance().setCommonData(pdaNew);

			Set<? extends PrototipoDatoAdicionalDetalle> detalleOrig = pdaOrig.getDetalle();

			if (detalleOrig instanceof PersistentSet) {
				initialize(pdaOrig, detalleOrig);
			}

			for (PrototipoDatoAdicionalDetalle pdaDetalle : detalleOrig) {
				pdaNew.addDatoAdicionalDetalle(pdaDetalle.getPrototipoDetalle(), pdaDetalle.getDato());
			}
		}
	}

	// Copies gtin, serie, lote, vencimiento, stock and cantidad of each event into a new event
	// under the new operation, sharing the same unit.
	public void copiarProductosTrazables(Operacion opNew, ItemValor ivNew, ItemValor ivOrig) {
		Set<EventoTrazabilidad> etOrig = ivOrig.getEventosTrazabilidad();

		if (etOrig instanceof PersistentSet) {
			initialize(ivOrig, etOrig);
		}

		for (EventoTrazabilidad etIVOrig : etOrig) {
			EventoTrazabilidad etIVNew = ivNew.addEventoTrazabilidad(opNew);
			etIVNew.copyPropertiesFrom(etIVOrig, new String[] { "gtin", "serie", "lote", "vencimiento", "stock", "cantidad" });
			etIVNew.setUnidadTrazable(etIVOrig.getUnidadTrazable());

			CommonDataProvider.getInstance().setCommonData(etIVNew);
		}
	}

	// Same type, items copied, no units; clonarTemporal decides whether properties are cloned.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerCopiaOperacion(Operacion operacion, boolean copiarVales, boolean clonarTemporal) throws Exception {
		TipoOperacion tipoOperacion = operacion.getTipoOperacion();
		return obtenerCopiaOperacion(operacion, tipoOperacion, null, true, copiarVales, clonarTemporal, false);
	}

	// Other type: items and units copied, no cloning.
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerCopiaOperacion(Operacion operacion, TipoOperacion tipoOperacion, boolean copiarVales) throws Exception {
		return obtenerCopiaOperacion(operacion, tipoOperacion, null, true, copiarVales, false, true);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerCopiaOperacion(Operacion operacion, TipoOperacion tipoOperacion, Valor comprobante, boolean copiarVales) throws Exception {
		// Other type with a given comprobante; items copied, no cloning and no units.
		return obtenerCopiaOperacion(operacion, tipoOperacion, comprobante, true, copiarVales, false, false);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerCopiaOperacion(Operacion operacion, TipoOperacion tipoOperacion, Valor comprobante, boolean copiarItems, boolean copiarVales, boolean clonarTemporal, boolean copiarUT)
			throws Exception {
		boolean reutilizaValores = reutilizaValores(tipoOperacion, comprobante);

		if (reutilizaValores) {
			initializeAll(operacion);
			return obtenerOperacion(operacion, tipoOperacion);
		} else {
			Operacion opCopia = obtenerOperacion(tipoOperacion, true);

			if (comprobante != null && getTipoOperacionManager().perteneceTipoOperaValor(comprobante.getTipoValor(), tipoOperacion)) {
				addOperacionValor(opCopia, comprobante);
			}

			copiarValoresDeOperacion(operacion, opCopia, copiarItems, copiarVales, clonarTemporal, copiarUT);

			Valor vCompCopia = opCopia.getComprobante();
			valorManager.getConceptoManager().fillValoresConcepto(vCompCopia);
			valorManager.getConceptoManager().recalcularValoresConcepto(opCopia, vCompCopia);
			actualizarComprobante(opCopia);

			return opCopia;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public void copiarValoresDeOperacion(Operacion operacionOrigen, Operacion operacionDestino, boolean copiarItems, boolean copiarVales, boolean clonar, boolean copiarUT) throws Exception {
		Valor compDestino = operacionDestino.getComprobante();
		logger.debug(new StringBuilder("Copiando condiciones desde ").append(operacionOrigen.getComprobante()).append(" a ").append(compDestino).toString());

		OperacionValor ovDestino;
		for (OperacionValor ovOrig : operacionOrigen.getOperacionesValor()) {
			Valor vOrig = ovOrig.getValor();
			boolean isComprobante = BooleanUtils.isTrue(ovOrig.getComprobante());
			boolean isConvenio = vOrig instanceof Convenio;
			boolean isPermitido = tipoOperacionManager.perteneceTipoOperaValor(vOrig.getTipoValor(), operacionDestino.getTipoOperacion());
			boolean isVale = TipoValor.ID_VALE_POS.equals(vOrig.getTipoValor().getId());
			boolean isCopiable = isConvenio || (isVale && copiarVales);

			if (((isCopiable && isPermitido) || isComprobante) && (!compDestino.isAnulador() || !vOrig.isAnulado())) {
				Valor vDestino;
				if (isComprobante) {
					vDestino = compDestino;
				} else {
					vDestino = valorManager.crearValor(vOrig.getSubTipoValor());
					ovDestino = addOperacionValor(operacionDestino, vDestino);
					circuitoEstadoManager.setearEstadoDestinoUnico(ovDestino);
				}

				if (vDestino.getId() == null) {
					vDestino.setValoresConcepto(new TreeSet<ValorConcepto>());
					vDestino.setOperacionesValor(new LinkedHashSet<OperacionValor>());
					vDestino.copyPropertiesFrom(vOrig);
					if (clonar) {
						vDestino.clonePropertiesFrom(vOrig);

						// The anulación mark is copied only when both the TipoValor and the
						// operation type match.
						if (vOrig.getTipoValor().getId().equals(vDestino.getTipoValor().getId()) && operacionOrigen.getTipoOperacion().getId().equals(operacionDestino.getTipoOperacion().getId())) {
							vDestino.copyPropertiesFrom(vOrig, new String[] { "anulacion" });
						}

						copiarDatosAdicionales((IDatosAdicionales) vDestino, (IDatosAdicionales) vOrig);
					}

					CommonDataProvider.getInstance().setCommonData(vDestino);

					if (copiarItems) {
						copiarItems(vOrig, vDestino, clonar, copiarUT);
					}

					valorManager.getConceptoManager().fillValoresConcepto(vDestino);

					// Non-editable concepts keep their lock and amount when cloning.
					if (clonar && vOrig.getTipoValor().getId().equals(vDestino.getTipoValor().getId())) {
						for (ValorConcepto vcOrig : vOrig.getValoresConcepto()) {
							if (vcOrig != null && !vcOrig.esEditable()) {
								ValorConcepto vcCopia = vDestino.buscarValorConceptoBySubtipoValorConcepto(vcOrig.getSubTipoValorCpto().getId());
								if (vcCopia != null) {
									vcCopia.copyPropertiesFrom(vcOrig, new String[] { "lock", "monto" });
								}
							}
						}
					}
				} else {
					valorManager.initializeAll(vDestino);
				}
			}
		}
		confirmarCanasto(operacionOrigen, operacionDestino);
	}

	// Copies the canasto's resumen number to the destination comprobante; any error is only
	// printed.
	private void confirmarCanasto(Operacion operacionOrigen, Operacion operacionDestino) {
		try {
			if (TipoOperacion.ID_GENERAR_CANASTO.equals(operacionOrigen.getTipoOperacion().getId())) {
				String numeroResumen = null;
				for (OperacionValor operacionValorOrigen : operacionOrigen.getOperacionesValor()) {
					Valor valorOrigen = operacionValorOrigen.getValor();
					if (TipoValorBase.ID_CANASTO.equals(valorOrigen.getTipoValor().getId()) && valorOrigen.getNumeroResumen() != null) {
						numeroResumen = valorOrigen.getNumeroResumen();
						break;
					}
				}

				if (numeroResumen != null) {
					for (OperacionValor operacionValorDestino : operacionDestino.getOperacionesValor()) {
						if (operacionValorDestino.getComprobante()) {
							Valor valorDestino = operacionValorDestino.getValor();
							valorDestino.setNumeroResumen(numeroResumen);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Loads the source items first when they are a persistent collection.
	private void copiarItems(Valor valorOrigen, Valor valorDestino, boolean clonar, boolean copiarUT) {
		if (valorOrigen.getItemsValor() instanceof PersistentCollection) {
			valorManager.initialize(valorOrigen, valorOrigen.getItemsValor());
		}

		copiarItems(valorDestino, valorOrigen.getItemsValor(), clonar, copiarUT);
	}

	// Replaces the destination items with copies of each valid source item, including additional
	// data; cloning copies further properties.
	@Override
	public void copiarItems(Valor valorDestino, Collection<? extends ItemValor> itemsValorOrigen, boolean clonar, boolean copiarUT) {
		valorDestino.setItemsValor(new LinkedHashSet<ItemValor>());

		for (ItemValor ivOrig : itemsValorOrigen) {
			if (itemValorManager.isValid(ivOrig)) {
				ItemValor ivCopia = valorManager.addItemValor(valorDestino, ivOrig.getProducto());

				ivCopia.copyPropertiesFrom(ivOrig);
				copiarDatosAdicionales((IDatosAdicionales) ivCopia, (IDatosAdicionales) ivOrig);

				CommonDataProvider.getInstance().setCommonData(ivCopia);

				if (copiarUT) {
					copiarUnidadesTrazables(ivCopia, ivOrig, clonar);
				}

				if (clonar) {
					ivCopia.clonePropertiesFrom(ivOrig);
				}
			}
		}
	}

	// Same, but additional data is optional and cloning copies only the listed quantity and edit
	// fields.
	@Override
	public void copiarItems(Valor valorDestino, Collection<? extends ItemValor> itemsValorOrigen, boolean clonar, boolean copiarUT, boolean copiarDA) {
		valorDestino.setItemsValor(new LinkedHashSet<ItemValor>());

		for (ItemValor ivOrig : itemsValorOrigen) {
			if (itemValorManager.isValid(ivOrig)) {
				ItemValor ivCopia = valorManager.addItemValor(valorDestino, ivOrig.getProducto());

				ivCopia.copyPropertiesFrom(ivOrig);

				if (copiarDA) {
					copiarDatosAdicionales((IDatosAdicionales) ivCopia, (IDatosAdicionales) ivOrig);
				}

				CommonDataProvider.getInstance().setCommonData(ivCopia);

				if (copiarUT) {
					copiarUnidadesTrazables(ivCopia, ivOrig, clonar);
				}

				if (clonar) {
					ivCopia.setCodigoExterno(ivOrig.getCodigoExterno());
					ivCopia.setCantidadVendida(ivOrig.getCantidadVendida());
					ivCopia.setCantidadEnVale(BigDecimalUtils.nullValue(ivOrig.getCantidadEnVale()));
					ivCopia.setCantidadEncargada(ivOrig.getCantidadEncargada());
					ivCopia.setCantidadPorTransferencias(ivOrig.getCantidadPorTransferencias());
					ivCopia.setCantidadPorAjusteStockOReclamos(ivOrig.getCantidadPorAjusteStockOReclamos());
					ivCopia.setCantidadPorFaltasEnOtroPedido(ivOrig.getCantidadPorFaltasEnOtroPedido());
					ivCopia.setEditado(ivOrig.getEditado());
				}
			}
		}
	}

	@Override
	public void copiarUnidadesTrazables(ItemValor ivNew, ItemValor ivOrig, boolean clonar) {
		Set<EventoTrazabilidad> etOrig = ivOrig.getEventosTrazabilidad();

		if (etOrig instanceof PersistentSet && !isInitialized(etOrig)) {
			initialize(ivOrig, etOrig);
		}

		for (EventoTrazabilidad etIVOrig : etOrig) {
			EventoTrazabilidad etIVNew = obtenerEventoTrazable(ivNew, etIVOrig);

			if (etIVNew == null) {
				etIVNew = ivNew.addEventoTrazabilidad(null);

				if (clonar) {
					etIVNew.setCantidad(etIVOrig.getCantidad());
				} else if (etIVOrig.getCantidadPendiente() != null && BigDecimalUtils.nonZero(etIVOrig.getCantidadPendiente())) {
					etIVNew.setCantidad(etIVOrig.getCantidadPendiente());
				}
				etIVNew.setUnidadTrazable(etIVOrig.getUnidadTrazable());
			} else if (clonar) {
				etIVNew.setCantidad(etIVNew.getCantidad().add(etIVOrig.getCantidad()));
			} else if (etIVOrig.getCantidadPendiente() != null && BigDecimalUtils.nonZero(etIVOrig.getCantidadPendiente())) {
				etIVNew.setCantidad(etIVNew.getCantidad().add(etIVOrig.getCantidadPendiente()));
			}

			CommonDataProvider.getInstance().setCommonData(etIVNew);
		}

		ivNew.setCantidadControladaActual(ivOrig.getCantidadControladaActual());
		ivNew.setCargadoDesdeControlMercaderia(ivOrig.isCargadoDesdeControlMercaderia());
	}

	// Matches by traceable unit.
	private EventoTrazabilidad obtenerEventoTrazable(ItemValor ivNew, EventoTrazabilidad etIVOrig) {
		for (EventoTrazabilidad et : ivNew.getEventosTrazabilidad()) {
			if (et.getUnidadTrazable().equals(etIVOrig.getUnidadTrazable())) {
				return et;
			}
		}

		return null;
	}

	@Override
	public boolean reutilizaValores(final TipoOperacion tipoOperacionNueva, final Valor comprobanteOriginal) {

		TipoValor tipoValorComprobante = getTipoOperacionManager().getTipoValorComprobante(tipoOperacionNueva, localSession.getNodoSesion());

		if (tipoOperacionNueva.reusaValoresRescatados() && comprobanteOriginal != null && tipoValorComprobante != null && tipoValorComprobante.equals(comprobanteOriginal.getTipoValor())) {
			return true;
		}

		return false;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Operacion obtenerOperacion(Operacion operacion, TipoOperacion tipoOperacion) throws Exception {

		TipoOperaValor tipoOperaValor = tipoOperacionManager.findTipoOperaValor(operacion.getComprobante().getTipoValor(), tipoOperacion);
		boolean cpteOriginalEsCpteActual = tipoOperaValor != null && tipoOperaValor.getComprobante() != null && tipoOperaValor.getComprobante();
		Operacion opNueva;
		if (cpteOriginalEsCpteActual){
			opNueva = obtenerOperacion(tipoOperacion, operacion.getComprobante(), true);
		}else{
			opNueva = obtenerOperacion(tipoOperacion, true);
			// Intenta copiar la/el cliente/proveedor del valor comprobante de
			// la operacion original unicamente si la entidad del comprobante
			// original es una entidad compatible con el comprobante nuevo
			Entidad entidadComprobanteOriginal = operacion.getComprobante().getEntidad();
			if (valorManager.permiteTipoEntidad(opNueva.getComprobante().getTipoValor(),entidadComprobanteOriginal.getTipoEntidad())){
				genericEntidadManager.setEntidadValor(opNueva.getComprobante(), entidadComprobanteOriginal);
			}
		}
		for (OperacionValor ovOrig : operacion.getOperacionesValor()) {
			Valor valor = ovOrig.getValor();
			if (valor.getId() != null) {
				valor = valorManager.merge(valor);
				valorManager.initializeAll(valor);
			}
			if (!tipoOperacionManager.perteneceTipoOperaValor(valor.getTipoValor(), opNueva.getTipoOperacion())) {
				logger.error("¡Error de configuración! " +
						"El tipo de valor "+valor.getTipoValor().getDescripcion()+" no está permitido " +
								"en la operación "+tipoOperacion.getDescripcion());
				continue;
			}
			boolean esComprobante = ovOrig.getComprobante() != null && ovOrig.getComprobante();
			if (esComprobante && cpteOriginalEsCpteActual) {
				// No agrega el comprobante de la operacion anterior si es el nuevo comprobante
				continue;
			}
			OperacionValor ovCopia;
			ovCopia = addOperacionValor(opNueva, valor);
			circuitoEstadoManager.setearEstadoDestinoUnico(ovCopia, false);
		}
		return opNueva;
	}
	
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)	
	public void initializeAll(Operacion operacion) {
		operacionValorManager.initialize(operacion, operacion.getOperacionesValor());
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			valorManager.initializeAll(ov.getValor(), true, true);
		}
		asociarItemsConvenioAItemsComprobante(operacion);
	}
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void convertirNCespontanea(OperacionVentaNotaCredito operacion) {
		Collection<OperacionValor> ovAEliminar = new ArrayList<OperacionValor>();
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			if (ov.getValor().isAnulado()) {
				ovAEliminar.add(ov);
			}
		}
		operacion.getOperacionesValor().removeAll(ovAEliminar);
		operacion.getComprobante().setComprobante(null);
	}

	@Override
	public void eliminarDatosInvalidos(Operacion operacion, TipoOperacion.FormaCierre formaCierre) {
		Set<OperacionValor> operacionesValor = operacion.getOperacionesValor();
		for (OperacionValor ov : operacionesValor) {
			Valor valor = ov.getValor();
			if (valor.getId() != null && !ov.getComprobante()) {
				// No elimina los valores persistidos que no sean comprobantes
				valorManager.eliminarPrototiposVacios(valor);
				continue;
			}
			// Para los valores no persistidos o comprobantes realiza la depuracion minima
			valorManager.eliminarItemsValorInvalidos(valor);
			valorManager.eliminarPrototiposVacios(valor);
			eliminarConceptosVaciosSegunPersistencia(valor);
		}
		eliminarOperacionesValorInvalidas(operacion);	

	}

	protected void eliminarOperacionesValorInvalidas(Operacion operacion) {
		List<OperacionValor> ovEliminar = new ArrayList<OperacionValor>();
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			boolean deleteValue = seDebeEliminar(ov);
			if (deleteValue) {
				ovEliminar.add(ov);
			}
		}
		operacion.removeAllOperacionValor(ovEliminar);

	}
	
	@Override
	public boolean seDebeEliminar(OperacionValor operacionValor){
		Valor valor = operacionValor.getValor();
		boolean valid = isValid(operacionValor);
		boolean comprobante = operacionValor.getComprobante() != null && operacionValor.getComprobante(); 
		boolean tieneMonto = BigDecimalUtils.nonZero(valor.getMontoPrincipal());
		boolean tieneDescuentos = BigDecimalUtils.nonZero(valor.getSumaDescuentos());
		boolean tieneCoberturas = BigDecimalUtils.nonZero(valor.getSumaCoberturas());
		boolean tieneValidaciones = valor.isValidado();
		boolean permiteMontoCero = valor.getSubTipoValor().getMontoCero();
		boolean deleteValue = false; 
		if (!valid) {
			deleteValue = true;
		} else if (comprobante) {
			deleteValue = false;
		} else if (!tieneMonto && !permiteMontoCero) {
			deleteValue = true;
		}
		if (tieneMonto || tieneDescuentos || tieneCoberturas || tieneValidaciones) {
			if (!permiteMontoCero && !tieneMonto) {
				logger.warn("¡Probable error de configuración! El valor "+valor.getTipoValor().getDescripcion()+" " +
						"no tiene monto y no permite monto cero, pero tiene otros datos importantes, no se puede eliminar");
			}
			deleteValue = false;
		}
		
		return deleteValue;
	}
	
	@Override
	public boolean isValid(OperacionValor opValor) {
		if (opValor.getValor() != null && opValor.getValor().getEntidad() != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean validarCantidadItems(Operacion operacion) {
		Set<? extends ItemValor> itemsValor = operacion.getComprobante().getItemsValor();
		if (!itemsValor.isEmpty() && !itemValorManager.isEmpty(itemsValor.iterator().next())) {
			return true;
		}else {
			return false;
		}
	}
	
	// Example: a new installment "2/6" following "1/6" of the same plan and entity shares its
	// orden; any other value gets the next numeric orden.
	private void asignarOrdenValor(Operacion operacion, Valor valor) {
		AbstractFormaDePago cuotaAnterior = buscarCuotaSimilarAnterior(operacion, valor);
		boolean isSiguienteCuota = isSiguienteCuota(valor, cuotaAnterior);
		if (isSiguienteCuota && cuotaAnterior.getOrden() != null) {
			valor.setOrden(cuotaAnterior.getOrden());
		} else {
			valor.setOrden(getSiguienteOrdenValor(operacion).toString());
		}
	}

	// Searches from the last entry backwards.
	private AbstractFormaDePago buscarCuotaSimilarAnterior(Operacion operacion, Valor valor) {
		if (operacion != null && valor != null && !CollectionUtils.isEmpty(operacion.getOperacionesValor())) {
			List<OperacionValor> listOV = new ArrayList<OperacionValor>(operacion.getOperacionesValor());
			Collections.reverse(listOV);
			for (OperacionValor ov : listOV) {
				if (isCuotaSimilar(valor, ov.getValor())) {
					return (AbstractFormaDePago) ov.getValor();
				}
			}
		}
		return null;
	}

	private boolean isCuotaSimilar(Valor cuotaBuscada, Valor cuotaExistente) {
		if (cuotaBuscada.isFormaDePago() && cuotaExistente.isFormaDePago() && cuotaBuscada.getEntidad() != null && cuotaBuscada.getEntidad().equals(cuotaExistente.getEntidad()) && cuotaBuscada.getPlanPago() != null && cuotaBuscada.getPlanPago().equals(cuotaExistente.getPlanPago())) {
			return true; 
		}
		return false;
	}
	
	// Codes have the form "number/total"; the next installment has the same total and a number one
	// higher. Malformed codes mean false.
	private boolean isSiguienteCuota(Valor cuotaNueva, AbstractFormaDePago cuotaAnterior) {
		if (cuotaNueva != null && cuotaAnterior != null && cuotaNueva.isFormaDePago()) {
			AbstractFormaDePago fdp = (AbstractFormaDePago) cuotaNueva;
			CuotaPlanPago cppNueva = fdp.getCuotaPlanPagoHeavy();
			CuotaPlanPago cppAnterior = cuotaAnterior.getCuotaPlanPagoHeavy();
			if (cppNueva != null && cppAnterior != null) {
				try {
					String codCuotaNva = cppNueva.getCodigo();
					String codCuotaAnt = cppAnterior.getCodigo();
					if (StringUtils.isBlank(codCuotaNva) || StringUtils.isBlank(codCuotaAnt)) {
						return false;
					}
					// Los codigos de cuota tienen la forma "numero/total"
					String[] partesAnt = codCuotaAnt.split("/");
					String[] partesNva = codCuotaNva.split("/");
					if (partesAnt.length != 2 || partesNva.length != 2) {
						return false;
					}
					int x1 = Integer.parseInt(partesAnt[0].trim());
					int y1 = Integer.parseInt(partesAnt[1].trim());
					int x2 = Integer.parseInt(partesNva[0].trim());
					int y2 = Integer.parseInt(partesNva[1].trim());
					if (y1 == y2 && x2 == x1+1) {
						return true;
					} else {
						return false;
					}
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}	
		return false;
	}

	@Override
	public Short getSiguienteOrdenValor(Operacion operacion){
		if(CollectionUtils.isEmpty(operacion.getOperacionesValor())){
			return 1;
		}else{
			short maxOrden = 0;
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				String sOrden = ov.getValor().getOrden(); 
				if(sOrden == null) {
					continue; // No se contemplan cuotas sin ordenamiento
				}
				try{
					short orden = Short.parseShort(sOrden);
					if(orden >  maxOrden){
						maxOrden = orden;
					}
				}catch (NumberFormatException e) {
					// Los ordenes no numericos se ignoran
				}
			}
			return ++maxOrden;
		}
	}
	
	/**
	 * Crea una nueva rendicion en la caja indicada.
	 * @param caja la caja donde se creara la nueva rendicion
	 * @return nueva rendicion generada
	 */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Valor crearRendicion(Caja caja) throws Exception{
		// Opens a rendición: the comprobante gets the caja, its concepts are cleared, and the
		// operation is saved.
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(TipoOperacion.ID_ABRIR_RENDICION_DE_CAJA);
		Operacion operacion = obtenerOperacion(tipoOperacion, false);
		Valor rendicion = operacion.getComprobante();
		// Rendicion a una caja
		genericEntidadManager.setEntidadValor(rendicion, caja);
		rendicion.getValoresConcepto().clear();	
		save(operacion);
		return rendicion;
	}

	@Override
	public boolean isTalonario() {
		Talonario talonario = getTalonarioCaja();
		if (talonario != null && talonario.isPropio())
			return true;
		else
			return false;
	}


	// Talonario of the rendición TipoValor for the session node.
	private Talonario getTalonarioCaja() {
		TipoValor tipoValor = valorManager.getTipoValorManager().findById(TipoValor.ID_RENDICION_CAJA);
		return talonarioManager.getTalonario(tipoValor, Arrays.asList(new Nodo[]{localSession.getNodoSesion()}));
	}
	
	@Override
	@Deprecated
	@Transactional(propagation=Propagation.REQUIRED)
	public void cerrarRendicion(Operacion operacion) throws Exception {
		Valor rendicion = operacion.getComprobante();
		rendicion.setFechaVencimiento(new GregorianCalendar());

		Nodo nodoRend = rendicion.getNodoCreacion();
		String nroRendicion = rendicion.getCodificacion();
		BigDecimal totalBillete = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion,
				Arrays.asList(TipoValor.ID_BILLETE.shortValue()), null);
		BigDecimal totalCheque = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_CHEQUE_TERCEROS.shortValue()), null);
		BigDecimal totalTarjeta = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_CUOTA_TARJETA.shortValue()), null);
		BigDecimal totalCtaCte = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_CUENTA_CORRIENTE.shortValue()), null);
		BigDecimal totalReceta = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_RECETA.shortValue()), null);
		BigDecimal totalVuelto = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_VUELTO.shortValue()), null);
		BigDecimal totalRendVuelto = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_REND_VUELTO.shortValue()), null);

		List<Short> tiposValorRend = Arrays.asList(
				TipoValor.ID_BILLETE.shortValue(), TipoValor.ID_CHEQUE_TERCEROS.shortValue(),
				TipoValor.ID_CUOTA_TARJETA.shortValue(), TipoValor.ID_CUENTA_CORRIENTE.shortValue(),
				TipoValor.ID_RECETA.shortValue(), TipoValor.ID_VUELTO.shortValue(),
				TipoValor.ID_REND_VUELTO.shortValue());
		List<Short> tiposValorExcluidos = Arrays.asList(
				TipoValor.ID_TRANSFERENCIA_A_SUCURSAL.shortValue(),
				TipoValor.ID_NOTA_DE_ANULACION_DE_TRANSFERENCIA.shortValue());
		BigDecimal totalRendicionSinTx = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion,
				tiposValorRend, tiposValorExcluidos);
		
		// Asigna los totales a los conceptos del valor
		BigDecimal totalRendicion = BigDecimal.ZERO;
		List<BigDecimal> totalesRendicion = new ArrayList<BigDecimal>(Arrays.asList(
				totalBillete, totalCheque,
				totalTarjeta, totalCtaCte, totalReceta, totalVuelto, totalRendVuelto));
		
		for (BigDecimal monto : totalesRendicion) {
			if (monto != null)
				totalRendicion = totalRendicion.add(monto);
		}
		for (ValorConcepto vc : rendicion.getValoresConcepto()) {
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA_EFECTIVO.longValue())) {
				//Total Efectivo = Billete + Vuelto + Rendicion de vuelto
				BigDecimal monto = BigDecimal.ZERO;
				if(totalBillete != null)
					monto = monto.add(totalBillete);
				if (totalVuelto != null)
					monto = monto.add(totalVuelto);
				if (totalRendVuelto != null)
					monto = monto.add(totalRendVuelto);
				vc.setMonto(monto);
				vc.setLock(Boolean.TRUE);
			}
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA_CHEQUES.longValue())) {
				vc.setMonto(totalCheque);
				vc.setLock(Boolean.TRUE);
			}
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA_TARJETAS.longValue())) {
				vc.setMonto(totalTarjeta);
				vc.setLock(Boolean.TRUE);
			}
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA.longValue())) {
				vc.setMonto(totalRendicion);
				vc.setLock(Boolean.TRUE);
			}
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA_SIN_TRANSFERENCIAS.longValue())) {
				vc.setMonto(totalRendicionSinTx);
				vc.setLock(Boolean.TRUE);
			}
		}
		valorManager.getConceptoManager().recalcularValoresConcepto(rendicion);
		valorManager.eliminarConceptosVacios(rendicion);
		save(operacion, false, true, false);
	}
	
	
	/**
	 * cierra las rendiciones correspondientes a las cajas indicadas.
	 * @param operacionCierre operacion de cierre de la rendicion
	 * @param cajasOrigen cajas cuyas rendiciones se cierran
	 * @param cajaDestino caja de la rendicion
	 * @param idSeq identificador de secuencia de la rendicion
	 * @return los datos de la rendicion asignada, o null si no se pudo cerrar
	 * @throws Exception
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public Rendicion cerrarRendicion(Operacion operacionCierre, List<Entidad> cajasOrigen, Caja cajaDestino, Long idSeq) throws Exception{
		// Returns null when no number is assigned or no start date is found.
		Rendicion datosRendicion = asignarRendicion(cajasOrigen, cajaDestino, idSeq);
		if (datosRendicion.getNumero() == null)
			return null;
		String nroRendicion = datosRendicion.getNumero().toString(); 
		Valor rendicion = operacionCierre.getComprobante();
		rendicion.setCodificacion(nroRendicion);
		rendicion.setNumeroRendicion(nroRendicion);
		Valor valor = getOperacionDao().getFechaInicioRendicion(nroRendicion, cajaDestino, localSession.getNodoSesion());
		if (valor == null)
			return null;
		rendicion.setFechaEmision(valor.getFechaEmision());
		cerrarRendicion(operacionCierre);
		return datosRendicion;
	}

	/**
	 * Retorna la operacion de cierre de la rendicion dada.
	 */
	@Override
	public Operacion getOperacionRendicion(Valor rendicion) throws Exception{
		// Builds the closing operation around the given rendición.
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(TipoOperacion.ID_CERRAR_RENDICION_DE_CAJA);
		return obtenerOperacion(tipoOperacion, rendicion);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Set<TipoOperacion> getOperacionesPosibles(Valor valor) {
		SubTipoValor subTipoValor = valor.getSubTipoValor();

		Collection<CambioEstado> cambiosEstado = circuitoEstadoManager.getCambiosEstado(subTipoValor);
		Set<TipoOperacion> tiposOperaciones = new HashSet<TipoOperacion>();
		for (CambioEstado cambioEstado : cambiosEstado) {
			 EstadoValor estadoValor = valor.getEstado();
			 EstadoValor estadoOrigen = cambioEstado.getEstadoOrigen();
			 if(!equalsEstados(estadoValor, estadoOrigen)){
				 continue;
			 } 
			 TipoOperacion tipoOperacion = (TipoOperacion) cambioEstado.getTipoOperacion();
			 if (whereIsVoucher(valor) && !isComprobante(tipoOperacion, valor.getTipoValor())) {
				continue;
			}
			 tiposOperaciones.add(tipoOperacion);
		}
		return tiposOperaciones;
	}
	
	private boolean whereIsVoucher(Valor valor){
		return TipoValorBase.ID_VALE_POS.equals(valor.getTipoValor().getId());
	}

	// Two null states count as equal.
	private boolean equalsEstados(EstadoValor estado1, EstadoValor estado2) {
		if(estado1 == null && estado2 == null || estado1 != null && estado1.equals(estado2)){
			return true;
		}
		return false;
	}

	// Comprobante TipoValor for the type at the session node.
	private boolean isComprobante(TipoOperacion tipoOperacion, TipoValor tipoValor) {
		TipoValor tipoValorComprobante = getTipoOperacionManager().getTipoValorComprobante(tipoOperacion, nodoManager.getNodoSesion());
		return tipoValorComprobante.getId().equals(tipoValor.getId());
	}

	
	@Override
	@Transactional
	public void grabarPedidoYActualizacionesStock(Pedido pedidoActivo) throws ValidationException {
		grabarPedidoYActualizacionesStock(pedidoActivo, nodoManager.getNodoSesion());
	}
	
	@Override
	@Transactional
	public void grabarPedidoYActualizacionesStock(Pedido pedidoActivo, Nodo nodo) throws ValidationException {
		List<NodoPorProducto> stockPendienteAActualizar = new ArrayList<NodoPorProducto>();
		List<Producto> productosDesdeItems = this.getProductos(pedidoActivo.getItemsValor());
		itemValorManager.getProductoManager().cleanStock(productosDesdeItems);
		itemValorManager.getProductoManager().fillStock(productosDesdeItems, nodo);
		Map<Long,NodoPorProducto> productoNxp = new HashMap<Long,NodoPorProducto>();
		boolean actualiza = true;
		Iterator iterator = pedidoActivo.getItemsValor().iterator();
		while (iterator.hasNext()) {
			ItemValor item = (ItemValor) iterator.next();
			Producto producto = item.getProducto();
			NodoPorProducto nxp = producto.getNodoPorProductoStock();
			if (nxp == null) {
				nxp = getStockManager().crearNodoPorProducto(nodo, producto, true);
				producto.getNodosPorProducto().add(nxp);
			}
			NodoPorProducto nxpAct = null;
			if (!productoNxp.containsKey(producto.getId())) {
				productoNxp.put(producto.getId(), nxp);
				nxpAct = nxp;
			} else {
				nxpAct = productoNxp.get(producto.getId());
			}
			BigDecimal faltas = item.getFaltas();
			boolean actualizaStockPendiente = true;
			if (item!=null && item.getValor() != null && item.getValor().getOperacionPadre() != null && item.getValor().getOperacionPadre().getTipoOperacion()!=null 
				&& TipoOperacion.ID_CONFIRMAR_PEDIDOS_ACTIVOS.equals(item.getValor().getOperacionPadre().getTipoOperacion().getId())) {
			    actualizaStockPendiente = false;
			    actualiza = false;
			}
			if (actualizaStockPendiente) {
				if (nxpAct.getStockPendiente() != null) {
					BigDecimal stockPend = item.getCantidadAPedir() != null ? 
							item.getCantidadAPedir().subtract(faltas) : BigDecimal.ZERO;
					logger.debug(new StringBuilder("Producto: ").append(producto.getNombre())
							.append(" Stock pendiente anterior: ").append(nxpAct.getStockPendiente())
							.append(". Stock pendiente nuevo: ").append(stockPend.add(nxpAct.getStockPendiente())).toString());
					nxpAct.setStockPendiente(nxpAct.getStockPendiente().add(stockPend));
				} else {
					BigDecimal stockPend = item.getCantidadAPedir() != null ? 
							item.getCantidadAPedir().subtract(faltas) : BigDecimal.ZERO;
					logger.debug(new StringBuilder("Producto: ").append(producto.getNombre())
							.append(" Stock pendiente anterior: ").append(BigDecimal.ZERO)
							.append(". Stock pendiente nuevo: ").append(stockPend).toString());
					nxpAct.setStockPendiente(stockPend);
				}
			}
		}
		
		if (actualiza) {
			for (NodoPorProducto nxp : productoNxp.values()) {
				stockPendienteAActualizar.add(nxp);
			}
		}
	
		pedidoActivo.setFechaAutorizacion(Calendar.getInstance());
		this.valorManager.save(pedidoActivo, true, false, true);
		this.itemValorManager.getProductoManager().getNodoPorProductoManager().save(stockPendienteAActualizar);
	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public void buscarYCrearOperacionesNoCreadas(Map<Long, ValorBase> valuesInProcess,
			Map<Long, String> valuesNotFoundMap) {

		List<Valor> valoresEstadoNoCreado = loadNonCreatedValues(valuesInProcess, valuesNotFoundMap);
		/* Si hay valores en estado "No Creado", se crean las operaciones que les corresponde. */
		if (valoresEstadoNoCreado != null && !valoresEstadoNoCreado.isEmpty()) {
			/* Por las dudas, se filtran otra vez los valores que ya están en proceso. */
			valoresEstadoNoCreado = valoresEstadoNoCreado.stream()
					.filter(v -> !valuesInProcess.containsKey(v.getId()))
					.collect(Collectors.toList());

			for (Valor v : valoresEstadoNoCreado) {
				if (v.getTipoValor()==null || v.getTipoValor().getId()==null) {
					continue;
				}
				
				valuesInProcess.put(v.getId(), v);
				
				if (TipoValorBase.ID_PEDIDO_A_PROVEEDOR.equals(v.getTipoValor().getId())) {
					Pedido pedido = (Pedido) v;
					try {
						crearEnTransaccionPropia(pedido, this::crearOperacionParaPPNoCreado);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación y actualizar stock pendiente para el Pedido (en estado NO_CREADO): ")
								.append(pedido.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_TRANSFERENCIA_A_SUCURSAL.equals(v.getTipoValor().getId())) {
					TransferenciaASucursal tx = (TransferenciaASucursal) v;
					try {
						crearEnTransaccionPropia(tx, this::crearOperacionParaTXTemporalNoCreado);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación para la Transferencia a Sucursal (en estado NO_CREADO): ")
								.append(tx.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_PRESUPUESTO.equals(v.getTipoValor().getId())) {
					Presupuesto presupuesto = (Presupuesto) v;
					try {
						crearEnTransaccionPropia(presupuesto, this::crearOperacionParaPresupuestoNoCreado);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación para el Presupuesto (en estado NO_CREADO): ")
								.append(presupuesto.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_TICKET_DE_VENTA_POS.equals(v.getTipoValor().getId())) {
					TicketVenta ticket = (TicketVenta) v;
					try {
						crearEnTransaccionPropia(ticket, this::crearOperacionParaTicketVentaPosTemporalNoCreado);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación para el Ticket de Venta POS (en estado NO_CREADO): ")
								.append(ticket.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_FACTURA_DE_VENTA_POS.equals(v.getTipoValor().getId())) {
					FacturaVenta factura = (FacturaVenta) v;
					try {
						crearEnTransaccionPropia(factura, this::crearOperacionParaFacturaVentaPosTemporalNoCreado);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación para la Factura de Venta POS (en estado NO_CREADO): ")
								.append(factura.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_VALE_POS.equals(v.getTipoValor().getId())) {
					/*
					 * Para los valores de tipo VALE POS no se crea operación; sólo se quitan de
					 * los que están en proceso.
					 */
					valuesInProcess.remove(v.getId());
				}
			}
		}
	}

	
	/**
	 * Crea la operación de un valor en estado NO_CREADO en una transacción propia, sobre el valor
	 * leído otra vez en ella: si su grabación falla se deshace sólo la suya y las demás del lote
	 * quedan grabadas. La marca de rollback que pone innerSave cae en la transacción del lote, que
	 * sólo lee.
	 */
	private <V extends Valor> void crearEnTransaccionPropia(V valor, CreacionNoCreado<V> creacion) throws Exception {
		// Exactly one of rollback or commit ends the status.
		TransactionStatus status = transactionManager.getTransaction(
				new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
		try {
			creacion.crear((V) valorManager.findById(valor.getId()));
		} catch (Exception e) {
			transactionManager.rollback(status);
			throw e;
		}
		transactionManager.commit(status);
	}

	@FunctionalInterface
	private interface CreacionNoCreado<V extends Valor> {
		void crear(V valor) throws Exception;
	}

	/**
	 * Carga hasta 10 valores en estado "No Creado" del nodo de la sesión que no estén en proceso.
	 */
	private List<Valor> loadNonCreatedValues(Map<Long, ValorBase> valuesInProcess,
			Map<Long, String> valuesNotFoundMap) {

		// The loop body always ends processing; a missing entity is recorded in valuesNotFoundMap
		// and an empty list is returned.
		List<Valor> valoresEstadoNoCreado = null;
		boolean continueProcessing = true;
		while (continueProcessing) {
			try {
				valoresEstadoNoCreado = this.valorManager.find(this.valorManager.map(
						"nodoCreacion", localSession.getNodoSesion(), 
						"estado.id", EstadoValor.NO_CREADO),
						"fechaCreacion", true, 10);
				continueProcessing = false;
			} catch (ObjectNotFoundException onfe) {
				StringBuffer sbMsg = new StringBuffer();
				sbMsg.append(new StringBuilder("No se encontró en la base de datos un registro para el objeto ")
						.append(onfe.getEntityName()).append(" con id = ")
						.append(onfe.getIdentifier()).toString());
				logger.error(new StringBuilder("Error al buscar valores en estado NO CREADO: ").append(sbMsg.toString()).toString());
				valuesNotFoundMap.put((Long) onfe.getIdentifier(), sbMsg.toString());
				
				continueProcessing = false;
			}
		}
		
		if (valoresEstadoNoCreado == null || valoresEstadoNoCreado.isEmpty()) {
			return Collections.emptyList();
		}
		
		/* Se omiten los valores que ya están en proceso. */
		valoresEstadoNoCreado = valoresEstadoNoCreado.stream()
				.filter(v -> !valuesInProcess.containsKey(v.getId()))
				.collect(Collectors.toList());
		
		return valoresEstadoNoCreado;
	}


	/**
	 * Inicializa los datos de la operación y de su comprobante.
	 */
	private void inicializarDatos(Operacion operacion, Valor comp, boolean paraVentas) throws ValidationException {
        // Sets entity and date, orden "1" for sales, and intersucursal transmission by default.
        // Zero prices come from the node sale price for sales (or BigDecimal.ONE divided by
        // BD_100) and are zero otherwise. Amounts and concepts are recalculated, the billete gets
        // concepts for sales, invalid data is removed and missing codes are assigned.
        genericEntidadManager.setEntidadValor(comp, comp.getEntidad());
        operacion.setFecha(comp.getFechaEmision() != null ? comp.getFechaEmision() : comp.getFechaCreacion());
        if (paraVentas)
            comp.setOrden("1");
        if (comp.getTipoTransmision() == null)
            valorManager.setTipoTransmision(comp, TipoTransmision.ID_INTERSUCURSAL);
        for (ItemValor iv : comp.getItemsValor()) {
        	this.itemValorManager.fillProducto(iv);
        	this.itemValorManager.getProductoManager().fillPrecio(iv.getProducto(), localSession.getNodoSesion());
            iv.setProducto(iv.getProducto());
            if (BigDecimalUtils.nullOrZero(iv.getPrecio()))
            {
                BigDecimal precio;
                if (paraVentas) {
					precio = iv.getProducto().getPrecioVentaNodo();
					if(precio == null)
						precio = BigDecimal.ONE.divide(BigDecimalUtils.BD_100);
                }
                else
                    precio = BigDecimal.ZERO;
                iv.setPrecio(precio);
            }
        }
        comp.recalcularMontosItems();
        valorManager.getConceptoManager().fillValoresConcepto(comp);
        valorManager.getConceptoManager().recalcularValoresConcepto(comp);
        valorManager.getConceptoManager().recalcularValoresConcepto(operacion, comp);
        if (paraVentas) {
        	Billete billete = getBillete(operacion);
            valorManager.getConceptoManager().fillValoresConcepto(billete);
            valorManager.getConceptoManager().recalcularValoresConcepto(billete);
        }
        eliminarDatosInvalidos(operacion,null);
        asignarCodificacionSiNoTiene(comp);
    }
	
	
	// Runs the checks as not printing and logs errors, inconsistencies and warnings.
	private void logErrors(Operacion operacion) {
		StringBuffer advertencias = new StringBuffer();
		StringBuffer inconsistencias = new StringBuffer();
		String errors = getErrors(operacion, advertencias, inconsistencias, null, false);
		if (StringUtils.isNotBlank(errors))
			logger.error(errors);
		if (StringUtils.isNotBlank(inconsistencias.toString()))
			logger.error(inconsistencias.toString());
		if (StringUtils.isNotBlank(advertencias.toString()))
			logger.warn(advertencias.toString());
	}

	
	/**
	 * Crea una operación para el valor Transferencia a Sucursal en estado NO_CREADO. 
	 */
	private void crearOperacionParaTXTemporalNoCreado(TransferenciaASucursal tx)
			throws Exception {
		/* Compruebo que los items de la TX sean ItemFactura. */
		if (tx.getItemsFactura() == null || tx.getItemsFactura().isEmpty()
				|| (tx.getItemsFactura().iterator().next() instanceof ItemFactura)) {
			// Runs only when there are no items or the first is an ItemFactura.
			Operacion opEmitirTXTemporal = obtenerOperacion(
					TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL, tx);
			boolean paraVentas = true;
			inicializarDatos(opEmitirTXTemporal, tx, paraVentas);
			save(opEmitirTXTemporal, true, true, false);
			logErrors(opEmitirTXTemporal);
		}
	}


	/**
	 * Crea la operación correspondiente y actualiza el stock pendiente si correspondiere para 
	 * el Pedido a Proveedor en estado No Creado. 
	 */
	private void crearOperacionParaPPNoCreado(Pedido pedido) throws Exception {
		// No billete; pending stock is updated before the save.
		if (pedido.getItemsPedido() == null || pedido.getItemsPedido().isEmpty()
				|| (pedido.getItemsPedido().iterator().next() instanceof ItemPedido)) {
			Operacion opConfirmarPA = obtenerOperacion(
					TipoOperacionBase.ID_CONFIRMAR_PEDIDOS_ACTIVOS, pedido);
			boolean paraVentas = false;
			inicializarDatos(opConfirmarPA, pedido, paraVentas);
			grabarPedidoYActualizacionesStock(pedido, pedido.getNodoCreacion());
			if (pedido.getItemsValorEliminados() != null && !pedido.getItemsValorEliminados().isEmpty()) {
				pedido.clearItemsValorEliminados();
	        }
			this.save(opConfirmarPA, true, true, false);
		}
	}

	
	/**
	 * Crea una operación para el valor Ticket de Ventas Temporal en estado NO_CREADO. 
	 */
	private void crearOperacionParaTicketVentaPosTemporalNoCreado(TicketVenta ticket)
			throws Exception {
		/* Compruebo que el valor sea un Ticket de Venta POS. */
		if (ticket.getItemsTicket() == null || ticket.getItemsTicket().isEmpty()
				|| (ticket.getItemsTicket().iterator().next() instanceof ItemTicketVenta)) {
			// Runs only when there are no items or the first is an ItemTicketVenta.
			Operacion opVentaConTicketTemporal = obtenerOperacion(
					TipoOperacionBase.ID_VENTA_CON_TICKET_TEMPORAL, ticket);
			boolean paraVentas = true;
			inicializarDatos(opVentaConTicketTemporal, ticket, paraVentas);
			save(opVentaConTicketTemporal, true, true, false);
			logErrors(opVentaConTicketTemporal);
		}
	}

	
	/**
	 * Crea una operación para el valor Factura de Venta POS Temporal en estado NO_CREADO. 
	 */
	private void crearOperacionParaFacturaVentaPosTemporalNoCreado(FacturaVenta factura)
			throws Exception {
		/* Compruebo que el valor sea una Factura de Venta POS. */
		if (factura.getItemsFactura() == null || factura.getItemsFactura().isEmpty()
				|| (factura.getItemsFactura().iterator().next() instanceof ItemFacturaVenta)) {
			// Runs only when there are no items or the first is an ItemFacturaVenta.
			Operacion opVentaConFacturaVentaTemporal = obtenerOperacion(
					TipoOperacionBase.ID_VENTA_CON_FACTURA_POS_TEMPORAL, factura);
			boolean paraVentas = true;
			inicializarDatos(opVentaConFacturaVentaTemporal, factura, paraVentas);
			save(opVentaConFacturaVentaTemporal, true, true, false);
			logErrors(opVentaConFacturaVentaTemporal);
		}
	}

	
	/**
	 * Crea una operación para el valor Presupuesto en estado NO_CREADO. 
	 */
	private void crearOperacionParaPresupuestoNoCreado(Presupuesto presupuesto)
			throws Exception {
		/* Compruebo que los items del valor sean de Presupuesto. */
		if (presupuesto.getItemsPresupuesto() == null || presupuesto.getItemsPresupuesto().isEmpty()
				|| (presupuesto.getItemsPresupuesto().iterator().next() instanceof ItemPresupuesto)) {
			// Runs only when there are no items or the first is an ItemPresupuesto.
			Operacion opEmitirPresupuesto = obtenerOperacion(
					TipoOperacionBase.ID_EMITIR_PRESUPUESTO, presupuesto);
			boolean paraVentas = true;
			inicializarDatos(opEmitirPresupuesto, presupuesto, paraVentas);
			save(opEmitirPresupuesto, true, true, false);
			logErrors(opEmitirPresupuesto);
		}
	}

	
	/**
	 * Le asigna la codificación al valor si es que no tiene una. 
	 */
	@Override
	public void asignarCodificacionSiNoTiene(Valor valor) throws ValidationException {
		// A value without a codification is numbered with the (false, true) setting.
		if (StringUtils.isBlank(valor.getCodificacion())) {
			valor.setAplicacionTalonario(false, true);
			this.talonarioManager.aplicarTalonario(valor);
		}
	}
	
	// Products of the given items, through the product manager.
	private List<Producto> getProductos(Collection<? extends com.brinovik.ftweb.valores.modelo.ItemValor> itemsValor) {
		return itemValorManager.getProductoManager().getProductos(itemsValor);
	}

	
	@Override
	@Deprecated
	@Transactional(propagation=Propagation.REQUIRED)
        public Operacion crearOperacionCerrarRendicion(Caja caja, String codificacion) throws Exception
        {
            // Deprecated variant that also sets INGRESADO, the code, cleared concepts and the
            // start date of the rendición.
            TipoOperacion tipoOperacion = getTipoOperacionManager().findById(TipoOperacion.ID_CERRAR_RENDICION_DE_CAJA);
            Operacion operacion = obtenerOperacion(tipoOperacion, false);
            operacion.getComprobante();
            genericEntidadManager.setEntidadValor(operacion.getComprobante(), caja);
            operacion.getComprobante().setEstado(new EstadoValor(EstadoValor.INGRESADO));
            operacion.getComprobante().setCodificacion(codificacion);
            operacion.getComprobante().getValoresConcepto().clear();
            operacion.getComprobante().setFechaVencimiento(new GregorianCalendar());

            Valor valor2 = getOperacionDao().getFechaInicioRendicion(codificacion, caja, localSession.getNodoSesion());


            if (valor2 != null) {
                operacion.getComprobante().setFechaEmision(valor2.getFechaEmision());
            }

            return operacion;
        }
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Operacion crearOperacionCerrarRendicion(Caja caja) throws Exception {
		// Plain closing operation for the caja.
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(TipoOperacion.ID_CERRAR_RENDICION_DE_CAJA);
		Operacion operacion = obtenerOperacion(tipoOperacion, false);
		operacion.getComprobante();
		this.genericEntidadManager.setEntidadValor(operacion.getComprobante(), caja);
		return operacion;
	}

	/**
	 * Asociar los items valor del convenio con los items valor del comprobante asociado.
	 * Si corresponde, asocia el objeto valor modificado con el valor original para el convenio
	 */
	@Override
	public void asociarItemsConvenioAItemsComprobante(Operacion operacion) {
		// para cada item del comprobante que esta en operacion, busco su correspondiente
		// itemValor del convenio y lo asocio
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			// The comprobante gets the operation as parent; other values drop it unless annulled
			// under an anulador. Convenios get the parent, and their items are linked to valid
			// comprobante items by occurrence.
			Valor valor = ov.getValor();
			boolean anuladoresIncompatibles = false;
			if (esValorAnuladoEnOperacionAnuladora(operacion, valor))
				anuladoresIncompatibles = true;

			if (ov.getComprobante()) {
				valor.setOperacionPadre(operacion);
			} else {
				if(!anuladoresIncompatibles)
					valor.setOperacionPadre(null);
			}
			if (valor instanceof Convenio) {
				if (!ov.getComprobante()) {
					Convenio convenio = (Convenio) valor;
					if(anuladoresIncompatibles)
						continue;
					convenio.setOperacionPadre(operacion);

					// este convenio no es el comprobante de la operacion
					for (ItemValor itemValorComprobante : operacion.getComprobante().getItemsValor()) {
						if (valorManager.getItemValorManager().isValid(itemValorComprobante)) {
							ItemConvenio itemConvenio = (ItemConvenio) convenio.findItemValor(
									itemValorComprobante.getNumeroOcurrencia());
							if (itemConvenio != null)
								itemConvenio.setItemValorModificado(itemValorComprobante);
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean aplicaValidacionLimites(Operacion operacion) {
		// Limits apply only to the listed sales, credit and debit note, and vale types.
		Long tipoOperacion = operacion.getTipoOperacion().getId();
		if(!tipoOperacion.equals(TipoOperacion.ID_NOTA_DE_CREDITO_POS) 
				&& !tipoOperacion.equals(TipoOperacion.ID_NOTA_DE_CREDITO_POS_TEMPORAL)
				&& !tipoOperacion.equals(TipoOperacion.ID_NOTA_DE_DEBITO)
				&& !tipoOperacion.equals(TipoOperacion.ID_EMITIR_VALE)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_FACTURA_POS)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_FACTURA_POS_TEMPORAL)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_TICKET_POS)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public Long getNextCierreCajaSequence() throws ValidationException {
		// Next cierre de caja sequence from the DAO.
		return getOperacionDao().getNextCierreCajaSequence();
	}
	
	@Override
	public Collection<Valor> actualizarCodificacionCuentaCorriente(OperacionValor operacionValor) {
		// Same rule as the private variant, but it uses the given value's codification and letter,
		// does not save, and logs failures per value.
		final Collection<Valor> valoresCtaCte = new ArrayList<Valor>(1);
		
		final Valor v = operacionValor.getValor();
		final Operacion operacion = operacionValor.getOperacion();
		
		final String tipoComprobante = v.getTipoValor().getCodigoIva();
		String letraComprobante = v.getLetraFactura();
		if(StringUtils.isBlank(letraComprobante)) {
			letraComprobante = " "; //blanco para que sea una letra
		}
		final String codificacion = v.getCodificacion();

		for (OperacionValor opVal : operacion.getOperacionesValor()) {
			try {
				Valor valor = opVal.getValor();
				if(IDS_TV_CC.contains(valor.getTipoValor().getId())) {
					boolean registrarCodificacion = false;
					if(!operacion.getComprobante().isAnulador()) {
						registrarCodificacion = true;
					}
					if(operacion.getComprobante().isAnulador() && valor.isAnulador()) {
						registrarCodificacion = true;
					}
					if(registrarCodificacion) {
						valor.setCodificacion(tipoComprobante + " " + letraComprobante + codificacion);
						valoresCtaCte.add(valor);
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			} 
		}
		return valoresCtaCte;
	}
	
	/**
	 * Definimos qué tipo de precio vamos a usar
	 * @param operacion
	 */
	@Override
	public void recalcularTipoPrecioVentaParaOperacion(Operacion operacion){
		Short idNuevoTipoPrecio = null;
		NodoPorEntidad.TipoPrecio nuevoTipoPrecio = null;
		Nodo nodoConTipoPrecio = null;
		NodoPorEntidad nodoPorEntidadConTipoPrecio = null;
		ObraSocial obraSocialConTipoPrecioSugeridoEnNxOS = null;
		
		//
		// CRITERIO 1: si existe una relación NodoXObraSocial para este par OS y nodo con tipo precio SUGERIDO ...
		//		...entonces: se usará el precio sugerido
		// 
		obraSocialConTipoPrecioSugeridoEnNxOS = convenioManager.getObraSocialConTipoPrecioSugeridoEnNxOS(operacion);
		if(obraSocialConTipoPrecioSugeridoEnNxOS!=null){
			nuevoTipoPrecio = NodoPorEntidad.TipoPrecio.PRECIO_SUGERIDO;
		} else {
			Entidad entidadVenta = (operacion.getComprobante()!=null ? operacion.getComprobante().getEntidadHeavy(): null);

			//
			// CRITERIO 2: si la entidad a la que se le va a vender es un nodo y éste nodo tiene un tipo precio definido en su configuración
			//		...entonces: se usará el tipo precio 
			// 
			if(entidadVenta!=null && entidadVenta.isTipoEntidadNodo()){
				Nodo nodo = (Nodo)entidadVenta;
				idNuevoTipoPrecio = nodo.getTipoPrecio(); //este TP se utilizará (si es que está definido)
				nodoConTipoPrecio = nodo;
			}
			
			//
			// CRITERIO 3: si el criterio 2 no está definido se busca un nodo desde el primer convenio
			//		...entonces: se usará el tipo precio "Tipo de Precio" del convenio (si es que está definido)
			//
			if(idNuevoTipoPrecio==null){
				nodoPorEntidadConTipoPrecio = convenioManager.getNodoPorEntidadConTipoPrecioPara1erConvenio(operacion);
				if(nodoPorEntidadConTipoPrecio!=null){
					idNuevoTipoPrecio = nodoPorEntidadConTipoPrecio.getTipoPrecio();
				}
			}
			
			//
			// CRITERIO 4-DEFAULT: si no se pudo definir un tipo precio con los criterios 2 y 3 se seleccionará "PRECIO DE VENTA" 
			//
			if(idNuevoTipoPrecio==null){
				idNuevoTipoPrecio = NodoPorEntidad.TipoPrecio.PRECIO_VENTA.getId();
			} 
			
			nuevoTipoPrecio = NodoPorEntidad.TipoPrecio.get(idNuevoTipoPrecio);
		}
		
		// Only the source of the chosen criterion is recorded; the others stay null.
		operacion.setTipoPrecioVentaConfigurado(nuevoTipoPrecio);
		operacion.setNodoConTipoPrecio(nodoConTipoPrecio);
		operacion.setNodoPorEntidadConTipoPrecio(nodoPorEntidadConTipoPrecio);
		operacion.setObraSocialConTipoPrecioSugeridoEnNxOS(obraSocialConTipoPrecioSugeridoEnNxOS);
	}
	
	@Override
	public boolean operacionAplicaPreparacion(Operacion operacion) {
		// The devolución or preparación config type must permit the comprobante, and the operation
		// type must permit the preparation TipoValor.
		TipoOperacion to = null;
		if(operacion.isAnulacion()){
			to = tipoOperacionManager.findById(TipoOperacion.ID_CFG_GENERAR_EVENTO_DEVOLUCION);
		} else {
			to = tipoOperacionManager.findById(TipoOperacion.ID_CFG_GENERAR_EVENTO_PREPARACION);
		}
		TipoValor tv = valorManager.getTipoValorManager().findById(TipoValor.ID_PREPARACION);
		if(tipoOperacionManager.perteneceTipoOperaValor(operacion.getComprobante().getTipoValor(), to) &&
			tipoOperacionManager.perteneceTipoOperaValor(tv, operacion.getTipoOperacion())){
			return true;
		}
		return false;
	}
	
	@Override
	public void reasociarValoresInformativos(Operacion operacionOrigen, Operacion operacionDestino){
		// Links saved vale POS, presupuesto and remito values missing from the destination.
		for (OperacionValor ovOrigen : operacionOrigen.getOperacionesValor()) {
			Valor valor = ovOrigen.getValor();
			Long idValor = valor.getId();
			if(idValor==null) continue;
			Long idTV = valor.getTipoValor().getId();
			if(TipoValor.ID_VALE_POS.equals(idTV) ||
					TipoValor.ID_PRESUPUESTO.equals(idTV) || 
					TipoValor.ID_REMITO_A_CLIENTE.equals(idTV)){
				boolean existe = false;
				for (OperacionValor ovDestino : operacionDestino.getOperacionesValor()) {
					if(idValor.equals(ovDestino.getValor().getId())){
						existe = true;
						break;
					}
				}
				if(!existe){
					addOperacionValor(operacionDestino, valor);
					logger.debug("Se asoció el valor " + valor + " a la nueva operación clonada.");
				}
			}
		}
	}
	
	@Override
	public void agregar5CentavosAEfectivo(OperacionAdapter operacionAdapter) {
		// Example: all amounts zero and zero not allowed: the first item's discount becomes d
		// minus five cents and the amount becomes five cents, then concepts are recalculated.
		if (todosImportesCero(operacionAdapter) && !permiteImporteCero()) {
			// se aplica un recargo de 5 centavos para que pueda realizarse la operación
			final OperacionValorAdapterConvenio formaDePagoPredeterminada = operacionAdapter.getFormaDePagoFinalNoEditable();
			if(formaDePagoPredeterminada == null) {
				return;
			}
			
			final List<Short> numerosDeOcurrencia = operacionAdapter.getNumerosDeOcurrencia();
			if(numerosDeOcurrencia.isEmpty()) {
				return; 
			}
			
			final BigDecimal cincoCentavos = BigDecimalUtils.BD_5CENTS;
		
			final Short firstItemNumber = numerosDeOcurrencia.get(0);
			final BigDecimal descuentoAfiliado = formaDePagoPredeterminada.getDescuentoAfiliado(firstItemNumber);
			formaDePagoPredeterminada.setDescuentoAfiliado(firstItemNumber, descuentoAfiliado.subtract(cincoCentavos));
			formaDePagoPredeterminada.setMontoPrincipal(cincoCentavos);
			
			logger.warn("Se aplicó un recargo automático de 5 centavos debido a que régimen fiscal vigente no permite importe cero.");
			
			valorManager.getConceptoManager().recalcularValoresConcepto(formaDePagoPredeterminada.getPrimerValor());
			valorManager.getConceptoManager().recalcularValoresConcepto(operacionAdapter.getOperacion(), operacionAdapter.getComprobante());
		}
	}
	
	/**
	 * @param operacionAdapter
	 * @return false si alguno de los montos principales es distinto de cero
	 */
	private boolean todosImportesCero(OperacionAdapter operacionAdapter) {
		// False as soon as one principal amount is non-zero.
		final List<OperacionValorAdapter> ovaList = operacionAdapter.getOperacionesValorAdapter();
		boolean todosImportesCero = true;
		for (OperacionValorAdapter ova : ovaList) {
			if (BigDecimalUtils.nonZero(ova.getMontoPrincipal())) {
				todosImportesCero = false;
				break;
			}
		}
		return todosImportesCero;
	}
	
	// Parameter allowing comprobantes with a zero amount.
	private boolean permiteImporteCero() {
		return Parametro.getManagerInstance().getPermitirComprobanteImporteCero();
	}
	
	private Boolean existeReglaSegunCierre(short motor, short cierre) {
		// True when any active rule of that motor and cierre exists for the session node.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("estado.id", Estado.ACTIVO);
		map.put("nodoCreacion", localSession.getNodoSesion());
		map.put("tipo", motor);
		map.put("cierre", cierre);
		List<ReglaPreparacion> reglas = reglaPreparacionManager.find(map);
		if(reglas!=null && !reglas.isEmpty()){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void quitar5CentavosAEfectivo(OperacionAdapter operacionAdapter) {
		// Example: an amount of 0.05 with discount -0.05 goes back to 0 and 0.
		final OperacionValorAdapterConvenio formaDePagoPredeterminada = operacionAdapter.getFormaDePagoFinalNoEditable();
		final List<Short> numerosDeOcurrencia = operacionAdapter.getNumerosDeOcurrencia();
		if(formaDePagoPredeterminada == null || numerosDeOcurrencia.isEmpty()) {
			return;
		}
		
		final BigDecimal cincoCentavos = BigDecimalUtils.BD_5CENTS;
		
		final Short firstItemNumber = numerosDeOcurrencia.get(0);
		final BigDecimal descuentoAfiliado = formaDePagoPredeterminada.getDescuentoAfiliado(firstItemNumber);
		
		// Both values must match, so a real 5-cent payment without the -0.05 discount is left
		// alone. Both the principal and the discount are reset.
		if(
			BigDecimalUtils.equals(formaDePagoPredeterminada.getMontoPrincipal(), cincoCentavos) && 
			BigDecimalUtils.equals(descuentoAfiliado, cincoCentavos.negate())) {
			// hay un descuento que agrega 5 centavos... en el cual coinciden los valores 
			// entonces se restaura a 0 el monto
			formaDePagoPredeterminada.setMontoPrincipal(BigDecimal.ZERO);
			formaDePagoPredeterminada.setDescuentoAfiliado(firstItemNumber, descuentoAfiliado.add(cincoCentavos));
		}
	}
	
	@Override
	public void fillTiposSubTiposValorFormasDePago(Operacion operacion, List<TipoValor> tiposValor, List<SubTipoValor> subTiposValor, List<SubTipoValor> subTiposValorFormaPago) {
		final Set<TipoOperaValor> tiposOperaValor = operacion.getTipoOperacion().getTiposOperaValor();
		for (TipoOperaValor tov : tiposOperaValor) {
			
			final TipoValor tv = tov.getTipoValor();
			if(tiposValor != null) {
				tiposValor.add(tv);
			}
			
			final List<SubTipoValor> subTiposValorNodo = getFiltroPorNodoManager().filtrarPorNodo(tv.getSubTiposValor(), nodoManager.getNodoSesion());
			for (SubTipoValor stv : subTiposValorNodo) {
				
				if(subTiposValor != null && !subTiposValor.contains(stv)) {
					subTiposValor.add(stv);
				}
				if(subTiposValorFormaPago != null && !tov.getComprobante() &&
						AbstractFormaDePago.TIPOS_VALOR.contains(tv.getId()) && !subTiposValorFormaPago.contains(stv)) {
					subTiposValorFormaPago.add(stv);
				}
			}
		}
		if(tiposValor != null) {
			Collections.sort(tiposValor);
		}
		if(subTiposValor != null) {
			Collections.sort(subTiposValor);
		}
		if(subTiposValorFormaPago != null)	{
			Collections.sort(subTiposValorFormaPago);
		}
	}
	
	@Override
	public OperacionValor crearValorEnOperacion(Operacion operacion, SubTipoValor subTipoValor, Entidad entidad, String orden) {
		final Valor valor = valorManager.crearValor(subTipoValor);
		genericEntidadManager.setEntidadValor(valor, entidad);
		final OperacionValor ov = addOperacionValor(operacion, valor);
		valor.setOrden(orden != null ? orden : getSiguienteOrdenValor(operacion).toString());
		try {
			circuitoEstadoManager.setearEstadoDestinoUnico(ov, true);
		} catch (Exception e) {
			logger.error("Imposible crear valor", e);
			throw new RuntimeException(e);
		}
		valorManager.getConceptoManager().fillValoresConcepto(valor);
		return ov;
	}
	
	@Override
	public List<Entidad> entidadesProtegidas(Operacion operacion) {
		// Obtengo todas las entidades de la operación:
		List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacion);
		// Pongo todas las relaciones de nodo por entidad de todas las entidades:
		clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(entidadesOperacion, localSession.getNodoSesion());
		// Recorro todas las entidades.
		List<Entidad> entidadesProtegidas = new ArrayList<Entidad>();
		for (Entidad e : entidadesOperacion) {
			boolean protegido = false;
			for (NodoPorEntidad nxe : e.getNodosPorEntidad()) {
				if(nxe.getProtegido().equals((short)1)) {
					protegido = true;
					break;
				}
			}
			if(protegido) {
				entidadesProtegidas.add(e);
			}
		}
		return entidadesProtegidas;
	}

	@Override
	public void descontarCantidadesAlFacturarRemPre(Operacion operacionRescatada, Operacion operacionNueva) {
		final Valor valorRescatado = operacionRescatada.getComprobante();
		final Long idTipoOperacionRescatada = operacionRescatada.getTipoOperacion().getId();
		if( TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacionRescatada) 
				|| TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacionRescatada)
				|| TipoOperacion.ID_GENERAR_PRESUPUESTO_INTERNO.equals(idTipoOperacionRescatada)
				|| TipoOperacion.ID_FUSIONAR_PRESUPUESTOS_INGRESADOS.equals(idTipoOperacionRescatada)
				|| TipoOperacion.ID_EMITIR_PRESUPUESTO_LICITACION.equals(idTipoOperacionRescatada)
				|| TipoOperacion.ID_GENERAR_CANASTO.equals(idTipoOperacionRescatada)) {
			//Si viene un remito hay que descontar todas las cantidades repuestas.
			final boolean esCanasto = TipoOperacion.ID_GENERAR_CANASTO.equals(idTipoOperacionRescatada);
			
			final Set<ItemValor> itemsEliminar = new HashSet<ItemValor>();
			Valor comprobanteNuevo = operacionNueva.getComprobante();
			if(TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacionRescatada)) {
				comprobanteNuevo.setRepuesto(true);
			}
			for (ItemValor iv : comprobanteNuevo.getItemsValor()) {
				ItemValor ivr = valorRescatado.findItemValor(iv.getNumeroOcurrencia());
				if(ivr == null) {
					// Item no encontrado
					continue;
				}
				if(ivr.getCantidadFacturadaORemitida() == null){
					ivr.setCantidadFacturadaORemitida(BigDecimal.ZERO);
				}
				
				if(esCanasto) {
					if(operacionRescatada.isControlado()) {
						// el item se cargó desde el control de mercadería
						if(ivr.isCargadoDesdeControlMercaderia() && BigDecimalUtils.biggerThan(ivr.getCantidadControladaActual(), BigDecimal.ZERO)) {
							iv.setCantidad(ivr.getCantidadControladaActual());
							itemValorManager.addItemValorOrigen(ivr, iv, iv.getCantidad());
						} else {
							itemsEliminar.add(iv);
						}
					}
				} else if(BigDecimalUtils.biggerThan(ivr.getCantidad(),ivr.getCantidadFacturadaORemitida())){
					iv.setCantidad(ivr.getCantidad().subtract(ivr.getCantidadFacturadaORemitida()));
					itemValorManager.addItemValorOrigen(ivr, iv, iv.getCantidad());
				} else {
					itemsEliminar.add(iv);
				}
			}
			if(!itemsEliminar.isEmpty()) {
				comprobanteNuevo.getItemsValor().removeAll(itemsEliminar);
			}
		}
	}

	@Override
	public void facturarRemitoDePresupuesto(Operacion operacionNueva, Operacion operacionRescatada, boolean actualizarPrecios) throws Exception {
		final Valor comprobanteRescatado = operacionRescatada.getComprobante();
		final boolean esRemito = TipoValor.ID_REMITO_A_CLIENTE.equals(comprobanteRescatado.getTipoValor().getId());
		if(!esRemito) {
			return;
		}
		
		final Valor compVentaNuevo = operacionNueva.getComprobante();
		if(!TipoValor.ID_TICKET_DE_VENTA_POS.equals(compVentaNuevo.getTipoValor().getId()) &&
				!TipoValor.ID_FACTURA_DE_VENTA_POS.equals(compVentaNuevo.getTipoValor().getId()) && 
					!TipoValor.ID_FACTURA_DE_CREDITO_MIPYME.equals(compVentaNuevo.getTipoValor().getId())) {
			return;
		}
		
		Valor presupuesto = null;
		presupuesto = (Valor) operacionRescatada.getValor(TipoValor.ID_PRESUPUESTO);
		
		if(presupuesto == null) {
			return; 
		}
		
		//TODO ver si este criterio no complica...
		final Operacion operacionPresupuesto = findOperacionCreadora(presupuesto, EstadoValor.INGRESADO);
		if(operacionPresupuesto == null) {
			return; 
		}
	
		final boolean itemsEquivalentes = itemValorManager.itemsEquivalentes(operacionPresupuesto.getComprobante(), comprobanteRescatado);
		copiarValoresDeOperacion(operacionPresupuesto, operacionNueva, itemsEquivalentes, false, false, true);
		if(!itemsEquivalentes) {
			itemValorManager.copiarCantidadesYDescuentos(operacionPresupuesto.getComprobante(), operacionNueva.getComprobante());
		}

		if(esRemito && itemsEquivalentes) {
			int i = 0;
		}
	}
	
	@Override
	public List<Date> getFechasDesdeHastaRendicion(String numeroRendicion) {
		List<Object[]> result = getOperacionDao().getFechasDesdeHastaRendicion(nodoManager.getNodoSesion(), numeroRendicion);
		if(result != null && !result.isEmpty()){
			List<Date> fechas = new ArrayList<Date>();
			Object [] resultado = result.get(0);
			if(result.get(0)[0] != null){
				fechas.add((Date) result.get(0)[0]);
			}
			if(result.get(0)[1] != null){
				fechas.add((Date) result.get(0)[1]);
			}
			return fechas;
		} else {
			return null;
		}
	}

	
	@Override
	public void prepararRescateOperacion (Operacion operacion, Valor valorRescatado) throws ValidationException 
	{
		boolean parcial = false;
		if (operacion instanceof IOperacionVentaRescatable)
		{
			IOperacionVentaRescatable ovRescatable = (IOperacionVentaRescatable)operacion;
			Long idTipoValorRescatado = valorRescatado.getTipoValor().getId();
			if (!ovRescatable.getIdTipoValorDondeAplican().contains(idTipoValorRescatado))
			{
				return;
			}
			
			Valor comprobante = operacion.getComprobante();
			Set<? extends ItemValor> itemsRescatados = valorRescatado.getItemsValor();
			
			itemValorManager.fillItemsValorRelacionOrigen(itemsRescatados);

			for(ItemValor ivr : itemsRescatados)
			{
				ItemValorRelacion ivrOrigen = comprobante.findItemValorRelacionOrigen(ivr);
				
				ItemValor itemValor = null;
				if (ivrOrigen != null)
				{
				  itemValor = ivrOrigen.getItemValorDestino();
				}
				else if (TipoValor.ID_VALE_POS.equals(comprobante.getTipoValor().getId()))
				{
					//Vale POS obtiene el item por numero de ocurrencia, no tiene relacion almacenada
					itemValor = comprobante.findItemValor(ivr.getNumeroOcurrencia());
				}

				BigDecimal nuevaCantidadResuelta = BigDecimal.ZERO;
				BigDecimal cantResuelta = BigDecimal.ZERO;
				if (itemValor != null)
				{
					if (ivr.getCantidadEncargada() != null)
					{
						//Para lo encargado
						cantResuelta = ivr.getCantidadEncargada();
					}
					
					//Para remitos o presupuestos que guardaron un numero de cantidad facturada o remitida
					if (Remito.TIPO_VALOR.equals(idTipoValorRescatado) ||
							Presupuesto.TIPO_VALOR.equals(idTipoValorRescatado)||
							TipoValor.ID_PRESUPUESTO_INTERNO.equals(idTipoValorRescatado))
					{
						if (ivr.getCantidadFacturadaORemitida() != null)
						{
							cantResuelta = ivr.getCantidadFacturadaORemitida();
						}
					}

					if (ivrOrigen != null)
					{
					  nuevaCantidadResuelta = cantResuelta.add(ivrOrigen.getCantidad());
					}
					else
					{
						//Caso pos, que no usa el mecanismo de item valor relacion
						nuevaCantidadResuelta = cantResuelta.add(itemValor.getCantidad());
					}

					if (BigDecimalUtils.biggerThan(nuevaCantidadResuelta , ivr.getCantidad()))
					{
						throw new ValidationException("La cantidad a resolver supera a la total definida en la operacion rescatada ");
					}
					
					if (Remito.TIPO_VALOR.equals(idTipoValorRescatado)||
							Presupuesto.TIPO_VALOR.equals(idTipoValorRescatado)||
							TipoValor.ID_PRESUPUESTO_INTERNO.equals(idTipoValorRescatado))
					{
						ivr.setCantidadFacturadaORemitida(nuevaCantidadResuelta);
					}

				}
				if (!parcial && ((itemValor == null && BigDecimalUtils.notEquals(ivr.getCantidad(), ivr.getCantidadFacturadaORemitida())) ||
						(BigDecimalUtils.notEquals(ivr.getCantidad(), nuevaCantidadResuelta) && itemValor != null)))
				{
					parcial = true;
				}
				
				//toma las cantidades a facturar de los valores de los que se crearon 
				if (itemValor != null )
				{
					itemValorManager.initialize(ivr, ivr.getEventosTrazabilidad());

					
					for(EventoTrazabilidad pt : ivr.getEventosTrazabilidad() )
					{
						BigDecimal cantidad = BigDecimal.ZERO;
						if (BigDecimalUtils.nullOrZero(pt.getCantidadPendiente()))
						{
							continue;
						}
						
						for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad())
						{
							if (et.getUnidadTrazable().equals(pt.getUnidadTrazable()))
							{
								//Cargo siempre la cantidad definida en el evento de trazabilidad
								cantidad  = et.getCantidad();
								break;
							}
						}
						BigDecimal saldoPendiente = pt.getCantidadPendiente().subtract(cantidad);
						if (BigDecimalUtils.positive(saldoPendiente))
						{
						  pt.setCantidadPendiente(saldoPendiente);
						}
						else
						{	
							pt.setCantidadPendiente(BigDecimal.ZERO);
						}
					}
				}
			}
			
			EstadoValor estadoNuevo = null;
			if (parcial)
			{
				Long estadoParcial = ovRescatable.getEstadoParcial(valorRescatado.getTipoValor());
				if (estadoParcial != null)
				{
				  estadoNuevo = estadoValorManager.findById(estadoParcial);
				}
			}
			else
			{
				Long estadoTotal = ovRescatable.getEstadoTotal();
				if (estadoTotal != null)
				{
				  estadoNuevo = estadoValorManager.findById(estadoTotal);
				}
			}
			if (estadoNuevo != null)
			{
				try
				{
				  operacion.getOperacionValor(valorRescatado).setEstado(estadoNuevo);
				}
				catch (Exception E)
				{
					valorRescatado.setEstado(estadoNuevo);
					System.out.println (E.getMessage());
				}
			}
		}
	}


	@Override
	public BigDecimal totalValorPorRendicion(Long tipoValor, String rendicion, Nodo nodo) throws Exception
	{
		// Total of one type for a rendición.
		return getOperacionDao().cierreCajaMonto(nodo, rendicion, Arrays.asList(tipoValor.shortValue()),null);
	}
	
	@Override
	public void validarPeriodoIVA(Operacion operacion)
	{
		try
		{
			contabilidadManager.imputarIva(operacion, false);
		}
		catch (NingunPeriodoIvaException e)
		{
			logger.error(e.getMessage(), e);
			operacion.addWarning(e.getMessage());
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			operacion.addWarning(e.getMessage());
		}
	}
	
	@Override
	public Parametros.GenerarOperacionIntersucursal debeGenerarOperacionIntersucursal(
			Operacion operacionRescatada, Valor comp) {
				
		IParametroProvider paramMan = Parametro.getManagerInstance();
		
		if (CollectionUtils.isEmpty(comp.getItemsValor())
				|| paramMan.isGenerarOperacionIntersucursalNUNCA() || !tieneRolNodo(comp.getEntidad())) { //parametro triestado GenerarOpIntersucursal: NUNCA   PREGUNTA    SIEMPRE
			
 			return Parametros.GenerarOperacionIntersucursal.NUNCA;
		}
		
		final boolean vieneDeTemporal = isEstadoOrigenTemporal(comp);
		
		if (tieneNroComprobanteOrigen(comp) && !vieneDeTemporal) {
			return Parametros.GenerarOperacionIntersucursal.NUNCA;
		}
		
		if (vieneDeTemporal && StringUtils.isNotBlank(comp.getNumeroResumenPrevio())) {
			return Parametros.GenerarOperacionIntersucursal.NUNCA;
		}
		
		if (comp.isTipoTransmisionIntersucursal() || vinoDeOperacionIntersucursal(operacionRescatada)) {
			return Parametros.GenerarOperacionIntersucursal.NUNCA;
		}			
		
		if (paramMan.isGenerarOperacionIntersucursalSIEMPRE()) {
			return Parametros.GenerarOperacionIntersucursal.SIEMPRE;
		}
		
		if (Parametro.getManagerInstance().isGenerarOperacionIntersucursalPREGUNTA()) {
			return Parametros.GenerarOperacionIntersucursal.PREGUNTA;
		}
		
		return Parametros.GenerarOperacionIntersucursal.NUNCA;

	}

	// True when the origin state is temporal.
	public boolean isEstadoOrigenTemporal(Valor comprobante)
	{
		if (comprobante.getEstadoOrigen() != null && comprobante.getEstadoOrigen().isTemporal()) {
			return true;
		}
		return false;
	}	
	
	
	// Nodo entities, or clientes or proveedores related to a node.
	public boolean tieneRolNodo(Entidad entidad) {
		if (!entidad.isTipoEntidadNodo()) {
			if (!isClienteConRolNodo(entidad) && !isProveedorConRolNodo(entidad)) {
				return false;
			}
		}
		return true;
	}

	// Factura with a non-blank origin number.
	private boolean tieneNroComprobanteOrigen(Valor comprobante) {
		final boolean tieneNroComprobanteOrigen = comprobante instanceof Factura
				&& StringUtils.isNotBlank(((Factura) comprobante).getNroComprobanteOrigen());
		return tieneNroComprobanteOrigen;
	}
	
	// Cliente related to a node.
	private boolean isClienteConRolNodo(Entidad entidad) {
		if (entidad.isTipoEntidadCliente()) {

			Entidad nodoCandidato = genericEntidadManager.getAppropriateNodoByEntidadRelacionWithCliente(entidad);
			if (nodoCandidato != null) {
				if (nodoCandidato.isTipoEntidadNodo()) {
					return true;
				}
			}
		}
		return false;
	}

	// Proveedor related to a node.
	private boolean isProveedorConRolNodo(Entidad entidad) {
		if (entidad.isTipoEntidadProveedor()) {
			Entidad nodoCandidato = genericEntidadManager.getAppropriateNodoByEntidadRelacionWithProveedor(entidad);
			if (nodoCandidato != null) {
				if (nodoCandidato.isTipoEntidadNodo()) {
					return true;
				}
			}
		}
		return false;
	}
	
	// Unsaved operations never count.
	protected boolean vinoDeOperacionIntersucursal(Operacion operacion) {
		if (operacion == null || operacion.getId() == null) {
			return false;
		}
		
		if (operacion.getComprobante().isTipoTransmisionIntersucursal()) {
			return true;
		}
		
		Collection<Valor> comprobantesOrigen = getComprobantesOrigen(operacion);
		
		if (comprobantesOrigen == null || comprobantesOrigen.isEmpty()) {
			return false;
		}
		
		for (Valor compOrigen : comprobantesOrigen) {
			if (compOrigen.isTipoTransmisionIntersucursal()) {
				return true;
			}
			if (tieneNroComprobanteOrigen(compOrigen)) {
				return true;
			}
		}
		
		return false;
	}

	public Collection<Valor> getComprobantesOrigen(Operacion operacion) {
		// Comprobantes the value manager reports as origins of the operation.
		return valorManager.getComprobantesOrigen(operacion.getId());
	}

	@Override
	public ITipoBasicNodoManager<EstadoValor> getEstadoValorManager() {
		return estadoValorManager;
	}


	@Override
	public void crearOperacionTomarPresupuesto(Presupuesto presupuesto) throws Exception
	{
		if (presupuesto.getItemsPresupuesto()==null || presupuesto.getItemsPresupuesto().isEmpty() || 
				(presupuesto.getItemsPresupuesto().iterator().next() instanceof ItemPresupuesto) )
		{
			presupuesto.setEstado(new EstadoValor(EstadoValor.EN_PREPARACION));
			Operacion opTomarPresupuesto = obtenerOperacion(TipoOperacionBase.ID_TOMAR_PRESUPUESTO, presupuesto);
			boolean paraVentas = false;
			
			inicializarDatos(opTomarPresupuesto, presupuesto, paraVentas);
			
			save(opTomarPresupuesto,true,true,false);
			logErrors(opTomarPresupuesto);
		}
	}
		
	
	@Override
    public boolean tienePrecioPPP(Operacion operacion)
    {
        /* Si hay algún problema al obtener el tipo de precio del cliente,
         * se considera que no lo tiene.
         */
        try
        {
            for(OperacionValor ov : operacion.getOperacionesValor())
            {
                Valor v =  ov.getValor();
                if (v.getCliente() != null && v.getCliente().getNodoPorEntidad() != null
                        && v.getCliente().getNodoPorEntidad().getTipoPrecio() != null)
                {
                    NodoPorEntidad.TipoPrecio tipoPrecioCliente = NodoPorEntidad.TipoPrecio.get(v.getCliente().getNodoPorEntidad().getTipoPrecio());
                    operacion.setTipoPrecioVentaConfigurado(tipoPrecioCliente);
                    return true;
                }
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

	
    @Override
    public Operacion prepararOperacion(Long tipoOperacion, List<Valor> comprobantes) throws Exception 
    {
        Operacion operacion = obtenerOperacion(tipoOperacion);
        CommonDataProvider.getInstance().setCommonData(operacion);
        EntidadThin entidadNodo =
        		genericEntidadManager.findThinById(nodoManager.getNodoSesion().getId());
        operacion.getComprobante().setEntidad(entidadNodo);
        
        comprobantes.stream().forEach(comp -> {
            try {
                // Se asegura de que al generar la operacion pueda encontrar un estado destino, sino la marca como error
                Collection<CambioEstado> cambiosEstado = circuitoEstadoManager.obtenerEstadosDestino(comp, operacion.getTipoOperacion(), comp.getEstado());
                if (cambiosEstado.isEmpty())
                {
                    String messageError = new StringBuilder("Posible error de configuración, no se encontró estado destino permitido para el valor: ").
                            append(comp.getId()).append(", tipo valor: ").append(comp.getTipoValor().getId()).append("-").
                            append(comp.getTipoValor().getDescripcion()).append( ", operación: ").append(operacion.getTipoOperacion().getId()).
                            append("-").append(operacion.getTipoOperacion().getDescripcion()).toString();

                    operacion.addError(messageError);
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            // Agrega el comprobante a la operacion 
            addOperacionValor(operacion, comp);
        });
        
        return operacion;
    }
    
    // Saved values, and new ones whose subtype allows zero, lose only non-principal empty
    // concepts.
    private void eliminarConceptosVaciosSegunPersistencia(Valor valor)
    {
        // a new valor whose subtype allows an amount of zero keeps its principal concept at zero
        if(valor.getId() == null && !BooleanUtils.isTrue(valor.getSubTipoValor().getMontoCero())) {
            // delete absoluto
            valorManager.eliminarConceptosVacios(valor);
        } else {
            // delete no principales
            valorManager.eliminarConceptosVaciosNoPrincipal(valor);
        }
    }
    
	/** Obtiene el total en valores BILLETE, VUELTO y REND_VUELTO */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS, readOnly=true)
	public BigDecimal getTotalBilletePorRendicion(Valor rendicion) {
		
	    // Null totals count as zero.
	    Nodo nodoRend = rendicion.getNodoCreacion();
	    String nroRendicion = rendicion.getCodificacion();
		
		BigDecimal totalBillete = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion, Arrays.asList(TipoValor.ID_BILLETE.shortValue()),null);
		BigDecimal totalVuelto = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion, Arrays.asList(TipoValor.ID_VUELTO.shortValue()),null);
		BigDecimal totalRendVuelto = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion, Arrays.asList(TipoValor.ID_REND_VUELTO.shortValue()),null);
		
		BigDecimal total = BigDecimal.ZERO;
		if(totalBillete != null){
			total = total.add(totalBillete);
		}
		
		if(totalVuelto != null){
			total = total.add(totalVuelto);
		}
		
		if(totalRendVuelto != null){
			total = total.add(totalRendVuelto);
		}
		
		return total;
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void cerrarRendicion(Operacion operacion, Operacion movimientoAdicional) throws Exception {
		
		if(movimientoAdicional != null){
		    save(movimientoAdicional);
		}
		this.cerrarRendicion(operacion);
		
	}

}
