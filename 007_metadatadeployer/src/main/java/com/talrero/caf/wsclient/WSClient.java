package com.talrero.caf.wsclient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Entry point of the web service client: init once, then get a proxy factory for a service
 * interface. This build carries no web service transport, so a call through a proxy fails with
 * an UnsupportedOperationException that names the endpoint.
 */
public class WSClient {

	private static WSClientConfig config;

	public static void init(WSClientConfig clientConfig) {
		config = clientConfig;
	}

	public static ProxyFactory getFactory(Class<?> serviceClass) {
		// init must run first. The config's settings are not read here.
		if (config == null) {
			throw new IllegalStateException("WSClient.init was not called"); //$NON-NLS-1$
		}
		return new ProxyFactory();
	}

	public static class ProxyFactory {

		public Object getProxy(Class<?> serviceClass, final String wsdlUrl, String namespace, boolean maintainSession,
				boolean useSoap12, int timeout, AuthCredentials credentials) {
			// Proxy routes toString, equals and hashCode through the handler too, so any call on
			// the proxy, even printing it, throws.
			return Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class<?>[] { serviceClass },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							throw new UnsupportedOperationException("No web service transport to call " //$NON-NLS-1$
									+ method.getName() + " at " + wsdlUrl); //$NON-NLS-1$
						}
					});
		}
	}
}
