/*
 * Picks from the request the convenios that need local validation and adds them to the context. It
 * skips convenios already validated online and loads each remaining entity's NodoPorEntidad and
 * its soloCubierto flag before deciding. The next step is PasoAfiliado whenever the request has
 * any convenio, even if none was added; it is PasoFinal only for an empty list.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Descarta los convenios que se validaron online
 * obtiene las entidades, de las cuales descarta las que no tiene validación local
 */
public class PasoPrimero extends PasoAbstracto {

    @Override
    public void execute() {
        OperacionAdapter operacion = super.getRequest();

        final List<OperacionValorAdapterConvenio> convenios = operacion.getConvenios();
        for (OperacionValorAdapterConvenio c : convenios) {
            if (c.isValidadoOnline()) {
                continue; // Ya fue validado
            }

            Entidad entidad = c.getEntidad();
            // This must run first, because getNodoPorEntidad is read a few lines below to detect a
            // discount.
            fillNodoPorEntidad(entidad);
            fillSoloCubierto(c, entidad);

            TipoValor tipoValorComprobante = operacion.getComprobante().getTipoValor();

            final NodoPorEntidad nxe = entidad.getNodoPorEntidad();
            // A discount counts only when its amount is non-null and non-zero. An amount of 0.00
            // compares equal to zero, so it gives false.
            final boolean tieneDescuento = nxe != null && nxe.getMontoDescuento() != null && nxe.getMontoDescuento().compareTo(BigDecimal.ZERO) != 0;
            boolean validaLocal = getContext().getManager().getValidaLocal(tipoValorComprobante, entidad);
            // A convenio skips local validation when it has no local rule, no discount and no
            // forced local validation, or whenever cobertura is forced. Example: with cobertura
            // forced and validaLocal true, the convenio is never added.
            if ((!validaLocal && !tieneDescuento && !c.isForceLocalValidation()) || c.isCoberturaForzada()) {
                if (getContext().getManager().getValidaOnline(tipoValorComprobante, entidad)) {
                    // Only a payment-method convenio with no local rule is still added, and only
                    // when online validation applies.
                    if (c.isFormaDePago() && !validaLocal) {
                        super.getContext().addConvenio(c);
                    }
                    super.addInfo("Sólo valida online");
                }
                continue;  // Toma solo los que requiere validación local
            }
            super.getContext().addConvenio(c);
        }

        // Tests the request's list, not the convenios added to the context.
        if (convenios.size() != 0) {
            super.setSiguientePaso(new PasoAfiliado());
        } else {
            super.setSiguientePaso(new PasoFinal());
        }
    }

    /**
     * Fills the flag only when it is still null. It is set to true only when the node exists and
     * its soloCubierto is TRUE; a missing node or flag gives false.
     */
    protected void fillSoloCubierto(OperacionValorAdapterConvenio ovaConvenio, Entidad entidad) {
        if (ovaConvenio.getSoloCubierto() == null) {
            final NodoPorEntidad nxeSoloCubierto = getContext().getManager().getNodoPorEntidadSoloCubierto(entidad);
            Boolean soloCubierto = nxeSoloCubierto != null ? nxeSoloCubierto.getSoloCubierto() : null;
            ovaConvenio.setSoloCubierto((soloCubierto != null && soloCubierto.booleanValue()));
        }
    }

    protected void fillNodoPorEntidad(Entidad entidad) {
        getContext().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(entidad), getContext().getNodoSesion());
    }


}
