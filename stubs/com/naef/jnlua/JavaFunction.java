// Stand-in for JNLua's JavaFunction: a Java function that Lua calls through a LuaState.
package com.naef.jnlua;

public interface JavaFunction {
	/**
	 * Called with the call's arguments at stack indices 1..n.
	 * @return the number of values on top of the stack that the call returns.
	 */
	int invoke(LuaState L);
}
