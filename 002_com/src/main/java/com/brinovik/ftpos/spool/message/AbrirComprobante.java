package com.brinovik.ftpos.spool.message;

import com.brinovik.ftpos.spool.task.SpoolController;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class AbrirComprobante {
	/**
	 * Registered under SpoolController's logger name, so the debug lines below appear in that
	 * category.
	 */
	private transient Logger logger = Logger.getLogger(SpoolController.class);
	
	private String tipoSalida;
	private String letraDocumento;
	private String cantidadCopias;
	private String tipoFormulario;
	/**
	 * Unlike the String fields, this is a primitive and reads 0 until set.
	 */
	private int nodoIVA;
	private String responsabilidadIVA;
	private String razonSocial;
	private String razonSocialLinea2;
	private String tipoDocumento;
	private String nroCUIT;
	private String codigoInterno;
	private String bienesUso;
	private String domicilio;
	private String domicilioLinea2;
	private String domicilioLinea3;
	private String numeroRemito;
	private String numeroRemitoLinea2;
	private String preparaDNFHFar;
	private String domicilioFiscal;
	private String telefono;
	private String mensajeErrorImpresion;
	private boolean cuitValido;
	private String msjErrorAperturaComprobante;
	private String[] msjAperturaComprobante;
	private String entidadAgrupadora;
	private String entreCalle;
	
	
	
	/**
	 * @return the tipoSalida
	 */
	public String getTipoSalida() {
		return tipoSalida;
	}


	/**
	 * @param tipoSalida the tipoSalida to set
	 */
	public void setTipoSalida(String tipoSalida) {
		this.tipoSalida = tipoSalida;
	}


	/**
	 * @return the letraDocumento
	 */
	public String getLetraDocumento() {
		return letraDocumento;
	}


	/**
	 * @param letraDocumento the letraDocumento to set
	 */
	public void setLetraDocumento(String letraDocumento) {
		this.letraDocumento = letraDocumento;
	}


	/**
	 * @return the cantidadCopias
	 */
	public String getCantidadCopias() {
		return cantidadCopias;
	}


	/**
	 * @param cantidadCopias the cantidadCopias to set
	 */
	public void setCantidadCopias(String cantidadCopias) {
		this.cantidadCopias = cantidadCopias;
	}


	/**
	 * @return the tipoFormulario
	 */
	public String getTipoFormulario() {
		return tipoFormulario;
	}


	/**
	 * @param tipoFormulario the tipoFormulario to set
	 */
	public void setTipoFormulario(String tipoFormulario) {
		this.tipoFormulario = tipoFormulario;
	}


	/**
	 * @return the nodoIVA
	 */
	public int getNodoIVA() {
		return nodoIVA;
	}


	/**
	 * @param nodoIVA the nodoIVA to set
	 */
	public void setNodoIVA(int nodoIVA) {
		this.nodoIVA = nodoIVA;
	}


	/**
	 * @return the responsabilidadIVA
	 */
	public String getResponsabilidadIVA() {
		return responsabilidadIVA;
	}


	/**
	 * @param responsabilidadIVA the responsabilidadIVA to set
	 */
	public void setResponsabilidadIVA(String responsabilidadIVA) {
		this.responsabilidadIVA = responsabilidadIVA;
	}


	/**
	 * @return the razonSocial
	 */
	public String getRazonSocial() {
		return razonSocial;
	}


	/**
	 * @param razonSocial the razonSocial to set
	 */
	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}


	/**
	 * @return the razonSocialLinea2
	 */
	public String getRazonSocialLinea2() {
		return razonSocialLinea2;
	}


	/**
	 * @param razonSocialLinea2 the razonSocialLinea2 to set
	 */
	public void setRazonSocialLinea2(String razonSocialLinea2) {
		this.razonSocialLinea2 = razonSocialLinea2;
	}


	/**
	 * @return the tipoDocumento
	 */
	public String getTipoDocumento() {
		return tipoDocumento;
	}


	/**
	 * @param tipoDocumento the tipoDocumento to set
	 */
	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}


	/**
	 * @return the nroCUIT
	 */
	public String getNroCUIT() {
		return nroCUIT;
	}


	/**
	 * @param nroCUIT the nroCUIT to set
	 */
	public void setNroCUIT(String nroCUIT) {
		this.nroCUIT = nroCUIT;
	}


	/**
	 * @return the codigoInterno
	 */
	public String getCodigoInterno() {
		return codigoInterno;
	}


	/**
	 * @param codigoInterno the codigoInterno to set
	 */
	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}


	/**
	 * @return the bienesUso
	 */
	public String getBienesUso() {
		return bienesUso;
	}


	/**
	 * @param bienesUso the bienesUso to set
	 */
	public void setBienesUso(String bienesUso) {
		this.bienesUso = bienesUso;
	}


	/**
	 * @return the domicilio
	 */
	public String getDomicilio() {
		return domicilio;
	}


	/**
	 * @param domicilio the domicilio to set
	 */
	public void setDomicilio(String domicilio) {
		this.domicilio = domicilio;
	}


	/**
	 * @return the domicilioLinea2
	 */
	public String getDomicilioLinea2() {
		return domicilioLinea2;
	}


	/**
	 * @param domicilioLinea2 the domicilioLinea2 to set
	 */
	public void setDomicilioLinea2(String domicilioLinea2) {
		this.domicilioLinea2 = domicilioLinea2;
	}


	/**
	 * @return the domicilioLinea3
	 */
	public String getDomicilioLinea3() {
		return domicilioLinea3;
	}


	/**
	 * @param domicilioLinea3 the domicilioLinea3 to set
	 */
	public void setDomicilioLinea3(String domicilioLinea3) {
		this.domicilioLinea3 = domicilioLinea3;
	}


	/**
	 * @return the numeroRemito
	 */
	public String getNumeroRemito() {
		// Null reads as "s/r", so this getter never returns null. An empty string is returned as
		// it is.
		if (this.numeroRemito == null) {
			return "s/r";
		}
		return numeroRemito;
	}


	/**
	 * @param numeroRemito the numeroRemito to set
	 */
	public void setNumeroRemito(String numeroRemito) {
		this.numeroRemito = numeroRemito;
	}


	/**
	 * @return the numeroRemitoLinea2
	 */
	public String getNumeroRemitoLinea2() {
		return numeroRemitoLinea2;
	}


	/**
	 * @param numeroRemitoLinea2 the numeroRemitoLinea2 to set
	 */
	public void setNumeroRemitoLinea2(String numeroRemitoLinea2) {
		this.numeroRemitoLinea2 = numeroRemitoLinea2;
	}


	/**
	 * @return the preparaDNFHFar
	 */
	public String getPreparaDNFHFar() {
		return preparaDNFHFar;
	}


	/**
	 * @param preparaDNFHFar the preparaDNFHFar to set
	 */
	public void setPreparaDNFHFar(String preparaDNFHFar) {
		this.preparaDNFHFar = preparaDNFHFar;
	}


	/**
	 * @return the domicilioFiscal
	 */
	public String getDomicilioFiscal() {
		return domicilioFiscal;
	}


	/**
	 * @param domicilioFiscal the domicilioFiscal to set
	 */
	public void setDomicilioFiscal(String domicilioFiscal) {
		this.domicilioFiscal = domicilioFiscal;
	}


	/**
	 * @param direccion the direccion from which the domicilioFiscal is built
	 */
	public void setDomicilioFiscal(Direccion direccion) {
		// Joins calle, numero, localidad and province name with single spaces, each part trimmed
		// and blank parts skipped. Example: calle " Mitre ", numero "120", localidad "Rosario"
		// gives "Mitre 120 Rosario", plus the province name when one is set. A null direccion
		// gives "".
		StringBuilder domicilio = new StringBuilder();
		try {
			if (direccion != null) {
				if(StringUtils.isNotBlank(direccion.getCalle())){
					domicilio = domicilio.append(direccion.getCalle().trim());
					// The test is a case-insensitive substring match on the street text. Calle
					// "Mitre 120" with numero "120" stays "Mitre 120", and numero "12" is skipped
					// there as well.
					if(StringUtils.isNotBlank(direccion.getNumero()) && !StringUtils.containsIgnoreCase(domicilio.toString(), direccion.getNumero().trim())){
						domicilio = domicilio.append(" ");
						domicilio = domicilio.append(direccion.getNumero().trim());
					}
				}
				
				// Localidad is left out only when it equals the whole text built so far, ignoring
				// case. When calle is blank the text is still empty here, so the result starts
				// with a space, e.g. " Rosario".
				if(StringUtils.isNotBlank(direccion.getLocalidad()) && !StringUtils.equalsIgnoreCase(domicilio.toString(), direccion.getLocalidad().trim())){
					domicilio = domicilio.append(" ");
					domicilio = domicilio.append(direccion.getLocalidad().trim());
				}
				
				// Compares against the whole accumulated text, not against the localidad alone. A
				// province with a null nombre throws here; the catch below absorbs it and keeps
				// the text built up to that point.
				if(direccion.getProvincia() != null && !StringUtils.equalsIgnoreCase(domicilio.toString(), direccion.getProvincia().getNombre().trim())){
					domicilio = domicilio.append(" ");
					domicilio = domicilio.append(direccion.getProvincia().getNombre().trim());
				}
				
			}
		} catch (Exception e) {
			// Any exception is swallowed after going to stdout and the debug log, and the partial
			// text is still stored below.
			System.out.println(e.getMessage());
			logger.debug("Error al obtener el Domicilio Fiscal "+e.getMessage());
		}
		// Runs on every path, so after this overload the field is never null.
		this.domicilioFiscal = domicilio.toString();
		
	}


	/**
	 * @param telefonos the telefonos from which the telefono is taken
	 */
	public void setTelefono(Set<Telefono> telefonos) {
		// Uses only the first element the set's iterator returns; for an unordered set, which
		// phone that is is not fixed. An empty set gives "Sin teléfono". A null set throws on
		// isEmpty.
		this.telefono = "";
		if (!telefonos.isEmpty()) {
			Telefono telefono = telefonos.iterator().next();
			this.setTelefono(telefono );
		}
		if (telefonos.isEmpty()) {
			this.telefono = "Sin teléfono";
			// The customer is named in this log only if razonSocial was set before this call.
			logger.debug("El cliente" + (this.getRazonSocial() != null ? " "+this.getRazonSocial() : "") + " NO tiene configurado un Teléfono."); 
		}
	}
	
	/**
	 * @param telephone the telephone from which the telefono is built
	 */
	public void setTelefono(Telefono telephone) {
		// Appends tipo, discado, prefijo, interno and numero in that order. Each part is trimmed
		// and followed by one space, and null parts are skipped. Example: discado "0341", numero
		// "4401234" gives "0341 4401234 ", with the trailing space. A null telefono leaves "".
		this.telefono = "";
		if (telephone != null) {
			this.telefono = this.telefono + (telephone.getTipoTelefono() == null ? "" : (telephone.getTipoTelefono().toString() + " "));
			this.telefono = this.telefono + (telephone.getDiscado() == null ? "" : (telephone.getDiscado().trim() + " "));
			this.telefono = this.telefono + (telephone.getPrefijo() == null ? "" : (telephone.getPrefijo().trim() + " "));
			this.telefono = this.telefono + (telephone.getInterno() == null ? "" : (telephone.getInterno().trim() + " "));
			this.telefono = this.telefono + (telephone.getNumero() == null ? "" : (telephone.getNumero().trim() + " "));
		}
	}


	/**
	 * @return the telefono
	 */
	public String getTelefono() {
		return telefono;
	}


	/**
	 * @param telefono the telefono to set
	 */
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}


	/**
	 * @return the mensajeErrorImpresion
	 */
	public String getMensajeErrorImpresion() {
		// Null reads as "", so callers can concatenate without a check.
		return mensajeErrorImpresion == null ? "" : mensajeErrorImpresion;
	}


	/**
	 * @param mensajeErrorImpresion the mensajeErrorImpresion to set
	 */
	public void setMensajeErrorImpresion(String mensajeErrorImpresion) {
		this.mensajeErrorImpresion = mensajeErrorImpresion;
	}


	/**
	 * @return the cuitValido
	 */
	public boolean getCuitValido() {
		// False until set, since the field is a primitive boolean.
		return cuitValido;
	}


	/**
	 * @param cuitValido the cuitValido to set
	 */
	public void setCuitValido(boolean cuitValido) {
		this.cuitValido = cuitValido;
	}


	/**
	 * @return the msjErrorAperturaComprobante
	 */
	public String getMsjErrorAperturaComprobante() {
		// Null reads as "".
		return msjErrorAperturaComprobante == null ? "" : msjErrorAperturaComprobante;
	}


	/**
	 * @param msjErrorAperturaComprobante the msjErrorAperturaComprobante to set
	 */
	public void setMsjErrorAperturaComprobante(String msjErrorAperturaComprobante) {
		this.msjErrorAperturaComprobante = msjErrorAperturaComprobante;
	}


	/**
	 * @return the msjAperturaComprobante
	 */
	public String[] getMsjAperturaComprobante() {
		// Returns the stored array itself; changes the caller makes to its elements are seen by
		// this object.
		return msjAperturaComprobante;
	}


	/**
	 * @param campos the msjAperturaComprobante to set
	 */
	public void setMsjAperturaComprobante(String[] campos) {
		// Stores the caller's array without copying it.
		this.msjAperturaComprobante = campos;
	}


	/**
	 * @return the entidadAgrupadora
	 */
	public String getEntidadAgrupadora() {
		// Null reads as "".
		return this.entidadAgrupadora == null ? "" : this.entidadAgrupadora;
	}


	/**
	 * @param entidadAgrupadora the entidadAgrupadora to set
	 */
	public void setEntidadAgrupadora(String entidadAgrupadora) {
		this.entidadAgrupadora = entidadAgrupadora;
	}


	/**
	 * @return the entreCalle
	 */
	public String getEntreCalle() {
		return entreCalle;
	}


	/**
	 * @param entreCalle the entreCalle to set
	 */
	public void setEntreCalle(String entreCalle) {
		this.entreCalle = entreCalle;
	}
	
	
}
