/*
 * Decides whether a pharmacy office fee applies to a sale voucher, and computes its amount from
 * the discount percentages of one configured contract. init loads the contract and the fee
 * product, and activo runs init once on first use. calcularHonorarios and crearItemHonorario read
 * those fields without that check, so aplicaHonorarios or init must run before them. The amount is
 * the sum of each eligible item's discount, plus VAT at the fee product's rate, capped at the
 * contract maximum, and it is written as the fee item's price.
 */
package com.brinovik.ftpos.impl.honorariofcia.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.contrato.manager.IContratoManager;
import com.brinovik.ftpos.contrato.manager.IContratoManager.AplicacionContrato;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.honorariofcia.manager.IHonorarioOficinaFarmaciaManager;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoCoberturaDescuento;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class HonorarioOficinaFarmaciaManager implements IHonorarioOficinaFarmaciaManager {

    private transient Logger logger = Logger.getLogger(HonorarioOficinaFarmaciaManager.class);
    @Autowired
    private ICoreManager coreManager;
    @Autowired
    private IConvenioManager convenioManager;
    /**
     * Set by init. It stays null when the parameter is blank or no contract with that code exists
     * among the parent nodes, which keeps the manager inactive.
     */
    private Contrato contrato;
    /**
     * The fee product, loaded by its fixed id in init. It stays null when the contract code is
     * blank, because init returns before loading it.
     */
    private Producto producto;
    /**
     * Set true at the very start of init, so a failed lookup is never retried on later calls.
     */
    private boolean inicializado = false;

    /**
     * Runs init at most once through the flag, then reports active only when both lookups found
     * something.
     */
    private boolean activo() {
        if (!inicializado) {
            init();
        }
        if (contrato != null && producto != null) {
            return true;
        }
        return false;
    }

    public void init() {
        inicializado = true;
        String codContrato = Parametro.getManagerInstance().getCodigoContratoHonorarioFarmacia();
        // A blank code disables the fee: both fields stay null.
        if (StringUtils.isBlank(codContrato)) {
            return;
        }
        IContratoManager contratoManager = convenioManager.getContratoManager();
        List<Nodo> parentNodes = coreManager.getNodoManager().getParentNodes();
        // The contract is searched by code, restricted to contracts created in the parent nodes of
        // the current node.
        Map<String, Object> map = contratoManager.map("codigo", codContrato, "nodoCreacion", parentNodes);
        contrato = contratoManager.findUnique(map);
        if (contrato == null) {
            logger.error("Se configuró un " + Parametros.CODIGO_CONTRATO_HONORARIO_FARMACIA + " inexistente: " + codContrato);
        }
        IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager().getProductoManager();
        producto = productoManager.findById(Producto.ID_PROD_HONORARIO_OFIC_FCIA);
        if (producto == null) {
            logger.error("No se encontró el Producto Honorario Oficina de Farmacia con id " + Producto.ID_PROD_HONORARIO_OFIC_FCIA);
        }
    }

    @Override
    public boolean aplicaHonorarios(Valor comprobante) {
        // An inactive configuration means no fee, and the voucher is not inspected.
        if (!activo()) {
            return false;
        }
        return aplicaContrato(comprobante);
    }

    /**
     * Walks the products in order and stops at the first approval. For each product the
     * product-level rule decides first: APRUEBA approves, RECHAZA moves to the next product, and
     * any other result falls through to the group-level rule for that product's groups in the
     * session node, with the same outcomes. Approval alone is not enough, because the computed
     * amount must also be non-zero.
     */
    private boolean aplicaContrato(Valor comprobante) {
        boolean aplica = false;
        List<Producto> productos = coreManager.getItemValorManager()
                .getProductos(comprobante.getItemsValor());
        // No resolvable products means no fee.
        if (productos == null || productos.isEmpty()) {
            return false;
        }
        IContratoManager contratoManager = convenioManager.getContratoManager();
        // un solo contrato
        Map<Long, List<ContratoProducto>> mapCP = contratoManager.getMapContratoProducto(Arrays.asList(contrato), productos);
        Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
        IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager()
                .getProductoManager();
        for (Iterator<Producto> iterator = productos.iterator(); iterator.hasNext();) {
            Producto producto = iterator.next();
            if (producto == null) {
                continue;
            }
            // The map holds only this contract, so the list is looked up by its id and is the same
            // for every product.
            List<ContratoProducto> listCP = mapCP.get(contrato.getId());
            AplicacionContrato resCP = contratoManager.aplicaContratoProducto(producto, listCP);
            if (AplicacionContrato.APRUEBA.equals(resCP)) {
                aplica = true;
                break;
            } else if (AplicacionContrato.RECHAZA.equals(resCP)) {
                continue;
            }
            Set<Grupo> grupos = productoManager.getGrupos(producto, nodoSesion);
            Map<Long, List<ContratoGrupo>> mapCG = contratoManager.getMapContratoGrupo(Arrays.asList(contrato), grupos);
            List<ContratoGrupo> listCG = mapCG.get(contrato.getId());
            AplicacionContrato resCG = contratoManager.aplicaContratoGrupo(producto, listCG);
            if (AplicacionContrato.APRUEBA.equals(resCG)) {
                aplica = true;
                break;
            } else if (AplicacionContrato.RECHAZA.equals(resCG)) {
                continue;
            }
        }
        if (aplica) {
            BigDecimal importe = calcularImporteHonorarios(comprobante);
            if (BigDecimalUtils.zero(importe)) {
                // si el importe es 0, no aplica el honorario
                return false;
            }
        }
        return aplica;
    }

    @Override
    public boolean isItemValorHonorario(ItemValor itemValor) {
        // Null-safe: a null item, or one without a product, is not the fee item. Matching uses
        // only the fixed fee product id.
        if (itemValor != null && itemValor.getProducto() != null 
                && Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(itemValor.getProducto().getId())) {
            return true;
        }
        return false;
    }

    @Override
    public ItemValor buscarItemValorHonorario(Valor comprobante) {
        // Returns the first fee item in list order, or null when the voucher has none.
        for (Iterator<? extends ItemValor> iterator = comprobante.getItemsValor().iterator(); iterator.hasNext();) {
            ItemValor iv = iterator.next();
            if (isItemValorHonorario(iv)) {
                return iv;
            }
        }
        return null;
    }

    @Override
    public void calcularHonorarios(Valor comprobante) {
        BigDecimal importe = calcularImporteHonorarios(comprobante);
        // A zero or negative amount leaves the fee item's price unchanged, and without a fee item
        // nothing is written.
        if (BigDecimalUtils.positive(importe)) {
            ItemValor ivH = buscarItemValorHonorario(comprobante);
            if (ivH != null) {
                ivH.setPrecioUnitarioYOriginal(importe);
            }
        }
    }

    /**
     * Collects the groups of every product on the voucher for the session node, so the group rules
     * are fetched once for the whole voucher.
     */
    private BigDecimal calcularImporteHonorarios(Valor comprobante) {
        IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager()
                .getProductoManager();
        Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
        List<Producto> productos = coreManager.getItemValorManager()
                .getProductos(comprobante.getItemsValor());
        Set<Grupo> grupos = new HashSet<>();
        for (Iterator<Producto> iterator = productos.iterator(); iterator.hasNext();) {
            Producto producto = iterator.next();
            if (producto == null) {
                continue;
            }
            Set<Grupo> listGrupos = productoManager.getGrupos(producto, nodoSesion);
            if (listGrupos == null) {
                // A product without groups only logs a warning and adds nothing to the set.
                logger.warn("¡Producto sin grupos! " + producto);
            } else {
                grupos.addAll(listGrupos);
            }
        }

        IContratoManager contratoManager = convenioManager.getContratoManager();
        // un solo contrato
        Map<Long, List<ContratoProducto>> mapCP = contratoManager.getMapContratoProducto(Arrays.asList(contrato), productos);
        Map<Long, List<ContratoGrupo>> mapCG = contratoManager.getMapContratoGrupo(Arrays.asList(contrato), grupos);
        List<ContratoProducto> listCP = mapCP.get(contrato.getId());
        List<ContratoGrupo> listCG = mapCG.get(contrato.getId());
        // The voucher's item totals are recalculated before the loop, which reads each item's
        // getMonto.
        comprobante.calcularSumaDescuentosItems();
        comprobante.recalcularMontosItems();
        BigDecimal montoHonorario = BigDecimal.ZERO;
        BigDecimal porcentajeDescuento = BigDecimal.ZERO;
        for (ItemValor iv : comprobante.getItemsValor()) {
            // Only sale invoice lines count. The fee line itself is skipped below, so the fee
            // never adds to its own base.
            if (!(iv instanceof ItemFacturaVenta)) {
                continue;
            }
            Producto producto = iv.getProducto();
            if (producto == null) {
                continue;
            }
            if (isItemValorHonorario(iv)) {
                continue;
            }
            // ignoramos Productos, Grupos, de este Contrato que deben rechazarse
            ContratoCoberturaDescuento ccd = contratoManager.buscarContratoProducto(producto, listCP);
            if (ccd != null && ccd.getRechazo()) {
                continue;
            }
            // The product entry matters only when it rejects. ccd is then replaced by the group
            // entry, so the percentage always comes from the group level, and an item with no
            // group entry adds nothing.
            ccd = contratoManager.buscarContratoGrupo(producto, listCG);
            if (ccd != null && ccd.getRechazo()) {
                continue;
            }
            if (ccd == null) {
                continue;
            }
            // Keeps the percentage of the last matching item, used only in the log below; it stays
            // zero if no item matched.
            porcentajeDescuento = ccd.getPorcentajeDescuento();
            ItemFacturaVenta ifv = (ItemFacturaVenta) iv;
            // Example: 15% of a 333.33 line gives 4999.95 / 100 = 49.9995, truncated to 49.99.
            // Each line is truncated before summing, so the total can sit a few cents under the
            // discount of the combined lines.
            BigDecimal dtoItem = porcentajeDescuento
                    .multiply(ifv.getMonto())
                    .divide(BigDecimalUtils.BD_100, 17, RoundingMode.HALF_DOWN)
                    .setScale(2, RoundingMode.DOWN);
            montoHonorario = montoHonorario.add(dtoItem);
        }

        // iva
        productoManager.fillNodoPorTipoAlicuotaIva(producto, nodoSesion);
        NodoPorTipoAlicuotaIva nxtaIva = producto.getNodoPorTipoAlicuotaIva();
        BigDecimal montoHConIva = nxtaIva.getMontoConIva(montoHonorario, 2);
        String pref = "Honorario Oficina de Farmacia - ";
        logger.info(pref + "Último porcentaje aplicado: "
                + ApplicationConfigurationsFormatters.formatDecimal(porcentajeDescuento) + "%");
        logger.info(pref + "Monto honorario: $"
                + ApplicationConfigurationsFormatters.formatDecimal(montoHonorario)
                + " + IVA "
                + ApplicationConfigurationsFormatters.formatDecimal(nxtaIva.getAlicuota()    )
                + "% = $"
                + ApplicationConfigurationsFormatters.formatDecimal(montoHConIva));
        // validar máximo (con iva) del contrato
        BigDecimal montoMaximo = contrato.getMontoMaximo();
        // The contract maximum is treated as net of VAT and compared after adding VAT at the same
        // rate. When it is exceeded, the capped gross amount replaces the computed one.
        BigDecimal montoMaxConIva = nxtaIva.getMontoConIva(montoMaximo, 2);
        if (BigDecimalUtils.biggerThan(montoHConIva, montoMaxConIva)) {
            logger.warn(pref + "Supera máximo de $"
                    + ApplicationConfigurationsFormatters.formatDecimal(montoMaximo)
                    + " + IVA = "
                    + ApplicationConfigurationsFormatters.formatDecimal(montoMaxConIva)
                    + ": "
                    + ApplicationConfigurationsFormatters.formatDecimal(montoHonorario)
                    + ". Aplicando máximo.");
            montoHConIva = montoMaxConIva;
        }
        // a price, so in cents: getMontoConIva keeps 2 × 2 decimals
        return montoHConIva.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Fills the fee product's VAT data and groups for the session node, then adds one unit of it
     * with CantidadEnVale zero. The item must exist before calcularHonorarios, which finds it by
     * product id and sets its price. A non-positive amount leaves the new item at whatever price
     * addItemValor gave it.
     */
    @Override
    public ItemValor crearItemHonorario(Valor comprobante) {
        IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager()
                .getProductoManager();
        Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
        productoManager.fillNodoPorTipoAlicuotaIva(producto, nodoSesion);
        productoManager.setGrupos(producto, nodoSesion);
        ItemValor ivH = coreManager.getValorManager().addItemValor(comprobante, producto);
        ivH.setCantidad(BigDecimal.ONE);
        ivH.setCantidadEnVale(BigDecimal.ZERO);
        calcularHonorarios(comprobante);
        return ivH;
    }
}
