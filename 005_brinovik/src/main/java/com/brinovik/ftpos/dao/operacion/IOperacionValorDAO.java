/*
 * Declares queries over OperacionValor, the records that link an operation to a value. Lookups
 * work by operation, by value, or by a wide filter set. The filter is offered both as full
 * entities and as IDs only, and findByIds loads entities from a list of IDs. Two boolean checks
 * test whether a voucher or an operation already exists.
 */
package com.brinovik.ftpos.dao.operacion;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * This interface does not extend BaseMutableDAO, so it inherits no create or update methods and
 * offers only the queries below.
 */
public interface IOperacionValorDAO {

    /**
     * Returns the OperacionValor records of all the given operations in one list.
     */
    public List<OperacionValor> findPorOperaciones(Collection<Operacion> operaciones);

    /**
     * Accepts any collection of Valor subtypes and returns their OperacionValor records.
     */
    public List<OperacionValor> findPorValores(Collection<? extends Valor> valores);
    
    /**
     * Takes the same parameter list as findIds, so a filter added to one should be matched in the
     * other for both to agree.
     */
    public List<OperacionValor> find(Nodo nodo, PuestoVenta puestoVenta, String tipoRegistro, String codigo, SubTipoValor subTipoValor,
            List<EstadoValor> estados, SegUsuario usuario, Entidad entidad, Calendar fechaDesde, Calendar fechaHasta, List<TipoOperacion> tiposOperacion, List<Producto> listProductos,
            String nroEnRenglon, Boolean consPrecioCero, Boolean activa, List<Entidad> entidades);

    /**
     * Returns only the IDs for the same filters that find uses.
     */
    public List<Long> findIds(Nodo nodo, PuestoVenta puestoVenta, String tipoRegistro, String codigo, SubTipoValor subTipoValor,
        List<EstadoValor> estados, SegUsuario usuario, Entidad entidad, Calendar fechaDesde, Calendar fechaHasta, List<TipoOperacion> tiposOperacion, List<Producto> listProductos,
        String nroEnRenglon, Boolean consPrecioCero, Boolean activa, List<Entidad> entidades);

    /**
     * Loads OperacionValor records for a list of IDs. A register type is passed along with them.
     */
    public List<OperacionValor> findByIds(List<Long> ids, String tipoRegistro);

    /**
     * Checks whether a voucher exists for the node and entity, given a voucher code, a number and
     * a set of allowed sub-types.
     */
    boolean existeComprobante(Nodo nodo, Entidad entidad, String codComp, String nroComp, Collection<SubTipoValor> subTipos);

    /**
     * Checks whether the given value is linked to the operation with the given ID.
     */
    boolean existeOperacion(Valor valor, Long idOperacion);
}
