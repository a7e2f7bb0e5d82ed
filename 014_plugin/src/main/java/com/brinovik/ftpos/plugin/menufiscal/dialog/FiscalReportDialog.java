/*
 * Emits a Redução Z on the fiscal printer from one button, after the user confirms. buttonPressed
 * asks for confirmation, then scans the printer state list for two flags: whether the current
 * day's reduction was already emitted and whether the previous day's is pending. If the current
 * one is already emitted, it reports an error and stops. Otherwise it finds the printer's stored
 * record by serial number, copies the printer's gt value into it and saves it. It then emits the
 * reduction and pushes the prevenda-cancel and manual-note events, in an order that depends on
 * which flag is set.
 */
package com.brinovik.ftpos.plugin.menufiscal.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.menufiscal.listener.CancelarPrevendaEvent;
import com.brinovik.ftpos.plugin.menufiscal.listener.ImprimirNotaManualEvent;
import com.brinovik.ftpos.spool.impl.pafecf.ArquivoAux;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class FiscalReportDialog extends AbstractFTPosDialog {

	/**
	 * Button id passed to createFTPosButtonBR and matched in buttonPressed; the two uses must stay
	 * equal or the click does nothing.
	 */
	private static final int RZ = 113;

	public FiscalReportDialog(Shell parentShell) {	
		super(parentShell);
	}
	
	@Override
	protected void createDialogAreaControls(Composite composite) {
		this.getShell().setText("Relatórios Fiscais");
		// The button is created before the six-column equal-width GridLayout is set on the same
		// composite.
		super.createFTPosButtonBR(composite, RZ, "RZ", "cN", SWT.CTRL, 110, FTPosButtonBR.Color.AZUL);
		GridLayout layout = new GridLayout(6,true);
		composite.setLayout(layout);
		
	}
	
	@Override
    protected Control createContents(Composite parent) {
	    return super.createContents(parent);
    }
	
	/**
	 * Left empty so no standard button bar is shown; the RZ button in the dialog area is the only
	 * action.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		
	}
	
	@Override
	protected void buttonPressed(final int buttonId) {
		switch (buttonId) {
		case RZ:
			// Returns true only when the user confirms; on false the case ends without touching
			// the printer.
			final boolean imprimirRZ = OptionDialog.openConfirm(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Aviso",
					"Depois de emitida, a Redução Z bloqueará a impressora e o ECF não imprimirá nenhum documento até o proximo dia útil! \n" +
					"Tem certeza que deseja emiti-la?");
			
			if (imprimirRZ){
				final ArquivoAux arquivoAux = ArquivoAux.getInstance();
				EstadoECF estado = new EstadoECF();
				// Fills estado in place with the printer's current state entries, which the loop
				// below reads.
				ECFController.getControladorFiscal().consultarEstadoECF(estado);
				StringBuilder mensagem = new StringBuilder();
				boolean valido = true;
				EstadoECF.TipoEstadoECF reducaoZAtual = null;
				EstadoECF.TipoEstadoECF reducaoZAnterior = null;
				
				// Only two state types matter. Any active RZ_ATUAL_EMITIDA makes valido false for
				// good, and for repeated types the last entry wins in the local variables.
				for(EstadoECF.Estado estadoVO : estado.getListaEstados()) {
					switch (estadoVO.getTipo()){
					case RZ_ATUAL_EMITIDA:
							reducaoZAtual = estadoVO.getTipo();
							if (reducaoZAtual.isAtivo()){
								mensagem.append("Redução Z do movimento atual já emitida!\n");
								valido = false;
							}
						break;
					case RZ_DIA_ANTERIOR_PENDENTE:
						reducaoZAnterior = estadoVO.getTipo();
						break;
					default:
						break;
					}
				}
				
				
				// Example: states [RZ_ATUAL_EMITIDA active] give the message "Redução Z do
				// movimento atual já emitida!" and no emission.
				if (!valido){
					NotifierDialog.notify("Erro", "ECF em estado inválido:\n" + mensagem.toString(), NotificationType.ERROR);
				}else {
					final ImpressoraECF ecfCarregado = ECFController.getControladorFiscal().getInformacaoECF();
					// Looks up the stored record by the serial number reported by the printer;
					// null means no record for this point of sale.
					final ImpressoraECF ecfArquivo = arquivoAux.obterPorNumeroSerie(ecfCarregado.getNs());
					
					if (ecfArquivo != null) {
						// The stored record gets the printer's current gt value and is saved
						// before any emission is attempted.
						ecfArquivo.setGt(ecfCarregado.getGt());
						arquivoAux.salvar();
						
						// A pending previous-day reduction is emitted first and the events follow.
						// When only the current-day state is present and inactive, the events go
						// first and then the emission. In both branches the events are pushed
						// whatever emitirReducaoZ returns. If neither state type was reported,
						// nothing is emitted and no message is shown.
						if (reducaoZAnterior != null && reducaoZAnterior.isAtivo()) {
							if (ECFController.getInstance().emitirReducaoZ()) {
								NotifierDialog.notify("Sucesso", "Redução Z emitida com sucesso!", NotificationType.INFO);
							}
							
							Publisher.pushEvent(new CancelarPrevendaEvent());
							Publisher.pushEvent(new ImprimirNotaManualEvent());
							
						}else if (reducaoZAtual != null && !reducaoZAtual.isAtivo()) {
							
							Publisher.pushEvent(new CancelarPrevendaEvent());
							Publisher.pushEvent(new ImprimirNotaManualEvent());
							
							if (ECFController.getInstance().emitirReducaoZ()) {
								NotifierDialog.notify("Sucesso", "Redução Z emitida com sucesso!", NotificationType.INFO);
							}
						}
						
					}else {
						NotifierDialog.notify("Erro", "ECF[" + ecfCarregado.getNs() +"] não encontrado ou configurado para o ponto de venda atual!",
								NotificationType.ERROR);
					}
					
				}
			}
			break;
			
		default:
			break;
		}
	}
}
