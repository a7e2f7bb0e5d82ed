/*
 * Looks up `OperacionValor` records through a DAO, either by operation, by value, by a long list
 * of filters, or by id. Every query goes through `getOperacionValorDao`, which casts the DAO held
 * by the `SimpleManager` base. Most reads run read-only: the finders use SUPPORTS propagation and
 * the two existence checks use REQUIRED. Two batch methods group the DAO's flat result into maps
 * keyed by operation or by value. The multi-filter search comes in two forms: one returns full
 * records and one returns only ids, which `findByIds` can load later.
 */
package com.brinovik.ftpos.impl.operacion.manager;

import com.brinovik.ftpos.dao.operacion.IOperacionValorDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class OperacionValorManager extends SimpleManager<OperacionValor>
	implements IOperacionValorManager
{

    /**
     * Registers `OperacionValor.class` with the `SimpleManager` base.
     */
    public OperacionValorManager()
    {
	super(OperacionValor.class);
    }

    /**
     * This assumes the DAO set on the base implements `IOperacionValorDAO`. If it does not, every
     * query fails with a `ClassCastException` on first use.
     */
    private IOperacionValorDAO getOperacionValorDao()
    {
	return (IOperacionValorDAO) this.getDao();
    }

    @Override
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<? extends OperacionValor> find(
	final Operacion operacion)
    {
	logger.debug(new StringBuilder("find(").append(operacion).append(")").toString()); //$NON-NLS-1$

	@SuppressWarnings("rawtypes")
	List<OperacionValor> list = getOperacionValorDao().findPorOperaciones(Arrays.asList(operacion));

	return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<? extends OperacionValor> find(
	final Valor valor)
    {
	logger.debug(new StringBuilder("find(").append(valor).append(")").toString()); //$NON-NLS-1$

	// This uses the base `find` with one property pair, `valor` equal to the argument, plus
	// `"id"`.
	List<OperacionValor> list = find(map("valor", valor), "id"); //$NON-NLS-1$ //$NON-NLS-2$

	return list;
    }

    @Override
    @SuppressWarnings({ "unchecked" })
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<? extends OperacionValor> find(
	final Valor valor,
	final EstadoValor estado)
    {
	logger.debug(new StringBuilder("find(").append(valor).append(",").append(estado).append("comprobante=true)").toString()); //$NON-NLS-1$

	// Three property pairs restrict the result to records with this value and this state that also
	// have `comprobante` set to true.
	List<OperacionValor> list = find(map("valor", valor, "estado", estado, "comprobante", true), "id"); //$NON-NLS-1$ //$NON-NLS-2$ 

	return list;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public Map<Operacion, List<OperacionValor>> findPorOperaciones(
	final Collection<Operacion> operaciones)
    {
	logger.debug(new StringBuilder("find(").append(operaciones).append(")").toString()); //$NON-NLS-1$

	// The map is sized to the number of operations passed in. Keys appear only for operations the
	// DAO returned at least one record for, so `get` on an operation with none gives null, not an
	// empty list. For example, DAO rows ov1(opA), ov2(opB), ov3(opA) give {opA=[ov1, ov3],
	// opB=[ov2]}, with each list in DAO order.
	Map<Operacion, List<OperacionValor>> map = new HashMap<Operacion, List<OperacionValor>>(operaciones.size());

	List<OperacionValor> operacionesValor = getOperacionValorDao().findPorOperaciones(operaciones);
	List<OperacionValor> ovMapa;
	for (OperacionValor operacionValor : operacionesValor)
	{
	    // Grouping depends on `Operacion`'s `equals` and `hashCode`. The list for a key is created
	    // the first time that operation is seen.
	    ovMapa = map.get(operacionValor.getOperacion());

	    if (ovMapa == null)
	    {
		ovMapa = new ArrayList<OperacionValor>();
		map.put(operacionValor.getOperacion(), ovMapa);
	    }
	    ovMapa.add(operacionValor);
	}

	return map;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public Map<Valor, List<OperacionValor>> findPorValores(
	final Collection<? extends Valor> valores)
    {
	logger.debug(new StringBuilder("find(").append(valores).append(")").toString()); //$NON-NLS-1$

	// This mirrors `findPorOperaciones`, but groups by `getValor()`. Values with no records are
	// absent from the map.
	Map<Valor, List<OperacionValor>> map = new HashMap<Valor, List<OperacionValor>>(valores.size());

	List<OperacionValor> operacionesValor = getOperacionValorDao().findPorValores(valores);
	List<OperacionValor> ovMapa;
	for (OperacionValor operacionValor : operacionesValor)
	{
	    ovMapa = map.get(operacionValor.getValor());

	    if (ovMapa == null)
	    {
		ovMapa = new ArrayList<OperacionValor>();
		map.put(operacionValor.getValor(), ovMapa);
	    }
	    ovMapa.add(operacionValor);
	}

	return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<? extends OperacionValor> find(
	final Nodo nodo,
	final PuestoVenta puestoVenta,
	final String nroComprobante,
	final String letra,
	final SubTipoValor subTipoValor,
	final List<EstadoValor> estadoValor,
	final SegUsuario vendedor,
	final Entidad entidad,
	final Calendar fechaDesde,
	final Calendar fechaHasta,
	final List<TipoOperacion> tiposOperacion,
	final List<Producto> productos,
	final String codificacion,
	final Boolean permiteAgregarItems,
	final Boolean comprobante,
	final List<Entidad> listCajas)
    {
	// The guard skips building the message and formatting the dates when debug is off. Dates are
	// formatted with `SimpleDateFormat.getInstance()` (default locale and pattern). The last three
	// arguments, `permiteAgregarItems`, `comprobante` and `listCajas`, do not appear in the
	// message.
	if (logger.isDebugEnabled()) {
	    logger.debug(new StringBuilder("find(").append(nodo) //$NON-NLS-1$
		    .append(", ").append(puestoVenta) //$NON-NLS-1$
		    .append(", ").append(nroComprobante) //$NON-NLS-1$
		    .append(", ").append(letra) //$NON-NLS-1$
		    .append(", ").append(subTipoValor) //$NON-NLS-1$
		    .append(", ").append(estadoValor) //$NON-NLS-1$
		    .append(", ").append(vendedor) //$NON-NLS-1$
		    .append(", ").append(entidad) //$NON-NLS-1$
		    .append(", ").append(fechaDesde != null ? SimpleDateFormat //$NON-NLS-1$
			    .getInstance().format(fechaDesde.getTime()) : "null") //$NON-NLS-1$
		    .append(", ").append(fechaHasta != null ? SimpleDateFormat //$NON-NLS-1$
			    .getInstance().format(fechaHasta.getTime()) : "null") //$NON-NLS-1$
		    .append(", ").append(tiposOperacion) //$NON-NLS-1$
		    .append(", ").append(productos) //$NON-NLS-1$
		    .append(", ").append(codificacion) //$NON-NLS-1$
		    .append(")").toString()); //$NON-NLS-1$
	}

	// All sixteen criteria go to the DAO unchanged and in the same order. How a null criterion is
	// treated is decided there.
	return getOperacionValorDao().find(nodo, puestoVenta, nroComprobante, letra, subTipoValor, estadoValor, vendedor,
		entidad, fechaDesde, fechaHasta, tiposOperacion, productos, codificacion, permiteAgregarItems,
		comprobante, listCajas);
    }

    @Override
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<? extends Long>
	findIds(final Nodo nodo,
	    final PuestoVenta puestoVenta,
	    final String nroComprobante,
	    final String letra,
	    final SubTipoValor subTipoValor,
	    final List<EstadoValor> estadoValor,
	    final SegUsuario vendedor,
	    final Entidad entidad,
	    final Calendar fechaDesde,
	    final Calendar fechaHasta,
	    final List<TipoOperacion> tiposOperacion,
	    final List<Producto> productos,
	    final String codificacion,
	    final Boolean permiteAgregarItems,
	    final Boolean comprobante,
	    final List<Entidad> listCajas)
    {
	// The same parameters are logged as in the full-record search.
	if (logger.isDebugEnabled()) {
	    logger.debug(new StringBuilder("find(").append(nodo) //$NON-NLS-1$
		    .append(", ").append(puestoVenta) //$NON-NLS-1$
		    .append(", ").append(nroComprobante) //$NON-NLS-1$
		    .append(", ").append(letra) //$NON-NLS-1$
		    .append(", ").append(subTipoValor) //$NON-NLS-1$
		    .append(", ").append(estadoValor) //$NON-NLS-1$
		    .append(", ").append(vendedor) //$NON-NLS-1$
		    .append(", ").append(entidad) //$NON-NLS-1$
		    .append(", ").append(fechaDesde != null ? SimpleDateFormat //$NON-NLS-1$
			    .getInstance().format(fechaDesde.getTime()) : "null") //$NON-NLS-1$
		    .append(", ").append(fechaHasta != null ? SimpleDateFormat //$NON-NLS-1$
			    .getInstance().format(fechaHasta.getTime()) : "null") //$NON-NLS-1$
		    .append(", ").append(tiposOperacion) //$NON-NLS-1$
		    .append(", ").append(productos) //$NON-NLS-1$
		    .append(", ").append(codificacion) //$NON-NLS-1$
		    .append(")").toString()); //$NON-NLS-1$
	}

	// Only ids come back here, which lets a caller page or count before loading records with
	// `findByIds`.
	return getOperacionValorDao().findIds(nodo, puestoVenta, nroComprobante, letra, subTipoValor, estadoValor,
		vendedor,
		entidad, fechaDesde, fechaHasta, tiposOperacion, productos, codificacion, permiteAgregarItems,
		comprobante, listCajas);
    }

    @Override
    public List<? extends OperacionValor> findByIds(
	final List<Long> ids,
	final String codificacion)
    {
	return getOperacionValorDao().findByIds(ids, codificacion);
    }

    /**
     * REQUIRED propagation starts a read-only transaction when none is active, whereas the
     * SUPPORTS finders would run without one.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @Override
    public boolean existeComprobante(
	final Nodo nodo,
	final Entidad entidad,
	final String letra,
	final String codificacion,
	final Collection<SubTipoValor> subTiposValor)
    {
	return getOperacionValorDao().existeComprobante(nodo, entidad, letra, codificacion, subTiposValor);
    }

    /**
     * The DAO answers whether the value has an operation of the type with this id, and the result
     * is returned unchanged.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @Override
    public boolean existeOperacion(
	final Valor valor,
	final Long idTipoOperacion)
    {
	return getOperacionValorDao().existeOperacion(valor, idTipoOperacion);
    }
}
