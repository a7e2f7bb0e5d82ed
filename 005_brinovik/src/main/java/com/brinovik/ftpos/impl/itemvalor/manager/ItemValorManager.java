/*
 * Manages value line items: it builds the right item subclass for a value type, validates product,
 * quantity, price, limits and discounts, and queries items and their relation records. Item
 * queries use the inherited DAO cast to IItemValorDAO. Date-range queries move the end date one
 * day later before calling the DAO. Saving stores the items through the superclass first, then
 * their origin relations and additional objects, in one REQUIRED transaction. Traceability saving
 * runs in a fixed order: new traceable units, then events, then every unit again with its event
 * link. Product data is always filled against the session node of the product manager.
 */
package com.brinovik.ftpos.impl.itemvalor.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.dao.valor.IItemValorDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Item manager built on SimpleManager for ItemValor; collaborators are field-injected, and three
 * of them also have setters for manual wiring.
 */
public class ItemValorManager extends SimpleManager<ItemValor> implements IItemValorManager<ItemValor> {

	@Autowired
	private ITipoOperacionManager tipoOperacionManager;
	@Autowired
	private IProductoManager<Producto, Grupo> productoManager;
	@Autowired
	private IBasicManager<UnidadTrazable> unidadTrazableManager;
	@Autowired
	private IBasicManager<EventoTrazabilidad> eventoTrazabilidadManager;
	@Autowired
    private ITipoBasicManager<TipoRelacionItem> tipoRelacionItemManager;
	@Autowired
    private IBasicManager<ItemValorRelacion> itemValorRelacionManager;
	
	public ItemValorManager() {
		super(ItemValor.class);
	}

	public void setTipoOperacionManager(ITipoOperacionManager tipoOperacionManager) {
		this.tipoOperacionManager = tipoOperacionManager;
	}
	
	public void setProductoManager(IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
	}
	
	@Override
	public IProductoManager<Producto, Grupo> getProductoManager() {
		return productoManager;
	}
	
	@Override
	public ITipoBasicManager<TipoRelacionItem> getTipoRelacionItemManager() {
		return tipoRelacionItemManager;
	}
	
	public void setUnidadTrazableManager(IBasicManager<UnidadTrazable> unidadTrazableManager) {
		this.unidadTrazableManager = unidadTrazableManager;
	}

	@Override
	public void fillProducto(ItemValor itemValor) {
		// The session node decides which IVA rate data is filled into the item's product, so the
		// same product can get different rates in different nodes.
		Nodo nodoSesion = productoManager.getNodoManager().getNodoSesion();
		productoManager.fillNodoPorTipoAlicuotaIva(itemValor.getProducto(), nodoSesion);
	}
	
	/**
	 * The cast fails with ClassCastException if the inherited DAO is not an IItemValorDAO; every
	 * query below that needs custom DAO methods goes through here.
	 */
	private IItemValorDAO getItemValorDAO() {
		return (IItemValorDAO) getDao();
	}
	
	@Override
	public List<ItemValor> findItemsPedidoSugerido(Nodo nodo,
			Calendar desde, Calendar hasta) {
		// The configuration operation type is loaded by its fixed id and passed to the DAO, which
		// uses it to select the replenishment items.
		TipoOperacion toCfgReposicionContinua = tipoOperacionManager.findById(TipoOperacion.ID_CFG_ARMAR_REPOSICION_CONTINUA);
		
		// The DAO gets an end date one day after hasta; for example, hasta on the 10th reaches the
		// DAO as the 11th, and desde is passed unchanged.
		Calendar fHastaSiguienteDia = DateUtils.addDays(hasta, 1);
		return getItemValorDAO().findItemsReposicion(nodo, toCfgReposicionContinua, desde.getTime(), fHastaSiguienteDia.getTime());
	}
	
	@Override
	public List<ItemValor> findItemsCompromisos(List<Long> idsNodos, Calendar desde, Calendar hasta) {
		// The operation type is loaded before the date check, so that lookup also runs when the
		// method then returns null.
		TipoOperacion toCfgValoresPendEntrega = getTipoOperacionValoresPendientesDeEntrega();
		// A missing date gives null rather than an empty list, so callers must null-check; the
		// product variant below throws instead.
		if (desde == null || hasta == null) {
			return null;
		} else {
			Calendar fHastaSiguienteDia = DateUtils.addDays(hasta, 1);
			return getItemValorDAO().findItemsCompromisos(idsNodos, toCfgValoresPendEntrega, desde, fHastaSiguienteDia);
		}
	}
	
	@Override
	public List<ItemValor> findItemsCompromisosDeProductos(List<Long> idsNodos, List<Long> idsProductos, Calendar desde, Calendar hasta) {
		// A null or empty product list is rejected instead of being read as all products, and the
		// message points to findItemsCompromisos for that case.
		if (CollectionUtils.isEmpty(idsProductos)) {
			throw new IllegalArgumentException("Se requieren los productos: para todos los productos usar findItemsCompromisos.");
		}
		if (desde == null || hasta == null) {
			throw new IllegalArgumentException("Se requieren las fechas desde y hasta de los compromisos.");
		} else {
			TipoOperacion toCfgValoresPendEntrega = getTipoOperacionValoresPendientesDeEntrega();
			Calendar fHastaSiguienteDia = DateUtils.addDays(hasta, 1);
			return getItemValorDAO().findItemsCompromisosDeProductos(idsNodos, idsProductos, toCfgValoresPendEntrega, desde, fHastaSiguienteDia);
		}
	}

	private TipoOperacion getTipoOperacionValoresPendientesDeEntrega() {
		return tipoOperacionManager.findById(TipoOperacion.ID_CFG_TIPO_DE_VALORES_PENDIENTES_DE_ENTREGA);
	}

	@Override
	public ItemValor crearItemValor(TipoValorBase tipoValor) {
		ItemValor iv = null;
		// A discriminator of 0, or one equal to the type's own id, skips this step; otherwise the
		// discriminator is tried first and any failure is swallowed.
		if (!tipoValor.getDiscriminador().equals(0l) && !tipoValor.getId().equals(tipoValor.getDiscriminador())) {
			try {
				iv = getDao().getClassNewInstanceFromDiscriminator(tipoValor.getDiscriminador().toString());
			}
			catch (Exception e) {
				// el valor no fue encontrado, se inicia el objeto en base al id
				}
			}
		// Second attempt uses the type id as the discriminator key. For example, with
		// discriminator 5 and id 12 the lookup tries "5", then "12"; with discriminator 0 it tries
		// only "12".
		if (iv == null) {// se debe inicializar el objeto en base al id
			try {
				iv = getDao().getClassNewInstanceFromDiscriminator(tipoValor.getId().toString());
			}
			catch (Exception e) {
				}
			}
		// If neither lookup produced an instance, a plain ItemValor is returned, so the result is
		// never null.
		if (iv == null) {
			iv = new ItemValor();
		}
		return iv;
	}
	
	@Override
	public List<? extends ItemValor> find(ValorBase valor) {
		// Loads every item of one value, filtered on valor.id and sorted on id.
		return getDao().find(map("valor.id", valor.getId()), "id", true);
	}

	@Override
	public Map<Long, List<? extends ItemValor>> find(Collection<? extends ValorBase> valores) {
		// One query covers all values, and its results are grouped by value id. Values with no
		// items get no key at all, not an empty list.
		Map<Long, List<? extends ItemValor>> map = new HashMap<Long, List<? extends ItemValor>>(valores.size());
		List<ItemValor> itemsValor = getDao().find(map("valor.id", getIds(valores)), "id", true);
		for (ItemValor itemValor : itemsValor) {
			List<? extends ItemValor> itemsMapa = map.get(itemValor.getValor().getId());
			if (itemsMapa == null) {
				itemsMapa = new ArrayList<ItemValor>();
				map.put(itemValor.getValor().getId(), itemsMapa);
			}
			((List<ItemValor>) itemsMapa).add(itemValor);
		}
		return map;
	}
	
	@Override
	public boolean isValidConPrecio(ItemValor itemValor) {
		// Checks run in order: product first, then an authorization code or the current account
		// product pass at once, then price and quantity.
		if (!(validarProducto(itemValor))) {
			return false;
		}
		if (validarAut(itemValor)) {
			return true;
		}
		if ("MONTO CUENTA CORRIENTE".equals(itemValor.getProducto().getNombre())) {
			return true;
		}
		// For example, a non-agreement item with quantity 2 and price 0 fails here, because both
		// values must be positive.
		boolean tienePrcCant = validarPrecio(itemValor) && validarCantidad(itemValor);
		if (!(itemValor instanceof ItemConvenio)) {
			return tienePrcCant;
		}
		ItemConvenio ic = (ItemConvenio) itemValor;
		// An agreement item missing price or quantity still passes if it carries a non-zero
		// affiliate or general discount.
		if (!tienePrcCant) {
			if (!validarDescuentos(ic)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isValid(ItemValor itemValor) {
		// Same order of checks as isValidConPrecio, but the price is never looked at, so an item
		// with a positive quantity and no price passes.
		if (!(validarProducto(itemValor))) {
			return false;
		}
		if (validarAut(itemValor)) {
			return true;
		}
		if ("MONTO CUENTA CORRIENTE".equals(itemValor.getProducto().getNombre())) {
			return true;
		}
		// validarCantidad is like notEmpty in this case 
		boolean tieneCant = validarCantidad(itemValor);
		if (!(itemValor instanceof ItemConvenio)) {
			return tieneCant;
		}
		ItemConvenio ic = (ItemConvenio) itemValor;
		// As in isValidConPrecio, a non-zero discount lets an agreement item without quantity
		// pass.
		if (!tieneCant) {
			if (!validarDescuentos(ic)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isNotValid(ItemValor itemValor) {
		return !isValid(itemValor);
	}

	private boolean validarAut(ItemValor itemValor) {
		// solo los items de convenio tienen codigo de autorizacion
		if (!(itemValor instanceof ItemConvenio)) {
			// A non-empty authorization code makes both isValid variants return true without
			// checking quantity, price or discounts.
			return false;
		}
		ItemConvenio ic = (ItemConvenio) itemValor;
		return StringUtils.isNotEmpty(ic.getCodigoAutorizacion());
	}

	@Override
	public boolean validarPrecio(ItemValor itemValor) {
		// Delegates to BigDecimalUtils.positive; validarLimiteImporte and isValidConPrecio rely on
		// it.
		return BigDecimalUtils.positive(itemValor.getPrecioUnitario());
	}

	@Override
	public boolean validarCantidad(ItemValor itemValor) {
		return BigDecimalUtils.positive(itemValor.getCantidad());
	}

	@Override
	public boolean validarLimiteCantidad(ItemValor itemValor, BigDecimal maxCantUniLinea) {
		if (!BigDecimalUtils.positive(maxCantUniLinea)) {
			return true; // si el límite es cero o negativo no hay límite
		}
		// Outside the no-limit case, the quantity is compared with the per-line maximum through
		// BigDecimalUtils.notBiggerThan.
		return BigDecimalUtils.notBiggerThan(itemValor.getCantidad(), maxCantUniLinea);
	}
	
	@Override
	public boolean validarLimiteImporte(ItemValor itemValor, BigDecimal importeMaximo) {
		if (!BigDecimalUtils.positive(importeMaximo)) {
			return true; // si el límite es cero o negativo no hay límite
		}
		// Only checks the amount limit when quantity and price are both positive; otherwise this
		// check does not reject the item.
		if (!validarCantidad(itemValor) || !validarPrecio(itemValor)) {
			return true; // el límite no valida este ítem 
		}
		// Line amount is quantity times unit price; for example 3 × 40 = 120 against a limit of
		// 100 is rejected by notBiggerThan.
		return BigDecimalUtils.notBiggerThan(itemValor.getCantidad().multiply(itemValor.getPrecioUnitario()), importeMaximo);
	}

	@Override
	public boolean validarProducto(ItemValor itemValor) {
		// el producto MONTO CUENTA CORRIENTE se acepta aunque no tenga id
		if ((itemValor == null) 
				|| (itemValor.getProducto() == null)
				|| ( (itemValor.getProducto().getId() == null) && !("MONTO CUENTA CORRIENTE".equals(itemValor.getProducto().getNombre())) ) 
				|| (itemValor.getProducto().getTipoAlicuotaIva() == null)) {
			return false;
		}
		return true;
	}

	public boolean validarDescuentos(ItemConvenio itemConvenio) {
		// Either discount counts when non-null and non-zero by compareTo, so 0.00 counts as zero
		// while a negative discount counts as present.
		if (((itemConvenio.getDescuentoAfiliado() != null) && (itemConvenio.getDescuentoAfiliado().compareTo(BigDecimal.ZERO) != 0))
				|| ((itemConvenio.getDescuentoGeneral() != null) && (itemConvenio.getDescuentoGeneral().compareTo(BigDecimal.ZERO) != 0))) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isEmpty(ItemValor itemValor) {
		// Empty only with no product and both price and quantity null or zero; an item with any
		// product is never empty, whatever its numbers are.
		if ((itemValor.getProducto() == null)
				&& ((itemValor.getPrecioUnitario() == null) || (itemValor.getPrecioUnitario().compareTo(BigDecimal.ZERO) == 0))
				&& ((itemValor.getCantidad() == null) || (itemValor.getCantidad().compareTo(BigDecimal.ZERO) == 0))) {
			return true;
		}
		return false;
	}

	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public void initializeDatosAdicionales(ItemValor itemValor) {
		// The additional data collection is initialized first because the loop below reads it, and
		// each entry's detail is then initialized as well.
		initialize(itemValor, itemValor.getDatosAdicionales());
		for (PrototipoDatoAdicional pda : itemValor.getDatosAdicionales()) {
			initialize(pda, pda.getDetalle());
		}
	}

	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public void initializeProductAll(Collection<? extends ItemValor> itemsValor) {
		// Products for all items are filled in one bulk call with prices and groups, before each
		// item's IVA rate data is filled one by one.
		Nodo nodoSesion = productoManager.getNodoManager().getNodoSesion();
		ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos();
		productoManager.fillProductos(nodoSesion, getProductos(itemsValor), resultado);
		for (ItemValor itemValor : itemsValor) {
			// sin las alicuotas iva no podemos cambiar de nodo la vista de productos no devuelve sus alicuotas
			fillProducto(itemValor);
		}
	}

	@Override
	public List<Producto> getProductos(Collection<? extends ItemValor> itemsValor) {
		// Delegates to the product manager, which turns the items into their products for the bulk
		// fill calls.
		return getProductoManager().getProductos(itemsValor);
	}

	@Override
	public void saveTrazabilidad(ItemValor itemValor, Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		// primero agrego todos los conjuntos y guardo las unidades trazables
		Set<UnidadTrazable> setNewUT = new HashSet<>();
		Set<UnidadTrazable> setAllUT = new HashSet<>();
		Set<EventoTrazabilidad> eventosTZ = itemValor.getEventosTrazabilidad();
		for (EventoTrazabilidad evTZ : eventosTZ) {
			UnidadTrazable ut = evTZ.getUnidadTrazable();
			if (ut != null && !utAlreadyPersisted.containsKey(ut)) {
				utAlreadyPersisted.put(ut, true);
				if (ut.getId() == null) {
					setNewUT.add(ut);
				}
				setAllUT.add(ut);
			}
			if (ut != null && ut.getEventoTrazabilidad() != null) {
				evTZ.setEventoTrazabilidadOrigen(ut.getEventoTrazabilidad());
			}
		}
		// New units are saved first so the events saved next refer to stored units.
		unidadTrazableManager.save(setNewUT);
		// guardo los eventos de trazabilidad de todos los conjuntos
		eventoTrazabilidadManager.save(eventosTZ);
		// y vuelvo a guardar todas la unidades trazables pero con el eventoTrazabilidad correspondiente
		for (EventoTrazabilidad evTZ : eventosTZ) {
			if (evTZ.getUnidadTrazable() != null) {
				// Every event's unit gets the link in memory, but only units gathered in setAllUT
				// during this call are saved again with it.
				evTZ.getUnidadTrazable().setEventoTrazabilidad(evTZ);
			}
		}
		unidadTrazableManager.save(setAllUT);
	}
	
	@Override
	public void saveEventosTrazabilidad(Set<EventoTrazabilidad> eventosTZ) throws ValidationException {
		eventoTrazabilidadManager.save(eventosTZ);
	}

	@Override
	public void generarUnidadesTrazables(ItemValor itemValor) {
		// Any failure is logged and swallowed, so units already assigned to earlier events stay
		// while later events keep no unit.
		try {
			initialize(itemValor, itemValor.getEventosTrazabilidad());
			for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad()) {
				// A null GTIN or the value "-" means no traceable unit is generated for that
				// event.
				if ((et.getGtin() != null) && !("-".equals(et.getGtin()))) {
					// The unit is found or created from product, GTIN, serial, lot and expiry,
					// with a quantity of one.
					UnidadTrazable unidadTrazable = productoManager.findOrCreateUnidadTrazable(itemValor.getProducto(), et.getGtin(), et.getSerie(), et.getLote(), et.getVencimiento(), BigDecimal.ONE);
					et.setUnidadTrazable(unidadTrazable);
				}
			}
		}
		catch ( Exception e ) {
			logger.error("Error al inicializar la colección eventosTrazabilidad de " + itemValor, e);
		}
	}

	@Override
	public Integer deleteItemsPSCancelados() {
		// Returns the count given by the DAO's delete of cancelled items.
		return getItemValorDAO().deleteItemsPSCancelados();
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void save(Collection<? extends ItemValor> itemsValor) throws ValidationException {
		// Items are saved before their relation records and additional objects, all inside the
		// same transaction.
		super.save(itemsValor);

		for (ItemValor itemValor : itemsValor) {
			if (!CollectionUtils.isEmpty(itemValor.getItemsValorRelacionOrigen())) {
				itemValorRelacionManager.save(itemValor.getItemsValorRelacionOrigen());
			}
			if (!CollectionUtils.isEmpty(itemValor.getItemsValorRelacionOrigenEliminados())) {
				// Relations marked as removed are deleted after the remaining ones are saved.
				itemValorRelacionManager.delete(itemValor.getItemsValorRelacionOrigenEliminados());
			}
			saveAndDeleteAditionalsObjects(itemValor);
		}
	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void save(ItemValor itemValor) throws ValidationException {
		// The single-item save handles only additional objects, not the origin relation sets that
		// the collection save processes.
		super.save(itemValor);
		saveAndDeleteAditionalsObjects(itemValor);
	}
	
	/**
	 * Guarda los objetos adicionales del ítem y elimina los marcados para eliminar.
	 * @param itemValor
	 */
	private void saveAndDeleteAditionalsObjects(ItemValor itemValor) {
		// Empty or null sets are skipped, so the DAO is called only when there is something to
		// save or delete.
		if (!CollectionUtils.isEmpty(itemValor.getObjetosAdicionales())) {
			getDao().saveAditionalObjects(itemValor.getObjetosAdicionales());
		}
		if (!CollectionUtils.isEmpty(itemValor.getObjetosAdicionalesParaEliminar())) {
			getDao().deleteAditionalObjects(itemValor.getObjetosAdicionalesParaEliminar());
		}
	}

	@Override
	@Transactional (readOnly=true, propagation=Propagation.SUPPORTS)
	public ItemValor obtenerItemComprobanteVale(ItemValor itemvalor) {
		boolean esVale = false;
		ItemValor itemComprobanteVta = null;
		// Only an item whose value has a type, a linked voucher and the POS voucher type id gets a
		// result; in every other case the method returns null.
		if (itemvalor.getValor() != null && itemvalor.getValor().getTipoValor() != null
				&& itemvalor.getValor().getComprobante() != null) {
			esVale = TipoValor.ID_VALE_POS.equals(itemvalor.getValor().getTipoValor().getId());
			if(esVale) {
				Valor comprobanteVentaOriginal = itemvalor.getValor().getComprobante(); //Comprobante de Venta asociado al vale
				// The original sale's items are initialized before the search, which matches on
				// the item's occurrence number.
				initialize(comprobanteVentaOriginal, comprobanteVentaOriginal.getItemsValor());
				itemComprobanteVta = comprobanteVentaOriginal.findItemValor(itemvalor.getNumeroOcurrencia());
			}
		}
		return itemComprobanteVta;
	}

	@Override
	public BigDecimal calcularCantidadConVale(ItemValor itemvalor) {
		BigDecimal cantMaxima = BigDecimal.ZERO;
		ItemValor ivVta = obtenerItemComprobanteVale(itemvalor);
		// Null quantities count as zero in the sums below.
		BigDecimal cantidad = itemvalor.getCantidad() != null ? itemvalor.getCantidad() : BigDecimal.ZERO;
		BigDecimal cantidadVale = itemvalor.getCantidadEnVale() != null ? itemvalor.getCantidadEnVale() :BigDecimal.ZERO;
		if (ivVta != null){
			BigDecimal cantidadVenta = ivVta.getCantidad() != null ? ivVta.getCantidad() : BigDecimal.ZERO;
			BigDecimal cantidadVentaVale = ivVta.getCantidadEnVale() != null ? ivVta.getCantidadEnVale() :BigDecimal.ZERO;
			// For example, quantity 5, voucher quantity 2, sale quantity 3 and sale voucher
			// quantity 1 give 5 + 3 − 2 − 1 = 5.
			cantMaxima = cantidad.add(cantidadVenta).subtract(cantidadVale).subtract(cantidadVentaVale); //FIXME revisar el caso si en el mismo comprobante generamos 2 vales y el segundo amerita un cambio de precio/cant
		} else {
			// Without a linked sale item the result is quantity minus voucher quantity, for
			// example 5 − 2 = 3.
			cantMaxima = cantidad.subtract(cantidadVale);
		}
		return cantMaxima;
	}
	
	@Override
	public void inicializarPrecios(java.util.Set<? extends ItemValor> items, boolean actualizarPrecios) {
		Nodo nodoSession = productoManager.getNodoManager().getNodoSesion();
		ProductoResultado resultado = ProductoResultado.crear().conPrecios().conImagen().conGrupos();
		// Products are filled with prices, images and groups whether or not prices are then
		// updated.
		productoManager.fillProductos(nodoSession, getProductos(items), resultado);
		for (ItemValor itemValor : items) {
			if (actualizarPrecios) {
				// Both the unit price and the original price take the product's sale price for the
				// session node.
				itemValor.setPrecioUnitarioYOriginal(itemValor.getProducto().getPrecioVentaNodo());
			}
		}
	}

	@Override
	public void addItemValorOrigen(ItemValor ivOrigen, ItemValor ivDestino, BigDecimal cantidad) {
		// The destination's origin relations are initialized before the new relation is added to
		// them; CommonDataProvider then fills shared data on the new relation.
		initialize(ivDestino, ivDestino.getItemsValorRelacionOrigen());
		ItemValorRelacion ivr = ivDestino.addItemValorOrigen(ivOrigen, cantidad, getTipoRelacionItem(ivOrigen, ivDestino));
		CommonDataProvider.getInstance().setCommonData(ivr);
	}
	
	@Override
	public void addItemValorDestino(ItemValor ivOrigen, ItemValor ivDestino, BigDecimal cantidad) {
		// Mirror of addItemValorOrigen: the origin's destination relations are initialized and the
		// new relation is added there.
		initialize(ivOrigen, ivOrigen.getItemsValorRelacionDestino());
		ItemValorRelacion ivr = ivOrigen.addItemValorDestino(ivDestino, cantidad, getTipoRelacionItem(ivOrigen, ivDestino));
		CommonDataProvider.getInstance().setCommonData(ivr);
	}
	
	private TipoRelacionItem getTipoRelacionItem(ItemValor ivOrigen, ItemValor ivDestino) {
		// Both items need a value with a type, because the relation type id is derived from the
		// two value type ids and then loaded.
		Long idTipoRelacionItem = TipoRelacionItem.getIdTipoRelacionItem((ivOrigen.getValor().getTipoValor().getId()), ivDestino.getValor().getTipoValor().getId());
		return getTipoRelacionItemManager().findById(idTipoRelacionItem);
	}
	
	@Override
	public boolean itemsEquivalentes(Valor pr, Valor rm) {
		Set<? extends ItemValor> itemsValorPR = pr.getItemsValor();
		Set<? extends ItemValor> itemsValorRM = rm.getItemsValor();
		// Values with different item counts are never equivalent, and the reason is logged.
		if (itemsValorPR.size() != itemsValorRM.size()) {
			logger.info(pr + " tiene distintos items que " + rm);
			return false;
		}
		// Items are paired by the two sets' iteration order, not by product, so equivalent values
		// must iterate their items in matching order.
		Iterator<? extends ItemValor> iterIVRM = itemsValorRM.iterator();
		for (ItemValor ivPR : itemsValorPR) {
			if (!iterIVRM.hasNext()) {
				logger.info("El " + ivPR + " del " + pr + " no existe en el " + rm);
				return false;
			}
			ItemValor ivRM = iterIVRM.next();
			// Product and quantity are compared but price is not.
			if (!itemsEquivalentes(ivPR, ivRM, false, true)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @return <code>true</code> si los ítems son equivalentes
	 */
	private boolean itemsEquivalentes(ItemValor iv1, ItemValor iv2, boolean compararPrecios, boolean comparaCantidad) {
		Valor valor1 = iv1.getValor();
		Valor valor2 = iv2.getValor();
		
		// Both products must have ids, since their ids are compared directly.
		if (!iv1.getProducto().getId().equals(iv2.getProducto().getId())) {
			logger.info("El " + iv1 + " del " + valor1 + " tiene un producto distinto que en el " + valor2 + ": "  + iv2);
			return false;
		}
		if (comparaCantidad && BigDecimalUtils.notEquals(iv1.getCantidad(), iv2.getCantidad())) {
			logger.info("El " + iv1 + " del " + valor1 + " tiene una cantidad distinta que en el " + valor2 + ": "  + iv2);
			return false;
		}
		if (compararPrecios && BigDecimalUtils.notEquals(iv1.getPrecioUnitario(), iv2.getPrecioUnitario())) {
			logger.info("El " + iv1 + " del " + valor1 + " tiene un precio distinto que en el " + valor2 + ": "  + iv2);
			return false;
		}
		
		return true;
	}
	
	@Override
	public void copiarCantidadesYDescuentos(Valor origen, Valor destino) {
		Set<? extends ItemValor> itemsValorOrigen = origen.getItemsValor();
		Set<? extends ItemValor> itemsValorDestino = destino.getItemsValor();
		// Items are paired by iteration order, and copying stops as soon as the destination runs
		// out of items.
		Iterator<? extends ItemValor> iterIVDestino = itemsValorDestino.iterator();
		for (ItemValor ivOrigen : itemsValorOrigen) {
			if (!iterIVDestino.hasNext()) {
				return;
			}
			ItemValor ivDestino = iterIVDestino.next();
			// The destination's own quantity is kept here so it can be put back after the copy.
			BigDecimal cantidadOrigen = ivDestino.getCantidad();
			if (itemsEquivalentes(ivOrigen, ivDestino, false, false)) {
				ivDestino.copyPropertiesFrom(ivOrigen, new String[] {"cantidad", "descuento"});
				ivDestino.setCantidad(cantidadOrigen);
			}
		}
	}
	
	@Override
	public void fillItemsValorRelacionOrigen(ItemValor itemValor) {
		if (itemValor == null) {
			return;
		}
		// Wraps the single item so the batch path runs one query for it.
		fillItemsValorRelacionOrigen(Arrays.asList(new ItemValor[] {itemValor}));
	}
	
	@Override
	public void fillItemsValorRelacionOrigen(Collection<? extends ItemValor> itemsValor) {
		if (CollectionUtils.isEmpty(itemsValor)) {
			return;
		}
		
		// Only items whose origin relation set is still null are loaded, so sets already present
		// are not replaced.
		List<? extends ItemValor> itemsValorSinIVRO = itemsValor.stream().filter(i -> i.getItemsValorRelacionOrigen() == null).collect(Collectors.toList());
		Map<Long, List<ItemValorRelacion>> mapIVROrigen = findItemsValorRelacionOrigen(itemsValorSinIVRO);
		
		for (ItemValor itemValor : itemsValorSinIVRO) {
			List<ItemValorRelacion> listIVROrigen = mapIVROrigen.get(itemValor.getId());
			if (CollectionUtils.isEmpty(listIVROrigen)) {
				// Every loaded item ends with a non-null set, empty when nothing was found, for
				// example when the item has no id yet.
				itemValor.setItemsValorRelacionOrigen(new LinkedHashSet<ItemValorRelacion>());
			} else {
				// LinkedHashSet keeps the query order, sorted by relation id within each
				// destination.
				Set<ItemValorRelacion> setIVROrigen = new LinkedHashSet<>(listIVROrigen);
				itemValor.setItemsValorRelacionOrigen(setIVROrigen);
			}
		}
	}

	@Override
	public Map<Long, List<ItemValorRelacion>> findItemsValorRelacionOrigen(Collection<? extends ItemValor> itemsValor) {
		if (CollectionUtils.isEmpty(itemsValor)) {
			return Collections.emptyMap();
		}
		
		// Items without an id cannot be relation destinations yet, so they are left out of the
		// query.
		List<? extends ItemValor> itemsPersistidos = itemsValor.stream().filter(iv -> iv.getId() != null).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(itemsPersistidos)) {
			return Collections.emptyMap();
		}
		logger.debug("Obteniendo Items Valor Relacion Origen para " + itemsPersistidos.size() + " items");
		// One query fetches relations for all persisted items, sorted on destination id and then
		// on relation id.
		List<ItemValorRelacion> itemsValorRelacion = itemValorRelacionManager.find(map("itemValorDestino", itemsPersistidos), new String[] {"itemValorDestino.id", "id"}, new boolean[] {true, true});
		logger.debug("Items Valor Relacion Origen encontrados: " + itemsValorRelacion.size());
		
		Map<Long, List<ItemValorRelacion>> map = new HashMap<>();
		for (ItemValorRelacion ivr : itemsValorRelacion) {
			// Relations are grouped by destination item id; destination items with no relations
			// get no key.
			Long idIVDestino = ivr.getItemValorDestino().getId();
			List<ItemValorRelacion> listIVR = map.get(idIVDestino); 
			if (listIVR == null) {
				listIVR = new ArrayList<>();
				map.put(idIVDestino, listIVR);
			}
			listIVR.add(ivr);
		}
		return map;
	}
	
}
