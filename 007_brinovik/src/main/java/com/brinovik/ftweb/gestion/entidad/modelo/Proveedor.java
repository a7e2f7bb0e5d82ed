/*
 * Models a supplier as a commercial entity with its own entity-type id, node factory and supplier
 * attributes. The supplier kind is stored as a nullable Short code. The nested TipoProveedor enum
 * converts that code to and from option strings and enum constants. The isTipoProveedor predicates
 * read the code through getTipoProveedorEnum, which treats an unset code as DROGUERIA.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.ia.wf.forms.ValidationException;

public class Proveedor
  extends EntidadComercial
{
  private static final long serialVersionUID = -1066580487760165231L;
  private String letraHabitual;
  private Long prioridad;
  private String sentencia;
  private Boolean pagoPorResumen;
  private Short tipoProveedor;
  
  /**
   * Each constant pairs a short id from 1 to 3 with a display description, and its option string
   * is just the id in decimal, so DISTRIBUIDOR has option "3".
   */
  public static enum TipoProveedor
  {
    DROGUERIA(1, "Drogueria"),  LABORATORIO(2, "Laboratorio"),  DISTRIBUIDOR(3, "Distribuidor");
    
    private final short id;
    private final String descripcion;
    
    private TipoProveedor(int _id, String _descripcion)
    {
      this.id = ((short)_id);
      this.descripcion = _descripcion;
    }
    
    public String getOpcion()
    {
      return Integer.toString(this.id);
    }
    
    public short getId()
    {
      return this.id;
    }
    
    public String getDescripcion()
    {
      return this.descripcion;
    }
    
    /**
     * Matches the text exactly against each option, so "2" yields 2 while "02" or " 2" throws
     * IllegalArgumentException; null passes through as null.
     */
    public static Short getValorFromOpcion(String opcion)
    {
      if (opcion == null) {
        return null;
      }
      for (TipoProveedor opcionActual : values()) {
        if (opcionActual.getOpcion().equals(opcion)) {
          return Short.valueOf(opcionActual.getId());
        }
      }
      throw new IllegalArgumentException("Opción " + opcion + " no válida para el enum Proveedor.TipoProveedor");
    }
    
    /**
     * Null yields null, and any other value goes through get, so 1 gives "1" and an undefined code
     * such as 9 throws IllegalArgumentException.
     */
    public static String getOpcionFromValor(Short valor)
    {
      if (valor == null) {
        return null;
      }
      return get(valor.shortValue()).getOpcion();
    }
    
    public static TipoProveedor get(short valor)
    {
      for (TipoProveedor valorActual : values()) {
        if (valorActual.getId() == valor) {
          return valorActual;
        }
      }
      throw new IllegalArgumentException("Valor " + valor + " no válido para el enum Proveedor.TipoProveedor");
    }
  }
  
  public String getLetraHabitual()
  {
    return this.letraHabitual;
  }
  
  public void setLetraHabitual(String letraHabitual)
  {
    this.letraHabitual = letraHabitual;
  }
  
  public static final Long ID_MONROE_AMERICANA = Long.valueOf(67164L);
  public static final Long TIPO_ENTIDAD = Long.valueOf(2L);
  
  @Override
  public Long getIdTipoEntidad()
  {
    return TIPO_ENTIDAD;
  }
  
  /**
   * Adds no checks of its own, so validation is entirely the inherited one.
   */
  @Override
  public boolean validate()
    throws ValidationException
  {
    return super.validate();
  }
  
  public Boolean getPagoPorResumen()
  {
    return this.pagoPorResumen;
  }
  
  public void setPagoPorResumen(Boolean pagoPorResumen)
  {
    this.pagoPorResumen = pagoPorResumen;
  }
  
  public Long getPrioridad()
  {
    return this.prioridad;
  }
  
  public void setPrioridad(Long prioridad)
  {
    this.prioridad = prioridad;
  }
  
  public String getSentencia()
  {
    return this.sentencia;
  }
  
  public void setSentencia(String sentencia)
  {
    this.sentencia = sentencia;
  }
  
  /**
   * Returns a new NodoPorProveedor on each call.
   */
  @Override
  public NodoPorEntidad getNewNodoPorEntidad()
  {
    return new NodoPorProveedor();
  }
  
  public Short getTipoProveedor()
  {
    return this.tipoProveedor;
  }
  
  public void setTipoProveedor(Short tipoProveedor)
  {
    this.tipoProveedor = tipoProveedor;
  }
  
  /**
   * An unset code defaults to DROGUERIA, so a new supplier reports isTipoProveedorDROGUERIA() as
   * true. A stored code outside 1 to 3 makes this method and the three predicates below throw
   * IllegalArgumentException.
   */
  public TipoProveedor getTipoProveedorEnum()
  {
    if (getTipoProveedor() == null) {
      return TipoProveedor.DROGUERIA;
    }
    return TipoProveedor.get(getTipoProveedor().shortValue());
  }
  
  public boolean isTipoProveedorDROGUERIA()
  {
    return TipoProveedor.DROGUERIA.equals(getTipoProveedorEnum());
  }
  
  public boolean isTipoProveedorLABORATORIO()
  {
    return TipoProveedor.LABORATORIO.equals(getTipoProveedorEnum());
  }
  
  public boolean isTipoProveedorDISTRIBUIDOR()
  {
    return TipoProveedor.DISTRIBUIDOR.equals(getTipoProveedorEnum());
  }
}
