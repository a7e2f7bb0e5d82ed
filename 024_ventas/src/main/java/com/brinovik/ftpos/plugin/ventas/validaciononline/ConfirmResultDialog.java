/*
 * Shows the outcome of an online validation in a maximized modal window. createDialogAreaControls
 * reads the Mensaje held in ConfirmResultDialogData and builds one column per validated recipe,
 * each with a header grid of label/value rows and, when the response asks for it, an item grid.
 * fillHeader maps the general response code to a Results value, stores it back into the shared
 * data and colours the status rows with it. fillItems pairs the convenio's items with response
 * items by occurrence number.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.RecetaValidada;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ft.adesfa.modelo.Proveedor;
import com.brinovik.ft.adesfa.modelo.ReqFabricantes;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConfirmResultDialog extends AbstractFTPosDialog {
	/**
	 * Shared with subclasses; fillHeader writes the computed Results into it, and
	 * ConfirmRevertResultDialog reads that value when it builds its buttons.
	 */
	protected ConfirmResultDialogData data;

	public enum Results {
		NORMAL, OK, WARNING, ERROR
	}

	/**
	 * Each constant supplies the window title by translating its own message key through
	 * MessagesManager.tra.
	 */
	public enum TituloValidacionEnum {
		CONFIRMACION {
			String getClientString() {
				return MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.validaciononline.mensaje_confirmacion_validacion");
			}
		},
		ANULACION {
			String getClientString() {
				return MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.validaciononline.mensaje_anulacion_validacion");
			}
		},
		CONSULTA {
			String getClientString() {
				return MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.validaciononline.mensaje_consulta_validacion");
			}
		};

		abstract String getClientString();
	}

	/**
	 * The title is resolved here, so titulo must not be null.
	 */
	public ConfirmResultDialog(Shell parentShell, ConfirmResultDialogData data, TituloValidacionEnum titulo) {
		super(parentShell);
		this.data = data;
		setWindowTitle(titulo.getClientString());
		setForceMaximizedWindow(true);
	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		try {
			SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
			sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			sashForm.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
			sashForm.setSashWidth(7);
			// Closes on Escape, but it is attached only to item grids, so columns built without
			// items do not carry it.
			KeyAdapter escListener = new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.ESC) {
						close();
					}
				}
			};
			// With no response the sash stays empty.
			if (data.getRespuesta() != null) {
				EncabezadoMensaje header = data.getRespuesta().getEncabezadoMensaje();
				if (data.getRespuesta().getRecetasValidadas() != null) {
					// Each RecetaValidada gets its own column in the horizontal sash, with its own
					// reference and cancellation numbers but the message-level header.
					for (RecetaValidada rv : data.getRespuesta().getRecetasValidadas()) {
						Composite gridArea;
						gridArea = new Composite(sashForm, SWT.NONE);
						gridArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						GridAnnotatedBuilder<ValidationHeaderGridRow> gridHeader = buildHeader(gridArea);
						fillHeader(gridHeader, header, rv.getNroReferencia(), rv.getNroReferenciaCancel(), rv.getEncabezadoReceta());
						// Item grids are built only when the response requests them; otherwise the
						// column holds header rows only.
						if (data.getRespuesta().isMostrarItems()) {
							GridAnnotatedBuilder<ValidationItemGridRow> gridItemValidacion = new GridAnnotatedBuilder<ValidationItemGridRow>(gridArea,
									ValidationItemGridRow.class);
							gridItemValidacion.build();
							fillItems(gridItemValidacion, rv.getDetalleReceta(), rv.getItemsInformativos());
							gridItemValidacion.addKeyListener(escListener);
						}
					}
				} else {
					// Without validated recipes a single column is built, taking the reference
					// numbers from the message header when present and the recipe header from the
					// response itself.
					Composite gridArea;
					gridArea = new Composite(sashForm, SWT.NONE);
					GridAnnotatedBuilder<ValidationHeaderGridRow> gridHeader = buildHeader(gridArea);
					fillHeader(gridHeader, header, header != null ? header.getNroReferencia() : null, header != null ? header.getNroReferenciaCancel() : null,
							data.getRespuesta().getEncabezadoReceta());
				}
			}
		} catch (InvalidGridException e) {
			// A grid that fails to build is logged and the columns after it are not created,
			// leaving the area partly filled.
			logger.error("Imposible crear grilla de totales", e);
		}
	}

	/**
	 * A vertical RowLayout stacks the header grid above any item grid created later in the same
	 * column.
	 */
	private GridAnnotatedBuilder<ValidationHeaderGridRow> buildHeader(Composite gridArea) throws InvalidGridException {
		gridArea.setLayout(new RowLayout(SWT.VERTICAL));
		gridArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridAnnotatedBuilder<ValidationHeaderGridRow> gridHeader = new GridAnnotatedBuilder<ValidationHeaderGridRow>(gridArea, ValidationHeaderGridRow.class);
		gridHeader.build();
		return gridHeader;
	}

	/**
	 * Rows follow a fixed order: response status, beneficiary, credential, additional responses,
	 * message id, reference numbers, prestador, bonos, then authorized amount. Nothing is added
	 * when the message header is null.
	 */
	private void fillHeader(GridAnnotatedBuilder<ValidationHeaderGridRow> gridHeader, EncabezadoMensaje encabezadoMensaje, String nroReferencia, String nroReferenciaCancel,
			Receta encabezadoReceta) {
		if (data.getRespuesta() == null) {// respuesta no debe ser null
			return;
		}
		if (encabezadoMensaje != null) {
			Respuesta rta = encabezadoMensaje.getRta();
			if (rta != null) {
				String codRtaGeneral = rta.getCodRtaGeneral();
				// With several recipes each call overwrites the stored result, so the last
				// column's code wins; description and code rows take that colour while the message
				// row stays NORMAL.
				data.setResults(getResults(codRtaGeneral));
				addHeader(gridHeader, "Descripción", rta.getDescripcion(), data.getResults());
				addHeader(gridHeader, "Código Rta. Gral.", codRtaGeneral, data.getResults());
				addHeader(gridHeader, "Mensaje", rta.getMensaje());
			}
			if (encabezadoReceta != null) {
				Beneficiario beneficiario = encabezadoReceta.getBeneficiario();
				if (beneficiario != null) {
					addHeader(gridHeader, "Nombre afiliado", beneficiario.getNombre());
					addHeader(gridHeader, "Apellido afiliado", beneficiario.getApellido());
				}
				Credencial credencial = encabezadoReceta.getCredencial();
				if (credencial != null) {
					addHeader(gridHeader, "Nro. Credencial", credencial.getNumero());
					addHeader(gridHeader, "Plan", credencial.getPlan());
				}
				// Each additional line becomes its own row whose label carries the line code, e.g.
				// code 12 gives the label "Rta Adicional Cod: 12".
				List<Linea> rtasAdicionales = encabezadoReceta.getRtaAdicional();
				if (rtasAdicionales != null) {
					for (Linea linea : rtasAdicionales) {
						addHeader(gridHeader, "Rta Adicional Cod: " + linea.getCodigo(), linea.getMensaje());
					}
				}
			}
			addHeader(gridHeader, "Id. Mensaje", encabezadoMensaje.getIdMsj());
			addHeader(gridHeader, "Nro. Autorización", nroReferencia);
			addHeader(gridHeader, "Nro. Cancelación", nroReferenciaCancel);
			Prestador prestador = encabezadoMensaje.getPrestador();
			if (prestador != null) {
				addHeader(gridHeader, "Cuit Prestador", prestador.getCuit());
				addHeader(gridHeader, "Sucursal", prestador.getSucursal());
				addHeader(gridHeader, "Razón Social", prestador.getRazonSocial());
				addHeader(gridHeader, "Código", prestador.getCodigo());
				addHeader(gridHeader, "Vendedor", prestador.getVendedor());
			}
			addHeadersFtcheq(gridHeader, encabezadoReceta);
			addHeadersMediosDePago(gridHeader, encabezadoReceta);
		}
	}

	/**
	 * Adds the authorized amount only when the recipe carries a payment method.
	 */
	private void addHeadersMediosDePago(GridAnnotatedBuilder<ValidationHeaderGridRow> gridHeader, Receta encabezadoReceta) {
		if (encabezadoReceta != null) {
			if (encabezadoReceta.getMedioPago() != null)
				addHeader(gridHeader, "Monto Autorizado", encabezadoReceta.getMedioPago().getMontoTrx());
		}
	}

	/**
	 * For each bono, adds its use and number, one pair of rows per manufacturer requirement and
	 * per possible provider, then its points rows; null lists are skipped.
	 */
	private void addHeadersFtcheq(GridAnnotatedBuilder<ValidationHeaderGridRow> gridHeader, Receta encabezadoReceta) {
		if (encabezadoReceta != null) {
			if (encabezadoReceta.getBonos() != null) {
				for (BonoEncabezado bonoEnc : encabezadoReceta.getBonos()) {
					addHeader(gridHeader, "Uso", bonoEnc.getUso());
					addHeader(gridHeader, "Numero", bonoEnc.getNumero());
					if (bonoEnc.getReqFabricantes() != null) {
						for (ReqFabricantes reqFab : bonoEnc.getReqFabricantes()) {
							addHeader(gridHeader, "Codigo Fabricante", reqFab.getCodigo());
							addHeader(gridHeader, "Requerimiento Fabricante", reqFab.getRequerimiento());
						}
					}
					if (bonoEnc.getProveedoresPosibles() != null) {
						for (Proveedor prov : bonoEnc.getProveedoresPosibles()) {
							addHeader(gridHeader, "Codigo Proveedor", prov.getCodigo());
							addHeader(gridHeader, "Descripcion Proveedor", prov.getDescripcion());
						}
					}
					addHeader(gridHeader, "Puntos Cliente", bonoEnc.getPuntosCliente());
					addHeader(gridHeader, "Puntos Acumulados Cliente", bonoEnc.getPuntosAccCliente());
					addHeader(gridHeader, "Mensaje Puntos", bonoEnc.getMensajePuntos());
				}
			}
		}
	}

	/**
	 * Warning is tested before rejection, so a code both helpers accept shows as WARNING; any code
	 * neither accepts is treated as OK.
	 */
	private Results getResults(String codigoRespuesta) {
		if (AdesfaHelper.isAdvertencia(codigoRespuesta)) {
			return Results.WARNING;
		} else if (AdesfaHelper.isRechazada(codigoRespuesta)) {
			return Results.ERROR;
		}
		return Results.OK;
	}

	private void addHeader(GridAnnotatedBuilder<ValidationHeaderGridRow> gridHeader, String label, String value) {
		addHeader(gridHeader, label, value, Results.NORMAL);
	}

	/**
	 * Null, empty or whitespace-only values produce no row, so absent fields vanish from the grid;
	 * NORMAL falls through to the plain create.
	 */
	private void addHeader(GridAnnotatedBuilder<ValidationHeaderGridRow> gridHeader, String label, String value, Results results) {
		if (!StringUtils.isNotBlank(value)) {
			return;
		}
		if (Results.OK.equals(results)) {
			gridHeader.addRow(ValidationHeaderGridRow.createOk(label, value));
		} else if (Results.ERROR.equals(results)) {
			gridHeader.addRow(ValidationHeaderGridRow.createError(label, value));
		} else if (Results.WARNING.equals(results)) {
			gridHeader.addRow(ValidationHeaderGridRow.createWarning(label, value));
		} else {
			gridHeader.addRow(ValidationHeaderGridRow.create(label, value));
		}
	}

	/**
	 * Builds the item grid in two parts: one row per convenio item paired with the response item
	 * of the same occurrence number, followed by one informational row per itemsInformativos
	 * entry.
	 */
	private void fillItems(GridAnnotatedBuilder<ValidationItemGridRow> gridItemValidacion, List<ItemReceta> detalleReceta, List<ItemReceta> itemsInformativos) {

		Map<Short, ItemReceta> mapNro2IRV = new HashMap<>();
		if (data.getRespuesta() == null) {
			return;
		}
		if (detalleReceta != null) {
			for (ItemReceta irRta : detalleReceta) {
				// Reading the occurrence number can throw NumberFormatException; that item is
				// logged and left out of the map. A repeated number keeps the later item.
				try {
					mapNro2IRV.put(irRta.getNumeroOcurrencia(), irRta);
				} catch (NumberFormatException e) {
					logger.error("Error al parsear respuesta ADESFA: Nro de ítem vacío");
				}
			}
		}
		// Without a convenio no matched rows are set and only informational rows are shown.
		if (data.getConvenio() != null) {
			List<ValidationItemGridRow> rows = new ArrayList<>();
			Set<ItemConvenio> itemsConvenio = data.getConvenio().getItemsConvenio();
			if (itemsConvenio != null) {
				for (ItemConvenio ir : itemsConvenio) {
					// A convenio item with no response entry of the same number, e.g. occurrence 3
					// absent from detalleReceta, is created with null.
					ValidationItemGridRow row = ValidationItemGridRow.create(ir, mapNro2IRV.get(ir.getNumeroOcurrencia()));
					rows.add(row);
					logger.debug("addRow(" + row + ")");
				}
			}
			gridItemValidacion.setGridRows(rows);
		}

		List<ValidationItemGridRow> rowsInfo = new ArrayList<>();
		if (itemsInformativos != null) {
			for (ItemReceta irRta : itemsInformativos) {
				ValidationItemInformativoGridRow row = ValidationItemInformativoGridRow.create(irRta);
				rowsInfo.add(row);
				logger.debug("addRowInfo(" + row + ")");
			}
		}
		// When no rows were set yet, as in the no-convenio case, the informational rows become the
		// grid's rows; otherwise they follow the matched rows.
		if (gridItemValidacion.getGridRows() == null) {
			gridItemValidacion.setGridRows(rowsInfo);
		} else {
			gridItemValidacion.addGridRows(rowsInfo);
		}
	}

	/**
	 * Muestra el diálogo maximizado y bloquea hasta que se cierra.
	 * 
	 * @return true si se confirmó
	 */
	public boolean show() {
		// Always returns true once the window closes; subclasses override it to report a real
		// choice.
		setBlockOnOpen(true);
		create();
		getShell().setMaximized(true);
		open();
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The F10 button uses the OK id, so it goes through okPressed, which only closes.
		createFTPosButton(parent, OK, "@@Confirmar", "F10", 0, SWT.F10, false);
	}

	@Override
	protected void okPressed() {
		close();
	}

}
