#!/usr/bin/env python3
# A stand-in for ANVISA's SNGPC web service (SOAP 1.1, namespace http://tempuri.org/), which is a remote service:
# it answers EnviaArquivoSNGPC, the call that SngpcValidator makes through org.tempuri.SngpcSoapProxy, computed
# from the request. The file (base64) must be a ZIP holding one XML message whose MD5 is the hashIdentificacao
# sent; the message must be a mensagemSNGPC of urn:sngpc-schema whose header has a 14-digit CNPJ, an 11-digit
# CPF and a start date not after its end date. Then the answer is "Arquivo recebido com sucesso. Hash do arquivo
# foi <md5>"; otherwise "Arquivo rejeitado: <reason>". Without e-mail or password, or with another password than the
# one registered for that e-mail (the RT of the seed's FARMACIA_BRASIL; both in any case, as the POS's login dialog
# sends what is typed in capitals), the answer is a SOAP fault.
# Usage: sngpc.py PORT (./pos.sh starts it on 19410; ftpos-trazabilidad.xml names http://localhost:19410/sngpc).
# Calls are logged to stdout.
import sys, io, re, zipfile, base64, hashlib, datetime
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape
from http.server import HTTPServer, BaseHTTPRequestHandler

TEMPURI = '{http://tempuri.org/}'
SNGPC = '{urn:sngpc-schema}'
USUARIOS = {'rt@farmaciabrasil.com.br': 'sngpc1234'}

def arquivo(arq, hash_sent):
    data = base64.b64decode(arq or '')
    md5 = hashlib.md5(data).hexdigest().lstrip('0')
    if md5 != (hash_sent or '').lstrip('0'):
        return 'Arquivo rejeitado: o hash %s nao confere com o arquivo' % hash_sent
    try:
        with zipfile.ZipFile(io.BytesIO(data)) as z:
            names = z.namelist()
            xml = z.read(names[0])
    except Exception as e:
        return 'Arquivo rejeitado: nao e um ZIP (%s)' % e
    try:
        root = ET.fromstring(xml)
    except ET.ParseError as e:
        return 'Arquivo rejeitado: XML invalido (%s)' % e
    if root.tag != SNGPC + 'mensagemSNGPC':
        return 'Arquivo rejeitado: elemento %s nao e mensagemSNGPC' % root.tag
    cab = root.find(SNGPC + 'cabecalho')
    get = lambda n: (cab.findtext(SNGPC + n) or '') if cab is not None else ''
    if not re.fullmatch(r'\d{14}', get('cnpjEmissor')):
        return 'Arquivo rejeitado: CNPJ do emissor invalido (%s)' % get('cnpjEmissor')
    if not re.fullmatch(r'\d{11}', get('cpfTransmissor')):
        return 'Arquivo rejeitado: CPF do transmissor invalido (%s)' % get('cpfTransmissor')
    if get('dataInicio')[:10] > get('dataFim')[:10]:
        return 'Arquivo rejeitado: data de inicio posterior a data fim'
    corpo = root.find(SNGPC + 'corpo')
    itens = len(corpo.findall('.//' + SNGPC + 'medicamentoVenda')) + len(corpo.findall('.//' + SNGPC + 'medicamentoEntrada')) \
        if corpo is not None else 0
    return 'Arquivo recebido com sucesso (%s, %d medicamentos). Hash do arquivo foi %s' % (names[0], itens, hash_sent)

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        op = ET.fromstring(body).find('.//' + TEMPURI + 'EnviaArquivoSNGPC')
        if op is None:
            return self.answer(self.fault('operacao desconhecida'), 500)
        arg = lambda n: op.findtext(TEMPURI + n)
        if not arg('email') or not arg('senha'):
            result = None
            xml = self.fault('Usuario ou senha nao informados')
        elif USUARIOS.get(arg('email').lower()) != arg('senha').lower():
            result = None
            xml = self.fault('Usuario ou senha invalidos')
        else:
            result = arquivo(arg('arq'), arg('hashIdentificacao'))
            xml = ('<EnviaArquivoSNGPCResponse xmlns="http://tempuri.org/"><EnviaArquivoSNGPCResult>%s'
                   '</EnviaArquivoSNGPCResult></EnviaArquivoSNGPCResponse>') % escape(result)
        print(datetime.datetime.now().strftime('%H:%M:%S'), 'EnviaArquivoSNGPC', arg('email'), arg('hashIdentificacao'),
              '->', result, flush=True)
        self.answer(xml, 200 if result else 500)

    def fault(self, text):
        return '<soap:Fault><faultcode>soap:Client</faultcode><faultstring>%s</faultstring></soap:Fault>' % escape(text)

    def answer(self, inner, status):
        out = ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">'
               '<soap:Body>%s</soap:Body></soap:Envelope>' % inner).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'text/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, *a):
        pass

HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
