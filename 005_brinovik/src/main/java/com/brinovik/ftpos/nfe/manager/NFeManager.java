/*
 * Manager that lists NFe by casting its inherited DAO to INFeDAO. The configured DAO must
 * implement that interface, or the cast fails.
 */
package com.brinovik.ftpos.nfe.manager;

import com.brinovik.ftpos.nfe.NFe;
import com.brinovik.ftweb.domain.manager.SimpleManager;

import java.util.List;

/**
* Manager para NFe.
*/
public class NFeManager extends SimpleManager<NFe> implements INFeManager
{
    public NFeManager(Class<NFe> clazz)
    {
        super(clazz);
    }

    @Override
    public List<NFe> getNFes()
    {
        return ((INFeDAO) (Object) getDao()).getNFes();
    }
}
