/*
 * Builds payment-channel and account plugin objects from class names by reflection and caches them
 * per key in two static maps, so later calls with the same key return the same instance. Each
 * class is loaded with Class.forName, all its declared constructors are made accessible, and the
 * first one is invoked with no arguments. A reflective failure is logged and null is returned
 * without caching, so the next call with that key tries again. The single factory object is
 * reached through getInstance.
 */
package com.fentenix.sdk.main;

import com.fentenix.interfaces.AccountSDKInterface;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.utils.LogUtils2;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

/**
 * 通过反射创建并缓存支付插件和账户插件的实例
 */
class HubFactory {
	private static HubFactory instance;
	/**
	 * Keyed by the caller's key, not the class name, so two keys naming one class get separate
	 * instances.
	 */
	private static HashMap channelCache = new HashMap();
	private static HashMap accountCache = new HashMap();

	private String tag = HubFactory.class.getSimpleName();

	private HubFactory() {
	}

	/**
	 * 获取实例
	 */
	public synchronized static HubFactory getInstance() {
		// getInstance is synchronized, so concurrent first calls still create only one factory.
		if (instance == null) {
			instance = new HubFactory();
		}
		return instance;
	}

	/**
	 * 充值渠道加载
	 */
	public PayChannelInterface creatPayChannel(String key, String className) {
		PayChannelInterface payChannel = (PayChannelInterface) channelCache
				.get(key);
		if (payChannel == null) {
			try {
				Class cls = Class.forName(className);
				Constructor[] cons = cls.getDeclaredConstructors();
				// After this every constructor reports itself accessible, so the loop takes the
				// first one declared. newInstance gets no arguments and throws
				// IllegalArgumentException if that constructor needs parameters.
				AccessibleObject.setAccessible(cons, true);
				for (int i = 0; i < cons.length; i++) {
					Constructor constructor = cons[i];
					if (constructor.isAccessible()) {
						payChannel = (PayChannelInterface) constructor
								.newInstance();
						break;
					}
				}
				// Reached only when no exception was thrown above; a failed attempt leaves the key
				// uncached.
				channelCache.put(key, payChannel);
			} catch (ClassNotFoundException e) {
				LogUtils2.info("实例化支付插件" + className + "失败:类文件找不到");
				e.printStackTrace();
			} catch (InstantiationException e) {
				LogUtils2.info("实例化支付插件" + className + "失败:实例化异常");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				LogUtils2.info("实例化支付插件" + className + "失败:无法访问当前类/方法异常 IllegalAccessException");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				LogUtils2.info("实例化支付插件" + className + "失败:参数错误异常");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				LogUtils2.info("实例化支付插件" + className
						+ "失败:构造方法内部异常 InvocationTargetException");
				e.printStackTrace();
			}
		}
		return payChannel;
	}

	/**
	 * 账户接口加载
	 */
	public AccountSDKInterface createAccountInterface(String key,
			String className) {
		AccountSDKInterface accountInterface = (AccountSDKInterface) accountCache
				.get(key);
		// Same steps as creatPayChannel, except that the cache lookup sits inside the try.
		try {
			if (accountInterface == null) {
				Class cls = Class.forName(className);
				Constructor[] cons = cls.getDeclaredConstructors();
				AccessibleObject.setAccessible(cons, true);
				for (int i = 0; i < cons.length; i++) {
					Constructor constructor = cons[i];
					if (constructor.isAccessible()) {
						accountInterface = (AccountSDKInterface) constructor
								.newInstance();
						break;
					}
				}
				accountCache.put(key, accountInterface);

			}

		} catch (ClassNotFoundException e) {
			LogUtils2.info("实例化账户插件" + className + "失败:类文件找不到");
			e.printStackTrace();
		} catch (InstantiationException e) {
			LogUtils2.info("实例化账户插件" + className + "失败:实例化异常");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			LogUtils2.info("实例化账户插件" + className + "失败:无法访问当前类/方法异常 IllegalAccessException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			LogUtils2.info("实例化账户插件" + className + "失败:参数错误异常");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			LogUtils2.info("实例化账户插件" + className
					+ "失败:构造方法内部异常 InvocationTargetException");
			e.printStackTrace();
		}
		return accountInterface;
	}

	private static class JarLoader {
		/*********************************
		 * 加载jar
		 * @throws MalformedURLException
		 *********************************/
		public static URLClassLoader loadJar(String url)
				throws MalformedURLException {
			// Builds a class loader over the single URL given; a malformed string throws
			// MalformedURLException.
			URL[] urls = new URL[] { new URL(url) };
			return new URLClassLoader(urls);
		}
	}

	private static class ClazzLoader {
		/*********************************
		 * 获取类
		 * @throws ClassNotFoundException
		 *********************************/
		public static Class instance(URLClassLoader urlLoader, String clazzName)
				throws ClassNotFoundException {
			// Resolves the named class through the given loader, throwing ClassNotFoundException
			// if it is absent.
			return urlLoader.loadClass(clazzName);
		}
	}
}
