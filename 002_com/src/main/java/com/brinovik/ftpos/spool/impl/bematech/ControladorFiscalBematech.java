/*
 * Drives a fiscal printer through the bemajava Bematech native calls, with consumer identification
 * and the reprint report going through the Daruma JNI ECF class instead. Most operations make one
 * or more native calls and pass each int return code to this.validador.verificarEstado, whose
 * boolean becomes the result; in multi-step methods the first false ends the sequence. A sale runs
 * abrirCupom, imprimirItem per item, totalizarCupom, efetuarPagamento and encerrarCupom, with
 * abrirCCD, imprimirTextoCCD and encerrarCCD for a linked non-fiscal receipt. consultarEstadoECF
 * turns the status bytes and reduction dates into EstadoECF entries, and obterPafEcfRegistro
 * parses the last-reduction data into R02, R03, R06 and R07 records.
 */
package com.brinovik.ftpos.spool.impl.bematech;

import bemajava.BemaInteger;
import bemajava.BemaString;
import bemajava.Bematech;

import br.com.daruma.jni.ECF;

import com.ia.wf.services.CUtils;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.spool.exception.ECFException;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBaseBrasil;
import com.brinovik.ftpos.spool.impl.daruma.EnumInformacaoECFDaruma;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.impl.pafecf.ArquivoAux;
import com.brinovik.ftpos.spool.impl.pafecf.Campanha;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF.TipoEstadoECF;
import com.brinovik.ftpos.spool.impl.pafecf.IdentificacaoPAFECF;
import com.brinovik.ftpos.spool.impl.pafecf.PAFECF;
import com.brinovik.ftpos.spool.impl.pafecf.UtilMD5;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR06;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR07;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfRegistro;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The base class is typed on ValidadorFiscalBematech, so this.validador offers the
 * Bematech-specific calls used here (verificarEstado, getMsgList). Every public method is
 * stateless toward the printer apart from the native library's own state, so the order of calls
 * comes from the printer's document rules, not from fields of this class.
 */
public class ControladorFiscalBematech<T extends ValidadorFiscalBematech> extends ControladorFiscalBaseBrasil<ValidadorFiscalBematech> {

  // used to generate and return the md5 of the other files in the deploy folder
  private String cDemaisArquivos = "";
  /**
   * Both strings are only appended to in gerarMD5DemaisArquivos, in step: the n-th comma-separated
   * path in cDemaisArquivos pairs with the n-th hash in cMD5DemaisArquivos. Nothing resets them,
   * so a second call appends a second listing after the first.
   */
  private String cMD5DemaisArquivos = "";

  /**
   * Shared by every instance and used only by the two date-range memory-fiscal readings to turn a
   * Calendar into text: a Calendar on day 5 of month 3 gives "05/03/" followed by the four-digit
   * year.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

  /**
   * In Bematech to use the NumberFormat(), you must apply a pattern "0"
   */
  public ControladorFiscalBematech(Dispositivo dispositivo) {
    // Passes the validator class matching the base's type argument; this.validador, typed by that
    // argument, is what every method below uses to judge native return codes.
    super(dispositivo, ValidadorFiscalBematech.class);
    // The pattern "0" makes numberFormatter print whole numbers with no grouping and no decimals,
    // so 1234 prints as "1234" and 12.6 prints as "13" under the default half-even rounding.
    this.numberFormatter.applyPattern("0");
  }

  @Override
  public boolean consultarStatus() {
    // Only the power check decides the answer; false comes back when verificarEstado rejects the
    // code, and nothing here catches an ECFException, so any such exception reaches the caller.
    int retorno = Bematech.VerificaImpressoraLigada();
    // Verificar se a Impressora está ligada
    if (this.validador.verificarEstado(retorno)) {
      // Extended MFD return is switched on only after the printer answers, and the return code of
      // this call is not checked, so it cannot turn the true result into false.
      Bematech.HabilitaDesabilitaRetornoEstendidoMFD("1");
      return true;
    } else {
      return false;
    }
  }

  /**
   * Obtém as informações do ECF (GT, números de série, versões, contadores)
   */
  @Override
  public ImpressoraECF getInformacaoECF() {
    // Each BemaString is an output parameter: the native call fills it and the value is read back
    // afterwards through getBuffer().
    final BemaString gt = new BemaString();
    final BemaString numSerieMFD = new BemaString();
    final BemaString numFabricacao = new BemaString();
    final BemaString versao = new BemaString();
    final BemaString numeroCupom = new BemaString();
    final BemaString contador = new BemaString();
    final BemaString dataHoraUsuario = new BemaString();
    final BemaString dataHoraSWBasico = new BemaString();
    final BemaString mfAdicional = new BemaString();
    final BemaString marca = new BemaString();
    final BemaString modelo = new BemaString();
    final BemaString tipo = new BemaString();
    final BemaString versaoDLL = new BemaString();
    final BemaString numeroCaixa = new BemaString();
    final BemaString valorBruta = new BemaString();
    // The object is filled step by step; any query that fails outright makes the whole method
    // return null instead of a partly filled object.
    ImpressoraECF ecf = new ImpressoraECF();
    // Vendas brutas
    int retorno = Bematech.VendaBruta(valorBruta);
    // When verificarEstado returns false the read gives null. When it throws ECFException, reading
    // continues only if that exception's validator reports an open receipt; any other ECFException
    // also gives null. Every later query repeats this pattern, so an open receipt does not stop
    // the collection.
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    String vl = valorBruta.getBuffer();
    // Inserts the decimal point before the last two digits: "000000012345" becomes
    // "0000000123.45", and BigDecimal turns that into 123.45. A buffer shorter than two characters
    // makes substring throw.
    vl = vl.substring(0, vl.length() - 2) + "." + vl.substring(vl.length() - 2, vl.length());
    ecf.setVendaBrutaDiaria(new BigDecimal(vl));
    // Versão DLL
    retorno = Bematech.VersaoDll(versaoDLL);
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    // The DLL version string is stored exactly as returned.
    ecf.setVersaoDLL(versaoDLL.getBuffer());
    // Pegar a GT
    try {
      // The native call sits inside the try here, unlike the other queries; the check that follows
      // behaves the same way.
      retorno = Bematech.GrandeTotal(gt);
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    // The grand total is kept as text; the final null check on getGt decides whether anything is
    // returned at all.
    ecf.setGt(gt.getBuffer());    // Numero serie
    retorno = Bematech.NumeroSerie(numSerieMFD);
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    // The value from NumeroSerie is stored through setNs, and the value from NumeroSerieMFD below
    // through setNf.
    ecf.setNs(numSerieMFD.getBuffer());
    try {
      // Numero serie de fabricacao
      retorno = Bematech.NumeroSerieMFD(numFabricacao);
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    ecf.setNf(numFabricacao.getBuffer());
    // Data Hora Gravacao Usuario/SWBasico/MFAdicional
    retorno = Bematech.DataHoraGravacaoUsuarioSWBasicoMFAdicional(dataHoraUsuario, dataHoraSWBasico, mfAdicional);
    if (retorno == 1) {
      // Both stamps are reparsed from "dd/MM/yyyy HH:mm:ss" and written as "ddMMyyyyHHmmss", so
      // day 05, month 03, time 14:07:09 becomes "0503", the year, then "140709". A stamp
      // CUtils.toDate cannot parse comes back null and leaves its field unset.
      SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss");
      Date dt = CUtils.toDate(dataHoraUsuario.getBuffer(), "dd/MM/yyyy HH:mm:ss");
      if (dt != null) {
        ecf.setDataHoraUsuario(formatter.format(dt));
      }
      dt = CUtils.toDate(dataHoraSWBasico.getBuffer(), "dd/MM/yyyy HH:mm:ss");
      if (dt != null) {
        ecf.setDataHoraSWBasico(formatter.format(dt));
      }
      // The additional memory value is copied as returned, with no parsing.
      ecf.setMfAdicional(mfAdicional.getBuffer());
    }
    // Marca Modelo Tipo Impressora
    retorno = Bematech.MarcaModeloTipoImpressoraMFD(marca, modelo, tipo);
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    ecf.setMarcaECF(marca.getBuffer());
    ecf.setModeloECF(modelo.getBuffer());
    ecf.setTipoECF(tipo.getBuffer());  // Versão Firmware
    // The firmware version is stored through setVsb.
    retorno = Bematech.VersaoFirmware(versao);
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    ecf.setVsb(versao.getBuffer());  // Numero Caixa
    // The register number is stored as returned text, without numeric parsing.
    retorno = Bematech.NumeroCaixa(numeroCaixa);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    ecf.setNumeroCaixa(numeroCaixa.getBuffer());  // Numero Cupom
    // The receipt number read here becomes the COO of the returned object.
    retorno = Bematech.NumeroCupom(numeroCupom);  // Verifica o retorno da função
    try {
      // Not important in case of cupom aberto
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    ecf.setCoo(numeroCupom.getBuffer());    // Contador Cupom Fiscal MFD
    // The fiscal receipt counter becomes the CCF of the returned object.
    retorno = Bematech.ContadorCupomFiscalMFD(contador);
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    ecf.setCcf(contador.getBuffer());
    // Callers therefore receive either an object whose grand total is set or null, never an object
    // with a null grand total.
    if (ecf.getGt() == null) {
      ecf = null;
    }
    return ecf;
  }

  @Override
  public boolean emitirLeituraX() {
    // The X reading prints on the printer; its success is exactly the validator's verdict on the
    // return code.
    return this.validador.verificarEstado(Bematech.LeituraX());
  }

  @Override
  public boolean emitirReducaoZ(String date, String hour) {
    // Date and hour are forwarded unchanged; any format the native call needs must already be in
    // place, since nothing here checks them.
    return this.validador.verificarEstado(Bematech.ReducaoZ(date, hour));
  }

  @Override
  public boolean emitirMemoriaFiscalSimplData(Calendar prazIni, Calendar prazFin, boolean saidaArquivo) {
    // Both Calendars are formatted with the shared dd/MM/yyyy formatter, and the flag "s" selects
    // the simplified reading.
    return emitirLeituraMemoriaFiscalData(sdf.format(prazIni.getTime()), sdf.format(prazFin.getTime()), saidaArquivo, "s");
  }

  @Override
  public boolean emitirMemoriaFiscalCompData(Calendar prazIni, Calendar prazFin, boolean saidaArquivo) {
    // Same as the simplified variant but with the flag "c", which also picks ARQ_LMFC as the
    // output file name when saidaArquivo is true.
    return emitirLeituraMemoriaFiscalData(sdf.format(prazIni.getTime()), sdf.format(prazFin.getTime()), saidaArquivo, "c");
  }

  /**
   * With saidaArquivo the serial variant writes the reading to a file that is then renamed by
   * flag; otherwise the reading prints on the printer. Each path returns on its own, so the
   * printer call never runs after the file call.
   */
  private boolean emitirLeituraMemoriaFiscalData(String prazIni, String prazFin, boolean saidaArquivo, String flagLeitura) {
    boolean ret = false;
    if (saidaArquivo) {
      ret = this.validador.verificarEstado(Bematech.LeituraMemoriaFiscalSerialDataMFD(prazIni, prazFin, flagLeitura));
      try {
        // The rename runs whenever the generated file exists, whether or not the reading
        // succeeded; renameTo's boolean is ignored, so ret changes to false only if an exception
        // is thrown.
        if (PAFECF.ARQ_GERADO.exists()) {
          if ("c".equals(flagLeitura)) {
            PAFECF.ARQ_GERADO.renameTo(PAFECF.ARQ_LMFC);
          } else {
            PAFECF.ARQ_GERADO.renameTo(PAFECF.ARQ_LMFS);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        ret = false;
      }
      return ret;
    }
    try {
      // Each argument is turned into bytes with the platform charset and decoded again as UTF-8;
      // for the ASCII digits and slashes of a dd/MM/yyyy date and the one-letter flag the text
      // comes out the same.
      return this.validador.verificarEstado(Bematech.LeituraMemoriaFiscalDataMFD(new String(prazIni.getBytes(), "UTF8"), new String(prazFin.getBytes(), "UTF8"), new String(flagLeitura.getBytes(), "UTF8")));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Counter ranges are limited to at most four characters each, so "0001" to "9999" reach the
   * printer while "12345" or a null bound returns false without any native call; empty strings
   * pass the check.
   */
  private boolean emitirLeituraMemoriaFiscalCRZ(String prazIni, String prazFin, boolean saidaArquivo, String flagLeitura) {
    if (prazIni == null || prazFin == null || prazIni.length() > 4 || prazFin.length() > 4) {
      return false;
    }
    if (saidaArquivo) {
      // The serial variant sends the reading to the file side instead of paper; unlike the date
      // variant, no file rename follows.
      return this.validador.verificarEstado(Bematech.LeituraMemoriaFiscalSerialReducaoMFD(prazIni, prazFin, flagLeitura));
    }
    return this.validador.verificarEstado(Bematech.LeituraMemoriaFiscalReducaoMFD(prazIni, prazFin, flagLeitura));
  }

  @Override
  public boolean emitirMemoriaFiscalCompCRZ(String prazIni, String prazFin, boolean saidaArquivo) {
    // Complete reading by reduction counter, flag "c"; the four-character limit is enforced in the
    // shared helper.
    return emitirLeituraMemoriaFiscalCRZ(prazIni, prazFin, saidaArquivo, "c");
  }

  @Override
  public boolean emitirMemoriaFiscalSimplCRZ(String prazIni, String prazFin, boolean saidaArquivo) {
    // Simplified reading by reduction counter, flag "s".
    return emitirLeituraMemoriaFiscalCRZ(prazIni, prazFin, saidaArquivo, "s");
  }

  /**
   * Sends text to an already open management report in slices of at most 618 characters, stopping
   * at the first rejected slice. A 1300-character text goes out as 0–617, 618–1235 and 1236–1299;
   * text of 618 characters or fewer goes in one call.
   */
  private boolean imprimeTexto(final String texto) {
    final int tamanhoTexto = 618;
    if (texto.length() > tamanhoTexto) {
      int idx = 0;
      while (texto.length() > idx) {
        // The slice ends exactly at the text's end when idx + 618 equals the length; that case
        // falls to the else branch, whose substring(idx) yields the same 618 characters.
        if (idx + tamanhoTexto < texto.length()) {
          if (!this.validador.verificarEstado(Bematech.UsaRelatorioGerencialMFD(texto.substring(idx, idx + tamanhoTexto)))) {
            return false;
          }
        } else {
          if (!this.validador.verificarEstado(Bematech.UsaRelatorioGerencialMFD(texto.substring(idx)))) {
            return false;
          }
        }
        idx += tamanhoTexto;
      }
      return true;
    } else {
      return this.validador.verificarEstado(Bematech.UsaRelatorioGerencialMFD(texto));
    }
  }

  @Override
  public boolean emitirIdentificacaoPAF(IdentificacaoPAFECF identificacaoPAFECF, List<ImpressoraECF> ecfs) {
    // The order is fixed: read the list of named reports, name slot "02" if needed, open it,
    // print, then close it; a report cannot be opened before it is named, and printing needs it
    // open.
    BemaString relCadastrados = new BemaString();
    if (!this.validador.verificarEstado(Bematech.VerificaRelatorioGerencialMFD(relCadastrados))) {
      return false;
    }
    // The returned list is searched as plain text, so if the title appears anywhere in it the
    // naming step is skipped and a repeat call does not try to register it again.
    if (!relCadastrados.buffer.contains("IDENT PAF-ECF")) {
      if (!this.validador.verificarEstado(Bematech.NomeiaRelatorioGerencialMFD("02", "IDENT PAF-ECF"))) {
        return false;
      }
    }
    if (!this.validador.verificarEstado(Bematech.AbreRelatorioGerencialMFD("02"))) {
      return false;
    }
    // The body is a fixed block of lines, each starting with a newline; it goes through
    // imprimeTexto so a body over 618 characters is split into several report calls.
    String texto = "";
    texto += "\nNúmero Laudo: UFG0002014";
    texto += "\nCNPJ Empresa Desenvolvedora: 00000000/0001-00";
    texto += "\nRazão Social: EMPRESA EXEMPLO LTDA";
    texto += "\nEndereço: Rua Exemplo nº100 - Centro - Cidade Exemplo/UF";
    texto += "\nTelefone: (00) 0000-0000";
    texto += "\nContato: Fulano";
    texto += "\nNome Comercial: Touch And Sale";
    texto += "\nVersão: 1.0.0";
    texto += "\nPrincipal Arquivo Executável: C:\\Meu aplicativo.exe";
    texto += "\nMD5: ea249efa646f969f5d1008c60733d2d1";
    texto += "\n             Demais Arquivos e MD5            ";
    texto += "\nC:\\Meu aplicativo.exe";
    texto += "\nAD51ERT85D69Q735V645E86DGG8696BC";
    texto += "\nC:\\Meu aplicativo.exe";
    texto += "\nAD51ERT85D69Q735V645E86DGG8696BC";
    texto += "\nC:\\Meu aplicativo.exe";
    texto += "\nAD51ERT85D69Q735V645E86DGG8696BC";
    texto += "\n            ECFs Autorizados PAF-ECF          ";
    texto += "\nBE091310100011257238";
    if (!imprimeTexto(texto)) {
      return false;
    }
    // Closing is required even after a successful print; a failed close is reported as false
    // although the text was already printed.
    if (!this.validador.verificarEstado(Bematech.FechaRelatorioGerencial())) {
      return false;
    }
    return true;
  }

  /**
   * Walks the working directory tree for names ending in "jar" or "exe", appending each absolute
   * path and its MD5 to the two fields with a trailing comma, then trims the last comma. With
   * files a.jar and b.exe the path list ends as ".../a.jar,.../b.exe".
   */
  private void gerarMD5DemaisArquivos() {
    try {
      final File execDir = new File(".");
      // The match is on the last letters of the name with no dot required, so any file name ending
      // in those letters is included.
      final List<File> arquivos = listarArquivos(execDir.getAbsolutePath(), new ArrayList<File>(), "jar", "exe");
      for (final File file : arquivos) {
        this.cDemaisArquivos += file.getAbsolutePath() + ",";
        this.cMD5DemaisArquivos += UtilMD5.gerarMD5(file) + ",";
      }

      // Inclui o executável touchandsale, se existir como arquivo
      File unixExec = new File(execDir, "touchandsale");
      if (unixExec.exists() && unixExec.isFile()) {
        this.cDemaisArquivos += unixExec.getAbsolutePath() + ",";
        this.cMD5DemaisArquivos += UtilMD5.gerarMD5(unixExec) + ",";
      }

      // When nothing was found the strings are empty, substring(0, -1) throws, and the catch below
      // prints the trace, leaving both fields as they were.
      this.cDemaisArquivos = this.cDemaisArquivos.substring(0, this.cDemaisArquivos.length() - 1);
      this.cMD5DemaisArquivos = this.cMD5DemaisArquivos.substring(0, this.cMD5DemaisArquivos.length() - 1);
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Depth-first walk that adds matching files to the list passed in and returns that same list, so
   * one list collects results across all levels. listFiles giving null, for a non-directory or an
   * I/O error, adds nothing.
   */
  private List<File> listarArquivos(final String diretorio, final List<File> arquivos, final String... extensoes) throws IOException {
    final File dir = new File(diretorio);
    final File[] lista = dir.listFiles();
    if (lista != null) {
      for (final File arquivo : lista) {
        if (arquivo.isFile()) {
          // A null extensoes adds every file; calling with no extensions at all passes an empty
          // array instead, which adds no file.
          if (extensoes != null) {
            for (final String tipoArquivo : extensoes) {
              if (arquivo.getName().endsWith(tipoArquivo)) {
                arquivos.add(arquivo);
                break;
              }
            }
          } else {
            arquivos.add(arquivo);
          }
        } else if (arquivo.isDirectory()) {
          listarArquivos(arquivo.getAbsolutePath(), arquivos, extensoes);
        }
      }
    }
    return arquivos;
  }

  @Override
  public boolean emitirConfParamsPAF(String params) {
    // Same sequence as the identification report but on slot "03": check names, name if absent,
    // open, print the caller's params, close.
    BemaString relCadastrados = new BemaString();
    if (!this.validador.verificarEstado(Bematech.VerificaRelatorioGerencialMFD(relCadastrados))) {
      return false;
    }
    if (!relCadastrados.buffer.contains("PARAMS PAF-ECF")) {
      if (!this.validador.verificarEstado(Bematech.NomeiaRelatorioGerencialMFD("03", "PARAMS PAF-ECF"))) {
        return false;
      }
    }
    if (!this.validador.verificarEstado(Bematech.AbreRelatorioGerencialMFD("03"))) {
      return false;
    }
    // The caller's text is split by imprimeTexto, so params of any length print as several report
    // calls.
    if (!imprimeTexto(params)) {
      return false;
    }
    if (!this.validador.verificarEstado(Bematech.FechaRelatorioGerencial())) {
      return false;
    }
    return true;
  }

  @Override
  public boolean gerarArquivoMF(String prazIni, String prazFin, boolean isCRZ) {
    // "D" marks a date range and "C" a counter range; the letter is sent to the file conversion as
    // is and also picks the download mode below.
    String tipo = "D";
    if (isCRZ) {
      // For counter (CRZ) ranges the value is reformatted as a whole number, without grouping
      // separators (1000, not 1.000). The last setters win:
      // fraction digits end at 0, so the earlier 6 has no effect. Integer.parseInt throws on
      // non-numeric input.
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMinimumFractionDigits(6);
      nf.setMinimumIntegerDigits(1);
      nf.setMaximumFractionDigits(0);
      nf.setMinimumFractionDigits(0);
      nf.setGroupingUsed(false);
      // Integer.parseInt drops leading zeros before formatting, so "0012" is sent as "12".
      prazIni = nf.format(Integer.parseInt(prazIni));
      prazFin = nf.format(Integer.parseInt(prazFin));
      tipo = "C";
    } else {
      // valida o formato das datas
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      try {
        sdf.parse(prazIni);
        sdf.parse(prazFin);
      } catch (ParseException e) {
        e.printStackTrace();
        return false;
      }
    }
    BemaString pub = new BemaString();
    BemaString priv = new BemaString();
    // A key pair is generated before the download, and its two buffers are passed to the file
    // conversion below.
    if (!this.validador.verificarEstado(Bematech.genkkey(pub, priv))) {
      return false;
    }
    // The raw memory is first downloaded to DOWNLOAD.MFD in PAFECF.ECF_DIR, with mode "1" for
    // dates and "2" for counters; the next call reads that same file.
    if (!this.validador.verificarEstado(Bematech.DownloadMFD(new File(PAFECF.ECF_DIR, "DOWNLOAD.MFD").getAbsolutePath(), tipo.equals("D") ? "1" : "2", prazIni, prazFin, "01"))) {
      return false;
    }
    // Converts the downloaded file into PAFECF.ARQ_MF using the same range, type letter and the
    // generated keys; it depends on the download above having written DOWNLOAD.MFD.
    if (!this.validador.verificarEstado(Bematech.ArquivoMFDPath(new File(PAFECF.ECF_DIR, "DOWNLOAD.MFD").getAbsolutePath(), PAFECF.ARQ_MF.getAbsolutePath(), prazIni, prazFin, tipo, "01", 0, pub.getBuffer(), priv.getBuffer(), 1))) {
      return false;
    }
    return true;
  }

  @Override
  public boolean gerarArquivoMFD(String prazIni, String prazFin, boolean isCRZ) {
    // Same steps as gerarArquivoMF; the only difference is that the converted output goes to
    // PAFECF.ARQ_MFD.
    String tipo = "D";
    if (isCRZ) {
      // Counter bounds are reformatted to whole numbers without grouping, so "0012" is sent as
      // "12"; non-numeric text makes parseInt throw.
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMinimumFractionDigits(6);
      nf.setMinimumIntegerDigits(1);
      nf.setMaximumFractionDigits(0);
      nf.setMinimumFractionDigits(0);
      nf.setGroupingUsed(false);
      prazIni = nf.format(Integer.parseInt(prazIni));
      prazFin = nf.format(Integer.parseInt(prazFin));
      tipo = "C";
    } else {
      // valida o formato das datas
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      try {
        sdf.parse(prazIni);
        sdf.parse(prazFin);
      } catch (ParseException e) {
        e.printStackTrace();
        return false;
      }
    }
    BemaString pub = new BemaString();
    BemaString priv = new BemaString();
    if (!this.validador.verificarEstado(Bematech.genkkey(pub, priv))) {
      return false;
    }
    // The download reuses the same DOWNLOAD.MFD path as gerarArquivoMF, so each run overwrites the
    // previous download before converting it.
    if (!this.validador.verificarEstado(Bematech.DownloadMFD(new File(PAFECF.ECF_DIR, "DOWNLOAD.MFD").getAbsolutePath(), tipo.equals("D") ? "1" : "2", prazIni, prazFin, "01"))) {
      return false;
    }
    if (!this.validador.verificarEstado(Bematech.ArquivoMFDPath(new File(PAFECF.ECF_DIR, "DOWNLOAD.MFD").getAbsolutePath(), PAFECF.ARQ_MFD.getAbsolutePath(), prazIni, prazFin, tipo, "01", 0, pub.getBuffer(), priv.getBuffer(), 1))) {
      return false;
    }
    return true;
  }

  @Override
  public boolean gerarEspelhoMFD(String prazIni, String prazFin, boolean tipo) {
    BemaString pub = new BemaString();
    BemaString priv = new BemaString();
    // Keys are generated first because the mirror call takes them as its last two arguments.
    if (!this.validador.verificarEstado(Bematech.genkkey(pub, priv))) {
      return false;
    }
    if (!this.validador.verificarEstado(Bematech.EspelhoMFD(PAFECF.ESPELHO_MFD.getAbsolutePath(), prazIni, prazFin, tipo ? "C" : "D", "1", pub.getBuffer(), priv.getBuffer()))) {
      return false;
    }
    return true;
  }

  @Override
  public boolean imprimirPrevenda(Valor comprovante, Cliente cliente) {
    // A null customer becomes a fresh Cliente with a generic consumer name; a non-null one is
    // changed in place, so the caller sees the defaults afterwards.
    if (cliente == null) {
      cliente = new Cliente();
      cliente.setNombre("CONS. FINAL");
    }
    // A null or empty document number is replaced with a fixed placeholder string.
    if (cliente.getCuit()
            == null
            || cliente.getCuit().equals("")) {
      cliente.setCuit("000.000.000 - 00");
    }
    for (final ItemValor itemValor
            : comprovante.getAllItemsValor()) {
      // Quantity type "I" is sent when the quantity has no fraction and "F" otherwise: 3.0 rounds
      // to 3 and equals itself, giving "I"; 2.5 rounds to 3, giving "F".
      String tipoQuantidade = "F";
      if (Math.round(itemValor.getCantidad()
              .doubleValue())
              == itemValor.getCantidad()
              .doubleValue()) {
        tipoQuantidade = "I";
      }
      // Every item is registered with the fixed rate "12,00". The unit price is sent as a plain
      // number with two decimals, and a null discount is sent as "0".
      if (!this.validador.verificarEstado(Bematech.VendeItem(
              itemValor.getProducto()
                      .getCodigoBarra(), itemValor.getNombreCortoImprimible(), "12,00", tipoQuantidade, NumberFormat.getInstance()
                      .format(itemValor.getCantidad()), 2,
              String.format("%.2f", itemValor.getPrecioUnitario()), "$", itemValor.getDescuento() == null ? "0" : itemValor.getDescuento()
                      .toString()))) {
        // The loop stops at the first rejected item; the items already sent stay registered on the
        // printer.
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean abrirCupom() {
    boolean status = false;
    // The result is the validator's verdict on the open-receipt call, with nothing else done
    // before or after.
    status = this.validador.verificarEstado(Bematech.AbreCupom(""));
    return status;
  }

  @Override
  public int obterCOO() {
    BemaString coo = new BemaString();
    if (this.validador.verificarEstado(Bematech.NumeroCupom(coo))) {
      return Integer.parseInt(coo.getBuffer());
    } else {
      return 0;
    }
  }

  /**
   * Goes through the Daruma JNI ECF call instead of the Bematech library and bypasses the
   * validator: only a return of exactly 1 counts as success.
   */
  public boolean identificarConsumidor(String nome, String endereco, String doc) {
    int ret = ECF.iCFIdentificarConsumidor(nome, endereco, doc);
    if (ret == 1) {
      return true;
    }
    return false;
  }

  @Override
  public boolean imprimirItem(ItemValor item) {
    // Same rule as in imprimirPrevenda: "I" for whole quantities, "F" for fractional ones.
    String tipoQuantidade = "F";
    if (Math.round(item.getCantidad()
            .doubleValue())
            == item.getCantidad()
            .doubleValue()) {
      tipoQuantidade = "I";
    }
    // Quantity and price are formatted with the default locale, so 2.5 may go out as "2,5" and a
    // price of 12.5 as "12,50" under a comma-decimal locale; NumberFormat keeps at most three
    // fraction digits.
    if (!this.validador.verificarEstado(Bematech.VendeItem(item.getProducto()
            .getCodigoBarra(), item.getNombreCortoImprimible(), "12,00", tipoQuantidade, NumberFormat.getInstance().format(item.getCantidad()), 2,
            String.format("%.2f", item.getPrecioUnitario()), "$", item.getDescuento() == null ? "0" : item.getDescuento()
                    .toString()))) {
      return false;
    }
    return true;
  }

  @Override
  public boolean cancelItem(ItemValor itemValor) {
    // The item's occurrence number is sent as text to identify which registered item to cancel.
    return this.validador.verificarEstado(Bematech.CancelaItemGenerico(itemValor.getNumeroOcurrencia()
            .toString()));
  }

  @Override
  public boolean totalizarCupom(String tipo, BigDecimal valor) {
    if (this.validador.verificarEstado(Bematech.IniciaFechamentoCupom(
            tipo.substring(0, 1), tipo.substring(1), String.format("%.2f", valor)))) {
      return true;
    } else {
      // On rejection every message the validator collected is logged before returning false.
      for (String msg : this.validador.getMsgList()) {
        this.logger.error(msg);
      }
    }
    return false;
  }

  @Override
  public boolean efetuarPagamento(FormaPagamento pszFormaPgto, BigDecimal pszValor) {
    // The payment description and a two-decimal amount, for example 10 as "10.00" or "10,00" by
    // locale, are sent together; the result is the validator's verdict.
    return this.validador.verificarEstado(Bematech.EfetuaFormaPagamento(pszFormaPgto.descricao(), String.format("%.2f", pszValor)));
  }

  @Override
  public boolean abrirCCD(FormaPagamento formaPagamento, int quantidadeParcela, BigDecimal valorTotal, String coo) {
    // TEF mode must start before the linked receipt opens; the && short-circuits, so a rejected
    // start never tries to open the receipt.
    if (this.validador.verificarEstado(Bematech.IniciaModoTEF())
            && this.validador.verificarEstado(Bematech.AbreComprovanteNaoFiscalVinculado(formaPagamento.descricao(), "", ""))
            ) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean imprimirTextoCCD(String pszTexto) {
    final int tamanhoTexto = 48;
    int aux = 0;
    while (pszTexto.length() > aux) {
      if (pszTexto.length() > aux + tamanhoTexto) {
        if (!this.validador.verificarEstado(Bematech.UsaComprovanteNaoFiscalVinculado(pszTexto.substring(aux, aux + tamanhoTexto)))) {
          return false;
        }
      } else {
        if (!this.validador.verificarEstado(Bematech.UsaComprovanteNaoFiscalVinculado(pszTexto.substring(aux)))) {
          return false;
        }
      }
      aux += tamanhoTexto;
    }
    return true;
  }

  @Override
  public boolean encerrarCCD() {
    boolean status = false;
    // The linked receipt must close before TEF mode ends; if closing is rejected, FinalizaModoTEF
    // is not called.
    if (this.validador.verificarEstado(Bematech.FechaComprovanteNaoFiscalVinculado())
            && this.validador.verificarEstado(Bematech.FinalizaModoTEF())) {
      // The pending file is looked up relative to the working directory, and only after both calls
      // succeed; delete's boolean is ignored, so a failed delete still returns true.
      File ecfDir = new File("TEF");
      if (ecfDir.exists()) {
        File tefPendente = new File(ecfDir, "tef.ini");
        if (tefPendente.exists()) {
          tefPendente.delete();
        }
      }
      status = true;
    }
    return status;
  }

  @Override
  public boolean encerrarCupom(String md5, String idPrevenda, Campanha campanha) {
    boolean status = false;
    // A non-null pre-sale id selects the pre-sale closing, which takes the MD5 and id directly and
    // adds no campaign text.
    if (idPrevenda != null) {
      status = this.validador.verificarEstado(Bematech.TerminaFechamentoCupomPreVenda(md5, idPrevenda, ""));
    } else {
      // The closing message always starts with the MD5 line; campaign lines follow, each preceded
      // by a newline and carriage return.
      final StringBuilder msgAdicional = new StringBuilder();
      msgAdicional.append("MD5 Aplicativo:" + md5);

      // With a null campanha the switch throws NullPointerException on this path; campaigns with
      // no case add nothing beyond the MD5 line.
      switch (campanha) {
        case NOTA_LEGAL:
          msgAdicional.append("\n\rESTABELECIMENTO INCLUÍDO NO PROGRAMA DE");
          msgAdicional.append("\n\rCONCESSÃO DE CRÉDITOS - LEI nº 4.159/08.");
          break;
        case PARAIBA_LEGAL:
          msgAdicional.append("\n\rPARAÍBA LEGAL - RECEITA CIDADÃ");
          msgAdicional.append("\n\rTORPEDO PREMIADO:");
          // Only this campaign adds its own message text from getMensagem() after the fixed lines.
          msgAdicional.append("\n\r" + campanha.getMensagem());
          break;
        default:
          break;
      }

      status = this.validador.verificarEstado(Bematech.TerminaFechamentoCupom(msgAdicional.toString()));
    }

    // The pending TEF file is removed only after a successful closing, on either path; its delete
    // result is ignored.
    if (status) {
      File ecfDir = new File("TEF");
      if (ecfDir.exists()) {
        // apagar o arquivo pendente
        File tefPendente = new File(ecfDir, "tef.ini");
        if (tefPendente.exists()) {
          tefPendente.delete();
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean cancelarCupom() {
    // The result is the validator's verdict on the cancel call alone.
    return this.validador.verificarEstado(Bematech.CancelaCupom());
  }

  @Override
  public boolean reimprimirCCD(String texto) {
    boolean status = false;
    // The pending TEF file is deleted before anything is printed, whether or not the reprint later
    // succeeds.
    final File ecfDir = new File("TEF");
    // apaga o arquivo de TEF pendente, se existir
    if (ecfDir.exists()) {
      File tefPendente = new File(ecfDir, "tef.ini");
      if (tefPendente.exists()) {
        tefPendente.delete();
      }
    }
    // Any open Daruma management report is closed first, with its result ignored, so the open
    // below starts from a known state.
    ECF.iRGFechar();
    if (ECF.iRGAbrir("reimpressao") != 1) {
      return status;
    }
    int aux = 0;
    final int tamanhoTexto = 48;
    // Slices of 48 characters go through the Daruma report; a rejected slice returns false at once
    // without closing the report.
    while (texto.length() > aux) {
      if (texto.length() > aux + tamanhoTexto) {
        if (ECF.iRGImprimirTexto(texto.substring(aux, aux + tamanhoTexto)) != 1) {
          return false;
        }
        status = true;
      } else {
        if (ECF.iRGImprimirTexto(texto.substring(aux)) != 1) {
          return false;
        }
        status = true;
      }
      aux += tamanhoTexto;
    }
    // The final answer comes from closing the report, so with an empty text the result is just
    // whether the close succeeded.
    if (ECF.iRGFechar() == 1) {
      status = true;
    } else {
      status = false;
    }
    return status;
  }

  @Override
  public boolean gerarVendasPorPeriodo(String przIni, String przFin, EnumTipoRelatorio tipoRelatorio) {
    // The output folder is created relative to the working directory when missing; mkdirs' result
    // is not checked.
    File diretorio = new File("ECF" + File.separator + "relatorios");
    if (!diretorio.exists()) {
      diretorio.mkdirs();
    }
    // The SINTEGRA path takes its month and year from przIni alone: "05/03/" plus a year yields
    // month "03" and that year; unparsable text returns false.
    if (EnumTipoRelatorio.SINTEGRA == tipoRelatorio) {
      SimpleDateFormat sdfMes = new SimpleDateFormat("MM");
      SimpleDateFormat sdfAno = new SimpleDateFormat("yyyy");
      SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yyyy");
      String mes;
      String ano;
      try {
        mes = sdfMes.format(sdfData.parse(przIni));
        ano = sdfAno.format(sdfData.parse(przIni));
      } catch (ParseException e) {
        e.printStackTrace();
        return false;
      }
      // Company details come from the ArquivoAux singleton, read one field per call, and are
      // passed to the native call in the order it expects.
      String razaoSocial = ArquivoAux.getInstance().getFarmacia().getRazaoSocial();
      String endereco = ArquivoAux.getInstance().getFarmacia().getEndereco();
      String numero = ArquivoAux.getInstance().getFarmacia().getNumero();
      String complemento = ArquivoAux.getInstance().getFarmacia().getComplemento();
      String bairro = ArquivoAux.getInstance().getFarmacia().getBairro();
      String cidade = ArquivoAux.getInstance().getFarmacia().getCidade();
      String CEP = ArquivoAux.getInstance().getFarmacia().getCEP();
      String telefone = ArquivoAux.getInstance().getFarmacia().getTelefone();
      String fax = ArquivoAux.getInstance().getFarmacia().getFax();
      String responsavel = ArquivoAux.getInstance().getFarmacia().getResponsavel();
      return this.validador.verificarEstado(Bematech.RelatorioSintegraMFD(63,
              diretorio.getAbsolutePath() + File.separator + "SINTEGRA.txt",
              mes, ano,
              razaoSocial,
              endereco,
              numero,
              complemento,
              bairro,
              cidade,
              CEP,
              telefone,
              fax,
              responsavel));
    }
    // For other report types the MFD is downloaded with slashes stripped from the dates,
    // "dd/MM/yyyy" becoming "ddMMyyyy", while the SPED generation below receives the original
    // slashed dates and reads the downloaded file.
    if (this.validador.verificarEstado(Bematech.DownloadMFD(diretorio.getAbsolutePath() + File.separator + "DOWNLOAD_MFD.mfd", "1", przIni.replace("/", ""), przFin.replace("/", ""), "01"))) {
      return this.validador.verificarEstado(Bematech.GeraRegistrosSpedMFD(diretorio.getAbsolutePath() + File.separator + "DOWNLOAD_MFD.mfd",
              diretorio.getAbsolutePath() + File.separator + "SPED.txt",
              przIni, przFin,
              "T",
              "5929",
              " ",
              "0000",
              "0000"));
    } else {
      return false;
    }

  }

  @Override
  public ImpressoraECF obterInformacoesECF(EnumInformacaoECFDaruma[] infos) {
    ImpressoraECF imprEcf = new ImpressoraECF();
    for (EnumInformacaoECFDaruma inf : infos) {
      this.mapeiaInformacaoECF(inf, imprEcf);
    }
    return null;
  }

  private void mapeiaInformacaoECF(EnumInformacaoECFDaruma inf, ImpressoraECF imprEcf) {

    switch (inf) {
      default:
        return;
    }
  }

  /**
   * Names the fields of the last-reduction data: codigo is each field's 1-based position in the
   * comma-separated buffer, and the description states its width.
   */
  private enum DadosUltimaReducaoZEnum {

    MODO_REDUCAO(1, "Modo de redução Z: 2 bytes (se 00 redução por comando se 01 redução automática)"),
    CONT_REINICIO_OPERACAO(2, "Contador de reinício de operação: 4 bytes"),
    CONT_REDUCAO_Z(3, "Contador de redução z: 4 bytes"),
    CONT_ORDEM_OPERACAO(4, "Contador de ordem de operação: 6 bytes"),
    CONT_GERAL_OP_NAO_FISCAL(5, "Contador Geral de operações não fiscais: 6 bytes"),
    CONT_CUPOM_FISCAL(6, "Contador de cupom fiscal: 6 bytes"),
    CONT_GERAL_RELATORIO_GERENCIAL(7, "Contador Geral de relatório gerencial: 6 bytes"),
    CONT_FITA_DETALHE_EMITIDA(8, "Contador de fita detalhe emitida: 6 bytes"),
    CONT_OP_NAO_FISCAL_CANCELADA(9, "Contador de operação não fiscal cancelada: 4 bytes"),
    CONT_CUPOM_FISCAL_CANCELADO(10, "Contador de cupom fiscal cancelado: 4 bytes"),
    CONT_ESP_OPERACOES_NAO_FISCAIS(11, "Contadores específicos de operações não fiscais: 120 bytes (São 30 contadores com 4 dígitos cada um)"),
    CONT_ESP_RELATORIOS_GERENCIAIS(12, "Contadores específicos de relatórios gerenciais: 120 bytes (São 30 contadores com 4 dígitos cada um)"),
    CONT_COMPROVANTE_DEB_CRED(13, "Contador de comprovantes de débito ou crédito: 4 bytes"),
    CONT_COMPROVANTE_DEB_CRED_NAO_EMITIDOS(14, "Contador de comprovantes de débito ou crédito não emitidos: 4 bytes"),
    CONT_COMPROVANTES_DEB_CRED_CANCELADOS(15, "Contador de comprovantes de débito ou crédito cancelados: 4 bytes"),
    TOTALIZADOR_GERAL(16, "Totalizador geral: 18 bytes"),
    TOT_PARCIAIS_TRIBUTADOS(17, "Totalizadores Parciais Tributados: 224 bytes (Valor acumulado na alíquota. São 16 alíquotas com 14 dígitos do valor (incluíndo as 2 casas decimais). Então, 16x14 (16 Alíquotas de 14 dígitos cada uma)"),
    TOT_ISENCAO_ICMS(18, "Totalizador de isenção de ICMS: 14 bytes"),
    TOT_NAO_INCIDENCIA_ICMS(19, "Totalizador de não incidência de ICMS: 14 bytes"),
    TOT_SUBS_TRIBUTARIA_ICMS(20, "Totalizador de substituição tributária de ICMS: 14 bytes"),
    TOT_ISENCAO_ISSQN(21, "Totalizador de isenção de ISSQN: 14 bytes"),
    TOT_NAO_INCIDENCIA_ISSQN(22, "Totalizador de não incidência de ISSQN: 14 bytes"),
    TOT_SUBS_TRIBUTARIA_ISSQN(23, "Totalizador de substituição tributária de ISSQN: 14 bytes"),
    TOT_DESCONTO_ICMS(24, "Totalizador de descontos em ICMS: 14 bytes"),
    TOT_DESCONTO_ISSQN(25, "Totalizador de descontos em ISSQN: 14 bytes"),
    TOT_ACRESCIMO_ICMS(26, "Totalizador de acréscimos em ICMS: 14 bytes"),
    TOT_ACRESCIMO_ISSQN(27, "Totalizador de acréscimos em ISSQN: 14 bytes"),
    TOT_CANCELAMENTOS_ICMS(28, "Totalizador de cancelamentos em ICMS 14 bytes"),
    TOT_CANCELAMENTOS_ISSQN(29, "Totalizador de cancelamentos em ISSQN: 14 bytes"),
    TOT_PARCIAIS_NAO_SUJEITOS_ICMS(30, "Totalizadores parciais não sujeitos ao ICMS: 392 bytes (São 28 totalizadores com 14 dígitos cada um, incluindo 2 casas decimais)"),
    TOT_SANGRIA(31, "Totalizador de sangria: 14 bytes"),
    TOT_SUPRIMENTO(32, "Totalizador de suprimento: 14 bytes"),
    TOT_DESCONTO_NAO_FISCAIS(33, "Totalizador de descontos de não fiscais: 14 bytes"),
    TOT_ACRESCIMOS_NAO_FISCAIS(34, "Totalizador de acréscimos de não fiscais: 14 bytes"),
    TOT_CANCELAMENTOS_NAO_FISCAIS(35, "Totalizador de cancelamentos de não fiscais: 14 bytes"),
    ALIQUOTAS_TRIBUTARIAS(36, "Alíquotas tributárias: 64 bytes (São 16 alíquotas 4 dígitos cada uma, representando seu percentual)"),
    DATA_MOVIMENTO(37, "Data do movimento: 6 bytes");

    /**
     * tratarDadosUltimaReducaoZ indexes by getCodigo() minus one, so changing a code through
     * setCodigo would shift which field every later lookup reads, for all callers, since enum
     * constants are shared.
     */
    private int codigo;
    private String descricao;

    private DadosUltimaReducaoZEnum(int codigo, String descricao) {
      this.codigo = codigo;
      this.descricao = descricao;
    }

    public String getDescricao() {
      return this.descricao;
    }

    public void setDescricao(String descricao) {
      this.descricao = descricao;
    }

    public final int getCodigo() {
      return this.codigo;
    }

    public void setCodigo(int codigo) {
      this.codigo = codigo;
    }

  }

  @Override
  public boolean consultarEstadoECF(EstadoECF estado) {
    // Four output integers for the status query; only the three status bytes are used.
    BemaInteger ACK = new BemaInteger();
    BemaInteger ST1 = new BemaInteger();
    BemaInteger ST2 = new BemaInteger();
    BemaInteger ST3 = new BemaInteger();
    // Extended return is switched on before the status query, as in consultarStatus, and its own
    // result is not checked.
    Bematech.HabilitaDesabilitaRetornoEstendidoMFD("1");
    if (this.validador.verificarEstado(Bematech.VerificaEstadoImpressoraMFD(ACK, ST1, ST2, ST3))) {
      // The acknowledgement value is read but not used.
      ACK.getNumber();
      int iST1 = ST1.getNumber();
      int iST2 = ST2.getNumber();
      int iST3 = ST3.getNumber();

      // ST1 and ST2 are bit fields and ST3 a single code, so each goes through its own decoder;
      // all three add to the same EstadoECF.
      extraiST1(iST1, estado);
      extraiST2(iST2, estado);
      extraiST3(iST3, estado);

      // The reduction check runs after the status decode and may add one more state; it never
      // changes the boolean result.
      verificaRZJaEmitida(estado);
    } else {
      return false;
    }
    return true;
  }

  /**
   * Compares today, the current movement date and the last reduction date, all at day precision,
   * to add at most one reduction state. "000000" means no date and leaves the value null; any
   * rejected query or parse error returns without adding anything.
   */
  private void verificaRZJaEmitida(EstadoECF estado) {
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
    BemaString strDataMovAtual = new BemaString();
    BemaString strDataUltRZ = new BemaString();
    Date hoje = new Date();
    Date dataMovAtual = null;
    Date dataUltRZ = null;
    if (!this.validador.verificarEstado(Bematech.DataMovimento(strDataMovAtual))) {
      return;
    }
    if (!this.validador.verificarEstado(Bematech.DataMovimentoUltimaReducaoMFD(strDataUltRZ))) {
      return;
    }
    try {
      if (!strDataMovAtual.getBuffer().equals("000000")) {
        dataMovAtual = sdf.parse(strDataMovAtual.getBuffer());
      }
      if (!strDataUltRZ.getBuffer().equals("000000")) {
        dataUltRZ = sdf.parse(strDataUltRZ.getBuffer());
      }
      // Formatting and reparsing today through "ddMMyy" drops the time, so equality with the
      // parsed dates works at day level.
      hoje = sdf.parse(sdf.format(hoje));
      // With neither date known, the date of the last reduction from DataHoraReducao decides:
      // today means the Z is already done, and an earlier day or no reduction at all adds no state.
      if (dataUltRZ == null && dataMovAtual == null) {
        BemaString strHoraRZ = new BemaString();
        // This call fills strDataUltRZ again, overwriting the "000000" read above with the
        // reduction's own date.
        if (this.validador.verificarEstado(Bematech.DataHoraReducao(strDataUltRZ, strHoraRZ))) {
          if (!strDataUltRZ.getBuffer().equals("000000")) {
            dataUltRZ = sdf.parse(strDataUltRZ.getBuffer());
          }
          if (dataUltRZ == null || dataUltRZ.before(hoje)) {
            return;
          }
          if (dataUltRZ.equals(hoje)) {
            estado.addEstadoECFAtivo(TipoEstadoECF.RZ_ATUAL_EMITIDA);
          }
        } else {
          return;
        }
      } else if (dataUltRZ == null && hoje.after(dataMovAtual)) {
        return;
      } else if (hoje.equals(dataUltRZ) && dataMovAtual == null) {
        estado.addEstadoECFAtivo(TipoEstadoECF.RZ_ATUAL_EMITIDA);
      } else if (dataUltRZ != null && hoje.after(dataUltRZ) && dataMovAtual != null && hoje.after(dataMovAtual)) {
        estado.addEstadoECFAtivo(TipoEstadoECF.RZ_DIA_ANTERIOR_PENDENTE);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * ST3 holds one code rather than bits, so exactly one case adds at most one state. Codes 7, 25,
   * 31, 33, 48 and 82 mark an open document, 63 and 66 a pending previous-day reduction, and the
   * rest a generic state; any code without a case, including anything above 218, adds nothing.
   */
  private void extraiST3(int iST3, EstadoECF estado) {
    switch (iST3) {
      case 0:
        // The third argument is false here and for code 59, and true for every other listed code.
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COMANDO OK", false); //Comando executado com sucesso.
        break;
      case 1:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COMANDO INVÁLIDO", true); //Comando inválido.
        break;
      case 2:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ERRO DESCONHECIDO", true); //Erro desconhecido.
        break;
      case 3:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÚMERO DE PARÂMETRO INVÁLIDO", true); //Número de parâmetro inválido.
        break;
      case 4:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TIPO DE PARÂMETRO INVÁLIDO", true); //Tipo de parâmetro inválido.
        break;
      case 5:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TODAS ALÍQUOTAS JÁ PROGRAMADAS", true); //Foram programadas todas as alíquotas
        break;
      case 6:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TOTALIZADOR NÃO FISCAL JÁ PROGRAMADO", true); //Foram programados todos os totalizadores não fiscais
        break;
      case 7:
        // First of the codes that map to the open-document type instead of the generic one, so
        // callers can test for an open document by type.
        estado.addEstadoECFAtivo(TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO, "CUPOM FISCAL ABERTO", true); //Há um cupom fiscal aberto.
        break;
      case 8:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CUPOM FISCAL FECHADO", true); //Cupom fiscal fechado.
        break;
      case 9:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ECF OCUPADO", true); //O ECF está ocupado.
        break;
      case 10:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "IMPRESSORA EM ERRO", true); //A impressora está em erro.
        break;
      case 11:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "IMPRESSORA SEM PAPEL", true); //A impressora está sem papel.
        break;
      case 12:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "IMPRESSORA COM CABEÇA LEVANTADA", true); //A impressora está com a cabeça levantada.
        break;
      case 13:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "IMPRESSORA OFF LINE", true); //A impressora está off line.
        break;
      case 14:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ALÍQUOTA NÃO PROGRAMADA", true); //Alíquota não programada.
        break;
      case 15:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TERMINADOR DE STRING FALTANDO", true); //Faltando terminador de string.
        break;
      case 16:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO OU DESCONTO MAIOR QUE O TOTAL DO CUPOM FISCAL", true); //Acréscimo ou desconto maior que o total do Cupom Fiscal.
        break;
      case 17:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CUPOM FISCAL SEM ITEM VENDIDO", true); //Cupom fiscal sem item vendido.
        break;
      case 18:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COMANDO NÃO EFETIVADO", true); //Comando não efetivado
        break;
      case 19:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SEM ESPAÇO PARA NOVAS FORMAS DE PAGAMENTO", true); //Sem espaço para novas formas de pagamento.
        break;
      case 20:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "FORMA DE PAGAMENTO NÃO PROGRAMADA", true); //Forma de pagamento não programada.
        break;
      case 21:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ÍNDICE MAIOR QUE NÚMERO DE FORMA DE PAGAMENTO", true); //Índice de posição maior que o número de forma de pagamento.
        break;
      case 22:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "FORMAS DE PAGAMENTO ENCERRADAS", true); //Formas de pagamento encerradas.
        break;
      case 23:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CUPOM NÃO TOTALIZADO", true); //Cupom fiscal não totalizado
        break;
      case 24:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COMANDO MAIOR QUE 7Fh (127d)", true); //Comando maior que 7Fh (127d).
        break;
      case 25:
        estado.addEstadoECFAtivo(TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO, "CUPOM FISCAL ABERTO E SEM ÍTEM", true); //Cupom fiscal aberto e sem item.
        break;
      case 26:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CANCELAMENTO NÃO IMEDIATAMENTE APÓS", true); //Cancelamento não sendo imediatamente após item.
        break;
      case 27:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CANCELAMENTO JÁ EFETUADO", true); //Cancelamento já efetuado.
        break;
      case 28:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COMPROVANTE DE CRÉDITO OU DÉBITO NÃO PERMITIDO OU JÁ EMITIDO", true); //Comprovante de crédito ou débito não permitido ou já emitido.
        break;
      case 29:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEIO DE PAGAMENTO NÃO PERMITE TEF", true); //Meio de pagamento não permite TEF
        break;
      case 30:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SEM COMPROVANTE NÃO FISCAL ABERTO", true); //Sem comprovante não fiscal aberto
        break;
      case 31:
        estado.addEstadoECFAtivo(TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO, "COMPROVANTE DE CRÉDITO OU DÉBITO JÁ ABERTO", true); //Comprovante de crédito ou débito já aberto.
        break;
      case 32:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "REIMPRESSÃO NÃO PERMITIDA", true); //Reimpressão não permitida.
        break;
      case 33:
        estado.addEstadoECFAtivo(TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO, "COMPROVANTE NÃO FISCAL JÁ ABERTO", true); //Comprovante não fiscal já aberto.
        break;
      case 34:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TOTALIZADOR NÃO FISCAL NÃO PROGRAMADO", true); //Totalizador não fiscal não programado.
        break;
      case 35:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CUPOM NÃO FISCAL SEM ÍTEM VENDIDO", true); //Cupom não fiscal sem item vendido.
        break;
      case 36:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO E DESCONTO MAIOR QUE TOTAL CNF", true); //Acréscimo e desconto maior que o total do CNF.
        break;
      case 37:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEIO DE PAGAMENTO NÃO INDICADO", true); //Meio de Pagamento não Indicado
        break;
      case 38:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEIO DE PAGAMENTO DIFERENTE DO TOTAL DO RECEBIMENTO", true); //Meio pagamento diferente do Total do recebimento.
        break;
      case 39:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÃO PERMITIDO MAIS DE UMA SANGRIA OU SUPRIMENTO", true); //Não é permitido mais de uma sangria ou suprimento
        break;
      case 40:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "RELATÓRIO GERENCIAL JÁ PROGRAMADO", true); //Relatório gerencial já programado.
        break;
      case 41:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "RELATÓRIO GERENCIAL NÃO PROGRAMADO", true); //Relatório gerencial não programado.
        break;
      case 42:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "RELATÓRIO GERENCIAL NÃO PERMITIDO", true); //Relatório gerencial não permitido.
        break;
      case 43:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MFD NÃO INICIALIZADA", true); //MFD não inicializada
        break;
      case 44:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MFD AUSENTE", true); //MFD ausente.
        break;
      case 45:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MFD SEM NÚMERO DE SÉRIE", true); //MFD sem número de série.
        break;
      case 46:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MFD JÁ INICIALIZADA", true); //MFD já inicializada.
        break;
      case 47:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MFD LOTADA", true); //MFD lotada.
        break;
      case 48:
        estado.addEstadoECFAtivo(TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO, "CUPOM NÃO FISCAL ABERTO", true); //Cupom não fiscal aberto.
        break;
      case 49:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEMÓRIA FISCAL DESCONECTADA", true); //Memória Fiscal desconectada.
        break;
      case 50:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEMÓRIA FISCAL SEM NÚMERO DE SÉRIE DA MFD", true); //Memória Fiscal sem número de série da MFD.
        break;
      case 51:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEMÓRIA FISCAL LOTADA", true); //Memória Fiscal lotada.
        break;
      case 52:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DATA INICIAL INVÁLIDA", true); //Data inicial inválida.
        break;
      case 53:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DATA FINAL INVÁLIDA", true); //Data final inválida
        break;
      case 54:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CONTADOR DE REDUÇÃO Z INICIAL INVÁLIDO", true); //Contador de redução z inicial inválido.
        break;
      case 55:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CONTADOR DE REDUÇÃO Z FINAL INVÁLIDO", true); //Contador de redução z final inválido
        break;
      case 56:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ERRO DE ALOCAÇÃO", true); //Erro de alocação.
        break;
      case 57:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DADOS DO RTC INCORRETOS", true); //Dados do RTC incorretos.
        break;
      case 58:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DATA ANTERIOR AO ÚLTIMO DOCUMENTO EMITIDO", true); //Data anterior ao último documento emitido
        break;
      case 59:
        // Like code 0, this code passes false as the third argument.
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "FORA DE INTERVENÇÃO TÉCNICA", false); //Fora de intervenção técnica.
        break;
      case 60:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "EM INTERVENÇÃO TÉCNICA", true); //Em intervenção técnica.
        break;
      case 61:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ERRO NA MEMÓRIA DE TRABALHO", true); //Erro na memória de trabalho.
        break;
      case 62:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "JÁ HOUVE MOVIMENTO NO DIA", true); //Já houve movimento no dia
        break;
      case 63:
        // Mapped to the pending previous-day reduction type, the same type verificaRZJaEmitida can
        // add.
        estado.addEstadoECFAtivo(TipoEstadoECF.RZ_DIA_ANTERIOR_PENDENTE, "BLOQUEIO POR RZ", true); // bloqueio por rz
        break;
      case 64:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "FORMA DE PAGAMENTO ABERTA", true); // forma de pagamento aberta
        break;
      case 65:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "AGUARDANDO PRIMEIRO PROPRIETÁRIO", true); // AGUARDANDO PRIMEIRO PROPRIETÁRIO
        break;
      case 66:
        // Also mapped to the pending previous-day reduction type.
        estado.addEstadoECFAtivo(TipoEstadoECF.RZ_DIA_ANTERIOR_PENDENTE, "AGUARDANDO RZ", true); // aguardando rz
        break;
      case 67:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ECF OU LOJA IGUAL A ZERO", true); // ECF OU LOJA IGUAL A ZERO
        break;
      case 68:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CUPOM ADICIONAL NÃO PERMITIDO", true); // cupom adicional não permitido
        break;
      case 69:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCONTO MAIOR QUE TOTAL VENDIDO EM ICMS", true); // desconto maior que total vendido em icms
        break;
      case 70:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "RECEBIMENTO NÃO FISCAL NULO NÃO PERMITIDO", true); // recebimento não fiscal nulo não permitido
        break;
      case 71:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO OU DESCONTO MAIOR QUE TOTAL NÃO FISCAL", true); // acrescimo ou desconto maior que total não fiscal
        break;
      case 72:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEMÓRIA FISCAL LOTADA PARA NOVO CARTUCHO", true); // memória fiscal lotada para novo cartucho
        break;
      case 73:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ERRO DE GRAVAÇÃO NA MF", true); // erro de gravação na MF
        break;
      case 74:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ERRO DE GRAVAÇÃO NA MFD", true); // erro de gravação na MFD
        break;
      case 75:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DADOS DO RTC ANTERIORES AO ÚLTIMO DOC ARMAZENADO", true); // dados do RTC anteriores ao último doc armazendo
        break;
      case 76:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEMÓRIA FISCAL SEM ESPAÇO PARA GRAVAR LEITURAS DA MFD", true); // memória fiscal sem espaço para gravar leituras da MFD
        break;
      case 77:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MEMÓRIA FISCAL SEM ESPAÇO PARA GRAVAR VERSAO DO SB", true); // memória fiscal sem espaço para gravar versao do SB
        break;
      case 78:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCRIÇÃO IGUAL A DEFAULT NÃO PERMITIDO", true); // descrição igual a default não permitido
        break;
      case 79:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "EXTRAPOLADO NÚMERO DE REPETIÇÕES PERMITIDAS", true); // extrapolado número de repetições permitidas
        break;
      case 80:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SEGUNDA VIA DO COMPROVANTE DE CRÉDITO OU DÉBITO NÃO PERMITIDO", true); // segunda via do comprovante de crédito ou débito não permitido
        break;
      case 81:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PARCELAMENTO FORA DA SEQUÊNCIA", true); // parcelamento fora da sequência
        break;
      case 82:
        estado.addEstadoECFAtivo(TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO, "COMPROVANTE DE CRÉDITO OU DÉBITO ABERTO", true); // comprovante de crédito ou débito aberto
        break;
      case 83:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TEXTO COM SEQUÊNCIA DE ESC INVÁLIDA", true); // texto com sequência de ESC inválida
        break;
      case 84:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TEXTO COM SEQUÊNCIA DE ESC INCOMPLETA", true); // texto com sequência de ESC incompleta
        break;
      case 85:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "VENDA COM VALOR NULO", true); // venda com valor nulo
        break;
      case 86:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ESTORNO DE VALOR NULO", true); // estorno de valor nulo
        break;
      case 87:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "FORMA DE PAGAMENTO DIFERENTE DO TOTAL DA SANGRIA", true); // forma de pagamento diferente do total da sangria
        break;
      case 88:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "REDUÇÃO NÃO PERMITIDA EM INTERVENÇÃO TÉCNICA", true); // redução não permitida em intervenção técnica
        break;
      case 89:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "AGUARDANDO RZ PARA ENTRADA EM INTERVENÇÃO TÉCNICA", true); // aguardando rz para entrada em intervenção técnica
        break;
      case 90:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "FORMA DE PAGAMENTO COM VALOR NULO NÃO PERMITIDO", true); // forma de pagamento com valor nulo não permitido
        break;
      case 91:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO E DESCONTO MAIOR QUE VALOR DO ÍTEM", true); // acréscimo e desconto maior que valor do item
        break;
      case 92:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "AUTENTICAÇÃO NÃO PERMITIDA", true); // autênticação não permitida
        break;
      case 93:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TIMEOUT NA VALIDAÇÃO", true); // timeout na validação
        break;
      case 94:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COMANDO NÃO EXECUTADO EM IMPRESSORA BILHETE DE PASSAGEM", true); // comando não executado em impressora bilhete de passagem
        break;
      case 95:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COMANDO NÃO EXECUTADO EM IMPRESSORA DE CUPOM FISCAL", true); // comando não executado em impressora de cupom fiscal
        break;
      case 96:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CUPOM NÃO FISCAL FECHADO", true); // CUPOM NÃO FISCAL FECHADO
        break;
      case 97:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PARÂMETRO NÃO ASCII EM CAMPO ASCII", true); // parâmetro não ASCII em campo ASCII
        break;
      case 98:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PARÂMETRO NÃO ASCII NUMÉRICO EM CAMPO ASCII NUMÉRICO", true); // parâmetro não ASCII numérico em campo ASCII numérico
        break;
      case 99:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TIPO DE TRANSPORTE INVÁLIDO", true); // tipo de transporte inválido
        break;
      case 100:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DATA E HORA INVÁLIDA", true); // data e hora inválida
        break;
      case 101:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SEM RELATÓRIO GERENCIAL OU COMPROVANTE DE CRÉDITO OU DÉBITO ABERTO", true); // sem relatório gerencial ou comprovante de crédito ou débito aberto
        break;
      case 102:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÚMERO DO TOTALIZADOR NÃO FISCAL INVÁLIDO", true); // número do totalizador não fiscal inválido
        break;
      case 103:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PARÂMETRO DE ACRÉSCIMO OU DESCONTO INVÁLIDO", true); // parâmetro de acréscimo ou desconto inválido
        break;
      case 104:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO OU DESCONTO EM SANGRIA OU SUPRIMENTO NÃO PERMITIDO", true); // acréscimo ou desconto em sangria ou suprimento não permitido
        break;
      case 105:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÚMERO DO RELATÓRIO GERENCIAL INVÁLIDO", true); // número do relatório gerencial inválido
        break;
      case 106:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "FORMA DE PAGAMENTO ORIGEM NÃO PROGRAMADA", true); // forma de pagamento origem não programada
        break;
      case 107:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "FORMA DE PAGAMENTO DESTINO NÃO PROGRAMADA", true); // forma de pagamento destino não programada
        break;
      case 108:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ESTORNO MAIOR QUE FORMA PAGAMENTO", true); // estorno maior que forma pagamento
        break;
      case 109:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CARACTER NUMÉRICO NA CODIFICAÇÃO GT NÃO PERMITIDO", true); // caracter numérico na codificação GT não permitido
        break;
      case 110:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ERRO NA INICIALIZAÇÃO DA MF", true); // erro na inicialização da MF
        break;
      case 111:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NOME DO TOTALIZADOR EM BRANCO NÃO PERMITIDO", true); // nome do totalizador em branco não permitido
        break;
      case 112:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DATA E HORA ANTERIORES AO ÚLTIMO DOC ARMAZENADO", true); // data e hora anteriores ao último doc armazenado
        break;
      case 113:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PARÂMETRO DE ACRÉSCIMO OU DESCONTO INVÁLIDO", true); // parâmetro de acréscimo ou desconto inválido
        break;
      case 114:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ÍTEM ANTERIOR AOS TREZENTOS ÚLTIMOS", true); // ítem anterior aos trezentos últimos
        break;
      case 115:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ÍTEM NÃO EXISTE OU JÁ CANCELADO", true); // ítem não existe ou já cancelado
        break;
      case 116:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CÓDIGO COM ESPAÇOS NÃO PERMITIDO", true); // código com espaços não permitido
        break;
      case 117:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCRICAO SEM CARACTER ALFABÉTICO NÃO PERMITIDO", true); // descricao sem caracter alfabético não permitido
        break;
      case 118:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO MAIOR QUE VALOR DO ÍTEM", true); // acréscimo maior que valor do item
        break;
      case 119:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCONTO MAIOR QUE VALOR DO ÍTEM", true); // desconto maior que valor do item
        break;
      case 120:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCONTO EM ISS NÃO PERMITIDO", true); // desconto em iss não permitido
        break;
      case 121:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO EM ÍTEM JÁ EFETUADO", true); // acréscimo em ítem já efetuado
        break;
      case 122:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCONTO EM ÍTEM JÁ EFETUADO", true); // desconto em ítem já efetuado
        break;
      case 123:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ERRO NA MEMÓRIA FISCAL CHAMAR CREDENCIADO", true); // erro na memóra fiscal chamar credenciado
        break;
      case 124:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "AGUARDANDO GRAVAÇÃO NA MEMÓRIA FISCAL", true); // aguardando gravação na memória fiscal
        break;
      case 125:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CARACTER REPETIDO NA CODIFICAÇÃO DO GT", true); // caracter repetido na codificação do gt
        break;
      case 126:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "VERSÃO JÁ GRAVADA NA MEMÓRIA FISCAL", true); // versão já gravada na memória fiscal
        break;
      case 127:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ESTOURO DE CAPACIDADE NO CHEQUE", true); // estouro de capacidade no cheque
        break;
      case 128:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TIMEOUT NA LEITURA DO CHEQUE", true); // timeout na leitura do cheque
        break;
      case 129:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MÊS INVÁLIDO", true); // mês inválido
        break;
      case 130:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COORDENADA INVÁLIDA", true); // coordenada inválida
        break;
      case 131:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO", true); // sobreposição de texto
        break;
      case 132:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO NO VALOR", true); // sobreposição de texto no valor
        break;
      case 133:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO NO EXTENSO", true); // sobreposição de texto no extenso
        break;
      case 134:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO NO FAVORECIDO", true); // sobreposição de texto no favorecido
        break;
      case 135:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO NA LOCALIDADE", true); // sobreposição de texto na localidade
        break;
      case 136:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO NO OPCIONAL", true); // sobreposição de texto no opcional
        break;
      case 137:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO NO DIA", true); // sobreposição de texto no dia
        break;
      case 138:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO NO MÊS", true); // sobreposição de texto no mês
        break;
      case 139:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SOBREPOSIÇÃO DE TEXTO NO ANO", true); // sobreposição de texto no ano
        break;
      case 140:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "USANDO MFD DE OUTRO ECF", true); // usando mfd de outro ecf
        break;
      case 141:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PRIMEIRO DADO DIFERENTE DE ESC OU 1C", true); // primeiro dado diferente de esc ou 1c
        break;
      case 142:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÃO PERMITIDO ALTERAR SEM INTERVENÇÃO TÉCNICA", true); // não permitido alterar sem intervenção técnica
        break;
      case 143:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DADOS DA ÚLTIMA RZ CORROMPIDOS", true); // dados da última rz corrompidos
        break;
      case 144:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "COMANDO NÃO PERMITIDO NO MODO INICIALIZAÇÃO", true); // comando não permitido no modo inicialização
        break;
      case 145:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "AGUARDANDO ACERTO DE RELÓGIO", true); // aguardando acerto de relógio
        break;
      case 146:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MFD JÁ INICIALIZADA PARA OUTRA MF", true); // mfd já inicializada para outra mf
        break;
      case 147:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "AGUARDANDO ACERTO DO RELÓGIO OU DESBLOQUEIO PELO TECLADO", true); // aguardando acerto do relógio ou desbloqueio pelo teclado
        break;
      case 148:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "VALOR FORMA DE PAGAMENTO MAIOR QUE MÁXIMO PERMITIDO", true); // valor forma de pagamento maior que máximo permitdo
        break;
      case 149:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "RAZÃO SOCIAL EM BRANCO", true); // razão social em branco
        break;
      case 150:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NOME DE FANTASIA EM BRANCO", true); // nome de fantasia em branco
        break;
      case 151:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ENDEREÇO EM BRANCO", true); // endereço em branco
        break;
      case 152:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ESTORNO DE CDC NÃO PERMITIDO", true); // estorno de cdc não permitido
        break;
      case 153:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DADOS DO PROPRIETÁRIO IGUAIS AO ATUAL", true); // dados do proprietário iguais ao atual
        break;
      case 154:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ESTORNO DE FORMA DE PAGAMENTO NÃO PERMITIDO", true); // estorno de forma de pagamento nao permitido
        break;
      case 155:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCRIÇÃO FORMA DE PAGAMENTO IGUAL JÁ PROGRAMADA", true); // descrição forma de pagamento igual já programada
        break;
      case 156:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACERTO DE HORÁRIO DE VERÃO SÓ IMEDIATAMENTE APÓS RZ", true); // acerto de horário de verão só imediatamente após rz
        break;
      case 157:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "IT NÃO PERMITIDA MF RESERVADA PARA RZ", true); // it não permitida mf reservada para rz
        break;
      case 158:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SENHA CNPJ INVÁLIDA", true); // senha cnpj inválida
        break;
      case 159:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TIMEOUT NA INICIALIZAÇÃO DA NOVA MF", true); // timeout na inicialização da nova mf
        break;
      case 160:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÃO ENCONTRADO DADOS NA MFD", true); // não encontrado dados na mfd
        break;
      case 161:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "SANGRIA OU SUPRIMENTO DEVEM SER ÚNICOS NO CNF", true); // sangria ou suprimento devem ser únicos no cnf
        break;
      case 162:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ÍNDICE DA FORMA DE PAGAMENTO NULO NÃO PERMITIDO", true); // índice da forma de pagamento nulo não permitdo
        break;
      case 163:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "UF DESTINO INVÁLIDA", true); // uf destino inválida
        break;
      case 164:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TIPO DE TRANSPORTE INCOMPATÍVEL COM UF DESTINO", true); // tipo de transporte incompatível com uf destino
        break;
      case 165:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCRIÇÃO DO PRIMEIRO ÍTEM DO BILHETE DE PASSAGEM DIFERENTE DE \"TARIFA\"", true); // descrição do primeiro ítem do bilhete de passagem diferente de "Tarifa"
        break;
      case 166:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "AGUARDANDO IMPRESSÃO DE CHEQUE OU AUTENTICAÇÃO", true); // aguardando impressão de cheque ou autenticação
        break;
      case 167:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÃO PERMITIDO PROGRAMAÇAO CNPJ IE COM ESPAÇOS EM BRANCO", true); // não permitido programação CNPJ IE comespaços em branco
        break;
      case 168:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÃO PERMITIDO PROGRAMAÇÃO UF COM ESPAÇOS EM BRANCO", true); // não permitido programação UF comespaços em branco
        break;
      case 169:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÚMERO DE IMPRESSÕES DA FITA DETALHE NESTA INTERVENÇÃO TÉCNICA ESGOTADO", true); // número de impressões da fita detalhe nesta intervenção técnica esgotado
        break;
      case 170:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CF JÁ SUBTOTALIZADO", true); //cf já subtotalizado
        break;
      case 171:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CUPOM NÃO SUBTOTALIZADO", true); //cupom não subtotalizado
        break;
      case 172:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO EM SUBTOTAL JÁ EFETUADO", true); //acréscimo em subtotal já efetuado
        break;
      case 173:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCONTO EM SUBTOTAL JÁ EFETUADO", true); //desconto em subtotal já efetuado
        break;
      case 174:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO NULO NÃO PERMITIDO", true); //acréscimo nulo não permitido
        break;
      case 175:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DESCONTO NULO NÃO PERMITIDO", true); //desconto nulo não permitido
        break;
      case 176:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CANCELAMENTO DE ACRÉSCIMO OU DESCONTO EM SUBTOTAL NÃO PERMITIDO", true); //cancelamento de acréscimo ou desconto em subtotal não permitido
        break;
      case 177:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DATA INVÁLIDA", true); //data inválida
        break;
      case 178:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "VALOR DO CHEQUE NULO NÃO PERMITIDO", true); //valor do cheque nulo não permitido
        break;
      case 179:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "VALOR DO CHEQUE INVÁLIDO", true); //valor do cheque inválido
        break;
      case 180:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CHEQUE SEM LOCALIDADE NÃO PERMITIDO", true); //cheque sem localidade não permitido
        break;
      case 181:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CANCELAMENTO ACRÉSCIMO EM ÍTEM NÃO PERMITIDO", true); //cancelamento acréscimo em ítem não permitido
        break;
      case 182:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CANCELAMENTO DESCONTO EM ÍTEM NÃO PERMITIDO", true); //cancelamento desconto em ítem não permitido
        break;
      case 183:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÚMERO MÁXIMO DE ÍTENS ATINGIDO", true); //número máximo de ítens atingido
        break;
      case 184:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÚMERO DE ÍTEM NULO NÃO PERMITIDO", true); //número de ítem nulo não permitido
        break;
      case 185:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "MAIS QUE DUAS ALÍQUOTAS DIFERENTES NO BILHETE DE PASSAGEM NÃO PERMITIDO", true); //mais que duas alíquotas diferentes no bilhete de passagem não permitido
        break;
      case 186:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ACRÉSCIMO OU DESCONTO EM ITEM NÃO PERMITIDO", true); //acréscimo ou desconto em item não permitido
        break;
      case 187:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CANCELAMENTO DE ACRÉSCIMO OU DESCONTO EM ITEM NÃO PERMITIDO", true); //cancelamento de acréscimo ou desconto em item não permitido
        break;
      case 188:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CLICHE JÁ IMPRESSO", true); //cliche já impresso
        break;
      case 189:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TEXTO OPCIONAL DO CHEQUE EXCEDEU O MÁXIMO PERMITIDO", true); //texto opcional do cheque excedeu o máximo permitido
        break;
      case 190:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "IMPRESSÃO AUTOMÁTICA NO VERSO NÃO PERMITIDO NESTE EQUIPAMENTO", true); //impressão automática no verso não permitido neste equipamento
        break;
      case 191:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TIMEOUT NA INSERÇÃO DO CHEQUE", true); //timeout na inserçãodo cheque
        break;
      case 192:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "OVERFLOW NA CAPACIDADE DE TEXTO DO COMPROVANTE DE CRÉDITO OU DÉBITO", true); //overflow na capacidadede texto do comprovante de crédito ou débito
        break;
      case 193:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PROGRAMAÇÃO DE ESPAÇOS ENTRE CUPONS MENOR QUE O MÍNIMO PERMITIDO", true); //programação de espaços entre cuponsmenor que o mínimo permitido
        break;
      case 194:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "EQUIPAMENTO NÃO POSSUI LEITOR DE CHEQUE", true); //equipamento não possui leitor de cheque
        break;
      case 195:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PROGRAMAÇÃO DE ALÍQUOTA COM VALOR NULO NÃO PERMITIDO", true); //programação de alíquota com valor nulo não permitdo
        break;
      case 196:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PARÂMETRO BAUD RATE INVÁLIDO", true); //parâmetro baud rate inválido
        break;
      case 197:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CONFIGURAÇÃO PERMITIDA SOMENTE PELA PORTA DOS FISCO", true); //configuração permitida somente pela porta dos fisco
        break;
      case 198:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "VALOR TOTAL DO ITEM EXCEDE 11 DÍGITOS", true); //valor total do item excede 11dígitos
        break;
      case 199:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "PROGRAMAÇÃO DA MOEDA COM ESPAÇOS EM BRACO NÃO PERMITIDO", true); //programação da moeda comespaços em brac
        break;
      case 200:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CASAS DECIMAIS DEVEM SER PROGRAMADAS COM 2 OU 3", true); //casas decimais devem ser programadas com 2ou 3
        break;
      case 201:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "NÃO PERMITE CADASTRAR USUÁRIOS DIFERENTES NA MESMA MFD", true); //não permite cadastrar usuários diferente smesma mfd
        break;
      case 202:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "IDENTIFICAÇÃO DO CONSUMIDOR NÃO PERMITIDA PARA SANGRIA OU SUPRIMENTO", true); //identificação do consumidor não permitidpara sangria ou suprimento
        break;
      case 203:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CASAS DECIMAIS EM QUANTIDADE MAIOR DO QUE A PERMITIDA", true); //casas decimais em quantidade maior do quea permitida
        break;
      case 204:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CASAS DECIMAIS DO UNITÁRIO MAIOR DO QUE O PERMITIDA", true); //casas decimais do unitário maior do que opermitida
        break;
      case 205:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "POSIÇÃO RESERVADA PARA ICMS", true); //posição reservada para icms
        break;
      case 206:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "POSIÇÃO RESERVADA PARA ISS", true); //posição reservada para iss
        break;
      case 207:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "TODAS AS ALÍQUOTAS COM A MESMA VINCULAÇÃO NÃO PERMITIDO", true); //todas as alíquotas com a mesmovinculação não permitido
        break;
      case 208:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "DATA DE EMBARQUE ANTERIOR A DATA DE EMISSÃO", true); //data de embarque anterior a data de emissão
        break;
      case 209:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ALÍQUOTA DE ISS NÃO PERMITIDA SEM INSCRIÇÃO MUNICIPAL", true); //alíquota de iss não permitida sem inscriçãomunicipal
        break;
      case 210:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "RETORNO PACOTE CLICHE FORA DA SEQUÊNCIA", true); //retorno pacote cliche fora da sequência
        break;
      case 211:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "ESPAÇO PARA ARMAZENAMENTO DO CLICHE ESGOTADO", true); //espaço para armazenamento do cliche esgotado
        break;
      case 212:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CLICHE GRÁFICO NÃO DISPONÍVEL PARA CONFIRMAÇÃO", true); //cliche gráfico não disponível paraconfirmação
        break;
      case 213:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CRC DO CLICHE GRÁFICO DIFERENTE DO INFORMADO", true); //crc do cliche gráfico diferente do informado
        break;
      case 214:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "INTERVALO INVÁLIDO", true); //intervalo inválido
        break;
      case 215:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "USUÁRIO JÁ PROGRAMADO", true); //usuário já programado
        break;
      case 217:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, " DETECTADA ABERTURA DO EQUIPAMENTO", true); //detectada abertura do equipamento
        break;
      case 218:
        estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, " CANCELAMENTO DE ACRÉSCIMO/DESCONTO NÃO PERMITIDO", true); //cancelamento de acréscimo/desconto não permitido
        break;
      default:
        break;
    }
  }

  /**
   * Splits a status byte into bits by subtracting from the highest: each test sees the value with
   * higher bits already removed, which matches a bit mask for 0–255. 130 yields the 128 entry and
   * the 2 entry; 0 adds nothing.
   */
  private void extraiST2(int iST2, EstadoECF estado) {
    // Decompõe o byte de status em seus bits
    if (iST2 >= 128) {
      iST2 = iST2 - 128;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Tipo de Parâmetro de Comando Inválido", true);
    }
    if (iST2 >= 64) {
      iST2 = iST2 - 64;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Memória Fiscal Lotada", true);
    }
    if (iST2 >= 32) {
      iST2 = iST2 - 32;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Erro na Memória RAM", true);
    }
    if (iST2 >= 16) {
      iST2 = iST2 - 16;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Alíquota Não Programada", true);
    }
    if (iST2 >= 8) {
      iST2 = iST2 - 8;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Capacidade de Alíquotas Lotada", true);
    }
    if (iST2 >= 4) {
      iST2 = iST2 - 4;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Cancelamento Não Permitido", true);
    }
    if (iST2 >= 2) {
      iST2 = iST2 - 2;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "CNPJ/IE do Proprietário Não Programado", true);
    }
    if (iST2 >= 1) {
      iST2 = iST2 - 1;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Comando Não Executado", true);
    }
  }

  /**
   * Same bit-by-bit split as ST2. 192 yields "Fim de Papel" and "Pouco Papel"; the low-paper entry
   * passes false as its third argument while the others pass true.
   */
  private void extraiST1(int iST1, EstadoECF estado) {
    // Decompõe o byte de status em seus bits
    if (iST1 >= 128) {
      iST1 = iST1 - 128;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Fim de Papel", true);
    }
    if (iST1 >= 64) {
      iST1 = iST1 - 64;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Pouco Papel", false);
    }
    if (iST1 >= 32) {
      iST1 = iST1 - 32;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Erro no Relógio", true);
    }
    if (iST1 >= 16) {
      iST1 = iST1 - 16;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Impressora em Erro", true);
    }
    if (iST1 >= 8) {
      iST1 = iST1 - 8;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Comando não iniciado com ESC", true);
    }
    if (iST1 >= 4) {
      iST1 = iST1 - 4;
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Comando Inexistente", true);
    }
    if (iST1 >= 2) {
      iST1 = iST1 - 2;
      // Bit 2 adds the open-document type with no message text.
      estado.addEstadoECFAtivo(TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO);
    }
    // The lowest bit needs no subtraction because nothing is tested after it.
    if (iST1 >= 1) {
      estado.addEstadoECFAtivo(TipoEstadoECF.ESTADO_GENERICO, "Número de Parâmetro(s) Inválido(s)", true);
    }
  }

  /**
   * This class keeps no connection state of its own, so there is nothing here to release.
   */
  @Override
  public void desconectar() {

  }

  @Override
  public PafEcfRegistro obterPafEcfRegistro() {
    final PafEcfRegistro pafEcfRegistro = new PafEcfRegistro();
    pafEcfRegistro.setListpafEcfR03(new ArrayList<PafEcfR03>());
    pafEcfRegistro.setListPafEcfR06(new ArrayList<PafEcfR06>());
    pafEcfRegistro.setListPafEcfR07(new ArrayList<PafEcfR07>());
    PafEcfR02 pafEcfR02 = new PafEcfR02();
    PafEcfR03 pafEcfR03 = null;
    PafEcfR06 pafEcfR06 = null;
    PafEcfR07 pafEcfR07 = null;
    final Calendar cal = Calendar.getInstance();
    //R02
    Long cooUltimaReducaoZ = null;
    Long crzUltimaReducaoZ = null;
    Long numeroUsuario = null;
    String gnf = null;
    String grg = null;
    String cdc = null;
    String coo = null;
    final BemaString substituicoes = new BemaString();
    final BemaString dadosUltReducao = new BemaString();
    final BemaString dataEmissao = new BemaString();
    final BemaString horaEmissao = new BemaString();
    final BemaString aliquotas = new BemaString();
    final BemaString formasPagamento = new BemaString();
    final BemaString operacoes = new BemaString();
    final BemaString contador = new BemaString();
    final BemaString contadorComrovantesCreditoMFD = new BemaString();
    final BemaString dataHora = new BemaString();
    final BemaString numeroCupom = new BemaString();
    final BemaString dataMovimentoUltimaReducaoZ = new BemaString();
    // The movement date of the last reduction feeds the R02 movement date further down.
    int retorno = Bematech.DataMovimentoUltimaReducaoMFD(dataMovimentoUltimaReducaoZ);
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    retorno = Bematech.NumeroCupom(numeroCupom);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    coo = numeroCupom.getBuffer();
    // Date and time of the last document, in one ddMMyyHHmmss string, later used for the R06 end
    // stamp.
    retorno = Bematech.DataHoraUltimoDocumentoMFD(dataHora);
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    retorno = Bematech.ContadorComprovantesCreditoMFD(contadorComrovantesCreditoMFD);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    cdc = contadorComrovantesCreditoMFD.getBuffer();
    retorno = Bematech.ContadorRelatoriosGerenciaisMFD(contador);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    grg = contador.getBuffer();
    retorno = Bematech.NumeroOperacoesNaoFiscais(operacoes);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    gnf = operacoes.getBuffer();
    retorno = Bematech.NumeroSubstituicoesProprietario(substituicoes);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    // The owner substitution count becomes the user number written into every record; non-numeric
    // text makes parseLong throw.
    numeroUsuario
            = Long.parseLong(substituicoes.getBuffer());
    // One comma-separated buffer holds every last-reduction field; it is read repeatedly through
    // tratarDadosUltimaReducaoZ.
    retorno = Bematech.DadosUltimaReducaoMFD(dadosUltReducao);
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    //Pega os dados da última redução Z
    cooUltimaReducaoZ
            = Long.parseLong(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.CONT_ORDEM_OPERACAO.getCodigo(), dadosUltReducao.getBuffer()));
    crzUltimaReducaoZ
            = Long.parseLong(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.CONT_REDUCAO_Z.getCodigo(), dadosUltReducao.getBuffer()));
    // Alíquotas dadas do cadastro de Alíquotas das 16 alíquotas em string separado por vírgulas.
    retorno = Bematech.RetornoAliquotas(aliquotas);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    // Rates arrive comma-separated, such as "1200,1800,0000", giving one array entry per rate.
    final String[] ali = aliquotas.getBuffer().split(",");
    retorno = Bematech.DataHoraReducao(dataEmissao, horaEmissao);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    //Formas de pagamento: 56 caracteres para cada forma de pagamento cadastrada.
    retorno = Bematech.VerificaFormasPagamento(formasPagamento);  // Verifica o retorno da função
    try {
      if (!this.validador.verificarEstado(retorno)) {
        return null;
      }
    } catch (ECFException e) {
      // Not important in case of cupom aberto
      if (!e.getValidador().isCupomAberto()) {
        return null;
      }
    }
    // Each payment method occupies a fixed-width entry; splitting on commas gives one entry per
    // method.
    final String[] formasPagto = formasPagamento.getBuffer().split(",");
    pafEcfR02.setNumerousuario(numeroUsuario);
    // The last reduction's date and time, "ddMMyy" plus "HHmmss" joined by a space, go into one
    // Calendar that serves as both emission date and hour.
    cal.setTime(Util.toDate(dataEmissao.getBuffer() + " " + horaEmissao.getBuffer(), "ddMMyy HHmmss"));
    pafEcfR02.setDataEmissao(cal);
    pafEcfR02.setHoraEmissao(cal);
    pafEcfR02.setCrz(crzUltimaReducaoZ);
    pafEcfR02.setCoo(cooUltimaReducaoZ);
    pafEcfRegistro.setPafEcfR02(pafEcfR02);
    // The first field, the restart counter, becomes the CRO.
    pafEcfR02.setCro(Long.parseLong(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.CONT_REINICIO_OPERACAO.getCodigo(), dadosUltReducao.getBuffer())));
    Calendar dtMovimentoUltimaReducaoZ = Calendar.getInstance();
    dtMovimentoUltimaReducaoZ.setTime(Util.toDate(dataMovimentoUltimaReducaoZ.getBuffer(), "ddMMyy"));
    pafEcfR02.setDataMovimento(dtMovimentoUltimaReducaoZ);

    /**
     * *******R03********************************************
     */
    final String totParciaisTributados = tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_PARCIAIS_TRIBUTADOS.getCodigo(), dadosUltReducao.getBuffer());
    int pos = 0;
    // Only rates above zero produce a record, named with the 1-based position, "T" and the rate:
    // index 0 with "1200" gives "01T1200". pos advances only when a record is made, so the n-th
    // positive rate reads the n-th block.
    for (int i = 0; i
            < ali.length; i++) {
      if (ali[i] != null && Long.parseLong(ali[i]) > 0) {
        pafEcfR03 = new PafEcfR03();
        pafEcfR03.setNumerousuario(Long.parseLong(substituicoes.getBuffer()));
        pafEcfR03.setTotalizadorParcial(String.format("%02d", (i + 1)) + "T" + ali[i]);
        pafEcfR03.setCrz(pafEcfR02.getCrz());
        // A block "00000000123456" becomes "000000001234.56", that is 1234.56.
        pafEcfR03.setValorAcumulado(new BigDecimal(totParciaisTributados.substring(pos, pos + 14).substring(0, 12) + "." + totParciaisTributados.substring(pos, pos + 14).substring(12, 14)));
        pos += 14; //As Alíquotas são buscadas em blocos de 14 dígitos para cada uma
        pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
      }
    }
    // Fixed totalizers follow the rate records in a set order, each built from a last-reduction
    // field that tratarDadosUltimaReducaoZ already returns with its decimal point.
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("F1");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_SUBS_TRIBUTARIA_ICMS.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("I1");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_ISENCAO_ICMS.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("N1");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_NAO_INCIDENCIA_ICMS.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("FS1");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_SUBS_TRIBUTARIA_ISSQN.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("IS1");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_ISENCAO_ISSQN.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("NS1");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_NAO_INCIDENCIA_ISSQN.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    // Two records share the code "OPNF": this one carries the sangria total and the next the
    // suprimento total.
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("OPNF");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_SANGRIA.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("OPNF");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_SUPRIMENTO.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("DT");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_DESCONTO_ICMS.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("DS");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_DESCONTO_ISSQN.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("AT");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_ACRESCIMO_ICMS.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("AS");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_ACRESCIMO_ISSQN.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("Can-T");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_CANCELAMENTOS_ICMS.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);
    pafEcfR03 = new PafEcfR03();
    pafEcfR03.setNumerousuario(numeroUsuario);
    pafEcfR03.setTotalizadorParcial("Can-S");
    pafEcfR03.setCrz(pafEcfR02.getCrz());
    pafEcfR03.setValorAcumulado(new BigDecimal(tratarDadosUltimaReducaoZ(DadosUltimaReducaoZEnum.TOT_CANCELAMENTOS_ISSQN.getCodigo(), dadosUltReducao.getBuffer())));
    pafEcfRegistro.getListpafEcfR03().add(pafEcfR03);

    /**
     * *******R06********************************************
     */
    //Numero de usuário
    pafEcfR06 = new PafEcfR06();
    // One R06 is built from the counters read at the start rather than from the reduction buffer.
    pafEcfR06.setNumeroUsuario(numeroUsuario);
    //Contador de ordem de operação
    pafEcfR06.setCoo(coo);
    //Contador Geral de operações não fiscais
    pafEcfR06.setGnf(gnf);
    //Contador geral de relatório gerencial
    pafEcfR06.setGrg(grg);
    //Contador de comprovantes de débito ou crédito
    pafEcfR06.setCdc(cdc);
    // The last document's date and time come as one 12-digit ddMMyyHHmmss value, in a Calendar of
    // their own, so the R02 emission date held by cal stays as it was.
    Calendar dtFinalEmissao = Calendar.getInstance();
    dtFinalEmissao.setTime(Util.toDate(dataHora.getBuffer(), "ddMMyyHHmmss"));
    pafEcfR06.setDataFinalEmissao(dtFinalEmissao);
    pafEcfR06.setHoraFinalEmissao(dtFinalEmissao);
    pafEcfRegistro.getListPafEcfR06().add(pafEcfR06);

    /**
     * *******R07********************************************
     */
    String descricao = null;
    String valorPago = null;
    // At most 50 entries are read, indexes 0 to 49. Characters 0–15 are the description and 36–55
    // the amount, with a point before the last two digits: "…001234" plus "56" gives 1234.56.
    for (int i = 0; i
            < formasPagto.length && i <= 49; i++) { //No máximo 50 formas de pagamento
      slogger.debug("Posicao " + (i + 1) + ": " + formasPagto[i]);

      descricao = formasPagto[i].substring(0, 16);
      // The amount is cut before the blank check below, so any entry shorter than 56 characters
      // throws even when its description is blank.
      valorPago = formasPagto[i].substring(36, 54) + "." + formasPagto[i].substring(54, 56);

      // Entries with a blank description are skipped and add no record.
      if (descricao == null || "".equals(descricao.trim())) {
        continue;
      }

      //R07
      pafEcfR07 = new PafEcfR07();
      //Número de usuário
      pafEcfR07.setNumeroUsuario(numeroUsuario);
      //Descrição do meio de pagamento
      pafEcfR07.setMeioPagamento(descricao);
      //Valor Pago
      pafEcfR07.setValorPago(new BigDecimal(valorPago));
      pafEcfRegistro.getListPafEcfR07().add(pafEcfR07);
    }

    return pafEcfRegistro;
  }

  /**
   * @return Retorna a string que representa o dado do cupom fiscal.
   *
   * @param key Código do dado a ser pego
   * @param DadosUltimaReducaoMFD String com os dados da última redução Z
   */
  private String tratarDadosUltimaReducaoZ(final int key, String DadosUltimaReducaoMFD) {
    String ret = "";
    final String[] dados = DadosUltimaReducaoMFD.split(",");
    switch (key) {
      case 1:
        ret = dados[(DadosUltimaReducaoZEnum.MODO_REDUCAO.getCodigo() - 1)];
        break;
      case 2:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_REINICIO_OPERACAO.getCodigo() - 1)];
        break;
      case 3:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_REDUCAO_Z.getCodigo() - 1)];
        break;
      case 4:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_ORDEM_OPERACAO.getCodigo() - 1)];
        break;
      case 5:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_GERAL_OP_NAO_FISCAL.getCodigo() - 1)];
        break;
      case 6:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_CUPOM_FISCAL.getCodigo() - 1)];
        break;
      case 7:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_GERAL_RELATORIO_GERENCIAL.getCodigo() - 1)];
        break;
      case 8:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_FITA_DETALHE_EMITIDA.getCodigo() - 1)];
        break;
      case 9:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_OP_NAO_FISCAL_CANCELADA.getCodigo() - 1)];
        break;
      case 10:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_CUPOM_FISCAL_CANCELADO.getCodigo() - 1)];
        break;
      case 11:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_ESP_OPERACOES_NAO_FISCAIS.getCodigo() - 1)];
        break;
      case 12:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_ESP_RELATORIOS_GERENCIAIS.getCodigo() - 1)];
        break;
      case 13:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_COMPROVANTE_DEB_CRED.getCodigo() - 1)];
        break;
      case 14:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_COMPROVANTE_DEB_CRED_NAO_EMITIDOS.getCodigo() - 1)];
        break;
      case 15:
        ret = dados[(DadosUltimaReducaoZEnum.CONT_COMPROVANTES_DEB_CRED_CANCELADOS.getCodigo() - 1)];
        break;
      case 16:
        ret = dados[(DadosUltimaReducaoZEnum.TOTALIZADOR_GERAL.getCodigo() - 1)];
        break;
      case 17:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_PARCIAIS_TRIBUTADOS.getCodigo() - 1)];
        break;
      case 18:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_ISENCAO_ICMS.getCodigo() - 1)];
        // Fields of fewer than 14 characters make this substring throw.
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 19:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_NAO_INCIDENCIA_ICMS.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 20:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_SUBS_TRIBUTARIA_ICMS.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 21:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_ISENCAO_ISSQN.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 22:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_NAO_INCIDENCIA_ISSQN.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 23:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_SUBS_TRIBUTARIA_ISSQN.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 24:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_DESCONTO_ICMS.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 25:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_DESCONTO_ISSQN.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 26:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_ACRESCIMO_ICMS.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 27:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_ACRESCIMO_ISSQN.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 28:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_CANCELAMENTOS_ICMS.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 29:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_CANCELAMENTOS_ISSQN.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 30:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_PARCIAIS_NAO_SUJEITOS_ICMS.getCodigo() - 1)];
        break;
      case 31:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_SANGRIA.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 32:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_SUPRIMENTO.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 33:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_DESCONTO_NAO_FISCAIS.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 34:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_ACRESCIMOS_NAO_FISCAIS.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 35:
        ret = dados[(DadosUltimaReducaoZEnum.TOT_CANCELAMENTOS_NAO_FISCAIS.getCodigo() - 1)];
        ret = ret.substring(0, 12) + "." + ret.substring(12, 14);
        break;
      case 36:
        ret = dados[(DadosUltimaReducaoZEnum.ALIQUOTAS_TRIBUTARIAS.getCodigo() - 1)];
        break;
      case 37:
        ret = dados[(DadosUltimaReducaoZEnum.DATA_MOVIMENTO.getCodigo() - 1)];
        break;
      default:
        break;
    }
    return ret;
  }

  @Override
  public boolean imprimirVendedor(String nombreVendedor, String nombreCajero) {
    return false;
  }
}
