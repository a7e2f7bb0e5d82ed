/*
 * Writes the order file Pedido.dok with one line per product: the barcode cut to 13 characters, a
 * 40-character ASCII description and a 4-digit quantity, ending in CRLF. Reply lines are read with
 * that same column layout, with the description in columns 13 to 52 and the quantity in 53 to 56.
 * Every reply line is reported as a shortage with code F.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ExportCarena extends ExportGenerico {
	private final String ARCHIVO_SALIDA = "Pedido.dok";
	
	public boolean generarArchivo(CompositeExport data, StringBuilder errores){
		String fileContent = generarContenidoArchivo(data, errores);
		
		// generarContenidoArchivo returns the built text, which is empty when no product has a
		// barcode, so no null check is made here.
		return createTextFile(getFileNameExport(data.getNodoPorEntidadValidadora()), fileContent, errores);
	}
	
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errores){
 		StringBuilder sb = new StringBuilder();
        Formatter printf = new Formatter(sb);
		
		List<Producto> productos = getProductos(data.getPedido().getItemsValor());
		for (Producto producto : productos) {
			
			// El código de barras se trunca a 13 caracteres
			String codebar = producto.getCodigoBarra().trim();
            // Truncation keeps the first 13 characters after trimming. A barcode that is blank
            // after trimming produces no line.
            if (codebar.length() > 13) codebar = codebar.substring(0,13);            				
			
			// Cantidad para el producto
			BigDecimal cantidad = obtenerCantidadProducto(producto, data.getPedido().getItemsValor());
			String cantidadFormateada = formatearCantidad(cantidad);
			
			if (StringUtils.isNotBlank(codebar)) {
				printf.format("%1$-13s%2$-40s%3$-4s\r\n", codebar, StringUtils.rightPad(utf8ToAscii(producto.getDescripcion()),40).substring(0,40), cantidadFormateada);
			}
		}

		return sb.toString();
	}
	
   private String formatearCantidad(BigDecimal cantidadNum){
        
        String cantidad = "0000";
        
        try{
            // Rounds the quantity to a whole number padded to four digits, so 7 becomes 0007, and
            // any failure leaves 0000. Values above 9999 produce more than four characters.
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
   protected String getArchivoSalida() {
       return this.ARCHIVO_SALIDA;
   }
   
	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		return lineaRespuesta.substring(53,57);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return lineaRespuesta.substring(13, 53).trim();
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		return ExportGenerico.ARTICULO_EN_FALTA;
	}
	
	@Override
    protected String getCodigoRespuesta(String lineaRespuesta) {
        return "F";
    }
}
