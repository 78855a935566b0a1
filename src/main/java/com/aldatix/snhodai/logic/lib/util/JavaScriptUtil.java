/*
 * Runs JavaScript snippets with the Rhino engine in a fresh scope that exposes one host object,
 * and turns the result into a Java boolean, number or string. The typed wrappers each enter a
 * Context, hand off to doJavaScriptByRhino or doJavaScriptByRhinoWithArgs, and exit the Context in
 * finally. The shared core builds the scope chain, compiles the snippet as a function and calls
 * it. serialize can save the script's per-call scope as Base64 text, and deserialize rebuilds a
 * matching chain so that doJavaScriptByRhinoWithDeserialize can run a later snippet against the
 * saved variables.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.serialize.ScriptableInputStream;
import org.mozilla.javascript.serialize.ScriptableOutputStream;

public class JavaScriptUtil {

	private static final String TAG = JavaScriptUtil.class.getName();

	@SuppressWarnings("unchecked")
	public static <T extends Scriptable> Object doJavaScriptByRhino(Context cx, String jsFunction,
			Class<T> methodClass, Object[] initArgs, ArrayList<String> serializeData)
			throws Exception {
		Log.d(TAG, "Start doJavaScriptByRhino");
		// An empty array means the compiled function is called with no arguments.
		Object[] args = new Object[0];
		Object result = doJavaScriptByRhinoWithArgs(cx, jsFunction, methodClass, initArgs, args,
				serializeData);
		Log.d(TAG, "End doJavaScriptByRhino");
		return result;
	}

	public static <T extends Scriptable> Object doJavaScriptByRhinoWithArgs(Context cx,
			String jsFunction, Class<T> methodClass, Object[] initArgs, Object[] args,
			ArrayList<String> serializeData) throws Exception {

		Log.d(TAG, "Start doJavaScriptByRhinoWithArgs");
		Object result = null;
		try {
			// Level -1 makes Rhino interpret the script instead of generating Java bytecode, which
			// the Android runtime cannot load.
			cx.setOptimizationLevel(-1);
			ScriptableObject initScope = cx.initStandardObjects();
			// Registers methodClass as a JavaScript constructor in initScope; without it,
			// newObject on the next line could not find the class by its simple name.
			ScriptableObject.defineClass(initScope, methodClass);

			Scriptable script = cx.newObject(initScope, methodClass.getSimpleName(), initArgs);
			// Scripts reach the host object through the global name "sss".
			ScriptableObject.putProperty(initScope, "sss", script);

			// The working scope inherits the standard objects and "sss" through its prototype and
			// has no parent. Top-level variables the script creates therefore land in this layer
			// rather than in initScope, and this layer is what serialize writes.
			Scriptable scope = cx.newObject(initScope);
			scope.setPrototype(initScope);
			scope.setParentScope(null);

			Function function = cx.compileFunction(scope, jsFunction, "script", 1, null);
			// The scope doubles as the call's scope and its this object.
			result = function.call(cx, scope, scope, args);

			if (serializeData != null) {
				String serializeStr = serialize(initScope, scope);
				// Inserting at index 0 puts the newest saved scope first in the caller's list; the
				// entry is "" when serialization failed.
				serializeData.add(0, serializeStr);
			}

		} catch (Exception e) {
			Log.e(TAG, "Error doJavaScriptByRhinoWithArgs", e);
			// Rethrowing lets the wrappers propagate the failure while their finally blocks still
			// exit the Context.
			throw e;
		}

		Log.d(TAG, "End doJavaScriptByRhinoWithArgs");
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Scriptable> boolean doJavaScriptBoolean(String jsFunction,
			Class<T> methodClass, Object[] initArgs) throws Exception {
		Log.d(TAG, "Start doJavaScriptBoolean");
		boolean result = false;
		// Context.enter binds a context to this thread, and every enter must be matched by the
		// exit in finally.
		Context cx = Context.enter();
		try {
			Object res = doJavaScriptByRhino(cx, jsFunction, methodClass, initArgs, null);
			// Uses JavaScript truthiness, so 0, "", null and undefined all give false.
			result = Context.toBoolean(res);
		} finally {
			Context.exit();
		}
		Log.d(TAG, String.format("Execution result: %s", Boolean.toString(result)));
		Log.d(TAG, "End doJavaScriptBoolean");
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Scriptable> double doJavaScriptDouble(String jsFunction,
			Class<T> methodClass, Object[] initArgs) throws Exception {
		Log.d(TAG, "Start doJavaScriptDouble");
		double result = 0;
		Context cx = Context.enter();
		try {
			Object res = doJavaScriptByRhino(cx, jsFunction, methodClass, initArgs, null);
			// JavaScript number conversion: "3" gives 3.0 and undefined gives NaN.
			result = Context.toNumber(res);
		} finally {
			Context.exit();
		}
		Log.d(TAG, String.format("Execute result: %.5f", result));
		Log.d(TAG, "End doJavaScriptDouble");
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Scriptable> void doJavaScript(String jsFunction, Class<T> methodClass,
			Object[] initArgs, ArrayList<String> serializeData) {
		Log.d(TAG, "Start doJavaScript");
		Context cx = Context.enter();
		try {
			// Failures are only logged, so the caller learns of them only because serializeData
			// gets no new entry.
			doJavaScriptByRhino(cx, jsFunction, methodClass, initArgs, serializeData);
		} catch (Exception e) {
			Log.e(TAG, "doJavaScript JavaScript error", e);
		}
		Context.exit();
		Log.d(TAG, "End doJavaScript");
	}

	@SuppressWarnings("unchecked")
	public static <T extends Scriptable> String doJavaScriptString(String jsFunction,
			Class<T> methodClass, Object[] initArgs, ArrayList<String> serializeData)
			throws Exception {
		Log.d(TAG, "Start doJavaScriptString");
		String result = null;
		Context cx = Context.enter();
		try {
			Object res = doJavaScriptByRhino(cx, jsFunction, methodClass, initArgs, serializeData);
			// An undefined result becomes the string "undefined", not null.
			result = Context.toString(res);
		} finally {
			Context.exit();
		}
		Log.d(TAG, String.format("Execute result: %s", result));
		Log.d(TAG, "End doJavaScriptString");
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Scriptable> String doJavaScriptString(String jsFunction,
			Class<T> methodClass, Object[] initArgs, Object[] args,
			ArrayList<String> serializeData) throws Exception {
		Log.d(TAG, "Start doJavaScriptString");
		String result = null;
		Object res = null;
		Context cx = Context.enter();
		try {
			// A null or empty args array takes the no-argument path; both paths reach the same
			// core.
			if (args != null && args.length >= 1) {
				res = doJavaScriptByRhinoWithArgs(cx, jsFunction, methodClass, initArgs, args,
						serializeData);
			} else {
				res = doJavaScriptByRhino(cx, jsFunction, methodClass, initArgs, serializeData);
			}
			result = Context.toString(res);
		} finally {
			Context.exit();
		}
		Log.d(TAG, String.format("Execute result: %s", result));
		Log.d(TAG, "End doJavaScriptString");
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Scriptable> boolean doJavaScriptByRhinoWithDeserialize(
			String jsFunction, Class<T> methodClass, Object[] initArgs, Object[] args,
			String serializeData) {
		Log.d(TAG, "Start doJavaScriptByRhinoWithDeserialize");
		boolean bResult = true;
		Context cx = Context.enter();
		try {
			Scriptable scope = deserialize(cx, serializeData);
			// Null means there was no saved data or it could not be read. The snippet then runs in
			// a fresh scope, and its result and scope are discarded.
			if (scope == null) {
				doJavaScriptString(jsFunction, methodClass, initArgs, args, null);
			} else {

				// The restored scope gets the host class and a new "sss" object on every call;
				// only the script's own variables come from the saved state.
				ScriptableObject.defineClass(scope, methodClass);

				Scriptable script = cx.newObject(scope, methodClass.getSimpleName(), initArgs);
				ScriptableObject.putProperty(scope, "sss", script);

				Function newFunc = cx.compileFunction(scope, jsFunction, "script", 1, null);
				newFunc.call(cx, scope, scope, args);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error doJavaScriptByRhinoWithDeserialize", e);
			bResult = false;
		} finally {
			Context.exit();
		}

		Log.d(TAG, "End doJavaScriptByRhinoWithDeserialize");

		return bResult;
	}

	/**
	 * Wraps the body in a declaration of a function with a fixed name, so "return 1;" ends up
	 * between the opening " { " and a trailing " } ".
	 */
	public static String addJsFunction(String jsFunction) {
		Log.d(TAG, "Start addJsFunction");
		String newJsFunction = "";
		final String functionStart = "function xHbeKXbmmRxguNFbrgAL() { ";
		final String functionEnd = " } ";
		newJsFunction = newJsFunction.concat(functionStart).concat(jsFunction).concat(functionEnd);
		Log.d(TAG, "End addJsFunction");
		return newJsFunction;
	}

	/**
	 * Returns "" when either scope is null or writing fails. The stream is built on initScope so
	 * that it writes the per-call layer relative to it. Base64.DEFAULT output matches what
	 * deserialize decodes.
	 */
	private static String serialize(ScriptableObject initScope, Scriptable scope) {
		Log.d(TAG, "Start serialize");
		String serializeData = "";
		if (initScope == null || scope == null) {
			Log.d(TAG, "End serialize");
			return serializeData;
		}

		ByteArrayOutputStream baos = null;
		ScriptableOutputStream sos = null;
		try {
			baos = new ByteArrayOutputStream();
			sos = new ScriptableOutputStream(baos, initScope);
			sos.writeObject(scope);
			byte[] bytes = baos.toByteArray();
			serializeData = Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception e) {
			Log.e(TAG, "Error serialize", e);
		} finally {
			try {
				if (sos != null) {
					sos.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {

			}
		}

		Log.d(TAG, "End serialize");
		return serializeData;
	}

	/**
	 * Returns null for null or empty input and for any decode or read error.
	 */
	private static Scriptable deserialize(Context context, String serializeData) {
		Log.d(TAG, "Start deserialize");
		Scriptable resultScope = null;
		if (serializeData == null || serializeData.isEmpty()) {
			Log.d(TAG, "End deserialize serialize data is empty");
			return resultScope;
		}

		ByteArrayInputStream bais = null;
		ScriptableInputStream sis = null;
		try {

			context.setOptimizationLevel(-1);
			// Rebuilds the same chain shape as a normal run, so references to standard objects
			// inside the saved data resolve against these new objects.
			Scriptable initScope = context.initStandardObjects();
			Scriptable scope = context.newObject(initScope);
			scope.setPrototype(initScope);
			scope.setParentScope(null);

			byte[] continuationAndScope = Base64.decode(serializeData, Base64.DEFAULT);
			bais = new ByteArrayInputStream(continuationAndScope);
			sis = new ScriptableInputStream(bais, scope);
			// The object read back is the saved per-call scope itself.
			resultScope = (Scriptable) sis.readObject();
		} catch (Exception e) {
			Log.e(TAG, "Error deserialize", e);
		} finally {

			try {
				if (sis != null) {
					sis.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (Exception e) {

			}
		}

		Log.d(TAG, "End deserialize");
		return resultScope;
	}
};
