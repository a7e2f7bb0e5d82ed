/*
 * Static checks and fill-in steps for entities before they are saved, plus helpers for client
 * names and home-delivery data. preSave runs them in a fixed order. It first fills the creation
 * node from the session node. Then, for commercial entities created in the session node, it fills
 * and checks the CUIT and company name; bank accounts get their CBU checked. Next it makes sure an
 * unsaved entity has an enabled node link for the session node, and binds or drops relations that
 * have no node. Finally it rebuilds the entity type from its id.
 */
package com.brinovik.ftweb.domain.gestion;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.app.FtWebUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.CuentaBancaria;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.ICuitValidator;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class EntidadHelper {
	protected static transient Logger m_logger = Logger.getLogger(EntidadHelper.class);
	/**
	 * setNodoSesionToNodoCreacion must run first, because the equality tests below compare the
	 * session node with a creation node it may have just set. An entity with no creation node is
	 * therefore treated as created in the session node.
	 */
	public static void preSave(Entidad entidad, Nodo nodoSesion, String compraCtaCorriente, ICuitValidator cuitValidator) throws ValidationException {
		setNodoSesionToNodoCreacion(entidad, nodoSesion);

		// Commercial entities created in another node skip all three CUIT steps.
		// validarOSetearCuit runs before the completeness check so that a company name copied from
		// the entity name already counts as filled.
		if((nodoSesion.equals(entidad.getNodoCreacion()) && entidad instanceof EntidadComercial)) {
			EntidadComercial ec = (EntidadComercial)entidad;
			validarOSetearCuit(entidad, ec);
			validarCuityRSCompletos(ec);
			validarCuit(ec, nodoSesion, cuitValidator);
		}

		else if(entidad instanceof CuentaBancaria) {
			CuentaBancaria cb = (CuentaBancaria)entidad;
			validarCBU(cb);
		}

		// Both node-link steps run for every entity type; the first one changes only unsaved
		// entities.
		agregarNodoPorEntidadDefault(nodoSesion, entidad, compraCtaCorriente);
		agregarNodoPorEntidadRelacionDefault(nodoSesion, entidad);
		// The type is rebuilt from its id only for entities created in the session node.
		if (nodoSesion.equals(entidad.getNodoCreacion())) {
			entidad.setTipoEntidad(new TipoEntidad(entidad.getIdTipoEntidad()));
		}
	}

	/**
	 * When a VAT situation is set and its id is not 3, an empty company name is filled from the
	 * entity name; a null situation leaves it empty.
	 */
	private static void validarOSetearCuit(Entidad entidad, EntidadComercial ec) {
		if(ec.getObjSituacionIVA() != null && ec.getObjSituacionIVA().getId().longValue() != 3L )
			if(StringUtils.isEmpty(ec.getRazonSocial())) {
				ec.setRazonSocial(entidad.getNombre());
			}
	}

	// si la entidad es nueva y no tiene nodo por entidad para el nodo,
	// agrega uno asociado a ese nodo y habilitado
	public static void agregarNodoPorEntidadDefault(Nodo nodo, Entidad entidad, String compraCtaCorriente) {
		// Only unsaved entities (null id) get a default link; saved entities keep their links as
		// they are.
		if (entidad.getId() == null) {
			boolean encontro = false;
			Iterator<NodoPorEntidad> it = entidad.getNodosPorEntidad().iterator();
			// Links are matched by node id, not by node object, and the scan stops at the first
			// match.
			while (it.hasNext() && !encontro) {
				NodoPorEntidad nxe = it.next();
				encontro = nxe.getNodo().getId().equals(nodo.getId());
			}
			if (!encontro) {
				// The new link is added to a fresh copy of getNodosPorEntidadVer, not to the
				// getNodosPorEntidad collection that was searched.
				Set<NodoPorEntidad> nxes = new HashSet<NodoPorEntidad>(entidad.getNodosPorEntidadVer());
				NodoPorEntidad nxe = entidad.getNewNodoPorEntidad();
				nxe.setEntidad(entidad);
				nxe.setNodo(nodo);
				nxe.setHabilitado(Boolean.TRUE);
				// A null compraCtaCorriente leaves the value that getNewNodoPorEntidad gave the
				// link.
				if (compraCtaCorriente!=null){
					nxe.setCompraCtaCorriente(compraCtaCorriente);
				}
				entidad.setNodosPorEntidadVer(nxes);
				nxes.add(nxe);
			}
		}
	}

	public static void agregarNodoPorEntidadRelacionDefault(Nodo nodoSesion, Entidad entidad) {
		// Loops over a copy of the relations because blank relations are removed from the live
		// collection inside the loop.
		for(EntidadRelacionBase nxerb : new ArrayList<EntidadRelacionBase>(entidad.getEntidadRelaciones())){
			// Must be read before populateAndGetNodo, which fills a missing node with the session
			// node, so those relations then always match the test below.
			boolean sinNodo = nxerb.getNodo() == null;
			Nodo nodoAux = populateAndGetNodo(nxerb, nodoSesion);
			if(nodoSesion.equals(nodoAux)) {
				// A relation that had no node but names a related entity is bound to this entity
				// and to the session node.
				if(sinNodo && nxerb.getEntidadRelacion() != null) {
					nxerb.setEntidad(entidad);
					nxerb.setNodo(nodoSesion);
				}
				// A relation with no node, no related entity and no relation type is removed from
				// both the relation list and the edit list.
				if(sinNodo && nxerb.getEntidadRelacion() == null && nxerb.getTipoRelacion() == null) {
					entidad.getEntidadRelaciones().remove(nxerb);
					entidad.getEntidadRelacionesEditar().remove(nxerb);
				}
			}
		}
	}

	/**
	 * Joins both missing-field messages into one ValidationException, so an empty CUIT and an
	 * empty company name are reported together. Nothing is checked when the VAT situation is null
	 * or is ID_CONSUMIDOR_FINAL, and neither field is required for a Nodo at group level.
	 */
	public static void validarCuityRSCompletos(EntidadComercial ec) throws ValidationException {
		String mensajeError = "";
		Boolean nodoNivelGrupo = ec instanceof Nodo && ((Nodo)ec).isNivelNodoGrupo();

		if (ec.getObjSituacionIVA() != null && !SituacionIVA.ID_CONSUMIDOR_FINAL.equals(ec.getObjSituacionIVA().getId())) {
			if ((ec.getCuit() == null || ec.getCuit().equals("")) && !nodoNivelGrupo ) {
				mensajeError = "ADVERTENCIA : EL CAMPO CUIT NO PUEDE ESTAR VACÍO.";
			}
			if ((ec.getRazonSocial() == null || ec.getRazonSocial().equals("")) && !nodoNivelGrupo) {
				// The company-name text is a full warning when it stands alone, and an appended
				// sentence when the CUIT warning is already there.
				if (mensajeError.equals(""))
					mensajeError = "ADVERTENCIA : EL CAMPO RAZON SOCIAL NO PUEDE ESTAR VACÍO. \n";
				else
					mensajeError += " EL CAMPO RAZON SOCIAL NO PUEDE ESTAR VACÍO.";
			}
		}
		if (!mensajeError.equals("")){
			Exception exc = new Exception(mensajeError);
			throw new ValidationException("", exc);
		}
	}

	/**
	 * A null or empty CUIT passes. A false result or a RuntimeException from
	 * FtWebUtils.validarCUIT both become the same "Cuit invalido!" error. Since a failed check
	 * throws, the method returns true whenever it returns at all.
	 */
	public static boolean validarCuit(EntidadComercial _entidad, Nodo nodo, ICuitValidator cuitValidator) throws ValidationException{
		boolean valido = true;

		if (_entidad.getCuit()!=null && !_entidad.getCuit().equals("")){
			try{
				valido = FtWebUtils.validarCUIT(_entidad.getCuit());
				if (!valido){
					Exception exc = new Exception("Cuit invalido!");
					throw new ValidationException("", exc);
				}
			}catch(RuntimeException e){
				Exception exc = new Exception("Cuit invalido!");
				throw new ValidationException("", exc);
			}
			// verifica si el cuit ya existe
			if (_entidad.getValidoCuit() && !_entidad.getCuit().equals("20-11111111-2")){
				_entidad.setValidoCuit(false);
				String s = cuitValidator.getCuitRepetido(_entidad, nodo);
				// A non-empty result of getCuitRepetido becomes the warning text; an empty string
				// means no duplicate was found.
				if (!s.equals(""))
					throw new ValidationException("", new Exception("ADVERTENCIA: " + s));
			}
		}

		return valido;
	}

	/**
	 * A null or empty CBU passes. A 22-digit CBU is parsed as two 11-digit halves, each of which
	 * fits in a long, while the whole number would not. isNumeric then rejects signs that
	 * parseLong accepts. Every one of these failures gives the digits-only message. The length is
	 * checked only after that: 21 digits parse but fail with the length message. A one-character
	 * CBU leaves an empty first half, so it gets the digits-only message.
	 */
	public static boolean validarCBU(CuentaBancaria _entidad) throws ValidationException{

		boolean valido = true;

		if (_entidad.getCbu()!=null && !_entidad.getCbu().isEmpty()){
			try{
				String cbu1 = _entidad.getCbu().substring(0, _entidad.getCbu().length()/2);
				String cbu2 = _entidad.getCbu().substring(_entidad.getCbu().length()/2,_entidad.getCbu().length());
				Long.parseLong(cbu1);
				Long.parseLong(cbu2);
				if (!StringUtils.isNumeric(_entidad.getCbu())) {
					throw new NumberFormatException();
				}

				if(_entidad.getCbu().length() != 22){
					valido = false;
				}

			}catch(NumberFormatException e){
				throw new ValidationException("", new Exception(MessagesManager.tra("@@com.brinovik.ftweb.Tesoreria.errorCBUSoloNumeros")));
			}

			if (!valido){
				Exception exc = new Exception(MessagesManager.tra("@@com.brinovik.ftweb.Tesoreria.errorCBULongitudErronea"));
				throw new ValidationException("", exc);
			}
		}
		return valido;
	}

	public static void validarMail(String mail) throws ValidationException {
		// A non-empty result is treated as the rejected address and quoted in the error; null or
		// empty means the mail is valid.
		String m = FtWebUtils.validarMail(mail);
		if (m != null && !m.isEmpty()){
			String mensaje = "El mail '" + m + "' es incorrecto.";
			Exception exc = new Exception(mensaje);
			throw new ValidationException("", exc);
		}
	}


	public static boolean validaEnvioDomicilio(Cliente cliente){
		// Checks the client against its own address and phone sets.
		return validaEnvioDomicilio(cliente, cliente.getDirecciones(), cliente.getTelefonos());
	}

	/**
	 * @return true si los datos asignados no invalidan la opción de envio de domicilio
	 */
	public static boolean validaEnvioDomicilio(Cliente cliente, Set<Direccion> direcciones, Set<Telefono> telefonos){
		// A client already flagged by isErrEnvioDomicilio is reported as valid without looking at
		// its data.
		if ( cliente.isErrEnvioDomicilio() ){
			return true;
		}

		boolean hayDatosParaEnvioDomicilio = true;
		// Only a set delivery option other than NUNCA needs data. Both sets must then be non-null
		// and non-empty, so one address and no phone returns false.
		if(cliente.getEnvioDomicilio() != null && !cliente.getEnvioDomicilio().equals(Cliente.EnvioDomicilio.NUNCA.toString())){
			if (direcciones != null && telefonos != null){
				if ( !(direcciones.size() > 0 && telefonos.size() > 0) ){
					hayDatosParaEnvioDomicilio = false;
				}
			}
			else
				hayDatosParaEnvioDomicilio = false;
		}

		return hayDatosParaEnvioDomicilio;
	}

	/**
	 * Valida el cuit o el CBU según el tipo de entidad y le asigna el tipo de entidad.
	 */
	public static void validarEntidad(Entidad entidad, Nodo nodoSesion, ICuitValidator cuitValidator) throws ValidationException{
		if(entidad instanceof EntidadComercial){
			EntidadComercial ec = (EntidadComercial)entidad;
			validarCuit(ec, nodoSesion, cuitValidator);
		}

		else if(entidad instanceof CuentaBancaria) {
			CuentaBancaria cb = (CuentaBancaria)entidad;
			validarCBU(cb);
		}

		// Unlike preSave, this checks the CUIT of every commercial entity whatever its creation
		// node, skips the completeness checks, and always rebuilds the type.
		entidad.setTipoEntidad(new TipoEntidad(entidad.getIdTipoEntidad()));
	}

	/**
	 * Valida cada elemento del vector que sea una Entidad.
	 */
	public static void validarEntidades(Vector vectorEntidades, Nodo nodoSesion, ICuitValidator cuitValidator) throws ValidationException{
		// Elements that are not an Entidad are skipped; the first failure stops the loop, leaving
		// later entities unchecked.
		for (Object object : vectorEntidades) {
			if(object instanceof Entidad){
				Entidad entidad = (Entidad)object;
				validarEntidad(entidad, nodoSesion, cuitValidator);
			}
		}
	}

	/**
	 Divide el nombre en nombres propios y apellido si estos aun no fueron cargados.
	*/
	public static void dividirNombreEnNombresPropiosYApellido(Cliente cliente) {
		// Nothing is split if either part already has text, so parts entered by hand are kept.
		if (StringUtils.isNotBlank(cliente.getNombresPropios()) || StringUtils.isNotBlank(cliente.getApellido()))
			return;
		
		// A blank name clears both parts.
		String nombreCompleto = StringUtils.trimToNull(cliente.getNombre());
		if (nombreCompleto == null) {
			cliente.setApellido(null);
			cliente.setNombresPropios(null);
			return;
		}
		
		//Limpiar comas al inicio y al final
		nombreCompleto = nombreCompleto.replaceAll("^,+|,+$", "").trim();
		
		// Caso 1: apellido y nombres propios separados por una coma
		int indiceComa = nombreCompleto.lastIndexOf(",");
		// Splits at the last comma after outer commas are stripped: "A B, C" gives surname "A B"
		// and given names "C".
		if (indiceComa != -1) {
			cliente.setApellido(nombreCompleto.substring(0, indiceComa).trim());
			cliente.setNombresPropios(nombreCompleto.substring(indiceComa + 1).trim());
			return;
		}
		
		// Caso 2: sin coma, la última palabra es el apellido
		int indiceEspacio = nombreCompleto.lastIndexOf(" ");
		// With no comma, the last space separates: "A B C" gives surname "C" and given names "A
		// B".
		if (indiceEspacio != -1) {
			cliente.setApellido(nombreCompleto.substring(indiceEspacio + 1).trim());
			cliente.setNombresPropios(nombreCompleto.substring(0, indiceEspacio).trim());
			return;
		}

		// Caso 3: una sola palabra, se toma como apellido
		cliente.setApellido(nombreCompleto);
		cliente.setNombresPropios(null);
	}

	 /**
	  Une los nombres propios y apellido en nombre si este aun no fue cargado.
	 */
	public static void unirNombresPropiosYApellidoEnNombre(Cliente cliente) {
		// An existing non-blank name is kept, and the parts are not touched.
		if (StringUtils.isNotBlank(cliente.getNombre()))
			return;

		boolean hayNombres = false;
		boolean hayApellido = false;

		// Blank parts are set to null as a side effect.
		if (StringUtils.isNotBlank(cliente.getNombresPropios()))
			hayNombres = true;
		else
			cliente.setNombresPropios(null);

		if (StringUtils.isNotBlank(cliente.getApellido()))
			hayApellido = true;
		else
			cliente.setApellido(null);

		// Builds the same "surname, given names" form that dividirNombreEnNombresPropiosYApellido
		// splits on; with both parts blank the name becomes an empty string, not null.
		if (hayNombres && hayApellido)
			cliente.setNombre(cliente.getApellido() + ", " + cliente.getNombresPropios());
		else if (hayNombres)
			cliente.setNombre(cliente.getNombresPropios());
		else if (hayApellido)
			cliente.setNombre(cliente.getApellido());
		else //Ambos son null
			cliente.setNombre("");
	}

	/**
	 * Returns the node already on basic. If it has none, it sets the session node on basic and
	 * returns that node, even if setNodo threw and only a log entry was made. A null basic returns
	 * null.
	 */
	public static <B extends BasicNodo> Nodo populateAndGetNodo(B basic, Nodo nodoSesion) {
		if(basic != null){
			Nodo aux = basic.getNodo();
			if(aux == null) {
				try {
					aux = nodoSesion;
					basic.setNodo(aux);
				} catch (Exception e) {
					m_logger.error(e.getMessage(), e);
				}
			}
			return aux;
		}
		return null;
	}

	/**
	 * Same fill-if-missing rule for the creation node; here basic must not be null.
	 */
	public static <B extends Basic> Nodo setNodoSesionToNodoCreacion(B basic, Nodo nodoSesion) {
		Nodo aux = basic.getNodoCreacion();
		if (aux == null) {
			try {
				aux = nodoSesion;
				basic.setNodoCreacion(aux);
			} catch (Exception e) {
				m_logger.error(e.getMessage(), e);
			}
		}
		return aux;
	}

}
