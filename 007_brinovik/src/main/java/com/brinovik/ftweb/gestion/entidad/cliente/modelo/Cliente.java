/*
 * Holds a customer's personal, document, credit and delivery data as an EntidadComercial subclass,
 * mostly through plain getters and setters. Several derived readers work from stored fields:
 * getApellidoYNombres joins the names, getDocumentoSoloNumeros and getDocumentoLong reduce the
 * document, and getSeleccionTipoDocumento and getSeleccionTextoCtasCtes turn short codes into
 * labels. setDocumento raises the validoDocumento flag that ClienteThin exposes. initialize
 * extends the superclass's Hibernate loading to the deprecated clientesCuota set. Transient fields
 * such as cuentaSecundaria and errEnvioDomicilio hold per-instance state that Java serialization
 * drops.
 */
package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class Cliente extends EntidadComercial {
	
	private static final long serialVersionUID = -7015121057907737780L;
	private String nombresPropios;
	private String apellido;
	private Calendar fechaNacimiento;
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

	private Calendar fechaAlta;

	private String mail;
	private BigDecimal sueldo;
	private Nodo nodoDefault;

	private Profesion profesion;

	private Entidad entidadAgrupadora;
	
	private String envioDomicilio;
	
	/**
	 * Transient, so a Java-serialized copy gets null here; it is only set and read through its own
	 * accessors.
	 */
	private transient Cliente cuentaSecundaria;
	
	
	/**
	 * Maps stored envioDomicilio codes to named values; toString returns the code itself, so
	 * EnvioDomicilio.get(x.toString()) gives back x.
	 */
	public static enum EnvioDomicilio {
		NUNCA("0"), SIEMPRE("1"), PERMITE("2");
		
		private final String id;
		
		EnvioDomicilio(String id) {
			this.id = id;
		}
		
		public String toString() {
			return id;
		}

		/**
		 * Linear scan over values(); an unknown code, or null since equals(null) is false, throws
		 * IllegalArgumentException instead of returning null.
		 */
		public static EnvioDomicilio get(String id) {
			for (EnvioDomicilio ed : values())
				if (ed.toString().equals(id))
					return ed;
			throw new IllegalArgumentException("Id no válido para el enum Cliente.EnvioDomicilio");
		}
	}
	
	private transient boolean errEnvioDomicilio = Boolean.FALSE;
	/**
	 * Protected so ClienteThin can read and write it; setDocumento sets it, but nothing in this
	 * class clears it.
	 */
	protected transient boolean validoDocumento = Boolean.FALSE;

	private String observaciones;

	private Set<ClienteCuota> clientesCuota = new HashSet<ClienteCuota>();

	public String getNombresPropios() {
		return nombresPropios;
	}
	
	/**
	 * Joins as apellido, comma, nombresPropios: apellido A and nombresPropios B give "A, B". With
	 * one part missing only the other is returned, and with both null the result is the empty
	 * string.
	 */
	public String getApellidoYNombres() {
		if ((apellido != null) && (nombresPropios != null))
			return new StringBuilder(apellido).append(", ").append(nombresPropios).toString();
		else if (apellido != null)
			return apellido;
		else if (nombresPropios != null)
			return nombresPropios;
		else 
			return "";
	}

	public void setNombresPropios(String nombresPropios) {
		this.nombresPropios = nombresPropios;
	}

	public String getNombreCorto() {
		return super.getNombreCorto();
	}

	public void setNombreCorto(String nombreCorto) {
		super.setNombreCorto(nombreCorto);
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	public String getDocumento() {
		return documento;
	}

	
	/**
	 * Blank or null documents yield the empty string instead of null, so callers can test the
	 * result with isBlank without a null check.
	 */
	public String getDocumentoSoloNumeros() {
		if(StringUtils.isBlank(documento))
			return "";
		else
			return quitarCaracteresNoNumericos(documento);
	}

	/**
	 * Returns null when the digits-only form is blank; otherwise Long.valueOf parses it and throws
	 * NumberFormatException if it does not fit a long, e.g. more than 19 digits.
	 */
	public Long getDocumentoLong() {
		String documentoSoloNumeros = getDocumentoSoloNumeros();
		if(StringUtils.isBlank(documentoSoloNumeros))
			return null;
		else
			return Long.valueOf(documentoSoloNumeros);
	}
	
	/**
	 * Sets validoDocumento only when a non-null value differs from the current one: going from 123
	 * to 456 raises it, while setting 123 again or null leaves it as is.
	 */
	public void setDocumento(String documento) {
		if (documento != null && !documento.equals(this.documento))
			validoDocumento = Boolean.TRUE;
		this.documento = documento;
	}

	public String getEstadoCivil() {
		return estadoCivil;
	}

	public void setEstadoCivil(String estadoCivil) {
		this.estadoCivil = estadoCivil;
	}

	public Calendar getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(Calendar fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public Boolean getJubilado() {
		return jubilado;
	}

	public void setJubilado(Boolean jubilado) {
		this.jubilado = jubilado;
	}

	public BigDecimal getLimiteCredito() {
		return limiteCredito;
	}

	public void setLimiteCredito(BigDecimal limiteCredito) {
		this.limiteCredito = limiteCredito;
	}

	public BigDecimal getLimiteCreditoCuotas() {
		return limiteCreditoCuotas;
	}

	public void setLimiteCreditoCuotas(BigDecimal limiteCreditoCuotas) {
		this.limiteCreditoCuotas = limiteCreditoCuotas;
	}

	public Profesion getProfesion() {
		return profesion;
	}

	public void setProfesion(Profesion profesion) {
		this.profesion = profesion;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	/**
	 * Compares the trimmed code against seven abbreviations: " CI " gives CÉDULA, an unknown code
	 * gives SIN DEFINIR, and a null code gives null rather than SIN DEFINIR.
	 */
	public String getSeleccionTipoDocumento() {
		String id = getTipoDocumento();
		if(id == null)
			return null;
		else if( "DNI".equals(id.trim()))
			return "DNI";
		else if( "CI".equals(id.trim()))
			return "Cédula".toUpperCase();
		else if( "LE".equals(id.trim()))
			return "LIBRETA ENROLAMIENTO";
		else if( "LC".equals(id.trim()))
			return "Libreta Cívica".toUpperCase();
		else if( "PA".equals(id.trim()))
			return "PASAPORTE";
		else if( "DU".equals(id.trim()))
			return "DOCUMENTO UNICO";
		else if( "DN".equals(id.trim()))
			return "DOCUMENTO NACIONAL";
		else 
			return "SIN DEFINIR";
	}

	
	public static final Long TIPO_ENTIDAD = new Long(11);
	public static final String CLIENTE = "cliente";

	public final static String CONSUMIDOR_FINAL_CODIGO = "99999";
	public final static String DOCUMENTO_POR_DEFAULT = "1";
	
	public Cliente() {
		super();
	}

	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

	public String getCodigoCatEdificio() {
		return codigoCatEdificio;
	}

	public void setCodigoCatEdificio(String codigoCatEdificio) {
		this.codigoCatEdificio = codigoCatEdificio;
	}

	public String getCodigoFamilia() {
		return codigoFamilia;
	}

	public void setCodigoFamilia(String codigoFamilia) {
		this.codigoFamilia = codigoFamilia;
	}

	public String getCodigoTamDepto() {
		return codigoTamDepto;
	}	

	public void setCodigoTamDepto(String codigoTamDepto) {
		this.codigoTamDepto = codigoTamDepto;
	}

	public String getCodigoTipoCliente() {
		return codigoTipoCliente;
	}

	public void setCodigoTipoCliente(String codigoTipoCliente) {
		this.codigoTipoCliente = codigoTipoCliente;
	}

	
	/**
	 * Reads through the overridable getEntidadAgrupadora, so a ClienteThin answers from its thin
	 * field. Returns null when there is no agrupadora and throws a bare Exception when the value
	 * is some other Entidad subtype.
	 */
	public EntidadAgrupadora getEntidadAgrupadoraCasted()
		throws Exception
	{
		Entidad ea = getEntidadAgrupadora();
		if (ea instanceof EntidadAgrupadora) {
			return (EntidadAgrupadora) ea;
		}
		else {
			if (ea != null)
				throw new Exception();
		}
		return null;
	}
	
	public Entidad getEntidadAgrupadora() {
		return entidadAgrupadora;
	}

	public void setEntidadAgrupadora(Entidad entidadAgrupadora) {
		this.entidadAgrupadora = entidadAgrupadora;
	}

	
		
	public BigDecimal getSueldo() {
		return sueldo;
	}

	public void setSueldo(BigDecimal sueldo) {
		this.sueldo = sueldo;
	}

	public Calendar getFechaAlta() {
		return fechaAlta;
	}

	public void setFechaAlta(Calendar fechaAlta) {
		// A null argument is replaced by the current time, so this setter never stores null.
		if (fechaAlta == null)
			fechaAlta = Calendar.getInstance();	
		this.fechaAlta = fechaAlta;
	}

	public Nodo getNodoDefault() {
		return nodoDefault;
	}

	public void setNodoDefault(Nodo nodoDefault) {
		this.nodoDefault = nodoDefault;
	}

	
	
	@Deprecated
	Set<ClienteCuota> getClientesCuota() {
		return clientesCuota;
	}

	@Deprecated
	void setClientesCuota(Set<ClienteCuota> clientesCuota) {
		this.clientesCuota = clientesCuota;
	}

	/**
	 * Answers cliente for TarjetaCliente objects and defers to the superclass for any other
	 * object.
	 */
	public String getPropertyName(Object object) {
		if (object instanceof TarjetaCliente) 
			return "cliente";
		else
			return super.getPropertyName(object);
	}

	/**
	 * The superclass runs first; then Hibernate.initialize loads the deprecated clientesCuota
	 * collection so it can be read once the loading session is closed.
	 */
	public void initialize() throws HibernateException {
		super.initialize();
		Hibernate.initialize(getClientesCuota());
	}

	public String getEnvioDomicilio() {
		return envioDomicilio;
	}

	public void setEnvioDomicilio(String envioDomicilio) {
		this.envioDomicilio = envioDomicilio;
	}

	public void setCuentaSecundaria(Cliente cuentaSecundaria) {
		this.cuentaSecundaria = cuentaSecundaria;
	}

	public Cliente getCuentaSecundaria() {
		return cuentaSecundaria;
	}

	public String getTransferenciaSucursal() {
		return transferenciaSucursal;
	}

	/**
	 * Boxes the primitive flag; the setter unboxes its argument, so passing null to it throws
	 * NullPointerException.
	 */
	public Boolean isErrEnvioDomicilio() {
		return errEnvioDomicilio;
	}

	public void setErrEnvioDomicilio(Boolean err) {
		this.errEnvioDomicilio = err;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	/**
	 * Labels 0, 1 and 2 after trimming, the same ids EnvioDomicilio uses; null or any other id
	 * gives SIN DEFINIR.
	 */
	public String getSeleccionTextoCtasCtes(String id) {
		if(id == null)
			return "SIN DEFINIR";
		else if( "0".equals(id.trim()))
			return "NUNCA";
		else if( "1".equals(id.trim()))
			return "SIEMPRE";
		else if( "2".equals(id.trim()))
			return "PREGUNTA";
		else
			return "SIN DEFINIR";
	}

	/**
	 * Copies compraCtaCorriente from the first element of the getNodosPorEntidad iterator onto
	 * getNodoPorEntidad. Any exception, such as an empty collection or a null node, is caught and
	 * only printed to standard output, so callers never see a failure.
	 */
	public void setCompraCtaCorriente() {
		try {
			getNodoPorEntidad().setCompraCtaCorriente(getNodosPorEntidad().iterator().next().getCompraCtaCorriente());
		} catch (Exception e) {
			System.out.println("Error actualización campo Compra Cuenta Corriente");
		}
	}
	
}
