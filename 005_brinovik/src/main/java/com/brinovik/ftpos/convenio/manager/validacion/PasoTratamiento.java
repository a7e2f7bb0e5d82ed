package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.math.BigDecimal;
import java.util.List;

/**
 * Valida la integridad del tratamiento del plan o, si el plan no tiene, de su OS.
 * Errores:
 * 1. Cantidad de renglones.
 * 2. Cantidad de unidades.
 */
public class PasoTratamiento extends PasoAbstracto {
    /**
     * Convenios without a tipoTratamiento are skipped. A plan with no tratamientos of its own
     * falls back to those of its OS.
     */
    @Override
    public void execute() {
        boolean hayConveniosNoPlan = false;
        boolean hayAlgo = false;
        for (OperacionValorAdapterConvenio convenio : getContext().getConvenios()) {
            Entidad entidad = convenio.getEntidad();
            if (!(entidad instanceof PlanObraSocial)) {
                hayConveniosNoPlan = true;
            }

            TipoTratamiento tipoTratamiento = convenio.getPrimerConvenio().getTipoTratamiento();
            if (tipoTratamiento == null) {
                continue;
            }

            Nodo nodoSesion = getContext().getManager().getCoreManager().getNodoManager().getNodoSesion();
            List<Nodo> nodosRama = getContext().getManager().getCoreManager().getNodoManager().getParentNodes(nodoSesion);
            List<Tratamiento> tratamientos = getContext().getManager().getClasificacionNormaManager().getTratamientos(entidad, tipoTratamiento, nodosRama);

            // Buscar si la OS tiene un Tratamiento
            if ((tratamientos == null || tratamientos.isEmpty()) && entidad instanceof PlanObraSocial) {
                PlanObraSocial plan = (PlanObraSocial) entidad;
                entidad = plan.getObraSocial();
                tratamientos = getContext().getManager().getClasificacionNormaManager().getTratamientos(plan.getObraSocial(), tipoTratamiento, nodosRama);
            }

            // Missing tratamientos are an error only for a Receta. Other convenios just pass
            // without their items being touched.
            if (tratamientos == null || tratamientos.isEmpty()) {
                if (convenio.getPrimerConvenio() instanceof Receta) {
                    addError("Tratamiento activo inexistente");
                }
                continue;
            }

            hayAlgo = true;

            // Para cada tratamiento tomado de la DB
            for (Tratamiento t : tratamientos) {
                // Inicializo la cantidad de unidades disponibles
                BigDecimal unidadesDisponibles = t.getCantidadUnidades();
                // The flags are reset on every run so that a previous validation does not leave
                // them set.
                t.setSuperaLimiteRenglones(Boolean.FALSE);
                t.setSuperaLimiteCantidad(Boolean.FALSE);
                // y tomo una referencia al contador de renglones utilizados
                int renglones = 0;

                // Para cada reglón de los ítems de convenio
                for (ItemConvenio itemConvenio : convenio.getConvenioUnico().getItemsConvenio()) {
                    // Honorario items neither count as renglones nor consume units, and their
                    // cantidad is left as it is.
                    if (Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(itemConvenio.getProducto().getId())) {
                        // Evitar tomar los honorarios como renglones en Tratamiento
                        continue;
                    }
                    renglones++;

                    // Cantidades máximas permitidas según el tratamiento para el ítem que se está analizando
                    BigDecimal cob1 = null;
                    BigDecimal cob2 = null;

                    // The renglón is counted before the comparison, so with a limit of 3 the
                    // fourth counted item gets cob1 zero.
                    if (renglones > t.getCantidadRenglones().shortValue()) {
                        t.setSuperaLimiteRenglones(Boolean.TRUE);
                        logger.warn("Se alcanzó la cantidad máxima de renglones permitidos (" + t.getCantidadRenglones() + ") por el Tratamiento " +
                                t.getTipoTratamiento().getDescripcion() + " para la entidad " + entidad.getNombre() + ". " + itemConvenio.toString());

                        // El renglón excede el límite: no se cubre ninguna unidad
                        cob1 = BigDecimal.ZERO;

                    }
                    // For example, with 5 units and items of 3 then 4: after the first item 2
                    // units remain, and 2 is lower than 4, so cob2 is 2.
                    if (BigDecimalUtils.lowerThan(unidadesDisponibles, itemConvenio.getCantidad())) {
                        t.setSuperaLimiteCantidad(Boolean.TRUE);
                        logger.warn("Se alcanzó la cantidad máxima de unidades permitidas (" + t.getCantidadUnidades() + ") por el Tratamiento " +
                                t.getTipoTratamiento().getDescripcion() + " para la entidad " + entidad.getNombre() + ". " + itemConvenio.toString());

                        // Se limita la cantidad a las unidades disponibles
                        cob2 = unidadesDisponibles;
                    }

                    // Tomo el valor mínimo de los cobros pedidos para aplicar al ítem de convenio y lo aplico
                    BigDecimal cobFinal = BigDecimalUtils.min(cob1, cob2, itemConvenio.getCantidad());
                    // The item's cantidad is changed in place, so each later tratamiento and each
                    // later step sees the capped value.
                    itemConvenio.setCantidad(cobFinal);

                    // Redefino la cantidad de unidades disponibles
                    unidadesDisponibles = unidadesDisponibles.subtract(cobFinal);
                }

            }

            // y por último, agregarlos al context:
            getContext().addTratamientos(convenio.getConvenioUnico(), tratamientos);
        }

        // Non-plan convenios keep the chain going even when no tratamiento was found.
        if (!hayAlgo && !hayConveniosNoPlan) {
            super.setSiguientePaso(new PasoFinal());
        } else {
            super.setSiguientePaso(new PasoIntegridadNorma());
        }
    }

}
