/*
 * Holds one operation as a set of OperacionValor links to Valor objects, one of them marked as the
 * comprobante, plus flags, limits, price context and message sets. Links are added and removed
 * through a lazily created insertion-ordered set that is stored back in the parent class, so the
 * inherited getters and these add and remove methods share one instance. The query methods walk
 * that set, skip the comprobante link and filter by kind of Valor to return convenios, payment
 * methods or related values. Price handling combines the operation type with any budget or basket
 * valor to choose between updating prices, keeping them or asking the user, and caches the answer
 * once known.
 */
package com.brinovik.ftpos.operaciones.modelo;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.valores.comprobante.modelo.Anulador;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.operaciones.IOperacion;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.stock.modelo.exception.ModificaStockSinDefinirException;
import com.brinovik.ftweb.valores.IFactura;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Transient;

public class Operacion extends OperacionBase implements IOperacion{	
	 	
	private static final long serialVersionUID = 7605632840447485082L;
	private Long idTipoOperacion;
	private PuestoVentaThin puestoVenta;
	
	/**
	 * Narrows the parent's set by an unchecked cast and returns whatever the parent holds, which
	 * can still be null before the first add, unlike getSuperOperacionesValor.
	 */
	@Override
	public Set<OperacionValor> getOperacionesValor() {
		return (Set<OperacionValor>) super.getOperacionesValor();
	}

	/**
	 * Builds a link pointing back to this operation without adding it to the set.
	 */
	public OperacionValor createOperacionValor(Valor valor) {
		return new OperacionValor(this, valor);
	}	
	
	public OperacionValor addOperacionValor(Valor valor) {
		return addOperacionValor(valor, false);
	}
	
	/**
	 * The set decides duplicates, so when an equal link is already present this returns null and
	 * the comprobante mark is never applied; otherwise the new link is marked and returned.
	 */
	public OperacionValor addOperacionValor(Valor valor, boolean comprobante) {
		OperacionValor ov = createOperacionValor(valor);
		boolean added = getSuperOperacionesValor().add(ov);
		if (!added) return null;
		ov.setComprobante(comprobante);
		return ov;
	}
	
	/**
	 * Agrega el OperacionValor sin modificar su marca de comprobante.
	 * @param operacionValor
	 * @return
	 */
	public boolean addOperacionValor(OperacionValor operacionValor) {
		// Returns false when an equal link is already in the set.
		return getSuperOperacionesValor().add(operacionValor);
	}
	
	/**
	 * Removes only from the live set; it does not record the link in operacionesValorEliminadas,
	 * which is filled through addOperacionValorEliminada.
	 */
	public boolean removeOperacionValor(OperacionValor operacionValor) {
		return getSuperOperacionesValor().remove(operacionValor);
	}
	
	public boolean removeAllOperacionValor(Collection<OperacionValor> operacionesValor) {
		return getSuperOperacionesValor().removeAll(operacionesValor);
	}
	
	/**
	 * A LinkedHashSet keeps insertion order, which every list built by the queries below inherits;
	 * storing it through setOperacionesValor makes later getOperacionesValor calls see this same
	 * instance.
	 */
	private Set<OperacionValor> getSuperOperacionesValor() {
		Set<OperacionValor> operacionesValor = (Set<OperacionValor>) super.getOperacionesValor();
		if (operacionesValor == null) {
			operacionesValor = new LinkedHashSet<OperacionValor>();
			setOperacionesValor(operacionesValor);
		}
		return operacionesValor;
	}	
	
	@Override
	public TipoOperacion getTipoOperacion() {
		return (TipoOperacion) super.getTipoOperacion();
	}
	
	/**
	 * setComprobante and isOperacionValidadaOnline call methods on this result directly, so they
	 * need the comprobante link to exist.
	 */
	@Override
	public OperacionValor getOperacionValorComprobante() {
		return (OperacionValor) super.getOperacionValorComprobante();
	}
	
	public OperacionValor getOperacionValor(Valor valor) {
		return (OperacionValor) super.getOperacionValor(valor);
	}
		
	@Override
	public OperacionValor findOperacionValor(Long idValor) {
		return (OperacionValor) super.findOperacionValor(idValor);
	}
	 	
	/**
	 * Unchecked cast: the element type is not verified here, and the loops in this class treat
	 * every element as an OperacionValor.
	 */
	@Override
	public void setOperacionesValor(Set< ? extends OperacionValorBase> _operacionValor) {
		super.setOperacionesValor(( Set<OperacionValor>)_operacionValor);
	}
	   
	public Long getIdTipoOperacion() {
		return idTipoOperacion;
	}

	/**
	 * Also passes the id to the parent's discriminator, so both stay equal when set through this
	 * setter.
	 */
	public void setIdTipoOperacion(Long idTipoOperacion) {
		this.idTipoOperacion = idTipoOperacion;
		setDiscriminador(idTipoOperacion);
	}

	/**
	 * Asigna el comprobante a la OV comprobante; si es un anulador de otro comprobante, marca la operación como anulación.
	 * @param comprobante
	 */
	public void setComprobante(Valor comprobante) {
		// The comprobante link must already exist. The anulacion flag is only raised here, never
		// cleared: an Anulador pointing to another comprobante sets it, while an Anulador whose
		// getComprobante is null leaves it unchanged.
		getOperacionValorComprobante().setValor(comprobante);		
		if (comprobante instanceof Anulador && comprobante.getComprobante() != null) {
			setAnulacion(true);
		}
	}
	
	@Override
	public Valor getComprobante() {
		return (Valor) super.getComprobante();
	}
	
	/**
	 * Retorna true si está anulando un comprobante o es una anulación que ignora un temporal.
	 * @return
	 */
	public boolean isAnulacionDeComprobante() {
		// Needs a comprobante; true either for an anulador that references another comprobante or
		// for an operation flagged as anulacion that also ignores the temporal.
		if ((getComprobante().isAnulador() && getComprobante().getComprobante() != null ) ||
				(isAnulacion() && isIgnoraTemporal())) return true;
		return false;
	}
	
	public IFactura getFactura() {
		Valor comprobante = getComprobante();
		// instanceof is false for null, so a missing comprobante also yields null.
		if (!(comprobante instanceof IFactura)) return null;
		return (IFactura)comprobante;
	}

	public void addObservacion(String observacion) {
		// A null text is treated as empty and each piece is appended with no separator, so adding
		// "A" then "B" gives "AB".
		if (getObservaciones() == null) setObservaciones("");
		setObservaciones(getObservaciones() + observacion);
	}

	/**
	 * @return true si el modo de carga es pago múltiple o cobro múltiple.
	 */
	public boolean isSaldaItemsLiquidacion() {
		// Calls equals on the modo de carga, so the operation type and its modo de carga must be
		// set.
		if (getTipoOperacion().getModoCarga().equals(TipoOperacionBase.MODO_CARGA_PAGO_MULTIPLE) ||
				getTipoOperacion().getModoCarga().equals(TipoOperacion.MODO_CARGA_COBRO_MULTIPLE)) return true; 			
		return false;
	}

	/**
	 * Retorna los items de valor que afectan el stock
	 * @return
	 * @throws ModificaStockSinDefinirException
	 */
	@Deprecated
	public Set<? extends ItemValor> getItemsValorStock() throws ModificaStockSinDefinirException {
		// Returns the items of the first link, in set order, whose modificaStock differs from
		// IGUAL and ignores later links; an empty set or all links at IGUAL throws.
		for (OperacionValorBase ov : super.getOperacionesValor()) {
			if (!ov.getModificaStock().equals(TipoOperacion.IGUAL)) {				
				return ov.getValor().getItemsValor();
			}			
		}
		throw new ModificaStockSinDefinirException();
	}

	public String getIdOperacionStr() {
		// Fixed string used while the operation has no id.
		if (getId() == null) return "99999999";
		return getId().toString();
	}
	
	/**
	 * Only 7-digit short ids get padded: 1234567 gives F1101234567, 12345678 gives F1112345678,
	 * and shorter ids are not padded. getIdCorto must be non-null.
	 */
	public String getCodigoBarra() {
		//Si el id corto tiene 7 dígitos, le agrega un cero adelante.
		return "F11"+ (getIdCorto().toString().length() == 7 ? "0" : "")+getIdCorto().toString();
	}
	
	/**
	 *  Codigo de barra de la operacion con prefijo XX.
	*/
	public String getCodigoBarraB4200() {
		//Si el id corto tiene 7 dígitos, le agrega un cero adelante.
		return "XXF11"+ (getIdCorto().toString().length() == 7 ? "0" : "")+getIdCorto().toString();
	}
	
	/**
	 * Throws on every call on this class, naming the runtime class in the message.
	 */
	public String getIdEventoTrazable() {
		throw new IllegalAccessError("Evento Trazable no implementado en esta operación! "+getClass());
	}
	
	public PuestoVentaThin getPuestoVenta() {
		return puestoVenta;
	}

	public void setPuestoVenta(PuestoVentaThin puestoVenta) {
		this.puestoVenta = puestoVenta;
	}
	
	/**
	 * Defaults to true; the flags below default to false.
	 */
	private transient boolean imprimeNoFiscales = true;
	public boolean isImprimeNoFiscales() {
		return imprimeNoFiscales;
	}

	public void setImprimeNoFiscales(boolean imprimeNoFiscales) {
		this.imprimeNoFiscales = imprimeNoFiscales;
	}

	/**
	 * Raised by setComprobante or setAnulacion and read by isAnulacionDeComprobante and
	 * getFormasDePagoOV.
	 */
	private transient boolean anulacion = false;
	private transient boolean reimpresion = false;
	/**
	 * operacionOriginal and idOperacionOriginal are set separately; setting one does not update
	 * the other.
	 */
	private transient Operacion operacionOriginal;
	private transient Long idOperacionOriginal;
	
	//Objetos extra asociados a la operacion.
	private transient Collection<Object> objetosAdicionales = new ArrayList<Object>();
	/**
	 * Unlike the neighbouring flags, cajaThin and numeroRendicion are not marked transient.
	 */
	private EntidadThin cajaThin;
	
	
	/**
	 * Agrega un objeto adicional.
	 * @param objetoAdicional
	 */
	public void addObjetoAdicional(Object objetoAdicional) {
		// The list keeps order and duplicates; both add methods append to the same list.
		objetosAdicionales.add(objetoAdicional);
	}
	
	public void addObjetosAdicionales(Collection<? extends Object> objetosAdicionales) {
		this.objetosAdicionales.addAll(objetosAdicionales);
	}
	
	/**
	 * Returns the live list, so changes made by the caller affect this operation.
	 */
	public Collection<Object> getObjetosAdicionales() {
		return objetosAdicionales;
	}
	 
	private String numeroRendicion;

	@Deprecated
	public String getNumeroRendicion() {
		return numeroRendicion;
	}

	@Deprecated
	public void setNumeroRendicion(String numeroRendicion) {
		this.numeroRendicion = numeroRendicion;
	}
	
	public void setAnulacion(boolean anulacion) {
		this.anulacion = anulacion;
	}
	
	public boolean isAnulacion() {
		return this.anulacion;
	}
	
	public void setReimpresion(boolean reimpresion) {
		this.reimpresion = reimpresion;
	}
	
	public boolean isReimpresion() {
		return this.reimpresion;
	}

	/**
	 * Result of getTratamientoPrecios; USUARIO_DECIDE_SI_ACTUALIZA is the case that leaves
	 * actualizarPrecios undecided.
	 */
	public enum TratamientoPrecios {
		ACTUALIZAR,
		RESPETAR_ORIGINALES,
		USUARIO_DECIDE_SI_ACTUALIZA
	}

	public void setOperacionOriginal(Operacion operacionOriginal) {
		this.operacionOriginal = operacionOriginal;
	}
	
	public Operacion getOperacionOriginal() {
		return this.operacionOriginal;
	}
	
	public EntidadThin getCajaThin() {
		return cajaThin;
	}

	public void setCajaThin(EntidadThin cajaThin) {
		this.cajaThin = cajaThin;
	}
	
	/**
	 * These limits start at zero and only store what callers set; nothing in this class checks
	 * items against them.
	 */
	private transient BigDecimal importeMaximo = BigDecimal.ZERO;
	private transient int cantMaximaItems = 0;
	private transient BigDecimal cantMaximaUnidadesPorItem = BigDecimal.ZERO;
	/**
	 * A Boolean, so the setter can store null and isItemsEditables then returns null.
	 */
	private transient Boolean itemsEditables = true;
	
	/**
	 * Contiene las OVs que se eliminan en un Edit.
	 */
	private final Set<OperacionValor> operacionesValorEliminadas = new LinkedHashSet<OperacionValor>();
			
	public Boolean isItemsEditables() {
		return itemsEditables;
	}

	public void setItemsEditables(Boolean itemsEditables) {
		this.itemsEditables = itemsEditables;
	}

	public void setImporteMaximo(BigDecimal importeMaximo) {
		this.importeMaximo = importeMaximo;
	}

	public BigDecimal getImporteMaximo() {
		return importeMaximo;
	}

	public void setCantMaximaItems(int cantMaximaItems) {
		this.cantMaximaItems = cantMaximaItems;
	}

	public int getCantMaximaItems() {
		return cantMaximaItems;
	}

	public void setCantMaximaUnidadesPorItem(BigDecimal cantMaximaUnidadesPorItem) {
		this.cantMaximaUnidadesPorItem = cantMaximaUnidadesPorItem;
	}

	public BigDecimal getCantMaximaUnidadesPorItem() {
		return cantMaximaUnidadesPorItem;
	}


	private transient boolean rescateTemporal=false;

	public boolean isRescateTemporal() {
		return rescateTemporal;
	}

	public void setRescateTemporal(boolean rescateTemporal) {
		this.rescateTemporal = rescateTemporal;
	} 

		
	//Con esto se puede saber si un remito se usa sólo para ajustar el stock trazable.
	private transient boolean ajustaStockTrazable = false;
	public boolean isAjustaStockTrazable() {
		return ajustaStockTrazable;
	}

	public void setAjustaStockTrazable(boolean ajustaStockTrazable) {
		this.ajustaStockTrazable = ajustaStockTrazable;
	}

	private transient boolean noVolverAPreguntarVencimientoTz = false; 

	public boolean isNoVolverAPreguntarVencimientoTz() {
		return noVolverAPreguntarVencimientoTz;
	}

	public void setNoVolverAPreguntarVencimientoTz(boolean noVolverAPreguntarVencimientoTz) {
		this.noVolverAPreguntarVencimientoTz = noVolverAPreguntarVencimientoTz;
	}
	
	/**
	 * Retorna las OVs de la operación cuyo valor es un Convenio no anulado.
	 * @return
	 */
	public List<OperacionValor> getConveniosOV() {
		// Keeps set order and excludes the comprobante link, values that are not Convenio
		// instances and annulled convenios.
		List<OperacionValor> convenios = new ArrayList<OperacionValor>();
		for (OperacionValor ov: getOperacionesValor()) {
			if (ov.getComprobante()) continue;
			
			Valor valor = ov.getValor();
			if (!(valor instanceof Convenio) || valor.isAnulado()) continue;
			
			convenios.add(ov);	
		}
	
		return convenios;
	}	
	
	public List<Convenio> getConvenios() {
		List<Convenio> convenios = new ArrayList<Convenio>();
		// getConveniosOV keeps only Convenio instances, so each cast matches.
		for (OperacionValor ov: getConveniosOV()) {
			convenios.add((Convenio)ov.getValor());
		}
		return convenios;
	}	
	
	/**
	 * Retorna los valores que son Formas de Pago, Recetas, Convenios o Promociones.
	 * @param conRecetas
	 * @param conConvenios
	 * @param conPromociones
	 * @return
	 */
	public List<OperacionValor> getFormasDePagoOV(boolean conRecetas, boolean conConvenios, boolean conPromociones) {
		List<OperacionValor> formasDePago = new ArrayList<OperacionValor>();
		// Builds the payment list in set order; the three flags widen it beyond
		// AbstractFormaDePago to recetas, convenios and promociones.
		for (OperacionValor ov: getOperacionesValor()) {
			if (ov.getComprobante()) continue;
			
			Valor valor = ov.getValor();
			// Depends only on the operation, not on the link: true for a credit-note subclass, for
			// the anulacion flag or when the comprobante is an anulador, so a comprobante must
			// exist.
			boolean isAnulacion = this instanceof OperacionVentaNotaCredito || isAnulacion() || getComprobante().isAnulador();
			boolean esReceta = valor instanceof Receta;
			// Convenios are recognised here by tipo valor id, not by class as in getConveniosOV.
			boolean esConvenio = Convenio.TIPO_VALOR_CONVENIO.equals(valor.getTipoValor().getId());
			boolean esPromocion = valor instanceof Promocion;
			boolean esFormaPago = valor instanceof AbstractFormaDePago;
			// A link is skipped when it is neither a forma de pago nor an enabled extra kind; the
			// second clause reduces to skipping annulled values only in an annulment context, so a
			// normal sale still keeps annulled values. Example: with conConvenios true, a
			// non-annulled convenio is kept, while in a credit note an annulled forma de pago is
			// dropped.
			if ((!esFormaPago && (!conRecetas || !esReceta) && (!conConvenios || !esConvenio) && (!conPromociones || !esPromocion))
					|| (isAnulacion && (!isAnulacion || valor.isAnulado()))) continue;
			
			formasDePago.add(ov);	
		}
	
		return formasDePago;
	}	
	
	public List<AbstractFormaDePago> getFormasDePago() {
		List<AbstractFormaDePago> formasDePago = new ArrayList<AbstractFormaDePago>();
		// With every flag false only AbstractFormaDePago instances pass the filter, so each cast
		// matches.
		for (OperacionValor ov: getFormasDePagoOV(false, false, false)) {
			formasDePago.add((AbstractFormaDePago)ov.getValor());
		}
		return formasDePago;
	}	
	
	public List<Convenio> getFormasDePagoMasRecetas() {
		List<Convenio> formasDePagoMasRecetas = new ArrayList<Convenio>();
		// Recetas are added to the filter, and each resulting value is cast to Convenio.
		for (OperacionValor ov: getFormasDePagoOV(true, false, false)) {
			formasDePagoMasRecetas.add((Convenio)ov.getValor());
		}
		return formasDePagoMasRecetas;
	}	 
	
	/**
	 * Devuelve los valores (formas de pago, convenios y promociones) que pueden tomar la fecha de emisión de la operación.
	 * @return
	 */
	public List<Valor> getValoresAPisarFecha() {
		List<Valor> valoresHijos = new ArrayList<Valor>(); 
		// Convenios and promociones are added to the filter; recetas are not.
		for (OperacionValor ov: getFormasDePagoOV(false, true, true)) {
			valoresHijos.add(ov.getValor());
		}
		return valoresHijos;
	}	 
	
	/**
	 * Si tiene algún convenio (o más) validados onLine.
	 * @return
	 */
	public boolean isValidadaOnline() {
		// Stops at the first convenio validated online; no convenios gives false.
		for (Convenio convenio: getConvenios()) {
			if (convenio.isValidadoOnline()) return true;
		}
		return false;
	}
	
	public boolean isOperacionValidadaOnline() {
		// Checks the comprobante's valor rather than the convenios checked by isValidadaOnline.
		if (getOperacionValorComprobante().getValor().isValidadoOnline()) return true;
		return false;		
	}	

	public BigDecimal getTotalFormasDePago() {
		BigDecimal totalFormasDePago = BigDecimal.ZERO;
		// Sums montoPrincipal of each forma de pago; an empty list gives ZERO, and each amount
		// must be non-null.
		for (AbstractFormaDePago fp: getFormasDePago()) {
			totalFormasDePago = totalFormasDePago.add(fp.getMontoPrincipal());
		}
		return totalFormasDePago;
	}
	
	/**
	 * Null means undecided; debeActualizarPrecios fills it in and setActualizarPrecios overrides
	 * it.
	 */
	private transient Boolean actualizarPrecios;
	/**
	 * HashSets drop duplicate messages and keep no order; the getters return the live sets and
	 * nothing here clears them.
	 */
	final private Set<String> warning = new HashSet<String>();
	final private Set<String> warningPopUp = new HashSet<String>();	
	final private Set<String> error = new HashSet<String>();
	
	public Set<String> getWarning() {
		return warning;
	}
	
	public void addWarning(String warning) {
		this.warning.add(warning);
	}
	
	public void addWarningPopUp(String warningPopUp) {
		this.warningPopUp.add(warningPopUp);
	}	
	
	public Set<String> getWarningPopUp(){
		return warningPopUp;
	}
	
	public Set<String> getError() {
		return error;
	}
	
	public void addError(String error) {
		this.error.add(error);
	}

	/**
	 * Price-type context that this class only stores for callers.
	 */
	private transient NodoPorEntidad.TipoPrecio tipoPrecioVentaConfigurado;
	private transient Nodo nodoConTipoPrecio;
	private transient NodoPorEntidad nodoPorEntidadConTipoPrecio;
	private transient ObraSocial obraSocialConTipoPrecioSugeridoEnNxOS;

	public NodoPorEntidad.TipoPrecio getTipoPrecioVentaConfigurado() {
		return tipoPrecioVentaConfigurado;
	}

	public void setTipoPrecioVentaConfigurado(NodoPorEntidad.TipoPrecio tipoPrecioVentaConfigurado) {
		this.tipoPrecioVentaConfigurado = tipoPrecioVentaConfigurado;
	}

	public Nodo getNodoConTipoPrecio() {
		return nodoConTipoPrecio;
	}

	public void setNodoConTipoPrecio(Nodo nodoConTipoPrecio) {
		this.nodoConTipoPrecio = nodoConTipoPrecio;
	}

	public NodoPorEntidad getNodoPorEntidadConTipoPrecio() {
		return nodoPorEntidadConTipoPrecio;
	}

	public void setNodoPorEntidadConTipoPrecio(NodoPorEntidad nodoPorEntidadConTipoPrecio) {
		this.nodoPorEntidadConTipoPrecio = nodoPorEntidadConTipoPrecio;
	}

	public ObraSocial getObraSocialConTipoPrecioSugeridoEnNxOS() {
		return obraSocialConTipoPrecioSugeridoEnNxOS;
	}

	public void setObraSocialConTipoPrecioSugeridoEnNxOS(ObraSocial obraSocialConTipoPrecioSugeridoEnNxOS) {
		this.obraSocialConTipoPrecioSugeridoEnNxOS = obraSocialConTipoPrecioSugeridoEnNxOS;
	}
	
	public TratamientoPrecios getTratamientoPrecios() {
		Long idTipoOp = getTipoOperacion().getId();
		ValorBase presupuesto = getValor(TipoValor.ID_PRESUPUESTO);
		// A budget transmitted through the web decides first and forces ACTUALIZAR regardless of
		// operation type.
		boolean presupuestoDeCC = presupuesto != null ? presupuesto.isTipoTransmisionWeb() : false;
		
		if(presupuestoDeCC) return TratamientoPrecios.ACTUALIZAR;
		
		boolean emitirPresupuesto = TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOp);
		boolean emitirRemito = TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOp);
		boolean hayPresupuesto = presupuesto != null;
		boolean emitirRemitoBasadoEnPresupuesto = emitirRemito && hayPresupuesto;
		
		// Example: emitting a remito with a non-web budget asks the user, while the same remito
		// without any budget falls through to ACTUALIZAR below.
		if(emitirPresupuesto || emitirRemitoBasadoEnPresupuesto) return TratamientoPrecios.USUARIO_DECIDE_SI_ACTUALIZA;
		
		boolean generarCanasto = TipoOperacion.ID_GENERAR_CANASTO.equals(idTipoOp);
		boolean hayCanasto = getValor(TipoValor.ID_CANASTO) != null;
		boolean emitirRemitoNoBasadoEnPresupuesto = emitirRemito && !hayPresupuesto;
		// A basket present in any operation other than generating the basket itself forces updated
		// prices; anything left keeps the original prices.
		boolean emitirXDesdeCanasto = !generarCanasto && hayCanasto;
		
		if(emitirRemitoNoBasadoEnPresupuesto || emitirXDesdeCanasto) return TratamientoPrecios.ACTUALIZAR;
		
		return TratamientoPrecios.RESPETAR_ORIGINALES;
	}
	
	public Boolean debeActualizarPrecios() {
		// A cached or user-set answer wins over the computed treatment; for
		// USUARIO_DECIDE_SI_ACTUALIZA nothing is stored, so it stays null and is recomputed on
		// each call until setActualizarPrecios is called.
		if(actualizarPrecios != null) return actualizarPrecios;
		TratamientoPrecios tratamientoPrecios = getTratamientoPrecios();
		if(TratamientoPrecios.ACTUALIZAR.equals(tratamientoPrecios)) actualizarPrecios = true;
		else if(TratamientoPrecios.RESPETAR_ORIGINALES.equals(tratamientoPrecios)) actualizarPrecios = false;
		return actualizarPrecios;
	}
	
	public boolean preguntarSiActualizaPrecios() {
		// True only while no decision exists, either computed or set by the user.
		if(debeActualizarPrecios() == null) return true;
		return false;
	}
	
	/**
	 * Establece un valor a la pregunta si actualiza o no los precios de la operación.
	 * Pisa el actual.
	 * @param actualizarPrecios
	 */
	public void setActualizarPrecios(boolean actualizarPrecios) {
		this.actualizarPrecios = actualizarPrecios;
	}

	/**
	 * @return true si es un presupuesto.
	 */
	public boolean isComprobantePresupuesto() {
		return isComprobanteTipoValor(TipoValor.ID_PRESUPUESTO);
	}

	/**
	 * @return true si es un remito.
	 */
	public boolean isComprobanteRemito() {
		return isComprobanteTipoValor(TipoValor.ID_REMITO_A_CLIENTE);
	}

	/**
	 * @return true si es un encargo.
	 */
	public boolean isComprobanteEncargo() {
		return isComprobanteTipoValor(TipoValor.ID_ENCARGO_CLIENTE_POS);
	}

	/**
	 * Calls equals on idTipoValor, so it must be non-null, and the comprobante and its tipo valor
	 * must be present.
	 */
	public boolean isComprobanteTipoValor(Long idTipoValor) {
		return idTipoValor.equals(getComprobante().getTipoValor().getId());
	}

	/**
	 * Records links removed during an edit, apart from the live set; the LinkedHashSet keeps
	 * removal order and drops duplicates.
	 */
	public void addOperacionValorEliminada(OperacionValor ov) {
		operacionesValorEliminadas.add(ov);
	}

	public Set<OperacionValor> getOperacionesValorEliminadas() {
		return operacionesValorEliminadas;
	}

	/**
	 * Busca todos los valores asociados de un tipo de valor.
	 * @param idTipoValor
	 * @return
	 */
	public List<Valor> buscarValoresAsociados(Long idTipoValor) {
		List<Valor> valores = new ArrayList<Valor>();
		for(OperacionValor ov : getOperacionesValor()) {
			// Skips the comprobante link and values without an id, so unsaved values are never
			// returned.
			if(ov.getComprobante()) continue;
			
			if(idTipoValor.equals(ov.getValor().getTipoValor().getId()) && ov.getValor().getId() != null) {
				valores.add(ov.getValor());
			}
		}
		return valores;
	}

	public boolean isReciboACliente() {
		return isComprobanteTipoValor(TipoValor.ID_RECIBO_A_CLIENTE);
	}

	public boolean isAnulacionReciboACliente() {
		return isComprobanteTipoValor(TipoValor.ID_ANULACION_RECIBO_CLIENTE);
	}

	private transient boolean ignoraTemporal=false;
	public boolean isIgnoraTemporal() {
		return ignoraTemporal;
	}

	public void setIgnoraTemporal(boolean ignoraTemporal) {
		this.ignoraTemporal = ignoraTemporal;
	}
	//TODO: eliminar?
	private transient BigDecimal saldoEfectivoTemp;
	/**
	 * A null stored value reads as ZERO.
	 */
	public BigDecimal getSaldoEfectivoTemp() {
		return saldoEfectivoTemp != null ? saldoEfectivoTemp : BigDecimal.ZERO;
	}

	public void setSaldoEfectivoTemp(BigDecimal saldoEfectivoTemp) {
		this.saldoEfectivoTemp = saldoEfectivoTemp;
	}

	private transient boolean controlado = false;
	public boolean isControlado() {
		return controlado;
	}

	public void setControlado(boolean controlado) {
		this.controlado = controlado;
	}	
	
	public void setPreparar(Boolean preparar) {
		this.preparar = preparar;
	}
	
	public Boolean isPreparar() {
		return preparar;
	}
	/**
	 * Null by default, so isPreparar can return null until set.
	 */
	private transient Boolean preparar;
	
	private transient Set<Valor> valoresRelacionadosTransient = new HashSet<Valor>();
	
	@Transient
	public Set<Valor> getValoresRelacionadosTransient() {
		return valoresRelacionadosTransient;
	}

	public void setValoresRelacionadosTransient(Set<Valor> valoresRelacionadosTransient) {
		this.valoresRelacionadosTransient = valoresRelacionadosTransient;
	}

	/**
	 * Defaults to true, unlike most flags here.
	 */
	private transient boolean ignoreErroresContables = true;
	
	@Transient
	public boolean isIgnoreErroresContables() {
		return ignoreErroresContables;
	}

	public void setIgnoreErroresContables(boolean ignoreErroresContables) {
		this.ignoreErroresContables = ignoreErroresContables;
	}

	public Long getIdOperacionOriginal() {
		return idOperacionOriginal;
	}

	public void setIdOperacionOriginal(Long idOperacionOriginal) {
		this.idOperacionOriginal = idOperacionOriginal;
	}

	private transient boolean refacturacion = false;
	
	public boolean isRefacturacion() {
		return refacturacion;
	}

	public void setRefacturacion(boolean refacturacion) {
		this.refacturacion = refacturacion;
	}

	/**
	 * Si es una operación que fue editada en cc, la marca con la que se generó la edición.
	 */
	private String marcaEdicionCC;
	
	public String getMarcaEdicionCC() {
		return marcaEdicionCC;
	}

	public void setMarcaEdicionCC(String marcaEdicionCC) {
		this.marcaEdicionCC = marcaEdicionCC;
	}


	/**
	 * @return true si se debe pisar la fecha de emisión del comprobante.
	 */
	public boolean debePisarFechaEmisionComprobante() {
		// A manual emission type is checked first, then a vale POS comprobante; any other case
		// overwrites the emission date.
		if (getTipoOperacion().isTipoEmisionManual()) return false;
		if (TipoValorBase.ID_VALE_POS.equals(getComprobante().getTipoValor().getId())) return false;
		return true;
	}
	
	public short getOrdenMaximo() {
		// Starting at 0 means null or negative orders give 0; the comprobante link is included and
		// each link's valor must be non-null.
		short maxOrden = 0;
		for (OperacionValor ov: getOperacionesValor()) {
			Short orden = ov.getValor().getOrdenNumerico();
			if (orden != null && orden.shortValue() > maxOrden) maxOrden = orden;
		}
		return maxOrden;
	}
}
