#!/bin/sh
# Builds the game and opens it in MicroEmulator's phone window. The score server's stand-in,
# stubs/ScoreServer.java, runs on a loopback port (PORT, 8765 unless set) as the phone's HTTP
# proxy, and stops when the window closes.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8765}
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/ScoreServer.java "$PORT" &
STUB=$!
trap 'kill $STUB' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --usesystemclassloader PressM2
