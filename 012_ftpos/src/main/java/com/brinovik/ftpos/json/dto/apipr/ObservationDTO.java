package com.brinovik.ftpos.json.dto.apipr;

/**
 * Observation block of the header, key "Observacion". No field of it is read.
 */
public class ObservationDTO {
}
