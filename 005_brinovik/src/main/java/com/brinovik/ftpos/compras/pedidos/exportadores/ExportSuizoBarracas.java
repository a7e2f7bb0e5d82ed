/*
 * Writes the order file with the parent's default generator and reads the supplier's *.rsp
 * response lines by fixed column positions. Columns 0–13 hold the external code and 13–43 the
 * observation. The line's length picks between two layouts. A line of at least 49 characters
 * carries the ordered quantity in columns 43–46 and the invoiced quantity in 46–49. A shorter line
 * carries a status code from column 46 on, looked up in suizo2Brinovik. The status, response code
 * and quantity methods all branch on this length test.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import java.util.HashMap;
import java.util.Map;

public class ExportSuizoBarracas extends ExportGenerico {

	private final String ARCHIVO_SALIDA = "PEDIDOCB";
	private final String ARCHIVO_ENTRADA = "*.rsp";
	
	private static final int INICIO_CANTIDAD_PEDIDA = 43;
	private static final int INICIO_CANTIDAD_FACTURADA = 46;
	private static final int FIN_CANTIDAD_FACTURADA = 49;
	
	/**
	 * Translates the single-character status codes of the short layout into the shared status
	 * constants.
	 */
	final private Map<String, Short> suizo2Brinovik = new HashMap<String, Short>(4);
	
	public ExportSuizoBarracas() {
		suizo2Brinovik.put("0", ExportGenerico.ESTADO_NORMAL);
		suizo2Brinovik.put("1", ExportGenerico.STOCK_INSUFICIENTE);
		suizo2Brinovik.put("2", ExportGenerico.ERROR_DESCONOCIDO);
		suizo2Brinovik.put("3", ExportGenerico.ARTICULO_NO_RECONOCIDO);
		suizo2Brinovik.put("9", ExportGenerico.PSICOTROPICO_PEDIDO_POR_WEB);
	}

	@Override
	public boolean generarArchivo(CompositeExport data, StringBuilder errors) {
		String fileContent = this.generarContenidoArchivo(data, errors);
		return this.createTextFile(this.getFileNameExport(data.getNodoPorEntidadValidadora()), fileContent, errors);
	}
	
	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {
		return generarContenidoArchivoDefault(data, errors);
	}
	
	@Override
	protected String getArchivoEntrada() { return ARCHIVO_ENTRADA; }

	@Override
	protected String getArchivoSalida() {
		return ARCHIVO_SALIDA;
	}
	
	@Override
	protected boolean processLine(String lineaRespuesta) {
		return true;
	}

	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		// Only a normal status reports "R". Every other status, including an unknown one, reports
		// "F".
		if (this.getTipoRespuesta(lineaRespuesta).equals(ESTADO_NORMAL))  {
			return this.CODIGO_DE_RESPUESTA_OK;
		} else {
			return this.CODIGO_DE_RESPUESTA_FALTA;
		}
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		if (this.esFormatoNuevo(lineaRespuesta)) {
			// With ordered " 10" and invoiced "  4", the line is a shortfall and gives
			// STOCK_INSUFICIENTE; with invoiced " 10", it gives ESTADO_NORMAL.
			return (this.esFalta(lineaRespuesta)) ? ExportGenerico.STOCK_INSUFICIENTE : ExportGenerico.ESTADO_NORMAL;
		} else {
			// Takes everything from column 46 to the end. Only a line of exactly 47 characters
			// yields a one-character key that can match; a 48-character line falls to
			// ERROR_DESCONOCIDO.
			String codigoRespuestaSuizo = lineaRespuesta.substring(INICIO_CANTIDAD_FACTURADA);
			if (suizo2Brinovik.containsKey(codigoRespuestaSuizo)) {
				return suizo2Brinovik.get(codigoRespuestaSuizo);
			} else {
				return ExportGenerico.ERROR_DESCONOCIDO;
			}
		}
	}
	
	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		if (this.esFormatoNuevo(lineaRespuesta)) {
			// A shortfall reports the missing amount: ordered 10 and invoiced 4 give "6".
			// Otherwise it reports the invoiced amount.
			int cantidad = (this.esFalta(lineaRespuesta)) ?
					this.getCantidadPedida(lineaRespuesta) - this.getCantidadFacturada(lineaRespuesta) : this.getCantidadFacturada(lineaRespuesta);  
			return String.valueOf(cantidad);
		} else {
			// In the short layout, the three columns are returned untrimmed.
			return lineaRespuesta.substring(INICIO_CANTIDAD_PEDIDA, INICIO_CANTIDAD_FACTURADA);
		}
	}
	
	private boolean esFormatoNuevo(String lineaRespuesta) {
		if (lineaRespuesta.length() >= FIN_CANTIDAD_FACTURADA) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean esFalta(String lineaRespuesta) {
		if (this.getCantidadFacturada(lineaRespuesta) < this.getCantidadPedida(lineaRespuesta)) {
			return true;
		} else {
			return false;
		}
	}
	
	private int getCantidadPedida(String lineaRespuesta) {
		// Fields are trimmed before parsing, so space-padded numbers parse; non-numeric text
		// throws NumberFormatException.
		return Integer.parseInt(lineaRespuesta.substring(INICIO_CANTIDAD_PEDIDA, INICIO_CANTIDAD_FACTURADA).trim());
	}
	
	private int getCantidadFacturada(String lineaRespuesta) {
		return Integer.parseInt(lineaRespuesta.substring(INICIO_CANTIDAD_FACTURADA, FIN_CANTIDAD_FACTURADA).trim());
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return lineaRespuesta.substring(13, 43);
	} 
	
	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		return lineaRespuesta.substring(0, 13);
	}

	@Override
	public boolean isRespuestaFull() {
		return false;
	}
	
}
