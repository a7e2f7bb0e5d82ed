# The prescriptions part of the API-OS stand-in, which siempre.py serves at the same setting
# URL_API_OS: POST prescriptions/authorize, prescriptions/cancel, prescriptions/search and prescriptions/fetch, as
# the POS's API-OS client (PrescriptionsManager) posts them, answered as the insurer OSPEPRI would from its own
# register. An authorization for its financier code 151 of an affiliate it knows approves each item its plan covers
# (70% of the unit price, per unit approved) and refuses the others; a cancellation of an authorization it gave is
# approved. A search lists the affiliate's electronic prescriptions; a fetch gives one prescription's lines (the
# products prescribed, by barcode). Another financier, an unknown affiliate or prescription, or nothing covered is
# refused in the body (responseCode 08 and its reason), as the service does.
import time

FINANCIADOR = '151'
AFILIADOS = {'2900111101': ('GARCIA', 'ELENA'), '2900111102': ('DIAZ', 'JORGE')}
COBERTURA = {'7790001': 70, '7790002': 70}
PRODUCTOS = {'7790001': 'IBUPROFENO 400 MG X 10 COMP', '7790002': 'PARACETAMOL 500 MG X 20 COMP'}
# the electronic prescriptions of each affiliate: number -> (prescriber, date, [(barcode, quantity)])
RECETAS = {'2900111101': {'ERX-1001': ('12345 PEREZ JUAN', '2026-12-10', [('7790001', 1), ('7790002', 1)]),
                          'ERX-1002': ('67890 LOPEZ ANA', '2026-12-15', [('7790002', 2)])}}
autorizadas = {}


def rechazo(pedido, mensaje, detalle):
    return {'id': pedido.get('id'), 'responseCode': '08', 'responseMessage': mensaje, 'responseDetail': detalle}


def atender(accion, pedido):
    receta = pedido.get('prescription') or {}
    credencial = (receta.get('credential') or {}).get('number') or ''
    financiador = (receta.get('funder') or {}).get('code') or ''
    if accion == 'cancel':
        ref = pedido.get('referenceNumber')
        if ref not in autorizadas:
            return rechazo(pedido, 'REFERENCIA INEXISTENTE', 'La autorizacion %s no existe' % ref)
        autorizadas.pop(ref)
        items = [dict(itemNumber=i.get('itemNumber'), barCode=i.get('barCode'), responseCode='00',
                      responseDetail='ANULADO') for i in receta.get('items') or []]
        return {'id': pedido.get('id'), 'referenceNumber': ref, 'cancellationReferenceNumber': 'C' + ref,
                'responseCode': '00', 'responseMessage': 'CANCELACION APROBADA', 'prescription': {'items': items}}
    if financiador != FINANCIADOR:
        return rechazo(pedido, 'FINANCIADOR INEXISTENTE', "El financiador '%s' no es valido" % financiador)
    if credencial not in AFILIADOS:
        return rechazo(pedido, 'AFILIADO INEXISTENTE', "El afiliado '%s' no esta en el padron" % credencial)
    apellido, nombre = AFILIADOS[credencial]
    beneficiario = {'lastName': apellido, 'name': nombre}
    if accion == 'search':
        recetas = [{'prescriptionNumber': n, 'prescriber': p, 'form': {'date': f, 'id': n, 'type': 'ELECTRONICA'},
                    'prescriptionDetail': {'items': ['%s x %d' % (b, c) for b, c in productos]}}
                   for n, (p, f, productos) in sorted(RECETAS.get(credencial, {}).items())]
        return {'id': pedido.get('id'), 'responseCode': '00', 'responseMessage': 'RECETAS DEL AFILIADO',
                'responseDetail': '%s %s: %d recetas' % (apellido, nombre, len(recetas)),
                'prescriptionRequest': recetas}
    if accion == 'fetch':
        numero = (receta.get('form') or {}).get('id')
        if numero not in RECETAS.get(credencial, {}):
            return rechazo(pedido, 'RECETA INEXISTENTE', 'La receta %s no es del afiliado %s' % (numero, credencial))
        prescriptor, fecha, productos = RECETAS[credencial][numero]
        lineas = [{'lineNumber': str(n), 'genericPresentation': PRODUCTOS[b], 'prescribedQuantity': str(c),
                   'drug': {'code': b, 'description': PRODUCTOS[b]},
                   'items': [{'itemNumber': n, 'barCode': b, 'description': PRODUCTOS[b], 'requestedQuantity': c}]}
                  for n, (b, c) in enumerate(productos, 1)]
        return {'id': pedido.get('id'), 'referenceNumber': numero, 'responseCode': '00', 'responseMessage': 'RECETA',
                'responseDetail': 'Receta %s de %s' % (numero, prescriptor), 'rxReference': lineas,
                'prescription': {'beneficiary': beneficiario, 'items': []}}
    numero = '%06d%s' % (int(time.time()) % 1000000, str(pedido.get('id') or '')[-2:].zfill(2))
    items, cubiertos = [], 0
    for i in receta.get('items') or []:
        barras, precio = i.get('barCode') or '', float(i.get('unitPrice') or 0)
        item = dict(itemNumber=i.get('itemNumber'), barCode=barras, unitPrice=precio,
                    requestedQuantity=i.get('requestedQuantity'))
        if barras not in COBERTURA:
            item.update(responseCode='08', responseDetail='PRODUCTO %s NO CUBIERTO POR EL PLAN' % barras,
                        approvedQuantity=0)
        else:
            cubiertos += 1
            item.update(responseCode='00', responseDetail='APROBADO', approvedQuantity=i.get('requestedQuantity'),
                        coverage=COBERTURA[barras], coverageAmount=round(precio * COBERTURA[barras] / 100, 2),
                        authorizationCode=numero + str(i.get('itemNumber')).zfill(2))
        items.append(item)
    if not cubiertos:
        return rechazo(pedido, 'RECETA RECHAZADA', 'Ningun producto de la receta esta cubierto')
    autorizadas[numero] = credencial
    return {'id': pedido.get('id'), 'referenceNumber': numero, 'responseCode': '00', 'responseMessage': 'APROBADA',
            'responseDetail': '%s %s: %d de %d productos cubiertos' % (apellido, nombre, cubiertos, len(items)),
            'prescription': {'beneficiary': beneficiario, 'items': items}}
