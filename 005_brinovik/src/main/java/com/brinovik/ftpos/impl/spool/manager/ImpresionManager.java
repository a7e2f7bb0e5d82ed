/*
 * Turns sales operations into print jobs for the point-of-sale spool and moves those jobs through
 * numbered states. getImpresionesToSave builds one job per configured value, comprobante first. It
 * sizes copies from cached configuration plus entity and contract settings, and links the other
 * jobs to the comprobante job as their parent. saveImpresiones then persists the jobs that must
 * really print, possibly recording a customer mail event instead. Devices read their work through
 * getImpresiones, which merges routed and redirected job ids. The useOldSpool system property,
 * read once into a static flag, switches to the older ImpresionOperacion tables. Many methods
 * record failures with addException instead of throwing.
 */
package com.brinovik.ftpos.impl.spool.manager;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.dao.IImpresionDAO;
import com.brinovik.ftpos.spool.dao.impl.ImpresionesPendientes;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Cierre;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.MandatariaBase;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.NodoPorObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.ImpresionOperacion;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.NodoPorImpresion;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.spool.TipoValorTipoDispositivo;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.ValidationException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Persistence comes from SimpleManager, whose DAO getImpresionDAO casts to IImpresionDAO. The
 * collaborators below are set through setters, and the read-only managers are autowired.
 */
public class ImpresionManager extends SimpleManager<Impresion> implements IImpresionManager {

	/**
	 * Loads devices for getConfiguracion, and the redirect targets whose id a Cierre or a fiscal
	 * controller programming value keeps in its numeroResumen.
	 */
	private IDispositivoManager dispositivoManager;
	/**
	 * Resolves per-node entity settings: findByNode for the fallback chain in
	 * imprimeNodoPorEntidad, and fillNodoPorEntidad before the copy sums.
	 */
	private INodoPorEntidadManager nodoPorEntidadManager;
	/**
	 * Supplies the node manager (session node, parent nodes) and the operation manager used for
	 * rollbacks and motor events.
	 */
	private ICoreManager coreManager;
	/**
	 * Lists the active stations of a node in getAsignacion and loads a parent station by id.
	 */
	private IPuestoVentaManager puestoVentaManager;
	/**
	 * Session of the running station: gives the current station for new jobs and the session node
	 * for purges, pending counts and entity lookups.
	 */
	private ILocalSession localSession;
	
	/**
	 * Read-only access to the old-model ImpresionOperacion rows, used only when converting them in
	 * createConfigsFromOldModel.
	 */
	@Autowired
	IBasicReadOnlyManager<ImpresionOperacion> impresionOperacionManager;
	
	/**
	 * Read-only TipoOperaValor lookup; createConfigsFromOldModel loads the imprimible ones to
	 * validate each old row.
	 */
	@Autowired
	private IBasicReadOnlyManager<TipoOperaValor> tipoOperaValorManager;
	
	@Autowired
	private IBasicReadOnlyManager<TipoImpresion> tipoImpresionManager;

	/**
	 * Filled lazily by useOldSpool; null means the system property has not been read yet. Being
	 * static, one value holds for every instance, so changing the property later has no effect.
	 */
	private static Boolean USE_OLD_SPOOL;
	
	/**
	 * Old-spool configuration per operation type id. 1000 * 60 * 5 ms gives entries a five minute
	 * lifetime, so table edits can take that long to show.
	 */
	@Deprecated
	private final ExpirableCache<Long, List<ImpresionOperacion>> cacheImpresionesOperacion =
			new ExpirableCache<Long, List<ImpresionOperacion>>(1000 * 60 * 5);
	
	/**
	 * New-spool configuration per operation type id, with the same five minute lifetime.
	 * getConfiguraciones queries again whenever the cached list is missing or empty, so a type
	 * with no configuration reaches the database on every call.
	 */
	private final ExpirableCache<Long, List<NodoPorImpresion>> cacheNodoPorImpresiones =
			new ExpirableCache<Long, List<NodoPorImpresion>>(1000 * 60 * 5);

	/**
	 * Built lazily in envioMailReemplazaImpresionTipoOperacion; holds the operation type ids whose
	 * first print may be replaced by a customer mail.
	 */
	private List<Long> idsEnvioMailReemplazaImpresionTipoOperacion;

	/**
	 * Binds the generic manager to Impresion so that find, save and the DAO work on that entity.
	 */
	public ImpresionManager() {
		super(Impresion.class);
	}

	public void setDispositivoManager(IDispositivoManager dispositivoManager) {
		this.dispositivoManager = dispositivoManager;
	}
	/**
	 * @return the dispositivoManager
	 */
	public IDispositivoManager getDispositivoManager() {
		return dispositivoManager;
	}
	
	public INodoPorEntidadManager getNodoPorEntidadManager() {
		return nodoPorEntidadManager;
	}

	public void setNodoPorEntidadManager(
			INodoPorEntidadManager nodoPorEntidadManager) {
		this.nodoPorEntidadManager = nodoPorEntidadManager;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}
	
	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}

	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	/**
	 * Queues a raw job without a template version; see the next overload.
	 */
	@Override
	public boolean imprimir(PuestoVentaThin puestoVenta,SegUsuario usuario, ImpresionRaw config, byte[] raw, String text) {
		return imprimir(puestoVenta, usuario, config, raw, text, null);
	}
	
	/**
	 * Builds a job in queued state 2 for the station from the ImpresionRaw action, type and
	 * priority. It saves the job through the DAO and flushes, so the row exists before returning.
	 * Copies start at 0 because impreso reads the real count from the ImpresionRaw of the job's
	 * action when the job has no operation value. Save or flush failures are not caught here, so
	 * true is returned whenever nothing throws.
	 */
	@Override
	public boolean imprimir(PuestoVentaThin puestoVenta,SegUsuario usuario, ImpresionRaw config, byte[] raw, String text, Short versionPlantilla) {
		Impresion impresion = new Impresion();
		impresion.setPuestoVenta(puestoVenta);
		impresion.setAccion(config.getAccion());
		impresion.setRaw(raw);
		impresion.setPlantilla(text);
		impresion.setEstadoImpresion((short) 2);
		
		CommonDataProvider.getInstance().setCommonData(impresion);
		
		impresion.setTipoImpresion(config.getTipoImpresion());
		impresion.setPrioridad(config.getPrioridad());
		impresion.setCopias((short) 0);			
		impresion.setVersionPlantilla(versionPlantilla);

		getImpresionDAO().save(impresion);
		flush();
		
		return true;
	}
	
	
	
	/**
	 * Global parameter switch per value type, checked before any per-entity node setting.
	 */
	private boolean imprimeParametroPorTipoValor(TipoValor tipoValor) {
		return Parametro.getManagerInstance().getImpresion(tipoValor);
	}

	/**
	 * Tells whether the entity, or a more general entity above it, has a NodoPorEntidad for the
	 * session node with copies above zero. A plan falls back to its obra social and then to that
	 * obra social's mandataria. A card instalment falls back to its card, and any other entity
	 * gets a single lookup. Example: a plan with copies 0 whose obra social has no row at all
	 * returns false without reaching the mandataria.
	 */
	private boolean imprimeNodoPorEntidad(Entidad entidad, ILocalSession localSession) {
		boolean bPrint=false;
		NodoPorEntidad nodoPorEntidad = null;
		
		nodoPorEntidad = getNodoPorEntidadManager().findByNode(entidad, localSession.getNodoSesion());
		if (nodoPorEntidad!=null&&nodoPorEntidad.getCopias()!=null) {
			bPrint = nodoPorEntidad.getCopias().shortValue() > 0;
		}
		if (!bPrint) {
			//Si no está configurado para el Plan, intento con la O.S.
			if (entidad instanceof PlanObraSocial){
				nodoPorEntidad = null;
				entidad = ((PlanObraSocial)entidad).getObraSocial();
				nodoPorEntidad = getNodoPorEntidadManager().findByNode(entidad, localSession.getNodoSesion());				
				if (nodoPorEntidad!=null&&nodoPorEntidad.getCopias()!=null) {
					bPrint = nodoPorEntidad.getCopias().shortValue() > 0;
				}
				if (!bPrint && nodoPorEntidad != null) {
					//Si no está configurado para la O.S. intento con la mandataria
					MandatariaBase mandataria = ((NodoPorObraSocial)nodoPorEntidad).getMandataria();
					if (mandataria==null) {
						throw new IllegalArgumentException("Mandataria no configurada");
					}
					nodoPorEntidad = getNodoPorEntidadManager().findByNode(mandataria, localSession.getNodoSesion());
					if (nodoPorEntidad!=null&&nodoPorEntidad.getCopias()!=null) {
						bPrint = nodoPorEntidad.getCopias().shortValue() > 0;
					}
				}
			} else if (entidad instanceof TarjetaCuota){
				//si no está configurado para la cuota, lo intento con la tarjeta
				nodoPorEntidad = null;
				entidad = ((TarjetaCuota)entidad).getTarjeta();
				nodoPorEntidad = getNodoPorEntidadManager().findByNode(entidad, localSession.getNodoSesion());
				if (nodoPorEntidad!=null&&nodoPorEntidad.getCopias()!=null) {
					bPrint = nodoPorEntidad.getCopias().shortValue() > 0;
				}
			}
		}
		return bPrint;
	}
	
	/**
	 * getImpresionesToSave delegates here when useOldSpool is on. The method caches the
	 * ImpresionOperacion rows of the operation type, indexes them by value type, and makes one job
	 * per value whose type has a row. Each job takes its type and priority from that row and its
	 * copies from obtenerCopiasConfiguracion. The comprobante job receives the operation-level
	 * extra copies at the end.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public List<Impresion> getImpresionesToSaveOld(Operacion operacion, ILocalSession localSession) {
		List<ImpresionOperacion> listConfig = cacheImpresionesOperacion.get(operacion.getTipoOperacion().getId());
		if (listConfig == null) {
			listConfig = getImpresionDAO().getImpresionOperacion(operacion.getTipoOperacion());
			cacheImpresionesOperacion.put(operacion.getTipoOperacion().getId(), listConfig);
		}
		
		//cargar configuracion en hash table
		Hashtable<TipoValorBase, ImpresionOperacion> cache = new Hashtable<TipoValorBase, ImpresionOperacion>();
		for (ImpresionOperacion config : listConfig) {
			cache.put(config.getTipoValor(), config);
		}
		
		List<Impresion> impresiones = new ArrayList<Impresion>();
		final OperacionValor[] operacionesValor = operacion.getOperacionesValor().toArray(new OperacionValor[0]);
		//operaciones valor ordenadas con el comprobante primero para referenciar a las demas desde el primer elemento (comprobante)
		Arrays.sort(operacionesValor, new Comparator<OperacionValor>(){
			@Override
			public int compare(OperacionValor o1, OperacionValor o2) {
				if(o1.getComprobante() && !o2.getComprobante()) return -1;
				if (o2.getComprobante() && !o1.getComprobante()) return 1;
				return 0;
			}
		});

		// Because of the sort, this is already set when the other values are reached. It stays
		// null if the comprobante type has no row, which leaves those jobs without a parent.
		Impresion impresionComprobante = null;
		for (int i = 0; i < operacionesValor.length; i++) {
			Valor valor = operacionesValor[i].getValor();			
			ImpresionOperacion config = cache.get(valor.getTipoValor());
			
			//si la operacion valor no corresponde a un tipo valor configurado para impresion
			//no lo agregamos a las impresiones a encolar
			if (config != null) {
				Impresion impresion = new Impresion();
				//si es comprobante
				if (operacionesValor[i].getComprobante()) {
					//lo guardamos para referenciarlo desde los
					//no fiscales como impresion padre
					impresionComprobante = impresion;
				} else {
					//si es un valor no fiscal pero es un abono por tarjeta, vemos si imprime
					if (valor.getDispositivoImpresion()==null){
						// On this path, values without a print device get no job at all. The same
						// holds for every non-comprobante value when the operation does not print
						// non-fiscal ones.
						continue;
					}
					
					if (!operacion.isImprimeNoFiscales()) {
						continue;
					}

					boolean bPrint = imprimeParametroPorTipoValor(valor.getTipoValor());
					if (!bPrint) {
						bPrint = imprimeNodoPorEntidad(valor.getEntidad(), localSession);
					}
					
					//lo pongo como padre de la impresión
					impresion.setPadre(impresionComprobante);
				}
				//cargar datos de configuracion valida y vincular con operacion valor correspondiente para tener la referencia
				impresion.setOperacionValor(operacionesValor[i]);
				impresion.setPuestoVenta(localSession.getPuestoVenta());
				impresion.setEstadoImpresion((short) 2);
				impresion.setTipoImpresion(config.getTipoImpresion());
				// An operation-level priority overrides the configured one.
				impresion.setPrioridad(operacion.getPrioridad() == null ? config.getPrioridad() : operacion.getPrioridad());
				CommonDataProvider.getInstance().setCommonData(impresion);

				// One DAO query per job, matching the job's print type, operation type and value
				// type.
				short cantidadCopias = obtenerCopiasConfiguracion(impresion);
				// A concomitant invoice prints one copy fewer: configured copies 2 become 1.
				if (valor instanceof Factura) {
					Factura factura = (Factura) valor;
					if (factura.isConcomitante()) {
						cantidadCopias--;
					}
				}
				impresion.setCopias(cantidadCopias);			

				//inicializar realizadas en cero
				impresion.setRealizadas((short) 0);
				
				// Closings and fiscal controller programming go to the device whose id is stored
				// as text in numeroResumen. With no id the value gets no job, and a non-numeric id
				// throws NumberFormatException out of this method.
				if (valor instanceof Cierre ||
						operacionesValor[i].getOperacion().getTipoOperacion().getId().longValue() == TipoOperacionBase.ID_PROGRAMAR_CONTROLADOR_FISCAL) {
					//obtener id de dispositivo donde guardamos la informacion de red
					//y asignar a la impresion para redirigir
					String idDispositivo = valor.getNumeroResumen();
					if(idDispositivo == null || idDispositivo.length() < 1) continue;
					Dispositivo dispositivo = getDispositivoManager().findById(Long.valueOf(idDispositivo));
					impresion.setDispositivoRedireccionado(dispositivo);
				}
				impresiones.add(impresion);
			}
		}
		
		// Added after the loop because calcularCantidadCopias depends on the whole operation, not
		// on one value.
		if (impresionComprobante != null) {
			impresionComprobante.setCopias((short) (impresionComprobante.getCopias() + calcularCantidadCopias(operacion)));
		}		

		return impresiones;
		
	}
	/**
	 * Builds the unsaved jobs for an operation under the new spool model. Each value with a
	 * matching non-copy NodoPorImpresion gets an original job, plus an extra job when a copy
	 * configuration also matches. Values are sorted comprobante first so later jobs can point at
	 * the comprobante job as parent. saveImpresiones decides which returned jobs are actually
	 * saved.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public List<Impresion> getImpresionesToSave(Operacion operacion, ILocalSession localSession) {

		if (useOldSpool()) {
			return getImpresionesToSaveOld(operacion, localSession);
		}

		List<Impresion> impresiones = new ArrayList<Impresion>();
		final OperacionValor[] operacionesValor = operacion.getOperacionesValor().toArray(new OperacionValor[0]);
		//operaciones valor ordenadas con el comprobante primero para referenciar a las demas desde el primer elemento (comprobante)
		Arrays.sort(operacionesValor, new Comparator<OperacionValor>(){
			@Override
			public int compare(OperacionValor o1, OperacionValor o2) {
				if(o1.getComprobante() && !o2.getComprobante()) return -1;
				if (o2.getComprobante() && !o1.getComprobante()) return 1;
				return 0;
			}
		});

		// True only for electronic-emission operation types whose comprobante is neither temporal
		// nor pending. Such comprobante jobs are parked in state 6 until
		// actualizarImpresionesDependientes finds the authorization data and queues them again.
		boolean tipoEmisionELECTRONICA = operacion.getTipoOperacion().isTipoEmisionELECTRONICA()
				&& !operacion.getComprobante().isEstadoTEMPORAL() && !operacion.getComprobante().isEstadoPENDIENTE();
		Impresion impresionComprobante = null;
		// Job that receives the operation-level extra copies. It starts as the comprobante
		// original and is replaced by the comprobante copy job when a copy configuration produces
		// one.
		Impresion impresionComprobanteParaCopias = null;
		for (OperacionValor ov : operacionesValor) {
			Valor valor = ov.getValor();
			NodoPorImpresion config = buscarConfiguracion(operacion.getTipoOperacion(), valor.getTipoValor(), localSession.getPuestoVenta(), false);
			
			//si la operacion valor no corresponde a un tipo valor configurado para impresion
			//no lo agregamos a las impresiones a encolar
			if (config != null) {
				// crearImpresion returns null when the configuration's condition fails, when it
				// allows no prints, or when a redirected value has no device id. In that case
				// neither an original nor a copy job is made for this value.
				Impresion impresion = crearImpresion(operacion, ov, localSession, config);
				if (impresion != null) {
					// Unlike the old path, the job is added before the non-fiscal checks below.
					// Those checks only skip the parent link and the copy job, not the original
					// job.
					impresiones.add(impresion);
					//si es comprobante
					if (ov.getComprobante()) {
						//lo guardamos para referenciarlo desde los
						//no fiscales como impresion padre
						impresionComprobante = impresion;
						impresionComprobanteParaCopias = impresion;
						if (tipoEmisionELECTRONICA)
							impresionComprobante.setEstadoImpresion((short) 6);				
					} else {
						//si es un valor no fiscal pero es un abono por tarjeta, vemos si imprime
						if (valor.getDispositivoImpresion() == null){
							continue;
						}

						if (!operacion.isImprimeNoFiscales()) {
							continue;
						}

						boolean bPrint = imprimeParametroPorTipoValor(valor.getTipoValor());
						if (!bPrint) {
							bPrint = imprimeNodoPorEntidad(valor.getEntidad(), localSession);
						}

						//lo pongo como padre de la impresión
						impresion.setPadre(impresionComprobante);

					}

					// Second lookup with esCopia true; a match yields a separate job sized by the
					// copy configuration.
					NodoPorImpresion configCopias = buscarConfiguracion(operacion.getTipoOperacion(), valor.getTipoValor(), localSession.getPuestoVenta(), true);
					if (configCopias != null) {
						Impresion impresionCopias = crearImpresion(operacion, ov, localSession, configCopias);
						if (impresionCopias != null){
							//Si es comprobante, entonces se debe sumar a la sumatoria de copias
							if (ov.getComprobante()) {
								impresionComprobanteParaCopias = impresionCopias;
							}else{								
								if(impresionCopias != null){
									// Non-comprobante copy jobs get the per-value coupon extras at
									// once. Example: a copy configuration of 2 prints gives copias
									// 1, and an entity with copiaCupon 2 brings it to 3.
									impresionCopias.setCopias((short) (impresionCopias.getCopias() + calcularCantidadCopiasCupon(valor, operacion)));
								}
							}

							impresiones.add(impresionCopias);
							//lo pongo como padre de la impresión
							impresionCopias.setPadre(impresionComprobante);
						}
					}
				}
			}
		}

		// Example: a comprobante configured with 3 prints has copias 2. Two entities with copia 1
		// each add 2, so the job ends with copias 4, and impreso marks it printed after the fifth
		// print.
		if (impresionComprobanteParaCopias != null) {
			impresionComprobanteParaCopias.setCopias((short) (impresionComprobanteParaCopias.getCopias() + calcularCantidadCopias(operacion)));
		}

		return impresiones;

	}

	/**
	 * Returns the cached configurations of the operation type. When the cache has nothing, it
	 * queries the DAO with the current node's parent nodes. The list order decides which entry
	 * buscarConfiguracion picks when no entry names the station.
	 */
	private List<NodoPorImpresion> getConfiguraciones(TipoOperacion tipoOperacion) {
		List<NodoPorImpresion> listConfig = cacheNodoPorImpresiones.get(tipoOperacion.getId());
		if (CollectionUtils.isEmpty(listConfig)) {
			listConfig = getImpresionDAO().getNodosPorImpresion(tipoOperacion, coreManager.getNodoManager().getParentNodes());
			cacheNodoPorImpresiones.put(tipoOperacion.getId(), listConfig);
		}
		return listConfig;
	}

	/**
	 * Builds one unsaved queued job (state 2) for a value from a NodoPorImpresion, or returns
	 * null. A present condition must hold for the whole operation. Because impresiones counts the
	 * original, copias is impresiones minus 1, and one fewer for a concomitant invoice: 3 prints
	 * give copias 2, or 1 when concomitant. Priority falls back to 10 when the operation has none.
	 */
	private Impresion crearImpresion(Operacion operacion, OperacionValor operacionValor, ILocalSession localSession, NodoPorImpresion config) {
		if (config.getCondicion() != null) {
			if (!cumpleCondicion(operacion, config)) return null;
		}
		if (config.getImpresiones() != null && config.getImpresiones() > 0) {
			Impresion impresion = new Impresion();
			//cargar datos de configuracion valida y vincular con operacion valor correspondiente para tener la referencia
			impresion.setOperacionValor(operacionValor);
			impresion.setPuestoVenta(localSession.getPuestoVenta());
			impresion.setEstadoImpresion((short) 2);

			impresion.setTipoImpresion(config.getTipoImpresion());

			CommonDataProvider.getInstance().setCommonData(impresion);

			impresion.setPrioridad(operacion.getPrioridad() != null ? operacion.getPrioridad() : 10);

			short cantidadCopias = 0;
			//obtengo la cantidad de copias desde la configuración
			if (config.getImpresiones() != null && config.getImpresiones() > 0) {
				cantidadCopias = (short) (config.getImpresiones() - 1); // el 1° siempre es el ORIGINAL
			}
			Valor valor = operacionValor.getValor();
			if (valor instanceof Factura) {
				Factura factura = (Factura) valor;
				//Si es concomitante => se imprime un comprobante mas
				if (factura.isConcomitante()) {
					cantidadCopias--;
				}
			}
			impresion.setCopias(cantidadCopias);			

			//inicializar realizadas en cero
			impresion.setRealizadas((short) 0);

			// A closing or fiscal controller programming is redirected to the device whose numeric
			// id is in numeroResumen; a blank id returns null, so the value gets no job.
			if (valor instanceof Cierre ||
					operacionValor.getOperacion().getTipoOperacion().getId().longValue() == TipoOperacionBase.ID_PROGRAMAR_CONTROLADOR_FISCAL) {
				//obtener id de dispositivo donde guardamos la informacion de red
				//y asignar a la impresion para redirigir
				String idDispositivo = valor.getNumeroResumen();
				if(idDispositivo == null || idDispositivo.length() < 1) return null;
				Dispositivo dispositivo = getDispositivoManager().findById(Long.valueOf(idDispositivo));
				impresion.setDispositivoRedireccionado(dispositivo);
			}
			return impresion;
		}
		return null;
	}

	/**
	 * Evaluates the configuration's condition against the operation and the entities
	 * CondicionHelper extracts from it, using the global parameters and the node manager. A
	 * missing condition counts as met.
	 */
	private boolean cumpleCondicion(Operacion operacion, NodoPorImpresion config) {
		Condicion condicion = config.getCondicion();
		List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacion);
		if (condicion == null) {
			return true;
		}
		boolean valido = CondicionHelper.validaCondicion(condicion, Parametro.getManagerInstance(),
						entidadesOperacion, operacion, null, coreManager.getNodoManager());
		return valido;
	}

	/**
	 * Scans the list for entries of the value type with the requested copy flag. An entry bound to
	 * the given station is returned at once. Otherwise the first matching entry in list order is
	 * kept, whatever station it names. Example: with [A without station, B for station 7], station
	 * 7 gets B and station 9 gets A.
	 */
	private NodoPorImpresion buscarConfiguracion(TipoValor tipoValor, PuestoVentaThin puestoVenta, boolean esCopia, List<NodoPorImpresion> listConfig) {
		NodoPorImpresion config = null;
		for (NodoPorImpresion nxi : listConfig) {
			if (tipoValor.getId().equals(nxi.getTipoOperaValor().getTipoValor().getId())) {
				if (nxi.getEsCopia().equals(esCopia)) {
					//la configuración del puesto tiene prioridad; si no hay, se usa la primera encontrada
					if (nxi.getPuestoVenta() != null && puestoVenta.getId().equals(nxi.getPuestoVenta().getId())) {
						return nxi;
					}
					if (config == null) {
						config = nxi;
					}
				}
			}
		}
		return config;
	}

	/**
	 * Convenience form that loads the cached list for the operation type first.
	 */
	private NodoPorImpresion buscarConfiguracion(TipoOperacion tipoOperacion, TipoValor tipoValor, PuestoVentaThin puestoVenta, boolean esCopia) {
		List<NodoPorImpresion> listConfig = getConfiguraciones(tipoOperacion);
		return buscarConfiguracion(tipoValor, puestoVenta, esCopia, listConfig);
	}

	/**
	 * Reads old-model copies straight from the DAO, without going through the configuration cache.
	 */
	@Deprecated
	protected short obtenerCopiasConfiguracion(Impresion impresion) {
		OperacionValorBase operacionValor = impresion.getOperacionValor();
		
		ImpresionOperacion impresionOperacion = getImpresionDAO()
				.getImpresionOperacion(impresion.getTipoImpresion(), operacionValor.getOperacion().getTipoOperacion(), operacionValor.getValor().getTipoValor());
		return impresionOperacion.getCopias();
	}

	/**
	 * Extra comprobante copies for the whole operation, added on top of the configured ones. Each
	 * entity of the operation first gets its NodoPorEntidad for the session node. The temporary
	 * types listed below sum copiaTemporal, the two ignore-fiscal types add nothing, and every
	 * other type sums copia. Sales and credit notes accepted by operacionAplicaCopiasCC also add
	 * each applied contract's copies once.
	 */
	protected short calcularCantidadCopias(Operacion operacion) {
		short copias=0;
		short copiasNodoPorEntidad=0;
		short copiasContratoConvenio=0;
		int contratosDuplicadosOmitidos=0;
		List<String> entidadesConCopias = new ArrayList<String>();
		List<String> contratosConCopias = new ArrayList<String>();
		//Cálculo de copias de la impresion de comprobante con entidades
		List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacion);
		getNodoPorEntidadManager().fillNodoPorEntidad(entidadesOperacion, getCoreManager().getNodoManager().getNodoSesion());
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		//Distinguir: comprobante temporal | definitivo
		boolean estadoTemporalComprobante = operacion.getComprobante().isEstadoTEMPORAL();

		// These three types read copiaTemporal from the entity rows, whatever the comprobante's
		// own state.
		if (TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL.equals(idTipoOperacion) || TipoOperacion.ID_NOTA_DE_CREDITO_POS_TEMPORAL.equals(idTipoOperacion) || TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(idTipoOperacion)) {
			for (Entidad entidad : entidadesOperacion) {
				NodoPorEntidad nodoPorEntidad = entidad.getNodoPorEntidad();
				if (nodoPorEntidad!= null && nodoPorEntidad.getCopiaTemporal() != null && nodoPorEntidad.getCopiaTemporal() != 0) {
					copias = (short) (copias + nodoPorEntidad.getCopiaTemporal());
					copiasNodoPorEntidad = (short) (copiasNodoPorEntidad + nodoPorEntidad.getCopiaTemporal());
					entidadesConCopias.add(entidad.getNombre() + "(+" + nodoPorEntidad.getCopiaTemporal() + ")");
				}
			}
		}else if(!TipoOperacion.ID_IGNORAR_VENTA_FISCAL.equals(idTipoOperacion) && !TipoOperacion.ID_IGNORAR_ANULACION_FISCAL.equals(idTipoOperacion)){
				//Copias de entidades (nodo-por-entidad.copia)
				for (Entidad entidad : entidadesOperacion) {
					NodoPorEntidad nodoPorEntidad = entidad.getNodoPorEntidad();
					if (nodoPorEntidad!= null && nodoPorEntidad.getCopia() != null && nodoPorEntidad.getCopia() != 0) {
						copias = (short) (copias + nodoPorEntidad.getCopia());
						copiasNodoPorEntidad = (short) (copiasNodoPorEntidad + nodoPorEntidad.getCopia());
						entidadesConCopias.add(entidad.getNombre() + "(+" + nodoPorEntidad.getCopia() + ")");
					}
				}
			}else{
				//En el caso de anulaciones o ventas fiscales no agrego las copias de entidades
				copias = 0;
			}

		//Copias de contrato/convenio (contrato-convenio.copia / copiaTemporal)
		//Aplica solo a ventas y notas de crédito, con ticket o factura
		//Se deduplica por contrato.id: si varios ítems de convenio de la operación
		//pertenecen al mismo contrato, solo se cuenta UNA VEZ la copia de ese contrato,
		//para evitar sumar N × X al total.
		if (operacionAplicaCopiasCC(operacion)) {
			// Set.add returns false for an id already seen, which is how repeats are skipped.
			// Example: three items of one contract with copia 1 add 1, not 3, and count 2
			// omissions.
			Set<Long> contratosYaContados = new HashSet<Long>();
			for (Convenio convenio : operacion.getConvenios()) {
				for (ItemConvenio ic : convenio.getItemsConvenio()) {
					ContratoConvenio cc = ic.getContratoConvenioAplicado();
					if (cc == null) {
						continue;
					}
					if (!contratosYaContados.add(cc.getId())) {
						contratosDuplicadosOmitidos++;
						logger.debug("  Contrato " + getNombreContratoConvenio(cc) + " ya contado en esta operacion, se omite");
						continue;
					}
					// The temporal state comes from the comprobante, so every contract in the
					// operation uses the same field. A contract with only the other field set adds
					// nothing.
					boolean isTemporal = estadoTemporalComprobante;
					if (cc.getCopia() != null && cc.getCopia() != 0 && !isTemporal) {
						copias = (short) (copias + cc.getCopia());
						copiasContratoConvenio = (short) (copiasContratoConvenio + cc.getCopia());
						contratosConCopias.add(getNombreContratoConvenio(cc) + "(+" + cc.getCopia() + ")");
					} else if (cc.getCopiaTemporal() != null && cc.getCopiaTemporal() != 0 && isTemporal) {
						copias = (short) (copias + cc.getCopiaTemporal());
						copiasContratoConvenio = (short) (copiasContratoConvenio + cc.getCopiaTemporal());
						contratosConCopias.add(getNombreContratoConvenio(cc) + "(+" + cc.getCopiaTemporal() + ")");
					}
				}
			}
		}

		// Logs the entity part, the contract part and the skipped duplicates; the first two sum to
		// the returned total.
		logger.debug("calcularCantidadCopias: tipoOperacion=" + idTipoOperacion
				+ ", estadoComprobante=" + (estadoTemporalComprobante ? "TEMPORAL" : "DEFINITIVO")
				+ ", copiasNodoPorEntidad=" + copiasNodoPorEntidad
				+ ", copiasContratoConvenio=" + copiasContratoConvenio
				+ ", contratosDuplicadosOmitidos=" + contratosDuplicadosOmitidos
				+ ", total=" + copias);
		logger.debug("calcularCantidadCopias detalle: entidades=" + entidadesConCopias + ", contratos=" + contratosConCopias);

		return copias;
	}

	/**
	 * True only for the sale and credit note types listed: ticket or invoice, temporal or not,
	 * home-delivery variants included. Only these take contract copies in calcularCantidadCopias.
	 */
	private boolean operacionAplicaCopiasCC(Operacion operacion) {
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		if (!TipoOperacion.ID_VENTA_CON_TICKET_POS.equals(idTipoOperacion)
				&& !TipoOperacion.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS.equals(idTipoOperacion)
				&& !TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL.equals(idTipoOperacion)
				&& !TipoOperacion.ID_VENTA_CON_FACTURA_POS.equals(idTipoOperacion)
				&& !TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME.equals(idTipoOperacion)
				&& !TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS.equals(idTipoOperacion)
				&& !TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME.equals(idTipoOperacion)
				&& !TipoOperacion.ID_VENTA_CON_FACTURA_POS_TEMPORAL.equals(idTipoOperacion)
				&& !TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL.equals(idTipoOperacion)
				&& !TipoOperacion.ID_NOTA_DE_CREDITO_POS_TEMPORAL.equals(idTipoOperacion)
				&& !TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME_TEMPORAL.equals(idTipoOperacion)
				&& !TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(idTipoOperacion)
				&& !TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME.equals(idTipoOperacion)) {
			return false;
		}
		return true;
	}
	
	/* Copias para el impreso del cupon */
	protected short calcularCantidadCopiasCupon(Valor valor, Operacion operacion) {
		// Extra copies for a non-comprobante value's copy job, in the same shape as
		// calcularCantidadCopias with four differences. Entities come from the value alone, and
		// the fields are copiaCupon and copiaCuponTemporal. The contract part applies whenever the
		// value is a Convenio, with no operation-type filter. It is deduplicated within that
		// convenio and uses the value's own temporal state. Example: on a regular sale, an entity
		// of the value with copiaCupon 1 adds 1.
		short copiasCupon = 0;
		short copiasNodoPorEntidad=0;
		short copiasContratoConvenio=0;
		int contratosDuplicadosOmitidos=0;
		List<String> entidadesConCopias = new ArrayList<String>();
		List<String> contratosConCopias = new ArrayList<String>();
		List<Entidad> entidades = CondicionHelper.getEntidadesValor(valor);
		getNodoPorEntidadManager().fillNodoPorEntidad(entidades, getCoreManager().getNodoManager().getNodoSesion());
		Long idTipoOperacion = operacion.getTipoOperacion().getId();

		if (TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL.equals(idTipoOperacion) || TipoOperacion.ID_NOTA_DE_CREDITO_POS_TEMPORAL.equals(idTipoOperacion)|| TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(idTipoOperacion)) {
			for (Entidad entidad : entidades) {
				NodoPorEntidad nodoPorEntidad = entidad.getNodoPorEntidad();
				if (nodoPorEntidad!= null && nodoPorEntidad.getCopiaCuponTemporal() != null && nodoPorEntidad.getCopiaCuponTemporal() != 0) {
					copiasCupon = (short) (copiasCupon + nodoPorEntidad.getCopiaCuponTemporal());
					copiasNodoPorEntidad = (short) (copiasNodoPorEntidad + nodoPorEntidad.getCopiaCuponTemporal());
					entidadesConCopias.add(entidad.getNombre() + "(+" + nodoPorEntidad.getCopiaCuponTemporal() + ")");
				}
			}
		}else if(!TipoOperacion.ID_IGNORAR_VENTA_FISCAL.equals(idTipoOperacion) && !TipoOperacion.ID_IGNORAR_ANULACION_FISCAL.equals(idTipoOperacion)){
				for (Entidad entidad : entidades) {
					NodoPorEntidad nodoPorEntidad = entidad.getNodoPorEntidad();
					if (nodoPorEntidad!= null && nodoPorEntidad.getCopiaCupon() != null && nodoPorEntidad.getCopiaCupon() != 0) {
						copiasCupon = (short) (copiasCupon + nodoPorEntidad.getCopiaCupon());
						copiasNodoPorEntidad = (short) (copiasNodoPorEntidad + nodoPorEntidad.getCopiaCupon());
						entidadesConCopias.add(entidad.getNombre() + "(+" + nodoPorEntidad.getCopiaCupon() + ")");
					}
				}
			}else{
				copiasCupon = 0;
			}

		if(valor instanceof Convenio){
			Convenio convenio = (Convenio) valor;
			Set<Long> contratosYaContados = new HashSet<Long>();
			for (ItemConvenio ic : convenio.getItemsConvenio()) {
				ContratoConvenio cc = ic.getContratoConvenioAplicado();
				if (cc == null) {
					continue;
				}
				if (!contratosYaContados.add(cc.getId())) {
					contratosDuplicadosOmitidos++;
					logger.debug("Copias Cupón: contrato " + getNombreContratoConvenio(cc)
							+ " ya contado en este convenio, se omite");
					continue;
				}
				boolean isTemporal = valor.isEstadoTEMPORAL();
				if (cc.getCopiaCupon() != null && cc.getCopiaCupon() != 0 && !isTemporal) {
					copiasCupon = (short) (copiasCupon + cc.getCopiaCupon());
					copiasContratoConvenio = (short) (copiasContratoConvenio + cc.getCopiaCupon());
					contratosConCopias.add(getNombreContratoConvenio(cc) + "(+" + cc.getCopiaCupon() + ")");
				} else if (cc.getCopiaCuponTemporal() != null && cc.getCopiaCuponTemporal() != 0 && isTemporal) {
					copiasCupon = (short) (copiasCupon + cc.getCopiaCuponTemporal());
					copiasContratoConvenio = (short) (copiasContratoConvenio + cc.getCopiaCuponTemporal());
					contratosConCopias.add(getNombreContratoConvenio(cc) + "(+" + cc.getCopiaCuponTemporal() + ")");
				}
			}
		}
		logger.debug("calcularCantidadCopiasCupon: tipoOperacion=" + idTipoOperacion
				+ ", estadoValor=" + (valor.isEstadoTEMPORAL() ? "TEMPORAL" : "DEFINITIVO")
				+ ", copiasNodoPorEntidad=" + copiasNodoPorEntidad
				+ ", copiasContratoConvenio=" + copiasContratoConvenio
				+ ", contratosDuplicadosOmitidos=" + contratosDuplicadosOmitidos
				+ ", total=" + copiasCupon);
		logger.debug("calcularCantidadCopiasCupon detalle: entidades=" + entidadesConCopias + ", contratos=" + contratosConCopias);
		return copiasCupon;
	}

	/**
	 * Label used only in log lines; gives "sin nombre" when the contract or its name is missing.
	 */
	private String getNombreContratoConvenio(ContratoConvenio contratoConvenio) {
		if (contratoConvenio != null && contratoConvenio.getContrato() != null
				&& contratoConvenio.getContrato().getNombre() != null) {
			return contratoConvenio.getContrato().getNombre();
		}
		return "sin nombre";
	}

	/**
	 * Delegates by the device's id, so the device needs one.
	 */
	@Override
	public List<Impresion> getImpresiones(Dispositivo dispositivo, Short... estados) {
		return getImpresiones(dispositivo.getId().longValue(), estados);
	}
	
	/**
	 * Reads the jobs in a single DAO query on either spool, without the id split or the one-by-one
	 * fallback of getImpresiones. Returns null when the query throws.
	 */
	@Deprecated
	public List<Impresion> getImpresionesOLD(long idDispositivo, Short... estados) {
		List<Impresion> list = null;
		try {
			if (useOldSpool()) {
				list = getImpresionDAO().getImpresionesOldSpool(idDispositivo, estados);
			} else {
				list = getImpresionDAO().getImpresiones(idDispositivo, estados);
			}
		} catch (Exception e) {
			addException(e);
			logger.error("Error obteniendo impresiones", e);
		}
		return list;
	}

	/**
	 * Returns the device's jobs in the given states in DAO order. The new spool first collects
	 * ids, then loads them in one batch. If the batch throws, it calls clear() and loads them one
	 * at a time, dropping only those that fail. A null batch result becomes an empty list, but a
	 * failure while collecting ids leaves the result null.
	 */
	@Override
	public List<Impresion> getImpresiones(long idDispositivo, Short... estados) {
		List<Impresion> list = null;
		try {
			if (useOldSpool()) {
				list = getImpresionDAO().getImpresionesOldSpool(idDispositivo, estados);
			} else {
				Set<Long> idsImpresiones = getIdsImpresiones(idDispositivo, estados);
				try {
					list = getImpresiones(idsImpresiones);
				} catch (Exception e) {
					clear();
					logger.error("Error al obtener las impresiones: " + e.getMessage(), e);
					list = getImpresionesSinErrores(idsImpresiones);
				}
				if (list == null) {
					list = Collections.emptyList();
				}
			}
		} catch (Exception e) {
			addException(e);
			logger.error("Error obteniendo impresiones", e);
		}
		return list;
	}

	/**
	 * Union of the jobs sent to the device by assignment and those redirected to it; being a Set,
	 * a job found by both queries appears once.
	 */
	@Override
	public Set<Long> getIdsImpresiones(long idDispositivo, Short... estados) {
		Set<Long> idsImpresiones = getIdsImpresionesNormales(idDispositivo, estados);
		idsImpresiones.addAll(getIdsImpresionesRedireccionadas(idDispositivo, estados));
		return idsImpresiones;
	}

	private Set<Long> getIdsImpresionesNormales(long idDispositivo, Short... estados) {
		return getImpresionDAO().getIdsImpresionesNormales(idDispositivo, estados);
	}

	private Set<Long> getIdsImpresionesRedireccionadas(long idDispositivo, Short... estados) {
		return getImpresionDAO().getIdsImpresionesRedireccionadas(idDispositivo, estados);
	}

	/**
	 * Loads the jobs and returns them in the DAO's queue order.
	 */
	@Override
	public List<Impresion> getImpresiones(Collection<Long> idsImpresiones) {
		return getImpresionDAO().ordenarImpresiones(getImpresionDAO().getImpresiones(idsImpresiones));
	}

	/**
	 * Loads a single job; getImpresionesSinErrores calls it per id so that one broken row does not
	 * block the rest.
	 */
	@Override
	public Impresion getImpresion(Long idImpresion) {
		return getImpresionDAO().getImpresion(idImpresion);
	}

	/**
	 * Lee las impresiones en la colección idsImpresiones de a una impresión, omitiendo la que pueda dar error.
	 */
	public List<Impresion> getImpresionesSinErrores(Collection<Long> idsImpresiones) {
		// An id whose load throws is logged and skipped, and clear() is called before the next id,
		// so the list can be shorter than the ids given.
		logger.warn("Se leerán las impresiones una por una para saltear la que está dando error");
		List<Impresion> list = new ArrayList<Impresion>(idsImpresiones.size());
		for (Long idImpresion : idsImpresiones) {
			try {
				Impresion impresion = getImpresion(idImpresion);
				list.add(impresion);
			} catch (Exception e) {
				logger.error("Error obteniendo Impresion id " + idImpresion + ": " + e.getMessage(), e);
				clear();
			}
		}
		getImpresionDAO().ordenarImpresiones(list); // Ordena para que coincida con el listado
		return list;
	}

	@Override
	public List<Impresion> ordenarImpresiones(List<Impresion> impresiones) {
		return getImpresionDAO().ordenarImpresiones(impresiones);
	}

	/**
	 * Jobs of a node that have no device; null when the query throws.
	 */
	@Override
	public List<Impresion> getImpresionesSinDisp(Nodo nodo, Short... estados) {
		List<Impresion> list = null;
		try {
			list = getImpresionDAO().getImpresionesSinDisp(nodo, estados);
		} catch (Exception e) {
			addException(e);
			logger.error("Error obteniendo impresiones sin dispositivo", e);
		}
		return list;
	}
	
	/**
	 * Works only on the device's queued (state 2) jobs, marking each one deleted (5) and saving
	 * them together. Jobs without an operation value, such as raw jobs, are always marked.
	 */
	@Override
	public int purge(Dispositivo dispositivo) {
		// Returns -1 if anything throws. Otherwise it returns the number of queued jobs removed: 5
		// queued with 2 non-fiscal value jobs returns 3.
		int rowsAffected = -1;
		try {
			List<Impresion> impresiones = getImpresiones(dispositivo.getId().longValue(), (short) 2);			
			List<Impresion> toEliminar = new ArrayList<Impresion>();
			if (impresiones.size() > 0) {
				for(Impresion i : impresiones){
					//se conservan las impresiones no fiscales asociadas a un valor;
					//el resto se marca como eliminada
					 if(	i.getOperacionValor() != null && !"S".equalsIgnoreCase(i.getOperacionValor().getValor().getEsFiscal())){
						continue;
					}
					toEliminar.add(i);
					i.setEstadoImpresion((short) 5);
				}
				
				if(toEliminar.size() > 0){
					save(toEliminar);
					flush();	
				}
			}
			
			//para informar la notificacion
			rowsAffected = toEliminar.size();
		} catch (Exception e) {
			addException(e);
			logger.error("Error purgando impresiones", e);
		}
		return rowsAffected;
	}
	
	/**
	 * Moves a job from queued (2) to in course (1). Any other state records a ValidationException
	 * and returns false without saving.
	 */
	@Override
	public boolean encurso(Impresion impresion) {
		if (impresion.getEstadoImpresion().shortValue() != 2) {
			addException(new ValidationException("Imposible imprimir un trabajo no encolado."));
			return false;
		}else{
			return cambiarEstado(impresion, (short) 1);
		}
	}
	
	/**
	 * Form without a codification; the in-course path does not use it.
	 */
	@Override
	public boolean impreso(Impresion impresion, int ajusteImpresiones) {
		return impreso(impresion, "", ajusteImpresiones);
	}

	/** 
	 * El parametro codificacion permite que, cuando se envia una impresion a la caja, con su respectivo
	 * resultado al imprimir se actualice la numeracion en caso de haber imprimido.
	 * OK= Avanza la Numeracion | Error= No manda la codificacion
	 */
	@Override
	public boolean impreso(Impresion impresion, String codificacion, int ajusteImpresiones) {
		// A job in course (1) or failed (7) counts one more print and returns to the queue (2). It
		// becomes printed (4) once its prints exceed the copies plus the device's adjustment. A
		// raw job with an action and no operation value takes its copies from its ImpresionRaw,
		// minus the original. A held job (3) instead takes the returned codification and becomes
		// printed when that differs from the stored one. It also does so when the stored
		// codification is the default and the returned one is not.
		boolean retval = true;
		try {
			if (impresion.getEstadoImpresion().shortValue() == 1 || impresion.getEstadoImpresion().shortValue() == 7) {
				
				short copiasConfiguradas = 0;
					if (impresion.getCopias() == null) {
						impresion.setCopias(copiasConfiguradas);
					}
					if (impresion.getRealizadas() == null) {
						impresion.setRealizadas((short) 0);
					}
					// Counted before the comparison, so realizadas includes this print.
					impresion.setRealizadas((short) (impresion.getRealizadas() + 1));

					//Valida si la impresion es un raw o si esta asociada a un valor.
					//En caso de no estar asociada a un valor se obtiene la cantidad de copias
					//de la configuracion del raw. De otra forma, de la configuracion de la impresion del valor.
					if(impresion.getOperacionValor() == null && impresion.getAccion() != null){
						ImpresionRaw impresionRaw = getImpresionDAO().getImpresionRaw(impresion.getTipoImpresion(), impresion.getAccion());					
						copiasConfiguradas = impresionRaw.getCopias();
						// ImpresionRaw copies include the original: 3 become 2, while 0 stays 0.
						copiasConfiguradas = (short)(copiasConfiguradas > 0 ? (copiasConfiguradas-1) : copiasConfiguradas);	
					}else{
						copiasConfiguradas = impresion.getCopias();
					}

					StringBuilder estadoImpresion = new StringBuilder();
					estadoImpresion = estadoImpresion.append("Impresión ");
					
					if(impresion.getTipoImpresion().getNombre() != null){
						estadoImpresion = estadoImpresion.append(impresion.getTipoImpresion().getNombre());
					}else{
						estadoImpresion = estadoImpresion.append(impresion.getTipoImpresion());
					}			
					estadoImpresion = estadoImpresion.append(" - ID: ");
					estadoImpresion = estadoImpresion.append(impresion.getId());
					estadoImpresion = estadoImpresion.append("- Copias configuradas: ");
					estadoImpresion = estadoImpresion.append(impresion.getCopias());
					estadoImpresion = estadoImpresion.append(" - realizadas: ");
					estadoImpresion = estadoImpresion.append(impresion.getRealizadas());
					
					if(ajusteImpresiones != 0){
						logger.info("Se aplicó un ajuste de impresiones de: " +ajusteImpresiones +" configurado en el dispositivo.");
					}

					//CONDICION PARA MARCAR LA OPERACION COMO "IMPRESA" O ENCOLADA, DE OTRO MODO SE PIERDEN LOS
					//DOCUMENTOS CON COPIAS SIN IMPRIMIR QUE RETORNA LA CAJA EN CASO DE ALGUN ERROR
					if (impresion.getRealizadas() > (copiasConfiguradas+ajusteImpresiones)) {
						impresion.setEstadoImpresion((short) 4);
						estadoImpresion = estadoImpresion.append(" - Se pasa a IMPRESO");
					} else {
						impresion.setEstadoImpresion((short) 2);
						estadoImpresion = estadoImpresion.append(" - Se vuelve a ENCOLADO");
					}										
				
				save(impresion);
				flush();
				// Written to standard output as well as to the log.
				System.out.println(estadoImpresion.toString());
				logger.info(estadoImpresion);

			} else {
				//Ticket TEM. 99999998 No avanza la Numeracion.
				if (!impresion.getOperacionValor().getValor().getCodificacion().equals("99999998")) {
					if (impresion.getEstadoImpresion().shortValue() == 3 && impresion.getOperacionValor().getValor().isCodificacionNroCpbteDefault()
							&& !ValorBase.isNroCpbteDefault(codificacion)) {
						impresion.getOperacionValor().getValor().setCodificacion(codificacion);
						impresion.setEstadoImpresion((short) 4);
						save(impresion);
						flush();
					//OK= Avanza la Numeracion | Error= No manda la codificacion
					} else if (impresion.getEstadoImpresion().shortValue() == 3
							&& !impresion.getOperacionValor().getValor().getCodificacion().equals(codificacion)) {
						impresion.getOperacionValor().getValor().setCodificacion(codificacion);
						impresion.setEstadoImpresion((short) 4);
						save(impresion);
						flush();
					} else {
						// Any other state is only recorded as an exception; nothing is saved and
						// the method still returns true.
						addException(new ValidationException("Imposible marcar como impreso un trabajo que no está en curso ó amarillo."));
					}
				}
			}		
			

		} catch (Exception e) {
			addException(e);
			logger.error("Error de impresión", e);
			retval = false;
		}
		return retval;
	}

	/**
	 * Shared by the simple transitions: sets the state, saves and flushes. On failure the
	 * exception is recorded and false returned, but the object in memory keeps the new state.
	 */
	private boolean cambiarEstado(Impresion impresion, short estado) {
		boolean retval = true;
		try {
			impresion.setEstadoImpresion(estado);
			save(impresion);
			flush();
		} catch (Exception e) {
			addException(e);
			logger.error("Error al cambiar estado de impresión", e);
			retval = false;
		}
		return retval;
	}
		
	/**
	 * Queues the job again from any state, without the checks that encurso and eliminar apply.
	 */
	@Override
	public boolean encolar(Impresion impresion) {
		return cambiarEstado(impresion, (short) 2);
	}
	
	/**
	 * The message is added to the exception list even when the change succeeds, so callers reading
	 * that list see it as a notice.
	 */
	@Override
	public boolean retener(Impresion impresion) {
		addException(new ValidationException("Se pasa a Retenido."));
		return cambiarEstado(impresion, (short) 3);
	}
		
	/**
	 * Printed jobs (4) cannot be deleted; any other state becomes deleted (5).
	 */
	@Override
	public boolean eliminar(Impresion impresion) {
		if (impresion.getEstadoImpresion().shortValue() == 4) {
			addException(new ValidationException("Imposible eliminar un trabajo ya impreso."));
			return false;
		}else{
			return cambiarEstado(impresion, (short) 5);			
		}
	}
	
	/**
	 * Printed jobs (4) are refused; any other state becomes 8, the state ignorarOperacion gives an
	 * operation's jobs.
	 */
	@Override
	public boolean rollback(Impresion impresion) {
		if (impresion.getEstadoImpresion().shortValue() == 4) {
			addException(new ValidationException("Imposible hacer rollback de un trabajo ya impreso."));
			return false;
		}else{
			return cambiarEstado(impresion, (short) 8);			
		}
	}
	
	/**
	 * Persists whatever device the caller has set on the job; the state is not changed.
	 */
	@Override
	public boolean redireccionar(Impresion impresion) {
		boolean retval = true;
		try {
			save(impresion);
			flush();
		} catch (Exception e) {
			addException(e);
			logger.error("Error al redireccionar impresión", e);
			retval = false;
		}
		return retval;
	}

	/**
	 * The DAO given to SimpleManager must implement IImpresionDAO, otherwise each call through
	 * here fails with ClassCastException.
	 */
	private IImpresionDAO getImpresionDAO() {
		return (IImpresionDAO) getDao();
	}
	
	/**
	 * Builds the full grid of stations and print types for a node. The DAO fills the stored
	 * assignments and the print types, and each active station and type pair missing from them is
	 * appended. A missing pair of a child station copies its parent's device when the parent has
	 * one, flagged copiaPuestoPadre. Otherwise the pair is added without a device.
	 */
	@Override
	public List<DispositivoPuesto> getAsignacion(Nodo nodo) {
		List<DispositivoPuesto> asignaciones = new ArrayList<DispositivoPuesto>();
		try {
			List<PuestoVentaThin> puestos = new ArrayList<PuestoVentaThin>();
			List<TipoImpresion> tiposImpresion = new ArrayList<TipoImpresion>();
			
			puestos = puestoVentaManager.find(
					map("nodoCreacion", nodo,
						"estado.id", Estado.ACTIVO));
			getImpresionDAO().fillAsignacion(nodo,asignaciones,tiposImpresion);
			
			// binarySearch below needs input sorted with the same comparator. Entries appended to
			// the list later are not in this array, so they are never matched.
			DispositivoPuesto[] lstAsignaciones = asignaciones.toArray(new DispositivoPuesto[0]);
			Arrays.sort(lstAsignaciones,DispositivoPuesto.comparator);
			
			// A single probe object is reused for every search. Its station is reset at the top of
			// each inner pass because the parent branch overwrites it.
			DispositivoPuesto f = new DispositivoPuesto();
			for (PuestoVentaThin p : puestos){
				EntidadThin puestoPadre = p.getPuestoVentaPadreThin();
				for (TipoImpresion t : tiposImpresion) {
					f.setPuestoVenta(p);
					f.setTipoImpresion(t);
					
					if (Arrays.binarySearch(lstAsignaciones,f,DispositivoPuesto.comparator)<0) {
						if(puestoPadre!=null) { 
							//Obtener el puesto Padre completo
							PuestoVentaThin puestoCopiado = puestoVentaManager.findById(puestoPadre.getId());
							f.setPuestoVenta(puestoCopiado);//padre
							int index =Arrays.binarySearch(lstAsignaciones,f,DispositivoPuesto.comparator);
							if (index<0) {
								DispositivoPuesto dp = new DispositivoPuesto(p,t);
								dp.setCopiaPuestoPadre(true);
								asignaciones.add(dp);
							} else {
								//si encuentro el puesto padre, asigno el dispositivo del mismo en el puesto hijo
								DispositivoPuesto dpCopiado = lstAsignaciones[index];
								DispositivoPuesto dp = new DispositivoPuesto(p,t);
								dp.setDispositivo(dpCopiado.getDispositivo());
								dp.setCopiaPuestoPadre(true);
								asignaciones.add(dp);
							}
						} else {
							asignaciones.add(new DispositivoPuesto(p,t));
						}
					}
				}
			}
			return asignaciones;	
		} catch (Exception e) {
			addException(e);
			logger.error("Error al obtener asignación", e);
		}
		return asignaciones;
	}
	
	/**
	 * Stores the grid and flushes; errors are recorded, not thrown.
	 */
	@Override
	public void setAsignacion(List<DispositivoPuesto> asignaciones) {
		try {
			getImpresionDAO().setAsignacion(asignaciones);
			getImpresionDAO().flush();
		} catch (Exception e) {
			addException(e);
			logger.error("Error al asignar", e);
		}
	}

	/**
	 * Template for a device and value type; null on error.
	 */
	@Override
	public Plantilla getPlantilla(Dispositivo dispositivo, TipoValorBase tipoValor) {
		Plantilla plantilla = null;
		try {
			plantilla = getImpresionDAO().getPlantilla(dispositivo, tipoValor);
		} catch (Exception e) {
			addException(e);
			logger.error("Error al obtener plantilla", e);
		}
		return plantilla;
	}
	
	/**
	 * Finds the device that prints a value type for an operation type at a station. The new spool
	 * takes the non-copy configuration's print type and resolves it with the parent fallback
	 * below. A device found gets its TipoValorTipoDispositivo settings attached, which
	 * isAutonumeraValor reads later. Errors leave null.
	 */
	@Override
	public Dispositivo getDispositivo(PuestoVentaThin puestoVenta, TipoOperacion tipoOperacion, TipoValor tipoValor) {
		Dispositivo dispositivo = null;
		try {
			if (useOldSpool()) {
				dispositivo = getImpresionDAO().getDispositivo(
						puestoVenta, tipoOperacion, tipoValor);
			} else {
				NodoPorImpresion config = buscarConfiguracion(tipoOperacion, tipoValor, puestoVenta, false);
				if (config != null) {
					dispositivo = getDispositivo(puestoVenta, config.getTipoImpresion());
				}
			}
			
			if (dispositivo != null) {
				dispositivo.setTipoValorTipoDispositivo(
						getImpresionDAO().getTipoValorTipoDispositivo(tipoValor, dispositivo.getTipoDispositivo()));
			}
		} catch (Exception e) {
			addException(e);
			logger.error("Error al obtener dispositivo", e);
		}
		return dispositivo;
	}

	/**
	 * Device assigned to the station for the print type, else the one assigned to its direct
	 * parent; only one level up is tried.
	 */
	@Override
	public Dispositivo getDispositivo(PuestoVentaThin puestoVenta, TipoImpresion tipoImpresion) {
		Dispositivo dispositivo = getImpresionDAO().getDispositivo(puestoVenta, tipoImpresion);

		// Si no hay dispositivo asignado, buscamos en el padre
		if (dispositivo == null && puestoVenta.getPuestoVentaPadreThin() != null) {
			dispositivo = getImpresionDAO().getDispositivo(puestoVenta.getPuestoVentaPadreThin(), tipoImpresion);
		}
		return dispositivo;
	}

	@Override
	public Dispositivo getDispositivo(PuestoVentaThin puestoVenta, OperacionValor operacionValor) {
		return getDispositivo(puestoVenta,
				operacionValor.getOperacion().getTipoOperacion(),
				operacionValor.getValor().getTipoValor());
	}

	/**
	 * True only when the AUTONUMERA setting for the value type reads "true" in any letter case, as
	 * Boolean.parseBoolean accepts it. A null device passes no settings, and a missing or other
	 * value gives false.
	 */
	@Override
	public boolean isAutonumeraValor(TipoValor tipoValor, Dispositivo dispositivo){
		String autoNumera = TipoValorTipoDispositivo.buscarValor(TipoValorTipoDispositivo.Claves.AUTONUMERA, 
				(dispositivo != null ? dispositivo.getTipoValorTipoDispositivo() : null), tipoValor);
		
		if(autoNumera != null && !autoNumera.isEmpty()){
			boolean generaNumeracion = Boolean.parseBoolean(autoNumera);
			if(generaNumeracion){
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the device already set on the value for printing.
	 */
	@Override
	public boolean isAutonumeraValor(Valor valor){	
		Dispositivo dispositivo = valor.getDispositivoImpresion();
		return isAutonumeraValor(valor.getTipoValor(), dispositivo);
	}
	
	/**
	 * Clears the operation manager, saves a rollback operation built from the given one, then
	 * moves all its jobs to state 8. Jobs already printed are refused one by one without stopping
	 * the loop, so true can still be returned. Any exception returns false and is only logged, not
	 * recorded with addException.
	 */
	@Override
	public boolean ignorarOperacion(OperacionBase operacionBase){
		try {
			coreManager.getOperacionManager().clear();
			Operacion opRollback = coreManager.getOperacionManager()
									.obtenerOperacionRollback((Operacion)operacionBase);	
			coreManager.getOperacionManager().save(opRollback);	
			rollbackImpresiones(operacionBase);			
			
			return true;
		} catch (Exception e) {
			logger.error("Error al ignorar operación", e);
			return false;
		}
	}
	
	/**
	 * Finds jobs through their operation value's operation, so raw jobs without an operation value
	 * are never included.
	 */
	private void rollbackImpresiones(OperacionBase operacion) {
		List<Impresion> impresiones = find(map("operacionValor.operacion", operacion));
		for (Impresion impresion : impresiones) {
			rollback(impresion);
		}		
	}

	@Override
	public ImpresionRaw getImpresionRaw(String accion) {
		return getImpresionDAO().getImpresionRaw(accion);
	}

	/**
	 * Moves a job to failed (7); impreso accepts failed jobs again just like jobs in course.
	 */
	@Override
	public boolean registrarFallido(Impresion impresion) {
		addException(new ValidationException("Se pasa a Fallido."));
		return cambiarEstado(impresion, (short) 7);
	}

	/**
	 * Writes state 7 and the error text by id through the DAO without loading the job, returning
	 * the DAO's count.
	 */
	@Override
	public int registrarFallido(Long idImpresion, String textoError) {
		return getImpresionDAO().updateImpresion(idImpresion, (short) 7, textoError);
	}

	/**
	 * Deletes the session node's printed (4), deleted (5) and rolled-back (8) jobs older than the
	 * cutoff. The cutoff is today minus diasLimpiezaSpoolImpresos, truncated to midnight: at 14:30
	 * with 10 days, it is midnight ten days back.
	 */
	@Override
	public Integer purgeOldData() {
		Calendar fechaHasta = Calendar.getInstance();
		Integer nDias;
		nDias = Parametro.getManagerInstance().getDiasLimpiezaSpoolImpresos();
		fechaHasta.add(Calendar.DATE, -nDias);
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);

		Short[] estados = {(short) 4, (short) 5, (short) 8};
		int rowsDeleted = getImpresionDAO().purgeOldData(localSession.getNodoSesion(), fechaHasta, estados);

		if (rowsDeleted > 0) {
			logger.warn("Se eliminaron " + rowsDeleted + " registros antiguos de la tabla impresion anteriores a la fecha " + ApplicationConfigurationsFormatters.formatDateTime(fechaHasta.getTime()));
		    System.out.println("Se eliminaron " + rowsDeleted + " registros antiguos de la tabla impresion anteriores a la fecha " + ApplicationConfigurationsFormatters.formatDateTime(fechaHasta.getTime()));
		}
		
		return rowsDeleted;
	}

	/**
	 * Same cutoff rule using diasLimpiezaSpool, with the DAO overload that takes no states.
	 */
	@Override
	public Integer purgeOldQueueData() {
		Calendar fechaHasta = Calendar.getInstance();
		Integer nDias;

		nDias = Parametro.getManagerInstance().getDiasLimpiezaSpool();
		fechaHasta.add(Calendar.DATE, -nDias);
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);
		
		int rowsDeleted = getImpresionDAO().purgeOldData(localSession.getNodoSesion(), fechaHasta);

		if (rowsDeleted > 0) {
			logger.warn("Se eliminaron " + rowsDeleted + " registros antiguos de la tabla impresion anteriores a la fecha " + ApplicationConfigurationsFormatters.formatDateTime(fechaHasta.getTime()));
		}
		
		return rowsDeleted;
	}	

	/**
	 * Pending spool count from the DAO for the rendition number and the given entities.
	 */
	@Override
	public Long hayPendientesSpool(String numeroRendicion, List<Entidad> cajas) {
		return getImpresionDAO().hayPendientes(numeroRendicion, cajas);
	}
	
	
	// Inicio configuración de impresiones

	@Override
	public List<DispositivoPlantilla> getConfiguracion(Nodo nodo) {
		// Builds the grid of devices and value types for a node, like getAsignacion. The DAO fills
		// the stored template settings and the value types, and each active device and type pair
		// without one is appended blank. The binary search only sees the sorted entries loaded
		// from the DAO.
		List<DispositivoPlantilla> configuraciones = new ArrayList<DispositivoPlantilla>();
		try {
			List<Dispositivo> dispositivos = new ArrayList<Dispositivo>();
			List<TipoValorBase> tiposValor = new ArrayList<TipoValorBase>();
			
			dispositivos = dispositivoManager.find(
					map("nodoCreacion", nodo,
						"estado.id", Estado.ACTIVO));
			getImpresionDAO().fillConfiguracion(nodo,configuraciones,tiposValor);
			
			DispositivoPlantilla[] lstConfiguraciones = configuraciones.toArray(new DispositivoPlantilla[0]);
			Arrays.sort(lstConfiguraciones,DispositivoPlantilla.comparator);
			
			DispositivoPlantilla f = new DispositivoPlantilla();
			for (Dispositivo d : dispositivos){
				for (TipoValorBase t : tiposValor) {
					f.setDispositivo(d);
					f.setTipoValor(t);
					
					if (Arrays.binarySearch(lstConfiguraciones,f,DispositivoPlantilla.comparator)<0) {
						DispositivoPlantilla dp = new DispositivoPlantilla();
						dp.setDispositivo(d);
						dp.setTipoValor(t);
						configuraciones.add(dp);
					}
				}
			}
			return configuraciones;	
		} catch (Exception e) {
			addException(e);
			logger.error("Error al obtener configuración", e);
		}
		return configuraciones;
	}
	
	/**
	 * Stores the template settings and flushes; errors are recorded, not thrown.
	 */
	@Override
	public void setConfiguracion(List<DispositivoPlantilla> configuraciones) {
		try {
			getImpresionDAO().setConfiguracion(configuraciones);
			getImpresionDAO().flush();
		} catch (Exception e) {
			addException(e);
			logger.error("Error al asignar configuración", e);
		}
	}

	/**
	 * Only the exact, case-sensitive text "true" in the useOldSpool system property turns the old
	 * spool on; the result stays in the static flag.
	 */
	@Override
	public boolean useOldSpool() {
		if (USE_OLD_SPOOL == null) {
			String sUIO = System.getProperty("useOldSpool");
			USE_OLD_SPOOL = (!StringUtils.isBlank(sUIO) && "true".equals(sUIO));
		}
		return USE_OLD_SPOOL;
	}

	/**
	 * Runs the old-to-new configuration import in the DAO and returns its count.
	 */
	@Override
	public Integer importOldConfig(Nodo nodo) {
		return getImpresionDAO().importOldConfig(nodo);
	}

	// Fin configuración de impresiones			
	
	@Override
	public List<NodoPorImpresion> createConfigsFromOldModel(Nodo nodo) {
		// Converts old ImpresionOperacion rows into unsaved NodoPorImpresion entries for the node.
		// A row whose operation and value type pair is not an imprimible TipoOperaValor is logged
		// and skipped. Old copies exclude the original and new impresiones include it. So copias 2
		// becomes impresiones 3, which crearImpresion turns back into copias 2.
		List<TipoOperaValor> tovList = tipoOperaValorManager.find("imprimible", true);
	
		List<NodoPorImpresion> results = new ArrayList<NodoPorImpresion>();
		for (ImpresionOperacion io : impresionOperacionManager.list()){
			TipoOperacion tipoOperacion = (TipoOperacion)io.getTipoOperacion();
			TipoValor tipoValor = (TipoValor)io.getTipoValor();
			
			TipoOperaValor tov = TipoOperaValor.buscar(tipoOperacion, tipoValor, tovList);
			
			if (tov == null) {
				logger.warn("Posible error de configuración! El Valor " + tipoValor.getDescripcion() +
					" no está permitido para la Operación " + tipoOperacion.getDescripcion() + " o no es imprimible!");
				continue;
			}
			
			NodoPorImpresion config = new NodoPorImpresion(nodo, tov);
			config.setTipoImpresion(io.getTipoImpresion());
			config.setImpresiones((short)(io.getCopias() + 1));																		
			results.add(config);
		}		
		return results;
	}

	/**
	 * Pending counts per state for the session node, up to one month back truncated to midnight.
	 */
	@Override
	public Map<Short, Long> getPendientes() {
		 Calendar fechaHasta = Calendar.getInstance();
		 fechaHasta.add(Calendar.MONTH, -1);
		 
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);
		return getImpresionDAO().getPendientes(localSession.getNodoSesion(), fechaHasta);		
	}
	
	/**
	 * DateUtils.truncate returns a new Calendar, so the caller's cutoff is not changed by the
	 * truncation to midnight.
	 */
	@Override
	public Map<Short, Long> getPendientes(Calendar fechaHasta) {
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);
		return getImpresionDAO().getPendientes(localSession.getNodoSesion(), fechaHasta);		
	}
	
	/**
	 * Pending fiscal jobs of the session node up to the cutoff day's midnight.
	 */
	@Override
	public Long getPendientesFiscales(Calendar fechaHasta){
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);
		return getImpresionDAO().getPendientesFiscales(localSession.getNodoSesion(), fechaHasta);
	}

	/**
	 * Pending jobs that have a parent, up to the cutoff day's midnight.
	 */
	@Override
	public Long getPendientesConPadre(Calendar fechaHasta) {
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);
		
		return getImpresionDAO().getPendientesConPadre(localSession.getNodoSesion(), fechaHasta);			
	}

	/**
	 * Pending jobs the DAO counts as deletable, up to the cutoff day's midnight.
	 */
	@Override
	public Long getPendientesABorrar(Calendar fechaHasta) {
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);
		
		return getImpresionDAO().getPendientesABorrar(localSession.getNodoSesion(), fechaHasta);		
	}
	
	/**
	 * Pending jobs as a detailed list for the session node, up to the cutoff day's midnight.
	 */
	@Override
	public List<ImpresionesPendientes> getImpresionesPendientes(Calendar fechaHasta) {
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);
		
		return getImpresionDAO().getListaPendientes(localSession.getNodoSesion(), fechaHasta);		
	}
	
	@Override
	public Long getTotalImpresionesPendientes(Calendar fechaHasta) {
		fechaHasta = DateUtils.truncate(fechaHasta, Calendar.DATE);
		
		return getImpresionDAO().getTotalImpresionesPendientes(localSession.getNodoSesion(), fechaHasta);		
	}

	@Override
	public Map<Long, Long> getTipoImpresionesSinDisp(Nodo nodo, List<Long> tipoImpresiones) {
		return getImpresionDAO().getTipoImpresionSinDisp(nodo, tipoImpresiones);
	}

	/**
	 * Queues a text job with fixed priority 10 and the caller's copies. It has no action set, so
	 * impreso uses these stored copies as they are.
	 */
	@Override
	public boolean imprimir(PuestoVentaThin puestoVenta, TipoImpresion tipoImpresion, String text, Short cantCopias, Short versionPlantilla) {
		Impresion impresion = new Impresion();
		impresion.setPuestoVenta(puestoVenta);
		impresion.setTipoImpresion(tipoImpresion);
		impresion.setPlantilla(text);
		impresion.setEstadoImpresion((short) 2);
		impresion.setPrioridad((short) 10);
		impresion.setCopias(cantCopias);
		impresion.setVersionPlantilla(versionPlantilla);

		CommonDataProvider.getInstance().setCommonData(impresion);

		getImpresionDAO().save(impresion);
		flush();

		return true;
	}

	/**
	 * Takes this device's jobs parked in state 6 and queues again (2) those whose value is
	 * electronic ("E") with an authorization number and fechaAdicional. The whole fetched list is
	 * saved, changed or not.
	 */
	@Override
	public void actualizarImpresionesDependientes(Dispositivo dispositivo) {
		List<Impresion> impresionesDependientes = getImpresiones(dispositivo, (short) 6);
		List<Impresion> impresionesCambiaEstado = new ArrayList<Impresion>();
		Valor comprobante;
		
		try {
			for(Impresion impresion : impresionesDependientes){
				if(impresion.getOperacionValor() != null){
					comprobante = (Valor) impresion.getOperacionValor().getValor();
					if("E".equals(comprobante.getEsFiscal()) && comprobante.getNumeroAutorizacion() != null && comprobante.getFechaAdicional() != null){
						impresion.setEstadoImpresion((short) 2);
						impresionesCambiaEstado.add(impresion);
					}
				}
			}
			save(impresionesDependientes);	
		} catch (Exception e) {
			logger.error("Error al actualizar impresiones a estado encolado: " + e.getMessage(), e);
			addException(e);
		}		
	}

	/**
	 * Builds the operation's jobs, saves those that must really print, and returns all of them,
	 * saved or not. A job is saved when any reason below sets imprimeValor and
	 * isRoadmapIsPrintable agrees. Example: with the mail parameter on, take the first job of an
	 * electronic invoice of a listed type whose client has a mail, neither temporal nor a reprint.
	 * With copias 0 and the mail event saved, that job stays unsaved with realizadas 1.
	 */
	@Override
	public List<Impresion> saveImpresiones(Operacion operacion) throws ValidationException{
		boolean primeraImpresion = true;
		boolean imprimeValor = false;
		boolean reimpresion = operacion.isReimpresion();
		List<Impresion> impresiones = getImpresionesToSave(operacion, localSession);
		for (Impresion impresion : impresiones) {
			imprimeValor = false;
			
			CommonDataProvider.getInstance().setCommonData(impresion);

			impresion.setReimpresion(reimpresion);

			// Runs before the checks so that a reprint job already points at the original
			// operation's value rows.
			pisarOVOperacionOriginal(impresion, operacion.getOperacionOriginal());
			
			if (primeraImpresion 
				&& impresion.getOperacionValor().getValor().isCodificacionNroCpbteDefault()
				&& !"E".equals(impresion.getOperacionValor().getValor().getEsFiscal())) {
				imprimeValor = true;
			}
			
			if(!envioMailReemplazaImpresionTipoOperacion(operacion.getTipoOperacion().getId())){
				imprimeValor = true;
			}
			
			if(!isExistMailClient(operacion.getOperacionValorComprobante().getValor())){
				imprimeValor = true;
			}
						
			// Called for every job but acts only on the first. On success it also clears
			// imprimeNoFiscales, which is why it runs before that flag is read below.
			boolean graboEventoEnvioMail = grabarEventoEnvioMail(operacion,primeraImpresion,impresion);
			if (graboEventoEnvioMail){
				//Si quedan copias, se imprimen igual
				short copias=impresion.getCopias();
				if (copias>0) imprimeValor=true;
			}
			
			if (impresion.getOperacionValor().getValor().isEstadoTEMPORAL()){
				imprimeValor = true;
			}
			
			if (impresion.getReimpresion()) {
				imprimeValor = true;
			}

			if (operacion.isImprimeNoFiscales()) {
				imprimeValor = true;
			}
			
			// isRoadmapIsPrintable can still veto a job that passed the checks above.
			if (imprimeValor && isRoadmapIsPrintable(impresion)) {
				try {
					save(impresion);
				} catch (com.ia.wf.forms.ValidationException e) {
					logger.debug(e.getMessage(), e);
				}
			}
			
			primeraImpresion=false;
		}
		return impresiones;
	}

	/**
	 * For a reprint, replaces the job's operation value with the original operation's row for the
	 * same value, when there is one. Other jobs return at once.
	 */
	@Transactional
	private void pisarOVOperacionOriginal(Impresion impresion, Operacion operacionOriginal) {
		if (BooleanUtils.isNotTrue(impresion.getReimpresion())) return;
		//Evitar un nuevo evento de motor de impresion si se trata de una reimpresion de la operacion original. Usar los mismos OV.
		ValorBase valor = impresion.getOperacionValor().getValor();
		OperacionValorBase ovOriginal = operacionOriginal.getOperacionValor(valor);
		if (ovOriginal != null) {
			impresion.setOperacionValor(ovOriginal);
		}
	}

	/**
	 * The list is built once per instance. contains compares with Long.equals, so a null id gives
	 * false.
	 */
	@Override
	public boolean envioMailReemplazaImpresionTipoOperacion(Long idTipoOperacion) {
		if(idsEnvioMailReemplazaImpresionTipoOperacion == null) {
			idsEnvioMailReemplazaImpresionTipoOperacion = Arrays.asList(
					new Long[] { TipoOperacion.ID_EMITIR_VALE, TipoOperacion.ID_ENTREGAR_VALE,
							TipoOperacion.ID_RETIRAR_VALE, TipoOperacion.ID_EMITIR_PRESUPUESTO,
							TipoOperacion.ID_EMITIR_REMITO, TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE,
							TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE_POR_COMPROBANTES,
							TipoOperacion.ID_NOTA_DE_CREDITO_POS,
							TipoOperacion.ID_NOTA_DE_DEBITO,
							TipoOperacion.ID_VENTA_CON_FACTURA_POS,
							TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME,
							TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME,
							TipoOperacion.ID_NOTA_DE_DEBITO_MIPYME });
		}
		return idsEnvioMailReemplazaImpresionTipoOperacion.contains(idTipoOperacion);
	}

	/**
	 * Records a customer mail event in place of the first print. Each guard must pass: global
	 * parameter on, no disableEnvioMailCliente system property with any value, first job, listed
	 * operation type, client with a mail, not a reprint and value not temporal. When the motor
	 * event is saved, one print is counted and non-fiscal printing is turned off for the whole
	 * operation.
	 */
	private boolean grabarEventoEnvioMail(
			Operacion operacion,boolean primeraImpresion,Impresion impresion){
		if (!Parametro.getManagerInstance().isEnvioMailClienteReemplazaImpresion()) {
			return false;
		}
		if (System.getProperties().containsKey("disableEnvioMailCliente")) {
			//Deshabilitar para test unitarios
			return false;
		}
		if (!primeraImpresion) {
			//Si hay copias se imprimen normalmente
			return false;
		}
		if (!envioMailReemplazaImpresionTipoOperacion(operacion.getTipoOperacion().getId())) {
			return false;
		}
		if (!isExistMailClient(operacion.getOperacionValorComprobante().getValor())){
			return false;
		}
		if (impresion.getReimpresion()) {
			return false;
		}
		if (impresion.getOperacionValor().getValor().isEstadoTEMPORAL()) {
			return false;
		}
		
		if(coreManager.getOperacionManager().saveEventoMotor(operacion,
				FacturaElectronica.COD_MOTOR_ENVIO_MAIL_CLIENTE)){
			//Marcar realizada dado que no sera impresa
			short realizadas = impresion.getRealizadas() != null ? impresion.getRealizadas() : 0;
			impresion.setRealizadas((short)(realizadas+1));
			operacion.setImprimeNoFiscales(false);

			return true;
		}
		return false;
	}
	
	/**
	 * For any print type other than id 38 the job may print. For type 38 it may print only when it
	 * has an action and no operation value; with no action, or with both, it may not. Any
	 * exception during the check lets the job print.
	 */
	private boolean isRoadmapIsPrintable(Impresion impresion){
		try {
			//filtrar hardcodeado, porque en caso de tener mas tipos_impresion del tipo Hasar solo queremos marcar los roadmap
			if(38L != impresion.getTipoImpresion().getId().longValue()) return true;
			if(impresion.getAccion() == null) return false;
			if(impresion.getOperacionValor() == null ) return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}
	
	/**
	 * True only when the value's heavy entity is a Cliente with a non-blank mail. A missing or
	 * non-client entity ends in the catch and gives false.
	 */
	@Override
	public boolean isExistMailClient(ValorBase v){
		boolean hayMail = false;
		try {
			Cliente cliente = (Cliente)v.getEntidadHeavy();
			if (StringUtils.isNotBlank(cliente.getMail()))hayMail = true;
		} catch (Exception e) {
			logger.debug(e);
		}
		return hayMail;
	}
	
	/**
	 * Maneja la situación cuando el motor envía el mail del comprobante en vez de imprimirlo.
	 * Se decrementa el contador del nro de impresión cuando:
	 * 		- no es reimpresión y 
	 * 		- el tipo de operación reemplaza la impresión por el envío del mail del comprobante y
	 *      - el cliente tiene un mail
	 * Sin embargo, si el nro de impresión es 1, se mantiene
	 * @param impresion 
	 * @param operacion 
	 * @param valor 
	 * @return Un nro de impresión por debajo, pero nunca menos de 1
	 */
	@Override
	public int calcularNroImpresion(Impresion impresion, OperacionBase operacion, ValorBase valor) {
		// Example: number 3 becomes 2 and 1 stays 1. This applies only to a non-reprint job of a
		// listed operation type whose client has a mail, tests that grabarEventoEnvioMail also
		// applies before counting the mail as a print.
		int nroImpresion = impresion.getNumeroImpresion();
		if (!impresion.getReimpresion() 
				&& envioMailReemplazaImpresionTipoOperacion(operacion.getTipoOperacion().getId()) 
				&& isExistMailClient(valor)) {
			nroImpresion = (nroImpresion == 1 ? 1 : nroImpresion -1);
		}
		return nroImpresion;
	}
	
}
