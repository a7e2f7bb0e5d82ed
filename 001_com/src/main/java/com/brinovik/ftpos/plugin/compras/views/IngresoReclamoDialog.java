/*
 * Builds a form for entering a supplier claim, and returns what the user entered through getters
 * once the form is confirmed. createDialogAreaControls lays out one row per field. It loads the
 * allowed claim subtypes into a combo and wires listeners that enable the quantity and amount
 * fields according to whether a product is chosen. It also fills in the total from units times
 * unit price. Optional pre-filling from a Valor runs at the end of that layout, so setValorOrigen
 * must be called before the dialog area is created. okPressed validates the required inputs,
 * copies widget contents into the value fields and only then closes through the base dialog; on a
 * failed check it shows a warning and keeps the dialog open.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchBox;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchBox;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog para ingresar un nuevo reclamo. Los getters devuelven los valores
 * cargados una vez confirmado con ok()
 * 
 */
public class IngresoReclamoDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * Managers passed to the search boxes, and used to query the claim subtypes; none of them is
	 * replaced after construction.
	 */
	private final INodoManager nodoManager;
	private final IProveedorManager proveedorManager;
	private final IProductoManager productoManager;
	private final IValorManager valorManager;

	/**
	 * Widgets created in createDialogAreaControls. They are null until then, so listeners and
	 * okPressed rely on the dialog area already existing.
	 */
	private SearchBox<ProveedorSearchGridRow> proveedor;
	private ProductoSearchBox producto;
	private FTPosDate fGeneracion;
	private Button checkInf;
	private Combo subtipoValor;
	private Button checkPendiente;
	private Text codigo_externo;
	private Text unidades_reclamadas;
	private Text importe_unidad;
	private Text importe_total;
	private Text observacion;

	/**
	 * Results read by the getters. Each is assigned only by okPressed after its checks pass, and
	 * productoValue stays null when no product was chosen.
	 */
	private EntidadThin proveedorValue;
	private Producto productoValue;

	/**
	 * Starts at the current moment and is overwritten in okPressed with the chosen date. It is set
	 * to null if the date widget returns none.
	 */
	private Calendar fechaGeneracion = Calendar.getInstance();
	private Boolean informado;
	private SubTipoValor subtipoValorValue;
	private Boolean pendiente;
	private String codigoExterno;
	/**
	 * Stay null unless okPressed finds non-empty text in the matching field and parses it.
	 */
	private BigDecimal unidadesReclamadas = null;
	private BigDecimal importeUnidad = null;
	private BigDecimal importeTotal = null;
	private String observaciones;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public IngresoReclamoDialog(Shell parentShell, INodoManager nodoManager,
			IProveedorManager proveedorManager,
			IProductoManager productoManager, IValorManager valorManager) {
		super(parentShell);
		// Forces the maximized window mode of the base dialog before any controls exist.
		this.setForceMaximizedWindow(true);
		this.nodoManager = nodoManager;
		this.productoManager = productoManager;
		this.proveedorManager = proveedorManager;
		this.valorManager = valorManager;

	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		// The window title comes from a translated message key rather than a literal.
		getShell().setText(
				MessagesManager
						.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.nuevo_reclamo"));
		parent.setLayout(new GridLayout(1, false));

		// Pixel width hints shared by every row. Each row is its own composite of width
		// anchoCampo, holding either a full-width search box or a label plus a control.
		final int anchoCampo = 520;
		final int labelWidth = 100;
		final int componentWidth = 290;
		final int componentFullWidth = 430;

		////////////////////////// Proveedor
		/////////////////////  proveedor

		Composite composite = new Composite(parent, SWT.NONE);
		GridData gd_composite = new GridData(SWT.LEFT, SWT.TOP, false, false,
				1, 1);
		gd_composite.widthHint = anchoCampo;
		composite.setLayoutData(gd_composite);
		composite.setLayout(new GridLayout(1, false));

		this.proveedor = new ProveedorSearchBox(composite, SWT.NONE,
				this.proveedorManager, this.nodoManager,
				MessagesManager.tra("@@proveedor"), false);
		GridData gd_Proveedor = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_Proveedor.widthHint = componentFullWidth;

		proveedor.setLayoutData(gd_Proveedor);
		// Pads the label on the left to 26 characters so the search box labels line up with the
		// right-justified labels of the rows below.
		proveedor.setLabel(strFormat("Proveedor   ", 26));

		/////////////////////////////  Producto
		/////////////////////////////
		Composite composite_prod = new Composite(parent, SWT.NONE);
		GridData gd_composite_prod = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_prod.widthHint = anchoCampo;
		composite_prod.setLayoutData(gd_composite_prod);
		composite_prod.setLayout(new GridLayout(1, false));

		this.producto = new ProductoSearchBox(composite_prod, SWT.NONE,
				this.productoManager, this.nodoManager,
				MessagesManager.tra("@@Producto"));
		GridData gd_producto = new GridData(SWT.LEFT, SWT.TOP, false, false,
				1, 1);
		gd_producto.widthHint = componentFullWidth;

		producto.setLayoutData(gd_producto);
		producto.setLabel(strFormat("Producto   ", 27));

		// Escuchador de foco sobre el producto: si hay producto se habilitan
		// importe por unidad y unidades reclamadas; si no, se habilita el
		// ingreso de importe total.
		producto.addFocusListenerToTextfield(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Clearing the disabled fields matters because okPressed parses any non-empty text
				// whether or not its field is enabled. Without the clearing, stale numbers from
				// the other mode would reach the results.
				if (producto.getValue() != null) {
					importe_total.setText(StringUtils.EMPTY);
					importe_total.setEnabled(false);

					importe_unidad.setEnabled(true);
					unidades_reclamadas.setEnabled(true);
				} else {
					importe_total.setEnabled(true);

					importe_unidad.setText(StringUtils.EMPTY);
					importe_unidad.setEnabled(false);

					unidades_reclamadas.setText(StringUtils.EMPTY);
					unidades_reclamadas.setEnabled(false);
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// No-op
			}
		});

		producto.addMouseListenerToClearButton(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				// Misma lógica de habilitación que al perder el foco
				if (producto.getValue() != null) {
					importe_total.setText(StringUtils.EMPTY);
					importe_total.setEnabled(false);

					importe_unidad.setEnabled(true);
					unidades_reclamadas.setEnabled(true);
				} else {
					importe_total.setEnabled(true);

					importe_unidad.setText(StringUtils.EMPTY);
					importe_unidad.setEnabled(false);

					unidades_reclamadas.setText(StringUtils.EMPTY);
					unidades_reclamadas.setEnabled(false);
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// No-op
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// No-op
			}
		});

		///////////////////////// subtipo de valor ///////////////////////
		Composite composite_stv = new Composite(parent, SWT.NONE);
		GridData gd_composite_stv = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_stv.widthHint = anchoCampo;
		composite_stv.setLayoutData(gd_composite_stv);
		composite_stv.setLayout(new GridLayout(2, false));

		Label lblStv = new Label(composite_stv, SWT.NONE);
		lblStv.setText(strFormat(MessagesManager
				.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.tipo_reclamo"),
				21));
		lblStv.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblStv = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1,
				1);
		gd_lblStv.widthHint = labelWidth;
		lblStv.setLayoutData(gd_lblStv);

		subtipoValor = new Combo(composite_stv, SWT.NONE);
		// Filtro el búsqueda de los tipos y subtipos de los reclamos permitidos
		Map<String, Object> map = new HashMap<String, Object>();
		// Only subtypes whose TipoValor id is one of these five claim-related types are offered.
		// The key "tipoValor.id" is matched against the list in the manager's find.
		map.put("tipoValor.id", Arrays.asList(TipoValor.ID_RECLAMO_A_PROVEEDOR,
				TipoValor.ID_DEVOLUCION_A_PROVEEDOR,
				TipoValor.ID_RETIRO_DE_PROVEEDOR,
				TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO,
				TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA));
		List<SubTipoValor> stvs = valorManager.getSubTipoValorManager().find(
				map, "nombre");

		// Each entry is also stored as widget data keyed by its display name, so the selected text
		// can later be mapped back to the SubTipoValor. Two subtypes with the same name would
		// share one key, and the later one wins.
		for (SubTipoValor stv : stvs) {
			subtipoValor.add(stv.getNombre());
			subtipoValor.setData(stv.getNombre(), stv);
		}
		// Preselects the first subtype. With an empty list SWT ignores the out-of-range index and
		// the combo stays blank.
		subtipoValor.select(0);

		subtipoValor.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_subtipoValor = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_subtipoValor.widthHint = (componentWidth + 35);
		subtipoValor.setLayoutData(gd_subtipoValor);

		// Al seleccionar un tipo de reclamo se actualiza el check de pendiente.
		subtipoValor.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó tipo de reclamo: "
						+ subtipoValor.getText());
				// Both normal and default selection run the same pending-flag update.
				updatePendiente();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				logger.trace("Se seleccionó tipo de reclamo: "
						+ subtipoValor.getText());
				updatePendiente();
			}

			// Only a DEVOLUCION_A_PROVEEDOR subtype lets the user toggle "pending", and it turns
			// the flag on by default. Every other subtype disables the checkbox and clears it. The
			// combo is editable, so text that matches no name gives null data and leaves the
			// checkbox as it was.
			public void updatePendiente() {
				SubTipoValor stv = (SubTipoValor) subtipoValor.getData(subtipoValor
						.getText());

				if (stv != null) {
					if (stv.getTipoValor().getId()
							.equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR)) {
						checkPendiente.setEnabled(true);
						checkPendiente.setSelection(true);
					} else {
						checkPendiente.setEnabled(false);
						checkPendiente.setSelection(false);
					}
				}
			}
		});

		//////////////////////////// Informado ////////////////////////////
		Composite composite_Inf = new Composite(parent, SWT.NONE);
		GridData gd_composite_Inf = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_Inf.widthHint = anchoCampo;
		composite_Inf.setLayoutData(gd_composite_Inf);
		composite_Inf.setLayout(new GridLayout(2, false));

		Label lblInf = new Label(composite_Inf, SWT.NONE);
		lblInf.setText(strFormat(MessagesManager
				.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.informado"), 25));
		lblInf.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblInf = new GridData(SWT.LEFT, SWT.TOP, false, false, 1,
				1);
		gd_lblInf.widthHint = labelWidth + 10;
		lblInf.setLayoutData(gd_lblInf);

		checkInf = new Button(composite_Inf, SWT.CHECK);

		GridData gd_checkInf = new GridData(SWT.LEFT, SWT.TOP, false, false,
				1, 1);
		gd_checkInf.widthHint = componentWidth;
		checkInf.setLayoutData(gd_checkInf);

		//////////////////////////// Pendiente ////////////////////////////
		Composite composite_Pend = new Composite(parent, SWT.NONE);
		GridData gd_composite_Pend = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_Pend.widthHint = anchoCampo;
		composite_Pend.setLayoutData(gd_composite_Pend);
		composite_Pend.setLayout(new GridLayout(2, false));

		Label lblPend = new Label(composite_Pend, SWT.NONE);
		lblPend.setText(strFormat(MessagesManager.tra("@@Pendiente"), 25));
		lblPend.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblPend = new GridData(SWT.LEFT, SWT.TOP, false, false,
				1, 1);
		gd_lblPend.widthHint = labelWidth + 10;
		lblPend.setLayoutData(gd_lblPend);

		checkPendiente = new Button(composite_Pend, SWT.CHECK);

		GridData gd_checkPendiente = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_checkPendiente.widthHint = componentWidth;
		checkPendiente.setLayoutData(gd_checkPendiente);

		// Programmatic select(0) does not fire the selection listener, so the pending checkbox is
		// synced here by hand. This has to run after checkPendiente exists.
		SubTipoValor stv = (SubTipoValor) subtipoValor.getData(subtipoValor
				.getText());

		if (stv != null && stv.getTipoValor().getId()
				.equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR)) {
			checkPendiente.setEnabled(true);
			checkPendiente.setSelection(true);
		} else {
			checkPendiente.setEnabled(false);
			checkPendiente.setSelection(false);
		}

		///////////////////////////// Fecha de Generación ///////////////////
		Composite composite_FGen = new Composite(parent, SWT.NONE);
		GridData gd_composite_FGen = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_FGen.widthHint = anchoCampo;
		composite_FGen.setLayoutData(gd_composite_FGen);
		composite_FGen.setLayout(new GridLayout(2, false));

		Label lblFechaActualizacion = new Label(composite_FGen, SWT.NONE);
		lblFechaActualizacion
				.setText(strFormat(
						MessagesManager
								.tra("@@com.brinovik.ftpos.commons.gridrows.FechaEmision"),
						22));
		lblFechaActualizacion.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblFecha = new GridData(SWT.LEFT, SWT.TOP, false, false,
				1, 1);
		gd_lblFecha.widthHint = labelWidth;

		lblFechaActualizacion.setLayoutData(gd_lblFecha);

		this.fGeneracion = new FTPosDate(composite_FGen);
		// Defaults the emission date to today; prefillFromValor may replace it.
		this.fGeneracion.setSelection(new Date());

		GridData gd_fGeneracion = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_fGeneracion.widthHint = componentWidth + 40;
		fGeneracion.setLayoutData(gd_fGeneracion);

		//////////////////////////// Observacion ////////////////////////////
		Composite composite_OB = new Composite(parent, SWT.NONE);
		GridData gd_composite_OB = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_OB.widthHint = anchoCampo;
		composite_OB.setLayoutData(gd_composite_OB);
		composite_OB.setLayout(new GridLayout(2, false));

		Label lblOb = new Label(composite_OB, SWT.NONE);
		lblOb.setText(strFormat(
				MessagesManager.tra("@@com.brinovik.ftpos.Observaciones"), 22));
		lblOb.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblOb = new GridData(SWT.LEFT, SWT.TOP, false, false, 1,
				1);
		gd_lblOb.widthHint = labelWidth;
		lblOb.setLayoutData(gd_lblOb);

		observacion = new Text(composite_OB, SWT.BORDER);

		observacion.setFont(ApplicationConfigurations.FONT_MEDIUM);

		GridData gd_observacion = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_observacion.widthHint = componentWidth + 10;
		observacion.setLayoutData(gd_observacion);

		//////////////////////////// CodigoExterno ////////////////////////////
		Composite composite_CE = new Composite(parent, SWT.NONE);
		GridData gd_composite_CE = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_CE.widthHint = anchoCampo;
		composite_CE.setLayoutData(gd_composite_CE);
		composite_CE.setLayout(new GridLayout(2, false));

		Label lblCod = new Label(composite_CE, SWT.NONE);
		lblCod.setText(strFormat(
				MessagesManager.tra("@@com.brinovik.ftpos.CodigoExterno"), 22));
		lblCod.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblCod = new GridData(SWT.LEFT, SWT.TOP, false, false, 1,
				1);
		gd_lblCod.widthHint = labelWidth;
		lblCod.setLayoutData(gd_lblCod);

		codigo_externo = new Text(composite_CE, SWT.BORDER);

		codigo_externo.setFont(ApplicationConfigurations.FONT_MEDIUM);

		GridData gd_codigoExterno = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_codigoExterno.widthHint = componentWidth + 10;
		codigo_externo.setLayoutData(gd_codigoExterno);
		/*
		 * Añado un listener que valida en KeyUp e invoca a OK en KeyDown
		 */
		codigo_externo.addKeyListener(getOnlyNumbersKeyListener());

		//////////////////////////// Cantidad de unidades //////////////////// 
		Composite composite_UR = new Composite(parent, SWT.NONE);
		GridData gd_composite_UR = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_UR.widthHint = anchoCampo;
		composite_UR.setLayoutData(gd_composite_UR);
		composite_UR.setLayout(new GridLayout(2, false));

		Label lblUnidades = new Label(composite_UR, SWT.NONE);
		lblUnidades
				.setText(strFormat(
						MessagesManager
								.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.unid_reclamadas"),
						20));
		lblUnidades.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblUnidades = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_lblUnidades.widthHint = labelWidth;
		lblUnidades.setLayoutData(gd_lblUnidades);

		unidades_reclamadas = new Text(composite_UR, SWT.BORDER);

		unidades_reclamadas.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_unidadesReclamadas = new GridData(SWT.LEFT, SWT.TOP,
				false, false, 1, 1);
		gd_unidadesReclamadas.widthHint = componentWidth + 10;
		unidades_reclamadas.setLayoutData(gd_unidadesReclamadas);

		// Starts disabled because no product is chosen yet; the product listeners enable it.
		unidades_reclamadas.setEnabled(false);

		/*
		 * Añado un listener que valida en KeyUp e invoca a OK en KeyDown
		 */
		unidades_reclamadas.addKeyListener(getOnlyNumbersKeyListener());

		/*
		 * Pongo un ModifyListener para que, cuando el campo se modifique chequee
		 * al combinación unidades x precio por unidad
		 */
		unidades_reclamadas.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				// Recomputes the total only when both fields are non-empty and pass the decimal
				// check. Otherwise importe_total is left untouched, even if it now disagrees with
				// the inputs.
				if (!unidades_reclamadas.getText().isEmpty()
						&& !importe_unidad.getText().isEmpty()
						&& numberIsValidDecimal(unidades_reclamadas.getText())
						&& numberIsValidDecimal(importe_unidad.getText())) {

					BigDecimal unidades = new BigDecimal(unidades_reclamadas.getText());
					BigDecimal importe = new BigDecimal(importe_unidad.getText());

					// BigDecimal multiplication adds the scales, so units "3" times unit price
					// "2.50" writes "7.50" into the total field.
					importe_total.setText(unidades.multiply(importe).toString());
				}
			}
		});

		//////////////////////////// Importe por Unidad ////////////////////
		Composite composite_IMPU = new Composite(parent, SWT.NONE);
		GridData gd_composite_IMPU = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_IMPU.widthHint = anchoCampo;
		composite_IMPU.setLayoutData(gd_composite_IMPU);
		composite_IMPU.setLayout(new GridLayout(2, false));

		Label lblImporteEstimado = new Label(composite_IMPU, SWT.NONE);
		lblImporteEstimado
				.setText(strFormat(
						MessagesManager
								.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.importe_por_u"),
						22));
		lblImporteEstimado.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblImporteEstimado = new GridData(SWT.LEFT, SWT.TOP,
				false, false, 1, 1);
		gd_lblImporteEstimado.widthHint = labelWidth;
		lblImporteEstimado.setLayoutData(gd_lblImporteEstimado);

		importe_unidad = new Text(composite_IMPU, SWT.BORDER);

		importe_unidad.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_importeUnidad = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_importeUnidad.widthHint = componentWidth + 10;
		importe_unidad.setLayoutData(gd_importeUnidad);

		// Disabled until a product is chosen, like the unit count.
		importe_unidad.setEnabled(false);

		/*
		 * Añado un listener que valida en KeyUp e invoca a OK en KeyDown
		 */
		importe_unidad.addKeyListener(getOnlyNumbersKeyListener());

		/*
		 * Pongo un ModifyListener para que chequeando las unidades el total pueda
		 * calcularse solo.
		 */
		importe_unidad.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				if (!unidades_reclamadas.getText().isEmpty()
						&& !importe_unidad.getText().isEmpty()
						&& numberIsValidDecimal(unidades_reclamadas.getText())
						&& numberIsValidDecimal(importe_unidad.getText())) {

					BigDecimal unidades = new BigDecimal(unidades_reclamadas.getText());
					BigDecimal importe = new BigDecimal(importe_unidad.getText());

					// Same calculation as in the unit-count listener, so editing either factor
					// refreshes the total.
					importe_total.setText(unidades.multiply(importe).toString());
				}
			}
		});

		//////////////////////////// Importe total ////////////////////////
		Composite composite_IMPT = new Composite(parent, SWT.NONE);
		GridData gd_composite_IMPT = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_composite_IMPT.widthHint = anchoCampo;
		composite_IMPT.setLayoutData(gd_composite_IMPT);
		composite_IMPT.setLayout(new GridLayout(2, false));

		Label lblImporteTotal = new Label(composite_IMPT, SWT.NONE);
		lblImporteTotal.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_lblImporteTotal = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_lblImporteTotal.widthHint = labelWidth;
		lblImporteTotal.setLayoutData(gd_lblImporteTotal);
		lblImporteTotal
				.setText(strFormat(MessagesManager
						.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.importe_total"),
						25));

		importe_total = new Text(composite_IMPT, SWT.BORDER);

		importe_total.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gd_importeTotal = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gd_importeTotal.widthHint = componentWidth + 10;
		importe_total.setLayoutData(gd_importeTotal);

		/*
		 * Añado un listener que valida en KeyUp e invoca a OK en KeyDown
		 */
		importe_total.addKeyListener(getOnlyNumbersKeyListener());
		// Runs last because it writes into widgets created above; with no origin set it returns at
		// once.
		prefillFromValor();
	}

	// --- Origen para pre-llenado ---
	private Valor valorOrigen = null;

	/**
	 * Must be called before the dialog area is built, because prefillFromValor reads this field
	 * only during createDialogAreaControls. Setting it afterwards changes nothing on screen.
	 */
	public void setValorOrigen(Valor valorOrigen) {
		this.valorOrigen = valorOrigen;
	}

	/**
	 * Copies supplier, subtype, informed flag, emission date, observations and external code from
	 * the origin, skipping each null attribute. The product, units and amounts are not filled, so
	 * those fields keep their product-less state.
	 */
	private void prefillFromValor() {
		if (valorOrigen == null) {
			return;
		}

		if (valorOrigen.getEntidad() != null) {
			// Wraps the origin entity in a grid row so the supplier search box shows it as already
			// chosen.
			proveedor.setValue(new ProveedorSearchGridRow(valorOrigen.getEntidad()));
		}
		if (valorOrigen.getSubTipoValor() != null) {
			String nombre = valorOrigen.getSubTipoValor().getNombre();
			// The subtype is matched by display name. A name that is not among the filtered
			// subtypes gives -1, and the default selection is kept.
			int idx = subtipoValor.indexOf(nombre);
			if (idx >= 0) {
				subtipoValor.select(idx);
				SubTipoValor stv = (SubTipoValor) subtipoValor.getData(nombre);
				// Selecting by index fires no listener, so the pending-flag rule is applied again
				// here, matching the logic of updatePendiente.
				if (stv != null && stv.getTipoValor().getId().equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR)) {
					checkPendiente.setEnabled(true);
					checkPendiente.setSelection(true);
				} else {
					checkPendiente.setEnabled(false);
					checkPendiente.setSelection(false);
				}
			}
		}
		if (valorOrigen.getDiferido() != null) {
			// The origin's diferido value is what drives the "informed" checkbox.
			checkInf.setSelection(valorOrigen.getDiferido());
		}
		if (valorOrigen.getFechaEmision() != null) {
			// getFechaEmission returns a calendar-like value whose getTime() is passed to the date
			// widget, replacing today's default.
			fGeneracion.setSelection(valorOrigen.getFechaEmision().getTime());
		}
		if (valorOrigen.getObservaciones() != null) {
			observacion.setText(valorOrigen.getObservaciones());
		}
		if (valorOrigen.getCodigoExterno() != null) {
			codigo_externo.setText(valorOrigen.getCodigoExterno());
		}
		// importes/unidades se quedan vacíos
	}

	/**
	 * Dado un texto y un ancho (en cantidad de caracteres), retorna que el
	 * texto quede justificado a la derecha
	 * 
	 * @param texto
	 *            Texto a justificar
	 * @param ancho
	 *            Ancho en caracteres para restar, a la izquierda, el texto de
	 *            etiqueta en cuestión
	 * @return Texto justificado a la derecha acorde con el ancho provisto
	 */
	private String strFormat(String texto, Integer ancho) {
		// Returns the input unchanged when it is null or blank, or when the width is null or not
		// positive. The second test is the negation of isNotBlank, which means blank.
		if (texto == null || !StringUtils.isNotBlank(texto) || ancho == null
				|| ancho <= 0) {
			return texto;
		} else {

			// Builds a right-aligned format such as "%26s". For "Proveedor   " (12 characters) and
			// width 26 that gives 14 leading spaces. Text already longer than the width is
			// returned without truncation.
			String formatString = "%" + ancho.toString() + "s";

			return String.format(formatString, texto);
		}
	}

	/**
	 * Retorna un KeyListener para validación de entrada de números.
	 * 
	 * @return KeyListener para validación de entrada de números.
	 */
	private KeyListener getOnlyNumbersKeyListener() {
		// A new listener is built for each field, and it reads the field from the event source, so
		// one method serves all four numeric-looking fields.
		return new KeyListener() {

			public void keyReleased(KeyEvent e) {
				Text text = (Text) e.getSource();
				// Only recolours the text to give feedback; invalid characters are not blocked. An
				// empty field matches the pattern and goes back to black.
				if (numberIsValidDecimal(text.getText())) {
					Color black = GUIHelper.COLOR_BLACK;
					((Text) e.widget).setForeground(black);
				} else {
					Color red = GUIHelper.COLOR_LIGHT_RED;
					((Text) e.widget).setForeground(red);
				}
			}

			public void keyPressed(KeyEvent e) {
				// F10 in any of these fields confirms the dialog through the same validation as
				// the OK button.
				if (e.keyCode == SWT.F10) {
					okPressed();
				}
			}

		};
	}

	/**
	 * Chequea si el número tiene formato válido para decimal o no.
	 * 
	 * @param text
	 *            String con valor a chequear
	 * @return true si es válido el número según el regex, false en otro caso.
	 */
	private boolean numberIsValidDecimal(String text) {
		// Accepts up to 8 integer digits with an optional point followed by 1 or 2 decimals.
		// "12345678.99" and ".5" pass, "123456789", "1.234" and "-1" fail, and the empty string
		// passes because zero digits are allowed.
		if (text.matches("^\\d{0,8}(\\.\\d{1,2})?$")) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * ¿Podriamos usar el ID de la entidad en el modelo en vez del objeto en sí?
	 */
	@Override
	public void okPressed() {

		// Cleared first so that a supplier removed since an earlier failed attempt does not leave
		// an old value behind.
		this.proveedorValue = null;
		ProveedorSearchGridRow provRow = this.proveedor
				.getValue();
		if (provRow != null) {

			this.proveedorValue = provRow.getBaseEntity();
		}

		/* Chequeo de entradas en forma de warning para dejar al usuario modificar */
		if (proveedorValue == null
				|| this.fGeneracion.getSelection() == null
				|| ((producto.getValue() == null) && !numberIsValidDecimal(importe_total
						.getText()))
				|| ((producto.getValue() != null) && !numberIsValidDecimal(unidades_reclamadas
						.getText()))
				|| ((producto.getValue() != null) && !numberIsValidDecimal(importe_unidad
						.getText()))) {
			// Reached when there is no supplier, no date, or a failed decimal check: on the total
			// when no product is chosen, or on units or unit price when one is. Because the empty
			// string passes the check, empty amount fields do not trigger this warning.
			OptionDialog.openWarning(this.getShell(), "Inserción de Reclamos",
					"Debe completar todos los campos.");
		} else {

			ProductoSearchGridRow prodRow = this.producto
					.getValue();

			// With no product row, productoValue keeps whatever it held before, which is null on a
			// first confirmation.
			if (prodRow != null) {
				this.productoValue = prodRow.getBaseEntity();
			}

			// Reuses the calendar created with the field, changing only its time, unless the
			// widget returns no date.
			Date date = fGeneracion.getSelection();
			if (date == null) {
				this.fechaGeneracion = null;
			} else {
				this.fechaGeneracion.setTime(date);
			}
			this.informado = this.checkInf.getSelection();
			// Maps the combo text back through the widget data stored when the list was loaded.
			// Typed text that matches no subtype name yields null.
			this.subtipoValorValue = (SubTipoValor) this.subtipoValor
					.getData(this.subtipoValor.getText());
			this.pendiente = this.checkPendiente.getSelection();

			// A code made only of spaces becomes null; otherwise the text is kept untrimmed.
			this.codigoExterno = this.codigo_externo.getText().trim().length() > 0 ? this.codigo_externo
					.getText() : null;

			// Text here has passed the regex check, or belongs to a field the product listeners
			// disabled and cleared, so a non-empty value parses as a BigDecimal.
			if (!this.unidades_reclamadas.getText().isEmpty()) {
				this.unidadesReclamadas = new BigDecimal(
						this.unidades_reclamadas.getText());
			}
			if (!this.importe_unidad.getText().isEmpty()) {
				this.importeUnidad = new BigDecimal(this.importe_unidad.getText());
			}
			// Keeps the total when no product is chosen, or when units and unit price are both set
			// or both empty. For example, units 3 with unit price 2.50 keeps the computed 7.50.
			// Units given without a unit price leaves importeTotal null.
			if (!this.importe_total.getText().isEmpty()
					&& (prodRow == null || (this.unidadesReclamadas == null) == (this.importeUnidad == null))) {
				this.importeTotal = new BigDecimal(this.importe_total.getText());
			}

			this.observaciones = this.observacion.getText();

			// The base dialog is told OK only after every result field is filled, so the getters
			// are complete once the dialog closes.
			super.okPressed();
		}
	}

	/*
	 * GETTERS
	 */
	public Producto getProductoValue() {
		// Null unless a product was chosen when the dialog was confirmed.
		return this.productoValue;
	}

	/**
	 * Null until okPressed succeeds; after that it is never null, because a missing supplier
	 * blocks confirmation.
	 */
	public EntidadThin getProveedorValue() {
		return this.proveedorValue;
	}

	/**
	 * May be null if the combo text matched no loaded subtype.
	 */
	public SubTipoValor getSubtipoValorValue() {
		return this.subtipoValorValue;
	}

	/**
	 * Null until confirmation, then the state of the informed checkbox.
	 */
	public Boolean getInformado() {
		return this.informado;
	}

	/**
	 * Only true when a DEVOLUCION_A_PROVEEDOR subtype was chosen and the box stayed checked, since
	 * other subtypes disable and clear it.
	 */
	public Boolean getPendiente() {
		return this.pendiente;
	}

	/**
	 * Holds the creation time until confirmation, then the chosen date. It is null if the widget
	 * gave no date.
	 */
	public Calendar getFechaGeneracion() {
		return this.fechaGeneracion;
	}

	/**
	 * Null when the field was blank.
	 */
	public String getCodigoExterno() {
		return this.codigoExterno;
	}

	/**
	 * Null until confirmation, then the raw text, which may be empty.
	 */
	public String getObservaciones() {
		return this.observaciones;
	}

	/**
	 * Null unless the units field had text at confirmation.
	 */
	public BigDecimal getUnidadesReclamadas() {
		return this.unidadesReclamadas;
	}

	/**
	 * Null unless the unit-price field had text at confirmation.
	 */
	public BigDecimal getImporteUnidad() {
		return this.importeUnidad;
	}

	/**
	 * Null when the total was empty, or when a product was chosen and only one of units or unit
	 * price was given.
	 */
	public BigDecimal getImporteTotal() {
		return this.importeTotal;
	}
}
