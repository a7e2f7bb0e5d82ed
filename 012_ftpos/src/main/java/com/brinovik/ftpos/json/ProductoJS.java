/*
 * Flattens a ProductoBase into text and code fields, a state id, a packaging count and three
 * separate fields for the VAT rate type. The full constructor copies from the model. The
 * five-argument constructor sets only the id, codes and name and leaves everything else null.
 * Setters are protected except for the VAT fields, which any caller can change.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;

public class ProductoJS extends BasicJS{
	private String nombre;
	private String nombreCorto;
	private String descripcion;
	private String codigoBarra;
	private String codigoTroquel;
	private String codigoAlfabeta;
	private String codigoExterno;
	private Long estado;
	private Integer embalaje;
	private Long tipoAlicuotaIvaId;
	private String tipoAlicuotaIvaNombre;
	private String tipoAlicuotaIvaDescripcion;
	/**
	 * Leaves every field null and is protected, so only subclasses can use it.
	 */
	protected ProductoJS() {		
	}
	
	public ProductoJS(ProductoBase modelo) {
		// super(modelo) runs before the null check, so a null model keeps only what BasicJS sets
		// and all fields here stay null.
		super(modelo);
		if(modelo == null) 
			return;
		this.nombre = modelo.getNombre();
		this.nombreCorto = modelo.getNombreCorto();
		this.descripcion = modelo.getDescripcion();
		this.codigoBarra = modelo.getCodigoBarra();
		this.codigoTroquel = modelo.getCodigoTroquel();
		// String.valueOf turns a null reference into the text "null", not into an empty string.
		this.codigoAlfabeta = String.valueOf(modelo.getCodigoAlfabeta());
		this.codigoExterno = modelo.getCodigoExterno();
		// getEstado() is dereferenced without a check, so a product without a state fails here.
		this.estado = modelo.getEstado().getId();
		this.embalaje = modelo.getEmbalaje();
		TipoAlicuotaIva tipoAlicuotaIvaModelo = modelo.getTipoAlicuotaIva();
		// All three VAT fields stay null when the product has no rate type.
		if (tipoAlicuotaIvaModelo != null) {
			this.tipoAlicuotaIvaId = tipoAlicuotaIvaModelo.getId();
			this.tipoAlicuotaIvaNombre = tipoAlicuotaIvaModelo.getNombre();
			this.tipoAlicuotaIvaDescripcion = tipoAlicuotaIvaModelo.getDescripcion();
		}
	}
	
	public ProductoJS(String id, String codigoBarra, String codigoTroquel, String codigoAlfabeta, String nombre) {
		super();
		// Writes the id field inherited from BasicJS directly, because no model is available to
		// pass to super.
		this.id = id;
		this.codigoBarra = codigoBarra;
		this.codigoTroquel = codigoTroquel;
		this.codigoAlfabeta = codigoAlfabeta;
		this.nombre = nombre;
	}
	
	public String getNombre() {
		return nombre;
	}

	public String getNombreCorto() {
		return nombreCorto;
	}


	public String getDescripcion() {
		return descripcion;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public String getCodigoTroquel() {
		return codigoTroquel;
	}

	public String getCodigoAlfabeta() {
		return codigoAlfabeta;
	}

	
	public Long getEstado() {
		return estado;
	}
	

	public Integer getEmbalaje() {
		return embalaje;
	}

	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}

	protected void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}

	protected void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	protected void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	protected void setCodigoTroquel(String codigoTroquel) {
		this.codigoTroquel = codigoTroquel;
	}


	protected void setCodigoAlfabeta(String codigoAlfabeta) {
		this.codigoAlfabeta = codigoAlfabeta;
	}

	
	protected void setEstado(Long estado) {
		this.estado = estado;
	}
	

	protected void setEmbalaje(Integer embalaje) {
		this.embalaje = embalaje;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	protected void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	public Long getTipoAlicuotaIvaId() {
		return tipoAlicuotaIvaId;
	}

	public void setTipoAlicuotaIvaId(Long tipoAlicuotaIvaId) {
		this.tipoAlicuotaIvaId = tipoAlicuotaIvaId;
	}

	public String getTipoAlicuotaIvaNombre() {
		return tipoAlicuotaIvaNombre;
	}

	public void setTipoAlicuotaIvaNombre(String tipoAlicuotaIvaNombre) {
		this.tipoAlicuotaIvaNombre = tipoAlicuotaIvaNombre;
	}

	public String getTipoAlicuotaIvaDescripcion() {
		return tipoAlicuotaIvaDescripcion;
	}

	public void setTipoAlicuotaIvaDescripcion(String tipoAlicuotaIvaDescripcion) {
		this.tipoAlicuotaIvaDescripcion = tipoAlicuotaIvaDescripcion;
	}
	
}
