/*
 * An abstract SWT view that shows one selected product: a photo on the left and labelled rows of
 * product data on the right. init fills visibleMap, and create then builds one fixed FTPosRow per
 * visible property, so init has to run first for hidden properties to be skipped. Selection events
 * set the current producto, and mostrarProducto refills those rows on the display thread and
 * rebuilds the per-product code, group and observation rows kept in fields. Footer buttons and
 * Ctrl+F5/Ctrl+F6 open a PDF sheet for the product or publish a stock report event. The PDF
 * dialog's print button prints through the report manager after an authorization check.
 */
package com.brinovik.ftpos.commons.views.producto;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.Activator;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosRow;
import com.brinovik.ftpos.commons.event.ShowReportStockEvent;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.report.ReportDialog;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoHelper;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public abstract class ProductoViewer extends ControlledView<ProductoViewer> implements
		ISelectionListener {

	/**
	 * Button ids are passed to createFTPosButton and matched again in buttonPressed, so each pair
	 * must stay in step.
	 */
	private final int ID_BUTTON_VER_FICHA = 100;
	private final int ID_BUTTON_DETALLE_STOCK = 101;

	/**
	 * Parallel to properties by index: create pairs labels[i] with properties[i], so both arrays
	 * must keep the same order and length.
	 */
	private final String[] labels = new String[] {
			MessagesManager.tra("@@producto"),
			MessagesManager.tra("@@precio"),
			MessagesManager
					.tra("@@com.brinovik.ftpos.commons.gridrows.FechaActualizacion"),
			MessagesManager.tra("@@com.brinovik.ftweb.GestionDatos.ventaMediaDiaria"),
			MessagesManager.tra("@@Descripcion"),
			MessagesManager.tra("@@Inyectable"),
			MessagesManager.tra("@@Dosis"),
			MessagesManager
					.tra("@@com.brinovik.ftpos.commons.gridrows.CriterioReposicion"), };
	/**
	 * These keys are shared by visibleMap, mapFields and the value map built in mostrarProducto.
	 */
	private final String[] properties = new String[] { "nombre", "precio",
			"fechaActualizacion", "VMD", "descripcion", "inyectable", "dosis",
			"reposicion" };

	/**
	 * Holds overrides only. A property with no entry counts as visible, and only an explicit false
	 * hides it.
	 */
	protected final Map<String, Boolean> visibleMap = new HashMap<>();

	/**
	 * Rows are created once in create; each later display only rewrites their text.
	 */
	private final Map<String, FTPosRow> mapFields = new HashMap<>(
			properties.length);
	/**
	 * Controls built for the current product only (separators and code, group and observation
	 * rows). They are disposed and cleared at the start of every redisplay.
	 */
	private final java.util.List<Control> fields = new ArrayList<>();
	private CLabel lblFoto;
	private Composite datosProducto;
	protected Producto producto;
	private Composite parent;
	private ReportDialog productoDialog;
	private IReportManager reportManager;
	private IProductoManager<Producto, Grupo> productoManager;

	/**
	 * Code and group rows from the node with this id get no suffix; any other node's name is
	 * appended in parentheses.
	 */
	private final static Long ID_NODO_FTW = 1L;

	static final DateFormat fechaFormatShow = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Must run before create, which reads visibleMap once to decide which rows exist. inyectable
	 * and dosis follow the same parameter, reposicion and VMD start hidden, and fechaActualizacion
	 * follows the overridable mostrarFechaActPrecio.
	 */
	public void init() {
		visibleMap.put(
				"inyectable",
				Parametro.getManagerInstance()
						.getFichaProductoVerCampoInyectable());
		visibleMap.put(
				"dosis",
				Parametro.getManagerInstance()
						.getFichaProductoVerCampoInyectable());
		visibleMap.put("reposicion", false);
		visibleMap.put("fechaActualizacion", mostrarFechaActPrecio());
		visibleMap.put("VMD", false);
	}

	public void setReportManager(IReportManager reportManager) {
		this.reportManager = reportManager;
	}

	public void setProductoManager(
			IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
	}

	/**
	 * Label width used by every FTPosRow this view creates, including the dynamic ones.
	 */
	protected int getLabelDefaultWidth() {
		return 180;
	}

	/**
	 * Builds a two-column grid with the photo label first and the data composite second. Storing
	 * parent also marks the view as built, which selectionChanged checks before painting.
	 */
	@Override
	public void create(Composite parent) {
		this.parent = parent;

		parent.setLayout(new GridLayout(2, false));

		lblFoto = new CLabel(parent, SWT.NONE);
		lblFoto.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		lblFoto.setText("");
		// mostrarFoto creates a new Image for each product, so this listener releases the last one
		// when the label goes away.
		lblFoto.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if ((lblFoto.getImage() != null)
						&& (!lblFoto.getImage().isDisposed())) {
					lblFoto.getImage().dispose();
					lblFoto.setImage(null);
				}
			}
		});

		datosProducto = new Composite(parent, SWT.NONE);
		datosProducto
				.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));

		// Hidden properties get no row and no mapFields entry.
		for (int i = 0; i < properties.length; i++) {
			String property = properties[i];
			if (!isPropertyVisible(property)) {
				continue;
			}
			FTPosRow row = new FTPosRow(datosProducto, labels[i],
					getLabelDefaultWidth());
			mapFields.put(property, row);
		}
	}

	/**
	 * For example, "nombre" has no entry and is shown, while "VMD" is stored as false after init
	 * and is hidden.
	 */
	private boolean isPropertyVisible(String property) {
		Boolean visible = visibleMap.get(property);
		if ((visible != null) && (!visible)) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	/**
	 * The stock-detail button is only offered when the detail button is also shown.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (mostrarBotonVerFicha()) {
			addBotonVerFicha(parent);

			if (mostrarBotonDetalleStock()) {
				addBotonDetalleStock(parent);
			}
		}
	}

	protected boolean mostrarBotonVerFicha() {
		return true;
	}

	protected boolean mostrarBotonDetalleStock() {
		return true;
	}

	protected boolean mostrarFechaActPrecio() {
		return true;
	}

	/**
	 * The default null makes getTiposGrupoAMostrar return an empty list; subclasses return a
	 * parameter to enable group rows.
	 */
	protected Parametros getParametroTiposGrupo() {
		return null;
	}

	private List<Long> getTiposGrupoAMostrar(Nodo nodo) {
		Parametros parametro = getParametroTiposGrupo();
		if (parametro == null) {
			return Collections.emptyList();
		}
		return Parametro.getManagerInstance().getTiposGrupoConfigurados(
				parametro, nodo);
	}

	/**
	 * The label is the group type name and the text is the group name plus a node suffix. For
	 * example, group "A" created by a node named "Sur" with an id other than 1 shows "A (Sur)".
	 * String.valueOf turns a null name into "null".
	 */
	protected Control crearFilaGrupo(Composite contenedor, GrupoBase grupo) {
		String nodoGrupo = "";
		if (!ID_NODO_FTW.equals(grupo.getNodoCreacion().getId())) {
			nodoGrupo = new StringBuilder(" (").append(
					grupo.getNodoCreacion().getNombreNodo()).append(")")
					.toString();
		}

		FTPosRow row = new FTPosRow(contenedor, grupo.getTipoGrupo()
				.getNombre(), getLabelDefaultWidth());
		row.setFieldText(new StringBuilder(String.valueOf(grupo.getNombre())).append(
				nodoGrupo).toString());
		return row;
	}

	private void addBotonVerFicha(Composite parent) {
		final FTPosButton button = createFTPosButton(parent,
				ID_BUTTON_VER_FICHA, MessagesManager.tra("@@Detail"), "cF5");
		button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false,
				1, 1));

		// Registered on both the parent and the button, so the shortcut works while either has
		// focus. It ignores F5 pressed without Ctrl.
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.keyCode != SWT.F5) || ((e.stateMask & SWT.CTRL) == 0)) {
					return;
				}
				logger.trace("Se presionó Ctrl+F5 para ver ficha del producto");
				showProductPDF();
			}
		}, button);
	}

	/**
	 * Any other id is handed to the superclass.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (ID_BUTTON_VER_FICHA == buttonId) {
			showProductPDF();
		} else if (ID_BUTTON_DETALLE_STOCK == buttonId) {
			Publisher.pushEvent(new ShowReportStockEvent(producto));
		} else {
			super.buttonPressed(buttonId);
		}
	}

	private void addBotonDetalleStock(Composite parent) {
		final FTPosButton button = createFTPosButton(parent,
				ID_BUTTON_DETALLE_STOCK,
				MessagesManager.tra("@@VerDetalleStock"), "cF6");
		button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false,
				1, 1));

		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.keyCode != SWT.F6) || ((e.stateMask & SWT.CTRL) == 0)) {
					return;
				}
				logger.trace("Se presionó Ctrl+F6 para ver detalle de stock del producto");
				Publisher.pushEvent(new ShowReportStockEvent(producto));
			}
		}, button);
	}

	/**
	 * The file name is the first five characters of the lowercased product name. For example,
	 * "Ibuprofeno 400" gives pdfs/ibupr.pdf under the service path. A missing product or a name
	 * under five characters gives pdfs/.pdf, and if the file does not exist nothing is shown.
	 */
	public void showProductPDF() {
		String nombreProd = "";
		if ((producto != null) && (producto.getNombre() != null)
				&& (producto.getNombre().length() >= 5)) {
			nombreProd = producto.getNombre().toLowerCase().substring(0, 5);
		}
		File file = new File(Activator.getServicePath()
				+ "/pdfs/" + nombreProd + ".pdf");

		if (file.exists()) {
			byte[] bytes = null;
			try (InputStream fis = new FileInputStream(file)) {
				// The buffer is sized to the file length and filled in a loop because read may
				// return fewer bytes than asked. The loop stops early at end of stream (-1).
				bytes = new byte[(int) file.length()];
				int offset = 0;
				int numRead = 0;
				while ((offset < bytes.length)
						&& ((numRead = fis
								.read(bytes, offset, bytes.length - offset)) >= 0))
					offset += numRead;
			} catch (Exception e) {
				// A failed read leaves bytes null, which skips the dialog below.
				bytes = null;
				logger.error("Imposible abrir archivo PDF", e);
			}

			try {
				if (bytes != null) {
					RCPUtils.restoreZoom(this);
					String titulo = "Detalle del Producto";
					// The dialog is kept in a field so imprimirProspecto can print the same bytes
					// through getProductoDialog.
					productoDialog = new ReportDialog(getSite().getShell(),
							titulo);
					productoDialog
							.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									if (e.data == ReportDialog.BUTTON.BUTTON_PRINT) {
										imprimirProspecto();
									}
								}
							});
					productoDialog.showRaw(bytes);
				}
			} catch (Exception e1) {
				logger.error("Imposible mostrar PDF", e1);
			}
		}
	}

	/**
	 * Prints only if the active user is authorized for the prospect-print action. It relies on
	 * showProductPDF having set productoDialog first.
	 */
	public void imprimirProspecto() {
		if (IdentifyController.isAuthorized(Display.getCurrent()
				.getActiveShell(), "Impresión de Prospecto",
				Acciones.IMPRESIONPROSPECTOS.toString())) {
			reportManager.print(Acciones.IMPRESIONPROSPECTOS.toString(),
					getProductoDialog().getRaw());
		}

	}

	/**
	 * Empty selections are ignored, so the last product stays shown. Any other selection is cast
	 * to ProductoSelection.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection.isEmpty()) {
			return;
		}
		ProductoSelection productoSelection = (ProductoSelection) selection;
		selectionChanged(productoSelection.producto);
	}

	/**
	 * A null product is replaced by a blank Producto, so the rows show empty values instead of the
	 * previous product. It paints only once create has run and the parent is not disposed.
	 */
	public void selectionChanged(Producto p) {
		if (p == null) {
			p = new Producto();
		}
		setProducto(p);
		if ((parent != null) && (!parent.isDisposed())) {
			mostrarProducto(p);
		}
	}

	/**
	 * Work runs later on the display thread via asyncExec. The identity check is repeated inside
	 * the runnable because another selection may replace this.producto before it runs, and the
	 * stale request must then do nothing.
	 */
	protected void mostrarProducto(final Producto producto) {
		if (producto != this.producto) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (producto != ProductoViewer.this.producto) {
					return;
				}
				// The session node scopes the code, group and reposicion lookups below.
				Nodo nodoSesion = productoManager.getNodoManager()
						.getNodoSesion();

				// Mostrar foto del prod
				mostrarFoto(producto);

				// Mostrar datos
				Map<String, String> mapPropertyValues = new HashMap<String, String>();
				mapPropertyValues.put("nombre", producto.getNombreCorto());
				// Shows "$ " plus the formatted price, or "$ ..." when the product has no node
				// price.
				mapPropertyValues
						.put("precio",
								producto.getPrecioVentaNodo() != null ? new StringBuilder(
										"$ ").append(
										ApplicationConfigurationsFormatters
												.formatDecimal(producto
														.getPrecioVentaNodo()))
										.toString() : "$ ...");
				if ((producto.getNodoPorProductoPrecio() != null)
						&& (producto.getNodoPorProductoPrecio()
								.getFechaActualizacion() != null)) {
					mapPropertyValues.put("fechaActualizacion",
							fechaFormatShow.format(producto
									.getNodoPorProductoPrecio()
									.getFechaActualizacion().getTime()));
				} else {
					mapPropertyValues.put("fechaActualizacion", "--");
				}
				// VMD is only computed when shown. Below one, the helper's per-unit-per-days text
				// is appended in parentheses; for example, 0.5 becomes "0.5" followed by that
				// text.
				if (isPropertyVisible("VMD")) {
					if ((producto.getNodoPorProdRepos() != null)
							&& (producto.getNodoPorProdRepos().getVmd() != null)) {
						String vmdPorDiaPorUnidad = "";
						if (BigDecimalUtils.lowerThan(producto
								.getNodoPorProdRepos().getVmd(),
								BigDecimal.ONE)) {
							vmdPorDiaPorUnidad = new StringBuilder(" (")
									.append(ProductoHelper
											.getVmdPorUnidadPorDias(producto
													.getNodoPorProdRepos()
													.getVmd())).append(") ")
									.toString();
						}
						mapPropertyValues.put("VMD", new StringBuilder(
								producto.getNodoPorProdRepos().getVmd()
										.toString()).append(
								vmdPorDiaPorUnidad).toString());
					} else {
						mapPropertyValues.put("VMD", null);
					}
				}
				mapPropertyValues.put("descripcion",
						producto.getDescripcion());
				mapPropertyValues.put(
						"dosis",
						(producto.getCantDosis() != null) ? producto
								.getCantDosis().toString() : null);

				// The replenishment policy is only loaded from the manager when the row is
				// visible; otherwise repo stays empty.
				String repo = "";
				if (isPropertyVisible("reposicion")) {
					productoManager.fillPoliticaReposicionYProvForzado(
							producto, nodoSesion);

					if ((producto
							.getNodoPorProdReposMasCercanoPoliticaReposicion() != null)
							&& (producto
									.getNodoPorProdReposMasCercanoPoliticaReposicion()
									.getTipoReposicion() != null)) {
						repo = producto
								.getNodoPorProdReposMasCercanoPoliticaReposicion()
								.getTipoReposicion().getDescripcion();
					}
				}

				mapPropertyValues.put("reposicion", repo);
				// Uses the same visibility test as create, so every property reached here has a
				// row in mapFields.
				for (String property : properties) {
					if (!isPropertyVisible(property)) {
						continue;
					}
					FTPosRow row = mapFields.get(property);
					row.setFieldText(mapPropertyValues.get(property));
				}

				// The previous product's dynamic controls are disposed first so rows do not pile
				// up across selections.
				for (Control field : fields) {
					field.dispose();
				}
				fields.clear();

				// Mostrar codigos
				java.util.List<ProductoCodigo> codigos = productoManager
						.getCodigosHabilitados(producto, nodoSesion, null);
				// Only barcode and troquel codes get rows. The separator is added whenever the
				// list is non-empty, even if every code is filtered out.
				if ((producto != null) && (codigos != null)
						&& (!codigos.isEmpty())) {
					Label separador = new Label(datosProducto, SWT.SEPARATOR
							| SWT.HORIZONTAL);
					fields.add(separador);

					for (ProductoCodigo cp : codigos) {
						TipoCodigo tipoCodigo = cp.getTipoCodigo();
						if ((!TipoCodigo.ID_BARRAS.equals(tipoCodigo.getId()))
								&& (!TipoCodigo.ID_TROQUEL.equals(tipoCodigo
										.getId()))) {
							continue;
						}
						String descripcion = new StringBuilder(
								"Código de ").append(tipoCodigo.getDescripcion())
								.toString();
						String codigo = cp.getCodigo();
						String nodo = "";
						if (!ProductoViewer.ID_NODO_FTW.equals(cp.getNodo()
								.getId())) {
							nodo = new StringBuilder(" (").append(
									cp.getNodo().getNombreNodo()).append(")")
									.toString();
						}

						FTPosRow row = new FTPosRow(datosProducto,
								descripcion, getLabelDefaultWidth());
						row.setFieldText(new StringBuilder(String.valueOf(codigo)).append(nodo)
								.toString());

						fields.add(row);
					}
				}

				// Mostrar grupo(s)
				final java.util.List<GrupoBase> grupos = GruposFichaProducto
						.seleccionar(producto.getGrupos(),
								getTiposGrupoAMostrar(nodoSesion));
				// Groups are chosen by the configured group types for the session node and get
				// their own separator.
				if (!grupos.isEmpty()) {
					Label separador = new Label(datosProducto, SWT.SEPARATOR
							| SWT.HORIZONTAL);
					fields.add(separador);

					for (GrupoBase grupo : grupos) {
						fields.add(crearFilaGrupo(datosProducto, grupo));
					}
				}

				// Mostrar Observaciones
				if ((producto.getNodosPorProducto() != null)
						&& (!producto.getNodosPorProducto().isEmpty())) {
					Label separador = new Label(datosProducto, SWT.SEPARATOR
							| SWT.HORIZONTAL);
					fields.add(separador);

					// Non-empty observations are concatenated, each followed by its node in
					// parentheses and a newline. The row is still added when every observation is
					// empty.
					String observaciones = "";
					for (NodoPorProducto npp : producto.getNodosPorProducto()) {
						if ((npp.getObservacion() != null)
								&& (!npp.getObservacion().isEmpty())) {
							observaciones = observaciones.concat(npp
									.getObservacion().concat(
											new StringBuilder(" (").append(
													npp.getNodo().toString())
													.append(") \n").toString()));
						}
					}

					FTPosRow row = new FTPosRow(datosProducto, "Observaciones",
							getLabelDefaultWidth());
					row.setFieldText(observaciones);
					fields.add(row);
				}

				// Relayout is needed because rows were disposed and created in this pass.
				parent.layout();
				datosProducto.layout();
			}
		});
	}

	/**
	 * Returns early once the view or label is disposed. It frees the previous image before
	 * creating one at 640x480 when zoomed or 320x240 otherwise, and logs any exception instead of
	 * throwing it.
	 */
	private void mostrarFoto(final Producto producto) {
		try {
			if ((isDisposed()) || (lblFoto == null) || (lblFoto.isDisposed())) {
				return;
			}

			lblFoto.setText("");
			if (lblFoto.getImage() != null) {
				lblFoto.getImage().dispose();
				lblFoto.setImage(null);
			}

			org.eclipse.swt.graphics.Image image = null;
			if (RCPUtils.isZoomed(this)) {
				image = getFotoDelProducto(producto, 640, 480);
			} else {
				image = getFotoDelProducto(producto, 320, 240);
			}
			lblFoto.setImage(image);
			lblFoto.pack();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Loads the image through the manager when it is not loaded yet. Without image data, it
	 * resizes the default icon and disposes the unscaled original. Undecodable data returns null,
	 * and "corrupt" is logged only when the data is non-empty.
	 */
	protected org.eclipse.swt.graphics.Image getFotoDelProducto(
			Producto producto, int width, int height) throws IOException {
		if (producto.getNodoPorProductoImagen() == null) {
			productoManager.fillImagen(Arrays.asList(producto),
					productoManager.getNodoManager().getNodoSesion());
		}
		Imagen imagen = producto.getImagen();
		if ((imagen == null) || (imagen.getImagenArchivo() == null)) {
			org.eclipse.swt.graphics.Image imgDefault = getDefaultProductImage();
			org.eclipse.swt.graphics.Image imgResized = ImageUtilsSWT
					.resizeImage(imgDefault, width, height);
			imgDefault.dispose();
			return imgResized;
		}
		org.eclipse.swt.graphics.Image image = null;
		try {
			image = ImageUtilsSWT.getSWTImage(Display.getCurrent(),
					imagen.getImagenArchivo().getArchivo(), width, height);
			if ((null == image) && (imagen.getImagenArchivo().getArchivo().length > 0)) {
				logger.error(new StringBuilder("La imagen del producto ").append(producto.getDescripcion())
						.append(" está corrupta.").toString());
			}
		} catch (IOException e) {
			logger.error(new StringBuilder("La imagen del producto ").append(producto.getDescripcion())
					.append(" está corrupta.").toString());
			image = null;
		}
		return image;
	}
	
	protected org.eclipse.swt.graphics.Image getDefaultProductImage() {
		return GUIHelper.getNewImage(ProductoViewer.class, "/icons/producto.png");
	}

	/**
	 * Rebuilds the photo so its size matches the current zoom state.
	 */
	@Override
	public void onActivation() {
		mostrarFoto(producto);
		parent.layout();
	}

	/**
	 * Same refresh as onActivation, for the same reason.
	 */
	@Override
	public void onDeactivation() {
		mostrarFoto(producto);
		parent.layout();
	}

	private void setProducto(Producto producto) {
		this.producto = producto;
	}

	/**
	 * The listener is added to both controls; see addBotonVerFicha.
	 */
	protected void addKeyListener(KeyListener listener, Control buttonFicha) {
		parent.addKeyListener(listener);
		buttonFicha.addKeyListener(listener);
	}

	/**
	 * Null until showProductPDF has opened a dialog.
	 */
	public ReportDialog getProductoDialog() {
		return productoDialog;
	}
}
