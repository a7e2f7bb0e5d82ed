package com.brinovik.ftpos.impl.operacion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.contabilidad.manager.IContabilidadManager;
import com.brinovik.ftpos.contabilidad.modelo.PeriodoContable;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoDesBalanceadoException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoExistenteException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoModeloMalConfiguradoException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoSinMovimientosException;
import com.brinovik.ftweb.contabilidad.exception.NingunaCuentaException;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.symmetric.manager.ISymmetricManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Clase que maneja operaciones.
 */
public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager {

    protected IValorManager valorManager;

    protected IGenericEntidadManager genericEntidadManager;

    protected ICircuitoEstadoManager circuitoEstadoManager;

    protected ISymmetricManager symmetricManager;

    protected IContabilidadManager contabilidadManager;

    protected ILocalSession localSession;

    /**
     * Si no hubo un ValidationException a la hora de validar valores, hace la imputacion contable de la operacion (si se puede)
     * @param operacion Operacion que se esta grabando
     * @param periodoContable PeriodoContable sobre el cual se realiza la imputacion
     * @param validacion ValidationException que se va a lanzar para que el cliente tome decisiones 
     * (dejar sin efecto la transaccion de guardado, cortar el procesamiento, etc.)
     * @param nodoSesion 
     * @throws ValidationException 
     */
    private void validarContabilidad(Operacion operacion, PeriodoContable periodoContable, ValidationException validacion, Nodo nodoSesion) throws ValidationException {
        // Accounting is imputed only when no validation error has been collected. Otherwise this
        // method does nothing and the caller's ValidationException carries the errors.
        if (validacion.getErrors().size() == 0) {
            try {
                 contabilidadManager.imputar(operacion, operacion.getOperacionValorComprobante().getValor().getEntidad(), periodoContable, null, nodoSesion, localSession.getUsuarioSesion());
            } catch (AsientoSinMovimientosException | AsientoModeloNoEncontradoException ex) {
                String message = ex.getMessage();
                logger.warn(message);
                if (!operacion.isIgnoreErroresContables()) {
                    operacion.addWarning(message);
                }
            } catch (AsientoModeloMalConfiguradoException | NingunPeriodoException 
                    | AsientoDesBalanceadoException | AsientoExistenteException | NingunaCuentaException ex) {
                String message = ex.getMessage();
                logger.warn(message);
                operacion.addWarning(message);
                if (!operacion.isIgnoreErroresContables()) {
                    throw new ValidationException(message, ex);
                }
            } catch (Exception ex) {
                logger.error(ex.getMessage());
                operacion.addWarning(ex.getMessage());
            }
        }
    }

    /**
     * Valida los tipos de operaValor y los estados de valores en una operacion (o anulacion de operacion)
     * @param operacion Operacion que estamos validando en sus OperacionValores y Estados de valores
     * @param validacion ValidationException que va a acumular todos los problemas.
     * @return resultado de la validacion del cambio de estado del ultimo valor validado
     */
    private boolean validarTipoOperaValorYEstados(Operacion operacion, ValidationException validacion) {

        // Only the result for the last OperacionValor checked is returned. It stays false when the
        // operation has no values, or when the last value was null and skipped.
        boolean cambioEstado = false;

        Collection<TipoOperaValor> tvp = getTipoOperacionManager().getTiposOperaValorPermitidos(operacion.getTipoOperacion());

        for (OperacionValor ov : operacion.getOperacionesValor()) {
            if (ov.getValor() == null) {
                validacion.addError(new ValidationException("", new Exception( "Valor nulo" )));
                // A null value gets one error and skips every later check, since each of them
                // reads from the value.
                continue;
            }
            if (ov.getValor().getEntidad() == null) {
                validacion.addError(new ValidationException("", new Exception( "El valor " + ov.getValor().toString() + " no tiene Entidad")));
            }
            try {
                // Exceptions from the type check, such as a value without a tipo, are turned into
                // validation errors instead of stopping the loop.
                if (!esTipoValorPermitido(tvp, ov)) validacion.addError(new ValidationException("", new Exception( "Valor invalido (tipo no permitido para esta operacion): " + ov.getOperacion().toString() + " - " + ov.getValor().toString())));
            } catch (Exception e1) {
                validacion.addError(new ValidationException("", new Exception( "Validacion Tipo Operacion-Valor " + e1.getMessage())));
            }
            BigDecimal montoPpal = ov.getValor().getMontoPrincipal();
            // A null or zero principal amount is allowed only when the value's subtype permits
            // zero. On an anulacion it is logged instead of being reported as an error.
            if(!ov.getValor().getSubTipoValor().getMontoCero() && (montoPpal == null || BigDecimalUtils.zero(montoPpal)) ) {
                if(!operacion.isAnulacion()) {
                    validacion.addError(new ValidationException("", new Exception( "El valor " + ov.getValor().toString() + " no tiene monto principal")));
                } else {
                	logger.info("El valor " + ov.getValor().toString() + " no tiene monto principal");
                }
            }
            // The state check runs even when earlier checks already failed, so every problem for
            // this value is collected into validacion.
            try {
                cambioEstado = circuitoEstadoManager.validaCambioDeEstado(ov, operacion.getTipoOperacion());
                if (!cambioEstado) {
                    // The message shows the origin state as "null - " when the value has none. The
                    // destination is left empty when the OperacionValor has no state.
                    String estadoO = "";
                    String estadoD = "";
                    if (ov.getValor().getEstado()!= null) {
                        estadoO = ov.getValor().getEstado() + " - ";
                    } else {
                        estadoO = "null - ";
                    }
                    if (ov.getEstado() != null) {
                        estadoD = ov.getEstado().toString();
                    }
                    validacion.addError(new ValidationException("", new Exception( "Cambio de estado invalido en Valor: " + ov.getValor().getTipoValor().toString() +  " - "
                            + ov.getValor().getCodificacion() + " (" +  estadoO + estadoD + ") para operacion " + operacion.getTipoOperacion().getDescripcion())));
                }
            } catch (Exception e) {
                validacion.addError(new ValidationException("", new Exception( "Validacion Circuito de estados " + e.getMessage())));
            }
        }
        return cambioEstado;

    }

    /**
     * Restaura una operacion: opcionalmente revierte los estados de sus valores,
     * quita el asiento y saca de la sesion los saldos.
     * @param operacion Operacion a restaurar.
     */
    @Override
    public void restaurar(Operacion operacion, boolean restaurarEstados) {
        // States are reverted before the entry and balances are cleared, and only on request.
        if (restaurarEstados) deshacerCambioEstado (operacion);
        operacion.setAsiento(null);
        if(operacion.getSaldos() != null) {
            // Each balance is evicted from the session before the collection is dropped, so none
            // of them stays attached.
            for (Iterator<Saldo> iterator = operacion.getSaldos().iterator(); iterator.hasNext();) {
                Saldo saldo = iterator.next();
                evict(saldo);
            }
            operacion.setSaldos(null);
        }
    }

    /** Recorre todos los OperacionValores de la operacion y revierte el cambio de estado, recuperando el estado anterior de todos los valores.
     * @param operacion
     */
    public void deshacerCambioEstado (Operacion operacion) {
        if (operacion != null && operacion.getOperacionesValor() != null) {
            // One try wraps the whole loop. If one value fails, the values after it keep their
            // current state; the failure is only logged.
            try {
                for (OperacionValor ov : operacion.getOperacionesValor()) {
                    ov.getValor().setEstado(ov.getValor().getEstadoOrigen());
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }


    private boolean esTipoValorPermitido(Collection<TipoOperaValor> tovsOperacion, OperacionValor operaValor) throws Exception {

        for (TipoOperaValor tov : tovsOperacion) {
            // Types are matched by id, not by object identity.
            if (tov.getTipoValor().getId().equals(operaValor.getValor().getTipoValor().getId())) return true;
        }

        return false;
    }

    @Transactional (propagation = Propagation.SUPPORTS)
    @Override
    public void setComprobanteOperacion(Operacion o, Valor v) {

        // When a comprobante already exists, every OperacionValor flagged as comprobante is
        // pointed at the new value. Otherwise a new OperacionValor is added and flagged.
        if (getComprobanteOperacion(o) != null) {
            for (OperacionValor ov : o.getOperacionesValor()) {
                if (ov.getComprobante()) {
                    ov.setValor(v);
                    o.setComprobante(v);
                }
            }
        } else {  // agrego la OperacionValor como Comprobante, si no existia
            OperacionValor ov = addOperacionValor(o, v);
            ov.setComprobante(true);
        }

    }

    /* (non-Javadoc)
     * @see  com.brinovik.ftpos.operacion.manager.IOperacionManager#save(java.util.List)
     */
    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public void save(List<Operacion> operaciones) throws ValidationException {

        // One map is shared by every operation in the batch, so each save sees the trazable units
        // recorded by the earlier ones. The same applies to the other list overloads.
        Map<UnidadTrazable, Boolean> utAlreadyPersisted = new HashMap<>();

        for (Operacion operacion : operaciones) {
            save(operacion,utAlreadyPersisted);
        }
    }

    /* (non-Javadoc)
     * @see  com.brinovik.ftpos.operacion.manager.IOperacionManager#saveAtNode(java.util.List)
     */
    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public <T extends Operacion> void saveAtNode(List<T> operaciones) throws ValidationException {
        for (Operacion operacion : operaciones) {
            // Each operation is saved at its own creation node instead of the session node.
            save(operacion, operacion.getNodoCreacion());
        }
    }

    @Override
    @Transactional ( propagation = Propagation.REQUIRED , noRollbackFor=IllegalArgumentException.class )
    public void save(List<Operacion> operaciones, boolean grabarItemsValor, boolean grabarPrototipos,
            boolean validarConceptoPrincipal) throws ValidationException  {
        Map<UnidadTrazable, Boolean> utAlreadyPersisted = new HashMap<>();
        for (Operacion operacion : operaciones) {
            save(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,utAlreadyPersisted);
        }
    }

    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public void save(List<Operacion> operaciones, boolean grabarItemsValor, boolean grabarPrototipos, boolean validarConceptoPrincipal, boolean guardarEventosAInformar) throws ValidationException  {
        Map<UnidadTrazable, Boolean> utAlreadyPersisted = new HashMap<>();
        for (Operacion operacion : operaciones) {
            save(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,guardarEventosAInformar,utAlreadyPersisted);
        }
    }

    /**
     * @see com.brinovik.ftpos.operacion.manager.IOperacionManager#save(java.util.List).
     * Se agrega el parametro guardarTrazabilidad.
     */
    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public void save(List<Operacion> operaciones, boolean grabarItemsValor,
            boolean grabarPrototipos, boolean validarConceptoPrincipal,
            boolean guardarEventosAInformar, boolean guardarTrazabilidad)
            throws ValidationException {
        Map<UnidadTrazable, Boolean> utAlreadyPersisted = new HashMap<>();
        for (Operacion operacion : operaciones) {
            save(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, guardarEventosAInformar, utAlreadyPersisted, guardarTrazabilidad);
        }
        
    }

    /**
     * @see com.brinovik.ftpos.operacion.manager.IOperacionManager#save(com.brinovik.ftpos.operaciones.modelo.Operacion).
     * Se agrega el parametro guardarTrazabilidad. Graba en el nodo de la sesion.
     */
    @Override
    @Transactional ( propagation = Propagation.REQUIRED, noRollbackFor=IllegalArgumentException.class )
    public void save(Operacion operacion,boolean grabarItemsValor, boolean grabarPrototipos,
            boolean validarConceptoPrincipal,
            boolean guardarEventosAInformar,
            Map<UnidadTrazable, Boolean> utAlreadyPersisted, boolean guardarTrazabilidad)
            throws ValidationException  {
        // Saves at the session node, unlike saveAtNode.
        innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, localSession.getNodoSesion(),guardarEventosAInformar, utAlreadyPersisted, guardarTrazabilidad);

    }

    @Transactional (propagation = Propagation.SUPPORTS)
    @Override
    public OperacionValor getOperacionValorComprobante(Operacion operacion) {
          // Returns the first OperacionValor flagged as comprobante, or null when there is none.
          for(OperacionValor ov:operacion.getOperacionesValor()) {
            if (ov.getComprobante()) {
                return ov;
            }
        }
        return null;
    }
    
    @Transactional (propagation = Propagation.SUPPORTS)
    @Override
    public Set<? extends OperacionValor> getOperacionesValorNoComprobante(Collection<? extends OperacionValor> operacionesValor) {
        // A LinkedHashSet keeps the input order and drops repeated OperacionValores.
        Set<OperacionValor> listaOV = new LinkedHashSet<>();
        for(OperacionValor ov: operacionesValor) {
            if (!ov.getComprobante()) {
                listaOV.add(ov);
            }
        }
        return listaOV;
    }
    
    @Transactional (propagation = Propagation.SUPPORTS)
    @Override
    public Set<? extends OperacionValor> getOperacionesValorNoComprobante(Operacion operacion) {
        return getOperacionesValorNoComprobante(operacion.getOperacionesValor());
    }

    /**
     * Devuelve la operacion con ese id, con las OperacionesValor y los Valores
     */
    @Transactional ( readOnly=true, propagation = Propagation.SUPPORTS )
    @Override
    public Operacion getOperacionFull(Long id, boolean initDatosAdicionales) {
        // A null id returns null. Any other id is expected to exist, because the result is used
        // without a check.
        if (id == null) {
            return null;
        }

        Operacion o = findById(id);
        initialize(o, o.getOperacionesValor());

        //el for inicializa cada valor de cada operacionValor de la operacion
        for (OperacionValor ov:o.getOperacionesValor()) {
            Valor valor = ov.getValor();
            initialize(ov,valor);
            initialize (valor, valor.getItemsValor());
            initialize (valor, valor.getValoresConcepto());
            // Datos adicionales are loaded only on request. The entities are always set.
            if (initDatosAdicionales) valorManager.initializeDatosAdicionales(valor);
            genericEntidadManager.setEntidadValor(valor, valor.getEntidad());
            genericEntidadManager.setEntidadSecundariaValor(valor, valor.getEntidadSecundaria());
            genericEntidadManager.setEntidadTerciariaValor(valor, valor.getEntidadTerciaria());
        }
        return o;
    }

    @Transactional ( readOnly=true, propagation = Propagation.SUPPORTS )
    @Override
    public List<Operacion>  getOperacionFull (Collection<Long> ids, boolean sacarDeCache) {

        // A null or empty id collection returns a new empty list instead of querying.
        if(ids == null || ids.isEmpty() ) {
            logger.warn("Se recibió una lista de Ids Nula o Vacía");
            return new ArrayList<>(0);
        }

        List<Operacion> operaciones = getOperacionDao().getOperacionFull(ids);
        fillOperacionesValor(operaciones);
        // Values from all operations are gathered so their items are filled in one call.
        Collection<Valor> valores = new ArrayList<>();
        for (Operacion o : operaciones) {
            for(OperacionValor ov:o.getOperacionesValor()) {
                valores.add(ov.getValor());
            }
        }
        valorManager.fillItemsValor(valores, sacarDeCache);
        for (Operacion operacion : operaciones) {
            for(OperacionValor ov:operacion.getOperacionesValor()) {
                genericEntidadManager.setEntidadValor(ov.getValor(), ov.getValor().getEntidad());
                genericEntidadManager.setEntidadSecundariaValor(ov.getValor(), ov.getValor().getEntidadSecundaria());
                genericEntidadManager.setEntidadTerciariaValor(ov.getValor(), ov.getValor().getEntidadTerciaria());
                // Eviction happens after the entities are set, so the detached values already
                // carry them.
                if (sacarDeCache) evict(ov.getValor());  // sacamos de cache
            }
        }
        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(PuestoVentaThin puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor,
                                          SubTipoValor subTipoValor, SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja, EstadoValor estadoValor) {

        List<? extends Operacion> operaciones = getOperacionDao().find(localSession.getNodoSesion(), puestoVenta, nroComprobante, letra, tiposValor,
                subTipoValor, vendedor, entidad, listCaja, estadoValor);

        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional (readOnly = true , propagation = Propagation.SUPPORTS)
    @Override
    public List<? extends Operacion> find(Long estadoValor, PuestoVenta puestoVenta, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion, boolean orderByDate) {

        List<? extends Operacion> operaciones = getOperacionDao().find(estadoValor, puestoVenta, fechaDesde, fechaHasta, nodoCreacion, orderByDate);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(PuestoVentaThin puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor, SubTipoValor subTipoValor,
                                          SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja, Calendar fechaDesde, Calendar fechaHasta) {

        List<? extends Operacion> operaciones = getOperacionDao().find(localSession.getNodoSesion(), puestoVenta, nroComprobante, letra, tiposValor,
                subTipoValor, vendedor, entidad, listCaja,null, fechaDesde, fechaHasta, true, false, false,false);

        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(PuestoVentaThin puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor,
                                          SubTipoValor subTipoValor, SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja,
                                          Calendar fechaDesde, Calendar fechaHasta, boolean soloComprobantes, boolean soloRendicionVacia ) {
        List<? extends Operacion> operaciones = getOperacionDao().find(localSession.getNodoSesion(), puestoVenta, nroComprobante, letra, tiposValor,
                subTipoValor, vendedor, entidad, listCaja, null, fechaDesde, fechaHasta, soloComprobantes, soloRendicionVacia, false,false);

        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(PuestoVentaThin puestoVenta, String nroComprobante, String letra, List<TipoValor> tiposValor,
                                          SubTipoValor subTipoValor, SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja,
                                          boolean soloComprobantes, boolean soloRendicionVacia, boolean readOnly, boolean ordenaAsc ) {
        List<? extends Operacion> operaciones = getOperacionDao().find(localSession.getNodoSesion(), puestoVenta, nroComprobante, letra, tiposValor,
                subTipoValor, vendedor, entidad, listCaja, null, null, null, soloComprobantes, soloRendicionVacia,  readOnly,ordenaAsc );
        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(Long estadoValor, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion) {
        List<? extends Operacion> operaciones = getOperacionDao().find(estadoValor, fechaDesde, fechaHasta, nodoCreacion);
        inicializarVC(operaciones);

        return operaciones;
    }

    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public List<? extends Operacion> find(Long estadoValor, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion, boolean orderByFecha) {
    	List<? extends Operacion> operaciones = getOperacionDao().find(estadoValor, fechaDesde, fechaHasta, nodoCreacion, orderByFecha);
        inicializarVC(operaciones);

        return operaciones;
    }
    
    private void inicializarVC(List<? extends Operacion> operaciones) {
        for (Operacion operacion : operaciones) {
            inicializarVC(operacion);
        }
    }

    /**
     * For each value, its entidad and its valoresConcepto are initialized. Operations returned by
     * find and findById rely on this.
     */
    private void inicializarVC(Operacion operacion) {
        for (OperacionValor operacionValor : operacion.getOperacionesValor()) {
            initialize(operacionValor.getValor(), operacionValor.getValor().getEntidad());
            initialize(operacionValor.getValor(), operacionValor.getValor().getValoresConcepto());
        }
    }

    @Override
    public Operacion findById(Long id) {
        Operacion operacion = super.findById(id);
        
        // A missing id returns null without initializing anything.
        if (operacion != null)
            inicializarVC(operacion);
        
        return operacion;
    }
    
    @Transactional ( readOnly = true, propagation = Propagation.SUPPORTS )
    @Override
    public Operacion findByCodigo(String codigo) {
        
        // Only codes beginning with exactly "F11" or "f11" are accepted; any other prefix or
        // casing returns null. A null code throws NullPointerException here.
        if (!codigo.matches("^F11.*") && !codigo.matches("^f11.*")) return null;
        
        // The rest of the code after the three-character prefix must parse as a long, or
        // Long.valueOf throws NumberFormatException. For example, "F11123" gives 123.
        Long idOperacion = Long.valueOf(codigo.substring(3)); 
        long idMin = 0;
        Operacion opVta = null;
        try {
            // The parsed number is first tried as an offset from this node's minimum sequence id.
            // With a minimum of 5000, "F11123" looks up id 5123 first and, if that is not found,
            // 123 itself.
            idMin = symmetricManager.getMinSeqId(symmetricManager.getIdInterno());
            // A minimum of 0 skips the offset lookup, so only the raw id is tried.
            if (idMin != 0L) {
                opVta = findById(idMin+ idOperacion);
            }
        } catch (ValidationException e) {
            new ValidationException("Secuenciadores no reseteados o con valores de rango inválido para este nodo. " +
                    "Es posible que no se haya terminado de instalar Symmetric correctamente. Verifique la instalación.");
        }
        
        // This fallback also runs when the sequence lookup threw, because opVta is still null
        // then.
        if (opVta == null) opVta = findById(idOperacion);
        
        if (opVta == null) return null;
        
        //Revisa el comprobante por si cambio de estado, muestre el correspondiente al nuevo estado.
        Valor comprobante = opVta.getComprobante();
        // The comprobante's current state is compared with the state recorded on the comprobante
        // OperacionValor. When they differ, the operation that moved the comprobante into its
        // current state is returned. If none is found, the operation from the code is returned.
        Long idEstadoActualCbte =  comprobante.getEstado().getId();
        if ( !opVta.getOperacionValorComprobante().getEstado().getId().equals(idEstadoActualCbte) ) {
            logger.warn("Se detectó que el comprobante " + comprobante + " está en un estado distinto al emitido en el cupón de este código de barras " + codigo +
                    ". Se intentará buscar la operación correspondiente al estado actual.");
        
            Operacion opNueva = findOperacionCreadora(comprobante, idEstadoActualCbte, Operacion.class);
            if (opNueva != null) {
                logger.info("Se encontró una operación acorde al estado actual: " + opNueva.getTipoOperacion().getDescripcion());
                return opNueva;
            }
        }
        
        return opVta;
    }
    
    @Override
    public Operacion findOperacionCreadora(Valor valor, Long idEstadoInicialValor) {
        // Passes null as the class argument to the three-argument lookup.
        return findOperacionCreadora(valor, idEstadoInicialValor, null);
    }

}
