/*
 * Command-line program that calls each operation of the Dispatcher port once and prints what comes
 * back. It takes a WSDL URL from the first argument or falls back to
 * DispatcherImplService.WSDL_LOCATION, builds the service with that URL and the service name, and
 * gets one Dispatcher proxy. It then runs six blocks in a fixed order; each fills its arguments
 * with fixed literal values, makes one remote call and prints the result. An exception from any
 * call leaves main, so the later blocks and the final exit are skipped.
 */
package com.brinovik.tcode.webservices;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Final with a private constructor, so the class cannot be subclassed or instantiated and serves
 * only to hold main.
 */
public final class Dispatcher_DispatcherImplPort_Client {

	/**
	 * Same namespace and local part as DispatcherImplService.SERVICE; it is passed explicitly to
	 * the two-argument constructor below.
	 */
	private static final QName SERVICE_NAME = new QName("http://webservices.tcode.brinovik.com/",
			"DispatcherImplService");

	private Dispatcher_DispatcherImplPort_Client() {
	}

	/**
	 * Declares throws Exception, so a failure in any remote call ends the program with that
	 * exception instead of being caught here.
	 */
	public static void main(String args[]) throws java.lang.Exception {
		// Default used when no usable argument is given; it can be null if DispatcherImplService
		// failed to build its URL.
		URL wsdlURL = DispatcherImplService.WSDL_LOCATION;
		// Null and empty first arguments are skipped, keeping the default; the length check comes
		// first so args[0] is never read from an empty array.
		if (args.length > 0 && args[0] != null && !"".equals(args[0])) {
			File wsdlFile = new File(args[0]);
			try {
				// A path to an existing file takes priority: an argument naming a local WSDL file
				// becomes that file's absolute file URI. Any other text, such as an http address,
				// is parsed directly as a URL.
				if (wsdlFile.exists()) {
					wsdlURL = wsdlFile.toURI().toURL();
				} else {
					wsdlURL = new URL(args[0]);
				}
			} catch (MalformedURLException e) {
				// A malformed argument only prints the stack trace. wsdlURL keeps the default
				// because the failing assignment never completed, and the program goes on.
				e.printStackTrace();
			}
		}

		// The two-argument constructor is used, so SERVICE_NAME rather than the class default is
		// the name passed to HttpsHttpService.
		DispatcherImplService ss = new DispatcherImplService(wsdlURL, SERVICE_NAME);
		// One proxy is fetched here and reused for all six calls below.
		Dispatcher port = ss.getDispatcherImplPort();

		{
			// Each block sits in its own braces so its locals cannot clash with the next block.
			// The banner is printed before the call, so a hang or failure shows which operation
			// was running.
			System.out.println("Invoking sendCancelacTransaccParcial...");
			// Both operation numbers are boxed Long values; literals this large need the L suffix
			// because they exceed the int range of about 2.1 billion.
			java.lang.Long _sendCancelacTransaccParcial_numeroOperacionTcode = 6791086941384997374L;
			java.lang.Long _sendCancelacTransaccParcial_numeroOperacionAnmat = -1786868914619561636L;
			java.lang.String _sendCancelacTransaccParcial_gtin = "_sendCancelacTransaccParcial_gtin-182777351";
			java.lang.String _sendCancelacTransaccParcial_numeroSerie = "_sendCancelacTransaccParcial_numeroSerie1009259642";
			java.lang.String _sendCancelacTransaccParcial_gln = "_sendCancelacTransaccParcial_gln1561317686";
			// Arguments are positional: the two numbers, then gtin, serial number and gln, in that
			// order. The call returns a WebServiceResultTcode.
			com.brinovik.tcode.webservices.WebServiceResultTcode _sendCancelacTransaccParcial__return = port
					.sendCancelacTransaccParcial(_sendCancelacTransaccParcial_numeroOperacionTcode,
							_sendCancelacTransaccParcial_numeroOperacionAnmat, _sendCancelacTransaccParcial_gtin,
							_sendCancelacTransaccParcial_numeroSerie, _sendCancelacTransaccParcial_gln);
			// The result is printed through string concatenation, so the output is whatever its
			// toString produces.
			System.out.println("sendCancelacTransaccParcial.result=" + _sendCancelacTransaccParcial__return);

		}
		{
			// All fifteen arguments of this operation are Strings, and each one gets literal text
			// here.
			System.out.println("Invoking getTransaccionesNoConfirmadas...");
			java.lang.String _getTransaccionesNoConfirmadas_idTransaccionGlobal = "_getTransaccionesNoConfirmadas_idTransaccionGlobal-1146350986";
			java.lang.String _getTransaccionesNoConfirmadas_glnAgenteInformador = "_getTransaccionesNoConfirmadas_glnAgenteInformador2065683708";
			java.lang.String _getTransaccionesNoConfirmadas_glnAgenteOrigen = "_getTransaccionesNoConfirmadas_glnAgenteOrigen-611855272";
			java.lang.String _getTransaccionesNoConfirmadas_glnAgenteDestino = "_getTransaccionesNoConfirmadas_glnAgenteDestino-1043652478";
			java.lang.String _getTransaccionesNoConfirmadas_idEvento = "_getTransaccionesNoConfirmadas_idEvento-1753135617";
			java.lang.String _getTransaccionesNoConfirmadas_fechaOpDesde = "_getTransaccionesNoConfirmadas_fechaOpDesde-63216282";
			java.lang.String _getTransaccionesNoConfirmadas_fechaOpHasta = "_getTransaccionesNoConfirmadas_fechaOpHasta421990684";
			java.lang.String _getTransaccionesNoConfirmadas_fechaTransaccionDesde = "_getTransaccionesNoConfirmadas_fechaTransaccionDesde982584335";
			java.lang.String _getTransaccionesNoConfirmadas_fechaTransaccionHasta = "_getTransaccionesNoConfirmadas_fechaTransaccionHasta-271882698";
			java.lang.String _getTransaccionesNoConfirmadas_fechaVencimientoDesde = "_getTransaccionesNoConfirmadas_fechaVencimientoDesde1522460063";
			java.lang.String _getTransaccionesNoConfirmadas_fechaVencimientoHasta = "_getTransaccionesNoConfirmadas_fechaVencimientoHasta-827940092";
			java.lang.String _getTransaccionesNoConfirmadas_nRemito = "_getTransaccionesNoConfirmadas_nRemito1100314896";
			java.lang.String _getTransaccionesNoConfirmadas_nFactura = "_getTransaccionesNoConfirmadas_nFactura-1546055003";
			java.lang.String _getTransaccionesNoConfirmadas_idEstado = "_getTransaccionesNoConfirmadas_idEstado-641408656";
			java.lang.String _getTransaccionesNoConfirmadas_gln = "_getTransaccionesNoConfirmadas_gln-254743683";
			// The fifteen strings go in the same order as the propOrder of
			// GetTransaccionesNoConfirmadas, from idTransaccionGlobal through gln. Because every
			// parameter is a String, swapping two of them, such as a Desde and Hasta date, would
			// still compile.
			com.brinovik.tcode.webservices.WebServiceResultOperacionesNoConfirmadas _getTransaccionesNoConfirmadas__return = port
					.getTransaccionesNoConfirmadas(_getTransaccionesNoConfirmadas_idTransaccionGlobal,
							_getTransaccionesNoConfirmadas_glnAgenteInformador,
							_getTransaccionesNoConfirmadas_glnAgenteOrigen, _getTransaccionesNoConfirmadas_glnAgenteDestino,
							_getTransaccionesNoConfirmadas_idEvento, _getTransaccionesNoConfirmadas_fechaOpDesde,
							_getTransaccionesNoConfirmadas_fechaOpHasta, _getTransaccionesNoConfirmadas_fechaTransaccionDesde,
							_getTransaccionesNoConfirmadas_fechaTransaccionHasta,
							_getTransaccionesNoConfirmadas_fechaVencimientoDesde,
							_getTransaccionesNoConfirmadas_fechaVencimientoHasta, _getTransaccionesNoConfirmadas_nRemito,
							_getTransaccionesNoConfirmadas_nFactura, _getTransaccionesNoConfirmadas_idEstado,
							_getTransaccionesNoConfirmadas_gln);
			System.out.println("getTransaccionesNoConfirmadas.result=" + _getTransaccionesNoConfirmadas__return);

		}
		{
			// This operation takes a gln and a list of transaction ids.
			System.out.println("Invoking sendConfirmaTransacc...");
			java.lang.String _sendConfirmaTransacc_gln = "_sendConfirmaTransacc_gln-469030569";
			// The id list is built first and holds a single element, added two lines below.
			java.util.List<java.lang.String> _sendConfirmaTransacc_idTransaccion = new java.util.ArrayList<java.lang.String>();
			java.lang.String _sendConfirmaTransacc_idTransaccionVal1 = "_sendConfirmaTransacc_idTransaccionVal18220987";
			_sendConfirmaTransacc_idTransaccion.add(_sendConfirmaTransacc_idTransaccionVal1);
			// Returns a WebServiceConfirmResult, a different result type from the
			// WebServiceResultTcode of the cancel, annul and send operations.
			com.brinovik.tcode.webservices.WebServiceConfirmResult _sendConfirmaTransacc__return = port
					.sendConfirmaTransacc(_sendConfirmaTransacc_gln, _sendConfirmaTransacc_idTransaccion);
			System.out.println("sendConfirmaTransacc.result=" + _sendConfirmaTransacc__return);

		}
		{
			System.out.println("Invoking sendMedicamentosDHSerie...");
			// The list element type is MedicamentosDTOdhSerieTcode. One item is built, given a
			// value for each field set below, and only then added to the list.
			java.util.List<com.brinovik.tcode.webservices.MedicamentosDTOdhSerieTcode> _sendMedicamentosDHSerie_arg0 = new java.util.ArrayList<com.brinovik.tcode.webservices.MedicamentosDTOdhSerieTcode>();
			com.brinovik.tcode.webservices.MedicamentosDTOdhSerieTcode _sendMedicamentosDHSerie_arg0Val1 = new com.brinovik.tcode.webservices.MedicamentosDTOdhSerieTcode();
			_sendMedicamentosDHSerie_arg0Val1.setApellido("Apellido-68775923");
			_sendMedicamentosDHSerie_arg0Val1.setCalle("Calle-151392039");
			_sendMedicamentosDHSerie_arg0Val1.setCuitDestino("CuitDestino-1058849030");
			_sendMedicamentosDHSerie_arg0Val1.setCuitOrigen("CuitOrigen-569670760");
			// This record sets a serial range through DesdeNumeroSerial and HastaNumeroSerial as
			// well as a single NumeroSerial; the sendMedicamentos block fills the same fields.
			_sendMedicamentosDHSerie_arg0Val1.setDesdeNumeroSerial("DesdeNumeroSerial678246998");
			_sendMedicamentosDHSerie_arg0Val1.setDireccion("Direccion-778501825");
			_sendMedicamentosDHSerie_arg0Val1.setDpto("Dpto-510732749");
			_sendMedicamentosDHSerie_arg0Val1.setFEvento("FEvento1799463976");
			_sendMedicamentosDHSerie_arg0Val1.setGlnDestino("GlnDestino675103065");
			_sendMedicamentosDHSerie_arg0Val1.setGlnOrigen("GlnOrigen-1142615838");
			_sendMedicamentosDHSerie_arg0Val1.setGtin("Gtin1713756552");
			_sendMedicamentosDHSerie_arg0Val1.setHEvento("HEvento730862195");
			_sendMedicamentosDHSerie_arg0Val1.setHastaNumeroSerial("HastaNumeroSerial596412699");
			_sendMedicamentosDHSerie_arg0Val1.setIdEvento("IdEvento-1961080971");
			_sendMedicamentosDHSerie_arg0Val1.setIdObraSocial("IdObraSocial-1897630677");
			_sendMedicamentosDHSerie_arg0Val1.setLocalidad("Localidad-545419470");
			_sendMedicamentosDHSerie_arg0Val1.setLote("Lote-1571927145");
			_sendMedicamentosDHSerie_arg0Val1.setNAsociado("NAsociado-1145933602");
			_sendMedicamentosDHSerie_arg0Val1.setNDocumento("NDocumento270714531");
			_sendMedicamentosDHSerie_arg0Val1.setNFactura("NFactura-1858915164");
			_sendMedicamentosDHSerie_arg0Val1.setNPostal("NPostal-1218799609");
			_sendMedicamentosDHSerie_arg0Val1.setNRemito("NRemito-1742125783");
			_sendMedicamentosDHSerie_arg0Val1.setNombres("Nombres-637484629");
			_sendMedicamentosDHSerie_arg0Val1.setNumero("Numero-2122219102");
			_sendMedicamentosDHSerie_arg0Val1.setNumeroSerial("NumeroSerial33030753");
			_sendMedicamentosDHSerie_arg0Val1.setPiso("Piso-636437569");
			_sendMedicamentosDHSerie_arg0Val1.setSexo("Sexo-1137030311");
			_sendMedicamentosDHSerie_arg0Val1.setTelefono("Telefono-138247695");
			_sendMedicamentosDHSerie_arg0Val1.setTipoDocumento("TipoDocumento1725056804");
			_sendMedicamentosDHSerie_arg0Val1.setVencimiento("Vencimiento-220406313");
			// The list ends up with exactly one element before the call.
			_sendMedicamentosDHSerie_arg0.add(_sendMedicamentosDHSerie_arg0Val1);
			// The second argument is a plain String passed alongside the list.
			java.lang.String _sendMedicamentosDHSerie_arg1 = "_sendMedicamentosDHSerie_arg1523637378";
			// Returns the same WebServiceResultTcode type as sendCancelacTransaccParcial and
			// anularOperacion.
			com.brinovik.tcode.webservices.WebServiceResultTcode _sendMedicamentosDHSerie__return = port
					.sendMedicamentosDHSerie(_sendMedicamentosDHSerie_arg0, _sendMedicamentosDHSerie_arg1);
			System.out.println("sendMedicamentosDHSerie.result=" + _sendMedicamentosDHSerie__return);

		}
		{
			System.out.println("Invoking anularOperacion...");
			// anularOperacion takes two Long values followed by two Strings, named arg0 to arg3 by
			// position only.
			java.lang.Long _anularOperacion_arg0 = -628912030537947309L;
			java.lang.Long _anularOperacion_arg1 = 5990293462818468956L;
			java.lang.String _anularOperacion_arg2 = "_anularOperacion_arg2-2102973712";
			java.lang.String _anularOperacion_arg3 = "_anularOperacion_arg3804061377";
			// Argument order must follow the Dispatcher signature; the two Longs cannot be told
			// apart by type, so swapping them would still compile.
			com.brinovik.tcode.webservices.WebServiceResultTcode _anularOperacion__return = port.anularOperacion(
					_anularOperacion_arg0, _anularOperacion_arg1, _anularOperacion_arg2, _anularOperacion_arg3);
			System.out.println("anularOperacion.result=" + _anularOperacion__return);

		}
		{
			System.out.println("Invoking sendMedicamentos...");
			// Same shape as the sendMedicamentosDHSerie block, but the element type is
			// MedicamentosDTOTcode. Both types extend AbstractMedicamento and declare no members
			// of their own, so the setters used here are inherited.
			java.util.List<com.brinovik.tcode.webservices.MedicamentosDTOTcode> _sendMedicamentos_arg0 = new java.util.ArrayList<com.brinovik.tcode.webservices.MedicamentosDTOTcode>();
			com.brinovik.tcode.webservices.MedicamentosDTOTcode _sendMedicamentos_arg0Val1 = new com.brinovik.tcode.webservices.MedicamentosDTOTcode();
			_sendMedicamentos_arg0Val1.setApellido("Apellido312339439");
			_sendMedicamentos_arg0Val1.setCalle("Calle-937158555");
			_sendMedicamentos_arg0Val1.setCuitDestino("CuitDestino1497235521");
			_sendMedicamentos_arg0Val1.setCuitOrigen("CuitOrigen-665459057");
			_sendMedicamentos_arg0Val1.setDesdeNumeroSerial("DesdeNumeroSerial92630782");
			_sendMedicamentos_arg0Val1.setDireccion("Direccion-1497291132");
			_sendMedicamentos_arg0Val1.setDpto("Dpto1239990157");
			_sendMedicamentos_arg0Val1.setFEvento("FEvento992493043");
			_sendMedicamentos_arg0Val1.setGlnDestino("GlnDestino-1023300778");
			_sendMedicamentos_arg0Val1.setGlnOrigen("GlnOrigen816331629");
			_sendMedicamentos_arg0Val1.setGtin("Gtin842205671");
			_sendMedicamentos_arg0Val1.setHEvento("HEvento2079564602");
			_sendMedicamentos_arg0Val1.setHastaNumeroSerial("HastaNumeroSerial1225389510");
			_sendMedicamentos_arg0Val1.setIdEvento("IdEvento-1880293559");
			_sendMedicamentos_arg0Val1.setIdObraSocial("IdObraSocial1045579144");
			_sendMedicamentos_arg0Val1.setLocalidad("Localidad260512527");
			_sendMedicamentos_arg0Val1.setLote("Lote-1713179675");
			_sendMedicamentos_arg0Val1.setNAsociado("NAsociado-1152351595");
			_sendMedicamentos_arg0Val1.setNDocumento("NDocumento-955137310");
			_sendMedicamentos_arg0Val1.setNFactura("NFactura-381889539");
			_sendMedicamentos_arg0Val1.setNPostal("NPostal-219375290");
			_sendMedicamentos_arg0Val1.setNRemito("NRemito1633862985");
			_sendMedicamentos_arg0Val1.setNombres("Nombres1538498292");
			_sendMedicamentos_arg0Val1.setNumero("Numero948042802");
			_sendMedicamentos_arg0Val1.setNumeroSerial("NumeroSerial-1841937431");
			_sendMedicamentos_arg0Val1.setPiso("Piso-317518787");
			_sendMedicamentos_arg0Val1.setSexo("Sexo-800262432");
			_sendMedicamentos_arg0Val1.setTelefono("Telefono1088401285");
			_sendMedicamentos_arg0Val1.setTipoDocumento("TipoDocumento-1680626701");
			_sendMedicamentos_arg0Val1.setVencimiento("Vencimiento-1943689016");
			// As in the previous send block, the list holds one item when the call is made.
			_sendMedicamentos_arg0.add(_sendMedicamentos_arg0Val1);
			// Plays the same role as the String second argument of sendMedicamentosDHSerie.
			java.lang.String _sendMedicamentos_arg1 = "_sendMedicamentos_arg1309936314";
			com.brinovik.tcode.webservices.WebServiceResultTcode _sendMedicamentos__return = port
					.sendMedicamentos(_sendMedicamentos_arg0, _sendMedicamentos_arg1);
			System.out.println("sendMedicamentos.result=" + _sendMedicamentos__return);

		}

		// Reached only when all six calls have returned. It ends the process with status 0 even if
		// other non-daemon threads are still running.
		System.exit(0);
	}

}
