/*
 * Command-line tool that parses options with Apache Commons CLI and falls back to a local URL and
 * a default nodo. It builds the web service client, then runs one operation chosen by which mode
 * flag is present: venta, consulta de saldo, nota de crédito or recibo. The result is printed.
 * With no mode flag it prints an error and the option list instead.
 */
package com.brinovik.ftweb.ws.tarjeta.utils;

import com.brinovik.ftweb.ws.tarjeta.cliente.AccionesDelClienteTarjetaBrinovikWebService;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClientImpl;
import com.brinovik.ftweb.ws.tarjeta.cliente.exceptions.ConnectionException;

import java.net.MalformedURLException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * su proposito es testear el acceso al Web Service a partir de los parametros
 * recibidos por linea de comandos. Parametros minimos para la ejecucion:
 *    tarjeta (-t [codigo de la tarjeta a usar]
 *   operacion: consulta, venta, nota de credito o recibo (-cs, -v, -nc, -r)
 *     venta, nota de credito, recibo -> monto (-m)
 *     
 * por si quiere changuear la URL se puede mandar la nueva url a traves
 *     url (-u)
 *     
 * por si quiere testear algo chanchamente mandar un nodo diferente a traves de
 *     nodo  (-n)
 * [por defecto se usara el nodo 000.001.999 y los servicios locales]
 */
public class WSCommandLineClient {

    private static final String defaultUrl = "http://localhost:8080/ftweb/tarjetaws/ValidarTarjeta?wsdl";
    private static final String defaultNodo = "000.001.999";
	
	/**
	 * Each option has a short and a long name; Commons CLI lookups accept either, so main mixes
	 * them freely.
	 */
	private static final String consultaArg = "cs";
	private static final String consultaArgLong = "consulta-saldo";
	private static final String urlArg = "u";
	private static final String urlArgLong = "url";
	private static final String nodoArg = "n";
	private static final String nodoArgLong = "nodo";
	private static final String tarjetaArg = "t";
	private static final String tarjetaArgLong = "tarjeta";
	private static final String ventaArg = "v";
	private static final String ventaArgLong = "venta";
	private static final String notaDeCreditoArg = "nc";
	private static final String notaDeCreditoArgLong = "nota-de-credito";
	private static final String reciboArg = "r";
	private static final String reciboArgLong = "recibo";
	private static final String montoArg = "m";
	private static final String montoArgLong = "monto";
	private static final String cuotasArg = "c";
	private static final String cuotasArgLong = "cuotas";

	public static void main(String[] args) throws ParseException, MalformedURLException, ConnectionException {
		Options options = configureOptions();
		CommandLineParser parser = new DefaultParser();
        // parse throws ParseException when -t is missing, because it is marked required, or when
        // an unknown option appears.
        CommandLine cmd = parser.parse(options, args);

		// getOptionValue returns null when the option is absent, which selects the default on the
		// next line.
		String url = cmd.getOptionValue(urlArgLong);
		url = (url == null) ? defaultUrl : url;
		
		String nodo = cmd.getOptionValue(nodoArgLong);
		nodo = (nodo == null) ? defaultNodo : nodo;
		
		System.out.println("creando cliente ws apuntando a: " + url);
		System.out.println("validando desde: " + nodo);
		
	    // The client is built before the mode is checked, so a malformed URL fails even when no
	    // operation was chosen.
	    TarjetaBrinovikWebServiceClientImpl ws = new TarjetaBrinovikWebServiceClientImpl(url);
		
		String entityCard = cmd.getOptionValue(tarjetaArgLong);
		
		AccionesDelClienteTarjetaBrinovikWebService res = null;
		// The checks run in a fixed order, so with several mode flags only the first wins; "-t X
		// -cs -v" runs a venta.
		if (cmd.hasOption(ventaArg)) {
			// monto is passed as given and is null if -m was omitted; cuotas falls back to "1".
			res = ws.ventaConTarjeta(entityCard, nodo, cmd.getOptionValue(montoArg), cmd.getOptionValue(cuotasArgLong, "1"));
		} else if (cmd.hasOption(consultaArg)) {
			res = ws.consultarSaldo(entityCard, nodo);
		} else if (cmd.hasOption(notaDeCreditoArg)) {
			res = ws.notaDeCredito(entityCard, nodo, cmd.getOptionValue(montoArg));
		} else if (cmd.hasOption(reciboArg)) {
			res = ws.recibo(entityCard, nodo, cmd.getOptionValue(montoArg));
		} else {
			System.out.println("Error: Tiene que elegir un modo de operación:" + 
					"\n\t venta:           -v" +
					"\n\t consulta saldo:  -cs" +
					"\n\t nota de crédito: -nc" + 
					"\n\t recibo:          -r\n");
			System.out.println(helpString(options));
		}
		
		// When no mode was chosen, res is still null and "null" is printed after the help text.
		System.out.println(res);
	}

	/**
	 * Writes one tab-separated line per option, with the short form, the long form and the
	 * description.
	 */
	private static String helpString(Options options) {
		StringBuilder str = new StringBuilder("Opciones disponibles:\n\nopción corta, opción larga, descripción\n\n");
		for (Option opt: options.getOptions()) {
			str.append("\t").append('-').append(opt.getOpt()).append("\t")
				.append('-').append('-').append(opt.getLongOpt()).append("\t\t")
				.append(opt.getDescription()).append("\n");
		}
		return str.toString();
	}

	public static Options configureOptions() {
		Options options = new Options();
		
		Option url = Option.builder(urlArg).hasArg()
				.argName("url").desc("url del web service, por defecto es " + defaultUrl + " para pruebas locales").longOpt(urlArgLong).build();
		// hasArgs lets the option take several values, but main reads only the first through
		// getOptionValue.
		Option nodo = Option.builder(nodoArg).hasArgs()
				.argName("codigo jerarquico").desc("codigo jerarquico del nodo donde se pasa la tarjeta").longOpt(nodoArgLong).build();
		Option card = Option.builder(tarjetaArg).hasArgs()
				.argName("código").desc("codigo de la tarjeta del cliente").longOpt(tarjetaArgLong).required().build();
		Option monto = Option.builder(montoArg).hasArgs()
				.argName("monto").desc("monto en pesos de la venta").longOpt(montoArgLong).build();
		Option cuotas = Option.builder(cuotasArg).hasArgs()
				.argName("cuotas").desc("cantidad de cuotas, por defecto 1").longOpt(cuotasArgLong).build();
		
		options.addOption(url).addOption(nodo).addOption(card).addOption(monto).addOption(cuotas);

		// Mode flags take no argument; main only checks whether they are present.
		Option consulta = Option.builder(consultaArg)
				.desc("consulta de saldo").longOpt(consultaArgLong).build();
		Option venta = Option.builder(ventaArg)
				.desc("venta con tarjeta").longOpt(ventaArgLong).build();
		Option notaDeCredito = Option.builder(notaDeCreditoArg)
				.desc("nota de credito").longOpt(notaDeCreditoArgLong).build();
		Option recibo = Option.builder(reciboArg)
				.desc("recibo").longOpt(reciboArgLong).build();

		options.addOption(consulta).addOption(notaDeCredito).addOption(venta).addOption(recibo);
		return options;
	}

}
