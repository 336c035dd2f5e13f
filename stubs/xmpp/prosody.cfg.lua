-- Stands in for the app's XMPP server: Debian's prosody on loopback, no TLS.
-- Data, pid and certificates live under $PROSODY_STUB_DIR (prosody.sh sets it).
run_as_root = true
daemonize = false
pidfile = ENV_PROSODY_STUB_DIR .. "/prosody.pid"
data_path = ENV_PROSODY_STUB_DIR
certificates = ENV_PROSODY_STUB_DIR
log = { info = ENV_PROSODY_STUB_DIR .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_disabled = { "s2s" }
c2s_require_encryption = false
authentication = "internal_hashed"
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "offline" }

VirtualHost "localhost"
