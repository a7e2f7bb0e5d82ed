/*
 * Holds the tax and contact data of a commercial party: business name, CUIT, gross-income (IIBB)
 * status code, IVA status, withholding and perception agent flags with their dates, phones and
 * addresses. The two nested enums turn stored codes into labels and back, and the isIIBB... and
 * isResponsable... checks read the party's status through them or through the IVA object. Several
 * getters build text from the phones, addresses and per-node observations. setCuit and
 * setRazonSocial raise transient validation flags only when the value changes. initialize loads
 * lazy associations through Hibernate, and copyPropertiesFrom copies a fixed list of properties
 * after the superclass copies its own.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class EntidadComercial extends Entidad{
	
	private static final String EMAIL_REGEX = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
	
	/**
	 * The numeric values are the codes stored in situacionIngresosBrutos, not ordinals, and they
	 * have gaps (there is no 3), so every lookup goes through fromId.
	 */
	public enum SituacionIngresosBrutos {
		LOCAL(1,"Local"),
		CONVENIO_MULTILATERAL(2,"Convenio Multilateral"),
		NO_INSCRIPTO(4,"No Inscripto"),
		REGIMEN_SIMPLIFICADO(5,"Régimen Simplificado"),
		EXENTO(6,"Exento (sólo Salta)"),
		NO_ALCANZADO(7,"No Alcanzado (sólo Salta)"),
		INSCRIPTO_CONSTRUCCION(8,"Inscripto Construcción (sólo Salta)");
		
		private final int valor;
		private final String texto;
		
		private SituacionIngresosBrutos(int valor,String texto) {
			this.valor =valor;
			this.texto =texto;
		}
		
		public String getTexto() {
			return texto;
		}
		
		public int getValor() {
			return valor;
		}
		public String getValorToString() {
			return Integer.toString(valor);
		}
		
		/**
		 * A null code gives null, and an unknown code throws IllegalArgumentException. The Short
		 * is unboxed for the int comparison, so (short) 2 matches CONVENIO_MULTILATERAL. A stored
		 * 3 makes every isIIBB... check below throw.
		 */
		public static SituacionIngresosBrutos fromId(Short idSituacionIIBB) {			
			if (idSituacionIIBB==null) { return null; }
			
			for (SituacionIngresosBrutos situacionIIBB : SituacionIngresosBrutos.values()) {
				if (situacionIIBB.getValor()==idSituacionIIBB) {
					return situacionIIBB;
				}
			}
			throw new IllegalArgumentException("Valor no válido para el enum Situación Ingresos Brutos");
		}
		
		/**
		 * A null code maps to the empty string, but an unknown code still throws through fromId.
		 */
		public static String getTextoFrom(Short idSituacionIIBB) {
			
			SituacionIngresosBrutos situacionIIBBEnum = SituacionIngresosBrutos.fromId(idSituacionIIBB);
			
			if (situacionIIBBEnum==null) { return ""; }
			
			return situacionIIBBEnum.getTexto();
			
		}		 
		
	}
	
	
	/**
	 * Each constant carries a string id that toString returns, so the stored form is "0" to "3",
	 * not the constant name. get reverses that mapping and throws for any other id, including
	 * null.
	 */
	public enum TransferenciaSucursal{
		NOAPLICA("3"),
		NUNCA("0"),
		SIEMPRE("1"),
		PREGUNTA("2");
		
		private final String id;
		
		private TransferenciaSucursal(String id){
			this.id=id;
		}
		
		public String toString(){
			return this.id;
		}
		
		public static TransferenciaSucursal get(String id){
			for(TransferenciaSucursal transferencia : TransferenciaSucursal.values()){
				if(transferencia.toString().equals(id)) return transferencia;
			}
			throw new IllegalArgumentException("Id no válido para el enum Nodo.TranferenciaSucursal");
		}		
	}

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	

	private static final long serialVersionUID = 4555496163607984917L;
	
	public final static String ENTIDAD_COMERCIAL = "entidadComercial";

	public final static String RESPONSABLE_INSCRIPTO = "1";
	public final static String RESPONSABLE_NO_INSCRIPTO = "2";	
	public final static String CUIT_POR_DEFECTO = "20-11111111-2";
	
	public final static int JURISDICCION_SIZE = 3;
	
	private String razonSocial;
	
	protected String cuit;

	private String ingresosBrutos;

	/**
	 * Holds the SituacionIngresosBrutos code; null means no status was set.
	 */
	private Short situacionIngresosBrutos;

	private SituacionIVA objSituacionIVA;

	private String web;
	
	private Boolean agenteRetencionIIBB;
	
	private Boolean agenteRetencionIG;
	
	private Boolean agentePercepcionIIBB;
	
	private Calendar noRetIIBBVigencia;
	
	private Calendar noPercIIBB; 
	
	/**
	 * Decoded by JurisdiccionesIIBB.fromCodigo in getJurisdiccionesIIBB.
	 */
	private Integer codigoJurisdiccion; 	
	
	private Boolean agentePercepcionIG;

	private Calendar noRetIgVigencia;
		
	private BigDecimal noRetIgPorc;
	
	private String arbaUsuario; 
	
	private String arbaClave;
	
	private Calendar inicioDeActividades;
	
	/**
	 * Not persisted; setCuit sets it to TRUE whenever the CUIT actually changes.
	 */
	protected transient Boolean validoCuit;
	
	protected transient AlicuotasPercepcionIIBBParaJurisdicciones alicuotasPercepcionIIBBParaJurisdicciones;

	/**
	 * Starts TRUE and is raised again by setCuit and setRazonSocial whenever either value changes.
	 */
	protected transient Boolean validarRazonSocialYCuitConsFinal = Boolean.TRUE; 

	/**
	 * Only telefonos and direcciones are copied by copyPropertiesFrom and loaded by initialize;
	 * the eliminated and mutable sets are only reachable through their getters and setters.
	 */
	private Set<Telefono> telefonos = new HashSet<Telefono>();
	private Set<Direccion> direcciones = new HashSet<Direccion>();
	private Set<Telefono> telefonosEliminados = new HashSet<Telefono>();
	private Set<Direccion> direccionesEliminados = new HashSet<Direccion>();
	private String entreCalle;
	private Set<Telefono> telefonosMutable = new HashSet<Telefono>();
	private Set<Direccion> direccionesMutable = new HashSet<Direccion>();
	
	protected String transferenciaSucursal;
	
	
	@Deprecated
	private String nroAgenteRetencion;
	
	public Set<Telefono> getTelefonos() {
		return telefonos;
	}
	
	public String getTelefonosConcatenados(){
		return this.getTelefonosConcatenados(" / ");
	}
	
	/**
	 * The separator goes only between entries, so two phones give "A / B". With no phones the
	 * result is null, not an empty string.
	 */
	public String getTelefonosConcatenados(String separator){
		StringBuffer sb = new StringBuffer();
		for(Telefono tel : this.telefonos){
			if(sb.length()>0) sb.append(separator);
			sb.append(tel.toString());
		}
		return sb.length()>0?sb.toString():null;
	}
	/**
	 * Keeps only phones whose type id, as a short, is in tipos, and appends " (descripcion)" after
	 * each one. Returns null when nothing matches, and tipos must be non-null once any phone has a
	 * type.
	 */
	public String getTelefonosConTipoTelefonoConcatenados (String separator,List<Short> tipos){
		StringBuffer sb =new StringBuffer();
		for (Telefono tel : this.telefonos){
			if (tel.getTipoTelefono()!=null && tipos.contains(tel.getTipoTelefono().getId().shortValue())){
				if (sb.length()>0) sb.append(separator);
				sb.append(tel.toString() + " " + ((tel.getTipoTelefono()==null)?"":"(" + tel.getTipoTelefono().getDescripcion() + ")"));
			}
		}
		return (sb.length()>0)?sb.toString():null;
	}
	
	/**
	 * The contains check depends on Telefono's equals and hashCode. Unlike addDireccion, this does
	 * not set a back-reference on the phone.
	 */
	public void addTelefono(Telefono telefono){
		if(!this.telefonos.contains(telefono)){
			this.telefonos.add(telefono);
		}
	}
	
	public void removeTelefono(Telefono telefono){
		this.telefonos.remove(telefono);
	}
	
	
	public Set<Direccion> getDirecciones() {
		return direcciones;
	}
	
	/**
	 * Every non-null observation is followed by "\n", so a non-empty result ends in a newline.
	 * With no nodes or no observations it returns "".
	 */
	public String getObservacionesCliente() {
		StringBuilder observacion = new StringBuilder();
	
		if (this.getNodosPorEntidad()!=null && !this.getNodosPorEntidad().isEmpty() ) {
			for (NodoPorEntidad nxe : this.getNodosPorEntidad()) {				
				if (nxe.getObservacion() != null) {
						observacion  = observacion.append(nxe.getObservacion());
						observacion = observacion.append("\n");							
				}
			}
		} 		
		return observacion.toString();		
	}
	
	public String getObservacionesCliente1raLinea() {
		return getObservacionesCliente(1);
	}
	
	public String getObservacionesCliente2daLinea() {
		return getObservacionesCliente(2);
	}

	public String getObservacionesCliente3raLinea() {
		return getObservacionesCliente(3);
	}
	
	public String getObservacionesCliente4taLinea() {
		return getObservacionesCliente(4);		
	}
	
	public String getObservacionesCliente5taLinea() {
		return getObservacionesCliente(5);
	}
	
	/**
	 * Returns the observation of the nroLinea-th entry, counting from 1, in the collection's
	 * iteration order. With 3 entries, 2 gives the second entry's text and 4 gives "". A null
	 * observation at that position also gives "".
	 */
	private String getObservacionesCliente(Integer nroLinea) {								
		if (this.getNodosPorEntidad()!=null && !this.getNodosPorEntidad().isEmpty() &&  nroLinea <= this.getNodosPorEntidad().size() ) {
			int actual = 1;
			for (NodoPorEntidad nxe : this.getNodosPorEntidad()) {
				if (actual == nroLinea) {
					if (nxe.getObservacion() != null) {
						return nxe.getObservacion().toString();
					}
				}
				actual++;
			}
			return "";
		} else {
			return "";
		}
	}
	
	public void setDirecciones(Set<Direccion> direcciones) {
		this.direcciones = direcciones;
	}
	
	public void setTelefonos(Set<Telefono> telefonos) {
		this.telefonos = telefonos;
	}
	
	/**
	 * Sets the address's back-reference to this entity before adding it, and only when the address
	 * is not already present.
	 */
	public void addDireccion(Direccion direccion){
		if(!this.direcciones.contains(direccion)){
			direccion.setEntidadComercial(this);
			this.direcciones.add(direccion);
		}
	}
	
	public void removeDireccion(Direccion direccion){
		this.direcciones.remove(direccion);
	}
	
	public SituacionIVA getObjSituacionIVA() {
		return objSituacionIVA;
	}

	public void setObjSituacionIVA(SituacionIVA _objSituacionIVA) {
		objSituacionIVA = _objSituacionIVA;
	}

	public String getIngresosBrutos() {
		return ingresosBrutos;
	}
	
	public void setIngresosBrutos(String _ingresosBrutos) {
		ingresosBrutos = _ingresosBrutos;
	}
	
	public Short getSituacionIngresosBrutos() {
		return situacionIngresosBrutos;
	}
	
	/**
	 * Delegates to fromId, so a null code gives null and an unknown code throws.
	 */
	public SituacionIngresosBrutos getSituacionIngresosBrutosEnum() {
		return SituacionIngresosBrutos.fromId( this.getSituacionIngresosBrutos() ); 
	}
		
	public void setSituacionIngresosBrutos(Short situacionIIBB) {		
		situacionIngresosBrutos = situacionIIBB;		
	}
	
	public String getSituacionIngresosBrutosNombre() {
		return SituacionIngresosBrutos.getTextoFrom(this.situacionIngresosBrutos);
	}
	
	/**
	 * Gives "" for null and the decimal code otherwise, so 5 gives "5".
	 */
	public String getSituacionIngresosBrutosAsString() {
		String valorSituacionIIBB = "";
		if (situacionIngresosBrutos!=null) valorSituacionIIBB = Integer.toString(situacionIngresosBrutos);
		return valorSituacionIIBB;
	}
	
	/**
	 * Short.valueOf throws NumberFormatException for null, "" or non-numeric text, so the ""
	 * returned by the getter for a null code does not convert back.
	 */
	public void setSituacionIngresosBrutosAsString(String situacionIIBB) {		
		situacionIngresosBrutos = Short.valueOf(situacionIIBB);		
	}
	
	public String getCuit() {
		return cuit; 
	}
	
	/**
	 * Transforma el CUIT al formato 00-00000000-0 con guiones.
	 */
	public String getCuitFormatoConGuiones() {
		// Works on the digits only, and blank input returns the stored value. Digits "30712345671"
		// become "30-71234567-1": the first two digits, then the middle, then the last digit. Four
		// digits "1234" give "12-3-4". Fewer than four digits return the stored value unchanged.
		String cuitOnlyDigits = getCuitSoloNumeros(); 
		
		if (StringUtils.isBlank(cuitOnlyDigits)) { return this.cuit; }
		
		String firstPart = (cuitOnlyDigits.length()>=4) ? cuitOnlyDigits.substring(0, 2) : null;
		String secondPart = (cuitOnlyDigits.length()>=4) ? cuitOnlyDigits.substring(2, cuitOnlyDigits.length()-1) : null;
		String thirdPart = (cuitOnlyDigits.length()>=4) ? String.valueOf( cuitOnlyDigits.charAt( cuitOnlyDigits.length()-1 ) ) : null;
		
		if (firstPart != null && secondPart != null && thirdPart != null) {   
			StringBuffer sb = new StringBuffer();
			return sb.append(firstPart).append('-').append(secondPart).append('-').append(thirdPart).toString();
		}
		
		return this.cuit;		
	}
	
	/**
	 * A null or blank CUIT gives ""; otherwise every non-digit character is removed.
	 */
	public String getCuitSoloNumeros() {
		if ( StringUtils.isBlank(this.cuit) ) { return ""; }
		
		return quitarCaracteresNoNumericos(cuit);
	}

	protected String quitarCaracteresNoNumericos(String textoConNumeros) {
		return textoConNumeros.replaceAll("[^0-9]", "");		
	}
	
	/**
	 * Compares the digit-only forms, so "20-12345678-9" and "20123456789" count as the same. It
	 * returns false when nodo is null or either CUIT is blank.
	 */
	public boolean tieneMismoCuit(Nodo nodo) {
		if (nodo==null) { return false; }		
		if ( StringUtils.isBlank(nodo.getCuitSoloNumeros()) ) { return false; }
		
		if ( StringUtils.isBlank(this.getCuitSoloNumeros()) ) { return false; }
		
		return nodo.getCuitSoloNumeros().equals( this.getCuitSoloNumeros() );	
	}
	
	/**
	 * Returns null for a blank CUIT. A digit string above Long.MAX_VALUE makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public Long getCuitLong() {
		
		String cuitSoloNumeros = this.getCuitSoloNumeros();
		
		if (StringUtils.isBlank(cuitSoloNumeros)) { return null; }
		
		return Long.valueOf(cuitSoloNumeros);
		
	}
	
	/**
	 * The null-safe comparison must run before the assignment because it needs the old value.
	 * Setting the same CUIT again leaves both flags as they are.
	 */
	public void setCuit(String _cuit) {
		if (!StringUtils.equals(_cuit,this.cuit)) {
			this.validoCuit = Boolean.TRUE;
			this.setValidarRazonSocialYCuitConsFinal (Boolean.TRUE);
		}
		cuit = _cuit;
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	/**
	 * A changed name raises only the validation flag, not validoCuit.
	 */
	public void setRazonSocial(String _razonSocial) {
		if (!StringUtils.equals(_razonSocial, this.razonSocial)) {
			this.setValidarRazonSocialYCuitConsFinal (Boolean.TRUE);
		}
		razonSocial = _razonSocial;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String _web) {
		web = _web;
	}
	
	/**
	 * Calls super first, then loads the addresses, phones and IVA status only when they are still
	 * uninitialized. This has to run while a Hibernate session is open.
	 */
	public void initialize() throws HibernateException {
		super.initialize();
		
		if (!Hibernate.isInitialized(this.getDirecciones())) {
			Hibernate.initialize(this.getDirecciones());
		}
		
		if (!Hibernate.isInitialized(this.getTelefonos())) {
			Hibernate.initialize(this.getTelefonos());
		}
		
		if (!Hibernate.isInitialized(this.getObjSituacionIVA())) {
			Hibernate.initialize(this.getObjSituacionIVA());
		}
					
	}
	
	/**
	 * Phones and addresses are linked under the ENTIDAD_COMERCIAL property name; any other object
	 * gets the superclass answer.
	 */
	public String getPropertyName (Object object) {
		
		if (object instanceof Direccion || object instanceof Telefono ) {
			return ENTIDAD_COMERCIAL;
		} else {
			return super.getPropertyName(object);
		}
		 
	}

	public Boolean getAgenteRetencionIG() {
		return agenteRetencionIG;
	}

	public void setAgenteRetencionIG(Boolean agenteRetencionIG) {
		this.agenteRetencionIG = agenteRetencionIG;
	}

	public Boolean getAgenteRetencionIIBB() {
		return agenteRetencionIIBB;
	}

	public void setAgenteRetencionIIBB(Boolean agenteRetencionIIBB) {
		this.agenteRetencionIIBB = agenteRetencionIIBB;
	}
	
	public BigDecimal getNoRetIgPorc() {
		return noRetIgPorc;
	}

	public void setNoRetIgPorc(BigDecimal noRetIgPorc) {
		this.noRetIgPorc = noRetIgPorc;
	}

    public Calendar getNoRetIgVigencia() {
		return noRetIgVigencia;
	}

	public void setNoRetIgVigencia(Calendar noRetIgVigencia) {
		this.noRetIgVigencia = noRetIgVigencia;
	}

	@Deprecated
	public String getNroAgenteRetencion() {
		return nroAgenteRetencion;
	}

	@Deprecated
	public void setNroAgenteRetencion(String nroAgenteRetencion) {
		this.nroAgenteRetencion = nroAgenteRetencion;
	}

	public Calendar getInicioDeActividades() {
		return inicioDeActividades;
	}
	
	public void setInicioDeActividades(Calendar inicioDeActividades) {
		this.inicioDeActividades = inicioDeActividades;
	}
	
	public void setArbaUsuario(String arbaUsuario) {
		this.arbaUsuario = arbaUsuario;
	}

	public String getArbaUsuario() {
		return arbaUsuario;
	}

	public void setArbaClave(String arbaClave) {
		this.arbaClave = arbaClave;
	}

	public String getArbaClave() {
		return arbaClave;
	}

	public void setAgentePercepcionIIBB(Boolean agentePercepcionIIBB) {
		this.agentePercepcionIIBB = agentePercepcionIIBB;
	}

	public Boolean getAgentePercepcionIIBB() {
		return agentePercepcionIIBB;
	}

	public Calendar getNoRetIIBBVigencia() {
		return noRetIIBBVigencia;
	}

	public void setNoRetIIBBVigencia(Calendar noRetIIBBVigencia) {
		this.noRetIIBBVigencia = noRetIIBBVigencia;
	}

	public void setAgentePercepcionIG(Boolean agentePercepcionIG) {
		this.agentePercepcionIG = agentePercepcionIG;
	}

	public Boolean getAgentePercepcionIG() {
		return agentePercepcionIG;
	}
	
	/**
	 * Copies in the direction this to target, because the target pulls the values through its own
	 * copyPropertiesFrom.
	 */
	public void copyTo(EntidadComercial target) {		
		target.copyPropertiesFrom(this);
	}
	
	/**
	 * The superclass copies its own properties first, and its returned collection is discarded;
	 * only the result for the names listed here is returned. Fields not listed here, such as
	 * noPercIIBB, transferenciaSucursal and the eliminated and mutable sets, are not copied.
	 */
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		
		super.copyPropertiesFrom(source);
		
		return copyPropertiesFrom(source,
	                                    "razonSocial",
	                                    "cuit",
	                                    "ingresosBrutos",
	                                    "objSituacionIVA",
	                                    "web",
	                                    "agenteRetencionIIBB",
	                                    "agenteRetencionIG",
	                                    "agentePercepcionIIBB",
	                                    "noRetIIBBVigencia",
	                                    "agentePercepcionIG",                                    
	                                    "arbaUsuario",
	                                    "arbaClave",
	                                    "noRetIgVigencia",
	                                    "noRetIgPorc",
	                                    "telefonos",
	                                    "direcciones",                                    
	                                    "inicioDeActividades",
	                                    "situacionIngresosBrutos",
	                                    "codigoJurisdiccion");
		
	}

	public String getTransferenciaSucursal() {
		//Siempre devuelve NOAPLICA, sin importar el valor guardado
		return TransferenciaSucursal.NOAPLICA.toString();
	}
	
	public void setTransferenciaSucursal(String transferenciaSucursal) {
		this.transferenciaSucursal = transferenciaSucursal;
	}
	
	/**
	 * With the getter shown, this resolves to NOAPLICA. The null and empty check, and the get
	 * lookup, apply to whatever getTransferenciaSucursal returns.
	 */
	public TransferenciaSucursal getTransferenciaSucursalEnum(){
		if(this.getTransferenciaSucursal() == null || this.getTransferenciaSucursal().isEmpty()) return  TransferenciaSucursal.NOAPLICA;
		return TransferenciaSucursal.get(this.getTransferenciaSucursal());
	}

	public Boolean getValidoCuit() {
		return this.validoCuit;
	}

	public void setValidoCuit(Boolean b) {
		this.validoCuit = b;		
	}

	/**
	 * Creates a default instance on first access and caches it. Because the field is transient, a
	 * new instance is created again after deserialization.
	 */
	public AlicuotasPercepcionIIBBParaJurisdicciones getAlicuotasPercepcionIIBBParaJurisdicciones() {
		if (this.alicuotasPercepcionIIBBParaJurisdicciones==null) {
			this.alicuotasPercepcionIIBBParaJurisdicciones = new AlicuotasPercepcionIIBBParaJurisdicciones();
		}
		return this.alicuotasPercepcionIIBBParaJurisdicciones;
	}

	public Set<Telefono> getTelefonosMutable() {
		return this.telefonosMutable;
	}

	public void setTelefonosMutable(Set<Telefono> telefonosMutable) {
		this.telefonosMutable = telefonosMutable;
	}
	
	public Set<Direccion> getDireccionesMutable() {
		return this.direccionesMutable;
	}

	public void setDireccionesMutable(Set<Direccion> direccionesMutable) {
		this.direccionesMutable = direccionesMutable;
	}

	/**
	 * Returns the entreCalle of the first address, in the set's iteration order, that has a
	 * non-blank value. If direcciones is null or no address has one, it returns "".
	 */
	public String getEntreCalle() {
		String entreCalle = "";		
		if(direcciones != null && direcciones.size() >= 1){			
			for(Direccion dir : direcciones){
				if(StringUtils.isNotBlank(dir.getEntreCalle())){
					entreCalle = dir.getEntreCalle().toString();
					break;
				}
			}
		}
		return entreCalle;
	}

	public void setEntreCalle(String entreCalle) {
		this.entreCalle = entreCalle;
	}

	public Set<Telefono> getTelefonosEliminados() {
		return telefonosEliminados;
	}

	public void setTelefonosEliminados(Set<Telefono> telefonosEliminados) {
		this.telefonosEliminados = telefonosEliminados;
	}

	public Set<Direccion> getDireccionesEliminados() {
		return direccionesEliminados;
	}

	public void setDireccionesEliminados(Set<Direccion> direccionesEliminados) {
		this.direccionesEliminados = direccionesEliminados;
	}

	public Calendar getNoPercIIBB() {
		return noPercIIBB;
	}

	public void setNoPercIIBB(Calendar noPercIIBB) {
		this.noPercIIBB = noPercIIBB;
	}

	public Integer getCodigoJurisdiccion() {
		return codigoJurisdiccion;
	}

	public void setCodigoJurisdiccion(Integer codigoJurisdiccion) {
		this.codigoJurisdiccion = codigoJurisdiccion;
	}

	/**
	 * A null entity gives an immutable empty list; otherwise the call is delegated to the instance
	 * method.
	 */
	public static List<Integer> obtenerJurisdicciones(EntidadComercial ec) {
		if (ec == null) {
			return Collections.emptyList();
		}
		return ec.obtenerJurisdicciones();
	}
	
		
	public JurisdiccionesIIBB getJurisdiccionesIIBB() {
		return JurisdiccionesIIBB.fromCodigo(getCodigoJurisdiccion());
	}
	
	/**
	 * An empty decode gives an empty list. A party that is not under convenio multilateral gets a
	 * one-element list with the first jurisdiction, and a convenio multilateral party gets all of
	 * them. The lists from Collections cannot be modified.
	 */
	public List<Integer> obtenerJurisdicciones() {
		JurisdiccionesIIBB jurisdicciones = getJurisdiccionesIIBB();
		
		if (jurisdicciones.isEmpty()) {
			return Collections.emptyList();
		}
		 	
		if (!isIIBBConvenioMultilateral()) {
			return Collections.singletonList(jurisdicciones.primero());
		}
		return jurisdicciones.toLista();
	}

	public Boolean getValidarRazonSocialYCuitConsFinal() {
		return validarRazonSocialYCuitConsFinal;
	}

	public void setValidarRazonSocialYCuitConsFinal(Boolean validarRazonSocialYCuitConsFinal) {
		this.validarRazonSocialYCuitConsFinal = validarRazonSocialYCuitConsFinal;
	}
	
	/**
	 * Null or empty input returns false before the pattern is tried.
	 */
	public boolean isValidEmail(String email) {
		
		if (email == null || email.isEmpty()) {
			return false;
		}
		
		return EMAIL_PATTERN.matcher(email).matches();		
	}
	
	
	public boolean isIIBBLocal() {		
		return SituacionIngresosBrutos.LOCAL.equals( this.getSituacionIngresosBrutosEnum() );
	}
	
	public boolean isIIBBConvenioMultilateral() {
		return SituacionIngresosBrutos.CONVENIO_MULTILATERAL.equals( this.getSituacionIngresosBrutosEnum() );
	}
	
	public boolean isIIBBRegimenSimplificado() {
		return SituacionIngresosBrutos.REGIMEN_SIMPLIFICADO.equals( this.getSituacionIngresosBrutosEnum() );
	}
	
	public boolean isIIBBNoInscripto() {
		return SituacionIngresosBrutos.NO_INSCRIPTO.equals( this.getSituacionIngresosBrutosEnum() );
	}
	
	/**
	 * This is only the negation of NO_INSCRIPTO, so a null status, EXENTO or NO_ALCANZADO all
	 * count as inscripto.
	 */
	public boolean isIIBBInscripto() {
		return !isIIBBNoInscripto();
	}
	
	public boolean isIIBBExento() {
		return SituacionIngresosBrutos.EXENTO.equals( this.getSituacionIngresosBrutosEnum() );
	}
	
	public boolean isIIBBNoAlcanzado() {
		return SituacionIngresosBrutos.NO_ALCANZADO.equals( this.getSituacionIngresosBrutosEnum() );
	}
	
	public boolean isIIBBInscriptoConstruccion() {
		return SituacionIngresosBrutos.INSCRIPTO_CONSTRUCCION.equals( this.getSituacionIngresosBrutosEnum() );
	}
	
	/**
	 * This check and the next two require objSituacionIVA to be set, while isConsumidorFinal
	 * returns false when it is null.
	 */
	public boolean isResponsableInscripto() {
		return SituacionIVA.ID_RESPONSABLE_INSCRIPTO.equals(this.getObjSituacionIVA().getId());
	}
	
	public boolean isResponsableNoInscripto() {
		return SituacionIVA.ID_RESPONSABLE_NO_INSCRIPTO.equals(this.getObjSituacionIVA().getId());
	}
	
	public boolean isMonotributista() {
		return SituacionIVA.ID_MONOTRIBUTISTA.equals(this.getObjSituacionIVA().getId());
	}

	public boolean isConsumidorFinal() {
		if (this.getObjSituacionIVA() != null && SituacionIVA.ID_CONSUMIDOR_FINAL.equals(this.getObjSituacionIVA().getId())) {
			return true;
		} 
		return false;
	}

}
