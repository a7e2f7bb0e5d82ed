/*
 * Prints a customer receipt as a non-fiscal homologated document on the fiscal controller.
 * imprimir checks the printer status and sets the copy count. It fills an AbrirComprobante through
 * obtenerDatosCliente, which in turn calls setDomicilio, and gathers header and trailer lines from
 * the operation and the customer. It then opens the document, prints one item and a payment
 * concept, and closes it. Errors are stored in the returned FiscalResponse rather than thrown.
 * After the status check succeeds, every path resets the controller's copy count when copies were
 * requested and then disconnects.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ReciboCliente;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.app.FtWebUtils;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

class FiscalServiceDocNoFiscalHomologadoRecibo extends FiscalServiceBase<ReciboCliente> {
    
    public FiscalServiceDocNoFiscalHomologadoRecibo(Dispositivo dispositivo, IReportManager reportManager, ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
        super(dispositivo, reportManager, controladorFiscal, coreManager, prototipoCoreManager);
    }
    
    @Override
    protected FiscalResponse imprimir(Impresion impresion, OperacionValor ov, ReciboCliente recibo) {
        // Every exit returns this response; failures are recorded with setException instead of
        // being propagated.
        FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());
        
        // If the status check fails, the method returns at once, without setting copies or
        // disconnecting.
        if (!controladorFiscal.consultarStatus()) {
            fiscalResponse.setException(new Exception("Imposible emitir documento no fiscal homologado farmacia"));
            return fiscalResponse;
        }
        
        boolean copiasFiscales = false;
        
        try {
            // A null copy count makes shortValue throw; the catch only logs it, so copiasFiscales
            // stays false and printing goes on.
            if (impresion.getCopias().shortValue() > 0) {
                copiasFiscales = controladorFiscal.setearCantidadComprobantes(impresion.getCopias().shortValue());
            }
        } catch (Throwable e) {
            logger.error("Imposible configurar copias de Remitos", e);
        }
        
        try {
            AbrirComprobante ac = new AbrirComprobante();
            // Besides filling ac, this returns the customer entity, whose observation fields are
            // added to the trailer lines further down.
            EntidadComercial entComercial = obtenerDatosCliente(ov, recibo, ac);
            
            // The CUIT check matters only when the document type is "C". An invalid CUIT
            // resets the copy count, disconnects and returns.
            if (ac.getTipoDocumento().equals("C") && !ac.getCuitValido()) {
                fiscalResponse.setException(new Exception("CUIT del cliente Inválido. Imposible emitir comprobante fiscal"));
                try {
                    if (impresion.getCopias().shortValue() > 0) {
                        controladorFiscal.setearCantidadComprobantes(0);
                    }
                } catch (Throwable e) {}
                controladorFiscal.desconectar();
                return fiscalResponse;
            }
            
            Operacion operacion = ov.getOperacion();
            impresionManager.initialize(operacion, operacion.getObjUsuarioCreacion());
            
            // The operation's main amount is printed below as a single "Recibo" item and also
            // passed to the header/trailer setup as the total.
            BigDecimal totalImporteAbonar = operacion.getComprobante().getMontoPrincipal();
            
            List<String> datosImprimibles = new ArrayList<>();
            
            String nroRecibo = "";
            String nroComprobante = "";
            
            // Walks every value of the operation. For each type, the last ReciboCliente and the
            // last Factura seen supply the receipt and invoice codes, and each value's printable
            // additional data is appended in operation order.
            for (OperacionValor opV : operacion.getOperacionesValor()) {
                List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles =
                    opV.getValor().getDatosAdicionalesImprimibles();
                
                
                if (opV.getValor() instanceof ReciboCliente)
                {
                    nroRecibo = opV.getValor().getCodificacion();
                }
                
                if (opV.getValor() instanceof Factura)
                {
                    nroComprobante = opV.getValor().getCodificacion();
                }
                
                for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
                    datosImprimibles.add(prototipoDatoAdicionalDetalle.getDato());
                }
            }
            
            // Falls back to the invoice code when the receipt code is blank or "Falta". Example:
            // receipt "Falta" and invoice "A-0001" give "A-0001"; if both are unusable, the number
            // passed to abrirDNFH is "".
            if (StringUtils.isBlank(nroRecibo) || nroRecibo.contentEquals("Falta"))
            {
                if (StringUtils.isNotBlank(nroComprobante) && nroComprobante.contentEquals("Falta") == false){
                    nroRecibo = nroComprobante;
                }
                else{
                    nroRecibo = "";
                }
            }
            
            String nombreVendedor = getNombreVendedor(operacion);
            String nombreCajero = getNombreCajero(operacion);
            
            // The cashier is added only together with a non-blank seller, giving a line such as
            // "Vendedor:X-Cajero:Y"; a blank seller drops the whole line.
            if (StringUtils.isNotBlank(nombreVendedor)) {
                nombreVendedor = "Vendedor:" + nombreVendedor;
                if (StringUtils.isNotBlank(nombreCajero)) {
                    nombreVendedor += "-Cajero:" + nombreCajero;
                }
                datosImprimibles.add(nombreVendedor);
            }
            
            OperacionAdapter recibosOperacionAdapter = new OperacionAdapter(operacion, coreManager);
            
            // Adds one line for each receipt value with a non-zero amount. The label "RECIBO "
            // plus the concept is right-padded to 25 characters, followed by ": " and the
            // formatted amount.
            for (OperacionValorAdapter ova : recibosOperacionAdapter.getOperacionesValorAdapter()) {
                BigDecimal importe = ova.getMontoPrincipal();
                if (BigDecimalUtils.nonZero(importe) && ova.getValorUnico() instanceof ReciboCliente) {
                    String descripcion = ova.getDescripcionConcepto(false);
                    
                    datosImprimibles.add(StringUtils.rightPad("RECIBO " + descripcion, 25) + ": "
                        + FiscalUtil.FormatNumber(importe));
                }
            }
            
            // Trailer order after the receipt lines: the printed value's own observations, then
            // the customer observation, then up to three per-node observation lines. Blank entries
            // are skipped.
            String observaciones = ov.getValor().getObservaciones();
            
            if (StringUtils.isNotBlank(observaciones)) {
                datosImprimibles.add(observaciones); 
            }
            
            // son las observaciones para el cliente
            String observacionesdelCliente = entComercial.getObservacion();
            
            if (StringUtils.isNotBlank(observacionesdelCliente)) {
                datosImprimibles.add(observacionesdelCliente); 
            }
            
            // son los datos de observaciones particularizadas por nodo
            String observacionesNodoPorEntidad =  entComercial.getObservacionesCliente1raLinea();
            if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
                datosImprimibles.add(observacionesNodoPorEntidad);
            }
            
            observacionesNodoPorEntidad =  entComercial.getObservacionesCliente2daLinea();
            if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
                datosImprimibles.add(observacionesNodoPorEntidad);
            }
            
            observacionesNodoPorEntidad =  entComercial.getObservacionesCliente3raLinea();
            if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
                datosImprimibles.add(observacionesNodoPorEntidad);
            }
            
            List<Receta> recetas = null;
            List<BigDecimal> impuestos = new ArrayList<BigDecimal>();
            List<Bono> bonos = null;
            
            // No prescriptions, bonuses or taxes are passed, and the second amount is zero; only
            // the collected text lines and the total reach the controller.
            controladorFiscal.configurarHeaderTrailer(recetas, bonos,
                datosImprimibles, totalImporteAbonar, BigDecimal.ZERO, impuestos);
            
            
            // A failed open throws, so the outer catch stores the message and clears the
            // header/trailer; the controller's own error text is appended when present.
            if (!controladorFiscal.abrirDNFH(ac, nroRecibo,"x")) {
                String mensajeErr = "Imposible abrir documento no fiscal homologado Recibo.\n";
                mensajeErr += "Datos del Cliente faltantes o erróneos.\n";
                
                if (!StringUtils.isBlank(ac.getMensajeErrorImpresion()))
                    mensajeErr += "Mensaje Fiscal: " + ac.getMensajeErrorImpresion() + "\n";
                
                throw new Exception(mensajeErr);
            }
            


            fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());
            
            /* Obtiene el número de comprobante que se imprimirá */
            controladorFiscal.obtenerNumeroComprobanteActual();
            
            
            // Re-initializes impresionManager with the same operation and creating user as before
            // the value loop.
            impresionManager.initialize(ov.getOperacion(), ov.getOperacion().getObjUsuarioCreacion());
            controladorFiscal.imprimirItemTicket("Recibo", BigDecimal.ONE, totalImporteAbonar,
                    BigDecimal.ZERO);
            
            
            controladorFiscal.imprimirConceptoDNFHRecibo("En pago de su Cuenta Corriente");
            
            
            /* Cierra el comprobante */
            
            try {
                // The controller receives one original plus the requested copies; for example, 2
                // requested copies give 3.
                int cantidadCopias = 1;
                if (impresion.getCopias() != null ) {
                    cantidadCopias += impresion.getCopias();
                }
                
                // A failed close marks the response as a yellow ticket, but the point of sale is
                // still read and the response is still marked non-fiscal.
                if (!controladorFiscal.cerrarDocNoFiscalHomologadoRecibo(cantidadCopias)) {
                    fiscalResponse.setEsTicketAmarillo(true);
                    fiscalResponse.setException(new Exception("Imposible documento no fiscal homologado Recibo"));
                }

                String puntoVenta = controladorFiscal.obtenerPuntoVenta();
                // The point of sale is formatted with the "0000" pattern before it is stored.
                fiscalResponse.setPuntoVenta(FiscalUtil.FormatNumber(puntoVenta,"0000"));
                
                fiscalResponse.setEsFiscal("N");

            } catch (Throwable e) {
                fiscalResponse.setException(e);
                fiscalResponse.setEsTicketAmarillo(true);
                controladorFiscal.borrarHeaderTrailer();
            }
            
            controladorFiscal.borrarHeaderTrailer();
        } catch (Throwable e) {
            fiscalResponse.setException(e);
            logger.error("Imposible imprimir", e);
            controladorFiscal.borrarHeaderTrailer();
        }
        
        // Resets the controller's copy count after printing; errors here are ignored so the
        // disconnect still happens.
        try {
            if (impresion.getCopias().shortValue() > 0) {
                controladorFiscal.setearCantidadComprobantes(0);
            }
        } catch (Throwable e) {}
        
        // Only when the controller accepted the copy count is the request's copy count set to
        // zero.
        if (copiasFiscales) {
            impresion.setCopias((short)0);
        }
        
        controladorFiscal.desconectar();
        return fiscalResponse;
    }

    /**
     * Fills the opening parameters: output type, form, a single copy, the creating node's IVA id
     * and responsibility code, the document letter, the customer name, the document type and
     * number, and the address. The customer entity is returned to the caller.
     */
    private EntidadComercial obtenerDatosCliente(OperacionValor ov, ReciboCliente recibo, AbrirComprobante ac) {
        EntidadComercial entComercial = (EntidadComercial) recibo.getEntidadHeavy();
        
        ac.setTipoSalida("C");
        ac.setTipoFormulario("P");
        ac.setCantidadCopias("1");
        
        
        ac.setNodoIVA(ov.getValor().getNodoCreacion().getObjSituacionIVA().getId().intValue());
        
        // The AbrirComprobante is new, so its letter is taken from the receipt when the receipt
        // has one; with no letter anywhere, it ends up as a single space.
        if (StringUtils.isBlank(ac.getLetraDocumento())) 
        {
            if (recibo.getLetraFactura() != null)
            {
                ac.setLetraDocumento(recibo.getLetraFactura());
            }
        }
        
        if (ac.getLetraDocumento() != null) {
            ac.setLetraDocumento(ac.getLetraDocumento());
        }
        else 
        {
            if (recibo.getLetraFactura() != null && !recibo.getLetraFactura().isEmpty())
            {
                ac.setLetraDocumento(recibo.getLetraFactura());
            } 
            else
            {
                ac.setLetraDocumento(" ");
            }
        }
        

        SituacionIVA situacionIva = ov.getValor().getNodoCreacion().getObjSituacionIVA();
        impresionManager.initialize(recibo,situacionIva);
        
        ac.setResponsabilidadIVA(situacionIva.getCodigoExterno());
        
        String nombreCliente = null;
        
        // The name falls back in order through business name, name, code, external code and
        // finally the literal "Cliente", so it is never blank.
        if (StringUtils.isNotBlank(entComercial.getRazonSocial())) {
            nombreCliente = entComercial.getRazonSocial();
        }else if (StringUtils.isNotBlank(entComercial.getNombre())) {
            nombreCliente = entComercial.getNombre();
        }else if (StringUtils.isNotBlank(entComercial.getCodigo())) {
            nombreCliente = entComercial.getCodigo();
        }else if (StringUtils.isNotBlank(entComercial.getCodigoExterno())) {
            nombreCliente = entComercial.getCodigoExterno();
        } else
            nombreCliente = "Cliente";

        ac.setRazonSocial(nombreCliente);
        
        ac.setRazonSocialLinea2("CF"); 
        // The controller maps "CUIT" to its own document-type code; that mapped value is compared
        // with "C" to decide whether the CUIT is validated.
        ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("CUIT")); 

        // A blank CUIT overrides the IVA responsibility code set above with "C".
        if (StringUtils.isBlank(entComercial.getCuit()) ) 
        {
            ac.setResponsabilidadIVA("C");
        } 

        ac.setNroCUIT(entComercial.getCuit());

        // Validation runs only for type "C" and only on the entity's CUIT; a document substituted
        // below is not validated.
        ac.setCuitValido(true);
        if (ac.getTipoDocumento().equals("C"))
            ac.setCuitValido(FtWebUtils.validarCUIT(ac.getNroCUIT()));
                
        ac.setCodigoInterno(entComercial.getCodigo());
        
        ac.setCodigoInterno(entComercial.getCodigo());
        
        // With no CUIT, a Cliente supplies its own document type through the controller mapping
        // and a digits-only document number.
        if (StringUtils.isBlank(ac.getNroCUIT()) && entComercial instanceof Cliente) {
            Cliente cliente = (Cliente)entComercial;
            ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento(cliente.getTipoDocumento()));
            ac.setNroCUIT(toNumericStr(StringUtils.defaultString(cliente.getDocumento())));
        }
        
        // A null number becomes "" and hyphens are removed; for example "20-12345678-9" becomes
        // "20123456789".
        ac.setNroCUIT(StringUtils.defaultString(ac.getNroCUIT()).replace("-", ""));
        
        ac.setBienesUso("N");
        setDomicilio(recibo,entComercial.getDirecciones(), ac);
        ac.setNumeroRemito("0");
        
        ac.setPreparaDNFHFar("C");		// D=Documentos normales, C = Comprobantes de IVA
        return entComercial;
    }
   
    /**
     * Deletes every match of the given regular expression from the value; the pattern is compiled
     * again on each call.
     */
    public static String filterString(String expressaoRegular, String valor) {
        Pattern pat = Pattern.compile(expressaoRegular);
        Matcher mat = pat.matcher(valor);
        return mat.replaceAll("");
    }
    
    //Remove toda a string, deixando somente números
    public static String toNumericStr(String valor) {
        // Example: "12.345.678" becomes "12345678".
        return filterString("[^0-9]", valor);
    }

    /**
     * Uses the first non-null address of the set as both fiscal and display address. A placeholder
     * address is used when none gives a non-blank fiscal address, and the display address is
     * finally taken from the fiscal one.
     */
    protected void setDomicilio(ReciboCliente recibo, Set<Direccion> direcciones, AbrirComprobante ac) {
        EntidadComercial cliente = (EntidadComercial) recibo.getEntidadHeavy();
        impresionManager.initialize(cliente,direcciones);
        
        // Which address counts as "first" depends on the Set's iteration order.
        for (Direccion direccion : direcciones) {
            if (direccion != null) {
                ac.setDomicilioFiscal(direccion);
                ac.setDomicilio(direccion.toString());
                break; 
            }
        }
        
        // When no non-null address is found, or the found one is blank, a placeholder Direccion is
        // stored as the fiscal address.
        if (StringUtils.isBlank(ac.getDomicilioFiscal())) 
        {
            Direccion direccion = new Direccion();
            direccion.setCalle("A");
            direccion.setNumero("1");	
            direccion.setLocalidad("C");
            
            ac.setDomicilioFiscal(direccion);
        }
        
        // A text fallback applies only if the fiscal address is still blank after the placeholder,
        // and it is logged at debug level with the customer name when set.
        if (StringUtils.isBlank(ac.getDomicilioFiscal())) 
        {
            ac.setDomicilioFiscal("Sin Domicilio Fiscal");
            logger.debug("El cliente" + (ac.getRazonSocial() == null ? "" : " " + ac.getRazonSocial()) + " NO tiene configurado un Domicilio Fiscal.");
        }
        
        // Replaces the display address set in the loop with the fiscal address's string form, so
        // both always agree.
        ac.setDomicilio(ac.getDomicilioFiscal().toString());
        
    }
    
}
