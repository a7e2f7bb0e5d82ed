package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.dao.promocion.IPromocionPrioridadDAO;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftpos.clasificacionNorma.manager.ITipoTratamientoManager;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.comprobante.modelo.EnvioDomicilioHelper;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.commons.prototipo.PrototipoController;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.plugin.ventas.operacion.MontosGridRow;
import com.brinovik.ftpos.commons.trazabilidad.ITrazabilidadManager;
import com.brinovik.ftpos.plugin.trazabilidad.validator.test.TestValidator;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteTemporalAsyncProvider;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteTemporalSearchGridRow;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.plugin.productos.PerspectiveConsultaProductos;
import com.brinovik.ftpos.plugin.productos.ProductosController;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftpos.plugin.productos.events.ProductoBrowserGrupoSeleccionado;
import com.brinovik.ftpos.plugin.productos.views.ConsultaProductoBrowserView;
import com.brinovik.ftpos.plugin.productos.views.ProductoGridRow;
import com.brinovik.ftpos.plugin.productos.views.ProductosView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.framework.Advised;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The other operations of the ventas perspective, through the managers OperacionController calls, against a
 * database of their own made from the shipped schema and seed (the server of ./pos.sh db, or -Dftpos.test.db /
 * FTPOS_TEST_DB).
 */
public class OperacionesVentaDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_test_ventas_operaciones";

	private static ClassPathXmlApplicationContext context;
	private static IOperacionManager operaciones;

	@BeforeClass
	public static void startsThePos() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		System.setProperty("key", Application.getCryptedKey("org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		operaciones = context.getBean("operacionManager", IOperacionManager.class);
	}

	@AfterClass
	public static void stopsThePos() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
	}

	/** A ticket of two products of the given kind of operation, saved as OperacionController does it. */
	@SuppressWarnings("unchecked")
	private static Operacion savedTicket(long tipoOperacion) throws Exception {
		return savedTicket(tipoOperacion, null);
	}

	/** The same, with the observations typed in Ctrl+Shift+O (ObservacionTicketsDialog), its queue number kept. */
	private static Operacion savedTicket(long tipoOperacion, String observaciones) throws Exception {
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(tipoOperacion),
				context.getBean(ICoreManager.class).getClienteManager().getEntidadDefault());
		Valor ticket = venta.getComprobante();
		if (observaciones != null) {
			ticket.setNumeroDeTurno("c7");
			ticket.setObservacionesSinTurno(observaciones);
		}
		operaciones.save(Arrays.asList(venta), true, true, true, true);
		return venta;
	}

	/** A voucher of the given kind for the customer, of two products paid in cash, not saved. */
	@SuppressWarnings("unchecked")
	private static Operacion ticket(TipoOperacion tipoOperacion, Entidad cliente) throws Exception {
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		Operacion venta = operaciones.obtenerOperacion(tipoOperacion, true);
		Valor ticket = venta.getComprobante();
		operaciones.setEntidadComprobante(venta, cliente);
		for (long id : new long[] { 1, 2 }) {
			Producto producto = productos.findById(id);
			productos.fillPrecio(producto, session.getNodoSesion());
			productos.fillNodoPorTipoAlicuotaIva(producto, session.getNodoSesion());
			productos.setGrupos(producto, session.getNodoSesion());
			ItemValor iv = valores.addItemValor(ticket, producto);
			iv.setNumeroOcurrencia((short) id);
			iv.setCantidad(BigDecimal.ONE);
			iv.setPrecioUnitario(producto.getPrecioVentaNodo());
		}
		valores.getConceptoManager().recalcularValoresConcepto(venta, ticket);
		valores.setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(venta).getValor(), ticket.getMontoPrincipal());
		return venta;
	}

	/**
	 * A credit note voids a confirmed ticket with its promotions, read again as the voucher search hands it on,
	 * and gives back what the ticket charged (2480.50 less ANALGESICOS 10% of what OSDE does not cover), voiding
	 * OSDE's share too, its copy covering what each item's did (else 'Inconsistencias Items convenio'); its
	 * entry takes back the ticket's, account by account.
	 */
	@Test
	public void aCreditNoteVoidsAConfirmedTicket() throws Exception {
		String stock = "select string_agg(stockactual::text, '|' order by producto) from stock where actual and producto in (1, 2) and deposito = 3";
		String antes = query(stock);
		ICoreManager core = context.getBean(ICoreManager.class);
		Operacion venta0 = ticket(operaciones.getTipoOperacionManager().findById(700L), core.getClienteManager().getEntidadDefault());
		OperacionAdapter adapter = new OperacionAdapter(venta0, core);
		IConvenioManager convenios = context.getBean("convenioManager", IConvenioManager.class);
		convenios.agregarConvenio(adapter, context.getBean("tipoTratamientoManager", ITipoTratamientoManager.class).findById(23001L),
				Receta.TIPO_VALOR_RECETA, core.getGenericEntidadManager().findHeavyById(PlanObraSocial.class, 23002L));
		convenios.validarConvenios(adapter);
		adapter.recalcularFormaDePagoDefault();
		operaciones.save(Arrays.asList(venta0), true, true, true, true);
		Long id = venta0.getId();
		operaciones.clear();
		Operacion venta = operaciones.findById(id);
		operaciones.initializeAll(venta);
		Operacion nota = operaciones.obtenerOperacionAnulacion(venta, TipoOperacion.ID_NOTA_DE_CREDITO_POS, false);
		nota.setIdOperacionOriginal(venta.getId());

		operaciones.save(Arrays.asList(nota), true, true, true, true);

		assertEquals(antes, query(stock));
		assertEquals("20|20|20|20|20", query("select string_agg(v.estado::text, '|' order by v.id) from operacion_valor ov join valor v on v.id = ov.valor"
				+ " where ov.operacion = " + id));
		assertEquals("992.2000", query("select sum(i.monto_total_cubierto) from operacion_valor ov join valor v on v.id = ov.valor"
				+ " join item_valor i on i.valor = v.id where v.tipo_valor = 2 and v.anulacion = 'R' and ov.operacion = " + nota.getId()));
		assertEquals("2331.6700", query("select v.monto_principal from operacion_valor ov join valor v on v.id = ov.valor"
				+ " where v.tipo_valor = 173 and ov.operacion = " + nota.getId()));
		assertEquals("173|8", query("select v.tipo_valor || '|' || i.tipo_impresion from impresion i join operacion_valor ov on ov.id = i.operacion_valor"
				+ " join valor v on v.id = ov.valor where ov.operacion = " + nota.getId()));
		// each account is back where it was, the cash, OSDE's share and the discounts taken back once
		assertEquals("0", query("select count(*) from (select m.cuenta from operacion o join movimiento m on m.asiento = o.asiento"
				+ " where o.id in (" + id + ", " + nota.getId() + ") group by m.cuenta"
				+ " having sum(case when m.debita then m.monto else -m.monto end) <> 0) c"));
	}

	/**
	 * Rollback in Impresiones, on a ticket the fiscal printer never printed, as ImpresionController does it:
	 * an operation 380 (ignorar venta fiscal) whose nota de anulación, numbered ROLLBACK-n as the ticket then is, brings
	 * its items back to stock; the ticket, its cash and the cash's voiding copy "ignorado" (36), the print job ROLLBACK (8).
	 */
	@Test
	public void aRollbackIgnoresASaleTheFiscalPrinterDidNotPrint() throws Exception {
		String antes = query(STOCK);
		Operacion venta = savedTicket(700);

		assertTrue(rollback(venta));

		assertEquals(antes, query(STOCK));
		assertEquals("196|ROLLBACK-|36|A, 3|Efectivo|36|A, 91|ROLLBACK-|4|R, 3|Efectivo|36|R", valores(380));
		assertEquals("8", query("select string_agg(distinct i.estado_impresion::text, '|') from impresion i join operacion_valor ov"
				+ " on ov.id = i.operacion_valor where ov.operacion = " + venta.getId()));
	}

	/**
	 * The Rollback of a credit note the printer never printed is an operation 381 (ignorar anulación fiscal):
	 * the note and its refund "ignorado" (36, marked @), the ticket it voided "ingresado" (4) and no longer voided, whose
	 * cash keeps its state, and the note's items out of stock again.
	 */
	@Test
	public void aRollbackOfACreditNoteGivesBackTheSaleItVoided() throws Exception {
		Long id = savedTicket(700).getId();
		String vendido = query(STOCK);
		operaciones.clear();
		Operacion venta = operaciones.findById(id);
		operaciones.initializeAll(venta);
		Operacion nota = operaciones.obtenerOperacionAnulacion(venta, TipoOperacion.ID_NOTA_DE_CREDITO_POS, false);
		nota.setIdOperacionOriginal(id);
		operaciones.save(Arrays.asList(nota), true, true, true, true);

		assertTrue(rollback(nota));

		assertEquals(vendido, query(STOCK));
		assertEquals("196|999999999|4|, 3|Efectivo|20|, 173|ROLLBACK-|36|@, 3|Efectivo|36|@, 91|ROLLBACK-|4|R, 3|Efectivo|36|R",
				valores(381));
	}

	private static final String STOCK = "select string_agg(stockactual::text, '|' order by producto) from stock where actual"
			+ " and producto in (1, 2) and deposito = 3";

	/** Rollback on the operation's print job in Impresiones, as ImpresionController does it. */
	private static boolean rollback(Operacion operacion) throws Exception {
		IImpresionManager impresiones = context.getBean("impresionManager", IImpresionManager.class);
		Impresion impresion = impresiones.getImpresion(Long.valueOf(query("select i.id from impresion i join operacion_valor ov"
				+ " on ov.id = i.operacion_valor where ov.operacion = " + operacion.getId())));
		return impresiones.ignorarOperacion(impresion.getOperacionValor().getOperacion()) && impresiones.rollback(impresion);
	}

	/** The values of the operation of the kind: kind of value, number (its first 9 characters), state and mark of voiding. */
	private static String valores(long tipoOperacion) throws Exception {
		return query("select string_agg(v.tipo_valor || '|' || left(v.codificacion, 9) || '|' || v.estado || '|' || coalesce(v.anulacion, ''),"
				+ " ', ' order by v.id) from operacion o join operacion_valor ov on ov.operacion = o.id join valor v on v.id = ov.valor"
				+ " where o.tipo_operacion = " + tipoOperacion);
	}

	/** A budget carries the promotions its agreements' check applies, and its total, net and IVA are net of them. */
	@Test
	public void aBudgetKeepsItsPromotions() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		Operacion presupuesto = ticket(operaciones.getTipoOperacionManager().findById(253L), core.getClienteManager().getEntidadDefault());
		OperacionAdapter adapter = new OperacionAdapter(presupuesto, core);
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(adapter);
		adapter.recalcularFormaDePagoDefault();
		operaciones.save(Arrays.asList(presupuesto), true, true, true, true);

		assertEquals("178:4:2232.4500|3:4:2232.4500|268:4|268:4", query("select string_agg(v.tipo_valor || ':' || v.estado"
				+ " || case when v.tipo_valor = 268 then '' else ':' || v.monto_principal end, '|' order by v.id) from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where ov.operacion = " + presupuesto.getId()));
		assertEquals("NETO GRAVADO:1845.0000|IVA 21%:387.4500", query("select string_agg(s.nombre || ':' || vc.monto, '|' order by s.codigo desc)"
				+ " from operacion_valor ov join valor_concepto vc on vc.valor = ov.valor join subtipo_valor_cpto s on s.id = vc.concepto"
				+ " where s.codigo in (4, 5) and ov.operacion = " + presupuesto.getId()));
	}

	/** The pharmacy office fee (777) that the items add to a sale of medicines moves no stock, as no goods. */
	@Test
	@SuppressWarnings("unchecked")
	public void theOfficeFeeOfASaleMovesNoStock() throws Exception {
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(700L),
				context.getBean(ICoreManager.class).getClienteManager().getEntidadDefault());
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		ItemValor honorario = valores.addItemValor(venta.getComprobante(), productos.findById(Producto.ID_PROD_HONORARIO_OFIC_FCIA));
		honorario.setNumeroOcurrencia((short) 3);
		honorario.setCantidad(BigDecimal.ONE);
		honorario.setPrecioUnitario(new BigDecimal("124.04"));
		valores.getConceptoManager().recalcularValoresConcepto(venta, venta.getComprobante());
		valores.setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(venta).getValor(), venta.getComprobante().getMontoPrincipal());

		operaciones.save(Arrays.asList(venta), true, true, true, true);

		// nor does its entry at the node let a later sale take it out of stock
		assertEquals("0|0", query("select (select count(*) from stock where producto = 777 and stockactual <> 0) || '|'"
				+ " || (select count(*) from nodo_por_producto where producto = 777 and requiere_seguimiento_stock)"));
	}

	/**
	 * A sale kept as temporal (324) is rescued at the counter and confirmed as a ticket (700), its promotions
	 * applied again as the rescue's ConvenioViewRecargar has them (10% off both, 2480.50 less 248.05).
	 */
	@Test
	public void aTemporalSaleIsRescuedAsATicket() throws Exception {
		Long id = savedTicket(324L).getId();
		operaciones.clear();
		Operacion temporal = operaciones.findById(id);
		operaciones.initializeAll(temporal);
		TipoOperacion ticket = operaciones.getTipoOperacionManager().findById(700L);
		Operacion venta = operaciones.obtenerCopiaOperacion(temporal, ticket, temporal.getComprobante(), true, true,
				!operaciones.reutilizaValores(ticket, temporal.getComprobante()), false);
		venta.setRescateTemporal(true);
		ICoreManager core = context.getBean(ICoreManager.class);
		core.getItemValorManager().inicializarPrecios(venta.getComprobante().getItemsValor(), false);
		OperacionAdapter adapter = new OperacionAdapter(venta, core);
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(adapter);
		adapter.recalcularFormaDePagoDefault();

		operaciones.save(Arrays.asList(venta), true, true, true, true);

		assertEquals("196:4:2232.4500|3:17:2232.4500|268:17|268:17", query("select string_agg(v.tipo_valor || ':' || v.estado"
				+ " || case when v.tipo_valor = 268 then '' else ':' || v.monto_principal end, '|' order by v.id) from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where ov.operacion = " + venta.getId()));
	}

	/** A sale with OSDE's share kept as temporal (Ctrl+T) keeps the share, which its rescue as a ticket takes. */
	@Test
	public void aTemporalSaleKeepsItsInsurersShare() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IConvenioManager convenios = context.getBean("convenioManager", IConvenioManager.class);
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(700L), core.getClienteManager().getEntidadDefault());
		OperacionAdapter adapter = new OperacionAdapter(venta, core);
		convenios.agregarConvenio(adapter, context.getBean("tipoTratamientoManager", com.brinovik.ftpos.clasificacionNorma.manager.ITipoTratamientoManager.class)
				.findById(23001L), com.brinovik.ftpos.valores.receta.modelo.Receta.TIPO_VALOR_RECETA,
				core.getGenericEntidadManager().findHeavyById(com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial.class, 23002L));
		convenios.validarConvenios(adapter);
		adapter.recalcularFormaDePagoDefault();
		Operacion temporal = operaciones.obtenerOperacion(venta, operaciones.getTipoOperacionManager().findById(324L));
		operaciones.save(Arrays.asList(temporal), true, true, true, true);
		String valores = "select string_agg(v.tipo_valor || ':' || v.estado, '|' order by v.tipo_valor) from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where ov.operacion = ";
		assertEquals("2:84|3:84|196:84|268:84|268:84", query(valores + temporal.getId()));

		operaciones.clear();
		Operacion leida = operaciones.findById(temporal.getId());
		operaciones.initializeAll(leida);
		TipoOperacion ticket = operaciones.getTipoOperacionManager().findById(700L);
		Operacion rescate = operaciones.obtenerCopiaOperacion(leida, ticket, leida.getComprobante(), true, true,
				!operaciones.reutilizaValores(ticket, leida.getComprobante()), false);
		rescate.setRescateTemporal(true);
		operaciones.save(Arrays.asList(rescate), true, true, true, true);
		assertEquals("2:17|3:17|196:4|268:17|268:17", query(valores + rescate.getId()));
	}

	/**
	 * A temporal, a pending and a confirmed (printed) sale summed into one (Ctrl+U), as
	 * SumaComprobantesDialog.getOperacionSuma does it; each keeps its state.
	 */
	@Test
	public void aTemporalAndAPendingSaleAreSummedIntoOne() throws Exception {
		Operacion primera = savedTicket(324L);
		Operacion segunda = savedTicket(325L);
		Operacion impresa = savedTicket(700L);
		Operacion suma = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_IMPRIMIR_SUMA_COMPROBANTES), true);
		operaciones.setEntidadComprobante(suma, primera.getComprobante().getEntidad());
		for (Operacion temporal : Arrays.asList(primera, segunda, impresa)) {
			operaciones.addOperacionValor(suma, temporal.getComprobante());
			operaciones.addOperacionValor(suma, operaciones.getFormaDePagoEfectivo(temporal).getValor());
		}
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		valores.getConceptoManager().recalcularValoresConcepto(suma, suma.getComprobante());
		valores.eliminarConceptosVacios(suma.getComprobante());

		operaciones.save(suma, true, true, true);

		assertEquals(primera.getComprobante().getMontoPrincipal().add(segunda.getComprobante().getMontoPrincipal())
				.add(impresa.getComprobante().getMontoPrincipal()).doubleValue(),
				Double.parseDouble(query("select v.monto_principal from operacion_valor ov join valor v on v.id = ov.valor"
						+ " where v.tipo_valor = 184 and ov.operacion = " + suma.getId())), 0.001);
		assertEquals("84|71|17,4", query("select string_agg(distinct v.estado::text, '|') from operacion_valor ov join valor v on v.id = ov.valor"
				+ " where ov.operacion = " + primera.getId()) + "|" + query("select string_agg(distinct v.estado::text, '|')"
				+ " from operacion_valor ov join valor v on v.id = ov.valor where ov.operacion = " + segunda.getId()) + "|"
				+ query("select string_agg(distinct v.estado::text, ',') from operacion_valor ov join valor v on v.id = ov.valor"
				+ " where ov.operacion = " + impresa.getId()));
		assertEquals("0", query("select count(*) from operacion_valor ov join valor v on v.id = ov.valor where v.tipo_valor in (196, 184)"
				+ " and v.codificacion !~ '^0001-[0-9]{8}$' and v.id <> " + impresa.getComprobante().getId() + " and ov.operacion in ("
				+ primera.getId() + ", " + segunda.getId() + ", " + suma.getId() + ")"));
	}

	/**
	 * The sales kept as temporal are read again for the mass confirmation (Ctrl+R, Mass Confirmation) voucher
	 * first: the cash's items, copies of the ticket's, then find the ticket already in the session.
	 */
	@Test
	public void temporalSalesAreReadAgainForTheMassConfirmation() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(324L), core.getClienteManager().getEntidadDefault());
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(new OperacionAdapter(venta, core));
		operaciones.save(Arrays.asList(venta), true, true, true, true);
		operaciones.clear();

		Operacion temporal = operaciones.findById(venta.getId());
		operaciones.initializeAll(temporal);

		OperacionValor primero = temporal.getOperacionesValor().iterator().next();
		assertTrue(primero.getComprobante());
		assertEquals(2, primero.getValor().getItemsValor().size());
		assertEquals("2|2", query("select string_agg(n::text, '|') from (select count(*) n from item_valor i join operacion_valor ov"
				+ " on ov.valor = i.valor where i.discriminador <> '268' and ov.operacion = " + venta.getId() + " group by i.valor) c")); // its promotions' aside
	}

	/**
	 * The values left NO_CREADO, which PUESTO_MOTOR_OPERACIONES_INTERSUCURSAL's task takes every 30 s, get their
	 * operations one by one: a budget whose circuit has no state to go to is refused, and the ticket after it still
	 * becomes a temporal sale (was lost with it, the batch's one transaction marked rollback-only).
	 */
	@Test
	public void aRefusedNonCreatedValueLeavesTheNextOneCreated() throws Exception {
		Long presupuesto = savedTicket(TipoOperacion.ID_EMITIR_PRESUPUESTO).getComprobante().getId();
		Long ticket = savedTicket(324L).getComprobante().getId();
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement sql = database.createStatement()) {
			sql.execute("INSERT INTO estado_valor (id, nombre, descripcion) VALUES (103, 'NO_CREADO', 'No creado') ON CONFLICT DO NOTHING");
			sql.execute("INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES (103324, 324, 1, 103, 84)");
			sql.execute("UPDATE valor SET estado = 103 WHERE id IN (" + presupuesto + ", " + ticket + ")");
		}
		operaciones.clear();

		operaciones.buscarYCrearOperacionesNoCreadas(new HashMap<>(), new HashMap<>());

		assertEquals("103|84", query("select string_agg(estado::text, '|' order by id) from valor where id in (" + presupuesto + ", " + ticket + ")"));
	}

	/**
	 * A value NO_CREADO whose IVA period is gone cannot be loaded: the shell's task at the cross-branch sale point (its
	 * first run 15 s after the start) logs why its run failed (the notice of the value, which it gives too, needs the
	 * workbench's display).
	 */
	@Test
	public void theShellsTaskLogsWhyItCannotLoadAValue() throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement sql = database.createStatement()) {
			sql.execute("INSERT INTO estado_valor (id, nombre, descripcion) VALUES (103, 'NO_CREADO', 'No creado') ON CONFLICT DO NOTHING");
			sql.execute("CREATE TEMP TABLE t AS SELECT * FROM valor WHERE id = 3001");
			sql.execute("UPDATE t SET id = 990001, estado = 103, periodo_iva = 999999");
			sql.execute("INSERT INTO valor SELECT * FROM t");
		}
		List<String> errores = new java.util.concurrent.CopyOnWriteArrayList<>();
		org.apache.log4j.AppenderSkeleton appender = new org.apache.log4j.AppenderSkeleton() {
			protected void append(org.apache.log4j.spi.LoggingEvent e) {
				if (e.getLevel() == org.apache.log4j.Level.ERROR) {
					errores.add(e.getLoggerName());
				}
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		Class.forName(NotifierDialog.class.getName()); // its colours made on the display's thread, as in the POS, not on the task's
		FTPosActionBarAdvisor advisor = new FTPosActionBarAdvisor(Fakes.fake(org.eclipse.ui.application.IActionBarConfigurer.class));
		try {
			java.lang.reflect.Method tareas = FTPosActionBarAdvisor.class.getDeclaredMethod("statusBarTimeUpdater");
			tareas.setAccessible(true);
			tareas.invoke(advisor);

			Fakes.runUntil(() -> errores.contains(FTPosActionBarAdvisor.class.getName()), 25000);

			assertTrue(errores.toString(), errores.contains(FTPosActionBarAdvisor.class.getName()));
		} finally {
			advisor.dispose();
			org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
			try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement sql = database.createStatement()) {
				sql.execute("DELETE FROM valor WHERE id = 990001");
			}
		}
	}

	/** The units of a sale's items put in its Vale column are issued as a vale (EMITIR_VALE), as confirming the sale does. */
	@Test
	public void aSalesOwedUnitsAreIssuedAsAVale() throws Exception {
		Operacion vale = savedVale();

		assertTrue(operaciones.getTipoOperacionManager().perteneceTipoOperaValor(vale.getComprobante().getTipoValor(),
				operaciones.getTipoOperacionManager().findById(700L)));
		assertEquals("218:4:2480.5000", query("select v.tipo_valor || ':' || v.estado || ':' || v.monto_principal from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where ov.operacion = " + vale.getId()));
	}

	/**
	 * A ticket to CONSUMIDOR FINAL that keeps units in vale is refused at F10 (OperacionModel.isConfirmPossible)
	 * by the customer check its vale's delivery would meet; without units in vale it is not.
	 */
	@Test
	public void aValeToConsumidorFinalIsRefusedAtIssue() throws Exception {
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(700L),
				context.getBean(ICoreManager.class).getClienteManager().getEntidadDefault());
		String falta = "Falta el tipo de documento del cliente";
		assertFalse(operaciones.getErrors(venta, new StringBuffer(), new StringBuffer(), new java.util.HashSet<>(), false).contains(falta));

		venta.getComprobante().getItemsValor().iterator().next().setCantidadEnVale(BigDecimal.ONE);

		assertTrue(operaciones.getErrors(venta, new StringBuffer(), new StringBuffer(), new java.util.HashSet<>(), false).contains(falta));
	}

	/**
	 * A vale retrieved from the voucher search (Ctrl+Q, Retrieve) is offered its delivery, which takes the goods it
	 * kept in stock out and leaves it "entregado", and its withdrawal, which leaves it "retirado" and its goods in stock.
	 */
	@Test
	public void aValeIsDeliveredOrWithdrawn() throws Exception {
		String stock = "select string_agg(stockactual::text, '|' order by producto) from stock where actual and producto in (1, 2) and deposito = 3";
		String antes = query(stock);
		Operacion entrega = valeRetrievedAs(TipoOperacion.ID_ENTREGAR_VALE);

		assertEquals(antes, query(stock));
		assertEquals("218:43", query("select v.tipo_valor || ':' || v.estado from operacion_valor ov join valor v on v.id = ov.valor"
				+ " where ov.operacion = " + entrega.getId()));

		Operacion retiro = valeRetrievedAs(TipoOperacion.ID_RETIRAR_VALE);

		assertFalse(antes.equals(query(stock)));
		assertEquals("218:113", query("select v.tipo_valor || ':' || v.estado from operacion_valor ov join valor v on v.id = ov.valor"
				+ " where ov.operacion = " + retiro.getId()));
	}

	/** A vale of the two products of a sale to the default customer, issued (EMITIR_VALE) and saved. */
	private static Operacion savedVale() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		Operacion ticket = ticket(operaciones.getTipoOperacionManager().findById(700L), core.getClienteManager().getEntidadDefault());
		Operacion vale = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_EMITIR_VALE), false);
		for (ItemValor iv : ticket.getComprobante().getItemsValor()) {
			ItemValor enVale = valores.addItemValor(vale.getComprobante(), iv.getProducto());
			enVale.setNumeroOcurrencia(iv.getNumeroOcurrencia());
			enVale.setCantidad(BigDecimal.ONE);
			enVale.setPrecioUnitario(iv.getPrecioUnitario());
		}
		core.getConceptoManager().fillValoresConcepto(vale.getComprobante());
		core.getConceptoManager().recalcularValoresConcepto(vale.getComprobante());
		operaciones.setEntidadComprobante(vale, ticket.getComprobante().getEntidad());
		operaciones.save(Arrays.asList(vale), true, true, true, true);
		return vale;
	}

	/** A saved vale read again, retrieved as OperacionController does it into an operation of the kind given, and saved. */
	private static Operacion valeRetrievedAs(Long tipoOperacion) throws Exception {
		Long id = savedVale().getId();
		operaciones.clear();
		Operacion vale = operaciones.findById(id);
		operaciones.initializeAll(vale);
		TipoOperacion tipo = operaciones.getTipoOperacionManager().findById(tipoOperacion);
		assertTrue(operaciones.getOperacionesPosibles(vale.getComprobante()).stream().anyMatch(t -> t.getId().equals(tipoOperacion)));
		Operacion rescate = operaciones.obtenerCopiaOperacion(vale, tipo, vale.getComprobante(), true, true, false, false);
		operaciones.save(Arrays.asList(rescate), true, true, true, true);
		return rescate;
	}

	/** A sale to a customer who allows home delivery, at a sale point that delivers, goes to the address and phone picked. */
	@Test
	public void aHomeDeliverySaleKeepsTheAddressAndPhonePicked() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		Cliente cliente = (Cliente) core.getGenericEntidadManager().findHeavyById(22530L, core.getClienteManager().getEntidadDefault().getTipoEntidad());
		core.getClienteManager().initialize(cliente, cliente.getDirecciones());
		core.getClienteManager().initialize(cliente, cliente.getTelefonos());
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(700L), core.getGenericEntidadManager().initializeAll(cliente, true, true));
		Valor ticket = venta.getComprobante();
		ticket.setTipoEnvio(ValorBase.TipoEnvio.DOMICILIO.toString());
		EnvioDomicilioHelper.set(ticket, cliente.getDirecciones().iterator().next(), cliente.getTelefonos().iterator().next());

		operaciones.save(Arrays.asList(venta), true, true, true, true);

		assertTrue(session.getPuestoVenta().getEnviaDomicilio());
		assertEquals(Cliente.EnvioDomicilio.PERMITE, Cliente.EnvioDomicilio.get(cliente.getEnvioDomicilio()));
		assertEquals("D|22530|22530", query("select v.tipo_envio || '|' || v.id_direccion || '|' || v.id_telefono from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where v.tipo_valor = 196 and ov.operacion = " + venta.getId()));
	}

	/** A budget (253) is issued as a presupuesto voucher, "ingresado", and moves no stock. */
	@Test
	public void aBudgetIsIssuedWithoutMovingStock() throws Exception {
		String stock = "select string_agg(stockactual::text, '|' order by producto) from stock where actual and producto in (1, 2) and deposito = 3";
		String antes = query(stock);

		Operacion presupuesto = savedTicket(TipoOperacion.ID_EMITIR_PRESUPUESTO);

		assertEquals(antes, query(stock));
		assertEquals("178:4:true|3:4:false", query("select string_agg(v.tipo_valor || ':' || v.estado || ':' || (v.codificacion ~ '^0001-[0-9]{8}$'), '|'"
				+ " order by v.id) from operacion_valor ov join valor v on v.id = ov.valor where ov.operacion = " + presupuesto.getId()));
	}

	/** A customer order (368) is issued as an encargo voucher, "ingresado", which the pending orders take up. */
	@Test
	public void aCustomerOrderIsIssuedAsAnEncargo() throws Exception {
		Operacion encargo = savedTicket(TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE);

		assertTrue(encargo.isComprobanteEncargo());
		assertEquals("217:4|3:4", query("select string_agg(v.tipo_valor || ':' || v.estado, '|' order by v.id) from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where ov.operacion = " + encargo.getId()));
	}

	/**
	 * An internal order (Ctrl+O, Encargo interno 370) is an internal encargo, which offers no pending order; an order of
	 * an unmet demand (371) is the customer's encargo, whose items are offered as pending orders. Neither moves stock.
	 */
	@Test
	public void anInternalOrderAndAnUnmetDemandAreIssuedAsEncargos() throws Exception {
		String stock = "select string_agg(stockactual::text, '|' order by producto) from stock where actual and producto in (1, 2) and deposito = 3";
		String antes = query(stock);

		Operacion interno = savedTicket(TipoOperacion.ID_EMITIR_ENCARGO_INTERNO);
		Operacion demanda = savedTicket(TipoOperacion.ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA);

		assertEquals(antes, query(stock));
		assertFalse(interno.isComprobanteEncargo());
		assertTrue(demanda.isComprobanteEncargo());
		assertEquals("251:4|217:4", query("select string_agg(v.tipo_valor || ':' || v.estado, '|' order by v.id) from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where ov.comprobante and ov.operacion in (" + interno.getId() + ", " + demanda.getId() + ")"));
	}

	/** A remito (Ctrl+O, Emitir remito) of two products takes them out of stock, numbered by the node's book of remitos. */
	@Test
	public void aRemitoTakesItsItemsOutOfStock() throws Exception {
		String stock = "select string_agg(stockactual::text, '|' order by producto) from stock where actual and producto in (1, 2) and deposito = 3";
		String antes = query(stock);

		Operacion remito = savedTicket(TipoOperacion.ID_EMITIR_REMITO);

		assertFalse(antes.equals(query(stock)));
		assertEquals("27:4|3:17", query("select string_agg(v.tipo_valor || ':' || v.estado, '|' order by v.id) from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where ov.operacion = " + remito.getId()));
		assertEquals("0001-00000001", query("select codificacion from valor where id = " + remito.getComprobante().getId()));
	}

	/** A transfer (Ctrl+O, Transferencia a sucursal) to the branch SUCURSAL NORTE takes the items out of stock, numbered. */
	@Test
	public void aBranchTransferTakesItsItemsOutOfStock() throws Exception {
		String stock = "select string_agg(stockactual::text, '|' order by producto) from stock where actual and producto in (1, 2) and deposito = 3";
		String antes = query(stock);
		Operacion transferencia = ticket(operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL),
				context.getBean(ICoreManager.class).getClienteManager().findById(22570L));

		operaciones.save(Arrays.asList(transferencia), true, true, true, true);

		assertFalse(antes.equals(query(stock)));
		assertEquals("102:4:22570|3:17:141", query("select string_agg(v.tipo_valor || ':' || v.estado || ':' || v.entidad, '|' order by v.id)"
				+ " from operacion_valor ov join valor v on v.id = ov.valor where ov.operacion = " + transferencia.getId()));
		assertEquals("0001-00000001", query("select codificacion from valor where id = " + transferencia.getComprobante().getId()));
	}

	/** A picking basket (Ctrl+O, Generar canasto) keeps its items and moves no stock, numbered. */
	@Test
	public void aBasketMovesNoStock() throws Exception {
		String stock = "select string_agg(stockactual::text, '|' order by producto) from stock where actual and producto in (1, 2) and deposito = 3";
		String antes = query(stock);

		Operacion canasto = savedTicket(TipoOperacion.ID_GENERAR_CANASTO);

		assertEquals(antes, query(stock));
		assertEquals("105:4:2|3:17:0", query("select string_agg(v.tipo_valor || ':' || v.estado || ':' || (select count(*) from item_valor i"
				+ " where i.valor = v.id and i.producto is not null), '|' order by v.id) from operacion_valor ov join valor v on v.id = ov.valor"
				+ " where ov.operacion = " + canasto.getId()));
		assertEquals("0001-00000001", query("select codificacion from valor where id = " + canasto.getComprobante().getId()));
	}

	/** The ticket's observations (Ctrl+Shift+O) keep its queue number; ABONA CON may not be less than the cash. */
	@Test
	public void aTicketsObservationsAreSavedWithItsQueueNumber() throws Exception {
		Operacion venta = savedTicket(700L, "RETIRA EL HIJO");
		Billete billete = operaciones.getBillete(venta);
		operaciones.clear();
		Valor ticket = operaciones.findById(venta.getId()).getComprobante();

		assertEquals("RETIRA EL HIJO", ticket.getObservacionesSinTurno());
		assertEquals("C7", ticket.getNumeroDeTurno());
		MontosGridRow abonaCon = null;
		for (ValorConcepto vc : billete.getValoresConcepto()) {
			if (vc.getSubTipoValorCpto().getId() == 5100L) {
				abonaCon = new MontosGridRow(vc);
			}
		}
		BigDecimal monto = billete.getMontoPrincipal();
		assertFalse(new MontosGridRow.ValidaMonto().validate(monto.subtract(BigDecimal.ONE), abonaCon));
		assertTrue(new MontosGridRow.ValidaMonto().validate(monto, abonaCon));
	}

	/** An invoice of manual emission keeps the number and date typed in ComprobanteManualDialog. */
	@Test
	public void aManualInvoiceKeepsTheNumberAndDateTyped() throws Exception {
		TipoOperacion factura = operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_VENTA_CON_FACTURA_POS);
		operaciones.getTipoOperacionManager().setTipoEmisionSiCorresponde(factura, TipoOperacion.TipoEmision.MANUAL);
		ICoreManager core = context.getBean(ICoreManager.class);
		Entidad cliente = core.getGenericEntidadManager().findHeavyById(112L, core.getClienteManager().getEntidadDefault().getTipoEntidad());
		Operacion venta = ticket(factura, core.getGenericEntidadManager().initializeAll(cliente, true, true));
		venta.getComprobante().setCodificacion(context.getBean("valorManager", IValorManager.class).normalizarNumeroComprobante("2-153", false));
		venta.getComprobante().getFechaEmision().setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"));

		operaciones.save(Arrays.asList(venta), true, true, true, true);

		assertTrue(factura.isTipoEmisionManual());
		assertEquals("0002-00000153|2026-12-01", query("select v.codificacion || '|' || v.fecha_emision::date from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where v.tipo_valor = 197 and ov.operacion = " + venta.getId()));
	}

	/**
	 * A Brazilian node's manual note (269) keeps the number typed in NotaManualDialog, which the dialog's check of a
	 * number already used then finds, and is taken as the cupom fiscal of the manual note (270), as OperacionController
	 * does at a node of no PAF-ECF profile Y or Z; with the promotion its F10 applies (as after a customer refused),
	 * counted once, by the note.
	 */
	@Test
	public void aManualNoteKeepsTheNumberTypedAndBecomesItsCupomFiscal() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		Operacion nota = ticket(operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_NOTA_MANUAL),
				core.getClienteManager().getEntidadDefault());
		OperacionAdapter adapter = new OperacionAdapter(nota, core);
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(adapter);
		adapter.recalcularFormaDePagoDefault();
		nota.getComprobante().setCodificacion("NF:0000000123");
		String aplicaciones = "select acumulado_aplicacion from promo_aplicacion where id = 23610";
		int antes = Integer.parseInt(query(aplicaciones));
		operaciones.save(Arrays.asList(nota), true, true, true, true);
		String valores = "select string_agg(v.tipo_valor || ':' || v.estado || ':' || coalesce(v.codificacion, ''), '|' order by v.id)"
				+ " from operacion_valor ov join valor v on v.id = ov.valor where v.tipo_valor <> 268 and ov.operacion = ";
		assertEquals("196:101:NF:0000000123|3:17:Efectivo", query(valores + nota.getId()));

		Operacion cupom = operaciones.obtenerOperacion(nota,
				operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL));
		operaciones.save(cupom, true, true, true);

		assertEquals("196:4:NF:0000000123|3:17:Efectivo", query(valores + cupom.getId()));
		assertEquals(antes + 2, Integer.parseInt(query(aplicaciones)));
		java.util.Map<String, Object> numero = new java.util.HashMap<String, Object>();
		numero.put("codificacion", "NF:0000000123");
		assertEquals(1, context.getBean("valorManager", IValorManager.class).find(numero).size());
	}

	/** The promotions' DAO sets how many times a promotion's application may be applied: ANALGESICOS 10%'s to 5. */
	@Test
	public void thePromotionsDaoSetsTheApplicationCountOfAPromotion() throws Exception {
		IPromocionPrioridadDAO dao = (IPromocionPrioridadDAO) ((SimpleReadOnlyManager<?>) ((Advised) context
				.getBean("promocionPrioridadManager")).getTargetSource().getTarget()).getDao();
		try {
			assertTrue(new TransactionTemplate(context.getBean(PlatformTransactionManager.class))
					.execute(status -> dao.actualizarCantidadAplicacion(23610L, 5)));
			assertEquals("5", query("select cantidad_aplicacion from promo_aplicacion where id = 23610"));
		} finally {
			query("UPDATE promo_aplicacion SET cantidad_aplicacion = NULL WHERE id = 23610 RETURNING id");
		}
	}

	/** The print preview (Ctrl+W) of a budget renders the template of the device it prints on. */
	@Test
	public void aBudgetsPrintPreviewRendersItsTemplate() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		Operacion presupuesto = ticket(operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_EMITIR_PRESUPUESTO),
				core.getClienteManager().getEntidadDefault());
		operaciones.fillDispositivo(presupuesto);
		OperacionValor ov = presupuesto.getOperacionValorComprobante();
		Dispositivo dispositivo = ov.getValor().getDispositivoImpresion();

		String vista = TemplateUtil.render(context.getBean("impresionManager", IImpresionManager.class).getPlantilla(dispositivo,
				ov.getValor().getTipoValor()), new OperacionAdapter(presupuesto, core).find(ov), dispositivo, null);

		assertEquals(901L, dispositivo.getId().longValue());
		assertTrue(vista, vista.contains("Ibuprofeno 400 mg, 10 comprimidos 1 x $ 1500\nParacetamol 500 mg, 20 comprimidos 1 x $ 980.5"));
	}

	/** The product search dialog's group boxes offer the kinds of group defined above the session's node. */
	@Test
	public void theProductSearchOffersTheKindsOfGroupOfTheNode() throws Exception {
		IGrupoDeProductosManager grupos = context.getBean("grupoDeProductosManager", IGrupoDeProductosManager.class);
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();

		List<TipoGrupo> tipos = grupos.getTiposGrupo(session.getNodoSesion());

		assertEquals(8, tipos.size());
		assertEquals("ALICUOTA IVA", tipos.get(0).getNombre());
	}

	/** The assistant (Ctrl+A) shows the group tree ProductoController reads by the groups' short names. */
	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void theAssistantShowsItsGroupsByTheirShortNames() throws Exception {
		IGrupoDeProductosManager grupos = context.getBean("grupoDeProductosManager", IGrupoDeProductosManager.class);
		PuestoVentaThin puesto = context.getBean(IdentifyController.class).getLocalSession().getPuestoVenta();

		List<com.brinovik.ftpos.gestion.grupo.modelo.Grupo> raices = grupos.getGruposArbol(puesto, "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas");

		assertEquals("MEDICAMENTOS|CUIDADO PERSONAL", raices.stream().map(g -> g.getNombreCorto()).collect(java.util.stream.Collectors.joining("|")));
		assertEquals("ANALGESICOS", ((com.brinovik.ftpos.gestion.grupo.modelo.Grupo) grupos.getGruposHijosArbol(puesto, raices.get(0)).get(0)).getNombreCorto());
	}

	/**
	 * The product query's assistant (Alt+R, INICIO, MEDICAMENTOS, ANALGESICOS) lists the group's products
	 * with their maker's short name (LABORATORIO DEL PLATA's) and their stock in the sale point's deposit, as its barcode
	 * search gives it (its grid and gallery stand in for the views the workbench's thread would draw).
	 */
	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void theProductQueryListsAGroupsProductsWithTheirMakerAndStock() throws Exception {
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		List<ProductoGridRow> listados = new java.util.concurrent.CopyOnWriteArrayList<>();
		ProductosController productos = new ProductosController();
		productos.setView(new ProductosView() {
			@Override
			public void setProductos(List<ProductoGridRow> filas) {
				listados.addAll(filas);
			}
		});
		productos.setConsultaProductoBrowserView(new ConsultaProductoBrowserView() {
			@Override
			public void disposeChildrenGroup() {
			}
		});
		productos.setProductoManager(context.getBean("productoManager", IProductoManager.class));
		productos.setNodoManager(context.getBean("nodoManager", INodoManager.class));
		productos.setLocalSession(session);
		productos.init();
		IGrupoDeProductosManager grupos = context.getBean("grupoDeProductosManager", IGrupoDeProductosManager.class);
		List medicamentos = grupos.getGruposHijosArbol(session.getPuestoVenta(),
				(Grupo) grupos.getGruposArbol(session.getPuestoVenta(), PerspectiveConsultaProductos.ID).get(0));

		Publisher.pushEvent(new ProductoBrowserGrupoSeleccionado((Grupo) medicamentos.get(0)));

		assertTrue(Fakes.runUntil(() -> listados.size() == 2, 5000));
		ProductoGridRow ibuprofeno = listados.stream().filter(r -> "7790001".equals(r.getCodigoDeBarras())).findFirst().get();
		assertEquals("LAB. DEL PLATA", ibuprofeno.getFabricante());
		assertEquals(0, new BigDecimal(query("select stockactual from stock where actual and producto = 1 and deposito = 3"))
				.compareTo(ibuprofeno.getStock()));
	}

	/** An item of AMOXICILINA (its group traced by unit) is traceable and IBUPROFENO's is not; the units picked
	 * for it are sold with the ticket, and when the lots dialog makes the typed 1 into 2 units (Ctrl+D on the row), the
	 * recalculation the totals view runs after it (ItemValorPrecioUnitarioBrutoChange) gives the ticket its new total. */
	@Test
	@SuppressWarnings("unchecked")
	public void aTracedUnitIsSoldWithItsItem() throws Exception {
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(700L),
				context.getBean(ICoreManager.class).getClienteManager().getEntidadDefault());
		Valor ticket = venta.getComprobante();
		Producto amoxicilina = productos.findById(23520L);
		productos.fillPrecio(amoxicilina, session.getNodoSesion());
		productos.fillNodoPorTipoAlicuotaIva(amoxicilina, session.getNodoSesion());
		productos.setGrupos(amoxicilina, session.getNodoSesion());
		ItemValor iv = valores.addItemValor(ticket, amoxicilina);
		iv.setNumeroOcurrencia((short) 3);
		iv.setCantidad(BigDecimal.ONE);
		iv.setPrecioUnitario(amoxicilina.getPrecioVentaNodo());
		for (ItemValor item : ticket.getItemsValor()) {
			assertEquals(item == iv, valores.getPrototipoCoreManager().isProductoTrazablePorUnidad(item, venta.getTipoOperacion(), ticket.getSubTipoValor()));
		}
		valores.getConceptoManager().recalcularValoresConcepto(venta, ticket);
		for (long unidad : new long[] { 23520, 23522 }) { // as EventoTzSearchVentasDialog sets them, and the item's quantity to their sum
			com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad evento = iv.addEventoTrazabilidad(venta);
			evento.setUnidadTrazable(productos.getUnidadTrazableManager().findById(unidad));
			evento.setCantidad(BigDecimal.ONE);
		}
		iv.setCantidad(new BigDecimal("2"));
		new OperacionAdapter(venta, context.getBean(ICoreManager.class)).calcularValoresConcepto();
		valores.setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(venta).getValor(), ticket.getMontoPrincipal());
		operaciones.save(Arrays.asList(venta), true, true, true, true);
		assertEquals("SER23520|1.0000|SER23522|1.0000", query("select string_agg(u.serie || '|' || e.cantidad, '|' order by u.serie)"
				+ " from evento_trazabilidad e join unidad_trazable u on u.id = e.unidad_trazable where e.operacion = " + venta.getId()));
		// IBUPROFENO 1500.00, PARACETAMOL 980.50 and 2 x AMOXICILINA 2150.00
		assertEquals("2.0000|6780.5000", query("select i.cantidad || '|' || v.monto_principal from item_valor i join valor v on v.id = i.valor"
				+ " where i.producto = 23520 and v.id = " + ticket.getId()));
	}

	/** The scanner's code of the older form (41, then 4 and a GTIN of 13 digits) ending the text gives its unit. */
	@Test
	public void aScannedCodeEndingInAThirteenDigitGtinIsRead() {
		com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad datos = new com.brinovik.ftpos.commons.trazabilidad.DatamatrixParser()
				.parseDataMatrix("21SER23520\u001D4147790235000014");
		assertEquals("SER23520|7790235000014", datos.serie + "|" + datos.gtin);
	}

	/**
	 * A ticket of a traced unit whose unit is replaced as the traceability view's F6 does
	 * (TrazabilidadController.guardarNuevaUnidadTrazable), its credit note read again as the voucher search hands it on:
	 * the note's event of the new unit takes the sale's as its origin.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void aCreditNoteOfATracedUnitVoidsItsSale() throws Exception {
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		operaciones.setEntidadComprobante(venta, context.getBean(ICoreManager.class).getClienteManager().getEntidadDefault());
		Producto amoxicilina = productos.findById(23520L);
		productos.fillPrecio(amoxicilina, session.getNodoSesion());
		productos.fillNodoPorTipoAlicuotaIva(amoxicilina, session.getNodoSesion());
		ItemValor iv = context.getBean("valorManager", IValorManager.class).addItemValor(venta.getComprobante(), amoxicilina);
		iv.setCantidad(BigDecimal.ONE);
		iv.setPrecioUnitario(amoxicilina.getPrecioVentaNodo());
		com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad evento = iv.addEventoTrazabilidad(venta);
		evento.setUnidadTrazable(productos.getUnidadTrazableManager().findById(23521L));
		evento.setCantidad(BigDecimal.ONE);
		new OperacionAdapter(venta, context.getBean(ICoreManager.class)).calcularValoresConcepto();
		context.getBean("valorManager", IValorManager.class).setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(venta).getValor(),
				venta.getComprobante().getMontoPrincipal());
		operaciones.save(Arrays.asList(venta), true, true, true, true);
		com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable nueva = productos.findOrCreateUnidadTrazable(amoxicilina, "07790235000014",
				"SER42001", "L2503", java.util.Calendar.getInstance(), null);
		productos.getUnidadTrazableManager().save(nueva);
		evento.setUnidadTrazable(nueva);
		context.getBean(com.brinovik.ftpos.commons.trazabilidad.ITrazabilidadManager.class).getEventoTrazabilidadManager().save(evento);
		nueva.setEventoTrazabilidad(evento);
		productos.getUnidadTrazableManager().save(nueva);
		operaciones.clear();
		venta = operaciones.findById(venta.getId());
		operaciones.initializeAll(venta);
		Operacion nota = operaciones.obtenerOperacionAnulacion(venta, TipoOperacion.ID_NOTA_DE_CREDITO_POS, false);
		nota.setIdOperacionOriginal(venta.getId());
		for (ItemValor item : nota.getComprobante().getItemsValor()) { // the unit reloaded, as OperacionController.obtenerUnidadTrazable does
			for (com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad e : item.getEventosTrazabilidad()) {
				e.setUnidadTrazable(productos.getUnidadTrazableManager().findById(nueva.getId()));
			}
		}

		operaciones.save(Arrays.asList(nota), true, true, true, true);

		assertEquals("SER42001|" + evento.getId(), query("select u.serie || '|' || e.evento_trazabilidad_origen from evento_trazabilidad e"
				+ " join unidad_trazable u on u.id = e.unidad_trazable where e.operacion = " + nota.getId()));
	}

	/**
	 * ANMAT takes an invoice of a traced unit paid in cash: the invoice is kept as its print operation
	 * POS_VALIDA_ANMAT_FACTURA (415) with its cash (was 'No se encontró el objeto … TipoOperacion; id:415');
	 * its event sent again (Alt+T, F6, F5) is of that copy, which is copied as itself (was 'No se encontró operación
	 * de impresión para: Valida ANMAT factura').
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void anInvoiceOfATracedUnitIsKeptAsTakenByAnmat() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Entidad farmacia = core.getGenericEntidadManager().findHeavyById(112L, core.getClienteManager().getEntidadDefault().getTipoEntidad());
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(701L), farmacia);
		Producto amoxicilina = productos.findById(23520L);
		Nodo nodo = context.getBean(IdentifyController.class).getLocalSession().getNodoSesion();
		productos.fillPrecio(amoxicilina, nodo);
		productos.fillNodoPorTipoAlicuotaIva(amoxicilina, nodo);
		productos.setGrupos(amoxicilina, nodo); // its group traced by unit
		ItemValor iv = context.getBean("valorManager", IValorManager.class).addItemValor(venta.getComprobante(), amoxicilina);
		iv.setCantidad(BigDecimal.ONE);
		iv.setPrecioUnitario(amoxicilina.getPrecioVentaNodo());
		UnidadTrazable unidad = productos.findOrCreateUnidadTrazable(amoxicilina, "07790235000014", "SER58401", "L2503", Calendar.getInstance(), null);
		productos.getUnidadTrazableManager().save(unidad);
		EventoTrazabilidad evento = iv.addEventoTrazabilidad(venta);
		evento.setUnidadTrazable(unidad);
		evento.setCantidad(BigDecimal.ONE);
		evento.setEstado("A"); // to report, as OperacionController marks a sold unit on confirming
		evento.setCodMovimientoTraz("E");
		new OperacionAdapter(venta, core).calcularValoresConcepto();
		context.getBean("valorManager", IValorManager.class).setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(venta).getValor(),
				venta.getComprobante().getMontoPrincipal());
		operaciones.save(Arrays.asList(venta), true, true, true, true);
		query("UPDATE valor SET codificacion = '0001-00058401' WHERE id = " + venta.getComprobante().getId() + " RETURNING id"); // printed
		ITrazabilidadManager anmat = context.getBean(ITrazabilidadManager.class);
		anmat.setValidator(new TestValidator());
		String copias = "select string_agg(o.tipo_operacion || ':' || (select string_agg(v.tipo_valor::text, ',' order by v.tipo_valor)"
				+ " from operacion_valor x join valor v on v.id = x.valor where x.operacion = o.id), '|' order by o.id) from operacion o"
				+ " join operacion_valor ov on ov.operacion = o.id where ov.valor = " + venta.getComprobante().getId() + " and o.id <> " + venta.getId();

		anmat.sendPendingTransactions(true, true, true, true);
		assertEquals("415:3,197", query(copias));

		query("UPDATE evento_trazabilidad SET estado = 'A' WHERE id = " + evento.getId() + " RETURNING id");
		anmat.sendPendingTransactions(true, true, true, true);
		assertEquals("415:3,197|415:3,197", query(copias));
	}

	/** A receipt in cash (F6, the customer, F4) lowers the customer's current-account balance by its amount. */
	@Test
	public void aCustomersReceiptLowersTheCurrentAccountBalance() throws Exception {
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		Operacion recibo = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager()
				.findById(TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE), true);
		operaciones.setEntidadComprobante(recibo, context.getBean(ICoreManager.class).getClienteManager().findById(22541L));
		Producto monto = new Producto();
		monto.setNombre("MONTO CUENTA CORRIENTE");
		ItemValor iv = valores.addItemValor(recibo.getComprobante(), monto);
		iv.setNumeroOcurrencia((short) 1);
		iv.setCantidad(BigDecimal.ONE);
		iv.setPrecioUnitario(new BigDecimal("1000"));
		valores.getConceptoManager().recalcularValoresConcepto(recibo, recibo.getComprobante());
		valores.setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(recibo).getValor(), recibo.getComprobante().getMontoPrincipal());

		operaciones.save(Arrays.asList(recibo), false, true, true, true); // as OperacionController.grabarOperacion saves receipts

		assertEquals("1500.0000", query("select saldo from saldo where entidad = 22541 order by fecha desc, id desc limit 1"));
		assertEquals("19:4|3:17", query("select string_agg(v.tipo_valor || ':' || v.estado, '|' order by v.id) from operacion_valor ov"
				+ " join valor v on v.id = ov.valor where ov.operacion = " + recibo.getId()));
	}

	/** The customer that an operation shows in the Cliente view (a receipt's, F4) comes with its balance, as F6's does. */
	@Test
	public void theCustomerViewShowsTheOperationsCustomerWithItsBalance() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		com.brinovik.ftpos.plugin.ventas.cliente.ClienteController controller = new com.brinovik.ftpos.plugin.ventas.cliente.ClienteController();
		controller.setCoreManager(core);
		controller.setClienteManager(core.getClienteManager());
		controller.setClienteView(new com.brinovik.ftpos.plugin.ventas.cliente.VentasClienteView());
		java.lang.reflect.Field direcciones = controller.getClass().getDeclaredField("grupoDireccionesManager");
		direcciones.setAccessible(true);
		direcciones.set(controller, context.getBean("grupoDireccionesManager"));
		java.lang.reflect.Method mostrar = controller.getClass().getDeclaredMethod("mostrarInicializarCliente", Cliente.class);
		mostrar.setAccessible(true);
		Cliente gomez = core.getClienteManager().findById(22530L);

		mostrar.invoke(controller, gomez);

		assertEquals(query("select saldo from saldo where entidad = 22530 order by fecha desc, id desc limit 1"),
				gomez.getObjSaldoActual().getSaldo().toString());
	}

	/** An invoice A to FARMACIA DEL CENTRO, whose ARBA rate is 3.50, perceives it on its base without VAT. */
	@Test
	public void anInvoicePerceivesTheCustomersIIBBRate() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial cliente = (com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial)
				core.getGenericEntidadManager().findHeavyById(112L, core.getClienteManager().getEntidadDefault().getTipoEntidad());
		cliente.getAlicuotasPercepcionIIBBParaJurisdicciones().addAlicuotaPercepcionIIBB(902, new BigDecimal("3.50"),
				core.getRetencionPercepcionManager().getBasePercepcionIIBB(902), false, null);
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(701L), core.getGenericEntidadManager().initializeAll(cliente, true, true));
		valores.getConceptoManager().recalcularValoresConcepto(venta, venta.getComprobante());
		// IBUPROFENO 1500.00 and PARACETAMOL 980.50 with VAT: 2050.00 without it, 3.50% of which
		assertEquals(0, new BigDecimal("71.75").compareTo(venta.getComprobante().buscarValorConceptoPorConceptoYCodigo(570L, 902).getMonto()));
		// which the invoice's total adds to its items
		assertEquals(0, new BigDecimal("2552.25").compareTo(venta.getComprobante().getMontoPrincipal()));
	}

	/** Ctrl+E on a sale to RUIZ CARLOS offers the ticket's prototype, whose data are saved with the ticket. */
	@Test
	public void aTicketsAdditionalDataAreSavedWithIt() throws Exception {
		IPrototipoCoreManager prototipos = context.getBean("prototipoCoreManager", IPrototipoCoreManager.class);
		ICoreManager core = context.getBean(ICoreManager.class);
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(700L), core.getClienteManager().getEntidadDefault());
		Valor ticket = venta.getComprobante();
		assertTrue(prototipos.buscarPrototipos(venta, ticket, prototipos.extraerEntidades(venta, ticket, false)).isEmpty());
		operaciones.setEntidadComprobante(venta, core.getClienteManager().findById(22541L));

		List<Prototipo> ofrecidos = prototipos.buscarPrototipos(venta, ticket, prototipos.extraerEntidades(venta, ticket, false));
		assertEquals(1, ofrecidos.size());
		prototipos.agregarDatosAdicionales(venta, ofrecidos, ticket, false);
		List<PrototipoDatoAdicional> datos = prototipos.getDatosAdicionales(ticket, ofrecidos);
		for (PrototipoDatoAdicionalDetalle detalle : datos.get(0).getDetalle()) {
			detalle.setDato("MEDICO".equals(detalle.getPrototipoDetalle().getNombre()) ? "DR PEREZ" : "12345");
		}
		operaciones.save(Arrays.asList(venta), true, true, true, true);

		assertEquals("DR PEREZ|12345", query("select string_agg(d.dato, '|' order by d.prototipo_detalle) from prototipo_dato_adicional_detalle d"
				+ " join prototipo_dato_adicional a on a.id = d.prototipo_dato_adicional where a.valor = " + ticket.getId()));
	}

	/** The ticket's additional data, all filled in, pass the check of a set of values. */
	@Test
	public void aTicketsAdditionalDataFilledInAreValid() throws Exception {
		IPrototipoCoreManager prototipos = context.getBean("prototipoCoreManager", IPrototipoCoreManager.class);
		ICoreManager core = context.getBean(ICoreManager.class);
		Operacion venta = ticket(operaciones.getTipoOperacionManager().findById(700L), core.getClienteManager().getEntidadDefault());
		Valor ticket = venta.getComprobante();
		operaciones.setEntidadComprobante(venta, core.getClienteManager().findById(22541L));
		List<Prototipo> ofrecidos = prototipos.buscarPrototipos(venta, ticket, prototipos.extraerEntidades(venta, ticket, false));
		prototipos.agregarDatosAdicionales(venta, ofrecidos, ticket, false);
		for (PrototipoDatoAdicionalDetalle detalle : prototipos.getDatosAdicionales(ticket, ofrecidos).get(0).getDetalle()) {
			detalle.setDato("MEDICO".equals(detalle.getPrototipoDetalle().getNombre()) ? "DR PEREZ" : "12345");
		}
		PrototipoController controlador = new PrototipoController();
		controlador.setPrototipoCoreManager(prototipos);
		assertTrue(controlador.validaPrototipo(Arrays.asList(ticket)));
	}

	/** Ctrl+Q finds a ticket of another day of this sale point by the number typed in Numero, with the
	 * dialog's filters as it opens them (the session's PUESTO 1), through the provider ComprobanteSearchDialog searches with. */
	@Test
	public void theVoucherSearchFindsATicketOfAnotherDayByItsNumber() throws Exception {
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		com.brinovik.ftpos.commons.search.valor.ComprobanteAsyncProvider comprobantes =
				new com.brinovik.ftpos.commons.search.valor.ComprobanteAsyncProvider(context.getBean(ICoreManager.class), null);
		comprobantes.getFilter().put("puestoVenta", session.getPuestoVenta());
		comprobantes.getFilter().setTextFilter("0001-00003001");

		List<com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow> encontrados = comprobantes.search();

		assertEquals(1, encontrados.size());
		assertEquals("0001-00003001", encontrados.get(0).getValorComprobante().getCodificacion());
	}

	/** After a ticket, Ctrl+Q's kinds (Tipo comprobante: those of the vouchers of the sale's operations)
	 * hold the invoice's and the budget's, named CONTADO as the ticket's is, and a budget is found by its number with its kind. */
	@Test
	public void theVoucherSearchFindsABudgetByItsNumberWithItsKind() throws Exception {
		ITipoOperacionManager tipos = operaciones.getTipoOperacionManager();
		List<SubTipoValor> clases = tipos.getSubTiposValorComprobante(Arrays.asList(tipos.findById(700L),
				tipos.findById(701L), tipos.findById(253L)));
		assertEquals(Arrays.asList(1L, 3L, 22002L), clases.stream().map(SubTipoValor::getId).collect(Collectors.toList()));
		Valor presupuesto = savedTicket(TipoOperacion.ID_EMITIR_PRESUPUESTO).getComprobante();

		com.brinovik.ftpos.commons.search.valor.ComprobanteAsyncProvider comprobantes =
				new com.brinovik.ftpos.commons.search.valor.ComprobanteAsyncProvider(context.getBean(ICoreManager.class), null);
		comprobantes.getFilter().put("subTipoValor", clases.get(2));
		comprobantes.getFilter().setTextFilter(presupuesto.getCodificacion());
		assertEquals(1, comprobantes.search().size());
	}

	/** Ctrl+U (Suma comprobantes) lists the seed's printed ticket 0001-00003002 with who sold it, through the
	 * provider SumaComprobantesDialog searches with (was NPE at ComprobanteSearchGridRow.getVendedor, the row left out). */
	@Test
	public void theSumOfTicketsListsAPrintedTicketWithItsSeller() throws Exception {
		ComprobanteTemporalAsyncProvider<ComprobanteTemporalSearchGridRow> comprobantes =
				new ComprobanteTemporalAsyncProvider<>(context.getBean(ICoreManager.class), null);
		comprobantes.getFilter().put("puestoVenta", context.getBean(IdentifyController.class).getLocalSession().getPuestoVenta());
		comprobantes.getFilter().setTextFilter("0001-00003002");

		assertEquals("ADMIN", comprobantes.search().get(0).getVendedor());
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = OperacionesVentaDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}
}
