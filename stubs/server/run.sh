#!/usr/bin/env bash
# Starts the stand-in back office (Server.java) on 127.0.0.1:8090 with the data folder beside it.
# Flags are passed on, e.g. --data DIR --port 8090 --udp-port 8888 --ntp-port 123 --clock-offset-ms 0
#   --mqtt-port 1883 --announce server,butler|none --announce-every 30 --events-port 443
set -e
here="$(cd "$(dirname "$0")" && pwd)"
gson="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
if [ ! -f "$gson" ]; then
  (cd "$here" && mvn -q dependency:copy -Dartifact=com.google.code.gson:gson:2.10.1 -DoutputDirectory="$here/lib") >&2
  gson="$here/lib/gson-2.10.1.jar"
fi
# The example campaign's video is made here (never fetched) when Debian's ffmpeg is installed.
clip="$here/data/campaigns/c1/media/clip.mp4"
if [ ! -f "$clip" ] && command -v ffmpeg >/dev/null; then
  ffmpeg -nostdin -loglevel error -f lavfi -i testsrc=duration=5:size=320x180:rate=15 -pix_fmt yuv420p "$clip" || true
fi
# The ad-point events address's certificate (HTTPS, the app's host name events.example) is made here with
# keytool, never committed; the app's JVM trusts tls/events-trust.p12 (see README.md).
tls="$here/tls"
if [ ! -f "$tls/events-trust.p12" ]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias events -keyalg RSA -keysize 2048 -validity 3650 -dname CN=events.example \
    -ext SAN=dns:events.example -storetype PKCS12 -keystore "$tls/events.p12" -storepass changeit -keypass changeit >&2
  keytool -exportcert -alias events -keystore "$tls/events.p12" -storepass changeit -file "$tls/events.crt" >&2
  keytool -importcert -noprompt -alias events -file "$tls/events.crt" -storetype PKCS12 \
    -keystore "$tls/events-trust.p12" -storepass changeit >&2
fi
exec java -cp "$gson" "$here/Server.java" --data "$here/data" --events-keystore "$tls/events.p12" "$@"
