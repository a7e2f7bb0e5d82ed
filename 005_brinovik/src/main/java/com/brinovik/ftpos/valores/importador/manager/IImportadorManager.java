/*
 * Declares what an importer implementation offers. It gives read access to the managers it depends
 * on: generic entities, IVA situations, concepts, products with their groups, entity relations and
 * their types, suppliers, values, nodes and currencies. It also exposes a Jackson ObjectMapper and
 * one parsing entry point. Code that builds imported records can reach every lookup it needs
 * through a single object.
 */
package com.brinovik.ftpos.valores.importador.manager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface IImportadorManager {

	public IGenericEntidadManager getGenericEntidadManager();

	public IBasicReadOnlyManager<SituacionIVA> getSituacionIvaManager();

	public IConceptoManager getConceptoManager();

	public IProductoManager<Producto, Grupo> getProductoManager();

	public IBasicManager<EntidadRelacion> getEntidadRelacionManager();

	public ITipoBasicManager<TipoRelacion> getTipoRelacionManager();

	public IEntidadManager<Proveedor, EntidadRelacion> getProveedorFullManager();

	public IValorManager getValorManager();

	public INodoManager getNodoManager();

	public ITipoBasicManager<Moneda> getMonedaManager();

	/**
	 * Returns the Jackson mapper held by the implementation, so callers can convert objects with
	 * it instead of building their own.
	 */
	public ObjectMapper getObjectMapper();

	/**
	 * Reads the stream in the way the given format selects and returns the resulting Valor
	 * objects, each keyed to a list of strings. The interface does not say whether the stream is
	 * closed afterwards.
	 */
	Map<Valor, List<String>> obtenerValoresPorTipoFormato(InputStream inputStream, TipoFormato tipoFormato);
}
