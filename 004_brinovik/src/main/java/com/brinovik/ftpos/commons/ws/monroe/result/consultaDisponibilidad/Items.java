package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Items block of RespuestaConsultaDisponibilidadProducto: one ItemType per product asked for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemsType", propOrder = {
        "item"
})
public class Items {

    @XmlElement(name = "Item")
    protected List<Item> item;

    /**
     * The live list, never null; entries keep the order of the Item elements.
     */
    public List<Item> getItem() {
        if (item == null) {
            item = new ArrayList<Item>();
        }
        return this.item;
    }

}
