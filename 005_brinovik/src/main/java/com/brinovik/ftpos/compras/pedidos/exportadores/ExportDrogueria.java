/*
 * Writes one comma-separated order line per product, sorted by manufacturer, and parses the
 * supplier's shortage reply. generarContenidoArchivo copies the order items into a sorted set and
 * gets their products. For each product it brings the barcode to 13 digits and fills manufacturer
 * and location through the two private helpers. On the reply side, lines of at least 20 characters
 * are split by fixed columns, and dasa2Brinovik translates the status digit into the shared Short
 * constants.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;

import java.io.File;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class ExportDrogueria extends ExportGenerico{
	private final String ARCHIVO_SALIDA_DROGUERIA = "PEDIDOS.ASC";
	private final String ARCHIVO_ENTRADA_DROGUERIA = "FALTANTE.ASC";
	/**
	 * Code 5 has no entry, so it and any unlisted digit map to ERROR_DESCONOCIDO.
	 */
	private final Map<String,Short> dasa2Brinovik = new HashMap<String, Short>(4); 
	
	public ExportDrogueria() {
		//Inicializo el mapa de codigos de la drogueria a codigos brinovik.
		dasa2Brinovik.put("1", ARTICULO_NO_RECONOCIDO);
		dasa2Brinovik.put("2", ARTICULO_DE_BAJA);
		dasa2Brinovik.put("3", PSICOFARMACO);
		dasa2Brinovik.put("4", ARTICULO_EN_FALTA);
		dasa2Brinovik.put("6", SUPERA_TOPE_CREDITO);
		dasa2Brinovik.put("7", ERROR_EN_SISTEMA);
	}

	@Override
	public boolean generarArchivo(CompositeExport data, StringBuilder errors) {
		String fileContent = generarContenidoArchivo(data, errors);
		if(fileContent==null) return false;
		return createTextFile(getFileNameExport(data.getNodoPorEntidadValidadora()), fileContent, errors);
	}
	
	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errores) {
		StringBuilder sb = new StringBuilder();
		Formatter printf = new Formatter(sb);		
		//los items valor se ordenan por fabricante
		Set<ItemValor> itemsValor = new TreeSet<ItemValor>(new Comparator<ItemValor>() {
			@Override
			public int compare(ItemValor arg0, ItemValor arg1) {
				// The comparator never returns 0, so TreeSet never treats two items as equal and
				// keeps every item even when manufacturers match; items without a manufacturer
				// sort first.
				if (arg0.getFabricante()==null && arg1.getFabricante()==null) return -1;
				if (arg0.getFabricante()==null) return -1;
				if (arg1.getFabricante()==null) return 1;
				if (arg0.getFabricante().compareTo(arg1.getFabricante())==0) return -1;
				return arg0.getFabricante().compareTo(arg1.getFabricante());
			}
		});
		// A null item list leaves the set empty; the set only fixes the order, since quantities
		// are later looked up in the original list.
		if (data.getPedido().getItemsValor()!=null) itemsValor.addAll(data.getPedido().getItemsValor()); 
		List<Producto> productos = getProductos(itemsValor);
		for (Producto producto: productos){
			String codebar = producto.getCodigoBarra();
			BigDecimal stock = producto.getStockActual();					
			//Validamos que el EAN tenga 13 dígitos, para eso le agregamos ceros a la izquierda si tiene menos que eso.
			while (codebar!=null && codebar.length()<13){
				// An 8-digit code 12345678 becomes 0000012345678, and an empty string becomes
				// thirteen zeros and is still written, so only a null barcode skips the product.
				codebar= "0"+codebar;
			}
			//Forzamos todos los EAN que sean mayores que EAN-13
			if (codebar!=null && codebar.length()>13){
				// A 14-character code keeps its last 13, e.g. 01234567890123 becomes
				// 1234567890123.
				codebar = codebar.substring(codebar.length()-13, codebar.length());
			}
			if (StringUtils.isNotBlank(codebar)){
				BigDecimal cantidad = obtenerCantidadProducto(producto, data.getPedido().getItemsValor());										
				String fabricante = obtenerFabricanteProducto(producto);
				String ubicacion = obtenerUbicacionProducto(producto);
				// Text fields pass through utf8ToAscii and are padded and cut to exactly 30, 6 and
				// 15; quantity and stock are rounded to 4 digits (12 gives 0012), while the
				// external code is only padded to at least 9.
				printf.format("%1$-30s,%2$04.0f,%3$-6s,%4$-13s,%5$-9s,%6$-15s,%7$04.0f\r\n",StringUtils.rightPad(utf8ToAscii(producto.getDescripcion()),30).substring(0,30),cantidad,StringUtils.rightPad(utf8ToAscii(fabricante),6).substring(0,6),codebar,producto.getCodigoExterno(),StringUtils.rightPad(utf8ToAscii(ubicacion),15).substring(0,15),stock);					
			}						
		}
		return sb.toString();
	}
	
	private String obtenerFabricanteProducto(Producto producto) {
		String fabricante = "";
		if (producto.getFabricante()!=null){
			// The short name wins when not blank, otherwise the full name is used; a product
			// without a manufacturer gives an empty string.
			fabricante = StringUtils.isNotBlank(producto.getFabricante().getNombreCorto())?producto.getFabricante().getNombreCorto():producto.getFabricante().getNombre();
		}
		return fabricante;
	}

	private String obtenerUbicacionProducto(Producto producto) {
		List<GrupoBase> ubicaciones = producto.getUbicacion();
		if (ubicaciones!=null && ubicaciones.size()>0){			
			// The first location with a non-blank name wins; a null or empty list, or all-blank
			// names, give an empty string.
			for (GrupoBase grupoBase : ubicaciones) {
				if (StringUtils.isNotBlank(grupoBase.getNombre())){
					return grupoBase.getNombre();
				}				
			}
		}
		return "";
	}
	

	@Override
	protected String getArchivoEntrada() {
		return ARCHIVO_ENTRADA_DROGUERIA;
	}
	@Override
	protected String getArchivoSalida() {
		return ARCHIVO_SALIDA_DROGUERIA;
	}
	
	protected String getFileNameBackupIda(NodoPorEntidad nde){
		String path = nde.getPathMensajeBkp();
		//en el caso de droguería agregamos las carpetas rta e ida al path del backup
		return path + File.separator + "Ida" + File.separator + getArchivoSalida();		
	}
	
	protected String getFileNameBackupRta(NodoPorEntidad nde){
		String path = nde.getPathMensajeBkp();
		return path + File.separator + "Rta" + File.separator + getArchivoEntrada();
	}
	
	@Override
	protected boolean processLine(String lineaRespuesta) {
		//solo procesamos las lineas de al menos 20 caracteres
		if (lineaRespuesta.length()>=20) return true;
		return false;
	}
	
	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {		
		// The status is the single character at index 17, e.g. 4 gives ARTICULO_EN_FALTA;
		// processLine guarantees 20 characters, so no cut in this class runs past the end.
		String codigoRtaDasa = lineaRespuesta.substring(17,18);
		System.out.println("codigoRespuesta: "+codigoRtaDasa);
		Short codigoRtaBrinovik;
		if (dasa2Brinovik.containsKey(codigoRtaDasa)){
			codigoRtaBrinovik = dasa2Brinovik.get(codigoRtaDasa);
		}else{
			codigoRtaBrinovik = ERROR_DESCONOCIDO;
		}
		return codigoRtaBrinovik;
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
	protected String getRespuestaCantidad(String lineaRespuesta) {
		return lineaRespuesta.substring(13,17);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return lineaRespuesta.substring(18);
	}

	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		// Reply columns are external code 0-12, quantity 13-16, status 17 and remark from 18;
		// getCodigoRespuesta reports every line as F regardless of status.
		return lineaRespuesta.substring(0,13);
	}
}
