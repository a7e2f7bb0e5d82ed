#!/usr/bin/env python3
"""Stand-in for a Hasar second-generation fiscal printer (RG 3561; a device on the network, not the program): an
HTTP server on HASAR2G_PORT (default 19290) that takes the XML commands POSTed to /fiscal.xml, logs each one
and answers as the protocol's classes (029_argentina, hfl.argentina) read it: a root named after the command
with its state (Estado: Fiscal and Impresora bits) and its fields. It numbers the documents it closes per kind
of document (point of sale 0001), numbers the Z closings, keeps the user lines of ConfigurarZona, and logs
PedirReimpresion as the reprint of its last document. It keeps each Z's date: ObtenerRangoFechasPorZetas
answers the dates of a range of Z closings, ReportarZetas... logs their reprint, and the audit and AFIP reports
(ObtenerPrimerBloque..., then ObtenerSiguienteBloque..., marked BloqueFinal) list those of a range of numbers or
yyMMdd dates; a range without Z closings is an error. Other commands are only logged and answered with their
state. ./pos.sh starts it; the seed's Hasar 2G device points at it (puerto localhost:19290)."""
import os, sys, time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else int(os.environ.get("HASAR2G_PORT", "19290"))
numeros = {}      # kind of document -> last number
zonas = {}        # (zone, line) -> text
zetas = {}        # Z number -> its date (yyMMdd)
estado = {"abierto": None, "ultimo": None, "zeta": 0, "lineas": []}


def log(texto):
    print(time.strftime("%Y-%m-%d %H:%M:%S"), texto, flush=True)


def responder(cmd, campos):
    fiscal = "DocumentoFiscalAbierto" if estado["abierto"] else ""
    root = ET.Element(cmd)
    if campos is None:
        error = ET.SubElement(root, "Error")
        for k, v in (("Identificador", "1"), ("Descripcion", "Sin cierres Z en el rango"), ("Contexto", cmd)):
            ET.SubElement(error, k).text = v
        return ET.tostring(root, encoding="utf-8")
    e = ET.SubElement(root, "Estado")
    ET.SubElement(e, "Fiscal").text = fiscal
    ET.SubElement(e, "Impresora").text = ""
    for k, v in campos.items():
        ET.SubElement(root, k).text = str(v)
    return ET.tostring(root, encoding="utf-8")


def ejecutar(cmd, p):
    ahora = time.localtime()
    if cmd == "ConsultarEstado":
        tipo = p.get("CodigoComprobante") or "Tique"
        return {"EstadoInterno": "EnJornadaFiscal", "CantidadEmitidos": sum(numeros.values()),
                "CantidadCancelados": 0, "NumeroUltimoComprobante": numeros.get(tipo, 0)}
    if cmd == "ConsultarDatosInicializacion":
        return {"NumeroPos": 1}
    if cmd == "ConsultarFechaHora":
        return {"Fecha": time.strftime("%y%m%d", ahora), "Hora": time.strftime("%H%M%S", ahora)}
    if cmd == "AbrirDocumento":
        tipo = p.get("CodigoComprobante", "Tique")
        estado["abierto"], estado["lineas"] = tipo, []
        return {"NumeroComprobante": numeros.get(tipo, 0) + 1}
    if cmd in ("ImprimirItem", "ImprimirPago", "ImprimirTextoFiscal", "ImprimirDescuentoItem", "ImprimirAjuste"):
        estado["lineas"].append("%s %s %s" % (p.get("Descripcion") or p.get("Texto", ""), p.get("Cantidad", ""),
                                             p.get("PrecioUnitario") or p.get("Monto", "")))
        return {}
    if cmd == "CerrarDocumento":
        tipo = estado["abierto"] or "Tique"
        numeros[tipo] = numeros.get(tipo, 0) + 1
        estado["ultimo"], estado["abierto"] = "%s 0001-%08d" % (tipo, numeros[tipo]), None
        log("IMPRESO %s: %s" % (estado["ultimo"], " | ".join(estado["lineas"])))
        return {"NumeroComprobante": numeros[tipo]}
    if cmd == "Cancelar":
        estado["abierto"] = None
        return {}
    if cmd == "PedirReimpresion":
        log("REIMPRESION del ultimo comprobante: %s" % (estado["ultimo"] or "ninguno"))
        return {}
    if cmd == "CerrarJornadaFiscal":
        if p.get("Reporte") == "ReporteZ":
            estado["zeta"] += 1
            zetas[estado["zeta"]] = time.strftime("%y%m%d", ahora)
            return {"Numero": estado["zeta"], "Fecha": time.strftime("%y%m%d", ahora)}
        return {"Numero": 1, "Fecha": time.strftime("%y%m%d", ahora)}
    if cmd == "ConfigurarZona":
        zonas[(p.get("IdentificadorZona"), p.get("NumeroLinea"))] = p.get("Descripcion", "")
        return {}
    if cmd == "ConsultarZona":
        return {"Descripcion": zonas.get((p.get("IdentificadorZona"), p.get("NumeroLinea")), "")}
    if cmd == "ObtenerRangoFechasPorZetas":
        fechas = [zetas[n] for n in range(int(p["ZetaInicial"]), int(p["ZetaFinal"]) + 1) if n in zetas]
        return {"FechaInicial": min(fechas), "FechaFinal": max(fechas)} if fechas else None
    if cmd.startswith("ObtenerPrimerBloque") or cmd.startswith("ReportarZetas"):
        desde = p.get("Desde") or p.get("ZetaInicial") or p.get("FechaInicial")
        hasta = p.get("Hasta") or p.get("ZetaFinal") or p.get("FechaFinal")
        por_numero = p.get("ReporteZ") == "ReporteZNumero" or cmd == "ReportarZetasPorNumeroZeta"
        lineas = ["Z %04d %s" % (n, f) for n, f in sorted(zetas.items())
                  if (int(desde) <= n <= int(hasta) if por_numero else desde <= f <= hasta)]
        if not lineas:
            return None
        log("%s %s-%s: %s" % (cmd, desde, hasta, " | ".join(lineas)))
        estado["bloque"] = "; ".join(lineas)
        return {"Informacion": "%s %s-%s: " % (p.get("ReporteZ") or p.get("Reporte"), desde, hasta)}
    if cmd.startswith("ObtenerSiguienteBloque"):
        return {"Informacion": estado.pop("bloque", ""), "Registro": "BloqueFinal"}
    return {}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        cuerpo = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        root = ET.fromstring(cuerpo)
        params = {c.tag: (c.text or "").strip() for c in root}
        log("%s %s" % (root.tag, params))
        salida = responder(root.tag, ejecutar(root.tag, params))
        self.send_response(200)
        self.send_header("Content-Type", "text/xml")
        self.send_header("Content-Length", str(len(salida)))
        self.end_headers()
        self.wfile.write(salida)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    log("Hasar 2G stand-in on port %d" % PORT)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
