package com.brinovik.seguridadHiber.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;
import java.util.Vector;

/**
 * <p>Title: UsuarioManager.java </p>
 * <p>Description: Acceso estático al manager de usuarios (IUsuarioManager) </p>
 */
public class UsuarioManager extends SegObjManager
{


	private static IUsuarioManager usuarioManager =
		new UsuarioManagerImpl(true);

    /**
     * getUsuario
     * obtiene el objeto usuario
     * @param aliasUsuario String
     * @param claveUsuario String
     * @param aliasEmpresa String
     * @throws Exception
     * @return SegUsuario
     */
    public static SegUsuario getUsuario(String aliasUsuario, String claveUsuario,
        String aliasEmpresa) throws Exception
    {
    	return usuarioManager.getUsuario(aliasUsuario, claveUsuario, aliasEmpresa);
    }

	/**
	 * encriptarClave
	 * encripta la clave del usuario
	 * @param clave String
	 * @return String
	 * @throws Exception
	 */
	public static String encriptarClave(String clave) throws Exception
	{
		return usuarioManager.encriptarClave(clave);
	}

	/**
	 * obtiene el total de nodos padre
	 * @param _codigoJerarquico String
	 * @return Vector
	 */
	public static Vector getNodosPadres(String _codigoJerarquico) throws Exception
	{
		return usuarioManager.getNodosPadres(_codigoJerarquico);
	}

	/**
	 * obtiene el total de nodos padre
	 * @param _codigoJerarquico String
	 * @return Vector
	 */
	public static Vector getNodosPadresDescrip(String _codigoJerarquico) throws Exception
	{
		return usuarioManager.getNodosPadresDescrip(_codigoJerarquico);
	}

	/**
	 * obtiene los nodos hijos
	 * @param _codigoJerarquico String
	 * @return Vector
	 */
	public static Vector getNodosHijos(String _codigoJerarquico) throws Exception
	{
		return usuarioManager.getNodosHijos(_codigoJerarquico);
	}

	/**
	 * obtiene los nodos hijos en orden ascendente
	 * @param _codigoJerarquico String
	 * @return Vector
	 */
	public static Vector getNodosHijosOrdenAsc(String _codigoJerarquico) throws Exception
	{
		return usuarioManager.getNodosHijosOrdenAsc(_codigoJerarquico);
	}

	/**
	 * getNodoRaiz
	 * @param _codigoJerarquico String
	 * @throws Exception
	 * @return String
	 */
	public static String getNodoRaiz(String _codigoJerarquico)
		throws Exception
	{
		return usuarioManager.getNodoRaiz(_codigoJerarquico);
	}

    public List<SegUsuario> findUsuariosConAccion(String accionAlias, Nodo nodo,
            Integer maxNumberOfUsers) {
        return usuarioManager.findUsuariosConAccion(accionAlias, nodo, maxNumberOfUsers);
    }
}
