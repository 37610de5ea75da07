-- A small app of the host's: asks for the device's contacts and prints what comes back.
local contacts = require "plugin.contacts"

print("canAccess: " .. contacts.canAccess())

local function printContacts(event)
	print(event.type .. ": " .. event.status)
	for i, contact in ipairs(event.contacts or {}) do
		print(i .. ". " .. contact.name)
		for _, phone in ipairs(contact.phoneNumbers) do
			print("   phone (" .. phone.type .. "): " .. phone.number)
		end
		for _, email in ipairs(contact.emailAddresses) do
			print("   email (" .. email.type .. "): " .. email.email)
		end
		for _, address in ipairs(contact.addresses) do
			local parts = {}
			for _, key in ipairs({ "street", "poBox", "city", "state", "postalCode", "country" }) do
				parts[#parts + 1] = address[key]
			end
			print("   address (" .. address.type .. "): " .. table.concat(parts, ", "))
		end
	end
end

contacts.requestAccess(function(event)
	print(event.type .. ": " .. event.status)
	contacts.get(printContacts)
end)
