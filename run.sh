#!/usr/bin/env bash
# Starts one MIDlet of the suite in MicroEmulator's window: bash run.sh EscapetoEngland
# (or EscapetoEngland_SE_128x160). The score server stand-in from stubs/ runs beside it, and Java's
# proxy setting points the code's fixed score address at it. The Nokia build gets the 128x128
# screen it is laid out for.
set -eu
cd "$(dirname "$0")"
midlet=${1:-EscapetoEngland}
port=${SCORE_PORT:-8099}
device=()
[ "$midlet" = EscapetoEngland ] && device=(--resizableDevice 128 128)
mvn -q package -DskipTests
stubs=target/escapetoengland-1.0-stubs.jar
java -cp "$stubs" ScoreServer "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -cp "target/escapetoengland-1.0.jar:$stubs:$(cat target/classpath.txt)" \
    org.microemu.app.Main --appclassloader system "${device[@]}" "$midlet"
