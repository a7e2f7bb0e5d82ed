package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.modelo.IDatosAdicionales;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Representa un dato adicional codificado 
 * de un Prototipo o un itemValor y su 
 * respectivo dato adicional codificado.
 * Es similar al PrototipoDetalle pero incluye
 * el dato cargado.
 *
 */
public class PrototipoDatoAdicionalDetalle extends Basic {

	private static final long serialVersionUID = -8076887770793857036L;

	/**
	 * The composite key is prototipoDatoAdicional plus prototipoDetalle. equals and hashCode use
	 * only these two, so dato and objectData never affect equality.
	 */
	private PrototipoDatoAdicional prototipoDatoAdicional;
	private PrototipoDetalle prototipoDetalle;
	private String dato;

	// Datos transientes
	private transient Object objectData; //Es posible vincular un dato al PrototipoDatoAdicionalDetalle para tener ambos apuntados

	/**
	 * Contructor sin elementos.
	 */
	protected PrototipoDatoAdicionalDetalle() {
		// Nada Mas
	}
	
	/**
	 * Contructor Obligatorio.
	 */
	PrototipoDatoAdicionalDetalle(PrototipoDatoAdicional prototipoDatoAdicional, PrototipoDetalle prototipoDetalle) {
		super();
		this.prototipoDatoAdicional = prototipoDatoAdicional;
		this.prototipoDetalle = prototipoDetalle;
	}
	
	public void setPrototipoDatoAdicional(PrototipoDatoAdicional prototipoDatoAdicional) {
		this.prototipoDatoAdicional = prototipoDatoAdicional;
	}

	public PrototipoDatoAdicional getPrototipoDatoAdicional() {
		return prototipoDatoAdicional;
	}

	public PrototipoDetalle getPrototipoDetalle() {
		return prototipoDetalle;
	}

	public void setPrototipoDetalle(PrototipoDetalle prototipoDetalle) {
		this.prototipoDetalle = prototipoDetalle;
	}

	public String getDato() {
		return dato;
	}

	public void setDato(String dato) {
		this.dato = dato;
	}

	/**
	 * Retorna el dato cuando busca un comprobante para ser impreso del tipo PIE.
	 */
	public String getPieDato() {
		try {
			// A mode of 1 hides the value here, and getCabeceraDato shows it. A null mode makes
			// equals throw NullPointerException. That exception is caught like a missing detalle
			// or prototipo, so the call falls through and returns dato.
			if(getPrototipoDetalle().getPrototipo().getModoImpresion().equals(new Short((short) 1))) {
				return null;
			}
		} catch(Exception e) {
			//Si no hay prototipo, o no hay prototipo para imprimir, retornar el dato normal...
		}
		return dato;
	}
	
	/**
	 * Retorna el PrototipoDetalle cuando el comprobante (Prototipo) es del tipo PIE.
	 */
	public PrototipoDetalle getPrototipoDetallePie() {
		// This must stay the mirror of getPrototipoDetalleCabecera. For any state, exactly one of
		// the two returns the detalle.
		try {
			if(getPrototipoDetalle().getPrototipo().getModoImpresion().equals(new Short((short) 1))) {
				return null;
			}
		} catch(Exception e) {
			//Si no hay prototipo, o no hay prototipo para imprimir, retornar el dato normal...
		}
		return prototipoDetalle;
	}
	
	/**
	 * Retorna el dato cuando busca un comprobante para ser impreso del tipo CABECERA.
	 */
	public String getCabeceraDato() {
		try {
			Short modoImpresion = getPrototipoDetalle().getPrototipo().getModoImpresion();
			// The null check sits here, while the pie getters rely on the catch. Both paths agree,
			// and an unknown mode sends the value to pie.
			if(modoImpresion != null && modoImpresion.equals(new Short((short) 1))) {
				return dato;
			}
		} catch(Exception e) {
			//Si no hay prototipo, o no hay prototipo para imprimir, retornar null...
		}
		return null;
	}
	
	/**
	 * Retorna el PrototipoDetalle cuando el comprobante (Prototipo) es del tipo CABECERA.
	 */
	public PrototipoDetalle getPrototipoDetalleCabecera() {
		try {
			Short modoImpresion = getPrototipoDetalle().getPrototipo().getModoImpresion();
			if(modoImpresion != null && modoImpresion.equals(new Short((short) 1))) {
				return prototipoDetalle;
			}
		} catch(Exception e) {
			//Si no hay prototipo, o no hay prototipo para imprimir, retornar null...
		}
		return null;
	}
	
	public Object getObjectData() {
		return objectData;
	}

	public void setObjectData(Object objectData) {
		this.objectData = objectData;
	}

	/**
	 * Se encarga de hacer una copia del dato.
	 * 
	 * @param pdaDetalleSource
	 */
	public void setValueFrom(PrototipoDatoAdicionalDetalle pdaDetalleSource) {
		// A null source leaves this object unchanged.
		if(pdaDetalleSource == null) {
			return;
		}
		// Only the value and the transient link are copied; the key fields stay. objectData is
		// shared by reference, not cloned.
		this.dato = pdaDetalleSource.getDato();
		this.objectData = pdaDetalleSource.getObjectData();
	}

	/**
	 * Se utilizan los campos que mapean lo atributos junto con la "clave compuesta" <prototipoDatoAdicional, prototipoDetalle>.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// dato is left out of the hash, so setDato does not strand an element inside a hashed Set.
		// Changing either key field, or a hashed field of the PrototipoDetalle, does.
		int result = super.hashCode();
		result = prime * result
				+ ((prototipoDatoAdicional == null) ? 0 : prototipoDatoAdicional.hashCode());
		result = prime * result
				+ ((prototipoDetalle == null) ? 0 : prototipoDetalle.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match: unlike PrototipoDetalle, which uses instanceof, a subclass instance
		// never equals this one.
		if (getClass() != obj.getClass())
			return false;
		PrototipoDatoAdicionalDetalle other = (PrototipoDatoAdicionalDetalle) obj;
		if (prototipoDatoAdicional == null) {
			if (other.prototipoDatoAdicional != null)
				return false;
		} else if (!prototipoDatoAdicional.equals(other.prototipoDatoAdicional))
			return false;
		if (prototipoDetalle == null) {
			if (other.prototipoDetalle != null)
				return false;
		} else if (!prototipoDetalle.equals(other.prototipoDetalle))
			return false;
		return true;
	}

	/**
	 * Se usa el detalle para identificarlo como string.
	 */
	public String toString() {
		// This throws NullPointerException when prototipoDetalle is null, and valorParaAuditar
		// depends on it.
		return prototipoDetalle.toString() + "=" + dato;
	}

	/**
	 * Compara por el orden del PrototipoDetalle de cada dato.
	 */
	public int compareTo(Object o) {
		// A non-matching type throws ClassCastException. A null orden on either side throws
		// NullPointerException. Comparison is by Short value, e.g. 2 before 10.
		PrototipoDatoAdicionalDetalle pdad = (PrototipoDatoAdicionalDetalle)o;
		return getPrototipoDetalle().getOrden().compareTo(pdad.getPrototipoDetalle().getOrden());
	} 
	
	@Override
	public String valorParaAuditar() {
		return formatearValorParaAuditar(this.toString());
	}
	
	/**
	 * A partir de un conjunto datos adicionales (de un Prototipo o ItemValor) busca en ellos un dato adicional que esta identificado por un Dato de Prototipo dado.
	 * 
	 * @return String dato adicional, null se no se encontro.
	 */
	public static String buscarDatoAdicional(IDatosAdicionales<? extends PrototipoDatoAdicional> pdaObjeto, Long idDatoCodificado) {
		// The single id is wrapped in a one-element list, so a null id searches for a null id
		// rather than failing.
		PrototipoDatoAdicionalDetalle pdad = buscarDatoAdicionalDetalle(pdaObjeto, Arrays.asList(idDatoCodificado));
		if(pdad == null) {
			return null;
		}
		return pdad.getDato();
	}
	
	
	/**
	 * A partir de un conjunto datos adicionales (de un Prototipo o ItemValor) busca en ellos un dato adicional que esta identificado por un Dato de Prototipo dado.
	 * Aclaración: cada dato puede tener una o mas definiciones de datos adicionales, entonces para poder recuperarlo se le asigna un Prototipo Detalle.
	 * 
	 * @param idDatoCodificado El id del dato codificado buscado.
	 * @return Un PrototipoDatoAdicionalDetalle que satisface la busqueda o null sino la encuentra. 
	 */
	public static PrototipoDatoAdicionalDetalle buscarDatoAdicionalDetalle(IDatosAdicionales<? extends PrototipoDatoAdicional> pdaObjeto, Long idsDatoCodificado) {
		return buscarDatoAdicionalDetalle(pdaObjeto, Arrays.asList(idsDatoCodificado));
	}
	
	
	
	/**
	 * A partir de un conjunto datos adicionales (de un Prototipo o ItemValor) busca en ellos un dato adicional que esta identificado por un Dato de Prototipo dado.
	 * Aclaración: cada dato puede tener una o mas definiciones de datos adicionales, entonces para poder recuperarlo se le asigna un Prototipo Detalle.
	 * 
	 * @param idsDatosCodificados Lista de ids de datos deseados.
	 * @return Un PrototipoDatoAdicionalDetalle que satisface la busqueda o null sino la encuentra. 
	 */
	public static PrototipoDatoAdicionalDetalle buscarDatoAdicionalDetalle(IDatosAdicionales<? extends PrototipoDatoAdicional> pdaObjeto, Collection<Long> idsDatosCodificados) {
		try {
			// The first match in iteration order is returned. If several detalles match any of the
			// ids, which one comes back depends on the order of these collections.
			for (PrototipoDatoAdicional pda : pdaObjeto.getDatosAdicionales()) {
				Set<? extends PrototipoDatoAdicionalDetalle> detalles = pda.getDetalle();
				for (PrototipoDatoAdicionalDetalle detalle : detalles) {
					try {
						if(idsDatosCodificados.contains(detalle.getPrototipoDetalle().getDatoCodificado().getId())) {
							return detalle;
						}
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}
		
		return null; //No se encontro
	}
	
	/**
	 * Busca los datos adicionales marcados como imprimibles
	 * @return lista de detalles de datos adicionales imprimibles
	 */
	public static List<PrototipoDatoAdicionalDetalle> getDatosAdicionalesImprimibles(IDatosAdicionales<? extends PrototipoDatoAdicional> pdaObjeto) {
		List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = new ArrayList<PrototipoDatoAdicionalDetalle>();
		
		// Unlike the search above, nothing is caught. A null pdaObjeto, a null PrototipoDetalle,
		// or a null imprimible flag (unboxed in the if) throws.
		for (PrototipoDatoAdicional pda : pdaObjeto.getDatosAdicionales()) {
			Set<? extends PrototipoDatoAdicionalDetalle> detalles = pda.getDetalle();
			for (PrototipoDatoAdicionalDetalle detalle : detalles) {
				if(detalle.getPrototipoDetalle().isImprimible()) {
					datosAdicionalesImprimibles.add(detalle);
				}
			}
		}
		
		return datosAdicionalesImprimibles;
	}
}
