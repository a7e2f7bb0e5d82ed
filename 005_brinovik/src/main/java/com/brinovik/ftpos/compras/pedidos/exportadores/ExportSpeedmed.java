/*
 * Builds a fixed-width order file with one line per product and reads quantities back from
 * response lines. generarContenidoArchivo calls generarLinea for each product, drops products with
 * no usable code, and stores the download file name on the validating entity node. getCode prefers
 * the first non-blank external code and falls back to the barcode. Each response line becomes an
 * ItemValor carrying only an external code and a quantity.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.compras.pedidos.exportadores.utils.FixedStringUtils;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/* Archivo de intercambio de pedidos para Speedmed.
 * Cada producto ocupa una linea con:
 * El codigo externo del producto (si no tiene codigo externo se usa el codebar), 13 posiciones.
 * La cantidad que se necesita de ese producto, 4 posiciones.
 * La descripcion del producto, 40 posiciones.
 * El separador de lineas es \r\n.
 * El nombre del archivo es "SPEED" + codigo de la entidad + ".txt".
 */
@Component
public class ExportSpeedmed extends ExportGenerico {


	private static final String PREFIX = "SPEED";
	private static final String EXTENSION = ".txt";
		
	@Override
	public String generarContenidoArchivo(CompositeExport exportData, StringBuilder errors) {
		StringBuilder contentBuilder = new StringBuilder();
		List<Producto> products = getProductos(exportData.getPedido().getItemsValor());
		for (Producto product : products) {
			// generarLinea returns null for a product without a code, so that product gets neither
			// a line nor a separator.
			String line = generarLinea(product, exportData.getPedido());
			if(StringUtils.isNotBlank(line)) {
				contentBuilder.append(line).append("\r\n");
			}
		}

		String filename = getNombreArchivoParaDescarga(exportData);
		// The name returned by getNombreArchivoParaDescarga is stored on the validating node
		// before the content is returned.
		exportData.getNodoPorEntidadValidadora().setNombreArchivoIda(filename);

		return contentBuilder.toString();
	}

	public String generarLinea(Producto product, Pedido pedido) {
		String code = getCode(product);
		// Only a null or empty code skips the product, so a barcode made only of spaces still
		// produces a line.
		if(StringUtils.isEmpty(code)){
			return null;
		}
		
		code = FixedStringUtils.padLeft(code, 13, '0');
		
		BigDecimal quantity = obtenerCantidadProducto(product,pedido.getItemsValor());
		// The quantity is rounded half up to a whole number before padding; e.g. 2.5 becomes "3"
		// and 2.4 becomes "2".
		String s = FixedStringUtils.padLeft(quantity.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString(), 4, '0');

		// A null description is treated as empty before padding.
		String description = FixedStringUtils.padRight(StringUtils.defaultString(product.getDescripcion()),40,' ');

		StringBuilder lineBuilder = new StringBuilder();
		lineBuilder.append(code).append(s).append(description);

		return lineBuilder.toString();
	}

	@Override
	public String getNombreArchivoParaDescarga(CompositeExport ce) {
		// E.g. entity code 1234 gives PREFIX + "1234" + ".txt".
		return new StringBuilder().append(PREFIX).append(ce.getNodoPorEntidadValidadora().getCodigo()).append(EXTENSION).toString();
	}

	public String getCode(Producto product) {
		String code = getExternalCode(product);
		if(StringUtils.isBlank(code)) {
			code = product.getCodigoBarra();
		}
		return code;	
	}

	private String getExternalCode(Producto product) {
		if(product != null && !CollectionUtils.isEmpty(product.getCodigosProducto())) {
			// External-type codes with a blank value are passed over and the search continues;
			// null entries are ignored.
			return product.getCodigosProducto().stream().
					filter(code -> code != null && TipoCodigo.ID_CODIGO_EXTERNO.equals(code.getTipoCodigo().getId()) && StringUtils.isNotBlank(code.getCodigo())).
					map(ProductoCodigo::getCodigo).findFirst().orElse(null);
		}
		return null;
	}

	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		// These three characters are parsed as a BigDecimal in getItemValorFromLine, so spaces or
		// letters here throw NumberFormatException.
		return lineaRespuesta.substring(54, 57);
	}

	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		return lineaRespuesta.substring(0, 13).trim();
	}
	
	@Override
	public ItemValor getItemValorFromLine(String linea) {
		ItemValor iv = new ItemValor();
		String codigoExterno = getRespuestaCodigoExterno(linea);
		// A line whose first 13 columns are blank gives null instead of an item.
		if(StringUtils.isEmpty(codigoExterno)) {
			return null;
		}
		iv.setCodigoExterno(codigoExterno);
		
		String cantidad = getRespuestaCantidad(linea);
		iv.setCantidad(new BigDecimal(cantidad));
		
		return iv;
	}
}
