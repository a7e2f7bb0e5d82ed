package com.brinovik.ftpos.impl.operacion.manager;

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
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class OperacionManager extends SimpleManager<Operacion>
		implements IOperacionManager {

	protected INodoManager nodoManager;
	
	protected IOperacionValorManager operacionValorManager;

	protected IValorManager valorManager;

	protected ITipoBasicNodoManager<EstadoValor> estadoValorManager;

	protected IGenericEntidadManager genericEntidadManager;

	protected IEntidadManager<Cliente, EntidadRelacion> clienteManager;

	protected IItemValorManager<ItemValor> itemValorManager;

	protected ICircuitoEstadoManager circuitoEstadoManager;

	protected ITipoOperacionManager tipoOperacionManager;

	protected IImpresionManager impresionManager;

	protected ITalonarioManager talonarioManager;

	protected IBasicManager<SituacionIVA> situacionIvaManager;
	
	protected ISaldoManager saldoManager;

	protected IStockManager stockManager;
	
	protected ISymmetricManager symmetricManager;
	
	protected IContabilidadManager contabilidadManager;
	
	protected IConvenioManager convenioManager;
	
	private IBasicManager<FacturaElectronica> facturaElectronicaManager;

    /**
     * These two managers are injected by field. All other collaborators must be supplied through
     * their setters.
     */
    @Autowired
    private IBasicReadOnlyManager<ReglaPreparacion> reglaPreparacionManager;
    
    @Autowired
    private IIrsaManager irsaManager;
	
	protected ILocalSession localSession;

	public static final String TALONARIO_NO_ENCONTRADO = "Falta definir Talonario";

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

	/**
	 * SUPPORTS joins a caller's transaction if one is active and otherwise runs without one.
	 */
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
	

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Valor getComprobanteOperacion(Operacion operacion) {
		// Returns the valor of the first link flagged as comprobante, or null when there is none.
		for (Object elemento : operacion.getOperacionesValor()) {
			OperacionValor opeval = (OperacionValor) elemento;
			if (opeval.getComprobante()) {
				return opeval.getValor();
			}
		}
		return null;
	}
	
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(TipoOperacion tipoOperacion, boolean loadTiposOperaValor) throws Exception {
		return obtenerOperacion(tipoOperacion, loadTiposOperaValor, true);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(TipoOperacion tipoOperacion, boolean loadTiposOperaValor, boolean calcularConceptos) throws Exception {
		Operacion operacion = obtenerOperacion(tipoOperacion, null, loadTiposOperaValor);
		
		// A comprobante is created only when none was passed in or set, so a caller-supplied
		// comprobante is never replaced.
		if (operacion.getComprobante() == null) {
			Valor comprobante = getNuevoValorComprobante(operacion);
			operacion.setComprobante(comprobante);
			// The call made while initializing ran before this comprobante was attached. This call
			// gives a new Factura its centro de emisión.
			setCentroEmision(operacion, false);	
		}
		// Destination states are set only after the comprobante exists, because it may have just
		// been created above.
		circuitoEstadoManager.setearEstadosDestinoOperacion(operacion, false);
		
        // Concept values are filled on the comprobante. The two-argument overload passes
        // calcularConceptos as true.
        this.valorManager.getConceptoManager().fillValoresConcepto(operacion.getComprobante(), calcularConceptos);

		return operacion;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(Long tipoOperacionID) throws Exception{
		TipoOperacion tipoOperacion = (TipoOperacion) getTipoOperacionManager().findById(tipoOperacionID);
		return obtenerOperacion(tipoOperacion, false);
	}
	
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(Long tipoOperacionID, Valor comprobante) throws Exception{
		TipoOperacion tipoOperacion = (TipoOperacion) getTipoOperacionManager().findById(tipoOperacionID);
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
	
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(TipoOperacion tipoOperacion, Valor comprobante)throws Exception {
		return obtenerOperacion(tipoOperacion, comprobante, false);
	}	
	
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public <S extends Operacion> S obtenerOperacion(Class<S> clazz, boolean loadTiposOperaValor) throws Exception {
		// Resolves the TipoOperacion from the subclass's mapped discriminator. Unlike the
		// TipoOperacion overloads, this path never creates a comprobante and never fills concepts.
		Long discriminador = new Long(getDao().getDiscriminatorFromSubclass(clazz));
		TipoOperacion tipoOperacion = (TipoOperacion) getTipoOperacionManager().findById(discriminador);
		return (S) obtenerOperacion(tipoOperacion, null, loadTiposOperaValor);
	}
	
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacion(TipoOperacion tipoOperacion, Valor comprobante,boolean loadTiposOperaValor) throws Exception {
		Operacion operacion = null;

		/* Intento mapear subclase de Operacion a partir del campo discriminador del TipoOperacion.
		 * El discriminador 0 está reservado para operaciones que NO tienen subclase, es decir: se mapean a Operacion. */
		if (!tipoOperacion.getDiscriminador().equals(0L) && !tipoOperacion.getId().equals(tipoOperacion.getDiscriminador()) ) {
			try {
				// Any exception leaves operacion null, so the id-based attempt and then the plain
				// Operacion fallback still run.
				operacion = (Operacion) getDao().getClassNewInstanceFromDiscriminator(tipoOperacion.getDiscriminador());
			} catch (Exception e) {
				// Error intentando instanciar la subclase: se soslaya para asegurar mapeo a Operacion
			}
		}

		/* Intento instanciar la subclase a partir del ID del TipoOperacion. */ 
		if (operacion==null) {
			// The id is tried even when the discriminator is 0, so a subclass can still be found
			// for a type that should map to Operacion. validarDiscriminador then logs that case.
			try {
				operacion = (Operacion) getDao().getClassNewInstanceFromDiscriminator(tipoOperacion.getId());
			} catch (Exception e) {
				// Error intentando instanciar la subclase
			}			
		}
		
		//Verifica que la clase para el discriminador esta correctamente configurada		
		this.validarDiscriminador(operacion, tipoOperacion);
		
		// This fallback runs after validarDiscriminador, so the validation still sees the null
		// from both failed attempts.
		if (operacion == null) {
			operacion = new Operacion();
		}

		inicializarOperacionBase(operacion, tipoOperacion, loadTiposOperaValor);
		
		// The given comprobante is linked through addOperacionValor, which reuses an existing link
		// to the same valor, and is then flagged as the operation's comprobante.
		if (comprobante != null) {
			OperacionValor ov = addOperacionValor(operacion, comprobante);			
			ov.setComprobante(true);
			operacion.setComprobante(comprobante);		
		}

		return operacion;
	}
	
	/**
	 * Only logs configuration mismatches and never throws. The caller proceeds with whatever
	 * instance, or null, it obtained.
	 */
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

	/**
	 * Order matters: the tipo must be set before tipos opera-valor are loaded, and puesto de venta
	 * before centro de emisión. Any comprobante passed by the caller is attached only after this
	 * method returns.
	 */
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

	private PuestoVentaThin setPuestoVenta(Operacion operacion) {
		PuestoVentaThin puestoVenta = localSession.getPuestoVenta();
		operacion.setPuestoVenta(puestoVenta);
		return puestoVenta;
	}

	/**
	 * Acts only when the session has a puesto de venta and the comprobante is a Factura. With
	 * reemplazarSiempre false, an existing centro de emisión is kept.
	 */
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

	/**
	 * Throws IllegalStateException when the operation type has no comprobante TipoValor for the
	 * session node. The new valor is linked and flagged as comprobante before it is returned.
	 */
	private Valor getNuevoValorComprobante(Operacion operacion) {

		TipoValor tipoValorComprobante = getTipoOperacionManager().getTipoValorComprobante(operacion.getTipoOperacion(), localSession.getNodoSesion());
		if (tipoValorComprobante == null) {
			throw new IllegalStateException("¡Error de Configuración! La operación " + operacion.getTipoOperacion().getDescripcion() + " no tiene configurado un TipoValor comprobante.");
		}
		// The type is re-read by id through the TipoValor manager, and crearValor receives that
		// instance rather than the one from the configuration lookup.
		tipoValorComprobante = (TipoValor) valorManager.getTipoValorManager().findById(tipoValorComprobante.getId());

		Valor comprobante = valorManager.crearValor(tipoValorComprobante);
		OperacionValor ov = addOperacionValor(operacion, comprobante);
		ov.setComprobante(true);
		return comprobante;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public OperacionValor addOperacionValor(Operacion operacion, Valor valor) {

		// Reuse is checked first by instance and then by persisted id. Only when neither matches
		// is a new OperacionValor created and added to the collection.
		OperacionValor ov = operacion.getOperacionValor(valor);
	      if (ov==null && valor!=null && valor.getId()!=null){
	            ov = operacion.findOperacionValor(valor.getId());
	            if (ov!=null){
	              logger.warn("El valor "+valor+" ya estaba asociado a la operación "+operacion
	                    +" pero era una instancia distinta! Tener múltiples instancias del mismo objeto puede provocar problemas."
	                    + " Se recomienda corregir la lógica para evitarlo.");
	              // A different instance with the same id returns the existing link without adding
	              // a second one for that valor.
	              return ov;
	            }
	      }
		  return createOperacionValor(operacion, valor, true);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public OperacionValor createOperacionValor(Operacion operacion, Valor valor) {
		return createOperacionValor(operacion, valor, false);
	}

	private OperacionValor createOperacionValor(Operacion operacion, Valor valor, boolean addToCollection) {
		return createOperacionValor(operacion, valor, addToCollection, true);
	}
	
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public OperacionValor addOperacionValorCondicion(Operacion operacion, Valor valor, boolean addToCollection, boolean setearComprobante) {
		return createOperacionValor(operacion, valor, addToCollection, setearComprobante);
	}
	
	/**
	 * Returns null when operacion or valor is null, when the tipo de valor is not allowed for the
	 * operation type, or when the collection rejects the link.
	 */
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
			// Order, comprobante and anulador data are filled only for unsaved valores (null id).
			// Persisted valores keep theirs.
			if (valor.getId()==null) {
				if (valor.getOrden()==null) {
					asignarOrdenValor(operacion, valor);
				}
				
				// An anulador valor receives the operation's comprobante only when the operation
				// has one. Any valor keeps a comprobante it already had.
				if(valor.getComprobante() == null && setearComprobante && (!valor.isAnulador() || operacion.getComprobante() != null)) {
					valor.setComprobante(operacion.getComprobante());
				}

				if (valor.getAnulacion()==null) {
					setDatosAnulador(opValor);
				}
			}

			// When addOperacionValor on the operation returns false, the created link is discarded
			// and null is returned.
			if (addToCollection && !operacion.addOperacionValor(opValor)) {
				return null;
			}

            // Accede a las relaciones del valor y de la operación para forzar su carga
        	opValor.getValor().getEntidad();
			// These getters are called while the transaction is still open, so later reads outside
			// it do not hit unloaded relations.
			opValor.getValor().getComprobante();
			opValor.getOperacion().getTipoOperacion();
			
			return opValor;
		}
		return null;
	}

	/**
	 * noRollbackFor means an IllegalArgumentException still propagates but does not by itself mark
	 * the surrounding transaction for rollback.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion) throws ValidationException {
		// Defaults: items and prototypes are saved, the main concept is not validated, the session
		// node is used, events to report are stored, and no trazable units are flagged as already
		// persisted.
		innerSave(operacion, true, true, false, localSession.getNodoSesion(), true, null);	
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void saveSinGuardarEventosAInformar(Operacion operacion) throws ValidationException {
		// Same as save(Operacion) except that events to report are not stored.
		innerSave(operacion, true, true, false, localSession.getNodoSesion(), false, null);	
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		innerSave(operacion, true, true, false, localSession.getNodoSesion(), true, utAlreadyPersisted);	
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, Nodo nodoOperacion) throws ValidationException {
		// The caller's node replaces the session node. All other defaults match save(Operacion).
		innerSave(operacion, true, true, false, nodoOperacion, true, null);	
	}
	

	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void saveWithoutFlush(Operacion operacion, Nodo nodoOperacion) throws ValidationException {
		// Same defaults as save(Operacion, Nodo), but it delegates to saveWithoutFlush instead of
		// innerSave.
		saveWithoutFlush(operacion, true, true, false, nodoOperacion, true, null);	
	}
	
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, Nodo nodoOperacion, Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		innerSave(operacion, true, true, false, nodoOperacion, true, utAlreadyPersisted);	
	}
	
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
		// Uses the innerSave variant that also receives the traceability flag and a progress
		// monitor. No trazable units are marked as already persisted.
		innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, localSession.getNodoSesion(), true, null, guardarTrazabilidad, monitor);
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = {IllegalArgumentException.class})
	public void save(Operacion operacion, boolean grabarItemsValor, boolean grabarPrototipos, boolean validarConceptoPrincipal, boolean guardarEventosAInformar) throws ValidationException {
		// Lets the caller choose whether events to report are stored, with the session node and no
		// pre-persisted trazable units.
		innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, localSession.getNodoSesion(), guardarEventosAInformar, null);
	}

}
