#!/usr/bin/env bash
# Build step (called by Maven): makes the content stand-in server's self-signed key pair for the
# host names in contentserver/hosts, into <build dir>/content-server: server.p12 (the server's key)
# and truststore.p12 (its certificate, for -Djavax.net.ssl.trustStore). Password: changeit.
set -euo pipefail
out=$1/content-server
[ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.cer"
keytool -genkeypair -noprompt -alias content -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=i.imgur.com" -ext "SAN=dns:i.imgur.com,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias content -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer"
keytool -importcert -noprompt -alias content -file "$out/server.cer" \
  -storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit
