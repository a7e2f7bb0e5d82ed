#!/usr/bin/env python3
# A stand-in for the ANMAT traceability web service (SOAP, trazamed.WebService), which is a remote service:
# it answers the calls that AnmatValidator makes (sendMedicamentos, sendMedicamentosDHSerie,
# sendCancelacTransacc, sendCancelacTransaccParcial, sendConfirmaTransacc, getTransaccionesNoConfirmadas),
# each computed from the request. A dispensed unit is accepted when its GTIN has 13 or 14 digits with a valid
# GS1 check digit, it has a serial and lot, and it has not expired by the event's date; otherwise the
# whole call is refused with one error per bad unit. Accepted calls get a transaction number in sequence.
# Each accepted unit sent to a destination GLN (a supplier's dispatch to a pharmacy) stays pending there until
# sendConfirmaTransacc confirms its transaction: getTransaccionesNoConfirmadas lists those of the origin and
# destination GLN asked for, within the dates and with the delivery note or invoice asked for (kept in
# $FTPOS_STUB_DIR/anmat.pendientes.json).
# Usage: anmat.py PORT (./pos.sh starts it on 18027; the test WSDL resources/trazaMedWebServiceTest.wsdl
# names http://localhost:18027/trazamed.WebService). Calls are logged to stdout.
import sys, os, datetime, json
from xml.sax.saxutils import escape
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

PENDIENTES = os.path.join(STATE, 'anmat.pendientes.json')

def pendientes(nuevos=None):
    os.makedirs(STATE, exist_ok=True)
    lista = json.load(open(PENDIENTES)) if os.path.exists(PENDIENTES) else []
    if nuevos is not None:
        json.dump(nuevos, open(PENDIENTES, 'w'))
    return lista

CAMPOS = ('gln_origen', 'gln_destino', 'f_evento', 'gtin', 'numero_serial', 'lote', 'vencimiento', 'n_remito', 'n_factura')

def medicamentos(op):
    errores = []
    if not texto(op, 'arg1'):
        errores.append(('3', 'Usuario no informado'))
    items = op.findall('arg0')
    if not items:
        errores.append(('4', 'No se informaron medicamentos'))
    for m in items:
        errores += unidad(m)
    respuesta = resultado(errores)
    if not errores:
        numero = respuesta.split('<codigoTransaccion>')[1].split('<')[0]
        lista = pendientes()
        for i, m in enumerate(items):
            if texto(m, 'gln_destino'):
                tx = {c: texto(m, c) for c in CAMPOS}
                tx['id'] = '%s%02d' % (numero, i + 1)
                tx['numero_serial'] = tx['numero_serial'] or texto(m, 'desde_numero_serial')
                lista.append(tx)
        pendientes(lista)
    return respuesta

def no_confirmadas(op):
    """The pending units of the origin and destination GLN (arg4, arg5), from arg8 to arg9, of the delivery note arg14
    and invoice arg15 when they are given."""
    origen, destino = texto(op, 'arg4').lower(), texto(op, 'arg5').lower()
    desde, hasta = fecha(texto(op, 'arg8')), fecha(texto(op, 'arg9'))
    remito, factura = texto(op, 'arg14'), texto(op, 'arg15')
    filas = ''
    for tx in pendientes():
        ev = fecha(tx['f_evento'])
        if (tx['gln_origen'].lower() != origen or tx['gln_destino'].lower() != destino or tx.get('confirmada')
                or (desde and ev and ev < desde) or (hasta and ev and ev > hasta)
                or (remito and tx['n_remito'] != remito) or (factura and tx['n_factura'] != factura)):
            continue
        filas += ('<list><_id_transaccion>%s</_id_transaccion><_f_evento>%s</_f_evento><_gtin>%s</_gtin><_lote>%s</_lote>'
                  '<_numero_serial>%s</_numero_serial><_d_evento>DISTRIBUCION DEL PRODUCTO A UN ESLABON POSTERIOR</_d_evento>'
                  '<_gln_origen>%s</_gln_origen><_gln_destino>%s</_gln_destino><_n_remito>%s</_n_remito>'
                  '<_n_factura>%s</_n_factura><_vencimiento>%s</_vencimiento></list>') % tuple(escape(tx[c]) for c in (
                      'id', 'f_evento', 'gtin', 'lote', 'numero_serial', 'gln_origen', 'gln_destino', 'n_remito', 'n_factura',
                      'vencimiento'))
    return filas

def cancelacion(op):
    return resultado([] if texto(op, 'arg0').isdigit() else [('20', 'Transaccion %s inexistente' % texto(op, 'arg0'))])

def confirmacion(op):
    ids = [texto(t, 'p_ids_transac') for t in op.findall('arg2')]
    errores = [('21', 'Transaccion %s inexistente' % i) for i in ids if not i.isdigit()]
    if not errores:
        pendientes([dict(tx, confirmada=tx.get('confirmada') or tx['id'] in ids) for tx in pendientes()])
    return resultado(errores, '<id_transac_asociada>%s</id_transac_asociada>' % ','.join(ids))

OPERACIONES = {
    'sendMedicamentos': medicamentos, 'sendMedicamentosDHSerie': medicamentos,
    'sendCancelacTransacc': cancelacion, 'sendCancelacTransaccParcial': cancelacion,
    'sendConfirmaTransacc': confirmacion,
    'getTransaccionesNoConfirmadas': no_confirmadas,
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
