#!/usr/bin/env python3
# A stand-in for ARBA's rate service (DFEServicioConsulta), which is a remote service: it answers the
# multipart POST that 027_tecso's ConsultarAlicuotaArbaServiceImpl makes (parts user, password and file,
# the file named DFEServicioConsulta_<md5 of its XML>.xml), computed from the request. The user must be
# a CUIT with a valid check digit and the password not empty; the file's name must carry its own MD5;
# each asked CUIT must have a valid check digit and stand in the stand-in's own small register (PADRON)
# below, whose rates it answers for the month asked. Otherwise it answers a DFEServicioError.
# Usage: arba.py PORT (./pos.sh starts it on 8080, the address of 027_tecso's arba_service.properties).
import sys, re, hashlib
from http.server import HTTPServer, BaseHTTPRequestHandler

# cuit: (perception rate, retention rate, group), the register of this stand-in
PADRON = {'30712345671': ('3,50', '1,75', '4'), '30715555553': ('1,20', '0,60', '2'),
          '30710000006': ('0,00', '0,00', '0')}

def cuit_valido(c):
    if not re.fullmatch(r'\d{11}', c or ''):
        return False
    s = sum(int(d) * w for d, w in zip(c[:10], (5, 4, 3, 2, 7, 6, 5, 4, 3, 2)))
    v = 11 - s % 11
    return (0 if v == 11 else 9 if v == 10 else v) == int(c[10])

def partes(cuerpo, tipo):
    limite = re.search(r'boundary=("?)([^";]+)\1', tipo).group(2).encode()
    res = {}
    for p in cuerpo.split(b'--' + limite):
        cab, _, dato = p.partition(b'\r\n\r\n')
        m = re.search(rb'name="([^"]+)"(?:; filename="([^"]+)")?', cab)
        if m:
            res[m.group(1).decode()] = (dato[:-2] if dato.endswith(b'\r\n') else dato, (m.group(2) or b'').decode())
    return res

def error(codigo, mensaje):
    return ('<?xml version="1.0" encoding="ISO-8859-1"?><DFEServicioError><tipoError>Negocio</tipoError>'
            '<codigoError>%s</codigoError><mensajeError>%s</mensajeError></DFEServicioError>' % (codigo, mensaje))

def responder(p):
    user, password = (p.get(k, (b'', ''))[0].decode('latin-1').strip() for k in ('user', 'password'))
    xml, nombre = p.get('file', (b'', ''))
    if not cuit_valido(user) or not password:
        return error(2, 'Usuario o clave incorrectos')
    if nombre != 'DFEServicioConsulta_%s.xml' % hashlib.md5(xml).hexdigest():
        return error(5, 'El nombre del archivo no corresponde a su contenido')
    texto = xml.decode('latin-1')
    desde, hasta = (re.search('<%s>(\\d{8})</%s>' % (t, t), texto) for t in ('fechaDesde', 'fechaHasta'))
    if not desde or not hasta or desde.group(1)[:6] != hasta.group(1)[:6]:
        return error(7, 'El periodo consultado debe ser un mes')
    filas = ''
    for cuit in re.findall(r'<cuitContribuyente>(\d*)</cuitContribuyente>', texto):
        if not cuit_valido(cuit):
            return error(10, 'CUIT %s invalido' % cuit)
        if cuit not in PADRON:
            return error(11, 'CUIT %s no se encuentra en el padron' % cuit)
        per, ret, grupo = PADRON[cuit]
        filas += ('<contribuyente><cuitContribuyente>%s</cuitContribuyente><alicuotaPercepcion>%s</alicuotaPercepcion>'
                  '<alicuotaRetencion>%s</alicuotaRetencion><grupoPercepcion>%s</grupoPercepcion></contribuyente>'
                  % (cuit, per, ret, grupo))
    return ('<?xml version="1.0" encoding="ISO-8859-1"?><DFEServicioConsulta><fechaDesde>%s</fechaDesde>'
            '<fechaHasta>%s</fechaHasta><contribuyentes class="list">%s</contribuyentes></DFEServicioConsulta>'
            % (desde.group(1), hasta.group(1), filas))

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        cuerpo = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        try:
            r = responder(partes(cuerpo, self.headers.get('Content-Type', '')))
        except Exception as e:
            r = error(99, 'Pedido mal formado: %s' % e)
        print(self.path, r, flush=True)
        b = r.encode('latin-1')
        self.send_response(200)
        self.send_header('Content-Type', 'text/xml; charset=ISO-8859-1')
        self.send_header('Content-Length', str(len(b)))
        self.end_headers()
        self.wfile.write(b)

HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
