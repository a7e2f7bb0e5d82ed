package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Base for parsing a supplier response file into ItemValor objects. Subclasses give the file name
 * and read each field out of a line.
 */
public abstract class AbstractExportador implements IExportador {

  protected Logger logger = Logger.getLogger(getClass());

  @Override
  public List<ItemValor> extractData(CompositeExport data) {
    // The overload below already stores the list in data; this second set assigns the same list
    // again.
    List<ItemValor> itemsRespuesta = extractData(getContents(data), data);
    data.setItemsRespuesta(itemsRespuesta);
    return itemsRespuesta;
  }

  @Override
  public List<ItemValor> extractData(List<String> fileLines, CompositeExport data) {
    List<ItemValor> itemsRespuesta = extractData(fileLines);
    data.setItemsRespuesta(itemsRespuesta);
    return itemsRespuesta;
  }

  public List<ItemValor> extractData(List<String> fileLines) {
    List<ItemValor> itemValores = new ArrayList<ItemValor>();
    // Null or empty input gives an empty list, never null.
    if ((fileLines == null) || fileLines.isEmpty()) {
      return itemValores;
    }
    for (String linea : fileLines) {
      logger.info("-> " + linea);
      /*
       * Los titulos no seran procesados.
       */
      if (processLine(linea)) {
        /*
         * Si hay alguna exepcion debe seguir con las otras lineas
         */
        try {
          // A failing line is logged and dropped while the rest still parse. Because Throwable is
          // caught, Errors are dropped as well.
          final ItemValor iv = getItemValorFromLine(linea);
          // The base getItemValorFromLine never returns null; subclasses that override it may
          // return null to skip a line.
          if (iv != null) {
            itemValores.add(iv);
          }
        } catch (Throwable t) {
          logger.error("error procesando linea: " + linea , t);
        }
      }
    }
    return itemValores;
  }

  public ItemValor getItemValorFromLine(String linea) {
    final ItemValor iv = new ItemValor();
    final String codigoExterno = getRespuestaCodigoExterno(linea);
    logger.info("CodigoExterno: " + codigoExterno);
    iv.setCodigoExterno(codigoExterno);
    final String observacion = getRespuestaObservacion(linea);
    logger.info("Observacion: " + observacion);
    iv.setObservacion(observacion);
    final String cantidad = getRespuestaCantidad(linea);
    logger.info("Cantidad: " + cantidad);
    // cantidad must be a plain decimal such as "12.50". A null value throws NullPointerException;
    // "" or "1,5" throw NumberFormatException, and the line is dropped.
    iv.setCantidad(new BigDecimal(cantidad));
    final Short tipoRespuesta = getTipoRespuesta(linea);
    logger.info("tipoRespuesta: " + tipoRespuesta);
    iv.setNroDeposito(tipoRespuesta);
    final String codigoRta = getCodigoRespuesta(linea);
    logger.info("CodigoRta: " + codigoRta);
    iv.setCodigoRta(codigoRta);
    return iv;
  }

  protected List<String> getContents(CompositeExport data) {
    final List<String> contents = new ArrayList<String>();
    final String aFile = getFileNameResult(data);
    // With no file name or no file, extractData ends up with an empty list.
    if (aFile == null) {
      return contents;
    }
    final File f = new File(aFile);
    if (!f.exists()) {
      logger.info("El archivo " + aFile + " no existe");
      return contents;
    }
    BufferedReader input;
    try {
      // FileReader decodes with the platform default charset.
      input = new BufferedReader(new FileReader(aFile));
      try {
        String line = null; // not declared within while loop
      /*
       * readLine is a bit quirky: it returns the content of a line MINUS the newline. it returns null only for the END of the stream. it returns an empty
       * String if two newlines appear in a row.
       */
        while ((line = input.readLine()) != null) {
          contents.add(line);
        }
      } finally {
        // The reader is closed even when readLine fails. The IOException then reaches the catch
        // below, which logs it and fails instead of returning the lines read so far.
        input.close();
      }
    } catch (final IOException ex) {
      logger.error("error leyendo el archivo " + aFile, ex);
      throw new RuntimeException("error leyendo el archivo " + aFile, ex);
    }
    return contents;
  }

  /**
   * By default every line is parsed; override this to skip title lines.
   */
  protected boolean processLine(String lineaRespuesta) {
    return true;
  }

  /**
   * Obtiene el nombre del archivo de respuesta
   *
   * @param data
   * @return
   */
  protected abstract String getFileNameResult(CompositeExport data);

  protected abstract Short getTipoRespuesta(String linea);

  protected abstract String getRespuestaCantidad(String linea);

  protected abstract String getRespuestaObservacion(String linea);

  protected abstract String getRespuestaCodigoExterno(String linea);

  protected abstract String getCodigoRespuesta(String linea);

  /**
   * NFD splits accented letters into a base letter plus a combining mark, and the marks are then
   * removed: "canción" becomes "cancion". Letters with no decomposition, such as "ß", stay
   * non-ASCII.
   */
  protected String utf8ToAscii(String utf8) {
    final String nfdNormalizedString = Normalizer.normalize(utf8, Normalizer.Form.NFD);
    final Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    return pattern.matcher(nfdNormalizedString).replaceAll("");
  }

}
