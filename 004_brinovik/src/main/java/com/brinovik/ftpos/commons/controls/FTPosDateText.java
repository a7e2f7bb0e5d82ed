/*
 * Formatted text field for dates that adds a key listener and a traverse listener. A printable key
 * pressed over selected text clears the value, and leaving the field with a traverse key fills in
 * missing date parts. autocomplete splits the typed text on slashes, maps each piece to its
 * pattern token, and builds a Calendar from today's date with the given parts overwritten.
 */
package com.brinovik.ftpos.commons.controls;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;

public class FTPosDateText extends FTPosFreeTextFormatted {
	public static final String DEFAULT_DATE_PATTERN = "dd/MM/yyyy";
	/**
	 * Overwritten only by a non-blank constructor pattern, so blank or null patterns fall back to
	 * dd/MM/yyyy for both the formatter and dateFormat.
	 */
	protected String datePattern = DEFAULT_DATE_PATTERN;
	protected DateFormat dateFormat;

	/**
	 * Constructor.
	 * 
	 * @param composite
	 * @param datePattern
	 *            ej: "dd/MM/yyyy"
	 */
	public FTPosDateText(Composite composite, String datePattern) {
		this(composite, null, null, false, datePattern);
	}

	/**
	 * Constructor.
	 * 
	 * @param composite
	 * @param title
	 * @param datePattern
	 *            ej: "dd/MM/yyyy"
	 */
	public FTPosDateText(Composite composite, String title, String datePattern) {
		this(composite, title, null, false, datePattern);
	}

	/**
	 * Constructor.
	 * 
	 * @param composite
	 * @param title
	 * @param messageText
	 * @param datePattern
	 *            ej: "dd/MM/yyyy"
	 */
	public FTPosDateText(Composite composite, String title, String messageText, String datePattern) {
		this(composite, title, messageText, false, datePattern);
	}

	/**
	 * Constructor.
	 * 
	 * @param composite
	 * @param labelTitle
	 * @param messageText
	 * @param required
	 * @param datePattern
	 *            ej: "dd/MM/yyyy"
	 */
	public FTPosDateText(Composite composite, String labelTitle, String messageText, boolean required, String datePattern) {
		super(composite, labelTitle, messageText, required, new DateFormatter(StringUtils.isNotBlank(datePattern) ? datePattern : DEFAULT_DATE_PATTERN));
		if (StringUtils.isNotBlank(datePattern)) {
			this.datePattern = datePattern;
		}
		this.config();
	}

	private void config() {
		this.dateFormat = new SimpleDateFormat(this.datePattern);
		this.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter and Return, and keys with no character, leave the value alone, so only
				// typing over a selection resets it to null.
				if (e.character != 0 && e.character != '\n' && e.character != '\r' && StringUtils.isNotBlank(getTextField().getSelectionText())) {
					setValue(null);
				}

			}
		});
		this.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {
				autocomplete();
			}
		});
	}
	
	private void autocomplete(){
		try {
			// For dd/MM/yyyy the regex becomes [0-9 ]{1,2}\/[0-9 ]{1,2}\/[0-9 ]{0,4}, so day and
			// month need one or two digits or spaces, and the year may be empty.
			String regex = this.datePattern
					.replaceAll("[dM]+","[0-9 ]{1,2}")
					.replaceAll("[y]+","[0-9 ]{0,4}")
					.replaceAll("\\/","\\\\/");
			String text = this.getText();
			
			if (text.matches(regex)){
				String[] patternParts = this.datePattern.split("\\/");
				String[] dateParts = text.split("\\/");
				
				Map<String,String> parts = new HashMap<String,String>();
				// Pattern pieces and text pieces are paired by position, and trim drops padding
				// spaces, so "12/06/    " maps dd to 12, MM to 06 and yyyy to an empty string.
				for (int i=0;i<patternParts.length;i++){
					parts.put(patternParts[i].trim(),dateParts[i].trim());
				}
				String day = null;
				String month = null;
				String year = null;
								
				// Parts left blank keep today's value, so in the example above the current year is
				// used.
				Calendar cal = Calendar.getInstance();
				if (parts.containsKey("dd") || parts.containsKey("d")){
					day = parts.containsKey("dd") ? parts.get("dd") : parts.get("d");
				}
				if (parts.containsKey("MM") || parts.containsKey("M")){
					month = parts.containsKey("MM") ? parts.get("MM") : parts.get("M");
				}
				if (parts.containsKey("yyyy") || parts.containsKey("yy")){
					year = parts.containsKey("yyyy") ? parts.get("yyyy") : parts.get("yy");
				}
				if (StringUtils.isBlank(day) && StringUtils.isBlank(month) && StringUtils.isBlank(year)){
					return;
				}
				if (StringUtils.isNotBlank(day)){
					cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
				}
				if (StringUtils.isNotBlank(month)){
					// Calendar months start at zero, so 06 becomes index 5, which is June.
					cal.set(Calendar.MONTH,Integer.valueOf(month)-1);
				}
				if (StringUtils.isNotBlank(year)){
					Integer iYear = Integer.valueOf(year);
					if (iYear < 100){
						// Years under 100 are read as 20xx, so "5/3/24" gives 5 March 2024,
						// formatted as 05/03/2024.
						iYear += 2000;
					}
					cal.set(Calendar.YEAR,iYear);
				}
				this.setValue(cal.getTime());		
				String newDateString = this.dateFormat.format(cal.getTime());
				// Only logging depends on this comparison, because setValue above has already
				// applied the date.
				if (!newDateString.equals(text)){
					logger.debug("Fecha " + text + " autocompletada a " + newDateString);
				}
			}
		} catch (Exception ex){
			// Parse failures are logged and leave the field's value unchanged.
			logger.error(ex);
		}
	}

}
