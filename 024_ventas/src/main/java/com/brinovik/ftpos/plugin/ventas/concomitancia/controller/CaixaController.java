/*
 * Runs the fiscal-day cash workflow through the Publisher event bus. init registers one handler
 * per event type, and each handler either opens a dialog or saves a Sessao or SessaoAccion through
 * the injected managers. Most handlers first ask sessaoManager for sessions with aberto = true,
 * keep the result in the shared sessaoCaixa field, and branch on whether that list has any entry.
 * Confirmation events carry the amount the user typed as a string in getSource, which the handlers
 * turn into a BigDecimal.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.controller;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.menufiscal.listener.AbrirSessaoEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AbrirCaixaEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AbrirSangriaEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AbrirSuprimentoEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.FecharCaixaEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.SangriaSupConfirmEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.SessaoConfEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.SessaoConfirmEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.SangriaDialog;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.SessaoConfDialog;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.SessaoLoginDialog;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.SessaocaixaDialog;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.SuprimentoDialog;
import com.brinovik.ftpos.spool.manager.ISessaoAccionManager;
import com.brinovik.ftpos.spool.manager.ISessaoManager;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.SessaoAccion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.ui.PlatformUI;

public class CaixaController {

	private ISessaoManager sessaoManager;
	private ISessaoAccionManager SessaoAccionManager;
	private ICoreManager coreManager;
	private ILocalSession localSession;
	/**
	 * Holds the result of the most recent "aberto = true" query. Several handlers overwrite it,
	 * and the sangria/suprimento confirmation handler reads its first element without querying
	 * again.
	 */
	private List<Sessao> sessaoCaixa;

	/**
	 * Only registers handlers and reads no fields, so the managers and localSession are read when
	 * an event arrives; the setters must have run before the first event, not necessarily before
	 * init.
	 */
	public void init() {

		Publisher.addHandler(new EventHandler<AbrirCaixaEvent>(AbrirCaixaEvent.class) {
			@Override
			public void runEvent(AbrirCaixaEvent e) {
				// A new fiscal day may not start while any session is still open; the login dialog
				// only opens when the query returns null or an empty list.
				sessaoCaixa = sessaoManager.find("aberto", true);
				if (sessaoCaixa!= null && sessaoCaixa.size()>0)
					NotifierDialog.notify("Alerta", "Dia Fiscal anterior não encerrado!", NotificationType.WARN);
				else{
					SessaoLoginDialog loginDialog = new SessaoLoginDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), localSession);
					loginDialog.open();
				}
			}
		});
		
		Publisher.addHandler(new EventHandler<AbrirSessaoEvent>(AbrirSessaoEvent.class){

			@Override
			public void runEvent(AbrirSessaoEvent e) {
				SessaocaixaDialog sessaocaixaDialog = new SessaocaixaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				sessaocaixaDialog.open();
			}
			
		});
		
		Publisher.addHandler(new EventHandler<SessaoConfirmEvent>(SessaoConfirmEvent.class){

			@Override
			public void runEvent(SessaoConfirmEvent e) {
				// Builds a new open session stamped with the current time and with the local
				// session's node, user and sales point.
				Sessao sessao = new Sessao();
				try {
					sessao.setDataAbertura(Calendar.getInstance());
					sessao.setNodoCreacion(localSession.getNodoSesion());
					sessao.setObjUsuarioCreacion(localSession.getUsuarioSesion());
					sessao.setPuestoVenta(localSession.getPuestoVenta());
					// The comma becomes a decimal point, so "150,75" becomes 150.75. Text that is
					// not a number throws NumberFormatException, which the ValidationException
					// catch below does not handle.
					sessao.setSaldoInicial(new BigDecimal(e.getSource().replace(',', '.')));
					sessao.setAberto(true);
					sessao.setDataAbertura(Calendar.getInstance());
					sessao.setNodoCreacion(localSession.getNodoSesion());
					sessao.setObjUsuarioCreacion(localSession.getUsuarioSesion());
					sessao.setPuestoVenta(localSession.getPuestoVenta());
					sessao.setSaldoInicial(new BigDecimal(e.getSource().replace(',', '.')));
					sessao.setAberto(true);							
					// A ValidationException here skips everything below and goes to the outer
					// catch, which shows the failure notice.
					sessaoManager.save(sessao);
					// A ValidationException from this second save is only printed, and the success
					// notice below is still shown.
					try {						
						sessaoManager.save(sessao);
					} catch (ValidationException e1) {
						e1.printStackTrace();
					}
					
					NotifierDialog.notify("Sucesso", "Dia fiscal aberto!", NotificationType.SUCCESS);
				} catch (ValidationException e1) {
					System.out.println("Falhou");
					e1.printStackTrace();
					NotifierDialog.notify("Erro", "Falha ao abrir o dia fiscal!", NotificationType.WARN);
				}
			}
			
		});
		
		// Withdrawals (sangria) need an open fiscal day; the query also refreshes sessaoCaixa,
		// which the later confirmation handler uses.
		Publisher.addHandler( new EventHandler<AbrirSangriaEvent>(AbrirSangriaEvent.class){

			@Override
			public void runEvent(AbrirSangriaEvent e) {
				sessaoCaixa = sessaoManager.find("aberto", true);
				if (sessaoCaixa!= null && sessaoCaixa.size()>0){
					SangriaDialog sangriaDialog = new SangriaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), localSession);
					sangriaDialog.open();
				}else{
					NotifierDialog.notify("Alerta", "Dia Fiscal não aberto!", NotificationType.WARN);
				}
			}
			
		});
		
		// Same guard as for sangria, but it opens the supply (suprimento) dialog and likewise
		// refreshes sessaoCaixa.
		Publisher.addHandler( new EventHandler<AbrirSuprimentoEvent>(AbrirSuprimentoEvent.class){

			@Override
			public void runEvent(AbrirSuprimentoEvent e) {
			sessaoCaixa = sessaoManager.find("aberto", true);
			if (sessaoCaixa!= null && sessaoCaixa.size()>0){
				SuprimentoDialog suprimentoDialog = new SuprimentoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), localSession);
				suprimentoDialog.open();
				}else{
					NotifierDialog.notify("Alerta", "Dia Fiscal não aberto!", NotificationType.WARN);
				}

			}
			
		});
		
		Publisher.addHandler(new EventHandler<FecharCaixaEvent>(FecharCaixaEvent.class){

			@Override
			public void runEvent(FecharCaixaEvent e) {
				sessaoCaixa = sessaoManager.find("aberto", true);
				if (sessaoCaixa!= null && sessaoCaixa.size()>0){
					// If the query returns several open sessions, only the first one is closed.
					Sessao sessao = sessaoCaixa.get(0);
					sessao.setDataFechamento(Calendar.getInstance());
					sessao.setAberto(false);
					try {
						sessaoManager.save(sessao);
						NotifierDialog.notify("Sucesso", "Dia Fiscal encerrado!", NotificationType.SUCCESS);
					} catch (ValidationException e1) {
						e1.printStackTrace();
						// On a failed save the in-memory session is put back to open with no
						// closing date, so the cached object matches what the save did not change.
						sessao.setAberto(true);
						sessao.setDataFechamento(null);
						NotifierDialog.notify("Erro", "Falha ao encerrar o dia fiscal!", NotificationType.WARN);
					}
				}else{
					NotifierDialog.notify("Alerta", "Dia fiscal ainda nao foi aberto", NotificationType.WARN);
				}
			}
			
		});
		
		// Does not query again; it attaches the action to the first session held in sessaoCaixa,
		// so an earlier handler must have filled that list with at least one open session.
		Publisher.addHandler(new EventHandler<SangriaSupConfirmEvent>(SangriaSupConfirmEvent.class) {

			@Override
			public void runEvent(SangriaSupConfirmEvent e) {
				SessaoAccion sangriaSuprimento = new SessaoAccion();
				sangriaSuprimento.setNodoCreacion(localSession.getNodoSesion());
				sangriaSuprimento.setSessao(sessaoCaixa.get(0));
				sangriaSuprimento.setTipo(e.getTipo());
				// Parsed the same way as the opening balance, for example "20,5" becomes 20.5; the
				// action's type comes from the event.
				sangriaSuprimento.setValor(new BigDecimal(e.getSource().replace(',', '.')));
				try {
					SessaoAccionManager.save(sangriaSuprimento);
					NotifierDialog.notify("Sucesso", "Operação realizada!", NotificationType.SUCCESS);
				} catch (ValidationException e1) {
					e1.printStackTrace();
					NotifierDialog.notify("Erro", "Falha ao realizar a operação!", NotificationType.WARN);
				}
			}
		});
		
		Publisher.addHandler( new EventHandler<SessaoConfEvent>(SessaoConfEvent.class){

			@Override
			public void runEvent(SessaoConfEvent e) {
				sessaoCaixa = sessaoManager.find("aberto", true);
				if (sessaoCaixa!= null && sessaoCaixa.size()>0){
					// The summary covers operations from the open session's opening time up to the
					// moment of the event.
					Calendar dataInicial = sessaoCaixa.get(0).getDataAbertura();
					List<Operacion> operaciones = new ArrayList<Operacion>();
					operaciones.addAll(getOperacionPorData(dataInicial, Calendar.getInstance()));
					// Loads the sangria/suprimento actions recorded against the same session, so
					// the dialog gets the operations, the session and its actions together.
					List<SessaoAccion> accions = SessaoAccionManager.getAccion(sessaoCaixa.get(0));
					SessaoConfDialog dialog = new SessaoConfDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), operaciones, sessaoCaixa.get(0), accions);
					dialog.open();
				}else{
					NotifierDialog.notify("Alerta", "Dia fiscal ainda nao foi aberto", NotificationType.WARN);
				}
			}
			
		});
	}
	
	/**
	 * Returns the operations of this sales point and node between the two dates whose ticket is INGRESADO, the state
	 * the concomitant sale leaves it in.
	 */
	protected List<? extends Operacion> getOperacionPorData(Calendar dataInicial, Calendar dataFinal) {
		List<? extends Operacion> operaciones = coreManager.getOperacionManager().find(EstadoValor.INGRESADO, localSession.getPuestoVenta(), dataInicial, dataFinal, localSession.getNodoSesion(), false);
	
		return operaciones;
		
	}

	public ISessaoManager getSessaoManager() {
		return sessaoManager;
	}

	public void setSessaoManager(ISessaoManager sessaoManager) {
		this.sessaoManager = sessaoManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ISessaoAccionManager getSessaoAccionManager() {
		return SessaoAccionManager;
	}

	public void setSessaoAccionManager(ISessaoAccionManager sessaoAccionManager) {
		SessaoAccionManager = sessaoAccionManager;
	}
	
	public void setCoreManager(ICoreManager coreManager){
		this.coreManager = coreManager;
	}
	
}
