package com.brinovik.ftpos.impl.operacion.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.conceptos.manager.SubtipoValorCptoInExistenteException;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;

public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager {

	protected IValorManager valorManager;
	protected IEntidadManager<Cliente, EntidadRelacion> clienteManager;
	protected IConvenioManager convenioManager;

	/** Revisa la validez del n\u00famero y la fecha de emisi\u00f3n del comprobante. */
	private void validarDatosComprobante(Operacion operacion, StringBuffer sb) {
		// This type does not fail on a missing issue date; it stamps the current time instead, so
		// later steps always see a date.
		if (TipoOperacionBase.ID_IGNORAR_PRESUPUESTO.equals(operacion.getTipoOperacion().getId())) {
			if (operacion.getComprobante().getFechaEmision() == null) {
				Calendar currentTimeStamp = Calendar.getInstance();
				operacion.getComprobante().setFechaEmision(currentTimeStamp);
			}
		} else {
			// Manual emission requires both number and date to be entered by the user.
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

	/**
	 * Shared tolerance for both the rounding adjustment and the items-versus-total difference.
	 */
	private final BigDecimal cincuentaCentavos = new BigDecimal("0.50");

	/** Revisa la validez del ajuste por redondeo. Si el ajuste por redondeo supera $0,5. */
	protected void validarAjustePorRedondeo(Operacion operacion, StringBuffer errores, StringBuffer advertencias) {
		try {
			ValorConcepto vcAjuste = valorManager.getConceptoManager().obtenerValorConceptoDeCpto(operacion.getComprobante().getValoresConcepto(), ConceptoBase.ID_CONCEPTO_AJUSTE);
			// Only an absolute adjustment strictly above 0.50 is reported; exactly 0.50 or -0.50
			// passes. For an annulment it goes to advertencias instead of errores.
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
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor != null && valor.getEntidad() == null) {
				sb.append(valor.getTipoValor().getDescripcion()).append(" no tiene Entidad.\n");
			}
			// Card installments also need their secondary entity set.
			if (valor != null && valor instanceof CuotaTarjeta && valor.getEntidadSecundaria() == null) {
				sb.append(valor.getTipoValor().getDescripcion()).append(" no tiene CuotaPlanPago.\n");
			}
			// A value charged to a client card entity must have a zero principal amount.
			if (valor != null && valor.getEntidad() != null && valor.getEntidad().isTipoEntidadTarjetaCliente() && BigDecimalUtils.nonZero(valor.getMontoPrincipal())) {
				sb.append(valor.getTipoValor().getDescripcion()).append(" Tarjeta Cliente monto distinto de cero.\n");
			}
		}
	}

	/* Revisa la validez del cliente. */
	protected void validarEntidadComprobante(Operacion operacion, StringBuffer errores, StringBuffer advertencias, boolean imprime) {
		Valor comprobante = operacion.getComprobante();
		Entidad entidad = comprobante.getEntidadHeavy();
		if (entidad != null && entidad instanceof EntidadComercial) {
			boolean esClienteCF = isConsumidorFinal(operacion);
			boolean clienteObligatorio = !Parametro.getManagerInstance().permiteVentaSinSeleccionarCliente();
			// When a client is mandatory and the sale is Consumidor Final, only this single error
			// is reported and all other client checks are skipped.
			if (esClienteCF && clienteObligatorio) {
				errores.append("Debe seleccionar un cliente.\n");
			} else {
				ValorBase comprobanteOriginal = comprobante.getComprobante();
				boolean esNC = operacion.getTipoOperacion().isOperacionNotaCreditoPos();
				// A credit note that references an original comprobante is treated as an
				// annulment: every client check below becomes a warning and the cuenta corriente
				// check is skipped.
				boolean anulaComprobante = comprobanteOriginal != null;
				boolean ignorarErrores = esNC && anulaComprobante;
				boolean esError = !ignorarErrores;
				if (esError) {
					validaEntidadFormaPagoCtaCte(operacion, entidad, esClienteCF, errores);
				}
				// Presupuestos and ticket sales skip every client and node check below.
				if (!permiteOmitirCliente(operacion)) {
					boolean esFiscal = esComprobanteFiscalNoElectronico(operacion);
					// Precedence reads this as siempre || (esFiscal && enFiscales). Consumidor
					// Final is rejected only when messages are errors, the type needs a client,
					// and the operation is not a sucursal transfer forced by an obra social plan.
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

	private boolean permiteOmitirCliente(Operacion operacion) {
		List<Long> permitenCF = Arrays.asList(new Long[]{
			TipoOperacion.ID_EMITIR_PRESUPUESTO,
			TipoOperacion.ID_VENTA_CON_TICKET_POS
		});
		return permitenCF.contains(operacion.getTipoOperacion().getId());
	}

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

	private boolean requiereClienteEnFiscales(Operacion operacion) {
		List<Long> operacionesClienteObligatorioEnFiscales = Arrays.asList(new Long[]{
			TipoOperacion.ID_VENTA_CON_FACTURA_POS,
			TipoOperacion.ID_NOTA_DE_CREDITO_POS
		});
		return operacionesClienteObligatorioEnFiscales.contains(operacion.getTipoOperacion().getId());
	}

	private boolean esTxForzadoPorPlanOs(Operacion operacion) {
		if (!operacion.getTipoOperacion().isTipoOperacionTransferenciaSucursal()) {
			return false;
		}
		// A null convenio list counts as empty, and only the first convenio whose entity is an
		// obra social plan decides whether the transfer is forced.
		return Optional.ofNullable(operacion.getConveniosOV()).orElse(Collections.emptyList())
				.stream().filter(ov -> ov.getValor() != null && ov.getValor().getEntidad() != null && ov.getValor().getEntidad().isTipoEntidadPlanObraSocial())
				.findFirst()
				.map(ov -> convenioManager.isForzarTx(ov.getValor().getEntidad()))
				.orElse(false);
	}

	private boolean esComprobanteElectronico(Operacion operacion) {
		// Electronic when either the operation type says so or the comprobante is marked "E".
		if (!operacion.getTipoOperacion().isTipoEmisionELECTRONICA() &&
				!"E".equals(operacion.getComprobante().getEsFiscal())) {
			return false;
		}
		return true;
	}

	private boolean esComprobanteFiscalNoElectronico(Operacion operacion) {
		// Fiscal here means neither electronic nor manual emission.
		if (!esComprobanteElectronico(operacion) &&
				!operacion.getTipoOperacion().isTipoEmisionManual()) {
			return true;
		}
		return false;
	}

	private void validarEntidadCliente(Operacion operacion, StringBuffer errores, StringBuffer advertencias, boolean esError, boolean imprime) {
		Valor comprobante = operacion.getComprobante();
		Entidad entidad = comprobante.getEntidadHeavy();
		if(!(entidad instanceof Cliente)) {
			return;
		}
		Cliente cliente = (Cliente) entidad;
		String titErrCliente = "Datos del Cliente";
		try {
			// The CUIT comparison with the creation node only runs when printing. Transfers
			// require a client that allows them, unless it shares the CUIT; any other operation
			// with a same-CUIT client is rejected.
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
			
			// Letter A requires the razón social and a valid CUIT; other letters accept any one of
			// the four name fields.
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
				// Document checks are skipped entirely for electronic comprobantes.
				if (cliente.getTipoDocumento() == null && !esElectronica) {
					agregarMensaje(esError, titErrCliente, "Falta el tipo de documento del cliente", errores, advertencias);
				} else if ("CUIT".equals(cliente.getTipoDocumento()) && !esElectronica) {
					if (!esUnCuitValido(cliente.getCuit())) {
						agregarMensaje(esError, titErrCliente, "El Cliente no tiene un CUIT v\u00e1lido", errores, advertencias);
					}
				} else if (StringUtils.isBlank(cliente.getDocumento()) && !esElectronica) {
					agregarMensaje(esError, titErrCliente, "El Cliente no tiene n\u00famero de Documento", errores, advertencias);
				}
				clienteManager.initialize(cliente, cliente.getNodosPorEntidad());
			}
		} catch (Exception e) {
			e.printStackTrace();
			agregarMensaje(esError, titErrCliente, "Problemas con los datos del Cliente", errores, advertencias);
		}
	}
	
	private boolean isEmitirOAnularTX(Operacion operacion) {
		List<Long> esTX = Arrays.asList(new Long[]{
			TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL,
			TipoOperacion.ID_ANULAR_TRANSFERENCIA_SUCURSAL,
		});
		return esTX.contains(operacion.getTipoOperacion().getId());
	}

	private boolean prohibeTX(Cliente cliente) {
		// NOAPLICA blocks transfers the same way NUNCA does.
		if(EntidadComercial.TransferenciaSucursal.NUNCA.equals(cliente.getTransferenciaSucursalEnum()) ||
				EntidadComercial.TransferenciaSucursal.NOAPLICA.equals(cliente.getTransferenciaSucursalEnum())) {
				return true;
			}
		return false;
	}

	private void validarEntidadNodoEnTX(Operacion operacion, StringBuffer errores, StringBuffer advertencias, boolean esError) {
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		Entidad entidad = operacion.getComprobante().getEntidadHeavy();
		// Only emitting a transfer is checked for a node; annulling is not.
		if (entidad instanceof Nodo && TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(idTipoOperacion)) {
			Nodo nodo = (Nodo) entidad;
			if (EntidadComercial.TransferenciaSucursal.NUNCA.equals(nodo.getTransferenciaSucursalEnum()) ||
					EntidadComercial.TransferenciaSucursal.NOAPLICA.equals(nodo.getTransferenciaSucursalEnum())) {
				agregarMensaje(esError, "Datos del Nodo", "No Permite Transferencia De Sucursal", errores, advertencias);
			}
		}
	}

	private void validaEntidadFormaPagoCtaCte(Operacion operacion, Entidad entidadComprobante, boolean esClienteCF, StringBuffer errores) {
		// Only cuenta corriente payments are checked: their entity must match the comprobante's by
		// id, and they cannot be used with Consumidor Final.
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
		return clienteManager.isEntidadDefault(operacion.getComprobante().getEntidad());
	}

	// Aplica el algoritmo Modulo11 para validar un Cuit.
	private boolean esUnCuitValido(String cuit) {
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

	/**
	 * Each message is written as "titulo: mensaje" on its own line, into errores when esError
	 * holds and into advertencias otherwise.
	 */
	private void agregarMensaje(boolean esError, String titulo, String mensaje, StringBuffer errores, StringBuffer advertencias) {
		if (esError) {
			errores.append(titulo).append(": ").append(mensaje).append("\n");
		} else {
			advertencias.append(titulo).append(": ").append(mensaje).append("\n");
		}
	}

	@Transactional
	private void validarDireccion(boolean esError, Cliente cliente, StringBuffer errores, StringBuffer advertencias) {
		boolean hayDireccion = false;
		clienteManager.initialize(cliente, cliente.getDirecciones());
		Set<Direccion> direcciones = cliente.getDirecciones();
		if (!direcciones.isEmpty()) {
			// Only the first address the set yields is checked, and it counts only when its text
			// form is not blank.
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
		if (!validarCantidadItems(operacion)) {
			errores.append("El comprobante no tiene \u00edtems.\n");
		}
		BigDecimal sumaMontosItems = BigDecimal.ZERO;
		List<String> montosItems = new ArrayList<String>();
		Valor comprobante = operacion.getComprobante();
		for (ItemValor iv : comprobante.getItemsValor()) {
			// Zero-amount items stay out of the sum and the listing but are still validated below.
			if (BigDecimalUtils.nonZero(iv.getMonto())) {
				sumaMontosItems = sumaMontosItems.add(iv.getMonto());
				montosItems.add(new StringBuilder("#").append(iv.getNumeroOcurrencia()).append(": ").append(ApplicationConfigurationsFormatters.formatDecimal(iv.getMonto())).toString());
			}
			if (iv.getProducto() == null) {
				continue;
			}
			// An item whose product has no id gets only the price check; cantidad and alícuota are
			// checked only for products that have an id.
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
		// Both sides are rounded to 2 decimals for the comparison, but the error threshold below
		// uses the unrounded difference. Example: comprobante 100.00 against items 99.40 differs
		// by 0.60 and is an error when printing; against 99.60 it is only logged.
		if (BigDecimalUtils.different(BigDecimalUtils.round(comprobante.getMontoPrincipal(), 2), BigDecimalUtils.round(sumaMontosItems, 2))) {
			StringBuffer sb = new StringBuffer();
			sb.append("El Monto del Comprobante ").append(comprobante.getTipoValor().getDescripcion()).append(": ").append(ApplicationConfigurationsFormatters.formatDecimal(comprobante.getMontoPrincipal())).append(" difiere de la suma de los montos de los \u00edtems: ").append(ApplicationConfigurationsFormatters.formatDecimal(sumaMontosItems)).append(": ").append(montosItems).append(".");
			logger.warn(sb.toString());
			// Without printing, a mismatch is only logged, never reported.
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
		// Items are linked to their convenio items before the membership check, otherwise
		// getItemsModificadores could not reflect the current operation.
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
						// The collecting set is optional; null means only messages are produced.
						if (itemsInconsistentes != null) {
							itemsInconsistentes.add(ic);
						}
					}
				}
			}
		}
	}

	private boolean esValorAnuladoEnOperacionAnuladora(Operacion operacion, Valor valor) {
		if (operacion.getComprobante().isAnulador()) {
			if (valor.isAnulado()) {
				return true;
			}
		}
		return false;
	}
	
}
