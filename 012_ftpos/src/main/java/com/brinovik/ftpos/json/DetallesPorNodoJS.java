/*
 * Flattens a Producto's per-node stock, replenishment, price and barcode data into a bean whose
 * public getters form its JSON shape, plus an optional list of per-deposit details. The
 * two-argument constructor reads each section of the product only when that section's source
 * object is present, so a missing section leaves its fields null rather than zero. The
 * four-argument constructor runs the two-argument one first. Then, given a deposit list, it builds
 * one DetallePorDepositoNodoJS per deposit from that deposit's current stock movement and its
 * matching replenishment row.
 */
package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicionDeposito;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DetallesPorNodoJS {
	//detalles nodoPorProductoStock
	private BigDecimal stock;
	/**
	 * stock and stock1 both get a copy of stockVisible, and stock2 is set to null, whenever
	 * current stock movements are loaded; otherwise all three stay null.
	 */
	private BigDecimal stock1;
	private BigDecimal stock2;
	/**
	 * stockTotal, stockVisible and stockDepositoPrincipal come from three different Producto
	 * queries: every deposit, only the deposit codes passed as visible, and the no-argument
	 * getStockActual().
	 */
	private BigDecimal stockTotal;
	private BigDecimal stockVisible;
	/**
	 * The pending, reserved and active stock come from NodoPorProductoStock and are filled whether
	 * or not stock movements are loaded.
	 */
	private BigDecimal stockPendiente;
	private BigDecimal stockReservado;
	private BigDecimal stockActivo;
	private BigDecimal stockDepositoPrincipal;
	
	//detalles nodoPorProducReposicion
	private String criterioReposicion;
	/**
	 * The name and id both come from the tipoReposicion of the nearest replenishment-policy node.
	 */
	private Long criterioReposicionId;
	private Integer diasMin;
	private Integer diasMax;
	private BigDecimal stockMin;
	private BigDecimal stockMax;
	private BigDecimal unidadesLote;
	/**
	 * vmd, ppp, idProductoPadre, fraccion and reponePorPadre come from getNodoPorProdRepos(), a
	 * different node from the policy fields above, so either group can be filled while the other
	 * stays null.
	 */
	private BigDecimal vmd;
	private BigDecimal ppp;
	private String idProductoPadre;
	private BigDecimal fraccion;
	private Boolean reponePorPadre;
	
	//detalles NodoPorProductoPrecio
	private BigDecimal pvp;
	/**
	 * pvp and pvpSinIVA are computed by Producto getters, but they are only read when the price
	 * node exists.
	 */
	private BigDecimal pvpSinIVA;
	private Calendar fechaActualizacionPrecio;
	private Calendar fechaCalculoPrecio;
	private BigDecimal pvpAnterior;
	private Calendar fechaVigencia;
	private Calendar fechaVigenciaAnterior;
	
	private String codigoBarra;
	
	// detalles por nodo PorDeposito
	private List<DetallePorDepositoNodoJS> detallesDepositos;

	/**
	 * A null producto yields a bean with every field null; the same happens to each section whose
	 * source object is missing.
	 */
	public DetallesPorNodoJS(Producto producto, List<Short> codigosDepositosVisibles) {
		if (producto != null) {
			if(producto.getNodoPorProductoStock()!=null) {
				this.setStockPendiente(producto.getNodoPorProductoStock().getStockPendiente());
				this.setStockReservado(producto.getNodoPorProductoStock().getStockReservado());
				this.setStockActivo(producto.getNodoPorProductoStock().getStockActivo());
			}
			
			// Without loaded movements the six stock fields stay null, so a client can tell "not
			// loaded" apart from a zero stock.
			if(producto.isLoadedMovimientosStockActuales()) {
				this.setStockTotal(producto.getStockActualTodosLosDepositos());
				this.setStockVisible(producto.getStockActual(codigosDepositosVisibles));
				this.setStockDepositoPrincipal(producto.getStockActual());
				this.setStock(this.getStockVisible());
				this.setStock1(this.getStockVisible());
				this.setStock2(null);
			}
			
			// Both the policy node and its tipoReposicion must be present; if the type is missing,
			// the day and stock limits are skipped too, even when the node has them.
			if(producto.getNodoPorProdReposMasCercanoPoliticaReposicion()!=null
					&& producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getTipoReposicion()!=null) {
				this.setCriterioReposicion(producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getTipoReposicion().getNombre());
				this.setCriterioReposicionId(producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getTipoReposicion().getId());
				this.setDiasMin(producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getDiasMin());
				this.setDiasMax(producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getDiasMax());
				this.setStockMin(producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getStockMinimo());
				this.setStockMax(producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getStockMaximo());
				this.setUnidadesLote(producto.getNodoPorProdReposMasCercanoPoliticaReposicion().getUnidadesLote());
			}
			
			if(producto.getNodoPorProdRepos() != null) {
				this.setVmd(producto.getNodoPorProdRepos().getVmd());
				this.setPpp(producto.getNodoPorProdRepos().getPpp());
				this.setReponePorPadre(producto.getNodoPorProdRepos().getReponePorPadre());
				this.setFraccion(producto.getNodoPorProdRepos().getFraccion());
				// The parent product's id is stored as text, and it is null when there is no
				// parent product.
				this.setIdProductoPadre(producto.getNodoPorProdRepos().getProductoPadre()!=null? producto.getNodoPorProdRepos().getProductoPadre().getId().toString():null);
			}
			
			// The prices come from Producto's own getters, while the dates and the previous price
			// are read straight from the price node.
			if(producto.getNodoPorProductoPrecio()!=null) {
				this.setPvp(producto.getPrecioVentaNodo());
				this.setPvpSinIVA(producto.getPrecioVentaNodoSinIVA());
				this.setFechaActualizacionPrecio(producto.getNodoPorProductoPrecio().getFechaActualizacion());
				this.setFechaCalculoPrecio(producto.getNodoPorProductoPrecio().getFechaCalculo());
				this.setPvpAnterior(producto.getNodoPorProductoPrecio().getPrecioVentaAnterior());
				this.setFechaVigencia(producto.getNodoPorProductoPrecio().getFechaVigencia());
				this.setFechaVigenciaAnterior(producto.getNodoPorProductoPrecio().getFechaVigenciaAnterior());
			}
			
			// The barcode is copied whenever producto is non-null, independent of the sections
			// above.
			this.setCodigoBarra(producto.getCodigoBarra());
		}
	}
	
	/**
	 * Whenever depositos has entries, producto and nodoReposicionPorDepositos must be non-null,
	 * because the loop dereferences both.
	 */
	public DetallesPorNodoJS(Producto producto, List<Deposito> depositos
				, List<NodoPorProductoReposicionDeposito> nodoReposicionPorDepositos, List<Short> codigosDepositosVisibles) {
		this(producto, codigosDepositosVisibles);
		// A null deposit list leaves detallesDepositos null, while an empty list gives an empty
		// list, so the JSON distinguishes the two.
		if(depositos!=null) {
			this.detallesDepositos=new ArrayList<DetallePorDepositoNodoJS>(0);
			
			for(Deposito deposito:depositos) {
				// The deposit code is converted to a Short to look up that deposit's current
				// movement; the movement may be null and is passed on as-is.
				MovimientoStock  movimientoStock=producto.getMovimientoStockActual(Short.valueOf(deposito.getCodigo()));
				
				// The first replenishment row whose deposit id equals this deposit's id wins; when
				// no row matches, null is passed to the detail.
				NodoPorProductoReposicionDeposito repDeposito=nodoReposicionPorDepositos.stream()
					.filter(nxDep->nxDep.getDeposito().getId().equals(deposito.getId()))
					.findFirst().orElse(null);
				
				// The details keep the order of the depositos list.
				detallesDepositos.add(new DetallePorDepositoNodoJS(producto, deposito, movimientoStock, repDeposito));
			}
		}
	}

	public String getIdProductoPadre() {
		return idProductoPadre;
	}

	public void setIdProductoPadre(String idProductoPadre) {
		this.idProductoPadre = idProductoPadre;
	}

	public BigDecimal getFraccion() {
		return fraccion;
	}

	public void setFraccion(BigDecimal fraccion) {
		this.fraccion = fraccion;
	}

	public BigDecimal getStock() {
		return stock;
	}
	
	protected void setStock(BigDecimal stock) {
		this.stock = stock;
	}
	public BigDecimal getStockTotal() {
		return stockTotal;
	}
	
	protected void setStockTotal(BigDecimal stockTotal) {
		this.stockTotal = stockTotal;
	}
	public BigDecimal getStockPendiente() {
		return stockPendiente;
	}
	
	protected void setStockPendiente(BigDecimal stockPendiente) {
		this.stockPendiente = stockPendiente;
	}
	public BigDecimal getStockReservado() {
		return stockReservado;
	}
	
	protected void setStockReservado(BigDecimal stockReservado) {
		this.stockReservado = stockReservado;
	}
	public BigDecimal getStockActivo() {
		return stockActivo;
	}
	
	protected void setStockActivo(BigDecimal stockActivo) {
		this.stockActivo = stockActivo;
	}
	
	public String getCriterioReposicion() {
		return criterioReposicion;
	}
	
	protected void setCriterioReposicion(String criterioReposicion) {
		this.criterioReposicion = criterioReposicion;
	}
	
	public Integer getDiasMin() {
		return diasMin;
	}
	
	protected void setDiasMin(Integer diasMin) {
		this.diasMin = diasMin;
	}
	
	public Integer getDiasMax() {
		return diasMax;
	}
	
	protected void setDiasMax(Integer diasMax) {
		this.diasMax = diasMax;
	}
	
	public BigDecimal getStockMin() {
		return stockMin;
	}
	
	protected void setStockMin(BigDecimal stockMin) {
		this.stockMin = stockMin;
	}
	
	public BigDecimal getStockMax() {
		return stockMax;
	}
	
	protected void setStockMax(BigDecimal stockMax) {
		this.stockMax = stockMax;
	}
	public BigDecimal getStockDepositoPrincipal() {
		return stockDepositoPrincipal;
	}

	protected void setStockDepositoPrincipal(BigDecimal stockDepositoPrincipal) {
		this.stockDepositoPrincipal = stockDepositoPrincipal;
	}
	
	public BigDecimal getUnidadesLote() {
		return unidadesLote;
	}
	
	protected void setUnidadesLote(BigDecimal unidadesLote) {
		this.unidadesLote = unidadesLote;
	}
	
	public BigDecimal getVmd() {
		return vmd;
	}
	
	protected void setVmd(BigDecimal vmd) {
		this.vmd = vmd;
	}
	
	public BigDecimal getPpp() {
		return ppp;
	}
	
	protected void setPpp(BigDecimal ppp) {
		this.ppp = ppp;
	}

	public Boolean getReponePorPadre() {
		return reponePorPadre;
	}

	protected void setReponePorPadre(Boolean reponePorPadre) {
		this.reponePorPadre = reponePorPadre;
	}

	public BigDecimal getPvp() {
		return pvp;
	}
	
	protected void setPvp(BigDecimal pvp) {
		this.pvp = pvp;
	}

	public BigDecimal getPvpSinIVA() {
		return pvpSinIVA;
	}

	public void setPvpSinIVA(BigDecimal pvpSinIVA) {
		this.pvpSinIVA = pvpSinIVA;
	}

	public BigDecimal getStock1() {
		return stock1;
	}
	
	protected void setStock1(BigDecimal stock1) {
		this.stock1 = stock1;
	}
	
	public BigDecimal getStock2() {
		return stock2;
	}
	
	protected void setStock2(BigDecimal stock2) {
		this.stock2 = stock2;
	}
	
	public List<DetallePorDepositoNodoJS> getDetallesDepositos() {
		return detallesDepositos;
	}
	
	protected void setDetallesDepositos(List<DetallePorDepositoNodoJS> detallesDepositos) {
		this.detallesDepositos = detallesDepositos;
	}

	public Long getCriterioReposicionId() {
		return criterioReposicionId;
	}
	
	protected void setCriterioReposicionId(Long criterioReposicionId) {
		this.criterioReposicionId = criterioReposicionId;
	}

	public BigDecimal getStockVisible() {
		return stockVisible;
	}
	
	protected void setStockVisible(BigDecimal stockVisible) {
		this.stockVisible = stockVisible;
	}

	public Calendar getFechaActualizacionPrecio() {
		return fechaActualizacionPrecio;
	}

	public void setFechaActualizacionPrecio(Calendar fechaActualizacionPrecio) {
		this.fechaActualizacionPrecio = fechaActualizacionPrecio;
	}

	public Calendar getFechaCalculoPrecio() {
		return fechaCalculoPrecio;
	}

	public void setFechaCalculoPrecio(Calendar fechaCalculoPrecio) {
		this.fechaCalculoPrecio = fechaCalculoPrecio;
	}

	public BigDecimal getPvpAnterior() {
		return pvpAnterior;
	}

	public void setPvpAnterior(BigDecimal pvpAnterior) {
		this.pvpAnterior = pvpAnterior;
	}

	public Calendar getFechaVigencia() {
		return fechaVigencia;
	}

	public void setFechaVigencia(Calendar fechaVigencia) {
		this.fechaVigencia = fechaVigencia;
	}

	public Calendar getFechaVigenciaAnterior() {
		return fechaVigenciaAnterior;
	}

	public void setFechaVigenciaAnterior(Calendar fechaVigenciaAnterior) {
		this.fechaVigenciaAnterior = fechaVigenciaAnterior;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}
	
	/**
	 * No constructor fills these three fields; they are set only through their public setters.
	 */
	private String codigoTroquel;
	private String codigoAlfabeta;
	private String nombre;

	@JsonIgnore
	public String getCodigoTroquel() {
		return codigoTroquel;
	}

	@JsonIgnore
	public String getCodigoAlfabeta() {
		return codigoAlfabeta;
	}

	@JsonIgnore
	public String getNombre() {
		return nombre;
	}

	public void setCodigoTroquel(String codigoTroquel) {
		this.codigoTroquel = codigoTroquel;
	}

	public void setCodigoAlfabeta(String codigoAlfabeta) {
		this.codigoAlfabeta = codigoAlfabeta;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
