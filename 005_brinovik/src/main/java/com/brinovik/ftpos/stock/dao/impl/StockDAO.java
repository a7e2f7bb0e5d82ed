/*
 * Reads and changes a node's stock movements through Hibernate, using criteria lookups of current
 * movements, HQL counts and a mass reset, native SQL sums of reserved, active and pending stock
 * taken from valor and item_valor rows, and a call to the database function f_ajustar_stock. The
 * stock sums share one path: an operation type id is resolved to its value type, subtype, sign and
 * origin states, that result is cached per DAO instance, and the settings are written into the
 * summing query. Every query runs on the session factory's current session, so callers need one
 * bound to the running thread.
 */
package com.brinovik.ftpos.stock.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.stock.dao.IStockDAO;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

public class StockDAO extends BaseMutableDAOHibernate<Long, MovimientoStock> implements IStockDAO {

    private transient Logger logger = Logger.getLogger(StockDAO.class);

    /**
     * Maps an operation type id to its value type, subtype and state settings. computeIfAbsent
     * fills it once per id and per instance, and empty results are stored too, so configuration
     * changes made later are not seen by this instance.
     */
    private final Map<Long, List<SubtipoVsEstados>> subValueTypesAndStatesCache = new ConcurrentHashMap<>();

    @Override
    public Class<MovimientoStock> getPersistentClass() {
        return MovimientoStock.class;
    }

    /**
     * Current movements of one product in a node, filtered by the given deposits only when the
     * list is non-empty, and ordered by deposito.
     */
    @Override
    @Deprecated
    public List<MovimientoStock> getUltimoMovimientoActual(Nodo nodo, ProductoBase producto,
                                                           List<Short> depositos) {
        Criteria criteria = createCriteria();

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("nodo", nodo);
        map.put("producto", producto);
        map.put("actual", true);
        if (depositos != null && !depositos.isEmpty()) {
            map.put("deposito", depositos);
        }

        return this.list(this.addOrder(this.addMapFilters(criteria, map), "deposito", true));
    }

    @Override
    public Map<Long, List<MovimientoStock>> getUltimoMovimientoActual(Nodo nodo, List<ProductoBase> productos,
                                                                      List<Short> depositos) {

        // An empty or null product list returns an immutable empty map without running any query.
        if (productos == null || productos.isEmpty()) {
            return Collections.emptyMap();
        }

        Criteria criteria = createCriteria();

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("nodo", nodo);
        map.put("producto", productos);
        map.put("actual", true);
        if (depositos != null && !depositos.isEmpty()) {
            map.put("deposito", depositos);
        }

        // Sorting by producto and then deposito means each product's list below keeps its
        // movements in deposito order.
        List<MovimientoStock> resultList =
                this.list(this.addOrder(this.addOrder(this.addMapFilters(criteria, map), "producto", true), "deposito",
                          true));

        if (resultList != null && !resultList.isEmpty()) {
            Map<Long, List<MovimientoStock>> resultMap = new HashMap<Long, List<MovimientoStock>>();
            // Groups the rows by product id. Because the stream is sequential over an ordered
            // list, two rows of product 7 in deposits 1 and 2 end up as [dep 1, dep 2] under key
            // 7.
            resultList.stream().forEach(ms -> {
                List<MovimientoStock> list = resultMap.get(ms.getProducto().getId());
                if (list == null) {
                    list = new ArrayList<MovimientoStock>();
                    resultMap.put(ms.getProducto().getId(), list);
                }
                list.add(ms);
            });

            return resultMap;
        } else {
            return Collections.emptyMap();
        }

    }

    @Override
    public Long countProductosConStock(Nodo nodo) {
        Session session = sessionFactory.getCurrentSession();
        StringBuffer sql = new StringBuffer();
        // Counts distinct products whose current movement has a non-null, non-zero stockActual.
        sql.append("select count(distinct producto.id) from MovimientoStock");
        sql.append(" where nodo = :nodo");
        sql.append(" and actual is true");
        sql.append(" and (stockActual is not null and stockActual <> 0)");
        // Grouping by the single bound node yields at most one row, and no matching movement
        // yields no row, which the null check below turns into 0.
        sql.append(" group by nodo");
        Query hql = session.createQuery(sql.toString());
        hql.setEntity("nodo", nodo);
        Long result = (Long) hql.uniqueResult();
        if (result == null) {
            result = new Long(0);
        }
        return result;
    }

    @Override
    public Integer stockCeroMasivo(Nodo nodo, SegUsuario usuario) {
        Session session = sessionFactory.getCurrentSession();
        StringBuffer sqlNodoPorProducto = new StringBuffer();
        sqlNodoPorProducto.append("update NodoPorProducto");
        // coalesce turns a null observacion into '' before the timestamped note is appended, so
        // earlier notes are kept and a blank observation gets the note after one space.
        sqlNodoPorProducto.append(" set stock1=0, stock2=0, stock=null, observacion=coalesce(observacion, '') || ' ' || :observacion");
        sqlNodoPorProducto.append(" where nodo=:nodo");
        sqlNodoPorProducto.append(" and (stock1<>0 or stock2<>0 or stock is not null)");
        Query hqlNPP = session.createQuery(sqlNodoPorProducto.toString());
        hqlNPP.setEntity("nodo", nodo);
        String dateTime = ApplicationConfigurationsFormatters.formatDateTime(Calendar.getInstance().getTime());
        hqlNPP.setString("observacion", dateTime + ": Stock a Cero masivo. Usuario: " + usuario.getAlias());
        // This update count, the number of NodoPorProducto rows that had some stock, is what the
        // method returns, not the number of deleted movements.
        Integer productosStockCero = hqlNPP.executeUpdate();
        logger.info("Se llevaron a cero el Stock de " + productosStockCero + " productos");

        StringBuffer sqlUpStock = new StringBuffer();
        // Clears stockOrigen on all of the node's movements, and only after that does the next
        // step delete them.
        sqlUpStock.append("update MovimientoStock set stockOrigen = null");
        sqlUpStock.append(" where nodo=:nodo");
        Query hqlUpStock = session.createQuery(sqlUpStock.toString());
        hqlUpStock.setEntity("nodo", nodo);
        hqlUpStock.executeUpdate();

        // Removes every movement of the node, current or not, so after this call the node has no
        // stock history in MovimientoStock.
        StringBuffer sqlStock = new StringBuffer();
        sqlStock.append("delete from MovimientoStock");
        sqlStock.append(" where nodo=:nodo");
        Query hqlStock = session.createQuery(sqlStock.toString());
        hqlStock.setEntity("nodo", nodo);
        Integer stock = hqlStock.executeUpdate();
        logger.info("Se eliminaron de la tabla Stock " + stock + " registros");

        return productosStockCero;
    }

    @Override
    public List<ProductStockResult> computeReservedStock(Collection<Long> productIds,
                                                         Nodo node,
                                                         boolean includeBudget) {
        final List<Long> listOperationTypes = new ArrayList<>();
        // Reserved stock always uses the reserved configuration, and with includeBudget the budget
        // configuration is added. Two ids always send the call to the general CTE query, never the
        // single-type shortcut.
        listOperationTypes.add(TipoOperacion.ID_CFG_STOCK_RESERVADO);
        if (includeBudget) {
            listOperationTypes.add(TipoOperacion.ID_CFG_STOCK_RESERVADO_PRESUPUESTO);
        }
        return this.computeStockByOperationType(productIds, node, listOperationTypes);
    }

    @Override
    public List<ProductStockResult> computeStockActive(Collection<Long> productIds, Nodo node) {
        // Active orders are summed with the single active-orders configuration, so this call can
        // take the shortcut when that type has one subtype.
        return this.computeStockByOperationType(productIds, node,
                Arrays.asList(TipoOperacion.ID_CFG_STOCK_PEDIDOS_ACTIVOS));
    }

    private List<ProductStockResult> computeStockByOperationType(Collection<Long> productIds, Nodo node,
                                                                 Collection<Long> operationTypesIds) {
        // Missing products, node or operation types give an empty list, and no query is run.
        if (productIds == null || productIds.isEmpty()
            || node == null
            || operationTypesIds == null || operationTypesIds.isEmpty()) {
            return Collections.emptyList();
        }


        // Shortcut: one operation type whose configuration has exactly one subtype is summed by a
        // simpler query without the CTE. An unconfigured single type returns empty.
        if(operationTypesIds.size() == 1) {
            final Long operationTypeId = operationTypesIds.iterator().next();
            final List<SubtipoVsEstados> subtypesAndStates = findSubValueTypesAndStates(operationTypeId);

            if(subtypesAndStates == null || subtypesAndStates.isEmpty()) {
                return Collections.emptyList();
            }

            if(subtypesAndStates.size() == 1) {
                final SubtipoVsEstados subtypeAndStates = subtypesAndStates.get(0);
                return computeStockByUniqueOperationType(productIds, node, subtypeAndStates);
            }
        }

        // The ids are Long values rendered with String.valueOf, then joined into the IN lists of
        // the SQL text, e.g. products 3 and 9 become "3,9".
        String operationTypesList = operationTypesIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        String productsList = productIds.stream().map(String::valueOf).collect(Collectors.joining(","));

        // The CTE lists every (value type, subtype, origin state, sign) pair of the requested
        // operation types. A valor counts only when its own type, subtype and state equal one of
        // those pairs, and each item quantity is added for '+', subtracted for '-', or counted as
        // 0 otherwise, then summed per product.
        String sql = new StringBuilder()
                .append("WITH valores_y_estados AS (")
                .append("   SELECT tov.tipo_valor, ce.subtipo_valor, ce.estado_origen, tov.modificastock")
                .append("   FROM tipo_opera_valor tov")
                .append("     JOIN cambio_estado ce ON ce.tipo_operacion = tov.tipo_operacion")
                .append("   WHERE tov.tipo_operacion IN (").append(operationTypesList).append("))")
                .append(" SELECT")
                .append("   iv.producto \"productId\",")
                .append("   SUM(CASE ve.modificastock ")
                .append("     WHEN '+' THEN iv.cantidad")
                .append("     WHEN '-' THEN -iv.cantidad")
                .append("     ELSE 0.0 END) AS \"totalStock\"")
                .append(" FROM valor v")
                .append("   JOIN valores_y_estados ve ON (v.tipo_valor, v.subtipo_valor, v.estado)")
                .append("      = (ve.tipo_valor, ve.subtipo_valor, ve.estado_origen)")
                .append("   JOIN item_valor iv ON v.id = iv.valor")
                .append(" WHERE v.nodo_creacion = ").append(node.getId())
                .append("   AND iv.cantidad > 0")
                .append("   AND iv.producto in (")
                .append(productsList)
                .append(")")
                .append(" GROUP BY iv.producto;")
                .toString();


        final Session session = sessionFactory.getCurrentSession();
        Query query = session.createSQLQuery(sql);
        // aliasToBean fills ProductStockResult through its setters from the quoted column aliases
        // "productId" and "totalStock", so those aliases must keep that exact case. Products with
        // no matching item are absent from the list rather than listed with zero.
        query.setResultTransformer(Transformers.aliasToBean(ProductStockResult.class));
        return query.list();
    }


    @Override
    public List<ProductStockResult> computeStockPending(Collection<Long> productIds, Nodo node) {
        if (productIds == null || productIds.isEmpty()
                || node == null) {
            return Collections.emptyList();
        }

        // Pending reception must resolve to exactly one subtype configuration. Zero or several are
        // logged as errors and give an empty list.
        final Long idTipoOpSP = TipoOperacion.ID_CFG_STOCK_PEDIDOS_PENDIENTE_RECEPCION;
        final List<SubtipoVsEstados> subtypesAndStates = findSubValueTypesAndStates(idTipoOpSP);
        String sumContent;

        if(subtypesAndStates == null || subtypesAndStates.isEmpty()) {
            logger.error("No se puede calcular el stock pendiente. No se encontró un SubTipoValor para la operación " + idTipoOpSP);
            return Collections.emptyList();
        }
        if(subtypesAndStates.size() > 1) {
            logger.error("No se puede calcular el stock pendiente. Se detectó más de un SubTipoValor para la operación " + idTipoOpSP);
            return Collections.emptyList();
        }

        final SubtipoVsEstados cfg = subtypesAndStates.get(0);

        // Uses cantidad1 when it is set and falls back to cantidad otherwise. With cantidad1 null,
        // cantidad 5 and AUMENTA, the item adds +5, and with DISMINUYE it adds -5.
        if (TipoOperacion.AUMENTA.equals(cfg.modificastock)) {
            sumContent = "COALESCE(iv.cantidad1, iv.cantidad)";
        } else if (TipoOperacion.DISMINUYE.equals(cfg.modificastock)) {
            sumContent = "-COALESCE(iv.cantidad1, iv.cantidad)";
        } else {
            sumContent = "0.0";
        }

        String productsList = productIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        // The LEFT JOIN keeps items that have no item_valor_pedido row. Together with valor_remito
        // IS NULL, only items not yet tied to a remito count as pending.
        String sql = new StringBuilder()
                .append("SELECT")
                .append(" iv.producto \"productId\",")
                .append("   SUM(").append(sumContent).append(") AS \"totalStock\"")
                .append(" FROM valor v")
                .append("   JOIN item_valor iv ON v.id = iv.valor")
                .append("     LEFT JOIN item_valor_pedido ivp ON ivp.id = iv.id")
                .append(" WHERE v.nodo_creacion = ").append(node.getId())
                .append("   AND v.tipo_valor = ").append(cfg.idTipoValor)
                .append("   AND v.subtipo_valor = ").append(cfg.idSubTipoValor)
                .append("   AND v.estado IN (").append(cfg.estados).append(")")
                .append("   AND COALESCE(iv.cantidad1, iv.cantidad) > 0")
                .append("   AND iv.producto in (").append(productsList).append(")")
                .append("   AND ivp.valor_remito IS NULL")
                .append(" GROUP BY iv.producto;")
                .toString();

        final Session session = sessionFactory.getCurrentSession();
        Query query = session.createSQLQuery(sql);
        // Same alias-to-setter mapping as the other sums. Missing products are simply not in the
        // result.
        query.setResultTransformer(Transformers.aliasToBean(ProductStockResult.class));
        return query.list();
    }


    /**
     * Sums one value type and subtype over its comma-separated origin states, signed by the
     * configured modificastock, using item quantities greater than zero.
     */
    private List<ProductStockResult> computeStockByUniqueOperationType(Collection<Long> productIds,
                                                                       Nodo node,
                                                                       SubtipoVsEstados subtypeAndStates) {
        if (productIds == null || productIds.isEmpty()
                || node == null || subtypeAndStates == null) {
            return Collections.emptyList();
        }

        Short valueTypeId = subtypeAndStates.idTipoValor;
        Short valueSubTypeId = subtypeAndStates.idSubTipoValor;
        String modificastock = subtypeAndStates.modificastock;
        String stateIds = subtypeAndStates.estados;
        String sumContent;
        // The sign is fixed once for the whole query, since a single configuration has one
        // modificastock, and an unknown sign makes every sum 0.0.
        if (TipoOperacion.AUMENTA.equals(modificastock)) {
            sumContent = "iv.cantidad";
        } else if (TipoOperacion.DISMINUYE.equals(modificastock)) {
            sumContent = "-iv.cantidad";
        } else {
            sumContent = "0.0";
        }
        String productsList = productIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        String sql = new StringBuilder()
                .append("SELECT")
                .append(" iv.producto \"productId\",")
                .append("   SUM(").append(sumContent).append(") AS \"totalStock\"")
                .append(" FROM valor v")
                .append("   JOIN item_valor iv ON v.id = iv.valor")
                .append(" WHERE v.nodo_creacion = ").append(node.getId())
                .append("   AND v.tipo_valor = ").append(valueTypeId)
                .append("   AND v.subtipo_valor = ").append(valueSubTypeId)
                .append("   AND v.estado IN (").append(stateIds).append(")")
                .append("   AND iv.cantidad > 0")
                .append("   AND iv.producto in (").append(productsList).append(")")
                .append(" GROUP BY iv.producto;")
                .toString();

        final Session session = sessionFactory.getCurrentSession();
        Query query = session.createSQLQuery(sql);
        query.setResultTransformer(Transformers.aliasToBean(ProductStockResult.class));
        return query.list();
    }


    /**
     * A null id yields an empty list and is never put in the cache, since a ConcurrentHashMap key
     * cannot be null.
     */
    private List<SubtipoVsEstados> findSubValueTypesAndStates(Long operationTypeId) {
        if(operationTypeId == null) {
            return Collections.emptyList();
        }
        // The query runs only on the first lookup of each id. Later calls, from any thread, share
        // the same unmodifiable list.
        return this.subValueTypesAndStatesCache
                    .computeIfAbsent(operationTypeId, this::queryFindSubValueTypesAndStates);
    }


    private List<SubtipoVsEstados> queryFindSubValueTypesAndStates(Long operationTypeId) {
        // Each row is one (value type, subtype, sign) group, and string_agg joins its origin
        // states, e.g. states 1 and 3 give "1,3", which the summing queries insert into IN (...).
        String sql = new StringBuilder()
                .append("SELECT tov.tipo_valor \"idTipoValor\", ce.subtipo_valor \"idSubTipoValor\", tov.modificastock,")
                .append("   string_agg(CAST(ce.estado_origen AS varchar), ',') estados ")
                .append("FROM tipo_opera_valor tov ")
                .append("   JOIN subtipo_valor sv ON tov.tipo_valor = sv.tipo_valor ")
                .append("   JOIN cambio_estado ce ON ce.tipo_operacion = tov.tipo_operacion AND sv.id = ce.subtipo_valor ")
                .append("WHERE tov.tipo_operacion = ").append(operationTypeId).append(" ")
                .append("GROUP BY 1, 2, 3")
                .toString();

        final Session session = sessionFactory.getCurrentSession();
        // the ids come as the fields' Short, whatever integer type their columns have
        Query query = session.createSQLQuery(sql).addScalar("idTipoValor", StandardBasicTypes.SHORT)
                .addScalar("idSubTipoValor", StandardBasicTypes.SHORT).addScalar("modificastock").addScalar("estados");
        query.setResultTransformer(Transformers.aliasToBean(SubtipoVsEstados.class));
        // Made unmodifiable because the cache hands this same list to every later caller.
        return Collections.unmodifiableList(query.list());
    }


    @Override
    public Long ajustarStock(Nodo nodo, ProductoBase producto, Short deposito, BigDecimal ajusteStock,
                             SegUsuario usuario, Operacion operacion, ItemValor itemValor,
                             BigDecimal costo, BigDecimal precioVenta) {

        // Node, product, deposit, adjustment and user are required. The first one found null is
        // logged by name and the method returns null without touching the database.
        final Object[] params = new Object[]{nodo, producto, deposito, ajusteStock, usuario};
        final String[] paramNames = new String[]{"nodo", "producto", "deposito", "ajusteStock", "usuario"};
        for (int i = 0; i < params.length; i++) {
            if(params[i] == null) {
                logger.error("El parámetro " + paramNames[i] + " es obligatorio!");
                return null;
            }
        }

        // The database function f_ajustar_stock does the adjustment, and its single result value
        // is read below as the method's Long result.
        final String sql = "SELECT f_ajustar_stock(:idNodo, :idProducto, :deposito, "
                + ":ajusteStock,:idUsuario, :idOperacion, :idItemValor, :costo, :precioVenta)";

        final Session session = sessionFactory.getCurrentSession();
        final Query query = session.createSQLQuery(sql);
        // Node and user ids are narrowed to int with intValue, while product, operation and item
        // ids are sent as long.
        query.setInteger("idNodo", nodo.getId().intValue());
        query.setLong("idProducto", producto.getId());
        query.setShort("deposito", deposito);
        query.setBigDecimal("ajusteStock", ajusteStock);
        query.setInteger("idUsuario", usuario.getId().intValue());
        // Typed parameters so that a missing operacion/itemValor is sent as SQL NULL
        query.setParameter("idOperacion", operacion != null ? operacion.getId() : null, StandardBasicTypes.LONG);
        query.setParameter("idItemValor", itemValor != null ? itemValor.getId() : null, StandardBasicTypes.LONG);
        query.setBigDecimal("costo", costo);
        query.setBigDecimal("precioVenta", precioVenta);

        // The first column of the first row arrives as a BigInteger and is converted to long. No
        // row is logged and returns null.
        final List list = query.list();
        if(list != null && !list.isEmpty()) {
            return ((BigInteger) list.get(0)).longValue();
        } else {
            logger.error("Hubo algún problema y no se pudo crear el movimiento de stock.");
            return null;
        }
    }


    /**
     * Filled by aliasToBean through its fields, which have no setters. The unquoted aliases
     * modificastock and estados match these lowercase field names, and the id columns are forced
     * to Short by addScalar.
     */
    public static class SubtipoVsEstados {
        Short idTipoValor;
        Short idSubTipoValor;
        String modificastock;
        String estados;
    }
}
