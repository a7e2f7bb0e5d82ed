/*
 * Provides one shared Jackson ObjectMapper, configured once at class load, and two helpers that
 * use it. One turns a request object into indented JSON, and the other reads an error body into
 * ExceptionDTO. Both helpers swallow their failures and return an empty string or null, so callers
 * must check the result.
 */
package com.brinovik.ftpos.commons.validadores.api.os.helper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ExceptionDTO;

import java.io.IOException;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class DTOConverterUtility {

    private static final Logger logger = Logger.getLogger(DTOConverterUtility.class);
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        objectMapper.findAndRegisterModules();
        // Dates are written as ISO text in the JVM default time zone, not as numeric timestamps.
        objectMapper.setTimeZone(TimeZone.getDefault());
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
    }

    /**
     * The returned mapper is shared, so changing its configuration affects every caller.
     */
    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public static <T extends IApiOsRequestDTO> String serializeRequestDTO(T dto) {
        try {
            return objectMapper.writeValueAsString(dto);
        } catch (JsonProcessingException e) {
            return "";
        }
    }

    public static ExceptionDTO parseExceptionDTO(String response) {
        try {
            return objectMapper.readValue(response, ExceptionDTO.class);
        } catch (IOException e) {
            logger.error("Error parsing ExceptionDTO from response: " + response, e);
            return null;
        }
    }
}
