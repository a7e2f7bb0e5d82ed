/*
 * Flat row that describes a voucher tied to a carrier: voucher type and invoice letter, value
 * type, amount and change, coverage, a settlement flag and date, the client, the carrier, the
 * assigned user, the node and the creation user, plus assignment and issue timestamps. The class
 * declares no constructor, so it has only the implicit public no-argument one. Every setter is
 * protected, so code outside the package and subclasses can read the values but cannot fill them.
 * No method derives, formats or checks anything; each getter returns its field exactly as it was
 * set.
 */
package com.brinovik.ftpos.json.dto;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

public class ComprobanteTransportistaDTO
{
	/**
	 * The ids differ in width: voucher, client and carrier ids are BigInteger, node and user ids
	 * are Integer, and the value-type id is Short, so any code that fills them must supply exactly
	 * these types.
	 */
	private BigInteger id;
	private String tipoComprobante;
	private Short idTipoValor;
	private String descripcionTipoValor;
	private String letraFactura;
	private String codificacion;
	/**
	 * rendido is a String, not a Boolean, so the settlement flag is kept as whatever text the
	 * source gives; nothing here checks it against fechaRendicion.
	 */
	private String rendido;
	private Timestamp fechaRendicion;
	/**
	 * importe and vuelto are BigDecimal so amounts stay exact; this class applies no rounding and
	 * sets no scale.
	 */
	private BigDecimal importe;
	private String cobertura;
	private BigInteger idCliente;
	private String nombreCliente;
	private BigInteger idTransportista;
	private String nombreTransportista;
	/**
	 * The assigned user is described by id, description and alias; the creation-user fields
	 * further down repeat those three parts on their own, so the two users can differ.
	 */
	private Integer idUsuario;
	private String descripcionUsuario;
	private String aliasUsuario;
	/**
	 * The node comes as id, name, description and a hierarchical code string, each stored as
	 * given.
	 */
	private Integer idNodo;
	private String nombreNodo;
	private String descripcionNodo;
	private String codigoJerarquicoNodo;
	private BigDecimal vuelto;
	/**
	 * java.sql.Timestamp keeps nanoseconds, and its equals returns false for a plain
	 * java.util.Date, so compare these fields only with other Timestamp values.
	 */
	private Timestamp fechaAsignacion;
	private Timestamp fechaEmision;
	private Integer idUsuarioCreacion;
	private String aliasUsuarioCreacion;
	private String descripcionUsuarioCreacion;
	
	/**
	 * Getters are public and listed alphabetically, as are the setters that follow.
	 */
	public String getAliasUsuario()
	{
		return aliasUsuario;
	}
	public String getAliasUsuarioCreacion()
	{
		return aliasUsuarioCreacion;
	}
	public String getCobertura()
	{
		return cobertura;
	}
	public String getCodificacion()
	{
		return codificacion;
	}
	public String getCodigoJerarquicoNodo()
	{
		return codigoJerarquicoNodo;
	}
	public String getDescripcionNodo()
	{
		return descripcionNodo;
	}
	public String getDescripcionTipoValor()
	{
		return descripcionTipoValor;
	}
	public String getDescripcionUsuario()
	{
		return descripcionUsuario;
	}
	public String getDescripcionUsuarioCreacion()
	{
		return descripcionUsuarioCreacion;
	}
	public Timestamp getFechaAsignacion()
	{
		return fechaAsignacion;
	}
	public Timestamp getFechaEmision()
	{
		return fechaEmision;
	}
	public Timestamp getFechaRendicion()
	{
		return fechaRendicion;
	}
	public BigInteger getId()
	{
		return id;
	}
	public BigInteger getIdCliente()
	{
		return idCliente;
	}
	public Integer getIdNodo()
	{
		return idNodo;
	}
	public Short getIdTipoValor()
	{
		return idTipoValor;
	}
	public BigInteger getIdTransportista()
	{
		return idTransportista;
	}
	public Integer getIdUsuario()
	{
		return idUsuario;
	}
	public Integer getIdUsuarioCreacion()
	{
		return idUsuarioCreacion;
	}
	public BigDecimal getImporte()
	{
		return importe;
	}
	public String getLetraFactura()
	{
		return letraFactura;
	}
	public String getNombreCliente()
	{
		return nombreCliente;
	}
	public String getNombreNodo()
	{
		return nombreNodo;
	}
	public String getNombreTransportista()
	{
		return nombreTransportista;
	}
	public String getRendido()
	{
		return rendido;
	}
	public String getTipoComprobante()
	{
		return tipoComprobante;
	}
	public BigDecimal getVuelto()
	{
		return vuelto;
	}
	/**
	 * Protected, like every setter here; an instance created elsewhere through the implicit
	 * constructor keeps all its fields null.
	 */
	protected void setAliasUsuario(String aliasUsuario)
	{
		this.aliasUsuario = aliasUsuario;
	}
	protected void setAliasUsuarioCreacion(String aliasUsuarioCreacion)
	{
		this.aliasUsuarioCreacion = aliasUsuarioCreacion;
	}
	protected void setCobertura(String cobertura)
	{
		this.cobertura = cobertura;
	}
	protected void setCodificacion(String codificacion)
	{
		this.codificacion = codificacion;
	}
	protected void setCodigoJerarquicoNodo(String codigoJerarquicoNodo)
	{
		this.codigoJerarquicoNodo = codigoJerarquicoNodo;
	}
	protected void setDescripcionNodo(String descripcionNodo)
	{
		this.descripcionNodo = descripcionNodo;
	}
	protected void setDescripcionTipoValor(String descripcionTipoValor)
	{
		this.descripcionTipoValor = descripcionTipoValor;
	}
	protected void setDescripcionUsuario(String descripcionUsuario)
	{
		this.descripcionUsuario = descripcionUsuario;
	}
	protected void setDescripcionUsuarioCreacion(String descripcionUsuarioCreacion)
	{
		this.descripcionUsuarioCreacion = descripcionUsuarioCreacion;
	}
	protected void setFechaAsignacion(Timestamp fechaAsignacion)
	{
		this.fechaAsignacion = fechaAsignacion;
	}
	protected void setFechaEmision(Timestamp fechaEmision)
	{
		this.fechaEmision = fechaEmision;
	}
	protected void setFechaRendicion(Timestamp fechaRendicion)
	{
		this.fechaRendicion = fechaRendicion;
	}
	protected void setId(BigInteger id)
	{
		this.id = id;
	}
	protected void setIdCliente(BigInteger idCliente)
	{
		this.idCliente = idCliente;
	}
	protected void setIdNodo(Integer idNodo)
	{
		this.idNodo = idNodo;
	}
	protected void setIdTipoValor(Short idTipoValor)
	{
		this.idTipoValor = idTipoValor;
	}
	protected void setIdTransportista(BigInteger idTransportista)
	{
		this.idTransportista = idTransportista;
	}
	protected void setIdUsuario(Integer idUsuario)
	{
		this.idUsuario = idUsuario;
	}
	protected void setIdUsuarioCreacion(Integer idUsuarioCreacion)
	{
		this.idUsuarioCreacion = idUsuarioCreacion;
	}
	protected void setImporte(BigDecimal importe)
	{
		this.importe = importe;
	}
	protected void setLetraFactura(String letraFactura)
	{
		this.letraFactura = letraFactura;
	}
	protected void setNombreCliente(String nombreCliente)
	{
		this.nombreCliente = nombreCliente;
	}
	protected void setNombreNodo(String nombreNodo)
	{
		this.nombreNodo = nombreNodo;
	}
	protected void setNombreTransportista(String nombreTransportista)
	{
		this.nombreTransportista = nombreTransportista;
	}
	protected void setRendido(String rendido)
	{
		this.rendido = rendido;
	}
	protected void setTipoComprobante(String tipoComprobante)
	{
		this.tipoComprobante = tipoComprobante;
	}
	protected void setVuelto(BigDecimal vuelto)
	{
		this.vuelto = vuelto;
	}
	
}
