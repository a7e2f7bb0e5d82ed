/*
 * Holds personal data copied from a `Retira`: surname, name, document type, document number and
 * phone number. The constructor copies the values unchanged, and the protected setters trim, with
 * null staying null.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.Retira;

import org.apache.commons.lang.StringUtils;

public class ReceiverDTO {

    private String lastName;

    private String name;

    private String documentType;

    private String documentNumber;

    private String phoneNumber;

    /**
     * Protected, so outside the package only subclasses can create an empty instance.
     */
    protected ReceiverDTO() {

    }

    /**
     * Values are stored as given without trimming; the source must be non-null.
     */
    public ReceiverDTO(Retira retira) {

        lastName = retira.getApellido();

        name = retira.getNombre();

        documentType = retira.getTipoDoc();

        documentNumber = retira.getNroDoc();

        phoneNumber = retira.getNroTelefono();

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

    public String getDocumentType() {
        return documentType;
    }

    protected void setDocumentType(String documentType) {
        this.documentType = StringUtils.trim(documentType);
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    protected void setDocumentNumber(String documentNumber) {
        this.documentNumber = StringUtils.trim(documentNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    protected void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = StringUtils.trim(phoneNumber);
    }

}
