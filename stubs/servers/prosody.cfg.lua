-- Stand-in XMPP server for the app's chat: Debian's prosody on loopback, started by
-- stubs/servers.sh, which sets VX_OUT (runtime data under target/stubs), VX_SRC (this folder) and
-- VX_COMPONENT_SECRET. Users log in at messaging.example with their API account's id and password
-- (the API stand-in registers them); chat.example and im-host.example, the other names the app
-- addresses users by, hand their stanzas on to messaging.example (mod_vx_routing.lua).
local out = ENV_VX_OUT

run_as_root = true -- stay the user who started it; files stay under target/
pidfile = out.."/prosody.pid"
data_path = out.."/prosody"
certificates = out
plugin_paths = { ENV_VX_SRC }
log = { info = out.."/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
component_interfaces = { "127.0.0.1" }
component_ports = { 5347 }
modules_disabled = { "s2s" }

modules_enabled = { "roster", "saslauth", "tls", "disco", "carbons", "vcard", "private", "offline", "ping", "vx_routing" }
authentication = "internal_hashed"
c2s_require_encryption = true
ssl = { certificate = out.."/server.crt", key = out.."/server.key" }
vx_push_component = "ask.messaging.example"

VirtualHost "messaging.example"

VirtualHost "chat.example"
	vx_alias_of = "messaging.example"

VirtualHost "im-host.example"
	vx_alias_of = "messaging.example"

-- The API stand-in sends incoming-call pushes from ask.messaging.example/assistant
Component "ask.messaging.example"
	component_secret = ENV_VX_COMPONENT_SECRET
