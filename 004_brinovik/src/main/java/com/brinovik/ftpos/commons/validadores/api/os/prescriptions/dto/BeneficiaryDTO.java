/*
 * Maps an ADESFA beneficiary record into a DTO with identity, gender, kinship, age and birth date
 * fields. The mapping constructor passes each text value through a protected setter that trims it.
 * It parses the birth date from eight-digit yyyyMMdd text and the age from text to an Integer.
 * These two are the only fields converted from text, and Jackson writes the birthdate as a
 * yyyy-MM-dd string.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.brinovik.ft.adesfa.modelo.Beneficiario;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class BeneficiaryDTO {
    /**
     * Each object has its own formatter, because this is an instance field. SimpleDateFormat is
     * lenient by default, so a month of 13 rolls over into the next year instead of failing.
     * Characters after the eight digits are ignored by parse.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    private String documentType;

    private String documentNumber;

    private String lastName;

    private String name;

    private String gender;

    /**
     * No time zone is set here, so Jackson writes only the day part using the ObjectMapper's
     * default zone.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Calendar birthdate;

    private String kinship;

    private String ageUnit;

    private Integer age;


    /**
     * Leaves every data field null, and only subclasses and this package can call it.
     */
    protected BeneficiaryDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param beneficiary
     */
    public BeneficiaryDTO(Beneficiario beneficiary) {

        setDocumentType(beneficiary.getTipoDoc());
        setDocumentNumber(beneficiary.getNroDoc());
        setLastName(beneficiary.getApellido());
        setName(beneficiary.getNombre());
        setGender(beneficiary.getSexo());
        // The birthdate starts as the current moment. It stays so when the source date is null
        // or empty; an unparseable source leaves it null.
        setBirthdate(Calendar.getInstance());
        String fechaNamientoBeneficiario = beneficiary.getFechaNacimiento() != null ? beneficiary.getFechaNacimiento() : "";
        if (!fechaNamientoBeneficiario.isEmpty() && fechaNamientoBeneficiario != null) {
            try {
                // setTime replaces the whole instant, so the stored value is midnight of the
                // parsed day in the JVM default zone, not the current time of day.
                this.birthdate.setTime(this.dateFormatter.parse(fechaNamientoBeneficiario));
            } catch (ParseException e) {
                e.printStackTrace();
                setBirthdate(null);
            }
        }
        setKinship(beneficiary.getParentesco());
        setAgeUnit(beneficiary.getEdadUnidad());
        // A blank age gives null. Text that is not an integer throws NumberFormatException out of
        // the constructor. Surrounding spaces are trimmed before parsing, as for the other fields.
        setAge(!StringUtils.isBlank(beneficiary.getEdad()) ? Integer.valueOf(StringUtils.trim(beneficiary.getEdad())):null);

    }

    public String getDocumentType() {
        return documentType;
    }

    /**
     * Trims surrounding spaces and leaves null as null. Every String setter in this class does the
     * same.
     */
    protected void setDocumentType(String documentType) {
        this.documentType = StringUtils.trim(documentType);
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    protected void setDocumentNumber(String documentNumber) {
        this.documentNumber = StringUtils.trim(documentNumber);
    }

    public String getLastName() {
        return lastName;
    }

    protected void setLastName(String lastName) {
        this.lastName = StringUtils.trim(lastName);
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = StringUtils.trim(name);
    }

    public String getGender() {
        return gender;
    }

    protected void setGender(String gender) {
        this.gender = StringUtils.trim(gender);
    }

    public Calendar getBirthdate() {
        return birthdate;
    }

    protected void setBirthdate(Calendar birthdate) {
        this.birthdate = birthdate;
    }

    public String getKinship() {
        return kinship;
    }

    protected void setKinship(String kinship) {
        this.kinship = StringUtils.trim(kinship);
    }

    public String getAgeUnit() {
        return ageUnit;
    }

    protected void setAgeUnit(String ageUnit) {
        this.ageUnit = StringUtils.trim(ageUnit);
    }

    public Integer getAge() {
        return age;
    }

    /**
     * The age is stored as given, with no range check, so a parsed value such as 0 or a negative
     * number is kept.
     */
    protected void setAge(Integer age) {
        this.age = age;
    }
}
