// Stand-in for the Corona runtime's CoronaLua: listener references and events.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class CoronaLua {
	public static final int REFNIL = -1;
	private static final Map<Integer, LuaValue> refs = new HashMap<>();
	private static int lastRef = 0;

	/** A function, or a table with a method named eventName. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		LuaValue value = L.get(index);
		return value.isfunction() || (value.istable() && value.get(eventName).isfunction());
	}

	public static int newRef(LuaState L, int index) {
		refs.put(++lastRef, L.get(index));
		return lastRef;
	}

	public static void deleteRef(LuaState L, int ref) {
		refs.remove(ref);
	}

	/** Pushes the event table {name=name}. */
	public static void newEvent(LuaState L, String name) {
		L.newTable();
		L.pushString(name);
		L.setField(-2, "name");
	}

	/**
	 * Pops the event and calls the referenced listener with it: a function with (event), a table's
	 * method named after the event with (table, event). Pushes nresults of the listener's results.
	 */
	public static void dispatchEvent(LuaState L, int ref, int nresults) {
		LuaValue event = L.pop();
		LuaValue listener = refs.getOrDefault(ref, LuaValue.NIL);
		Varargs results = LuaValue.NONE;
		if (listener.isfunction()) {
			results = listener.invoke(event);
		} else if (listener.istable()) {
			results = listener.get(event.get("name")).invoke(listener, event);
		}
		for (int i = 1; i <= nresults; i++) {
			L.push(results.arg(i));
		}
	}
}
