/*
 * Keeps a document's delivery address and phone in two places. One is a DatosEnvioDomicilio inside
 * its ComprobanteDatosExtra. The other is the legacy String id fields on the document itself.
 * Factura has legacy address and phone fields. Remito has only the address field. Other Valor
 * types are skipped without notice. The set, copy and reset methods write both places so they stay
 * in step. hasDireccion reads only the legacy address.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

public class EnvioDomicilioHelper {

	public static void set(Valor comprobante, Direccion direccion, Telefono telefono) {
		// Gives up if the document is null or both arguments are null; a single null is kept as a
		// null id.
		if (!isValid(comprobante, direccion, telefono)) { return; }

		if (comprobante instanceof Factura) {
			Factura factura = (Factura) comprobante;
			factura.getOrCreateDatosExtra()
			.setDatosEnvioDomicilio(create(direccion, telefono));
		}

		if (comprobante instanceof Remito) {
			Remito remito = (Remito) comprobante;
			remito.getOrCreateDatosExtra()
			.setDatosEnvioDomicilio(create(direccion, telefono));
		}

		// También se guardan en los campos legacy del comprobante
		setDireccionLegacy(comprobante, direccion);
		// A null direccion or telefono leaves the matching legacy field as it was, while the extra
		// data above records a null id for it.
		setTelefonoLegacy(comprobante, telefono);
	}
	
	/**
	 * Replaces the address and keeps the phone. The phone id is read back from the Factura legacy
	 * field; a Remito has none, so its phone id becomes null.
	 */
	public static void set(Valor comprobante, Direccion direccion) {
		Long idDireccion = direccion != null ? direccion.getId() : null;
		String idTelefonoLegacy = getIdTelefonoLegacy(comprobante); 
		// The legacy phone is a String id. For example, "42" becomes 42L; a non-numeric value
		// throws NumberFormatException.
		Long idTelefono = idTelefonoLegacy != null ? Long.valueOf(idTelefonoLegacy) : null; 

		// With no address and no legacy phone, the document is left untouched.
		if (!isValid(comprobante, idDireccion, idTelefono)) { return; }
		
		if (comprobante instanceof Factura) {
			Factura factura = (Factura) comprobante;
			factura.getOrCreateDatosExtra()
			.setDatosEnvioDomicilio(create(idDireccion, idTelefono));
		}

		if (comprobante instanceof Remito) {
			Remito remito = (Remito) comprobante;
			remito.getOrCreateDatosExtra()
			.setDatosEnvioDomicilio(create(idDireccion, idTelefono));
		}

		// También se guarda en el campo legacy del comprobante
		setDireccionLegacy(comprobante, direccion);
	}
	
	/**
	 * Overwrites the destination with the origin's values, including nulls. The destination
	 * receives the same DatosEnvioDomicilio instance, not a clone.
	 */
	public static void copy(Valor origen, Valor destino) {
		if (origen == null || destino == null) { return; }
		setDatosEnvio(destino, getDatosEnvioDomicilio(origen));
		// The String overloads are chosen here, so a null id clears the destination field. For a
		// Remito destination, the phone call does nothing.
		setDireccionLegacy(destino, getIdDireccionLegacy(origen));
		setTelefonoLegacy(destino, getIdTelefonoLegacy(origen));
	}
	
	private static DatosEnvioDomicilio getDatosEnvioDomicilio(Valor comprobante) {
		if (comprobante == null) { return null; }
		
		if (comprobante instanceof Factura) {
			Factura factura = (Factura) comprobante;
			if (factura.getDatosExtra() != null) {
				return factura.getDatosExtra().getDatosEnvioDomicilio();
			}
		}
		
		if (comprobante instanceof Remito) {
			Remito remito = (Remito) comprobante;
			if (remito.getDatosExtra() != null) {
				return remito.getDatosExtra().getDatosEnvioDomicilio();
			}
		}
		
		return null;
	}
	
	private static void setDatosEnvio(Valor comprobante, DatosEnvioDomicilio datos) {
		if (comprobante instanceof Factura) {
			Factura factura = (Factura) comprobante;
			// Clears only when a holder already exists, so a null value never creates an empty
			// holder.
			if (datos == null && factura.getDatosExtra() != null) {
				factura.getDatosExtra().setDatosEnvioDomicilio(null); 
			}
			if (datos != null) {
				factura.getOrCreateDatosExtra().setDatosEnvioDomicilio(datos);
			}
		}
		
		if (comprobante instanceof Remito) {
			Remito remito = (Remito) comprobante;
			if (datos == null && remito.getDatosExtra() != null) {
				remito.getDatosExtra().setDatosEnvioDomicilio(null); 
			}
			if (datos != null) {
				remito.getOrCreateDatosExtra().setDatosEnvioDomicilio(datos);
			}
		}
	}

	private static String getIdDireccionLegacy(Valor comprobante) {			
		if (comprobante instanceof Factura) {
			return ((Factura)comprobante).getIdDireccion();
			
		} else if (comprobante instanceof Remito) {
			return ((Remito)comprobante).getIdDireccion();
		}
		
		return null;
	}
	
	/**
	 * Only Factura carries a legacy phone id; every other type gives null.
	 */
	private static String getIdTelefonoLegacy(Valor comprobante) {			
		if (comprobante instanceof Factura) {
			return ((Factura)comprobante).getIdTelefono();
		}
		
		return null;
	}
	
	/**
	 * Requires a document and at least one of the two values.
	 */
	private static boolean isValid(Valor comprobante, Direccion direccion, Telefono telefono) {
		if (comprobante == null) { return false; }
		if (direccion == null && telefono == null) { return false; }
		return true;
	}
	
	private static boolean isValid(Valor comprobante, Long idDireccion, Long idTelefono) {
		if (comprobante == null) { return false; }
		if (idDireccion == null && idTelefono == null) { return false; }
		return true;
	}
	
	private static DatosEnvioDomicilio create(Direccion direccion, Telefono telefono) {
		Long idDireccion = direccion != null ? direccion.getId() : null;
		Long idTelefono = telefono != null ? telefono.getId() : null;
		return new DatosEnvioDomicilio(idDireccion, idTelefono);
	}
	
	private static DatosEnvioDomicilio create(Long idDireccion, Long idTelefono) {
		return new DatosEnvioDomicilio(idDireccion, idTelefono);
	}

	private static void setDireccionLegacy(Valor comprobante, Direccion direccion) {
		if (direccion == null) { return; }
		// The legacy field stores the id as its decimal string, for example 15L becomes "15".
		String idDireccion = direccion.getId().toString();
		setDireccionLegacy(comprobante, idDireccion);
	}
	
	private static void setDireccionLegacy(Valor comprobante, String idDireccion) {
		if (comprobante instanceof Factura) {
			((Factura)comprobante).setIdDireccion(idDireccion);
			
		} else if (comprobante instanceof Remito) {
			((Remito)comprobante).setIdDireccion(idDireccion);
		}
	}
	
	private static void setTelefonoLegacy(Valor comprobante, Telefono telefono) {
		if (telefono == null) { return; }
		
		String idTelefono = telefono.getId().toString();
		setTelefonoLegacy(comprobante, idTelefono);
	}
	
	private static void setTelefonoLegacy(Valor comprobante, String idTelefono) {
		if (comprobante instanceof Factura) {
			((Factura)comprobante).setIdTelefono(idTelefono);
		}
	}
	
	/** Devuelve true si tiene una dirección de envío asociada */
	public static boolean hasDireccion(Valor comprobante) {
		// Only the legacy field is checked. A document whose address exists only in the extra data
		// reports false.
		if (getIdDireccionLegacy(comprobante) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Para resetear datos de envío de un comprobante */
	public static void reset(Valor comprobante) {
		if (comprobante instanceof Factura) {
			reset((Factura) comprobante);
		} 
		
		if (comprobante instanceof Remito) {
			reset((Remito) comprobante);
		} 
	}
	
	/**
	 * Clears the delivery block but keeps the holder and any other extra data in it.
	 */
	private static void reset(Factura factura) {
		if(factura.getDatosExtra() != null) {
			factura.getDatosExtra().setDatosEnvioDomicilio(null); 
		}
		
		factura.setIdDireccion(null);
		factura.setIdTelefono(null);
	}
	
	private static void reset(Remito remito) {
		if(remito.getDatosExtra() != null) {
			remito.getDatosExtra().setDatosEnvioDomicilio(null); 
		}
		
		// Remito has no legacy phone field, so only the address is cleared.
		remito.setIdDireccion(null);
	}
	
}
