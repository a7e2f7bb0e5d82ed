/*
 * Models a value document that extends ValorBase with thin links to up to three entities, item
 * lines keyed by occurrence number, concept amounts, and transient working state tied to the
 * operation that owns it. Items enter through addItemValor, which rejects a repeated occurrence
 * number and takes the item away from any previous owner. Removal records the item as pending
 * deletion, and in two operation types keeps saved items as cancelled instead. Totals, discounts
 * and transparency-regime amounts are summed on demand from the concept and item sets rather than
 * stored. The queue number and a news URL live as tags inside the observations text.
 */
package com.brinovik.ftpos.valores.modelo;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.app.manager.BasicId;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.contabilidad.modelo.PeriodoIva;
import com.brinovik.ftpos.gestion.entidad.modelo.AplicacionTalonarioValor;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.spool.model.ValorECF;
import com.brinovik.ftpos.valores.comprobante.modelo.DatosDocumentoArca;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.Nullable;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.operaciones.tesoreria.pago.PercepcionHelper;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.IComprobanteConVencimientoOPeriodo;
import com.brinovik.ftweb.valores.IValor;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Adds to ValorBase the typed getters, item bookkeeping and concept-based totals; many collections
 * and flags here are transient, so they are lost when the object is serialized.
 */
public class Valor extends ValorBase implements Nullable, IValor, IComprobanteConVencimientoOPeriodo {

	private static final long serialVersionUID = 7090159281817784108L;

	private SituacionIVA situacionIVA;

	/**
	 * Created on first call to getValoresAuxiliares, so it stays null until something asks for it.
	 */
	private Vector<Object> vValores;
	/**
	 * Kept as text; getOrdenNumerico parses it and setOrdenNumerico writes its decimal form.
	 */
	private String orden;
	private Boolean diferido;
	private Short rubroFactura;
	private transient Dispositivo dispositivoImpresion;
	private ValorECF emissorCupomFiscal;
	/**
	 * Read by removeItemValor to choose whether to cancel an item, by setFechaEmision to spread
	 * the date, and by getFormasDePago, which needs it set.
	 */
	private transient Operacion operacionPadre;
	private transient Long idValorAnulado;
	/**
	 * The thin entity objects and the numeric ids below are held separately; the setters for one
	 * never update the other.
	 */
	protected EntidadThin entidadThin;
	protected EntidadThin entidadSecundariaThin;
	protected EntidadThin entidadTerciariaThin;
	protected Long idEntidad;
	protected Long idEntidadSecundaria;
	protected Long idEntidadTerciaria;
	private Long formaAutorizacion;
	private Long diasPeriodo;
	/**
	 * Pending lists filled during editing for a caller to process; each has a clear method to
	 * reset it after use.
	 */
	private transient Collection<Object> objetosAdicionales = new ArrayList<Object>();
	private transient Collection<Object> objetosAdicionalesParaEliminar = new ArrayList<Object>();
	/**
	 * Filled by removeItemValor whenever the pending flag is true, whether or not the item was in
	 * the set.
	 */
	private transient Collection<ItemValor> itemsValorEliminados = new ArrayList<ItemValor>();
	protected Set<OperacionValor> operacionesValorInversa;
	/**
	 * Fallback for getAbonaCon when the document has no ID_ABONACON concept.
	 */
	private transient BigDecimal abonaCon = BigDecimal.ZERO;
	private transient AplicacionTalonarioValor aplicacionTalonario;
	private transient boolean montoForzadoPorUsuario = false;
	private boolean formaDePagoFinalNoEditable = false;
	private boolean formaDePagoSaldoCeroMontoAutocalculado = false;
	/**
	 * Starts true for a new document and is turned off by setId as soon as a non-null id arrives.
	 */
	private transient boolean pisarDatosCreacion = true;
	private transient boolean soloLectura = false;
	private transient Long idTipoPedido;
	public static final String CLAVE_URL_NOTICIAS = "URL_NOTICIAS";
	/**
	 * Static cache shared by every instance; filled once from MessagesManager by getClaveTurno.
	 */
	private static String KEY_TURNO;
	private StringBuffer errores;

	public Valor() {
		// Both sets are insertion-ordered, so the find methods return the first match in the order
		// items were added.
		setItemsValor(new LinkedHashSet<ItemValor>());
		setOperacionesValor(new LinkedHashSet<OperacionValor>());
	}

	@Override
	public void setId(Long id) {
		// Once a non-null id is set the creation data is no longer marked to be overwritten;
		// setting null leaves the flag as it was.
		super.setId(id);

		if (id != null) {
			pisarDatosCreacion = false;
		}
	}

	@Override
	public EntidadThin getEntidad() {
		return getEntidadThin();
	}

	public void setEntidad(Entidad entidad) {
		// The argument must also be an EntidadThin, otherwise the cast throws ClassCastException.
		setEntidadThin((EntidadThin) entidad);
	}

	public EntidadThin getEntidadThin() {
		return entidadThin;
	}

	public void setEntidadThin(EntidadThin entidadThin) {
		this.entidadThin = entidadThin;
	}

	public Long getIdEntidad() {
		return idEntidad;
	}

	public void setIdEntidad(Long idEntidad) {
		this.idEntidad = idEntidad;
	}

	// obtiene la entidad como comercial
	public EntidadComercial getEntidadComercial() {
		// Uses the heavy entity from the base class, not the thin field, and returns null when it
		// is missing or of another type.
		Entidad entidadHeavy = getEntidadHeavy();
		if (entidadHeavy instanceof EntidadComercial) {
			return (EntidadComercial) entidadHeavy;
		}
		return null;
	}

	// obtiene la entidad como cliente
	public Cliente getCliente() {
		Entidad entidadHeavy = getEntidadHeavy();
		if (entidadHeavy instanceof Cliente) {
			return (Cliente) entidadHeavy;
		}
		return null;
	}

	@Override
	public EntidadThin getEntidadSecundaria() {
		return getEntidadSecundariaThin();
	}

	@Override
	public EntidadThin getEntidadTerciaria() {
		return getEntidadTerciariaThin();
	}

	public void setEntidadSecundaria(Entidad entidadSecundaria) {
		setEntidadSecundariaThin((EntidadThin) entidadSecundaria);
	}

	public void setEntidadTerciaria(Entidad entidadTerciaria) {
		setEntidadTerciariaThin((EntidadThin) entidadTerciaria);
	}

	public EntidadThin getEntidadSecundariaThin() {
		return entidadSecundariaThin;
	}

	public void setEntidadSecundariaThin(EntidadThin entidadSecundariaThin) {
		this.entidadSecundariaThin = entidadSecundariaThin;
	}

	public EntidadThin getEntidadTerciariaThin() {
		return entidadTerciariaThin;
	}

	public void setEntidadTerciariaThin(EntidadThin entidadTerciariaThin) {
		this.entidadTerciariaThin = entidadTerciariaThin;
	}

	public Long getIdEntidadSecundaria() {
		return idEntidadSecundaria;
	}

	public void setIdEntidadSecundaria(Long idEntidadSecundaria) {
		this.idEntidadSecundaria = idEntidadSecundaria;
	}

	public Long getIdEntidadTerciaria() {
		return idEntidadTerciaria;
	}

	public void setIdEntidadTerciaria(Long idEntidadTerciaria) {
		this.idEntidadTerciaria = idEntidadTerciaria;
	}

	public Entidad getEntidadSaldable() {
		// Returns the heavy entity, the same object getEntidadComercial and getCliente inspect.
		return getEntidadHeavy();
	}

	public PlanPago getPlanPago() {
		// Always null in this class.
		return null;
	}

	public Long getFormaAutorizacion() {
		return formaAutorizacion;
	}

	public void setFormaAutorizacion(Long formaAutorizacion) {
		this.formaAutorizacion = formaAutorizacion;
	}

	public DatosDocumentoArca getDatosDocumentoArcaInformado() {
		// Always null in this class.
		return null;
	}

	public Calendar getPeriodoFechaDesde() {
		// The period start shares storage with the base class's first additional date, so writing
		// either name changes both.
		return super.getFechaAdicional1();
	}

	public void setPeriodoFechaDesde(Calendar fechaDesde) {
		super.setFechaAdicional1(fechaDesde);
	}

	public Long getDiasPeriodo() {
		return diasPeriodo;
	}

	public void setDiasPeriodo(Long diasPeriodo) {
		this.diasPeriodo = diasPeriodo;
	}

	// obtiene el valor concepto principal
	public ValorConcepto getValorConceptoPrincipal() {
		// Returns the first concept whose subtype is principal in set order, or null when none is.
		for (ValorConcepto vc : getValoresConcepto()) {
			if (vc.getSubTipoValorCpto().getPrincipal()) {
				return vc;
			}
		}
		return null;
	}

	public List<ValorConcepto> getValoresConceptoSimplificados() {
		// A concept is kept when it is visible on POS and either has a non-zero amount or must
		// show at zero for manual IIBB perceptions; a principal concept is kept in every case,
		// even at zero.
		List<ValorConcepto> listVC = new ArrayList<ValorConcepto>(getValoresConcepto().size());

		EntidadComercial ec = getEntidadComercial();

		for (ValorConcepto vc : getValoresConcepto()) {
			if (vc.getSubTipoValorCpto().getVisiblePos() && (BigDecimalUtils.nonZero(vc.getMontoOrCero())
					// o me pide debo mostrar un concepto en cero para ingresar percepciones!
					// reflejar percepciones IIBB aunque el monto sea cero
					|| PercepcionHelper.debeMostrarConcepto0ParaIngresarPercepcionesIIBBManualmente(vc, ec))
					|| vc.getSubTipoValorCpto().getPrincipal()) {
				listVC.add(vc);
			}
		}

		return listVC;
	}

	public List<ValorConcepto> getValoresConceptoDetallados() {
		// Unlike the simplified list, this one applies the rules in stages, and each later stage
		// can only turn display on.
		List<ValorConcepto> rows = new ArrayList<ValorConcepto>(getValoresConcepto().size());

		EntidadComercial ec = getEntidadComercial();

		for (ValorConcepto vc : getValoresConcepto()) {

			// Null entries in the concept set are skipped instead of failing.
			if (vc == null) {
				continue;
			}

			SubTipoValorCpto svc = vc.getSubTipoValorCpto();

			// Default: muestro conceptos visibles o no marcados visiblePos
			boolean mostrar = svc.getVisible() || !svc.getVisiblePos();

			if (mostrar) {
				// Si el monto es 0.00, solo se muestra si hay que ingresar percepciones
				mostrar = BigDecimalUtils.nonZero(vc.getMontoOrCero())
						// o me pide debo mostrar un concepto en cero para ingresar percepciones!
						|| PercepcionHelper.debeMostrarConcepto0ParaIngresarPercepcionesIIBBManualmente(vc, ec);
			}

			// Excepción para conceptos con script de cálculo: visibles aunque sean cero,
			// siempre que no sean editables.
			if (!mostrar && StringUtils.isNotBlank(vc.getSubTipoValorCpto().getScriptCalculo())) {
				if (!vc.esEditable()) {
					mostrar = true;
				}
			}

			// Principal
			if (svc.getPrincipal()) {
				mostrar = true;
			}

			if (mostrar) {
				rows.add(vc);
			}
		}

		return rows;
	}

	@Override
	@SuppressWarnings("unchecked")
	public TipoValor getTipoValor() {
		// The base stores the general type; these overrides narrow each result to this module's
		// types by casting.
		return (TipoValor) super.getTipoValor();
	}

	public void setTipoValor(TipoValor tipoValor) {
		super.setTipoValor(tipoValor);
	}

	@Override
	public Valor getComprobante() {
		return (Valor) super.getComprobante();
	}

	@Override
	public Set<? extends ItemValor> getItemsValor() {
		// Narrows the base item sets to ItemValor views; the returned sets are the base's own
		// objects.
		return (Set<? extends ItemValor>) super.getItemsValor();
	}

	@Override
	public Set<? extends ItemValor> getItemsValorPorEstado(EstadoItemValor estadoItemValor) {
		return (Set<? extends ItemValor>) super.getItemsValorPorEstado(estadoItemValor);
	}

	@Override
	public Set<? extends ItemValor> getAllItemsValor() {
		return (Set<? extends ItemValor>) super.getAllItemsValor();
	}

	@Override
	public Set<? extends ItemValor> getItemsValorAnulados() {
		return (Set<? extends ItemValor>) super.getItemsValorAnulados();
	}

	@Override
	public Set<OperacionValor> getOperacionesValor() {
		return (Set<OperacionValor>) super.getOperacionesValor();
	}

	/** Links this value to the operation by the operation's own link to it, once saved, so that saving the value again adds no second one. */
	public void addOperacionValor(Operacion operacion) {
		// Reuses the link the operation already holds for this document and builds a new one only
		// when there is none, so the set gets either the existing link or a fresh one.
		OperacionValor operacionValor = operacion.getOperacionValor(this);
		getOperacionesValor().add(operacionValor != null ? operacionValor : new OperacionValor(operacion, this));
	}

	public Set<OperacionValor> getOperacionesValorInversa() {
		return operacionesValorInversa;
	}

	public void setOperacionesValorInversa(Set<OperacionValor> operacionesValorInversa) {
		this.operacionesValorInversa = operacionesValorInversa;
	}

	@Override
	@SuppressWarnings("unchecked")
	public PeriodoIva getPeriodoIva() {
		return (PeriodoIva) super.getPeriodoIva();
	}

	public void setPeriodoIva(PeriodoIva periodoIva) {
		super.setPeriodoIva(periodoIva);
	}

	@Override
	@SuppressWarnings("unchecked")
	public SubTipoValor getSubTipoValor() {
		return (SubTipoValor) super.getSubTipoValor();
	}

	public void setSubTipoValor(SubTipoValor subTipoValor) {
		super.setSubTipoValor(subTipoValor);
	}

	@Override
	public String getCodJerarquicoNodo() {
		// Fills the hierarchical code from the creation node on first read when it is missing, so
		// a getter call can change stored state.
		if ((super.getCodJerarquicoNodo() == null) && (getNodoCreacion() != null)) {
			super.setCodJerarquicoNodo(getNodoCreacion().getCodigoJerarquico());
		}
		return super.getCodJerarquicoNodo();
	}

	@Override
	public void setNodoCreacion(Nodo nodoCreacion) {
		super.setNodoCreacion(nodoCreacion);
		// A null node leaves the previous hierarchical code in place.
		if (nodoCreacion != null) {
			setCodJerarquicoNodo(nodoCreacion.getCodigoJerarquico());
		}
	}

	@SuppressWarnings("unchecked")
	public void addItemValor(ItemValor iv) {

		// Validation runs first, so a duplicate occurrence number throws before any set or owner
		// changes.
		validarItemValor(iv);

		((Set<ItemValor>) getItemsValor()).add(iv);

		// Detaches the item from a previous owner with the pending flag off, so a move is not
		// recorded as a deletion there; failures are logged and the add still completes.
		try {
			if (iv.getValor() != null && iv.getValor() != this) {
				iv.getValor().removeItemValor(iv, false);
			}
		} catch (Exception e) {
			getLogger().error(e);
		}

		// The owner is set last, after the previous owner has let go of the item.
		iv.setValor(this);
	}

	private void validarItemValor(ItemValor itemValor) {
		// Two items clash only when both occurrence numbers are non-null and equal; items without
		// a number never clash. Example: existing 3 and new 3 throws IllegalArgumentException
		// naming the owner's type.
		for (ItemValor iv : getItemsValor()) {

			if (iv.getNumeroOcurrencia() != null && itemValor.getNumeroOcurrencia() != null
					&& iv.getNumeroOcurrencia().equals(itemValor.getNumeroOcurrencia())) {

				throw new IllegalArgumentException(new StringBuilder("Se intentó agregar un ItemValor ya existente (")
						.append(itemValor.getNumeroOcurrencia()).append(") en el Valor ")
						.append(iv.getValor().getTipoValor().getDescripcion()).toString());

			}

		}
	}

	public void removeAllItemValor(Collection<ItemValor> itemsValor) {
		for (ItemValor itemValor : itemsValor) {
			removeItemValor(itemValor);
		}
	}

	public void removeItemValor(ItemValor itemValor) {
		removeItemValor(itemValor, true);
	}

	public void removeItemValor(ItemValor itemValor, boolean markPendienteParaEliminar) {
		// The cancel branch runs only when the base removal reports success, the item is saved
		// with a positive id, and the parent operation is a POS ticket sale or a manual note; with
		// no parent the type id stays null and no case matches.
		if (super.removeItemValor(itemValor)) {

			Long idTipoOperacion = null;
			if (operacionPadre != null) {
				idTipoOperacion = operacionPadre.getTipoOperacion().getId();
			}

			if (itemValor.getId() != null && itemValor.getId() > 0
					&& (TipoOperacionBase.ID_VENTA_CON_TICKET_POS.equals(idTipoOperacion)
							|| TipoOperacionBase.ID_NOTA_MANUAL.equals(idTipoOperacion))) {
				/*
				 * En la venta con ticket y la nota manual los items quitados se marcan como cancelados, sin eliminarlos,
				 * para poder recuperar valores posteriormente.
				 */
				itemValor.setEstadoItemValor(EstadoItemValor.CANCELADO);

				// The cancelled item goes into the annulled set only when the base returns one.
				Set<ItemValor> itemsValorAnulados = (Set<ItemValor>) super.getItemsValorAnulados();
				if (itemsValorAnulados != null) {
					itemsValorAnulados.add(itemValor);
				}

			}
		}

		if (markPendienteParaEliminar) {
			// Recorded even when the base removal did not find the item in the set.
			itemsValorEliminados.add(itemValor); // queda pendiente para eliminar
		}

		// Each agreement item that modified this line is also removed from its agreement.
		Set<ItemConvenio> itemsModificadores = itemValor.getItemsModificadores();
		if (itemsModificadores != null) {
			for (ItemConvenio itemConvenio : itemsModificadores) {
				itemConvenio.getConvenio().removeItemValor(itemConvenio);
			}
		}

		getLogger().debug(itemValor + " removed!");

	}

	public Collection<ItemValor> getItemsValorEliminados() {
		// Returns the live list, not a copy.
		return itemsValorEliminados;
	}

	public void clearItemsValorEliminados() {
		itemsValorEliminados.clear();
	}

	public void addAllItemValor(Collection<ItemValor> ivs) {
		for (ItemValor itemValor : ivs) {
			addItemValor(itemValor);
		}
	}

	/**
	 * Overload for sets of an ItemValor subtype, which the Collection<ItemValor> version cannot
	 * accept.
	 */
	public void addAllItemValor(Set<? extends ItemValor> ivs) {
		for (ItemValor itemValor : ivs) {
			addItemValor(itemValor);
		}
	}

	public Set<ItemLiquidacion> getItemsLiquidacion() {
		// Always null in this class.
		return null;
	}

	public Vector<Object> getValoresAuxiliares() {
		// Lazy creation means callers always get a non-null vector that they may fill.
		if (vValores == null) {
			vValores = new Vector<Object>();
		}
		return vValores;
	}

	public void setOrden(String orden) {
		this.orden = orden;
	}

	public String getOrden() {
		return orden;
	}

	public void setOrdenNumerico(short orden) {
		// Stored as decimal text, for example 7 becomes "7".
		this.orden = Short.toString(orden);
	}

	public short getOrdenNumerico() {
		// Example: "12" gives 12; null, "abc", or "40000" (outside the short range, so parsing
		// throws) all give 0.
		String sOrden = getOrden();
		if (sOrden != null) {
			try {
				Short orden = Short.parseShort(sOrden);
				return orden;
			} catch (NumberFormatException nfe) {
				return 0;
			}
		}
		return 0;
	}

	public Boolean getDiferido() {
		return diferido;
	}

	public void setDiferido(Boolean diferido) {
		this.diferido = diferido;
	}

	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		// atributos que no se copian
		Valor valor = (Valor) source;
		// The names listed are passed to the base copy as properties to leave out; the base
		// returns the names it did not copy.
		Collection<String> notCopiedProperties = super.copyPropertiesFrom(source, new String[] { "fechaVencimiento",
				"fechaTruncEmision", "montoPrincipal", "codJerarquicoNodo", "esFiscal", "marcaEdicionX", "moneda",
				"entidadHeavy", "entidadThin", "entidadSecundariaHeavy", "entidadSecundariaThin", "tipoEnvio", "abonaCon",
				"numeroResumen", "montoForzadoPorUsuario", "formaDePagoSaldoCeroMontoAutocalculado", "formaAutorizacion" });
		// Solo copio el orden si viene informado
		if (valor.getOrden() != null && !valor.getOrden().isEmpty())
			this.orden = valor.getOrden();

		return notCopiedProperties;
	}

	public Collection<String> clonePropertiesFrom(BasicNodo source) {
		// Runs the base copy twice with two different exclusion lists and merges both lists of
		// names that were not copied.
		Collection<String> notClonedProperties = copyPropertiesFrom(source, new String[] { "codigoExterno",
				"numeroRendicion", "estado", "objUsuarioCreacion", "fechaCreacion", "observaciones", "numeroResumen" });
		notClonedProperties.addAll(copyPropertiesFrom(source, new String[] { "numeroAutorizacion", "fechaEmision" }));
		// si es igual al tipo del cual lo clono, paso el código
		if (source instanceof Valor) {
			Valor valor = (Valor) source;
			if (valor.getTipoValor().getId().equals(this.getTipoValor().getId()))
				notClonedProperties.addAll(copyPropertiesFrom(source, new String[] { "codificacion" }));
		}
		return notClonedProperties;
	}

	public BigDecimal getSaldoCalculado(BigDecimal signo) {
		// Example: sign -1 and main amount 150 give -150; a null main amount throws.
		return signo.multiply(this.getMontoPrincipal());
	}

	// productoItemizado
	public BigDecimal getTotalBruto() {
		// Adds only gross taxed POS and gross exempt concepts; example 100 and 20 give 120, and no
		// match gives zero.
		BigDecimal total = BigDecimal.ZERO;
		Long idConcepto;
		for (ValorConcepto vc : getValoresConcepto()) {
			idConcepto = vc.getSubTipoValorCpto().getConcepto().getId();
			if (ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_GRAVADO_POS.equals(idConcepto)
					|| ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO.equals(idConcepto))
				total = total.add(vc.getMonto());
		}
		return total;
	}

	public BigDecimal getTotalNetoSinIva() {
		// Same summing pattern for the taxed and untaxed net concepts.
		BigDecimal total = BigDecimal.ZERO;
		Long idConcepto;
		for (ValorConcepto vc : getValoresConcepto()) {
			idConcepto = vc.getSubTipoValorCpto().getConcepto().getId();
			if (ConceptoBase.ID_CONCEPTO_TOTAL_NETO_GRAVADO.equals(idConcepto)
					|| ConceptoBase.ID_CONCEPTO_TOTAL_NETO_NO_GRAVADO.equals(idConcepto))
				total = total.add(vc.getMonto());
		}
		return total;
	}

	// productoItemizado
	public BigDecimal getDescuentoGeneral() {
		// Items with a null general discount are skipped, so an empty or discount-free document
		// gives zero.
		BigDecimal suma = BigDecimal.ZERO;
		for (ItemValor iv : getItemsValor()) {
			if (iv.getDescuentoGeneral() != null)
				suma = suma.add(iv.getDescuentoGeneral());
		}
		return suma;
	}

	// productoItemizado
	public BigDecimal getDescuentoGeneralSinIva() {
		BigDecimal suma = BigDecimal.ZERO;
		for (ItemValor iv : getItemsValor()) {
			if (iv.getDescuentoGeneralSinIva() != null)
				suma = suma.add(iv.getDescuentoGeneralSinIva());
		}
		return suma;
	}

	// productoItemizado
	public BigDecimal getSumaDescuentos() {
		// Delegates to the general discount; no other item discounts are added here.
		return getDescuentoGeneral();
	}

	// productoItemizado
	public BigDecimal getSumaDescuentosSinIva() {
		return getDescuentoGeneralSinIva();
	}

	// productoItemizado
	public BigDecimal getSumaCoberturas() {
		// ToDo por el momento son 0
		return BigDecimal.ZERO;
	}

	public ItemValor findItemValor(Short numeroOcurrencia) {
		// A null number returns null at once; otherwise the first item with an equal number is
		// returned.
		if (numeroOcurrencia == null) {
			return null;
		}
		try {
			Collection<? extends ItemValor> ivs = getItemsValor();
			for (ItemValor iv : ivs) {
				if (numeroOcurrencia.equals(iv.getNumeroOcurrencia())) {
					return iv;
				}
			}
		} catch (Throwable t) {
			getLogger().error(new StringBuilder("Error accediendo a la colección itemsValor de ")
					.append(getTipoValor().getDescripcion()).toString(), t);
		}
		return null;
	}

	public ItemValor findItemValor(Producto producto) {
		if (producto == null) {
			return null;
		}
		try {
			Collection<? extends ItemValor> ivs = getItemsValor();
			for (ItemValor iv : ivs) {
				if (producto.equals(iv.getProducto())) {
					return iv;
				}
			}
		} catch (Throwable t) {
			getLogger().error(new StringBuilder("Error accediendo a la colección itemsValor de ")
					.append(getTipoValor().getDescripcion()).toString(), t);
		}
		return null;
	}

	public ItemValorRelacion findItemValorRelacionOrigen(ItemValor itemValorOrigen) {
		if (itemValorOrigen == null) {
			return null;
		}
		try {
			Collection<? extends ItemValor> ivs = getItemsValor();
			for (ItemValor iv : ivs) {
				if (iv != null && iv.getItemsValorRelacionOrigen() != null) {
					for (ItemValorRelacion ivro : iv.getItemsValorRelacionOrigen()) {
						// Matches first by identity, then by equal non-null ids, so an unsaved
						// origin item matches only when it is the same object.
						if (ivro.getItemValorOrigen() == itemValorOrigen) {
							return ivro;
						} else if (ivro.getItemValorOrigen().getId() != null && itemValorOrigen.getId() != null
								&& ivro.getItemValorOrigen().getId().equals(itemValorOrigen.getId())) {
							return ivro;
						}
					}
				}
			}
		} catch (Throwable t) {
			getLogger().error(new StringBuilder("Error accediendo a la colección itemsValor de ")
					.append(getTipoValor().getDescripcion()).toString(), t);
		}
		return null;
	}

	public boolean esOrigen(Valor valorOrigen) {
		// Answers whether any item of this document comes from the given document, comparing by
		// identity or by equal non-null ids; a null argument or any failure gives false.
		if (valorOrigen == null) {
			return false;
		}
		try {
			Collection<? extends ItemValor> ivs = getItemsValor();
			for (ItemValor iv : ivs) {
				if (iv.getItemsValorRelacionOrigen() != null) {
					for (ItemValorRelacion ivro : iv.getItemsValorRelacionOrigen()) {
						Valor vo = ivro.getItemValorOrigen().getValor();
						if (vo == valorOrigen) {
							return true;
						} else if (vo.getId() != null && valorOrigen.getId() != null
								&& vo.getId().equals(valorOrigen.getId())) {
							return true;
						}
					}
				}
			}
		} catch (Throwable t) {
			getLogger().error(new StringBuilder("Error accediendo a la colección itemsValor de ")
					.append(getTipoValor().getDescripcion()).toString(), t);
		}
		return false;
	}

	public void setDispositivoImpresion(Dispositivo dispositivo) {
		this.dispositivoImpresion = dispositivo;
	}

	public Dispositivo getDispositivoImpresion() {
		return this.dispositivoImpresion;
	}

	@Override
	public String toString() {
		// Example output shape: "[subtype, N°=code, $=amount, id=id, entidad=name]", with NULL
		// when there is no entity.
		return new StringBuilder("[").append(getSubTipoValor()).append(", N°=").append(getCodificacion())
				.append(", $=").append(getMontoPrincipal()).append(", id=").append(getId()).append(", entidad=")
				.append(getEntidad() != null ? getEntidad().getNombre() : "NULL").append("]").toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The base check runs first and must pass before the exact class is compared, so
		// subclasses never equal a plain Valor.
		if (!super.basicEquals(obj)) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		Valor other = (Valor) obj;

		if (codificacion == null) {
			if (other.getCodificacion() != null) {
				return false;
			}
		} else if (!codificacion.equals(other.codificacion)) {
			return false;
		}

		if (entidadThin == null) {
			if (other.entidadThin != null) {
				return false;
			}
		} else if (!entidadThin.equals(other.entidadThin)) {
			return false;
		}

		if (entidadSecundariaThin == null) {
			if (other.entidadSecundariaThin != null) {
				return false;
			}
		} else if (!entidadSecundariaThin.equals(other.entidadSecundariaThin)) {
			return false;
		}

		if (estado == null) {
			if (other.estado != null) {
				return false;
			}
		} else if (!estado.equals(other.estado)) {
			return false;
		}

		// Dates and amount use compareTo, so 1.0 and 1.00 compare equal and calendars compare by
		// instant.
		if (fechaEmision == null) {
			if (other.fechaEmision != null) {
				return false;
			}
		} else if (other.fechaEmision == null || fechaEmision.compareTo(other.fechaEmision) != 0) {
			return false;
		}

		if (fechaVencimiento == null) {
			if (other.fechaVencimiento != null) {
				return false;
			}
		} else if (other.fechaVencimiento == null || fechaVencimiento.compareTo(other.fechaVencimiento) != 0) {
			return false;
		}

		if (montoPrincipal == null) {
			if (other.montoPrincipal != null) {
				return false;
			}
		} else if (other.montoPrincipal == null || montoPrincipal.compareTo(other.montoPrincipal) != 0) {
			return false;
		}

		if (getFechaCreacion() == null) {
			if (other.getFechaCreacion() != null) {
				return false;
			}
		} else {
			if (other.getFechaCreacion() == null || getFechaCreacion().compareTo(other.getFechaCreacion()) != 0) {
				return false;
			}
		}

		if (getFechaModificacion() == null) {
			if (other.getFechaModificacion() != null) {
				return false;
			}
		} else {
			if (other.getFechaModificacion() == null || getFechaModificacion().compareTo(other.getFechaModificacion()) != 0) {
				return false;
			}
		}

		if (tipoValor == null) {
			if (other.tipoValor != null) {
				return false;
			}
		} else if (!tipoValor.equals(other.tipoValor)) {
			return false;
		}

		return true;
	}

	public void addObjetoAdicional(Object objetoAdicional) {
		// Null is ignored here, while the bulk add below adds whatever the collection holds.
		if (objetoAdicional != null) {
			objetosAdicionales.add(objetoAdicional);
		}
	}

	public void addObjetosAdicionales(Collection<? extends Object> objetosAdicionales) {
		this.objetosAdicionales.addAll(objetosAdicionales);
	}

	public void addObjetosAdicionalesEliminar(Collection<? extends Object> datosAdicionalesParaEliminar) {
		this.objetosAdicionalesParaEliminar.addAll(datosAdicionalesParaEliminar);
	}

	public Collection<Object> getObjetosAdicionalesParaEliminar() {
		return objetosAdicionalesParaEliminar;
	}

	public void clearObjetosAdicionalesParaEliminar() {
		objetosAdicionalesParaEliminar.clear();
	}

	public Collection<Object> getObjetosAdicionales() {
		return objetosAdicionales;
	}

	public void clearObjetosAdicionales() {
		objetosAdicionales.clear();
	}

	public void setOperacionPadre(Operacion operacionPadre) {
		this.operacionPadre = operacionPadre;
	}

	public Operacion getOperacionPadre() {
		return operacionPadre;
	}

	public void setIdValorAnulado(Long idValorAnulado) {
		this.idValorAnulado = idValorAnulado;
	}

	public Long getIdValorAnulado() {
		return idValorAnulado;
	}

	public List<AbstractFormaDePago> getFormasDePago() {
		// Requires a parent operation to be set; the list comes from that operation.
		return operacionPadre.getFormasDePago();
	}

	public ValorECF getEmissorCupomFiscal() {
		return emissorCupomFiscal;
	}

	public void setEmissorCupomFiscal(ValorECF emissorCupomFiscal) {
		this.emissorCupomFiscal = emissorCupomFiscal;
	}

	public void setAbonaCon(BigDecimal abonaCon) {
		// debo actualizar el concepto
		try {
			ValorConcepto vcAbonaCon = buscarValorConcepto(ConceptoBase.ID_ABONACON);
			if (vcAbonaCon != null) {
				vcAbonaCon.setMonto(abonaCon);
			}
		} catch (Exception e1) {
			// ignoro
		}
		this.abonaCon = abonaCon;
	}

	public BigDecimal getAbonaCon() {
		// The concept amount wins whenever the concept exists; the field is only the fallback.
		try {
			ValorConcepto vcAbonaCon = buscarValorConcepto(ConceptoBase.ID_ABONACON);
			if (vcAbonaCon != null) {
				return vcAbonaCon.getMonto();
			}
		} catch (Exception e1) {
		}
		return abonaCon;
	}

	@Override
	public void setFechaEmision(Calendar fechaEmision) {
		// The date is always stored; spreading it to other values happens only for an unsaved
		// document that has a parent and is that parent's own document.
		super.setFechaEmision(fechaEmision);

		if (getId() != null) {
			return;
		}

		if (getOperacionPadre() == null) {
			return;
		}

		if (getOperacionPadre().getComprobante() == this) {
			// Each listed value gets the same date through its own setter.
			for (Valor valor : getOperacionPadre().getValoresAPisarFecha()) {
				valor.setFechaEmision(fechaEmision);
			}
		}
	}

	public void setAplicacionTalonario(boolean usarCentroEmision, boolean debeSerPropio) {
		// Each call replaces the previous talonario application with a new one built from this
		// document.
		this.aplicacionTalonario = new AplicacionTalonarioValor(this, usarCentroEmision, debeSerPropio);
	}

	// con chequeo en nodos padre
	public void setAplicacionTalonario(boolean usarCentroEmision, boolean debeSerPropio, boolean incluirNodosPadres) {
		this.aplicacionTalonario = new AplicacionTalonarioValor(this, usarCentroEmision, debeSerPropio, incluirNodosPadres);
	}

	public AplicacionTalonarioValor getAplicacionTalonarioValor() {
		return aplicacionTalonario;
	}

	public OperacionBase getUltimaOperacionSinAnular(Long idTipoOperacion, Long idAnulacionOperacion) {
		// A null wanted type returns null before the operation list is read.
		if (idTipoOperacion == null) {
			return null;
		}
		List<OperacionValorBase> ultimasOperacionesValor = getUltimasOperacionesValor();
		List<OperacionBase> ultimasOperaciones = new ArrayList<OperacionBase>(ultimasOperacionesValor.size());
		for (OperacionValorBase ov : ultimasOperacionesValor) {
			ultimasOperaciones.add(ov.getOperacion());
		}

		// se recorren desde la última
		Collections.reverse(ultimasOperaciones);
		for (OperacionBase o : ultimasOperaciones) {
			boolean operacionExiste = idTipoOperacion.equals(o.getTipoOperacion().getId());
			boolean anulacionExiste = idAnulacionOperacion.equals(o.getTipoOperacion().getId());

			if (anulacionExiste) {
				return null;// existe la anulacion
			}
			if (operacionExiste) {
				return o;
			}

		}
		return null;
	}

	public Short getRubroFactura() {
		return rubroFactura;
	}

	public void setRubroFactura(Short rubroFactura) {
		this.rubroFactura = rubroFactura;
	}

	public SituacionIVA getSituacionIVA() {
		return situacionIVA;
	}

	public void setSituacionIVA(SituacionIVA situacionIVA) {
		this.situacionIVA = situacionIVA;
	}

	public void setPisarDatosCreacion(boolean pisarDatosCreacion) {
		this.pisarDatosCreacion = pisarDatosCreacion;
	}

	public boolean isPisarDatosCreacion() {
		return pisarDatosCreacion;
	}

	public void setSoloLectura(boolean soloLectura) {
		this.soloLectura = soloLectura;
	}

	public boolean isSoloLectura() {
		return soloLectura;
	}

	public boolean isComprobanteLiquidacion() {
		// True only for ComprobanteLiquidacion instances and their subclasses.
		return (this instanceof ComprobanteLiquidacion);
	}

	private Short getSiguienteNumeroOcurrencia(ItemValor itemValorExcluir) {
		// Returns one more than the largest number among the other items. Example: numbers 1 and 4
		// give 5, no numbered items give 1, and at 32767 the increment wraps to -32768.
		short maxNumeroOcurrencia = 0;

		for (ItemValor iv : getItemsValor()) {
			if (itemValorExcluir != null && iv == itemValorExcluir) {
				continue;
			}
			if (iv.getNumeroOcurrencia() != null && iv.getNumeroOcurrencia() > maxNumeroOcurrencia) {
				maxNumeroOcurrencia = iv.getNumeroOcurrencia();
			}
		}

		return ++maxNumeroOcurrencia;
	}

	public void asignarSiguienteNumeroOcurrencia(ItemValor itemValor) {
		// Passing the item itself leaves out its own number. Example: items 1, 2 and 3, with item
		// 3 renumbered, gives 3 again.
		itemValor.setNumeroOcurrencia(getSiguienteNumeroOcurrencia(itemValor));
	}

	public void recalcularMontosItems() {
		// Each item recomputes its own amount; nothing is summed here.
		for (ItemValor iv : getItemsValor()) {
			iv.recalcularMonto();
		}
	}

	public void calcularSumaDescuentosItems() {
		// Only ItemFacturaVenta items are updated; their total discount becomes their own discount
		// sum.
		for (ItemValor iv : getItemsValor()) {
			if (iv instanceof ItemFacturaVenta) {
				ItemFacturaVenta ifv = (ItemFacturaVenta) iv;
				ifv.setDescuentoTotal(ifv.getSumaDescuentos());
			}
		}
	}

	public BigDecimal obtenerSumaDescuentosItems() {
		// Sums the same per-item discounts without writing them back; other item kinds add
		// nothing.
		BigDecimal sumaDescuentosItems = BigDecimal.ZERO;
		for (ItemValor iv : getItemsValor()) {
			if (iv instanceof ItemFacturaVenta) {
				ItemFacturaVenta ifv = (ItemFacturaVenta) iv;
				sumaDescuentosItems = sumaDescuentosItems.add(ifv.getSumaDescuentos());
			}
		}
		return sumaDescuentosItems;
	}

	public BigDecimal getSumaDeDescuentos() {
		// Same rule as obtenerSumaDescuentosItems: only ItemFacturaVenta discounts, zero when
		// there are none.
		BigDecimal sumaDescuentosItems = BigDecimal.ZERO;
		for (ItemValor iv : getItemsValor()) {

			if (iv instanceof ItemFacturaVenta) {
				ItemFacturaVenta ifv = (ItemFacturaVenta) iv;
				sumaDescuentosItems = sumaDescuentosItems.add(ifv.getSumaDescuentos());
			}
		}
		return sumaDescuentosItems;
	}

	public void setMontoForzadoPorUsuario(boolean montoForzadoPorUsuario) {
		this.montoForzadoPorUsuario = montoForzadoPorUsuario;
	}

	public boolean isMontoForzadoPorUsuario() {
		return montoForzadoPorUsuario;
	}

	public void setFormaDePagoFinalNoEditable(boolean formaDePagoFinalNoEditable) {
		this.formaDePagoFinalNoEditable = formaDePagoFinalNoEditable;
	}

	public boolean isFormaDePagoFinalNoEditable() {
		return formaDePagoFinalNoEditable;
	}

	public void setFormaDePagoSaldoCeroMontoAutocalculado(boolean formaDePagoSaldoCeroMontoAutocalculado) {
		this.formaDePagoSaldoCeroMontoAutocalculado = formaDePagoSaldoCeroMontoAutocalculado;
	}

	public boolean isFormaDePagoSaldoCeroMontoAutocalculado() {
		return formaDePagoSaldoCeroMontoAutocalculado;
	}

	public Long getIdTipoPedido() {
		return idTipoPedido;
	}

	public void setIdTipoPedido(Long idTipoPedido) {
		this.idTipoPedido = idTipoPedido;
	}

	private String getClaveTurno() {
		// The translated key is fetched once and reused for every later turn lookup.
		if (KEY_TURNO == null) {
			KEY_TURNO = MessagesManager.tra("@@QueueNumber");
		}
		return KEY_TURNO;
	}

	/**
	 * El Valor puede tener en las observaciones el atributo Número de turno
	 *
	 * {@code @@QueueNumber=C1}
	 */
	public String getNumeroDeTurno() {
		// Reads the tag value and returns it in upper case.
		return (TagsObservacionesHelper.getValor(getObservaciones(), getClaveTurno())).toUpperCase();
	}

	/**
	 * @param numeroDeTurno
	 */
	public void setNumeroDeTurno(String numeroDeTurno) {
		// A null number is stored as an empty tag value; any other value is stored in upper case,
		// for example "c1" becomes "C1".
		String turno = (numeroDeTurno == null) ? "" : numeroDeTurno.toUpperCase();
		setObservaciones(TagsObservacionesHelper.setValor(getObservaciones(), getClaveTurno(), turno));
	}

	/**
	 *
	 * @return Observacion sin el numero de Turno
	 */
	public String getObservacionesSinTurno() {
		// The tag is removed and the rest is trimmed; the stored observations are not changed.
		return TagsObservacionesHelper.remover(getObservaciones(), getClaveTurno()).trim();
	}

	/**
	 * Para preservar el numero de turno, lo obtengo primero, luego seteo la observacion y luego setNumeroDeTurno
	 *
	 * @param observaciones
	 */
	public void setObservacionesSinTurno(String observaciones) {
		String numeroDeTurno = getNumeroDeTurno();
		setObservaciones(observaciones);
		setNumeroDeTurno(numeroDeTurno);
	}

	/**
	 * @return URL de noticias tomada de las observaciones, solo si es http/https
	 */
	public String getUrlNoticiasDeObservaciones() {
		// The tag value is trimmed and returned only when it passes esUrlHttp; anything else gives
		// null.
		String url = TagsObservacionesHelper.getValor(getObservaciones(), CLAVE_URL_NOTICIAS).trim();

		return esUrlHttp(url) ? url : null;
	}

	/**
	 * @param url
	 * @return true si es una URL http/https con host
	 */
	private static boolean esUrlHttp(String url) {
		try {
			URI uri = new URI(url);
			String esquema = uri.getScheme();
			return uri.getHost() != null && ("http".equalsIgnoreCase(esquema) || "https".equalsIgnoreCase(esquema));
		} catch (URISyntaxException e) {
			return false;
		}
	}

	@Override
	public boolean debeRecalcularFechaVencimiento() {
		// Recalculates only when the base asks for it and no due date is set yet.
		if (super.debeRecalcularFechaVencimiento()) {
			if (getFechaVencimiento() == null) {
				return true; // en cambio, si le pongo una fecha manualmente la respeto!
			}
		}
		return false;
	}

	public boolean isConvenio() {
		// Always false in this class.
		return false;
	}

	public boolean isReceta() {
		// Always false in this class.
		return false;
	}

	public boolean isFormaDePago() {
		// Always false in this class.
		return false;
	}

	public StringBuffer getErrores() {
		return errores;
	}

	public void setErrores(StringBuffer errores) {
		this.errores = errores;
	}

	/*
	 * Monto de IVA contenido para el régimen de transparencia fiscal
	 */
	public BigDecimal getMontoIVAContenidoRTFC() {
		// Null, not zero, when the document is outside the regime; otherwise the sum of concepts
		// at 21, 10.5 or 27 percent, for example 21 plus 10.5 gives 31.5.
		if (!isComprobanteParaRegimenTransparenciaFiscal()) {
			return null;
		}
		BigDecimal suma = BigDecimal.ZERO;
		for (ValorConcepto vcs : getValoresConcepto()) {
			if (esConceptoIVA(vcs)) {
				suma = suma.add(vcs.getMonto());
			}
		}
		return suma;
	}

	/**
	 * Monto de "Otros" (impuestos internos) contenido para el régimen de transparencia fiscal
	 */
	public BigDecimal getMontoOtrosContenidoRTFC() {
		// Null outside the regime; otherwise sums the internal tax concepts only.
		if (!isComprobanteParaRegimenTransparenciaFiscal()) {
			return null;
		}
		BigDecimal suma = BigDecimal.ZERO;
		for (ValorConcepto vcs : getValoresConcepto()) {
			if (esConceptoImpuestosInternos(vcs)) {
				suma = suma.add(vcs.getMonto());
			}
		}
		return suma;
	}

	/**
	 * Fixed sets of concept ids matched by esConceptoImpuestosInternos and esConceptoIVA.
	 */
	private static final Set<Long> IDS_CONCEPTOS_IMPUESTOS_INTERNOS = Collections
			.unmodifiableSet(new HashSet<Long>(Arrays.asList(ConceptoBase.ID_CONCEPTO_IMPUESTOS_INTERNOS)));

	private static final Set<Long> IDS_CONCEPTOS_IVA = Collections.unmodifiableSet(new HashSet<Long>(
			Arrays.asList(ConceptoBase.ID_CONCEPTO_IVA_21, ConceptoBase.ID_CONCEPTO_IVA_105, ConceptoBase.ID_CONCEPTO_IVA_27)));

	private boolean esConceptoImpuestosInternos(ValorConcepto vcs) {
		return obtenerIdConcepto(vcs).map(IDS_CONCEPTOS_IMPUESTOS_INTERNOS::contains).orElse(false);
	}

	private boolean esConceptoIVA(ValorConcepto vcs) {
		return obtenerIdConcepto(vcs).map(IDS_CONCEPTOS_IVA::contains).orElse(false);
	}

	/**
	 * Empty when the amount, subtype or concept is missing, so such concepts are never counted in
	 * either sum.
	 */
	private Optional<Long> obtenerIdConcepto(ValorConcepto vcs) {
		// los conceptos sin monto no se consideran
		if (vcs.getMonto() == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(vcs.getSubTipoValorCpto()).map(SubTipoValorCpto::getConcepto).map(BasicId::getId);
	}

	/**
	 * Suma de las percepciones IIBB de los items para el régimen de transparencia fiscal
	 */
	public BigDecimal getMontoPercepcionIIBBRTFC() {
		// Null outside the regime; items with no perception amount are skipped, so no items give
		// zero.
		if (!isComprobanteParaRegimenTransparenciaFiscal()) {
			return null;
		}

		BigDecimal suma = BigDecimal.ZERO;
		for (ItemValor iv : getItemsValor()) {
			BigDecimal importe = iv.getImportePercepcionIIBBRTFC();
			if (importe != null) {
				suma = suma.add(importe);
			}
		}
		return suma;
	}

	/**
	 * Alícuota mínima de percepción IIBB para el régimen de transparencia fiscal
	 */
	public BigDecimal getAlicuotaMinimaPercepcionIIBBRTFC() {
		if (!isComprobanteParaRegimenTransparenciaFiscal()) {
			return null;
		}
		BigDecimal alicuotaMinima = null;
		// Any item that does not show the regime on the ticket, or that lacks a rate, makes the
		// whole result null; negative rates are skipped.
		for (ItemValor iv : getItemsValor()) {
			if (!iv.isMuestraRegimenTransparenciaFiscalEnTicket()) {
				/*
				 * Como mínimo, reviso que todos MUESTREN percepción en el ticket! (Ya que también pueden llegar a ser Percepción
				 * 0!)
				 */
				return null;
			}
			BigDecimal alicuota = iv.getAlicuotaPercepcionIIBBRTFC();
			if (alicuota == null) {
				return null;
			}
			if (alicuota != null && alicuota.signum() >= 0) {
				// Keeps the smallest rate seen. Example: 3.5, 2.0 and 2.5 give 2.0; no items, or
				// only negative rates, give null.
				if (alicuotaMinima == null) {
					alicuotaMinima = alicuota;
				} else if (alicuota.compareTo(alicuotaMinima) < 0) {
					alicuotaMinima = alicuota;
				}
			}
		}
		return alicuotaMinima;
	}

}
