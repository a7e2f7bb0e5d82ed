/*
 * Mutable wrapper around one Calendar that parses, builds, shifts, compares and formats a date and
 * time. Every constructor first calls initObjects, which sets the locale (pt-BR when none is
 * given) and starts the calendar at the current instant. Later setters overwrite only the fields
 * they touch, so untouched fields keep that current value. Comparisons work on the instant in
 * milliseconds, except equals and the afterEqual/beforeEqual pair taking a DateTimeUtil, which
 * rely on full Calendar and locale equality.
 */
package com.brinovik.ftpos.tef.util;

import com.brinovik.ftpos.plugin.tef.exception.ACException;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtil implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * This is the whole date state; toCalendar hands out this same object, so changes made through
	 * it change this instance.
	 */
	private Calendar calendar = null;
	private Locale currentLocale = null;

	public DateTimeUtil() {
		this.initObjects(null);
	}

	public DateTimeUtil(Locale loc) {
		this.initObjects(loc);
	}

	public DateTimeUtil(String string) throws ACException {
		this.initObjects(null);
		int tamanho = string.length();
		// The length selects the parser: 8 fits HH:mm:ss, 10 fits dd/MM/yyyy, and 19 fits both
		// joined by a space; any other length throws. A time-only string keeps today's date, and a
		// date-only string keeps the current time of day.
		switch (tamanho) {
		case 8:
			calendar = this.timeFromString(string);
			break;
		case 10:
			calendar = this.dateFromString(string);
			break;
		case 19:
			calendar = this.dateTimeFromString(string);
			break;
		default:
			throw new ACException("String de origem com formato inválido");
		}
	}

	public Calendar timeFromString(String hora) throws ACException {
		if (!ValidateUtil.isTime(hora))
			throw new ACException("Hora com formato inválido " + hora);
		// Splits on colons into hours, minutes and seconds; setTime also resets milliseconds to
		// zero.
		String[] quebra = hora.split(":");
		int hor = Integer.valueOf(quebra[0]);
		int min = Integer.valueOf(quebra[1]);
		int seg = Integer.valueOf(quebra[2]);
		this.setTime(hor, min, seg, 0);
		return calendar;
	}

	public Calendar dateFromString(String data) throws ACException {
		if (!ValidateUtil.isDate(data))
			throw new ACException("Data com formato inválido " + data);
		// Day, month and year come in that order; setDate converts the 1-based month and leaves
		// the time of day as it was.
		String quebra[] = data.split("/");
		int dia = Integer.valueOf(quebra[0]);
		int mes = Integer.valueOf(quebra[1]);
		int ano = Integer.valueOf(quebra[2]);
		this.setDate(dia, mes, ano);
		return calendar;
	}

	private Calendar dateTimeFromString(String dataEHora) throws ACException {
		if (!ValidateUtil.isDateTime(dataEHora))
			throw new ACException("Data e hora com formato inválido "
					+ dataEHora);
		// Both parts are applied to this calendar; their return values are not needed because each
		// call updates the field.
		String quebra[] = dataEHora.split(" ");
		this.dateFromString(quebra[0]);
		this.timeFromString(quebra[1]);
		return this.calendar;
	}

	public DateTimeUtil(int dia, int mes, int ano) {
		// Delegates with zero time fields, so the result is midnight of the given day.
		this(dia, mes, ano, 0, 0, 0, 0);
	}

	public DateTimeUtil(int hor, int min, int seg, int mseg) {
		this.initObjects(null);
		// Only the time fields are set, so the date stays today's.
		this.setTime(hor, min, seg, mseg);
	}

	public DateTimeUtil(int dia, int mes, int ano, int hor, int min, int seg,
			int mseg) {
		this.initObjects(null);
		this.setDate(dia, mes, ano);
		this.setTime(hor, min, seg, mseg);
	}

	public DateTimeUtil(Calendar data) {
		this.initObjects(null);
		// Copies only the instant; the time zone and week settings remain those of this instance's
		// own calendar.
		calendar.setTimeInMillis(data.getTimeInMillis());
	}

	public DateTimeUtil(java.sql.Date data) {
		this.initObjects(null);
		calendar.setTime(data);
	}

	/*----------------------------------------- comparações por datautil ----------------------------------------- */

	public boolean after(DateTimeUtil data) {
		if (this.toCalendar().getTimeInMillis() > data.toCalendar()
				.getTimeInMillis())
			return true;
		return false;
	}

	public boolean afterEqual(DateTimeUtil data) {
		// equals compares whole Calendar objects and locales, so a value at the same instant but
		// with another locale or time zone is not equal here, and afterEqual returns false for it.
		if (!this.equals(data) && !this.after(data))
			return false;
		return true;
	}

	/*----------------------------------------- comparações por calendar ----------------------------------------- */

	public boolean after(Calendar data) {
		if (this.toCalendar().getTimeInMillis() > data.getTimeInMillis())
			return true;
		return false;
	}

	public boolean afterEqual(Calendar data) {
		// Equality here is by instant only, through equalsCalendar, unlike the DateTimeUtil
		// overload.
		if (!this.equalsCalendar(data) && !this.after(data))
			return false;
		return true;
	}

	/*----------------------------------------- comparações por datautil ----------------------------------------- */

	public boolean before(DateTimeUtil data) {
		if (this.toCalendar().getTimeInMillis() < data.toCalendar()
				.getTimeInMillis())
			return true;
		return false;
	}

	public boolean beforeEqual(DateTimeUtil data) {
		if (!this.equals(data) && !this.before(data))
			return false;
		return true;

	}

	/*----------------------------------------- comparações por calendar ----------------------------------------- */

	public boolean before(Calendar data) {
		if (this.calendar.getTime().getTime() < data.getTimeInMillis())
			return true;
		return false;
	}

	public boolean beforeEqual(Calendar data) {
		if (!this.equalsCalendar(data) && !this.before(data))
			return false;
		return true;
	}

	public boolean equalsCalendar(Calendar data) {
		if (this.calendar.getTimeInMillis() == data.getTimeInMillis())
			return true;
		return false;
	}

	public class ACDecodedDateTime {
		private int dia;
		private int mes;
		private int ano;
		private int hora;
		private int minuto;
		private int segundo;
		private int milisegundo;

		public ACDecodedDateTime(int dia, int mes, int ano, int hora,
				int minuto, int segundo, int milisegundo) {
			this.dia = dia;
			// Calendar.MONTH counts from 0, so the stored month is shifted into 1 to 12: the
			// Calendar value 0 becomes 1.
			this.mes = mes + 1;
			this.ano = ano;
			this.hora = hora;
			this.minuto = minuto;
			this.segundo = segundo;
			this.milisegundo = milisegundo;
		}

		public int getDia() {
			return dia;
		}

		public void setDia(int dia) {
			this.dia = dia;
		}

		public int getHora() {
			return hora;
		}

		public void setHora(int hora) {
			this.hora = hora;
		}

		public int getMilisegundo() {
			return milisegundo;
		}

		public void setMilisegundo(int milisegundo) {
			this.milisegundo = milisegundo;
		}

		public int getMinuto() {
			return minuto;
		}

		public void setMinuto(int minuto) {
			this.minuto = minuto;
		}

		public int getMes() {
			return mes;
		}

		public void setMes(int mes) {
			this.mes = mes;
		}

		public int getSegundo() {
			return segundo;
		}

		public void setSegundo(int segundo) {
			this.segundo = segundo;
		}

		public int getAno() {
			return ano;
		}

		public int getAno2Dig() {
			int anoAtual = getAno();
			// Drops the century: 1985 gives 85 and 2007 gives 7.
			return anoAtual - (anoAtual > 1999 ? 2000 : 1900);
		}

		public void setAno(int ano) {
			this.ano = ano;
		}

	}

	/**
	 * Each field is read from the calendar; the month is passed 0-based, and ACDecodedDateTime
	 * converts it.
	 */
	public ACDecodedDateTime getDecodedDateTime() {
		int dia = calendar.get(Calendar.DAY_OF_MONTH);
		int mes = calendar.get(Calendar.MONTH);
		int ano = calendar.get(Calendar.YEAR);
		int hor = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int seg = calendar.get(Calendar.SECOND);
		int mSeg = calendar.get(Calendar.MILLISECOND);
		return new ACDecodedDateTime(dia, mes, ano, hor, min, seg, mSeg);
	}

	public DateTimeUtil getNullValue() {
		// Returns a separate new instance at the first day of 1900, at midnight; this object is
		// not changed.
		return new DateTimeUtil(1, 1, 1900, 0, 0, 0, 0);
	}

	public Locale getLocale() {
		return currentLocale;
	}

	protected void initObjects(Locale loc) {
		if (loc == null) {
			currentLocale = new Locale("pt", "BR");
		} else {
			currentLocale = loc;
		}
		// The calendar starts at the current instant, and any field not set later keeps that
		// value.
		calendar = Calendar.getInstance(currentLocale);
		calendar.setTimeInMillis(System.currentTimeMillis());
	}

	public Calendar toCalendar() {
		return calendar;
	}

	public void setDate(int dia, int mes, int ano) {
		// Calendar months are 0-based, so mes 3 becomes 2. This set call leaves hours, minutes,
		// seconds and milliseconds untouched, and under Calendar's default lenient mode
		// out-of-range values roll over, e.g. day 32 of month 1 lands in month 2.
		calendar.set(ano, mes - 1, dia);
	}

	public void setDateTime(int dia, int mes, int ano, int hor, int min,
			int seg, int mSeg) {
		this.setDate(dia, mes, ano);
		this.setTime(hor, min, seg, mSeg);
	}

	public void setTime(int hor, int min, int seg, int mSeg) {
		calendar.set(Calendar.HOUR_OF_DAY, hor);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, seg);
		calendar.set(Calendar.MILLISECOND, mSeg);
	}

	public void subDay(int dias) {
		// Negating the count reuses add, so a negative dias moves forward; add carries across
		// month and year boundaries.
		calendar.add(Calendar.DAY_OF_MONTH, dias * -1);
	}

	public void subHour(int horas) {
		calendar.add(Calendar.HOUR, horas * -1);
	}

	public void subMinutes(int minutos) {
		calendar.add(Calendar.MINUTE, minutos * -1);
	}

	public void sumDay(int dias) {
		calendar.add(Calendar.DAY_OF_MONTH, dias);
	}

	public void sumHour(int horas) {
		calendar.add(Calendar.HOUR, horas);
	}

	public void sumMinute(int minuto) {
		calendar.add(Calendar.MINUTE, minuto);
	}

	public String toFileName() {
		// Gives a 14-digit string with no separators, from year down to second, so these strings
		// sort in time order.
		DateFormat shortDateTime = new SimpleDateFormat("yyyyMMddHHmmss");
		return shortDateTime.format(calendar.getTime());
	}

	public String toFormattedDate() {
		DateFormat shortDateTime = new SimpleDateFormat("dd/MM/yyyy");
		return shortDateTime.format(calendar.getTime());
	}

	public String toDateDDMMAAAA() {
		DateFormat shortDateTime = new SimpleDateFormat("ddMMyyyy");
		return shortDateTime.format(calendar.getTime());
	}

	public String toFormattedDateTime() {
		return this.toFormattedDate() + " " + this.toFormattedTime();
	}

	public String toFormattedTime() {
		DateFormat shortDateTime = new SimpleDateFormat("HH:mm:ss");
		return shortDateTime.format(calendar.getTime());
	}

	public String toFormattedTimeHHMM() {
		DateFormat shortDateTime = new SimpleDateFormat("HH:mm");
		return shortDateTime.format(calendar.getTime());
	}

	public String toTimeHHMMSS() {
		DateFormat shortDateTime = new SimpleDateFormat("HHmmss");
		return shortDateTime.format(calendar.getTime());
	}

	public String toLongString() {
		return toLongString(false);
	}

	/**
	 * resumido set to true drops the weekday name; month and weekday names follow the JVM default
	 * locale rather than currentLocale.
	 */
	public String toLongString(boolean resumido) {
		String formato = resumido ? "dd 'de' MMMM 'de' yyyy"
				: "EEEE, dd 'de' MMMM 'de' yyyy";
		SimpleDateFormat df = new SimpleDateFormat(formato);
		return df.format(toCalendar().getTime());
	}

	public java.sql.Date toSqlValue() {
		return new java.sql.Date(calendar.getTimeInMillis());
	}

	public DateTimeCompareResult compare(String dataEHora) throws ACException {
		// A string with a bad length or format surfaces as ACException from the parsing
		// constructor.
		DateTimeUtil dataParm = new DateTimeUtil(dataEHora);
		return this.compare(dataParm);
	}

	public DateTimeCompareResult compare(DateTimeUtil dataEHora)
			throws ACException {
		// before and after compare milliseconds, so EQUAL means the same instant, even where
		// equals would be false because the locales differ.
		if (before(dataEHora))
			return DateTimeCompareResult.LESS;
		if (after(dataEHora))
			return DateTimeCompareResult.MORE;
		return DateTimeCompareResult.EQUAL;
	}

	@Override
	public int hashCode() {
		// Built from the same two fields that equals compares, so equal objects give equal hash
		// codes.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((calendar == null) ? 0 : calendar.hashCode());
		result = prime * result
				+ ((currentLocale == null) ? 0 : currentLocale.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DateTimeUtil other = (DateTimeUtil) obj;
		if (calendar == null) {
			if (other.calendar != null)
				return false;
		} else if (!calendar.equals(other.calendar))
			return false;
		if (currentLocale == null) {
			if (other.currentLocale != null)
				return false;
		} else if (!currentLocale.equals(other.currentLocale))
			return false;
		return true;
	}

	public String toTimeddMMYYYHHMMSS() {
		DateFormat shortDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return shortDateTime.format(calendar.getTime());
	}

}
