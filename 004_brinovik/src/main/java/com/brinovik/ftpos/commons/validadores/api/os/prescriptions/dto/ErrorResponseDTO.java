/*
 * Declares a type with no fields or methods beyond the implicit constructor.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

public class ErrorResponseDTO {

}
