/*
 * Tests that the spool's fiscal services turn a sale ticket, a debit note, a ticket copy and a
 * budget into printer commands, and that a discount's percentage text keeps its decimals. Each
 * test calls venta first, which builds device 903 and its driver and sets the shared fields
 * dispositivo and hasar; only after that can a service be built on them. The driver's device is
 * wrapped so every executed packet is added as text to comandos, in order. Most tests compare a
 * slice of that list. The budget test instead reads the printed log that lands in the temporary
 * folder.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasarP441;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaDebitoCliente;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.modelo.Efectivo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.parametro.manager.IParametroProvider;
import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A sale ticket of two items paid in cash, printed by the spool's ticket service on the Hasar
 * P-441 driver of device 903 over the fiscal printer stand-in.
 */
public class FiscalServiceTicketVentaTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Before
	public void setUp() {
		// The budget test reads ttyS0.log, named after the device's port /dev/ttyS0, from this
		// folder, so the property must be set before any service prints.
		System.setProperty("ftpos.fiscal.dir", carpeta.getRoot().getPath());
		// Parameter lookups get the do-nothing answers of nulo (false, 0, empty collections)
		// instead of failing on a missing provider.
		ParametroProvider.setInstanceForTest(nulo(IParametroProvider.class));
	}

	@After
	public void tearDown() {
		// Both settings are undone so that later tests in the same JVM do not inherit the folder
		// or the provider.
		System.clearProperty("ftpos.fiscal.dir");
		ParametroProvider.setInstanceForTest(null);
	}

	/**
	 * A manager whose methods do nothing: they hand back their first argument where it is of the
	 * type they answer (as loading an entity does), or else false, 0, an empty collection or
	 * another such manager.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T nulo(Class<T> tipo) {
		// One proxy serves every method of the interface; the answer depends only on the declared
		// return type and the arguments.
		return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (proxy, method, args) -> {
			Class<?> r = method.getReturnType();
			// A method whose answer fits its first argument gets that argument back; for example,
			// a load(entity) call hands back the entity it was given.
			if (args != null && args.length > 0 && r.isInstance(args[0])) {
				return args[0];
			}
			// The default of a primitive is read from a fresh one-element array: an int[1] gives 0
			// and a boolean[1] gives false. A void array cannot exist, so void is excluded here
			// and ends up returning null at the end.
			if (r.isPrimitive() && r != void.class) {
				return Array.get(Array.newInstance(r, 1), 0);
			}
			// A Boolean wrapper gets false rather than null, so a caller that unboxes it gets a
			// value.
			if (r == Boolean.class) {
				return false;
			}
			// Fresh empty collections are built on each call, and the first that fits the return
			// type is used: List and Collection get the ArrayList, Set the HashSet, Map the
			// HashMap.
			for (Object vacio : new Object[] { new ArrayList<Object>(), new HashSet<Object>(), new HashMap<Object, Object>() }) {
				if (r.isInstance(vacio)) {
					return vacio;
				}
			}
			// An interface type gets another such proxy, so chained calls such as getX().getY() go
			// on without null; any other class gets null.
			return r.isInterface() ? nulo(r) : null;
		});
	}

	/** The value's entity, as the sale loads it. */
	private static void entidad(Valor valor, Entidad entidad) {
		// The thin copy carries only the id, while the heavy one is the full entity, so code
		// reading either sees the same customer.
		EntidadThin thin = new EntidadThin();
		thin.setId(entidad.getId());
		valor.setEntidad(thin);
		valor.setEntidadHeavy(entidad);
	}

	/**
	 * The number n serves as product id, item id and occurrence; every item carries a 21 rate.
	 * Amounts are parsed from strings so their scale is kept, for example "10.00" has two
	 * decimals.
	 */
	private static ItemFacturaVenta item(Factura ticket, int n, String producto, String cantidad, String precio) {
		Producto p = new Producto();
		p.setId((long) n);
		p.setNombreCorto(producto);
		ItemFacturaVenta item = new ItemFacturaVenta();
		item.setId((long) n);
		item.setValor(ticket);
		item.setNumeroOcurrencia((short) n);
		item.setProducto(p);
		item.setCantidad(new BigDecimal(cantidad));
		item.setPrecioUnitario(new BigDecimal(precio));
		item.setTipoAlicuotaIva(new TipoAlicuotaIva());
		item.setAlicuota(new BigDecimal("21"));
		return item;
	}

	/**
	 * A new test instance is made for each test method, so the list starts empty; it fills with
	 * every command the device executes, status queries included.
	 */
	private final List<String> comandos = new ArrayList<String>();
	private Dispositivo dispositivo;
	private ControladorFiscalHasarP441 hasar;

	/** A sale ticket of two items paid in cash, on the Hasar P-441 of device 903 whose commands are kept. */
	private OperacionValor venta() {
		return venta(new TicketVenta());
	}

	/** The same sale with another voucher of the two items. */
	private OperacionValor venta(Factura ticket) {
		TipoDispositivo p441 = new TipoDispositivo();
		p441.setId((long) Dispositivo.HASAR_P441);
		p441.setCodigo("H4");
		dispositivo = new Dispositivo();
		dispositivo.setId(903L);
		dispositivo.setTipoDispositivo(p441);
		dispositivo.setPuerto("/dev/ttyS0");
		// the driver's commands as the printer gets them: the code, then the fields split by "|"
		hasar = new ControladorFiscalHasarP441(dispositivo) {
			@Override
			protected FiscalDevice getDevice() {
				FiscalDevice impresora = super.getDevice();
				// The proxy check keeps repeated calls from wrapping an already wrapped device,
				// which would record each command twice.
				if (!Proxy.isProxyClass(impresora.getClass())) {
					device = (FiscalDevice) Proxy.newProxyInstance(FiscalDevice.class.getClassLoader(),
							new Class<?>[] { FiscalDevice.class }, (proxy, method, args) -> {
								if (method.getName().equals("execute")) {
									FiscalPacket comando = (FiscalPacket) args[0];
									// The text is the command code, then a space, then fields 1
									// onward joined by "|". For example, code 66 with "ASPIRINA
									// 500", "2.00", … becomes "66 ASPIRINA 500|2.00|…", and a
									// packet with no fields gives just "89".
									StringBuilder texto = new StringBuilder().append(comando.getCommandCode());
									for (int campo = 1; campo < comando.getSize(); campo++) {
										texto.append(campo == 1 ? " " : "|").append(comando.getString(campo));
									}
									comandos.add(texto.toString());
								}
								// Every call, execute included, is forwarded to the wrapped
								// device, so the driver still gets that device's answers.
								return method.invoke(impresora, args);
							});
				}
				return device;
			}
		};

		// Code 99999 is what the first ticket line shows, as "Cod.:99999".
		Cliente consumidorFinal = new Cliente();
		consumidorFinal.setId(1L);
		consumidorFinal.setCodigo("99999");
		consumidorFinal.setRazonSocial("CONSUMIDOR FINAL");
		SituacionIVA situacion = new SituacionIVA();
		situacion.setCodigoExterno("F");
		ticket.setId(1L);
		entidad(ticket, consumidorFinal);
		ticket.setSituacionIVA(situacion);
		ticket.setOrden("1");
		ticket.setNodoCreacion(new Nodo());
		// LinkedHashSet keeps insertion order, so ASPIRINA prints before ALCOHOL, as the expected
		// list requires.
		ticket.setItemsValor(new LinkedHashSet<ItemFacturaVenta>(Arrays.asList(
				item(ticket, 1, "ASPIRINA 500", "2", "10.00"), item(ticket, 2, "ALCOHOL 250", "1", "15.50"))));
		Billete efectivo = new Billete();
		efectivo.setId(2L);
		efectivo.setOrden("2");
		Efectivo caja = new Efectivo();
		caja.setId(Billete.ENTIDAD_EFECTIVO);
		entidad(efectivo, caja);
		efectivo.setCodificacion("Efectivo");
		// The cash amount equals the items' total: 2 × 10.00 + 1 × 15.50 = 35.50, the same as the
		// SubTotal line.
		efectivo.setMontoPrincipal(new BigDecimal("35.50"));
		Operacion venta = new Operacion();
		venta.setId(1L);
		// The returned OperacionValor of the ticket is what the services print; the cash is added
		// to the same operation, so it shows up as the EFECTIVO payment line.
		OperacionValor comprobante = venta.addOperacionValor(ticket, true);
		venta.addOperacionValor(efectivo);
		return comprobante;
	}

	@Test
	public void elTiqueDeDosItemsSaleComoSusComandosYVuelveConSuNumero() {
		OperacionValor comprobante = venta();
		Impresion impresion = new Impresion();
		impresion.setCopias((short) 0);

		FiscalResponse respuesta = new FiscalServiceTicketVenta(dispositivo, nulo(IReportManager.class), hasar,
				nulo(ICoreManager.class), null).imprimir(impresion, comprobante);

		assertNull(respuesta.getException());
		// Only the slice from "64 T|T" through "69" is compared, so commands sent before or after
		// it are ignored. If either is missing, indexOf gives -1 and the subList call fails.
		assertEquals(Arrays.asList(
				"64 T|T",
				"89",
				"66 Cod.:99999|0.00|0.00|0.00|M|0.00|0|T",
				"66 ASPIRINA 500|2.00|10.00|21.00|M|0.00|0|T",
				"66 ALCOHOL 250|1.00|15.50|21.00|M|0.00|0|T",
				"66 SubTotal: 35.50|0.00|0.00|0.00|M|0.00|0|T",
				"67 N| |0",
				"68 " + ControladorFiscalBase.CHARACTER_EXPANDIDO + "EFECTIVO|35.50|T|0",
				"69"), comandos.subList(comandos.indexOf("64 T|T"), comandos.indexOf("69") + 1));
		// The voucher number and the point of sale come from the device's answer to the print, the
		// first voucher of point 0001.
		assertEquals("00000001", respuesta.getNumeroComprobante());
		assertEquals("0001", respuesta.getPuntoVenta());
	}

	/** A ticket of a named customer that belongs to no grouping entity is printed all the same. */
	@Test
	public void elTiqueDeUnClienteSinEntidadAgrupadoraSeImprime() {
		OperacionValor comprobante = venta();
		Cliente cliente = new Cliente();
		cliente.setId(23502L);
		cliente.setCodigo("23502");
		cliente.setRazonSocial("JUAN PEREZ");
		cliente.setTipoDocumento("DNI");
		cliente.setDocumento("20123456");
		// Only the ticket's customer changes: a code, a DNI and no grouping entity. The test
		// checks that printing still succeeds and numbers the ticket.
		entidad(comprobante.getValor(), cliente);
		Impresion impresion = new Impresion();
		impresion.setCopias((short) 0);

		FiscalResponse respuesta = new FiscalServiceTicketVenta(dispositivo, nulo(IReportManager.class), hasar,
				nulo(ICoreManager.class), null).imprimir(impresion, comprobante);

		assertNull(respuesta.getException());
		assertEquals("00000001", respuesta.getNumeroComprobante());
	}

	/** A debit note B of a final consumer names the customer by the DNI on record, not by the "1" of no document. */
	@Test
	public void laNotaDeDebitoDeUnConsumidorFinalLoNombraPorSuDni() {
		// The same two items and cash, but on a debit note. Situation C, letter B and an issuing
		// node of situation id 1 are set below.
		OperacionValor comprobante = venta(new NotaDebitoCliente());
		NotaDebitoCliente nota = (NotaDebitoCliente) comprobante.getValor();
		Cliente cliente = new Cliente();
		cliente.setId(23502L);
		cliente.setCodigo("23502");
		cliente.setRazonSocial("JUAN PEREZ");
		cliente.setTipoDocumento("DNI");
		cliente.setDocumento("20123456");
		entidad(nota, cliente);
		SituacionIVA consumidorFinal = new SituacionIVA();
		consumidorFinal.setCodigoExterno("C");
		nota.setSituacionIVA(consumidorFinal);
		nota.setLetraFactura("B");
		SituacionIVA inscripto = new SituacionIVA();
		inscripto.setId(1L);
		nota.getNodoCreacion().setObjSituacionIVA(inscripto);
		Impresion impresion = new Impresion();
		impresion.setCopias((short) 0);

		FiscalResponse respuesta = new FiscalServiceNotaDebitoVenta(dispositivo, nulo(IReportManager.class), hasar,
				nulo(ICoreManager.class), null).imprimir(impresion, comprobante);

		assertNull(respuesta.getException());
		// Any command starting with code 98 and the customer as code-name, DNI 20123456 and C
		// passes; the full command list is the failure message.
		assertTrue(comandos.toString(), comandos.stream().anyMatch(c -> c.startsWith("98 23502-JUAN PEREZ|20123456|C|2|")));
	}

	/** The discount's share of what the member pays keeps its decimals: 25 of 80 is 31.3%, or 38% with 21% IVA. */
	@Test
	public void elPorcentajeDelDescuentoNoSeTrunca() {
		// Called only so that dispositivo and hasar exist for the service.
		venta();
		FiscalServiceTicketVenta servicio = new FiscalServiceTicketVenta(dispositivo, nulo(IReportManager.class), hasar,
				nulo(ICoreManager.class), null);

		// 25 of 80 is 31.25%, which the text shows with one decimal as 31.3.
		assertEquals("Dto.Item 31.3%", servicio.obtTextoDescuento("Dto.Item", new BigDecimal("80.00"), new BigDecimal("25.00")));
		// The four-argument form also takes the rate 21; here the amounts have no decimals, and
		// the expected text is 38%.
		assertEquals("Dto.Item 38%", servicio.obtTextoDescuento("Dto.Item", new BigDecimal("80"), new BigDecimal("25"), new BigDecimal("21")));
	}

	/**
	 * A copy of a printed ticket goes through the non-homologated service, which prints the template that
	 * the device has for the kind of value (the Configuración view's) as a non-fiscal document.
	 */
	@Test
	public void laCopiaDelTiqueSaleComoDocumentoNoFiscalConLaPlantillaDelDispositivo() {
		OperacionValor comprobante = venta();
		TipoValor ticket = new TipoValor();
		ticket.setDescripcion("Ticket de venta");
		comprobante.getValor().setTipoValor(ticket);
		Plantilla copia = new Plantilla();
		// The template's second line is an expression run once per item, joining the quantity, " x
		// " and the product's short name.
		copia.setContenido("COPIA DE TICKET\n<%# concat(cantidad, ' x ', producto/nombreCorto)%>\n");
		copia.setVersion(1);
		// The print manager answers only getPlantilla, with the copy's template, and the report
		// manager answers only getImpresionManager; every other call gets null.
		IImpresionManager impresiones = (IImpresionManager) Proxy.newProxyInstance(IImpresionManager.class.getClassLoader(),
				new Class<?>[] { IImpresionManager.class }, (proxy, method, args) -> method.getName().equals("getPlantilla") ? copia : null);
		IReportManager reportes = (IReportManager) Proxy.newProxyInstance(IReportManager.class.getClassLoader(),
				new Class<?>[] { IReportManager.class }, (proxy, method, args) -> method.getName().equals("getImpresionManager") ? impresiones : null);

		FiscalResponse respuesta = new FiscalServiceNoHomologado(dispositivo, reportes, hasar, nulo(ICoreManager.class), null)
				.imprimir(new Impresion(), comprobante);

		assertNull(respuesta.getException());
		// Code 72 opens the document, each template line becomes one 73 line, and 74 closes it.
		// The quantity prints as written, "2" from BigDecimal("2").
		assertEquals(Arrays.asList("72", "73 COPIA DE TICKET", "73 2 x ASPIRINA 500", "73 1 x ALCOHOL 250", "74"),
				comandos.subList(comandos.indexOf("72"), comandos.indexOf("74") + 1));
	}

	/**
	 * A budget of a customer with a CUIT, queued for the Hasar P-441, is printed by the service the spool
	 * picks for it, the homologated non-fiscal document's, which the printer numbers.
	 */
	@Test
	public void elPresupuestoSaleComoDocumentoNoFiscalHomologado() throws Exception {
		venta();
		EntidadAgrupadora particulares = new EntidadAgrupadora();
		particulares.setNombreCorto("PARTICULARES");
		Cliente laboratorio = new Cliente();
		laboratorio.setId(23501L);
		laboratorio.setCodigo("23501");
		laboratorio.setRazonSocial("LABORATORIO NORTE SRL");
		laboratorio.setCuit("30712222227");
		laboratorio.setEntidadAgrupadora(particulares);
		Presupuesto presupuesto = new Presupuesto();
		presupuesto.setId(1L);
		presupuesto.setCodificacion(Presupuesto.NRO_CPBTE_DEFAULT);
		presupuesto.setOrden("1");
		entidad(presupuesto, laboratorio);
		presupuesto.setNodoCreacion(new Nodo());
		presupuesto.setItemsValor(new LinkedHashSet<ItemFacturaVenta>(Arrays.asList(
				item(presupuesto, 1, "IBUPROFENO 400", "1", "1500.00"), item(presupuesto, 2, "PARACETAMOL 500", "1", "980.50"))));
		TipoOperacion emitirPresupuesto = new TipoOperacion();
		emitirPresupuesto.setId(253L);
		Operacion operacion = new Operacion();
		operacion.setId(1L);
		operacion.setTipoOperacion(emitirPresupuesto);
		Impresion impresion = new Impresion();
		// The budget is attached to the print job, from which newInstance chooses the service.
		impresion.setOperacionValor(operacion.addOperacionValor(presupuesto, true));
		impresion.setCopias((short) 0);
		impresion.setRealizadas((short) 0);

		FiscalServiceBase<?> servicio = FiscalServiceBase.newInstance(impresion, dispositivo, nulo(IReportManager.class),
				nulo(ICoreManager.class), null);
		FiscalResponse respuesta = servicio.imprimir(impresion, (OperacionValor) impresion.getOperacionValor());

		assertTrue(servicio instanceof FiscalServiceDocNoFiscalHomologadoPresupuesto);
		assertNull(respuesta.getException());
		// The log is read whole as UTF-8 from the temporary folder set in setUp.
		String impreso = new String(Files.readAllBytes(new File(carpeta.getRoot(), "ttyS0.log").toPath()), StandardCharsets.UTF_8);
		// A line for command 133 with the second item's quantity, name, unit price and amount,
		// plus the closing line with the number 00000001, must both be present.
		assertTrue(impreso, impreso.contains("133 [1, 1.00 PARACETAMOL 500         980.50    980.50]")
				&& impreso.contains("Documento no fiscal homologado 00000001 cerrado"));
	}
}
