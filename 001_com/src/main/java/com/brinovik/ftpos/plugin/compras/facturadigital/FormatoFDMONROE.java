/*
 * Adapts the shared digital-invoice parser to a delimited text layout whose fields may be split by
 * a comma, semicolon, pipe or tab. init must run before any reader, because it sets the zero-based
 * column positions for header, detail and tax lines. The verificarFormato methods check the field
 * count and the tag in field 0 of the current split line, held in the inherited values array. The
 * getters then read that same array to build the voucher number, authorization data, VAT rate and
 * unit price.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * Formato de Factura Digital MONROE
 */
public class FormatoFDMONROE extends FormatoFD{
	
	public FormatoFDMONROE(ICoreManager coreManager, EntidadThin entidad) {
		super(coreManager, entidad);
	}

	@Override
	protected void init() {
		// The regex matches exactly one delimiter character, so a file may mix these separators.
		SEPARADOR = "[\\,\\;\\|\\t]{1}";
		
		HEAD_CANT_CAMPOS = 21;
		HEAD_TIPO_COMPROBANTE = 1;
		HEAD_MODELO_COMPROBANTE = 2;
		HEAD_NUMERO_COMPROBANTE = 3;
		HEAD_TOTAL_GRAVADO_1 = 15;
		HEAD_TOTAL_EXENTO = 15;
		HEAD_IVA_21 = 16;
		HEAD_TOTAL_IIBB = 17;
		HEAD_TOTAL_COMPROBANTE = 18;
		HEAD_FECHA_EMISION = 4;
		HEAD_AUTORIZACION = 5;
		HEAD_AUTORIZACION_FECHA = 6;
		
		BODY_CANT_CAMPOS = 26;
		BODY_CODIGO_BARRA = 12;
		BODY_PRODUCTO = 13;
		BODY_CANTIDAD = 19;
		BODY_PRECIO = 25;
		BODY_MONTO_BASE = 15;
		BODY_MONTO_IVA = 16;
		BODY_TOTAL_ITEM = 18;
		BODY_TIPO_IVA = 23;
		BODY_ALICUOTA_IVA = 24;
			
		TAX_CANT_CAMPOS = 19;
		TAX_IMPUESTO = 13;
		TAX_IMPORTE = 18;		
	}

	@Override
	protected boolean verificarFormatoHead() {
		// Returns true when the line does not match: a header needs exactly HEAD_CANT_CAMPOS
		// fields and the tag "Cabecera", compared case-insensitively.
		if(!(values.length == HEAD_CANT_CAMPOS && values[0].equalsIgnoreCase("Cabecera"))){
			return true;
		}
		return false;
	}

	@Override
	protected void advertirErroresFormatoHead() {
		// Only short headers are logged; a header with too many fields fails the check without a
		// message.
		if(values.length < HEAD_CANT_CAMPOS)
		{
			logger.error(new StringBuilder("La cabecera tiene menos de ").append(HEAD_CANT_CAMPOS.toString()).append(" elementos").toString());
		}
	}
	
	@Override
	protected boolean verificarFormatoTax() {
		if(!(values.length == TAX_CANT_CAMPOS && values[0].equalsIgnoreCase("Impuesto"))){
			return true;
		}
		return false;
	}	

	@Override
	protected boolean verificarFormatoBody() {
		// Detail lines with either 24 or BODY_CANT_CAMPOS fields are accepted under the tag
		// "Detalle".
		if (!(((values.length == 24) || (values.length == BODY_CANT_CAMPOS))&& values[0].equalsIgnoreCase("Detalle"))) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void advertirErroresFormatoBody() {}
	
	@Override
	protected Long getIdTipoOperacionParaComprobante() {
		// The comparison is case-sensitive, so "fc", "tx" or any other code falls through to the
		// invoice operation.
		String tipoComprobante = values[HEAD_TIPO_COMPROBANTE];
		if ("FC".equals(tipoComprobante)){
			return TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_FACTURAS;
		}else if ("TX".equals(tipoComprobante)){
			return TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_TRANSFERENCIAS;
		}else{
			return TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_FACTURAS;
		}
	}	

	@Override
	protected String getLetraComprobante() {
		return values[HEAD_MODELO_COMPROBANTE];
	}	
	
	@Override
	protected String getNumeroComprobante() {
		String comprobante = values[HEAD_NUMERO_COMPROBANTE]; 
		// The character at index 4 is dropped and replaced by a dash: "0003A00012345" becomes
		// "0003-00012345". A value shorter than 5 characters throws
		// StringIndexOutOfBoundsException.
		String numeroComprobante = new StringBuilder(comprobante.substring(0,4)).append("-").append(comprobante.substring(5)).toString();
		
		return numeroComprobante;
	}
	
	@Override
	public String getNumeroAutorizacion() {
		// Keeps only the digits after the "C.A.I. Nro.: " label. If the pattern does not match,
		// replaceAll returns the whole field unchanged.
		return values[HEAD_AUTORIZACION].replaceAll(".*C.A.I. Nro.\\: ([0-9]+).*", "$1"); 
	}	
	
	@Override
	public Calendar getFechaAutorizacion() {
		// The dd/mm/yyyy date after the label is pulled out and parsed with the inherited
		// FORMATO_FECHA pattern.
		String fechaCae = values[HEAD_AUTORIZACION_FECHA].replaceAll(".*Fecha de Vencimiento\\: ([0-9]{2}/[0-9]{2}/[0-9]{4}).*", "$1");
		return DateUtils.getCalendarFromString(fechaCae, FORMATO_FECHA);
	}	

	@Override
	public boolean hayTitulos(String linea) {
		// A line naming the "TIPO LINEA" column is treated as the column-title row.
		if (linea.contains("TIPO LINEA"))
			return true;
		else
			return false;
	}
	
	@Override
	protected boolean hayQueDividir() {
		return false;
	}		
	
	protected BigDecimal getTotalGravadoHead() {
		return new BigDecimal(values[HEAD_TOTAL_GRAVADO_1].toString());
	}
		
	@Override
	protected BigDecimal getTotalBrutoGravadoHead() {
		return null;
	}
	
	@Override
	protected boolean tieneTotalBruto() {
		return true;
	}
	
	@Override
	protected boolean tomarTotalBrutoDesdeHead() {
		return false;
	}	
	
	@Override
	public BigDecimal getPrecioUnitario() {
		// The unit price includes VAT: base 100, IVA 21 and quantity 3 give 121/3 = 40.33333 at 5
		// decimals, rounded half-up. A zero quantity throws ArithmeticException.
		return getMontoBase().add(getMontoIVA()).divide(getCantidad(),5,BigDecimal.ROUND_HALF_UP);
	}
	
	@Override
	protected BigDecimal getAlicuotaIVA() {
		// Lines of 24 fields have no rate column, so the rate is derived from the amounts as a
		// percentage, rounded to one decimal: IVA 21 on a base of 200 gives 10.5.
		String sAlicuotaIVA = values.length > BODY_ALICUOTA_IVA ? values[BODY_ALICUOTA_IVA] : null;
		if(StringUtils.isBlank(sAlicuotaIVA)){
			logger.warn("No se informó alícuota de IVA. Se calculará: MONTO IVA*100/MONTO BASE");
			// A zero base amount throws ArithmeticException here.
			return getIVA21().multiply(new BigDecimal(100)).divide(getMontoBase(), 1, BigDecimal.ROUND_HALF_UP);
		} else {
			return new BigDecimal(sAlicuotaIVA.trim());
		}
	}
	
	@Override
	public BigDecimal getMontoLinea(BigDecimal totalItem, BigDecimal unitarioPorCantidad) {
		// The line amount is always unit price times quantity, and the item total from the file is
		// ignored.
		return unitarioPorCantidad;
	}	
	
	@Override
	protected BigDecimal getPercepcionIva() {
		return null;
	}
	
	@Override
	protected void setearPercepcionIIBBDesdeTax(Valor factura,
			BigDecimal importeImpuesto) {
		// IIBB perceptions from tax lines are not recorded for this format.
		return;
	}
	
	@Override
	protected String getObservaciones() {
		return null;
	}
	
	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}
}
