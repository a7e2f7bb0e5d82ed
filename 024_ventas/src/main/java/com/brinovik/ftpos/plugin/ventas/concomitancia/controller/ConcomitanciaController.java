package com.brinovik.ftpos.plugin.ventas.concomitancia.controller;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.menufiscal.listener.CancelarPrevendaEvent;
import com.brinovik.ftpos.plugin.menufiscal.listener.ImprimirNotaManualEvent;
import com.brinovik.ftpos.plugin.menufiscal.listener.OpenConcomitanciaButtonEvent;
import com.brinovik.ftpos.plugin.tef.service.ITEFController;
import com.brinovik.ftpos.plugin.tef.util.EnumMensagemTEF;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AdicionarItemConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.CancelarItemConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.CancelarUltimaVendaEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.CancelarVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.CloseFormaPagoEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.ConfirmarPagamentoEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.ConfirmarVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesDescuentoConcomitanciaChange;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesFormaPagoConcomitanciaSelection;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesFormaPagoConcomitanciaSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesMontoPrincipalConcomitanciaChange;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesNombreConcomitanciaSelection;
import com.brinovik.ftpos.plugin.ventas.concomitancia.manager.VendaConcomitanteManager;
import com.brinovik.ftpos.plugin.ventas.concomitancia.service.IConcomitanciaController;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.FormaPagamentoDialog;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.VendaConcomitanteDialog;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.VendaItemGridRow;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.AbrirVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.pafecf.ArquivoAux;
import com.brinovik.ftpos.spool.impl.pafecf.Campanha;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;
import com.brinovik.ftpos.spool.manager.ISessaoManager;
import com.brinovik.ftpos.spool.model.ValorECF;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.ChequeTerceros;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFarmacia;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * Drives a concomitant sale. The cupom fiscal is opened on the ECF before the items, each item is
 * printed as it is added, and payment closes the cupom. Behaviour splits on the brasil parameter:
 * TEF, CCF and PAF-ECF records in Brasil, point-of-sale and COO codification otherwise.
 */
public class ConcomitanciaController extends AbstractController implements IConcomitanciaController {

	public static final String CONTEXTO_CONCOMITANCIA = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.Concomitante";
	private IContextActivation contextConcomitancia;
	private IContextActivation contextMenuFiscal;
	private IContextActivation contextSession;
	private transient Logger logger = Logger.getLogger(ConcomitanciaController.class);
	private static final long serialVersionUID = 1L;
	private OperacionModel model;
	private ISessaoManager sessaoManager;
	private FormasDePagamentoController formasDePagamentoController;
	private FormaPagamentoDialog formasdePago;
	private VendaConcomitanteDialog vendaDialog;
	private ITEFController tefController;
	private VendaConcomitanteManager vendaConcomitanteManager;
	private Operacion operacionNueva;
	private IECFController ecfController;
	private boolean brasil; // Verifica se está rodando no Brasil
	private boolean minasLegal; // Utilização da campanha Minas Legal do estado
															// de MG
	private boolean cupomManiaRJ; // Utilização da campanha Cupom Mania do
																// estado do RJ
	private boolean notaLegalDF; // Utilização da campanha Nota Fiscal Legal do
																// estado do DF
	private boolean paraibaLegal; // Utilização da campanha Paraíba Legal do estado
															// da Paraíba

	public ConcomitanciaController() {
		super(PerspectiveVentas.class);
	}

	public void init() {
		// Parameters are read once here, so later changes take effect only on the next init.
		this.brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();

		this.minasLegal = Parametro.getManagerInstance().getUsaMinasLegal();
		this.cupomManiaRJ = Parametro.getManagerInstance().getUsaCupomManiaRJ();
		this.notaLegalDF = Parametro.getManagerInstance().getUsaNotaLegalDF();
		this.paraibaLegal = Parametro.getManagerInstance().getUsaParaibaLegal();
		// This listener and the one registered at the end of init both react to the sales
		// perspective in Brasil, activating different contexts.
		loadPerspective();
		Publisher.addHandler(new EventHandler<AbrirVendaConcomitanteEvent>(
				AbrirVendaConcomitanteEvent.class) {
			@Override
			public void runEvent(AbrirVendaConcomitanteEvent evt) {

				// Drains pending UI events before the ECF is queried. readAndDispatch returns
				// false once the queue is empty.
				while (PlatformUI.getWorkbench().getDisplay()
						.readAndDispatch())
					Thread.yield();

				if (hasPermissionToOpen()) {

					if (brasil) {
						try {
							tefController.prepararOperacao();
						} catch (Exception e1) {
							logger.error(e1.getMessage(), e1);
						}
					}

					// The new operation must be in the model before abrirCupom, which reads its
					// comprobante. For a prevenda, the operation already in the model is kept and
					// its id is used below.
					if (!evt.isPrevenda()) {
						try {
							model.setOperacion(vendaConcomitanteManager
									.criarOperacaoVendaConcomitante());
						} catch (Exception e) {
							logger.error(
									"Erro ao tentar definir nova operação para concomitância - "
											+ e.getMessage(), e);
							evt.cancelar();
							resetarOperacao();
							return;
						}
					}

					if (abrirCupom()) {

						// For a prevenda, the stored operation is reloaded by id after the cupom
						// opens. It is then fully initialized and its items are printed on the
						// ECF.
						if (evt.isPrevenda()) {

							try {
								operacionNueva = vendaConcomitanteManager
										.carregarOperacao(model.getOperacion()
												.getId());
							} catch (Exception e) {
								e.printStackTrace();
								cancelarVenda();
								evt.cancelar();
								return;
							}
							vendaConcomitanteManager.getCoreManager()
									.getOperacionManager()
									.initializeAll(operacionNueva);
							model.setOperacion(operacionNueva);
							imprimirItensComprovante(model.getOperacion()
									.getComprobante());

						}

						abrirConcomitancia();

					} else {
						NotifierDialog
								.notify("Erro",
										"Erro ao abrir cupom, verifique a comunicação com ECF",
										NotificationType.ERROR);
					}

				} else {
					// In Brasil, hasPermissionToOpen has already shown the reasons. Outside
					// Brasil, the closed fiscal day message is shown here.
					if (!brasil) {
						MessageDialog.openConfirm(PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getShell(),
								MessagesManager.tra("@@cerrado"),
								MessagesManager.tra("@@diaFiscalCerrado"));
					}
					evt.cancelar();
				}
				// Resets in every path, including after the dialog has been opened.
				resetarOperacao();
			}
		});

		Publisher.addHandler(new EventHandler<AdicionarItemConcomitanteEvent>(
				AdicionarItemConcomitanteEvent.class) {
			@Override
			public void runEvent(AdicionarItemConcomitanteEvent e) {
				adicionarProduto(e);
			}
		});

		Publisher.addHandler(new EventHandler<CancelarPrevendaEvent>(
				CancelarPrevendaEvent.class) {
			@Override
			public void runEvent(CancelarPrevendaEvent e) {
				cancelarPrevendaPendente();
			}
		});
		Publisher
				.addHandler(new EventHandler<CancelarUltimaVendaEvent>(
						CancelarUltimaVendaEvent.class) {
					@Override
					public void runEvent(CancelarUltimaVendaEvent e) {
						cancelarVenda();
					}
				});
		// The fiscal menu's concomitant-sale command (AbrirConcomitanciaHandller) opens the sale as F2 does.
		Publisher.addHandler(new EventHandler<OpenConcomitanciaButtonEvent>(
				OpenConcomitanciaButtonEvent.class) {
			@Override
			public void runEvent(OpenConcomitanciaButtonEvent e) {
				Publisher.pushEvent(new AbrirVendaConcomitanteEvent(false));
			}
		});
		Publisher
				.addHandler(new EventHandler<ImprimirNotaManualEvent>(
						ImprimirNotaManualEvent.class) {
					@Override
					public void runEvent(ImprimirNotaManualEvent e) {
						imprimirCupomFiscalNotaManual();
					}
				});

		Publisher
				.addHandler(new EventHandler<CancelarItemConcomitanteEvent>(
						CancelarItemConcomitanteEvent.class) {
					@Override
					public void runEvent(CancelarItemConcomitanteEvent e) {
						// The event source must be a VendaItemGridRow. The grid is reloaded only
						// when the ECF cancelled the item.
						if (cancelarItem(((VendaItemGridRow) e.getSource())
								.getItemValor())) {
							vendaDialog.loadItems(vendaDialog.loadGridRows());
						}
					}
				});

		// Sección de event's de Forma de pago
		Publisher
				.addHandler(new EventHandler<TotalesFormaPagoConcomitanciaSelectionChanged>(
						TotalesFormaPagoConcomitanciaSelectionChanged.class) {
					@Override
					public void runEvent(
							TotalesFormaPagoConcomitanciaSelectionChanged e) {
						// A selection change with no row is ignored.
						if (e.getSource() != null) {
							formasDePagamentoController
									.eliminarOperacionValorInvalido(e
											.getSource());
						}
					}
				});

		Publisher.addHandler(new EventHandler<CloseFormaPagoEvent>(
				CloseFormaPagoEvent.class) {
			@Override
			public void runEvent(CloseFormaPagoEvent event) {
				fecharConcomitancia();
			}
		});

		Publisher
				.addHandler(new EventHandler<TotalesFormaPagoConcomitanciaSelection>(
						TotalesFormaPagoConcomitanciaSelection.class) {
					@Override
					public void runEvent(TotalesFormaPagoConcomitanciaSelection e) {
						formasDePagamentoController
								.selectFormaDePago(e
										.getSource());
					}
				});

		Publisher
				.addHandler(new EventHandler<TotalesNombreConcomitanciaSelection>(
						TotalesNombreConcomitanciaSelection.class) {
					@Override
					public void runEvent(TotalesNombreConcomitanciaSelection e) {
						formasDePagamentoController
								.openFormaDePagoSearchDialog(
										e.getSource(),
										null);
					}
				});

		Publisher
				.addHandler(new EventHandler<TotalesDescuentoConcomitanciaChange>(
						TotalesDescuentoConcomitanciaChange.class) {
					@Override
					public void runEvent(TotalesDescuentoConcomitanciaChange e) {
						formasDePagamentoController.recalcularFormaDePagoDefault();
					}
				});

		Publisher
				.addHandler(new EventHandler<TotalesMontoPrincipalConcomitanciaChange>(
						TotalesMontoPrincipalConcomitanciaChange.class) {
					@Override
					public void runEvent(TotalesMontoPrincipalConcomitanciaChange e) {
						formasDePagamentoController.recalcularFormaDePagoDefault();
					}
				});

		Publisher
				.addHandler(new EventHandler<CancelarVendaConcomitanteEvent>(
						CancelarVendaConcomitanteEvent.class) {
					@Override
					public void runEvent(CancelarVendaConcomitanteEvent e) {
						cancelarVenda();
					}
				});

		Publisher
				.addHandler(new EventHandler<ConfirmarVendaConcomitanteEvent>(
						ConfirmarVendaConcomitanteEvent.class) {
					@Override
					public void runEvent(ConfirmarVendaConcomitanteEvent e) {
						abrirFormasPagamento();
					}
				});

		Publisher
				.addHandler(new EventHandler<ConfirmarPagamentoEvent>(
						ConfirmarPagamentoEvent.class) {
					@Override
					public void runEvent(ConfirmarPagamentoEvent e) {
						// Efetua o pagamento e cancela as transações TEF pendentes em caso de falha
						e.setSucesso(efetuarPagamento());
						if (!e.isSucesso())
							try {
								tefController.cancelarTransacoesPendentes();
							} catch (Exception e1) {
								logger.error("Erro ao cancelar transações TEF");
							}
					}
				});
		PerspectiveSupport.getInstance().addPerspectiveListener(
				new PerspectiveAdapter() {
					@Override
					public void perspectiveActivated(IWorkbenchPage page,
							IPerspectiveDescriptor perspective) {

						IContextService contextService = PlatformUI
								.getWorkbench().getService(
										IContextService.class);

						if (brasil
								&& (perspective
										.getId()
										.equals("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas"))
								&& contextConcomitancia == null) {
							// kept, so that leaving ventas deactivates it (its F2 is another perspective's too)
							contextConcomitancia = contextService
									.activateContext(CONTEXTO_CONCOMITANCIA);
						}

					}
				}, "*");
	}

	/**
	 * Método para fechar o cumpo -- método utilizado em Concomitancia.
	 * 
	 * @return
	 */
	@Override
	public boolean fecharCupom() {

		boolean status = false;
		// idExtra is the codificacion set by abrirCupom, and it is passed to the ECF when closing.
		String idExtra = model.getOperacion().getComprobante()
				.getCodificacion();
		StringBuilder msgAdicional = new StringBuilder();
		Campanha campanha = Campanha.PADRAO;

		try {
			ECFFarmacia ecfFarmacia = ArquivoAux.getInstance()
					.getFarmacia();
			// Only the first enabled campaign is used, in the order Minas Legal, Cupom Mania, Nota
			// Legal, Paraíba Legal. With none enabled the cupom closes with Campanha.PADRAO.
			if (this.minasLegal) {
				campanha = Campanha.MINAS_LEGAL;
			} else if (this.cupomManiaRJ) {
				campanha = Campanha.CUPOM_MANIA;
			} else if (this.notaLegalDF) {
				campanha = Campanha.NOTA_LEGAL;
			} else if (this.paraibaLegal) {
				campanha = Campanha.PARAIBA_LEGAL;
				// Paraíba Legal message: state registration, today as ddMMyyyy, the COO padded to
				// six digits and the sale's amount in cents, joined by single spaces. A COO of
				// "1234" becomes "001234". A non-numeric COO throws NumberFormatException, which the
				// catch below turns into a false return before the cupom is closed.
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
				msgAdicional.append(ecfFarmacia.getInscricaoEstadual());
				msgAdicional.append(" " + sdf.format(new Date()));
				msgAdicional.append(" "
						+ String.format("%1$06d",
								Integer.parseInt(this.model.getComprobante()
										.getEmissorCupomFiscal().getCoo())));
				// The amount with two decimals, its separator removed: 980.5 appends " 98050".
				msgAdicional.append(" "
						+ this.model.getComprobante().getMontoPrincipal().setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString().replaceAll("\\,", "").replaceAll("\\.", ""));
				campanha.setMensagem(msgAdicional.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		try {
			// status stays false when closing throws. If reading the date throws after a
			// successful close, true is still returned.
			status = encerrarCupomFiscal(idExtra, campanha);
			this.model.getComprobante().setFechaEmision(
					ECFController.getControladorFiscal().obtenerFecha());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Método que encerra o cupom fiscal e exibe os erros caso necessário.
	 * 
	 * @param codigoPrevenda
	 * @param campanha
	 * @return boolean : Retorna se encerrou o cupom como sucesso ou não.
	 * @throws Exception
	 */
	private boolean encerrarCupomFiscal(String codigoPrevenda, Campanha campanha)
			throws Exception {
		boolean retorno = this.ecfController.encerrarCupomFiscal(
				codigoPrevenda, campanha);
		if (!retorno) {
			if (perguntar(this.tefController
					.getMensagemTEF(EnumMensagemTEF.ECF_OFFLINE))) {
				// Retries recursively for as long as the operator answers yes, with no retry
				// limit. false is returned only after the operator declines.
				retorno = encerrarCupomFiscal(codigoPrevenda, campanha);
			} else {
				OptionDialog.openInformation("Aviso",
						tefController
								.getMensagemTEF(EnumMensagemTEF.TRANSACAO_NAO_EFETUADA));
			}
		}
		return retorno;
	}

	@Override
	public boolean totalizarCupom(BigDecimal descontoGeral,
			BigDecimal descontoFormaPagamento) {
		// Both discounts are sent as one amount. For example, 5.00 general plus 2.50 payment-form
		// discount totalizes 7.50. A null argument throws NullPointerException.
		return ecfController.totalizarCupom(
				"D$",
				descontoGeral.add(descontoFormaPagamento));
	}

	public FormasDePagamentoController getFormasDePagamentoController() {
		return formasDePagamentoController;
	}

	public void setFormasDePagamentoController(
			FormasDePagamentoController formasDePagamentoController) {
		this.formasDePagamentoController = formasDePagamentoController;
	}

	public void setModel(OperacionModel model) {
		this.model = model;
	}

	public void setSessaoManager(ISessaoManager sessaoManager) {
		this.sessaoManager = sessaoManager;
	}

	@Override
	public void loadPerspective() {
		PerspectiveSupport.getInstance().addPerspectiveListener(
				new PerspectiveAdapter() {
					@Override
					public void perspectiveActivated(IWorkbenchPage page,
							IPerspectiveDescriptor perspective) {

						IContextService contextService = PlatformUI
								.getWorkbench().getService(
										IContextService.class);

						if (brasil
								&& (perspective
										.getId()
										.equals("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas"))) {
							if (contextMenuFiscal == null) {
								contextMenuFiscal = contextService
										.activateContext("com.brinovik.ftpos.plugin.menufiscal.PerspectiveMenuFiscal");
								contextSession = contextService
										.activateContext("com.brinovik.ftpos.plugin.menufiscal.PerspectiveSession");
							}
						} else if (contextMenuFiscal != null) {
							contextService.deactivateContext(contextMenuFiscal);
							contextService.deactivateContext(contextSession);
							contextMenuFiscal = null;
							contextSession = null;
						}
					}
				}, "*");
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean abrirConcomitancia() {

		vendaDialog = new VendaConcomitanteDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), model);
		vendaDialog.open();

		return true;
	}

	@Override
	public boolean adicionarItem(ItemValor itemValor) {

		// The item is printed on the ECF first and saved only when printing succeeds.
		if (ecfController.imprimirItemCupomFiscal(itemValor)) {
			try {
				vendaConcomitanteManager.salvarItemConcomitante(itemValor);
				ItemValor iv = null;
				// Mirrors the item into every other valor of the operation, using that valor's
				// item for the same product. The comprobante is skipped because itemValor already
				// belongs to it.
				for (OperacionValor ov : model.getOperacion()
						.getOperacionesValor()) {
					if (!ov.getValor().equals(model.getOperacion().getComprobante())) {
						iv = vendaConcomitanteManager.getItemValor(
								ov.getValor(), itemValor.getProducto());
						iv.setProducto(itemValor.getProducto());
						iv.setCantidad(itemValor.getCantidad());
						iv.setNumeroOcurrencia(itemValor.getNumeroOcurrencia());
						iv.setPrecio(itemValor.getPrecio());
						vendaConcomitanteManager.salvarItemConcomitante(iv);
					}
				}

				// adiciona o item na lista de itens da dialog
				vendaDialog.getItemsList().add(itemValor);
				vendaDialog.loadItems(vendaDialog.loadGridRows());

				return true;
			} catch (ValidationException e) {
				// A save failure cancels the printed item on the ECF, tells the operator and returns false.
				logger.error(e.getMessage(), e);
				ecfController.cancelarItemCupomFiscal(itemValor);
				NotifierDialog.notify("Erro", "Erro ao gravar o item: " + e.getMessage(),
						NotificationType.ERROR);
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean cancelarItem(ItemValor itemValor) {
		if (ecfController.cancelarItemCupomFiscal(itemValor)) {
			// Persistence failures are logged per item and do not change the result. The result is
			// true once the ECF has cancelled the item.
			for (OperacionValor ov : model.getOperacion().getOperacionesValor()) {
				// cancela apenas o primeiro item com a mesma ocorrência em cada valor
				for (Object item : ov.getValor().getAllItemsValor()) {
					ItemValor iv = (ItemValor) item;
					if (iv.getNumeroOcurrencia() == itemValor
							.getNumeroOcurrencia()) {
						iv.setEstadoItemValor(EstadoItemValor.CANCELADO);
						// out of the valor's items, as ventas removes one, into its cancelled ones: the sale's total
						// leaves it out, its PAF-ECF records list it cancelled
						ov.getValor().removeItemValor(iv, false);
						if (ov.getValor().getItemsValorAnulados() == null)
							ov.getValor().setItemsValorAnulados(new HashSet<ItemValor>());
						((Set<ItemValor>) ov.getValor().getItemsValorAnulados()).add(iv);
						try {
							vendaConcomitanteManager.salvarItemConcomitante(iv);
						} catch (ValidationException e) {
							logger.error(e.getMessage(), e);
						}
						break;
					}
				}
			}
			return true;
		}
		return false;

	}

	/**
	 * Método para obter último CCF
	 * 
	 * @return
	 */
	private String obterUltimoCCF() {
		return ecfController.getInformacaoECF().getCcf();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean cancelarVenda() {
		try {
			if (brasil) {
				// Obtém a última venda realizada ...
				String ccf = obterUltimoCCF();

				if (ecfController.cancelarCupomFiscal()) {
					Valor comprovante = model.getOperacion().getComprobante();
					// Remove da operação os valores que não possuem id
					removerValoresNulos();
					// The comprobante on screen is used only if its emitter carries the CCF read
					// above. Otherwise the sale is reloaded from the database by the PDV's ECF and
					// that CCF. comprovante must be non-null, and a present emitter must be a
					// ValorECF.
					if ((comprovante.getEmissorCupomFiscal() == null)
							|| ((comprovante != null)
									&& (ccf
											.equals(comprovante
													.getEmissorCupomFiscal()
													.getCcf())) == false)) {
						// carrega valor do banco de dados pelo CCF
						comprovante = vendaConcomitanteManager.obterComprovante(
										ECFController.getEcfPDV(), ccf);

						// caso não encontre o comprovante ou esteja Ignorado
						// não prossegue
						if ((comprovante == null)
								|| (comprovante.getEstado() != null)
								&& (EstadoValor.IGNORADO.equals(comprovante
										.getEstado().getId()))) {
							// A missing or IGNORADO comprobante ends here with false. The finally
							// block still resets the operation.
							return false;
						}
						vendaConcomitanteManager.inicializarValor(comprovante);

						// seta o valor do comprovante na operacao da tela
						operacionNueva = vendaConcomitanteManager.obterOperacao(
										comprovante,
										TipoOperacion.ID_VENTA_CON_TICKET_POS);
						model.setOperacion(operacionNueva);
						removerValoresNulos();
						// The reloaded valores are reopened as ABIERTO and saved before the
						// cancellation copy is made.
						EstadoValor evAbierto = vendaConcomitanteManager
								.getEstadoValor(EstadoValor.ABIERTO);
						for (OperacionValor ov : this.model.getOperacion()
								.getOperacionesValor()) {
							ov.getValor().setEstado(evAbierto);
							vendaConcomitanteManager.salvarValor(ov.getValor());
						}
					} else {
						// the cupom open on screen, never confirmed: the ECF cancels its items with it, so its
						// cancellation puts back in stock none of them, which never left it
						if (comprovante.getItemsValorAnulados() == null)
							comprovante.setItemsValorAnulados(new HashSet<ItemValor>());
						for (ItemValor iv : new ArrayList<ItemValor>(comprovante.getItemsValor()))
							comprovante.removeItemValor(iv, false);
					}
					// The cancellation is stored as a copy of the sale with type
					// ID_POS_CANCELAR_TICKET_CONCOMITANCIA, marked as anulacion and saved. It
					// replaces the sale in the model.
					Operacion operacionNew = vendaConcomitanteManager.copiarOperacao(
									model.getOperacion(),
									TipoOperacion.ID_POS_CANCELAR_TICKET_CONCOMITANCIA,
									comprovante);
					model.setOperacion(operacionNew);
					// removerValoresNulos follows each model.setOperacion, so valores without id
					// are dropped before saving.
					removerValoresNulos();
					model.getOperacion().setAnulacion(true);
					vendaConcomitanteManager.salvarOperacao(model.getOperacion());
					return true;
				} else {
					NotifierDialog.notify(MessagesManager.tra("@@mensaje"),
							MessagesManager.tra("@@errorCancelarCupon"),
							NotificationType.ERROR);
				}
			}
			// Outside Brasil and when the ECF refuses to cancel, the result is true. A missing or
			// ignored stored comprobante, or a logged exception, gives false.
			return true;
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			return false;
		} finally {
			// Runs on every exit, including the early return false.
			resetarOperacao();
		}
	}

	/***
	 * Remove das operações valor da operação atual aquelas cujo valor não
	 * possui id.
	 */

	private void removerValoresNulos() {
		List<OperacionValor> valores = new ArrayList<OperacionValor>(
				model.getOperacion().getOperacionesValor());
		// Iterates a copy so that removing from the live collection cannot disturb the loop.
		// Removal relies on OperacionValor equality.
		for (int i = valores.size() - 1; i >= 0; i--) {
			OperacionValor ov = valores.get(i);
			if (ov.getValor().getId() == null) {
				model.getOperacion().getOperacionesValor().remove(ov);
			}
		}
	}

	@Override
	public boolean abrirCupom() {
		if (ecfController.abrirCupomFiscal()) {
			Valor comprovante = model.getOperacion().getComprobante();
			try {
				((Factura) comprovante).setConcomitante(true);
				String codificacao = null;
				if (brasil) {
					ImpressoraECF infoECF = ECFController.getControladorFiscal()
							.getInformacaoECF();
					ValorECF valorECF = new ValorECF();
					valorECF.setValor(comprovante);
					valorECF.setEcf(ECFController.getEcfPDV());
					valorECF.setCcf(infoECF.getCcf());
					valorECF.setCoo(infoECF.getCoo());
					valorECF.setDataEmissao(infoECF
							.getDataUltimoDocumentoAberto());
					comprovante.setEmissorCupomFiscal(valorECF);
					codificacao = infoECF.getCcf();

					// In Brasil an existing codificacion is kept, and only a null or empty one is
					// replaced by the CCF. Outside Brasil it is always overwritten with point of
					// sale, "-" and the COO.
					if ((comprovante.getCodificacion() == null)
							|| ("".equals(comprovante.getCodificacion()))) {
						comprovante.setCodificacion(codificacao);
					}

				} else {

					String puntoVenta = ECFController.getControladorFiscal()
							.obtenerPuntoVenta();
					codificacao = puntoVenta
							+ "-"
							+ FiscalUtil.FormatNumber(ECFController.getControladorFiscal()
									.obterCOO(), "00000000");
					comprovante.setCodificacion(codificacao);

				}
				EstadoValor evAbierto = vendaConcomitanteManager
						.getEstadoValor(EstadoValor.ABIERTO);
				// Every valor of the operation is set to ABIERTO and saved. A ValidationException
				// returns false with the cupom already opened on the ECF.
				for (OperacionValor ov : this.model.getOperacion()
						.getOperacionesValor()) {
					ov.getValor().setEstado(evAbierto);
					vendaConcomitanteManager.salvarValor(ov.getValor());
				}
				
				return true;
			} catch (ValidationException e) {
				logger.error(e.getMessage(), e);
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean fecharConcomitancia() {

		// Closes only when a dialog has been created.
		if (vendaDialog != null) {
			vendaDialog.close();
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean abrirFormasPagamento() {
		vendaDialog.getItemsList().remove(0);
		formasdePago = new FormaPagamentoDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), model);
		// A new dialog is built on every call, so the controller receives it and the model before
		// any values are computed.
		formasDePagamentoController.setFormasdePago(formasdePago);
		formasDePagamentoController.setModel(model);
		
		formasDePagamentoController.calcularValoresConcepto();
		
		// create builds the widgets without showing them, so the default payment is computed on an
		// existing dialog before open displays it.
		formasdePago.create();

		formasDePagamentoController.recalcularFormaDePagoDefault();

		formasdePago.open();
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void adicionarProduto(AdicionarItemConcomitanteEvent e) {

		// The event source is the product code. An unknown code adds nothing.
		Producto produto = vendaConcomitanteManager.getProduto(e.getSource());
		if (produto != null) {
			ItemValor itemValor = vendaConcomitanteManager.getItemValor(model
					.getOperacion().getComprobante(), produto);
			itemValor.setProducto(produto);
			itemValor.setCantidad(BigDecimal.valueOf(e.getQuantidade()));
			// Occurrence numbers follow the dialog's item count: with 3 items listed, the new one
			// gets 4. cancelarItem matches items by this number.
			itemValor.setNumeroOcurrencia((short) (vendaDialog.getItemsList()
					.size() + 1));
			// The original too: the agreements' validation puts each item back at its original
			// price, and a card row is paid the items' total at that price.
			itemValor.setPrecioUnitarioYOriginal(produto.getNodoPorProductoPrecio()
					.getPrecioVenta());
			this.adicionarItem(itemValor);
		}
	}

	@Override
	public boolean hasPermissionToOpen() {
		 boolean isAutorizado = true;
		
		if (brasil) {

			// encerrarCCD runs before the ECF state is read.
			ecfController.encerrarCCD();
			
			// All blocking reasons are collected and shown together in one warning.
			StringBuilder mensagem = new StringBuilder();

			EstadoECF estado = new EstadoECF();
			ECFController.getControladorFiscal().consultarEstadoECF(estado);

			if (isAutorizado) {
				for (EstadoECF.Estado estadoVO : estado.getListaEstados()) {
					switch (estadoVO.getTipo()) {
					case RZ_ATUAL_EMITIDA:
						if (estadoVO.isAtivo()) {
							mensagem.append("Redução Z do movimento atual já emitida!\n");
							isAutorizado = false;
						}
						break;
					case RZ_DIA_ANTERIOR_PENDENTE:
						if (estadoVO.isAtivo()) {
							mensagem.append("Redução Z do movimento anterior pendente!\n");
							isAutorizado = false;
						}
						break;
					// An open document is cancelled through cancelarVenda, which also resets the
					// operation. An open document does not block opening.
					case ALGUM_DOCUMENTO_ABERTO:
						if (estadoVO.isAtivo()) {
							cancelarVenda();
						}
					default:
						break;
					}
				}
			}

			// A null or empty session list blocks opening.
			List<Sessao> sessaoCaixa = sessaoManager.getSessao();
			if ((sessaoCaixa == null) || (sessaoCaixa.isEmpty())) {
				mensagem.append("Sessão de caixa não iniciada!");
				isAutorizado = false;
			}

			if (!isAutorizado) {
				MessageDialog.openWarning(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), "Aviso",
						mensagem.toString());
				resetarOperacao();
			}
		} else {
			if (ECFController.getControladorFiscal().consultarStatus()) {
				isAutorizado = true;
			} else {
				isAutorizado = false;
				resetarOperacao();
			}
		}
		return isAutorizado;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean imprimirItensComprovante(Valor comprovante) {

		return ecfController.imprimirItensComprovante(comprovante,
				(Cliente) comprovante.getEntidadHeavy());
	}

	/**
	 * Método que efetua o pagamento conforme o meio de pagamento. Fecha o
	 * cumpom caso o pagamento seja efetuado com sucesso e grava os dados para
	 * pafecf.
	 * 
	 * @return
	 */
	@Override
	public boolean efetuarPagamento() {

		List<AbstractFormaDePago> formasPagamento = model.getOperacion()
				.getComprobante().getFormasDePago();

		BigDecimal totalCartao = BigDecimal.ZERO;
		List<CuotaTarjeta> listaCartoes = new ArrayList<CuotaTarjeta>();

		BigDecimal totalCheque = BigDecimal.ZERO;
		List<ChequeTerceros> listaCheques = new ArrayList<ChequeTerceros>();

		BigDecimal totalDinheiro = BigDecimal.ZERO;
		BigDecimal totalDesconto = BigDecimal.ZERO;
		BigDecimal totalSaque = BigDecimal.ZERO;

		// With no payment forms all totals stay zero. A zero discount is totalized, every payment
		// call succeeds trivially, and the cupom is closed.
		if (formasPagamento != null && !formasPagamento.isEmpty()) {
			for (AbstractFormaDePago formaPagamento : formasPagamento) {
				if (formaPagamento instanceof CuotaTarjeta) {
					// Each card installment is linked to the model's comprobante before being
					// handed to TEF.
					listaCartoes.add((CuotaTarjeta) formaPagamento);
					((CuotaTarjeta) formaPagamento).setComprobante(model
							.getComprobante());
					totalCartao = totalCartao.add(formaPagamento
							.getMontoPrincipal());
				} else if (formaPagamento instanceof ChequeTerceros) {
					listaCheques.add((ChequeTerceros) formaPagamento);
					totalCheque = totalCheque.add(formaPagamento
							.getMontoPrincipal());
				} else if (formaPagamento instanceof Billete) {
					totalDinheiro = totalDinheiro.add(formaPagamento.getMontoPrincipal());
				}

				totalDesconto = totalDesconto.add(formaPagamento
						.getDescuentoGeneral());
			}
		}

		try {

			// Valida se terminou o pagamento TEF
			if (totalCartao.compareTo(BigDecimal.ZERO) > 0) {
				if (!tefController.realizarPagamentoCartao(listaCartoes)) {
					tefController.cancelarTransacoesPendentes();
					return false;
				}
				// Detecta o valor de saque elo cartao
				for (CuotaTarjeta cartao : listaCartoes) {
					if (cartao.getValorSaque() != null) {
						totalSaque = totalSaque.add(cartao.getValorSaque());
					}
				}
				// The card total sent to the ECF includes cash withdrawal amounts. For example,
				// 50.00 in card installments plus a 20.00 withdrawal sends 70.00.
				totalCartao = totalCartao.add(totalSaque);
			}
		} catch (Exception ex) {
			// A TEF exception is logged, pending card transactions are cancelled and the payment
			// fails, so nothing is sent to the ECF.
			logger.error(ex.getMessage(), ex);
			try {
				tefController.cancelarTransacoesPendentes();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			return false;
		}

		// Discounts are totalized before any payment is sent, and the result of this call is not
		// checked.
		ecfController.totalizarCupom("D$", totalDesconto);

		// && short-circuits in the order cash, cheque, card. If cash fails, cheque and card are
		// never sent to the ECF.
		boolean enviouFormasPagamento = efetuarPagamento(
				FormaPagamento.DINHEIRO, totalDinheiro)
				&& efetuarPagamento(FormaPagamento.CHEQUE, totalCheque)
				&& efetuarPagamento(FormaPagamento.CARTAO, totalCartao);

		if (!enviouFormasPagamento) {
			try {
				tefController.cancelarTransacoesPendentes();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			cancelarVenda();
			// fecharDialogConcomitante always returns true, so this path reports success to the
			// ConfirmarPagamentoEvent handler.
			return fecharDialogConcomitante();

		}

		boolean sucessoFecharCupom = fecharCupom();

		if (sucessoFecharCupom) {
			try {
				// PAF-ECF records are generated only after the cupom closed, and the sale is saved
				// once they are kept. Records or a sale not kept fail the sale as a cupom that did
				// not close: TEF is not confirmed, the cupom is cancelled and the operator is told.
				sucessoFecharCupom = ecfController.gerarRegistrosPafEcfR04ER05(model.getComprobante())
						&& ecfController.gerarRegistrosPafEcfR07(model.getOperacionAdapter().getOperacionesValorAdapter() ,model.getComprobante());
				if (sucessoFecharCupom)
					vendaConcomitanteManager.salvarOperacao(model.getOperacion());
			} catch (Exception e) {
				e.printStackTrace();
				sucessoFecharCupom = false;
			}

			// TEF is finalized only when a card was used. It receives whether the sale was kept:
			// its transactions are confirmed with it, else cancelled.
			if (!listaCartoes.isEmpty() && totalCartao.compareTo(BigDecimal.ZERO) > 0) {
				try {
					if (!tefController.finalizarTransacoesTEF(sucessoFecharCupom)) {
						return false;
					}
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}
			}
			if (!sucessoFecharCupom) {
				cancelarVenda();
				OptionDialog.openError("Erro", "Erro ao gravar a venda");
			}
		} else {
			cancelarVenda();
		}

		return fecharDialogConcomitante();

	}

	/**
	 * Fecha a dialog da concomitancia
	 * 
	 * @return
	 */
	private boolean fecharDialogConcomitante() {
		resetarOperacao();
		if (vendaDialog != null) {
			vendaDialog.close();
		}
		return true;
	}

	/**
	 * Dialog para confirmar efetudao do pagamento com erros.
	 * 
	 * @return
	 */
	private boolean perguntar (String mensagem) {
		// Button 0 is "SIM" and is the default. Any other result, including closing the dialog,
		// counts as no.
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageDialog dialog = new MessageDialog(activeShell, 
				MessagesManager.tra("@@mensaje"), null, mensagem, MessageDialog.QUESTION, 
				new String[] { "SIM", "NÃO" }, 0);
		int result = dialog.open();
		if(result == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Encaminha pagamento para ECF para fechar cupom e imprimir protoco TEF
	 * 
	 * @param formaPagamento Meio de pagamento
	 * @param total Total em valor daquele meio
	 * @return Se o pagamento foi enviado ao ECF
	 */
	private boolean efetuarPagamento(FormaPagamento formaPagamento,
			BigDecimal total) {

		boolean retorno = false;
		
		// A zero or negative total sends nothing to the ECF and counts as success, so an unused
		// payment kind never stops the chain in efetuarPagamento().
		if (total.compareTo(BigDecimal.ZERO) > 0) {
			retorno = ecfController.efetuarPagamento(formaPagamento, total);
			if(!retorno) {
				if(perguntar(this.tefController
					.getMensagemTEF(EnumMensagemTEF.ECF_OFFLINE))) {
					// Same retry rule as encerrarCupomFiscal: it repeats while the operator
					// answers yes, with no limit.
					retorno = efetuarPagamento(formaPagamento, total);
				} else {
					OptionDialog.openInformation("Aviso", tefController
						.getMensagemTEF(EnumMensagemTEF.TRANSACAO_NAO_EFETUADA));
				}
			}			
		} else {
			retorno = true;
		}

		return retorno;
	}

	/**
	 * Cancela as Pré-Vendas pendentes.
	 * 
	 * @return sempre true
	 */
	public boolean cancelarPrevendaPendente() {

		List<OperacionValor> prevendas = vendaConcomitanteManager.listarPrevendasPendentes();
		if ((prevendas != null) && (!prevendas.isEmpty())) {

			List<Valor> valoresCancelados = new ArrayList<Valor>();
			for (OperacionValor prevenda : prevendas) {
				// Several rows can point to the same valor, and each valor is cancelled once. A
				// valor is recorded only after a successful cancel, so a later row of the same
				// valor retries a failed one.
				if (!valoresCancelados.contains(prevenda.getValor())) {
					vendaConcomitanteManager.inicializarOperacao(prevenda
							.getOperacion());
					try {
						cancelarPrevenda(prevenda);
						valoresCancelados.add(prevenda.getValor());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Always true, whether or not anything was cancelled.
			return true;
		}

		return true;

	}

	/**
	 * Este método realiza a imprimição da Nota Manual ainda pendente
	 * 
	 * @return sempre true
	 */
	public boolean imprimirCupomFiscalNotaManual() {

		List<OperacionValor> listaNotaManual = vendaConcomitanteManager.listarNotaManual();
		if ((listaNotaManual != null) && (!listaNotaManual.isEmpty())) {

			List<Valor> valoresImpressos = new ArrayList<Valor>();
			for (OperacionValor notaManual : listaNotaManual) {
				// Same once-per-valor rule as cancelarPrevendaPendente.
				if (!valoresImpressos.contains(notaManual.getValor())) {
					vendaConcomitanteManager.inicializarOperacao(notaManual.getOperacion());
					try {
						imprimirNotaManual(notaManual);
						valoresImpressos.add(notaManual.getValor());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return true;
		}

		return true;

	}

	/**
	 * Cria a operação de acordo com o valor, abre o cupom fiscal, registra os
	 * itens da prevenda e cancela a venda.
	 * 
	 * @param ov
	 *            ; operação valor da prevenda a cancelar
	 * @return
	 * @throws Exception
	 */
	private boolean cancelarPrevenda(OperacionValor ov) throws Exception {

		// Verifca se possui permissão para abrir. Caso não possui não cria
		// operação
		if (hasPermissionToOpen()) {
			// Cria nova opeação
			operacionNueva = vendaConcomitanteManager.obterOperacao(
							ov.getOperacion(),
							TipoOperacion.ID_VENTA_CON_TICKET_POS);
			// cria modelo operação concomitancia
			model.setOperacion(operacionNueva);

			// Abre CF
			if (abrirCupom()) {
				// registro dos imtens de venda
				imprimirItensComprovante(model.getOperacion().getComprobante());

				// Cancelar venda
				cancelarVenda();
			}
		}

		return true;
	}

	/**
	 * Cria a operação de acordo com o valor, abre o cupom fiscal, registra os
	 * itens, efetua o pagamento e encerra o cupom fiscal.
	 * 
	 * @param ov
	 *            ; operação valor da nota manual a imprimir
	 * @return
	 * @throws Exception
	 */
	private boolean imprimirNotaManual(OperacionValor ov) throws Exception {

		// Verifca se possui permissão para abrir. Caso não possui não cria
		// operação
		if (hasPermissionToOpen()) {

			// Cria nova opeação
			operacionNueva = vendaConcomitanteManager.obterOperacao(
							ov.getOperacion(),
							TipoOperacion.ID_IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL);
			// cria modelo operação concomitancia
			model.setOperacion(operacionNueva);

			// efetuarPagamento also closes the cupom. Its result is ignored, and this method
			// returns true.
			if (abrirCupom()) {

				// registro dos imtens de venda
				imprimirItensComprovante(model.getOperacion().getComprobante());

				// efetuar pagamento
				efetuarPagamento();
			}
		}

		return true;
	}

	public IECFController getEcfController() {
		return ecfController;
	}

	public void setEcfController(IECFController ecfController) {
		this.ecfController = ecfController;
	}

	public ITEFController getTefController() {
		return tefController;
	}

	public void setTefController(ITEFController tefController) {
		this.tefController = tefController;
	}

	public VendaConcomitanteManager getVendaConcomitanteManager() {
		return vendaConcomitanteManager;
	}

	public void setVendaConcomitanteManager(
			VendaConcomitanteManager vendaConcomitanteManager) {
		this.vendaConcomitanteManager = vendaConcomitanteManager;
	}

	private void resetarOperacao() {
		Publisher.pushEvent(new OperacionReset(true) {

			@Override
			public boolean runSync() {
				return true;
			}
		});
	}

	public void onPerspectiveActivated() {
		// startsWith checks whether the current perspective id is a prefix of the context id.
		// "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas" matches because the context id is that
		// id plus ".Concomitante".
		if (brasil
				&& (CONTEXTO_CONCOMITANCIA
						.startsWith(getCurrentPerspective().getId()))
				&& contextConcomitancia == null) {
			// The activation handle is kept so onPerspectiveDeactivated can undo exactly this
			// activation.
			contextConcomitancia = getContextService().activateContext(
					CONTEXTO_CONCOMITANCIA);
		}
	}

	@Override
	protected void onPerspectiveDeactivated() {
		deactivateContext();
		if (contextConcomitancia != null) {
			getContextService().deactivateContext(contextConcomitancia);
			// Cleared so that a repeated deactivation does nothing.
			contextConcomitancia = null;
		}
	}

}
