/*
 * Models one line of a sales invoice, adding the discount, surcharge, coverage and IVA figures
 * that the sale's agreements and promotions produce. Most totals are folded over
 * getItemsModificadores and split by kind: promotion versus other value, positive versus
 * non-positive discount, form of payment versus coverage. The Plantilla variants return an amount
 * net of IVA only when getDetallarIVA is true, and the gross amount otherwise. getSumaDescuentos
 * chooses between the persisted descuentoTotal and the parent's computed sum according to the
 * owning Factura, and several totals here build on that choice. Transient fields hold a per-unit
 * courtesy discount as both a percentage and an amount, and the price, quantity and discount
 * setters keep these and the line discount in step.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ItemFacturaVenta extends ItemFactura {

	private static final long serialVersionUID = -2242075607756589315L;
	
	/**
	 * Persisted line discount, returned by getSumaDescuentos in place of the computed sum when the
	 * Factura asks for the persisted value.
	 */
	private BigDecimal descuentoTotal;
	private BigDecimal descuentoEntAgrupadora;
	private Grupo alicuotaIVA;
	
	
	public BigDecimal getPrecioVenta() {
		return super.getPrecioUnitario();
	}
	/**
	 * Goes straight to the parent's setPrecioUnitario, so unlike the override below it does not
	 * recompute the courtesy discount or fill in the cost price.
	 */
	public void setPrecioVenta(BigDecimal precioCompra) {
		super.setPrecioUnitario(precioCompra);
	}
	
	/**
	 * Casts the owning valor, so a line whose valor is not a Factura fails here with
	 * ClassCastException.
	 */
	@Override
	public Factura getFactura(){
		return (Factura)getValor();
	}
	
	public Grupo getAlicuotaIVA() {
		return alicuotaIVA;
	}
	public void setAlicuotaIVA(Grupo alicuotaIva) {
		alicuotaIVA = alicuotaIva;
	}
	
	/** Devuelve cero si descuentoTotal no esta seteado **/
	public BigDecimal getDescuentoTotal() {
		if(descuentoTotal == null){
			return BigDecimal.ZERO;
		}
		return descuentoTotal;
	}
	/**
	 * @return Descuentos pero sin iva
	 */
	public BigDecimal getSumaDescuentosSinIva(){
		// Builds on getSumaDescuentos, so the result follows the persisted-or-computed choice made
		// there.
		return getMontoSinIvaArredondeado(getSumaDescuentos());
	}
	public BigDecimal getSumaDescuentosSinIvaPlantilla() {
		// Same pattern as every Plantilla getter: net of IVA when detailing IVA, the plain amount
		// otherwise.
		boolean detallarIVA = getDetallarIVA();
		if (detallarIVA) {
			return getSumaDescuentosSinIva();
		}

		return getSumaDescuentos();
	}
	public void setDescuentoTotal(BigDecimal descuentoTotal) {
		this.descuentoTotal = descuentoTotal;
	}
	
	/**
	 * Starts from the line's own general discount and adds each modifier's, treating nulls as
	 * zero. If getDescuentoGeneral is null and there are no modifier items, null is returned
	 * unchanged.
	 */
	public BigDecimal getDescuentoGeneralTotal(){
		BigDecimal descuentoGeneral = getDescuentoGeneral();
		for (ItemConvenio itemConvenio : getItemsModificadores()) {
			descuentoGeneral=BigDecimalUtils.nullValue(descuentoGeneral).add(
					BigDecimalUtils.nullValue(itemConvenio.getDescuentoGeneral()));
		}
		return descuentoGeneral;
	}
	
	
	/**
	 * Descuento x Autorizador (Entidad Responsable)
	 * @return Importe Total de Promociones o Convenios
	 */
	public BigDecimal getDescuentoAfiliadoTotal(){
		BigDecimal descuentoAfiliado = BigDecimal.ZERO;
		for (ItemConvenio itemConvenio : getItemsModificadores()) {
			descuentoAfiliado=BigDecimalUtils.nullValue(descuentoAfiliado).add(
					BigDecimalUtils.nullValue(itemConvenio.getDescuentoAfiliado()));
		}
		return descuentoAfiliado;
	}
	
	/**
	 * Sums only the items whose value is not of the promotion type. Together with
	 * getDescuentoAfiliadoTotalPromociones it partitions getDescuentoAfiliadoTotal.
	 */
	public BigDecimal getDescuentoAfiliadoTotalConvenios(){
		BigDecimal descuentoAfiliado = BigDecimal.ZERO;
		for (ItemConvenio itemConvenio : getItemsModificadores()) {
			if( ! itemConvenio.getValor().getTipoValor().getId().equals(TipoValorBase.ID_PROMOCION)){
				descuentoAfiliado=BigDecimalUtils.nullValue(descuentoAfiliado).add(
						BigDecimalUtils.nullValue(itemConvenio.getDescuentoAfiliado()));
			}
		}
		return descuentoAfiliado;
	}
	
	public BigDecimal getDescuentoAfiliadoTotalPromociones(){
		BigDecimal descuentoAfiliado = BigDecimal.ZERO;
		for (ItemConvenio itemConvenio : getItemsModificadores()) {
			if( itemConvenio.getValor().getTipoValor().getId().equals(TipoValorBase.ID_PROMOCION)){
				descuentoAfiliado=BigDecimalUtils.nullValue(descuentoAfiliado).add(
						BigDecimalUtils.nullValue(itemConvenio.getDescuentoAfiliado()));
			}
		}
		return descuentoAfiliado;
	}
	
	/**
	 * Stops at the first promotion item that leaves the running promotion total nonzero, so
	 * promotions that sum to zero before it are skipped. Any exception while walking the items
	 * yields whatever name was found so far, possibly null.
	 */
	public String getNombrePromocion(){
		String nombrePromocion = null;
		try{
			BigDecimal importeDescuento = BigDecimal.ZERO;
			for (ItemConvenio itemConvenio : getItemsModificadores()) {
				if( itemConvenio.getValor().getTipoValor().getId().equals(TipoValorBase.ID_PROMOCION)){
					importeDescuento = importeDescuento.add(BigDecimalUtils.nullValue(itemConvenio.getDescuentoAfiliado()));
					if (importeDescuento.compareTo(BigDecimal.ZERO) != 0){
						nombrePromocion = itemConvenio.getValor().getEntidadThin().getNombreCorto();
						break;
					}
				}
			}
		}
		catch(Exception e){
			//se ignora, se devuelve lo obtenido hasta el momento
		}
		return nombrePromocion;
	}			

	/**
	 * The parameterless form and getPromociones40 both format for 40 columns.
	 */
	public String getPromociones(){
		return getPromociones(40);
	}

	public String getPromociones40(){
		return getPromociones(40);
	}

	public String getPromociones45(){
		return getPromociones(45);
	}

	public String getPromociones55(){
		return getPromociones(55);
	}

	public String getPromociones65(){
		return getPromociones(65);
	}
	
	public String getPromociones80(){
		return getPromociones(80);
	}
	
	/**
	 * Builds one ticket line of the form name padded, two spaces, minus sign, amount. The string
	 * is overwritten for every promotion whose running total is nonzero, so it reflects the last
	 * such promotion together with the cumulative amount. Exceptions leave the text built up to
	 * that point.
	 */
	public String getPromociones(int columnas) {
		String descuentoPromocion = null;
		try{
			// Reserves the three characters of the "  -" separator. Example: 40 columns leaves 37;
			// an amount of "12,50" (5 characters) leaves 32 for the name, truncated or
			// right-padded, so the line is 32+3+5 = 40 wide.
			columnas -= 3;
			BigDecimal importeDescuento = BigDecimal.ZERO;
			for (ItemConvenio itemConvenio : getItemsModificadores()) {
				if( itemConvenio.getValor().getTipoValor().getId().equals(TipoValorBase.ID_PROMOCION)){
					importeDescuento = importeDescuento.add(BigDecimalUtils.nullValue(itemConvenio.getDescuentoAfiliado()));
					if (importeDescuento.compareTo(BigDecimal.ZERO) != 0){
						String nombre = itemConvenio.getValor().getEntidadThin().getNombreCorto();
						// The amount is passed through BigDecimalUtils.round with 2 and shown with
						// a comma instead of the decimal point.
						String importe = StringUtils.replace(BigDecimalUtils.round(importeDescuento,2).toString(), ".", ",");
						nombre = StringUtils.substring(nombre, 0, columnas - StringUtils.length(importe));
						nombre = StringUtils.rightPad(nombre,  columnas - StringUtils.length(importe));
						descuentoPromocion = nombre + "  -" + importe;
					}
				}
			}
		}
		catch(Exception e){
			//se ignora, se devuelve lo obtenido hasta el momento
		}
		return descuentoPromocion;
	}		
	
	/**
	 * @return Descuentos pero sin iva
	 */
	public BigDecimal getDescuentoAfiliadoTotalSinIva() {
		BigDecimal descuentoAfiliadoSinIva = BigDecimal.ZERO;
		for (ItemConvenio itemConvenio : getItemsModificadores()) {
			descuentoAfiliadoSinIva=descuentoAfiliadoSinIva.add(
					BigDecimalUtils.nullValue(itemConvenio.getDescuentoAfiliadoSinIva()));
		}
		return descuentoAfiliadoSinIva;
	}
	public BigDecimal getDescuentoAfiliadoTotalSinIvaPlantilla() {
		boolean detallarIVA = getDetallarIVA();
		if (detallarIVA) {
			return getDescuentoAfiliadoTotalSinIva();
		}

		return getDescuentoAfiliadoTotal();
	}
	
	/**
	 * Descuento al afiliado que realiza la entidad agrupadora
	 */
	public BigDecimal getDescuentoEntAgrupadora() {
		return descuentoEntAgrupadora;
	}
	public void setDescuentoEntAgrupadora(BigDecimal descuentoEntAgrupadora) {
		this.descuentoEntAgrupadora = descuentoEntAgrupadora;
	}
	
	/**
	 * @return Descuentos pero sin iva
	 */
	public BigDecimal getDescuentoTotalSinIva(){
		return getMontoSinIvaArredondeado(getSumaDescuentos());
	}
	/**
	 * @return Descuentos pero sin iva si correspondiese
	 */
	public BigDecimal getDescuentoTotalSinIvaPlantilla(){
		// Returns the persisted descuentoTotal when IVA is not detailed, but the IVA-net value
		// comes from getSumaDescuentos; the two differ unless the Factura uses the persisted
		// total.
		boolean detallarIVA = getDetallarIVA();
		if(detallarIVA){
			return getDescuentoTotalSinIva();
		}
		return getDescuentoTotal();
	}
	
	/**
	 * Item total minus discounts minus coverages, nulls as zero. Example: 100 - 10 - 60 = 30 left
	 * to the affiliate.
	 */
	public BigDecimal getTotalACargoAfiliado() {
		BigDecimal aCargoAfiliado = BigDecimalUtils.nullValue(getTotalItem()).subtract(BigDecimalUtils.nullValue(getSumaDescuentos()));
		aCargoAfiliado = aCargoAfiliado.subtract(BigDecimalUtils.nullValue(getTotalCoberturas()));
		return aCargoAfiliado;
	}
	
	/**
	 * @return Total del item - Descuentos pero sin iva
	 */
	public BigDecimal getTotalNetoSinIVA(){
		return getMontoSinIvaArredondeado(getTotalNeto());
	}
	
	public BigDecimal getTotalNetoSinIVAPlantilla(){
		boolean detallarIVA = getDetallarIVA();
		if(detallarIVA){
			return getTotalNetoSinIVA();
		}
		return getTotalNeto();
	}
	
	/**
	 * Retorna el importe de descuento total de convenios (sin iva si correspondiese),
	 * solo si algun valor de la operacion imprime el descuento por item
	 */
	public BigDecimal getDescuentoConvenioSinIVAPlantilla() {
		//solo si tiene convenio de tipo item
		boolean bImprime = false;
		BigDecimal descuentoConvenio = getDescuentoConvenio();
		if (BigDecimalUtils.nonZero(descuentoConvenio)) {
			for(OperacionValor ov : this.getValor().getOperacionPadre().getOperacionesValor()){
				Valor v = ov.getValor();
				if( v.getImpresionDescuento() != null && ContratoConvenio.ImpresionDescuento.ITEM.getId().equals(v.getImpresionDescuento())) {
					bImprime = true;
				}
			}
		}
		if (!bImprime){
			return BigDecimal.ZERO;
		}
		boolean detallarIVA = getDetallarIVA();
		if (detallarIVA) {
			return getMontoSinIvaArredondeado(descuentoConvenio);
		} else {
			return descuentoConvenio;
		}
	}
	
	/**
	 * Retorna el importe de descuento total de convenios (solo los descuentos positivos)
	 */
	public BigDecimal getDescuentoConvenio() {
		// Counts only strictly positive afiliado discounts. Non-positive ones are surcharges and
		// go to getRecargoConvenio.
		BigDecimal descuentoAfiliado = BigDecimal.ZERO;
		for (ItemConvenio itemConvenio : getItemsModificadores()) {
			BigDecimal dto = itemConvenio.getDescuentoAfiliado();
			//solo cuento los descuentos!
			if (BigDecimalUtils.positive(dto)) {
				descuentoAfiliado = BigDecimalUtils.nullValue(descuentoAfiliado).add(BigDecimalUtils.nullValue(dto));
			}
		}
		return descuentoAfiliado;
	}
	
	/**
	 * Retorna el % de descuento total de convenios sobre el total del item,
	 * no incluye los recargos de convenios
	 */
	public BigDecimal getPorcDtoConvenio() {
		// Returns null when the item total is zero, which avoids the division.
		BigDecimal porcDtoAfiliado = null;
		BigDecimal totalItem = BigDecimalUtils.nullValue(getTotalItem());
		if(BigDecimalUtils.nonZero(totalItem)){
			BigDecimal descuentoAfiliado = getDescuentoConvenio();				
			// The quotient is rounded to 2 decimals before the multiplication by 100, so the
			// percentage keeps whole-number precision. Example: 15 over 40 gives 0.375, then 0.38,
			// then 38.00.
			porcDtoAfiliado = BigDecimalUtils.nullValue(descuentoAfiliado).divide(totalItem, 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimalUtils.BD_100);
		}
		return porcDtoAfiliado;
	}
	
	/**
	 * Retorna el importe de recargo total de convenios (sin iva si correspondiese),
	 * solo si algun valor de la operacion imprime el descuento por item
	 */
	public BigDecimal getRecargoConvenioSinIVAPlantilla() {
		//solo si tiene convenio de tipo item
		boolean bImprime = false;
		BigDecimal recargoConvenio = getRecargoConvenio();
		if (BigDecimalUtils.nonZero(recargoConvenio)) {
			for(OperacionValor ov : this.getValor().getOperacionPadre().getOperacionesValor()){
				Valor v = ov.getValor();
				if( v.getImpresionDescuento() != null && ContratoConvenio.ImpresionDescuento.ITEM.getId().equals(v.getImpresionDescuento())) {
					bImprime = true;
				}
			}
		}
		if (!bImprime){
			return BigDecimal.ZERO;
		}
		boolean detallarIVA = getDetallarIVA();
		if (detallarIVA) {
			return getMontoSinIvaArredondeado(recargoConvenio);
		} else {
			return recargoConvenio;
		}
	}	
	
	/**
	 * Retorna el importe de recargo total de convenios (descuentos no positivos)
	 */
	public BigDecimal getRecargoConvenio() {
		// Sums afiliado discounts that are zero or negative, so the result is zero or negative.
		BigDecimal descuentoAfiliado = BigDecimal.ZERO;
		for (ItemConvenio itemConvenio : getItemsModificadores()) {
			BigDecimal dto = itemConvenio.getDescuentoAfiliado();
			//solo cuento los recargos
			if (!BigDecimalUtils.positive(dto)) {
				descuentoAfiliado = BigDecimalUtils.nullValue(descuentoAfiliado).add(BigDecimalUtils.nullValue(dto));
			}
		}
		return descuentoAfiliado;
	}
	
	
	/**
	 * Retorna el % de recargo total de convenios sobre el total del item,
	 * no incluye los descuentos de convenios
	 */
	public BigDecimal getPorcRgoConvenio() {
		BigDecimal porcRgoAfiliado = null;
		BigDecimal totalItem = BigDecimalUtils.nullValue(getTotalItem());
		if(BigDecimalUtils.nonZero(totalItem)){
			BigDecimal recargoAfiliado = getRecargoConvenio();				
			porcRgoAfiliado = BigDecimalUtils.nullValue(recargoAfiliado).divide(totalItem, 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimalUtils.BD_100);
		}
		// The surcharge sum is non-positive, hence the abs. Example: -5 over a total of 50 gives
		// -0.10, then -10.00, reported as 10.00.
		return porcRgoAfiliado == null ? null : porcRgoAfiliado.abs();
	}	
	
	/**
	 * Forms of payment are skipped, so only agreement coverage counts toward the amount covered.
	 */
	public BigDecimal getTotalCoberturas(){
		BigDecimal totalCoberturas = BigDecimal.ZERO;
		for (ItemConvenio itemConvenio : getItemsModificadores()) {
			if( itemConvenio.getConvenio() instanceof AbstractFormaDePago){
				continue;
			}
			totalCoberturas = totalCoberturas.add(BigDecimalUtils.nullValue(itemConvenio.getMontoTotalCubierto()));
		}
		return totalCoberturas;
	}

	/**
	 * Needs the product's nodoPorTipoAlicuotaIva to be loaded and throws
	 * UnsupportedOperationException without it. It delegates to that node with DECIMALES_IVA.
	 */
	private BigDecimal getIva(BigDecimal montoConIva) {
		NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = getProducto().getNodoPorTipoAlicuotaIva();
		if( nodoPorTipoAlicuotaIva == null ){
			throw new UnsupportedOperationException("No se puede calcular el Monto del Iva sin tener " +
					"seteado producto.nodoPorTipoAlicuotaIva. Se setea con ProductoManager.fillProducto.");
		}
		return nodoPorTipoAlicuotaIva.getIva(montoConIva, DECIMALES_IVA);
	}
	
	public BigDecimal getIvaDescuentoGeneral() {
		return getIva(descuentoGeneral);
	}
	
	/**
	 * The IVA is taken from the line total minus getSumaDescuentos, then scaled to DECIMALES_IVA
	 * with HALF_UP.
	 */
	public BigDecimal getImporteIva() {
		NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = getProducto().getNodoPorTipoAlicuotaIva();
		if( nodoPorTipoAlicuotaIva == null ){
			throw new UnsupportedOperationException("No se puede calcular el Importe de Iva sin tener " +
					"seteado producto.nodoPorTipoAlicuotaIva. Se setea con ProductoManager.fillProducto.");
		}
		//el iva debe calcularse para el total de linea, para evitar desfasajes
		return getIva(BigDecimalUtils.nullValue(getTotal()).subtract(BigDecimalUtils.nullValue(getSumaDescuentos()))).setScale(DECIMALES_IVA,BigDecimal.ROUND_HALF_UP);
	}
	
	/************ Descuentos Unitarios, USAR SOLO EN PANTALLA *************/
	@Override
	public void setCantidad(BigDecimal cantidad) {
		// A new quantity rescales the line discount from the current per-unit courtesy amount.
		super.setCantidad(cantidad);
		calcularDescuentoTotal();
	}
	
	@Override
	public void setPrecioUnitario(BigDecimal precioUnitario) {
		// The previous price is captured first. A null value means this is the first price, so a
		// discount already present can be turned into a percentage.
		BigDecimal precioAnterior = this.precioUnitario;
		super.setPrecioUnitario(precioUnitario);
		if(precioAnterior==null && BigDecimalUtils.nonZero(this.getDescuento())){
			calcularPorcentajeDescuento();
		}
		//Recalcular descuento
		if(unitarioGentPorcFijo){
			// Reapplies whichever side was fixed last. A fixed percentage recomputes the amount
			// from the new price; a fixed amount recomputes the percentage.
			setUnitarioGentilezaPorc(getUnitarioGentilezaPorc());
		}else if(unitarioGentMontoFijo){
			setUnitarioGentilezaMonto(getUnitarioGentilezaMonto());
		}
		//PrecioCosto
		if((super.getPrecioCosto()==null || BigDecimalUtils.zero(super.getPrecioCosto())) && 
				super.getProducto()!=null && 
				super.getProducto().getPrecioVentaNodo()!=null && 
				BigDecimalUtils.notEquals(super.getProducto().getPrecioVentaNodo(), precioUnitario))
			super.setPrecioCosto(super.getProducto().getPrecioVentaNodo());
		
	}
	
	/**
	 * Transient, like the flags and amount below, so Java serialization does not write them.
	 */
	private transient BigDecimal unitarioGentilezaPorc = BigDecimal.ZERO;
	public BigDecimal getUnitarioGentilezaPorc() {
		return unitarioGentilezaPorc;
	}
	/**
	 * Example: price 250 at 10 percent gives 250*10/100 = 25.00 per unit; with quantity 3 the line
	 * discount becomes 75.
	 */
	public void setUnitarioGentilezaPorc(BigDecimal desc) {
		this.unitarioGentilezaPorc = desc;
		unitarioGentPorcFijo =true;
		unitarioGentMontoFijo = false;
		//este campo se usa para SOLO PRESENTACION
		//Sobre Unitario
		unitarioGentilezaMonto = getPrecioOrZero().multiply(unitarioGentilezaPorc)
			.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
		calcularDescuentoTotal();
	}
	
	/**
	 * Exactly one of these flags is true after either courtesy setter runs. It tells
	 * setPrecioUnitario which side to keep.
	 */
	private transient boolean unitarioGentPorcFijo = true;
	private transient boolean unitarioGentMontoFijo = false;
	
	/**Este campo se usa sobre el unitario SOLO PARA PRESENTACION**/
	private transient BigDecimal unitarioGentilezaMonto = BigDecimal.ZERO;
	public BigDecimal getUnitarioGentilezaMonto() {
		return unitarioGentilezaMonto;
	}
	public void setUnitarioGentilezaMonto(BigDecimal desc) {
		this.unitarioGentilezaMonto = desc;
		// The percentage is recomputed before the total discount. Setting the amount marks it as
		// the fixed side, so price changes recompute the percentage from it.
		unitarioGentPorcFijo = false;
		unitarioGentMontoFijo = true;
		calcularPorcentajeDescuento();
		calcularDescuentoTotal();
	}
	
	private void calcularPorcentajeDescuento() {
		// Skipped at zero price to avoid dividing by zero, which leaves the old percentage in
		// place.
		if(BigDecimalUtils.zero(getPrecioOrZero()))
			return;
		// Example: 25 off a price of 250 gives 2500/250 = 10.00 percent.
		unitarioGentilezaPorc = unitarioGentilezaMonto.multiply(BigDecimalUtils.BD_100)
		.divide(getPrecioOrZero(),2,BigDecimal.ROUND_HALF_UP); //precio
	}
	private void calcularDescuentoTotal() {
		// Does nothing while quantity or amount is null, so setters can run in any order during
		// loading.
		if(getCantidad()==null || getUnitarioGentilezaMonto()==null)
			return; //en el caso que este por setear la cantidad y luego setear el iguala
		BigDecimal descuento = getUnitarioGentilezaMonto().multiply(getCantidad());
		// Calls the parent setter directly, not the override, so the total is not turned back into
		// a unit amount and no loop occurs.
		super.setDescuento(descuento);
	}
	
	@Override
	public void setDescuento(BigDecimal descuento) {
		super.setDescuento(descuento);
		if(getCantidad() == null || descuento == null || BigDecimalUtils.zero(getCantidad()))
			return;
		// The line discount is converted to a 2-decimal unit amount. When it differs from the
		// stored one, the amount setter rewrites the total as unit times quantity. Example: 10
		// over 3 units gives 3.33, and the total stored becomes 9.99.
		BigDecimal descuentoUnitario = descuento.divide(getCantidad(),2,RoundingMode.HALF_UP);
		if(BigDecimalUtils.notEquals(descuentoUnitario, getUnitarioGentilezaMonto())){
			setUnitarioGentilezaMonto(descuentoUnitario);
		}
	}

	/**
	 * Obtiene del convenio correspondiente (por numeroOcurrencia) los valores de {@link ItemConvenio} para este convenio
	 * @param operacion
	 * @return
	 */
	public Set<ItemConvenio> getItemsConvenio(Operacion operacion){
		// Collects, from every Convenio valor of the operation, the items whose occurrence number
		// matches this line's as a short. A null on either side never matches, and the set drops
		// duplicates.
		Set<ItemConvenio> itemsConvenio = new HashSet<ItemConvenio>();
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			if (ov.getValor() instanceof Convenio) {
				Convenio convenio = (Convenio)ov.getValor();
				for (ItemConvenio ic : convenio.getItemsConvenio() ) {
					if( ic.getNumeroOcurrencia()!=null && 
							getNumeroOcurrencia()!=null &&
								ic.getNumeroOcurrencia().shortValue() == getNumeroOcurrencia().shortValue() ){
									itemsConvenio.add(ic);
					}
				}
			}
		}
		return itemsConvenio;
	}
	
	
	@Override
	public BigDecimal getPPP() {
		return super.getPPP();
	}
	
	@Override
	public void setPPP(BigDecimal PPP) {
		super.setPPP(PPP);
	}
	
	public ItemConvenio getItemConvenio1raCobertura(){
		return getItemConvenioCobertura( 1);
	}
	
	public ItemConvenio getItemConvenio2daCobertura(){
		return getItemConvenioCobertura( 2);
	}
	
	public ItemConvenio getItemConvenio3raCobertura(){
		return getItemConvenioCobertura( 3);
	}
	
	public ItemConvenio getItemConvenio4taCobertura(){
		return getItemConvenioCobertura( 4);
	}
	
	public ItemConvenio getItemConvenio5taCobertura(){
		return getItemConvenioCobertura( 5);
	}
	
	public ItemConvenio getItemConvenio6taCobertura(){
		return getItemConvenioCobertura( 6);
	}
	
	public ItemConvenio getItemConvenio7maCobertura(){
		return getItemConvenioCobertura( 7);
	}

	
	/**
	 * Devuelve la n-esima cobertura (convenios que no son promociones, formas de pago ni recetas)
	 */
	private ItemConvenio getItemConvenioCobertura(int nroCobertura){
		// Counts, in agreement order, only Convenio items that are not promotions, forms of
		// payment or RecetaPrecioBase. It returns the nth one, 1-based, or null when there are
		// fewer.
		List<ItemConvenio> itemsConvenios = getItemsConvenioOrdenados();
		int cantRecetas=0;
		for (ItemConvenio itemConvenio : itemsConvenios) {
			if( itemConvenio.getConvenio() instanceof Convenio 
					&& ! (itemConvenio.getConvenio() instanceof Promocion)
					&& ! (itemConvenio.getConvenio() instanceof AbstractFormaDePago)
					&& ! (itemConvenio.getConvenio() instanceof RecetaPrecioBase)){
				cantRecetas++;
				if( cantRecetas == nroCobertura ){
					return itemConvenio;
				}
			}
		}
		return null;
	}
	
	private List<ItemConvenio> getItemsConvenioOrdenados(){
		//copio el set
		List<ItemConvenio> itemsConvenios = new ArrayList<ItemConvenio>(getItemsModificadores());
		//ordeno para saber cual es 1 ra cobertura y 2 da cobertura
		Collections.sort(itemsConvenios, new Comparator<ItemConvenio>(){
			@Override
			public int compare(ItemConvenio ic1,ItemConvenio ic2) {
				// Sorted ascending by the agreement's orden. Collections.sort is stable, so equal
				// orden values keep the source iteration order.
				return ic1.getConvenio().getOrden().compareTo(ic2.getConvenio().getOrden());
			}
		});
		return itemsConvenios;
	}
	
	
	public ItemConvenio getItemConvenio1(){
		return getItemConvenioX( 1);
	}
	
	public ItemConvenio getItemConvenio2(){
		return getItemConvenioX( 2);
	}
	
	public ItemConvenio getItemConvenio3(){
		return getItemConvenioX( 3);
	}
	
	public ItemConvenio getItemConvenio4(){
		return getItemConvenioX( 4);
	}
	
	public ItemConvenio getItemConvenio5(){
		return getItemConvenioX( 5);
	}
	
	public ItemConvenio getItemConvenio6(){
		return getItemConvenioX( 6);
	}
	
	public ItemConvenio getItemConvenio7(){
		return getItemConvenioX( 7);
	}
	
	/**
	 * Returns the nth item of the sorted list with no filtering, 1-based; it is null when n is
	 * below 1 or beyond the count.
	 */
	private ItemConvenio getItemConvenioX(int nroConvenio){
		List<ItemConvenio> itemsConvenios = getItemsConvenioOrdenados();
		int cantConvenios=0;
		for (ItemConvenio itemConvenio : itemsConvenios) {
			cantConvenios++;
			if( cantConvenios == nroConvenio ){
				return itemConvenio;
			}
		}
		return null;
	}	
	
	/**
	 * Sumo los descuentos de los items convenios, sin iva si correspondiese. No setea totales.
	 * @return
	 */
	public BigDecimal getAcumuladoRgoDtoSinIvaPlantilla(){
		BigDecimal acumuladoDtoRgoSinIvaPlantilla = BigDecimal.ZERO;
		List<ItemConvenio> itemsConvenios = getItemsConvenioOrdenados();
		for (ItemConvenio ic : itemsConvenios) {
			// Adds each item's getSumaDescuentos, discounts and surcharges alike, so they can
			// offset each other.
			acumuladoDtoRgoSinIvaPlantilla = acumuladoDtoRgoSinIvaPlantilla.add(ic.getSumaDescuentos());
		}
		boolean detallarIVA = getDetallarIVA();
		if (detallarIVA) {
			return getMontoSinIvaArredondeado(acumuladoDtoRgoSinIvaPlantilla);
		}
		return acumuladoDtoRgoSinIvaPlantilla;
	}
	
	/**
	 * Metodo Override, en el cual, si <b>getFactura().isUsarDescuentoTotalPersistido()==true</b>, 
	 * devuelve el descuento acumulado en getDescuentoTotal. <br>
	 * Si <b>isUsarDescuentoTotalPersistido()==false</b>, se ejecuta el método de identico nombre ubicado
	 * en la clase padre.
	 */
	@Override
	public BigDecimal getSumaDescuentos() {
		// With the persisted flag set, unset descuentoTotal yields zero rather than the parent's
		// computed sum.
		if(getFactura().isUsarDescuentoTotalPersistido())
			return getDescuentoTotal();
		return super.getSumaDescuentos();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		Collection<String> notCopiedProperties = super.copyPropertiesFrom(source);
	
		// The cast through Object is needed for the raw BasicNodo parameter. Only another
		// ItemFacturaVenta supplies descuentoTotal, and an unset value there is copied as zero.
		if((Object)source instanceof ItemFacturaVenta){
			ItemFacturaVenta itemDesde = (ItemFacturaVenta)(Object)source;
			setDescuentoTotal(itemDesde.getDescuentoTotal());
		}
		return notCopiedProperties;
	}
}
