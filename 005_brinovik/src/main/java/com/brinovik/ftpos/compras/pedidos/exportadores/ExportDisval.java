/*
 * Writes a fixed-width order file of barcode, description and quantity for one supplier and reads
 * its reply, where every reply line counts as a missing article. getFileNameResult picks the reply
 * file, preferring the node's configured name over disval.txt. Each reply line of at least 40
 * characters is cut into external code, quantity and remark.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.File;
import java.math.BigDecimal;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ExportDisval extends ExportGenerico{	

	private final String ARCHIVO_SALIDA = "REP-99.SDF";
	private final String ARCHIVO_ENTRADA = "disval.txt";
	
	
	@Override
	protected String getArchivoSalida() {
		return ARCHIVO_SALIDA;
	}

	@Override
	protected boolean processLine(String lineaRespuesta) {
		//el archivo es muy sencillo, viene un mensaje por cada linea, que es lo mismo que nos mandaron
		if (lineaRespuesta.length()>=40) return true;
		return false;
	}

	@Override
	protected String getFileNameResult(CompositeExport data){
		NodoPorEntidad nde = data.getNodoPorEntidadValidadora();
		// A null reply folder becomes empty, so the result starts with the separator, e.g.
		// /disval.txt on Unix.
		String path = nde.getMensajeRta()!=null?nde.getMensajeRta():"";
		String nombreArchivoRta = ARCHIVO_ENTRADA;		
		if(StringUtils.isNotBlank(nde.getNombreArchivoRta())){
			nombreArchivoRta=nde.getNombreArchivoRta();
		}
		return path + File.separator + nombreArchivoRta;		
	}
	
	protected String getFileNameBackupIda(NodoPorEntidad nde){
		String path = nde.getPathMensajeBkp();
		return path + File.separator + "Ida" + File.separator + getArchivoSalida();	
		
	}
	
	protected String getFileNameBackupRta(NodoPorEntidad nde){
		String path = nde.getPathMensajeBkp();
		// getArchivoEntrada is not overridden in this class, so the Rta backup name comes from the
		// inherited method, not from ARCHIVO_ENTRADA.
		return path + File.separator + "Rta" + File.separator + getArchivoEntrada();
	}
	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		return "F";
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		//si viene en la respuesta el articulo vendra en falta
		return ARTICULO_EN_FALTA;
	}

	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		// Reply columns are external code 7-19, quantity 22-26 and remark from 30 to the end, a
		// layout unlike the request line.
		return lineaRespuesta.substring(22,27);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return lineaRespuesta.substring(30);
	}

	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		return lineaRespuesta.substring(7,20);
	}

	@Override
	public boolean isRespuestaFull() {
		return false;
	}

	@Override
	public boolean generarArchivo(CompositeExport data, StringBuilder errors) {
		String fileContent = generarContenidoArchivo(data, errors);
		return createTextFile(getFileNameExport(data.getNodoPorEntidadValidadora()), fileContent, errors);
	}
	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {
		StringBuilder sb = new StringBuilder();
		Formatter printf = new Formatter(sb);
		List<Producto> productos = getProductos(data.getPedido().getItemsValor());
		for (Producto producto: productos){
			String codebar = producto.getCodigoBarra();
			if (StringUtils.isNotBlank(codebar)){
				BigDecimal cantidad = obtenerCantidadProducto(producto, data.getPedido().getItemsValor());
				// Each line is 48 characters plus CRLF: barcode padded to at least 13, description
				// padded and cut to exactly 30, quantity rounded to 5 digits, e.g. 2 becomes
				// 00002.
				printf.format("%1$-13s%2$-30s%3$05.0f\r\n",codebar,StringUtils.rightPad(producto.getDescripcion(), 30).substring(0,30),cantidad);
			}
		}
		return sb.toString();
	}
}
