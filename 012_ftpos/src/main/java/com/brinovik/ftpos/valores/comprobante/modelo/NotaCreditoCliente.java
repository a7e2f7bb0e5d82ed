/*
 * A client credit note that resolves the client's name, tax id, document and address. Each lookup
 * checks this note's own additional data first, then the linked comprobante's, and only then falls
 * back to the entity. A custom value at either level changes the result: the name, document and
 * address return the custom value, while the razón social and CUIT return null so the two are
 * never mixed. For the CUIT and the document, a document reported through the Arca path takes
 * priority over everything else.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

public class NotaCreditoCliente extends Anulador {

	private static final long serialVersionUID = -6451541930887238140L;
	
	/**
	 * These are fixed Long identifiers that this class never reads. Each one is built with new
	 * Long, which creates a distinct object, so compare them with equals, not ==.
	 */
	public static final Long DESC_PDA = new Long(1284L);
	public static final Long DESC_PDA_ITEM = new Long(1285L);
	public static final Long DESC_PDA_ITEM_ADIC_AFI = new Long(1286L);
	public static final Long DESC_PDA_ITEM_ENT_AGRUP = new Long(1287L);
	public static final Long DESC_PDA_ITEM_GRAL = new Long(1288L);
	public static final Long DESC_PDA_FP_EFE = new Long(1279L);
	public static final Long DESC_PDA_FP_CHE = new Long(1280L);
	public static final Long DESC_PDA_FP_CTE = new Long(1282L);
	public static final Long DESC_PDA_FP_TAR = new Long(1281L);
	public static final Long DESC_PDA_FP_OTR = new Long(1283L);
	public static final Long  DESC_PDA_ITEMS_COS1 = new Long(1289L);
	public static final Long  DESC_PDA_ITEMS_COS2 = new Long(1290L);
	public static final Long RECARGO_FP_EFE = new Long(1291L);
	public static final Long RECARGO_FP_CHE = new Long(1292L);
	public static final Long RECARGO_FP_CTE = new Long(1294L);
	public static final Long RECARGO_FP_TAR = new Long(1293L);
	public static final Long RECARGO_FP_OTR = new Long(1295L);
	
	/**
	 * Also built with new Long, so compare these with equals.
	 */
	public static final Long IVA_10_5 =  new Long(187L);
	public static final Long TOTAL_BRUTO_GRAV_IVA_21 =  new Long(188L);
	public static final Long TOTAL_BRUTO_GRAV_IVA_10_5 =  new Long(189L);
	public static final Long TOTAL_BRUTO_NO_GRAV =  new Long(190L);
	public static final Long IVA_21 =  new Long(186L);	
	public static final Long TOTAL_NOTA_CREDITO =  new Long(86L);
	public static final Long IMPORTE_GRAVADO =  new Long(363L);
	public static final Long IMPORTE_EXENTO =  new Long(364L);
	public static final Long TIPO_VALOR =  new Long(173L);	

	
	public void setCliente(Cliente _cliente) {
		this.setEntidad(_cliente);
	}

	@Override
	public String getNombreCliente() {
		// Lookup order: this note's additional data, then the comprobante's, then the entity's
		// name. getEntidad() must therefore be non-null when no custom name exists.
		String customName = buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE);
		if (customName == null) {
			if (getComprobante() != null) {
				customName = getComprobante().buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE);
			}
		}
		if (customName != null) {
			return customName;
		}
		return this.getEntidad().getNombre();
	}

	@Deprecated
	private String getApellidoYNombreCliente() {
		String nombre = "";

		if (getEntidadHeavy() != null) {
			if (getEntidadHeavy().isTipoEntidadCliente()) {
				Cliente cliente = (Cliente) this.getEntidadHeavy();
				if (cliente.getApellido() != null)
					nombre = cliente.getApellido();
				if (cliente.getNombre() != null) {
					if ((nombre.compareToIgnoreCase(cliente.getNombre().toString())) != 0) {
						if (!nombre.isEmpty()) {
							nombre = nombre + " ";
						}
						nombre = nombre + cliente.getNombre();
					}
				}
			}
		}
		return nombre;
	}

	/**
	 * Returns null when a custom name exists at either level. For example, if only the comprobante
	 * has NOMBRE_CLIENTE set, the result is null rather than the entity's razón social.
	 */
	public String getRazonSocialCliente() {
		String customName = buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE);
		if (customName == null) {
			if (getComprobante() != null) {
				customName = getComprobante().buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE);
			}
		}
		if (customName != null) {
			return null;
		}
		return getRazonSocialEntidadComercial();
	}

	@Override
	public String getCuitCliente() {
		// An Arca-reported document takes priority over any custom or entity value.
		if (hayDocumentoInformadoArca()) {
			return getCuitClienteInformadoArca();
		}
		String customDoc = buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
		if (customDoc == null) {
			if (getComprobante() != null) {
				customDoc = getComprobante().buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
			}
		}
		// A custom document suppresses the CUIT and returns null instead of the entity's CUIT.
		if (customDoc != null) {
			return null;
		}
		return getCuitEntidadComercial();
	}

	@Override
	public String getDocumentoCliente() {
		if (hayDocumentoInformadoArca()) {
			return getDocumentoClienteInformadoArca();
		}
		String customDoc = buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
		if (customDoc == null) {
			if (getComprobante() != null) {
				customDoc = getComprobante().buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
			}
		}
		// Unlike getCuitCliente, a custom document is returned as it is.
		if (customDoc != null) {
			return customDoc;
		}
		return getDocumentoEntidadCliente();
	}

	/**
	 * Has no entity fallback, so the result is null unless the note or its comprobante carries
	 * DOMICILIO_CLIENTE.
	 */
	public String getDomicilioCliente() {
		String customDom = buscarDatoAdicional(PrototipoDatoCodificado.DOMICILIO_CLIENTE);
		if (customDom == null) {
			if (getComprobante() != null) {
				customDom = getComprobante().buscarDatoAdicional(PrototipoDatoCodificado.DOMICILIO_CLIENTE);
			}
		}
		if (customDom != null) {
			return customDom;
		}
		return null;
	}
}
