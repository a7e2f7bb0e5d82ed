/*
 * Holds the configuration of a point of sale as an Entidad subtype: its type code, issuing centre,
 * addresses, devices, cash box, parent copy, warehouse and confirmation-security setting, plus two
 * transient runtime fields, a current address and a valid flag. getIdTipoEntidad reports the fixed
 * entity type 13. toString, getDescripcionLarga and getTipoPuesto build display text from these
 * fields. getTipoPuesto maps the one-letter codigoTipoPuesto to a label, and getDescripcionLarga
 * reuses that label next to the cash box.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.Set;

public class PuestoVenta extends Entidad {

	private static final long serialVersionUID = -2895027648008808330L;

	/**
	 * One-letter code that getTipoPuesto compares against the CAJA, VENTA, CONSULTA, TEMPORAL,
	 * MOBILE, UNICO and MULTIPLE constants below.
	 */
	private String codigoTipoPuesto;

	private CentroEmision centroEmision;

	/**
	 * Both sets start null; nothing in this class creates them, so callers must check for null
	 * before iterating.
	 */
	private Set<Address> address;

	private Set<Dispositivo> dispositivo;

	private String ipAddressInUse;

	private String perspectiva;
	
	// Caja asociada al puesto
	private CajaBase cajaBase;
	
	private Boolean puestoExclusivoCaja;

	private Boolean confirmarCobranza;
	
	private Boolean enviaDomicilio;
	
	private Boolean pideImporteAbonado;

	// Puesto del que este puesto es copia
	private PuestoVenta puestoVentaPadre;
	
	private boolean concomitante = false;
	
	private String tarea;

	private Deposito deposito;

	/**
	 * Meant to hold one of the SEG_ values below; since SEG_DEFAULT is null, an unset field and an
	 * explicit default choice are the same value.
	 */
	private Short seguridad;

	/* SEGURIDAD AL CONFIRMAR */

	//Si se quiere usar el configurado por defecto
	public static final Short SEG_DEFAULT = null;
	//Se usa el usuario logueado
	public static final Short SEG_USUARIO_LOGGEADO = Parametros.AccionAlConfirmar.USAR_USUARIO_LOGUEADO.getId();
	//Se pide usuario
	public static final Short SEG_PIDE_USUARIO = Parametros.AccionAlConfirmar.PEDIR_USUARIO.getId();
	//Se pide usuario y password del mismo
	public static final Short SEG_PIDE_USUARIO_Y_CLAVE = Parametros.AccionAlConfirmar.PEDIR_USUARIO_Y_CLAVE.getId();

	/**
	 * Transient, so Java serialization skips it; it is only set at runtime through
	 * setCurrentAddress.
	 */
	private transient Address currentAddress;

	/**
	 * Starts true for a newly constructed instance; if the object is restored by Java
	 * deserialization the initializer does not run and the field comes back false.
	 */
	private transient boolean valid = true;

	/**
	 * Codes matched with equals in getTipoPuesto, so the match is case-sensitive: "v" is not
	 * VENTA.
	 */
	public static String CAJA = "J";
	public static String VENTA = "V";
	public static String CONSULTA = "C";
	public static String TEMPORAL = "T";
	public static String MOBILE = "B";
	public static String UNICO = "U";
	public static String MULTIPLE = "M";
	/**
	 * Entity-type id returned by getIdTipoEntidad to tell this subtype apart from other Entidad
	 * kinds.
	 */
	public static final Long TIPO_ENTIDAD = new Long(13);

	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
	
	public CentroEmision getCentroEmision() {
		return centroEmision;
	}

	public void setCentroEmision(CentroEmision centroEmision) {
		this.centroEmision = centroEmision;
	}

	public String getCodigoTipoPuesto() {
		return codigoTipoPuesto;
	}

	public void setCodigoTipoPuesto(String codigoTipoPuesto) {
		this.codigoTipoPuesto = codigoTipoPuesto;
	}

	public Set<Address> getAddress() {
		return address;
	}

	public void setAddress(Set<Address> address) {
		this.address = address;
	}

	public Set<Dispositivo> getDispositivo() {
		return dispositivo;
	}

	public void setDispositivo(Set<Dispositivo> dispositivo) {
		this.dispositivo = dispositivo;
	}

	public String getIpAddressInUse() {
		return ipAddressInUse;
	}

	public void setIpAddressInUse(String ipAddressInUse) {
		this.ipAddressInUse = ipAddressInUse;
	}

	public String getPerspectiva() {
		return perspectiva;
	}

	public void setPerspectiva(String perspectiva) {
		this.perspectiva = perspectiva;
	}

	/**
	 * Gives "nombre - centro", plus " - Copia: " and the parent's name when a parent exists; a
	 * null centre leaves an empty segment, so a puesto named P1 with no centre prints "P1 - "
	 * rather than dropping the dash.
	 */
	public String toString() {

		String centroEmision = "";
		if (getCentroEmision() != null) {
			centroEmision = getCentroEmision().toString();
		}

		String copiaPuesto = "";
		if (getPuestoVentaPadre() != null) {
			copiaPuesto = "Copia: " + getPuestoVentaPadre().getNombre();
			
			// Returns early so the copy suffix is added only when puestoVentaPadre is set.
			return this.getNombre() + " - " + centroEmision + " - " + copiaPuesto;
		}
		
		return this.getNombre() + " - " + centroEmision;
	}

	public String getDescripcionLarga() {
		// For a puesto P1 of type "V" with cash box C1 this yields "P1 - VENTA - Caja: C1 ("
		// followed by the box type and ")"; without a cash box it is just "P1 - VENTA".
		return this.getNombre() + " - " + this.getTipoPuesto() + (this.getCaja() != null ? (" - Caja: " + this.getCaja().getNombre() + " (" + this.getCaja().getTipoCaja() + ")"):  "");
	}

	public void setCaja(CajaBase cajaBase) {
		this.cajaBase = cajaBase;
	}

	public CajaBase getCaja() {
		return cajaBase;
	}

	public String getTipoPuesto() {
		String codigo = this.getCodigoTipoPuesto(); 
		String retorno = "";
		// Null or empty codes give "SIN TIPO"; any other unmatched code, such as "X", falls
		// through to "TIPO NO DEFINIDO".
		if (codigo != null && !codigo.equals("")) {
			if (codigo.equals(CONSULTA)) {
				retorno = "CONSULTA";
			} else if (codigo.equals(TEMPORAL)) {
				retorno = "TEMPORAL";
			} else if (codigo.equals(VENTA)) {
				retorno = "VENTA";
			} else if (codigo.equals(CAJA)) {
				retorno = "CAJA";
			} else if (codigo.equals(UNICO)) {
				retorno = "UNICO (NO USAR)";
			} else if (codigo.equals(MULTIPLE)) {
				retorno = "MÚLTIPLE (NO USAR)";
			} else if (codigo.equals(MOBILE)) {
				retorno = "MOBILE";
			} else {
				retorno = "TIPO NO DEFINIDO";
			} 
		} else {
			retorno = "SIN TIPO";
		}
		return retorno;
	}

	public Boolean getPuestoExclusivoCaja() {
		return puestoExclusivoCaja;
	}

	public void setPuestoExclusivoCaja(Boolean puestoExclusivoCaja) {
		this.puestoExclusivoCaja = puestoExclusivoCaja;
	}

	public Boolean getConfirmarCobranza() {
		return confirmarCobranza;
	}

	public void setConfirmarCobranza(Boolean confirmarCobranza) {
		this.confirmarCobranza = confirmarCobranza;
	}

	public Boolean getEnviaDomicilio() {
		return enviaDomicilio;
	}
	
	public void setEnviaDomicilio(Boolean enviaDomicilio) {
		this.enviaDomicilio = enviaDomicilio;
	}

	public Boolean getPideImporteAbonado() {
		return pideImporteAbonado;
	}
	
	public void setPideImporteAbonado(Boolean pideImporteAbonado) {
		this.pideImporteAbonado = pideImporteAbonado;
	}

	// Devuelve el texto; dice NO si es 'null'
	public String getPideImporteAbonadoTexto() {
		return (this.pideImporteAbonado != null && this.pideImporteAbonado) ? "SI" : "NO";
	}

	public PuestoVenta getPuestoVentaPadre() {
		return puestoVentaPadre;
	}

	public void setPuestoVentaPadre(PuestoVenta puestoVentaPadre) {
		this.puestoVentaPadre = puestoVentaPadre;
	}

	/**
	 * Primitive flag, so it is false until set, never null, unlike the Boolean options above.
	 */
	public void setConcomitante(boolean concomitante)	{
		this.concomitante = concomitante;
	}

	public boolean isConcomitante()	{
		return concomitante;
	}

	/**
	 * @param currentAddress the currentAddress to set
	 */
	public void setCurrentAddress(Address currentAddress) {
		this.currentAddress = currentAddress;
	}

	/**
	 * @return the currentAddress
	 */
	public Address getCurrentAddress() {
		return currentAddress;
	}

	/**
	 * @param valid the valid to set
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}

	public Short getSeguridad() {
		return seguridad;
	}

	public void setSeguridad(Short seguridad) {
		this.seguridad = seguridad;
	}

	public Deposito getDeposito() {
		return deposito;
	}

	public void setDeposito(Deposito deposito) {
		this.deposito = deposito;
	}

	/**
	 * @return the tarea
	 */
	public String getTarea() {
		return tarea;
	}

	/**
	 * @param tarea the tarea to set
	 */
	public void setTarea(String tarea) {
		this.tarea = tarea;
	}

}
