/*
 * Handles the password-change form: createVirgin supplies an empty SegCambioClave, and save
 * validates it and saves or updates its user. It reports success by throwing an
 * ExtraMessagesException that carries the message.
 */
package com.brinovik.seguridadHiber.manager;

import com.ia.wf.forms.ValidationException;
import com.ia.wf.services.ExtraMessagesException;
import com.brinovik.seguridadHiber.model.SegCambioClave;

import org.hibernate.HibernateException;

public class CambioClaveManager extends SegObjManager
{

    public Object createVirgin(Object _entityReference) throws Exception
    {
        return new SegCambioClave();
    }

    public void save(Object _entityReference, Object _objParam) throws Exception
    {
        SegCambioClave cambioClave = (SegCambioClave)_objParam;
        try
        {
            // If validar throws, the user is not saved.
            cambioClave.validar();
            saveOrUpdate(cambioClave.getObjUsuario());
            ExtraMessagesException e = new ExtraMessagesException("El cambio se realizó correctamente.");
            throw e;
        }
        catch(HibernateException e)
        {
            handleDatabaseException(e);
        }
        catch(Exception e)
        {
            // Other exceptions are rethrown wrapped in a ValidationException with an empty
            // message.
            throw new ValidationException("", e);
        }
    }
}
