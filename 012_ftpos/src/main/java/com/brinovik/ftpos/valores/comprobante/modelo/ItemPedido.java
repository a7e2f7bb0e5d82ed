/*
 * Models one line of a Pedido, keeping its ordered, to-receive, returned, invoiced, claimed,
 * pending and to-invoice quantities, most of them in the numbered cantidad slots inherited from
 * ItemValor, with only the received amount in a field of its own. The setters for returned,
 * invoiced and received quantities each recompute the claimed quantity, so a claim set directly
 * lasts only until the next of those calls. Balances to receive, to invoice and missing (faltas)
 * are computed on demand from the stored quantities, and the saldo methods floor them at zero.
 * partirCantidades moves the excess of a line into a second ItemPedido when the line is split.
 * Transient fields hold per-run figures that are not serialized.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.comprobante.modelo.EstadoItemPedido;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ItemPedido extends ItemValor {
	private static final long serialVersionUID = -2776142850796302418L;
	
	private Boolean             oferta;
	/**
	 * The only quantity held in its own field; it feeds the claim, both balances, the split and
	 * getCantidadStock.
	 */
	private BigDecimal			cantidadRecibida;
	//	??ser√° igual al BigDecimal precioUnitario?
	private BigDecimal			precioCompra;
	
	/**
	 * The transient fields below are not serialized and come back null after deserialization; the
	 * getters for the other-supplier and robot quantities then yield zero.
	 */
	private transient BigDecimal faltasCalculadas;
	private transient BigDecimal cantidadPedidaOtroProveedor;
	private transient BigDecimal cantidadRecibidaDesdeRobots;
	
	private EstadoItemPedido estadoItemPedido;
	/**
	 * Stays null until addCargaMercaderia first creates the list.
	 */
	private transient List<Valor> cargasMercaderia;
	
	public ItemPedido() {
		super();
	}

	public ItemPedido(Pedido pedido, int numero) {
		super(pedido, numero);
	}

	public Pedido getPedido() {
		return (Pedido)getValor();
	}

	public Boolean getOferta() {
		return oferta;
	}

	public void setOferta(Boolean oferta) {
		this.oferta = oferta;
	}

	/**
	 * The to-receive setter leaves the claim alone, but each later setter recomputes it, so after
	 * this call the claim equals facturada minus recibida plus a devolver taken from the zeroed
	 * values.
	 */
	public void setZeroOnNulls() {
		setCantidadARecibir(BigDecimalUtils.nullValue(getCantidadARecibir()));
		setCantidadRecibida(BigDecimalUtils.nullValue(getCantidadRecibida()));
		setCantidadADevolver(BigDecimalUtils.nullValue(getCantidadADevolver()));
		setCantidadFacturada(BigDecimalUtils.nullValue(getCantidadFacturada()));
		setCantidadAFacturar(BigDecimalUtils.nullValue(getCantidadAFacturar()));
	}
	
	public BigDecimal getCantidadARecibir() {
		return getCantidad1();
	}

	/**
	 * Falls back to the ordered cantidad when the to-receive slot is empty, as the two-argument
	 * nullValue is used.
	 */
	public BigDecimal getCantidadARecibirOCantidad() {
		return BigDecimalUtils.nullValue(getCantidadARecibir(), getCantidad());
	}

	public void setCantidadARecibir(BigDecimal cantidadARecibir) {
		setCantidad1(cantidadARecibir);
	}

	public BigDecimal getCantidadADevolver() {
		return getCantidad2();
	}

	public void setCantidadADevolver(BigDecimal cantidadADevolver) {
		setCantidad2(cantidadADevolver);
		// Keeps the claimed quantity in step with the new returned amount.
		recCantidadReclamada();
	}

	public BigDecimal getCantidadFacturada() {
		return getCantidad3();
	}
	
	/**
	 * Reports zero while the line is not marked as invoiced, whatever the stored invoiced slot
	 * holds.
	 */
	public BigDecimal getCantidadFacturadaConNroFC() {
		if(!isFacturado())
			return BigDecimal.ZERO;
		return getCantidadFacturada();
	}

	public void setCantidadFacturada(BigDecimal cantidadFacturada) {
		setCantidad3(cantidadFacturada);
		// Recomputes the claim; it may also fill a null received quantity with zero.
		recCantidadReclamada();
	}

	public void partirCantidades(ItemPedido ipNuevo,
			boolean fcSinRecDejarPendientes, boolean noFcSinRecDejarPendientes) {
		// Order matters: the invoiced split reads calcularSaldoARecibir, which uses the to-receive
		// slot, so it must run before partirCantidadARecibir lowers that slot.
		partirCantidadFacturada(ipNuevo, fcSinRecDejarPendientes, noFcSinRecDejarPendientes);
		partirCantidad(ipNuevo, fcSinRecDejarPendientes, noFcSinRecDejarPendientes);
		partirCantidadARecibir(ipNuevo, fcSinRecDejarPendientes, noFcSinRecDejarPendientes);
	}

	private void partirCantidadFacturada(ItemPedido ipNuevo,
										boolean fcSinRecDejarPendientes, boolean noFcSinRecDejarPendientes) {
		BigDecimal nuevaCantFacturada = calcularCantidadFacturadaAlPartir(fcSinRecDejarPendientes, noFcSinRecDejarPendientes);
		if(BigDecimalUtils.biggerThan(getCantidadFacturada(), nuevaCantFacturada)) {
			ipNuevo.setCantidadFacturada(getCantidadFacturada().subtract(nuevaCantFacturada));
			// The new line points to the same factura as this line's pedido link, since it carries
			// part of that invoiced amount.
			ipNuevo.getItemValorPedido().setFactura(getItemValorPedido().getFactura());
			setCantidadFacturada(nuevaCantFacturada);
		}
	}

	/**
	 * Returns the invoiced quantity this line keeps. With facturada 10 and recibida 6, the first
	 * flag keeps 6. With only the second flag and a to-receive of 8, the saldo is 2, so 10 minus 2
	 * gives 8, which beats 6. With a to-receive of 12 the saldo is 6, so 4 is raised to 6.
	 * Otherwise the whole of facturada stays.
	 */
	public BigDecimal calcularCantidadFacturadaAlPartir(boolean fcSinRecDejarPendientes, boolean noFcSinRecDejarPendientes) {
		BigDecimal cantRecibida = getCantidadRecibida();
		if(fcSinRecDejarPendientes && BigDecimalUtils.biggerThan(getCantidadFacturada(), cantRecibida))
			return cantRecibida;
		
		if(!fcSinRecDejarPendientes && noFcSinRecDejarPendientes && BigDecimalUtils.biggerThan(getCantidadFacturada(), cantRecibida))
			return getCantidadFacturada().subtract(calcularSaldoARecibir()).max(BigDecimalUtils.nullValue(cantRecibida));
		
		return getCantidadFacturada();
	}

	private void partirCantidad(ItemPedido ipNuevo,
			boolean fcSinRecDejarPendientes, boolean noFcSinRecDejarPendientes) {
		BigDecimal cantRecibida = getCantidadRecibida();
		// With neither flag set the ordered quantity is not split.
		if(!fcSinRecDejarPendientes && !noFcSinRecDejarPendientes) return;
		
		// Example: cantidad 10 and recibida 6 leave 6 here and move 4 to ipNuevo; when nothing
		// exceeds recibida, a non-null quantity on ipNuevo is reset to zero.
		if(BigDecimalUtils.biggerThan(getCantidad(), cantRecibida)) {
			ipNuevo.setCantidad(getCantidad().subtract(cantRecibida));
			setCantidad(cantRecibida);
		} else if(ipNuevo.getCantidad() != null)
			ipNuevo.setCantidad(BigDecimal.ZERO);
	}
	
	private void partirCantidadARecibir(ItemPedido ipNuevo,
			boolean fcSinRecDejarPendientes, boolean noFcSinRecDejarPendientes) {
		BigDecimal cantRecibida = getCantidadRecibida();
		if(!fcSinRecDejarPendientes && !noFcSinRecDejarPendientes) return;
		
		// Same rule as partirCantidad, applied to the to-receive slot.
		if(BigDecimalUtils.biggerThan(getCantidadARecibir(), cantRecibida)) {
			ipNuevo.setCantidadARecibir(getCantidadARecibir().subtract(cantRecibida));
			setCantidadARecibir(cantRecibida);
		} else if(ipNuevo.getCantidadARecibir() != null)
			ipNuevo.setCantidadARecibir(BigDecimal.ZERO);
	}
	
	public boolean hayCantFacturada() {
		return BigDecimalUtils.positive(getCantidadFacturada());
	}

	public BigDecimal getCantidadReclamada() {
		return getCantidad4();
	}

	public void setCantidadReclamada(BigDecimal cantidadReclamada) {
		setCantidad4(cantidadReclamada);
	}
	
	/**
	 * Filling a null value calls a setter that re-enters this method; the recursion ends because
	 * each null is filled before the next call.
	 */
	private void recCantidadReclamada() {
		if(getCantidadRecibida() == null)
			setCantidadRecibida(BigDecimal.ZERO);
		if(getCantidadFacturada() == null)
			setCantidadFacturada(BigDecimal.ZERO);

		// Claim is facturada minus recibida plus a devolver: invoiced 10, received 7, to return 2
		// gives 5.
		setCantidadReclamada(
			BigDecimalUtils.nullValue(getCantidadFacturada())
				.subtract(BigDecimalUtils.nullValue(getCantidadRecibida()))
				.add(BigDecimalUtils.nullValue(getCantidadADevolver())));
	}
	
	/**
	 * To-receive minus received, floored at zero: 12 to receive with 7 received gives 5, while 12
	 * received gives 0.
	 */
	public BigDecimal calcularSaldoARecibir() {
		BigDecimal saldoARecibir =
				BigDecimalUtils.nullValue(getCantidadARecibir()).subtract(
				BigDecimalUtils.nullValue(getCantidadRecibida()));
		
		return BigDecimalUtils.positive(saldoARecibir)? saldoARecibir : BigDecimal.ZERO;
	}

	/**
	 * Pending receipt not yet covered by invoices: saldo a recibir 6 minus saldo a facturar 3
	 * gives 3, floored at zero.
	 */
	public BigDecimal calcularSaldoARecibirNoFacturado() {
		BigDecimal saldoARecibirSinFacturar =
				BigDecimalUtils.nullValue(calcularSaldoARecibir()).subtract(
				BigDecimalUtils.nullValue(calcularSaldoAFacturar()));

		return BigDecimalUtils.positive(saldoARecibirSinFacturar)? saldoARecibirSinFacturar : BigDecimal.ZERO;
	}

	/**
	 * With both flags on, to-receive 10, received 4 and invoiced 7: received does not exceed
	 * invoiced and 7 does not exceed 10, so faltas is saldo 6 minus saldo to invoice 3, giving 3.
	 * A received line or a false second flag always gives zero.
	 */
	public BigDecimal calcularFaltas(boolean fcSinRecDejarPendientes, boolean noFactSinRecConsiderarFaltas) {
		if(isRecibido() || !noFactSinRecConsiderarFaltas)
			return BigDecimal.ZERO;
		
		if(BigDecimalUtils.biggerThan(getCantidadRecibida(), getCantidadFacturada()) || !fcSinRecDejarPendientes)
			return calcularSaldoARecibir();
		
		if(BigDecimalUtils.biggerThan(getCantidadFacturada(), getCantidadARecibirOCantidad()))
			return BigDecimal.ZERO;
		
		BigDecimal faltas = calcularSaldoARecibir().subtract(calcularSaldoAFacturar());
		
		return BigDecimalUtils.negative(faltas)? BigDecimal.ZERO : faltas;
	}

	public BigDecimal getFaltasCalculadas() {
		return faltasCalculadas;
	}

	public void setFaltasCalculadas(BigDecimal faltasCalculadas) {
		this.faltasCalculadas = faltasCalculadas;
	}

	public boolean haySaldoARecibir() {
		return BigDecimalUtils.positive(calcularSaldoARecibir());
	}

	public boolean haySaldoARecibirNoFacturado() {
		return BigDecimalUtils.positive(calcularSaldoARecibirNoFacturado());
	}

	public BigDecimal calcularSaldoAFacturar() {
		BigDecimal saldoAFacturar =
				BigDecimalUtils.nullValue(getCantidadFacturada()).subtract(
				BigDecimalUtils.nullValue(getCantidadRecibida()));

		return BigDecimalUtils.positive(saldoAFacturar)? saldoAFacturar : BigDecimal.ZERO;
	}

	public boolean haySaldoAFacturar() {
		return BigDecimalUtils.positive(calcularSaldoAFacturar());
	}

	/**
	 * Unlike the saldo methods, this result is not floored at zero when the faltas exceed the
	 * pending quantity.
	 */
	public BigDecimal calcularCantidadPendienteDeRecibirMenosFaltas() {
		BigDecimal cantidadPendienteDeRecibir = BigDecimalUtils.nullValue(calcularSaldoARecibir());
		
		if(!hayFaltas())
			return cantidadPendienteDeRecibir;
		
		return cantidadPendienteDeRecibir.subtract(getFaltas());
	}

	public BigDecimal getCantidadPendienteDeRecibir() {
		return getCantidad6();
	}

	public void setCantidadPendienteDeRecibir(BigDecimal cantidadPendienteDeRecibir) {
		setCantidad6(cantidadPendienteDeRecibir);
	}

	public BigDecimal getCantidadAFacturar() {
		return getCantidad7();
	}

	public void setCantidadAFacturar(BigDecimal cantidadAFacturar) {
		setCantidad7(cantidadAFacturar);
	}

	public BigDecimal getCantidadRecibida() {
		return cantidadRecibida;
	}

	public void setCantidadRecibida(BigDecimal cantidadRecibida) {
		this.cantidadRecibida = cantidadRecibida;
		// Every change to the received quantity updates the claim.
		recCantidadReclamada();
	}

	public void addCantidadRecibida(BigDecimal cantidadRecibida) {
		setCantidadRecibida(
			BigDecimalUtils.nullValue(getCantidadRecibida()).add(
			BigDecimalUtils.nullValue(cantidadRecibida)));
	}

	public boolean hayCantRecibida() {
		return BigDecimalUtils.positive(getCantidadRecibida());
	}

	@Override
	public BigDecimal getCantidadATrazar() {
		return getCantidadRecibida();
	}

	public EstadoItemPedido getEstadoItemPedido() {
		return estadoItemPedido;
	}

	public void setEstadoItemPedido(EstadoItemPedido estadoItemPedido) {
		this.estadoItemPedido = estadoItemPedido;
	}

	public BigDecimal getPrecioCompra() {
		return precioCompra;
	}

	public void setPrecioCompra(BigDecimal precioCompra) {
		this.precioCompra = precioCompra;
	}

	@Override
	public BigDecimal getPrecioEstimadoVenta() {
		return super.getPrecioEstimadoVenta();
	}

	@Override
	public void setPrecioEstimadoVenta(BigDecimal precioEstimadoVenta) {
		super.setPrecioEstimadoVenta(precioEstimadoVenta);
	}
	
	public BigDecimal getCantidadPedidaOtroProveedor() {
		// Reports zero for an unset value without storing it, unlike the robot getter below.
		if(cantidadPedidaOtroProveedor == null)
			return BigDecimal.ZERO;
		return cantidadPedidaOtroProveedor;
	}

	public void setCantidadPedidaOtroProveedor(BigDecimal cantidadPedidaOtroProveedor) {
		this.cantidadPedidaOtroProveedor = cantidadPedidaOtroProveedor;
	}
	
	public BigDecimal getCantidadRecibidaDesdeRobots() {
		// Stores zero on first read, so the field is never null after this getter runs.
		if(cantidadRecibidaDesdeRobots == null)
			cantidadRecibidaDesdeRobots = BigDecimal.ZERO;
		return cantidadRecibidaDesdeRobots;
	}

	public void setCantidadRecibidaDesdeRobots(BigDecimal cantidadRecibidaDesdeRobots) {
		this.cantidadRecibidaDesdeRobots = cantidadRecibidaDesdeRobots;
	}
	
	public void addCantidadRecibidaDesdeRobots(BigDecimal cantidadRecibidaDesdeRobots) {
		setCantidadRecibidaDesdeRobots(
			BigDecimalUtils.nullValue(getCantidadRecibidaDesdeRobots()).add(
			BigDecimalUtils.nullValue(cantidadRecibidaDesdeRobots)));
	}
	
	public Long getCantidadStock() {
		// longValue drops any fraction, so 7.9 gives 7; a null received quantity throws
		// NullPointerException here.
		return new Long(getCantidadRecibida().longValue());
	}
	
	public void addCargaMercaderia(Valor cargaMercaderia) {
		if(cargasMercaderia == null) {
			cargasMercaderia = new ArrayList<Valor>();
		}
		// Duplicates, judged by equals, are skipped.
		if(cargasMercaderia.contains(cargaMercaderia)) return;
		
		cargasMercaderia.add(cargaMercaderia);
	}

	public List<Valor> getCargasMercaderia() {
		// Returns an immutable empty list while none were added, so callers must use
		// addCargaMercaderia.
		if(cargasMercaderia == null)
			return Collections.<Valor>emptyList();
		return cargasMercaderia;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<String> copyPropertiesFrom(BasicNodo from) {
		// Joins the names the superclass could not copy with those this class could not copy from
		// its own list.
		Collection<String> notCopiedProperties = super.copyPropertiesFrom(from);
		notCopiedProperties.addAll(
		copyPropertiesFrom(from, new String[] {
			"oferta",
			"cantidadRecibida",
			"precioCompra",
			"precioEstimadoVenta",
			"cantidadARecibir",
			"cantidadADevolver",
			"cantidadFacturada",
			"cantidadReclamada",
			"cantidadPendienteDeRecibir",
			"cantidadAFacturar"}));
		
		return notCopiedProperties;
	}

	@Override
	public String toString() {
		// Prints the raw inherited slots with the meanings this class gives them, such as
		// cantidad1 as to-receive.
		return new StringBuilder("Item [prod=").append(producto).append(
				", cant=").append(cantidad).append(
				", a rec=").append(cantidad1).append(
				", a dev=").append(cantidad2).append(
				", fac=").append(cantidad3).append(
				", recl=").append(cantidad4).append(
				", pend=").append(cantidad6).append(
				", rec=").append(cantidadRecibida).append(
				", PU=").append(precioUnitario).append(
				", $=").append(monto).append(
				"]").toString();
	}

	/**
	 * Replaces the inherited set reference rather than adding to it.
	 */
	public void setEventosTrazabilidad(Set<EventoTrazabilidad> eventosTrazabilidad) {
		this.eventosTrazabilidad = eventosTrazabilidad;
	}

}
