/*
 * Holds the replenishment settings of one product at one node for a deposit: stock bounds,
 * replenishment type, lot data, day bounds, minimum order, a forced flag and supplier, a parent
 * product with its fraction, and computed values with the rule text behind each. Almost every
 * member is a plain accessor, and the two constructors only pass through to the shared
 * product-and-node base. The one piece of logic is valorParaAuditar. It builds a comma-separated
 * audit text from the product name, the replenishment type name and the two stock bounds. It then
 * hands that text to the inherited formatter.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.Calendar;

import org.hibernate.Hibernate;

public class NodoPorProductoReposicionDeposito extends NodoPorProductoAbstract {
	
	private static final long serialVersionUID = -2440476297275393601L;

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
	
	private com.brinovik.ftweb.gestion.entidad.modelo.Entidad proveedorForzado;
	private BigDecimal ppp;
	private BigDecimal vmd;
	private String reglaAplicacionVmd;
	private String reglaAplicacionPpp;
	private String reglaAplicacionCrp;
	private Calendar fechaCalculoCrp;
	
	private Deposito deposito;
	
	/**
	 * No-argument form, so Hibernate (used below) can create instances and fill fields afterwards.
	 */
	public NodoPorProductoReposicionDeposito() {
		super();
	}
	
	/**
	 * Product and node are stored by the superclass; the fields of this class all start as null.
	 */
	public NodoPorProductoReposicionDeposito(ProductoBase producto, Nodo nodo) {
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


	public Deposito getDeposito() {
		return deposito;
	}
	public void setDeposito(Deposito deposito) {
		this.deposito = deposito;
	}
	
	public Calendar getFechaCalculoCrp() {
		return fechaCalculoCrp;
	}


	public void setFechaCalculoCrp(Calendar fechaCalculoCrp) {
		this.fechaCalculoCrp = fechaCalculoCrp;
	}
	
	/**
	 * Overridden only to carry the deprecation mark; the value returned is exactly the
	 * superclass's.
	 */
	@Deprecated
	@Override
	public Nodo getNodoCreacion() {
		return super.getNodoCreacion();
	}
	
	@Override
	public String valorParaAuditar() {
		// Starts empty so the separator test below can tell whether any earlier part was written.
		String nodoProdRepDep = new String();
		
		// The Hibernate.isInitialized test comes before any access, so a lazy association that has
		// not been loaded is left out of the text rather than fetched just to audit it.
		if (Hibernate.isInitialized(this.getProducto()) && (getProducto() != null) && (getProducto().getNombre() != null)) {
			nodoProdRepDep = nodoProdRepDep + "producto=" + getProducto().getNombre();
		}
		if (Hibernate.isInitialized(this.getTipoReposicion()) && (getTipoReposicion() != null) && (getTipoReposicion().getNombre() != null)) {
			// A ", " is added only when something is already in the text, so the output never
			// starts with a separator. For example, product "A", no replenishment type and
			// stockMinimo 5 give "producto=A, stockMin=5".
			nodoProdRepDep = nodoProdRepDep + (nodoProdRepDep.equals("") ? "" : ", ");
			nodoProdRepDep = nodoProdRepDep + "tipoRepos=" + getTipoReposicion().getNombre();
		}
		// Stock bounds are plain fields and are checked only for null. They are written with
		// BigDecimal.toString, which can produce exponent notation such as "1E+3" for some scales.
		if (stockMinimo != null) {
			nodoProdRepDep = nodoProdRepDep + (nodoProdRepDep.equals("") ? "" : ", ");
			nodoProdRepDep = nodoProdRepDep + "stockMin=" + this.stockMinimo.toString();
		}
		if (stockMaximo != null) {
			nodoProdRepDep = nodoProdRepDep + (nodoProdRepDep.equals("") ? "" : ", ");
			nodoProdRepDep = nodoProdRepDep + "stockMax=" + this.stockMaximo.toString();
		}
		// When every part is null, the empty string is what reaches the inherited formatter.
		return formatearValorParaAuditar(nodoProdRepDep);
	}
}
