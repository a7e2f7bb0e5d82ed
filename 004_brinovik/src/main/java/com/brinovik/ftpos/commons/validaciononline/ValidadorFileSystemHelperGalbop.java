/*
 * Gives fixed file names per sales point instead of per sequence. Requests are "pedido.a" and
 * responses "responde.a", each followed by the last two characters of the sales-point code.
 */
package com.brinovik.ftpos.commons.validaciononline;

import org.apache.commons.lang.StringUtils;

public class ValidadorFileSystemHelperGalbop extends ValidadorFileSystemHelper {

  protected ValidadorFileSystemHelperGalbop() {
  }

  @Override
  public String getSendFileName(Number idMsj, String codigoPuesto) {
    return ("pedido.a" + getFileSuffix(codigoPuesto));
  };

  @Override
  public String getReturnFileName(String sendFileName, String codigoPuesto) {
    return ("responde.a" + getFileSuffix(codigoPuesto));
  };

  /**
   * Left-pads with zeros and keeps two characters, so code "7" gives "07" and "123" gives "23".
   */
  private String getFileSuffix(String codigoPuesto) {
    return StringUtils.right("00" + codigoPuesto, 2);
  }

}
