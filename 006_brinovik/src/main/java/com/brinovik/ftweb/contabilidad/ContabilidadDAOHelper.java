package com.brinovik.ftweb.contabilidad;

import com.ia.wf.services.ObjectNotFoundException;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException;
import com.brinovik.ftweb.contabilidad.exception.ErrorPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunAsientoException;
import com.brinovik.ftweb.contabilidad.exception.NingunEjercicioException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoAbiertoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunaCuentaException;
import com.brinovik.ftweb.contabilidad.exception.PeriodoCerradoException;
import com.brinovik.ftweb.contabilidad.modelo.AsientoBase;
import com.brinovik.ftweb.contabilidad.modelo.AsientoModeloBase;
import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.contabilidad.modelo.EjercicioBase;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.CalendarType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

/**
 * Static HQL lookups shared by the accounting DAOs. A node matches every node whose
 * codigoJerarquico is a prefix of its own code, so code "0102" matches "01" and "0102". Ordering
 * by that code descending puts the longest, closest match first.
 */
public class ContabilidadDAOHelper {

	/**
	 * Logger for this class
	 */
	protected static Logger logger = Logger.getLogger(ContabilidadDAOHelper.class);

	/**
	 * Obtiene el periodo abierto que contiene la fecha dada, para el nodo
	 * especificado o el mas cercano de su jerarquia hacia arriba.
	 * 
	 * @param fecha fecha a buscar; si es null devuelve null.
	 * @param nodo
	 * @param periodo clase del periodo a buscar.
	 * @param s
	 * @return
	 * @throws PeriodoCerradoException 
	 * @throws NingunPeriodoAbiertoException si no hay ningun periodo abierto.
	 * @throws ErrorPeriodoException si falla la consulta.
	 * @throws Exception
	 */
	public static <T extends PeriodoBase> T getPeriodoAbierto(
			Calendar fecha, Nodo nodo, Class<T> periodo, Session s) throws PeriodoCerradoException, NingunPeriodoAbiertoException, ErrorPeriodoException, Exception {
		if (fecha == null) {
			return null;
		}
		List l;
		try {
			// The query compares whole days, so the time is truncated to midnight. For example,
			// the 15th at 18:30 is compared as the 15th at 00:00 against fechaDesde and
			// fechaHasta.
			Calendar fechaSinHora = (Calendar)fecha.clone();
			fechaSinHora = DateUtils.truncate(fechaSinHora, Calendar.DAY_OF_MONTH);
			// The simple name of the class is used as the HQL entity name, so it must match a
			// mapped entity. A null fechaHasta means the period has no end. The inner join on
			// ejercicio leaves out periods that have no ejercicio.
			Query q = s.createQuery(new StringBuilder(" select p from ").append(periodo.getSimpleName()).append(" p ")
					.append(" inner join p.ejercicio e ")
					.append(" inner join p.nodo n ")
					.append(" where ( p.fechaDesde <= :fechaDesde ) and ")
					.append("       ( p.fechaHasta >= :fechaHasta or p.fechaHasta is null ) and ")
					.append("       ( :nodo like n.codigoJerarquico || '%' )  ")
					.append(" and p.cerrado = false ")
					.append(" order by n.codigoJerarquico desc, p.fechaDesde ").toString());
			// Both parameters get the same day, so the period must contain that day.
			q.setCalendarDate("fechaDesde", fechaSinHora);
			q.setCalendarDate("fechaHasta", fechaSinHora);
			q.setString("nodo", nodo.getCodigoJerarquico());
			l = q.list();
		}
		catch (Exception e) {
			logger.error("Error", e);
			throw new ErrorPeriodoException(e);
		}
		// The first row comes from the closest node and, within that node, has the earliest
		// fechaDesde.
		if (l.size() > 0) {
			return (T)l.get(0);
		}
		throw new NingunPeriodoAbiertoException();
	}
	
	/**
	 * Both the asientoModelo's node and its ancestors match. Rows for the given entidad and rows
	 * with no entidad both qualify. On the same node, which of them comes first depends on how the
	 * database sorts nulls.
	 */
	public static AsientoModeloBase obtenerAsientoModelo(TipoOperacionBase tipoOperacion, Entidad entidad, Nodo nodo,
			Session s)
			throws AsientoModeloNoEncontradoException, Exception {
		List l;
		try {
			Query q = s.createQuery("select toe.asientoModelo from TipoOperEntidad toe " +
					"inner join toe.asientoModelo am inner join am.nodo n where " +
					" (:codigoJerarquico like n.codigoJerarquico || '%') and " +
					"       (toe.tipoOperacion = :tipoOperacion) and " +
					"       (toe.entidad is null or toe.entidad = :entidad) " +
					"order by n.codigoJerarquico desc, toe.entidad ");
			q.setString("codigoJerarquico", nodo.getCodigoJerarquico());
			q.setEntity("tipoOperacion", tipoOperacion);
			q.setEntity("entidad", entidad);
			l = q.list();
		}
		catch (Exception e) {
			throw e;
		}
		if (l.size() > 0) {
			return (AsientoModeloBase)l.get(0);
		}
		throw new AsientoModeloNoEncontradoException();
	}

	/**
	 * Unlike getPeriodoAbierto, this also returns closed periods and periods without an ejercicio.
	 * The exception reports the caller's fecha, not the truncated one.
	 */
	public static <T extends PeriodoBase> T getPeriodo(Calendar fecha,
			Nodo nodo, Class<T> periodo, Session s) throws Exception {
		if (fecha == null) {
			return null;
		}
		List l;
		try {
			Calendar fechaSinHora = (Calendar)fecha.clone();
			fechaSinHora = DateUtils.truncate(fechaSinHora, Calendar.DAY_OF_MONTH);
			Query q = s.createQuery(new StringBuilder(" select p from ").append(periodo.getSimpleName()).append(" p ")
					.append(" inner join p.nodo n ")
					.append(" where ( p.fechaDesde <= :fecha ) and ")
					.append("       ( p.fechaHasta >= :fecha or p.fechaHasta is null ) and ")
					.append("       ( :nodo like n.codigoJerarquico || '%' ) ")
					.append(" order by n.codigoJerarquico desc, p.fechaDesde ").toString());
			q.setCalendarDate("fecha", fechaSinHora);
			q.setString("nodo", nodo.getCodigoJerarquico());
			l = q.list();
		}
		catch (Exception e) {
			throw e;
		}
		if (l.size() > 0) {
			return (T)l.get(0);
		}
		throw new NingunPeriodoException(periodo, nodo, fecha);
	}

	/**
	 * Devuelve el periodo abierto para el nodo especificado, que comience a 
	 * partir de la fecha dada.
	 * 
	 * @param fecha
	 * @param nodo
	 * @param s
	 * @return el periodo abierto para el nodo especificado, que comience a 
	 * partir de la fecha dada.
	 * @throws NingunPeriodoAbiertoException No existe ningun periodo abierto.
	 * @throws Exception En caso de error inesperado.
	 */
	public static <T extends PeriodoBase> T getPrimerPeriodoAbierto(Calendar fecha,
			Nodo nodo, Class<T> periodo, Session s) throws NingunPeriodoAbiertoException, Exception {
		// The period must start strictly after the day, so a period starting on the given day
		// itself is skipped. The positional parameters must stay in the order of the two question
		// marks.
		if (fecha == null) {
			return null;
		}
		List l;
		try {
			Calendar fechaSinHora = (Calendar)fecha.clone();
			fechaSinHora = DateUtils.truncate(fechaSinHora, Calendar.DAY_OF_MONTH);
			l = s.createQuery(new StringBuilder("select p from ")
					.append(periodo.getSimpleName()).append(" p ")
					.append("inner join p.ejercicio e ")
					.append("inner join p.nodo n ")
					.append("where (? like n.codigoJerarquico || '%') ")
					.append("and p.fechaDesde > ? ")
					.append("and p.cerrado = false ")
					.append("order by n.codigoJerarquico desc, p.fechaDesde asc ").toString()).
					setParameters(new Object[]{nodo.getCodigoJerarquico(), fechaSinHora},
							new Type[]{StringType.INSTANCE, CalendarType.INSTANCE}).
							list();
			Hibernate.initialize(l);
		}
		catch (Exception e) {
			throw e;
		}
		if (l.size() > 0) {
			return (T)l.get(0);
		}
		throw new NingunPeriodoAbiertoException();
	}

	
	/**
	 * Establece si la cuenta que se solicita es imputable.
	 * 
	 * @param cuenta cuenta a verificar.
	 * @return true si la cuenta es imputable, false en caso contrario. 
	 * <b>Atencion:</b> si hubiera mas de una cuenta con el mismo ID, la operacion
	 * es incorrecta y arroja false.
	 * 
	 * @throws HibernateException
	 */
	public static boolean isCuentaImputable(CuentaBase cuenta, Session s) throws HibernateException {
		// The entity name Cuenta is fixed here. The cuenta must have a non-null id. True only when
		// exactly one row comes back.
		Query q = s.createQuery("select p.id from Cuenta p where" +
				" (p.id = :idCuenta) and " +
		"p.imputable = true ");
		q.setLong("idCuenta", cuenta.getId().longValue());
		List l = q.list();
		if (l.size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the accounts of the node and all its ancestors, then keeps only those of the deepest
	 * node that has any. An empty result throws NingunaCuentaException, whether it is empty before
	 * or after filtering.
	 */
	public static List getPlanDeCuentas(Nodo nodo, Session s) throws NingunaCuentaException, Exception {
		List l;
		try {
			l = s.createQuery(
					"select c from Cuenta c inner join c.nodo n " +
					"where " +
					"(? like n.codigoJerarquico || '%') " +
					"order by n.codigoJerarquico desc ").
					setParameters(new Object[]{nodo.getCodigoJerarquico()}, 
							new Type[]{StringType.INSTANCE}).
							list();
		}
		catch (Exception e) {
			throw e;
		}
		if (l.size() > 0) {
			try {
				filtrarNodosVector(l);
				return l;
			} catch (ObjectNotFoundException e) {
				// Aqui no tenemos cuentas.
			}
		}
		throw new NingunaCuentaException();
	}

	/**
	 * Deja en la lista solo los elementos cuyo nodo es el de codigo jerarquico
	 * mas largo (el mas bajo en la jerarquia). Si no quedan elementos, arroja
	 * la excepcion.
	 * 
	 * @param result lista de elementos a filtrar
	 * @throws ObjectNotFoundException si no quedan elementos despues de
	 * efectuar el filtrado.
	 */
	private static void filtrarNodosVector(List result) throws ObjectNotFoundException {
		// Iterates over a copy so that removing from result does not disturb the iteration. Every
		// element must be a Basic with a non-null nodo and code. If every code is empty, minNodo
		// stays null, all elements are removed and the exception is thrown.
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


	public static CuentaBase getCuentaDesbalanceo(Nodo nodo, Session s) throws NingunaCuentaException, Exception {
		return getCuentaNodo("cuentaDesbalanceo", nodo, s);
	}

	public static CuentaBase getCuentaGravadoIva21(Nodo nodo, Session s)
			throws NingunaCuentaException, Exception {
		return getCuentaNodo("cuentaGravadoIva21", nodo, s);
	}

	public static CuentaBase getCuentaGravadoIva10(Nodo nodo, Session s)
			throws NingunaCuentaException, Exception {
		return getCuentaNodo("cuentaGravadoIva10", nodo, s);
	}
	
	public static CuentaBase getCuentaIva21(Nodo nodo, Session s)
			throws NingunaCuentaException, Exception {
		return getCuentaNodo("cuentaIva21", nodo, s);
	}

	public static CuentaBase getCuentaIva10(Nodo nodo, Session s)
			throws NingunaCuentaException, Exception {
		return getCuentaNodo("cuentaIva10", nodo, s);
	}
	
	public static CuentaBase getCuentaVentasExentas(Nodo nodo, Session s)
			throws NingunaCuentaException, Exception {
		return getCuentaNodo("cuentaVentasExentas", nodo, s);
	}

	/**
	 * cuenta is concatenated into the HQL as a property name of Nodo, so it must name a mapped
	 * property holding a CuentaBase. The closest node that has it set wins.
	 */
	public static CuentaBase getCuentaNodo(String cuenta,
			Nodo nodo, Session s) throws NingunaCuentaException, Exception {
		List l;
		try {
			l = s.createQuery(
					new StringBuilder("select n.").append(cuenta).append(" from Nodo n ")
					.append("where (? like n.codigoJerarquico || '%') ")
					.append("and n.").append(cuenta).append(" is not null ")
					.append("order by n.codigoJerarquico desc ").toString()).
					setParameters(new Object[]{nodo.getCodigoJerarquico()}, 
							new Type[]{StringType.INSTANCE}).
							list();
		}
		catch (Exception e) {
			throw e;
		}
		if (l.size() > 0) {
			return (CuentaBase)l.get(0);
		}
		throw new NingunaCuentaException();
	}

	/**
	 * Returns null when no node in the chain sets a margin, where the cuenta lookups throw
	 * instead.
	 */
	public static BigDecimal getMargenDesbalanceo(Nodo nodo, Session s) throws Exception {
		try {
			List l = s.createQuery(
					"select n from Nodo n " +
					"where (? like n.codigoJerarquico || '%') " +
					"and n.margenDesbalanceo is not null " +
					"order by n.codigoJerarquico desc ").
					setParameters(new Object[]{nodo.getCodigoJerarquico()}, 
							new Type[]{StringType.INSTANCE}).
							list();
			if (l.size() == 0) {
				return null;
			}
			Nodo n = (Nodo)l.get(0);
			return n.getMargenDesbalanceo();
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Obtiene el ejercicio abierto que sigue al ejercicio especificado,
	 * dentro del mismo nodo de creacion.
	 * 
	 * @param ejercicio
	 * @param s
	 * @return ejercicio siguiente al especificado, o null si no hay ninguno siguiente.
	 * 
	 * @throws Exception
	 */
	public static EjercicioBase getEjercicioSiguiente(EjercicioBase ejercicio, 
			Session s) throws Exception {
		List l;
		try {
			// The node must match exactly, so ejercicios of ancestor nodes are not considered.
			// fechaDesde and nodoCreacion of the given ejercicio must be non-null. Only open
			// ejercicios starting strictly later qualify.
			Calendar fechaSinHora = (Calendar)ejercicio.getFechaDesde().clone();
			fechaSinHora = DateUtils.truncate(fechaSinHora, Calendar.DAY_OF_MONTH);
			l = s.createQuery("select e from Ejercicio e inner join e.nodoCreacion n " +
					" where (? = n.codigoJerarquico) " +	
					" and ( e.cerrado = false ) " + 
					" and e.fechaDesde > ? " +
					" order by e.fechaDesde asc").
					setParameters(new Object[]{ejercicio.getNodoCreacion().getCodigoJerarquico(), 
							fechaSinHora},
							new Type[]{StringType.INSTANCE, CalendarType.INSTANCE}).
							list();
		}
		catch (Exception e) {
			throw e;
		}
		if (l.size() > 0) {
			return (EjercicioBase)l.get(0);
		}
		return null;
	}

	/**
	 * @param <A>
	 * @param <P>
	 * @param <E>
	 * @param asiento
	 * @param periodo
	 * @param nodoParaMensaje Nodo utilizado en caso de no haber periodo disponible,
	 * para colocar en la excepcion.
	 * @param periodoClass clase del periodo, para colocar en la excepcion.
	 * @throws NingunPeriodoException
	 * @throws NingunAsientoException
	 * @throws NingunEjercicioException
	 * @throws ErrorPeriodoException
	 * @throws Exception
	 */
	public static <A extends AsientoBase, P extends PeriodoBase, E extends EjercicioBase> void asignarNumeroAsiento(A asiento, P periodo,
			Nodo nodoParaMensaje, Class<? extends PeriodoBase> periodoClass) throws 
			NingunPeriodoException, NingunAsientoException, NingunEjercicioException, ErrorPeriodoException,
	Exception {
		// A missing period is reported with the asiento's own date and the given node and class.
		if (periodo == null) {
			throw new NingunPeriodoException(periodoClass, nodoParaMensaje, asiento.getFecha());
		}
		asignarNumeroAsiento(asiento, periodo.getEjercicio());
	}
	
	public static <A extends AsientoBase, E extends EjercicioBase> void asignarNumeroAsiento(A asiento, E ejercicio) throws 
	NingunAsientoException, NingunEjercicioException {
		if (asiento == null) {
			throw new NingunAsientoException();
		}
		if (ejercicio == null) {
			throw new NingunEjercicioException();
		}
		// Numbering is done per ejercicio by the shared cache singleton.
		NumeroAsientoByEjercicioCache.getInstance().numerarAsientoUsandoEjercicio(asiento, ejercicio);
	}
}
