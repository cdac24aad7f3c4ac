-- Stand-in for the operators' chat server: Debian's Prosody on loopback, for the app's XMPP chat
-- (Smack 3.2.1). The app logs in with its msisdn as user name and password (SASL PLAIN, or the old
-- non-SASL login of Chat) on the domain 127.0.0.1, and joins rooms on conference.127.0.0.1.
-- The operator's accounts are not here, so any user name logs in (Prosody's "insecure" auth).
-- Data, pid and log live in $XMPP_DATA (a private directory); the port is $XMPP_PORT, else 15222.
-- .ci/run starts it on 15222 before the tests:
--   XMPP_DATA=$(mktemp -d) prosody --config stubs/xmpp/prosody.cfg.lua -F
-- When nothing listens there, standin.backend.ChatServer (tests, start command) starts one of its
-- own on a free port.

run_as_root = true -- CI runs as root on a fresh machine
daemonize = false
data_path = ENV_XMPP_DATA
pidfile = ENV_XMPP_DATA .. "/prosody.pid"
certificates = ENV_XMPP_DATA
log = { info = "*console" }

-- loopback only, a port of its own (not 5222), no server-to-server
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 15222 }
c2s_direct_tls_ports = { }
s2s_ports = { }
s2s_direct_tls_ports = { }
legacy_ssl_ports = { }

modules_enabled = { "disco", "roster", "saslauth", "legacyauth", "ping" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "insecure"
insecure_open_authentication = "Yes please, I know what I'm doing!"
-- A user who signs in again with the same resource (every test device is "Android/null") gets a
-- resource of its own instead of closing the earlier session, which would reconnect and close
-- this one in turn (the tests leave earlier screens' connections open).
conflict_resolve = "increment"

VirtualHost "127.0.0.1"

-- the rooms: a joined room opens at once (no owner configuration step)
Component "conference.127.0.0.1" "muc"
    muc_room_locking = false
