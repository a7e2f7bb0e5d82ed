/*
 * Turns an order model (Valor, or its Pedido subtype) into flat fields with formatted dates and
 * nested wrappers for node, entity, users, state and provider. The PedidoJS(Valor) constructor
 * fills the header. Most other constructors call it first and then fill itemsPedido in their own
 * way: through a mapping function, from the model's own items, with reception detail decided by
 * order state, or with sold and voucher quantities. The protected no-arg constructor and the
 * PedidoJS(Set, String, String) constructor skip the header. Because the header constructor runs
 * first, item-building code can rely on header fields already being set.
 */
package com.brinovik.ftpos.json;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.json.dto.ConceptDTO;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PedidoJS extends BasicIdJS {
	private String codificacion;
	private ProveedorJS proveedor;
	private NodoJS nodo;
	private EntidadJS entidad;
	private EntidadJS entidadSecundaria;
	private UsuarioJS usuarioCreacion;
	private UsuarioJS usuarioModificacion;
	private String fechaCreacion;
	private String fechaModificacion;
	private Calendar fechaActualizacion;

	private EstadoJS estado;
	private SimpleJS tipoTransmision;
	private SimpleJS origenCreacion;

	private String observacion;
	private BigDecimal montoTotal;
	private String numeroResumen;
	private Calendar fechaInicioCanasto;
	private List<ConceptDTO> conceptos;

	/**
	 * Fixed origin values chosen from rubroFactura in the header constructor: 1 maps to TYS, 2 to
	 * ZWEB, and any other value or null maps to DESCONOCIDO.
	 */
	public static final SimpleJS TYS = new SimpleJS("1", "T&S");
	public static final SimpleJS ZWEB = new SimpleJS("2", "zWeb");
	public static final SimpleJS DESCONOCIDO = new SimpleJS("0", "-");

	/**
	 * Constructors that take items replace this set. When only the header constructor runs, it
	 * stays null.
	 */
	protected Set<ItemPedidoJS> itemsPedido;

	/**
	 * Leaves every field null and is protected, so only subclasses can use it.
	 */
	protected PedidoJS() {
	}

	/**
	 * pedido is dereferenced at once, so it must be non-null. estado and entidadSecundaria stay
	 * null when the model lacks them.
	 */
	public PedidoJS(Valor pedido) {
		super(pedido);
		this.codificacion = pedido.getCodificacion();
		this.nodo = new NodoJS(pedido.getNodoCreacion());
		this.estado = pedido.getEstado() != null ? new EstadoJS(pedido.getEstado()) : null;
		this.entidad = new EntidadJS(pedido.getEntidad());
		this.entidadSecundaria = pedido.getEntidadSecundaria() != null ? new EntidadJS(pedido.getEntidadSecundaria())
				: null;

		this.usuarioCreacion = new UsuarioJS(pedido.getObjUsuarioCreacion());
		// The creation date is stored as text in DateUtils' full pattern, while fechaActualizacion
		// keeps the raw Calendar.
		this.fechaCreacion = DateUtils.getFullDatePatternFormattedStringFromCalendar(pedido.getFechaCreacion());
		this.fechaActualizacion = pedido.getFechaActualizacion();
		// The model's fechaAdicional1 is exposed as fechaInicioCanasto.
		setFechaInicioCanasto(pedido.getFechaAdicional1());

		// Only the Pedido subtype carries a provider, so other Valor kinds leave proveedor null.
		if (pedido != null && pedido instanceof Pedido) {
			Pedido valorPedido = (Pedido) pedido;
			this.proveedor = new ProveedorJS(valorPedido.getProveedor());

		}

		// The modification date is formatted only when a modification user exists, so
		// fechaModificacion stays null without one.
		SegUsuario usuarioModificacion = pedido.getObjUsuarioModificacion();
		if (usuarioModificacion != null) {
			this.usuarioModificacion = new UsuarioJS(usuarioModificacion);
			this.fechaModificacion = DateUtils
					.getFullDatePatternFormattedStringFromCalendar(pedido.getFechaModificacion());
		}
		TipoTransmision tipoTransmision = pedido.getTipoTransmision();
		if (tipoTransmision != null) {
			// The id is converted to text, so a transmission type with a null id would fail here.
			this.tipoTransmision = new SimpleJS(tipoTransmision.getId().toString(), tipoTransmision.getDescripcion());
		}

		// Example: rubroFactura 2 gives ZWEB ("2", "zWeb"), and 7 gives DESCONOCIDO ("0", "-").
		if (pedido.getRubroFactura() != null) {
			switch (pedido.getRubroFactura()) {
			case 1:
				this.setOrigenCreacion(TYS);
				break;
			case 2:
				this.setOrigenCreacion(ZWEB);
				break;
			default:
				this.setOrigenCreacion(DESCONOCIDO);
				break;
			}
		} else {
			this.setOrigenCreacion(DESCONOCIDO);
		}

		this.observacion = pedido.getObservaciones();
		// The model's montoPrincipal is exposed as montoTotal.
		this.montoTotal = pedido.getMontoPrincipal();

		String numeroResumenModel = pedido.getNumeroResumen();
		this.numeroResumen = numeroResumenModel != null ? numeroResumenModel : null;

	}


	/**
	 * Wraps each item with the plain ItemPedidoJS constructor through the mapper overload.
	 */
	public PedidoJS(Valor pedido, Collection<? extends ItemValor> itemsValor) {
		this(pedido, itemsValor, ItemPedidoJS::new);
	}


	public PedidoJS(Valor pedido, Collection<? extends ItemValor> itemsValor,
			Collection<ItemValor> itemsValorEliminados) {
		this(pedido, itemsValor, itemsValorEliminados, ItemPedidoJS::new);
	}


	/**
	 * Active items are mapped first in encounter order, then deleted items are appended to the
	 * same set. For example, items [A, B] with deleted [C] give A, B, C in that order. If
	 * itemsValor is null, the deleted items go into a HashSet and lose their order. Items that are
	 * equal under ItemPedidoJS.equals appear only once.
	 */
	public PedidoJS(Valor pedido, Collection<? extends ItemValor> itemsValor,
			Collection<ItemValor> itemsValorEliminados, Function<ItemValor, ItemPedidoJS> itemAItemJS) {
		this(pedido);
		this.itemsPedido = new HashSet<>(0);
		if (itemsValor != null)
			this.itemsPedido = itemsValor.stream().map(itemAItemJS::apply)
					.collect(Collectors.toCollection(() -> new LinkedHashSet<>(itemsValor.size())));
		if (itemsValorEliminados != null)
			this.itemsPedido.addAll(itemsValorEliminados.stream().map(itemAItemJS::apply)
					.collect(Collectors.toCollection(() -> new LinkedHashSet<>(itemsValorEliminados.size()))));
	}


	/**
	 * A null itemsValor gives an empty set rather than null, so callers can iterate without a
	 * check.
	 */
	public PedidoJS(Valor pedido, Collection<? extends ItemValor> itemsValor,
			Function<ItemValor, ItemPedidoJS> itemAItemJS) {
		this(pedido);
		if (itemsValor != null)
			this.itemsPedido = itemsValor.stream().map(itemAItemJS::apply)
					.collect(Collectors.toCollection(() -> new LinkedHashSet<>(itemsValor.size())));
		else
			this.itemsPedido = new HashSet<>(0);
	}

	/**
	 * Runs the header constructor, then builds the provider wrapper again only when the model has
	 * a provider.
	 */
	public PedidoJS(Pedido modelo) {
		this((Valor) modelo);
		if (modelo.getProveedor() != null)
			this.proveedor = new ProveedorJS(modelo.getProveedor());
	}

	/**
	 * When includeItems is false the result is an empty set, not null.
	 */
	public PedidoJS(Valor pedido, boolean includeItems) {
		this(pedido);
		this.itemsPedido = includeItems ? crearItemsPedido(pedido) : new LinkedHashSet<>(0);
	}

	/**
	 * Reads the items from the model itself. A null collection gives an empty set, and
	 * LinkedHashSet keeps the model's order.
	 */
	private Set<ItemPedidoJS> crearItemsPedido(Valor pedido) {
		Collection<? extends ItemValor> items = pedido.getItemsValor();
		if (items == null)
			return new LinkedHashSet<>(0);
		return items.stream().map(valor -> crearItemPedidoJS(valor)).collect(Collectors.toCollection(LinkedHashSet::new));

	}

	/**
	 * Order items go to the overload that may attach reception detail. Any other ItemValor is
	 * wrapped plainly.
	 */
	private ItemPedidoJS crearItemPedidoJS(ItemValor itemPedido) {
		if (itemPedido instanceof ItemPedido)
			return crearItemPedidoJS((ItemPedido) itemPedido);
		return new ItemPedidoJS(itemPedido);
	}

	private ItemPedidoJS crearItemPedidoJS(ItemPedido itemPedido) {
		// Each item decides by its own parent order whether that order was received totally or
		// partially.
		boolean recibido = itemPedido.getPedido().isEstadoRecibidoTotalOParcialmente();
		if (recibido)
			return new ItemPedidoJS(itemPedido, new DetalleRecepcionItemPedidoJS(itemPedido));
		return new ItemPedidoJS(itemPedido);
	}

	/**
	 * Here reception is decided once, from whether the given model's state id is RECIBIDO or
	 * RECIBIDO_PMENTE, not per item. modelo.getEstado() must be non-null whenever items is
	 * non-null.
	 */
	public PedidoJS(Pedido modelo, Collection<ItemPedido> items) {
		this(modelo);
		if (items != null) {
			List<Long> estadosRecibidos = Arrays.asList(EstadoValor.RECIBIDO, EstadoValor.RECIBIDO_PMENTE);
			boolean recibido = estadosRecibidos.contains(modelo.getEstado().getId());
			this.itemsPedido = items.stream().map(item -> {
				ItemPedidoJS itemJS;
				if (recibido) {
					itemJS = new ItemPedidoJS(item, new DetalleRecepcionItemPedidoJS(item));
				} else {
					itemJS = new ItemPedidoJS(item);
				}
				return itemJS;
			}).collect(Collectors.toSet());
		} else {
			this.itemsPedido = new HashSet<>(0);
		}

	}


	public PedidoJS(Valor modelo, Collection<? extends ItemValor> items, Long tipoValor) {
		this(modelo);
		if (items != null) {
			this.itemsPedido = items.stream().map(item -> {
				// Each item carries its sold quantity and its voucher quantity into the wrapper.
				ItemPedidoJS itemPedido = new ItemPedidoJS(item, item.getCantidadVendida(),
						item.getCantidadEnVale());
				return itemPedido;
			}).collect(Collectors.toSet());
		} else {
			this.itemsPedido = new HashSet<>(0);
		}
	}

	/**
	 * Builds a lightweight instance: only items, a provider built from its id and numeroResumen
	 * are set, and the header fields stay null. The items set is stored as given.
	 */
	public PedidoJS(Set<ItemPedidoJS> items, String idProveedor, String numeroResumen) {
		super();
		this.itemsPedido = items;
		this.proveedor = new ProveedorJS(idProveedor);
		this.numeroResumen = numeroResumen;
	}
	
	public String getCodificacion() {
		return codificacion;
	}

	protected void setCodificacion(String codificacion) {
		this.codificacion = codificacion;
	}

	public ProveedorJS getProveedor() {
		return proveedor;
	}

	public void setProveedor(ProveedorJS proveedor) {
		this.proveedor = proveedor;
	}

	public NodoJS getNodo() {
		return nodo;
	}

	protected void setNodo(NodoJS nodo) {
		this.nodo = nodo;
	}

	public EntidadJS getEntidad() {
		return entidad;
	}

	private void setEntidad(EntidadJS entidad) {
		this.entidad = entidad;
	}

	public EntidadJS getEntidadSecundaria() {
		return entidadSecundaria;
	}

	protected void setEntidadSecundaria(EntidadJS entidadSecundaria) {
		this.entidadSecundaria = entidadSecundaria;
	}

	public UsuarioJS getUsuarioCreacion() {
		return usuarioCreacion;
	}

	private void setUsuarioCreacion(UsuarioJS usuarioCreacion) {
		this.usuarioCreacion = usuarioCreacion;
	}

	public String getFechaCreacion() {
		return fechaCreacion;
	}

	private void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public UsuarioJS getUsuarioModificacion() {
		return usuarioModificacion;
	}

	private void setUsuarioModificacion(UsuarioJS usuarioModificacion) {
		this.usuarioModificacion = usuarioModificacion;
	}

	public String getFechaModificacion() {
		return fechaModificacion;
	}

	private void setFechaModificacion(String fechaModificacion) {
		this.fechaModificacion = fechaModificacion;
	}

	public EstadoJS getEstado() {
		return estado;
	}

	private void setEstado(EstadoJS estado) {
		this.estado = estado;
	}

	public SimpleJS getTipoTransmision() {
		return tipoTransmision;
	}

	private void setTipoTransmision(SimpleJS tipoTransmision) {
		this.tipoTransmision = tipoTransmision;
	}

	public SimpleJS getOrigenCreacion() {
		return origenCreacion;
	}

	private void setOrigenCreacion(SimpleJS origenCreacion) {
		this.origenCreacion = origenCreacion;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}


	public BigDecimal getMontoTotal() {
		return montoTotal;
	}

	private void setMontoTotal(BigDecimal montoTotal) {
		this.montoTotal = montoTotal;
	}

	/**
	 * Returns the live set, which is null if only the header constructor ran.
	 */
	public Set<ItemPedidoJS> getItemsPedido() {
		return itemsPedido;
	}

	protected void setItemsPedido(Set<ItemPedidoJS> itemsPedido) {
		this.itemsPedido = itemsPedido;
	}

	public String getNumeroResumen() {
		return numeroResumen;
	}

	protected void setNumeroResumen(String numeroResumen) {
		this.numeroResumen = numeroResumen;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	public void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	public Calendar getFechaInicioCanasto() {
		return fechaInicioCanasto;
	}

	private void setFechaInicioCanasto(Calendar fechaInicioCanasto) {
		this.fechaInicioCanasto = fechaInicioCanasto;
	}

	/**
	 * This accessor pair uses the name concepts for the conceptos field. No constructor fills it,
	 * so it stays null until setConcepts is called.
	 */
	public List<ConceptDTO> getConcepts() {
		return conceptos;
	}

	public void setConcepts(List<ConceptDTO> conceptos) {
		this.conceptos = conceptos;
	}	

}
