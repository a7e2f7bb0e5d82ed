/*
 * Builds the order file for this supplier as fixed-width, comma-separated lines, one for each
 * product of the order that has a barcode. It writes PEDIDOS.ASC and reads FALTANTE.ASC, set by
 * overriding the parent's getters. The content method hands off to a private builder. That builder
 * normalizes the barcode and troquel, formats each line into one StringBuilder, and after each
 * product checks that the text is still whole 90-character lines.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ExportBrinovik extends ExportMonroeAmericana {

	// Cada linea del pedido: descripcion (30), codigo externo (9), cantidad (4), troquel (9), codigo de barras (13)
	// e id del producto (18), separados por comas; 90 caracteres incluyendo el fin de linea.

	private final String ARCHIVO_SALIDA_BRINOVIK = "PEDIDOS.ASC";
	private final String ARCHIVO_ENTRADA_BRINOVIK = "FALTANTE.ASC";

	final private Map<String, Short> dasa2Brinovik = new HashMap<String, Short>(4);
	
	public ExportBrinovik() {
		dasa2Brinovik.put("1", ExportGenerico.ARTICULO_NO_RECONOCIDO);
		dasa2Brinovik.put("2", ExportGenerico.ARTICULO_DE_BAJA);
		dasa2Brinovik.put("3", ExportGenerico.PSICOFARMACO);
		dasa2Brinovik.put("4", ExportGenerico.ARTICULO_EN_FALTA);
		dasa2Brinovik.put("6", ExportGenerico.SUPERA_TOPE_CREDITO);
		dasa2Brinovik.put("7", ExportGenerico.ERROR_EN_SISTEMA);
	}

	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {
		return this.generarContenidoBrinovik(data, errors);
	}

	private String generarContenidoBrinovik(CompositeExport data, StringBuilder errors) {
		StringBuilder sb = new StringBuilder();
		Formatter printf = new Formatter(sb);

		List<Producto> productos = this.getProductos(data.getPedido().getItemsValor());
		for (Producto producto : productos) {

			String codebar = producto.getCodigoBarra();
			// A non-blank barcode is left-padded with zeros to 13 characters, so "7791234" becomes
			// "0000007791234"; a longer barcode keeps its last 13 characters. A null or blank
			// barcode writes no line.
			while ((StringUtils.isNotBlank(codebar) && codebar.length() < 13)) {
				codebar = "0" + codebar;
			}
			if (codebar != null && codebar.length() > 13) {
				codebar = codebar.substring(codebar.length() - 13, codebar.length());
			}

			String troquel = producto.getCodigoTroquel();
			troquel = (troquel == null ? "" : troquel);
			// A troquel longer than 9 characters keeps only its last 7.
			if (troquel.length() > 9) {
				troquel = troquel.substring(troquel.length() - 7, troquel.length()); // si es mas grande? reducimos a 7.
			}
			
			String sIdProducto = producto.getId().toString();

			// escribir linea
			if (StringUtils.isNotBlank(codebar)) {
				BigDecimal cantidad = this.obtenerCantidadProducto(producto, data.getPedido().getItemsValor());
				// The field widths 30, 9, 4, 9, 13 and 18, plus 5 commas and CRLF, come to 90
				// characters. The quantity has no decimals and is zero-padded, so 3 prints as
				// 0003.
				printf.format("%1$-30s,%2$-9s,%3$04.0f,%4$-9s,%5$-13s,%6$-18s\r\n",
						StringUtils.rightPad(this.utf8ToAscii(producto.getDescripcion()), 30).substring(0, 30), producto.getCodigoExterno(), cantidad, troquel,
						codebar,sIdProducto);
			}

			// The check covers all text written so far. Any value wider than its width breaks the
			// multiple of 90, and then the product is reported and null returned, which drops
			// every line built.
			if (printf.toString().length() % 90 != 0) {
				errors.append("Error en el formato del archivo del Pedido !" + StringUtils.rightPad(this.utf8ToAscii(producto.getDescripcion()), 50).substring(0, 50));
				return null;
			}

		}
		return sb.toString();
	}

	@Override
	protected String getArchivoEntrada() {
		return ARCHIVO_ENTRADA_BRINOVIK;
	}

	@Override
	protected String getArchivoSalida() {
		return ARCHIVO_SALIDA_BRINOVIK;
	}
	
	
}
