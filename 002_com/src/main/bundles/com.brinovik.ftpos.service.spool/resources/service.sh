#!/bin/bash
# The device services of the spool administration (022_spool InstalacionController through
# ServiceUtil.externalExecute), run in the program's folder (target/pos, where ServiceUtil copies this
# file from the spool service bundle's resources):
#   service.sh ACTION idDispositivo userService key codigoPuesto
# ACTION is the flag the controller sends: -i install, -t start, -p stop, -r uninstall, -d installed?,
# -q running?. A device's service is the file services/<id>; its running spool (../../pos.sh spool for
# that device, with the key given) keeps its pid in services/<id>.pid and its output in services/<id>.log.
cd "$(dirname "$0")"
ID=$2 KEY=$4
S=services/$ID
mkdir -p services
running() { [ -f "$S.pid" ] && kill -0 "$(cat "$S.pid")" 2>/dev/null; }
case "$1" in
  -i|install) echo "user $3 puesto $5" > "$S"; echo "service $ID: installed in $PWD/$S" ;;
  -r|uninstall) rm -f "$S"; echo "service $ID: uninstalled" ;;
  -t|start)
    if running; then echo "service $ID: spool is running already (pid $(cat "$S.pid"))"
    else
      nohup ../../pos.sh spool -Dcom.brinovik.ftpos.spool.dispositivo="$ID" -Dkey="$KEY" > "$S.log" 2>&1 < /dev/null &
      echo $! > "$S.pid"; echo "service $ID: spool started (pid $!, log $PWD/$S.log)"
    fi ;;
  -p|stop)
    if running; then kill "$(cat "$S.pid")"; echo "service $ID: spool stopped (pid $(cat "$S.pid"))"
    else echo "service $ID: spool was not running"; fi
    rm -f "$S.pid" ;;
  -d) if [ -f "$S" ]; then echo "service $ID: daemon is already installed"; else echo "service $ID: daemon is not installed"; fi ;;
  -q) if running; then echo "service $ID: spool is running (pid $(cat "$S.pid"))"; else echo "service $ID: spool is stopped"; fi ;;
  *) echo "service $ID: unknown action $1" ;;
esac
