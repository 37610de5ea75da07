// Stand-in for the Corona runtime: owns the Lua state, runs an app's Lua script, loads plugins on
// require and tells the runtime listeners of its stages.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class CoronaRuntime {
	private final LuaState luaState = new LuaState();

	CoronaRuntime() {
		// The last searcher of require: plugin <name> is the class <name>.LuaLoader.
		LuaValue searchers = luaState.getGlobals().get("package").get("searchers");
		searchers.set(searchers.length() + 1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> loader = Class.forName(name.tojstring() + ".LuaLoader");
					return luaState.function((JavaFunction) loader.getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					return LuaValue.valueOf("\n\tno plugin class '" + name + ".LuaLoader': " + e);
				}
			}
		});
		tell(CoronaRuntimeListener::onLoaded);
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** Runs script as the runtime runs an app's main.lua. */
	public void run(String script) {
		luaState.getGlobals().load(script, "main.lua").call();
		tell(CoronaRuntimeListener::onStarted);
	}

	void tell(BiConsumer<CoronaRuntimeListener, CoronaRuntime> stage) {
		for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.listeners)) {
			stage.accept(listener, this);
		}
	}

	void exit() {
		tell(CoronaRuntimeListener::onExiting);
		CoronaEnvironment.listeners.clear();
	}
}
