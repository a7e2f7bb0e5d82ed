package com.brinovik.ftpos.nfe.manager;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.nfe.NFe;

import java.util.List;

/**
 * Interface para definir el comportamiento a realizar sobre las NFe.
 */
public interface INFeDAO extends BaseMutableDAO<String, NFe>
{
    /**
     * Recupero todas las NFe
     * @return Lista de NFe
     */
    List<NFe> getNFes();

    /**
     * NFeDAO returns NFe.class here.
     */
    public Class getPersistentClass();

}
