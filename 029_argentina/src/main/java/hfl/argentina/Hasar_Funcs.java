/*
 * Two independent static nested holders of boolean flags, each stored in a private field that
 * starts as false and exposed only through a matching get/set pair. Nothing here validates,
 * combines or derives values, so any meaning of a flag comes from the callers that set and read
 * it.
 */
package hfl.argentina;

public class Hasar_Funcs {

	/**
	 * Groups four independent text flags; a new instance has every flag off until a setter turns
	 * it on.
	 */
	public static  class AtributosDeTexto
	{
		public void setBorradoTexto(boolean value){BorradoTexto=value;}
		public boolean getBorradoTexto() {return BorradoTexto;}

		public void setDobleAncho(boolean value){DobleAncho=value;}
		public boolean getDobleAncho() {return DobleAncho;}

		public void setCentrado(boolean value){Centrado=value;}
		public boolean getCentrado() {return Centrado;}

		public void setNegrita(boolean value){Negrita=value;}
		public boolean getNegrita() {return Negrita;}

		/**
		 * Fields are declared after their accessors; the false initialisers fix the default state
		 * of a new instance.
		 */
		private boolean BorradoTexto = false;
		private boolean DobleAncho = false;
		private boolean Centrado = false;
		private boolean Negrita = false;
	}

	/**
	 * Holds seven unrelated status flags. Setting one has no effect on the others, so callers must
	 * update each flag they care about separately.
	 */
	public static  class EstadoAuxiliar
	{
		public void setMemoriaAuditoriaLlena(boolean value){MemoriaAuditoriaLlena=value;}
		public boolean getMemoriaAuditoriaLlena() {return MemoriaAuditoriaLlena;}

		public void setMemoriaAuditoriaCasiLlena(boolean value){MemoriaAuditoriaCasiLlena=value;}
		public boolean getMemoriaAuditoriaCasiLlena() {return MemoriaAuditoriaCasiLlena;}

		public void setDatosClienteAlmacenados(boolean value){DatosClienteAlmacenados=value;}
		public boolean getDatosClienteAlmacenados() {return DatosClienteAlmacenados;}

		public void setCodigoBarrasAlmacenado(boolean value){CodigoBarrasAlmacenado=value;}
		public boolean getCodigoBarrasAlmacenado() {return CodigoBarrasAlmacenado;}

		public void setModoEntrenamiento(boolean value){ModoEntrenamiento=value;}
		public boolean getModoEntrenamiento() {return ModoEntrenamiento;}

		public void setUltimoComprobanteFueCancelado(boolean value){UltimoComprobanteFueCancelado=value;}
		public boolean getUltimoComprobanteFueCancelado() {return UltimoComprobanteFueCancelado;}

		public void setCajeroActivo(boolean value){CajeroActivo=value;}
		public boolean getCajeroActivo() {return CajeroActivo;}

		private boolean MemoriaAuditoriaLlena = false;
		private boolean MemoriaAuditoriaCasiLlena = false;
		private boolean DatosClienteAlmacenados = false;
		private boolean CodigoBarrasAlmacenado = false;
		private boolean ModoEntrenamiento = false;
		private boolean UltimoComprobanteFueCancelado = false;
		private boolean CajeroActivo = false;
	}
}
