/*
 * Turns pending electronic-invoice events into preparation orders for a dispensing robot or a
 * printed preparation coupon. Active preparation rules for the session node are loaded and cached,
 * keeping only those whose validating entity uses this manager's format. Pending events are then
 * read, and in obtenerItemsContrato each invoice's products are matched against each
 * priority-ordered rule list: contract-by-product first, then contract-by-group. The matched items
 * are sorted and copied into a new Operacion keyed by the winning rule. Other helpers count coupon
 * copies, choose the robot exit, build and save in-memory robot stock loads, and write timing log
 * lines, sharing the two caches and the lazily built robot name.
 */
package com.brinovik.ftpos.commons.preparacion;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.contrato.manager.IContratoManager;
import com.brinovik.ftpos.contrato.manager.IContratoManager.AplicacionContrato;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.util.Profiler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Subclasses supply the three abstract keys. The filtered-rule cache, the barcode cache and
 * nombreRobot are per instance, so values derived from getTipo() and getIdTipoFormato() are
 * computed once per instance and reused.
 */
public abstract class AbstractPreparacionManager implements IPreparacionManager {

  protected final Logger logger = Logger.getLogger(getClass());

  /**
   * Filled only by findCachedProductListByBarcode and keyed by the raw barcode text. The expiry
   * argument is 600000 (10 * 60 * 1000).
   */
  private final ExpirableCache<String, List<Producto>> cacheProductsByBarcode = new ExpirableCache<>(
      10 * 60 * 1000);
  /**
   * Keyed by getTipo() alone. The cached list is the same object that every caller of
   * buscarReglasFiltradas receives, so callers must not modify it.
   */
  private final ExpirableCache<Short, List<ReglaPreparacion>> cacheReglasFiltradas = new ExpirableCache<>(
      10 * 60 * 1000);

  @Autowired
  protected ICoreManager coreManager;
  @Autowired
  protected ILocalSession localSession;
  @Autowired
  protected IBasicManager<FacturaElectronica> facturaElectronicaManager;
  @Autowired
  private IContratoManager contratoManager;
  @Autowired
  protected IBasicReadOnlyManager<ReglaPreparacion> reglaPreparacionManager;

  /**
   * Used three ways: as the rule type when querying rules, as codigoMotorDeEventos when querying
   * pending events, and as the rule cache key.
   */
  protected abstract Short getTipo();

  /**
   * When this returns null, obtenerPendientesParaPuestoActual skips the second query and returns
   * only regular events.
   */
  protected abstract Short getTipoDevolucion();

  /**
   * Compared with the format of the validating entity's node record. When it is null,
   * aplicaEnteValidador rejects every rule and getNombreRobot returns the coupon name.
   */
  protected abstract Long getIdTipoFormato();

  /**
   * On a cache miss, queries the ACTIVE rules of this type created at the session node, then keeps
   * only those whose validating entity passes aplicaEnteValidador. The result is cached even when
   * empty, so an empty list is not re-queried until the entry expires.
   */
  public List<ReglaPreparacion> buscarReglasFiltradas() {
    Short tipoRegla = this.getTipo();
    List<ReglaPreparacion> reglasFiltradas = this.cacheReglasFiltradas.get(tipoRegla);
    if (reglasFiltradas == null) {
      List<ReglaPreparacion> reglasPreparacion = this.reglaPreparacionManager
          .find(
              this.reglaPreparacionManager.map("nodoCreacion",
                  this.coreManager.getNodoManager().getNodoSesion(), "tipo", tipoRegla, "estado.id",
                  Estado.ACTIVO));
      // Pre-sized to the unfiltered count, which is the largest size the filtered list can reach.
      reglasFiltradas = new ArrayList<>(reglasPreparacion.size());
      for (ReglaPreparacion regla : reglasPreparacion) {
        if (this.aplicaEnteValidador(regla.getEnteValidador())) {
          reglasFiltradas.add(regla);
        }
      }
      this.cacheReglasFiltradas.put(tipoRegla, reglasFiltradas);
    }
    return reglasFiltradas;
  }

  /**
   * Returns true only when a node-by-entity record exists for the entity at the session node, that
   * record has a format, this manager has a format id, and the two ids are equal. Any missing
   * piece yields false.
   */
  protected boolean aplicaEnteValidador(EnteValidador enteValidador) {
    NodoPorEntidad nxEV = this.coreManager.getGenericEntidadManager().getNodoPorEntidadManager()
        .findByNode(enteValidador, this.coreManager.getNodoManager().getNodoSesion());
    return (nxEV != null && nxEV.getTipoFormato() != null && this.getIdTipoFormato() != null
        && nxEV.getTipoFormato().getId().equals(this.getIdTipoFormato()));
  }

  @Override
  public Boolean existeReglaActiva() {
    List<ReglaPreparacion> reglasFiltradas = this.buscarReglasFiltradas();
    if (reglasFiltradas == null || reglasFiltradas.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Returns events in state "A" of this manager's type for the session node, with no filter on the
   * sales point.
   */
  public List<FacturaElectronica> obtenerPendientes() {
    /*
       * Traigo desde la base de datos, todos los procesos pendientes, independientemente del PVE actual
     */
    List<FacturaElectronica> listPendientesFE = this.facturaElectronicaManager
        .find(
            this.facturaElectronicaManager.map("nodoCreacion",
                this.localSession.getNodoSesion(), "codigoMotorDeEventos", this.getTipo(), "estado",
                "A"));
    return listPendientesFE;
  }

  /**
   * Same query as obtenerPendientes, but restricted to the current sales point. Callers must
   * handle null: any Throwable, including one thrown by the return-event query, is logged and null
   * is returned instead of an empty list.
   */
  public List<FacturaElectronica> obtenerPendientesParaPuestoActual() {
    final List<FacturaElectronica> listPendientesFE;

    try {
      listPendientesFE = this.facturaElectronicaManager
          .find(this.facturaElectronicaManager.map("nodoCreacion",
              this.localSession.getNodoSesion(), "codigoMotorDeEventos",
              this.getTipo(),
              "estado", "A",
              "operacionValor.operacion.puestoVenta",
              this.localSession.getPuestoVenta()));
      if (this.getTipoDevolucion() != null) {

        final List<FacturaElectronica> listPendientesDevolucion = this.facturaElectronicaManager
            .find(this.facturaElectronicaManager.map("nodoCreacion",
                this.localSession.getNodoSesion(), "codigoMotorDeEventos",
                this.getTipoDevolucion(),
                "estado", "A",
                "operacionValor.operacion.puestoVenta",
                this.localSession.getPuestoVenta()));
        if (!listPendientesDevolucion.isEmpty()) {
          // The return events are appended after the regular ones, so the result lists all regular
          // events first and then all return events.
          listPendientesFE.addAll(listPendientesDevolucion);
        }
      }
    } catch (Throwable t) {
      this.logger.error("Error obteniendo los eventos pendientes de preparación para el puesto actual", t);
      return null;
    }
    return listPendientesFE;
  }

  /**
   * For each rule list in mapReglas, rules whose condition fails are dropped. Each product is then
   * tried against the remaining rules in list order, first by product contract and then by group
   * contract. The first rule to accept any product becomes the winner, and every product selected
   * in that list goes into the winner's operation, even products accepted by a later rule.
   * Example: list [R1 with contract C1, R2 without contract]; if C1 is AUSENTE for P, R2 takes P
   * and becomes the winner; if C1 then approves Q, Q is still added under R2. The caller's
   * processed lists and the invoice items themselves are changed.
   */
  public Map<ReglaPreparacion, Operacion> obtenerItemsContrato(FacturaElectronica facturaElectronica,
      List<Producto> productosYaProcesados,
      List<ItemProducto> itemProductosYaProcesados,
      Map<Object, List<ReglaPreparacion>> mapReglas) {
    this.logger.info("obteniendo items contrato ...");
    final Map<ReglaPreparacion, Operacion> operacionReglaGanadora = new HashMap<>();
    final List<ItemValor> ivList = new ArrayList<>();
    final OperacionValor ov = (OperacionValor) facturaElectronica.getOperacionValor();
    // The value, its items, its cancellation and its print device are initialized before the items
    // are read and copied below.
    this.initializeValor(ov);
    // A separate list of the same item objects, so quantity changes made later in
    // filtrarYOrdenarItems act on the invoice's own items.
    ivList.addAll(ov.getValor().getItemsValor());

    List<Producto> productos = null;
    // With no item-level tracking list, products are de-duplicated against productosYaProcesados.
    // Otherwise they are tracked by (item id, product id) pairs, and the caller's pair list is
    // filled immediately.
    if (itemProductosYaProcesados == null) {
      productos = this.obtenerProductosNoProcesados(ivList, productosYaProcesados);
    } else {
      productos = this.obtenerProductosNoProcesadosIV(ivList, itemProductosYaProcesados);
    }

    // productos and grupos are computed once for all rule lists. Additions made below to
    // productosYaProcesados therefore only affect later calls, not later lists in this loop.
    final List<Grupo> grupos = this.obtenerGrupos(productos);
    // The operation's operacionesValor must be initialized before obtenerReglasAplicaCondicion
    // iterates over them.
    this.coreManager.getOperacionManager().initialize(ov.getOperacion(),
        ov.getOperacion().getOperacionesValor());

    for (List<ReglaPreparacion> reglas : mapReglas.values()) {
      final List<Producto> productosSel = new ArrayList<>();
      List<ReglaPreparacion> reglasAplicaCondicion = this.obtenerReglasAplicaCondicion(reglas,
          ov.getOperacion());
      final List<Contrato> contratos = this.obtenerContratos(reglasAplicaCondicion);
      final Map<Long, List<ContratoGrupo>> mapContratoGrupo = this.obtenerContratoGrupoMap(contratos,
          grupos);
      ReglaPreparacion reglaGanadora = null;
      final Map<Long, List<ContratoProducto>> mapContratoProducto = this
          .obtenerContratosMap(contratos, productos);
      // The label lets the group phase skip straight to the next product once a verdict is
      // reached.
      siguienteProducto:
      for (Producto producto : productos) {
        boolean encontro = false;
        AplicacionContrato resultado = AplicacionContrato.AUSENTE;
        for (ReglaPreparacion reglaPreparacion : reglasAplicaCondicion) {
          // A rule without a contract accepts any product. Because of the break, rules after it
          // are never consulted for this product and the group phase is skipped.
          if (reglaPreparacion.getContrato() == null) {
            if (reglaGanadora == null) {
              reglaGanadora = reglaPreparacion;
            }
            productosSel.add(producto);
            encontro = true;
            break;
          }
          // AUSENTE means the contract says nothing about this product, so the next rule is tried.
          resultado = this.buscaCoincidenciaContratoProducto(producto,
              reglaPreparacion.getContrato(), mapContratoProducto);
          if (resultado.equals(AplicacionContrato.APRUEBA)) {
            if (reglaGanadora == null) {
              reglaGanadora = reglaPreparacion;
            }
            productosSel.add(producto);
            encontro = true;
            break;
          }
          // A rejection is final for this product: no later rule and no group contract is
          // consulted.
          if (resultado.equals(AplicacionContrato.RECHAZA)) {
            encontro = true;
            break;
          }
        }
        // Reached only when every rule answered AUSENTE at product level. That also means no rule
        // without a contract was reached, so every contract seen here is non-null.
        if (!encontro) {
          for (final ReglaPreparacion reglaPreparacion : reglasAplicaCondicion) {
            resultado = this.buscaCoincidenciaContratoGrupo(producto,
                reglaPreparacion.getContrato(), mapContratoGrupo);
            if (resultado.equals(AplicacionContrato.APRUEBA)) {
              if (reglaGanadora == null) {
                reglaGanadora = reglaPreparacion;
              }
              encontro = true;
              productosSel.add(producto);
              continue siguienteProducto;
            }
            if (resultado.equals(AplicacionContrato.RECHAZA)) {
              encontro = true;
              continue siguienteProducto;
            }
          }
        }
      }
      // If nothing was selected, reglaGanadora is still null, but ordenarProductos returns an
      // empty list before it reads the rule.
      final List<Producto> productosOrdenados = this.ordenarProductos(productosSel, reglaGanadora);
      final List<ItemValor> itemsOrdenados = this.filtrarYOrdenarItems(productosOrdenados, ivList);
      // An operation is created, and the products are marked as processed, only when at least one
      // item keeps a positive remaining quantity.
      if (itemsOrdenados != null && itemsOrdenados.size() > 0) {
        productosYaProcesados.addAll(productosOrdenados);
        operacionReglaGanadora.put(reglaGanadora,
            this.crearOperacion(ov, productosOrdenados, itemsOrdenados));
      }
    }
    return operacionReglaGanadora;
  }

  /**
   * Rules without a condition always pass. For a rule with a condition, the primary, secondary and
   * tertiary entities of every value in the operation are set first, because
   * CondicionHelper.getEntidadesOperacion reads them. This is repeated for each conditional rule.
   */
  private List<ReglaPreparacion> obtenerReglasAplicaCondicion(
      List<ReglaPreparacion> reglasPreparacion, Operacion operacion) {
    List<ReglaPreparacion> reglasAplicaCondicion = new ArrayList<ReglaPreparacion>();
    for (ReglaPreparacion rp : reglasPreparacion) {
      Condicion condicion = rp.getCondicion();
      if (condicion == null) {
        reglasAplicaCondicion.add(rp);
      } else {
        for (OperacionValor ov : operacion.getOperacionesValor()) {
          this.coreManager.getGenericEntidadManager().setEntidadValor(ov.getValor(),
              ov.getValor().getEntidad());
          if (ov.getValor().getEntidadSecundaria() != null) {
            this.coreManager.getGenericEntidadManager().setEntidadSecundariaValor(ov.getValor(),
                ov.getValor().getEntidadSecundaria());
          }
          if (ov.getValor().getEntidadTerciaria() != null) {
            this.coreManager.getGenericEntidadManager().setEntidadTerciariaValor(ov.getValor(),
                ov.getValor().getEntidadTerciaria());
          }
        }
        List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacion);
        boolean valido = CondicionHelper.validaCondicion(condicion,
            Parametro.getManagerInstance(),
            entidadesOperacion,
            operacion, null, (IBasicReadOnlyManager) this.coreManager.getNodoManager());
        if (valido) {
          reglasAplicaCondicion.add(rp);
        }
      }
    }
    return reglasAplicaCondicion;
  }

  /**
   * Map keyed by contract id. buscaCoincidenciaContratoGrupo looks entries up by each rule's
   * contract id.
   */
  protected Map<Long, List<ContratoGrupo>> obtenerContratoGrupoMap(List<Contrato> contratos,
      List<Grupo> grupos) {
    return this.contratoManager.getMapContratoGrupo(contratos, grupos);
  }

  /**
   * Map keyed by contract id. buscaCoincidenciaContratoProducto looks entries up by each rule's
   * contract id.
   */
  protected Map<Long, List<ContratoProducto>> obtenerContratosMap(List<Contrato> contratos,
      List<Producto> productos) {
    return this.contratoManager.getMapContratoProducto(contratos, productos);
  }

  /**
   * Builds a new operation with a fresh value of the source value's type, ordered "1". It takes
   * its operation type and sales point from the source operation, then copies the listed audit
   * fields from the source operation and the listed header fields from the source value into the
   * new voucher. Items are copied last, and only the filtered and sorted ones.
   */
  protected Operacion crearOperacion(OperacionValor ov, List<Producto> productosOrdenados,
      List<ItemValor> itemsOrdenados) {
    // The source value is fully initialized before its properties are copied below.
    this.coreManager.getValorManager().initializeAll(ov.getValor(), true, true);
    final Operacion operacion = new Operacion();
    operacion.addOperacionValor(this.coreManager.getValorManager().crearValor(ov.getValor().getTipoValor()), true);
    operacion.getComprobante().setOrden("1");

    this.coreManager.getOperacionManager().initialize(ov.getOperacion(),
        ov.getOperacion().getOperacionesValor());
    operacion.setTipoOperacion(ov.getOperacion().getTipoOperacion());
    CommonDataProvider.getInstance().setCommonData(operacion);
    CommonDataProvider.getInstance().setCommonData(operacion.getComprobante());

    // The sales point is initialized before it is assigned to the new operation.
    this.coreManager.getOperacionManager().initialize(ov.getOperacion(),
        ov.getOperacion().getPuestoVenta());
    operacion.setPuestoVenta(ov.getOperacion().getPuestoVenta());
    // copio las propiedades basicas de la operacion
    operacion.copyPropertiesFrom(ov.getOperacion(), new String[]{
        "objUsuarioCreacion",
        "fechaCreacion",
        "objUsuarioModificacion",
        "fechaModificacion"
    });
    // copio las propiedades basicas del valor
    operacion.getComprobante().copyPropertiesFrom(ov.getValor(), new String[]{
        "fechaVencimiento",
        "fechaTruncEmision",
        "observaciones",
        "montoPrincipal",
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
        "codificacion",
        "anulacion",
        "estado",
        "estadoOrigen",
        "estadoDestino"
    });

    // Only itemsOrdenados are copied, so items with no remaining quantity and products not
    // selected are left out.
    this.coreManager.getOperacionManager().copiarItems(operacion.getComprobante(), itemsOrdenados,
        false,
        false);
    return operacion;
  }

  /**
   * Returns null, not an empty list, when there are no products, which is why the caller checks
   * for null. Output follows product order; within one product, items keep their order in ivList.
   */
  protected List<ItemValor> filtrarYOrdenarItems(List<Producto> productosOrdenados,
      List<ItemValor> ivList) {
    if (productosOrdenados == null || productosOrdenados.isEmpty()) {
      return null;
    }
    final Map<Long, List<ItemValorRelacion>> listIVROrigen = this.coreManager.getItemValorManager()
        .findItemsValorRelacionOrigen(ivList);
    final List<ItemValor> itemsOrdenados = new ArrayList<>();
    for (Producto producto : productosOrdenados) {
      for (ItemValor item : ivList) {
        if (producto.equals(item.getProducto())) {
          final BigDecimal cantidadItemOrdenado = this.calcularCantidad(item, listIVROrigen);
          if (BigDecimalUtils.biggerThan(cantidadItemOrdenado, BigDecimal.ZERO)) {
            // These are the invoice's own item objects. Their quantity is overwritten with the
            // remaining amount and their occurrence number is cleared before they are copied.
            item.setCantidad(cantidadItemOrdenado);
            item.setNumeroOcurrencia(null);
            itemsOrdenados.add(item);
          }
        }
      }
    }
    return itemsOrdenados;
  }

  /**
   * Remaining quantity equals quantity minus the amount already in a voucher, minus every sales
   * delivery-note relation; relations of other types are ignored. Example: quantity 5, in voucher
   * 1, delivery notes of 2 and 3, plus one relation of another type for 4, gives 5 - 1 - 2 - 3 =
   * -1, which is floored to 0, so the item is dropped.
   */
  protected BigDecimal calcularCantidad(ItemValor item,
      Map<Long, List<ItemValorRelacion>> mapIVROrigen) {
    BigDecimal cantidad = item.getCantidad()
        .subtract(BigDecimalUtils.nullValue(item.getCantidadEnVale()));
    final List<ItemValorRelacion> itemsOrigen = mapIVROrigen.get(item.getId());
    if (itemsOrigen != null && !itemsOrigen.isEmpty()) {
      for (ItemValorRelacion ivr : itemsOrigen) {
        if (ivr.getTipoRelacionItem().getId().equals(TipoRelacionItem.ID_REMITO_VENTA)) {
          cantidad = cantidad.subtract(ivr.getCantidad());
        }
      }
    }
    return BigDecimalUtils.biggerOrEquals(cantidad, BigDecimal.ZERO) ? cantidad : BigDecimal.ZERO;
  }

  /**
   * Sorts by the group names of up to three group types from the winning rule, case-insensitively
   * and with products lacking that group last, then by product name, with a null name treated as
   * "". Example: groups "b", "A" and none sort as "A", "b", none. A null first group type makes
   * that key null for every product, so it has no effect on the order.
   */
  private List<Producto> ordenarProductos(List<Producto> productosSel, ReglaPreparacion orden) {
    if (productosSel == null || productosSel.isEmpty()) {
      return Collections.emptyList();
    }
    Comparator<Producto> comparator = Comparator.comparing((Producto p) -> this.getNombreGrupoPorTipo(p, orden.getTipoGrupo1()), Comparator.nullsLast(String::compareToIgnoreCase));

    if (orden.getTipoGrupo2() != null) {
      comparator = comparator.thenComparing((Producto p) -> this.getNombreGrupoPorTipo(p, orden.getTipoGrupo2()), Comparator.nullsLast(String::compareToIgnoreCase));
    }

    if (orden.getTipoGrupo3() != null) {
      comparator = comparator.thenComparing((Producto p) -> this.getNombreGrupoPorTipo(p, orden.getTipoGrupo3()), Comparator.nullsLast(String::compareToIgnoreCase));
    }
    comparator = comparator.thenComparing((Producto p) -> Optional.ofNullable(p.getNombre()).orElse(""), String::compareToIgnoreCase);

    return productosSel.stream().sorted(comparator).collect(Collectors.toList());
  }

  /**
   * Returns the first non-null name among the product's groups of the given type. It returns null
   * when the product, the type or the group list is null, or when no group matches.
   */
  private String getNombreGrupoPorTipo(Producto producto, TipoGrupo tipoGrupo) {
    if (producto == null || tipoGrupo == null) {
      return null;
    }
    if (producto.getGrupos() == null) {
      return null;
    }
    return producto.getGrupos().stream().filter(grupo -> tipoGrupo.equals(grupo.getTipoGrupo())).map(AbstractGrupo::getNombre).filter(Objects::nonNull).findFirst().orElse(null);
  }

  /**
   * A rule without a contract approves. Otherwise the lookup by contract id may return null, and
   * that null is passed to the contract manager unchanged.
   */
  private AplicacionContrato buscaCoincidenciaContratoGrupo(Producto producto, Contrato contrato,
      Map<Long, List<ContratoGrupo>> mapCG) {
    if (contrato == null) {
      return AplicacionContrato.APRUEBA;
    }
    List<ContratoGrupo> listContratoGrupo = mapCG.get(contrato.getId());
    return this.contratoManager.aplicaContratoGrupo(producto, listContratoGrupo);
  }

  /**
   * A rule without a contract approves. Otherwise the lookup by contract id may return null, and
   * that null is passed to the contract manager unchanged.
   */
  private AplicacionContrato buscaCoincidenciaContratoProducto(Producto producto, Contrato contrato,
      Map<Long, List<ContratoProducto>> mapCP) {
    if (contrato == null) {
      return AplicacionContrato.APRUEBA;
    }
    List<ContratoProducto> listContratoProducto = mapCP.get(contrato.getId());
    return this.contratoManager.aplicaContratoProducto(producto, listContratoProducto);
  }

  /**
   * fillProductos must run first, because getGruposYaCargados only reads groups already loaded
   * into the products.
   */
  protected List<Grupo> obtenerGrupos(List<Producto> productos) {
    final ProductoResultado resultado = ProductoResultado.crear().conGrupos();
    this.coreManager.getItemValorManager().getProductoManager().fillProductos(
        this.coreManager.getNodoManager().getNodoSesion(), productos, resultado);
    List<Grupo> grupos = this.coreManager.getItemValorManager().getProductoManager()
        .getGruposYaCargados(productos);
    return grupos;
  }

  /**
   * Distinct contracts, in the rules' priority order. Rules without a contract contribute nothing,
   * and duplicates are detected with equals.
   */
  private List<Contrato> obtenerContratos(List<ReglaPreparacion> reglas) {
    List<Contrato> contratos = new ArrayList<>();
    for (ReglaPreparacion regla : reglas) {
      if (regla.getContrato() != null && !contratos.contains(regla.getContrato())) {
        contratos.add(regla.getContrato());
      }
    }
    return contratos;
  }

  /**
   * Groups rules by print type and sorts each group by priority. Rules with no print type are left
   * out. The map is a HashMap, so the order in which callers visit the groups is not defined.
   */
  protected Map<Object, List<ReglaPreparacion>> obtenerReglasOrdenPrioridadPorTipoImpresion() {
    List<ReglaPreparacion> reglasFiltradas = this.buscarReglasFiltradas();
    Map<Object, List<ReglaPreparacion>> tiposImpresionReglas = new HashMap<>();
    for (ReglaPreparacion regla : reglasFiltradas) {
      if (regla.getTipoImpresion() != null) {
        if (!tiposImpresionReglas.containsKey(regla.getTipoImpresion())) {
          tiposImpresionReglas.put(regla.getTipoImpresion(), new ArrayList<ReglaPreparacion>());
        }
        tiposImpresionReglas.get(regla.getTipoImpresion()).add(regla);
      }
    }
    this.ordenarListasPorPrioridad(tiposImpresionReglas);
    return tiposImpresionReglas;
  }

  /**
   * Groups rules by validating entity and sorts each group by priority. Rules with no validating
   * entity are left out. As a HashMap, the group order is not defined, and the time taken is
   * logged through the profiler.
   */
  protected Map<Object, List<ReglaPreparacion>> obtenerReglasOrdenPrioridadPorEnteValidador() {
    final String task = Profiler.start(
        "Obtener reglas por ente validador priorizadas (usa cache)");
    List<ReglaPreparacion> reglasFiltradas = this.buscarReglasFiltradas();
    Map<Object, List<ReglaPreparacion>> entesValidadoresReglas = new HashMap<>();
    for (ReglaPreparacion regla : reglasFiltradas) {
      if (regla.getEnteValidador() != null) {
        if (!entesValidadoresReglas.containsKey(regla.getEnteValidador())) {
          entesValidadoresReglas
              .put(regla.getEnteValidador(), new ArrayList<ReglaPreparacion>());
        }
        entesValidadoresReglas.get(regla.getEnteValidador()).add(regla);
      }
    }
    this.ordenarListasPorPrioridad(entesValidadoresReglas);
    final long time = Profiler.endLog(task);
    this.logger.info(this.armarLogMidiendoTiempos(
        "obtener reglas por ente validador priorizadas (usa cache)", time));
    return entesValidadoresReglas;
  }

  /**
   * Ascending priority. Collections.sort is stable, so rules with equal priority keep the order
   * the query returned.
   */
  private void ordenarListasPorPrioridad(Map<Object, List<ReglaPreparacion>> tiposImpresionReglas) {
    for (List<ReglaPreparacion> reglas : tiposImpresionReglas.values()) {
      Collections.sort(reglas, Comparator.comparing(ReglaPreparacion::getPrioridad));
    }
  }

  /**
   * Default only logs a warning and never calls the callback; subclasses that support stock
   * requests override it.
   */
  @Override
  public void pedirStockTotal(IStockCallback callback) {
    logger.warn("Solicitud de Stock Total no implementada para este robot.");
    // No hacer nada implicitamente
  }

  /**
   * Default does nothing; subclasses override it to send the preparation.
   */
  @Override
  public void emitirPreparacion(List<FacturaElectronica> registrosPreparacionPendientes,
      List<Producto> productosYaProcesados,
      List<ItemProducto> itemProductosYaProcesados) {
    //Metodo no implementado, por defecto no hay nada que hacer
  }

  /**
   * Each item with a product yields an (item id, product id) pair. A new pair is recorded in the
   * caller's list at once, and its product is added only once. A product is therefore included if
   * any of its items is new, and items without a product are skipped.
   */
  private List<Producto> obtenerProductosNoProcesadosIV(List<ItemValor> ivList,
      List<ItemProducto> itemProductosYaProcesados) {
    List<Producto> productos = new ArrayList<>();
    ItemProducto pyp;
    for (ItemValor iv : ivList) {
      if (iv.getProducto() != null) {
        pyp = new ItemProducto(iv.getId(), iv.getProducto().getId());
        if (!pyp.existe(itemProductosYaProcesados)) {
          itemProductosYaProcesados.add(pyp);
          if (!productos.contains(iv.getProducto())) {
            productos.add(iv.getProducto());
          }
        }
      }
    }
    return productos;
  }

  /**
   * Distinct products from the items that are not yet in productosYaProcesados. Items without a
   * product are skipped, and the caller's list is not changed.
   */
  private List<Producto> obtenerProductosNoProcesados(List<ItemValor> ivList,
      List<Producto> productosYaProcesados) {
    List<Producto> productos = new ArrayList<>();
    for (ItemValor iv : ivList) {
      if (iv.getProducto() != null && !productosYaProcesados.contains(iv.getProducto())
          && !productos.contains(iv.getProducto())) {
        productos.add(iv.getProducto());
      }
    }
    return productos;
  }

  /**
   * Any new message is appended on a new line after the trimmed previous one. Example: "old  "
   * plus "new" gives "old\nnew". A null message keeps the previous text. Common data is set before
   * saving, and a ValidationException from the save propagates to the caller.
   */
  protected void actualizarEstadoEvento(final FacturaElectronica fe, final String estado,
      final boolean fechaAutorizacion,
      final String mensajeRespuesta) throws ValidationException {
    fe.setEstado(estado);
    if (fechaAutorizacion) {
      fe.setFechaAutorizacion(Calendar.getInstance());
    }
    if (mensajeRespuesta != null) {
      final String mensajeAnterior = fe.getMensajeRespuesta() != null ?
          fe.getMensajeRespuesta().trim() + "\n" : "";
      fe.setMensajeRespuesta(mensajeAnterior + mensajeRespuesta);
    }
    CommonDataProvider.getInstance().setCommonData(fe);
    this.facturaElectronicaManager.save(fe);
  }

  /**
   * Starts from the fixed count, then adds the per-unit and per-amount copies of every item.
   * Example: fixed 1, 2 copies per unit, and items with quantities 3 and 1 give 1 + 2*3 + 2*1 = 9.
   * Quantities are truncated by shortValue, so a quantity of 2.7 counts as 2.
   */
  public short calcularCopiasCupon(final Operacion operacion, final ReglaPreparacion regla) {
    Short cantCupones = 0;
    // Dos alternativas de calculo se ejecutan en conjunto si la configuracion las incluye:
    // 1) calculo con cantidades de copias fijas por cupon y por unidad de items
    // 2) calculo en base a un importe unitario
    final Short cantidadCopiasUnidad = regla.getCantidadCopiasUnidad();
    final BigDecimal importeCopia = regla.getImporteCopia();
    final Short cantidadCopiasImporte = regla.getCantidadCopiasImporte();
    if (regla.getCantidadCopiasFija() != null) {
      cantCupones = regla.getCantidadCopiasFija();
    }
    final Valor comprobante = operacion.getComprobante();
    for (final ItemValor item : comprobante.getItemsValor()) {
      // 1) cantidad fija
      if (cantidadCopiasUnidad != null) {
        cantCupones = (short) (cantCupones + cantidadCopiasUnidad * item.getCantidad().shortValue());
      }
      // 2) por importe
      if (!BigDecimalUtils.nullOrZero(importeCopia) && cantidadCopiasImporte != null &&
          cantidadCopiasImporte != 0 && item.getMonto() != null) {
        // agrego N copias por cada importeCopia.
        // si hay 120 (importeCopia) de 300(Item.monto), y la cantidadCopiasImporte=3
        // ==> TRUNC(300/120) = 2 ==> 6 cupones en total
        Short cantImporte = item.getMonto().divide(importeCopia, 2, BigDecimal.ROUND_DOWN)
            .shortValue();
        cantCupones = (short) (cantCupones + cantImporte * cantidadCopiasImporte.shortValue());
      }
    }
    return cantCupones;
  }

  public void setCoreManager(ICoreManager coreManager) {
    this.coreManager = coreManager;
  }

  public void setLocalSession(ILocalSession localSession) {
    this.localSession = localSession;
  }

  public void setFacturaElectronicaManager(
      IBasicManager<FacturaElectronica> comprobanteElectronicoManager) {
    this.facturaElectronicaManager = comprobanteElectronicoManager;
  }

  public IContratoManager getContratoManager() {
    return this.contratoManager;
  }

  public void setContratoManager(IContratoManager contratoManager) {
    this.contratoManager = contratoManager;
  }

  /**
   * Initializes the value, its items, its cancellation and its print device so they can be read
   * later.
   */
  protected void initializeValor(OperacionValor ov) {
    this.facturaElectronicaManager.initialize(ov, ov.getValor());
    this.facturaElectronicaManager.initialize(ov.getValor(), ov.getValor().getItemsValor());
    this.facturaElectronicaManager.initialize(ov, ov.getValor().getAnulacion());
    this.facturaElectronicaManager.initialize(ov, ov.getValor().getDispositivoImpresion());
  }

  /**
   * The load is changed only in memory; saveCargaRobot must be called to persist it. It returns
   * null for a blank number, a null product, or a failure to find or create the load. If only
   * adding the product fails, the load is still returned, because it was assigned before the add.
   */
  protected Valor obtenerCargaRobotAgregandoleProducto(final String nroCargaRobot,
      final Producto producto) {
    final String task = Profiler
        .start("Obtener Carga de Robot agregándole ingreso de mercadería (en memoria)");
    Valor cargaRobot = null;

    if (!StringUtils.isBlank(nroCargaRobot) && producto != null) {
      try {
        cargaRobot = this.buscarOCrearCargaRobot(nroCargaRobot);
        this.agregarProductoACargaRobot(cargaRobot, producto);
      } catch (Exception e) {
        this.logger.error("Error al obtener la "
            + "CARGA DE ROBOT " + nroCargaRobot
            + " para agregarle el ingreso de mercadería, producto " + producto.getNombre() + ".", e);
      }
    }
    final long time = Profiler.endLog(task);
    this.logger.info(this
        .armarLogMidiendoTiempos(
            "obtener Carga de Robot agregándole ingreso de mercadería (en memoria)", time));
    return cargaRobot;
  }

  /**
   * Searches loads in state INGRESADO with this number at the session node, ordered by creation
   * date, and uses the first one. When none exists, a new unsaved load is built. Any exception is
   * logged and null is returned.
   */
  protected Valor buscarOCrearCargaRobot(final String nroCargaRobot) {
    final String task = Profiler.start("Obtener Carga de Robot");
    Valor cargaRobot = null;

    if (!StringUtils.isBlank(nroCargaRobot)) {
      try {
        final Map<String, Object> map = this.coreManager.getValorManager().map(
            "nodoCreacion", this.localSession.getNodoSesion(),
            "tipoValor.id", TipoValor.ID_CARGA_DE_MERCADERIA,
            "estado.id", EstadoValor.INGRESADO,
            "codificacion", nroCargaRobot);
        final List<Valor> cargas = this.coreManager.getValorManager().find(map, "fechaCreacion");
        if (cargas != null && !cargas.isEmpty()) {
          if (cargas.size() > 1) {
            this.logger.warn("Se encontraron " + cargas.size() + " valores de tipo CARGA DE ROBOT ("
                + TipoValor.ID_CARGA_DE_MERCADERIA
                + ") en estado INGRESADO con el mismo número " + nroCargaRobot
                + ". Se usará el más antiguo.");
          }
          // trabajo con la más vieja.
          cargaRobot = cargas.get(0);
          // inicializo los ítems de la carga
          this.coreManager.getItemValorManager().initialize(cargaRobot, cargaRobot.getItemsValor());
        }

        if (cargas == null || cargas.isEmpty()) {
          // si no tengo una carga, la creo
          cargaRobot = this.crearCargaRobot(nroCargaRobot);
        }
      } catch (Exception e) {
        this.logger.error("Error al obtener la CARGA DE ROBOT " + nroCargaRobot + ".", e);
        cargaRobot = null;
      }
    }

    final long time = Profiler.endLog(task);
    this.logger.info(this.armarLogMidiendoTiempos("Obtener Carga de Robot", time));
    return cargaRobot;
  }

  /**
   * Returns true only when the save completes. A null load returns false without attempting a
   * save, and a failed save is logged and also returns false.
   */
  protected boolean saveCargaRobot(final Valor cargaRobot, final Producto producto) {
    final String task = Profiler
        .start("Persistir Carga de Robot con ingreso de mercadería luego de confirmación");
    boolean saved = false;
    if (cargaRobot != null) {
      try {
        this.coreManager.getValorManager().save(cargaRobot, true, false, true);
        saved = true;
      } catch (Exception e) {
        this.logger.error("Error al grabar el ingreso de mercadería en la "
            + "CARGA DE ROBOT " + cargaRobot.getCodificacion() + ", producto " + producto.getNombre()
            + ".", e);
        saved = false;
      }
    }
    final long time = Profiler.endLog(task);
    this.logger.info(this.armarLogMidiendoTiempos(
        "persistir Carga de Robot con ingreso de mercadería luego de confirmación", time));
    return saved;
  }

  /**
   * Builds a merchandise load in state INGRESADO, with the session node as its entity and the
   * given number as its codification. It is not persisted here.
   */
  private Valor crearCargaRobot(final String nroCargaRobot) {
    final Valor cargaRobot = this.coreManager.getValorManager()
        .crearValor(TipoValor.ID_CARGA_DE_MERCADERIA);
    this.coreManager.getGenericEntidadManager().setEntidadValor(cargaRobot,
        this.localSession.getNodoSesion());
    final EstadoValor estadoIngresado = this.coreManager.getEstadoValorManager()
        .findById(EstadoValor.INGRESADO);
    cargaRobot.setEstado(estadoIngresado);
    cargaRobot.setCodificacion(nroCargaRobot);
    CommonDataProvider.getInstance().setCommonData(cargaRobot);
    return cargaRobot;
  }

  /**
   * Adds one unit to the product's item, creating the item first if the load has none. Example: an
   * existing quantity of 4 becomes 5.
   */
  protected void agregarProductoACargaRobot(final Valor cargaRobot, final Producto producto) {
    ItemValor iv = cargaRobot.findItemValor(producto);
    if (iv == null) {
      this.logger
          .info("No se encontró el producto " + producto.getNombre() + " en la Carga de Robot "
              + cargaRobot.getCodificacion() + ". Se agregará un ítem nuevo");
      iv = this.coreManager.getValorManager().addItemValor(cargaRobot, producto);
    }
    // sumo una unidad de stock
    iv.setCantidad(iv.getCantidad().add(BigDecimal.ONE));
  }

  /**
   * Home deliveries use the dedicated exit parameter when it is set. Otherwise exits 1 to 9 are
   * checked in order and the first whose list contains the sales point wins. Example: if the sales
   * point appears for both exit 3 and exit 5, exit 3 is returned. When no exit matches, exit 1 is
   * used.
   */
  protected int obtenerSalida(String puesto, boolean isEnvioADomicilio) {
    final IParametroProvider parMan = Parametro.getManagerInstance();
    //Primero se verifica si el envio es a domicilio
    if(isEnvioADomicilio){
      final Integer parametroRobotSalidaDeEnviosADomicilio = parMan.getRobotSalidaDeEnviosADomicilio();
        if (parametroRobotSalidaDeEnviosADomicilio != null) {
          return parametroRobotSalidaDeEnviosADomicilio;
        }
    }
    // para saber de cuál salida es el puesto, busco entre
    // los parametros robotPuestosSalida#
    for (int salida = 1; salida <= 9; salida++) {
      if (this.puestoCorrespondeASalida(puesto, salida, parMan.getRobotPuestosSalida(salida))) {
        return salida;
      }
    }
    this.logger.warn("No se encontró configuración de salida para el Puesto " + puesto
        + " en ninguno de los parámetros ROBOT_PUESTOS_SALIDA_*. Se despacha por Salida 1 por defecto.");
    // despacho por la salida 1 por default
    return 1;
  }

  /**
   * Configured entries are trimmed but the sales point is not. The match uses equals, so it is
   * exact and case-sensitive.
   */
  private boolean puestoCorrespondeASalida(String puesto, int salida, List<String> puestosSalida) {
    for (String puestoPar : puestosSalida) {
      if (puestoPar.trim().equals(puesto)) {
        this.logger.debug("Puesto " + puesto + " despacha por Salida: " + salida);
        return true;
      }
    }
    return false;
  }

  /**
   * Wraps the check with profiler timing and a log line; the result is that of
   * productoConfiguradoParaRobotImpl.
   */
  protected boolean productoConfiguradoParaRobot(Producto producto) {
    final String task = Profiler.start("Verificación producto configurado para robot");
    final boolean result = this.productoConfiguradoParaRobotImpl(producto);
    final long time = Profiler.endLog(task);
    this.logger
        .info(this.armarLogMidiendoTiempos("verificación producto configurado para robot", time));
    return result;
  }

  /**
   * Applies the same product-then-group matching as obtenerItemsContrato to a single product,
   * without evaluating rule conditions. The first verdict ends the whole search: a rule without a
   * contract or an approval returns true, a rejection returns false, and only all-AUSENTE lists
   * move on to the next rule list. Groups and contract maps are reloaded for each list.
   */
  private boolean productoConfiguradoParaRobotImpl(Producto producto) {
    final Map<Object, List<ReglaPreparacion>> mapReglas = this
        .obtenerReglasOrdenPrioridadPorEnteValidador();
    List<Contrato> contratos;
    Map<Long, List<ContratoProducto>> mapContratoProducto;
    Map<Long, List<ContratoGrupo>> mapContratoGrupo;
    AplicacionContrato resultado;
    List<Grupo> grupos;
    for (List<ReglaPreparacion> reglas : mapReglas.values()) {
      contratos = this.obtenerContratos(reglas);
      mapContratoProducto = this.obtenerContratosMap(contratos, Arrays.asList(producto));
      resultado = AplicacionContrato.AUSENTE;
      grupos = this.obtenerGrupos(Arrays.asList(producto));
      // Si en alguna prioridad este producto está configurado, retorno verdadero, de lo contrario, false
      // Primero con contrato producto
      for (ReglaPreparacion reglaPreparacion : reglas) {
        if (reglaPreparacion.getContrato() == null) {
          return true;
        } else {
          resultado = this.buscaCoincidenciaContratoProducto(producto,
              reglaPreparacion.getContrato(), mapContratoProducto);
          if (resultado.equals(AplicacionContrato.APRUEBA)) {
            return true;
          } else if (resultado.equals(AplicacionContrato.RECHAZA)) {
            // Si el aplicaContrato producto lo rechaza, no lo proceso con el aplicaContrato grupo
            // y no sigo buscando coincidencias con otras reglas
            return false;
          }
        }
      }
      // Si no lo pudo configurar como producto prueba con los grupos
      mapContratoGrupo = this.obtenerContratoGrupoMap(contratos, grupos);
      for (ReglaPreparacion reglaPreparacion : reglas) {
        resultado = this.buscaCoincidenciaContratoGrupo(producto,
            reglaPreparacion.getContrato(), mapContratoGrupo);
        if (resultado.equals(AplicacionContrato.APRUEBA)) {
          return true;
        } else if (resultado.equals(AplicacionContrato.RECHAZA)) {
          // Si el aplicaContrato grupo rechazo tampoco lo procesa
          // y no sigo buscando coincidencias con otras reglas
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Searches enabled products by barcode text, keeping the results per barcode in an
   * expirable local cache.
   *
   * @param barcode barcode to search for
   * @return products found for the barcode
   */
  protected List<Producto> findCachedProductListByBarcode(final String barcode) {
    final String task = Profiler
        .start("Buscar producto por código de barra (usa cache)");
    final List<Producto> products;
    // Uses containsKey instead of a null check, so a cached empty result is reused rather than
    // searched again.
    if (this.cacheProductsByBarcode.containsKey(barcode)) {
      products = this.cacheProductsByBarcode.get(barcode);
    } else {
      final ProductoFiltro filtro = ProductoFiltro.crear()
          .conTextoBusqueda(barcode)
          .conNodo(this.coreManager.getNodoManager().getNodoSesion());
      // The search uses the barcode as free text at the session node, with similarity search
      // disabled.
      products = this.coreManager.getItemValorManager().getProductoManager()
          .findEnabledByNameExpression(filtro,
              IProductoManager.SimilaritySearch.NEVER, null, true);
      this.cacheProductsByBarcode.put(barcode, products);
    }
    final long time = Profiler.endLog(task);
    this.logger.info(this.
        armarLogMidiendoTiempos(
            "buscar producto por código de barra (usa cache si existe)",
            time));
    return products;
  }

  /**
   * Example result: "- Midiendo tiempos <robot name>: <process> tardó 12 ms."
   */
  protected String armarLogMidiendoTiempos(final String descripcionProceso, final long timeMs) {
    final String encabezado
        = "- Midiendo tiempos " + (this.getNombreRobot() != null ? this.getNombreRobot() : "")
        + ":";
    return new String(encabezado + " " + descripcionProceso
        + " tardó " + timeMs + " ms.");
  }

  /**
   * Computed by getNombreRobot on first use and kept for the life of the instance.
   */
  private String nombreRobot = null;

  /**
   * Chooses the name from getIdTipoFormato(): a null format gives the coupon name, each known
   * robot format gives its own label, and any other value gives the unknown-robot label. Because
   * the result is cached, a later change in the format is not reflected.
   */
  protected String getNombreRobot() {
    if (this.nombreRobot == null) {
      final Long tipoFormato = this.getIdTipoFormato();
      this.nombreRobot = tipoFormato == null ?
          "Cupón Preparación"
          : tipoFormato.equals(TipoFormato.ROBOT_PREPARACION_ROWA_VMAX) ?
          "Rowa Vmax"
          : tipoFormato.equals(TipoFormato.ROBOT_PREPARACION_CONSIS) ?
              "Despacho Consis"
              : tipoFormato.equals(TipoFormato.ROBOT_PREPARACION_NEOLUTION) ?
                  "Neolution"
                  : tipoFormato.equals(TipoFormato.ROBOT_PREPARACION_MACH4) ?
                      "Mach4" :
                      "Robot desconocido";
    }
    return nombreRobot;
  }
}
