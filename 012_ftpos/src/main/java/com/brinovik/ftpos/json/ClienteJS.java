/*
 * Converts a Cliente model into JSON form, building on EntidadComercialJS for the shared
 * commercial-entity data. The superclass constructor receives the model together with its phones,
 * addresses, node links, relations and groups, and then EntidadHelper runs on the model before the
 * personal fields are read. Scalar fields are copied as they are and calendar fields become
 * formatted strings. Related objects become a node id string, a nested TipoJS or a nested
 * EntidadComercialJS.
 */
package com.brinovik.ftpos.json;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.domain.gestion.EntidadHelper;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.util.Util;

import java.math.BigDecimal;

public class ClienteJS extends EntidadComercialJS {

  private String apellido;
  private String nombresPropios;
  private String fechaNacimiento;
  private String sexo;
  private Boolean jubilado;
  private String tipoDocumento;
  private String documento;
  private String estadoCivil;
  private BigDecimal limiteCredito;
  private BigDecimal limiteCreditoCuotas;
  private String codigoCatEdificio;
  private String codigoTamDepto;
  private String codigoTipoCliente;
  private String codigoFamilia;
  private String fechaAlta;
  private String mail;
  private BigDecimal sueldo;
  private String envioDomicilio;
  private String idNodoDefault;
  private TipoJS profesion;
  /**
   * Nested commercial entity that groups this client; it stays null when the model has none.
   */
  private EntidadComercialJS entidadAgrupadora;

	/**
	 * Leaves every field, including the inherited ones, null; of the constructors shown, only the
	 * public one fills them.
	 */
	protected ClienteJS() {      
	}

	public ClienteJS(Cliente modelo) {
	  // There is no null guard. The collection getters are evaluated as arguments to super, so
	  // modelo must be non-null, or construction fails with a NullPointerException before any
	  // field is set.
	  super(modelo, modelo.getTelefonosMutable(), modelo.getDireccionesMutable(), modelo.getNodosPorEntidadMutable(),
        modelo.getEntidadRelacionesMutable(), modelo.getGruposEntidad());
	  	  
	  // This call runs before apellido and nombresPropios are read, so those two fields reflect
	  // the model after the helper has worked on it; moving the reads above this call could change
	  // what they hold.
	  EntidadHelper.dividirNombreEnNombresPropiosYApellido(modelo);
	  
	  this.apellido = modelo.getApellido();
	  this.nombresPropios = modelo.getNombresPropios();
    // fechaNacimiento and fechaAlta are turned into strings with the same DateUtils method BasicJS
    // uses for its audit dates, while limiteCredito, limiteCreditoCuotas and sueldo stay
    // BigDecimal.
    this.fechaNacimiento = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getFechaNacimiento());
    this.sexo = modelo.getSexo();
    this.jubilado = modelo.getJubilado();
    this.tipoDocumento = modelo.getTipoDocumento();
    this.documento = modelo.getDocumento();
    this.estadoCivil = modelo.getEstadoCivil();
    this.limiteCredito = modelo.getLimiteCredito();
    this.limiteCreditoCuotas = modelo.getLimiteCreditoCuotas();
    this.codigoCatEdificio = modelo.getCodigoCatEdificio();
    this.codigoTamDepto = modelo.getCodigoTamDepto();
    this.codigoTipoCliente = modelo.getCodigoTipoCliente();
    this.codigoFamilia = modelo.getCodigoFamilia();
    this.fechaAlta = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getFechaAlta());
    this.mail = modelo.getMail();    
    this.sueldo = modelo.getSueldo();
    this.envioDomicilio = modelo.getEnvioDomicilio();
    
    // Only the default node's id is exported, not the node itself, and a client without a default
    // node leaves idNodoDefault null.
    if(modelo.getNodoDefault() != null) {
      this.idNodoDefault = Util.longToString(modelo.getNodoDefault().getId());
    }
    if (modelo.getProfesion() != null) {
      // profesion becomes a TipoJS only when set, so a missing one stays null instead of becoming
      // an empty object.
      this.profesion = new TipoJS(modelo.getProfesion());
    }
    // The grouping entity is wrapped with the single-argument EntidadComercialJS constructor
    // rather than the one used in the super call, so no collections are passed to it explicitly.
    if (modelo.getEntidadAgrupadora() != null) {
      this.entidadAgrupadora = new EntidadComercialJS(modelo.getEntidadAgrupadora());
    }

	}

  public String getApellido() {
    return this.apellido;
  }

  public String getNombresPropios() {
    return this.nombresPropios;
  }

  public String getFechaNacimiento() {
    return this.fechaNacimiento;
  }

  public String getSexo() {
    return this.sexo;
  }

  public Boolean getJubilado() {
    return this.jubilado;
  }

  public String getTipoDocumento() {
    return this.tipoDocumento;
  }

  public String getDocumento() {
    return this.documento;
  }

  public String getEstadoCivil() {
    return this.estadoCivil;
  }

  public BigDecimal getLimiteCredito() {
    return this.limiteCredito;
  }

  public BigDecimal getLimiteCreditoCuotas() {
    return this.limiteCreditoCuotas;
  }

  public String getCodigoCatEdificio() {
    return this.codigoCatEdificio;
  }

  public String getCodigoTamDepto() {
    return this.codigoTamDepto;
  }

  public String getCodigoTipoCliente() {
    return this.codigoTipoCliente;
  }

  public String getCodigoFamilia() {
    return this.codigoFamilia;
  }

  public String getFechaAlta() {
    return this.fechaAlta;
  }

  public String getMail() {
    return this.mail;
  }

  public BigDecimal getSueldo() {
    return this.sueldo;
  }
  
  public String getEnvioDomicilio() {
    return this.envioDomicilio;
  }

  public String getIdNodoDefault() {
    return idNodoDefault;
  }

  public TipoJS getProfesion() {
    return this.profesion;
  }  

  public EntidadComercialJS getEntidadAgrupadora() {
    return this.entidadAgrupadora;
  }
  
  /**
   * Setters are protected, as in the other JSON classes here, so only subclasses or this package
   * can overwrite values after construction.
   */
  protected void setApellido(String apellido) {
    this.apellido = apellido;
  }
  
  protected void setNombresPropios(String nombresPropios) {
    this.nombresPropios = nombresPropios;
  }
  
  protected void setFechaNacimiento(String fechaNacimiento) {
    this.fechaNacimiento = fechaNacimiento;
  }
  
  protected void setSexo(String sexo) {
    this.sexo = sexo;
  }
  
  protected void setJubilado(Boolean jubilado) {
    this.jubilado = jubilado;
  }
  
  protected void setTipoDocumento(String tipoDocumento) {
    this.tipoDocumento = tipoDocumento;
  }
  
  protected void setDocumento(String documento) {
    this.documento = documento;
  }
  
  protected void setEstadoCivil(String estadoCivil) {
    this.estadoCivil = estadoCivil;
  }
  
  protected void setLimiteCredito(BigDecimal limiteCredito) {
    this.limiteCredito = limiteCredito;
  }
  
  protected void setLimiteCreditoCuotas(BigDecimal limiteCreditoCuotas) {
    this.limiteCreditoCuotas = limiteCreditoCuotas;
  }
  
  protected void setCodigoCatEdificio(String codigoCatEdificio) {
    this.codigoCatEdificio = codigoCatEdificio;
  }
  
  protected void setCodigoTamDepto(String codigoTamDepto) {
    this.codigoTamDepto = codigoTamDepto;
  }
  
  protected void setCodigoTipoCliente(String codigoTipoCliente) {
    this.codigoTipoCliente = codigoTipoCliente;
  }
  
  protected void setCodigoFamilia(String codigoFamilia) {
    this.codigoFamilia = codigoFamilia;
  }
  
  protected void setFechaAlta(String fechaAlta) {
    this.fechaAlta = fechaAlta;
  }
  
  protected void setMail(String mail) {
    this.mail = mail;
  }
  
  protected void setSueldo(BigDecimal sueldo) {
    this.sueldo = sueldo;
  }
  
  protected void setEnvioDomicilio(String envioDomicilio) {
    this.envioDomicilio = envioDomicilio;
  }

  protected void setIdNodoDefault(String idNodoDefault) {
    this.idNodoDefault = idNodoDefault;
  }
  
  protected void setProfesion(TipoJS profesion) {
    this.profesion = profesion;
  }

  protected void setEntidadAgrupadora(EntidadComercialJS entidadAgrupadora) {
    this.entidadAgrupadora = entidadAgrupadora;
  }

}
