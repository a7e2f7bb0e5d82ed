/*
 * Exchanges ADESFA messages with an external validator through shared folders. saveFile turns a
 * request into an outgoing file, keeping a backup first. wait polls for the response and loadFile
 * parses it back into a Mensaje. backup moves files into per-node, per-month, per-sales-point
 * folders built by createBackupPath. isEnabled decides whether a node's configuration allows this
 * channel. File names come from the overridable name methods, using the shared formatter and
 * extension fields. A stale response should be cleared with deletePrevReturnFile before sending,
 * because wait returns as soon as either case variant of the response name exists.
 */
package com.brinovik.ftpos.commons.validaciononline;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;

public class ValidadorFileSystemHelper extends ValidadorHelper {

  private static final String BASE_PATH = "";

  private static final String ADESFA = "adesfa";
  private static final String RTA = "rta";
  private static final String IDA = "ida";
  private static final String REQUEST = "request";
  private static final String RESPONSE = "response";

  private static final String API_OS_PATH = "apiOs" + File.separator;
  private static final String API_OS_ADESFA_PATH = API_OS_PATH + File.separator + ADESFA;

  protected static final Logger logger = Logger.getLogger(ValidadorFileSystemHelper.class);

  /**
   * Gives the two-digit-year, two-digit-month folder level used by createBackupPath.
   */
  protected final SimpleDateFormat yymmFormatter = new SimpleDateFormat("yyMM");
  /**
   * Pads sequences to eight digits, so 42 becomes "00000042".
   */
  protected final NumberFormat fileNameFormatter = new DecimalFormat("00000000");

  /**
   * Read by every name method, and replaceable through the setters at the end of the class.
   */
  protected String defaultSendExtension = "xml";
  protected String defaultReturnExtension = "xml";

  /**
   * Protected, so instances come from the factory method or from subclasses such as the Galbop
   * variant.
   */
  protected ValidadorFileSystemHelper() {
  }

  public static ValidadorFileSystemHelper createValidadorFileSystemHelperDefault() {
    return new ValidadorFileSystemHelper();
  }

  @Override
  public boolean isEnabled(OperacionValorAdapter operacionValorAdapter, IConvenioManager convenioManager,
      Long idTipoFormato) {
    // Only Convenio values can use this channel; any other value type is rejected before any
    // lookup.
    if (operacionValorAdapter.getValorUnico() instanceof Convenio == false) {
      return false;
    }

    NodoPorEntidad nEV = getNodoPorEntidadValidadora(operacionValorAdapter.getValorUnico(), idTipoFormato,
        convenioManager);
    if (nEV == null) {
      return false;
    }

    // If any entity relation exists for this fixed id, the channel counts as enabled and the
    // folder checks below are skipped.
    List<EntidadRelacionBase> listER = convenioManager.getCoreManager().getNodoManager()
        .findEntidadRelaciones(Long.valueOf(54L));
    if (listER != null && (listER.isEmpty() == false)) {
      return true;
    }

    Entidad ev = nEV.getEntidad();

    // All three flags are computed before returning, so each missing folder gets its own warning
    // in a single call.
    boolean idaEmpty = nEV.getPathMensajeIda().isEmpty();
    boolean rtaEmpty = nEV.getPathMensajeRta().isEmpty();
    boolean bkpEmpty = nEV.getPathMensajeBkp().isEmpty();

    if (idaEmpty) {
      logger.warn(ev.getNombre() + " no tiene configurada la carpeta para 'Mensaje Ida'");
    }
    if (rtaEmpty) {
      logger.warn(ev.getNombre() + " no tiene configurada la carpeta para 'Mensaje Rta'");
    }
    if (bkpEmpty) {
      logger.warn(ev.getNombre() + " no tiene configurada la carpeta para 'Mensaje Bkp'");
    }

    if (idaEmpty || rtaEmpty || bkpEmpty) {
      return false;
    }
    return true;
  }

  private String notNullString(String string) {
    return string == null ? "" : string;
  }

  /**
   * These three return the folders configured on the node as they are; the backup folder is also
   * the root for every path built by createBackupPath.
   */
  public File getParamPathIda(NodoPorEntidad nodoPorEntidad) {
    return new File(nodoPorEntidad.getPathMensajeIda());
  }

  public File getParamPathRta(NodoPorEntidad nodoPorEntidad) {
    return new File(nodoPorEntidad.getPathMensajeRta());
  }

  public File getParamPathBak(NodoPorEntidad nodoPorEntidad) {
    return new File(nodoPorEntidad.getPathMensajeBkp());
  }

  public File getParamPathBakIda(ILocalSession localSession, NodoPorEntidad nodoPorEntidad) {
    return createBackupPath(localSession, nodoPorEntidad, IDA, BASE_PATH);
  }

  public File getParamPathBakRta(ILocalSession localSession, NodoPorEntidad nodoPorEntidad) {
    return createBackupPath(localSession, nodoPorEntidad, RTA, BASE_PATH);
  }

  public File getApiOsAdesfaIdaPath(ILocalSession localSession, NodoPorEntidad nodoPorEntidad) {
    return createBackupPath(localSession, nodoPorEntidad, IDA, API_OS_ADESFA_PATH);
  }

  public File getApiOsAdesfaRtaPath(ILocalSession localSession, NodoPorEntidad nodoPorEntidad) {
    return createBackupPath(localSession, nodoPorEntidad, RTA, API_OS_ADESFA_PATH);
  }

  public File getApiOsRequestPath(ILocalSession localSession, NodoPorEntidad nodoPorEntidad) {
    return createBackupPath(localSession, nodoPorEntidad, REQUEST, API_OS_PATH);
  }

  public File getApiOsResponsePath(ILocalSession localSession, NodoPorEntidad nodoPorEntidad) {
    return createBackupPath(localSession, nodoPorEntidad, RESPONSE, API_OS_PATH);
  }

  /**
   * Builds basePath/sentido/node/yyMM/sales-point code under the node's backup folder. With node
   * name "Sucursal Centro", code "07" and sentido "ida", the tail is
   * ida/Sucursal_Centro/<yyMM>/07. The month comes from the current clock, so calls on either side
   * of a month change land in different folders.
   */
  private File createBackupPath(ILocalSession localSession, NodoPorEntidad nodoPorEntidad, String sentido,
      String basePath) {
    String yymm = yymmFormatter.format(Calendar.getInstance().getTime());
    String nodo = localSession.getNodoSesion().getNombre().replaceAll(" ", "_");
    String path = basePath + File.separator + sentido + File.separator + nodo + File.separator + yymm
        + File.separator + localSession.getPuestoVenta().getCodigo();
    return new File(nodoPorEntidad.getPathMensajeBkp(), path);
  }

  /**
   * Creates the folder if needed, replaces any file already at the target name, then moves the
   * source. A missing source is skipped without a log, and IO errors are only logged, so the
   * caller cannot tell whether the move happened.
   */
  public void backup(File pathBak, File sourceRta, String target) {
    if (!pathBak.exists()) {
      pathBak.mkdirs();
    }

    File targetRta = new File(pathBak, target);

    if (sourceRta.exists()) {
      try {
        if (FileUtils.deleteQuietly(targetRta)) {
          logger.warn("Se eliminó un archivo existente: " + targetRta);
        }
        FileUtils.moveFile(sourceRta, targetRta);
      } catch (IOException e) {
        logger.error(e);
      }
    }
  }

  /**
   * Polls every 250 ms until either name exists, paramTimeout milliseconds pass, or another thread
   * adds hashCode to cancelFlags. Between sleeps it drains pending SWT events when called on a UI
   * thread, so the screen keeps responding. With a 30000 ms timeout that is about 120 polls. The
   * result reflects only whether a file exists, so a file that appears just as the wait is
   * cancelled still returns true.
   */
  public boolean wait(File fileRtaLower, File fileRtaUpper, Long hashCode, long paramTimeout,
      Set<Long> cancelFlags) {
    boolean retval = false;
    try {
      logger.debug("Esperando por el archivo de rta: " + fileRtaLower + "...");

      long start = getTimeInMillis();

      while (!fileRtaLower.exists() && !fileRtaUpper.exists()
          && (getTimeInMillis() - start) < paramTimeout && !cancelFlags.contains(hashCode)) {

        while (Display.getCurrent() != null
            && Display.getCurrent().readAndDispatch()) {
        }

        Thread.sleep(250);
      }

      retval = fileRtaLower.exists() || fileRtaUpper.exists();

      if (fileRtaLower.exists()) {
        logger.info("Se encontró un archivo de rta: " + fileRtaLower);
      }
      if (fileRtaUpper.exists()) {
        logger.info("Se encontró un archivo de rta: " + fileRtaUpper);
      }
    } catch (Exception e) {
      logger.error("Imposible esperar respuesta", e);
    } finally {
      // Removing the flag in finally makes a cancel apply only to this wait, and keeps it from
      // ending the next wait that uses the same hash.
      cancelFlags.remove(hashCode);
    }

    return retval;
  }

  /**
   * Overridable clock hook for the timeout in wait.
   */
  protected long getTimeInMillis() {
    return Calendar.getInstance().getTimeInMillis();
  }

  /**
   * Serializes the DOM with an identity transformer and then reshapes the text. It turns escaped
   * angle brackets back into raw ones, puts the root element on its own line without the
   * standalone attribute, and expands self-closing tags, so <Campo a="1"/> becomes <Campo
   * a="1"></Campo>. Returns null if any step throws.
   */
  public static String mensajeToXmlString(Mensaje mensaje) {
    String xml = null;
    try {
      Source source = new DOMSource(AdesfaHelper.mensaje2XMLDocument(mensaje));

      Transformer xformer = TransformerFactory.newInstance().newTransformer();
      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);
      xformer.transform(source, result);
      xml = writer.toString();

      xml = xml.replace("&lt;", "<").replace("&gt;", ">");

      xml = xml.replace(" standalone=\"no\"?><MensajeADESFA", "?>\n<MensajeADESFA");

      xml = xml.replaceAll("<([^<>/\\s]+)([^<>]*)/>", "<$1$2></$1>");
    } catch (Exception e) {
      logger.error("Error convirtiendo Mensaje ADESFA en XML", e);
    }
    return xml;
  }

  /**
   * Returns null without touching the disk when the message could not be converted to XML.
   */
  public File saveAdesfaFile(File path, File backPath, Mensaje request, Integer idMsj, String codigoPuesto) {
    String xml = mensajeToXmlString(request);
    File target = null;
    if (xml != null) {
      target = saveFile(path, backPath, xml, idMsj, codigoPuesto);
    }
    return target;
  }

  public File saveStringFile(File path, File backPath, String request, Integer idMsj, String codigoPuesto) {
    File target = null;
    if (request != null) {
      target = saveFile(path, backPath, request, idMsj, codigoPuesto);
    }
    return target;
  }

  /**
   * Writes to a temp file in backPath, renames it to the backup name, copies that to a ".copy"
   * file and moves the copy into the outgoing folder. The outgoing file therefore only appears
   * through a move of a complete file and is never written in place. Any file already at either
   * name is replaced.
   */
  public File saveFile(File path, File backPath, String request, Number idMsj, String codigoPuesto) {
    File target = null;
    
    try {
      if (!backPath.exists()) {
        backPath.mkdirs();
      }

      File tmpBak = File.createTempFile("tns", null, backPath);
      FileUtils.writeStringToFile(tmpBak, request);

      String backupSendFileName = getBackupSendFileName(idMsj, codigoPuesto);
      File bakTarget = new File(backPath, backupSendFileName);
      try {
        if (FileUtils.deleteQuietly(bakTarget)) {
          logger.warn("Se eliminó un archivo existente: " + bakTarget);
        }
        FileUtils.moveFile(tmpBak, bakTarget);
      } catch (Exception e) {
        logger.error(e);
      }

      File bakTargetCopy = new File(backPath, backupSendFileName + ".copy");
      FileUtils.copyFile(bakTarget, bakTargetCopy);

      target = new File(path, getSendFileName(idMsj, codigoPuesto));

      if (FileUtils.deleteQuietly(target)) {
        logger.warn("Se eliminó un archivo existente: " + target);
      }
      logger.info("Creando archivo de ida: " + target);
      FileUtils.moveFile(bakTargetCopy, target);
    } catch (Exception e) {
      logger.error("Imposible escribir archivo", e);
    }

    return target;
  }

  /**
   * With sequence 42 and extension "xml" this gives "00000042.xml". codigoPuesto is unused here,
   * but subclasses use it.
   */
  public String getSendFileName(Number sequence, String codigoPuesto) {
    return fileNameFormatter.format(sequence) + "." + defaultSendExtension;
  }

  /**
   * By default the response has the same name as the request; deletePrevReturnFile depends on this
   * overload.
   */
  public String getReturnFileName(String sendFileName, String codigoPuesto) {
    return sendFileName;
  }

  public String getReturnFileName(Number sequence, String codigoPuesto) {
    return fileNameFormatter.format(sequence) + "." + defaultReturnExtension;
  }

  public String getBackupSendFileName(Number sequence, String codigoPuesto) {
    return fileNameFormatter.format(sequence) + "." + defaultSendExtension;
  }

  public String getBackupReturnFileName(Number sequence, String codigoPuesto) {
    return fileNameFormatter.format(sequence) + "." + defaultReturnExtension;
  }

  /**
   * Reads the file as ISO-8859-1 and removes newlines and spaces around tags. It declares the same
   * encoding in a bare XML header, so the parser decodes the bytes with the charset used to
   * produce them. Parsing is tried up to three times, 1.5 s apart, which covers a response that is
   * still being written.
   */
  public Mensaje loadFile(File fileRta, OperacionValorAdapterConvenio ovaConvenio, boolean autorizacion) {
    Document document = null;

    Exception ex = null;
    int retry = 0;

    do {
      try {
        retry++;
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setIgnoringElementContentWhitespace(true);
        // No external entities or DTDs are resolved from the response content
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        docBuilderFactory.setExpandEntityReferences(false);

        String adesfaEncoding = "ISO-8859-1";

        String fileContent = FileUtils.readFileToString(fileRta, adesfaEncoding);

        // Only newlines and spaces are removed, not tabs. "<a>  x  </a>\n" becomes "<a>x</a>".
        fileContent =
            fileContent.replaceAll("\n", "").replaceAll("\\>[ ]*", "\\>").replaceAll("[ ]*\\<", "\\<");

        // Only the exact header without attributes is rewritten; a header that already declares an
        // encoding stays as it is.
        fileContent =
            fileContent.replace("<?xml version=\"1.0\"?>",
                "<?xml version=\"1.0\" encoding=\"" + adesfaEncoding + "\"?>");

        document =
            docBuilderFactory.newDocumentBuilder().parse(
                new ByteArrayInputStream(fileContent.getBytes(adesfaEncoding)));
      } catch (Exception e) {
        ex = e;
      } finally {
        // The finally block also runs after a successful parse, but it acts only while the
        // document is still null. On the third failure it stops retrying.
        if (document == null) {
          if (retry >= 3) {
            logger.error("Imposible leer archivo ADESFA", ex);
            break;
          }

          logger.warn("Imposible leer archivo ADESFA, intento " + retry, ex);

          try {
            Thread.sleep(1500);
          } catch (InterruptedException e) {
          }
        }
      }
    } while (document == null);

    return AdesfaHelper.nuevoMensaje(document);
  }

  /**
   * Applies the same cleaning, encoding and parsing steps as the file overload, to a response
   * already held in memory.
   */
  public Mensaje loadFile(String apiRta, OperacionValorAdapterConvenio ovaConvenio, boolean autorizacion) {
    Document document = null;

    Exception ex = null;
    int retry = 0;

    do {
      try {
        retry++;
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setIgnoringElementContentWhitespace(true);
        // No external entities or DTDs are resolved from the response content
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        docBuilderFactory.setExpandEntityReferences(false);

        String adesfaEncoding = "ISO-8859-1";

        String fileContent = apiRta;

        fileContent =
            fileContent.replaceAll("\n", "").replaceAll("\\>[ ]*", "\\>").replaceAll("[ ]*\\<", "\\<");

        fileContent =
            fileContent.replace("<?xml version=\"1.0\"?>",
                "<?xml version=\"1.0\" encoding=\"" + adesfaEncoding + "\"?>");

        document =
            docBuilderFactory.newDocumentBuilder().parse(
                new ByteArrayInputStream(fileContent.getBytes(adesfaEncoding)));
      } catch (Exception e) {
        ex = e;
      } finally {
        if (document == null) {
          if (retry >= 3) {
            logger.error("Imposible leer archivo ADESFA", ex);
            break;
          }

          logger.warn("Imposible leer archivo ADESFA, intento " + retry, ex);

          try {
            Thread.sleep(1500);
          } catch (InterruptedException e) {
          }
        }
      }
    } while (document == null);

    return AdesfaHelper.nuevoMensaje(document);
  }

  /**
   * Derives the response name from the send name and deletes both its lowercase and uppercase
   * forms, which are the two names wait checks. Errors are logged and never reach the caller.
   */
  public void deletePrevReturnFile(File pathIda, File pathRta, String codigoPuesto, Number seq) {
    try {
      File ida = new File(pathIda, getSendFileName(seq, codigoPuesto));
      // With the default names, "00000042.xml" gives a lowercase name and "00000042.XML" as the
      // uppercase one.
      File rtaLower = new File(pathRta, getReturnFileName(ida.getName(), codigoPuesto).toLowerCase());
      File rtaUpper = new File(pathRta, getReturnFileName(ida.getName(), codigoPuesto).toUpperCase());

      if (FileUtils.deleteQuietly(rtaLower)) {
        logger.warn("Se eliminó un archivo existente: " + rtaLower);
      }

      if (FileUtils.deleteQuietly(rtaUpper)) {
        logger.warn("Se eliminó un archivo existente: " + rtaUpper);
      }
    } catch (Throwable t) {
      logger.error(t);
    }
  }

  /**
   * Deletes the request under its send name; deleteQuietly returns false when nothing was there,
   * so no warning is logged in that case.
   */
  public void deleteSentFile(File path, Number idMsj, String codigoPuesto) {
    try {
      File target = new File(path, getSendFileName(idMsj, codigoPuesto));
      if (FileUtils.deleteQuietly(target)) {
        logger.warn("Se eliminó el archivo: " + target);
      }
    } catch (Exception e) {
      logger.error("Error al eliminar archivo de ida", e);
    }
  }

  /**
   * Affects the send and backup-send names built after this call.
   */
  public void setSendExtension(String sendExtension) {
    this.defaultSendExtension = sendExtension;
  }

  public void setReturnExtension(String returnExtension) {
    this.defaultReturnExtension = returnExtension;
  }
}
