// Stand-in for JNLua's LuaState: a Lua stack over a LuaJ VM, with the members that the plugin and
// the Corona stand-ins call.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	private final Globals globals = JsePlatform.standardGlobals();
	/** The current frame: a Java function's arguments, then what it pushes. */
	private List<LuaValue> stack = new ArrayList<>();

	public Globals getGlobals() {
		return globals;
	}

	/**
	 * Wraps a Java function for Lua: each call gets its own frame holding its arguments and returns
	 * the top values that invoke counts.
	 */
	public LuaValue function(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				List<LuaValue> caller = stack;
				stack = new ArrayList<>();
				for (int i = 1; i <= args.narg(); i++) {
					stack.add(args.arg(i));
				}
				try {
					int count = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]));
				} finally {
					stack = caller;
				}
			}
		};
	}

	/** Negative indices count from the top; an index outside the frame gives nil. */
	public LuaValue get(int index) {
		int i = index < 0 ? stack.size() + index : index - 1;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	public void push(LuaValue value) {
		stack.add(value);
	}

	/**
	 * pop takes no count and returns the popped value here, unlike JNLua, whose pop(int count)
	 * removes count values and returns nothing.
	 */
	public LuaValue pop() {
		return stack.remove(stack.size() - 1);
	}

	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	/** Creates the library table of the functions, keeps it in package.loaded and leaves it on the stack. */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaTable library = new LuaTable();
		for (NamedJavaFunction function : functions) {
			library.set(function.getName(), function(function));
		}
		globals.get("package").get("loaded").set(moduleName, library);
		push(library);
	}

	public void newTable() {
		push(new LuaTable());
	}

	public void pushString(String value) {
		push(LuaValue.valueOf(value));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	/** Pops the top value into field key of the table at index. */
	public void setField(int index, String key) {
		get(index).set(key, pop());
	}

	/** Pops the top value into the table at index, under the integer key. */
	public void rawSet(int index, int key) {
		get(index).rawset(key, pop());
	}
}
