/*
 * Parses a simpler tab-separated layout of the same supplier's invoice through the shared
 * FormatoFD flow, only setting column positions and line checks. Header lines need exactly 16
 * fields and item lines at least 18, with a fixed literal in a trailing field of each. Tax lines
 * are never accepted, and the emission date is reformatted with slashes.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;

public class FormatoFDDELSUDBasico extends FormatoFD
{
	public FormatoFDDELSUDBasico(ICoreManager coreManager, EntidadThin entidad)
	{
		super(coreManager, entidad);
	}

	@Override
	protected boolean verificarFormatoHead() {
		// Returns false only for a 16-field line with "C" in field 0, "A" in field 2 and field 15
		// equal to the given literal; any other line gives true.
		return
			values.length == HEAD_CANT_CAMPOS 
			&& values[0].equals("C") && values[2].equals("A") 
			&& values[15].equals("00000000000000000000000") ?
			false : true;
	}

	@Override
	protected void advertirErroresFormatoHead() {
		if (values.length != HEAD_CANT_CAMPOS) {
			logger.error("La cabecera no tiene "+HEAD_CANT_CAMPOS.toString()+" elementos");
		}
	}

	@Override
	protected boolean verificarFormatoTax() {
		// Always true, so no line is ever taken as a tax line in this layout.
		return true;
	}

	@Override
	protected String getObservaciones() {
		return 	"Código Cliente: " + values[1].trim() +
				" | Nombre del Cliente: " + values[4].trim() +
				" | Código Operador: " + values[5].trim() +
				" | Reparto: " + values[6].trim() +
				" | Número Pedido: " + values[14].trim();
	}

	@Override
	protected String getLetraComprobante() {
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		// El número de comprobante tiene el formato PPPPLNNNNNNNN (punto de venta, letra, número)
		String letra = comprobante.substring(4,5);

		return letra;
	}

	@Override
	protected String getNumeroComprobante() {
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		// El número de comprobante tiene el formato PPPPLNNNNNNNN (punto de venta, letra, número)
		String numeroComprobante = comprobante.substring(0,4) + "-" + comprobante.substring(5);

		return numeroComprobante;
	}

	@Override
	protected boolean tieneTotalBruto() {
		return true;
	}

	@Override
	protected boolean sumaAlicuota() {
		return true;
	}

	@Override
	protected boolean verificarFormatoBody() {
		return
			values.length >= BODY_CANT_CAMPOS 
			&& values[0].equals("D") && values[2].equals("A") 
			&& values[17].equals("000000000000000000000000") ?
			false : true;
	}

	@Override
	protected void advertirErroresFormatoBody() {
		
	}
	
	public String getEmision() {
		String fechaEmision = null;
		
		try {
			// Turns an eight-character "DDMMYYYY" value into "DD/MM/YYYY" by cutting it at
			// positions 2 and 4.
			fechaEmision = 
				values[HEAD_FECHA_EMISION].substring(0, 2) 
				+ "/" + values[HEAD_FECHA_EMISION].substring(2, 4)
				+ "/" + values[HEAD_FECHA_EMISION].substring(4, 8);
		} catch (Exception e) {
			// A shorter value makes substring throw, so the raw field is returned unchanged.
			fechaEmision = values[HEAD_FECHA_EMISION];
		}
		
		return fechaEmision;
	}

	@Override
	protected void init() {
		SEPARADOR = "\t";
		
		// No date format, IVA type column or tax columns are set here, so those stay as FormatoFD
		// leaves them.
		HEAD_CANT_CAMPOS = 16;
		HEAD_NUMERO_COMPROBANTE = 3;
		HEAD_TOTAL_GRAVADO_1 = 7;
		HEAD_TOTAL_EXENTO = 8;
		HEAD_IVA_21 = 9;
		HEAD_PERCEPCION_IVA = 10;
		HEAD_TOTAL_IIBB = 11;
		HEAD_TOTAL_COMPROBANTE = 12;
		HEAD_FECHA_EMISION = 13;
		
		BODY_CANT_CAMPOS = 18;
		BODY_CODIGO_BARRA = 6;
		BODY_PRODUCTO = 7;
		BODY_CANTIDAD = 12;
		BODY_PRECIO = 13;
		BODY_TOTAL_ITEM = 15;
	}
	
	protected boolean hayQueDividir() {
		return true;
	}

	@Override
	protected void setTotalBrutoGravadoDesdeHead(Valor factura) {
		if (tieneTotalBruto())
			setMontoConcepto(
				factura, 
				null, 
				ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21, 
				getTotalBrutoGravadoHead());
	}
	
	/**
	 * Si es verdadero, el Total de Percepción IIBB de la cabecera ya incluye todas las 
	 * percepciones por provincia de cada ítem. En cuyo caso, no hay que sumarlas
	 */
	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}

}
