#!/usr/bin/env python3
"""Stand-in for the Rowa dispensing robot (a device, not the program): a TCP server on ROWA_PORT (default
14005) that takes WWKS 2.0 messages, logs each one, and answers from a stock of its own: a HelloRequest with a
HelloResponse, a StockInfoRequest with a StockInfoResponse holding the asked articles (all, without criteria)
and their quantities. Other messages are only logged. ./pos.sh starts it."""
import os, re, socketserver

STOCK = {"4001": ("AMOXICILINA 500 MG X 16 CAPS", 7), "4002": ("ASPIRINA 100 MG X 30 COMP", 3)}  # article -> name, packs


def attr(xml, name):
    m = re.search(r'\b%s="([^"]*)"' % name, xml)
    return m.group(1) if m else ""


def answer(xml):
    if "<HelloRequest" in xml:
        return ('<WWKS Version="2.0"><HelloResponse Id="%s"><Subscriber Id="100" Type="StorageSystem" '
                'Manufacturer="Rowa stand-in" ProductInfo="Vmax" VersionInfo="1"/></HelloResponse></WWKS>'
                % attr(xml, "Id"))
    if "<StockInfoRequest" in xml:
        asked = re.findall(r'<Criteria[^>]*\bArticleId="([^"]*)"', xml) or sorted(STOCK)
        articles = "".join('<Article Id="%s" Name="%s" Quantity="%d"/>' % (a, STOCK[a][0], STOCK[a][1])
                           for a in asked if a in STOCK)
        return ('<WWKS Version="2.0"><StockInfoResponse Id="%s" Source="%s" Destination="%s">%s</StockInfoResponse></WWKS>'
                % (attr(xml, "Id"), attr(xml, "Destination"), attr(xml, "Source"), articles))
    return None


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        buf = ""
        while True:
            data = self.request.recv(4096)
            if not data:
                return
            buf += data.decode("utf-8")
            while "</WWKS>" in buf and "<WWKS" in buf:
                start = buf.index("<WWKS")
                end = buf.index("</WWKS>") + len("</WWKS>")
                xml, buf = buf[start:end], buf[end:]
                print("<- " + xml, flush=True)
                reply = answer(xml)
                if reply:
                    print("-> " + reply, flush=True)
                    self.request.sendall(reply.encode("utf-8"))


if __name__ == "__main__":
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    port = int(os.environ.get("ROWA_PORT", "14005"))
    print("Rowa stand-in on port %d, stock %s" % (port, STOCK), flush=True)
    socketserver.ThreadingTCPServer(("", port), Handler).serve_forever()
