/*
 * Builds and runs the services that send sales documents to a fiscal controller. The static
 * `newInstance` factory picks a concrete subclass for each `Impresion` by looking at the value's
 * type, whether it is numbered, its invoice letter, whether it matches the last document printed,
 * and what the controller supports. A caller then uses `start` to open the controller and
 * `imprimir(impresion, ov)` to initialize and hand the typed value to the subclass, and `stop` to
 * close it. Shared helpers fill customer address and phone data into `AbrirComprobante` and
 * resolve seller and cashier names. They also accumulate promotions per instance so a subclass can
 * print them as general discounts. One static marker, shared by all instances, holds the last
 * fiscal document code and drives the choice of reprint services.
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
import com.brinovik.ftpos.spool.exception.ECFException;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.pafecf.ConfigECFModel;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.spool.service.PrinterServiceBase;
import com.brinovik.ftpos.valores.comprobante.modelo.Cierre;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaCreditoCliente;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaDebitoCliente;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.ReciboCliente;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Each subclass handles one `Valor` subtype `V`. The cast to `V` in `imprimir(impresion, ov)` is
 * unchecked, so it is the factory's pairing of subclass and value type that keeps the types
 * consistent.
 */
public abstract class FiscalServiceBase<V extends Valor> extends PrinterServiceBase<OperacionValor, FiscalResponse> {

    /**
     * Static, so it is shared by every service instance. The factory compares a value's
     * codification against it to decide on a reprint, and clears it to "" on every other route.
     */
    private static String ultimoComprobanteFiscalImpreso;

    /**
     * The controller is built by the factory from the device and shared with the service it
     * returns; `start` and `stop` both tolerate a null controller.
     */
    protected ControladorFiscalBase<?> controladorFiscal;

    public FiscalServiceBase(
        final Dispositivo dispositivo,
        final IReportManager impresionManager,
        final ControladorFiscalBase<?> controladorFiscal,
        final ICoreManager coreManager,
        final IPrototipoCoreManager prototipoCoreManager) {

        super(dispositivo, impresionManager, coreManager, prototipoCoreManager);
        this.controladorFiscal = controladorFiscal;
    }

    /**
     * Returns true only when this call itself opens the controller. If the controller is already
     * open, or is null, the result stays false even though nothing failed.
     */
    @Override
    public boolean start() {
        boolean retval = false;

        try {
            // A fixed half-second pause comes before any controller call. An interruption during
            // the sleep lands in the catch and makes `start` return false.
            Thread.sleep(500);
            if (controladorFiscal != null) {
                if (!controladorFiscal.isAbierto()) {
                    retval = controladorFiscal.abrir();

                    // The status is only queried after a successful open, so a document left open
                    // by an earlier session is cancelled before any new printing starts.
                    if (retval) {

                        // Si quedó un documento abierto en el controlador, se cancela
                        if (controladorFiscal.chequearEstado().getDocumentoAbierto()) {
                            controladorFiscal.cancelar();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while opening, querying or cancelling is printed and reported as false
            // rather than thrown to the caller.
            ex.printStackTrace();
            retval = false;
        }
        return retval;
    }

    /**
     * Returns the result of `cerrar` only when the controller exists and is open; otherwise it
     * returns false without touching the device.
     */
    @Override
    public boolean stop() {
        boolean retval = false;
        if (controladorFiscal != null) {
            if (controladorFiscal.isAbierto()) {
                retval = controladorFiscal.cerrar();
            }
        }
        return retval;
    }

    @Deprecated
    public static boolean fiscalPrintBr(final ConfigECFModel configECF) throws ECFException {
        // Always returns false and ignores the configuration passed in.
        return false;
    }

    public static FiscalServiceBase<?> newInstance(final Impresion impresion,
                                                   final Dispositivo dispositivo,
                                                   final IReportManager ic,
                                                   final ICoreManager coreManager,
                                                   final IPrototipoCoreManager prototipoCoreManager) {
        // The convenience overload delegates with `async` set to true.
        return newInstance(impresion, dispositivo, ic, coreManager, prototipoCoreManager, true);
    }

    /**
     * Decides in a fixed order. Unnumbered values go to issuing services by type. Values that
     * match the last printed code may get a reprint service when the controller can reprint.
     * Receipts, quotes, delivery notes and prescriptions get homologated non-fiscal services when
     * enabled. Anything left over falls back to `FiscalServiceNoHomologado`.
     */
    public static FiscalServiceBase<?> newInstance(final Impresion impresion,
                                                   final Dispositivo dispositivo,
                                                   final IReportManager ic,
                                                   final ICoreManager coreManager,
                                                   final IPrototipoCoreManager prototipoCoreManager,
                                                   final boolean async) {

        ControladorFiscalBase<?> controladorFiscal = ControladorFiscalBase.controladorFiscalFactory(dispositivo);

        final OperacionValor operacionValor = (OperacionValor) impresion.getOperacionValor();

        // A value still carrying the default number codification counts as unnumbered and takes
        // the issuing branch; numbered values skip straight to the reprint and non-fiscal checks.
        final boolean estaNumerado = !operacionValor.getValor().isCodificacionNroCpbteDefault();


        if (!estaNumerado) {

            // Clearing the marker before issuing means that a later reprint check cannot match the
            // document printed before this one.
            setUltimoComprobanteFiscalImpreso("");

            if (operacionValor.getValor() instanceof TicketVenta) {
                return new FiscalServiceTicketVenta(dispositivo, ic, controladorFiscal, coreManager,
                        prototipoCoreManager);
            } else if (operacionValor.getValor() instanceof FacturaVenta) {

                final FacturaVenta fv = (FacturaVenta) operacionValor.getValor();
                // Only the letter "A" selects the A variant; any other letter, such as "B", uses
                // the general invoice service.
                if (fv.getLetraFactura().equals("A")) {
                    return new FiscalServiceFacturaVentaA(dispositivo, ic, controladorFiscal, coreManager,
                            prototipoCoreManager);
                } else {
                    return new FiscalServiceFacturaVenta(dispositivo, ic, controladorFiscal, coreManager,
                            prototipoCoreManager);
                }
            } else if (operacionValor.getValor() instanceof NotaCreditoCliente) {
                final NotaCreditoCliente nc = (NotaCreditoCliente) operacionValor.getValor();
                if (nc.getLetraFactura().equals("A")) {
                    return new FiscalServiceNotaCreditoClienteA(dispositivo, ic, controladorFiscal, coreManager,
                            prototipoCoreManager);
                } else {
                    return new FiscalServiceNotaCreditoCliente(dispositivo, ic, controladorFiscal, coreManager,
                            prototipoCoreManager);
                }
            } else if (operacionValor.getValor() instanceof NotaDebitoCliente) {
                final NotaDebitoCliente nd = (NotaDebitoCliente) operacionValor.getValor();
                // Debit notes are checked for a blank letter first, so a missing letter falls to
                // the general debit note service instead of failing on `equals`.
                if (StringUtils.isNotBlank(nd.getLetraFactura()) && nd.getLetraFactura().equals("A")) {
                    return new FiscalServiceNotaDebitoVentaA(dispositivo, ic, controladorFiscal, coreManager,
                            prototipoCoreManager);
                } else {
                    return new FiscalServiceNotaDebitoVenta(dispositivo, ic, controladorFiscal, coreManager,
                            prototipoCoreManager);
                }
            } else if (operacionValor.getValor() instanceof Cierre) {
                return new FiscalServiceCierre(dispositivo, ic, controladorFiscal, coreManager,
                        prototipoCoreManager);
            } else if (TipoOperacionBase.ID_PROGRAMAR_CONTROLADOR_FISCAL.equals(
                    operacionValor.getOperacion().getTipoOperacion().getId())) {
                return new FiscalServiceProgramacion(dispositivo, ic, controladorFiscal, coreManager,
                        prototipoCoreManager);
            }
        }

        // Copies must be at least the number already made. For example, 2 copies with 1 made
        // passes, while 1 copy with 2 made skips every reprint service.
        if (impresion.getCopias().shortValue() >= impresion.getRealizadas().shortValue()) {
            if (controladorFiscal.reimprimeComprobantes()) {
                Valor valor = operacionValor.getValor();
                // A reprint is chosen only when this value's codification equals the static marker
                // exactly. Other value types fall through to the non-fiscal checks even when they
                // match.
                if (valor.getCodificacion().equals(getUltimoComprobanteFiscalImpreso())) {
                    if (valor instanceof TicketVenta) {
                        return new FiscalServiceReimprimeUltimoTicket(dispositivo, ic, controladorFiscal, coreManager,
                                prototipoCoreManager);
                    } else if (valor instanceof FacturaVenta) {
                        return new FiscalServiceReimprimeUltimaFactura(dispositivo, ic, controladorFiscal, coreManager,
                                prototipoCoreManager);
                    } else if (valor instanceof NotaCreditoCliente) {
                        return new FiscalServiceReimprimeUltimaNotaCredito(dispositivo, ic, controladorFiscal,
                                coreManager, prototipoCoreManager);
                    } else if (valor instanceof NotaDebitoCliente) {
                        return new FiscalServiceReimprimeUltimaNotaDebito(dispositivo, ic, controladorFiscal,
                                coreManager, prototipoCoreManager);
                    }
                }
            }
        }

        // The marker is cleared before any non-fiscal choice, so the next request cannot be taken
        // as a reprint of an earlier fiscal document.
        setUltimoComprobanteFiscalImpreso("");
        if (operacionValor.getValor() instanceof ReciboCliente) {
            if (controladorFiscal.getImprimeDocNoFiscalHomologadoRecibo()) {
                return new FiscalServiceDocNoFiscalHomologadoRecibo(dispositivo, ic, controladorFiscal, coreManager,
                        prototipoCoreManager);
            }
        }
        if (operacionValor.getValor() instanceof Presupuesto) {
            if (controladorFiscal.getImprimeDocNoFiscalHomologadoPresupuesto()) {
                return new FiscalServiceDocNoFiscalHomologadoPresupuesto(dispositivo, ic, controladorFiscal,
                        coreManager, prototipoCoreManager);
            }
        }
        if (operacionValor.getValor() instanceof Remito) {
            if (controladorFiscal.getImprimeDocNoFiscalHomologadoRemito()) {
                return new FiscalServiceDocNoFiscalHomologadoRemito(dispositivo, ic, controladorFiscal, coreManager,
                        prototipoCoreManager);
            }
        }
        // Prescriptions need both the global parameter and controller support; this branch is the
        // only one here that guards against a null controller.
        if (Parametro.getManagerInstance().getImprimeRecetaComoDNFHFarmacia()) {
            if (controladorFiscal != null) {
                if (controladorFiscal.getImprimeDocNoFiscalHomologadoFarmacia()) {
                    if (operacionValor.getValor() instanceof Receta) {
                        return new FiscalServiceDocNoFiscalHomologadoFarmacia(dispositivo, ic, controladorFiscal,
                                coreManager, prototipoCoreManager);
                    }
                }
            }
        }

        // This is the default for every value that no branch above claimed.
        return new FiscalServiceNoHomologado(dispositivo, ic, controladorFiscal, coreManager, prototipoCoreManager);
    }

    /**
     * Implemented by each subclass to print one value of its type and build the controller's
     * response.
     */
    protected abstract FiscalResponse imprimir(
        Impresion impresion,
        OperacionValor operacionValor,
        V valor);

    @Override
    public FiscalResponse imprimir(Impresion impresion) {
        return null;
    }

    @Override
    public FiscalResponse imprimir(Impresion impresion, OperacionValor ov) {
        // `initialize` runs before the subclass sees the value, so inherited state is set up for
        // the document being printed.
        initialize(ov, impresion);
        return imprimir(impresion, ov, (V) ov.getValor());
    }

    /**
     * Builds a node from the item's VAT type and rate and stores it on the item's product,
     * mutating that product for later use by the printing code.
     */
    protected void inicializaNodoPorTipoAlicuotaIvaItems(ItemFactura iv) {
        NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = new NodoPorTipoAlicuotaIva(iv.getTipoAlicuotaIva(), iv.getAlicuota());
        iv.getProducto().setNodoPorTipoAlicuotaIva(nodoPorTipoAlicuotaIva);
    }

    protected ItemValor findItemComprobante(Operacion operacion, Short numeroOcurrencia) {
        // Looks up the voucher item with the given occurrence number on the operation's voucher.
        return operacion.getComprobante().findItemValor(numeroOcurrencia);
    }

    /**
     * Picks the address in this order: the invoice's selected address, then the first element of
     * the customer's address set, then a stub address with street "A", number "1" and locality
     * "C". It then fills the fiscal address, the between-streets text and the controller-formatted
     * address on `ac`.
     */
    protected void setDomicilio(Factura fc, AbrirComprobante ac) {
        EntidadComercial cliente = (EntidadComercial) fc.getEntidadHeavy();
        Set<Direccion> direcciones = cliente.getDirecciones();
        impresionManager.initialize(cliente, direcciones);
        Direccion direccion = null;
        final Direccion direccionSeleccionada = fc.getDireccionSeleccionada();
        if (direccionSeleccionada != null) {
            direccion = direccionSeleccionada;
        } else if (!direcciones.isEmpty()) {
            // This takes the first address in the set's own iteration order, which may not be a
            // stable choice when the customer has several addresses.
            direccion = direcciones.iterator().next();
        } else {
            direccion = new Direccion();
            direccion.setCalle("A");
            direccion.setNumero("1");
            direccion.setLocalidad("C");
        }
        // The field is set to "" first, so a failure reading between-streets leaves it empty
        // rather than unset; the exception is only logged at debug level.
        ac.setEntreCalle("");
        try {
            ac.setEntreCalle(direccion.getEntreCalle());
        } catch (Exception e) {
            logger.debug("El cliente" + (ac.getRazonSocial() == null ? "" : " " + ac.getRazonSocial()) + " Error al cargar Entre Calle." + e.getMessage());
        }
        // For the default final consumer, or a walk-in client, the locality and province are
        // replaced with those of the creation node's first address. This mutates the chosen
        // `Direccion`, which may be the invoice's selected address.
        if (esConsumidorFinal(fc) || esClienteEventual(fc)) {

            Nodo nodoFarmacia = fc.getNodoCreacion();
            // The node's commercial entity data is filled before its addresses are read; without
            // this the address set checked below may not hold the node's data.
            coreManager.getNodoManager().fillNodoEntidadComercial(nodoFarmacia, true, false, false);

            if (!nodoFarmacia.getDirecciones().isEmpty()) {
                Direccion dirFcia = nodoFarmacia.getDirecciones().iterator().next();
                if (StringUtils.isNotBlank(dirFcia.getLocalidad())) {
                    // Locality is copied only when it is not blank, but province is copied
                    // unconditionally, even when the node leaves it null.
                    direccion.setLocalidad(dirFcia.getLocalidad());
                }
                direccion.setProvincia(dirFcia.getProvincia());
            }
        }
        ac.setDomicilioFiscal(direccion);
        // An empty fiscal address text is replaced with the literal "Sin Domicilio Fiscal", so the
        // controller always receives some text.
        if (ac.getDomicilioFiscal().isEmpty()) {
            ac.setDomicilioFiscal("Sin Domicilio Fiscal");
            logger.debug("El cliente" + (ac.getRazonSocial() == null ? "" : " " + ac.getRazonSocial()) + " NO tiene configurado un Domicilio Fiscal.");
        }

        // The controller turns the fiscal address text into the address form it prints.
        ac.setDomicilio(controladorFiscal.obtenerDomicilioFiscal(ac.getDomicilioFiscal()));

    }

    /**
     * Loads the whole phone set into `ac` first; a phone selected on the invoice then overrides
     * it.
     */
    protected void setTelefono(Factura fc, AbrirComprobante ac) {
        EntidadComercial cliente = (EntidadComercial) fc.getEntidadHeavy();
        Set<Telefono> telefonos = cliente.getTelefonos();
        impresionManager.initialize(cliente, telefonos);
        ac.setTelefono(telefonos);
        Telefono telefono = fc.getTelefonoSeleccionado();
        if (telefono != null) {
            ac.setTelefono(telefono);
        }
    }

    /**
     * A walk-in client is detected by the mere presence of the client name datum, whatever value
     * it holds.
     */
    protected boolean esClienteEventual(Factura fc) {
        boolean clienteEventual = false;
        if (fc.buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE) != null) {
            clienteEventual = true;
        }
        return clienteEventual;
    }

    /**
     * The final consumer is the invoice entity whose id equals the client manager's default entity
     * id.
     */
    protected boolean esConsumidorFinal(Factura fc) {
        return fc.getEntidad().getId().equals(coreManager.getClienteManager().getIdEntidadDefault());
    }

    /**
     * The voucher's creation user is tried first. If that user is missing or yields a blank name,
     * the first operation value whose creation user gives a non-blank name wins. A parameter
     * chooses between the user's description and external code. Returns null when nothing is
     * found.
     */
    public String getNombreVendedor(Operacion operacion) {

        String vendedor = null;

        if (operacion.getComprobante().getObjUsuarioCreacion() != null) {
            if (Parametro.getManagerInstance().getImprimeNombreVendedorEnTiquet()) {
                vendedor = StringUtils.trim(operacion.getComprobante().getObjUsuarioCreacion().getDescripcion());
            } else {
                vendedor = StringUtils.trim(operacion.getComprobante().getObjUsuarioCreacion().getCodigoExterno());
            }
        }

        for (OperacionValor ov : operacion.getOperacionesValor()) {
            // The `isBlank` test stops later operation values from overwriting a name once one has
            // been found, so the loop keeps the first non-blank result.
            if (StringUtils.isBlank(vendedor) && ov.getValor().getObjUsuarioCreacion() != null) {
                if (Parametro.getManagerInstance().getImprimeNombreVendedorEnTiquet()) {
                    vendedor = StringUtils.trim(ov.getValor().getObjUsuarioCreacion().getDescripcion());
                } else {
                    vendedor = StringUtils.trim(ov.getValor().getObjUsuarioCreacion().getCodigoExterno());
                }
            }
        }

        return vendedor;
    }

    /**
     * Resolves the name the same way as the seller, but from the modification user. It returns
     * null when the cashier equals the seller ignoring case, so callers never get the same person
     * back for both roles.
     */
    public String getNombreCajero(Operacion operacion) {

        String vendedor = getNombreVendedor(operacion);
        String cajero = null;

        if (operacion.getComprobante().getObjUsuarioModificacion() != null) {
            if (Parametro.getManagerInstance().getImprimeNombreVendedorEnTiquet()) {
                cajero = StringUtils.trim(operacion.getComprobante().getObjUsuarioModificacion().getDescripcion());
            } else {
                cajero = StringUtils.trim(operacion.getComprobante().getObjUsuarioModificacion().getCodigoExterno());
            }
        }

        for (OperacionValor ov : operacion.getOperacionesValor()) {
            if (StringUtils.isBlank(cajero) && ov.getValor().getObjUsuarioModificacion() != null) {
                if (Parametro.getManagerInstance().getImprimeNombreVendedorEnTiquet()) {
                    cajero = StringUtils.trim(ov.getValor().getObjUsuarioModificacion().getDescripcion());
                } else {
                    cajero = StringUtils.trim(ov.getValor().getObjUsuarioModificacion().getCodigoExterno());
                }
            }
        }

        if (StringUtils.isNotBlank(vendedor) && StringUtils.isNotBlank(cajero)) {
            if (vendedor.equalsIgnoreCase(cajero)) {
                cajero = null;
            }
        }

        return cajero;
    }

    /**
     * One accumulated promotion line: name, VAT rate, amount and voucher letter. `importe` is
     * replaced in place as further amounts are merged into it.
     */
    public static class Promociones {
        String nombre;
        BigDecimal alicuotaIva;
        BigDecimal importe;
        String letraComprobante;

        Promociones(String nombre, BigDecimal alicuotaIva, BigDecimal importe, String letraComprobante) {
            this.nombre = nombre;
            this.alicuotaIva = alicuotaIva;
            this.importe = importe;
            this.letraComprobante = letraComprobante;
        }
    }

    /**
     * Per instance; entries persist across calls until `setearPromociones` clears them, so it must
     * be called before accumulating a new document's promotions.
     */
    private ArrayList<Promociones> arrayListPromociones = new ArrayList<Promociones>();

    protected void setearPromociones() {
        arrayListPromociones.clear();
    }

    /**
     * A null item or a non-promotion item returns false and adds nothing. Promotion items add the
     * affiliate discount under the agreement entity's short name, with an empty letter.
     */
    protected boolean hayPromociones(ItemConvenio itemConvenio) {
        if (itemConvenio != null) {
            if (itemConvenio.getValor().getTipoValor().getId().equals(TipoValorBase.ID_PROMOCION)) {

                String nombrePromocion = itemConvenio.getConvenio().getEntidadHeavy().getNombreCorto();
                BigDecimal importePromocion = itemConvenio.getDescuentoAfiliado();
                BigDecimal alicuota = itemConvenio.getAlicuota();
                actualizarPromociones(nombrePromocion, alicuota, importePromocion, "");
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the overload above, the amount comes from the controller's invoice discount
     * calculation and the given letter is stored; the item must not be null.
     */
    protected boolean hayPromociones(ItemConvenio itemConvenio, String letraComprobante) {
        if (itemConvenio.getValor().getTipoValor().getId().equals(TipoValorBase.ID_PROMOCION)) {

            String nombrePromocion = itemConvenio.getConvenio().getEntidadHeavy().getNombreCorto();
            BigDecimal importePromocion = controladorFiscal.getDescuentoPromocionFactura(itemConvenio);
            BigDecimal alicuota = itemConvenio.getAlicuota();
            actualizarPromociones(nombrePromocion, alicuota, importePromocion, letraComprobante);
            return true;
        }
        return false;
    }

    protected boolean esItemPromocion(ItemConvenio itemConvenio) {
        return itemConvenio.getValor().getTipoValor().getId().equals(TipoValorBase.ID_PROMOCION);
    }

    /**
     * A new amount merges into the first entry whose name contains the new name ignoring case and
     * whose rate is equal. That entry keeps its own name and letter. For example, an existing
     * "PROMO VERANO" at 21 absorbs "verano" at 21, while "verano" at 10.5 becomes a new entry.
     */
    protected void actualizarPromociones(
        String nombre, BigDecimal alicuotaIva, BigDecimal importe, String letraComprobante) {

        boolean hayPromocion = false;
        for (Promociones promocion : this.arrayListPromociones) {
            if (StringUtils.containsIgnoreCase(promocion.nombre, nombre)
                && BigDecimalUtils.equals(promocion.alicuotaIva, alicuotaIva)) {
                promocion.importe = promocion.importe.add(importe);
                hayPromocion = true;
                break;
            }
        }
        if (!hayPromocion) {
            arrayListPromociones.add(new Promociones(nombre, alicuotaIva, importe, letraComprobante));
        }
    }

    /**
     * When there are more entries than the controller allows discounts, they are grouped by rate
     * first. Zero-amount entries are skipped, and each remaining entry prints as its own general
     * discount holding a single-rate map.
     */
    protected void imprimirPromocionesTicket(ControladorFiscalBase<?> controladorFiscal) {

        if (this.arrayListPromociones.size() > controladorFiscal.getcantidadDescuentosComprobantes()) {
            agruparPromocionesPorAlicuota();
        }

        for (Promociones promocion : this.arrayListPromociones) {
            if (BigDecimalUtils.nonZero(promocion.importe)) {
                Map<BigDecimal, BigDecimal> promocionPorAlicuota = new HashMap<BigDecimal, BigDecimal>();
                promocionPorAlicuota.put(promocion.alicuotaIva, promocion.importe);
                controladorFiscal.imprimirDescuentoGeneralTicket(promocion.nombre, promocionPorAlicuota, "T");
            }
        }
    }

    /**
     * Same limit and grouping as the ticket version, but each discount is printed as an invoice
     * discount with the entry's own voucher letter.
     */
    protected void imprimirPromocionesFactura(ControladorFiscalBase<?> controladorFiscal) {

        if (this.arrayListPromociones.size() > controladorFiscal.getcantidadDescuentosComprobantes()) {
            agruparPromocionesPorAlicuota();
        }

        for (Promociones promocion : this.arrayListPromociones) {
            if (BigDecimalUtils.nonZero(promocion.importe)) {
                Map<BigDecimal, BigDecimal> promocionPorAlicuota = new HashMap<BigDecimal, BigDecimal>();
                promocionPorAlicuota.put(promocion.alicuotaIva, promocion.importe);
                controladorFiscal.imprimirDescuentoGeneralFactura(promocion.nombre, promocionPorAlicuota, "T", promocion.letraComprobante);
            }
        }
    }

    /**
     * Drops zero-amount entries and sums the rest per VAT rate into entries named "Promociones
     * agrupadas", each keeping the letter of its first contributor. For example, (X,21,10),
     * (Y,21,5) and (Z,10.5,3) become (21,15) and (10.5,3). More distinct rates than the controller
     * limit still remain.
     */
    private void agruparPromocionesPorAlicuota() {

        ArrayList<Promociones> arrayListPromocionesAgrupadas = new ArrayList<Promociones>();
        arrayListPromocionesAgrupadas.clear();

        // Any exception is swallowed. When it happens before the swap at the end, the original
        // list is left unchanged.
        try {
            Promociones promocionOriginal;
            boolean hayPromocion;

            for (Iterator iterArray = this.arrayListPromociones.iterator(); iterArray.hasNext(); ) {
                promocionOriginal = (Promociones) iterArray.next();

                if (BigDecimalUtils.nonZero(promocionOriginal.importe)) {
                    hayPromocion = false;
                    for (Iterator iterArrayAgrupado = arrayListPromocionesAgrupadas.iterator(); iterArrayAgrupado.hasNext(); ) {
                        Promociones promocionAgrupada = (Promociones) iterArrayAgrupado.next();

                        if (BigDecimalUtils.equals(promocionOriginal.alicuotaIva, promocionAgrupada.alicuotaIva)) {
                            promocionAgrupada.importe = promocionAgrupada.importe.add(promocionOriginal.importe);
                            hayPromocion = true;
                        }
                    }
                    if (!hayPromocion) {
                        arrayListPromocionesAgrupadas.add(new Promociones("Promociones agrupadas", promocionOriginal.alicuotaIva, promocionOriginal.importe, promocionOriginal.letraComprobante));
                    }
                }
            }
            this.arrayListPromociones.clear();
            this.arrayListPromociones = (ArrayList<Promociones>) arrayListPromocionesAgrupadas.clone();
        } catch (Exception e) {
        }
    }

    /**
     * Starts from the cash amount to pay. It adds the principal of each non-voucher, non-zero
     * operation value whose type name matches a configured "pays with" type. A failure part way
     * through returns whatever had been summed so far.
     */
    public BigDecimal obtenerAbonaCon(OperacionAdapter operacionAdapter) {
        BigDecimal abonaCon = BigDecimal.ZERO;
        BigDecimal efectivoAbonar = operacionAdapter.obtenerEfectivoAbonar();
        logger.debug("Comprobante - Tipo de Valor Abona Con - EFECTIVO : " + efectivoAbonar.toString());

        try {

            List<String> listTipoValoresAbonaCon;

            listTipoValoresAbonaCon = Parametro.getManagerInstance().getTipoValoresAbonaCon();

            abonaCon = abonaCon.add(efectivoAbonar);

            BigDecimal importe;
            String tipoValor;

            for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
                if (!ova.isComprobante()) {
                    importe = ova.getMontoPrincipal();
                    if (BigDecimalUtils.nonZero(importe)) {
                        tipoValor = ova.getValorUnico().getTipoValor().toString().trim();
                        // Both names are normalized by removing " DE " and line breaks before
                        // comparing. For example, "TARJETA DE CREDITO" becomes "TARJETA CREDITO",
                        // which matches a configured "Tarjeta credito".
                        tipoValor = tipoValor.replaceAll(" DE ", " ").replaceAll("\n", "").replaceAll("\r", "").trim();
                        for (String tipoValorAbonaCon : listTipoValoresAbonaCon) {
                            tipoValorAbonaCon = tipoValorAbonaCon.trim().replaceAll(" DE ", " ").replaceAll("\n", "").replaceAll("\r", "").trim();
                            if (tipoValorAbonaCon.equalsIgnoreCase(tipoValor)) {
                                // Types containing "BILLETE" are matched but not added. The test
                                // is case-sensitive, so only the upper-case word is excluded.
                                if (!tipoValor.contains("BILLETE")) {
                                    abonaCon = abonaCon.add(importe);
                                    logger.debug("                            Abona Con - " + tipoValor.toString() + " : " + importe.toString());
                                }
                                System.out.println(tipoValorAbonaCon + " - " + tipoValor);
                            }
                        }
                    }
                }
            }

            return abonaCon;
        } catch (Exception e) {
        }

        return abonaCon;
    }


    public String obtTextoDescuento(String textoDescuento, BigDecimal aCargoAfiliado, BigDecimal descuentoItem) {

        // The percentage is appended only when both amounts are non-zero and the text has no "%"
        // yet, so a second call does not append it twice.
        if (BigDecimalUtils.nonZero(descuentoItem) && BigDecimalUtils.nonZero(aCargoAfiliado) && !StringUtils.containsIgnoreCase(textoDescuento, "%")) {

            // The quotient keeps three decimals, rounded half up. For example, 25.00 / 80.00
            // gives 0.313, so " 31.3%" is appended.
            BigDecimal porcentajeDescuento = descuentoItem.divide(aCargoAfiliado, 3, BigDecimal.ROUND_HALF_UP).multiply(BigDecimalUtils.BD_100).setScale(1, BigDecimal.ROUND_HALF_UP);


            textoDescuento = textoDescuento.concat(" " + porcentajeDescuento.toString() + "%");

        }
        return textoDescuento;
    }

    /**
     * Works like the overload above, but grosses the percentage up by the VAT rate and rounds it
     * to a whole number.
     */
    public String obtTextoDescuento(String textoDescuento, BigDecimal aCargoAfiliado, BigDecimal descuentoItem, BigDecimal alicuotaIva) {

        if (BigDecimalUtils.nonZero(descuentoItem) && BigDecimalUtils.nonZero(aCargoAfiliado) && !StringUtils.containsIgnoreCase(textoDescuento, "%")) {

            BigDecimal porcentajeDescuento = descuentoItem.divide(aCargoAfiliado, 3, BigDecimal.ROUND_HALF_UP).multiply(BigDecimalUtils.BD_100).setScale(1, BigDecimal.ROUND_HALF_UP);

            // The factor is 1 plus the rate over 100, kept to four decimals; for example, a rate
            // of 10.5 gives 1.1050.
            BigDecimal porcIva = (alicuotaIva.divide(BigDecimalUtils.BD_100, 4, BigDecimal.ROUND_HALF_UP)).add(BigDecimal.ONE);
            // Continuing the example, 31.3 × 1.2100 = 37.873, which rounds to 38 and gives " 38%".
            porcentajeDescuento = porcentajeDescuento.multiply(porcIva).setScale(0, RoundingMode.HALF_UP);



            textoDescuento = textoDescuento.concat(" " + porcentajeDescuento.toString() + "%");

        }
        return textoDescuento;
    }

    /**
     * Always returns true, whatever the opening data holds.
     */
    protected boolean existeDomicilioFiscal(final AbrirComprobante ac) {
        return true;
    }

    /**
     * Returns null for internal code "99999" and for a blank fiscal address. It also returns null
     * for the text "A 1-C" ignoring case; otherwise it returns the fiscal address text.
     */
    protected String obtenerDomicilio(final AbrirComprobante ac) {
        String domicilio = null;
        if (!StringUtils.equalsIgnoreCase(ac.getCodigoInterno(), "99999")) {
            domicilio = ac.getDomicilioFiscal();
            if (StringUtils.isBlank(domicilio) || StringUtils.equalsIgnoreCase(domicilio, "A 1-C")) {
                domicilio = null;
            }
        }
        return domicilio;
    }

    /**
     * Returns null for internal code "99999", a blank phone, or any phone text containing "sin"
     * ignoring case, such as "Sin telefono".
     */
    protected String obtenerTelefono(final AbrirComprobante ac) {
        String telefono = null;
        if (!StringUtils.equalsIgnoreCase(ac.getCodigoInterno(), "99999")) {
            telefono = ac.getTelefono();
            if (StringUtils.isBlank(telefono) || StringUtils.containsIgnoreCase(telefono, "sin")) {
                telefono = null;
            }
        }
        return telefono;
    }

    /**
     * Returns null for internal code "99999" or blank between-streets text; otherwise it returns
     * the text as stored.
     */
    protected String obtenerEntreCalles(final AbrirComprobante ac) {
        String entreCalle = null;
        if (!StringUtils.equalsIgnoreCase(ac.getCodigoInterno(), "99999")) {
            entreCalle = ac.getEntreCalle();
            if (StringUtils.isBlank(entreCalle)) {
                entreCalle = null;
            }
        }
        return entreCalle;
    }

    /**
     * Reads the shared marker that the factory compares against when choosing a reprint service.
     */
    public static String getUltimoComprobanteFiscalImpreso() {
        return ultimoComprobanteFiscalImpreso;
    }

    /**
     * Sets the shared marker for every instance at once, because the field is static.
     */
    public static void setUltimoComprobanteFiscalImpreso(
        String ultimoComprobanteFiscalImpreso) {
        FiscalServiceBase.ultimoComprobanteFiscalImpreso = ultimoComprobanteFiscalImpreso;
    }

    /**
     * Filled only when the creation node is a registered VAT taxpayer; otherwise the list is
     * empty. The first element sums the 21% and 10.5% VAT concepts, and the second holds internal
     * taxes. For example, 210.00, 52.50 and 15.00 give [262.50, 15.00].
     */
    public List<BigDecimal> obtImpuestosTransparenciaFiscal(Operacion operacion) {
        List<BigDecimal> impuestos = new ArrayList<BigDecimal>();

        try {
            SituacionIVA situacionIVA = operacion.getNodoCreacion().getObjSituacionIVA();
            if (SituacionIVA.ID_RESPONSABLE_INSCRIPTO.equals(situacionIVA.getId())) {

                BigDecimal totalIVA = BigDecimalUtils.nullValue(operacion.getComprobante().getMontoConcepto(ConceptoBase.ID_CONCEPTO_IVA_21));
                totalIVA = totalIVA.add(BigDecimalUtils.nullValue(operacion.getComprobante().getMontoConcepto(ConceptoBase.ID_CONCEPTO_IVA_105)));

                impuestos.add(totalIVA);
                impuestos.add(BigDecimalUtils.nullValue(operacion.getComprobante().getMontoConcepto(ConceptoBase.ID_CONCEPTO_IMPUESTOS_INTERNOS)));
            }
        } catch (Exception e) {
        }
        return impuestos;
    }
}
