/*
 * Copies client data received as JSON objects onto model objects, resolving referenced ids through
 * injected lookup managers. The client entry point runs a chain of overloads from Cliente through
 * EntidadComercial and Entidad down to the node-only base copy, and each level casts its arguments
 * so that the parent overload is chosen. The collection methods rebuild phones and addresses as a
 * whole. Node assignments, relations and entity groups are replaced only for the child nodes of
 * the node that sent the request. A failed lookup does not throw; it appends a translated message
 * and a "|" separator, and the copy methods return the joined text, which is empty when nothing
 * failed.
 */
package com.brinovik.ftpos.impl.json.manager;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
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
import com.brinovik.ftpos.json.manager.IJsonToModelManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.IFiltroPorNodoManager;
import com.brinovik.ftweb.domain.manager.NotFilter;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Profesion;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.GrupoEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeDirecciones;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.modelo.Ciudad;
import com.brinovik.ftweb.gestion.modelo.Contacto;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.Pais;
import com.brinovik.ftweb.gestion.modelo.Provincia;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.modelo.TipoTelefono;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class JsonToModelManager implements IJsonToModelManager {

    /**
     * Central node service used here in four ways: resolving node ids found in the JSON, listing
     * the children of the request node that limit collection replacement, listing parent nodes for
     * the grouping-entity check, and fetching the session node for the zone branch check.
     */
    @Autowired
    protected INodoManager nodoManager;

    /**
     * Loads existing relations by id. A loaded relation is used only if its id also appears in the
     * entity's own relation list.
     */
    @Autowired 
    protected IBasicManager<EntidadRelacion> entidadRelacionManager;
    
    /**
     * Loads existing entity-group links by id, subject to the same ownership check against the
     * entity's own list.
     */
    @Autowired 
    protected IBasicManager<GrupoEntidad> grupoEntidadManager;
    
    /**
     * Read-only lookup of the group that a GrupoEntidad link points to. Only findById is called on
     * it here.
     */
    @Autowired 
    protected IBasicReadOnlyManager<GrupoDeEntidades> grupoDeEntidadesManager;
    
    /**
     * Loads existing NodoPorEntidad rows by id before the membership check in
     * copyColeccionNodosPorEntidad.
     */
    @Autowired 
    protected IBasicManager<NodoPorEntidad> nodoPorEntidadMutableManager;
    
    /**
     * Shared by entity and group copies to turn a raw estado value from the JSON into an Estado.
     */
    @Autowired 
    protected ITipoBasicManager<Estado> estadoManager;
    
    @Autowired 
    protected ITipoEntidadManager tipoEntidadManager;

    @Autowired
    protected IBasicReadOnlyManager<Profesion> profesionManager;
    
	@Autowired 
	protected IBasicManager<Telefono> telefonoManager;

	@Autowired 
	protected IBasicManager<Direccion> direccionManager;
	
	@Autowired 
	protected ITipoBasicManager<TipoTelefono> tipoTelefonoManager;

	@Autowired 
	protected ITipoBasicManager<TipoRelacion> tipoRelacionManager;
    
    @Autowired 
    protected IBasicReadOnlyManager<SituacionIVA> situacionIvaManager;
    
    @Autowired 
    protected IBasicReadOnlyManager<EnteValidador> enteValidadorManager;
    
    @Autowired 
    protected IBasicManager<Contacto> contactoManager;
    
    @Autowired 
    protected IBasicManager<Ciudad> ciudadManager;
    
    @Autowired 
    protected ITipoBasicManager<Provincia> provinciaManager;
    
    @Autowired 
    protected IBasicManager<Pais> paisManager;
    
    @Autowired 
    protected ITipoBasicManager<TipoCoseguro> tipoCoseguroManager;
    
    @Autowired 
    protected ITipoBasicManager<TipoFormato> tipoFormatoManager;
    
    @Autowired 
    protected IGenericEntidadManager genericEntidadManager;
	
	@Autowired 
	protected IProductoManager<Producto, Grupo> productoManager;

	@Autowired 
	protected IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, PuestoVentaThin> grupoDeProductosManager;

	@Autowired 
	protected ITipoBasicManager<TipoGrupo> tipoGrupoManager;

    @Autowired 
    protected IBasicManager<TipoGrupoDeDirecciones> tipoGrupoDeDireccionesManager;
    
    @Autowired 
    protected IBasicManager<TipoGrupoDeEntidades> tipoGrupoDeEntidadesManager;        
      
    @Autowired 
    protected IProveedorManager proveedorManager;
    
    @Autowired 
    protected IBasicManager<ListaPrecio> listaPrecioManager;
    
    @Autowired 
    protected IConceptoManager conceptoManager;
    
    @Autowired 
    protected IValorManager valorManager;
    
    @Autowired
    protected ICircuitoEstadoManager circuitoEstadoManager;
    
    @Autowired 
    protected IStockManager stockManager;

    @Autowired 
    protected IItemValorManager<ItemValor> itemValorManager; 
    
    @Autowired 
    protected IFiltroPorNodoManager filtroPorNodoManager; 
    
    @Autowired 
    protected ICoreManager coreManager;
    
    @Autowired 
    protected IOperacionManager operacionManager;
    
    @Autowired
    protected INodoPorEntidadManager nodoPorEntidadManager;
    
    /**
     * Resolves address zones (GrupoDeDirecciones) by id when an address sends an existing zone.
     */
    @Autowired
    protected IGrupoDireccionesManager grupoDireccionMutableManager;

    
    /**
     * Builds a trailing-match pattern by prefixing "%" to the trimmed, uppercased text. For
     * example " ana " gives "%ANA", and null gives "%" because null first becomes "".
     */
    @Override
    public String toTrimmedUppercasedWithPrefixComodin(String nombre) {
        String nombreTrimmedUpperCase= (nombre!= null)?nombre.trim().toUpperCase():"";
        nombreTrimmedUpperCase = new StringBuilder("%").append(nombreTrimmedUpperCase).toString();
        return nombreTrimmedUpperCase;
    }
    
    /**
     * Blank input, including null, "" and "   ", yields the bare "%" wildcard. Otherwise the text
     * is trimmed and uppercased, so " ab " gives "AB". No "%" is added in that case.
     */
    @Override
    public String toTrimmedUppercasedOrComodinWhenEmpty(String nombre) {
        return (!StringUtils.isBlank(nombre))?nombre.trim().toUpperCase():"%";
    }

    /**
     * Normalizer used by almost every string setter below. Null becomes "", never null, so a field
     * missing from the JSON clears the model value to an empty string instead of keeping the old
     * one.
     */
    @Override
    public String toTrimmedUppercased(String nombre) {
        return (nombre!= null)?nombre.trim().toUpperCase():"";
    }
    
    /**
     * Outermost step of the client copy. It fills the EntidadComercial and Entidad parts first,
     * then the client scalars, then the three id-based references, and gathers every error string
     * in call order.
     */
    @Override
    public String copyProperties(ClienteJS clienteJS, Cliente c, Nodo nodo) {
        StringBuffer sbErrores= new StringBuffer(0);

        // A null clienteJS leaves c untouched and returns "". Inside, the casts to
        // EntidadComercialJS/EntidadComercial make Java pick the parent overload at compile time.
        // Without them the call would bind to this same method and recurse without end.
        if (clienteJS!= null) {

            // 1. Cargo datos del padre (EntidadComercial)
            String errores= this.copyProperties((EntidadComercialJS)clienteJS, (EntidadComercial)c, nodo);
            sbErrores.append(errores);

            // 2. Cargo propiedades del cliente
            c.setApellido(this.toTrimmedUppercased(clienteJS.getApellido()));
            c.setNombresPropios(this.toTrimmedUppercased(clienteJS.getNombresPropios()));
            // Both date fields here go through the same DateUtils full-date-pattern parser that
            // the EntidadComercial dates use.
            c.setFechaNacimiento(DateUtils.getCalendarFromFullDatePatternFormattedString(clienteJS.getFechaNacimiento()));
            c.setSexo(this.toTrimmedUppercased(clienteJS.getSexo()));
            c.setJubilado(clienteJS.getJubilado());
            c.setTipoDocumento(this.toTrimmedUppercased(clienteJS.getTipoDocumento()));
            c.setDocumento(this.toTrimmedUppercased(clienteJS.getDocumento()));
            c.setEstadoCivil(this.toTrimmedUppercased(clienteJS.getEstadoCivil()));
            c.setLimiteCredito(clienteJS.getLimiteCredito());
            c.setLimiteCreditoCuotas(clienteJS.getLimiteCreditoCuotas());
            c.setCodigoCatEdificio(this.toTrimmedUppercased(clienteJS.getCodigoCatEdificio()));
            c.setCodigoTamDepto(this.toTrimmedUppercased(clienteJS.getCodigoTamDepto()));
            c.setCodigoTipoCliente(this.toTrimmedUppercased(clienteJS.getCodigoTipoCliente()));
            c.setCodigoFamilia(this.toTrimmedUppercased(clienteJS.getCodigoFamilia()));
            c.setFechaAlta(DateUtils.getCalendarFromFullDatePatternFormattedString(clienteJS.getFechaAlta()));
            c.setMail(this.toTrimmedUppercased(clienteJS.getMail()));
            c.setSueldo(clienteJS.getSueldo());
            c.setEnvioDomicilio(this.toTrimmedUppercased(clienteJS.getEnvioDomicilio()));
                        
            //Busco el nodoDefault en la base
            if (clienteJS.getIdNodoDefault() != null) {
                // Only runs when the JSON carries an id. An absent id leaves the client's current
                // default node unchanged. An unknown id adds an error and also leaves it
                // unchanged.
                Nodo nodoDefault = this.nodoManager.findById(Util.stringToLong(clienteJS.getIdNodoDefault()));
                if (nodoDefault != null) {
                	c.setNodoDefault(nodoDefault);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdNodoDefaultInvalido")).append("|");
                }
            }
            
            // Busco profesion
    		if ((clienteJS.getProfesion() != null) && (clienteJS.getProfesion().getIdLong() != null)) {
    			Profesion profesion = this.profesionManager.findById(clienteJS.getProfesion().getIdLong());
    			if (profesion != null) {
    				c.setProfesion(profesion);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdProfesionInvalido")).append("|");
                }
    		}
            
            // Buscar entidad agrupadora
            if ((clienteJS.getEntidadAgrupadora() != null) && (clienteJS.getEntidadAgrupadora().getIdLong() != null)) {
            	// The grouping entity must exist and must have been created by one of the nodes
            	// returned by getParentNodes. For example, an entity created by a sibling branch
            	// is found but rejected with NodoEntidadAgrupadoraInvalido, and the client's
            	// current value stays.
            	EntidadThin entidadAgrupadora = this.genericEntidadManager.findThinById(clienteJS.getEntidadAgrupadora().getIdLong());
            	if (entidadAgrupadora != null) {
                    List<Nodo> nodosPadres= this.nodoManager.getParentNodes();
                    if (nodosPadres.contains(entidadAgrupadora.getNodoCreacion())) {
                        c.setEntidadAgrupadora(entidadAgrupadora);
                    } else {
                        sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.NodoEntidadAgrupadoraInvalido")).append("|");
                    }
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdEntidadAgrupadoraInvalido")).append("|");
                }
            }
        }
    	
    	// Errors from every level end up in one string, such as "msgA|msgB|", where each message
    	// is followed by a "|".
    	return sbErrores.toString();
    }
    
    /**
     * Middle level of the chain. It copies the Entidad part through the casted call, then the
     * commercial scalars and IVA situation, and then replaces phones and addresses. The
     * collections are copied after the scalars, so their errors appear last.
     */
    @Override
    public String copyProperties(EntidadComercialJS entidadComercialJS, EntidadComercial ec, Nodo nodo) {
    	
        StringBuffer sbErrores= new StringBuffer(0);
        
        // A null JSON object returns "" without touching ec.
        if (entidadComercialJS!= null) {

            // 1. Cargo datos del padre (Entidad)
            String errores= this.copyProperties((EntidadJS)entidadComercialJS, (Entidad)ec, nodo);
            sbErrores.append(errores);

            // 2. Cargo propiedades de la EntidadComercial
    		ec.setRazonSocial(this.toTrimmedUppercased(entidadComercialJS.getRazonSocial()));
    		ec.setCuit(this.toTrimmedUppercased(entidadComercialJS.getCuit()));
    		ec.setIngresosBrutos(this.toTrimmedUppercased(entidadComercialJS.getIngresosBrutos()));
    		ec.setSituacionIngresosBrutos(entidadComercialJS.getSituacionIngresosBrutos());
            
    		// Buscar la situacion IVA
    		if (entidadComercialJS.getSituacionIVA() != null) {
    			// Unlike most references, the IVA situation id is taken straight from
    			// getSituacionIVA(), not from a nested object's getIdLong().
    			SituacionIVA situacionIVA = this.situacionIvaManager.findById(entidadComercialJS.getSituacionIVA());
            	if (situacionIVA != null) {
            		ec.setObjSituacionIVA(situacionIVA);
            	} else {
                	sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.SituacionIVAInvalido")).append("|");
                }
    		}
    		
    		ec.setNoPercIIBB(DateUtils.getCalendarFromFullDatePatternFormattedString(entidadComercialJS.getNoPercIIBB()));
    		ec.setNoRetIgVigencia(DateUtils.getCalendarFromFullDatePatternFormattedString(entidadComercialJS.getNoRetIgVigencia()));
    		ec.setNoRetIgPorc(entidadComercialJS.getNoRetIgPorc());
    		ec.setTransferenciaSucursal(this.toTrimmedUppercased(entidadComercialJS.getTransferenciaSucursal()));
    		
    		// 3. Cargo coleccion de telefonos
    		
            errores= this.copyColeccionTelefonos(entidadComercialJS, ec);
            // The phone copy runs after the parent copy, so phone errors follow entity errors in
            // the returned string.
            sbErrores.append(errores);

            // 4. Cargo coleccion de direcciones
    		
            errores= this.copyColeccionDirecciones(entidadComercialJS, ec);
            sbErrores.append(errores);
        }

    	return sbErrores.toString();
    }
    
    @Override
    public Nodo findNodoByStringId(String idNodo) {
        // Returns null for a null id, a non-numeric id or an id with no node.
        Nodo nodo= null;
        
        if (idNodo!= null) {
            // Long.parseLong throws NumberFormatException for text such as "abc". The broad catch
            // turns that, and any failure from findById, into a null result.
            try {
                Long id= Long.parseLong(idNodo);
                if (id!= null) {
                    nodo= this.nodoManager.findById(id);
                }
            }
            catch (Exception ex) {
                // nothing to do here.
            }
        }
        
        return nodo;
    }
    
    /**
     * Replaces the whole phone list. A null JSON list leaves the phones unchanged. An empty JSON
     * list clears every phone.
     */
    @Override
    public String copyColeccionTelefonos(EntidadComercialJS entidadComercialJS, EntidadComercial ec) {
        
        StringBuffer sbErrores= new StringBuffer(0);
        
		if (entidadComercialJS.getTelefonos() != null) {
            List<Telefono> telefonosMutable= new ArrayList<Telefono>(0);

            for(TelefonoJS tJS : entidadComercialJS.getTelefonos()) {
			    // A phone without an id is new. It is created, filled and linked back to ec so the
			    // owning side is set.
			    if (tJS.getIdLong()== null) {
                    Telefono t= new Telefono();
				    String errores= this.copyProperties(tJS, t);
				    sbErrores.append(errores);
					t.setEntidadComercial(ec);
                    telefonosMutable.add(t);
                } else {
                    // Recupero la lista mutable desde el cliente persistente,
                    // asi puedo verificar que el elem pertenece al cliente persistente.
                    // De esta forma, no dejo que se cambien los IDs a cualquiera.
                    Iterator<Telefono> itTelefonos= ec.getTelefonosMutable().iterator();
                    // A phone with an id is searched only among ec's current phones, so an id from
                    // another entity cannot be attached. An id with no match adds nothing to the
                    // new list and adds no error.
                    while(itTelefonos.hasNext()) {
                        Telefono t= itTelefonos.next();
                        if (tJS.getIdLong().equals(t.getId())) {
                            String errores= this.copyProperties(tJS, t);
                            sbErrores.append(errores);
                            t.setEntidadComercial(ec);
                            telefonosMutable.add(t);
                            break;
                        }
                    }
                }
            }
            
            // The mutable list is cleared and refilled in place rather than swapped. Phones
            // present before but absent from the JSON are dropped. For example, existing phones
            // {1,2} and JSON [{id:2},{new}] leave phone 2 (updated) and one new phone.
            ec.getTelefonosMutable().clear();
            ec.getTelefonosMutable().addAll(telefonosMutable);
		}
        
        return sbErrores.toString();
	}
        
    /**
     * Same replace-all scheme as the phones. A JSON address without an id is created, and an
     * address with an id is accepted only if ec already owns it. The final list holds exactly the
     * accepted JSON addresses.
     */
    @Override
    public String copyColeccionDirecciones(EntidadComercialJS entidadComercialJS, EntidadComercial ec) {
        
        StringBuffer sbErrores= new StringBuffer(0);
        
        if (entidadComercialJS.getDirecciones() != null) {
            List<Direccion> direccionesMutable= new ArrayList<Direccion>(0);

            for(DireccionJS dJS : entidadComercialJS.getDirecciones()) {
			    if (dJS.getIdLong()== null) {            
                    Direccion d= new Direccion();
				    String errores= this.copyProperties(dJS, d);
				    sbErrores.append(errores);
					d.setEntidadComercial(ec);
                    direccionesMutable.add(d);
                } else {
                    // Recupero la lista mutable desde el cliente persistente,
                    // asi puedo verificar que el elem pertenece al cliente persistente,
                    // de esta forma, no dejo que se cambien los IDs a cualquiera.
                    Iterator<Direccion> itDirecciones= ec.getDireccionesMutable().iterator();
                    while(itDirecciones.hasNext()) {
                        Direccion d= itDirecciones.next();
                        // The match compares the JSON id with each owned address id. The first
                        // match is updated in place and reused, so its persistent identity is
                        // kept.
                        if (dJS.getIdLong().equals(d.getId())) {
                            String errores= this.copyProperties(dJS, d);
                            sbErrores.append(errores);
                            d.setEntidadComercial(ec);
                            direccionesMutable.add(d);
                            break;
                        }
                    }
                }            
            }

            // Clearing and refilling in place drops every owned address that the JSON did not
            // list.
            ec.getDireccionesMutable().clear();
            ec.getDireccionesMutable().addAll(direccionesMutable);
        }

        return sbErrores.toString();
    }
    
    /**
     * Base level of the entity chain. It runs the node-only base copy, the scalar fields, estado,
     * tipo de entidad, a duplicate-code check, and then the three node-scoped collections.
     */
    @Override
    public String copyProperties(EntidadJS entidadJS, Entidad e, Nodo nodo) {
        
        StringBuffer sbErrores= new StringBuffer(0);
        
        // The two-argument call below can only bind to the BasicJS/Basic overload, which sets just
        // the owning node from idNodo.
        if (entidadJS!= null) {
            
            // 1. Cargo propiedades comunes a todas las entidades.
            String errores= this.copyProperties(entidadJS, e);
            sbErrores.append(errores);
            
            // 2. Cargo propiedades de la entidad.
    		e.setNombre(this.toTrimmedUppercased(entidadJS.getNombre()));
    		e.setNombreCorto(this.toTrimmedUppercased(entidadJS.getNombreCorto()));
    		e.setCodigoExterno(this.toTrimmedUppercased(entidadJS.getCodigoExterno()));
    		e.setCodigo(this.toTrimmedUppercased(entidadJS.getCodigo()));
    		e.setObservacion(this.toTrimmedUppercased(entidadJS.getObservacion()));
    		
    		// 3. Cargo estado
    		if (entidadJS.getEstado() != null) {
    			
    			Estado estado = this.estadoManager.findById(entidadJS.getEstado());
    			
				if (estado != null) {
					e.setEstado(estado);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.EstadoInvalido")).append("|");
                }
    		}

    		// 4. Cargo tipo de entidad
    		if (entidadJS.getTipoEntidad() != null) {
    			
    			TipoEntidad tipoEntidad = this.tipoEntidadManager.findById(entidadJS.getTipoEntidad());
    			
				if (tipoEntidad != null) {
					e.setTipoEntidad(tipoEntidad);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.TipoEntidadInvalido")).append("|");
                }
    		}
    		
    		// 5. Verifico que no cambie a un existente
            if (!StringUtils.isBlank(e.getCodigo())) {
            	// Runs after setCodigo, so the check sees the new code. A non-blank code requires
            	// a non-null nodo because of nodo.getCodigoJerarquico(). The search is made
            	// against Cliente.class even when the entity is another subtype.
            	List<? extends Entidad> entidadesRepetidasByCodigo= this.getEntidadesRepetidasByCodigo(e, nodo.getCodigoJerarquico(), Cliente.class);
            	String s= this.generarMensajeEntidadesRepetidasByCodigo(e, entidadesRepetidasByCodigo);
            	if (!StringUtils.isBlank(s)) {
            		sbErrores.append(s).append("|");
            	}            	
            }

    		// 6. Cargo coleccion de nodosPorEntidad
    		errores= this.copyColeccionNodosPorEntidad(entidadJS, e, nodo);
	        // The collections run after the duplicate check, so their errors come after any
	        // duplicate-code message.
	        sbErrores.append(errores);
    		
    		// 7. Cargo coleccion de entidadRelaciones
    		errores= this.copyColeccionEntidadRelaciones(entidadJS, e, nodo);
			sbErrores.append(errores);
    		
    		// 8. Cargo coleccion de grupos entidad
    		errores= this.copyColeccionGruposEntidad(entidadJS, e, nodo);
			sbErrores.append(errores);
        }
        
    	return sbErrores.toString();
    }

    /**
     * Replaces the entity's node assignments only within the children of the request node.
     * Assignments on other nodes are left as they were.
     */
    @Override
    public String copyColeccionNodosPorEntidad(EntidadJS entidadJS, Entidad e, Nodo nodo) {

        StringBuffer sbErrores= new StringBuffer(0);
        
		if (entidadJS.getNodosPorEntidad() != null) {
			
            List<NodoPorEntidad> nodosPorEntidadMutable= new ArrayList<NodoPorEntidad>(0);
            // The ids of the request node's children define the scope. Both the filter on incoming
            // items and the removal of existing rows test against this same vector.
            Vector<Long> idsNodosHijos= Util.basicToINvec(this.nodoManager.getChildrenNodes(nodo).iterator());
            
            // 8.1.1. Cargo los nodosPorEntidad enviados en el JSON para los nodos hijos del nodo desde el cual se envio el request.
			for(NodoPorEntidadJS nxeJS : entidadJS.getNodosPorEntidad()) {
                
                Long idNodoNxE= Util.stringToLong(nxeJS.getIdNodo());
                // Items for a node outside the children are skipped silently. An item with no
                // idNodo is not skipped, and its node later defaults to the request node inside
                // the item copy.
                if ((idNodoNxE!= null) && !idsNodosHijos.contains(idNodoNxE)) {
                    continue;
                }
			    
                NodoPorEntidad nxe= null;
			    if (nxeJS.getIdLong() == null) {
			    	nxe= new NodoPorEntidad();	
                } else {
                    // A row loaded by id is kept only if its id is also in the entity's own list.
                    // A row that is missing or belongs to another entity yields
                    // IdNodoPorEntidadInvalido and is left out.
                    nxe= this.nodoPorEntidadMutableManager.findById(nxeJS.getIdLong());
                    // Verifico que el elem pertenece a la entidad persistente.
                    if (nxe!= null) {
                        boolean perteneceAEntidad= false;
                        for (NodoPorEntidad nxem : e.getNodosPorEntidadMutable()) {
                            if (nxeJS.getIdLong().equals(nxem.getId())) {
                                perteneceAEntidad= true;
                                break;
                            }
                        }
                        if (!perteneceAEntidad) {
                            nxe= null;
                        }
                    }
                    if (nxe== null) {
	                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdNodoPorEntidadInvalido")).append("|");
					}
			    }
			    
			    if (nxe != null) {
				    String errores= this.copyProperties(nxeJS, nxe, nodo);
				    sbErrores.append(errores);
					// Runs after the item copy, so the entity id taken from the JSON is always
					// overwritten with e's id, and e becomes the owning entity.
					nxe.setIdEntidad(e.getId());
					nxe.setEntidad(e);
                    nodosPorEntidadMutable.add(nxe);
                }
			}
			
            // 8.1.2. Quito de la entidad los nodosPorEntidad de los nodos hijos del nodo desde el cual se envio el request
            Iterator<NodoPorEntidad> iteradorNXEM= e.getNodosPorEntidadMutable().iterator();
            while(iteradorNXEM.hasNext()) {
                NodoPorEntidad nxem= iteradorNXEM.next();
                if (nxem.getNodo()!= null && idsNodosHijos.contains(nxem.getNodo().getId())) {
                    iteradorNXEM.remove();                   
                }
            }
            
            // 8.1.3. Completo los datos comunes de los nodosPorEntidad cargados desde el JSON
            Calendar calendar = new GregorianCalendar();
            for (NodoPorEntidad nxe : nodosPorEntidadMutable) {
            	CommonDataProvider.getInstance().setCommonData(nxe, calendar, true, false, false);
            }         
            // 8.1.4. Copio los nodosPorEntidadMutable del json, a los nodosPorEntidadMutable del cliente.
            e.getNodosPorEntidadMutable().addAll(nodosPorEntidadMutable);

		}
        
        return sbErrores.toString();    
	}
    
    /**
     * Same scoped replace as for node assignments, applied to relations. One difference: a
     * relation with no idNodo is skipped here instead of defaulting to the request node.
     */
    @Override   
	public String copyColeccionEntidadRelaciones(EntidadJS entidadJS, Entidad e, Nodo nodo) {

        StringBuffer sbErrores= new StringBuffer(0);        

		if (entidadJS.getEntidadRelaciones() != null) {
			
            List<EntidadRelacionBase> entidadRelacionesMutable= new ArrayList<EntidadRelacionBase>(0);
            Vector<Long> idsNodosHijos= Util.basicToINvec(this.nodoManager.getChildrenNodes(nodo).iterator());

            // 8.2.1. Cargo las entidades relaciones enviadas en el JSON para los nodos hijos del nodo desde el cual se envio el request.
            for(EntidadRelacionJS erJS : entidadJS.getEntidadRelaciones()) {
                                
                Long idNodoER= Util.stringToLong(erJS.getIdNodo());
                // Both branches lead to continue. A null node id and a node outside the children
                // are each ignored without an error.
                if (idNodoER== null) {
                    continue;

                } else if (idNodoER!= null && !idsNodosHijos.contains(idNodoER)) {
                    continue;
                }                                               
            
                EntidadRelacion er= null;
			    if (erJS.getIdLong() == null) {
			        //nueva entidadRelacion
			        er= new EntidadRelacion();
                } else {
				    // A relation loaded by id is accepted only if e already lists that id.
				    // Otherwise IdEntidadRelacionInvalido is reported and the item is dropped.
				    er= this.entidadRelacionManager.findById(erJS.getIdLong());
				    // Verifico que el elem pertenece a la entidad persistente.
				    if (er!= null) {
				        boolean perteneceAEntidad= false;
				        for (EntidadRelacionBase erm : e.getEntidadRelacionesMutable()) {
				            if (erJS.getIdLong().equals(erm.getId())) {
				                perteneceAEntidad= true;
				                break;
				            }
				        }
				        if (!perteneceAEntidad) {
				            er= null;
				        }
				    }
				    if (er== null) {
	                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdEntidadRelacionInvalido")).append("|");
					}
			    }
			    
			    if (er!= null) {
				    String errores= this.copyProperties(erJS, er, nodo);
				    sbErrores.append(errores);
					er.setEntidad(e);
                    entidadRelacionesMutable.add(er);
                }                
			}            
            
            // 8.2.2. Quito de la entidad las entidad relaciones de los nodos hijos del nodo desde el cual se envio el request.
            Iterator<EntidadRelacionBase> iteradorERM= e.getEntidadRelacionesMutable().iterator();
            while(iteradorERM.hasNext()) {
                EntidadRelacionBase erm= iteradorERM.next();
                if (erm.getNodo()!= null && idsNodosHijos.contains(erm.getNodo().getId())) {
                    iteradorERM.remove();
                }
            }

            // 8.2.3. Copio la lista mutable enviada en el JSON a la lista mutable del cliente.
            e.getEntidadRelacionesMutable().addAll(entidadRelacionesMutable);
		} 
		
        return sbErrores.toString();
	}	
    
    /**
     * Scoped replace for entity-group links. Like relations, an item with no idNodo is ignored.
     */
    @Override
    public String copyColeccionGruposEntidad(EntidadJS entidadJS, Entidad e, Nodo nodo) {

        StringBuffer sbErrores= new StringBuffer(0);        

		if (entidadJS.getGruposEntidad() != null) {
			
            List<GrupoEntidad> gruposEntidadMutable= new ArrayList<GrupoEntidad>(0);
            Vector<Long> idsNodosHijos= Util.basicToINvec(this.nodoManager.getChildrenNodes(nodo).iterator());            

            // 8.3.1. Cargo los grupos entidad enviados en el JSON para los nodos hijos del nodo desde el cual se envio el request.
            for(GrupoEntidadJS geJS : entidadJS.getGruposEntidad()) {
                                
                Long idNodoGE= Util.stringToLong(geJS.getIdNodo());
                // The two checks together let through only items whose idNodo is a child of the
                // request node.
                if (idNodoGE!= null && !idsNodosHijos.contains(idNodoGE)) {
                    continue;
                } else if (idNodoGE== null) {
                    continue;
                }
            
                GrupoEntidad ge= null;
			    if (geJS.getIdLong() == null) {
			    
			        //creo una nueva grupo entidad
			        ge= new GrupoEntidad();
                    
                } else {
				    // An existing link loaded by id must also appear in e's own group list, or
				    // IdGrupoEntidadInvalido is reported.
				    ge= this.grupoEntidadManager.findById(geJS.getIdLong());
				    // Verifico que el elem pertenece a la entidad persistente.
				    if (ge!= null) {
				        boolean perteneceAEntidad= false;
				        for (GrupoEntidad gem : e.getGruposEntidadMutable()) {
				            if (geJS.getIdLong().equals(gem.getId())) {
				                perteneceAEntidad= true;
				                break;
				            }
				        }
				        if (!perteneceAEntidad) {
				            ge= null;
				        }
				    }
				    if (ge== null) {
	                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdGrupoEntidadInvalido")).append("|");
					}
			    }
			    
			    if (ge != null) {
				    String errores= this.copyProperties(geJS, ge, nodo);
				    sbErrores.append(errores);
					// Overrides any entity that the item copy set from the JSON idEntidad, so the
					// link always points at e.
					ge.setEntidad(e);
                    gruposEntidadMutable.add(ge);
                }                
			}            
            
            // 8.3.2. Quito de la entidad los grupos entidad de los nodos hijos del nodo desde el cual se envio el request.
            Iterator<GrupoEntidad> iteradorGEM= e.getGruposEntidadMutable().iterator();
            while(iteradorGEM.hasNext()) {
                GrupoEntidad gem= iteradorGEM.next();
                if (gem.getNodo()!= null && idsNodosHijos.contains(gem.getNodo().getId())) {
                    iteradorGEM.remove();
                }
            }

            // 8.3.3. Copio la lista mutable enviada en el JSON a la lista mutable del cliente.
            e.getGruposEntidadMutable().addAll(gruposEntidadMutable);

		}
		
        return sbErrores.toString();    
	}
    
    /**
     * Only the owning node is copied. A null basicJS or a missing idNodo leaves the node unchanged
     * and returns "".
     */
    @Override
    public String copyProperties(BasicJS basicJS, Basic basic) {
        
        StringBuffer sbErrores= new StringBuffer(0);        
        
        if ((basicJS!= null) && (basicJS.getIdNodo()!= null)) {
        	
			Nodo nodo = this.nodoManager.findById(Util.stringToLong(basicJS.getIdNodo()));
			
			if (nodo != null) {
				basic.setNodo(nodo);
            } else {
                sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdNodoInvalido")).append("|");
            }
		} 
		
		return sbErrores.toString();
    }

    /**
     * Copies the phone scalars through the null-to-empty normalizer and resolves the phone type
     * only when a type object with an id is present.
     */
    @Override
    public String copyProperties(TelefonoJS telefonoJS, Telefono telefono) {

        StringBuffer sbErrores= new StringBuffer(0);        

		if (telefonoJS != null) {
            telefono.setNumero(this.toTrimmedUppercased(telefonoJS.getNumero()));
            telefono.setPrefijo(this.toTrimmedUppercased(telefonoJS.getPrefijo()));
            telefono.setObservacion(this.toTrimmedUppercased(telefonoJS.getObservacion()));
            telefono.setDiscado(this.toTrimmedUppercased(telefonoJS.getDiscado()));
            telefono.setInterno(this.toTrimmedUppercased(telefonoJS.getInterno()));
			                    
			// Busco el tipo de telefono
    		if ((telefonoJS.getTipoTelefono() != null) && (telefonoJS.getTipoTelefono().getIdLong() != null)) {
    			// An unknown type id adds IdTelefonoInvalido and keeps the phone's previous type.
    			TipoTelefono tipoTelefono = this.tipoTelefonoManager.findById(telefonoJS.getTipoTelefono().getIdLong());
    			if (tipoTelefono != null) {
    				telefono.setTipoTelefono(tipoTelefono);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdTelefonoInvalido")).append("|");
                }
    		}
        }
        
        return sbErrores.toString();        
    }
    
    /**
     * Copies the address scalars, then resolves city, province and country independently, so one
     * bad id does not stop the others. Last it resolves or creates the zone.
     */
    @Override 
    public String copyProperties(DireccionJS direccionJS, Direccion direccion) {
        
        StringBuffer sbErrores= new StringBuffer(0);        
       
        if (direccionJS!= null) {
            direccion.setCalle(this.toTrimmedUppercased(direccionJS.getCalle()));
            direccion.setNumero(this.toTrimmedUppercased(direccionJS.getNumero()));
            direccion.setPiso(this.toTrimmedUppercased(direccionJS.getPiso()));
            direccion.setDepartamento(this.toTrimmedUppercased(direccionJS.getDepartamento()));
            direccion.setEntreCalle(this.toTrimmedUppercased(direccionJS.getEntreCalle()));
            direccion.setCodigoPostal(this.toTrimmedUppercased(direccionJS.getCodigoPostal()));
            direccion.setObservacion(this.toTrimmedUppercased(direccionJS.getObservacion()));
            direccion.setLocalidad(this.toTrimmedUppercased(direccionJS.getLocalidad()));
            direccion.setSucursal(this.toTrimmedUppercased(direccionJS.getSucursal()));
            direccion.setGln(this.toTrimmedUppercased(direccionJS.getGln()));

            // Busco la ciudad
    		if ((direccionJS.getCiudad() != null) && (direccionJS.getCiudad().getIdLong() != null)) {
    			Ciudad ciudad = this.ciudadManager.findById(direccionJS.getCiudad().getIdLong());
    			if (ciudad != null) {
    				direccion.setCiudad(ciudad);
                } else { 
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdCiudadInvalido")).append("|");
                }
    		}

            // Busco la provincia
    		if ((direccionJS.getProvincia() != null) && (direccionJS.getProvincia().getIdLong() != null)) {
    			Provincia provincia = this.provinciaManager.findById(direccionJS.getProvincia().getIdLong());
    			if (provincia != null) {
    				direccion.setProvincia(provincia);
                } else { 
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdProvinciaInvalido")).append("|");
                }
    		}


            // Busco el pais
    		if ((direccionJS.getPais() != null) && (direccionJS.getPais().getIdLong() != null)) {
    			Pais pais = this.paisManager.findById(direccionJS.getPais().getIdLong());
    			if (pais != null) {
    				direccion.setPais(pais);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdPaisInvalido")).append("|");
                }
    		}

            // Busco la zona
    		if ((direccionJS.getZona() != null)) {
				// A zone object is handled only when present. Without an id, a new
				// GrupoDeDirecciones is created and filled through the GrupoDeDirecciones
				// overload.
				GrupoDeDirecciones zona= null;
    		    if (direccionJS.getZona().getIdLong() == null) {
    		        zona= new GrupoDeDirecciones();
				    String errores= this.copyProperties(direccionJS.getZona(), zona);  
				    sbErrores.append(errores);   
				} else {
    			    // A zone id that cannot be found leaves zona null, and the assignment below
    			    // then clears the address's zone.
    			    zona= this.grupoDireccionMutableManager.findById(direccionJS.getZona().getIdLong());
    			    if (zona== null) {
                        sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdZonaInvalido")).append("|");
                    } else {
                        // Verifico que la zona fue creada por un nodo padre del nodo de la sesion.
                        Nodo nodoSesion= this.nodoManager.getNodoSesion();
                        // The zone is accepted without error only if its creating node's
                        // hierarchical code is among the codes that getVectorNodosPadres returns
                        // for the session node's code.
                        if (!this.nodoManager.getVectorNodosPadres(nodoSesion.getCodigoJerarquico()).contains(zona.getNodoCreacion().getCodigoJerarquico())) {
                            sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.ZonaCreadaPorNodoOtraRama")).append("|");
                        }
                    }
                }
    			// The assignment runs in every branch, including after a branch-mismatch error, so
    			// a rejected zone is still attached to the address.
    			direccion.setZona(zona);
    		}
		}
        
        return sbErrores.toString();
    }
    
    /**
     * Common group fields. Note that nombreCorto comes from the JSON nombreReducido. The estado,
     * when present, must resolve or EstadoZonaInvalido is reported.
     */
    @Override
    public String copyProperties(GrupoJS grupoJS, AbstractGrupo grupo) {
        StringBuffer sbErrores= new StringBuffer(0);
        
        if (grupoJS!= null) {
            grupo.setNombre(this.toTrimmedUppercased(grupoJS.getNombre()));
            grupo.setNombreCorto(this.toTrimmedUppercased(grupoJS.getNombreReducido()));
            grupo.setCodigo(this.toTrimmedUppercased(grupoJS.getCodigo()));
            grupo.setCodigoExterno(this.toTrimmedUppercased(grupoJS.getCodigoExterno()));
            grupo.setOrden(grupoJS.getOrden());
            grupo.setObservacion(this.toTrimmedUppercased(grupoJS.getObservacion()));
            
            // Buscar el estado
            if (grupoJS.getEstado() != null) {
                Estado estado= this.estadoManager.findById(grupoJS.getEstado());
                if (estado!= null) {
    	            grupo.setEstado(estado);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.EstadoZonaInvalido")).append("|");
                }
            }
        }
        
        return sbErrores.toString();        
    }
    
    /**
     * The cast to AbstractGrupo chooses the common overload. Without it this call would bind to
     * itself. The type is then resolved with the general TipoGrupo manager.
     */
    @Override    
    public String copyProperties(GrupoJS grupoJS, Grupo grupo) {
        StringBuffer sbErrores= new StringBuffer(0);
        
        String errores= this.copyProperties(grupoJS, (AbstractGrupo)grupo);
        sbErrores.append(errores);
        
        if ((grupoJS!= null) && (grupoJS.getTipoGrupo()!= null) && (grupoJS.getTipoGrupo().getIdLong() != null)) {
            TipoGrupo tipoGrupo= this.tipoGrupoManager.findById(grupoJS.getTipoGrupo().getIdLong());
            if (tipoGrupo!= null) {            
                grupo.setTipoGrupo(tipoGrupo);                
            } else {
                sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdTipoGrupoInvalido")).append("|");
            }
        }
        
        return sbErrores.toString();
    }

    /**
     * Same two-step copy as the other group overloads. The type is resolved as a
     * TipoGrupoDeDirecciones, so an id valid only for another group kind is rejected.
     */
    @Override
    public String copyProperties(GrupoJS grupoJS, GrupoDeDirecciones grupo) {
        StringBuffer sbErrores= new StringBuffer(0);
        
        String errores= this.copyProperties(grupoJS, (AbstractGrupo)grupo);
        sbErrores.append(errores);
        
        if ((grupoJS!= null) && (grupoJS.getTipoGrupo()!= null) && (grupoJS.getTipoGrupo().getIdLong() != null)) {
            TipoGrupoDeDirecciones tipoGrupoDeDirecciones= this.tipoGrupoDeDireccionesManager.findById(grupoJS.getTipoGrupo().getIdLong());
            if (tipoGrupoDeDirecciones!= null) {            
                grupo.setTipoGrupo(tipoGrupoDeDirecciones);
            } else {
                sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdTipoGrupoZonaInvalido")).append("|");
            }
        }
        
        return sbErrores.toString();
    }    
    
    /**
     * Same two-step copy. The type must resolve as a TipoGrupoDeEntidades, otherwise
     * IdTipoGrupoDeEntidadesInvalido is reported.
     */
    @Override
    public String copyProperties(GrupoJS grupoJS, GrupoDeEntidades grupo) {
        StringBuffer sbErrores= new StringBuffer(0);
        
        String errores= this.copyProperties(grupoJS, (AbstractGrupo)grupo);
        sbErrores.append(errores);
        
        if ((grupoJS!= null) && (grupoJS.getTipoGrupo()!= null) && (grupoJS.getTipoGrupo().getIdLong() != null)) {
            TipoGrupoDeEntidades tipoGrupoDeEntidades= this.tipoGrupoDeEntidadesManager.findById(grupoJS.getTipoGrupo().getIdLong());

            if (tipoGrupoDeEntidades!= null) {            
	            grupo.setTipoGrupo(tipoGrupoDeEntidades);
            } else {
                sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdTipoGrupoDeEntidadesInvalido")).append("|");
			}
        }
        
        return sbErrores.toString();
    }

    /**
     * Copies a node assignment's flags, codes, reference types, connection data and pricing
     * fields. The caller decides beforehand whether the target row is new or owned.
     */
    @Override
    public String copyProperties(NodoPorEntidadJS nodoPorEntidadJS, NodoPorEntidad nodoPorEntidad, Nodo nodo) {

        StringBuffer sbErrores= new StringBuffer(0);        
       
        if (nodoPorEntidadJS!= null) {
		    nodoPorEntidad.setProtegido(nodoPorEntidadJS.getProtegido());
		    nodoPorEntidad.setObservacion(this.toTrimmedUppercased(nodoPorEntidadJS.getObservacion()));
		    nodoPorEntidad.setHabilitado(nodoPorEntidadJS.getHabilitado());
		    nodoPorEntidad.setValidaLocal(nodoPorEntidadJS.getValidaLocal());
		    nodoPorEntidad.setCantDiasPago(nodoPorEntidadJS.getCantDiasPago());
		    nodoPorEntidad.setTipoDiasPago(nodoPorEntidadJS.getTipoDiasPago());
		    nodoPorEntidad.setCopias(nodoPorEntidadJS.getCopias());
		    nodoPorEntidad.setCodigoRapido(this.toTrimmedUppercased(nodoPorEntidadJS.getCodigoRapido()));
		    nodoPorEntidad.setCopia(nodoPorEntidadJS.getCopia());
		    nodoPorEntidad.setCopiaTemporal(nodoPorEntidadJS.getCopiaTemporal());
		    nodoPorEntidad.setCopiaCupon(nodoPorEntidadJS.getCopiaCupon());
		    nodoPorEntidad.setCopiaCuponTemporal(nodoPorEntidadJS.getCopiaCuponTemporal());
		    nodoPorEntidad.setGenerarValorPorItem(nodoPorEntidadJS.getGenerarValorPorItem());
		    nodoPorEntidad.setCodigo(this.toTrimmedUppercased(nodoPorEntidadJS.getCodigo()));
		    nodoPorEntidad.setSoloCubierto(nodoPorEntidadJS.getSoloCubierto());
		    nodoPorEntidad.setValidaLimites(nodoPorEntidadJS.getValidaLimites());
		    // The idEntidad set here from the JSON is replaced by copyColeccionNodosPorEntidad
		    // right after this method returns.
		    nodoPorEntidad.setIdEntidad(Util.stringToLong(nodoPorEntidadJS.getIdEntidad()));
		    nodoPorEntidad.setIdEntidadPadre(Util.stringToLong(nodoPorEntidadJS.getIdEntidadPadre()));
            
            // 1. Busco el nodo de NodoPorEntidad en la base
            if (nodoPorEntidadJS.getIdNodo() != null) {
                // An unknown node id adds an error and leaves the previous node. A missing idNodo
                // assigns the request node, which is how unscoped JSON items get a node.
                Nodo nodoDeNxE = this.nodoManager.findById(Util.stringToLong(nodoPorEntidadJS.getIdNodo()));
                if (nodoDeNxE != null) {
                    nodoPorEntidad.setNodo(nodoDeNxE);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdNodoDeNodoPorEntidadInvalido")).append("|");
                }
            } else {
                // Si el Json no trajo Nodo, lo seteo con el Nodo desde el cual se envió el request.
                nodoPorEntidad.setNodo(nodo);
            }
            
            // 2. Busco el tipo de coseguro
    		if ((nodoPorEntidadJS.getTipoCoseguro() != null) && (nodoPorEntidadJS.getTipoCoseguro().getIdLong() != null)) {
    			TipoCoseguro tipoCoseguro = this.tipoCoseguroManager.findById(nodoPorEntidadJS.getTipoCoseguro().getIdLong());
    			if (tipoCoseguro != null) {
    				nodoPorEntidad.setTipoCoseguro(tipoCoseguro);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdTipoCoseguroDeNodoPorEntidadInvalido")).append("|");
                }
    		}        
            
            // 3. Busco el tipo de coseguro de descuento
    		if ((nodoPorEntidadJS.getTipoCoseguroDescuento() != null) && (nodoPorEntidadJS.getTipoCoseguroDescuento().getIdLong() != null)) {
    			// Both coseguro references go through the same TipoCoseguro manager, but their
    			// failures report different keys.
    			TipoCoseguro tipoCoseguroDescuento = this.tipoCoseguroManager.findById(nodoPorEntidadJS.getTipoCoseguroDescuento().getIdLong());
    			if (tipoCoseguroDescuento != null) {
    				nodoPorEntidad.setTipoCoseguroDescuento(tipoCoseguroDescuento);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdTipoCoseguroDescuentoDeNodoPorEntidadInvalido")).append("|");
                }
            }
            
            // 3. Cargo datos de conexion del NodoPorEntidad
            nodoPorEntidad.setUrl(nodoPorEntidadJS.getUrl());
            // Connection fields, including usuario and clave, are copied exactly as received. They
            // are not trimmed or uppercased like the other strings.
            nodoPorEntidad.setMensajeIda(nodoPorEntidadJS.getMensajeIda());
            nodoPorEntidad.setNombreArchivoIda(nodoPorEntidadJS.getNombreArchivoIda());
            nodoPorEntidad.setMensajeRta(nodoPorEntidadJS.getMensajeRta());
            nodoPorEntidad.setNombreArchivoRta(nodoPorEntidadJS.getNombreArchivoRta());
            nodoPorEntidad.setMensajeBkp(nodoPorEntidadJS.getMensajeBkp());
            nodoPorEntidad.setUsuario(nodoPorEntidadJS.getUsuario());
            nodoPorEntidad.setClave(nodoPorEntidadJS.getClave());
            
            // 4. Busco el tipo de formato
    		if ((nodoPorEntidadJS.getTipoFormato() != null) && (nodoPorEntidadJS.getTipoFormato().getIdLong() != null)) {
    			TipoFormato tipoFormato = this.tipoFormatoManager.findById(nodoPorEntidadJS.getTipoFormato().getIdLong());
    			if (tipoFormato != null) {
    				nodoPorEntidad.setTipoFormato(tipoFormato);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdTipoFormatoDeNodoPorEntidadInvalido")).append("|");
                }
    		}
            
            // 5. Busco el ente validador
    		if ((nodoPorEntidadJS.getEntidadValidadora() != null) && (nodoPorEntidadJS.getEntidadValidadora().getIdLong() != null)) {
    			EnteValidador enteValidador = this.enteValidadorManager.findById(nodoPorEntidadJS.getEntidadValidadora().getIdLong());
    			if (enteValidador != null) {
    				nodoPorEntidad.setEntidadValidadora(enteValidador);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdEntidadValidadoraDeNodoPorEntidadInvalido")).append("|");
                }
    		}
            
            // 6. Otros datos
    		nodoPorEntidad.setPisarPrecioPorValidacion(nodoPorEntidadJS.getPisarPrecioPorValidacion());
    		// From here on values are copied directly, except compraCtaCorriente, which is
    		// normalized.
    		nodoPorEntidad.setVideo(nodoPorEntidadJS.getVideo());
    		nodoPorEntidad.setCompraCtaCorriente(this.toTrimmedUppercased(nodoPorEntidadJS.getCompraCtaCorriente()));
            nodoPorEntidad.setMontoMaximo(nodoPorEntidadJS.getMontoMaximo());
            nodoPorEntidad.setMontoDescuento(nodoPorEntidadJS.getMontoDescuento());
            nodoPorEntidad.setTipoPrecio(nodoPorEntidadJS.getTipoPrecio());
            nodoPorEntidad.setModoEdicionConvenios(nodoPorEntidadJS.getModoEdicionConvenios());
            nodoPorEntidad.setBonificacion(nodoPorEntidadJS.getBonificacion());
            nodoPorEntidad.setBonificaValor(nodoPorEntidadJS.getBonificaValor());
		}
        
        return sbErrores.toString();
	}

    /**
     * Copies name and code, then resolves the related entity, the node and the relation type. Each
     * failure adds its own key.
     */
    @Override
    public String copyProperties(EntidadRelacionJS entidadRelacionJS, EntidadRelacion entidadRelacion, Nodo nodo) {
        StringBuffer sbErrores= new StringBuffer(0);        
        
		if (entidadRelacionJS != null) {
		    entidadRelacion.setNombre(this.toTrimmedUppercased(entidadRelacionJS.getNombre()));
		    entidadRelacion.setCodigo(this.toTrimmedUppercased(entidadRelacionJS.getCodigo()));
		    
            if (entidadRelacionJS.getIdEntidadRelacion() != null) {
			    EntidadThin entidad = this.genericEntidadManager.findThinById(Util.stringToLong(entidadRelacionJS.getIdEntidadRelacion()));
    			if (entidad != null) {
    				entidadRelacion.setEntidadRelacion(entidad);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdEntidadRelacionDeEntidadRelacionInvalido")).append("|");
                }
		    }

		    if (entidadRelacionJS.getIdNodo() != null) {
			    // An unknown node id keeps the previous node and adds an error. A missing id
			    // defaults to the request node, although copyColeccionEntidadRelaciones has
			    // already skipped items without a node.
			    Nodo nodoAux = this.nodoManager.findById(Util.stringToLong(entidadRelacionJS.getIdNodo()));
    			if (nodoAux != null) {
    				entidadRelacion.setNodo(nodoAux);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdNodoDeEntidadRelacionInvalido")).append("|");
                }
			} else {
				// Si el json no trajo Nodo, lo seteo con el Nodo desde el cual se envió el request.
				entidadRelacion.setNodo(nodo);
			}
 
		    if ((entidadRelacionJS.getTipoRelacion() != null) && (entidadRelacionJS.getTipoRelacion().getIdLong() != null)) {
    			TipoRelacion tipoRelacion = this.tipoRelacionManager.findById(entidadRelacionJS.getTipoRelacion().getIdLong());
    			if (tipoRelacion != null) {
    				entidadRelacion.setTipoRelacion(tipoRelacion);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdTipoRelacionDeEntidadRelacionInvalido")).append("|");
                }
    		}
        }
        
        return sbErrores.toString();
	}

    /**
     * Resolves the target group, the node and the entity, then stamps common data. The stamping
     * happens here for each link, while node assignments are stamped in the collection method.
     */
    @Override
	public String copyProperties(GrupoEntidadJS grupoEntidadJS, GrupoEntidad grupoEntidad, Nodo nodo) {
        StringBuffer sbErrores= new StringBuffer(0);        
        
		if (grupoEntidadJS != null) {
            if (grupoEntidadJS.getIdGrupoDeEntidades() != null) {
                GrupoDeEntidades grupoDeEntidades = this.grupoDeEntidadesManager.findById(Util.stringToLong(grupoEntidadJS.getIdGrupoDeEntidades()));
                if (grupoDeEntidades != null) {
                    grupoEntidad.setGrupo(grupoDeEntidades);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdGrupoDeEntidadesDeGrupoEntidadInvalido")).append("|");
                }
            }

            if (grupoEntidadJS.getIdNodo() != null) {
                Nodo nodoAux = this.nodoManager.findById(Util.stringToLong(grupoEntidadJS.getIdNodo()));
                if (nodoAux != null) {
                    grupoEntidad.setNodo(nodoAux);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdNodoDeGrupoEntidadInvalido")).append("|");
                }
            } else {
				// Si el json no trajo Nodo, lo seteo con el Nodo desde el cual se envió el request.
				grupoEntidad.setNodo(nodo);
			}
			
			// An unknown entity id reports the relation-entity key. In the collection path the
			// caller replaces this entity with e anyway.
			if (grupoEntidadJS.getIdEntidad() != null) {
			    EntidadThin entidad = this.genericEntidadManager.findThinById(Util.stringToLong(grupoEntidadJS.getIdEntidad()));
    			if (entidad != null) {
			        grupoEntidad.setEntidad(entidad);
                } else {
                    sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.IdEntidadRelacionDeEntidadRelacionInvalido")).append("|");
                }
            }
            
			// A new Calendar is created for each link, so links copied in one request can receive
			// different Calendar instances.
			Calendar calendar = new GregorianCalendar();
			CommonDataProvider.getInstance().setCommonData(grupoEntidad, calendar, true, false, false);
        }

        return sbErrores.toString();
	}

    /**
     * Finds entities of the given class with the same code, excluding the entity itself. The
     * codigoJerarquico argument is not used in the search.
     */
    @Override
	public List<? extends Entidad> getEntidadesRepetidasByCodigo(Entidad entidad, String codigoJerarquico, Class<? extends Entidad> classEnt) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		// A persisted entity excludes its own id through NotFilter. A new entity has no id, so any
		// match at all counts as a duplicate.
		if (entidad.getId() != null) {
			map.put("id", new NotFilter(entidad.getId()));
		}
		
		map.put("codigo", entidad.getCodigo());
		
		// The filter map holds "codigo" and, when set, the "id" exclusion.
		return this.genericEntidadManager.findForSearchs(classEnt, "", map);
	}	
    
    /**
     * Builds a human-readable duplicate message. An empty list returns "". The list must not be
     * null, since size() is called on it first.
     */
    @Override
	public String generarMensajeEntidadesRepetidasByCodigo(Entidad entidad, List<? extends Entidad> entidadesRepetidasByCodigo) {
		if (entidadesRepetidasByCodigo
				.size() > 0) {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("El cliente: ");
			String glue = "";
			// Joins each duplicate's toString() in parentheses with ", ". For two matches A and B
			// the text starts "El cliente: (A), (B)".
			Iterator i = entidadesRepetidasByCodigo.iterator();
			while (i.hasNext()) {
				Entidad entidad2 = (Entidad) i.next();
				strBuffer.append(glue).append("(")
						.append(entidad2.toString()).append(")");
				glue = ", ";
			}
			// The entity's code is appended last, giving for code X "... ya tiene el Código X".
			// The caller adds the trailing "|".
			strBuffer.append(" ya tiene el Código ").append(
					entidad.getCodigo());
			return strBuffer.toString();
		}
		return "";

	}	


}
