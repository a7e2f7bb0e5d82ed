/*
 * Splits free text into validated email addresses and collects the addresses of contacts
 * configured for a node and entity. obtenerEmailsDesdeContactos walks the enabled NodoPorEntidad
 * configurations, keeps contacts of the named type, and parses each contact's mail field with
 * parseEmails. The "|" variant joins that result for callers that need one string. An invalid
 * address anywhere throws IllegalArgumentException out of both contact methods.
 */
package com.brinovik.common.service.email;

import com.brinovik.ftweb.domain.gestion.FiltroPorNodoHelper;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Contacto;
import com.brinovik.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public final class EmailUtils {

	public static final String INVALID_FORMAT_MESSAGE = "Formato de email inválido";
	private static final String EMAIL_REGEX = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$";
	
	private EmailUtils() {
	}

    private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

    /**
     * Parsea el texto y valida que todos los emails sean válidos.
     * 
     * @param input
     * @return si todos son válidos devuelve el listado, caso contrario
     *         excepción.
     * @throws IllegalArgumentException
     */
    public static List<String> parseEmails(String input) throws IllegalArgumentException {
        if (input == null || input.trim().isEmpty()) {
            return Collections.emptyList();
        }

        // Runs of commas, semicolons and whitespace count as one separator. Input that begins with
        // a separator gives an empty first token, which the loop skips.
        String[] tokens = input.split("[,;\\s]+");

        Set<String> emails = new LinkedHashSet<>();

        for (String token : tokens) {
            String email = token.trim();
            if (email.isEmpty()) {
                continue;
            }

            if (!isValidEmail(email)) {
                // One bad token rejects the whole input, so no partial list is ever returned.
                throw new IllegalArgumentException("Formato de email inválido: " + email);
            }
            // El metodo add del Set no agrega valores ya existentes
            emails.add(email);
        }

        return new ArrayList<>(emails);
    }
    
    public static boolean isValidEmail(String email) {
        return (email != null && !email.isEmpty() && EMAIL_PATTERN.matcher(email).matches());
    }
    
    public static String obtenerEmailsDesdeContactosConSeparadorLista(String nombreTipoContacto, Nodo nodo, Entidad entidad) {
		if (nodo == null || entidad == null) return StringUtils.EMPTY;
	
		List<String> emailList = obtenerEmailsDesdeContactos(nombreTipoContacto, nodo, entidad);
	
		if (CollectionUtils.isEmpty(emailList)) {
			return StringUtils.EMPTY;
		}
	
		// Hands the iterator and the "|" separator to Util.stringToIN to build the single string.
		return Util.stringToIN(emailList.iterator(), "|");
	}

	public static List<String> obtenerEmailsDesdeContactos(String nombreTipoContacto, Nodo nodo, Entidad entidad) {
	
		// A HashSet removes addresses repeated across contacts and configurations, but the
		// returned list has no defined order.
		Set<String> emailsRamaAscendente = new HashSet<String>();
	
		List<NodoPorEntidad> configuraciones = FiltroPorNodoHelper.obtenerConfiguracionesHabilitadas(nodo, entidad);
	
		for (NodoPorEntidad nxe : configuraciones) {
			if (CollectionUtils.isEmpty(nxe.getContactos())) continue;
	
			for (Contacto c : nxe.getContactos()) {
				if (c == null || c.getTipoContacto() == null) continue;
	
				// nombreTipoContacto must not be null, since equals is called on it.
				if (!nombreTipoContacto.equals(c.getTipoContacto().getNombre())) continue;
	
				String multipleEmails = c.getMail();
				if (StringUtils.isBlank(multipleEmails)) continue;
	
				// Separar por comas, punto y coma o espacios y agregar al set
				List<String> emails = parseEmails(multipleEmails);
				// parseEmails throws on the first malformed address, and that exception ends the
				// whole lookup.
				emailsRamaAscendente.addAll(emails);
			}
		}
		
		return emailsRamaAscendente.stream().collect(Collectors.toList());
	}

}
