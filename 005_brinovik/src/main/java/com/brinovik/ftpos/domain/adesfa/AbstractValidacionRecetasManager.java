/*
 * Builds ADESFA request messages (Mensaje) for recipe and agreement validation and for
 * cancellation, and post-processes the validator's responses. crearMensajeValidacion and
 * crearMensajeCancelacion each assemble the message header (fillEncabezadoMensaje*), the recipe
 * header (fillEncabezadoReceta*) and the item detail (fillDetalleReceta). Validation messages then
 * have coded additional data written into them through JXPath paths. postProcesoRespuesta
 * separates informative items, records a RecetaValidada and stamps each response item with the
 * occurrence number of the sent item it matches. Subclasses supply the software version and the
 * lookup of the validator node, and can override hooks such as isISSN. Building a header draws a
 * new sequence number from the sale point each time, so message ids are consumed even for messages
 * that are never sent.
 */
package com.brinovik.ftpos.domain.adesfa;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.RecetaValidada;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.Dispensa;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.Financiador;
import com.brinovik.ft.adesfa.modelo.Formulario;
import com.brinovik.ft.adesfa.modelo.Institucion;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Preautorizacion;
import com.brinovik.ft.adesfa.modelo.Prescriptor;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ft.adesfa.modelo.Retira;
import com.brinovik.ft.adesfa.modelo.Software;
import com.brinovik.ft.adesfa.modelo.Terminal;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.contrato.manager.IContratoManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.formaPago.modelo.CardData;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.DatosConsultaReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaHelper;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoCoberturaDescuento;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.valores.receta.modelo.TipoMatricula;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base validator for ADESFA 2.0. Subclasses must implement getSoftwareVersion and
 * getNodoPorEntidadAdesfa(Valor); every other step is protected or public and can be overridden
 * one at a time.
 */
public abstract class AbstractValidacionRecetasManager implements IValidacionRecetasManager {
	/**
	 * Built from getClass(), so log lines carry the concrete subclass name rather than this
	 * abstract class.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

    public Boolean useThisManager;

    /**
     * coreManager and tipoRelacionManager are autowired. localSession, convenioManager,
     * puestoVentaManager and productoManager come only through the setters further down, so header
     * building, relation lookups and alternative troquel codes fail until those setters have run.
     */
    @Autowired protected ICoreManager coreManager;
    protected ILocalSession localSession;
    protected IConvenioManager convenioManager;
	protected IPuestoVentaManager puestoVentaManager;
	protected IProductoManager<Producto, Grupo> productoManager; 
	@Autowired protected ITipoBasicManager<TipoRelacion> tipoRelacionManager; 
    
	/**
	 * Ids of the Valor objects passed to cancelar. The synchronized wrapper serializes adds and
	 * reads from different threads; this class only adds to it.
	 */
	protected Set<Long> cancelFlags = Collections.synchronizedSet(new HashSet<Long>());
	
    /**
     * Renders dates as eight digits, year, month, day, with no separators, for every date field in
     * the message.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
    private final SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");
    /**
     * Always two decimals: 12.5 gives "12.50" and 0 gives "0.00". DecimalFormat rounds half-even
     * by default, so 3.456 gives "3.46".
     */
    private final DecimalFormat decimalFormatter = new DecimalFormat("0.00");
    /**
     * Used for quantities; fractions are rounded half-even, so 2.5 gives "2" and 3.5 gives "4".
     */
    private final DecimalFormat integerFormatter = new DecimalFormat("0");
    /**
     * Processor codes that isConexia and isGalbop compare with
     * EnteValidador.getCodigoProcesador().
     */
    private final String COD_PROC_XML_CONEXIA = "10005019";
	private final String COD_PROC_GALBOP_IOSPER = "10001071"; 
    
	/**
	 * Gives decimalFormatter English symbols with '.' as the decimal separator, so the output does
	 * not depend on the default locale. Turning on parseBigDecimal makes parse return BigDecimal,
	 * which the cast in parseDecimal depends on. integerFormatter keeps the default locale's
	 * symbols.
	 */
	protected AbstractValidacionRecetasManager() {
		super();
		DecimalFormatSymbols newSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
		newSymbols.setDecimalSeparator('.');newSymbols.setGroupingSeparator(',');
		this.decimalFormatter.setParseBigDecimal(true);
		this.decimalFormatter.setDecimalFormatSymbols(newSymbols);
		this.integerFormatter.setParseBigDecimal(true);
	}
	
	/**
	 * Written into the header's Software version, except for Conexia validators, where a fixed
	 * name and version replace it.
	 */
	public abstract String getSoftwareVersion();

	/**
	 * Resolves the node that links a value to its validating entity. The node is used by
	 * fillEnteValidador and by the OperacionValorAdapterConvenio overload below.
	 */
	@Override
	public abstract NodoPorEntidad getNodoPorEntidadAdesfa(Valor convenio);
	    
	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.ADESFA_2;
	}

	/**
	 * Version of the Mensaje envelope. The header's versionMsj is set to "2.0" on its own in
	 * fillEncabezadoMensaje, so overriding this does not change it.
	 */
	protected String getVersion() {
		return "2.0";
	}

	/**
	 * Uses the shared decimalFormatter; for example, BigDecimal 7 gives "7.00".
	 */
	@Override
	public String formatDecimal(BigDecimal number) {
		return decimalFormatter.format(number);
	}

	/**
	 * The cast works only because the constructor enabled parseBigDecimal: "12.50" parses to
	 * 12.50, and text with no leading number throws ParseException.
	 */
	@Override
	public BigDecimal parseDecimal(String number) throws ParseException {
		return (BigDecimal) decimalFormatter.parse(number);
	}
	
	@Override
	public String formatInteger(BigDecimal number) {
		return integerFormatter.format(number);
	}
	
	/**
	 * Formats the Calendar's instant in the formatter's default time zone, not in the Calendar's
	 * own zone.
	 */
	@Override
	public String formatDate(Calendar date) {
		return dateFormatter.format(date.getTime());
	}
	
	@Override
	public String formatTime(Calendar time) {
		return timeFormatter.format(time.getTime());
	}

	/**
	 * Default for validators that do not support dispensing declarations: the error is logged and
	 * callers receive null unless a subclass overrides this.
	 */
	@Override
	public Mensaje declaracion(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
    	logger.error("¡Tipo de mensaje DECLARACION DE DISPENSA no soportado por este validador!");
		return null;
	}

	/**
	 * Same default as declaracion, for coverage queries: logs an error and returns null.
	 */
	@Override
	public Mensaje consulta(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
    	logger.error("¡Tipo de mensaje CONSULTA DE COBERTURA no soportado por este validador!");
		return null;
	}

	/**
	 * Completar el Encabezado Mensaje con los datos que son comunes a varios tipos de Mensaje.
	 * @param convenio
	 * @param nodoPorEntidadValidadora
	 * @return el Encabezado Mensaje con los datos comunes a todos los tipos de Mensaje. 
	 */
	protected EncabezadoMensaje fillEncabezadoMensaje(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
		// A single Calendar instance supplies both fecha and hora, so the two always describe the
		// same moment. The message type is fixed. If getIdMsj throws ValidationException, the
		// stack trace is printed and the header is still built without an IdMsj. The cast of the
		// node's entity to EnteValidador fails with ClassCastException when the node points at any
		// other kind of entity. Prestador is filled last because it needs the finished header
		// object.
		Calendar d = Calendar.getInstance();
		EncabezadoMensaje e = new EncabezadoMensaje();
		e.setTipoMsj("200");
		try {
			e.setIdMsj(notNullString(getIdMsj()));
		} catch (ValidationException e1) {
			e1.printStackTrace();
		}
		FechaHora fh = new FechaHora();
		e.setInicioTrx(fh);
		fh.setFecha(notNullString(formatDate(d)));
		fh.setHora(notNullString(formatTime(d)));
		fillTerminal(e);
		Software s = new Software();
		e.setSoftware(s);
		s.setNombre("TOUCHANDSALE");
		s.setVersion(notNullString(getSoftwareVersion()));
		EnteValidador enteValidador = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		String nombreValidador = getNombreValidador(enteValidador);
		
		// Conexia validators replace the default software name and version; other validators keep
		// the default name and getSoftwareVersion().
		if (isConexia(enteValidador)) {
			s.setNombre("FARMATRONIC");
			s.setVersion("5.5");
		}

		// The validator element carries the processor code from getNombreValidador, or "" when
		// there is none, and always an empty version.
		Software v = new Software();
		e.setValidador(v);
		v.setNombre(nombreValidador);
		v.setVersion("");
		e.setVersionMsj("2.0");
		e.setSetCaracteres("ASCII");
		fillPrestador(e, convenio, nodoPorEntidadValidadora);
		return e;
	}

	/**
	 * The terminal number is the code of the current sale point, taken from localSession, so a
	 * session with a sale point is a precondition.
	 */
	protected void fillTerminal(EncabezadoMensaje encabezadoMensaje) {
		Terminal t = new Terminal();
		encabezadoMensaje.setTerminal(t);
		t.setTipo("PC");
		String nroTerminal = localSession.getPuestoVenta().getCodigo();
		t.setNumero(notNullString(nroTerminal));
	}

	/**
	 * Returns the processor code, or "" when it is null, so the validator name is never null.
	 */
	protected String getNombreValidador(EnteValidador enteValidador) {
		String codigoProcesador = enteValidador.getCodigoProcesador();
		return codigoProcesador != null ? codigoProcesador : "";
	}

	/**
	 * Loads the commercial-entity data of the agreement's creation node (all three flags false)
	 * before reading its CUIT and razón social. The CUIT is sent as digits only, and only when one
	 * exists. The code comes from the validator's node-per-entity record. getSucursal loads the
	 * node again with addresses.
	 */
	protected Prestador fillPrestador(EncabezadoMensaje encabezadoMensaje, Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
		Prestador p = new Prestador();
		encabezadoMensaje.setPrestador(p);
		Nodo nodoCreacion = convenio.getNodoCreacion();
		coreManager.getNodoManager().fillNodoEntidadComercial(nodoCreacion, false, false, false);

		if (nodoCreacion.getCuit() != null) {
			p.setCuit(notNullString(nodoCreacion.getCuitSoloNumeros()));
		}
		p.setSucursal("");
		p.setSucursal(getSucursal(convenio));
		p.setRazonSocial(notNullString(nodoCreacion.getRazonSocial()));
		p.setCodigo(notNullString(nodoPorEntidadValidadora.getCodigo()));
		
		//If convenio es CARD transaction (bono) AND hay usuario logueado set <VENDEDOR>
		if ((Object) convenio instanceof Bono && localSession.getUsuarioCierre() != null) {
			// The cast to Object lets the instanceof against Bono compile even though Convenio and
			// Bono are not related by type. The seller alias is sent only when a closing user is
			// logged in.
			p.setVendedor(notNullString(localSession.getUsuarioCierre().getAlias()));
		}
		return p;
	}

	protected String getSucursal(Convenio convenio) {
		// El Nodo de creación del Convenio es el (sub-)Nodo de Entidad Jurídica.
		Nodo nodo = convenio.getNodoCreacion();
		// Traemos las Direcciones del (sub-)Nodo de Entidad Jurídica
		coreManager.getNodoManager().fillNodoEntidadComercial(nodo, true, false, false);
		// La Sucursal se toma de las Direcciones de la entidad jurídica, si tuviera.
		if (nodo.getDirecciones() != null) {
			// The first address with a non-blank sucursal wins; later addresses are not looked at.
			for (Direccion direccion: nodo.getDirecciones()) {
				if (StringUtils.isNotBlank(direccion.getSucursal())) return direccion.getSucursal();
			}
		}
		// Si no hay Sucursal en las Direcciones, se toma del comienzo de la Codificación del Convenio
		if (convenio.getCodificacion() != null && convenio.getCodificacion().length() > 3) {
			// Needs more than three characters: codificacion "0123-45" gives "012", while a
			// codificacion of exactly "012" skips this and returns "".
			return notNullString(convenio.getCodificacion().substring(0, 3));
		}
		return "";
	}

	/**
	 * Used throughout so that message setters receive "" instead of null.
	 */
	protected String notNullString(String string) {
		return string == null ? "" : string;
	}
	
	/**
	 * Each call takes the next value of the sale point's validation sequence, so every header
	 * built uses up one number.
	 */
	private String getIdMsj() throws ValidationException {
		Integer secuencia = puestoVentaManager.getNextValidationSequence();
		return secuencia.toString();
	}

	/**
	 * Adds the action code for the message type and, as a side effect, writes the agreement's
	 * idArchivoValidacion as the formatted emission date (or today's date when there is none), a
	 * colon and the message id. For example, id 57 gives the date digits followed by ":57", and a
	 * missing id leaves nothing after the colon.
	 */
	protected EncabezadoMensaje fillEncabezadoMensajeValidacion(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora, TipoMensaje tipoMensaje) {
		EncabezadoMensaje e = fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora);
		e.setCodAccion(getCodAccionMensajeValidacion(tipoMensaje));
		Calendar fecha = convenio.getFechaEmision();
		if (fecha == null) {
			fecha = new GregorianCalendar();
		}
		convenio.setIdArchivoValidacion(notNullString(formatDate(fecha)) + ":" + notNullString(e.getIdMsj()));
		return e;
	}
	
	/**
	 * Cancellation headers use a fixed action code and refer to the original authorization number;
	 * Receta values also carry the validator's own reference. The character set is cleared to null
	 * here, whereas validation headers send "ASCII".
	 */
	protected EncabezadoMensaje fillEncabezadoMensajeCancelacion(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
		EncabezadoMensaje e = fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora);
		e.setCodAccion("20010"); 
		e.setNroReferencia(notNullString(convenio.getNumeroAutorizacion()));
		if (convenio instanceof Receta) {
			e.setNroReferenciaValidador(RecetaHelper.getNroReferenciaValidador((Receta) convenio));
		}
		e.setSetCaracteres(null);
		return e;
	}

	/**
	 * fillEncabezadoReceta must run first because it creates the Credencial that receives the
	 * cvc2. The sections added here carry prescriber, preauthorization, form, treatment, diagnosis
	 * and institution. Only DECLARACION gets an empty categoriaCDL, and only non-DECLARACION types
	 * get a Retira section.
	 */
	protected com.brinovik.ft.adesfa.Receta fillEncabezadoRecetaAutorizacion(OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, TipoMensaje tipoMensaje) {
		com.brinovik.ft.adesfa.Receta recetaADESFA = fillEncabezadoReceta(ovaConvenio, enteValidador);
		Valor convenio = ovaConvenio.getValorUnico();
		fillPrescriptor(recetaADESFA, convenio, enteValidador);
		recetaADESFA.getCredencial().setcvc2(notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.CODIGO_SEGURIDAD_TARJETA)));
		recetaADESFA.setCoberturaEspecial("");
		fillPreautorizacion(recetaADESFA, convenio);
		fillFormulario(recetaADESFA, convenio);
		fillTipoTratamiento(recetaADESFA, convenio);
		recetaADESFA.setDiagnostico(notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.DIAGNOSTICO)));
		fillInstitucion(recetaADESFA, convenio);
		fillRetira(recetaADESFA, tipoMensaje);
		if (TipoMensaje.DECLARACION.equals(tipoMensaje)) {
			recetaADESFA.setCategoriaCDL("");
		}
		return recetaADESFA;
	}

	/**
	 * Only Receta values carry doctor data; any other Valor produces a prescriber whose fields are
	 * empty strings and whose type is "M". For Galbop, the specialty moves into tipoPrescriptor
	 * and especialidad becomes null. The specialty has to be read before it is cleared, and the
	 * recipe gets an empty coberturaAdicional list.
	 */
	private void fillPrescriptor(com.brinovik.ft.adesfa.Receta recetaADESFA, Valor convenio, EnteValidador enteValidador) {
		String tipoMatricula = null;
		String provincia = null;
		String nombreMedico = null;
		String numeroMatricula = null;
		String especialidad = null;
		if (convenio instanceof Receta) {
			Receta receta = (Receta) convenio;
			TipoMatricula tm = receta.getTipoMatricula();
			tipoMatricula = getTipoMatricula(tm);
			provincia = getProvincia((Receta) convenio, tm);
			nombreMedico = receta.getNombreMedico();
			numeroMatricula = receta.getNumeroMatricula();
			especialidad = receta.getEspecialidad();
		}
		Prescriptor p = new Prescriptor();
		recetaADESFA.setPrescriptor(p);
		p.setNombre(notNullString(nombreMedico));
		p.setApellido(""); // parte de nombreMedico
		p.setTipoMatricula(notNullString(tipoMatricula));
		p.setProvincia(notNullString(provincia));
		p.setNroMatricula(notNullString(numeroMatricula));
		p.setTipoPrescriptor("M");
		p.setCuit("");
		p.setEspecialidad(notNullString(especialidad));
		if (isGalbop(enteValidador)) {
			recetaADESFA.setCoberturaAdicional(new ArrayList<>());
			p.setTipoPrescriptor(p.getEspecialidad());
			p.setEspecialidad(null);
		}
	}

	/**
	 * Code and date start as "". The code is replaced only for a Receta whose consultation data
	 * has a non-blank reference number; the date always stays "".
	 */
	private void fillPreautorizacion(com.brinovik.ft.adesfa.Receta recetaADESFA, Valor convenio) {
		Preautorizacion a = new Preautorizacion();
		recetaADESFA.setPreautorizacion(a);
		a.setCodigo("");
		a.setFecha("");
		if (convenio instanceof Receta) {
			Receta receta = (Receta) convenio;
			DatosConsultaReceta datosConsultaRE = RecetaHelper.getDatosConsulta(receta);
			if (datosConsultaRE != null && StringUtils.isNotBlank(datosConsultaRE.getNroReferencia())) {
				String nroRefConsRE = datosConsultaRE.getNroReferencia();
				a.setCodigo(nroRefConsRE);
			}
		}
	}

	/**
	 * The form date is the emission date, or now when there is none. The form type comes from the
	 * TIPO_RECETARIO additional data and becomes "" when that data is absent.
	 */
	private void fillFormulario(com.brinovik.ft.adesfa.Receta recetaADESFA, Valor convenio) {
		Formulario fm = new Formulario();
		recetaADESFA.setFormulario(fm);
		Calendar fecha = convenio.getFechaEmision();
		if (fecha == null) {
			fecha = new GregorianCalendar();
		}
		fm.setFecha(notNullString(formatDate(fecha)));
		fm.setTipo(notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.TIPO_RECETARIO)));
		fillNumFormulario(convenio, fm);
		fm.setSerie("");
	}

	/**
	 * A value that is not a Convenio is sent as "N". A Convenio with no treatment type is sent as
	 * "0", NORMAL as "N", PROLONGADO as "P", and any other id as "?".
	 */
	private void fillTipoTratamiento(com.brinovik.ft.adesfa.Receta recetaADESFA, Valor convenio) {
		String tt = "N";
		if (convenio instanceof Convenio) {
			TipoTratamiento tipoTratamiento = ((Convenio) convenio).getTipoTratamiento();
			tt = notNullString(tipoTratamiento == null ? "0"
					: tipoTratamiento.getId().equals(TipoTratamiento.NORMAL) ? "N"
					: tipoTratamiento.getId().equals(TipoTratamiento.PROLONGADO) ? "P"
					: "?"); 
		}
		recetaADESFA.setTipoTratamiento(tt);
	}

	/**
	 * Only the institution code is filled, from additional data; the CUIT and sucursal are always
	 * "".
	 */
	private void fillInstitucion(com.brinovik.ft.adesfa.Receta recetaADESFA, Valor convenio) {
		Institucion i = new Institucion();
		recetaADESFA.setInstitucion(i);
		i.setCodigo(notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.CODIGO_DE_INSTITUCION)));
		i.setCuit("");
		i.setSucursal("");
	}

	/**
	 * DECLARACION messages get no Retira section at all; every other type, null included, gets one
	 * with all fields empty.
	 */
	private void fillRetira(com.brinovik.ft.adesfa.Receta recetaADESFA, TipoMensaje tipoMensaje) {
		if (!TipoMensaje.DECLARACION.equals(tipoMensaje)) {
			Retira t = new Retira();
			recetaADESFA.setRetira(t);
			t.setApellido("");
			t.setNombre("");
			t.setTipoDoc("");
			t.setNroDoc("");
			t.setNroTelefono("");
		}
	}

	/**
	 * A codificacion of "-" and a null codificacion are both sent as "", so a placeholder code
	 * never appears as a form number.
	 */
	protected void fillNumFormulario(Valor convenio, Formulario fm) {
		String numFormulario = notNullString(convenio.getCodificacion());
		fm.setNumero(numFormulario.equals("-") ? "" : numFormulario);
	}
	
	/**
	 * A cancellation reuses the base recipe header unchanged; crearMensajeCancelacion later nulls
	 * the sections that a cancellation must not carry.
	 */
	protected com.brinovik.ft.adesfa.Receta fillEncabezadoRecetaCancelacion(OperacionValorAdapterConvenio ovaConvenio, EnteValidador enteValidador) {
		return fillEncabezadoReceta(ovaConvenio, enteValidador);
	}

	/**
	 * The financier defaults to the value's own entity. For a Receta it is the plan's obra social
	 * instead, and the affiliate name, affiliate number, track and plan code for the validator
	 * come from the recipe. For a CuotaTarjeta it is the card's principal entity; the Object casts
	 * there get around unrelated static types.
	 */
	protected com.brinovik.ft.adesfa.Receta fillEncabezadoReceta(OperacionValorAdapter ovaConvenio, EnteValidador enteValidador) {
		com.brinovik.ft.adesfa.Receta recetaADESFA = new com.brinovik.ft.adesfa.Receta();
		Valor convenio = ovaConvenio.getValorUnico();
		Receta receta = null;
		Entidad entidadFinanciador = convenio.getEntidad();
		String nombreAfiliado = null;
		String numeroAfiliado = null;
		String codigoPlanParaEV = null;
		String track = null;
		if (convenio instanceof Receta) {
			receta = (Receta) convenio;
			nombreAfiliado = receta.getNombreAfiliado();
			numeroAfiliado = receta.getNumeroAfiliado();
			entidadFinanciador = receta.getPlanOS().getObraSocial();
			codigoPlanParaEV = getCodigoPlanParaEV(receta.getPlanOS(), enteValidador);
			track = receta.getTrack();
		} else if ((Object) convenio instanceof CuotaTarjeta) {
			entidadFinanciador = ((CuotaTarjeta) (Object) convenio).getEntidadPrincipal();
		} 
		Credencial c = new Credencial();
		Beneficiario b = new Beneficiario();
		// A card track is used only when the recipe gave no track, and only when Track 1 is
		// present; it is wrapped in a CDATA section. When isISSN() is true, the credential and
		// beneficiary are also taken from the card, with the expiry written as the year directly
		// followed by the month.
		if (convenio instanceof Convenio && StringUtils.isBlank(track)) {
			Convenio conv = (Convenio) convenio;
			CardData cardData = conv.getCardData();
			if (cardData != null && cardData.getHasTrack1()) {
				track = "<![CDATA["+cardData.getInputTrackData()+"]]>";
				if (isISSN()) {
					c.setVersion(cardData.getVersion());
					c.setVencimiento(cardData.getExpYear()+""+cardData.getExpMonth());
					c.setNumero(cardData.getAccount());
					b.setNombre(cardData.getAccountName());
					b.setTipoDoc(cardData.getSurname());
					b.setNroDoc(cardData.getAccount());
				}
			}
		}
		
		recetaADESFA.setBeneficiario(b);
		
		// Unless isISSN() is true, the document and name fields are blanked. For ISSN they keep
		// whatever the card set, and they stay null when no card data was read.
		if (!isISSN()) {
			b.setTipoDoc("");
			b.setNroDoc("");
			b.setNombre("");
		}
		// The whole affiliate name goes into apellido, and nombre stays empty.
		b.setApellido(notNullString(nombreAfiliado));
		b.setSexo("");
		b.setFechaNacimiento("");
		b.setParentesco("");
		b.setEdadUnidad("");
		b.setEdad("");
		// The financier code is copied back onto the Convenio; it is "" when no relation exists
		// for the financier.
		Financiador financiador = fillFinanciador(recetaADESFA, entidadFinanciador, enteValidador);
		if (convenio instanceof Convenio) {
			((Convenio) convenio).setCodigoFinanciador(financiador.getCodigo());
		}
		recetaADESFA.setCredencial(c);
		// The track takes precedence, and the affiliate number is the fallback; a value with
		// neither is sent with an empty track.
		c.setTrack(track != null ? track : notNullString(numeroAfiliado));
		if (!isISSN()) {
			c.setNumero(notNullString(numeroAfiliado));
			c.setVersion("");
			c.setVencimiento("");
		}
		c.setModoIngreso("A");
		c.setEsProvisorio("0");
		c.setPlan(notNullString(codigoPlanParaEV)); 
		// The recipe date is the emission date or now. The dispensing date and time come from the
		// Convenio's fechaComprobante when the value is a Convenio, otherwise from the emission
		// date, and fall back to now when that is null.
		Calendar fecha = convenio.getFechaEmision();
		if (fecha == null) {
			fecha = new GregorianCalendar();
		}
		recetaADESFA.setFechaReceta(notNullString(formatDate(fecha)));
		Dispensa d = new Dispensa();
		recetaADESFA.setDispensa(d);
		Calendar fechaComprobante = convenio.getFechaEmision();
		if (convenio instanceof Convenio) {
			fechaComprobante = ((Convenio) convenio).getFechaComprobante();
		}
		if (fechaComprobante == null) {
			fechaComprobante = new GregorianCalendar();
		}
		d.setFecha(notNullString(formatDate(fechaComprobante)));
		d.setHora(notNullString(formatTime(fechaComprobante)));
		return recetaADESFA;
	}

	
	/**
	 * The code may be "" when getCodigoFinanciador finds no relation. The CUIT is filled only for
	 * an EntidadComercial with a non-blank CUIT, digits only, and is otherwise "".
	 */
	protected Financiador fillFinanciador(com.brinovik.ft.adesfa.Receta recetaADESFA, Entidad entidadFinanciador, EnteValidador enteValidador) {
		Financiador f = new Financiador();
		recetaADESFA.setFinanciador(f);
		String codigoFinanciador = getCodigoFinanciador(entidadFinanciador, enteValidador);
		f.setCodigo(notNullString(codigoFinanciador));
		f.setCuit(getCuitFinanciador(entidadFinanciador));
		f.setSucursal("");
		return f;
	}
	
	private String getCuitFinanciador(Entidad entidadFinanciador) {
		String cuit = "";
		if (entidadFinanciador instanceof EntidadComercial) {
			EntidadComercial entComercial = (EntidadComercial) entidadFinanciador; 
			if (StringUtils.isNotBlank(entComercial.getCuit())) {
				cuit = entComercial.getCuitSoloNumeros();
			}
		}
		return cuit;
	}

	/**
	 * 
	 * @param enteValidador
	 * @return <code>true</code> si el Ente Validador es Galbop.
	 */
	public boolean isGalbop(EnteValidador enteValidador) {
		if (enteValidador == null) {
			return false;
		}		
		return this.COD_PROC_GALBOP_IOSPER.equals(enteValidador.getCodigoProcesador());
	}

	/**
	 * 
	 * @param enteValidador
	 * @return <code>true</code> si el Ente Validador es del tipo "XML de ConexiA".
	 */
	public boolean isConexia(EnteValidador enteValidador) {
		if (enteValidador == null) {
			return false;
		}		
		
		return this.COD_PROC_XML_CONEXIA.equals(enteValidador.getCodigoProcesador());
	}

	/**
	 * Hook that defaults to false. A subclass returning true makes fillEncabezadoReceta take the
	 * credential and beneficiary data from the card instead of blanking them.
	 */
	public boolean isISSN() {
		return false;
	}

	/**
	 * Hook that defaults to false; this class never reads it.
	 */
	public boolean isOsep() {
		return false;
	}
	
	public boolean isOsep2() {
		return false;
	}

	/**
	 * A persisted value (non-null id) first has its additional data initialized through the value
	 * manager before the search. The method returns the matching detail's dato, or null when no
	 * detail has that coded id.
	 */
	protected String getDatoAdicional(Valor convenio, Long idDatoCodificado) {
		if (convenio.getId() != null) {
			// Convenio persistente: se inicializan sus Datos Adicionales antes de buscarlos
			coreManager.getValorManager().initialize(convenio, convenio.getDatosAdicionales());
		}
		PrototipoDatoAdicionalDetalle pdad = coreManager.getValorManager().getPrototipoCoreManager()
				.findDatoAdicionalDetalle(convenio.getDatosAdicionales(), idDatoCodificado);
		
		if (pdad != null) {
			return pdad.getDato();
		}
		return null;
	}
	
	/**
	 * Obtiene el código de Financiador de la Entidad para el EnteValidador.
	 * @param entidadFinanciador
	 * @param enteValidador
	 * @return el código, o <code>null</code> si no hay relación.
	 */
	private String getCodigoFinanciador(Entidad entidadFinanciador, EnteValidador enteValidador) {
		TipoRelacion tipoRelacion = null;
		if (entidadFinanciador.isTipoEntidadObraSocial()) {
			tipoRelacion = tipoRelacionManager.findById(TipoRelacion.ID_OS_ENTE_VALIDADOR);
		}
		EntidadRelacion entidadRelacion = getEntidadRelacion(entidadFinanciador, enteValidador, tipoRelacion);
		if (entidadRelacion == null) {
			logger.error("No existe un Código de Financiador para la Entidad "+entidadFinanciador.toString()+
					(enteValidador != null ? ", Validador "+enteValidador.toString() : ""));
			return null;
		}
		return entidadRelacion.getCodigo();
	}

	/**
	 * Always filtered by the plan-to-validator relation type. A missing code logs a warning and
	 * returns null, which the credential's plan turns into "".
	 */
	private String getCodigoPlanParaEV(PlanObraSocial plan, EnteValidador enteValidador) {
		TipoRelacion trPlanEv = tipoRelacionManager.findById(TipoRelacion.ID_PLAN_ENTE_VALIDADOR);
		EntidadRelacion entidadRelacion = getEntidadRelacion(plan, enteValidador, trPlanEv);
		if (entidadRelacion == null) {
			logger.warn("No existe un Código de Plan para el Plan "+plan.toString()+
					", Validador "+(enteValidador != null ? enteValidador.toString() : "null"));
			return null;
		}
		return entidadRelacion.getCodigo();
	}
	
	/**
	 * Obtiene la entidadRelacion para la Entidad relacionada con otra entidad y con un tipo de relación específico. 
	 * 
	 * @param entidad
	 * @param entidadRelacion
	 * @param tipoRelacion
	 * @return <code>EntidadRelacion</code>
	 */
	protected EntidadRelacion getEntidadRelacion(Entidad entidad, Entidad entidadRelacion, TipoRelacion tipoRelacion) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nodo", coreManager.getNodoManager().getParentNodes());
		map.put("entidad", entidad);
		if (entidadRelacion != null) {
			map.put("entidadRelacion", entidadRelacion);
		}
		if (tipoRelacion != null) {
			map.put("tipoRelacion", tipoRelacion);
		}
		List<EntidadRelacion> relaciones = convenioManager.getEntidadRelacionManager().find(map);
		if (relaciones == null || relaciones.isEmpty()) {
			logger.error("No se encontraron relaciones para la Entidad "+entidad); 
			return null;
		}
		if (relaciones.size() > 1) {
			logger.error("Se encontraron "+relaciones.size()+" relaciones para la Entidad "+entidad);
		}
		return relaciones.get(0);
	}
	

	/**
	 * Validation detail: every eligible occurrence becomes an item with prices and coverage.
	 */
	protected ArrayList<ItemReceta> crearDetalleRecetaValidacion(OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, com.brinovik.ft.adesfa.Receta receta, TipoMensaje tipoMensaje) {
		return fillDetalleReceta(ovaConvenio, enteValidador, receta, tipoMensaje, false);
	}
	
	/**
	 * Cancellation detail: the type passed is irrelevant because the cancellation branch never
	 * reads it; items with zero quantity are left out.
	 */
	protected ArrayList<ItemReceta> crearDetalleRecetaCancelacion(OperacionValorAdapterConvenio ovaConvenio, EnteValidador enteValidador, com.brinovik.ft.adesfa.Receta receta) {
		return fillDetalleReceta(ovaConvenio, enteValidador, receta, TipoMensaje.AUTORIZACION, true); 
	}
	
	
	/**
	 * Walks the operation's occurrence numbers in order. It skips occurrences with no product, the
	 * pharmacy-fee product, and, when cancelling, zero quantities. Item numbers are not
	 * renumbered: occurrences 1, 2 and 3 with 2 being the fee produce items "1" and "3".
	 * Alternative troquel codes are applied only after the whole list is built.
	 */
	private ArrayList<ItemReceta> fillDetalleReceta(OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, com.brinovik.ft.adesfa.Receta receta, TipoMensaje tipoMensaje, boolean cancelacion) {
		ArrayList<ItemReceta> d = new ArrayList<ItemReceta>(ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia().size());
		for (Short nroItem: ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia()) {
			Producto producto = ovaConvenio.getProducto(nroItem);
			if (producto == null || Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId())
					|| (cancelacion && BigDecimalUtils.zero(ovaConvenio.getCantidad(nroItem)))) {
				continue;
			}
			ItemReceta i;
			if (cancelacion) {
				i = crearItemRecetaCancelacion(nroItem, ovaConvenio, enteValidador, receta);
			} else {
				i = crearItemRecetaValidacion(nroItem, ovaConvenio, enteValidador, receta, tipoMensaje);
			}
			d.add(i);
		}
		fillCodTroquelAlternativo(ovaConvenio, d);
		return d;
	}

	/**
	 * Adapters that are OperacionValorAdapterConvenio send base unit price, coverage percentage
	 * and covered unit amount. Any other adapter sends the first value item's price and "0.00"
	 * coverage. The optional fields start as "" so that each element is always present.
	 */
	protected ItemReceta crearItemRecetaValidacion(Short nroItem, OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, com.brinovik.ft.adesfa.Receta receta, TipoMensaje tipoMensaje) {
		ItemReceta i = crearItemReceta(nroItem, ovaConvenio, receta);
		if (ovaConvenio instanceof OperacionValorAdapterConvenio) {
			OperacionValorAdapterConvenio ovac = (OperacionValorAdapterConvenio) ovaConvenio;
			if (TipoMensaje.DECLARACION.equals(tipoMensaje)) {
				i.setDescripcion(((OperacionValorAdapterConvenio) ovaConvenio).getItemConvenioPrimerValor(nroItem).getNombreLargoImprimible());
			}
			i.setImporteUnitario(formatDecimal(ovac.getPrecioUnitarioBase(nroItem)));
			i.setPorcentajeCobertura(formatDecimal(ovac.getPorcentajeCobertura(nroItem)));
			i.setImporteCobertura(formatDecimal(ovac.getMontoUnitarioCubierto(nroItem)));
			if (TipoMensaje.DECLARACION.equals(tipoMensaje)) {
				// A coverage type is sent only when the recipe's coverage number is above 1: a
				// non-zero percentage gives "P" (for example 40), and zero gives "M". Otherwise
				// the field is set to null.
				if (obtenerNumeroCobertura(ovac) > 1) {
					i.setTipoCobertura(BigDecimalUtils.nonZero(ovac.getPorcentajeCobertura(nroItem)) ? "P" : "M");
				} else {
					i.setTipoCobertura(null);
				}
				fillImporteACargoAfiliado(nroItem, ovaConvenio, i);
			}
		} else {
			i.setImporteUnitario(formatDecimal(ovaConvenio.findItemPrimerValor(nroItem).getPrecio()));
			i.setPorcentajeCobertura(formatDecimal(BigDecimal.ZERO));
			i.setImporteCobertura(formatDecimal(BigDecimal.ZERO));
		}
		i.setCantidadSolicitada(formatInteger(ovaConvenio.getCantidad(nroItem)));
		i.setCodPreautorizacion("");
		i.setExcepcionPrescripcion("");
		i.setDiagnostico("");
		i.setDosisDiaria("");
		i.setDiasTratamiento("");
		i.setGenerico("");
		i.setCodConflicto("");
		i.setCodIntervencion("");
		i.setCodAccion("");		
		
		// Per-item coded data is read from the first value's item, except with a convenio adapter,
		// where it comes from the ItemConvenio's modified item value. Generico overrides its ""
		// default only when non-blank; the other three fields override theirs whenever they are
		// non-null.
		ItemValor itemComprobante = ovaConvenio.findItemPrimerValor(nroItem);
		if (ovaConvenio instanceof OperacionValorAdapterConvenio) {
			ItemConvenio ic = ((OperacionValorAdapterConvenio) ovaConvenio).getItemConvenioPrimerValor(nroItem);
			itemComprobante = ic.getItemValorModificado();
		}
		
		Long ID_DC_GEN = PrototipoDatoCodificado.MARCA_GENERICO;
		String generico = itemComprobante != null ? itemComprobante.buscarDatoAdicional(ID_DC_GEN) : null;
		if (StringUtils.isNotBlank(generico)) {
			i.setGenerico(generico);
		}

		Long ID_DC_DIAG = PrototipoDatoCodificado.DIAGNOSTICO;
		String diagnostico = itemComprobante != null ? itemComprobante.buscarDatoAdicional(ID_DC_DIAG) : null;
		if (diagnostico != null) {
			i.setDiagnostico(diagnostico);
		}
		Long ID_DC_DIAS = PrototipoDatoCodificado.DIAS_TRATAMIENTO;
		String diasTratamiento = itemComprobante != null ? itemComprobante.buscarDatoAdicional(ID_DC_DIAS) : null;
		if (diasTratamiento != null) {
			i.setDiasTratamiento(diasTratamiento);
		}
		Long ID_DC_PREAUT = PrototipoDatoCodificado.COD_PREAUTORIZACION_ITEM;
		String codPreautorizacion = itemComprobante != null ? itemComprobante.buscarDatoAdicional(ID_DC_PREAUT) : null;
		if (codPreautorizacion != null) {
			i.setCodPreautorizacion(codPreautorizacion);
		}
		if (isGalbop(enteValidador)) {
			i.setCoberturaAdicionalItem(new ArrayList<>());
		}
		return i;
	}
	
	/**
	 * The amount the affiliate pays for this occurrence comes from the operation's comprobante
	 * totals and is formatted with two decimals.
	 */
	protected void fillImporteACargoAfiliado(Short nroItem, OperacionValorAdapter ovaConvenio, ItemReceta itemReceta) {
		BigDecimal totalACargoAfiliado = ovaConvenio.getOperacionAdapter().getOperacionValorComprobante().getTotalACargoAfiliado(nroItem);
		itemReceta.setImporteACargoAfiliado(formatDecimal(totalACargoAfiliado));
	}

	/**
	 * Crea item, utilizado para todo tipo de cancelaciones
	 * 
	 * @param nroItem
	 * @param ovaConvenio
	 * @param enteValidador
	 * @param receta
	 * @return
	 */
	protected ItemReceta crearItemRecetaCancelacion(Short nroItem, OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, com.brinovik.ft.adesfa.Receta receta) {
		ItemReceta i = crearItemReceta(nroItem, ovaConvenio, receta);
		String codigoAutorizacion = "";
		if (ovaConvenio instanceof OperacionValorAdapterConvenio) {
			codigoAutorizacion = ((OperacionValorAdapterConvenio) ovaConvenio).getCodigoAutorizacion(nroItem);
		}
		i.setCodAutOri(codigoAutorizacion);
		
		return i;
	}

	/**
	 * Fields shared by validation and cancellation items. The product must be non-null, which
	 * fillDetalleReceta guarantees by skipping missing products. The code is the external code, or
	 * the product id when there is none.
	 */
	private ItemReceta crearItemReceta(Short nroItem, OperacionValorAdapter ovaConvenio, com.brinovik.ft.adesfa.Receta receta) {
		Producto producto = ovaConvenio.getProducto(nroItem);
		ItemReceta i = new ItemReceta();
		i.setReceta(receta);
		i.setNumeroOcurrencia(nroItem);
		i.setNroItem(nroItem.toString());
		i.setCodBarras(getCodBarras(producto));
		i.setCodTroquel(getCodTroquel(producto));
		i.setAlfabeta(getCodAlfabeta(producto));
		i.setKairos("");
		i.setCodigo(producto.getCodigoExterno() != null ? producto.getCodigoExterno() : producto.getId().toString());
		return i;
	}

	private String getCodBarras(Producto producto) {
		return producto.getCodigoBarra() != null ? producto.getCodigoBarra() : "";
	}

	/**
	 * Accepts one to seven digits after trimming: " 0012345 " gives "0012345". Eight digits,
	 * letters or blank input give "" and an info log.
	 */
	private String getCodTroquel(Producto producto) {
		String codigoTroquel = producto.getCodigoTroquel();
		String num7regex = "[0-9]{1,7}";
		if (!StringUtils.isBlank(codigoTroquel) && codigoTroquel.trim().matches(num7regex)) {
			return codigoTroquel.trim();
		}
		logger.info("Código Troquel inválido, no se informará en ADESFA: "+codigoTroquel);
		return "";
	}
	
	/**
	 * Collects the contracts in force for the entities associated with the operation's entity, the
	 * distinct products of the first value and all their groups, then fetches product and group
	 * rules per contract id. For each item, contracts are tried in list order, with the product
	 * rule before the group rule. The first rule that is not a rejection and has a non-blank code
	 * replaces the troquel code; items with no such rule keep the one from getCodTroquel.
	 */
	private void fillCodTroquelAlternativo(OperacionValorAdapter ovaConvenio,
			ArrayList<ItemReceta> detalleReceta) {
		// Busca en los contratos vigentes un código alternativo para informar como troquel
		List<Entidad> entidadesAsociadas = coreManager.getGenericEntidadManager().getEntidadesAsociadas(ovaConvenio.getEntidad());
		IContratoManager contratoManager = convenioManager.getContratoManager();
		List<ContratoConvenio> contratoConvenios = contratoManager.getListContratoConvenioVigente(entidadesAsociadas, null);
		List<Contrato> contratos = new ArrayList<Contrato>();
		for (ContratoConvenio cc : contratoConvenios) {
			contratos.add(cc.getContrato());
		}
			
		List<Producto> productos = new ArrayList<Producto>();
		for(ItemValor iv: ovaConvenio.getPrimerValor().getItemsValor()) {
			if (iv.getProducto() != null && !productos.contains(iv.getProducto())) {
				productos.add(iv.getProducto());
			}
		}
		Set<Grupo> grupos = new HashSet<Grupo>();
		for(Producto producto: productos) {
			// a sale's product has its groups read here when nothing has read them yet
			productoManager.setGrupos(producto, coreManager.getNodoManager().getNodoSesion());
			// The cast assumes every group loaded for a product is a Grupo.
			for(GrupoBase grupo: producto.getGrupos()) {
				grupos.add((Grupo) grupo);
			}
		}
			
		Map<Long, List<ContratoProducto>> mapCP = contratoManager.getMapContratoProducto(contratos, productos);
		Map<Long, List<ContratoGrupo>> mapCG = contratoManager.getMapContratoGrupo(contratos, grupos);
			
		// The label lets a match jump straight to the next item without trying the remaining
		// contracts.
		l1: for(ItemReceta ir: detalleReceta) {
			Producto producto = ovaConvenio.getProducto(ir.getNumeroOcurrencia());
			for(Contrato c: contratos) {
				ContratoCoberturaDescuento ccd = contratoManager.buscarContratoProducto(producto, mapCP.get(c.getId()));
				if (ccd != null && BooleanUtils.isNotTrue(ccd.getRechazo()) && StringUtils.isNotBlank(ccd.getCodigo())) {
					ir.setCodTroquel(ccd.getCodigo()); 
					continue l1;
				}
				ccd = contratoManager.buscarContratoGrupo(producto, mapCG.get(c.getId()));
				if (ccd != null && BooleanUtils.isNotTrue(ccd.getRechazo()) && StringUtils.isNotBlank(ccd.getCodigo())) {
					ir.setCodTroquel(ccd.getCodigo()); 
					continue l1;
				}
			}
		}
	}
	
	/**
	 * Only ids from 0 to 99999 inclusive are sent: 123456 or -1 give "" and an info log; null does
	 * the same.
	 */
	protected String getCodAlfabeta(Producto producto) {
		Long codigoAlfabeta = producto.getCodigoAlfabeta();
		if (codigoAlfabeta != null && codigoAlfabeta >= 0 && codigoAlfabeta <= 99999) {
			return codigoAlfabeta.toString();
		}
		logger.info("Código Alfabeta inválido, no se informará en ADESFA: "+codigoAlfabeta);
		return "";
	}
	
	/**
	 * Convenience overload that resolves the node from the adapter's single agreement.
	 */
	public NodoPorEntidad getNodoPorEntidadAdesfa(OperacionValorAdapterConvenio ovaConvenio) {
		return getNodoPorEntidadAdesfa(ovaConvenio.getConvenioUnico());
	}

	/**
	 * Does nothing unless generaRecetaAdesfa accepts the operation. With delete true it clears
	 * both validator fields. Otherwise it sets the validator found through the node as the value's
	 * tertiary entity, or null when no node is found.
	 */
	@Override
	public void fillEnteValidador(OperacionValorAdapterConvenio ovaConvenio, boolean delete) {
		Convenio valor = ovaConvenio.getConvenioUnico();
		if ( generaRecetaAdesfa(ovaConvenio)) {
			if (delete) {
				valor.setEnteValidador(null);
				valor.setEnteValidadorHeavy(null);
			} else {
				NodoPorEntidad nxeEV = getNodoPorEntidadAdesfa(valor);
				EnteValidador enteValidador = nxeEV != null ? nxeEV.getEntidadValidadora() : null;
				coreManager.getGenericEntidadManager().setEntidadTerciariaValor(valor, enteValidador);
			}
		}
	}
	
	/**
	 * Delegates with no second adapter, so both overloads give the same answer here.
	 */
	protected boolean generaRecetaAdesfa(OperacionValorAdapterConvenio ovaConvenioAEnviar) {
		return generaRecetaAdesfa(ovaConvenioAEnviar, null);
	}

	/**
	 * True only when the first agreement of the adapter to send is a Receta; the second adapter is
	 * ignored by this implementation.
	 */
	protected boolean generaRecetaAdesfa(OperacionValorAdapterConvenio ovaConvenioAEnviar, OperacionValorAdapterConvenio ovaConvenioAValidar) {
		return ovaConvenioAEnviar.getPrimerConvenio() instanceof Receta;
	}

	/**
	 * Only records the value's id in cancelFlags; no message is built or sent here.
	 */
	@Override
	public void cancelar(Valor valor) {
		cancelFlags.add(valor.getId());
	}
	
	/**
	 * Timeout from the global parameter instance, shared by every validator.
	 */
	protected long getParamTimeout() {
		return Parametro.getManagerInstance().getAdesfaTimeout();
	}
	
	/**
	 * A class "P" registration type keeps its full name; any other class drops the first
	 * character, so a name "XNAC" is sent as "NAC".
	 */
	protected String getTipoMatricula(TipoMatricula tipoMatricula) {
		if (tipoMatricula == null) {
			return null;
		}
		if (tipoMatricula.getClase().equals("P")) {
			return tipoMatricula.getNombre(); 
		} else {
			return tipoMatricula.getNombre().substring(1); // Sacar el primer carácter del nombre del tipo matrícula
		}
	}

	/**
	 * The PROVINCIA_ESTADO additional data wins when non-blank. Otherwise only a class "P"
	 * registration type gives a province, its name, or "" when the name is null; no type or
	 * another class gives null.
	 */
	protected String getProvincia(Convenio convenio, TipoMatricula tipoMatricula) {
		String datoAdicional = getDatoAdicional(convenio, PrototipoDatoCodificado.PROVINCIA_ESTADO);
		if (!StringUtils.isBlank(datoAdicional)) {
			return datoAdicional;
		}
		if (tipoMatricula == null) {
			return null;
		}
		if (!tipoMatricula.getClase().equals("P")) {
			return null;
		}
		return tipoMatricula.getNombre() != null ? tipoMatricula.getNombre() : "";
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	/**
	 * Must be set before any header is built, because fillTerminal reads the sale point from this
	 * session.
	 */
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public IConvenioManager getConvenioManager() {
		return convenioManager;
	}

	public void setConvenioManager(IConvenioManager convenioManager) {
		this.convenioManager = convenioManager;
	}

	/**
	 * Required by getIdMsj, which runs on every header.
	 */
	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}

	/**
	 * Required by fillCodTroquelAlternativo to load product groups.
	 */
	public void setProductoManager(
			IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
	}
	
	/**
	 * Maps AUTORIZACION, DECLARACION and CONSULTA to fixed action codes; any other type, null
	 * included, leaves the header's action code null.
	 */
	protected String getCodAccionMensajeValidacion(TipoMensaje tipoMensaje) {
		if (TipoMensaje.AUTORIZACION.equals(tipoMensaje)) {
			return "290020";
		} else if (TipoMensaje.DECLARACION.equals(tipoMensaje)) {
			return "290120";
		} else if (TipoMensaje.CONSULTA.equals(tipoMensaje)) {
			return "390020";
		}		
		return null;
	}

	/**
	 * The message header goes first, because it draws the message id and writes
	 * idArchivoValidacion on the agreement. Next come the recipe header, then its items, which
	 * need that header object. fillDesdeDatosCodificados runs last, so its values overwrite
	 * anything computed before it.
	 */
	protected Mensaje crearMensajeValidacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora, TipoMensaje tipoMensaje) {
		Mensaje request = new Mensaje();
		request.setVersion(getVersion());
		Convenio convenio = ovaConvenio.getConvenioUnico();
		request.setEncabezadoMensaje(fillEncabezadoMensajeValidacion(convenio,nodoPorEntidadValidadora, tipoMensaje));
		EnteValidador enteValidador = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		com.brinovik.ft.adesfa.Receta receta = fillEncabezadoRecetaAutorizacion(ovaConvenio, enteValidador, tipoMensaje);
		request.setEncabezadoReceta(receta);
		DetalleReceta detalleReceta = new DetalleReceta();
		request.setDetalleReceta(detalleReceta);
		request.getDetalleReceta().setItems(crearDetalleRecetaValidacion(ovaConvenio, enteValidador, receta, tipoMensaje));
		
		fillDesdeDatosCodificados(ovaConvenio, request);
		
		return request;
	}

	/**
	 * Aplica Valores Detalles de Datos Adicionales a campos del mensaje según la metadata de los prototipos.
	 * En este caso solo funciona para DatoCodificado cuyo campo Destino exista como atributo jXPath de Mensaje
	 * y también coincidan en tipo los apuntados por el Path y el String del Dato.
	 */
	protected void fillDesdeDatosCodificados(OperacionValorAdapterConvenio ovaConvenio, Mensaje request) {
		Convenio convenio = ovaConvenio.getConvenioUnico();
		for (PrototipoDatoAdicionalValor pdaValor : convenio.getDatosAdicionales()) {
			for (PrototipoDatoAdicionalDetalle pdaDetalle : pdaValor.getDetalle()) {
				String campoDestino = pdaDetalle.getPrototipoDetalle().getDatoCodificado().getCampoDestino();
				if (StringUtils.isBlank(campoDestino)) continue;
				String dato = pdaDetalle.getDato();
				try {
					JXPathContext context = JXPathContext.newContext(request);
					context.setValue(campoDestino, dato);
					logger.info("Se aplicó el valor "+dato+" al campo destino "+campoDestino);
				} catch (Throwable e) {
				}
			}
		}
		
		for (ItemConvenio ic : convenio.getItemsConvenio()) {
			for (PrototipoDatoAdicionalItemValor pdaItem : ic.getDatosAdicionales()) {
				// itemContext stays null when no sent item has this occurrence number, for example
				// the pharmacy-fee item left out of the detail.
				Short nroItem = ic.getNumeroOcurrencia();
				ItemReceta itemContext = null;
				for (ItemReceta ir : request.getDetalleReceta().getItems()) {
					if (nroItem != null && ir.getNumeroOcurrencia() != null && nroItem.equals(ir.getNumeroOcurrencia())) {
						itemContext = ir;
						break;
					}
				}
				for (PrototipoDatoAdicionalDetalle pdaDetalle : pdaItem.getDetalle()) {
					String campoDestino = pdaDetalle.getPrototipoDetalle().getDatoCodificado().getCampoDestino();
					if (StringUtils.isBlank(campoDestino)) continue;
					String dato = pdaDetalle.getDato();
					try {
						JXPathContext context = JXPathContext.newContext(itemContext);
						context.setValue(campoDestino, dato);
						logger.info("Se aplicó el valor "+dato+" al campo destino "+campoDestino);
					} catch (Throwable e) {
					}
				}
			}
		}
	}
	
	/**
	 * Builds everything from the adapter being reverted, not from the one passed in. Items use the
	 * cancellation branch. The validation-only sections are then nulled, so the cancellation
	 * recipe carries only beneficiary, financier, credential, dates and dispensa, whatever
	 * fillEncabezadoRecetaCancelacion filled.
	 */
	protected Mensaje crearMensajeCancelacion(OperacionValorAdapterConvenio ovaConvenioR, NodoPorEntidad nodoPorEntidadValidadora) {
		Mensaje request = new Mensaje();
		request.setVersion(getVersion());
		OperacionValorAdapterConvenio ovaConvenio = ovaConvenioR.getOperacionValorAdapterARevertir();
		Convenio convenio = ovaConvenio.getConvenioUnico();
		request.setEncabezadoMensaje(fillEncabezadoMensajeCancelacion(convenio, nodoPorEntidadValidadora));
		EnteValidador enteValidador = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		com.brinovik.ft.adesfa.Receta receta = fillEncabezadoRecetaCancelacion(ovaConvenio, enteValidador);
		request.setEncabezadoReceta(receta);
		DetalleReceta detalleReceta = new DetalleReceta();
		request.setDetalleReceta(detalleReceta);
		request.getDetalleReceta().setItems(fillDetalleReceta(ovaConvenio, enteValidador, receta, TipoMensaje.AUTORIZACION, true));
		request.getEncabezadoReceta().setPrescriptor(null);
		request.getEncabezadoReceta().setCoberturaEspecial(null);
		request.getEncabezadoReceta().setPreautorizacion(null);
		request.getEncabezadoReceta().setFormulario(null);
		request.getEncabezadoReceta().setDiagnostico(null);
		request.getEncabezadoReceta().setInstitucion(null);
		request.getEncabezadoReceta().setRetira(null);
		
		return request;
	}
	

	/**
	 * Any null argument logs a warning and returns the response untouched. Informative items are
	 * split off first, so that the recorded recipe and matchItems see only real items.
	 */
	protected Mensaje postProcesoRespuesta(OperacionValorAdapterConvenio ovaConvenio, Mensaje response, NodoPorEntidad nodoPorEntidadValidadora, TipoMensaje tipoMensaje) {
		if (ovaConvenio == null) {
			logger.warn("OperacionValorAdapterConvenio nulo!");
			return response;
		}
		
		if (response == null) {
			logger.warn("Mensaje ADESFA de respuesta nulo!");
			return response;
		}
		
		if (nodoPorEntidadValidadora == null) {
			logger.warn("NodoPorEntidad nulo para EnteValidador!");
			return response;
		}
			
		// Separa los ítems informativos del resto de los ítems de la respuesta
		postProcesoIVAP(response);
			

		// Records the references and the recipe header, items and informative items of this
		// response, together with the sent adapter, in the response's list of validated recipes.
		addRecetaValidada(response, response.getEncabezadoMensaje().getNroReferencia(), response.getEncabezadoMensaje().getNroReferenciaCancel(), response.getEncabezadoMensaje().getNroReferenciaValidador(), response.getEncabezadoReceta(), response.obtenerItemsReceta(), response.getItemsInformativos(), ovaConvenio);
			
		Respuesta rta = getRespuesta(response);

		EnteValidador enteValidador = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		// For Galbop, items without their own response code inherit the general code.
		if (isGalbop(enteValidador)) {
			if (response.obtenerItemsReceta() != null) {
				for (ItemReceta ir : response.obtenerItemsReceta()) {
					if (StringUtils.isBlank(ir.getCodRta())) {
						ir.setCodRta(rta.getCodRtaGeneral());
					}
				}
			}
		}
		// matchItems runs first and therefore always stamps occurrence numbers, even on rejected
		// responses. Only a response that is not rejected and has an unmatched item gets its code
		// and description wrapped, so general code "A1" becomes "?? (A1)".
		if (!matchItems(ovaConvenio, response.obtenerItemsReceta()) && !AdesfaHelper.isRechazada(rta.getCodRtaGeneral())) {
			// Los ítems de la respuesta no corresponden a los de la Receta enviada
			rta.setCodRtaGeneral("?? ("+rta.getCodRtaGeneral()+")");
			rta.setDescripcion("Archivo incorrecto?? ("+rta.getDescripcion()+")");
		}
	
		return response;
	}
	
	/**
	 * Items flagged by esInformativo are moved from the response's item list into
	 * itemsInformativos, which is created when absent and extended when it already exists.
	 */
	private void postProcesoIVAP(Mensaje response) {
		List<ItemReceta> items = response.obtenerItemsReceta();
		if (items == null || items.isEmpty()) return;
		
		List<ItemReceta> itemsInformativosNuevos = new ArrayList<ItemReceta>(1);
		for (ItemReceta itemReceta : items) {
			if (esInformativo(itemReceta)) {
				logger.warn("Se detectó que el <Item> con <NroItem> "+itemReceta.getNroItem()+" no es un ítem real sino un mensaje a mostrar. Se mostrará como un ítem informativo por separado del resto: "+itemReceta.getDescripcion());
				itemsInformativosNuevos.add(itemReceta);
			}
		}
		items.removeAll(itemsInformativosNuevos);
		List<ItemReceta> itemsInformativos = response.getItemsInformativos();
		if (itemsInformativos == null) {
			response.setItemsInformativos(itemsInformativosNuevos);
		} else {
			itemsInformativos.addAll(itemsInformativosNuevos);
		}
	}

	/**
	 * All three codes must be present and uniform: barcode all ones, troquel and alfabeta all
	 * zeros. "1111111111111", "0000000" and "00000" qualify; a blank alfabeta does not.
	 */
	private boolean esInformativo(ItemReceta itemReceta) {
		if (itemReceta.getCodBarras() != null && itemReceta.getCodBarras().matches("[1]+")
				&& itemReceta.getCodTroquel() != null && itemReceta.getCodTroquel().matches("[0]+")
				&& itemReceta.getAlfabeta() != null && itemReceta.getAlfabeta().matches("[0]+")) {
				return true;
		}
		return false;
	}

	protected Respuesta getRespuesta(Mensaje response) {
		// Nunca devuelve null: si la respuesta no trae Rta se usa una vacía
		Respuesta rta = response != null && response.getEncabezadoMensaje() != null && response.getEncabezadoMensaje().getRta() != null
				? response.getEncabezadoMensaje().getRta()
				: new Respuesta();
		// When the response has no Rta, the new Respuesta is not attached to the response, so
		// changes made to it do not reach the message.
		return rta;
	}

	/**
	 * Variant without a validator reference, which is passed as null.
	 */
	protected RecetaValidada addRecetaValidada(Mensaje response, String nroReferencia, String nroReferenciaCancel, com.brinovik.ft.adesfa.Receta encabezadoReceta, List<ItemReceta> detalleReceta, List<ItemReceta> itemsInformativos, OperacionValorAdapter recetaModelo) {
		return addRecetaValidada(response, nroReferencia, nroReferenciaCancel, null, encabezadoReceta, detalleReceta, itemsInformativos, recetaModelo);
	}

	/**
	 * Creates the response's list on first use and appends one entry per call, so calling it twice
	 * for one response records two entries.
	 */
	protected RecetaValidada addRecetaValidada(Mensaje response, String nroReferencia, String nroReferenciaCancel, String nroReferenciaValidador, com.brinovik.ft.adesfa.Receta encabezadoReceta, List<ItemReceta> detalleReceta, List<ItemReceta> itemsInformativos, OperacionValorAdapter recetaModelo) {
		List<RecetaValidada> recetasValidadas = response.getRecetasValidadas();
		if (recetasValidadas == null) {
			recetasValidadas = new ArrayList<RecetaValidada>(1);
			response.setRecetasValidadas(recetasValidadas);
		}
		RecetaValidada rv = new RecetaValidada(nroReferencia, nroReferenciaCancel, nroReferenciaValidador, encabezadoReceta, detalleReceta, itemsInformativos, recetaModelo);
		recetasValidadas.add(rv);
		return rv;
	}
	
	/**
	 * Each response item takes the first eligible occurrence that is not yet matched and whose
	 * agreement item matches it, so an occurrence is matched at most once. If sent occurrences 1
	 * and 2 share a barcode and the response repeats that barcode twice, the items get 1 and 2. An
	 * item left without an occurrence number is logged and makes the result false; a null list
	 * returns true.
	 */
	protected boolean matchItems(OperacionValorAdapterConvenio ovaConvenio, List<ItemReceta> detalleReceta) {
		boolean ok = true;
		List<Short> nrosDeOcurrencia = ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia();
		Set<Short> nrosOcEncontrados = new HashSet<Short>(nrosDeOcurrencia.size());
		if (detalleReceta != null) {
			for (ItemReceta ir : detalleReceta) {
				for (Short nroOc : nrosDeOcurrencia) {
					Producto producto = ovaConvenio.getProducto(nroOc);
					if (producto == null || Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId()) || nrosOcEncontrados.contains(nroOc)) continue;
					ItemConvenio ic = ovaConvenio.getItemConvenioPrimerValor(nroOc);
					if (ir != null && ic != null &&	matches(ir, ic)) {
						ir.setNumeroOcurrencia(ic.getNumeroOcurrencia());
						nrosOcEncontrados.add(nroOc);
						break;
					}
				}
				if (ir.getNumeroOcurrencia() == null) {
					logger.error("El Item "+ir.getNroItem()+" "+ir.getDescripcion()+" del archivo de rta no corresponde a ningún ítem de la Receta enviada!");
					ok = false;
				}
			}
		}
		return ok;
	}

	/**
	 * Codes are compared in priority order: barcode, troquel, alfabeta, external code. When all of
	 * them are blank on both sides the items match. Last, a non-blank response item number is
	 * compared with the occurrence number. A response troquel "0012345" matches a product troquel
	 * "12345".
	 */
	private boolean matches(ItemReceta ir, ItemConvenio ic) {
		String icCodBarra = "";
		String icCodTroquel = "";
		Long icCodAlfabeta = null;
		String icCodExterno = "";
		if (ic.getProducto() != null) {
			icCodBarra = ic.getProducto().getCodigoBarra();
			icCodTroquel = ic.getProducto().getCodigoTroquel();
			icCodAlfabeta = ic.getProducto().getCodigoAlfabeta();
			icCodExterno = ic.getProducto().getCodigoExterno();
		}
		logger.debug("ItemReceta Cod Barras: "+ir.getCodBarras()
				+" ItemReceta Cod Troquel: "+ir.getCodTroquel()
				+" ItemReceta Cod Alfabeta: "+ir.getAlfabeta()
				+" ItemReceta Cod Externo: "+ir.getCodigo()
				+" ItemConvenio Cod Barras: "+icCodBarra
				+" ItemConvenio Cod Troquel: "+icCodTroquel
				+" ItemConvenio Cod Alfabeta: "+icCodAlfabeta
				+" ItemConvenio Cod Externo: "+icCodExterno
		);
		if (matches(ir.getCodBarras(), icCodBarra)) return true;
		if (matches(ir.getCodTroquel(), icCodTroquel)) return true;
		if (matches(ir.getAlfabeta(), icCodAlfabeta)) return true;
		if (matches(ir.getCodigo(), icCodExterno)) return true;
		if (StringUtils.isBlank(ir.getCodBarras())
				&& StringUtils.isBlank(icCodBarra)
				&& StringUtils.isBlank(ir.getCodTroquel())
				&& StringUtils.isBlank(icCodTroquel)
				&& StringUtils.isBlank(ir.getAlfabeta())
				&& icCodAlfabeta == null
				&& StringUtils.isBlank(ir.getCodigo())
				&& StringUtils.isBlank(icCodExterno)) return true;
		if (StringUtils.isNotBlank(ir.getNroItem())) return matches(ir.getNroItem(), ic.getNumeroOcurrencia().toString());
		return false;
	}
	
	/**
	 * Turns the numeric alfabeta into text so the string comparison below can strip zeros from
	 * both sides.
	 */
	private boolean matches(String codigoAdesfa, Long codigoZWeb) {
		return matches(codigoAdesfa, codigoZWeb != null ? codigoZWeb.toString() : null);
	}

	/**
	 * A blank value on either side never matches. Leading zeros are removed from both, but one
	 * zero is kept, so "0042" becomes "42" and "000" becomes "0".
	 */
	private boolean matches(String codigoAdesfa, String codigoZWeb) {
		if (StringUtils.isBlank(codigoAdesfa) || StringUtils.isBlank(codigoZWeb)) return false;
		final String ltrimZerosRegex = "^0+(?!$)";
		codigoAdesfa = codigoAdesfa.replaceFirst(ltrimZerosRegex, "");
		codigoZWeb = codigoZWeb.replaceFirst(ltrimZerosRegex, "");
		return codigoAdesfa.equals(codigoZWeb);
	}
	
	/**
	 * Returns-capable validators must override both this and devolucion, which throws by default.
	 */
	@Override
	public boolean supportsDevolutions() {
		return false;
	}
	
	@Override
	public Mensaje devolucion(OperacionValorAdapterConvenio ovaConvenioARevertir) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Delegates to the entity manager, using the operation's entity to decide how prices are
	 * overwritten by validation.
	 */
	@Override
	public Entidad.PisarPrecioPorValidacion getPisarPreciosPorValidacion(OperacionValorAdapterConvenio ovaConvenio) {
		return coreManager.getGenericEntidadManager().getPisarPrecioPorValidacion(ovaConvenio.getEntidad());
	}
	
	/**
	 * Returns 0 for a null adapter or one that is not a recipe; otherwise returns the first
	 * agreement's coverage number, which crearItemRecetaValidacion compares with 1.
	 */
	protected int obtenerNumeroCobertura(OperacionValorAdapterConvenio ovaConvenio) {
		if (ovaConvenio == null) return 0;
		if (!ovaConvenio.isReceta()) return 0;
		Receta receta = (Receta) ovaConvenio.getPrimerConvenio(); 
		return receta.getNroCobertura();
	}

	/**
	 * Counts the Receta agreements in the operation: two recipes and one card payment give 2. A
	 * null operation or a missing agreement list logs an error and gives 0.
	 */
	protected int getUltimoNumeroCoberturaReceta(OperacionAdapter operacionAdapter) {
		if (operacionAdapter == null) {
			logger.error("¡Operación nula!");
			return 0;
		}
		if (operacionAdapter.getConvenios() == null) {
			logger.error("¡Operación sin convenios!");
			return 0;
		}
		int ultimoNroCob = 0;
		for(OperacionValorAdapterConvenio ovac: operacionAdapter.getConvenios()) {
			if (ovac.getConvenioUnico() instanceof Receta) {
				ultimoNroCob++;
			}
		}
		return ultimoNroCob;
	}
}
