/*
 * Holds the settings that tie one Nodo to one Entidad: print copies, order limits, discounts,
 * price type, protection level, current-account purchase mode, message file locations, credentials
 * and the order-transmission service. Most settings are stored as raw Short or String codes. The
 * nested enums translate those codes to constants, descriptions and the option strings used by the
 * UI accessors. Some getters fill in a default when the field is null (habilitado, protegido), so
 * reading them can change state. initialize forces the contactos collection to load, and
 * valorParaAuditar reads only associations Hibernate has already loaded.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.gestion.INodoHabilitado;
import com.brinovik.ftweb.gestion.INodoVideo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.ftweb.gestion.modelo.Contacto;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class NodoPorEntidad extends BasicNodo implements INodoHabilitado, INodoVideo{

	private static final long	serialVersionUID			= 2093425431207818115L;

	public static final String	NODO_POR_ENTIDAD			= "nodoPorEntidad";
	
	/**
	 * Maps a stored short code to a constant; DEFAULT carries a null id, so a null code resolves
	 * to it instead of failing.
	 */
	public enum Activacion {
		TEMPORAL((short)1),
		VENTAS((short)2), 
		CAJERO((short)3), 
		DEFAULT(null);
		
		private final Short id;
		private Activacion(Short id) {
			this.id = id;
		}
		
		public static Activacion getById(Short id){
			for (Activacion a:Activacion.values()) {
				// The null-aware comparison makes getById(null) return DEFAULT; any id outside 1
				// to 3, e.g. getById((short)4), reaches the throw below.
				if (a.getId() == null ? id == null : a.getId().equals(id)) {
					return a;
				}
			}
			throw new IllegalArgumentException("Activacion id invalido: " + id);
		}
		
		public Short getId() {
			return id;
		}
	}

	/**
	 * Codes are the strings "0", "1" and "2"; toString returns that code rather than the constant
	 * name, so get(x.toString()) gives back x.
	 */
	public enum CompraCuentaCorriente {
		NUNCA("0"), SIEMPRE("1"), PREGUNTA("2");

		private final String id;

		private CompraCuentaCorriente(String id) {
			this.id = id;
		}

		public String toString() {
			return id;
		}

		public static CompraCuentaCorriente get(String id) {
			// A null, empty or whitespace-only id yields NUNCA instead of an error; any other
			// string that is not exactly "0", "1" or "2" throws, so " 1" with a leading space
			// fails.
			if (StringUtils.isBlank(id)) {
				return NUNCA;
			
			} else {
				for (CompraCuentaCorriente ccc : CompraCuentaCorriente.values()) {
					if (ccc.toString().equals(id)) {
						return ccc;
					}
				}
				throw new IllegalArgumentException("Id no válido para el enum NodoPorEntidad.compraCtaCorriente");
			}
		}
		
		/**
		 * The predicates call equals on the constant, so a null argument gives false rather than a
		 * NullPointerException.
		 */
		public static boolean isNunca(CompraCuentaCorriente compraCtaCte) {
			return CompraCuentaCorriente.NUNCA.equals(compraCtaCte);
		}
		
		public static boolean isSiempre(CompraCuentaCorriente compraCtaCte) {
			return CompraCuentaCorriente.SIEMPRE.equals(compraCtaCte);
		}
		
		public static boolean isPregunta(CompraCuentaCorriente compraCtaCte) {
			return CompraCuentaCorriente.PREGUNTA.equals(compraCtaCte);
		}
	}

	/**
	 * Option "0" pairs with estado TRUE and option "1" with FALSE; toString shows the detalle
	 * text, e.g. "HABILITADO".
	 */
	public enum EntHabilitada {
		SI("0", Boolean.TRUE, "HABILITADO"), 
		NO("1", Boolean.FALSE, "DESHABILITADO");

		private final String opcion;
		private final Boolean estado;
		private final String detalle;

		private EntHabilitada(String opcion, Boolean estado, String detalle) {
			this.opcion = opcion;
			this.estado = estado;
			this.detalle = detalle;
		}
		
		public String getOpcion() {
			return opcion;
		}
		
		public Boolean getEstado() {
			return estado;
		}
		
		public String getDetalle() {
			return detalle;
		}
		
		public String toString() {
			return detalle.toString();
		}
	}

	/**
	 * The ids 0 and 1 equal PROTECCION_NINGUNA and PROTECCION_PEDIR_AUTORIZACION declared further
	 * down, which getProtegido and getEntProtegida rely on; toString gives the numeric id as text.
	 */
	public enum EntProtegida {
		NO("0", (short) 0, "No", "NINGUNA"), 
		SI("1", (short) 1, "Si", "PEDIR AUTORIZACIÓN");

		private final String opcion;
		private final Short id;
		private final String descripcion;
		private final String detalle;

		private EntProtegida(String opcion, Short id, String descripcion, String detalle) {
			this.opcion = opcion;
			this.id = id;
			this.descripcion = descripcion;
			this.detalle = detalle;
		}

		public String getOpcion() {
			return opcion;
		}

		public Short getId() {
			return id;
		}

		public String getDescripcion() {
			return descripcion;
		}

		public String getDetalle() {
			return detalle;
		}

		public static EntProtegida get(Short id) {
			// A null id or anything other than 0 or 1 matches no constant and ends in the
			// IllegalArgumentException.
			for (EntProtegida ccc : EntProtegida.values()) {
				if (ccc.getId().equals(id)) {
					return ccc;
				}
			}
			throw new IllegalArgumentException("Id no válido para el enum NodoPorEntidad.EntProtegida");
		}

		public static Short getValorFromOpcion(String opcion) {
			Short valorShort = null;
			// Scans every constant without an early return; an unmatched or null option leaves the
			// result null, while "1" gives 1.
			for (EntProtegida opcionActual : EntProtegida.values()) {
				if (opcionActual.getOpcion().equals(opcion)) {
					valorShort = opcionActual.getId();
				}
			}
			return valorShort;
		}

		public static String getOpcionFromValor(Short valor) {
			String opcion = null;
			for (EntProtegida valorActual : EntProtegida.values()) {
				if (valorActual.getId() == valor) {
					opcion = valorActual.getOpcion();
				}
			}
			return opcion;
		}

		public String toString() {
			return id.toString();
		}
	}
	
	
	
	/**
	 * Three-way choice in place of a Boolean: "1" is true, "0" is false and "3" carries a null
	 * valor.
	 */
	public enum OpcionesComboReemplazaBoleano {
	
		TRUE("1", Boolean.TRUE, "Si"), FALSE("0", Boolean.FALSE, "No"), NULL("3", null, "Seguir buscando");
		
		private final String opcion;
		private final Boolean valor;
		private final String texto;
		
		private OpcionesComboReemplazaBoleano (String opcion, Boolean valor, String texto) {
			this.opcion = opcion;
			this.valor = valor;
			this.texto = texto;
		}

		public String getOpcion() {
			return opcion;
		}
		public Boolean getValor() {
			return valor;
		}
		public String getTexto() {
			return texto;
		}
		
		public static Boolean getValorFromOpcion(String opcion) {
			Boolean valorBoleano = null;
		    // Both "3" and an unknown or null option give null, so a caller cannot tell "Seguir
		    // buscando" apart from bad input.
		    for(OpcionesComboReemplazaBoleano opcionActual : OpcionesComboReemplazaBoleano.values()) {
		        if(opcionActual.getOpcion().equals(opcion)) {
		        	valorBoleano = opcionActual.getValor();
		        }
		    }
		    return valorBoleano;
		}
		
		public static String getOpcionFromValor(Boolean valor) {
			String opcion = null;
		    // A null argument matches NULL, whose valor is null, and so returns "3".
		    for(OpcionesComboReemplazaBoleano valorActual : OpcionesComboReemplazaBoleano.values()) {
		        if(valorActual.getValor() == valor) {
		        	opcion = valorActual.getOpcion();
		        }
		    }
		    return opcion;
		}
	}
	
	
	public enum Servicio {
		API_REST_CONCENTRADOR, API_PR_LOCAL, ENTE_VALIDADOR, VERBAL, SIN_CONFIGURACION
	}
	public enum TipoDiasPago {
		FECHA_EMISION((short) 1, "Emision"), FECHA_CARGA((short) 2, "Carga");
		private final Short id;
		private final String descripcion;
		
		
		/**
		 * Filled once by the static block after all constants exist; it backs valueOf(Short).
		 */
		private static final Map<Short,TipoDiasPago> lookup = new HashMap<Short,TipoDiasPago>();
	    static {
	         for(TipoDiasPago s : EnumSet.allOf(TipoDiasPago.class))
	              lookup.put(s.getId(), s);
	    }
		
		
		private TipoDiasPago(Short id, String descripcion) {
			this.id = id;
			this.descripcion = descripcion;
			
		}
		public Short getId() {
			return id;
		}
		public String getDescripcion() {
			return descripcion;
		}

		
		public static TipoDiasPago getById(Short id){
			// A null id defaults to FECHA_EMISION; an id that is neither 1 nor 2 throws.
			if(id==null){
				return FECHA_EMISION;
			}
			for (TipoDiasPago a:TipoDiasPago.values()) {
				if (a.getId().equals(id)) {
					return a;
				}
			}
			throw new IllegalArgumentException("TipoDiasPago id invalido: " + id);
		}
		
		public static TipoDiasPago valueOf(Short id){
			// Map lookup: unlike getById, a null or unknown id returns null here instead of a
			// default or an exception. This overloads, and does not replace, the enum's built-in
			// valueOf(String).
			return lookup.get(id);
		}
            
        public static boolean isFechaEmision(TipoDiasPago tipoDiasPago) {
			return TipoDiasPago.FECHA_EMISION.equals(tipoDiasPago);
		}
		
		public static boolean isFechaCarga(TipoDiasPago tipoDiasPago) {
			return TipoDiasPago.FECHA_CARGA.equals(tipoDiasPago);
		}
	}
	
	public enum TipoPrecio {
		/**
		 * Option strings match the ids except SEGUIR_BUSCANDO, whose option "5" has a null id;
		 * PRECIO_PPP uses 6.
		 */
		PRECIO_VENTA("1", (short) 1, "Precio Venta"), 
		PRECIO_SUGERIDO("2", (short) 2, "Precio Sugerido"), 
		PRECIO_COSTO("3", (short) 3, "Precio Costo"), 
		PRECIO_VENTA_MAS_REC_PB("4", (short)4, "Precio Venta + Receta a Precio Base"), 
		PRECIO_PPP("6", (short)6, "Precio PPP"),
		SEGUIR_BUSCANDO("5", null, "Seguir buscando");

		private final String opcion;
		private final Short id;
		private final String descripcion;

		private TipoPrecio(String opcion, Short id, String descripcion) {
			this.opcion = opcion;
			this.id = id;
			this.descripcion = descripcion;
		}

		public String getOpcion() {
			return opcion;
		}

		public Short getId() {
			return id;
		}

		public String getDescripcion() {
			return descripcion;
		}

		public static TipoPrecio get(Short id) {
			for (TipoPrecio ccc : TipoPrecio.values()) {
				// A null id matches SEGUIR_BUSCANDO through the null-aware comparison; any other
				// unmatched id throws.
				if (ccc.getId() == null ? id == null : ccc.getId().equals(id)) {
					return ccc;
				}
			}
			throw new IllegalArgumentException("Id no válido para el enum NodoPorEntidad.TipoPrecio");
		}

		public static Short getValorFromOpcion(String opcion) {
			Short valorShort = null;
			// Example: "4" gives 4; both "5" (SEGUIR_BUSCANDO) and an unknown option give null.
			for (TipoPrecio opcionActual : TipoPrecio.values()) {
				if (opcionActual.getOpcion().equals(opcion)) {
					valorShort = opcionActual.getId();
				}
			}
			return valorShort;
		}

		public static String getOpcionFromValor(Short valor) {
			String opcion = null;
			for (TipoPrecio valorActual : TipoPrecio.values()) {
				if (valorActual.getId() == valor) {
					opcion = valorActual.getOpcion();
				}
			}
			return opcion;
		}

		public String toString() {
			// String.valueOf keeps SEGUIR_BUSCANDO from throwing; it prints "null".
			return String.valueOf(id);
		}
		
		public static boolean isVenta(TipoPrecio tipoPrecio) {
			return TipoPrecio.PRECIO_VENTA.equals(tipoPrecio);
		}
		
		public static boolean isSugerido(TipoPrecio tipoPrecio) {
			return TipoPrecio.PRECIO_SUGERIDO.equals(tipoPrecio);
		}
		
		public static boolean isCosto(TipoPrecio tipoPrecio) {
			return TipoPrecio.PRECIO_COSTO.equals(tipoPrecio);
		}
		
		public static boolean isVentaMasRecPB(TipoPrecio tipoPrecio) {
			return TipoPrecio.PRECIO_VENTA_MAS_REC_PB.equals(tipoPrecio);
		}
		
		public static boolean isPPP(TipoPrecio tipoPrecio) {
			return TipoPrecio.PRECIO_PPP.equals(tipoPrecio);
		}
	}
	
	public static final TipoPrecio 	TIPO_PRECIO_DEFAULT 		= TipoPrecio.PRECIO_VENTA;
	public static final short		PROTECCION_NINGUNA 			= 0;
	public static final short 		PROTECCION_PEDIR_AUTORIZACION 	= 1;
	
	private String				observacion;
	private Boolean				habilitado;
	private Boolean 			validaLocal;

	//CANTIDAD DE DIAS CUENTA CORRIENTE
	private Long 				cantDiasPago;
	
	private Short				copias;

	private String 				codigoRapido;
	
	// copia
	private Short				copia;
	
	//copia temporal
	private Short				copiaTemporal;
	//cupon
	private Short				copiaCupon;
	
	private Short				copiaCuponTemporal;
	
	private Short 				generarValorPorItem;
	
	private Short 				protegido;

	private String 				codigo;
	public static final String  CODIGO_TARJETA_FARMACIA = "TARJETA FARMACIA";
	private BigDecimal 			pedidoMontoMaximo;
	private BigDecimal 			bonificacion;
	private Boolean 			bonificaValor;
	private Long 				pedidoUnidadesMaximo;
	private Long 				pedidoItemsMaximo;
	private Boolean 			soloCubierto;
	private Boolean				validaLimites;

	private Calendar 			fechaActualizacion;
	private Long				idEntidad;
	private Long 				idEntidadPadre;

	private Entidad				entidad;
	private Nodo				nodo;
	private Entidad 			entidadPadre;

	private TipoCoseguro		tipoCoseguro;				// Para calcular coseguro
	private TipoCoseguro		tipoCoseguroDescuento;		// Para calcular coseguro con descuento

	/**
	 * Starts as an empty set, so getContactos returns null only after setContactos(null).
	 */
	private Set<Contacto>		contactos					= new HashSet<Contacto>();
	private String 				directorio;
	private String 				comando;

	private String 				url;
	private String				mensajeIda;
	private String				nombreArchivoIda;
	private String				mensajeRta;
	private String				nombreArchivoRta;
	private String				mensajeBkp;
	private String				usuario;
	private String				clave;

	private TipoFormato 		tipoFormato;
	private EnteValidador 		entidadValidadora;
	/**
	 * Marked transient, so Java serialization drops it; after deserialization servicio is null and
	 * every isServicioTransmisionPedido check returns false.
	 */
	private transient Servicio 	servicio;
	
	private Short 				pisarPrecioPorValidacion;
	
	private String video;

	public String getDirectorio() {
		return directorio;
	}

	public void setDirectorio(String directorio) {
		this.directorio = directorio;
	}

	public String getComando() {
		return comando;
	}

	public void setComando(String comando) {
		this.comando = comando;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMensajeIda() {
		return mensajeIda;
	}
	
	public String getPathMensajeIda() {
		// Reduces the ';'-separated mensajeIda value to its first directory part; see getPath.
		return NodoPorEntidad.getPath(mensajeIda);
	}

	public void setMensajeIda(String mensajeIda) {
		this.mensajeIda = mensajeIda;
	}

	public String getNombreArchivoIda() {
		return nombreArchivoIda;
	}

	public void setNombreArchivoIda(String nombreArchivoIda) {
		this.nombreArchivoIda = nombreArchivoIda;
	}

	public String getMensajeRta() {
		return mensajeRta;

	}

	public String getPathMensajeRta() {
		return NodoPorEntidad.getPath(mensajeRta);
	}

	public void setMensajeRta(String mensajeRta) {
		this.mensajeRta = mensajeRta;
	}

	public String getNombreArchivoRta() {
		return nombreArchivoRta;
	}

	public void setNombreArchivoRta(String nombreArchivoRta) {
		this.nombreArchivoRta = nombreArchivoRta;
	}

	public String getMensajeBkp() {
		return mensajeBkp;
	}

	public String getPathMensajeBkp() {
		return NodoPorEntidad.getPath(mensajeBkp);
	}

	public void setMensajeBkp(String mensajeBkp) {
		this.mensajeBkp = mensajeBkp;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public Long getIdEntidad() {
		// Prefers the id of the associated entidad; the stored idEntidad is used only while no
		// entidad is attached.
		return entidad != null ? entidad.getId() : idEntidad;
	}

	public void setIdEntidad(Long idEntidad) {
		this.idEntidad = idEntidad;
	}

	public Long getIdEntidadPadre() {
		return idEntidadPadre;
	}

	public Short getCopia() {
		return copia;
	}

	public void setCopia(Short copia) {
		this.copia = copia;
	}

	public Short getCopiaTemporal() {
		return copiaTemporal;
	}

	public void setCopiaTemporal(Short copiaTemporal) {
		this.copiaTemporal = copiaTemporal;
	}

	public Short getCopiaCupon() {
		return copiaCupon;
	}

	public void setCopiaCupon(Short copiaCupon) {
		this.copiaCupon = copiaCupon;
	}

	public Short getCopiaCuponTemporal() {
		return copiaCuponTemporal;
	}

	public void setCopiaCuponTemporal(Short copiaCuponTemporal) {
		this.copiaCuponTemporal = copiaCuponTemporal;
	}

	public Short getGenerarValorPorItem() {
		return generarValorPorItem;
	}

	public void setGenerarValorPorItem(Short generarValorPorItem) {
		this.generarValorPorItem = generarValorPorItem;
	}

	
	public String getGenerarValorPorItemUI() {
		// Null stays null here, so the UI sees no value instead of the text "null".
		if ( generarValorPorItem != null ) {
			return generarValorPorItem.toString();
		}
		return null;
	}
	
	public void setGenerarValorPorItemUI(String generarValorPorItem) { 
		// Parses the text as a Short; a null or non-numeric value throws NumberFormatException and
		// leaves the field unchanged.
		this.generarValorPorItem = new Short(generarValorPorItem);
	}

	public void setIdEntidadPadre(Long idEntidadPadre) {
		this.idEntidadPadre = idEntidadPadre;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public Entidad getEntidad() {
		return entidad;
	}

	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}

	@Override
	public Nodo getNodo() {
		return nodo;
	}

	@Override
	public void setNodo(Nodo _nodo) {
		this.nodo = _nodo;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String _observacion) {
		this.observacion = _observacion;
	}

	public Set<Contacto> getContactos() {
		return contactos;
	}

	public void setContactos(Set<Contacto> contactos) {
		this.contactos = contactos;
	}

	@Override
	public String getPropertyName(Object object) {
		// Every instance answers with the same constant, whatever object is passed in.
		return NODO_POR_ENTIDAD;
	}

	@Override
	public Boolean getHabilitado() {
		// A null flag is saved as FALSE on first read, so this getter changes the field and never
		// returns null.
		if (habilitado == null) {
			habilitado = Boolean.FALSE;
		}
		return habilitado;
	}

	@Override
	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	public String getEstaHabilitado() {
		// Cannot throw on a null flag because getHabilitado has already replaced it with FALSE.
		return getHabilitado().booleanValue() ? "SI" : "NO";
	}
	
	@Override
	public void initialize() throws HibernateException {
		// The parent's initialization runs first; then the contactos collection is loaded if it is
		// still a lazy proxy, so it can be read once the Hibernate session is closed.
		super.initialize();
		if (!Hibernate.isInitialized(this.getContactos())) {
			Hibernate.initialize(this.getContactos());
		}
	}

	
	public Long getCantDiasPago() {
		return cantDiasPago;
	}

	public void setCantDiasPago(Long cantDiasPago) {
		this.cantDiasPago = cantDiasPago;
	}

	/**
	 * @deprecated
	 * @return entidadPadre.
	 */
	@Deprecated
	public Entidad getEntidadPadre() {
		return entidadPadre;
	}
	
	public void setEntidadPadre(Entidad entidadPadre) {
		this.entidadPadre = entidadPadre;
	}
	
	public TipoEntidad getTipoEntidadPadre() {
		// Reads the type from entidad, not from entidadPadre; with no entidad attached the result
		// is null.
		if (getEntidad()!=null) {
			return getEntidad().getTipoEntidad();
		}
		return null;
	}
	
	public void setCopias(Short copias) {
		this.copias = copias;
	}

	public Short getCopias() {
		return copias;
	}
	
	public void setCodigoRapido(String codigoRapido) {
		this.codigoRapido = codigoRapido;
	}

	public String getCodigoRapido() {
		return codigoRapido;
	}
	
	public BigDecimal getPedidoMontoMaximo() {
		return pedidoMontoMaximo;
	}

	public void setPedidoMontoMaximo(BigDecimal pedidoMontoMaximo) {
		this.pedidoMontoMaximo = pedidoMontoMaximo;
	}

	public Long getPedidoUnidadesMaximo() {
		return pedidoUnidadesMaximo;
	}

	public void setPedidoUnidadesMaximo(Long pedidoUnidadesMaximo) {
		this.pedidoUnidadesMaximo = pedidoUnidadesMaximo;
	}

	public Long getPedidoItemsMaximo() {
		return pedidoItemsMaximo;
	}

	public void setPedidoItemsMaximo(Long pedidoItemsMaximo) {
		this.pedidoItemsMaximo = pedidoItemsMaximo;
	}

	public Boolean getSoloCubierto() {
		return soloCubierto;
	}

	public void setSoloCubierto(Boolean soloCubierto) {
		this.soloCubierto = soloCubierto;
	}

	public TipoFormato getTipoFormato() {
		return tipoFormato;
	}

	public void setTipoFormato(TipoFormato tipoFormato) {
		this.tipoFormato = tipoFormato;
	}

	public EnteValidador getEntidadValidadora() {
		return entidadValidadora;
	}

	public void setEntidadValidadora(EnteValidador entidadValidadora) {
		this.entidadValidadora = entidadValidadora;
	}

	public Boolean getValidaLocal() {
		return validaLocal;
	}
	
	public void setValidaLocal(Boolean validaLocal) {
		this.validaLocal = validaLocal;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	public boolean isCodigoTarjetaFarmacia() {
		// Exact, case-sensitive comparison against the constant; a null codigo gives false.
		return NodoPorEntidad.CODIGO_TARJETA_FARMACIA.equals(getCodigo());
	}

	@Override
	public String getVideo() {
       return video;
	}

	@Override
	public void setVideo(String video) {
		this.video = video;
	}

	public TipoCoseguro getTipoCoseguro() {
		return tipoCoseguro;
	}

	public void setTipoCoseguro(TipoCoseguro tipoCoseguro) {
		this.tipoCoseguro = tipoCoseguro;
	}
	
	public TipoCoseguro getTipoCoseguroDescuento() {
		return tipoCoseguroDescuento;
	}

	public void setTipoCoseguroDescuento(TipoCoseguro tipoCoseguroDescuento) {
		this.tipoCoseguroDescuento = tipoCoseguroDescuento;
	}

	private CuentaBase cuentaAuxiliar;
	
	public void setCuentaAuxiliar(CuentaBase cuentaAuxiliar) {
		this.cuentaAuxiliar = cuentaAuxiliar;
	}

	public Boolean getValidaLimites() {
		return validaLimites;
	}
	
	public Short getPisarPrecioPorValidacion() {
		return pisarPrecioPorValidacion;
	}

	public void setPisarPrecioPorValidacion(Short nuevaOpcion) {
		this.pisarPrecioPorValidacion = nuevaOpcion;
	}
	
	public Entidad.PisarPrecioPorValidacion getPisarPrecioPorValidacionEnum() {
		// Passes the raw field, including null, straight to the Entidad enum lookup.
		return Entidad.PisarPrecioPorValidacion.get(this.pisarPrecioPorValidacion);
	}
	
	public String getPisarPrecioPorValidacionAsString() {
		// Only 1, 2 and 3 have text forms; null or any other number gives the empty string.
		if (this.getPisarPrecioPorValidacion()!=null) {
			if (this.getPisarPrecioPorValidacion()==1) {
				return "1";
			}
			if (this.getPisarPrecioPorValidacion()==2) {
				return "2";
			}
			if (this.getPisarPrecioPorValidacion()==3) {
				return "3";
				}
		}
		return "";
	}
	
	public void setPisarPrecioPorValidacionAsString(String opcion) {
		// A null opcion throws NullPointerException at the first equals; a string other than "",
		// "1", "2" or "3" leaves the field unchanged.
		if (opcion.equals("")) {
			this.setPisarPrecioPorValidacion(null);
		}
		if (opcion.equals("1")) {
			this.setPisarPrecioPorValidacion((short)1);
		}
		if (opcion.equals("2")) {
			this.setPisarPrecioPorValidacion((short)2);
		}
		if (opcion.equals("3")) {
			this.setPisarPrecioPorValidacion((short)3);
		}
	}
	
	
	public void setValidaLimites(Boolean validaLimites) {
		this.validaLimites = validaLimites;
	}

	public CuentaBase getCuentaAuxiliar() {
		return cuentaAuxiliar;
	}
	
	// Cuenta corriente.
	//-----------------
	private String compraCtaCorriente;
	
	public String getCompraCtaCorriente() {
		return compraCtaCorriente;
	}
	
	public CompraCuentaCorriente getCompraCuentaCorriente() {
		// A null code maps to NUNCA here, and CompraCuentaCorriente.get also maps blank codes to
		// NUNCA; any other unknown code throws.
		if (this.getCompraCtaCorriente() == null) {
			return CompraCuentaCorriente.NUNCA;
		} else {
			return CompraCuentaCorriente.get(this.getCompraCtaCorriente());
		}
	}
	
	public void setCompraCtaCorriente(String compraCtaCorriente) {
		this.compraCtaCorriente = compraCtaCorriente;
	}
	//-----------------
	// Fin cuenta corriente.
	
	// Cuenta corriente.
	//-----------------
	private BigDecimal montoMaximo = BigDecimal.ZERO;
	
	public BigDecimal getMontoMaximo() {
		return montoMaximo;
	}
	
	public void setMontoMaximo(BigDecimal montoMaximo) {
		this.montoMaximo = montoMaximo;
	}
	
	private BigDecimal montoDescuento = BigDecimal.ZERO;
	
	public BigDecimal getMontoDescuento() {
		return montoDescuento;
	}
	
	public void setMontoDescuento(BigDecimal montoDescuento) {
		this.montoDescuento = montoDescuento;
	}
	//-----------------
	// Fin cuenta corriente.

	public String getTipoPrecioUI() {
		// Turns the stored Short into its option string, e.g. 4 gives "4"; a null tipoPrecio gives
		// "5", the option of SEGUIR_BUSCANDO.
		return NodoPorEntidad.TipoPrecio.getOpcionFromValor(this.getTipoPrecio());
	}
	
	public void setTipoPrecioUI(String tipoPrecio) {
		// Option "5" or an unknown option stores null, e.g. "6" stores 6 for PRECIO_PPP.
		this.setTipoPrecio(NodoPorEntidad.TipoPrecio.getValorFromOpcion(tipoPrecio));
	}
	
	public Short getTipoPrecio() {
		return tipoPrecio;
	}
	
	public void setTipoPrecio(Short tipoPrecio) {
		this.tipoPrecio = tipoPrecio;
	}
	
	private Short tipoPrecio;
	
	public Short getModoEdicionConvenios() {
		return modoEdicionConvenios;
	}

	public void setModoEdicionConvenios(Short modoEdicionConvenios) {
		this.modoEdicionConvenios = modoEdicionConvenios;
	}
	
	public String getModoEdicionConveniosUI() {
		// A null mode is shown as the empty string, which setModoEdicionConveniosUI turns back
		// into null.
		if (this.getModoEdicionConvenios()!=null) {
			return this.getModoEdicionConvenios().toString();
		}
		return "";
	}
	
	public void setModoEdicionConveniosUI(String modo) {
		// Blank input clears the mode; any other text must parse as a Short or Short.valueOf
		// throws NumberFormatException.
		if (StringUtils.isBlank(modo)) {
			this.setModoEdicionConvenios(null);
		} else {
			this.setModoEdicionConvenios(Short.valueOf(modo));
		}
	}
	
	public Entidad.ModoEdicionConvenios getModoEdicionConveniosEnum() {
		return Entidad.ModoEdicionConvenios.get(this.modoEdicionConvenios);
	}

	private Short modoEdicionConvenios;

	
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// Hibernate.isInitialized keeps the audit text from forcing a lazy load; an association
		// not yet loaded is left out of the text.
		if (Hibernate.isInitialized(this.getNodo()) && this.getNodo() != null && this.getNodo().getNombre() != null) {
			toString += "nodo=" + this.getNodo().getNombre();
		}
		
		if (Hibernate.isInitialized(this.getEntidad()) && this.getEntidad() != null &&  this.getEntidad().getNombre() != null) {
			// The comma is added only when the nodo part is already present, giving for example
			// "nodo=A, entidad=B" or just "entidad=B".
			toString += (toString.equals("") ? "" : ", ");
			toString += "entidad=" + this.getEntidad().getNombre();
		}
		
		return formatearValorParaAuditar(toString);
	}

	private static String getPath(String path) {
		// Returns the first ';'-separated segment that contains the platform file separator, with
		// one trailing separator removed. On Unix "ftp;/datos/ida/;x" gives "/datos/ida"; null, or
		// a value with no such segment, gives "".
		if (path == null)
			return "";

		String[] paths = path.split(";");

		for (String p : paths) {
			if (p.contains(String.valueOf(File.separatorChar))) {
				p = NodoPorEntidad.replaceSeparatorLast(p, File.separator, "");
				return p;
			}
		}

		return "";
	}

	private static String replaceSeparatorLast(String string, String toReplace, String replacement) {
		// Checks for File.separator whatever toReplace is, so only a value ending in the separator
		// is changed.
		if (string.endsWith(File.separator)) {
			string = NodoPorEntidad.replaceLast(string, toReplace, replacement);
		}
		return string;
	}

	private static String replaceLast(String string, String toReplace, String replacement) {
		// Removes the last occurrence, which after the endsWith check above is the trailing
		// separator: "/a/b/" becomes "/a/b".
		int pos = string.lastIndexOf(toReplace);
		if (pos > -1) {
			return string.substring(0, pos) + replacement + string.substring(pos + toReplace.length(), string.length());
		} else {
			return string;
		}
	}

	// Porcentaje de bonificacion
	public BigDecimal getBonificacion() {
		// Stored as given; bonificaValor sits beside it in the same section.
		return bonificacion;
	}


	public void setBonificacion(BigDecimal bonificacion) {
		this.bonificacion = bonificacion;
	}

	public Boolean getBonificaValor() {
		return bonificaValor;
	}


	public void setBonificaValor(Boolean bonificaValor) {
		this.bonificaValor = bonificaValor;
	}


	public Short getProtegido() {
		// A null level is saved as PROTECCION_NINGUNA on first read, so this getter also writes
		// the field.
		if (this.protegido == null) {
			this.protegido = PROTECCION_NINGUNA;
		}
		return this.protegido;
	}

	public void setProtegido(Short protegido) {
		this.protegido = protegido;
	}
	
	public EntProtegida getEntProtegida() {
		// A null level maps to NO; a stored level other than 0 or 1 makes EntProtegida.get throw.
		if (this.protegido == null) {
			return NodoPorEntidad.EntProtegida.get(PROTECCION_NINGUNA);
		} else {
			return NodoPorEntidad.EntProtegida.get(this.getProtegido());
		}
	}

	public void setEntProtegida(Short protegido) {
		// Takes the raw Short, not an EntProtegida, and writes the same field as setProtegido.
		this.protegido = protegido;
	}
	
	public String getProtegidoUI() {
		// getProtegido has already replaced null with 0, so this returns "0" for a new instance.
		if(this.getProtegido() != null) {
			return this.getProtegido().toString();
		}else {
			return null;
		}
		
	}
	
	public void setProtegidoUI(String protegidoUI) {
		// Short.valueOf throws NumberFormatException for null or non-numeric text, leaving the
		// level unchanged.
		this.setProtegido(Short.valueOf(protegidoUI));
	}
	
	public Short getActivacion() {
		return activacion;
	}
	
	public void setActivacion(Short activacion) {
		this.activacion = activacion;
	}
	
	public String getActivacionUI() {
		if(this.getActivacion() != null) {
			return this.getActivacion().toString();
		}else {
			return null;
		}
	}
	
	public void setActivacionUI(String activacionUI) {
		// Same parsing as setProtegidoUI: the text must be numeric or the call throws and the
		// field keeps its value.
		this.setActivacion(Short.valueOf(activacionUI));
	}
	
	public String getTipoDiasPagoUI() {
		if(this.getTipoDiasPago() != null) {
			return this.getTipoDiasPago().toString();
		}else {
			return null;
		}
		
	}
	
	public void setTipoDiasPagoUI(String tipoDiasPago) {
		// A null value is ignored, so the stored tipoDiasPago is kept rather than cleared.
		if (tipoDiasPago!=null) {
			this.setTipoDiasPago(Short.valueOf(tipoDiasPago));
		}
	}
	
	public String getTipoDiasPagoDescripcion () {
		// A null code gives ""; an unknown code makes TipoDiasPago.getById throw instead of
		// returning a description.
		return this.getTipoDiasPago()!=null?TipoDiasPago.getById(this.getTipoDiasPago()).getDescripcion():"";
	}
	
	public Short getTipoDiasPago() {
		return tipoDiasPago;
	}
	
	public void setTipoDiasPago(Short tipoDiasPago) {
		this.tipoDiasPago = tipoDiasPago;
	}


	private Short activacion;
	private Short tipoDiasPago;

	// CONFIGURACION DE SERVICIO DE TRANSMISION DE PEDIDOS.
	public Servicio getServicio() {
		// Set in code only; being transient, it does not survive Java serialization.
		return this.servicio;
	}
	
	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}
	// FIN CONFIGURACION DE SERVICIO DE TRANSMISION DE PEDIDOS.

	@Override
	public String toString() {
		// Prints the stored idEntidad field, not getIdEntidad, so the id of an attached entidad
		// shows as null when only setEntidad was used; id comes from BasicNodo.
		return "NodoPorEntidad [entidad=" + this.idEntidad + ", nodo=" + this.nodo + ", id="
				+ this.id + "]";
	}

	public boolean isServicioTransmisionPedidoAPI_REST() {
		// Uses the constant's equals, so a null servicio returns false in this check and in the
		// two below.
		return Servicio.API_REST_CONCENTRADOR.equals(this.servicio);
	}

	public boolean isServicioTransmisionPedidoAPI_PR() {
		return Servicio.API_PR_LOCAL.equals(this.servicio);
	}

	public boolean isServicioTransmisionPedidoEV() {
		return Servicio.ENTE_VALIDADOR.equals(this.servicio);
	}
	
	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

}
