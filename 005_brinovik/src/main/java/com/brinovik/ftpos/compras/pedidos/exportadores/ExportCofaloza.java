/*
 * Writes the order file RE<pharmacy>.SDF and reads the reply FA<pharmacy>.SDF for this supplier.
 * The pharmacy code comes from the supplier node and is zero-padded to six digits. Each order line
 * packs the pharmacy code, a fixed internal register, B plus the barcode, a five-digit quantity,
 * the order type, the version and a 40-character description. generarContenidoArchivo stores the
 * pharmacy code in a field that generarArchivo then uses for the file name, so the content must be
 * built before the name is taken. Each reply line carries a one-letter status that the
 * constructor's table turns into an ExportGenerico state.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ExportCofaloza extends ExportGenerico {
	private final String ARCHIVO_SALIDA = "RE";
	private final String ARCHIVO_ENTRADA = "FA";
	private final String EXTENSION_ARCHIVOS = ".SDF";
	private String codigoFarmacia;
	private final Map<String, Short> cofa2Brinovik = new HashMap<String, Short>(4);
	private final List<ItemValor> itemsValor = new ArrayList<ItemValor>();
	
	
	// Constructor
    public ExportCofaloza() {
        // Single-letter reply codes read at column 13 map to ExportGenerico states. Any letter not
        // listed here, or a blank one, ends up as ERROR_DESCONOCIDO in getTipoRespuesta.
        cofa2Brinovik.put("S", ExportGenerico.ERROR_EN_SISTEMA);
        cofa2Brinovik.put("E", ExportGenerico.CREDITO_EXCEDIDO);
        cofa2Brinovik.put("F", ExportGenerico.ARTICULO_EN_FALTA);
        cofa2Brinovik.put("C", ExportGenerico.SIN_CREDITO);
        cofa2Brinovik.put("N", ExportGenerico.CANTIDAD_INSUFICIENTE);
        cofa2Brinovik.put("P", ExportGenerico.EXCESO_PROMEDIO_COMPRA);
        cofa2Brinovik.put("M", ExportGenerico.ARTICULO_MAL_CODIFICADO);
        cofa2Brinovik.put("O", ExportGenerico.EXCEDE_MAX_PEDIDO_POR_TURNO);
    }
	
	@Override
	public boolean backupArchivos(CompositeExport data) {
		String codigoFarmacia = getCodigoFarmacia(data);
		
		// The result of moving the outgoing file is ignored, and only the move of the reply file
		// decides the returned value. A missing reply therefore gives false even when the order
		// file was backed up.
		moveArch(getFileNameExport(data.getNodoPorEntidadValidadora(), codigoFarmacia), getFileNameBackupIda(data));
		
		return moveArch(getFileNameResult(data), getFileNameBackupRta(data));
	}
	
	private Boolean moveArch(String nameArch, String nameBkp) {
		
		File archivo = new File(nameArch);
		File backup = new File(nameBkp);
		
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
	
	public boolean generarArchivo(CompositeExport data, StringBuilder errores){
		
		
		// This call also sets the codigoFarmacia field read on the next line. In the reverse order
		// the name would use the previous value, or the text null on a first call.
		String fileContent = generarContenidoArchivo(data, errores);
		

    	return createTextFile(getFileNameExport(data.getNodoPorEntidadValidadora(), codigoFarmacia), fileContent, errores);
	}
	
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors){
		
		StringBuilder sb = new StringBuilder();
        Formatter printf = new Formatter(sb);
		codigoFarmacia = getCodigoFarmacia(data);
		
		final String registroInternoCofaloza = "000000";
		final String tipoDato = "B";
		final String tipoPedido = "+N";
		final String numeroVersion = "0001";		

		List<Producto> productos = getProductos(data.getPedido().getItemsValor());
		for (Producto producto : productos) {

			String codebar = producto.getCodigoBarra();
			if (StringUtils.isNotBlank(codebar)) {

				BigDecimal cantidad = obtenerCantidadProducto(producto, data.getPedido().getItemsValor());
				
				// Example: pharmacy 000123, barcode 7791234567890 and quantity 3 give 000123, then
				// 000000, then B7791234567890 padded to 16, then 00003, +N, 0001 and the padded
				// description. The quantity BigDecimal is formatted directly with %05.0f, so it is
				// rounded and zero-padded to five digits.
				printf.format("%1$-6s%2$-6s%3$-16s%4$05.0f%5$-2s%6$-4s%7$-40s\r\n", codigoFarmacia, registroInternoCofaloza, tipoDato + codebar, cantidad, tipoPedido, numeroVersion, StringUtils.rightPad(producto.getDescripcion(),40).substring(0,40));

			}
		}
		
		return sb.toString();
	}
	
    private String getCodigoFarmacia(CompositeExport data){

        String codigoFarmacia = "000000";
        
        try{
            // The code is parsed as a number and reformatted to six zero-padded digits, so 123
            // becomes 000123. A missing or non-numeric code is printed as an exception and leaves
            // 000000.
            float fCodigoFarmacia = Float.parseFloat(data.getNodoPorProveedor().getCodigoFarmacia());
            StringBuilder sbcf = new StringBuilder();
            Formatter cf = new Formatter(sbcf);
            cf.format("%1$06.0f", fCodigoFarmacia);
            codigoFarmacia = cf.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
       
        return codigoFarmacia;
    }
	

    protected String getFileNameExport(NodoPorEntidad nde, String codigoFarmacia) {
		String path = nde.getPathMensajeIda();
		// Example: ida path /ida and code 000123 give /ida/RE000123.SDF. getFileNameResult builds
		// /rta/FA000123.SDF the same way from the reply path.
		String archivoSalida = this.ARCHIVO_SALIDA + codigoFarmacia + this.EXTENSION_ARCHIVOS;
		return path + File.separator + archivoSalida;
	}
	
	protected String getFileNameResult(CompositeExport data) {
        NodoPorEntidad nde = data.getNodoPorEntidadValidadora();
        String codigoFarmacia = getCodigoFarmacia(data);
        
        String path = nde.getPathMensajeRta();
        String archivoEntrada = this.ARCHIVO_ENTRADA + codigoFarmacia + this.EXTENSION_ARCHIVOS;
		return path + File.separator + archivoEntrada;	
	}
	
	@Override
    protected boolean processLine(String lineaRespuesta) {
        if (lineaRespuesta.length() >= 20) {
            return true;
        }
        
        return false;
    }
    
	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		// Every reply line gets code F, whatever status letter getTipoRespuesta reads.
		return "F";
	}
	
	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		// Reply columns: the status letter is at 13, the external code in 14 to 28 and the
		// quantity in 29 to 33, untrimmed.
		return lineaRespuesta.substring(14, 29).trim();
	}
	
	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		return lineaRespuesta.substring(29, 34);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		// No observation is taken from reply lines, and the result is null rather than an empty
		// string.
		return null;
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
	    // Example: F at column 13 gives ARTICULO_EN_FALTA, while a blank or unlisted letter gives
	    // ERROR_DESCONOCIDO.
	    String codigoRespuestaCofa = lineaRespuesta.substring(13, 14).trim();
        System.out.println("codigoRespuesta: " + codigoRespuestaCofa);
	    Short codigoRtaBrinovik = cofa2Brinovik.get(codigoRespuestaCofa);
		
        if (codigoRtaBrinovik != null) {
            return codigoRtaBrinovik; 
        }
        
	    return ExportGenerico.ERROR_DESCONOCIDO;
	}
	
	@Override
	public boolean isRespuestaFull() {
		return false;
	}
	
}
