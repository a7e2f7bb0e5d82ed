/*
 * Turns order-line models into a JSON view. The constructors chain: the ItemValor constructor
 * copies the product, quantity and prices. The ItemPedido constructor runs it first, then adds the
 * ItemValorPedido data and derives the units, the percentage condition and the net amount. The
 * constructor that takes a DetalleRecepcionItemPedidoJS runs that chain, then updates and attaches
 * the reception detail. Two more constructors build a lighter view with explicit cant1 and cant2,
 * optionally with barcodes, and one wraps a quantity with a ready ProductoJS.
 */
package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 
 * La clase <b>ItemPedidoJS</b> es el objeto JSON de la clase
 * {@link ItemPedido}.
 * 
 **/
public class ItemPedidoJS extends BasicIdJS {

	private ProductoJS producto;
	private BigDecimal cantidad;
	private BigDecimal precioUnitarioFinalPactado;
	/**
	 * faltas and dto1 to dto4 are set only by the ItemPedido constructor, and only when the item
	 * has an ItemValorPedido. cant1 and cant2 are also set by the constructors that take them as
	 * arguments.
	 */
	private BigDecimal faltas;
	private BigDecimal cant1;
	private BigDecimal cant2;
	private BigDecimal dto1;
	private BigDecimal dto2;
	private BigDecimal dto3;
	private BigDecimal dto4;
	private BigDecimal unidadesPedidas;
	private BigDecimal unidadesARecibir;
	
	
	/**
	 * precioDeLista, baseEsperada and pvp come from the ItemValor constructor. condicionEsperada
	 * and netoEsperado are computed by the ItemPedido constructor. condicionDeCompra and pvpFact
	 * come from ItemValorPedido.
	 */
	private BigDecimal precioDeLista;
	private BigDecimal baseEsperada;
	private BigDecimal condicionEsperada;
	private BigDecimal netoEsperado;
	private String condicionDeCompra;
	private BigDecimal pvp;
	private BigDecimal pvpFact;
	
	
	private DetalleRecepcionItemPedidoJS detalleRecepcion;
	
	private DatosRecalculablesItemPedidoJS datosRecalculables;
	
	/**
	 * Copied from the ItemValor occurrence number.
	 */
	private Short numeroItem;
	
	List<String> codigosBarra;

	protected ItemPedidoJS() {
		super();
	}
	
	
	/**
	 * A null itemValor leaves only the base fields set. producto is built only when getProducto
	 * returns a value.
	 */
	public ItemPedidoJS(ItemValor itemValor) {
		super(itemValor);
		if (itemValor == null)
			return;

		if(itemValor.getProducto() != null)
			producto = new ProductoJS(itemValor.getProducto());

		cantidad = itemValor.getCantidad();
		precioUnitarioFinalPactado = itemValor.getPrecioUnitario();
		
		precioDeLista = itemValor.getPrecioCosto();
		// baseEsperada is derived through BigDecimalUtils.nullValue from the agreed unit price and
		// the list price. The ItemPedido constructor reads it to compute condicionEsperada, so it
		// must be set before that step.
		baseEsperada = BigDecimalUtils.nullValue(precioUnitarioFinalPactado, precioDeLista);
		pvp = itemValor.getPrecioEstimadoVenta();
		numeroItem = itemValor.getNumeroOcurrencia();
	}
	
	public ItemPedidoJS(ItemPedido itemPedido) {
		// The cast selects the ItemValor constructor, so producto, cantidad, the prices and
		// numeroItem are filled before the fields below are added.
		this((ItemValor)itemPedido);
		
		ItemValorPedido itemValorPedido = itemPedido.getItemValorPedido();
		if (itemValorPedido != null) {
			faltas = itemValorPedido.getFaltas();
			cant1 = itemValorPedido.getCantidad1Esperado();
			cant2 = itemValorPedido.getCantidad2Esperado();
			dto1 = itemValorPedido.getDescuento1Esperado();
			dto2 = itemValorPedido.getDescuento2Esperado();
			dto3 = itemValorPedido.getDescuento3Esperado();
			dto4 = itemValorPedido.getDescuento4Esperado();
			pvpFact = itemValorPedido.getPvpFactura();
			condicionDeCompra = itemValorPedido.getCondicionProveedor() != null ? itemValorPedido.getCondicionProveedor().getNombre() : null;
		}
				
		// unidadesPedidas repeats cantidad as the delegated constructor set it.
		unidadesPedidas = cantidad;
		unidadesARecibir = itemPedido.getCantidadARecibir();
		// Porcentaje de diferencia entre el precio de lista y la base esperada
		condicionEsperada = BigDecimalUtils.nonZero(precioDeLista) ? precioDeLista.subtract(BigDecimalUtils.nullValue(baseEsperada)).multiply(BigDecimalUtils.BD_100).divide(precioDeLista,2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
		netoEsperado = itemPedido.getMonto();
	
		// Built last, after every field above is set, from the same itemPedido.
		datosRecalculables = new DatosRecalculablesItemPedidoJS(itemPedido);
	
	}
	
	public ItemPedidoJS(ItemPedido itemPedido, DetalleRecepcionItemPedidoJS detalleRecepcion) {
		this(itemPedido);

		// Runs after this(itemPedido), so unidadesARecibir and faltas are already filled. The
		// pending amounts are pushed into detalleRecepcion only when there are units to receive,
		// but the detail is attached either way. detalleRecepcion must be non-null whenever
		// unidadesARecibir is.
		if (unidadesARecibir != null)
			detalleRecepcion.setPendientes(unidadesARecibir, faltas);
		
		this.detalleRecepcion = detalleRecepcion;
		
	}
	

	/**
	 * Unlike the single-argument constructor, this one has no null checks. itemValor must be
	 * non-null, and the product is wrapped even if getProducto returns null. Null cant1 or cant2
	 * become ZERO. Price, discount and reception fields stay null.
	 */
	public ItemPedidoJS(ItemValor itemValor, BigDecimal cant1, BigDecimal cant2) {
		super(itemValor);

		this.producto = new ProductoJS(itemValor.getProducto());
		this.numeroItem = itemValor.getNumeroOcurrencia();
		this.cantidad = itemValor.getCantidad();
		this.precioUnitarioFinalPactado = itemValor.getPrecioUnitario();
		this.cant1 = cant1 != null ? cant1 : BigDecimal.ZERO; 
		this.cant2 = cant2 != null ? cant2 : BigDecimal.ZERO; 
	}
	public ItemPedidoJS(ItemValor itemValor, BigDecimal cant1, BigDecimal cant2, List<String> codigosBarra) {
		// Adds the barcode list on top of the three-argument constructor. The list reference is
		// stored as given.
		this(itemValor, cant1, cant2);
		this.codigosBarra = codigosBarra; 
	}
	/**
	 * Only cantidad and producto are set. Every other field of this class stays null, and no model
	 * is passed to the base constructor.
	 */
	public ItemPedidoJS(BigDecimal cantidad, ProductoJS producto) {
		this.cantidad = cantidad;
		this.producto = producto;
	}
	public BigDecimal getCant1() {
		return cant1;
	}

	protected void setCant1(BigDecimal cant1) {
		this.cant1 = cant1;
	}

	public BigDecimal getCant2() {
		return cant2;
	}

	protected void setCant2(BigDecimal cant2) {
		this.cant2 = cant2;
	}

	public ProductoJS getProducto() {
		return producto;
	}

	protected void setProducto(ProductoJS producto) {
		this.producto = producto;
	}

	public BigDecimal getCantidad() {
		return cantidad;
	}

	protected void setCantidad(BigDecimal cantidad) {
		this.cantidad = cantidad;
	}

	public BigDecimal getPrecioUnitarioFinalPactado() {
		return precioUnitarioFinalPactado;
	}

	protected void setPrecioUnitarioFinalPactado(
			BigDecimal precioUnitarioFinalPactado) {
		this.precioUnitarioFinalPactado = precioUnitarioFinalPactado;
	}

	public BigDecimal getFaltas() {
		return faltas;
	}

	protected void setFaltas(BigDecimal faltas) {
		this.faltas = faltas;
	}

	public BigDecimal getDto1() {
		return dto1;
	}

	protected void setDto1(BigDecimal dto1) {
		this.dto1 = dto1;
	}

	public BigDecimal getDto2() {
		return dto2;
	}

	protected void setDto2(BigDecimal dto2) {
		this.dto2 = dto2;
	}

	public BigDecimal getDto3() {
		return dto3;
	}

	protected void setDto3(BigDecimal dto3) {
		this.dto3 = dto3;
	}

	public BigDecimal getDto4() {
		return dto4;
	}

	protected void setDto4(BigDecimal dto4) {
		this.dto4 = dto4;
	}

	public BigDecimal getUnidadesPedidas() {
		return unidadesPedidas;
	}
	public void setUnidadesPedidas(BigDecimal unidadesPedidas) {
		this.unidadesPedidas = unidadesPedidas;
	}
	public BigDecimal getUnidadesARecibir() {
		return unidadesARecibir;
	}
	protected void setUnidadesARecibir(BigDecimal unidadesARecibir) {
		this.unidadesARecibir = unidadesARecibir;
	}
	public BigDecimal getPrecioDeLista() {
		return precioDeLista;
	}
	protected void setPrecioDeLista(BigDecimal precioDeLista) {
		this.precioDeLista = precioDeLista;
	}
	public BigDecimal getBaseEsperada() {
		return baseEsperada;
	}
	protected void setBaseEsperada(BigDecimal baseEsperada) {
		this.baseEsperada = baseEsperada;
	}
	public BigDecimal getCondicionEsperada() {
		return condicionEsperada;
	}
	protected void setCondicionEsperada(BigDecimal condicionEsperada) {
		this.condicionEsperada = condicionEsperada;
	}
	public BigDecimal getNetoEsperado() {
		return netoEsperado;
	}
	protected void setNetoEsperado(BigDecimal netoEsperado) {
		this.netoEsperado = netoEsperado;
	}
	public BigDecimal getPvp() {
		return pvp;
	}
	protected void setPvp(BigDecimal pvp) {
		this.pvp = pvp;
	}
	public BigDecimal getPvpFact() {
		return pvpFact;
	}
	protected void setPvpFact(BigDecimal pvpFact) {
		this.pvpFact = pvpFact;
	}
	/**
	 * @return the condicionDeCompra
	 */
	public String getCondicionDeCompra() {
		return condicionDeCompra;
	}
	/**
	 * @param condicionDeCompra the condicionDeCompra to set
	 */
	protected void setCondicionDeCompra(String condicionDeCompra) {
		this.condicionDeCompra = condicionDeCompra;
	}

	public DetalleRecepcionItemPedidoJS getDetalleRecepcion() {
		return detalleRecepcion;
	}

	protected void setDetalleRecepcion(DetalleRecepcionItemPedidoJS detalleRecepcion) {
		this.detalleRecepcion = detalleRecepcion;
	}


	public DatosRecalculablesItemPedidoJS getDatosRecalculables() {
		return datosRecalculables;
	}


	protected void setDatosRecalculables(DatosRecalculablesItemPedidoJS datosRecalculables) {
		this.datosRecalculables = datosRecalculables;
	}


	public Short getNumeroItem() {
		return numeroItem;
	}


	protected void setNumeroItem(Short numeroItem) {
		this.numeroItem = numeroItem;
	}


	public List<String> getCodigosBarra() {
		return codigosBarra;
	}


	protected void setCodigosBarra(List<String> codigosBarra) {
		this.codigosBarra = codigosBarra;
	}

	@JsonIgnore
	public Long getIdProducto() {
		if(producto != null)
			return producto.getIdLong();
		else
			return null;
	}
}
