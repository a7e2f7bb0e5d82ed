/*
 * Writes a purchase order as a CRLF text file for one supplier and reads that supplier's reply
 * lines back. generarArchivo builds the text with generarContenidoArchivo and writes it through
 * createTextFile under the validating node's export name. On the reply side, processLine keeps
 * lines starting with R, and the getters cut fixed columns out of each kept line. The
 * cofa2Brinovik map, filled once in the constructor, translates the supplier's status codes into
 * the shared Short constants.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ExportCofarmen extends ExportGenerico{
	private final String ARCHIVO_SALIDA = "PEDIDO.DAT";
	private final String ARCHIVO_ENTRADA = "FALTAS.DAT";
	/**
	 * Keys are status codes written without leading zeros, so a lookup only matches trimmed,
	 * unpadded text; 17, 18 and 64 all mean ESTADO_NORMAL.
	 */
	private final Map<String,Short> cofa2Brinovik = new HashMap<String, Short>(4); 
	
	public ExportCofarmen() {
		//Inicializo el mapa de codigos de cofa a codigos brinovik.
		cofa2Brinovik.put("1", ARTICULO_EN_FALTA);
		cofa2Brinovik.put("2", ARTICULO_RESTRINGIDO);
		cofa2Brinovik.put("3", SUPERA_TOPE_CREDITO);
		cofa2Brinovik.put("4", ARTICULO_REQ_VALE_OFICIAL);
		cofa2Brinovik.put("5", ARTICULO_INEXISTENTE);
		cofa2Brinovik.put("6", RECHAZADO_DATOS_ERRONEOS);
		cofa2Brinovik.put("7", CLIENTE_CON_RESTRICCIONES);
		cofa2Brinovik.put("8", PROBLEMAS_PROCESAMIENTO);
		cofa2Brinovik.put("9", ARTICULO_SIN_OFERTA);
		cofa2Brinovik.put("10",ARTICULO_SIN_PRECIO);
		cofa2Brinovik.put("11",ARTICULO_DE_BAJA);
		cofa2Brinovik.put("17",ESTADO_NORMAL);
		cofa2Brinovik.put("18",ESTADO_NORMAL);
		cofa2Brinovik.put("19",VENTA_SUSPENDIDA);
		cofa2Brinovik.put("60",PEDIDO_VACIO);
		cofa2Brinovik.put("61",PEDIDO_ANULADO);
		cofa2Brinovik.put("62",PEDIDO_YA_TRANSMITIDO);
		cofa2Brinovik.put("64",ESTADO_NORMAL);
		cofa2Brinovik.put("65",NO_EXISTE_PEDIDO);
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
		//string de la forma T0020,1,00010
		float codigoFarmacia = getCodigoFarmacia(data);
		float numeroPedido  = getNumeroPedido(data);
		printf.format("T%1$04.0f,1,%2$05.0f\r\n",codigoFarmacia,numeroPedido);
		//string de la forma CP + farmacia + RN + 20 espacios + numero de pedido + fecha
		String fechaPedido  = getFechaPedido(data);
		printf.format("CP%1$04.0fRN%2$-20s%3$05.0f%4$-6s\r\n",codigoFarmacia, "",numeroPedido, fechaPedido);
		//ahora por cada producto genero una linea del tipo RB + codigo de barras + cantidad
		List<Producto> productos = getProductos(data.getPedido().getItemsValor());
		for (Producto producto: productos){
			String codebar = producto.getCodigoBarra();
			if (StringUtils.isNotBlank(codebar)){
				BigDecimal cantidad = obtenerCantidadProducto(producto, data.getPedido().getItemsValor());
				// Each RB line is 20 characters: barcode in columns 2-14 (13 is a minimum width, a
				// longer code is written whole) and the quantity rounded to a whole number in
				// columns 15-19, e.g. 3 gives 00003.
				printf.format("RB%1$-13s%2$05.0f\r\n",codebar,cantidad);
			}
		}
		return sb.toString();
	}
	
	
	private float getNumeroPedido(CompositeExport data) {
		float numeroPedido = 0f;
		try{
			// Everything from index 6 of codificacion is read as the number, so XXXXXX42 gives 42;
			// a null code, one shorter than 6 characters or a non-numeric tail lands in the catch
			// and leaves 0.
			float numPedido = new Float(data.getPedido().getCodificacion().substring(6));
			numeroPedido = numPedido;
		}catch(Exception e){
			e.printStackTrace();
		}
		return numeroPedido;
	}

	private float getCodigoFarmacia(CompositeExport data) {
		float codigoFarmacia = 0f;
		try{
			float codFarmacia = new Float(data.getNodoPorProveedor().getCodigoFarmacia());
			codigoFarmacia = codFarmacia;
		}catch(Exception e){
			e.printStackTrace();
		}
		return codigoFarmacia;
	}
	

	@Override
	protected String getArchivoEntrada() {
		return ARCHIVO_ENTRADA;
	}
	@Override
	protected String getArchivoSalida() {
		return ARCHIVO_SALIDA;
	}
	
	@Override
	protected boolean processLine(String lineaRespuesta) {
		//todas las linea de respuesta empiezan con R, las otras que nos envian no nos interesan.
		return lineaRespuesta.startsWith("R");
	}

	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		return "F";
	}


	@Override
	public boolean isRespuestaFull() {
		return false;
	}



	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		// Up to two characters from index 20 are taken as the supplier code.
		String codigoRespuestaCofa = lineaRespuesta.substring(20, Math.min(lineaRespuesta.length(), 22)).trim();
		// The cut is trimmed before lookup, so " 5" finds ARTICULO_INEXISTENTE while "05" or an
		// unlisted code gives ERROR_DESCONOCIDO; a line of exactly 20 characters yields an empty
		// code, and a shorter one makes substring throw.
		System.out.println("codigoRespuesta: "+codigoRespuestaCofa);
		Short codigoRtaBrinovik;
		if (cofa2Brinovik.containsKey(codigoRespuestaCofa)){
			codigoRtaBrinovik = cofa2Brinovik.get(codigoRespuestaCofa);
		}else{
			codigoRtaBrinovik = ERROR_DESCONOCIDO;
		}
		return codigoRtaBrinovik;
	}

	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		// Columns 15-19 are the same quantity slot the RB request line uses, returned untrimmed.
		return lineaRespuesta.substring(15,20);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return null;
	}
	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		return lineaRespuesta.substring(2,15);	
	}
}
