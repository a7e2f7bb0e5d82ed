package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.common.dao.BaseImmutableDAO;
import com.brinovik.ftpos.domain.dao.deposito.IDepositoDAO;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager para depósitos
 */
public class DepositoManager extends EntidadManager<Deposito, EntidadRelacionBase> implements IDepositoManager {

    @Autowired
    private BaseImmutableDAO<Long, Deposito> fullDepositoDao;
    /**
     * Per-node caches keyed by node id, each built with 30 * 60 * 1000 = 1,800,000. Nothing here
     * clears them, so deposit changes show only after an entry expires. Callers receive the cached
     * list itself and must copy it before modifying it.
     */
    private final ExpirableCache<Long, List<Deposito>> cacheDepositosVisibles = new ExpirableCache<>(30 * 60 * 1000);
    private final ExpirableCache<Long, List<Deposito>> cacheDepositosNoVisibles = new ExpirableCache<>(30 * 60 * 1000);

    public DepositoManager() {
        super(Deposito.class);
        this.idTipoEntidad = Deposito.TIPO_ENTIDAD;
    }

    protected IDepositoDAO getDepositoDao() {
        return (IDepositoDAO) super.getDao();
    }

    public void setFullDepositoDao(BaseImmutableDAO<Long, Deposito> fullDepositoDao) {
        this.fullDepositoDao = fullDepositoDao;
    }

    /**
     * Obtiene una lista de codigos de los depositos visibles para un nodo.
     *
     * @param nodo un nodo
     * @return List<Short> una lista de codigos de depositos
     */
    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Short> findCodigosDepositosVisibles(Nodo nodo) {
        return this.findDepositosVisibles(nodo).stream().map(deposito -> deposito.getIdCodigo()).collect(Collectors.toList());
    }

    /**
     * Obtiene una lista de codigos de los depositos visibles y no visibles (es decir, TODOS LOS DEPOSITOS) para un nodo.
     *
     * @param nodo un nodo
     * @return List<Short> una lista de codigos de depositos
     */
    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Short> findCodigosTodosLosDepositos(Nodo nodo) {
        return this.findTodosLosDepositos(nodo).stream().map(deposito -> deposito.getIdCodigo()).collect(Collectors.toList());
    }

    /**
     * Each call runs a new search. Unlike the visibility lists, lookups by id are not cached.
     */
    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Deposito findDepositoById(Short idDeposito, Nodo nodo) {
        Deposito datosDeposito = new Deposito();
        datosDeposito.setCodigo(idDeposito.toString());
        // Matches by codigo, ordered by the creating node's codigo jerárquico descending. When
        // several nodes share the code, the first in that order is returned.
        PaginatedResult<Deposito> depositosPaginated = this.findForSearchesDepositoFull(datosDeposito, null, nodo, "nodoCreacion.codigoJerarquico", false, 0, -1);
        // Throws IndexOutOfBoundsException when no deposit has that code. A null idDeposito fails
        // earlier, on toString().
        return depositosPaginated.getResults().stream().collect(Collectors.toList()).get(0);
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public Deposito findDepositoEnTransito(Nodo nodo) {
        return this.findDepositoById(Short.valueOf("12"), nodo);
    }

    /**
     * Obtiene el depósito principal para un nodo
     *
     * @param nodo un nodo
     * @return Deposito el depósito principal del nodo
     */
    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Deposito findDepositoPrincipal(Nodo nodo) {
        return this.findDepositoById(Short.valueOf("1"), nodo);
    }

    /**
     * Obtiene una lista de depositos visibles para un nodo.
     *
     * @param nodo un nodo
     * @return una lista de depositos
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Deposito> findDepositosVisibles(Nodo nodo) {
        // An empty result is cached too, because only a null lookup triggers the search.
        List<Deposito> depositos = this.cacheDepositosVisibles.get(nodo.getId());
        if (depositos != null) {
            return depositos;
        }

        Deposito datosDeposito = new Deposito();
        datosDeposito.setVisible(Deposito.VisibleEnum.VISIBLE.getId());
        PaginatedResult<Deposito> depositosPaginated = this.findForSearchesDepositoFull(datosDeposito, null, nodo, "id", true, 0, -1);
        depositos = depositosPaginated.getResults().stream().collect(Collectors.toList());
        this.cacheDepositosVisibles.put(nodo.getId(), depositos);

        return depositos;
    }

    /**
     * Obtiene una lista de codigos de los depositos visibles para un nodo, agregando <code>miDeposito</code> si no esta entre ellos.
     *
     * @param miDeposito el codigo del deposito propio
     * @param nodo       un nodo
     * @return List<Short> una lista de codigos de depositos
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Short> findCodigosDepositosVisiblesMasPropio(Short miDeposito, Nodo nodo) {
        // The stream builds a fresh codes list, so appending here leaves the cache untouched.
        // miDeposito goes last when it is absent.
        List<Short> codigosDepositosVisibles = this.findCodigosDepositosVisibles(nodo);
        boolean esta = false;
        for (Short codigoDepositoVisible : codigosDepositosVisibles) {
            if (codigoDepositoVisible.equals(miDeposito)) {
                esta = true;
                break;
            }
        }
        if (!esta) {
            codigosDepositosVisibles.add(miDeposito);
        }
        return codigosDepositosVisibles;
    }

    /**
     * Obtiene una lista de depositos visibles para un nodo, agregando el deposito propio si no esta entre ellos.
     *
     * @param miDeposito el codigo del deposito propio
     * @param nodo       un nodo
     * @return una lista de depositos
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Deposito> findDepositosVisiblesMasPropio(Short miDeposito, Nodo nodo) {
        // copia para no modificar la lista guardada en cache
        List<Deposito> depositos = new ArrayList<>(this.findDepositosVisibles(nodo));
        Deposito depositoPropio = this.findDepositoById(miDeposito, nodo);
        boolean esta = false;
        for (Deposito depositoVisible : depositos) {
            // Membership uses Deposito.equals. The own deposit is looked up even when it is
            // already present, and it is appended last when missing.
            if (depositoVisible.equals(depositoPropio)) {
                esta = true;
                break;
            }
        }
        if (!esta) {
            depositos.add(depositoPropio);
        }

        return depositos;
    }

    /**
     * Obtiene una lista de depositos no visibles para un nodo.
     *
     * @param nodo un nodo
     * @return una lista de depositos
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Deposito> findDepositosNoVisibles(Nodo nodo) {
        List<Deposito> depositos = this.cacheDepositosNoVisibles.get(nodo.getId());
        if (depositos != null) {
            return depositos;
        }

        Deposito datosDeposito = new Deposito();
        datosDeposito.setVisible(Deposito.VisibleEnum.NO_VISIBLE.getId());
        PaginatedResult<Deposito> depositosPaginated = this.findForSearchesDepositoFull(datosDeposito, null, nodo, "id", true, 0, -1);
        depositos = depositosPaginated.getResults().stream().collect(Collectors.toList());
        this.cacheDepositosNoVisibles.put(nodo.getId(), depositos);

        return depositos;
    }

    /**
     * Obtiene una lista de todos los depositos (visibles y no visibles) para un nodo.
     *
     * @param nodo un nodo
     * @return una lista de depositos
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Deposito> findTodosLosDepositos(Nodo nodo) {
        // Visible deposits come first, then non-visible ones. Building a new list keeps both
        // caches unmodified.
        List<Deposito> depositosVisibles = this.findDepositosVisibles(nodo);
        List<Deposito> depositosNoVisibles = this.findDepositosNoVisibles(nodo);
        List<Deposito> todosLosDepositos = new ArrayList<>(depositosVisibles);
        todosLosDepositos.addAll(depositosNoVisibles);
        return todosLosDepositos;
    }

    /**
     * Same two steps as the client search: ordered ids from the DAO, then one page of full
     * entities loaded through fullDepositoDao.
     */
    public PaginatedResult<Deposito> findForSearchesDepositoFull(Deposito datosDeposito, List<Long> idsDepositos, Nodo nodo, String orderField, boolean ascendingOrder, int firstResult, int maxResults) {
        List<Long> idsElementosEncontrados = this.getDepositoDao().findIdsForSearchs(datosDeposito, null, idsDepositos, nodo, this.idTipoEntidad, orderField, ascendingOrder);
        return this.getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, fullDepositoDao);
    }

    @Override
    public boolean isDepositoNoVisibleParaNodo(Short deposito, Nodo nodo) {
        // Answered from the non-visible cache for nodo. A code absent from that list returns
        // false.
        List<Short> depositosNoVisibles = this.findDepositosNoVisibles(nodo).stream().map(d -> d.getIdCodigo()).collect(Collectors.toList());
        return depositosNoVisibles.contains(deposito);
    }

}
