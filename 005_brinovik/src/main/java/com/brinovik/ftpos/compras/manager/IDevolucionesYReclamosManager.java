package com.brinovik.ftpos.compras.manager;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager for returns and claims. Queries declare SUPPORTS: they join the caller's transaction if
 * one exists and otherwise run without one. The calcular and crear methods declare no propagation
 * here.
 */
public interface IDevolucionesYReclamosManager extends IBasicManager<Valor> {

  @Transactional(propagation = Propagation.SUPPORTS)
  List<Valor> getDevolucionesYReclamos();

  /**
   * Obtiene una lista filtrada de reclamos.<br>
   *
   * @param idsEntidades
   * @param idsLocales
   * @param idsProductos
   * @param fechaDesde
   * @param fechaHasta
   * @param Pendientes
   * @param subtipo
   * @param tipo
   * @return
   */
  @Transactional(propagation = Propagation.SUPPORTS)
  List<Valor> getReclamosWithThisFilters(List<Long> idsEntidades, List<Long> idsLocales, List<Long> idsProductos,
      Date fechaDesde, Date fechaHasta, Boolean Pendientes, SubTipoValor subtipo, Integer tipo);

  @Transactional(propagation = Propagation.SUPPORTS)
  List<Valor> getReclamosAsociadosAlPedido(Valor pedido);

  /**
   * Argument order here is reclamado, then ordenRetiro; the ReclamoDeUnidades overload below takes
   * ordenRetiro before reclamado, so check positions when calling.
   */
  BigDecimal calcularCantidadDeUnidadesParaOrdenDeRetiro(BigDecimal pedido, BigDecimal recibido, BigDecimal facturado, BigDecimal reclamado, BigDecimal ordenRetiro, BigDecimal cantidadAjustada);

  BigDecimal calcularCantidadDeUnidadesParaOrdenDeRetiro(ItemPedido itemPedido);

  /**
   * Here ordenRetiro comes before reclamado, unlike the other overloads that take six BigDecimal
   * quantities.
   */
  BigDecimal calcularCantidadDeUnidadesParaReclamoDeUnidades(BigDecimal pedido, BigDecimal recibido, BigDecimal facturado, BigDecimal ordenRetiro, BigDecimal reclamado, BigDecimal cantidadAjustada);

  BigDecimal calcularCantidadDeUnidadesParaReclamoDeUnidades(ItemPedido itemPedido);

  BigDecimal calcularCantidadDeUnidadesParaSolicitudDeFactura(BigDecimal pedido, BigDecimal recibido, BigDecimal facturado, BigDecimal reclamado, BigDecimal ordenRetiro, BigDecimal cantidadAjustada);

  BigDecimal calcularCantidadDeUnidadesParaSolicitudDeFactura(ItemPedido itemPedido);

  BigDecimal calcularCantidadDeUnidadesParaNotaDeCredito(BigDecimal pedido, BigDecimal recibido, BigDecimal facturado, BigDecimal reclamado, BigDecimal ordenRetiro, BigDecimal cantidadAjustada);

  BigDecimal calcularCantidadDeUnidadesParaNotaDeCredito(ItemPedido itemPedido);

  /**
   * Unlike the other calcular methods, this one takes two flags, logCalculo and soloRecibido,
   * besides the item.
   */
  BigDecimal calcularCantidadDeUnidadesParaReclamoDeImporte(ItemPedido itemPedido, boolean logCalculo, boolean soloRecibido);

  /**
   * <pr>
   * cantidad * (Preciopedido - precioFacturado/Recibido)
   * </pr>
   * <li>Si no existe precio Facturado lo compara con el recibido
   * <li>Si este tambien es NULL el calculo lo hace contra el original
   *
   * @param itemPedido
   * @return
   */
  BigDecimal calcularDiferenciaPrecioParaReclamoDeImporte(ItemPedido itemPedido);

  /**
   * soloRecibido has the same name as the flag in calcularCantidadDeUnidadesParaReclamoDeImporte.
   */
  List<Valor> calcularReclamosSugeridos(List<ItemPedido> itemPedidos, boolean simpleDiferenciaCantidad, boolean soloRecibido);

  /**
   * Crea un nuevo Reclamo con codigoExterno a partir de los datos recibidos.
   * <li>Genera un codigo externo con el formato DRYY****1 segun la entidad
   * <li>Calcula la numeracion internamente
   *
   * @param entidad
   * @param producto
   * @param subTipoReclamo
   * @param esUnidades
   * @param obs
   * @param fechaReclamo
   * @param cantidad
   * @param importe
   * @param iva
   * @param sugerencia
   * @return
   */
  Valor crearNuevoReclamoManual(EntidadThin entidad, Producto producto, SubTipoValor subTipoReclamo,
      boolean esUnidades, String obs, Calendar fechaReclamo, BigDecimal cantidad, BigDecimal importe,
      BigDecimal iva, String sugerencia);

}
