/*
 * Abstract base for invoice-type comprobantes built on Valor, keeping its lines in the inherited
 * item set and its number in the inherited codificacion. Customer identity data is resolved in a
 * fixed order. A document stored through setDocumentoInformadoArca, held in a lazily created
 * ComprobanteDatosExtra, wins first. Next comes a prototype dato adicional, and last the attached
 * entity. The selected address and phone are kept as id strings and resolved on demand against the
 * entity's lists. Two transient flags hold per-instance state that is not serialized.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.ia.wf.forms.ValidationException;
import com.ia.wf.services.CUtils;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.valores.IFactura;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

public abstract class Factura extends Valor implements IFactura {

	private static final long serialVersionUID = 7365334297335597963L;

	/**
	 * Views the inherited item set with ItemFactura elements; the cast is unchecked, so a wrong
	 * element type only fails when an element is read.
	 */
	public Set<ItemFactura> getItemsFactura() {
		return ((Set<ItemFactura>) getItemsValor());
	}

	public void setItemsFactura(Set<ItemFactura> itemsFactura) {
		setItemsValor(itemsFactura);
	}
	private String letraFactura;  
	private Long cantCopias;
	private EntidadThin centroEmision;
	private String idDireccion;
	private String idTelefono;

	private ComprobanteDatosExtra datosExtra; 
	

	/**
	 * numero is an alias of the inherited codificacion, so setting either one changes both.
	 */
	public String getNumero() {
		return super.getCodificacion();
	}
	public void setNumero(String _numero) {
		super.setCodificacion(_numero);
	}
	@Override
	public String getLetraFactura() {
		return letraFactura;
	}
	public void setLetraFactura(String tipo) {
		this.letraFactura =  tipo;
	}
	
	
	private String numero1;
	private String numero2;
	public String getNumero1() {
		return numero1;
	}
	public String getNumero2() {
		return numero2;
	}
	public void setNumero1(String numero1) {
		this.numero1 = numero1;
	}
	public void setNumero2(String numero2) {
		this.numero2 = numero2;
	}
	
	public Long getCantCopias() {
		return cantCopias;
	}
	public void setCantCopias(Long cantCopias) {
		this.cantCopias = cantCopias;
	}
	public EntidadThin getCentroEmision() {
		return centroEmision;
	}
	public void setCentroEmision(EntidadThin centroEmision) {
		this.centroEmision = centroEmision;
	}
	/**
	 * Package-private: only code in this package can choose the selected address.
	 */
	void setIdDireccion(String idDireccion) {
		this.idDireccion = idDireccion;
	}
	public String getIdDireccion() {
		return idDireccion;
	}
	/**
	 * Scans every address of the entity and compares each id's toString with the stored id, for
	 * example id 15 matches "15". It returns null when no id is stored or nothing matches. The
	 * entity must be an EntidadComercial for the cast to succeed.
	 */
	public Direccion getDireccionSeleccionada() {
		Direccion dir = null;
		for (Iterator iterator = ((EntidadComercial) this.getEntidadHeavy()).getDirecciones().iterator(); iterator.hasNext();) {
			dir = (Direccion) iterator.next();
			if (getIdDireccion() != null && dir.getId().toString().equals(getIdDireccion())) {
				return dir;
			}
		}
		return null;
	}
	void setIdTelefono(String idTelefono) {
		this.idTelefono = idTelefono;
	}
	public String getIdTelefono() {
		return idTelefono;
	}
	/**
	 * Same lookup as getDireccionSeleccionada, over the entity's phones and the stored phone id.
	 */
	public Telefono getTelefonoSeleccionado() {
		Telefono tel = null;
		for (Iterator iterator = ((EntidadComercial) this.getEntidadHeavy()).getTelefonos().iterator(); iterator.hasNext();) {
			tel = (Telefono) iterator.next();
			if (getIdTelefono() != null && tel.getId().toString().equals(getIdTelefono())) {
				return tel;
			}
		}
		return null;
	}
	/**
	 * The only rule checked is the invoice letter. When CUtils.noe is true for it, a
	 * ValidationException is thrown with the message carried in its cause; otherwise the method
	 * returns true.
	 */
	public boolean validate() throws ValidationException {		
		if (CUtils.noe(getLetraFactura())) {
			throw new ValidationException("", new Exception("Debe especificar la letra de la factura"));
		}
		return true;
	}
	/**
	 * nroComprobanteOrigen is an alias of the inherited numeroResumen.
	 */
	public String getNroComprobanteOrigen() {
		return getNumeroResumen();
	}
	
	public void setNroComprobanteOrigen(String nroComprobanteOrigen) {
		setNumeroResumen(nroComprobanteOrigen);
	}
	
    @Override
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		// The superclass copy runs first. Then three extra named properties are copied, and the
		// names of any property not copied are added to the same collection.
		Collection<String> notCopiedProperties = super.copyPropertiesFrom(source);		
		notCopiedProperties.addAll(copyPropertiesFrom(source, new String[]{"letraFactura", "situacionIVA", "usarDescuentoTotalPersistido"}));
		// Delivery data is copied only when the source is a Valor; other BasicNodo sources skip
		// this step.
		if (source instanceof Valor) {
			Valor sourceValor = (Valor) source;
			EnvioDomicilioHelper.copy(sourceValor, this);
		}
		return notCopiedProperties;
	}

	/**
	 * Adds each item's descuentoSinIva and skips nulls. Items of 10.00, null and 2.50 give 12.50,
	 * and an empty set gives ZERO. The item set must not be null.
	 */
	public BigDecimal getDescuentoSinIva(){
		BigDecimal suma = BigDecimal.ZERO;
    	for (ItemFactura ivf: this.getItemsFactura()) {
    		if(ivf.getDescuentoSinIva() != null) {
    			suma = suma.add(ivf.getDescuentoSinIva());
    		}
    	}
		return suma;
	}
	
	/**
	 * Transient, so it is not serialized and starts as false.
	 */
	private transient boolean concomitante = false;

	public boolean isConcomitante() {
		return concomitante;
	}

	public void setConcomitante(boolean concomitante) {
		this.concomitante = concomitante;
	}
	
	/**
	 * Returns a document only when the entity is of client type and has one; in every other case
	 * it returns null.
	 */
	protected String getDocumentoEntidadCliente() {
		if ((getEntidadHeavy() != null) && (getEntidadHeavy().isTipoEntidadCliente())) {
			Cliente cliente = ((Cliente) (getEntidadHeavy()));
			if (cliente.getDocumento() != null) {
				return cliente.getDocumento();
			}
		}
		return null;
	}
	
	/**
	 * Obtiene el número de documento del cliente para el comprobante. Usa primero el documento
	 * informado a ARCA, luego el dato adicional del prototipo y si no el número de la entidad comercial.
	 */
	public String getDocumentoCliente() {
		// Once an informed document exists there is no fallback. If it is a CUIT or anonymous,
		// getDocumentoClienteInformadoArca yields null and that null is returned, even when a
		// prototype document exists.
		if (hayDocumentoInformadoArca()) {
			return getDocumentoClienteInformadoArca();
		}

		final String customDoc = buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
		if (customDoc != null) {
			return customDoc;
		}

		return getDocumentoEntidadCliente();
	}

	/**
	 * Keeps only the digits, so "20-12345678-9" becomes "20123456789"; null stays null.
	 */
	public String getDocumentoClienteSoloNumeros() {
		return quitarCaracteresNoNumericos(this.getDocumentoCliente());
	}

	/**
	 * A null or blank digit string gives null. Digits beyond the Long range make Long.valueOf
	 * throw NumberFormatException.
	 */
	public Long getDocumentoClienteLong() {
		final String documentoClienteSoloNumeros = getDocumentoClienteSoloNumeros();
		if (StringUtils.isBlank(documentoClienteSoloNumeros)) {
			return null;
		}
		return Long.valueOf(documentoClienteSoloNumeros);
    }
	
	protected String quitarCaracteresNoNumericos(String textoConNumeros) {
		if (textoConNumeros == null) {
			return null;
		}
		// The regex removes every character outside ASCII 0-9, including spaces and letters.
		return (textoConNumeros).replaceAll("[^0-9]","");
	}

	/**
	 * A CUIT is returned only for an entity of entidad comercial type; any other entity gives
	 * null.
	 */
	protected String getCuitEntidadComercial() {
        if ((getEntidadHeavy() != null) && (getEntidadHeavy().isTipoEntidadEntidadComercial())) {
        	EntidadComercial ec = ((EntidadComercial) (getEntidadHeavy()));
            if (ec.getCuit() != null) {
                return ec.getCuit();
            }
        }
		return null;
	}	
	
	/**
	 * Obtiene el CUIT del cliente para el comprobante. Usa primero el documento informado a ARCA;
	 * si hay documento por prototipo no devuelve CUIT, y si no devuelve el CUIT de la entidad comercial.
	 */
    public String getCuitCliente() {
        // With an informed document, the CUIT comes only from it: a non-CUIT informed document
        // gives null, with no fallback to the entity.
        if (hayDocumentoInformadoArca()) {
			return getCuitClienteInformadoArca();
		}

		final String customDoc = buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
    	if (customDoc != null) {
			return null; // Con documento por prototipo no se informa CUIT.
		}

      	return getCuitEntidadComercial();
    }

    /**
     * Obtiene el nombre del cliente para el comprobante. Busca primero por prototipo
     * si no devuelve el nombre desde la entidad comercial.
     */
    public String getNombreCliente() {
        // Without a prototype name this falls back to getEntidad(), not getEntidadHeavy(), so an
        // entity must be set in that case.
        String customName = buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE);
        if (customName == null) {
            return getEntidad().getNombre();
        }
        return customName;
    }
	
	protected String getRazonSocialEntidadComercial() {
		if ((getEntidadHeavy() != null) && (getEntidadHeavy().isTipoEntidadEntidadComercial())) {
			EntidadComercial ec = ((EntidadComercial) (getEntidadHeavy()));
			if (ec.getRazonSocial() != null) {
				return ec.getRazonSocial();
			}
		}
		
		return null;
	}

	/**
	 * Transient and false by default. It is one of the names copied explicitly in
	 * copyPropertiesFrom, so the value carries over between invoices.
	 */
	private transient boolean usarDescuentoTotalPersistido = false;

	@Transient
	public boolean isUsarDescuentoTotalPersistido() {
		return usarDescuentoTotalPersistido;
	}

	public void setUsarDescuentoTotalPersistido(boolean usarDescuentoTotalPersistido) {
		this.usarDescuentoTotalPersistido = usarDescuentoTotalPersistido;
	}

	@Override
	public void setObservaciones(String observaciones) {
		super.setObservaciones(observaciones);
	}

	/**
	 * The only creation path for datosExtra; setDocumentoInformadoArca relies on it, so the holder
	 * exists before the document is stored.
	 */
	ComprobanteDatosExtra getOrCreateDatosExtra() {
		if (datosExtra == null) { datosExtra = new ComprobanteDatosExtra(); };
		return datosExtra;
	}

	/**
	 * May return null while no extra data has been stored.
	 */
	public ComprobanteDatosExtra getDatosExtra() {
		return datosExtra;
	}

	void setDatosExtra(ComprobanteDatosExtra datosExtra) {
		this.datosExtra = datosExtra;
	}

	@Override
	public DatosDocumentoArca getDatosDocumentoArcaInformado() {
		// Null when there is no holder yet, or when the holder has no document.
		return (datosExtra != null) ? datosExtra.getDatosDocumentoArca() : null;
	}

    public String getTipoDocumentoInformadoArca() {
		DatosDocumentoArca informado = getDatosDocumentoArcaInformado();
		return (informado != null) ? informado.getTipoDocumento() : null;
	}

	public Long getNumeroDocumentoInformadoArca() {
		DatosDocumentoArca informado = getDatosDocumentoArcaInformado();
		return (informado != null) ? informado.getNumeroDocumento() : null;
	}

	/**
	 * The presence of this data decides which source getDocumentoCliente and getCuitCliente use.
	 */
	protected boolean hayDocumentoInformadoArca() {
		if (getDatosDocumentoArcaInformado() != null) {
			return true;
		}
		return false;
	}

	protected String getDocumentoClienteInformadoArca() {
		DatosDocumentoArca informado = getDatosDocumentoArcaInformado();
		// A CUIT or an anonymous document is never reported as a plain document.
		if ((informado == null) || (informado.isCuit()) || (informado.isAnonimo())) {
			return null;
		}

		return numeroDocumentoComoString(informado);
	}

	protected String getCuitClienteInformadoArca() {
		DatosDocumentoArca informado = getDatosDocumentoArcaInformado();
		return (informado != null && informado.isCuit()) ? numeroDocumentoComoString(informado) : null;
	}

	private String numeroDocumentoComoString(DatosDocumentoArca informado) {
		Long numero = informado.getNumeroDocumento();
		// Decimal text of the number, for example 20123456789L gives "20123456789"; a null number
		// gives null.
		return (numero != null) ? String.valueOf(numero) : null;
	}

	/**
	 * Each call replaces any previously informed document with a new DatosDocumentoArca.
	 */
	public void setDocumentoInformadoArca(String tipoDocumento, Long numeroDocumento) {
		getOrCreateDatosExtra().setDatosDocumentoArca(new DatosDocumentoArca(tipoDocumento, numeroDocumento));
	}

 }
