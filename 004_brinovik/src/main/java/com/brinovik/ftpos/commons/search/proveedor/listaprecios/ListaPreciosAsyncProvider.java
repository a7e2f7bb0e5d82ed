/*
 * Loads the purchasing conditions of each supplier for one product and session node, and turns
 * each condition into a price-list grid row. search asks the node-group manager for the conditions
 * and maps them one by one through buildRow, keeping the manager's order. buildRow copies supplier
 * and list data, then either takes the item's cost as a direct purchase price or applies the
 * condition's policy, priority and any offer with its bundle or percentage discount. The preferred
 * list id passed in is handed to every row for highlighting.
 */
package com.brinovik.ftpos.commons.search.proveedor.listaprecios;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.compras.ItemCondicionProveedor;
import com.brinovik.ftweb.gestion.compras.ReglasCondicionesPreciosHelper;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

public class ListaPreciosAsyncProvider extends AsyncProvider<ListaPreciosSearchGridRow> {
    private final IProveedorManager proveedorManager;
    private final INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager;
    private final Producto producto;
    private final Nodo nodoSession;

    private final Long idListaPrecioPreferida;

    public ListaPreciosAsyncProvider(IProveedorManager proveedorManager, INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager,
            Producto producto, Nodo nodoSession, Long idListaPrecioPreferida) {
        this.proveedorManager = proveedorManager;
        this.nodoGrupoListaProveedorManager = nodoGrupoListaProveedorManager;
        this.producto = producto;
        this.nodoSession = nodoSession;
        this.idListaPrecioPreferida = idListaPrecioPreferida;
    }

    /**
     * Returns an empty list when the manager finds no conditions, and otherwise one row per
     * condition with no merging here.
     */
    public List<ListaPreciosSearchGridRow> search() {

        ArrayList<ListaPreciosSearchGridRow> result = new ArrayList<ListaPreciosSearchGridRow>();

        // true: discard rules without price
        List<ItemCondicionProveedor> list = nodoGrupoListaProveedorManager.findAllByProductoOneByProveedor(
                producto, nodoSession, true);

        for (ItemCondicionProveedor icp : list) {
            ListaPreciosSearchGridRow proveedorSearchGridRow = buildRow(icp);
            result.add(proveedorSearchGridRow);
        }

        return result;

    }

    private ListaPreciosSearchGridRow buildRow(ItemCondicionProveedor icp) {

        final ItemListaPrecio ilp = icp.getItemListaPrecio();
        final ListaPrecio listaPrecio = icp.getListaPrecio();
        final Entidad proveedor = icp.getProveedor();

        // Each row receives the preferred list id so its cell colour adapters can mark the
        // preferred list without reaching back to this provider.
        final ListaPreciosSearchGridRow row = new ListaPreciosSearchGridRow(this.idListaPrecioPreferida);

        // The row id is the supplier id, not the price list's id.
        row.setId(proveedor.getId());
        row.setNombreProveedor(proveedor.getNombreCorto());
        row.setProveedor(proveedor);
        row.setProvHabilitado(proveedor.isHabilitado());
        row.setListaPrecio(listaPrecio);

        row.setPrecioCosto(ilp.getPrecioCosto());
        row.setPrecioSugerido(ilp.getPrecioSugerido());

        NodoGrupoListaProveedor nglp = icp.getNodoGrupoListaProveedor();
        // With no node-group rule, the price is the item's cost, the type shows the cost policy
        // character, the priority shows "-", and no condition or offer fields are set.
        if (nglp == null) {
            // Precio directo
            row.setPrecioCompra(ilp.getPrecioCosto());
            row.setTipoPrecio(Character.toString(NodoGrupoListaProveedor.POLITICA_COMPRA_PRECIO_COSTO));
            row.setPrioridad("-");
            row.setPrecioBase(ilp.getPrecioCosto());
        } else {

            row.setPrecioCompra(icp.getPrecioCompra());
            row.setTipoPrecio(nglp.getPoliticaCompra().toString());
            row.setPrioridad( (nglp.getPrioridad() != null ) ? nglp.getPrioridad().toString(): "-" );
            // The cost policy bases the price on the item's cost, and any other policy on its
            // suggested price. This must be set before the offer block, which falls back to
            // row.getPrecioBase().
            final BigDecimal precioBase = (nglp.isPoliticaCompraCosto()) ? ilp.getPrecioCosto() : ilp.getPrecioSugerido();
            row.setPrecioBase(precioBase);
            row.setCondicion(nglp.getDescripcionCondicion());

            NodoPorProductoOferta nodoOferta = icp.getNodoOferta();
            if (nodoOferta != null) {
                row.setFinOferta(nodoOferta.getFin());
                row.setInicioOferta(nodoOferta.getInicio());
                row.setPlazo(nodoOferta.getPlazo().longValue());

                final BigDecimal porcentajeOferta = nodoOferta.getPorcentaje();
                row.setPorcentajeOferta(porcentajeOferta);

                String oferta = "";
                BigDecimal precioOferta = nodoOferta.getPrecio();
                // An offer price that is null, zero or negative is ignored, and the base price is
                // used instead.
                precioOferta = (precioOferta != null && precioOferta.compareTo(BigDecimal.ZERO) > 0) ?
                        precioOferta :
                        row.getPrecioBase();
                final BigDecimal bonificacion1 = nodoOferta.getBonificacion1();
                final BigDecimal bonificacion2 = nodoOferta.getBonificacion2();
                // The bundle discount wins over the percentage when both bonuses are positive:
                // with bonuses 3 and 2 on a price of 90, the label is "3X2" and the price is 90 /
                // 3 * 2 = 60. DECIMAL128 lets divisions such as 100 / 3 finish instead of throwing
                // on a non-terminating quotient.
                if (bonificacion1 != null && bonificacion1.compareTo(BigDecimal.ZERO) > 0 && bonificacion2 != null
                        && bonificacion2.compareTo(BigDecimal.ZERO) > 0) {
                    oferta = bonificacion1 + "X" + bonificacion2;
                    precioOferta = precioOferta.divide(bonificacion1, MathContext.DECIMAL128).multiply(bonificacion2);
                } else if (porcentajeOferta != null && porcentajeOferta.compareTo(BigDecimal.ZERO) > 0) {
                    oferta = "-" + porcentajeOferta + "%";
                    precioOferta = ReglasCondicionesPreciosHelper.aplicarDescuento(precioOferta, porcentajeOferta);
                }
                // With neither discount, the label stays empty and the offer price stays the offer
                // or base price.
                row.setCondicionOferta(oferta);
                row.setPrecioOferta(precioOferta);
                row.setUnidadesMinimasOferta(nodoOferta.getUnidadesMinimas());
            }
        }

        return row;
    }

    @Override
    protected IPaginableManager getManager() {
        return this.proveedorManager;
    }

    /**
     * Tells the base provider not to upper-case the filter text.
     */
    protected boolean isFilterTextUpperCased() {
        return false;
    }

}
