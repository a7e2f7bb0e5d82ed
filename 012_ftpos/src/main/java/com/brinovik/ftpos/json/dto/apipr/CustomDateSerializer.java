/*
 * Turns a Calendar into a JSON string and leaves the formatting to
 * DateUtils.getCalendarAsStringInGlobalDatePattern. HeaderDTO and SummaryDTO pair it with
 * CustomDateDeserializer on their date fields.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.brinovik.ftpos.json.dto.apipr.util.DateUtils;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Calendar;

public class CustomDateSerializer extends JsonSerializer<Calendar>{

    @Override
    public void serialize(Calendar calendar, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeString(DateUtils.getCalendarAsStringInGlobalDatePattern(calendar));
    }
}
