#!/usr/bin/env python3
# A stand-in for the ANMAT traceability web service (SOAP, trazamed.WebService), which is a remote service:
# it answers the calls that AnmatValidator makes (sendMedicamentos, sendMedicamentosDHSerie,
# sendCancelacTransacc, sendCancelacTransaccParcial, sendConfirmaTransacc, getTransaccionesNoConfirmadas),
# each computed from the request. A dispensed unit is accepted when its GTIN has 13 or 14 digits with a valid
# GS1 check digit, it has a serial and lot, and it has not expired by the event's date; otherwise the
# whole call is refused with one error per bad unit. Accepted calls get a transaction number in sequence.
# Usage: anmat.py PORT (./pos.sh starts it on 18027; the test WSDL resources/trazaMedWebServiceTest.wsdl
# names http://localhost:18027/trazamed.WebService). Calls are logged to stdout.
import sys, os, datetime
import xml.etree.ElementTree as ET
from http.server import HTTPServer, BaseHTTPRequestHandler

NS = 'http://business.mywebservice.melberia.com/'
STATE = os.environ.get('FTPOS_STUB_DIR', '/tmp/ftpos-stubs')

def siguiente(nombre):
    os.makedirs(STATE, exist_ok=True)
    path = os.path.join(STATE, nombre)
    n = int(open(path).read()) + 1 if os.path.exists(path) else 1
    open(path, 'w').write(str(n))
    return n

def gtin_valido(g):
    if not g or not g.isdigit() or len(g) not in (13, 14):
        return False
    d = [int(c) for c in g]
    s = sum(x * (3 if i % 2 == 0 else 1) for i, x in enumerate(reversed(d[:-1])))
    return (10 - s % 10) % 10 == d[-1]

def fecha(s):
    try:
        return datetime.datetime.strptime(s.strip(), '%d/%m/%Y').date()
    except Exception:
        return None

def unidad(m):
    """The errors of a dispensed unit: a GTIN with its GS1 check digit, a serial and lot, not expired."""
    gtin = texto(m, 'gtin')
    serie = texto(m, 'numero_serial') or texto(m, 'desde_numero_serial')
    if not gtin_valido(gtin):
        return [('10', 'GTIN %s inexistente' % gtin)]
    if not serie or not texto(m, 'lote'):
        return [('11', 'GTIN %s sin serie o lote' % gtin)]
    venc, ev = fecha(texto(m, 'vencimiento')), fecha(texto(m, 'f_evento'))
    if venc is None or (ev is not None and venc < ev):
        return [('12', 'GTIN %s serie %s vencido (%s)' % (gtin, serie, texto(m, 'vencimiento')))]
    return []

def texto(e, nombre):
    x = e.find(nombre)
    return x.text.strip() if x is not None and x.text else ''

def resultado(errores, ok_extra=''):
    if errores:
        errs = ''.join('<errores><_c_error>%s</_c_error><_d_error>%s</_d_error></errores>' % e for e in errores)
        return '%s<resultado>false</resultado>' % errs
    return '<codigoTransaccion>%d</codigoTransaccion><resultado>true</resultado>%s' % (siguiente('anmat.transaccion'), ok_extra)

def medicamentos(op):
    errores = []
    if not texto(op, 'arg1'):
        errores.append(('3', 'Usuario no informado'))
    items = op.findall('arg0')
    if not items:
        errores.append(('4', 'No se informaron medicamentos'))
    for m in items:
        errores += unidad(m)
    return resultado(errores)

def cancelacion(op):
    return resultado([] if texto(op, 'arg0').isdigit() else [('20', 'Transaccion %s inexistente' % texto(op, 'arg0'))])

def confirmacion(op):
    ids = [texto(t, 'p_ids_transac') for t in op.findall('arg2')]
    errores = [('21', 'Transaccion %s inexistente' % i) for i in ids if not i.isdigit()]
    return resultado(errores, '<id_transac_asociada>%s</id_transac_asociada>' % ','.join(ids))

OPERACIONES = {
    'sendMedicamentos': medicamentos, 'sendMedicamentosDHSerie': medicamentos,
    'sendCancelacTransacc': cancelacion, 'sendCancelacTransaccParcial': cancelacion,
    'sendConfirmaTransacc': confirmacion,
    'getTransaccionesNoConfirmadas': lambda op: '<resultado>true</resultado>',
}

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        root = ET.fromstring(body)
        op = next(e for e in root.iter() if e.tag.startswith('{%s}' % NS))
        nombre = op.tag.split('}')[1]
        respuesta = OPERACIONES[nombre](op)
        print('ANMAT %s -> %s' % (nombre, respuesta), flush=True)
        xml = ('<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>'
               '<ns2:%sResponse xmlns:ns2="%s"><return>%s</return></ns2:%sResponse></soap:Body></soap:Envelope>'
               % (nombre, NS, respuesta, nombre)).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(xml)))
        self.end_headers()
        self.wfile.write(xml)

    def log_message(self, *a):
        pass

if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
