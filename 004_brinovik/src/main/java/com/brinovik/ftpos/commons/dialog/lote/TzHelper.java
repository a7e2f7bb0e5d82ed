/*
 * Static helpers for the traceability (lot and serial) entry dialog: they read traceable-unit
 * fields with defaults, check whether rows are complete, and merge the rows a user selected into
 * each item's traceability events. procesarTzLotes is the main path. It filters rows per item and
 * matches them against existing events by product, lot, expiry, GTIN and serial. It then updates
 * matched quantities or creates events, takes units from a given list or from the product manager,
 * and removes events this pass did not keep. The GTIN and serial readers depend on the shared
 * static flag IngresoTzDialog.isLote, so their output follows that dialog state.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.common.utils.SoundsUtils;
import com.brinovik.ftpos.commons.dialog.lote.IngresoTzDialog.Origen;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;

public class TzHelper {

	/**
	 * When the shared IngresoTzDialog.isLote flag is set, the GTIN is always "-" whatever the
	 * argument; otherwise it is the unit's GTIN, or an empty string for a null unit.
	 */
	public static String gtinFromUnidadTrazable(UnidadTrazable unidadTrazable) {
		final String gtin;
		if (IngresoTzDialog.isLote) {
			gtin = "-";
		} else {
			gtin = unidadTrazable != null ? unidadTrazable.getGtin() : "";
		}
		return gtin;
	}

	/**
	 * Same rule as the GTIN reader: "-" in lot mode, otherwise the unit's serial, or "" for a null
	 * unit.
	 */
	public static String serieFromUnidadTrazable(UnidadTrazable unidadTrazable) {
		final String serie;
		if (IngresoTzDialog.isLote) {
			serie = "-";
		} else {
			serie = unidadTrazable != null ? unidadTrazable.getSerie() : "";
		}
		return serie;
	}

	/**
	 * Null-tolerant readers: a missing unit gives an empty lot here, a null expiry and zero stock
	 * below.
	 */
	public static String loteFromUnidadTrazable(UnidadTrazable unidadTrazable) {
		return unidadTrazable != null ? unidadTrazable.getLote() : "";
	}

	public static Calendar vencimientoFromUnidadTrazable(UnidadTrazable unidadTrazable) {
		return unidadTrazable != null ? unidadTrazable.getVencimiento() : null;
	}

	public static BigDecimal stockFromUnidadTrazable(UnidadTrazable unidadTrazable) {
		return unidadTrazable != null ? unidadTrazable.getStock() : BigDecimal.ZERO;
	}

	/**
	 * One completeness rule shared by dialog rows and events through accessor functions. It
	 * returns true (incomplete) when the object, its unit or the unit's product is missing, the
	 * lot is blank or the expiry is null, or, outside lot mode, the GTIN or serial is blank. For
	 * example, in lot mode a row with lot "A1", an expiry and a blank serial is complete.
	 */
	private static <T> boolean isTrazabilidadNull(boolean isLote, final T obj,
			Function<T, UnidadTrazable> getUnidadTrazable, Function<T, String> getLote,
			Function<T, String> getSerie, Function<T, String> getGtin,
			Function<T, Object> getVencimiento) {
		if (obj == null) {
			return true;
		}

		final UnidadTrazable unidad = getUnidadTrazable.apply(obj);

		if (unidad == null || unidad.getProducto() == null) {
			return true;
		}

		if (StringUtils.isBlank(getLote.apply(obj)) || getVencimiento.apply(obj) == null) {
			return true;
		}

		if (!isLote) {
			if (StringUtils.isBlank(getGtin.apply(obj)) || StringUtils.isBlank(getSerie.apply(obj))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rows are mutated in place. Outside lot mode each row stands for one unit, so its stock
	 * becomes 1 before matching.
	 */
	public static void procesarTzLotes(boolean isLote, List<? extends ITzData> lotesSeleccionados, List<ItemValor> items,
			List<UnidadTrazable> utGrillaOrigen, IProductoManager<Producto, Grupo> productoManager) {
		// si no es por lotes se le pone stock 1
		if (!isLote) {
			for (ITzData row : lotesSeleccionados) {
				row.setStock(BigDecimal.ONE);
			}
		}

		for (final ItemValor itemValor : items) {
			// Copy of the item's events taken before any change; every event still in this list
			// after the row loop is removed at the end.
			final List<EventoTrazabilidad> etEliminar = new ArrayList<EventoTrazabilidad>(itemValor.getEventosTrazabilidad());
			// Counts only events created here for this item, and reports that count in the
			// notification.
			int cantLotePrd = 0;
			for (ITzData row : lotesSeleccionados) {
				// Rows are tied to items by reference identity, not equals.
				if (row.getItemValor() != itemValor) {
					continue; // si no es del mismo item, sigo
				}

				if (isTrazabilidadNull(isLote, row, ITzData::getUnidadTrazable, ITzData::getLote, ITzData::getSerie,
						ITzData::getGtin, ITzData::getFechaVencimiento)) {
					continue;
				}

				// tengo que ver si el evento ya pertenece al item, sino lo tengo que crear
				// y ponerle la cantidad
				boolean existeUTenET = false;
				for (final EventoTrazabilidad et : itemValor.getEventosTrazabilidad()) {
					// Any persisted event seen while a valid row is processed is kept, so only
					// unsaved events that no row matches stay marked. If the item has no valid row
					// this loop never runs, and every event of the item is removed.
					if (et.getId() != null) {
						etEliminar.remove(et);
					}

					if (isTrazabilidadNull(isLote, et, EventoTrazabilidad::getUnidadTrazable,
							EventoTrazabilidad::getLote, EventoTrazabilidad::getSerie, EventoTrazabilidad::getGtin,
							EventoTrazabilidad::getVencimiento)) {
						continue;
					}

					// es el mismo si coinciden producto, lote, vencimiento, gtin y serie
					if (row.getUnidadTrazable().getProducto().equals(et.getUnidadTrazable().getProducto())
							&& row.getLote().equalsIgnoreCase(	et.getLote())
							&& row.getFechaVencimiento().equals(et.getVencimiento())
							&& row.getGtin().equals(et.getGtin())
							&& row.getSerie().equalsIgnoreCase(et.getSerie())) {
						existeUTenET = true;
						etEliminar.remove(et);
						et.setCantidad(row.getCantidadSeleccionada());
					}
				}

				if (!existeUTenET) {
					// No matching event, so a unit is reused from the grid list or found or
					// created through the manager. The row stock fills it only when the unit has
					// null or zero stock; for example, outside lot mode a unit with stock 0 gets
					// 1.
					UnidadTrazable ut = obtenerOCrearUnidadTrazable(row, utGrillaOrigen, productoManager);
					CommonDataProvider.getInstance().setCommonData(ut);
					if (BigDecimalUtils.nullOrZero(ut.getStock())) {
						ut.setStock(row.getStock());
					}

					// The event is attached to the item first, then receives common data, quantity
					// and unit.
					EventoTrazabilidad et = itemValor.addEventoTrazabilidad(null);
					CommonDataProvider.getInstance().setCommonData(et);
					et.setCantidad(row.getCantidadSeleccionada());
					et.setUnidadTrazable(ut);
					cantLotePrd++;
				}
			}

			// One notification per item, sent even when no event was created (count 0).
			NotifierDialog.notify("@@TraceableEvent",
					MessagesManager.tra("@@TraceableEventsBatchEnteredToTheProduct",
							new String[] {
									itemValor.getProducto().getNombre(),
									Long.toString(cantLotePrd)
							}),
					NotificationType.INFO);

			// Removal happens after the loops, so the event set is never modified while it is
			// being iterated.
			itemValor.getEventosTrazabilidad().removeAll(etEliminar);
		}

		// si no es por lotes, se ajusta la cantidad recibida del pedido
		if (!isLote) {
			ajustarUnidadesRecibidasEnPedido(isLote, lotesSeleccionados, items);
		}
	}

	/**
	 * Only the first item is checked. It must belong to a Pedido and be an ItemPedido; its
	 * received quantity becomes the number of complete rows across all items. For example, 3 rows
	 * with one missing a serial give 2.
	 */
	private static void ajustarUnidadesRecibidasEnPedido(boolean isLote, List<? extends ITzData> lotesSeleccionados,
			List<ItemValor> items) {
		// me fijo si el primer item es de un Pedido
		if (CollectionUtils.isNotEmpty(items)) {
			ItemValor iv = items.get(0);
			if (iv.getValor() instanceof Pedido) {
				int cantidadUnidades = 0;
				for (ITzData row : lotesSeleccionados) {
					if (!isTrazabilidadNull(isLote, row, ITzData::getUnidadTrazable, ITzData::getLote,
							ITzData::getSerie, ITzData::getGtin, ITzData::getFechaVencimiento)) {
						cantidadUnidades++;
					}
				}

				if (iv instanceof ItemPedido) {
					ItemPedido ip = (ItemPedido) iv;
					ip.setCantidadRecibida(new BigDecimal(cantidadUnidades));
				}
			}
		}
	}

	/**
	 * The list is searched only when both the list and the row expiry are present; otherwise the
	 * manager finds or creates the unit from the row values and stock.
	 */
	public static UnidadTrazable obtenerOCrearUnidadTrazable(ITzData row, List<UnidadTrazable> unidadesTrazables,
			IProductoManager<Producto, Grupo> productoManager) {
		final Producto producto = row.getProducto();
		String gtin = row.getGtin();
		String serie = row.getSerie();
		String lote = row.getLote();
		final Calendar vencimiento = row.getFechaVencimiento();
		final BigDecimal stock = row.getStock();

		// si hay venc, me fijo en unidadesTrazables y si ya esta, uso esa, sino creo
		// nuevas o si ya existen en la db, esas
		if (unidadesTrazables != null && vencimiento != null) {
			for (final UnidadTrazable ut : unidadesTrazables) {
				// busco por producto, lote, venc, gtin y serie
				if (producto.equals(ut.getProducto()) && lote.equalsIgnoreCase(ut.getLote())
						&& DateUtils.getDateAsString(vencimiento.getTime())
								.equals(DateUtils.getDateAsString(ut.getVencimiento().getTime()))
						&& gtin.equals(ut.getGtin()) && serie.equalsIgnoreCase(ut.getSerie())) {
					// si la tengo uso esa
					return ut;
				}
			}
			// si no esta en unidadesTrazables, ahora la busco o la creo en la db
			return productoManager.findOrCreateUnidadTrazable(producto, gtin, serie, lote, vencimiento, stock);
		} else {
			return productoManager.findOrCreateUnidadTrazable(producto, gtin, serie, lote, vencimiento, stock);
		}
	}

	/**
	 * Returns null unless the origin is VENTAS with a non-blank lot and an expiry, plus a GTIN and
	 * serial outside lot mode. Units already attached to the given items' events win over a
	 * database lookup.
	 */
	public static UnidadTrazable existeUnidadTrazableIngresada(Producto producto, final String gtin, final String serie,
			String lote, Calendar vencimiento, boolean isTzLote, Origen origen, List<ItemValor> items,
			IUnidadTrazableManager managerUT) {
		// solo se busca en ventas con lote y vencimiento (y gtin y serie si no es por lote)
		boolean valida = false;
		if (Origen.VENTAS.equals(origen) && StringUtils.isNotBlank(lote) && vencimiento != null) {
			if (isTzLote) {
				valida = true;
			} else {
				if (StringUtils.isNotBlank(gtin) && StringUtils.isNotBlank(serie)) {
					valida = true;
				}
			}
		}

		if (!valida) {
			return null;
		}

		for (ItemValor iv : items) {
			final EventoTrazabilidad et = buscarEventoTrazabilidad(producto, gtin, serie, lote, vencimiento, iv.getEventosTrazabilidad());
			if (et != null && et.getUnidadTrazable() != null) {
				return et.getUnidadTrazable();
			}
		}

		// si no la ingrese arriba, vamos a ver si ya existe en la base
		final Map<String, Object> map = new HashMap<>();
		map.put("producto", producto);
		map.put("lote", lote.trim());
		map.put("vencimiento", vencimiento);

		if (!isTzLote) {
			map.put("gtin", gtin.trim());
			map.put("serie", serie.trim());
		}
		return managerUT.findUnique(map);
	}

	/**
	 * Returns the first event matching all five fields, or null. Expiry uses Calendar.equals here,
	 * not the formatted-string comparison used when looking up units. Each event must have a unit,
	 * since its product is read directly.
	 */
	public static EventoTrazabilidad buscarEventoTrazabilidad(Producto producto, final String gtin, final String serie,
			String lote, Calendar fechaVencimiento, Set<EventoTrazabilidad> eventosTrazabilidad) {
		for (final EventoTrazabilidad et : eventosTrazabilidad) {
			// busco por producto, lote, venc, gtin y serie
			if (producto.equals(et.getUnidadTrazable().getProducto()) && lote.equalsIgnoreCase(et.getLote())
					&& fechaVencimiento.equals(et.getVencimiento()) && gtin.equals(et.getGtin())
					&& serie.equalsIgnoreCase(et.getSerie())) {
				// si la tengo devuelvo esa
				return et;
			}
		}

		return null;
	}

	/**
	 * The quantity depends on the origin. STOCK uses the item quantity, and COMPRAS uses the
	 * received quantity, so the item must be an ItemPedido. Any other origin computes the
	 * voucher-adjusted quantity, on the original item whose voucher item equals this one if found,
	 * else on the item itself. Zero when nothing applies.
	 */
	public static BigDecimal obtenerCantidadItem(ItemValor item, Origen origen, List<ItemValor> itemsCompOriginal,
			IItemValorManager<ItemValor> itemValorManager) {
		BigDecimal cantidad = BigDecimal.ZERO;
		if (Origen.STOCK.equals(origen)) {
			// si es por stock la cantidad es la del item
			if (item != null && item.getCantidad() != null) {
				cantidad = item.getCantidad();
			}
		} else if (Origen.COMPRAS.equals(origen)) {
			// si es por compras la cantidad es la recibida
			ItemPedido ip = (ItemPedido) item;
			if (ip != null && ip.getCantidadRecibida() != null) {
				cantidad = ip.getCantidadRecibida();
			}
		} else {
			ItemValor itemCompOriginal = null;
			// busco el item original cuyo item de comprobante vale es este
			if (itemsCompOriginal != null) {
				for (ItemValor itemsOrig : itemsCompOriginal) {
					if (item.equals(itemValorManager.obtenerItemComprobanteVale(itemsOrig))) {
						itemCompOriginal = itemsOrig;
						break;
					}
				}
			}

			if (itemCompOriginal != null) {
				cantidad = itemValorManager.calcularCantidadConVale(itemCompOriginal);
			} else {
				if (item != null && item.getCantidad() != null) {
					cantidad = itemValorManager.calcularCantidadConVale(item);
				}
			}

		}
		return cantidad;
	}

	/**
	 * Counts events whose unit has a blank lot and no expiry; events without a unit are skipped.
	 */
	public static int cantBlancos(ItemValor item) {
		int cantBlancos = 0;
		for (EventoTrazabilidad evento : item.getEventosTrazabilidad()) {
			if (evento.getUnidadTrazable() != null && StringUtils.isBlank(evento.getUnidadTrazable().getLote())
					&& evento.getUnidadTrazable().getVencimiento() == null) {
				cantBlancos++;
			}
		}

		return cantBlancos;
	}

	/**
	 * A double beep signals that the input came from a barcode reader.
	 */
	public static void emitirSonidoSiDesdeLectorBarras(boolean desdeLectorBarras) {
		if (desdeLectorBarras) {
			SoundsUtils.emitirBeep();
			SoundsUtils.emitirBeep();
		}
	}

	/**
	 * The answer is cached on the item. Null means not yet asked, so credentials are requested on
	 * the active shell. Only a granted answer is stored, so a refusal leads to asking again next
	 * time.
	 */
	public static boolean permiteVenderSinStock(ItemValor itemValor) {
		Boolean permiteStockNegativo = itemValor.isPermiteStockNegativoUT();
	    // si es null pedimos credenciales
	    if (permiteStockNegativo == null) {
	    	permiteStockNegativo = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
	    			"Venta con Stock Negativo",
	    			Acciones.VENTA_STOCK_NEGATIVO_UNIDAD_TRAZABLE.toString(),
	    			IdentifyController.SHOW_MODE.WHEN_NEEDED);
	    	if (BooleanUtils.isTrue(permiteStockNegativo)) {
	    		itemValor.setPermiteStockNegativoUT(permiteStockNegativo);
			} else {
				permiteStockNegativo = false;
			}
	    }
	    
	    return permiteStockNegativo;
	}
	
	/**
	 * True when both values are null or o1.equals(o2); a null o1 with a non-null o2 is false.
	 */
	public static boolean equalsNullSafe(Object o1, Object o2) {
		if ( (o1 == null && o2 == null) || (o1 != null && o1.equals(o2))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Case-insensitive comparison where null only equals null.
	 */
	public static boolean equalsIgnoreCaseNullSafe(String o1, String o2) {
		if (equalsNullSafe(o1, o2)) {
			return true;
		} else {
			if (o1 != null && o2 != null) {
				return o1.equalsIgnoreCase(o2);
			} else {
				return false;
			}
		}
	}
}
