/*
 * Manages traceable units, meaning a product plus GTIN, series, batch and expiry, by forwarding
 * queries to the entity DAO. The find-or-create methods return an existing match or build a new,
 * unsaved unit filled through CommonDataProvider. Node-scoped searches reject a null node before
 * querying. filtroFecha turns a dd/MM/yyyy or MM/yyyy text into a Calendar. It shares two static
 * date parsers, each guarded by its own lock.
 */
package com.brinovik.ftpos.impl.trazabilidad;

import com.brinovik.ftpos.domain.dao.trazabilidad.IUnidadTrazableDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

public class UnidadTrazableManager extends SimpleManager<UnidadTrazable>
        implements IUnidadTrazableManager {

    static final String FECHA_DAY_PATTERN = "ddMMyyyy";
    static final String FECHA_PATTERN = "MMyyyy";
    /**
     * SimpleDateFormat keeps mutable state while parsing, so these shared instances are used only
     * inside synchronized blocks on themselves.
     */
    static final DateFormat fechaDayFormat = new SimpleDateFormat(FECHA_DAY_PATTERN);
    static final DateFormat fechaFormat = new SimpleDateFormat(FECHA_PATTERN);

    static {
        // Strict parsing rejects impossible fields instead of rolling them over: a day 31 with
        // month 04, or month 13, throws ParseException rather than moving into the next month or
        // year.
        fechaDayFormat.setLenient(false);
        fechaFormat.setLenient(false);
    }

    public UnidadTrazableManager() {
        super(UnidadTrazable.class);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager#getUnidadesTrazablesPorProducto(com.brinovik.ftpos.gestion.producto.modelo.Producto,
     *      java.lang.String, java.util.Calendar, java.util.Collection)
     */
    @Override
    public List<UnidadTrazable> getUnidadesTrazablesPorProducto(Producto producto,
            String textoBusqueda, Calendar vencimiento, Collection<Nodo> nodos) {
        // Same query as getUnidadesTrazablesLotePorProducto with esLote and esVentas both false.
        return getUnidadTrazableDao().findUnidadesTrazablesPorProducto(producto, textoBusqueda,
                vencimiento, false, false, nodos);
    }

    /**
     * Obtiene el DAO de la entidad, ya casteado.
     * 
     * @return el IUnidadTrazableDAO.
     */
    public IUnidadTrazableDAO getUnidadTrazableDao() {
        // Casts the DAO held by the base manager. The injected DAO must implement
        // IUnidadTrazableDAO, or every call here fails with ClassCastException.
        return (IUnidadTrazableDAO) super.getDao();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager#findOrCreateUnidadTrazable(com.brinovik.ftpos.gestion.producto.modelo.Producto,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.util.Calendar, java.math.BigDecimal)
     */
    @Override
    public UnidadTrazable findOrCreateUnidadTrazable(Producto producto, String gtin, String serie, String lote,
            Calendar vencimiento, BigDecimal stock) {
        UnidadTrazable ut;

        // Case-insensitive match on all five keys, not limited to any node.
        List<UnidadTrazable> list = getUnidadTrazableDao().findIgnoreCaseByProductoGtinSerieLoteVencimiento(
                producto, gtin, serie, lote, vencimiento);
        if (list == null || list.isEmpty()) {
            // The new unit is only built and filled with common data; nothing here saves it.
            ut = new UnidadTrazable(producto, gtin, serie, lote, vencimiento, stock);

            CommonDataProvider.getInstance().setCommonData(ut);
        } else {
            ut = list.get(0);

            // A match tied to a different product is rejected, unless its stored GTIN is "-". In
            // that case the other product's unit is returned as is.
            if (!producto.getId().equals(ut.getProducto().getId())
                    && !"-".equals(ut.getGtin())) {
                throw new IllegalArgumentException("Ya existe una Unidad Trazable para el GTIN " + gtin
                        + " pero pertenece al producto: " + ut.getProducto().getDescripcion() + " y no a "
                        + producto.getDescripcion());
            }
        }

        return ut;
    }

    /**
     * {@inheritDoc}
     * @see com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager#findUnidadTrazableEnNodo(com.brinovik.ftpos.gestion.producto.modelo.Producto,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.util.Calendar, com.brinovik.ftweb.gestion.entidad.modelo.Nodo)
     */
    @Override
    public UnidadTrazable findUnidadTrazableEnNodo(Producto producto, String gtin, String serie, String lote,
            Calendar vencimiento, Nodo nodo) {
        // Checked first, so a null node throws IllegalArgumentException before any query runs.
        validarNodo(nodo);
        List<UnidadTrazable> list = getUnidadTrazableDao().findIgnoreCaseByProductoGtinSerieLoteVencimientoEnNodo(
                producto, gtin, serie, lote, vencimiento, nodo);
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager#findOrCreateUnidadTrazableEnNodo(com.brinovik.ftpos.gestion.producto.modelo.Producto,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.util.Calendar, java.math.BigDecimal, com.brinovik.ftweb.gestion.entidad.modelo.Nodo)
     */
    @Override
    public UnidadTrazable findOrCreateUnidadTrazableEnNodo(Producto producto, String gtin, String serie, String lote,
            Calendar vencimiento, BigDecimal stock, Nodo nodo) {
        // Delegates to the node-scoped search, so a null node throws here too. Only units found in
        // that node are reused.
        UnidadTrazable ut = findUnidadTrazableEnNodo(producto, gtin, serie, lote, vencimiento, nodo);
        if(ut != null) {
            return ut;
        }

        // Si no se encuentra ninguna creo una nueva
        ut = new UnidadTrazable(producto, gtin, serie, lote, vencimiento, stock);
        CommonDataProvider.getInstance().setCommonData(ut);
        // The new, unsaved unit records the node it was created in.
        ut.setNodoCreacion(nodo);
        return ut;
    }

    /**
     * Obtiene unidades trazables por un lista de números de lote, en el nodo especificado.
     * 
     * @param producto
     *            el {@link Producto} de referencia.
     * @param lotes
     *            una lista de Strings con los números de lote.
     * @param nodo
     *            el {@link Nodo} en el que se quiere buscar la unidad.
     * @return una lista de {@link UnidadTrazable}s.
     */
    @Override
    public List<UnidadTrazable> getUnidadesTrazablesPorLotesEnNodo(Producto producto, Collection<String> lotes,
            Nodo nodo) {
        // Validation comes before the empty check, so a null node throws even when lotes is empty.
        validarNodo(nodo);
        if (lotes == null || lotes.isEmpty()) {
            // A null or empty batch list returns a fresh empty list without querying.
            return new ArrayList<UnidadTrazable>();
        }
        return getUnidadTrazableDao().findIgnoreCaseByProductoLotesEnNodo(producto, lotes, nodo);
    }

    /**
     * Verifica que el nodo tenga un valor válido, y arroja una excepción en caso contrario.
     * 
     * @param nodo
     *            {@link Nodo} que se verificará.
     * 
     * @throws IllegalArgumentException
     *             si el nodo no es válido.
     */
    private static void validarNodo(Nodo nodo) throws IllegalArgumentException {
        if (nodo == null) {
            throw new IllegalArgumentException("La búsqueda de unidades trazables por nodo requiere un nodo.");
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager#getUnidadesTrazablesLotePorProducto(com.brinovik.ftpos.gestion.producto.modelo.Producto,
     *      java.lang.String, java.util.Calendar, boolean, boolean, java.util.Collection)
     */
    @Override
    public List<UnidadTrazable> getUnidadesTrazablesLotePorProducto(Producto producto, String textoBusqueda,
            Calendar vencimiento, boolean esLote, boolean esVentas, Collection<Nodo> nodos) {
        return getUnidadTrazableDao().findUnidadesTrazablesPorProducto(producto, textoBusqueda, vencimiento,
                esLote, esVentas, nodos);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager#getUnidadesTrazablesPorValor(com.brinovik.ftpos.valores.modelo.Valor,
     *      com.brinovik.ftweb.gestion.entidad.modelo.Nodo)
     */
    @Override
    public List<UnidadTrazable> getUnidadesTrazablesPorValor(Valor v, Nodo nodo) {
        return getUnidadTrazableDao().findUnidadesTrazablesPorValor(v, nodo);
    }
    
    /**
     * {@inheritDoc}
     * @see com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager#getCantidadUnidadesTrazablesPorProductos(java.util.List)
     */
    @Override
    public Long getCantidadUnidadesTrazablesPorProductos(List<Producto> productos) {
        return getUnidadTrazableDao().countUnidadesTrazablesPorProductos(productos);
    }
       
    
    /**
     * {@inheritDoc}
     * 
     * @see com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager#filtroFecha(java.lang.String)
     * 
     */
    @Override
    public Calendar filtroFecha(String filtroFecha) {

        // A new Calendar per call, starting at the current instant. setTime then replaces that
        // instant with the parsed date.
        Calendar date = GregorianCalendar.getInstance();
        
        // String.matches must match the whole input. The two patterns differ in length (10 versus
        // 7 characters), so at most one can apply.
        final String regexDDMMYYYY = "[0-9]{2}/[0-9]{2}/[0-9]{4}";
        final String regexMMYYYY = "[0-9]{2}/[0-9]{4}";

        if (filtroFecha.matches(regexDDMMYYYY)) {
            // The slashes are removed to fit the ddMMyyyy pattern. The result is that day at
            // midnight in the default time zone.
            String fecha = filtroFecha.replace("/", "");
            try {
                synchronized (fechaDayFormat) {
                    date.setTime(fechaDayFormat.parse(fecha));
                }
                return date;

            } catch (ParseException e) {
                // Input with the right shape but an impossible value, such as month 13, ends here
                // as null.
                return null;
            }
        } else {
            if (filtroFecha.matches(regexMMYYYY)) {
                String fecha = filtroFecha.replace("/", "");
                try {
                    synchronized (fechaFormat) {
                        // Parsing MMyyyy gives day 1 of that month at midnight.
                        date.setTime(fechaFormat.parse(fecha));
                    }

                    // Último día del mes indicado
                    date.set(Calendar.DAY_OF_MONTH,
                            date.getActualMaximum(Calendar.DAY_OF_MONTH));

                    return date;

                } catch (ParseException e) {
                    return null;
                }
            }
        }

        // Any text that fits neither pattern, including an empty string, gives null.
        return null;
    }

}
