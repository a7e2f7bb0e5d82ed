/*
 * Drives a fiscal printer through the HasarImpresoraFiscalRG3561 library and implements the
 * ControladorFiscalBase contract for tickets, invoices, credit and debit notes, non-fiscal
 * documents, X and Z closings, and report downloads. The connection object, open flag, price mode,
 * pending copy count, point of sale and last-item flag are static, so every instance shares one
 * printer session and one document in progress. Most commands first call conectarH1000F, which
 * creates and connects the library object lazily, then send one library call and ask
 * obtenerEstadoFiscal to read the printer's last status. A document is built in this order:
 * setearTipoComprobante, an abrir* method (customer data and associated documents, then
 * AbrirDocumento), items, discounts, payments, and a cerrar* method that closes it with the stored
 * copy count. Most failures are printed and turned into false, null or a numeric code rather than
 * thrown.
 */
package com.brinovik.ftpos.spool.impl.hasar2G;

import com.taliter.fiscal.device.hasar.BasicFiscalDevice;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.hasar.CierreFiscalHasar;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.CierreFiscal;
import com.brinovik.ftpos.spool.message.StatusResponse;
import com.brinovik.ftpos.spool.message.SubTotal;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaCreditoCliente;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.util.VektorUtila;

import hfl.argentina.Estados_Fiscales_RG3561;
import hfl.argentina.HasarException;
import hfl.argentina.HasarImpresoraFiscalRG3561;
import hfl.argentina.Hasar_Funcs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ControladorFiscalHasar1000F extends ControladorFiscalBase<ValidadorFiscalHasar1000F> {

	/**
	 * Logs under the BasicFiscalDevice category rather than under this class, so debug output for
	 * that category also shows this controller's command traces and status dumps.
	 */
	private transient Logger logger = Logger.getLogger(BasicFiscalDevice.class);

	
	/**
	 * Read once per instance from the factulog system property. Command traces are written only
	 * when the value is exactly "true". That same setting also makes obtenerEstadoFiscal query the
	 * printer on every call, including calls that pass controlar as false.
	 */
	private final String sFactulog = System.getProperty("factulog"); 
	boolean factulog = sFactulog != null && "true".equals(sFactulog);
	/**
	 * The one library connection shared by all instances. Null means it was never created, its
	 * connect threw, or cerrar() dropped it; conectarH1000F builds a new one on the next command.
	 */
	private static HasarImpresoraFiscalRG3561 h1000f;
	/**
	 * Set true by a successful connect, or by abrir() whenever the connection object exists.
	 * cerrar() clears it and drops the connection; cerrarComprobante clears it but keeps the
	 * connection object.
	 */
	private static boolean abierto = false;
	/**
	 * True after an item has been printed. It is cleared after an invoice item discount or a
	 * general bonus succeeds. The two- and three-argument invoice item-discount methods send a
	 * command only while it is true.
	 */
	private static boolean ultOperacionVenta = false;
	/**
	 * Price mode passed to every item, item-discount and bonus command. It is null until
	 * setearTipoComprobante runs.
	 */
	private static HasarImpresoraFiscalRG3561.ModosDePrecio modoPrecioComprobante = null;
	private static Dispositivo dispositivoImpresoraFiscal = null; 
	/**
	 * Copies requested for the most recently opened document. abrirComprobante stores it only
	 * after a clean open, cerrarComprobante reads it through getCanCopias, and both reset it.
	 */
	private static int canCopias = 0;
	/**
	 * Cached point of sale. Zero means it has not yet been read from the printer;
	 * obtenerPuntoVenta fills it after the first clean query.
	 */
	private static Integer puntoVenta = 0;

	public ControladorFiscalHasar1000F(Dispositivo dispositivo) {
		
		super(dispositivo, ValidadorFiscalHasar1000F.class);
		// Stored statically as well, because armarInformeAfip reads the output folder for report
		// files from this device.
		dispositivoImpresoraFiscal = dispositivo;
	}

	@Override
	public void setearTipoComprobante(String letraFactura) {
        // Only the letter "A", in any case, selects the base price mode. Blank, null or any other
        // letter selects the total price mode; for example "b" gives MODO_PRECIO_TOTAL.
        if (StringUtils.isBlank(letraFactura)) {
            modoPrecioComprobante = HasarImpresoraFiscalRG3561.ModosDePrecio.MODO_PRECIO_TOTAL;
        }
        else if (letraFactura.equalsIgnoreCase("A")) {
            modoPrecioComprobante = HasarImpresoraFiscalRG3561.ModosDePrecio.MODO_PRECIO_BASE;
        } else {
            modoPrecioComprobante = HasarImpresoraFiscalRG3561.ModosDePrecio.MODO_PRECIO_TOTAL;
        }
	}
	@Override
	public StatusResponse chequearEstado() {
		
		// Returns a new, empty response without contacting the printer.
		return new StatusResponse();
	}

	@Override
	public boolean isAbierto() {
		
		return abierto;
	}

	@Override
	public boolean cerrar() {
		
		// Drops the shared connection object, so the next command that calls conectarH1000F
		// creates and connects a fresh one.
		abierto = false;
		h1000f = null;
		return true;
	}

	@Override
	public boolean consultarStatus() {
		
		conectarH1000F();
    	try {
            if (factulog) logMensajeIda("consultarStatus");
    		// The state is read before the status check runs. The internal state from this
    		// response is used only if that check finds no error flag.
    		HasarImpresoraFiscalRG3561.RespuestaConsultarEstado ce = h1000f.ConsultarEstado();	
        	if (obtenerEstadoFiscal(h1000f, "ConsultarStatus", true)) {
        		HasarImpresoraFiscalRG3561.EstadosFiscales ef = ce.getEstadoInterno();
        		// Only these two fiscal-day states count as ready. Any other state, an error flag
        		// or a HasarException falls through to cancelar(), which sends a cancel for any
        		// open document before this method returns false.
        		if (ef == HasarImpresoraFiscalRG3561.EstadosFiscales.EN_JORNADA_FISCAL) {
        			return true;
        		} else if (ef == HasarImpresoraFiscalRG3561.EstadosFiscales.INICIO_JORNADA_FISCAL) {
        			return true;
        			
        		}
            }
		} catch (HasarException e1) {
			e1.printStackTrace();
		} 
		
		cancelar();
    	return false;
	}
	
	@Override
	public boolean abrir() {
		
		conectarH1000F();
        if (factulog) logMensajeIda("abrir");
		try {
        	// Open here means only that a connection object exists. conectarH1000F sets it back to
        	// null when the connect throws, so a failed connect leaves this false.
        	abierto = h1000f != null;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Passed false, so the printer status is read only when logging is on, and the result is
		// ignored here.
		obtenerEstadoFiscal(h1000f, "abrir", false);
		return isAbierto();
	}
	
	private void conectarH1000F() {
		
		// The object is created and connected only when none exists. After that, every call reuses
		// it, even after cerrarComprobante has set abierto to false.
		if (h1000f == null) {
	    	h1000f = new HasarImpresoraFiscalRG3561();
	    	// Sets the connection and response wait times and registers the fiscal and printer
	    	// event listeners before any command is sent. The library revision is printed to
	    	// standard output.
	    	h1000f.establecerTiempoDeEsperaConexion(15000);
	    	h1000f.establecerTiempoDeEsperaRespuesta(25000);
	    	h1000f.addFiscalListener(new EventosFiscalesH1000());
	    	h1000f.addFiscalListener(new EventosImpresoraH1000());
	    	int rev = h1000f.ObtenerRevision();
            System.out.println("revision: " + rev);
	    	// The port setting holds a host and a port separated by a colon. For example,
	    	// "host:9000" connects to "host:9000", and "host" alone connects to "host:80" through
	    	// getUrl and getPto.
	    	if (!abierto) {
	    		try {
    			String puerto = getPuerto();
				String url = getUrl(puerto);
				h1000f.conectar(url + ":" + getPto(puerto));
				abierto = true;
	    		} catch (HasarException ex) {
	    			h1000f = null;
	    			abierto = false;
	    			System.out.println(ex.getMessage());
	    		}
	    	}
		}
	}

	/**
	 * Returns the text before the first colon. String.split drops trailing empty parts, so "host:"
	 * gives "host", and ":" yields no parts at all, in which case the input is returned unchanged.
	 */
	private String getUrl(String puerto) {
		
		String url;
    	String[] split  = puerto.split("\\:");
    	if (split.length > 0) {
    		url = split[0];
    	} else {
    		url = puerto;
    	}

		return url;
	}

	/**
	 * Parses the text after the first colon as the port, or uses 80 when there is none. "host:"
	 * also gives 80 because the trailing empty part is dropped. "host:a" throws
	 * NumberFormatException from parseInt.
	 */
	private int getPto(String puerto) {
		
		int pto;
    	String[] split  = puerto.split("\\:");
    	if (split.length > 1) {
    		pto = Integer.parseInt(split[1]);
    	} else {
    		pto = 80;
    	}

		return pto;
	}
	
	@Override
	public Boolean cambiarFecha(Calendar nuevaFecha) {
		
		// Both values start as the requested instant. The time is then replaced by the printer's
		// current time when that query passes its check, so only the date changes. If the check
		// fails, the requested time is sent with it.
		Date fecha = CalendarToDate(nuevaFecha);
	    Date hora = CalendarToDate(nuevaFecha);
		conectarH1000F();
		try {
			HasarImpresoraFiscalRG3561.RespuestaConsultarFechaHora fh = h1000f.ConsultarFechaHora();
	    	if (obtenerEstadoFiscal(h1000f, "ConsultarFechaHora", true)) {
	    		hora = fh.getHora();
	    	}

		    if (factulog) {
		    	String[] params = new String[2]; 
		    	params[0] = "Nueva Fecha : " + fecha.toString();
		    	params[1] = "Nueva Hora  : " + hora.toString();
		    	logMensajeIda("CambiarFecha", params);
		    }
		    // The final status check does not affect the result. The method returns true whenever
		    // no HasarException is thrown, and false only when a library call throws.
		    h1000f.ConfigurarFechaHora(fecha, hora);
	    	obtenerEstadoFiscal(h1000f, "CambiarFecha", true);
		} catch (HasarException e1) {
			e1.printStackTrace();
			return false;
		} 
		
		return true;
	}

	@Override
	public Calendar obtenerFecha() {
		
		conectarH1000F();
        try {
            if (factulog) logMensajeIda("obtenerFecha");
        	HasarImpresoraFiscalRG3561.RespuestaConsultarFechaHora fh = h1000f.ConsultarFechaHora();	
        	// Built from the response's separate date and time parts before the status check. If
        	// the check fails or a call throws, the current local time from
        	// GregorianCalendar.getInstance is returned instead.
        	Date fechaHora = obtenerFechaHora(fh);
        	if (obtenerEstadoFiscal(h1000f, "obtenerFecha", true)) {
        		return DateToCalendar(fechaHora);
            }
		} catch (HasarException e1) {
			e1.printStackTrace();
		} 
    	return GregorianCalendar.getInstance();
	}

	/**
	 * Combines the date fields of the response's date with the time fields of its time, using the
	 * deprecated Date accessors. getYear counts years since 1900 and getMonth is zero-based, which
	 * matches the constructor, so the values pass through unchanged in the local time zone.
	 */
	private Date obtenerFechaHora(HasarImpresoraFiscalRG3561.RespuestaConsultarFechaHora fh) {
		
		int sec = fh.getHora().getSeconds();
		int min = fh.getHora().getMinutes();
		int hor = fh.getHora().getHours();
		int dia = fh.getFecha().getDate();
		int mes = fh.getFecha().getMonth();
		int ano = fh.getFecha().getYear();
		
		return new Date(ano, mes, dia, hor, min, sec);
	}

	/**
	 * Keeps the day, month and year of the given Date and takes the hour, minute and second from
	 * the local clock at the moment of the call. emitirCierreFiscal uses it to date the Z closing.
	 */
	private Date obtenerFechaHora(Date fecha) {
		
		int dia = fecha.getDate();
		int mes = fecha.getMonth();
		int ano = fecha.getYear();
		
    	Calendar ahora = new GregorianCalendar();
    	
		int sec = ahora.getTime().getSeconds();
		int min = ahora.getTime().getMinutes();
		int hor = ahora.getTime().getHours();
		
		return new Date(ano, mes, dia, hor, min, sec);
	}

	/**
	 * A null date makes setTime throw. The exception is printed, and the calendar is returned
	 * anyway; getInstance has already set it to the current time, so the result is not null.
	 */
	private static Calendar DateToCalendar(Date date){  
		 
		Calendar cal = null; 
		try {
			cal = Calendar.getInstance();  
			cal.setTime(date); 
		} catch (Exception e) {
			System.out.println("Exception :"+e); 
		}
		
		return cal;  
	}
	
	/**
	 * Returns null for a null calendar, because the NullPointerException from getTime is caught
	 * and printed.
	 */
	private static Date CalendarToDate(Calendar cal) {
		
		Date date = null; 
		try {
			date = cal.getTime(); 
		} catch (Exception e) {
			System.out.println("Exception :"+e); 
		}
		
		return date;
	} 	

    @Override
	public boolean cancelItem(final ItemValor itemValor) {
		
   		// Voids an item by printing it again with the quantity negated and the description wrapped
   		// in asterisks. For example, "Pan" with quantity 2 is sent as "*Pan*" with quantity -2, at
   		// the same unit price and rate.
   		String descripcion = "*" + itemValor.getDescription() + "*";
   		BigDecimal precioUnitario = itemValor.getPrecioUnitario(); 
   		BigDecimal cantidad = itemValor.getCantidad().negate();
   		BigDecimal alicuotaIva = itemValor.getAlicuota(); 
   		if (imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva)) {
   			// Counts as an item for the guard in the invoice item-discount methods.
   			setUltOperacionVenta(true);
   			return true;
   		}
		return false;
	}	

   @Override
	public boolean totalizarCupom(final String tipo, final BigDecimal valor) {
		// Accepts any totalizing request and sends no command.
		return true;
	}

	@Override
	public int getDiscountCommandTicket() {
		return 0;
	}
	@Override
	public int getDiscountCommandFactura() {
		return 0;
	}
	@Override
	public String getStatus() {
		conectarH1000F();
    	// Stays "?" when the status check fails or a call throws. Otherwise it is the enum name of
    	// the internal state, such as EN_JORNADA_FISCAL.
    	String status = "?";
		try {
			if (factulog) logMensajeIda("ConsultarEstado");
			HasarImpresoraFiscalRG3561.RespuestaConsultarEstado ce = h1000f.ConsultarEstado();
        	if (obtenerEstadoFiscal(h1000f, "getStatus", true)) {
        		HasarImpresoraFiscalRG3561.EstadosFiscales ef = ce.getEstadoInterno();
        		System.out.println(ef.toString());
        		status = ce.getEstadoInterno().toString();
            }
		} catch (HasarException e1) {
			e1.printStackTrace();
		} 
    	return status;
	}

	@Override
	public String getDiagnostics() {
		return "Ok!";
	}

	@Override
	public String getCancelarFiscal() {
		conectarH1000F();
		// Becomes "Ok!" only when Cancelar was sent and the status check after it shows no error
		// flag.
		String status = "Error.";
		try {
            if (factulog) logMensajeIda("CancelarFiscal");
            h1000f.Cancelar();
           	if (obtenerEstadoFiscal(h1000f, "Cancelar", true)) {
           		status = "Ok!";
            }
		} catch (HasarException e1) {
			e1.printStackTrace();
		} 
		return status;
	}

	@Override
	public boolean imprimirVendedor(final String nombreVendedor, final String nombreCajero) {
		// Seller names are not sent as a separate command here, and both overloads return false.
		// imprimirVendedorTicket prints the seller as a zero-priced item instead.
		return false;
	}

	@Override
	public boolean imprimirVendedor(String nombre) {
		return false;
	}

	@Override
	public void borrarHeaderTrailer() {
		try {
			if (factulog) logMensajeIda("BorrarHeaderTrailer");
			// Opens the shared connection first when needed, because setHeaderTrailer uses the
			// library object without connecting.
			if (!isAbierto()) {
				abrir();
			}
			if (isAbierto()) {
				// Clears the line numbers that configurarHeaderTrailer writes: 5 to 8 and 11 to 14
				// for headers and trailers, and 16 to 20 for the extra tail lines.
				for (int i = 5; i <= 8; i++) {
					setHeaderTrailer("", i);
				}
				for (int i = 11; i <= 14; i++) {
					setHeaderTrailer("", i);
				}
				for (int i = 16; i <= 20; i++) {
					setHeaderTrailer("", i);
				}
			}
			// The connection can still be closed here only when abrir() failed; cerrar() then
			// resets the shared state.
			if (!isAbierto()) {
				cerrar();
			}
		} catch (final Throwable e) {
		    if (logger.isDebugEnabled()) {
		        logger.debug(e.getMessage(), e);
	        }
		}

	}

    @Override
	public Boolean setHeaderTrailer(String headerTrailer, int nroLinea) {
		HasarImpresoraFiscalRG3561.TiposDeEstacion tipoEstacion = HasarImpresoraFiscalRG3561.TiposDeEstacion.ESTACION_TICKET;
		Hasar_Funcs.AtributosDeTexto atributoTexto = new Hasar_Funcs.AtributosDeTexto();
		HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario zonaLineasUsuario = null;
    	// Blank text sets the erase attribute, which clears the line. Non-blank lines numbered 16
    	// and above print plain. Lower lines that contain "$", such as "TOTAL $" on 6, print
    	// double width and centred.
    	if (StringUtils.isBlank(headerTrailer)) {
    		atributoTexto.setBorradoTexto(true);
    	} else {
    		if (nroLinea >= 16) {
        		atributoTexto.setDobleAncho(false);
        		atributoTexto.setCentrado(false);
    		} else {
    		if (StringUtils.contains(headerTrailer, "$")) {
        			atributoTexto.setDobleAncho(true);	
        			atributoTexto.setCentrado(true);	
        		}
    		}
    	}
            try {
    		
    		switch (nroLinea) {		
    		case 5: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_ENCABEZADO;
    	        h1000f.ConfigurarZona(1,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
     			break;
     			
    		case 6:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_ENCABEZADO;
    	        h1000f.ConfigurarZona(2,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
 			break;
     			
    		case 7: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_ENCABEZADO;
    	        h1000f.ConfigurarZona(3,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
     			break;
     			
    		case 8: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_ENCABEZADO;
    	        h1000f.ConfigurarZona(1,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
     			break;
     			
    		case 11: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_COLA;
    	        h1000f.ConfigurarZona(1,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
     			break;
     		
    		case 12: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_COLA;
    	        h1000f.ConfigurarZona(2,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
     			break;
       		
    		case 13: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_COLA;
    	        h1000f.ConfigurarZona(3,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
     			break;
    		
    		case 14:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_COLA;
    	        h1000f.ConfigurarZona(4,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
    	        break;
    		
    		case 16:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        h1000f.ConfigurarZona(1,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
    	    case 17:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        h1000f.ConfigurarZona(2,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        h1000f.ConfigurarZona(3,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
    	        break;
    		
    		case 18:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        h1000f.ConfigurarZona(3,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
    	        break;
    		
    		case 19:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        h1000f.ConfigurarZona(4,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
    	        break;
    		
    		case 20: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        h1000f.ConfigurarZona(5,atributoTexto, headerTrailer, tipoEstacion, zonaLineasUsuario); 
    	        break;
    		default: 
    			break;
     		}
            } catch (HasarException e){
       			e.printStackTrace();
      		}
    	// Always returns true; a HasarException from ConfigurarZona is only printed.
    	return true;
    }

    @Override
	public String getHeaderTrailer(int nroLinea) {
		HasarImpresoraFiscalRG3561.TiposDeEstacion tipoEstacion = HasarImpresoraFiscalRG3561.TiposDeEstacion.ESTACION_TICKET;
		HasarImpresoraFiscalRG3561.RespuestaConsultarZona rz = null;
		HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario zonaLineasUsuario = null;
    	try {
    		
    		switch (nroLinea) {		
    		case 1: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_DOMICILIO_EMISOR;
    			rz = h1000f.ConsultarZona(1,tipoEstacion, zonaLineasUsuario); 
     			break;		
    		case 2: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_DOMICILIO_EMISOR;
    			rz = h1000f.ConsultarZona(2,tipoEstacion, zonaLineasUsuario); 
     			break;		
    		case 3: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_DOMICILIO_EMISOR;
    			rz = h1000f.ConsultarZona(3,tipoEstacion, zonaLineasUsuario); 
     			break;		
    		case 4: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_DOMICILIO_EMISOR;
    			rz = h1000f.ConsultarZona(4,tipoEstacion, zonaLineasUsuario); 
     			break;		
    		case 5: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_ENCABEZADO;
    	        rz = h1000f.ConsultarZona(1,tipoEstacion, zonaLineasUsuario); 
     			break;
    			
    		case 6:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_ENCABEZADO;
    	        rz = h1000f.ConsultarZona(2,tipoEstacion, zonaLineasUsuario); 
 			break;
     			
    		case 7: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_ENCABEZADO;
    	        rz = h1000f.ConsultarZona(3,tipoEstacion, zonaLineasUsuario); 
     			break;
     			
    		case 8: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_ENCABEZADO;
    	        rz = h1000f.ConsultarZona(1,tipoEstacion, zonaLineasUsuario); 
     			break;
     			
    		case 9: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_ENCABEZADO;
    	        rz = h1000f.ConsultarZona(2,tipoEstacion, zonaLineasUsuario);  
     			break;
    			
    		case 10: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_ENCABEZADO;
    	        rz = h1000f.ConsultarZona(3,tipoEstacion, zonaLineasUsuario);  
     			break;
     			
    		case 11: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_COLA;
    	        rz = h1000f.ConsultarZona(1,tipoEstacion, zonaLineasUsuario); 
     			break;
     		
    		case 12: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_COLA;
    	        rz = h1000f.ConsultarZona(2,tipoEstacion, zonaLineasUsuario); 
     			break;
       		
    		case 13: 
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_COLA;
    	        rz = h1000f.ConsultarZona(3,tipoEstacion, zonaLineasUsuario); 
     			break;
    		
    		case 14:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_1_COLA;
    	        rz = h1000f.ConsultarZona(4,tipoEstacion, zonaLineasUsuario); 
    	        break;
    		
    		case 15:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        rz = h1000f.ConsultarZona(1,tipoEstacion, zonaLineasUsuario); 
    			break;
    		case 16:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        rz = h1000f.ConsultarZona(1,tipoEstacion, zonaLineasUsuario); 
    			break;
    		case 17:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        rz = h1000f.ConsultarZona(2,tipoEstacion, zonaLineasUsuario); 
    			break;
    		case 18:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        rz = h1000f.ConsultarZona(3,tipoEstacion, zonaLineasUsuario); 
    			break;
    		case 19:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        rz = h1000f.ConsultarZona(4,tipoEstacion, zonaLineasUsuario); 
    			break;
    		case 20:
    	        zonaLineasUsuario = HasarImpresoraFiscalRG3561.ZonasDeLineasDeUsuario.ZONA_2_COLA;
    	        rz = h1000f.ConsultarZona(5,tipoEstacion, zonaLineasUsuario); 
    			break;
    		default: 
    			break;
     		}
            } catch (HasarException e) {
            e.printStackTrace();
            }
    		// Returns the zone's text, or an empty string for an unknown number or when
    		// ConsultarZona throws.
    		return rz != null ? rz.getDescripcion() : "";
	}
    
    @Override
    public void configurarHeaderTrailer(final List<String> headers, final List<String> trailers, List<String> rgTranspFiscal) {

        // Indexes 0 to 3 of this array hold the header positions and 4 to 7 the trailer positions;
        // the first two loops rely on those ranges.
        Integer[] posHeaderTrailer = obtenerPosHeaderTrailer();

        Iterator<String> headersIt = headers.iterator();
        Iterator<String> trailersIt = trailers.iterator();
        Iterator<String> rgTranspFiscalIt = rgTranspFiscal.iterator();

        Integer[] posRgTranspFiscal = obtenerPosRgTranspFiscal();

        // Writes exactly four headers, four trailers and five extra lines. Missing entries are
        // cleared and surplus entries are ignored. For example, two headers write positions 5 and
        // 6 and clear 7 and 8.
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
        
        for (int i = 0; i <= 4; i++) {
            if (rgTranspFiscalIt.hasNext()) {
                setHeaderTrailer(rgTranspFiscalIt.next(), posRgTranspFiscal[i]);
            } else {
                setHeaderTrailer("", posRgTranspFiscal[i]);
            }
        }
    }

    private Integer[] obtenerPosRgTranspFiscal() {
		// The extra tail lines go to positions 16 to 20, which setHeaderTrailer places in tail
		// zone 2.
		Integer[] posRgTranspFiscal = {16,17,18,19,20};
		return posRgTranspFiscal;
	}

	@Override
	protected Integer[] obtenerPosHeaderTrailer() {
        // Four header positions followed by four trailer positions. Numbers 9 and 10 can be read
        // by getHeaderTrailer, but setHeaderTrailer has no case for them.
        Integer[] posHeaderTrailer = {5,6,7,8,11,12,13,14};
        return posHeaderTrailer;
    }

    @Override
    public Boolean setHeaderTrailer(final String headerTrailer) {

        try {
            String[] lines = headerTrailer.split("\\|");
            /* Son 20 Filas */
            for (int i = 0; i < 20; i++) {
                String aux = "";
                if (i < lines.length) {
                    aux = lines[i];
                }
                if (aux.length() == 0 || (aux.toUpperCase().equals("N") && aux.length() == 1)) {
                    aux = "";
                } else
                if (aux.toUpperCase().startsWith("N")) {
                    aux = aux.substring(1);
                } else if (aux.toUpperCase().startsWith("D")) {
                    aux = aux.substring(1);
                } else if (aux.toUpperCase().startsWith("E")) {
                    aux = aux.substring(1);
                }
            }

        } catch (final Throwable e) {
            if (logger.isDebugEnabled()) {
                logger.debug(e.getMessage(), e);
            }
            return false;
        }
        return true;
    }
    
    @Override
    public String getHeaderTrailer() {
        final StringBuilder retval = new StringBuilder();
        for (int i = 1; i < 21; i++) {
            if (retval.length() > 0) {
                retval.append("\n");
            }
            retval.append(i);
            retval.append(((i < 11) ? "|H|" : "|T|"));
            retval.append("N");

            final String ht = getHeaderTrailer(i);
            if (StringUtils.isNotBlank(ht)) {
                retval.append(ht);
            } else {
                retval.append("");
            }
        }
        return retval.toString();
    }

	@Override
	public boolean abrirTicket(AbrirComprobante ac) {
		
		// Tickets open with one requested copy, which getCanCopias turns into zero extra copies
		// when the ticket is closed.
		return abrirComprobante(ac, HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE, 1);
	}

	@Override
	public boolean imprimirItemTicket(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva) {
		
    	boolean retval = false;
    	conectarH1000F();
		try {

			HasarImpresoraFiscalRG3561.CondicionesIVA iva = null;
            // A zero rate marks the item exempt and any other rate marks it taxed. A null rate
            // throws NullPointerException before anything is sent, and that exception is not
            // caught here.
            if (alicuotaIva.compareTo(BigDecimal.ZERO) == 0) 
            {
                iva = HasarImpresoraFiscalRG3561.CondicionesIVA.EXENTO;
            }
            else
            {
                iva = HasarImpresoraFiscalRG3561.CondicionesIVA.GRAVADO;
            }
            
		    if (factulog) {
		    	String[] params = new String[11];
		    	params[0] = "Descripción     :" + descripcion;
		    	params[1] = "Cantidad        :" + cantidad.toString();
		    	params[2] = "Precio Unitario :" + precioUnitario.toString();
		    	params[3] = "Condición IVA   :" + iva;
		    	params[4] = "Alícuota  IVA   :" + alicuotaIva.toString();
		    	params[5] = "Modo suma/resta :" + '+';
		    	params[6] = "Modo Imp.Int.   :" + "Variable porcentual";
		    	params[7] = "Imp. Imp.Int.   :" + "0.00";
		    	params[8] = "Modo Display    :" + "NO";
		    	params[9] = "Modo Precio Cmp.:" + modoPrecioComprobante.toString();
		    	params[10] = "Unid.Referencia :" + "1";
		    	logMensajeIda("imprimirItemTicket", params);
		    }

		    // Only prints a marker for unit prices of ten million or more; the item is still sent
		    // unchanged.
		    if (BigDecimalUtils.biggerOrEquals(precioUnitario, new BigDecimal("10000000.00"))) {
		    	System.out.println("PARAR!!!");
		    }
            // Sends the item in sum mode with a variable-percentage internal tax of zero, no
            // display, the price mode from setearTipoComprobante, the numeric argument 1 and two
            // fixed code strings. The description passes through fixStringIF from the base class.
            h1000f.ImprimirItem(fixStringIF(descripcion), 
            		            cantidad, 
            		            precioUnitario, 
            		            iva, 
            		            alicuotaIva, 
            		            HasarImpresoraFiscalRG3561.ModosDeMonto.MODO_SUMA_MONTO, 
            		            HasarImpresoraFiscalRG3561.ModosDeImpuestosInternos.II_VARIABLE_PORCENTUAL, 
            		            BigDecimal.ZERO, 
            		            HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO, 
            		            modoPrecioComprobante, 
            		            1, 
            		            "7791234567890", 
            		            "A130", 
            		            HasarImpresoraFiscalRG3561.UnidadesMedida.UNIDAD);
           	// With controlar false, the printer status is read only when logging is on. Without
           	// logging, any item command that does not throw counts as a success.
           	retval = obtenerEstadoFiscal(h1000f, "imprimirItemTicket", false);
        } catch (HasarException e1) {
		    e1.printStackTrace();
            retval = false;
            try {
             	// Asks for the last error after a failed item; the response is not read.
             	h1000f.ConsultarUltimoError();
            } catch (HasarException e2) {
                e2.printStackTrace();
            }
		} 
        
		return retval;
	}

	@Override
	public boolean imprimirItemFiscalNulo(String descripcion) {
		// A blank description becomes "." so the printer receives non-empty text. The line is sent
		// as one unit at price zero, exempt.
		if (StringUtils.isBlank(descripcion))
		{
			descripcion = ".";
		}
		return imprimirItemTicket(descripcion, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO);
	}

	@Override
	public boolean imprimirTextoFiscal(String textoFiscal) {
	    boolean retval = false;
    	conectarH1000F();
		try {
		    // Fiscal text uses default attributes, unlike header lines, which may be double width
		    // and centred.
		    Hasar_Funcs.AtributosDeTexto atributoTexto = new Hasar_Funcs.AtributosDeTexto();
		    if (factulog) {
		    	String[] params = new String[2];
		    	params[0] = "Atributos texto :"+ atributoTexto.toString();        
		    	params[1] = "Texto Fiscal    :"+ textoFiscal;
		    	logMensajeIda("imprimirTextoFiscal", params);
		    }
            h1000f.ImprimirTextoFiscal(atributoTexto, fixStringIF(textoFiscal));
           	retval = obtenerEstadoFiscal(h1000f, "imprimirTextoFiscal", false);
		} catch (HasarException e1) {
		    e1.printStackTrace();
			retval = false;
		} 
		return retval;
	}

	@Override
	public boolean imprimirVendedorTicket(String nombre) {

		// The seller is printed as a zero-priced, exempt item through the item command, not as
		// fiscal text.
		String texto = obtTextoFiscal("Vendedor: " + nombre);
		return imprimirItemTicket(texto, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO);
	}

	@Override
    public int imprimirItemDescuentoTicket(String textoDescuento, BigDecimal descuentoItem) {
		
		// Success returns 999990999 and failure returns -9990444. The invoice item-discount
		// methods use the same two codes, and imprimirItemDescuentoNotaCredito compares against
		// the first.
		int retval = -9990444;
		// A negative discount is treated as a surcharge and sent as an exempt item named
		// "Recargo", priced at the absolute value; for example, -50 prints Recargo at 50. Zero and
		// positive amounts take the discount path below.
		if (descuentoItem.compareTo(BigDecimal.ZERO) < 0) {
    		if (imprimirItemTicket("Recargo", BigDecimal.ONE, descuentoItem.abs(), BigDecimal.ZERO)) {
    			return 999990999;
    		}
    		return retval;
		}
    	conectarH1000F();
		try {
            if (factulog) {
            	String[] params = new String[4];
	        	params[0] = "Texto Descuento :" + textoDescuento;		    	
	        	params[1] = "Descuento ítem  :" + descuentoItem.toString();		    	
	        	params[2] = "Modo Display    :" + "NO";		    	
	        	params[3] = "Modo Precio Cmp.:" + modoPrecioComprobante.toString();
	        	logMensajeIda("imprimirItemDescuentoTicket", params);
	        }
			h1000f.ImprimirDescuentoItem(fixStringIF(textoDescuento), 
										 descuentoItem, 
										 HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO, 
										 modoPrecioComprobante);
		    // This status check always queries the printer, so any error flag after the discount
		    // yields -9990444 even with logging off.
		    retval = obtenerEstadoFiscal(h1000f, "imprimirItemDescuentoTicket", true)?999990999:-9990444;
        } catch (HasarException e1) {
            e1.printStackTrace();
             retval = -9990444;
           } 
        return retval;
	}

	@Override
	public int imprimirItemDescuentoTicket(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
		
		// Sends nothing and returns a fixed code, which is neither of the two codes returned by
		// the two-argument overload.
		return 99990123;
	}

	@Override
	public SubTotal subTotalizarTicket() {
    	conectarH1000F();
		try {
			if (factulog) logMensajeIda("subTotalizarTicket");
            // Asks the printer to print the subtotal without display. The response is not read,
            // and this method returns null in every case.
            h1000f.ConsultarSubtotal(HasarImpresoraFiscalRG3561.ImpresionSubtotal.IMPRIME_SUBTOTAL, HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO);
            obtenerEstadoFiscal(h1000f, "subTotalizarTicket", false);
        } catch (HasarException e1) {
            e1.printStackTrace();
         } catch (Exception e1) {
            e1.printStackTrace();
           } 
		
		return null;
	}

	@Override
	public boolean imprimirFormaDePagoTicket(String descripcion, BigDecimal monto, Integer codigo) {
		
		boolean retval = false;
    	conectarH1000F();
		try {
			// Descriptions longer than getCantidadCaracteresFormaPago, which is 48 here, are cut
			// to that length before logging and sending.
			if (descripcion.length() > getCantidadCaracteresFormaPago()) {
				descripcion = descripcion.substring(0, getCantidadCaracteresFormaPago());
			}
			if (factulog) {
				String[] params = new String[2];
		    	params[0] = "Descripción:"+ descripcion;
		    	params[1] = "monto      :"+ monto.toString();
		    	logMensajeIda("imprimirFormaDePagoTicket", params);
			}
			
			HasarImpresoraFiscalRG3561.TiposPago tipoPago = HasarImpresoraFiscalRG3561.TiposPago.OTROS_MEDIOS_PAGO;
			// 8=Contado
			// 20=CtaCte
			// 6=CtaCte
			if (8 == codigo.intValue()) {
				tipoPago = HasarImpresoraFiscalRG3561.TiposPago.EFECTIVO;
			} else if (20 == codigo.intValue()) {
				tipoPago = HasarImpresoraFiscalRG3561.TiposPago.CUENTA_CORRIENTE;
			} else if (6 == codigo.intValue()) {
				tipoPago = HasarImpresoraFiscalRG3561.TiposPago.CUENTA_CORRIENTE;
			} else if (99 == codigo.intValue()) {
				tipoPago = HasarImpresoraFiscalRG3561.TiposPago.OTROS_MEDIOS_PAGO;
			}

			// Pays the amount in PAGAR mode with no display, the numeric argument 1 and empty text
			// fields. The description passes through fixStringIF.
			h1000f.ImprimirPago(fixStringIF(descripcion), 
					            monto, 
					            HasarImpresoraFiscalRG3561.ModosDePago.PAGAR, 
					            HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO, 
					            "", 
					            tipoPago, 
					            1, 
					            "", 
					            "");
        	retval = obtenerEstadoFiscal(h1000f, "imprimirFormaDePagoTicket", false);
        } catch (HasarException e1) {
            e1.printStackTrace();
        } 
		return retval;
	}

	@Override
	public String cerrarTicket(BigDecimal totalPagos) {
		
		// The total of payments is not sent. The copy count comes from the value stored when the
		// ticket was opened.
		return cerrarComprobante(1, null);
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal monto) {

		// Both of these overloads delegate to the three-argument ticket discount, which sends
		// nothing, and return true.
		imprimirItemDescuentoTicket(descripcion, monto, null);
		return true;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal monto, String imputacion) {
		
		imprimirItemDescuentoTicket(descripcion, monto, null);
		return true;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
		
		boolean retval = true;
		// Each VAT rate is handled separately. Positive amounts go out as a bonus, negative
		// amounts as an adjustment for the absolute value, and zero amounts are skipped. The call
		// comes before "&& retval", so every rate is still sent after an earlier failure, and the
		// result is false if any one of them failed.
		for (BigDecimal alicuotaIVA : descuentosPorAlicuota.keySet()) {
			BigDecimal monto = descuentosPorAlicuota.get(alicuotaIVA);
			HasarImpresoraFiscalRG3561.CondicionesIVA iva = null;
			if (alicuotaIVA.compareTo(BigDecimal.ZERO) == 0) 
			{
				iva = HasarImpresoraFiscalRG3561.CondicionesIVA.EXENTO;
			}
			else
			{
				iva = HasarImpresoraFiscalRG3561.CondicionesIVA.GRAVADO;
			}

			if (monto.signum() > 0) {
	            // The rate decides exempt or taxed exactly as for items: zero means exempt,
	            // anything else means taxed.
	            retval = imprimirDescuentoGeneral(fixStringIF(descripcion), 
	            							  monto, 
	            							  iva, 
	            							  alicuotaIVA, 
	            							  "ImprimirAnticipoBonificacionEnvases") && retval;
	            }
			if (monto.signum() < 0) {
				retval = imprimirAjuste(fixStringIF(descripcion), monto.abs(), iva, alicuotaIVA, "ImprimirAjuste (positivo)") && retval;
				}
		}
		return retval;
	}

	/**
	 * Sends a bonus through ImprimirAnticipoBonificacionEnvases with no internal tax, no display,
	 * the stored price mode, an empty text and the VAT-bonus operation type. mensajeLog labels
	 * both the trace and the status check.
	 */
	private boolean imprimirDescuentoGeneral(String descripcion, BigDecimal monto, HasarImpresoraFiscalRG3561.CondicionesIVA iva, BigDecimal alicuotaIVA, String mensajeLog) {
		
		boolean retval = true;
    	try { 
            conectarH1000F();
            if (factulog) {
            	String[] params = new String[10];
            	params[0] = "Descripción     :"+ descripcion;
    	    	params[1] = "monto           :"+ monto.toString();
    	    	params[2] = "Condiciones IVA :"+ iva.toString();
            	params[3] = "Alicuota IVA    :"+ alicuotaIVA.toString();
            	params[4] = "Modo Imp.Int.   :"+ "Variable porcentual";
            	params[5] = "???             :"+ "0d";
            	params[6] = "Modo Display    :"+ "NO";
            	params[7] = "Modo Precio Cmp.:"+ modoPrecioComprobante.toString();
            	params[8] = "???             :"+ "''";
            	params[9] = "Tip.Op.Glob.IVA.:"+ "Bonificación IVA";
    	    	logMensajeIda(mensajeLog, params);
            }
            h1000f.ImprimirAnticipoBonificacionEnvases(descripcion, 
            										   monto, 
            										   iva, 
            										   alicuotaIVA, 
            										   HasarImpresoraFiscalRG3561.ModosDeImpuestosInternos.II_VARIABLE_PORCENTUAL, 
            										   BigDecimal.ZERO, 
            										   HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO, 
            										   modoPrecioComprobante, 
            										   "", 
            										   HasarImpresoraFiscalRG3561.TiposDeOperacionesGlobalesIVA.BONIFICACION_IVA);
           	retval = obtenerEstadoFiscal(h1000f, mensajeLog, false);
        } catch (HasarException e1) {
            e1.printStackTrace();
            retval = false;
    	} 
        return retval;
    }

    private boolean imprimirAjuste(String descripcion, BigDecimal monto, HasarImpresoraFiscalRG3561.CondicionesIVA iva, BigDecimal alicuotaIVA, String mensajeLog) {

    	// First tries the amount as a one-unit item at that price and rate. A positive adjustment
    	// is sent only when that item fails, and it always uses total price mode, whatever the
    	// stored mode is.
    	if (imprimirItemTicket(descripcion, BigDecimal.ONE, monto, alicuotaIVA)) {
    		return true;
    	}
    	
    	boolean retval = true;
    	try { 
            conectarH1000F();
            if (factulog) {
            	String[] params = new String[10];
            	params[0] = "Descripción     :"+ descripcion;
    	    	params[1] = "monto           :"+ monto.toString();
    	    	params[2] = "Modo Display    :"+ "NO";
            	params[3] = "Modo Precio Cmp.:"+ modoPrecioComprobante.toString();
            	params[4] = "Condiciones IVA :"+ iva.toString();
            	params[5] = "???             :"+ "";
            	params[6] = "Tipos Ajustes   :"+ "POSITIVO";
    	    	logMensajeIda(mensajeLog, params);
            }
            h1000f.ImprimirAjuste(descripcion, 
            		              monto,
            		              HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO, 
            		              HasarImpresoraFiscalRG3561.ModosDePrecio.MODO_PRECIO_TOTAL, 
            		              "", 
            		              HasarImpresoraFiscalRG3561.TiposDeAjustes.AJUSTE_POS);
           	retval = obtenerEstadoFiscal(h1000f, mensajeLog, false);
        } catch (HasarException e1) {
            e1.printStackTrace();
            retval = false;
    	} 
        return retval;
    }

    private boolean abrirComprobante(AbrirComprobante ac, HasarImpresoraFiscalRG3561.TiposComprobante tipoComprobante, int copias) {
        // Clears the pending copies first, so a failed open cannot leave the count from an earlier
        // document behind.
        setCanCopias(0);
    	
    	boolean retval = false;
    	conectarH1000F();
		try {
		    if (factulog) {
		    	String[] params = new String[2];
		    	params[0] = "Tipo Comprob. :"+ tipoComprobante.toString();
		    	params[1] = "Copias        :"+ Integer.valueOf(copias).toString();
		    	logMensajeIda("abrirComprobante", params);
		    }
			// The document number returned on opening is only printed; callers get the number from
			// cerrarComprobante instead.
			HasarImpresoraFiscalRG3561.RespuestaAbrirDocumento r = h1000f.AbrirDocumento(tipoComprobante);
			int nroComprobante = r.getNumeroComprobante();
            System.out.println("Nro. de comprobante: " + nroComprobante);
           	retval = obtenerEstadoFiscal(h1000f, "abrirComprobante", true);            
        } catch (HasarException e1) {
		    e1.printStackTrace();
		    // The error text is attached to the request when one is given.
		    // abrirNoFiscalNoHomologado passes null, so there is nowhere to attach it in that
		    // case.
		    if (ac != null) {
		        ac.setMensajeErrorImpresion("Abrir Comprobante:" + e1.getMessage().toString());  
		    }
		    if (factulog) logger.debug(e1.getMessage().toString());
           } 
		// Copies are remembered only after a clean open, for cerrarComprobante to read.
		if (retval) {
	        setCanCopias(copias);
		}
    	return retval;
	}

	@Override
	public boolean cancelarComprobanteAbierto() {
    	
    	// Returns false whether or not the cancel succeeds.
    	cancelar();
		return false;
	}

    @Override
    public void cancelar() {

    	conectarH1000F();
    	try { 
    		if (factulog) logMensajeIda("cancelar"); 
    		h1000f.Cancelar();
        	obtenerEstadoFiscal(h1000f, "cancelar", true);            
    	} catch (HasarException e1) {
    		e1.printStackTrace();
           } 
    }
    
    /**
     * The copias argument is replaced by getCanCopias, so the count comes from the last successful
     * open. For example, opening with 3 stores 3, and closing then asks CerrarDocumento for 2.
     * Every caller here passes a null email.
     */
    private String cerrarComprobante(int copias, String email) {
		
    	String nroComprobante = null;
    	conectarH1000F();
    	copias = getCanCopias();
     	try { 
			if (factulog) {
		    	String[] params = new String[2];
		    	params[0] = "Copias :"+ Integer.valueOf(copias).toString();
		    	params[1] = "email  :"+ email;
		    	logMensajeIda("cerrarComprobante", params);
		    }
			HasarImpresoraFiscalRG3561.RespuestaCerrarDocumento cd = h1000f.CerrarDocumento(copias, email);
         	// Returns the closing number as text only when the status check passes; otherwise the
         	// result is null.
         	if (obtenerEstadoFiscal(h1000f, "cerrarComprobante", true)) {
				Integer nro = cd.getNumeroComprobante();		  
          		nroComprobante = nro.toString();
            }
        } catch (HasarException e1) {
        	e1.printStackTrace();
           } 
     	// Copies and the open flag are reset whether or not the close succeeded. The connection
     	// object is kept, so the next conectarH1000F does not reconnect.
     	setCanCopias(0);
        abierto = false;
		return nroComprobante;
	}

	@Override
	public String obtenerPuntoVenta() {
		// A cached non-zero point of sale is formatted with the pattern "0000" without querying
		// the printer.
		if (getPuntoVenta().intValue() != 0) {
			return FiscalUtil.FormatNumber(getPuntoVenta().toString(), "0000");	
		} else {
	    	// This default is returned when the query fails or throws. It is not cached, so the
	    	// next call queries the printer again.
	    	String nroPos = "0001";
	    	conectarH1000F();
			try { 
				if (factulog) logMensajeIda("obtenerPuntoVenta");
				HasarImpresoraFiscalRG3561.RespuestaConsultarDatosInicializacion di = h1000f.ConsultarDatosInicializacion();
	         	if (obtenerEstadoFiscal(h1000f, "obtenerPuntoVenta", true)) {
					Integer nro = di.getNumeroPos();		  
					nroPos = nro.toString();
					// Cached only after a clean status check.
					setPuntoVenta(nro);
	            }
	        } catch (HasarException e1) {
	        	e1.printStackTrace();
	           } 
			catch (Exception e){
				
			}
			return FiscalUtil.FormatNumber(nroPos, "0000");	
		}
	}

	@Override
	public CierreFiscal emitirCierreFiscal(String tipoCierre) {
	 
	  	
		// Filled only by the Z and X branches. Any other closing type returns it empty, and so
		// does a closing command whose status check fails.
		CierreFiscal cf = new CierreFiscalHasar();
	  	
    	conectarH1000F();
    	if (factulog) {
	    	String[] params = new String[1];
	    	params[0] = "Tipo de Cierre :"+ tipoCierre;
	    	logMensajeIda("emitirCierreFiscal", params);
    	}
        try { 
        	// A null closing type throws NullPointerException here, and it is not caught.
        	if (tipoCierre.equalsIgnoreCase("Z")) {
        		// Closes the fiscal day with a Z report. Counts and totals come from the report;
        		// the last number for each document type comes from separate ConsultarEstado
        		// queries made after the closing.
        		HasarImpresoraFiscalRG3561.RespuestaCerrarJornadaFiscal rjf = h1000f.CerrarJornadaFiscal(HasarImpresoraFiscalRG3561.TipoReporte.REPORTE_Z);
        		if (obtenerEstadoFiscal(h1000f, "emitirCierreFiscal(Z)", true)) {
        			cf.setTipoCierre(tipoCierre);
        			cf.setNumeroComprobante(rjf.Z.getNumero());
        			// The date comes from the Z report and the time from the local clock, through
        			// obtenerFechaHora(Date).
        			Date fechaHora = obtenerFechaHora(rjf.Z.getFecha());
        			cf.setFechaComprobante(DateToCalendar(fechaHora));
        			// Comprobantes Tique-Factura, Notas de Crédito y Notas de Débito
        			cf.setCantidadDocumentosFiscalesCancelados(rjf.Z.getDF_CantidadCancelados());
        			cf.setCantidadDocumentosNoFiscalesHomologados(rjf.Z.getDNFH_CantidadEmitidos());
        			// The count of non-homologated non-fiscal documents comes from the GENERICO
        			// state, not from the Z report.
        			HasarImpresoraFiscalRG3561.RespuestaConsultarEstado rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.GENERICO);
        			int cantidadEmitidosComprobanteGenerico =  rc.getCantidadEmitidos();
        			cf.setCantidadDocumentosNoFiscalesNoHomologados(cantidadEmitidosComprobanteGenerico);
        			rc.getNumeroUltimoComprobante(); 
        			cf.setCantidadDocumentosTicket(rjf.Z.getDF_CantidadEmitidos());
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.FACTURA_A);
        			int cantidadEmitidosFacturasA =  rc.getCantidadEmitidos();
        			long ultimaFacturasA =  rc.getNumeroUltimoComprobante();
        			cf.setCantidadDocumentosFacturaA(cantidadEmitidosFacturasA);
        			cf.setUltimoNumeroFacturaA(ultimaFacturasA);
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE);
        			long ultimoNumeroTicket =  rc.getNumeroUltimoComprobante();
        			cf.setUltimoNumeroTicket(ultimoNumeroTicket);
        			// The report totals are doubles, and new BigDecimal(double) keeps their exact
        			// binary value; for example, 0.1 becomes
        			// 0.1000000000000000055511151231257827021181583404541015625.
        			cf.setMontoTotalDocumentosFiscales(new BigDecimal(rjf.Z.getDF_Total()));
        			cf.setMontoIVADocumentosFiscales(new BigDecimal(rjf.Z.getDF_TotalIVA()));
        			// Internal taxes and non-registered VAT are not read from the printer and are
        			// set to zero.
        			cf.setMontoImpuestosInternosDocumentosFiscales(BigDecimal.ZERO);
        			cf.setMontoPercepcionesDocumentosFiscales(new BigDecimal(rjf.Z.getDF_TotalTributos()));
        			cf.setMontoIVANoInscriptoDocumentosFiscales(BigDecimal.ZERO);
        			// Notas de Crédito
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_A);
        			long ultimoNumeroNotaCreditoA =  rc.getNumeroUltimoComprobante();
        			cf.setUltimoNotaCreditoA(ultimoNumeroNotaCreditoA);
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_B);
        			long ultimoNumeroNotaCreditoB =  rc.getNumeroUltimoComprobante();
        			cf.setUltimaNotaCreditoB(ultimoNumeroNotaCreditoB);
        			cf.setMontoNotaCredito(new BigDecimal(rjf.Z.getNC_Total()));
        			cf.setMontoIVANotaCredito(new BigDecimal(rjf.Z.getNC_TotalIVA()));
        			cf.setMontoPercepcionesNotaCredito(new BigDecimal(rjf.Z.getNC_TotalTributos()));
        			cf.setMontoImpuestosInternosNotaCredito(BigDecimal.ZERO);
        			// Full dump of the Z counters, written only when logging is on.
        			if (factulog) {
        				StringBuilder retstr = new StringBuilder();
        				retstr.append("-------------------------------------------\n");
        				retstr.append("Respuesta al mensaje: Cierre Fiscal Z -----\n");
        				retstr.append("-------------------------------------------\n");
        				retstr.append("Número = " + Integer.toString(rjf.Z.getNumero())+ "\n");
        				retstr.append("Fecha  = " + DateToCalendar(rjf.Z.getFecha()).toString()+ "\n");
        				retstr.append("Ticket/Factura - Cantidad emitidos   = " + Integer.toString(rjf.Z.getDF_CantidadEmitidos()) + "\n");
        				retstr.append("                 Cantidad cancelados = " + Integer.toString(rjf.Z.getDF_CantidadCancelados()) + "\n");
        				retstr.append("                 Importe  Total      = " + Double.toString(rjf.Z.getDF_Total()) + "\n");
        				retstr.append("                 Total    Gravado    = " + Double.toString(rjf.Z.getDF_TotalGravado()) + "\n");
        				retstr.append("                 Total    Exento     = " + Double.toString(rjf.Z.getDF_TotalExento()) + "\n");
        				retstr.append("                 Total NO Gravado    = " + Double.toString(rjf.Z.getDF_TotalNoGravado()) + "\n");
        				retstr.append("                 Total    Tributos   = " + Double.toString(rjf.Z.getDF_TotalTributos()) + "\n");
        				retstr.append("                 Total    IVA        = " + Double.toString(rjf.Z.getDF_TotalIVA()) + "\n");
        				retstr.append("Doc.No Fis.Hom.- Cantidad emitidos   = " + Integer.toString(rjf.Z.getDNFH_CantidadEmitidos()) + "\n");
        				retstr.append("                 Importe  Total      = " + Double.toString(rjf.Z.getDNFH_Total()) + "\n");
        				retstr.append("Notas Crédito  - Cantidad emitidas   = " + Integer.toString(rjf.Z.getNC_CantidadEmitidos()) + "\n"); 
        				retstr.append("                 Cantidad cancelados = " + Integer.toString(rjf.Z.getNC_CantidadCancelados()) + "\n"); 
        				retstr.append("                 Importe  Total      = " + Double.toString(rjf.Z.getNC_Total()) + "\n"); 
        				retstr.append("                 Total    Gravado    = " + Double.toString(rjf.Z.getNC_TotalGravado()) + "\n"); 
        				retstr.append("                 Total    Exento     = " + Double.toString(rjf.Z.getNC_TotalExento()) + "\n"); 
        				retstr.append("                 Total NO Gravado    = " + Double.toString(rjf.Z.getNC_TotalNoGravado()) + "\n"); 
        				retstr.append("                 Total    Tributos   = " + Double.toString(rjf.Z.getNC_TotalTributos()) + "\n"); 
        				retstr.append("                 Total    IVA        = " + Double.toString(rjf.Z.getNC_TotalIVA()) + "\n"); 
        				retstr.append("-------------------------------------------\n");
        				logger.debug(retstr.toString());
        			}
        			// The last B invoice number is queried after the log dump and is filled only
        			// on this successful path.
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.FACTURA_B);
        			long ultimaFacturasB =  rc.getNumeroUltimoComprobante();
        			cf.setUltNumeroFacturaB(ultimaFacturasB);
        		}
        	}
        	// An X report takes the cancelled count from the DETALLE_DE_VENTAS state query rather
        	// than from the report. It does not set the closing type, number or date on the
        	// result.
        	if (tipoCierre.equalsIgnoreCase("X")) {
        		HasarImpresoraFiscalRG3561.RespuestaCerrarJornadaFiscal rjf = h1000f.CerrarJornadaFiscal(HasarImpresoraFiscalRG3561.TipoReporte.REPORTE_X);
        		if (obtenerEstadoFiscal(h1000f, "emitirCierreFiscal(X)", true)) {
         			// Comprobantes Tique-Factura, Notas de Crédito y Notas de Débito
        			HasarImpresoraFiscalRG3561.RespuestaConsultarEstado rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.DETALLE_DE_VENTAS);
        			int cantidadCancelados =  rc.getCantidadCancelados();  
        			cf.setCantidadDocumentosFiscalesCancelados(cantidadCancelados);
        			cf.setCantidadDocumentosNoFiscalesHomologados(rjf.X.getDNFH_CantidadEmitidos());
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.GENERICO);
        			int cantidadEmitidosComprobanteGenerico =  rc.getCantidadEmitidos();
        			cf.setCantidadDocumentosNoFiscalesNoHomologados(cantidadEmitidosComprobanteGenerico);
        			rc.getNumeroUltimoComprobante(); 
        			cf.setCantidadDocumentosTicket(rjf.X.getDF_CantidadEmitidos());
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.FACTURA_A);
        			int cantidadEmitidosFacturasA =  rc.getCantidadEmitidos();
        			long ultimaFacturasA =  rc.getNumeroUltimoComprobante();
        			cf.setCantidadDocumentosFacturaA(cantidadEmitidosFacturasA);
        			cf.setUltimoNumeroFacturaA(ultimaFacturasA);
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE);
        			long ultimoNumeroTicket =  rc.getNumeroUltimoComprobante();
        			cf.setUltimoNumeroTicket(ultimoNumeroTicket);
        			cf.setMontoTotalDocumentosFiscales(new BigDecimal(rjf.X.getDF_Total()));
        			cf.setMontoIVADocumentosFiscales(new BigDecimal(rjf.X.getDF_TotalIVA()));
        			cf.setMontoImpuestosInternosDocumentosFiscales(BigDecimal.ZERO);
        			cf.setMontoPercepcionesDocumentosFiscales(new BigDecimal(rjf.X.getDF_TotalTributos()));
        			cf.setMontoIVANoInscriptoDocumentosFiscales(BigDecimal.ZERO);
        			// Notas de Crédito
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_A);
        			long ultimoNumeroNotaCreditoA =  rc.getNumeroUltimoComprobante();
        			cf.setUltimoNotaCreditoA(ultimoNumeroNotaCreditoA);
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_B);
        			long ultimoNumeroNotaCreditoB =  rc.getNumeroUltimoComprobante();
        			cf.setUltimaNotaCreditoB(ultimoNumeroNotaCreditoB);
        			cf.setMontoNotaCredito(new BigDecimal(rjf.X.getNC_Total()));
        			cf.setMontoIVANotaCredito(new BigDecimal(rjf.X.getNC_TotalIVA()));
        			cf.setMontoPercepcionesNotaCredito(new BigDecimal(rjf.X.getNC_TotalTributos()));
        			cf.setMontoImpuestosInternosNotaCredito(BigDecimal.ZERO);
        			if (factulog) {
        				StringBuilder retstr = new StringBuilder();
        				retstr.append("-------------------------------------------\n");
        				retstr.append("Respuesta al mensaje: Cierre Fiscal X -----\n");
        				retstr.append("-------------------------------------------\n");
        				retstr.append("Número = " + Integer.toString(rjf.X.getNumero())+ "\n");
        				retstr.append("Fecha  = " + DateToCalendar(rjf.X.getFechaCierre()).toString()+ "\n");
        				retstr.append("Ticket/Factura - Cantidad emitidos   = " + Integer.toString(rjf.X.getDF_CantidadEmitidos()) + "\n");
        				retstr.append("                 Importe  Total      = " + Double.toString(rjf.X.getDF_Total()) + "\n");
        				retstr.append("                 Total    Tributos   = " + Double.toString(rjf.X.getDF_TotalTributos()) + "\n");
        				retstr.append("                 Total    IVA        = " + Double.toString(rjf.X.getDF_TotalIVA()) + "\n");
        				retstr.append("Doc.No Fis.Hom.- Cantidad emitidos   = " + Integer.toString(rjf.X.getDNFH_CantidadEmitidos()) + "\n");
        				retstr.append("Notas Crédito  - Cantidad emitidas   = " + Integer.toString(rjf.X.getNC_CantidadEmitidos()) + "\n");
        				retstr.append("                 Importe  Total      = " + Double.toString(rjf.X.getNC_Total()) + "\n"); 
        				retstr.append("                 Total    Tributos   = " + Double.toString(rjf.X.getNC_TotalTributos()) + "\n"); 
        				retstr.append("                 Total    IVA        = " + Double.toString(rjf.X.getNC_TotalIVA()) + "\n"); 
        				retstr.append("-------------------------------------------\n");
        				logger.debug(retstr.toString());
        			}
        			rc = h1000f.ConsultarEstado(HasarImpresoraFiscalRG3561.TiposComprobante.FACTURA_B);
        			long ultimaFacturasB =  rc.getNumeroUltimoComprobante();
        			cf.setUltNumeroFacturaB(ultimaFacturasB);
          		}
        	}
		} catch (HasarException e1) {
			e1.printStackTrace();
           	// Errors are printed and logged, and the partly filled object is still returned.
           	logger.error(e1.getMessage(), e1);
		} 
    	return cf;
	}

	private Long obtenerUltNumeroFacturaB(String nroZeta) {

		long ultNumeroFacturaB = 0;
		try { 
			HasarImpresoraFiscalRG3561.RespuestaConsultarAcumuladosCierreZeta rtaAcuCierreZeta = h1000f.ConsultarAcumuladosCierreZeta(HasarImpresoraFiscalRG3561.TipoReporteZ.REPORTE_Z_NUMERO, nroZeta);
			if (rtaAcuCierreZeta.RegDF.getCodigoComprobante() == HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE_FACTURA_B ) {
				ultNumeroFacturaB = rtaAcuCierreZeta.RegDF.getNumeroFinal();
			}
	        HasarImpresoraFiscalRG3561.RespuestaContinuarConsultaAcumulados continuarConsultaAcumulados = h1000f.ContinuarConsultaAcumulados();
			while (continuarConsultaAcumulados.getRegistro() != HasarImpresoraFiscalRG3561.TiposDeRegistroInforme.REGISTRO_FINAL) {
				if (continuarConsultaAcumulados.RegDF.getCodigoComprobante() == HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE_FACTURA_B ) {
					ultNumeroFacturaB = continuarConsultaAcumulados.RegDF.getNumeroFinal();
				}
				continuarConsultaAcumulados = h1000f.ContinuarConsultaAcumulados();
	        }
	        
		} catch (HasarException e) {
			e.printStackTrace();
		}
		return ultNumeroFacturaB;

	}

	
	@Override	
    public CierreFiscal reimprimirCierreFiscal(String tipoCierre, boolean global, Calendar fechaDesde, Calendar fechaHasta, int comprobanteDesde, int comprobanteHasta) {
    	
    	conectarH1000F();
    	// Uses the discriminated audit report by default, and the global one only when global is
    	// true.
    	HasarImpresoraFiscalRG3561.TipoReporteAuditoria tipoReporteAuditoria = HasarImpresoraFiscalRG3561.TipoReporteAuditoria.REPORTE_AUDITORIA_DISCRIMINADO;
    	if (global) {
    		tipoReporteAuditoria = HasarImpresoraFiscalRG3561.TipoReporteAuditoria.REPORTE_AUDITORIA_GLOBAL; 
    	}
        try { 
        	// Only Z reprints are handled; any other type returns null.
        	if (tipoCierre.equalsIgnoreCase("Z")) {
        		
        		// A valid number range, with the start above zero and the end not below the start,
        		// takes priority. Otherwise the two calendars are converted through CalendarToDate
        		// and the reprint is requested by date.
        		if (comprobanteDesde > 0 && (comprobanteHasta >= comprobanteDesde)) {
        		    if (factulog) {
		    	        String[] params = new String[3];
		    	        params[0] = "Tipo de Reporte :"+ tipoReporteAuditoria.toString();
		    	        params[1] = "Cierre Desde    :"+ Integer.valueOf(comprobanteDesde).toString();
		    	        params[2] = "Cierre Hasta    :"+ Integer.valueOf(comprobanteHasta).toString();
		    	        logMensajeIda("reimprimirCierreFiscal", params);
            		}
        			h1000f.ReportarZetasPorNumeroZeta(comprobanteDesde, comprobanteHasta, tipoReporteAuditoria);
        		} else {
        		    if (factulog) {
		    	        String[] params = new String[3];
		    	        params[0] = "Tipo de Reporte :"+ tipoReporteAuditoria.toString();
		    	        params[1] = "Fecha Desde     :"+ fechaDesde.toString();
		    	        params[2] = "Fecha Hasta     :"+ fechaHasta.toString();
		    	        logMensajeIda("reimprimirCierreFiscal", params);
            		}
        			h1000f.ReportarZetasPorFecha(CalendarToDate(fechaDesde), CalendarToDate(fechaHasta), tipoReporteAuditoria);
        		}
        		// Once the printer took it, the reprint answers the last Z asked for (none by dates).
        		if (obtenerEstadoFiscal(h1000f, "reimprimirCierreFiscal(Z)", true)) {
        			CierreFiscal cf = new CierreFiscalHasar();
        			cf.setTipoCierre(tipoCierre);
        			// The number set is comprobanteHasta exactly as passed, on the date path as
        			// well as on the number path.
        			cf.setNumeroComprobante(comprobanteHasta);
        			return cf;
        		}
               }
		} catch (HasarException e1) {
			e1.printStackTrace();
           	logger.error(e1.getMessage(), e1);
		} 
    	return null;
    }

	@Override
	public boolean getImprimeTicketFactura() {
		return true;
	}
	
	@Override
	public boolean abrirFactura(AbrirComprobante ac, int copias) {

		// Customer data is loaded before the document opens. If that fails, no document is opened
		// and false is returned.
		boolean retval = imprimirCliente(ac);
		if (retval) {
			try {
				// A failure to attach the delivery note is printed and ignored. Its boolean result
				// is not checked either.
				imprimirRemito(ac);
			} catch (HasarException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		
		HasarImpresoraFiscalRG3561.TiposComprobante tipoComprobante = null;
		// Letters A, B, C and M, in any case, pick the matching invoice type. Anything else,
		// including null, opens a plain ticket.
		if ("A".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.FACTURA_A;
		} else if ("B".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.FACTURA_B;
		} else if ("C".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.FACTURA_C;
		} else if ("M".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.FACTURA_M;
	    } else {
			tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE;
		}
		return abrirComprobante(ac, tipoComprobante, copias);
	}

	@Override
	public boolean imprimirCliente(AbrirComprobante ac) {
		
		String nroDocumento = ac.getNroCUIT();
		if (StringUtils.isBlank(nroDocumento))
		{
			// A blank CUIT becomes "1", so the printer always receives a document number.
			nroDocumento = "1";
		}
		
    	// Must run before obtDomicilio. For a monotributo customer on an A invoice it rewrites the
    	// address fields on the request, and obtDomicilio reads them afterwards.
    	HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente responsabilidadIva = obtResponsabilidadIVA(ac);
		HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente tipoDocumento = obtTipoDocumento(ac);
    	String[] domicilio = obtDomicilio(ac);
		boolean retval = false;
    	conectarH1000F();
		try {
		    if (factulog) {
		    	String[] params = new String[8];
		    	params[0] = "Razón Social :"+ fixStringVacio(ac.getCodigoInterno()+"-"+ac.getRazonSocial());
		    	params[1] = "Documento    :"+ fixStringVacio(nroDocumento);
		    	params[2] = "Resp. IVA    :"+ responsabilidadIva;
		    	params[3] = "Tipoc Doc.   :"+ tipoDocumento;
		    	params[4] = "Domicilio    :"+ fixStringVacio(domicilio[0]);
		    	params[5] = "Datos Adic.1 :"+ fixStringVacio(domicilio[1]);
		    	params[6] = "Datos Adic.2 :"+ fixStringVacio(domicilio[2]);
		    	params[7] = "Datos Adic.3 :"+ fixStringVacio(domicilio[3]);
		    	logMensajeIda("imprimirCliente", params);
		    }
            // The name is sent as "code-company name"; for example, code 12 and name "X" give
            // "12-X". Only the first address line goes through fixStringVacio, so the other three
            // may be sent as null.
            h1000f.CargarDatosCliente(fixStringVacio(ac.getCodigoInterno()+"-"+ac.getRazonSocial()),
            		                  fixStringVacio(nroDocumento), 
            		                  responsabilidadIva, 
            		                  tipoDocumento, 
            		                  fixStringVacio(domicilio[0]), 
            		                  domicilio[1], 
            		                  domicilio[2], 
            		                  domicilio[3]);
        	// Checked with controlar false, so without logging the customer counts as loaded
        	// whenever CargarDatosCliente does not throw.
        	retval = obtenerEstadoFiscal(h1000f, "imprimirCliente", false);
        } catch (HasarException e1) {
		    e1.printStackTrace();
		} 
       	return retval;
	}

	/**
	 * Returns the last dash-separated part, or the input unchanged when there is no dash. For
	 * example, "0003-00001234" gives "00001234", which Integer.parseInt reads as 1234. "12-" gives
	 * "12" because split drops the empty trailing part.
	 */
	private String obtNumeroAsociado(String numeroAsociado) {
		String numero = numeroAsociado;
    	String delimiter = "-";
    	if (StringUtils.contains(numeroAsociado, delimiter)) {
    		String[] num = numeroAsociado.split(delimiter);
    		for (int i = 0; i < num.length; i++) {
    			numero = num[i];
    		}
    		return numero;
    	}
    	
    	return numero;
	}

	protected boolean imprimirFacturaAnulada(AbrirComprobante ac) throws HasarException {
		
		boolean retval = false;
    	// Taken from the part before the dash in the delivery-note number, or this printer's point
    	// of sale when there is none.
    	int centroEmision = obtenerCentroEmision(ac);
		
		HasarImpresoraFiscalRG3561.TiposComprobante tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE;
		// Matched by containment, checking A, B, C and M in that order, so the first of those
		// letters found in the text decides. No match keeps a plain ticket type.
		if (StringUtils.containsIgnoreCase(ac.getLetraDocumento(), "A")) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE_FACTURA_A;
		} else if (StringUtils.containsIgnoreCase(ac.getLetraDocumento(), "B")) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE_FACTURA_B;
		} else if (StringUtils.containsIgnoreCase(ac.getLetraDocumento(), "C")) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE_FACTURA_C;
		} else if (StringUtils.containsIgnoreCase(ac.getLetraDocumento(), "M")) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE_FACTURA_M;
		}
		// The first associated entry is attached only for a real number. A blank number or "s/r"
		// leaves the result false, and the second entry is then skipped as well.
		if (StringUtils.isNotBlank(ac.getNumeroRemito()) && !ac.getNumeroRemito().equalsIgnoreCase("s/r")) {
			// The number part must be numeric, or parseInt throws NumberFormatException, which
			// this method does not catch.
			int numeroFactura = Integer.parseInt(obtNumeroAsociado(ac.getNumeroRemito()));
	    	conectarH1000F();
		    if (factulog) {
		    	String[] params = new String[3];
		    	params[0] = "Tipo Comprobante:"+ tipoComprobante.toString();
		    	params[1] = "Centro emisión  :"+ Integer.valueOf(centroEmision).toString();
		    	params[2] = "Número factura  :"+ Integer.valueOf(numeroFactura).toString();
		    	logMensajeIda("imprimirFacturaAnulada", params);
		    }
			// The first associated entry uses the credited invoice's type, issuing point and
			// number. The status check after it always queries the printer.
			cargarDocumentoAsociado(1, tipoComprobante, centroEmision, numeroFactura);
        	retval = obtenerEstadoFiscal(h1000f, "imprimirFacturaAnulada", true);
		}
		// The second associated entry is tried only after the first succeeded, and its own result
		// becomes the return value. It reuses the issuing point taken from the first number.
		if (retval) {
			if (StringUtils.isNotBlank(ac.getNumeroRemitoLinea2())) {
				int numeroFactura = Integer.parseInt(obtNumeroAsociado(ac.getNumeroRemitoLinea2()));
				
				retval = false;
		    	conectarH1000F();
			    if (factulog) {
			    	String[] params = new String[3];
			    	params[0] = "Tipo Comprobante:"+ tipoComprobante.toString();
			    	params[1] = "Centro emisión  :"+ Integer.valueOf(centroEmision).toString();
			    	params[2] = "Número factura  :"+ Integer.valueOf(numeroFactura).toString();
			    	logMensajeIda("imprimirFacturaAnulada", params);
			    }
				cargarDocumentoAsociado(2, tipoComprobante, centroEmision, numeroFactura);
            	retval = obtenerEstadoFiscal(h1000f, "imprimirFacturaAnulada", true);
			}
		}
		return retval;
	}
	
	private void cargarDocumentoAsociado(int linea, HasarImpresoraFiscalRG3561.TiposComprobante tipoComprobante, int centroEmision, int numeroFactura) 
	{
        // The associated document is always dated with the current time.
        Date fechaFactura = new Date();
        try {
			h1000f.CargarDocumentoAsociado(linea, tipoComprobante, centroEmision, numeroFactura, fechaFactura);
		} catch (HasarException e) {
		    e.printStackTrace();
		}
	}

	protected boolean imprimirRemito(AbrirComprobante ac) throws HasarException {

		boolean retval = false;
    	// Delivery notes always use this printer's point of sale, parsed from the formatted text;
    	// for example, "0002" gives 2.
    	int centroEmision = Integer.parseInt(this.obtenerPuntoVenta());
		
		if (StringUtils.isNotBlank(ac.getNumeroRemito()) && !ac.getNumeroRemito().equalsIgnoreCase("s/r")) {
            conectarH1000F();
            // Only the part after the last dash is used as the delivery-note number, as in
            // imprimirFacturaAnulada.
            int numeroRemito = Integer.parseInt(obtNumeroAsociado(ac.getNumeroRemito()));
		    if (factulog) {
		    	String[] params = new String[3];
		    	params[0] = "Tipo Comprobante: Remito R";
		    	params[1] = "Centro emisión  :"+ Integer.valueOf(centroEmision).toString();
		    	params[2] = "Número factura  :"+ Integer.valueOf(numeroRemito).toString();
		    	logMensajeIda("imprimirRemito", params);
		    }
			cargarDocumentoAsociado(1, HasarImpresoraFiscalRG3561.TiposComprobante.REMITO_R, centroEmision, numeroRemito);
            retval = obtenerEstadoFiscal(h1000f, "imprimirRemito", true);
		}
    	if (retval) {
			if (StringUtils.isNotBlank(ac.getNumeroRemitoLinea2())) {
            	retval = false;
            	conectarH1000F();
			    if (factulog) {
			    	String[] params = new String[3];
			    	params[0] = "Tipo Comprobante: Remito R";
			    	params[1] = "Centro emisión  :"+ Integer.valueOf(centroEmision).toString();
			    	params[2] = "Número remito   :"+ ac.getNumeroRemitoLinea2();
			    	logMensajeIda("imprimirRemito", params);
			    }
       			// The second number is parsed whole, without splitting at a dash.
       			cargarDocumentoAsociado(2, HasarImpresoraFiscalRG3561.TiposComprobante.REMITO_R, centroEmision, Integer.parseInt(ac.getNumeroRemitoLinea2()));
            	retval = obtenerEstadoFiscal(h1000f, "imprimirRemito", true);
			}
		}
		return retval;
	}

	private HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente obtResponsabilidadIVA(AbrirComprobante ac) {

		HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente iva = null;		
		// Codes I, E, C, M and N map to the customer VAT categories, ignoring case. Any other code
		// becomes EVENTUAL, and a null code throws NullPointerException.
		if (ac.getResponsabilidadIVA().equalsIgnoreCase("I")) {
			iva = HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente.RESPONSABLE_INSCRIPTO;
		} else if (ac.getResponsabilidadIVA().equalsIgnoreCase("E")) {
			iva = HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente.RESPONSABLE_EXENTO;
			
		} else if (ac.getResponsabilidadIVA().equalsIgnoreCase("C")) {
			iva = HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente.CONSUMIDOR_FINAL;
		} else if (ac.getResponsabilidadIVA().equalsIgnoreCase("M")) {
		    iva = HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente.MONOTRIBUTO;
		    // On an A invoice, a monotributo customer is sent as registered. The fiscal address is
		    // replaced by a dash line when it equals the address, and the two extra lines carry
		    // fixed receiver notes. These writes change the request object itself.
		    if ("A".equalsIgnoreCase(ac.getLetraDocumento())) {
		        iva = HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente.RESPONSABLE_INSCRIPTO;
		        if (StringUtils.isNotBlank(ac.getDomicilio()) && StringUtils.isNotBlank(ac.getDomicilioFiscal()) && ac.getDomicilio().equalsIgnoreCase(ac.getDomicilioFiscal())) {
		            ac.setDomicilioFiscal("--------------------------------------------------");
		        }
		        ac.setDomicilioLinea2("Receptor del comprobante - Responsable Monotributo");
		        ac.setDomicilioLinea3("(Ref.:RG AFIP N° 5003/21, Titulo V)");
		    }
		} else if (ac.getResponsabilidadIVA().equalsIgnoreCase("N")) {
			iva = HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente.NO_CATEGORIZADO;
		} else {
			iva = HasarImpresoraFiscalRG3561.TiposDeResponsabilidadesCliente.EVENTUAL;
		}
		
		return iva;
	}

	private HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente obtTipoDocumento(AbrirComprobante ac) {

		HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente tipoDocumento = null;		
		// DU is sent as DNI. Unknown types become TIPO_NINGUNO, and a null type throws
		// NullPointerException.
		if (ac.getTipoDocumento().equalsIgnoreCase("CUIT")) {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_CUIT;
		} else 
		if (ac.getTipoDocumento().equalsIgnoreCase("CUIL")) {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_CUIL;
		} else 
		if (ac.getTipoDocumento().equalsIgnoreCase("LE")) {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_LE;
		} else
		if (ac.getTipoDocumento().equalsIgnoreCase("LC")) {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_LC;
		} else
		if (ac.getTipoDocumento().equalsIgnoreCase("DNI")) {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_DNI;
		}  else
		if (ac.getTipoDocumento().equalsIgnoreCase("DU")) {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_DNI;
		}  else
		if (ac.getTipoDocumento().equalsIgnoreCase("PA")) {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_PASAPORTE;
		} else
		if (ac.getTipoDocumento().equalsIgnoreCase("CI")) {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_CI;
		} else {
			tipoDocumento = HasarImpresoraFiscalRG3561.TiposDeDocumentoCliente.TIPO_NINGUNO;
		}
		
		return tipoDocumento;
	}

	private String[] obtDomicilio(AbrirComprobante ac) {
		String[] domicilio = new String[4];
		// Fills four slots and turns blank ones into null. Each slot is then cleared when it
		// equals, ignoring case, the slot above it, checked from the bottom up. For example, four
		// equal lines end as the first line followed by three nulls.
		domicilio[0] = StringUtils.isNotBlank(ac.getDomicilio())?ac.getDomicilio():null;
		domicilio[1] = StringUtils.isNotBlank(ac.getDomicilioFiscal())?ac.getDomicilioFiscal():null;
		domicilio[2] = StringUtils.isNotBlank(ac.getDomicilioLinea2())?ac.getDomicilioLinea2():null;
		domicilio[3] = StringUtils.isNotBlank(ac.getDomicilioLinea3())?ac.getDomicilioLinea3():null;
		if (StringUtils.isNotBlank(domicilio[3]) && StringUtils.isNotBlank(domicilio[2]) && domicilio[3].equalsIgnoreCase(domicilio[2]))
		{
			domicilio[3] = null;
		} 			
		if (StringUtils.isNotBlank(domicilio[2]) && StringUtils.isNotBlank(domicilio[1]) && domicilio[2].equalsIgnoreCase(domicilio[1]))
		{
			domicilio[2] = null;
		}
		if (StringUtils.isNotBlank(domicilio[1]) && StringUtils.isNotBlank(domicilio[0]) && domicilio[1].equalsIgnoreCase(domicilio[0])) 		 {
			domicilio[1] = null;
		}
		// An empty first slot becomes "." because it is sent as the main address.
		if (StringUtils.isBlank(domicilio[0])) domicilio[0] = ".";
		return domicilio;
	}

	@Override
	public String obtenerVendedorFactura(String nombreVendedor) {

		// A blank seller gives an empty string; otherwise the result is "Vendedor: " followed by
		// the name.
		if (StringUtils.isNotBlank(nombreVendedor)) {
			return "Vendedor: " + nombreVendedor;	
		}
		return "";
	}

	@Override
	public String obtenerVendedorFactura(String nombreVendedor, String nombreCajero) {

		StringBuilder textoVendedor = new StringBuilder();
		textoVendedor.append(this.obtenerVendedorFactura(nombreVendedor));
		// The cashier part starts with a space, so a blank seller with cashier "C" gives " Cajero:
		// C".
		if (StringUtils.isNotBlank(nombreCajero)) {
			textoVendedor.append(" Cajero: " + nombreCajero);
		}
		return textoVendedor.toString();
	}

	@Override
	public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, Valor cmp) {
    	
		boolean retval = false;
		HasarImpresoraFiscalRG3561.CondicionesIVA condicionIva = null;
		// Zero rate means exempt and any other rate means taxed, as for ticket items. A null rate
		// throws NullPointerException before the command is sent.
		if (alicuotaIva.compareTo(BigDecimal.ZERO) == 0)
		{
    		condicionIva = HasarImpresoraFiscalRG3561.CondicionesIVA.EXENTO;
		}
		else
		{
    		condicionIva = HasarImpresoraFiscalRG3561.CondicionesIVA.GRAVADO ;
		}				
    	conectarH1000F();
		try {
            if (factulog) {
		    	String[] params = new String[11];        
		    	params[0] = "Descripción     :"+ descripcion;        
        		params[1] = "Cantidad        :"+ cantidad.toString();
		    	params[2] = "Precio Unitario :"+ precioUnitario.toString();
		    	params[3] = "Condición IVA   :"+ condicionIva;
		    	params[4] = "Alícuota  IVA   :"+ alicuotaIva.toString();
        		params[5] = "Modo suma/resta :"+ '+';
        		params[6] = "Modo Imp.Int.   :"+ "Variable porcentual";
        		params[7] = "Imp. Imp.Int.   :"+ "0.00";
		    	params[8] = "Modo Display    :"+ "NO";
		    	params[9] = "Modo Precio Cmp.:"+ modoPrecioComprobante.toString();
		    	params[10] = "Unid.Referencia :"+ "1";
		    	logMensajeIda("imprimirItemFactura", params);
            }
            if (precioUnitario.compareTo(new BigDecimal("10000000.00")) >= 0) {
		    	System.out.println("PARAR!");
		    }
            // Sent with the same fixed arguments as ticket items, so invoices and tickets print
            // items the same way apart from the item flag.
            h1000f.ImprimirItem(fixStringIF(descripcion), 
            		            cantidad, 
            		            precioUnitario, 
            		            condicionIva, 
            		            alicuotaIva, 
            		            HasarImpresoraFiscalRG3561.ModosDeMonto.MODO_SUMA_MONTO, 
            		            HasarImpresoraFiscalRG3561.ModosDeImpuestosInternos.II_VARIABLE_PORCENTUAL, 
            		            BigDecimal.ZERO, 
            		            HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO, 
            		            modoPrecioComprobante, 
            		            1, 
            		            "7791234567890", 
            		            "A130", 
            		            HasarImpresoraFiscalRG3561.UnidadesMedida.UNIDAD);
        	retval = obtenerEstadoFiscal(h1000f, "imprimirItemFactura", false);
        	// The item flag is set after any call that did not throw, even when the status check
        	// returned false.
        	setUltOperacionVenta(true);
        } catch (HasarException e1) {
		    e1.printStackTrace();
        	retval = false;
		} 
        
		return retval;
	}

	@Override
	public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) 
	{		
		// The rate is dropped, and the two-argument discount with its item guard is used.
		return this.imprimirItemDescuentoFactura(descripcion, monto);
	}


	@Override
    public int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal descuentoItem, BigDecimal alicuotaIva, FacturaVenta fv) {
		int retval = -9990444;
		// A negative amount goes out as a "Recargo" item at its absolute value and the given rate.
		// Otherwise the discount path applies, which requires that an item was printed last.
		if (descuentoItem.compareTo(BigDecimal.ZERO) < 0) {
    		if (imprimirItemFactura("Recargo", BigDecimal.ONE, descuentoItem.abs(), alicuotaIva, fv)) {
    			return 999990999;
    		}
    		return retval;
		} else {
			return this.imprimirItemDescuentoFactura(textoDescuento, descuentoItem);
		}
	}
	
	@Override
    public int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal descuentoItem) {
		int retval = -9990444;
       	// Sends only right after an item. A second discount in a row returns -9990444 without
       	// sending anything, because a successful discount clears the flag.
       	if (isUltOperacionVenta()) { 
    	   conectarH1000F();
		   try {
		        if (factulog) {
			    	String[] params = new String[4];
			    	params[0] = "Descripción    :"+ textoDescuento;
			    	params[1] = "Descuento ítem :"+ descuentoItem.toString();
			    	params[2] = "Modo Display    :"+ "NO";
			    	params[3] = "Modo Precio Cmp.:"+ modoPrecioComprobante.toString();
			    	logMensajeIda("imprimirItemDescuentoFactura", params);
        		}
		        // Sends the absolute amount, so a negative amount that reaches this point is
		        // printed as a discount of the same size. The text does not pass through
		        // fixStringIF.
		        h1000f.ImprimirDescuentoItem(textoDescuento, 
            		 descuentoItem.abs(), 
            		 HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO,
            		 modoPrecioComprobante);
	           	retval = obtenerEstadoFiscal(h1000f, "imprimirItemDescuentoFactura", true)?999990999:-9990444;
	           	if (retval != -9990444)	{
	        		setUltOperacionVenta(false);
	        	}
	        } catch (HasarException e1) {
		        e1.printStackTrace();
	            retval = -9990444;
	           } 
       	}
        return retval;
	}

	@Override
    public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto, String letraFactura) {
		
		int retval = -9990444;
       	if (isUltOperacionVenta()) { 
       		// Negative amounts get the surcharge text from getTextoRecargoGral but are still sent
       		// as an item discount of the absolute amount.
       		if (monto.compareTo(BigDecimal.ZERO) < 0) {
       			descripcion = getTextoRecargoGral(descripcion);
       		}
       		conectarH1000F();
          	try { 
           		if (factulog) {
		        	String[] params = new String[4];
		        	params[0] = "Descripción    :" + descripcion;
		        	params[1] = "monto          :" + monto.abs().toString();
		        	params[2] = "Modo Display    :"+ "NO";
		
		        	params[3] = "Modo Precio Cmp.:"+ modoPrecioComprobante.toString();
		        	logMensajeIda("imprimirItemDescuentoFactura", params);
	        	}
  	            h1000f.ImprimirDescuentoItem(descripcion, 
	            		                     monto.abs(), 
	            		                     HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO,
	            		                     modoPrecioComprobante);
            	retval = obtenerEstadoFiscal(h1000f, "imprimirItemDescuentoFactura", true)?999990999:-9990444;
            	if (retval != -9990444)	{
        			setUltOperacionVenta(false);
        			}
	        } catch (HasarException e1) {
		        e1.printStackTrace();
	            retval = -9990444;
	           } 
       		}
        return retval;
	}
	@Override
	public boolean imprimirDescuentoGeneralFactura(String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
		boolean retval = true;
				
    	conectarH1000F();
		BigDecimal monto = BigDecimal.ZERO;
		// The result is overwritten for each rate, so the return value reflects only the last rate
		// processed. The item flag is cleared after each bonus call that did not throw.
		for (BigDecimal alicuotaIVA : descuentosPorAlicuota.keySet()) {
			
			monto = descuentosPorAlicuota.get(alicuotaIVA);

			HasarImpresoraFiscalRG3561.CondicionesIVA iva = null;
			if (alicuotaIVA.compareTo(BigDecimal.ZERO) == 0) 
			{
				iva = HasarImpresoraFiscalRG3561.CondicionesIVA.EXENTO;
			}
			else
			{
				iva = HasarImpresoraFiscalRG3561.CondicionesIVA.GRAVADO;
			}
			
			try { 
                if (factulog) {
                    String[] params = new String[10];
                    params[0] = "Descripción     :"+ descripcion;
                    params[1] = "monto           :"+ monto.abs().toString();
                    params[2] = "IVA             :"+ iva;
                    params[3] = "Alícuolta IVA   :"+ alicuotaIVA.toString();
                    params[4] = "Modo Imp.Int.   :"+ "Variable porcentual";
                    params[5] = "Imp. Imp.Int.   :"+ "0.00";
                    params[6] = "Modo Display    :"+ "NO";
                    params[7] = "Modo Precio Cmp.:"+ modoPrecioComprobante.toString();
                    params[8] = "???             :"+ "''";
                    params[9] = "Tip.Op.Glob.IVA.:"+ "Bonificación IVA";
                    logMensajeIda("imprimirDescuentoGeneralFactura", params);
                }
                h1000f.ImprimirAnticipoBonificacionEnvases(fixStringIF(descripcion), 
                		                            		   monto, 
                		                            		   iva, 
                		                            		   alicuotaIVA, 
                		                            		   HasarImpresoraFiscalRG3561.ModosDeImpuestosInternos.II_VARIABLE_PORCENTUAL, 
                		                            		   BigDecimal.ZERO, 
                		                            		   HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO, 
                		                            		   modoPrecioComprobante, 
                		                            		   "", 
                		                            		   HasarImpresoraFiscalRG3561.TiposDeOperacionesGlobalesIVA.BONIFICACION_IVA);
                retval = obtenerEstadoFiscal(h1000f, "imprimirDescuentoGeneralFactura", false);
                setUltOperacionVenta(false);
            } catch (HasarException e1) {
                e1.printStackTrace();
                retval = false;
            } 		
		}
	
        return retval;
    }

	@Override
	public boolean imprimirDescuentoGeneralFactura(String descripcion, BigDecimal monto, String imputacion) {
		
		// Delegates to the ticket overload with the imputation "b". That overload sends nothing
		// and returns true.
		return this.imprimirDescuentoGeneralTicket(descripcion, monto, "b");
	}

	@Override
	public boolean imprimirDescuentoGeneralFactura(String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion, String letraFactura) {
		
		boolean retval = true;

		BigDecimal monto = BigDecimal.ZERO;
		for (BigDecimal alicuotaIVA : descuentosPorAlicuota.keySet()) {
			
			monto = descuentosPorAlicuota.get(alicuotaIVA);

			HasarImpresoraFiscalRG3561.CondicionesIVA iva = null;
			if (alicuotaIVA.compareTo(BigDecimal.ZERO) == 0) 
			{
				iva = HasarImpresoraFiscalRG3561.CondicionesIVA.EXENTO;
			}
			else
			{
				iva = HasarImpresoraFiscalRG3561.CondicionesIVA.GRAVADO;
			}
			
		    conectarH1000F();
			try { 
                if (factulog) {
                    String[] params = new String[10];
                    params[0] = "Descripción     :"+ descripcion;
                    params[1] = "monto           :"+ monto.abs().toString();
                    params[2] = "IVA             :"+ iva;
                    params[3] = "Alícuolta IVA   :"+ alicuotaIVA.toString();
                    params[4] = "Modo Imp.Int.   :"+ "Variable porcentual";
                    params[5] = "???             :"+ "0d";
                    params[6] = "Modo Display    :"+ "NO";
                    params[7] = "Modo Precio Cmp.:"+ modoPrecioComprobante.toString();
                    params[8] = "???             :"+ "''";
                    params[9] = "Tip.Op.Glob.IVA.:"+ "Bonificación IVA";
                    logMensajeIda("imprimirDescuentoGeneralFactura", params);
                }
                
                // en este caso si es ajuste
                if (monto.signum()<0) {
    				retval = imprimirAjuste(fixStringIF(descripcion), monto.abs(), iva, alicuotaIVA, "ImprimirAjuste (positivo)");
				}
                if (monto.signum()>0) {
                	h1000f.ImprimirAnticipoBonificacionEnvases(fixStringIF(descripcion), 
						                            		   monto, 
						                            		   iva, 
						                            		   alicuotaIVA, 
						                            		   HasarImpresoraFiscalRG3561.ModosDeImpuestosInternos.II_VARIABLE_PORCENTUAL, 
						                            		   BigDecimal.ZERO, 
						                            		   HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO, 
						                            		   modoPrecioComprobante, 
						                            		   "", 
						                            		   HasarImpresoraFiscalRG3561.TiposDeOperacionesGlobalesIVA.BONIFICACION_IVA);
                }
                // Overwrites the imprimirAjuste result, and after the loop the value held is the
                // last rate's.
                retval = obtenerEstadoFiscal(h1000f, "imprimirDescuentoGeneralFactura", false);
            } catch (HasarException e1) {
                e1.printStackTrace();
                retval = false;
            } 		
		}
        return retval;
	}

	@Override
	public SubTotal subTotalizarFactura() {
		return null;
	}

	@Override
	public boolean imprimirFormaDePagoFactura(String descripcion, BigDecimal monto, Integer codigo) {
		
		return this.imprimirFormaDePagoTicket(descripcion, monto, codigo);
	}

	@Override
	public boolean imprimirTextoFiscalFactura(String texto, String lineaExtra1, String lineaExtra2, String lineaExtra3) {
		
		boolean retval = true;
    	// Nothing is printed when there is no main text, and false is returned.
    	if (StringUtils.isBlank(texto)) return false;
      	try { 
       			retval = imprimirTextoFiscal(texto);
       			if (!StringUtils.isBlank(lineaExtra3)) {
		       		retval = imprimirTextoFiscal(lineaExtra1);
		       		if (getCantidadTextosFiscales() <= 2) {
		       			this.imprimirItemFacturaFiscalNulo(lineaExtra2);
		       			retval = imprimirTextoFiscal(lineaExtra3);
		       			this.imprimirItemFacturaFiscalNulo("");
		       		} else {
		       			retval = imprimirTextoFiscal(lineaExtra2);
		       			this.imprimirItemFacturaFiscalNulo(lineaExtra3);
		       		}
			    } else {
			        if (!StringUtils.isBlank(lineaExtra2))  {
			            retval = imprimirTextoFiscal(lineaExtra1);
		       			this.imprimirItemFacturaFiscalNulo(lineaExtra2);
			        } else {
			        	if (!StringUtils.isBlank(lineaExtra1))
			        	{
			        		this.imprimirItemFacturaFiscalNulo(lineaExtra1);
			        	}
			        	else
			        	{
			        		this.imprimirItemFacturaFiscalNulo("");
			        	}
			        }
			    }
	        } catch (Exception e) {
	           	logger.error(e.getMessage(), e);
	        } 
    	return retval;
	}

	@Override
	public boolean imprimirItemFacturaFiscalNulo(String texto) {
		
		// The item's own result is ignored, and true is returned.
		this.imprimirItemFiscalNulo(texto);
		return true;
	}

	@Override
	public String cerrarFactura(String letraDocumento, int copias, BigDecimal totalPagos) {
	
		return cerrarComprobante(copias, null);
	}

	@Override
	public boolean imprimirTextoFiscalFactura(Vector<String> textos) {
		
		// Walks the vector in groups of four, padding missing positions with "". For example, six
		// entries give one full group and a second group of entries 4 and 5 plus two blanks. The
		// loop stops at the first group that fails, which includes any group with blank main text.
		for (int i = 0; i < textos.size(); i +=4) {
			String texto;
			String lineaExtra1;
			String lineaExtra2;
			String lineaExtra3;
			
			texto = textos.size() >= i + 1 ? textos.get(i) : "";
			lineaExtra1 = textos.size() >= i + 2 ? textos.get(i + 1) : "";
			lineaExtra2 = textos.size() >= i + 3 ? textos.get(i + 2) : "";
			lineaExtra3 = textos.size() >= i + 4 ? textos.get(i + 3) : "";
			
			if (lineaExtra2 == null) lineaExtra2 = "";
			if (lineaExtra3 == null) lineaExtra3 = "";

			if (!imprimirTextoFiscalFactura(texto, lineaExtra1, lineaExtra2, lineaExtra3)) {
				return false;
	     	}
		}
		return true;
	}

	@Override
	public boolean getImprimeNotaCredito() {

		return true;
	}

	@Override	
	public boolean abrirNotaCredito(AbrirComprobante ac, int copias) {
				    
		// A credit note loads the customer first, then the invoice being credited as an associated
		// document. A failure at that second step is printed, and the note still opens.
		boolean retval = this.imprimirCliente(ac);
		if (retval) {
			try {
				this.imprimirFacturaAnulada(ac);
			} catch (HasarException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}

		HasarImpresoraFiscalRG3561.TiposComprobante tipoComprobante = null;
		// Unknown or missing letters open a B credit note.
		if ("A".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_A;
		} else if ("B".equalsIgnoreCase(ac.getLetraDocumento())) {
		        tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_B;
		        } else if ("C".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_C;
		} else if ("M".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_M;
	    } else {
		        tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_CREDITO_B;
	    }
		
		return this.abrirComprobante(ac, tipoComprobante, copias);
	}

	@Override
	public boolean imprimirItemNotaCredito(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraComprobante)
	{
		// Credit-note lines use the ticket item command and count as items for the item-discount
		// guard.
		if (this.imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva)) {
			setUltOperacionVenta(true);
			return true;
		}

		return false;
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
		
		if (this.imprimirItemDescuentoTicket(descripcion, monto, alicuotaIva) == 999990999) {
			return true;
		}
		return false;
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal monto) {
		
		if (this.imprimirItemDescuentoTicket(descripcion, monto, null) == 999990999) {
			return true;
		}
		return false;
	}

	@Override
	public SubTotal subTotalizarNotaCredito() {
		return null;
	}

	@Override
	public boolean imprimirFormaDePagoNotaCredito(String descripcion, BigDecimal monto, Integer codigo) {
		
		// Always returns true; the payment's own result is ignored.
		this.imprimirFormaDePagoTicket(descripcion, monto, codigo);
		return true;
	}

	@Override
	public String cerrarNotaCredito(String letraDocumento, int copias, BigDecimal totalPagos) {
	
		return cerrarComprobante(copias, null);
	}

	@Override	
	public boolean abrirNotaDebito(AbrirComprobante ac, int copias) {
	    	
		// Debit notes attach delivery notes, as invoices do, rather than a credited invoice.
		// Unknown letters open a B debit note.
		boolean retval = this.imprimirCliente(ac);
		if (retval) {
			try {
				this.imprimirRemito(ac);
			} catch (HasarException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		
		HasarImpresoraFiscalRG3561.TiposComprobante tipoComprobante = null;
		if ("A".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_DEBITO_A;
		} else if ("B".equalsIgnoreCase(ac.getLetraDocumento())) {
		        tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_DEBITO_B;
		        } else if ("C".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_DEBITO_C;
		} else if ("M".equalsIgnoreCase(ac.getLetraDocumento())) {
		    tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_DEBITO_M;
	    } else {
		        tipoComprobante = HasarImpresoraFiscalRG3561.TiposComprobante.NOTA_DE_DEBITO_B;
	    }
    	
    	return this.abrirComprobante(ac, tipoComprobante, copias);
	}

	@Override
	public boolean imprimirPercepciones(BigDecimal monto) {
		
		boolean retval = true;
    	conectarH1000F();
    	try { 
            if (factulog) {
		    	String[] params = new String[3];
		    	params[0] = "Tipo Tributo : Percepción II.BB.";
		    	params[1] = "Descripción  : Percepciones II.BB.";
		    	params[2] = "monto           :"+ monto.toString();
		    	logMensajeIda("imprimirPercepciones", params);
            }
            // Sends a gross-income perception with zero as the first amount argument and the given
            // amount as the second.
            h1000f.ImprimirOtrosTributos(HasarImpresoraFiscalRG3561.TiposTributos.PERCEPCION_IIBB, 
            							 "Percepciones II.BB.", 
            							 BigDecimal.ZERO, 
            							 monto);
          	retval = obtenerEstadoFiscal(h1000f, "imprimirPercepciones", false);
        } catch (HasarException e1) {
            e1.printStackTrace();
            retval = false;
		} 
    	return retval;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologado() {
		return false;
	}

	@Override
	public boolean abrirNoFiscalNoHomologado() {
		// Non-fiscal documents open as GENERICO with no request object and one copy; the matching
		// close uses the stored copy count.
		return this.abrirComprobante(null, HasarImpresoraFiscalRG3561.TiposComprobante.GENERICO, 1);
	}

	@Override
	public String cerrarNoFiscalNoHomologado() {
		return this.cerrarComprobante(1, null);
	}

	@Override
	public boolean imprimirTextoNoFiscal(String textoNoFiscal) {
		
		boolean retval = true;
    	conectarH1000F();
		try {
            if (factulog) {
		    	String[] params = new String[2];
		    	params[0] = "Texto  :"+ textoNoFiscal;
		    	params[1] = "Modo Display    :"+ "NO";
            	logMensajeIda("imprimirTextoNoFiscal", params);
            }
			// Generic text is sent with default attributes and does not pass through fixStringIF.
			h1000f.ImprimirTextoGenerico(new Hasar_Funcs.AtributosDeTexto(), 
										 textoNoFiscal, 
										 HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO);
		    retval = obtenerEstadoFiscal(h1000f, "imprimirTextoNoFiscal", false);
        } catch (HasarException e1) {
			e1.printStackTrace();
			retval = false;
		}         		
		
		return retval;
	}

	@Override
	public int getCantidadCaracteresTextoNoFiscal() {
		// Character limits reported to callers: 48 for non-fiscal text, payments, fiscal text and
		// items, and 64 for header and trailer lines.
		return 48;
	}

	@Override
	public String obtTextoExpandido(String texto) {
		
		return texto;
	}

	@Override
	public int getCantidadCaracteresFormaPago() {
		return 48;
	}

	@Override
	public int getCantidadCaracteresTextoFiscal() {
		return 48;
	}

	@Override
	public int getCantidadCaracteresItemFiscal40() {
		return 48;
	}

	@Override
	public int getcantidadFormasPago() {
		// Reports to callers a limit of 5 payments per document; the next method reports 2
		// discounts.
		return 5;
	}

	@Override
	public int getcantidadDescuentosComprobantes() {
		return 2;
	}

	@Override
	public String obtenerImporteAbonar(BigDecimal importeAbonar) {
		
		StringBuilder texto = new StringBuilder();
		
		// Zero or more reads "ABONA CON" and a negative amount reads "SE DEVUELVE", followed by "
		// $ " and the absolute amount. StringUtils.center pads to 20 only when the text is shorter
		// and returns longer text unchanged.
		if(importeAbonar.compareTo(BigDecimal.ZERO) >= 0) {
			texto.append("ABONA CON");
		} else {
			texto.append("SE DEVUELVE");
		}
		
		texto.append(" $ " + FiscalUtil.FormatNumber(importeAbonar.abs()));
		return StringUtils.center(texto.toString(), 20);
	}

	@Override
	public void imprimirPrecioFinalItemFactura(String precioFinal) {
		return;
	}

	@Override
	public boolean getImprimeSubTotalTicketFactura() {
		return false;
	}

	@Override
	public String obtenerTipoDocumento(String tipoDocumento) {
		return tipoDocumento;
	}
	
	@Override
	public boolean borrarCodigoBarras(String tipoCodigoBarra) {
		
		return false;
	}

	@Override
	public boolean cargarCodigoBarras(String tipoCodigoBarra, Object codigoBarra) {
				
		 HasarImpresoraFiscalRG3561.TiposDeCodigoDeBarras tipoCodigo = null;
		 // Codes "1" to "4" select EAN13, EAN8, UPCA and I2OF5 respectively; any other code leaves
		 // the type null.
		 if (tipoCodigoBarra.equals("1")) {
			 tipoCodigo = HasarImpresoraFiscalRG3561.TiposDeCodigoDeBarras.CODIGO_TIPO_EAN13;
		 } else if (tipoCodigoBarra.equals("2")) {
			 tipoCodigo = HasarImpresoraFiscalRG3561.TiposDeCodigoDeBarras.CODIGO_TIPO_EAN8;
		 } else if (tipoCodigoBarra.equals("4")) {
			 tipoCodigo = HasarImpresoraFiscalRG3561.TiposDeCodigoDeBarras.CODIGO_TIPO_I2OF5;
		 } else if (tipoCodigoBarra.equals("3")) {
			 tipoCodigo = HasarImpresoraFiscalRG3561.TiposDeCodigoDeBarras.CODIGO_TIPO_UPCA;
		 }
		 
		 boolean retval = true;
         
         conectarH1000F();
 		try {

 			String formato = getFormatoCodBar(tipoCodigoBarra);
        	// The value is formatted with the pattern that getFormatoCodBar returns for the type
        	// code. It is then printed with both the bars and the digits.
        	String codigo = FiscalUtil.FormatNumber(codigoBarra.toString(),formato);
        	
 	        HasarImpresoraFiscalRG3561.ImpresionNumeroCodigoDeBarras impresionNumero = HasarImpresoraFiscalRG3561.ImpresionNumeroCodigoDeBarras.IMPRIME_NUMEROS_CODIGO;
 	        HasarImpresoraFiscalRG3561.ImpresionCodigoDeBarras impresionCodigo = HasarImpresoraFiscalRG3561.ImpresionCodigoDeBarras.IMPRIME_CODIGO;
 		    if (factulog) {
 		    	String[] params = new String[4];
 		    	params[0] = "Tipo          :"+ tipoCodigo.toString();        
 		    	params[1] = "Código        :"+ codigo;
 		    	params[2] = "Imprime Número:"+ impresionNumero.toString();
 		    	params[3] = "Imprime Código:"+ impresionCodigo.toString();
 		    	logMensajeIda("cargarCodigoBarras", params);
 		    }

            h1000f.CargarCodigoBarras(tipoCodigo, codigo, impresionNumero, impresionCodigo);
 	
            retval = obtenerEstadoFiscal(h1000f, "cargarCodigoBarras", false);
 		} catch (HasarException e1) {
			e1.printStackTrace();
			retval = false;
		} 
         
 		return retval;
 	}

	public static void setUltOperacionVenta(boolean ultOperacionVenta) {
		ControladorFiscalHasar1000F.ultOperacionVenta = ultOperacionVenta;
	}

	public static boolean isUltOperacionVenta() {
		return ultOperacionVenta;
	}

	
	@Override
	public CierreFiscal armarInformeAfip(Impresion impresion, String tipoCierre, boolean global, Calendar fechaDesde, Calendar fechaHasta, int cierreDesde, int cierreHasta) {

		String carpetaImpresiones = null;
     
        String nombreArchivo = "";
        try {
			// The output folder comes from the device stored by the constructor, with the file
			// separator appended.
			carpetaImpresiones = dispositivoImpresoraFiscal.getCarpetaImpresiones() + File.separator;
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        if (StringUtils.isBlank(carpetaImpresiones)) {
        	carpetaImpresiones = "";
		}
        
    	Date fechaIni = null;
		Date fechaFin = null;
		
		// A number range needs both ends above zero and the end not below the start; otherwise the
		// two calendars supply the dates.
		if (cierreDesde > 0 && (cierreHasta > 0) && (cierreHasta >= cierreDesde)) {
			String numDesde = Integer.toString(cierreDesde);
			String numHasta = Integer.toString(cierreHasta);
			nombreArchivo = numDesde + '-' + numHasta;
		    if (factulog) {
		    	String[] params = new String[4];
		    	params[0] = "Tipo de Cierre :"+ tipoCierre;
		    	params[1] = "Es global ?    :"+ (Boolean.valueOf(global)).toString();
		    	params[2] = "Número Desde   :"+ numDesde;
		    	params[3] = "Número Hasta   :"+ numHasta;
		    	logMensajeIda("armarInformeAfip", params);
		    }
			// The audit file is named from the range; for example, closings 10 to 12 give
			// "ReporteAuditoriaNumero10-12.pem". The printer is then asked for the dates those
			// closings cover.
			this.crearReporteAuditoriaZporNumero(numDesde, numHasta, carpetaImpresiones + "ReporteAuditoriaNumero" + nombreArchivo + ".pem");
			HasarImpresoraFiscalRG3561.RespuestaObtenerRangoFechasPorZetas fechas = null;
	        try {
	        	fechas = h1000f.ObtenerRangoFechasPorZetas(cierreDesde, cierreHasta);
	        } catch (HasarException e) {
	        	e.printStackTrace();
	        }
	        // If that query fails, both dates stay null, and the complete and memory reports below
	        // are skipped.
	        fechaIni = fechas != null ? fechas.getFechaInicial() : null;
	        fechaFin = fechas != null ? fechas.getFechaFinal() : null;
		}
		else {
	        fechaIni = fechaDesde.getTime();
	        fechaFin = fechaHasta.getTime();
	        // Both dates are formatted as yyMMdd and used for the file names and for the audit
	        // request itself.
	        DateFormat fechaHora = new SimpleDateFormat("yyMMdd");
	        String fecDesde = fechaHora.format(fechaIni);
	        String fecHasta = fechaHora.format(fechaFin);
	        nombreArchivo = fecDesde + '-' + fecHasta;
		    if (factulog) {
		    	String[] params = new String[4];
		    	params[0] = "Tipo de Cierre :"+ tipoCierre;
		    	params[1] = "Es global ?    :"+ (Boolean.valueOf(global)).toString();
		    	params[2] = "Fecha  Desde   :"+ fecDesde;
		    	params[3] = "Fecha  Hasta   :"+ fecHasta;
		    	logMensajeIda("armarInformeAfip", params);
		    }
			this.crearReporteAuditoriaZporFecha(fecDesde, fecHasta, carpetaImpresiones + "ReporteAuditoriaFecha" + nombreArchivo + ".pem");
		}

		// The file name kept on the result has no folder, while the report files are written into
		// the folder.
		String fileName = "ReporteCompletoAFIP" + nombreArchivo + ".pem";
		
        CierreFiscalHasar cfh = new CierreFiscalHasar();
        
        cfh.setInformeDDJJFileName(fileName);
        
        // The complete report fills the returned object with its name and bytes; the memory report
        // only writes a file.
        if (fechaFin != null) {
        	cfh = this.crearReporteAfipCompleto(cfh, fechaIni, fechaFin, carpetaImpresiones + "ReporteCompletoAFIP" + nombreArchivo + ".pem");
        	crearReporteMemoriaFiscal(fechaIni, fechaFin, carpetaImpresiones + "ReporteMemoriaFiscal" + nombreArchivo + ".pem");
        }
        
		return cfh;
	}
	
	/**
	 * Streams the report block by block. The first block's text is written and also stored as the
	 * report name. Each following block is written until one marked BLOQUE_FINAL, which is written
	 * as well. Every block also goes into an in-memory list that becomes the result's byte array.
	 * String.getBytes uses the platform default charset.
	 */
	private CierreFiscalHasar crearReporteAfipCompleto(CierreFiscalHasar cfh, Date fechaIni, Date fechaFin, String fileName) {
		
		try 
        {
	    	conectarH1000F();
	        Vector<Byte> res = new Vector<Byte>();
	        
	        try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
	            String strFileName = null;
	            HasarImpresoraFiscalRG3561.RespuestaObtenerPrimerBloqueReporteElectronico rba = h1000f.ObtenerPrimerBloqueReporteElectronico(fechaIni, fechaFin, HasarImpresoraFiscalRG3561.TiposReporteAFIP.REPORTE_AFIP_COMPLETO);
                strFileName = rba.getInformacion();
                cfh.setInformeDDJJName(strFileName);
                byte[] chunk = strFileName.getBytes();
                outputStream.write(chunk);
                res.addAll(VektorUtila.fromArray(chunk));
                chunk = null;
                HasarImpresoraFiscalRG3561.RespuestaObtenerSiguienteBloqueReporteElectronico ros = null;
                HasarImpresoraFiscalRG3561.IdentificadorBloque registro;
				do {
                    ros = h1000f.ObtenerSiguienteBloqueReporteElectronico();
                    strFileName = ros.getInformacion();
                    chunk = strFileName.getBytes();
                    outputStream.write(chunk);
                    res.addAll(VektorUtila.fromArray(chunk));
                    registro = ros.getRegistro();
                    ros.getRegistro();
                } while (registro != HasarImpresoraFiscalRG3561.IdentificadorBloque.BLOQUE_FINAL);
	        }
	        catch (FileNotFoundException ex) 
	        {
	        }
	        catch (IOException ex) 
	        {
	        }

			// The status check runs after the file is closed, and its result is not used.
			obtenerEstadoFiscal(h1000f, "crearReporteAfipCompleto", true);
			// The bytes collected in memory are stored even when writing to the file failed
			// partway.
			cfh.setInformeDDJJBytes(ArrayUtils.toPrimitive(res.toArray(new Byte[res.size()]))); 
		} catch (HasarException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return cfh;
	}

	/**
	 * Downloads the fiscal-memory report the same way, but only into a file. A failure on any
	 * following block stops the loop and keeps what was already written.
	 */
	private void crearReporteMemoriaFiscal(Date fechaIni, Date fechaFin, String fileName) {
		
        try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
	    	conectarH1000F();
            String strFileName = null;
            HasarImpresoraFiscalRG3561.RespuestaObtenerPrimerBloqueReporteElectronico rba = null;
            try
            {
            	rba = h1000f.ObtenerPrimerBloqueReporteElectronico(fechaIni, fechaFin, HasarImpresoraFiscalRG3561.TiposReporteAFIP.REPORTE_AFIP_MEMORIA_FISCAL);
            }
            catch (HasarException e)
            {
            	e.printStackTrace();
            }
            strFileName = rba.getInformacion();
            outputStream.write(strFileName.getBytes());
            HasarImpresoraFiscalRG3561.RespuestaObtenerSiguienteBloqueReporteElectronico ros = null;
            HasarImpresoraFiscalRG3561.IdentificadorBloque registro;
			do {
				try {
					ros = h1000f.ObtenerSiguienteBloqueReporteElectronico();
				} catch (HasarException e) {
					e.printStackTrace();
					break;
				}
                strFileName = ros.getInformacion();
                outputStream.write(strFileName.getBytes());
                registro = ros.getRegistro();
                ros.getRegistro();
            } while (registro != HasarImpresoraFiscalRG3561.IdentificadorBloque.BLOQUE_FINAL);
        }
        catch (FileNotFoundException ex) 
        {
	        System.out.println("No está disponible el archivo: "  + fileName);
        }
        catch (IOException ex) 
        {
	        System.out.println("Error de lectura: "  + fileName);
        }
        catch (Exception e)
        {
	        System.out.println("Ocurrió algún error: " + e.getMessage());
        }

		obtenerEstadoFiscal(h1000f, "crearReporteMemoriaFiscal", true);
	}

	/**
	 * Downloads the compressed, single-XML audit report for a range of closing numbers into a
	 * file. If the first block fails, the method returns before the final status check and the
	 * file stays as created.
	 */
	private void crearReporteAuditoriaZporNumero(String desde, String hasta, String fileName) {
		
        try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
	    	conectarH1000F();
            String strFileName = null;
            HasarImpresoraFiscalRG3561.RespuestaObtenerPrimerBloqueAuditoria rba = null;
            try
            {
            	rba = h1000f.ObtenerPrimerBloqueAuditoria(desde, hasta, HasarImpresoraFiscalRG3561.TipoReporteZ.REPORTE_Z_NUMERO, HasarImpresoraFiscalRG3561.CompresionDeInformacion.COMPRIME, HasarImpresoraFiscalRG3561.XMLsPorBajada.XML_UNICO);
            }
            catch (HasarException e)
            {
            	e.printStackTrace();
            	return;
            }
            strFileName = rba.getInformacion();
            outputStream.write(strFileName.getBytes());
            HasarImpresoraFiscalRG3561.RespuestaObtenerSiguienteBloqueAuditoria ros = null;
            HasarImpresoraFiscalRG3561.IdentificadorBloque registro;
			do {
				try {
					ros = h1000f.ObtenerSiguienteBloqueAuditoria();
				} catch (HasarException e) {
					e.printStackTrace();
					break;
				}
                strFileName = ros.getInformacion();
                outputStream.write(strFileName.getBytes());
                registro = ros.getRegistro();
                ros.getRegistro();
            } while (registro != HasarImpresoraFiscalRG3561.IdentificadorBloque.BLOQUE_FINAL);
        }
        catch (FileNotFoundException ex) 
        {
        }
        catch (IOException ex) 
        {
        }

		obtenerEstadoFiscal(h1000f, "crearReporteAuditoriaZporNumero", true);
	}
	
	/**
	 * Same download as by number, with the range given as yyMMdd dates.
	 */
	private void crearReporteAuditoriaZporFecha(String desde, String hasta, String fileName) {
		
        try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
	    	conectarH1000F();
            String strFileName = null;
            HasarImpresoraFiscalRG3561.RespuestaObtenerPrimerBloqueAuditoria rba = null;
            try
            {
            	rba = h1000f.ObtenerPrimerBloqueAuditoria(desde, hasta, HasarImpresoraFiscalRG3561.TipoReporteZ.REPORTE_Z_FECHA, HasarImpresoraFiscalRG3561.CompresionDeInformacion.COMPRIME, HasarImpresoraFiscalRG3561.XMLsPorBajada.XML_UNICO);
            }
            catch (HasarException e)
            {
            	e.printStackTrace();
            	return;
            }
            strFileName = rba.getInformacion();
            outputStream.write(strFileName.getBytes());
            HasarImpresoraFiscalRG3561.RespuestaObtenerSiguienteBloqueAuditoria ros = null;
            HasarImpresoraFiscalRG3561.IdentificadorBloque registro;
			do {
				try {
					ros = h1000f.ObtenerSiguienteBloqueAuditoria();
				} catch (HasarException e) {
					e.printStackTrace();
					break;
				}
                strFileName = ros.getInformacion();
                outputStream.write(strFileName.getBytes());
                registro = ros.getRegistro();
                ros.getRegistro();
            } while (registro != HasarImpresoraFiscalRG3561.IdentificadorBloque.BLOQUE_FINAL);
        }
        catch (FileNotFoundException ex) 
        {
        }
        catch (IOException ex) 
        {
        }

		obtenerEstadoFiscal(h1000f, "crearReporteAuditoriaZporFecha", true);
	}	
	
    /**
     * Traces the command name as a framed debug block.
     */
    private void logMensajeIda(String msjEnviado) {
    	StringBuilder retstr = new StringBuilder();
   		retstr.append("-------------------------------------------\n");
		retstr.append("Mensaje enviado : " + msjEnviado + "---\n");
		retstr.append("-------------------------------------------\n");
		logger.debug(retstr.toString());
    }
    
    /**
     * Writes each non-blank parameter on its own line inside a framed debug block.
     */
    private void logMensajeIda(String msjEnviado, String[] parametros) {
    	StringBuilder retstr = new StringBuilder();
   		retstr.append("-------------------------------------------\n");
		retstr.append("Parámetros --------------------------------\n");
		for (int i = 0; i < parametros.length; i++) {
		    if (StringUtils.isNotBlank(parametros[i])) {
		        retstr.append(parametros[i] + "\n");
		    }
		}
		retstr.append("-------------------------------------------\n");
		logger.debug(retstr.toString());
    }
    
	/**
	 * Reads the printer's last fiscal status and returns false when any of the eight error flags
	 * is set or the query throws, including on a null connection. When logging is off and
	 * controlar is false, it reads nothing and returns true. That is why commands checked with
	 * false succeed whenever they do not throw. The parameter shadows the shared field of the same
	 * name.
	 */
	private boolean obtenerEstadoFiscal(HasarImpresoraFiscalRG3561 h1000f, String msjEnviado, boolean controlar) {
	    	
    	boolean retval = true;
    	if (factulog || controlar) {
 	    	StringBuilder err = new StringBuilder();
        	try {
        		Estados_Fiscales_RG3561.EstadoFiscal ef = h1000f.ObtenerUltimoEstadoFiscal();
        		if (factulog) {
        			StringBuilder retstr = new StringBuilder();
        	   		retstr.append("-------------------------------------------\n");
	        		retstr.append("Respuesta al mensaje: " + msjEnviado + "---\n");
	        		retstr.append("-------------------------------------------\n");
	        		retstr.append("Documento Abierto           = " + (ef.getDocumentoAbierto()?"SI":"NO") + "\n");
	        		retstr.append("Documento Fiscal Abierto    = " + (ef.getDocumentoFiscalAbierto()?"SI":"NO") + "\n");
	        		retstr.append("Error Aritmetico            = " + (ef.getErrorAritmetico()?"SI":"NO") + "\n");
	        		retstr.append("Error Ejecucion             = " + (ef.getErrorEjecucion()?"SI":"NO") +  "\n");
	        		retstr.append("Error Estado                = " + (ef.getErrorEstado()?"SI":"NO") +  "\n");
	        		retstr.append("Error General               = " + (ef.getErrorGeneral()?"SI":"NO") +  "\n");
	        		retstr.append("Error Memoria Auditoria     = " + (ef.getErrorMemoriaAuditoria()?"SI":"NO") +  "\n");
	        		retstr.append("Error Memoria Fiscal        = " + (ef.getErrorMemoriaFiscal()?"SI":"NO") +  "\n");
	        		retstr.append("Error Memoria Trabajo       = " + (ef.getErrorMemoriaTrabajo()?"SI":"NO") +  "\n");
	        		retstr.append("Error Parametro             = " + (ef.getErrorParametro()?"SI":"NO") +  "\n");
	        		retstr.append("Memoria Fiscal Casi Llena   = " + (ef.getMemoriaFiscalCasiLlena()?"SI":"NO") +  "\n");
	        		retstr.append("Memoria Fiscal Llena        = " + (ef.getMemoriaFiscalLlena()?"SI":"NO") +  "\n");
	        		retstr.append("Memoria Fiscal Inicializada = " + (ef.getMemoriaFiscalInicializada()?"SI":"NO") +  "\n");		        		
	        		retstr.append("-------------------------------------------\n");
	        		logger.debug(retstr.toString());
	        	}
	
	    	    // The memory nearly full, full and initialized flags are only logged; they never
	    	    // make the result false.
	    	    if (ef.getErrorAritmetico()) {
	    	        err.append("Error Aritmético\n");
	    	        retval = false;
	    	    } 
	     	    if (ef.getErrorEjecucion()) {
	    	        err.append("Error de Ejecución\n");
	    	        retval = false;
	    		}
	     	    if (ef.getErrorEstado()) {
	    	        err.append("Error de Estado\n");
	    	        retval = false;
	    		}
	     	    if (ef.getErrorGeneral()) {
	    	        err.append("Error General\n");
	    	        retval = false;
	    		}
	     	    if (ef.getErrorMemoriaAuditoria()) {
	    	        err.append("Error de Memoria de Auditoría\n");
	    	        retval = false;
	    		}
	     	    if (ef.getErrorMemoriaFiscal()) {
	    	        err.append("Error de Memoria Fiscal\n");
	    	        retval = false;
	    		}
	     	    if (ef.getErrorMemoriaTrabajo()) {
	    	        err.append("Error de Memoria de Trabajo\n");
	    	        retval = false;
	    		}
	     	    if (ef.getErrorParametro()) {
	    	        err.append("Error de Parámetros\n");
	    	        retval = false;
	    		}
	     	    
	     	    // All set flags are collected first, so the single printed message names every
	     	    // error found.
	     	    if (!retval) {
	     	    	System.out.println(err.toString());
	     	    }
	     	    
	       } catch (Exception e){
	    		// A failed query also returns false, but a null exception message would make this
	    		// line itself throw from inside the catch.
	    		System.out.println(e.getMessage().toString());
	    		retval = false;
	    	}
    	}
    	return retval;
	}

	/**
	 * Uses the text before the first dash of the delivery-note number; for example,
	 * "0003-00001234" gives 3. Without a dash, or with nothing before it as in "-12", this
	 * printer's point of sale is used. Non-numeric text throws NumberFormatException.
	 */
	private int obtenerCentroEmision(AbrirComprobante ac)
	{
        String centroEmision = null;
        String numeroAsociado = ac.getNumeroRemito();
    	String delimiter = "-";
    	String[] num = null;
    	if (StringUtils.contains(numeroAsociado, delimiter)) {
    		num = numeroAsociado.split(delimiter);
       	}
        if (num != null && StringUtils.isNotBlank(num[0])) {
        	centroEmision = num[0];
	    } else {
			centroEmision = this.obtenerPuntoVenta();
	    }
	    return Integer.parseInt(centroEmision.toString());
	}

	@Override
	public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraComprobante) {
		
		// This overload prints nothing and returns false.
		return false;
	}
	
	@Override
	public int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal descuentoItem, BigDecimal alicuotaIva, NotaCreditoCliente nc) {
		// A negative amount goes out as an item at the negated amount, with the surcharge text.
		// Otherwise the letter-based discount runs with the credit note's letter.
		if (descuentoItem.compareTo(BigDecimal.ZERO) < 0) {
			textoDescuento = getTextoRecargoGral(textoDescuento);
    		if (imprimirItemFactura(textoDescuento, BigDecimal.ONE, descuentoItem.negate(), alicuotaIva, nc)) {
    			return 999990999;
    		}
    		return -9990444;
		} else {
			return this.imprimirItemDescuentoFactura(textoDescuento, descuentoItem, nc.getLetraFactura());
		}
	}
	
	public static int getCanCopias() {
		// Returns the stored count minus one, never below zero: 2 gives 1, and 1 or 0 give 0.
		return canCopias>=1?canCopias-1:0;
	}

	public static void setCanCopias(int canCopias) {
		ControladorFiscalHasar1000F.canCopias = canCopias;
	}

	@Override
	public boolean reimprimeComprobantes() {
		return true;
	}

	/**
	 * Asks the printer to reprint the last document. The copies argument is only logged.
	 */
	@Override
	public boolean reeimprimirComprobante(int copias) {
	    
		conectarH1000F();
		try {
            if (factulog) {
		    	String[] params = new String[1];        
		    	params[0] = "Copias :"+ Integer.valueOf(copias).toString();
		    	logMensajeIda("reeimprimirComprobante", params);
            }
			h1000f.PedirReimpresion();
            if (!obtenerEstadoFiscal(h1000f, "reeimprimirComprobante", true)) {
    		    return false;
            }
        } catch (HasarException e1) {
            e1.printStackTrace();
            return false;
           } 
		return true;
	}

	@Override
	public void desconectar() {
	}

	public static Integer getPuntoVenta() {
		return puntoVenta;
	}

	public static void setPuntoVenta(Integer puntoVenta) {
		ControladorFiscalHasar1000F.puntoVenta = puntoVenta;
	}

	@Override
	public int getCantidadCaracteresHeaderTrailer() {
		return 64;
	}
	
}
