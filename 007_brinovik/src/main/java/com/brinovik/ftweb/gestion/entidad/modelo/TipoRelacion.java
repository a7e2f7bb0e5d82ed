/*
 * Defines relation types as TipoBasic records with an extra codigo, plus primitive long id
 * constants for specific relation types. Both toString and getDescripcion return the name, so the
 * inherited description never reaches callers of either method.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoRelacion
  extends TipoBasic
{
  private static final long serialVersionUID = -5465784723315825503L;
  /**
   * The id values are all distinct but neither contiguous nor listed in order: 45 follows 29, 58
   * follows 59, 68 follows 69 and 71 follows 72. Values such as 24, 28, 57 and 61 are not named
   * here, so check the whole list before adding a constant.
   */
  public static final long ID_BUSQ_PROD_ENTIDAD_CONVENIO1 = 1L;
  public static final long ID_BUSQ_PROD_ENTIDAD_CONVENIO2 = 2L;
  public static final long ID_CODIGO_ADESFA_31 = 3L;
  public static final long ID_PUBLICIDAD_ADMINISTRADOR = 20L;
  public static final long ID_PUBLICIDAD_MAIN_SPONSOR = 21L;
  public static final long ID_PUBLICIDAD_SPONSOR = 22L;
  public static final long ID_VALIDADOR_TRAZABILIDAD = 23L;
  public static final long ID_OS_ENTE_VALIDADOR = 25L;
  public static final long ID_PLAN_ENTE_VALIDADOR = 26L;
  public static final long ID_FACTURA_DIGITAL = 27L;
  public static final long ID_CONSULTA_STOCK = 44L;
  public static final long ID_COSEGURO = 29L;
  public static final long ID_COSEGURO_OBLIGATORIO = 45L;
  public static final long ID_PUBLICIDAD_ADMINISTRADOR_MAIN_SPONSOR_PRINCIPAL = 30L;
  public static final long ID_PUBLICIDAD_MAIN_SPONSOR_SPONSOR_PRINCIPAL = 31L;
  public static final long ID_GLN = 32L;
  public static final long ID_CUFE = 33L;
  public static final long ID_PLAN_MANDATARIA = 34L;
  public static final long ID_OBRA_SOCIAL_MANDATARIA = 35L;
  public static final long ID_CLIENTE_CUENTA_PRINCIPAL = 36L;
  public static final long ID_CLIENTE_TARJETA = 37L;
  public static final long ID_CLIENTE_CONVENIO = 38L;
  public static final long ID_CODIGO_TERCERO_ENTIDAD_NODO = 39L;
  public static final long ID_VALIDADOR_POSNET = 40L;
  public static final long ID_NODO_LABORATORIO = 41L;
  public static final long ID_NODO_PROVEEDOR = 42L;
  public static final long ID_VALOR_PROVEEDOR = 43L;
  public static final long ID_IRSA = 46L;
  public static final long ID_IMPORTACION_NR_OBRA_SOCIAL_MANDATARIA = 47L;
  public static final long ID_IMPORTACION_STOCK = 48L;
  public static final long ID_OS_ENTE_VALIDADOR_CONSULTA_RECETA_ELECTRONICA = 49L;
  public static final long ID_NRO_EQUIPO_WONDERSOFT = 50L;
  public static final long ID_OS_ENTE_VALIDADOR_CONSULTA_RECETAS_ELECTRONICAS = 51L;
  public static final long ID_ENTE_VALIDADOR_TARJETA = 52L;
  public static final long ID_NODO_CLIENTE = 53L;
  public static final long ID_VALIDAR_POR_API_OS = 54L;
  /**
   * Unlike the other constants, this one has no ID_ prefix, so a search for ID_ names misses it.
   */
  public static final long TARJETA_ENTE_VALIDADOR = 55L;
  public static final long ID_POS_API_PM = 56L;
  public static final long ID_ENTE_VALIDADOR_API_PR = 59L;
  public static final long ID_GENERACION_PEDIDOS = 58L;
  public static final long ID_VALIDAR_POR_API_PM = 60L;
  public static final long ID_DESCUENTO_X_COBERTURA = 62L;
  public static final long ID_ENTE_VALIDADOR_NODO = 64L;
  public static final long ID_ENTE_VALIDADOR_PUESTO_VENTA = 69L;
  public static final long ID_CAJA_CLIENTE = 68L;
  public static final long ID_NODO_PLAN_OS_FORZAR_TX = 72L;
  public static final long ID_OS_PROVEEDOR_VALOR_COBRO_PROVEEDOR = 71L;
  /**
   * Extra code string carried by each relation type alongside the inherited fields; neither
   * toString nor getDescripcion uses it.
   */
  private String codigo;
  
  public String getCodigo()
  {
    return this.codigo;
  }
  
  public void setCodigo(String codigo)
  {
    this.codigo = codigo;
  }
  
  @Override
  public String toString()
  {
    return getNombre();
  }
  
  /**
   * Returns the name, so any code that reads the description gets the same text as toString.
   */
  @Override
  public String getDescripcion()
  {
    return getNombre();
  }
}
