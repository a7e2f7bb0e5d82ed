/*
 * Wraps one Operacion and keeps a list of OperacionValorAdapter built from its OperacionValor set.
 * The installments of one card payment are grouped into a single adapter. The constructor fills
 * that list and reorders it so plain values come first and convenios follow in getConvenios order:
 * recetas, other convenios, promociones, formas de pago, and the predeterminada last. It then
 * renumbers orden values and flags the last paid forma de pago. Most coverage and discount queries
 * walk getConvenios, so a convenio's position there decides what counts as previous to it.
 * recalcularFormaDePagoDefault and asignarImporteANuevaFormaDePago first resync convenio items
 * with the comprobante, then set the default forma de pago to what the comprobante total leaves;
 * percepción and alícuota getters read concept amounts from comprobante values.
 */
package com.brinovik.ftpos.operacion.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.promocion.manager.PromocionManager;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoPromocion;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.ItemPromocion;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Equality and hash code add the wrapped Operacion to what Basic already compares, so the list of
 * adapters plays no part in either.
 */
public class OperacionAdapter extends Basic {

    private static final long serialVersionUID = -5119114348632304919L;

    /**
     * Wrapped operation; adapters are built from its OperacionValor set, and removals through
     * removeOperacionValorAdapter are mirrored back into it.
     */
    protected final Operacion operacion;
    /**
     * Source of the managers used for entity, valor, item, concept and operation work; it is not
     * final so clone can reassign it.
     */
    protected ICoreManager coreManager;
    /**
     * Adapters in display order, plain values first and convenios after, as ordenar leaves them.
     * The getters hand out this same list object, so a caller that changes it changes this
     * adapter.
     */
    protected final List<OperacionValorAdapter> operacionesValorAdapter;
    /**
     * Promotion context handed to PromocionManager when sincronizarItemsConvenio computes
     * promotion quantities; it stays null until setContextoPromocion is called.
     */
    private ContextoPromocion contextoPromocion;

    /**
     * The list and the Operacion must be set before createOVAdapters runs, because that call reads
     * the operation and fills the list.
     */
    public OperacionAdapter(Operacion operacion,
            ICoreManager coreManager) {
        this.operacionesValorAdapter = new ArrayList<>();
        this.operacion = operacion;
        this.coreManager = coreManager;
        createOVAdapters(coreManager);
    }

    /**
     * Combines Basic's hash with the Operacion's, using 31 as multiplier and 0 for a null
     * Operacion, matching the fields equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result
                + ((operacion == null) ? 0 : operacion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        OperacionAdapter other = (OperacionAdapter) obj;
        if (operacion == null) {
            if (other.operacion != null)
                return false;
        } else if (!operacion.equals(other.operacion))
            return false;
        return true;
    }

    public Operacion getOperacion() {
        return operacion;
    }

    /**
     * Runs once, from the constructor. The follow-up steps depend on their order: ordenar sorts
     * and renumbers first, then the last paid forma de pago is flagged, the other paid ones are
     * marked as user-forced, and original unit prices are saved, all reading the order ordenar
     * leaves.
     */
    private void createOVAdapters(ICoreManager coreManager) {
        // Creo/recupero los OperacionValorAdapter
        Set<OperacionValor> operacionesValor = operacion.getOperacionesValor();
        // Each OperacionValor lands in one adapter: installments are merged into a matching card
        // adapter when one exists, anything else gets an adapter of its own.
        for (OperacionValor ov : operacionesValor) {
            Valor valor = ov.getValor();
            // Las cuotas de un mismo pago se agrupan en un solo adapter
            boolean pagoEnCuotas = valor instanceof AbstractFormaDePago
                    && ((AbstractFormaDePago) valor).isPagoEnCuotas();
            // An installment whose entity equals its secondary entity is not grouped and takes the
            // single-adapter path below.
            if (pagoEnCuotas
                    && !valor.getEntidad().equals(valor.getEntidadSecundaria())) {
                createOVAPagoEnCuotas(coreManager, ov,
                        (AbstractFormaDePago) valor);
            } else {
                createOVA(coreManager, ov, valor);
            }
        }
        // Reordeno los OperacionValorAdapter
        ordenar();
        setUltimaFormaDePago();
        setMontoForzadoPorUsuario();
        calcularPreciosUnitariosOriginales();
    }

    /**
     * The secondary entity and the heavy CuotaPlanPago are loaded before the lookup, so
     * findFormaPagoTarjeta and the plan read below see them. A matching adapter just gains this
     * OperacionValor; otherwise a new adapter is built for the principal entity and the
     * installment's PlanPago.
     */
    protected void createOVAPagoEnCuotas(ICoreManager coreManager,
            OperacionValor ov, AbstractFormaDePago pago) {
        coreManager.getGenericEntidadManager().setEntidadSecundariaValor(pago,
                pago.getEntidadSecundaria());
        coreManager.getValorManager().initialize(pago,
                pago.getCuotaPlanPagoHeavy());
        OperacionValorAdapter ova = findFormaPagoTarjeta(ov, pago);
        if (ova == null) {
            // Checked only when a new adapter must be created: its PlanPago comes from the
            // CuotaPlanPago, so a missing one stops construction with IllegalStateException.
            if (pago.getCuotaPlanPagoHeavy() == null) {
                throw new IllegalStateException(
                        "Valor de tipo Cuota sin CuotaPlanPago!" + pago);
            }
            ova = OperacionValorAdapter.create(this, coreManager,
                    pago.getEntidadPrincipal(),
                    pago.getCuotaPlanPagoHeavy().getPlanPago(), ov);
            this.operacionesValorAdapter.add(ova);
        } else {
            ova.addOperacionValor(ov);
        }
    }

    /**
     * Without a PlanPago, or for an Ignorar Presupuesto operation, matching falls back to find by
     * tipo valor id, principal entity and anulación. Otherwise an adapter must also match PlanPago
     * and orden, so two card payments on the same plan but with different orden stay apart.
     * Returns the first match in list order, or null.
     */
    public OperacionValorAdapter findFormaPagoTarjeta(OperacionValor ov,
            AbstractFormaDePago fdp) {

        TipoValor tipoValor = ov.getValor().getTipoValor();
        Entidad entidadPrincipal = fdp.getEntidadPrincipal();
        PlanPago planPago = fdp.getPlanPago();
        String anulacion = ov.getValor().getAnulacion();

        if (planPago == null) {
            return find(tipoValor.getId(), entidadPrincipal, anulacion);
        }
        Operacion operacion = ov.getOperacion();
        if (TipoOperacion.ID_IGNORAR_PRESUPUESTO.equals(
                operacion.getTipoOperacion().getId())) { // Ignorar Presupuesto
            return find(tipoValor.getId(), entidadPrincipal, anulacion);
        }
        OperacionValorAdapter ova;
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            ova = (OperacionValorAdapter) iterator.next();
            if (equalsFormaDePagoTarjeta(fdp, ova)) {
                return ova;
            }
        }
        return null;
    }

    /**
     * Checks stop at the first mismatch; tipo valor, anulación, plan and orden treat two nulls as
     * equal, while the entity is compared with the adapter entity's equals.
     */
    private boolean equalsFormaDePagoTarjeta(AbstractFormaDePago fpdCuotas,
            OperacionValorAdapter ova) {
        if (!equalsTipoValor(ova, fpdCuotas.getTipoValor()))
            return false;
        if (!equalsAnulacion(ova, fpdCuotas.getAnulacion()))
            return false;
        Entidad entidadPrincipal = fpdCuotas.getEntidadPrincipal();
        if (!ova.getEntidad().equals(entidadPrincipal))
            return false;
        if (!equalsPlanPago(ova, fpdCuotas.getPlanPago()))
            return false;
        if (!equalsOrden(ova, fpdCuotas.getOrden()))
            return false;
        return true;
    }

    /**
     * Builds one adapter per OperacionValor and appends it; createOVAdapters reorders the list
     * once all adapters exist.
     */
    protected void createOVA(ICoreManager coreManager, OperacionValor ov,
            Valor valor) {
        this.operacionesValorAdapter
                .add(OperacionValorAdapter.create(this, coreManager, ov));
    }

    /**
     * Walks the list in its current order and flags only the last convenio forma de pago with a
     * positive principal as the one whose amount is autocalculated to leave a zero balance.
     * Example: paid formas de pago A 100 then B 50 flags B. When none is positive, nothing is
     * flagged.
     */
    private void setUltimaFormaDePago() {
        OperacionValorAdapterConvenio ultimaFdP = null;
        OperacionValorAdapterConvenio fpPredeterminada = null;
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova instanceof OperacionValorAdapterConvenio) {
                OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
                if (ovaC.isFormaDePago()
                        && BigDecimalUtils.positive(ovaC.getMontoPrincipal())) {
                    ultimaFdP = ovaC; // Me quedo con la última forma de pago
                }
                if (ovaC.isFormaDePago()) {
                    fpPredeterminada = ovaC;
                }
            }
        }
        if (ultimaFdP != null) {
            ultimaFdP.setFormaDePagoSaldoCeroMontoAutocalculado(true);
        }
    }

    /**
     * Uses getConvenios order, where the predeterminada comes last. Every positive forma de pago
     * except the last positive one is marked as forced by the user, since only that last one holds
     * the autocalculated remainder. Example: A 100, B 0, C 50 marks only A; B stays unmarked
     * because its amount is not positive.
     */
    private void setMontoForzadoPorUsuario() {
        List<OperacionValorAdapterConvenio> convenios = getConvenios();
        OperacionValorAdapterConvenio ultimaFdP = null;
        for (OperacionValorAdapterConvenio ovaC : convenios) {// Me quedo con la
            // última forma de pago con monto
            if (ovaC.isFormaDePago()
                    && BigDecimalUtils.positive(ovaC.getMontoPrincipal())) {
                ultimaFdP = ovaC;
            }
        }
        // With no paid forma de pago there is nothing to compare against, so no flag is set.
        if (ultimaFdP == null) {
            return;
        }
        for (OperacionValorAdapterConvenio ovaC : convenios) {// comparo contra
            // la última forma de pago para marcar monto forzado
            if (ovaC.isFormaDePago() && ovaC != ultimaFdP
                    && BigDecimalUtils.positive(ovaC.getMontoPrincipal())) {
                ovaC.setMontoForzadoPorUsuario(true);
            }
        }
    }

    /**
     * A null adapter or an adapter without valor never matches; two null tipos match, otherwise
     * TipoValor equals decides.
     */
    private boolean equalsTipoValor(OperacionValorAdapter ova,
            TipoValor tipoValor) {
        if (ova == null || ova.getValor() == null) {
            return false;
        }
        TipoValor ovaTV = ova.getValor().getTipoValor();
        if ((ovaTV == null && tipoValor == null)
                || (ovaTV != null && ovaTV.equals(tipoValor))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares by id: a missing tipo, or a tipo with a null id, matches a null id argument, and an
     * adapter without valor never matches.
     */
    private boolean equalsTipoValor(OperacionValorAdapter ova,
            Long idTipoValor) {
        if (ova == null || ova.getValor() == null) {
            return false;
        }
        TipoValor tipoValor = ova.getValor().getTipoValor();
        if ((tipoValor == null || tipoValor.getId() == null)
                && idTipoValor == null) {
            return true;
        }
        if (tipoValor != null && tipoValor.getId().equals(idTipoValor)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null-safe string comparison of the anulación marks, where two nulls count as equal.
     */
    private boolean equalsAnulacion(OperacionValorAdapter ova,
            String anulacion) {
        if (ova == null) {
            return false;
        }
        if ((ova.getAnulacion() == null && anulacion == null)
                || (ova.getAnulacion() != null
                        && ova.getAnulacion().equals(anulacion))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null-safe PlanPago comparison; a null plan matches only an adapter that has no plan either.
     */
    private boolean equalsPlanPago(OperacionValorAdapter ova,
            PlanPago planPago) {
        if (ova == null) {
            return false;
        }
        if ((ova.getPlanPago() == null && planPago == null)
                || (planPago != null && planPago.equals(ova.getPlanPago()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null-safe comparison of the orden strings, exact text match, so orden 1 and 01 differ here.
     */
    private boolean equalsOrden(OperacionValorAdapter ova, String orden) {
        if (ova == null) {
            return false;
        }
        if ((ova.getOrden() == null && orden == null)
                || (ova.getOrden() != null && ova.getOrden().equals(orden))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * First adapter in list order whose tipo valor id, entity and anulación all match, or null. It
     * is the fallback whenever no PlanPago narrows the search.
     */
    public OperacionValorAdapter find(Long idTipoValor,
            Entidad entidadPrincipal, String anulacion) {
        OperacionValorAdapter ova;
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            ova = (OperacionValorAdapter) iterator.next();
            if (equalsTipoValor(ova, idTipoValor)
                    && ova.getEntidad().equals(entidadPrincipal)
                    && equalsAnulacion(ova, anulacion)) {
                return ova;
            }
        }
        return null;
    }

    /**
     * Looks for an adapter matching another adapter's first valor tipo, principal entity, plan and
     * anulación; nothing excludes the argument itself, so it matches itself when it is in this
     * list.
     */
    public OperacionValorAdapter findConvenioSimilar(
            OperacionValorAdapter convenio) {
        if (convenio == null || convenio.getPrimerValor() == null) {
            return null;
        }
        return find(convenio.getPrimerValor().getTipoValor(),
                convenio.getEntidadPrincipal(), convenio.getPlanPago(),
                convenio.getAnulacion());
    }

    /**
     * With no plan this delegates to the id-based find; with a plan it compares the whole
     * TipoValor and also requires an equal PlanPago.
     */
    protected OperacionValorAdapter find(TipoValor tipoValor,
            Entidad entidadPrincipal, PlanPago planPago, String anulacion) {
        if (planPago == null) {
            return find(tipoValor.getId(), entidadPrincipal, anulacion);
        }
        OperacionValorAdapter ova;
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            ova = (OperacionValorAdapter) iterator.next();
            if (equalsTipoValor(ova, tipoValor)
                    && ova.getEntidad().equals(entidadPrincipal)
                    && equalsAnulacion(ova, anulacion)
                    && equalsPlanPago(ova, planPago)) {
                return ova;
            }
        }
        return null;
    }

    /**
     * Matches are collected first and removed afterwards, because removing from the list inside
     * the for-each over it would throw ConcurrentModificationException. Each removal goes through
     * removeOperacionValorAdapter, so the Operacion loses those OperacionValor too, and a matching
     * comprobante adapter raises IllegalArgumentException.
     */
    public boolean remove(Long idTipoValor) {
        List<OperacionValorAdapter> ovaARemover = new ArrayList<>();
        boolean removed = false;
        for (OperacionValorAdapter ova : operacionesValorAdapter) {

            if (equalsTipoValor(ova, idTipoValor)) {
                ovaARemover.add(ova);
                removed = true;
            }
        }
        for (OperacionValorAdapter operacionValorAdapter : ovaARemover) {
            removeOperacionValorAdapter(operacionValorAdapter);
        }
        return removed;
    }

    /**
     * Returns the first adapter with that orden; during an anulación de comprobante anulled
     * adapters are passed over, so a later non-anulled adapter with the same orden is returned
     * instead.
     */
    public OperacionValorAdapter findByOrden(String orden) {
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            OperacionValorAdapter ova = (OperacionValorAdapter) iterator.next();
            if (equalsOrden(ova, orden)) {
                if (!isAnulacionDeComprobante()
                        || (isAnulacionDeComprobante() && !ova.isAnulado()))
                    return ova;
            }
        }
        return null;
    }

    /**
     * Asks each adapter whether it holds the OperacionValor, so an installment grouped into a card
     * adapter resolves to that group.
     */
    public OperacionValorAdapter find(OperacionValor operacionValor) {
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            OperacionValorAdapter ova = (OperacionValorAdapter) iterator.next();
            if (ova.contains(operacionValor)) {
                return ova;
            }
        }
        return null;
    }

    /**
     * Same lookup by Valor; the first adapter that contains it wins.
     */
    public OperacionValorAdapter find(Valor valor) {
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            OperacionValorAdapter ova = (OperacionValorAdapter) iterator.next();
            if (ova.contains(valor)) {
                return ova;
            }
        }
        return null;
    }

    /**
     * First adapter whose tipo valor equals the argument, ignoring entity, plan and anulación.
     */
    public OperacionValorAdapter find(TipoValor tipoValor) {
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            OperacionValorAdapter ova = (OperacionValorAdapter) iterator.next();
            if (equalsTipoValor(ova, tipoValor)) {
                return ova;
            }
        }
        return null;
    }

    /**
     * First adapter whose tipo valor id equals the argument; a null id matches adapters with no
     * tipo or no id.
     */
    public OperacionValorAdapter find(Long idTipoValor) {
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            OperacionValorAdapter ova = (OperacionValorAdapter) iterator.next();
            if (equalsTipoValor(ova, idTipoValor)) {
                return ova;
            }
        }
        return null;
    }

    /**
     * First flagged adapter in list order. setUltimaFormaDePago flags one at construction, and
     * asignarImporteANuevaFormaDePago can flag a second, so list order decides which is returned.
     */
    public OperacionValorAdapter findFormaDePagoSaldoCeroMontoAutocalculado() {
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova.isFormaDePagoSaldoCeroMontoAutocalculado()) {
                return ova;
            }
        }
        return null;
    }

    /**
     * Uses the valor's heavy entity and no PlanPago.
     */
    public OperacionValorAdapter addOperacionValorAdapter(
            ICoreManager coreManager, OperacionValor operacionValor) {
        return addOperacionValorAdapter(coreManager,
                operacionValor.getValor().getEntidadHeavy(), null,
                operacionValor);
    }

    public OperacionValorAdapter addOperacionValorAdapter(
            ICoreManager coreManager, Entidad entidad, PlanPago planPago) {
        return addOperacionValorAdapter(coreManager, entidad, planPago, null);
    }

    /**
     * Reuses an adapter that already holds the OperacionValor; only a newly created adapter
     * triggers ordenar, which also renumbers orden values.
     */
    public OperacionValorAdapter addOperacionValorAdapter(
            ICoreManager coreManager, Entidad entidad, PlanPago planPago,
            OperacionValor operacionValor) {
        // Si ya hay un adapter que contiene la OperacionValor, se reutiliza
        OperacionValorAdapter ova = find(operacionValor);
        if (ova == null) {
            ova = OperacionValorAdapter.create(this, coreManager, entidad,
                    planPago, operacionValor);
            this.operacionesValorAdapter.add(ova);
            ordenar();
        }
        return ova;
    }

    /**
     * Sets the orden and reorders; ordenar sorts convenios by numeric orden inside their group,
     * and updateOrderNumbers may then give new numbers to values that are not preserved.
     */
    public void reubicarEnOrdenDe(OperacionValorAdapter ova, String orden) {
        ova.setOrden(orden);
        ordenar();
    }

    /**
     * The check against the comprobante adapter is by identity. A convenio gets its base price
     * reset before removal, and every OperacionValor the adapter groups is removed from the
     * Operacion too, keeping list and operation in step. The list is neither reordered nor
     * renumbered here.
     */
    public void removeOperacionValorAdapter(
            OperacionValorAdapter operacionValor) {
        if (getOperacionValorComprobante() == operacionValor) {
            throw new IllegalArgumentException(
                    "No se puede eliminar la OperacionValor comprobante!");
        }
        if (operacionValor instanceof OperacionValorAdapterConvenio) {
            OperacionValorAdapterConvenio ovac = (OperacionValorAdapterConvenio) operacionValor;
            ovac.resetearPrecioBaseOriginal();
        }
        this.operacionesValorAdapter.remove(operacionValor);
        this.operacion.removeAllOperacionValor(operacionValor
                .getOperacionesValor());
    }

    /**
     * Resolves the adapter holding the OperacionValor, then applies the removal rules above.
     */
    public void removeOperacionValorAdapter(OperacionValor operacionValor) {
        removeOperacionValorAdapter(find(operacionValor));
    }

    /**
     * Returns the live adapter list, the same object as getOperacionesValorAdapter, not a copy.
     */
    public List<OperacionValorAdapter> getOperacionesValor() {
        return operacionesValorAdapter;
    }

    public List<OperacionValorAdapter> getOperacionesValorAdapter() {
        return operacionesValorAdapter;
    }

    /**
     * Anulled adapters are always dropped. When operacion.isIgnoraTemporal() is true, or the
     * operation is not an anulación de comprobante, every other adapter is kept; during an
     * anulación de comprobante only anulador adapters are kept. Returns a new list in list order.
     */
    public List<OperacionValorAdapter> getOperacionesValorAdapterNoAnuladas() {
        List<OperacionValorAdapter> listOVA = new ArrayList<>(
                operacionesValorAdapter.size());
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova.isAnulado()) {
                continue;
            }
            if (operacion.isIgnoraTemporal() || (!isAnulacionDeComprobante()
                    || (isAnulacionDeComprobante() && ova.isAnulador()))) {
                listOVA.add(ova);
            }
        }
        return listOVA;
    }

    /**
     * First adapter flagged as comprobante, or null. getTotalBrutoItem, the coverage sums and
     * sincronizarItemsConvenio use its result without a null check, so they need one to exist.
     */
    public OperacionValorAdapter getOperacionValorComprobante() {
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            OperacionValorAdapter ova = (OperacionValorAdapter) iterator.next();
            if (ova.isComprobante()) {
                return ova;
            }
        }
        return null;
    }

    /**
     * First adapter marked final non-editable, cast to OperacionValorAdapterConvenio, so a
     * non-convenio adapter carrying that mark would throw ClassCastException.
     */
    public OperacionValorAdapterConvenio getFormaDePagoFinalNoEditable() {
        for (Iterator iterator = operacionesValorAdapter.iterator(); iterator
                .hasNext();) {
            OperacionValorAdapter ova = (OperacionValorAdapter) iterator.next();
            if (ova.isFormaDePagoFinalNoEditable()) {
                return (OperacionValorAdapterConvenio) ova;
            }
        }
        return null;
    }

    /**
     * The comprobante adapter's single valor, or null when there is no comprobante adapter.
     */
    public Valor getComprobante() {
        OperacionValorAdapter ovComprobante = getOperacionValorComprobante();
        return ovComprobante != null ? ovComprobante.getValorUnico() : null;
    }

    public boolean isAnulacionDeComprobante() {
        return operacion.isAnulacionDeComprobante();
    }

    /**
     * Occurrence numbers of the comprobante items that the item manager accepts as valid, in the
     * item set's iteration order; empty when there is no comprobante.
     */
    public List<Short> getNumerosDeOcurrencia() {
        if (getComprobante() == null) {
            return new ArrayList<Short>();
        }
        Set<? extends ItemValor> itemsValor = getComprobante().getItemsValor();
        List<Short> ids = new ArrayList<Short>(itemsValor.size());
        for (ItemValor iv : itemsValor) {
            if (coreManager.getValorManager().getItemValorManager()
                    .isValid(iv)) {
                ids.add(iv.getNumeroOcurrencia());
            }
        }
        return ids;
    }

    /**
     * Defaults to recetas before the other convenios.
     */
    public List<OperacionValorAdapterConvenio> getConvenios() {
        return getConvenios(false);
    }

    /**
     * Calls marcarEfectivoSiNoHayPredeterminada first, so even a read can mark the cash adapter as
     * final. Only convenio adapters whose operation adapter has a comprobante are kept, and under
     * an anulador comprobante only anulador adapters pass. Card-entity or forma de pago convenios
     * form the payment group; the rest split into recetas, promociones and other convenios. The
     * result is recetas and convenios (swapped by conveniosPrimero), then promociones, then formas
     * de pago, each sorted by numeric orden, and the predeterminada last.
     */
    public List<OperacionValorAdapterConvenio> getConvenios(
            boolean conveniosPrimero) {
        marcarEfectivoSiNoHayPredeterminada();
        int size = this.operacionesValorAdapter.size();
        List<OperacionValorAdapterConvenio> recetas = new ArrayList<>(size);
        List<OperacionValorAdapterConvenio> convenios = new ArrayList<>(size);
        List<OperacionValorAdapterConvenio> promociones = new ArrayList<>(size);
        List<OperacionValorAdapterConvenio> formasDePago = new ArrayList<>(size);
        OperacionValorAdapterConvenio billete = null;
        OperacionValorAdapterConvenio predeterminada = null;
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova == null || ova.getOperacionAdapter() == null
                    || ova.getOperacionAdapter().getComprobante() == null) {
                continue;
            }
            if (ova.getOperacionAdapter().getComprobante().isAnulador()
                    && !ova.isAnulador()) {
                continue;
            }
            if (!(ova instanceof OperacionValorAdapterConvenio)) {
                continue;
            }
            OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
            Convenio convenio = ovaC.getConvenioUnico();
            if (ovaC.getEntidad().isTipoEntidadTarjeta()
                    || convenio instanceof AbstractFormaDePago) {
                if (convenio instanceof Billete) {
                    billete = ovaC;
                }
                // Only the last adapter marked final non-editable is kept as predeterminada; an
                // earlier marked one does not appear in the result.
                if (ovaC.isFormaDePagoFinalNoEditable()) {
                    predeterminada = ovaC;
                } else {
                    formasDePago.add(ovaC);
                }
                continue;
            }
            if (convenio instanceof Receta) {
                recetas.add(ovaC);
            } else if (convenio instanceof Promocion) {
                promociones.add(ovaC);
            } else {
                convenios.add(ovaC);
            }
        }// fin por todas las OVA
        // Without a marked predeterminada, the last Billete seen takes that slot and leaves the
        // formas de pago group; the remove changes nothing when there is no Billete.
        if (predeterminada == null) {
            predeterminada = billete;
            formasDePago.remove(billete);
        }
        // Orden must be null or parse as an integer, or Integer.valueOf throws
        // NumberFormatException; null sorts last. Example: orden 2, null, 10 sort as 2, 10, null,
        // numerically rather than as text. Collections.sort is stable, so equal orden keeps list
        // order.
        Comparator<OperacionValorAdapter> comparator = (ova1, ova2) -> {
            String o1 = ova1.getOrden();
            String o2 = ova2.getOrden();
            Integer v1 = o1 != null ? Integer.valueOf(o1) : Integer.MAX_VALUE;
            Integer v2 = o2 != null ? Integer.valueOf(o2) : Integer.MAX_VALUE;
            return v1.compareTo(v2);
        };
        Collections.sort(recetas, comparator);
        Collections.sort(convenios, comparator);
        Collections.sort(promociones, comparator);
        Collections.sort(formasDePago, comparator);
        List<OperacionValorAdapterConvenio> list = new ArrayList<>(size);
        if (conveniosPrimero) {
            list.addAll(convenios);
            list.addAll(recetas);
        } else {
            list.addAll(recetas);
            list.addAll(convenios);
        }
        list.addAll(promociones);
        list.addAll(formasDePago);
        if (predeterminada != null) {
            list.add(predeterminada);
        }
        return list;
    }

    /**
     * If any payment adapter is already final non-editable it returns without changes; otherwise
     * the last Billete convenio in list order gets the mark. Under an anulador comprobante it
     * skips anulled adapters, a different filter from getConvenios, which keeps only anulador
     * ones.
     */
    private void marcarEfectivoSiNoHayPredeterminada() {
        OperacionValorAdapterConvenio billete = null;
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova == null || ova.getOperacionAdapter() == null
                    || ova.getOperacionAdapter().getComprobante() == null) {
                continue;
            }
            if (ova.getOperacionAdapter().getComprobante().isAnulador()
                    && ova.isAnulado()) {
                continue;
            }
            if (!(ova instanceof OperacionValorAdapterConvenio)) {
                continue;
            }
            OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
            Convenio convenio = ovaC.getConvenioUnico();
            if (ovaC.getEntidad().isTipoEntidadTarjeta()
                    || convenio instanceof AbstractFormaDePago) {
                if (ovaC.isFormaDePagoFinalNoEditable()) {
                    return;
                }
                if (convenio instanceof Billete) {
                    billete = ovaC;
                }
            }
        }
        if (billete != null) {
            billete.setFormaDePagoFinalNoEditable(true);
        }
    }

    // Poda las promociones que no tienen cobertura forzada
    public void limpiarOVAsPromocionesSinCoberturaForzada() {
        // Removal happens after the scan because changing the list while iterating it would throw
        // ConcurrentModificationException; each removal also drops the promotion's OperacionValor
        // from the Operacion.
        List<OperacionValorAdapter> ovaRemove = new ArrayList<OperacionValorAdapter>();

        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova instanceof OperacionValorAdapterConvenio) {
                OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
                Convenio convenio = ovaC.getConvenioUnico();
                if ((convenio instanceof Promocion)
                        && !convenio.isCoberturaForzada()) {
                    ovaRemove.add(ova);
                }
            }
        }

        for (OperacionValorAdapter ova : ovaRemove) {
            removeOperacionValorAdapter(ova);
        }
    }

    /**
     * True when some promotion adapter has the given usage, compared with equals, and forced
     * coverage.
     */
    public boolean tienePromoUsoCoberturaForzada(PromocionPrioridad promoUso) {
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova instanceof OperacionValorAdapterConvenio) {
                OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
                Convenio convenio = ovaC.getConvenioUnico();
                if (convenio instanceof Promocion) {
                    Promocion promocion = (Promocion) convenio;
                    if (promocion.getPromoUso().equals(promoUso)
                            && promocion.isCoberturaForzada()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Orden: primero los valores que no son convenios, al final los convenios
     */
    private void ordenar() {
        // Separo convenios de los valores
        List<OperacionValorAdapter> list = new ArrayList<>(
                operacionesValorAdapter.size());
        // Convenios come from getConvenios, so they end up in its group order, and the call may
        // mark cash as final. Convenio adapters that getConvenios filters out stay in the front
        // part with the plain values.
        list.addAll(operacionesValorAdapter);
        List<OperacionValorAdapterConvenio> convenios = getConvenios();
        list.removeAll(convenios);
        list.addAll(convenios); // agregar al final los convenios
        // The list is cleared and refilled rather than replaced because the field is final and the
        // same object is handed out by the getters.
        operacionesValorAdapter.clear();
        // Agrego la lista reordenada
        operacionesValorAdapter.addAll(list);

        // Renumbering runs after reordering because free numbers are handed out in list order.
        updateOrderNumbers();
    }

    /**
     * The first pass records the orden of every value that must keep it; the second gives every
     * other value the lowest number not yet used. Example: preserved 1 and 3, then three free
     * values get 2, 4 and 5. All installments inside one adapter share the first one's number, and
     * the counter advances only once for them.
     */
    private void updateOrderNumbers() {
        // Save used order numbers
        Set<Short> savedOrders = new TreeSet<>();
        for (OperacionValorAdapter ova : this.operacionesValorAdapter) {
            for (OperacionValor ov : ova.getOperacionesValor()) {
                Valor valor = ov.getValor();
                Short orderNumber = getOrden(valor);
                if (mustPreserveOrderNumber(valor, orderNumber)) {
                    savedOrders.add(orderNumber);
                }
            }
        }

        // Update the empty ones.
        short nextUnusedOrderNumber = 1;
        for (OperacionValorAdapter ova : this.operacionesValorAdapter) {
            // Reset for each adapter; -1 means no installment of this adapter has been numbered
            // yet.
            short orderNumberForInstallmentPaymentMethod = -1;
            for (OperacionValor ov : ova.getOperacionesValor()) {
                Valor value = ov.getValor();
                Short orderNumber = getOrden(value);
                if (mustPreserveOrderNumber(value, orderNumber)) {
                    continue;
                }
                // Skips numbers held by preserved values. Numbers assigned in this pass are not
                // added to the set, but the counter only grows, so they never repeat either.
                while (savedOrders.contains(nextUnusedOrderNumber)) {
                    nextUnusedOrderNumber++;
                }
                value.setOrdenNumerico(nextUnusedOrderNumber);
                // If the value is a installment method then use the same number
                // for every installment
                if (value instanceof AbstractFormaDePago
                        && ((AbstractFormaDePago) value).isPagoEnCuotas()) {
                    if (orderNumberForInstallmentPaymentMethod != -1) {
                        value.setOrdenNumerico(
                                orderNumberForInstallmentPaymentMethod);
                        continue;
                    } else {
                        orderNumberForInstallmentPaymentMethod = nextUnusedOrderNumber;
                    }
                }// End if installment
                nextUnusedOrderNumber++;
            }
        } // End for ova
    }

    /**
     * && binds tighter than ||: a value keeps its orden when it is persisted (non-null id),
     * already numbered and not updatable per canUpdateOrder, or whenever its tipo valor is
     * Billete. So saved anulled or non-convenio values and every Billete keep their number, while
     * new values, unnumbered ones and live convenios are renumbered.
     */
    private boolean mustPreserveOrderNumber(final Valor value,
            final Short orderNumber) {
        boolean mustPreserveOrderNumber = value.getId() != null
                && orderNumber != null && !canUpdateOrder(value)
                || value.getTipoValor() != null
                        && Billete.TIPO_VALOR
                                .equals(value.getTipoValor().getId());
        return mustPreserveOrderNumber;
    }

    /**
     * @param valor valor a evaluar
     * @return true si el orden se puede pisar en updateOrderNumbers
     *         (convenios no anulados), false en caso contrario
     */
    protected boolean canUpdateOrder(final Valor valor) {
        if (!valor.isAnulado() && valor instanceof Convenio) {
            return true;
        }
        return false; // no modifica/setea el nro de orden
    }

    /**
     * @param valor
     * @return el número de orden del valor
     */
    private Short getOrden(final Valor valor) {
        return valor.getOrdenNumerico();
    }

    /**
     * Delegates to the comprobante adapter, which must exist.
     */
    public BigDecimal getTotalBrutoItem(Short nroItem) {
        return getOperacionValorComprobante().getTotalBrutoItem(nroItem);
    }

    /**
     * Sums what is already taken off one item for the given quantity: the comprobante's gentileza
     * plus general discount, then each listed convenio's covered amount and its afiliado plus
     * general discount, each part prorated with getMontoSegunCantidadCubierta. Example:
     * comprobante quantity 3 with 30 of discounts and cantidad 2 gives 20; a convenio covering 60
     * over 3 units adds 40, for 60.
     */
    public BigDecimal getCoberturasYDescuentos(Short nroItem,
            BigDecimal cantidad, List<OperacionValorAdapterConvenio> convenios,
            boolean tomarFormasDePagoComoCoberturas) {
        BigDecimal cantidadCpte = getOperacionValorComprobante()
                .getCantidad(nroItem);
        BigDecimal dtoTotalCpte = getOperacionValorComprobante()
                .getDescuentoGentileza(nroItem)
                .add(getOperacionValorComprobante().getDescuentoGeneral(
                        nroItem));
        BigDecimal cobDtosAcumulados = getMontoSegunCantidadCubierta(
                dtoTotalCpte, cantidadCpte, cantidad);
        for (OperacionValorAdapterConvenio ovaC : convenios) {
            // Formas de pago are skipped as coverage unless the flag is set, but their discounts
            // are always added below.
            if (!(ovaC.getPrimerConvenio() instanceof AbstractFormaDePago)
                    || tomarFormasDePagoComoCoberturas) {
                // Coberturas corriente
                BigDecimal montoCubierto = getMontoSegunCantidadCubierta(
                        ovaC.getMontoTotalCubierto(nroItem),
                        ovaC.getCantidad(nroItem), cantidad);
                cobDtosAcumulados = cobDtosAcumulados.add(montoCubierto);
            }
            // Descuentos corriente
            BigDecimal dto = getMontoSegunCantidadCubierta(ovaC
                    .getDescuentoAfiliado(nroItem).add(
                            ovaC.getDescuentoGeneral(nroItem)), ovaC
                    .getCantidad(nroItem), cantidad);
            cobDtosAcumulados = cobDtosAcumulados.add(dto);
        }
        return cobDtosAcumulados;
    }

    /**
     * Builds a readable trace of the same sum as getCoberturasYDescuentos, one line per step, with
     * amounts in the default locale's currency format and the quantity as an integer. Coverage and
     * discount lines are written only for nonzero amounts, which add nothing when zero, so the
     * last Acumulado printed equals what getCoberturasYDescuentos returns for the same arguments.
     */
    @SuppressWarnings("deprecation")
    public String getCoberturasYDescuentosToString(Short nroItem,
            BigDecimal cantidad, List<OperacionValorAdapterConvenio> convenios,
            boolean tomarFormasDePagoComoCoberturas) {
        StringBuffer sb = new StringBuffer();
        NumberFormat curFmt = NumberFormat.getCurrencyInstance();
        BigDecimal cantidadCpte = getOperacionValorComprobante()
                .getCantidad(nroItem);
        BigDecimal dtoGentileza = getOperacionValorComprobante()
                .getDescuentoGentileza(nroItem);
        BigDecimal dtoGralComp = getOperacionValorComprobante()
                .getDescuentoGeneral(nroItem);
        BigDecimal dtoTotalCpte = dtoGentileza.add(dtoGralComp);
        // The comprobante line appears only for a nonzero total, and the ' + ' joiner only when
        // both of its parts are nonzero.
        if (BigDecimalUtils.nonZero(dtoTotalCpte)) {
            sb.append("Total Dto Comprobante "
                    + curFmt.format(dtoTotalCpte));
            sb.append(" (");
            if (BigDecimalUtils.nonZero(dtoGentileza)) {
                sb.append("Dto gentileza " + curFmt.format(dtoGentileza));
                if (BigDecimalUtils.nonZero(dtoGralComp)) {
                    sb.append(" + ");
                }
            }
            if (BigDecimalUtils.nonZero(dtoGralComp)) {
                sb.append("Dto general Comp "
                        + curFmt.format(dtoGralComp));
            }
            sb.append(")");
            sb.append("\n");
        }
        NumberFormat intFmt = NumberFormat.getIntegerInstance();
        BigDecimal cobDtosAcumulados = getMontoSegunCantidadCubierta(
                dtoTotalCpte, cantidadCpte, cantidad);
        // A proration line appears only when the prorated figure differs from the full comprobante
        // discount.
        if (BigDecimalUtils.notEquals(dtoTotalCpte, cobDtosAcumulados)) {
            sb.append("Se tomó Dto Comp proporcional a cantidad cubierta de "
                    + intFmt.format(cantidad));
            sb.append(": " + curFmt.format(cobDtosAcumulados));
            sb.append("\n");
        }

        for (OperacionValorAdapterConvenio ovaC : convenios) {
            BigDecimal cantCubierta = ovaC.getCantidad(nroItem);
            // Coberturas corriente
            if (!(ovaC.getPrimerConvenio() instanceof AbstractFormaDePago)
                    || tomarFormasDePagoComoCoberturas) {
                BigDecimal montoTotalCubierto = ovaC
                        .getMontoTotalCubierto(nroItem);
                if (BigDecimalUtils.nonZero(montoTotalCubierto)) {
                    sb.append(ovaC.getDescripcionConcepto() + ": ");
                    BigDecimal montoCubierto = getMontoSegunCantidadCubierta(
                            montoTotalCubierto, cantCubierta, cantidad);
                    sb.append("Cobertura "
                            + curFmt.format(montoCubierto));
                    // Marks the coverage as prorated when the quantity cut it below the convenio's
                    // full covered amount.
                    if (BigDecimalUtils.notEquals(montoTotalCubierto,
                            montoCubierto)) {
                        sb.append(" (proporcional a la cantidad "
                                + intFmt.format(cantidad) + ")");
                    }
                    sb.append(" + Cob/Dtos. ant. "
                            + curFmt.format(cobDtosAcumulados));
                    cobDtosAcumulados = cobDtosAcumulados.add(montoCubierto);
                    sb.append(" = Acumulado "
                            + curFmt.format(cobDtosAcumulados) + "\n");
                }
            }
            // Descuentos corriente
            BigDecimal dtoAfi = ovaC.getDescuentoAfiliado(nroItem);
            BigDecimal dtoGral = ovaC.getDescuentoGeneral(nroItem);
            BigDecimal dtoAfiMasGral = dtoAfi.add(dtoGral);
            BigDecimal dto = getMontoSegunCantidadCubierta(dtoAfiMasGral,
                    cantCubierta, cantidad);
            if (BigDecimalUtils.nonZero(dto)) {
                sb.append(" + Dto " + curFmt.format(dto) + " (");
                if (BigDecimalUtils.nonZero(dtoAfi)) {
                    sb.append("Dto Afil. " + curFmt.format(dtoAfi));
                    if (BigDecimalUtils.nonZero(dtoGral)) {
                        sb.append(" + ");
                    }
                }
                if (BigDecimalUtils.nonZero(dtoGral)) {
                    sb.append("Dto Gral. " + curFmt.format(dtoGral));
                }
                cobDtosAcumulados = cobDtosAcumulados.add(dto);
                sb.append(") = Acumulado " + curFmt.format(cobDtosAcumulados)
                        + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * Monto proporcional a la cantidad cubierta; el total si la cantidad
     * cubierta alcanza a la cantidad total.
     */
    private BigDecimal getMontoSegunCantidadCubierta(BigDecimal montoTotal,
            BigDecimal cantidadTotal, BigDecimal cantidadCubierta) {
        if (BigDecimalUtils.biggerOrEquals(cantidadCubierta, cantidadTotal)) {
            return montoTotal;
        }
        // The unit amount keeps 17 decimals, rounded half up, and the product carries that scale.
        // Example: 100 over 3 units gives 33.33333333333333333, and 2 covered units give
        // 66.66666666666666666.
        BigDecimal montoUnitario = montoTotal.divide(cantidadTotal, 17,
                RoundingMode.HALF_UP);
        return montoUnitario.multiply(BigDecimalUtils
                .nullValue(cantidadCubierta));
    }

    /**
     * Counts only the convenios before the given one in getConvenios order, with formas de pago
     * counted as coverage; the next two methods differ only by including the current convenio or
     * by returning the text trace.
     */
    public BigDecimal getCoberturasYDescuentosPrevios(Short nroItem,
            OperacionValorAdapterConvenio ovaConvenio, BigDecimal cantidad) {
        return getCoberturasYDescuentos(nroItem, cantidad,
                getConveniosAnteriores(ovaConvenio), true);
    }

    public BigDecimal getCoberturasYDescuentosPreviosyActual(Short nroItem,
            OperacionValorAdapterConvenio ovaConvenio, BigDecimal cantidad) {
        return getCoberturasYDescuentos(nroItem, cantidad,
                getConveniosAnterioresyActual(ovaConvenio), true);
    }

    public String getCoberturasYDescuentosPreviosToString(Short nroItem,
            OperacionValorAdapterConvenio ovaConvenio, BigDecimal cantidad) {
        return getCoberturasYDescuentosToString(nroItem, cantidad,
                getConveniosAnteriores(ovaConvenio), true);
    }

    /**
     * Convenios strictly before the given one, matched by identity; when it is not in the list,
     * every convenio is returned. Example: order R1, C1, FP1 with C1 given returns R1.
     */
    public List<OperacionValorAdapterConvenio> getConveniosAnteriores(
            OperacionValorAdapterConvenio ovaConvenio) {
        List<OperacionValorAdapterConvenio> convenios = getConvenios();
        List<OperacionValorAdapterConvenio> list = new ArrayList<OperacionValorAdapterConvenio>(
                convenios.size());
        for (OperacionValorAdapterConvenio ovaC : convenios) {
            if (ovaC == ovaConvenio) {
                break;
            }
            list.add(ovaC);

        }
        return list;
    }

    /**
     * Same walk but includes the given convenio; an absent one again yields the whole list.
     */
    public List<OperacionValorAdapterConvenio> getConveniosAnterioresyActual(
            OperacionValorAdapterConvenio ovaConvenio) {
        List<OperacionValorAdapterConvenio> convenios = getConvenios();
        List<OperacionValorAdapterConvenio> list = new ArrayList<OperacionValorAdapterConvenio>(
                convenios.size());

        for (OperacionValorAdapterConvenio ovaC : convenios) {
            list.add(ovaC);
            if (ovaC == ovaConvenio) {
                break;
            }
        }
        return list;
    }

    /**
     * Last of the earlier convenios, or null when the given one comes first.
     */
    public OperacionValorAdapterConvenio getConvenioAnterior(
            OperacionValorAdapterConvenio ovaConvenio) {
        List<OperacionValorAdapterConvenio> conveniosAnteriores = getConveniosAnteriores(ovaConvenio);
        if (conveniosAnteriores == null || conveniosAnteriores.isEmpty()) {
            return null;
        }

        return conveniosAnteriores.get(conveniosAnteriores.size() - 1);
    }

    /**
     * Earlier convenios whose first convenio is a Receta, in their getConvenios order.
     */
    public List<OperacionValorAdapterConvenio> getRecetasAnteriores(
            OperacionValorAdapterConvenio ovaConvenio) {
        List<OperacionValorAdapterConvenio> conveniosAnteriores = getConveniosAnteriores(ovaConvenio);
        List<OperacionValorAdapterConvenio> recetasAnteriores = new ArrayList<OperacionValorAdapterConvenio>(
                conveniosAnteriores.size());
        for (OperacionValorAdapterConvenio ovaC : conveniosAnteriores) {
            if (ovaC.getPrimerConvenio() instanceof Receta) {
                recetasAnteriores.add(ovaC);
            }
        }
        return recetasAnteriores;
    }

    /**
     * Porcentaje de cobertura del último convenio anterior.
     */
    @Deprecated
    public BigDecimal getPorcentajeCoberturaAnterior(Short nroItem,
            OperacionValorAdapterConvenio ovaConvenio) {
        BigDecimal porcCobAnterior = BigDecimal.ZERO;
        // Each pass overwrites the value, leaving the percentage of the convenio just before; with
        // no earlier convenios the result starts from ZERO.
        for (OperacionValorAdapterConvenio ovaC : getConveniosAnteriores(ovaConvenio)) {
            porcCobAnterior = ovaC.getPorcentajeCobertura(nroItem);
        }
        return BigDecimalUtils.nullValue(porcCobAnterior);
    }

    /**
     * Suma de los porcentajes de cobertura de los convenios anteriores.
     */
    @Deprecated
    public BigDecimal getSumaPorcentajesCoberturaPrevios(Short nroItem,
            OperacionValorAdapterConvenio ovaConvenio) {
        BigDecimal porcCobAcumulados = BigDecimal.ZERO;
        for (OperacionValorAdapterConvenio ovaC : getConveniosAnteriores(ovaConvenio)) {
            // Example: earlier convenios at 40 and 30 percent give 70.
            porcCobAcumulados = porcCobAcumulados.add(ovaC
                    .getPorcentajeCobertura(nroItem));
        }
        return porcCobAcumulados;
    }

    /**
     * Every convenio except the given one, matched by identity, in getConvenios order.
     */
    public List<OperacionValorAdapterConvenio> getOtrosConvenios(
            OperacionValorAdapterConvenio ovaConvenio) {
        List<OperacionValorAdapterConvenio> convenios = getConvenios();
        List<OperacionValorAdapterConvenio> list = new ArrayList<OperacionValorAdapterConvenio>(
                convenios.size());
        for (OperacionValorAdapterConvenio ovaC : convenios) {
            if (ovaC == ovaConvenio) {
                continue;
            }
            list.add(ovaC);
        }
        return list;
    }

    /**
     * Devuelve los convenios posteriores al ovaConvenio
     */
    public List<OperacionValorAdapterConvenio> getConveniosPosteriores(
            OperacionValorAdapterConvenio ovaConvenio) {
        List<OperacionValorAdapterConvenio> convenios = getConvenios();
        List<OperacionValorAdapterConvenio> list = new ArrayList<OperacionValorAdapterConvenio>(
                convenios.size());
        boolean add = false;
        // Stays empty when the given convenio is absent or comes last.
        for (OperacionValorAdapterConvenio ovaC : convenios) {
            if (add) {
                list.add(ovaC);
            } else if (ovaC == ovaConvenio) {
                add = true;
            }
        }
        return list;
    }

    /**
     * coreManager and contextoPromocion are reassigned explicitly; the final fields cannot be, so
     * operacion and the adapter list are whatever super.clone leaves in them.
     */
    @Override
    public Object clone() {
        OperacionAdapter clone = (OperacionAdapter) super.clone();
        clone.coreManager = this.coreManager;
        clone.contextoPromocion = this.contextoPromocion;
        return clone;
    }

    public String getCodigoBarra() {
        return getOperacion().getCodigoBarra();
    }

    public String getCodigoBarraB4200() {
        return getOperacion().getCodigoBarraB4200();
    }

    public TipoOperacion getTipoOperacion() {
        return getOperacion().getTipoOperacion();
    }

    public PuestoVenta getPuestoVenta() {
        return getOperacion().getPuestoVenta();
    }

    /**
     * Same value as obtenerAbonaCon: cash tendered plus the matching amounts of other configured
     * tipos valor.
     */
    public BigDecimal getEfectivoAbonar() {
        return obtenerAbonaCon();
    }

    /**
     * Same value as obtenerVuelto.
     */
    public BigDecimal getVuelto() {
        return obtenerVuelto();
    }

    /**
     * Change is the cash tendered from obtenerEfectivoAbonar minus the principal of each
     * non-anulled, non-comprobante Billete adapter. Example: 1000 tendered against an 850 Billete
     * payment gives 150; the result is negative when payments exceed what was tendered.
     */
    public BigDecimal obtenerVuelto() {

        BigDecimal totalEfectivoAbonar = this.obtenerEfectivoAbonar();
        BigDecimal totalImporteAbonar = BigDecimal.ZERO;

        for (OperacionValorAdapter ova : this
                .getOperacionesValorAdapter()) {
            if (!ova.isComprobante()) {
                if (ova.getValorUnico() instanceof Billete
                        && !ova.isAnulado()) {
                    totalImporteAbonar = totalImporteAbonar
                            .add(ova.getMontoPrincipal());
                }

            }
        }

        return totalEfectivoAbonar.subtract(totalImporteAbonar);
    }

    /**
     * The loop does not stop at a match, so the Cliente of the last comprobante adapter in the
     * list wins; null when none is flagged.
     */
    public Cliente getClienteComprobante() {
        Cliente clienteComprobante = null;

        for (OperacionValorAdapter ova : this
                .getOperacionesValorAdapter()) {
            if (ova.isComprobante()) {
                clienteComprobante = ova.getValorUnico().getCliente();
            }
        }
        return clienteComprobante;
    }

    /**
     * Starts from the cash tendered and adds the principal of each adapter whose tipo valor text
     * matches a tipo configured in Parametro, after both sides drop ' DE ', line breaks and outer
     * spaces, compared ignoring case. Example: 'TARJETA DE DEBITO' and 'Tarjeta Debito' match. A
     * tipo containing upper-case BILLETE is never added, since cash is already in the starting
     * value.
     */
    public BigDecimal obtenerAbonaCon() {
        BigDecimal abonaCon = BigDecimal.ZERO;

        BigDecimal efectivoAbonar = this.obtenerEfectivoAbonar();

        try {

            List<String> listTipoValoresAbonaCon = Parametro
                    .getManagerInstance().getTipoValoresAbonaCon();

            abonaCon = abonaCon.add(efectivoAbonar);

            for (OperacionValorAdapter ova : this
                    .getOperacionesValorAdapter()) {

                // && binds before ||: comprobantes are always skipped, anulled adapters only when
                // their operation is a nota de crédito or has an anulador comprobante.
                if (ova.isAnulado() && (ova
                        .getOperacionValorUnico().getOperacion() instanceof OperacionVentaNotaCredito
                        || ova.getOperacionValorUnico().getOperacion()
                                .getComprobante().isAnulador())
                        || ova.isComprobante()) {
                    continue;
                }

                BigDecimal importe = ova.getMontoPrincipal();
                if (BigDecimalUtils.nonZero(importe)) {
                    String tipoValor = ova.getValorUnico().getTipoValor()
                            .toString();
                    tipoValor = tipoValor.trim().replaceAll(" DE ", " ")
                            .replaceAll("\n", "").replaceAll("\r", "")
                            .trim();
                    // Every configured entry is checked, so a tipo listed twice adds the amount
                    // twice.
                    for (String tipoValorAbonaCon : listTipoValoresAbonaCon) {
                        tipoValorAbonaCon = tipoValorAbonaCon.trim()
                                .replaceAll(" DE ", " ")
                                .replaceAll("\n", "").replaceAll("\r", "")
                                .trim();
                        if (tipoValorAbonaCon
                                .equalsIgnoreCase(tipoValor)) {
                            if (!tipoValor.contains("BILLETE")) {
                                abonaCon = abonaCon.add(importe);
                            }
                        }
                    }
                }
            }
            return abonaCon;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return abonaCon;
    }

    /**
     * First sums the ABONACON concept of every non-anulled Billete adapter. Only when that gives
     * zero does it fall back to each such Billete's total bruto and vuelto concepts, plus the
     * principal of every non-comprobante, non-anulled Billete adapter.
     */
    public BigDecimal obtenerEfectivoAbonar() {
        BigDecimal totaEfectivoAbonar = BigDecimal.ZERO;

        for (OperacionValorAdapter ova : this
                .getOperacionesValorAdapter()) {

            for (ValorConcepto vc : ova.getValorUnico().getValoresConcepto()) {
                if (ova.getValorUnico() instanceof Billete && !ova.isAnulado()
                        && vc.getSubTipoValorCpto().getConcepto().getId()
                                .equals(ConceptoBase.ID_ABONACON)) {

                    totaEfectivoAbonar = totaEfectivoAbonar.add(vc.getMonto());
                }
            }
        }

        if (BigDecimalUtils.zero(totaEfectivoAbonar)) {
            for (OperacionValorAdapter ova : this
                    .getOperacionesValorAdapter()) {

                for (ValorConcepto vc : ova.getValorUnico()
                        .getValoresConcepto()) {
                    if (ova.getValorUnico() instanceof Billete
                            && !ova.isAnulado()) {
                        if (vc.getSubTipoValorCpto().getConcepto().getId()
                                .equals(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO)) {
                            totaEfectivoAbonar = totaEfectivoAbonar
                                    .add(vc.getMonto());
                        }
                        if (vc.getSubTipoValorCpto().getConcepto().getId()
                                .equals(ConceptoBase.ID_VUELTO)) {
                            totaEfectivoAbonar = totaEfectivoAbonar
                                    .add(vc.getMonto());
                        }
                    }
                }
                if (!ova.isComprobante()) {// si no es comprobante
                    if (ova.getValorUnico() instanceof Billete
                            && !ova.isAnulado()) {// si es billete no anulado
                                                 // almaceno su monto en el total
                                                 // a Abonar
                        totaEfectivoAbonar = totaEfectivoAbonar
                                .add(ova.getMontoPrincipal());

                    }
                }
            }

            return totaEfectivoAbonar;
        }
        return totaEfectivoAbonar;
    }

    public ContextoPromocion getContextoPromocion() {
        return contextoPromocion;
    }

    public void setContextoPromocion(ContextoPromocion contextoPromocion) {
        this.contextoPromocion = contextoPromocion;
    }

    /**
     * Drops adapters whose single OperacionValor is no longer in the given operation, compared
     * with equals; it does not create adapters for new ones, reorder, or touch the Operacion.
     */
    public void sincronizarOperacionesValor(Operacion operacion) {

        List<OperacionValorAdapter> ovaEliminar = new ArrayList<OperacionValorAdapter>();

        for (OperacionValorAdapter ova : this.operacionesValorAdapter) {
            boolean existe = false;
            for (OperacionValor ov : operacion.getOperacionesValor()) {
                if (ova.getOperacionValorUnico().equals(ov)) {
                    existe = true;
                    break;
                }
            }
            if (!existe) {
                ovaEliminar.add(ova);
            }
        }
        if (ovaEliminar.size() > 0) {
            this.operacionesValorAdapter.removeAll(ovaEliminar);
        }

    }

    /**
     * <b> Este método asigna a la nueva forma de pago el importe de la forma
     * de pago predeterminada, hasta su monto máximo </b>
     *
     * @param ovaNuevaFdP
     */
    public void asignarImporteANuevaFormaDePago(
            final OperacionValorAdapter ovaNuevaFdP) {
        // Actualizo los ItemValor del Comprobante por sincronización con las
        // coberturas (actualizadas)
        sincronizarItemsConvenio(false);
        // Prefers the adapter marked final non-editable; otherwise the operation manager's default
        // OperacionValor is resolved to its adapter, and the cast requires that adapter to be a
        // convenio one.
        OperacionValorAdapterConvenio ovaFormaDePagoDefault = null;

        for (OperacionValorAdapter ova : getOperacionesValor()) {
            if (ova.isFormaDePagoFinalNoEditable()) {
                ovaFormaDePagoDefault = (OperacionValorAdapterConvenio) ova;
                break;
            }
        }

        if (ovaFormaDePagoDefault == null) {
            OperacionValor formaDePagoDefault = coreManager
                    .getOperacionManager().getFormaDePagoDefault(getOperacion());
            ovaFormaDePagoDefault = (OperacionValorAdapterConvenio) find(formaDePagoDefault);
        }

        // Max permitido para esta forma de pago
        BigDecimal montoMaximo = getMontoMaximo(ovaNuevaFdP);
        // The maximum is stored on the new forma de pago even when there is no default to take an
        // amount from.
        ovaNuevaFdP.setMontoMaximo(montoMaximo);
        if (ovaFormaDePagoDefault == null) {
            return;
        }

        BigDecimal montoBruto = ovaFormaDePagoDefault.getMontoBruto();

        // A null maximum means no cap. Example: a default gross of 500 with cap 800 moves all 500
        // to the new forma de pago, flags it as autocalculated and zeroes the default; with cap
        // 300 the new one gets 300 and the default keeps its amount until the recalculation below.
        if (montoMaximo == null
                || BigDecimalUtils.notBiggerThan(montoBruto, montoMaximo)) {
            // No se supera el máximo: le cargo todo el importe a este
            // convenio
            ovaNuevaFdP.setMontoPrincipal(montoBruto);
            ovaNuevaFdP.setFormaDePagoSaldoCeroMontoAutocalculado(true);
            ovaFormaDePagoDefault.setMontoPrincipal(BigDecimal.ZERO);
            // Borro el vuelto
            ovaFormaDePagoDefault.eliminarDescuentos();
        } else { // Se usa el máximo permitido
            // A cap or gross amount that is zero or negative leaves both amounts unchanged.
            if (BigDecimalUtils.positive(montoMaximo)
                    && BigDecimalUtils.positive(montoBruto)) {
                ovaNuevaFdP.setMontoPrincipal(montoMaximo);
                // Borro el vuelto
                ovaFormaDePagoDefault.eliminarDescuentos();
            }
        }

        // Siempre recalculo la default
        recalcularFormaDePagoDefault();
    }

    /**
     * Combines the caps of the adapter's entity and principal entity: the smaller when both exist,
     * else the one present, else null for no cap. Example: 1000 and 600 give 600.
     */
    protected BigDecimal getMontoMaximo(OperacionValorAdapter ova) {
        // Max permitido para esta forma de pago
        BigDecimal montoMaximoE = coreManager.getGenericEntidadManager()
                .getMontoMaximo(ova.getEntidad());
        BigDecimal montoMaximoEP = coreManager.getGenericEntidadManager()
                .getMontoMaximo(ova.getEntidadPrincipal());
        BigDecimal montoMaximo;
        if (montoMaximoE != null && montoMaximoEP != null) {
            montoMaximo = montoMaximoE.min(montoMaximoEP);
        } else if (montoMaximoE != null) {
            montoMaximo = montoMaximoE;
        } else {
            montoMaximo = montoMaximoEP;
        }
        return montoMaximo;
    }

    /**
     * Recalcula el monto de la forma de pago predeterminada como el monto
     * bruto del comprobante menos descuentos y montos de los demás convenios,
     * más percepciones.
     */
    public synchronized void recalcularFormaDePagoDefault() {

        // synchronized on this adapter, so two recalculations on the same instance never
        // interleave.
        getLogger().debug("OperacionAdapter.recalcularFormaDePagoDefault()");

        // Any exception is logged and the amounts already set stay as they are.
        try {

            // Without a comprobante there is no total to distribute.
            if (getComprobante() == null) {
                return;
            }

            // Actualizar los ItemsValor por sincronización con las formas de
            // pago ACTUALIZADAS
            sincronizarItemsConvenio(false);
            OperacionValorAdapter ovaComprobante = getOperacionValorComprobante();
            // Readable trace of the calculation for the info log, such as 'Monto Bruto
            // 1000-DtoGral 100'.
            StringBuffer calculoFDPDefault = new StringBuffer();

            // 1.- Monto Bruto
            BigDecimal monto = ovaComprobante.getMontoBruto();
            calculoFDPDefault.append("Monto Bruto "
                    + ovaComprobante.getMontoBruto());
            // 2.- Descuento General
            BigDecimal descuentoGeneral = ovaComprobante.getDescuentoGeneral();
            if (!BigDecimalUtils.zero(descuentoGeneral)) {
                monto = monto.subtract(descuentoGeneral);
                calculoFDPDefault.append("-DtoGral " + descuentoGeneral);
            }
            // 3.- Descuento de Gentileza
            BigDecimal descuentoGentileza = ovaComprobante
                    .getDescuentoGentileza();
            if (!BigDecimalUtils.zero(descuentoGentileza)) {
                monto = monto.subtract(descuentoGentileza);
                calculoFDPDefault.append("-DtoGentileza " + descuentoGentileza);
            }

            Operacion operacion = getOperacion();
            // The default is the first adapter flagged as autocalculated; otherwise the last final
            // non-editable one among non-anulled adapters, then the manager's default. A fallback
            // pick is flagged so later runs find it first, and when its amount is still zero
            // setearEstadosDestinoOperacion is called with false.
            OperacionValorAdapter ovaFormaDePagoDefault = findFormaDePagoSaldoCeroMontoAutocalculado();
            OperacionValor formaDePagoDefault = coreManager
                    .getOperacionManager().getFormaDePagoDefault(operacion);
            if (ovaFormaDePagoDefault == null) {
                for (OperacionValorAdapter ov : getOperacionesValorAdapterNoAnuladas()) {
                    if (ov.isFormaDePagoFinalNoEditable()) {
                        ovaFormaDePagoDefault = ov; //última ova con forma de pago predeterminada
                    }
                }
                if (ovaFormaDePagoDefault == null && formaDePagoDefault != null)
                {
                    ovaFormaDePagoDefault = find(formaDePagoDefault);
                }
                if (ovaFormaDePagoDefault == null) {
                    return;
                }
                ovaFormaDePagoDefault.setFormaDePagoSaldoCeroMontoAutocalculado(true);
                if (BigDecimalUtils.zero(ovaFormaDePagoDefault.getMontoPrincipal())) {
                    coreManager.getCircuitoEstadoManager().setearEstadosDestinoOperacion(operacion,
                            false);
                }
            }

            // 4. Si tiene convenios, resto al total el monto de los convenios
            BigDecimal montoAcumulado = BigDecimal.ZERO;
            // Every non-anulled adapter has its percepciones cleared first, so only the default
            // gets them back below.
            for (OperacionValorAdapter ov : getOperacionesValorAdapterNoAnuladas()) {
                // Limpio percepciones
                ov.setPercepcionesIIBB(null);
                ov.setPercepcionesIVA(null);
                BigDecimal montoConvenio = ov.getMontoPrincipal();
                if (montoConvenio != null && !ov.isComprobante()) {
                    // Convenios and certificados de retención other than the default reduce the
                    // amount by their principal and, unless they are autocalculated themselves, by
                    // their discounts.
                    if ((ov.getValorUnico() instanceof Convenio || TipoValorBase
                            .isTipoValorCertificadoRetencion(ov.getSubTipoValor()
                                    .getTipoValor().getId()))
                            && ov != ovaFormaDePagoDefault) {
                        if (!BigDecimalUtils.zero(montoConvenio)) {
                            montoAcumulado = montoAcumulado.add(montoConvenio);
                            calculoFDPDefault.append("-"
                                    + ov.getDescripcionConcepto() + " "
                                    + montoConvenio);
                        }
                        // Se consideran los descuentos del convenio
                        BigDecimal descuentosConvenio = ov
                                .getTotalDescuentos();
                        if (!BigDecimalUtils.zero(descuentosConvenio)
                                && !ov.isFormaDePagoSaldoCeroMontoAutocalculado()) {
                            montoAcumulado = montoAcumulado
                                    .add(descuentosConvenio);
                            calculoFDPDefault.append("-Dtos "
                                    + ov.getDescripcionConcepto()
                                    + " " + descuentosConvenio);
                        }
                    }
                }
            } // fin por los convenios

            // Calcular total de forma de pago por descuentos, percepciones,
            // etc.
            BigDecimal montoFormaDePagoDefault = monto;
            // Example: gross 1000, general discount 100 and gentileza 50 leave 850; a convenio of
            // 300 with 20 of discounts makes a deduction of 320, leaving 530; the default's own 10
            // of discounts gives 520, and an IIBB percepción of 15 ends at 535.
            if (!BigDecimalUtils.zero(montoAcumulado)) {
                montoFormaDePagoDefault = montoFormaDePagoDefault.subtract(montoAcumulado);
            }
            BigDecimal totalDescuentos = ovaFormaDePagoDefault
                    .getTotalDescuentos();
            if (!BigDecimalUtils.zero(totalDescuentos)) {
                montoFormaDePagoDefault = montoFormaDePagoDefault
                        .subtract(totalDescuentos);
                calculoFDPDefault.append("-Dtos "
                        + ovaFormaDePagoDefault.getSubTipoValor().getNombre()
                        + " " + totalDescuentos);
            }

            // Percepción totals come from the comprobante's concepts; each nonzero one is added to
            // the default amount and stored on the default adapter.
            BigDecimal importePercepcionIIBB = getComprobante()
                    .getMontoConcepto(
                            ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
            if (importePercepcionIIBB != null
                    && !BigDecimalUtils.zero(importePercepcionIIBB)) {
                montoFormaDePagoDefault = montoFormaDePagoDefault
                        .add(importePercepcionIIBB);
                calculoFDPDefault.append("+PercepcionIIBB "
                        + importePercepcionIIBB);
                // Setear percepcion en forma de pago
                ovaFormaDePagoDefault
                        .setPercepcionesIIBB(importePercepcionIIBB);
            }

            BigDecimal importePercepcionIVA = getComprobante()
                    .getMontoConcepto(
                            ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_TOTAL);
            if (importePercepcionIVA != null
                    && !BigDecimalUtils.zero(importePercepcionIVA)) {
                montoFormaDePagoDefault = montoFormaDePagoDefault
                        .add(importePercepcionIVA);
                calculoFDPDefault.append("+PercepcionIVA "
                        + importePercepcionIVA);
                // Setear percepcion en forma de pago
                ovaFormaDePagoDefault.setPercepcionesIVA(importePercepcionIVA);
            }

            // No floor is applied, so the amount is zero or negative when other convenios cover
            // the whole total.
            ovaFormaDePagoDefault.setMontoPrincipal(montoFormaDePagoDefault);
            getLogger().info("Cálculo Forma de Pago Default: "
                    + calculoFDPDefault.toString() + "="
                    + montoFormaDePagoDefault);
        } catch (Exception e) {
            getLogger().error(
                    "Imposible recalcular forma de pago predeterminada", e);
        }

    }

    /**
     * True as soon as one adapter's first OperacionValor is valid for the operation manager and
     * its first valor's tipo is the promotion tipo.
     */
    public boolean tienePromociones() {
        for (OperacionValorAdapter ova : getOperacionesValorAdapter()) {
            if (coreManager.getOperacionManager().isValid(
                    ova.getPrimeraOperacionValor())
                    && ova.getPrimerValor().getTipoValor() != null
                    && Promocion.TIPO_VALOR_PROMOCION.equals(ova
                            .getPrimerValor().getTipoValor().getId())) {
                return true; // Ya existía una promoción
            }
        }
        return false;
    }

    /**
     * Sincroniza los items de los convenios no validados online con los items
     * del comprobante.
     */
    public void sincronizarItemsConvenio(boolean limpiarValidacionesLocales) {
        // Requires a comprobante, read without a null check. The first pass checks that every
        // comprobante item's modifiers still belong to the operation and, when
        // limpiarValidacionesLocales is true, resets local-only validation data; the operation
        // manager then links convenio items to comprobante items.
        getLogger().debug("sincronizarItemsConvenio(limpiarValidacionesLocales = "
                + limpiarValidacionesLocales + ")");
        IItemValorManager<ItemValor> ivManager = coreManager.getItemValorManager();
        // Collects the occurrence number of every comprobante item, valid or not, so convenio
        // items tied to invalid comprobante items are not removed below.
        List<Short> numerosOcurrencia = new ArrayList<>(
                getComprobante().getItemsValor().size());
        for (ItemValor item : getComprobante().getItemsValor()) {
            chequearConsistenciaItemsModificadores(item);
            if (limpiarValidacionesLocales) {
                coreManager.getOperacionManager().quitar5CentavosAEfectivo(this);
                resetearItemsModificadoresNoValidadosOnlineNiForzadosQueValidanLocalmente(item);
            }
            numerosOcurrencia.add(item.getNumeroOcurrencia());
        }
        coreManager.getOperacionManager()
                .asociarItemsConvenioAItemsComprobante(getOperacion());
        // Convenios validated online are left untouched; every other non-comprobante convenio gets
        // one item per valid comprobante item.
        for (OperacionValor ov : getOperacion().getOperacionesValor()) {
            if (ov.getValor() instanceof Convenio && !ov.getComprobante()) {
                Convenio convenio = (Convenio) ov.getValor();
                if (BooleanUtils.isTrue(convenio.isValidadoOnline())) {
                    continue;
                }
                boolean esPromocion = convenio instanceof Promocion;
                PromocionPrioridad promoUso = esPromocion
                        ? ((Promocion) convenio).getPromoUso() : null;
                for (ItemValor itemValorComprobante : getComprobante().getItemsValor()) {
                    if (!ivManager.isValid(itemValorComprobante)) {
                        continue;
                    }
                    ItemConvenio itemConvenio = (ItemConvenio) convenio
                            .findItemValor(itemValorComprobante.getNumeroOcurrencia());
                    BigDecimal cantidadParaItemPromocion = null;
                    if (esPromocion) {
                        cantidadParaItemPromocion = PromocionManager
                                .calcularCantidadUsadaParaItemPromocion(promoUso,
                                        (ItemPromocion) itemConvenio,
                                        itemValorComprobante, getContextoPromocion());
                    }
                    // A missing item is created for a plain convenio, but for a promotion only
                    // when PromocionManager returned a quantity; a null quantity leaves the
                    // promotion without that item.
                    boolean crearItemConvenio = itemConvenio == null
                            && (!esPromocion || esPromocion && cantidadParaItemPromocion != null);
                    // New items start with zero coverage and take the comprobante item's
                    // occurrence number, which is how findItemValor pairs them on later runs.
                    if (crearItemConvenio) {
                        itemConvenio = (ItemConvenio) coreManager.getValorManager()
                                .crearItemValor(convenio,
                                        itemValorComprobante.getProducto(), null);
                        itemConvenio.setItemValorModificado(itemValorComprobante);
                        itemConvenio.setNumeroOcurrencia(itemValorComprobante.getNumeroOcurrencia());
                        itemConvenio.setMontoTotalCubierto(BigDecimal.ZERO);
                        convenio.addItemValor(itemConvenio);
                    }
                    if (itemConvenio != null) {
                        // Quantities of forced coverages are never changed here. Otherwise a
                        // non-promotion quantity is clamped to the comprobante's: with a
                        // comprobante of 3, a convenio at 5 gives 3, one at 2 stays 2, and 0 or
                        // null becomes 3. The price and the base price are always copied from
                        // the comprobante item (the convenio's gross total of the item is its
                        // price times its quantity, and its amount that total less its discounts,
                        // as the comprobante's items get theirs).
                        if (BooleanUtils.isFalse(convenio.isCoberturaForzada())) {
                            if (esPromocion) {
                                itemConvenio.setCantidad(cantidadParaItemPromocion);
                            } else if (BigDecimalUtils.nullOrZero(itemConvenio.getCantidad())
                                    || BigDecimalUtils.biggerThan(itemConvenio.getCantidad(),
                                            itemValorComprobante.getCantidad())) {
                                itemConvenio.setCantidad(itemValorComprobante.getCantidad());
                            }
                        }
                        itemConvenio.setPrecio(itemValorComprobante.getPrecio());
                        itemConvenio.setPrecioUnitarioBase(itemValorComprobante.getPrecio());
                        itemConvenio.recalcularMonto();
                    }
                    // Quito los items del convenio que ya no están en el
                    // comprobante
                    List<ItemConvenio> itemsConvenio = new ArrayList<>(
                            convenio.getItemsConvenio());
                    // The loop runs over a copy because removeItemValor changes the convenio's own
                    // item collection.
                    for (ItemConvenio ic : itemsConvenio) {
                        if (!numerosOcurrencia.contains(ic.getNumeroOcurrencia())) {
                            convenio.removeItemValor(ic);
                        }
                    }
                }
                // A stored last general discount is reapplied after the items are rebuilt.
                if (convenio.getUltimoDescuentoGeneral() != null) {
                    convenio.setDescuentoGeneral(convenio.getUltimoDescuentoGeneral());
                }
                // For a Receta the adapter found for its OperacionValor is cast to
                // OperacionValorAdapterPreciosPatagonicos and, when present, resyncs its own
                // items.
                if (convenio instanceof Receta) {
                    OperacionValorAdapterPreciosPatagonicos ovaPP = (OperacionValorAdapterPreciosPatagonicos) find(ov);
                    if (ovaPP != null) {
                        ovaPP.sincronizarItems();
                    }
                }
            }
        }
    }

    /**
     * Throws RuntimeException naming the product and tipo valor when any modifier item belongs to
     * a Valor no longer among the operation's OperacionValor; the set of live valores is rebuilt
     * on each call.
     */
    private void chequearConsistenciaItemsModificadores(ItemValor itemValor) {
        Set<Valor> valores = new HashSet<>(
                getOperacion().getOperacionesValor().size());
        for (OperacionValor ov : getOperacion().getOperacionesValor()) {
            valores.add(ov.getValor());
        }
        for (ItemConvenio ic : itemValor.getItemsModificadores()) {
            if (!valores.contains(ic.getValor())) {
                throw new RuntimeException("El ItemConvenio "
                        + ic.getProducto().getDescripcion()
                        + " pertenece a un Valor "
                        + ic.getValor().getTipoValor().getDescripcion()
                        + " que no está más en la Operacion.");
            }
        }
    }

    /**
     * Clears validation data only for modifier items whose convenio is not validated online, not
     * forced, and validates locally, either by configuration for the comprobante tipo and the
     * convenio's entity or by its own local or forced-local flags.
     */
    private void resetearItemsModificadoresNoValidadosOnlineNiForzadosQueValidanLocalmente(
            ItemValor itemValor) {
        for (ItemConvenio ic : itemValor.getItemsModificadores()) {
            boolean validaLocal = coreManager.getOperacionManager().getConvenioManager()
                    .getValidaLocal(getComprobante().getTipoValor(),
                            ic.getConvenio().getEntidadHeavy())
                    || ic.getConvenio().isValidadoLocal()
                    || ic.getConvenio().isForceLocalValidation();
            boolean noValidadoOnline = BooleanUtils.isNotTrue(ic.getConvenio().isValidadoOnline());
            boolean noForzado = BooleanUtils.isNotTrue(ic.getConvenio().isCoberturaForzada());
            if (noValidadoOnline && noForzado && validaLocal) {
                resetearDatosValidacion(ic);
            }
        }
    }

    /**
     * A nonzero afiliado discount is copied to the previous-run field before being zeroed, so it
     * survives the reset; a zero one leaves that field as it was.
     */
    private void resetearDatosValidacion(ItemConvenio itemConvenio) {
        if (!BigDecimalUtils.nullOrZero(itemConvenio.getDescuentoAfiliado())) {
            itemConvenio.setDescuentoAfiliadoCorridaAnterior(itemConvenio.getDescuentoAfiliado());
        }
        itemConvenio.setCantidad(BigDecimal.ZERO);
        itemConvenio.setPorcentajeCobertura(BigDecimal.ZERO);
        itemConvenio.setMontoTotalCubierto(BigDecimal.ZERO);
        itemConvenio.setDescuentoAfiliado(BigDecimal.ZERO);
        itemConvenio.setObservacion(null);
    }

    /**
     * @return cantidad de recetas de la operación
     */
    public int getUltimoNumeroCobertura(OperacionAdapter operacionAdapter) {
        // Counts the Receta convenios of the adapter passed in, not of this one; a null argument
        // logs an error and gives 0.
        if (operacionAdapter == null) {
            getLogger().error("¡Operación nula!");
            return 0;
        }
        if (operacionAdapter.getConvenios() == null) {
            getLogger().error("¡Operación sin convenios!");
            return 0;
        }
        int ultimoNroCob = 0;
        for (OperacionValorAdapterConvenio ovac : operacionAdapter.getConvenios()) {
            if (ovac.getConvenioUnico() instanceof Receta) {
                ultimoNroCob++;
            }
        }
        return ultimoNroCob;
    }

    /**
     * Convenio concepts are recalculated first (skipped entirely during an anulación), then the
     * comprobante entity is initialized, then the operation is recalculated with its comprobante,
     * so the operation-level pass sees the updated convenio concepts.
     */
    public void calcularValoresConcepto() {
        getLogger().debug("OperacionAdapter.calcularValoresConcepto()");
        for (OperacionValor ov : getOperacion().getOperacionesValor()) {
            if (ov.getValor() != null && ov.getValor() instanceof Convenio
                    && !getOperacion().isAnulacion()) {
                coreManager.getConceptoManager().recalcularValoresConcepto(ov.getValor());
            }
        }
        if (getComprobante() != null && getComprobante().getEntidadHeavy() != null) {
            coreManager.getValorManager().initializeAll(
                    getComprobante().getEntidadHeavy(), true, false);
        }
        coreManager.getConceptoManager().recalcularValoresConcepto(getOperacion(),
                getComprobante());
    }

    /**
     * This and the next two getters read the comprobante adapter's tipo valor; each returns null
     * without a comprobante adapter.
     */
    public String getTipoValorId() {
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova.isComprobante()) {
                return ova.getValorUnico().getTipoValor().getId().toString();
            }
        }
        return null;
    }

    public String getTipoValorNombre() {
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova.isComprobante()) {
                return ova.getValorUnico().getTipoValor().getNombre();
            }
        }
        return null;
    }

    public String getTipoValorDescripcion() {
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            if (ova.isComprobante()) {
                return ova.getValorUnico().getTipoValor().getDescripcion();
            }
        }
        return null;
    }

    /**
     * Each liquidación getter casts the comprobante of every adapter's operation to
     * ComprobanteLiquidacion, so a comprobante of another type throws ClassCastException; the
     * first adapter with a value wins.
     */
    public BigDecimal getMontoLiquidacion() {
        BigDecimal montoLiquidacion = null;
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            ComprobanteLiquidacion compLiq = (ComprobanteLiquidacion) ova
                    .getOperacion().getComprobante();
            if (compLiq != null && compLiq.getMontoPrincipal() != null) {
                montoLiquidacion = compLiq.getMontoPrincipal();
                break;
            }
        }
        return montoLiquidacion;
    }

    /**
     * First non-blank entity name found on a liquidación comprobante.
     */
    public String getEntidadLiquidacion() {
        String entidadLiquidacion = null;
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            ComprobanteLiquidacion compLiq = (ComprobanteLiquidacion) ova
                    .getOperacion().getComprobante();
            if (compLiq != null
                    && StringUtils.isNotBlank(compLiq.getEntidad().getNombre())) {
                entidadLiquidacion = compLiq.getEntidad().getNombre().toString();
                break;
            }
        }
        return entidadLiquidacion;
    }

    /**
     * First non-blank codificación found on a liquidación comprobante.
     */
    public String getCodificacionLiquidacion() {
        String codificacionLiquidacion = null;
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            ComprobanteLiquidacion compLiq = (ComprobanteLiquidacion) ova
                    .getOperacion().getComprobante();
            if (compLiq != null
                    && StringUtils.isNotBlank(compLiq.getCodificacion())) {
                codificacionLiquidacion = compLiq.getCodificacion().toString();
                break;
            }
        }
        return codificacionLiquidacion;
    }

    /**
     * First emission date found on a liquidación comprobante.
     */
    public Calendar getFechaLiquidacion() {
        Calendar fechaLiquidacion = null;
        for (OperacionValorAdapter ova : operacionesValorAdapter) {
            ComprobanteLiquidacion compLiq = (ComprobanteLiquidacion) ova
                    .getOperacion().getComprobante();
            if (compLiq != null && compLiq.getFechaEmision() != null) {
                fechaLiquidacion = compLiq.getFechaEmision();
                break;
            }
        }
        return fechaLiquidacion;
    }

    /**
     * getErrors returns the errors and fills the two buffers; each non-empty part gets its own
     * heading, and the result is empty when there is nothing to report.
     */
    public String getInconsistencias() {
        StringBuffer advertencias = new StringBuffer();
        StringBuffer erroresInconsistencia = new StringBuffer();
        StringBuffer inconsistencias = new StringBuffer();
        String errores = coreManager.getOperacionManager().getErrors(operacion,
                advertencias, erroresInconsistencia, null, true);
        if (StringUtils.isNotBlank(errores)) {
            inconsistencias.append("ERRORES:\n").append(errores).append('\n');
        }
        if (erroresInconsistencia.length() > 0) {
            inconsistencias.append("INCONSISTENCIAS:\n")
                    .append(erroresInconsistencia).append('\n');
        }
        if (advertencias.length() > 0) {
            inconsistencias.append("ADVERTENCIAS:\n").append(advertencias);
        }
        return inconsistencias.toString();
    }

    // Guarda en cada item del comprobante sin precio original el precio
    // unitario más el descuento sobre precio base del convenio
    private void calcularPreciosUnitariosOriginales() {
        // Convenios are visited in getConvenios order and an item that already holds an original
        // price is skipped, so only the first convenio to reach an item sets it. Example: unit
        // price 80 and a base-price discount of 20 store 100.
        List<Short> numerosDeOcurrencia = getNumerosDeOcurrencia();
        for (OperacionValorAdapterConvenio ovaC : getConvenios()) {
            for (Short nroItem : numerosDeOcurrencia) {
                if (nroItem == null) {
                    continue;
                }
                // Each occurrence number is looked up in the comprobante adapter's first valor.
                ItemValor itemComprobante = getOperacionValorComprobante()
                        .findItemPrimerValor(nroItem);
                if (itemComprobante.getPrecioUnitarioOriginal() != null) {
                    continue;
                }
                BigDecimal dtoPrecioBaseUnitario = ovaC
                        .getDescuentoPrecioBaseUnitario(nroItem);
                BigDecimal precioUnitario = itemComprobante.getPrecioUnitario();
                BigDecimal precioUnitarioOriginal = BigDecimalUtils
                        .nullValue(precioUnitario)
                        .add(BigDecimalUtils.nullValue(dtoPrecioBaseUnitario));
                itemComprobante.setPrecioUnitarioOriginal(precioUnitarioOriginal);
            }
        }
    }

    /**
     * Each getter below passes one percepción concept id; getPercepcionIIBB sums that concept over
     * the comprobantes.
     */
    public BigDecimal getPercepcionIIBBTotal() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
    }

    public BigDecimal getPercepcionIIBBCaba() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CABA);
    }

    public BigDecimal getPercepcionIIBBBsAs() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_BS_AS);
    }

    public BigDecimal getPercepcionIIBBCatamarca() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CATAMARCA);
    }

    public BigDecimal getPercepcionIIBBCordoba() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CORDOBA);
    }

    public BigDecimal getPercepcionIIBBCorrientes() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CORRIENTES);
    }

    public BigDecimal getPercepcionIIBBChaco() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CHACO);
    }

    public BigDecimal getPercepcionIIBBChubut() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CHUBUT);
    }

    public BigDecimal getPercepcionIIBBEntreRios() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_ENTRE_RIOS);
    }

    public BigDecimal getPercepcionIIBBFormosa() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_FORMOSA);
    }

    public BigDecimal getPercepcionIIBBJujuy() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_JUJUY);
    }

    public BigDecimal getPercepcionIIBBLaPampa() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_LA_PAMPA);
    }

    public BigDecimal getPercepcionIIBBLaRioja() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_LA_RIOJA);
    }

    public BigDecimal getPercepcionIIBBMendoza() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_MENDOZA);
    }

    public BigDecimal getPercepcionIIBBMisiones() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_MISIONES);
    }

    public BigDecimal getPercepcionIIBBNeuquen() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_NEUQUEN);
    }

    public BigDecimal getPercepcionIIBBRioNegro() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_RIO_NEGRO);
    }

    public BigDecimal getPercepcionIIBBSalta() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SALTA);
    }

    public BigDecimal getPercepcionIIBBSanJuan() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SAN_JUAN);
    }

    public BigDecimal getPercepcionIIBBSanLuis() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SAN_LUIS);
    }

    public BigDecimal getPercepcionIIBBSantaCruz() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SANTA_CRUZ);
    }

    public BigDecimal getPercepcionIIBBSantaFe() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SANTA_FE);
    }

    public BigDecimal getPercepcionIIBBSgoEstero() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SGO_DEL_ESTERO);
    }

    public BigDecimal getPercepcionIIBBTdelFuego() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TIERRA_DEL_FUEGO);
    }

    public BigDecimal getPercepcionIIBBTucuman() {
        return getPercepcionIIBB(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TUCUMAN);
    }

    // Suma los montos del concepto en los comprobantes de la operación
    private BigDecimal getPercepcionIIBB(Long idConcepto) {
        // Sums only comprobante adapters, skipping anulled ones that belong to a nota de crédito
        // or an anulador comprobante. Any exception is logged, and the sum reached so far is
        // returned.
        BigDecimal percepcionIIBB = BigDecimal.ZERO;
        try {
            for (OperacionValorAdapter ova : getOperacionesValorAdapter()) {
                if (!ova.isComprobante() || ova.isAnulado() && (ova.getOperacionValorUnico()
                        .getOperacion() instanceof OperacionVentaNotaCredito
                        || ova.getOperacionValorUnico().getOperacion()
                                .getComprobante().isAnulador())) {
                    continue;
                }
                Set<ValorConcepto> valoresConcepto = ova.getValorUnico()
                        .getValoresConcepto();
                for (ValorConcepto valorConcepto : valoresConcepto) {
                    // Concepts without a subtipo are skipped; several matching concepts in one
                    // comprobante add up.
                    if (valorConcepto.getSubTipoValorCpto() != null
                            && valorConcepto.getSubTipoValorCpto().getConcepto().getId()
                            .equals(idConcepto)) {
                        percepcionIIBB = percepcionIIBB.add(valorConcepto.getMonto());
                    }
                }
            }
            return percepcionIIBB;
        } catch (Exception e) {
            getLogger().error("Imposible calcular percepción IIBB " + idConcepto, e);
        }
        return percepcionIIBB;
    }

    /**
     * Each getter below passes the subtipo orden of one alícuota to getAlicuotaIIBB.
     */
    public BigDecimal getAlicuotaIIBBTotal() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB);
    }

    public BigDecimal getAlicuotaIIBBCaba() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CABA);
    }

    public BigDecimal getAlicuotaIIBBBsAs() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_BS_AS);
    }

    public BigDecimal getAlicuotaIIBBCatamarca() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CATAMARCA);
    }

    public BigDecimal getAlicuotaIIBBCordoba() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CORDOBA);
    }

    public BigDecimal getAlicuotaIIBBCorrientes() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CORRIENTES);
    }

    public BigDecimal getAlicuotaIIBBChaco() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CHACO);
    }

    public BigDecimal getAlicuotaIIBBChubut() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CHUBUT);
    }

    public BigDecimal getAlicuotaIIBBEntreRios() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_ENTRE_RIOS);
    }

    public BigDecimal getAlicuotaIIBBFormosa() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_FORMOSA);
    }

    public BigDecimal getAlicuotaIIBBJujuy() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_JUJUY);
    }

    public BigDecimal getAlicuotaIIBBLaPampa() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_LA_PAMPA);
    }

    public BigDecimal getAlicuotaIIBBLaRioja() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_LA_RIOJA);
    }

    public BigDecimal getAlicuotaIIBBMendoza() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_MENDOZA);
    }

    public BigDecimal getAlicuotaIIBBMisiones() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_MISIONES);
    }

    public BigDecimal getAlicuotaIIBBNeuquen() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_NEUQUEN);
    }

    public BigDecimal getAlicuotaIIBBRioNegro() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_RIO_NEGRO);
    }

    public BigDecimal getAlicuotaIIBBSalta() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SALTA);
    }

    public BigDecimal getAlicuotaIIBBSanJuan() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SAN_JUAN);
    }

    public BigDecimal getAlicuotaIIBBSanLuis() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SAN_LUIS);
    }

    public BigDecimal getAlicuotaIIBBSantaCruz() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SANTA_CRUZ);
    }

    public BigDecimal getAlicuotaIIBBSantaFe() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SANTA_FE);
    }

    public BigDecimal getAlicuotaIIBBSgoEstero() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SGO_DEL_ESTERO);
    }

    public BigDecimal getAlicuotaIIBBTdelFuego() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_TIERRA_DEL_FUEGO);
    }

    public BigDecimal getAlicuotaIIBBTucuman() {
        return getAlicuotaIIBB(ConceptoBase.ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_TUCUMAN);
    }

    // Alícuota de percepción IIBB del subtipo con el orden dado, tomada del
    // último comprobante que la tenga
    private BigDecimal getAlicuotaIIBB(Long orden) {
        // With no match the result is ZERO; an exception is logged and the value reached so far is
        // returned.
        BigDecimal alicuotaIIBB = BigDecimal.ZERO;
        try {
            for (OperacionValorAdapter ova : getOperacionesValorAdapter()) {
                if (!ova.isComprobante() || ova.isAnulado() && (ova.getOperacionValorUnico()
                        .getOperacion() instanceof OperacionVentaNotaCredito
                        || ova.getOperacionValorUnico().getOperacion()
                                .getComprobante().isAnulador())) {
                    continue;
                }
                Set<ValorConcepto> valoresConcepto = ova.getValorUnico()
                        .getValoresConcepto();
                // break leaves only the concept loop, so a later comprobante with the same
                // alícuota replaces an earlier one.
                for (ValorConcepto valorConcepto : valoresConcepto) {
                    if (valorConcepto.getSubTipoValorCpto() != null
                            && valorConcepto.getSubTipoValorCpto().getConcepto().getId()
                            .equals(ConceptoBase.ID_CONCEPTO_ALICUOTA_PERCEPCION_IIBB)
                            && orden.equals(valorConcepto.getSubTipoValorCpto().getOrden())) {
                        alicuotaIIBB = valorConcepto.getMonto();
                        break;
                    }
                }
            }
            return alicuotaIIBB;
        } catch (Exception e) {
            getLogger().error("Imposible obtener alícuota IIBB " + orden, e);
        }
        return alicuotaIIBB;
    }

}
