/*
 * Plain holder for one record: a MovimentoECF reference, four String fields and two lists. Setters
 * store the references they are given, so the list passed in and the list returned by its getter
 * are the same object, and changes made through either are seen by both.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.util.List;

/**
 * Unlike PafEcfRegistroR01, it does not implement Serializable.
 */
public class ReducaoZ {

  private MovimentoECF movimentoECF;
  
  private String crz;
  private String vendaBruta;
  private String cro;
  private String totalizadorNF;
  
  private List<OperacaoNF> listaOperacaoNF;
  private List<Totalizador> totalizadores;


  public MovimentoECF getMovimentoECF() {
    return movimentoECF;
  }

  public void setMovimentoECF(MovimentoECF movimentoECF) {
    this.movimentoECF = movimentoECF;
  }

  public String getCrz() {
    return crz;
  }

  public void setCrz(String crz) {
    this.crz = crz;
  }

  public String getVendaBruta() {
    return vendaBruta;
  }

  public void setVendaBruta(String vendaBruta) {
    this.vendaBruta = vendaBruta;
  }

  public String getCro() {
    return cro;
  }

  public void setCro(String cro) {
    this.cro = cro;
  }

  public String getTotalizadorNF() {
    return totalizadorNF;
  }

  public void setTotalizadorNF(String totalizadorNF) {
    this.totalizadorNF = totalizadorNF;
  }

  public List<OperacaoNF> getListaOperacaoNF() {
    return listaOperacaoNF;
  }

  public void setListaOperacaoNF(List<OperacaoNF> listaOperacaoNF) {
    this.listaOperacaoNF = listaOperacaoNF;
  }

  public List<Totalizador> getTotalizadores() {
    return totalizadores;
  }

  public void setTotalizadores(List<Totalizador> totalizadores) {
    this.totalizadores = totalizadores;
  }
}
