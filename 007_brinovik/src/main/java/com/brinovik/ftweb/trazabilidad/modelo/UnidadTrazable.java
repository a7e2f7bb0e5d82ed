/*
 * Represents one product unit identified by Gtin, serial, lot and expiry, together with its stock
 * and a link to its traceability event. The public constructor runs private setters that normalise
 * the codes: Gtin and serial are trimmed, or become "-" when null or blank, while lot is only
 * trimmed. A "-" Gtin is what isTrazaLoteVto tests, and it decides what toString prints and which
 * of the validity checks can fail.
 */
package com.brinovik.ftweb.trazabilidad.modelo;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * La {@link UnidadTrazable} consta de una unidad de producto que se caracteriza por
 * su gtin, numero de serie, lote y vencimiento.
 * 
 * Cuando el producto tiene trazabilidad lote-vencimiento, el gtin y la serie tendrán el valor
 * de no aplica: '-'
 */
public class UnidadTrazable extends Basic {
	private static final long serialVersionUID = 559172328396904148L;

	private ProductoBase producto;
	private boolean dispensada = false; // Indica si fue dispensada.
	private String gtin;
	private String serie;
	private String lote;
	private Calendar vencimiento;
	private BigDecimal stock;
	private EventoTrazabilidad eventoTrazabilidad;
	
	private Long version;
	
	protected UnidadTrazable() {
		super();
	}
	
	/**
	 * The codes can only be set here because their setters are private; the product should be set,
	 * since toString reads its name.
	 */
	public UnidadTrazable(ProductoBase producto, String gtin, String serie, String lote, Calendar vencimiento,
			BigDecimal stock) {
		this();
		this.setProducto(producto);
		this.setVencimiento(vencimiento);
		this.setStock(stock);
		this.setGtin(gtin);
		this.setSerie(serie);
		this.setLote(lote);
	}
	
	public static final String NO_APLICA = "-";

	/**
	 * Devuelve el código sin espacios, o {@link #NO_APLICA} si está vacío.
	 * 
	 * @param codigo a formatear
	 * @return código correspondiente
	 */
	private String formatearSiNoAplica(String codigo) {
		// For example, "  ABC " becomes "ABC", while null or "   " becomes "-".
		if (codigo == null || codigo.trim().isEmpty())
			return NO_APLICA;
		return codigo.trim(); 
	}
	
	public ProductoBase getProducto() {
		return producto;
	}

	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}

	public boolean isDispensada() {
		return dispensada;
	}

	public void setDispensada(boolean dispensada) {
		this.dispensada = dispensada;
	}

	/**
	 * Applies the same normalisation on read, so a blank stored value still comes back as "-".
	 */
	public String getGtin() {
		return formatearSiNoAplica(gtin);
	}

	private void setGtin(String gtin) {
		this.gtin = formatearSiNoAplica(gtin);
	}

	public String getSerie() {
		return formatearSiNoAplica(serie);
	}

	private void setSerie(String serie) {
		this.serie = formatearSiNoAplica(serie);
	}

	/**
	 * Unlike Gtin and serial, a null or blank lot is kept as it is; isDatosValidos and
	 * isDatosValidosLote are what reject it.
	 */
	public String getLote() {
		return lote;
	}

	private void setLote(String lote) {
		this.lote = lote != null ? lote.trim() : null;
	}

	public Calendar getVencimiento() {
		return vencimiento;
	}

	private void setVencimiento(Calendar vencimiento) {
		this.vencimiento = vencimiento;
	}

	public BigDecimal getStock() {
		return stock;
	}

	public void setStock(BigDecimal stock) {
		this.stock = stock;
	}

	@Override
	public String toString() {
		String base = "UnidadTrazable [Producto=%s, Lote=%s, Vencimiento=%s";
		// Gtin and serial are appended only for fully traced units, so lot-expiry units print only
		// product, lot and expiry.
		String tzFull = isTrazaTodo() ? String.format(", Gtin=%s, Serie=%s", gtin, serie) : "";
		// The product's name is read without a null check, so producto must be set.
		return String.format(base + tzFull + "]", producto.getNombre(), lote, DateUtils.formatDate(vencimiento));
	}

	/**
	 * Compares the inherited equality, the class and the four codes; product and stock are not
	 * compared, and duplicadoDe adds the product check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		UnidadTrazable other = (UnidadTrazable) obj;
		if (gtin == null) {
			if (other.gtin != null) return false;
		} else if (!gtin.equals(other.gtin)) return false;
		if (serie == null) {
			if (other.serie != null) return false;
		} else if (!serie.equals(other.serie)) return false;
		if (lote == null) {
			if (other.lote != null) return false;
		} else if (!lote.equals(other.lote)) return false;
		if (vencimiento == null) {
			if (other.vencimiento != null) return false;
		} else if (!vencimiento.equals(other.vencimiento)) return false;
		return true;
	}

	/**
	 * ut must be non-null; two units match when their products agree (both null also counts) and
	 * equals holds.
	 */
	public boolean duplicadoDe(UnidadTrazable ut) {
		if (producto == null) {
			if (ut.producto != null) return false;
		} else if (!producto.equals(ut.producto)) return false;
		return equals(ut);
	}

	@Override
	public String valorParaAuditar() {
		String toString = toString();
		// Keeps the text between the first "[" and the last "]"; "UnidadTrazable [Producto=A,
		// Lote=L1, Vencimiento=X]" becomes "Producto=A, Lote=L1, Vencimiento=X".
		toString = toString.substring(toString.indexOf("[") + 1, toString.lastIndexOf("]"));
		return formatearValorParaAuditar(toString);
	}

	/**
	 * Indica si el producto se traza sólo por lote y vencimiento (gtin con valor {@link #NO_APLICA}).
	 */
	public boolean isTrazaLoteVto() {
		// Reads the field, not the getter; through the constructor a null or blank Gtin is stored
		// as "-", which makes this true.
		return NO_APLICA.equals(gtin);
	}

	public boolean isTrazaTodo() {
		return !isTrazaLoteVto();
	}

	public EventoTrazabilidad getEventoTrazabilidad() {
		return eventoTrazabilidad;
	}

	public void setEventoTrazabilidad(EventoTrazabilidad eventoTrazabilidad) {
		this.eventoTrazabilidad = eventoTrazabilidad;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	/** Todos datos completos: Gtin + Serie + Lote + Vencimiento */
	public boolean isDatosValidos() {
		// For units built through the constructor, Gtin and serial are at worst "-" and never
		// blank, so the result depends on lot and expiry, just as in isDatosValidosLote.
		if (StringUtils.isNotBlank(this.gtin) && 
				StringUtils.isNotBlank(this.serie) && 
				StringUtils.isNotBlank(this.lote) && 
				this.vencimiento != null) 
			return true; 
		else return false;
	}
	
	/** Todos datos completos: Lote + Vencimiento */
	public boolean isDatosValidosLote() {
		if (StringUtils.isNotBlank(this.lote) && (this.vencimiento != null)) 
			return true; 
		else return false;
	}
	
}
