/*
 * Converts a prescription header (Receta), and optionally its detail or a list of its items, into
 * a DTO tree for JSON. Each nested header object is wrapped in its matching DTO only when present,
 * and an absent one leaves the field null. The header constructor does this mapping, and the two
 * two-argument constructors call it first and then fill items, which it leaves unset. A
 * field-by-field constructor turns a LocalDate into a Buenos Aires Calendar, and a boolean
 * constructor builds empty nested objects. Setters are protected, and the ones for reference
 * number, special coverage, diagnosis and treatment type trim their input.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.ItemReceta;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class PrescriptionDTO {
    /**
     * Each instance gets its own formatter. Header dates are eight digits: year, then month, then
     * day. Its zone starts as the JVM default and is replaced in the header constructor just
     * before parsing.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    private SoftwareDTO validator;
    private String referenceNumber;
    private PrescriberDTO prescriberDTO;
    private BeneficiaryDTO beneficiary;
    private FunderDTO funder;
    private CredentialDTO credential;
    private String specialCoverage;
    private PreauthorizationDTO preauthorization;
    /**
     * The zone here matches the zone the constructors use to build the Calendar. Because of this,
     * the calendar day that was stored is the same day that gets written out.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "America/Argentina/Buenos_Aires")
    private Calendar date;
    private DispensationDTO dispensation;
    private FormDTO form;
    private String diagnosis;
    private EstablishmentDTO establishment;
    private ReceiverDTO receiver;
    private String treatmentType;
    private List<PrescriptionItemDTO> items;
    private String bcCategory;
    private PaymentMethodDTO paymentMethod;
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private List<VoucherDTO> vouchers;

    /**
     * Every field starts null except funder, which starts as an empty FunderDTO.
     */
    protected PrescriptionDTO() {
        this.funder = new FunderDTO();
    }

    /**
     * Items are not set here, so they stay null unless one of the two-argument constructors fills
     * them afterwards. A missing header part gives null, not an empty DTO. specialCoverage,
     * diagnosis, treatmentType and bcCategory are copied without trimming, unlike what their
     * setters do.
     */
    public PrescriptionDTO(Receta header) {
        this.validator = Optional.ofNullable(header.getValidador())
                .map(SoftwareDTO::new)
                .orElse(null);

        // Surrounding spaces are removed, and a missing reference number stays null.
        this.referenceNumber = Optional.ofNullable(header.getNroReferencia())
                .map(String::trim)
                .orElse(null);

        this.prescriberDTO = Optional.ofNullable(header.getPrescriptor())
                .map(PrescriberDTO::new)
                .orElse(null);

        this.beneficiary = Optional.ofNullable(header.getBeneficiario())
                .map(BeneficiaryDTO::new)
                .orElse(null);

        this.funder = Optional.ofNullable(header.getFinanciador())
                .map(FunderDTO::new)
                .orElse(null);

        this.credential = Optional.ofNullable(header.getCredencial())
                .map(CredentialDTO::new)
                .orElse(null);

        this.preauthorization = Optional.ofNullable(header.getPreautorizacion())
                .map(PreauthorizationDTO::new)
                .orElse(null);

        this.specialCoverage = header.getCoberturaEspecial();

        // The Calendar is created first so that a successful parse can set its time. A null,
        // blank or unparseable header date replaces it with null.
        this.date = Calendar.getInstance(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
        if (StringUtils.isNotBlank(header.getFechaReceta())) {
            try {
                // The parse then gives midnight in Buenos Aires. If the formatter kept a different
                // default zone, that instant would fall on another day when read back in Buenos
                // Aires, and the serialized date could shift by one.
                sdf.setTimeZone(date.getTimeZone());
                date.setTime(sdf.parse(header.getFechaReceta()));
            } catch (ParseException e) {
                // The failure is only printed to standard error. Construction goes on with date
                // null, and the remaining fields are still filled.
                e.printStackTrace();
                date = null;
            }
        } else date = null;

        this.dispensation = Optional.ofNullable(header.getDispensa())
                .map(DispensationDTO::new)
                .orElse(null);

        this.form = Optional.ofNullable(header.getFormulario())
                .map(FormDTO::new)
                .orElse(null);

        this.diagnosis = header.getDiagnostico();

        this.establishment = Optional.ofNullable(header.getInstitucion())
                .map(EstablishmentDTO::new)
                .orElse(null);

        this.receiver = Optional.ofNullable(header.getRetira())
                .map(ReceiverDTO::new)
                .orElse(null);

        this.treatmentType = header.getTipoTratamiento();

        this.bcCategory = header.getCategoriaCDL();

        this.paymentMethod = Optional.ofNullable(header.getMedioPago())
                .map(PaymentMethodDTO::new)
                .orElse(null);

        // A missing voucher list stays null, and the field is then left out of the JSON. An empty
        // list maps to an empty list and is still written.
        this.vouchers = Optional.ofNullable(header.getBonos())
                .map(lista_bonos -> lista_bonos.stream()
                        .map(VoucherDTO::new)
                        .collect(Collectors.toList()))
                .orElse(null);

    }

    /**
     * A null detail, or a detail whose item list is null, leaves items null. Otherwise every
     * ItemReceta is converted in order. A bad number in any item throws out of this constructor,
     * so no prescription is built.
     */
    public PrescriptionDTO(Receta header, DetalleReceta detail) {
        this(header);
        if (detail != null) {
            List<ItemReceta> adesfaItems = detail.getItems();
            this.items = adesfaItems != null ?
                    adesfaItems.stream()
                            .map(PrescriptionItemDTO::new)
                            .collect(Collectors.toList())
                    :
                    null;
        }

    }

    /**
     * bcCategory, paymentMethod and vouchers are not parameters and stay null. date must not be
     * null, because atStartOfDay is called on it directly and would throw NullPointerException.
     */
    public PrescriptionDTO(SoftwareDTO validator, String referenceNumber, PrescriberDTO prescriberDTO, BeneficiaryDTO beneficiary, FunderDTO funder, CredentialDTO credential, String specialCoverage, PreauthorizationDTO preauthorization, LocalDate date, DispensationDTO dispensation, FormDTO form, String diagnosis, EstablishmentDTO establishment, ReceiverDTO receiver, String treatmentType, List<PrescriptionItemDTO> items) {
        this.validator = validator;
        this.referenceNumber = referenceNumber;
        this.prescriberDTO = prescriberDTO;
        this.beneficiary = beneficiary;
        this.funder = funder;
        this.credential = credential;
        this.specialCoverage = specialCoverage;
        this.preauthorization = preauthorization;
        // Stores midnight in Buenos Aires. Serialization then reads it back in
        // Buenos Aires (see the date field).
        Date dateParser = Date.from(date.atStartOfDay(ZoneId.of("America/Argentina/Buenos_Aires")).toInstant());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
        calendar.setTime(dateParser);
        this.date = calendar;
        this.dispensation = dispensation;
        this.form = form;
        this.diagnosis = diagnosis;
        this.establishment = establishment;
        this.receiver = receiver;
        this.treatmentType = treatmentType;
        this.items = items;
    }

    // Builds an instance with empty nested DTOs and a single empty item
    public PrescriptionDTO(boolean test) {
        // Only object fields get empty placeholders. The strings, date, bcCategory, paymentMethod
        // and vouchers stay null.
        this.validator = new SoftwareDTO();
        this.prescriberDTO = new PrescriberDTO();
        this.beneficiary = new BeneficiaryDTO();
        this.funder = new FunderDTO();
        this.credential = new CredentialDTO();
        this.preauthorization = new PreauthorizationDTO();
        this.dispensation = new DispensationDTO();
        this.form = new FormDTO();
        this.establishment = new EstablishmentDTO();
        this.receiver = new ReceiverDTO();
        PrescriptionItemDTO item = new PrescriptionItemDTO();
        List<PrescriptionItemDTO> lista = new ArrayList<PrescriptionItemDTO>();
        lista.add(item);
        this.items = lista;
    }

    /**
     * Works like the detail constructor, but takes the items directly. A null list gives null
     * items, and an empty list gives an empty one.
     */
    public PrescriptionDTO(Receta header, List<ItemReceta> items) {
        this(header);
        this.items = items != null ? items.stream().
                map(PrescriptionItemDTO::new).
                collect(Collectors.toList()) :
                null;
    }

    public SoftwareDTO getValidator() {
        return validator;
    }

    protected void setValidator(SoftwareDTO validator) {
        this.validator = validator;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    protected void setReferenceNumber(String referenceNumber) {
        // StringUtils.trim passes null through, so clearing the field with null still works.
        this.referenceNumber = StringUtils.trim(referenceNumber);
    }

    public PrescriberDTO getPrescriberDTO() {
        return prescriberDTO;
    }

    protected void setPrescriberDTO(PrescriberDTO prescriberDTO) {
        this.prescriberDTO = prescriberDTO;
    }

    public BeneficiaryDTO getBeneficiary() {
        return beneficiary;
    }

    protected void setBeneficiary(BeneficiaryDTO beneficiary) {
        this.beneficiary = beneficiary;
    }

    public FunderDTO getFunder() {
        return funder;
    }

    protected void setFunder(FunderDTO funder) {
        this.funder = funder;
    }

    public CredentialDTO getCredential() {
        return credential;
    }

    protected void setCredential(CredentialDTO credential) {
        this.credential = credential;
    }

    public String getSpecialCoverage() {
        return specialCoverage;
    }

    protected void setSpecialCoverage(String specialCoverage) {
        this.specialCoverage = StringUtils.trim(specialCoverage);
    }

    public PreauthorizationDTO getPreauthorization() {
        return preauthorization;
    }

    protected void setPreauthorization(PreauthorizationDTO preauthorization) {
        this.preauthorization = preauthorization;
    }

    public Calendar getDate() {
        // The stored Calendar itself is returned, so a caller that changes it changes this DTO's
        // date too.
        return date;
    }

    protected void setDate(Calendar date) {
        this.date = date;
    }

    public DispensationDTO getDispensation() {
        return dispensation;
    }

    protected void setDispensation(DispensationDTO dispensation) {
        this.dispensation = dispensation;
    }

    public FormDTO getForm() {
        return form;
    }

    protected void setForm(FormDTO form) {
        this.form = form;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    protected void setDiagnosis(String diagnosis) {
        this.diagnosis = StringUtils.trim(diagnosis);
    }

    public EstablishmentDTO getEstablishment() {
        return establishment;
    }

    protected void setEstablishment(EstablishmentDTO establishment) {
        this.establishment = establishment;
    }

    public ReceiverDTO getReceiver() {
        return receiver;
    }

    protected void setReceiver(ReceiverDTO receiver) {
        this.receiver = receiver;
    }

    public List<PrescriptionItemDTO> getItems() {
        return items;
    }

    protected void setItems(List<PrescriptionItemDTO> items) {
        this.items = items;
    }

    public String getTreatmentType() {
        return treatmentType;
    }

    protected void setTreatmentType(String treatmentType) {
        this.treatmentType = StringUtils.trim(treatmentType);
    }

    public String getBcCategory() {
        return bcCategory;
    }

    protected void setBcCategory(String bcCategory) {
        this.bcCategory = bcCategory;
    }

    public PaymentMethodDTO getPaymentMethod() {
        return paymentMethod;
    }

    protected void setPaymentMethod(PaymentMethodDTO paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public List<VoucherDTO> getVouchers() {
        return vouchers;
    }

    protected void setVouchers(List<VoucherDTO> vouchers) {
        this.vouchers = vouchers;
    }
}
