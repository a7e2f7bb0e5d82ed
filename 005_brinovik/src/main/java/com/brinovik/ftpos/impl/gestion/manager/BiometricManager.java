/*
 * Keeps biometric enrollment records for users. getUsuarios lists the active records for the
 * parent nodes, and enroll either updates the two samples of an existing record or stores a new
 * one. enroll does not throw its errors: it collects them on the manager, so callers must read
 * them after the call.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.domain.dao.security.ISegUsuarioBiometricDAO;
import com.brinovik.ftpos.gestion.manager.IBiometricManager;
import com.brinovik.ftpos.seguridad.modelo.SegUsuarioBiometric;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class BiometricManager extends SimpleManager<SegUsuarioBiometric>
                          implements IBiometricManager
{
    // DEPENDENCY
    @Autowired
    private INodoManager nodoManager;
    
    public BiometricManager()
    {
        super(SegUsuarioBiometric.class);
    }

    private ISegUsuarioBiometricDAO getSegUsuarioBiometricDAO()
    {
        // The DAO configured for this manager must implement ISegUsuarioBiometricDAO, or this cast
        // fails.
        return (ISegUsuarioBiometricDAO) super.getDao();
    }

    public List<SegUsuarioBiometric> getUsuarios()
    {
        try
        {
            return getSegUsuarioBiometricDAO().getUsuariosActivos(nodoManager.getParentNodes());
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            // Any failure in the lookup is logged and turned into a null result instead of an
            // exception.
            return null;
        }
    }   

    public void enroll(SegUsuarioBiometric biometric)
    {
        try
        {
            // Clears errors left by a previous call, so the errors collected afterwards belong to
            // this enrollment only.
            super.clearExceptions();
            
            SegUsuarioBiometric saved = super.findById(biometric.getId());
            if (saved != null)
            {
                // merge
                saved.setSample1(biometric.getSample1());
                saved.setSample2(biometric.getSample2());
                
                // Only the merged record gets common data stamped. A new record in the else branch
                // is saved exactly as received.
                CommonDataProvider.getInstance().setCommonData(saved);
                
                super.save(saved);
            }
            else
            {
                super.save(biometric);
            }

            super.flush();
        }
        catch(Exception e)
        {
            super.addException(e);
        }
    }
    
   

}
