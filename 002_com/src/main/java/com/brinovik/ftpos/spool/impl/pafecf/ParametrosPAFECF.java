/*
 * Loads a set of parameters once from an XML file and renders them as a printable text report.
 * getInstance lazily builds the single instance. Its private constructor calls init, which parses
 * the file through carregarArquivoParametros and reads each setting from a tag under the root
 * through getChildTagValue. The static getTexto(ParametrosPAFECF) then walks the getters in a
 * fixed order and formats each name and value into lines of 48 columns with the two private
 * getTexto overloads.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParametrosPAFECF {

  /**
   * Created on the first getInstance call and never reset, so edits to the file after that are not
   * seen until the JVM restarts.
   */
  private static ParametrosPAFECF instancia;
  
  private String tipoFuncionamento;
  private Boolean registraProdEstoqueNegativo;
  private Boolean emitirDAVOS;
  private Boolean emitirDAV;
  private Boolean registraPreVenda;
  private String equipImpressaoDAV;
  private Boolean registraContaCliente;
  private Boolean minasLegal;
  private Boolean cupomMania;
  private Boolean notaLegal;
  private Boolean paraibaLegal;
  private Boolean emitirDocFiscalPED;
  private Boolean recompoeGT;
  private Boolean totalizaValoresLista;
  private Boolean transformaInfoPreVenda;
  private Boolean transformaInfoDAV;

  private ParametrosPAFECF() throws Exception {

    init();
  }

  private void init() throws Exception {

    Document doc = carregarArquivoParametros();
    Element paramsPAFECF = doc.getDocumentElement();

    tipoFuncionamento = getChildTagValue(paramsPAFECF, "tipo-funcionamento");
    // Boolean.valueOf yields TRUE only for "true" in any case. A missing tag (null), an empty tag,
    // "sim", "1" or padded text such as " true " all give FALSE, so these fields are never null.
    registraProdEstoqueNegativo = Boolean.valueOf(getChildTagValue(paramsPAFECF, "reg-produto-estoque-neg"));
    emitirDAVOS = Boolean.valueOf(getChildTagValue(paramsPAFECF, "emitir-dav-os"));
    emitirDAV = Boolean.valueOf(getChildTagValue(paramsPAFECF, "emitir-dav"));
    
    registraPreVenda = Boolean.valueOf(getChildTagValue(paramsPAFECF, "registra-pre-venda"));
    equipImpressaoDAV = getChildTagValue(paramsPAFECF, "equip-impressao-dav");

    registraContaCliente = Boolean.valueOf(getChildTagValue(paramsPAFECF, "registra-conta-cliente"));
    minasLegal = Boolean.valueOf(getChildTagValue(paramsPAFECF, "minas-legal"));
    cupomMania = Boolean.valueOf(getChildTagValue(paramsPAFECF, "cupom-mania"));
    notaLegal = Boolean.valueOf(getChildTagValue(paramsPAFECF, "nota-legal"));
    paraibaLegal = Boolean.valueOf(getChildTagValue(paramsPAFECF, "paraiba-legal"));
    emitirDocFiscalPED = Boolean.valueOf(getChildTagValue(paramsPAFECF, "emitir-doc-ped"));
    recompoeGT = Boolean.valueOf(getChildTagValue(paramsPAFECF, "recompoe-gt"));
    totalizaValoresLista = Boolean.valueOf(getChildTagValue(paramsPAFECF, "totaliza-valores-lista"));
    transformaInfoPreVenda = Boolean.valueOf(getChildTagValue(paramsPAFECF, "transforma-info-pre-venda"));
    transformaInfoDAV = Boolean.valueOf(getChildTagValue(paramsPAFECF, "transforma-info-dav"));
  }

  private Document carregarArquivoParametros() throws Exception {

    // The path is relative to the working directory, so the file is found only when the JVM starts
    // in the folder that holds ecf-config. A missing or malformed file makes parse throw, and the
    // exception passes up through init and the constructor to getInstance.
    File pafecfConfig = new File("ecf-config" + File.separator + "tys-param.xml");
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // external entities and DTDs are never resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setExpandEntityReferences(false);
    DocumentBuilder builder = factory.newDocumentBuilder();

    return builder.parse(pafecfConfig);
  }

  public static ParametrosPAFECF getInstance() throws Exception {

    // If construction throws, instancia stays null, so the next call tries to load the file again.
    if (instancia == null) {
      instancia = new ParametrosPAFECF();
    }
    return instancia;
  }

  private String getChildTagValue(Element elem, String tagName) throws Exception {

    // getElementsByTagName searches all descendants, not only direct children, and item(0) takes
    // the first match in document order, so a nested tag with the same name can be picked up.
    NodeList children = elem.getElementsByTagName(tagName);

    if (children == null) {
      return null;
    }
    Element child = (Element)children.item(0);
    if (child == null) {
      return null;
    }
    // Only the first child node's value is returned, untrimmed. An element with no children yields
    // "" rather than null, and Boolean.valueOf still turns that into FALSE.
    if (child.getFirstChild() != null) {
      return child.getFirstChild().getNodeValue();
    }
    return "";
  }

  public String getTipoFuncionamento() {
    return tipoFuncionamento;
  }

  public Boolean getRegistraProdEstoqueNegativo() {
    return registraProdEstoqueNegativo;
  }

  public Boolean getEmitirDAVOS() {
    return emitirDAVOS;
  }

  public Boolean getEmitirDAV() {
    return emitirDAV;
  }

  public Boolean getRegistraPreVenda() {
    return registraPreVenda;
  }

  public String getEquipImpressaoDAV() {
    // Any value other than "ecf" in any case, including null from a missing tag, falls to the else
    // branch.
    if ("ecf".equalsIgnoreCase(equipImpressaoDAV)) {
      return "ECF";
    } else {
      return "IMPRESSORA N\ufffdO FISCAL";
    }
  }

  public Boolean getRegistraContaCliente() {
    return registraContaCliente;
  }

  public Boolean getMinasLegal() {
    return minasLegal;
  }

  public Boolean getCupomMania() {
    return cupomMania;
  }

  public Boolean getNotaLegal() {
    return notaLegal;
  }

  public Boolean getParaibaLegal() {
    return paraibaLegal;
  }

  public Boolean getEmitirDocFiscalPED() {
    return emitirDocFiscalPED;
  }

  public Boolean getRecompoeGT() {
    return recompoeGT;
  }

  public Boolean getTotalizaValoresLista() {
    return totalizaValoresLista;
  }

  public Boolean getTransformaInfoPreVenda() {
    return transformaInfoPreVenda;
  }

  public Boolean getTransformaInfoDAV() {
    return transformaInfoDAV;
  }

  /**
   * Output starts with a fixed notice, followed by one entry per getter in the order below, which
   * sets the report's line order.
   */
  public static String getTexto(ParametrosPAFECF params) {
    
    StringBuilder texto = new StringBuilder();
    String msg = "\nTodas as parametriza\ufffd\ufffdes relacionadas neste relat\ufffdrio s\ufffdo de configura\ufffd\ufffdo inacess\ufffdvel ao usu\ufffdrio do PAF-ECF. A ativa\ufffd\ufffdo ou n\ufffdo destes par\ufffdmetros \ufffd determinada pela unidade federada e somente pode ser feita pela interven\ufffd\ufffdo da empresa desenvolvedora do PAF-ECF.\n";
    texto.append(msg);
    
    texto.append(getTexto("\nTipo de funcionamento: ", params.getTipoFuncionamento()));
    texto.append(getTexto("\nVende produtos com estoque negativo: ", params.getRegistraProdEstoqueNegativo()));
    texto.append(getTexto("\nEmiss\ufffdo de DAV-OS para oficina de conserto: ", params.getEmitirDAVOS()));
    texto.append(getTexto("\nEmiss\ufffdo de DAV: ", params.getEmitirDAV()));
    texto.append(getTexto("\nRealiza registros de pr\ufffd-venda: ", params.getRegistraPreVenda()));
    texto.append(getTexto("\nEquipamento para impress\ufffdo de DAV: ", params.getEquipImpressaoDAV()));
    texto.append(getTexto("\nRegistra conta de cliente: ", params.getRegistraContaCliente()));
    texto.append(getTexto("\nMinas legal: ", params.getMinasLegal()));
    texto.append(getTexto("\nCupom mania: ", params.getCupomMania()));
    texto.append(getTexto("\nNota legal: ", params.getNotaLegal()));
    texto.append(getTexto("\nPara\ufffdba legal: ", params.getParaibaLegal()));
    texto.append(getTexto("\nEmiss\ufffdo de documento fiscal por PED: ", params.getEmitirDocFiscalPED()));
    texto.append(getTexto("\nRecomp\ufffde GT quando incrementa CRO : ", params.getRecompoeGT()));
    texto.append(getTexto("\nTotaliza\ufffd\ufffdo dos valores da lista : ", params.getTotalizaValoresLista()));
    texto.append(getTexto("\nTransforma informa\ufffd\ufffdes em pre-venda: ", params.getTransformaInfoPreVenda()));
    texto.append(getTexto("\nTransforma informa\ufffd\ufffdes em DAV: ", params.getTransformaInfoDAV()));
    
    return texto.toString();
  }

  private static String getTexto(String name, String value) {
    
    String s = "";
    
    // A null or empty value yields "", so the entry is left out of the report entirely.
    if ((value != null) && (!value.isEmpty())) {
    
      if ((name + value).length() > 48) {
        // Too long for one line, so the value moves to the next line, right-aligned
        // in 48. A longer value is not cut.
        s = String.format("\n%1$s\n%2$" + 48 + "s", name, value);
      } else {
        // The name's leading \n counts toward its length, so the visible line is 47 wide. For
        // example, "\nTipo de funcionamento: " is 24 long, so "Em Rede" is right-aligned in 24
        // columns. The format's own \n plus the name's \n leave a blank line before the entry.
        s = String.format("\n%1$s%2$" + (48 - (name.length())) + "s", name, value);
      }
    }
    
    return s;
  }
  
  private static String getTexto(String name, Boolean value) {
    String s;
    // value must not be null, or booleanValue throws NullPointerException. The fields passed in by
    // getTexto(ParametrosPAFECF) come from Boolean.valueOf and so are never null.
    if (value.booleanValue()) {
      // A width of 45 leaves room for the three-character answer. A 14-character name such as
      // "\nMinas legal: " is left-justified in 45 columns and then followed by the answer, 48 in
      // all. A name over 45 characters stays on its own line, and the answer is right-aligned in
      // 48 on the next.
      if (name.length() > 45)
        s = String.format(new StringBuilder().append("%1$s\n%2$").append(48)
            .append("s").toString(), new Object[] { 
            name, "SIM" });
      else
        s = String.format(new StringBuilder().append("%1$-").append(45).append(
            "s%2$s").toString(), new Object[] { name, "SIM" });
     
    }
    else {
      // Same layout as the branch above with the other answer. Unlike the String overload, no
      // extra leading newline is added, so Boolean entries get no blank line before them.
      if (name.length() > 45)
        s = String.format(new StringBuilder().append("%1$s\n%2$").append(48)
            .append("s").toString(), new Object[] { 
            name, "N\ufffdO" });
      else
        s = String.format(new StringBuilder().append("%1$-").append(45).append(
            "s%2$s").toString(), new Object[] { name, "N\ufffdO" });
    }
    return s;
  }
}
