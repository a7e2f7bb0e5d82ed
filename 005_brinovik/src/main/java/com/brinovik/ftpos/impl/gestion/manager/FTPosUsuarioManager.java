/*
 * Extends the base user manager. Permission, person, group, service-user and node-branch queries
 * go straight to the IUsuarioDAO given through setUsuarioDAO, which must be set before they are
 * used. Login through getUsuario adds a hardware-key check on top of the inherited credential
 * check. That check compares the machine's disk serials with those allowed for the user.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.gestion.manager.HardwareKeyValidationException;
import com.brinovik.ftpos.usuario.dao.IUsuarioDAO;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.security.utils.DiskSerialUtils;
import com.brinovik.seguridadHiber.manager.UsuarioManagerImpl;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegPermiso;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.seguridadHiber.util.DiskSerialSecurityHelper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FTPosUsuarioManager
	extends UsuarioManagerImpl
	implements IFTPosUsuarioManager
{

	private IUsuarioDAO usuarioDAO = null;

	/**
	 * @param usuarioDAO
	 *            the usuarioDAO to set
	 */
	public void setUsuarioDAO(IUsuarioDAO usuarioDAO)
	{
		this.usuarioDAO = usuarioDAO;
	}

	/**
	 * @return the usuarioDAO
	 */
	public IUsuarioDAO getUsuarioDAO()
	{
		return usuarioDAO;
	}

	public List<SegPermiso> getPermisos(SegUsuario usuario, String accion)
	{
		return usuarioDAO.getPermisos(usuario, accion);
	}

	public Set<SegUsuario> getPersonas(String filter, String codigoJerarquico)
	{
		// Copying into a LinkedHashSet drops repeated users while keeping the DAO's order.
		// getGrupos does the same for groups.
		return new LinkedHashSet<SegUsuario>(usuarioDAO.getPersonas(filter, codigoJerarquico));
	}

	public Set<SegGrupo> getGrupos(String filter, String codigoJerarquico)
	{
		return new LinkedHashSet<SegGrupo>(usuarioDAO.getGrupos(filter, codigoJerarquico));
	}

	public SegUsuario getUsuarioServicio(Long idNodo)
	{
		return usuarioDAO.getUsuario(idNodo);
	}

	/**
	 * Accepts and ignores the value, and setFirstRow behaves the same way.
	 */
	public void setMaxRows(int maxRows)
	{
		// Implementacion dummy
	}

	public void setFirstRow(int firstRow)
	{
		// Implementacion dummy
	}

	public List<Nodo> getNodosRamaPermiso(Nodo nodoSesion, SegUsuario usuarioSesion) throws Exception
	{
		return usuarioDAO.getNodosRamaPermiso(nodoSesion, usuarioSesion);
	}

	@Override
	public SegUsuario getUsuario(String aliasUsuario, String claveUsuario, String aliasEmpresa)
	throws Exception
	{
		SegUsuario usuario = super.getUsuario(aliasUsuario, claveUsuario, aliasEmpresa);
		// Wrong credentials give null before any hardware check. A valid user on a machine whose
		// disks don't match gets HardwareKeyValidationException instead.
		if (usuario==null) return null;
		
		if (!checkHwKey(usuario))
		{
			throw new HardwareKeyValidationException("Llave de hardware inválida.");
		}
		
		return usuario;
	}
	
	public boolean checkHwKey(SegUsuario usuario)
	{
		DiskSerialSecurityHelper diskSerialSecurityHelper = new DiskSerialSecurityHelper();
		// Users that don't require disk serials pass without their disks being read.
		if (diskSerialSecurityHelper.isUsuarioRequiereSerialDisks(usuario))
		{
			List<String> serialsNumbers = DiskSerialUtils.getInstance().getSerialsNumbers();
			String serials = extractSerials(serialsNumbers);

			return diskSerialSecurityHelper.isSerialDiskDelUsuarioOk(usuario, serials);
		}
		
		return true;
	}
	
	private String extractSerials(List<String> serials)
	{
		StringBuilder strBuilder = new StringBuilder(30*serials.size());
		for (String serial : serials)
		{
			// Each serial must contain the :MD5: marker. Only the text after it is kept, and every
			// entry ends with a comma, so A:MD5:x and B:MD5:y give x,y, which is the string
			// compared with the user's.
			String[] splitedSerial = serial.split(":MD5:");
			strBuilder.append(splitedSerial[1]).append(",");
		}

		return strBuilder.toString();
	}

}
