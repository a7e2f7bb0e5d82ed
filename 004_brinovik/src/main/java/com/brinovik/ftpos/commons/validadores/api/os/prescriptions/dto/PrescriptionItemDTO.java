/*
 * Converts one prescription item (ItemReceta) into a DTO. Code strings are copied as given, and
 * numeric strings are parsed into Short, Integer and BigDecimal values. A blank numeric field
 * becomes null. Amounts go through AdesfaHelper, and a parse failure there aborts construction
 * with IllegalArgumentException. Nested voucher items are mapped one by one. The bonus fields and
 * the voucher list are left out of the JSON when null. Setters are protected, and most string
 * setters trim their input.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.modelo.ItemReceta;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class PrescriptionItemDTO {

    /**
     * This format groups thousands and keeps one or two decimals. For example, 1234.567 becomes
     * "1,234.57" and 5 becomes "5.0". The separators follow the default locale.
     */
    DecimalFormat decimalFormatter = new DecimalFormat("#,##0.0#");
    /**
     * Whole numbers with no grouping. Under the default HALF_EVEN rounding, 12.5 becomes "12" and
     * 13.5 becomes "14".
     */
    DecimalFormat integerFormatter = new DecimalFormat("0");

    private Short itemNumber;
    private String barCode;
    private String dieCode;
    private String alfabetaCode;
    private String kairosCode;
    private String code;
    private BigDecimal unitPrice;
    private Integer requestedQuantity;
    private Integer approvedQuantity;
    private BigDecimal coverage;
    private String preauthorizationCode;
    private BigDecimal coverageAmount;
    private BigDecimal discountAmount;
    private String diagnosis;
    private String dailyDose;
    private Integer daysOfTreatment;
    private String genericType;
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String bonusType;
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private BigDecimal bonusValue;
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private List<VoucherItemDTO> vouchersItem;

    /**
     * All fields stay null.
     */
    protected PrescriptionItemDTO() {
    }

    public PrescriptionItemDTO(ItemReceta adesfaPrescriptionItem) {

        // A blank item number leaves itemNumber null. A non-numeric value, or one outside -32768
        // to 32767, throws NumberFormatException from Short.valueOf.
        if (StringUtils.isNotBlank(adesfaPrescriptionItem.getNroItem()))
            this.itemNumber = Short.valueOf(adesfaPrescriptionItem.getNroItem().trim());

        // The code strings are stored untrimmed here, while their setters trim. A value from
        // ItemReceta can therefore keep surrounding spaces.
        this.barCode = adesfaPrescriptionItem.getCodBarras();

        this.dieCode = adesfaPrescriptionItem.getCodTroquel();

        this.alfabetaCode = adesfaPrescriptionItem.getAlfabeta();

        this.kairosCode = adesfaPrescriptionItem.getKairos();
        this.code = adesfaPrescriptionItem.getCodigo();

        // Fields are parsed in this order, and a blank string gives null. A ParseException from
        // the helper is rethrown as IllegalArgumentException out of this constructor. A
        // non-numeric quantity or day count throws NumberFormatException, which is
        // not caught here.
        try {
            this.unitPrice = StringUtils.isNotBlank(adesfaPrescriptionItem.getImporteUnitario()) ? AdesfaHelper.parseStringToBigDecimal(adesfaPrescriptionItem.getImporteUnitario()) : null;

            // The value is trimmed before parsing, so " 3 " gives 3. A decimal such as "2.5" is
            // not a valid Integer and throws.
            this.requestedQuantity = StringUtils.isNotBlank(adesfaPrescriptionItem.getCantidadSolicitada()) ? Integer.valueOf(adesfaPrescriptionItem.getCantidadSolicitada().trim()) : null;

            this.approvedQuantity = StringUtils.isNotBlank(adesfaPrescriptionItem.getCantidadAprobada()) ? Integer.valueOf(adesfaPrescriptionItem.getCantidadAprobada().trim()) : null;

            this.coverage = StringUtils.isNotBlank(adesfaPrescriptionItem.getPorcentajeCobertura()) ? AdesfaHelper.parseStringToBigDecimal(adesfaPrescriptionItem.getPorcentajeCobertura()) : null;

            this.coverageAmount = StringUtils.isNotBlank(adesfaPrescriptionItem.getImporteCobertura()) ? AdesfaHelper.parseStringToBigDecimal(adesfaPrescriptionItem.getImporteCobertura()) : null;

            this.discountAmount = StringUtils.isNotBlank(adesfaPrescriptionItem.getImporteDescuento()) ? AdesfaHelper.parseStringToBigDecimal(adesfaPrescriptionItem.getImporteDescuento()) : null;

            this.daysOfTreatment = StringUtils.isNotBlank(adesfaPrescriptionItem.getDiasTratamiento()) ? Integer.valueOf(adesfaPrescriptionItem.getDiasTratamiento().trim()) : null;

            // This is the only amount that is trimmed before it reaches the helper. The others are
            // passed exactly as received.
            this.bonusValue = !StringUtils.isBlank(adesfaPrescriptionItem.getValorBonificacion()) ? AdesfaHelper.parseStringToBigDecimal(adesfaPrescriptionItem.getValorBonificacion().trim()) : null;

        } catch (ParseException e) {
            // The original ParseException is kept as the cause. Since PrescriptionDTO maps every
            // item through this constructor, one bad amount makes the whole prescription
            // conversion fail.
            throw new IllegalArgumentException("Invalid amount in prescription item", e);
        }

        // The remaining text fields are copied as received, without trimming or a blank check.
        this.preauthorizationCode = adesfaPrescriptionItem.getCodPreautorizacion();

        this.diagnosis = adesfaPrescriptionItem.getDiagnostico();

        this.dailyDose = adesfaPrescriptionItem.getDosisDiaria();

        this.genericType = adesfaPrescriptionItem.getGenerico();

        this.bonusType = adesfaPrescriptionItem.getTipoBonificacion();

        // A missing list stays null and is then left out of the JSON, while an empty list is
        // written as empty.
        this.vouchersItem = Optional.ofNullable(adesfaPrescriptionItem.getBonosItem())
                .map(lista_bonos -> lista_bonos.stream()
                        .map(VoucherItemDTO::new)
                        .collect(Collectors.toList()))
                .orElse(null);

    }

    public Short getItemNumber() {
        return itemNumber;
    }

    protected void setItemNumber(Short itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getBarCode() {
        return barCode;
    }

    protected void setBarCode(String barCode) {
        // StringUtils.trim returns null for null, so passing null clears the code.
        this.barCode = StringUtils.trim(barCode);
    }

    public String getDieCode() {
        return dieCode;
    }

    protected void setDieCode(String dieCode) {
        this.dieCode = StringUtils.trim(dieCode);
    }

    public String getAlfabetaCode() {
        return alfabetaCode;
    }

    protected void setAlfabetaCode(String alfabetaCode) {
        this.alfabetaCode = StringUtils.trim(alfabetaCode);
    }

    public String getKairosCode() {
        return kairosCode;
    }

    protected void setKairosCode(String kairosCode) {
        this.kairosCode = StringUtils.trim(kairosCode);
    }

    public String getCode() {
        return code;
    }

    protected void setCode(String code) {
        this.code = StringUtils.trim(code);
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    protected void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Integer getRequestedQuantity() {
        return requestedQuantity;
    }

    protected void setRequestedQuantity(Integer requestedQuantity) {
        this.requestedQuantity = requestedQuantity;
    }

    public Integer getApprovedQuantity() {
        return approvedQuantity;
    }

    protected void setApprovedQuantity(Integer approvedQuantity) {
        this.approvedQuantity = approvedQuantity;
    }

    public BigDecimal getCoverage() {
        return coverage;
    }

    protected void setCoverage(BigDecimal coverage) {
        this.coverage = coverage;
    }

    public String getPreauthorizationCode() {
        return preauthorizationCode;
    }

    protected void setPreauthorizationCode(String preauthorizationCode) {
        this.preauthorizationCode = StringUtils.trim(preauthorizationCode);
    }

    public BigDecimal getCoverageAmount() {
        return coverageAmount;
    }

    protected void setCoverageAmount(BigDecimal coverageAmount) {
        this.coverageAmount = coverageAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    protected void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    protected void setDiagnosis(String diagnosis) {
        this.diagnosis = StringUtils.trim(diagnosis);
    }

    public String getDailyDose() {
        return dailyDose;
    }

    protected void setDailyDose(String dailyDose) {
        this.dailyDose = StringUtils.trim(dailyDose);
    }

    public Integer getDaysOfTreatment() {
        return daysOfTreatment;
    }

    protected void setDaysOfTreatment(Integer daysOfTreatment) {
        this.daysOfTreatment = daysOfTreatment;
    }

    public String getGenericType() {
        return genericType;
    }

    protected void setGenericType(String genericType) {
        this.genericType = StringUtils.trim(genericType);
    }

    public String getBonusType() {
        return bonusType;
    }

    protected void setBonusType(String bonusType) {
        // Unlike most string setters here, this one stores the value without trimming.
        this.bonusType = bonusType;
    }

    public BigDecimal getBonusValue() {
        return bonusValue;
    }

    protected void setBonusValue(BigDecimal bonusValue) {
        // Null leaves bonusValue out of the JSON.
        this.bonusValue = bonusValue;
    }

    public List<VoucherItemDTO> getVouchersItem() {
        return vouchersItem;
    }

    protected void setVouchersItem(List<VoucherItemDTO> vouchersItem) {
        this.vouchersItem = vouchersItem;
    }
}
