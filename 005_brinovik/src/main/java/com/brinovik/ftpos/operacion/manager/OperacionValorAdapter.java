/*
 * Wraps one or more OperacionValor records of a single operation so they can be shown, printed and
 * edited as one payment or voucher line. Values are appended through addOperacionValor, which
 * keeps insertion order and remembers the last one added as ovUnico. Most single-value getters
 * read either that last value or the first one in the list. Totals are sums across every value,
 * and the monto and descuento setters split amounts with prorratearMonto. The static create
 * factory picks a convenio-oriented subclass when a payment plan or a Convenio is involved, and
 * the adapter calls back into its OperacionAdapter to reach sibling adapters.
 */
package com.brinovik.ftpos.operacion.manager;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ReciboCliente;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.formaPago.modelo.ChequeTerceros;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OperacionValorAdapter extends Basic {

	private static long serialVersionUID = -5384842851483562265L; 
	
	/**
	 * Owning operation adapter. Its list of sibling adapters is scanned by
	 * getMontoVentaActualCtaCte and getOperacionValorAdapterAnulado, and its tipo decides
	 * isOperacionAnuladora.
	 */
	protected OperacionAdapter operacion;
	/**
	 * Values in insertion order. Index 0 is what the "primer" methods read, every total iterates
	 * this list, and equals and hashCode depend on its contents.
	 */
	protected List<OperacionValor> operacionesValor = new ArrayList<OperacionValor>();
	/**
	 * May be null, because the three-argument create passes null. getEntidad then falls back to
	 * the entity of the last added value.
	 */
	protected Entidad entidad;
	private final PlanPago planPago;
	
	/**
	 * Last value passed to addOperacionValor, and null until the first add.
	 * getDescripcionConcepto, getAnulacion and getItemsValor(Short) read it directly, so they need
	 * at least one value.
	 */
	protected OperacionValor ovUnico;
	private BigDecimal montoMaximo;
	/**
	 * Percepciones are plain holders set from outside. Their getters turn an unset value into zero
	 * so callers can add them directly.
	 */
	private BigDecimal percepcionesIIBB;
	private BigDecimal percepcionesIVA;
	
	protected ICoreManager coreManager; 
	
	/**
	 * Package-private, so outside this package instances come from create. A non-null value goes
	 * through addOperacionValor and is subject to its orden check; a null value leaves the adapter
	 * empty.
	 */
	OperacionValorAdapter(OperacionAdapter operacion, ICoreManager coreManager, Entidad entidad, PlanPago planPago, OperacionValor operacionValor) {
		this.operacion = operacion;
		this.coreManager = coreManager;
		this.entidad = entidad;
		this.planPago = planPago;
		if (operacionValor != null) {
			this.addOperacionValor(operacionValor);
		}
	}

	public static OperacionValorAdapter create(OperacionAdapter operacion, ICoreManager coreManager, OperacionValor operacionValor) {
		return create(operacion, coreManager, null, null, operacionValor);
	}
	
	/**
	 * The choice follows a fixed order. If there is a plan or the value is a Convenio, a Receta
	 * value gets OperacionValorAdapterPreciosPatagonicos, which receives no plan, and anything
	 * else gets OperacionValorAdapterConvenio. With no plan and a non-Convenio value, the base
	 * class is used. For example, a plan plus a Receta gives the PreciosPatagonicos subclass.
	 */
	public static OperacionValorAdapter create(OperacionAdapter operacion, ICoreManager coreManager, Entidad entidad, PlanPago planPago, OperacionValor operacionValor) {
		if (planPago != null || (operacionValor != null && operacionValor.getValor() instanceof Convenio)){
			
			if(operacionValor != null && operacionValor.getValor() instanceof Receta)
				return new OperacionValorAdapterPreciosPatagonicos(operacion, coreManager, entidad, operacionValor) ;
			
			return new OperacionValorAdapterConvenio(operacion, coreManager, entidad, planPago, operacionValor);
		}
		return new OperacionValorAdapter(operacion, coreManager, entidad, planPago, operacionValor);
	}
	
	public OperacionAdapter getOperacionAdapter() {
		return operacion;
	}

	public OperacionAdapter getOperacion() {
		return this.getOperacionAdapter();
	}
	
	/**
	 * Devuelve el ultimo OperacionValor agregado (el unico si hay uno solo).
	 */
	public OperacionValor getOperacionValorUnico() {
		return this.ovUnico;
	}
	
	public OperacionValor getPrimeraOperacionValor(){
		return ( !this.operacionesValor.isEmpty() ? this.operacionesValor.get(0) : null);
	}
	
	/**
	 * Builds a new ValorAdapter around this adapter on every call; nothing is cached.
	 */
	public ValorAdapter getValor() {
		return new ValorAdapter(this);
	}

	public Valor getValorUnico() {
		return this.ovUnico != null ? this.ovUnico.getValor() : null;
	}
	
	public Valor getPrimerValor() {
		return ( !this.operacionesValor.isEmpty() ? this.operacionesValor.get(0).getValor() : null);
	}
	
	public boolean isComprobante() {
		// False when the adapter is empty. Several methods below throw when this is false.
		return this.ovUnico != null ? this.ovUnico.getComprobante() : false;
	}

	public SubTipoValor getSubTipoValor() {
		if (this.ovUnico != null && this.ovUnico.getValor() != null) {
			return this.ovUnico.getValor().getSubTipoValor();
		} return null;
	}
	
	/**
	 * Depends only on the operation's tipo, not on the values held here.
	 */
	public boolean isOperacionAnuladora() {
		return getOperacion().getTipoOperacion().isOperacionNotaCreditoPos();
	}

	public boolean isAnulador() {
		// With at least one value the answer comes from the last value. When the adapter is empty,
		// the operation's comprobante decides.
		return this.ovUnico != null ? this.ovUnico.getValor().isAnulador() : getOperacion().getComprobante().isAnulador();
	}
	
	public boolean isAnulado() {
		return this.ovUnico != null ? this.ovUnico.getValor().isAnulado() : false;
	}

	/**
	 * Needs at least one value, since ovUnico is read without a check.
	 */
	public String getAnulacion() {
		return this.ovUnico.getValor().getAnulacion();
	}
	
	public void addOperacionValor(OperacionValor operacionValor) {
		// The orden is checked before the list is touched. A rejected value leaves both the list
		// and ovUnico unchanged; an accepted one is appended and becomes the new ovUnico.
		String orden = operacionValor.getValor().getOrden();
		if (orden == null || orden.isEmpty())
			throw new RuntimeException("Valor sin orden! " + operacionValor.getValor().toString());
		this.operacionesValor.add(operacionValor);
		this.ovUnico = operacionValor; 
	}
	
	public Entidad getEntidad() {
		// An explicit entity wins. Otherwise the heavy entity of the last value is used, which
		// needs at least one value.
		return this.entidad != null ? this.entidad : this.ovUnico.getValor().getEntidadHeavy(); 
	}
	
	public BigDecimal getMontoVentaActualCtaCte(){
		BigDecimal montoActualCC = null;
		try{
			// Scans every adapter of the operation, this one included, and selects them by
			// comparing the tipo valor id with the cuenta corriente constant. For example,
			// adapters with cuotas [100, 50] and [30] give 180. A caught exception is only printed
			// to stdout.
			for (OperacionValorAdapter ova : operacion.getOperacionesValor()) {
				ValorAdapter va = ova.getValor();
				if(va.getTipoValor().getId().equals(TipoValor.ID_CUENTA_CORRIENTE)){
					// The cuotas of every cuenta corriente adapter are summed. Without any cuenta
					// corriente the result is null. An exception returns whatever had been summed
					// so far.
					if (montoActualCC == null)
						montoActualCC = BigDecimal.ZERO;
					for(int i=0;i<ova.getMontosCuotas().size(); i++)
						montoActualCC = montoActualCC.add(ova.getMontosCuotas().get(i));
				}
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		return montoActualCC;
	}
	 
	public BigDecimal getSaldoActual(){
		BigDecimal saldoActual = null;
		try{
			// Uses the current Saldo of getEntidadPrincipal. Any failure, such as a missing entity
			// or saldo, silently yields null.
			Saldo saldo = this.getEntidadPrincipal().getObjSaldoActual();
			saldoActual = saldo.getSaldo();
		}catch(Exception exce){
			
		}
		return saldoActual;
	}
	
	public BigDecimal getSaldoActualComprobante(){
		BigDecimal saldoActual = null;
		try{
			// Returns a balance only when the parameter for printing the cta cte balance on the
			// ticket is on and the last value is a comprobante; otherwise it returns null.
			if(Parametro.getManagerInstance().getImprimeSaldoCtaCteEnTiquet()){
				if(this.getOperacionValorUnico().getComprobante()){
					saldoActual = getSaldoActual();
				}
			}
		}catch(Exception exce){
			
		}
		return saldoActual;
	}

	public BigDecimal getSaldoActualMasVenta(){
		BigDecimal saldoActualMasVenta = null;
		try{
			if(Parametro.getManagerInstance().getImprimeSaldoCtaCteEnTiquet()){
				if(this.getOperacionValorUnico().getComprobante()){
					// Adds the operation's cuenta corriente sale amount to the comprobante
					// balance. For example, a balance of 500 plus cuotas totalling 180 gives 680.
					// If either operand is null the add throws, the exception is swallowed and
					// null is returned.
					saldoActualMasVenta = this.getSaldoActualComprobante();
					
					saldoActualMasVenta = saldoActualMasVenta.add(this.getMontoVentaActualCtaCte()); 
				}
			}
		}catch(Exception exce){
			
		}
		return saldoActualMasVenta;
	}
	
	public Entidad getEntidadPrincipal(){
		Entidad entidadAUsar = this.entidad;
		
		// Priority order: the last value's saldable entity, then that value's entity, then the
		// adapter's own field. The saldable entity is only considered when the value's entity is
		// non-null.
		if(this.ovUnico != null
				&& this.ovUnico.getValor() != null 
				&& this.ovUnico.getValor().getEntidad() != null){
				entidadAUsar = this.ovUnico.getValor().getEntidad();
				if(this.ovUnico.getValor().getEntidadSaldable() != null)
					entidadAUsar = this.ovUnico.getValor().getEntidadSaldable();
			}
		return entidadAUsar;
	}
		
	
	public PlanPago getPlanPago() {
		return this.planPago;
	}
	
	public List<OperacionValor> getOperacionesValor() {
		return this.operacionesValor;
	}

	public ItemValor findItemPrimerValor(Short numeroOcurrencia) {
		// Searches only the first value and needs a non-empty adapter.
		return this.getPrimerValor().findItemValor(numeroOcurrencia);
	}
	
	public Producto getProducto(Short numeroOcurrencia) {
		ItemValor iv = this.findItemPrimerValor(numeroOcurrencia);
		if (iv != null) {
			return iv.getProducto(); // puede ser null
		}
		return null;
	}
	
	public List<ItemValor> getItemsValor() {
		
		// Flattens the items of every value in list order into a new list, so changing the
		// returned list does not change the values.
		List<ItemValor> itemsValor = new ArrayList<ItemValor>();
		
		for (OperacionValor ov : this.operacionesValor) {
			for (ItemValor iv : ov.getValor().getItemsValor()) {
				itemsValor.add(iv);
			}
		}

		return itemsValor;
	}
	
	/**
	 * Devuelve los items de todos los Valores con el numero de ocurrencia indicado.
	 * @param numeroOcurrencia
	 * @return
	 */
	protected List<ItemValor> getItemsValor(Short numeroOcurrencia) {
		// The capacity is only a size hint taken from the last value, but it still needs ovUnico
		// to be set. numeroOcurrencia must be non-null because equals is called on it. The result
		// can hold one matching item per value, for example one per cuota.
		List<ItemValor> itemsValor = new ArrayList<ItemValor>(this.ovUnico.getValor().getItemsValor().size());
		for (OperacionValor ov : this.operacionesValor) {
			for (ItemValor iv : ov.getValor().getItemsValor()) {
				if (numeroOcurrencia.equals(iv.getNumeroOcurrencia())) {
					itemsValor.add(iv);
				} 
			}
		}
		return itemsValor; 
	}
	
	/**
	 * Devuelve "1" si alguna de las cuatro coberturas tiene espacio troquel "1"; si no, null.
	 * @return
	 */
	public String getEspacioTroquel(){
		try{
			// A null anywhere along this chain, or a missing cobertura, throws and lands in the
			// catch. That returns null without checking the later coberturas.
			String espacioTroquel = this.getValor().get1raCobertura().getObraSocial().getNodoPorObraSocial().getEspacioTroquelString();
			if ("1".equals(espacioTroquel))
				return "1";
			espacioTroquel = this.getValor().get2daCobertura().getObraSocial().getNodoPorObraSocial().getEspacioTroquelString();
			if ("1".equals(espacioTroquel))
				return "1";
			espacioTroquel = this.getValor().get3raCobertura().getObraSocial().getNodoPorObraSocial().getEspacioTroquelString();
			if ("1".equals(espacioTroquel))
				return "1";
			espacioTroquel = this.getValor().get4taCobertura().getObraSocial().getNodoPorObraSocial().getEspacioTroquelString();
			return "1".equals(espacioTroquel) ? "1" : null;
			
		}catch(Exception aExce){
			return null;
		}
	}
	
	public String getLineasEnBlancoXcm(){
		// Returns the parameter as text, or null when it is unset.
		BigDecimal espaciosEnBlancoPorCentimetro = Parametro.getManagerInstance().getEspaciosEnBlancoPorCentimetro();
		if(espaciosEnBlancoPorCentimetro == null)
			return null;
		else
			return espaciosEnBlancoPorCentimetro.toString();
	}
	
	public String getOrden() {
		// Reads the first value only. setOrden writes to every value, so after it runs all values
		// share one orden.
		Valor primerValor = this.getPrimerValor();
		return primerValor != null ? primerValor.getOrden() : null;
	}

	public void setOrden(String orden) {
		for (OperacionValor ov : this.operacionesValor) {
			ov.getValor().setOrden(orden);
		}
	}

	public void setCodificacion(String codificacion){
		for (OperacionValor ov : this.operacionesValor) {
			ov.getValor().setCodificacion(codificacion);
		}
		
	}
	
	public BigDecimal getCantidad(Short numeroOcurrencia) {
		List<ItemValor> itemsValor = this.getItemsValor(numeroOcurrencia);
		// Reads only the first matching item, while setCantidad writes to every matching item.
		return !itemsValor.isEmpty() ? itemsValor.get(0).getCantidad() : null;
	}
	
	public void setCantidad(Short numeroOcurrencia ,BigDecimal cantidad){
		List<ItemValor> itemsValor = this.getItemsValor(numeroOcurrencia);
		for(ItemValor item : itemsValor)
			item.setCantidad(cantidad);
	}
	
	public BigDecimal getTotalBrutoItem(Short numeroOcurrencia) {
		List<ItemValor> itemsValor = this.getItemsValor(numeroOcurrencia);
		// Returns zero when no item matches; the String variant below returns an empty string in
		// that case.
		return !itemsValor.isEmpty() ? itemsValor.get(0).getTotalItem() : BigDecimal.ZERO;
	}
	public String getTotalBrutoItemToString(Short numeroOcurrencia) {
		List<ItemValor> itemsValor = this.getItemsValor(numeroOcurrencia);
		return !itemsValor.isEmpty() ? itemsValor.get(0).getTotalItemToString() : "";
	}

	public String getObservacion(Short numeroOcurrencia) {
		List<ItemValor> itemsValor = this.getItemsValor(numeroOcurrencia);
		return !itemsValor.isEmpty() ? itemsValor.get(0).getObservacion() : null;
	}
	
	public void setObservacion(Short numeroOcurrencia, String observacion) {
		List<ItemValor> itemsValor = this.getItemsValor(numeroOcurrencia);
		for (ItemValor iv : itemsValor){
			iv.setObservacion(observacion);
		}
		
	}
	
	/**
	 * Devuelve el monto principal. Si incluye mas de un Valor, los sumariza.
	 */
	public BigDecimal getMontoPrincipal() {
		// For example, three cuotas of 33.34, 33.33 and 33.33 sum back to 100.00.
		BigDecimal suma = BigDecimal.ZERO;
		for (OperacionValor ov : this.operacionesValor) {
			suma = suma.add(ov.getValor().getMontoPrincipal());
		}
		return suma;
	}
	
	/**
	 * Settea el monto principal del Valor. 
	 * Si incluye mas de un Valor, prorratea
	 */
	public void setMontoPrincipal(BigDecimal montoPrincipal) {
		// With exactly one value the amount goes through the value manager. Otherwise it is
		// prorated, and an empty adapter ends up setting nothing because prorratearMonto returns
		// an empty list for zero parts.
		if (this.operacionesValor.size() == 1) {
			this.coreManager.getValorManager().setMontoCptoPrincipal(this.ovUnico.getValor(), montoPrincipal);
		} else {
			this.prorratearMontoPrincipal(montoPrincipal);
		}
		this.getLogger().debug("Se asignó un monto principal de " + (montoPrincipal != null ? montoPrincipal : "null") + " a " + this.toString());
	}
	
	public List<BigDecimal> getMontosCuotas() {
		// Has one entry per value, in list order, aligned with getNombresCuotas.
		List<BigDecimal> montos = new ArrayList<BigDecimal>(this.operacionesValor.size());
		for (OperacionValor ov : this.operacionesValor) {
			montos.add(ov.getValor().getMontoPrincipal());
		}
		return montos;
	}
	
	public List<String> getNombresCuotas() {
		List<String> nombres = new ArrayList<String>(this.operacionesValor.size());
		for (OperacionValor ov : this.operacionesValor) {
			// If any value lacks a secondary entity the whole result is null, even when earlier
			// names were already collected.
			if(ov.getValor().getEntidadSecundaria() == null) return null;
			nombres.add(ov.getValor().getEntidadSecundaria().getNombre());
		}
		return nombres;
	}
	
	protected void prorratearMontoPrincipal(BigDecimal montoPrincipal) {
		int cantCuotas = this.operacionesValor.size();
		// The list has exactly one share per value, so next() never runs out. The first value
		// receives the rounding remainder.
		List<BigDecimal> cuotas = this.prorratearMonto(montoPrincipal, cantCuotas);
		Iterator<BigDecimal> iteratorCuotas = cuotas.iterator();
		for (OperacionValor ov : this.operacionesValor) {
			this.coreManager.getValorManager().setMontoCptoPrincipal(ov.getValor(), iteratorCuotas.next());
		}
	}
	
	/**
	 * Divide un monto en una cantidad de cuotas redondeadas a 2 decimales;
	 * la diferencia de redondeo se suma a la primera cuota.
	 *  
	 * @param montoTotal
	 * @param partes
	 * @return
	 */
	protected List<BigDecimal> prorratearMonto(BigDecimal montoTotal, int partes){
		
		List<BigDecimal> montos = new ArrayList<BigDecimal>(partes);
		
		// Zero or negative parts return an empty list without touching montoTotal.
		if (partes < 1) return montos; // devuelve una lista vacia

		// For 100 over 3 parts, the share is 33.33 (HALF_UP). The loop adds partes minus 1 copies,
		// and the total of the shares is 99.99. The difference of 0.01 goes to the first share,
		// giving [33.34, 33.33, 33.33].
		BigDecimal montoParte = montoTotal.divide(new BigDecimal(partes), 2, RoundingMode.HALF_UP);
		
		for(int p = 1; p < partes; p++){
			montos.add(montoParte);
		}
		
		BigDecimal acumuladoPartes = montoParte.multiply(BigDecimal.valueOf( partes ));
		// The difference can be negative. For 200 over 3 parts the share is 66.67, the shares
		// total 200.01, and the first share becomes 66.66.
		BigDecimal diferenciaRedondeo = montoTotal.subtract(acumuladoPartes);
		// Inserting at index 0 puts the corrected share in front of the partes minus 1 equal
		// shares the loop already added.
		montos.add(0, montoParte.add(diferenciaRedondeo));
		return montos;
	}

	
	public BigDecimal getDescuentoGeneral() {
		BigDecimal suma = BigDecimal.ZERO;
		for (OperacionValor ov : this.operacionesValor) {
			suma = suma.add(ov.getValor().getDescuentoGeneral());
		}
		return suma;
	}

	public void setDescuentoGeneral(BigDecimal descuentoGeneral) {
		// Same split rule as setMontoPrincipal, but the discount is written straight onto the
		// value instead of going through the value manager.
		if (this.operacionesValor.size() == 1) {
			this.ovUnico.getValor().setDescuentoGeneral(descuentoGeneral);
		} else {
			this.prorratearDescuentoGeneral(descuentoGeneral);
		}
		this.getLogger().debug("Se asignó un descuento general de " + (descuentoGeneral != null ? descuentoGeneral : "null") + " a " + this.toString());
	}

	/** devuelve el descuento gentileza global del Valor (suma de globales de items). */
	public BigDecimal getDescuentoGentileza() {
		// Comprobante status comes from the last value. Item discounts from every value are
		// summed, and null discounts are skipped.
		if (!isComprobante()) throw new RuntimeException("Se solicitó el Descuento Gentileza a un Valor No Comprobante! " + this.getDescripcionConcepto());
		
		BigDecimal suma = BigDecimal.ZERO;
		for (OperacionValor ov : this.operacionesValor) {
			for (ItemValor iv : ov.getValor().getItemsValor()) {
				if (null != iv.getDescuento()) {
					suma = suma.add(iv.getDescuento());
				}
			}
		}
		return suma;
	}
	
	/** devuelve el descuento gentileza por item del Valor. */
	public BigDecimal getDescuentoGentileza(Short numeroOcurrencia) {
		if (!isComprobante()) throw new RuntimeException("Se solicitó un Descuento Gentileza a un Valor No Comprobante! " + this.getDescripcionConcepto());

		BigDecimal suma = BigDecimal.ZERO;

		for (ItemValor iv : this.getItemsValor(numeroOcurrencia)) {
			if (null != iv.getDescuento()) {
				suma = suma.add(iv.getDescuento());
			}
		}
		return suma;
	}
	
	/**
	 * Unlike getDescuentoGentileza, this has no comprobante guard; null item discounts are
	 * skipped.
	 */
	public BigDecimal getDescuentoGeneral(Short numeroOcurrencia) {

		BigDecimal suma = BigDecimal.ZERO;

		for (ItemValor iv : this.getItemsValor(numeroOcurrencia)) {
			if (null != iv.getDescuentoGeneral()) {
				suma = suma.add(iv.getDescuentoGeneral());
			}
		}
		
		return suma;
	}
	
	protected void prorratearDescuentoGeneral(BigDecimal descuento) {
		int cantCuotas = this.operacionesValor.size();
		List<BigDecimal> montosCuotas = this.prorratearMonto(descuento, cantCuotas);
		Iterator<BigDecimal> iteratorCuotas = montosCuotas.iterator();
		for (OperacionValor ov : this.operacionesValor) {
			ov.getValor().setDescuentoGeneral(iteratorCuotas.next());
		}
	}

	/**
	 * Devuelve la suma de los descuentos de todos los Valores
	 */
	public BigDecimal getTotalDescuentos() {
		BigDecimal totalDescuentos = BigDecimal.ZERO;
		for (OperacionValor ov : this.operacionesValor) {
			// Each value reports its own discount sum through getSumaDescuentos.
			totalDescuentos = totalDescuentos.add(ov.getValor().getSumaDescuentos());
		}
		return totalDescuentos;
	}

	/**
	 * 
	 * @return La suma de todos los descuentos sin contar iva
	 */
	public BigDecimal getTotalDescuentosSinIva(){
		BigDecimal totalDescuentos = BigDecimal.ZERO;
		
		for (OperacionValor ov : this.operacionesValor) {
			totalDescuentos = totalDescuentos.add(ov.getValor().getSumaDescuentosSinIva());
		}
		
		return totalDescuentos;
	}
	
	
	/**
	 * Solo se puede aplicar a Comprobantes, 
	 * de otro modo se tira una excepcion.
	 * @return Total a Cargo Afiliado
	 */
	public BigDecimal getTotalACargoAfiliado(final Short numeroOcurrencia){
		// Only ItemFacturaVenta items count; other item types and null totals are ignored.
		if (!isComprobante()) throw new RuntimeException("Se solicitó un Total a cargo afiliado a un Valor No Comprobante! " + this.getDescripcionConcepto());
		
		BigDecimal suma = BigDecimal.ZERO;

		for (ItemValor iv : this.getItemsValor(numeroOcurrencia)) {
			if (iv instanceof ItemFacturaVenta) {
				ItemFacturaVenta ifv = (ItemFacturaVenta) iv;
				BigDecimal totalACargoAfiliado = ifv.getTotalACargoAfiliado();
				if (totalACargoAfiliado != null) {
					suma = suma.add(totalACargoAfiliado);
				}
			}
		}
		
		return suma;	
	}
	
	
	/**
	 * Devuelve la suma de los totales brutos de todos los Valores
	 */
	public BigDecimal getMontoBruto() {

		BigDecimal bruto = BigDecimal.ZERO;
		for (OperacionValor ov : this.operacionesValor) {
			bruto = bruto.add(ov.getValor().getTotalBruto());
		}
		return bruto;
	}

	/**
	 * Agrega el sufijo si el valor fue anulado.
	 * @see getDescripcionConcepto(boolean agregarSufijoAnulacion)
	 * @return
	 */
	public String getDescripcionConcepto() {
		// Both the anulación suffix and the external code and node are included by default.
		return this.getDescripcionConcepto(true, true);
	}

	/**
	 * Devuelve la descripcion del concepto principal del TipoValor, incluyendo codigo externo y nodo.
	 * @param agregarSufijoAnulacion
	 * @return la descripcion del concepto principal del TipoValor, por caso, agregando el sufijo (i.e. " (NC123)")
	 * si el valor fue anulado anteriormente. 
	 */
	public String getDescripcionConcepto(boolean agregarSufijoAnulacion) {
		return this.getDescripcionConcepto(agregarSufijoAnulacion, true);
	}
	
	/**
	 * Built from the last value. The instanceof order matters: the Factura or comprobante branch
	 * is reached only when the value is none of the earlier types. For example, a CuentaCorriente
	 * paid in 3 cuotas gives "CTA/CTE 3 CUOTAS " followed by the name and the code-and-node part.
	 */
	public String getDescripcionConcepto(boolean agregarSufijoAnulacion, boolean incluirCodExtYNodo) {
		Valor valor = this.ovUnico.getValor();
		StringBuffer descripcion = new StringBuffer();

		if (valor instanceof ChequeTerceros) {
			// The name comes from the principal entity, but the code and node come from
			// getEntidad.
			descripcion.append("CHEQUE ").append(this.getEntidadPrincipal().getNombre()).append(this.getCodExternoYNodo(this.getEntidad(), incluirCodExtYNodo));
		} else if (valor instanceof CuotaTarjeta || valor instanceof ReciboCliente) {
			descripcion.append(this.getEntidadPrincipal().getNombre()).append(" ");
			if (this.planPago != null) 
				descripcion.append(this.planPago.getNombre());
			descripcion.append(this.getCodExternoYNodo(this.getEntidadPrincipal(), incluirCodExtYNodo));
		} else if (valor instanceof CuentaCorriente) {
			CuentaCorriente cc = (CuentaCorriente)valor;
			descripcion.append("CTA/CTE ");
			if (cc.isPagoEnCuotas()) {
				// Requires planPago when the value is paid in cuotas. An "S" is added only when
				// the cuota count is greater than 1.
				descripcion.append(this.planPago.getCuotas()).append(" CUOTA").append(this.planPago.getCuotas().longValue() > 1L ? "S" : "").append(" ");
			}
			descripcion.append(this.getEntidadPrincipal().getNombre()).append(this.getCodExternoYNodo(this.getEntidadPrincipal(), incluirCodExtYNodo));
		}
		else if (valor instanceof Receta) {
			descripcion.append(this.getEntidadPrincipal().getNombre());
		} else if (valor instanceof Factura || this.isComprobante()) {
			if (valor.hasCodificacion()) {
				descripcion.append(valor.getCodificacion());
			}
		} else {
			
			// Retention certificates show the subtipo name plus any codificación instead of an
			// entity name.
			if (valor.getTipoValor() != null && TipoValorBase.isTipoValorCertificadoRetencion(valor.getTipoValor().getId())) {
				descripcion.append(valor.getSubTipoValor().getNombre());
				if (valor.hasCodificacion()) {
					descripcion.append(" ").append(valor.getCodificacion());
				}
			} else {
				descripcion.append(this.getEntidadPrincipal() != null ? this.getEntidadPrincipal().getNombre() : "");
				// A Billete never shows its codificación.
				if (valor.hasCodificacion() && !(valor instanceof Billete)) {
					descripcion.append(" ").append(valor.getCodificacion());
				}
			}
		}

		// The suffix is appended after whichever branch ran.
		if (agregarSufijoAnulacion) {
			descripcion.append(getSufijoAnulacion(valor));
		}
		return descripcion.toString();
	}
	
	/**
	 * With a codigo externo of A12 and creation node 3 the result is " (A12 - 3)"; without the
	 * code it is " (3)". It returns "" when devolver is false.
	 */
	private String getCodExternoYNodo(Entidad entidad, boolean devolver) {
		if (!devolver) return "";
		StringBuffer descripcion = new StringBuffer();
		descripcion.append(" (");
		
		if (entidad.getCodigoExterno() != null)
			descripcion.append(entidad.getCodigoExterno()).append(" - ");
		
		descripcion.append(entidad.getNodoCreacion()).append(")");
		
		return descripcion.toString();
	}
	
	/**
	 * Obtiene el sufijo a agregar si el valor fue anulado. P.ej " (NC013)"
	 * @param valor
	 * @return
	 */
	private String getSufijoAnulacion(Valor valor) {
		String anulacion = valor.getAnulacion();
		// Null and empty anulación both give no suffix.
		return ((anulacion != null && !anulacion.isEmpty()) ? ( " (" + anulacion + ")") : "");
	}
	
	/**
	 * Devuelve el OperacionValorAdapter anulado por esta instancia, o null si no es anulador.
	 * Busca entre los adapters de la operacion uno que:
	 * 1- este anulado
	 * 2- tenga la misma entidad
	 * 3- tenga el mismo tipoValor, o esta instancia sea un comprobante
	 * Prefiere el que contenga el valor con el id anulado por el primer valor; si no, devuelve el primero que cumpla.
	 */
	public OperacionValorAdapter getOperacionValorAdapterAnulado() {
		
		if(!isAnulador()) return null;
		
		// The voided id is taken from the first value only.
		Long idValorAnulado = ( getPrimerValor() != null ? getPrimerValor().getIdValorAnulado() : null ) ;  
		OperacionValorAdapter primerAnulado = null; 
		
		for (OperacionValorAdapter ova : getOperacionAdapter().getOperacionesValorAdapter()) {
 
			if(ova.isAnulado()){

				// When this adapter is a comprobante, the tipo valor comparison is skipped.
				if(getEntidad().equals(ova.getEntidad()) && (isComprobante() || getValorUnico().getTipoValor().equals(ova.getValorUnico().getTipoValor()))) {
					
					// An exact id match returns at once. Otherwise the first qualifying adapter is
					// kept as the fallback.
					if(idValorAnulado != null && ova.containsValorConId(idValorAnulado))
						return ova;
					else
						if(primerAnulado == null)
							primerAnulado = ova;
					
				}
				
			}
		}
		
		return primerAnulado;
	}
	
	private boolean containsValorConId(Long idValor) {
		// idValor is non-null here because the only caller checks it first.
		for(OperacionValor ov : operacionesValor)
			if(idValor.equals(ov.getValor().getId()))
				return true;
		
		return false;	
	}

	/**
	 * Relies on OperacionValor equality via the list's contains.
	 */
	public boolean contains(OperacionValor operacionValor) {
		return this.operacionesValor.contains(operacionValor);
	}
	
	public boolean contains(Valor valor) {
		for (OperacionValor ov : this.operacionesValor) {
			if (ov.getValor().equals(valor) ) {
				return true;
			}
		}
		return false;
	}

	public void setFormaDePagoSaldoCeroMontoAutocalculado(boolean formaDePagoSaldoCeroMontoAutocalculado) {
		// The flag is written to every value, while the getter reads only the first value.
		for (OperacionValor ov : this.operacionesValor) {
			ov.getValor().setFormaDePagoSaldoCeroMontoAutocalculado(formaDePagoSaldoCeroMontoAutocalculado);
		}
	}

	public boolean isFormaDePagoSaldoCeroMontoAutocalculado() {
		// An adapter that is validated online never reports an autocalculated amount.
		if (hasValidation())
			return false;
		Valor primerValor = this.getPrimerValor();
		return primerValor != null ? primerValor.isFormaDePagoSaldoCeroMontoAutocalculado() : false;
	}

	public void setMontoMaximo(BigDecimal montoMaximo) {
		this.montoMaximo = montoMaximo;
	}

	public BigDecimal getMontoMaximo() {
		return this.montoMaximo;
	}

	public void setPercepcionesIIBB(BigDecimal percepcionesIIBB) {
		this.percepcionesIIBB = percepcionesIIBB;
	}

	public BigDecimal getPercepcionesIIBB() {
		return this.percepcionesIIBB != null ? this.percepcionesIIBB : BigDecimal.ZERO;
	}

	public void setPercepcionesIVA(BigDecimal percepcionesIVA) {
		this.percepcionesIVA = percepcionesIVA;
	}

	public BigDecimal getPercepcionesIVA() {
		return this.percepcionesIVA != null ? this.percepcionesIVA : BigDecimal.ZERO;
	}

	public void setFormaDePagoFinalNoEditable(boolean formaDePagoFinalNoEditable) {
		for (OperacionValor ov : this.operacionesValor) {
			ov.getValor().setFormaDePagoFinalNoEditable(formaDePagoFinalNoEditable);
		}
	}

	public boolean isFormaDePagoFinalNoEditable() {
		Valor primerValor = this.getPrimerValor();
		return primerValor != null ? primerValor.isFormaDePagoFinalNoEditable() : false;
	}

	public void setMontoForzadoPorUsuario(boolean montoForzadoPorUsuario) {
		for (OperacionValor ov : this.operacionesValor) {
			ov.getValor().setMontoForzadoPorUsuario(montoForzadoPorUsuario);
		}
	}

	public boolean isMontoForzadoPorUsuario() {
		Valor primerValor = this.getPrimerValor();
		return primerValor != null ? primerValor.isMontoForzadoPorUsuario() : false;
	}
	
	public boolean existsValidation() {
		// For credit-note operations with a voided counterpart, that counterpart's validation
		// decides; otherwise this adapter's own validation decides.
		OperacionValorAdapter ovaAnulado = getOperacionValorAdapterAnulado();
		if(isOperacionAnuladora() && ovaAnulado != null)
			return ovaAnulado.hasValidation();
		return hasValidation();
	}

	/**
	 * Indica si el primer valor fue validado online.
	 * Para Convenios requiere ademas un ReciboCliente como comprobante o algun item con codigo de autorizacion.
	 * @return
	 */
	public boolean hasValidation() {
		Valor valor = this.getPrimerValor();
		// Without a first value the result is false. Types other than
		// ReciboCliente, Bono and Convenio always return false, even when validated online.
		boolean validadoOnline = valor != null && valor.isValidadoOnline();

		if (valor instanceof ReciboCliente) {
			return validadoOnline;
		} else if (valor instanceof Bono) {
			return validadoOnline;
		} else if (valor != null && valor instanceof Convenio){
			Convenio convenio = ((Convenio)valor);

			if (validadoOnline) {
				// A validated Convenio counts if its comprobante is a ReciboCliente, or else if
				// any of its items has a non-blank authorization code.
				if (convenio.getComprobante() instanceof ReciboCliente) {
					return true;
				} else {
					for (ItemConvenio ic : convenio.getItemsConvenio()) {
						if (StringUtils.isNotBlank(ic.getCodigoAutorizacion())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	
	/**
	 * Elimina el item con el número de ocurrencia recibido.
	 * @param nroItem
	 * @return
	 */
	public ItemValor removeItem(Short nroItem) {
			// Only comprobantes allow removing items. The item is looked up in and removed from
			// the first value.
			if (!this.isComprobante()) throw new IllegalArgumentException("Sólo se puede eliminar un ítem desde el Comprobante.");
			// Returns the item it looked up so callers can act on what was removed.
			ItemValor itemValor = this.findItemPrimerValor(nroItem);  
			this.getPrimerValor().removeItemValor(itemValor);
			return itemValor;
	}
	
	
	/**
	 * Indicates whether this value can be edited by the user.
	 *
	 * @return true
	 */
	public boolean isEditable() {
		return true;
	}


	public boolean isEliminable() {
		// Tarjeta cliente entities are always removable; for others isEditable decides.
		if (getEntidad().isTipoEntidadTarjetaCliente()) return true;
		return isEditable();
	}
	
	@Override
	public Object clone() {
		// After Basic's clone, the core manager reference and the logger are set on the clone.
		OperacionValorAdapter clone = (OperacionValorAdapter)super.clone();
		clone.coreManager = coreManager;
		clone.setLogger(this.getLogger());
		return clone;
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines Basic's hash with the list's hash. Because adding values changes the hash, an
		// adapter should not be held in a hash-based set while values are still being added.
		int result = super.hashCode();
		
		result = prime * result
				+ ((operacionesValor == null) ? 0 : operacionesValor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Equality needs Basic's equals to pass and the value lists to be equal in order.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof OperacionValorAdapter))
			return false;
		OperacionValorAdapter other = (OperacionValorAdapter) obj;
		 if (operacionesValor == null) {
			if (other.operacionesValor != null)
				return false;
		} else if (!operacionesValor.equals(other.operacionesValor))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// Calls getEntidad and getMontoPrincipal, so it triggers their fallbacks and sums.
		return (this.getValorUnico() != null ? "tv: " + this.getValorUnico().getTipoValor().getDescripcion()	: "" ) + " " + 
		       (this.getEntidad() != null ? "en: " + this.getEntidad().getNombre() : "")	+ " $" + this.getMontoPrincipal();
	}

	public int getCantidadFilas(){
		int cantidadFilas = 0;
		// Counts every item across all values; getCantidadTroqueles returns the same count.
		for (OperacionValor ov : this.operacionesValor) {
			for (ItemValor iv : ov.getValor().getItemsValor()) {
				cantidadFilas++;
			}
		}
		return cantidadFilas;
	}
	
	public int getCantidadTroqueles(){
		return this.getCantidadFilas();	
	}
	
	public BigDecimal getCantidadProductos(){
		BigDecimal cantidadProductos = BigDecimal.ZERO;
		for (OperacionValor ov : this.operacionesValor) {
			for (ItemValor iv : ov.getValor().getItemsValor()) {
				// Adds each item's cantidad across all values.
				cantidadProductos = cantidadProductos.add(iv.getCantidad());	
			}
		}
		return cantidadProductos;
	}
	
	public BigDecimal getTotalDescuentoItem(){
		BigDecimal totalDescuentoItem = BigDecimal.ZERO;
		// Same sum as getDescuentoGentileza, but non-comprobantes get zero instead of an
		// exception.
		if(isComprobante()){
			for (OperacionValor ov : this.operacionesValor) {
				for (ItemValor iv : ov.getValor().getItemsValor()) {
					if (null != iv.getDescuento()) {
						totalDescuentoItem = totalDescuentoItem.add(iv.getDescuento());	
					}
				}
			}
		}else{
			return totalDescuentoItem;
		}
		return totalDescuentoItem;
	}

	
	
	 /**
	  *  Devuelve la suma de los descuentos gentileza y general del item
	  * @param nroItem
	  * @return
	  */
	 public BigDecimal getCoberturasYDescuentos(Short nroItem) {
		
		// Throws for non-comprobantes through getDescuentoGentileza.
		BigDecimal importeCoberturasYDescuentos = getDescuentoGentileza(nroItem)
				.add(getDescuentoGeneral(nroItem));
		
		return importeCoberturasYDescuentos;
	}
	
	public BigDecimal getCoberturaYDescuentoUnitario(Short nroItem) {
		// For example, 30.00 of coberturas over a cantidad of 4 gives 7.50000, with 5 decimals
		// HALF_UP. A null or zero cantidad makes the division throw.
		return (getCoberturasYDescuentos(nroItem)).divide(getCantidad(nroItem),5,RoundingMode.HALF_UP);
	}
	
	
	/**
	 * Consulta al OperacionManager si se debe eliminar la primera OperacionValor.
	 * @return
	 */
	public boolean seDebeEliminar() {
		// Passes the first value, which is null when the adapter is empty.
		return coreManager.getOperacionManager().seDebeEliminar(getPrimeraOperacionValor());
	}
	
}
