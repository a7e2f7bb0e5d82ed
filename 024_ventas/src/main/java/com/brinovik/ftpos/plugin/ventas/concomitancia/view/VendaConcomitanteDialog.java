package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.listener.TextFieldListener;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AdicionarItemConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.CancelarItemConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.CancelarVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.ConfirmarVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class VendaConcomitanteDialog extends AbstractFTPosDialog {
	
	protected String textUser;
	
	private Operacion operacion;
	private final OperacionModel model;
	
	public ArrayList<ItemValor> itemsList;
	
	private BigDecimal valor = BigDecimal.ZERO;
	
	/**
	 * Read once when the class loads. It decides whether delete keeps or removes the row, whether
	 * the extra key and focus listeners are added, and whether the window goes full screen.
	 */
	private static final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil(); 
	
	/* Mínimo de caracteres */
	protected int minChars = 3;

	/* Dimensões da janela */
	final int alturaJanela;
	final int larguraJanela;

	/* ---- Componentes ---- */
	
	/* Grupo do logotipo */
	private Group logoGroup;
	
	/* Label do nome da empresa */
	private CLabel empresaCLabel;
	
	/* Label para retornar ao início da venda */
	private CLabel homeLabel;
	
	/* Grupo da área de visualização de um item */
	private Group detalhesItemGroup;
	
	/* Descrição do item selecionado na grade */
	private CLabel descricaoItemLabel;
	
	/* Campo para digitação de um barcode ou descrição para busca */
	private Text item;
	
	private Label quantidadeItemLabel;
	
	private Text quantidadeItem;
	
	/* Rótulo do valor unitário do item selecionado na grade */
	private Label valorUnitarioLabel;
	
	/* Descrição numérica do valor unitário do item selecionado */
	private CLabel valorUnitarioCLabel;
	
	/* Rótulo do valor total do item selecionado na grade */
	private Label valorTotalItemLabel;
	
	/* Descrição numérica do valor total do item selecionado */
	private CLabel valorTotalItemCLabel;
	
	/* Grupo da imagem do item selecionado na grade */
	private Group fotoItemGroup;
	
	/* Imagem do item selecionado na grade */
	private CLabel fotoItem;
	
	/* Grupo da grade de itens da venda */
	private Group listagemProdutoGroup;
	
	/* Grade de itens da venda */
	private GridAnnotatedBuilder<VendaItemGridRow> gridItems;
	
	/* Grupo da área de descrição do total da venda */
	private Group totalVendaGroup;
	
	/* Rótulo do total da venda */
	private Label totalVendaLabel;
	
	/* Descrição numérica do total da venda */
	private Label descricaoTotalVendaLabel;

	/* ---- Dados para manter constantes ---- */
	
	/* Tamanho horizontal da janela em relação ao GridLayout da janela */
	final int tamanhoHorizontal;

	/* Proporção horizontal da grade em relação ao GridLayout da janela */
	final float porcentagemH;
	
	/* Proporção vertical da grade em relação à altura da janela */
	final float porcentagemV;
	
	/* Tamanho horizontal do lado direito da janela em relação ao GridLayout da janela */
	final int tamanhoHorizontalDireito;
	
	/* Tamanho horizontal do lado esquerdo da janela em relação ao GridLayout da janela */
	final int tamanhoHorizontalEsquerdo;
	
	/* Altura padrão de um componente "comum" da janela */
	final int alturaComponente;
	
	/* Altura padrão de um componente que armazena um conjunto de letras/dígitos (e.g., uma descrição) */
	final int alturaDescricao;
	
	/* Cor de fundo dos componentes que exibem descrições e valores */
	Color corFundo;
	
	/* Nome padrão das fontes da janela */
	final String fontName;
	
	/* Fonte para rótulos */
	final Font fonteRotulo;
	
	/* Fonte para valores */
	final Font fonteValor;
	
	/* Fonte para descrições */
	final Font fonteDescricao;
	
	/* Fonte do label que exibe o total da venda */
	final Font fonteTotalVenda; 
	

	public VendaConcomitanteDialog(Shell parentShell, OperacionModel model) 
	{        
		super(parentShell);
		
		setForceMaximizedWindow(true);
		setShellStyle(SWT.SYSTEM_MODAL);
		
		this.model = model;
		this.operacion = model.getOperacion();
		itemsList = new ArrayList<ItemValor>();
		// A new list holding the comprobante's items at construction time. Later changes to the
		// comprobante are not seen unless setItemsList replaces this list.
		itemsList.addAll(operacion.getComprobante().getAllItemsValor());		
		
		/* ---- Definindo o "layout" da janela ---- */ 		
		tamanhoHorizontal 			= 5;
		porcentagemH 				= (float) 0.7;				/* 70% */
		porcentagemV 				= (float) 0.8;				/* 80% */
		// With 5 columns and 0.7, (int) 3.5 gives 3 columns for the grid and total on the right,
		// leaving 2 for the item details on the left.
		tamanhoHorizontalDireito 	= (int)(tamanhoHorizontal 	* porcentagemH);
		tamanhoHorizontalEsquerdo 	= tamanhoHorizontal 		- tamanhoHorizontalDireito;
		
		alturaJanela 	= parentShell.getBounds().height;
		larguraJanela 	= parentShell.getBounds().width;
		
		// Heights follow the parent shell. For a 1000 px high shell this gives 70 px for a field
		// and 110 px for a description area.
		alturaComponente = (int)(alturaJanela * 0.07);
		alturaDescricao = (int)(alturaJanela * 0.11);
 
		/* ---- Definições de fonte ---- */
		fontName = "Times";
		corFundo = GUIHelper.COLOR_WHITE;
		// Font sizes also scale with the shell height. At 1000 px they are 30 for labels, 40 for
		// values and descriptions, and 80 for the sale total.
		fonteRotulo = new Font(parentShell.getDisplay(), fontName, (int)(alturaJanela * 0.03), SWT.NORMAL);
		fonteValor = new Font(parentShell.getDisplay(), fontName, (int)(alturaJanela * 0.04), SWT.NORMAL);
		fonteDescricao = new Font(parentShell.getDisplay(), fontName, (int)(alturaJanela * 0.04), SWT.NORMAL);
		fonteTotalVenda = new Font(parentShell.getDisplay(), fontName, (int)(alturaJanela * 0.08), SWT.NORMAL);
	}

	protected void createDialogAreaControls(Composite composite) 
	{
		getShell().setText(MessagesManager.tra("@@Venta"));
		
		composite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				fonteRotulo.dispose();
				fonteValor.dispose();
				fonteDescricao.dispose();
				fonteTotalVenda.dispose();
			}
		});
		
		/* ---- O compositeInput será a janela inteira. ---- */
		
		/* ---- Criando o grupo da área de visualização de um item ---- */
		detalhesItemGroup = new Group(composite, SWT.NONE);
		detalhesItemGroup.setLayout(new GridLayout(2, true));
		
		final GridData detalhesItemGroupGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spanning 2 rows lets the left detail panel sit beside both the item grid and the sale
		// total, which are stacked on the right.
		detalhesItemGroupGD.verticalSpan = 2;
		detalhesItemGroupGD.verticalAlignment = SWT.FILL;
		detalhesItemGroupGD.horizontalSpan = tamanhoHorizontalEsquerdo;
		detalhesItemGroup.setLayoutData(detalhesItemGroupGD);
				
		/* ---- Criando a área de descrição de um item. ---- */
		final GridData descricaoItemGroupGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		descricaoItemGroupGD.horizontalSpan = 2;
		descricaoItemGroupGD.minimumHeight = alturaDescricao;
		descricaoItemGroupGD.heightHint = alturaDescricao;
		
		Group descricaoItemGroup = new Group(detalhesItemGroup, SWT.SHADOW_ETCHED_OUT);
		descricaoItemGroup.setLayout(new GridLayout(1, true));
		descricaoItemGroup.setLayoutData(descricaoItemGroupGD);
		descricaoItemGroup.setBackground(corFundo);
		
		final GridData descricaoItemLabelGD = new GridData();
		descricaoItemLabelGD.minimumHeight = alturaDescricao;
		descricaoItemLabelGD.heightHint = alturaDescricao;
		descricaoItemLabel = new CLabel(descricaoItemGroup, SWT.NONE);
		descricaoItemLabel.setLayoutData(descricaoItemLabelGD);
		descricaoItemLabel.setFont(fonteDescricao);
		descricaoItemLabel.setBackground(corFundo);
		
		/* ---- Adicionando o campo para digitar um código de barras ou descrição. */
		final GridData itemGD = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		itemGD.horizontalSpan = 2;
		itemGD.minimumHeight = alturaComponente;
		itemGD.heightHint = alturaComponente;
		item = new Text(detalhesItemGroup, SWT.BORDER);
		item.setLayoutData(itemGD);
		item.setBackground(corFundo);
		item.setFont(fonteValor);
		
		/* ---- Adicionando o rótulo da quantidade do item selecionado ---- */
		final GridData quantidadeItemLabelGD = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		quantidadeItemLabel = new Label(detalhesItemGroup, 0);
		quantidadeItemLabel.setLayoutData(quantidadeItemLabelGD);
		quantidadeItemLabel.setFont(fonteRotulo);		
		quantidadeItemLabel.setText(String.format("%s:", MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Operacion.cantidad")));		
		
		/* ---- Adicionando a quantidade selecionada ---- */
		final GridData quantidadeItemGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		quantidadeItemGD.minimumHeight = alturaComponente;
		quantidadeItemGD.heightHint = alturaComponente;
		quantidadeItemGD.verticalAlignment = SWT.CENTER;
		quantidadeItem = new Text(detalhesItemGroup, SWT.BORDER);
		quantidadeItem.setLayoutData(quantidadeItemGD);
		quantidadeItem.setText("1");
		quantidadeItem.setBackground(corFundo);
		quantidadeItem.setFont(fonteValor);
		
		TextFieldListener somenteNumero = new TextFieldListener("#####", "", true);
		quantidadeItem.addVerifyListener(somenteNumero);
		quantidadeItem.addFocusListener(somenteNumero);
		
		/* ---- Adicionando o rótulo do valor unitário do item selecionado. ---- */
		final GridData valorUnitarioLabelGD = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		valorUnitarioLabel = new Label(detalhesItemGroup, 0);
		valorUnitarioLabel.setLayoutData(valorUnitarioLabelGD);
		valorUnitarioLabel.setFont(fonteRotulo);
		valorUnitarioLabel.setText(String.format("%s:", MessagesManager.tra("@@preciounitario")));

		/* ---- Adicionar a descrição do valor unitário do item selecionado ---- */
		final GridData valorUnitarioGroupGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		valorUnitarioGroupGD.minimumHeight = alturaComponente;
		valorUnitarioGroupGD.heightHint = alturaComponente;		
		
		Group valorUnitarioGroup = new Group(detalhesItemGroup, SWT.SHADOW_ETCHED_OUT);
		valorUnitarioGroup.setLayout(new GridLayout(1, true));
		valorUnitarioGroup.setLayoutData(valorUnitarioGroupGD);
		valorUnitarioGroup.setBackground(corFundo);		
		
		final GridData descricaoValorUnitarioLabelGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		descricaoValorUnitarioLabelGD.horizontalAlignment = SWT.CENTER;
		descricaoValorUnitarioLabelGD.verticalAlignment = SWT.CENTER;
		valorUnitarioCLabel = new CLabel(valorUnitarioGroup, SWT.NONE);
		valorUnitarioCLabel.setLayoutData(descricaoValorUnitarioLabelGD);
		valorUnitarioCLabel.setFont(fonteValor);
		valorUnitarioCLabel.setBackground(corFundo);
		
		/* ---- Adicionando o rótulo do valor total do item selecionado. ---- */
		final GridData valorTotalItemLabelGD = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		valorTotalItemLabel = new Label(detalhesItemGroup, 0);
		valorTotalItemLabel.setLayoutData(valorTotalItemLabelGD);
		valorTotalItemLabel.setFont(fonteRotulo);
		valorTotalItemLabel.setText(String.format("%s:", MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.totales.total")));
		
		/* ---- Adicionar a descrição do valor total do item selecionado. */
		final GridData valorTotalItemGroupGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		valorTotalItemGroupGD.minimumHeight = alturaComponente;
		valorTotalItemGroupGD.heightHint = alturaComponente;
			
		Group valorTotalItemGroup = new Group(detalhesItemGroup, SWT.SHADOW_ETCHED_OUT);
		valorTotalItemGroup.setLayout(new GridLayout(1, true));
		valorTotalItemGroup.setLayoutData(valorTotalItemGroupGD);
		valorTotalItemGroup.setBackground(corFundo);
				
		final GridData descricaoValorTotalItemLabelGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		descricaoValorTotalItemLabelGD.horizontalAlignment = SWT.CENTER;
		descricaoValorTotalItemLabelGD.verticalAlignment = SWT.CENTER;
		valorTotalItemCLabel = new CLabel(valorTotalItemGroup, SWT.NONE);
		valorTotalItemCLabel.setLayoutData(descricaoValorTotalItemLabelGD);
		valorTotalItemCLabel.setFont(fonteValor);
		valorTotalItemCLabel.setBackground(corFundo);
		
		/* ---- Adicionando a imagem do item selecionado na grade de itens. ---- */
		final GridData fotoItemGroupGD = new GridData(SWT.RIGHT, SWT.FILL, false, true);
		fotoItemGroupGD.horizontalSpan = 2;
		fotoItemGroup = new Group(detalhesItemGroup, SWT.SHADOW_NONE);
		fotoItemGroup.setLayoutData(fotoItemGroupGD);
		fotoItemGroup.setLayout(new GridLayout(2, false));
		
		GridData fotoItemGD = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		fotoItemGD.horizontalAlignment = SWT.RIGHT;
		fotoItemGD.verticalAlignment = SWT.CENTER;
		fotoItem = new CLabel(fotoItemGroup, SWT.NONE);
		fotoItem.setLayoutData(fotoItemGD);
		
		/* ---- Criando o grupo da grade de itens da venda. ---- */
		final GridData listagemProdutoGroupGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		listagemProdutoGroupGD.horizontalSpan = tamanhoHorizontalDireito;
		
		listagemProdutoGroup = new Group(composite, SWT.SHADOW_NONE);
		listagemProdutoGroup.setLayoutData(listagemProdutoGroupGD);
		listagemProdutoGroup.setText("");
		listagemProdutoGroup.setLayout(new GridLayout(1, false));		
		
		/* ---- Adicionando a grade de itens da venda. ---- */
		gridItems = new GridAnnotatedBuilder<VendaItemGridRow>(listagemProdutoGroup, VendaItemGridRow.class);	
		gridItems.build();
		gridItems.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		/* ---- Criando o grupo da área de descrição do total da venda. ---- */
		final GridData totalVendaGroupGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		totalVendaGroupGD.horizontalSpan = tamanhoHorizontalDireito;
		totalVendaGroup = new Group(composite, SWT.SHADOW_NONE);
		totalVendaGroup.setLayoutData(totalVendaGroupGD);
		totalVendaGroup.setText("");
		totalVendaGroup.setLayout(new GridLayout(3, false));
				
		/* ---- Adicionando o rótulo do "Total da venda" ---- */
		final GridData totalVendaLabelGD = new GridData();
		totalVendaLabelGD.horizontalAlignment = SWT.LEFT;
		totalVendaLabelGD.verticalAlignment = SWT.TOP;
		totalVendaLabel = new Label(totalVendaGroup, 0);
		totalVendaLabel.setLayoutData(totalVendaLabelGD);
		totalVendaLabel.setFont(fonteRotulo);				
		totalVendaLabel.setText(String.format("%s:", MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.totales.totalvenda")));

		/* ---- Adicionando a descrição do "Total da venda" ---- */
		final GridData descricaoTotalVendaGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		descricaoTotalVendaGD.horizontalSpan = 2;
		// The total value spans 2 of the 3 columns and 6 rows. That leaves column 0 empty in rows
		// 1 to 5, which is why exactly five filler labels follow.
		descricaoTotalVendaGD.verticalSpan = 6;
		descricaoTotalVendaGD.minimumHeight = alturaComponente;
		descricaoTotalVendaGD.heightHint = alturaComponente;					
		
		Group descricaoTotalVendaGroup = new Group(totalVendaGroup, SWT.SHADOW_ETCHED_OUT);
		descricaoTotalVendaGroup.setLayout(new GridLayout(1, true));
		descricaoTotalVendaGroup.setLayoutData(descricaoTotalVendaGD);
		descricaoTotalVendaGroup.setBackground(corFundo);
				
		final GridData descricaoTotalVendaLabelGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		descricaoTotalVendaLabelGD.horizontalAlignment = SWT.CENTER;
		descricaoTotalVendaLabelGD.verticalAlignment = SWT.CENTER;
		descricaoTotalVendaLabel = new Label(descricaoTotalVendaGroup, SWT.NONE);
		descricaoTotalVendaLabel.setLayoutData(descricaoTotalVendaLabelGD);
		descricaoTotalVendaLabel.setFont(fonteTotalVenda);
		descricaoTotalVendaLabel.setBackground(corFundo);
		
		/* Labels vazios para completar as células do layout do grupo do total. */
		new Label(totalVendaGroup, SWT.NONE);
		new Label(totalVendaGroup, SWT.NONE);
		new Label(totalVendaGroup, SWT.NONE);
		new Label(totalVendaGroup, SWT.NONE);
		new Label(totalVendaGroup, SWT.NONE);
		
		/* ---- Atualizando o layout da janela ---- */
		GridLayout layout = new GridLayout(tamanhoHorizontal, true);
		composite.setLayout(layout);
		
		/* ---- Configurando os listeners ---- */		
		// The item's value labels hold the buttons' keys, so Tab would stop on them for good: in
		// the item's panel only the two fields take it, and Tab goes on to the items' grid.
		detalhesItemGroup.setTabList(new Control[] { item, quantidadeItem });
		addKeyListenerRecursive(dialogArea, getFocusListern());
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// An event already marked as handled is skipped. Clearing doit marks this Enter as
				// consumed, so one press opens one search.
				if(!e.doit) return;
				e.doit = false;
				logger.trace("Presionó ENTER en campo de búsqueda de producto — abrió búsqueda de ítem");
				fireOpenDialogBox(e);
			}
		});
		
		FocusListener focusLostListener = getFocusListener();

		if(brasil)
		{
			gridItems.addKeyListener(getFocusListern());
			// Only in this mode do the grid and both text fields get the shortcut key listener
			// directly, and the search field gets the focus-lost listener.
			item.addFocusListener(focusLostListener);
			quantidadeItem.addKeyListener(getFocusListern());
			item.addKeyListener(getFocusListern());
		}
		
		GridCellSelectionEventListener<VendaItemGridRow> listener = new GridCellSelectionEventListener<VendaItemGridRow>() {
			@Override
			public void selection(GridCellSelectionEvent<VendaItemGridRow> event) {
				carregaDadosProduto(composite, event.getRow());
			}
		};
		
		gridItems.addGridCellSelectionEventListener(listener);
		
		// sem itens na grade, os valores permanecem zerados
		if (gridItems.getRows() == null || gridItems.getRows().isEmpty()){
			setDefaultValues();
		}
		
	}
	
	public void loadItems(List<VendaItemGridRow> rows) {
		gridItems.setGridRows(rows);
		if(rows != null && rows.size() > 0)
		{
			// The last row is taken as the most recently added item. It is selected and shown in
			// the detail panel. A null or empty list only resets the photo.
			VendaItemGridRow row = rows.get(rows.size() - 1); //último item inserido
			gridItems.selectRow(row);
			carregaDadosProduto(getShell(), row);
		}else
			mostrarFoto(null);
		gridItems.refresh();
	}
	
	/**
	 * Rebuilds the rows and recomputes valor from scratch. Only items whose state is null or
	 * NORMAL are summed, so cancelled items stay visible but add nothing. Example: 10.00 x 2 plus
	 * a cancelled 5.00 x 1 gives valor 20.00.
	 */
	public List<VendaItemGridRow> loadGridRows() {
	
		List<VendaItemGridRow> rows = new ArrayList<VendaItemGridRow>(itemsList.size());
	
		valor = BigDecimal.ZERO;
		for (ItemValor item : itemsList) {
			VendaItemGridRow r = new VendaItemGridRow(item);
		
			// Se não estiver cancelado...
			if (item.getEstadoItemValor() == null || item.getEstadoItemValor() == EstadoItemValor.NORMAL)
				valor = valor.add(item.getPrecio().multiply(item.getCantidad()));
			
			rows.add(r);
		}
		
		return rows;
	}
	
	private void carregaDadosProduto(Composite composite, VendaItemGridRow row) {
		
		// Relies on valor having been set by loadGridRows. While it is zero, every amount label
		// shows zero and the photo is left unchanged, but the description still updates.
		BigDecimal valoraqui = valor;
		
		BigDecimal descontoGeralVenda = BigDecimal.ZERO;
		for (OperacionValorAdapter ov : model.getOperacionAdapter().getOperacionesValorAdapter()){
			descontoGeralVenda = descontoGeralVenda.add(ov.getDescuentoGeneral());
		}
		
		descricaoItemLabel.setText(row.getDescricao());		
		if(BigDecimalUtils.zero(valoraqui))
			setDefaultValues();
		else{
			mostrarFoto(row.getItemValor().getProducto());
			valorUnitarioCLabel.setText(NumberFormat.getCurrencyInstance().format(row.getPreco()));
			// The item total is price times quantity minus the item's own discount. For example,
			// 4.50 x 2 - 1.00 shows 8.00.
			valorTotalItemCLabel.setText(NumberFormat.getCurrencyInstance().format(row.getPreco().multiply(row.getQuantidade()).subtract(row.getItemValor().getDescuento())));
			// The sale total subtracts the sum of the general discounts of every operation value
			// from valor. Example: 20.00 - 2.00 shows 18.00.
			descricaoTotalVendaLabel.setText(NumberFormat.getCurrencyInstance().format(valor.subtract(descontoGeralVenda)));		
		}		
		// Re-layout both panels so the new texts are measured and not clipped at their previous
		// sizes.
		detalhesItemGroup.layout(true, true);
		totalVendaGroup.layout(true, true);
	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected Control createContents(Composite parent) 
    {
        return super.createContents(parent);
    }

    /**
     * Trata os botões da barra de botões do diálogo.
     * 
     * {@inheritDoc}
     */
    @Override
    protected void buttonPressed(int buttonId) 
    {
        switch (buttonId) {
        
	        case 100:
	        	logger.trace("Presionó botón Cancelar — cerró el diálogo de venta concomitante");
	        	close();
	        	break;
       
	        case 101:
	        	{
		        	logger.trace("Presionó botón Confirmar (F10) — confirmó la venta concomitante");
			    	try 
			    	{			    		
			    		boolean possuiItensValidos = false;
			    		
			    		buscaItens: {
			    			
			    			// The labelled block is left as soon as the answer is known. With no
			    			// rows, or with only CANCELADO rows, possuiItensValidos stays false
			    			// and the error is shown.
			    			if (gridItems.getRows().size() == 0)
			    				break buscaItens; // vai pra mensagem de erro
			    			
			    			for (VendaItemGridRow row : gridItems.getRows()) {
			    				// A row whose state is null counts as valid here.
			    				if (row.getItemValor().getEstadoItemValor() != EstadoItemValor.CANCELADO) {
			    					possuiItensValidos = true;
			    					break buscaItens;  //encontrado 
			    				}
			    			}
			    						    			
			    		}
			    		
						if (possuiItensValidos) {
							Publisher.pushEvent(new ConfirmarVendaConcomitanteEvent(operacion));
						}
						else {
							NotifierDialog.notify("Erro", "Cupom fiscal sem itens válidos!", NotificationType.ERROR);
						}
			    	} 
			    	catch(Exception e) 
					{
						e.printStackTrace();
					}						
	        	}
			    break;		    
		    
		    case 103:
		    	{
		        logger.trace("Presionó botón Cancelar (cZ) — canceló la venta concomitante");
	    			// The cancel event is published before close so listeners still run while the
	    			// dialog exists.
	    			CancelarVendaConcomitanteEvent event = new CancelarVendaConcomitanteEvent(new Object());
	    			Publisher.pushEvent(event);
	    			close();
		    	}
		    	break;	
		    	
		    case 105:
		    	logger.trace("Presionó botón Borrar (Delete) — eliminó ítem seleccionado");
		    	deletarItemConcomitancia();
		    	break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void createButtonsForButtonBar(Composite composite) 
    {                
    	// The ids 105, 103 and 101 must match the cases handled in buttonPressed.
    	super.createFTPosButtonBR(composite, 105, MessagesManager.tra("@@borrar"), "Delete", SWT.NONE, 0, FTPosButtonBR.Color.AZUL);
    	super.createFTPosButtonBR(composite, 103, "Cancelar", "cZ", SWT.CTRL, 'z', FTPosButtonBR.Color.AZUL);      
    	super.createFTPosButtonBR(composite, 101, "Confirmar", "F10", SWT.NONE, SWT.F10, FTPosButtonBR.Color.AZUL);
    }    
	
    /**
     * Método que cuida da exibição do componente "grafico" com a foto individual do item selecionado que é exibida
     * no detalhe do item.
     */
    private void mostrarFoto(Producto producto)
    {      
		try
		{
			// The image is a square 20 px smaller than the group's client height. For example, a
			// height of 220 gives 200 x 200. Nothing is drawn until the group has been laid out
			// taller than 20 px.
			int tamanho = fotoItemGroup.getClientArea().height - 20;
			
			if (tamanho > 0 && fotoItem != null && !fotoItem.isDisposed())
			{
				fotoItem.setText("");

				/* Libera a imagem anterior para evitar vazamento de memória. */
				if (fotoItem.getImage() != null) {
					// The label does not dispose the image it shows, so the previous one is
					// released before a new one is set.
					fotoItem.getImage().dispose();
					fotoItem.setImage(null);
				}

				Image image = getFotoDelProducto(producto);
				Image resizedImage = null;
				if (image != null) {
					resizedImage = GUIHelper.resize(image, tamanho, tamanho);
					// Only the resized copy stays on the label, so the loaded source is disposed
					// here.
					image.dispose();
				}
				image = resizedImage;
				
				fotoItem.setImage(image);
				fotoItem.pack();

				/* Estipulando a largura do foto exatamente igual a altura do grupo de produtos */
				((GridData) fotoItemGroup.getLayoutData()).minimumWidth = fotoItemGroup.getClientArea().height;
				((GridData) fotoItemGroup.getLayoutData()).widthHint = fotoItemGroup.getClientArea().height;
			}
		}
		catch (Exception e) {}
    }
    
	/**
	 * Recoge la imagen del Producto.
	 */
	protected Image getFotoDelProducto(Producto producto){
		
		String defaultImagePath = "/icons/producto_concomitancia.png";
		
		// The default icon is used when there is no product or no image file. An image file that
		// cannot be read yields null and no picture. The error is logged only when the file has
		// bytes.
		if (producto != null) {
			Imagen imagen = producto.getImagen();
			if (imagen != null && imagen.getImagenArchivo() != null){
				Image image = ImageUtilsSWT.getSWTImage(Display.getCurrent(), imagen.getImagenArchivo().getArchivo());
				if (image == null && imagen.getImagenArchivo().getArchivo().length > 0)
					logger.error("La imagen del producto " + producto.getDescripcion() + " está corrupta.");
				return image;
			}else{
				return getProductImage(defaultImagePath);	
			}
		} else {
			return getProductImage(defaultImagePath);
		}
	
	}
	
	protected Image getProductImage(String imagePath){
		return GUIHelper.getNewImage(ProductoViewer.class, imagePath);
	}
	
	/**
	 * No permite que el diálogo sea cerrado por el evento de cierre de la ventana.
	 */
	@Override
	protected boolean canHandleShellCloseEvent()
	{		
		// Closing the window directly is ignored, so the dialog is left only through its buttons.
		return false;
	}

	public Operacion getOperacion() {
		return operacion;
	}

	public void setOperacion(Operacion operacion) {
		this.operacion = operacion;
	}	
	
	/**
	 * Listener de perda de foco do campo de busca de item.
	 **/
	protected FocusListener getFocusListener()
	{
		return new FocusListener() 
		{
			public void focusLost(FocusEvent e) 
			{
				Display.getDefault().asyncExec(new Runnable() 
				{
					@Override
	                public void run() 
					{
	                	focusedControl();
	                }
                });
			}

            private Control focusedControl() 
            {
            	if (item.isFocusControl())
            		return item;
            	else 
            		return null;
            }

			public void focusGained(FocusEvent e) {}
		};
	}
	
	/**
	 * Método que chama a popup de opção de pesquisa.
	 **/
	public void fireOpenDialogBox(SelectionEvent event) {		
		// A null text counts as empty. Fewer than minChars characters only shows a warning, and
		// that message's key names 3, so both must change together.
		String text = item.getText() == null ? "" : item.getText();		
		if(text.length() < minChars) {
			NotifierDialog.notify("@@Alert", "@@InsertAMinimumOf3CharactersForResearch", NotificationType.WARN);			
		} else {
			int quantText = quantidadeItem.getText().isEmpty() ? 1 : Integer.parseInt(quantidadeItem.getText());
			// Quantities below 1 are rejected. After a successful publish the search field is
			// cleared and the quantity is reset to 1 for the next item.
			if(quantText >=1){
				AdicionarItemConcomitanteEvent productoConcomitanciaSelection = new AdicionarItemConcomitanteEvent(item.getText());
				productoConcomitanciaSelection.setQuantidade(quantText);
				Publisher.pushEvent(productoConcomitanciaSelection);
				item.setText("");
				quantidadeItem.setText("1");
			}else{
				NotifierDialog.notify("@@Alert", MessagesManager.tra("@@agregar1producto"), NotificationType.WARN);
			}
		}
	}

	/**
	 * Método para capturar os "atalhos" do teclado e atribuir configuração que esta tecla deverá acionar 
	 * dentro das possibilidades do campo descrição do código de barras.
	 **/
    private KeyListener getFocusListern() {		
		return new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				
				switch (e.keyCode) {					
				//tecla espaço: limpa a quantidade e move o foco para o campo quantidade
				case SWT.SPACE: {
					logger.trace("Presionó ESPACIO — cambió el foco al campo cantidad");
					// Space moves to the quantity field with it emptied. Trimming removes the
					// space that was just typed into the search text.
					quantidadeItem.setText("");
					quantidadeItem.setFocus();
					item.setText(item.getText().trim());
				}; break;
				
				//tecla enter: devolve o foco ao campo de busca de item
				case SWT.CR: {
					logger.trace("Presionó ENTER — volvió el foco al campo de búsqueda de producto");
					String quantidadeItemDefinida = quantidadeItem.getText();
					// An emptied quantity is restored to 1 before focus returns to the search
					// field. The caret is then placed after the last character.
					if(quantidadeItemDefinida.isEmpty()) quantidadeItem.setText("1");					
					item.setSelection(item.getText().length());
					item.setFocus();
				}; break;
					
				case SWT.DEL: 					
					// Delete removes a sale item only when neither text field has focus, so
					// deleting characters while typing never cancels an item.
					if (!(quantidadeItem.isFocusControl()) && !(item.isFocusControl())) {
						logger.trace("Presionó DEL — eliminó ítem seleccionado");
						deletarItemConcomitancia();
					}
					break;
				}
			}
		};
	}
	
	private void deletarItemConcomitancia() {
		VendaItemGridRow row = gridItems.getSelectedRow();
		
		if (row != null) {
			// The index is read before any removal so the event carries the row's original
			// position.
			int index = gridItems.getSelectedRowIndex();
			CancelarItemConcomitanteEvent event = new CancelarItemConcomitanteEvent(row);
			event.setIndex(index);
			
			// In this mode the row stays in the grid and only a cancel event is published. An item
			// already CANCELADO is reported and not sent again.
			if (brasil) {
				if (!EstadoItemValor.CANCELADO.equals(row.getItemValor().getEstadoItemValor()))
					Publisher.pushEvent(event);
				else
					NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.concomitante.notify.itemjacancelado"),"", NotificationType.INFO);
			}
			else {
				// Outside that mode the row is removed from the grid before the event is
				// published.
				gridItems.removeSelectedRow();
				Publisher.pushEvent(event);
			}
		} else {
			NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.concomitante.notify.nenhumitemselecionado"), "", NotificationType.INFO);
		}
		
		// Focus always returns to the search field, whether or not a row was selected.
		item.setFocus();
	}
	
	public ArrayList<ItemValor> getItemsList() {
		return itemsList;
	}

	public void setItemsList(ArrayList<ItemValor> itemsList) {
		this.itemsList = itemsList;
	}

	public void postOpenAction() {
		// Rows must be built first, since loadGridRows sets valor and loadItems reads it through
		// carregaDadosProduto.
		loadItems(loadGridRows());
		getShell().layout(true, true);
		if (brasil) {
			getShell().setFullScreen(true);
		}
	}
	
	private void setDefaultValues(){
		// Zero amounts are written as a translated currency symbol followed by a literal "0,00",
		// not through NumberFormat.
		valorUnitarioCLabel.setText(MessagesManager.tra("@@simbolomoneda") + " 0,00");
		valorTotalItemCLabel.setText(MessagesManager.tra("@@simbolomoneda") + " 0,00");
		descricaoTotalVendaLabel.setText(MessagesManager.tra("@@simbolomoneda") + " 0,00");
	}
	
}
