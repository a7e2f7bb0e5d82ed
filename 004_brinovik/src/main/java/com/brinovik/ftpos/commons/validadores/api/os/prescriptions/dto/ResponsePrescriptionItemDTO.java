/*
 * Builds the response form of one prescription line from an ItemReceta. The parent takes the item,
 * then response code, description, status and coverage type are copied, and the two amount strings
 * are parsed into BigDecimal through parseStringToBigDecimal. A parse failure is logged and leaves
 * that amount null without stopping construction. Code-like strings pass through StringUtils.trim
 * in their setters, while description, status, coverage type and codeAuthOri are stored as given.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.ItemReceta;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ResponsePrescriptionItemDTO extends PrescriptionItemDTO {

	private static final Logger logger = Logger.getLogger(ResponsePrescriptionItemDTO.class);
	private String responseMessage;
	private String responseCode;
	private String authorizationCode;
	private String codeAuthOri;
	private String responseDetail;
	private BigDecimal affiliateAmount;
	private String description;
	private String status;
	private String coverageType;
	/**
	 * This class keeps its own discount field; the overridden accessors below read and write it
	 * instead of the parent's.
	 */
	private BigDecimal discountAmount;

	public ResponsePrescriptionItemDTO() {
		super();
	}

	public ResponsePrescriptionItemDTO(ItemReceta item) {
		super(item);
		this.setResponseCode(item.getCodRta());
		this.setDescription(item.getDescripcion());
		this.setStatus(item.getEstado());
		this.setCoverageType(item.getTipoCobertura());
		try {
			// A null or empty string gives null. Whitespace-only text passes the isEmpty check,
			// trims to an empty string and makes parse throw, so the error is logged and the
			// amount stays null.
			this.setAffiliateAmount(!StringUtils.isEmpty(item.getImporteACargoAfiliado())
					? ResponsePrescriptionItemDTO.parseStringToBigDecimal(item.getImporteACargoAfiliado().trim()) : null);
		} catch (ParseException e) {
			logger.error("Error asignando monto afiliado", e);
		}
		try {
			// This is handled apart from the affiliate amount, so one bad value does not prevent
			// the other from being set.
			this.setDiscountAmount(!StringUtils.isEmpty(item.getImporteDescuento())
					? ResponsePrescriptionItemDTO.parseStringToBigDecimal(item.getImporteDescuento().trim()) : null);
		} catch (ParseException e) {
			logger.error("Error asignando monto descuento", e);
		}
	}

	public ResponsePrescriptionItemDTO(boolean test) {
		
	}

	public String getResponseCode() {
		return responseCode;
	}

	protected void setResponseCode(String responseCode) {
		this.responseCode = StringUtils.trim(responseCode);
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	protected void setResponseMessage(String responseMessage) {
		this.responseMessage = StringUtils.trim(responseMessage);
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	protected void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = StringUtils.trim(authorizationCode);
	}

	public String getResponseDetail() {
		return responseDetail;
	}

	protected void setResponseDetail(String responseDetail) {
		this.responseDetail = StringUtils.trim(responseDetail);
	}

	public BigDecimal getAffiliateAmount() {
		return affiliateAmount;
	}

	protected void setAffiliateAmount(BigDecimal affiliateAmount) {
		this.affiliateAmount = affiliateAmount;
	}

	/**
	 * Parses with a comma grouping separator and a dot decimal separator fixed here rather than
	 * taken from the locale, and returns a BigDecimal because setParseBigDecimal is on. For
	 * example, "1,234.50" gives a value equal to 1234.5. Text that does not start with a number
	 * throws ParseException.
	 */
	public static BigDecimal parseStringToBigDecimal(String numberAsString) throws ParseException {

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		symbols.setDecimalSeparator('.');

		String pattern = "#,##0.0#";
		DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
		decimalFormat.setParseBigDecimal(true);

		BigDecimal parsedStringValue = (BigDecimal)decimalFormat.parse(numberAsString);

		return parsedStringValue;

	}

	public String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	protected void setStatus(String status) {
		this.status = status;
	}

	public String getCoverageType() {
		return coverageType;
	}

	protected void setCoverageType(String coverageType) {
		this.coverageType = coverageType;
	}

	public String getCodeAuthOri() {
		return codeAuthOri;
	}

	protected void setCodeAuthOri(String codeAuthOri) {
		this.codeAuthOri = codeAuthOri;
	}

	@Override
	public BigDecimal getDiscountAmount() {
		return discountAmount;
	}

	@Override
	protected void setDiscountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
	}
}
