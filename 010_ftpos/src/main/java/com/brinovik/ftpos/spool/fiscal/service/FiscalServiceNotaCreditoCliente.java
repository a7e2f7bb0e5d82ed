/*
 * Prints a customer credit note on the fiscal printer behind `controladorFiscal` and reports the
 * outcome in a `FiscalResponse` instead of throwing. `imprimir` first checks printer status and
 * sets the copy count. It builds the opening header data through `obtenerDatosCliente`, collects
 * header and trailer texts, and opens the credit note. It then prints each item with its
 * discounts, surcharges and coverages grouped by VAT rate, followed by general discounts,
 * perceptions and payment lines, and finally closes the document. The private helpers pull
 * receipts, vouchers and agreements out of the operation's `OperacionValor` list. The `protected`
 * getters let subclasses change the unit price and discount amounts that are printed.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaCreditoCliente;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.formaPago.modelo.ChequeTerceros;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.promocion.modelo.ItemPromocion;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.app.FtWebUtils;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * El metodo imprimir del <code>FiscalServiceNotaCreditoCliente</code> se encarga de imprimir un comprobante en una
 * impresora fiscal.
 */
class FiscalServiceNotaCreditoCliente extends FiscalServiceBase<NotaCreditoCliente> {

    /**
     * Crea una instancia de FiscalServiceNotaCreditoCliente
     *
     * @param dispositivo         La instancia del <code>Dispositivo</code>.
     * @param impl                La instancia del <code>IReportManager</code>.
     * @param controladorFiscal   La instancia del <code>ControladorFiscalBase</code>.
     * @param coreManager         La instancia del <code>ICoreManager</code>.
     * @param prototipoCoreManager La instancia del <code>IPrototipoCoreManager</code>.
     */
    public FiscalServiceNotaCreditoCliente(Dispositivo dispositivo, IReportManager impl, ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
        super(dispositivo, impl, controladorFiscal, coreManager, prototipoCoreManager);
    }

    /**
     * Keeps a strict device order: status, copies, header/trailer, open, items, item surcharges,
     * texts, perceptions, general discounts, promotions, subtotal, payments, close. Errors after
     * the status check are stored in the response and not rethrown. The copy count is reset and
     * the device disconnected afterwards. If the status check fails, the method returns before any
     * of that cleanup.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected FiscalResponse imprimir(Impresion impresion, OperacionValor operacionValor, NotaCreditoCliente nc) {
        FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());
        // On a failed status check the method returns at once, without setting copies or calling
        // `desconectar`.
        if(!controladorFiscal.consultarStatus()) {
            fiscalResponse.setException(new Exception("Imposible emitir comprobantes fiscales"));
            return fiscalResponse;
        }
        boolean copiasFiscales = false;
        try {
            // A copy count is only sent when it is positive. `copiasFiscales` remembers whether
            // the device accepted it, so `impresion` can be set to zero copies at the end. A
            // failure here is only logged, and printing continues.
            if(impresion.getCopias().shortValue() > 0) {
                copiasFiscales = controladorFiscal.setearCantidadComprobantes(impresion.getCopias().shortValue());
            }
        }
        catch(Throwable e) {
            logger.error("Imposible configurar copias de Notas de Créditos", e);
        }
        try {
            // `ac` is filled by `obtenerDatosCliente`, may be adjusted below (remito number,
            // `PreparaDNFHFar`), and is then used by both `abrirNotaCredito` and
            // `cerrarNotaCredito`.
            AbrirComprobante ac = new AbrirComprobante();
            EntidadComercial entComercial = obtenerDatosCliente(operacionValor, nc, ac);
            // With an invalid CUIT nothing has been printed yet, so the method only undoes the
            // copy count, disconnects and returns the error.
            if(!ac.getCuitValido()) {
                fiscalResponse.setException(new Exception("CUIT del cliente Inválido. Imposible emitir comprobante fiscal"));
                if(impresion.getCopias().shortValue() > 0) {
                    controladorFiscal.setearCantidadComprobantes((short)0);
                }
                controladorFiscal.desconectar();
                return fiscalResponse;
            }
            List<Receta> recetas = getListaRecetas(operacionValor);
            Operacion operacion = operacionValor.getOperacion();
            impresionManager.initialize(operacion, operacion.getObjUsuarioCreacion());
            List<BigDecimal> impuestos = obtImpuestosTransparenciaFiscal(operacion);
            // The code of the referenced voucher goes into the remito number field. When the note
            // has no referenced voucher, that field stays as `AbrirComprobante` left it.
            ValorBase comprobanteAnulado = nc.getComprobante();
            if(comprobanteAnulado!=null){
                ac.setNumeroRemito(comprobanteAnulado.getCodificacion());
            }
            OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
            // Only cash (`Billete`), card instalment and third-party cheque amounts are summed.
            // The sum is passed negated to `configurarHeaderTrailer`.
            BigDecimal abonaCon = obtenerImporteAbonar(operacion);
            BigDecimal totalCargoAfiliado = BigDecimal.ZERO;
            BigDecimal subtotalBruto = BigDecimal.ZERO;
            List<String> datosImprimibles = new ArrayList<String>();
            setearPromociones();
            controladorFiscal.setearTipoComprobante(nc.getLetraFactura());
            // Printable additional data from every value of the operation comes first in
            // `datosImprimibles`. Observations, client lines and the secondary account are
            // appended after it, in that order.
            for(OperacionValor ov : operacion.getOperacionesValor()) {
            	List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = ov.getValor().getDatosAdicionalesImprimibles();
                for(PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
                	datosImprimibles.add(prototipoDatoAdicionalDetalle.getDato());
                }
            }
            // Built as "codigo-nombreCorto". Any error while reading it is logged and leaves the
            // value null, so no "Cta.Sec.:" line is added.
            String entidadSecundaria = null;
            try {
                ValorBase vb = operacionValor.getValor();
                impresionManager.initialize(vb, vb.getEntidadSecundaria());
                if(vb.getEntidadSecundaria() != null) {
	                entidadSecundaria = new StringBuilder().append(vb.getEntidadSecundaria().getCodigo()).append("-").append(vb.getEntidadSecundaria().getNombreCorto()).toString();
                }
            }
            catch(Throwable e) {
            	logger.error("Imposible leer Entidad Secundaria", e);
            }
            String observaciones = operacionValor.getValor().getObservaciones();
            if(StringUtils.isNotBlank(observaciones)) {
                datosImprimibles.add(observaciones);
            }
            // `entComercial` is the object returned by `obtenerDatosCliente`. Its general
            // observation and its three observation lines are each added only when not blank.
            String observacionesdelCliente = entComercial.getObservacion();
            if(StringUtils.isNotBlank(observacionesdelCliente)) {
                datosImprimibles.add(observacionesdelCliente);
            }
            String observacionesNodoPorEntidad = entComercial.getObservacionesCliente1raLinea();
            if(StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
                datosImprimibles.add(observacionesNodoPorEntidad);
            }
            observacionesNodoPorEntidad = entComercial.getObservacionesCliente2daLinea();
            if(StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
                datosImprimibles.add(observacionesNodoPorEntidad);
            }
            observacionesNodoPorEntidad = entComercial.getObservacionesCliente3raLinea();
            if(StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
                datosImprimibles.add(observacionesNodoPorEntidad);
            }

            if(entidadSecundaria != null) {
                datosImprimibles.add(new StringBuilder("Cta.Sec.:").append(entidadSecundaria).toString());
            }
            // Joins the grouping entity, salesperson and cashier into one line. For example, with
            // only salesperson ANA the line is " Vend.:ANA", with a leading space. When none of
            // the three is present, an empty string is still added.
            StringBuilder datosEntidades = new StringBuilder();
            impresionManager.initialize(operacionValor.getOperacion(), operacionValor.getOperacion().getObjUsuarioCreacion());
            String entidadAgrupadora = ac.getEntidadAgrupadora();
            if(StringUtils.isNotBlank(entidadAgrupadora)){
                // When the text carries the "ENTIDAD AGRUPADORA" label, the text up to and
                // including the label is replaced by the "Ent.Agr.:" prefix.
                if(entidadAgrupadora.contains("ENTIDAD AGRUPADORA")){
                    // Example: "X ENTIDAD AGRUPADORA SUR" becomes "Ent.Agr.: SUR", because
                    // `substringAfter` keeps the space after the label. The prefixed value is
                    // reused later by `imprimirEntidadesFactura`.
                    entidadAgrupadora = new StringBuilder("Ent.Agr.:").append(StringUtils.substringAfter(entidadAgrupadora, "ENTIDAD AGRUPADORA")).toString();
                }else{
                    entidadAgrupadora = new StringBuilder("Ent.Agr.:").append(entidadAgrupadora).toString();
                }
                datosEntidades.append(entidadAgrupadora);
            }
            String nombreVendedor = getNombreVendedor(operacion);
            String nombreCajero = getNombreCajero(operacion);
            if(StringUtils.isNotBlank(nombreVendedor)) {
                // `nombreVendedor` and `nombreCajero` keep their prefixes after this point,
                // because `imprimirEntidadesFactura` receives the prefixed forms.
                nombreVendedor = new StringBuilder("Vend.:").append(nombreVendedor).toString();
                datosEntidades.append(new StringBuilder(" ").append(nombreVendedor).toString());
            }
            if(StringUtils.isNotBlank(nombreCajero)) {
                nombreCajero = new StringBuilder("Cajero:").append(nombreCajero).toString();
                datosEntidades.append(new StringBuilder(" ").append(nombreCajero).toString());
            }
            if(datosEntidades != null)
                datosImprimibles.add(datosEntidades.toString());

            List<Bono> bonos = getListaBonos(operacionValor);
            // Takes the current balance from the first value adapter only. An operation with no
            // values makes `next()` throw, and the outer catch records that as the response error.
            BigDecimal totalSaldoActualCtaCte = operacionAdapter.getOperacionesValorAdapter().iterator().next().getSaldoActual();
            // Header and trailer must be set before the note is opened. `borrarHeaderTrailer`
            // clears them again on every path after this point.
            controladorFiscal.configurarHeaderTrailer(recetas, bonos, datosImprimibles, abonaCon.negate(), totalSaldoActualCtaCte, impuestos);

            List<Convenio> convenios = getListaConvenios(operacionValor);

            // Groups the cancelling items of all agreements by occurrence number, so each printed
            // item can find its coverages and discounts by `getNumeroOcurrencia`. For example, two
            // agreements that both cover occurrence 3 give the key 3 a list of two items.
            Map<Short, List<ItemConvenio>> coberturasDescuentosItems = new HashMap<Short, List<ItemConvenio>>();
            for(Convenio convenio : convenios) {
                for(ItemConvenio ic : convenio.getItemsConvenio()) {
                    if(ic.getValor().isAnulador()) {
                        Short n = ic.getNumeroOcurrencia();
                        List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(n);
                        if(itemsConvenio == null) {
                            itemsConvenio = new ArrayList<ItemConvenio>();
                            coberturasDescuentosItems.put(n, itemsConvenio);
                        }
                        itemsConvenio.add(ic);
                    }
                }
            }
            // The barcode is cleared first, so that a barcode loaded for an earlier document is
            // not reused. It is then reloaded with the operation's short id only when the
            // parameter asks for it.
            controladorFiscal.borrarCodigoBarras("0");
            if(Parametro.getManagerInstance().getImprimirCodigoBarrasTySPie()){
                String tipoCodigoBarra = "1";
                controladorFiscal.cargarCodigoBarras(tipoCodigoBarra, operacion.getIdCorto());
            }

            // A model name containing "Demeter", in any case, replaces the "C" set by
            // `obtenerDatosCliente` with "G" before the note is opened.
            String modeloFiscal = controladorFiscal.obtenerModeloFiscal();
            if(StringUtils.isNotBlank(modeloFiscal) && StringUtils.containsIgnoreCase(modeloFiscal, "Demeter")) {
                ac.setPreparaDNFHFar("G");
            }
            // A failed open throws. The outer catch stores the exception, logs it and clears the
            // header and trailer, and the cleanup below still runs.
            if(!controladorFiscal.abrirNotaCredito(ac, impresion.getCopias().shortValue())){
                String mensajeErr = "Imposible abrir nota de credito.\n";
                mensajeErr += "Datos del Cliente faltantes o erróneos.\n";
                if (!StringUtils.isBlank(ac.getMensajeErrorImpresion()))
                    mensajeErr += "Mensaje Fiscal: " + ac.getMensajeErrorImpresion() + "\n";
                throw new Exception(mensajeErr);
            }
            // A missing parameter counts as false, so negative amounts stay in the item's own
            // discount.
            Boolean separaRecargosPorLinea = Parametro.getManagerInstance().getSeparaRecargosPorLinea();
            if(separaRecargosPorLinea==null)
                separaRecargosPorLinea = false;

            // Negative item or agreement discounts are collected here by VAT rate when surcharges
            // are split per line. They are printed as one "Recargos" line after all items.
            // Example: two items at rate 21 with -5 and -3 give {21: -8}. `BigDecimal` keys
            // compare with scale, so 21 and 21.00 are separate entries.
            Map<BigDecimal, BigDecimal> totalRecargosPorItem = new HashMap<BigDecimal, BigDecimal>();
            fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());
            controladorFiscal.imprimirEntidadesFactura(entidadAgrupadora,nombreVendedor,nombreCajero);
            boolean hayReceta = false;

            // General discounts by VAT rate. It is filled from the items here and from cancelling
            // payment forms further down, and printed once after both loops.
            Map<BigDecimal, BigDecimal> descuentosPorAlicuota = new HashMap<BigDecimal, BigDecimal>();

            // Items with a null product skip pricing and discounts but still print their
            // additional data below. A null item is skipped entirely.
            for(ItemFactura iv : nc.getItemsFactura() ){
                ItemFacturaVenta ifv = (ItemFacturaVenta) iv;
                if(iv != null && iv.getProducto() != null) {
                    // An item without a VAT rate type is printed and grouped with rate zero.
                    BigDecimal alicuotaIva = BigDecimal.ZERO;
                    BigDecimal aCargoAfiliado = BigDecimal.ZERO;
                    if(iv.getTipoAlicuotaIva() != null) {
                    	impresionManager.initialize(iv, iv.getTipoAlicuotaIva());
                        alicuotaIva = iv.getAlicuota();
                    }
                    inicializaNodoPorTipoAlicuotaIvaItems(iv);
                    Set<PrototipoDatoAdicionalItemValor> datosAdicionales = iv.getDatosAdicionales();
                    impresionManager.initialize(iv, datosAdicionales);
                    for(PrototipoDatoAdicionalItemValor pdaIV : datosAdicionales) {
                    	impresionManager.initialize(pdaIV, pdaIV.getDetalle());
                    }
                    String nombreProducto = iv.getNombreCortoImprimible();
                    controladorFiscal.imprimirItemFactura(nombreProducto, iv.getCantidad(), getPrecioUnitarioItem(iv), alicuotaIva, nc);
                    // `subtotalBruto` adds the item totals before any discount and feeds the
                    // optional "SubTotal:" text.
                    subtotalBruto = subtotalBruto.add(iv.getTotalItem());

                    BigDecimal descuentoItem = BigDecimal.ZERO;
                    String textoDescuento = "Dto.Item";
                    // A nonzero own discount goes to the surcharge map only if it is negative and
                    // surcharges are split. Otherwise it adds to `descuentoItem`.
                    if(getDescuentoItem(ifv)!=null && BigDecimalUtils.nonZero(getDescuentoItem(ifv))){
                        if(BigDecimalUtils.negative(getDescuentoItem(ifv)) && separaRecargosPorLinea){
                            BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
                            if(recargoPorAlicuota == null){
                                totalRecargosPorItem.put(alicuotaIva, getDescuentoItem(ifv));
                            }else{
                                recargoPorAlicuota = recargoPorAlicuota.add(getDescuentoItem(ifv));
                                totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
                            }
                        }else{
                            descuentoItem = descuentoItem.add(getDescuentoItem(ifv));
                        }
                    }
                    // `aCargoAfiliado` starts at the item total. It is later reduced by
                    // prescription coverage and then by the item discount.
                    aCargoAfiliado = aCargoAfiliado.add(iv.getTotalItem());
                    List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(iv.getNumeroOcurrencia());
                    ItemConvenio itemConvenioPromocion = null;
                    // Handles each cancelling agreement item of this occurrence. A promotion, when
                    // promotions print at the foot, adds its discount only if `hayPromociones`
                    // returns false. Otherwise a promotion adds its discount and renames the line
                    // after the agreement entity. Any other item follows the same rule as the
                    // item's own discount. `itemConvenioPromocion` ends up as the last item in the
                    // list.
                    if(itemsConvenio != null)
                        for(ItemConvenio itemConvenio : itemsConvenio) {
                            itemConvenioPromocion = itemConvenio;
                            if(getDescuentoAfiliadoItem(itemConvenio) != null)
                                if(itemConvenio instanceof ItemPromocion){
                                    if(Parametro.getManagerInstance().getImprimirPromocionesTySPie()){
                                        if(!hayPromociones(itemConvenio,nc.getLetraFactura())){
                                            if(BigDecimalUtils.negative(getDescuentoAfiliadoItem(itemConvenio)) && separaRecargosPorLinea){
                                                BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
                                                if(recargoPorAlicuota == null){
                                                    totalRecargosPorItem.put(alicuotaIva, getDescuentoAfiliadoItem(itemConvenio));
                                                }else{
                                                    recargoPorAlicuota = recargoPorAlicuota.add(getDescuentoAfiliadoItem(itemConvenio));
                                                    totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
                                                }
                                            }else{
                                                descuentoItem = descuentoItem.add(getDescuentoAfiliadoItem(itemConvenio));
                                            }
                                        }
                                    }else{
                                        if(BigDecimalUtils.negative(getDescuentoAfiliadoItem(itemConvenio)) && separaRecargosPorLinea){
                                            BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
                                            if(recargoPorAlicuota == null){
                                                totalRecargosPorItem.put(alicuotaIva, getDescuentoAfiliadoItem(itemConvenio));
                                            }else{
                                                recargoPorAlicuota = recargoPorAlicuota.add(getDescuentoAfiliadoItem(itemConvenio));
                                                totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
                                            }
                                        }else{
                                            descuentoItem = descuentoItem.add(getDescuentoAfiliadoItem(itemConvenio));
                                        }
                                        textoDescuento = itemConvenio.getConvenio().getEntidadHeavy().getNombreCorto();
                                    }
                                }else{
                                    if(BigDecimalUtils.negative(getDescuentoAfiliadoItem(itemConvenio)) && separaRecargosPorLinea){
                                        BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
                                        if(recargoPorAlicuota == null){
                                            totalRecargosPorItem.put(alicuotaIva, getDescuentoAfiliadoItem(itemConvenio));
                                        }else{
                                            recargoPorAlicuota = recargoPorAlicuota.add(getDescuentoAfiliadoItem(itemConvenio));
                                            totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
                                        }
                                    }else{
                                        descuentoItem = descuentoItem.add(getDescuentoAfiliadoItem(itemConvenio));
                                    }
                                }
                        }
                    // First discount output for the item, using the four-argument
                    // `obtTextoDescuento`. If the controller returns -9990444, `hayPromociones` is
                    // called with the last agreement item.
                    if(BigDecimalUtils.nonZero(descuentoItem)){
                        textoDescuento = obtTextoDescuento(textoDescuento, aCargoAfiliado, descuentoItem,alicuotaIva);
                        if(controladorFiscal.imprimirItemDescuentoFactura(textoDescuento, descuentoItem, alicuotaIva, nc) == -9990444){
                            hayPromociones(itemConvenioPromocion,nc.getLetraFactura());
                        }
                    }
                    // Each prescription item prints its coverage line and sets `hayReceta`. A
                    // nonzero covered amount is taken off `aCargoAfiliado`, and the remainder is
                    // printed when the parameter asks for it.
                    if(itemsConvenio != null)
                        for(ItemConvenio itemConvenio : itemsConvenio){
                            if(itemConvenio instanceof ItemReceta) {
                                hayReceta = true;
                                controladorFiscal.imprimirDescuentoOSPFactura((ItemReceta)itemConvenio);
                                if(BigDecimalUtils.nonZero(itemConvenio.getMontoTotalCubierto())){
                                    aCargoAfiliado = aCargoAfiliado.subtract(itemConvenio.getMontoTotalCubierto());
                                    if(Parametro.getManagerInstance().getMuestraACargoAfiliadoItem())
                                        controladorFiscal.imprimirACargoAfiliadoItemFactura(aCargoAfiliado);
                                }
                            }
                        }
                    // The patient total is added after coverage but before the item discount is
                    // subtracted. Example: total 100, coverage 40, discount 10 adds 60 here.
                    totalCargoAfiliado = totalCargoAfiliado.add(aCargoAfiliado);

                    // A nonzero discount is sent a second time through the credit-note discount
                    // call, and only then subtracted. In the example above, 50 is left and can be
                    // printed as "Prc.Final".
                    if(BigDecimalUtils.nonZero(descuentoItem)) {
                        textoDescuento = obtTextoDescuento(textoDescuento, aCargoAfiliado, descuentoItem);
                        controladorFiscal.imprimirItemDescuentoNotaCredito(textoDescuento, descuentoItem, alicuotaIva, nc.getLetraFactura());
                        aCargoAfiliado = aCargoAfiliado.subtract(descuentoItem);
                    }
                    if(Parametro.getManagerInstance().getMuestraPrecioFinalItem() && Parametro.getManagerInstance().getMuestraACargoAfiliadoItem() && BigDecimalUtils.nonZero(descuentoItem) && (aCargoAfiliado.compareTo(BigDecimal.ZERO) >= 0))
                        controladorFiscal.imprimirPrecioFinalItemFactura(new StringBuilder("Prc.Final ").append(FiscalUtil.FormatNumber(aCargoAfiliado)).toString());
                    // The product's rate node is replaced with the item's rate type and rate
                    // before the controller is asked for the general discount of the item.
                    NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = new NodoPorTipoAlicuotaIva(iv.getTipoAlicuotaIva(), iv.getAlicuota());
                    iv.getProducto().setNodoPorTipoAlicuotaIva(nodoPorTipoAlicuotaIva);
                    // A nonzero general discount for the item is added to `descuentosPorAlicuota`
                    // under the item's rate. The first amount for a rate creates the entry, and
                    // later ones add to it.
                    if(controladorFiscal.getDescuentoGeneralFactura(iv,nc.getLetraFactura())!= null){
                        BigDecimal descuentoComprobante = controladorFiscal.getDescuentoGeneralFactura(iv, nc.getLetraFactura());
                        if(BigDecimalUtils.nonZero(descuentoComprobante)) {
                            BigDecimal descuentoGeneralPorAlicuota = descuentosPorAlicuota.get(alicuotaIva);
                            if (descuentoGeneralPorAlicuota == null) {
                                descuentosPorAlicuota.put(alicuotaIva, descuentoComprobante);
                            } else {
                                descuentoGeneralPorAlicuota = descuentoGeneralPorAlicuota.add(descuentoComprobante);
                                descuentosPorAlicuota.put(alicuotaIva, descuentoGeneralPorAlicuota);
                            }
                        }
                    }
                }
                if(iv != null)
                    imprimirPrototiposItem(iv);
            }
            // Per-rate surcharges are printed once, under the fixed label "Recargos", after all
            // item lines.
            controladorFiscal.imprimirDescuentoGeneralNotaCredito("Recargos", totalRecargosPorItem,"b",nc.getLetraFactura());
            // Texts printed after the items: "SubTotal:" when the controller enables it and the
            // gross subtotal is nonzero. "Afiliado:" and the prescription coverage lines follow
            // only when some item had a prescription and the parameter allows it.
            Vector<String> coberturas = new Vector<String>();
            if(controladorFiscal.getImprimeSubTotalTicketFactura() && BigDecimalUtils.nonZero(subtotalBruto))
                coberturas.addElement(new StringBuilder("SubTotal: ").append(FiscalUtil.FormatNumber(subtotalBruto)).toString());
            if(hayReceta && Parametro.getManagerInstance().getMuestraTotalCargoAfiliado()){
                coberturas.addElement(new StringBuilder("Afiliado: ").append(FiscalUtil.FormatNumber(totalCargoAfiliado)).toString());
                agregarCoberturas(coberturas,operacion);
            }
            if(!coberturas.isEmpty())
                controladorFiscal.imprimirTextoFiscalFactura(coberturas);

            // The IIBB perception total of the voucher is printed only when it is present and
            // nonzero.
            BigDecimal montoPer = operacion.getComprobante().getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
            if(montoPer != null && BigDecimalUtils.nonZero(montoPer))
                controladorFiscal.imprimirPercepcionesNC(montoPer);

            // One label covers the whole per-rate general discount. Each nonzero payment-form
            // discount overwrites it, so the last one wins. A code shorter than 5 characters falls
            // back to the entity name, then to "Dto.Forma Pago". Example: code "EF" and entity
            // name "BANCO" gives "BANCO".
            String textoDescuento = "Dto. General";
            int cantidadFormasPagoComprobante = 0;
            for(OperacionValor ov : operacion.getOperacionesValor()){
                if(ov.getValor().isAnulador() && ov.getValor() instanceof AbstractFormaDePago){
                    for(ItemValor iv : ov.getValor().getItemsValor()){

                        // The voucher item with the same occurrence number supplies the VAT rate
                        // that the payment-form discount is grouped under.
                        ItemFactura ic = (ItemFactura) findItemComprobante(operacion,iv.getNumeroOcurrencia());
                        if(controladorFiscal.getDescuentoGeneralFactura(iv, nc.getLetraFactura())!= null){
                            BigDecimal alicuotaIva =   ic.getAlicuota();
                            BigDecimal descuentoComprobante = controladorFiscal.getDescuentoGeneralFactura(iv, nc.getLetraFactura());
                            if(BigDecimalUtils.nonZero(descuentoComprobante)){
                                textoDescuento = iv.getValor().getCodificacion();
                                if(StringUtils.isBlank(textoDescuento) || textoDescuento.length() < 5)
                                    textoDescuento = iv.getValor().getEntidad().getNombre();
                                if(StringUtils.isBlank(textoDescuento) || textoDescuento.length() < 5)
                                    textoDescuento = "Dto.Forma Pago";
                                BigDecimal descuentoGeneralPorAlicuota = descuentosPorAlicuota.get(alicuotaIva);
                                if(descuentoGeneralPorAlicuota == null){
                                    descuentosPorAlicuota.put(alicuotaIva, descuentoComprobante);
                                }else{
                                    descuentoGeneralPorAlicuota = descuentoGeneralPorAlicuota.add(descuentoComprobante);
                                    descuentosPorAlicuota.put(alicuotaIva, descuentoGeneralPorAlicuota);
                                }
                            }
                        }
                    }
                    // Counts every cancelling payment form, with or without a discount.
                    cantidadFormasPagoComprobante ++;
                }
            }
            @SuppressWarnings("unused")
            int otrasFormasPago = controladorFiscal.getcantidadFormasPago();

            // Printed after the surcharges and coverage texts. It holds item and payment-form
            // discounts for every rate under the single label chosen above.
            controladorFiscal.imprimirDescuentoGeneralNotaCredito(textoDescuento, descuentosPorAlicuota,"b",nc.getLetraFactura());

            imprimirPromocionesFactura(controladorFiscal);

            // The subtotal is stored in the response before the payment lines are sent.
            fiscalResponse.setSubTotal(controladorFiscal.subTotalizarNotaCredito());
            BigDecimal totalPagos = BigDecimal.ZERO;
            // Only cancelling, non-voucher values with a nonzero amount print. Cash uses the
            // expanded code text and code 8. A prescription uses "RECETA " plus the description
            // and code 99. A card instalment uses 20, a current account uses 6, and any other
            // agreement uses 99. All other value types print nothing. `totalPagos` sums only the
            // printed lines.
            for( OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter() ) {
                if( !ova.isComprobante() && ova.isAnulador() ) {
                    BigDecimal importe = ova.getMontoPrincipal();
                    if(BigDecimalUtils.nonZero(importe)) {
                        int codigo = 99;
                        String descripcion = ova.getDescripcionConcepto(false);
                        if(ova.getValorUnico() instanceof Billete) {
                            descripcion = controladorFiscal.obtTextoExpandido(ova.getValorUnico().getCodificacion().toUpperCase());
                            codigo = 8;
                        } else if(ova.getValorUnico() instanceof Receta) {
                            descripcion = new StringBuilder("RECETA ").append(descripcion).toString();
                        } else if(ova.getValorUnico() instanceof CuotaTarjeta) {
                            codigo = 20;
                        } else if(ova.getValorUnico() instanceof CuentaCorriente){
                            codigo = 6;
                        } else if( ! (ova.getValorUnico() instanceof Convenio) ) {
                            continue;
                        }
                        // Collapses runs of spaces, so "CUOTA   3" becomes "CUOTA 3".
                        descripcion = descripcion.replaceAll("[ ]+", " ");
                        controladorFiscal.imprimirFormaDePagoNotaCredito(descripcion, importe, codigo);
                        totalPagos = totalPagos.add(importe);
                    }
                }
            }
            try {
                // A blank number marks the response as a yellow ticket with an error. The point of
                // sale, the fiscal flag and the last printed voucher are still set in that case. A
                // non-blank number is formatted with the eight-digit pattern.
                String nroComprobante = controladorFiscal.cerrarNotaCredito(ac.getLetraDocumento(), impresion.getCopias().shortValue(), totalPagos);
                if(StringUtils.isBlank(nroComprobante)) {
                    fiscalResponse.setEsTicketAmarillo(true);
                    fiscalResponse.setException(new Exception("Imposible cerrar nota credito"));
                }
                else {
                    fiscalResponse.setNumeroComprobante(FiscalUtil.FormatNumber(nroComprobante, "00000000"));
                }
                String puntoVenta=FiscalUtil.FormatNumber(controladorFiscal.obtenerPuntoVenta(), "0000");
                fiscalResponse.setPuntoVenta(puntoVenta);
                fiscalResponse.setEsFiscal("S");
                // The last printed fiscal voucher is stored as "puntoVenta-numero".
                setUltimoComprobanteFiscalImpreso(new StringBuilder(String.valueOf(fiscalResponse.getPuntoVenta())).append("-").append(fiscalResponse.getNumeroComprobante()).toString());
            }
            catch(Throwable e) {
                // A closing error also marks the response as a yellow ticket. The header and
                // trailer are cleared here and again just below.
                fiscalResponse.setException(e);
                fiscalResponse.setEsTicketAmarillo(true);
                controladorFiscal.borrarHeaderTrailer();
            }
            controladorFiscal.borrarHeaderTrailer();
        }
        catch(Throwable e) {
            fiscalResponse.setException(e);
            logger.error("Imposible imprimir", e);
            controladorFiscal.borrarHeaderTrailer();
        }
        // Runs after success or failure: the device copy count goes back to zero, and errors here
        // are ignored.
        try {
            if(impresion.getCopias().shortValue() > 0) {
                controladorFiscal.setearCantidadComprobantes((short)0);
            }
        }
        catch(Throwable ignored) { }
        // Only when the device accepted the copy count are the request's copies set to zero.
        if(copiasFiscales) {
            impresion.setCopias((short)0);
        }
        controladorFiscal.desconectar();
        return fiscalResponse;
    }

    /**
     * Collects only cancelling, non-voucher values that are prescriptions, in operation order. The
     * result is passed to `configurarHeaderTrailer`.
     */
    private List<Receta> getListaRecetas(OperacionValor operacionValor) {
        List<Receta> recetas = new ArrayList<Receta>();
        for(OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
            if(!ov.getComprobante() && ov.getValor().isAnulador() && ov.getValor() instanceof Receta) {
                Receta receta = (Receta)ov.getValor();
                recetas.add(receta);
            }
        }
        return recetas;
    }

    /**
     * Unlike the other collectors, this takes every bonus value with no voucher or cancelling
     * filter.
     */
    private List<Bono> getListaBonos(OperacionValor operacionValor) {
        List<Bono> bonos = new ArrayList<Bono>();
        for(OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
            if(ov.getValor() instanceof Bono) {
                Bono bono = (Bono)ov.getValor();
                bonos.add(bono);
            }
        }
        return bonos;
    }
    /**
     * Same filter as `getListaRecetas`, but for agreements. These feed the occurrence map used to
     * find item coverages and discounts.
     */
    private List<Convenio> getListaConvenios(OperacionValor operacionValor) {
        List<Convenio> convenios = new ArrayList<Convenio>();
        for(OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
            if(!ov.getComprobante() && ov.getValor().isAnulador() && ov.getValor() instanceof Convenio) {
                Convenio convenio = (Convenio)ov.getValor();
                convenios.add(convenio);
            }
        }
        return convenios;
    }
    /**
     * Fills the opening data: output, form and copy settings, the creating node's VAT id, document
     * letter, VAT responsibility, name, ID document, grouping entity, internal code, domicile and
     * print mode. It returns the note's commercial entity for the observations used by `imprimir`.
     */
    private EntidadComercial obtenerDatosCliente(OperacionValor ov, NotaCreditoCliente nc, AbrirComprobante ac) {
        EntidadComercial entComercial = (EntidadComercial) nc.getEntidadHeavy();
        ac.setTipoSalida("C");
        ac.setTipoFormulario("P");
        ac.setCantidadCopias("1");
        ac.setNodoIVA(ov.getValor().getNodoCreacion().getObjSituacionIVA().getId().intValue());
        // The note's own letter is used when `ac` has none. The rules below apply only if the
        // letter is still null.
        if(StringUtils.isBlank(ac.getLetraDocumento()) && nc.getLetraFactura() != null)
            ac.setLetraDocumento(nc.getLetraFactura());
        if(ac.getLetraDocumento() == null) {
        	// With no note VAT situation the letter is B. Node 1 with a client situation id of 1
        	// gives A. Nodes other than 4 and 5 give B, and nodes 4 and 5 give C. Example: node 4
        	// gives C.
        	if (nc.getSituacionIVA() == null)
        		ac.setLetraDocumento("B");
        	else
	            if(ac.getNodoIVA() == 1 && nc.getSituacionIVA().getId() ==1)
	                ac.setLetraDocumento("A");
	            else if( !(ac.getNodoIVA() == 4 || ac.getNodoIVA() == 5) )
	                ac.setLetraDocumento("B");
	            else
	                ac.setLetraDocumento("C");
        }
        else {
            ac.setLetraDocumento(ac.getLetraDocumento());
        }

        SituacionIVA situacionIva;
        // The situation is taken from the note when present, otherwise from the entity.
        if(nc.getSituacionIVA() != null && !nc.getSituacionIVA().equals("S"))
            situacionIva = nc.getSituacionIVA();
        else
            situacionIva = entComercial.getObjSituacionIVA();

        // A code "I" with any letter other than A is rewritten to "C" on the `SituacionIVA` object
        // itself, before it becomes the responsibility code.
        if(situacionIva.getCodigoExterno().equalsIgnoreCase("I") && !ac.getLetraDocumento().equalsIgnoreCase("A"))
            situacionIva.setCodigoExterno("C");

        impresionManager.initialize(nc, situacionIva);
        ac.setResponsabilidadIVA(situacionIva.getCodigoExterno());

        // Name priority is the note's company name, then the client name, then "CF". The client
        // name also fills the second name line.
        String nombreCliente = nc.getNombreCliente();
        if(StringUtils.isNotBlank(nombreCliente))
            ac.setRazonSocialLinea2(nombreCliente);
        String razonSocial = nc.getRazonSocialCliente();
        if(StringUtils.isNotBlank(razonSocial))
            ac.setRazonSocial(razonSocial);
        else if(StringUtils.isNotBlank(ac.getRazonSocialLinea2()))
            ac.setRazonSocial(ac.getRazonSocialLinea2());
        if(StringUtils.isBlank(ac.getRazonSocial()))
            ac.setRazonSocial("CF");
        if(StringUtils.isBlank(ac.getRazonSocial()))
            ac.setRazonSocial("CF");

        // The CUIT starts valid. Only a responsibility code without "C" and a blank note CUIT
        // falls back to the entity's CUIT. If that is blank too, the CUIT is marked invalid and
        // `imprimir` stops.
        String cuit = nc.getCuitCliente();
        ac.setCuitValido(true);
        if(!StringUtils.containsIgnoreCase(ac.getResponsabilidadIVA(), "C") && StringUtils.isBlank(cuit)) {
            cuit = entComercial.getCuit();
            if(StringUtils.isBlank(cuit)) {
                logger.error("Imposible imprimir Notas de Crédito a Cliente Consumidor Final sin CUIT");
                ac.setCuitValido(false);
            }
        }
        // With a CUIT and a responsibility code without "C", the CUIT document type is used and
        // hyphens are removed, so "30-11111111-2" is sent as "30111111112".
        if(StringUtils.isNotBlank(cuit) && !StringUtils.containsIgnoreCase(ac.getResponsabilidadIVA(), "C")) {
            ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("CUIT"));
            ac.setNroCUIT(cuit);
            ac.setNroCUIT(ac.getNroCUIT().replace("-", ""));
        }
        else {
            String documento = nc.getDocumentoCliente();
            // Otherwise the client's own document type and number are used when both are present.
            // Failing that, the document is DNI with number "1".
            if(entComercial instanceof Cliente && StringUtils.isNotBlank(((Cliente)entComercial).getTipoDocumento()) && StringUtils.isNotBlank(documento)) {
                ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento(((Cliente)entComercial).getTipoDocumento()));
                ac.setNroCUIT(documento);
            }
            else {
                ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("DNI"));
                ac.setNroCUIT("1");
            }
        }

        // Any error reading the grouping entity, such as a non-`Cliente` entity or a missing
        // grouping, leaves it unset.
        try {
            ac.setEntidadAgrupadora(((Cliente)entComercial).getEntidadAgrupadora().getNombre());
        }
        catch(Throwable ignored) { }
        // The CUIT check runs only when the controller's document type code equals "CUIT" exactly.
        // Its result replaces the earlier validity flag.
        if(ac.getTipoDocumento().equals("CUIT")) {
            ac.setCuitValido(FtWebUtils.validarCUIT(ac.getNroCUIT()));
        }
        ac.setCodigoInterno(entComercial.getCodigo());
        ac.setBienesUso("N");
        setDomicilio(nc, ac);
        ac.setPreparaDNFHFar("C");
        return entComercial;
    }

    /**
     * Adds one line per cancelling prescription with a nonzero amount. The description is cut or
     * padded to exactly 8 characters, so "AB" becomes "AB      : " followed by the formatted
     * amount.
     */
    private void agregarCoberturas(Vector<String> coberturas, Operacion operacion) {
        for(OperacionValorAdapter ova : new OperacionAdapter(operacion,coreManager).getOperacionesValorAdapter()) {
            if( !ova.isComprobante() && ova.isAnulador() ) {
                if(ova.getValorUnico() instanceof Receta) {
                    BigDecimal importeCobertura = ova.getMontoPrincipal();
                    if(BigDecimalUtils.nonZero(importeCobertura)) {
                        String descripcion = ova.getDescripcionConcepto(false);
                        descripcion = descripcion.substring(0, Math.min(descripcion.length(), 8));
                        descripcion = StringUtils.rightPad(descripcion, 8);
                        coberturas.addElement(new StringBuilder(descripcion).append(": ").append(FiscalUtil.FormatNumber(importeCobertura)).toString());
                    }
                }
            }
        }
    }

    /**
     * Prints "nombre:dato" lines for the item's printable additional data. Nothing is sent when
     * the item has none.
     */
    private void imprimirPrototiposItem(ItemFactura iv) {
    	List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = iv.getDatosAdicionalesImprimibles();
        Vector<String> datosAdicionales = new Vector<String>();
        for(PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
            String descripcion = new StringBuilder(String.valueOf(prototipoDatoAdicionalDetalle.getPrototipoDetalle().getNombre())).append(":").append(prototipoDatoAdicionalDetalle.getDato()).toString();
            datosAdicionales.addElement(descripcion);
        }
        if(!datosAdicionales.isEmpty())
            controladorFiscal.imprimirTextoFiscalFactura(datosAdicionales);
    }

    /**
     * Subclasses can override this to change the unit price printed for each item line. The base
     * returns the item's own price.
     */
    protected BigDecimal getPrecioUnitarioItem(ItemFactura iv) {
        return iv.getPrecioUnitario();
    }

    /**
     * Subclasses can override this to change an agreement item's discount. A null result skips
     * that item in the discount rules of `imprimir`.
     */
    protected BigDecimal getDescuentoAfiliadoItem(ItemConvenio ic) {
        return ic.getDescuentoAfiliado();
    }

    /**
     * Subclasses can override this to change an item's own discount. Null or zero means no own
     * discount is applied.
     */
    protected BigDecimal getDescuentoItem(ItemFacturaVenta ifv) {
        return ifv.getDescuento();
    }

    @SuppressWarnings("unchecked")
    private BigDecimal obtenerImporteAbonar(Operacion operacion) {
        BigDecimal totalImporteAbonar = BigDecimal.ZERO;
        for( OperacionValorAdapter ova :  new OperacionAdapter(operacion, coreManager).getOperacionesValorAdapter() ) {
            if( !ova.isComprobante() && ova.isAnulador() ) {
                if(ova.getValorUnico() instanceof Billete) {
                    totalImporteAbonar = totalImporteAbonar.add(ova.getMontoPrincipal());
                } else
                if(ova.getValorUnico() instanceof CuotaTarjeta) {
                    totalImporteAbonar = totalImporteAbonar.add(ova.getMontoPrincipal());
                } else
                if(ova.getValorUnico() instanceof ChequeTerceros) {
                    totalImporteAbonar = totalImporteAbonar.add(ova.getMontoPrincipal());
                }else
                if(ova.getValorUnico() instanceof Convenio || ova.getValorUnico() instanceof Receta)
                   ;
            }
        }
        return totalImporteAbonar;
    }
}
