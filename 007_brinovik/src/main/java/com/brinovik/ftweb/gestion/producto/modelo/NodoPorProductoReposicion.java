/*
 * Holds a product's replenishment settings for a node: minimum and maximum stock, replenishment
 * type, lot, day ranges, minimum order, forced supplier, and ppp and vmd values with their rule
 * texts. Type-specific field rules come from a TipoReposicionValidator that getValidator obtains
 * from TipoReposicionValidatorProvider and caches. Both validate and limpiarCamposReposicionExtra
 * go through it. valorParaAuditar summarises the product, the type name and the stock limits for
 * auditing.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionValidatorProvider;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionValidator;

import java.math.BigDecimal;
import java.util.Calendar;

import org.hibernate.Hibernate;

public class NodoPorProductoReposicion extends NodoPorProductoAbstract{

	private static final long serialVersionUID = -2440476297275393601L;

	/**
	 * Spanish captions matching stockMinimo, stockMaximo, unidadesLote, diasMin and diasMax.
	 */
	public static final String STOCK_MINIMO = "Stock Mínimo";

	public static final String STOCK_MAXIMO = "Stock Máximo";

	public static final String UNIDADES_LOTE = "Unidades por Lote";

	public static final String DIAS_MIN = "Días de Mínima";

	public static final String DIAS_MAX = "Días de Máxima";

	private BigDecimal stockMinimo;

	private BigDecimal stockMaximo;

	private TipoReposicion tipoReposicion;

	private String lote;

	private BigDecimal unidadesLote;

	private Integer diasMin;

	private Integer diasMax;

	private BigDecimal pedidoMinimo;

	private Boolean forzado;

	private ProductoBase productoPadre;

	private Boolean reponePorPadre;

	private BigDecimal fraccion;
	@Deprecated
	private Boolean rotaStock;

	private BigDecimal stockPicking;

	private Entidad proveedorForzado;

	private BigDecimal ppp;

	private BigDecimal vmd;

	private String reglaAplicacionVmd;

	private String reglaAplicacionPpp;

	private String reglaAplicacionCrp;

	private Calendar fechaCalculoCrp;

	/**
	 * Transient, so it is not serialized; getValidator resolves it again from tipoReposicion.
	 */
	private transient TipoReposicionValidator validator;


	public NodoPorProductoReposicion() {
	}

	/**
	 * Passes product and node to the parent constructor, and every replenishment field starts as
	 * null.
	 */
	public NodoPorProductoReposicion(ProductoBase producto, Nodo nodo){
		super(producto, nodo);
	}

	public BigDecimal getStockMinimo() {
		return stockMinimo;
	}

	public void setStockMinimo(BigDecimal stockMinimo) {
		this.stockMinimo = stockMinimo;
	}

	public BigDecimal getStockMaximo() {
		return stockMaximo;
	}

	public void setStockMaximo(BigDecimal stockMaximo) {
		this.stockMaximo = stockMaximo;
	}

	public TipoReposicion getTipoReposicion() {
		return tipoReposicion;
	}

	public void setTipoReposicion(TipoReposicion tipoReposicion) {
		this.tipoReposicion = tipoReposicion;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public BigDecimal getUnidadesLote() {
		return unidadesLote;
	}

	public void setUnidadesLote(BigDecimal unidadesLote) {
		this.unidadesLote = unidadesLote;
	}

	public Integer getDiasMin() {
		return diasMin;
	}

	public void setDiasMin(Integer diasMin) {
		this.diasMin = diasMin;
	}

	public Integer getDiasMax() {
		return diasMax;
	}

	public void setDiasMax(Integer diasMax) {
		this.diasMax = diasMax;
	}

	public BigDecimal getPedidoMinimo() {
		return pedidoMinimo;
	}

	public void setPedidoMinimo(BigDecimal pedidoMinimo) {
		this.pedidoMinimo = pedidoMinimo;
	}

	public Boolean getForzado() {
		return forzado;
	}

	public void setForzado(Boolean forzado) {
		this.forzado = forzado;
	}

	@Override
	public boolean validate() throws ValidationException {
		// Returns false and skips the inherited checks when no validator is obtained or when the
		// type-specific field check fails. super.validate runs only after both of these pass.
		if(this.getValidator() == null || !this.getValidator().validateFields(this)) return false;
		return super.validate();
	}

	/**
	 * Uses whatever getValidator resolves, so when there is no tipoReposicion the NULO validator
	 * decides which fields are cleared.
	 */
	public void limpiarCamposReposicionExtra(){
		this.getValidator().limpiarCamposReposicionExtra(this);
	}

	/**
	 * With no tipoReposicion it asks the provider for the NULO validator on every call, replacing
	 * any cached or injected one. With a type that has an id, it fetches a new validator only when
	 * the cache is empty or its id differs from the type's, so switching type switches validator
	 * on the next call. A type without an id leaves the cached value as it is.
	 */
	public TipoReposicionValidator getValidator(){
		if(tipoReposicion == null){
			this.validator = TipoReposicionValidatorProvider.getValidator(TipoReposicionEnum.NULO);
		}else if(tipoReposicion.getId() != null
				&& (this.validator == null || !this.validator.getId().equals(this.tipoReposicion.getId()) )){
			this.validator = TipoReposicionValidatorProvider.getValidator(tipoReposicion.getId());
		}
		return this.validator;
	}

	/**
	 * A validator set here survives only while tipoReposicion is non-null and its id is either
	 * null or equal to the validator's.
	 */
	public void setValidator(TipoReposicionValidator v){
		this.validator = v;
	}

	public Boolean getReponePorPadre() {
		return reponePorPadre;
	}

	public void setReponePorPadre(Boolean reponePorPadre) {
		this.reponePorPadre = reponePorPadre;
	}

	public BigDecimal getFraccion() {
		return fraccion;
	}

	public void setFraccion(BigDecimal fraccion) {
		this.fraccion = fraccion;
	}

	@Deprecated
	public Boolean getRotaStock() {
		return rotaStock;
	}

	@Deprecated
	public void setRotaStock(Boolean rotaStock) {
		this.rotaStock = rotaStock;
	}

	public ProductoBase getProductoPadre() {
		return productoPadre;
	}

	public void setProductoPadre(ProductoBase productoPadre) {
		this.productoPadre = productoPadre;
	}

	public BigDecimal getStockPicking() {
		return stockPicking;
	}

	public void setStockPicking(BigDecimal stockPicking) {
		this.stockPicking = stockPicking;
	}

	public Entidad getProveedorForzado() {
		return proveedorForzado;
	}

	public void setProveedorForzado(Entidad proveedorForzado) {
		this.proveedorForzado = proveedorForzado;
	}

	public BigDecimal getPpp() {
		return ppp;
	}

	public void setPpp(BigDecimal ppp) {
		this.ppp = ppp;
	}

	public BigDecimal getVmd() {
		return vmd;
	}

	public void setVmd(BigDecimal vmd) {
		this.vmd = vmd;
	}

	public String getReglaAplicacionVmd() {
		return reglaAplicacionVmd;
	}

	public void setReglaAplicacionVmd(String reglaAplicacionVmd) {
		this.reglaAplicacionVmd = reglaAplicacionVmd;
	}

	public String getReglaAplicacionPpp() {
		return reglaAplicacionPpp;
	}

	public void setReglaAplicacionPpp(String reglaAplicacionPpp) {
		this.reglaAplicacionPpp = reglaAplicacionPpp;
	}

	public String getReglaAplicacionCrp() {
		return reglaAplicacionCrp;
	}

	public void setReglaAplicacionCrp(String reglaAplicacionCrp) {
		this.reglaAplicacionCrp = reglaAplicacionCrp;
	}

	public Calendar getFechaCalculoCrp() {
		return fechaCalculoCrp;
	}

	public void setFechaCalculoCrp(Calendar fechaCalculoCrp) {
		this.fechaCalculoCrp = fechaCalculoCrp;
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
		// Each lazy association is checked with Hibernate.isInitialized before use, so building
		// the audit text never loads the product or the type from the database; unloaded ones are
		// left out.
		if(Hibernate.isInitialized(this.getProducto())&&this.getProducto() != null && this.getProducto().getNombre() != null){
			toString += "producto=" + this.getProducto().getNombre();
		}
		if(Hibernate.isInitialized(this.getTipoReposicion())&&this.getTipoReposicion() != null && this.getTipoReposicion().getNombre() != null){
			// Separators are added only after earlier content, so the text never begins with a
			// comma. Example: producto Leche, a type named Fijo and stockMinimo 5 with no
			// stockMaximo give producto=Leche, tipoRepos=Fijo, stockMin=5.
			toString += (toString.equals("") ? "" : ", ");
			toString += "tipoRepos=" + this.getTipoReposicion().getNombre();
		}
		if(stockMinimo!=null){
			toString += (toString.equals("") ? "" : ", ");
			toString += "stockMin=" + stockMinimo.toString();
		}
		if(stockMaximo!=null){
			toString += (toString.equals("") ? "" : ", ");
			toString += "stockMax=" + stockMaximo.toString();
		}
		return this.formatearValorParaAuditar(toString);
	}

}
