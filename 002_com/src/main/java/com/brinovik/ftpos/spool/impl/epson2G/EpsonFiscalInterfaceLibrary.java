/*
 * Binds the native EpsonFiscalInterface library through JNA, so each Java call goes straight to
 * the native function of the same name and returns its int result. Both static fields load the
 * library when the interface is first initialized, which happens on the first access to INSTANCE
 * or JNA_NATIVE_LIB. Most operations come in pairs: a deprecated overload taking raw Pointer
 * arguments, and a current one taking String, ByteBuffer or IntBuffer, which JNA converts to
 * native pointers for the call. No state is kept on the Java side, so anything that carries over
 * between calls lives inside the native library.
 */
package com.brinovik.ftpos.spool.impl.epson2G;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Extending Library is what lets Native.loadLibrary build a proxy for this interface; each method
 * name must match an exported symbol exactly, or that call fails with UnsatisfiedLinkError the
 * first time it is invoked.
 */
public interface EpsonFiscalInterfaceLibrary extends Library {
	/**
	 * Bare library name; JNA maps it to the platform's file name form (for example a .dll, or a
	 * lib prefix and .so suffix) when searching the library path.
	 */
	public final static String JNA_LIBRARY_NAME = "EpsonFiscalInterface";

	/**
	 * Raw handle to the same native library, useful for looking up functions or globals that this
	 * interface does not declare.
	 */
	public final static NativeLibrary JNA_NATIVE_LIB = NativeLibrary
			.getInstance(JNA_LIBRARY_NAME);

	/**
	 * Proxy used for every call; if the library can't be found, the first access throws
	 * UnsatisfiedLinkError from this initializer and later accesses to the interface get
	 * NoClassDefFoundError.
	 */
	public final static EpsonFiscalInterfaceLibrary INSTANCE = Native
			.loadLibrary(JNA_LIBRARY_NAME, EpsonFiscalInterfaceLibrary.class);

	/**
	 * Every method hands back the native int unchanged; nothing here checks it, so callers must
	 * inspect each return code themselves.
	 */
	public int ConfigurarVelocidad(int velocidad);

	/**
	 * Deprecated Pointer overloads leave allocating, terminating and freeing native memory to the
	 * caller, while the String overload below lets JNA build a temporary null-terminated copy in
	 * its default encoding for the length of the call.
	 */
	@Deprecated
	public int ConfigurarPuerto(Pointer puerto);

	public int ConfigurarPuerto(String puerto);

	public int Conectar();

	public int Desconectar();

	public int Cancelar();

	public int ComenzarLog(byte nivel);

	public int DetenerLog();

	public int PausarLog();

	public int ReanudarLog();

	public int ConsultarUltimoError();

	@Deprecated
	public int ConsultarDescripcionDeError(int codigoDeError,
			Pointer descripcion, int tamanio);

	/**
	 * The ByteBuffer goes across as a bare pointer, so the int beside it is the only size
	 * information the native code receives.
	 */
	public int ConsultarDescripcionDeError(int codigoDeError,
			ByteBuffer descripcion, int tamanio);

	public int ConsultarEstadoDeConexion();

	@Deprecated
	public int ConsultarVersionDll(Pointer version, int tamanio,
			IntByReference mayor, IntByReference menor);

	/**
	 * IntBuffer arguments are passed as pointers to int, giving the native function a place to
	 * write each value; read them from the buffers after the call returns.
	 */
	public int ConsultarVersionDll(ByteBuffer version, int tamanio,
			IntBuffer mayor, IntBuffer menor);

	@Deprecated
	public int ConsultarVersionEquipo(Pointer version, int tamanio,
			IntByReference mayor, IntByReference menor);

	public int ConsultarVersionEquipo(ByteBuffer version, int tamanio,
			IntBuffer mayor, IntBuffer menor);

	@Deprecated
	public int ConsultarNumeroPuntoDeVenta(Pointer numeroDePuntoDeVenta,
			int tamanio);

	public int ConsultarNumeroPuntoDeVenta(ByteBuffer numeroDePuntoDeVenta,
			int tamanio);

	@Deprecated
	public int ConsultarNumeroComprobanteUltimo(Pointer tipo, Pointer letra,
			int tamanioLetra);

	/**
	 * Mixes an input String with an output ByteBuffer and its size; only the buffer and int pair
	 * can carry data back to Java.
	 */
	public int ConsultarNumeroComprobanteUltimo(String tipo,
			ByteBuffer letra, int tamanioLetra);

	@Deprecated
	public int ConsultarNumeroComprobanteActual(Pointer letra, int tamanioLetra);

	public int ConsultarNumeroComprobanteActual(ByteBuffer letra,
			int tamanioLetra);

	@Deprecated
	public int ConsultarTipoComprobanteActual(Pointer tipo, int tamanioTipo);

	public int ConsultarTipoComprobanteActual(ByteBuffer tipo,
			int tamanioTipo);

	@Deprecated
	public int ConsultarSubTotalBrutoComprobanteActual(Pointer subtotalBruto,
			int tamanio);

	public int ConsultarSubTotalBrutoComprobanteActual(ByteBuffer subtotalBruto,
			int tamanio);

	@Deprecated
	public int ConsultarSubTotalNetoComprobanteActual(Pointer subtotalNeto,
			int tamanio);

	public int ConsultarSubTotalNetoComprobanteActual(ByteBuffer subtotalNeto,
			int tamanio);

	@Deprecated
	public int ConsultarEstado(int tipo, IntByReference estado);

	/**
	 * Same out-parameter pattern with a single int: the native side can write into the IntBuffer,
	 * while the return value stays a plain code.
	 */
	public int ConsultarEstado(int tipo, IntBuffer estado);

	@Deprecated
	public int EstablecerEncabezado(int encabezado, Pointer textoEncabezado);

	public int EstablecerEncabezado(int numeroLinea, String textoCola);
	
	@Deprecated
	public int ConsultarEncabezado(int encabezado, Pointer textoEncabezado,
	     int tamanio);

	public int ConsultarEncabezado(int encabezado, ByteBuffer textoEncabezado,
	     int tamanio);
	
	@Deprecated
	public int EstablecerCola(int numeroLinea, Pointer textoCola);

	public int EstablecerCola(int cola, String textoCola);
	
	@Deprecated
	public int ConsultarCola(int cola, Pointer textoCola,
			int tamanioLetra);

	public int ConsultarCola(int cola, ByteBuffer textoCola,
			int tamanioLetra);
	
	@Deprecated
	public int EstablecerFechaHora(Pointer fechaHora);

	public int EstablecerFechaHora(String fechaHora);
	
	@Deprecated
	public int ConsultarFechaHora(Pointer fechaHoraConsultada,
	     int tamanio);

	public int ConsultarFechaHora(ByteBuffer fechaHoraConsultada,
			int tamanio);
	
	@Deprecated
	public int ImprimirAuditoria(int tipo, Pointer desde,
			Pointer hasta);

	public int ImprimirAuditoria(int tipo, String desde,
			String hasta);
	
	@Deprecated
	public int Descargar(Pointer desde, Pointer hasta,
			Pointer rutaArchivoSalida);

	public int Descargar(String desde, String hasta,
			String rutaArchivoSalida);
	
	@Deprecated
	public int CargarDatosCliente(Pointer tipoDoc, Pointer numeroDoc,
			Pointer razonSocial, Pointer domicilio, Pointer tipoRespIva,
			int tipoRespDgi, Pointer posicionIva, int nroRegistro);
	
	public int CargarDatosCliente(String tipoDoc, String numeroDoc,
			String razonSocial, String domicilio, String tipoRespIva,
			int tipoRespDgi, String posicionIva, int nroRegistro);
	
	@Deprecated
	public int CargarComprobanteAsociado(
		Pointer numeroComprobanteAsociado);
	
	public int CargarComprobanteAsociado(
			String numeroComprobanteAsociado);

	public int AbrirComprobante(int tipo);
	
	@Deprecated
	public int CargarTextoExtra(Pointer texto);

	public int CargarTextoExtra(String texto);
	
	@Deprecated
	public int ImprimirItem(int tipoIva, Pointer descripcion,
			Pointer cantidad, Pointer precio, int tipoOperacion, int tipoMonto,
			Pointer descuento, int nroItem, Pointer ajusteIva, 
			Pointer ajusteIb, int tipoDesc);	
	
	/**
	 * Quantities, prices and adjustments travel as Strings, so their text format is whatever the
	 * native library accepts; the int arguments pass through as they are.
	 */
	public int ImprimirItem(int tipoIva, String descripcion,
			String cantidad, String precio, int tipoOperacion, int tipoMonto,
			String descuento, int nroItem, String ajusteIva, 
			String ajusteIb, int tipoDesc);
	
	@Deprecated
	public int ImprimirTextoLibre(Pointer textoLibre);

	public int ImprimirTextoLibre(String textoLibre);
	
	@Deprecated
	public int CargarAjuste(int tipoMonto, Pointer descripcion,
			Pointer monto, int tipoAjuste, Pointer tasa);
	
	public int CargarAjuste(int tipoMonto, String descripcion,
			String monto, int tipoAjuste, String tasa);
	
	@Deprecated
	public int CargarOtrosTributos(int tipoTributo, Pointer descripcion,
			Pointer base, int tasa);
	
	public int CargarOtrosTributos(int tipoTributo, String descripcion,
			String base, int tasa);
	
	@Deprecated
	public int CargarPago(int tipoPago, int descrPago, int unidadPago,
			Pointer descrip, Pointer monto, Pointer cotizacion,
			Pointer anticipo, Pointer vuelto);
	
	public int CargarPago(int tipoPago, int descrPago, int unidadPago,
			String descrip, String monto, String cotizacion,
			String anticipo, String vuelto);

		
	public int ImprimirSubtotal();

	
	public int CerrarComprobante();

	
	public int ImprimirCierreX();

	
	public int ImprimirCierreZ();
	
	@Deprecated
	public int CargarLogo(Pointer rutaImagen);

	public int CargarLogo(String rutaImagen);

	
	public int EliminarLogo();

	public int ConfigurarRetardoAlEnviarComando(int milliseconds);

	
	@Deprecated
	public int EnviarComando(Pointer comandoFiscal);

	public int EnviarComando(String comandoFiscal);

	public int ObtenerCodigoRetorno();

	public int ObtenerEstadoFiscal();

	public int ObtenerEstadoImpresora();

	public int ObtenerCantidadCamposRespuestaExtendida();

	@Deprecated
	public int ObtenerRespuestaExtendida(int campo, Pointer respuesta,
			int tamanio, IntByReference tamanioRespuesta);

	/**
	 * tamanio describes the ByteBuffer, while tamanioRespuesta is a separate int pointer that the
	 * native side can write into.
	 */
	public int ObtenerRespuestaExtendida(int campo, ByteBuffer respuesta,
			int tamanio, IntBuffer tamanioRespuesta);

	public int DescargarPerdiodoPendiente(String rutaArchivoSalida);
}
