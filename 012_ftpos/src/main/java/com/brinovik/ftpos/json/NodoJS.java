/*
 * Copies a node model into a JSON view: names, codes, stock and margin settings, and price and
 * agreement modes. It also looks up the creating node, the node type, the level and the VAT
 * situation. Related objects are reduced to an id or wrapped in TipoJS, each only when the model
 * returns a value. The String constructor builds a node that carries only its id. Getters are
 * public and setters protected, so code outside the package and subclasses can only read the
 * values.
 */
package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

import java.math.BigDecimal;

public class NodoJS extends BasicIdJS {

	/**
	 * The Jackson shape setting writes this value as a JSON string rather than a number.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING)
	private Long idNodoCreacion;
	
	private String nombre;
	private String nombreCorto;
	private String descripcion;
	private String codigoJerarquico;
	private Boolean concentrador;
	private String tipoStock;
	private BigDecimal margenDesbalanceo;
	private Integer diaCorte;
	private BigDecimal margenInformeZ;
	/**
	 * Filled from the model's getCodigoJurisdiccion, so the property name differs from the
	 * model's.
	 */
	private Integer codigoJurisdiccionNodo;
	
	private Short tipoPrecio;
	private Short modoEdicionConvenios;
	private String compraCtaCorriente;
	private String transferenciaSucursal;
	private Short nivel;
	/**
	 * Description of the NivelNodo entry that matches nivel.
	 */
	private String nivelNombre;

	private TipoJS tipoNodo;
	private TipoJS situacionIVA;

	protected NodoJS() { super(); }

	public NodoJS(Nodo modelo) {
		super(modelo);
		// A null modelo leaves only what the base constructor sets.
		if (modelo == null)
			return;

		// nombre and nombreCorto are read from getNombreNodo and getNombreCortoNodo of the model.
		this.nombre = modelo.getNombreNodo();
		this.nombreCorto = modelo.getNombreCortoNodo();
		this.descripcion = modelo.getDescripcion();
		this.codigoJerarquico = modelo.getCodigoJerarquico();
		this.concentrador = modelo.getConcentrador();
		this.tipoStock = modelo.getTipoStock();
		this.margenDesbalanceo = modelo.getMargenDesbalanceo();
		this.diaCorte = modelo.getDiaCorte();
		this.margenInformeZ = modelo.getMargenInformeZ();
		this.codigoJurisdiccionNodo = modelo.getCodigoJurisdiccion();
		this.tipoPrecio = modelo.getTipoPrecio();
		this.modoEdicionConvenios = modelo.getModoEdicionConvenios();
		this.compraCtaCorriente = modelo.getCompraCtaCorriente();
		this.transferenciaSucursal = modelo.getTransferenciaSucursal();

		// Only the creating node's id is kept. With no creating node, the field stays null.
		if(modelo.getNodoCreacion() != null)
			this.idNodoCreacion = modelo.getNodoCreacion().getId();

		if(modelo.getTipoNodo() != null)
			this.tipoNodo = new TipoJS(modelo.getTipoNodo());

		// When the model has no level, nivel and nivelNombre both stay null.
		Short nivelModeloId = modelo.getNivel();
		if(nivelModeloId != null)
		{
			// The raw level id is resolved through NodoBase.NivelNodo.get. Both nivel and
			// nivelNombre are taken from that one entry, so they always describe the same level.
			NodoBase.NivelNodo nivelModelo = NodoBase.NivelNodo.get(nivelModeloId);
			this.nivel = nivelModelo.getId();
			this.nivelNombre = nivelModelo.getDescripcion();
		}

		// The value from getObjSituacionIVA is wrapped in TipoJS only when it is present.
		SituacionIVA situacionIvaModel = modelo.getObjSituacionIVA();
		if(situacionIvaModel != null)
		{
			this.situacionIVA = new TipoJS(situacionIvaModel);
		}

	}
	/**
	 * Sets only the inherited id, without passing a model to the base constructor. Every field of
	 * this class stays null.
	 */
	public NodoJS(String id) {
		this.id = id;
	}

	public Long getIdNodoCreacion() {
		return idNodoCreacion;
	}


	public Short getNivel() {
		return nivel;
	}

	public String getNivelNombre() {
		return nivelNombre;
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

	public String getCodigoJerarquico() {
		return codigoJerarquico;
	}

	public Boolean getConcentrador() {
		return concentrador;
	}

	public String getTipoStock() {
		return tipoStock;
	}

	public BigDecimal getMargenDesbalanceo() {
		return margenDesbalanceo;
	}

	public Integer getDiaCorte() {
		return diaCorte;
	}

	public BigDecimal getMargenInformeZ() {
		return margenInformeZ;
	}

	public Integer getCodigoJurisdiccionNodo() {
		return codigoJurisdiccionNodo;
	}

	public Short getTipoPrecio() {
		return tipoPrecio;
	}

	public Short getModoEdicionConvenios() {
		return modoEdicionConvenios;
	}

	public String getCompraCtaCorriente() {
		return compraCtaCorriente;
	}

	public String getTransferenciaSucursal() {
		return transferenciaSucursal;
	}

	public TipoJS getTipoNodo() {
		return tipoNodo;
	}

	public TipoJS getSituacionIVA() {
		return situacionIVA;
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

	protected void setCodigoJerarquico(String codigoJerarquico) {
		this.codigoJerarquico = codigoJerarquico;
	}

	protected void setConcentrador(Boolean concentrador) {
		this.concentrador = concentrador;
	}

	protected void setTipoStock(String tipoStock) {
		this.tipoStock = tipoStock;
	}

	protected void setMargenDesbalanceo(BigDecimal margenDesbalanceo) {
		this.margenDesbalanceo = margenDesbalanceo;
	}

	protected void setDiaCorte(Integer diaCorte) {
		this.diaCorte = diaCorte;
	}

	protected void setMargenInformeZ(BigDecimal margenInformeZ) {
		this.margenInformeZ = margenInformeZ;
	}

	protected void setCodigoJurisdiccionNodo(Integer codigoJurisdiccionNodo) {
		this.codigoJurisdiccionNodo = codigoJurisdiccionNodo;
	}

	protected void setTipoPrecio(Short tipoPrecio) {
		this.tipoPrecio = tipoPrecio;
	}

	protected void setModoEdicionConvenios(Short modoEdicionConvenios) {
		this.modoEdicionConvenios = modoEdicionConvenios;
	}

	protected void setCompraCtaCorriente(String compraCtaCorriente) {
		this.compraCtaCorriente = compraCtaCorriente;
	}

	protected void setTransferenciaSucursal(String transferenciaSucursal) {
		this.transferenciaSucursal = transferenciaSucursal;
	}

	protected void setTipoNodo(TipoJS tipoNodo) {
		this.tipoNodo = tipoNodo;
	}

	protected void setIdNodoCreacion(Long idNodoCreacion) {
		this.idNodoCreacion = idNodoCreacion;
	}

	protected void setNivel(Short nivel) {
		this.nivel = nivel;
	}

	protected void setNivelNombre(String nivelNombre) {
		this.nivelNombre = nivelNombre;
	}

	protected void setSituacionIVA(TipoJS situacionIVA) {
		this.situacionIVA = situacionIVA;
	}

}
