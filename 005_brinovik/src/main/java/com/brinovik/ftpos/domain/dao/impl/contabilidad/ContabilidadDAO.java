package com.brinovik.ftpos.domain.dao.impl.contabilidad;

import com.brinovik.ftpos.contabilidad.modelo.AsientoModelo;
import com.brinovik.ftpos.contabilidad.modelo.Cuenta;
import com.brinovik.ftpos.contabilidad.modelo.Periodo;
import com.brinovik.ftweb.contabilidad.ContabilidadDAOHelper;
import com.brinovik.ftweb.contabilidad.IAsientoModeloDAO;
import com.brinovik.ftweb.contabilidad.IContabilidadDAO;
import com.brinovik.ftweb.contabilidad.ICuentaDAO;
import com.brinovik.ftweb.contabilidad.IPeriodoDAO;
import com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException;
import com.brinovik.ftweb.contabilidad.exception.ErrorPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoAbiertoException;
import com.brinovik.ftweb.contabilidad.exception.NingunaCuentaException;
import com.brinovik.ftweb.contabilidad.exception.PeriodoCerradoException;
import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.contabilidad.modelo.EjercicioBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Accounting lookups for periods, accounts and model entries. Each call hands the work to
 * ContabilidadDAOHelper with the current session, so it needs a session bound by the surrounding
 * context.
 */
public class ContabilidadDAO implements IContabilidadDAO, IPeriodoDAO<Periodo>, ICuentaDAO<Cuenta>, IAsientoModeloDAO {

	@Autowired
	protected SessionFactory sessionFactory;

	public SessionFactory getSessionFactory() {
		return this.sessionFactory;
	}
	
	@Override
	public <T extends Periodo> T getPeriodoAbierto(Class<T> periodoClass, Calendar fecha, Nodo nodo) 
			throws PeriodoCerradoException, NingunPeriodoAbiertoException, ErrorPeriodoException, Exception {
		
		// The cast is unchecked because T is erased. A Periodo of another subclass only fails
		// where the caller uses the result as T.
		return ContabilidadDAOHelper.getPeriodoAbierto(fecha, nodo, periodoClass, getSessionFactory().getCurrentSession());
		
	}
	
	/**
	 * Obtiene el AsientoModelo para el Nodo y Entidad pasados por par@aacute;metro. Si no existe la relaci@oacute;n para dichos par@aacute;metros, devolver@aacute; el asiento modelo mediante la l@oacute;gica de determinaci@oacute;n del asiento modelo
	 * @param entidad
	 * @param nodo
	 * @return null si no hab@iacute;a una relaci@oacute;n creada con la Entidad y el Nodo pasado por par@aacute;metro
	 * @throws Exception 
	 */
	@Override
	public AsientoModelo obtenerAsientoModelo(TipoOperacionBase tipoOperacion, Entidad entidad, Nodo nodo) 
			throws AsientoModeloNoEncontradoException, Exception {
		// A result of another type throws ClassCastException here. A null result passes the cast
		// unchanged.
		return (AsientoModelo) ContabilidadDAOHelper.obtenerAsientoModelo(tipoOperacion, entidad, nodo, getSessionFactory().getCurrentSession());
	}
	
	/**
	 * 
	 * @param fecha -> mes/año
	 * @param nodo
	 * @return Si hay mas de un periodo con para la misma fecha solo uno se devolvera
	 * @throws Exception 
	 */
	@Override
	public <T extends Periodo> T getPeriodo(Class<T> periodoClass, Calendar fecha, Nodo nodo) throws Exception {
		
		return ContabilidadDAOHelper.getPeriodo(fecha, nodo, periodoClass, getSessionFactory().getCurrentSession());
	}
	
	@Override
	public <T extends Periodo> T getPrimerPeriodoAbierto(Class<T> periodoClass, Calendar fecha, Nodo nodo) 
			throws NingunPeriodoAbiertoException, Exception {
		
		// The helper takes its arguments in a different order from this method: date, node, class,
		// then session.
		return ContabilidadDAOHelper.getPrimerPeriodoAbierto(fecha, nodo, periodoClass, getSessionFactory().getCurrentSession());
	}
	

	/**
	 * 
	 * @param cuenta
	 * @return true si la cuenta es imputable(no tiene hijos), false en caso contrario
	 */
	@Override
	public boolean isCuentaImputable(CuentaBase cuenta) throws HibernateException {
		return ContabilidadDAOHelper.isCuentaImputable(cuenta, getSessionFactory().getCurrentSession());
	}
	
	/**
	 * 
	 * @return List<Cuenta> Devuelve el plan de cuentas
	 * @throws NingunaCuentaException est@aacute; si no hay ning@uacute;n registro 
	 * @throws Exception 
	 */
	public List getPlanDeCuentas(Nodo nodo) throws NingunaCuentaException, Exception {
		// The list is raw, so callers cast each element to the type the helper returns.
		return ContabilidadDAOHelper.getPlanDeCuentas(nodo, getSessionFactory().getCurrentSession());
	}
	/**
	 * 
	 * @return Cuenta Devuelve la cuenta de desbalanceo del nodo
	 * @throws NingunaCuentaException 
	 * @throws Exception 
	 */
	@Override
	public Cuenta getCuentaDesbalanceo(Nodo nodo) throws NingunaCuentaException, Exception {
		// A result of another type throws ClassCastException here. A null result passes the cast
		// unchanged.
		return (Cuenta) ContabilidadDAOHelper.getCuentaDesbalanceo(nodo, getSessionFactory().getCurrentSession());
	}
	

	/**
	 * Devuelve el margen para los desbalances utilizado por los asientos modelos. Un asiento estar@aacute; equilibrado si su saldo no sobrepasa el margen
	 * @throws Exception 
	 */
	public BigDecimal getMargenDesbalanceo(Nodo nodo) throws Exception {
		// The margin comes from the helper per node and is returned as is, with no rounding or
		// default applied here.
		return ContabilidadDAOHelper.getMargenDesbalanceo(nodo, getSessionFactory().getCurrentSession());
	}

	public EjercicioBase getEjercicioSiguiente(EjercicioBase ejercicio) throws Exception {
		return null;
	}
	
	public SubTipoValorBase obtenerSubtipoValorCDCPorDefecto(TipoOperacionBase tipoOperacion, Entidad entidad, Nodo nodo) throws Exception {
		return null;
	}
	
	public SubTipoValorBase obtenerSubtipoValorProrrateoPorDefecto(TipoOperacionBase tipoOperacion, Entidad entidad, Nodo nodo) throws Exception {
		return null;
	}
}
