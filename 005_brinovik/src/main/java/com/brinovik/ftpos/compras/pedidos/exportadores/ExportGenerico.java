/*
 * Turns a purchase order into a text file for a supplier and reads that supplier's reply by fixed
 * column positions. Order lines come from the order's items and are written as UTF-8 to the
 * outgoing path of the validating node. Reply lines are split into code, observation, quantity and
 * status, and each reply adjusts the received and pending quantities of the original item. After
 * an exchange, `backupArchivos` moves the sent file and the reply file into dated backup folders;
 * the reply is found by wildcard patterns in the reply directory.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Formatter;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.StringUtils;

public class ExportGenerico extends AbstractExportador {
    /**
     * Default outgoing file name, used when the node's configured name is blank.
     */
    private final String ARCHIVO_SALIDA = "PEDIDOS.TXT";
    /**
     * Default reply name, used as a wildcard pattern when the node's own reply pattern matches no
     * single file.
     */
    private final String ARCHIVO_ENTRADA = "RESPUESTA.TXT";
    
    /**
     * Reply status codes; within this class only LINEA_OK and ARTICULO_EN_FALTA are returned, by
     * `getTipoRespuesta`. The leading zeros make 00, 05 and 07 octal literals, but below 8 their
     * values equal the decimal ones.
     */
    public static final Short LINEA_OK = 00;
    public static final Short ESTADO_NORMAL = 05;
    public static final Short ARTICULO_SIN_OFERTA = 07;
    public static final Short ARTICULO_SIN_PRECIO = 9;
    public static final Short STOCK_INSUFICIENTE = 11;
    public static final Short CANTIDAD_INSUFICIENTE = 12;
    public static final Short ARTICULO_EN_FALTA = 13;
    public static final Short ARTICULO_DE_BAJA = 15;
    public static final Short ARTICULO_RESTRINGIDO = 17;
    public static final Short ARTICULO_REQ_VALE_OFICIAL = 19;
    public static final Short VENTA_SUSPENDIDA = 21;
    public static final Short PEDIDO_VACIO = 23;
    public static final Short PEDIDO_ANULADO = 25;
    public static final Short NO_EXISTE_PEDIDO = 27;
    public static final Short ARTICULO_NO_RECONOCIDO = 31;
    public static final Short ARTICULO_MAL_CODIFICADO = 33;
    public static final Short ARTICULO_INEXISTENTE = 35;
    public static final Short ERROR_EN_SERVICIO = 41;
    public static final Short SUPERA_TOPE_CREDITO = 51;
    public static final Short CREDITO_EXCEDIDO = 53;
    public static final Short EXCESO_PROMEDIO_COMPRA = 55;
    public static final Short EXCEDE_MAX_PEDIDO_POR_TURNO = 57;
    public static final Short PEDIDO_YA_TRANSMITIDO = 59;
    public static final Short SIN_CREDITO = 61;
    public static final Short PSICOTROPICO_PEDIDO_POR_WEB = 71;
    public static final Short PSICOFARMACO = 73;
    public static final Short RECHAZADO_DATOS_ERRONEOS = 77;
    public static final Short CLIENTE_CON_RESTRICCIONES = 79;
    public static final Short CLIENTE_INEXISTENTE = 81;
    public static final Short CLIENTE_DADO_DE_BAJA = 83;
    public static final Short CLIENTE_INHABILITADO = 85;
    public static final Short CLAVE_INCORRECTA = 87;
    public static final Short VERSION_INCORRECTA_SOFTWARE = 89;
    public static final Short OPERACION_DENEGADA = 91;
    public static final Short ERROR_FORMATO_ARCHIVO = 93;
    public static final Short ERROR_EN_SISTEMA = 95;
    public static final Short PROBLEMAS_PROCESAMIENTO = 96;
    public static final Short ERROR_EN_LINEA = 97;
    public static final Short ERROR_DESCONOCIDO = 99;

    public ExportGenerico() {
    }

    @Override
    public boolean backupArchivos(CompositeExport data) {
        // The result depends only on the reply-file step; a failed move of the outgoing file is
        // only printed.
        boolean ret = false;
        try {
            File archivo   = new File(getFileNameExport(data.getNodoPorEntidadValidadora()));
            File backup  = new File(this.getFileNameBackupIda(data));
            // Hidden files or folders are skipped, and so is an outgoing file that does not exist.
            if ( !archivo.isHidden() && !backup.isHidden() && archivo.exists() ) {
                FileUtils.move(archivo, backup);
            } else {
                System.out.println("No existen los directorios de Backup de los mensajes de Ida");
            }
            String mensajeRta = this.getFileNameResult(data);
            // A null reply name counts as success because there is nothing to back up.
            if ( mensajeRta != null ) {
                archivo   = new File(mensajeRta);
                backup  = new File(this.getFileNameBackupRta(data));
                if ( !archivo.isHidden() && !backup.isHidden() && archivo.exists() ) {
                    FileUtils.move(archivo, backup);
                    ret = true;
                } else {
                    System.out.println("No existen los directorios de Backup de los mensajes de Vuelta");
                    ret = false;
                }
            } else {
                ret = true;
            }
      } catch (Exception e) {
          e.printStackTrace();
     }
        return ret;
    }

    @Override
    public boolean generarArchivo(CompositeExport data, StringBuilder errors) {
        // The content is built first, and the file goes to the node's outgoing path.
        String fileContent = generarContenidoArchivo(data, errors);
        return createTextFile(getFileNameExport( data.getNodoPorEntidadValidadora()), fileContent, errors);
    }
    
    @Override
    public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {
        StringBuilder sb = new StringBuilder();
        Formatter printf = new Formatter(sb);
        
        // Items without a barcode are skipped, so the file may have fewer lines than the order has
        // items.
        for (ItemValor iv : data.getPedido().getItemsValor()){
            String codebar = data.getCodigoBarras(iv);
            // Each line is 50 characters: a 13-wide barcode, a description padded and cut to
            // exactly 30, a quantity zero-padded to 5 with no decimals, then CRLF. The reply
            // parser reads these same columns, with a status character at position 48.
            if (StringUtils.isNotBlank(codebar))
                printf.format("%1$-13s%2$-30s%3$05.0f\r\n", codebar,
                            StringUtils.rightPad(iv.getProducto().getDescripcion(), 30).substring(0, 30), 
                            iv.getCantidad());

        }

        return sb.toString();
    }
    
    protected String generarContenidoArchivoDefault(CompositeExport data, StringBuilder errors) {
        StringBuilder sb = new StringBuilder();
        Formatter printf = new Formatter(sb);

        // One line per distinct product, with its quantity summed over all items that share it.
        List<Producto> productos = this.getProductos(data.getPedido().getItemsValor());
        for (Producto producto : productos) {
            String codebar = producto.getCodigoBarra();

            // Short barcodes are left-padded with zeros to 13, so "779123" becomes
            // "0000000779123"; longer ones keep their last 13 characters.
            while (codebar != null && (codebar.length() < 13)) {
                codebar = "0" + codebar;    //String rellenado Izquierda
            }

            if (codebar != null && codebar.length() > 13) {
                codebar = codebar.substring(codebar.length() - 13, codebar.length());
            }

            String troquel = producto.getCodigoTroquel();
            troquel = troquel == null ? "" : troquel;
            // Codes of 9 characters or fewer pass unchanged; a 10-character code is cut to its
            // last 7.
            if (troquel.length() > 9) {
                troquel = troquel.substring(troquel.length() - 7, troquel.length());
            }

            if (StringUtils.isNotBlank(codebar)) {
                BigDecimal cantidad = obtenerCantidadProducto(producto,data.getPedido().getItemsValor());
                // Fields are 30, 9, 4, 9 and 13 wide with four commas and CRLF, 71 characters in
                // all. A value wider than its field, such as a quantity of 10000 or an external
                // code of 10 characters, lengthens the line.
                printf.format("%1$-30s,%2$-9s,%3$04.0f,%4$-9s,%5$-13s\r\n",
                        StringUtils.rightPad(utf8ToAscii(producto.getDescripcion()), 30).substring(0, 30),
                        producto.getCodigoExterno(), cantidad, troquel, codebar);
                
            }
            // cada renglón del pedido ocupa 71 caracteres
            if (printf.toString().length() % 71 != 0){
                // Checked on the whole buffer after every product, so the first over-long line
                // aborts the build with a null result.
                errors.append("Error en el formato del archivo del Pedido !" + StringUtils.rightPad(utf8ToAscii(producto.getDescripcion()), 50).  substring(0, 50));
                return null;
            }
        }

        return sb.toString();
    }
   
    
    @Override
    public void ajustarItemOriginal(ItemPedido itemPedidoOrig, ItemValor respuesta) {
        // With code "R" the reply quantity is what will be received; with any other code it is the
        // missing quantity.
        if ("R".equals(respuesta.getCodigoRta())){
            itemPedidoOrig.setCantidadARecibir(respuesta.getCantidad());
        } else {
            BigDecimal cantidadFaltante = respuesta.getCantidad(); 
            // A missing quantity of zero is taken to mean nothing arrives: ordering 10 gives
            // pending 10 and received 0, while a reply of 3 gives pending 3 and received 7.
            if (cantidadFaltante.compareTo(BigDecimal.ZERO) == 0){
                itemPedidoOrig.setCantidadPendienteDeRecibir(itemPedidoOrig.getCantidadAPedir());
                itemPedidoOrig.setCantidadARecibir(BigDecimal.ZERO);
            } else {
                itemPedidoOrig.setCantidadPendienteDeRecibir(cantidadFaltante);
                itemPedidoOrig.setCantidadARecibir(itemPedidoOrig.getCantidadAPedir().subtract(cantidadFaltante));
            }
        }
        itemPedidoOrig.setCodigoRta(respuesta.getCodigoRta());
        itemPedidoOrig.setNroDeposito(respuesta.getNroDeposito());
    }



    protected String getFileNameExport(NodoPorEntidad nde) {
        String path = nde.getPathMensajeIda();
        String archivoSalida = nde.getNombreArchivoIda();
        // A blank configured name falls back to `getArchivoSalida`, so subclasses can change the
        // default.
        archivoSalida = !StringUtils.isBlank(archivoSalida) ? archivoSalida.trim() : getArchivoSalida();
        return path + File.separator + archivoSalida;
    }

    /**
     * Returns only the bare name of the single file in `dir` that matches any of the `;`-separated
     * patterns, or null on blank input, no match, or several matches. Passing null as the
     * directory filter keeps commons-io from searching subdirectories.
     */
    private String getValidateFileNameResult(String dir, String wildCards){
        if (StringUtils.isBlank(dir)  || StringUtils.isBlank(wildCards) ) return null;

        File directory = new File(dir);
        String[] listWildcards = wildCards.split(";");
        List<File> files = (List<File>) org.apache.commons.io.FileUtils.listFiles(directory, new WildcardFileFilter(listWildcards), null);
        if (files.size() != 1){
           logger.info("El archivo " + wildCards + " no existe o hay mas de un archivo con ese patron");
           return null;
        } else {
            return files.get(0).getName();
        }
    }
    
    @Override
    protected String getFileNameResult(CompositeExport data) {
        NodoPorEntidad nde =  data.getNodoPorEntidadValidadora();
        String path = nde.getPathMensajeRta();
        String archivoEntrada = this.getValidateFileNameResult(path, nde.getNombreArchivoRta());
        // The node's pattern is tried first, then the default reply name. If both fail, the null
        // is still joined to the path.
        archivoEntrada = !StringUtils.isBlank(archivoEntrada) ? archivoEntrada : this.getValidateFileNameResult(path, getArchivoEntrada());
        return path + File.separator + archivoEntrada;
    }

    protected String getArchivoEntrada() {
        return ARCHIVO_ENTRADA;
    }
    
    protected String getArchivoSalida() {
        return ARCHIVO_SALIDA;
    }

    /**
     * Builds `<backup path>/<tipoArchivo>/<yyMM>/<8-digit order number>.txt` and creates the
     * folder if needed. For example, a codification whose text after six characters is "1234"
     * gives "00001234.txt".
     */
    protected String getFileNameBackup(CompositeExport data, String tipoArchivo){
        String path = data.getNodoPorEntidadValidadora().getPathMensajeBkp();
        String numPedido = "00000001";
        try {
            // A null or too-short codification throws, is printed, and keeps the default number.
            numPedido = data.getPedido().getCodificacion().substring(6);
        } catch (Exception e) {
          e.printStackTrace();
        }
        String fechaPedido = getFechaPedido(data);
        // The first four characters of the yyMMdd date give a year-and-month folder.
        fechaPedido = fechaPedido.substring(0, 4);
        String carpeta = path + File.separator + tipoArchivo + File.separator + fechaPedido;
        File dirBackup =new File(carpeta);
        if (!dirBackup.exists()) dirBackup.mkdirs(); 
        String archivoSalida = this.padL(numPedido, 8, '0') + ".txt";
        return path + File.separator + tipoArchivo+ File.separator + fechaPedido + File.separator + archivoSalida;        
    }    

    protected String getFileNameBackupIda(CompositeExport data){
        return getFileNameBackup(data, "Ida");
    }
    
    protected String getFileNameBackupRta(CompositeExport data){
        return getFileNameBackup(data, "Rta");
    }

    /**
     * Prepends `carFill` until the length reaches `longS`; longer strings come back unchanged, and
     * a null input prints the exception and returns null.
     */
    public static String padL(String s, int longS, char carFill) {
        String ret = s;
        try {
            for (int i = s.length(); i < longS; i++) {
                ret = carFill + ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    public static String padL(int s, int longS, char carFill) {
        String ret = String.valueOf(s);
        return padL(ret, longS, carFill);
    }

    /**
     * The fraction is dropped by the int cast before padding.
     */
    public static String padL(float s, int longS, char carFill) {
        int i = (int) s;
        String ret = String.valueOf(i);
        return padL(ret, longS, carFill);
    }

    /**
     * Returns the emission date of the first item as yyMMdd, falling back to "120101" on any
     * exception. An item with a null date throws here, and an order with no items uses the current
     * time.
     */
    protected String getFechaPedido(CompositeExport data) {
        String fecha = "120101";
        try {
            Calendar fechaPedido = Calendar.getInstance();
            for (ItemValor iv : data.getPedido().getItemsValor()){
                fechaPedido =  iv.getValor().getFechaEmision();
                if (!fechaPedido.toString().isEmpty()) break;
            }
            int anio = fechaPedido.get(Calendar.YEAR);
            int mes = fechaPedido.get(Calendar.MONTH) + 1; // enero es el mes 0
            int dia = fechaPedido.get(Calendar.DAY_OF_MONTH);
            StringBuilder sb = new StringBuilder();
            Formatter printf = new Formatter(sb);

            // A four-digit year prints in full while month 3 prints as " 3". `substring(2)` keeps
            // the last two digits of the year, and replacing spaces with zeros turns " 3" into
            // "03".
            printf.format("%1$2d%2$2d%3$2d", anio, mes, dia);
            fecha = printf.toString().substring(2).replace(' ', '0');
            return fecha;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fecha;
    }


    protected boolean createTextFile(String filename, String fileContent, StringBuilder errors) {
        PrintWriter out = null;
        OutputStreamWriter osw = null;
        boolean resultado = false;

        try {
            // Fails with FileNotFoundException when the target folder is missing; that error is
            // printed and reported through `errors`.
            osw = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
            if (osw != null) {
                out = new PrintWriter(osw);
                out.print(fileContent);
                out.flush();
                out.close();
                resultado = true;
            }
        } catch (UnsupportedEncodingException | FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        if (!resultado) {
            errors.append("¡Error al crear el archivo del Pedido!");
        }

        return resultado;
    }

    @Override
    protected Short getTipoRespuesta(String lineaRespuesta){
        String codigoRespuesta = " ";
        try {
            // A line shorter than 49 chars throws here and keeps " ", which is read as LINEA_OK.
            // Any code other than " " or "0" counts as ARTICULO_EN_FALTA.
            codigoRespuesta = lineaRespuesta.substring(48, 49);
            System.out.println("codigoRespuesta: " + codigoRespuesta);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (" ".equals(codigoRespuesta) || "0".equals(codigoRespuesta))
            return LINEA_OK;
        
        return ARTICULO_EN_FALTA;
    }
    
    @Override
    protected String getCodigoRespuesta(String lineaRespuesta){
        return "F";
    }
    
    @Override
    protected String getRespuestaCantidad(String lineaRespuesta){
        // Columns 43 to 47 hold the quantity, matching the 5-wide quantity field of the outgoing
        // line.
        return lineaRespuesta.substring(43,48);
    }
    
    @Override
    protected String getRespuestaObservacion(String lineaRespuesta){
        // Columns 13 to 42 hold the 30-character description field.
        return lineaRespuesta.substring(13,43);
    }
    
    @Override
    protected String getRespuestaCodigoExterno(String lineaRespuesta){
        // The first 13 columns hold the barcode that was sent.
        return lineaRespuesta.substring(0,13);        
    }

    @Override
    public boolean isRespuestaFull(){
        return true;
    }
    
    /**
     * Adds up the quantities of all items whose product equals the given one, so repeated items of
     * one product become a single total.
     */
    protected BigDecimal obtenerCantidadProducto(Producto producto, Set<? extends ItemValor> itemsValor){
        BigDecimal cantidad = BigDecimal.ZERO;
        for (ItemValor iv : itemsValor){
            if (iv.getProducto().equals(producto)){
                cantidad = cantidad.add(iv.getCantidad());
            }
        }
        return cantidad;
    }
    
    /**
     * Keeps products in first-seen order, skipping null and repeated products as judged by
     * `equals`.
     */
    public List<Producto> getProductos(Collection<? extends ItemValor> itemsValor){
        List<Producto> productos = new ArrayList<Producto>(itemsValor.size());
        for (com.brinovik.ftweb.valores.modelo.ItemValor iv : itemsValor){
            if (iv.getProducto() != null && !productos.contains(iv.getProducto())){
                productos.add((Producto) iv.getProducto());
            }
        }
        return productos;
    }    
    
}
