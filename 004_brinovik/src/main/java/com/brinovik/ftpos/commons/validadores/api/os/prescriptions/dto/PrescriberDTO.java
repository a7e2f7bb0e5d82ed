/*
 * Maps an ADESFA prescriber into a DTO with name, last name, license type, province, license
 * number, prescriber type, CUIT and specialty, all as text. The mapping constructor copies each
 * value as received, while the protected setters trim it. The getters return whichever value was
 * stored last.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.Prescriptor;

import org.apache.commons.lang.StringUtils;

public class PrescriberDTO {

    private String lastName;

    private String name;

    private String licenseType;

    private String province;

    private String licenseNumber;

    private String type;

    private String cuit;

    private String specialty;

    /**
     * Leaves all eight fields null, and only subclasses and this package can call it.
     */
    protected PrescriberDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param prescriptor
     */
    public PrescriberDTO(Prescriptor prescriptor){
        // Direct assignment bypasses the trimming setters, so a value with surrounding spaces is
        // stored with them. Null stays null.
        this.lastName = prescriptor.getApellido();
        this.name = prescriptor.getNombre();
        this.licenseType = prescriptor.getTipoMatricula();
        this.province = prescriptor.getProvincia();
        this.licenseNumber = prescriptor.getNroMatricula();
        this.type = prescriptor.getTipoPrescriptor();
        this.cuit = prescriptor.getCuit();
        this.specialty = prescriptor.getEspecialidad();

    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Trims surrounding whitespace, so "  ab  " becomes "ab", and null stays null.
     */
    protected void setLastName(String lastName) {
        this.lastName = StringUtils.trim(lastName);
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = StringUtils.trim(name);
    }

    public String getLicenseType() {
        return licenseType;
    }

    protected void setLicenseType(String licenseType) {
        this.licenseType = StringUtils.trim(licenseType);
    }

    public String getProvince() {
        return province;
    }

    protected void setProvince(String province) {
        this.province = StringUtils.trim(province);
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    /**
     * Trims in the same way. The license number stays text, so any leading zeros are kept.
     */
    protected void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = StringUtils.trim(licenseNumber);
    }

    public String getType() {
        return type;
    }

    protected void setType(String type) {
        this.type = StringUtils.trim(type);
    }

    public String getCuit() {
        return cuit;
    }

    protected void setCuit(String cuit) {
        this.cuit = StringUtils.trim(cuit);
    }

    public String getSpecialty() {
        return specialty;
    }

    protected void setSpecialty(String specialty) {
        this.specialty = StringUtils.trim(specialty);
    }
}
