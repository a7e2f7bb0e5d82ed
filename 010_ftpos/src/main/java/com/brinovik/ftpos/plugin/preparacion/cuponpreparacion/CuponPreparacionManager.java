/*
 * Prints preparation coupons for pending electronic-invoice records. For each record, the base
 * class resolves the winning preparation rules and their operations. Each rule's template is then
 * rendered against the operation's voucher, a printing device is chosen, and the text is queued on
 * the print manager. Records whose value still has the default voucher-number coding are only
 * logged and left pending. crearOperacion gives the base class a full operation whose voucher
 * items are trimmed and reordered to match the prepared products.
 */
package com.brinovik.ftpos.plugin.preparacion.cuponpreparacion;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.preparacion.AbstractPreparacionManager;
import com.brinovik.ftpos.commons.preparacion.ItemProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class CuponPreparacionManager extends AbstractPreparacionManager {

	@Autowired
	private IImpresionManager impresionManager;

	/**
	 * Rule type this manager uses for preparation coupons; getTipoDevolucion gives the type used
	 * for returns.
	 */
	protected Short getTipo() {
		return ReglaPreparacion.TIPO_REGLA_CUPON_PREPARACION;
	}

	protected Short getTipoDevolucion() {
		return ReglaPreparacion.TIPO_REGLA_CUPON_DEVOLUCION;
	}

	/**
	 * Every validating entity is accepted, so no rule is discarded on that basis.
	 */
	protected boolean aplicaEnteValidador(EnteValidador enteValidador) {
		return true;
	}

	protected Long getIdTipoFormato() {
		return null;
	}

	@Override
	public void emitirPreparacion(List<FacturaElectronica> registrosPreparacionPendientes, List<Producto> productosYaProcesados) {
		logger.info("Emitiendo Preparación");
		if (registrosPreparacionPendientes == null || registrosPreparacionPendientes.isEmpty()) {
			return;
		}

		// Rules are fetched once and reused for every record in the batch.
		Map<Object, List<ReglaPreparacion>> tiposImpresionReglas = obtenerReglasOrdenPrioridadPorTipoImpresion();

		List<ItemProducto> itemProductosYaProcesados = new ArrayList<ItemProducto>();
		// Carries over between iterations: a record without a creating user is rendered with the
		// last non-null user seen earlier in the list, or null if none has been seen yet.
		SegUsuario usuarioCreacion = null;
		for (FacturaElectronica facturaElectronica : registrosPreparacionPendientes) {
			if (facturaElectronica.getObjUsuarioCreacion() != null)
				usuarioCreacion = facturaElectronica.getObjUsuarioCreacion();

			OperacionValor ov = (OperacionValor) facturaElectronica.getOperacionValor();
			initializeValor(ov);

			// A value still using the default voucher-number coding has no fiscal number yet, so
			// it is skipped and its event state is not updated in this run.
			if (!ov.getValor().isCodificacionNroCpbteDefault()) {
				Map<ReglaPreparacion, Operacion> operacionReglaGanadora = obtenerItemsContrato(facturaElectronica, productosYaProcesados, itemProductosYaProcesados, tiposImpresionReglas);

				for (Map.Entry<ReglaPreparacion, Operacion> entry : operacionReglaGanadora.entrySet()) {
					ReglaPreparacion regla = entry.getKey();
					Operacion operacion = entry.getValue();
					Plantilla plantilla = regla.getPlantilla();
					Short cantCopias = calcularCopiasCupon(operacion, regla);

					// Pairs that yield zero copies are not printed, yet they still count towards
					// the event state updated below.
					if (cantCopias > 0) {
						Dispositivo dispositivo = obtenerDispositivo(regla, operacion);
						if (dispositivo == null)
							// Sin dispositivo no se intenta imprimir
							continue;

						String textoAImprimir = null;

						try {
							// A template failure or an empty render skips only this rule; the
							// record's other rules still print.
							textoAImprimir = ejecutarPlantilla(operacion, plantilla, dispositivo, usuarioCreacion);

							if (textoAImprimir.isEmpty())
								continue;
						} catch (Exception e) {
							logger.error(e.getMessage());
							e.printStackTrace();
							continue;
						}
						// A missing template version is sent as 0, and the Integer is narrowed to
						// short.
						Integer versionPlantilla = plantilla.getVersion() == null ? 0 : plantilla.getVersion();
						// The copy count is passed minus one, so 3 computed copies are sent as 2.
						// Printing targets the operation's sales point, while the device lookup
						// used the session's sales point.
						impresionManager.imprimir(operacion.getPuestoVenta(), regla.getTipoImpresion(), textoAImprimir, (short) (cantCopias - 1), versionPlantilla.shortValue());
					}
				}

				try {
					// Runs even when nothing printed, because the state depends only on how many
					// rule/operation pairs were found. A validation failure is logged and the loop
					// moves on to the next record.
					actualizarEstadoEvento(facturaElectronica, operacionReglaGanadora.size());
				} catch (ValidationException e) {
					logger.error(e);
				}

			} else {
				logger.info("El valor " + ov.getValor().getTipoValor().getDescripcion() + " aún no tiene número fiscal. Se realizará la preparación luego que que sea impreso.");
			}

		}

	}

	private Dispositivo obtenerDispositivo(ReglaPreparacion regla, Operacion operacion) {
		// @formatter:off
		/*
		 * Se toma el dispositivo configurado a la operacion, 
		 * si no existe, se toma el dispositivo configurado a la operacion original, 
		 * si no existe, se toma el dispositivo del tipo de impresion de la regla. 
		 * Si no se encuentra ninguno, se loggea warning y retorna null.
		 */
		// @formatter:on

		Dispositivo dispositivo = null;
		// Each lookup step swallows its own exceptions, so a failing step falls through to the
		// next fallback instead of aborting the print loop.
		try {
			dispositivo = impresionManager.getDispositivo(localSession.getPuestoVenta(), operacion.getOperacionValorComprobante());
		} catch (Exception e) {
			//si no tiene configurado un dispositivo se deja en null y se trata de buscar configurado por regla de preparacion
		}

		try {
			//Si no hay dispositivo se utiliza el de la operacion original
			if (dispositivo == null && operacion.getIdOperacionOriginal() != null) {
				logger.info("No existe un dispositivo de impresión configurado para la operación " + operacion.getTipoOperacion().getDescripcion() + "\n" + "Si existe, se enviará por el dispositivo configurado para la operación original.");

				Long idOperacionOriginal = operacion.getIdOperacionOriginal();
				if (idOperacionOriginal != null) {
					Operacion operacionOriginal = coreManager.getOperacionManager().findById(idOperacionOriginal);
					if (operacionOriginal != null) {
						OperacionValor operacionValorOriginal = operacionOriginal.getOperacionValorComprobante();
						dispositivo = impresionManager.getDispositivo(localSession.getPuestoVenta(), operacionValorOriginal);
					}
				}
			}
		} catch (Exception e) {
			//si no tiene configurado un dispositivo se deja en null y se trata de buscar configurado por regla de preparacion
		}

		try {
			//Si no hay dispositivo se utiliza el de la regla de preparacion
			if (dispositivo == null && regla.getTipoImpresion() != null) {
				logger.info("No existe un dispositivo de impresión configurado para la operación " + operacion.getTipoOperacion().getDescripcion() + "\n" + "Si existe, se enviará por el dispositivo configurado para la regla de preparación.");
				dispositivo = impresionManager.getDispositivo(localSession.getPuestoVenta(), regla.getTipoImpresion());
			}
		} catch (Exception e) {
			//si no tiene configurado un dispositivo se deja en null
		}

		if (dispositivo == null) {
			logger.warn("No existe un dispositivo de impresión configurado para la operación " + operacion.getTipoOperacion().getDescripcion());
		}

		return dispositivo;
	}

	private void actualizarEstadoEvento(FacturaElectronica facturaElectronica, int cantidadOperaciones) throws ValidationException {
		// A non-zero count marks the event "I" as successful; zero marks it "N" as unsuccessful,
		// with the reason text.
		if (cantidadOperaciones != 0) {
			actualizarEstadoEvento(facturaElectronica, "I", true, null);
		} else {
			actualizarEstadoEvento(facturaElectronica, "N", false, "Ningún producto genera cupón de preparación");
		}
	}

	private String ejecutarPlantilla(Operacion operacion, Plantilla plantilla, Dispositivo dispositivo, SegUsuario usuarioCreacion) {
		StringBuffer sb = new StringBuffer();
		OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
		OperacionValorAdapter ova = operacionAdapter.getOperacionValorComprobante();

		String rta = "";
		// Render errors are swallowed and leave rta as "", which the caller treats as nothing to
		// print.
		try {
			rta = TemplateUtil.render(plantilla, ova, dispositivo, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append(rta);
		return sb.toString();
	}

	protected List<Producto> getProductos(Set<? extends ItemValor> set) {
		return coreManager.getItemValorManager().getProductoManager().getProductos(set);
	}

	@Override
	protected Operacion crearOperacion(OperacionValor operacionValor, List<Producto> productosOrdenados, List<ItemValor> itemsOrdenados) {
		// Reloads the operation in full by id, so the voucher items come from that load rather
		// than from the passed-in value.
		Operacion operacion = coreManager.getOperacionManager().getOperacionFull(operacionValor.getOperacion().getId(), true);
		Valor comprobante = operacion.getComprobante();

		List<ItemValor> itemsComprobante = new ArrayList<>(comprobante.getItemsValor());
		// Keeps only voucher items whose product equals some prepared item's product. For example,
		// voucher products A, B, C against prepared A, C removes B; repeated items of a kept
		// product all stay.
		List<ItemValor> ivABorrar = itemsComprobante.stream().filter(itemFull -> itemsOrdenados.stream().noneMatch(itemPrep -> sonIguales(itemFull, itemPrep))).collect(Collectors.toList());

		if (ivABorrar.size() > 0) {
			itemsComprobante.removeAll(ivABorrar);
		}

		List<ItemValor> itemsReordenados = filtrarYOrdenarItems(productosOrdenados, itemsComprobante);
		// LinkedHashSet preserves the order returned by filtrarYOrdenarItems.
		comprobante.setItemsValor(new LinkedHashSet<>(itemsReordenados));

		Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion(); //fill de los grupos de productos
		// Product groups are filled for the items of every value in the operation, not only the
		// trimmed voucher.
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			coreManager.getItemValorManager().getProductoManager().fillGrupos(getProductos(ov.getValor().getItemsValor()), nodoSesion);
		}

		return operacion;
	}

	private boolean sonIguales(ItemValor item1, ItemValor item2) {
		// Items match on product alone, compared with equals.
		return item1.getProducto().equals(item2.getProducto());
	}

}
