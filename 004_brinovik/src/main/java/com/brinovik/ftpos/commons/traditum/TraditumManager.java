/*
 * Validates prescription-style operations against a remote HL7 v2.4 service. autorizacion and
 * reverso build an internal Mensaje through the inherited creation methods, and the fill helpers
 * copy it into a ZQA_Z02 or ZQA_Z04 query. That query is encoded with a HAPI pipe parser built
 * over a custom model package and posted as JSON with a bearer token. The token comes from a login
 * call; the response and its timestamp are cached in the login and tokenTime fields and reused
 * until expires_in seconds have passed. The reply string is parsed back into an HL7 message and
 * converted into a Mensaje, with ACK or unexpected types reduced to an error Respuesta, and then
 * the inherited postProcesoRespuesta runs.
 */
package com.brinovik.ftpos.commons.traditum;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.ACK;
import ca.uhn.hl7v2.model.v24.segment.AUT;
import ca.uhn.hl7v2.model.v24.segment.MSA;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.model.v24.segment.PID;
import ca.uhn.hl7v2.model.v24.segment.PR1;
import ca.uhn.hl7v2.model.v24.segment.PRD;
import ca.uhn.hl7v2.model.v24.segment.PV1;
import ca.uhn.hl7v2.parser.CustomModelClassFactory;
import ca.uhn.hl7v2.parser.ModelClassFactory;
import ca.uhn.hl7v2.parser.Parser;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Prescriptor;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;
import com.brinovik.ftpos.commons.traditum.model.v24.message.Z02PracticeGroup;
import com.brinovik.ftpos.commons.traditum.model.v24.message.ZPA_Z02;
import com.brinovik.ftpos.commons.traditum.model.v24.message.ZPA_Z04;
import com.brinovik.ftpos.commons.traditum.model.v24.message.ZQA_Z02;
import com.brinovik.ftpos.commons.traditum.model.v24.message.ZQA_Z04;
import com.brinovik.ftpos.commons.traditum.model.v24.segment.ZAU;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.support.BasicAuthorizationInterceptor;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The cached token, the lazily built parser, the date formatters and the Random are instance
 * fields, so every call made on one instance shares them.
 */
public class TraditumManager extends ValidacionRecetasTySManager {

  /**
   * Relative paths appended to the configured node URL after its trailing slashes are stripped;
   * the login path and the send path share the same base.
   */
  private final String URL_LOGIN = "/api/login";
  private final String URL_ENVIAR = "/api/enviarFlat";

  /**
   * Epoch milliseconds recorded right after a successful login; loginValido adds expires_in
   * seconds to it to decide when the token lapses.
   */
  protected Long tokenTime;
  /**
   * Cached login response whose access_token is sent as the bearer token; null means a new login
   * is needed before the next send.
   */
  protected LoginResponse login;
  /**
   * Built on first use by getParser and reused for encoding requests and parsing replies.
   */
  private Parser parser;

  protected final SimpleDateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
  protected final SimpleDateFormat horaFormatter = new SimpleDateFormat("HHmmss");
  /**
   * MSH-7 uses the full 14-digit timestamp, while MSH-10 uses a 12-digit two-digit-year timestamp
   * followed by the 8-digit zero-padded random number from num8FormatterMSH10.
   */
  protected final SimpleDateFormat dateFormatterMSH7 = new SimpleDateFormat("yyyyMMddHHmmss");
  protected final SimpleDateFormat dateFormatterMSH10 = new SimpleDateFormat("yyMMddHHmmss");
  /**
   * Pads the random part of the control id, so a random value of 1234 is written as 00001234 and
   * the control id is always 20 characters.
   */
  protected final DecimalFormat num8FormatterMSH10 = new DecimalFormat("00000000");
  protected final Random rnd = new Random();

  /**
   * Fixed values looked up by key and substituted for the real provider, member, security code and
   * procedure when a fill method is called with its testing flag set.
   */
  protected final static Map<String, String> datosPrueba = new HashMap<>();
  static {
    datosPrueba.put("PrestadorPrueba", "33677781489");
    datosPrueba.put("AfiliadoPrueba_1", "7180171000054");
    datosPrueba.put("AfiliadoPrueba_2", "7180171001151");
    datosPrueba.put("Token_Swiss", "999");
    datosPrueba.put("Prestacion_1", "42010100");
    datosPrueba.put("Prestacion_2", "220101");
    datosPrueba.put("Prestacion_3", "170101");
  }

  @Override
  public Long getIdTipoFormato() {
    // obtenerConfiguracionConexion passes this id to pick the connection node configured for this
    // format.
    return TipoFormato.TRADITUM;
  }

  @Override
  public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
    // Production path: real operation data is used, not the datosPrueba values.
    boolean isTestingManual = false;
    return validacion(ovaConvenio, IValidacionRecetasManager.TipoMensaje.AUTORIZACION, isTestingManual);
  }

  @Override
  public Mensaje declaracion(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
    return null;
  }

  @Override
  public Mensaje consulta(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
    return null;
  }

  @Override
  public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
    boolean isTestingManual = false;
    // A reversal is sent as a Z04 cancellation query rather than a Z02 validation query.
    return cancelacion(ovaConvenio, isTestingManual);
  }

  protected Mensaje validacion(OperacionValorAdapterConvenio ovaConvenio, IValidacionRecetasManager.TipoMensaje tipoMensaje, boolean isTestingManual) {
    // A null node means no connection is configured; this returns null, which differs from the
    // Mensaje.EMPTY returned after HL7 or IO failures.
    NodoPorEntidad nodoPorEV = obtenerConfiguracionConexion(ovaConvenio);
    if (nodoPorEV == null) {
      return null;
    }
    // Records the validating entity on the operation's valor before any message is built or sent.
    ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador) nodoPorEV.getEntidad());
    String url = nodoPorEV.getUrl();

    try {
      Mensaje msgAutAdesfa = crearMensajeValidacion(ovaConvenio, nodoPorEV, tipoMensaje);
      logger.debug(new StringBuilder().append("Se creo el mensaje de ").append(tipoMensaje.name()).append(": ").append(msgAutAdesfa.toString()).toString());

      // Segment order follows the ZQA_Z02 structure: MSH, provider PRDs, PID, one practice group
      // per item, then PV1.
      ZQA_Z02 reqHL7 = new ZQA_Z02();
      fillMSH(reqHL7, msgAutAdesfa);
      fillPRD(reqHL7, msgAutAdesfa, isTestingManual);
      fillPID(reqHL7, msgAutAdesfa, isTestingManual);
      // rep is the zero-based repetition of the practice group; fillPR1 turns it into the
      // one-based PR1 set id.
      int rep = 0;
      for (ItemReceta itemRecetaAdesfa : msgAutAdesfa.obtenerItemsReceta()) {
        fillZ02PracticeGroup(reqHL7, itemRecetaAdesfa, rep, isTestingManual);
        rep++;
      }
      fillPV1(reqHL7, msgAutAdesfa);

      // Pipe encoding produces the flat HL7 text that enviar wraps in the JSON request.
      String mensajeHL7 = getParser().encode(reqHL7);
      String sResponseHL7 = null;

      if (IValidacionRecetasManager.TipoMensaje.AUTORIZACION.equals(tipoMensaje)) {
        sResponseHL7 = enviar(ovaConvenio, url, mensajeHL7);
      }
      // Because the parser uses the custom model factory, a ZPA_Z02 reply is built as the
      // project's ZPA_Z02 class, which transformarRtaZ02aAdesfa checks for.
      Message responseHL7 = getParser().parse(sResponseHL7);
      logger.debug("- Respuesta de WS Traditum: ");
      logger.debug(responseHL7.toString());

      Mensaje responseAdesfa = transformarRtaZ02aAdesfa(responseHL7, ovaConvenio);
      postProcesoRespuesta(ovaConvenio, responseAdesfa, nodoPorEV, tipoMensaje);

      return responseAdesfa;
    } catch (HL7Exception e) {
      logger.error("Error de HL7", e);
    } catch (IOException e) {
      logger.error(e);
    }
    return Mensaje.EMPTY;
  }

  protected Mensaje cancelacion(OperacionValorAdapterConvenio ovaConvenio, boolean isTestingManual) {
    // Same configuration lookup and early null return as validacion.
    NodoPorEntidad nodoPorEV = obtenerConfiguracionConexion(ovaConvenio);
    if (nodoPorEV == null) {
      return null;
    }
    ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador) nodoPorEV.getEntidad());
    String url = nodoPorEV.getUrl();

    try {
      Mensaje msgCancelacionAdesfa = crearMensajeCancelacion(ovaConvenio, nodoPorEV);
      logger.debug(new StringBuilder().append("Se creo el mensaje de CANCELACION: ").append(msgCancelacionAdesfa.toString()).toString());

      // ZQA_Z04 carries a ZAU segment with the original transaction number, a single PRD and a
      // PID, and has no practice groups.
      ZQA_Z04 reqHL7 = new ZQA_Z04();
      fillMSH(reqHL7, msgCancelacionAdesfa);
      fillZAU(reqHL7, msgCancelacionAdesfa);
      fillPRD(reqHL7, msgCancelacionAdesfa, isTestingManual);
      fillPID(reqHL7, msgCancelacionAdesfa, isTestingManual);

      String mensajeHL7 = getParser().encode(reqHL7);
      String sResponseHL7;

      sResponseHL7 = enviar(ovaConvenio, url, mensajeHL7);
      // The reply is rewritten so any ZPA_Z02 text reads ZPA_Z04, making the parser build a
      // ZPA_Z04; otherwise transformarRtaZ04aAdesfa would receive a different type and return the
      // generic 08 response.
      sResponseHL7 = sResponseHL7.replace("ZPA_Z02", "ZPA_Z04");
      Message responseHL7 = getParser().parse(sResponseHL7);

      Mensaje responseAdesfa = transformarRtaZ04aAdesfa(responseHL7, ovaConvenio);
      postProcesoRespuesta(ovaConvenio, responseAdesfa, nodoPorEV, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);

      return responseAdesfa;
    } catch (HL7Exception e) {
      logger.error("Error de HL7", e);
    } catch (IOException e) {
      logger.error(e);
    }
    return Mensaje.EMPTY;
  }

  private String enviar(OperacionValorAdapterConvenio ovaConvenio, String url, String mensaje) throws HL7Exception {
    // Logs in again only when loginValido reports no cached token or an expired one, then sends
    // using the cached access_token.
    if (!loginValido()) {
      login(ovaConvenio);
    }
    String token = login.access_token;
    return enviar(url, token, mensaje);
  }

  protected String enviar(String url, String token, String message) throws HL7Exception {

    // The HL7 text travels inside a JSON body: MsgType is set to SI and Msg holds the encoded
    // message.
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.set("Authorization", "Bearer " + token);

    EnviarRequest req = new EnviarRequest();
    req.MsgType = "SI";
    req.Msg = message;

    logger.debug(new StringBuilder().append("Mensaje HL7 enviado: ").append(message).toString());

    HttpEntity<EnviarRequest> entity = new HttpEntity<>(req, headers);

    RestTemplate restTemplate = new RestTemplate();
    // The UTF-8 string converter is inserted at position 0 so it takes precedence for the String
    // response body over the default string converter's charset.
    restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

    // For example, a configured base ending in one or more slashes loses them first, so base/
    // becomes base/api/enviarFlat with no doubled slash.
    String urlEnviar = StringUtils.stripEnd(url, "/") + URL_ENVIAR;
    // With RestTemplate's default error handler, a 4xx or 5xx status throws a runtime exception
    // instead of returning a body.
    ResponseEntity<String> res = restTemplate.exchange(urlEnviar, HttpMethod.POST, entity, String.class);
    String body = res.getBody();
    // The body arrives as a quoted JSON string; unescapeJava turns escaped \r sequences into the
    // real segment separators, and strip removes the surrounding double quotes so the parser sees
    // raw HL7.
    String respBody = StringUtils.strip(StringEscapeUtils.unescapeJava(body), "\"");
    logger.debug(new StringBuilder().append("Respuesta Traditum recibida: ").append(res).toString());
    logger.debug(new StringBuilder().append("Mensaje HL7 recibido: ").append(respBody).toString());

    return respBody;
  }

  /* -------------- LOGIN MANAGER -------------- */

  public void login(OperacionValorAdapterConvenio ovaConvenio) {
    // When no node is configured, this returns without touching login or tokenTime, so any
    // previous token stays cached.
    NodoPorEntidad nodoPorEV = obtenerConfiguracionConexion(ovaConvenio);
    if (nodoPorEV == null) {
      return ;
    }
    String url = nodoPorEV.getUrl();
    String usuario = nodoPorEV.getUsuario();
    String clave = nodoPorEV.getClave();

    LoginResponse response = login(url, usuario, clave);

    // The timestamp is taken after the response arrives, so the expiry window is counted from
    // receipt rather than from the request.
    tokenTime = System.currentTimeMillis();
    login = response;
  }

  protected LoginResponse login(String url, String usuario, String clave) {
    // Credentials travel as HTTP Basic authorization on a POST with no body; the JSON reply is
    // mapped onto LoginResponse.
    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getInterceptors().add(new BasicAuthorizationInterceptor(usuario, clave));

    String urlLogin = StringUtils.stripEnd(url, "/") + URL_LOGIN;

    logger.info(new StringBuilder().append("Obteniendo token para Traditum. URL: ").append(urlLogin).append(", Usuario: ").append(usuario).toString());
    // Any HTTP or mapping error propagates, and in that case the caller never updates login or
    // tokenTime.
    LoginResponse response = restTemplate.postForObject(urlLogin, null, LoginResponse.class);
    logger.info("Token obtenido exitosamente");

    return response;
  }

  private boolean loginValido() {
    // No cached login means a fresh login is required.
    if (login == null) {
      return false;
    }
    // Example: with tokenTime 1,000,000 ms and expires_in 3600, the token is accepted until
    // 4,600,000 ms; after that the cache is cleared and false is returned.
    if (System.currentTimeMillis() > tokenTime + login.expires_in * 1000) {
      login = null;
      return false;
    }
    return true;
  }

  /* ---------- Conversión de Mensajes HL7 - INICIO ---------- */
  protected Parser getParser(){
    // Built once per instance; the custom factory makes the parser resolve Z-type messages and
    // segments from the project's model package.
    if (parser == null) {
      HapiContext context = new DefaultHapiContext();
      ModelClassFactory cmf = new CustomModelClassFactory( "com.brinovik.ftpos.commons.traditum.model" );
      context.setModelClassFactory( cmf );
      parser = context.getPipeParser();
    }
    return parser;
  }

  /**
   * Fills the Z02 header with fixed sending and receiving identifiers, processing id P, version
   * 2.4 and acknowledgment types NE and AL; MSH-4 carries the provider code from the Mensaje.
   */
  private void fillMSH(ZQA_Z02 msg, Mensaje mensaje) throws HL7Exception {
    MSH msh = msg.getMSH();
    msh.getMsh3_SendingApplication().getNamespaceID().setValue("TRIA0100M");
    String codigoPrestador = mensaje.getEncabezadoMensaje().getPrestador().getCodigo();
    msh.getMsh4_SendingFacility().getNamespaceID().setValue(codigoPrestador);
    msh.getMsh5_ReceivingApplication().getNamespaceID().setValue("SWISSHL7");
    msh.getMsh6_ReceivingFacility().parse("SWISS^800006^IIN");
    msh.getMsh11_ProcessingID().getProcessingID().setValue("P");
    msh.getMsh12_VersionID().getVersionID().setValue("2.4");
    msh.getMsh15_AcceptAcknowledgmentType().setValue("NE");
    msh.getMsh17_CountryCode().setValue("ARG");
    // Each timestamp reads the clock separately, so MSH-7 and MSH-10 can differ by a second if a
    // boundary falls between the two reads.
    String fechaHora = dateFormatterMSH7.format(Calendar.getInstance().getTime()); //yyyyMMddHHmmss
    msh.getMsh7_DateTimeOfMessage().parse(fechaHora);
    // The random part lies in 0 to 99,999,999, so all 8 padded digits are used; a draw of 42
    // becomes 00000042 after the 12-digit timestamp.
    String codSeguridad = new StringBuilder().append(dateFormatterMSH10.format(Calendar.getInstance().getTime())).append(num8FormatterMSH10.format(rnd.nextInt(100000000))).toString(); //yyMMddHHmmss + nnnnnnnn nro aleatorio 8 digitos
    msh.getMsh10_MessageControlID().setValue(codSeguridad);
    msh.getMsh16_ApplicationAcknowledgmentType().setValue("AL");
  }

  /**
   * The flag received here is the isTestingManual value passed in by validacion.
   */
  private void fillPRD(ZQA_Z02 msg, Mensaje mensaje, boolean isUsingTestingUrl) throws DataTypeException {
    PRD prdSolicitante = msg.getPRD(0);
    Prestador prestador = mensaje.getEncabezadoMensaje().getPrestador();
    prdSolicitante.getPrd1_ProviderRole(0).getCe1_Identifier().setValue("PS");
    prdSolicitante.getPrd1_ProviderRole(0).getCe2_Text().setValue("Prestador Solicitante");
    // PRD repetition 0 is always the requesting provider, identified by CUIT with id type CU.
    String cuitPrestador = isUsingTestingUrl ? datosPrueba.get("PrestadorPrueba") : prestador.getCuit();
    prdSolicitante.getPrd7_ProviderIdentifiers(0).getPi1_IDNumber().setValue(cuitPrestador);
    prdSolicitante.getPrd7_ProviderIdentifiers(0).getPi2_TypeOfIDNumber().setValue("CU");
    Prescriptor prescriptor = mensaje.getEncabezadoReceta().getPrescriptor();
    // A second PRD is added only when a prescriptor exists with a non-blank license number;
    // tipoMatricula P maps to MP, and any other value maps to MN.
    if ((prescriptor != null) && (StringUtils.isNotBlank(prescriptor.getNroMatricula()))) {
      PRD prdPrescriptor = msg.getPRD(1);
      prdPrescriptor.getPrd1_ProviderRole(0).getCe1_Identifier().setValue("PR");
      prdPrescriptor.getPrd1_ProviderRole(0).getCe2_Text().setValue("Prestador Prescriptor");
      prdPrescriptor.getPrd7_ProviderIdentifiers(0).getPi1_IDNumber().setValue(prescriptor.getNroMatricula());
      prdPrescriptor.getPrd7_ProviderIdentifiers(0).getPi2_TypeOfIDNumber().setValue("P".equals(prescriptor.getTipoMatricula()) ? "MP" : "MN");
    }
  }

  private void fillPID(ZQA_Z02 msg, Mensaje mensaje, boolean isTestingManual) throws DataTypeException {
    PID pid = msg.getPID();
    // The member number goes in PID-3.1 and the security code in PID-3.3; a blank code is written
    // as an empty string.
    String numeroAfiliado = isTestingManual ? datosPrueba.get("AfiliadoPrueba_1") : mensaje.getEncabezadoReceta().getCredencial().getNumero();
    pid.getPid3_PatientIdentifierList(0).getCx1_ID().setValue(numeroAfiliado);
    String codigoSeguridad = isTestingManual ? datosPrueba.get("Token_Swiss") : mensaje.getEncabezadoReceta().getCredencial().getcvc2();
    pid.getPid3_PatientIdentifierList(0).getCx3_CodeIdentifyingTheCheckDigitSchemeEmployed().setValue(StringUtils.isBlank(codigoSeguridad) ? "" : codigoSeguridad);
    pid.getPid3_PatientIdentifierList(0).getCx4_AssigningAuthority().getNamespaceID().setValue("SWISS");
    pid.getPid3_PatientIdentifierList(0).getCx5_IdentifierTypeCode().setValue("HC");
    // The surname is always the literal UNKNOWN, because no patient name is copied from the
    // Mensaje.
    pid.getPid5_PatientName(0).getXpn1_FamilyName().getFn1_Surname().setValue("UNKNOWN");
  }

  private void fillZ02PracticeGroup(ZQA_Z02 reqHL7, ItemReceta itemRecetaAdesfa, int rep, boolean isTestingManual) throws DataTypeException, HL7Exception {
    // Asking for repetition rep creates that group, so calls must run in order 0, 1, 2… as
    // validacion does.
    Z02PracticeGroup practiceGroupHL7 = reqHL7.getZ02PracticeGroup(rep);
    fillPR1(practiceGroupHL7, itemRecetaAdesfa, rep, isTestingManual);
    fillAUT(practiceGroupHL7, itemRecetaAdesfa, rep);
  }

  private void fillPR1(Z02PracticeGroup practiceGroupHL7, ItemReceta itemReceta, int rep, boolean isTestingManual) throws DataTypeException {
    PR1 pr1 = practiceGroupHL7.getPR1();
    // PR1-1 is one-based, so rep 0 becomes "1".
    pr1.getPr11_SetIDPR1().setValue(Integer.toString(rep + 1));
    String codigoPractica = isTestingManual ? datosPrueba.get("Prestacion_1") : itemReceta.getCodigoTroquel();
    pr1.getPr13_ProcedureCode().getCe1_Identifier().setValue(codigoPractica);
    String fechaReceta = itemReceta.getReceta().getFechaReceta();
    // The prescription date is copied verbatim into PR1-5 only when it is not blank; otherwise the
    // field is left empty.
    if (!StringUtils.isBlank(fechaReceta)) {
      pr1.getPr15_ProcedureDateTime().getTimeOfAnEvent().setValue(fechaReceta);
    }
  }

  private void fillAUT(Z02PracticeGroup practiceGroupHL7, ItemReceta itemReceta, int rep) throws HL7Exception {
    AUT aut = practiceGroupHL7.getAUT();
    // The requested quantity is copied as text into AUT-8; the reply echoes it in the same field.
    aut.getAut8_RequestedNumberOfTreatments().setValue(itemReceta.getCantidadSolicitada());
  }

  /**
   * PV1 is filled with constant patient class, admission type and visit indicator, regardless of
   * the Mensaje.
   */
  private void fillPV1(ZQA_Z02 msg, Mensaje mensaje) throws DataTypeException {
    PV1 pv1 = msg.getPV1();
    //TODO transformar PatientClass
    pv1.getPv12_PatientClass().setValue("O");
    //TODO transformar AdmissionType
    pv1.getPv14_AdmissionType().setValue("P");
    //TODO transformar ambulatoriaInternacion
    pv1.getPv151_VisitIndicator().setValue("V");
  }

  /**
   * Same header values as the Z02 overload, applied to the Z04 structure.
   */
  private void fillMSH(ZQA_Z04 msg, Mensaje mensaje) throws HL7Exception {
    MSH msh = msg.getMSH();
    msh.getMsh3_SendingApplication().getNamespaceID().setValue("TRIA0100M");
    String codigoPrestador = mensaje.getEncabezadoMensaje().getPrestador().getCodigo();
    msh.getMsh4_SendingFacility().getNamespaceID().setValue(codigoPrestador);
    msh.getMsh5_ReceivingApplication().getNamespaceID().setValue("SWISSHL7");
    msh.getMsh6_ReceivingFacility().parse("SWISS^800006^IIN");
    msh.getMsh11_ProcessingID().getProcessingID().setValue("P");
    msh.getMsh12_VersionID().getVersionID().setValue("2.4");
    msh.getMsh15_AcceptAcknowledgmentType().setValue("NE");
    msh.getMsh17_CountryCode().setValue("ARG");
    String fechaHora = dateFormatterMSH7.format(Calendar.getInstance().getTime()); //yyyyMMddHHmmss
    msh.getMsh7_DateTimeOfMessage().parse(fechaHora);
    String codSeguridad = new StringBuilder().append(dateFormatterMSH10.format(Calendar.getInstance().getTime())).append(num8FormatterMSH10.format(rnd.nextInt(100000000))).toString(); //yyMMddHHmmss + nnnnnnnn nro aleatorio 8 digitos
    msh.getMsh10_MessageControlID().setValue(codSeguridad);
    msh.getMsh16_ApplicationAcknowledgmentType().setValue("AL");
  }

  private void fillZAU(ZQA_Z04 msg, Mensaje mensaje) throws DataTypeException, HL7Exception {
    // ZAU carries the number of the transaction being cancelled, taken from the Mensaje's
    // nroReferencia.
    ZAU zau = msg.getZAU();
    zau.getNroTransaccion().setValue(mensaje.getEncabezadoMensaje().getNroReferencia());
  }

  private void fillPRD(ZQA_Z04 msg, Mensaje mensaje, boolean isUsingTestingUrl) throws DataTypeException {
    // The Z04 structure has a single PRD, so only the requesting provider is sent and no
    // prescriptor.
    PRD prdSolicitante = msg.getPRD();
    Prestador prestador = mensaje.getEncabezadoMensaje().getPrestador();
    prdSolicitante.getPrd1_ProviderRole(0).getCe1_Identifier().setValue("PS");
    prdSolicitante.getPrd1_ProviderRole(0).getCe2_Text().setValue("Prestador Solicitante");
    String cuitPrestador = isUsingTestingUrl ? datosPrueba.get("PrestadorPrueba") : prestador.getCuit();
    prdSolicitante.getPrd7_ProviderIdentifiers(0).getPi1_IDNumber().setValue(cuitPrestador);
    prdSolicitante.getPrd7_ProviderIdentifiers(0).getPi2_TypeOfIDNumber().setValue("CU");
  }

  /**
   * Unlike the Z02 version, this leaves out the security code in PID-3.3.
   */
  private void fillPID(ZQA_Z04 msg, Mensaje mensaje, boolean isTestingManual) throws DataTypeException {
    PID pid = msg.getPID();
    String numeroAfiliado = isTestingManual ? datosPrueba.get("AfiliadoPrueba_1") : mensaje.getEncabezadoReceta().getCredencial().getNumero();
    pid.getPid3_PatientIdentifierList(0).getCx1_ID().setValue(numeroAfiliado);
    pid.getPid3_PatientIdentifierList(0).getCx4_AssigningAuthority().getNamespaceID().setValue("SWISS");
    pid.getPid3_PatientIdentifierList(0).getCx5_IdentifierTypeCode().setValue("HC");
    pid.getPid5_PatientName(0).getXpn1_FamilyName().getFn1_Surname().setValue("UNKNOWN");
  }
  /* ---------- Conversión de Mensajes HL7 - FIN ---------- */

  protected NodoPorEntidad obtenerConfiguracionConexion(OperacionValorAdapterConvenio ovaConvenio) {
    // The node is resolved from the operation's single convenio and this manager's format id; a
    // missing node is logged and returned as null.
    Convenio convenio = ovaConvenio.getConvenioUnico();
    NodoPorEntidad nodoPorEV = ValidadorHelper.getNodoPorEntidadValidadora(convenio, getIdTipoFormato(), convenioManager);
    if (nodoPorEV == null) {
      logger.error("Traditum no configurado");
      return null;
    }
    return nodoPorEV;
  }

  // CANCELACION
  @Override
  protected EncabezadoMensaje fillEncabezadoMensajeCancelacion(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
    // Keeps the header built by the base class and replaces only idMsj with the convenio's summary
    // number.
    EncabezadoMensaje mensaje = super.fillEncabezadoMensajeCancelacion(convenio, nodoPorEntidadValidadora);
    mensaje.setIdMsj(convenio.getNumeroResumen());
    return mensaje;
  }

  // AUTORIZACION
  @Override
  protected Receta fillEncabezadoRecetaAutorizacion(OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
    Receta receta = super.fillEncabezadoRecetaAutorizacion(ovaConvenio, enteValidador, tipoMensaje);

    Valor convenio = ovaConvenio.getValorUnico();

    // The card security code comes from the valor's additional coded data; notNullString guards
    // against a null value.
    receta.getCredencial().setcvc2(notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.CODIGO_SEGURIDAD)));
    // Seteamos el plan si el convenio es una receta.
    if (convenio instanceof com.brinovik.ftpos.valores.receta.modelo.Receta) {
      com.brinovik.ftpos.valores.receta.modelo.Receta rec = (com.brinovik.ftpos.valores.receta.modelo.Receta)convenio;
      String codPlan = rec.getCodigoPlan();
      // The plan is set only when the valor is a receta; a blank plan code becomes "0", and a
      // non-blank one is trimmed.
      receta.getCredencial().setPlan(StringUtils.isNotBlank(codPlan) ? codPlan.trim() : "0");
    }
    String matAutorizador = convenio.buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_MATRICULA_AUTORIZADOR_OS);
    // A missing or blank authorizer license number is sent as "0" in the preauthorization code.
    receta.getPreautorizacion().setCodigo(StringUtils.isNotBlank(matAutorizador) ? matAutorizador.trim() : "0");
    return receta;
  }

  /**
   * Always returns a Mensaje with a header, a receta and a detail attached, so callers can read
   * the response without null checks on those parts.
   */
  protected Mensaje transformarRtaZ02aAdesfa(Message rta, OperacionValorAdapterConvenio ovaConvenio) throws HL7Exception {
    Mensaje msj = new Mensaje();
    EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
    msj.setEncabezadoMensaje(encabezadoMensaje);
    msj.setEncabezadoReceta(new Receta());
    DetalleReceta detalleReceta = new DetalleReceta();
    msj.setDetalleReceta(detalleReceta);

    // A reply of another type ends the conversion early: an ACK supplies its code and text from
    // MSA-6, and anything else becomes code 08 with description "?".
    if (!(rta instanceof ZPA_Z02)) {
      if ((rta instanceof ACK)) {
        ACK ack = (ACK)rta;
        MSA msa = ack.getMSA();
        encabezadoMensaje.setRta(new Respuesta(msa.getMsa6_ErrorCondition().getCe1_Identifier().getValue(), msa.getMsa6_ErrorCondition().getCe2_Text().getValue(), ""));
      } else {
        encabezadoMensaje.setRta(new Respuesta("08", "?", ""));
      }
      return msj;
    }
    ZPA_Z02 zpa = (ZPA_Z02) rta;

    // Separate counters track the repetitions read; at the top level only the first ZAU, AUT and
    // the first two PRDs are read.
    int indexAUT = 0;
    int indexZAU = 0;
    int indexPRD = 0;
    int indexPR1 = 0;

    ZAU zau = zpa.getZAU(indexZAU++);

    // Component 0 of the status holds the code; isRtaOk maps it to 00 for success or 08 for
    // anything else.
    String idEstadoGral = zau.getEstadoTransaccion().getComponent(0).encode();
    boolean okGral = isRtaOk(idEstadoGral);
    StringBuffer sbRespuesta = new StringBuffer();

    CodigoRespuestaTraditumSwissEnum codigoEstadoEnum = CodigoRespuestaTraditumSwissEnum.getByCodigo(idEstadoGral);
    // The Respuesta description prefers the enum's text for a known code, but the detail line
    // always records the raw component 1 text.
    String descEstadoGral = codigoEstadoEnum != null ? codigoEstadoEnum.getDescripcion() : zau.getEstadoTransaccion().getComponent(1).encode();
    sbRespuesta.append(new StringBuilder().append("CODIGO GRAL: ").append(idEstadoGral).append(" - DESCRIPCION: ").append(zau.getEstadoTransaccion().getComponent(1).encode()).toString());

    encabezadoMensaje.setRta(new Respuesta(okGral ? "00" : "08", descEstadoGral, sbRespuesta.toString()));

    PRD prd = zpa.getPRD(indexPRD++);
    Prestador prestador = new Prestador();
    prestador.setCuit(prd.getPrd7_ProviderIdentifiers(0).getPi1_IDNumber().getValue());
    msj.getEncabezadoMensaje().setPrestador(prestador);

    // The second PRD, the prescriptor, is optional; MP maps back to P and any other id type to N,
    // the reverse of fillPRD.
    prd = zpa.getPRD(indexPRD++);
    if (prd != null && !prd.isEmpty()) {
      Prescriptor prescriptor = new Prescriptor();
      prescriptor.setNroMatricula(prd.getPrd7_ProviderIdentifiers(0).getPi1_IDNumber().getValue());
      prescriptor.setTipoMatricula("MP".equals(prd.getPrd7_ProviderIdentifiers(0).getPi2_TypeOfIDNumber().getValue()) ? "P" : "N");
      msj.getEncabezadoReceta().setPrescriptor(prescriptor);
    }
    AUT aut = zpa.getAUT(indexAUT++);
    String nroTrans = aut.getAut6_AuthorizationIdentifier().getEi1_EntityIdentifier().encode();
    encabezadoMensaje.setNroReferencia(nroTrans);
    encabezadoMensaje.setIdMsj(nroTrans);
    FechaHora fechahora = new FechaHora();
    // AUT-4 is parsed into a Date, then split into the yyyyMMdd date and HHmmss time of the
    // transaction start.
    Date fechaTrans = aut.getAut4_AuthorizationEffectiveDate().getTimeOfAnEvent().getValueAsDate();
    fechahora.setFecha(fechaFormatter.format(fechaTrans));
    fechahora.setHora(horaFormatter.format(fechaTrans));
    encabezadoMensaje.setInicioTrx(fechahora);

    // nroItem is one-based for the item number and for the coverage lookups, while indexPR1
    // selects the zero-based practice group.
    for (short nroItem = 1; nroItem <= zpa.getZ02PracticeGroupReps(); nroItem++) {
      ItemReceta item = new ItemReceta();
      msj.obtenerItemsReceta().add(item);
      item.setNroItem(Integer.valueOf(nroItem).toString());
      item.setNumeroOcurrencia(nroItem);

      Z02PracticeGroup practiceGroupHL7 = zpa.getZ02PracticeGroup(indexPR1++);
      PR1 pr1 = practiceGroupHL7.getPR1();//0..n
      String codPractica = pr1.getPr13_ProcedureCode().getCe1_Identifier().getValue();
      String descPractica = pr1.getPr13_ProcedureCode().getCe2_Text().getValue();

      item.setCodigoTroquel(codPractica);
      item.setDescripcion(descPractica);

      zau = practiceGroupHL7.getZAU();
      String idEstadoItem = zau.getEstadoTransaccion().getComponent(0).encode();
      // Each item gets codRta 0 when its own status is B000 or B001 and 1 otherwise, independent
      // of the general status.
      boolean okItem = isRtaOk(idEstadoItem);
      String descEstadoItem = zau.getEstadoTransaccion().getComponent(1).encode();
      item.setCodRta(okItem ? "0" : "1");
      item.setMensajeRta(descEstadoItem);
      sbRespuesta.append(new StringBuilder().append("\nCODIGO ITEM: ").append(idEstadoItem).append(" - DESCRIPCION: ").append(descEstadoItem).toString());

      aut = practiceGroupHL7.getAUT();
      nroTrans = aut.getAut6_AuthorizationIdentifier().getEi1_EntityIdentifier().encode();
      String cantSolicitada = aut.getAut8_RequestedNumberOfTreatments().getValue();
      String cantAprobada = aut.getAut9_AuthorizedNumberOfTreatments().getValue();
      item.setCodAutorizacion(nroTrans);
      item.setCantidadSolicitada(cantSolicitada);
      item.setCantidadAprobada(cantAprobada);
      // Coverage percentage, covered amount and unit price come from the local operation by item
      // number, not from the reply; a null value is written as "0".
      BigDecimal porcentajeCobertura = ovaConvenio.getPorcentajeCobertura(nroItem);
      BigDecimal importeCobertura = ovaConvenio.getMontoTotalCubierto(nroItem);
      BigDecimal precioUnitarioBase = ovaConvenio.getPrecioUnitarioBase(nroItem);
      item.setPorcentajeCobertura(porcentajeCobertura == null ? BigDecimal.ZERO.toString() : porcentajeCobertura.toString());
      item.setImporteCobertura(importeCobertura == null ? BigDecimal.ZERO.toString() : importeCobertura.toString());
      item.setImporteUnitario(precioUnitarioBase == null ? BigDecimal.ZERO.toString() : precioUnitarioBase.toString());
    }
    // The message is set again because item detail lines were appended after the Respuesta was
    // created with only the general line.
    encabezadoMensaje.getRta().setMensaje(sbRespuesta.toString());

    return msj;
  }

  /**
   * Builds the same empty shell as the Z02 conversion and handles ACK and unexpected reply types
   * the same way.
   */
  protected Mensaje transformarRtaZ04aAdesfa(Message rta, OperacionValorAdapterConvenio ovaConvenio) throws HL7Exception {
    Mensaje msj = new Mensaje();
    EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
    msj.setEncabezadoMensaje(encabezadoMensaje);
    msj.setEncabezadoReceta(new Receta());
    DetalleReceta detalleReceta = new DetalleReceta();
    msj.setDetalleReceta(detalleReceta);

    if (!(rta instanceof ZPA_Z04)) {
      if ((rta instanceof ACK)) {
        ACK ack = (ACK)rta;
        MSA msa = ack.getMSA();
        encabezadoMensaje.setRta(new Respuesta(msa.getMsa6_ErrorCondition().getCe1_Identifier().getValue(), msa.getMsa6_ErrorCondition().getCe2_Text().getValue(), ""));
      } else {
        encabezadoMensaje.setRta(new Respuesta("08", "?", ""));
      }
      return msj;
    }
    ZPA_Z04 zpa = (ZPA_Z04) rta;

    ZAU zau = zpa.getZAU(0);
    // nroReferencia receives the earlier transaction being cancelled, and nroReferenciaCancel the
    // number of this cancellation; missing values become empty strings.
    encabezadoMensaje.setNroReferencia(zau.getNroTransaccionAnterior().getValueOrEmpty());
    encabezadoMensaje.setNroReferenciaCancel(zau.getNroTransaccion().getValueOrEmpty());

    String idEstadoGral = zau.getEstadoTransaccion().getComponent(0).encode();
    boolean okGral = isRtaOk(idEstadoGral);
    StringBuffer sbRespuesta = new StringBuffer();

    // The description is chosen as in the Z02 conversion: enum text for a known code, otherwise
    // the status text from component 1.
    CodigoRespuestaTraditumSwissEnum codigoEstadoEnum = CodigoRespuestaTraditumSwissEnum.getByCodigo(idEstadoGral);
    String descEstadoGral = codigoEstadoEnum != null ? codigoEstadoEnum.getDescripcion() : zau.getEstadoTransaccion().getComponent(1).encode();
    sbRespuesta.append(new StringBuilder().append("CODIGO GRAL: ").append(idEstadoGral).append(" - DESCRIPCION: ").append(zau.getEstadoTransaccion().getComponent(1).encode()).toString());

    encabezadoMensaje.setRta(new Respuesta(okGral ? "00" : "08", descEstadoGral, sbRespuesta.toString()));

    PRD prd = zpa.getPRD();
    Prestador prestador = new Prestador();
    prestador.setCuit(prd.getPrd7_ProviderIdentifiers(0).getPi1_IDNumber().getValue());
    msj.getEncabezadoMensaje().setPrestador(prestador);

    encabezadoMensaje.getRta().setMensaje(sbRespuesta.toString());

    return msj;
  }

  /**
   * Only the codes B000 and B001 count as success; any other code, for example B002, returns
   * false.
   */
  private boolean isRtaOk(String idEstado) {
    if (!idEstado.equals("B000")
     && !idEstado.equals("B001"))
      return false;
    return true;
  }

}
