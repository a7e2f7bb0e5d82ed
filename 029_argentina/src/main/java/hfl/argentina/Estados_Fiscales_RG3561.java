/*
 * Two plain holders of status flags, one for the fiscal side and one for the printer, each a set
 * of independent booleans with a getter and a setter per flag. They have no behaviour of their
 * own: EventoImpresora creates an EstadoImpresora with every flag false, replaces it whole through
 * setPrinterStatus, and then notifies its listeners. No flag depends on another, so any
 * combination can be stored.
 */
package hfl.argentina;

public class Estados_Fiscales_RG3561{

	/**
	 * Fiscal-side flags; a new instance reports every condition as false until a caller sets it,
	 * so a fresh object reads the same as one where nothing was reported.
	 */
	public static class EstadoFiscal {
		/**
		 * Each field is written only by its own setter and no setter touches another field, so
		 * MemoriaFiscalLlena and MemoriaFiscalCasiLlena can both be true at once.
		 */
		private boolean ErrorMemoriaFiscal = false;
		private boolean ErrorMemoriaTrabajo = false;
		private boolean ErrorMemoriaAuditoria = false;
		private boolean ErrorGeneral = false;
		private boolean ErrorParametro = false;
		private boolean ErrorEstado = false;
		private boolean ErrorAritmetico = false;
		private boolean MemoriaFiscalLlena = false;
		private boolean MemoriaFiscalCasiLlena = false;
		private boolean MemoriaFiscalInicializada = false;
		private boolean DocumentoFiscalAbierto = false;
		private boolean DocumentoAbierto = false;
		private boolean ErrorEjecucion = false;


		/**
		 * Overwrites the flag without any check, so calling it with false clears a condition that
		 * was set earlier.
		 */
		public void setErrorMemoriaFiscal (boolean bit) {
			ErrorMemoriaFiscal=bit;
		}

		public boolean getErrorMemoriaFiscal () {
			return ErrorMemoriaFiscal;
		}

		public void setErrorMemoriaTrabajo (boolean bit) {
			ErrorMemoriaTrabajo=bit;
		}

		public boolean getErrorMemoriaTrabajo () {
			return ErrorMemoriaTrabajo;
		}

		public void setErrorMemoriaAuditoria (boolean bit) {
			ErrorMemoriaAuditoria=bit;
		}

		public boolean getErrorMemoriaAuditoria () {
			return ErrorMemoriaAuditoria;
		}

		public void setErrorGeneral (boolean bit){
			ErrorGeneral=bit;
		}
		public boolean getErrorGeneral () {
			return ErrorGeneral;
		}

		public void setErrorParametro (boolean bit){
			ErrorParametro=bit;
		}
		public boolean getErrorParametro () {
			return ErrorParametro;
		}

		public void setErrorEstado (boolean bit){
			ErrorEstado=bit;
		}
		public boolean getErrorEstado () {
			return ErrorEstado;
		}

		public void setErrorAritmetico (boolean bit){
			ErrorAritmetico=bit;
		}
		public boolean getErrorAritmetico () {
			return ErrorAritmetico;
		}

		public void setMemoriaFiscalLlena (boolean bit){
			MemoriaFiscalLlena=bit;
		}
		public boolean getMemoriaFiscalLlena () {
			return MemoriaFiscalLlena;
		}

		public void setMemoriaFiscalCasiLlena (boolean bit){
			MemoriaFiscalCasiLlena=bit;
		}
		public boolean getMemoriaFiscalCasiLlena () {
			return MemoriaFiscalCasiLlena;
		}

		public void setMemoriaFiscalInicializada (boolean bit){
			MemoriaFiscalInicializada=bit;
		}
		public boolean getMemoriaFiscalInicializada () {
			return MemoriaFiscalInicializada;
		}

		public void setDocumentoFiscalAbierto (boolean bit){
			DocumentoFiscalAbierto=bit;
		}
		public boolean getDocumentoFiscalAbierto () {
			return DocumentoFiscalAbierto;
		}

		public void setDocumentoAbierto (boolean bit){
			DocumentoAbierto=bit;
		}
		public boolean getDocumentoAbierto () {
			return DocumentoAbierto;
		}

		public void setErrorEjecucion (boolean bit){
			ErrorEjecucion=bit;
		}
		public boolean getErrorEjecucion () {
			return ErrorEjecucion;
		}

	}

	/**
	 * Printer-side flags shared by reference: EventoImpresora keeps the very object it is given,
	 * so a later setter call on that object shows through getPrinterStatus without notifying any
	 * listener.
	 */
	public static class EstadoImpresora {
		/**
		 * All eight flags start false, which is also what EventoImpresora exposes before the first
		 * setPrinterStatus call.
		 */
		private boolean ImpresoraOcupada = false;
		private boolean ErrorImpresora = false;
		private boolean ImpresoraOffLine = false;
		private boolean FaltaPapelJournal = false;
		private boolean FaltaPapelReceipt = false;
		private boolean TapaAbierta = false;
		private boolean CajonAbierto = false;
		private boolean OrLogico = false;

		public void setImpresoraOcupada (boolean bit) {
			ImpresoraOcupada=bit;
		}

		public boolean getImpresoraOcupada () {
			return ImpresoraOcupada;
		}
		public void setErrorImpresora (boolean bit) {
			ErrorImpresora=bit;
		}

		public boolean getErrorImpresora () {
			return ErrorImpresora;
		}
		public void setImpresoraOffLine (boolean bit) {
			ImpresoraOffLine=bit;
		}

		public boolean getImpresoraOffLine () {
			return ImpresoraOffLine;
		}
		public void setFaltaPapelJournal (boolean bit) {
			FaltaPapelJournal=bit;
		}

		public boolean getFaltaPapelJournal () {
			return FaltaPapelJournal;
		}
		public void setFaltaPapelReceipt (boolean bit) {
			FaltaPapelReceipt=bit;
		}

		public boolean getFaltaPapelReceipt () {
			return FaltaPapelReceipt;
		}
		public void setTapaAbierta (boolean bit) {
			TapaAbierta=bit;
		}

		public boolean getTapaAbierta () {
			return TapaAbierta;
		}
		public void setCajonAbierto (boolean bit) {
			CajonAbierto=bit;
		}

		public boolean getCajonAbierto () {
			return CajonAbierto;
		}
		/**
		 * OrLogico is stored like the other flags and is not derived from them, so it keeps
		 * whatever value the caller last wrote.
		 */
		public void setOrLogico (boolean bit) {
			OrLogico=bit;
		}

		public boolean getOrLogico () {
			return OrLogico;
		}

	} // fin class EstadoImpresora
}// fin class Estados_Fiscales_RG3561
