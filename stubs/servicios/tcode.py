#!/usr/bin/env python3
# A stand-in for the TCODE traceability dispatcher web service (SOAP), which is a remote service: it
# publishes its WSDL (tcode.wsdl beside it, at /tcode?wsdl) and answers the calls that TCodeValidator makes
# (sendMedicamentos, sendMedicamentosDHSerie, sendConfirmaTransacc, sendCancelacTransaccParcial,
# getTransaccionesNoConfirmadas), each computed from the request with the ANMAT stand-in's rule for a
# dispensed unit (anmat.py: GTIN check digit, serial and lot, expiry); accepted calls get a TCODE and an
# ANMAT transaction number in sequence, refused ones the errors as one text.
# Usage: tcode.py PORT (./pos.sh starts it on 18029; the setting urlTCODETest names
# http://localhost:18029/tcode?wsdl). Calls are logged to stdout.
import os, sys
import xml.etree.ElementTree as ET
from http.server import HTTPServer, BaseHTTPRequestHandler
from anmat import unidad, siguiente, texto

NS = 'http://webservices.tcode.brinovik.com/'
WSDL = open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'tcode.wsdl')).read()

def resultado(errores):
    if errores:
        return '<errores>%s</errores><resultado>false</resultado>' % '; '.join('%s: %s' % e for e in errores)
    n = siguiente('tcode.transaccion')
    return ('<codigoTransaccionAnmat>%d</codigoTransaccionAnmat><codigoTransaccionTcode>T%d</codigoTransaccionTcode>'
            '<errores></errores><resultado>true</resultado>' % (n, n))

def medicamentos(op):
    errores = [] if texto(op, 'arg1') else [('3', 'Usuario no informado')]
    for m in op.findall('arg0'):
        errores += unidad(m)
    return resultado(errores)

OPERACIONES = {
    'sendMedicamentos': medicamentos, 'sendMedicamentosDHSerie': medicamentos,
    'sendConfirmaTransacc': lambda op: resultado([('21', 'Transaccion %s inexistente' % texto(t, '.'))
                                                   for t in op.findall('idTransaccion') if not (t.text or '').isdigit()]),
    'sendCancelacTransaccParcial': lambda op: resultado([] if texto(op, 'numero_operacion_tcode').isdigit()
                                                         else [('20', 'Operacion inexistente')]),
    'getTransaccionesNoConfirmadas': lambda op: '<resultado>true</resultado>',
}

class Handler(BaseHTTPRequestHandler):
    def responder(self, cuerpo):
        datos = cuerpo.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_GET(self):
        self.responder(WSDL.replace('ADDRESS', 'http://localhost:%d/tcode' % self.server.server_port))

    def do_POST(self):
        root = ET.fromstring(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        op = next(e for e in root.iter() if e.tag.startswith('{%s}' % NS))
        nombre = op.tag.split('}')[1]
        respuesta = OPERACIONES[nombre](op)
        print('TCODE %s -> %s' % (nombre, respuesta), flush=True)
        self.responder('<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>'
                       '<ns2:%sResponse xmlns:ns2="%s"><return>%s</return></ns2:%sResponse></soap:Body></soap:Envelope>'
                       % (nombre, NS, respuesta, nombre))

    def log_message(self, *a):
        pass

HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
