/*
 * Manages client records: paginated searches that load full clients, conflict validation, and
 * saving a client together with its node links. Each search first asks the client DAO for the
 * matching ids in order, then loads only the requested page through the full DAO. It then forces
 * the lazy collections of each loaded client inside the transaction. Validation builds one string
 * of messages, each ending in "|", and an empty string means no conflict. Saving runs the blocking
 * checks, stores address zones, then the client, then its node links, in that order.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.domain.dao.impl.cliente.ClienteMutableDAO;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.FtWebUtils;
import com.brinovik.ftweb.domain.gestion.EntidadHelper;
import com.brinovik.ftweb.domain.gestion.IClienteMutableManager;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extends the generic entity manager for clients; the DAO returned by getDao is expected to be a
 * ClienteMutableDAO.
 */
public class ClienteMutableManager extends EntidadManager<Cliente, EntidadRelacionBase> implements IClienteMutableManager {

	/**
	 * Loads full client pages and persists clients in save.
	 */
	@Autowired
	private BaseMutableDAO<Long, Cliente> fullClienteMutableDao;
	/**
	 * Persists the node-by-entity links after the client itself has been saved.
	 */
	@Autowired
	private BaseMutableDAO<Long, NodoPorEntidad> nodoPorEntidadMutableDAO;
	@Autowired
	protected IGenericEntidadManager genericEntidadManager;
	@Autowired
	protected IGrupoDireccionesManager grupoDireccionesManager;

	public ClienteMutableManager() {
		super(Cliente.class);

		// Passed to every DAO search so that only entities of the client type are matched.
		this.idTipoEntidad = Cliente.TIPO_ENTIDAD;
	}

	protected ClienteMutableDAO getClienteMutableDAO() {
		// Cast fails with ClassCastException if the configured DAO is not a ClienteMutableDAO.
		return (ClienteMutableDAO) super.getDao();
	}

	public void setFullClienteMutableDao(BaseMutableDAO<Long, Cliente> fullClienteMutableDao) {
		this.fullClienteMutableDao = fullClienteMutableDao;
	}

	@Transactional
	public PaginatedResult<Cliente> findForSearchesClienteFull(Cliente datosCliente, List<Long> idsClientes, Nodo nodo, String orderField,
			boolean ascendingOrder, int firstResult, int maxResults) {
		// Step one returns only ordered ids; getPage then loads just the
		// firstResult..firstResult+maxResults slice, so large result sets are never fully loaded.
		List<Long> idsElementosEncontrados = getClienteMutableDAO().findIdsForSearchs(datosCliente, null, idsClientes, nodo, this.idTipoEntidad,
				orderField, ascendingOrder);

		PaginatedResult<Cliente> elementosCliente = getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults,
				this.fullClienteMutableDao);
		// Done while the transaction is open, so callers can read the lazy collections after the
		// method returns.
		for (Cliente cliente : elementosCliente.getResults()) {
			this.initialize(cliente);
		}
		return elementosCliente;
	}

	@Transactional
	public PaginatedResult<Cliente> findForSearchesClienteFullMap(Map<String, Object> mapEntidades, Cliente datosCliente, String textoBusqueda,
			List<Long> idsClientes, Nodo nodo, PaginationConstraints pagination) {
		// Unpacks the constraints into the positional overload; getAscendingOrder must not be null
		// or booleanValue throws.
		return this.findForSearchesClienteFullMap(mapEntidades, datosCliente, textoBusqueda, idsClientes, nodo, pagination.getOrderField(),
				pagination.getAscendingOrder().booleanValue(), pagination.getFirstResult(), pagination.getMaxResults());
	}

	@Transactional
	public PaginatedResult<Cliente> findForSearchesClienteFullMap(Map<String, Object> mapEntidades, Cliente datosCliente, String textoBusqueda,
			List<Long> idsClientes, Nodo nodo, String orderField, boolean ascendingOrder, int firstResult, int maxResults) {
		// Writes into the caller's map, replacing any existing "nodoCreacion" entry with the
		// parent nodes of the given node.
		mapEntidades.put("nodoCreacion", getNodoManager().getParentNodes(nodo));

		List<Long> idsElementosEncontrados = getClienteMutableDAO().findIdsForSearchsMap(mapEntidades, datosCliente, textoBusqueda, idsClientes, nodo,
				this.idTipoEntidad, orderField, ascendingOrder);

		PaginatedResult<Cliente> elementosCliente = getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults,
				this.fullClienteMutableDao);
		for (Cliente cliente : elementosCliente.getResults()) {
			this.initialize(cliente);
		}
		return elementosCliente;
	}

	@Transactional
	public Cliente findByIdClienteFull(Long id, Nodo nodo) {
		// The client is loaded through the full DAO and then has its collections initialized, as
		// in the searches.
		Cliente cliente = this.fullClienteMutableDao.findById(id);
		this.initialize(cliente);
		return cliente;
	}

	/**
	 * Forces node links, relations, groups, addresses and phones to load, and fills address zones
	 * from the creation node.
	 */
	public void initialize(Cliente cliente) {
		cliente.initialize();
		if (!Hibernate.isInitialized(cliente.getNodosPorEntidadMutable())) {
			Hibernate.initialize(cliente.getNodosPorEntidadMutable());
		}
		if (!Hibernate.isInitialized(cliente.getEntidadRelacionesMutable())) {
			Hibernate.initialize(cliente.getEntidadRelacionesMutable());
		}
		if (!Hibernate.isInitialized(cliente.getGruposEntidadMutable())) {
			Hibernate.initialize(cliente.getGruposEntidadMutable());
		}

		// Addresses are initialized unconditionally, and fillZona runs only when at least one
		// address exists.
		Hibernate.initialize(cliente.getDireccionesMutable());
		if (cliente.getDireccionesMutable() != null && !cliente.getDireccionesMutable().isEmpty()) {
			this.grupoDireccionesManager.fillZona(cliente.getDireccionesMutable(), cliente.getNodoCreacion());
		}
		if (!Hibernate.isInitialized(cliente.getTelefonosMutable())) {
			Hibernate.initialize(cliente.getTelefonosMutable());
		}
	}

	@Transactional
	public String validateConflicts(Cliente cliente, Nodo nodo) {
		// Checks do not stop at the first failure, so every message is collected; for example a
		// bad CUIT and a bad email yield two "|"-terminated messages.
		StringBuffer sbErrores = new StringBuffer(0);

		sbErrores.append(validateClienteYNodoCreacion(cliente, nodo));
		// With a null client only the null-client message is returned, because every later check
		// reads the client.
		if (cliente == null) {
			return sbErrores.toString();
		}

		boolean tieneRazonSocial = !StringUtils.isBlank(cliente.getRazonSocial());
		boolean tieneCuit = !StringUtils.isBlank(cliente.getCuit());
		// Razón social and CUIT must be both filled or both blank; a razón social with a blank
		// CUIT adds this message.
		if (tieneRazonSocial != tieneCuit) {
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.RazonSocialYCuitAmbosONinguno")).append("|");
		}

		SituacionIVA situacionIVA = cliente.getObjSituacionIVA();
		if (situacionIVA != null) {
			// Exento, monotributista and responsable inscripto require a CUIT, even when razón
			// social is also blank.
			if ((SituacionIVA.ID_EXENTO.equals(situacionIVA.getId()) || SituacionIVA.ID_MONOTRIBUTISTA.equals(situacionIVA.getId())
					|| SituacionIVA.ID_RESPONSABLE_INSCRIPTO.equals(situacionIVA.getId()))
					&& !tieneCuit) {
				sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.CuitNoPuedeSerNuloParaSituacionIvaExentoMonotributistaRI"))
						.append("|");
			}
		}

		if (tieneCuit) {
			if (FtWebUtils.validarCUIT(cliente.getCuit())) {
				// This CUIT is treated as the generic one and may be shared, so the duplicate
				// search is skipped for it.
				if (cliente.getCuit().equals("20-11111111-2")) {
					// CUIT generico: no se chequea si esta repetido
				} else {
					String s = getCuitRepetido(cliente, nodo);
					if (!StringUtils.isBlank(s)) {
						sbErrores.append(s).append("|");
					}
				}
			} else {
				sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.CuitInvalido")).append("|");
			}
		}

		boolean tieneDocumento = !StringUtils.isBlank(cliente.getDocumento());
		boolean tieneTipoDocumento = !StringUtils.isBlank(cliente.getTipoDocumento());
		// Document number and document type must be given together or both left blank.
		if (tieneDocumento != tieneTipoDocumento) {
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.NroYTipoDocumentoAmbosONinguno")).append("|");
		}

		if (tieneDocumento) {
			// Here nodo must be non-null; duplicates are searched within its hierarchical code.
			List<Cliente> clientesRepetidosByDocumento = getClientesRepetidosByDocumento(cliente, nodo.getCodigoJerarquico());
			String s = generarMensajeClientesRepetidosByDocumento(cliente, clientesRepetidosByDocumento);
			if (!StringUtils.isBlank(s)) {
				sbErrores.append(s).append("|");
			}
		}

		if (!StringUtils.isBlank(cliente.getMail())) {
			// A non-blank result from validarMail means the address was rejected.
			String dirEmailResultado = FtWebUtils.validarMail(cliente.getMail());
			if (!StringUtils.isBlank(dirEmailResultado)) {
				sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.EmailIncorrecto")).append("|");
			}
		}

		if (!EntidadHelper.validaEnvioDomicilio(cliente, cliente.getDireccionesMutable(), cliente.getTelefonosMutable())) {
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.EnvioDomicilio")).append("|");
		}

		// A duplicate external code, like a duplicate document, is reported with the clashing
		// clients listed.
		if (!StringUtils.isBlank(cliente.getCodigoExterno())) {
			List<Cliente> clientesRepetidosByCodigoExterno = getClientesRepetidosByCodigoExterno(cliente, nodo.getCodigoJerarquico());
			String s = generarMensajeClientesRepetidosByCodigoExterno(cliente, clientesRepetidosByCodigoExterno);
			if (!StringUtils.isBlank(s)) {
				sbErrores.append(s).append("|");
			}
		}

		return sbErrores.toString();
	}

	/**
	 * Returns "" when the client exists and either side lacks a creation node or both nodes are
	 * equal; otherwise it returns one blocking message.
	 */
	private String validateClienteYNodoCreacion(Cliente cliente, Nodo nodo) {
		StringBuffer sbErrores = new StringBuffer(0);
		if (cliente == null) {
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.ClienteNoPuedeSerNulo")).append("|");
			return sbErrores.toString();
		} else if (nodo != null && (cliente.getNodoCreacion() != null) && (!nodo.equals(cliente.getNodoCreacion()))) {
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.NoSePuedeModificarClienteCreadoPorOtroNodo"))
					.append("|");
			return sbErrores.toString();
		} else
			return "";
	}

	@Transactional
	public void save(Cliente cliente, Nodo nodo) throws ValidationException {
		StringBuffer sbErrores = new StringBuffer(0);
		sbErrores.append(validateClienteYNodoCreacion(cliente, nodo));
		// A null client is rejected before anything touches it; a node mismatch is only reported
		// with the checks below.
		if (cliente == null) {
			throw new ValidationException("", new Exception(sbErrores.toString()));
		}
		// Runs before the name check, so the name tested is the one built from the given names and
		// surname.
		EntidadHelper.unirNombresPropiosYApellidoEnNombre(cliente);
		// Fills the common audit data with the current time before validation.
		CommonDataProvider.getInstance().setCommonData(cliente, new GregorianCalendar(), true, false, false);
		// Valida que Nombre NO PUEDA SER NULO: PUEDE SEGUIR SIENDO VACIO
		if (cliente.getNombre() == null) {
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.NombresPropiosOApellidoNoNulos")).append("|");
		}

		if (cliente.getEntidadAgrupadora() == null)
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.EntidadAgrupadorNoPuedeSerNulo")).append("|");
		if (cliente.getTipoEntidad() == null)
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.TipoEntidadNoPuedeSerNulo")).append("|");
		if (cliente.getEstado() == null) {
			sbErrores.append(MessagesManager.tra("@@brinovik.api.clientes.validacion.bloqueante.EstadoNoPuedeSerNulo")).append("|");
		}

		// Any collected message aborts the save before any write, so zones, client and links are
		// stored together or not at all.
		if (!StringUtils.isBlank(sbErrores.toString())) {
			throw new ValidationException("", new Exception(sbErrores.toString()));
		}

		// guardar las zonas de las direcciones y el cliente
		this.grupoDireccionesManager.saveZonas(cliente.getDireccionesMutable(), cliente.getNodoCreacion());
		// The client is saved before its node links so that it has an id to copy into them.
		this.fullClienteMutableDao.save(cliente);

		// actualizar entidad en los nodo por entidad
		for (NodoPorEntidad nxe : cliente.getNodosPorEntidadMutable()) {
			// Only links without an entity id are filled; existing ids are kept.
			if (nxe.getIdEntidad() == null) {
				nxe.setIdEntidad(cliente.getId());
			}
		}

		this.nodoPorEntidadMutableDAO.save(cliente.getNodosPorEntidadMutable());
	}

	private List<Cliente> getClientesRepetidosByDocumento(Cliente cliente, String codigoJerarquico) {
		Map<String, Object> map = new HashMap();
		// Document "1" is never checked for duplicates and yields an empty list.
		if (!cliente.getDocumento().equals("1")) {
			map.put("documento", cliente.getDocumento());
			return getEntidadesRepetidasByMapCriteria(cliente, map, codigoJerarquico);
		} else {
			ArrayList<Cliente> lista=new ArrayList<Cliente>(0);
			return lista;
		}

	}

	private List<Cliente> getClientesRepetidosByCodigoExterno(Cliente cliente, String codigoJerarquico) {
		Map<String, Object> map = new HashMap();
		map.put("codigoExterno", cliente.getCodigoExterno());
		return getEntidadesRepetidasByMapCriteria(cliente, map, codigoJerarquico);
	}

	private String generarMensajeClientesRepetidosByDocumento(Cliente cliente, List<Cliente> clientesRepetidosByDocumento) {
		// Builds for example "El Cliente: (A), (B), ya tiene el DNI 123"; an empty list yields "".
		if (clientesRepetidosByDocumento.size() > 0) {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("El Cliente: ");
			for (Iterator<Cliente> i = clientesRepetidosByDocumento.iterator(); i.hasNext();) {
				Cliente cliente2 = i.next();
				strBuffer.append("(").append(cliente2.toString()).append("), ");
			}
			strBuffer.append("ya tiene el DNI ").append(cliente.getDocumento());
			return strBuffer.toString();
		}
		return "";
	}

	private String generarMensajeClientesRepetidosByCodigoExterno(Cliente cliente, List<Cliente> clientesRepetidosByCodigoExterno) {
		// Same format as the document message, ending in the external code instead of the DNI.
		if (clientesRepetidosByCodigoExterno.size() > 0) {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("El Cliente: ");
			for (Iterator<Cliente> i = clientesRepetidosByCodigoExterno.iterator(); i.hasNext();) {
				Cliente cliente2 = i.next();
				strBuffer.append("(").append(cliente2.toString()).append("), ");
			}
			strBuffer.append("ya tiene el C\u00F3digo Externo ").append(cliente.getCodigoExterno());
			return strBuffer.toString();
		}
		return "";
	}

	@Transactional
	public void update(Cliente entity) throws ValidationException {
		// Goes through the inherited save with the entity's force-insert flag, not the
		// two-argument save above, so its checks and node linking do not run.
		super.save(entity, entity.isForceInsert());
	}
}
