#!/bin/sh
# Starts and stops the stand-in for the app's XMPP server (Debian's prosody, prosody.cfg.lua)
# and registers the seed users of stubs/server (XMPP user = userId, password = their password).
# usage: stubs/xmpp/prosody.sh start|stop
cd "$(dirname "$0")"
export PROSODY_STUB_DIR="${PROSODY_STUB_DIR:-${TMPDIR:-/tmp}/meeting-prosody}"
cfg="$PWD/prosody.cfg.lua"
case "$1" in
start)
    # the package may start its own prosody on 5222 where an init system runs
    service prosody stop >/dev/null 2>&1 || true
    [ -f "$PROSODY_STUB_DIR/run.pid" ] && kill -0 "$(cat "$PROSODY_STUB_DIR/run.pid")" 2>/dev/null && exit 0
    mkdir -p "$PROSODY_STUB_DIR"
    : > "$PROSODY_STUB_DIR/prosody.log"
    lua5.4 seed_users.lua ../server/seed.json | while read -r user password; do
        prosodyctl --config "$cfg" register "$user" localhost "$password" || exit 1
    done || exit 1
    prosody -F --config "$cfg" > /dev/null 2>&1 &
    echo $! > "$PROSODY_STUB_DIR/run.pid"
    for i in $(seq 100); do
        grep -q "Activated service 'c2s'" "$PROSODY_STUB_DIR/prosody.log" && exit 0
        sleep 0.1
    done
    cat "$PROSODY_STUB_DIR/prosody.log"; exit 1;;
stop)
    [ -f "$PROSODY_STUB_DIR/run.pid" ] && kill "$(cat "$PROSODY_STUB_DIR/run.pid")" && rm "$PROSODY_STUB_DIR/run.pid";;
*)
    echo "usage: $0 start|stop"; exit 2;;
esac
