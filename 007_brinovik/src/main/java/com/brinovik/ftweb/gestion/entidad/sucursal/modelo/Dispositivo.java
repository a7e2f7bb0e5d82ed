/*
 * Models a printer or fiscal device attached to a PuestoVenta. It holds connection settings (port,
 * baud rate), online state, print-mode and output-folder settings, and page geometry values.
 * Several getters replace a missing value with a default instead of returning null. The int
 * constants are driver ids: the static isFiscal(Dispositivo) compares the device type's id against
 * them, while the instance isFiscal asks TipoDispositivo using the type's code. The print mode is
 * stored as a Short and read through ModoImpresionEnum, which every mode check goes through.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoValorTipoDispositivo;

import java.math.BigDecimal;
import java.util.Set;

public class Dispositivo extends Entidad {
	
	private static final long serialVersionUID = 4022027480038144338L;

	// Constantes para id de driver (tipo de dispositivo)
    public static final int LOGGER               = 0;
	/**
	 * Driver ids matched against getTipoDispositivo().getId() in the static isFiscal(Dispositivo).
	 */
	public static final int BEMATECH_MP35		 = 101;
	public static final int BEMATECH_MP2100TH	 = 102;    
	public static final int NCR_3140             = 111;
	public static final int SAMSUNG_270DF        = 121;
	public static final int EPSON_LX300          = 201;
	public static final int EPSON_TM200          = 202;
	public static final int EPSON_TM2000         = 203;
	public static final int EPSON_TM2000p        = 204;    
	public static final int EPSON_TM300          = 205;
	public static final int EPSON_TM300p         = 206;
	public static final int EPSON_TMU220         = 207;
	public static final int EPSON_TM900FA        = 208;
	public static final int EPSON_TM900FAb       = 209;
	public static final int HASAR_435            = 301;
	public static final int HASAR_614            = 302;
	public static final int HASAR_615            = 303;
	public static final int HASAR_715            = 304;
	public static final int HASAR_P1120          = 305;
	public static final int HASAR_P330           = 306;
	public static final int HASAR_P441           = 307;
	public static final int HASAR_PL8F           = 308;
	public static final int HASAR_PR4            = 309;
	public static final int HASAR_272            = 310;
	public static final int HASAR_1000F          = 333;
    public static final int GENERIC_DRIVER       = 600;    
    public static final int GENERIC_3NSTAR       = 601;
    public static final int GENERIC_PDF          = 602;
	public static final int DARUMA_MACH02        = 400;    
	public static final int BEMATECH_MP4000      = 410;
	public static final int BEMATECH_MP4200      = 420;
    
	/**
	 * Short values for estadoDispositivo; being compile-time constants lets them serve as case
	 * labels in getEstadoDispositivoDesc.
	 */
	public static final short ONLINE         = 1;
	public static final short OFFLINE        = 0;
        
	public static final String ONLINE_DESC       = "En linea";
	public static final String OFFLINE_DESC      = "Fuera de linea";
	public static final String UNKNOWN_DESC      = "Desconocido";
    
	//~ Instance fields --------------------------------------------------------

	private TipoDispositivo tipoDispositivo;
	private String puerto;
	private String baudios;
        /**
         * Null means the state is unknown; getEstadoDispositivoDesc maps it to UNKNOWN_DESC.
         */
        private Short estadoDispositivo;
	private PuestoVenta puestoVenta;
	/**
	 * Primitive flags, so they read false until set.
	 */
	private boolean isInstalled;
	private boolean isRunning;
	private Set<DispositivoTrace> trace;
	
	private BigDecimal importeMaxTicket;
	private BigDecimal importeMaxTicketFactura;
	
	private Short ajusteImpresiones;
	private Short anchoMaximo;
	
	// Aca se guardan los valores con los tipos de dispositivo. No se persiste en la base de datos.
	private transient Set<TipoValorTipoDispositivo> tipoValorTipoDispositivo;
	
	/**
	 * Fixed entity-type id that getIdTipoEntidad reports for this class.
	 */
	public final static Long TIPO_ENTIDAD = new Long(34);

	/**
	 * Overwritten on every isFiscal() call, so a value given to setFiscal lasts only until the
	 * next read.
	 */
	private boolean isFiscal;
	
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

	/**
	 * @return el tipoDispositivo
	 */
	public TipoDispositivo getTipoDispositivo() {
		return tipoDispositivo;
	}

	/**
	 * @param tipoDispositivo el tipoDispositivo para establecer
	 */
	public void setTipoDispositivo(TipoDispositivo tipoDispositivo) {
		this.tipoDispositivo = tipoDispositivo;
	}

	/**
	 * @return el puerto
	 */
	public String getPuerto() {
		return puerto;
	}

	/**
	 * @param puerto el puerto a establecer
	 */
	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}

    /**
     * @return el estadoDispositivo
     */
    public Short getEstadoDispositivo() {
        return estadoDispositivo;
    }

    /**
     * @return la descripcion del estadoDispositivo
     */
    public String getEstadoDispositivoDesc() {
        // The null check must come first, because switching on a null Short throws
        // NullPointerException when it is unboxed.
        if (estadoDispositivo == null)
            return UNKNOWN_DESC;
        // Unboxes the Short. For example, 1 gives "En linea", 0 gives "Fuera de linea", and any
        // other value such as 7 gives "Desconocido".
        switch (estadoDispositivo) {
            case OFFLINE:
                return OFFLINE_DESC;
            case ONLINE:
                return ONLINE_DESC;
            default:
                return UNKNOWN_DESC;
        }
    }

	/**
	 * @param estadoDispositivo el estadoDispositivo a establecer
	 */
	public void setEstadoDispositivo(Short estadoDispositivo) {
		this.estadoDispositivo = estadoDispositivo;
	}

	
	/**
	 * @return el puestoVenta
	 */
	public PuestoVenta getPuestoVenta() {
		return puestoVenta;
	}

	/**
	 * @param puestoVenta el puestoVenta a establecer
	 */
	public void setPuestoVenta(PuestoVenta puestoVenta) {
		this.puestoVenta = puestoVenta;
	}

	/**
	 * @param isInstalled the isInstalled to set
	 */
	public void setIsInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

	/**
	 * @return the isInstalled
	 */
	public boolean getIsInstalled() {
		return isInstalled;
	}

	/**
	 * @param isRunning the isRunning to set
	 */
	public void setIsRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * @return the isRunning
	 */
	public boolean getIsRunning() {
		return isRunning;
	}

	/**
	 * @param trace the trace to set
	 */
	public void setTrace(Set<DispositivoTrace> trace) {
		this.trace = trace;
	}

	/**
	 * @return the trace
	 */
	public Set<DispositivoTrace> getTrace() {
		return trace;
	}

	
	
	public Set<TipoValorTipoDispositivo> getTipoValorTipoDispositivo() {
		return tipoValorTipoDispositivo;
	}

	public void setTipoValorTipoDispositivo(
			Set<TipoValorTipoDispositivo> tipoValorTipoDispositivo) {
		this.tipoValorTipoDispositivo = tipoValorTipoDispositivo;
	}

	public BigDecimal getImporteMaxTicket() {
		return importeMaxTicket;
	}

	public void setImporteMaxTicket(BigDecimal importeMaxTicket) {
		this.importeMaxTicket = importeMaxTicket;
	}

	public BigDecimal getImporteMaxTicketFactura() {
		return importeMaxTicketFactura;
	}

	public void setImporteMaxTicketFactura(BigDecimal importeMaxTicketFactura) {
		this.importeMaxTicketFactura = importeMaxTicketFactura;
	}

	public final static Short DEFAULT_AJUSTE_DE_IMPRESIONES = 0;
	/**
	 * Returns 0 for a null field without storing it, so the field stays null.
	 */
	public Short getAjusteImpresiones() {
		if (ajusteImpresiones == null)
			return DEFAULT_AJUSTE_DE_IMPRESIONES;
		return ajusteImpresiones;
	}

	public void setAjusteImpresiones(Short ajusteImpresiones) {
		this.ajusteImpresiones = ajusteImpresiones;
	}
	
	public final static Short DEFAULT_ANCHO_MAXIMO = 50;
	/**
	 * Null reads as 50 characters; the field itself is not changed.
	 */
	public Short getAnchoMaximo() {
		if (anchoMaximo == null)
			return DEFAULT_ANCHO_MAXIMO;
		return anchoMaximo;
	}

	public void setAnchoMaximo(Short anchoMaximo) {
		this.anchoMaximo = anchoMaximo;
	}

	public boolean isFiscal() {
		// Needs a tipoDispositivo, or this throws NullPointerException. It asks
		// TipoDispositivo.esFiscal using the type's code, whereas the static isFiscal(Dispositivo)
		// switches on the type's id.
		isFiscal = TipoDispositivo.esFiscal(getTipoDispositivo().getCodigo());
		return isFiscal;
	}

	public void setFiscal(boolean isFiscal) {
		this.isFiscal = isFiscal;
	}

	// Valores para la salida a archivo
	public enum ModoImpresionEnum {
		/**
		 * Codes 1 to 4 match the Short constants Imprimir, Guardar, ImprimirYGuardar and
		 * SoloGuardar below, which setModoImpresion stores.
		 */
		IMPRIMIR(1,"Imprimir"),
		GUARDAR(2,"Guardar en Archivo"),
		IMPRIMIR_Y_GUARDAR(3,"Imprimir y Guardar"),
		SOLO_GUARDAR(4,"Sólo Guardar");
		
		short codigo;
		String descripcion;
		
		ModoImpresionEnum(int codigo, String descripcion) {
			// The int argument is narrowed to short; the codes used here all fit.
			this.codigo = (short)codigo;
			this.descripcion = descripcion;
		}

		public short getCodigo() {
			return codigo;
		}

		public String getDescripcion() {
			return descripcion;
		}
		
		/**
		 * An overload taking a short, next to the enum's built-in valueOf(String). Any code
		 * outside 1 to 4 throws IllegalArgumentException.
		 */
		public static ModoImpresionEnum valueOf(short codigo) {
			for (ModoImpresionEnum modo : values())
				if (modo.getCodigo() == codigo)
					return modo;
			throw new IllegalArgumentException("Código de Modo de Impresión inválido! " + codigo);
		}
	}
	
	public final static Short Imprimir = 1;
	public final static Short Guardar = 2;
	public final static Short ImprimirYGuardar = 3;
	public final static Short SoloGuardar = 4;
	private Short modoImpresion;
	private String carpetaImpresiones;
	public void setModoImpresion(Short modoImpresion) {
		this.modoImpresion = modoImpresion;
	}

	public Short getModoImpresion() {
		return modoImpresion;
	}
	
	/**
	 * A null mode reads as IMPRIMIR. A stored code outside 1 to 4, such as 9, throws, and every
	 * is-mode method below passes that exception on.
	 */
	public ModoImpresionEnum getModoImpresionEnum() {
		if (modoImpresion == null)
			return ModoImpresionEnum.IMPRIMIR;
		return ModoImpresionEnum.valueOf(modoImpresion);
	}
	
	public boolean isModoImpresionSoloGuardar( ) {
		ModoImpresionEnum modo = getModoImpresionEnum();
		return ModoImpresionEnum.SOLO_GUARDAR.equals(modo);
	}
	
	/**
	 * True only for GUARDAR (2); isModoImpresionGuardar also accepts IMPRIMIR_Y_GUARDAR.
	 */
	public boolean isModoGuardar( ) {
		ModoImpresionEnum modo = getModoImpresionEnum();
		return ModoImpresionEnum.GUARDAR.equals(modo);
	}

	public boolean isModoImpresionImprimir() {
		ModoImpresionEnum modo = getModoImpresionEnum();
		// True for codes 1 and 3, and for a null mode, which reads as IMPRIMIR.
		return ModoImpresionEnum.IMPRIMIR.equals(modo) || ModoImpresionEnum.IMPRIMIR_Y_GUARDAR.equals(modo);
	}
	
	public boolean isModoImpresionGuardar() {
		ModoImpresionEnum modo = getModoImpresionEnum();
		// True for codes 2 and 3. SOLO_GUARDAR (4) is false here and in isModoImpresionImprimir;
		// only isModoImpresionSoloGuardar reports it.
		return ModoImpresionEnum.GUARDAR.equals(modo) || ModoImpresionEnum.IMPRIMIR_Y_GUARDAR.equals(modo);
	}

	public void setCarpetaImpresiones(String carpetaImpresiones) {
		this.carpetaImpresiones = carpetaImpresiones;
	}

	
	public String getCarpetaImpresiones() {
		return carpetaImpresiones;
	}
	
	public final static String DEFAULT_BAUDIOS = "9600";
	/**
	 * A null baud rate reads as the string "9600", without changing the field.
	 */
	public String getBaudios() {
		if (baudios == null)
			return DEFAULT_BAUDIOS;
		return baudios;
	}

	public void setBaudios(String baudios) {
		this.baudios = baudios;
	}
	
	/**
	 * Throws NullPointerException when the device has no tipoDispositivo. The id is a Long,
	 * narrowed with intValue so it can be switched on.
	 */
	public static boolean isFiscal(Dispositivo dispositivo) {
		switch (dispositivo.getTipoDispositivo().getId().intValue())	// En dispositivo.getTipoDispositivo().getId() viene Long
		{
			// return true si es fiscal
        	case Dispositivo.LOGGER:
			
			// Every listed case falls through to return true, so 410 (BEMATECH_MP4000) is fiscal.
			// Ids not listed, such as 420, 102 or the 600-range generic drivers, reach default and
			// give false.
			case Dispositivo.BEMATECH_MP35:
			
			case Dispositivo.NCR_3140:
			case Dispositivo.SAMSUNG_270DF:
			
			case Dispositivo.HASAR_1000F:
			
			case Dispositivo.EPSON_LX300:
			case Dispositivo.EPSON_TM200: 
			case Dispositivo.EPSON_TM2000:
			case Dispositivo.EPSON_TM2000p:
			case Dispositivo.EPSON_TM300:
			case Dispositivo.EPSON_TM300p:
			case Dispositivo.EPSON_TMU220:
			case Dispositivo.EPSON_TM900FA:
			case Dispositivo.EPSON_TM900FAb:
			
			case Dispositivo.HASAR_435:
			case Dispositivo.HASAR_614:
			case Dispositivo.HASAR_615:
			case Dispositivo.HASAR_715:
			case Dispositivo.HASAR_P1120:
			case Dispositivo.HASAR_P330:
			case Dispositivo.HASAR_P441:
			case Dispositivo.HASAR_PL8F:
			case Dispositivo.HASAR_PR4:        
			case Dispositivo.HASAR_272:			// VERSION FISCAL HASAR 272
		
			case Dispositivo.DARUMA_MACH02:     // VERSION FISCAL DARUMA MACH 02
			case Dispositivo.BEMATECH_MP4000:	// VERSION FISCAL BEMATECH MP-4000
					return true;
	
		       default:
				return false;
			}
	}

	public final static BigDecimal DEFAULT_PIXELES_POR_FILA = new BigDecimal(10.452755906);
	/**
	 * Unlike the other defaulting getters, this one stores the default in the field, so after the
	 * first read the field is no longer null.
	 */
	public BigDecimal getLongitudFila() {
		if (longitudFila == null)
			longitudFila = DEFAULT_PIXELES_POR_FILA;
		return longitudFila;
	}

	public void setLongitudFila(BigDecimal longitudFila) {
		this.longitudFila = longitudFila;
	}

	/**
	 * A null margin reads as 0; the field stays null.
	 */
	public Short getMargenIzquierdo() {
		if (margenIzquierdo == null)
			return 0;
		return margenIzquierdo;
	}

	public void setMargenIzquierdo(Short margenIzquierdo) {
		this.margenIzquierdo = margenIzquierdo;
	}

	public final static String DEFAULT_LONGITUD_PAGINA = "3276";
	/**
	 * A null page length reads as the string "3276"; the field itself is not changed.
	 */
	public String getLongitudPagina() {
		if (longitudPagina == null)
			return DEFAULT_LONGITUD_PAGINA;
		return longitudPagina;
	}

	public void setLongitudPagina(String longitudPagina) {
		this.longitudPagina = longitudPagina;
	}

	public Short getFilasAjuste() {
		// A null value reads as 5; the field stays null.
		if (filasAjuste == null)
			return (short)5;
		return filasAjuste;
	}
	
	public void setFilasAjuste(Short filasAjuste) {
		this.filasAjuste = filasAjuste;
	}
	
	/**
	 * Declared at the end of the class; Java still lets the methods above use these fields.
	 */
	private BigDecimal longitudFila;	// Es el ancho en pixels que se divide en anchoMaximo, para obtener el ancho por letra
	private Short margenIzquierdo;		// Es el margen que se utiliza antes del primer caracter
	private String longitudPagina;		// Es la longitud en pixels que de separa una hoja de otra
	private Short filasAjuste;
}
