package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterPreciosPatagonicos;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion.FormaCierre;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Parametros.Trazabilidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;

public class OperacionController {

	private transient Logger logger = Logger.getLogger(OperacionController.class);
	private ICoreManager coreManager;
	private TipoOperacionVentaProvider tipoOperacionProvider;

	/**
	 * Copies the additional objects only when the client's node is a different entity, the source
	 * has some and the destination has none. Any failure is only printed.
	 */
	private void actualizarObjetosAdicionales(Operacion operacionDestino, Operacion operacionOrigen)
	{
		try 
		{
			Entidad cliente = this.coreManager.getGenericEntidadManager().findThinById(operacionOrigen.getComprobante().getEntidad().getId());
			Long idCliente = cliente.getId();
			Entidad nodoCliente = this.coreManager.getGenericEntidadManager().getAppropriateNodoByEntidadRelacionWithCliente(cliente);
			Long idNodo = nodoCliente.getId();
			if (
				!idCliente.equals(idNodo) &&
				operacionOrigen.getObjetosAdicionales() != null	&& !operacionOrigen.getObjetosAdicionales().isEmpty()
			)
			{
				if (
					operacionDestino.getObjetosAdicionales() == null ||	operacionDestino.getObjetosAdicionales().isEmpty()
				)
				{
					operacionDestino.addObjetosAdicionales(operacionOrigen.getObjetosAdicionales());
				}
			}
		} 
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * True only for a temporal rescue that is not a canasto and whose first rescued operation
	 * carries a remito to the client.
	 */
	private boolean rescateTemporalConRemito(OperacionModel model) {
		if (model.getOperacion().isRescateTemporal() && !model.isRescateCanasto(model.getPrimeraOperacionRescatada())
				&& model.getPrimeraOperacionRescatada().getValor(TipoValor.ID_REMITO_A_CLIENTE) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the remito if there is one, and otherwise the presupuesto. Item origin relations are
	 * filled before the rescue is prepared. With neither value, or for a canasto rescue, nothing
	 * happens.
	 */
	private void prepararRescateSiRescataTemporal(Operacion operacion, Operacion opResc, OperacionModel model)
			throws ValidationException {

		if (operacion.isRescateTemporal() && !model.isRescateCanasto(model.getPrimeraOperacionRescatada())) {
			Valor valorOrig = (Valor) opResc.getValor(TipoValor.ID_REMITO_A_CLIENTE);
			if (valorOrig == null) {
				valorOrig = (Valor) opResc.getValor(TipoValor.ID_PRESUPUESTO);
			}
			if (valorOrig != null) {
				coreManager.getItemValorManager().fillItemsValorRelacionOrigen(operacion.getComprobante().getItemsValor());
				coreManager.getOperacionManager().prepararRescateOperacion(operacion, valorOrig);
			}
		}
	}

	/**
	 * Only for entregar vale. Each vale item gets its cantidadEnVale reset to zero and is attached
	 * to the item as an additional object.
	 */
	private void actualizarCantidadEnVale(Operacion operacion) {
		boolean entregarVale = operacion.getTipoOperacion().getId().equals(TipoOperacionBase.ID_ENTREGAR_VALE);
		if (entregarVale) {
			for (ItemValor iv : operacion.getComprobante().getItemsValor()) {
				ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(iv);
				ivVta.setCantidadEnVale(BigDecimal.ZERO);
				iv.addObjetoAdicional(ivVta);
			}
		}
	}

	/**
	 * Adds up the related quantities across all rescued operations. For example, relations of 2
	 * and 3 give 5. Operations with no relation to ivVenta add nothing, and an empty list gives
	 * zero.
	 */
	private BigDecimal buscarCantidadRemitida(ItemValor ivVenta, List<Operacion> operacionesRescatadas) {
		BigDecimal cantidadRemitidaTotal = BigDecimal.ZERO;
		for (Operacion opR : operacionesRescatadas) {
			ItemValorRelacion ivrRemito = ivVenta.findItemValorRelacionOrigen(opR.getComprobante());
			if (ivrRemito != null) {
				cantidadRemitidaTotal = cantidadRemitidaTotal.add(ivrRemito.getCantidad());
			}
		}

		return cantidadRemitidaTotal;
	}

	/**
	 * Only precios-patagónicos adapters get preSave. The others are skipped.
	 */
	private void preciosPatagonicos(OperacionAdapter operacionAdapter, Operacion operacion) {
		for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
			if (ova instanceof OperacionValorAdapterPreciosPatagonicos) {
				OperacionValorAdapterPreciosPatagonicos ovaPP = (OperacionValorAdapterPreciosPatagonicos) ova;
				ovaPP.preSave(operacion);
			}
		}
	}

	/**
	 * The comprobante selection is published before its items. intValue drops the fraction, so 2.5
	 * is sent as 2.
	 */
	private void prototiposVale(OperacionModel model, Operacion operacionVale) {
		OperacionAdapter ovVale = new OperacionAdapter(operacionVale, coreManager);
		Publisher.pushEvent(new PrototipoValorSelection(model, ovVale.getOperacionValorComprobante(), true));

		for (ItemValor item : operacionVale.getComprobante().getItemsValor()) {
			Publisher.pushEvent(
					new PrototipoItemValorSelection(item, item.getCantidad().intValue(), false, false, operacionVale));
		}
	}

	/**
	 * Only temporal and pendiente closes are affected. Among the values, only the comprobante and
	 * any Convenio are marked.
	 */
	private void pisarDatosCreador(FormaCierre formaCierre, Operacion operacion) {
		if (FormaCierre.TEMPORAL.equals(formaCierre) || FormaCierre.PENDIENTE.equals(formaCierre)) {
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				if (!ov.getComprobante() && !(valor instanceof Convenio)) {
					continue;
				}
				valor.setPisarDatosCreacion(true);
			}
		}
	}

	/**
	 * Compares the rescued items with the current comprobante by occurrence number and product id.
	 * If several items match, the last one wins. Returns null when nothing needs to go to an
	 * encargo.
	 */
	private Operacion generaEncargoDiferencias(OperacionAdapter operacionAdapter, Valor valorRescatado,
			FormaCierre formaCierre) throws Exception {
		Operacion operacionValor = null;
		Valor comprobante = operacionAdapter.getOperacion().getComprobante();
		Set<? extends ItemValor> items = comprobante.getItemsValor();
		Set<? extends ItemValor> itemsRescatados = valorRescatado.getItemsValor();

		Set<ItemValor> itemsEncargo = new HashSet<ItemValor>();
		for (ItemValor ivr : itemsRescatados) {
			ItemValor itemValor = null;
			for (ItemValor iv : items) {
				if (iv.getNumeroOcurrencia().equals(ivr.getNumeroOcurrencia())
						&& iv.getProducto().getId().equals(ivr.getProducto().getId())) {
					itemValor = iv;
				}
			}
			if (itemValor != null) {
				// Worked example: 5 rescued and 3 sold puts 2 on an encargo. With 3 rescued and 5
				// sold, the item records 3 as encargada. Equal quantities change nothing.
				if (BigDecimalUtils.biggerThan(ivr.getCantidad(), itemValor.getCantidad())) {
					ItemValor ivVale = crearItemValor(ivr, ivr.getCantidad().subtract(itemValor.getCantidad()),
							TipoValor.ID_ENCARGO_CLIENTE_POS);
					itemsEncargo.add(ivVale);
				} else if (BigDecimalUtils.biggerThan(itemValor.getCantidad(), ivr.getCantidad())) {
					itemValor.setCantidadEncargada(ivr.getCantidad());
				}
			} else {
				// A rescued item that is missing from the comprobante goes to the encargo in full.
				ItemValor ivVale = crearItemValor(ivr, ivr.getCantidad(), TipoValor.ID_ENCARGO_CLIENTE_POS);
				itemsEncargo.add(ivVale);
			}
		}
		if (!itemsEncargo.isEmpty()) {
			operacionValor = emitirValorOperacion(operacionAdapter.getOperacion(), itemsEncargo, formaCierre,
					TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE);
		}
		return operacionValor;
	}

	/**
	 * Estado is "A" when the close is definitive and the user did not decline to inform. It is "N"
	 * when the close is definitive but informing was declined or the type is one of the two
	 * ignorar-venta types. Any other close gives "D".
	 */
	private void marcarParaTrazar(Operacion operacion, FormaCierre formaCierre) {
		boolean informa = true;
		if (TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(operacion.getTipoOperacion().getId())) {
			if (Trazabilidad.TRAZAINFORMA.equals(Parametro.getManagerInstance().getTrazabilidad())) {
				if (FormaCierre.DEFINITIVA.equals(formaCierre)) {
					if(tieneEventosTrazables(operacion)){
						// The question is shown only for a branch transfer, under TRAZAINFORMA, on
						// a definitive close, with at least one trazaTodo event.
						if (!OptionDialog.openQuestion("Trazabilidad", "\u00bfDesea informar la trazabilidad?")) {
							informa = false;
						}
					}
				}
			}
		}

		String estado = "N";

		if (FormaCierre.DEFINITIVA.equals(formaCierre)) {
			if (TipoOperacionBase.ID_IGNORAR_VENTA_CON_TICKET_TEMPORAL_PENDIENTE
					.equals(operacion.getTipoOperacion().getId())
					|| TipoOperacionBase.ID_IGNORAR_VENTA_CON_FACTURA_TEMPORAL_PENDIENTE
							.equals(operacion.getTipoOperacion().getId())) {
				informa = false;
			} 
				
			if (informa)
			{
				estado = "A";
			}
			else
			{
				estado = "N";
			}
		} 
		else 
		{
			estado = "D";
		}
		// The vale item found for an item is used in place of the item itself. Every event gets
		// the operation, but only trazaTodo events get estado and dispensada. Dispensada is false
		// only for an anulación.
		for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
			ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(itemValor);
			if (ivVta != null) {
				for (EventoTrazabilidad et : ivVta.getEventosTrazabilidad()) {
					if (et.isTrazaTodo()) {
						et.getUnidadTrazable().setDispensada(!operacion.isAnulacion());
						et.setEstado(estado);
					}
					et.setOperacion(operacion);
				}
			} else {
				for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad()) {
					if (et.isTrazaTodo()) {
						et.getUnidadTrazable().setDispensada(!operacion.isAnulacion());
						et.setEstado(estado);
					}
					et.setOperacion(operacion);
				}
			}
		}
	}
	
	/**
	 * Looks events up the same way as marcarParaTrazar and stops at the first trazaTodo event.
	 */
	private boolean tieneEventosTrazables(Operacion operacion) {
		boolean tieneET = false;
		for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
			ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(itemValor);
			if (ivVta != null) {
				for (EventoTrazabilidad et : ivVta.getEventosTrazabilidad()) {
					if (et.isTrazaTodo()) {
						tieneET = true;
						break;
					}
				}
			}else{
				for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad()) {
					if (et.isTrazaTodo()) {
						tieneET = true;
						break;
					}
				}
			}
			if(tieneET){
				break;
			}
		}
		return tieneET;
	}

	private void cambiarOperacionEventosTrazables(Operacion operacion, List<Operacion> operacionesRescatadas) {
		for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
			ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(itemValor);
			if (ivVta != null) {
				actualizarDatosTz(operacion, operacionesRescatadas, ivVta);
			} else {
				actualizarDatosTz(operacion, operacionesRescatadas, itemValor);
			}
		}
	}

	/**
	 * Links each trace event to this operation and reloads its UT from storage when it has an id.
	 * It then moves that UT's stock by the event quantity minus what the rescued comprobantes
	 * already related. Events with a null or zero quantity only get the operation, the movement
	 * code and the reloaded UT.
	 */
	private void actualizarDatosTz(Operacion operacion, List<Operacion> operacionesRescatadas, ItemValor itemValor) {
		coreManager.getItemValorManager().initialize(itemValor, itemValor.getEventosTrazabilidad());
		for (EventoTrazabilidad pt : itemValor.getEventosTrazabilidad()) {
			pt.setOperacion(operacion);
			// "A" marks an anulling comprobante and "V" any other.
			pt.setCodMovimientoTraz(operacion.getComprobante().isAnulador() ? "A" : "V");

			UnidadTrazable utDB = null;
			// A UT without an id is kept as is and utDB stays null. In that case the rescued
			// items' events are left unchanged.
			if (pt.getUnidadTrazable() != null && pt.getUnidadTrazable().getId() != null) {
				utDB = obtenerUnidadTrazable(pt);
				pt.setUnidadTrazable(utDB);
			}

			/*
			 * El valor cantidad va a estar completo por unidad trazable y se relaciona
			 * contra los items existentes en una o mas remitos por la UT involucrada, esto
			 * se logra al momento de recuperar el comprobante original, ya que el mismo ya
			 * tiene cargada la relacion y se realiza el get de la relacion del item. La
			 * sumatoria de la relacion en el item de la operacion, sabe que cargo y las
			 * cantidades que diminuyen a las unidades trazables involucradas en la misma,
			 * por eso tambie mete el signo cambiado justamente al momento de hacer el set.
			 * 
			 * En los eventos de trazabilidad de la operacion se guarda eso, los datos
			 * completos por unidad trazable, pero en la sumatorio de la relacion se
			 * "tildara de rojo"
			 */
			// aca cantidad pendiente es la cantidad facturada, o la negativa debido a una
			// anulacion
			if (!BigDecimalUtils.nullOrZero(pt.getCantidad())) {

				// For a remito, the whole traced quantity stays pending.
				if (TipoOperacion.ID_EMITIR_REMITO.equals(operacion.getTipoOperacion().getId())) {
					pt.setCantidadPendiente(pt.getCantidad());
				}

				BigDecimal cantidadDescontada = BigDecimal.ZERO;
				if (operacionesRescatadas != null && !operacionesRescatadas.isEmpty()) {
					boolean primerRegistro = true;
					for (Operacion opResc : operacionesRescatadas) {

						// Rescued presupuestos never discount quantity or touch trace units.
						if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(opResc.getTipoOperacion().getId())) {
							continue;
						}
						// Canasto operations are not discounted. Their items lose their trace
						// events instead. Any exception is only printed, and it stops the clearing
						// for the rest of that operation.
						if (TipoOperacion.ID_GENERAR_CANASTO.equals(opResc.getTipoOperacion().getId())) {
							try {
								Set<OperacionValor> opsV = opResc.getOperacionesValor();
								for (OperacionValor ov : opsV) {
									Set<? extends ItemValor> its = ov.getValor().getItemsValor();
									for (ItemValor iv : its) {
										Set<EventoTrazabilidad> ets = iv.getEventosTrazabilidad();	
										for (EventoTrazabilidad et : ets) {
											System.out.println(et.getLote());
											System.out.println(et.getVencimiento().toString());		
										}
										iv.setEventoTrazabilidad(null);
									}
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
							}
							continue;
						}

						Valor compResc = opResc.getComprobante();
						this.coreManager.getItemValorManager().initialize(compResc, compResc.getItemsValor());
						coreManager.getItemValorManager().fillItemsValorRelacionOrigen(compResc.getItemsValor());
						Set<? extends ItemValor> itemsRescatados = compResc.getItemsValor();
						for (ItemValor ivr : itemsRescatados) {
							// Only the first rescued item with an origin relation in this
							// comprobante sets cantidadDescontada. Every other rescued item only
							// gets its matching UT replaced. The event becomes "N" unless that
							// relation is presupuesto-remito.
							if (primerRegistro) {
								ItemValorRelacion ivrOrigen = operacion.getComprobante()
										.findItemValorRelacionOrigen(ivr);
								if (ivrOrigen != null) {
									cantidadDescontada = ivrOrigen.getCantidad();

									if (!TipoRelacionItem.ID_PRESUPUESTO_REMITO
											.equals(ivrOrigen.getTipoRelacionItem().getId()))
										pt.setEstado("N");

									primerRegistro = false;
								}
							}

							actualizarUTRelacionado(ivr, utDB);
						}
					}
				}
				if (pt.getUnidadTrazable() != null) {
					BigDecimal cantDescontar = BigDecimal.ZERO;
					BigDecimal cantSigno = BigDecimal.ZERO;
					TipoOperaValor tipoOperaValor = coreManager.getOperacionManager().getTipoOperacionManager()
							.findTipoOperaValor(operacion.getComprobante().getTipoValor(), operacion.getTipoOperacion());
					// Worked example: cantidad 10 with 4 already related gives cantDescontar -6
					// and movimiento +6, so a stock of 5 becomes 11. If tipoOperaValor is null or
					// changes stock neither way, both stay zero and the stock is left as it is.
					if (tipoOperaValor != null && (TipoOperacion.AUMENTA.equals(tipoOperaValor.getModificaStock())
							|| TipoOperacion.AUMENTA_NEW.equals(tipoOperaValor.getModificaStock()))) {
						/*
						 * Si el comprobante aumenta stock, como es parte del objeto valor por ahi tiene
						 * relacionado otro objeto valor en la relacion, en este bloque se "resta" ese
						 * item de la cantidad relacionada para disminuir al stock real logicamente, y a
						 * su vez modificar los eventos de trazabilidad.
						 */
						cantDescontar = pt.getCantidad().subtract(cantidadDescontada).negate();
						cantSigno = pt.getCantidad().subtract(cantidadDescontada);
					} else if (tipoOperaValor != null
							&& (TipoOperacion.DISMINUYE.equals(tipoOperaValor.getModificaStock())
									|| TipoOperacion.DISMINUYE_NEW.equals(tipoOperaValor.getModificaStock()))) {
						// Worked example: cantidad 10 with 4 already related gives cantDescontar 6
						// and movimiento -6, so a stock of 8 becomes 2.
						cantDescontar = pt.getCantidad().subtract(cantidadDescontada);
						cantSigno = cantDescontar.negate();
					}
					pt.setMovimiento(cantSigno);

					logger.debug(new StringBuilder("Producto: ").append(pt.getUnidadTrazable().getProducto().getNombre())
							.append(" Stock anterior UT: ").append(pt.getUnidadTrazable().getStock())
							.append(" Cantidad a descontar: ").append(cantDescontar).append(" Id UT: ")
							.append(pt.getUnidadTrazable().getId()).toString());

					if (pt.getUnidadTrazable().getStock() == null)
						pt.getUnidadTrazable().setStock(BigDecimal.ZERO);
					// The stock is clamped at zero instead of going negative. For example, 5 - 6
					// leaves 0, not -1. A null stock counts as zero.
					BigDecimal stock = pt.getUnidadTrazable().getStock().subtract(cantDescontar);
					if (BigDecimalUtils.biggerOrEquals(stock, BigDecimal.ZERO)) {
						pt.getUnidadTrazable().setStock(pt.getUnidadTrazable().getStock().subtract(cantDescontar));
					} else {
						pt.getUnidadTrazable().setStock(BigDecimal.ZERO);
					}
				}
			}
		}
	}

	/**
	 * Rescued items point their events at the same reloaded UT instance as the operation. Stock
	 * changes made here then apply to one object. It does nothing when utDB is null.
	 */
	private void actualizarUTRelacionado(ItemValor iv, UnidadTrazable utDB) {
		if (iv != null && iv.getEventosTrazabilidad() != null) {
			for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
				if (et.getUnidadTrazable() != null && utDB != null && utDB.getId().equals(et.getUnidadTrazable().getId())) {
					et.setUnidadTrazable(utDB);
				}
			}
		}
	}

	private UnidadTrazable obtenerUnidadTrazable(EventoTrazabilidad et) {
		return (UnidadTrazable) coreManager.getItemValorManager().getProductoManager().getUnidadTrazableManager()
				.findById(et.getUnidadTrazable().getId());
	}

	/**
	 * Only vales that allow EMITIR_VALE are confirmed. An exception stops the loop and returns the
	 * vales confirmed so far.
	 */
	private List<Operacion> confirmarVales(List<Valor> valesRescatados, Valor comprobante) {
		List<Operacion> vales = new ArrayList<Operacion>();

		Long idtipoOperacion = TipoOperacion.ID_EMITIR_VALE;

		IOperacionManager operacionManager = this.coreManager.getOperacionManager();
		TipoOperacion tipoOperacion = (TipoOperacion) operacionManager.getTipoOperacionManager()
				.findById(idtipoOperacion);
		try {

			for (Valor valor : valesRescatados) {
				if (isOperacionPosible(valor, tipoOperacion)) {
					Operacion operacionVale = operacionManager.obtenerOperacion(tipoOperacion, valor);

					operacionManager.addOperacionValor(operacionVale, comprobante);
					vales.add(operacionVale);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vales;
	}

	private boolean isOperacionPosible(Valor valor, TipoOperacion tipoOperacion) {
		Set<TipoOperacion> tipoOperacionPosibles = coreManager.getOperacionManager().getOperacionesPosibles(valor);
		for (TipoOperacion toPosible : tipoOperacionPosibles) {
			if (tipoOperacion.getId().equals(toPosible.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a definitive close and for any other form besides temporal or pendiente.
	 */
	private TipoOperacion getOperacionParaFormaCierre(FormaCierre formaCierre, Long idTipoOperacionDefinitiva) {
		TipoOperacion tipoOperacionCierre = null;
		if (FormaCierre.TEMPORAL.equals(formaCierre)) {
			tipoOperacionCierre = tipoOperacionProvider.getTipoOperacionTemporal(idTipoOperacionDefinitiva);
		} else if (FormaCierre.PENDIENTE.equals(formaCierre)) {
			tipoOperacionCierre = tipoOperacionProvider.getTipoOperacionPendiente(idTipoOperacionDefinitiva);
		}
		return tipoOperacionCierre;
	}

}
