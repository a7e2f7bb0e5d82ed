/*
 * Prints a Presupuesto through the fiscal controller as a non-fiscal homologated document (DNFH).
 * imprimir checks the printer status and sets the copy count. It builds the AbrirComprobante
 * header from the client with obtenerDatosCliente, gathers the printable extra data, configures
 * the header and trailer, and opens the document. It then prints the seller, cashier and client
 * lines; each item with its discounts and coverages; the subtotal; the general discounts grouped
 * by VAT rate; and the payment lines, before closing. The getLista helpers filter the operation's
 * valores by type, and the two private print helpers add lines while the document is open.
 * Failures go into the returned FiscalResponse instead of propagating, and after a passed status
 * check the copy count is reset and the controller disconnected.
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
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Specialises FiscalServiceBase for Presupuesto values, working through the inherited
 * controladorFiscal, impresionManager, coreManager, valorManager and logger, none of which are
 * declared here.
 */
public class FiscalServiceDocNoFiscalHomologadoPresupuesto extends FiscalServiceBase<Presupuesto> {

    /**
     * Hands every collaborator to the base class; this class keeps no state of its own, so one
     * instance can serve repeated imprimir calls.
     */
    public FiscalServiceDocNoFiscalHomologadoPresupuesto(Dispositivo dispositivo, IReportManager impresionManager, ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
        super(dispositivo, impresionManager, controladorFiscal, coreManager,prototipoCoreManager);
    }

    /**
     * Drives the whole DNFH print and always returns a FiscalResponse; callers detect failure
     * through its exception and ticket-amarillo flag, not through a thrown exception.
     */
    @Override
	protected FiscalResponse imprimir(Impresion impresion, OperacionValor operacionValor, Presupuesto pr) {
        FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());
        // When the status check fails the method returns at once, before copies are configured and
        // without calling desconectar.
        if (!controladorFiscal.consultarStatus()) {
            fiscalResponse.setException(new Exception("Imposible emitir presupuesto como un comprobante no fiscal homologado"));
            return fiscalResponse;
        }
        // Remembers whether the controller accepted the copy count; only then is impresion's copy
        // count zeroed at the end.
        boolean copiasFiscales = false;
        // A failure to set copies is only logged; printing continues, and the count is reset at
        // the end anyway.
        try {
            //Número de copias a imprimir
            if (impresion.getCopias().shortValue() > 0)
                copiasFiscales = controladorFiscal.setearCantidadComprobantes(impresion.getCopias().shortValue());
        } catch (Throwable e) {
            //no detiene el flujo de este evento, se intentá sobre reescribir la cantidad de 'copias despues'
            logger.error("Imposible configurar copias de Remitos", e);
        }
        // From here on any Throwable is stored in the response, logged, and the configured
        // header/trailer is cleared.
        try {
            AbrirComprobante ac = new AbrirComprobante();
            // ac is filled here with fixed codes, IVA situation, name, document, address and
            // phone; later steps read its domicile, phone and entidad agrupadora and pass it to
            // abrirDNFH.
            EntidadComercial entComercial = obtenerDatosCliente(impresion, pr, ac);
            //Obtiene las Recetas para la configuración de cabecera y trailer
            List<Receta> recetas = getListaRecetas(operacionValor);
            //Listado de impuestos para este comprobante. A definir.
            List<BigDecimal> impuestos = new ArrayList<BigDecimal>();
            //Recorre los valores de la operación para tomar los datos imprimibles y los números de presupuesto y factura
            Operacion operacion  = operacionValor.getOperacion();
            // Collects the header/trailer texts in this order: extra data of every valor, the
            // delivery address block, the observations, then the secondary account.
            List<String>  datosImprimibles= new ArrayList<String>();
            String nroPresupuesto="";
            String nroComprobante="";
            // Walks every valor of the operation, not only the one being printed; if several
            // Presupuesto or Factura values exist, the last one seen supplies the number.
            for (OperacionValor opV :operacion.getOperacionesValor()) {
            	List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = opV.getValor().getDatosAdicionalesImprimibles();
            	if (opV.getValor() instanceof Presupuesto)
            		nroPresupuesto=opV.getValor().getCodificacion();
            	if (opV.getValor() instanceof Factura)
            		nroComprobante=opV.getValor().getCodificacion();
            	for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
					datosImprimibles.add(prototipoDatoAdicionalDetalle.getDato());
				}
			}
            // The else pairs with the inner if, so this only acts when the presupuesto number is
            // blank or "Falta". For example, "Falta" with a factura code "0001-12" yields
            // "0001-12", while "Falta" with a blank factura yields "".
            if(StringUtils.isBlank(nroPresupuesto) || nroPresupuesto.contentEquals("Falta"))
            	if(StringUtils.isNotBlank(nroComprobante) && !nroComprobante.contentEquals("Falta"))
            		nroPresupuesto=nroComprobante;
            	else
            		nroPresupuesto="";
            // The adapter is reused below for the cash amount and for the payment lines.
            OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
            BigDecimal abonaCon = obtenerAbonaCon(operacionAdapter);
            String nombreVendedor = getNombreVendedor(operacion);
            String nombreCajero = getNombreCajero(operacion);
            // When non-zero, this cash total replaces the amount printed on the Billete payment
            // line.
            BigDecimal totalEfectivoAbonar = operacionAdapter.obtenerEfectivoAbonar();
            // Running sum of each item's aCargoAfiliado, printed at the end only when a receta is
            // present.
            BigDecimal totalCargoAfiliado = BigDecimal.ZERO;
            // Item totals minus item and convenio discounts; receta coverage lowers only the
            // affiliate amount, not this subtotal.
            BigDecimal subtotalBruto = BigDecimal.ZERO; //(precio * Cantidad)
            // Set by any Receta convenio or by a receta item with covered amount; it gates the
            // prepare flag and the affiliate totals block.
            boolean hayReceta = false;
            // Only home-delivery ticket sales add the address, cross streets and phone, each
            // skipped when blank.
            if (operacionValor.getOperacion().getTipoOperacion().getId().equals(TipoOperacionBase.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS)) {
                //Si la operacion es un pedido Delivery, imprime dirección, calles y teléfono.
                String domicilio = ac.getDomicilioFiscal();
                String telefono = ac.getTelefono();
                if (StringUtils.isNotBlank(domicilio))
                    datosImprimibles.add("Dir: " + domicilio);
                // obtenerEntreCalles is evaluated twice, once for the blank check and once for the
                // text.
                if (StringUtils.isNotBlank(obtenerEntreCalles(ac)))
                    datosImprimibles.add("Ent:" + obtenerEntreCalles(ac));
                if (StringUtils.isNotBlank(telefono))
                    datosImprimibles.add("Tel: " + telefono);
            }
            // Each observation source is added only when non-blank: the printed valor, the client,
            // then the client's three observation lines.
            String observaciones = operacionValor.getValor().getObservaciones();
            if (StringUtils.isNotBlank(observaciones))
                datosImprimibles.add(observaciones);
            String observacionesdelCliente = entComercial.getObservacion();
            if (StringUtils.isNotBlank(observacionesdelCliente))
                datosImprimibles.add(observacionesdelCliente);
            //ACA SE DETECTA SI SE INGRESARON OBSERVACIONES POR EL NODO DE ENTIDAD.
            String observacionesNodoPorEntidad = entComercial.getObservacionesCliente1raLinea();
            if (StringUtils.isNotBlank(observacionesNodoPorEntidad))
                datosImprimibles.add(observacionesNodoPorEntidad);
            observacionesNodoPorEntidad = entComercial.getObservacionesCliente2daLinea();
            if (StringUtils.isNotBlank(observacionesNodoPorEntidad))
                datosImprimibles.add(observacionesNodoPorEntidad);
            observacionesNodoPorEntidad = entComercial.getObservacionesCliente3raLinea();
            if (StringUtils.isNotBlank(observacionesNodoPorEntidad))
                datosImprimibles.add(observacionesNodoPorEntidad);
            // Printed as "Cta.Sec.: " followed by code and short name; a failure reading it is
            // only logged and the line is omitted.
            String entidadSecundaria = null;
            try {//Muestra la entidad secundaria de la cuenta corriente (abono a un cliente)
            	final ValorBase vb = operacionValor.getValor();
            	// The value and its secondary entity pass through impresionManager.initialize
            	// before their fields are read, the same pattern used for item data below.
            	impresionManager.initialize(vb, vb.getEntidadSecundaria());
            	if (vb.getEntidadSecundaria() != null) {
                	entidadSecundaria = vb.getEntidadSecundaria().getCodigo() + "-" + vb.getEntidadSecundaria().getNombreCorto();
                }
            } catch (Throwable e) {
                logger.error("Imposible leer Entidad Secundaria", e);
            }
            if (entidadSecundaria != null)
                datosImprimibles.add("Cta.Sec.: " + entidadSecundaria);
            // The header and trailer are configured here, before abrirDNFH; both catch blocks call
            // borrarHeaderTrailer to undo this on failure.
            List<Bono> bonos = getListaBonos(operacionValor);
            //Imprime las cabeceras y trailers definidos en las opciones de configuración
            controladorFiscal.configurarHeaderTrailer(recetas, bonos, datosImprimibles, abonaCon, BigDecimal.ZERO, impuestos);
            // ****** CONVENIOS ****** Convenios
            List<Convenio> convenios = getListaConvenios(operacionValor);
            //Obtiene las coberturas a ser aplicadas a cada item
            Map<Short, List<ItemConvenio>> coberturasDescuentosItems = new HashMap<Short, List<ItemConvenio>>();
            //SECCIÓN COBERTURAS
            //Aca agrupa los descuentos y coberturas de las Recetas, para despues imprimir
            //las lineas y acumular los totales aplicables.
            for (Convenio convenio : convenios) {
                // A Receta is a kind of Convenio, so a receta alone is enough to switch on the
                // receta handling.
                if (convenio instanceof Receta)
                    hayReceta = true;
                //Agrupar los descuentos y coberturas del convenio para aplicarlos a cada item
                for (ItemConvenio ic : convenio.getItemsConvenio()) {
                    // Keys are item occurrence numbers, matched later against
                    // ItemFactura.getNumeroOcurrencia. For example, two convenios each covering
                    // occurrence 3 leave a two-element list under key 3.
                    Short n = ic.getNumeroOcurrencia();
                    //Acumula los descuentos por items del comprobante
                    List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(n);
                    //Si es null, recien se incorpora este item
                    if (itemsConvenio == null) {
                        itemsConvenio = new ArrayList<ItemConvenio>();
                        coberturasDescuentosItems.put(n, itemsConvenio);
                    }
                    //Agregar el item a los items de la operacion que deberá recibir los descuentos
                    itemsConvenio.add(ic);
                }
            }
            //FIN COBERTURAS
            if (hayReceta)
                ac.setPreparaDNFHFar("C");
            //comando Abrir Documento
            if (!controladorFiscal.abrirDNFH(ac,nroPresupuesto,controladorFiscal.getCodigoPresupuesto())) {
                // The fiscal message, when the controller supplied one, is appended and the whole
                // message reaches the outer catch.
                String mensajeErr = "Imposible abrir presupuesto.\n";
                if (StringUtils.isNotBlank(ac.getMensajeErrorImpresion()))
                    mensajeErr += "Mensaje Fiscal: "+ac.getMensajeErrorImpresion()+"\n";
                throw new Exception(mensajeErr);
            }
            //Obtiene la fecha de la impresora. Esta fecha es la misma que se registra en los documentos.
            fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());

            //Datos de la Entidad Comercial
            String nombreCliente = "";
            // Starts from whatever ac already holds; the client's agrupadora is only a fallback.
            String entAgrupadora =  ac.getEntidadAgrupadora();
            String codigoExterno = entComercial.getCodigo();
            // For code "99999" the branch is empty: no client name is resolved and entAgrupadora
            // keeps ac's value.
            if(codigoExterno.compareTo("99999") == 0){

            }else{
	            // Name fallback: short name, else razon social, else nombre, each trimmed and
	            // taken only when non-blank.
	            if (StringUtils.isNotBlank(entComercial.getNombreCorto()))//Completá el nombre Corto de entidad comercial
	                nombreCliente = entComercial.getNombreCorto().trim();
	            if (StringUtils.isBlank(nombreCliente) && StringUtils.isNotBlank(entComercial.getRazonSocial())) //Completá razon Social del Cliente
	                nombreCliente = entComercial.getRazonSocial().trim();
	            if (StringUtils.isBlank(nombreCliente) && StringUtils.isNotBlank(entComercial.getNombre()))     //Completá el nombre del Cliente
	                nombreCliente = entComercial.getNombre().trim();
	
	            //Si no se definió la entidad agrupadora por el nodo <cliente>, se busca en la entidad seleccionada
	            if (entComercial instanceof Cliente && ((Cliente)entComercial).getEntidadAgrupadora() != null) {
	                if (StringUtils.isBlank(entAgrupadora))
	                    entAgrupadora = ((Cliente)entComercial).getEntidadAgrupadora().getNombreCorto();
	                if (StringUtils.isBlank(entAgrupadora))
	                    entAgrupadora = ((Cliente)entComercial).getEntidadAgrupadora().toString();
	            }
            }
            //Se envían datos de Vendedor y Cajero a la impresora en una línea.
            //"Vendedor: "
            //"Cajero"

            String lineaProducto = null;
            // Seller and cashier lines are formatted by obtenerTextoPresupuesto, unlike the client
            // line, which is sent raw.
            if (StringUtils.isNotBlank(nombreVendedor)) {
                lineaProducto = controladorFiscal.obtenerTextoPresupuesto("Vendedor: " + nombreVendedor);
                controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
            }
            if (StringUtils.isNotBlank(nombreCajero)) {
                lineaProducto = controladorFiscal.obtenerTextoPresupuesto("Cajero  : " + nombreCajero);
                controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
            }
            // The label is 10 characters long, so the line prints only after more than two
            // characters are appended. "ANA" gives 13 characters and prints; a code of one digit
            // gives " 7" and 12 characters and does not.
            lineaProducto = "Cliente:  ";
            if(StringUtils.isNotBlank(nombreCliente))
            	lineaProducto += nombreCliente;
            //"Código Cliente: "
            if(StringUtils.isNotBlank(codigoExterno))
            	lineaProducto += " " + codigoExterno;
            //Solo imprime si se agregó algún dato al rótulo "Cliente:"
            if(lineaProducto.length() > 12)
            	controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
            //"Entidad Agrupadora: "
            if (StringUtils.isNotBlank(entAgrupadora)) {
                // Printed only when some agrupadora was found in ac or the Cliente.
                lineaProducto = "Ent. Agrupadora: " + entAgrupadora;
                controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
            }
            //"Fecha de vencimiento: "
            if(operacion.getComprobante().getFechaVencimiento() != null){
            	// Formats the date as day/month/year without zero padding, adding 1 because
            	// Calendar.MONTH counts from zero. Day 5 with MONTH 2 yields "5/3/" followed by
            	// the year.
            	try{
            		Calendar fechaVto = operacion.getComprobante().getFechaVencimiento();
            		Integer fecha = fechaVto.get(Calendar.DAY_OF_MONTH);
            		String fecVto = fecha.toString();
            		fecVto = fecVto.concat("/");
            		fecha = fechaVto.get(Calendar.MONTH)+1;
            		fecVto = fecVto.concat(fecha.toString());
            		fecVto = fecVto.concat("/");
            		fecha = fechaVto.get(Calendar.YEAR);
            		fecVto = fecVto.concat(fecha.toString());
            
            		controladorFiscal.imprimirConceptoDNFHPresupuesto("Fecha de Vencimiento: " + fecVto);
            	}catch(Throwable e){
            		// A bad expiry date is only logged; the document stays open and printing
            		// continues.
            		logger.error("Error al capturar Fecha Vencimientor", e);
            	}
            }
            //Almacena cada descuento general aplicado a cada alicuota del comprobante
            Map<BigDecimal, BigDecimal> descuentosPorAlicuota = new HashMap<BigDecimal, BigDecimal>();
            //******* ITEMS-VENTA  *******//Items del Comprobante
            for (ItemFactura iv : pr.getItemsFactura()) {
                // Every item is cast to ItemFacturaVenta; any other type throws and fails the
                // whole print through the outer catch.
                final ItemFacturaVenta ifv = (ItemFacturaVenta)iv;
                if (iv != null && iv.getProducto() != null) {
                    // Items without a VAT type are printed and grouped under rate zero.
                    BigDecimal alicuotaIva = BigDecimal.ZERO;
                    BigDecimal aCargoAfiliado = BigDecimal.ZERO;
                    if (iv.getTipoAlicuotaIva() != null) {
                        // The VAT type, additional data and each detail are initialised before
                        // obtenerConceptoPresupuesto and the prototype printing read them.
                        impresionManager.initialize(iv, iv.getTipoAlicuotaIva());
                        alicuotaIva = iv.getAlicuota();
                    }
                    Set<PrototipoDatoAdicionalItemValor> datosAdicionales = iv.getDatosAdicionales();
                    impresionManager.initialize(iv, datosAdicionales);
                    for (PrototipoDatoAdicionalItemValor pdaIV : datosAdicionales) {
                    	impresionManager.initialize(pdaIV, pdaIV.getDetalle());
                    }
                    
                    // A blank line separates consecutive items.
                    controladorFiscal.imprimirConceptoDNFHPresupuesto(" ");

                    //Formato: Cantidad, Precio Unitario, % Impuesto, Total
                    lineaProducto = controladorFiscal.obtenerConceptoPresupuesto(iv, alicuotaIva);
                    controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
                    // The item total is added before any discount is subtracted below.
                    subtotalBruto = subtotalBruto.add(iv.getTotalItem());
                    BigDecimal descuentoItem = BigDecimal.ZERO;
                    String textoDescuento = "Dto. Item";
                    // The item discount prints as a negative line and lowers both the subtotal and
                    // the affiliate amount. With a total of 100 and a discount of 10: line -10,
                    // subtotal 90, and aCargoAfiliado -10 becomes 90 once the total is added.
                    if(BigDecimalUtils.nonZero(ifv.getDescuento())){
                    	descuentoItem = ifv.getDescuento();
                        if(BigDecimalUtils.nonZero(ifv.getUnitarioGentilezaPorc()))
                        	textoDescuento = "Dto. Item " + ifv.getUnitarioGentilezaPorc().toString() + "%";
                    
	                    lineaProducto = controladorFiscal.obtenerLineaPresupuesto(textoDescuento, descuentoItem.negate());
	                    controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
	                    aCargoAfiliado = aCargoAfiliado.subtract(descuentoItem);
	                    subtotalBruto = subtotalBruto.subtract(descuentoItem);
                    }
                    // A cargo afiliado
                    aCargoAfiliado = aCargoAfiliado.add(iv.getTotalItem());
                    //Ver si hay cobertura Para este item.
                    //Obtiene todas las coberturas Asignadas a este item
                    List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(iv.getNumeroOcurrencia());
                    // Convenio discounts reuse descuentoItem, so after this loop it holds the last
                    // non-zero discount seen. The label prefers the coverage percentage over the
                    // discount percentage. Continuing the example, a convenio discount of 20
                    // prints -20 and leaves both at 70.
                    if (itemsConvenio != null) {
                        for (ItemConvenio itemConvenio : itemsConvenio) {
                            //Evitar imprimir Descuentos en los intems cuyo monto sea igual a cero
                            if (BigDecimalUtils.nonZero(itemConvenio.getDescuentoAfiliado())) {
                                //Verifica cual es el porcentaje a utilizar,en caso de ser Convenio
                                //Se utilizará paa imprimir el porcentaje de Descuento que se otorgó al cliente (afiliado)
                                textoDescuento = "Dto. Convenio";
                                if (BigDecimalUtils.nonZero(itemConvenio.getPorcentajeCobertura()))
                                    textoDescuento = "Dto. Convenio " + itemConvenio.getPorcentajeCobertura().toString() + "%";
                                else if (BigDecimalUtils.nonZero(itemConvenio.getPorcentajeDescuento()))
                                    textoDescuento = "Dto. Convenio " + itemConvenio.getPorcentajeDescuento().toString() + "%";
                                descuentoItem = itemConvenio.getDescuentoAfiliado();
                                lineaProducto = controladorFiscal.obtenerLineaPresupuesto(textoDescuento, descuentoItem.negate());
                                controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
                                aCargoAfiliado = aCargoAfiliado.subtract(descuentoItem);
                                subtotalBruto = subtotalBruto.subtract(descuentoItem);
                            }
                        }
                    }
                    //Si es una receta, imprime la obra social y la cobertura otorgada.
                    if (itemsConvenio != null) {
                        for (ItemConvenio itemConvenio : itemsConvenio) {
                            if (itemConvenio instanceof ItemReceta) {
                                if (BigDecimalUtils.nonZero(itemConvenio.getMontoTotalCubierto())) {
                                    hayReceta = true;
                                    ////Clear de caracteres especiales
                                    String os = controladorFiscal.fixStringIF(((ItemReceta)itemConvenio).getReceta().getOS().getNombre());
                                    //Limpiar multiples espacios
                                    os = os.replaceAll("[ ]+", " ");
                                    os = os.replaceAll(" - ", "-") + " ";
                                    String porcentajeDescuento="";
                                    //Parametro para imprimir Porcentaje OSP
                                    boolean muestraPorcentaje = Parametro.getManagerInstance().getMuestraPorcentajeOSP();
                                    if (muestraPorcentaje) //Solo para Recetas
                                        porcentajeDescuento = itemConvenio.getPorcentajeCobertura().intValue() + "% ";
                                    textoDescuento = os + porcentajeDescuento;
                                    lineaProducto = controladorFiscal.obtenerLineaPresupuesto(textoDescuento, itemConvenio.getMontoTotalCubierto().negate());
                                    controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
                                    aCargoAfiliado = aCargoAfiliado.subtract(itemConvenio.getMontoTotalCubierto());
                                    // Printed after each covered receta item, so an item with two
                                    // recetas shows the running affiliate amount twice.
                                    if (Parametro.getManagerInstance().getMuestraACargoAfiliadoItem()) {
                                        //Imprime como último concepto el a cargo del Afiliado.
                                        lineaProducto = controladorFiscal.obtenerLineaPresupuesto("Afiliado: ", aCargoAfiliado);
                                        controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
                                    }
                                }
                            }
                        }
                    }
                    //Acumular Importe a cargo del Afiliado para imprimir como totales.
                    totalCargoAfiliado = totalCargoAfiliado.add(aCargoAfiliado);
                    //se agrega precio Final al final del ITEM. Los DNFH deben verificar que se imprima primero a Cargo afiliado para esto.
                    if ((Parametro.getManagerInstance().getMuestraPrecioFinalItem() && Parametro.getManagerInstance().getMuestraACargoAfiliadoItem()) && (BigDecimalUtils.nonZero(descuentoItem) && BigDecimalUtils.nonZero(descuentoItem)) && aCargoAfiliado.compareTo(BigDecimal.ZERO) >= 0) {
                        //Imprime como último concepto el a cargo del Afiliado.
                        String precioFinalItem = controladorFiscal.obtenerLineaPresupuesto("Precio Final: ", aCargoAfiliado);
                        controladorFiscal.imprimirConceptoDNFHPresupuesto(precioFinalItem);
                    }
                    // Runs for every item with a product, after all its lines are printed.
                    inicializaNodoPorTipoAlicuotaIvaItems(iv);
                    //OBTENER EL DESCUENTO GENERAL ASIGNADO AL ITEM
                    //Cuando el descuento fue aplicado en la factura
                    if (iv.getDescuentoGeneral() != null) {
                        // Sums the invoice-level discount per rate; two items at rate 21 with 5
                        // and 3 leave 8 under key 21.
                        BigDecimal descuentoComprobante = iv.getDescuentoGeneral();
                        if (BigDecimalUtils.nonZero(descuentoComprobante)) {
                            BigDecimal descuentoGeneralPorAlicuota = descuentosPorAlicuota.get(alicuotaIva);
                            if (descuentoGeneralPorAlicuota == null)
                                descuentosPorAlicuota.put(alicuotaIva, descuentoComprobante);
                            else {
                                descuentoGeneralPorAlicuota = descuentoGeneralPorAlicuota.add(descuentoComprobante);
                                descuentosPorAlicuota.put(alicuotaIva, descuentoGeneralPorAlicuota);
                            }
                        }
                    }
                }
                // Extra prototype data is printed for every item, including items skipped above
                // for lacking a product.
                imprimrPrototiposItem(iv);
            }
            controladorFiscal.imprimirConceptoDNFHPresupuesto(" ");
            //SubTotal Bruto
            if (BigDecimalUtils.nonZero(subtotalBruto)) {
                // A zero subtotal prints no line.
                String precioFinalItem = controladorFiscal.obtenerLineaPresupuesto("SubTotal: ", subtotalBruto);
                controladorFiscal.imprimirConceptoDNFHPresupuesto(precioFinalItem);
            }
            //Imprime los importes de honorarios de la farmacia y el importe a Cargo del cliente, deducido del total
            if (hayReceta && Parametro.getManagerInstance().getMuestraTotalCargoAfiliado()) {
                // Prints each receta's covered amount and then the affiliate total accumulated
                // over all items.
                imprimirCoberturasImporteAfiliado(operacion, valorManager, totalCargoAfiliado);
            }
            //******* FORMAS DE PAGO *******//todas las formas de pago
            String textoDescuento = "Dto.General";
            // Payment discounts join the same per-rate map as the invoice discounts, using the
            // rate of the item found by occurrence number.
            for (OperacionValor ov : operacion.getOperacionesValor()) {
                if (ov.getValor() instanceof AbstractFormaDePago) {
                    //Item relacionado al item del comprobante
                    for (ItemValor iv : ov.getValor().getItemsValor()) {
                        ItemFactura ic = (ItemFactura) findItemComprobante(operacion, iv.getNumeroOcurrencia());
                        //Acumula cada descuento general aplicado en la forma de pago
                        if (iv.getDescuentoGeneral() != null) {
                            BigDecimal alicuotaIva = ic.getAlicuota();
                            BigDecimal descuentoComprobante = iv.getDescuentoGeneral();
                            if (BigDecimalUtils.nonZero(descuentoComprobante)) {
                                // The label is the payment's coding when it has at least 5
                                // characters, otherwise its entity name, prefixed "Dto."; e.g.
                                // coding "TC1" falls back to the entity name. The value left by
                                // the last discount seen labels every rate line.
                                textoDescuento = iv.getValor().getCodificacion();
                                if (StringUtils.isBlank(textoDescuento) || textoDescuento.length() < 5)
                                    textoDescuento = iv.getValor().getEntidad().getNombre();
                                if (StringUtils.isNotBlank(textoDescuento))
                                    textoDescuento = "Dto." + textoDescuento;
                                else
                                    textoDescuento = "Dto.Forma Pago";
                                BigDecimal descuentoGeneralPorAlicuota = descuentosPorAlicuota.get(alicuotaIva);
                                if (descuentoGeneralPorAlicuota == null)
                                    descuentosPorAlicuota.put(alicuotaIva, descuentoComprobante);
                                else {
                                    descuentoGeneralPorAlicuota = descuentoGeneralPorAlicuota.add(descuentoComprobante);
                                    descuentosPorAlicuota.put(alicuotaIva, descuentoGeneralPorAlicuota);
                                }
                            }
                        }
                    }
                }
            }
            // Each alicuota's discount is printed on its own line. For example, 10 and 5 under
            // two rates print -10 and then -5.
            // HashMap iteration order decides which rate comes first, and every line uses the one
            // textoDescuento left by the payment loop.
            for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
                // Rates whose summed discount is zero print nothing.
                BigDecimal descuento = descuentosPorAlicuota.get(alicuota);
                if (BigDecimalUtils.nonZero(descuento)) {
                    String precioFinalItem = controladorFiscal.obtenerLineaPresupuesto(textoDescuento, descuento.negate());
                    controladorFiscal.imprimirConceptoDNFHPresupuesto(precioFinalItem);
                }
            }
            // A blank line separates discounts from the payment lines.
            controladorFiscal.imprimirConceptoDNFHPresupuesto(" ");
            //Verificacion para el caso de Impresora Hasar
            for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
                // Prints one "PAGO EN" line per non-comprobante valor with a non-zero amount.
                // Receta is tested before Convenio so recetas get their prefix, and any type not
                // listed is skipped.
                if (!ova.isComprobante()) {
                    BigDecimal importe = ova.getMontoPrincipal();
                    if (BigDecimalUtils.nonZero(importe)) {
                        String descripcion = ova.getDescripcionConcepto();
                        if (ova.getValorUnico() instanceof Billete) {
                            //Cambio realizado para soportar la impresora hasar SMH/PR675F
                            descripcion = controladorFiscal.obtTextoExpandido(ova.getValorUnico().getCodificacion().toUpperCase());
                            //Espera un solo pago en EFectivo/PesoNacional.
                            if (BigDecimalUtils.nonZero(totalEfectivoAbonar))
                                importe = totalEfectivoAbonar;
                        } else if (ova.getValorUnico() instanceof Receta) {
                            descripcion = "RECETA " + descripcion;
                        } else if (ova.getValorUnico() instanceof CuotaTarjeta || ova.getValorUnico() instanceof CuentaCorriente || ova.getValorUnico() instanceof Convenio) {
                            //Dejar pasar la descripcion
                        } else {
                            continue;
                        }
                        //Elimina espacios duplicados
                        descripcion = descripcion.replaceAll("[ ]+", " ");
                        // For example "TARJETA  3 CUOTAS" becomes "PAGO EN TARJETA 3 CUOTAS".
                        descripcion = "PAGO EN " + descripcion;
                        String descuentoGeneral = controladorFiscal.obtenerLineaPresupuesto(descripcion, importe);
                        controladorFiscal.imprimirConceptoDNFHPresupuesto(descuentoGeneral);
                    }
                }
            }
            //Cerrar Impresión
            try {//Cerrar Factura
                // Two requested copies give a total of 3 to the closing command.
                int cantidadCopias = 1;//Siempre al menos una copia
                if (impresion.getCopias() != null)//Pide impresión de copias remanentes
                    cantidadCopias += impresion.getCopias().shortValue();
                // A failed close sets the response fields and throws into the catch just below,
                // which replaces the exception with the thrown one. That catch does not log and
                // does not reach the outer catch.
                if (!controladorFiscal.cerrarDocNoFiscalHomologadoPresupuesto(cantidadCopias)) {
                    fiscalResponse.setEsTicketAmarillo(true);
                    fiscalResponse.setException(new Exception("Imposible documento no fiscal homologado presupuesto"));
                    fiscalResponse.setEsTicketAmarillo(true);
                    throw new Exception("NO fue posible obtener el número del comprobante al cerrar el presupuesto");
                }
            } catch (Throwable e) {
                // The close failure is kept in the response, marked as ticket amarillo, and the
                // header/trailer cleared.
                fiscalResponse.setException(e);
                fiscalResponse.setEsTicketAmarillo(true);
                controladorFiscal.borrarHeaderTrailer();//CompatibilidadCDF
            }

        } catch (Throwable e) {
            // Any earlier failure, including a failed open, lands here; the document may be left
            // open on the controller.
            fiscalResponse.setException(e);
            logger.error("Imposible imprimir", e);
            controladorFiscal.borrarHeaderTrailer();
        }
        // Errors while resetting the copy count, including a null copies value, are ignored so
        // that disconnecting still happens.
        try {
            if (impresion.getCopias().shortValue() > 0)
                controladorFiscal.setearCantidadComprobantes(0);
        } catch (Throwable e) {
        }
        // Zeroes the request's copies only when the controller accepted the copy count at the
        // start.
        if (copiasFiscales)
            impresion.setCopias((short) 0);
        // Reached on every path after a successful status check.
        controladorFiscal.desconectar();
        return fiscalResponse;
    }

    /**
     * Filters the whole operation's valores, not just the given one; order is kept and the list is
     * empty when there are none.
     */
    private List<Receta> getListaRecetas(OperacionValor operacionValor) {
        List<Receta> recetas = new ArrayList<Receta>();
        for (OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
            if (ov.getValor() instanceof Receta) {
                Receta receta = (Receta) ov.getValor();
                recetas.add(receta);
            }
        }
        return recetas;
    }

    /**
     * Same filtering as getListaRecetas, for Bono values; the result feeds
     * configurarHeaderTrailer.
     */
    private List<Bono> getListaBonos(OperacionValor operacionValor) {
        List<Bono> bonos = new ArrayList<Bono>();
        for (OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
            if (ov.getValor() instanceof Bono) {
                Bono bono = (Bono) ov.getValor();
                bonos.add(bono);
            }
        }
        return bonos;
    }

    /**
     * Recetas are included because they are Convenios; the result feeds the coverage grouping in
     * imprimir.
     */
    private List<Convenio> getListaConvenios(OperacionValor operacionValor) {
        List<Convenio> convenios = new ArrayList<Convenio>();
        for (OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
            if (ov.getValor() instanceof Convenio) {
                Convenio convenio = (Convenio) ov.getValor();
                convenios.add(convenio);
            }
        }
        return convenios;
    }

    /**
     * Fills ac for abrirDNFH and returns the entity, which must be an EntidadComercial or the cast
     * throws. A second name line is set only when the razon social is present.
     */
    private EntidadComercial obtenerDatosCliente(Impresion impresion,Presupuesto pr, AbrirComprobante ac) {
        EntidadComercial entComercial = (EntidadComercial) pr.getEntidadHeavy();
        ac.setTipoSalida("C");//Controladora Fiscal ==> Pantalla
        ac.setTipoFormulario("F");//Formulario fijo
        ac.setLetraDocumento(" ");
        ac.setCantidadCopias("1");
        if (pr.getSituacionIVA() != null)
            ac.setResponsabilidadIVA(pr.getSituacionIVA().getCodigoExterno());
        ac.setRazonSocial(entComercial.getRazonSocial());
        //Segunda línea de Entidad Comercial
        if(StringUtils.isNotBlank(ac.getRazonSocial()) && StringUtils.isNotBlank(entComercial.getNombre()))
        	ac.setRazonSocialLinea2(entComercial.getNombre());
        //Tipo y Nro de docuemnto
        ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("CUIT"));
        ac.setNroCUIT(entComercial.getCuit());
        ac.setCodigoInterno(entComercial.getCodigo());
        if (StringUtils.isBlank(ac.getNroCUIT()) && entComercial instanceof Cliente) {
            Cliente cliente = (Cliente) entComercial;
            ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento(cliente.getTipoDocumento()));
            // defaultString turns a null document into "", so toNumericStr never receives null
            // here.
            ac.setNroCUIT(toNumericStr(StringUtils.defaultString(cliente.getDocumento())));
        }
        //Clean del CUIT
        ac.setNroCUIT(StringUtils.replace(ac.getNroCUIT(), "-", ""));
        ac.setBienesUso("N");
        // The inherited setters fill ac's address and phone, which imprimir reads for delivery
        // sales.
        setDomicilio(pr, ac);
        setTelefono(pr, ac);
        // Always "C" here, so the later assignment in imprimir when a receta exists writes the
        // same value.
        ac.setPreparaDNFHFar("C");
        return entComercial;
    }

  

    /**
     * The pattern is compiled on every call, and a null valor throws from matcher.
     */
    public static String filterString(String expressaoRegular, String valor) {
        // Compila a expressão passada por parâmetro
        Pattern pat = Pattern.compile(expressaoRegular);
        // Aplica a regex para identificar os padrões
        Matcher mat = pat.matcher(valor);
        // Remove todas as ocorrências encontradas
        return mat.replaceAll("");
    }

    /**
     * Keeps only ASCII digits: "12.345.678" becomes "12345678".
     */
    public static String toNumericStr(String valor) {
        return filterString("[^0-9]", valor);
    }

    /**
     * Builds its own adapter over the operation. Each non-comprobante receta with a non-zero
     * amount prints its description cut or padded to exactly 8 characters ("ABCDEFGHIJ" gives
     * "ABCDEFGH", "AB" gives "AB" plus six spaces). The affiliate total is then printed even when
     * zero.
     */
    private void imprimirCoberturasImporteAfiliado(Operacion operacion, IValorManager valorManager, BigDecimal totalCargoAfiliado) {

        OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
        for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
            if (!ova.isComprobante() && ova.getValorUnico() instanceof Receta) {
                BigDecimal importeCobertura = ova.getMontoPrincipal();
                if (BigDecimalUtils.nonZero(importeCobertura)) {
                    String descripcion = ova.getDescripcionConcepto();
                    descripcion = descripcion.substring(0, Math.min(descripcion.length(), 8));
                    //Rellena con espacios hasta completar 8 caracteres
                    descripcion = StringUtils.rightPad(descripcion, 8);
                    String lineaProducto = controladorFiscal.obtenerLineaPresupuesto(descripcion, importeCobertura);
                    controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
                }
            }
        }
        //Imprime el importe a Cargo del afiliado.
        String lineaProducto = controladorFiscal.obtenerLineaPresupuesto("Afiliado: ", totalCargoAfiliado);
        controladorFiscal.imprimirConceptoDNFHPresupuesto(lineaProducto);
    }

    /**
     * Prints each "name:dato" as a fiscal text and counts them. Once the count exceeds
     * getCantidadTextosFiscales, the next one is sent as a null fiscal item and the count resets.
     * With a limit of 2, three texts print and the fourth becomes a null item. A final empty null
     * item closes any pending texts, and an item with no data prints nothing.
     */
    private void imprimrPrototiposItem(ItemFactura iv) {
        int textosFiscalesImpresos = 0;
        List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = iv.getDatosAdicionalesImprimibles();
        for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
            String descripcion = prototipoDatoAdicionalDetalle.getPrototipoDetalle().getNombre() + ":" + prototipoDatoAdicionalDetalle.getDato();
           if (textosFiscalesImpresos > controladorFiscal.getCantidadTextosFiscales()) {
               controladorFiscal.imprimirItemFiscalNulo(descripcion);
               textosFiscalesImpresos = 0;
           } else {
               controladorFiscal.imprimirTextoFiscal(descripcion);
               textosFiscalesImpresos ++;
           }

        }
        if (textosFiscalesImpresos > 0)
            //Si se llego a imprimir textos fiscales, hay que hacer un ítem negativo para cerrar
            controladorFiscal.imprimirItemFiscalNulo("");
    }

}
