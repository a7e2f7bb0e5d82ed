/*
 * Declares the conversions from JSON transfer objects (the classes ending in JS) into domain model
 * objects, plus string normalization helpers and lookups for nodes and duplicate entities. Each
 * copyProperties and copyColeccion method returns a String instead of void, and many take the
 * session Nodo as a third argument. Duplicate checking is a two-step sequence:
 * getEntidadesRepetidasByCodigo finds the repeated entities, and its list is then passed to
 * generarMensajeEntidadesRepetidasByCodigo.
 */
package com.brinovik.ftpos.json.manager;

import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.json.BasicJS;
import com.brinovik.ftpos.json.ClienteJS;
import com.brinovik.ftpos.json.DireccionJS;
import com.brinovik.ftpos.json.EntidadComercialJS;
import com.brinovik.ftpos.json.EntidadJS;
import com.brinovik.ftpos.json.EntidadRelacionJS;
import com.brinovik.ftpos.json.GrupoEntidadJS;
import com.brinovik.ftpos.json.GrupoJS;
import com.brinovik.ftpos.json.NodoPorEntidadJS;
import com.brinovik.ftpos.json.TelefonoJS;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.GrupoEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.util.List;

public interface IJsonToModelManager {

	/**
	 * The three string helpers take and return a plain String. The parameter names desdeProducto
	 * and code do not restrict what may be passed.
	 */
	String toTrimmedUppercasedWithPrefixComodin(String desdeProducto);

	String toTrimmedUppercasedOrComodinWhenEmpty(String desdeProducto);

	String toTrimmedUppercased(String code);

	String copyProperties(ClienteJS source, Cliente target, Nodo nodoSesion);

	String copyProperties(EntidadComercialJS source, EntidadComercial target, Nodo nodoSesion);

	/**
	 * Takes the node id as a String rather than as a numeric type.
	 */
	Nodo findNodoByStringId(String stringId);

	/*
	 * Copia la coleccion de telefonos partiendo de un listado Json de  {@link EntidadComercialJS}.
	 * 
	 * @param json - JSON con la entidad comercial
	 * @param destino - entidad de negocio destino
	 * 
	 */
	String copyColeccionTelefonos(EntidadComercialJS json, EntidadComercial destino);

	/*
	 * Copia la coleccion de direcciones partiendo de un listado Json de  {@link EntidadComercialJS}.
	 * 
	 * @param json - JSON con la entidad comercial
	 * @param destino - entidad de negocio destino
	 */
	String copyColeccionDirecciones(EntidadComercialJS json, EntidadComercial destino);

	String copyProperties(EntidadJS source, Entidad target, Nodo nodoSesion);

	String copyColeccionNodosPorEntidad(EntidadJS source, Entidad target, Nodo nodoSesion);

	String copyColeccionEntidadRelaciones(EntidadJS source, Entidad target, Nodo nodoSesion);

	String copyColeccionGruposEntidad(EntidadJS source, Entidad target, Nodo nodoSesion);

	String copyProperties(BasicJS source, Basic target);

	String copyProperties(TelefonoJS source, Telefono target);

	String copyProperties(DireccionJS source, Direccion target);

	/**
	 * The four GrupoJS overloads differ only in target type. Java picks among them at compile time
	 * from the declared type of the target argument, so a target held in a variable of a more
	 * general type reaches a different overload than its runtime class would.
	 */
	String copyProperties(GrupoJS source, AbstractGrupo target);

	String copyProperties(GrupoJS source, Grupo target);

	String copyProperties(GrupoJS source, GrupoDeDirecciones target);

	String copyProperties(GrupoJS source, GrupoDeEntidades target);

	String copyProperties(NodoPorEntidadJS source, NodoPorEntidad target, Nodo nodoSesion);

	String copyProperties(EntidadRelacionJS itemJS, EntidadRelacion target, Nodo nodoSesion);

	String copyProperties(GrupoEntidadJS source, GrupoEntidad target, Nodo nodoSesion);

	/**
	 * The Class argument narrows the search to one Entidad subtype. The target is passed as well,
	 * and the result list is typed to any Entidad subtype.
	 */
	List<? extends Entidad> getEntidadesRepetidasByCodigo(Entidad target, String codigo, Class<? extends Entidad> tipo);

	String generarMensajeEntidadesRepetidasByCodigo(Entidad target, List<? extends Entidad> repetidas);
}
