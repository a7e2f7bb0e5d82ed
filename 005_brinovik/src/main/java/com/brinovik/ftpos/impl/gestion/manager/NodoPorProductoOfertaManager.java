/*
 * Returns the offers a supplier currently has for a product at a node, read from the product's own
 * getNodosPorProductoOferta set rather than from a query. The supplier filter runs once per
 * supplier, product and node key and its result is kept in a plain HashMap that this class only
 * adds to. The date filter in vigentes runs on every call, so cached lists still hold expired and
 * not yet started offers.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoOfertaManager;
import com.brinovik.ftweb.gestion.producto.ProveedorProductoNodoKey;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NodoPorProductoOfertaManager extends SimpleReadOnlyManager<NodoPorProductoOferta> implements INodoPorProductoOfertaManager<Producto> {

    /**
     * Entries hold the offers of the supplier for each key; whether an offer is currently valid
     * is checked again on every lookup.
     */
    private final Map<ProveedorProductoNodoKey<Producto>, List<NodoPorProductoOferta>> cache = new HashMap<>();

    public NodoPorProductoOfertaManager() {
        super(NodoPorProductoOferta.class);
    }

    @Override
    public List<NodoPorProductoOferta> findByProductoProveedor(Producto producto, Entidad proveedor, Nodo nodo) {
        ProveedorProductoNodoKey<Producto> ppnk = new ProveedorProductoNodoKey(proveedor, producto, nodo);

        List<NodoPorProductoOferta> ofertas;
        // containsKey is used instead of a null check, so a cached empty list counts as a hit and
        // the product is not scanned again.
        if (!cache.containsKey(ppnk)) {
            Set<NodoPorProductoOferta> todasLasOfertas = producto.getNodosPorProductoOferta();
            // A product with no offer set returns null and caches nothing, so the next call checks
            // the product again.
            if (todasLasOfertas == null) {
                return null;
            }
            ofertas = new ArrayList<>(todasLasOfertas.size());
            for (NodoPorProductoOferta npo : todasLasOfertas) {
                // Suppliers are compared with Entidad.equals; the node in the key takes no part in
                // the filtering.
                if (npo.getEntidad().equals(proveedor)) {
                    ofertas.add(npo);
                }
            }
            cache.put(ppnk, ofertas);
            return vigentes(ofertas);
        } else {
            ofertas = cache.get(ppnk);
            return vigentes(ofertas);
        }
    }

    private static List<NodoPorProductoOferta> vigentes(List<NodoPorProductoOferta> ofertas) {
        // Taken once so that every offer in the list is compared against the same instant.
        Calendar currentTimeStamp = Calendar.getInstance();
        List<NodoPorProductoOferta> resultado = new ArrayList<>(ofertas.size());
        for (NodoPorProductoOferta npo : ofertas) {
            // Keeps offers whose validity window includes now. Both ends
            // are inclusive, so an offer starting or ending exactly now still counts.
            if (npo.getInicio().compareTo(currentTimeStamp) <= 0
                    && currentTimeStamp.compareTo(npo.getFin()) <= 0) {
                resultado.add(npo);
            }
        }
        return resultado;
    }
}
