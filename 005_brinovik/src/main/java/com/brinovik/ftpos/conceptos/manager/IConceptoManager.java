package com.brinovik.ftpos.conceptos.manager;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read-only manager over SubTipoValorCpto. Most methods are marked SUPPORTS: they join a caller's
 * transaction when one exists and otherwise run without one. Only eliminarConceptos0 is marked
 * REQUIRED, and find, obtenerConceptos, getMontoConcepto and agregarValorConcepto carry no
 * transaction annotation here. The fill methods leave blank valorConceptos that the recalcular
 * methods later fill with amounts, so fill runs before recalcular.
 */
public interface IConceptoManager extends IBasicReadOnlyManager<SubTipoValorCpto> {

    /**
     * Calcula un concepto asociado a un SubtipoValor y para un Valor determinado
     *
     * @param valor
     * @param subTipoValorConcepto
     * @return the total calculado para el concepto sobre el valor
     * @throws ConceptoNoCalculableException
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public BigDecimal calcularConcepto(Valor valor, SubTipoValorCpto subTipoValorConcepto)
            throws ConceptoNoCalculableException, ConceptoSinScriptException;

    /**
     * Calcula un concepto asociado a un SubtipoValor y para una Operacion determinada
     *
     * @param operacion
     * @param subTipoValorConcepto
     * @return the total calculado para el concepto sobre la operacion
     * @throws ConceptoNoCalculableException
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public BigDecimal calcularConcepto(Operacion operacion, SubTipoValorCpto subTipoValorConcepto)
            throws ConceptoNoCalculableException, ConceptoSinScriptException;

    /**
     * El concepto principal se usa para calcular otros conceptos que estan relacionados con este mediante su script
     *
     * @param subTipoValor
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public SubTipoValorCpto obtenerConceptoPrincipal(SubTipoValor subTipoValor);

    /**
     * Devuelve el valor concepto principal del conjunto
     *
     * @param valorConceptos
     * @return el valor concepto principal
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public ValorConcepto obtenerValorConceptoPrincipal(Set<ValorConcepto> valorConceptos);

    /**
     * @param valorConceptos
     * @param subTipoValorCpto
     * @return el valor del concepto con fecha asociado
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public ValorConcepto obtenerValorConcepto(Set<ValorConcepto> valorConceptos, SubTipoValorCpto subTipoValorCpto);

    /**
     * @param valorConceptos
     * @param idSubTipoValorCpto
     * @return el ValorConcepto para el subTipoValorCpto pasado por parámetro
     * @throws SubtipoValorCptoInExistenteException
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public ValorConcepto obtenerValorConceptoDeCpto(Set<ValorConcepto> valorConceptos, Long idSubTipoValorCpto)
            throws SubtipoValorCptoInExistenteException;

    /**
     * Overload of find filtered by a SubTipoValor; unlike its neighbours it has no transaction
     * annotation.
     */
    public Collection<SubTipoValorCpto> find(SubTipoValor filter);

    /**
     * Vacia el conjunto y asocia los valorConcepto favoritos al valor.
     *
     * @param valor
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void fillValoresConceptoFavoritos(Valor valor);

    /**
     * Computa los valorConceptos que componen a un valor, incluyendo los conceptos favoritos a los existentes, si no
     * existe, lo crea. El conjunto Valor.valorConceptos tiene todos los valorConceptos asociados al Valor para el
     * recibo, en blanco. Para luego calcular y asignar las cantidades.
     *
     * @param valor
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void getValoresConceptoConFavoritos(Valor valor);

    /**
     * Computa los valorConceptos que componen a un valor, si no existe, lo crea. El conjunto Valor.valorConceptos
     * tiene todos los valorConceptos asociados al Valor para el recibo, en blanco. Para luego calcular y asignar las
     * cantidades.
     *
     * @param valor
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void fillValoresConcepto(Valor valor);

    /**
     * Computa los valorConceptos que componen a un valor, si no existe, lo crea. El conjunto
     * Valor.valorConceptos tiene todos los valorConceptos asociados al Valor para el recibo, en blanco. Para luego
     * calcular y asignar las cantidades.
     *
     * @param valor
     * @param cambioIVABool
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void fillValoresConcepto(Valor valor, boolean cambioIVABool);

    /**
     * Recalcula cada valorConcepto asociado, incluyendo los decrementales. Usar solo en el cómputo general de la
     * operación, donde debe ser anexado el Valor a la operación.
     *
     * @param operacion
     * @param valor
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void recalcularValoresConcepto(Operacion operacion, Valor valor);

    /**
     * Recalcula cada valorConcepto incluyendo los favoritos, y asignando las cantidades
     *
     * @param valor
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void recalcularValoresConcepto(Valor valor);

    /**
     * Calcula cada valorConcepto, y asignar las cantidades al tipo de cpto
     *
     * @param valor
     * @param cambioIVABool
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void recalcularValoresConcepto(Valor valor, boolean cambioIVABool);

    /**
     * The only method here marked REQUIRED, so it always runs inside a transaction, joining the
     * caller's or opening its own.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void eliminarConceptos0(Set<ValorConcepto> valorConceptos);

    /**
     * Takes the entity by id; the same pair of arguments is taken by permiteConcepto.
     */
    public List<SubTipoValorCpto> obtenerConceptos(SubTipoValor stValor, Long idEntidad);

    /**
     * Same inputs as obtenerConceptos, but answers only with a boolean for the pair.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean permiteConcepto(SubTipoValor stValor, Long idEntidad);

    /**
     * Looks up by concept id like obtenerValorConceptoDeCpto, but returns the amount instead of
     * the ValorConcepto and declares no checked exception.
     */
    public BigDecimal getMontoConcepto(Set<ValorConcepto> valorConceptos, Long idSubTipoValorCpto);

    /**
     * Takes the concept by id together with its amount, unlike the fill methods, which leave
     * entries blank for later calculation.
     */
    public void agregarValorConcepto(Valor valor, Long idSubTipoValorCpto, BigDecimal monto);

    /**
     * Second find overload, filtered by two ids instead of a SubTipoValor.
     */
    public List<SubTipoValorCpto> find(Long idEmpFilter, Long personaRelacionada);


}
