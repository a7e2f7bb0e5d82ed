package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Writes the order as fixed-width text lines, one per product, to a file named Pedido.txt.
 */
public class ExportSuiza extends ExportGenerico {

	
	private final String ARCHIVO_SALIDA = "Pedido.txt";
	
	@Override
	public boolean generarArchivo(CompositeExport data, StringBuilder errors) {
		String fileContent = this.generarContenidoArchivo(data, errors);
		return this.createTextFile(this.getFileNameExport(data.getNodoPorEntidadValidadora()), fileContent, errors);
	}

	/**
	 * formato:  xxxx(nroAlfaSuiza) xxxxx(cantidad)  xxxxxxxxxxxxx(codebar)  xxxxxxxxxx(troquel nulo)  
	 * cantidad con ceros a la izquierda
	 * codbar completado con blancos por la derecha
	 */
	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errores) {
		StringBuilder sb = new StringBuilder();
		// Each line is 4 + 5 + 13 + 10 = 32 characters plus CRLF, as long as the account and
		// quantity fit their widths.
		Formatter printf = new Formatter(sb);
		
		// formateo el numero de drogueria para que lo ponga siempre con 4 caracteres sin importar si viene con 1,2,3 o 4 caracteres en nroCuetaFarmacia
		String nroCuentaFarmaciaFormateada = this.formatearNroCuentaFarmacia(data);
		
		List<Producto> productos = this.getProductos(data.getPedido().getItemsValor());
		for (Producto producto : productos) {
			String codigoBarras = producto.getCodigoBarra();
			// Products without a barcode are left out of the file, since the barcode is the only
			// product key written.
			if (!StringUtils.isNotBlank(codigoBarras)) {
				continue;
			}
			
			// formateo numeros //
			BigDecimal cantidad = this.obtenerCantidadProducto(producto, data.getPedido().getItemsValor());
			String cantidadFormateada = this.formatearCantidad(cantidad);
			// Pads with blanks and then cuts to exactly 13 characters, so a longer barcode keeps
			// only its first 13.
			String codigoBarrasFormateado = StringUtils.rightPad(codigoBarras, 13).substring(0, 13);
			// The troquel field is always ten blanks.
			String codigoDrogueriaNuloFormateado = StringUtils.rightPad("", 10).substring(0, 10);
			
			// escribir linea
			printf.format("%1$-4s%2$-5s%3$-13s%4$-10s\r\n", nroCuentaFarmaciaFormateada, cantidadFormateada, codigoBarrasFormateado, codigoDrogueriaNuloFormateado);
		}
		return sb.toString();
	}
	
	/**
	 * Zero-pads the pharmacy code to 4 digits, e.g. "12" gives "0012". A code of five or more
	 * digits is written whole and widens the line. If the code does not parse, "0000" is used.
	 */
	private String formatearNroCuentaFarmacia(CompositeExport data) {
		String codigoFarmacia = "0000";
		try {	
			// formateo el numero de drogueria para que lo ponga siempre con 4 caracteres sin importar si viene con 1,2,3 o 4 caracteres en nroCuetaFarmacia
			float fCodigoFarmacia = Float.parseFloat(data.getNodoPorProveedor().getCodigoFarmacia());
			StringBuilder sbcf = new StringBuilder();
			Formatter cf = new Formatter(sbcf);
			cf.format("%1$04.0f", fCodigoFarmacia);
			codigoFarmacia = cf.toString();
			cf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return codigoFarmacia;
	}
	/**
	 * Rounds half up to a whole number and zero-pads to 5 digits, e.g. 7.6 gives "00008". If the
	 * value cannot be formatted, "00000" is used rather than stopping the export.
	 */
	private String formatearCantidad(BigDecimal cantidadNum) {
		String cantidad = "00000";
		try {
			// formateo cantidad
			float fCantidad = Float.parseFloat(cantidadNum.toString());
			StringBuilder sbc = new StringBuilder();
			Formatter fc = new Formatter(sbc);
			fc.format("%1$05.0f", fCantidad);
			cantidad = fc.toString();
			fc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cantidad;
	}

	@Override
	protected String getArchivoSalida() {
		return ARCHIVO_SALIDA;
	}
	
	/**
	 * No result file name is defined for this exporter.
	 */
	@Override
	protected String getFileNameResult(CompositeExport data) {
		return null;
	}

	
}
