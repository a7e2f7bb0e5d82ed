package com.brinovik.ftpos.plugin.ventas.model;

import com.brinovik.ftpos.permisos.modelo.Acciones;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Glosario de otorgamiento de permisos dentro de una tanda de venta similar a la de un ticket
 * que conlleva ventas de mas de un tipo de operacion<br>
 * Por ejemplo un pedido de venta de contra entrega que tiene un producto que no tiene stock.
 * 
 */
public class PermisosDeTanda {

  /**
   * Only these actions are remembered for the whole batch. For any other action every product
   * stays pending and no grant is recorded.
   */
  private static final Set<Acciones> VALEN_PARA_LA_TANDA = Collections.unmodifiableSet(EnumSet.of(Acciones.VENTA_ROTA_STOCK, Acciones.VENTA_STOCK_NEGATIVO));
    /**
     * For each action, holds the product ids already granted in this batch. The set is created on
     * the first grant.
     */
    private final Map<Acciones, Set<Long>> otorgados = new EnumMap<Acciones, Set<Long>>(Acciones.class);
    
    /**
     * Recibe una coleccion de productos y la filtra por los productos aun no autorizados para la tanda dentro de una accion autorizable
     * @param permisos permisos de la tanda donde los productos que coincidan con lo solicitado no se devolveran
     * @param accion de que corresponden los productos concedidos
     * @param productos colleccion de productos a revisar
     * @return productos que todavia necesitan autorizacion para la accion de esa tanda
     */     
    public static Set<Long> pendientesDeAutorizar(PermisosDeTanda permisos, Acciones accion, Collection<Long> productos)
    {
        // The copy keeps the caller's order and drops duplicates. For example, productos [5, 7, 5]
        // with 7 already granted gives [5]. A null permisos returns every product.
        Set<Long> pendientes = new LinkedHashSet<Long>(productos);
        
        if (permisos != null && VALEN_PARA_LA_TANDA.contains(accion)) 
        {
            // quita los ya permitidos
            pendientes.removeAll(permisos.otorgados.getOrDefault(accion, Collections.<Long>emptySet()));
        }
        
        return pendientes;
    }
    
    /**
     * Para los permisos, las acciones y productos autorizados establece una registración de los mismos <br>
     * Si <code>concedido==false</code> no se hace nada
     * @param permisos permisos donde se registrara la concesion, si es nulo se desprecia la registracion 
     * @param accion de que corresponden los productos concedidos
     * @param productos colleccion de productos a revisar
     * @param concedido indica si se produjo la concesion del permiso
     * 
     * @see #pendientesDeAutorizar de utilidad previa para saber que productos estan pendientes de autorizacion 
     */
    public static void registrarConcesion(PermisosDeTanda permisos, Acciones accion, Collection<Long> productos, boolean concedido)
    {
        if (concedido && permisos != null && VALEN_PARA_LA_TANDA.contains(accion))
        {
            Set<Long> yaOtorgados = permisos.otorgados.get(accion);
            if (yaOtorgados == null)
            {
                yaOtorgados = new LinkedHashSet<Long>();
                permisos.otorgados.put(accion, yaOtorgados);
            }
            
            for (Long producto : productos) {
                // Null ids are skipped, so a null product passed to pendientesDeAutorizar is never
                // removed and always stays pending.
                if (producto!=null) yaOtorgados.add(producto);
            }
        }
    }
}
