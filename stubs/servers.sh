#!/bin/sh
# Stand-in servers for local runs and tests (the README's commands and .ci/run call this):
#  - the replacement of the company's HTTPS API, stubs/servers/api_server.py (Python 3, standard
#    library only), on https://127.0.0.1:443;
#  - Debian's prosody as the XMPP server (stubs/servers/prosody.cfg.lua) on 127.0.0.1:5222.
# Both use one self-signed certificate made here with keytool. Everything they write goes under
# target/stubs/: the certificate, a BKS trust store, a hosts file and the JVM flags that let the
# app's JVM reach and trust them (target/stubs/jvm.flags), their logs (api.log, prosody.log) and
# their data. Needs: java/keytool, python3, prosody, openssl (prosody's dependency), and the Maven
# build run once (for BouncyCastle's jar in ~/.m2, needed to write the BKS store).
# Usage: stubs/servers.sh start|stop|status   (as root, for port 443)
set -eu
ROOT=$(cd "$(dirname "$0")/.." && pwd)
export VX_SRC="$ROOT/stubs/servers" VX_OUT="$ROOT/target/stubs"
export VX_STRINGS="$ROOT/src/main/res/values/strings.xml"
# The names the app connects to, the XMPP domains it addresses, and the push component's name
HOSTS="rest.service.example translation.service.example files.example chat.service.example
       messaging.example chat.example im-host.example ask.messaging.example"
PASS=changeit
export VX_API_PORT="${VX_API_PORT:-443}" # another port needs the app's API host setting (ServerConfig.setApiHost)

setup() {
	rm -rf "$VX_OUT/prosody" # the API replacement starts empty too
	mkdir -p "$VX_OUT/prosody"
	cd "$VX_OUT"
	bc=$(ls "$HOME"/.m2/repository/org/bouncycastle/bcprov-jdk18on/*/bcprov-jdk18on-*.jar 2>/dev/null | tail -n 1)
	[ -n "$bc" ] || { echo "bcprov-jdk18on not in ~/.m2: run the Maven build first" >&2; exit 1; }
	if [ ! -f truststore.bks ]; then
		rm -f server.p12
		san=$(for h in $HOSTS localhost; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
		keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=rest.service.example \
			-ext "SAN=$san" -keystore server.p12 -storetype PKCS12 -storepass $PASS -keypass $PASS >/dev/null 2>&1
		keytool -exportcert -rfc -alias server -keystore server.p12 -storepass $PASS -file server.crt >/dev/null 2>&1
		openssl pkcs12 -in server.p12 -passin pass:$PASS -nocerts -nodes | sed -n '/BEGIN/,/END/p' > server.key
		keytool -importcert -noprompt -alias server -file server.crt -keystore truststore.bks -storetype BKS \
			-storepass $PASS -providerpath "$bc" -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider >/dev/null 2>&1
	fi
	for h in localhost $HOSTS; do echo "127.0.0.1 $h"; done > hosts
	# BouncyCastle joins the JDK's provider list as the next number, so the JDK reads the BKS store
	jsec="$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')/conf/security/java.security"
	n=$(($(grep -c '^security\.provider\.[0-9]' "$jsec") + 1))
	echo "security.provider.$n=org.bouncycastle.jce.provider.BouncyCastleProvider" > java.security
	echo "-Djdk.net.hosts.file=$VX_OUT/hosts -Djavax.net.ssl.trustStore=$VX_OUT/truststore.bks" \
		"-Djavax.net.ssl.trustStoreType=BKS -Djavax.net.ssl.trustStorePassword=$PASS" \
		"-Djava.security.properties=$VX_OUT/java.security" > jvm.flags
}

running() { [ -f "$VX_OUT/$1.pid" ] && kill -0 "$(cat "$VX_OUT/$1.pid")" 2>/dev/null; }

port_open() { python3 -c "import socket,sys; socket.create_connection(('127.0.0.1', int(sys.argv[1])), 1)" "$1" 2>/dev/null; }

stop() {
	for s in api prosody; do
		if running $s; then
			pid=$(cat "$VX_OUT/$s.pid")
			kill "$pid"
			i=0; while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do sleep 0.1; i=$((i + 1)); done
			echo "stopped $s"
		fi
		rm -f "$VX_OUT/$s.pid"
	done
}

start() {
	stop
	for port in $VX_API_PORT 5222 5347; do
		if port_open $port; then
			echo "127.0.0.1:$port is taken by another program (the system's prosody? service prosody stop)" >&2
			exit 1
		fi
	done
	setup
	VX_COMPONENT_SECRET=$(python3 -c 'import secrets; print(secrets.token_hex(16))')
	export VX_COMPONENT_SECRET
	nohup prosody --config "$VX_SRC/prosody.cfg.lua" -F >> "$VX_OUT/prosody.log" 2>&1 &
	nohup python3 "$VX_SRC/api_server.py" >> "$VX_OUT/api.log" 2>&1 &
	echo $! > "$VX_OUT/api.pid"
	i=0
	until port_open 5222 && port_open $VX_API_PORT; do
		i=$((i + 1))
		if [ $i -gt 100 ] || ! running api; then
			echo "the stand-in servers did not start: see $VX_OUT/api.log and $VX_OUT/prosody.log" >&2
			stop; exit 1
		fi
		sleep 0.2
	done
	echo "stand-in servers up: API https://127.0.0.1:$VX_API_PORT, XMPP 127.0.0.1:5222; JVM flags in $VX_OUT/jvm.flags"
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	status) for s in api prosody; do if running $s; then echo "$s running"; else echo "$s stopped"; fi; done ;;
	*) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
