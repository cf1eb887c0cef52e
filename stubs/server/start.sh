#!/usr/bin/env bash
# Starts the stand-in for the app's servers (server.py) on 127.0.0.1:80 and :443; idempotent.
# Makes target/server/: server.p12 (key pair, SAN = every name in stubs/hosts), server.pem (key+cert
# for Python), trust.p12 (truststore for -Djavax.net.ssl.trustStore, password changeit), server.log, server.pid.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
OUT=$ROOT/target/server
HOSTS=$ROOT/stubs/hosts
mkdir -p "$OUT"
alive() {
  python3 - <<'PY' 2>/dev/null
import urllib.request as u
try: u.urlopen('http://127.0.0.1/', timeout=2)
except u.HTTPError: pass
PY
}
if [ ! -f "$OUT/server.p12" ] || [ "$HOSTS" -nt "$OUT/server.p12" ]; then
  rm -f "$OUT/server.p12" "$OUT/server.crt" "$OUT/server.pem" "$OUT/trust.p12"
  SAN=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$HOSTS")
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$OUT/server.p12" -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.crt"
  openssl pkcs12 -in "$OUT/server.p12" -passin pass:changeit -nodes -out "$OUT/server.pem"
  keytool -importcert -noprompt -alias server -file "$OUT/server.crt" -storetype PKCS12 \
    -keystore "$OUT/trust.p12" -storepass changeit
fi
if ! alive; then
  nohup python3 -u "$HERE/server.py" "$OUT/server.pem" >>"$OUT/server.log" 2>&1 &
  echo $! >"$OUT/server.pid"
  for _ in $(seq 50); do alive && break; sleep 0.2; done
fi
alive || { echo "server did not start, see $OUT/server.log" >&2; exit 1; }
echo "server up: log $OUT/server.log, truststore $OUT/trust.p12, hosts $HOSTS"
