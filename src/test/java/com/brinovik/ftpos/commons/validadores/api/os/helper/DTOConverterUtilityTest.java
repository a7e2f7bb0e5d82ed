/*
 * Checks that DTOConverterUtility reads a JSON error body into an ExceptionDTO, reaching the
 * rejected prescription nested under errors[0].data, and gives null for a body that is not JSON.
 */
package com.brinovik.ftpos.commons.validadores.api.os.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ExceptionDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionResponseDTO;

import org.junit.Test;

public class DTOConverterUtilityTest {

    @Test
    public void rejectedPrescriptionIsReadFromTheErrorBody() {
        ExceptionDTO exception = DTOConverterUtility.parseExceptionDTO("{\"timestamp\":\"2025-01-01\",\"status\":422,"
                + "\"error\":\"Unprocessable Entity\",\"message\":\"Rechazada\",\"errors\":[{\"data\":"
                + "{\"responseCode\":\" 08 \",\"responseMessage\":\"Afiliado inexistente\",\"terminal\":{\"type\":\"PC\",\"number\":\"001\"}}}]}");

        assertEquals(Integer.valueOf(422), exception.getStatus());
        PrescriptionResponseDTO rejected = exception.getErrors()[0].getData();
        // The body carries the code as " 08 ", so the expected "08" shows the code is trimmed when
        // it is read.
        assertEquals("08", rejected.getResponseCode());
        assertEquals("Afiliado inexistente", rejected.getResponseMessage());
        assertEquals("001", rejected.getTerminal().getNumber());

        // A plain-text reply, such as a gateway's status line, yields null rather than an
        // exception.
        assertNull(DTOConverterUtility.parseExceptionDTO("Service Unavailable"));
    }
}
