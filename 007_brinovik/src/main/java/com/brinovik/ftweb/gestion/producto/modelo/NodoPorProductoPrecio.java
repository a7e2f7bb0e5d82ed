/*
 * Holds a product's price settings for a node: sale, suggested and cost prices, validity dates,
 * price list, margin, coefficient, rounding and priority. Field checks depend on the sale policy
 * type. getValidator maps the id of tipoPoliticaVenta to a TipoPoliticaVentaValidatorEnum value
 * and caches it, and both validate and limpiarCamposPrecioExtra go through it. valorParaAuditar
 * builds a short comma-separated summary of the product name and whichever prices are set.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;

import java.math.BigDecimal;
import java.util.Calendar;

import org.hibernate.Hibernate;

public class NodoPorProductoPrecio extends NodoPorProductoAbstract {

	private static final long serialVersionUID = -557636130664751298L;

	private TipoPoliticaVenta tipoPoliticaVenta;

	private BigDecimal precioVenta;

	private BigDecimal precioSugerido;

	private BigDecimal precioCosto;

	private Calendar fechaVigencia;

	private ProductoBase productoPadre;

	private BigDecimal fraccion;

	private Boolean ventaGranel;

	private ListaPrecio listaPrecio;

	private Short prioridad;

	private BigDecimal margen;

	private BigDecimal coeficiente;

	private TipoRedondeo tipoRedondeo;

	private Boolean forzado;
	
	private String reglaAplicacion;
	
	private BigDecimal precioVentaAnterior;
	
	private Calendar fechaVigenciaAnterior;
	
	private Calendar fechaActualizacion;
	
	private Calendar fechaCalculo;

	/**
	 * Transient, so it is not serialized; getValidator rebuilds it from tipoPoliticaVenta when it
	 * is needed.
	 */
	private transient TipoPoliticaVentaValidatorEnum validator;

	public NodoPorProductoPrecio() {
	}

	public TipoPoliticaVenta getTipoPoliticaVenta() {
		return tipoPoliticaVenta;
	}

	public void setTipoPoliticaVenta(TipoPoliticaVenta tipoPoliticaVenta) {
		this.tipoPoliticaVenta = tipoPoliticaVenta;
	}

	public BigDecimal getPrecioVenta() {
		return precioVenta;
	}

	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}

	public BigDecimal getPrecioSugerido() {
		return precioSugerido;
	}

	public void setPrecioSugerido(BigDecimal precioSugerido) {
		this.precioSugerido = precioSugerido;
	}

	public BigDecimal getPrecioCosto() {
		return precioCosto;
	}

	public void setPrecioCosto(BigDecimal precioCosto) {
		this.precioCosto = precioCosto;
	}

	public Calendar getFechaVigencia() {
		return fechaVigencia;
	}

	public void setFechaVigencia(Calendar vigencia) {
		this.fechaVigencia = vigencia;
	}

	public ProductoBase getProductoPadre() {
		return productoPadre;
	}

	public void setProductoPadre(ProductoBase productoPadre) {
		this.productoPadre = productoPadre;
	}

	public BigDecimal getFraccion() {
		return fraccion;
	}

	public void setFraccion(BigDecimal fraccion) {
		this.fraccion = fraccion;
	}

	public Boolean getVentaGranel() {
		return ventaGranel;
	}

	public void setVentaGranel(Boolean ventaGranel) {
		this.ventaGranel = ventaGranel;
	}

	public ListaPrecio getListaPrecio() {
		return listaPrecio;
	}

	public void setListaPrecio(ListaPrecio listaPrecio) {
		this.listaPrecio = listaPrecio;
	}

	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	public BigDecimal getMargen() {
		return margen;
	}

	public void setMargen(BigDecimal margen) {
		this.margen = margen;
	}

	public void setCoeficiente(BigDecimal coeficiente) {
		this.coeficiente = coeficiente;
	}

	public BigDecimal getCoeficiente() {
		return coeficiente;
	}

	public TipoRedondeo getTipoRedondeo() {
		return tipoRedondeo;
	}

	public void setTipoRedondeo(TipoRedondeo tipoRedondeo) {
		this.tipoRedondeo = tipoRedondeo;
	}

	public Boolean getForzado() {
		return forzado;
	}

	public void setForzado(Boolean forzado) {
		this.forzado = forzado;
	}

	public String getReglaAplicacion() {
		return reglaAplicacion;
	}

	public void setReglaAplicacion(String reglaAplicacion) {
		this.reglaAplicacion = reglaAplicacion;
	}

	public BigDecimal getPrecioVentaAnterior() {
		return precioVentaAnterior;
	}

	public void setPrecioVentaAnterior(BigDecimal precioVentaAnterior) {
		this.precioVentaAnterior = precioVentaAnterior;
	}

	public Calendar getFechaVigenciaAnterior() {
		return fechaVigenciaAnterior;
	}

	public void setFechaVigenciaAnterior(Calendar fechaVigenciaAnterior) {
		this.fechaVigenciaAnterior = fechaVigenciaAnterior;
	}

	@Override
	public boolean validate() throws ValidationException {
		// Returns false without running the inherited checks when no validator can be resolved or
		// when the policy-specific field check rejects the values. super.validate runs only after
		// both of these pass.
		if(this.getValidator() == null || !this.getValidator().validateFields(this)) return false;
		return super.validate();
	}

	/**
	 * Does nothing when no validator is resolved, so a price without a policy type keeps all its
	 * fields.
	 */
	public void limpiarCamposPrecioExtra(){
		if(this.getValidator() != null)
			this.getValidator().limpiarCamposPrecioExtra(this);
	}

	/**
	 * Rebuilds the cached validator only when the policy has an id and the cache is empty or
	 * belongs to another policy id, so changing tipoPoliticaVenta switches validators on the next
	 * call. With no policy, or a policy with no id, the cached value is returned unchanged; that
	 * value may be null or one set through setValidator. Example: with a validator cached for
	 * policy 2 and the policy changed to 3, valueOf(3) replaces it.
	 */
	public TipoPoliticaVentaValidatorEnum getValidator(){
		if(this.tipoPoliticaVenta != null && this.tipoPoliticaVenta.getId() != null
				&& (this.validator == null || !this.validator.getPoliticaId().equals(this.tipoPoliticaVenta.getId()) )){
			this.validator = TipoPoliticaVentaValidatorEnum.valueOf(tipoPoliticaVenta.getId());
		}
		return this.validator;
	}

	public void setValidator(TipoPoliticaVentaValidatorEnum v){
		this.validator = v;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	public void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	public Calendar getFechaCalculo() {
		return fechaCalculo;
	}

	public void setFechaCalculo(Calendar fechaCalculo) {
		this.fechaCalculo = fechaCalculo;
	}

	/**
	 * Only delegates to the inherited method; the override adds the deprecation marker for this
	 * type.
	 */
	@Override
	@Deprecated
	public Nodo getNodoCreacion() {
		return super.getNodoCreacion();
	}

	@Override
	public String valorParaAuditar(){
		String toString = new String();
		// Hibernate.isInitialized is checked first so that auditing does not load a lazy product
		// proxy from the database; an uninitialized product is simply left out.
		if(Hibernate.isInitialized(this.getProducto())&&this.getProducto() != null && this.getProducto().getNombre() != null){
			toString += "producto=" + this.getProducto().getNombre();
		}
		if(precioCosto!=null){
			// The separator is added only once something precedes it, so the result never starts
			// with a comma, whichever fields are missing. Example: producto Leche, precioCosto 10,
			// precioVenta 15 and no precioSugerido give producto=Leche, precioCosto=10,
			// precioVenta=15.
			toString += (toString.equals("") ? "" : ", ");
			toString += "precioCosto=" + precioCosto.toString();
		}
		if(precioVenta!=null){
			toString += (toString.equals("") ? "" : ", ");
			toString += "precioVenta=" + precioVenta.toString();
		}
		if(precioSugerido!=null){
			toString += (toString.equals("") ? "" : ", ");
			toString += "precioSugerido=" + precioSugerido.toString();
		}
		return this.formatearValorParaAuditar(toString);
	}

}
