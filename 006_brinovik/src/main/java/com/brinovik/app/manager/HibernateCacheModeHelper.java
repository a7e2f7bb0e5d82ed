package com.brinovik.app.manager;

import java.io.Serializable;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.CacheMode;
import org.hibernate.Session;

/**
 * HibernateCacheModeHelper.java - Clase auxiliar para controlar
 * el uso del caché de hibernate para obtener datos relacionales
 * (lazy load).
 *
 */
public class HibernateCacheModeHelper {

    /**
     * Se debe invocar a este método justo antes de obtener un objeto de tipo clase,
     * por Id (invocar el método load du la sesión).
     * Este helper asegura que el objeto sea cargado "fresco" desde la base de datos en la sesión de Hibernate,
     * si es que no está cargado todavía en el caché de primer nivel.
     *
     * @param clase Clase del objeto a cargar.
     * @param id Id de la entidad.
     * @param session Session de Hibernate a utilizar para cargar el objeto.
     * */
    public static void preLoad(Class clase, Serializable id, Session session) {
        // NORMAL lets the entity come from the session; REFRESH skips reading the second-level
        // cache, so the database is read and that cache is overwritten.
        if (isPresentInHibernateFirstLevelCache(clase, id, session)) {
            //Si ya está en caché, ponemos modo normal para que retorne el objeto del caché y no
            //realice un query a la db.
            if (!CacheMode.NORMAL.equals(session.getCacheMode())) {
                session.setCacheMode(CacheMode.NORMAL);
            }
        } else {
            //Seteamos modo de caché REFRESH para que se fuerce la obtención del objeto desde la base de
            //datos.
            session.setCacheMode(CacheMode.REFRESH);
        }
    }

    /**
     * Se debe invocar a este método justo después de obtener un objeto de tipo clase,
     * por Id (invocar el método load du la sesión).
     * Este helper asegura que se restablezca el modo de caché utilizado por la sesión de Hibernate.
     *
     * @param session Session de Hibernate a utilizar para cargar el objeto.
     * */
    public static void postLoad(Session session) {
        //Realizar Sesión es en modo REFRESH? En caso afirmativo, lo ponemos en normal
        if (!CacheMode.NORMAL.equals(session.getCacheMode())) {
            // Must follow every preLoad, otherwise later reads on this session keep bypassing the
            // second-level cache.
            session.setCacheMode(CacheMode.NORMAL);
        }
    }

    /**
     * Retorna verdadero si un objeto de la clase y con ID pasados por parámetro,
     * se encuentra en el caché de primer nivel de Hibernate.
     */
    private static boolean isPresentInHibernateFirstLevelCache(Class clase, Serializable id, Session session) {
        Object o = null;
        boolean contains;
        try {
            // Needs a public no-argument constructor and a writable "id" property; any failure
            // counts as not cached, so preLoad falls back to REFRESH.
            o = clase.newInstance();
            PropertyUtils.setSimpleProperty(o, "id", id);

            contains = false;
            for (Object key : session.getStatistics().getEntityKeys()) {
                if (id.equals(PropertyUtils.getProperty(key, "identifier"))
                        && clase.getName().equals(PropertyUtils.getProperty(key, "entityName"))) {
                    contains = true;
                    break;
                }
            }

        } catch (Exception e) {
            contains = false;
        }
        return contains;
    }
}
