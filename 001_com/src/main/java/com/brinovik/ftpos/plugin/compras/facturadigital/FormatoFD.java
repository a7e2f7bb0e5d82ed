package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for importers that read the supplier's delimited text file. Subclasses set SEPARADOR
 * and the field indexes in init(). A null index means the format has no such field.
 */
public abstract class FormatoFD extends AbstractImportadorFacturaCompra{
	
	private static final BigDecimal cien = BigDecimalUtils.BD_100;
    /**
     * Used as a regular expression by String.split, so metacharacters such as "|" must be escaped.
     */
    protected String SEPARADOR;
	protected Integer HEAD_CANT_CAMPOS,             	//CANTIDAD DE CAMPOS QUE TIENE EL HEADER
                        HEAD_NUMERO_INGRESO,				//NUMERO DE INGRESO CAMPO
						HEAD_NUMERO_PEDIDO,					//NUMERO DE PEDIDO CAMPO
						HEAD_CUIT,							//DOCUMENTO CAMPO
						HEAD_FECHA_EMISION, 				//FECHA EMISION CAMPO
						HEAD_FECHA_VENCIMIENTO, 			//FECHA VENCIMIENTO CAMPO
						HEAD_MODELO_COMPROBANTE,			//MODELO CAMPO
						HEAD_NUMERO_COMPROBANTE, 			//NUMERO CAMPO
						HEAD_TIPO_COMPROBANTE,  			//TIPO CAMPO
						HEAD_AUTORIZACION, 					//AUTORIZACION/VIGENCIA CAMPO
						HEAD_AUTORIZACION_FECHA, 			//FECHA AUTORIZACION CAMPO
						HEAD_IVA_21,						//IVA 21 CAMPO
						HEAD_IVA_105,						//IVA 10.5 CAMPO
						HEAD_PERCEPCION_IVA,				//PERCEPCION DE IVA
						HEAD_TOTAL_EXENTO,					//TOTAL EXENTO
						HEAD_TOTAL_GRAVADO_1,				//TOTAL GRAVADO 1
						HEAD_TOTAL_NETO_ITEMS_GRAVADO_1,			//TOTAL NETO ITEMS GRAVADO 1
						HEAD_TOTAL_GRAVADO_2,				//TOTAL GRAVADO 2
						HEAD_TOTAL_IIBB,					//TOTAL IIBB
						HEAD_TOTAL_COMPROBANTE,				//TOTAL COMPROBANTE
						HEAD_NOMBRE_CLIENTE,				//NOMBRE/RAZON SOCIAL DEL CLIENTE
						HEAD_CODIGO_CLIENTE,				//CODIGO DEL CLIENTE
    					
                        BODY_CANT_CAMPOS,					//CANTIDAD DE CAMPOS QUE TIENE EL DETALLE
                        BODY_NUMERO_INGRESO,				//NUMERO DE INGRESO CAMPO
                        BODY_CODIGO_BARRA,					//CODIGO DE BARRAS CAMPO
						BODY_CODIGO_ALFABETA,				//CODIGO ALFABETA DEL PRODUCTO
						BODY_PRODUCTO,						//DESCRIPCION DEL PRODUCTO CAMPO
						BODY_SERIE_TRAZABILIDA,				//SERIE DE TRAZABILIDAD CAMPO
						BODY_LOTE_TRAZABILIDA,				//LOTE DE TRAZABILIDAD CAMPO
						BODY_VENCIMIENTO_TRAZABILIDA,		//VENCIMIENTO DE TRAZABILIDAD CAMPO
						BODY_TIPO_IVA,						//TIPO DE IVA CAMPO
						BODY_ALICUOTA_IVA,					//ALICUOTA DE IVA CAMPO
						BODY_CANTIDAD,						//CANTIDAD DE PRODUCTOS CAMPO
						BODY_PRECIO,						//PRECIO DE CADA PRODUCTO CAMPO
						BODY_MONTO_BASE,					//MONTO BASE CAMPO
						BODY_MONTO_IVA,						//MONTO DE IVA CAMPO
						BODY_TOTAL_ITEM,					//TOTAL DEL PRODUCTO CAMPO
						BODY_TIPO_REGISTRO,					//TIPO DE REGISTRO CAMPO
						BODY_CODIGO_CLIENTE,				//CODIGO DEL CLIENTE CAMPO
						BODY_NUMERO_COMPROBANTE,			//NUMERO DEL COMPROBANTE CAMPO
						BODY_CONDICION_FISCAL,				//CONDICION FISCAL SOLO PARA LOS FORMATOS DE FACTURA DIGITAL WEB CAMPO
						BODY_PRECIO_PUBLICO,				//PRECIO PUBLICO PARA LOS FORMATOS DE FACTURA DIGITAL WEB CAMPO
						
						TAX_CANT_CAMPOS,					//CANTIDAD DE CAMPOS DEL TAX
						TAX_IMPUESTO,						//TIPO DE IMPUESTO EN TAX CAMPO
						TAX_IMPORTE;						//IMPORTE DE IMPUESTO EN TAX CAMPO

    
    /**
     * values holds the fields of the line being read: first the header, then each detail line
     * overwrites it. valuesCabecera keeps the header, so header totals can still be read after the
     * details.
     */
    protected String[] values,valuesCabecera;

	protected abstract void init();
	
    /*
     * Verifica que CAMPOs matchean los flds del archivo de Cabecera 
     */
    protected abstract boolean verificarFormatoHead();
    
    /**
     * Describe los errores de formato del Header de la Factura Digital
     */
    protected abstract void advertirErroresFormatoHead();
    

    /*
     * Verifica que CAMPOs matchean los flds del archivo de Detalle 
     */
    protected abstract boolean verificarFormatoBody();
    
    /*
     * Verifica que CAMPOs matchean los flds del archivo de Impuestos 
     */
    protected abstract boolean verificarFormatoTax();


    /**
     * Describe los errores de formato del Body de la Factura Digital. Formato no reconocido
     */
    protected abstract void advertirErroresFormatoBody();
    

    /**
     * Constructor que inicializa las posiciones de los campos del formato
     */
    protected FormatoFD(ICoreManager coreManager, EntidadThin entidad) {
    	super(coreManager, entidad);
    	// init() runs before the subclass's own field initializers and constructor body. Values it
    	// stores in subclass fields that have initializers are overwritten afterwards.
    	init();
    }
    
    /**
     * Genera las Operaciones en base a los archivos proporcionados por el Proveedor
     */
    @Override
    public List<Operacion> generarValoresFD(ILocalSession localSession) {
    	List<File> facturas = getArchivosFacDigAProcesar();
        List<Operacion> operacionesFD = new ArrayList<Operacion>(facturas.size());
    	Operacion operacion = null;
    	// Each file gives at most one operation. Files that fail return null and are skipped, so
    	// the list may be shorter than the selection or empty.
    	for (File file : facturas) {
    		operacion = procesarArchivoFD(file);
    		if(operacion != null)
    			operacionesFD.add(operacion);
 		}
        return operacionesFD;
    }
    
    public Operacion procesarArchivoFD(File archivoFD) {
    	 Operacion opFactura = null;
        try {
    		FileReader fileReader = new FileReader(archivoFD);
    		try {
				BufferedReader br = new BufferedReader(fileReader);
				opFactura = procesarArchivoFD(br);
			} catch (Exception e) {
				e.printStackTrace();
	    		logger.error(e);
	    		return null;
			} finally {
				try {
					fileReader.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
    		logger.error(e);
    		return null;
		}

		return opFactura;
    }
    
    public Operacion procesarArchivoFD(BufferedReader br) {
   	 Operacion opFactura = null;
     try {
    	 // If the stream is not ready at the start, no header is read and null is returned.
    	 if(br.ready()){
             String linea = br.readLine();
             if(this.hayTitulos(linea)){
            	 linea = br.readLine();
             }
             // Blank lines before the header are skipped. If the file holds only a title line,
             // linea is null; the exception is caught below and null is returned.
             while(linea.trim().isEmpty() && br.ready()){
 				linea = br.readLine();
 			}
	         opFactura = leerHeaderFacturaDigital(linea);
    	}
    	
	    if(opFactura == null){
			return null;
		}
		boolean detalleOK = leerDetallesFacturaDigital(opFactura.getComprobante(),br);
		if(detalleOK) 	
			return opFactura;
		else 
			return null;
     } catch (Exception e) {
    		e.printStackTrace();
    		logger.error(e);
    		// An exception while reading the details returns null, as a failed detail check does.
    		return null;
    	}
	}
    
    public boolean hayTitulos(String linea) {
    	return false;
    }
    
    private static String initialDirectory;
    /**
     * The last folder is kept in a static field, so it is shared by every importer instance. A
     * cancelled dialog gives no file names and so an empty list.
     */
    protected List<File> getArchivosFacDigAProcesar() {
		FileDialog fdSeleccionadas = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.MULTI);
		fdSeleccionadas.setText("Seleccione los archivos de Factura Digital");
		if (initialDirectory != null)
			fdSeleccionadas.setFilterPath(initialDirectory);
		
		fdSeleccionadas.open();
		String path = fdSeleccionadas.getFilterPath();
		initialDirectory = path;
		List<File> files = new ArrayList<File>();
		for (String fileName : fdSeleccionadas.getFileNames()){
			files.add(new File(new StringBuilder(String.valueOf(path)).append(File.separator).append(fileName).toString()));			
		}
		return files;
	}
    

	/**
	 * Lee el renglón de cabecera de la factura digital y arma la operación de ingreso.
	 * @param linea con el renglon del header de la factura
	 * @return La operación de ingreso de la factura digital, o null si el header está mal formateado
	 * @throws Exception
	 */
	protected Operacion leerHeaderFacturaDigital(String linea) throws Exception {
        values = linea.split(SEPARADOR);
		valuesCabecera = linea.split(SEPARADOR);
	    // verificarFormatoHead returns true when the header does NOT match the format.
	    if(verificarFormatoHead()){
			logger.error("El archivo importado está mal formateado para recibir la factura digital, el Header de la factura está corrupto");
			
			advertirErroresFormatoHead();
			
			return null;
		}
		
		Operacion opIngFac = null;
	    opIngFac = operacionIngresoFacturaDigital(getIdTipoOperacionParaComprobante());
		
	    Valor factura = opIngFac.getComprobante();

		factura.setEntidad(entidad);
		coreManager.getValorManager().setTipoTransmision(factura, 6L);
		setearDatosCabecera(factura);
		
		setearConceptos(factura);
	    
		return opIngFac;
    } 

	protected void setPercepcionIIBBDesdeTax(Valor factura) {
		if ( TAX_IMPORTE != null ) {
			setearPercepcionIIBBDesdeTax(factura, getImporteImpuesto());
		}		
	}

	public void setPercepcionIIBBDesdeTax(String tipoIIBB, Valor factura) {
		if ( TAX_IMPORTE != null ) {
			setPercepcionIIBBDesdeTax(factura);
		}		
	}

	private void setPercepcionIVADesdeTax(Valor factura) {
		if ( TAX_IMPORTE != null ) {
			setPercepcionIVA(factura, getImporteImpuesto());
		}		
	}
	
	@Override
	public String getNumeroAutorizacion(){
		if ( HEAD_AUTORIZACION == null ) {
			return null;
		}
		// The authorization fields may be missing at the end of the line. An index past the end
		// gives null instead of an exception.
		return values.length > HEAD_AUTORIZACION.intValue()? values[HEAD_AUTORIZACION.intValue()]:null;
	}

	
	@Override
	public Calendar getFechaAutorizacion() throws ParseException {
		if(getAutorizacion() == null)
			return null;
		
    	return DateUtils.getCalendarFromStringWithFormat(getAutorizacion(), FORMATO_FECHA);
	}

    @Override
	public Calendar getFechaEmision() throws ParseException {
		if ( HEAD_FECHA_EMISION != null ) {
			return DateUtils.getCalendarFromStringWithFormat(getEmision(), FORMATO_FECHA);
		}
	    return null;
	}

    @Override
	public Calendar getFechaVencimiento() throws ParseException {
	    Calendar fechaVencimiento = null;
		if ( HEAD_FECHA_VENCIMIENTO != null ) {
			// A negative index means the file has no due date. The due date is then the issue date
			// plus the entity's payment days, for example 30 days after issue when cantDiasPago is
			// 30.
			if( HEAD_FECHA_VENCIMIENTO < 0) {
	    		fechaVencimiento = DateUtils.getCalendarFromStringWithFormat(getEmision(), FORMATO_FECHA);
		    	if(entidad.getNodoPorEntidad() != null && entidad.getNodoPorEntidad().getCantDiasPago() != null)
		    		fechaVencimiento.add(Calendar.DAY_OF_MONTH, entidad.getNodoPorEntidad().getCantDiasPago().intValue());
		    }else{
				fechaVencimiento = DateUtils.getCalendarFromStringWithFormat(getVencimiento(), FORMATO_FECHA);
	    	}
		}
		return fechaVencimiento;
	}
    
    public String getEmision() {
        if (HEAD_FECHA_EMISION == null)
            return null;
        return values[HEAD_FECHA_EMISION.intValue()];
    }
    public String getVencimiento() {
        if (HEAD_FECHA_VENCIMIENTO == null)
            return null;
        return values[HEAD_FECHA_VENCIMIENTO.intValue()];
    }
    public String getAutorizacion() {
        if (HEAD_AUTORIZACION_FECHA == null)
            return null;
        return values.length > HEAD_AUTORIZACION_FECHA.intValue()? values[HEAD_AUTORIZACION_FECHA.intValue()]:null;
    }

    public BigDecimal getImporteImpuesto() {
		if ( TAX_IMPORTE == null ) {
			return BigDecimal.ZERO;
		}
		// Reads from values, so this is only meaningful while values holds a tax line.
		return dameElNumero(values[TAX_IMPORTE.intValue()]);
	}

	protected boolean leerDetallesFacturaDigital(Valor factura, BufferedReader br) {

		Map<TipoAlicuotaIva, BigDecimal> totalesPorAlicuota = new HashMap<TipoAlicuotaIva, BigDecimal>(2);
		ArrayList<BigDecimal> totalesGravNoGrav = null;

		try {
			while (br.ready()) {
				br.mark(8192);
				String detalle = br.readLine();
				values = detalle.split(SEPARADOR);
				if(!seguirLeyendoDetalles(values))
					break;
				// Lines with a single field, such as blank lines, are skipped.
				if(values.length>1){
					// The verify methods return true on mismatch, so these flags are negated. A
					// line that matches both formats is treated as a detail line, because the body
					// is checked first.
					boolean isBody = !verificarFormatoBody();
					boolean isTax = !verificarFormatoTax();
					if (!isBody && !isTax) {
						logger.error("El archivo importado está mal formateado para recibir la factura digital, hay detalles mal configurados");
						
						advertirErroresFormatoBody();
						
						return false;
					}else if(isBody){
						totalesGravNoGrav = procesarDetalle(factura, totalesGravNoGrav);
						llenarTotalesPorAlicuota(totalesPorAlicuota);
					} else {
						String tipo = values[TAX_IMPUESTO.intValue()];
						if(tipo.toUpperCase().matches("PERC.*I.*B.*")){
							setPercepcionIIBBDesdeTax(tipo,factura);
						}else if(tipo.toUpperCase().matches("PERC.*I.*V.*A.*")){
							setPercepcionIVADesdeTax(factura);
						} else if (tipo.toUpperCase().matches("REG.*E*S*P*")) {
							setRegEspecialDesdeTax(tipo, factura);							
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// Per-rate totals and discounts are applied once, after every detail line has been
		// accumulated.
		setearBrutoPorAlicuota(totalesPorAlicuota, factura);
		
		setearDescuentosRecargos(totalesGravNoGrav, factura);

		return true;
	}


	protected void setRegEspecialDesdeTax(String tipo, Valor factura) {
		
	}

	@Override
	protected String getDescripcion() {
		if( values[BODY_PRODUCTO.intValue()] == null )
			return "";
		return values[BODY_PRODUCTO.intValue()].trim();
	}

	protected boolean seguirLeyendoDetalles(String[] values) {
		return true;
	}

	/**
	 * Exact for any integer string, for example "12345" gives 123.45. No comma replacement or
	 * trimming is done here.
	 */
	protected BigDecimal divididoCIEN(String numero) {
		return new BigDecimal(numero).divide(cien);
	}

	private BigDecimal numero(String numero) {
		// A decimal comma is accepted, so "12,50" gives 12.50. A value with thousands separators
		// such as "1.234,50" becomes "1.234.50" and fails to parse.
		numero = numero.replace(",", ".");
		return new BigDecimal(numero.trim());
	}
	
	protected BigDecimal dameElNumero(String numero) {
		// Blank fields count as zero.
		if ( StringUtils.isBlank(numero) ) {
			return BigDecimal.ZERO;
		}
		return hayQueDividir()? divididoCIEN(numero): numero(numero);
	}
	
	protected boolean hayQueDividir() {
		return false;
	}
	
    @Override
    protected BigDecimal getIVA21(){
		if ( HEAD_IVA_21 == null ) {
			return BigDecimal.ZERO;
		}
    	return dameElNumero(values[HEAD_IVA_21.intValue()]);
    }
    @Override
    protected BigDecimal getIVA105(){
		if ( HEAD_IVA_105 == null ) {
			return BigDecimal.ZERO;
		}
    	return dameElNumero(values[HEAD_IVA_105.intValue()]);
    }
    @Override
    protected BigDecimal getPercepcionIva(){
		if ( HEAD_PERCEPCION_IVA == null ) {
			return BigDecimal.ZERO;
		}
    	return dameElNumero(values[HEAD_PERCEPCION_IVA.intValue()]);
    }

    @Override
    protected BigDecimal getPercepcionIIBBHead(){
		if ( HEAD_TOTAL_IIBB == null ) {
			return BigDecimal.ZERO;
		}
    	return dameElNumero(values[HEAD_TOTAL_IIBB.intValue()]);
    }
	
	@Override
    protected BigDecimal getTotalComprobante(){
		if ( HEAD_TOTAL_COMPROBANTE == null ) {
			return BigDecimal.ZERO;
		}
    	return dameElNumero(values[HEAD_TOTAL_COMPROBANTE.intValue()]);
    }
	
	@Override
	protected BigDecimal getTotalBrutoExentoHead(){
		if ( HEAD_TOTAL_EXENTO == null ) {
			return BigDecimal.ZERO;
		}
    	// Reads valuesCabecera because values may hold a detail line by now.
    	return dameElNumero(valuesCabecera[HEAD_TOTAL_EXENTO.intValue()]);
	}
	
	@Override
	protected BigDecimal getTotalBrutoGravadoHead(){
		if ( HEAD_TOTAL_GRAVADO_1 == null ) {
			return BigDecimal.ZERO;
		}
    	return dameElNumero(valuesCabecera[HEAD_TOTAL_GRAVADO_1.intValue()]);
	}

	@Override
	protected Producto getProducto(){
		String codigoBarras = getCodigoBarras();
		if(codigoBarras == null) {
			return null;
		}
		String descripcion = getDescripcion();
		return getOrFindProducto(codigoBarras, descripcion);
	}

	@Override
	protected BigDecimal getPrecioUnitario(){
		if(BODY_PRECIO == null) {
			return BigDecimal.ZERO;
		}
		return dameElNumero(values[BODY_PRECIO.intValue()]);
	}
	
	@Override
	protected BigDecimal getMontoBase(){
		if(BODY_MONTO_BASE == null) {
			return BigDecimal.ZERO;
		}
		return dameElNumero(values[BODY_MONTO_BASE.intValue()]);
	}
	
	@Override
	protected BigDecimal getMontoIVA(){
		if(BODY_MONTO_IVA == null) {
			return BigDecimal.ZERO;
		}
		return dameElNumero(values[BODY_MONTO_IVA.intValue()]);
	}
	
	@Override
	protected BigDecimal getCantidad(){
		if(BODY_CANTIDAD == null) {
			return BigDecimal.ZERO;
		}
		// The quantity is parsed as is: it is never divided by 100, a comma is not accepted, and a
		// blank value throws.
		return new BigDecimal(values[BODY_CANTIDAD.intValue()]);
	}
	
	@Override
	protected BigDecimal getTotalItem(){
		if(BODY_TOTAL_ITEM == null) {
			return BigDecimal.ZERO;
		}
		return dameElNumero(values[BODY_TOTAL_ITEM.intValue()]);
	}
	
	@Override
	protected String getCodigoBarras(){
		String codigoBarras =  values[BODY_CODIGO_BARRA.intValue()];
		if(codigoBarras == null) {
			return null;
		}

		return normalizarCodigoBarras(codigoBarras);
	}
}
