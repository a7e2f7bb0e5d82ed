/*
 * Adapts the convenio values of one operation (each OperacionValor holding a Convenio, one per
 * cuota) so callers can read and write coverage and discount figures per item occurrence number.
 * Setters split a total across the item values of an occurrence with prorratearMonto, and getters
 * add the stored per-item parts back up. Coverage bases, discount bases and discount percentages
 * are kept only in this adapter's maps and read as zero when absent. Figures that depend on other
 * convenios of the operation, such as earlier or later coverages, balances and editability, are
 * asked of the OperacionAdapter relative to this adapter.
 */
package com.brinovik.ftpos.operacion.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class OperacionValorAdapterConvenio
		extends OperacionValorAdapter {

	private static final long serialVersionUID = 8360370079166950293L;

	/**
	 * Only stored here and read back through enviarPorcentajeCobertura(); nothing else in this
	 * class reads it.
	 */
	private boolean enviarPorcentajeCobertura = false;
	
	/**
	 * Working values keyed by occurrence number, held by this adapter and not by the convenio
	 * items; transient, so Java serialization leaves them out.
	 */
	private transient Map<Short, BigDecimal> basesCobertura 			= new HashMap<Short, BigDecimal>();
	private transient Map<Short, BigDecimal> basesDescuento 			= new HashMap<Short, BigDecimal>();
	private transient Map<Short, BigDecimal> porcentajesDescuento 		= new HashMap<Short, BigDecimal>();
	
	/**
	 * Starts true; setPuedeValidarLocal(false) also clears the skip flag and forces local
	 * validation on every convenio.
	 */
	private boolean puedeValidarLocal = true;
	
	OperacionValorAdapterConvenio(
					OperacionAdapter operacion,
					ICoreManager coreManager,
					Entidad entidadSeleccionada,
					PlanPago planPagoSeleccionado,
					OperacionValor operacionValor) {
		super(operacion, coreManager, entidadSeleccionada, planPagoSeleccionado, operacionValor);
	}
	
	public Convenio getConvenioUnico() { 
		// Casts whatever getValorUnico returns, so a value that is not a Convenio raises
		// ClassCastException here.
		return (Convenio) getValorUnico();
	}

	public Convenio getPrimerConvenio() {
		return (Convenio) getPrimerValor();
	}
	
	public void setEntidad(Entidad entidad) {
		// Keeps the adapter field and the unique convenio's entity in step by pushing the same
		// entity through the entity manager.
		this.entidad = entidad;
		coreManager.getGenericEntidadManager().setEntidadValor(getConvenioUnico(), entidad);
	}

	@Override
	public void setMontoPrincipal(BigDecimal montoPrincipal) {
		// The superclass setter must run first so that asignarMontoPrincipalComoCoberturas reads
		// the new principal through getMontoPrincipal.
		super.setMontoPrincipal(montoPrincipal);
		if (isFormaDePago()){
			// cubre el monto principal en los items en orden (no prorratea)
			asignarMontoPrincipalComoCoberturas();
		}
	}
	
	/**
	 * Walks the operation's occurrences in order, covering each item's remaining balance until the
	 * principal runs out. Example: principal 100, balances 60 and 70: the first item gets 60 (100
	 * > 60) leaving 40, the second gets 40 and the rest gets 0.
	 */
	private void asignarMontoPrincipalComoCoberturas(){
		BigDecimal montoPrincipal = getMontoPrincipal();
		BigDecimal saldoMontoPrincipal = montoPrincipal;
		for (Short nroItem : getOperacionAdapter().getNumerosDeOcurrencia()) {
			// Balance left after the convenios before this one; this convenio's own discounts are
			// taken off next so only what the affiliate still owes gets covered.
			BigDecimal saldoItem = getSaldoRestandoCoberturasYDescuentosPrevios(nroItem);
			BigDecimal descuentos = getDescuentoAfiliado(nroItem).add(getDescuentoGeneral(nroItem));
			saldoItem = saldoItem.subtract(descuentos);
			// Items with a zero balance are skipped and keep whatever coverage they already had.
			if (BigDecimalUtils.nonZero(saldoItem)){
				// A strict comparison: when the remaining principal equals the balance the else
				// branch covers it and sets the remainder to zero, with the same result.
				if (BigDecimalUtils.biggerThan(saldoMontoPrincipal, saldoItem)){
					setMontoTotalCubierto(nroItem, saldoItem);
					saldoMontoPrincipal = saldoMontoPrincipal.subtract(saldoItem);
				} else {
					setMontoTotalCubierto(nroItem, saldoMontoPrincipal);
					saldoMontoPrincipal = BigDecimal.ZERO;
				}
			}			
		}
	}
	
	public Boolean getSoloCubierto() {
		// Read from the first convenio only; setSoloCubierto writes every convenio, so all cuotas
		// are expected to agree.
		return getPrimerConvenio().getSoloCubierto();
	}

	public void setSoloCubierto(Boolean soloCubierto) {
		for (OperacionValor ov : operacionesValor) {
			((Convenio)ov.getValor()).setSoloCubierto(soloCubierto);
		}
	}

	public boolean isValidadoOnline() {
		// A missing convenio and a null flag both count as not validated online.
		Convenio primerConvenio = getPrimerConvenio();
		if (primerConvenio == null){
			return false;
		} else {
			Boolean validadoOnline = primerConvenio.isValidadoOnline();
			if (validadoOnline != null && validadoOnline){
				return true;
			} else {
				return false;
			}
		}
	}
	
	public boolean isCoberturaForzada() {
		// Same null handling as isValidadoOnline: no convenio or a null flag gives false.
		Convenio primerConvenio = getPrimerConvenio();
		if (primerConvenio == null){
			return false;
		} else {
			Boolean coberturaForzada = primerConvenio.isCoberturaForzada();
			if (coberturaForzada != null && coberturaForzada){
				return true;
			} else {
				return false;
			}
		}
	}
	
	public void setCoberturaForzada(Boolean coberturaForzada) {
		// Written on every cuota's convenio so the first-convenio reads in isCoberturaForzada
		// reflect it.
		for (OperacionValor ov : operacionesValor) {
			((Convenio)ov.getValor()).setCoberturaForzada(coberturaForzada);
		}
	}
	
	public Calendar getFechaComprobante() {
		// Prefers the operation's comprobante date and falls back to the emission date of this
		// adapter's first value.
		Valor comprobante = getOperacionAdapter().getComprobante();
		if (comprobante != null) {
			return comprobante.getFechaEmision();
		}
		return getPrimerValor().getFechaEmision();
	}

	public Set<Producto> getProductos() {
		// Built from the first convenio's items only; items without a product are skipped and
		// repeats collapse by Set equality.
		Set<ItemConvenio> itemsConvenio = getPrimerConvenio().getItemsConvenio();
		Set<Producto> productos = new HashSet<Producto>(itemsConvenio.size());
		for (ItemConvenio ic : itemsConvenio) {
			if (ic.getProducto() != null) {
				productos.add(ic.getProducto());
			}					
		}
		return productos;
	}
	
	public ItemConvenio getItemConvenioPrimerValor(Short numeroOcurrencia) {
		// Only the first convenio is searched; a null occurrence or no match gives null.
		if (numeroOcurrencia == null) {
			return null;
		}
		for (ItemConvenio  ic: getPrimerConvenio().getItemsConvenio()) {
			if (numeroOcurrencia.equals(ic.getNumeroOcurrencia())) {
				return ic;
			}
		}
		return null;
	}
	
	public BigDecimal getPrecioUnitarioBase(Short numeroOcurrencia) {
		ItemConvenio ic = getItemConvenioPrimerValor(numeroOcurrencia);
		if (ic != null) {
			// Null when the first convenio has no item for the occurrence.
			return ic.getPrecioUnitarioBase();
		}
		return null;
	}

	public BigDecimal getPrecioUnitarioXCantidad(Short numeroOcurrencia) {
		// Unit base price times the occurrence quantity, e.g. 12.50 x 2 = 25.00.
		return getPrecioUnitarioBase(numeroOcurrencia).multiply(getCantidad(numeroOcurrencia));
	}

	public void setPrecioUnitarioBase(Short numeroOcurrencia, BigDecimal precioUnitarioBase) {
		// The same unit price is written to every item value of the occurrence; unlike the amount
		// setters it is not split.
		for (ItemValor iv : getItemsValor(numeroOcurrencia)) {
			((ItemConvenio)iv).setPrecioUnitarioBase(precioUnitarioBase);
		}
	}

	/**
	 * Equivalente a setear el precio unitario base.
	 */
	public void setPrecioUnitarioBaseValidado(Short numeroOcurrencia, BigDecimal precioUnitarioBase) {
		setPrecioUnitarioBase(numeroOcurrencia, precioUnitarioBase);
	}

	/**
	 * Total coverage of this adapter over all occurrences of the operation, each summed by
	 * getMontoTotalCubierto(Short).
	 */
	public BigDecimal getMontoTotalCubierto() {
		BigDecimal suma = BigDecimal.ZERO;
		List<Short> numerosDeOcurrencia = getOperacionAdapter().getNumerosDeOcurrencia();
		for (Short nroOcurrencia : numerosDeOcurrencia) {
			suma = suma.add(getMontoTotalCubierto(nroOcurrencia));
		}
		return suma;
	}
		
	public BigDecimal getMontoTotalCubierto(Short numeroOcurrencia) {
		BigDecimal suma = BigDecimal.ZERO;
		// Items with no covered amount are skipped, so an occurrence with no items sums to zero.
		for (ItemValor iv : super.getItemsValor(numeroOcurrencia)) {
			ItemConvenio ic = (ItemConvenio)iv;
			if (ic.getMontoTotalCubierto() != null) {
				suma = suma.add(ic.getMontoTotalCubierto());
			}
		}
		return suma;
	}
	
	public BigDecimal getMontoUnitarioCubierto(Short nroItem){
		// A zero quantity returns zero instead of letting divide throw ArithmeticException.
		if (BigDecimalUtils.zero(getCantidad(nroItem))) {
			return BigDecimal.ZERO;
		}
		// Divides at the scale of the covered amount with HALF_DOWN, e.g. 10.00 / 3 = 3.33.
		return getMontoTotalCubierto(nroItem).divide(getCantidad(nroItem), RoundingMode.HALF_DOWN);
	}

	public void setMontoTotalCubierto(Short numeroOcurrencia, BigDecimal montoTotalCubierto) {
		// Stored only as split per-item amounts; the getter sums them back.
		prorratearMontoTotalCubierto(numeroOcurrencia, montoTotalCubierto);
	}

	/**
	 * Equivalente a setear el monto total cubierto.
	 */
	public void setMontoTotalCubiertoValidado(Short numeroOcurrencia, BigDecimal montoTotalCubierto) {
		setMontoTotalCubierto(numeroOcurrencia, montoTotalCubierto);
	}

	/**
	 * Assumes prorratearMonto returns one part per item; the parts are assigned in the order
	 * getItemsValor lists the items.
	 */
	protected void prorratearMontoTotalCubierto(Short numeroOcurrencia, BigDecimal montoTotalCubierto) {
		List<ItemValor> itemsValor = getItemsValor(numeroOcurrencia);
		List<BigDecimal> montosXItem = prorratearMonto(montoTotalCubierto, itemsValor.size());
		Iterator<BigDecimal> iteratorMxI = montosXItem.iterator();
		for (ItemValor iv : itemsValor) {
			ItemConvenio ic = (ItemConvenio)iv;
			ic.setMontoTotalCubierto(iteratorMxI.next());
		}
	}
	
	/**
	 * Percentages are split across items by the setter the same way as amounts, so the getter adds
	 * the parts back to rebuild the value.
	 */
	public BigDecimal getPorcentajeCobertura(Short numeroOcurrencia) {
		BigDecimal suma = BigDecimal.ZERO;
		for (ItemValor iv : super.getItemsValor(numeroOcurrencia)) {
			ItemConvenio ic = (ItemConvenio)iv;
			if (ic.getPorcentajeCobertura() != null) {
				suma = suma.add(ic.getPorcentajeCobertura());
			}
		}
		return suma;
	}

	public void setPorcentajeCobertura(Short numeroOcurrencia, BigDecimal porcentajeCobertura) {
		prorratearPorcentajeCobertura(numeroOcurrencia, porcentajeCobertura);
	}

	protected void prorratearPorcentajeCobertura(Short numeroOcurrencia, BigDecimal porcentajeCobertura) {
		List<ItemValor> itemsValor = getItemsValor(numeroOcurrencia);
		List<BigDecimal> porcentajesXItem = prorratearMonto(porcentajeCobertura, itemsValor.size());
		Iterator<BigDecimal> iteratorPxI = porcentajesXItem.iterator();
		for (ItemValor iv : itemsValor) {
			ItemConvenio ic = (ItemConvenio)iv;
			ic.setPorcentajeCobertura(iteratorPxI.next());
		}
	}
	
	public BigDecimal getBaseCobertura(Short numeroOcurrencia) {
		// A missing occurrence reads as zero rather than null.
		BigDecimal baseDescuento = basesCobertura.get(numeroOcurrencia);
		return baseDescuento != null ? baseDescuento : BigDecimal.ZERO;
	}

	public void setBaseCobertura(Short numeroOcurrencia, BigDecimal baseDescuento) {
		basesCobertura.put(numeroOcurrencia, baseDescuento);
	}

	/**
	 * Equivalente a setear la base cobertura.
	 */
	public void setBaseCoberturaValidada(Short numeroOcurrencia, BigDecimal baseDescuento) {
		setBaseCobertura(numeroOcurrencia, baseDescuento);
	}
	
	public BigDecimal getBaseDescuento(Short numeroOcurrencia) {
		// Absent entries read as zero.
		BigDecimal baseDescuento = basesDescuento.get(numeroOcurrencia);
		return baseDescuento != null ? baseDescuento : BigDecimal.ZERO;
	}
	
	public void setBaseDescuento(Short numeroOcurrencia, BigDecimal baseDescuento) {
		basesDescuento.put(numeroOcurrencia, baseDescuento);
	}
	
	public BigDecimal getPorcentajeDescuento(Short numeroOcurrencia) {
		// Absent entries read as zero, so observations and reports show 0% when no percentage was
		// stored.
		BigDecimal porcDto = porcentajesDescuento.get(numeroOcurrencia);
		return porcDto != null ? porcDto : BigDecimal.ZERO;
	}
	
	public void setPorcentajeDescuento(Short numeroOcurrencia, BigDecimal porcentajeDescuento) {
		porcentajesDescuento.put(numeroOcurrencia, porcentajeDescuento);
	}
	
	/**
	 * Adds the convenio-level affiliate discount of every cuota, not the per-item values summed by
	 * getDescuentoAfiliado(Short).
	 */
	public BigDecimal getDescuentoAfiliado() {
		BigDecimal suma = BigDecimal.ZERO;
		for (OperacionValor ov : operacionesValor) {
			suma = suma.add(((Convenio)ov.getValor()).getDescuentoAfiliado());
		}
		return suma;
	}
	
	public void eliminarDescuentos(){
		// Delegated to every cuota's convenio; the adapter's own maps are left untouched.
		for (OperacionValor ov : operacionesValor) {
			((Convenio)ov.getValor()).eliminarDescuentos();
		}
	}

	public BigDecimal getDescuentoAfiliado(Short numeroOcurrencia) {
		BigDecimal suma = BigDecimal.ZERO;
		// Items with a null discount are skipped.
		for (ItemValor iv : super.getItemsValor(numeroOcurrencia)) {
			ItemConvenio ic = (ItemConvenio)iv;
			if (ic.getDescuentoAfiliado() != null) {
				suma = suma.add(ic.getDescuentoAfiliado());
			}
		}
		return suma;
	}
	
	public BigDecimal getDescuentoAfiliadoUnitario(Short nroItem){
		// Zero quantity gives zero, avoiding a division by zero.
		if (BigDecimalUtils.zero(getCantidad(nroItem))) {
			return BigDecimal.ZERO;
		}
		// HALF_DOWN at the scale of the discount amount, e.g. 5.00 / 2 = 2.50.
		return getDescuentoAfiliado(nroItem).divide(getCantidad(nroItem), RoundingMode.HALF_DOWN);
	}

	public void setDescuentoAfiliado(Short numeroOcurrencia, BigDecimal descuentoAfiliado) {
		// Splits first, then logs; a positive amount is logged as a descuento and a negative one
		// as a recargo with its absolute value, e.g. -5 logs a recargo of $5. Zero is not logged.
		prorratearDescuentoAfiliado(numeroOcurrencia, descuentoAfiliado);
		if (BigDecimalUtils.nonZero(descuentoAfiliado)){
			getLogger().debug("Se asignó un "
					+ (BigDecimalUtils.positive(descuentoAfiliado) ? "descuento" : "recargo") +" afiliado "
					+ "de $" + (descuentoAfiliado != null ? BigDecimalUtils.abs(descuentoAfiliado) : "null") + " al item " + numeroOcurrencia + " de " + this.toString()); 
		}
	}

	public BigDecimal getDescuentoPrecioBase(Short numeroOcurrencia) {
		BigDecimal suma = BigDecimal.ZERO;
		for (ItemValor iv : super.getItemsValor(numeroOcurrencia)) {
			ItemConvenio ic = (ItemConvenio)iv;
			if (ic.getDescuentoPrecioBase() != null) {
				suma = suma.add(ic.getDescuentoPrecioBase());
			}
		}
		return suma;
	}


	public void setDescuentoPrecioBase(Short numeroOcurrencia, BigDecimal descuentoPrecioBase) {
		// Same split and logging rule as setDescuentoAfiliado: positive is a descuento, negative a
		// recargo, zero is not logged.
		prorratearDescuentoPrecioBase(numeroOcurrencia, descuentoPrecioBase);
		if (BigDecimalUtils.nonZero(descuentoPrecioBase)){
			getLogger().debug("Se asignó un "
					+ (BigDecimalUtils.positive(descuentoPrecioBase) ? "descuento" : "recargo") +" precio base "
					+ "de $" + (descuentoPrecioBase != null ? BigDecimalUtils.abs(descuentoPrecioBase) : "null") + " al item " + numeroOcurrencia + " de " + this.toString()); 
		}
	}
	
	public BigDecimal getDescuentoPrecioBaseUnitario(Short numeroOcurrencia) {
		BigDecimal cantidad = getCantidad(numeroOcurrencia);
		// A null or zero quantity returns zero.
		if (BigDecimalUtils.nullOrZero(cantidad)) {
			return BigDecimal.ZERO;
		}
		BigDecimal dtoPrecioBase = getDescuentoPrecioBase(numeroOcurrencia);
		// Fixed scale of 5 with HALF_UP, unlike the HALF_DOWN unit methods above; e.g. 10 / 3 =
		// 3.33333.
		return dtoPrecioBase.divide(cantidad, 5, BigDecimal.ROUND_HALF_UP);

	}
	
	/**
	 * For each occurrence the comprobante item's original unit price is restored and this
	 * adapter's base-price discount is cleared to zero, so price and discount return together to
	 * their starting state.
	 */
	public void resetearPrecioBaseOriginal(){
		for (Short nroOcurrencia : getOperacionAdapter().getNumerosDeOcurrencia()) {
			ItemValor itemComprobante = getOperacionAdapter().getOperacionValorComprobante().findItemPrimerValor(nroOcurrencia);
			itemComprobante.restablecerPrecioUnitarioOriginal();
			setDescuentoPrecioBase(nroOcurrencia, BigDecimal.ZERO);
		}
	}
	

	/**
	 * With one cuota the whole discount goes to the unique convenio; otherwise it is split into
	 * one part per cuota and each convenio receives its part together with the same per-item
	 * balances.
	 */
	public void addDescuentoAfiliado(BigDecimal descuentoAfiliado, List<BigDecimal> saldosAPagarXItem) {
		int cuotas = operacionesValor.size();
		if (cuotas != 1) {	// con varias cuotas el descuento se prorratea entre ellas
			List<BigDecimal> montosCuotas = prorratearMonto(descuentoAfiliado, cuotas);
			Iterator<BigDecimal> iteratorCuotas = montosCuotas.iterator();
			for (OperacionValor ov : operacionesValor) {
				((Convenio)ov.getValor()).addDescuentoAfiliado(iteratorCuotas.next(), saldosAPagarXItem);
			}
		} else {
			getConvenioUnico().addDescuentoAfiliado(descuentoAfiliado, saldosAPagarXItem);
		}
		// Logged with the same sign rule as the setters: positive is a descuento, negative a
		// recargo.
		if (BigDecimalUtils.nonZero(descuentoAfiliado)){
			getLogger().debug("Se agregó un "
							+ (BigDecimalUtils.positive(descuentoAfiliado) ? "descuento" : "recargo") + " de $"
							+ (descuentoAfiliado != null ? BigDecimalUtils.abs(descuentoAfiliado) : "null") + " a " + this.toString()); 
		}
	}

	protected void prorratearDescuentoAfiliado(Short numeroOcurrencia, BigDecimal descuentoAfiliado) {
		List<ItemValor> itemsValor = getItemsValor(numeroOcurrencia);
		// An occurrence with no items is left alone, so nothing is split.
		if (itemsValor.isEmpty()) {
			return;
		}
		List<BigDecimal> dtoXItem = prorratearMonto(descuentoAfiliado, itemsValor.size());
		Iterator<BigDecimal> iteratorDXI = dtoXItem.iterator();
		for (ItemValor iv : itemsValor) {
			ItemConvenio ic = (ItemConvenio)iv;
			ic.setDescuentoAfiliado(iteratorDXI.next());
		}
	}
	
	protected void prorratearDescuentoPrecioBase(Short numeroOcurrencia, BigDecimal descuentoPrecioBase) {
		List<ItemValor> itemsValor = getItemsValor(numeroOcurrencia);
		// Same early return as for the affiliate discount when the occurrence has no items.
		if (itemsValor.isEmpty()) {
			return;
		}
		List<BigDecimal> dtoXItem = prorratearMonto(descuentoPrecioBase, itemsValor.size());
		Iterator<BigDecimal> iteratorDXI = dtoXItem.iterator();
		for (ItemValor iv : itemsValor) {
			ItemConvenio ic = (ItemConvenio)iv;
			ic.setDescuentoPrecioBase(iteratorDXI.next());
		}
	}
	
	public List<OperacionValorAdapterConvenio> getConveniosAnteriores() {
		return getOperacionAdapter().getConveniosAnteriores(this);
	}
	
	public List<OperacionValorAdapterConvenio> getRecetasAnteriores() {
		return getOperacionAdapter().getRecetasAnteriores(this);
	}
	
	public OperacionValorAdapterConvenio getRecetaPrincipal(){
		// The first entry of the list of earlier recetas, or null when there are none.
		List<OperacionValorAdapterConvenio> recetasAnteriores = getOperacionAdapter().getRecetasAnteriores(this);
		if (recetasAnteriores != null && !recetasAnteriores.isEmpty()){
			return recetasAnteriores.get(0);
		}
		return null;		
	}
	
	public OperacionValorAdapterConvenio getConvenioAnterior() {
		return getOperacionAdapter().getConvenioAnterior(this);
	}

	public List<OperacionValorAdapterConvenio> getConveniosPosteriores() {
		return getOperacionAdapter().getConveniosPosteriores(this);
	}
	
	public OperacionValorAdapterConvenio getConvenioPrincipal(){
		// The first earlier convenio is taken as the principal one; null when this is the first.
		List<OperacionValorAdapterConvenio> conveniosAnteriores = getConveniosAnteriores();
		if (conveniosAnteriores != null && !conveniosAnteriores.isEmpty()){
			return conveniosAnteriores.get(0);
		}
		return null;		
	}
	
	/* Coberturas y descuentos aplicados sobre un item antes de este convenio */
	public BigDecimal getCoberturasYDescuentosPrevios(Short nroItem, BigDecimal cantidad) { 
		// Which convenios count as previous is decided by the operation adapter relative to this
		// one.
		return getOperacionAdapter().getCoberturasYDescuentosPrevios(nroItem, this, cantidad);
	}
	
	public BigDecimal getCoberturasYDescuentosPreviosyActual(Short nroItem, BigDecimal cantidad) {
		return getOperacionAdapter().getCoberturasYDescuentosPreviosyActual(nroItem, this, cantidad);
	}
	
	public String getCoberturasYDescuentosPreviosToString(Short nroItem, BigDecimal cantidad) {
		return getOperacionAdapter().getCoberturasYDescuentosPreviosToString(nroItem, this, cantidad);
	}
	
	public BigDecimal getCoberturasYDescuentosPrevios(Short nroItem) {
		// The one-argument forms use this adapter's own quantity for the item.
		return getCoberturasYDescuentosPrevios(nroItem, getCantidad(nroItem));
	}
	
	public BigDecimal getCoberturasYDescuentosPreviosyActual(Short nroItem) {
		return getCoberturasYDescuentosPreviosyActual(nroItem, getCantidad(nroItem));
	}
	
	public String getCoberturasYDescuentosPreviosToString(Short nroItem) {
		return getCoberturasYDescuentosPreviosToString(nroItem, getCantidad(nroItem));
	}
	
	@Override
	public BigDecimal getCoberturasYDescuentos(Short nroItem) {
		// Discounts always count; the covered amount is added only when this is not a payment
		// form. Example: affiliate 2, general 1, covered 10 gives 13, or 3 for a payment form.
		BigDecimal total = getDescuentoAfiliado(nroItem).add(getDescuentoGeneral(nroItem));
		if (!isFormaDePago()){
			total = getMontoTotalCubierto(nroItem).add(total);
		}
		return total; 
	}
	
	public BigDecimal getSaldoRestandoCoberturasYDescuentosPrevios(Short nroItem) {
		// Gross item total minus everything applied by earlier convenios.
		return getTotalBrutoItem(nroItem).subtract(getCoberturasYDescuentosPrevios(nroItem));
	}
	
	public BigDecimal getSaldoRestandoCoberturasYDescuentosPreviosyActual(Short nroItem) {
		// Also subtracts what this convenio applies.
		return getTotalBrutoItem(nroItem).subtract(getCoberturasYDescuentosPreviosyActual(nroItem));
	}
	
	public String getSaldoRestandoCoberturasYDescuentosPreviosToString(Short nroItem) {
		String cobYDtos = getCoberturasYDescuentosPreviosToString(nroItem);
		// The breakdown is appended in braces only when it is not blank, so an item with no prior
		// coverage shows just its gross text.
		return getTotalBrutoItemToString(nroItem) + (StringUtils.isNotBlank(cobYDtos) ? " - {\n" + cobYDtos + "}" : "");
	}
	
	/**
	 * Saldo total restando la cobertura que tiene MAS SUS COBERTURAS ANTERIORES
	 */
	public BigDecimal getSaldoTotalRestandoCoberturasYDescuentosPrevios(Short nroItem) {
		// Uses the operation's gross total and the comprobante quantity instead of this adapter's
		// own, so the result reflects the full item.
		return getOperacionAdapter().getTotalBrutoItem(nroItem).
				subtract(getCoberturasYDescuentosPrevios(nroItem, getOperacion().getOperacionValorComprobante().getCantidad(nroItem)));
	}
		
	public BigDecimal getCoberturasYDescuentosOtrosConvenios(Short nroItem) {
		// Coverages of every other convenio of the operation, weighted by this adapter's quantity
		// for the item.
		return getOperacionAdapter().getCoberturasYDescuentos(
				nroItem, getCantidad(nroItem), getOperacionAdapter().getOtrosConvenios(this), false
		);
	}
	
	public String getCodigoAutorizacion(Short numeroOcurrencia) {
		// Returns the code of the first item value only; null when the occurrence has no items.
		for (ItemValor iv : super.getItemsValor(numeroOcurrencia)) {
			ItemConvenio ic = (ItemConvenio)iv;
			return ic.getCodigoAutorizacion();
		}
		return null;
	}
	
	@Override
	public BigDecimal getMontoBruto(){
		return super.getMontoBruto();
	}
	
	public void setForceLocalValidation(boolean forceLocalValidation) {
		// Written on every cuota; isForceLocalValidation reads it from the first convenio.
		for (OperacionValor ov : operacionesValor) {
			((Convenio)ov.getValor()).setForceLocalValidation(forceLocalValidation);
		}
	}
	
	public boolean isForceLocalValidation() {
		Convenio primerConvenio = getPrimerConvenio();
		// No convenio counts as not forced.
		if (primerConvenio != null) {
			if (primerConvenio.isForceLocalValidation()) {
				return true;
			}
		}
		return false;
	}

	
	public void setEnviarPorcentajeCobertura(boolean enviarPorcentajeCobertura){
		this.enviarPorcentajeCobertura = enviarPorcentajeCobertura;
	}
	
	public boolean enviarPorcentajeCobertura(){
		return this.enviarPorcentajeCobertura;
	}
	

	public void setSkipExecution(boolean skipExecution) {
		// The flag is stored as the convenios' validadoLocal value, which isSkipExecution reads
		// back from the first convenio.
		for (OperacionValor ov : operacionesValor) {
			((Convenio)ov.getValor()).setValidadoLocal(skipExecution);
		}
	}
	
	public void setPuedeValidarLocal(boolean puedeValidar){
		// Disallowing local validation clears the skip flag and forces local validation on every
		// convenio; allowing it only updates the field and leaves the convenio flags as they are.
		if (!puedeValidar){
			setSkipExecution(false);
			setForceLocalValidation(true);
		} 
		this.puedeValidarLocal = puedeValidar;
	}

	public boolean isPuedeValidarLocal() {
		return puedeValidarLocal;
	}
	
	public boolean isEnteValidadorTarjetaFarmacia(){
		// True only when the first convenio has a validating entity, that entity has a node, and
		// the node reports the pharmacy card code.
		EnteValidador enteValidador = getPrimerConvenio().getEnteValidadorHeavy();
		if (enteValidador == null){
			return false;
		} else {
			NodoPorEntidad nxEV = enteValidador.getNodoPorEntidad();
			if (nxEV == null){
				return false;
			} else {
				return nxEV.isCodigoTarjetaFarmacia();
			}
		}
	}
	
	public boolean isSkipExecution() {
		// A null validadoLocal counts as false.
		return BooleanUtils.isTrue(getPrimerConvenio().isValidadoLocal());
	}
	
	public boolean isReceta() {
		return getConvenioUnico() instanceof Receta;
	}
	
	public boolean isFormaDePago() {
		// The Object cast lets the instanceof compile whatever the relation between Convenio and
		// AbstractFormaDePago.
		return (Object) getConvenioUnico() instanceof AbstractFormaDePago;
	}
	
	public boolean isPromocion() {
		return (Object) getConvenioUnico() instanceof Promocion;
	}
	
	@Override
	public boolean isEditable() {
		// Checks in order: validated online, any later convenio validated online or with forced
		// coverage, client card entity, not a payment form, annulment of the comprobante. Any hit
		// makes it read-only, so only payment forms outside an annulment can be edited.
		if (isValidadoOnline()) {
			return false;
		}
		//El convenio es editable si no hay otro convenio posterior que sea validado online o tenga CoberturaForzada
		for (OperacionValorAdapterConvenio ovaC : getConveniosPosteriores()) {
			if (ovaC.isValidadoOnline()) {
				return false;
			}
			if (ovaC.isCoberturaForzada()) {
				return false;
			}
		}
		if (getEntidad().isTipoEntidadTarjetaCliente()) {
			return false;
		}
		
		if (!isFormaDePago()){
			return false;
		} else if (getOperacion().isAnulacionDeComprobante()){
			return false;
		}
		
		return true;
	}
	
	
	public boolean canEditItems() {
		//Los items son editables si no hay otro convenio anterior que sea validado online o tenga CoberturaForzada
		for (OperacionValorAdapterConvenio ovaC : getConveniosAnteriores()) {
			if (ovaC.isValidadoOnline()) {
				return false;
			}
			if (ovaC.isCoberturaForzada()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Comprobante principal minus coverage by this adapter and by earlier recetas; earlier
	 * convenios that are not recetas are ignored. Example: principal 100, earlier receta 30, this
	 * 20 gives 50.
	 */
	public BigDecimal getSaldoAfiliado() {
		BigDecimal montoCubiertoRcAnteriores = BigDecimal.ZERO;
		for (OperacionValorAdapterConvenio ovac : getConveniosAnteriores()) {
			if (ovac.isReceta()) {
				montoCubiertoRcAnteriores = montoCubiertoRcAnteriores.add(ovac.getMontoTotalCubierto()); 
			}
		}
		BigDecimal montoCubierto = montoCubiertoRcAnteriores.add(getMontoTotalCubierto());
		return getOperacionAdapter().getComprobante().getMontoPrincipal().subtract(montoCubierto);
	}

	/**
	 * Same as getSaldoAfiliado but starts from the comprobante's gross total.
	 */
	public BigDecimal getSaldoAfiliadoSinDto() {
		BigDecimal montoCubiertoRcAnteriores = BigDecimal.ZERO;
		for (OperacionValorAdapterConvenio ovac : getConveniosAnteriores()) {
			if (ovac.isReceta()) {
				montoCubiertoRcAnteriores = montoCubiertoRcAnteriores.add(ovac.getMontoTotalCubierto()); 
			}
		}
		BigDecimal montoCubierto = montoCubiertoRcAnteriores.add(getMontoTotalCubierto());
		return getOperacionAdapter().getComprobante().getTotalBruto().subtract(montoCubierto);
	}

	/**
	 * El saldo afiliado sin descuentos solo aparece en la ultima cobertura;
	 * en las demas es cero.
	 */
	public BigDecimal getSaldoAfiliadoSinDescuentos() {
		BigDecimal saldoAfiliadoSinDescuentos = getSaldoAfiliadoSinDto();
		// The balance is returned only at the last coverage, that is, when no later convenio is a
		// receta.
		for (OperacionValorAdapterConvenio ovac : getConveniosPosteriores()) {
			if (ovac.isReceta()) {
				return BigDecimal.ZERO;
			}
		}
		return saldoAfiliadoSinDescuentos;
	}
	
	public short getNumeroCobertura(){
		// The first receta gets 1 and each receta before this one adds 1.
		return (short) (1 + getRecetasAnteriores().size());
	}



	
	/**
	 * The bulk resets call the per-item reset for every occurrence of the operation, whether or
	 * not this adapter has items for it.
	 */
	public void resetearPorcentajeCobertura() {
		for (Short nroItem : getOperacionAdapter().getNumerosDeOcurrencia() ) {
			resetearPorcentajeCobertura(nroItem);
		}
	}

	public void resetearMontoTotalCubierto() {
		for (Short nroItem : getOperacionAdapter().getNumerosDeOcurrencia() ) {
			resetearMontoTotalCubierto(nroItem);
		}
	}
	
	public void resetearPorcentajeDescuento() {
		for (Short nroItem : getOperacionAdapter().getNumerosDeOcurrencia() ) {
			resetearPorcentajeDescuento(nroItem);
		}
	}
	
	public void resetearDescuentoAfiliado() {
		for (Short nroItem : getOperacionAdapter().getNumerosDeOcurrencia() ) {
			resetearDescuentoAfiliado(nroItem);
		}
	}
	
	public void resetearPorcentajeCobertura(short nroItem) {
		setPorcentajeCobertura(nroItem, BigDecimal.ZERO);
	}

	public void resetearMontoTotalCubierto(short nroItem) {
		// Setting zero goes through the split, so each item value ends at zero.
		setMontoTotalCubierto(nroItem, BigDecimal.ZERO);;
	}

	public void resetearPorcentajeDescuento(short nroItem) {
		// Stores zero in the adapter map instead of removing the entry; both read as zero.
		setPorcentajeDescuento(nroItem, BigDecimal.ZERO);
	}
	
	public void resetearDescuentoAfiliado(short nroItem) {
		// Goes through the setter; zero is not logged.
		setDescuentoAfiliado(nroItem, BigDecimal.ZERO);
	}
	
	
	// Asigna al item el contrato convenio aplicado por la cobertura
	public void asociarContratoConvenio(Short numeroOcurrencia, ContratoConvenio contratoConvenio){
		// Looks the item up in the first convenio only.
		ItemConvenio itemConvenio = getPrimerConvenio().findItemConvenio(numeroOcurrencia);
		itemConvenio.setContratoConvenioAplicado(contratoConvenio);
	}
	
	
	public OperacionValorAdapterConvenio getOperacionValorAdapterARevertir(){
		// Returns the annulled adapter when one exists, otherwise this one; the cast assumes it is
		// a convenio adapter.
		OperacionValorAdapterConvenio ovaConvenioARevertir = this;
		OperacionValorAdapterConvenio ovaAnulado = (OperacionValorAdapterConvenio) getOperacionValorAdapterAnulado();
		if (ovaAnulado != null) {
			ovaConvenioARevertir = ovaAnulado;
		}
		return ovaConvenioARevertir;
	}

	
	/**
	 * Builds the item observation: a header when either the affiliate discount or the coverage
	 * percentage is nonzero, then a discount part and a coverage part, each with percentage,
	 * amount and base. With both zero the text is empty.
	 */
	public void agregarObservacionItemConvenio(Short nroIC){
		ItemConvenio itemConvenio = getPrimerConvenio().findItemConvenio(nroIC);
		//Si es una cobertura forzada seteo la observacion correspondiente al convenio que se esta aplicando
		StringBuffer obs = new StringBuffer(); 
		if (BigDecimalUtils.nonZero(getDescuentoAfiliado(nroIC)) || BigDecimalUtils.nonZero(getPorcentajeCobertura(nroIC))) {
			obs.append("Cobertura forzada: ").append("Se aplicó sobre ").append(getPrimerConvenio().getTipoValor()).append(": ");
		}
		if (BigDecimalUtils.nonZero(getDescuentoAfiliado(nroIC))) {
     		obs.append(" Un descuento de ").
     			append(ApplicationConfigurationsFormatters.formatDecimal(getPorcentajeDescuento(nroIC).abs())).append("% ($").
     			append(ApplicationConfigurationsFormatters.formatDecimal(getDescuentoAfiliado(nroIC))).append(" sobre  $").
     			append(ApplicationConfigurationsFormatters.formatDecimal(getBaseDescuento(nroIC))).append("). ");
     	}
		if (BigDecimalUtils.nonZero(getPorcentajeCobertura(nroIC))) {
     		obs.append(" Una cobertura de ").
     			append(ApplicationConfigurationsFormatters.formatDecimal(getPorcentajeCobertura(nroIC).abs())).append("% ($").
     			append(ApplicationConfigurationsFormatters.formatDecimal(getMontoTotalCubierto(nroIC))).append(" sobre  $").
     			append(ApplicationConfigurationsFormatters.formatDecimal(getBaseCobertura(nroIC))).append(").");
     	}
		//Agrego referencia al contrato convenio aplicado
		if (itemConvenio.getContratoConvenioAplicado() != null){
			
			// Prefixes the contract and entity names with runs of spaces collapsed to one, e.g.
			// two spaces become one, giving a "Contract (Entity): " prefix even when the rest is
			// empty.
			setObservacion(nroIC, itemConvenio.getContratoConvenioAplicado().getContrato().getNombre().replaceAll("[ ]+", " ")
					+ " (" + itemConvenio.getContratoConvenioAplicado().getEntidad().getNombre().replaceAll("[ ]+", " ") + "): " + obs.toString());
     	} else {
     		setObservacion(nroIC, obs.toString());
     	}
	}
}
