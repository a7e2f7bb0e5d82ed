/*
 * Builds the order file PRODUCTOS.IN as fixed-width lines, one for each product with a non-blank
 * barcode, and reads quantities from a reply whose lines are all treated as shortages. Each line
 * holds a 13-character barcode, a 7-character troquel code, a 4-digit quantity and a 50-character
 * ASCII description, followed by CRLF, for 76 characters in all. After each product the
 * accumulated text is checked against that width, and a mismatch aborts generation so that
 * generarArchivo writes no file.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ExportCEOGestion extends ExportGenerico {
	private final String ARCHIVO_SALIDA = "PRODUCTOS.IN";
	private final String ARCHIVO_ENTRADA = "RESPUESTA.TXT";

	public boolean generarArchivo(CompositeExport data, StringBuilder errors) {

		String fileContent = generarContenidoArchivo(data, errors);

		// A null content means the width check failed. The error text has already been appended,
		// and no file is created.
		if (fileContent == null) {
		    return false;
		}

		return createTextFile(getFileNameExport(data.getNodoPorEntidadValidadora()), fileContent, errors);
	}

	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {

		StringBuilder sb = new StringBuilder();
		Formatter printf = new Formatter(sb);
		Producto producto = null;

		List<Producto> productos = getProductos(data.getPedido().getItemsValor());
		Iterator<Producto> it = productos.iterator();

		while (it.hasNext()) {

			producto = it.next();

			String troquel;
			String codebar;

			// código de barras completado con ceros a izquierda hasta 13 caracteres
			codebar = producto.getCodigoBarra();
			
			// Example: 779123 becomes 0000000779123, and a 15-character code keeps its last 13
			// characters. A null barcode stays null, and that product is skipped below.
			while (codebar != null && codebar.length() < 13) {
				codebar = "0" + codebar;
			}

			if (codebar != null && codebar.length() > 13) {
				codebar = codebar.substring(codebar.length() - 13, codebar.length());
			}

			troquel = producto.getCodigoTroquel();

			// A null troquel becomes seven zeros. A short one is left-padded, so 12345 becomes
			// 0012345, and a longer one keeps its last 7 characters.
			if (troquel == null) {
				troquel = "0000000";
			}

			while (troquel == null || troquel.length() < 7) {
				troquel = "0" + troquel;
			}

			if (troquel.length() > 7) {
				troquel = troquel.substring(troquel.length() - 7, troquel.length());
			}
      
			BigDecimal cantidad =
            obtenerCantidadProducto(
                producto,
                data.getPedido().getItemsValor());
            
            String cantidadFormateada = formatearCantidad(cantidad);

			if (StringUtils.isNotBlank(codebar)) {
				printf.format("%1$-13s%2$-7s%3$-4s%4$-50s\r\n",
						codebar, troquel,
						cantidadFormateada,
						StringUtils.rightPad(utf8ToAscii(producto.getDescripcion()), 50).substring(0, 50));
			}

			// cada línea ocupa 76 caracteres; otro largo indica un formato inválido
			if (printf.toString().length() % 76 != 0) {
				errors.append("Error en el formato del archivo del Pedido !" + StringUtils.rightPad(utf8ToAscii(producto.getDescripcion()), 50).substring(0, 50));
				return null;
			}

		}
		
		return sb.toString();
	}

    private String formatearCantidad(BigDecimal cantidadNum){
        
        String cantidad = "0000";
        
        try{
            // The quantity goes through float and is rounded to a whole number padded to four
            // digits, so 5 becomes 0005. A null quantity, or any other exception, leaves the
            // default 0000.
            float fCantidad = Float.parseFloat(cantidadNum.toString());
            StringBuilder sbc = new StringBuilder();
            Formatter fc = new Formatter(sbc);
            fc.format("%1$04.0f", fCantidad);
            cantidad = fc.toString();
            fc.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
       
        return cantidad;
    }
	
	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		// The reply quantity is read from columns 13 to 23 without trimming.
		return lineaRespuesta.substring(13, 24);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return "";
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		// Siempre será faltante.
		return ExportGenerico.ARTICULO_EN_FALTA;
	}

	@Override
	public boolean isRespuestaFull() {
		return false;
	}

    @Override
    protected String getArchivoEntrada() {
        return this.ARCHIVO_ENTRADA; 
    }

    @Override
    protected String getArchivoSalida() {
        return this.ARCHIVO_SALIDA; 
    }
}
