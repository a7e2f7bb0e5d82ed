/*
 * Builds managers for an entity class through static methods, using the DAO factory and node
 * filter held by the most recently constructed instance. Each getter creates a fresh manager, and
 * init then gives it the shared node filter and the DAO that the factory returns for that class.
 * The static getters read instance fields directly, so an instance must exist and have its setters
 * called before any getter runs.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.common.dao.DaoFactory;
import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;

import org.apache.log4j.Logger;

@Deprecated
public class BasicManagerFactory {

    protected transient Logger logger = Logger.getLogger(getClass());

    private DaoFactory daoFactory;

    private IFiltroPorNodoManager filtroPorNodoManager;

    private static BasicManagerFactory instance; //FIXME Overrides valid state, with latest instance

    public BasicManagerFactory() {
        instance = this;
    }

    public void setDaoFactory(DaoFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    @Deprecated
    public void setFiltroPorNodoManager(IFiltroPorNodoManager filtroPorNodoManager) {
        this.filtroPorNodoManager = filtroPorNodoManager;
    }

    @Deprecated
    public static <T> IBasicReadOnlyManager<T> getManager(Class<T> clazz) {
        return init(new SimpleReadOnlyManager<T>(clazz), instance.daoFactory.getDao(clazz));
    }

    @Deprecated
    public static <T extends TipoBasic> ITipoBasicManager<T> getTipoBasicManager(Class<T> clazz) {
        return init(new TipoBasicManager<T>(clazz), instance.daoFactory.getTipoBasicDao(clazz));
    }

    @Deprecated
    public static <T extends TipoBasicNodo> ITipoBasicNodoManager<T> getTipoBasicNodoManager(Class<T> clazz) {
        return init(new TipoBasicNodoManager<T>(clazz), instance.daoFactory.getTipoBasicNodoDao(clazz));
    }

    /**
     * Shared wiring step for all three getters. The same manager object comes back typed as M, so
     * each getter returns its specific manager interface without a cast.
     */
    private static <T, M extends SimpleReadOnlyManager<T>, D extends BaseMutableDAOHibernate<Long, T>>
    M init(M manager, D dao) {
        manager.setFiltroPorNodoManager(instance.filtroPorNodoManager);
        manager.setDao(dao);
        return manager;
    }
}
