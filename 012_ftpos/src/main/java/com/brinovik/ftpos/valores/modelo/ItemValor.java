/*
 * Models one line item of a Valor (a document inside an Operacion) on top of the shared base item.
 * It keeps the item in step with the convenio items and vale items that carry the same
 * numeroOcurrencia in the parent operation: changes to occurrence number, product and unit price
 * are pushed to them, and their discounts are added into this item's totals. It also holds origin
 * and destination relations to other items, collects removed relations and trazabilidad events for
 * later processing, and keeps label promotion data. The template getters choose between amounts
 * with and without IVA according to the comprobante letter.
 */
package com.brinovik.ftpos.valores.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IPrecioCalculado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.zweb.model.auditory.Auditable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most state added here is transient, so after deserialization only itemNumber,
 * prescriptoPorGenerico and itemValorPedido keep their values; relation sets, events, promo data
 * and flags come back null, false or zero, including the fields that are initialized on
 * declaration.
 */
public class ItemValor extends com.brinovik.ftweb.valores.modelo.ItemValor implements Auditable<Long> {

	private static final long serialVersionUID = -6414677125766125659L;

	/**
	 * Set only by agregarDescuentoAPrecioBase, together with the discounted price.
	 */
	protected transient ContratoConvenio contratoConvenioPrecioBase;
	
	/**
	 * Set only by the constructors and used as the hash code; the no-arg constructor leaves it at
	 * 0.
	 */
	private int itemNumber;
	/**
	 * Exposed publicly as the "editado" property through getEditado and setEditado.
	 */
	private Boolean prescriptoPorGenerico;
	
	private ItemValorPedido itemValorPedido;
	
	/**
	 * Both relation sets stay null until the first add, so callers of the getters must handle
	 * null; they become LinkedHashSets that keep insertion order.
	 */
	private transient Set<ItemValorRelacion> itemsValorRelacionOrigen;
	private transient Set<ItemValorRelacion> itemsValorRelacionDestino;
	/**
	 * Collects every relation passed to removeItemValorRelacionOrigen once an origin set exists,
	 * whether or not the remove succeeded.
	 */
	private transient Set<ItemValorRelacion> itemsValorRelacionOrigenEliminados;
	
	private transient EventoTrazabilidad eventoTrazabilidad;
	/**
	 * Created eagerly so removeEventoTrazabilidad can append without a null check.
	 */
	private transient List<EventoTrazabilidad> eventosTrazabilidadEliminados = new ArrayList<EventoTrazabilidad>();
	private transient BigDecimal rentabilidad;
	/**
	 * Independent of rentabilidad: setting a value does not mark it calculated, so callers set
	 * both.
	 */
	private transient boolean isCalculatedRentabilidad;
	
	private transient Collection<Object> objetosAdicionales = new ArrayList<Object>();
	private transient Collection<Object> objetosAdicionalesParaEliminar = new ArrayList<Object>();
	private transient IPrecioCalculado precioCalculado;
	
    private transient BigDecimal stockEnProveedor;
    private transient BigDecimal precioCostoConIva;
    
    /**
     * Read-only table from integer fault codes to display text, built once in the static block and
     * read through getTipoFalta.
     */
    private static final Map<Integer,String> codigosFatla;
    static
    {
        Map<Integer,String> codigos = new HashMap<Integer, String>();
        codigos.put(0,"Línea procesada Ok");
        codigos.put(5,"Normal");
        codigos.put(7,"Artículo sin Oferta");
        codigos.put(9,"Artículo sin Precio");
        codigos.put(11,"Stock insuficiente");
        codigos.put(12,"Cantidad insuficiente");
        codigos.put(13,"Artículo en Falta");
        codigos.put(15,"Artículo dado de Baja");
        codigos.put(17,"Artículo Restringido");
        codigos.put(19,"Artículo Requiere Vale Oficial");
        
        codigosFatla = Collections.unmodifiableMap(codigos);
    }
    
    
    /**
     * Unknown codes and null both give the fallback text, because HashMap.get(null) returns null
     * here; for example 11 gives "Stock insuficiente" and 8 gives "Tipo Falta no definido".
     */
    public String getTipoFalta(Integer codigo){
    	String codigoFalta = codigosFatla.get(codigo);
    	
    	return (codigoFalta!=null)?codigoFalta:"Tipo Falta no definido"; 
    	
    	}
    
    /**
     * Boxed and defaulting to false, but the setter accepts null, so callers should not unbox the
     * getter blindly.
     */
    private transient Boolean esDesdeLectorBarras = false;
    
    
    @Override
	public void setNumeroOcurrencia(Short numeroOcurrencia) {
		
		// The modifiers are found by the current occurrence number, so they must be updated before
		// super stores the new one; in the other order the lookup would use the new number and
		// miss them.
		try {
			for (ItemValor m : this.getItemsModificadores()) {
				m.setNumeroOcurrencia(numeroOcurrencia);
			}
		}catch (Exception e) {
			e.printStackTrace();
			getLogger().error(e);
		}
		
		super.setNumeroOcurrencia(numeroOcurrencia);
	}

	public void setRentabilidad(BigDecimal rentabilidad) {
		this.rentabilidad = rentabilidad;
	}

	public BigDecimal getRentabilidad() {
		return rentabilidad;
	}
	

	public boolean isCalculatedRentabilidad() {
		return isCalculatedRentabilidad;
	}
	
	public void setCalculatedRentabilidad(boolean isCalculatedRentabilidad) {
		this.isCalculatedRentabilidad = isCalculatedRentabilidad;
	}

	public void setItemsValorRelacionOrigen(Set<ItemValorRelacion> itemsValorRelacionOrigen) {
		this.itemsValorRelacionOrigen = itemsValorRelacionOrigen;
	}

	public Set<ItemValorRelacion> getItemsValorRelacionOrigen() {
		return itemsValorRelacionOrigen;
	}
	
	public Set<ItemValorRelacion> getItemsValorRelacionOrigenEliminados() {
		return itemsValorRelacionOrigenEliminados;
	}

	/**
	 * Builds a relation with the given item as origin and this item as destination. Only this
	 * item's origin set is updated, not the other item's destination set. Returns null when the
	 * set already holds an equal relation.
	 */
	public ItemValorRelacion addItemValorOrigen(ItemValor itemValorOrigen, BigDecimal cantidad, TipoRelacionItem tipoRelacionItem) {
		ItemValorRelacion ivRelOrigen = new ItemValorRelacion(itemValorOrigen, this, cantidad, tipoRelacionItem);
		if (getItemsValorRelacionOrigen() == null) {
			setItemsValorRelacionOrigen(new LinkedHashSet<ItemValorRelacion>());
		}
		boolean inserted = getItemsValorRelacionOrigen().add(ivRelOrigen);
		return (inserted) ? ivRelOrigen : null;	
	}

	/**
	 * Returns false and records nothing when the origin set was never created; otherwise the
	 * argument is recorded as removed first, and the result tells whether it was really in the
	 * set.
	 */
	public boolean removeItemValorRelacionOrigen(ItemValorRelacion itemValorRelacionOrigen) {
		if (getItemsValorRelacionOrigen() == null) { return false; }
		if (itemsValorRelacionOrigenEliminados == null) {
			itemsValorRelacionOrigenEliminados = new LinkedHashSet<ItemValorRelacion>();
		}
		itemsValorRelacionOrigenEliminados.add(itemValorRelacionOrigen);
		return getItemsValorRelacionOrigen().remove(itemValorRelacionOrigen);
	}
	
	public void setItemsValorRelacionDestino(Set<ItemValorRelacion> itemsValorRelacionDestino) {
		this.itemsValorRelacionDestino = itemsValorRelacionDestino;
	}

	public Set<ItemValorRelacion> getItemsValorRelacionDestino() {
		return itemsValorRelacionDestino;
	}

	/**
	 * Mirror of addItemValorOrigen with this item as origin; only this item's destination set
	 * changes.
	 */
	public ItemValorRelacion addItemValorDestino(ItemValor itemValorDestino, BigDecimal cantidad, TipoRelacionItem tipoRelacionItem) {
		ItemValorRelacion ivRelDestino = new ItemValorRelacion(this, itemValorDestino, cantidad, tipoRelacionItem);
		if (getItemsValorRelacionDestino() == null) {
			setItemsValorRelacionDestino(new LinkedHashSet<ItemValorRelacion>());
		}
		boolean inserted = getItemsValorRelacionDestino().add(ivRelDestino);
		return (inserted) ? ivRelDestino : null;	
	}


    /**
     * A relation matches when its origin item's Valor is the same object or both have equal
     * non-null ids, so unsaved valores match only by identity. The first match in insertion order
     * is returned.
     */
    public ItemValorRelacion findItemValorRelacionOrigen(Valor valorOrigen) {
        if (valorOrigen == null) { return null; }
        if (this.getItemsValorRelacionOrigen() == null) { return null; }

        for (ItemValorRelacion ivro : this.getItemsValorRelacionOrigen()) {
            Valor vo = ivro.getItemValorOrigen().getValor();
            if (vo == valorOrigen) { return ivro; }
            if (vo.getId() != null && valorOrigen.getId() != null
                    && vo.getId().equals(valorOrigen.getId())) { return ivro; }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, for null or empty input or when no origin set exists. The
     * continue only moves to the next valorOrigen, so a relation is added once for each entry of
     * valoresOrigen it matches.
     */
    public List<ItemValorRelacion> findItemsValorRelacionOrigen(Collection<Valor> valoresOrigen) {
    	if (valoresOrigen == null || valoresOrigen.isEmpty()) { return null; }
    	
    	if (this.getItemsValorRelacionOrigen() == null) { return null; }
    	
    	List<ItemValorRelacion> ivroList = new ArrayList<ItemValorRelacion>();
    	for (ItemValorRelacion ivro : this.getItemsValorRelacionOrigen()) {
	    	Valor vo = ivro.getItemValorOrigen().getValor();
	    	for (Valor valorOrigen : valoresOrigen) {
		    	if (vo == valorOrigen) { ivroList.add(ivro); continue; }
		    	if (vo.getId() != null && valorOrigen.getId() != null &&
		    			vo.getId().equals(valorOrigen.getId())) { ivroList.add(ivro); continue; }
	    	}
    	}
    	return ivroList;
    }
    
	/**
	 * Returns a new empty set when the item has no valor or operation, or when its own valor is a
	 * Convenio, so a convenio item gets no modifiers of its own.
	 */
	public Set<ItemConvenio> getItemsModificadores() {
		Set<ItemConvenio> itemsModificadores = new LinkedHashSet<ItemConvenio>();
		
		if (this.getValor() == null || this.getValor().getOperacionPadre() == null
				|| this.getValor() instanceof Convenio) {
			return itemsModificadores;
		}
		
		Operacion operacion = this.getValor().getOperacionPadre();
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor v = ov.getValor();
			if (v instanceof Convenio) {
				// Skips the OperacionValor flagged as the comprobante.
				if (ov.getComprobante()) { continue; }
				
				Convenio c = (Convenio) v;
				// In an annulling comprobante, annulled convenios do not contribute modifiers.
				if (operacion.getComprobante().isAnulador() && ov.getValor().isAnulado()) { 
					continue; 
				}
				
				// The convenio item is matched to this item by sharing its numeroOcurrencia.
				ItemConvenio ic = (ItemConvenio) c.findItemValor(this.getNumeroOcurrencia());
				if (ic != null) { itemsModificadores.add(ic); }
			}
		}
		
		return itemsModificadores;
	}

	/**
	 * Same pattern as getItemsModificadores, but over the operation's valores associated with the
	 * POS vale type; an item whose own valor is a vale gets an empty set.
	 */
	public Set<ItemValor> getItemsValeAsociados() {
		Set<ItemValor> itemsVale = new LinkedHashSet<ItemValor>();
		
		if (this.getValor() == null || this.getValor().getOperacionPadre() == null
				|| TipoValor.isTipoValorVale(this.getValor().getTipoValor().getId())) {
			return itemsVale;
		}
		
		Operacion operacion = this.getValor().getOperacionPadre();
		for (Valor vale : operacion.buscarValoresAsociados(TipoValor.ID_VALE_POS)) {
				ItemValor iv = vale.findItemValor(this.getNumeroOcurrencia()); 
				if (iv != null) { itemsVale.add(iv); }
		}
		return itemsVale;
	}

	public void setEventoTrazabilidad(EventoTrazabilidad eventoTrazable) {
		this.eventoTrazabilidad = eventoTrazable;
	}

	public EventoTrazabilidad getEventoTrazabilidad() {
		return eventoTrazabilidad;
	}

	/**
	 * Backed by the transient field declared further down.
	 */
	public void setCantidadControladaTemporal(BigDecimal cantidadControladaTemporal) {
		this.cantidadControladaTemporal = cantidadControladaTemporal;
	}

	public BigDecimal getCantidadControladaTemporal() {
		return cantidadControladaTemporal;
	}

	/** 
	 * Promo de Etiqueta 
	 * Para imprimir un precio distinto al del listado de precios
	 */
	private transient BigDecimal 		precioPromoEtiqueta;
	private transient String	 		textoOfertaEtiqueta;
	private transient BigDecimal 		porcentajeDescuentoEtiqueta;
	/**
	 * Defaults to 1, so with only a promo price set getPrecioPackPromo returns that single-unit
	 * price.
	 */
	private transient int 				cantidadPackEtiqueta = 1;
	private transient BigDecimal 		precioPackEtiqueta;
	private transient Calendar 			vigenciaHastaPromoEtiqueta;
	
	public BigDecimal getPrecioPromoEtiqueta() {
		return precioPromoEtiqueta;
	}

	public void setPrecioPromoEtiqueta(BigDecimal precioPromoEtiqueta) {
		this.precioPromoEtiqueta = precioPromoEtiqueta;
	}

	public String getTextoOfertaEtiqueta() {
		return textoOfertaEtiqueta;
	}

	public void setTextoOfertaEtiqueta(String textoOfertaEtiqueta) {
		this.textoOfertaEtiqueta = textoOfertaEtiqueta;
	}

	public BigDecimal getPorcentajeDescuentoEtiqueta() {
		return porcentajeDescuentoEtiqueta;
	}

	public void setPorcentajeDescuentoEtiqueta(BigDecimal porcentajeDescuentoEtiqueta) {
		this.porcentajeDescuentoEtiqueta = porcentajeDescuentoEtiqueta;
	}

	public int getCantidadPackEtiqueta() {
		return cantidadPackEtiqueta;
	}

	public void setCantidadPackEtiqueta(int cantidadPackEtiqueta) {
		this.cantidadPackEtiqueta = cantidadPackEtiqueta;
	}

	public BigDecimal getPrecioPackEtiqueta() {
		return precioPackEtiqueta;
	}

	public void setPrecioPackEtiqueta(BigDecimal precioPackEtiqueta) {
		this.precioPackEtiqueta = precioPackEtiqueta;
	}

	public Calendar getVigenciaHastaPromoEtiqueta() {
		return vigenciaHastaPromoEtiqueta;
	}

	public void setVigenciaHastaPromoEtiqueta(Calendar vigenciaHastaPromoEtiqueta) {
		this.vigenciaHastaPromoEtiqueta = vigenciaHastaPromoEtiqueta;
	}
	
	
	private transient boolean controlarCantidadTZ;
	private transient boolean cargadoDesdeControlMercaderia = false;
	private transient boolean trazable = false;
	
    private transient BigDecimal cantidadControladaTemporal;
	

    public ItemValor() { }
	
	public ItemValor(int itemNumber) {
		this.itemNumber = itemNumber;
	}
	
	/**
	 * Sets the number before the valor.
	 */
	public ItemValor(Valor valor, int itemNumber) {
		this(itemNumber);
		this.setValor(valor);
	}
	
	@Override
	public Producto getProducto() {
		return (Producto) super.getProducto();
	}
	
	
	/**
	 * Convenio modifiers receive the same product, and exceptions in that loop are discarded
	 * silently. The single eventoTrazabilidad is cleared on every call, even when the same product
	 * is set again.
	 */
	public void setProducto(Producto producto) {
		super.setProducto(producto);
		
		try {
			for (ItemValor m : this.getItemsModificadores()) {
				if (m instanceof ItemConvenio) {
					ItemConvenio ic = (ItemConvenio) m;
					ic.setProducto(producto);
				}
			}
		}catch (Exception e) { }
		
		this.setEventoTrazabilidad(null);
	}
	
	/**
	 * Each vale item goes through its own setProducto, so its modifiers are updated and its
	 * eventoTrazabilidad cleared as well.
	 */
	public void setProductoConVale(Producto producto) {
		this.setProducto(producto);
		try {
			for (ItemValor iv : this.getItemsValeAsociados()) {
				iv.setProducto(producto);
			}
		} catch (Exception e) { }
	}
	
    public BigDecimal getPrecio() { return this.getPrecioUnitario(); }
    
    /**
     * Truncates rather than rounds, unlike getSumaDtoRgoSinIvaPlantilla.
     */
    public BigDecimal getPrecioUnitarioSinIva() { 
    	return getMontoSinIvaTruncado(this.getPrecioUnitario()); 
    }
    
    public BigDecimal getPrecioOrZero() { 
    	if (this.getPrecio() != null) { return this.getPrecio(); }
    	return BigDecimal.ZERO;
    }
	
	/**
	 * The field is written directly, then the price is copied as base price only to convenio items
	 * whose debeCopiarPrecioDelComprobante is true. setPrecio, setPrecioUnitarioYOriginal,
	 * restablecerPrecioUnitarioOriginal and agregarDescuentoAPrecioBase all come through here, so
	 * they all propagate.
	 */
	public void setPrecioUnitario(BigDecimal precioUnitario) {
		this.precioUnitario = precioUnitario; 
		
		try {
			for (ItemValor m : this.getItemsModificadores()) {
				if (m instanceof ItemConvenio) {
					ItemConvenio ic = (ItemConvenio) m;
					if (ic.debeCopiarPrecioDelComprobante()) {
						ic.setPrecioUnitarioBase(precioUnitario);
					}
					
				}
			}
		}catch (Exception e) { }
	}
	
	public void setPrecio(BigDecimal precio) { 
		this.setPrecioUnitario(precio); 
	}
	
	public void setPrecioUnitarioYOriginal(BigDecimal precioUnitario) {
		this.setPrecioUnitario(precioUnitario);
		this.setPrecioUnitarioOriginal(precioUnitario);
	}
	
	/**
	 * Does nothing when no original price was recorded.
	 */
	public void restablecerPrecioUnitarioOriginal() {
		if (precioUnitarioOriginal != null) {
			this.setPrecioUnitario(precioUnitarioOriginal);
		}
	}
	
	/**
	 * The discount is always applied to the original price, so it does not build up: with original
	 * 100, a call with 15 gives 85, and a second call with 15 still gives 85. Without an original
	 * price the price stays unchanged but the contract is still stored.
	 */
	public void agregarDescuentoAPrecioBase(BigDecimal descuentoUnitario, ContratoConvenio contratoConvenioPrecioBase) {
		if (precioUnitarioOriginal != null) {
			this.setPrecioUnitario(precioUnitarioOriginal.subtract(descuentoUnitario));
		}
		this.contratoConvenioPrecioBase = contratoConvenioPrecioBase; 
	}
	
	public ContratoConvenio getContratoConvenioPrecioBase() {
		return contratoConvenioPrecioBase;
	}
	
	/**
	 * Zeroes the base-price discount on the convenio items only; this item's unit price and stored
	 * contract are left as they are.
	 */
	public void resetearDescuentosPrecioBase() {
		try {
			for (ItemValor m : this.getItemsModificadores()) {
				if (m instanceof ItemConvenio) {
					ItemConvenio ic = (ItemConvenio) m;
					ic.setDescuentoPrecioBase(BigDecimal.ZERO);
				}
			}
		}catch (Exception e) { }
	}
	
	public void setItemValorPedido(ItemValorPedido itemValorPedido) {
		this.itemValorPedido = itemValorPedido;
	}

	public ItemValorPedido getItemValorPedido() {
		return itemValorPedido;
	}
	
	/**
	 * False when there is no pedido.
	 */
	public boolean isRecibido(){
		if((this.getItemValorPedido() != null) && this.getItemValorPedido().isRecibido()){
			return true;
		}
		return false;
	}
	
	public String getNroFactura() {
		ItemValorPedido ivp = this.getItemValorPedido();
		return (ivp != null && ivp.getFactura() != null) ? ivp.getFactura().getCodificacion() : null;
	}
	
	public boolean isFacturado(){
		if((this.getItemValorPedido() != null) && this.getItemValorPedido().isFacturado()){
			return true;
		}
		return false;
	}
	
	/**
	 * Zero when there is no pedido or it holds no faltas.
	 */
	public BigDecimal getFaltas(){
		if((this.getItemValorPedido() != null) && (this.getItemValorPedido().getFaltas() != null)){
			return this.getItemValorPedido().getFaltas();
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * Silently ignored when there is no pedido, so faltas only persist after updateItemValorPedido
	 * has created one.
	 */
	public void setFaltas(BigDecimal faltas){
		if(this.getItemValorPedido()==null) return;
		this.getItemValorPedido().setFaltas(faltas);
	}
	
	/**
	 * Adds to the current value, with a missing value counted as zero; for example 2 plus 3 stores
	 * 5. Without a pedido nothing is kept and getFaltas stays 0.
	 */
	public void addFaltas(BigDecimal faltasASumar){
		this.setFaltas(this.getFaltas().add(faltasASumar));
	}
	
	/**
	 * Delegates to BigDecimalUtils.positive on getFaltas, which gives zero when there is no
	 * pedido.
	 */
	public boolean hayFaltas(){
		return BigDecimalUtils.positive(getFaltas());
	}
	
	/**
	 * Creates the pedido linked to this item only once, but refreshes its common data from
	 * CommonDataProvider on every call, and always returns the same instance.
	 */
	public ItemValorPedido updateItemValorPedido() {
		if (this.itemValorPedido == null) {
			this.itemValorPedido = new ItemValorPedido(this);
		}
		CommonDataProvider.getInstance().setCommonData(this.itemValorPedido);
		return this.itemValorPedido;
	}

	/**
	 * Equal numbers give equal hashes, so items built with the no-arg constructor all share hash
	 * 0.
	 */
	@Override
	public int hashCode() {
		return this.itemNumber;
	}
	
	@Override
	public Valor getValor() {
		return (Valor) super.getValor();
	}
	
	public Boolean getEditado() {
		return getPrescriptoPorGenerico();
	}
	
	public void setEditado(Boolean editado) {
		setPrescriptoPorGenerico(editado);
	}
	
	protected Boolean getPrescriptoPorGenerico() {
		return prescriptoPorGenerico;
	}

	protected void setPrescriptoPorGenerico(Boolean prescriptoPorGenerico) {
		this.prescriptoPorGenerico = prescriptoPorGenerico;
	}

	/**
	 * The listed properties are copied by the base class. The product is then set through
	 * setProducto, so convenio items get it and eventoTrazabilidad is reset. A source that is not
	 * an ItemValor fails on the cast.
	 */
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		Collection<String> notCopiedProperties = super.copyPropertiesFrom(source,
				new String[] { "cantidad","codigoExterno","monto","observacion","descuentoGeneral","precioCosto","precioUnitario",
						"precioUnitarioOriginal", "unidad", "descuento", "numeroOcurrencia", "descCoseg1", "descCoseg2",
						"fechaActualizacion", 
						"nroDeposito", "tipoAlicuotaIva", "alicuota", "estadoItemValor", "cargadoDesdeControlMercaderia","trazable"});
		
		this.setProducto(((ItemValor)source).getProducto());
		
		return notCopiedProperties;
	}


	/**
	 * Unlike copyPropertiesFrom, a source of another type is ignored. Only cantidadEnVale goes
	 * through BigDecimalUtils.nullValue; the other quantities are copied as they are.
	 */
	public void clonePropertiesFrom(BasicNodo source) {
		
		if(!(source  instanceof ItemValor)) return;
		
		ItemValor ivOrig = (ItemValor)source;
		this.setCodigoExterno(ivOrig.getCodigoExterno());
	
		this.setCantidadVendida(ivOrig.getCantidadVendida());
		this.setCantidadEnVale(BigDecimalUtils.nullValue(ivOrig.getCantidadEnVale()));
		this.setCantidadEncargada(ivOrig.getCantidadEncargada());
		this.setCantidadPorTransferencias(ivOrig.getCantidadPorTransferencias());
		this.setCantidadPorAjusteStockOReclamos(ivOrig.getCantidadPorAjusteStockOReclamos());
		this.setCantidadPorFaltasEnOtroPedido(ivOrig.getCantidadPorFaltasEnOtroPedido());

		this.setEditado(ivOrig.getEditado());

	}

	/**
	 * Auditable data comes from the valor's creation node and user, so both must be set before
	 * auditing.
	 */
	public Long getNodeId() {
		return this.getValor().getNodoCreacion().getId();
	}

	public String getUsername() {
		return this.getValor().getObjUsuarioCreacion().getAlias();
	}
	
	/**
	 * Se almacenan en esta lista los eventos de trazabilidad eliminados
	 * mediante {@link ItemValor#removeEventoTrazabilidad(EventoTrazabilidad)}.
	 */
	public List<EventoTrazabilidad> getEventosTrazabilidadEliminados() {
		return eventosTrazabilidadEliminados;
	}
	
	/**
	 * Each event removed is also recorded in the list of removed events, which stays filled until
	 * clearEventosTrazabilidadEliminados is called.
	 */
	@Override
	public void removeEventoTrazabilidad(EventoTrazabilidad eventoTrazable) {
		super.removeEventoTrazabilidad(eventoTrazable);
		this.eventosTrazabilidadEliminados.add(eventoTrazable);
	}
	
	public void clearEventosTrazabilidadEliminados() {
		this.eventosTrazabilidadEliminados.clear();
	}
	
	/**
	 * Agrega un objeto adicional a los datos del item. Los nulos se ignoran.
	 * 
	 * @param objetoAdicional
	 */
	public void addObjetoAdicional(Object objetoAdicional) {
		if (objetoAdicional == null) { return; }
		this.objetosAdicionales.add(objetoAdicional);
	}
	
	/**
	 * Agrega a los datos adicionales, un conjunto de objetos adicionales.
	 * Execute {@link ItemValor#addObjetoAdicional(Object)} para mas detalles
	 * 
	 * @param objetosAdicionales
	 */
	public void addObjetosAdicionales(Collection<? extends Object> objetosAdicionales) {
		// Unlike addObjetoAdicional, nulls in the collection are added as well.
		this.objetosAdicionales.addAll(objetosAdicionales);
	}
	
	/**
	 * Agrega objetos adicionales a eliminar.
	 * 
	 * @param datosAdicionalesParaEliminar
	 */
	public void addObjetosAdicionalesEliminar(Collection<? extends Object> datosAdicionalesParaEliminar) {
		this.objetosAdicionalesParaEliminar.addAll(datosAdicionalesParaEliminar);
	}
	
	/**
	 * Objetos adicionales para eliminar.
	 * Execute {@link ItemValor#clearObjetosAdicionalesParaEliminar()} para limpiar
	 * esta lista.
	 * 
	 * @return Coleccion de objetos adicionales a eliminar.
	 */
	public Collection<Object> getObjetosAdicionalesParaEliminar() {
		// The live list is returned, not a copy, so changes by callers affect the item.
		return this.objetosAdicionalesParaEliminar;
	}
	
	public void clearObjetosAdicionalesParaEliminar() {
		this.objetosAdicionalesParaEliminar.clear();
	}
	
	/**
	 * Objetos adicionales agregados al item.
	 * 
	 * @return Coleccion de objetos adicionales
	 */
	public Collection<Object> getObjetosAdicionales() {
		// Also the live list.
		return this.objetosAdicionales;
	}
	/**
	 * Limpia los datos adicionales
	 */
	public void clearObjetosAdicionales() {
		this.objetosAdicionales.clear();
	}
	
	public void setPrecioCalculado(IPrecioCalculado precioCalculado) {
	    this.precioCalculado = precioCalculado;
	}
	
	public IPrecioCalculado getPrecioCalculado() {
	    return this.precioCalculado;
	}



	public BigDecimal getStockEnProveedor() {
		return stockEnProveedor;
	}

	public void setStockEnProveedor(BigDecimal stockEnProveedor) {
		this.stockEnProveedor = stockEnProveedor;
	}

	public BigDecimal getPrecioCostoConIva() {
		return precioCostoConIva;
	}

	public void setPrecioCostoConIva(BigDecimal precioCostoConIva) {
		this.precioCostoConIva = precioCostoConIva;
	}


	public Boolean getEsDesdeLectorBarras() {
		return esDesdeLectorBarras;
	}

	public void setEsDesdeLectorBarras(Boolean esDesdeLectorBarras) {
		this.esDesdeLectorBarras = esDesdeLectorBarras;
	}

	
	/**
	 * Retorna el total del item menos la suma de descuentos
	 */
	public BigDecimal getTotalNeto(){
		return BigDecimalUtils.nullValue(this.getTotalItem()).subtract(BigDecimalUtils.nullValue(getSumaDescuentos()));
	}

	/**
	 * Divides the discounts by the item total, rounded half-up to 2 decimals, and then multiplies
	 * by 100, so the result has whole-percent steps: 12 over 100 gives 12.00, and 1 over 3 gives
	 * 0.33, then 33.00. A zero total returns zero instead of dividing.
	 */
	public BigDecimal getPorcentajeTotalNeto() {
		BigDecimal totalItem = BigDecimalUtils.nullValue(this.getTotalItem());
		if(!BigDecimalUtils.nonZero(totalItem))
				return BigDecimal.ZERO;
		 
		return BigDecimalUtils.nullValue(this.getSumaDescuentos()).divide(totalItem, 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimalUtils.BD_100);
	}
	
	
	/**
	 * Stores the net total as the item amount; call it after discounts or convenio items change.
	 */
	public void recalcularMonto(){
		this.setMonto(this.getTotalNeto());
	}
	
	/**
	 * Adds this item's own descuento and descuentoGeneral to each modifier's descuentoAfiliado and
	 * descuentoGeneral; for example 5 + 2 on the item and 3 + 0 on one convenio item gives 10.
	 */
	public BigDecimal getSumaDescuentos(){
		
		BigDecimal descuentoTotal = BigDecimalUtils.nullValue(this.getDescuento()).add(BigDecimalUtils.nullValue(this.getDescuentoGeneral()));

		for(ItemConvenio ic:this.getItemsModificadores() ){
			descuentoTotal=descuentoTotal.add(BigDecimalUtils.nullValue(ic.getDescuentoAfiliado())).add(BigDecimalUtils.nullValue(ic.getDescuentoGeneral()));
		}
		
		return descuentoTotal;
	}
	
	/**
	 * With a comprobante letter of "A" or "A c/l" the price is shown without IVA; otherwise it is
	 * shown as stored.
	 */
	public BigDecimal getPrecioUnitarioSinIvaPlantilla() {
		boolean detallarIVA = this.getDetallarIVA();
		if (detallarIVA) {
			return this.getPrecioUnitarioSinIva();
		}
		return this.getPrecioUnitario();
	}
	
	public BigDecimal getTotalSinIvaPlantilla() {
		boolean detallarIVA = this.getDetallarIVA();
		if (detallarIVA) {
			return this.getTotalSinIva();
		}
		return this.getTotalItem();
	}
	
	@Deprecated
	public BigDecimal getDescuentoSinIvaPlantilla() {
		return this.getDescuentoPlantilla();
	}
	
	/**
	 * Returns zero only when the valor has a print mode set that is not ITEM; with no mode set the
	 * discount is printed on the item.
	 */
	public BigDecimal getDescuentoPlantilla() {
		if(getValor().getImpresionDescuento()!=null
				&& !ContratoConvenio.ImpresionDescuento.ITEM.getId().equals(getValor().getImpresionDescuento())){
			return BigDecimal.ZERO;
		}
		
		boolean detallarIVA = this.getDetallarIVA();
		if (detallarIVA) {
			return this.getDescuentoSinIva();	
		}
		return this.getDescuento();	
	}
	
	
	/**
	 * Obtiene el descuento general del item leyendo el tipo de impresion de descuento.
	 * El descuento se muestra en el item si alguno de los valores de la operacion
	 * indica que el descuento se debe mostrar por item.
	 * Si el comprobante detalla IVA se devuelve sin IVA.
	 */
	public BigDecimal getDescuentoGeneralSinIvaPlantilla() {
		
		boolean bImprime=false;
		// Unlike getDescuentoPlantilla, a missing print mode means no printing here: at least one
		// valor of the operation must explicitly ask for ITEM. Each valor with a mode set is also
		// printed to standard output.
		if(BigDecimalUtils.nonZero(this.getDescuentoGeneral())){
			
			for(OperacionValor ov:this.getValor().getOperacionPadre().getOperacionesValor()){
				Valor v  =ov.getValor();
				if(v.getImpresionDescuento()!=null){
					System.out.println(v.getTipoValor().toString()+" = "+v.getImpresionDescuento() +" $ "+this.getDescuentoGeneral().toString() );
					if(ContratoConvenio.ImpresionDescuento.ITEM.getId().equals(v.getImpresionDescuento())){
						bImprime=true;
					}
				}
			}
			
		}
		
		if(!bImprime){
			return BigDecimal.ZERO;
		}

		boolean detallarIVA = this.getDetallarIVA();
		if (detallarIVA) {
			return getDescuentoGeneralSinIva();	
		}
		
		
		return this.getDescuentoGeneral();	
	}
	
	/**
	 * Any failure, such as a missing valor, operation or comprobante, is logged with its stack
	 * trace and gives false.
	 */
	public boolean getDetallarIVA() {
		try {
			Operacion operacion = this.getValor().getOperacionPadre();
			String letraFactura = operacion.getComprobante().getLetraFactura();
			return ("A".equals(letraFactura) || "A c/l".equals(letraFactura));
		}catch (Exception e) { 
			e.printStackTrace();
			getLogger().error(e);
		}
		return false;
	}
	
	/**
	 * Checks valor and operation first, so the common case of an unattached item returns false
	 * without logging; a missing comprobante still ends in the catch.
	 */
	public boolean getDetallarIVAConvenio() {
		try {
			if (this.getValor() == null || this.getValor().getOperacionPadre() == null) {
				return false;
			}
			
			Operacion operacion = this.getValor().getOperacionPadre();
			String letraFactura = operacion.getComprobante().getLetraFactura();
			return ("A".equals(letraFactura) || "A c/l".equals(letraFactura));
		}catch (Exception e) {
			e.printStackTrace();
			getLogger().error(e);
		}
		return false;
	}
	
	
	/**
	 * Uses the same round-before-multiplying step as getPorcentajeTotalNeto, over the template
	 * total.
	 */
	public BigDecimal getPorcDescuentoSinIvaPlantilla() {
		BigDecimal totalSinIvaPlantilla = BigDecimalUtils.nullValue(this.getTotalSinIvaPlantilla());
		if (!BigDecimalUtils.nonZero(totalSinIvaPlantilla)) {
			return BigDecimal.ZERO;
		}
		BigDecimal porcentajeDescuentoSinIvaPlantilla = BigDecimalUtils.nullValue(this.getDescuentoPlantilla())
				.divide(totalSinIvaPlantilla, 2, BigDecimal.ROUND_HALF_UP)
				.multiply(BigDecimalUtils.BD_100);
		return porcentajeDescuentoSinIvaPlantilla;
	}
	
	public BigDecimal getPorcDescuentoGeneralSinIvaPlantilla() {
		BigDecimal totalSinIvaPlantilla = BigDecimalUtils.nullValue(this.getTotalSinIvaPlantilla());
		if (!BigDecimalUtils.nonZero(totalSinIvaPlantilla)) {
			return BigDecimal.ZERO;
		}
		BigDecimal porcentajeDescuentoGeneralSinIvaPlantilla = BigDecimalUtils.nullValue(this.getDescuentoGeneralSinIvaPlantilla())
				.divide(totalSinIvaPlantilla, 2, BigDecimal.ROUND_HALF_UP)
				.multiply(BigDecimalUtils.BD_100);
		return porcentajeDescuentoGeneralSinIvaPlantilla;
	}
	
	/**
	 * Rounds rather than truncates when removing IVA, unlike the unit price.
	 */
	public BigDecimal getSumaDtoRgoSinIvaPlantilla() {
		boolean detallarIVA = this.getDetallarIVA();
		if (detallarIVA) {
			return this.getMontoSinIvaArredondeado(this.getSumaDescuentos());
		}
		return this.getSumaDescuentos();				
	}
	
	
	public void setControlarCantidadTZ(boolean cantidadNoTrazada){
		this.controlarCantidadTZ = cantidadNoTrazada;
	}
	
	public boolean isControlarCantidadTZ(){
		return this.controlarCantidadTZ;
	}
	
	/**
	 * Always zero here, so when control is on, isCantidadTZValida passes only if the events add up
	 * to zero.
	 */
	public BigDecimal getCantidadATrazar(){
		return BigDecimal.ZERO;
	}

	/**
	 * Passes without checking when control is off; otherwise the events' quantities are added,
	 * treating a null list as zero, and compared with getCantidadATrazar.
	 */
	public boolean isCantidadTZValida(){
		
		if(!isControlarCantidadTZ()) return true;
		
		BigDecimal sum = BigDecimal.ZERO;
		if(getEventosTrazabilidad()!=null){
			for(EventoTrazabilidad et:getEventosTrazabilidad()){
				sum =  BigDecimalUtils.sum(sum,et.getCantidad());
			}
		}
		
		
		return BigDecimalUtils.equals(getCantidadATrazar(),sum);
		
	}

	public boolean isCargadoDesdeControlMercaderia() {
		return cargadoDesdeControlMercaderia;
	}

	public void setCargadoDesdeControlMercaderia(boolean cargadoDesdeControlMercaderia) {
		this.cargadoDesdeControlMercaderia = cargadoDesdeControlMercaderia;
	}

	public boolean isTrazable() {
		return trazable;
	}

	public void setTrazable(boolean trazable) {
		this.trazable = trazable;
	}

	/**
	 * Null until the setter is called, so isPermiteStockNegativoUT can return null even though the
	 * setter takes a primitive.
	 */
	private transient Boolean permiteStockNegativoUT;

	public void setPermiteStockNegativoUT(boolean permiteStockNegativoUT) {
		this.permiteStockNegativoUT = permiteStockNegativoUT;
	}
	
	public Boolean isPermiteStockNegativoUT() {
		return this.permiteStockNegativoUT;
		
		
	}

	public String getMesPrecioActualizacion(){
		String mes = null;
		if(this.getProducto()!=null){
			NodoPorProductoPrecio nppp = this.getProducto().getNodoPorProductoPrecio();
			if(nppp.getFechaActualizacion()!= null){
				Calendar fechaActualizacion =nppp.getFechaActualizacion();
				// Date.getMonth is zero-based, so a March date gives 2, and the increment makes it
				// "3".
				Integer nMes=fechaActualizacion.getTime().getMonth();
				nMes++;
				nMes=(nMes >12)?1:nMes;
				mes =nMes.toString() ;
			}
		}
		return mes;
	}

	/**
	 * A zero or missing promo price falls back to the regular unit price.
	 */
	public BigDecimal getPrecioUnitarioPromo() {
		
		BigDecimal precio = this.getPrecioPromoEtiqueta();
		if(BigDecimalUtils.nonZero(precio))
			return precio;
		return this.getPrecio();
	}
	
	/**
	 * An explicit pack price takes priority. Otherwise the promo unit price is multiplied by the
	 * pack size, for example 50 times 3 gives 150. Returns null when there is no promo price or
	 * the size is zero or negative.
	 */
	public BigDecimal getPrecioPackPromo(){
		BigDecimal precio = this.getPrecioPackEtiqueta();
		if(BigDecimalUtils.nonZero(precio))
			return precio;
		
		precio = this.getPrecioPromoEtiqueta();
		int cantidad = this.getCantidadPackEtiqueta();
		if(!BigDecimalUtils.nonZero(precio) || cantidad <=0)
			return null;
		
		return precio.multiply(BigDecimal.valueOf(cantidad));
	}
	
	/**
	 * Returns an empty string when no end date is set; otherwise day and month, for example
	 * "05/03", using the JVM's default time zone.
	 */
	public String getFechaCortaVigenciaPromo(){
		if(this.getVigenciaHastaPromoEtiqueta() == null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
		return  sdf.format(this.getVigenciaHastaPromoEtiqueta().getTime());
	}
	
	public String getFechaVigenciaPromo(){
		if(this.getVigenciaHastaPromoEtiqueta() == null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return  sdf.format(this.getVigenciaHastaPromoEtiqueta().getTime());
	}
	
	public BigDecimal getPrecioPromoSinIva() {
		return this.getMontoSinIvaTruncado(this.getPrecioUnitarioPromo()); 
	}
	
	/**
	 * Si el comprobante es de acuerdo al RTFC se detalla  la percepcion de IIBB
	 */
	public BigDecimal getImportePercepcionIIBBRTFCContenido(){
		
		// Reads the inherited valor field directly, so an item without a valor throws here instead
		// of returning null.
		if (!valor.isComprobanteParaRegimenTransparenciaFiscal()) {
			return null;
		}
	
		return this.getImportePercepcionIIBBRTFC();
	}
	
	
	/**
	 * Si el comprobante es de acuerdo al RTFC se detalla  la alicuota de percepcion de IIBB
	 */
	public BigDecimal getAlicuotaPercepcionIIBBRTFCContenido(){
		
		if (!valor.isComprobanteParaRegimenTransparenciaFiscal()) {
			return null;
		}
		
		return this.getAlicuotaPercepcionIIBBRTFC();
	}

	/**
	 * Hides the transparency block only when all three hold: the creating node is known, its
	 * jurisdiction is Mendoza, and the valor is a ticket type; every other case shows it.
	 */
	public boolean isMuestraRegimenTransparenciaFiscalEnTicket() {
	
		Nodo nodo =getValor().getNodoCreacion();
		if(nodo==null){
			return true;
		}
		
		if(!Nodo.isJurisdiccionMendoza(nodo.getCodigoJurisdiccion())){
			return true;
		}
		
		if (!TipoValorBase.isTipoValorTicket(getValor().getTipoValor().getId())){
			return true;
		}
		
		return false;
	}




}
