/*
 * Manager contract for Talonario on top of the generic entity manager: it resolves a Talonario by
 * value type, node, Valor or operation type, auto-numbers and applies it to a Valor, and validates
 * or renumbers that numbering. Every method declared here uses SUPPORTS propagation, so it joins
 * the caller's transaction when one exists and otherwise runs without one. The methods that work
 * with the Centro de Emision and the aplicarTalonario overloads declare ValidationException.
 */
package com.brinovik.ftpos.entidad.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Collection;
import java.util.Vector;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface ITalonarioManager extends IEntidadManager<Talonario, EntidadRelacion> {
	
	/**
     * Obtengo el Talonario activo, es decir el talonario mas reciente que no tenga fecha de fin
     * asociado al nodo en el cual el usuario este logueado.
     *
     * @param tipoValor tipo de valor del talonario.
     * @param nodoLogueado Nodo asociado al usuario.
     * @return el talonario o null
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    Talonario getTalonario(TipoValor tipoValor, Nodo nodoLogueado);

	/**
	 * Variant of the single-node lookup that takes a collection of logged-in nodes instead.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
    public Talonario getTalonario(TipoValor tipoValor, Collection<Nodo> nodosLogueados);
    
    /**
     * Resolves the Talonario from a Valor and an operation type rather than from nodes.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public Talonario getTalonario(Valor valor, TipoOperacion tipoOperacion);

    /**
     * Takes the same criteria, in the same order, as buscarTalonarios in the Talonario DAO.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public Talonario getTalonario(Collection<Nodo> nodosLogueados, TipoValor tipoValor, Entidad entidad,
    		String formulario, TipoOperacion tipoOperacion);
    
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean autonumerar(Talonario talonario);

    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean autonumerar(Talonario talonario, Valor valor);

    /**
     * Auto-numera un talonario utilizando el Centro de Emision.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean autonumerarConCentroEmision(Talonario talonario, Valor valor)throws ValidationException;
    
    @Transactional(propagation = Propagation.SUPPORTS)
    boolean autonumerarConCentroEmision(Valor valor, Nodo nodo) throws ValidationException;
    
    /**
     * The overloads differ in how the Talonario is obtained: passed in directly, taken from the
     * Valor alone, or resolved through a node.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean aplicarTalonario(Valor valor, Talonario talonario) throws ValidationException;
    
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean aplicarTalonario(Valor valor) throws ValidationException;

    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean aplicarTalonario(Valor valor, Nodo nodosLogueado) throws ValidationException;
    
	/**
	 * Verifica que los mínimos del talonario no sean utilizados.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
    public ValidacionResult validarNumeracion(Talonario talonario, Valor valor);
    
	/**
	 * Overload with two flags that narrow the check; the two-argument form above takes neither.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
    public ValidacionResult validarNumeracion(Talonario talonario, Valor valor, boolean soloSeminumerado, boolean soloElValor);
    
    @Transactional(propagation = Propagation.SUPPORTS)
    public void renumerar(Talonario talonario, Valor valor);
    
	@Transactional(propagation = Propagation.SUPPORTS)
    public boolean validarTalonario(Talonario talonario);
    
	/**
	 * Takes an untyped Vector of parameters, so callers must match the order and types the
	 * implementation reads.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public Talonario buscarTalonario(Vector<?> params);
}
