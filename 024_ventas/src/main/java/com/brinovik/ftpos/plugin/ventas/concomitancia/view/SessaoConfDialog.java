/*
 * Builds a cash-session report from the session, its operations and its cash actions, and shows it
 * as lines in a list. The cash and card totals come from the operations' payment values, and the
 * sangria and suprimento totals from the actions' type codes. The cash-in-box figure combines the
 * opening balance with these. Printing asks the fiscal printer controller for a leitura X and
 * closes the dialog only when that call returns true.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.SessaoAccion;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog de conferência da sessão de caixa.
 * 
 */
public class SessaoConfDialog extends AbstractFTPosDialog {

	private Group selecionarProdutoGroup;
	private Group estoqueGroup;

	private List lista;

	private static final int CONFIRMAR = 100;

	private static final int CANCELAR = 101;
 
	private final java.util.List<Operacion> operaciones;

	private final Sessao sessao;

	private BigDecimal total;
	/**
	 * Package-private, unlike the other fields, and kept exactly as the caller passed it in.
	 */
	java.util.List<SessaoAccion> acciones;

	public SessaoConfDialog(Shell parentShell, java.util.List<Operacion> operaciones,  Sessao sessao, java.util.List<SessaoAccion> acciones) {

		super(parentShell);
		this.operaciones=operaciones;
		this.sessao=sessao;
		this.acciones=acciones;
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {

		getShell().setText("Sessão de caixa");
		
		// Sums the receipts' principal amounts for every operation; a receipt with a null
		// principal would stop the sum.
		total=BigDecimal.ZERO;
		for(int i=0 ; i < operaciones.size();i++){
			total=total.add(operaciones.get(i).getComprobante().getMontoPrincipal());
		}
		
		BigDecimal totalcartao=BigDecimal.ZERO;
		BigDecimal totalDinheiro=BigDecimal.ZERO;
		
		for(int i=0 ; i < operaciones.size();i++){
			
			for(OperacionValor ov : operaciones.get(i).getOperacionesValor()){
				
 				Valor valor = ov.getValor();
				// Skips values that are not forms of payment and values that have been annulled.
				// Among the rest, only CuotaTarjeta counts as card and Billete as cash; any other
				// kind of payment is left out of both totals.
				if(!(valor instanceof AbstractFormaDePago) || valor.isAnulado()) continue;
				if(valor instanceof CuotaTarjeta){
					totalcartao=totalcartao.add(valor.getMontoPrincipal());
				}else if(valor instanceof Billete){
					totalDinheiro=totalDinheiro.add(valor.getMontoPrincipal());
				}	
			}
		}
		
		BigDecimal totalSangria=BigDecimal.ZERO;
		BigDecimal totalSuprimento=BigDecimal.ZERO;
		
		for(int i=0 ; i < acciones.size();i++){
			// Type "2" adds to suprimento and "1" to sangria; any other code is ignored. The code
			// is compared by calling equals on it, so an action with a null type would fail here.
			if(acciones.get(i).getTipo().equals("2")){
				totalSuprimento=totalSuprimento.add(acciones.get(i).getValor()); 
			}else if(acciones.get(i).getTipo().equals("1")){
				totalSangria=totalSangria.add(acciones.get(i).getValor()); 
			}
			
		}
		
		

		GridData estoqueGroupGD = new GridData();
		estoqueGroupGD.horizontalSpan = 2;
		estoqueGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		estoqueGroup.setText("Conferencia");
		estoqueGroup.setLayout(new GridLayout(1, false));
		estoqueGroup.setLayoutData(estoqueGroupGD);


		selecionarProdutoGroup = new Group(estoqueGroup, SWT.SHADOW_ETCHED_IN);
		selecionarProdutoGroup.setText("");
		selecionarProdutoGroup.setLayout(new GridLayout(2, false));


		GridData listaGD = new GridData();
		listaGD.horizontalSpan = 2;
		listaGD.widthHint = 250;
		listaGD.heightHint = 250;
		Font font  = GUIHelper.getFont(new FontData("Arial", 10,SWT.BOLD| SWT.ITALIC));
		lista = new List(selecionarProdutoGroup, SWT.BORDER | SWT.V_SCROLL
				| SWT.MULTI);
		lista.setLayoutData(listaGD);
		lista.setFont(font);


		Rectangle clientArea = lista.getClientArea(); 
		lista.setBounds(clientArea.x, clientArea.y, 800, 600);
		
		 
		BigDecimal totalCaixa=BigDecimal.ZERO;
		// Cash in box is the opening balance plus suprimento minus sangria plus cash sales. For
		// example 100 + 50 − 30 + 200 = 320; card payments are not included.
		totalCaixa=totalCaixa.add(sessao.getSaldoInicial().add(totalSuprimento).subtract(totalSangria));
		totalCaixa=totalCaixa.add(totalDinheiro);
		

		Date date= new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		
		
		lista.add("             Sessão:       "+ sessao.getId());
		lista.add("                                            ");
		lista.add("        Operador:       "+ sessao.getObjUsuarioCreacion().getAlias());
		lista.add("                                            ");
		// Amounts are formatted with the currency format of the JVM's default locale.
		lista.add("Total Dinheiro:       "+ NumberFormat.getCurrencyInstance().format(totalDinheiro));
		lista.add("                                            ");
		lista.add("    Total cartão:       "+ NumberFormat.getCurrencyInstance().format(totalcartao));
		lista.add("                                            ");
		lista.add("          Sangria:       "+ NumberFormat.getCurrencyInstance().format(totalSangria));
		lista.add("                                            ");
		lista.add(" Sumprimento:        "+ NumberFormat.getCurrencyInstance().format(totalSuprimento));
		lista.add("                                            ");
		
		
		
		lista.add("Total em caixa:       "+ NumberFormat.getCurrencyInstance().format(totalCaixa));
		lista.add("                                            ");
		 

		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);




	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	protected void buttonPressed(int buttonId) {

		switch (buttonId) {
		case CONFIRMAR:
			// The dialog stays open when the leitura X call returns false, so the user can retry
			// or close it with Fechar.
			if(ECFController.getInstance().imprimirLeituraX()){
				close();
			}
			break;
		case CANCELAR:
			close();
			break;
		default:
			break;
		}

	}

	@Override
	protected void createButtonsForButtonBar(Composite composite) {
	
		// The CANCELAR id is labelled "Fechar" here; buttonPressed handles it by closing the
		// dialog.
		super.createFTPosButtonBR(composite,
				CANCELAR,
				"Fechar", "cZ",
				SWT.CONTROL, 'z', FTPosButtonBR.Color.AZUL);

		super.createFTPosButtonBR(composite,
				CONFIRMAR,
				"Imprimir", "F10",
				SWT.NONE, SWT.F10, FTPosButtonBR.Color.AZUL);

	}

}
