/*
 * Collects the entities involved in each convenio: its own entity, each value's secondary entity,
 * the EntidadCuota and its cuotaPlanPago, and a TarjetaCuota looked up for card installments. It
 * loads the contracts of all these entities with one manager call. Then, for each convenio, it
 * keeps the contracts in force at the comprobante date, or at the current time when that date is
 * missing, and falls back to the plan's obra social. Matches are registered in the context. The
 * next step is PasoFinal only when no convenio got contracts and every entity is a plan; otherwise
 * it is PasoIntegridadItems.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadCuota;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Valida la integridad del plan
 */
public class PasoPlan extends PasoAbstracto {

    @Override
    public void execute() {
        boolean continua = false;
        boolean hayConveniosNoPlan = false;
        final List<OperacionValorAdapterConvenio> convenios = getContext().getConvenios();
        // Keeps each convenio's own entity list, so that its contracts are selected in the second
        // loop from the shared map.
        Map<OperacionValorAdapterConvenio, List<Entidad>> entidadesXConvenio = new HashMap<>(convenios.size());
        // The set merges entities shared by several convenios, so the single contract query
        // receives each entity once.
        Set<Entidad> todasLasEntidades = new HashSet<>();
        for (OperacionValorAdapterConvenio ovaC : convenios) {
            final Entidad entidad = ovaC.getEntidad();  // ovaC tiene la OS
            if (!(entidad instanceof PlanObraSocial)) {
                hayConveniosNoPlan = true;
            }

            List<Entidad> entidadesConvenio = new ArrayList<>();   // entidadesConvenio tiene todos los componentes del ovaC
            entidadesXConvenio.put(ovaC, entidadesConvenio);
            entidadesConvenio.add(entidad);
            if (entidad instanceof PlanObraSocial) {
                PlanObraSocial plan = (PlanObraSocial) entidad;
                // The plan's obra social goes only into the global set, not into this convenio's
                // list, so its contracts are loaded but used only by the fallback further down.
                todasLasEntidades.add(plan.getObraSocial());
            }
            final List<OperacionValor> listOV = ovaC.getOperacionesValor();
            for (OperacionValor ov : listOV) {
                final Entidad entidadValor = ov.getValor().getEntidadHeavy();
                final Entidad entidadValorSecundaria = ov.getValor().getEntidadSecundaria();
                if (entidadValorSecundaria != null) {
                    entidadesConvenio.add(entidadValorSecundaria);
                }
                if (entidadValor instanceof EntidadCuota) {
                    EntidadCuota tc = (EntidadCuota) entidadValor;
                    entidadesConvenio.add(tc);
                    entidadesConvenio.add(tc.getCuotaPlanPago());
                }

                // A failure in the TarjetaCuota lookup is only logged. The convenio keeps its
                // other entities and the loop goes on with the next value.
                try {
                    // Only card installments whose main entity is not already an EntidadCuota need
                    // the lookup; the EntidadCuota case was handled just above.
                    if (ov.getValor() instanceof CuotaTarjeta &&
                            !(entidadValor instanceof EntidadCuota)) {
                        // Busca la TarjetaCuota correspondiente a la tarjeta y la cuota del valor
                        final IBasicReadOnlyManager<TarjetaCuota> mgr = getContext().getTarjetaCuotaManager();
                        CuotaTarjeta ct = (CuotaTarjeta) ov.getValor();
                        Tarjeta tarjeta = ct.getEntidadPrincipal();
                        // The cuotaPlanPago is evicted through the NodoPorEntidad manager and then
                        // merged through the TarjetaCuota manager; the id of the merged instance
                        // is used in the query.
                        getContext().getNodoPorEntidadManager().evict(ct.getCuotaPlanPago());
                        EntidadThin cuotaPlanPago = mgr.merge(ct.getCuotaPlanPago());

                        // Searches by card id and installment-plan id. Only the first match is
                        // added, even when the list has several.
                        List<TarjetaCuota> list = mgr.find(mgr.map("tarjeta.id", tarjeta.getId(), "cuotaPlanPago.id", cuotaPlanPago.getId()));
                        if (list != null && !list.isEmpty()) {
                            TarjetaCuota tarjetaCuota = list.get(0);
                            entidadesConvenio.add(tarjetaCuota);
                        }
                    }
                } catch (Throwable t) {
                    logger.error("Error al cargar las entidades TarjetaCuota", t);
                }

            }

            todasLasEntidades.addAll(entidadesConvenio);
        }


        /* 2 CONTRATOS */

        final Map<Entidad, List<ContratoConvenio>> contratosXEntidad = findContratos(todasLasEntidades);                

        for (OperacionValorAdapterConvenio ovaC : convenios) {
            final Calendar fechaComprobante = ovaC.getConvenioUnico().getFechaComprobante();
            Calendar fechaVigencia;
            // A missing comprobante date falls back to the current moment.
            if (fechaComprobante == null) {
                fechaVigencia = Calendar.getInstance();
            } else {
                fechaVigencia = fechaComprobante;
            }
            List<ContratoConvenio> contratosVigentes = getContratosVigentes(entidadesXConvenio.get(ovaC), contratosXEntidad, fechaVigencia);

            Entidad entidad = ovaC.getEntidad();  // ovaC tiene la OS
            // With no contract for any of the convenio's entities, a non-plan convenio is skipped.
            // A plan convenio retries with its obra social alone.
            if (contratosVigentes == null || contratosVigentes.isEmpty()) {
                // fijarse si puede aplicar contratos para la OS sin Plan
                if (!(entidad instanceof PlanObraSocial)) {
                    // si no hay contratos y la entidad no es un plan continua
                    continue;
                }
                PlanObraSocial plan = (PlanObraSocial) entidad;
                contratosVigentes = getContratosVigentes(Arrays.asList(plan.getObraSocial()), contratosXEntidad, fechaVigencia);
                if (contratosVigentes == null || contratosVigentes.isEmpty()) {
                    // si no hay contratos vigentes con el plan ni con la OS
                    continue;
                }
            }
            // Reached only when some contract applies, so a single convenio with contracts is
            // enough to let the chain continue.
            continua = true;
            super.getContext().addContratoConvenio(ovaC, contratosVigentes);
        }

        if (!continua && !hayConveniosNoPlan) {
            super.setSiguientePaso(new PasoFinal());
        } else {
            super.setSiguientePaso(new PasoIntegridadItems());
        }
    }

    /**
     * Genera una colección de todos los contratos vigentes con las entidades de cada convenio.
     *
     * @param todasLasEntidades lista de todas las entidades de todos los convenios
     * @return colección de todos los contratos vigentes con las entidades
     */
    private Map<Entidad, List<ContratoConvenio>> findContratos(Set<Entidad> todasLasEntidades) {
        // All contracts for the set of entities come back in one call and are then grouped by
        // their entity.
        List<ContratoConvenio> allContratoConvenios = getContext().getManager().getContratoManager().getListContratoConvenioVigente(todasLasEntidades, null);
        Map<Entidad, List<ContratoConvenio>> contratosXEntidad = new HashMap<>();
        for (ContratoConvenio contratoConvenio : allContratoConvenios) {
            // Groups by the contract's entity. Two contracts for the same obra social end up in
            // one list under that key.
            List<ContratoConvenio> contratosEntidad = contratosXEntidad.get(contratoConvenio.getEntidad());
            if (contratosEntidad == null) {
                contratosXEntidad.put(contratoConvenio.getEntidad(), (contratosEntidad = new ArrayList<>()));
            }
            contratosEntidad.add(contratoConvenio);
        }
        return contratosXEntidad;
    }

    /**
     * Obtiene la colección de contratos vigentes en base a los criterios recibidos
     *
     * @param entidades     lista de entidades del ámbito
     * @param contratosXEntidad colección de contratos vigentes
     * @param fecha         fecha de vigencia
     * @return la colección de contratos vigentes en base a los criterios recibidos
     */
    private List<ContratoConvenio> getContratosVigentes(List<? extends Entidad> entidades, Map<Entidad, List<ContratoConvenio>> contratosXEntidad, Calendar fecha) {
        List<ContratoConvenio> contratosConvenioVigentes = new ArrayList<>();
        // Entities without contracts are skipped. The result is an empty list, not null, when
        // nothing matches.
        for (Entidad ent : entidades) {
            List<ContratoConvenio> contratos = contratosXEntidad.get(ent);
            if (contratos != null) {
                for (ContratoConvenio cc : contratos) {
                    // Both bounds are strict. A contract whose start equals the date exactly, or
                    // whose end equals it, is not counted as in force.
                    if (cc.getFechaVigenciaDesde().before(fecha) && cc.getFechaVigenciaHasta().after(fecha)) {
                        contratosConvenioVigentes.add(cc);
                    }
                }
            }
        }
        return contratosConvenioVigentes;
    }

}
