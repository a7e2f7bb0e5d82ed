/*
 * Models a service provider as a commercial entity whose service kind is kept as a nullable Short
 * code. The nested TipoServicio enum resolves codes through a map built once at class load. The UI
 * accessors convert the code to and from its decimal text, with SIN_DEFINIR (0) as the fallback.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Servicio
  extends EntidadComercial
{
  private static final long serialVersionUID = -3810430816592560243L;
  
  public static enum TipoServicio
  {
    SIN_DEFINIR(0, "Sin definir"),  INVESTIGACION_Y_SEGURIDAD(1, "Investigación y Seguridad"),  LIMPIEZA_DE_INMUEBLES(2, "Limpieza Inmuebles"),  RECOLECCION_RESIDUOS_DOMICILIARIOS(3, "Recolección Residuos Domiciliarios");
    
    private final Short id;
    private final String descripcion;
    private static final Map<Short, TipoServicio> lookup = new HashMap<>();
    
    /**
     * Enum constants exist before this static block runs, so the map holds every constant before
     * any lookup; for example, key 3 maps to RECOLECCION_RESIDUOS_DOMICILIARIOS.
     */
    static
    {
      for (TipoServicio t : EnumSet.allOf(TipoServicio.class)) {
        lookup.put(t.getId(), t);
      }
    }
    
    private TipoServicio(int id, String descripcion)
    {
      this.id = Short.valueOf((short)id);
      this.descripcion = descripcion;
    }
    
    public Short getId()
    {
      return this.id;
    }
    
    public String getDescripcion()
    {
      return this.descripcion;
    }
    
    /**
     * Null maps to SIN_DEFINIR and a known id such as 2 maps to LIMPIEZA_DE_INMUEBLES, while any
     * other id such as 7 throws IllegalArgumentException.
     */
    public static Servicio.TipoServicio getById(Short id)
    {
      if (id == null) {
        return SIN_DEFINIR;
      }
      TipoServicio t = valueOf(id);
      if (t != null) {
        return t;
      }
      throw new IllegalArgumentException("TipoServicio id inválido: " + id);
    }
    
    /**
     * Overloads the compiler-generated valueOf(String) by parameter type and returns null for an
     * unknown id, which getById turns into an exception.
     */
    private static TipoServicio valueOf(Short id)
    {
      return lookup.get(id);
    }
    
    /**
     * Each of these predicates compares against one constant, so a null argument gives false.
     */
    public static boolean isSinDefinir(TipoServicio tipoServicio)
    {
      return SIN_DEFINIR.equals(tipoServicio);
    }
    
    public static boolean isInvestigacionYSeguridad(TipoServicio tipoServicio)
    {
      return INVESTIGACION_Y_SEGURIDAD.equals(tipoServicio);
    }
    
    public static boolean isLimpiezaDeInmuebles(TipoServicio tipoServicio)
    {
      return LIMPIEZA_DE_INMUEBLES.equals(tipoServicio);
    }
    
    public static boolean isRecoleccionResiduosDomiciliarios(TipoServicio tipoServicio)
    {
      return RECOLECCION_RESIDUOS_DOMICILIARIOS.equals(tipoServicio);
    }
  }
  
  public static final Long TIPO_ENTIDAD = TipoEntidad.ID_SERVICIOS;
  private Short tipoServicio;
  
  @Override
  public Long getIdTipoEntidad()
  {
    return TIPO_ENTIDAD;
  }
  
  public Short getTipoServicio()
  {
    return this.tipoServicio;
  }
  
  public void setTipoServicio(Short tipoServicio)
  {
    this.tipoServicio = tipoServicio;
  }
  
  /**
   * When the code is unset, this getter writes SIN_DEFINIR's id into the entity before returning.
   * A first call therefore returns "0" and leaves tipoServicio at 0.
   */
  public String getTipoServicioUI()
  {
    if (getTipoServicio() != null) {
      return getTipoServicio().toString();
    }
    setTipoServicio(TipoServicio.SIN_DEFINIR.getId());
    return getTipoServicio().toString();
  }
  
  /**
   * This is ignored when the given text is null. Non-numeric text throws
   * NumberFormatException.
   */
  public void setTipoServicioUI(String tipoServicio)
  {
    // The text is stored without checking it against TipoServicio, so "9" is accepted here and
    // only getById would later reject it.
    if (tipoServicio != null) {
      setTipoServicio(Short.valueOf(tipoServicio));
    }
  }
}
