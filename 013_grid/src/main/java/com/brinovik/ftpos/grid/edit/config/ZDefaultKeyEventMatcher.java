/*
 * Accepts a key event when the typed character is a letter, a digit, a space or one of the listed
 * punctuation marks.
 */
package com.brinovik.ftpos.grid.edit.config;

import org.eclipse.nebula.widgets.nattable.ui.matcher.LetterOrDigitKeyEventMatcher;
import org.eclipse.swt.events.KeyEvent;

public class ZDefaultKeyEventMatcher extends LetterOrDigitKeyEventMatcher {
	
	static final String		
		anyPrintableCharacterRegex = "[0-9a-zA-Z \u00a1!\"#%&/='\u00bf|,:;_<>\\?\\.\\^\\$\\-\\+\\*\\{\\}\\[\\]\\(\\)\\\\]";
			
	@Override
	public boolean matches(KeyEvent event) {
		Character		key		= event.character;
		String			sKey	= key.toString();
		
		// The character is tested as a one-character string, so the whole string must be a single
		// member of the class.
		return sKey.matches(anyPrintableCharacterRegex);
	}
	
	@Override
	public boolean equals(Object obj) {
		// The matcher has no state, so any two instances count as equal.
		if (!(obj instanceof ZDefaultKeyEventMatcher)) return false;
		
		return true;
	}
}
