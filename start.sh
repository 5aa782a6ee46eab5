#!/bin/sh
# Builds and signs the applet, starts the stand-in web site (stubs/UploadServer.java) on
# 127.0.0.1:8123 and opens the applet in IcedTea-Web's javaws.
# ./start.sh             the visitor trusts the certificate: the applet runs with all permissions
# ./start.sh -Xtrustnone the visitor refuses it: the applet runs sandboxed
set -e
cd "$(dirname "$0")"
command -v javaws >/dev/null || { apt-get update -q && apt-get install -y -q icedtea-netx; }
mvn -B -q package -DskipTests
rm -f target/signing.jks
keytool -genkeypair -keystore target/signing.jks -storepass changeit -alias site \
	-dname CN=uploads.example -keyalg RSA -validity 30 >/dev/null 2>&1
jarsigner -keystore target/signing.jks -storepass changeit target/dnd-applet.jar site >/dev/null
java stubs/UploadServer.java 8123 uploads stubs/site target &
server=$!
trap 'kill $server' EXIT
sleep 3
javaws -Xnofork "${1:--Xtrustall}" http://127.0.0.1:8123/site/dnd.jnlp
