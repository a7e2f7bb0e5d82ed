/*
 * Supplies a fixed, preformatted text block that lists configuration parameters and their SIM/NAO
 * answers, ready to be printed as is. The whole text is one compile-time constant built by
 * concatenating string literals, so nothing is read at run time and every answer in it is
 * hard-coded. It is independent of ParametrosPAFECF, which reads similar settings from an XML
 * file, so a change to one does not reach the other. Sections are separated by dashed rule lines.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

/**
 * Final so it cannot be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, but an instance adds nothing because the only member is static. Callers read
 * ParametrosPAF.paramPaf directly.
 */
public final class ParametrosPAF {

  /**
   * Lines are laid out at 48 characters, padded with spaces or dot leaders so answers such as SIM
   * or NAO end at the right edge, and each line ends with \n. Long sentences are broken by hand,
   * sometimes with a trailing underscore and sometimes mid-word with no mark, so editing one line
   * means re-wrapping its neighbours and re-padding to 48. As a static final String built from
   * literals, it is inlined by the compiler into referencing classes, which must be recompiled
   * when it changes. A few lines hold non-ASCII letters, so their byte width depends on the output
   * encoding.
   */
  public final static String paramPaf = 
      "------------------------------------------------\n" +
      "PARAMETROS DE CONFIGURACAO                      \n" +
      "------------------------------------------------\n" +
      "IDENTIFICACAO E CARACTERISTICAS                 \n" +
      "DO PROGRAMA APLICATIVO FISCAL                   \n" +
      "                                                \n" +
      "TODAS AS PARAMETRIZACOES RELACIONADAS NESTE RELA\n" +
      "TORIO SAO DE CONFIGURACAO INACESSIVEL AO USUARIO\n" +
      "DO PAF-ECF                                      \n" +
      "NÃO É DOCUMENTO FISCAL                          \n" +
      "                                                \n" +
      "A ATIVACAO OU NAO DESTES PARAMETROS E DETERMINA_\n" +
      "DA PELA UNIDADE FEDERADA E SOMENTE PODE SER FEI_\n" +
      "TA PELA INTERVENCAO DA EMPRESA DESENVOLVEDORA DO\n" +
      "PAF ECF                                         \n" +
      "                                                \n" +
      "------------------------------------------------\n" +
      "Nome Comercial..................: TOUCH AND SALE\n" +
      "Versao.............................: 1.0        \n" +
      "Linguagem de Programação...........: JAVA       \n" +
      "Gerenciador de Banco de Dados.......: Postgresql\n" +
      "------------------------------------------------\n" +
      "FUNCIONALIDADES                                 \n" +
      "------------------------------------------------\n" +
      "Tipo de Funcionamento..............: Em Rede    \n" +
      "Tipo de Desenvolvimento........: Comercializavel\n" +
      "Integracao do PAF-ECF..............: Retaguarda \n" +
      "------------------------------------------------\n" +
      "PARAMETROS PARA NAO CONCOMITANCIA               \n" +
      "------------------------------------------------\n" +
      "Pre-Venda...................................:SIM\n" +
      "DAV Por ECF.................................:NAO\n" +
      "DAV Imp.Nao Fiscal..........................:NAO\n" +
      "DAV-OS......................................:NAO\n" +
      "                                                \n" +
      "------------------------------------------------\n" +
      "A CRITERIO DA UNIDADE FEDERADA                  \n" +
      "------------------------------------------------\n" +
      "                                                \n" +
      "REQUISITO IV Item 2                             \n" +
      "REALIZAR REGISTRO DE PRE VENDA..............:SIM\n" +
      "                                                \n" +
      "REQUISITO IV Item 3                             \n" +
      "EMITIR DAV IMPRESSO EM EQUIPAMENTO NAO FISCAL...\n" +
      "............................................:NAO\n" +
      "                                                \n" +
      "REQUISITO IV Item 4                             \n" +
      "EMITIR DAV IMPRESSO NO ECF COMO RELATORIO GEREN_\n" +
      "CIAL........................................:NAO\n" +
      "                                                \n" +
      "REQUISITO VIII-A Item 2                         \n" +
      "MINAS LEGAL.................................:SIM\n" +
      "                                                \n" +
      "REQUISITO VIII-A Item 2A                        \n" +
      "CUPOM MANIA.................................:SIM\n" +
      "                                                \n" +
      "REQUISITO VIII-A Item 2B                        \n" +
      "NOTA LEGAL..................................:SIM\n" +
      "                                                \n" +
      "REQUISITO XVIII Item 1 Alinea a                 \n" +
      "CONSULTA DE PRECOS - TOTALIZACAO DOS VALORES DA \n" +
      "LISTA DE ITENS..............................:SIM\n" +
      "                                                \n" +
      "REQUISITO XVIII Item 1 Alinea b                 \n" +
      "CONSULTA DE PRECOS - TRANSFORMACAO DAS INFORMA_ \n" +
      "COES DIGITADAS EM REGISTROS DE PRE VENDA....:NAO\n" +
      "                                                \n" +
      "REQUISITO XVIII Item 1 Alinea c                 \n" +
      "CONSULTA DE PRECOS - TRANSFORMACAO DAS INFORMA_ \n" +
      "COES DIGITADAS EM REGISTROS DE DAV..........:NAO\n" +
      "                                                \n" +
      "REQUISITO XXII Item 7 Alinea b                  \n" +
      "NAO COINCIDENCIA DO GT - RECOMPOSICAO DO GT NO  \n" +
      "ARQUIVO AUXILIAR CRIPTOGRAFADO NO CASO DE INCRE_\n" +
      "MENTO NO CRO................................:NAO\n" +
      "                                                \n" +
      "REQUISITO XXXVI - A Item 1                      \n" +
      "POSTO DE COMBUSTIVEL - IMPEDE REGISTRO DE VENDA \n" +
      "OU EMISSAO DE CUPOM FISCAL QUANDO DETECTAR ESTO_\n" +
      "QUE ZERO OU NEGATIVO........................:NAO\n" +
      "                                                \n" +
      "REQUISITO XXXIX - Item 1                        \n" +
      "BAR, RESTAURANTE E SIMILAR - IMPRESSORA NAO FIS_\n" +
      "CAL                                             \n" +
      "INSTALADA NOS AMBIENTES DE PRODUCAO.........:NAO\n";

}
