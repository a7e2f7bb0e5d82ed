/*
 * Declares persistence and query access for Operacion entities, keyed by Long. It covers loading
 * operations with their full data, cash closings, settlement (rendición) assignment and counting,
 * closing amounts, and several search overloads. The search overloads filter by node, point of
 * sale, register type and number, value types, user, entity, state and date range. Some queries
 * take dates as String and others as Calendar.
 */
package com.brinovik.ftpos.dao.operacion;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Rendicion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Extending BaseMutableDAO gives the usual create, update and lookup methods for Operacion with
 * Long keys.
 */
public interface IOperacionDAO extends BaseMutableDAO<Long, Operacion> {

	@Override
	Class<Operacion> getPersistentClass();

	/**
	 * Has a single-ID form and a batch form that takes a collection of IDs and returns a list.
	 */
	Operacion getOperacionFull(Long id);
	
	List<Operacion> getOperacionFull(Collection<Long> operacionIds);

	/**
	 * Two overloads take source entities, a destination and the closing numbers as a BigInteger
	 * array. The second one adds a Talonario. Both return an Integer.
	 */
	Integer setCierre(List<EntidadThin> origen, EntidadThin destino, BigInteger[] nroCierre);
	Integer setCierre(List<EntidadThin> origen, EntidadThin destino, BigInteger[] nroCierre, Talonario talonario);

	/**
	 * Takes a node, a Talonario named turno, a list of cash registers and one register, an ID and
	 * a conformity flag, and returns the Rendicion.
	 */
	Rendicion asignarRendicion(Nodo nodo, Talonario turno, List<Entidad> cajas, Entidad caja, Long id, Boolean conformidad);
	
	/**
	 * Takes the same node, register list and ID as asignarRendicion and returns a plain int count.
	 */
	int contarRendicion(Nodo nodo, List<Entidad> cajas, Long id);
	
	/**
	 * The start date comes in as a String. Source and destination points of sale are given as
	 * lists of Short values.
	 */
	public BigDecimal cierreCajaMonto(Nodo nodo, String fechaDesde, List<Short> puestosOrigen, List<Short> puestoVentaDestino );

    /**
     * Basic search: filters by node, point of sale, register type and number, value types,
     * sub-type, user, one entity or a list of entities, and state.
     */
    List<? extends Operacion> find(Nodo nodo, PuestoVentaThin origen, String tipoRegistro, String numeroRegistro, List<TipoValor> tipoValor, SubTipoValor subTipoValor,
            SegUsuario usuario, EntidadThin entidad, List<EntidadThin> entidades, EstadoValor estado);

   /**
    * Extends the basic search with a Calendar date range and four boolean flags for with or
    * without register and active or inactive.
    */
   public List<? extends Operacion> find(Nodo nodo, PuestoVentaThin origen, String tipoRegistro, String numeroRegistro, List<TipoValor> tipoValor,
            SubTipoValor subTipoValor, SegUsuario usuario, EntidadThin entidad, List<EntidadThin> entidades, EstadoValor estado, Calendar fechaDesde,
            Calendar fechaHasta, boolean conRegistro, boolean sinRegistro, boolean activo, boolean inactivo);

    /**
     * Searches by report ID, date range and node, without the active flag that the next overload
     * adds.
     */
    List<? extends Operacion> find(Long idInforme, Calendar fechaDesde, Calendar fechaHasta, Nodo nodo);
    
	/**
	 * Operaciones que matchean el período.
	 * 
	 * @param idInforme
	 * @param fechaDesde
	 * @param fechaHasta
	 * @param nodo
	 * @param activa
	 * @return List<? extends Operacion>
	 */

	List<? extends Operacion> find(Long idInforme, Calendar fechaDesde, Calendar fechaHasta, Nodo nodo, boolean activa);

	/**
	 * Operaciones del puesto de venta que matchean el período.
	 * 
	 * @param idInforme
	 * @param puestoVenta
	 * @param fechaDesde
	 * @param fechaHasta
	 * @param nodo
	 * @param activa
	 * @return List<? extends Operacion>
	 */

	List<? extends Operacion> find(Long idInforme, PuestoVenta puestoVenta, Calendar fechaDesde, Calendar fechaHasta, Nodo nodo, boolean activa);

	/**
	 * Takes the end date as a String plus a cash register and node, and returns a Valor rather
	 * than a date.
	 */
	public Valor getFechaInicioRendicion(String fechaHasta, Caja caja, Nodo nodo);

	/**
	 * Returns the next value of the cash-closing sequence as a Long.
	 */
	Long getNextCierreCajaSequence();

	/**
	 * Returns raw Object[] rows, so callers must read each column by position.
	 */
	List<Object[]> getFechasDesdeHastaRendicion(Nodo nodo, String usu);

    /**
     * Returns IDs only. The point of sale ID, value type and boxed Boolean validada are extra
     * filters on top of the report period, node and active flag.
     */
    List<Long> findIdsOperacionesVentaParaInforme(Long idInforme, Calendar fechaDesde, Calendar fechaHasta, Nodo nodo,
            boolean activa, Long idPuestoVenta, String tipoValor, Boolean validada);

}
