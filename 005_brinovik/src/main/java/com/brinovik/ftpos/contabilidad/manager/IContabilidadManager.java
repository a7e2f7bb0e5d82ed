package com.brinovik.ftpos.contabilidad.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.contabilidad.modelo.Asiento;
import com.brinovik.ftpos.contabilidad.modelo.AsientoModelo;
import com.brinovik.ftpos.contabilidad.modelo.PeriodoContable;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoDesBalanceadoException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoExistenteException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoModeloMalConfiguradoException;
import com.brinovik.ftpos.impl.contabilidad.manager.AsientoSinMovimientosException;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException;
import com.brinovik.ftweb.contabilidad.exception.ErrorPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunaCuentaException;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * imputarIva and saveAsientoYEjercicioUtilizadoParaNumerar are marked SUPPORTS, joining a caller's
 * transaction when present; imputar and asignarNumeroAsiento carry no transaction annotation here.
 */
public interface IContabilidadManager {

    /**
     *
     * @param operacion La operacion
     * @param createIva el IVA en una cuenta a sumar valor
     * @throws NingunPeriodoException
     * @throws Exception
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public PeriodoContable imputarIva(Operacion operacion, boolean createIva) throws NingunPeriodoException, Exception;

    /**
     * Arma un asiento para un nodo a partir de una Operacion, con los valorCpto asociados a la misma.
     * 
     * @param operacion
     * @param entidad
     * @param periodoActual
     * @param asientoModelo
     * @param nodo
     * @param usuario
     * @throws AsientoModeloMalConfiguradoException
     * @throws AsientoModeloNoEncontradoException
     * @throws AsientoDesBalanceadoException
     * @throws NingunPeriodoException
     * @throws AsientoExistenteException
     * @throws NingunaCuentaException
     * @throws Exception
     * @throws AsientoSinMovimientosException
     */
    public void imputar(Operacion operacion, Entidad entidad, PeriodoContable periodoActual, AsientoModelo asientoModelo, Nodo nodo,
            SegUsuario usuario) throws AsientoModeloMalConfiguradoException, AsientoModeloNoEncontradoException, AsientoDesBalanceadoException,
            NingunPeriodoException, AsientoExistenteException, NingunaCuentaException, Exception, AsientoSinMovimientosException;

    /**
     * Besides NingunPeriodoException, numbering can also fail with ErrorPeriodoException.
     */
    public void asignarNumeroAsiento(Asiento asiento) throws NingunPeriodoException, ErrorPeriodoException, Exception;


    /**
     * Persists the asiento together with the ejercicio its number came from, so it belongs after
     * asignarNumeroAsiento. Under SUPPORTS it runs without a transaction when the caller has none.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void saveAsientoYEjercicioUtilizadoParaNumerar(Asiento asiento) throws ValidationException;

}
