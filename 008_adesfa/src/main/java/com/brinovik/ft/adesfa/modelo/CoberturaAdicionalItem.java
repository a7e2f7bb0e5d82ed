package com.brinovik.ft.adesfa.modelo;

import java.util.List;

/**
 * Son los detalles de una Cobertura Adicional: Coseguros y/o Bonos
 *
 */
public class CoberturaAdicionalItem {

  /**
   * This class has no JAXB annotations and no initializers, so all three lists are null until set.
   * Coseguro names both a field and its element type.
   */
  private List<CoseguroItem> CosegurosItem;
  private List<BonoItem> BonosItem;
  private List<Coseguro> Coseguro;

  public List<BonoItem> getBonosItem() {
    return BonosItem;
  }

  public void setBonosItem(List<BonoItem> bonosItem) {
    BonosItem = bonosItem;
  }

  public List<CoseguroItem> getCosegurosItem() {
    return CosegurosItem;
  }

  public void setCosegurosItem(List<CoseguroItem> cosegurosItem) {
    CosegurosItem = cosegurosItem;
  }

  /**
   * @return the Coseguro
   */
  public List<Coseguro> getCoseguro() {      
      return Coseguro;
  }

  /**
   * @param Coseguro the Coseguro to set
   */
  public void setCoseguro(List<Coseguro> Coseguro) {
      this.Coseguro = Coseguro;
  }

}
