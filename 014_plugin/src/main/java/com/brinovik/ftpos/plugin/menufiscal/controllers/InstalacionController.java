/*
 * Handles the installation panel for fiscal printers. A selection in the device grid is stored as
 * lastEcfRow and pushed into the installation view. actionExecute then acts on the save, delete
 * and auxiliary file buttons. Save asks the printer driver for the device's data and merges it
 * with the form and the session before saving through the ECF manager. Delete takes the device
 * offline. File generation builds an ECFFarmacia from the form's text fields. init must run after
 * the views are injected.
 */
package com.brinovik.ftpos.plugin.menufiscal.controllers;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.plugin.menufiscal.listener.InstalacionActionEvent;
import com.brinovik.ftpos.plugin.menufiscal.listener.InstalacionActionListener;
import com.brinovik.ftpos.plugin.menufiscal.views.ECFRow;
import com.brinovik.ftpos.plugin.menufiscal.views.ECFView;
import com.brinovik.ftpos.plugin.menufiscal.views.InstalacionView;
import com.brinovik.ftpos.spool.exception.ECFException;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.impl.pafecf.UtilMD5;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFarmacia;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.modelo.Estado;

public class InstalacionController implements
				InstalacionActionListener, GridCellSelectionEventListener<ECFRow> {

	private ECFView ecfView;
	private InstalacionView instalacionView;
	private IECFManager ecfManager;
	private ILocalSession localSession;
	private ITipoBasicManager<Estado> estadoManager;
	private ITipoEntidadManager tipoEntidadManager;
	/**
	 * Null until the first grid selection. It is the source of the selected printer in
	 * actionExecute.
	 */
	private ECFRow lastEcfRow;

	public void init() throws Exception {
		ecfView.addSelectionEventListener(this);
		instalacionView.addActionEventListener(this);
	}

	/**
	 * The view is updated only when a row with a source is selected. Otherwise it keeps whatever
	 * row it showed before.
	 */
	private void refreshInstalacion() {
		if (lastEcfRow != null) {
			if (lastEcfRow.getSource() != null) {
				ImpressoraECF ecf = lastEcfRow.getSource();
				long idPuntoVenta = ecf.getPuestoVenta().getId();
				long idLocalSession = localSession.getPuestoVenta().getId();
				instalacionView.setECFRow(lastEcfRow);
			}
		}
	}

	public void actionExecute(InstalacionActionEvent event) {
		// ecf is null when nothing has been selected or the selected row has no source.
		ImpressoraECF ecf = lastEcfRow == null ? null : lastEcfRow.getSource();
		StringBuilder msg = new StringBuilder();
		switch (event.getAction()) {
		case SALVAR:
			final ECFRow row = instalacionView.getECFRow();
			// A new printer record is built when nothing is selected or the form row has no id.
			// Otherwise the selected record is overwritten in place.
			final boolean criar = ecf == null || row.getId() == null;
			if (criar) {
				ecf = new ImpressoraECF();
			}
			ImpressoraECF pafEcf = null;
			try {
				// The driver is queried with the model from the form row. An ECFException is only
				// printed, which leaves pafEcf null and leads to the "disconnected" notice below.
				pafEcf = ECFController.buscaINfDLL(row.getSource().getEcfModelo().obterModelo());
			} catch (ECFException e1) {
				e1.printStackTrace();
			}
			if(pafEcf == null){
				// msg is still empty here, so the notice has a title but no body.
				NotifierDialog.notify("ECF desligado ou não conectado!",msg.toString(),
						NotificationType.ERROR);
				return;
			}
			// Description and model come from the form row, point of sale and node from the
			// session, and status is forced true. Every other field is copied from the driver's
			// reply.
			ecf.setDescricao(row.getSource().getDescricao());
			ecf.setPuestoVenta(localSession.getPuestoVenta());
			ecf.setVsb(pafEcf.getVsb());
			ecf.setGt(pafEcf.getGt());
			ecf.setStatus(true);
			ecf.setNodo(localSession.getNodoSesion());
			ecf.setNf(pafEcf.getNf());
			ecf.setNs(pafEcf.getNs());
			ecf.setTipoECF(pafEcf.getTipoECF());
			ecf.setMarcaECF(pafEcf.getMarcaECF());
			ecf.setEcfModelo(row.getSource().getEcfModelo());
			ecf.setModeloECF(pafEcf.getModeloECF());
			// The stored md5 is computed from the model name the driver reports.
			ecf.setMd5(UtilMD5.stringToMD5(pafEcf.getModeloECF()));
			ecf.setTipoECF(pafEcf.getTipoECF());
			ecf.setVersaoDLL(pafEcf.getVersaoDLL());
			ecf.setDataHoraUsuario(pafEcf.getDataHoraUsuario());
			ecf.setDataHoraSWBasico(pafEcf.getDataHoraSWBasico());
			ecf.setMfAdicional(pafEcf.getMfAdicional());
			ecf.setNumeroCaixa(pafEcf.getNumeroCaixa());
			try{
				ecfManager.salvar(ecf);
				// A non-null exception list counts as failure. Messages are joined by newlines,
				// with toString used when a message is null. Success is shown only when the list
				// is null.
				if(ecfManager.getExceptions() != null){
					for(Exception e : ecfManager.getExceptions()){
						if(msg.length()>0){
							msg.append("\n");
						}
						msg.append(e.getMessage() == null ? e.toString() : e.getMessage());
					}
					NotifierDialog.notify("Erro ao gravar ECF",msg.toString(),
							NotificationType.ERROR);
				}else{
					NotifierDialog.notify(criar ? "Criar": "Salvar",
						"As configurações do ECF foram salvas",NotificationType.INFO);
				}
				// Runs after either notice and re-shows lastEcfRow, not the record just saved.
				refreshInstalacion();
			}catch (Exception e) {
				e.printStackTrace();
				msg.append(e.getMessage() == null ? e.toString() : e.getMessage());
				NotifierDialog.notify("Erro ao gravar ECF",msg.toString(),
							NotificationType.ERROR);
			}
			break;
		case DELETAR:
			if (ecf == null) {
				NotifierDialog.notify("Aviso",
						"Selecione um ECF a ser removido",NotificationType.WARN);
			} else {
				// offline reports the outcome as a boolean, and only true refreshes the view.
				if (ecfManager.offline(ecf)) {
					NotifierDialog.notify("Apagado",
							"ECF removido com sucesso",NotificationType.INFO);
					refreshInstalacion();
				} else {
					NotifierDialog.notify("Erro ao apagar ECF",
							"Não foi possível remover o ECF",NotificationType.ERROR);
				}
			}
			break;
		case GERAR_ARQUIVO_AUX:
			// The text fields are copied as typed, with no checks. ecf may be null if nothing is
			// selected.
			ECFFarmacia farmacia = new ECFFarmacia();
			farmacia.setRazaoSocial(instalacionView.getTxtRazaoSocial().getText());
			farmacia.setCnpjFarmacia(instalacionView.getTxtCNPJ().getText());
			farmacia.setInscricaoMunicipal(instalacionView.getTxtInscricaoMunicipal()
					.getText());
			farmacia.setInscricaoEstadual(instalacionView.getTxtInscricaoEstadual()
					.getText());
			farmacia.setEndereco(instalacionView.getTxtEndereco()
					.getText());
			farmacia.setNumero(instalacionView.getTxtNumero()
					.getText());
			farmacia.setComplemento(instalacionView.getTxtComplemento()
					.getText());
			farmacia.setBairro(instalacionView.getTxtBairro().getText());
			farmacia.setCidade(instalacionView.getTxtCidade().getText());
			farmacia.setCEP(instalacionView.getTxtCEP().getText());
			farmacia.setTelefone(instalacionView.getTxtTelefone()
					.getText());
			farmacia.setFax(instalacionView.getTxtFax().getText());
			farmacia.setResponsavel(instalacionView.getTxtResponsavel()
					.getText());
			try {
				// A false result shows no notification at all. An exception shows a generic error
				// without its message.
				if (ECFController.salvarArquivoAuxiliar(ecf,
						farmacia)) {
					NotifierDialog.notify("Arquivo gerado com sucesso!",
							"Sucesso",NotificationType.SUCCESS);
				}
			} catch (Exception e) {
				NotifierDialog.notify("Imposivel gerar aquivo",
						"Erro",NotificationType.ERROR);
			}
			break;
		default:
			break;
		}
	}

	public void selection(GridCellSelectionEvent<ECFRow> event) {
		// Every selection replaces the stored row. A null row leaves the view showing the previous
		// one.
		lastEcfRow = event.getRow();
		refreshInstalacion();
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public InstalacionView getInstalacionView() {
		return instalacionView;
	}

	public void setInstalacionView(InstalacionView instalacionView) {
		this.instalacionView = instalacionView;
	}

	public IECFManager getEcfManager() {
		return ecfManager;
	}

	public void setEcfManager(IECFManager ecfManager) {
		this.ecfManager = ecfManager;
	}

	public ITipoBasicManager<Estado> getEstadoManager() {
		return estadoManager;
	}

	public void setEstadoManager(ITipoBasicManager<Estado> estadoManager) {
		this.estadoManager = estadoManager;
	}

	public ITipoEntidadManager getTipoEntidadManager() {
		return tipoEntidadManager;
	}

	public void setTipoEntidadManager(ITipoEntidadManager tipoEntidadManager) {
		this.tipoEntidadManager = tipoEntidadManager;
	}

	public ECFView getEcfView() {
		return ecfView;
	}

	public void setEcfView(ECFView ecfView) {
		this.ecfView = ecfView;
	}
}
