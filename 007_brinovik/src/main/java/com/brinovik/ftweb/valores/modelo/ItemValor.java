/*
 * ItemValor is one line item of a ValorBase. It holds the product, quantity, unit price, amounts,
 * discounts and IVA rate, plus order counters, additional data and traceability events. Setting a
 * product copies its IVA type and rate from the product's NodoPorTipoAlicuotaIva. Totals multiply
 * unit price by quantity, and the net-of-IVA figures are delegated to that same product node,
 * which must already be set or an IllegalArgumentException is thrown. Printable names try a custom
 * name first, taken from additional data or, for recipe valores, from the comprobante item with
 * the same numeroOcurrencia, and then fall back to the product's names.
 */
package com.brinovik.ftweb.valores.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.modelo.Unidad;
import com.brinovik.ftweb.gestion.producto.modelo.IReferenciaAProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;

public class ItemValor extends Basic implements IDatosAdicionales<PrototipoDatoAdicionalItemValor>, IReferenciaAProducto<ProductoBase>
{
	private static final long serialVersionUID = 984621537603379712L;

	/**
	 * Scale used by getTotalItem. It is static and not final, so changing it changes the rounding
	 * of every instance.
	 */
	public static int DECIMALES_TOTAL_ITEM = 4;
	/**
	 * Number of decimals passed to NodoPorTipoAlicuotaIva.getMontoSinIva for every net-of-IVA
	 * amount computed here.
	 */
	public static int DECIMALES_IVA = 4;

	/**
	 * Starts at zero so a new item totals 0. The setter accepts null, though getCantidadStock and
	 * calcularCantidadPendiente dereference it.
	 */
	protected BigDecimal cantidad = BigDecimal.ZERO;
	protected String codigoExterno;
	/**
	 * Also exposed as getMontoNeto/setMontoNeto, which read and write this same field rather than
	 * montoNeto.
	 */
	protected BigDecimal monto;
	protected String observacion;
	protected String textoLibre;
	protected BigDecimal descuento;
	protected BigDecimal precioCosto;
	/**
	 * Overwritten by every call to getRentabilidad, so a value stored through setRentabilidad
	 * lasts only until the next read.
	 */
	protected transient BigDecimal rentabilidad = BigDecimal.ZERO;
	protected BigDecimal precioUnitario;
	/**
	 * Captured by the first setPrecioUnitario call made while it is null. Later prices are
	 * compared against it at two decimals.
	 */
	protected transient BigDecimal precioUnitarioOriginal;
	protected ProductoBase producto;
	protected Unidad unidad;
	protected ValorBase valor;
	/**
	 * Compared in equals, and used by getCustomNameForPrescriptions to find the matching item in
	 * the comprobante.
	 */
	protected Short numeroOcurrencia;

	protected BigDecimal descuentoGeneral = BigDecimal.ZERO; // descuento general por monto $.
	protected BigDecimal descCoseg1;
	protected BigDecimal descCoseg2;
	protected Calendar fechaActualizacion;

	protected BigDecimal cantidad1;  //cantidad vendida, controlada, facturada/remitida
	protected BigDecimal cantidad2;  //cantidad en vale
	protected BigDecimal cantidad3;  //cantidad encargada
	protected BigDecimal cantidad4;  //cantidad x transferencias
	protected BigDecimal cantidad5;  //cantidad x ajuste stock / reclamos
	protected BigDecimal cantidad6;  //cantidad x faltas en otro pedido
	protected BigDecimal cantidad7; // cantidad a reponer / controlada actual

	protected String codigoRta;
	protected Short nroDeposito;

	protected BigDecimal montoNeto;
	protected TipoAlicuotaIva tipoAlicuotaIva;
	protected BigDecimal alicuota;

	// percepcion de IIBB RTFC
	private BigDecimal alicuotaPercepcionIIBBRTFC;
	private BigDecimal importePercepcionIIBBRTFC;

	/**
	 * A LinkedHashSet keeps insertion order, so getInfoLote and the other info methods concatenate
	 * details in the order they were added.
	 */
	protected Set<PrototipoDatoAdicionalItemValor> datosAdicionales = new LinkedHashSet<PrototipoDatoAdicionalItemValor>();

	/**
	 * Counter for trace event numbers. addEventoTrazabilidad pre-increments it, so the first event
	 * gets 1.
	 */
	private int sequenciadorEventoTrazabilidad = 0;
	protected Set<EventoTrazabilidad> eventosTrazabilidad = new LinkedHashSet<EventoTrazabilidad>();

	/**
	 * Exposed to outside code as an object. The private getEstado/setEstado pair translates it to
	 * and from its integer id.
	 */
	private EstadoItemValor estadoItemValor;

	/**
	 * Returns null when no state is set, so a missing state maps to a null id.
	 */
	private Integer getEstado()
	{
		if(estadoItemValor!=null) return estadoItemValor.getId();
		return null;
	}

	private void setEstado(Integer estado)
	{
		// The id is resolved through EstadoItemValor.getEstadoItemValorPorID, so the stored object
		// is whatever that lookup returns for the given id.
		estadoItemValor = EstadoItemValor.getEstadoItemValorPorID(estado);
	}

	private BigDecimal precioEstimadoVenta; // precio de venta estimado

	private BigDecimal PPP, VMD;

	public ItemValor() {}

	public ItemValor(ValorBase v)
	{
		setValor(v);
	}

	public ValorBase getValor()
	{
		return valor;
	}

	public void setValor(ValorBase valor)
	{
		this.valor = valor;
	}

	@Override
	public ProductoBase getProducto()
	{
		return producto;
	}

	/**
	 * A null product clears the reference but leaves the current tipoAlicuotaIva and alicuota
	 * untouched. A product without a node also keeps the previous IVA values.
	 */
	public void setProducto(ProductoBase producto)
	{
		this.producto = producto;
		if (producto == null) return;

		if (producto.getNodoPorTipoAlicuotaIva() != null)
		{
			setTipoAlicuotaIva(producto.getNodoPorTipoAlicuotaIva().getTipoAlicuotaIvaAplicado());
			setAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota());
		}
	}

	public void setTipoAlicuotaIva(TipoAlicuotaIva tipoAlicuotaIva)
	{
		this.tipoAlicuotaIva = tipoAlicuotaIva;
	}

	public TipoAlicuotaIva getTipoAlicuotaIva()
	{
		return tipoAlicuotaIva;
	}

	public void setAlicuota(BigDecimal alicuota)
	{
		this.alicuota = alicuota;
	}

	public BigDecimal getAlicuota()
	{
		return alicuota;
	}

	public BigDecimal getAlicuotaPercepcionIIBBRTFC() {
		return alicuotaPercepcionIIBBRTFC;
	}

	public void setAlicuotaPercepcionIIBBRTFC(BigDecimal alicuotaPercepcionIIBBRTFC) {
		this.alicuotaPercepcionIIBBRTFC = alicuotaPercepcionIIBBRTFC;
	}

	public BigDecimal getImportePercepcionIIBBRTFC() {
		return importePercepcionIIBBRTFC;
	}

	public void setImportePercepcionIIBBRTFC(BigDecimal importePercepcionIIBBRTFC) {
		this.importePercepcionIIBBRTFC = importePercepcionIIBBRTFC;
	}

	public void setCantidad(BigDecimal cantidad)
	{
		this.cantidad = cantidad;
	}

	public BigDecimal getCantidad()
	{
		return cantidad;
	}

	public BigDecimal getCantidadEditar()
	{
	    return getCantidad();
	}

	public void setCantidadEditar(BigDecimal cantidad)
	{
	    setCantidad(cantidad);
	}

	public void setUnidad(Unidad unidad)
	{
		this.unidad = unidad;
	}

	public Unidad getUnidad()
	{
		return unidad;
	}

	public String getCodigoExterno()
	{
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno)
	{
		this.codigoExterno = codigoExterno;
	}

	public BigDecimal getMonto()
	{
		return monto;
	}

	public void setMonto(BigDecimal monto)
	{
		this.monto = monto;
	}

	public String getObservacion()
	{
		return observacion;
	}

	public void setObservacion(String observacion)
	{
		this.observacion = observacion;
	}

	/**
	 * Hashes only the valor, so every item of the same valor shares a hash code. The valor must be
	 * set before the item goes into a hashed collection.
	 */
	@Override
    public int hashCode()
	{
		return getValor().hashCode();
	}

	/**
	 * Basic.equals must agree first. Then each field is compared with null meaning equal only to
	 * null. Except monto, fields use BigDecimal.equals, which is scale-sensitive: 2.5 and 2.50
	 * make items unequal.
	 */
	@Override
    public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (!(obj instanceof ItemValor)) return false;

		ItemValor other = (ItemValor) obj;
		if (getNumeroOcurrencia() == null)
		{
			if (other.getNumeroOcurrencia() != null) return false;
		}
		else if (!getNumeroOcurrencia().equals(other.getNumeroOcurrencia())) return false;

		if (getCantidad() == null)
		{
			if (other.getCantidad() != null) return false;
		}
		else if (!getCantidad().equals(other.getCantidad())) return false;

		if (getCodigoExterno() == null)
		{
			if (other.getCodigoExterno() != null) return false;
		}
		else if (!getCodigoExterno().equals(other.getCodigoExterno())) return false;

		if (getDescuento() == null)
		{
			if (other.getDescuento() != null) return false;
		}
		else if (!getDescuento().equals(other.getDescuento())) return false;

		// monto alone goes through BigDecimalUtils.equals instead of BigDecimal.equals.
		if (getMonto() == null)
		{
			if (other.getMonto() != null) return false;
		}
		else if (!BigDecimalUtils.equals(getMonto(), other.getMonto())) return false;

		if (getObservacion() == null)
		{
			if (other.getObservacion() != null) return false;
		}
		else if (!getObservacion().equals(other.getObservacion())) return false;

		if (getPrecioCosto() == null)
		{
			if (other.getPrecioCosto() != null) return false;
		}
		else if (!getPrecioCosto().equals(other.getPrecioCosto())) return false;

		if (getPrecioUnitario() == null)
		{
			if (other.getPrecioUnitario() != null) return false;
		}
		else if (!getPrecioUnitario().equals(other.getPrecioUnitario())) return false;

		if (getProducto() == null)
		{
			if (other.getProducto() != null) return false;
		}
		else if (!getProducto().equals(other.getProducto())) return false;

		if (getUnidad() == null)
		{
			if (other.getUnidad() != null) return false;
		}
		else if (!getUnidad().equals(other.getUnidad())) return false;

		if (getValor() == null)
		{
			if (other.getValor() != null) return false;
		}
		else if (!getValor().equals(other.getValor())) return false;

		return true;
	}

	/**
	 * Uses the default locale's currency format. Quantity goes through an integer format, so a
	 * fractional quantity such as 2.4 is shown as 2. With price 10 and quantity 3 in a US locale
	 * the result is "$30.00 (Pcio. Unit. $10.00 x 3)".
	 */
	public String getTotalItemToString()
	{
		NumberFormat curFmt = NumberFormat.getCurrencyInstance();
		if (getPrecioUnitario() != null && getCantidad() != null)
		{
			NumberFormat intFmt = NumberFormat.getIntegerInstance();
			return new StringBuilder().append(curFmt.format(getTotalItem())).append(" (Pcio. Unit. ").append(curFmt.format(getPrecioUnitario())).append(" x ").append(intFmt.format(getCantidad())).append(")").toString();
		}
		// When price or quantity is missing, the formatted zero amount is returned instead of the
		// breakdown.
		return (curFmt.format(0));
	}

	/**
	 * getTotalItem never returns null, so this always reaches getMontoSinIvaTruncado. It yields
	 * null without a product and throws when the product has no IVA node.
	 */
	public BigDecimal getTotalSinIva()
	{
		if (getTotalItem() != null) return (getMontoSinIvaTruncado(getTotalItem()));
		return BigDecimal.ZERO;
	}

	/**
	 * Rounded HALF_UP to DECIMALES_TOTAL_ITEM places. For example 0.33335 × 1 gives 0.3334, and
	 * 1.2345 × 3 gives 3.7035. Zero is returned if either operand is null.
	 */
	public BigDecimal getTotalItem()
	{
		if (getPrecioUnitario() != null && getCantidad() != null)
		{
			return (getPrecioUnitario().multiply(getCantidad()).setScale(DECIMALES_TOTAL_ITEM, BigDecimal.ROUND_HALF_UP));
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Same product as getTotalItem but unrounded: its scale is the sum of the operands' scales, so
	 * 2.50 × 3.000 gives 7.50000.
	 */
	public BigDecimal getTotalPrecioUnitario()
	{
		if (cantidad!= null && precioUnitario!= null){
			return (cantidad.multiply(precioUnitario));
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Prices by the product's precioVentaNodo, not by this item's precioUnitario. Returns zero if
	 * the quantity, product or sale price is missing.
	 */
	public BigDecimal getTotalPrecioVenta()
	{
		if (cantidad != null && getProducto() != null && getProducto().getPrecioVentaNodo()!= null){
			return (cantidad.multiply(getProducto().getPrecioVentaNodo()));
		}
		return BigDecimal.ZERO;
	}


	public BigDecimal getTotal()
	{
		return getTotalItem();
	}

	/**
	 * No hace nada; el total se calcula en getTotal().
	 */
	public void setTotal(BigDecimal total)
	{
		
	}

	/**
	 * ROUND_DOWN truncates toward zero, so the net amount never rounds upward.
	 */
	protected BigDecimal getMontoSinIvaTruncado(BigDecimal montoConIva)
	{
		return getMontoSinIva(montoConIva, BigDecimal.ROUND_DOWN);
	}

	/**
	 * ROUND_HALF_DOWN rounds to the nearest value and sends exact ties downward.
	 */
	protected BigDecimal getMontoSinIvaArredondeado(BigDecimal montoConIva)
	{
		return getMontoSinIva(montoConIva, BigDecimal.ROUND_HALF_DOWN);
	}

	/**
	 * Returns null without a product. A product lacking its IVA node is logged, using the valor's
	 * type description, and rejected with IllegalArgumentException.
	 */
	protected BigDecimal getMontoSinIva(BigDecimal montoConIva, int roundingMode)
	{
		if (getProducto() == null) return null;

		NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = getProducto().getNodoPorTipoAlicuotaIva();
		if (nodoPorTipoAlicuotaIva == null)
		{
			getLogger().error(new StringBuilder("No se puede calcular el Monto sin Iva sin tener seteado producto.nodoPorTipoAlicuotaIva. Se setea con ProductoManager.fillProducto en T&S. Valor ").append(getValor().getTipoValor().getDescripcion()).append(", Producto ").append(getProducto().getDescripcion()).toString());
			throw new IllegalArgumentException("No se puede calcular el Monto sin Iva sin tener seteado producto.nodoPorTipoAlicuotaIva. Se setea con ProductoManager.fillProducto en T&S.");
		}

		return nodoPorTipoAlicuotaIva.getMontoSinIva(montoConIva, DECIMALES_IVA, roundingMode);
	}

	/**
	 * Monto neto es el monto sobre el cual se calculan los impuestos o sea considerando el descuento.
	 * El monto viene con iva que luego se debe sacar ($=$ivaicl).
	 */
	public BigDecimal getMontoNeto()
	{
		// Same field as getMonto, so either setter changes both views.
		return monto;
	}

	public void setMontoNeto(BigDecimal montoNeto)
	{
		this.monto = montoNeto;
	}

	public BigDecimal getDescuento()
	{
		return descuento;
	}

	public void setDescuento(BigDecimal descuento)
	{
		this.descuento = descuento;
	}

	public BigDecimal getPrecioCosto()
	{
		return precioCosto;
	}

	public void setPrecioCosto(BigDecimal precioCosto)
	{
		this.precioCosto = precioCosto;
	}

	public BigDecimal getPrecioUnitario()
	{
		return precioUnitario;
	}

	/**
	 * After storing the new price, compares it with the original at two decimals using FLOOR. If
	 * original is 10.456 and the new price is 10.459, both floor to 10.45 and the original 10.456
	 * is kept. A new 10.46 differs and stays. A null price is stored as null.
	 */
	public void setPrecioUnitario(BigDecimal precioUnitario)
	{
		this.precioUnitario = precioUnitario;

		// The first value assigned while no original exists becomes the original, including null,
		// so the next call captures again.
		if (getPrecioUnitarioOriginal() == null)
		{
			setPrecioUnitarioOriginal(precioUnitario);
		}
		else if (precioUnitario != null && BigDecimalUtils.equals(getPrecioUnitarioOriginal().setScale(2, BigDecimal.ROUND_FLOOR), precioUnitario.setScale(2, BigDecimal.ROUND_FLOOR))) 
		{
			this.precioUnitario = getPrecioUnitarioOriginal();// Con este hack evitamos que el precioUnitario se modifique por diferencias de decimales al ser importado.
		}
	}

	public BigDecimal getPrecioUnitarioOriginal()
	{
		return precioUnitarioOriginal;
	}

	public void setPrecioUnitarioOriginal(BigDecimal precioUnitarioOriginal)
	{
		this.precioUnitarioOriginal = precioUnitarioOriginal;
	}

	/**
	 * longValue drops the fraction, so 2.7 becomes 2. Quantity must be non-null.
	 */
	public Long getCantidadStock()
	{
		return new Long(getCantidad().longValue());
	}

	public BigDecimal getPrecioStock()
	{
		return getPrecioUnitario();
	}

	/**
	 * The "$=" part shows monto, not getTotalItem, so it can differ from price × quantity.
	 */
	@Override
	public String toString()
	{
		// devuelve ($=) en linea
		return new StringBuilder().append("Item [#").append(numeroOcurrencia).append(", prod=").append(producto).append(", cant=").append(cantidad).append(", PU=").append(precioUnitario).append(", $=").append(monto).append("]").toString();
	}

	public BigDecimal getDescuentoGeneral()
	{
		return descuentoGeneral;
	}

	public void setDescuentoGeneral(BigDecimal descuentoGeneral)
	{
		this.descuentoGeneral = descuentoGeneral;
	}

	/**
	 * Uses half-down rounding, unlike the truncation in getTotalSinIva. It has the same product
	 * and IVA-node requirements as getMontoSinIva.
	 */
	public BigDecimal getDescuentoSinIva()
	{
		return getMontoSinIvaArredondeado(getDescuento());
	}

	public BigDecimal getDescuentoGeneralSinIva()
	{
		return getMontoSinIvaArredondeado(descuentoGeneral);
	}

	public BigDecimal getDescCoseg1()
	{
		return descCoseg1;
	}

	public void setDescCoseg1(BigDecimal descCoseg1)
	{
		this.descCoseg1 = descCoseg1;
	}

	public BigDecimal getDescCoseg2()
	{
		return descCoseg2;
	}

	public void setDescCoseg2(BigDecimal descCoseg2)
	{
		this.descCoseg2 = descCoseg2;
	}

	public void setNumeroOcurrencia(Short nroOcurrencia)
	{
		this.numeroOcurrencia = nroOcurrencia;
	}

	/**
	 * El campo numeroOcurrencia sirve para identificar al ItemValor. Tambien sirve para vincular un item con su equivalente en el Comprobante.
	 * @return
	 */
	public Short getNumeroOcurrencia()
	{
		return numeroOcurrencia;
	}

	public Calendar getFechaActualizacion()
	{
		return fechaActualizacion;
	}

	public void setFechaActualizacion(Calendar fechaActualizacion)
	{
		this.fechaActualizacion = fechaActualizacion;
	}

	/**
	 * The seven numbered quantities are protected; outside code uses the named aliases below,
	 * several of which share one field.
	 */
	protected BigDecimal getCantidad1() {
		return cantidad1;
	}

	protected void setCantidad1(BigDecimal cantidad1) {
		this.cantidad1 = cantidad1;
	}

	protected BigDecimal getCantidad2() {
		return cantidad2;
	}

	protected void setCantidad2(BigDecimal cantidad2) {
		this.cantidad2 = cantidad2;
	}

	protected BigDecimal getCantidad3() {
		return cantidad3;
	}

	protected void setCantidad3(BigDecimal cantidad3) {
		this.cantidad3 = cantidad3;
	}

	protected BigDecimal getCantidad4() {
		return cantidad4;
	}

	protected void setCantidad4(BigDecimal cantidad4) {
		this.cantidad4 = cantidad4;
	}

	protected BigDecimal getCantidad5() {
		return cantidad5;
	}

	protected void setCantidad5(BigDecimal cantidad5) {
		this.cantidad5 = cantidad5;
	}

	protected BigDecimal getCantidad6() {
		return cantidad6;
	}

	protected void setCantidad6(BigDecimal cantidad6) {
		this.cantidad6 = cantidad6;
	}

	protected BigDecimal getCantidad7() {
		return cantidad7;
	}

	protected void setCantidad7(BigDecimal cantidad7) {
		this.cantidad7 = cantidad7;
	}


	/**
	 * PARA PEDIDOS
	 * Esta cantidad es la que se pide.
	 */
	public BigDecimal getCantidadAPedir() {
		return getCantidad();
	}


	public void setCantidadAPedir(BigDecimal cantidadAPedir) {
		setCantidad(cantidadAPedir);
	}


	/**
	 * PARA PEDIDOS
	 * Cantidad vendida y cantidad controlada son la misma variable.
	 */
	public BigDecimal getCantidadVendida() {
		return getCantidad1();
	}

	public void setCantidadVendida(BigDecimal cantidadVendida) {
		setCantidad1(cantidadVendida);
	}

	/**
	 * Se utiliza el mismo campo que la cantidad controlada.
	 * @return
	 */
	public BigDecimal getCantidadFacturadaORemitida() {
		return getCantidad1(); // el atributo es el mismo que el de la cantidad controlada
	}

	/**
	 * setCantidadVendida, setCantidadControlada and setCantidadFacturadaORemitida all write
	 * cantidad1, so any one of them changes what the other getters return.
	 */
	public void setCantidadControlada(BigDecimal cantidadControlada) {
		setCantidad1(cantidadControlada);
	}

	public BigDecimal getCantidadControlada() {
		return getCantidad1();
	}

	public void setCantidadFacturadaORemitida(BigDecimal cantidadFacturadaORemitida) {
		setCantidad1(cantidadFacturadaORemitida); // el atributo es el mismo que el de la cantidad controlada
	}

	public BigDecimal getCantidadEnVale() {
		return getCantidad2();
	}

	public void setCantidadEnVale(BigDecimal cantidadEnVale) {
		setCantidad2(cantidadEnVale);
	}

	public BigDecimal getCantidadEncargada() {
		return getCantidad3();
	}

	public void setCantidadEncargada(BigDecimal cantidadEncargada) {
		setCantidad3(cantidadEncargada);
	}

	public BigDecimal getCantidadPorTransferencias() {
		return getCantidad4();
	}

	public void setCantidadPorTransferencias(BigDecimal cantidadPorTransferencias) {
		setCantidad4(cantidadPorTransferencias);
	}

	public BigDecimal getCantidadPorAjusteStockOReclamos() {
		return getCantidad5();
	}

	public void setCantidadPorAjusteStockOReclamos(BigDecimal cantidadPorAjusteStockOReclamos) {
		setCantidad5(cantidadPorAjusteStockOReclamos);
	}

	public BigDecimal getCantidadPorFaltasEnOtroPedido() {
		return getCantidad6();
	}

	public void setCantidadPorFaltasEnOtroPedido(BigDecimal cantidadPorFaltasEnOtroPedido) {
		setCantidad6(cantidadPorFaltasEnOtroPedido);
	}

	/**
	 * PARA PEDIDOS
	 * Cantidad a reponer; comparte el campo con la cantidad controlada actual.
	 */
	public BigDecimal getCantidadAReponer() {
		return getCantidad7();
	}

	/**
	 * setCantidadControladaActual and setCantidadAReponer both write cantidad7, so the two values
	 * cannot differ.
	 */
	public void setCantidadControladaActual(BigDecimal cantidadControladaActual) {
		setCantidad7(cantidadControladaActual);
	}

	public BigDecimal getCantidadControladaActual() {
		return getCantidad7();
	}

	public void setCantidadAReponer(BigDecimal cantidadAReponer) {
		setCantidad7(cantidadAReponer);
	}

	/**
	 * A null argument counts as zero. With cantidad 10 and controlled 4 the result is 6. With
	 * controlled 12 it is -2, because nothing clamps it. cantidad itself must be non-null.
	 */
	public BigDecimal calcularCantidadPendiente(BigDecimal cantidadControlada) {
		return getCantidad().subtract(cantidadControlada!=null?cantidadControlada:BigDecimal.ZERO);
	}

	public Short getNroDeposito() {
		return nroDeposito;
	}

	public void setNroDeposito(Short nroDeposito) {
		this.nroDeposito = nroDeposito;
	}

	public String getCodigoRta() {
		return codigoRta;
	}

	public void setCodigoRta(String codigoRta) {
		this.codigoRta = codigoRta;
	}

	private void setDatosAdicionales(Set<PrototipoDatoAdicionalItemValor> datosAdicionales)
	{
		this.datosAdicionales = datosAdicionales;
	}

	/**
	 * Each call builds a new entry bound to this item and returns it so the caller can fill its
	 * details.
	 */
	@Override
	public PrototipoDatoAdicionalItemValor addDatoAdicional(Prototipo prototipo)
	{
		PrototipoDatoAdicionalItemValor datoAdicional = new PrototipoDatoAdicionalItemValor(prototipo, this);
		datosAdicionales.add(datoAdicional);
		return datoAdicional;
	}

	@Override
	public void removeDatoAdicional(PrototipoDatoAdicionalItemValor datoAdicional)
	{
		datosAdicionales.remove(datoAdicional);
	}

	@Override
	public void removeAllDatoAdicional(List<PrototipoDatoAdicionalItemValor> datosAdicionalesEliminar)
	{
		datosAdicionales.removeAll(datosAdicionalesEliminar);
	}

	@Override
	public Set<PrototipoDatoAdicionalItemValor> getDatosAdicionales()
	{
		return datosAdicionales;
	}

	/**
	 * Concatenates every detail of every additional datum as "name:value " with a trailing space,
	 * not just lot and expiry. For example, LOTE=A1 and SERIE=7 give "LOTE:A1 SERIE:7 ". A null
	 * name prints as "null".
	 */
	public String getInfoLoteYVencimiento()
	{

		StringBuilder sb = new StringBuilder();
		Set<PrototipoDatoAdicionalItemValor> datosAdicionales = getDatosAdicionales();
		String dato;
		for (PrototipoDatoAdicionalItemValor pdaIV : datosAdicionales)
		{
			for (PrototipoDatoAdicionalDetalle datos : pdaIV.getDetalle())
			{
				dato = new StringBuilder(String.valueOf(datos.getPrototipoDetalle().getNombre())).append(":").append(datos.getDato()).append(" ").toString();
				sb.append(dato);
			}
		}
		return sb.toString();
	}

	/**
	 * Matches detail names containing "LOTE" in any case. Several matches are joined with no
	 * separator, so A1 and B2 give "A1B2".
	 */
	public String getInfoLote()
	{
		StringBuilder sb = new StringBuilder();
		Set<PrototipoDatoAdicionalItemValor> datosAdicionales = getDatosAdicionales();
		for (PrototipoDatoAdicionalItemValor pdaIV : datosAdicionales)
		{
			for (PrototipoDatoAdicionalDetalle datos : pdaIV.getDetalle())
			{
				if(StringUtils.containsIgnoreCase(datos.getPrototipoDetalle().getNombre(), "LOTE")==true)
				{
					sb.append(datos.getDato());
				}

			}
		}
		return sb.toString();
	}

	/**
	 * Same scan as getInfoLote, matching "VENCIMIENTO" in any case, with values also joined
	 * without a separator.
	 */
	public String getInfoVencimiento()
	{
		StringBuilder sb = new StringBuilder();
		Set<PrototipoDatoAdicionalItemValor> datosAdicionales = getDatosAdicionales();
		for (PrototipoDatoAdicionalItemValor pdaIV : datosAdicionales)
		{
			for (PrototipoDatoAdicionalDetalle datos : pdaIV.getDetalle())
			{
				if(StringUtils.containsIgnoreCase(datos.getPrototipoDetalle().getNombre(), "VENCIMIENTO")==true)
				{
					sb.append(datos.getDato());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The counter is never decremented, so removing an event does not free its number.
	 * setEventosTrazabilidad does not reset it either.
	 */
	public EventoTrazabilidad addEventoTrazabilidad(OperacionBase operacion)
	{
		EventoTrazabilidad eventoTrazable = new EventoTrazabilidad(operacion, this, ++sequenciadorEventoTrazabilidad);
		eventosTrazabilidad.add(eventoTrazable);
		return eventoTrazable;
	}

	public void removeEventoTrazabilidad(EventoTrazabilidad eventoTrazable)
	{
		eventosTrazabilidad.remove(eventoTrazable);
	}

	public Set<EventoTrazabilidad> getEventosTrazabilidad()
	{
		return eventosTrazabilidad;
	}

	/**
	 * Keeps events with complete data and a non-blank transaction id, preserving their original
	 * order.
	 */
	public Set<EventoTrazabilidad> getEventosTrazabilidadCompletosConIdTransaccion()
	{
		Set<EventoTrazabilidad> eventosOK = new LinkedHashSet<EventoTrazabilidad>();
		for(EventoTrazabilidad et:getEventosTrazabilidad())
		{
			if(et.isDatosCompletos() && StringUtils.isNotBlank(et.getIdTransaccion()))
			{
				eventosOK.add(et);
			}
		}
		return eventosOK;
	}

	/**
	 * Complete events whose transaction id is null, empty or whitespace. Together with the
	 * previous filter this splits the complete events by whether they have an id.
	 */
	public Set<EventoTrazabilidad> getEventosTrazabilidadCompletosSinIdTransaccion()
	{
		Set<EventoTrazabilidad> eventosSinIdTx = new LinkedHashSet<EventoTrazabilidad>();
		for(EventoTrazabilidad et:getEventosTrazabilidad())
		{
			if(et.isDatosCompletos() && StringUtils.isBlank(et.getIdTransaccion()))
			{
				eventosSinIdTx.add(et);
			}
		}
		return eventosSinIdTx;
	}

	/**
	 * Requires both incomplete data and a blank id, so an incomplete event that already has an id
	 * is in none of the three filtered sets.
	 */
	public Set<EventoTrazabilidad> getEventosTrazabilidadVacios()
	{
		Set<EventoTrazabilidad> eventosVacios = new LinkedHashSet<EventoTrazabilidad>();
		for(EventoTrazabilidad et:getEventosTrazabilidad())
		{
			if(et.isDatosIncompletos() && StringUtils.isBlank(et.getIdTransaccion()))
			{
				eventosVacios.add(et);
			}
		}
		return eventosVacios;
	}

	public void setEventosTrazabilidad(Set<EventoTrazabilidad> eventosTrazabilidad)
	{
		this.eventosTrazabilidad = eventosTrazabilidad;
	}

	/**
	 * Prioridades:
	 * 1) Usamos Custom del sistema
	 * 2) Producto nombre corto
	 * 3) Producto nombre
	 * 4) Producto nombre externo
	 * @return
	 */
	public String getNombreCortoImprimible()
	{
		String customName = getCustomName();
		if(StringUtils.isBlank(customName) && getProducto()!=null)
		{
			customName =getProducto().getNombreCorto();
			if(StringUtils.isBlank(customName))
			{
				customName =getProducto().getNombre();
				if(StringUtils.isBlank(customName))
				{
					customName =getProducto().getNombreExterno();	
				}
			}
		}
		// Blank covers null and whitespace-only names, so the fallback chain ends in an empty
		// string rather than null.
		if(StringUtils.isBlank(customName)) customName = "";
		// Cut to 20 characters: a 25-character name keeps its first 20, and a name of exactly 20
		// is returned unchanged.
		return customName.length()>=20 ? customName.substring(0, 20) : customName; // se recorta a 20 caracteres
	}

	/**
	 * Prioridades:
	 * 1) Usamos Custom del sistema
	 * 2) Producto nombre
	 * 3) Producto nombre corto
	 * 4) Producto nombre externo
	 * @return
	 */
	public String getNombreImprimibleFactura()
	{
		String customName = getCustomName();
		if(StringUtils.isBlank(customName) && getProducto()!=null)
		{
			customName =getProducto().getNombre();
			if(StringUtils.isBlank(customName))
			{
				customName =getProducto().getNombreCorto();
				if(StringUtils.isBlank(customName))
				{
					customName =getProducto().getNombreExterno();	
				}
			}
		}
		// Unlike getNombreCortoImprimible, no length limit is applied, so the full name reaches
		// the invoice.
		if(StringUtils.isBlank(customName)) customName = "";
		return customName;
	}

	/**
	 * Returns the product's barcode even when it is blank. Only null becomes "". getCodigoBarras
	 * instead turns blank into "".
	 */
	public String getCodigoBarraImprimible()
	{
		String codigoBarra = "";

		if(getProducto()!=null)
		{
			if(getProducto().getCodigoBarra()!=null)	
			{
				codigoBarra = getProducto().getCodigoBarra();
			}
		}
		return codigoBarra;
	}

	/**
	 * Prioridades:
	 * 1) Usamos Custom del sistema
	 * 2) Producto nombre
	 * 3) Nombre corto imprimible
	 * @return
	 */
	public String getNombreLargoImprimible()
	{
		// The last step reruns getNombreCortoImprimible, which tries the short and external names
		// and truncates to 20 characters. So the long name can end up as a 20-character short
		// name.
		String customName = getCustomName();
		if (StringUtils.isNotBlank(customName)) return customName;

		if (getProducto() != null)
		{
			customName = getProducto().getNombre();
			if (StringUtils.isNotBlank(customName)) return customName;
		}

		customName = getNombreCortoImprimible();
		if (StringUtils.isNotBlank(customName)) return customName;

		return "";
	}

	/**
	 * Returns null when there is no product or no update date. The product's NodoPorProductoPrecio
	 * is dereferenced without a check, so it must be present.
	 */
	public String getMesPrecioActualizacion()
	{
		String mes = null;
		if (getProducto() != null)
		{
			NodoPorProductoPrecio nppp = getProducto().getNodoPorProductoPrecio();
			if (nppp.getFechaActualizacion() != null)
			{
				Calendar fechaActualizacion = nppp.getFechaActualizacion();
				// Date.getMonth is zero-based and uses the default time zone: March gives 2, and
				// after the increment "3".
				Integer nMes = fechaActualizacion.getTime().getMonth();
				nMes++; // getMonth empieza en 0
				nMes = nMes > 12 ? 1 : nMes;
				mes = nMes.toString();
			}
		}
		return mes;
	}

	/**
	 * Only a null result triggers the prescription lookup. A blank value found in additional data
	 * is returned as is, and callers then treat it as absent.
	 */
	private String getCustomName()
	{
		String customName = buscarDatoAdicional(PrototipoDatoCodificado.PRODUCTO_NO_DEFINIDO_ID);
		if(customName == null) // para las recetas se busca en los items del comprobante
		{
			customName = getCustomNameForPrescriptions();
		}
		return customName;
	}

	/**
	 * Applies only to valores of type ID_RECETA or ID_RECETA_PRECIO_BASE. The first comprobante
	 * item with the same numeroOcurrencia (null matches null) whose detail exists supplies the
	 * name. Any exception is printed and leaves the result null.
	 */
	private String getCustomNameForPrescriptions()
	{
		String customName = null;
		
		try
		{
			if(getValor()!=null && getValor().getTipoValor() != null && (TipoValorBase.ID_RECETA.equals(getValor().getTipoValor().getId()) || TipoValorBase.ID_RECETA_PRECIO_BASE.equals(getValor().getTipoValor().getId())))
			{
				for(ItemValor iv: getValor().getComprobante().getItemsValor())
				{
					if(Objects.equals(iv.getNumeroOcurrencia(), getNumeroOcurrencia()))
					{
						PrototipoDatoAdicionalDetalle pdad = PrototipoDatoAdicionalDetalle.buscarDatoAdicionalDetalle(iv, PrototipoDatoCodificado.PRODUCTO_NO_DEFINIDO_ID);

						if(pdad!=null)
						{
							customName = pdad.getDato();
							break;
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return customName;
	}
	
	@Override
	public List<PrototipoDatoAdicionalDetalle> getDatosAdicionalesImprimibles()
	{
		return PrototipoDatoAdicionalDetalle.getDatosAdicionalesImprimibles(this);
	}

	public EstadoItemValor getEstadoItemValor()
	{
		return estadoItemValor;
	}
	public void setEstadoItemValor(EstadoItemValor estadoItemValor)
	{
		this.estadoItemValor = estadoItemValor;
	}

	@Override
	public String buscarDatoAdicional(Long idDatoCodificado)
	{
		return PrototipoDatoAdicionalDetalle.buscarDatoAdicional(this, idDatoCodificado);
	}

	@Override
	public PrototipoDatoAdicionalDetalle buscarDatoAdicionalDetalle(Long idDatoCodificado)
	{
		return PrototipoDatoAdicionalDetalle.buscarDatoAdicionalDetalle(this, idDatoCodificado);
	}	

	/**
	 * Hibernate.isInitialized keeps an uninitialized product proxy from being loaded just to build
	 * audit text. The two parts are joined with no separator, as in "producto=Xcodigo Externo=Y",
	 * before the inherited formatearValorParaAuditar.
	 */
	@Override
	public String valorParaAuditar()
	{
		String toString = new String();
		if (getProducto() != null && (Hibernate.isInitialized(getProducto()) && StringUtils.isNotBlank(getProducto().getNombre())))
		{
			toString  = new StringBuilder(toString).append("producto=").append(getProducto().getNombre()).toString();
		}
		if (StringUtils.isNotBlank(codigoExterno))
		{
			toString = new StringBuilder(toString).append("codigoExterno=").append(codigoExterno).toString();
		}
		return formatearValorParaAuditar(toString);
	}

	/**
	 * Devuelve el nombre de la primera ubicacion no vacia del producto.
	 * @return
	 */
	public String	getUbicacion()
	{
		// Returns the first non-blank location name in list order. Any exception, such as a null
		// list, is swallowed and gives "".
		if(getProducto()!= null){
			try
			{
				List<GrupoBase> ubicaciones=getProducto().getUbicacion();
				if (ubicaciones.size() > 0)
				{
					String verUbicacion = "";
					for (GrupoBase ubicacion : ubicaciones)
					{
						verUbicacion = ubicacion.getNombre();
						if (StringUtils.isNotBlank(verUbicacion))
						{
							return verUbicacion;
						}
					}
				}
				
				
			}
			catch(Exception ex)
			{
				
			}
			return "";
		}else{
			return "";
		}
	
	}
	
	public String	getFabricante()
	{
		// Prefers the manufacturer's short name over its full name. A null manufacturer throws
		// inside the try and yields "".
		if(getProducto()!= null){
			try
			{
					GrupoBase fabricantes=getProducto().getFabricante();
					String fabricante = fabricantes.getNombreCorto();
					if (StringUtils.isNotBlank(fabricante))
					{
						return fabricante ;
					}
					fabricante = fabricantes.getNombre();
					if (StringUtils.isNotBlank(fabricante))
					{
						return fabricante;
					}
			}
			catch(Exception ex)
			{
				
			}
			return "";
		}
		else
		{
			return "";
		}	
	}
	
	public String	getCodigoBarras()
	{
		// Blank barcodes and any exception both give "", so callers never receive null.
		if(getProducto()!= null){
			try
			{
					String codigoBarras = getProducto().getCodigoBarra();
					if (StringUtils.isNotBlank(codigoBarras))
					{
						return codigoBarras;
					}
			}
			catch(Exception ex)
			{
				
			}
			return "";
		}
		else
		{
			return "";
		}	
	}
	/**
	 * These two running totals are transient and start at zero on every new instance.
	 */
	private transient BigDecimal totalAPedirProducto=BigDecimal.ZERO;

	private transient BigDecimal totalRecibidosProducto=BigDecimal.ZERO;

	public BigDecimal getTotalAPedirProducto() {
		return totalAPedirProducto;
	}
	
	/**
	 * Returns the stored value so the call can be used inside an expression.
	 */
	public BigDecimal setTotalAPedirProducto(BigDecimal totalAPedirProducto) {
		this.totalAPedirProducto = totalAPedirProducto;
		return totalAPedirProducto;
	}

	public BigDecimal getTotalRecibidosProducto() {
		return totalRecibidosProducto;
	}

	public void setTotalRecibidosProducto(BigDecimal totalRecibidosProducto) {
		this.totalRecibidosProducto = totalRecibidosProducto;
	}
	
	public BigDecimal getPrecioEstimadoVenta() {
		return precioEstimadoVenta;
	}

	public void setPrecioEstimadoVenta(BigDecimal precioEstimadoVenta) {
		this.precioEstimadoVenta = precioEstimadoVenta;
	}

	public String getTextoLibre()
	{
		return textoLibre;
	}

	public void setTextoLibre(String textoLibre)
	{
		this.textoLibre = textoLibre;
	}

	public BigDecimal getPPP() {
		return PPP;
	}

	public void setPPP(BigDecimal pPP) {
		PPP = pPP;
	}

	public BigDecimal getVMD() {
		return VMD;
	}

	public void setVMD(BigDecimal vMD) {
		VMD = vMD;
	}

	// Solo se puede eliminar un item que aun no fue persistido
	public boolean getPermiteEliminar()
	{
		if (getId() == null) return true;
		return false;
	}
	
	/**
	 * Margin over the sale price as a percentage, rounded with mode 4 (ROUND_HALF_UP) at scale 4.
	 * Sale 100 and unit price 80 give 0.2000 × 100 = 20.0000. Unit price 60 against sale 50 gives
	 * -20.0000. The product must be non-null.
	 */
	@Transient
	public BigDecimal getRentabilidad()
	{
		BigDecimal pVP = producto.getPrecioVentaNodo() ;
		// Zero when BigDecimalUtils.nullOrZero flags the sale price or no unit price is set, which
		// also keeps the division below from running on a zero divisor.
		if(BigDecimalUtils.nullOrZero(pVP)|| precioUnitario==null)
		{
			rentabilidad = BigDecimal.ZERO;
		}
		else
		{
			rentabilidad = pVP.subtract(precioUnitario).divide(pVP, 4, 4).multiply(BigDecimalUtils.BD_100).setScale(4, 4);
		}
		return rentabilidad;
	}
	
	public void setRentabilidad(BigDecimal rentabilidad)
	{
		this.rentabilidad = rentabilidad;
	}
	
	/**
	 * One line per event in the form "gtin|serie|lote|dd/MM/yy". Every event needs a traceable
	 * unit with an expiry date, or this call fails.
	 */
	public String getInfoTrazabilidad()
	{
		StringBuilder sb = new StringBuilder();
		for (EventoTrazabilidad et : getEventosTrazabilidad())
		{
			sb.append(et.getUnidadTrazable().getGtin());
			sb.append("|");
			sb.append(et.getUnidadTrazable().getSerie());
			sb.append("|");
			sb.append(et.getUnidadTrazable().getLote());
			sb.append("|");
			SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yy");
			String fecha = formatDate.format(et.getUnidadTrazable().getVencimiento().getTime());
			sb.append(fecha);
			sb.append("\n");
		}
		return sb.toString();
	}
}
