package com.brinovik.ftpos.app.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.sql.DataSource;

/**
 * Extends the ftweb session with POS state: sale point, depot, selected cash registers, closing
 * user and cash balance.
 */
public interface ILocalSession
		extends com.brinovik.ftweb.app.ILocalSession {

	void setUsuarioSesion(SegUsuario usuarioSesion);

	@Override
	SegUsuario getUsuarioSesion();

	@Override
	Nodo getNodoSesion();

	void setUsuarioSecundario(SegUsuario usuarioSecundario);

	@Override
	SegUsuario getUsuarioSecundario();
	
	void setPuestoVenta(PuestoVentaThin puestoVenta);
	
	PuestoVentaThin getPuestoVenta();
	
	/**
	 * Never null: 1 when there is no sale point, no depot, or a non-numeric code.
	 */
	Short getDepositoOrDefault1();
	
	/**
	 * May return null; a sale point without depot yields the node's main depot.
	 */
	Deposito getDepositoEntidad();

	/**
	 * Null when there is no sale point or it has no depot.
	 */
	Short getDeposito();
	
	/**
	 * Obtiene la lista de puestos de Venta que no fueron asignados anteriormente.
	 */
	List<PuestoVentaThin> getPuestoVentaLibres();

	/**
	 * Resolves the sale point by serial and MAC addresses within the session node.
	 */
	PuestoVentaThin getPuestoVenta(String serial, 
								   Collection<String> macAddresses, 
								   PuestoVentaThin puestoVentaConfigurado) 
								   throws ValidationException;

	/**
	 * True only if stored; the saved sale point then becomes the session's.
	 */
	boolean savePuestoVenta(SegUsuario usuario,
							PuestoVentaThin puestoVenta2Save, 
							String serial, 
							String hostName,
							Hashtable<String, List<String>> addresses);

	/**
	 * Valida el usuario y la clave dentro del nodo correspondiente a la sucursal.
	 * Si es válido lo carga dentro del UsuarioSecundario.
	 */
	void identify(String usuario, String clave) throws Exception;
	
	IFTPosUsuarioManager getUsuarioManager();

	DataSource getDataSource();

	void setRendicion(Valor rendicion);

	Valor getRendicion();

	IPuestoVentaManager getPuestoVentaManager();

	void setTimeInicioAplicacion(long l);

	long getTimeInicioAplicacion();

	void setUsuarioCierre(SegUsuario usuarioCierre);

	SegUsuario getUsuarioCierre();
	
	/**
	 * Setea la lista de cajas seleccionadas
	 */
	public void setLineaCajasSeleccionadas(List<Entidad> cajas);
	
	/**
	 * Devuelve la lista de cajas seleccionadas
	 */
	public List<Entidad> getLineaCajasSeleccionadas();
	
	/**
	 * Devuelve el saldo actual de la caja
	 * @return El saldo en efectivo correspondiente a la(s) caja(s) seleccionada(s) 
	 */
	public BigDecimal getSaldoActualEfvo();
	
	/**
	 * Setea el saldo actual de la caja
	 * @param saldoActualEfvo El saldo en efectivo correspondiente a la(s) caja(s) seleccionada(s)
	 */
	public void setSaldoActualEfvo(BigDecimal saldoActualEfvo);

	/**
	 * May be null; FTPosLocalSession always returns null.
	 */
	String getTokenConcentrador();
	
}
