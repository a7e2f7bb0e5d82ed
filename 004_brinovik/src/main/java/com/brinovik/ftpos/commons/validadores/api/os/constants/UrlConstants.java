/*
 * Shared string constants for organization, organization type and validator names and values, such
 * as the organization type "FAR".
 */
package com.brinovik.ftpos.commons.validadores.api.os.constants;

public class UrlConstants {

    public static final String ORGANIZATION = "organization";
    public static final String ORGANIZATION_TYPE = "organization_type";
    public static final String ORGANIZATION_TYPE_FAR = "FAR";
    public static final String VALIDATOR = "validator";
    public static final String ZWEB = "ZWEB";
}
