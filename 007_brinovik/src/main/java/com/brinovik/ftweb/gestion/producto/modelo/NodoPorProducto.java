/*
 * Per-node product record carrying an enabled flag, stock-tracking flag, stock quantities, a stock
 * movement, a video reference and a free-text note, plus several deprecated fields kept only with
 * plain accessors. Both constructors turn stock tracking on, but only the product-and-node
 * constructor also enables the record. stockTotalVisible is transient and read as zero when unset.
 * The audit value is the inner part of the short toString text.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.gestion.INodoHabilitado;
import com.brinovik.ftweb.gestion.INodoVideo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;

import java.math.BigDecimal;
import java.util.List;

public class NodoPorProducto extends NodoPorProductoAbstract implements INodoHabilitado, INodoVideo
{

	private static final long serialVersionUID = 3658975660822235477L;

	private Long version = null;
	@Deprecated
	private TipoAlicuotaIva tipoAlicuotaIva;
	private String observacion;
	private Boolean habilitado;
	private Boolean requiereSeguimientoStock;
	private BigDecimal stockPendiente;
	private BigDecimal stockReservado;
	private BigDecimal stockActivo;
	
	@Deprecated
	private BigDecimal stock1;
	private MovimientoStock movimientoStock;
	/**
	 * Transient, so it is not serialized with the object and reads as zero until set again.
	 */
	private transient BigDecimal stockTotalVisible;
	@Deprecated
	private Entidad proveedorForzado;

	private String video;

	/**
	 * habilitado is left null here, unlike the two-argument constructor.
	 */
	public NodoPorProducto()
	{
		super();

		setRequiereSeguimientoStock(Boolean.TRUE);
	}

	public NodoPorProducto(final ProductoBase producto, final Nodo nodo)
	{
		super(producto, nodo);

		setHabilitado(Boolean.TRUE);
		setRequiereSeguimientoStock(Boolean.TRUE);
	}

	public Long getVersion()
	{
		return version;
	}

	public void setVersion(final Long version)
	{
		this.version = version;
	}

	@Deprecated
	public TipoAlicuotaIva getTipoAlicuotaIva()
	{
		return tipoAlicuotaIva;
	}

	@Deprecated
	public void setTipoAlicuotaIva(final TipoAlicuotaIva tipoAlicuotaIva)
	{
		this.tipoAlicuotaIva = tipoAlicuotaIva;
	}

	public String getObservacion()
	{
		return observacion;
	}

	public void setObservacion(final String observacion)
	{
		this.observacion = observacion;
	}

	@Override
	public Boolean getHabilitado()
	{
		return habilitado;
	}
	
	/**
	 * Returns "" when the flag was never set, whereas getEstaHabilitado treats null as "SI".
	 */
	public String getHabilitadoToString(){
		String esHabilitado = "";
		if (habilitado != null){
			if (habilitado)
				esHabilitado = "Si"; 
			else
				esHabilitado = "No";
		}
		return esHabilitado;
	}

	@Override
	public void setHabilitado(final Boolean habilitado)
	{
		// Null is stored as enabled, so after this setter the flag is never null.
		this.habilitado = habilitado == null ? Boolean.TRUE : habilitado;
	}
	
	/**
	 * @return String [SI, NO] dependiendo del valor del atributo.
	 * */
	public String getEstaHabilitado()
	{
		return Boolean.FALSE.equals(getHabilitado()) ? "NO" : "SI";
	}

	public Boolean getRequiereSeguimientoStock()
	{
		return requiereSeguimientoStock;
	}

	public void setRequiereSeguimientoStock(final Boolean requiereSeguimientoStock)
	{
		this.requiereSeguimientoStock = requiereSeguimientoStock;
	}

	@Deprecated
	public BigDecimal getStock1()
	{
		return stock1;
	}

	@Deprecated
	public void setStock1(final BigDecimal stock1)
	{
		this.stock1 = stock1;
	}

	public BigDecimal getStockTotalVisible()
	{
		return stockTotalVisible == null ? BigDecimal.ZERO : stockTotalVisible;
	}

	public void setStockTotalVisible(final BigDecimal stockTotalVisible)
	{
		this.stockTotalVisible = stockTotalVisible;
	}

	/**
	 * Uses no state of this object: it asks the product for its current stock over the given
	 * visible deposits, treating null as zero, and adds cantidad. For example, stock 10 and
	 * cantidad -3 give 7. The result is not stored into stockTotalVisible.
	 */
	public BigDecimal calcularStockTotalVisibleNodoActualizado(BigDecimal cantidad, ProductoBase producto, List<Short> depositosVisibles) {
		BigDecimal stockTotalVisibleNodo = producto.getStockActual(depositosVisibles);
		if (stockTotalVisibleNodo == null) {
			stockTotalVisibleNodo = BigDecimal.ZERO;
		}
		return stockTotalVisibleNodo.add(cantidad);
	}

	public BigDecimal getStockPendiente()
	{
		return stockPendiente;
	}

	public void setStockPendiente(final BigDecimal stockPendiente)
	{
		this.stockPendiente = stockPendiente;
	}

	public BigDecimal getStockReservado()
	{
		return stockReservado;
	}

	public void setStockReservado(final BigDecimal stockReservado)
	{
		this.stockReservado = stockReservado;
	}

	public BigDecimal getStockActivo()
	{
		return stockActivo;
	}

	public void setStockActivo(final BigDecimal stockActivo)
	{
		this.stockActivo = stockActivo;
	}

	public MovimientoStock getMovimientoStock()
	{
		return movimientoStock;
	}

	public void setMovimientoStock(final MovimientoStock movimientoStock)
	{
		this.movimientoStock = movimientoStock;
	}

	@Deprecated
	public Entidad getProveedorForzado()
	{
		return proveedorForzado;
	}

	@Deprecated
	public void setProveedorForzado(final Entidad proveedorForzado)
	{
		this.proveedorForzado = proveedorForzado;
	}

	@Override
	public String toString()
	{
		// Short form "NxP [p=<product>, h=<flag>]", which valorParaAuditar depends on for its
		// bracket stripping.
		return new StringBuilder().append("NxP [p=").append(getProducto())
			.append(", h=").append(habilitado).append("]").toString();
	}

	@Override
	public String getVideo()
	{
		return this.video;
	}

	@Override
	public void setVideo(String video)
	{
		this.video = video;
	}

	@Override
	@Deprecated
	public Nodo getNodoCreacion()
	{
		// Creation node is simply the owning node of this record.
		return super.getNodo();
	}

	@Override
	public String valorParaAuditar() {
		String toString = toString();
		// Keeps only the text between the first "[" and the last "]", so the audit value reads
		// "p=<product>, h=<flag>".
		return formatearValorParaAuditar(toString.substring(toString.indexOf("[") + 1, toString.lastIndexOf("]")));
	}
}
