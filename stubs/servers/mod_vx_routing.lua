-- Stand-in routing (prosody module, see prosody.cfg.lua): a host whose option vx_alias_of names
-- another host hands every stanza addressed to it on to the same user there, and messages from the
-- API stand-in's push component (vx_push_component) are live only, never kept for offline delivery.
local jid = require "util.jid";

local target = module:get_option_string("vx_alias_of");
if target then
	local function reroute(event)
		local stanza = event.stanza;
		local node, _, resource = jid.split(stanza.attr.to);
		stanza.attr.to = jid.join(node, target, resource);
		module:send(stanza, event.origin);
		return true;
	end
	for _, kind in ipairs({ "message", "presence", "iq" }) do
		module:hook(kind.."/bare", reroute, 1000);
		module:hook(kind.."/full", reroute, 1000);
	end
end

local push_from = module:get_option_string("vx_push_component");
module:hook("message/offline/handle", function(event)
	if push_from and jid.host(event.stanza.attr.from) == push_from then
		return true;
	end
end, 10);
