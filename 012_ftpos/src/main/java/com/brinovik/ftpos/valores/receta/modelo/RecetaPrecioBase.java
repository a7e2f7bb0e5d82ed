/*
 * A Receta whose property copy takes only an explicit list of names from the source. It does not
 * call the superclass copy, so Receta's own rules do not apply here, such as copying fechaEmision
 * only between two unsaved objects, and fechaEmision is not in the list.
 */
package com.brinovik.ftpos.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;

import java.util.Collection;

public class RecetaPrecioBase extends Receta {

    @Override
    public Collection<String> copyPropertiesFrom(BasicNodo source) {

        // Returns the names from this list that could not be copied. The list reaches beyond
        // Receta's own fields to inherited ones such as entidadHeavy, comprobante, estado and the
        // creation and modification fields.
        return this.copyPropertiesFrom(source, new String[] {
                "fechaVencimiento",
                "fechaTruncEmision",
                "observaciones",
                "codJerarquicoNodo",
                "esFiscal",
                "marcaEdicionX",
                "moneda",
                "entidadHeavy",
                "entidadThin",
                "entidadSecundariaHeavy",
                "entidadSecundariaThin",
                "tipoEnvio",
                "abonaCon",
                "tipoTratamiento",
                "numeroAutorizacion",
                "numeroAfiliado",
                "nombreAfiliado",
                "diasPostReceta",
                "montoTicket",
                "numeroMatricula",
                "nombreMedico",
                "tipoMatricula",
                "especialidad",
                "tipoReceta",
                "tipoAutorizacionReceta",
                "formaAutorizacionReceta",
                "fechaAutorizacion",
                "nodoCreacion",
                "fechaCreacion",
                "objUsuarioCreacion",
                "nodoModificacion",
                "fechaModificacion",
                "objUsuarioModificacion",
                "codificacion",
                "codigoExterno",
                "numeroRendicion",
                "numeroResumen",
                "anulacion",
                "estado",
                "comprobante",
                "orden"
        });
    }

}
