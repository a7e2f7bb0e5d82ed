/*
 * Holds one invoice, debit note or credit note to be authorized by the AFIP electronic invoicing
 * service, along with the authorization code, its due date and the observations that come back.
 * Nested enums translate the program's own IVA situation ids and value-type ids plus letter into
 * AFIP codes; their lookups throw IllegalArgumentException when nothing matches. Callers fill
 * header, customer, lists and dates through plain setters, and setCAE or setCAEA store the code
 * together with its kind. toString, equals/hashCode and clone each walk the fields by hand, so a
 * new field has to be added to each of them.
 */
package com.brinovik.ftweb.ws.model;

import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

/**
 * Contiene los datos de una factura a utilizar con el servicio de facturación electrónica de AFIP.
 *
 * Hay dos tipos de factura, por un lado las Facturas A,B,C con sus respectivas notas de crédito + débito y
 * por el otro las facturas/notas_de_crédito_debito para Mipymes.
 */
public class FacturaElectronicaWS extends AbstractAFipWS implements Cloneable {
	
	/**
	 * Concept codes for products, services, or both; no field of this class stores one, so callers
	 * pass them separately.
	 */
	public static final int CODIGO_CONCEPTO_PRODUCTOS = 1;
	public static final int CODIGO_CONCEPTO_SERVICIOS = 2;
	public static final int CODIGO_CONCEPTO_PRODUCTOS_Y_SERVICIOS = 3;

	/**
	 * Each constant links an AFIP receiver IVA condition id and its description to the program's
	 * SituacionIVA id. IVA_NO_ALCANZADO maps to ID_SIN_DEFINIR, so a situation that is still
	 * undefined is sent to AFIP as not reached by IVA.
	 */
	public static enum SituacionIVAEnum {
		RESPONSABLE_INSCRIPTO(1,"IVA Responsable Inscripto",SituacionIVA.ID_RESPONSABLE_INSCRIPTO),
		EXENTO(4,"IVA Sujeto Exento",SituacionIVA.ID_EXENTO),
		CONSUMIDOR_FINAL(5,"Consumidor Final",SituacionIVA.ID_CONSUMIDOR_FINAL),
		MONOTRIBUTISTA(6,"Responsable Monotributo",SituacionIVA.ID_MONOTRIBUTISTA),
		IVA_NO_ALCANZADO(15,"IVA No Alcanzado",SituacionIVA.ID_SIN_DEFINIR);
		
		private final int idAfip;
		private final String descripcionAfip;
		private final Long idSituacionIVA;
		
		private SituacionIVAEnum(final int idAfip,final String descripcionAfip,final Long idSituacionIVA) {
			this.idAfip=idAfip;
			this.descripcionAfip=descripcionAfip;
			this.idSituacionIVA=idSituacionIVA;
		}
		public int getIdAfip() {
			return idAfip;
		}
		public String getDescripcionAfip() {
			return descripcionAfip;
		}

		public Long getIdSituacionIVA() {
			return idSituacionIVA;
		}

		/**
		 * Scans the constants in declaration order and returns the first one whose program id
		 * equals the argument. For example, getById(SituacionIVA.ID_EXENTO) returns EXENTO, whose
		 * getIdAfip() is 4. A null or unmatched id ends in IllegalArgumentException, never null.
		 */
		public static SituacionIVAEnum getById(final Long idSituacionIVA) {
			for (final SituacionIVAEnum situacion : values()) {
				// A constant with a null program id is skipped; the argument is compared with
				// equals, so a Long of the same value matches.
				if ((situacion.getIdSituacionIVA()!=null) && situacion.getIdSituacionIVA().equals(idSituacionIVA))
					return situacion;
			}
			
			throw new IllegalArgumentException("Situación IVA desconocida: " + idSituacionIVA);
		}

	}
	/**
	 * Tells whether cae holds a regular CAE or an anticipated CAEA; setCAE and setCAEA keep the
	 * two in step.
	 */
	public static enum TipoCodigoAutorizacion {
		CAE,CAEA
	}

	/**
	 * Pairs an AFIP voucher code with a label, a letter and the program's value-type id. Most
	 * codes appear twice, once with a POS value type and once with an electronic (_ZWEB) one, so
	 * reverse lookups must use value type plus letter, not the code alone.
	 */
	public static enum TipoComprobanteEnum {
		FACTURA_A(1, "Factura", "A",TipoValorBase.ID_FACTURA_DE_VENTA_POS),
		FACTURA_A_ZWEB(1, "Factura", "A",TipoValorBase.ID_FACTURA_DE_VENTA_ELECTRONICA),
		NOTA_DEBITO_A(2, "Nota de Débito", "A",TipoValorBase.ID_NOTA_DE_DEBITO_POS),
		NOTA_DEBITO_A_ZWEB(2, "Nota de Débito", "A",TipoValorBase.ID_NOTA_DE_DEBITO__ELECTRONICA),
		NOTA_CREDITO_A(3, "Nota de Crédito", "A",TipoValorBase.ID_NOTA_DE_CREDITO_POS),
		NOTA_CREDITO_A_ZWEB(3, "Nota de Crédito", "A",TipoValorBase.ID_NOTA_DE_CREDITO_ELECTRONICA),
		RECIBO_A(4, "Recibo", "A",TipoValorBase.ID_RECIBO_A_CLIENTE),
		/**
		 * The null value type means get() can never return either cash-sale note; such a constant
		 * is reachable only by naming it directly.
		 */
		NOTA_VENTA_CONTADO_A(5, "Nota de Venta", "A",null),
		FACTURA_B(6, "Factura", "B",TipoValorBase.ID_FACTURA_DE_VENTA_POS),
		FACTURA_B_ZWEB(6, "Factura", "B",TipoValorBase.ID_FACTURA_DE_VENTA_ELECTRONICA),
		NOTA_DEBITO_B(7, "Nota de Débito", "B",TipoValorBase.ID_NOTA_DE_DEBITO_POS),
		NOTA_DEBITO_B_ZWEB(7, "Nota de Débito", "B",TipoValorBase.ID_NOTA_DE_DEBITO__ELECTRONICA),
		NOTA_CREDITO_B(8, "Nota de Crédito", "B",TipoValorBase.ID_NOTA_DE_CREDITO_POS),
		NOTA_CREDITO_B_ZWEB(8, "Nota de Crédito", "B",TipoValorBase.ID_NOTA_DE_CREDITO_ELECTRONICA),
		RECIBO_B(9, "Recibo", "B",TipoValorBase.ID_RECIBO_A_CLIENTE),
		NOTA_VENTA_CONTADO_B(10, "Nota de Venta al Contado", "B",null),
		FACTURA_C(11, "Factura", "C",TipoValorBase.ID_FACTURA_DE_VENTA_POS),
		FACTURA_C_ZWEB(11, "Factura", "C",TipoValorBase.ID_FACTURA_DE_VENTA_ELECTRONICA),
		NOTA_DEBITO_C(12, "Nota de Débito", "C",TipoValorBase.ID_NOTA_DE_DEBITO_POS),
		NOTA_DEBITO_C_ZWEB(12, "Nota de Débito", "C",TipoValorBase.ID_NOTA_DE_DEBITO__ELECTRONICA),
		NOTA_CREDITO_C(13, "Nota de Crédito", "C",TipoValorBase.ID_NOTA_DE_CREDITO_POS),
		NOTA_CREDITO_C_ZWEB(13, "Nota de Crédito", "C",TipoValorBase.ID_NOTA_DE_CREDITO_ELECTRONICA),
		RECIBO_C(15, "Recibo", "C",TipoValorBase.ID_RECIBO_A_CLIENTE),

		/**
		 * FE MiPyMEs
		 */
		FACTURA_MIPYME_A(201,"Factura de Crédito electrónica MiPyMEs","A",TipoValorBase.ID_FACTURA_DE_CREDITO_MIPYME),
		NOTA_DEBITO_MIPYME_A(202,"Nota de Débito Electrónica MiPyMEs","A",TipoValorBase.ID_NOTA_DE_DEBITO_MIPYME),
		NOTA_CREDITO_MIPYME_A(203,"Nota de Crédito electrónica MiPyMEs","A",TipoValorBase.ID_NOTA_DE_CREDITO_MIPYME),
		FACTURA_MIPYME_B(206,"Factura de Crédito electrónica MiPyMEs","B",TipoValorBase.ID_FACTURA_DE_CREDITO_MIPYME),
		NOTA_DEBITO_MIPYME_B(207,"Nota de Débito Electrónica MiPyMEs","B",TipoValorBase.ID_NOTA_DE_DEBITO_MIPYME),
		NOTA_CREDITO_MIPYME_B(208,"Nota de Crédito electrónica MiPyMEs","B",TipoValorBase.ID_NOTA_DE_CREDITO_MIPYME),
		FACTURA_MIPYME_C(211,"Factura de Crédito electrónica MiPyMEs","C",TipoValorBase.ID_FACTURA_DE_CREDITO_MIPYME),
		NOTA_DEBITO_MIPYME_C(212,"Nota de Débito Electrónica MiPyMEs","C",TipoValorBase.ID_NOTA_DE_DEBITO_MIPYME),
		NOTA_CREDITO_MIPYME_C(213,"Nota de Crédito electrónica MiPyMEs","C",TipoValorBase.ID_NOTA_DE_CREDITO_MIPYME);

		private final int codigo;
		private final String tipoComprobante;
		private final String letra;
		private final Long idTipoValor;

		private TipoComprobanteEnum(final int codigo, final String tipoComprobante, final String letra,
				final Long idTipoValor) {
			this.codigo = codigo;
			this.tipoComprobante = tipoComprobante;
			this.letra = letra;
			this.idTipoValor = idTipoValor;
		}

		public int getCodigo() {
			return codigo;
		}

		/**
		 * Joins label and letter with a space, e.g. NOTA_CREDITO_B gives "Nota de Crédito B" and
		 * FACTURA_MIPYME_A gives "Factura de Crédito electrónica MiPyMEs A".
		 */
		public String getDenominacion() {
			return tipoComprobante + " " + letra;
		}

		public String getLetra() {
			return letra;
		}
		public Long getIdTipoValor() {
			return idTipoValor;
		}

		/**
		 * Returns the first constant, in declaration order, whose value type and letter both equal
		 * the arguments. For example, (ID_FACTURA_DE_VENTA_ELECTRONICA, "B") skips FACTURA_B,
		 * which has the POS type, and returns FACTURA_B_ZWEB with code 6. The three letters of
		 * each MiPyME kind share one value type, so only the letter tells them apart. A null
		 * argument or no match throws IllegalArgumentException.
		 */
		public static TipoComprobanteEnum get(final Long idTipoValor,final String letra) {
			for (final TipoComprobanteEnum t : values()) {
				if ((t.idTipoValor!=null) && (t.letra != null) && t.idTipoValor.equals(idTipoValor) && t.letra.equals(letra))
					return t;
			}
			throw new IllegalArgumentException("Id Tipo de Valor/letra inválido para autorizar contra AFIP! " + idTipoValor + " letra " + letra);
		}

		/**
		 * All nine MiPyME types. Like the lists below, it is wrapped by unmodifiableList, so add,
		 * remove or set throw UnsupportedOperationException; change membership here.
		 */
		public static List<TipoComprobanteEnum> TIPOS_COMPROBANTE_MIPYMES=Collections.unmodifiableList(Arrays.asList(
						FACTURA_MIPYME_A,NOTA_DEBITO_MIPYME_A,NOTA_CREDITO_MIPYME_A,
						FACTURA_MIPYME_B,NOTA_DEBITO_MIPYME_B,NOTA_CREDITO_MIPYME_B,
						FACTURA_MIPYME_C,NOTA_DEBITO_MIPYME_C,NOTA_CREDITO_MIPYME_C));
		/**
		 * Only the three MiPyME invoices, excluding their debit and credit notes.
		 */
		public static List<TipoComprobanteEnum> TIPOS_COMPROBANTE_MIPYMES_FACTURAS=Collections.unmodifiableList(
				Arrays.asList(FACTURA_MIPYME_A,FACTURA_MIPYME_B,FACTURA_MIPYME_C));

		/**
		 * Every credit note, POS, electronic and MiPyME, i.e. the types that cancel an earlier
		 * voucher.
		 */
		public static List<TipoComprobanteEnum> TIPOS_COMPROBANTE_ANULADORES=Collections.unmodifiableList(Arrays.asList(
				NOTA_CREDITO_A,NOTA_CREDITO_A_ZWEB,
				NOTA_CREDITO_B,NOTA_CREDITO_B_ZWEB,
				NOTA_CREDITO_C,NOTA_CREDITO_C_ZWEB,

				NOTA_CREDITO_MIPYME_A,
				NOTA_CREDITO_MIPYME_B,NOTA_CREDITO_MIPYME_C));

		/**
		 * Every debit note, the MiPyME ones included.
		 */
		public static List<TipoComprobanteEnum> TIPOS_COMPROBANTE_DEBITO_PARA_FE_AFIP=Collections.unmodifiableList(Arrays.asList(
				NOTA_DEBITO_A,NOTA_DEBITO_A_ZWEB,
				NOTA_DEBITO_B,NOTA_DEBITO_B_ZWEB,
				NOTA_DEBITO_C,NOTA_DEBITO_C_ZWEB,
			
				NOTA_DEBITO_MIPYME_A,
				NOTA_DEBITO_MIPYME_B,
				NOTA_DEBITO_MIPYME_C));
		
		/**
		 * Credit and debit notes of letters A, B and C without the MiPyME types, unlike the two
		 * lists above.
		 */
		public static List<TipoComprobanteEnum> TIPOS_COMPROBANTE_CREDITO_DEBITO=Collections.unmodifiableList(Arrays.asList(
				NOTA_CREDITO_A,NOTA_CREDITO_A_ZWEB,
				NOTA_CREDITO_B,NOTA_CREDITO_B_ZWEB,
				NOTA_CREDITO_C,NOTA_CREDITO_C_ZWEB,
				
				NOTA_DEBITO_A,NOTA_DEBITO_A_ZWEB,
				NOTA_DEBITO_B,NOTA_DEBITO_B_ZWEB,
				NOTA_DEBITO_C,NOTA_DEBITO_C_ZWEB));

		/**
		 * Letter C types, receipt included, but without the MiPyME C types.
		 */
		public static List<TipoComprobanteEnum> TIPOS_COMPROBANTE_C=Collections.unmodifiableList(Arrays.asList(
				FACTURA_C,FACTURA_C_ZWEB,
				NOTA_DEBITO_C,NOTA_DEBITO_C_ZWEB,
				NOTA_CREDITO_C,NOTA_CREDITO_C_ZWEB,
				RECIBO_C));
	}

	/**
	 * Plain constants with no AFIP code attached in this class; any translation to codes happens
	 * elsewhere.
	 */
	public static enum TiposDocumentoEnum {
		CUIT, CUIL, CDI, LE, LC,
		CI_EXTRANJERA, EN_TRAMITE, ACTA_NACIMIENTO,
		CI_BS_AS_RNP, DNI, PASAPORTE, DOC_OTRO, CI_POLICIA_FEDERAL,
		CI_BUENOS_AIRES, CI_CATAMARCA, CI_CORDOBA,
		CI_CORRIENTES, CI_ENTRE_RIOS, CI_JUJUY, CI_MENDOZA,
		CI_LA_RIOJA, CI_SALTA, CI_SAN_JUAN,
		CI_SAN_LUIS, CI_SANTA_FE, CI_SANTIAGO_DEL_ESTERO,
		CI_TUCUMAN, CI_CHACO, CI_CHUBUT, CI_FORMOSA,
		CI_MISIONES, CI_NEUQUEN, CI_LA_PAMPA, CI_RIO_NEGRO,
		CI_SANTA_CRUZ, CI_TIERRA_DEL_FUEGO
	}
	
	protected TipoComprobanteEnum tipoComprobante;
	protected short numeroPuntoVenta;
	/**
	 * Kept as given; no shown code formats or parses it.
	 */
	protected String numero;
	protected Calendar fechaEmision;
	protected Calendar fechaVencimiento;

	/**
	 * Stored as a number; it stays 0 until set.
	 */
	protected long cuitEmisor;
	protected TiposDocumentoEnum tipoDocumento;
	/**
	 * The customer document number as a long; pair it with tipoDocumento. It stays 0 when never
	 * set.
	 */
	protected long documentoCliente;
	protected SituacionIVAEnum situacionIVAReceptor;

	protected List<ConceptoWS> conceptos;
	protected List<TributoWS> tributos;
	protected List<ItemWS> items;

	protected List<ComprobanteAsociadoWS> comprobantesAsociados;
	protected List<DatoOpcionalWS> datosOpcionales;

	/**
	 * Holds either a CAE or a CAEA; tipoCodigoAutorizacion says which.
	 */
	protected String cae;
	protected TipoCodigoAutorizacion tipoCodigoAutorizacion;
	protected String observacionesAFIP;
	protected Calendar fechaVencimientoCAE;

	protected Calendar periodoAsociadoDesde;
	protected Calendar periodoAsociadoHasta;

	protected Calendar fechaServicioDesde;
	protected Calendar fechaServicioHasta;

	/**
	 * Prints day/month/four-digit year. toString formats with its own copy of this shared instance.
	 */
	final static DateFormat fechaFormatShow = new SimpleDateFormat("dd/MM/yyyy");

	public String getCae() {
		return cae;
	}

	/**
	 * Sets code and kind together so they cannot disagree; a later setCAEA replaces both.
	 */
	public void setCAE(final String cae) {
		this.cae = cae;
		this.tipoCodigoAutorizacion = TipoCodigoAutorizacion.CAE;
	}

	/**
	 * Reuses the cae field, so a CAEA and a CAE are never held at once.
	 */
	public void setCAEA(final String caea) {
		this.cae = caea;
		this.tipoCodigoAutorizacion = TipoCodigoAutorizacion.CAEA;
	}

	public TipoCodigoAutorizacion getTipoCodigoAutorizacion() {
		return tipoCodigoAutorizacion;
	}
	/**
	 * Lets subclasses change the kind without touching the stored code.
	 */
	protected void setTipoCodigoAutorizacion(final TipoCodigoAutorizacion tipoCodigoAutorizacion) {
		this.tipoCodigoAutorizacion=tipoCodigoAutorizacion;
	}

	public String getObservacionesAFIP() {
		return observacionesAFIP;
	}

	public void setObservacionesAFIP(final String observacionesAFIP) {
		this.observacionesAFIP = observacionesAFIP;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(final String nroFactura) {
		this.numero = nroFactura;
	}

	public Calendar getFechaVencimientoCAE() {
		return fechaVencimientoCAE;
	}

	public void setFechaVencimientoCAE(final Calendar fechaVencimientoCAE) {
		this.fechaVencimientoCAE = fechaVencimientoCAE;
	}
	
	public Calendar getFechaEmision() {
		return fechaEmision;
	}
	public void setFechaEmision(Calendar fechaEmision) {
		this.fechaEmision = fechaEmision;
	}
	public Calendar getFechaVencimiento() {
		return fechaVencimiento;
	}
	public void setFechaVencimiento(Calendar fechaVencimiento) {
		this.fechaVencimiento = fechaVencimiento;
	}
	public TipoComprobanteEnum getTipoComprobante() {
		return tipoComprobante;
	}
	public void setTipoComprobante(TipoComprobanteEnum tipoComprobante) {
		this.tipoComprobante = tipoComprobante;
	}
	public short getNumeroPuntoVenta() {
		return numeroPuntoVenta;
	}
	public void setNumeroPuntoVenta(short numeroPuntoVenta) {
		this.numeroPuntoVenta = numeroPuntoVenta;
	}
	public long getCuitEmisor() {
		return cuitEmisor;
	}
	public void setCuitEmisor(long cuitEmisor) {
		this.cuitEmisor = cuitEmisor;
	}

	public TiposDocumentoEnum getTipoDocumento() {
		return tipoDocumento;
	}
	public void setTipoDocumento(TiposDocumentoEnum tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}
	public SituacionIVAEnum getSituacionIVAReceptor() {
		return situacionIVAReceptor;
	}
	public void setSituacionIVAReceptor(SituacionIVAEnum situacionIVAReceptor) {
		this.situacionIVAReceptor = situacionIVAReceptor;
	}
	public long getDocumentoCliente() {
		return documentoCliente;
	}
	public void setDocumentoCliente(long documentoCliente) {
		this.documentoCliente = documentoCliente;
	}
	public List<ConceptoWS> getConceptos() {
		return conceptos;
	}
	public void setConceptos(List<ConceptoWS> conceptos) {
		this.conceptos = conceptos;
	}
	public List<TributoWS> getTributos() {
		return tributos;
	}
	public void setTributos(List<TributoWS> tributos) {
		this.tributos = tributos;
	}
	public List<ItemWS> getItems() {
		return items;
	}
	public void setItems(List<ItemWS> items) {
		this.items = items;
	}
	public List<ComprobanteAsociadoWS> getComprobantesAsociados() {
		return comprobantesAsociados;
	}
	public void setComprobantesAsociados(List<ComprobanteAsociadoWS> comprobantesAsociados) {
		this.comprobantesAsociados = comprobantesAsociados;
	}
	public List<DatoOpcionalWS> getDatosOpcionales() {
		return datosOpcionales;
	}
	public void setDatosOpcionales(List<DatoOpcionalWS> datosOpcionales) {
		this.datosOpcionales = datosOpcionales;
	}
	public Calendar getPeriodoAsociadoDesde() {
		return periodoAsociadoDesde;
	}
	public void setPeriodoAsociadoDesde(Calendar periodoAsociadoDesde) {
		this.periodoAsociadoDesde = periodoAsociadoDesde;
	}
	public Calendar getPeriodoAsociadoHasta() {
		return periodoAsociadoHasta;
	}
	public void setPeriodoAsociadoHasta(Calendar periodoAsociadoHasta) {
		this.periodoAsociadoHasta = periodoAsociadoHasta;
	}

	public Calendar getFechaServicioDesde() {
		return fechaServicioDesde;
	}
	public void setFechaServicioDesde(Calendar fechaServicioDesde) {
		this.fechaServicioDesde = fechaServicioDesde;
	}
	public Calendar getFechaServicioHasta() {
		return fechaServicioHasta;
	}
	public void setFechaServicioHasta(Calendar fechaServicioHasta) {
		this.fechaServicioHasta = fechaServicioHasta;
	}

	@Override
	public String toString() {
		// SimpleDateFormat keeps mutable parse/format state, so each call works on its own copy
		// instead of sharing the static instance between threads.
		final DateFormat fechaFormatShow=(DateFormat) FacturaElectronicaWS.fechaFormatShow.clone();
		final StringBuffer sb=new StringBuffer();

		// Each null field prints as "null"; for cae, observacionesAFIP and tipoDocumento
		// StringBuffer.append already does so.
		sb.append((tipoComprobante !=null ? tipoComprobante.name() : "null"))
			.append(" [numeroPuntoVenta=").append(numeroPuntoVenta)
			.append(", numero=").append((numero!=null?numero:"null"))
			.append(", fechaEmision=").append((fechaEmision!=null?fechaFormatShow.format(fechaEmision.getTime()):"null"))
			.append(", fechaVencimiento=").append((fechaVencimiento!=null?fechaFormatShow.format(fechaVencimiento.getTime()):"null"))
			.append(", periodoAsociadoDesde=").append((periodoAsociadoDesde!=null?fechaFormatShow.format(periodoAsociadoDesde.getTime()):"null"))
			.append(", periodoAsociadoHasta=").append((periodoAsociadoHasta!=null?fechaFormatShow.format(periodoAsociadoHasta.getTime()):"null"))
			.append(", fechaServicioDesde=").append((fechaServicioDesde!=null?fechaFormatShow.format(fechaServicioDesde.getTime()):"null"))
			.append(", fechaServicioHasta=").append((fechaServicioHasta!=null?fechaFormatShow.format(fechaServicioHasta.getTime()):"null"))
			.append(", cae=").append(cae)
			.append(", observacionesAFIP=").append(observacionesAFIP)

			.append(", tipoDocumento=").append(tipoDocumento)
			.append(", documentoCliente=").append(documentoCliente)
			.append(", fechaVencimientoCAE=").append((fechaVencimientoCAE!=null?fechaFormatShow.format(fechaVencimientoCAE.getTime()):"null"))

			.append(", cuitEmisor=").append(cuitEmisor)
			.append(", situacionIVAReceptor=").append((situacionIVAReceptor!=null?situacionIVAReceptor.name():"null"))
			.append("]");

		// After the bracketed header come items, concepts, tributes, associated vouchers and
		// optional data, one per line in that order; null or empty lists add nothing.
		if (CollectionUtils.isNotEmpty(items)) {
			items.stream().forEach(i -> sb.append('\n').append(i));
		}
		if (CollectionUtils.isNotEmpty(conceptos)) {
			conceptos.stream().forEach(c -> sb.append('\n').append(c));
		}
		if (CollectionUtils.isNotEmpty(tributos)) {
			tributos.stream().forEach(t -> sb.append('\n').append(t));
		}
		if (CollectionUtils.isNotEmpty(comprobantesAsociados)) {
			comprobantesAsociados.stream().forEach(ca -> sb.append('\n').append(ca));
		}
		if (CollectionUtils.isNotEmpty(datosOpcionales)) {
			datosOpcionales.stream().forEach(d -> sb.append('\n').append(d));
		}

		return sb.toString();
	}

	@Override
	public int hashCode() {
		// Covers exactly the fields compared in equals, keeping equal objects' hashes equal;
		// observacionesAFIP, comprobantesAsociados, datosOpcionales and the inherited fields take
		// no part in either.
		return Objects.hash(cae, conceptos, cuitEmisor, documentoCliente, fechaEmision, fechaVencimiento,
				periodoAsociadoDesde,periodoAsociadoHasta,fechaServicioDesde,fechaServicioHasta,
				fechaVencimientoCAE, items, numero, numeroPuntoVenta, tipoCodigoAutorizacion, tipoComprobante,
				tipoDocumento, tributos, situacionIVAReceptor);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a plain FacturaElectronicaWS even
		// with identical fields.
		if (getClass() != obj.getClass())
			return false;
		final FacturaElectronicaWS other = (FacturaElectronicaWS) obj;
		// Lists compare element by element in order, and Calendar.equals also checks time zone and
		// calendar settings, so the same instant in two zones is unequal.
		if (Objects.equals(cae, other.cae) && Objects.equals(conceptos, other.conceptos)
				&& cuitEmisor == other.cuitEmisor && documentoCliente == other.documentoCliente
				&& Objects.equals(fechaEmision, other.fechaEmision) && Objects.equals(fechaVencimiento, other.fechaVencimiento)
				&& Objects.equals(periodoAsociadoDesde, other.periodoAsociadoDesde)
				&& Objects.equals(periodoAsociadoHasta, other.periodoAsociadoHasta)
				&& Objects.equals(fechaServicioDesde,other.fechaServicioDesde)
				&& Objects.equals(fechaServicioHasta,other.fechaServicioHasta)
				&& Objects.equals(fechaVencimientoCAE, other.fechaVencimientoCAE) && Objects.equals(items, other.items)
				&& Objects.equals(numero, other.numero) && numeroPuntoVenta == other.numeroPuntoVenta
				&& tipoCodigoAutorizacion == other.tipoCodigoAutorizacion
				&& tipoComprobante == other.tipoComprobante && tipoDocumento == other.tipoDocumento
				&& Objects.equals(tributos, other.tributos)
				&& situacionIVAReceptor == other.situacionIVAReceptor)
			return true;
		return false;
	}

	@Override
	public FacturaElectronicaWS clone() {
		// The copy is built with the constructor rather than super.clone(), so every field,
		// inherited ones included, is copied by hand here.
		final FacturaElectronicaWS copia=new FacturaElectronicaWS();
		
		// Inherited settings are shared as they are.
		copia.ambiente=ambiente;
		copia.servicio=servicio;
		copia.aliasCertificado=aliasCertificado;

		copia.tipoComprobante=tipoComprobante;
		copia.numeroPuntoVenta=numeroPuntoVenta;
		copia.numero=numero;
		// Each non-null Calendar is cloned so changing a date on the copy leaves the original
		// untouched; a null stays null.
		if (fechaEmision!=null)
			copia.fechaEmision=(Calendar) fechaEmision.clone();
		if (fechaVencimiento!=null)
			copia.fechaVencimiento=(Calendar) fechaVencimiento.clone();
		if (periodoAsociadoDesde!=null)
			copia.periodoAsociadoDesde=(Calendar) periodoAsociadoDesde.clone();
		if (periodoAsociadoHasta!=null)
			copia.periodoAsociadoHasta=(Calendar) periodoAsociadoHasta.clone();
		if (fechaServicioDesde!=null)
			copia.fechaServicioDesde=(Calendar) fechaServicioDesde.clone();
		if (fechaServicioHasta!=null)
			copia.fechaServicioHasta=(Calendar) fechaServicioHasta.clone();
		
		copia.cuitEmisor=cuitEmisor;

		copia.tipoDocumento=tipoDocumento;
		copia.documentoCliente=documentoCliente;
		copia.situacionIVAReceptor=situacionIVAReceptor;
		
		// Each list is rebuilt from its elements' own clone(); a null list stays null, while a
		// null element would throw NullPointerException.
		if (conceptos!=null) {
			copia.conceptos=conceptos.stream().map(ConceptoWS::clone).collect(Collectors.toList());
		}
		if (tributos!=null) {
			copia.tributos=tributos.stream().map(TributoWS::clone).collect(Collectors.toList());
		}
		if (items!=null) {
			copia.items=items.stream().map(ItemWS::clone).collect(Collectors.toList());
		}
		if (comprobantesAsociados!=null) {
			copia.comprobantesAsociados=comprobantesAsociados.stream().map(ComprobanteAsociadoWS::clone).collect(Collectors.toList());
		}
		if (datosOpcionales!=null) {
			copia.datosOpcionales=datosOpcionales.stream().map(DatoOpcionalWS::clone).collect(Collectors.toList());
		}
		// Strings and enums are immutable, so sharing them between original and copy needs no
		// cloning.
		copia.cae=cae;
		copia.tipoCodigoAutorizacion=tipoCodigoAutorizacion;
		copia.observacionesAFIP=observacionesAFIP;
		if (fechaVencimientoCAE!=null)
			copia.fechaVencimientoCAE=(Calendar) fechaVencimientoCAE.clone();
		
		return copia;
	}
	
}
