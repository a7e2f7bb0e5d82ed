/*
 * Drives a Bematech fiscal printer through the static Bematech calls, whose native BemaFI library
 * is loaded once when the class is initialized. Z reduction, X reading and MFD download report
 * success only when the library returns 1. X reading and download also leave that code in the
 * shared retorno field, which the next such call overwrites. Report text reaches the printer
 * through imprimeTexto, in slices of at most 618 characters.
 */
package com.brinovik.ftpos.spool.impl.bematech;

import bemajava.BemaString;
import bemajava.Bematech;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalBematechMP2100TH extends ControladorFiscalBematech {

	static {
		// Runs when the class is initialized, before any constructor or Bematech call here; if the
		// library can't be found, Java throws UnsatisfiedLinkError and the class can't be used.
		System.loadLibrary("BemaFI");
	}
	
	/**
	 * Último código de retorno devolvido pela biblioteca Bematech
	 */
	private int retorno;
	
	public ControladorFiscalBematechMP2100TH(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	/**
	 * Redução Z com a data e hora lidas da impressora
	 */
	@Override
	public boolean emitirReducaoZ(String date, String hour)
	{
		boolean bEstado=false;
		BemaString data = new BemaString();
		BemaString hora = new BemaString();
		// The date and hour arguments are not used: DataHoraImpressora fills these two buffers,
		// and their contents go straight to ReducaoZ.
		Bematech.DataHoraImpressora(data, hora);
		int response = Bematech.ReducaoZ(data.getBuffer(), hora.getBuffer());
		System.out.println(response);
		bEstado = (response == 1);
		return bEstado;
	}
	
	@Override
	public boolean emitirLeituraX()
	{
		boolean bEstado= false;
		retorno = Bematech.LeituraX();
		bEstado = (retorno == 1);
		return bEstado;
	}
	
	private boolean emitirLeituraMemoriaFiscalData(String prazIni, String prazFin, String chave, boolean saidaArquivo, String flagLeitura)
	{
		boolean bEstado= false;
		if(saidaArquivo)
			retorno = Bematech.LeituraMemoriaFiscalSerialDataMFD(prazIni, prazFin, flagLeitura);
		else
			retorno = Bematech.LeituraMemoriaFiscalDataMFD(prazIni, prazFin, flagLeitura);
		
		return bEstado;
	}

	private boolean emitirLeituraMemoriaFiscalCRZ(	String prazIni, 
													String prazFin, 
													String chave, 
													boolean saidaArquivo,
													String flagLeitura)
	
	{
		boolean bEstado= false;
		if(prazIni == null || prazFin == null ||
				prazIni.length() > 4 || prazFin.length() > 4)
		{
			return bEstado;
		}
		if(saidaArquivo)
			retorno = Bematech.LeituraMemoriaFiscalSerialReducaoMFD(prazIni, prazFin, flagLeitura);
		else
			retorno = Bematech.LeituraMemoriaFiscalReducaoMFD(prazIni, prazFin, flagLeitura);
		
		return bEstado;
	}
	
	private void imprimeTexto(final String texto)
	{
		String strMensagem;
		int nCont = 0;
		// Example: a 1300-character text goes out in three calls (characters 0–617, 618–1235 and
		// 1236–1299), while 618 characters or fewer go in one call; a null text throws
		// NullPointerException here.
		if(texto.length()>618)
		{
			while(texto.length()>nCont)
			{
				if(nCont+618<texto.length())
				{
					strMensagem = texto.substring(nCont,nCont+618);
					Bematech.UsaRelatorioGerencialMFD(strMensagem);
				}
				else
				{
					strMensagem = texto.substring(nCont);
					Bematech.UsaRelatorioGerencialMFD(strMensagem);
				}
				
				nCont+=618;
			}
		}
		else
		{
			Bematech.UsaRelatorioGerencialMFD(texto);
		}
	}
	
	@Override
	public boolean emitirConfParamsPAF(String params)
	{
		// Slot 03 is named, then opened, then filled by imprimeTexto, then closed, in that order;
		// none of the return codes are checked.
		Bematech.NomeiaRelatorioGerencialMFD("03", "PAF-ECF PARAMS");
		Bematech.AbreRelatorioGerencialMFD("03");
		imprimeTexto(params);
		Bematech.FechaRelatorioGerencial();
		return false;
	}


	@Override
	public boolean gerarArquivoMFD(String inicia, final String finaliza,
			final boolean tipo_download) {
		
		// A true tipo_download selects "D" and false selects "C"; the start and end values are
		// passed on unchanged.
		retorno = Bematech.DownloadMFD(null, tipo_download ? "D" : "C", inicia, finaliza, "1");
		return retorno == 1;
	}
}
