/*
 * Decides whether Ingresos Brutos perceptions and retentions apply to a trade, and computes
 * per-jurisdiction perception rates for a customer. Every rate, minimum and accumulated-amount
 * lookup is passed to the DAO returned by the subclass's getDao(). In aplicarPercepcionesIIBB, the
 * fiscal-transparency information is recorded first. The operation, comprobante, client and rate
 * expiry are then checked, the client's rates are reset, and each candidate jurisdiction is
 * filtered through aplicaPercepcionIIBB. Each surviving jurisdiction then gets its minimum and
 * rate, which are stored on the client's own rates object. Constructors register providers with
 * static helpers, so that state is shared beyond any single instance.
 */
package com.brinovik.ftweb.operaciones.tesoreria.pago;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasImpuesto;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.exception.OperacionesException;
import com.brinovik.ftweb.operaciones.impuestos.AlicuotaArbaHelper;
import com.brinovik.ftweb.operaciones.impuestos.ConsultaAlicuotaArbaBrinovikHelper;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.zweb.services.IConsultaAlicuotaArbaWebServiceClient;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class RetencionManagerBase implements IRetencionManager {

	/**
	 * getClass() is evaluated per instance, so log output is named after the concrete subclass
	 * rather than this abstract class.
	 */
	protected Logger logger = Logger.getLogger(getClass());
	
	protected static final BigDecimal insc = BigDecimal.valueOf(2);
	protected static final BigDecimal noinsc = BigDecimal.TEN;
	
	/**
	 * Concepto ids that getRetencionIgMonto and getRetencionIIBBMonto look for among a
	 * comprobante's concepto lines.
	 */
	public static final long RETENCION_IG_TOTAL = 526;
	public static final long RETENCION_IIBB_TOTAL = 999;
	
	/**
	 * Filled by setDao, but the methods below always read the DAO through getDao(), so the
	 * subclass decides whether this field is what gets used.
	 */
	protected IRetencionDAO dao;
	
	/**
	 * Every lookup method in this class goes through this accessor, so its return value must be
	 * non-null before any of them is called.
	 */
	public abstract IRetencionDAO getDao();
	
	public void setDao(IRetencionDAO dao) {
		this.dao = dao;
	}
	
	/**
	 * The calls are static, so the parameter provider and web-service client reach the helpers at
	 * class level and affect every user of those helpers, not just this instance.
	 */
	protected RetencionManagerBase(IParametroProvider parametroProvider, IConsultaAlicuotaArbaWebServiceClient consultaAlicuotaArbaWebServiceClient) {
		AlicuotaArbaHelper.setParametroProvider(parametroProvider);
		RetencionDAOHelper.setParametroProvider(parametroProvider);
		RegimenTransparenciaFiscalHelper.setParametroProvider(parametroProvider);
		
		ConsultaAlicuotaArbaBrinovikHelper.setConsultaAlicuotaArbaWebServiceClient(consultaAlicuotaArbaWebServiceClient);
	}
	
	/**
	 * Same registration as the other constructor but without a web-service client, so this
	 * constructor leaves the alícuota query helper's client unchanged.
	 */
	protected RetencionManagerBase(IParametroProvider parametroProvider) {
		AlicuotaArbaHelper.setParametroProvider(parametroProvider);
		RetencionDAOHelper.setParametroProvider(parametroProvider);
		RegimenTransparenciaFiscalHelper.setParametroProvider(parametroProvider);
	}
	
	/**
	 * Returns the amount of the first concepto line whose concepto id equals RETENCION_IG_TOTAL,
	 * or zero when no line matches; any later line with the same id is ignored.
	 */
	public static BigDecimal getRetencionIgMonto(ValorBase comprobante) {
		for (ValorConcepto valorConcepto : comprobante.getValoresConcepto()) {
			if (valorConcepto.getSubTipoValorCpto().getConcepto().getId() == RETENCION_IG_TOTAL) {
				return valorConcepto.getMonto();
			}
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Same scan for RETENCION_IIBB_TOTAL. Lines with ids 10, 999 (amount 150) and 999 (amount 20)
	 * yield 150, because the loop returns at the first match.
	 */
	public static BigDecimal getRetencionIIBBMonto(ValorBase comprobante) {
		for (ValorConcepto valorConcepto : comprobante.getValoresConcepto()) {
			if (valorConcepto.getSubTipoValorCpto().getConcepto().getId() == RETENCION_IIBB_TOTAL) {
				return valorConcepto.getMonto();
			}
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * Returns null both for unusable input and when the client's rates have not expired. The rates
	 * object is returned only after a recalculation, so a null result does not by itself mean an
	 * error.
	 */
	@Override
	public AlicuotasPercepcionIIBBParaJurisdicciones aplicarPercepcionesIIBB(OperacionBase opVenta) throws Exception {
		logger.debug("RetencionPercepcionManager.aplicarPercepcionIIBB");

		// Runs before the null checks below. That is possible because the wrapped registration
		// returns early on a null operation or comprobante, and the wrapper swallows any
		// exception, so perceptions still proceed if it fails.
		this.generarInfoRegimenTransparenciaFiscalAlConsumidor(opVenta);

		if (opVenta == null) {
			logger.warn("no se inform\u00f3 operaci\u00f3n");
			return null;
		}
		
		if (opVenta.getComprobante() == null) {
			logger.warn("operaci\u00f3n sin comprobante");
			return null;
		}
		
		// The cast requires the comprobante's entity to be an EntidadComercial; any other type
		// throws ClassCastException here.
		EntidadComercial cliente = (EntidadComercial)opVenta.getComprobante().getEntidadHeavy();
		if (cliente == null) {
			logger.warn("el comprobante de la operaci\u00f3n no tiene seteada la entidad cliente");
			return null;
		}
		
		AlicuotasPercepcionIIBBParaJurisdicciones alicuotasPercepcionIIBBParaJurisdiccionesDelCliente = cliente.getAlicuotasPercepcionIIBBParaJurisdicciones();
		// When none of the client's rates have expired, nothing is recalculated and the existing
		// object is left untouched.
		if (!alicuotasPercepcionIIBBParaJurisdiccionesDelCliente.haveExpiredAlicuotasPercepcionIIBB()) {
			// Ya tiene asignadas alicuotas para percepcion IIBB en todas las jurisdicciones aun vigentes
			return null;
		}
        // Vencieron las alicuotas. Se limpian para calcular nuevas alícuotas.
		alicuotasPercepcionIIBBParaJurisdiccionesDelCliente.reset();

		// The seller is checked only after reset, so a null seller leaves the client's rates
		// cleared and the method returns null.
		Nodo vendedor = opVenta.getNodoCreacion();
		if (vendedor == null) {
			return null;
		}

		ValorBase facturaA = opVenta.getComprobante();

		// Obtenemos Jurisdicciones donde debe aplicarse Percepcion IIBB:
		List<Integer> jurisdiccionesPercepcionIIBB = RetencionDAOHelper.obtenerJurisdiccionesParaPercepcionIIBB(opVenta.getTipoOperacion().getModoCarga(), vendedor, cliente);
		
		// Jurisdictions are handled independently. One rejected by aplicaPercepcionIIBB, or one
		// with no obtainable rate, simply gets no entry while the loop continues with the rest.
		for (Integer jurisdiccion : jurisdiccionesPercepcionIIBB) {
			if (!aplicaPercepcionIIBB(vendedor, cliente, facturaA, jurisdiccion)) {
				continue;
			}

			// Minimum non-taxable base for this jurisdiction, stored next to the rate so later
			// calculations can compare amounts against it.
			BigDecimal minimoNoImponiblePercepcionIIBB = getBasePercepcionIIBB(jurisdiccion);

			AlicuotasImpuesto alicuotaIIBB = this.getAlicuotaParaPercepcionIIBB(opVenta, jurisdiccion);
			if (alicuotaIIBB == null) {
				logger.error("No se pudo obtener la alicuota de Percepcion de IIBB para la jurisdiccion " + jurisdiccion + ". Se omite esa jurisdiccion.");
				continue;
			}
			
			// A missing perception value counts as zero from here on.
			BigDecimal percepcion = (alicuotaIIBB.getPercepcion() != null ? alicuotaIIBB.getPercepcion() : BigDecimal.ZERO);
			
			boolean errorIIBB = false;
			BigDecimal alicuotaPercepcionIIBB = percepcion;
			// Handling when the lookup reports an error code. With a perception of 3.5, the rate
			// 3.5 is kept and errorIIBB stays false, because it is treated as a default rate. With
			// a perception of zero, the rate is zero and errorIIBB becomes true. Without an error
			// code, the perception is used unchanged and errorIIBB is false.
			if (!StringUtils.isBlank(alicuotaIIBB.getErrorCode())) {
				logger.error("\u00a1Error en servicio ARBA para la jurisdicci\u00f3n " + jurisdiccion + "! C\u00f3digo: "+ alicuotaIIBB.getErrorCode() + ". Mensaje: " + alicuotaIIBB.getErrorMessage());
				boolean isAlicuotaByDefaultOrFail = BigDecimalUtils.nonZero(percepcion);
				errorIIBB = !isAlicuotaByDefaultOrFail;
				alicuotaPercepcionIIBB = (isAlicuotaByDefaultOrFail ? percepcion : BigDecimal.ZERO);  
			}
			// The full AlicuotasImpuesto is stored as well, so its error code and message remain
			// available to whoever reads the client's rates.
			alicuotasPercepcionIIBBParaJurisdiccionesDelCliente.addAlicuotaPercepcionIIBB(jurisdiccion, alicuotaPercepcionIIBB, minimoNoImponiblePercepcionIIBB, errorIIBB, alicuotaIIBB); 
			logger.debug("Se asign\u00f3 una al\u00edcuota de Percepci\u00f3n de IIBB de " + alicuotaPercepcionIIBB + " al cliente " + cliente.getNombre() + " para la jurisdicci\u00f3n " + jurisdiccion + ".");
		}
		
		// This is the same object held by the client, now refilled, not a copy.
		return alicuotasPercepcionIIBBParaJurisdiccionesDelCliente;
	}
	
	/**
	 * Requires a non-null seller and client, a seller whose perception-agent flag is true, a
	 * Responsable Inscripto client, and a comprobante accepted by isComprobanteParaPercepcion. For
	 * Mendoza, the client must also not be monotributista and must be local or Convenio
	 * Multilateral in IIBB; for example, an RI client under Convenio Multilateral passes.
	 */
	@Override
	public boolean aplicaPercepcionIIBB(EntidadComercial vendedor, EntidadComercial cliente, ValorBase valor, Integer jurisdiccionParaIIBB) {

		if (vendedor == null) return false;
		if (cliente == null) return false;

		// BooleanUtils.isTrue treats a null flag as false, so an unset agent flag means no
		// perception.
		if (!BooleanUtils.isTrue(vendedor.getAgentePercepcionIIBB())) return false;
		if (!cliente.isResponsableInscripto()) return false;

		if (!isComprobanteParaPercepcion(valor)) return false;

        // Logica para Mendoza:
        if (NodoBase.isJurisdiccionMendoza(jurisdiccionParaIIBB)) {
            // En Mendoza no aplican percepciones a Monotributistas
            if (cliente.isMonotributista()) {
                return false;
            }
            // En Mendoza aplican percepciones a Contribuyentes Locales y a Conv. Multilaterales
            if (!(cliente.isIIBBLocal() || cliente.isIIBBConvenioMultilateral())) {
                return false;
            }
        }

        // Para el resto de las Jurisdicciones aplican percepciones:
		logger.info(vendedor.getNombre() + " debe aplicarle a " + cliente.getNombre() + " una Percepci\u00f3n de IIBB para la jurisdicci\u00f3n " + jurisdiccionParaIIBB);
		// Any jurisdiction other than Mendoza needs no conditions beyond the common checks above.
		return true;
	}
	
	/**
	 * Devuelve la alícuota para Percepcion de IIBB para el cliente en la operacion de venta indicada.
	 * Si el cliente tiene una exclusión de percepción aún vigente, devuelve una alícuota en cero con el mensaje correspondiente.
	 * @param operacion
	 * @param jurisdiccionParaIIBB
	 * @return alicuota
	 * @throws OperacionesException
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public AlicuotasImpuesto getAlicuotaParaPercepcionIIBB(OperacionBase operacion, Integer jurisdiccionParaIIBB) throws OperacionesException {
		// Dereferences the operation, its comprobante and the client without null checks.
		// aplicarPercepcionesIIBB verifies these before calling, but other callers must do so too.
		Nodo vendedor = operacion.getNodoCreacion();
		ValorBase facturaA = operacion.getComprobante();
		EntidadComercial cliente = (EntidadComercial)facturaA.getEntidadHeavy();

		Calendar finExclusionPercIIBB = cliente.getNoPercIIBB();
		// The exclusion holds only while the current moment is strictly before its end date. The
		// returned zero rate carries a message but no error code, so aplicarPercepcionesIIBB
		// stores it as zero with errorIIBB false.
		if (finExclusionPercIIBB != null && Calendar.getInstance().before(finExclusionPercIIBB)) {
			AlicuotasImpuesto alicuotaExclusion = new AlicuotasImpuesto(cliente.getCuit(), BigDecimal.ZERO, BigDecimal.ZERO);
			String msg = MessagesManager.tra("@@com.brinovik.ftweb.operaciones.tesoreria.pago.retencion.exclusion.mensaje", new String[]{cliente.getCuit(), DateUtils.getDayMonthYearSlashFormattedStringFromCalendar(finExclusionPercIIBB)});
			alicuotaExclusion.setErrorMessage(msg);
			logger.warn(msg);
			return alicuotaExclusion;
		}

		// The comprobante's emission date picks the rate unless the operation asks for the current
		// date instead.
		Calendar fechaEmision = facturaA.getFechaEmision(); 
		if (operacion.debePisarFechaEmisionComprobante()) {
			// Se usa la fecha actual en lugar de la fecha de emisión del comprobante
			fechaEmision = Calendar.getInstance();
		}
		return getAlicuotaIIBBParaJurisdiccion(vendedor, cliente.getCuit(), cliente.getSituacionIngresosBrutos(), fechaEmision, jurisdiccionParaIIBB);
	}

	/**
	 * Needs a non-null valor of a type reached by IIBB whose letter equals exactly "A"; a null
	 * letter or any other letter gives false.
	 */
	private boolean isComprobanteParaPercepcion(ValorBase valor) {
		if (valor != null
			&& valor.isTipoComprobanteAlcanzadoPorIIBB()
			&& "A".equals(valor.getLetraFactura())) {

			return true;
		}
		return false;
	}

	/**
	 * Any exception from the registration is logged and discarded, so a failure here never stops
	 * the comprobante from being emitted.
	 */
	@Override
	public void generarInfoRegimenTransparenciaFiscalAlConsumidor(OperacionBase opVenta) {
		try {
			this.registrarInfoRegimenTransparenciaFiscalAlConsumidor(opVenta);
		} catch (Exception e) {
			logger.error("No se pudo generar la informacion de Regimen de Transparencia Fiscal al Consumidor. Se continua con la emision del comprobante.", e);
		}
	}

    /**
     * The steps return early for a missing comprobante, a comprobante outside the regime, a seller
     * not subject to it, or a jurisdiction the helper does not cover. Information is generated
     * only when all of these pass.
     */
    private void registrarInfoRegimenTransparenciaFiscalAlConsumidor(OperacionBase opVenta) {
		if (opVenta == null || opVenta.getComprobante() == null) {
			return;
		}
		ValorBase comprobante = opVenta.getComprobante();
		if (!comprobante.isComprobanteParaRegimenTransparenciaFiscal()) {
			return;
		}

		// Runs before the seller's IIBB data is read below, so a subclass can fill in the node's
		// jurisdictions before they are checked.
		this.asegurarDatosIIBBDelNodo(opVenta);
		Nodo vendedor = opVenta.getNodoCreacion();
		if (!isSujetoAlcanzadoPorRegimenTransparenciaFiscal(vendedor)) {
			return;
		}
		// Only the seller's first IIBB jurisdiction is considered, so a seller registered in
		// several jurisdictions is reported under that one alone.
		Integer jurisdiccion = vendedor.getJurisdiccionesIIBB().primero();
		if (!RegimenTransparenciaFiscalHelper.isJurisdiccionAlcanzada(jurisdiccion)) {
			return;
		}

		// The operation type decides between the medicinal-item generation and the general one for
		// the same comprobante and jurisdiction.
		if (isNotaDeCreditoPorBonificacionAObraSocial(opVenta)) {
			// Las notas de crédito por bonificación a Obras Sociales se informan como rubro medicinal
			RegimenTransparenciaFiscalHelper.generarInformacionComoRubroMedicinal(comprobante, jurisdiccion);
		} else {
			RegimenTransparenciaFiscalHelper.generarInformacion(comprobante, jurisdiccion);
		}
	}
	

	/**
	 * True only when the operation type is present and its id equals the electronic obra social
	 * credit-note id; a null type gives false.
	 */
	private static boolean isNotaDeCreditoPorBonificacionAObraSocial(OperacionBase opVenta) {
		TipoOperacionBase tipoOperacion = opVenta.getTipoOperacion();
		if (tipoOperacion != null
				&& TipoOperacionBase.ID_EMITIR_NOTA_DE_CREDITO_ELECTRONICA_OBRA_SOCIAL.equals(tipoOperacion.getId())) {
			return true;
		}
		return false;
	}

	/**
	 * A seller qualifies only if it is not in the simplified regime, is local or Convenio
	 * Multilateral, and is neither exempt nor not reached. For example, a Convenio Multilateral
	 * seller marked exempt gives false.
	 */
	protected boolean isSujetoAlcanzadoPorRegimenTransparenciaFiscal(EntidadComercial vendedor) {
		if (vendedor == null) {
			return false;
		}
		if (vendedor.isIIBBRegimenSimplificado()) {
			return false;
		}
		if (!(vendedor.isIIBBLocal() || vendedor.isIIBBConvenioMultilateral())) {
			return false;
		}
		if (vendedor.isIIBBExento() || vendedor.isIIBBNoAlcanzado()) {
			return false;
		}
		return true;
	}

	// Punto de extensión para que las subclases completen los datos de IIBB del nodo
	protected void asegurarDatosIIBBDelNodo(OperacionBase opVenta) {
	}

	/**
	 * Checks run in order: null parties, null jurisdiction, seller not a retention agent, and
	 * provider that is itself a perception agent all give false. After that, the first matching
	 * jurisdiction rule decides. Any jurisdiction without its own rule only requires the provider
	 * to be Responsable Inscripto.
	 */
	@Override
	public boolean aplicaRetencionIIBB(EntidadComercial vendedor, EntidadComercial proveedor, Calendar fechaEmisionComprobante, Integer jurisdiccionParaIIBB) {

		if (vendedor == null || proveedor == null) return false;
		if (jurisdiccionParaIIBB == null) return false;

		// Si el vendedor no es agente de retención no debe aplicarle retención al cliente
		if (!BooleanUtils.isTrue(vendedor.getAgenteRetencionIIBB())) return false;

		// Si la empresa es a su vez agente de percepción no se le debe aplicar retención
		if (BooleanUtils.isTrue(proveedor.getAgentePercepcionIIBB())) return false;

		// Logica para MENDOZA:
		if (NodoBase.isJurisdiccionMendoza(jurisdiccionParaIIBB)) {
			return aplicaRetencionIIBBJurisdiccionMendoza(vendedor, proveedor, jurisdiccionParaIIBB, fechaEmisionComprobante);
		}
		// Logica para CABA:
		if (NodoBase.isJurisdiccionCABA(jurisdiccionParaIIBB)) {
			return aplicaRetencionIIBBJurisdiccionCABA(vendedor, proveedor, jurisdiccionParaIIBB);
		}
		// Logica para Buenos Aires:
		if (NodoBase.isJurisdiccionBsAs(jurisdiccionParaIIBB)) {
			return aplicaRetencionIIBBJurisdiccionBsAs(vendedor, proveedor, jurisdiccionParaIIBB);
		}
		// Logica para SALTA:
		if (NodoBase.isJurisdiccionSalta(jurisdiccionParaIIBB)) {
			return aplicaRetencionIIBBJurisdiccionSalta(vendedor, proveedor, jurisdiccionParaIIBB, fechaEmisionComprobante);
		}
		// Logica para TODAS LAS DEMAS Jurisdicciones:
		// No le aplicamos retencion a los monotributistas...
		if (!proveedor.isResponsableInscripto()) return false;

		logger.info(vendedor.getNombre() + " debe aplicarle a " + proveedor.getNombre() + " una Retenci\u00f3n de IIBB.");
		return true;
	}

	/**
	 * Repeats the null and jurisdiction checks so subclasses or direct callers get the same
	 * guards. The exclusion blocks retention while the emission date is not after the vigencia
	 * date. With vigencia on the 30th, an emission on the 30th gives false and one on the 31st
	 * gives true. A null emission date ignores the exclusion.
	 */
	protected boolean aplicaRetencionIIBBJurisdiccionMendoza(EntidadComercial vendedor, EntidadComercial proveedor, Integer jurisdiccionParaIIBB, Calendar fechaEmisionComprobante) {

		if (vendedor == null) return false;
		if (proveedor == null) return false;

		if (!NodoBase.isJurisdiccionMendoza(jurisdiccionParaIIBB)) return false;

		// Para MENDOZA siempre se debe aplicar Retencion a los Responsables Inscriptos salvo que posean una exclusion aun vigente:
		if (!proveedor.isResponsableInscripto()) return false;
		
		if (proveedor.getNoRetIIBBVigencia() != null && fechaEmisionComprobante != null && !fechaEmisionComprobante.after(proveedor.getNoRetIIBBVigencia())) {
			return false;
		}

		logger.info(vendedor.getNombre() + " debe aplicarle a " + proveedor.getNombre() + " una Retenci\u00f3n de IIBB en Jurisdicci\u00f3n Mendoza.");
		return true;
	}

	/**
	 * For CABA, the provider qualifies as Responsable Inscripto, or as a monotributista who is
	 * registered in IIBB.
	 */
	protected boolean aplicaRetencionIIBBJurisdiccionCABA(EntidadComercial vendedor, EntidadComercial proveedor, Integer jurisdiccionParaIIBB) {

		if (vendedor == null) return false;
		if (proveedor == null) return false;

		if (!NodoBase.isJurisdiccionCABA(jurisdiccionParaIIBB)) return false;

		// Para CABA aplicar Retencion solamente a Responsables Inscriptos o Monotributistas inscriptos a Ingresos Brutos:
		if (!(proveedor.isResponsableInscripto() || (proveedor.isMonotributista() && proveedor.isIIBBInscripto()))) return false;

		logger.info(vendedor.getNombre() + " debe aplicarle a " + proveedor.getNombre() + " una Retenci\u00f3n de IIBB en Jurisdicci\u00f3n CABA.");
		return true;
	}

	/**
	 * For Buenos Aires, a monotributista additionally needs Convenio Multilateral on top of IIBB
	 * registration; Responsables Inscriptos qualify directly.
	 */
	protected boolean aplicaRetencionIIBBJurisdiccionBsAs(EntidadComercial vendedor, EntidadComercial proveedor, Integer jurisdiccionParaIIBB) {

		if (vendedor == null) return false;
		if (proveedor == null) return false;

		if (!NodoBase.isJurisdiccionBsAs(jurisdiccionParaIIBB)) return false;

		// Para Buenos Aires aplicar Retencion solamente a Responsables Inscriptos o Monotributistas inscriptos a Ingresos Brutos bajo el Régimen de Convenio Multilateral:
		if (!(proveedor.isResponsableInscripto() || (proveedor.isMonotributista() && proveedor.isIIBBInscripto() && proveedor.isIIBBConvenioMultilateral()))) return false;

		logger.info(vendedor.getNombre() + " debe aplicarle a " + proveedor.getNombre() + " una Retenci\u00f3n de IIBB en Jurisdicci\u00f3n BSAS.");
		return true;
	}

	/**
	 * For Salta, the provider must be Responsable Inscripto, not marked not-reached or exempt, and
	 * outside the same date-based exclusion used for Mendoza.
	 */
	protected boolean aplicaRetencionIIBBJurisdiccionSalta(EntidadComercial vendedor, EntidadComercial proveedor, Integer jurisdiccionParaIIBB, Calendar fechaEmisionComprobante) {

		if (vendedor == null) return false;
		if (proveedor == null) return false;

		if (!NodoBase.isJurisdiccionSalta(jurisdiccionParaIIBB)) return false;

		// Para SALTA aplicar Retencion solamente a los responsables inscriptos
		if (!proveedor.isResponsableInscripto()) return false;
		
		if (proveedor.isIIBBNoAlcanzado() || proveedor.isIIBBExento()) return false;

		if (proveedor.getNoRetIIBBVigencia() != null && fechaEmisionComprobante != null && !fechaEmisionComprobante.after(proveedor.getNoRetIIBBVigencia())) {
			return false;
		}

		logger.info(vendedor.getNombre() + " debe aplicarle a " + proveedor.getNombre() + " una Retenci\u00f3n de IIBB en Jurisdicci\u00f3n Salta.");
		return true;
	}

	/**
	 * From here on, methods forward their arguments to getDao(), so results and exceptions come
	 * from the subclass's DAO.
	 */
	@Override
	public BigDecimal getMontoRetencionIGMinimo() {
		return getDao().getMontoRetencionIGMinimo();
	}
	@Override
	public BigDecimal getMontoRetencionIGMinimoAlquileresNoInscripto() {
		return getDao().getMontoRetencionIGMinimoAlquileresNoInscripto();
	}
	@Override
	public BigDecimal getAlicuotaIG(Short rubroFactura, Calendar fechaPago) {
		return getDao().getAlicuotaIG(rubroFactura, fechaPago);
	}
	
	@Override
	public BigDecimal getRetenidoIGAcumuladoMes(Entidad entidad, Calendar fechaEmision, Short rubroFactura, List<Long> idsNodos) {
		// Only the entity's id reaches the DAO, so entidad must be non-null.
		return getDao().getRetenidoIGAcumuladoMes(entidad.getId(), fechaEmision, rubroFactura, idsNodos);
	}
	
	@Override
	public AlicuotasImpuesto getAlicuotaIIBB(Nodo nodo, String cuit, Short situacionIngresosBrutos, Collection<Direccion> direccionesCliente, Calendar fechaEmision, String modoCargaOperacion) throws OperacionesException {
		return getDao().getAlicuotaIIBB(nodo, cuit, situacionIngresosBrutos, direccionesCliente, fechaEmision, modoCargaOperacion);
	}

	@Override
	public AlicuotasImpuesto getAlicuotaIIBBParaJurisdiccion(Nodo nodo, String cuit, Short situacionIngresosBrutos, Calendar fechaEmision, Integer jurisdiccionParaIIBB) throws OperacionesException {
		return getDao().getAlicuotaIIBBParaJurisdiccion(nodo, cuit, situacionIngresosBrutos, fechaEmision, jurisdiccionParaIIBB);
	}
	
	@Override
	public BigDecimal getBasePercepcionIIBB(Integer jurisdiccionParaIIBB) {
		return getDao().getBasePercepcionIIBB(jurisdiccionParaIIBB);
	}
	
	@Override
	public BigDecimal getBaseRetencionIIBB(Integer jurisdiccionParaIIBB) {
		return getDao().getBaseRetencionIIBB(jurisdiccionParaIIBB);
	}
	
	@Override
	public BigDecimal getMontoMinNoImponibleIG(Short rubroFactura, Calendar fechaPago) {
		return getDao().getMontoMinNoImponibleIG(rubroFactura, fechaPago);
	}
	
	/**
	 * Forwards to the five-argument overload with a null rubro, meaning no rubro filter is given.
	 */
	@Override
	public BigDecimal getBrutoAcumuladoMes(Calendar fecha, TipoValorBase tipoValor, Entidad entidad, Nodo nodo) throws Exception {
		Short rubroFacturaNulo = null;
		return getBrutoAcumuladoMes(fecha, tipoValor, entidad, rubroFacturaNulo, nodo);
	}

	@Override
	public BigDecimal getBrutoAcumuladoMes(Calendar fecha, TipoValorBase tipoValor, Entidad entidad, Short rubroFactura, Nodo nodo) throws Exception {
		return getDao().getBrutoAcumuladoMes(fecha);
	}
	
	@Override
	public ModeloRubroFacturaIG getModeloRubroFacturaIG(Short rubroFactura, Calendar fechaPago) {
		return getDao().getModeloRubroFacturaIG(rubroFactura, fechaPago);
	}

	@Override
	public BigDecimal getAlicuotaEscalaIG(BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
	    return getDao().getAlicuotaEscalaIG(importe, rubroFactura, fechaPago);
	}

	@Override
	public BigDecimal getRetencionFijaEscala(BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
	    return getDao().getRetencionFijaEscala(importe, rubroFactura, fechaPago);
	}

	@Override
	public BigDecimal getExcedenteEscala(BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
	    return getDao().getExcedenteEscala(importe, rubroFactura, fechaPago);
	}

    /**
     * Like getRetenidoIGAcumuladoMes but without a rubro; only the entity's id is passed, so
     * entidad must be non-null.
     */
    public BigDecimal getRetenidoIIBBAcumuladoMes(Entidad entidad, Calendar fechaEmision, List<Long> idsNodos) {
        return getDao().getRetenidoIIBBAcumuladoMes(entidad.getId(), fechaEmision, idsNodos);
    }
}
