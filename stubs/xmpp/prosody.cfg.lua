-- Chat server for the app (a real XMPP server, Debian's prosody), on loopback only.
-- Run from the project root:  prosody --config stubs/xmpp/prosody.cfg.lua
-- (the Maven build starts it before the tests and stops it after them).
-- Accounts:  prosodyctl --config stubs/xmpp/prosody.cfg.lua register <user> im.latte.example <password>
-- or in-band registration from the client. Its data and pid file live in target/prosody.

run_as_root = true
data_path = "target/prosody"
pidfile = "prosody.pid"
certificates = "../../target/prosody"
log = { warn = "*console" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0

modules_enabled = {
	"roster"; "saslauth"; "disco"; "register"; "ping";
	"presence"; "message"; "iq"; "posix";
	"admin_shell"; -- prosodyctl shell: the backend sets both rosters when two users become friends
}

VirtualHost "im.latte.example"

Component "conference.im.latte.example" "muc"
	muc_room_locking = false
