/*
 * Builds the stock file (Arquivo Estoque) for either all products or a hand-picked set. The Total
 * and Parcial radio buttons sit in different groups, so their listeners clear each other by hand.
 * Choosing Total also empties the product picks. The Selecionar button opens a product search, and
 * each chosen product is added both to the visible List and to listaProd in the same order. Gerar
 * passes listaProd to ECFController.gerarArquivoEstoque and reports the file path or an error,
 * leaving the dialog open.
 */
package com.brinovik.ftpos.plugin.menufiscal.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.menufiscal.controllers.FiscalSearchController;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.impl.pafecf.PAFECF;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MenuFiscalArquivoEstoqueDialog extends AbstractFTPosDialog {

	private FTPosButton cancelar;
	private FTPosButton gerar;
	private FTPosButton Selecionar;

	private TipoImpresion impresion;
	private Dispositivo dispositivo;
	private IDispositivoManager dispositivoManager;
	private TipoDispositivo tipoDispositivo;

	private Group selecionarProdutoGroup;
	private Button totalRadioButton;
	private Button outputArquivo;
	private Group estoqueGroup;
	private Button parcialRadioButton;
	private Button pesquisar;
	private Text crzFim;
	private Text crzInicio;
	private Label crzInicialLabel;
	private Label crzFinalLabel;
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	private List lista;
	/**
	 * Kept parallel to the SWT List lista: same order, one entry per pick. Nothing blocks adding
	 * the same product twice. It is empty under Total, and equally empty under Parcial before any
	 * pick.
	 */
	private final java.util.List<Producto> listaProd = new ArrayList<Producto>();
	private FiscalSearchController fiscalSearchController;

	public MenuFiscalArquivoEstoqueDialog(Shell parentShell) {
		super(parentShell);
	}

	public void init() {

	}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		this.getShell().setText("Arquivo Estoque");

		GridData estoqueGroupGD = new GridData();
		// The group spans both columns of the two-column layout set on composite at the end of
		// this method.
		estoqueGroupGD.horizontalSpan = 2;

		estoqueGroup = new Group(composite, SWT.SHADOW_IN);
		estoqueGroup.setText("Estoque");
		estoqueGroup.setLayout(new GridLayout(1, false));
		estoqueGroup.setLayoutData(estoqueGroupGD);

		GridData totalRadioButtonGD = new GridData();
		totalRadioButtonGD.verticalAlignment = SWT.TOP;
		totalRadioButtonGD.verticalIndent = 20;

		totalRadioButton = new Button(estoqueGroup, SWT.RADIO);
		totalRadioButton.setText("Total");
		totalRadioButton.setLayoutData(totalRadioButtonGD);
		totalRadioButton.setSelection(true);

		// Parcial lives in this nested group, not beside Total, so SWT does not treat the two as
		// one radio set. The selection listeners below clear the other button manually.
		selecionarProdutoGroup = new Group(estoqueGroup, SWT.SHADOW_IN);
		selecionarProdutoGroup.setText("");
		selecionarProdutoGroup.setLayout(new GridLayout(2, false));

		parcialRadioButton = new Button(selecionarProdutoGroup, SWT.RADIO);
		parcialRadioButton.setText("Parcial");
		parcialRadioButton.setSelection(false);
		GridData listaGD = new GridData();
		listaGD.horizontalSpan = 2;
		listaGD.widthHint = 300;
		listaGD.heightHint = 200;

		lista = new List(selecionarProdutoGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		lista.setLayoutData(listaGD);
		Rectangle clientArea = lista.getClientArea();
		// Under GridLayout the bounds are reset on layout, so the lasting size comes from the
		// 300x200 width and height hints.
		lista.setBounds(clientArea.x, clientArea.y, 300, 200);

		pesquisar = new Button(selecionarProdutoGroup, SWT.PUSH);
		pesquisar.setText("Selecionar");

		// Parcial was just set unselected, so this always disables Selecionar at creation.
		if (!parcialRadioButton.getSelection()) {
			pesquisar.setEnabled(false);
		}

		pesquisar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A fresh controller is built on each click. The chosen product is appended as
				// "barcode  -  short name" to lista and to listaProd, keeping the two aligned.
				fiscalSearchController = new FiscalSearchController();
				Producto p = fiscalSearchController.openProductSearchDialog();
				lista.add(p.getCodigoBarra() + "  -  " + p.getNombreCorto());
				listaProd.add(p);
			}
		});

		// Ids 100 and 101 are the cases handled in buttonPressed.
		cancelar = super.createFTPosButton(composite, 100, "Cancelar", "cA", SWT.CTRL, 97);
		gerar = super.createFTPosButton(composite, 101, "Gerar", "cB", SWT.CTRL, 98);

		totalRadioButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing both the List and listaProd keeps them aligned and makes a later Gerar
				// under Total send an empty list.
				parcialRadioButton.setSelection(false);
				pesquisar.setEnabled(false);
				lista.removeAll();
				listaProd.clear();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		parcialRadioButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only enables Selecionar; any earlier picks were already removed when Total was
				// chosen.
				totalRadioButton.setSelection(false);
				pesquisar.setEnabled(true);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	/**
	 * Empty so the dialog has no standard button bar; Cancelar and Gerar are created in the dialog
	 * area.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 100:
			close();
			break;
		case 101:
			// listaProd is passed as is. On true the message shows the absolute path of
			// PAFECF.ARQ_ESTOQUE.
			if (ECFController.getInstance().gerarArquivoEstoque(listaProd)) {
				NotifierDialog.notify("Sucesso ao gerar Arquivo", "Local: " + PAFECF.ARQ_ESTOQUE.getAbsolutePath(),
						NotificationType.INFO);
			} else {
				NotifierDialog.notify("Erro", "Não foi possível gerar Arquivo.", NotificationType.ERROR);
			}
			// The dialog stays open after either outcome, so the user can generate again.
			getShell().layout();
			break;
		default:
			break;
		}
	}
}
