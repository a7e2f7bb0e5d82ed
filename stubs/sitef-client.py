#!/usr/bin/env python3
"""A plain stand-in for the SiTEF client software, the card terminal's program, a device.

The POS (GerenciadorArquivoSiTEF) writes each request as IntPos.001 into the folder C:\\Client\\Req of its working
folder (on this system a folder of that name) and waits for the status IntPos.Sts and, for a card payment or an
administrative function, the response IntPos.001 in C:\\Client\\Resp; their lines are "NNN-NNN = value". This
stand-in makes both folders, logs each request it finds and answers it as a client in good order: ATV (is the
client up), CNF and NCN (confirm or undo a transaction) get their status; CRT (card payment) is authorized with the
next NSU and a receipt of the amount and COO asked for, save that the card it reads has R$ 5.000,00 available, so
a payment over that is declined (code 5, SALDO INSUFICIENTE); ADM (the administrative menu) reprints the last
authorized receipt (REIMPRESSAO), or is refused when there is none. Usage: sitef-client.py [folder] (default .).
"""
import os
import sys
import time

folder = sys.argv[1] if len(sys.argv) > 1 else "."
req_dir, resp_dir = os.path.join(folder, "C:\\Client\\Req"), os.path.join(folder, "C:\\Client\\Resp")
for d in (req_dir, resp_dir):
    os.makedirs(d, exist_ok=True)
request = os.path.join(req_dir, "IntPos.001")


def read(path):
    fields = {}
    with open(path, encoding="latin-1") as f:
        for line in f:
            if "=" in line and "-" in line.split("=", 1)[0]:
                key, value = line.split("=", 1)
                fields[key.strip()] = value.strip()
    return fields


def write(name, fields):
    tmp = os.path.join(resp_dir, "." + name + ".part")
    with open(tmp, "w", encoding="latin-1") as f:
        f.write("".join("%s = %s\r\n" % kv for kv in fields))
    os.rename(tmp, os.path.join(resp_dir, name))


def amount(text):
    text = text.strip()
    return float(text.replace(".", "").replace(",", ".") if "," in text else text or "0")


def real(value):
    return ("%.2f" % value).replace(".", ",")


nsu, last = 0, None
print("SiTEF client stand-in on", os.path.abspath(folder), flush=True)
while True:
    if not os.path.exists(request):
        time.sleep(0.2)
        continue
    time.sleep(0.1)
    req = read(request)
    os.remove(request)
    op, ident = req.get("000-000", ""), req.get("001-000", "")
    write("IntPos.Sts", [("000-000", op), ("001-000", ident), ("999-999", "0")])
    answer = None
    if op == "CRT":
        value, coo = amount(req.get("003-000", "0")), req.get("002-000", "")
        now = time.localtime()
        answer = [("000-000", "CRT"), ("001-000", ident), ("002-000", coo), ("003-000", real(value))]
        if value > 5000:
            answer += [("009-000", "5"), ("030-000", "SALDO INSUFICIENTE - TRANSACAO NEGADA")]
        else:
            nsu += 1
            receipt = ["COMPROVANTE TEF - VIA LOJA", "NSU %06d COO %s" % (nsu, coo), "VALOR R$ %s" % real(value),
                       "COMPROVANTE TEF - VIA CLIENTE", "NSU %06d COO %s" % (nsu, coo), "VALOR R$ %s" % real(value)]
            answer += [("009-000", "0"), ("010-000", "REDE STAND-IN"), ("011-000", "10"), ("012-000", str(nsu)),
                       ("022-000", time.strftime("%d%m%Y", now)), ("023-000", time.strftime("%H%M%S", now)),
                       ("027-000", "%d%06d" % (int(time.strftime("%d%m%y", now)), nsu)), ("028-000", str(len(receipt))),
                       ("028-001", "3")] + [("029-%03d" % (i + 1), l) for i, l in enumerate(receipt)]
            answer.append(("030-000", "TRANSACAO APROVADA NSU %06d" % nsu))
            last = answer
    elif op == "ADM":
        if last is None:
            answer = [("000-000", "ADM"), ("001-000", ident), ("009-000", "1"),
                      ("030-000", "NAO HA COMPROVANTE PARA REIMPRIMIR")]
        else:
            keep = [kv for kv in last if kv[0][:3] in ("003", "010", "011", "012", "028", "029")]
            answer = [("000-000", "ADM"), ("001-000", ident), ("009-000", "0")] + keep + \
                     [("030-000", "REIMPRESSAO DO ULTIMO COMPROVANTE NSU %s" % dict(last)["012-000"])]
    if answer is not None:
        answer.append(("999-999", "0"))
        write("IntPos.001", answer)
    print(time.strftime("%H:%M:%S"), req, "->", answer or "status", flush=True)
