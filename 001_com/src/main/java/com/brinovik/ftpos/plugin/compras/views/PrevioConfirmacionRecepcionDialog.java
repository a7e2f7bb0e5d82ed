/*
 * A modal dialog that asks how to treat up to three kinds of units before a reception is
 * confirmed. Each kind is a group of two radio buttons that is built only when its constructor
 * flag is true. show() creates the dialog and opens it, blocking until it closes. On OK,
 * confirmarOperacion turns the first button of each shown group into an enum choice, and hidden
 * groups keep their defaults; on Cancel, show returns null. Pressing a digit picks the numbered
 * option, and getResultadoDefault builds the default answer without opening anything.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class PrevioConfirmacionRecepcionDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * Each field holds only the first radio of its group, the default choice; it stays null when
	 * the group is hidden, which tells confirmarOperacion to keep the default.
	 */
	private Button btnCantFactSinFC;
	private Button btnFactSinRec;
	private Button btnNoFactSinRec;

	private final boolean showCantFactSinFC;
	private final boolean showFactSinRec;
	private final boolean showNoFactSinRec;

	public enum UnidadesCantFacturadaSinFC {
		INGRESAR_FC_AHORA,
		DEJAR_SIN_FC
	};
	
	public enum UnidadesFacturadasSinRecibir {
		GENERAR_RECLAMOS,
		DEJAR_PENDIENTES
	};
	
	public enum UnidadesNoFacturadasSinRecibir {
		CONSIDERARLAS_FALTAS,
		DEJAR_PENDIENTES
	};
	
	//valores por defecto de las opciones
	private static UnidadesCantFacturadaSinFC DEFAULT_OPT_CANT_FACT_SIN_FC = UnidadesCantFacturadaSinFC.INGRESAR_FC_AHORA;
	/**
	 * Each default is the first option of its group, and createGroupWith2Options preselects that
	 * button, so a shown group left untouched and a hidden group give the same value.
	 */
	private static UnidadesFacturadasSinRecibir DEFAULT_OPT_FACT_SIN_REC = UnidadesFacturadasSinRecibir.GENERAR_RECLAMOS;
	private static UnidadesNoFacturadasSinRecibir DEFAULT_OPT_NO_FACT_SIN_REC = UnidadesNoFacturadasSinRecibir.CONSIDERARLAS_FALTAS;
	
	private UnidadesCantFacturadaSinFC opCantFactSinFC = DEFAULT_OPT_CANT_FACT_SIN_FC;
	private UnidadesFacturadasSinRecibir opFactSinRec = DEFAULT_OPT_FACT_SIN_REC;
	private UnidadesNoFacturadasSinRecibir opNoFactSinRec = DEFAULT_OPT_NO_FACT_SIN_REC;

	public PrevioConfirmacionRecepcionDialog(Shell parentShell, boolean showCantFactSinFC, boolean showFactSinRec, boolean showNoFactSinRec) {
		super(parentShell);
		this.setWindowTitle("Tratamiento de unidades");
		setForceMaximizedWindow(true);
		// Because open blocks until the dialog closes, show can read the return code and the
		// chosen options straight after open.
		setBlockOnOpen(true);
		
		this.showCantFactSinFC = showCantFactSinFC;
		this.showFactSinRec = showFactSinRec;
		this.showNoFactSinRec = showNoFactSinRec;
	}
	
	protected void createDialogAreaControls(Composite parent) {

		GridLayout gridLayout = new GridLayout(1, false);
		parent.setLayout(gridLayout);

		GridLayout groupLayout = new GridLayout(1, false);
		// This single layout object is shared by every group that gets built, so a margin change
		// here affects all of them.
		groupLayout.marginHeight = 2;
		groupLayout.marginBottom = 2;

		// The option numbers &1 to &6 are fixed per group whether or not the other groups are
		// shown, and the key listener below relies on them to match a typed digit to its option.
		if (showCantFactSinFC) {
			btnCantFactSinFC = createGroupWith2Options(parent, 
					groupLayout, 
					"Con cantidad facturada, sin número de factura", 
					"&1- Ingresar factura ahora", 
					"&2- Dejar sin número de factura");
		}

		if (showFactSinRec) {
			btnFactSinRec = createGroupWith2Options(parent, 
					groupLayout, 
					"Facturadas sin recibir", 
					"&3- Considerar como reclamos", 
					"&4- Dejar pendientes para otra recepción");
		}

		if (showNoFactSinRec) {
			btnNoFactSinRec = createGroupWith2Options(parent, 
					groupLayout, 
					"No facturadas sin recibir", 
					"&5- Considerar como faltas", 
					"&6- Dejar pendientes para otra recepción");
		}

		// GTK takes a mnemonic only with Alt: the digit alone picks the option it numbers
		addKeyListenerRecursive(parent, KeyListener.keyPressedAdapter(e -> {
			// Non-Group children are given an empty array, so only radio groups are scanned; the
			// Button casts hold because every child of these groups is a radio button built by
			// createGroupWith2Options.
			for (Control grupo : parent.getChildren()) {
				for (Control opcion : grupo instanceof Group ? ((Group) grupo).getChildren() : new Control[0]) {
					// Adding a char to a String builds the prefix, so pressing 4 looks for "&4-"
					// and matches "&4- Dejar pendientes para otra recepción"; keys that match no
					// option change nothing.
					if (((Button) opcion).getText().startsWith("&" + e.character + "-")) {
						for (Control otra : ((Group) grupo).getChildren()) {
							((Button) otra).setSelection(otra == opcion);
						}
						opcion.setFocus();
					}
				}
			}
		}));
	}
	
	/**
	 * Only the first button is returned, because with two radios in a group, the first being
	 * unselected means the second was chosen.
	 */
	private Button createGroupWith2Options(Composite parent,
			GridLayout groupLayout, String groupTitle, String textOption1,
			String textOption2) {
		Group grp = new Group(parent, SWT.NONE);
		grp.setText(groupTitle);
		Button btnOption1 = new Button(grp, SWT.RADIO);
		btnOption1.setSelection(true);
		btnOption1.setText(textOption1);
		Button btnOption2 = new Button(grp, SWT.RADIO);
		btnOption2.setText(textOption2);
		grp.setLayout(groupLayout);
		grp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return btnOption1;
	}
	
	
	
	/**
	 * Reads the radio widgets while they still exist; okPressed calls it before super.okPressed
	 * closes the dialog, and afterwards only the enum fields hold the choices.
	 */
	private void confirmarOperacion() {
		if (btnCantFactSinFC != null) {
			opCantFactSinFC = btnCantFactSinFC.getSelection() ? 
					UnidadesCantFacturadaSinFC.INGRESAR_FC_AHORA : 
					UnidadesCantFacturadaSinFC.DEJAR_SIN_FC;
		}
		
		if (btnFactSinRec != null) {
			opFactSinRec = btnFactSinRec.getSelection() ? 
							UnidadesFacturadasSinRecibir.GENERAR_RECLAMOS:
							UnidadesFacturadasSinRecibir.DEJAR_PENDIENTES;
		}
		
		if (btnNoFactSinRec != null) {
			opNoFactSinRec = btnNoFactSinRec.getSelection() ?
							UnidadesNoFacturadasSinRecibir.CONSIDERARLAS_FALTAS :
							UnidadesNoFacturadasSinRecibir.DEJAR_PENDIENTES;
		}
		
		logger.trace("Se seleccionó Cantidades Facturadas, sin Nº FC => " + opCantFactSinFC);
		logger.trace("Se seleccionó Facturadas sin recibir => " + opFactSinRec);
		logger.trace("Se seleccionó No Facturadas sin recibir => " + opNoFactSinRec);
	}
	
	@Override
	protected void okPressed() {
		confirmarOperacion();
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		logger.trace("Se canceló la recepción del pedido");
		super.cancelPressed();
	}

	
	/**
	 * Muestra el dialog
	 * 
	 * @return Resultado con las opciones o null si se cancela la operación
	 */
	public Resultado show() {
		
			this.create();
			this.open();
			
			// CANCEL is the JFace Window constant; any other return code builds a Resultado from
			// the fields, which hold the defaults or the choices read on OK.
			if (this.getReturnCode() == CANCEL) {
				return null;
			} else {
				return new Resultado(opCantFactSinFC, opFactSinRec, opNoFactSinRec);
			}
			
	}
	
	/**
	 * Resultado de este diálogo
	 *
	 */
	public static class Resultado {
		
		private final UnidadesCantFacturadaSinFC opCantFactSinFC;
		private final UnidadesFacturadasSinRecibir opFactSinRec;
		private final UnidadesNoFacturadasSinRecibir opNoFactSinRec;

		public Resultado(UnidadesCantFacturadaSinFC opCantFactSinFC,
				UnidadesFacturadasSinRecibir opFactSinRec,
				UnidadesNoFacturadasSinRecibir opNoFactSinRec) {
			super();
			this.opCantFactSinFC = opCantFactSinFC;
			this.opFactSinRec = opFactSinRec;
			this.opNoFactSinRec = opNoFactSinRec;
		}
		
		public boolean isCantFactIngresarFCAhora() {
			return UnidadesCantFacturadaSinFC.INGRESAR_FC_AHORA.equals(opCantFactSinFC);
		}

		public boolean isCantFactDejarSinFC() {
			return UnidadesCantFacturadaSinFC.DEJAR_SIN_FC.equals(opCantFactSinFC);
		}

		public boolean isFactSinRecGeneraReclamos() {
			return UnidadesFacturadasSinRecibir.GENERAR_RECLAMOS.equals(opFactSinRec);
		}

		public boolean isFactSinRecDejarPendientes() {
			return UnidadesFacturadasSinRecibir.DEJAR_PENDIENTES.equals(opFactSinRec);
		}

		public boolean isNoFactSinRecConsiderarFaltas() {
			return UnidadesNoFacturadasSinRecibir.CONSIDERARLAS_FALTAS.equals(opNoFactSinRec);
		}

		public boolean isNoFactSinRecDejarPendientes() {
			return UnidadesNoFacturadasSinRecibir.DEJAR_PENDIENTES.equals(opNoFactSinRec);
		}

		public boolean isCancel() {
			return false;
		}
		
	}

	/**
	 * @return Resultado por defecto
	 */
	public static Resultado getResultadoDefault() {
		// Gives the same Resultado as pressing OK without changing any option, or with every group
		// hidden.
		return new Resultado(DEFAULT_OPT_CANT_FACT_SIN_FC, DEFAULT_OPT_FACT_SIN_REC, DEFAULT_OPT_NO_FACT_SIN_REC);
	}
}
