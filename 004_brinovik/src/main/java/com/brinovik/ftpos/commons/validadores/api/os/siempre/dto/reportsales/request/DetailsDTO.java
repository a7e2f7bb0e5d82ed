/*
 * Keeps five customer fields, all set together by the five-argument constructor and read through
 * getters. No setters are declared, so the values stay fixed once built.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request;

/**
 * Customer details sent when the customer has no Siempre affiliate id.
 */
public class DetailsDTO {

    private String id;
    private String documentNumber;
    private String lastName;
    private String name;
    private String gender;

    public DetailsDTO() {
    }

    public DetailsDTO(String id, String documentNumber, String lastName, String name, String gender) {
        this.id = id;
        this.documentNumber = documentNumber;
        this.lastName = lastName;
        this.name = name;
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }
}
