/*
 * Checks that the header's fecha field accepts several text forms of a date and reads back what
 * the same mapper writes. It also checks that an empty string becomes a null date, and that text
 * matching no form fails with InvalidFormatException. The helper read wraps one value in a
 * one-field JSON object, deserializes it into HeaderDTO and formats the resulting Calendar again,
 * so each case compares as a plain string.
 */
package com.brinovik.ftpos.json.dto.apipr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** The invoice header dates of the central API are read through CustomDateDeserializer. */
public class CustomDateDeserializerTest {

	private final ObjectMapper mapper = new ObjectMapper();

	private String read(String fecha) throws Exception {
		HeaderDTO header = mapper.readValue("{\"fecha\":\"" + fecha + "\"}", HeaderDTO.class);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(header.getDate().getTime());
	}

	@Test
	public void readsTheFormsTheApiSendsAndWhatTheSerializerWrites() throws Exception {
		assertEquals("2021-03-05 14:30:00", read("2021-03-05 14:30:00"));
		assertEquals("2021-03-05 14:30:00", read("2021-03-05 14:30:00.000"));
		assertEquals("2021-03-05 00:00:00", read("2021-03-05"));
		assertEquals("2021-03-05 00:00:00", read("05/03/2021"));

		HeaderDTO header = new HeaderDTO();
		Calendar date = Calendar.getInstance();
		date.set(2021, Calendar.MARCH, 5, 14, 30, 0);
		// Calendar.getInstance keeps the current milliseconds; zeroing them lets the round trip
		// compare epoch milliseconds exactly, whatever precision the written form keeps.
		date.set(Calendar.MILLISECOND, 0);
		header.setDate(date);
		HeaderDTO back = mapper.readValue(mapper.writeValueAsString(header), HeaderDTO.class);
		assertEquals(date.getTimeInMillis(), back.getDate().getTimeInMillis());
	}

	@Test
	public void emptyIsNullAndUnknownTextIsRejected() throws Exception {
		assertNull(mapper.readValue("{\"fecha\":\"\"}", HeaderDTO.class).getDate());
		try {
			read("2021-13-45 99:00:00");
			org.junit.Assert.fail();
		} catch (InvalidFormatException expected) {
		}
	}
}
