/*
 * Maximized, blocking dialog that edits a ticket's comment text next to a grid of amounts built
 * from the billete's concept values whose sub-type is visible at the POS. Changing any "monto" in
 * the grid makes conceptoManager recalculate the whole billete. F5 moves focus between the text
 * field and the amount cell of the ABONACON row, and its caption shows where the next press goes.
 * okPressed saves the text, which getObservaciones returns. show() must create the widgets before
 * setting focus and opening.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.ventas.operacion.MontosGridRow;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ObservacionTicketsDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * Custom button id, handled in resolveCustomButtonPressed rather than by the base OK/cancel
	 * handling.
	 */
	public static final int ID_TOGGLE_FOCUS = 1099;
	public FTPosFreeText txtObservaciones;

	private String observaciones;
	private final Billete billete;

	private GridAnnotatedBuilder<MontosGridRow> gridMontos;
	private FTPosButton toggleFocusButton;
	/**
	 * Starts true to match show(), which first puts focus on the comment field.
	 */
	private boolean focoEnObservaciones = true;

	private final IConceptoManager conceptoManager;
	protected final Shell parentShell;

	/**
	 * Constructor de la clase
	 *
	 * @param parentShell
	 */
	public ObservacionTicketsDialog( final Shell parentShell,
			IConceptoManager conceptoManager, String observaciones, Billete billete ) {
		super( parentShell );
		this.parentShell = parentShell;
		this.conceptoManager = conceptoManager;
		this.observaciones = observaciones;
		this.billete = billete;

		// With blocking on, open() in show() returns only after the dialog has closed, so
		// getObservaciones can be read right after.
		setBlockOnOpen( true );
		setForceMaximizedWindow( true );
		setWindowTitle( "Observaciones del Comprobante" );
	}

	@Override
	protected void createDialogAreaControls( Composite composite ) {
		// Errors such as InvalidGridException are only logged. The dialog still opens and
		// gridMontos may stay null, which focoEnAbonaCon checks for.
		try {
			createObservaciones( composite );
			createGridMontos( composite );

		} catch ( Exception e ) {
			logger.error( e.getMessage(), e );
		}
	}

	protected void createObservaciones( Composite composite ) {
		txtObservaciones = new FTPosFreeText( composite, "Observaciones", null );
		txtObservaciones.setLayoutData( new GridData( SWT.FILL,
				SWT.NONE, true, false ) );
		txtObservaciones.setText( observaciones );
	}

	protected void createGridMontos( Composite composite )
			throws InvalidGridException {
		this.gridMontos = new GridAnnotatedBuilder<MontosGridRow>( composite,
				MontosGridRow.class );
		this.gridMontos.build();
		final GridData gridData = new GridData( GridData.FILL, GridData.FILL,
				true, true );
		this.gridMontos.setLayoutData( gridData );
		// A null billete gives an empty grid. Rows are added only for concept values whose
		// sub-type is visible at the POS.
		if ( billete != null ) {
			for ( ValorConcepto vc : billete.getValoresConcepto() ) {
				if ( vc.getSubTipoValorCpto().getVisiblePos() ) {
					gridMontos.addRow( new MontosGridRow( vc ) );
				}
			}
		}
		// Recalculo de los valores concepto al cambiar un monto.
		this.gridMontos.getPropertyChangeSupport().addPropertyChangeListener(
				"monto",
				new PropertyChangeListener() {
					@Override
					public void propertyChange( PropertyChangeEvent evt ) {
						// Recalculates the whole billete on every amount change, not just the
						// edited row.
						conceptoManager.recalcularValoresConcepto( billete );
					}
				}
		);
	}

	@Override
	protected void createButtonsForButtonBar( final Composite buttonBar ) {
		this.toggleFocusButton = createFTPosButton( buttonBar, ID_TOGGLE_FOCUS,
				"@@IrATotales", "F5", SWT.NONE, SWT.F5 );
		createConfirmButton( buttonBar );
		createCancelButton( buttonBar );
	}

	@Override
	protected void resolveCustomButtonPressed( final int programaticId ) {
		// Flips the flag first and then acts on it, so the first F5 goes to the grid and the
		// second goes back to the comments.
		if ( programaticId == ID_TOGGLE_FOCUS ) {
			this.focoEnObservaciones = !this.focoEnObservaciones;
			if ( this.focoEnObservaciones ) {
				focoEnObservaciones();
			} else {
				focoEnAbonaCon();
			}
		} else {
			super.resolveCustomButtonPressed( programaticId );
		}
	}

	protected void focoEnObservaciones() {
		// The caption names the target of the next press, not the current focus.
		this.toggleFocusButton.changeText( "@@IrATotales" );
		if ( this.txtObservaciones != null ) {
			this.txtObservaciones.forceFocus();
		}
	}

	private void focoEnAbonaCon() {
		if ( this.gridMontos != null ) {
			this.toggleFocusButton.changeText( "@@GoToComments" );
			this.gridMontos.forceFocus();
			MontosGridRow abonaConRow = abonaConRow();
			if ( abonaConRow != null ) {
				this.gridMontos.selectCell( abonaConRow, "monto" );
			}
		}
	}

	/**
	 * Returns the first row whose concept id equals ID_ABONACON, or null, in which case the grid
	 * gets focus with no cell selected.
	 */
	private MontosGridRow abonaConRow() {
		for ( MontosGridRow row : this.gridMontos.getRows() ) {
			if ( ConceptoBase.ID_ABONACON.equals( row.getValorConcepto()
					.getSubTipoValorCpto().getConcepto().getId() ) ) {
				return row;
			}
		}
		return null;
	}

	@Override
	protected void okPressed() {
		// The text is read before the base OK handling runs. On cancel the value given to the
		// constructor is kept.
		this.observaciones = ( this.txtObservaciones != null ) ?
				this.txtObservaciones.getText()
				: null;

		super.okPressed();
	}

	public String getObservaciones() {
		return observaciones;
	}

	/**
	 * Left empty so the base class does not move focus away from where show() placed it.
	 */
	@Override
	protected void setFocusFirstControl() {
	}

	/**
	 * Despliega el dialogo.
	 */
	public void show() {
		// create() must come first because focoEnObservaciones needs the widgets and the F5 button
		// to exist.
		create();
		this.focoEnObservaciones();
		open();
	}

}
