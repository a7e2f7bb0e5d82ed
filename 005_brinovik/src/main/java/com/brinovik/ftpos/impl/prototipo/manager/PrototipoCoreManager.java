/*
 * Works out which Prototipo definitions apply to an Operacion, Valor or ItemValor, attaches
 * PrototipoDatoAdicional entries with their detail rows, validates the captured data and writes it
 * back into the model through JXPath. Applicable prototypes come from PrototipoOperacionValor
 * uses, filtered by condition and by the use closest to the session node. The agregar methods then
 * create or reuse entries, number their lines and fill details from a shared per-instance cache,
 * from the model or from defaults. Strict-quantity item prototypes get one line per unit and are
 * kept in step with the item's EventoTrazabilidad set. Validation chains required, length, range,
 * regex and CPF/CNPJ checks and feeds valid repeatable values into two shared maps, while
 * confirmar parses typed values and assigns them to each campoDestino path, with type conversion
 * delegated to nested PrototipoDetalleHelper subclasses.
 */
package com.brinovik.ftpos.impl.prototipo.manager;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.impl.xpath.Functions;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoOperacionValorManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.FtWebUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.josql.JoSQL;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValores;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValoresDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoMaestroDatos;
import com.brinovik.ftweb.prototipos.modelo.PrototipoOperacionValor;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;
import com.brinovik.ftweb.valores.modelo.IDatosAdicionales;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.receta.modelo.TipoMatricula;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jxpath.ClassFunctions;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.Pointer;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager para obtener datos relacionados a Prototipos 
 */
public class PrototipoCoreManager implements IPrototipoCoreManager {
    /** Logger para almacenar los eventos que ocurren en la ejecución */
    private static transient Logger logger = Logger.getLogger(PrototipoCoreManager.class); 

    /**
     * Set through setPrototipoManager. Used to initialize lazy PrototipoDetalle and dato adicional
     * collections before they are iterated, and its getFiltroPorNodoManager picks the use closest
     * to the session node when a prototipo has several uses.
     */
    private IPrototipoManager prototipoManager;
    
    /**
     * Queried by calcularSiguienteNroLinea for already persisted entries of the same prototipo and
     * parent, so a new line number continues after the saved ones.
     */
    private IBasicManager<PrototipoDatoAdicional> prototipoDatoAdicionalManager;
    
    /**
     * Set through setPrototipoDatoAdicionalItemValorManager. Initializes an item's datos
     * adicionales before strict-quantity lines are reconciled, and answers the query by
     * "itemValor.id" in findDatosAdicionalesDetalle.
     */
    private IBasicManager<PrototipoDatoAdicionalItemValor> prototipoDatoAdicionalItemValorManager;
    
    /**
     * Source of prototipo uses: findVisibles feeds the general prototipo search, and findActivos
     * feeds the two trazabilidad configuration caches below.
     */
    private IPrototipoOperacionValorManager prototipoOperacionValorManager;
    
    /**
     * Supplies the session node (closest-use choice, product groups, trazable configs), the parent
     * nodes used as default entidades, and is passed as an IBasicReadOnlyManager to condition
     * evaluation.
     */
    private INodoManager nodoManager;
    
    /**
     * Cache que comparte Datos Codificados en todas las funciones
     */
    private final Map<PrototipoDatoCodificado, PrototipoDatoAdicionalDetalle> fullCacheDC = new HashMap<PrototipoDatoCodificado, PrototipoDatoAdicionalDetalle>();
    
    /**
     * Cache que comparte Datos Codificados en la función
     */
    private final Map<PrototipoDatoCodificado, PrototipoDatoAdicionalDetalle> partialCacheDC = new HashMap<PrototipoDatoCodificado, PrototipoDatoAdicionalDetalle>();
    
    /**
     * Two-level cache of findActivos results for IDS_TRAZABILIDAD, keyed first by TipoOperacion
     * and then by SubTipoValor; the ExpirableCache is built with 300000 (5*60000L). Read and
     * filled only through buscarEnCache and guardarEnCache.
     */
    private final ExpirableCache<TipoOperacion, Map<SubTipoValor, Collection<PrototipoOperacionValor>>> cacheToStv2ConfTZUnidad =
            new ExpirableCache<TipoOperacion, Map<SubTipoValor, Collection<PrototipoOperacionValor>>>(5*60000L);
    /**
     * Same layout as the unit cache, but holds the findActivos results requested with IDS_LOTE and
     * IDS_TRAZABILIDAD, used by getConfPrototiposTrazablesPorLote.
     */
    private final ExpirableCache<TipoOperacion, Map<SubTipoValor, Collection<PrototipoOperacionValor>>> cacheToStv2ConfTZLote =
            new ExpirableCache<TipoOperacion, Map<SubTipoValor, Collection<PrototipoOperacionValor>>>(5*60000L);
    
    /**
     * Gives the session user that agregarDatosAdicionales passes down to every entry it creates or
     * updates.
     */
    @Autowired
    private ILocalSession localSession;
    
    /**
     * Resolves the groups of a product at the session node; those groups decide which prototipo
     * uses are visible.
     */
    @Autowired
    private IProductoManager<Producto, Grupo> productoManager;
    
    /**
     * Provides the item manager (validity checks, lazy initialization), datos adicionales
     * initialization, and the tipo pedido and tipo matricula lookups used by
     * setearDatosNoPrimitivos.
     */
    @Autowired
    private IValorManager valorManager;

    /**
     * {@inheritDoc}
     */
    @Override
    public IPrototipoManager getPrototipoManager() {
        return prototipoManager;
    }

    /**
     * Manager de Prototipos
     * @param prototipoManager managerde Prototipos
     */
    public void setPrototipoManager(IPrototipoManager prototipoManager) {
        this.prototipoManager = prototipoManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBasicManager<PrototipoDatoAdicional> getPrototipoDatoAdicionalManager() {
        return prototipoDatoAdicionalManager;
    }

    /**
     * Manager de PrototipoDatoAdicional
     * @param prototipoDatoAdicionalManager manager de PrototipoDatoAdicional
     */
    public void setPrototipoDatoAdicionalManager(IBasicManager<PrototipoDatoAdicional> prototipoDatoAdicionalManager) {
        this.prototipoDatoAdicionalManager = prototipoDatoAdicionalManager;
    }

    public IPrototipoOperacionValorManager getPrototipoOperacionValorManager() {
        return prototipoOperacionValorManager;
    }

    /**
     * Manager de Configuración de Prototipos
     * @param prototipoOperacionValorManager Manager de Configuración de Prototipos
     */
    public void setPrototipoOperacionValorManager(IPrototipoOperacionValorManager prototipoOperacionValorManager) {
        this.prototipoOperacionValorManager = prototipoOperacionValorManager;
    }
    
    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }

    public INodoManager getNodoManager() {
        return nodoManager;
    }
    
    /**
     * Core search shared by both public buscarPrototipos overloads: loads visible uses, drops
     * those whose condition fails, groups the survivors by prototipo, and keeps a prototipo only
     * when its closest use is active. The result order follows HashMap iteration, not the order of
     * the loaded uses.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Transactional
    private List<Prototipo> buscarPrototipos(
            Operacion operacion, TipoOperacion tipoOperacion, SubTipoValor subTipoValor, 
            Collection<Entidad> entidades, 
            Collection<Grupo> grupos,
            boolean item) {
        // An empty group collection is passed as null rather than as an empty one, so findVisibles
        // receives a single "no groups" form.
        List<PrototipoOperacionValor> listaPOV = prototipoOperacionValorManager
                .findVisibles(tipoOperacion, subTipoValor, entidades, 
                    grupos != null && !grupos.isEmpty() ? grupos : null,
                    item);
        // Filtros de usos validos con condicion. Se arma una lista de prototipos que tienen usos en la lista original
        Map<Prototipo, List<PrototipoOperacionValor>> map = new HashMap<Prototipo, List<PrototipoOperacionValor>>();
        // Uses failing isUsoValido are dropped before grouping, so a prototipo whose uses all fail
        // never reaches the closest-use step.
        for (PrototipoOperacionValor pOV : listaPOV) {
            if (!isUsoValido(pOV, operacion, entidades)) {
                continue;
            }
            Prototipo prototipo = pOV.getPrototipo();
            List<PrototipoOperacionValor> usos = map.get(prototipo);
            if (usos == null) {
                usos = new ArrayList<PrototipoOperacionValor>(1);
                map.put(prototipo, usos);
            }
            usos.add(pOV);
        }
        // Para obtener datos del prototipo, limpiado de usos, se seleccionan usos para representar a los prototipos.
        // Los prototipos con uso valido quedan en la lista final de prototipos
        List<Prototipo> prototipos = new ArrayList<Prototipo>(map.size());
        // Each key has at least one use, since a list is only created when a use is added, so the
        // closest-use lookup always gets a non-empty list.
        for (Prototipo prototipo : map.keySet()) {
            List<PrototipoOperacionValor> usos = map.get(prototipo);
            PrototipoOperacionValor usoMasCercano = prototipoManager
                    .getFiltroPorNodoManager()
                    .getElementoMasCercanoPorNodoCreacion(usos, nodoManager.getNodoSesion());
            // La prioridad de si el prototipo se muestra o no la tiene el uso mas cercano.
            if (Estado.ACTIVO.equals(usoMasCercano.getEstado().getId())) {
                // The chosen use is stored on the prototipo so callers can see which use made it
                // visible. If the closest use is not ACTIVO, the prototipo is dropped even when a
                // farther use is active.
                prototipo.setPrototipoOperacionValor(usoMasCercano);
                prototipos.add(prototipo);
            } else {
                logger.info(new StringBuilder("El ")
                        .append(prototipo.toString())
                        .append(" fue deshabilitado por el uso ")
                        .append(usoMasCercano.toString())
                        .toString());
            }
        }
        return prototipos;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public Collection<Entidad> extraerEntidades(Operacion operacion, Valor valor, boolean soloEntidadesValor) {
        Collection<Entidad> entidades;
        // With soloEntidadesValor true, entities come only from the valor; otherwise only from the
        // operacion. The other argument is not read, which is why agregarPrototipos for an item
        // can pass a null valor.
        if (soloEntidadesValor) {
            entidades = CondicionHelper.getEntidadesValor(valor);
        } else {
            entidades = CondicionHelper.getEntidadesOperacion(operacion);
        }
        return entidades;
    }
    
    /** {@inheritDoc} */
    @Override
    @Transactional(readOnly = true)
    public List<Prototipo> buscarPrototipos(Operacion operacion, Valor valor, Collection<Entidad> entidades) {
        // Valor-level search: combines the groups of every product found among the valor's items
        // into one set, so a group shared by two items is counted once, and searches with
        // item=false.
        TipoOperacion tipoOperacion = operacion.getTipoOperacion();
        SubTipoValor subTipoValor = valor.getSubTipoValor();

        Collection<Grupo> grupos = new HashSet<Grupo>();
        for (ItemValor iv : valor.getItemsValor()) {
            if (iv.getProducto() != null) {
                grupos.addAll(productoManager.getGrupos(iv.getProducto(), nodoManager.getNodoSesion()));
            }
        }
        
        List<Prototipo> prototipos = buscarPrototipos(operacion, tipoOperacion, subTipoValor,
                entidades, grupos, false);

        return prototipos;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public List<Prototipo> buscarPrototipos(TipoOperacion tipoOperacion, Operacion operacion, ItemValor itemValor, Collection<Entidad> entidades) {
        Valor valor = itemValor.getValor();
        SubTipoValor subTipoValor = valor.getSubTipoValor();

        // When the caller passes an empty collection it is filled in place with the parent nodes
        // and the valor's entities, so the caller's collection changes as a side effect.
        if (entidades.isEmpty()) {
            entidades.addAll(nodoManager.getParentNodes());
            entidades.addAll(CondicionHelper.getEntidadesValor(itemValor.getValor()));
        }
        // Item-level search uses only this item's product groups and item=true.
        Set<Grupo> grupos = productoManager.getGrupos(itemValor.getProducto(), nodoManager.getNodoSesion());
        List<Prototipo> prototipos = buscarPrototipos(operacion, tipoOperacion, subTipoValor,
                entidades, grupos, true);
        
        return prototipos;
    }

    @Override
    @Transactional
    public void agregarDatosAdicionales(Operacion operacion, Collection<Prototipo> prototipos, Valor valor, boolean forzarAgregarDatosDefault) {
        SegUsuario usuario = localSession.getUsuarioSesion();
        for (Prototipo prototipo : prototipos) {
            if (prototipo.isItem()) {
                for (ItemValor iv : valor.getItemsValor()) {
                    // Items rejected by the item manager's isValid get no data for any prototipo.
                    if(valorManager.getItemValorManager().isValid(iv)) {
                        if (prototipo.isCantidadEstricta()) {
                            agregarOActualizarPrototipoCantidadEstricta(operacion, prototipo, iv, usuario, forzarAgregarDatosDefault);
                        } else {
                            // Es valido
                            agregarDatoAdicional(prototipo, operacion, iv, 1, usuario, forzarAgregarDatosDefault);
                        }
                    }
                }
            } else { // No es prototipo de Item
                agregarDatoAdicional(prototipo, operacion, valor, usuario, forzarAgregarDatosDefault);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public void agregarDatosAdicionales(Operacion operacion, Collection<Prototipo> prototipos, ItemValor itemValor, Integer cantidadMaxima, boolean forzarAgregarDatosDefault) {
        // Item-only variant: a non-item prototipo aborts the whole call with
        // IllegalArgumentException, even if earlier prototipos were already processed.
        SegUsuario usuario = localSession.getUsuarioSesion();
        for (Prototipo prototipo : prototipos) {
            // The exception message reads the item's product description, so itemValor must have a
            // product here.
            if (!prototipo.isItem()) {
                throw new IllegalArgumentException(new StringBuilder("Se solicitó un prototipo que no es de ítem (")
                        .append(prototipo.toString())
                        .append(") para el ítem ")
                        .append(itemValor.getProducto().getDescripcion())
                        .toString());
            }
            /*
             * Se omiten de la lista general de datos
             * adicionales los prototipos trazables por lote o por unidad
             */
            if (isPrototipoTZLote(prototipo) || isPrototipoTZ(prototipo)) {
                continue;
            }
            if (isPrototipoTZ(prototipo) || prototipo.isCantidadEstricta()) {
                valorManager.getItemValorManager().initialize(itemValor, itemValor.getEventosTrazabilidad());
                agregarOActualizarPrototipoCantidadEstricta(operacion, prototipo, itemValor, usuario, cantidadMaxima, forzarAgregarDatosDefault);
            } else {
                // Solo si no lo tiene ya
                if (findDatoAdicional(itemValor.getDatosAdicionales(), prototipo) == null) {
                    // Added only when the item has no entry for this prototipo yet, so calling
                    // this again for the same item does not duplicate the entry.
                    agregarDatoAdicional(prototipo, operacion, itemValor, 1, usuario, forzarAgregarDatosDefault);
                }
            }
        }
    }

    /**
     * True when the prototipo has at least one detail whose dato codificado id is GTIN.
     */
    @Override
    public boolean isPrototipoTZ(Prototipo prototipo) {
        List<PrototipoDetalle> list = findPrototipoDetalle(prototipo, Arrays.asList(PrototipoDatoCodificado.GTIN));
        return !list.isEmpty();
    }

    /**
     * A prototipo counts as lot-only when it has a LOTE detail and no GTIN detail; one holding
     * both is treated as unit-level instead.
     */
    private boolean isPrototipoTZLote(Prototipo prototipo) {
        List<PrototipoDetalle> list = findPrototipoDetalle(prototipo, Arrays.asList(PrototipoDatoCodificado.LOTE));
        if (list.size() > 0 && !contieneDatoCodificado(prototipo, PrototipoDatoCodificado.GTIN)) {
            return true;
        }
        return false;
    }

    @Override
    public List<PrototipoDatoAdicional> validarPrototipos(Collection<PrototipoDatoAdicional> listaPda) {
        List<PrototipoDatoAdicional> pdaInvalidos = new ArrayList<PrototipoDatoAdicional>();
        for (PrototipoDatoAdicional pda : listaPda) {
            PrototipoDatoAdicionalDetalle pdaInvalido = validar(pda);
            if (pdaInvalido != null) {
                pdaInvalidos.add(pda);
            }
        }
        return pdaInvalidos;
    }

    
    @Override
    public List<PrototipoDatoAdicional> validarPrototipos(Valor valor, boolean validarPersistidos) {
    	// Collects the valor's own entries and those of all its items, skipping null elements.
    	// Persisted entries (non-null id) are validated only when validarPersistidos is true; a
    	// null valor gives an empty result.
    	List<PrototipoDatoAdicional> listaPda = new ArrayList<PrototipoDatoAdicional>();
        if (valor != null) {
            // Items and datos adicionales are initialized before iteration so lazy collections can
            // be walked.
            valorManager.getItemValorManager().initialize(valor, valor.getItemsValor());
            valorManager.initializeDatosAdicionales(valor);
            
            for (PrototipoDatoAdicionalValor pdaV : valor.getDatosAdicionales()) {
            	if (pdaV!=null && (pdaV.getId() == null || validarPersistidos)) {
            		listaPda.add(pdaV);
            	}
            }
            for (ItemValor iv : valor.getItemsValor()) {
            	for (PrototipoDatoAdicionalItemValor pdaIV : iv.getDatosAdicionales()) {
            		if (pdaIV!=null && (pdaIV.getId() == null || validarPersistidos)) {
            			listaPda.add(pdaIV);
            		}
            	}
            }
        }
        return validarPrototipos(listaPda);
    }
    
    @Override
    public List<PrototipoDatoAdicional> validarPrototipos(Operacion operacion) {
        // The full cache is emptied before validating the operacion, so setPreviousData afterwards
        // only offers values from this operacion's valid entries.
        clearFullCache();
        List<PrototipoDatoAdicional> listaPdaInvalidos = new ArrayList<PrototipoDatoAdicional>();
        for (OperacionValor ov : operacion.getOperacionesValor()) {
            // For an ID_VALE_POS valor that has a comprobante, and whose OperacionValor also has
            // one, the valor's comprobante is validated instead of the valor itself.
            if (ov.getComprobante() != null && ov.getValor().getComprobante() != null && TipoValor.ID_VALE_POS.equals(ov.getValor().getTipoValor().getId())) {
                listaPdaInvalidos.addAll(validarPrototipos(ov.getValor().getComprobante(), false));
            } else {
                listaPdaInvalidos.addAll(validarPrototipos(ov.getValor(), false));
            }
        }
        return listaPdaInvalidos;
    }

    /**
     * A use with no condition is always valid. Otherwise the condition is evaluated against the
     * given entities and operacion, and a failure is logged with the prototipo name.
     */
    private boolean isUsoValido(PrototipoOperacionValor usoPrototipo, Operacion operacion, Collection<Entidad> entidades) {
        Condicion condicion = usoPrototipo.getCondicion();
        if (condicion == null) {
            return true;
        }
        boolean valido = CondicionHelper.validaCondicion(condicion, Parametro.getManagerInstance(), entidades, operacion, null,
                (IBasicReadOnlyManager) nodoManager);
        if (!valido) {
            logger.warn(new StringBuilder("No se mostrará el Prototipo ")
                    .append(usoPrototipo.getPrototipo().getNombre())
                    .append(" por no cumplir con la Condición ")
                    .append(condicion)
                    .toString());
        }
        return valido;
    }
    
    /** {@inheritDoc} */
    @Override
    @Transactional(propagation=Propagation.REQUIRED)
    public PrototipoDatoAdicional crearNuevoPrototipoDatoAdicional(Operacion operacion, PrototipoDatoAdicional pda, List<PrototipoDatoAdicional> listaPDA) {
        // appendNewDatoAdicional creates the sibling entry; it is initialized with the original's
        // creator and forzarAgregarDatosDefault false, so details are added empty or from the
        // partial cache, never from typed defaults.
        PrototipoDatoAdicional nuevoPDA = pda.appendNewDatoAdicional();
        initPrototipoDatoAdicional(nuevoPDA.getPrototipo(), nuevoPDA, operacion, pda.getObjUsuarioCreacion(), listaPDA, false);
        return nuevoPDA;
    }

    /**
     * Shared setup for a new or reused entry: stamps common data and a line number on new ones,
     * adds any missing detail rows for the prototipo's PrototipoDetalle list, and finally syncs
     * the item's trazabilidad eventos.
     */
    @SuppressWarnings({ "unused", "unchecked", "rawtypes" })
    @Transactional
    private void initPrototipoDatoAdicional(
            Prototipo prototipo, PrototipoDatoAdicional pda, Operacion operacion, SegUsuario usuario, Collection<? extends PrototipoDatoAdicional> listaPDA, 
            boolean forzarAgregarDatosDefault) {
        // Si es proviene de la base de datos (o sea, modificar) ya viene seteada la Entidad user
        boolean esNuevo = pda.getNodoCreacion() == null;
        // An entry without nodoCreacion is new; only new entries get common data and a line
        // number, so reused entries keep theirs.
        if (esNuevo) {
            CommonDataProvider.getInstance().setCommonData(pda);
            // With a sibling collection at hand, autoRenumerar handles numbering. Without it, the
            // next number is computed from persisted siblings via calcularSiguienteNroLinea.
            if (listaPDA != null) {
                pda.autoRenumerar();
            } else {
                pda.setNumeroLinea(calcularSiguienteNroLinea(pda));
            }
        }
        // Si es nueva o si fue fuerzo. Si no itera no va a agregar nunca.
        if (esNuevo || forzarAgregarDatosDefault) {
            // ---- Prototipo Detalle ----
            prototipoManager.initialize(prototipo, prototipo.getPrototipoDetalle());
            // Existing entries are only revisited when forzarAgregarDatosDefault is true; then
            // only details missing for a PrototipoDetalle are added, and existing ones keep their
            // data.
            for (PrototipoDetalle pd : prototipo.getPrototipoDetalle()) {
                PrototipoDatoAdicionalDetalle pdad = findDatoAdicionalDetalle(pda, pd);
                if (pdad == null) {
                    pdad = pda.addDatoAdicionalDetalle(pd);
                    // Si no es múltiple asigna el valor cacheado
                    if (!prototipo.isMultiple()) {
                        // Only details created in this call take a cached value, so an already
                        // captured value is never overwritten from the cache.
                        setFromPartialCache(pdad);
                    }
                    if (pdad.getDato() == null) {
                        // Typed defaults are applied only when forced and only if the cache left
                        // the detail empty.
                        if (forzarAgregarDatosDefault) {
                            PrototipoDetalleHelper.getInstance(pdad).setDefaultValue();
                        } 
                    }
                }
            }
        }
        // Runs for every entry, new or not, so the trazabilidad eventos match the GTIN detail
        // count after each call.
        actualizarModelTrazabilidad(operacion, pda);
    }
    
    /** {@inheritDoc} */
    @Override
    @Transactional
    public void initData(Collection<? extends PrototipoDatoAdicional> datosAdicionales, Integer cantidadMaxima) {
        // Sets cantidadMaxima on each entry when given, then fills empty details: first from the
        // model path in campoDestino, then from the configured default.
        for (PrototipoDatoAdicional pda : datosAdicionales) {
            if (cantidadMaxima != null) {
                pda.setCantidadMaxima(cantidadMaxima);
            }
            for (PrototipoDatoAdicionalDetalle pdad : pda.getDetalle()) {
                // Busca desde el modelo
                if (!setFromModel(pdad)) {
                    if (pdad.getDato() == null) {
                        // The raw default string is read through the text helper, so it is not
                        // parsed yet; the typed helper below is used only when the default is not
                        // a JXPath.
                        String defaultValue = PrototipoDetalleHelper.getInstance(pdad, true).getDefaultValue();
                        if (defaultValue != null) {
                            // A default starting with "/" is a JXPath: the slash is removed and
                            // the rest is evaluated relative to the parent, e.g. "/cliente/nombre"
                            // is read as "cliente/nombre".
                            if (defaultValue.startsWith("/")) {
                                defaultValue = defaultValue.substring(1, defaultValue.length());
                                setFromDefaultvalue(pdad, defaultValue);
                            } else {
                                // Si no es busqueda por JXPath, se asigna el valor por defecto según el tipo de dato
                                PrototipoDetalleHelper.getInstance(pdad).setDefaultValue();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * JXPATH
     * @param dad la estructura Dato que contiene el objeto
     * @return true si localizó el dato en el modelo, false en otro caso
     */
    private boolean setFromModel(PrototipoDatoAdicionalDetalle dad) {
        // campoDestino doubles as the read path: it is evaluated on the entry's parent, and a
        // non-null result is stored through the typed helper. Null, a missing path or any
        // exception return false so initData falls back to defaults.
        String jxpathTarget = dad.getPrototipoDetalle().getDatoCodificado().getCampoDestino();
        if (jxpathTarget == null) {
            return false;
        }
        try {
            int index = dad.getPrototipoDatoAdicional().getIndex();
            JXPathContext context = JXPathContext.newContext(dad.getPrototipoDatoAdicional().getParent());
            // The entry's index is exposed as $indexDatoAdicional so a path can select the
            // matching element of a list on the parent.
            context.getVariables().declareVariable("indexDatoAdicional", index);
            Object value = context.getValue(jxpathTarget);
            if (value == null) {
                return false;
            }
            PrototipoDetalleHelper.getInstance(dad).setObjectValue(value);
            return true;
        } catch (Exception e) {
            logger.warn(new StringBuilder("No se pudo asignar ")
                    .append(jxpathTarget)
                    .append(": ")
                    .append(e.getMessage())
                    .toString());
            return false;
        }
    }

    /**
     * Evaluates the stripped default path on the parent and stores a non-null result through the
     * typed helper; failures are only logged, leaving the detail empty.
     */
    private void setFromDefaultvalue(PrototipoDatoAdicionalDetalle dad, String jxpathDefaultValue) {
        try {
            JXPathContext  context = JXPathContext.newContext(dad.getPrototipoDatoAdicional().getParent());
            logger.info(new StringBuilder("Se asigna valor por JXPathContext: ")
                    .append(jxpathDefaultValue)
                    .append(" - ")
                    .append(context.getValue(jxpathDefaultValue).toString())
                    .toString());
            Object value = context.getValue(jxpathDefaultValue);
            if (value != null) {
                PrototipoDetalleHelper.getInstance(dad).setObjectValue(value);
            }
        } catch (Exception e) {
            logger.warn(new StringBuilder("No se pudo asignar ")
                    .append(jxpathDefaultValue)
                    .append(": ")
                    .append(e.getMessage())
                    .toString());
        }
    }

    /**
     * Builds a query on prototipo plus the parent property name, so only entries of the same
     * prototipo and parent are counted. An unsaved parent (null id) skips the query and the
     * numbering starts at 1.
     */
    private int calcularSiguienteNroLinea(PrototipoDatoAdicional pda) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("prototipo", pda.getPrototipo());
        map.put(pda.getParentPropertyName(), pda.getParent());
        boolean saved = pda.getParent().getId() != null;
        List<PrototipoDatoAdicional> listaPDA = null;
        if (saved) {
            listaPDA = getPrototipoDatoAdicionalManager().find(map);
        }
        return calcularSiguienteNroLinea(pda, listaPDA);
    }   
    
    /**
     * Takes the highest numeroLinea among entries sharing pda's parent and adds one; entries with
     * null numbers are ignored. Example: siblings 1, 3 and null give 4; a null or empty list gives
     * 1.
     */
    private int calcularSiguienteNroLinea(PrototipoDatoAdicional pda, Collection<? extends PrototipoDatoAdicional> listaPDA) {
        int max = 0;
        if (listaPDA != null) {
            for (PrototipoDatoAdicional da : listaPDA) {
                if (pda.hasSameParent(da)) {
                    Integer numeroLinea = da.getNumeroLinea();
                    if (numeroLinea != null && numeroLinea > max) {
                        max = numeroLinea;
                    }
                }
            }
        }
        max += 1;
        return max;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public PrototipoListaValoresDetalle buscarItemListaValores(PrototipoListaValores lv, Long id) {
        //TODO: No hacer fors, es ineficiente
        for (PrototipoListaValoresDetalle plvd : lv.getPrototipoListaValoresDetalle()) {
        	// Linear scan of the list's details; returns the first whose id equals the given one,
        	// or null when none match.
        	if (plvd.getId().equals(id)) {
        		return plvd;
        	}
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public PrototipoListaValoresDetalle buscarItemListaValores(PrototipoListaValores lv, String nombre) {
      //TODO: No hacer fors, es ineficiente
      for (PrototipoListaValoresDetalle plvd : lv.getPrototipoListaValoresDetalle()) {
          // Same linear scan but by exact, case-sensitive nombre; returns null when none match.
          if (plvd.getNombre().equals(nombre)) {
              return plvd;
          }
      }
      return null;
    }
    
    /**
     * Gets or creates the item entry for the given line and runs the common initialization with
     * the item's entries as siblings.
     */
    @Transactional
    private PrototipoDatoAdicionalItemValor agregarDatoAdicional(Prototipo prototipo, Operacion operacion, ItemValor itemValor, int nroLinea, SegUsuario usuario, boolean forzarAgregarDatosDefault) {
        PrototipoDatoAdicionalItemValor pda = agregarDatoAdicional(prototipo, itemValor, nroLinea);
        initPrototipoDatoAdicional(prototipo, pda, operacion,  usuario, itemValor.getDatosAdicionales(), forzarAgregarDatosDefault);
        return pda;
    }

    /**
     * Gets or creates the valor-level entry and runs the common initialization with the valor's
     * entries as siblings.
     */
    @Transactional
    private PrototipoDatoAdicionalValor agregarDatoAdicional(Prototipo prototipo, Operacion operacion, Valor valor, SegUsuario usuario, boolean forzarAgregarDatosDefault) {
        PrototipoDatoAdicionalValor pda = agregarDatoAdicional(prototipo, valor);
        initPrototipoDatoAdicional(prototipo, pda, operacion, usuario, valor.getDatosAdicionales(), forzarAgregarDatosDefault);
        return pda;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    @Transactional
    public void agregarPrototipos(TipoOperacion tipoOperacion, Operacion operacion, ItemValor itemValor, Integer cantidadMaxima, boolean forzarAgregarDatosDefault) {
        // Entities come only from the operacion; prototipos that are not item prototipos are
        // dropped before delegating, so the item-only overload never throws for them.
        Collection<Entidad> entidades = extraerEntidades(operacion, null, false);
        List<Prototipo> prototipos = buscarPrototipos(tipoOperacion, operacion, itemValor, entidades);
        List<Prototipo> prototiposItem = new ArrayList<Prototipo>(prototipos.size());
        for (Prototipo prototipo : prototipos) {
            if (prototipo.isItem()) {
                prototiposItem.add(prototipo);
            }
        }
        agregarDatosAdicionales(operacion, prototiposItem, itemValor, cantidadMaxima, forzarAgregarDatosDefault);
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    @Transactional(readOnly = true)
    public void agregarPrototipos(Operacion operacion, Valor valor, boolean soloEntidadesValor, boolean forzarAgregarDatosDefault) {
        // Searches with the entities chosen by soloEntidadesValor and attaches both item and valor
        // prototipos found for the valor.
        Collection<Entidad> entidades = extraerEntidades(operacion, valor, soloEntidadesValor);
        List<Prototipo> prototipos = buscarPrototipos(operacion, valor, entidades);
        
        agregarDatosAdicionales(operacion, prototipos, valor, forzarAgregarDatosDefault);
    }

    /**
     * Returns the first entry whose prototipo equals the given one, by iteration order of the
     * collection, or null when there is none.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Transactional
    public <T extends PrototipoDatoAdicional> T findDatoAdicional(Collection<T> datosAdicionales, Prototipo prototipo) {
        //TODO: no hacer los fors, es lento.
        for (T pda : datosAdicionales) {
            if (prototipo.equals(pda.getPrototipo())) {
                return pda;
            }
        }
        return null;
    }

    /**
     * Item prototipos are rejected here. A non-multiple prototipo reuses the valor's existing
     * entry; a multiple one always gets a new entry.
     */
    @Transactional
    private PrototipoDatoAdicionalValor agregarDatoAdicional(Prototipo prototipo, Valor valor) {
        if (prototipo.isItem()) {
            throw new InvalidParameterException(new StringBuilder("Se solicitó un prototipo de ítem (")
                .append(prototipo.toString())
                .append(")").toString());
        }
        if (!prototipo.isMultiple()) {
            PrototipoDatoAdicionalValor pdaV = findDatoAdicional(valor.getDatosAdicionales(), prototipo);
            if (pdaV != null) {
                return pdaV;
            }
        }
        return valor.addDatoAdicional(prototipo);
        
    }
    
    /**
     * Mirror for items: rejects non-item prototipos and decides between reusing an existing entry
     * of the same prototipo and adding a new one.
     */
    @Transactional
    private PrototipoDatoAdicionalItemValor agregarDatoAdicional(Prototipo prototipo, ItemValor itemValor, int numeroLinea) {
        if (!prototipo.isItem()) {
            throw new InvalidParameterException(new StringBuilder("Se solicitó un prototipo no de ítem (")
                .append(prototipo.toString())
                .append(") para el ítem ")
                .append(itemValor.getProducto().getDescripcion())
                .toString());
        }
        boolean cantidadEstricta = prototipo.isCantidadEstricta();
        if (!prototipo.isMultiple() || cantidadEstricta) {
            for (PrototipoDatoAdicionalItemValor pdaIV : itemValor.getDatosAdicionales()) {
                if (prototipo.equals(pdaIV.getPrototipo())) {
                    if (!cantidadEstricta || 
                            (cantidadEstricta && pdaIV.getNumeroLinea().equals(numeroLinea))) {
                        return pdaIV;
                    }
                }
            }
        }
        return itemValor.addDatoAdicional(prototipo);
    }
    
    /**
     * Entry point that takes the quantity from the item itself, truncated with intValue; it
     * rejects prototipos that are not strict-quantity.
     */
    private void agregarOActualizarPrototipoCantidadEstricta(Operacion operacion, Prototipo prototipo, ItemValor itemValor, SegUsuario usuario, boolean forzarAgregarDatosDefault) {
        if (!prototipo.isCantidadEstricta()) {
            throw new IllegalArgumentException(new StringBuilder(prototipo.toString())
                    .append(" no es de cantidad estricta!")
                    .toString());
        }
        int cantidad = itemValor.getCantidad().intValue();
        agregarOActualizarPrototipoCantidadEstricta(operacion, prototipo, itemValor, usuario, cantidad, forzarAgregarDatosDefault);
    }
    
    private void agregarOActualizarPrototipoCantidadEstricta(Operacion operacion, Prototipo prototipo, ItemValor itemValor, SegUsuario usuario, Integer cantidad, boolean forzarAgregarDatosDefault) {
        if (cantidad == null) {
            cantidad = itemValor.getCantidad().intValue();
        }
        // Non-multiple prototipos are limited to a single line whatever the quantity.
        if (!prototipo.isMultiple()) {
            cantidad = 1;
        }
        
        // The item's entries are loaded before the loop because agregarDatoAdicional scans them to
        // find existing lines.
        prototipoDatoAdicionalItemValorManager.initialize(itemValor, itemValor.getDatosAdicionales());
        
        // Agrega o inicializa una línea por cada unidad
        for (int nroLinea = 1; nroLinea <= cantidad; nroLinea++) {
            // Lines are created in ascending order; with a sibling collection present, new entries
            // are numbered by autoRenumerar during initialization.
            agregarDatoAdicional(prototipo, operacion, itemValor, nroLinea, usuario, forzarAgregarDatosDefault);
        }
        actualizarModelTrazabilidad(operacion, itemValor, usuario, cantidad);

        List<PrototipoDatoAdicionalItemValor> eliminar = new ArrayList<PrototipoDatoAdicionalItemValor>();

        // Borra lo que sobra
        for (PrototipoDatoAdicionalItemValor pdaIV : itemValor.getDatosAdicionales()) {
            if (pdaIV.getPrototipo().equals(prototipo) &&
                pdaIV.getNumeroLinea() > cantidad) {
                eliminar.add(pdaIV);
            }
        }
        itemValor.removeAllDatoAdicional(eliminar);
    }
    
    /**
     * Actualiza el modelo de trazabilidad basado en los datos capturados por el usuario
     * 
     * @param operacion
     * @param pda
     */
    private void actualizarModelTrazabilidad(Operacion operacion, PrototipoDatoAdicional pda) {
        if (pda instanceof PrototipoDatoAdicionalItemValor) {
            PrototipoDatoAdicionalItemValor pdaIV = (PrototipoDatoAdicionalItemValor) pda;
            ItemValor itemValor = (ItemValor)pdaIV.getItemValor();
            if (capturaTrazabilidad(itemValor)) {
                // Chequear pda trazable
                int cantidadNecesaria = findDatosAdicionalesDetalle(itemValor.getDatosAdicionales(), Arrays.asList(PrototipoDatoCodificado.GTIN)).size();
                // Removals are taken from a reversed copy of the set, so the last events in
                // iteration order go first and earlier events keep their position.
                Set<EventoTrazabilidad> eventosTrazables = itemValor.getEventosTrazabilidad();
                //TODO ¿No se puede hacer esto con los iteradores?
                //TODO Permitir que sea un set de UnidadTrazable
                List<EventoTrazabilidad> revList = new ArrayList<EventoTrazabilidad>(eventosTrazables);
                Collections.reverse(revList);//Los últimos van a remover
                // Example: 3 GTIN details and 5 events removes two events; 3 details and 1 event
                // adds two, each stamped with common data.
                while (cantidadNecesaria != eventosTrazables.size()) {
                    if (eventosTrazables.size() < cantidadNecesaria) {
                        addProductoTrazable(operacion, itemValor, pda.getObjUsuarioCreacion());
                    } else {
                        itemValor.removeEventoTrazabilidad(revList.get(0));//Por el reverse, el primero es el último
                        revList.remove(0);
                    }
                }
            }
        }
    }
    
    /**
     * Same reconciliation as the entry-based version, but the target count is the given quantity
     * instead of the GTIN detail count.
     */
    private void actualizarModelTrazabilidad(Operacion operacion, ItemValor itemValor, SegUsuario usuario, Integer cantidad) {
        if (capturaTrazabilidad(itemValor)) {
            // Chequear pda trazable
            int cantidadNecesaria = cantidad;
            Set<EventoTrazabilidad> eventosTrazables = itemValor.getEventosTrazabilidad();
            //TODO ¿No se puede hacer esto con los iteradores?
            //TODO Permitir que sea un set de UnidadTrazable
            List<EventoTrazabilidad> revList = new ArrayList<EventoTrazabilidad>(eventosTrazables);
            Collections.reverse(revList);
            // Example: cantidad 2 with 4 events removes the last two in iteration order; cantidad
            // 4 with 2 events adds two for the operacion.
            while (cantidadNecesaria != eventosTrazables.size()) {
                if (eventosTrazables.size() < cantidadNecesaria) {
                    addProductoTrazable(operacion, itemValor, usuario);
                } else {
                    itemValor.removeEventoTrazabilidad(revList.get(0));//Por el reverse, el primero es el último
                    revList.remove(0);
                }
            }
        }
    }

    @Override
    public void eliminarDatoAdicional(PrototipoDatoAdicional pda) {
        // Marks the entry deleted; for item entries one trazabilidad event is also removed.
        pda.delete();
        if (pda instanceof PrototipoDatoAdicionalItemValor) {
            PrototipoDatoAdicionalItemValor pdaIV = (PrototipoDatoAdicionalItemValor) pda;
            ItemValor itemValor = (ItemValor)pdaIV.getItemValor();
            // Si es Trazable
            java.util.List<EventoTrazabilidad> eventosTrazabilidad = new ArrayList<EventoTrazabilidad>(itemValor.getEventosTrazabilidad());
            if (!eventosTrazabilidad.isEmpty()) {
                // Se elimina el evento que corresponde a la línea del dato adicional eliminado
                EventoTrazabilidad productoTrazableAEliminar = eventosTrazabilidad.get(pda.getNumeroLinea().intValue() - 1);
                itemValor.removeEventoTrazabilidad(productoTrazableAEliminar);
            }
        }
    }

    /**
     * New events are created through the item for this operacion and stamped with common data; the
     * usuario argument is not read.
     */
    private void addProductoTrazable(Operacion operacion, ItemValor itemValor, SegUsuario usuario) {
        EventoTrazabilidad et = itemValor.addEventoTrazabilidad(operacion);
        CommonDataProvider.getInstance().setCommonData(et);
    }
    
    /**
     * An item captures trazabilidad as soon as one of its details matches PROTOTIPO_GTIN.
     */
    private boolean capturaTrazabilidad(ItemValor itemValor) {
        // Si tiene este dato adicional ya es trazable
        if (PrototipoDatoAdicionalDetalle.buscarDatoAdicionalDetalle((IDatosAdicionales)itemValor, PrototipoDatoCodificado.PROTOTIPO_GTIN) != null) {
            return true;
        }
        return false;
    }

    /**
     * Completa lo campos de trazabilidad del modelo con los datos capturados por el usuario.
     * 
     * @param itemValor los datos para setear el modelo.
     * @param datosAdicionales los PDAs que contienen el detalle de la captura.
     */
    @Override
    @Transactional
    public void llenarDatosTrazabilidad(ItemValor itemValor, List<PrototipoDatoAdicional> datosAdicionales) {
        //Ahora obtengo todos los DADs a partir de todos lo PDAs
        
        List<Long> idsDCTZ = PrototipoDatoCodificado.IDS_TRAZABILIDAD;
        // Only details whose dato codificado id is in IDS_TRAZABILIDAD are considered.
        List<PrototipoDatoAdicionalDetalle> datosTZ = findDatosAdicionalesDetalle(datosAdicionales, idsDCTZ);
        EventoTrazabilidad et = itemValor.getEventoTrazabilidad();
        // Nothing is filled without such details or without a current event on the item.
        if (datosTZ.isEmpty() || et == null) {
            return;
        }
        UnidadTrazable ut = et.getUnidadTrazable();
        
        // Only the entry owning the first found detail is filled, copying GTIN, SERIE, LOTE and
        // FECHA_VENCIMIENTO_LOTE from the event's UnidadTrazable through the typed helpers; other
        // details are left as they are.
        for (PrototipoDatoAdicionalDetalle pdad : datosTZ.get(0).getPrototipoDatoAdicional().getDetalle()) {
            Long id = pdad.getPrototipoDetalle().getDatoCodificado().getId();
            if (PrototipoDatoCodificado.GTIN.equals(id)) {
                setObjectValue(pdad, ut.getGtin());
            } else if (PrototipoDatoCodificado.SERIE.equals(id)) {
                setObjectValue(pdad, ut.getSerie());
            } else if (PrototipoDatoCodificado.LOTE.equals(id)) {
                setObjectValue(pdad, ut.getLote());
            } else if (PrototipoDatoCodificado.FECHA_VENCIMIENTO_LOTE.equals(id)) {
                setObjectValue(pdad, ut.getVencimiento());
            }
        }
        // The current event is cleared after use, so a second call without a new event returns
        // early.
        itemValor.setEventoTrazabilidad(null);
    }
    
    /**
     * Returns null when either the TipoOperacion level or the SubTipoValor level is missing, which
     * callers treat as a miss.
     */
    private Collection<PrototipoOperacionValor> buscarEnCache(ExpirableCache<TipoOperacion, Map<SubTipoValor, Collection<PrototipoOperacionValor>>> cacheToStv2ConfTZ, TipoOperacion tipoOperacion, SubTipoValor subTipoValor) {
        Map<SubTipoValor, Collection<PrototipoOperacionValor>> cacheSTV = cacheToStv2ConfTZ.get(tipoOperacion);
        if (cacheSTV == null) {
            return null;
        }
        Collection<PrototipoOperacionValor> conf = cacheSTV.get(subTipoValor);
        if (conf == null) {
            return null;
        }
        return conf;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void guardarEnCache(ExpirableCache<TipoOperacion, Map<SubTipoValor, Collection<PrototipoOperacionValor>>> cacheToStv2ConfTZ, TipoOperacion tipoOperacion, SubTipoValor subTipoValor, Collection<PrototipoOperacionValor> grupos) {
        // Creates the inner map for a TipoOperacion on first use, then stores or replaces the
        // configs for the SubTipoValor.
        Map<SubTipoValor, Collection<PrototipoOperacionValor>> cacheSTV = cacheToStv2ConfTZ.get(tipoOperacion);
        if (cacheSTV == null) {
            cacheSTV = new HashMap();
            cacheToStv2ConfTZ.put(tipoOperacion, cacheSTV);
        }
        cacheSTV.put(subTipoValor, grupos);
    }

    /**
     * Loads active unit-level trazable configs once per TipoOperacion and SubTipoValor for the
     * session node, then serves them from cacheToStv2ConfTZUnidad.
     */
    private Collection<PrototipoOperacionValor> getConfPrototiposTrazables(TipoOperacion tipoOperacion, SubTipoValor subTipoValor) {
        Collection<PrototipoOperacionValor> configuracionesTZ = buscarEnCache(cacheToStv2ConfTZUnidad, tipoOperacion, subTipoValor);
        if (configuracionesTZ != null) {
            return configuracionesTZ;
        }
        configuracionesTZ = prototipoOperacionValorManager.findActivos(nodoManager.getNodoSesion(), 
                tipoOperacion, subTipoValor, PrototipoDatoCodificado.IDS_TRAZABILIDAD, null);
        guardarEnCache(cacheToStv2ConfTZUnidad, tipoOperacion, subTipoValor, configuracionesTZ);
        return configuracionesTZ;
    }
    
    /**
     * Same caching flow for the lot configs, passing IDS_LOTE and IDS_TRAZABILIDAD as the two id
     * arguments of findActivos.
     */
    private Collection<PrototipoOperacionValor> getConfPrototiposTrazablesPorLote(TipoOperacion tipoOperacion, SubTipoValor subTipoValor) {
        Collection<PrototipoOperacionValor> configuracionesTZ = buscarEnCache(cacheToStv2ConfTZLote, tipoOperacion, subTipoValor);
        if (configuracionesTZ != null) {
            return configuracionesTZ;
        }
        configuracionesTZ = prototipoOperacionValorManager.findActivos(nodoManager.getNodoSesion(),
                tipoOperacion, subTipoValor, PrototipoDatoCodificado.IDS_LOTE, PrototipoDatoCodificado.IDS_TRAZABILIDAD);
        guardarEnCache(cacheToStv2ConfTZLote, tipoOperacion, subTipoValor, configuracionesTZ);
        return configuracionesTZ;
    };

    @Override
    public TipoTrazabilidad isProductoTrazable(ItemValor itemValor, TipoOperacion tipoOperacion, SubTipoValor subTipoValor) {
        // controlarCantidadTZ is reset first, so only the configs inspected during this call can
        // set it again. Unit-level trazabilidad is checked before lot-level, and the first match
        // decides.
        itemValor.setControlarCantidadTZ(false);
        if (isProductoTrazablePorUnidad(itemValor, tipoOperacion, subTipoValor)) {
            return TipoTrazabilidad.POR_UNIDAD;
        } else if (isProductoTrazablePorLote(itemValor, tipoOperacion, subTipoValor)) {
            return TipoTrazabilidad.POR_LOTE;
        } else {
            return TipoTrazabilidad.NINGUNA;
        }
    }
    
    /**
     * Only ever clears the flag, for ID_EMITIR_REMITO; for other operation types the value left by
     * the trazabilidad checks stays.
     */
    @Override
    public void setControlarCantidadTZ(ItemValor itemValor, TipoOperacion tipoOperacion) {
        // En Emitir Remito no se controla la cantidad trazable
        if (TipoOperacion.ID_EMITIR_REMITO.equals(tipoOperacion.getId())) {
            itemValor.setControlarCantidadTZ(false);
        }
    }

    /**
     * Returns true when the product's groups contain the group of any unit-level config, and marks
     * the item trazable. A null item or product returns false without touching its flags.
     */
    @Override
    @Transactional
    public boolean isProductoTrazablePorUnidad(ItemValor itemValor, TipoOperacion tipoOperacion, SubTipoValor subTipoValor) {
        if (itemValor == null || itemValor.getProducto() == null) {
            return false;
        }
        // trazable is reset so a previous positive result does not survive a negative one.
        itemValor.setTrazable(false);
        
        Collection<PrototipoOperacionValor> configuracionesTZ = getConfPrototiposTrazables(tipoOperacion, subTipoValor);
        Producto producto = itemValor.getProducto();
        // Any strict-quantity config inspected before the first group match turns
        // controlarCantidadTZ on, even if it belongs to another group; configs after the match are
        // not inspected.
        for (PrototipoOperacionValor confTZ : configuracionesTZ) {
            if (confTZ.getPrototipo().isCantidadEstricta()) {
                itemValor.setControlarCantidadTZ(true);
            }
            if (producto.getGrupos() != null && producto.getGrupos().contains(confTZ.getGrupo())) {
                itemValor.setTrazable(true);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Lot-level check, made exclusive with unit level: a product that is trazable per unit returns
     * false here, and that inner call may itself mark the item trazable and set
     * controlarCantidadTZ.
     */
    @Override
    @Transactional
    public boolean isProductoTrazablePorLote(ItemValor itemValor, TipoOperacion tipoOperacion, SubTipoValor subTipoValor) {
        if (itemValor == null || itemValor.getProducto() == null) {
            return false;
        }
        itemValor.setTrazable(false);
        
        //TODO (Chequear) ¿Un producto no trazable por unidad, puede ser trazable por lote, o debería ser exclusivo?
        Producto producto = itemValor.getProducto();
        if (isProductoTrazablePorUnidad(itemValor, tipoOperacion, subTipoValor)) {
            return false;
        }
        Collection<PrototipoOperacionValor> configuracionesTZ = getConfPrototiposTrazablesPorLote(tipoOperacion, subTipoValor);
        for (PrototipoOperacionValor confTZ : configuracionesTZ) {
            if (confTZ.getPrototipo().isCantidadEstricta()) {
                itemValor.setControlarCantidadTZ(true);
            }
            if (producto.getGrupos() != null && producto.getGrupos().contains(confTZ.getGrupo())) {
                itemValor.setTrazable(true);
                return true;
            }
        }
        return false;
    };
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<PrototipoDatoAdicional> getDatosAdicionales(Valor valor, Collection<Prototipo> prototipos) {
        // Valor-level entries are returned whether or not they were already seen.
        return getDatosAdicionales(valor.getDatosAdicionales(), prototipos, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PrototipoDatoAdicional> getDatosAdicionales(ItemValor itemValor, Collection<Prototipo> prototipos) {
        // Item-level entries are loaded first and then filtered to those not yet marked visto.
        prototipoManager.initialize(itemValor, itemValor.getDatosAdicionales());
        return getDatosAdicionales(itemValor.getDatosAdicionales(), prototipos, false);
    }

    /**
     * Keeps entries whose prototipo is in the given collection; with showAlways false, entries
     * already marked visto are skipped.
     */
    private List<PrototipoDatoAdicional> getDatosAdicionales(Set<? extends PrototipoDatoAdicional> datosAdicionales, Collection<Prototipo> prototipos, boolean showAlways) {
        List<PrototipoDatoAdicional> listaPDA = new ArrayList<PrototipoDatoAdicional>();

        for (PrototipoDatoAdicional pda : datosAdicionales) {
            if (prototipos.contains(pda.getPrototipo())) {
                if (showAlways || !pda.isVisto()) {
                    listaPDA.add(pda);
                }
            }
        }
        
        return listaPDA;
    }
    
    /** {@inheritDoc} */
    @Override
    @Transactional
    public PrototipoDatoAdicionalDetalle validarProductos(List<PrototipoDatoAdicional> datosAdicionales) {
        // For trazable item entries, checks that the GTIN dato contains the product's codigoBarra
        // and returns that entry's GTIN detail on the first mismatch, or null when all pass.
        for (PrototipoDatoAdicional pda : datosAdicionales) {
            
            if (verificarPdaTrazable(pda)) {
                // Es trazable y es del tipo de itemValor
                if (pda instanceof PrototipoDatoAdicionalItemValor) {
                    String codigoBarra = ((PrototipoDatoAdicionalItemValor)pda).getItemValor().getProducto().getCodigoBarra();
                    String gtin = (String) dameDatosTZ(pda, PrototipoDatoCodificado.GTIN);
                    // Containment, not equality: codigoBarra "779123" passes with a GTIN of
                    // "07791234" but fails with "0779124".
                    if (!gtin.contains(codigoBarra)) {
                        return findDatoAdicionalDetalle(Arrays.asList(pda), PrototipoDatoCodificado.GTIN);
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Valida que no haya gtin, lote, serie - fechaVencimiento repetidos en el servicio. 
     * Los pdaFiltrados corresponden a los capturados por trazabilidad en la pant de 
     * confirmación del servicio
     * 
     * @param datosAdicionales
     * @return
     */
    @SuppressWarnings("unused")
    private PrototipoDatoAdicionalDetalle validarTZrepetidos(List<PrototipoDatoAdicional> datosAdicionales) {
        
        for (PrototipoDatoAdicional pda : datosAdicionales) {
            
            if (!verificarPdaTrazable(pda)) {
                // No es trazable
                return null;
            }
            PrototipoDatoAdicionalDetalle datoInvalido = validarTZrepetidos(pda);
            if (datoInvalido != null) {
                return datoInvalido;
            }
        }
        return null;
    }

    /**
     * An entry is trazable when its prototipo has at least one detail whose id is in
     * PROTOTIPO_GTIN.
     */
    private boolean verificarPdaTrazable(PrototipoDatoAdicional pda) {
        List<PrototipoDetalle> gtin = findPrototipoDetalle(pda.getPrototipo(), PrototipoDatoCodificado.PROTOTIPO_GTIN);
        if (gtin.size() < 1) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks the entry's similar siblings for a repeated trazabilidad tuple; on a repeat, returns
     * the repeated entry's first detail after sorting by the details' natural order.
     */
    @SuppressWarnings({ "unchecked" })
    private PrototipoDatoAdicionalDetalle validarTZrepetidos(PrototipoDatoAdicional datoAdicional) {
        Collection<? extends PrototipoDatoAdicional> pdaHermanos = datoAdicional.getDatosAdicionalesSimilares();
        
        PrototipoDatoAdicional pda =  validarTZrepetidosAlConfirmar(pdaHermanos);
        if (pda != null) {
            List<? extends PrototipoDatoAdicionalDetalle> detalle = new ArrayList<PrototipoDatoAdicionalDetalle>(pda.getDetalle());
            Collections.sort(detalle);
            return (PrototipoDatoAdicionalDetalle)(detalle.iterator().next());
        }
        return null;
    }

    /**
     * Each entry is compared only with those before it, because the inner loop stops on reaching
     * itself; this relies on both loops iterating the collection in the same order. Example: with
     * [a, b, c] and c equal to a, c is returned.
     */
    private PrototipoDatoAdicional validarTZrepetidosAlConfirmar(Collection<? extends PrototipoDatoAdicional> datosAdicionales) {
        for (PrototipoDatoAdicional pda : datosAdicionales) {
            // Solo se compara con los anteriores a pda
            for(PrototipoDatoAdicional pdaTemp : datosAdicionales) {
                if (pda.equals(pdaTemp)) {
                    break;
                }
                boolean repetido = compararPDAs(pda, pdaTemp);
                if (repetido) {
                    return pda;
                }
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public EventoTrazabilidad validarTZrepetidosConfirmar(Collection<? extends EventoTrazabilidad> eventosTrazabilidad) {
        
        // Compares every ordered pair of distinct events (by identity) whose UnidadTrazable is
        // set, and returns the first event whose unit equals another's; events without a unit are
        // ignored.
        for (EventoTrazabilidad et : eventosTrazabilidad) {
            for (EventoTrazabilidad etTemp : eventosTrazabilidad) {
                if(et == etTemp) {
                    continue;
                }
                if (et.getUnidadTrazable() == null || etTemp.getUnidadTrazable() == null) {
                    continue;
                }
                if (compararUT(et.getUnidadTrazable(), etTemp.getUnidadTrazable())) {
                    return et;
                }
            }
        }
        return null;
    }

    /**
     * Units are equal by UnidadTrazable.equals, so the fields it compares decide what counts as a
     * duplicate.
     */
    private boolean compararUT(UnidadTrazable ut, UnidadTrazable utTemp) {
        return ut.equals(utTemp);
    }

    /**
     * Two entries repeat when GTIN, LOTE, SERIE and FECHA_VENCIMIENTO_LOTE are all pairwise equal,
     * with two nulls counting as equal.
     */
    private boolean compararPDAs(PrototipoDatoAdicional pda, PrototipoDatoAdicional pdaTemp) {
        String gtin = (String) dameDatosTZ(pda, PrototipoDatoCodificado.GTIN);
        String gtinTemp = (String) dameDatosTZ(pdaTemp, PrototipoDatoCodificado.GTIN);
        String lote = (String) dameDatosTZ(pda, PrototipoDatoCodificado.LOTE);
        String loteTemp  = (String) dameDatosTZ(pdaTemp, PrototipoDatoCodificado.LOTE);
        String serie = (String) dameDatosTZ(pda, PrototipoDatoCodificado.SERIE);
        String serieTemp  = (String) dameDatosTZ(pdaTemp, PrototipoDatoCodificado.SERIE);
        String vencimiento = (String) dameDatosTZ(pda, PrototipoDatoCodificado.FECHA_VENCIMIENTO_LOTE);
        String vencimientoTemp  = (String) dameDatosTZ(pdaTemp, PrototipoDatoCodificado.FECHA_VENCIMIENTO_LOTE);

        if (sonIguales(gtin, gtinTemp) && 
                sonIguales(lote, loteTemp) &&
                sonIguales(serie, serieTemp) &&
                sonIguales(vencimiento, vencimientoTemp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the dato of the entry's single matching detail; zero or several matches give null,
     * which compararPDAs then treats like a missing value.
     */
    private Object dameDatosTZ(PrototipoDatoAdicional pda, Long valor) {
        List<PrototipoDatoAdicionalDetalle> list = findDatosAdicionalesDetalle(Arrays.asList(pda), Arrays.asList(valor));

        if (list != null && list.size() == 1) {
            return list.get(0).getDato();
        }
        return null;
    }
    
    /**
     * Null-safe equality: both null is true, one null is false, otherwise equals decides.
     */
    private boolean sonIguales(Object o1, Object o2) {
        if (((o1 == null) && (o2 == null)) || (o1 != null && o1.equals(o2))) {
            return true;
        }
        return false;
    }
    
    /** {@inheritDoc} */
    @Override
    @Transactional
    public PrototipoDatoAdicionalDetalle validarTZcantidadMaxima(List<PrototipoDatoAdicional> datosAdicionales) {
        //Si los pdas similares son más que los permitidos, está todo mal.
        for (PrototipoDatoAdicional pda : datosAdicionales) {
            if (!verificarPdaTrazable(pda)) {
                return null;
            }
            Collection<? extends PrototipoDatoAdicional> pdaSimilares = pda.getDatosAdicionalesSimilares();

            // Fails when an entry has more similar siblings than its cantidadMaxima, returning its
            // first detail; e.g. cantidadMaxima 2 with 3 similar entries fails.
            if (pda.getCantidadMaxima() < pdaSimilares.size()) {
                return (PrototipoDatoAdicionalDetalle)pda.getDetalle().iterator().next();
            }
        }
        return null;
    }
    
    /**
     * Valida todos los PDAs.
     */
    @Override
    @Transactional
    public PrototipoDatoAdicionalDetalle validar(List<PrototipoDatoAdicional> datosAdicionales) {        
        // Stops at the first entry with a failing detail and returns that detail; entries
        // validated before it have already been cached.
        for (PrototipoDatoAdicional pda : datosAdicionales) {
            PrototipoDatoAdicionalDetalle datoInvalido = validar(pda);
            if (datoInvalido != null) {
                return datoInvalido;
            }
        }
        return null;
    }
    
    /**
     * Valida los DADs de un PDA.
     * @param datoAdicional
     * @return
     */
    private PrototipoDatoAdicionalDetalle validar(PrototipoDatoAdicional datoAdicional) {
        // Returns the first failing detail in the order of getDetalle; only a fully valid entry
        // has its repeatable values cached.
        for (PrototipoDatoAdicionalDetalle dad : datoAdicional.getDetalle()) {
            if (!validar(dad)) {
                 return dad;
            }
        }
        saveToCache(datoAdicional);
        return null;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: required, then an optional null
     * short-circuits to valid, then minimum and maximum length, range from and to, regex, CPF and
     * CNPJ.
     */
    private boolean validar(PrototipoDatoAdicionalDetalle dato) {
        if (!validarObligatorio(dato)) {
            return false;
        }
        // Only a null dato skips the remaining checks; an optional field holding an empty string
        // still goes through them.
        if (!dato.getPrototipoDetalle().isObligatorio() && dato.getDato() == null) {
            return true;
        }
        // OJO: La validación de rango está aplicada para todo tipo de dato
        if (!validarLongitudMinima(dato)) {
            return false;
        }
        if (!validarLongitudMaxima(dato)) {
            return false;
        }
        if (!validarRangoDesde(dato)) {
            return false;
        }
        if (!validarRangoHasta(dato)) {
            return false;
        }
        if (!validarExpresionRegular(dato)) {
            return false;
        }
        if (!validarPorDatoCodificadoCPF(dato)) {
            return false;
        }
        if (!validarPorDatoCodificadoCNPJ(dato)) {
            return false;
        }
        return true;
    }

    /**
     * StringUtils.isEmpty only rejects null and "", so a required field holding spaces passes this
     * check.
     */
    private boolean validarObligatorio(PrototipoDatoAdicionalDetalle dato) {
        // La validación es esta: Si no es obligatorio -> ok
        // si es obligatorio (y) no hay string => no ok
        // si es obligatorio (y) hay string => ok
        boolean valid = !dato.getPrototipoDetalle().isObligatorio()
                || (dato.getPrototipoDetalle().isObligatorio() && !StringUtils.isEmpty(dato.getDato()));
        if (!valid) {
            logger.warn(new StringBuilder("¡El campo ")
                    .append(dato.getPrototipoDetalle().getNombre())
                    .append(" es obligatorio!")
                    .toString());
        }
        return valid;
        
    }
    
    @Override
    public List<PrototipoDatoAdicional> listaPrototiposIncompletosValor(List<PrototipoDatoAdicional> pdaAMostrar) {
        // Only unsaved entries (null id) are checked; one is incomplete when any detail dato is
        // null or "". A null input gives an empty list.
        List<PrototipoDatoAdicional> pdaIncompletos = new ArrayList<PrototipoDatoAdicional>();
        if (pdaAMostrar != null) {
            for (PrototipoDatoAdicional pdaV : pdaAMostrar) {
                if (pdaV != null && pdaV.getId() == null) {
                    // Es incompleto si tiene algún dato vacío
                    boolean incompleto = false;
                    for (PrototipoDatoAdicionalDetalle dad : pdaV.getDetalle()) {
                        if (StringUtils.isEmpty(dad.getDato())) {
                            incompleto = true;
                            break;
                        }
                    }
                    if (incompleto) {
                        pdaIncompletos.add(pdaV);
                    }
                }
            }
            return pdaIncompletos;
        } else {
            return pdaIncompletos;
        }
    }

    /**
     * Length is measured after trim and enforced only for tipo dato names "T" and "E". Example:
     * minimum 3 with "  ab " measures 2 and fails; with a null dato the length is 0.
     */
    private boolean validarLongitudMinima(PrototipoDatoAdicionalDetalle dato) {
        PrototipoDetalle prototipoDetalle = dato.getPrototipoDetalle();
        Integer longitudMinima = prototipoDetalle.getLongitudMinima();
        int length = dato.getDato() != null ? dato.getDato().trim().length() : 0;
        String letraTipoDato = prototipoDetalle.getDatoCodificado().getTipoDato().getNombre();
        //TODO: Optimizar, cachear recuperación de Tipo de dato
        boolean valid = (longitudMinima == null)
                || (!"T".equals(letraTipoDato) && !"E".equals(letraTipoDato))
                || (length >= longitudMinima);
        if (!valid) {
            logger.warn(new StringBuilder("¡La longitud mínima del campo ")
                    .append(dato.getPrototipoDetalle().getNombre())
                    .append(" es de ")
                    .append(longitudMinima)
                    .append("!")
                    .toString());
        }
        return valid;
    }

    private boolean validarLongitudMaxima(PrototipoDatoAdicionalDetalle dato) {
        PrototipoDetalle prototipoDetalle = dato.getPrototipoDetalle();
        Integer longitudMaxima = prototipoDetalle.getLongitudMaxima();
        // A maximum of zero or less means no limit, so a configured 0 does not reject every value.
        if (longitudMaxima != null && longitudMaxima <= 0) {
            longitudMaxima = null;
        }
        int length = dato.getDato() != null ? dato.getDato().trim().length() : 0;
        String letraTipoDato = prototipoDetalle.getDatoCodificado().getTipoDato().getNombre();
        //TODO: Optimizar, cachear recuperación de Tipo de dato
        boolean valid = (longitudMaxima == null)
                || (!"T".equals(letraTipoDato) && !"E".equals(letraTipoDato))
                || (length <= longitudMaxima);
        if (!valid) {
            logger.warn(new StringBuilder("¡La longitud máxima del campo ")
                    .append(dato.getPrototipoDetalle().getNombre())
                    .append(" es de ")
                    .append(longitudMaxima)
                    .append("!")
                    .toString());
        }
        return valid;
    }

    /**
     * Blank data or a blank lower bound pass. Otherwise both strings are converted by the type
     * helper and compared; if either does not convert to a Comparable, for instance a failed parse
     * giving null, the check fails.
     */
    private boolean validarRangoDesde(PrototipoDatoAdicionalDetalle pdad) {
        PrototipoDetalle prototipoDetalle = pdad.getPrototipoDetalle();
        PrototipoDetalleHelper helper = PrototipoDetalleHelper.getInstance(pdad);
        String sDato = pdad.getDato();
        String sRangoDesde = prototipoDetalle.getRangoDesde();
       
        if (StringUtils.isBlank(sDato)) {
            return true;
        }
        boolean hayRangoDesde = !StringUtils.isBlank(sRangoDesde);
        if (!hayRangoDesde) {
            return true;
        }
        // Conversion uses the detail's own helper, so numbers compare numerically: with type "E",
        // "9" against a lower bound "10" fails, while as text it would pass.
        Object dato = helper.getObjectValue(sDato);
        if (!(dato instanceof Comparable<?>)) {
            return false;
        }
        Object rangoDesde = helper.getObjectValue(sRangoDesde);
        if (!(rangoDesde instanceof Comparable<?>)) {
            return false;
        }
        boolean valid = ((Comparable<Object>)dato).compareTo(rangoDesde) >= 0; 
        if (!valid) {
            logger.warn(new StringBuilder("¡El valor mínimo del campo ")
                    .append(pdad.getPrototipoDetalle().getNombre())
                    .append(" es ")
                    .append(sRangoDesde)
                    .append("!")
                    .toString());
        }
        return valid;
    }
    
    /**
     * Same flow as validarRangoDesde with the upper bound: valid when the converted dato compares
     * less than or equal to rangoHasta.
     */
    private boolean validarRangoHasta(PrototipoDatoAdicionalDetalle pdad) {
        PrototipoDetalle prototipoDetalle = pdad.getPrototipoDetalle();
        PrototipoDetalleHelper helper = PrototipoDetalleHelper.getInstance(pdad);
        String sDato = pdad.getDato();
        String sRangoHasta = prototipoDetalle.getRangoHasta();
       
        if (StringUtils.isBlank(sDato)) {
            return true;
        }
        boolean hayRangoHasta = !StringUtils.isBlank(sRangoHasta);
        if (!hayRangoHasta) {
            return true;
        }
        Object dato = helper.getObjectValue(sDato);
        if (!(dato instanceof Comparable<?>)) {
            return false;
        }
        Object rangoHasta = helper.getObjectValue(sRangoHasta);
        if (!(rangoHasta instanceof Comparable<?>)) {
            return false;
        }
        boolean valid = ((Comparable<Object>)dato).compareTo(rangoHasta) <= 0; 
        if (!valid) {
            logger.warn(new StringBuilder("¡El valor máximo del campo ")
                    .append(pdad.getPrototipoDetalle().getNombre())
                    .append(" es ")
                    .append(sRangoHasta)
                    .append("!")
                    .toString());
        }
        return valid;
    }
    
    
    /**
     * Applied only to type "T" with a non-empty expression and a non-null dato; String.matches
     * needs the whole value to match, so "\\d{3}" accepts "123" but not "1234".
     */
    private boolean validarExpresionRegular(PrototipoDatoAdicionalDetalle dato) {
        PrototipoDetalle prototipoDetalle = dato.getPrototipoDetalle();
        String expresionRegular = prototipoDetalle.getExpresionRegular();
        //TODO: Optimizar, cachear recuperación de Tipo de dato
        boolean valid = (expresionRegular == null)
            || expresionRegular.isEmpty()
            || !"T".equals(prototipoDetalle.getDatoCodificado().getTipoDato().getNombre())
            || dato.getDato() == null 
            || dato.getDato().matches(expresionRegular);
        if (!valid) {
            logger.warn(new StringBuilder("¡El campo ")
                    .append(dato.getPrototipoDetalle().getNombre())
                    .append(" debe cumplir con esta expresión regular: ")
                    .append(expresionRegular)
                    .append("!")
                    .toString());
        }
        return valid;
    }
    /**
     * Valida el dato en caso de tener configurado validación de un DC que no puede ser resuelto por
     * una expresion Regular 
     * @param dato
     * @return
     */
    private boolean validarPorDatoCodificadoCPF(PrototipoDatoAdicionalDetalle dato) {
        // Runs only for details whose dato codificado id is CPF, delegating the check to
        // FtWebUtils.validateCPF; any other detail passes.
        PrototipoDatoCodificado datoCodificado = dato.getPrototipoDetalle().getDatoCodificado();
        if (PrototipoDatoCodificado.CPF.equals(datoCodificado.getId())) {
            if (!FtWebUtils.validateCPF(dato.getDato())) {
                logger.warn(new StringBuilder("¡El campo ")
                        .append(dato.getPrototipoDetalle().getNombre())
                        .append(" no es un CPF válido!")
                        .toString());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same as the CPF check but for the CNPJ dato codificado, delegating to
     * FtWebUtils.validateCNPJ.
     */
    private boolean validarPorDatoCodificadoCNPJ(PrototipoDatoAdicionalDetalle dato) {
        PrototipoDatoCodificado datoCodificado = dato.getPrototipoDetalle().getDatoCodificado();
        if (PrototipoDatoCodificado.CNPJ.equals(datoCodificado.getId())) {
            if (!FtWebUtils.validateCNPJ(dato.getDato())) {
                logger.warn(new StringBuilder("¡El campo ")
                        .append(dato.getPrototipoDetalle().getNombre())
                        .append(" no es un CNPJ válido!")
                        .toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Writes each detail with a campoDestino back into its entry's parent: parses the string by
     * tipo dato name, converts to the type of the current value at the path, and sets it via a
     * JXPath pointer. Parse and assignment failures skip only that detail.
     */
    @Override
    @Transactional
    public void confirmar(List<PrototipoDatoAdicional> datosAdicionales) {
        for (PrototipoDatoAdicional pda : datosAdicionales) {
            for (PrototipoDatoAdicionalDetalle dad : pda.getDetalle()) {
                String jxpathTarget = dad.getPrototipoDetalle().getDatoCodificado().getCampoDestino();
                if (jxpathTarget == null) {
                    continue;
                }
                // Suponiendo que ya ha sido guardado el modelo
                // Tal vez si el modelo no tiene (getter) el atributo una opción es usar Apache PropertyUtils
                Basic target = pda.getParent();
                if (target == null) {
                    continue;
                }
                Object newValue = null;
                String tipoDato = dad.getPrototipoDetalle().getDatoCodificado().getTipoDato().getNombre();
                String mascara = dad.getPrototipoDetalle().getMascara();
                String dato = dad.getDato();
                // Hay que parsear según el tipo de dato
                if (dato == null || tipoDato == null || "T".equalsIgnoreCase(tipoDato) || "LV".equalsIgnoreCase(tipoDato)){
                    newValue = dato;
                } else  if ("E".equalsIgnoreCase(tipoDato)) { // - Numerico
                    try {
                        // Numeric parse keeps only the integer part: with no mask, "42" becomes
                        // BigInteger 42, and the decimal part of "42.9" is dropped.
                        NumberFormat fmt = mascara == null ? NumberFormat.getIntegerInstance() : new DecimalFormat(mascara);
                        fmt.setParseIntegerOnly(true);
                        newValue = BigInteger.valueOf(fmt.parse(dato).longValue());
                    } catch (ParseException e) {
                        logger.warn(new StringBuilder("No se pudo parsear <")
                                .append(dato)
                                .append("> a decimal")
                                .toString(), e);
                        continue;
                    }
                } else if ("D".equalsIgnoreCase(tipoDato)) { // - Decimal
                    DecimalFormat fmt;
                    try {
                        // Parsed as BigDecimal using the mask, or a default DecimalFormat when
                        // there is none.
                        fmt = mascara == null ? new DecimalFormat() : new DecimalFormat(mascara);
                        fmt.setParseBigDecimal(true);
                        newValue = fmt.parse(dato);
                    } catch (ParseException e) {
                        logger.warn(new StringBuilder("No se pudo parsear <")
                                .append(dato)
                                .append("> a decimal")
                                .toString(), e);
                        continue;
                    } 
                } else if ("F".equalsIgnoreCase(tipoDato) || "FH".equalsIgnoreCase(tipoDato)) { // - Fecha (DateFormat, Calendar, Date)
                    try {
                        Calendar c = Calendar.getInstance();
                        // An empty mask falls back to SimpleDateFormat's default pattern; an
                        // invalid mask throws IllegalArgumentException, caught below. The parsed
                        // date is wrapped in a Calendar.
                        c.setTime(StringUtils.isEmpty(mascara) ? new SimpleDateFormat().parse(dato) : new SimpleDateFormat(mascara).parse(dato));
                        newValue = c;
                    } catch (ParseException e) {
                        logger.warn(new StringBuilder("No se pudo parsear <")
                                .append(dato)
                                .append("> a fecha")
                                .toString(), e);
                        continue;
                    } catch (IllegalArgumentException e) {
                        logger.warn(new StringBuilder("Máscara inválida: ")
                                .append(mascara)
                                .toString(), e);
                        continue;
                    }
                } else if ("B".equalsIgnoreCase(tipoDato)) { // - Boolean
                    // Boolean.parseBoolean yields true only for "true" in any case; anything else
                    // becomes false.
                    newValue = Boolean.parseBoolean(dato);
                } else if ("MD".equalsIgnoreCase(tipoDato)) { // - Maestro de datos
                    // Maestro de datos values are not written back here.
                    continue;
                }
                try {
                    int index = dad.getPrototipoDatoAdicional().getIndex();
                    JXPathContext context = JXPathContext.newContext(target);
                    context.getVariables().declareVariable("indexDatoAdicional", index);
                    Pointer pointer = context.getPointer(jxpathTarget);
                    // When the path already holds a value, newValue is converted to that value's
                    // class; a String target receiving a BigInteger gets its decimal text instead.
                    // A null current value means no conversion before setValue.
                    if (pointer.getNode() != null) {
                        // Una posibilidad es que sea como un numero de transaccion, por ejemplo.
                        // Conviene guardar un String y mostrar un BigInteger
                        if (newValue instanceof BigInteger && pointer.getNode() instanceof String) {
                            newValue = newValue.toString();
                        } else {
                            newValue = new SimpleTypeConverter().convertIfNecessary(newValue, pointer.getNode().getClass());
                        }
                    }
                    pointer.setValue(newValue);
                } catch (Exception e) {
                    logger.warn(new StringBuilder("No se pudo asignar ")
                            .append(jxpathTarget)
                            .append(": ")
                            .append(e.getMessage())
                            .toString());
                }
            }
        }
    }
    
    /**
     * Only details whose PrototipoDetalle is repetible and whose dato is non-empty are cached,
     * keyed by dato codificado; a later entry with the same key replaces the earlier one in both
     * maps.
     */
    private void saveToCache(PrototipoDatoAdicional datoAdicional) {
        for (PrototipoDatoAdicionalDetalle pdaDetalle : datoAdicional.getDetalle()) {
            if (BooleanUtils.isTrue(pdaDetalle.getPrototipoDetalle().getRepetible())) {
                String dato = pdaDetalle.getDato();
                if (dato != null && !dato.isEmpty()) {
                    fullCacheDC.put(pdaDetalle.getPrototipoDetalle().getDatoCodificado(), pdaDetalle);
                    partialCacheDC.put(pdaDetalle.getPrototipoDetalle().getDatoCodificado(), pdaDetalle);
                }
            }
        }
    }
    
    /**
     * Copies the cached detail for the same dato codificado into the given one; this is what
     * initPrototipoDatoAdicional uses for new details of non-multiple prototipos.
     */
    private void setFromPartialCache(PrototipoDatoAdicionalDetalle pdaDetalle) {
        if (pdaDetalle == null) {
            return;
        }
        PrototipoDatoAdicionalDetalle pdadCache = partialCacheDC.get(pdaDetalle.getPrototipoDetalle().getDatoCodificado());
        pdaDetalle.setValueFrom(pdadCache);
    }
    
    /**
     * Copies from the full cache only when a value is cached, leaving the detail untouched
     * otherwise.
     */
    private void setFromFullCache(PrototipoDatoAdicionalDetalle pdaDetalle) {
        PrototipoDatoAdicionalDetalle pdadCache = fullCacheDC.get(pdaDetalle.getPrototipoDetalle().getDatoCodificado());
        if (pdadCache != null) {
            pdaDetalle.setValueFrom(pdadCache);
        }
    }

    @Override
    public void setPreviousData(PrototipoDatoAdicional pda) {
        // Fills every detail of the entry from values cached by earlier successful validations in
        // the current operacion.
        for (PrototipoDatoAdicionalDetalle pdad : pda.getDetalle()) {
            setFromFullCache(pdad);
        }
    }
    
    @Override
    public void setDefaultData(PrototipoDatoAdicional pda) {
        for (PrototipoDatoAdicionalDetalle pdad : pda.getDetalle()) {
            PrototipoDetalleHelper.getInstance(pdad).setDefaultValue();
        }
    }
    
    @Override
    public void setValue(PrototipoDatoAdicionalDetalle pdad, String value) {
        PrototipoDetalleHelper.getInstance(pdad).setValue(value);
    }
    
    @Override
    public void setObjectValue(PrototipoDatoAdicionalDetalle pdad, Object value) {
        PrototipoDetalleHelper.getInstance(pdad).setObjectValue(value);
    }
    
    @Override
    public void clearPartialCache() {
        this.partialCacheDC.clear();
    }
    
    /**
     * Called only at the start of validarPrototipos(Operacion).
     */
    private void clearFullCache() {
        this.fullCacheDC.clear();
    }
    
    // --- Funciones
    
    private static abstract class PrototipoDetalleHelper {
        /**
         * Detail the helper reads and writes. getInstance picks a subclass from the tipo dato
         * name; subclasses override getObjectValue to turn the stored string into a typed value,
         * and setObjectValue keeps the typed object and its string form together.
         */
        PrototipoDatoAdicionalDetalle pdad;
        
        private PrototipoDetalleHelper(PrototipoDatoAdicionalDetalle pdad) {
            this.pdad = pdad;
        }
    
        /**
         * "E" maps to the integer helper, "D" to BigDecimal, "F" to date, "FH" to date-time, "B"
         * to Boolean; any other name, including "T", "LV" and "MD", uses the text helper.
         */
        static PrototipoDetalleHelper getInstance(PrototipoDatoAdicionalDetalle pdad) {
            String dataTypeCode = pdad.getPrototipoDetalle().getDatoCodificado().getTipoDato().getNombre();
            if ("E".equals(dataTypeCode)) {
                return new LongHelper(pdad);
            } else if ("D".equals(dataTypeCode)) {
                return new BigDecimalHelper(pdad);
            } else if ("F".equals(dataTypeCode)) {
                return new DateHelper(pdad);
            } else if ("FH".equals(dataTypeCode)) {
                return new DateTimeHelper(pdad);
            } else if ("B".equals(dataTypeCode)) {
                return new BooleanHelper(pdad);
            }
            return new TextHelper(pdad);
        }
        
        /**
         * Passing true forces the text helper, whose getObjectValue leaves plain strings unparsed;
         * false falls back to the type-based choice.
         */
        static PrototipoDetalleHelper getInstance(PrototipoDatoAdicionalDetalle pdad , Boolean EsTexto) {
            if (EsTexto) {
                return new TextHelper(pdad);
            } 
            return getInstance(pdad);
        }
        
        /**
         * With a configured default, the string is converted and stored; otherwise the detail is
         * set to null.
         */
        void setDefaultValue() {
            if (hasDefaultValue()) {
                setValue(getDefaultValue());
                logger.debug(new StringBuilder("Se asignó el valor por defecto: ")
                        .append(pdad)
                        .toString());
            } else {
                // Se pone si no deja un valor anterior que puede ser confundido con el default 
                setValue(null);
            }
        }
        
        boolean hasDefaultValue() {
            String defaultValue = pdad.getPrototipoDetalle().getValorDefault();
            if (defaultValue == null || defaultValue.isEmpty()) {
                return false;
            }
            return true;
        }
        
        String getDefaultValue() {
            return pdad.getPrototipoDetalle().getValorDefault();
        }
        
        /**
         * A conversion exception is logged and the detail is left unchanged; a conversion that
         * returns null stores null.
         */
        void setValue(String value) {
            if (value != null) {
                try {
                    setObjectValue(getObjectValue(value));
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            } else {
                setObjectValue(null);
            }
        }
        
        /**
         * Stores the typed object and its toString form, so dato and objectData stay consistent;
         * subclasses may reformat the string afterwards.
         */
        void setObjectValue(Object value) {
            pdad.setObjectData(value);
            pdad.setDato(value != null ? value.toString() : null);
        }

        // Convert
        Object getObjectValue(String value) {
            return value;
        }
    }
    
    private static class TextHelper extends PrototipoDetalleHelper {
        public TextHelper(PrototipoDatoAdicionalDetalle pdad) {
            super(pdad);
        }
        
        /**
         * A non-blank value containing "(" is evaluated with JoSQL using the ParametroProvider;
         * any Throwable during evaluation falls back to the literal text.
         */
        @Override
        Object getObjectValue(String value) {
            try {
                if (StringUtils.isNotBlank(value) && value.contains("(")) {
                    return JoSQL.getWithParamProvider(value, ParametroProvider.getInstance());
                }
            } catch (Throwable ignored) {
                // Si no se puede evaluar, se usa el texto tal cual
            }
            return super.getObjectValue(value);
        }
        
    }
    
    private static class LongHelper extends PrototipoDetalleHelper {
        public LongHelper(PrototipoDatoAdicionalDetalle pdad) {
            super(pdad);
        }

        /**
         * Parses with the mask, or the integer formatter when none, keeping only the integer part,
         * and returns BigInteger; a parse failure is logged and gives null.
         */
        @Override
        Object getObjectValue(String value) {
            try {
                String mascara = pdad.getPrototipoDetalle().getMascara();
                NumberFormat fmt = mascara == null ? NumberFormat.getIntegerInstance() : new DecimalFormat(mascara);
                fmt.setParseIntegerOnly(true);
                return BigInteger.valueOf(fmt.parse(value).longValue());
            } catch (ParseException e) {
                logger.error(new StringBuilder("No se pudo parsear <")
                        .append(value)
                        .append("> a un número entero")
                        .toString(), e);
                return null;
            }
        }
    }

    private static class BigDecimalHelper extends PrototipoDetalleHelper {
        public BigDecimalHelper(PrototipoDatoAdicionalDetalle pdad) {
            super(pdad);
        }

        /**
         * Parses with the mask, or a default DecimalFormat, with BigDecimal parsing enabled so no
         * precision goes through double; failures give null.
         */
        @Override
        Object getObjectValue(String value) {
            try {
                String mascara = pdad.getPrototipoDetalle().getMascara();
                DecimalFormat fmt = mascara == null ? new DecimalFormat() : new DecimalFormat(mascara);
                fmt.setParseBigDecimal(true);
                return fmt.parse(value);
            } catch (ParseException e) {
                logger.error(new StringBuilder("No se pudo parsear <")
                        .append(value)
                        .append("> a BigDecimal")
                        .toString(), e);
                return null;
            }
        }
    }

    private static class BooleanHelper extends PrototipoDetalleHelper {
        public BooleanHelper(PrototipoDatoAdicionalDetalle pdad) {
            super(pdad);
        }

        /**
         * Anything other than "true" in any case converts to false.
         */
        @Override
        Object getObjectValue(String value) {
            try {
                return Boolean.parseBoolean(value);
            } catch (Exception e) {
                logger.error(new StringBuilder("No se pudo parsear <")
                        .append(value)
                        .append("> a Boolean")
                        .toString(), e);
                return null;
            }
        }
    }

    private static class DateHelper extends PrototipoDetalleHelper {
        /**
         * Formatter built once per helper from the detail's mask, or from the default pattern when
         * the mask is null or empty.
         */
        DateFormat df;
        
        public DateHelper(PrototipoDatoAdicionalDetalle pdad) {
            super(pdad);
            String datePattern = pdad.getPrototipoDetalle().getMascara();
            if (datePattern == null || datePattern.isEmpty()) {
                datePattern = getDefaultPattern();
            }
            df = new SimpleDateFormat(datePattern);
        }

        /**
         * Called from the constructor, so the date-time subclass's override already applies when
         * df is built; the override only returns a constant and reads no subclass field.
         */
        String getDefaultPattern() {
            return ApplicationConfigurationsFormatters.DATE_FORMAT_PATTERN;
        }
    
        @Override
        Object getObjectValue(String value) {
            // When the text does not match the pattern, it is evaluated as a JoSQL expression; if
            // that also fails, the error is logged and null is returned.
            try {
                return df.parse(value);
            } catch (ParseException pe) {
                try {
                    return JoSQL.get(value);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
            return null;
        }
    
        @Override
        void setObjectValue(Object value) {
            // After storing, a non-null value is reformatted with df so dato follows the mask; a
            // Calendar is unwrapped to its Date first.
            super.setObjectValue(value);
            if (pdad.getObjectData() != null) {
                pdad.setDato(df.format(value instanceof Calendar ? ((Calendar)value).getTime() : value));
            }
        }
    }
    
    private static class DateTimeHelper extends DateHelper {
        public DateTimeHelper(PrototipoDatoAdicionalDetalle pdad) {
            super(pdad);
        }
        
        @Override
        String getDefaultPattern() {
            return ApplicationConfigurationsFormatters.DATE_TIME_FORMAT_PATTERN;
        }
    }

    // --- Para operaciones.
    
    @Transactional
    public List<PrototipoDatoAdicionalDetalle> findDatosAdicionalesDetalle(ItemValor itemValor, Long idDatoCodificado) {
        // Queries the item's saved entries by "itemValor.id" instead of using the in-memory
        // collection, then filters their details by one dato codificado id.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("itemValor.id", itemValor.getId());
        List<PrototipoDatoAdicionalItemValor> listaPda = prototipoDatoAdicionalItemValorManager.find(map);
        return findDatosAdicionalesDetalle(listaPda, Arrays.asList(idDatoCodificado));
    }
    
    /**
     * Returns the prototipo's details whose dato codificado id is in the given ids, in the order
     * of the initialized collection.
     */
    @Transactional
    public List<PrototipoDetalle> findPrototipoDetalle(Prototipo prototipo, Collection<Long> idsDatosCodificados) {
        // Para no ir a la BD
        prototipoManager.initialize(prototipo, prototipo.getPrototipoDetalle());
        List<PrototipoDetalle> retList = new ArrayList<PrototipoDetalle>();
        for (PrototipoDetalle pd : prototipo.getPrototipoDetalle()) {
            if (idsDatosCodificados.contains(pd.getDatoCodificado().getId())) {
                retList.add(pd);
            }
        }
        return retList;
    }
    
    /**
     * Stops at the first detail whose dato codificado id equals the given one.
     */
    private boolean contieneDatoCodificado(Prototipo prototipo, Long idDatoCodificado) {
        // Para no ir a la BD
        prototipoManager.initialize(prototipo, prototipo.getPrototipoDetalle());
        for (PrototipoDetalle pd : prototipo.getPrototipoDetalle()) {
            if (idDatoCodificado.equals(pd.getDatoCodificado().getId())) {
                return true;                    
            }
        }
        return false;
    }

    @Override
    @Transactional
    public List<PrototipoDatoAdicionalDetalle> findDatosAdicionalesDetalle(
            Collection<? extends PrototipoDatoAdicional> listaPda, Collection<Long> idsDatosCodificados) {
        // Flattens the details of all given entries and keeps those whose dato codificado id is in
        // the id collection.
        List<PrototipoDatoAdicionalDetalle> retList = new ArrayList<PrototipoDatoAdicionalDetalle>();
        for (PrototipoDatoAdicional pda : listaPda) {
            Set<? extends PrototipoDatoAdicionalDetalle> detalles = pda.getDetalle();
            for (PrototipoDatoAdicionalDetalle detalle : detalles) {
                if (idsDatosCodificados.contains(detalle.getPrototipoDetalle().getDatoCodificado().getId())) {
                    retList.add(detalle);
                }
            }
        }
        return retList;
    }

    /**
     * Matches details of one entry by PrototipoDetalle id, so the PrototipoDetalle must have an
     * id.
     */
    private List<PrototipoDatoAdicionalDetalle> findDatosAdicionalesDetalle(
            PrototipoDatoAdicional pda, PrototipoDetalle prototipoDetalle) {
        List<PrototipoDatoAdicionalDetalle> retList = new ArrayList<PrototipoDatoAdicionalDetalle>();
        Set<? extends PrototipoDatoAdicionalDetalle> detalles = pda.getDetalle();
        for (PrototipoDatoAdicionalDetalle detalle : detalles) {
            if (prototipoDetalle.getId().equals(detalle.getPrototipoDetalle().getId())) {
                retList.add(detalle);
            }
        }
        
        return retList;
    }

    @Transactional
    @Override
    public List<PrototipoDatoAdicionalDetalle> findDatosAdicionalesDetalle(
            Collection<? extends PrototipoDatoAdicional> listaPda, String campoDestino) {
        // Matches details whose dato codificado campoDestino equals the given path exactly.
        List<PrototipoDatoAdicionalDetalle> retList = new ArrayList<PrototipoDatoAdicionalDetalle>();
        for (PrototipoDatoAdicional pda : listaPda) {
            Set<? extends PrototipoDatoAdicionalDetalle> detalles = pda.getDetalle();
            for (PrototipoDatoAdicionalDetalle detalle : detalles) {
                if (campoDestino.equals(detalle.getPrototipoDetalle().getDatoCodificado().getCampoDestino())) {
                    retList.add(detalle);
                }
            }
        }
        return retList;
    }

    @Transactional
    @Override
    public PrototipoDatoAdicionalDetalle findDatoAdicionalDetalle(Collection<? extends PrototipoDatoAdicional> listaPda, Long idDatoCodificado) {
        // Returns the first matching detail, logging a warning when there are several or none;
        // with Set-backed details, "first" follows iteration order.
        List<PrototipoDatoAdicionalDetalle> retList = findDatosAdicionalesDetalle(listaPda, Arrays.asList(idDatoCodificado));
        if (retList.size() > 1) {
            logger.warn(new StringBuilder("Se encontraron varios DatosAdicionales para el id ")
                    .append(idDatoCodificado)
                    .append(". Se devuelve el primero").toString());
        }
        if (retList.size() == 0) {
            logger.warn(new StringBuilder("No se encontraron DatosAdicionales para el id ")
                    .append(idDatoCodificado)
                    .toString());
            return null;
        }
            
        return retList.get(0);
    }
    
    /**
     * Same first-match rule for one entry and one PrototipoDetalle; initPrototipoDatoAdicional
     * relies on a null result to know a detail must be added.
     */
    private PrototipoDatoAdicionalDetalle findDatoAdicionalDetalle(
            PrototipoDatoAdicional pda, PrototipoDetalle prototipoDetalle) {
        List<PrototipoDatoAdicionalDetalle> retList = findDatosAdicionalesDetalle(pda, prototipoDetalle);
        if (retList.size() > 1) {
            logger.warn(new StringBuilder("Se encontraron varios DatosAdicionales para ")
                    .append(prototipoDetalle)
                    .append(". Se devuelve el primero")
                    .toString());
        }
        if (retList.size() == 0) {
            logger.warn(new StringBuilder("No se encontraron DatosAdicionales para ")
                    .append(prototipoDetalle)
                    .toString());
            return null;
        }
        return retList.get(0);
    }
    
    public void setPrototipoDatoAdicionalItemValorManager(
            IBasicManager<PrototipoDatoAdicionalItemValor> prototipoDatoAdicionalItemValorManager) {
        this.prototipoDatoAdicionalItemValorManager = prototipoDatoAdicionalItemValorManager;
    }
    
    @Override
    public void eliminarDatosAdicionalesVacios(Set<? extends PrototipoDatoAdicional> datosAdicionales) {
        // Drops details with an empty dato or whose PrototipoDetalle is not marked to be saved,
        // then drops entries left without any detail.
        List<PrototipoDatoAdicional> pdaAEliminar = new ArrayList<PrototipoDatoAdicional>();
        List<PrototipoDatoAdicionalDetalle> pdadAEliminar = new ArrayList<PrototipoDatoAdicionalDetalle>();
        
        for (PrototipoDatoAdicional pda : datosAdicionales) {
            for (PrototipoDatoAdicionalDetalle pdaDetalle : pda.getDetalle()) {
                if (StringUtils.isEmpty(pdaDetalle.getDato()) || !pdaDetalle.getPrototipoDetalle().getGuardar()) {
                    pdadAEliminar.add(pdaDetalle);
                }
            }
            pda.getDetalle().removeAll(pdadAEliminar);
            if (pda.getDetalle().isEmpty()) {
                pdaAEliminar.add(pda);
            }
        }
        datosAdicionales.removeAll(pdaAEliminar);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public String getNombreTablaMaestro(PrototipoDatoAdicionalDetalle dad) {
        // The table name is itself a JXPath evaluated on the entry's parent with the Functions
        // class available under the "function" prefix; the result is lower-cased, and failures
        // give null.
        PrototipoMaestroDatos maestroDatos = dad.getPrototipoDetalle().getMaestroDatos();
        if (maestroDatos == null) {
            return null;
        }
        String jxpathTarget = maestroDatos.getNombreTabla();
        if (jxpathTarget == null) {
            return null;
        }
        try {    
            Object res = executeJXPath(dad, jxpathTarget);
            return res != null ? res.toString().toLowerCase() : null;

        } catch (Exception e) {
            logger.warn(new StringBuilder("No se pudo obtener el nombre de la tabla de maestro de datos ")
                    .append(jxpathTarget)
                    .toString(), e);
        }
        return null;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public boolean isMaestroSoloLectura(PrototipoDatoAdicionalDetalle dad) {
        // Defaults to read-only when no maestro, no expression, a null result or any error; a
        // non-Boolean result fails the cast and also returns the default.
        boolean soloLectura = true;
        PrototipoMaestroDatos maestroDatos = dad.getPrototipoDetalle().getMaestroDatos();
        if (maestroDatos == null) {
            return soloLectura;
        }
        String jxpathTarget = maestroDatos.getSoloLectura();
        if (jxpathTarget == null) {
            return soloLectura;
        }
        try {    
            Object res = executeJXPath(dad, jxpathTarget);
            return res != null ? (Boolean) res : soloLectura;
        } catch (Exception e) {
            logger.warn(new StringBuilder("No se pudo obtener si el maestro de datos es de sólo lectura ")
                    .append(jxpathTarget)
                    .toString(), e);
        }
        return soloLectura;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public boolean isMaestroAutocreable(PrototipoDatoAdicionalDetalle dad) {
        // Same flow as isMaestroSoloLectura but the default is false, so auto-creation needs an
        // explicit true from the expression.
        boolean autocrear = false;
        PrototipoMaestroDatos maestroDatos = dad.getPrototipoDetalle().getMaestroDatos();
        if (maestroDatos == null) {
            return autocrear;
        }
        String jxpathTarget = maestroDatos.getAutocrear();
        if (jxpathTarget == null) {
            return autocrear;
        }
        try {    
            Object res = executeJXPath(dad, jxpathTarget);
            return res != null ? (Boolean) res : autocrear;
        } catch (Exception e) {
            logger.warn(new StringBuilder("No se pudo obtener si el maestro de datos es autocreable ")
                    .append(jxpathTarget)
                    .toString(), e);
        }
        return autocrear;
    }
    
    
    /**
     * Evalua un expresión JXPATH sobre el padre del dato adicional del parámetro pdaDetalle.
     * 
     * @param pdaDetalle PDA Detalle
     * @param jxpath expresión JXPATH
     * @return el resultado de la evaluación
     */
    private Object executeJXPath(PrototipoDatoAdicionalDetalle pdaDetalle, String jxpath) {
        return executeJXPathUsingContext(pdaDetalle.getPrototipoDatoAdicional().getParent(), jxpath);
    }
    
    
    /**
     * Evalua un expresión JXPATH sobre el contexto especificado.
     * 
     * @param contextObject objeto de contexto
     * @param jxpath expresión JXPATH
     * @return el resultado de la evaluación
     */
    @SuppressWarnings("unchecked")
    private Object executeJXPathUsingContext(Object contextObject, String jxpath) {
        // A new context per call, with Functions registered under the "function" prefix, so
        // expressions can call its methods.
        JXPathContext context = JXPathContext.newContext(contextObject);
        context.setFunctions(new ClassFunctions(Functions.class, "function"));
        return context.getValue(jxpath);
    }



    @Override
    public void setearDatosNoPrimitivos(List<PrototipoDatoAdicional> lista) {
        // Only valor-level entries are handled: a Receta gets its TipoMatricula resolved, and
        // every valor gets its TipoPedido resolved, from the codes stored on the valor.
        ValorBase valor;
        for (PrototipoDatoAdicional pda : lista) {
            if (pda instanceof PrototipoDatoAdicionalValor) {
                PrototipoDatoAdicionalValor pdav = (PrototipoDatoAdicionalValor) pda;
                valor = pdav.getValor();
                if (valor instanceof Receta) {
                    Receta receta = (Receta) valor;
                    setTipoMatricula(receta);
                }
                setearTipoPedido(valor);
            }
        }
    }

    /**
     * Looks up the TipoPedido by the stored id and assigns it only when none is set or its id
     * differs; an unknown id is logged and the current TipoPedido is kept.
     */
    private void setearTipoPedido(ValorBase valor) {
        Long tipoPedidoNP = ((Valor) valor).getIdTipoPedido();
        
        if (tipoPedidoNP != null) {
            TipoPedido tipoPedido = valorManager.getTipoPedidoManager().findById(tipoPedidoNP);
            if (tipoPedido == null) {
                logger.warn(new StringBuilder("Prototipos: ¡No se encontró un tipo de pedido con id ")
                        .append(tipoPedidoNP)
                        .append("! Revisar la tabla tipo_pedido")
                        .toString());
            } else if (valor.getTipoPedido() == null || !valor.getTipoPedido().getId().equals(tipoPedido.getId())) {
                valor.setTipoPedido(tipoPedido);
            }
        }
    }

    /**
     * Resolves the receta's code to a TipoMatricula and assigns it only when none is set or its id
     * differs; an empty code does nothing and an unknown code is only logged.
     */
    private void setTipoMatricula(Receta receta) {
        String codigoTipoMatriculaNP = receta.getCodigoTipoMatriculaNP();
        
        if (StringUtils.isNotEmpty(codigoTipoMatriculaNP)) {
            TipoMatricula tipoMatricula = getTipoMatricula(codigoTipoMatriculaNP);
            if (tipoMatricula == null) {
                logger.warn(new StringBuilder("Prototipos: ¡No se encontró un tipo de matrícula clase R con nombre ")
                        .append(codigoTipoMatriculaNP)
                        .append("! Revisar la tabla tipo_matricula")
                        .toString());
            } else if (receta.getTipoMatricula() == null || !receta.getTipoMatricula().getId().equals(tipoMatricula.getId())) {
                receta.setTipoMatricula(tipoMatricula);
            }
        }
    }
    
    /**
     * Unique lookup by clase "R" and the given nombre.
     */
    private TipoMatricula getTipoMatricula(String codigoTipoMatriculaNP) {
        Map<String,Object> map = new HashMap<String, Object>(2);
        map.put("clase", "R");
        map.put("nombre", codigoTipoMatriculaNP);
        return valorManager.getTipoMatriculaManager().findUnique(map);
    }
}
