/*
 * Stand-in for com.facebook.model.GraphObject of the Facebook SDK 3.x (outside library that can't
 * be had here): an object of Facebook's graph, read through an interface whose getters name its
 * properties (getFirstName reads "first_name"). Factory.create wraps a map of properties.
 */
package com.facebook.model;

import java.lang.reflect.Proxy;
import java.util.Map;

public interface GraphObject {

	<T extends GraphObject> T cast(Class<T> graphObjectClass);

	final class Factory {

		public static GraphObject create(Map<String, Object> propriedades) {
			return criar(GraphObject.class, propriedades);
		}

		private static <T> T criar(Class<T> tipo, final Map<String, Object> propriedades) {
			return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (objeto, metodo, args) -> {
				String nome = metodo.getName();
				if (nome.equals("cast"))
					return criar((Class<?>) args[0], propriedades);
				if (nome.startsWith("get") && args == null)
					return propriedades.get(nome.substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
				if (nome.equals("equals"))
					return objeto == args[0];
				if (nome.equals("hashCode"))
					return System.identityHashCode(objeto);
				if (nome.equals("toString"))
					return propriedades.toString();
				throw new UnsupportedOperationException(nome);
			}));
		}
	}
}
