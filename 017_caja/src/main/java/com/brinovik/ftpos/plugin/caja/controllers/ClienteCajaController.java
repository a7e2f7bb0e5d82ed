/*
 * Shows the customer of the selected voucher in the cash-desk customer view. On each selection
 * change, the entity id of the first selected row's voucher is looked up through the customer
 * manager. Node data for the session node is filled in, and the result is kept in a field. A
 * view-creation listener reuses that field, so a view created later still shows the last customer
 * found.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ClienteView;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.plugin.caja.events.OperacionSelectionChangedEvent;
import com.brinovik.ftpos.plugin.caja.views.CajaClienteView;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.util.Arrays;
import java.util.List;

public class ClienteCajaController {

	private CajaClienteView cajaClienteView;
	private IEntidadManager	 clienteManager;
	private Cliente cliente;

	public void setCajaClienteView(CajaClienteView cajaClienteView) {
		this.cajaClienteView = cajaClienteView;
	}
	public void setClienteManager(IEntidadManager clienteManager) {
		this.clienteManager = clienteManager;
	}
	public void init() {
		Publisher.addHandler(new EventHandler<OperacionSelectionChangedEvent>(OperacionSelectionChangedEvent.class) {

			@SuppressWarnings("unchecked")
			public void runEvent(OperacionSelectionChangedEvent evt) {
				if (evt.getSource() != null) {
					List<ComprobanteCajaGridRow> list = evt.getSource();

					// An empty selection keeps the previous customer, and only the first selected
					// row counts.
					if (list.size() > 0) {
						EntidadThin clienteThin = list.get(0).getOperacion().getComprobante().getEntidadThin();

						// The field is overwritten even when the lookup returns null, so a failed
						// lookup leaves nothing for a later view creation to show.
						cliente = (Cliente) clienteManager.findById(clienteThin.getId());
						if (cliente != null)
							clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(cliente), clienteManager.getNodoManager().getNodoSesion());

						setCliente(cliente);
					}
				}
			}
		});
		cajaClienteView.addCreationListener(new ICreateViewPartListener<ClienteView>() {
			@Override
			public void viewCreated(ClienteView viewPart){
				setCliente(cliente);
			}
		});

	}

	private void setCliente(Cliente cliente) {
		// Nothing is shown for a null customer or a disposed view. Otherwise telephones,
		// addresses, grouping entity and default node are initialized through the manager before
		// display.
		if (cliente != null && !cajaClienteView.isDisposed()) {
			clienteManager.initialize(cliente, cliente.getTelefonos());
			clienteManager.initialize(cliente, cliente.getDirecciones());
			clienteManager.initialize(cliente, cliente.getEntidadAgrupadora());
			clienteManager.initialize(cliente, cliente.getNodoDefault());
			cajaClienteView.mostrarCliente(cliente);
		}
	}


}
