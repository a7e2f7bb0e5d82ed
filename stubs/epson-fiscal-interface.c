/*
 * Stand-in for EpsonFiscalInterface, the native library of the Epson second-generation fiscal printers (part of the
 * device; no registry serves it). ControladorFiscalEpson900AF(b) binds it through JNA (EpsonFiscalInterfaceLibrary);
 * ./pos.sh builds this file into target/ecf-lib/libEpsonFiscalInterface.so and puts that folder on jna.library.path.
 * It exports only the functions the drivers call, takes each call and logs it to $FTPOS_FISCAL_DIR (by default
 * /tmp/ftpos-fiscal)/epson2g-<port>.log. It keeps, in epson2g-<port>.state beside the log, what a printer keeps: the
 * last number of each kind of document (opening one gives it the next), the day's totals per kind, the X and Z
 * counters, the header and trailer lines and the point of sale (pv, 1). Its answers are shaped as the drivers read
 * them: text in the caller's buffer, fields of the extended answer of the last command (a closing's number; a day's
 * data for the command 080A), status words (the fiscal word has 0x2000 set while a document is open). A call out of
 * order (no port, not connected, a document already open or none open, a closing with a document open) is refused
 * with an error code whose description ConsultarDescripcionDeError gives.
 */
#define _GNU_SOURCE
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sys/stat.h>

#define MAX 256
static char keys[MAX][48], vals[MAX][200];
static int nkeys, conectado, abierto, ultimoError;
static char puerto[32], dir[256], codigoAbierto[8], letraCliente = 'B', campos[20][200];
static int ncampos;
static double bruto, neto, pagos;

static const char *errores[] = { "Sin error", "Puerto no configurado", "Impresora no conectada",
		"Ya hay un comprobante abierto", "No hay un comprobante abierto", "Cierre con un comprobante abierto",
		"Comando desconocido" };

static void archivo(char *path, size_t n, const char *ext) {
	const char *d = getenv("FTPOS_FISCAL_DIR");
	snprintf(dir, sizeof dir, "%s", d && *d ? d : "/tmp/ftpos-fiscal");
	snprintf(path, n, "%s/epson2g-%s.%s", dir, *puerto ? puerto : "0", ext);
}

static void registrar(const char *fmt, ...) {
	char path[512], when[32];
	archivo(path, sizeof path, "log");
	mkdir(dir, 0777);
	FILE *f = fopen(path, "a");
	if (!f) return;
	time_t t = time(NULL);
	strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&t));
	fprintf(f, "%s ", when);
	va_list ap;
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	fprintf(f, "\n");
	fclose(f);
}

static const char *leer(const char *k, const char *def) {
	for (int i = 0; i < nkeys; i++) if (!strcmp(keys[i], k)) return vals[i];
	return def;
}

static void poner(const char *k, const char *v) {
	int i = 0;
	while (i < nkeys && strcmp(keys[i], k)) i++;
	if (i == MAX) return;
	if (i == nkeys) snprintf(keys[nkeys++], sizeof keys[0], "%s", k);
	snprintf(vals[i], sizeof vals[0], "%s", v);
}

static long numero(const char *k) { return atol(leer(k, "0")); }
static double importe(const char *k) { return atof(leer(k, "0")); }
static void ponerNumero(const char *k, long n) { char v[32]; snprintf(v, sizeof v, "%ld", n); poner(k, v); }
static void ponerImporte(const char *k, double d) { char v[32]; snprintf(v, sizeof v, "%.2f", d); poner(k, v); }

static void cargar(void) {
	char path[512], linea[300];
	archivo(path, sizeof path, "state");
	nkeys = 0;
	FILE *f = fopen(path, "r");
	if (!f) return;
	while (fgets(linea, sizeof linea, f)) {
		char *igual = strchr(linea, '=');
		if (!igual) continue;
		*igual = 0;
		igual[1 + strcspn(igual + 1, "\n")] = 0;
		poner(linea, igual + 1);
	}
	fclose(f);
}

static void guardar(void) {
	char path[512];
	archivo(path, sizeof path, "state");
	FILE *f = fopen(path, "w");
	if (!f) return;
	for (int i = 0; i < nkeys; i++) fprintf(f, "%s=%s\n", keys[i], vals[i]);
	fclose(f);
}

static int error(int codigo, const char *funcion) {
	ultimoError = codigo;
	registrar("%s REFUSED %d %s", funcion, codigo, errores[codigo]);
	return codigo;
}

/* the caller's buffer gets the text, cut to its size and ended by a NUL */
static int texto(char *buf, int n, const char *s) {
	if (buf && n > 0) snprintf(buf, n, "%s", s);
	return 0;
}

static void responder(int n, ...) {
	va_list ap;
	va_start(ap, n);
	ncampos = n;
	for (int i = 0; i < n; i++) snprintf(campos[i], sizeof campos[0], "%s", va_arg(ap, const char *));
	va_end(ap);
}

static const char *ahora(const char *fmt) {
	static char s[32];
	time_t t = time(NULL) + numero("desfase");
	strftime(s, sizeof s, fmt, localtime(&t));
	return s;
}

int ConfigurarVelocidad(int velocidad) { registrar("ConfigurarVelocidad %d", velocidad); return 0; }

int ConfigurarPuerto(const char *p) {
	snprintf(puerto, sizeof puerto, "%s", p ? p : "");
	cargar();
	registrar("ConfigurarPuerto %s", puerto);
	return 0;
}

int Conectar(void) {
	if (!*puerto) return error(1, "Conectar");
	conectado = 1;
	registrar("Conectar");
	return 0;
}

int Desconectar(void) { conectado = 0; registrar("Desconectar"); return 0; }

int ConsultarUltimoError(void) { return ultimoError; }

int ConsultarDescripcionDeError(int codigo, char *buf, int n) {
	return texto(buf, n, codigo >= 0 && codigo < (int) (sizeof errores / sizeof *errores) ? errores[codigo] : "Error desconocido");
}

int ConsultarVersionDll(char *buf, int n, int *mayor, int *menor) {
	if (mayor) *mayor = 1;
	if (menor) *menor = 0;
	return texto(buf, n, "EpsonFiscalInterface (stand-in) 1.0");
}

static int listo(const char *funcion) {
	if (!*puerto) return error(1, funcion);
	if (!conectado) return error(2, funcion);
	return 0;
}

int ConsultarNumeroPuntoDeVenta(char *buf, int n) { return texto(buf, n, leer("pv", "1")); }

int ConsultarNumeroComprobanteUltimo(const char *tipo, char *buf, int n) {
	char k[48];
	snprintf(k, sizeof k, "ultimo.%s", tipo ? tipo : "");
	return texto(buf, n, leer(k, "0"));
}

int ConsultarNumeroComprobanteActual(char *buf, int n) {
	char k[48];
	snprintf(k, sizeof k, "ultimo.%s", abierto ? codigoAbierto : leer("codigo", "83"));
	return texto(buf, n, leer(k, "0"));
}

int ConsultarSubTotalBrutoComprobanteActual(char *buf, int n) { char s[32]; snprintf(s, sizeof s, "%.2f", bruto); return texto(buf, n, s); }
int ConsultarSubTotalNetoComprobanteActual(char *buf, int n) { char s[32]; snprintf(s, sizeof s, "%.2f", neto); return texto(buf, n, s); }

int ConsultarFechaHora(char *buf, int n) { return texto(buf, n, ahora("%d%m%yT%H%M%S")); }

/* ddMMyyTHHmmss: the printer's clock keeps the difference to this machine's */
int EstablecerFechaHora(const char *fechaHora) {
	struct tm tm = { 0 };
	if (!fechaHora || !strptime(fechaHora, "%d%m%yT%H%M%S", &tm)) return error(6, "EstablecerFechaHora");
	tm.tm_isdst = -1;
	ponerNumero("desfase", (long) (mktime(&tm) - time(NULL)));
	guardar();
	registrar("EstablecerFechaHora %s", fechaHora);
	return 0;
}

static int linea(const char *zona, int n, const char *s) {
	char k[48];
	snprintf(k, sizeof k, "%s.%d", zona, n);
	poner(k, s ? s : "");
	guardar();
	registrar("Establecer%s %d [%s]", zona, n, s ? s : "");
	return 0;
}

static int consultarLinea(const char *zona, int n, char *buf, int tam) {
	char k[48];
	snprintf(k, sizeof k, "%s.%d", zona, n);
	return texto(buf, tam, leer(k, ""));
}

int EstablecerEncabezado(int n, const char *s) { return linea("Encabezado", n, s); }
int EstablecerCola(int n, const char *s) { return linea("Cola", n, s); }
int ConsultarEncabezado(int n, char *buf, int tam) { return consultarLinea("Encabezado", n, buf, tam); }
int ConsultarCola(int n, char *buf, int tam) { return consultarLinea("Cola", n, buf, tam); }

int CargarDatosCliente(const char *razonSocial, const char *razonSocial2, const char *domicilio, const char *domicilio2,
		const char *domicilio3, int tipoDocumento, const char *documento, int responsabilidadIva) {
	if (listo("CargarDatosCliente")) return ultimoError;
	letraCliente = responsabilidadIva == 1 ? 'A' : 'B';
	registrar("CargarDatosCliente [%s] doc %d %s iva %d", razonSocial ? razonSocial : "", tipoDocumento, documento ? documento : "",
			responsabilidadIva);
	return 0;
}

int CargarComprobanteAsociado(const char *numero) { registrar("CargarComprobanteAsociado %s", numero ? numero : ""); return 0; }

/* 1 ticket (83); 2 invoice, 3 credit note, 4 debit note of the customer's letter; 21 generic non-fiscal document (910) */
int AbrirComprobante(int tipo) {
	if (listo("AbrirComprobante")) return ultimoError;
	if (abierto) return error(3, "AbrirComprobante");
	const char *codigo = tipo == 1 ? "83" : tipo == 2 ? (letraCliente == 'A' ? "81" : "82")
			: tipo == 3 ? (letraCliente == 'A' ? "112" : "113") : tipo == 4 ? (letraCliente == 'A' ? "115" : "116")
			: tipo == 21 ? "910" : NULL;
	if (!codigo) return error(6, "AbrirComprobante");
	char k[48];
	snprintf(k, sizeof k, "ultimo.%s", codigo);
	ponerNumero(k, numero(k) + 1);
	poner("codigo", codigo);
	snprintf(codigoAbierto, sizeof codigoAbierto, "%s", codigo);
	abierto = 1;
	bruto = neto = pagos = 0;
	letraCliente = 'B';
	guardar();
	registrar("AbrirComprobante %d -> %s %04ld-%08ld", tipo, codigo, numero("pv") ? numero("pv") : 1, numero(k));
	return 0;
}

static int sumar(const char *funcion, const char *descripcion, double cantidad, double precio, double tasa, int resta) {
	if (listo(funcion)) return ultimoError;
	if (!abierto) return error(4, funcion);
	double monto = cantidad * precio * (resta ? -1 : 1);
	bruto += monto;
	neto += monto / (1 + tasa / 100);
	registrar("%s [%s] %.3f x %.4f iva %.2f%s = %.2f (subtotal %.2f)", funcion, descripcion ? descripcion : "", cantidad, precio,
			tasa, resta ? " resta" : "", monto, bruto);
	return 0;
}

/* tasaIva: 1 exento, 4 10.5%, 5 21%; the modifier 200 adds the item, 202 (a discount) and 206 take it off */
int ImprimirItem(int modificador, const char *descripcion, const char *cantidad, const char *precio, int tasaIva,
		int impuestosInternos, const char *montoImpuestos, int unidades, const char *codigo, const char *codigoInterno,
		int unidadMedida) {
	return sumar("ImprimirItem", descripcion, atof(cantidad ? cantidad : "0"), atof(precio ? precio : "0"),
			tasaIva == 4 ? 10.5 : tasaIva == 5 ? 21 : 0, modificador == 202 || modificador == 206);
}

int CargarTextoExtra(const char *s) { registrar("CargarTextoExtra [%s]", s ? s : ""); return 0; }

int ImprimirTextoLibre(const char *s) {
	if (listo("ImprimirTextoLibre")) return ultimoError;
	if (!abierto) return error(4, "ImprimirTextoLibre");
	registrar("ImprimirTextoLibre [%s]", s ? s : "");
	return 0;
}

int CargarOtrosTributos(int tipo, const char *descripcion, const char *monto, int tasa) {
	if (listo("CargarOtrosTributos")) return ultimoError;
	if (!abierto) return error(4, "CargarOtrosTributos");
	bruto += atof(monto ? monto : "0");
	ponerImporte("dia.tributos", importe("dia.tributos") + atof(monto ? monto : "0"));
	registrar("CargarOtrosTributos %d [%s] %s", tipo, descripcion ? descripcion : "", monto ? monto : "");
	return 0;
}

int CargarPago(int modificador, int codigo, int cuotas, const char *monto, const char *cupon, const char *descripcion,
		const char *extra1, const char *extra2) {
	if (listo("CargarPago")) return ultimoError;
	if (!abierto) return error(4, "CargarPago");
	pagos += atof(monto ? monto : "0");
	registrar("CargarPago %d [%s] %s (pagado %.2f)", codigo, descripcion ? descripcion : "", monto ? monto : "", pagos);
	return 0;
}

int ImprimirSubtotal(void) {
	if (listo("ImprimirSubtotal")) return ultimoError;
	if (!abierto) return error(4, "ImprimirSubtotal");
	registrar("ImprimirSubtotal %.2f", bruto);
	return 0;
}

static void acumular(const char *que, const char *codigo, double cuanto) {
	char k[64];
	snprintf(k, sizeof k, "dia.%s.%s", codigo, que);
	ponerImporte(k, importe(k) + cuanto);
}

int CerrarComprobante(void) {
	if (listo("CerrarComprobante")) return ultimoError;
	if (!abierto) return error(4, "CerrarComprobante");
	char k[48], n[32];
	snprintf(k, sizeof k, "ultimo.%s", codigoAbierto);
	snprintf(n, sizeof n, "%ld", numero(k));
	acumular("emitidos", codigoAbierto, 1);
	acumular("ventas", codigoAbierto, bruto);
	acumular("iva", codigoAbierto, bruto - neto);
	if (!*leer("dia.primero", "")) poner("dia.primero", ahora("%d%m%y %H%M%S"));
	abierto = 0;
	guardar();
	responder(1, n);
	registrar("CerrarComprobante %s %04ld-%08ld total %.2f pagado %.2f", codigoAbierto, numero("pv") ? numero("pv") : 1, numero(k),
			bruto, pagos);
	return 0;
}

int Cancelar(void) {
	if (abierto) {
		acumular("cancelados", codigoAbierto, 1);
		abierto = 0;
		guardar();
	}
	registrar("Cancelar");
	return 0;
}

static int cierre(const char *tipo) {
	char funcion[32], k[16], n[32];
	snprintf(funcion, sizeof funcion, "ImprimirCierre%s", tipo);
	if (listo(funcion)) return ultimoError;
	if (abierto) return error(5, funcion);
	snprintf(k, sizeof k, "cierres.%s", tipo);
	ponerNumero(k, numero(k) + 1);
	snprintf(n, sizeof n, "%ld", numero(k));
	double ventas = 0;
	for (int i = 0; i < nkeys; i++) {
		size_t l = strlen(keys[i]);
		if (!strncmp(keys[i], "dia.", 4) && l > 7 && !strcmp(keys[i] + l - 7, ".ventas")) ventas += atof(vals[i]);
	}
	registrar("%s %s ventas %.2f tributos %.2f", funcion, n, ventas, importe("dia.tributos"));
	if (*tipo == 'Z') {
		char z[48], resumen[200];
		snprintf(z, sizeof z, "z.%s", n);
		snprintf(resumen, sizeof resumen, "%s ventas %.2f", ahora("%y%m%d"), ventas);
		poner(z, resumen);
		for (int i = 0; i < nkeys; i++) if (!strncmp(keys[i], "dia.", 4)) { *vals[i] = 0; }
	}
	guardar();
	responder(1, n);
	return 0;
}

int ImprimirCierreX(void) { return cierre("X"); }
int ImprimirCierreZ(void) { return cierre("Z"); }

/* a day's data of one kind of document, as 080A|0000|<kind> asks it: its amounts in hundredths */
static void jornada(const char *codigo) {
	char k[64], emitidos[16], cancelados[16], ventas[32], iva[32], tributos[32], z[16];
	const char *primero = leer("dia.primero", "");
	snprintf(k, sizeof k, "dia.%s.emitidos", codigo); snprintf(emitidos, sizeof emitidos, "%ld", (long) importe(k));
	snprintf(k, sizeof k, "dia.%s.cancelados", codigo); snprintf(cancelados, sizeof cancelados, "%ld", (long) importe(k));
	snprintf(k, sizeof k, "dia.%s.ventas", codigo); snprintf(ventas, sizeof ventas, "%.0f", importe(k) * 100);
	snprintf(k, sizeof k, "dia.%s.iva", codigo); snprintf(iva, sizeof iva, "%.0f", importe(k) * 100);
	snprintf(tributos, sizeof tributos, "%.0f", importe("dia.tributos") * 100);
	snprintf(z, sizeof z, "%ld", numero("cierres.Z"));
	char fecha[8] = "", hora[8] = "";
	if (*primero) sscanf(primero, "%6s %6s", fecha, hora);
	responder(14, ahora("%d%m%y"), ahora("%H%M%S"), z, "N", fecha, hora, emitidos, cancelados, ventas, iva, "0", "0",
			tributos, *primero ? "S" : "N");
}

/* fields split by |: 080A|0000|<kind> asks a day's data; 0A02, 0B02, 0D02 and 1002 print an item of the open
 * document (description, quantity and price by 10000, rate by 100 in fields 7 to 10; an adjustment in the
 * extension takes it off) */
int EnviarComando(const char *comando) {
	char c[600], *f[24];
	int n = 0;
	snprintf(c, sizeof c, "%s", comando ? comando : "");
	registrar("EnviarComando %s", c);
	for (char *p = c; n < 24; n++) {
		f[n] = p;
		char *barra = strchr(p, '|');
		if (!barra) { n++; break; }
		*barra = 0;
		p = barra + 1;
	}
	if (!strcmp(f[0], "080A") && n >= 3) {
		if (listo("EnviarComando")) return ultimoError;
		jornada(f[2]);
		return 0;
	}
	if ((!strcmp(f[0], "0A02") || !strcmp(f[0], "0B02") || !strcmp(f[0], "0D02") || !strcmp(f[0], "1002")) && n >= 10)
		return sumar("EnviarComando", f[6], atof(f[7]) / 10000, atof(f[8]) / 10000, atof(f[9]) / 100,
				strlen(f[1]) >= 16 && strcmp(f[1] + 12, "0000"));
	return error(6, "EnviarComando");
}

int ObtenerRespuestaExtendida(int campo, char *buf, int n, int *largo) {
	const char *s = campo >= 1 && campo <= ncampos ? campos[campo - 1] : "";
	texto(buf, n, s);
	if (largo) *largo = (int) strlen(s);
	return 0;
}

int ObtenerEstadoFiscal(void) { return abierto ? 0x2000 : 0; }
int ObtenerEstadoImpresora(void) { return 0; }

/* 500 global, 501 by closing: desde and hasta are Z numbers or dates ddMMyy; the answer is the last Z of the range */
int ImprimirAuditoria(int tipo, const char *desde, const char *hasta) {
	if (listo("ImprimirAuditoria")) return ultimoError;
	char n[32];
	long z = numero("cierres.Z"), h = hasta && strlen(hasta) < 6 ? atol(hasta) : z;
	snprintf(n, sizeof n, "%ld", h < z ? h : z);
	responder(1, n);
	registrar("ImprimirAuditoria %d %s-%s -> %s", tipo, desde ? desde : "", hasta ? hasta : "", n);
	return 0;
}

/* the Z closings of the range (numbers, or dates yyMMdd) into a file of the folder given */
int Descargar(const char *desde, const char *hasta, const char *carpeta) {
	char path[600];
	snprintf(path, sizeof path, "%sepson2g-%s-%s.txt", carpeta ? carpeta : "", desde ? desde : "", hasta ? hasta : "");
	FILE *f = fopen(path, "w");
	if (!f) return error(6, "Descargar");
	int fechas = desde && strlen(desde) == 6;
	for (int i = 0; i < nkeys; i++) {
		if (strncmp(keys[i], "z.", 2)) continue;
		long z = atol(keys[i] + 2);
		int dentro = fechas ? strncmp(vals[i], desde, 6) >= 0 && strncmp(vals[i], hasta ? hasta : "", 6) <= 0
				: z >= atol(desde ? desde : "0") && z <= atol(hasta ? hasta : "0");
		if (dentro) fprintf(f, "Z %ld %s\n", z, vals[i]);
	}
	fclose(f);
	registrar("Descargar %s-%s -> %s", desde ? desde : "", hasta ? hasta : "", path);
	return 0;
}
