/*
 * Holds the state of one point-of-sale session: the node named by the data source, the logged-in,
 * secondary and closing users, the sales post, the rendering value, the selected cash lines and
 * the current cash balance. inicializarLocalSession has to run first, and
 * FTPosLocalSessionInitializer does this after injection. Until then nodoSesion is null, and
 * identify, the sales-post lookups and the deposit queries depend on it. Work on deposits, sales
 * posts and users is delegated to the injected managers, and the session node is passed along.
 */
package com.brinovik.ftpos.app.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;

public class FTPosLocalSession
		implements ILocalSession {

	protected static transient Logger logger = Logger.getLogger(FTPosLocalSession.class);
	
	@Autowired private IDepositoManager depositoManager;
	@Autowired protected IFTPosUsuarioManager usuarioManager;
	@Autowired protected IPuestoVentaManager puestoVentaManager;
	@Autowired private DataSource dataSource;

	private Nodo nodoSesion;
	private SegUsuario usuarioSesion;

	private SegUsuario usuarioSecundario;
	private PuestoVentaThin puestoVenta;
	private Valor rendicion; 
	private long timeInicioAplicacion;
	private SegUsuario usuarioCierre;
	private List<Entidad> lineaCajasSeleccionadas;
	
	private transient BigDecimal saldoActualEfvo;	// El saldo de la caja actual
	
	public void inicializarLocalSession(INodoManager nodoManager) {
		// Assumes the injected DataSource is a LazyConnectionDataSourceProxy wrapping an
		// FTPosDataSource; any other wiring throws ClassCastException.
		LazyConnectionDataSourceProxy lazyDS = (LazyConnectionDataSourceProxy) dataSource;
		FTPosDataSource ftposDS = (FTPosDataSource) lazyDS.getTargetDataSource();
		
		try {
			List<Nodo> nodos = nodoManager.find("nombre", ftposDS.getNodo());			
			
			// With no matching node, the method only logs and returns, so nodoSesion stays null.
			if (nodos == null || nodos.isEmpty()) {
				logger.error("Nodo " + ftposDS.getNodo() + " no encontrado");
				return;
			}
			
			// Duplicate names are only logged, and the first node in the list is used.
			if (nodos.size() > 1)
				logger.error("Se encontró más de un nodo con el nombre " + ftposDS.getNodo());
			
			nodoSesion = nodos.get(0);
			
			nodoManager.fillNodoEntidadComercial(nodoSesion, true, false, true);
			nodoManager.fillImagenLogo(nodoSesion);

		} catch (NoSuchElementException e) {
			logger.error(e);
		}
	}

	@Override
	public void setUsuarioSesion(SegUsuario usuarioSesion) {
		// A null argument is ignored, so this setter cannot clear the current user.
		if (usuarioSesion == null)
			return;
		this.usuarioSesion = usuarioSesion;
		logger.trace("Se asignó a la sesión el usuario " + usuarioSesion.getAlias());
	}

	@Override
	public SegUsuario getUsuarioSesion() {
		return usuarioSesion;
	}

	@Override
	public Nodo getNodoSesion() {
		return nodoSesion;
	}

	/**
	 * The closing user takes priority over the secondary one; with neither set, the result is
	 * null.
	 */
	@Override
	public SegUsuario getUsuarioCreacion() {
		
		// Si hay usuario de cierre, tiene prioridad sobre el secundario
		if(getUsuarioCierre() != null)
			return getUsuarioCierre();
		
		return this.getUsuarioSecundario();
	}
	
	@Override
	public SegUsuario getUsuarioSecundario() {
		return usuarioSecundario;
	}

	@Override
	public void setUsuarioSecundario(SegUsuario secundario) {
		usuarioSecundario = secundario;
		
		if (usuarioSecundario != null) {
			logger.trace("Se autenticó el usuario " + secundario.getAlias() + ".");
		}
	}

	@Override
	public void setPuestoVenta(PuestoVentaThin puestoVenta) {
		this.puestoVenta = puestoVenta;
		// The manager is also told which post is logged in, so the two stay in step.
		puestoVentaManager.setPuestoVentaLogueado(puestoVenta);
	}

	@Override
	public PuestoVentaThin getPuestoVenta() {
		return puestoVenta;
	}
	
	/**
	 * Returns the same thin object, which works because PuestoVentaThin is assignable to
	 * PuestoVenta; nothing more is loaded.
	 */
	@Override
	public PuestoVenta getPuestoVentaFull(){
		return this.getPuestoVenta();
	}
	
	/**
	 * Devuelve el código del depósito del puesto de venta,
	 * o 1 si no hay depósito o su código no es numérico.
	 */
	@Override
	public Short getDepositoOrDefault1() {
		
		// Starts at 1. A code of " 3 " is trimmed and gives 3, while a code like A1, an
		// out-of-range 40000 or a null code throws inside the try, and the 1 is kept.
		Short deposito = Short.valueOf("1");
		if (this.getPuestoVenta()!=null && this.getPuestoVenta().getDeposito() != null) {
			try {
				String s = this.getPuestoVenta().getDeposito().getCodigo().trim().toString();
				deposito = Short.valueOf(s);
			} catch (Exception e) { }
		}
		return deposito;
	}
	
	@Override
	public Deposito getDepositoEntidad() {
		
		// No post gives null. A post without a deposit gives the node's principal deposit.
		// Otherwise the code is parsed and looked up by id, and any exception during this returns
		// null.
		if (this.getPuestoVenta() != null) {
			if (this.getPuestoVenta().getDeposito() != null) {
				try {
					String s = this.getPuestoVenta().getDeposito().getCodigo().trim().toString();
					Short idDeposito = Short.valueOf(s);
					return depositoManager.findDepositoById(idDeposito, this.getNodoSesion());
				} catch (Exception e) {
					return null;
				}
			} else {
				return depositoManager.findDepositoPrincipal(this.getNodoSesion());
			}
		}
		return null;
	}

	@Override
	public Short getDeposito() {
		// Unlike getDepositoOrDefault1, the code is not trimmed and parse errors reach the caller,
		// so " 3" throws NumberFormatException; no deposit gives null.
		return (this.getPuestoVenta()!=null && this.getPuestoVenta().getDeposito() != null) ? 
				Short.valueOf(this.getPuestoVenta().getDeposito().getCodigo().toString()) :
				null;
	}

	@Override
	public PuestoVentaThin getPuestoVenta(String serial, 
										  Collection<String> macAddresses, 
										  PuestoVentaThin puestoVentaConfigurado) throws ValidationException {

		// Uses the session node, so the result depends on inicializarLocalSession having found
		// one.
		return puestoVentaManager.getPuestoVenta(serial, macAddresses, nodoSesion, puestoVentaConfigurado);
	}


	@Override
	public List<PuestoVentaThin> getPuestoVentaLibres() {
		// Without a session node, an empty list is returned instead of calling the manager.
		if (this.getNodoSesion() == null)
			return new ArrayList<PuestoVentaThin>();
		return puestoVentaManager.getPuestoVentaLibres(this.getNodoSesion());
	}

	@Override
	public boolean savePuestoVenta(SegUsuario usuario, 
								   PuestoVentaThin puestoVenta, 
								   String serial, 
								   String hostName, 
								   Hashtable<String, List<String>> addresses) {

		// The post becomes the session's post only when the manager reports success.
		if (puestoVentaManager.setPuestoVenta(usuario, puestoVenta , serial, hostName, addresses)) {
			setPuestoVenta(puestoVenta);
			return true;
		}
		return false;
	}
	
	@Override
	public void identify(String usuario, String clave) throws Exception {
		
		// Dereferences nodoSesion, so this needs initialization first. Whatever user the manager
		// returns becomes the secondary user, and with a non-null password that user then keeps
		// the unencrypted password.
		setUsuarioSecundario(usuarioManager.getUsuario(usuario, clave, nodoSesion.getNombre()));
		if(clave != null)
			getUsuarioSecundario().setClaveSinEncriptar(clave);
	}

	@Override
	public IFTPosUsuarioManager getUsuarioManager() {
		return usuarioManager;
	}
	
	@Override
	public DataSource getDataSource() {
		return dataSource;
	}

	@Override
	public void setRendicion(Valor rendicion) {
		this.rendicion = rendicion;
	}

	@Override
	public Valor getRendicion() {
		return rendicion;
	}


	@Override
	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}

	@Override
	public void setTimeInicioAplicacion(long time) {
		this.timeInicioAplicacion = time; 
	}

	@Override
	public long getTimeInicioAplicacion() {
		return timeInicioAplicacion;
	}

	@Override
	public SegUsuario getUsuarioCierre() {
		return this.usuarioCierre;
	}

	@Override
	public void setUsuarioCierre(SegUsuario usuarioCierre) {
		this.usuarioCierre = usuarioCierre;
	}

	@Override
	public void setLineaCajasSeleccionadas(List<Entidad> cajas) {
		lineaCajasSeleccionadas = cajas;
	}
	
	@Override
	public List<Entidad> getLineaCajasSeleccionadas() {
		return lineaCajasSeleccionadas;
	}
	
	@Override
	public BigDecimal getSaldoActualEfvo() {
		return saldoActualEfvo;
	}

	@Override
	public void setSaldoActualEfvo(BigDecimal saldoActualEfvo) {
		this.saldoActualEfvo = saldoActualEfvo;
	}
	
	/**
	 * No concentrator token exists in this session, so callers always get null.
	 */
	@Override
	public String getTokenConcentrador() {
		return null;
	}

	@Override
	public IParametroProvider getParametroProvider() {
		// Comes from the static Parametro manager, not from an injected bean.
		return Parametro.getManagerInstance();
	}

	/**
	 * These API backend token getters always return null here.
	 */
	@Override
	public String getApiBackendAccessToken() {
		return null;
	}

	public String getApiBackendRefreshToken() {
		return null;
	}

	public String getApiBackendExpiresIn() {
		return null;
	}
}
