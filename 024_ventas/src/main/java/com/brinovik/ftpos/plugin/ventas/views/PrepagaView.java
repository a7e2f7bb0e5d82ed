/*
 * Builds a deprecated SWT form for prepaid health-plan sales, arranged as label and control pairs
 * in two columns. The form holds an agreement search box, a plan search box, a date that defaults
 * to now, and text fields for the affiliate number and the matricula. create stores the parent
 * that setFocus later uses, so setFocus and the search box getters are useful only after create
 * has run. Deactivating the view returns the perspective to its default sales view.
 */
package com.brinovik.ftpos.plugin.ventas.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.search.ui.SearchBox;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.GregorianCalendar;

import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

@SuppressWarnings("deprecation")
@Deprecated
public class PrepagaView extends ControlledView<PrepagaView> implements IHandler {

	public static String ID = "com.brinovik.ftpos.plugin.ventas.views.PrepagaView";

	private Text tNroAfiliado, tMatricula;
	private FTPosDate tFechaReceta;
	private SearchBox<ObraSocial> sbPrepaga;
	private SearchBox<PlanObraSocial> sbPlan;

	public String getId() {
		return ID;
	}

	/**
	 * The argument is ignored, so getId keeps returning the shared ID.
	 */
	public void setId(String id) {	}

	public void create(final Composite parent) {
		this.parent = parent;

		// Two columns make each label and the control created after it share one row, so the order
		// of the creation calls sets the order of the rows.
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 5;
		gl.marginHeight = 5;
		// The 30-pixel gap between columns keeps the large-font labels apart from their fields.
		gl.horizontalSpacing = 30;
		parent.setLayout(gl);

		Label lConvenio = new Label(parent, SWT.NONE);
		lConvenio.setText("Convenio (F8):");
		lConvenio.setFont(ApplicationConfigurations.FONT_LARGE);
		// The box is stored through its setter so that getSbPrepaga returns it to code outside the
		// view.
		setSbPrepaga(new SearchBox<ObraSocial>(parent, SWT.BORDER | SWT.LEFT));
		getSbPrepaga().setMessage("<Seleccione un Convenio>");

		Label lPConvenio = new Label(parent, SWT.NONE);
		lPConvenio.setText("Plan:");
		lPConvenio.setFont(ApplicationConfigurations.FONT_LARGE);
		setSbPlan(new SearchBox<PlanObraSocial>(parent, SWT.BORDER | SWT.LEFT));
		getSbPlan().setMessage("<Seleccione un Plan>");

		Label lFechaReceta = new Label(parent, SWT.NONE);
		lFechaReceta.setText("Fecha:");
		lFechaReceta.setFont(ApplicationConfigurations.FONT_LARGE);
		tFechaReceta = new FTPosDate(parent);
		tFechaReceta.setFont(ApplicationConfigurations.FONT_LARGE);
		// Sets the default date to the current date and time at the moment create runs.
		tFechaReceta.setSelection((new GregorianCalendar()).getTime());//Fecha actual por defecto

		Label lNroAfiliado = new Label(parent, 32);
		lNroAfiliado.setText("N° Afiliado: ");		
		lNroAfiliado.setFont(ApplicationConfigurations.FONT_LARGE);
		tNroAfiliado = new Text(parent, SWT.BORDER | SWT.SINGLE);
		tNroAfiliado.setFont(ApplicationConfigurations.FONT_LARGE);
		// FILL with horizontal grab makes the field stretch to the width of the second column, and
		// it stays vertically centred against its label.
		GridData gdNroAfiliado = new GridData(GridData.FILL, GridData.CENTER, true, false);
		tNroAfiliado.setLayoutData(gdNroAfiliado);

		Label lMatricula = new Label(parent, 32);
		lMatricula.setText("Matricula: ");
		lMatricula.setFont(ApplicationConfigurations.FONT_LARGE);
		tMatricula = new Text(parent, SWT.BORDER | SWT.SINGLE);
		tMatricula.setFont(ApplicationConfigurations.FONT_LARGE);
		tMatricula.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

	}

	/**
	 * This relies on create having set parent; calling it earlier uses whatever parent the
	 * superclass holds.
	 */
	public void setFocus() {
		parent.setFocus();
	}

	public void setSbPrepaga(SearchBox<ObraSocial> sbPrepaga) {
		this.sbPrepaga = sbPrepaga;
	}
	
	public SearchBox<ObraSocial> getSbPrepaga() {
		return sbPrepaga;
	}

	public void setSbPlan(SearchBox<PlanObraSocial> sbPlan) {
		this.sbPlan = sbPlan;
	}
	
	public SearchBox<PlanObraSocial> getSbPlan() {
		return sbPlan;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	
	/**
	 * Leaving this view always switches the perspective back to its default view.
	 */
	public void onDeactivation() {
		PerspectiveVentas.showDefaultView();
	}
	
}
