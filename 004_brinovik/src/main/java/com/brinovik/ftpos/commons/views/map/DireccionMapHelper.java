/*
 * Turns a Direccion into the plain address text and the HTML info snippet that map markers use.
 * Both methods return null for a null address.
 */
package com.brinovik.ftpos.commons.views.map;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class DireccionMapHelper {

	/**
	 * Generates an address sequence with the atributes of the given {@link Direccion}
	 * 
	 * @param direccion
	 * @return
	 */
	static String getAddress(Direccion direccion) {
		if (direccion == null) {
			return null;
		}

		StringBuilder addressBuilder = new StringBuilder();
		String calle = direccion.getCalle();
		appendIfNotEmpty(addressBuilder, calle, "");
		appendIfNotEmpty(addressBuilder, direccion.getNumero(), " ");
		// The locality is left out when it equals the street. For example, street "Mayor", number
		// "5", locality "Mayor" and province "Madrid" give "Mayor 5, Madrid".
		if (direccion.getLocalidad() != null
				&& !direccion.getLocalidad().equals(calle)) {
			appendIfNotEmpty(addressBuilder, direccion.getLocalidad(), ", ");
		}
		if (direccion.getProvincia() != null) {
			appendIfNotEmpty(addressBuilder, direccion.getProvincia().getNombre(), ", ");
		}

		return addressBuilder.toString();
	}

	private static void appendIfNotEmpty(StringBuilder builder, String str, String prefix) {
		// Skips null, empty and the placeholder "-". An absent part adds neither its prefix nor
		// its value.
		if (StringUtils.isNotEmpty(str) && !"-".equals(str)) {
			builder.append(prefix);
			builder.append(str);
		}
	}

	/**
	 * Generates the html tags of information for the given address
	 * 
	 * @param direccion
	 * @return
	 */
	static String getInfoAddress(Direccion direccion) {
		if (direccion == null) {
			return null;
		}

		// The address must have a commercial entity, or getNombre fails. Its name goes in bold
		// above the address's toString text, and both are HTML-escaped so markup in them shows as
		// text.
		Entidad ec = direccion.getEntidadComercial();

		StringBuilder infoBuilder = new StringBuilder();

		infoBuilder.append("<b>");
		infoBuilder.append(StringEscapeUtils.escapeHtml(ec.getNombre()));
		infoBuilder.append("</b>");
		infoBuilder.append("<br/>");
		infoBuilder.append(StringEscapeUtils.escapeHtml(direccion.toString()));

		return infoBuilder.toString();
	}
}
