/*
 * Drives a Hasar fiscal printer by turning each spool operation into a numbered command packet,
 * sending it through ejecutar or straight through the FiscalDevice, and mapping reply fields back
 * into results. A receipt is built in a fixed order: open (after client and remito lines for
 * invoices and credit notes), items and discounts, subtotal, payments, then close, which returns
 * the printed number. Every reply passes through getEstadoImpresoraFiscal from the base class,
 * whose boolean decides success. Several queries open the device when it is closed and close it
 * again only if they opened it, so a caller's open session is left as found.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;
import com.taliter.fiscal.device.hasar.HasarConstants;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.ValidadorBase;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.impl.pafecf.Campanha;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.CierreFiscal;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.message.GetInitData;
import com.brinovik.ftpos.spool.message.StatusResponse;
import com.brinovik.ftpos.spool.message.SubTotal;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract Hasar controller. It shares the device handle, numberFormatter, logger and validador
 * with ControladorFiscalBase. Every reply is checked through ValidadorFiscalHasar, and getStatus
 * later drains the messages that validator collected.
 */
public abstract class ControladorFiscalHasar extends ControladorFiscalBase<ValidadorFiscalHasar> {

    /**
     * Passes ValidadorFiscalHasar.class so the base class checks every reply with the Hasar
     * validator. It also marks the given Dispositivo as fiscal, which changes the caller's object.
     */
    public ControladorFiscalHasar(Dispositivo dispositivo) {
        super(dispositivo, ValidadorFiscalHasar.class);

        dispositivo.setFiscal(true);
    }

    @Override
    public int getDiscountCommandTicket() {
        // Uses the same command code that the item methods send, so a discount goes out as an item
        // line.
        return 66;
    }

    @Override
    public int getDiscountCommandFactura() {
        // Tickets and invoices share one discount command.
        return getDiscountCommandTicket();
    }


    @Override
    public boolean abrirTicket(AbrirComprobante ac) {
        boolean retval = false;
        FiscalPacket response = null;

        // Opens the port only when it is closed. Unlike the query methods, the port is left open
        // afterwards, because the ticket stays open on it.
        boolean bOpen = isAbierto();

        if (!bOpen) {
            bOpen = abrir();
        }

        if (bOpen) {
            response = ejecutar(64, "T", "T");
            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
                // When the device rejects the open and the reply has more than three fields, field
                // 3 is copied into the comprobante so the caller can show the printer's own text.
                if (!retval && response.getSize() > 3) {
                    ac.setMensajeErrorImpresion(response.getString(3));
                }
            }
        }
        return retval;
    }

    @Override
    public boolean abrirNoFiscalNoHomologado() {
        boolean retval = false;

        boolean bOpen = isAbierto();

        if (!bOpen) {
            bOpen = abrir();
        }

        if (bOpen) {
            // Sends command 72 with no fields. The result is only the status check of the reply.
            FiscalPacket response = ejecutar(72);
            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
            }
        }
        return retval;
    }

    @Override
    public boolean imprimirCliente(AbrirComprobante ac) {
        boolean retval = false;

        // A blank CUIT becomes "1" so the printer never gets an empty document number. Dashes are
        // then removed: "30-1-2" is sent as "3012".
        String nroDocumento = ac.getNroCUIT();
        if (StringUtils.isBlank(nroDocumento)) {
            nroDocumento = "1";
        }
        nroDocumento = nroDocumento.replace("-", "");
        // Field order is name, document number, IVA responsibility, document type and address. The
        // name is the internal code and the business name joined by a dash. Each value passes
        // through fixStringVacio before it is sent.
        FiscalPacket response = ejecutar(98,
                fixStringVacio(new StringBuilder().append(ac.getCodigoInterno()).append("-").append(ac.getRazonSocial()).toString()),
                fixStringVacio(nroDocumento),
                fixStringVacio(ac.getResponsabilidadIVA()),
                fixStringVacio(ac.getTipoDocumento()),
                fixStringVacio(ac.getDomicilio()));


        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }

        // When the printer rejects the client data, the error message lists every field that was
        // blank in the request, one per line, after the heading "Campos con error:".
        if (!retval) {
            StringBuilder mensajeError = new StringBuilder();
            mensajeError.append("Campos con error:");
            if (StringUtils.isBlank(ac.getRazonSocial())) {
                mensajeError.append("\nRazón Social");
            }

            if (StringUtils.isBlank(nroDocumento)) {
                mensajeError.append("\nNúmero de Documento");
            }

            if (StringUtils.isBlank(ac.getResponsabilidadIVA())) {
                mensajeError.append("\nResponsabilidad ante IVA");
            }

            if (StringUtils.isBlank(ac.getTipoDocumento())) {
                mensajeError.append("\nTipo de Documento");
            }

            if (StringUtils.isBlank(ac.getDomicilio())) {
                mensajeError.append("\nDomicilio");
            }

            ac.setMensajeErrorImpresion(mensajeError.toString());
        }

        return retval;
    }

    protected boolean imprimirRemito(AbrirComprobante ac) {
        boolean retval = false;
        FiscalPacket response;

        if (ac.getNumeroRemito() != null) {
            response = ejecutar(147, "1", ac.getNumeroRemito());
            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
            }
            if (retval) {
                if (ac.getNumeroRemitoLinea2() != null) {
                    response = ejecutar(147, "2", ac.getNumeroRemitoLinea2());
                    if (response != null) {
                        retval = super.getEstadoImpresoraFiscal(response);
                    }
                }
            }
        } else {
            retval = true;
        }

        return retval;
    }

    @Override
    public boolean abrirFactura(AbrirComprobante ac, int copias) {
        boolean retval = false;

        // Client data, then remito lines, then the open command. Each step runs only if the one
        // before it succeeded, so a failure leaves no document open.
        retval = imprimirCliente(ac);
        if (retval) {
            retval = imprimirRemito(ac);
        }

        if (retval) {
            // Any letter other than "A", in any case, opens with "B". Letter "C", for example,
            // goes out as "B".
            FiscalPacket response = ejecutar(64, "A".equalsIgnoreCase(ac.getLetraDocumento()) ? "A" : "B", "T");
            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
            }
        }
        return retval;
    }

    @Override
    public boolean abrirNotaDebito(AbrirComprobante ac, int copias) {
        // Debit notes are not supported by this controller. It always returns false and sends
        // nothing.
        return false;
    }

    @Override
    public boolean abrirNotaCredito(AbrirComprobante ac, int copias) {
        boolean retval = false;

        retval = imprimirCliente(ac);
        if (retval) {
            retval = imprimirRemito(ac);
        }

        if (retval) {
            // Uses the same client and remito sequence as abrirFactura, but sends command 128.
            // Letter "A" maps to "R" and any other letter maps to "S".
            FiscalPacket response = ejecutar(128, "A".equalsIgnoreCase(ac.getLetraDocumento()) ? "R" : "S", "S");
            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
            }
        }

        return retval;
    }

    @Override
    public boolean imprimirItemTicket(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva) {
        boolean retval = false;

        // getCantidadCaracteresItemFiscal40 returns 20 here, so a description longer than 20
        // characters is cut to its first 20.
        if (descripcion.length() > getCantidadCaracteresItemFiscal40()) {
            descripcion = descripcion.substring(0, 20);
        }

        // Amounts go through numberFormatter. The item is always tagged "T", unlike
        // imprimirItemFactura, which switches on the letter.
        FiscalPacket response = ejecutar(66,
                fixStringIF(descripcion),
                numberFormatter.format(cantidad),
                numberFormatter.format(precioUnitario),
                numberFormatter.format(alicuotaIva),
                "M",
                "0.00",
                "0",
                "T");

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;
    }

    @Override
    public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, Valor cmp) {
        String letraComprobante = cmp.getLetraFactura();
        // Reads the invoice letter from the Valor and delegates to the String overload.
        return imprimirItemFactura(descripcion, cantidad, precioUnitario, alicuotaIva, letraComprobante);
    }

    @Override
    public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraFactura) {
        boolean retval = false;

        // The unit price is sent with BigDecimal.toString rather than numberFormatter, so 12.5
        // goes out as "12.5". The last field is "B" for letter "A" and "T" for any other letter.
        // letraFactura must not be null.
        FiscalPacket response = ejecutar(66,
                fixStringIF(descripcion),
                numberFormatter.format(cantidad),
                precioUnitario.toString(),
                numberFormatter.format(alicuotaIva),
                "M",
                "0.00",
                "0",
                letraFactura.equals("A") ? "B" : "T");

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;
    }

    @Override
    public boolean imprimirTextoFiscalFactura(String texto, String lineaExtra1, String lineaExtra2, String lineaExtra3) {
        // The return value follows only the imprimirTextoFiscal calls. Results of the
        // imprimirItemFacturaFiscalNulo calls are ignored, so a group with only a null item
        // reports true.
        boolean retval = true;

        // A blank main text returns false before anything is sent. The Vector overload then stops
        // processing the rest of the list.
        if (StringUtils.isBlank(texto)) {
            return false;
        }

        try {
            retval = imprimirTextoFiscal(texto);
            // Only the first lines go out as fiscal texts; the last non-blank extra line is
            // printed as a zero-amount item. Example: with getCantidadTextosFiscales() at 3 and
            // all four lines present, the main text, extra 1 and extra 2 are printed as texts and
            // extra 3 as a null item.
            if (!StringUtils.isBlank(lineaExtra3)) {
                retval = imprimirTextoFiscal(lineaExtra1);
                // This branch serves subclasses that allow at most two fiscal texts. It prints
                // extra 2 as a null item between the texts, then closes with a blank null item,
                // which prints as a dashed line.
                if (getCantidadTextosFiscales() <= 2) {
                    imprimirItemFacturaFiscalNulo(lineaExtra2);
                    retval = imprimirTextoFiscal(lineaExtra3);
                    imprimirItemFacturaFiscalNulo("");
                } else {
                    retval = imprimirTextoFiscal(lineaExtra2);
                    imprimirItemFacturaFiscalNulo(lineaExtra3);
                }
            } else {
                if (!StringUtils.isBlank(lineaExtra2)) {
                    retval = imprimirTextoFiscal(lineaExtra1);
                    imprimirItemFacturaFiscalNulo(lineaExtra2);
                } else {
                    // With no extra lines at all, an empty null item is still printed, so every
                    // group adds an item line.
                    if (!StringUtils.isBlank(lineaExtra1)) {
                        imprimirItemFacturaFiscalNulo(lineaExtra1);
                    } else {
                        imprimirItemFacturaFiscalNulo("");
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return retval;
    }

    @Override
    public boolean imprimirTextoFiscalFactura(Vector<String> textos) {
        // Reads the list in groups of four: main text plus three extras. Missing positions become
        // "". With six entries, group 0 uses indexes 0 to 3 and group 1 uses index 4 as text,
        // index 5 as extra 1 and blanks for the rest.
        for (int i = 0; i < textos.size(); i += 4) {
            String texto = textos.size() >= i + 1 ? textos.get(i) : "";
            String lineaExtra1 = textos.size() >= i + 2 ? textos.get(i + 1) : "";
            String lineaExtra2 = textos.size() >= i + 3 ? textos.get(i + 2) : "";
            String lineaExtra3 = textos.size() >= i + 4 ? textos.get(i + 3) : "";

            if (lineaExtra2 == null) {
                lineaExtra2 = "";
            }
            if (lineaExtra3 == null) {
                lineaExtra3 = "";
            }

            // Stops at the first group that fails. Groups already printed stay printed.
            if (!imprimirTextoFiscalFactura(texto, lineaExtra1, lineaExtra2, lineaExtra3)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean imprimirItemNotaCredito(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraComprobante) {
        // Credit note items are sent exactly like ticket items. The comprobante letter is not
        // passed on.
        return imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva);
    }

    @Override
    public int imprimirItemDescuentoTicket(String descripcion, BigDecimal monto) {
        // Returns 999990999 on an accepted reply and -9990444 otherwise.
        // imprimirItemDescuentoNotaCredito compares against 999990999.
        int retval = -9990444;

        // A negative amount is a surcharge, so the description is replaced by
        // getTextoRecargoGral's text before the prefix is added.
        if (monto.compareTo(BigDecimal.ZERO) < 0) {
            descripcion = getTextoRecargoGral(descripcion);
        }

        // The discount prefix goes on first, and the whole string is then passed through
        // obtTextoFiscal.
        descripcion = (new StringBuilder().append(getDiscountPrefix()).append(fixStringIF(descripcion))).toString();
        descripcion = obtTextoFiscal(descripcion);

        FiscalPacket response = ejecutar(85,
                descripcion,
                numberFormatter.format(monto),
                "m",
                "1",
                "T");

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response) ? 999990999 : -9990444;
        }
        return retval;
    }

    @Override
    public int imprimirItemDescuentoTicket(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
        // Returns a fixed code without contacting the printer.
        return 99990123;
    }

    @Override
    public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
        // Returns the same fixed code as the ticket overload and sends nothing.
        return 99990123;
    }

    @Override
    public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto, BigDecimal alicuotaIva, String letraDocumento) {
        // Drops the letter and uses the three-argument overload, which sends nothing.
        return imprimirItemDescuentoFactura(descripcion, monto, alicuotaIva);
    }

    @Override
    public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto) {
        // Invoice discounts without a letter go out as ticket discounts, tagged "T".
        return imprimirItemDescuentoTicket(descripcion, monto);
    }

    /**
     * Same as imprimirItemDescuentoTicket, except the last field follows the letter: "A" sends "B"
     * and any other letter sends "T".
     */
    @Override
    public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto, String letraFactura) {
        int retval = -9990444;

        if (monto.compareTo(BigDecimal.ZERO) < 0) {
            descripcion = getTextoRecargoGral(descripcion);
        }

        descripcion = (new StringBuilder().append(getDiscountPrefix()).append(fixStringIF(descripcion))).toString();
        descripcion = obtTextoFiscal(descripcion);

        FiscalPacket response = ejecutar(85,
                descripcion,
                numberFormatter.format(monto),
                "m",
                "1",
                letraFactura.equals("A") ? "B" : "T");

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response) ? 999990999 : -9990444;
        }
        return retval;
    }

    @Override
    public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
        // This overload always returns false and sends nothing.
        return false;
    }

    @Override
    public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal monto) {
        // Turns the numeric result into a boolean. Only the exact success code 999990999 counts as
        // printed.
        if (imprimirItemDescuentoFactura(descripcion, monto) == 999990999) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal monto, String letraFactura) {
        if (imprimirItemDescuentoFactura(descripcion, monto, letraFactura) == 999990999) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean imprimirFormaDePagoTicket(String descripcion, BigDecimal monto, Integer codigo) {
        boolean retval = false;

        // A zero amount is skipped and reported as success, so blank payment rows don't fail a
        // receipt.
        if (BigDecimalUtils.nonZero(monto)) {
            // Descriptions are cut to getCantidadCaracteresFormaPago(), which is 27 here.
            if (descripcion.length() > getCantidadCaracteresFormaPago()) {
                descripcion = descripcion.substring(0, getCantidadCaracteresFormaPago());
            }

            FiscalPacket response = ejecutar(68,
                    fixStringIF(descripcion),
                    numberFormatter.format(monto),
                    "T",
                    "0");
            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
            }
        } else {
            retval = true;
        }

        return retval;
    }

    @Override
    public boolean imprimirFormaDePagoFactura(String descripcion, BigDecimal monto, Integer codigo) {
        // Invoices and credit notes send payments through the ticket command unchanged.
        return imprimirFormaDePagoTicket(descripcion, monto, codigo);
    }

    @Override
    public boolean imprimirFormaDePagoNotaCredito(String descripcion, BigDecimal monto, Integer codigo) {
        return imprimirFormaDePagoTicket(descripcion, monto, codigo);
    }

    @Override
    public String cerrarTicket(BigDecimal totalPagos) {
        String nroComprobante = null;

        // Command 69 closes the document. Field 3 of an accepted reply is the number returned. The
        // result is null when there is no reply or the status is rejected.
        FiscalPacket response = ejecutar(69);
        if (response != null && super.getEstadoImpresoraFiscal(response)) {
            nroComprobante = response.getString(3);
        }
        return nroComprobante;
    }

    @Override
    public String cerrarFactura(String letraDocumento, int copias, BigDecimal totalPagos) {
        // Invoices close with the ticket command. Letter, copies and total are not used.
        return cerrarTicket(totalPagos);
    }

    @Override
    public String cerrarNotaCredito(String letraDocumento, int copias, BigDecimal totalPagos) {
        String nroComprobante = null;

        // Credit notes close with command 129, the same code that closes a remito in
        // cerrarDocNoFiscalHomologadoRemito.
        FiscalPacket response = ejecutar(129);

        if (response != null && super.getEstadoImpresoraFiscal(response)) {
            nroComprobante = response.getString(3);
        }
        return nroComprobante;
    }

    @Override
    public String cerrarNoFiscalNoHomologado() {
        String nroComprobante = null;

        FiscalPacket response = ejecutar(74);

        // An accepted reply with no field 3 still yields "1", so callers get a non-null result
        // whenever the close succeeded.
        if (response != null && super.getEstadoImpresoraFiscal(response)) {
            nroComprobante = "1";
            if (response.getSize() > 3) {
                nroComprobante = response.getString(3);
            }
        }

        return nroComprobante;
    }

    @Override
    public SubTotal subTotalizarTicket() {
        SubTotal subTotal = null;

        // Fields 3 to 5 are always read. Paid amount, IVA RNI and internal taxes are read only
        // when the reply is long enough to hold them.
        FiscalPacket response = ejecutar(67,
                "N",
                " ",
                "0");
        if (response != null && super.getEstadoImpresoraFiscal(response)) {
            subTotal = new SubTotal();

            subTotal.setCantItemVendidos(response.getBigDecimal(3));
            subTotal.setMontoVentas(response.getBigDecimal(4));
            subTotal.setMontoIva(response.getBigDecimal(5));

            if (response.getSize() > 6) {
                subTotal.setMontoPagado(response.getBigDecimal(6));
            }

            if (response.getSize() > 7) {
                subTotal.setMontoIvaRni(response.getBigDecimal(7));
            }

            if (response.getSize() > 8) {
                subTotal.setMontoImpInternos(response.getBigDecimal(8));
            }
        }

        return subTotal;
    }

    @Override
    public SubTotal subTotalizarFactura() {
        // Invoices and credit notes use the ticket subtotal.
        return subTotalizarTicket();
    }

    @Override
    public SubTotal subTotalizarNotaCredito() {
        return subTotalizarTicket();
    }

    @Override
    public String obtenerPuntoVenta() {
        // "0000" is returned when the port cannot be opened or the reply is rejected.
        String puntoVenta = "0000";
        GetInitData gid = new GetInitData();
        boolean bWasOpen;

        boolean bOpen = bWasOpen = isAbierto();

        if (!bOpen) {
            bOpen = abrir();
        }

        if (bOpen) {
            // Command 115 fills a GetInitData from fields 3 to 10. Only the point of sale,
            // formatted with pattern "0000", is returned; the other values are read but not passed
            // on.
            FiscalPacket response = ejecutar(115);

            if (response != null && super.getEstadoImpresoraFiscal(response)) {
                gid.setCuit(response.getString(3));
                gid.setRazonSocial(response.getString(4));
                gid.setNroRegistro(response.getString(5));
                gid.setFechaInicializacion(response.getDate(6));
                gid.setPuntoVenta(response.getString(7));
                gid.setNroIngresosBrutos(response.getString(8));
                gid.setResponsabilidadIVA(response.getString(10));
                puntoVenta = FiscalUtil.FormatNumber(gid.getPuntoVenta(), "0000");
            }
            // The port is closed only if this method opened it.
            if (!bWasOpen) {
                cerrar();
            }
        }

        return puntoVenta;
    }

    @Override
    public Boolean cambiarFecha(Calendar nuevaFecha) {
        boolean retval = false;

        // Builds the packet directly on the device and does not open the port, so the caller must
        // have it open. Date goes in field 1 and time in field 2 (hour, minute, second).
        FiscalDevice device = getDevice();

        FiscalPacket request = device.createFiscalPacket();
        request.setCommandCode(88);

        request.setDate(1, nuevaFecha);
        request.setTime(2, nuevaFecha.get(Calendar.HOUR_OF_DAY), nuevaFecha.get(Calendar.MINUTE), nuevaFecha.get(Calendar.SECOND));

        FiscalPacket response = null;
        try {
            response = device.execute(request);
            retval = super.getEstadoImpresoraFiscal(response);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return retval;
    }

    @Override
    public Calendar obtenerFecha() {
        Calendar retval = null;
        boolean bWasOpen;

        // Opens the port if needed. The finally-style check after the try closes it only when this
        // call did the opening, even if the command threw.
        boolean bOpen = bWasOpen = isAbierto();

        try {
            if (!bOpen) {
                bOpen = abrir();
            }

            if (bOpen) {
                FiscalDevice device = getDevice();

                FiscalPacket request = device.createFiscalPacket();
                request.setCommandCode(89);

                FiscalPacket response = null;
                response = device.execute(request);

                if (super.getEstadoImpresoraFiscal(response)) {
                    // Date and time come from reply fields 3 and 4. Any failure leaves the result
                    // null.
                    retval = response.getDateAndTime(3, 4, Calendar.getInstance());
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        if (bOpen && !bWasOpen) {
            cerrar();
        }

        return retval;
    }

    @Override
    public CierreFiscal emitirCierreFiscal(String tipoCierre) {
        FiscalDevice device = getDevice();

        FiscalPacket request = device.createFiscalPacket();

        request.setCommandCode(57);

        request.setString(1, tipoCierre);

        FiscalPacket response = null;
        try {
            response = device.execute(request);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        CierreFiscal cf = null;

        if (super.getEstadoImpresoraFiscal(response)) {
            cf = new CierreFiscalHasar();

            cf.setTipoCierre(tipoCierre);

            cf.setNumeroComprobante(response.getInt(cf.getFldNumeroComprobante()));

            cf.setCantidadDocumentosFiscalesCancelados(response.getInt(cf.getFldCantidadDocumentosFiscalesCancelados()));
            cf.setCantidadDocumentosNoFiscalesHomologados(response.getInt(cf.getFldCantidadDocumentosNoFiscalesHomologados()));
            cf.setCantidadDocumentosNoFiscalesNoHomologados(response.getInt(cf.getFldCantidadDocumentosNoFiscalesNoHomologados()));
            cf.setCantidadDocumentosTicket(response.getInt(cf.getFldCantidadDocumentosTicket()));
            cf.setCantidadDocumentosFacturaA(response.getInt(cf.getFldCantidadDocumentosFacturaA()));
            cf.setUltimoNumeroTicket(response.getLong(cf.getFldUltimoNumeroTicket()));
            cf.setUltimoNumeroFacturaA(response.getLong(cf.getFldUltimoNumeroFacturaA()));
            cf.setMontoTotalDocumentosFiscales(response.getBigDecimal(cf.getFldMontoTotalDocumentosFiscales()));
            cf.setMontoIVADocumentosFiscales(response.getBigDecimal(cf.getFldMontoIVADocumentosFiscales()));

            // Every later field is optional. Each is read only when the reply is longer than that
            // field's index, so shorter replies from older models still parse.
            if (response.getSize() > cf.getFldMontoImpuestosInternosDocumentosFiscales()) {
                cf.setMontoImpuestosInternosDocumentosFiscales(response.getBigDecimal(cf.getFldMontoImpuestosInternosDocumentosFiscales()));
            }

            if (response.getSize() > cf.getFldMontoPercepcionesDocumentosFiscales()) {
                cf.setMontoPercepcionesDocumentosFiscales(response.getBigDecimal(cf.getFldMontoPercepcionesDocumentosFiscales()));
            }

            if (response.getSize() > cf.getFldMontoIVANoInscriptoDocumentosFiscales()) {
                cf.setMontoIVANoInscriptoDocumentosFiscales(response.getBigDecimal(cf.getFldMontoIVANoInscriptoDocumentosFiscales()));
            }

            if (response.getSize() > cf.getFldUltimoNumeroNotaCreditoA()) {
                cf.setUltimoNotaCreditoA(response.getLong(cf.getFldUltimoNumeroNotaCreditoA()));
            }

            if (response.getSize() > cf.getFldUltimoNumeroNotaCreditoB()) {
                cf.setUltimaNotaCreditoB(response.getLong(cf.getFldUltimoNumeroNotaCreditoB()));
            }

            if (response.getSize() > cf.getFldMontoNotaCredito()) {
                cf.setMontoNotaCredito(response.getBigDecimal(cf.getFldMontoNotaCredito()));
            }

            if (response.getSize() > cf.getFldMontoIVANotaCredito()) {
                cf.setMontoIVANotaCredito(response.getBigDecimal(cf.getFldMontoIVANotaCredito()));
            }

            if (response.getSize() > cf.getFldMontoImpuestosInternosNotaCredito()) {
                cf.setMontoImpuestosInternosNotaCredito(response.getBigDecimal(cf.getFldMontoImpuestosInternosNotaCredito()));
            }

            if (response.getSize() > cf.getFldMontoPercepcionesNotaCredito()) {
                cf.setMontoPercepcionesNotaCredito(response.getBigDecimal(cf.getFldMontoPercepcionesNotaCredito()));
            }

            // The report's date is read in a second call, obtenerFecha. If that fails it is logged
            // only at debug level, and the report is returned without a date.
            try {
                FiscalResponse fiscalResponse = new FiscalResponse(getValidadorFiscal());
                fiscalResponse.setFechaEmision(obtenerFecha());
                cf.setFechaComprobante(fiscalResponse.getFechaEmision());
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Error al obtener la fecha del impresor fiscal", e);
                }
            }
        }

        return cf;
    }

    @Override
    public CierreFiscal reimprimirCierreFiscal(String tipoCierre, boolean global,
            Calendar fechaDesde, Calendar fechaHasta, int comprobanteDesde, int comprobanteHasta) {
        FiscalDevice device = getDevice();

        FiscalPacket request = device.createFiscalPacket();
        if (fechaHasta == null) {
            request.setCommandCode(59);
            request.setInt(1, comprobanteDesde);
            request.setInt(2, comprobanteHasta);
            request.setByte(3, global ? 84 : 68);
        } else {
            request.setCommandCode(58);
            request.setDate(1, fechaDesde);
            request.setDate(2, fechaHasta);
            request.setByte(3, global ? 84 : 68);
        }

        FiscalPacket response = null;

        try {
            response = device.execute(request);
            super.getEstadoImpresoraFiscal(response);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        CierreFiscal cf = null;

        cf = new CierreFiscalHasar();

        // For a non-global request it then asks for the stored report data (command 60). It keys
        // by number when comprobanteDesde is above zero and by fechaDesde otherwise.
        if (!global) {

            request = device.createFiscalPacket();

            request.setCommandCode(60);

            if (comprobanteDesde > 0) {
                request.setInt(1, comprobanteDesde);
                request.setByte(2, 90);
            } else {
                request.setDate(1, fechaDesde);
                request.setByte(2, 70);
            }

            try {
                response = device.execute(request);
                super.getEstadoImpresoraFiscal(response);


                cf.setTipoCierre(tipoCierre);
                // Reply layout here differs from emitirCierreFiscal: date in 3, number in 4,
                // totals from 7. Note credit B is read before note credit A. Fields past 8 are
                // optional.
                cf.setFechaComprobante(response.getDate(3, Calendar.getInstance()));

                cf.setNumeroComprobante(response.getInt(4));

                cf.setUltimoNumeroTicket(response.getLong(5));
                cf.setUltimoNumeroFacturaA(response.getLong(6));
                cf.setMontoTotalDocumentosFiscales(response.getBigDecimal(7));
                cf.setMontoIVADocumentosFiscales(response.getBigDecimal(8));

                if (response.getSize() > 9) {
                    cf.setMontoImpuestosInternosDocumentosFiscales(response.getBigDecimal(9));
                }
                if (response.getSize() > 10) {
                    cf.setMontoPercepcionesDocumentosFiscales(response.getBigDecimal(10));
                }
                if (response.getSize() > 11) {
                    cf.setMontoIVANoInscriptoDocumentosFiscales(response.getBigDecimal(11));
                }
                if (response.getSize() > 12) {
                    cf.setUltimaNotaCreditoB(response.getLong(12));
                }
                if (response.getSize() > 13) {
                    cf.setUltimoNotaCreditoA(response.getLong(13));
                }
                if (response.getSize() > 14) {
                    cf.setMontoNotaCredito(response.getBigDecimal(14));
                }
                if (response.getSize() > 15) {
                    cf.setMontoIVANotaCredito(response.getBigDecimal(15));
                }
                if (response.getSize() > 16) {
                    cf.setMontoImpuestosInternosNotaCredito(response.getBigDecimal(16));
                }
                if (response.getSize() > 17) {
                    cf.setMontoPercepcionesNotaCredito(response.getBigDecimal(17));
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        return cf;
    }

    @Override
    public StatusResponse chequearEstado() {
        // Talks to the FiscalDevice directly instead of through abrir and cerrar. A null device or
        // a port that fails to open gives a null result.
        boolean bOpen = false;
        boolean bWasOpened = false;

        StatusResponse sr = null;

        FiscalDevice device = getDevice();

        if (device != null) {
            bOpen = bWasOpened = device.isOpen();

            if (!bOpen) {
                try {
                    device.open();
                    bOpen = true;
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }

            if (bOpen) {
                FiscalPacket response = ejecutar(42);
                if (response != null) {
                    sr = new StatusResponse();

                    // A document counts as open when the fiscal status has bit 12 or bit 13 set,
                    // as reported by FiscalUtil.isBit.
                    sr.setDocumentoAbierto(
                            FiscalUtil.isBit(response.getFiscalStatus(), 12)
                            || FiscalUtil.isBit(response.getFiscalStatus(), 13));

                    sr.setEstadoImpresora(response.getPrinterStatus());
                    sr.setEstadoFiscal(response.getFiscalStatus());

                    // Last ticket number is always read from field 3. Later fields are read only
                    // when present.
                    sr.setUltNroTiquet(response.getLong(3));

                    if (response.getSize() > 4) {
                        sr.setEstadoAuxiliar(response.getString(4));
                    }

                    if (response.getSize() > 5) {
                        sr.setUltNroFacturaA(response.getLong(5));
                    }

                    if (response.getSize() > 6) {
                        sr.setEstadoDocumento(response.getString(6));
                    }

                    if (response.getSize() > 7) {
                        sr.setUltNotaCreditoB(response.getLong(7));
                    }

                    if (response.getSize() > 8) {
                        sr.setUltNotaCreditoA(response.getLong(8));
                    }
                }

                // Closes the port only when this call opened it. A close failure is logged and the
                // response is still returned.
                if (!bWasOpened && bOpen) {
                    try {
                        device.close();
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        }
        return sr;
    }

    @Override
    public String obtenerTipoDocumento(String tipoDocumento) {

        // Maps a document type name to the printer code. Example: "PA" gives "3". "DU" and any
        // unknown value, null included, give "2", the same code as "DNI".
        if ("CUIT".equals(tipoDocumento)) {
            tipoDocumento = "C";
        } else {
            if ("CUIL".equals(tipoDocumento)) {
                tipoDocumento = "L";
            } else {
                if ("LE".equals(tipoDocumento)) {
                    tipoDocumento = "0";
                } else {
                    if ("LC".equals(tipoDocumento)) {
                        tipoDocumento = "1";
                    } else {
                        if ("DNI".equals(tipoDocumento)) {
                            tipoDocumento = "2";
                        } else {
                            if ("PA".equals(tipoDocumento)) {
                                tipoDocumento = "3";
                            } else {
                                if ("CI".equals(tipoDocumento)) {
                                    tipoDocumento = "4";
                                } else {
                                    if ("DU".equals(tipoDocumento)) {
                                        tipoDocumento = "2";
                                    } else {
                                        tipoDocumento = "2";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return tipoDocumento;
    }

    @Override
    public boolean imprimirTextoFiscal(String textoFiscal) {
        // The text is cut or adapted by obtTextoFiscal before fixStringIF. The packet is built
        // directly on the device, and its second field is always "0".
        textoFiscal = obtTextoFiscal(textoFiscal);
        textoFiscal = fixStringIF(textoFiscal);

        FiscalDevice device = getDevice();

        FiscalPacket request = device.createFiscalPacket();
        request.setCommandCode(65);

        request.setString(1, textoFiscal);
        request.setString(2, "0");
        FiscalPacket response = null;

        try {
            response = device.execute(request);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        // If execute throws, the response stays null and is still passed to the status check.
        return super.getEstadoImpresoraFiscal(response);
    }

    @Override
    public boolean imprimirTextoNoFiscal(String textoNoFiscal) {
        // Non-fiscal text is prepared with the header/trailer fixer, not fixStringIF, and sent as
        // command 73 with a single field.
        textoNoFiscal = obtTextoNoFiscal(textoNoFiscal);
        textoNoFiscal = fixStringHeaderTrailer(textoNoFiscal);

        FiscalDevice device = getDevice();

        FiscalPacket request = device.createFiscalPacket();
        request.setCommandCode(73);
        request.setString(1, textoNoFiscal);
        FiscalPacket response = null;

        try {
            response = device.execute(request);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return super.getEstadoImpresoraFiscal(response);
    }

    @Override
    public boolean imprimirVendedorTicket(String nombre) {
        boolean retval = false;

        String texto = obtTextoFiscal("Vendedor: " + nombre);

        // The seller name is printed as a zero-quantity, zero-price, zero-IVA item, tagged "T".
        FiscalPacket response = ejecutar(66,
                texto,
                numberFormatter.format(0),
                numberFormatter.format(0),
                numberFormatter.format(0),
                "M",
                "0.00",
                "0",
                "T");


        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;

    }

    @Override
    public boolean imprimirVendedor(String nombre) {
        return imprimirVendedorTicket(nombre);
    }

    @Override
    public boolean imprimirVendedor(String nombreVendedor, String nombreCajero) {
        // With a cashier name, the seller and cashier go through imprimirCabeceraTicket from the
        // base class instead of an item line.
        return imprimirCabeceraTicket(nombreVendedor, "", "", "", nombreCajero);
    }

    @Override
    public String getStatus() {
        StringBuilder retval = new StringBuilder();

        // Builds a readable status from the same command 42 used by chequearEstado. Entries are
        // separated by "|" and a newline, and an empty string means no reply.
        FiscalPacket response = ejecutar(42);
        if (response != null) {
            super.getEstadoImpresoraFiscal(response);

            retval.append("Ultimo ticket: ");
            retval.append(response.getLong(3));
            retval.append("|\nUltima factura: ");
            retval.append(response.getLong(5));

            if (response.getSize() > 7) {
                retval.append("|\nUltima nota credito B/C: ");
                retval.append(response.getLong(7));
            }

            if (response.getSize() > 8) {
                retval.append("|\nUltima nota de credito A: ");
                retval.append(response.getLong(8));
            }

            // The document state in field 6 is translated through the validator only when it is
            // longer than three characters. A blank translation is omitted.
            if (response.getSize() > 6 && response.getString(6) != null && response.getString(6).length() > 3) {
                String doc = validador.getEstadoDocumento(response.getString(6));
                if (doc != null && doc.trim().length() > 0) {
                    retval.append("|\nDocumento: ");
                    retval.append(doc);
                }
            }

            retval.append("\n");
            String nn = response.getString(4);
            if (nn != null && nn.length() > 3) {
                retval.append("|\n");
                // The auxiliary status in field 4 is decoded by reading everything after its first
                // two characters as hex and using it as an index into
                // HasarConstants.ESTADO_AUXILIAR. For example, "XX1F" selects entry 31.
                retval.append(HasarConstants.ESTADO_AUXILIAR[Integer.parseInt(nn.substring(2), 16)]);
            }

            // Appends and drains the messages the validator gathered while checking replies, so
            // each message is reported once.
            for (ValidadorBase.ValidatorMessage m : validador.pop()) {
                retval.append("|\n");
                retval.append(m.getMessage());
            }
        }

        return retval.toString();
    }

    @Override
    public void cancelar() {
        boolean isOpen = isAbierto();

        if (!isOpen) {
            isOpen = abrir();
        }

        if (isOpen) {
            // Sends command 152 and ignores the reply. The port is left open afterwards.
            ejecutar(152);
        }
    }

    @Override
    public boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal monto) {
        boolean retval = false;

        if (monto.compareTo(BigDecimal.ZERO) < 0) {
            descripcion = getTextoRecargoGral(descripcion);
        }

        // Descriptions longer than getCantidadCaracteresTextoFiscal(), 23 here, are cut to 23
        // characters and trimmed.
        if (descripcion.length() > getCantidadCaracteresTextoFiscal()) {
            descripcion = descripcion.substring(0, getCantidadCaracteresTextoFiscal()).trim();
        }

        // The amount is multiplied by getDiscountSign() before formatting, so the sign sent
        // depends on the base class. The imputation is always "T" in this overload.
        FiscalPacket response = ejecutar(84,
                (new StringBuilder().append(getDiscountPrefix()).append(fixStringIF(descripcion))).toString(),
                numberFormatter.format(monto.multiply(getDiscountSign())),
                "m",
                "1",
                "T");

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;
    }

    @Override
    public boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal monto, String imputacion) {
        boolean retval = false;

        if (monto.compareTo(BigDecimal.ZERO) < 0) {
            descripcion = getTextoRecargoGral(descripcion);
        }

        if (descripcion.length() > getCantidadCaracteresTextoFiscal()) {
            descripcion = descripcion.substring(0, getCantidadCaracteresTextoFiscal()).trim();
        }

        // Same as the two-argument overload, but the caller's imputation goes in the last field.
        FiscalPacket response = ejecutar(84,
                (new StringBuilder().append(getDiscountPrefix()).append(fixStringIF(descripcion))).toString(),
                numberFormatter.format(monto.multiply(getDiscountSign())),
                "m",
                "1",
                imputacion);

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;
    }

    @Override
    public boolean imprimirDescuentoGeneralTicket(String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
        BigDecimal monto = null;
        BigDecimal descuentoComprobante = BigDecimal.ZERO;

        // Adds up the per-rate amounts, so map order doesn't matter. A zero total returns false
        // without sending anything. Example: {21: 10, 10.5: -10} sums to zero and prints nothing.
        for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
            monto = descuentosPorAlicuota.get(alicuota);
            if (monto.compareTo(BigDecimal.ZERO) != 0) {
                descuentoComprobante = descuentoComprobante.add(monto);
            }
        }
        if (descuentoComprobante.compareTo(BigDecimal.ZERO) != 0) {
            return imprimirDescuentoGeneralTicket(descripcion, descuentoComprobante, imputacion);
        }
        return false;
    }

    @Override
    public boolean imprimirDescuentoGeneralFactura(String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
        // Always returns false without contacting the printer.
        return false;
    }

    @Override
    public boolean imprimirDescuentoGeneralNotaCredito(String descripcion,
            Map<BigDecimal, BigDecimal> descuentosPorAlicuota,
            String imputacion,
            String letraFactura) {
        BigDecimal monto;
        String tipoDescuento = "";
        monto = BigDecimal.ZERO;

        // The sign of the total picks the type. A positive total is a discount sent as "m". A
        // negative total is a surcharge sent as "M", with getTextoRecargoGral's text. A zero total
        // sends nothing and returns false.
        for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
            monto = monto.add(descuentosPorAlicuota.get(alicuota));
        }
        if (monto.compareTo(BigDecimal.ZERO) > 0) {
            tipoDescuento = "m";
        }

        if (monto.compareTo(BigDecimal.ZERO) < 0) {
            descripcion = getTextoRecargoGral(descripcion);
            tipoDescuento = "M";
        }

        boolean retval = false;
        if (!StringUtils.isBlank(tipoDescuento)) {
            // An empty null item, printed as a dashed line, is sent just before the discount. Its
            // result is ignored.
            imprimirItemFacturaFiscalNulo("");

            FiscalPacket response = ejecutar(84,
                    (new StringBuilder().append(getDiscountPrefix()).append(fixStringIF(descripcion))).toString(),
                    numberFormatter.format(monto.multiply(getDiscountSign())),
                    tipoDescuento,
                    "1",
                    "T");

            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
            }
        }
        return retval;
    }

    @Override
    public boolean imprimirDescuentoGeneralFactura(String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion, String letraFactura) {

        BigDecimal monto;
        String tipoDescuento = "";
        monto = BigDecimal.ZERO;

        // Same steps as the credit note overload: sum the rates, choose "m" or "M" by sign, print
        // a dashed null item, then send command 84 tagged "T".
        for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
            monto = monto.add(descuentosPorAlicuota.get(alicuota));
        }
        if (monto.compareTo(BigDecimal.ZERO) > 0) {
            tipoDescuento = "m";
        }

        if (monto.compareTo(BigDecimal.ZERO) < 0) {
            descripcion = getTextoRecargoGral(descripcion);
            tipoDescuento = "M";
        }

        boolean retval = false;
        if (!StringUtils.isBlank(tipoDescuento)) {

            imprimirItemFacturaFiscalNulo("");

            FiscalPacket response = ejecutar(84,
                    (new StringBuilder().append(getDiscountPrefix()).append(fixStringIF(descripcion))).toString(),
                    numberFormatter.format(monto.multiply(getDiscountSign())),
                    tipoDescuento,
                    "1",
                    "T");

            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
            }
        }
        return retval;
    }

    @Override
    public boolean imprimirDescuentoGeneralFactura(String descripcion, BigDecimal monto, String imputacion) {
        // Forwards to the ticket discount with the fixed imputation value "b".
        return imprimirDescuentoGeneralTicket(descripcion, monto, "b");
    }

    @Override
    public int getcantidadFormasPago() {
        // Fixed limits that the base class and callers read for this model: four payment lines and
        // two document-level discounts.
        return 4;
    }

    @Override
    public int getcantidadDescuentosComprobantes() {
        return 2;
    }

    @Override
    public String getHeaderTrailer(int nroLinea) {
        String aux = "";
        // Reads one header or trailer line, 1 to 20. Any other number, or no reply, yields "".
        if (nroLinea >= 1 && nroLinea <= 20) {
            FiscalPacket response = ejecutar(94, Integer.toString(nroLinea));
            if (response != null) {
                super.getEstadoImpresoraFiscal(response);
                aux = response.getString(3);
                if (!StringUtils.isBlank(aux)) {
                    aux.replaceAll(Integer.toString(-1), "");
                    aux.replaceAll(Integer.toString(244), "");
                    aux.replaceAll(Integer.toString(-1), "");
                }
            }
        }
        return aux;
    }

    @Override
    public String getHeaderTrailer() {
        StringBuilder retval = new StringBuilder();

        String aux = "";

        for (int i = 1; i < 21 ; i++) {
            FiscalPacket response = ejecutar(94, Integer.toString(i));
            if (response != null) {
                super.getEstadoImpresoraFiscal(response);
                if (retval.length() > 0) {
                    retval.append("\n");
                }
                retval.append(i);
                retval.append(i < 11 ? "|H|" : "|T|");

                aux = response.getString(3);
                if (!StringUtils.isBlank(aux) && aux.charAt(0) == '\u00f4') {
                    retval.append("E");
                    retval.append(aux.substring(1));
                } else if (!StringUtils.isBlank(aux)) {
                    retval.append("N");
                    retval.append(aux);
                }
            }
        }
        return retval.toString();
    }

    @Override
    public Boolean setHeaderTrailer(String headerTrailer) {

        try {
            String aux = "";

            final String lineFeed = "\\|";
            // The input is split on literal "|". String.split drops trailing empty pieces, so
            // "Na|" gives one piece.
            String[] lines = headerTrailer.split(lineFeed);

            // Sends 20 lines; pieces past the end of the input are sent as the empty-line marker.
            for (int i = 0; i < 20 ; i++) {

                aux = "";
                if (i < lines.length) {
                    aux = lines[i];
                }

                // The first letter is a marker. An empty piece or a lone "N" becomes the
                // empty-line marker, "N" and "D" are stripped, and "E" is replaced by
                // CHARACTER_EXPANDIDO. Example: "EHola" is sent as CHARACTER_EXPANDIDO + "Hola". A
                // piece with no marker is sent unchanged.
                if (aux.length() == 0 || (aux.toUpperCase().equals("N") && aux.length() == 1)) {
                    aux = Character.toString((char) 127);
                } else if (aux.toUpperCase().startsWith("N")) {
                    aux = aux.substring(1);
                } else if (aux.toUpperCase().startsWith("D")) {
                    aux = aux.substring(1);
                } else if (aux.toUpperCase().startsWith("E")) {
                    aux = ControladorFiscalBase.CHARACTER_EXPANDIDO + aux.substring(1);
                }

                // Rejected lines don't stop the loop. Only a thrown exception makes this method
                // return false.
                FiscalPacket response = ejecutar(93, Integer.toString(i + 1),
                        fixStringHeaderTrailer(aux));
                if (response != null) {
                    super.getEstadoImpresoraFiscal(response);
                }

            }
        } catch (Throwable e) {
            if (logger.isDebugEnabled()) {
                logger.debug(e.getMessage(), e);
            }
            return false;
        }
        return true;
    }

    @Override
    public Boolean setHeaderTrailer(String headerTrailer, int nroLinea) {

        boolean ret = false;
        try {
            // Writes one line, 1 to 20. An empty string becomes char 127 so the line is blanked on
            // the printer. Numbers outside the range return false without sending.
            if (nroLinea >= 1 && nroLinea <= 20) {
                String aux = "";

                if (headerTrailer.length() == 0) {
                    aux = Character.toString((char) 127);
                }
                aux += headerTrailer;
                FiscalPacket response = ejecutar(93, Integer.toString(nroLinea),
                        fixStringHeaderTrailer(aux));
                if (response != null) {
                    ret = super.getEstadoImpresoraFiscal(response);
                }
            }

        } catch (Throwable e) {
            if (logger.isDebugEnabled()) {
                logger.debug(e.getMessage(), e);
            }
            return false;
        }
        return ret;
    }

    @Override
    public boolean imprimirItemFiscalNulo(String texto) {
        // First tries the IVA field "**.**". If the printer rejects that, it retries with a
        // formatted zero, so a failed first attempt can still end in success.
        boolean retval = imprimirItemFiscalNulo(texto, "**.**");

        if (!retval) {
            retval = imprimirItemFiscalNulo(texto, numberFormatter.format(0));
        }

        return retval;
    }

    public boolean imprimirItemFiscalNulo(String texto, String iva) {
        boolean retval = false;

        // Blank text is replaced by a dashed line, so a null item always prints something visible.
        texto = StringUtils.isBlank(texto) ? "-----------------------" : texto;
        texto = obtTextoFiscal(texto);

        FiscalPacket response = ejecutar(66,
                fixStringIF(texto),
                numberFormatter.format(0),
                numberFormatter.format(0),
                iva,
                "M",
                "0.00",
                "0",
                "T");

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }

        return retval;
    }

    @Override
    public boolean imprimirItemFacturaFiscalNulo(String texto) {
        return imprimirItemFiscalNulo(texto);
    }

    @Override
    public int getCantidadCaracteresTextoFiscal() {
        // Field widths for this model. Fiscal text is 23, non-fiscal text is 40, an item
        // description is 20, and up to three fiscal texts fit per group.
        return 23;
    }

    @Override
    public int getCantidadCaracteresTextoNoFiscal() {
        return 40;
    }

    @Override
    public int getCantidadCaracteresItemFiscal40() {
        return 20;
    }

    @Override
    public int getCantidadTextosFiscales() {
        return 3;
    }

    @Override
    public void configurarHeaderTrailer(List<String> headers, List<String> trailers, List<String> rgTranspFiscal) {
        // Headers fill the first four slots, 5 to 8, and trailers the next four, 11 to 14. Missing
        // entries are written as "", which setHeaderTrailer turns into the empty-line marker.
        // Lines past the fourth of each list are ignored.
        Integer[] posHeaderTrailer = obtenerPosHeaderTrailer();
        Iterator<String> headersIt = headers.iterator();
        Iterator<String> trailersIt = trailers.iterator();
        Iterator<String> rgTranspFiscalIt = rgTranspFiscal.iterator();
        Integer[] integers = {16, 17, 18, 19, 20};

        for (int i = 0; i <= 3; i++) {
            if (headersIt.hasNext()) {
                setHeaderTrailer(headersIt.next(), posHeaderTrailer[i]);
            } else {
                setHeaderTrailer("", posHeaderTrailer[i]);
            }
        }

        for (int i = 4; i <= 7; i++) {
            if (trailersIt.hasNext()) {
                setHeaderTrailer(trailersIt.next(), posHeaderTrailer[i]);
            } else {
                setHeaderTrailer("", posHeaderTrailer[i]);
            }
        }

        setTrailerRgTF(rgTranspFiscal);

    }

    private void setTrailerRgTF(List<String> rgTranspFiscal) {
        if (rgTranspFiscal.isEmpty()) {
            return;
        }

        Iterator<String> rgTranspFiscalIt = rgTranspFiscal.iterator();
        Integer[] posRgTranspFiscal = {16, 17, 18, 19, 20};

        for (int i = 16; i <= 20; i++) {
            if (rgTranspFiscalIt.hasNext()) {
                setHeaderTrailer(rgTranspFiscalIt.next(), posRgTranspFiscal[i - 16]);
            } else {
                setHeaderTrailer("", posRgTranspFiscal[i - 16]);
            }
        }
    }

    @Override
    protected Integer[] obtenerPosHeaderTrailer() {
        // Four header positions followed by four trailer positions. configurarHeaderTrailer reads
        // indexes 0 to 3 as headers and 4 to 7 as trailers.
        Integer[] posHeaderTrailer = {5, 6, 7, 8, 11, 12, 13, 14};
        return posHeaderTrailer;
    }

    @Override
    public void borrarHeaderTrailer() {
        try {
            boolean bOpen = isAbierto();
            if (!bOpen) {
                abrir();
            }

            if (isAbierto()) {
                // Clears every line that configurarHeaderTrailer and setTrailerRgTF can write: the
                // eight header and trailer slots plus 16 to 20.
                int[] trailerIdx = {5, 6, 7, 8, 11, 12, 13, 14, 16, 17, 18, 19, 20};

                for (int idx : trailerIdx) {
                    setHeaderTrailer("", idx);
                }
            }
            // Closes only if the port was closed on entry. Any error is swallowed and logged at
            // debug level.
            if (!bOpen) {
                cerrar();
            }
        } catch (Throwable e) {
            if (logger.isDebugEnabled()) {
                logger.debug(e.getMessage(), e);
            }
        }
    }

    @Override
    public String obtenerImporteAbonar(BigDecimal importeAbonar) {
        StringBuilder texto = new StringBuilder();

        // Zero and positive amounts read "ABONA CON" and negative ones "SE DEVUELVE"; the absolute
        // value follows. Example: -150 gives "SE DEVUELVE $" with 150 formatted. The text is
        // expanded, trimmed and cut to 20 characters.
        if (importeAbonar.compareTo(BigDecimal.ZERO) >= 0) {
            texto.append("ABONA CON");
        } else {
            texto.append("SE DEVUELVE");
        }
        texto.append(new StringBuilder().append(" $").append(FiscalUtil.FormatNumber(importeAbonar.abs())).toString());

        String textoImporte = StringUtils.trim(obtTextoExpandido(texto.toString()));

        if (textoImporte.length() > 20) {
            textoImporte = textoImporte.substring(0, 20);
        }

        return textoImporte;
    }

    @Override
    public String getDiagnostics() {
        return "No implementado";
    }

    @Override
    public String getCancelarFiscal() {
        boolean bOpen = isAbierto();

        if (!bOpen) {
            bOpen = abrir();
        }

        boolean retval = false;
        FiscalPacket response = null;

        if (bOpen) {
            try {
                // First tries the cancel command 152. If that fails, it prints an empty null item
                // and then sends a payment-style command with "CANCELAR" and a zero amount.
                response = ejecutar(152);
                if (response != null) {
                    retval = super.getEstadoImpresoraFiscal(response);
                }
            } catch (Exception e) {
                retval = false;
                logger.error(e.getMessage(), e);
            }

            if (!retval) {
                try {
                    retval = false;
                    retval = imprimirItemFiscalNulo("");
                    if (retval) {
                        retval = false;
                        response = ejecutar(68,
                                "CANCELAR",
                                "0.00",
                                "C",
                                "1");
                        if (response != null) {
                            retval = super.getEstadoImpresoraFiscal(response);
                        } else {
                            retval = true;
                        }
                    }

                } catch (Exception e) {
                    retval = false;
                    logger.error(e.getMessage(), e);
                }
            }
        }

        // The outcome is returned as a user message, not a boolean.
        if (!retval) {
            return "Se produjo un Error. Intentar nuevamente.";
        } else {
            return "Ok!";
        }
    }

    @Override
    public String obtTextoExpandido(String texto) {
        // Prepends CHARACTER_EXPANDIDO. obtenerImporteAbonar relies on this before cutting to 20.
        return new StringBuilder().append(CHARACTER_EXPANDIDO).append(texto).toString();
    }

    @Override
    public int getCantidadCaracteresFormaPago() {
        return 27;
    }

    @Override
    public boolean imprimirPercepciones(BigDecimal monto) {
        boolean retval = false;

        // Command 96 with six spaces, a fixed "Percepciones II.BB." label and the formatted
        // amount.
        FiscalPacket response = ejecutar(96,
                StringUtils.rightPad("", 6),
                "Percepciones II.BB.",
                numberFormatter.format(monto.multiply(new BigDecimal(1))));

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }

        return retval;
    }

    @Override
    public boolean encerrarCupom(String md5ts, String idPrevenda, Campanha campanha) {
        // Not supported here: it returns false and sends nothing. The number queries below return
        // 0 and the sales report returns false.
        return false;
    }

    @Override
    public int obtenerNumeroComprobanteActual(Long tipoComprobante, String letraComprobante) {
        return 0;
    }

    @Override
    public int obtenerNumeroComprobanteActual() {
        return 0;
    }

    @Override
    public boolean gerarVendasPorPeriodo(String przIni, String przFin, EnumTipoRelatorio tipoRelatorio) {
        return false;
    }

    @Override
    public boolean imprimirConceptoDNFHRecibo(String concepto) {
        // Starts as true, so a missing reply counts as printed. imprimirConceptoDNFHRemito starts
        // as false instead.
        boolean retval = true;
        FiscalPacket response = ejecutar(151,
                concepto);

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;
    }

    @Override
    public String obtenerConceptoPresupuesto(ItemFactura iv, BigDecimal alicuotaIva) {
        // Converts the IVA percentage to a multiplier by dividing by ten twice. Example: 21 gives
        // 1 + 0.21 = 1.21, so a unit price of 100 becomes 121, and a quantity of 2 gives a total
        // of 242.
        BigDecimal totalConIVA = BigDecimal.ONE.add(alicuotaIva.divide(BigDecimal.TEN).divide(BigDecimal.TEN));
        BigDecimal importeProducto = iv.getPrecioUnitario().multiply(totalConIVA);
        BigDecimal totalProducto = importeProducto.multiply(iv.getCantidad());

        StringBuilder concepto = new StringBuilder();
        String cantidad = numberFormatter.format(iv.getCantidad());
        // Builds a fixed-column line: quantity padded to 4, name padded to 20, unit price with IVA
        // padded to 9, total padded to 9. Padding never cuts, so longer values push the next
        // columns right.
        concepto.append(StringUtils.leftPad(cantidad, 4, " "));
        concepto.append(" ");
        concepto.append(StringUtils.rightPad(iv.getNombreCortoImprimible(), 20));
        concepto.append(" ");
        String importe = numberFormatter.format(importeProducto);
        concepto.append(StringUtils.leftPad(importe, 9, " "));
        concepto.append(" ");
        String total = numberFormatter.format(totalProducto);
        concepto.append(StringUtils.leftPad(total, 9, " "));
        return concepto.toString();
    }

    @Override
    public String obtenerItemDescuentoTicket(String textoDescuento, BigDecimal descuentoItem, BigDecimal alicuotaIva) {
        // Applies the same percentage-to-multiplier step as obtenerConceptoPresupuesto, then
        // formats the discount with IVA as a budget line.
        BigDecimal totalConIVA = BigDecimal.ONE.add(alicuotaIva.divide(BigDecimal.TEN).divide(BigDecimal.TEN));
        BigDecimal descuentoProducto = descuentoItem.multiply(totalConIVA);
        return obtenerLineaPresupuesto(textoDescuento, descuentoProducto);
    }

    @Override
    public String obtenerLineaPresupuesto(String descripcion, BigDecimal importe) {
        StringBuilder concepto = new StringBuilder();
        int cantCaracteresImporte = numberFormatter.format(importe).length();

        // Pads with spaces, then cuts so description plus amount fill the 40-column non-fiscal
        // width. Example: an amount formatted as 5 characters leaves 35 for the text, for 40 in
        // total.
        descripcion = descripcion.concat("                                                 ");
        if (descripcion.length() > (this.getCantidadCaracteresTextoNoFiscal() - cantCaracteresImporte)) {
            descripcion = descripcion.substring(0, this.getCantidadCaracteresTextoNoFiscal() - cantCaracteresImporte);
        }
        concepto.append(descripcion);
        concepto.append(numberFormatter.format(importe));
        return concepto.toString();
    }

    @Override
    public String obtenerTextoPresupuesto(String descripcion) {
        // Pads or cuts the text to exactly the non-fiscal width of 40, as long as the input plus
        // padding reaches it.
        descripcion = descripcion.concat("                                                 ");
        if (descripcion.length() > this.getCantidadCaracteresTextoNoFiscal()) {
            descripcion = descripcion.substring(0, this.getCantidadCaracteresTextoNoFiscal());
        }
        return descripcion;
    }

    @Override
    public boolean imprimirConceptoDNFHPresupuesto(String lineaProducto) {
        boolean retval = true;
        // Budget lines always go out with line code "1".
        FiscalPacket response = ejecutar(133,
                "1",
                lineaProducto);

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;
    }

    @Override
    public boolean imprimirConceptoDNFHRemito(String lineaProducto, String codigoLinea) {
        boolean retval = false;
        // The line code tells the printer which part of the remito the text fills. The close
        // sequence uses "2" for the external code and "3" for the client name.
        FiscalPacket response = ejecutar(133,
                codigoLinea,
                lineaProducto);

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;
    }

    @Override
    public boolean imprimirConceptoDNFHRemito(String lineaProducto) {
        return imprimirConceptoDNFHRemito(lineaProducto, "1");
    }

    @Override
    public boolean imprimirConceptoDNFHRemito(ItemValor ir) {
        StringBuilder concepto = new StringBuilder();
        String cantidad = numberFormatter.format(ir.getCantidad());
        // Quantity is left-padded to 6 columns, then the long printable name. The line is sent
        // with code "1".
        concepto.append(StringUtils.leftPad(cantidad, 6, " "));
        concepto.append(" ");
        concepto.append(ir.getNombreLargoImprimible());
        return imprimirConceptoDNFHRemito(concepto.toString());
    }

    @Override
    public boolean cerrarDocNoFiscalHomologadoRemito(int cantidadCopias, String codigoExterno, String nombreCliente, StringBuilder numeroRemito) {
        // Blank external code and client name become "." so both lines are always sent. Each step
        // runs only if the previous one succeeded.
        if (StringUtils.isBlank(codigoExterno)) {
            codigoExterno = ".";
        }

        boolean retval = imprimirConceptoDNFHRemito(codigoExterno, "2");

        if (retval) {
            if (StringUtils.isBlank(nombreCliente)) {
                nombreCliente = ".";
            }
            retval = imprimirConceptoDNFHRemito(nombreCliente, "3");
        }

        if (retval) {
            retval = false;
            // Copies below 1 are raised to 1. Example: 0 sends "1", and 3 sends "3".
            Integer canCopias = new Integer((cantidadCopias <= 1) ? 1 : cantidadCopias);
            FiscalPacket response = ejecutar(129,
                    canCopias.toString());

            if (response != null) {
                retval = super.getEstadoImpresoraFiscal(response);
            }
        }

        return retval;
    }

    @Override
    public String obtenerTextoRemito(String string) {
        return obtenerTextoPresupuesto(string);
    }

    @Override
    public boolean borrarCodigoBarras(String tipoCodigoBarra) {
        // Always returns false and sends nothing.
        return false;
    }

    @Override
    public boolean cargarCodigoBarras(String tipoCodigoBarra, Object codigoBarra) {
        boolean retval = false;
        String imprimeNumero = "N";
        String imprimeYa = "O";

        // A blank code is replaced by "0" and its type by "0". The code is then formatted with the
        // pattern that getFormatoCodBar returns for the type, and sent with the fixed flags "N"
        // and "O".
        if (StringUtils.isBlank(codigoBarra.toString())) {
            codigoBarra = "0";
            tipoCodigoBarra = "0";
        }

        String formato = getFormatoCodBar(tipoCodigoBarra);

        String codigo = FiscalUtil.FormatNumber(codigoBarra.toString(), formato);

        FiscalPacket response = ejecutar(90, tipoCodigoBarra, codigo, imprimeNumero, imprimeYa);

        if (response != null) {
            retval = super.getEstadoImpresoraFiscal(response);
        }
        return retval;
    }

    @Override
    public void desconectar() {
    }
}
