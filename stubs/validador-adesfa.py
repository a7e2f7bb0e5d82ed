#!/usr/bin/env python3
"""A small stand-in for a health insurer's ADESFA validator, which exchanges messages by folders.

The POS (ValidacionRecetasTySManager) writes each ADESFA message (MensajeADESFA XML) as <seq>.xml into <folder>/ida
and waits for the answer of the same name in <folder>/rta. This stand-in answers as the insurer IOSFA would, from its
own register: an authorization (CodAccion 290020) for the insurer (its financier code 150) of an affiliate it knows
approves each item of its coverage table (the percentage of the unit price, per unit approved) and rejects the
others; another financier, an affiliate it does not know, or a prescription none of whose items it covers, is
rejected as a whole. A cancellation (CodAccion 20010) of an authorization it gave is approved; of a reference it
never gave, rejected. Usage: validador-adesfa.py [folder] (default /tmp/ftpos-adesfa) [nexus].
In the nexus mode it answers as the loyalty program Nexus Fidelynet instead: a sale's bono (its Numero,
the customer's card) earns a point per 10 pesos of what the customer pays (MedioPago/MontoTrx), which it adds to the
card's accumulated points (kept while it runs) and answers as the bono's PuntosCliente and PuntosAccCliente; a bono
without a number is rejected; a cancellation takes the points back.
"""
import os
import sys
import time
import xml.etree.ElementTree as ET

folder = sys.argv[1] if len(sys.argv) > 1 else "/tmp/ftpos-adesfa"
nexus = sys.argv[2:] == ["nexus"]
puntos_acumulados = {}  # nexus: card number -> points
ida, rta = os.path.join(folder, "ida"), os.path.join(folder, "rta")
for d in ("ida", "rta", "bkp"):
    os.makedirs(os.path.join(folder, d), exist_ok=True)

# the insurer's code as financier, the register of affiliates (credential number: surname, name) and what the plan
# covers (barcode: percentage)
FINANCIADOR = "150"
AFILIADOS = {"1500123401": ("MARTINEZ", "LAURA"), "1500123402": ("SOSA", "PEDRO")}
COBERTURA = {"7790001": 50, "7790002": 50}
autorizadas = {}


def text(node, path):
    found = node.find(path)
    return (found.text or "").strip() if found is not None else ""


def add(parent, tag, value=None):
    child = ET.SubElement(parent, tag)
    if value is not None:
        child.text = str(value)
    return child


def answer(req):
    enc = req.find("EncabezadoMensaje")
    accion, id_msj = text(enc, "CodAccion"), text(enc, "IdMsj")
    res = ET.Element("MensajeADESFA", version=req.get("version", "3.0"))
    renc = add(res, "EncabezadoMensaje")
    add(renc, "TipoMsj", "210")
    add(renc, "CodAccion", accion)
    add(renc, "IdMsj", id_msj)
    inicio = add(renc, "InicioTrx")
    add(inicio, "Fecha", time.strftime("%Y%m%d"))
    add(inicio, "Hora", time.strftime("%H%M%S"))
    respuesta = add(renc, "Rta")
    items = req.findall("DetalleReceta/Item")
    rdet = add(res, "DetalleReceta")
    numero = "%06d%s" % (int(time.time()) % 1000000, id_msj[-2:].zfill(2))
    if accion == "20010":
        ref = text(enc, "NroReferencia")
        if ref not in autorizadas:
            return rechazo(res, respuesta, "REFERENCIA INEXISTENTE", "La autorizacion %s no existe" % ref)
        anterior = autorizadas.pop(ref)
        if nexus:
            puntos_acumulados[anterior[0]] -= anterior[1]
        add(renc, "NroReferencia", ref)
        add(renc, "NroReferenciaCancel", "C" + numero)
        for it in items:
            ritem = add(rdet, "Item")
            for tag in ("NroItem", "CodBarras", "CodTroquel", "Alfabeta", "CodAutOri"):
                add(ritem, tag, text(it, tag))
            add(ritem, "CodRta", "00")
            add(ritem, "MensajeRta", "ANULADO")
        add(respuesta, "CodRtaGeneral", "00")
        add(respuesta, "Descripcion", "CANCELACION APROBADA")
        return res
    if nexus:
        return suma_puntos(req, res, renc, respuesta, rdet, items, numero)
    financiador = text(req, "EncabezadoReceta/Financiador/Codigo")
    if financiador != FINANCIADOR:
        return rechazo(res, respuesta, "FINANCIADOR INEXISTENTE", "El financiador '%s' no es valido" % financiador)
    afiliado = text(req, "EncabezadoReceta/Credencial/Numero")
    if afiliado not in AFILIADOS:
        return rechazo(res, respuesta, "AFILIADO INEXISTENTE", "El afiliado '%s' no esta en el padron" % afiliado)
    apellido, nombre = AFILIADOS[afiliado]
    rrec = add(res, "EncabezadoReceta")
    benef = add(rrec, "Beneficiario")
    add(benef, "Apellido", apellido)
    add(benef, "Nombre", nombre)
    cubiertos = 0
    for it in items:
        ritem = add(rdet, "Item")
        barras = text(it, "CodBarras")
        for tag in ("NroItem", "CodBarras", "CodTroquel", "Alfabeta", "ImporteUnitario", "CantidadSolicitada"):
            add(ritem, tag, text(it, tag))
        porcentaje = COBERTURA.get(barras)
        if porcentaje is None:
            add(ritem, "CodRta", "08")
            add(ritem, "MensajeRta", "PRODUCTO %s NO CUBIERTO POR EL PLAN" % barras)
            add(ritem, "CantidadAprobada", "0")
            continue
        cubiertos += 1
        unitario = float(text(it, "ImporteUnitario") or 0)
        add(ritem, "CodRta", "00")
        add(ritem, "MensajeRta", "APROBADO")
        add(ritem, "CodAutorizacion", numero + text(it, "NroItem").zfill(2))
        add(ritem, "CantidadAprobada", text(it, "CantidadSolicitada"))
        add(ritem, "PorcentajeCobertura", "%.2f" % porcentaje)
        add(ritem, "ImporteCobertura", "%.2f" % round(unitario * porcentaje / 100, 2))
    if not cubiertos:
        return rechazo(res, respuesta, "RECETA RECHAZADA", "Ningun producto de la receta esta cubierto")
    autorizadas[numero] = afiliado
    add(renc, "NroReferencia", numero)
    add(respuesta, "CodRtaGeneral", "00")
    add(respuesta, "Descripcion", "APROBADA")
    add(respuesta, "Mensaje", "%s %s: %d de %d productos cubiertos" % (apellido, nombre, cubiertos, len(items)))
    return res


def suma_puntos(req, res, renc, respuesta, rdet, items, numero):
    tarjeta = text(req, "EncabezadoReceta/Bonos/Bono/Numero")
    if not tarjeta:
        return rechazo(res, respuesta, "BONO INEXISTENTE", "La venta no trae el numero de la tarjeta")
    ganados = int(float(text(req, "EncabezadoReceta/MedioPago/MontoTrx") or 0) // 10)
    puntos_acumulados[tarjeta] = puntos_acumulados.get(tarjeta, 0) + ganados
    autorizadas[numero] = (tarjeta, ganados)
    bono = add(add(add(res, "EncabezadoReceta"), "Bonos"), "Bono")
    add(bono, "Numero", tarjeta)
    add(bono, "PuntosCliente", ganados)
    add(bono, "PuntosAccCliente", puntos_acumulados[tarjeta])
    for it in items:
        ritem = add(rdet, "Item")
        for tag in ("NroItem", "CodBarras", "CodTroquel", "Alfabeta"):
            add(ritem, tag, text(it, tag))
        add(ritem, "CodRta", "00")
        add(ritem, "MensajeRta", "APROBADO")
    add(renc, "NroReferencia", numero)
    add(respuesta, "CodRtaGeneral", "00")
    add(respuesta, "Descripcion", "APROBADA")
    add(respuesta, "Mensaje", "Tarjeta %s: suma %d puntos, acumula %d" % (tarjeta, ganados, puntos_acumulados[tarjeta]))
    return res


def rechazo(res, respuesta, descripcion, mensaje):
    add(respuesta, "CodRtaGeneral", "08")
    add(respuesta, "Descripcion", descripcion)
    add(respuesta, "Mensaje", mensaje)
    return res


print("ADESFA validator stand-in", "(nexus)" if nexus else "", "on", folder, flush=True)
while True:
    for name in sorted(os.listdir(ida)):
        path = os.path.join(ida, name)
        if not name.lower().endswith(".xml"):
            continue
        try:
            req = ET.parse(path).getroot()
        except ET.ParseError:
            continue  # still being written
        res = answer(req)
        os.remove(path)
        tmp = os.path.join(rta, name + ".tmp")
        ET.ElementTree(res).write(tmp, encoding="ISO-8859-1", xml_declaration=True)
        os.rename(tmp, os.path.join(rta, name))
        print(time.strftime("%H:%M:%S"), name, text(req, "EncabezadoMensaje/CodAccion"),
              text(req, "EncabezadoReceta/Credencial/Numero"), text(req, "EncabezadoReceta/Bonos/Bono/Numero"),
              text(req, "EncabezadoReceta/MedioPago/MontoTrx"), "->", text(res, "EncabezadoMensaje/Rta/CodRtaGeneral"),
              text(res, "EncabezadoMensaje/Rta/Descripcion"), text(res, "EncabezadoMensaje/NroReferencia"), flush=True)
    time.sleep(0.3)
