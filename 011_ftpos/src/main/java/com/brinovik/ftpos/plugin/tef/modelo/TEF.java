/*
 * Supplies the credit receipt (CCD) printing that concrete TEF integrations inherit, through a
 * fiscal printer controller that must be set before any printing call. imprimirCCD opens, fills
 * and closes the CCD in one chain and, on failure, checks communication and asks the user whether
 * to retry. Loading the class creates the TEF folders.
 */
package com.brinovik.ftpos.plugin.tef.modelo;

import com.brinovik.ftpos.plugin.tef.util.EnumMensagemTEF;
import com.brinovik.ftpos.plugin.tef.util.UIMensagemTEF;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public abstract class TEF implements ITEF {
	
	public static final File DIR_TEF = new File("TEF");
	public static final File TEF_INI = new File(DIR_TEF,"tef.ini");
	public static final File DIR_AUTH = new File(DIR_TEF,"AUTH");

	static {
		// cria as pastas configuradas por padrao.
		DIR_TEF.mkdir();
		// mkdirs also creates TEF if it is missing; results are ignored, so folders that already
		// exist are left as they are.
		DIR_AUTH.mkdirs();
	}
	
	private IECFController ecfController;
	
	public static final NumberFormat formatter = NumberFormat.getNumberInstance( new Locale( "pt" , "BR" ) );

	/**
	 * Parses with the shared pt-BR format, e.g. "1.234,56" gives 1234.56 through a double;
	 * unparsable text gives null instead of an exception.
	 */
	public BigDecimal getNumeroFormatado( String numero ) {
		try {
			return BigDecimal.valueOf( formatter.parse( numero ).doubleValue() );
		} catch ( ParseException e ) {
			return null;
		}
	}
	
	public IECFController getEcfController() {
		return ecfController;
	}

	public void setEcfController( IECFController ecfController ) {
		this.ecfController = ecfController;
	}

	@Override
	public boolean imprimirCCD( TransacaoTEF transacaoTEF ) {
		// The printer receives the card amount plus any cash withdrawal, e.g. 100.00 + 20.00 =
		// 120.00; a null valorSaque adds nothing.
		BigDecimal totalPagamento = transacaoTEF.getValorTotal();
		if( transacaoTEF.getValorSaque() != null ){
			totalPagamento = totalPagamento.add( transacaoTEF.getValorSaque() );
		}
		// The && chain stops at the first step that fails, so text is printed only after the CCD
		// opened, and encerrarCCD runs only after printing worked.
		boolean imprimiuComSucesso = ecfController.abrirCCD( transacaoTEF.getFormaPagamentoTnS(), totalPagamento, 
				transacaoTEF.getNumeroTransacao(), transacaoTEF.getCoo() ) 
				&& ecfController.imprimirCCD( transacaoTEF.getConteudoComprovanteTEF() ) && ecfController.encerrarCCD();
		if( !imprimiuComSucesso ) {
			try{
				// Only an exception here ends with false before asking the user; a returned false
				// is ignored.
				verificarComunicacao();
			}catch ( Exception e1 ){
				return false;
			}
			// Comunicação com o ecf falhou, rechamar método até o usuário desistir.
			if ( !imprimiuComSucesso ){
				boolean tentarNovamente;
				do {
					// Each accepted retry first closes any open CCD; declining shows
					// TRANSACAO_NAO_EFETUADA and returns false.
					tentarNovamente = UIMensagemTEF.abrirDialogPergunta( getMensagemTEF( EnumMensagemTEF.ECF_OFFLINE ));
					if ( tentarNovamente ) {
						ecfController.encerrarCCD();
						imprimiuComSucesso = reimprimirCCDLoop( transacaoTEF.getConteudoComprovanteTEF() );
						if ( imprimiuComSucesso ) {
							break;
						}
					} else {
						UIMensagemTEF.exibirMensagemUI( getMensagemTEF( EnumMensagemTEF.TRANSACAO_NAO_EFETUADA ) );
					}
				} while ( tentarNovamente );
			}
		}	
		return imprimiuComSucesso;
	}

	private boolean reimprimirCCDLoop( String conteudoComprovanteCCD ) {
		boolean sucesso = ecfController.reimprimirCCD( conteudoComprovanteCCD );
		if ( !sucesso ){
			boolean tentarNovamente = UIMensagemTEF.abrirDialogPergunta(getMensagemTEF( EnumMensagemTEF.ECF_OFFLINE ));
			if( tentarNovamente) {
				reimprimirCCDLoop( conteudoComprovanteCCD );
			}else{
				UIMensagemTEF.exibirMensagemUI( getMensagemTEF( EnumMensagemTEF.TRANSACAO_CONFIRMADA ) );
			}
		}
		return true;		
	}

	@Override
	public void reimprimirCCD( String conteudoComprovanteCCD ) {
		ecfController.reimprimirCCD( conteudoComprovanteCCD );	
	}
	
	@Override
	public void cancelarUltimoCupomImpresso() {
		ecfController.cancelarCupomFiscal();	
	}

}
