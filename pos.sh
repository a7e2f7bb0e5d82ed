#!/bin/bash
# Runs the POS the way its users run it: the Eclipse host that `mvn package` assembles in target/pos, against
# a PostgreSQL 15 of its own (data folder target/pgdata, port 54329) that holds the database ftpos, with the
# -Dkey that the program's own Application.getCryptedKey makes. Without a display it runs under Xvfb.
#   ./pos.sh [ARGS]   builds if target/pos is missing, starts the database (made once from the schema and
#                     seed), then the POS; ARGS go to the POS: -Dname=value to its Java VM (e.g.
#                     -DshowSQL), the rest to Eclipse (e.g. -consoleLog is already given)
#   ./pos.sh db       starts the database only (what the tests need)
#   ./pos.sh stop     stops the database
#   ./pos.sh spool [ARGS]  the print spool service instead of the POS (see the end)
# Settings: PGPORT, PGDATA, PGBIN (PostgreSQL's programs), PGADDR (the address the POS connects to, by
# default this machine's own), NODO (the node the key names).
set -e
cd "$(dirname "$0")"
ROOT=$(pwd)
POS=$ROOT/target/pos
PGBIN=${PGBIN:-/usr/lib/postgresql/15/bin}
PGDATA=${PGDATA:-$ROOT/target/pgdata}
DB=ftpos
NODO=${NODO:-CASA_CENTRAL}
SQL="005_brinovik/src/main/resources/db/schema.sql 005_brinovik/src/main/resources/db/seed.sql"
PGHOST=localhost PGPORT=${PGPORT:-54329} PGUSER=postgres
export PGHOST PGPORT PGUSER
# The login registers the machine on its sale point by the network card whose address PostgreSQL sees
# the POS connect from (inet_client_addr()). So, as a till reaches its server, the POS connects to this
# machine's own network address (its first IPv4 address; PGADDR sets another), on which PostgreSQL
# listens too and lets in connections from this machine only; over localhost it would need
# -DallowFrom=ANY.
PGADDR=${PGADDR:-$(hostname -I 2>/dev/null | tr ' ' '\n' | grep -m1 -E '^[0-9]+(\.[0-9]+){3}$' || true)}

# PostgreSQL does not run as root: then its programs run as the user postgres, and the data folder is in
# that user's home when the checkout is out of its reach
pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
if [ "$(id -u)" = 0 ] && ! runuser -u postgres -- test -x "$ROOT/target" 2>/dev/null; then
  mkdir -p "$ROOT/target"
  runuser -u postgres -- test -x "$ROOT/target" 2>/dev/null || PGDATA=~postgres/ftpos-$PGPORT
fi

db() {
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"
    if [ "$(id -u)" = 0 ]; then chown postgres "$PGDATA"; fi
    pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --locale=C.UTF-8 >/dev/null
  fi
  # this machine's own addresses are let in, as localhost is; a server started without them starts again
  if ! grep -q "^host all all samehost trust" "$PGDATA/pg_hba.conf"; then
    echo "host all all samehost trust" | pg tee -a "$PGDATA/pg_hba.conf" >/dev/null
    pg "$PGBIN/pg_ctl" -D "$PGDATA" reload >/dev/null 2>&1 || true
  fi
  local how=start
  if pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    how=; [ -z "$PGADDR" ] || "$PGBIN/pg_isready" -q -h "$PGADDR" -p "$PGPORT" || how=restart
  fi
  [ -z "$how" ] ||
    pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/server.log" -w -o "-p $PGPORT -k $PGDATA -c listen_addresses=localhost${PGADDR:+,$PGADDR}" $how >/dev/null
  if [ -z "$(psql -d postgres -tAc "select 1 from pg_database where datname = '$DB'")" ]; then
    # made under another name and renamed when complete, so a failed load is made again next time
    dropdb --if-exists "${DB}_load" 2>/dev/null
    createdb "${DB}_load"
    for f in $SQL; do psql -q -v ON_ERROR_STOP=1 -d "${DB}_load" -f "$f"; done
    psql -q -d postgres -c "ALTER DATABASE ${DB}_load RENAME TO $DB"
    echo "database $DB made on port $PGPORT"
  fi
}

# the -Dkey value: driver|url, user, password and node, joined and encrypted by Application.getCryptedKey
key() {
  cat > "$ROOT/target/MakeKey.java" <<'EOF'
public class MakeKey {
	public static void main(String[] a) throws Exception {
		java.lang.reflect.Method m = Class.forName("com.brinovik.ftpos.frontend.Application")
				.getDeclaredMethod("getCryptedKey", String.class, String.class, String.class, String.class);
		m.setAccessible(true);
		System.out.println(m.invoke(null, a[0], a[1], a[2], a[3]));
	}
}
EOF
  C=$POS/plugins/com.brinovik.ftpos.commons
  java -cp "$C:$C/lib/*:$POS/plugins/*" "$ROOT/target/MakeKey.java" \
    "org.postgresql.Driver|jdbc:postgresql://${PGADDR:-localhost}:$PGPORT/$DB" postgres "" "$NODO"
}

case "$1" in
  db) db; exit ;;
  stop) pg "$PGBIN/pg_ctl" -D "$PGDATA" -w stop; exit ;;
esac
if [ -z "$DISPLAY" ]; then exec xvfb-run -a -s "-screen 0 1280x1024x24" "$0" "$@"; fi
[ -d "$POS" ] || mvn -B -q -DskipTests package
db
# the stand-ins of the remote services and devices are each started unless something answers on its port
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
# ---- the stand-ins of the payment services (stubs/standin)
standin() { answers $2 || (java -cp "$ROOT/target/classes" "standin.$1" $2 > "$ROOT/target/$1.log" 2>&1 &); }
standin PagosServer 18241
# ---- the Hasar second-generation fiscal printer's stand-in, which the seed's device 29001 names
answers "${HASAR2G_PORT:-19290}" || python3 "$ROOT/stubs/hasar2g-printer.py" >> "${HASAR2GLOG:-/tmp/ftpos-hasar2g.log}" 2>&1 &
VM=() ARGS=()
for a in "$@"; do if [[ $a == -D* ]]; then VM+=("$a"); else ARGS+=("$a"); fi; done
# the native library of the Epson second-generation fiscal printers: the stand-in
# stubs/epson-fiscal-interface.c, which their drivers load through JNA from target/ecf-lib
mkdir -p "$ROOT/target/ecf-lib"
E=$ROOT/target/ecf-lib/libEpsonFiscalInterface.so
[ "$E" -nt "$ROOT/stubs/epson-fiscal-interface.c" ] || gcc -shared -fPIC -o "$E" "$ROOT/stubs/epson-fiscal-interface.c"
VM=(-Djna.library.path="$ROOT/target/ecf-lib" "${VM[@]}")

# ---- the print spool service: the spool application and product against the same database, the
# framework kept up after its start returns, as the service user 901 of PUESTO 1 printing the jobs of device
# 901 (ARCHIVO, files in /tmp/ftpos-impresiones); -Dcom.brinovik.ftpos.spool.dispositivo=902 picks the device
# without printer. Its own configuration and workspace, so that it runs beside the POS.
if [ "${ARGS[0]}" = spool ]; then
  mkdir -p "$ROOT/target/spool/configuration" /tmp/ftpos-impresiones
  # its bundle started, so that its Activator holds the bundle's context (JobPrint reads its version)
  sed -E 's#(reference:file:com\.brinovik\.ftpos\.service\.spool)(,|$)#\1@4:start\2#' \
    "$POS/configuration/config.ini" > "$ROOT/target/spool/configuration/config.ini"
  exec java -Dkey="$(key)" -Dcom.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize=true -Dosgi.noShutdown=true \
    -Dcom.brinovik.ftpos.spool.service=true -Dcom.brinovik.ftpos.spool.username=901 \
    -Dcom.brinovik.ftpos.spool.dispositivo=901 -DcodigoPuesto=1 "${VM[@]}" \
    -jar "$POS/plugins/org.eclipse.equinox.launcher.jar" --launcher.library "$(ls "$POS"/launcher/eclipse_*.so)" \
    -application com.brinovik.ftpos.service.spool.application -product com.brinovik.ftpos.service.spool.product \
    -configuration "$ROOT/target/spool/configuration" -data "$ROOT/target/spool/workspace" -clean -consoleLog \
    -nl es_AR "${ARGS[@]:1}"
fi
# the stand-ins of the picking robots: the Mach4, where the seed's robot ente validador points, and the Rowa
answers "${MACH4_PORT:-14004}" || python3 "$ROOT/stubs/mach4-robot.py" >> "${MACH4LOG:-/tmp/ftpos-mach4.log}" 2>&1 &
answers "${ROWA_PORT:-14005}" || python3 "$ROOT/stubs/rowa-robot.py" >> "${ROWALOG:-/tmp/ftpos-rowa.log}" 2>&1 &
# the LaPos card terminal's stand-in, on its exchange folders (the setting LAPOS_DIRECTORY), once per machine
mkdir -p /tmp/ftpos-lapos
(flock -n 9 && exec python3 "$ROOT/stubs/lapos-terminal.py" /tmp/ftpos-lapos >> /tmp/ftpos-lapos.log 2>&1) 9> /tmp/ftpos-lapos/.lock &
# the SiTEF client's stand-in, on the exchange folders C:\Client\Req and Resp of the POS's working
# folder, once per checkout (log target/sitef-client.log)
(flock -n 9 && exec python3 "$ROOT/stubs/sitef-client.py" "$ROOT" >> "$ROOT/target/sitef-client.log" 2>&1) 9> "$ROOT/target/sitef-client.lock" &
# DROGUERIA DEL SUD's order transmission stand-in, on its exchange folders, once per machine
mkdir -p /tmp/ftpos-delsud
(flock -n 9 && exec python3 "$ROOT/stubs/drogueria-delsud.py" /tmp/ftpos-delsud >> /tmp/ftpos-delsud.log 2>&1) 9> /tmp/ftpos-delsud/.lock &
# the ADESFA validator's stand-in of the health insurer IOSFA, on its exchange folders, once per machine
mkdir -p /tmp/ftpos-adesfa
(flock -n 9 && exec python3 "$ROOT/stubs/validador-adesfa.py" /tmp/ftpos-adesfa >> /tmp/ftpos-adesfa.log 2>&1) 9> /tmp/ftpos-adesfa/.lock &
# the same stand-in in its nexus mode, the loyalty program Nexus Fidelynet, on its own exchange folders
mkdir -p /tmp/ftpos-nexus
(flock -n 9 && exec python3 "$ROOT/stubs/validador-adesfa.py" /tmp/ftpos-nexus nexus >> /tmp/ftpos-nexus.log 2>&1) 9> /tmp/ftpos-nexus/.lock &
# the ISSN's validator software stand-in, on its exchange folders, once per machine
mkdir -p /tmp/ftpos-issn
(flock -n 9 && exec python3 "$ROOT/stubs/validador-issn.py" /tmp/ftpos-issn >> /tmp/ftpos-issn.log 2>&1) 9> /tmp/ftpos-issn/.lock &
# the OSEP's validator software stand-in, on its exchange folders, once per machine
mkdir -p /tmp/ftpos-osep
(flock -n 9 && exec python3 "$ROOT/stubs/validador-osep.py" /tmp/ftpos-osep >> /tmp/ftpos-osep.log 2>&1) 9> /tmp/ftpos-osep/.lock &
# the folders of the inventory files the stock perspective imports and of the IRSA sales file
mkdir -p /tmp/ftpos-inventario/ida /tmp/ftpos-inventario/bkp /tmp/ftpos-inventario/rta /tmp/ftpos-irsa/ida /tmp/ftpos-irsa/bkp
# ---- the stand-ins of the remote services the POS calls: stubs/servicios/<name>.py <port> (their
# logs in target/servicios; arba on the address of 027_tecso's arba_service.properties); the seed's
# settings point the clients at them
mkdir -p "$ROOT/target/servicios"
for s in anmat:18027 tcode:18029 central:18030 monroe:19250 delsud:19251 tarjeta:18244 siempre:18246 turnos:${TURNOS_PORT:-19222} arba:8080 sngpc:19410 traditum:19260 manes:19467; do
  answers "${s#*:}" || nohup python3 "$ROOT/stubs/servicios/${s%%:*}.py" "${s#*:}" >> "$ROOT/target/servicios/${s%%:*}.log" 2>&1 &
done
# ---- Droguería Del Sud's SFTP server (stubs/sftpdds): MINA SSHD's SFTP server on /tmp/ftpos-sftpdds, port
# 18022 (URL_FTP_DDS); the POS's task that exchanges files with it runs when started with -DenabledFTPDDS
M=${M2REPO:-$HOME/.m2/repository}/org; D=; for j in apache/sshd/sshd-{core,common,sftp}/2.20.1 slf4j/slf4j-api/2.0.17; do D=$D:$M/$j/*; done
answers 18022 || (java -cp "${D#:}" "$ROOT/stubs/sftpdds/SftpDdsServer.java" 18022 /tmp/ftpos-sftpdds >> /tmp/ftpos-sftpdds.log 2>&1 &)
# ---- the stand-in of the central server (stubs/standin/ServidorCentralStandIn)
C=$POS/plugins/com.brinovik.ftpos.commons
answers 18023 || (java -cp "$C:$C/lib/*" standin.ServidorCentralStandIn 18023 > /tmp/ftpos-central.log 2>&1 &)
# ---- the SMTP server of EmailService: Debian's aiosmtpd on port 2525 (006_brinovik's smtp.properties),
# keeping each message it receives as a file of the Maildir /tmp/ftpos-mail (new/)
answers 2525 || (exec /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:2525 -c aiosmtpd.handlers.Mailbox /tmp/ftpos-mail \
  >> /tmp/ftpos-smtp.log 2>&1 &)
# ---- the maps service's stand-in: stubs/mapas/mapa.js, which MapView's map page loads
answers 18068 || (cd "$ROOT/stubs/mapas" && exec python3 -m http.server 18068 --bind 127.0.0.1 >/dev/null 2>&1 &)
# ---- the pages of this machine: stubs/www served on port 8089, the allowed sites of the WWW perspective
answers 8089 || (cd "$ROOT/stubs/www" && exec python3 -m http.server 8089 --bind 127.0.0.1 >/dev/null 2>&1 &)
# the web service clients: CXF installs its HTTP authenticator in java.net.Authenticator by reflection, and
# the SAAJ that signs their SOAP messages (WS-Security) extends the JDK's internal Xerces DOM
X=java.xml/com.sun.org.apache.xerces.internal
# the native libraries of the ECF makers: empty stand-ins (stubs/ecf-native.c) that ECFController loads
mkdir -p "$ROOT/target/ecf-lib"
for l in lebin_x64 LeituraMFDBin_x64 DarumaFrameWork libbemafiscal; do
  [ -f "$ROOT/target/ecf-lib/lib$l.so" ] || gcc -shared -o "$ROOT/target/ecf-lib/lib$l.so" "$ROOT/stubs/ecf-native.c"
done
VM=(-Djava.library.path="$ROOT/target/ecf-lib" "${VM[@]}")
# the update site that the POS checks at its start: the p2 repository in the folder stubs/p2 (the
# setting site.p2 of the product's ini; -Dsite.p2=... names another)
VM=(-Dsite.p2="file:$ROOT/stubs/p2/" "${VM[@]}")
# the CliSiTef library's stand-in (stubs/clisitef.c), where FacturaElectronicaController loads it from
L=$POS/plugins/com.brinovik.ftpos.commons/resources/native/linux64
[ -f "$L/libclisitef.so" ] || { mkdir -p "$L" && gcc -shared -fPIC -o "$L/libclisitef.so" "$ROOT/stubs/clisitef.c"; }
# a change of user restarts the workbench (exit code 23): the POS starts again, as the native launcher does
while java -Dkey="$(key)" -Dcom.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize=true --add-opens java.base/java.net=ALL-UNNAMED \
  --add-exports $X.dom=ALL-UNNAMED --add-exports $X.jaxp=ALL-UNNAMED --add-exports $X.util=ALL-UNNAMED "${VM[@]}" \
  -jar "$POS/plugins/org.eclipse.equinox.launcher.jar" --launcher.library "$(ls "$POS"/launcher/eclipse_*.so)" \
  -showsplash -configuration "$POS/configuration" -data "$ROOT/target/workspace" -clean -consoleLog -nl es_AR "${ARGS[@]}"
  [ $? = 23 ]; do :; done
