/*
 * Carries a NodoPorEntidad model as a flat object of getters for the JSON layer. The constructors
 * copy each scalar field straight across, turn the entity, parent entity and node ids into
 * strings, and wrap nested type and validator objects in their own JS classes only when those
 * objects are present. Two constructors build on the base one by delegating to it first and then
 * filling one extra field: the contact set, or the transmission type for a NodoPorProveedor. The
 * no-argument constructor and the setters, nearly all protected, let an instance be filled field
 * by field instead.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorProveedor;
import com.brinovik.ftweb.gestion.modelo.Contacto;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.util.Util;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class NodoPorEntidadJS extends BasicIdJS {

	private String observacion;
	private Boolean habilitado;
	private Boolean validaLocal;
	private Long cantDiasPago;
	private Short tipoDiasPago;
	private Short copias;
	private String codigoRapido;
	private Short copia;
	private Short copiaTemporal;
	private Short copiaCupon;
	private Short copiaCuponTemporal;
	private Short generarValorPorItem;
	private String codigo;
	private Boolean soloCubierto;
	private Boolean validaLimites;
	/**
	 * Identifiers are held as strings produced by Util.longToString from the model's ids, not as
	 * numbers.
	 */
	private String idEntidad;
	private String idEntidadPadre;
	/**
	 * Filled from the id of the model's node only when that node exists; otherwise it stays null.
	 */
	private String idNodo;
	private TipoJS tipoCoseguro;
	private TipoJS tipoCoseguroDescuento;
	/**
	 * Set only by the constructor that takes contacts or by setContactos; after the base or
	 * NodoPorProveedor constructor it is null, not an empty set.
	 */
	private Set<ContactoJS> contactos;
	private String url;
	private String mensajeIda;
	private String nombreArchivoIda;
	private String mensajeRta;
	private String nombreArchivoRta;
	private String mensajeBkp;
	private String usuario;
	private String clave;
	private TipoJS tipoFormato;
	private SimpleEnteValidadorJS entidadValidadora;
	private Short pisarPrecioPorValidacion;
	private String video;
	private String compraCtaCorriente;
	private BigDecimal montoMaximo;
	private BigDecimal montoDescuento;
	private Short tipoPrecio;
	private Short modoEdicionConvenios;
	private BigDecimal bonificacion;
	private Boolean bonificaValor;
	/**
	 * Filled only by the NodoPorProveedor constructor; it stays null on every other construction
	 * path.
	 */
	private TipoJS tipoTransmision;
	private Short protegido;


	/**
	 * Leaves every field declared here null, so values can only arrive through the setters.
	 */
	protected NodoPorEntidadJS() {
	}

	/**
	 * super(modelo) runs before the null check because Java requires the super call first, so the
	 * base class also receives the model even when it is null.
	 */
	public NodoPorEntidadJS(NodoPorEntidad modelo) {
		super(modelo);
		// A null model gives an object whose fields here are all null, rather than an exception.
		if (modelo==null) {
			return;
		}
		this.protegido = modelo.getProtegido();
		this.observacion = modelo.getObservacion();
		this.habilitado = modelo.getHabilitado();
		this.validaLocal = modelo.getValidaLocal();
		this.cantDiasPago = modelo.getCantDiasPago();
		this.tipoDiasPago = modelo.getTipoDiasPago();
		this.copias = modelo.getCopias();
		this.codigoRapido = modelo.getCodigoRapido();
		this.copia = modelo.getCopia();
		this.copiaTemporal = modelo.getCopiaTemporal();
		this.copiaCupon = modelo.getCopiaCupon();
		this.copiaCuponTemporal = modelo.getCopiaCuponTemporal();
		this.generarValorPorItem = modelo.getGenerarValorPorItem();
		this.codigo = modelo.getCodigo();
		this.soloCubierto = modelo.getSoloCubierto();
		this.validaLimites = modelo.getValidaLimites();
		// Both ids go through the same helper, so idEntidad, idEntidadPadre and idNodo share one
		// string format.
		this.idEntidad = Util.longToString(modelo.getIdEntidad());
		this.idEntidadPadre = Util.longToString(modelo.getIdEntidadPadre());
		this.url = modelo.getUrl();
		this.mensajeIda = modelo.getMensajeIda();
		this.nombreArchivoIda = modelo.getNombreArchivoIda();
		this.mensajeRta = modelo.getMensajeRta();
		this.nombreArchivoRta = modelo.getNombreArchivoRta();
		this.mensajeBkp = modelo.getMensajeBkp();
		this.usuario = modelo.getUsuario();
		this.clave = modelo.getClave();
		this.pisarPrecioPorValidacion = modelo.getPisarPrecioPorValidacion();
		this.video = modelo.getVideo();
		this.compraCtaCorriente = modelo.getCompraCtaCorriente();
		this.montoMaximo = modelo.getMontoMaximo();
		this.montoDescuento = modelo.getMontoDescuento();
		this.tipoPrecio = modelo.getTipoPrecio();
		this.modoEdicionConvenios = modelo.getModoEdicionConvenios();
		this.bonificacion = modelo.getBonificacion();
		this.bonificaValor = modelo.getBonificaValor();
		// Each nested model object is checked for null before it is wrapped, so an absent node,
		// coseguro type, format or validating entity leaves the matching field null instead of
		// failing inside a wrapper constructor.
		if (modelo.getNodo()!=null) {
			this.idNodo = Util.longToString(modelo.getNodo().getId());
		}
		if (modelo.getTipoCoseguro()!=null) {
			// The same TipoJS wrapper serves the coseguro, discount coseguro, format and
			// transmission types.
			this.tipoCoseguro = new TipoJS(modelo.getTipoCoseguro());
		}
		if (modelo.getTipoCoseguroDescuento()!=null) {
			this.tipoCoseguroDescuento = new TipoJS(modelo.getTipoCoseguroDescuento());
		}
		if (modelo.getTipoFormato()!=null) {
			this.tipoFormato = new TipoJS(modelo.getTipoFormato());
		}
		if (modelo.getEntidadValidadora()!=null) {
			this.entidadValidadora = new SimpleEnteValidadorJS(modelo.getEntidadValidadora());
		}
	}

	/**
	 * Delegates to the base constructor first, so all scalar and nested fields are set before the
	 * contacts are converted.
	 */
	public NodoPorEntidadJS(NodoPorEntidad modelo, Set<Contacto> contactos) {
		this(modelo);
		// A null contact set becomes an empty set, so this constructor never leaves contactos
		// null. Each Contacto is wrapped in a ContactoJS and gathered with Collectors.toSet, which
		// keeps only one of any elements that ContactoJS.equals reports as equal.
		if (contactos!=null) {
			this.contactos = contactos.stream().map(c-> new ContactoJS(c)).collect(Collectors.toSet());
		} else {
			this.contactos = new HashSet<>(0);
		}
	}

	/**
	 * Builds the common fields through the NodoPorEntidad constructor and then adds only the
	 * transmission type; contactos stays null on this path.
	 */
	public NodoPorEntidadJS(NodoPorProveedor nodoPorProveedor) {
		// The cast steers this(...) to the NodoPorEntidad constructor instead of this one.
		this((NodoPorEntidad)nodoPorProveedor);
		// Requires a non-null argument, since getTipoTransmision is called on it directly after
		// delegation.
		TipoTransmision tipoTransmision = nodoPorProveedor.getTipoTransmision();
		if (tipoTransmision!=null) {
			this.tipoTransmision = new TipoJS(tipoTransmision);
		}
	}

	public String getObservacion() {
		return observacion;
	}

	public Boolean getHabilitado() {
		return habilitado;
	}

	public Boolean getValidaLocal() {
		return validaLocal;
	}

	public Long getCantDiasPago() {
		return cantDiasPago;
	}

	public Short getTipoDiasPago() {
		return tipoDiasPago;
	}

	public Short getCopias() {
		return copias;
	}

	public String getCodigoRapido() {
		return codigoRapido;
	}

	public Short getCopia() {
		return copia;
	}

	public Short getCopiaTemporal() {
		return copiaTemporal;
	}

	public Short getCopiaCupon() {
		return copiaCupon;
	}

	public Short getCopiaCuponTemporal() {
		return copiaCuponTemporal;
	}

	public Short getGenerarValorPorItem() {
		return generarValorPorItem;
	}

	public String getCodigo() {
		return codigo;
	}

	public Boolean getSoloCubierto() {
		return soloCubierto;
	}

	public Boolean getValidaLimites() {
		return validaLimites;
	}

	public String getIdEntidad() {
		return idEntidad;
	}

	public String getIdEntidadPadre() {
		return idEntidadPadre;
	}

	public String getIdNodo() {
		return idNodo;
	}

	public TipoJS getTipoCoseguro() {
		return tipoCoseguro;
	}

	public TipoJS getTipoCoseguroDescuento() {
		return tipoCoseguroDescuento;
	}

	/**
	 * Returns the stored set reference itself, not a copy.
	 */
	public Set<ContactoJS> getContactos() {
		return contactos;
	}

	public String getUrl() {
		return url;
	}

	public String getMensajeIda() {
		return mensajeIda;
	}

	public String getNombreArchivoIda() {
		return nombreArchivoIda;
	}

	public String getMensajeRta() {
		return mensajeRta;
	}

	public String getNombreArchivoRta() {
		return nombreArchivoRta;
	}

	public String getMensajeBkp() {
		return mensajeBkp;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getClave() {
		return clave;
	}

	public TipoJS getTipoFormato() {
		return tipoFormato;
	}

	public SimpleEnteValidadorJS getEntidadValidadora() {
		return entidadValidadora;
	}

	public Short getPisarPrecioPorValidacion() {
		return pisarPrecioPorValidacion;
	}

	public String getVideo() {
		return video;
	}

	public String getCompraCtaCorriente() {
		return compraCtaCorriente;
	}

	public Short getTipoPrecio() {
		return tipoPrecio;
	}

	public Short getModoEdicionConvenios() {
		return modoEdicionConvenios;
	}

	public BigDecimal getMontoMaximo() {
		return montoMaximo;
	}

	public BigDecimal getMontoDescuento() {
		return montoDescuento;
	}

	public BigDecimal getBonificacion() {
		return bonificacion;
	}

	public Boolean getBonificaValor() {
		return bonificaValor;
	}

	public TipoJS getTipoTransmision() {
		return tipoTransmision;
	}

	/**
	 * Setters are protected, so outside this package and its subclasses the fields can be read but
	 * not changed.
	 */
	protected void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	protected void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	protected void setValidaLocal(Boolean validaLocal) {
		this.validaLocal = validaLocal;
	}

	protected void setCantDiasPago(Long cantDiasPago) {
		this.cantDiasPago = cantDiasPago;
	}

	/**
	 * Unlike the other setters, this one is public, so any class can change tipoDiasPago after
	 * construction.
	 */
	public void setTipoDiasPago(Short tipoDiasPago) {
		this.tipoDiasPago = tipoDiasPago;
	}

	protected void setCopias(Short copias) {
		this.copias = copias;
	}

	protected void setCodigoRapido(String codigoRapido) {
		this.codigoRapido = codigoRapido;
	}

	protected void setCopia(Short copia) {
		this.copia = copia;
	}

	protected void setCopiaTemporal(Short copiaTemporal) {
		this.copiaTemporal = copiaTemporal;
	}

	protected void setCopiaCupon(Short copiaCupon) {
		this.copiaCupon = copiaCupon;
	}

	protected void setCopiaCuponTemporal(Short copiaCuponTemporal) {
		this.copiaCuponTemporal = copiaCuponTemporal;
	}

	protected void setGenerarValorPorItem(Short generarValorPorItem) {
		this.generarValorPorItem = generarValorPorItem;
	}

	protected void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	protected void setSoloCubierto(Boolean soloCubierto) {
		this.soloCubierto = soloCubierto;
	}

	protected void setValidaLimites(Boolean validaLimites) {
		this.validaLimites = validaLimites;
	}

	protected void setIdEntidad(String idEntidad) {
		this.idEntidad = idEntidad;
	}

	protected void setIdEntidadPadre(String idEntidadPadre) {
		this.idEntidadPadre = idEntidadPadre;
	}

	protected void setIdNodo(String idNodo) {
		this.idNodo = idNodo;
	}

	protected void setTipoCoseguro(TipoJS tipoCoseguro) {
		this.tipoCoseguro = tipoCoseguro;
	}

	protected void setTipoCoseguroDescuento(TipoJS tipoCoseguroDescuento) {
		this.tipoCoseguroDescuento = tipoCoseguroDescuento;
	}

	protected void setContactos(Set<ContactoJS> contactos) {
		this.contactos = contactos;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected void setMensajeIda(String mensajeIda) {
		this.mensajeIda = mensajeIda;
	}

	protected void setNombreArchivoIda(String nombreArchivoIda) {
		this.nombreArchivoIda = nombreArchivoIda;
	}

	protected void setMensajeRta(String mensajeRta) {
		this.mensajeRta = mensajeRta;
	}

	protected void setNombreArchivoRta(String nombreArchivoRta) {
		this.nombreArchivoRta = nombreArchivoRta;
	}

	protected void setMensajeBkp(String mensajeBkp) {
		this.mensajeBkp = mensajeBkp;
	}

	protected void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	protected void setClave(String clave) {
		this.clave = clave;
	}

	protected void setTipoFormato(TipoJS tipoFormato) {
		this.tipoFormato = tipoFormato;
	}

	protected void setEntidadValidadora(SimpleEnteValidadorJS entidadValidadora) {
		this.entidadValidadora = entidadValidadora;
	}

	protected void setPisarPrecioPorValidacion(Short pisarPrecioPorValidacion) {
		this.pisarPrecioPorValidacion = pisarPrecioPorValidacion;
	}

	protected void setVideo(String video) {
		this.video = video;
	}

	protected void setCompraCtaCorriente(String compraCtaCorriente) {
		this.compraCtaCorriente = compraCtaCorriente;
	}

	protected void setMontoMaximo(BigDecimal montoMaximo) {
		this.montoMaximo = montoMaximo;
	}

	protected void setMontoDescuento(BigDecimal montoDescuento) {
		this.montoDescuento = montoDescuento;
	}

	protected void setTipoPrecio(Short tipoPrecio) {
		this.tipoPrecio = tipoPrecio;
	}

	protected void setModoEdicionConvenios(Short modoEdicionConvenios) {
		this.modoEdicionConvenios = modoEdicionConvenios;
	}

	protected void setBonificacion(BigDecimal bonificacion) {
		this.bonificacion = bonificacion;
	}

	protected void setBonificaValor(Boolean bonificaValor) {
		this.bonificaValor = bonificaValor;
	}

	protected void setTipoTransmision(TipoJS tipoTransmision) {
		this.tipoTransmision = tipoTransmision;
	}
	
	/**
	 * Returns the model's value unchanged; it is null when the model was null or when the
	 * no-argument constructor was used.
	 */
	public Short getProtegido() {
		return protegido;
	}

	protected void setProtegido(Short protegido) {
		this.protegido = protegido;
	}

	
}
