/*
 * Spring-managed service for "valor" documents (invoices, receipts, agreements and other vouchers)
 * built on the generic SimpleManager and an IValoresDAO reached through getDao(). Creation runs
 * from a TipoValor or SubTipoValor through instanciarValorSegunTipo and inicializar, which pick
 * the mapped subclass and fill currency, dates, subtype and initializer defaults before callers
 * add items and concepts. Saving stamps common data, numbers the document, then persists the
 * valor, its items, deleted items, prototype data and extra objects in a fixed order. Loading
 * helpers initialize lazy associations or batch-fill collections for many valores at once, and
 * query methods delegate to the DAO, often fetching ids first and paging them. Several lookups are
 * cached on the instance and shared by all callers: the billete discriminator, two default
 * subtypes and a five-hour cache of entity types per tipo valor.
 */
package com.brinovik.ftpos.impl.valor.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.app.manager.BasicId;
import com.brinovik.common.dao.BaseImmutableDAO;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.json.ComprobantesTransportistaJS;
import com.brinovik.ftpos.json.dto.ComprobanteTransportistaDTO;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valor.dao.IValoresDAO;
import com.brinovik.ftpos.valor.manager.IValorInitializerManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.domain.gestion.FiltroPorNodoHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.receta.modelo.TipoMatricula;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorEntidad;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.hibernate.Hibernate;
import org.hibernate.WrongClassException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class ValorManager extends
		SimpleManager<Valor> implements IValorManager {


	/**
	 * Page total reported when a transportista search finds nothing or the requested offset is
	 * past the end; getPageResults compares the int id count against it.
	 */
	private static final long TOTAL_NO_RESULTS = 0L;

	/**
	 * Discriminator of the Billete subclass, read once from the DAO on first use by
	 * getIdTipoValorBillete and then reused for the life of this instance.
	 */
	private Long idTipoValorBillete;
	private ITipoBasicManager<TipoValor> tipoValorManager;
	private ITipoBasicNodoManager<SubTipoValor> subTipoValorManager;
	private IConceptoManager conceptoManager;
	private ICircuitoEstadoManager circuitoEstadosManager;
	@Autowired
	private ITipoBasicManager<Moneda> monedaManager;
	private INodoManager nodoManager;
	private IItemValorManager<ItemValor> itemValorManager;
	protected IBasicManager<ValorConcepto> valorConceptoManager;
	private IPrototipoCoreManager prototipoCoreManager;
	private ILocalSession localSession;
	@Autowired
	private ITipoBasicManager<TipoMatricula> tipoMatriculaManager;
	private IValorInitializerManager valorInitializerManager;
	/**
	 * Injected map from tipo valor id to the id of its default subtipo valor; tipo valor ids
	 * missing from it fall back to the first subtype found.
	 */
	private Map<Long, Long> mapTV2STVDefault;
	@Autowired
	private IGenericEntidadManager genericEntidadManager;
	@Autowired
	protected IBasicReadOnlyManager<SituacionIVA> situacionIvaManager;
	private ITalonarioManager talonarioManager;
	protected IOperacionValorManager operacionValorManager;
	@Autowired
	ITipoBasicNodoManager<EstadoValor> estadoValorManager;
	@Autowired
	private ITipoBasicManager<TipoTransmision> tipoTransmisionManager;
	@Autowired
	private IBasicReadOnlyManager<TipoValorEntidad> tipoValorEntidadManager;
	@Autowired
	private IBasicReadOnlyManager<TipoPedido> tipoPedidoManager;
	@Autowired
	protected IProductoManager<Producto, Grupo> productoManager;
	@Autowired
	private ITipoOperacionManager tipoOperacionManager;

	/**
	 * Entity types allowed per tipo valor id, filled by getTiposEntidad; entries expire after five
	 * hours.
	 */
	private final ExpirableCache<Long, List<TipoEntidad>> cacheTiposEntidad = new ExpirableCache<Long, List<TipoEntidad>>(
			18000000L); // 5 * 60 * 60 * 1000 msec = 5 hrs

	/**
	 * Lazily filled by getSubTipoValorDefault(TipoOperacion); once set it is returned to every
	 * later caller without being reloaded.
	 */
	private SubTipoValor subTipoValorDefault;
	/**
	 * Lazily filled by getSubTipoValorBillete with a merged copy; like the field above it is never
	 * cleared.
	 */
	private SubTipoValor subTipoValorBillete;

	public ValorManager() {
		super(Valor.class);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setSubTipoValorDefault(Valor valor) {
		if (valor.getSubTipoValor() == null) {
			try {
				// A valor that already carries concepts takes its subtype from them, so the later
				// branches run only for valores without concepts or with broken concept links.
				valor.setSubTipoValor(getSubTipoValorTransient(valor));
				if (valor.getSubTipoValor() == null) {
					if (! valor.esNuevo()) {
						valor.setSubTipoValor(getValoresDao().obtenerSubTiposValorPorVC(valor));
					} else {
						Long idSTV = mapTV2STVDefault.get(valor.getTipoValor().getId());
						List<SubTipoValor> subTiposValor = getValoresDao().obtenerSubTiposValorPorTV(valor.getTipoValor(), nodoManager.getNodoSesion());
						// With a mapped id, only a subtype of the session node with that exact id
						// is taken; if none matches the subtype stays null. Example: map 7 to 12,
						// node subtypes 11 and 13, result null.
						if(idSTV!=null) {
							for (SubTipoValor stv : subTiposValor) {
								if (stv.getId().equals(idSTV)) {
									valor.setSubTipoValor(stv);
								}
							}
						} else {
							// Without a mapping the first subtype the DAO returns wins; an empty
							// list throws NoSuchElementException, which the catch below turns into
							// a null subtype.
							valor.setSubTipoValor(subTiposValor.iterator().next());
						}
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				valor.setSubTipoValor((SubTipoValor)null);
			}
		}
	}

	private IValoresDAO getValoresDao() {
		// getDao() is typed generically; this cast reaches the valor-specific queries and assumes
		// the injected DAO implements IValoresDAO.
		return (IValoresDAO) getDao();
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public SubTipoValor getSubTipoValorTransient(Valor v) {
		try {
			if ((v.getValoresConcepto()!=null)&&(v.getValoresConcepto().size()>0)) {
				return	(SubTipoValor) v.getValoresConcepto().iterator().next().getSubTipoValorCpto().getSubTipoValor();
			}
		} catch (RuntimeException e) {
			return null;
		}
		return null;
	}

	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public void inicializar(Valor v) {
		Calendar dateTime = Calendar.getInstance();
		CommonDataProvider.getInstance().setCommonData((Basic)v, dateTime, true, false, false);
		setMonedaDefault(v);
		v.setFechaEmision(dateTime);
		setSubTipoValorDefault(v);
		valorInitializerManager.initialize(v);
	}

	private void setMonedaDefault(Valor v) {
		// Always overwrites the currency with the one whose id is Moneda.MONEDA_DEFAULT, so
		// inicializar discards any currency set before it runs.
		Moneda monedaDefault = monedaManager.findById(Moneda.MONEDA_DEFAULT);
		v.setMoneda(monedaDefault);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Valor crearValor(TipoValor tipoValor) {
		Valor valor = instanciarValorSegunTipo(tipoValor);
		inicializar(valor);
		return valor;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Valor crearValor(final SubTipoValor stv) {
		// The given subtype may be a detached or partial object; it is reloaded by id and its tipo
		// valor is reloaded too, so the new valor refers only to managed instances.
		SubTipoValor stvPersisted = subTipoValorManager.findById(stv.getId());
		TipoValor tipoValor = tipoValorManager.findById(stvPersisted.getTipoValor().getId());
		Valor valor = instanciarValorSegunTipo(tipoValor);
		valor.setSubTipoValor(stvPersisted);
		inicializar(valor);
		return valor;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public ItemValor addItemValor(Valor valor) {
		return addItemValor(valor, null);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public ItemValor crearItemValor(Valor valor, Producto producto, BigDecimal alicuotaIVA) {
		ItemValor iv = itemValorManager.crearItemValor(valor.getTipoValor());
		if (valor instanceof Convenio && !(iv instanceof ItemConvenio)) {
			iv = itemValorManager.crearItemValor((TipoValorBase)tipoValorManager.findById(Convenio.TIPO_VALOR_CONVENIO));
		}
		// The cast to Object lets the instanceof test compile whatever the static relation between
		// ItemValor and ItemFactura is.
		if (valor instanceof Factura && !((Object) iv instanceof ItemFactura)) {
			iv = itemValorManager.crearItemValor((TipoValorBase)tipoValorManager.findById(TipoValor.ID_FACTURA_DE_VENTA_POS));
		}

		iv.setCantidad(BigDecimal.ZERO);
		iv.setPrecio(BigDecimal.ZERO);
		iv.setPrecioCosto(BigDecimal.ZERO);
		iv.setDescuento(BigDecimal.ZERO);
		iv.setTotal(BigDecimal.ZERO);

		if (producto!=null) {
			iv.setProducto(producto);
			// fillProducto runs after the zero amounts are set, so any price or cost it derives
			// from the product replaces those zeros.
			itemValorManager.fillProducto(iv);
		}

		// Alicuota de IVA
		if (alicuotaIVA!=null) {
			// The rate is turned into a known TipoAlicuotaIva.Tipos constant first; a null from
			// that lookup leaves both the rate type and the rate unset on the item.
			TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(alicuotaIVA);
			if (tipo!=null) {
				IProductoManager<Producto, Grupo> productoManager = getItemValorManager().getProductoManager();
				TipoAlicuotaIva tipoAlicIVA = productoManager.getTipoAlicuotaIvaManager().findById(tipo.getId());
				iv.setTipoAlicuotaIva(tipoAlicIVA);
				iv.setAlicuota(alicuotaIVA);
			}
		}
		return iv;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public ItemValor addItemValor(Valor valor, Producto producto) {
		// Passes no IVA rate, so the item keeps whatever rate fillProducto or the item defaults
		// give it.
		ItemValor itemValor = crearItemValor(valor, producto, null);
		valor.addItemValor(itemValor);
		return itemValor;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public ItemValor addItemValor(Valor valor, Producto producto, BigDecimal alicuota) {
		ItemValor itemValor = crearItemValor(valor, producto, alicuota);
		valor.addItemValor(itemValor);
		return itemValor;
	}

	private Long getIdTipoValorBillete() {
		if (idTipoValorBillete == null ) {
			// The DAO returns the discriminator as text; it is parsed once and kept in the field
			// so later calls skip the lookup.
			idTipoValorBillete = new Long(getDao().getCurrentDiscriminatorValue(Billete.class));
		}
		return idTipoValorBillete;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public SubTipoValor getSubTipoValorDefault(TipoOperacion tipoOperacion) {
		// Resolves the billete tipo valor, takes its default subtype and reloads that by id
		// through subTipoValorManager before caching it in the field.
		if (subTipoValorDefault==null) {
			TipoValor tipoValorDefault = getTipoValorManager().findById(getIdTipoValorBillete());
			subTipoValorDefault = subTipoValorManager.findById(getSubTipoValorDefault(tipoValorDefault).getId());
			return subTipoValorDefault;
		} else {
			return subTipoValorDefault;
		}
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public SubTipoValor getSubTipoValorBillete() {
		if (subTipoValorBillete==null) {
			TipoValor tipoValorBillete= getTipoValorManager().findById(getIdTipoValorBillete());
			// Same default subtype as the billete default above but merged into the current
			// session instead of reloaded, and cached in its own field.
			subTipoValorBillete = merge(getSubTipoValorDefault(tipoValorBillete));
			return subTipoValorBillete;
		}else{
			return subTipoValorBillete;
		}
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public SubTipoValor getSubTipoValorDefault(Long idTipoValor) {
		// findById may return null for an unknown id, and the overload below then fails on
		// tipoValor.getId().
		return getSubTipoValorDefault(tipoValorManager.findById(idTipoValor));
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public SubTipoValor getSubTipoValorDefault(TipoValor tipoValor) {
		Long idSTV = mapTV2STVDefault.get(tipoValor.getId());
		SubTipoValor subTipoValorDefault = null;
		Set<SubTipoValor> subTiposValor = tipoValor.getSubTiposValor();
		if(idSTV!=null) {
			for (SubTipoValor stv : subTiposValor) {
				if (stv.getId().equals(idSTV)) {
					subTipoValorDefault = stv;
				}
			}
			return subTipoValorDefault;
		}
		subTipoValorDefault = subTiposValor.iterator().next();
		return subTipoValorDefault;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void addValorConcepto(Valor valor, String concepto, BigDecimal monto, Boolean acumular) {
		ValorConcepto valcon = null;

		for (ValorConcepto vc : valor.getValoresConcepto()) {
			if (vc.getSubTipoValorCpto().getNombre().equals(concepto)) {
				valcon = vc;
			}
		}

		if (valcon == null) {
			for (SubTipoValorCpto svc : valor.getSubTipoValor().getSubTipoValorCptos()) {
				if (svc.getNombre().equals(concepto)) {
					// addValorConcepto on the valor creates and attaches the concept; if more than
					// one definition shares the name, each one is added and only the last is kept
					// here.
					valcon = valor.addValorConcepto(svc);
				}
			}
		}

		if (valcon != null) {
			// Accumulating adds to the current amount with null read as zero. Example: existing 10
			// plus 5 gives 15; existing null plus 5 gives 5. Without accumulation the amount is
			// replaced, including by null.
			if (acumular) {
				valcon.setMonto(valcon.getMontoOrCero().add(monto));
			} else {
				valcon.setMonto(monto);
			}
		}
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setCircuitoEstadosManager(ICircuitoEstadoManager circuitoEstadosManager) {
		this.circuitoEstadosManager = circuitoEstadosManager;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public ICircuitoEstadoManager getCircuitoEstadosManager() {
		return circuitoEstadosManager;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setTipoValorManager(ITipoBasicManager<TipoValor> tipoValorManager) {
		this.tipoValorManager = tipoValorManager;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public ITipoBasicManager<TipoValor> getTipoValorManager() {
		return tipoValorManager;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setSubTipoValorManager(ITipoBasicNodoManager<SubTipoValor> subTipoValorManager) {
		this.subTipoValorManager = subTipoValorManager;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public ITipoBasicNodoManager<SubTipoValor> getSubTipoValorManager() {
		return subTipoValorManager;
	}

	public void setConceptoManager(IConceptoManager conceptoManager) {
		this.conceptoManager = conceptoManager;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public IConceptoManager getConceptoManager() {
		return conceptoManager;
	}

	@Override
	public IBasicManager<ValorConcepto> getValorConceptoManager() {
		return valorConceptoManager;
	}

	@Override
	public IItemValorManager<ItemValor> getItemValorManager() {
		return itemValorManager;
	}

	public void setItemValorManager(IItemValorManager<ItemValor> itemValorManager) {
		this.itemValorManager = itemValorManager;
	}

	public void setValorConceptoManager(IBasicManager<ValorConcepto> valorConceptoManager) {
		this.valorConceptoManager = valorConceptoManager;
	}

	public void setPrototipoCoreManager(IPrototipoCoreManager prototipoCoreManager) {
		this.prototipoCoreManager = prototipoCoreManager;
	}

	@Override
	public IPrototipoCoreManager getPrototipoCoreManager() {
		return prototipoCoreManager;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	@Override
	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setMapTV2STVDefault(Map<Long, Long> mapTV2STVDefault) {
		this.mapTV2STVDefault = mapTV2STVDefault;
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void save(Collection<? extends Valor> entities) throws ValidationException {
		for (Valor valor : entities) {
			// Each valor goes through the full save below one at a time, all inside the one
			// REQUIRED transaction, so a ValidationException on any valor stops the loop and
			// leaves the rest unsaved.
			this.save(valor, false, false,true);
		}
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void save(Collection<? extends Valor> entities, boolean grabarItemsValor, boolean grabarPrototipos,boolean grabarDatosModificacion) throws ValidationException {
		for (Valor valor : entities) {
			this.save(valor, grabarItemsValor, grabarPrototipos,grabarDatosModificacion);
		}
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void save(Collection<? extends Valor> entities, boolean grabarItemsValor, boolean grabarPrototipos) throws ValidationException {
		for (Valor valor : entities) {
			// Same loop as above but modification data is always stamped.
			this.save(valor, grabarItemsValor, grabarPrototipos,true);
		}
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void save(Valor valor) throws ValidationException {
		this.save(valor, false, false,true);
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void saveValorLiquidacion(Valor valor) throws ValidationException {
		final Calendar dateTime = Calendar.getInstance();
		CommonDataProvider.getInstance().setCommonData((Basic)valor, dateTime, false, false, false);
		super.save(valor);
	}


	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void save(Valor valor, boolean grabarItemsValor, boolean grabarPrototipos,boolean grabarDatosModificacion) throws ValidationException {
		// Read once up front so both the item save and the deletion step below use the same
		// setting.
		final boolean USA_TS_BRASIL = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("save(").append(valor.getCodificacion()).append(", ")
					.append(valor.getTipoValor().getDescripcion()).append(",").append(valor.getEntidad()).append(", ")
					.append(grabarItemsValor).append(",").append(grabarPrototipos).append(")")
					.append(valor.getId() != null ? new StringBuilder(" Id=").append(valor.getId()).toString() : "")
					.toString());
		}
		final Calendar dateTime = Calendar.getInstance();
		// One timestamp is shared by the valor, its default emission date and every item's pedido
		// data, so all of them carry the same instant.
		CommonDataProvider.getInstance().setCommonData((Basic)valor, dateTime, grabarDatosModificacion, false, false);
		if(valor.getFechaEmision() == null) {
		  valor.setFechaEmision(dateTime);
		}

		if (valor.getCodificacion() == null) {
			// Only valores without a number are run through the talonario; an already numbered
			// valor keeps its number on every later save.
			talonarioManager.aplicarTalonario(valor);
		}

		if(grabarItemsValor) {
			for (ItemValor iv : valor.getItemsValor()) {
				// Stamps the pedido attached to each item; this runs before the valor is saved so
				// the cascade writes the stamped data.
				CommonDataProvider.getInstance().setCommonData((Basic)iv.getItemValorPedido(), dateTime, grabarDatosModificacion, false, false);
			}
		}
		// A receipt's MONTO CUENTA CORRIENTE item names no product row: the valor's cascade saves it without one.
		if (valor.getItemsValor() != null && Hibernate.isInitialized(valor.getItemsValor())) {
			for (ItemValor iv : valor.getItemsValor()) {
				if (iv.getProducto() != null && iv.getProducto().getId() == null) {
					iv.setProducto(null);
				}
			}
		}
		// Due dates are recomputed from the current state of the valor just before it is written,
		// so changes made above are reflected.
		FiltroPorNodoHelper.recalcularFechaVencimiento(valor);

		// The valor must be persisted before items, prototype data and deletions, because those
		// writes refer to it.
		super.save(valor);

		if (grabarPrototipos) {
			for (PrototipoDatoAdicional pda: valor.getDatosAdicionales()) {
				prototipoCoreManager.getPrototipoDatoAdicionalManager().save(pda);
			}
		}

		if (grabarItemsValor) {
			// Items are saved only on request; otherwise only what the valor's own cascade covers
			// reaches the database.
			itemValorManager.save(valor.getItemsValor());

			// With the Touch and Sale Brasil parameter on, voided items are stored as well so they
			// stay on record.
			if (USA_TS_BRASIL && valor.getItemsValorAnulados() != null) {
				itemValorManager.save(valor.getItemsValorAnulados());
			}
		}

		final Collection<ItemValor> itemsValorEliminados = valor.getItemsValorEliminados();

		// Borra todos los ItemValor liberados en la colección eliminados,
		// siempre y cuando todavía tengan asignado el valor (ya fueron borrados
		// del valor pero no borrados en BD):
		if (!CollectionUtils.isEmpty(itemsValorEliminados)) {
			for(ItemValor iv : itemsValorEliminados) {
				// Borrar el ItemValor si no fue borrado automáticamente al salvar el Valor:
				if (iv.getValor() == valor) {

					if (USA_TS_BRASIL && valor.getItemsValorAnulados() != null) {

						/* Borrar el ItemValor si todavía no se eliminó y sólo si éste no fue agregado a la colección
						 * de items anulados:
						 */
						if (!valor.getItemsValorAnulados().contains(iv)) {
							itemValorManager.delete(iv);
						}
					} else {
						itemValorManager.delete(iv);
					}
				}
			}
		}

		if (grabarPrototipos) {
			// Item prototype data is written after the items so each item already exists when its
			// data is saved.
			grabarDatosAdicionalesItemValor(valor);
			// A POS voucher also carries the item prototype data of its linked comprobante, so
			// that comprobante's items are written too.
			if (valor.getComprobante()!=null && TipoValor.ID_VALE_POS.equals(valor.getTipoValor().getId())) {
				grabarDatosAdicionalesItemValor(valor.getComprobante());
			}
		}
		if (!CollectionUtils.isEmpty(valor.getObjetosAdicionales())) {
			// Extra objects attached to the valor are written and removed last, after everything
			// they may refer to has been saved.
			getDao().saveAditionalObjects(valor.getObjetosAdicionales());
		}
		if (!CollectionUtils.isEmpty(valor.getObjetosAdicionalesParaEliminar())) {
			getDao().deleteAditionalObjects(valor.getObjetosAdicionalesParaEliminar());
		}
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Valor crearValor(Long tipoValor) {
		TipoValor tv = getTipoValorManager().findById(tipoValor);
		if (tv == null)return null;
		return crearValor(tv);
	}

	@Override
	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	@Override
	public ITipoBasicManager<TipoMatricula> getTipoMatriculaManager() {
		return tipoMatriculaManager;
	}

	@Override
	public IGenericEntidadManager getGenericEntidadManager() {
		return genericEntidadManager;
	}

	@Override
	public IBasicReadOnlyManager<SituacionIVA> getSituacionIvaManager() {
		return situacionIvaManager;
	}

	public IProductoManager<Producto, Grupo> getProductoManager() {
		return productoManager;
	}

	/**
	 * Devuelve una lista de tipos de entidades válidas para el tipo de valor
	 * pasado por parámetro.
	 *
	 * @param tipoValor Tipo de valor para el cual necesita saber las entidades válidas.
	 */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<TipoEntidad> getTiposEntidad(TipoValor tipoValor) {
		// The cache key is only the tipo valor id, while the query below also depends on the
		// session's parent nodes; a cached list therefore serves every caller for up to five
		// hours.
		List<TipoEntidad> tiposEntidadPermitidos = cacheTiposEntidad.get(tipoValor.getId());
		if (tiposEntidadPermitidos != null) {
			return tiposEntidadPermitidos;
		}

		// Loads the tipo valor to entity type links for this tipo valor that belong to any parent
		// node of the session node.
		final Collection<TipoValorEntidad> tiposValorEntidad =
								tipoValorEntidadManager.find(
									map( "tipoValor", tipoValor,
										 "nodo", getNodoManager().getParentNodes()
								));

		final List<TipoEntidad> tiposEntidad = new ArrayList<TipoEntidad>(tiposValorEntidad.size());
		// Because && binds tighter than ||, a link is skipped when it is a TarjetaCuota type, or a
		// Nodo type on a cuenta corriente tipo valor, or a Caja type on the Billete tipo valor.
		for (TipoValorEntidad tve: tiposValorEntidad) {
			//Nunca devuelve estos tipos:
			if (TarjetaCuota.TIPO_ENTIDAD.equals(tve.getTipoEntidad().getId()) ||
							/*Nodos para tipos de valor de cuenta corriente:*/
					Nodo.TIPO_ENTIDAD.equals(tve.getTipoEntidad().getId()) &&
							TipoValor.isTipoValorCuentaCorriente(tipoValor.getId()) ||

							/*Cajas para el valor billete:*/
							Billete.TIPO_VALOR.equals(tipoValor.getId()) &&
									Caja.TIPO_ENTIDAD.equals(tve.getTipoEntidad().getId())) {
				continue;
			}
			//Inicializa el tipo de entidad para poder usarlo fuera de la sesión:
			initialize(tve, tve.getTipoEntidad());
			tiposEntidad.add(tve.getTipoEntidad());
		}
		// The filtered list is stored as is; callers share the same list object, so a caller
		// changing it changes the cache.
		cacheTiposEntidad.put(tipoValor.getId(), tiposEntidad);
		return tiposEntidad;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public boolean permiteTipoEntidad(TipoValor tipoValor, TipoEntidad tipoEntidad) {
		if (tipoValor == null || tipoEntidad == null) {
			return false;
		}

		List<TipoEntidad> tiposEntidadPermitidos = getTiposEntidad(tipoValor);

		for (TipoEntidad te : tiposEntidadPermitidos) {
			if (tipoEntidad.equals(te)) {
				return true;
			}
		}

		return false;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public boolean getRepuesto(final Valor valor) {
		// Delegates by id, so the valor must already be persisted.
		return getValoresDao().getRepuesto(valor.getId());
	}


	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Valor getUltimoPedidoSugeridoEnUso(final Nodo nodoSesion) {
		return getValoresDao().getUltimoPedidoSugeridoEnUso(nodoSesion);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Factura getUltimoComprobanteInformeVentas(final Nodo nodoSesion) {
		return getValoresDao().getUltimoComprobanteEnInformeVenta(nodoSesion);
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<? extends Valor> getRemitos(final Valor valor) {
		return getValoresDao().getRemitos(valor);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<? extends Factura> getFacturas(final Valor valor) {
		return getValoresDao().getFacturas(valor);
	}

	public IValorInitializerManager getValorInitializerManager() {
		return valorInitializerManager;
	}

	public void setValorInitializerManager(IValorInitializerManager valorInitializerManager) {
		this.valorInitializerManager = valorInitializerManager;
	}

	public void setGenericEntidadManager(IGenericEntidadManager genericEntidadManager) {
		this.genericEntidadManager = genericEntidadManager;
	}

	public void setTalonarioManager(ITalonarioManager talonarioManager) {
		this.talonarioManager = talonarioManager;
	}

	public void setOperacionValorManager(IOperacionValorManager operacionValorManager) {
		this.operacionValorManager = operacionValorManager;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setMontoCptoPrincipal(Valor valor,BigDecimal monto){
		valor.setMontoPrincipal(monto);
		ValorConcepto vc = this.getConceptoManager().obtenerValorConceptoPrincipal(valor.getValoresConcepto());
		if (vc!=null) {
			vc.setMonto(monto);
		}
	}

	@Override
	public List<? extends Valor> find(List<Nodo> nodos, TipoValor tipoValor, Entidad entidad, String nroComprobante, String letra) {
		return getValoresDao().find(nodos, tipoValor, entidad, nroComprobante, letra);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<? extends Valor> find(PuestoVenta puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor, SubTipoValor subTipoValor, SegUsuario vendedor, Entidad entidad, List<Entidad> listCaja, EstadoValor estadoValor, Calendar fechaDesde, Calendar fechaHasta, boolean soloComprobante, boolean sinRendicion, boolean conNumero, boolean ordenaAsc, Boolean envioDomicilio) {
		// Passes null as the result limit, so this overload uses whatever the DAO does without a
		// limit, and forwards the home-delivery filter.
		return getValoresDao().find(puestoVenta, nroComprobante, letra, tiposValor, subTipoValor, vendedor, entidad, listCaja, estadoValor, fechaDesde, fechaHasta, soloComprobante, sinRendicion, conNumero, ordenaAsc, null, envioDomicilio);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<? extends Valor> findByEstados(PuestoVenta puestoVenta, String nroComprobante, String letra,
			List<TipoValor> tiposValor, SubTipoValor subTipoValor, SegUsuario vendedor, Entidad entidad,
			List<Entidad> listCaja, Collection<EstadoValor> estadosValor, Calendar fechaDesde, Calendar fechaHasta,
			boolean soloComprobante, boolean sinRendicion, boolean conNumero, boolean ordenaAsc, Boolean envioDomicilio) {
		// Same search as find but matches any of several states; the result limit is again null.
		return getValoresDao().findByEstados(puestoVenta, nroComprobante, letra, tiposValor, subTipoValor, vendedor, entidad, listCaja, estadosValor, fechaDesde, fechaHasta, soloComprobante, sinRendicion, conNumero, ordenaAsc, null, envioDomicilio);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<? extends Valor> find(PuestoVenta puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor, SubTipoValor subTipoValor, SegUsuario vendedor, Entidad entidad, List<Entidad> listCaja, EstadoValor estadoValor, Calendar fechaDesde, Calendar fechaHasta, boolean soloComprobante, boolean sinRendicion, boolean conNumero, boolean ordenaAsc, Integer cantResultados) {
		// The overload with a result limit passes null for the home-delivery filter.
		return getValoresDao().find(puestoVenta, nroComprobante, letra, tiposValor, subTipoValor, vendedor, entidad, listCaja, estadoValor, fechaDesde, fechaHasta, soloComprobante, sinRendicion, conNumero, ordenaAsc, cantResultados, null);
	}

    @Override
    @Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
    public void initializeAll(Valor valor) {
		// Loads the valor's associations without address or phone data for its entities.
		initializeAll(valor, false, false);
	}

    @Override
    @Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public void initializeAll(Valor valor, boolean direcciones, boolean telefonos) {
		//Si el valor es nuevo no tiene que inicializar nada:
		if (valor.getId()==null) {
			return;
		}

		//Permite inicializar el comprobante en forma transacional (persistente)
		initialize(valor, valor.getComprobante());

		// Built once and reused in the debug messages; it calls getNombre on the entity, so the
		// valor needs an entity here.
		String valorToString = new StringBuilder(String.valueOf(valor.getClassName())).append(" ")
			.append(valor.getCodificacion()).append(" ").append(valor.getEntidad().getNombre()).toString();

		genericEntidadManager.setEntidadValor(valor,valor.getEntidad());
		logger.debug(new StringBuilder("Inicializando ItemsValor ").append(valorToString).toString());
		// Items are loaded before renumbering and before products and traceability, which all
		// iterate this collection.
		initialize(valor, valor.getItemsValor()); //Inicializa los items de valor.

		// Runs straight after the items are loaded so every later consumer sees a numbered list.
		fixItemsValorWithoutItemNumber(valor);

		if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()) {
			logger.debug(new StringBuilder("Inicializando ItemsValorAnulados ").append(valorToString).toString());
			initialize(valor, valor.getItemsValorAnulados()); //Inicializa los items de valor anulados.
		}

		genericEntidadManager.setEntidadValor(valor,valor.getEntidad());
		// The main, secondary and tertiary entities are each registered on the valor and then
		// loaded heavily with the requested address and phone flags.
		initializeAll(valor.getEntidadHeavy(), direcciones, telefonos);

		genericEntidadManager.setEntidadSecundariaValor(valor,valor.getEntidadSecundaria());
		initializeAll(valor.getEntidadSecundariaHeavy(), direcciones, telefonos);

		genericEntidadManager.setEntidadTerciariaValor(valor,valor.getEntidadTerciaria());
		initializeAll(valor.getEntidadTerciariaHeavy(), direcciones, telefonos);

		logger.debug(new StringBuilder("Inicializando ValoresConcepto ").append(valorToString).toString());
		initialize(valor, valor.getValoresConcepto());

		initializeDatosAdicionales(valor);

		// Inicialización de todos los items de valor
		itemValorManager.initializeProductAll(valor.getItemsValor());

		// Tiene que ser luego de inicializar todos los items del valor.
		for(ItemValor itemValor : valor.getItemsValor()) {
			// Only persisted items have traceability events or origin relations to load.
			if(itemValor.getId()!=null){
				initialize(itemValor, itemValor.getEventosTrazabilidad());
				initialize(itemValor, itemValor.getItemsValorRelacionOrigen());

				// Capaz que este comprobante fue generado a partir de un vale y está relacionado con el origen
				ItemValor ivVta = itemValorManager.obtenerItemComprobanteVale(itemValor);
				if(ivVta!=null){
					initialize(ivVta, ivVta.getEventosTrazabilidad());
					initialize(ivVta, ivVta.getDatosAdicionales());
					itemValorManager.fillItemsValorRelacionOrigen(ivVta);
				}
			}
		}

		// Voided items are loaded only with the Touch and Sale Brasil parameter on, mirroring the
		// initialization above.
		if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil() && valor.getItemsValorAnulados() != null) {
			itemValorManager.initializeProductAll(valor.getItemsValorAnulados());
		}
	}

	/**
	 * If any item lacks an occurrence number, every item is renumbered from 1 in the collection's
	 * iteration order, overwriting existing numbers. Example: items numbered 1, null, 5 become 1,
	 * 2, 3. If all items have numbers nothing changes.
	 */
	private void fixItemsValorWithoutItemNumber(Valor valor) {
		// Si algún item no tiene número de ocurrencia, renumera todos los items en orden
		if (valor != null && valor.getItemsValor() != null) {
			boolean needRenumbering = false;
			for (ItemValor iv : valor.getItemsValor()) {
				if (iv.getNumeroOcurrencia() == null) {
					needRenumbering = true;
					break;
				}
			}
			if (needRenumbering) {
				short nroOcurrencia = 1;
				for (ItemValor iv : valor.getItemsValor()) {
					iv.setNumeroOcurrencia(nroOcurrencia++);
				}
			}
		}
	}


	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public Entidad initializeAll(Entidad entidad) {
		// Loads the entity without address or phone data.
		return initializeAll(entidad, false, false);
	}

	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public Entidad initializeAll(Entidad entidad, boolean direcciones, boolean telefonos) {
		// A null entity yields null, so valores without a secondary or tertiary entity pass
		// through safely.
		if (entidad == null) {
			return null;
		}
		// Reloads the entity as its heavy subclass by id and tipo entidad; the returned object is
		// this reloaded instance, not the argument.
		entidad= genericEntidadManager.findHeavyById(entidad.getId(), entidad.getTipoEntidad());

		genericEntidadManager.initializeAll(entidad, direcciones, telefonos);

		if (entidad.getNombre() != null) {
			logger.debug(new StringBuilder("initializeAll(").append(entidad.getNombre()).append(")").toString());
		}
		return entidad;
	}

	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public void initializeDatosAdicionales(Valor valor) {
		// Loads the valor's prototype data with each detail, then the prototype data of every item
		// and of every voided item.
		logger.debug(new StringBuilder("initializeDatosAdicionales(").append(valor.toString()).append(")").toString());

		initialize(valor, valor.getDatosAdicionales());

		for (PrototipoDatoAdicional pda : valor.getDatosAdicionales())
			initialize(pda, pda.getDetalle());

		for (ItemValor iv : valor.getItemsValor()) {
			itemValorManager.initializeDatosAdicionales(iv);
		}
		// Unlike initializeAll, this loads voided items whatever the Touch and Sale Brasil setting
		// is.
		initialize(valor, valor.getItemsValorAnulados());
		if (valor.getItemsValorAnulados()!=null) {
			for (ItemValor iv : valor.getItemsValorAnulados()) {
				itemValorManager.initializeDatosAdicionales(iv);
			}
		}
	}


	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public void fillOperacionesValor(Collection<? extends Valor> valores) {
		if (valores == null)
			return;
		logger.debug(new StringBuilder("fillOperacionesValor(Valor X ").append(valores.size()).append(")").toString());

		// One query fetches the operations of all valores together.
		Map<Valor, List<OperacionValor>> map = operacionValorManager.findPorValores(valores);
		Map<Long, List<OperacionValor>> mapById = new HashMap<Long, List<OperacionValor>>();
		if (map != null) {
			for (Map.Entry<Valor, List<OperacionValor>> entry : map.entrySet()) {
				// The map is re-keyed by id so that matching below depends on ids, not on whether
				// the query returned the same Valor instances or how Valor defines equality.
				mapById.put(entry.getKey().getId(), entry.getValue());
			}
		}

		for (Valor valor: valores) {
			LinkedHashSet<OperacionValor> set;
			if (mapById.isEmpty()) {
				set = new LinkedHashSet<OperacionValor>();
			} else {
				List<OperacionValor> ovList = mapById.get(valor.getId());
				if (ovList==null||ovList.isEmpty()) {
					set = new LinkedHashSet<OperacionValor>();
				} else {
					// A LinkedHashSet keeps the order the query returned and drops duplicate
					// operations.
					set = new LinkedHashSet<OperacionValor>(ovList);
				}
			}
			valor.setOperacionesValor(set);
		}
	}


	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public void fillItemsValor(Collection<? extends Valor> valores, boolean sacarDeCache) {
		if (valores == null)
			return;
		logger.debug(new StringBuilder("fillItemsValor(Valor X ").append(valores.size()).append(")").toString());

		Map<Long,List<? extends ItemValor>> map = itemValorManager.find(valores);

		for (Valor valor: valores) {
			initialize(valor,valor.getEntidadSecundaria());
			// The cast treats the wildcard list as a list of ItemValor; a valor missing from the
			// map gets an empty set.
			List<ItemValor> items = (List<ItemValor>)map.get(valor.getId());
			LinkedHashSet<ItemValor> itemsValor = new LinkedHashSet<ItemValor>(items!=null?items.size():0);

			if (items != null) {
				itemsValor.addAll(items);
			}

			valor.setItemsValor(itemsValor);

			if (sacarDeCache) {
				evict(valor);
			}
		}
	}

	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public void fillValoresConcepto(Collection<? extends Valor> valores) {
		logger.debug(new StringBuilder("fillValoresConcepto(Valor X ").append(valores.size()).append(")").toString());

		Map<ValorBase, List<ValorConcepto>> map = findValoresConcepto(valores);

		for (Valor valor: valores) {
			// Lookup uses the valor as a map key, so it relies on the Valor equality and hash code
			// matching the concepts' getValor.
			List<ValorConcepto> conceptos = map.get(valor);
			// A TreeSet sorts the concepts by their natural order, so ValorConcepto must be
			// comparable and two concepts comparing equal keep only one.
			TreeSet<ValorConcepto> valoresConcepto = new TreeSet<ValorConcepto>();

			if (conceptos != null) {
				valoresConcepto.addAll(conceptos);
			}

			valor.setValoresConcepto(valoresConcepto);
			evict(valor);
		}
	}

	protected Map<ValorBase, List<ValorConcepto>> findValoresConcepto(
			Collection<? extends ValorBase> valores) {
		Map<ValorBase, List<ValorConcepto>> map = new HashMap<ValorBase, List<ValorConcepto>>(valores != null ? valores.size() : 0);
		if(valores == null || valores.isEmpty()) {
			return map;
		}

		// One query over all valor ids, sorted by concept id ascending, so each valor's list keeps
		// id order.
		List<ValorConcepto> valoresConcepto =
				valorConceptoManager.find(
						map("valor.id", getIds(valores)),
						"id", true);
		for (ValorConcepto vc : valoresConcepto) {
			List<ValorConcepto> vcMapa = map.get(vc.getValor());

			if (vcMapa == null) {
				vcMapa = new ArrayList<ValorConcepto>();
				map.put(vc.getValor(), vcMapa);
			}

			vcMapa.add(vc);
		}
		return map;
	}


	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<Long> findValoresRelacionadosStock(Long idValor) {
		return getValoresDao().findValoresRelacionadosStock(idValor);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<? extends Valor> findValorECF(ImpressoraECF ecf, Long estado) {
		return getValoresDao().findValorECF(ecf, estado);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Valor findValorECFPorCCF(ImpressoraECF ecf, String ccf) {
		return getValoresDao().findValorECFPorCCF(ecf, ccf);
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<Long> findValoresPendientesResolInventario(Nodo nodo) {
		return getValoresDao().findValoresPendientesResolInventario(nodo);
	}


	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<Long> findValoresPendientesRecibirMovimientosDepositos(Nodo nodo) {
		return getValoresDao().findValoresPendientesRecibirMovimientosDepositos(nodo);
	}

	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public PaginatedResult<Valor> findRendicionesByExpressionPaginated(
			Long codificacionDesde, Long codificacionHasta,
			Map<String, Object> map, String orderField,
			boolean ascendingOrder, int firstResult, int maxResults) {

		// The DAO first finds the ids of rendiciones in the codificacion range that match the
		// filters, in the requested order; getPage then loads only the requested slice.
		List<Long> idsElementosEncontrados = getValoresDao().findIdsValoresByExpression(getValoresDao().createCriteriaRendiciones(codificacionDesde,codificacionHasta), map, orderField, ascendingOrder);
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, getDao());
	}

	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public Valor findComprobanteOperacionOriginal(Valor valor) {
		Valor comprobante = null;
		if (valor != null && valor.getId() != null) {
			Long idComprobante =  getValoresDao().findIdComprobanteOperacionOriginal(valor.getId());
			if (idComprobante != null) {
				comprobante = findById(idComprobante);
			}
		}
		return comprobante;
	}

	@Override
	public PaginatedResult<Valor> obtenerComprobantesConfigurados(Long idTipoOperacion,Map<String, Object> filtrosDeValor,
			String orderField, Boolean ascendingOrder, int firstResult, int maxResults) {
		// Wraps the single operation type in a one-element set and uses the general lookup below.
		return obtenerComprobantesConfigurados(Collections.singleton(idTipoOperacion), filtrosDeValor, orderField, ascendingOrder, firstResult, maxResults);
	}

	@Override
	public PaginatedResult<Valor> obtenerComprobantesConfigurados(Set<Long> idsTipoOperacion,Map<String, Object> filtrosDeValor,
			String orderField, Boolean ascendingOrder, int firstResult, int maxResults) {

		PaginatedResult<Valor> values = new PaginatedResult<Valor>(0L, new ArrayList<Valor>());
		try {
			List<TipoOperacion> tiposOperacion = new ArrayList<>();
			Set<TipoValor> tiposValor = new HashSet<>();

			// Each operation type is loaded by id and its allowed tipos valor are merged into one
			// set, so a tipo valor shared by several operation types counts once.
			idsTipoOperacion.forEach(idTipoOperacion -> {
				TipoOperacion tipoOperacion  =  tipoOperacionManager.findById(idTipoOperacion);
				tiposOperacion.add(tipoOperacion);
				tiposValor.addAll(tipoOperacionManager.getTiposValorPermitidos(tipoOperacion));
			});

			List<CambioEstado> cambiosEstado =  this.circuitoEstadosManager.find("tipoOperacion.id", idsTipoOperacion);
			if(tiposValor.isEmpty() && cambiosEstado.isEmpty()) {
				logger.warn("No se encontraron cambios de estado para levantar valores configurados ni tipos de valores permitidos, no se devuelve información.");
				return values;
			}
			if(!cambiosEstado.isEmpty()) {
				// Groups the origin state ids by the tipo valor of each change's subtype; a change
				// with no origin state adds null to the set. Example: changes (TV 10, origin 3),
				// (TV 10, none) and (TV 11, origin 3) give {10: {3, null}, 11: {3}}.
				Map<Long, Set<Long>> estadosOrigenPorTipoValor = 	cambiosEstado.stream()
						.collect(Collectors.groupingBy(cambioEstado -> {return cambioEstado.getSubTipoValor().getTipoValor().getId();},
										Collectors.mapping(
											cambioEstado -> {
												return cambioEstado.getEstadoOrigen() != null ? cambioEstado.getEstadoOrigen().getId() : null;
											},Collectors.toSet())));
				List<Long> idsValores = ((IValoresDAO) getDao()).findIdsValoresPorEstadosOrigen(estadosOrigenPorTipoValor, filtrosDeValor,orderField, ascendingOrder);	
				values = this.getPage(idsValores,orderField, ascendingOrder, firstResult, maxResults, (BaseImmutableDAO<Long, Valor>) getDao());
			} else if(!tiposValor.isEmpty()) {
				logger.warn("No se encontraron cambios de estado para levantar valores configurados, se procede a buscar por tipo valor configurado.");
				List<Long> idsValores = ((IValoresDAO) getDao()).findIdsValoresPorTiposValorConfigurados(tiposValor, filtrosDeValor,orderField, ascendingOrder);
				values = this.getPage(idsValores,orderField, ascendingOrder,firstResult, maxResults, (BaseImmutableDAO<Long, Valor>) getDao());
			}
		} catch (WrongClassException ex) {
			throw new RuntimeException("Error de configuración, tipo valor no configurado para el tipo de operacion." + ex.getMessage());
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return values;
	}


	@Override
	public PaginatedResult<ComprobanteTransportistaDTO> obtenerComprobantesTransportista(Map<String, Object> filters,
			PaginationConstraints pagination) {
		// The ids of all matching valores are fetched first; only the requested slice is then
		// loaded as DTOs.
		List<Long> ids = ((IValoresDAO) getDao()).findIdsValoresTransportista(filters);
		return getPageResults(filters, ids, pagination);
	}

	private PaginatedResult<ComprobanteTransportistaDTO> getPageResults(Map<String, Object> filters, List<Long> ids, PaginationConstraints pagination) {
		// An offset at or beyond the id count returns an empty page whose total is zero, not the
		// real count. Example: 25 ids with offset 30 give total 0 and no content.
		int total = ids.size();
		int offset = pagination.getFirstResult();
		if (total == TOTAL_NO_RESULTS || offset >= total) {
			return new PaginatedResult<>(pagination, TOTAL_NO_RESULTS, Collections.emptyList());
		}
		List<Long> pagedIds = getPagedIds(ids, pagination);
		List<ComprobanteTransportistaDTO> content =  ((IValoresDAO) getDao()).findValoresTransportista(filters, pagedIds);
		return new PaginatedResult<>(pagination, Long.valueOf(total), content);
	}

	private List<Long> getPagedIds(List<Long> ids, PaginationConstraints pagination) {
		int fromIndex = pagination.getFirstResult();
		// The end index is clamped to the list size. Example: 25 ids, first result 20, max 10 give
		// subList(20, 25). The sublist is a view backed by the id list.
		int toIndex = Math.min(fromIndex + pagination.getMaxResults(), ids.size());
		return  ids.subList(fromIndex, toIndex);
	}

	@Override
	public PaginatedResult<ComprobantesTransportistaJS> obtenerComprobantesTransportista(Map<String, Object> filtrosDeValor,
			int firstResult, int maxResults) {

		// This overload passes every matching id with the offset and size to the DAO, which builds
		// the paged result.
		List<Long> idsValores = ((IValoresDAO) getDao()).findIdsValoresTransportista(filtrosDeValor);

		return  ((IValoresDAO) getDao()).findValoresConDetalleTransportista(filtrosDeValor ,idsValores, firstResult, maxResults);

	}

	@Override
	public void eliminarItemsValorInvalidos(Valor valor) {
		// Invalid items are collected first and removed afterwards, since removing while iterating
		// the item collection would throw ConcurrentModificationException.
		final List<ItemValor> itemsABorrar = new ArrayList<ItemValor>();
		for (ItemValor iv : valor.getItemsValor()) {
			if (!itemValorManager.isValid(iv)) {
				itemsABorrar.add(iv);
			}
		}
		valor.removeAllItemValor(itemsABorrar);
	}

	@Override
	public void eliminarConceptosVacios(Valor valor) {
		List<ValorConcepto> vcAEliminar = new ArrayList<ValorConcepto>();
		for (ValorConcepto vc : valor.getValoresConcepto()) {
			if (BigDecimalUtils.zero(vc.getMontoOrCero()) ) {
				vcAEliminar.add(vc);
			}
		}
		valor.getValoresConcepto().removeAll(vcAEliminar);
	}

	@Override
	public void eliminarConceptosVaciosNoPrincipal(Valor valor) {
		List<ValorConcepto> vcAEliminar = new ArrayList<ValorConcepto>();
		for (ValorConcepto vc : valor.getValoresConcepto()) {
			if ((!vc.getSubTipoValorCpto().getPrincipal()) && BigDecimalUtils.zero(vc.getMontoOrCero()) ) {
				vcAEliminar.add(vc);
			}
		}
		valor.getValoresConcepto().removeAll(vcAEliminar);
	}

	@Override
	public void eliminarPrototiposVacios(Valor valor) {
		//NO-NPE:
		try {
			// A failing initialization is ignored so empty-prototype removal still runs on
			// whatever collection the valor holds.
			initialize(valor, valor.getDatosAdicionales());
		} catch (Exception exc) {
			/*Se ignora: la inicialización puede fallar si no existen
			 datos adicionales.*/
		}
		// Removes empty prototype data from the valor and then from each of its items.
		prototipoCoreManager.eliminarDatosAdicionalesVacios(valor.getDatosAdicionales());
		for (ItemValor itemValor : valor.getItemsValor()) {
			//NO-NPE:
			try {
				initialize(itemValor, itemValor.getDatosAdicionales());
			} catch (Exception exc) {
				/*Se ignora, igual que para los datos adicionales del Valor.*/
			}
			prototipoCoreManager.eliminarDatosAdicionalesVacios(itemValor.getDatosAdicionales());
		}
	}



	/**
	 * Normaliza un número de comprobante al formato 0000-00000000 cuando
	 * viene con guión o sólo con dígitos. En otro caso, si se pide, le
	 * antepone un comodín "%" para búsquedas.
	 */
	@Override
	public String normalizarNumeroComprobante(String nroCpbte, boolean agregarComodinParaBusquedas) {
		// Example traces: "0001-00000123" is returned as is; "12-345" matches the hyphen form and
		// becomes "0012-00000345"; "123456789012" matches the digits-only form and becomes
		// "1234-56789012". "12345-1" matches neither, so with the wildcard flag it becomes
		// "%12345-1", and without it it is returned unchanged.
		String numeroComprobante = nroCpbte;

		String regexRightFormat = "^([0-9]{4})\\-([0-9]{8})$";
		String regexConGuion = "^([0-9]{1,4})\\-([0-9]{1,8})$";
		String regexSoloNumeros = "^([0-9]{4})([0-9]{8})$";

		// Null and already well-formed numbers skip all work and are returned as given.
		if (nroCpbte != null && !nroCpbte.matches(regexRightFormat)) {
			boolean matchesConGuion = nroCpbte.matches(regexConGuion);
			boolean matchesSoloNumeros = nroCpbte.matches(regexSoloNumeros);
			// The hyphen form is tested first; a string cannot match both forms, since one has a
			// hyphen and the other does not.
			String regexMatched = matchesConGuion ? regexConGuion : (matchesSoloNumeros ? regexSoloNumeros : null);

			if (matchesConGuion || matchesSoloNumeros) {
				final DecimalFormat numberFormatter = (DecimalFormat) NumberFormat.getInstance();
				// Group 1 is the point of sale part and group 2 the number; each is parsed as a
				// Long and padded with leading zeros through the patterns "0000" and "00000000".
				String ce = nroCpbte.replaceAll(regexMatched, "$1");
				numberFormatter.applyPattern("0000");
				String ce4 = numberFormatter.format( new Long(ce));
				String nro = nroCpbte.replaceAll(regexMatched, "$2");
				numberFormatter.applyPattern("00000000");
				String nro8 = numberFormatter.format( new Long(nro));
				numeroComprobante = new StringBuilder(ce4).append("-").append(nro8).toString();
			} else if (nroCpbte.length() > 0 && agregarComodinParaBusquedas)
				numeroComprobante = new StringBuilder("%").append(nroCpbte).toString();
		}
		return numeroComprobante;
	}

	@Override
	public void fillItemValorPedido(ItemValor itemValor) {
		// Loads the remito and factura of the item's pedido; a null item or one without a pedido
		// is left alone.
		if (itemValor != null && itemValor.getItemValorPedido() != null) {
			final ItemValorPedido ivp = itemValor.getItemValorPedido();
			initialize(ivp, ivp.getRemito());
			initialize(ivp, ivp.getFactura());
		}
	}


	@Override
	public boolean validarImporteMaximo(Valor valor, BigDecimal importeMaximo) {
		// A limit that is not positive turns the check off. Otherwise the gross total may equal
		// the limit but not exceed it. Example: limit 1000 with total 1000 passes; 1000.01 fails.
		if (BigDecimalUtils.positive(importeMaximo)) {
			/*
			 * Verificar siempre el total bruto del comprobante
			 */
			return BigDecimalUtils.notBiggerThan(valor.getTotalBruto(), importeMaximo);
		}
		return true;
	}

	@Override
	public void setValorItems(Valor valor) {
		// Points every item back to the valor, for example after items were built or replaced
		// outside the valor.
		for (ItemValor iv : valor.getItemsValor()) {
			iv.setValor(valor);
		}
	}

	public void grabarDatosAdicionalesItemValor(Valor valor) throws ValidationException {
		// Saves each prototype data entry of each item one by one; the items must already be
		// persisted.
		for (ItemValor iv : valor.getItemsValor()) {
			for (PrototipoDatoAdicional pda : iv.getDatosAdicionales()) {
				prototipoCoreManager.getPrototipoDatoAdicionalManager().save(pda);
			}
		}
	}

	/**
	 * Crea una instancia Valor en base a la clase asociada al tipo de valor.
	 */
	private Valor instanciarValorSegunTipo(TipoValor tipoValor) {
		// Chooses the Valor subclass from the DAO's discriminator map. A discriminator that is
		// neither 0 nor the tipo valor's own id is tried first, then the id. Example: id 40 with
		// discriminator 15 tries 15 and then 40; id 40 with discriminator 0 or 40 tries only 40.
		Valor valor = null;
		if (!tipoValor.getDiscriminador().equals(0L) && !tipoValor.getId().equals(tipoValor.getDiscriminador())) {
			try {
				valor = getDao().getClassNewInstanceFromDiscriminator(tipoValor.getDiscriminador());
			} catch (Exception e) {
			}
		}
		// ya sea porque es 0 o porque no puede encontrar el discriminator en el map:
		if (valor == null) {
			try {
				valor = getDao().getClassNewInstanceFromDiscriminator(tipoValor.getId());
			} catch (Exception e) {
			}
		}
		// Al final si realmente no tiene clase mapeada debería tener discriminator = 0:
		if (valor == null && !tipoValor.getDiscriminador().equals(0L)) {
			// Error de configuración, ver sino el mapeo
			logger.error(new StringBuilder("Error de configuración: El discriminador del Tipo de Valor ")
					.append(tipoValor.getDescripcion()).append(" debería ser 0 ya que no existe un mapeo a una subclase específica.").toString());
		}

		// The id resolved to a subclass although the discriminator is 0, so the configuration
		// disagrees with the mapping and an error is logged; the instance found is still used.
		if (valor != null && tipoValor.getDiscriminador().equals(0L)) {
			logger.error(new StringBuilder("Error de configuración: El Tipo de Valor ")
					.append(tipoValor.getDescripcion()).append(" debería tener discriminador ").append(tipoValor.getId()).toString());
		}


		// Falling back to a plain Valor means creation never fails here, even for tipos valor
		// without a mapped subclass.
		if(valor == null) {
			valor = new Valor();
		}
		valor.setTipoValor(tipoValor);
		return valor;
	}

	@Override
	public void setTipoTransmision(Valor valor, Long idTipoTransmision) {
		// The transmission type is loaded by id; an unknown id sets null on the valor.
		final TipoTransmision tipoTransmision = tipoTransmisionManager.findById(idTipoTransmision);
		valor.setTipoTransmision(tipoTransmision);
	}

	/**
	 *
	 * @param valores 	Coleccion a usar
	 * @return 			Devuelve <Id Valor, cantidad de items> del valor
	 */
	@Override
	public Map<Long, Integer> countItemsPorValor(final Collection<? extends Valor> valores) {
		// Works on the valor ids; the result is keyed by id, not by Valor.
		return countItemsPorIdValor(getIds(valores));
	}

	/**
	 *
	 * @param idsValores 	Coleccion de ids a usar
	 * @return 			Devuelve <Id Valor, cantidad de items> del valor
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<Long, Integer> countItemsPorIdValor(final Collection<Long> idsValores) {
		// Returns null, not an empty map, for null or empty input; callers must check for null.
		if (idsValores == null || idsValores.isEmpty()) {
			return null;
		}

		final Map<Long, Integer> counts = new HashMap<Long, Integer>(idsValores.size());
		List<Object[]> countItems = getValoresDao().countItemsPorIdValor(idsValores);
		for (Object[] row : countItems) {
			// Each row is read as a BigInteger valor id in column 0 and a BigInteger item count in
			// column 1; valores without items have no entry in the map.
			counts.put(((BigInteger)row[0]).longValue(), ((BigInteger)row[1]).intValue());
		}

		return counts;
	}

	@Override
	public IBasicReadOnlyManager<TipoPedido> getTipoPedidoManager() {
		return this.tipoPedidoManager;
	}

	@Override
	public Collection<Valor> getComprobantesOrigen(Long idOperacion) {
		return ((IValoresDAO) getDao()).getComprobantesOrigen(idOperacion);
	}


	@Override
	public List<Valor> getStockWithThisFilters(List<Nodo> nodos, TipoOperacion tipoOperacion, Deposito depositoOri, Deposito depositoDes, TipoTransmision modoTransmision, List<Producto> productos, Date fGeneracionD, Date fGeneracionH, Date fTransmisionD, Date fTransmisionH, Date fRecepcionD,
			Date fRecepcionH, String nroRemito, String nroPedido, EstadoValor estadoValor) {
		// After the filtered query, every valor's items get their origin relations filled, one
		// call per valor.
		List<Valor> lista = getValoresDao().getStockWithThisFilters(nodos, tipoOperacion, depositoOri,depositoDes,modoTransmision,productos,fGeneracionD,fGeneracionH,
				fTransmisionD,fTransmisionH,fRecepcionD,fRecepcionH,nroRemito,nroPedido, estadoValor);

		for (Valor valor : lista) {
			itemValorManager.fillItemsValorRelacionOrigen(valor.getItemsValor());
		}

		return lista;
	}


	@Override
	public String getLetraFactura(SituacionIVA situacionIVAPropia, SituacionIVA situacionIVACliente, Valor valorAnulado) {
		// Null IVA situations become null codes, which the string overload then rejects with an
		// exception.
		String ivaPropio = situacionIVAPropia != null ? situacionIVAPropia.getCodigoExterno() : null;
		String ivaCliente = situacionIVACliente != null ? situacionIVACliente.getCodigoExterno() : null;

		return getLetraFactura(ivaPropio, ivaCliente, valorAnulado);
	}

	@Override
	public String getLetraFactura(String ivaPropio, String ivaCliente, Valor valorAnulado) {
		// Example traces: own "I" with client "I" gives "A", except that when the voided valor is
		// marked voided and its letter is not "A" the result is "B". Own "I" with client "M" gives
		// "A", and with any other client "B". Own "M", "E" or "N" gives "C". Own null, "C" or "S"
		// throws. Any other own code returns null.
		if ("I".equals(ivaPropio)) {
			// Dependiendo de que el cliente sea "Responsable Inscripto" puede ser factura A o B.
			// Si es anulación y la factura original anulada es diferente a A, devolvemos B:
			if ("I".equals(ivaCliente)) {
				if (valorAnulado != null && valorAnulado.isAnulado()) {
					String letraValorAnulado = valorAnulado.getLetraFactura();
					if (!"A".equals(letraValorAnulado)) {
						return "B";
					} else {
						return "A";
					}
				}
				return "A";
			} else if ("M".equals(ivaCliente)) {
				return "A";
			} else {
				return "B";
			}
		} else if ("M".equals(ivaPropio) || "E".equals(ivaPropio) || "N".equals(ivaPropio)) {
			// "Exento" y "Monotributo":
			return "C";

		} else if (ivaPropio == null || "C".equals(ivaPropio) || "S".equals(ivaPropio)) {
			throw new UnsupportedOperationException("Situación de IVA incorrecta. No se puede realizar esta operación sin definir la Condición de IVA del nodo o siendo Consumidor Final.");
		}

		return null;
	}

	@Override
	public PaginatedResult<Valor> obtenerValoresPorFiltros(Set<TipoValor> tiposValores, Map<String, Object> filtrosDeValor, String orderField, Boolean ascendingOrder, int firstResult, int maxResults) {
		// The DAO finds the ids of valores of the given tipos that match the filters; getPage then
		// loads only the requested slice.
		List<Long> idsValores = ((IValoresDAO) getDao()).findIdsValoresPorTiposValorConfigurados(tiposValores, filtrosDeValor,orderField, ascendingOrder);
		return this.getPage(idsValores,orderField, ascendingOrder, firstResult, maxResults, (BaseImmutableDAO<Long, Valor>) getDao());
	}

	@Override
	public PaginatedResult<Valor> obtenerValoresExistentes(List<Valor> valores, String orderField, Boolean ascendingOrder, int firstResult, int maxResults) {
		// The criteria come from the given valores; the filter map is null, so the criteria alone
		// select the ids.
		List<Long> idsValores = ((IValoresDAO) getDao()).findIdsValoresByExpression(getValoresDao().createCriteriaValoresExistentes(valores), null, orderField, ascendingOrder);
		return this.getPage(idsValores, orderField, ascendingOrder, firstResult, maxResults, (BaseImmutableDAO<Long, Valor>) getDao());
	}

	/**
	 * Calcula el monto sin IVA
	 *
	 * @param montoConIva Monto con IVA
	 * @param tipoAlicuotaIva Alicuota de referencia
	 * @param idNodo Nodo de referencia
	 * @return BigDecimal con el monto sin IVA
	 */
	@Override
	public BigDecimal calcularMontoSinIva(final BigDecimal montoConIva,
			final TipoAlicuotaIva tipoAlicuotaIva, final Long idNodo, int decimales, int roundingMode) {

		// When the amount, rate type or node id is null, or the node is not found, the amount with
		// IVA is returned unchanged.
		BigDecimal retencionIva = montoConIva;

		if (montoConIva != null && tipoAlicuotaIva != null &&  idNodo != null) {
			Nodo node = nodoManager.findById(idNodo);
			if (node != null) {

				// The IVA rate configured for this node and rate type removes the tax and rounds
				// with the given scale and rounding mode.
				final NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = ((IProductoManager<?, ?>) productoManager).getNodoPorTipoAlicuotaIva(tipoAlicuotaIva, node);
				retencionIva = nodoPorTipoAlicuotaIva.getMontoSinIva(montoConIva, decimales, roundingMode);
			}
		}

		return retencionIva;
	}

	/**
	 * Metodo que verifica si los valores que se quieren crear ya existen,
	 * de ser asi el mismo devolvera los existentes, para que el usuario luego decida su resolucion
	 */

	@Override
	public Collection<Valor> obtenerValoresDuplicadosExistentes(List<Valor> valoresACrear) throws ValidationException {
		// Only valores with a tipo valor, creation node, external code and order are checked for
		// duplicates; if none qualify the result is an empty list and no query runs.
		List<Valor> valoresFiltrados = valoresACrear.stream().filter(valor -> valor.getTipoValor()!=null && valor.getNodoCreacion() != null && valor.getCodigoExterno() != null && valor.getOrden() != null).collect(Collectors.toList());
		if(valoresFiltrados.isEmpty())
			return Collections.emptyList();

		// Constraints ordered by fechaEmision, used only to feed the page arguments of
		// obtenerValoresExistentes.
		PaginationConstraints pagination = new PaginationConstraints(null, 1, "fechaEmision", "fechaEmision", null);

		// The returned collection is that single page of existing matches, not every match beyond
		// it.
		PaginatedResult<Valor> valoresExistentes = this.obtenerValoresExistentes(valoresFiltrados, pagination.getOrderField(), pagination.getAscendingOrder(), pagination.getFirstResult(), pagination.getMaxResults());

		return valoresExistentes.getResults();
	}

	@Override
	public PaginatedResult<Valor> findByExpressionPaginated(Map<String, Object> map, PaginationConstraints pagination) {
		// Ids come first in the requested order and getPage loads the entities of the requested
		// slice only.
		List<Long> idsElementosEncontrados = this.getDao().findIdsByExpression(map,
				pagination.getOrderField(), pagination.getAscendingOrder());
		return this.getPage(idsElementosEncontrados, pagination.getOrderField(),
				pagination.getAscendingOrder(),	pagination.getFirstResult(),
				pagination.getMaxResults(), this.getDao());
	}

	/**
	 * Este metodo se encarga de buscar todos los convenios asociados a cada <code>Valor</code>
	 * cuando el <code>Valor</code> puede ser una factura o algun otro comprobante que
	 * se relaciona con la operacion.
	 * Este metodo devuelve un <code>Map</code>
	 * con cada <code>Valor</code> y en cada uno, la lista con los {@link Convenio} asociados al mismo.
	 *
	 * @param comprobantes - Coleccion con los {@link Valor} que se van a escanear en busca de
	 * 	los {@link Convenio} asociados.
	 * @param idsTipoValoresConvenios - Lista con todos los IDs del {@link TipoValor} que representan a los convenios que se pueden buscar.
	 * @return Devuelve un <code>Map</code> con cada <code>Valor</code> y en cada uno, la lista
	 * 	con los {@link Convenio} asociados al mismo.
	 */
	@Override
	public Map<Valor, List<Convenio>> buscarConveniosDelComprobante(
			final Collection<Valor> comprobantes, final List<Long> idsTipoValoresConvenios) {

		// A LinkedHashMap is returned even for null or empty input, so callers always get an
		// ordered, non-null map.
		Map<Valor, List<Convenio>> mapComprobanteConvenios = new LinkedHashMap<>();

		if (CollectionUtils.isEmpty(comprobantes)) {
			return mapComprobanteConvenios;
		}
		final Map<String, Object> filtrosPorComprobante = map(
				"comprobante", comprobantes,
				"tipoValor.id", idsTipoValoresConvenios);

		// One query fetches the valores of the given tipo valor ids linked to any of the
		// comprobantes.
		final List<Valor> convenios = find(filtrosPorComprobante);

		final Map<Long, List<Convenio>> conveniosPorComprobanteId = convenios.stream()
				.filter(valor -> (valor != null && valor.getComprobante() != null))
				.filter(valor -> {
					boolean esConvenio = (valor instanceof Convenio);
					if (!esConvenio) {
						final Valor valorComprobante = valor.getComprobante();
						logger.warn(new StringBuilder("Valor ").append(valor.getId())
								.append(" asociado al comprobante ")
								.append(valorComprobante.getId())
								.append(" no es un Convenio (tipoValor=")
								.append(valor.getTipoValor() != null ? valor.getTipoValor().getId() : "null")
								.append(")").toString());
					}
					return esConvenio;
				})
				.map(valor -> (Convenio)valor)
				.collect(Collectors.groupingBy(convenio -> convenio.getComprobante().getId()));

		// Agreements are ordered by orden with nulls last, ties broken by id. Example: orders 2,
		// null, 1 come out as 1, 2, null.
		final Comparator<Valor> comparator = Comparator.comparing(Valor::getOrden,
				Comparator.nullsLast(Comparator.naturalOrder()))
				.thenComparing(BasicId::getId);

		// Every comprobante gets an entry, an empty list when it has no agreements. Comprobantes
		// that are equal keep the first list computed.
		mapComprobanteConvenios = comprobantes.stream().collect(Collectors.toMap(
				comp -> comp,
				comp -> conveniosPorComprobanteId.getOrDefault(comp.getId(), Collections.emptyList())
						.stream()
						.sorted(comparator)
						.collect(Collectors.toList()),
				(current, duplicate) -> current,
				// LinkedHashMap para conservar el orden de los comprobantes
				LinkedHashMap::new
			));

		return mapComprobanteConvenios;
	}
}
