package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomDateSerializer extends JsonSerializer<Calendar>{

    @Override
    public void serialize(Calendar calendar, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The 'Z'
        // is written as a literal, and the time is taken in the JVM default zone.
        SimpleDateFormat sdfGlobalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        String formattedDate = sdfGlobalDateFormat.format(calendar.getTime());
        jsonGenerator.writeString(formattedDate);
    }
}
