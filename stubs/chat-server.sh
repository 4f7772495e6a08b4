#!/usr/bin/env bash
# Starts or stops the chat server (Debian's prosody) on 127.0.0.1:5290 with stubs/prosody.cfg.lua.
# usage: chat-server.sh start|stop|register USER PASSWORD
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
dir=/tmp/watsy-prosody
case "$1" in
start)
	command -v prosody >/dev/null || { apt-get update -q && apt-get install -y -q prosody >/dev/null; }
	[ -f $dir/pid ] && kill -0 "$(cat $dir/pid)" 2>/dev/null && exit 0
	# a new server starts empty, as the backend stand-in, whose accounts it holds, does
	rm -rf $dir/data && mkdir -p $dir/data
	prosody -F --config "$cfg" >$dir/out.log 2>&1 &
	echo $! > $dir/pid
	for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/5290) 2>/dev/null && exit 0; sleep 0.1; done
	echo "chat server did not start" >&2; cat $dir/out.log >&2; exit 1 ;;
stop)
	[ -f $dir/pid ] && kill -TERM "$(cat $dir/pid)" 2>/dev/null; rm -f $dir/pid ;;
register)
	prosodyctl --config "$cfg" register "$2" chatdomain.example "$3" ;;
esac
