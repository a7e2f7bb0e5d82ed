/*
 * Turns comma-separated digital purchase invoice files, each of which may hold several invoices,
 * into Operacion objects. generarValoresFD joins the results of procesarArchivoFDSuiza for every
 * file returned by getArchivosFacDigAProcesar. The inherited header and detail readers call the
 * overrides here, which read the current line's fields from the shared values array at the indexes
 * set by init.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormatoFDSUIZATUCUMAN extends FormatoFD{

	/**
	 * Column of the emission point, which getNumeroComprobante pads and places before the invoice
	 * number.
	 */
	protected Integer HEAD_CENTRO_EMISION;
	
	protected FormatoFDSUIZATUCUMAN(ICoreManager coreManager,EntidadThin entidadDefault) {
		super(coreManager, entidadDefault);
	}

	protected void init(){
		// Separator escaped as a regex comma; the indexes below are zero-based, for header (HEAD_)
		// and detail (BODY_) lines.
		SEPARADOR                   =  "\\,";
		HEAD_CANT_CAMPOS            = 15;
		HEAD_TIPO_COMPROBANTE       = 2;
		HEAD_MODELO_COMPROBANTE     = 3;
		HEAD_CENTRO_EMISION         = 4;
		HEAD_NUMERO_COMPROBANTE     = 5;
		HEAD_TOTAL_GRAVADO_1        = 7;
		HEAD_TOTAL_EXENTO           = 6;
		HEAD_IVA_21                 = 8;
		HEAD_IVA_105                = 9;
		HEAD_TOTAL_IIBB             =10;
		HEAD_TOTAL_COMPROBANTE      =14;
		HEAD_FECHA_EMISION          = 1;
		
		BODY_CANT_CAMPOS            = 7;
		BODY_CODIGO_BARRA	        = 3;
        BODY_PRODUCTO               = 1;
        BODY_CANTIDAD               = 5;
        BODY_TOTAL_ITEM             = 6;    
	}
	
	public List<Operacion> generarValoresFD(ILocalSession ls){
		List<File> facturas=this.getArchivosFacDigAProcesar();
		List<Operacion> operacionesFD=new ArrayList<Operacion>();
		for(File file : facturas){
			operacionesFD.addAll(procesarArchivoFDSuiza(file));
		}
		return operacionesFD;
	}
	
	/**
	 * Each pass reads one header line, skipping a title line first if there is one, and
	 * leerDetallesFacturaDigital then consumes that invoice's detail lines. An invoice with a bad
	 * header or bad details is dropped and reading goes on. Any exception stops the loop, and the
	 * invoices gathered so far are still returned; the list is empty if the file can't be opened.
	 */
	public List<Operacion> procesarArchivoFDSuiza(File archivoFD){
        
		List<Operacion> operacionesFD = new ArrayList<Operacion>();
		FileReader fr;
		try {
			fr = new FileReader(archivoFD);
		
			try {
				BufferedReader br = new BufferedReader(fr);
		                
	            // Lee lineas hasta que la funcion ready() es false cuando esta todo leido
	            while(br.ready()) {
	            	
	            	Operacion opFactura = null;
	            	// lee la linea
	            	String linea = br.readLine();
	                if(hayTitulos(linea)) {
	                    linea = br.readLine();
	                }
	            	opFactura = leerHeaderFacturaDigital(linea);
	            	
	            	if(opFactura == null) {
	            		continue; // Si la linea del header esta mal formateada, continuamos con la siguiente FD
                	}
	            	
	            	boolean detalleOK = leerDetallesFacturaDigital(opFactura.getComprobante(),br);
	            	if(!detalleOK) continue;
	            	
	            	operacionesFD.add(opFactura);
	            	
	        
	            }//END WHILE
			
				return operacionesFD;	
				
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);

			} finally {
				try {
					fr.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			logger.error(e);

		}	
		return operacionesFD;
	
	}//FIN FUNCION
	
	
	@Override
	protected void setTotalBrutoGravadoDesdeHead(Valor factura) {
		if(BigDecimalUtils.zero(this.getIVA21())){
			this.setTotalBrutoGravado105(factura, dameElNumero(values[this.HEAD_TOTAL_GRAVADO_1]));
		}else if(BigDecimalUtils.zero(this.getIVA105())){
			this.setTotalBrutoGravado21(factura, dameElNumero(values[this.HEAD_TOTAL_GRAVADO_1]));
		}else{
			// Con ambas alicuotas, el bruto de cada una se calcula a partir de su IVA.
			if(BigDecimalUtils.nonZero(this.getIVA21())){
				BigDecimal alicuota21 = new BigDecimal(21);
				this.setTotalBrutoGravado21(factura, BigDecimalUtils.BD_100.multiply(this.getIVA21()).divide(alicuota21, 5, BigDecimal.ROUND_HALF_UP));
			}
			if(BigDecimalUtils.nonZero(this.getIVA105())){
				BigDecimal alicuota105 = new BigDecimal(10.5);
				this.setTotalBrutoGravado105(factura, BigDecimalUtils.BD_100.multiply(this.getIVA105()).divide(alicuota105, 5, BigDecimal.ROUND_HALF_UP));
			}
		}
	}
	
	@Override
	protected boolean verificarFormatoHead() {
		// devuelve true si el formato de la cabecera es incorrecto
		if(values.length==HEAD_CANT_CAMPOS && values[0].equals("C") && values[HEAD_TIPO_COMPROBANTE].equals("FA") ){
			return false;
		}else{ 
			return true;
		}
	}

	@Override
	protected void advertirErroresFormatoHead() {
		if(values.length!=HEAD_CANT_CAMPOS) logger.error("La cabecera no tiene "+HEAD_CANT_CAMPOS.toString()+" elementos");
		
	}
	
    protected String getObservaciones(){
		
		return null;
	}

    protected String getLetraComprobante(){
		return values[this.HEAD_MODELO_COMPROBANTE];
	}
	
    protected String getNumeroComprobante(){
		String centroEmision = values[this.HEAD_CENTRO_EMISION];
		// Pads to 4 and 8 digits without cutting longer values, e.g. "12" and "345" give
		// "0012-00000345".
		return new StringBuilder().append(StringUtils.leftPad(centroEmision,4,"0")).append("-").append(StringUtils.leftPad(values[this.HEAD_NUMERO_COMPROBANTE],8,"0")).toString();
	}

	protected boolean tieneTotalBruto(){
		return false;
	}

	@Override
	protected boolean verificarFormatoBody() {
		if(values.length >= BODY_CANT_CAMPOS){
			if(values[0].equals("D")) return false;
		}
		return true;
	}
	
	@Override
	protected boolean verificarFormatoTax(){
		return false;
	}

	@Override
	protected void advertirErroresFormatoBody() {}
	
	@Override
	protected boolean seguirLeyendoDetalles(String[] values) {
		return "D".equals(values[0]);	
	
	}

	@Override
	public BigDecimal getPrecioUnitario() {
		// Divides the item total by the quantity, to 5 decimals rounded half up; 100 over 3 gives
		// 33.33333, and a zero quantity throws ArithmeticException.
		return dameElNumero(values[BODY_TOTAL_ITEM]).divide(this.getCantidad(), 5, BigDecimal.ROUND_HALF_UP);
	}
	
	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}

}
