package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.List;

public class ProductsSearchRequestJS 
{
	private List<Long> 								idsGrupos;
	private List<Long> 								idsProductos;
	private List<String>							codigosBarra;
	private Boolean 								discontinuados;
	private List<Long>								idsNodos;
	private List<Long>								idsListaPrecio;
	/**
	 * The date bounds are plain strings with no format annotation, so no parsing or format check
	 * happens here.
	 */
	private String									fechaMovimientoDesde;
	private String									fechaMovimientoHasta;
	private Integer									stockDesde;
	private Integer									stockHasta;
	private Long									tipoCodigo;
	
	/**
	 * Jackson writes idDeposito as a JSON string, so 42 becomes "42". This keeps large ids intact
	 * in clients that hold numbers as doubles.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING)
	private Long                                    idDeposito;
	
	protected ProductsSearchRequestJS()
	{
	}
	
	public ProductsSearchRequestJS ( Boolean discontinuados )
	{
		this.discontinuados = discontinuados;
	}

	public List<Long> getIdsGrupos() {
		return idsGrupos;
	}

	protected void setIdsGrupos(List<Long> idsGrupos) {
		this.idsGrupos = idsGrupos;
	}


	public Boolean getDiscontinuados() {
		return discontinuados;
	}

	protected void setDiscontinuados(Boolean discontinuados) {
		this.discontinuados = discontinuados;
	}

	public List<Long> getIdsNodos() {
		return idsNodos;
	}

	protected void setIdsNodos(List<Long> idsNodos) {
		this.idsNodos = idsNodos;
	}

	public String getFechaMovimientoDesde() 
	{
		return fechaMovimientoDesde;
	}

	protected void setFechaMovimientoDesde(String fechaMovimientoDesde) 
	{
		this.fechaMovimientoDesde = fechaMovimientoDesde;
	}

	public String getFechaMovimientoHasta() 
	{
		return fechaMovimientoHasta;
	}

	protected void setFechaMovimientoHasta(String fechaMovimientoHasta) 
	{
		this.fechaMovimientoHasta = fechaMovimientoHasta;
	}

	public Integer getStockDesde() 
	{
		return stockDesde;
	}

	protected void setStockDesde(Integer stockDesde) 
	{
		this.stockDesde = stockDesde;
	}

	public Integer getStockHasta() 
	{
		return stockHasta;
	}

	protected void setStockHasta(Integer stockHasta) 
	{
		this.stockHasta = stockHasta;
	}

	public List<Long> getIdsListaPrecio() {
		return idsListaPrecio;
	}

	protected void setIdsListaPrecio(List<Long> idsListaPrecio) {
		this.idsListaPrecio = idsListaPrecio;
	}

	public Long getIdDeposito() {
		return idDeposito;
	}

	protected void setIdDeposito(Long idDeposito) {
		this.idDeposito = idDeposito;
	}

	public List<Long> getIdsProductos() {
		return idsProductos;
	}

	protected void setIdsProductos(List<Long> idsProductos) {
		this.idsProductos = idsProductos;
	}

	public List<String> getCodigosBarra() {
		return codigosBarra;
	}

	public void setCodigosBarra(List<String> codigosBarra) {
		this.codigosBarra = codigosBarra;
	}

	public Long getTipoCodigo() {
		return tipoCodigo;
	}

	public void setTipoCodigo(Long tipoCodigo) {
		this.tipoCodigo = tipoCodigo;
	}

	/**
	 * Returns true only when every list is null or empty and every scalar is null. Lists must hold
	 * elements to count, while scalars count as soon as they are non-null. For example, idsGrupos
	 * = [] with stockDesde = 0 returns false, because 0 is not null. An empty string in
	 * fechaMovimientoDesde also counts as a filter.
	 */
	public boolean todosLosCamposVacios ()
	{
		if ( 
			    (this.idsGrupos!= null 		 && !this.idsGrupos.isEmpty())
			 || (this.idsProductos != null 	 && !this.idsProductos.isEmpty())
			 || (this.codigosBarra != null  && !this.codigosBarra.isEmpty())
			 || (this.discontinuados!= null )
		     || (this.idsNodos!=null		 && !this.idsNodos.isEmpty())
			 || (this.idsListaPrecio!=null  && !this.idsListaPrecio.isEmpty())
			 || (this.fechaMovimientoDesde != null)
			 || (this.fechaMovimientoHasta != null)
			 || (this.stockDesde != null)
			 || (this.stockHasta != null)
			 || (this.idDeposito!=null)
				|| (this.tipoCodigo != null)
			)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
