/*
 * 替代实现：IPU 工具包 com.ai.ipu.utils 的反射工具（原包无法获取），使用 JDK 反射。
 */
package com.ai.ipu.utils.reflect;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public class ReflectUtil {

	/**
	 * 参数类型取自参数本身
	 */
	public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
		return invoke(Class.forName(className), null, methodName, args, typesOf(args));
	}

	public static Object invokeMethod(Object obj, String methodName, Object[] args) throws Exception {
		return invoke(obj.getClass(), obj, methodName, args, typesOf(args));
	}

	public static Object invokeMethod(Object obj, String methodName, Object[] args, Class<?>[] types) throws Exception {
		return invoke(obj.getClass(), obj, methodName, args, types);
	}

	public static Object newInstance(String className) throws Exception {
		return Class.forName(className).getConstructor().newInstance();
	}

	private static Object invoke(Class<?> clazz, Object obj, String methodName, Object[] args, Class<?>[] types)
			throws Exception {
		try {
			return clazz.getMethod(methodName, types).invoke(obj, args);
		} catch (InvocationTargetException e) {
			// 抛出被调用方法自身的异常
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	private static Class<?>[] typesOf(Object[] args) {
		return Arrays.stream(args).map(Object::getClass).toArray(Class<?>[]::new);
	}
}
