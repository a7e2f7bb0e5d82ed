/*
 * Shows a dialog that gathers the data for an internal budget: a target stock text, a reason, an
 * observation and a flag for removing items already entered. The reasons are the subtypes of the
 * single ID_PRESUPUESTO_INTERNO value type that apply to the session node. The reason picked in
 * the search box is kept in a field. On OK all four values are handed through reflection to
 * agregarItemsRemito on the container object, and the dialog closes only when that call succeeds.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.valor.SubTipoValorSearchBox;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class DatosPresupuestoInterno extends AbstractOkCancelOnlyFTPosDialog {

	private FTPosFreeText txtAStock;
	private SubTipoValorSearchBox txtMotivo;
	private FTPosFreeText txtObservacion;

	/**
	 * Any object may be passed here, but its class needs a public agregarItemsRemito(String,
	 * SubTipoValor, String, Boolean), because getMethod sees only public methods.
	 */
	private final Object container;
	private final ICoreManager coreManager;
	private final ILocalSession localSession;

	private Button check;
	/**
	 * Only the reason listener assigns this field. It stays null until a reason is chosen, and
	 * null is then what setDatos sends.
	 */
	private SubTipoValor stv = null;

	public DatosPresupuestoInterno(Shell parentShell, String titulo, Object container, 
			ICoreManager coreManager, ILocalSession localSession) {
		super(parentShell);
		this.container = container;
		this.coreManager = coreManager;
		this.localSession = localSession;
		setForceMaximizedWindow(true);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 *
	 */
	@Override
	protected void createDialogAreaControls(Composite parent) {
		getShell().setText("Datos Presupuesto Interno");
		parent.setLayout(new GridLayout(2, false));

		//LABEL + COMBO + CHECK MOTIVO
		Group grpDatos = new Group(parent, SWT.NONE);
		// The group takes one column and three rows of the dialog's two-column grid. The following
		// cast relies on this GridData, and its width hint is 500.
		grpDatos.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 3));
		GridData groupData = (GridData) grpDatos.getLayoutData();
		groupData.widthHint = 500;
		grpDatos.setFont(ApplicationConfigurations.FONT_MEDIUM);
		grpDatos.setLayout(new GridLayout(2, false));

		FTPosLabel lblAStock = new FTPosLabel(grpDatos, "A Stock: ");
		// The cast depends on FTPosLabel using a GridLayout. The left margin of 10 indents the
		// label within the group.
		GridLayout aStockLayout = (GridLayout) lblAStock.getLayout();
		aStockLayout.marginLeft = 10;

		txtAStock = new FTPosFreeText(grpDatos);
		txtAStock.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// Only one value type is requested, so the reason list holds just its subtypes. If that
		// type is not found, the list is empty.
		List<TipoValor> valores = coreManager.getValorManager().getTipoValorManager().findByIds(new Long[] {
				                                     TipoValor.ID_PRESUPUESTO_INTERNO});

		List<SubTipoValor> subTipoValores = new ArrayList<SubTipoValor>();
		for (TipoValor tipoValor : valores) {
			subTipoValores.addAll(tipoValor.getSubTiposValor());
		}

		// Drops the subtypes that do not apply to the session node, so the search box receives
		// only those that do.
		subTipoValores = coreManager.getFiltroPorNodoManager()
				.filtrarPorNodo(subTipoValores, localSession.getNodoSesion());

        FTPosLabel lblMotivo = new FTPosLabel(grpDatos, "Motivo: ");
		GridLayout motivoLayout = (GridLayout) lblMotivo.getLayout();
		motivoLayout.marginLeft = 10;

		//combo motivo de presupuesto interno
        txtMotivo = new SubTipoValorSearchBox(grpDatos, SWT.NONE, null, subTipoValores);
        txtMotivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtMotivo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                TipoBasicNodoSearchGridRow<SubTipoValor> stvr = txtMotivo.getValue();
                // Records the chosen subtype for setDatos, overwriting any earlier choice.
                stv = stvr.getTipo();
                logger.trace("Seleccionó motivo de presupuesto interno: " + (stv != null ? stv.getDescripcion() : "(ninguno)"));
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        FTPosLabel lblObs = new FTPosLabel(grpDatos, "Observación: ");
        GridLayout obsLayout = (GridLayout) lblObs.getLayout();
		obsLayout.marginLeft = 10;
		txtObservacion = new FTPosFreeText(grpDatos);
		txtObservacion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		GridData labels = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
    	labels.widthHint = 140;
	    FTPosLabel lblcheck = new FTPosLabel(grpDatos, "Eliminar ítems ingresados:");
	    lblcheck.setLayoutData(labels);
        GridLayout checkLayout = (GridLayout) lblcheck.getLayout();
        checkLayout.marginLeft = 10;

        // The box starts unchecked, so unless the user ticks it, false is sent as the removal
        // flag.
        check = new Button(grpDatos, SWT.CHECK);
        check.setSelection(false);
        check.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
	}

	@Override
	protected void okPressed() {
		// Does not call super.okPressed(). setDatos closes the dialog once the items are added.
		setDatos();
	}

	private void setDatos() {
		// Any reflection failure, including an exception thrown by agregarItemsRemito itself
		// (wrapped in InvocationTargetException), is printed and then leads to the error dialog.
		try {
			// The parameter types must match exactly, so the target needs the Boolean wrapper, not
			// boolean, as its last parameter.
			Method metodo = container.getClass().getMethod("agregarItemsRemito",
					String.class, SubTipoValor.class, String.class, Boolean.class);
			// The texts go through unvalidated, empty strings included. The checkbox state is
			// autoboxed to Boolean.
			metodo.invoke(container, txtAStock.getText(), stv, txtObservacion.getText(), check.getSelection());
			// On success the dialog closes, and the return skips the error message.
			close();
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached only when the call failed, so the dialog stays open and the error is shown.
		OptionDialog.openError(getShell(), "Datos Presupuesto Interno", "No se pudieron agregar los ítems del presupuesto interno.");
	}
}
