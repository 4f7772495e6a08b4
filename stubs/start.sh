#!/usr/bin/env bash
# The README's start command: starts the chat server and the backend stand-in on 127.0.0.1, then runs the app
# (its launcher activity) under Robolectric with AppStart, which prints the screen's texts and writes target/screen.png.
set -e
cd "$(dirname "$0")/.."
command -v aapt >/dev/null || { apt-get update -q && apt-get install -y -q aapt android-framework-res prosody >/dev/null; }
# the chat server, stopped again at exit if this script started it
(echo > /dev/tcp/127.0.0.1/5290) 2>/dev/null || { bash stubs/chat-server.sh start; chat=1; }
trap '[ -z "$backend" ] || kill $backend; [ -z "$chat" ] || bash stubs/chat-server.sh stop' EXIT
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
cp="target/test-classes:target/classes:$(cat target/cp.txt)"
port=${WATSY_PORT:-8085}
java -cp "$cp" -Dwatsy.prosody.config=stubs/prosody.cfg.lua -Dwatsy.prosody.domain=chatdomain.example \
	stubs.backend.WatsyBackend $port > target/backend.log 2>&1 &
backend=$!
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
java -cp "$cp" -Drobolectric.usePreinstrumentedJars=false -Dwatsy.ws.url=http://127.0.0.1:$port/watsycrm/services/WatsyService \
	-Dwatsy.chat.host=127.0.0.1 it.melvalin.watsy.AppStart
