/*
 * Answers accounting queries for a node. getPerteneceLibroIva tests a value type against three
 * configurable collections, read in a fixed order. The imbalance account and the imbalance margin
 * are memoized in one per-instance cache, with a separate lock for each so the two lookups never
 * block each other. Period lookups are passed straight to periodoManager. cuentaManager and
 * periodoManager are dereferenced without checks, so they must be assigned before the methods that
 * use them are called.
 */
package com.brinovik.ftweb.contabilidad;

import com.ia.wf.services.ObjectNotFoundException;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoAbiertoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException;
import com.brinovik.ftweb.contabilidad.modelo.AsientoModeloBase;
import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Tiene utilidades de contabilidad ruteadas mediante el manager correspondiente.
 */
public class ContabilidadManagerHelper {

	/**
	 * The three collections read by getPerteneceLibroIva; a null collection means that book is not
	 * checked at all.
	 */
	private Collection<? extends TipoValorBase> permitidosLibroIvaCompras;
	private Collection<? extends TipoValorBase> permitidosLibroIvaVenta;
	private Collection<? extends TipoValorBase> permitidosLibroRetPer;
	protected IPeriodoManager<PeriodoBase> periodoManager;
	protected ICuentaManager cuentaManager;
	protected IAsientoModeloManager<AsientoModeloBase> asientoModeloManager;
	/**
	 * Shared by the account and margin lookups; a null from it is treated as a miss.
	 */
	private final ContabilidadCache cache = new ContabilidadCache();
	private final Object cuentaLock = new Object();
	private final Object margenLock = new Object();
	protected IContabilidadDAO contabilidadDAO;

	/**
	 * Checks purchases, then sales, returning true on the first match; the retentions result is
	 * returned as is. Example: a type present only in the sales collection fails the purchases
	 * check, then returns true at the sales check. With all three collections null the answer is
	 * false.
	 */
	public boolean getPerteneceLibroIva(TipoValorBase _tipoValor) throws Exception {
		// Si existe el tipo de valor en alguno de los configurados, pertenece
		// a un Libro de IVA.
		if (permitidosLibroIvaCompras != null &&
				doPerteneceLibroIVA(_tipoValor, permitidosLibroIvaCompras)) {
			return true;
		}
		if (permitidosLibroIvaVenta != null &&
				doPerteneceLibroIVA(_tipoValor, permitidosLibroIvaVenta)) {
			return true;
		}
		if (permitidosLibroRetPer != null) {
			return doPerteneceLibroIVA(_tipoValor, permitidosLibroRetPer);
		}
		return false;
	}

	public Collection<? extends TipoValorBase> getPermitidosLibroIvaCompras() {
		return permitidosLibroIvaCompras;
	}

	public void setPermitidosLibroIvaCompras(
			Collection<? extends TipoValorBase> permitidosLibroIvaCompras) {
		this.permitidosLibroIvaCompras = permitidosLibroIvaCompras;
	}

	public Collection<? extends TipoValorBase> getPermitidosLibroIvaVenta() {
		return permitidosLibroIvaVenta;
	}

	public void setPermitidosLibroIvaVenta(
			Collection<? extends TipoValorBase> permitidosLibroIvaVenta) {
		this.permitidosLibroIvaVenta = permitidosLibroIvaVenta;
	}

	public Collection<? extends TipoValorBase> getPermitidosLibroRetPer() {
		return permitidosLibroRetPer;
	}

	public void setPermitidosLibroRetPer(
			Collection<? extends TipoValorBase> permitidosLibroRetPer) {
		this.permitidosLibroRetPer = permitidosLibroRetPer;
	}

	/**
	 * Linear scan that calls equals on each configured element with _tipoValor as argument; an
	 * empty collection gives false.
	 */
	private boolean doPerteneceLibroIVA(TipoValorBase _tipoValor, Collection<? extends TipoValorBase> tipoOper) throws Exception {
		Iterator iterator = tipoOper.iterator();
		while (iterator.hasNext()) {
			TipoValorBase tv = (TipoValorBase) iterator.next();
			if (tv.equals(_tipoValor)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Keeps only elements whose node has the longest hierarchical code. It iterates a copy so that
	 * removing from result does not break the iteration. Example: codes "01", "0102", "0102" give
	 * max 4, and both "0102" elements stay. On a tie in length between different nodes, only the
	 * first node found is kept. If every code is empty, minNodo stays null, so every element is
	 * removed and the exception is thrown.
	 */
	public static void filtrarNodosVector(List result) throws ObjectNotFoundException {
		if (result.size() > 0) {
			Vector tempVec = new Vector();
			tempVec.addAll(result);
			Nodo minNodo = null;
			int max = 0;
			Iterator iter = tempVec.iterator();
			while (iter.hasNext()) {
				Basic basic = (Basic)iter.next();
				Nodo nodo = basic.getNodo();
				int length = nodo.getCodigoJerarquico().length();
				if (max < length) {
					max = length;
					minNodo = nodo;
				}
			}
			iter = tempVec.iterator();
			while (iter.hasNext()) {
				Basic basic = (Basic)iter.next();
				Nodo nodo = basic.getNodo();
				if (!nodo.equals(minNodo)) {
					result.remove(basic);
				}
			}
			if (result.size() == 0) {
				throw new ObjectNotFoundException("No se encontraron datos para mostrar.");
			}
		}
	}

	public CuentaBase getCuentaDesbalanceo(Nodo nodo) throws Exception {
		// Holding the lock across check, query and add stops two threads from both querying the
		// manager for the same node.
		synchronized (cuentaLock) {
			CuentaBase cuenta = cache.getCuentaDesbalanceo(nodo);
			if (cuenta == null) {
				cuenta = cuentaManager.getCuentaDesbalanceo(nodo);
				cache.addCuentaDesbalanceo(cuenta, nodo);	
			}
			return cuenta;
		}
	}

	/**
	 * The margin comes from the node itself, not from the DAO. A null margin is cached as zero, so
	 * later calls for that node hit the cache.
	 */
	public BigDecimal getMargenDesbalanceo(Nodo nodo) throws Exception {
		synchronized (margenLock) {
			BigDecimal desbalanceo = cache.getMargenDesbalanceo(nodo);
			if (desbalanceo == null) {
				desbalanceo = nodo.getMargenDesbalanceo();
				if (desbalanceo == null)
					desbalanceo = BigDecimal.ZERO;
				cache.addMargenDesbalanceo(desbalanceo, nodo);
			}
			return desbalanceo;
		}
	}

	/**
	 * If no open period contains the date, PeriodoIva or _forzar falls back to the first open
	 * period after the date. Any other class rethrows. If the fallback fails, the error is
	 * rethrown only with _forzar; otherwise null is returned, for example for PeriodoIva with no
	 * later open period.
	 */
	@Deprecated
	public <T extends P, P extends PeriodoBase> T getPeriodoAbierto(Class<T> periodoClass, Calendar fecha, 
			Nodo nodoCreacion, boolean _forzar)
			throws NingunPeriodoException, NingunPeriodoAbiertoException, Exception {
		T periodo = null;
		try {
			periodo = periodoManager.getPeriodoAbierto(periodoClass, fecha, nodoCreacion);
		}
		catch (NingunPeriodoAbiertoException e) {
			if (periodoClass.getSimpleName().equals("PeriodoIva") ||
					_forzar) {
				try {
					// Usa el primer periodo abierto posterior a la fecha.
					periodo = periodoManager.getPrimerPeriodoAbierto(periodoClass, fecha,
							nodoCreacion);
				}	
				catch(Exception e1) {
					if (_forzar) {
						throw e1;
					}
					// Continua, no muestra warning.
				}
			}
			else {
				throw e;
			}
		}
		return periodo;
	}

	/**
	 * Not cached; each call goes to the period manager.
	 */
	public <T extends P, P extends PeriodoBase> T getPeriodo(Class<T> periodoClass, 
			Calendar fecha, Nodo nodoCreacion) throws NingunPeriodoException, Exception {
		return periodoManager.getPeriodo(periodoClass, fecha, nodoCreacion);
	}
}
