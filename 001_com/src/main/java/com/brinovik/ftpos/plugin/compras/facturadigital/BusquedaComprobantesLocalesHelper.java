/*
 * Lists the supplier's purchase vouchers (purchase invoices, branch transfers, supplier mandate
 * settlements and their credit and return counterparts) stored locally for the selected pending
 * order, and imports digital invoices that the supplier's remote service reports but the local
 * database lacks. cargarListaDeComprobantesLocales turns stored values into InvoiceDTO rows.
 * agregarFaltantesDesdeApi asks for a date range, queries the remote service, checks each returned
 * invoice with existeComprobante, and builds and saves an Operacion for each missing one before
 * reloading the dialog. The date range and the item flag it stores are instance state that changes
 * every later call to cargarListaDeComprobantesLocales.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.ComprobanteFDDatesFromToDialog;
import com.brinovik.ftpos.commons.dialog.FacturasPendientesLocalDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalWsClient;
import com.brinovik.ftpos.commons.facturasPendientes.FacturasPendientesWsClient;
import com.brinovik.ftpos.commons.facturasPendientes.FacturasPendientesWsClientApiRest;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.json.dto.apipr.AdesfaInvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.ClientDTO;
import com.brinovik.ftpos.json.dto.apipr.DetailDTO;
import com.brinovik.ftpos.json.dto.apipr.HeaderDTO;
import com.brinovik.ftpos.json.dto.apipr.InvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.ItemDTO;
import com.brinovik.ftpos.json.dto.apipr.TotalDTO;
import com.brinovik.ftpos.json.dto.apipr.TransmitterDTO;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftpos.web.service.client.impl.AdesfaDocumentsWSClient;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * Each instance is tied to one pending order, whose supplier entity scopes both the local queries
 * and the remote existence check. The order is dereferenced without a null check, so it must be
 * non-null.
 */
public class BusquedaComprobantesLocalesHelper {

    private static final Logger logger = Logger.getLogger( BusquedaComprobantesLocalesHelper.class );

    /**
     * Accepts two uppercase letters, an optional space plus one uppercase letter, then runs of
     * spaces separating 1 to 5 digits and 1 to 8 digits. "FC A 0001 00001234" matches. A null
     * letter is rendered as a single space, and the extra spaces are taken up by " +". A null type
     * is rendered as two spaces, which fails the leading [A-Z]{2}.
     */
    private static final Pattern PATRON_CODIFICACION = Pattern.compile( "^[A-Z]{2}( [A-Z])? +\\d{1,5} +\\d{1,8}$" );
    /**
     * Any non-blank estado makes agregarComprobantesDigitales skip a row. In the sort key,
     * "Disponible" orders before this value because uppercase 'D' precedes lowercase 'y'.
     */
    private static final String ESTADO_YA_UTILIZADO = "ya utilizado";
    /**
     * Used both to split stored codifications into point of sale and number, and to join those
     * parts for the database check and the REST request number.
     */
    private static final String SEPARADOR = "-";

    private final ICoreManager coreManager;
    private final ILocalSession localSession;
    private final Pedido pedidoPendienteSeleccionado;
    /**
     * Starts TRUE and is set to FALSE by agregarFaltantesDesdeApi. It is never reset, so every
     * later reload sends FALSE to findIds for the date-ranged query.
     */
    private Boolean permiteAgregarItems = Boolean.TRUE;
    /**
     * Both dates stay null until a remote search parses them. An unparsable string also leaves
     * null, which keeps recargaComprobantesLocales false.
     */
    private Calendar fechaDesde = null;
    private Calendar fechaHasta = null;
    /**
     * Holds the list from the last cargarListaDeComprobantesLocales call. It starts as an
     * immutable empty list, so getUltimaListaCargada returns an empty copy before the first load.
     */
    private List<InvoiceDTO> ultimaListaCargada = Collections.emptyList();

    /**
     * Stores the managers and the order only. Nothing is queried here, so the first data comes
     * from cargarListaDeComprobantesLocales.
     */
    public BusquedaComprobantesLocalesHelper( ICoreManager coreManager, ILocalSession localSession,
            Map<Long, Factura> facturasDigitales, Pedido pedidoPendienteSeleccionado ) {
        this.coreManager = coreManager;
        this.localSession = localSession;
        this.pedidoPendienteSeleccionado = pedidoPendienteSeleccionado;
    }

    /**
     * Always starts from the query with no date range and the item flag TRUE. Once
     * agregarFaltantesDesdeApi has stored both dates, it re-queries with the stored flag and
     * range, and then appends each base row that has no sonIguales match in the ranged result.
     * Ranged rows therefore win, and duplicates are dropped. For example, base rows for operations
     * 5 and 7 plus a ranged row for operation 5 give the ranged 5 followed by the base 7.
     */
    public List<InvoiceDTO> cargarListaDeComprobantesLocales() {
        // Runs before the busy cursor is set and outside the try, so an exception here reaches the
        // caller and leaves ultimaListaCargada unchanged.
        List<InvoiceDTO> listaComprobantesUsables = obtenerListaDeInvoicesLocales( Boolean.TRUE, null, null );

        // Paired with imBusy(false) in the finally block, so the cursor is restored whatever
        // happens inside.
        RCPUtils.imBusy( true );
        try {
            if( recargaComprobantesLocales() ) {
                // Copied into an ArrayList because obtenerListaDeInvoicesLocales may return the
                // immutable Collections.emptyList(), and addAll would fail on it.
                List<InvoiceDTO> listaComprobantesCompleta = new ArrayList<>( obtenerListaDeInvoicesLocales(
                        permiteAgregarItems, fechaDesde, fechaHasta ) );

                // Compares every base row with every ranged row, so the cost grows with the
                // product of the two list sizes.
                List<InvoiceDTO> invoicesDisponiblesFueraDeRango = listaComprobantesUsables.stream()
                        .filter( inv -> listaComprobantesCompleta.stream()
                                .noneMatch( local -> sonIguales( inv, local ) ) )
                        .collect( Collectors.toList() );

                listaComprobantesCompleta.addAll( invoicesDisponiblesFueraDeRango );
                listaComprobantesUsables = listaComprobantesCompleta;
            }
            // The key is estado, then the yyyy-MM-dd date, then "type|letter|salePoint|number".
            // Available rows come first, then older dates, then codes, for example "Disponible" +
            // date + "FC|A|0001|00001234". A null estado is appended as the text "null".
            listaComprobantesUsables.sort( ( o1, o2 ) -> new StringBuilder()
                    .append( o1.getEstado() )
                    .append( calendarToString( o1.getHeader() ) )
                    .append( comprobanteToString( o1.getHeader() ) )
                    .toString()
                    .compareTo( new StringBuilder()
                            .append( o2.getEstado() )
                            .append( calendarToString( o2.getHeader() ) )
                            .append( comprobanteToString( o2.getHeader() ) )
                            .toString() ) );
        } catch( Exception e ) {
            // Exceptions are only logged. The caller still receives the list as built so far,
            // possibly unsorted or without the ranged rows.
            logger.error( "Error al preparar la lista de comprobantes locales", e );
        } finally {
            // Stored in finally, so even a partially built list becomes the last loaded list.
            ultimaListaCargada = listaComprobantesUsables;
            RCPUtils.imBusy( false );
        }

        return listaComprobantesUsables;
    }

    /**
     * Returns a new ArrayList so callers can reorder or trim it without touching the stored list.
     * The InvoiceDTO elements themselves are shared.
     */
    public List<InvoiceDTO> getUltimaListaCargada() {
        return new ArrayList<>( ultimaListaCargada );
    }

    /**
     * Only a dialog result of 1 is treated as cancel; any other result continues with the search.
     * The chosen strings go to fdDatosNodo before the remote query, and the parsed dates and the
     * FALSE item flag stay on this helper for later reloads. A null supplier returns before the
     * dialog reload. An empty remote answer still reloads it.
     */
    public void agregarFaltantesDesdeApi( FacturasPendientesLocalDialog dialog, FacturaDigitalDatosNodo fdDatosNodo ) {
        ComprobanteFDDatesFromToDialog dialogFechas = new ComprobanteFDDatesFromToDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() );
        if( 1 == dialogFechas.open() ) {
            logger.trace( "Usuario canceló el diálogo de rango de fechas para búsqueda de comprobantes." );
            return;
        }

        String fechaDesdeS = dialogFechas.getFechaDesde();
        String fechaHastaS = dialogFechas.getFechaHasta();
        logger.trace( new StringBuilder()
                .append( "Usuario confirmó búsqueda de comprobantes remotos: desde=" )
                .append( fechaDesdeS )
                .append( " hasta=" )
                .append( fechaHastaS )
                .toString() );

        // The raw dialog strings are set on the shared node data before either remote client
        // receives fdDatosNodo.
        fdDatosNodo.setFechaDesde( fechaDesdeS );
        fdDatosNodo.setFechaHasta( fechaHastaS );

        // This state is set before the remote call and is not rolled back if the call or the
        // import fails.
        permiteAgregarItems = Boolean.FALSE;
        // stringToCalendar returns null for text not in yyyy-MM-dd'T'HH:mm:ss.SSSZ form. In that
        // case the later reload skips the ranged merge.
        fechaDesde = stringToCalendar( fechaDesdeS );
        fechaHasta = stringToCalendar( fechaHastaS );
        RCPUtils.imBusy( true );
        try {
            // This local list feeds only the debug listing below. The existence decision is made
            // per invoice with existeComprobante.
            List<InvoiceDTO> listCompleteLocalInvoices = obtenerListaDeInvoicesLocales( permiteAgregarItems, fechaDesde,
                    fechaHasta );

            // The same isUsaApiPr flag later chooses between the API-PR and API-REST import paths
            // in agregarComprobantesDigitales.
            List<AdesfaInvoiceDTO> listAdesfaInvoiceResponse = fdDatosNodo.isUsaApiPr()
                    ? new FacturasPendientesWsClient( localSession ).obtenerFacturasPendientes( fdDatosNodo )
                    : new FacturasPendientesWsClientApiRest( localSession ).obtenerFacturasPendientes( fdDatosNodo );

            // A null or empty response only shows a warning. Control continues past the try, so
            // the dialog is still reloaded.
            if( CollectionUtils.isEmpty( listAdesfaInvoiceResponse ) ) {
                NotifierDialog.notify( "@@DigitalInvoiceSearch", "Sin datos para la consulta remota solicitada.",
                        NotificationType.WARN );
            } else {
                List<InvoiceDTO> listInvoicesAvailableInSupplier = listAdesfaInvoiceResponse.stream().map(
                        AdesfaInvoiceDTO::getInvoice ).collect( Collectors.toList() );

                imprimirLista( "Comprobantes en el Proveedor", listInvoicesAvailableInSupplier );
                imprimirLista( "Comprobantes Locales", listCompleteLocalInvoices );

                // The same three operation types define the local list, so the existence check
                // looks at the same voucher subtypes the user sees.
                List<SubTipoValor> subTiposValorParaCheck = obtenerSubTiposValor( coreManager,
                        TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS, TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS,
                        TipoOperacion.ID_INGRESAR_LIQUIDACION_MANDATO_PROV );

                Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
                Entidad entidadProveedor = pedidoPendienteSeleccionado.getEntidad();

                // The finally block still clears the busy cursor, but the return skips the dialog
                // reload at the end of the method.
                if( entidadProveedor == null ) {
                    NotifierDialog.notify( "@@DigitalInvoiceSearch", "El pedido seleccionado no tiene proveedor asociado.",
                            NotificationType.ERROR );
                    return;
                }

                List<InvoiceDTO> invoicesNoExistentes = new ArrayList<>();
                for( InvoiceDTO inv : listInvoicesAvailableInSupplier ) {
                    HeaderDTO header = inv.getHeader();
                    // Invoices missing a point of sale or number cannot be checked, so they are
                    // logged and neither imported nor counted as existing.
                    if( header != null && header.getSalePoint() != null && header.getNumber() != null ) {
                        // Joined with SEPARADOR, the same separator that getPointOfSale and
                        // getNumber use to split stored codifications.
                        String codificacionBD = FormateadorFDHelper.formatoCodificacion( header.getSalePoint(),
                                SEPARADOR, header.getNumber() );
                        // Issues one database check per remote invoice, scoped to the session
                        // node, the order's supplier, the letter and the subtypes gathered above.
                        boolean existe = coreManager.getOperacionValorManager().existeComprobante( nodoSesion,
                                entidadProveedor, header.getLetter(), codificacionBD, subTiposValorParaCheck );
                        if( !existe ) {
                            invoicesNoExistentes.add( inv );
                        }
                    } else {
                        logger.warn(
                                new StringBuilder()
                                        .append( "Ctrl+D: se omite una factura del proveedor con datos de cabecera " )
                                        .append( "incompletos (header=" )
                                        .append( header )
                                        .append( ")" ).toString() );
                    }
                }

                imprimirLista( "Comprobantes NO existentes en forma local", invoicesNoExistentes );

                // Remote rows carrying a non-blank estado are skipped inside this call. Each
                // remaining row is fetched in full and saved one at a time.
                agregarComprobantesDigitales( fdDatosNodo, invoicesNoExistentes );
            }
        } finally {
            RCPUtils.imBusy( false );
        }

        // Runs after the busy cursor is cleared. With the dates now stored, the reload merges the
        // date-ranged query into the base list.
        dialog.cargarComprobantes( cargarListaDeComprobantesLocales() );
    }

    /**
     * Keeps the order of listLocalInvoices, not the order of the selected ids. contains is a
     * linear scan for each row. idOperacion must hold an operation id, as set by
     * getListInvoiceResponseFromOperaciones. A selected id that appears on two rows loads its
     * operation twice.
     */
    public List<Operacion> obtenerOperacionesSeleccionadas( List<InvoiceDTO> listLocalInvoices,
            List<Long> idFacturasSeleccionadas ) {
        List<Operacion> operacionesFacturaDigital = new ArrayList<>();
        for( InvoiceDTO facPend : listLocalInvoices ) {

            Long idOperacion = facPend.getIdOperacion();

            if( idOperacion != null && idFacturasSeleccionadas.contains( idOperacion ) ) {
                Operacion operacion = coreManager.getOperacionManager().getOperacionFull( idOperacion, true );
                Valor facturaOtx = operacion.getComprobante();

                // Operations without a voucher are logged and left out, so the result can hold
                // fewer entries than were selected.
                if( facturaOtx == null ) {
                    logger.error( new StringBuilder()
                            .append( "Operación sin comprobante: " )
                            .append( idOperacion )
                            .toString() );
                    continue;
                }

                operacionesFacturaDigital.add( operacion );
            }
        }
        return operacionesFacturaDigital;
    }

    /**
     * Returns false for a null list or for any null or non-matching entry. An empty list returns
     * true because no entry fails.
     */
    private boolean niceFormatted( List<String> facturasSeleccionadas ) {

        if( facturasSeleccionadas == null ) {
            return false;
        }

        for( String factura : facturasSeleccionadas ) {
            if( factura == null || !PATRON_CODIFICACION.matcher( factura )
                    .matches() ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unknown operation type ids are ignored. The permitted value types for the remaining types
     * are fetched in one call and kept only when esTipoValorValido accepts them. They are sorted
     * by id, flattened into their subtypes and finally filtered by the session node. No
     * deduplication happens here. If no operation type or no valid value type remains, the result
     * is an immutable empty list.
     */
    public static List<SubTipoValor> obtenerSubTiposValor( ICoreManager coreManager, Long... tipoOperacionIds ) {
        ITipoOperacionManager topManager = coreManager.getOperacionManager().getTipoOperacionManager();
        List<TipoOperacion> tiposOperacion = new ArrayList<>();
        for( Long id : tipoOperacionIds ) {
            TipoOperacion top = topManager.findById( id );
            if( top != null ) {
                tiposOperacion.add( top );
            }
        }
        if( tiposOperacion.isEmpty() ) {
            return Collections.emptyList();
        }

        Collection<TipoOperaValor> tiposOperaValor = topManager.getTiposOperaValorPermitidosMultiple(
                tiposOperacion.toArray( new TipoOperacion[0] ) );

        List<TipoValor> tiposValor = new ArrayList<>();
        for( TipoOperaValor tov : tiposOperaValor ) {
            TipoValor tv = tov.getTipoValor();
            if( esTipoValorValido( tv ) ) {
                tiposValor.add( tv );
            }
        }
        if( tiposValor.isEmpty() ) {
            return Collections.emptyList();
        }

        // Sorting by id fixes the order of subtypes and so the order of the per-subtype queries
        // and of the rows they produce.
        tiposValor.sort( ( tv1, tv2 ) -> tv1.getId().compareTo( tv2.getId() ) );

        List<SubTipoValor> subTiposValor = new ArrayList<>();
        for( TipoValor tv : tiposValor ) {
            subTiposValor.addAll( tv.getSubTiposValor() );
        }

        // Only subtypes enabled for the session node are kept, so the result can be empty even
        // when valid value types exist.
        Collection<SubTipoValor> filtrados = coreManager.getFiltroPorNodoManager()
                .filtrarPorNodo( subTiposValor, coreManager.getNodoManager().getNodoSesion() );

        return new ArrayList<>( filtrados );
    }

    /**
     * Runs one findIds query per subtype and concatenates the results in subtype order. When
     * nothing is found it returns the immutable Collections.emptyList(), which callers must copy
     * before adding to it.
     */
    private List<InvoiceDTO> obtenerListaDeInvoicesLocales( Boolean permiteAgregarItems, Calendar fechaDesde,
            Calendar fechaHasta ) {

        List<SubTipoValor> subTiposValor = obtenerSubTiposValor( coreManager,
                TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS, TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS,
                TipoOperacion.ID_INGRESAR_LIQUIDACION_MANDATO_PROV );

        List<OperacionValor> allOperacionesValor = new ArrayList<>();

        // Null or empty results are skipped so only real rows are accumulated.
        for( SubTipoValor subTipoValor : subTiposValor ) {
            List<OperacionValor> operacionesValor = obtenerComprobantesPendientes( subTipoValor, permiteAgregarItems,
                    fechaDesde, fechaHasta );
            if( CollectionUtils.isNotEmpty( operacionesValor ) ) {
                allOperacionesValor.addAll( operacionesValor );
            }
        }

        if( allOperacionesValor.isEmpty() ) {
            return Collections.emptyList();
        }

        return getListInvoiceResponseFromOperaciones( allOperacionesValor );
    }

    /**
     * Filters by session node, the fixed estados from obtenerEstadosValor, the order's supplier,
     * the optional date range and the item flag. A null date leaves that bound unset. The loaded
     * rows are then reduced to one per valor. For example, if valor 10 appears in operations
     * created on day 1 and day 3, only the day 3 row is kept.
     */
    public List<OperacionValor> obtenerComprobantesPendientes( SubTipoValor subTipoValor, Boolean permiteAgregarItems,
            Calendar fechaDesde, Calendar fechaHasta ) {

        Nodo nodo = coreManager.getNodoManager().getNodoSesion();
        List<EstadoValor> estadosValor = obtenerEstadosValor();
        Entidad entidad = pedidoPendienteSeleccionado.getEntidad();

        // The manager's result is cast unchecked to List<Long>; the empty-string and null
        // arguments are passed as fixed values for every call.
        List<Long> operacionesValorIds = (List<Long>) coreManager.getOperacionValorManager().findIds( nodo, null, "", "",
                subTipoValor, estadosValor, null, entidad, fechaDesde, fechaHasta, null, null, "", permiteAgregarItems,
                true, new ArrayList<>() );

        if( CollectionUtils.isEmpty( operacionesValorIds ) ) {
            return Collections.emptyList();
        }

        List<OperacionValor> result = (List<OperacionValor>) coreManager.getOperacionValorManager().findByIds( operacionesValorIds, "" );

        // LinkedHashMap keeps the order in which each valor id was first seen. Later replacements
        // keep that position.
        Map<Long, OperacionValor> latestByValorId = new LinkedHashMap<>();
        for( OperacionValor ov : result ) {
            // Rows without a valor cannot be keyed and are dropped.
            if( ov.getValor() == null ) {
                continue;
            }
            Long valorId = ov.getValor()
                    .getId();
            OperacionValor existing = latestByValorId.get( valorId );
            if( existing == null ) {
                latestByValorId.put( valorId, ov );
            } else {
                Calendar fechaExisting = existing.getOperacion() != null ? existing.getOperacion()
                        .getFechaCreacion() : null;
                Calendar fechaNew = ov.getOperacion() != null ? ov.getOperacion()
                        .getFechaCreacion() : null;
                // A newer row replaces the kept one only when its date is strictly later, so on
                // equal dates the first row stays. A kept row with no operation or date is
                // replaced by whatever comes next.
                if( fechaExisting == null || ( fechaNew != null && fechaNew.after( fechaExisting ) ) ) {
                    latestByValorId.put( valorId, ov );
                }
            }
        }
        return new ArrayList<>( latestByValorId.values() );
    }

    /**
     * Produces one row per OperacionValor, in input order, with idOperacion set to the operation
     * id that obtenerOperacionesSeleccionadas later loads.
     */
    private List<InvoiceDTO> getListInvoiceResponseFromOperaciones( List<OperacionValor> operacionesValor ) {
        List<InvoiceDTO> listInvoiceResponse = new ArrayList<>();

        for( OperacionValor operacionValor : operacionesValor ) {
            InvoiceDTO invoice = invoiceToDTO( operacionValor.getValor() );
            // Se usa el id de la operación para enlace con la operación de donde salió la factura
            invoice.setIdOperacion( operacionValor.getOperacion()
                    .getId() );
            listInvoiceResponse.add( invoice );
        }

        return listInvoiceResponse;
    }

    /**
     * Unlike getListInvoiceResponseFromOperaciones, idOperacion here receives the invoice id. Rows
     * follow the map's iteration order.
     */
    public List<InvoiceDTO> getListInvoiceResponseFromMap( Map<Long, Factura> facturasAcc ) {
        List<InvoiceDTO> listInvoiceResponse = new ArrayList<>();

        for( Map.Entry<Long, Factura> entry : facturasAcc.entrySet() ) {
            Factura valor = entry.getValue();

            InvoiceDTO invoice = invoiceToDTO( valor );

            // Overrides the estado from invoiceToDTO, so a reposed invoice still shows as used
            // when its transmission type cannot be reused.
            if( esTransmisionNoReutilizable( invoice ) ) {
                invoice.setEstado( BusquedaComprobantesLocalesHelper.ESTADO_YA_UTILIZADO );
            }

            // Se usa el id de la factura como enlace
            invoice.setIdOperacion( valor.getId() );
            listInvoiceResponse.add( invoice );
        }
        return listInvoiceResponse;
    }

    /**
     * Every link of the chain is null-checked. A missing transmitter or transmission type counts
     * as reusable and returns false.
     */
    public static boolean esTransmisionNoReutilizable( InvoiceDTO invoice ) {
        if( invoice.getTransmitter() != null && invoice.getTransmitter()
                .getTipoTransmision() != null && invoice.getTransmitter()
                        .getTipoTransmision()
                        .isNoReutilizable() ) {
            return true;
        }
        return false;
    }

    /**
     * The value is initialized with its items first, because item count and details are read from
     * getItemsValor. Point of sale and number are split out of the codification. The type code
     * comes from the value type id. Net and total both take the principal amount. The estado
     * depends only on the repuesto flag.
     */
    private InvoiceDTO invoiceToDTO( Valor valor ) {
        InvoiceDTO invoice = new InvoiceDTO();

        coreManager.getValorManager()
                .initialize( valor, valor.getItemsValor() );

        // HEADER
        HeaderDTO header = new HeaderDTO();
        // Falls back to the creation date when there is no issue date, so the sort and the ranged
        // merge still get a date.
        header.setDate( valor.getFechaEmision() != null ? valor.getFechaEmision() : valor.getFechaCreacion() );
        header.setId( valor.getId()
                .toString() );
        header.setLetter( valor.getLetraFactura() );
        // "0001-00001234" gives point of sale "0001" and number "00001234". "1234" with no
        // separator gives point of sale "" and number "1234".
        header.setSalePoint( getPointOfSale( valor.getCodificacion() ) );
        header.setNumber( getNumber( valor.getCodificacion() ) );

        if( valor.getTipoValor() != null ) {
            header.setInvoiceCode( valor.getTipoValor()
                    .toString() );
            Long tipoValorId = valor.getTipoValor()
                    .getId();
            // Only these three ids get a code. Credit notes and transfer returns, which
            // esTipoValorValido also accepts, get "", which getTipoCategoria groups with null.
            if( TipoValor.ID_FACTURA_DE_COMPRA_POS.equals( tipoValorId ) ) {
                header.setType( "FC" );
            } else if( TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS.equals( tipoValorId ) ) {
                header.setType( "TX" );
            } else if( TipoValor.ID_LIQUIDACION_MANDATO_PROVEEDOR.equals( tipoValorId ) ) {
                header.setType( "LI" );
            } else {
                header.setType( "" );
            }
        } else {
            header.setInvoiceCode( "" );
            header.setType( "" );
        }

        invoice.setHeader( header );

        // TOTAL
        TotalDTO total = new TotalDTO();
        // Counts items after initialize has loaded them, so lines matches the detail list built
        // below.
        total.setLines( valor.getItemsValor()
                .size() );
        total.setNet( valor.getMontoPrincipal() );
        total.setTotal( valor.getMontoPrincipal() );
        invoice.setTotal( total );

        // TRANSMITTER
        TransmitterDTO transmitter = new TransmitterDTO();
        transmitter.setTipoTransmision( valor.getTipoTransmision() );
        invoice.setTransmitter( transmitter );

        // CLIENT
        invoice.setClient( new ClientDTO() );

        // DETAIL
        DetailDTO detail = new DetailDTO();
        List<ItemDTO> items = new ArrayList<>();
        for( ItemValor itemValor : valor.getItemsValor() ) {
            ItemDTO itemDTO = new ItemDTO();
            itemDTO.setDescription( itemValor.getNombreLargoImprimible() );
            itemDTO.setUnits( itemValor.getCantidad()
                    .intValue() );
            items.add( itemDTO );
        }
        detail.setItems( items );
        invoice.setDetail( detail );

        // ESTADO
        invoice.setEstado( Boolean.TRUE.equals( valor.getRepuesto() ) ? "Disponible" : ESTADO_YA_UTILIZADO );

        return invoice;
    }

    /**
     * For each row it writes letter, terminal, number and type onto the one shared fdDatosNodo,
     * then calls the fetch-and-save path chosen by isUsaApiPr. Each iteration overwrites the
     * previous values, so they must be set before the call that reads them. A failed invoice is
     * logged and the loop goes on to the next one.
     */
    private void agregarComprobantesDigitales( FacturaDigitalDatosNodo fdDatosNodo,
            List<InvoiceDTO> facturasPendientes ) {
        for( InvoiceDTO facPend : facturasPendientes ) {
            if( StringUtils.isNotBlank( facPend.getEstado() ) ) {
                continue;
            }

            HeaderDTO header = facPend.getHeader();
            String tipo = header.getType();
            String letra = header.getLetter();
            String terminal = FormateadorFDHelper.formatoCodificacion( header.getSalePoint(), "", "" );
            String numero = FormateadorFDHelper.formatoCodificacion( "", "", header.getNumber() );
            // Assembled as "type letter terminal number" with single spaces. Null type and letter
            // become two spaces and one space so the positions line up with PATRON_CODIFICACION.
            String codificacion = new StringBuilder()
                    .append( tipo == null ? "  " : tipo )
                    .append( " " )
                    .append( letra == null ? " " : letra )
                    .append( " " )
                    .append( FormateadorFDHelper.formatoCodificacion( terminal, " ", numero ) )
                    .toString();

            // The question dialog opens only when the pattern fails. If the user answers no, the
            // invoice is skipped; if yes, it is imported despite the format.
            if( !niceFormatted( Collections.singletonList( codificacion ) )
                    && !OptionDialog.openQuestion( "Comprobantes Digitales", new StringBuilder()
                            .append( "La codificación no sigue el formato habitual de comprobantes: " )
                            .append( codificacion )
                            .append( "\n" )
                            .append( "Si lo guarda, podría no ser reconocido por otros sistemas.\n ¿Igual lo desea incorporar?" )
                            .toString(), -1 ) ) {
                logger.warn( new StringBuilder()
                        .append( "Formato de codificación inválido, se omite: " )
                        .append( codificacion )
                        .toString() );
                continue;
            }

            // These four fields are what obtenerFacturaApiPr and obtenerFacturaApiRest read to
            // identify the single invoice to fetch.
            fdDatosNodo.setLetraComprobante( letra );
            fdDatosNodo.setCentroEmision( terminal );
            fdDatosNodo.setNumeroComprobante( numero );
            fdDatosNodo.setTipoComprobante( tipo );

            boolean ok;
            if( fdDatosNodo.isUsaApiPr() ) {
                logger.debug( "Cargando comprobante digital por api-pr" );
                ok = agregarComprobantesDigitalesApiPr( fdDatosNodo );
            } else {
                logger.debug( "Cargando comprobante digital por api-rest" );
                ok = agregarComprobantesDigitalesApiRest( fdDatosNodo );
            }
            if( !ok ) {
                logger.warn( new StringBuilder()
                        .append( "No se pudo agregar el comprobante: " )
                        .append( codificacion )
                        .toString() );
            }
        }
    }

    private boolean agregarComprobantesDigitalesApiPr( FacturaDigitalDatosNodo fdDatosNodo ) {
        List<Operacion> operacionesFD = obtenerOperacionesFDApiPr( fdDatosNodo );
        return agregarComprobanteDigitalApi( operacionesFD, fdDatosNodo );
    }

    /**
     * A blank number returns an empty list without any remote call, which makes
     * agregarComprobanteDigitalApi return false. The notice label is "" when the letter is null.
     * obtenerFacturaApiPr already shows its own warning for missing data, so the user can see two
     * notices for one invoice.
     */
    private List<Operacion> obtenerOperacionesFDApiPr( FacturaDigitalDatosNodo fdDatosNodo ) {
        List<Operacion> operacionesFacturaDigital;
        String comprobante;
        if( StringUtils.isEmpty( fdDatosNodo.getNumeroComprobante() ) ) {
            operacionesFacturaDigital = Collections.emptyList();
        } else {
            comprobante = fdDatosNodo.getLetraComprobante() == null ? "" : new StringBuilder()
                    .append( fdDatosNodo.getLetraComprobante() )
                    .append( "-" )
                    .append( fdDatosNodo.getCentroEmision() )
                    .append( "-" )
                    .append( fdDatosNodo.getNumeroComprobante() )
                    .toString();

            AdesfaInvoiceDTO adesfaInvoiceDTO = obtenerFacturaApiPr( fdDatosNodo );

            if( adesfaInvoiceDTO == null || adesfaInvoiceDTO.getInvoice() == null
                    || adesfaInvoiceDTO.getInvoice()
                            .getHeader() == null ) {
                NotifierDialog.notify( "@@DigitalInvoice",
                        new StringBuilder()
                                .append( "Sin datos para el comprobante " )
                                .append( comprobante )
                                .toString(),
                        NotificationType.WARN );
                operacionesFacturaDigital = Collections.emptyList();
            } else {
                Operacion operacion = generarOperacionDtoApiPr( adesfaInvoiceDTO, fdDatosNodo );
                if( operacion == null ) {
                    logger.error( new StringBuilder()
                            .append( "No se pudo generar la operación para el comprobante " )
                            .append( comprobante )
                            .toString() );
                    operacionesFacturaDigital = Collections.emptyList();
                } else {
                    // Marking the value as reposed makes invoiceToDTO report it as "Disponible"
                    // after the reload.
                    operacion.getOperacionValorComprobante()
                            .getValor()
                            .setRepuesto( true );
                    operacionesFacturaDigital = Collections.singletonList( operacion );
                }
            }
        }
        return operacionesFacturaDigital;
    }

    /**
     * Any exception from building the operation is logged and returned as null, which the caller
     * reports and treats as no operation.
     */
    private Operacion generarOperacionDtoApiPr( AdesfaInvoiceDTO adesfaInvoiceDTO,
            FacturaDigitalDatosNodo fdDatosNodo ) {
        EntidadThin entidad = pedidoPendienteSeleccionado.getEntidadThin();
        FacturaDigitalWebApi facDigApi = new FacturaDigitalWebApi( coreManager, entidad, fdDatosNodo );
        try {
            return facDigApi.generarOperacionDto( adesfaInvoiceDTO );
        } catch( Exception e ) {
            logger.error( "Error al generar operación DTO API-PR", e );
            return null;
        }
    }

    private boolean agregarComprobantesDigitalesApiRest( FacturaDigitalDatosNodo fdDatosNodo ) {
        List<Operacion> operacionesFD = obtenerOperacionesFDApiRest( fdDatosNodo );
        return agregarComprobanteDigitalApi( operacionesFD, fdDatosNodo );
    }

    /**
     * Same flow as the API-PR variant, except that the response counts as missing when null or
     * when isEmpty() reports true, rather than by checking invoice and header.
     */
    private List<Operacion> obtenerOperacionesFDApiRest( FacturaDigitalDatosNodo fdDatosNodo ) {
        List<Operacion> operacionesFacturaDigital;
        String comprobante;
        if( StringUtils.isEmpty( fdDatosNodo.getNumeroComprobante() ) ) {
            operacionesFacturaDigital = Collections.emptyList();
        } else {
            comprobante = fdDatosNodo.getLetraComprobante() == null ? "" : new StringBuilder()
                    .append( fdDatosNodo.getLetraComprobante() )
                    .append( SEPARADOR )
                    .append( fdDatosNodo.getCentroEmision() )
                    .append( SEPARADOR )
                    .append( fdDatosNodo.getNumeroComprobante() )
                    .toString();

            AdesfaInvoiceDTO adesfaInvoiceDTO = obtenerFacturaApiRest( fdDatosNodo );
            if( adesfaInvoiceDTO == null || adesfaInvoiceDTO.isEmpty() ) {
                NotifierDialog.notify( "@@DigitalInvoice",
                        new StringBuilder()
                                .append( "Sin datos para el comprobante " )
                                .append( comprobante )
                                .toString(),
                        NotificationType.WARN );
                operacionesFacturaDigital = Collections.emptyList();
            } else {
                Operacion operacion = generarOperacionDtoApiRest( adesfaInvoiceDTO, fdDatosNodo );
                if( operacion == null ) {
                    logger.error( new StringBuilder()
                            .append( "No se pudo generar la operación para el comprobante " )
                            .append( comprobante )
                            .toString() );
                    operacionesFacturaDigital = Collections.emptyList();
                } else {
                    operacion.getOperacionValorComprobante()
                            .getValor()
                            .setRepuesto( true );
                    operacionesFacturaDigital = Collections.singletonList( operacion );
                }
            }
        }
        return operacionesFacturaDigital;
    }

    /**
     * Builds the operation for the REST response. Exceptions are logged and become null, as in the
     * API-PR variant.
     */
    private Operacion generarOperacionDtoApiRest( AdesfaInvoiceDTO adesfaInvoiceDTO,
            FacturaDigitalDatosNodo fdDatosNodo ) {
        EntidadThin entidad = pedidoPendienteSeleccionado.getEntidadThin();
        FacturaDigitalWebBRINOVIK facDigApi = new FacturaDigitalWebBRINOVIK( coreManager, entidad, fdDatosNodo );
        try {
            return facDigApi.generarOperacion( adesfaInvoiceDTO );
        } catch( Exception e ) {
            logger.error( "Error al generar operación DTO API-REST", e );
            return null;
        }
    }

    /**
     * Concepts are recalculated and empty ones removed on every invoice. All additional objects
     * are then moved onto the last operation, and every operation is saved in one call. An empty
     * or null list returns false without saving. Only ValidationException is caught and turned
     * into false; other runtime exceptions propagate through the import loop to the caller of
     * agregarFaltantesDesdeApi.
     */
    private boolean agregarComprobanteDigitalApi( List<Operacion> operacionesFacturaDigital,
            FacturaDigitalDatosNodo fdDatosNodo ) {
        if( operacionesFacturaDigital == null || operacionesFacturaDigital.isEmpty() ) {
            logger.debug( "No se encontraron operaciones de factura digital" );
            return false;
        }

        try {
            recalcularConceptosEnFacturasDigitales( operacionesFacturaDigital );
            eliminarConceptosVaciosEnFacturasDigitales( operacionesFacturaDigital );

            Collection<Object> objetosAdicionales = new ArrayList<>();
            for( Operacion opFD : operacionesFacturaDigital ) {
                if( opFD.getObjetosAdicionales() != null ) {
                    objetosAdicionales.addAll( opFD.getObjetosAdicionales() );
                    // Clearing each source list before re-adding the combined collection keeps the
                    // last operation from holding its own objects twice and stops the others from
                    // still carrying theirs.
                    opFD.getObjetosAdicionales()
                            .clear();
                    logger.debug( new StringBuilder()
                            .append( "Datos adicionales para grabar: " )
                            .append( opFD.getComprobante()
                                    .getCodificacion() )
                            .toString() );
                } else {
                    logger.debug( new StringBuilder()
                            .append( "Sin items en datos adicionales: " )
                            .append( opFD.getComprobante()
                                    .getCodificacion() )
                            .toString() );
                }
            }
            if( !objetosAdicionales.isEmpty() ) {
                // Todos los objetos adicionales se graban con la última operación
                operacionesFacturaDigital.get( operacionesFacturaDigital.size() - 1 )
                        .addObjetosAdicionales( objetosAdicionales );
            }

            logger.debug( "Grabando Operaciones Factura Digital" );
            coreManager.getOperacionManager()
                    .save( operacionesFacturaDigital, true, false, true );

        } catch( ValidationException e ) {
            logger.error( "Error al grabar las Facturas Digitales o los ItemsPedidos", e );
            return false;
        }

        return true;
    }

    private void recalcularConceptosEnFacturasDigitales( List<Operacion> operacionesFacturaDigital ) {
        for( Operacion opFD : operacionesFacturaDigital ) {
            // The cast requires every voucher on these operations to be a Factura; any other Valor
            // subtype throws ClassCastException.
            Factura factura = (Factura) opFD.getComprobante();
            coreManager.getConceptoManager()
                    .recalcularValoresConcepto( factura );
        }
    }

    private void eliminarConceptosVaciosEnFacturasDigitales( List<Operacion> operacionesFacturaDigital ) {
        for( Operacion opFD : operacionesFacturaDigital ) {
            // The same cast precondition applies. It runs after recalculation because
            // agregarComprobanteDigitalApi calls the two loops in that order.
            Factura factura = (Factura) opFD.getComprobante();
            coreManager.getValorManager()
                    .eliminarConceptosVacios( factura );
        }
    }

    /**
     * Queries by the session node id and the fields set on fdDatosNodo. A missing invoice or
     * header only triggers a warning, and the DTO is still returned so the caller repeats the
     * check. Any Throwable is logged and becomes null.
     */
    public AdesfaInvoiceDTO obtenerFacturaApiPr( FacturaDigitalDatosNodo fdDatosNodo ) {
        try {
            FacturaDigitalWsClient facDig = new FacturaDigitalWsClient( localSession );
            AdesfaInvoiceDTO adesfaInvoiceDTO = facDig.obtenerFacturaDigital( localSession.getNodoSesion()
                    .getId(), fdDatosNodo );
            if( adesfaInvoiceDTO == null || adesfaInvoiceDTO.getInvoice() == null
                    || adesfaInvoiceDTO.getInvoice()
                            .getHeader() == null ) {
                logger.warn( "No hay datos del comprobante solicitado" );
                NotifierDialog.notify( MessagesManager.tra( "@@Atencion" ), "No hay datos del comprobante solicitado",
                        NotificationType.WARN );
            }
            return adesfaInvoiceDTO;
        } catch( Throwable t ) {
            logger.error( "Error al obtener el comprobante via API-PR", t );
            return null;
        }
    }

    /**
     * Builds the request number from the node data and asks the documents client for one invoice
     * for the node-by-entity id and entity code. Null or non-numeric point of sale or number
     * throws inside the try, and like any other Throwable it is logged and returned as null.
     */
    public AdesfaInvoiceDTO obtenerFacturaApiRest( FacturaDigitalDatosNodo fdDatosNodo ) {
        try {
            AdesfaDocumentsWSClient adesfaDocumentWSClient = new AdesfaDocumentsWSClient( localSession );

            String puestoVenta = fdDatosNodo.getCentroEmision();
            String nroComprobante = fdDatosNodo.getNumeroComprobante();
            String letraComprobante = fdDatosNodo.getLetraComprobante();
            // Pads to 4 and 8 digits after trimming: point of sale " 1" and number "1234" give
            // "0001-00001234". Values longer than the width are kept in full.
            String nroCompWS = new StringBuilder()
                    .append( String
                            .format( "%04d", Long.parseLong( puestoVenta.trim() ) ) )
                    .append( SEPARADOR )
                    .append( String
                            .format( "%08d", Long.parseLong( nroComprobante.trim() ) ) )
                    .toString();

            NodoPorEntidad nxeFarmacia = fdDatosNodo.getNodoxEntidad();

            AdesfaInvoiceDTO adesfaInvoiceDTO = adesfaDocumentWSClient
                    .searchInvoiceAdesfaDocumentOne( letraComprobante,
                            nroCompWS, nxeFarmacia.getId(), fdDatosNodo.getCodigoEntidad() );
            if( adesfaInvoiceDTO == null || adesfaInvoiceDTO.isEmpty() ) {
                // Both messages are read by index, so getRetError must return at least two
                // elements when the search is empty.
                String[] retError = adesfaDocumentWSClient.getRetError();
                logger.warn( new StringBuilder()
                        .append( "No hay datos del comprobante solicitado\n" )
                        .append( retError[0] )
                        .append( "\n" )
                        .append( retError[1] )
                        .toString() );
                NotifierDialog.notify( MessagesManager.tra( "@@Atencion" ), new StringBuilder()
                        .append( "No hay datos del comprobante solicitado\n" )
                        .append( retError[0] )
                        .toString(),
                        NotificationType.ERROR );
                NotifierDialog.notify( "", retError[1], NotificationType.WARN );
            }
            return adesfaInvoiceDTO;
        } catch( Throwable t ) {
            logger.error( "Error al obtener el comprobante via API-REST", t );
            return null;
        }
    }

    /**
     * Rows with different non-null operation ids never match. If either id is null the decision
     * falls to the header fields. Letters compare with null equal to "", point of sale and number
     * compare numerically, and types compare by category. For example, "0001" and "1" match, and
     * FC and TR match, but FC and TX do not.
     */
    private boolean sonIguales( InvoiceDTO inv1, InvoiceDTO inv2 ) {
        if( inv1 == null || inv2 == null ) {
            return false;
        }
        if( inv1.getHeader() == null || inv2.getHeader() == null ) {
            return false;
        }

        // Si ambos tienen idOperacion y difieren, no son el mismo comprobante
        if( inv1.getIdOperacion() != null && inv2.getIdOperacion() != null
                && !inv1.getIdOperacion()
                        .equals( inv2.getIdOperacion() ) ) {
            return false;
        }

        if( !areStringsEqualIgnoringNull( inv1.getHeader()
                .getLetter(),
                inv2.getHeader()
                        .getLetter() ) ) {
            return false;
        }

        if( !areNumericStringsEqual( inv1.getHeader()
                .getSalePoint(),
                inv2.getHeader()
                        .getSalePoint() ) ) {
            return false;
        }

        if( !areNumericStringsEqual( inv1.getHeader()
                .getNumber(),
                inv2.getHeader()
                        .getNumber() ) ) {
            return false;
        }

        if( !areTypesEqual( inv1.getHeader()
                .getType(),
                inv2.getHeader()
                        .getType() ) ) {
            return false;
        }

        return true;
    }

    /**
     * Null counts as "", so a row with no letter matches one with an empty letter but not one with
     * "A".
     */
    private static boolean areStringsEqualIgnoringNull( String s1, String s2 ) {
        String str1 = s1 != null ? s1 : "";
        String str2 = s2 != null ? s2 : "";
        return str1.equals( str2 );
    }

    /**
     * Compares by numeric value, so leading zeros and surrounding spaces are ignored. Blank or
     * unparsable text on both sides counts as equal; text on only one side counts as different.
     */
    private static boolean areNumericStringsEqual( String num1, String num2 ) {
        // Convierte a Long o null si no es numérico
        Long n1 = parseNumericString( num1 );
        Long n2 = parseNumericString( num2 );

        // Ambos null o ambos con el mismo valor
        if( n1 == null && n2 == null ) {
            return true;
        }
        if( n1 == null || n2 == null ) {
            return false;
        }
        return n1.equals( n2 );
    }

    /**
     * Returns null for null, blank or non-numeric input, and also for digits beyond the long
     * range, since parseLong throws NumberFormatException there too.
     */
    private static Long parseNumericString( String str ) {
        if( str == null || str.trim()
                .isEmpty() ) {
            return null;
        }
        try {
            return Long.parseLong( str.trim() );
        } catch( NumberFormatException e ) {
            return null; // No es numérico
        }
    }

    /**
     * Type texts are compared by the category getTipoCategoria assigns, not by exact text, so null
     * and "" are equal.
     */
    private static boolean areTypesEqual( String type1, String type2 ) {
        String t1 = getTipoCategoria( type1 );
        String t2 = getTipoCategoria( type2 );
        return t1.equals( t2 );
    }

    /**
     * "TX" is checked first so it stays its own category before the broader T prefix rule.
     * Examples: " tx " gives "TX", "FC" and "TR" give "F_O_T", "LI" gives "L", "NC" gives "OTRO".
     */
    private static String getTipoCategoria( String type ) {
        if( type == null || type.trim()
                .isEmpty() ) {
            return "VACIO_O_NULO";
        }

        String typeUpper = type.trim()
                .toUpperCase();

        if( typeUpper.equals( "TX" ) ) {
            return "TX";
        }

        // Los tipos que comiencen con F o T se consideraran iguales
        if( typeUpper.startsWith( "F" ) || typeUpper.startsWith( "T" ) ) {
            return "F_O_T";
        }

        // Todos los que comiencen con L se consideran iguales
        if( typeUpper.startsWith( "L" ) ) {
            return "L";
        }

        return "OTRO";
    }

    /**
     * Returns "" when the header or its date is missing, so undated rows sort before dated ones
     * with the same estado. A new formatter is created per call because SimpleDateFormat keeps
     * mutable state.
     */
    private static String calendarToString( HeaderDTO headerDTO ) {

        if( headerDTO == null || headerDTO.getDate() == null ) {
            return "";
        }

        SimpleDateFormat f = new SimpleDateFormat( "yyyy-MM-dd" );
        return f.format( headerDTO.getDate()
                .getTime() );
    }

    /**
     * Builds the code part of the sort key and the debug lines, for example type "FC", letter "A",
     * point of sale "1" and number "1234" give "FC|A|0001|00001234".
     */
    private static String comprobanteToString( HeaderDTO headerDTO ) {
        if( headerDTO == null ) {
            return "";
        }
        return String.format( "%s|%s|%s|%s", nullToEmpty( headerDTO.getType() ),
                nullToEmpty( headerDTO.getLetter() ),
                formatSalePoint( headerDTO.getSalePoint() ),
                formatNumber( headerDTO.getNumber() ) );
    }

    private static String nullToEmpty( String str ) {
        return str != null ? str : "";
    }

    /**
     * Left-pads to 4 by padding with spaces and then turning every space into '0': "12" gives
     * "0012" and null or "" gives "0000". Longer values pass unchanged, and inner spaces also
     * become zeros.
     */
    private static String formatSalePoint( String salePoint ) {
        if( salePoint == null ) {
            return "0000";
        }
        return String.format( "%4s", salePoint )
                .replace( ' ', '0' );
    }

    /**
     * Same padding rule at width 8: "1234" gives "00001234" and null gives "00000000".
     */
    private static String formatNumber( String number ) {
        if( number == null ) {
            return "00000000";
        }
        return String.format( "%8s", number )
                .replace( ' ', '0' );
    }

    /**
     * Returns the second part after splitting on SEPARADOR, or the whole trimmed text when there
     * is no usable second part. "0001-00001234" gives "00001234". "0001-" splits into just
     * ["0001"], because split drops trailing empty parts, so the whole "0001-" is returned.
     */
    private static String getNumber( String codificacion ) {
        if( StringUtils.isBlank( codificacion ) ) {
            return "";
        }

        String codigoLimpio = codificacion.trim();

        if( codigoLimpio.contains( SEPARADOR ) ) {
            String[] partes = codigoLimpio.split( SEPARADOR );
            if( partes.length > 1 && !partes[1].isEmpty() ) {
                return partes[1];
            }
        }

        return codigoLimpio;
    }

    /**
     * Returns the first part only when the text contains SEPARADOR. "0001-00001234" gives "0001",
     * while "1234" and "-1234" both give "".
     */
    private static String getPointOfSale( String codificacion ) {
        if( StringUtils.isBlank( codificacion ) ) {
            return "";
        }

        String codigoLimpio = codificacion.trim();

        if( codigoLimpio.contains( SEPARADOR ) ) {
            String[] partes = codigoLimpio.split( SEPARADOR );
            if( partes.length > 0 && !partes[0].isEmpty() ) {
                return partes[0];
            }
        }

        return "";
    }

    /**
     * Expects text such as yyyy-MM-dd'T'HH:mm:ss.SSS followed by an RFC 822 zone like -0300.
     * Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
     * over. A ParseException is logged at debug level and becomes null.
     */
    private static Calendar stringToCalendar( String stringDate ) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ" );
            dateFormat.setLenient( false ); // No tolerar fechas inválidas

            Date date = dateFormat.parse( stringDate );

            Calendar calendar = Calendar.getInstance();
            calendar.setTime( date );
            return calendar;
        } catch( ParseException e ) {
            logger.debug( new StringBuilder()
                    .append( "No se pudo parsear la fecha: " )
                    .append( stringDate )
                    .toString(), e );
            return null;
        }
    }

    /**
     * Returns true only when both dates of the range were stored and parsed, which is what makes
     * cargarListaDeComprobantesLocales run the ranged query and merge.
     */
    private boolean recargaComprobantesLocales() {
        if( fechaDesde == null || fechaHasta == null ) {
            return false;
        }

        // Ctrl+D, por filtro de fechas
        return true;
    }

    /*
     * Obtiene los estados de valor con los que se buscan los comprobantes locales.
     */
    private List<EstadoValor> obtenerEstadosValor() {
        // Queries a fixed set of seven states, so vouchers in any other state never reach the
        // local list.
        ITipoBasicNodoManager<EstadoValor> evManager = coreManager.getEstadoValorManager();
        List<EstadoValor> estadosValor = evManager.findByIds( new Long[] { EstadoValor.CONTROLADO,
                EstadoValor.PARCIALMENTE_PAGADO, EstadoValor.PAGADO, EstadoValor.TEMPORAL, EstadoValor.ELECTRONICA,
                EstadoValor.INGRESADO, EstadoValor.AGRUPADO } );
        return estadosValor;
    }

    /**
     * Only these five value type ids take part in the local list and in the existence check. Every
     * other permitted type is dropped by obtenerSubTiposValor.
     */
    private static boolean esTipoValorValido( TipoValor tv ) {
        Long id = tv.getId();
        if( TipoValor.ID_FACTURA_DE_COMPRA_POS.equals( id )
                || TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS.equals( id )
                || TipoValor.ID_LIQUIDACION_MANDATO_PROVEEDOR.equals( id )
                || TipoValor.ID_NOTA_DE_CREDITO_DE_PROVEEDOR_POS.equals( id )
                || TipoValor.ID_DEVOLUCION_DE_TRANSFERENCIA_DE_SUCURSAL_POS.equals( id ) ) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the platform runs in debug mode. Otherwise it logs one line per row as
     * date, "-", the code string and the linked id, which can be an operation id or an invoice id
     * depending on how the row was built.
     */
    private void imprimirLista( String titulo, List<InvoiceDTO> invoices ) {
        if( !EclipseUtil.isDebug() ) {
            return;
        }
        StringBuilder sb = new StringBuilder()
                .append( "*** " )
                .append( titulo )
                .append( " ***\n" );
        for( InvoiceDTO invoice : invoices ) {
            sb.append( calendarToString( invoice.getHeader() ) )
                    .append( "-" )
                    .append( comprobanteToString( invoice.getHeader() ) )
                    .append( "   " )
                    .append( invoice.getIdOperacion() )
                    .append( "\n" );
        }
        logger.debug( sb.toString() );
    }
}
