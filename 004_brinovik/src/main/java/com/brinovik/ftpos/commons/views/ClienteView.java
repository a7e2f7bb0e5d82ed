/*
 * Shows either a customer (Cliente) or a node (Nodo) as labelled rows in an SWT data area, placed
 * below an optional search area. create builds a one-column grid, lets subclasses add the search
 * area, then adds the data area that all rows are built into. mostrarCliente and mostrarNodo keep
 * clienteMostrado and nodoMostrado mutually exclusive, rebuild the rows only for non-null input,
 * and relayout. Both return false and change nothing when parent is null or disposed. Controls
 * created here are tracked in a set so removeRows can dispose them before the next display, and a
 * flag read once from Parametro picks the Brazilian field set or the default one.
 */
package com.brinovik.ftpos.commons.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.controls.FTPosRow;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Subclasses supply the search area by overriding createSearchArea, since create is final and
 * fixes the search-then-data order.
 */
public abstract class ClienteView extends ControlledView<ClienteView> {
	
	/**
	 * Keys for the row labels; only the eleven keys put into mapLabels in the constructor have
	 * text, so rows for the other keys, such as CPF_CNPJ, get a null label from mapLabels.get.
	 */
	private enum Properties {
		APELLIDO_Y_NOMBRE,
		NOMBRE,
		CODIGO_INTERNO,
		CODIGO_EXTERNO,
		CODIGO_ALTERNATIVO,
		ENTIDAD_AGRUPADORA,
		STATUS,
		ESTADO_ENVIO_DOMICILIO,
		SUCURSAL_PREFERIDA,
		FECHA_ALTA,
		FECHA_NAC,
		DIRECCION,
		ENTRE_CALLES,
		LOCALIDAD,
		PROVINCIA,
		ZONA,
		TELEFONO,
		FAX,
		MAIL,
		CREDITO_ASIGNADO,
		SALDO_ACTUAL,
		CREDITO_DISPONIBLE,
		PUNTOS_ACUMULADOS,
		COMENTARIOS,
		CUIT,
		RAZON_SOCIAL,
		SIT_IVA,
		OBSERVACIONES,
		OBSERVACIONES_CLIENTE,
		OBSERVACIONES_TICKET,
		TRANSFERENCIA_SUCURSAL,

		CUENTA_CORRIENTE,
		TIPO_DOCUMENTO,

		NUMERO_DOCUMENTO,
		NUMERO_IIBB,
		SIT_IIBB, SEXO,

		// Brasil
		NOME,
		CPF_CNPJ, TELEFONE, CEP, ENDERECO, COMPLEMENTO, BAIRRO, CIDADE, ESTADO, PAIS, RG, DATA_NASCIMENTO;

	}

	protected Cliente clienteMostrado;
	protected Nodo nodoMostrado;

	protected Composite dataArea;

	/**
	 * Field initializers run before this body, so mapLabels already exists here even though it is
	 * declared below.
	 */
	public ClienteView() {
		mapLabels.put(Properties.NOMBRE, MessagesManager.tra("@@nombre"));
		mapLabels.put(Properties.CODIGO_INTERNO, MessagesManager.tra("@@com.brinovik.ftpos.CodigoInterno"));
		mapLabels.put(Properties.CODIGO_EXTERNO, MessagesManager.tra("@@com.brinovik.ftpos.CodigoExterno"));
		mapLabels.put(Properties.STATUS, MessagesManager.tra("@@com.brinovik.ftpos.Estado"));
		mapLabels.put(Properties.DIRECCION, MessagesManager.tra("@@com.brinovik.ftpos.Direccion"));
		mapLabels.put(Properties.ENTRE_CALLES, MessagesManager.tra("@@com.brinovik.ftpos.EntreCalles"));
		mapLabels.put(Properties.LOCALIDAD, MessagesManager.tra("@@com.brinovik.ftpos.Localidad"));
		mapLabels.put(Properties.PROVINCIA, MessagesManager.tra("@@com.brinovik.ftpos.Provincia"));
		mapLabels.put(Properties.TELEFONO, MessagesManager.tra("@@com.brinovik.ftpos.Telefono"));
		mapLabels.put(Properties.CUENTA_CORRIENTE, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.cuentaCorriente"));
		mapLabels.put(Properties.COMENTARIOS, MessagesManager.tra("@@com.brinovik.ftpos.Comentarios"));
	}

	private final Map<Properties, String> mapLabels = new HashMap<ClienteView.Properties, String>();

	/**
	 * Holds the controls this class adds itself (rows, headings, separators), so removeRows
	 * disposes exactly those.
	 */
	private final Set<Control> rows = new HashSet<Control>();

	/**
	 * These five are assigned only on the non-Brazil node path; otherwise they keep their earlier
	 * value or stay null.
	 */
	protected FTPosRow direccionField;
	protected FTPosRow entreCallesField;
	protected FTPosRow localidadField;
	protected FTPosRow provinciaField;
	protected FTPosRow telefonoField;

	/**
	 * Read once per instance, so a parameter change takes effect only for views created
	 * afterwards.
	 */
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();

	protected int LABEL_DEFAULT_WIDTH = 205;
	protected String LABEL_BLANK = "";

	@Override
	protected final void create(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		// Created before dataArea so that it sits above it in the single-column grid.
		createSearchArea(parent, LABEL_DEFAULT_WIDTH);

		dataArea = new Composite(parent, SWT.NONE);
		// Fills and grabs both directions, so the data area takes whatever space the search area
		// leaves.
		dataArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	}

	/**
	 * Empty hook; by default there is no search area.
	 */
	protected void createSearchArea(Composite parent, int labelDefaultWidth) {
	}

	/**
	 * Disposes the tracked controls and empties the set.
	 */
	protected void removeRows() {
		for (Control row : rows) {
			row.dispose();
		}
		rows.clear();
	}

	protected FTPosRow createRow(Properties property, String value) {
		FTPosRow row;

		// In the Brazil layout the extra false argument goes to FTPosRow; the label text still
		// comes from mapLabels.
		if (brasil) {
			row = new FTPosRow(dataArea, mapLabels.get(property), LABEL_DEFAULT_WIDTH, false);
		} else {
			row = new FTPosRow(dataArea, mapLabels.get(property), LABEL_DEFAULT_WIDTH);
		}
		row.setFieldText(value);
		// Tracked so the next removeRows disposes it.
		rows.add(row);
		return row;
	}

	public boolean isMostrandoCliente() {
		if (clienteMostrado != null)
			return true;
		else
			return false;
	}

	/**
	 * A null nodo clears both references but skips removeRows, so the previous rows stay on screen
	 * while the method still returns true.
	 */
	public boolean mostrarNodo(Nodo nodo) {
		if (parent != null && !parent.isDisposed()) {
			nodoMostrado = nodo;
			clienteMostrado = null;
			if (nodo != null) {
				removeRows();
				createRowsNodo(nodo);
			}

			// Relayout runs from the shell down to dataArea so the new rows get sized inside the
			// updated parent.
			parent.getShell().layout();
			parent.layout();
			dataArea.layout();

			return true;
		} 
		  else {
			return false;
		}
	}

	public boolean mostrarCliente(Cliente cliente) {
		if (parent != null && !parent.isDisposed()) {
			clienteMostrado = cliente;
			nodoMostrado = null;
			if (cliente != null) {

				removeRows();

				// With a secondary account the order is: heading, separator, primary rows,
				// separator, heading, separator, secondary rows; without one only the primary rows
				// are drawn.
				boolean tieneCuentaSecundaria = cliente.getCuentaSecundaria() != null;

				if (tieneCuentaSecundaria) {
					FTPosLabel label = new FTPosLabel(dataArea, "Cuenta Principal");
					label.setFont(ApplicationConfigurations.FONT_LARGE_B);
					rows.add(label);

					rows.add(new Label(dataArea, SWT.SEPARATOR | SWT.HORIZONTAL));
				}

				ClienteViewHelper cvh = new ClienteViewHelper();
				// The helper builds its rows directly in dataArea; the boolean separates the
				// primary call (true) from the secondary one (false).
				cvh.createRowsCliente(cliente, true, dataArea);

				if (tieneCuentaSecundaria) {
					// Creo una linea (label) para separar la cuenta Principal
					// de la secundaria.-
					rows.add(new Label(dataArea, SWT.SEPARATOR | SWT.HORIZONTAL));

					FTPosLabel label = new FTPosLabel(dataArea, "Cuenta Secundaria");
					label.setFont(ApplicationConfigurations.FONT_LARGE_B);
					rows.add(label);

					rows.add(new Label(dataArea, SWT.SEPARATOR | SWT.HORIZONTAL));

					cvh.createRowsCliente(cliente, false, dataArea);
				}

			}

			parent.getShell().layout();
			parent.layout();
			dataArea.layout();

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Disposing every child of dataArea also removes controls the rows set does not track, such as
	 * the ones built by ClienteViewHelper.
	 */
	protected void createRowsNodo(Nodo nodo) {
		// Limpio la informacion del control
		for (Control c : dataArea.getChildren())
			c.dispose();

		if (brasil) {
			// Brasil
			createRow(ClienteView.Properties.CPF_CNPJ, nodo.getCuit());

			// Only the first element the set's iterator returns is shown, so with several phones
			// or addresses the choice depends on the set's order.
			if (nodo.getTelefonos() != null && nodo.getTelefonos().size() > 0) {
				createRow(ClienteView.Properties.TELEFONE, nodo.getTelefonos().iterator().next().getNumero());
			}

			// Info de la direccion.-
			if (nodo.getDirecciones() != null && nodo.getDirecciones().size() > 0) {
				Direccion direccion = nodo.getDirecciones().iterator().next();

				createRow(ClienteView.Properties.CEP, direccion.getCodigoPostal());
				createRow(ClienteView.Properties.ENDERECO, direccion.getCalle());
				createRow(ClienteView.Properties.COMPLEMENTO, direccion.getDepartamento());
				createRow(ClienteView.Properties.BAIRRO, direccion.getBairro());
				if (direccion.getCiudad() != null)
					createRow(ClienteView.Properties.CIDADE, direccion.getCiudad().getNombre());
				if (direccion.getProvincia() != null)
					createRow(ClienteView.Properties.ESTADO, direccion.getProvincia().getNombre());
				if (direccion.getPais() != null)
					createRow(ClienteView.Properties.PAIS, direccion.getPais().getNombre());
			}
		} else {
			createRow(ClienteView.Properties.CODIGO_INTERNO, nodo.getCodigo());

			createRow(ClienteView.Properties.NOMBRE, nodo.getNombre());

			createRow(ClienteView.Properties.CODIGO_EXTERNO, nodo.getCodigoExterno());

			// A null estado shows "?" rather than leaving the row empty.
			createRow(ClienteView.Properties.STATUS,
					nodo.getEstado() != null ? nodo.getEstado().getDescripcion() : "?");

			// When there is no address, all four values stay null, and their rows are still
			// created so the labels appear with an empty value.
			String direccion = null, entreCalles = null, localidad = null, provincia = null;

			Set<Direccion> direccionesCliente = nodo.getDirecciones();

			if (direccionesCliente != null) {
				Iterator<Direccion> it = direccionesCliente.iterator();

				if (direccionesCliente.size() >= 1) {
					// Hay una direccion
					Direccion dir = it.next();
					direccion = dir.toString();
					entreCalles = dir.getEntreCalle();
					localidad = dir.getLocalidad();
					// A province that is missing shows "?", while the other three address fields
					// pass through whatever the Direccion returns.
					provincia = (dir.getProvincia() != null ? dir.getProvincia().getNombre() : "?");
				}
			}
			direccionField = createRow(ClienteView.Properties.DIRECCION, direccion);
			entreCallesField = createRow(ClienteView.Properties.ENTRE_CALLES, entreCalles);
			localidadField = createRow(ClienteView.Properties.LOCALIDAD, localidad);
			provinciaField = createRow(ClienteView.Properties.PROVINCIA, provincia);
			telefonoField = createRow(ClienteView.Properties.TELEFONO, nodo.getTelefonosConcatenados("\n"));

			// Separo la compra en cuenta corriente
			createRow(ClienteView.Properties.CUENTA_CORRIENTE,
					nodo.getCompraCuentaCorriente() != null ? nodo.getCompraCuentaCorriente().name() : NodoPorEntidad.CompraCuentaCorriente.NUNCA.name());
			createRow(ClienteView.Properties.COMENTARIOS, nodo.getObservacion());
		}
	}

	public Cliente getClienteMostrado() {
		return clienteMostrado;
	}

}
