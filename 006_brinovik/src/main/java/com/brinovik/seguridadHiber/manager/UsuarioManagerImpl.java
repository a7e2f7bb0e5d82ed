package com.brinovik.seguridadHiber.manager;

import com.brinovik.app.exception.ObjetoNoEncontrado;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegGrupoAccionPermiso;
import com.brinovik.seguridadHiber.model.SegNodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.security.auth.login.CredentialException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Title: UsuarioManagerImpl.java </p>
 * <p>Description: Implementación del manager de usuarios del sistema.</p>
 */

@Service
public class UsuarioManagerImpl
    implements IUsuarioManager {

    /** DES key of the stored passwords (its first 8 bytes); empty, DESKeySpec refused every password. */
    private final String HMACMD5PASS = "FTPosSeg";
    private final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private final String ALGORITHM = "DES";

    @Autowired
    private ISeguridadDAO seguridadDAO;

    /** Constructor Default */
	public UsuarioManagerImpl()
    {
    }

	public UsuarioManagerImpl(boolean b){
		this.seguridadDAO = new SeguridadHiberDAO();
	}

	/**
	 * setSeguridadDAO
	 * setea el DAO
	 * @param seguridadDAO ISeguridadDAO
	 */
	public void setSeguridadDAO(ISeguridadDAO seguridadDAO) {
		this.seguridadDAO = seguridadDAO;
	}

	/**
	 * getSeguridadDAO
	 * obtiene el DAO
	 * @return ISeguridadDAO
	 */
	public ISeguridadDAO getSeguridadDAO() {
		return this.seguridadDAO;
	}

    /**
     * getUsuario
     * obtiene el objeto usuario
     * @param aliasUsuario String
     * @param claveUsuario String
     * @param aliasEmpresa String
     * @throws Exception
     * @return SegUsuario
     */
    @Override
	public SegUsuario getUsuario(String aliasUsuario, String claveUsuario, String aliasEmpresa)
        throws Exception
    {

        SegUsuario segUsuario = null;
        String claveEnc = null;

        if (claveUsuario!=null)
        {
       	 claveEnc = encriptarClave(claveUsuario.toUpperCase());
        }



        try
        {
            segUsuario = this.seguridadDAO.getUsuario(aliasUsuario, claveEnc, aliasEmpresa);
            if (segUsuario == null)
            {
                throw new ObjetoNoEncontrado("");
            }
            segUsuario.setModoLectura("Manual");


        }
        catch (ObjetoNoEncontrado e1)
        {
            throw new CredentialException("El usuario ingresado no es valido.");
        }
        catch (Exception e)
        {
        	Logger.getLogger(UsuarioManagerImpl.class).error("Error",e);
        	throw new Exception("Se produjo un error al buscar el usuario ingresado en la base.");
        }
            return segUsuario;
    }

	/**
	 * getUsuario
	 * obtiene el objeto usuario
	 * @param aliasUsuario String
	 * @return SegUsuario
	 */
	@Override
	@Transactional
	public SegUsuario getUsuario(String aliasUsuario) {
		return this.seguridadDAO.getUsuario(aliasUsuario);
	}

	/**
	 * getUsuario
	 * @param idUsuario Long
	 * @throws Exception
	 * @return SegUsuario
	 */
	@Override
	public SegUsuario getUsuario(Long idUsuario)
	throws Exception
	{

		SegUsuario segUsuario = null;

		try
		{
			segUsuario = this.seguridadDAO.getUsuario(idUsuario);
			if (segUsuario == null)
			{
				throw new ObjetoNoEncontrado("");
			}

		}
		catch (ObjetoNoEncontrado e1)
		{
			throw new Exception("El usuario ingresado no es valido.");
		}
		catch (Exception e)
		{
			Logger.getLogger(UsuarioManagerImpl.class).error("Error",e);
			throw new Exception("Se produjo un error al buscar el usuario ingresado en la base.");
		}
			return segUsuario;
	}

    /**
     * encriptarClave
     * encripta la clave del usuario
     * @param clave String
     * @return String
     * @throws Exception
     */
    @Override
	public String encriptarClave(String clave) throws Exception
    {

    	String claveEnc = "";
        Cipher desCipher;
        desCipher = Cipher.getInstance(TRANSFORMATION);

        // Create the key
        DESKeySpec desKeySpec = new DESKeySpec(HMACMD5PASS.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

        // Initialize the cipher for encryption
        desCipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] claveEncBytes = desCipher.doFinal(clave.getBytes());
        for(int i=0; i<claveEncBytes.length; i++)
        {
        	claveEnc = claveEnc + claveEncBytes[i];
        }
        return claveEnc;
    }

    /**
     * getNodosPadres
     * obtiene el total de nodos padre
     * @param _codigoJerarquico String
     * @throws Exception
     * @return Vector<String>
     */
    @Override
	public Vector<String> getNodosPadres(String _codigoJerarquico)
        throws Exception
    {
    	List<String> vNodos = this.seguridadDAO.getCodJerarquicoAncestrosPorNodo(_codigoJerarquico);
    	return new Vector<String>(vNodos);
    }

    /**
     * getNodosPadresDescrip
     * obtiene el total de nodos padre
     * @param _codigoJerarquico String
     * @throws Exception
     * @return Vector<String>
     */
    @Override
	public Vector<String> getNodosPadresDescrip(String _codigoJerarquico)
        throws Exception
    {
        Vector<String> vCodJerNodos = new Vector<String>();
    	List<SegNodo> vNodos = this.seguridadDAO.getAncestrosPorNodo(_codigoJerarquico);
    	Iterator<SegNodo> iter = vNodos.iterator();
    	while (iter.hasNext())
    	{
    		SegNodo nodo = iter.next();
    		vCodJerNodos.add(nodo.getNombre());
    	}
    	return vCodJerNodos;
    }


    /**
     * getNodosHijos
     * obtiene los nodos hijos
     * @param _codigoJerarquico String
     * @throws Exception
     * @return Vector<String>
     */
    @Override
	public Vector<String> getNodosHijos(String _codigoJerarquico)
        throws Exception
    {
        List<SegNodo> vNodos = this.seguridadDAO.getNodosHijos(_codigoJerarquico);
        Vector<String> vCodJerNodos = new Vector<String>();
    	Iterator<SegNodo> iter = vNodos.iterator();
    	while (iter.hasNext())
    	{
    		SegNodo nodo = iter.next();
    		vCodJerNodos.add(nodo.getCodigoJerarquico());
    	}
    	return vCodJerNodos;
    }

    /**
     * obtiene los nodos hijos en orden ascendente
     * @param _codigoJerarquico String
     * @throws Exception
     * @return Vector<String>
     */
    @Override
	public Vector<String> getNodosHijosOrdenAsc(String _codigoJerarquico)
        throws Exception
    {
        List<SegNodo> vNodos = this.seguridadDAO.getNodosHijosOrdenAsc(_codigoJerarquico);
        Vector<String> vCodJerNodos = new Vector<String>();
    	Iterator<SegNodo> iter = vNodos.iterator();
    	while (iter.hasNext())
    	{
    		SegNodo nodo = iter.next();
    		vCodJerNodos.add(nodo.getCodigoJerarquico());
    	}
    	return vCodJerNodos;
    }

    @Override
	public Vector<String> getNodosRamaCodigoJerarquicos(String _codigoJerarquico)
        throws Exception
    {
        List<SegNodo> vNodos = this.seguridadDAO.getNodosRama(_codigoJerarquico);
        Vector<String> vCodJerNodos = new Vector<String>();
        Iterator<SegNodo> iter = vNodos.iterator();
    	while (iter.hasNext())
    	{
    		SegNodo nodo = iter.next();
    		vCodJerNodos.add(nodo.getCodigoJerarquico());
    	}

    	return vCodJerNodos;
    }

    /**
     * getNodoRaiz
     * obtiene el nodo raiz
     * @param _codigoJerarquico String
     * @throws Exception
     * @return String
     */
    @Override
	public String getNodoRaiz(String _codigoJerarquico)
        throws Exception
    {
    	String nodoRaiz = "";

    	if (_codigoJerarquico.length() > 7)
    	{
   			nodoRaiz = _codigoJerarquico.substring(0,7);
    	}
    	else
    	{
    		nodoRaiz = _codigoJerarquico;
    	}
    	return nodoRaiz;
    }

    /**
     * getAccionesPermiso
     *
     * @param usuario SegUsuario
     * @param accion String
     * @throws Exception
     * @return List<String>
     */
    @Override
	public List<String> getAccionesPermiso(SegUsuario usuario, String accion)
    throws Exception
    {
        return this.seguridadDAO.getAccionesPermiso(usuario, accion);
    }




    /**
     * obtiene la empresa (nodo) por alias para el usuario
     * @param segUsuarioId Long
     * @param aliasEmpresa String
     * @throws Exception
     * @return SegNodo
     */
    @Override
	@Transactional
    public SegNodo getObjNodo(Long segUsuarioId, String aliasEmpresa)
        throws Exception
    {
        SegNodo nodo = null;

        try
        {
            nodo = this.seguridadDAO.getObjNodo(aliasEmpresa, segUsuarioId);
            if (nodo == null)
            {
                throw new ObjetoNoEncontrado("");
            }
        }
        catch (ObjetoNoEncontrado e1)
        {
            throw new Exception("La empresa ingresada no es válida.");
        }
        catch (Exception e)
        {
        	throw new Exception("Se produjo un error al buscar la empresa ingresada en la base.");
        }
            return nodo;
    }

    /**
     * Obtiene los permisos para hacer la seguridad de los action del usuario
     *  Map <Acción, Set <Permisos>>
     * @throws Exception
     * @return Map
     */
    @Override
	public Map<String, Set<String>> getAccionesPermiso(SegUsuario segUsuario) throws Exception
    {
        Map<String, Set<String>> acciones = new HashMap<String, Set<String>>();
        List<SegGrupoAccionPermiso> result = null;
        try
		{
			result = this.seguridadDAO.getAccionesPermiso(segUsuario);
		}
		catch (Exception e)
		{
			Logger.getLogger(UsuarioManagerImpl.class).error("Error",e);
			 throw new Exception("El usuario no tiene permisos para acceder al sistema.");
		}

        if (result != null)
        {
            Iterator<SegGrupoAccionPermiso> ite = result.iterator();
            while (ite.hasNext())
            {
                SegGrupoAccionPermiso acc = ite.next();
                Set<String> permisos = null;
                String aliasAccion = acc.getObjAccion().getAlias().toUpperCase();
                String aliasPermiso = acc.getObjPermiso().getAlias().toUpperCase();

                if (!acciones.containsKey(aliasAccion))
                {
                    permisos = new HashSet<String>();
                }
                else
                {
                    permisos = acciones.get(aliasAccion);
                }
                permisos.add(aliasPermiso);
                acciones.put(aliasAccion, permisos);
            }
            return acciones;
        }
        else
        {
            return acciones;
        }
    }

	/** Obtiene los permisos para hacer la seguridad de los action del usuario,
	 *  filtrado para el nodo de sesión.
	 *  Map <Acción, Set <Permisos>>
	 * @param nodoSesion Long
	 * @throws Exception
	 * @return Map
	 */
	@Override
	public Map<String, Set<String>> getAccionesPermiso(Long nodoSesion,
			SegUsuario segUsuario) throws Exception {
		Map<String, Set<String>> acciones = new HashMap<String, Set<String>>();
		List<SegGrupoAccionPermiso> result = null;
		try {
			result = this.seguridadDAO.getAccionesPermiso(segUsuario);
		} catch (Exception e) {
			Logger.getLogger(UsuarioManagerImpl.class).error("Error",e);
			throw new Exception(
					"El usuario no tiene permisos para acceder al sistema.");
		}

		if (result != null) {
			Iterator<SegGrupoAccionPermiso> ite = result.iterator();
			while (ite.hasNext()) {
				SegGrupoAccionPermiso acc = ite.next();
				if (acc.getObjAccion().getNodoPermiso() == null
						|| acc.getObjAccion().getNodoPermiso().getId().equals(
								nodoSesion)) {
					Set<String> permisos = null;
					String aliasAccion = acc.getObjAccion().getAlias().toUpperCase();
					String aliasPermiso = acc.getObjPermiso().getAlias().toUpperCase();

					if (!acciones.containsKey(aliasAccion)) {
						permisos = new HashSet<String>();
					} else {
						permisos = acciones.get(aliasAccion);
					}
					permisos.add(aliasPermiso);
					acciones.put(aliasAccion, permisos);
				}
			}
			return acciones;
		} else {
			return acciones;
		}
	}

    /**
     * Obtiene Entidades SegGrupoAccionPermiso para hacer la seguridad de los action del usuario
     * @throws Exception
     * @return List<SegGrupoAccionPermiso>
     */
    @Override
    public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermiso(SegUsuario segUsuario) throws Exception
    {
    	return this.seguridadDAO.getAccionesPermiso(segUsuario);
    }


    /**
     * getSegGrupoAccionesPermiso
     * @param segUsuario SegUsuario
     * @param accion String
     * @throws Exception
     * @return List<SegGrupoAccionPermiso>
     */
    @Override
    public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermiso(SegUsuario segUsuario, String accion) throws Exception
    {
    	return this.seguridadDAO.getSegGrupoAccionesPermiso(segUsuario,accion );
    }

    /**
     * obtiene los usuarios que tiene cierta acción sobre un nodo y sus operadores.
     */
    @Override
    public List<SegUsuario> findUsuariosConAccion(String accionAlias,
            Nodo nodo, Integer maxNumberOfUsers) {
        return this.seguridadDAO.findUsuariosConAccion(accionAlias, nodo, maxNumberOfUsers);
    }

    @Override
    public List<SegUsuario> getUsuariosByNodo(Nodo nodo) {
        return this.seguridadDAO.getUsuarioByNodo(nodo);
    }

}
