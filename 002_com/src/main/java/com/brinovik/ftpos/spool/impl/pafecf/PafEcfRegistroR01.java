/*
 * Holds the field values of one record whose type code is fixed at "R01" as a plain serializable
 * bean. Callers fill it through setters and read it back through getters, and nothing here checks,
 * formats or pads any value. All fields but the type code and the sequence number are strings that
 * stay null until set, so dates, times and identifiers keep whatever text the caller put in.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.Serializable;

/**
 * Implements Serializable so instances can go through Java object serialization; every instance
 * field is a String or an int, so none of them blocks that.
 */
public class PafEcfRegistroR01 implements Serializable {

  /**
   * Fixed at 1L; changing it makes streams written with the old value fail to deserialize with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Final, set at declaration and given no setter, so each instance reports "R01"; it is the one
   * value a caller cannot change.
   */
  private final String tipoRegistro = "R01";
  private String numeroFabricacao;
  private String mfAdicional;
  private String tipoECF;
  private String marcaECF;
  private String modeloECF;
  private String versaoSB;
  /**
   * Installation date and time are kept as two separate strings, in whatever format the caller
   * supplies, since nothing here parses them.
   */
  private String dataInstalacaoSB;
  private String horarioInstalacaoSB;
  /**
   * The only numeric field: an int that reads 0 if never set, whereas the string fields read null.
   */
  private int numeroSequencialECF;
  private String cnpjEstabelecimento;
  private String inscricaoEstadualEstabelecimento;
  private String cnpjDesenvolvedora;
  private String inscricaoEstadualDesenvolvedora;
  private String inscricaoMunicipalDesenvolvedora;
  private String denominacaoEmpresaDesenvolvedora;
  private String nomePafEcf;
  private String versaoPafEcf;
  /**
   * Stored as given; this class computes no digest itself.
   */
  private String codigoMD5;
  /**
   * dataInicial and dataFinal are unparsed text like the other dates, and nothing here checks that
   * the start is not after the end.
   */
  private String dataInicial;
  private String dataFinal;
  private String versao_ER_PAF_ECF;

  public String getTipoRegistro() {
    return tipoRegistro;
  }
  
  public String getNumeroFabricacao() {
    return numeroFabricacao;
  }

  public void setNumeroFabricacao(String numeroFabricacao) {
    this.numeroFabricacao = numeroFabricacao;
  }

  public String getMfAdicional() {
    return mfAdicional;
  }

  public void setMfAdicional(String mfAdicional) {
    this.mfAdicional = mfAdicional;
  }

  public String getTipoECF() {
    return tipoECF;
  }

  public void setTipoECF(String tipoECF) {
    this.tipoECF = tipoECF;
  }

  public String getMarcaECF() {
    return marcaECF;
  }

  public void setMarcaECF(String marcaECF) {
    this.marcaECF = marcaECF;
  }

  public String getModeloECF() {
    return modeloECF;
  }

  public void setModeloECF(String modeloECF) {
    this.modeloECF = modeloECF;
  }

  public String getVersaoSB() {
    return versaoSB;
  }

  public void setVersaoSB(String versaoSB) {
    this.versaoSB = versaoSB;
  }

  public String getDataInstalacaoSB() {
    return dataInstalacaoSB;
  }

  public void setDataInstalacaoSB(String dataInstalacaoSB) {
    this.dataInstalacaoSB = dataInstalacaoSB;
  }

  public String getHorarioInstalacaoSB() {
    return horarioInstalacaoSB;
  }

  public void setHorarioInstalacaoSB(String horarioInstalacaoSB) {
    this.horarioInstalacaoSB = horarioInstalacaoSB;
  }

  public int getNumeroSequencialECF() {
    return numeroSequencialECF;
  }

  public void setNumeroSequencialECF(int numeroSequencialECF) {
    this.numeroSequencialECF = numeroSequencialECF;
  }

  public String getCnpjEstabelecimento() {
    return cnpjEstabelecimento;
  }

  public void setCnpjEstabelecimento(String cnpjEstabelecimento) {
    this.cnpjEstabelecimento = cnpjEstabelecimento;
  }

  public String getInscricaoEstadualEstabelecimento() {
    return inscricaoEstadualEstabelecimento;
  }

  public void setInscricaoEstadualEstabelecimento(
      String inscricaoEstadualEstabelecimento) {
    this.inscricaoEstadualEstabelecimento = inscricaoEstadualEstabelecimento;
  }

  public String getCnpjDesenvolvedora() {
    return cnpjDesenvolvedora;
  }

  public void setCnpjDesenvolvedora(String cnpjDesenvolvedora) {
    this.cnpjDesenvolvedora = cnpjDesenvolvedora;
  }

  public String getInscricaoEstadualDesenvolvedora() {
    return inscricaoEstadualDesenvolvedora;
  }

  public void setInscricaoEstadualDesenvolvedora(
      String inscricaoEstadualDesenvolvedora) {
    this.inscricaoEstadualDesenvolvedora = inscricaoEstadualDesenvolvedora;
  }

  public String getInscricaoMunicipalDesenvolvedora() {
    return inscricaoMunicipalDesenvolvedora;
  }

  public void setInscricaoMunicipalDesenvolvedora(
      String inscricaoMunicipalDesenvolvedora) {
    this.inscricaoMunicipalDesenvolvedora = inscricaoMunicipalDesenvolvedora;
  }

  public String getDenominacaoEmpresaDesenvolvedora() {
    return denominacaoEmpresaDesenvolvedora;
  }

  public void setDenominacaoEmpresaDesenvolvedora(
      String denominacaoEmpresaDesenvolvedora) {
    this.denominacaoEmpresaDesenvolvedora = denominacaoEmpresaDesenvolvedora;
  }

  public String getNomePafEcf() {
    return nomePafEcf;
  }

  public void setNomePafEcf(String nomePafEcf) {
    this.nomePafEcf = nomePafEcf;
  }

  public String getVersaoPafEcf() {
    return versaoPafEcf;
  }

  public void setVersaoPafEcf(String versaoPafEcf) {
    this.versaoPafEcf = versaoPafEcf;
  }

  public String getCodigoMD5() {
    return codigoMD5;
  }

  public void setCodigoMD5(String codigoMD5) {
    this.codigoMD5 = codigoMD5;
  }

  public String getDataInicial() {
    return dataInicial;
  }

  public void setDataInicial(String dataInicial) {
    this.dataInicial = dataInicial;
  }

  public String getDataFinal() {
    return dataFinal;
  }

  public void setDataFinal(String dataFinal) {
    this.dataFinal = dataFinal;
  }

  /**
   * The getter and setter names keep the field's underscores, so the bean property name is
   * versao_ER_PAF_ECF exactly as written.
   */
  public String getVersao_ER_PAF_ECF() {
    return versao_ER_PAF_ECF;
  }

  public void setVersao_ER_PAF_ECF(String versao_ER_PAF_ECF) {
    this.versao_ER_PAF_ECF = versao_ER_PAF_ECF;
  }
}
