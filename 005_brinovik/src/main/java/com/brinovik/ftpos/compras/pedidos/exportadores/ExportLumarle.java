/*
 * Writes a purchase order as fixed-width records keyed by a six-digit pharmacy code, moves the
 * sent and received files to backup, and decodes response lines. generarContenidoArchivo sets the
 * codigoFarmacia field, which generarArchivo then uses for the output name "RE" + code + ".SDF".
 * The content must therefore be built before the name. In each response line, a one-character
 * status is turned into an internal code through a lookup map.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ExportLumarle extends ExportGenerico {

	private final String ARCHIVO_SALIDA = "RE";
	private final String ARCHIVO_ENTRADA= "FALTANTE.ASC";
	private final String EXTENSION_ARCHIVOS = ".SDF";
	private String codigoFarmacia;
	/**
	 * Status characters 1, 2, 3, 4, 6 and 7 are mapped; any other character, such as 5, resolves
	 * to ERROR_DESCONOCIDO.
	 */
	private final Map<String,Short> luderma2Brinovik = new HashMap<String,Short>(4);
	
	public ExportLumarle() {
		luderma2Brinovik.put("1",ARTICULO_NO_RECONOCIDO);
		luderma2Brinovik.put("2", ARTICULO_DE_BAJA);
		luderma2Brinovik.put("3", PSICOFARMACO);
		luderma2Brinovik.put("4", ARTICULO_EN_FALTA);		
		luderma2Brinovik.put("6", SUPERA_TOPE_CREDITO);
		luderma2Brinovik.put("7", ERROR_EN_SISTEMA);
	}
	
	@Override
	public boolean backupArchivos(CompositeExport data) {
		// The pharmacy code is recomputed here rather than read from the field, so backup does not
		// depend on content having been generated on this instance.
		String codigoFarmacia = getCodigoFarmacia(data);
		
		// This move's outcome is ignored; the return value reports only the response file.
		moveArch(getFileNameExport(data.getNodoPorEntidadValidadora(), codigoFarmacia), getFileNameBackupIda(data));
		
		return moveArch(getFileNameResult(data), getFileNameBackupRta(data));
	}
	
	private Boolean moveArch(String nameArch, String nameBkp) {
		File archivo;
		File backup;

		archivo = new File(nameArch);
		backup = new File(nameBkp);

		if (!archivo.isHidden() && !backup.isHidden() && archivo.exists()) {
			try {
				FileUtils.moveFile(archivo, backup);
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean generarArchivo(CompositeExport data,StringBuilder errors) {
		String fileContent = generarContenidoArchivo(data, errors);
		return createTextFile(getFileNameExport(data.getNodoPorEntidadValidadora(), codigoFarmacia), fileContent, errors);
	}

	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {
		StringBuilder sb = new StringBuilder();
		Formatter printf = new Formatter(sb);
		codigoFarmacia = getCodigoFarmacia(data);

		String registroInternoCofaloza = "000000";
		String tipoDato = "B";
		String tipoPedido = "+N";
		String numeroVersion = "0001";

		List<Producto> productos = getProductos(data.getPedido().getItemsValor());
		for(Producto producto : productos) {
			String codebar = producto.getCodigoBarra();
			// Each record is 79 characters plus CRLF when fields fit: pharmacy code 6, "000000" 6,
			// "B" + barcode left-justified to 16, quantity zero-padded to 5 with no decimals (12
			// gives 00012), "+N", "0001", and the description padded or cut to exactly 40. Only
			// the description is cut.
			if(StringUtils.isNotBlank(codebar)) {
				BigDecimal cantidad = obtenerCantidadProducto(producto, data.getPedido().getItemsValor());
				printf.format("%1$-6s%2$-6s%3$-16s%4$05.0f%5$-2s%6$-4s%7$-40s\r\n",
						codigoFarmacia,registroInternoCofaloza,tipoDato+codebar,cantidad,tipoPedido,numeroVersion,
						StringUtils.rightPad(StringUtils.defaultString(producto.getDescripcion()),40).substring(0, 40));
			}
		}

		// No header or trailer is added, so an order with no barcoded products gives an empty
		// string.
		return sb.toString();
	}

	private String getCodigoFarmacia(CompositeExport data) {
		String codigoFarmacia = "000000";

		try {
			if(((data.getNodoPorProveedor().getCodigoFarmacia()!= null)) &&
					(!data.getNodoPorProveedor().getCodigoFarmacia().isEmpty())){

				// Parsed as a float and printed as six zero-padded digits with no decimals, e.g.
				// "123" gives "000123". A missing, empty or unparsable value leaves "000000", and
				// parse errors are printed and swallowed.
				float fCodigoFarmacia = Float.parseFloat(data.getNodoPorProveedor().getCodigoFarmacia());
				StringBuilder sbcf = new StringBuilder();
				Formatter cf = new Formatter(sbcf);
				cf.format("%1$06.0f", fCodigoFarmacia);
				codigoFarmacia = cf.toString();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return codigoFarmacia;
	}

	protected String getFileNameExport(NodoPorEntidad nde, String codigoFarmacia) {
		String path = nde.getPathMensajeIda();

		String archivoSalida = ARCHIVO_SALIDA + codigoFarmacia + EXTENSION_ARCHIVOS;
		return path + File.separator + archivoSalida;
	}

	@Override
	protected String getArchivoEntrada() {
		return ARCHIVO_ENTRADA;
	}

	@Override
	protected boolean processLine(String lineaRespuesta) {
		// Only a line equal to this exact string is skipped; every other line goes to the column
		// readers below.
		return !"011111111111111111".equals(lineaRespuesta);
	}

	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		return "F";
	}

	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		// Columns: 0-13 code, 13-17 quantity, 17 the status character; the observation is always
		// empty.
		return lineaRespuesta.substring(0, 13);
	}

	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		return lineaRespuesta.substring(13, 17);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return "";
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		String codigoRtaDasa = lineaRespuesta.substring(17, 18);

		System.out.println("codigoRespuesta: " + codigoRtaDasa);

		Short codigoRtaBrinovik;

		if(luderma2Brinovik.containsKey(codigoRtaDasa)) {
			codigoRtaBrinovik = luderma2Brinovik.get(codigoRtaDasa);
		} else {
			codigoRtaBrinovik = ERROR_DESCONOCIDO;
		}

		return codigoRtaBrinovik;
	}

	@Override
	public boolean isRespuestaFull() {
		return false;
	}
	
}
