-- Prints "userId password" for each user of the stub server's seed file (arg 1), for prosody.sh.
package.path = "/usr/lib/prosody/?.lua;" .. package.path
package.cpath = "/usr/lib/prosody/?.so;" .. package.cpath
local json = require "util.json"
local f = assert(io.open(arg[1]))
for _, u in ipairs(json.decode(f:read("a")).users) do
    print(string.format("%d", u.userId), u.password)
end
