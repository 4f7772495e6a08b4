-- Chat server configuration (Debian's prosody, the real XMPP server) for runs and tests on this machine.
-- The app's unchanged Smack 4.0.7 settings log in with PLAIN over an unencrypted stream on port 5290.
run_as_root = true
daemonize = false
pidfile = "/tmp/watsy-prosody/prosody.pid"
data_path = "/tmp/watsy-prosody/data"
log = { info = "/tmp/watsy-prosody/prosody.log" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5290 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
VirtualHost "chatdomain.example"
