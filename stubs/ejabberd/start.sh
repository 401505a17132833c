#!/bin/bash
# Starts the XMPP chat server stand-in (Debian's ejabberd) for virtual host "domainname" on 127.0.0.1:5222, with its own
# config, spool and logs in $EJABBERD_DIR (default /tmp/ejabberd-livedramb), beside any system ejabberd. Installs ejabberd
# when missing, makes a self-signed certificate and a truststore holding it, which the JVM reads without a password
# (-Djavax.net.ssl.trustStore=$EJABBERD_DIR/truststore.jks). The truststore also holds the certificate in web.p12 beside
# it, which the back-end stand-in (stubs/server) serves the HTTPS hosts the code names with. Idempotent.
set -eu
DIR=${EJABBERD_DIR:-/tmp/ejabberd-livedramb}
NODE=livedramb@localhost
HERE=$(cd "$(dirname "$0")" && pwd)
if ! command -v ejabberdctl >/dev/null && [ ! -x /usr/sbin/ejabberdctl ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get install -y -q ejabberd >/dev/null || { $SUDO apt-get update -q >/dev/null && $SUDO apt-get install -y -q ejabberd >/dev/null; }
fi
CTL="/usr/sbin/ejabberdctl --config $DIR/ejabberd.yml --ctl-config $DIR/ejabberdctl.cfg --spool $DIR/spool --logs $DIR/logs --node $NODE"
mkdir -p "$DIR/spool" "$DIR/logs"
[ "$(id -u)" != 0 ] || chown -R ejabberd "$DIR" 2>/dev/null || true
# a web.p12 made before playlist-api.example was served over HTTPS is made anew
if [ -s "$DIR/web.p12" ] && ! keytool -list -v -keystore "$DIR/web.p12" -storepass changeit 2>/dev/null | grep -q playlist-api.example; then
  rm -f "$DIR/web.p12"
fi
CONF=$(sed "s#@DIR@#$DIR#g" "$HERE/ejabberd.yml")
if [ -s "$DIR/truststore.jks" ] && [ -s "$DIR/web.p12" ] && [ "$CONF" = "$(cat "$DIR/ejabberd.yml" 2>/dev/null)" ] \
  && $CTL status >/dev/null 2>&1; then exit 0; fi
if [ ! -s "$DIR/truststore.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=domainname \
    -addext "subjectAltName=DNS:domainname,DNS:conference.domainname,DNS:localhost,IP:127.0.0.1" \
    -keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
  cat "$DIR/cert.pem" "$DIR/key.pem" > "$DIR/server.pem"
  rm -f "$DIR/truststore.jks" "$DIR/web.p12"
  keytool -importcert -noprompt -alias domainname -file "$DIR/cert.pem" -keystore "$DIR/truststore.jks" \
    -storetype JKS -storepass changeit >/dev/null 2>&1
fi
if [ ! -s "$DIR/web.p12" ]; then
  keytool -genkeypair -alias web -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
    -ext san=dns:app.example,dns:playlist-api.example,dns:collector.tracepot.com -keystore "$DIR/web.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias web -keystore "$DIR/web.p12" -storepass changeit > "$DIR/web.pem"
  keytool -delete -alias web -keystore "$DIR/truststore.jks" -storepass changeit >/dev/null 2>&1 || true
  keytool -importcert -noprompt -alias web -file "$DIR/web.pem" -keystore "$DIR/truststore.jks" -storepass changeit >/dev/null 2>&1
fi
# a node left running with an older config is stopped, to start again with this one
if [ "$CONF" != "$(cat "$DIR/ejabberd.yml" 2>/dev/null)" ] && $CTL status >/dev/null 2>&1; then
  $CTL stop >/dev/null; $CTL stopped
fi
printf '%s\n' "$CONF" > "$DIR/ejabberd.yml"
printf 'ERL_OPTIONS="-env ERL_CRASH_DUMP_BYTES 0"\nEJABBERD_PID_PATH=%s/ejabberd.pid\n' "$DIR" > "$DIR/ejabberdctl.cfg"
[ "$(id -u)" != 0 ] || chown -R ejabberd "$DIR" 2>/dev/null || true
chmod 755 "$DIR"; chmod 644 "$DIR/truststore.jks"
$CTL status >/dev/null 2>&1 || $CTL start
for i in $(seq 1 60); do
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then exit 0; fi
  sleep 1
done
echo "ejabberd did not open 127.0.0.1:5222; see $DIR/logs" >&2
exit 1
