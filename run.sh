#!/bin/sh
# Builds the game and opens it in MicroEmulator's phone window.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --usesystemclassloader PressM2
