/*
 * Holds the state of the POS sale operation being edited: the current Operacion wrapped in an
 * adapter, the value types and subtypes its operation type allows, any rescued operations, the
 * validated and not-validated value sets, and the texts from the last confirmation check.
 * setOperacion clears the per-operation state through init and then asks the core manager's
 * operation and value managers to rebuild it, while reset also drops rescued operations,
 * refacturación, the shift number and the sale-session-id. The permiteXxx methods combine
 * isEditable with checks on rescued basket operations, receipt operations and the configured
 * action for modifying TEMPORAL tickets. saveToMemento and restoreFromMemento snapshot and restore
 * through clone, and setCoreManager has to run before setOperacion or any validation, because
 * those go through coreManager.
 */
package com.brinovik.ftpos.plugin.ventas.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionAdapterPreciosPatagonicos;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Parametros;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Clase que almacena el estado de la operación a ejecutar.
 */
public class OperacionModel implements Cloneable {
	// ─── sale-session-id ──────────────────────────────────────────────────────
	// Generated lazily; format yyyyMMddHHmmssSSS (17 chars), in the Argentina time zone.
	private static final DateTimeFormatter SALE_SESSION_ID_FMT =
			DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
	/**
	 * Used only by getOrCreateSaleSessionId, so the id follows the wall clock in this zone
	 * whatever the JVM default zone is.
	 */
	private static final ZoneId AR_TZ = ZoneId.of("America/Argentina/Buenos_Aires");

	/**
	 * Source of every manager used here; it is set through setCoreManager, shared by reference
	 * with clones, and copied back by restoreFromMemento.
	 */
	private ICoreManager coreManager;
	/**
	 * Null means no current operation, so getOperacion and getComprobante return null;
	 * setOperacion replaces it and init clears it.
	 */
	private OperacionAdapter operacionAdapter;

	/**
	 * These three lists are created in setOperacion and filled in place by
	 * fillTiposSubTiposValorFormasDePago; init sets them back to null.
	 */
	private List<TipoValor> tiposValor;
	private List<SubTipoValor> subTiposValor;
	private List<SubTipoValor> subTiposValorFormaPago;
	/**
	 * Default payment-form subtype for the current operation type, looked up once in setOperacion.
	 */
	private SubTipoValor stvFormaDePagoDefault;
	private Operacion ultimoComprobanteGuardado;
	private List<Operacion> operacionesRescatadas;
	private List<SubTipoValor> subTiposValorComprobante;

	/**
	 * init recreates both sets as LinkedHashSet, so iteration follows insertion order;
	 * addOperacionValorValidado and addOperacionValorNoValidado keep them disjoint.
	 */
	private Set<OperacionValor> operacionesValorValidadas;
	private Set<OperacionValor> operacionesValorNoValidadas;

	private boolean editavel = true;
	private boolean ignorarOperacionRescatada = false;
	private boolean clonarOperacionTemporal = false;
	private Parametros.AccionAlModificarTemporal accionAlModificarTemporal;

	private boolean millajeMostrado;
	private boolean emitirFCEmostrado;
	/**
	 * erroresInconsistencia, lastErrors and lastWarnings are overwritten on each isConfirmPossible
	 * call and are not cleared by init or reset.
	 */
	private String erroresInconsistencia;
	private String lastErrors;
	/**
	 * The same set instance is handed to getErrors on every isConfirmPossible call and returned by
	 * getItemsInconsistentes, so callers see whatever getErrors put in it.
	 */
	private final Set<ItemValor> itemsInconsistentes = new HashSet<>();
	private String lastWarnings;

	private final Logger logger = Logger.getLogger(OperacionModel.class);
	/**
	 * Package-private; clone always sets it to false in the copy.
	 */
	boolean facturador = false;
	private boolean refacturacion;
	private boolean confirmed = false;
	private boolean processingFromConfirmacionMasiva = false;
	private PermisosDeTanda permisosDeTanda;
	private boolean abandonarDejaInconsistencia;
	private String numeroTurnoActual;

	/**
	 * Created lazily by getOrCreateSaleSessionId; only reset clears it, so setOperacion keeps the
	 * same id.
	 */
	private String saleSessionId;

	public void setFacturador(boolean facturador) {		
		this.facturador = facturador;
	}
	
	public boolean isFacturador() {		
		return facturador;
	}

	/**
	 * Runs init and then also clears what init keeps: rescued operations (which also resets
	 * ignorarOperacionRescatada through the setter), the temporal clone flag, refacturación, shift
	 * number and session id.
	 */
	public void reset() {
		init();
		setOperacionesRescatadas(null);
		setClonarOperacionTemporal(false);
		setRefacturacion(false);
		numeroTurnoActual = null;
		saleSessionId = null;
	}

	/**
	 * Clears only per-operation state; rescued operations, the last saved comprobante, the shift
	 * number and the session id survive it.
	 */
	private void init() {
		operacionAdapter = null;
		tiposValor = null;
		subTiposValor = null;
		subTiposValorFormaPago = null;
		stvFormaDePagoDefault = null;
		subTiposValorComprobante = null;
		operacionesValorValidadas = new LinkedHashSet<>();
		operacionesValorNoValidadas = new LinkedHashSet<>();		
		millajeMostrado = false;	
		emitirFCEmostrado = false;
		editavel = true;
		accionAlModificarTemporal = Parametro.getManagerInstance().getAccionAlModificarTemporal();
		setConfirmed(false);
		setProcessingFromConfirmacionMasiva(false);
	}	
	
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;		
	}

	private ICoreManager getCoreManager() {
		return coreManager;
	}
	
	private IValorManager getValorManager() {
		return getCoreManager().getValorManager();
	}

	/**
	 * operacion must not be null, since its type is read for the log and for every manager call
	 * below.
	 */
	public void setOperacion(Operacion operacion) {
		if (getOperacion() != null)
			logger.info(new StringBuilder()
				.append("Se cambió la operación actual de ")
				.append(getOperacion().getTipoOperacion().getDescripcion())
				.append(" a ")
				.append(operacion.getTipoOperacion().getDescripcion()).toString());

		// init runs before anything is rebuilt, so no list, default subtype or validated value
		// from the previous operation stays behind.
		init();
		
		coreManager.getOperacionManager().getTipoOperacionManager().setTipoEmisionUsuarioDesdeCache(operacion.getTipoOperacion());		
		coreManager.getOperacionManager().getFormaDePagoEfectivo(operacion);

		// The adapter must exist before the manager calls below and before getOperacion returns
		// the new operation.
		operacionAdapter = new OperacionAdapterPreciosPatagonicos(operacion, coreManager);

		stvFormaDePagoDefault = coreManager.getValorManager().getSubTipoValorDefault(operacion.getTipoOperacion());

		final Set<TipoOperaValor> tiposOperaValor = operacion.getTipoOperacion().getTiposOperaValor();
		// Capacities come from the number of TipoOperaValor entries; the real content is added by
		// the manager call below.
		tiposValor = new ArrayList<>(tiposOperaValor.size());
		subTiposValor = new ArrayList<>(tiposOperaValor.size());
		subTiposValorFormaPago = new ArrayList<>(tiposOperaValor.size());

		coreManager.getOperacionManager().fillTiposSubTiposValorFormasDePago(operacion, tiposValor, subTiposValor, subTiposValorFormaPago);

		// Runs last, once the adapter and type lists are in place.
		coreManager.getOperacionManager().asociarItemsConvenioAItemsComprobante(operacion);
	}

	public List<TipoValor> getTiposValor() {
		return tiposValor;
	}
	public List<SubTipoValor> getSubTiposValor() {
		return subTiposValor;
	}
	public List<SubTipoValor> getSubTiposValorFormaPago() {
	    return subTiposValorFormaPago;
	}

	public Operacion getOperacion() {
		return operacionAdapter != null ? operacionAdapter.getOperacion() : null;
	}
 
	public OperacionAdapter getOperacionAdapter() {
		return operacionAdapter;
	}

	public Valor getComprobante() {
		return operacionAdapter != null ? operacionAdapter.getComprobante() : null;
	}

	/**
	 * False with no operation; otherwise it checks each comprobante item in order and then every
	 * OperacionValor, and stops at the first invalid one.
	 */
	public boolean isValid() {
		if (operacionAdapter == null)
			return false;
		for (ItemValor iv : operacionAdapter.getComprobante().getItemsValor())
			if (!coreManager.getItemValorManager().isValid(iv))
				return false;
		if (!isValidOV())
			return false;
		return true;
	}

	/**
	 * Assumes an operation is set; unlike isValid it does not check for a missing adapter.
	 */
	public boolean isValidOV() {
		for (final OperacionValor ov : getOperacion().getOperacionesValor()) {
			if (!coreManager.getOperacionManager().isValid(ov))
				return false;
		}	    
	    return true;
	}

	/**
	 * getErrors fills both buffers and returns the error text; the result and the warnings are
	 * kept in fields for getLastErrors, getErroresInconsistencia and getLastWarnings.
	 */
	public boolean isConfirmPossible() {
	    final StringBuffer advertencias = new StringBuffer();
	    final StringBuffer erroresInconsistencia = new StringBuffer();
        final String errors = coreManager.getOperacionManager().getErrors(getOperacion(), advertencias, erroresInconsistencia, itemsInconsistentes, false);
        this.erroresInconsistencia = erroresInconsistencia.toString(); 
        lastErrors = errors;
        lastWarnings = advertencias.toString();
	    // Warnings never block confirmation; both the error text and the inconsistency text must
	    // be empty.
	    if (lastErrors.isEmpty() && this.erroresInconsistencia.isEmpty())
	        return true;
	    else
	        return false;
	}	
	
	/**
	 * Vale and remito operations are skipped; for the rest, a difference between the comprobante's
	 * montoPrincipal and the summed convenios adds a message to sb and logs every amount.
	 */
	protected void validarIntegridadOperacion(StringBuffer sb) {
		final Long idTipoOperacion = getOperacion().getTipoOperacion().getId();
		if (TipoOperacion.ID_ENTREGAR_VALE.equals(idTipoOperacion) || TipoOperacion.ID_RETIRAR_VALE.equals(idTipoOperacion) || TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacion))
			return;
		
        // Example: comprobante 100 with non-annulled convenios of 60 and 30 sums to 90, so the
        // message is appended; 60 and 40 sum to 100, so nothing happens.
        BigDecimal montoAcumuladoFP = BigDecimal.ZERO;
        // Kept only so the error log can list every amount that went into the sum.
        final List<BigDecimal> montosFdP = new ArrayList<>(); // para el log
        for (final OperacionValor ov : getOperacion().getOperacionesValor()) { 
            // Solo suman los convenios no anulados que no son el comprobante.
            if (!ov.getComprobante() && !ov.getValor().isAnulado() && ov.getValor() instanceof Convenio) { 
                final BigDecimal montoPrincipal = ov.getValor().getMontoPrincipal();
                montoAcumuladoFP = montoAcumuladoFP.add(montoPrincipal);
                montosFdP.add(montoPrincipal);
            }
        }

        final BigDecimal montoPrincipalCpte = getOperacion().getComprobante().getMontoPrincipal();
        if (BigDecimalUtils.notEquals(montoPrincipalCpte, montoAcumuladoFP)) {
            sb.append("La suma de los montos de los convenios y formas de pago no coincide con el monto total del comprobante.");
            logger.error("La suma de los montos de los convenios y formas de pago: " + montosFdP + " no coincide con el monto total del comprobante: " + montoPrincipalCpte);
        }
	}

	/**
	 * Returns the first comprobante item, in iteration order, that fails isValid, or null when
	 * every item passes or no operation or comprobante exists.
	 */
	public ItemValor getInvalidItemValor() {
	    if (getOperacion() == null || getOperacion().getComprobante() == null)
	        return null;
		for (final ItemValor iv : getOperacion().getComprobante().getItemsValor())
			if (!coreManager.getItemValorManager().isValid(iv))
				return iv;
		return null;
	}

	/**
	 * Same scan as getInvalidItemValor, but with the price-aware check isValidConPrecio.
	 */
	public ItemValor getInvalidItemValorConPrecio() {
	    if (getOperacion() == null || getOperacion().getComprobante() == null)
	        return null;
		for (final ItemValor iv : getOperacion().getComprobante().getItemsValor())
			if (!coreManager.getItemValorManager().isValidConPrecio(iv))
				return iv;
		return null;
	}
	
	/**
	 * Needs a current operation; the adapter receives coreManager so it can build the value
	 * adapter.
	 */
	public OperacionValorAdapter addOperacionValorAdapter(final OperacionValor operacionValor) {
		return operacionAdapter.addOperacionValorAdapter(coreManager, operacionValor);
	}
 
	public void removeOperacionValor(final OperacionValorAdapter ova) {
		operacionAdapter.removeOperacionValorAdapter(ova);
	}

	public void removeOperacionValor(final OperacionValor ov) {
		operacionAdapter.removeOperacionValorAdapter(ov);
	}
	
	public SubTipoValor getSubTipoValorFormaDePagoDefault() {
		return stvFormaDePagoDefault;
	}

	// Memento
	public void restoreFromMemento(final OperacionModel memento) {
	    // The fields are taken by reference, not cloned again, so this model and the memento share
	    // the adapter and lists from here on; a memento with no adapter fails in the loop below.
	    if (memento == null) return;
		
		final OperacionModel state = memento;
		operacionAdapter = state.operacionAdapter;
		operacionesRescatadas = state.operacionesRescatadas;
		tiposValor = state.tiposValor;
		subTiposValor = state.subTiposValor;
		subTiposValorFormaPago = state.subTiposValorFormaPago;
		stvFormaDePagoDefault = state.stvFormaDePagoDefault;
		coreManager = state.coreManager;

		// Reasigna la operación padre de cada valor a la operación restaurada.
		for (final OperacionValor ov : getOperacion().getOperacionesValor()) {
		    // Points each value back at the operation this model now holds, so later parent
		    // lookups reach the restored state.
		    ov.getValor().setOperacionPadre(getOperacion());
		}
		// Rescued operations are reparented separately because their values belong to them, not to
		// the current operation.
		if (getOperacionesRescatadas() != null) {
			for (final Operacion operacionRescatada : getOperacionesRescatadas()) {
				for (final OperacionValor ov : operacionRescatada.getOperacionesValor()) {
				    ov.getValor().setOperacionPadre(operacionRescatada);
				}
			}
		}
		
        // ITEMS CONVENIOS
        operacionAdapter.sincronizarItemsConvenio(false);
	}

	/**
	 * The snapshot is a clone, so later edits to this model's adapter, rescued operations or type
	 * lists do not reach it.
	 */
	public OperacionModel saveToMemento() {
		return (OperacionModel) clone();
	}
	
	/**
	 * super.clone gives a shallow copy, then the adapter, rescued operations, default subtype and
	 * type lists are replaced with clones of their own; coreManager and the two validation sets
	 * stay shared.
	 */
	@Override
	public Object clone() {
		OperacionModel cloned = null;
		try {
			cloned = (OperacionModel) super.clone();
		} catch (final Exception e) {
		    // This fallback starts from default field values, so only the fields reassigned below
		    // carry over; lastErrors, confirmed and the other fields not listed keep their
		    // defaults.
		    cloned = new OperacionModel();
		}

		if (operacionAdapter != null) {
			cloned.operacionAdapter = (OperacionAdapter) operacionAdapter.clone();			
		}

		if (operacionesRescatadas != null) {
			cloned.operacionesRescatadas = new ArrayList<>(operacionesRescatadas.size());
			for (final Operacion operacionRescatada : operacionesRescatadas) {
				cloned.operacionesRescatadas.add((Operacion) operacionRescatada.clone());
			}
		}

		if (stvFormaDePagoDefault != null) {
			cloned.stvFormaDePagoDefault = (SubTipoValor) stvFormaDePagoDefault.clone();
		}
		if (tiposValor != null) {
			cloned.tiposValor = new ArrayList<>(tiposValor.size());
			for (final TipoValor t : tiposValor) {
				cloned.tiposValor.add((TipoValor) t.clone());
			}
		}
		if (subTiposValor != null) {
			cloned.subTiposValor = new ArrayList<>(subTiposValor.size());
			for (final SubTipoValor t : subTiposValor) {
				cloned.subTiposValor.add((SubTipoValor) t.clone());
			}
		}
		if (subTiposValorFormaPago != null) {
			cloned.subTiposValorFormaPago = new ArrayList<>();
			for (final SubTipoValor t : subTiposValorFormaPago) {
				cloned.subTiposValorFormaPago.add((SubTipoValor) t.clone());
			}	    
		}

		cloned.coreManager = coreManager;
        // Both sets are the same instances in the copy, so validating a value in one model also
        // changes the other.
        cloned.operacionesValorValidadas = operacionesValorValidadas;
        cloned.operacionesValorNoValidadas = operacionesValorNoValidadas;
        cloned.ignorarOperacionRescatada = ignorarOperacionRescatada;
        cloned.clonarOperacionTemporal = clonarOperacionTemporal;
        cloned.accionAlModificarTemporal = accionAlModificarTemporal;
        cloned.editavel = editavel;
		cloned.millajeMostrado = millajeMostrado;		
		cloned.emitirFCEmostrado = emitirFCEmostrado;		
		cloned.refacturacion = refacturacion;
		// The copy is never a facturador, even when this model is one.
		cloned.facturador = false;
		
      return cloned;
    }

	// -------------------------------------------------------------------------
	public Operacion getUltimoComprobanteGuardado() {
		return ultimoComprobanteGuardado;
	}

	public void setUltimoComprobanteGuardado(final Operacion ultimoComprobanteGuardado) {
		this.ultimoComprobanteGuardado = ultimoComprobanteGuardado;
	}
		
// -- Operaciones rescatadas --	
	public List<Operacion> getOperacionesRescatadas() {
		return operacionesRescatadas;
	}

	/**
	 * Null when there are no rescued operations; otherwise, for each one, its remito goes first
	 * when the current operation is a temporal rescue and the rescued one is not a basket, and
	 * then its comprobante follows.
	 */
	public List<Valor> getComprobantesRescatados() {
		if (operacionesRescatadas == null)
			return null;
		final List<Valor> comprobantesRescatados = new ArrayList<>();
		for (final Operacion operacionRescatada : operacionesRescatadas) {
			final Valor remito = (Valor) operacionRescatada.getValor(TipoValor.ID_REMITO_A_CLIENTE);
			// getOperacion is dereferenced only when a remito was found, so that case needs a
			// current operation.
			if (remito != null && getOperacion().isRescateTemporal() && !isRescateCanasto(operacionRescatada)) {
				comprobantesRescatados.add(remito);
			}
			comprobantesRescatados.add(operacionRescatada.getComprobante());
		}
		return comprobantesRescatados;
	}

	/**
	 * Null for a missing or empty list; more than one rescued operation throws IllegalAccessError
	 * instead of picking one.
	 */
	public Operacion getUnicaOperacionRescatada() {
		if (operacionesRescatadas == null || operacionesRescatadas.isEmpty())
			return null;
		else if (operacionesRescatadas.size() > 1)
            throw new IllegalAccessError("Hay más de una operación rescatada");
		return operacionesRescatadas.get(0);
	}

	public Operacion getPrimeraOperacionRescatada() {
		if (operacionesRescatadas == null || operacionesRescatadas.isEmpty())
			return null;
		return operacionesRescatadas.get(0);
	}
	
	/**
	 * Clearing the list also clears ignorarOperacionRescatada; a non-null list leaves that flag as
	 * it was.
	 */
	public void setOperacionesRescatadas(final List<Operacion> operacionesRescatadas) {
		this.operacionesRescatadas = operacionesRescatadas;
		if (operacionesRescatadas == null)
			ignorarOperacionRescatada = false;
	}

	public boolean getIgnorarOperacionRescatada() {
		return ignorarOperacionRescatada;
	}

	public void setIgnorarOperacionRescatada(final boolean ignorarOperacionRescatada) {
		this.ignorarOperacionRescatada = ignorarOperacionRescatada;
	}

	public boolean isClonarOperacionTemporal() {
		return clonarOperacionTemporal;
	}

	public void setClonarOperacionTemporal(final boolean clonarOperacionTemporal) {
		this.clonarOperacionTemporal = clonarOperacionTemporal;
	}
	
	public List<SubTipoValor> getSubTiposValorComprobante() {
		return subTiposValorComprobante;
	}

	public void setSubTiposValorComprobante(List<SubTipoValor> subTiposValorComprobante) {
		this.subTiposValorComprobante = subTiposValorComprobante;
	}

	public boolean isRescateDePresupuesto() {
		return isRescateDeTipoValor(TipoValor.ID_PRESUPUESTO);
	}
	
    public boolean isRescateDeRemito() {
        return isRescateDeTipoValor(TipoValor.ID_REMITO_A_CLIENTE);
    }

    public boolean isRescateDeEncargo() {
        return isRescateDeTipoValor(TipoValor.ID_ENCARGO_CLIENTE_POS);
    }

    /**
     * Only the first rescued operation is looked at, so in a multiple rescue the others do not
     * count.
     */
    protected boolean isRescateDeTipoValor(final Long idTipoValor) {
    	final Operacion primeraOpRescatada = getPrimeraOperacionRescatada();
    	if (primeraOpRescatada != null && primeraOpRescatada.isComprobanteTipoValor(idTipoValor)) {
    		return true;
    	}
    	return false;
    }

	public boolean isComprobantePresupuesto() {
		return isComprobanteDeTipoValor(TipoValor.ID_PRESUPUESTO);
	}

	public boolean isComprobanteRemito() {
		return isComprobanteDeTipoValor(TipoValor.ID_REMITO_A_CLIENTE);
	}
	
	/**
	 * True only when the operation's type is GENERAR_CANASTO; null gives false.
	 */
	public boolean isRescateCanasto(final Operacion operacionRescatada) {
		if (operacionRescatada != null && TipoOperacion.ID_GENERAR_CANASTO.equals(operacionRescatada.getTipoOperacion().getId()))
			return true;
		return false;
	}

	protected boolean isComprobanteDeTipoValor(final Long idTipoValor) {
		if (getOperacion() != null && getOperacion().isComprobanteTipoValor(idTipoValor)) {
			return true;
		}
		return false;
	}

	/**
	 * Moving a value to validated also removes it from not-validated, so a value is never in both
	 * sets at once.
	 */
	public void addOperacionValorValidado(OperacionValor ov) {
	    operacionesValorValidadas.add(ov);
	    operacionesValorNoValidadas.remove(ov);
	}

    public void addOperacionValorNoValidado(OperacionValor ov) {
        operacionesValorNoValidadas.add(ov);
        operacionesValorValidadas.remove(ov);
    }

	/**
	 * Not editable when validated online, or, when the validated set exists, when any value is
	 * validated, no operation is set or it is an annulment; before init runs the set is null and
	 * that second check is skipped.
	 */
	private boolean isEditable() {
		final Operacion operacion = getOperacion();
		if (operacion != null && operacion.isValidadaOnline())
			return false;
		if (operacionesValorValidadas != null && (operacionesValorValidadas.size() != 0 || operacion == null || operacion.isAnulacion()))
			return false;
		return true;
	}
	
	// =========================================================== //
	// INICIO VALIDAR TIPO PERMISO ELIMINAR ITEMS					//
	// =========================================================== // 
	private boolean validacionTicketTemporalEliminarItemsNuevos() {
		if (isRescateCanasto(getPrimeraOperacionRescatada()))
			return false;
		if (getOperacion() != null) {
			if (getComprobante().isEstadoTEMPORAL())
				return !Parametros.AccionAlModificarTemporal.NADA.equals(getAccionAlModificarTemporal());
			else
				return true;
		}
		return false;
	}
	
	private boolean validacionTicketTemporalEliminarItemsPersistidos() {
		if (isRescateCanasto(getPrimeraOperacionRescatada()))
			return false;
		if (getOperacion() != null) {
			if (getComprobante().isEstadoTEMPORAL())
				return Parametros.AccionAlModificarTemporal.TODO.equals(getAccionAlModificarTemporal());
			else
				return true;
		}
		return false;
	}
	// =========================================================== //
	// FIN VALIDAR TIPO PERMISO ELIMINAR ITEMS					//
	// =========================================================== // 	
	// =========================================================== //
	// INICIO VALIDAR TIPO PERMISO EDITAR ITEMS					//
	// =========================================================== // 
	
	private boolean validacionTicketTemporalEditarItemsPersistidos() {
		if (isRescateCanasto(getPrimeraOperacionRescatada()))
			return false;
		if (getOperacion() != null) {
			if (getComprobante().isEstadoTEMPORAL())
				return Parametros.AccionAlModificarTemporal.TODO.equals(getAccionAlModificarTemporal());
			else
				return true;
		}
		return false;
	}
	
	private boolean validacionTicketTemporalEditarItems() {
		if (isRescateCanasto(getPrimeraOperacionRescatada()))
			return false;
		if (getOperacion() != null) {
			if (getComprobante().isEstadoTEMPORAL())
				return Parametros.AccionAlModificarTemporal.TODO.equals(getAccionAlModificarTemporal());
			else
				return true;
		}
		return false;
	}
	// =========================================================== //
	// FIN VALIDAR TIPO PERMISO EDITAR ITEMS						//
	// =========================================================== // 
	
	private boolean validacionTicketTemporalAgregarItems() {				
		if (isRescateCanasto(getPrimeraOperacionRescatada()))
			return false;
		if (getOperacion() != null && getComprobante() != null) {
			if (getComprobante().isEstadoTEMPORAL())
				return !Parametros.AccionAlModificarTemporal.NADA.equals(getAccionAlModificarTemporal());
			else
				return true;
		}
		return false;
	}
	
	private Parametros.AccionAlModificarTemporal getAccionAlModificarTemporal() {		
		return accionAlModificarTemporal;
	}
	
	private boolean validacionTicketTemporalEditarConvenios() {
		if (isRescateCanasto(getPrimeraOperacionRescatada()))
			return false;
		if (getOperacion() != null) {
			if (getComprobante().isEstadoTEMPORAL())
				return Parametros.AccionAlModificarTemporal.TODO.equals(getAccionAlModificarTemporal());
			else
				return true;
		}
		return false;
	}
	
	/**
	 * True only when an operation is set and its type is not the ingresar-recibo type, so receipt
	 * operations block the item and convenio permissions that use it.
	 */
	private boolean validacionReciboCliente() {
		if (getOperacion() != null && !getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo())
			return true;
		return false;
	}
	
	// --- Permisos ---
	public boolean permiteEditarItems() {
		if (isEditable()) 	
				return validacionTicketTemporalEditarItems();
		return false;
	}

	public boolean permiteEditarItemsPersistidos() {
		if (isEditable()) {
			if (validacionReciboCliente())
				return validacionTicketTemporalEditarItemsPersistidos();
			return false;
		}
		return false;
	}

	/**
	 * Uses the adding rule, so on a TEMPORAL comprobante anything but NADA allows editing new
	 * items, and receipt operations are not checked.
	 */
	public boolean permiteEditarItemsNuevos() {
		if (isEditable())
			return validacionTicketTemporalAgregarItems();
		return false;
	}

	/**
	 * Requires isEditable and a non-receipt operation, then refuses only when the comprobante is
	 * TEMPORAL with NADA.
	 */
	public boolean permiteAgregarItems() {
		if (isEditable()) {
			if (validacionReciboCliente())
				return validacionTicketTemporalAgregarItems();
			return false;
		}
		return false;		
	}

	public boolean permiteEliminarItemsPersistidos() {
		if (isEditable()) {
			if (validacionReciboCliente())
				return validacionTicketTemporalEliminarItemsPersistidos();
			return false;
		}
		return false;
	}
	
	/**
	 * Requires isEditable and a non-receipt operation, then refuses on a TEMPORAL comprobante only
	 * with NADA.
	 */
	public boolean permiteEliminarItemsNuevos() {
		if (isEditable()) {
			if (validacionReciboCliente()) 
				return validacionTicketTemporalEliminarItemsNuevos();
			return false;
		}
		return false;
	}	
	
	/**
	 * Only the general editability check, with none of the TEMPORAL or receipt rules.
	 */
	public boolean permiteEditarGeneric() {					
		return isEditable();
	
	}
	
	/**
	 * A rescued presupuesto or remito locks the client unless the current comprobante is of that
	 * same kind, and a rescued basket always locks it; only then does isEditable decide.
	 */
	public boolean permiteEditarClienteONodo() {
		
		if (isRescateDePresupuesto() && !isComprobantePresupuesto())
			return false;
		
		if (isRescateDeRemito() && !isComprobanteRemito())
			return false;

		if (isRescateCanasto(getPrimeraOperacionRescatada()))
			return false;
		
		return isEditable();
	}

	public boolean permiteEditarConvenios() {		
		if (isEditable()) {	
			if (validacionReciboCliente())
				return validacionTicketTemporalEditarConvenios();
			return false;
		}
		return false;
	}

	/**
	 * Always true, whatever the operation's state.
	 */
	public boolean permiteEditarFormasDePago() {
        	return true;
	}

	/**
	 * Pending while any value is still in the not-validated set.
	 */
	public boolean isValidationPending() {
		if (operacionesValorNoValidadas != null && operacionesValorNoValidadas.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * A non-null list counts as a rescue even when it is empty.
	 */
	public boolean isRescate() {
		if (getOperacionesRescatadas() != null)
			return true;
		else
			return false;
	}

	/**
	 * True only for a rescue with two or more rescued operations.
	 */
	public boolean isRescateMultiple() {
		if (isRescate() && getOperacionesRescatadas().size() > 1)
			return true;
		else
			return false;
	}


	/**
	 * No-op; whether this is a rescue comes only from the rescued-operations list.
	 */
	@Deprecated
	public void setRescate(final boolean rescate) {
	}
	
	public String getLastErrors() {
		return lastErrors;
	}

	public String getErroresInconsistencia() {
	    return erroresInconsistencia;
	}

	public Set<ItemValor> getItemsInconsistentes() {
        return itemsInconsistentes;
    }
	
	public String getLastWarnings() {
		return lastWarnings;
	}
	
	public boolean isMillajeMostrado() {
		return millajeMostrado;
	}

	public void setMillajeMostrado(boolean millaje) {
		millajeMostrado = millaje;
	}	
	
	public boolean isEmitirFCEmostrado() {
		return emitirFCEmostrado;
	}
	
	public void setEmitirFCEmostrado(boolean emitirFCEmostrado) {
		this.emitirFCEmostrado = emitirFCEmostrado;
	}

	public boolean isEditavel() {
		return editavel;
	}

	public void setEditavel(boolean editavel) {
		this.editavel = editavel;
	}
	
	/**
	 * Needs a current operation; remito operations, which validarIntegridadOperacion also skips,
	 * are not vales.
	 */
	public boolean esVale() {
		final Long idTipoOperacion = getOperacion().getTipoOperacion().getId();
		if (TipoOperacion.ID_ENTREGAR_VALE.equals(idTipoOperacion) || TipoOperacion.ID_RETIRAR_VALE.equals(idTipoOperacion))
			return true;
		else
			return false;
	}

	public void setRefacturacion(boolean refacturacion) {
		this.refacturacion = refacturacion;
	}

	public boolean isRefacturacion() {
		return refacturacion;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean isProcessingFromConfirmacionMasiva() {
		return processingFromConfirmacionMasiva;
	}

	public void setProcessingFromConfirmacionMasiva(boolean processingFromConfirmacionMasiva) {
		this.processingFromConfirmacionMasiva = processingFromConfirmacionMasiva;
	}

	public PermisosDeTanda getPermisosDeTanda() {
		return permisosDeTanda;
	}
	public void setPermisosDeTanda(PermisosDeTanda pdt) {
		permisosDeTanda = pdt;
	}

	public boolean isAbandonarDejaInconsistencia() {
		return abandonarDejaInconsistencia;
	}
	public void setAbandonarDejaInconsistencia(boolean inconsistente) {
		abandonarDejaInconsistencia = inconsistente;
	}

	public String getNumeroTurnoActual() {
		return numeroTurnoActual;
	}
	public void setNumeroTurnoActual(String numero) {
		numeroTurnoActual = numero;
	}

	/**
	 * Returns the current sale-session-id, generating it if not yet set.
	 * Format: yyyyMMddHHmmssSSS (17 chars), Argentina time zone.
	 */
	public String getOrCreateSaleSessionId() {
		if (saleSessionId == null) {
			saleSessionId = LocalDateTime.now(AR_TZ).format(SALE_SESSION_ID_FMT);
		}
		return saleSessionId;
	}
}
