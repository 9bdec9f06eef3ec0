// Stands in for the IM library's Hack (outside code that can't be had).
package com.alibaba.mobileim.gingko.plugin.action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers: find a class by name and a method of it, and call the method.
 */
public class Hack {

	public static HackedClass into(String className) throws HackDeclaration.HackAssertionException {
		try {
			return new HackedClass(Class.forName(className));
		} catch (ClassNotFoundException e) {
			throw new HackDeclaration.HackAssertionException(e);
		}
	}

	/**
	 * A class found by name.
	 */
	public static class HackedClass {

		private final Class<?> clazz;

		HackedClass(Class<?> clazz) {
			this.clazz = clazz;
		}

		/** The public or declared method with this name and these parameter types. */
		public HackedMethod method(String name, Class<?>... parameterTypes) throws HackDeclaration.HackAssertionException {
			try {
				return new HackedMethod(clazz.getMethod(name, parameterTypes));
			} catch (NoSuchMethodException e) {
				try {
					Method method = clazz.getDeclaredMethod(name, parameterTypes);
					method.setAccessible(true);
					return new HackedMethod(method);
				} catch (NoSuchMethodException e2) {
					throw new HackDeclaration.HackAssertionException(e2);
				}
			}
		}
	}

	/**
	 * A method found by name.
	 */
	public static class HackedMethod {

		private final Method method;

		HackedMethod(Method method) {
			this.method = method;
		}

		public Method getMethod() {
			return method;
		}

		/** Calls the method; null when the call fails. */
		public Object invoke(Object target, Object... args) {
			try {
				return method.invoke(target, args);
			} catch (IllegalAccessException | InvocationTargetException e) {
				return null;
			}
		}
	}

	/**
	 * What a lookup can fail with.
	 */
	public static class HackDeclaration {

		/**
		 * The class or method was not found.
		 */
		public static class HackAssertionException extends Exception {

			public HackAssertionException(Throwable cause) {
				super(cause);
			}
		}
	}
}
