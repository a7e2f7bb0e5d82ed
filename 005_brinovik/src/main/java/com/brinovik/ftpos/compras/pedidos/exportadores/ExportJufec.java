/*
 * Writes a purchase order as a semicolon-separated text file, backs up the sent and received
 * files, and reads fixed-position response lines. generarContenidoArchivo builds one line per
 * product that has a barcode or an external code, closes the file with a "fin;" timestamp trailer,
 * and sets the shared numeroPedido field. The outgoing, response and backup file names are all
 * built from numeroPedido. Content must therefore be generated before backupArchivos or
 * getFileNameResult is called; otherwise the constructor's default number is used. Response lines
 * are split by column, and their status text is mapped to internal codes by keyword.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class ExportJufec extends ExportGenerico {

	/**
	 * The outgoing and response names share the "PD" prefix; only the extensions .TYS (outgoing
	 * order), .FAL (response) and .TXT (backup) tell them apart.
	 */
	private final String ARCHIVO_SALIDA = "PD";
	private final String ARCHIVO_ENTRADA = "PD";
	private final String EXTENSION_ARCHIVOS_SALIDA = ".TYS";
	private final String EXTENSION_ARCHIVOS_BACKUP = ".TXT";
	private final String EXTENSION_ARCHIVOS_ENTRADA = ".FAL";

	/**
	 * Set from the provider node code on each content generation and written as the first column
	 * of every line.
	 */
	private String codigoEntidad;
	/**
	 * Set from the validating entity node code and written as the second column of every line.
	 */
	private String codigoFarmacia;
	/**
	 * Six-character order number used by every file-name builder here; it keeps the constructor
	 * default until generarContenidoArchivo replaces it.
	 */
	private String numeroPedido;
	private final List<ItemValor> itemsValor = new ArrayList<ItemValor>();

	public ExportJufec() {
		this.numeroPedido = "005404";
	}

	/**
	 * The outgoing file is copied and left in place, while the response file is moved; only the
	 * move's outcome is returned, so a failed copy goes unreported.
	 */
	@Override
	public boolean backupArchivos(CompositeExport data) {
		NodoPorEntidad nde = data.getNodoPorEntidadValidadora();
		String path = nde.getPathMensajeIda();

		copyArch(getFileNameExport(path, numeroPedido), getFileNameBackupIda(data));
		return moveArch(getFileNameResult(data), getFileNameBackupRta(data));
	}

	@Override
	public String getFileNameBackup(CompositeExport data, String tipoArchivo) {
		NodoPorEntidad nde = data.getNodoPorEntidadValidadora();
		String path = nde.getPathMensajeBkp();

		/* Se crean directorio por fecha si no existe. */
		String fechaPedido = getFechaPedido(data);

		// The first four characters of the order date name the backup folder, which is created on
		// demand so the later copy or move has a target.
		fechaPedido = fechaPedido.substring(0, 4);

		String carpeta = path + File.separator + tipoArchivo + File.separator + fechaPedido;

		File dirBackup = new File(carpeta);

		if (!dirBackup.exists()) {
			dirBackup.mkdirs();
		}

		/* Archivo de Salida. */
		String archivoSalida = this.numeroPedido + EXTENSION_ARCHIVOS_BACKUP;
		// Both branches add the same prefix, so either direction gives "PD" + order number +
		// ".TXT"; e.g. order 012345 gives PD012345.TXT.
		if (tipoArchivo.equalsIgnoreCase("ida")) {
			archivoSalida = ARCHIVO_SALIDA + archivoSalida;
		} else {
			archivoSalida = ARCHIVO_ENTRADA  + archivoSalida;
		}

		return path + File.separator
				+ tipoArchivo + File.separator
				+ fechaPedido + File.separator
				+ archivoSalida;
	}

	/**
	 * Copiamos archivos de Origen a Destino.
	 */
	private Boolean copyArch(String nameArch, String nameBkp) {
		File archivo;
		File backup;

		archivo = new File(nameArch);
		backup = new File(nameBkp);

		// Nothing is copied when either file is hidden or the source is missing; an IOException is
		// printed and reported as false.
		if (!archivo.isHidden() && !backup.isHidden() && archivo.exists()) {
			try {
				FileUtils.copyFile(archivo, backup);
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Movemos archivos de Origen a Destino.
	 */
	private Boolean moveArch(String nameArch, String nameBkp) {
		File archivo;
		File backup;

		archivo = new File(nameArch);
		backup = new File(nameBkp);

		// Same checks as copyArch, but the source no longer exists after a successful move.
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
	public boolean generarArchivo(CompositeExport data,StringBuilder errores) {
		// Content is generated first because it sets numeroPedido, which the export file name
		// depends on.
		String fileContent = generarContenidoArchivo(data,errores);

		NodoPorEntidad nde = data.getNodoPorEntidadValidadora();
		String path = nde.getPathMensajeIda();

		return createTextFile(getFileNameExport(path, numeroPedido), fileContent, errores);
	}

	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {
		StringBuilder sb = new StringBuilder();
		this.codigoEntidad = data.getNodoPorProveedor().getCodigo();
		this.codigoFarmacia = data.getNodoPorEntidadValidadora().getCodigo();
		this.numeroPedido = getNumeroPedido(data);

		DateFormat shortDateTime = new SimpleDateFormat("yyyyMMdd");
		Calendar hoy = Calendar.getInstance();
		String fecha = shortDateTime.format(hoy.getTime());

		List<Producto> productos = getProductos(data.getPedido().getItemsValor());
		for (Producto producto : productos) {

			String[] codigoExterno = obtenerCodigoExterno(producto);
			String codebar = producto.getCodigoBarra();
			// Products with neither a barcode nor an external code get no line in the file.
			if (StringUtils.isBlank(codebar) && (codigoExterno == null || StringUtils.isBlank(codigoExterno[0]))) {
				continue;
			}

			BigDecimal cantidad = obtenerCantidadProducto(producto, data.getPedido().getItemsValor());
			// Columns are provider code, entity code, external code without its letter, the letter
			// or a space, quantity, description left-justified to 45, barcode and date. Widths are
			// minimums, so longer values are not cut. The quantity has no decimals, e.g. 3 becomes
			// seven spaces then "3".
			sb.append(String.format("%1$8s;%2$8s;%3$8s;%4$1s;%5$8.0f;%6$-45s;%7$13s;%8$8s;" + "\r\n",
					codigoEntidad, codigoFarmacia, codigoExterno[0],codigoExterno[1], cantidad, producto.getDescripcion(), codebar, fecha));
		}

		// With no product lines the method returns an empty string and writes no trailer.
		if (sb.length() == 0) {
			return "";
		}

		// The trailer reuses the same Calendar instant as the lines, so its date matches theirs.
		shortDateTime = new SimpleDateFormat("yyyyMMddHH:mm:ss");
		fecha = shortDateTime.format(hoy.getTime());

		sb.append("fin;").append(fecha);

		return sb.toString();
	}

	/* Devuelve el codigo externo y, si termina en letra, esa letra por separado. */
	private String[] obtenerCodigoExterno(Producto producto) {
		// Both slots start as a single space so the caller can format them even when the product
		// has no external code.
		String[] codigoExterno = new String[]{" "," "};

		if(producto != null && !CollectionUtils.isEmpty(producto.getCodigosProducto())) {
			for(ProductoCodigo pc : producto.getCodigosProducto()) {
				// Only the first code of the external type is considered; the break also ends the
				// search when that code is blank, leaving the spaces.
				if(TipoCodigo.ID_CODIGO_EXTERNO.equals(pc.getTipoCodigo().getId())) {
					String codigo = pc.getCodigo();
					if(StringUtils.isNotBlank(codigo)){

						codigoExterno[0] = codigo;
						codigoExterno[1] = " ";

						String ultimoChar = codigo.substring(codigo.length()-1);
						// A trailing letter is split off: "12345B" yields {"12345","B"}, while
						// "12345" yields {"12345"," "}. The test runs on the upper-cased
						// character, so a lowercase suffix is also split but kept lowercase.
						if(ultimoChar.toUpperCase().matches("[A-Z]*")){
							codigoExterno[0] = codigo.substring(0, codigo.length()-1);
							codigoExterno[1] = ultimoChar;
						}
					}

					break;
				}
			}
		}

		return codigoExterno;
	}

	private String getNumeroPedido(CompositeExport data) {

		// Trims and removes dashes, then forces six characters: "0001-12345678" becomes
		// "000112345678" and keeps its last six, "345678"; "12-3" becomes "123" and is zero-padded
		// to "000123".
		String numeroPedido = data.getPedido().getCodificacion().trim();
		numeroPedido = numeroPedido.replaceAll("-", "");

		int longCodigo = numeroPedido.length();

		if(longCodigo > 6){
			numeroPedido = numeroPedido.substring(longCodigo-6);
		}

		// longCodigo still holds the length before truncation, so at most one branch runs. Padding
		// parses the value as a BigInteger, so a short code with non-digit characters throws
		// NumberFormatException.
		if(longCodigo < 6){

			BigInteger nro = new BigInteger(numeroPedido);

			StringBuilder sbcf = new StringBuilder();
			Formatter cf = new Formatter(sbcf);
			cf.format("%1$06d", nro);
			numeroPedido = cf.toString();

		}


		return numeroPedido;
	}

	protected String getFileNameExport(String path, String numeroPedido) {

		String extension = this.EXTENSION_ARCHIVOS_SALIDA;
		String archivoSalida = "PD" + numeroPedido + extension;

		return path + File.separator + archivoSalida;
	}

	@Override
	protected String getFileNameResult(CompositeExport data) {
		NodoPorEntidad nde = data.getNodoPorEntidadValidadora();
		String path = nde.getPathMensajeRta();

		String archivoEntrada = this.ARCHIVO_ENTRADA + this.numeroPedido +
				this.EXTENSION_ARCHIVOS_ENTRADA;

		return path + File.separator + archivoEntrada;
	}

	@Override
	protected boolean processLine(String lineaRespuesta) {
		// Only lines of at least 100 characters are read, which keeps the fixed column ranges used
		// below inside the line.
		if(lineaRespuesta.length() >= 100) {
			return true;
		}
		return false;
	}

	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		return "F";
	}

	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		// Columns: 0-13 external code (trimmed), 14-18 quantity, 19-68 status text, 70 onwards
		// observation.
		return lineaRespuesta.substring(0, 13).trim();
	}

	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		return lineaRespuesta.substring(14, 18);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		// Takes at most 39 characters from column 70; lines of 100 to 108 characters give a
		// shorter observation.
		return lineaRespuesta.substring(70, Math.min(109, lineaRespuesta.length()));
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		// Keywords are matched case-insensitively in order ("faltante", "bloqueado", "limite",
		// "sustitución"), and the first hit wins; text with none of them stays ESTADO_NORMAL. E.g.
		// "bloqueado por limite" gives ARTICULO_RESTRINGIDO.
		String codigoRespuesta = lineaRespuesta.substring(19, 68).trim();

		System.out.println("Respuesta: " + codigoRespuesta);

		Short codigoRtaBrinovik = ESTADO_NORMAL;

		if (StringUtils.containsIgnoreCase(codigoRespuesta,"faltante")) {
			/* Stock Insuficiente para satisfacer la solicitud de compra. */
			codigoRtaBrinovik = STOCK_INSUFICIENTE;
		} else if (StringUtils.containsIgnoreCase(codigoRespuesta,"bloqueado")) {
			/* Articulo Restringido. */
			codigoRtaBrinovik = ARTICULO_RESTRINGIDO;
		} else if (StringUtils.containsIgnoreCase(codigoRespuesta,"limite")) {
			/* Supera Tope. */
			codigoRtaBrinovik = SUPERA_TOPE_CREDITO;
		} else if (StringUtils.containsIgnoreCase(codigoRespuesta,"sustituci\u00f3n")) {
			/* Articulo No Reconocido. */
			codigoRtaBrinovik = ARTICULO_NO_RECONOCIDO;
		}

		if(codigoRtaBrinovik != null) {
			return codigoRtaBrinovik;
		}

		return ERROR_DESCONOCIDO;
	}

	@Override
	public boolean isRespuestaFull() {
		return false;
	}


}
