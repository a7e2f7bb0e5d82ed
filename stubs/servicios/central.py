#!/usr/bin/env python3
# A stand-in for the central server's REST API (api-rest) and its OAuth2 server (oauth-server), which are a
# remote service: it answers the calls of the POS's AFIP client (AfipAutorizarComprobanteWebServiceClientImpl) and e-mail client,
# computed from the request. The token endpoint is the other stand-in's (18023, below): a bearer token to a
# password grant with a password. Under api-rest/<node>/afip/: isServiceFEAvailable answers that AFIP is up;
# receipts-for-caea keeps, per node, the number of vouchers a CAEA may cover (GET reads it, PUT sets it);
# authorize-receipt gives each voucher a CAE in sequence, due in 10 days, and numbers one that comes without a
# number as AFIP does, the next (PPPP-NNNNNNNN) after the last authorized of its issuer, point of sale and kind,
# refusing one without a CUIT of the issuer or a total (its IMPORTE_TOTAL concept, else the sum of its items);
# fce/required?cuit= answers whether the CUIT must receive FCE MiPyME invoices and from what amount. Under
# api-rest/v2/<node>/: emails/send takes a mail as a multipart form (from, to, cc, bcc, subject, body, files) from
# a bearer and keeps it, numbered in sequence, in /tmp/ftpos-stubs/mails/<n>/ (mail.txt and the attached files),
# answering its number; one without a sender, a recipient or a subject, or to an address of the reserved domain
# .invalid (RFC 2606), is refused (400).
# Usage: central.py PORT (./pos.sh starts it on 18030; the setting URL_SERVER_LOCAL names
# http://localhost:18030/). Calls are logged to stdout; counters are kept in /tmp/ftpos-stubs. The rest of the
# central server's calls (customers, the ARCA registry, the sales history) are handed on as they come to its
# other stand-in, stubs/standin/ServidorCentralStandIn on port 18023. POST api-rest/<node>/inventories/<id>/
# replace-in-stock keeps the last inventory that replaced the node's stock and answers its id.
import datetime, json, os, re, sys, urllib.error, urllib.parse, urllib.request
from http.server import HTTPServer, BaseHTTPRequestHandler
from anmat import siguiente, STATE

def guardado(nombre, valor=None):
    path = os.path.join(STATE, nombre)
    if valor is not None:
        os.makedirs(STATE, exist_ok=True)
        open(path, 'w').write(str(valor))
    return int(open(path).read()) if os.path.exists(path) else 0

def autorizar(fe):
    errores = []
    if not fe.get('cuitEmisor'):
        errores.append({'code': '10015', 'description': 'Falta el CUIT del emisor'})
    total = sum(float(c.get('monto') or 0) for c in fe.get('conceptos') or [] if c.get('concepto') == 'IMPORTE_TOTAL') \
        or sum(float(i.get('importeItem') or 0) for i in fe.get('items') or [])
    if not total:
        errores.append({'code': '10016', 'description': 'Falta el importe total'})
    if errores:
        return {'ok': False, 'errors': errores, 'facturaElectronica': fe}
    fe = dict(fe)
    # AFIP keeps the last number it authorized per issuer, point of sale and kind: a voucher that comes numbered
    # (PPPP-NNNNNNNN) moves it on, one without a number gets the next
    ultimo = 'central.ultimo.%s.%s.%s' % (fe.get('cuitEmisor'), fe.get('numeroPuntoVenta'), fe.get('tipoComprobante'))
    numero = re.match(r'(\d+)-(\d+)$', fe.get('numero') or '')
    if numero:
        guardado(ultimo, max(guardado(ultimo), int(numero.group(2))))
    else:
        fe['numero'] = '%04d-%08d' % (int(fe.get('numeroPuntoVenta') or 0), guardado(ultimo, guardado(ultimo) + 1))
    fe['cae'] = '7%013d' % siguiente('central.cae')
    fe['fechaVencimientoCAE'] = (datetime.date.today() + datetime.timedelta(days=10)).isoformat()
    return {'ok': True, 'errors': [], 'facturaElectronica': fe}

# fce/required: the smallest amount of an invoice that a company of AFIP's registry of large companies must receive
# as a FCE MiPyME (Ley 27.440); the registry is this stand-in's table; a CUIT with a wrong check digit is refused
GRANDES_EMPRESAS = {'30712222227'}
MONTO_DESDE_FCE = 3958316.00

def cuit_valido(cuit):
    if not re.match(r'\d{11}$', cuit or ''):
        return False
    resto = sum(int(d) * p for d, p in zip(cuit, (5, 4, 3, 2, 7, 6, 5, 4, 3, 2))) % 11
    return int(cuit[10]) == (0 if resto == 0 else 9 if resto == 1 else 11 - resto)

def enviar_mail(tipo, datos):
    limite = b'--' + re.search(r'boundary="?([^";]+)', tipo).group(1).encode('latin-1')
    campos, archivos = {}, []
    for parte in datos.split(limite)[1:-1]:
        cabecera, _, valor = parte.partition(b'\r\n\r\n')
        nombre, archivo = re.search(rb'name="([^"]*)"', cabecera), re.search(rb'filename="([^"]*)"', cabecera)
        if archivo:
            archivos.append((os.path.basename(archivo.group(1).decode('utf-8')), valor[:-2]))
        elif nombre:
            campos.setdefault(nombre.group(1).decode('utf-8'), []).append(valor[:-2].decode('utf-8', 'replace').strip())
    if not campos.get('from') or not campos.get('to') or not campos.get('subject'):
        return 400, {'error': 'faltan el remitente, el destinatario o el asunto'}
    invalidas = [d for k in ('to', 'cc', 'bcc') for d in campos.get(k, []) if d.lower().endswith('.invalid')]
    if invalidas:
        return 400, {'error': 'dominio inexistente: %s' % ', '.join(invalidas)}
    n = siguiente('central.mail')
    carpeta = os.path.join(STATE, 'mails', str(n))
    os.makedirs(carpeta, exist_ok=True)
    with open(os.path.join(carpeta, 'mail.txt'), 'w', encoding='utf-8') as f:
        for k in ('from', 'to', 'cc', 'bcc', 'subject', 'body'):
            f.write('%s: %s\n' % (k, ', '.join(campos.get(k, []))))
        f.write('files: %s\n' % ', '.join('%s (%d bytes)' % (a, len(b)) for a, b in archivos))
    for a, b in archivos:
        open(os.path.join(carpeta, a), 'wb').write(b)
    return 200, {'id': n, 'to': campos['to'], 'files': [a for a, b in archivos]}

class Handler(BaseHTTPRequestHandler):
    def responder(self, estado, cuerpo):
        datos = json.dumps(cuerpo).encode('utf-8')
        print('CENTRAL %s %s -> %d %s' % (self.command, self.path, estado, datos.decode('utf-8')), flush=True)
        self.send_response(estado)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def cuerpo(self):
        return self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')

    def afip(self, metodos):
        m = re.match(r'/api-rest/(\d+)/afip/([\w/-]+)(\?|$)', self.path)
        if not m or m.group(2) not in metodos:
            self.reenviar()
            return None, None
        if not self.headers.get('Authorization', '').startswith('Bearer '):
            self.responder(401, {'error': 'unauthorized'})
            return None, None
        return m.group(1), m.group(2)

    def reenviar(self):
        datos = self.rfile.read(int(self.headers.get('Content-Length', 0))) if self.command in ('POST', 'PUT') else None
        pedido = urllib.request.Request('http://localhost:18023' + self.path, data=datos, method=self.command, headers={
            k: v for k, v in self.headers.items() if k.lower() in ('content-type', 'authorization', 'accept')})
        try:
            r = urllib.request.urlopen(pedido, timeout=60)
            estado, tipo, datos = r.status, r.headers.get('Content-Type', 'application/json'), r.read()
        except urllib.error.HTTPError as e:
            estado, tipo, datos = e.code, e.headers.get('Content-Type', 'application/json'), e.read()
        except urllib.error.URLError:
            estado, tipo, datos = 502, 'text/plain', b'18023 no responde'
        print('CENTRAL %s %s -> 18023 %d' % (self.command, self.path, estado), flush=True)
        self.send_response(estado)
        self.send_header('Content-Type', tipo)
        self.send_header('Content-Length', str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_POST(self):
        if self.path.startswith('/oauth-server/oauth/token'):
            # one OAuth2 server for both stand-ins: its tokens are good for the calls handed on to 18023
            return self.reenviar()
        if re.match(r'/api-rest/v2/\d+/emails/send(\?|$)', self.path):
            if not self.headers.get('Authorization', '').startswith('Bearer '):
                return self.responder(401, {'error': 'unauthorized'})
            return self.responder(*enviar_mail(self.headers.get('Content-Type', ''),
                                               self.rfile.read(int(self.headers.get('Content-Length', 0)))))
        m = re.match(r'/api-rest/(\d+)/inventories/(\d+)/replace-in-stock$', self.path)
        if m:
            # the inventory a stock file of Droguería Del Sud made replaces the node's stock; kept per node
            guardado('central.inventario.%s' % m.group(1), m.group(2))
            return self.responder(200, {'idInventario': int(m.group(2)), 'nodo': int(m.group(1))})
        nodo, metodo = self.afip(('isServiceFEAvailable', 'authorize-receipt'))
        if metodo == 'isServiceFEAvailable':
            return self.responder(200, {'ok': True, 'errors': [], 'appServer': 'OK', 'dbServer': 'OK', 'authServer': 'OK'})
        if metodo == 'authorize-receipt':
            return self.responder(200, autorizar(json.loads(self.cuerpo())))

    def do_GET(self):
        nodo, metodo = self.afip(('receipts-for-caea', 'fce/required'))
        if metodo == 'receipts-for-caea':
            return self.responder(200, {'cantidadAutorizada': guardado('central.caea.%s' % nodo)})
        if metodo == 'fce/required':
            cuit = urllib.parse.parse_qs(urllib.parse.urlparse(self.path).query).get('cuit', [''])[0]
            if not cuit_valido(cuit):
                return self.responder(400, {'errors': [{'id': '10015', 'descripcion': 'CUIT invalido: %s' % cuit}]})
            return self.responder(200, {'granContribuyente': cuit in GRANDES_EMPRESAS, 'montoDesde': MONTO_DESDE_FCE,
                                        'errors': [], 'observaciones': []})

    def do_PUT(self):
        nodo, metodo = self.afip(('receipts-for-caea',))
        if metodo == 'receipts-for-caea':
            guardado('central.caea.%s' % nodo, json.loads(self.cuerpo()).get('cantidadAutorizada', 0))
            return self.responder(200, {})

    def log_message(self, *a):
        pass

HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
