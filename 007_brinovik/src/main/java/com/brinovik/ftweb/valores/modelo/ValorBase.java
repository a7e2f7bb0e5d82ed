/*
 * Models a persisted commercial value document: its dates, amount, entities, state, type and
 * number, plus owned collections of concept amounts, line items, operations and additional data.
 * Amounts are read through getMontoPrincipal, which rounds the stored principal to two decimals;
 * getSigno, getMontoNeto and getSaldoCalculado build signed totals from that rounded figure.
 * Concept lookups scan valoresConcepto by concept id, subtype id or province code, and adding a
 * concept reuses an existing entry for the same subtype. A general discount is split across the
 * items in proportion to quantity times unit price, with any rounding remainder added to the last
 * item. Boolean helpers classify the document by state, cancellation code, validation marker,
 * transmission type id and fiscal regime, and equals compares most header fields on top of the
 * parent's check.
 */
package com.brinovik.ftweb.valores.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.Nullable;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalValor;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;

public class ValorBase extends Basic implements Serializable,
		IDatosAdicionales<PrototipoDatoAdicionalValor>, Nullable {

	/**
	 * Read once per instance when it is built; only the exact lowercase text "true" switches off
	 * the debug log in setMontoPrincipal.
	 */
	private final String sNoMolestar = System.getProperty("nomolestar");
	private final boolean isNoMolestar = sNoMolestar != null
			&& "true".equals(sNoMolestar);

	private static final long serialVersionUID = -7633478462412981517L;

	/**
	 * Placeholder document number; hasCodificacion treats it as having no number, and
	 * isNroCpbteDefault recognises it.
	 */
	public static final String NRO_CPBTE_DEFAULT = "9999999999999999";

	/**
	 * Single-letter codes for the esFiscal field; this class stores and returns them but does not
	 * branch on them.
	 */
	public static final String ES_FISCAL_SI = "S";// si, fiscal
	public static final String ES_FISCAL_NO = "N";// no, numerarlo
	public static final String ES_FISCAL_PREIMPRESO = "P";// numeracion de
															// papel/pre-impreso
	public static final String ES_FISCAL_ELECTRONICO = "E";
	public static final String ES_FISCAL_MANUAL = "M";

	public static final Short TIPO_MOV_EXTERNO = 1;
	public static final Short TIPO_MOV_INTERNO = 2;

	/**
	 * Codes held in the anulacion field: isAnulador, isAnulado and isRollbackAnulador each test
	 * one of them, and getSigno makes an ANULADOR document negative.
	 */
	public static final String ANULADOR = "R";
	public static final String ANULADO = "A";
	public static final String NC_ANULADA = "@";

	public static final Long FORMA_AUTORIZACION_MANUAL = 1L;
	public static final Long FORMA_AUTORIZACION_ONLINE = 2L;
	public static final Long FORMA_AUTORIZACION_CAE = 3L;
	public static final Long FORMA_AUTORIZACION_CAEA = 4L;

	/**
	 * Invoice categories, each pairing a numeric id with a label; toString gives the id as text,
	 * so BIENES_DE_CAMBIO prints as 78.
	 */
	public enum RubroFactura {
		BIENES_DE_CAMBIO(new Short("78"), "Bienes de cambio/muebles"), BS_DE_CAMBIO_MBLES_RG884(
				new Short("7878"), "Bs.de Cbio/mbles RG 884"), ALQUILERES(
				new Short("31"), "Alquileres"), FLETES(new Short("95"), "Fletes"), HONORARIOS_PROFESIONALES(
				new Short("116"), "Honorarios profesionales"), SERVICIOS_NO_PROFESIONALES(
				new Short("94"), "Servicios no profesionales");

		private final Short id;
		private final String descripcion;

		private RubroFactura(Short id, String descripcion) {
			this.id = id;
			this.descripcion = descripcion;
		}

		public Short getId() {
			return this.id;
		}

		public String getDescripcion() {
			return descripcion;
		}

		@Override
		public String toString() {
			return id.toString();
		}

	}

	public static final RubroFactura RUBRO_FACTURA_DEFAULT = RubroFactura.BIENES_DE_CAMBIO;

	/**
	 * Delivery modes stored in tipoEnvio as one-letter codes; toString gives the code, which
	 * isEnvioDomicilio compares against the stored text.
	 */
	public enum TipoEnvio {
		MOSTRADOR("M"), DOMICILIO("D"), DIGITAL("G"), CONTRAREEMBOLSO("C");

		private final String id;

		private TipoEnvio(String id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	/**
	 * Multipliers that getSigno returns and getMontoNeto applies to the absolute amount.
	 */
	public static final BigDecimal SIGNO_NEGATIVO = BigDecimal.valueOf(-1);
	public static final BigDecimal SIGNO_POSITIVO = BigDecimal.valueOf(1);
	public static final Long CANT_DIAS_PAGO_COBRO_DEFAULT = 30L;

	public static final String LETRA_A = "A";

	protected Calendar fechaEmision;
	protected Calendar fechaVencimiento;
	protected Calendar fechaTruncEmision;
	protected String codificacion;
	protected String observaciones;
	protected String codigoExterno;
	/**
	 * Starts at zero, not null, so a new document reads back 0.00 from getMontoPrincipal instead
	 * of null.
	 */
	protected BigDecimal montoPrincipal = BigDecimal.ZERO;// monto principal a
															// saldar (con signo) del valor
	protected String codJerarquicoNodo;
	protected String numeroRendicion;
	protected String numeroAutorizacion;
	protected Calendar fechaAutorizacion;
	protected Calendar fechaActualizacion;
	protected Calendar fechaAdicional;
	protected Calendar fechaAdicional1;
	protected String anulacion;
	protected String esFiscal;
	protected String marcaEdicionX;
	protected Moneda moneda;
	protected Entidad entidad;
	protected Entidad entidadSecundaria;
	protected Entidad entidadTerciaria;

	protected EstadoValor estado;
	protected TipoValorBase tipoValor;
	protected PeriodoBase periodoIva;
	protected SubTipoValorBase subTipoValor;

	protected Set<ValorConcepto> valoresConcepto;

	/**
	 * Active items and cancelled items live in separate sets; getAllItemsValor merges both.
	 */
	protected Set<? extends ItemValor> itemsValor;
	protected Set<? extends ItemValor> itemsValorAnulados;
	protected Set<? extends OperacionValorBase> operacionesValor;
	protected Set<PrototipoDatoAdicionalValor> datosAdicionales;

	protected Long discriminador;
	protected Boolean repuesto = false;
	protected EstadoValor estadoOrigen;
	protected EstadoValor estadoDestino;

	protected ValorBase comprobante;
	protected TipoPedido tipoPedido;
	protected String tipoEnvio;
	protected String numeroResumen;

	/**
	 * Transient, so it is not serialized and comes back null after deserialization.
	 */
	private transient String numeroResumenPrevio;

	private BigDecimal valorSaque;

	private Short version = null;

	private TipoTransmision tipoTransmision;
	private Short impresionDescuento;

	/**
	 * Transient, so after deserialization it is null rather than INDEFINIDO.
	 */
	private transient EstadoValidacionOnline estadoValidacionOnline = EstadoValidacionOnline.INDEFINIDO;

	public static final String VALIDADO_LOCAL = "VALIDACION LOCAL";
	public static final String COBERTURA_FORZADA = "COBERTURA FORZADA";
	/**
	 * Maps each cancellation code to a printable label. The double-brace form builds an anonymous
	 * HashMap subclass, and the map can still be changed at run time.
	 */
	public static final Map<String, String> ANULACION = new HashMap<String, String>() {
		{
			put(ANULADOR, "ANULADOR");
			put(ANULADO, "ANULADO");
			put(NC_ANULADA, "ROLLBACK ANULADOR");
		}
	};
	/**
	 * Maps the text keys "1", "2" and "3" to shipment-notice labels.
	 */
	public static final Map<String, String> TIPO_ENVIO_INVENTARIOS = new HashMap<String, String>() {
		{
			put("1", "SI");
			put("2", "CON_AVISO");
			put("3", "NO");
		}
	};

	/**
	 * Concept amounts start in a TreeSet without a comparator, so membership and order follow
	 * ValorConcepto's natural ordering. Additional data starts in a LinkedHashSet, which keeps
	 * insertion order. The item and operation sets are left null until assigned.
	 */
	public ValorBase() {
		this.setValoresConcepto(new TreeSet<ValorConcepto>());
		this.setDatosAdicionales(new LinkedHashSet<PrototipoDatoAdicionalValor>());
	}

	public Short getVersion() {
		return version;
	}

	public void setVersion(Short version) {
		this.version = version;
	}

	/**
	 * The plain and Heavy accessors read and write the same field in this class; the same pairing
	 * is used for the secondary and tertiary entities.
	 */
	public Entidad getEntidad() {
		return getEntidadHeavy();
	}

	public void setEntidad(Entidad entidad) {
		setEntidadHeavy(entidad);
	}

	public Entidad getEntidadHeavy() {
		return entidad;
	}

	public void setEntidadHeavy(Entidad entidad) {
		this.entidad = entidad;
	}

	public EstadoValor getEstado() {
		return estado;
	}

	public void setEstado(EstadoValor estado) {
		this.estado = estado;
	}

	public boolean isAnulador() {
		return ANULADOR.equals(getAnulacion());
	}

	public boolean isAnulado() {
		return ANULADO.equals(getAnulacion());
	}

	public boolean isRollbackAnulador() {
		return NC_ANULADA.equals(getAnulacion());
	}

	/**
	 * A document with no state answers false to every isEstadoXXX check, including the composite
	 * ones below.
	 */
	private boolean isEstado(Long idEstadoValor) {
		if (getEstado() == null)
			return false;
		return getEstado().is(idEstadoValor);
	}

	public boolean isEstadoINGRESADO() {
		return isEstado(EstadoValor.INGRESADO);
	}

	public boolean isEstadoENTREGADO() {
		return isEstado(EstadoValor.ENTREGADO);
	}

	public boolean isEstadoTEMPORAL() {
		return isEstado(EstadoValor.TEMPORAL);
	}

	public boolean isEstadoPENDIENTE() {
		return isEstado(EstadoValor.PENDIENTE);
	}

	public boolean isEstadoPENDIENTE_SIN_FALTAS() {
		return isEstado(EstadoValor.PENDIENTE_SIN_FALTAS);
	}

	public boolean isEstadoIGNORADO() {
		return isEstado(EstadoValor.IGNORADO);
	}

	public boolean isEstadoMODIFICADO() {
		return isEstado(EstadoValor.MODIFICADO);
	}

	public boolean isEstadoFACTURADO() {
		return isEstado(EstadoValor.FACTURADO);
	}

	public boolean isEstadoRECIBIDO_PMENTE() {
		return isEstado(EstadoValor.RECIBIDO_PMENTE);
	}

	public boolean isEstadoRECIBIDO_PMENTE_SIN_FACTURA() {
		return isEstado(EstadoValor.RECIBIDO_PMENTE_SIN_FACTURA);
	}

	public boolean isEstadoRecibido() {
		return isEstado(EstadoValor.RECIBIDO);
	}

	/**
	 * True for fully received and for either partial-reception state.
	 */
	public boolean isEstadoRecibidoTotalOParcialmente() {
		if (isEstadoRecibido() || isEstadoRecibidoParcialmente())
			return true;
		return false;
	}

	public boolean isEstadoRecibidoParcialmente() {
		if (isEstado(EstadoValor.RECIBIDO_PMENTE)
				|| isEstado(EstadoValor.RECIBIDO_PMENTE_SIN_FACTURA))
			return true;
		return false;
	}

	/**
	 * True as soon as any active item's product has the service product type. Items without a
	 * product are skipped, and a null item set gives false.
	 */
	public boolean isTipoServicio() {
		if (getItemsValor() == null)
			return false;
		for (ItemValor iv : getItemsValor()) {
			if (iv.getProducto() != null
					&& ProductoBase.TIPO_SERVICIO.equals(iv.getProducto()
							.getTipoProducto()))
				return true;
		}
		return false;
	}

	public Set<? extends ItemValor> getItemsValor() {
		return itemsValor;
	}

	/**
	 * Orders by id with a comparator that treats two null ids as equal, so at most one item
	 * without an id survives the merge, and it sorts first. An item whose id is in both sets
	 * appears once; TreeSet.addAll keeps the copy from itemsValor, which is added first.
	 */
	public Set<? extends ItemValor> getAllItemsValor() {
		Set<ItemValor> join = new TreeSet<ItemValor>(new Comparator<ItemValor>() {
			@Override
			public int compare(ItemValor arg0, ItemValor arg1) {
				if (arg0.getId() == null && arg1.getId() == null)
					return 0;
				if (arg0.getId() == null)
					return -1;
				if (arg1.getId() == null)
					return 1;
				return arg0.getId().compareTo(arg1.getId());
			}
		});
		if (itemsValor != null)
			join.addAll(itemsValor);
		if (itemsValorAnulados != null)
			join.addAll(itemsValorAnulados);

		return join;
	}

	/**
	 * Returns the same set instance when it is null or empty; otherwise it returns a new
	 * insertion-ordered subset.
	 */
	public Set<? extends ItemValor> getItemsValorPorEstado(
			EstadoItemValor estadoItemValor) {

		if (itemsValor == null || itemsValor.isEmpty())
			return itemsValor;

		Set<ItemValor> sublistaItensValor = new LinkedHashSet<ItemValor>();
		for (ItemValor iv : itemsValor) {
			// Item states are compared by identity. A null filter instead selects the items whose
			// state is null.
			if (estadoItemValor != null && iv.getEstadoItemValor() != null
					&& iv.getEstadoItemValor() == estadoItemValor) {
				sublistaItensValor.add(iv);
				continue;
			}
			if (estadoItemValor == null && iv.getEstadoItemValor() == null)
				sublistaItensValor.add(iv);
		}
		return sublistaItensValor;
	}

	public void setItemsValor(Set<? extends ItemValor> itemsValor) {
		this.itemsValor = itemsValor;
	}

	public String getCodificacion() {
		return codificacion;
	}

	/**
	 * The incoming number is trimmed before comparison, so " 123 " replacing "123" does not warn.
	 * The warning fires only when a meaningful number, as judged by hasCodificacion, is changed to
	 * something else; replacing the placeholder or "-" is silent.
	 */
	public void setCodificacion(String _codificacion) {
		if (_codificacion != null)
			_codificacion = _codificacion.trim();
		if (hasCodificacion() && !codificacion.equals(_codificacion)) {
			getLogger().warn(
					"¡Valor.codificacion para "
							+ getTipoValor().getDescripcion()
							+ " modificada! Se cambió " + codificacion
							+ " por " + _codificacion);
		}
		codificacion = _codificacion;
	}

	public void setCodificacionNroCpbteDefault() {
		setCodificacion(NRO_CPBTE_DEFAULT);
	}

	/**
	 * False for null or blank text, for the all-nines placeholder and for a single dash; any other
	 * text counts as a real number.
	 */
	public boolean hasCodificacion() {
		if (StringUtils.isNotBlank(codificacion)
				&& !NRO_CPBTE_DEFAULT.equals(codificacion)
				&& !"-".equals(codificacion))
			return true;

		return false;
	}

	public boolean isCodificacionNroCpbteDefault() {
		return isNroCpbteDefault(codificacion);
	}

	/**
	 * Static form so callers can test a raw number without a document; only the exact placeholder
	 * text matches.
	 */
	public static boolean isNroCpbteDefault(String codificacion) {
		if (StringUtils.isNotBlank(codificacion)
				&& NRO_CPBTE_DEFAULT.equals(codificacion))
			return true;

		return false;
	}

	public Calendar getFechaEmision() {
		return fechaEmision;
	}

	public void setFechaEmision(Calendar fechaEmision) {
		this.fechaEmision = fechaEmision;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	public void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	public Calendar getFechaTruncEmision() {
		return fechaTruncEmision;
	}

	public void setFechaTruncEmision(Calendar _fechaEmision) {
		fechaTruncEmision = _fechaEmision;
	}

	public Calendar getFechaVencimiento() {
		return fechaVencimiento;
	}

	public void setFechaVencimiento(Calendar fechaVencimiento) {
		this.fechaVencimiento = fechaVencimiento;
	}

	public Moneda getMoneda() {
		return moneda;
	}

	public void setMoneda(Moneda moneda) {
		this.moneda = moneda;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public Set<? extends OperacionValorBase> getOperacionesValor() {
		return operacionesValor;
	}

	public void setOperacionesValor(
			Set<? extends OperacionValorBase> operacionesValor) {
		this.operacionesValor = operacionesValor;
	}

	public Set<ValorConcepto> getValoresConcepto() {
		return valoresConcepto;
	}

	public void setValoresConcepto(Set<ValorConcepto> valoresConcepto) {
		this.valoresConcepto = valoresConcepto;
	}

	public TipoValorBase getTipoValor() {
		return tipoValor;
	}

	public void setTipoValor(TipoValorBase tipoValor) {
		this.tipoValor = tipoValor;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	public Long getDiscriminador() {
		return discriminador;
	}

	public void setDiscriminador(Long discriminador) {
		this.discriminador = discriminador;
	}

	/**
	 * Applies the caller's sign to the rounded principal; for example, -1 times 100.00 gives
	 * -100.00.
	 */
	public BigDecimal getSaldoCalculado(BigDecimal signo) {
		return signo.multiply(getMontoASaldar());
	}

	public BigDecimal getMontoASaldar() {
		return this.getMontoPrincipal();
	}

	/**
	 * Rounds the stored field in place as well as returning it, so 12.345 is stored and returned
	 * as 12.35 (HALF_UP). Any read through this getter changes the scale kept in the field.
	 */
	public BigDecimal getMontoPrincipal() {

		if (montoPrincipal != null)
			montoPrincipal = montoPrincipal.setScale(2,
					RoundingMode.HALF_UP);
		return montoPrincipal;
	}

	public void setMontoPrincipal(BigDecimal montoPrincipal) {
		// Logs a debug line only when the amount really changes according to
		// BigDecimalUtils.different and the nomolestar property is off; the new value is stored
		// unrounded.
		if (BigDecimalUtils.different(montoPrincipal, this.montoPrincipal)
				&& !isNoMolestar)
			getLogger().debug(
					"Cambió el monto principal del Valor "
							+ this.getClass().getSimpleName() + " "
							+ getCodificacion() + " de "
							+ this.montoPrincipal + " a " + montoPrincipal);
		this.montoPrincipal = montoPrincipal;
	}

	public Entidad getEntidadSecundaria() {
		return getEntidadSecundariaHeavy();
	}

	public void setEntidadSecundaria(Entidad entidadSecundaria) {
		setEntidadSecundariaHeavy(entidadSecundaria);
	}

	public Entidad getEntidadSecundariaHeavy() {
		return entidadSecundaria;
	}

	public void setEntidadSecundariaHeavy(Entidad entidadSecundaria) {
		this.entidadSecundaria = entidadSecundaria;
	}

	public Entidad getEntidadTerciaria() {
		return getEntidadTerciariaHeavy();
	}

	public void setEntidadTerciaria(Entidad entidadTerciaria) {
		setEntidadTerciariaHeavy(entidadTerciaria);
	}

	public Entidad getEntidadTerciariaHeavy() {
		return entidadTerciaria;
	}

	public void setEntidadTerciariaHeavy(Entidad entidadTerciaria) {
		this.entidadTerciaria = entidadTerciaria;
	}

	public PeriodoBase getPeriodoIva() {
		return periodoIva;
	}

	public void setPeriodoIva(PeriodoBase periodoIva) {
		this.periodoIva = periodoIva;
	}

	public String getCodJerarquicoNodo() {
		return codJerarquicoNodo;
	}

	public void setCodJerarquicoNodo(String codJerarquicoNodo) {
		this.codJerarquicoNodo = codJerarquicoNodo;
	}

	public SubTipoValorBase getSubTipoValor() {
		return subTipoValor;
	}

	public void setSubTipoValor(SubTipoValorBase subTipoValor) {
		this.subTipoValor = subTipoValor;
	}

	public String getNumeroRendicion() {
		return numeroRendicion;
	}

	public void setNumeroRendicion(String numeroRendicion) {
		this.numeroRendicion = numeroRendicion;
	}

	public EstadoValidacionOnline getEstadoValidacionOnline() {
		return estadoValidacionOnline;
	}

	public void setEstadoValidacionOnline(
			EstadoValidacionOnline estadoValidacionOnline) {
		this.estadoValidacionOnline = estadoValidacionOnline;
	}

	public String getNumeroAutorizacion() {
		return numeroAutorizacion;
	}

	public void setNumeroAutorizacion(String numeroAutorizacion) {
		this.numeroAutorizacion = numeroAutorizacion;
	}

	public Calendar getFechaAutorizacion() {
		return fechaAutorizacion;
	}

	public void setFechaAutorizacion(Calendar _fechaAutorizacion) {
		this.fechaAutorizacion = _fechaAutorizacion;
	}

	public Calendar getFechaAdicional() {
		return fechaAdicional;
	}

	public void setFechaAdicional(Calendar _fechaAdicional) {
		this.fechaAdicional = _fechaAdicional;
	}

	public Calendar getFechaAdicional1() {
		return fechaAdicional1;
	}

	public void setFechaAdicional1(Calendar fechaAdicional1) {
		this.fechaAdicional1 = fechaAdicional1;
	}

	public String getEsFiscal() {
		return esFiscal;
	}

	public void setEsFiscal(String esFiscal) {
		this.esFiscal = esFiscal;
	}

	public String getAnulacion() {
		return anulacion;
	}

	public void setAnulacion(String anulacion) {
		this.anulacion = anulacion;
	}

	public String getMarcaEdicionX() {
		return marcaEdicionX;
	}

	public void setMarcaEdicionX(String marcaEdicionX) {
		this.marcaEdicionX = marcaEdicionX;
	}

	/**
	 * Base rule allows editing every concept; the argument is not consulted here.
	 */
	public boolean puedeEditarCpto(ValorConcepto valorConcepto) {
		return true;
	}

	// **************************************
	// *** Metodos para Valores conceptos ***
	// **************************************
	public ValorConcepto buscarValorConcepto(Long idConcepto) {

		// Returns the first entry in set order whose concept id matches. Any exception in the
		// scan, such as a null subtype or concept, is logged and the method returns null.
		try {
			for (ValorConcepto vc : getValoresConcepto()) {
				if (vc.getSubTipoValorCpto().getConcepto().getId()
						.equals(idConcepto))
					return vc;
			}
		} catch (Exception e) {
			getLogger().error(e);
		}
		return null;
	}

	/**
	 * Prefers the entry for the concept whose subtype code equals the province code; if none
	 * matches, it falls back to the first entry for the concept regardless of code.
	 */
	public ValorConcepto buscarValorConcepto(int codigoProvincia,
			Long idConcepto) {

		ValorConcepto vc = this.buscarValorConceptoPorConceptoYCodigo(
				idConcepto, codigoProvincia);
		if (vc != null)
			return vc;

		return this.buscarValorConcepto(idConcepto);
	}

	public List<ValorConcepto> buscarValoresConcepto(List<Long> idsConcepto) {

		List<ValorConcepto> resultado = new ArrayList<ValorConcepto>();
		// Null or empty ids give an empty list without touching the concept set.
		if (idsConcepto == null || idsConcepto.isEmpty())
			return resultado;

		// If an exception interrupts the scan, it is logged and the entries matched so far are
		// returned.
		try {
			for (ValorConcepto vc : getValoresConcepto()) {
				if (idsConcepto.contains(vc.getSubTipoValorCpto().getConcepto()
						.getId()))
					resultado.add(vc);
			}
		} catch (Exception e) {
			getLogger().error(e);
		}
		return resultado;
	}

	public ValorConcepto buscarValorConceptoPorConceptoYCodigo(
			Long idConcepto, int codigo) {
		// Reuses the list search with a single id; entries whose subtype has no code are skipped,
		// and codes are compared as ints.
		for (ValorConcepto vc : buscarValoresConcepto(Collections
				.singletonList(idConcepto))) {
			SubTipoValorCpto svc = vc.getSubTipoValorCpto();
			if (svc.getCodigo() == null)
				continue;
			if (svc.getCodigo().intValue() == codigo)
				return vc;
		}
		return null;
	}

	/**
	 * Matches the argument against the id of the SubTipoValorCpto itself, not against the id of
	 * its concept.
	 */
	public ValorConcepto buscarValorConceptoBySubtipoValorConcepto(
			Long idConcepto) {
		try {
			for (ValorConcepto vc : getValoresConcepto()) {
				if (vc.getSubTipoValorCpto().getId().equals(idConcepto))
					return vc;
			}
		} catch (Exception e) {
			getLogger().error(e);
		}
		return null;
	}

	/**
	 * Null means the concept is absent; a present concept returns its stored amount.
	 */
	public BigDecimal getMontoConcepto(Long idConcepto) {
		ValorConcepto vc = buscarValorConcepto(idConcepto);
		if (vc == null)
			return null;

		return vc.getMonto();

	}

	/**
	 * 
	 * @return la ultima operacion, o null si no tiene operaciones
	 */
	public OperacionBase getUltimaOperacion() {
		// Takes the last element in the set's iteration order, so "last" depends on how the
		// operation set orders its elements.
		Set<? extends OperacionValorBase> circuitos = getOperacionesValor();
		if (circuitos == null || circuitos.isEmpty())
			return null;

		List<OperacionValorBase> arrayList = new ArrayList<OperacionValorBase>(
				circuitos);
		OperacionValorBase last = (arrayList.get(circuitos.size() - 1));
		return last.getOperacion();
	}

	public List<OperacionValorBase> getUltimasOperacionesValor() {
		Set<? extends OperacionValorBase> circuitos = getOperacionesValor();
		// Copies the operations into a list in the set's iteration order.
		return new ArrayList<OperacionValorBase>(circuitos);
	}

	public boolean removeItemValor(ItemValor itemValor) {
		// Removes from the live active-item set, which must already be assigned.
		return getItemsValor().remove(itemValor);
	}

	/**
	 * 
	 * @return El monto con signo positivo o negativo
	 */
	public BigDecimal getMontoNeto() {
		// Builds the amount from its magnitude and getSigno; a principal of 50.00 on an ANULADOR
		// document gives -50.00, and a principal of -50.00 also gives -50.00.
		return getMontoNetoAbs().multiply(this.getSigno());
	}

	/**
	 * 
	 * @return El monto sin signo
	 */
	public BigDecimal getMontoNetoAbs() {
		return getMontoPrincipal().abs();
	}

	/**
	 * A negative principal or the ANULADOR code gives -1. Every other path gives +1, but the path
	 * past those two checks calls getTipoValor().getId(), so a tipoValor must be set there.
	 * Example: principal 30.00 with anulacion "A" gets past both checks and returns +1.
	 */
	public BigDecimal getSigno() {
		boolean isNegativeMainAmount = BigDecimalUtils
				.negative(getMontoPrincipal());
		if (isNegativeMainAmount) {
			return SIGNO_NEGATIVO;
		}
		if (this.getAnulacion() != null && this.getAnulacion().equals(ANULADOR)) {
			return SIGNO_NEGATIVO;
		}
		TipoValorBase tv = this.getTipoValor();
		if (TipoValorBase.isTipoValorDeudaIntercompany(tv.getId())) {
			return SIGNO_POSITIVO;
		}
		if (this.getAnulacion() != null && this.getAnulacion().length() != 0
				&& !this.getAnulacion().equals(ANULADO)) {
			return SIGNO_POSITIVO;
		}

		return SIGNO_POSITIVO;
	}

	public boolean isComprobanteLiquidacion() {
		return false;
	}

	@Override
	public String toString() {
		// Uses the raw fields, so the amount prints with whatever scale is stored, for example
		// [subtype, N°=0001, $=10.00].
		return "[" + subTipoValor + ", N°=" + codificacion + ", $="
				+ montoPrincipal + "]";
	}

	public void setRepuesto(Boolean repuesto) {
		this.repuesto = repuesto;
	}

	public Boolean getRepuesto() {
		return repuesto;
	}

	public EstadoValor getEstadoDestino() {
		return estadoDestino;
	}

	public void setEstadoDestino(EstadoValor estadoDestino) {
		this.estadoDestino = estadoDestino;
	}

	public EstadoValor getEstadoOrigen() {
		// estadoOrigen is returned as stored.
		if (estadoOrigen == null)
			this.getEstado();
		return estadoOrigen;
	}

	public void setEstadoOrigen(EstadoValor estadoOrigen) {
		// Write-once: the first non-null value sticks and later calls are ignored.
		if (this.estadoOrigen != null)
			return;
		this.estadoOrigen = estadoOrigen;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
	
		// Mixes the parent's hash with the type's hash only when Hibernate reports the type as
		// initialized. An uninitialized proxy contributes 0, so hashing does not force a lazy
		// load.
		result = prime
				* result
				+ ((Hibernate.isInitialized(tipoValor) && tipoValor != null) ? tipoValor
						.hashCode() : 0);
		return result;
	}

	/**
	 * Exposes only the parent's equality check, without the field comparisons that equals adds.
	 */
	public boolean basicEquals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		// Both the parent check and an exact runtime-class match are required before any field is
		// compared.
		if (!super.equals(obj))
			return false;

		if (getClass() != obj.getClass())
			return false;
		ValorBase other = (ValorBase) obj;

		if (codificacion == null) {
			if (other.codificacion != null)
				return false;
		} else if (!codificacion.equals(other.codificacion))
			return false;
		if (entidad == null) {
			if (other.entidad != null)
				return false;
		} else if (!entidad.equals(other.entidad))
			return false;
		if (entidadSecundaria == null) {
			if (other.entidadSecundaria != null)
				return false;
		} else if (!entidadSecundaria.equals(other.entidadSecundaria))
			return false;
		// A different or missing state only logs an error; it never makes the method return false.
		if (estado == null) {
			if (other.estado != null)
				getLogger().error(
						"\n\nSe esta comparando dos valores con estados diferentes:\n"
								+ "Valor1 id:  " + this.getId() + "\n"
								+ "Valor2 id: " + other.getId() + "\n"
								+ "Codificacion1: " + this.getCodificacion()
								+ "\n" + "Codificacion2: "
								+ other.getCodificacion() + "\n"
								+ "Entidad1: " + this.getEntidad() + "\n"
								+ "Entidad2: " + other.getEntidad() + "\n\n");

		} else if (!estado.equals(other.estado))
			getLogger().error(
					"\n\nSe esta comparando dos valores con estados diferentes:\n"
							+ "Valor1 id:  " + this.getId() + "\n"
							+ "Valor2 id: " + other.getId() + "\n"
							+ "Codificacion1: " + this.getCodificacion() + "\n"
							+ "Codificacion2: " + other.getCodificacion() + "\n"
							+ "Entidad1: " + this.getEntidad() + "\n"
							+ "Entidad2: " + other.getEntidad() + "\n\n");
		// Calendars are compared with compareTo, which compares instants, so two calendars for the
		// same moment are equal even if their other settings differ.
		if (fechaEmision == null) {
			if (other.fechaEmision != null)
				return false;
		} else if (fechaEmision.compareTo(other.fechaEmision) != 0)
			return false;
		if (fechaVencimiento == null) {
			if (other.fechaVencimiento != null)
				return false;
		} else if (fechaVencimiento.compareTo(other.fechaVencimiento) != 0)
			return false;
		// compareTo ignores scale, so 10.0 and 10.00 count as equal.
		if (montoPrincipal == null) {
			if (other.montoPrincipal != null)
				return false;
		} else if (montoPrincipal.compareTo(other.montoPrincipal) != 0)
			return false;
		if (this.getFechaCreacion() == null) {
			if (other.getFechaCreacion() != null)
				return false;
		} else if (this.getFechaCreacion().compareTo(other.getFechaCreacion()) != 0)
			return false;
		// For intercompany debt or credit types the modification date is not compared once this
		// side has one. That branch reads getTipoValor().getId(), so a document with a
		// modification date needs a type.
		if (this.getFechaModificacion() == null) {
			if (other.getFechaModificacion() != null)
				return false;
		} else if (!TipoValorBase.isTipoValorDeudaOCreditoIntercompany(this
				.getTipoValor().getId())) {
			if (this.getFechaModificacion().compareTo(
					other.getFechaModificacion()) != 0) {
				return false;
			}
		}
		if (tipoValor == null) {
			if (other.tipoValor != null)
				return false;
		} else if (!tipoValor.equals(other.tipoValor))
			return false;
		return true;
	}

	@Override
	public PrototipoDatoAdicionalValor addDatoAdicional(Prototipo prototipo) {
		// The new entry is built with this document as its owner and is appended to the
		// insertion-ordered set.
		PrototipoDatoAdicionalValor datoAdicional = new PrototipoDatoAdicionalValor(
				prototipo, this);
		datosAdicionales.add(datoAdicional);
		return datoAdicional;
	}

	@Override
	public void removeDatoAdicional(PrototipoDatoAdicionalValor datoAdicional) {
		datosAdicionales.remove(datoAdicional);
	}

	@Override
	public void removeAllDatoAdicional(
			List<PrototipoDatoAdicionalValor> datosAdicionalesEliminar) {
		// Removes every listed entry that the set contains; entries not present are ignored.
		datosAdicionales.removeAll(datosAdicionalesEliminar);
	}

	@Override
	public Set<PrototipoDatoAdicionalValor> getDatosAdicionales() {
		return datosAdicionales;
	}

	/**
	 * Private: only the constructor in this class assigns the collection, and callers change its
	 * contents through the add and remove methods.
	 */
	private void setDatosAdicionales(
			Set<PrototipoDatoAdicionalValor> datosAdicionales) {
		this.datosAdicionales = datosAdicionales;
	}

	@Override
	public String buscarDatoAdicional(Long idDatoCodificado) {
		// Each lookup hands this document to the static helper in PrototipoDatoAdicionalDetalle.
		return PrototipoDatoAdicionalDetalle.buscarDatoAdicional(this,
				idDatoCodificado);
	}

	@Override
	public PrototipoDatoAdicionalDetalle buscarDatoAdicionalDetalle(
			Long idDatoCodificado) {
		return PrototipoDatoAdicionalDetalle.buscarDatoAdicionalDetalle(this,
				idDatoCodificado);
	}

	@Override
	public List<PrototipoDatoAdicionalDetalle> getDatosAdicionalesImprimibles() {
		return PrototipoDatoAdicionalDetalle.getDatosAdicionalesImprimibles(this);
	}

	public void addValorConcepto(ValorConcepto vc) {
		// Sets the owner only when the concept has none, then adds it unless the set already holds
		// an equal element.
		if (vc.getValor() == null)
			vc.setValor(this);
		if (!getValoresConcepto().contains(vc))
			getValoresConcepto().add(vc);
	}

	public ValorConcepto addValorConcepto(SubTipoValorCpto svc) {
		return addValorConcepto(svc, BigDecimal.ZERO);
	}

	public ValorConcepto addValorConcepto(SubTipoValorCpto svc, BigDecimal monto) {
		// If an entry with the same subtype id exists, it is returned unchanged and the requested
		// amount is ignored. A null subtype never matches, so each call with null adds a new
		// entry.
		for (ValorConcepto vc : getValoresConcepto()) {
			if (svc != null
					&& vc.getSubTipoValorCpto().getId().equals(svc.getId()))
				return vc;
		}
		ValorConcepto vc = new ValorConcepto(this, svc, monto);
		getValoresConcepto().add(vc);
		return vc;
	}

	public ValorBase getComprobante() {
		return comprobante;
	}

	public void setComprobante(ValorBase comprobante) {
		// Once a linked document is set, another non-null one is silently ignored; only passing
		// null clears the link.
		if (this.comprobante != null && comprobante != null)
			return;
		this.comprobante = comprobante;
	}

	public TipoPedido getTipoPedido() {
		return tipoPedido;
	}

	public void setTipoPedido(TipoPedido tipoPedido) {
		this.tipoPedido = tipoPedido;
	}

	public String getTipoEnvio() {
		return tipoEnvio;
	}

	public void setTipoEnvio(String tipoEnvio) {
		this.tipoEnvio = tipoEnvio;
	}

	public boolean isEnvioDomicilio() {
		return TipoEnvio.DOMICILIO.toString().equals(tipoEnvio);
	}

	public void setNumeroResumen(String numeroResumen) {
		this.numeroResumen = numeroResumen;
	}

	public String getNumeroResumen() {
		return numeroResumen;
	}

	public String getNumeroResumenPrevio() {
		return numeroResumenPrevio;
	}

	public void setNumeroResumenPrevio(String numeroResumenPrevio) {
		this.numeroResumenPrevio = numeroResumenPrevio;
	}

	public Set<? extends ItemValor> getItemsValorAnulados() {
		return itemsValorAnulados;
	}

	public void setItemsValorAnulados(
			Set<? extends ItemValor> itemsValorAnulados) {
		this.itemsValorAnulados = itemsValorAnulados;
	}

	public BigDecimal getValorSaque() {
		return valorSaque;
	}

	public void setValorSaque(BigDecimal valorSaque) {
		this.valorSaque = valorSaque;
	}

	public Boolean isValidadoOnline() {
		// True only when an authorization number is present and is neither of the two marker
		// texts; for example, "COBERTURA FORZADA" gives false.
		if (StringUtils.isNotBlank(getNumeroAutorizacion())
				&& !isCoberturaForzada() && !isValidadoLocal())
			return true;
		return false;
	}

	public Boolean isCoberturaForzada() {
		return COBERTURA_FORZADA.equals(getNumeroAutorizacion());
	}

	public void setCoberturaForzada(Boolean coberturaForzada) {
		// The flag shares numeroAutorizacion with the real number: true writes the marker, and
		// false sets the field to null, erasing any real authorization number stored there.
		// setValidadoLocal behaves the same way.
		setNumeroAutorizacion(coberturaForzada ? COBERTURA_FORZADA : null);
	}

	public Boolean isValidadoLocal() {
		return VALIDADO_LOCAL.equals(getNumeroAutorizacion());
	}

	public void setValidadoLocal(Boolean validadoLocal) {
		setNumeroAutorizacion(validadoLocal ? VALIDADO_LOCAL : null);
	}

	/**
	 * Local validation or a real authorization number counts; forced coverage alone does not.
	 */
	public boolean isValidado() {
		if (isValidadoLocal() || isValidadoOnline())
			return true;
		return false;
	}

	public TipoTransmision getTipoTransmision() {
		return tipoTransmision;
	}

	public void setTipoTransmision(TipoTransmision tipoTransmision) {
		this.tipoTransmision = tipoTransmision;
	}

	public boolean isTipoTransmisionVerbal() {
		// Each transmission check returns false when no transmission is set and otherwise matches
		// one fixed id.
		if (tipoTransmision == null)
			return false;
		if (2L == tipoTransmision.getId()) {
			return true;
		}
		return false;
	}

	public boolean isTipoTransmisionArchivo() {
		if (tipoTransmision == null)
			return false;
		if (6L == tipoTransmision.getId()) {
			return true;
		}
		return false;
	}

	public boolean isTipoTransmisionMostrador() {
		if (tipoTransmision == null)
			return false;
		if (8L == tipoTransmision.getId())
			return true;
		return false;
	}

	public boolean isTipoTransmisionAppMovil() {
		if (tipoTransmision == null)
			return false;
		if (9L == tipoTransmision.getId())
			return true;
		return false;
	}

	public boolean isTipoTransmisionWeb() {
		if (tipoTransmision == null)
			return false;
		if (5L == tipoTransmision.getId())
			return true;
		return false;
	}

	public boolean isTipoTransmisionIntersucursal() {
		if (tipoTransmision == null)
			return false;
		if (10L == tipoTransmision.getId()) {
			return true;
		}
		return false;
	}

	public boolean isTipoTransmisionNoReutilizable() {
		// Both flags are delegated to the transmission object; a missing transmission gives false.
		if (tipoTransmision != null && tipoTransmision.isNoReutilizable()) {
			return true;
		}
		return false;
	}

	public boolean isOperacionCruzada() {
		if (tipoTransmision != null && tipoTransmision.isOperacionCruzada()) {
			return true;
		}
		return false;
	}

	public void setDescuentoGeneral(BigDecimal descuentoGeneral) {

		// Setting the discount does not store it on the document; it only spreads it over the
		// current items.
		this.prorratearDescuentoGeneral(descuentoGeneral);

	}

	protected void prorratearDescuentoGeneral(BigDecimal descuento) {
		// Each item's gross weight is quantity times unit price. The list is built in set
		// iteration order, and the second loop relies on the same order to pair each share with
		// its item, so the item set must not change between the two loops.
		List<BigDecimal> brutosXItem = new ArrayList<BigDecimal>(this
				.getItemsValor().size());

		BigDecimal cantXPcio = BigDecimal.ZERO;
		for (ItemValor iv : this.getItemsValor()) {
			cantXPcio = iv.getCantidad().multiply(iv.getPrecioUnitario());
			brutosXItem.add(cantXPcio);
		}
		List<BigDecimal> montosDto = this.prorratearMontoProporcionalmente(
				descuento, brutosXItem);

		Iterator<BigDecimal> iteratorDtos = montosDto.iterator();
		for (ItemValor iv : this.getItemsValor()) {
			iv.setDescuentoGeneral(iteratorDtos.next());
		}
	}

	public List<BigDecimal> prorratearMontoProporcionalmente(
			BigDecimal montoAProrratear, List<BigDecimal> pesosPartes) {
		// Each share is weight divided by total at five decimals, times the amount, rounded to two
		// decimals. Example: 10.00 over weights 1, 1, 1 gives 3.33 each, and the 0.01 lost to
		// rounding goes to the last share, giving 3.33, 3.33, 3.34.
		List<BigDecimal> montos = new ArrayList<BigDecimal>(pesosPartes.size());

		BigDecimal proporcion, montoParte;
		final BigDecimal total = this.getSumatoria(pesosPartes);
		final BigDecimal zero = BigDecimal.ZERO;

		BigDecimal acumulado = zero;
		for (BigDecimal pesoParte : pesosPartes) {
			// A zero total makes every proportion zero, so the whole amount ends up on the last
			// share through the rounding correction; weights 0 and 0 with 10.00 give 0.00 and
			// 10.00.
			proporcion = (zero.compareTo(total) != 0) ? pesoParte.divide(total,
					5, RoundingMode.HALF_UP) : zero;
			montoParte = montoAProrratear.multiply(proporcion).setScale(2,
					RoundingMode.HALF_UP);
			montos.add(montoParte);
			acumulado = acumulado.add(montoParte);
		}

		// With no weights, the result is an empty list and the amount is not distributed at all.
		if (!montos.isEmpty()) {
			// agrego la diferencia por redondeo al ultimo monto
			BigDecimal diferenciaRedondeo = montoAProrratear
					.subtract(acumulado);
			BigDecimal ultimoMonto = montos.remove(montos.size() - 1);
			montos.add(ultimoMonto.add(diferenciaRedondeo));
		}
		return montos;
	}

	/**
	 * Plain sum with no rounding; an empty list gives zero.
	 */
	protected BigDecimal getSumatoria(List<BigDecimal> montos) {
		BigDecimal suma = BigDecimal.ZERO;
		for (BigDecimal monto : montos) {
			suma = suma.add(monto);
		}
		return suma;
	}

	public Short getImpresionDescuento() {
		return impresionDescuento;
	}

	public void setImpresionDescuento(Short impresionDescuento) {
		this.impresionDescuento = impresionDescuento;
	}

	/**
	 * The base document has no invoice letter, and setLetraFactura ignores its argument.
	 */
	public String getLetraFactura() {
		return "";
	}

	public void setLetraFactura(String tipo) {

	}

	/**
	 * Indica si se debe recalcular la fecha de vencimiento del valor.
	 * 
	 * @return true si el valor todavia no tiene id
	 */
	public boolean debeRecalcularFechaVencimiento() {
		// Only a document not yet saved, one with no id, asks for its due date to be recalculated.
		if (this.getId() == null) {
			return true;
		}
		return false;
	}

	/**
	 * Devuelve el número de cuota a partir del campo entidadSecundaria Formato:
	 * número cuota/cantidad total<br>
	 * <b>Ejemplo:</b> 2/10 -> Cuota 2 de 10 cuotas. En caso de valores no
	 * parseables, nulls, o con formato diferente, retorna 1.
	 * 
	 * @return
	 */
	public int getNroCuota() {
		// "2/10" gives 2. Text without a slash, an empty code, or a first part that does not
		// parse, such as "x/10", gives 1.
		String detalleCuotas = getCodigoFromEntidadSecundaria();
		if (detalleCuotas != null && detalleCuotas.contains("/")) {
			try {
				return Integer.parseInt(detalleCuotas.substring(0,
						detalleCuotas.indexOf("/")));
			} catch (Exception e) {
				// si formato inesperado, retorno 1
			}
		}
		return 1;
	}

	private String getCodigoFromEntidadSecundaria() {
		// Tries getEntidadSecundaria first, then the Heavy accessor; both read the same field in
		// this class. With no secondary entity it returns an empty string, which getNroCuota
		// treats as having no slash.
		return getEntidadSecundaria() != null ? getEntidadSecundaria()
				.getCodigo() : (getEntidadSecundariaHeavy() != null ? getEntidadSecundariaHeavy()
				.getCodigo() : "");
	}

	public void setFechaVencimientoAutomatica(Calendar fechaVencimiento) {
		// Writes the field directly rather than going through setFechaVencimiento.
		this.fechaVencimiento = fechaVencimiento;
	}

	protected boolean equalsToCurrentIssueDate(Calendar newIssueDate) {
		// The same-day check is delegated to DateUtils.isSameDay against the current issue date.
		return DateUtils.isSameDay(newIssueDate, this.getFechaEmision(), false);
	}

	protected boolean equalsToCurrentExpirationDate(Calendar newExpirationDate) {
		return DateUtils.isSameDay(newExpirationDate,
				this.getFechaVencimiento(), false);
	}

	protected boolean equalsToCurrentEntity(Entidad newEntity) {
		return this.equalEntities(newEntity, this.getEntidad());
	}

	protected boolean equalsToCurrentSecondaryEntity(Entidad newEntity) {
		return this.equalEntities(newEntity, this.getEntidadSecundaria());
	}

	private boolean equalEntities(Entidad newEntity, Entidad currentEntity) {

		// Compares by id. Two absent entities match, and two entities with the same id match. If
		// only one side is absent, or the current entity exists but has no id, the result is
		// false.
		final Long currentEntityId = (currentEntity != null) ? currentEntity
				.getId() : null;
		if (currentEntityId == null && newEntity == null) {
			return true;
		}
		if (currentEntityId != null && newEntity != null) {
			return currentEntityId.equals(newEntity.getId());
		}
		return false;
	}

	@Override
	public String valorParaAuditar() {
		// The audit text is the formatted toString output: subtype, number and raw amount.
		return formatearValorParaAuditar(this.toString());
	}
	

	public static ValorBase newNull() {
		// Delegates to NullValorBase for a placeholder instance.
		return NullValorBase.newNull();
	}

	/**
	 * Retorna la sumatoria de los importes de concepto
	 * TOTAL_BRUTO_GRAVADO y TOTAL_BRUTO_EXENTO
	 * 
	 * @return total bruto sin iva
	 */
	public BigDecimal getTotalBrutoSinIva() {

		// Adds only the taxed-gross and exempt-gross concept amounts, so 100.00 taxed plus 20.00
		// exempt gives 120.00; all other concepts are ignored.
		BigDecimal total = BigDecimal.ZERO;
		for (ValorConcepto vc : this.getValoresConcepto()) {
			Long idConcepto = vc.getSubTipoValorCpto().getConcepto().getId();
			if (ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_GRAVADO.equals(idConcepto)
					|| ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO
							.equals(idConcepto)) {
				total = total.add(vc.getMonto());
			}
		}
		return total;
	}

	public void eliminarValorConcepto(Long idConcepto) {
		if (idConcepto == null) {
			return;
		}
		// Removes every entry whose concept id matches, not just the first; a null id leaves the
		// set untouched.
		this.getValoresConcepto().removeIf(
				vc -> idConcepto.equals(vc.getSubTipoValorCpto().getConcepto()
						.getId()));
	}

	public boolean isComprobanteParaRegimenTransparenciaFiscal() {
		if (this.getTipoValor() == null) {
			return false;
		}

		final Long idTV = this.getTipoValor().getId();

		// Covered when the type is one of the listed tax-covered documents or one of the two
		// ticket types; the letter must also differ from A, and the client must be a final
		// consumer.
		final boolean esTipoAlcanzado = isTipoComprobanteAlcanzadoPorIIBB()
				|| TipoValorBase.ID_TICKET_DE_VENTA.equals(idTV)
				|| TipoValorBase.ID_TICKET_DE_VENTA_POS.equals(idTV);

		// With the base getLetraFactura this letter test passes, since the empty string is not
		// "A".
		if ((esTipoAlcanzado && !LETRA_A.equals(this.getLetraFactura()))
				&& esAConsumidorFinal(this)) {
			return true;
		}
		return false;
	}

	private boolean esAConsumidorFinal(ValorBase valor) {

		// Reads the entity through the Heavy accessor; an entity that is not an EntidadComercial
		// never counts as a final consumer.
		final Entidad cliente = valor.getEntidadHeavy();
		if (cliente instanceof EntidadComercial
				&& ((EntidadComercial) cliente).isConsumidorFinal()) {
			return true;
		}

		return false;
	}

	public boolean isTipoComprobanteAlcanzadoPorIIBB() {
		if (this.getTipoValor() == null) {
			return false;
		}

		final Long idTV = this.getTipoValor().getId();

		// Nine type ids count: the POS, MiPyME and electronic variants of invoice, credit note and
		// debit note. Any other type, or no type at all, gives false.
		if (TipoValorBase.ID_FACTURA_DE_VENTA_POS.equals(idTV)
				|| TipoValorBase.ID_FACTURA_DE_CREDITO_MIPYME.equals(idTV)
				|| TipoValorBase.ID_FACTURA_DE_VENTA_ELECTRONICA.equals(idTV)
				|| TipoValorBase.ID_NOTA_DE_CREDITO_POS.equals(idTV)
				|| TipoValorBase.ID_NOTA_DE_CREDITO_MIPYME.equals(idTV)
				|| TipoValorBase.ID_NOTA_DE_CREDITO_ELECTRONICA.equals(idTV)
				|| TipoValorBase.ID_NOTA_DE_DEBITO_POS.equals(idTV)
				|| TipoValorBase.ID_NOTA_DE_DEBITO_MIPYME.equals(idTV)
				|| TipoValorBase.ID_NOTA_DE_DEBITO__ELECTRONICA.equals(idTV)) {
			return true;
		}
		return false;

	}
}
