package com.brinovik.ftpos.json.dto.apipr;

import com.brinovik.ftpos.json.dto.apipr.util.DateUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads the dates of the central API. It accepts what CustomDateSerializer writes and the other
 * forms the API sends, tried from the most to the least detailed: "2021-03-05T14:30:00.000Z",
 * "2021-03-05T14:30:00.000-03", "2021-03-05T14:30:00.000", "2021-03-05 14:30:00.000",
 * "2021-03-05 14:30:00", "2021-03-05" and "05/03/2021". A pattern counts only when it takes the
 * whole text. Empty text gives null; any other text is an error.
 */
public class CustomDateDeserializer extends JsonDeserializer<Calendar> {

	private static final String[] PATTERNS = {
			DateUtils.FULL_DATE_FORMAT_WITH_ANY_TIMEZONE,
			DateUtils.FULL_DATE_FORMAT_WITH_SIMPLE_TIMEZONE,
			DateUtils.FULL_DATE_FORMAT_WITHOUT_TIMEZONE,
			DateUtils.FULL_DATE_FORMAT_WITHOUT_MILLISECONDS,
			DateUtils.SIMPLE_DATE_FORMAT_2,
			DateUtils.SIMPLE_DATE_FORMAT_1 };

	@Override
	public Calendar deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException {
		String text = jsonParser.getValueAsString();
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		text = text.trim();
		for (String pattern : PATTERNS) {
			// A new formatter per call, since SimpleDateFormat is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				return calendar;
			}
		}
		return (Calendar) context.handleWeirdStringValue(Calendar.class, text, "Fecha con formato desconocido");
	}
}
