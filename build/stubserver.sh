#!/usr/bin/env bash
# Stand-in for the app's unreachable server: makes its TLS key store, a trust store and a hosts file.
#
# In target/ (or $STUBSERVER_TARGET):
#   stubserver.jks  self-signed RSA key (SAN api./www./svc.service.example and the seed's page hosts), password changeit
#   stubtrust.jks   trust store holding just that certificate, password changeit
#   stubserver.crt  the certificate in PEM form (for curl --cacert)
#   hosts           the three host names and the seed's page hosts mapped to $STUBSERVER_IP (default 127.0.0.1)
# Files that already exist are kept (the trust store is remade only with a new key), so a
# second run only checks the hosts file. Use the outputs with:
#   -Djdk.net.hosts.file=target/hosts -Djavax.net.ssl.trustStore=target/stubtrust.jks
#   -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
cd "$(dirname "$0")/.."
T="${STUBSERVER_TARGET:-target}"
IP="${STUBSERVER_IP:-127.0.0.1}"
PW=changeit
KS="$T/stubserver.jks"
TS="$T/stubtrust.jks"
CRT="$T/stubserver.crt"
mkdir -p "$T"
# The catalogue's page hosts (*.pages.service.example in the seed), served as web pages by the same server.
PAGE_HOSTS=$(grep -o '[a-z0-9.-]*\.pages\.service\.example' stubs/server/stubserver/seed.json | sort -u)

if [ ! -s "$KS" ]; then
  rm -f "$TS" "$CRT"
  keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.service.example, OU=stub server, O=stub, C=US" \
    -ext "SAN=dns:api.service.example,dns:www.service.example,dns:svc.service.example$(printf ',dns:%s' $PAGE_HOSTS)" \
    -storetype PKCS12 -keystore "$KS.tmp" -storepass "$PW" -keypass "$PW" -noprompt >/dev/null 2>&1
  mv "$KS.tmp" "$KS"
fi
if [ ! -s "$CRT" ]; then
  keytool -exportcert -rfc -alias stubserver -keystore "$KS" -storepass "$PW" -file "$CRT.tmp" >/dev/null 2>&1
  mv "$CRT.tmp" "$CRT"
fi
if [ ! -s "$TS" ]; then
  rm -f "$TS.tmp"
  keytool -importcert -noprompt -alias stubserver -file "$CRT" -storetype PKCS12 \
    -keystore "$TS.tmp" -storepass "$PW" >/dev/null 2>&1
  mv "$TS.tmp" "$TS"
fi

hosts="$IP api.service.example
$IP www.service.example
$IP svc.service.example"
for h in $PAGE_HOSTS; do
  hosts="$hosts
$IP $h"
done
if [ ! -f "$T/hosts" ] || [ "$(cat "$T/hosts")" != "$hosts" ]; then
  printf '%s\n' "$hosts" > "$T/hosts.tmp"
  mv "$T/hosts.tmp" "$T/hosts"
fi
