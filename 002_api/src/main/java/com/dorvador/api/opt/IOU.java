/*
 * Holds the single Gson instance that operation data goes through: serialize turns inputs into
 * text, deserialize turns replies into the wanted type, and toMap reads JSON into a Map.
 * TypeAdapters are registered by type with put and looked up through a factory when Gson resolves
 * a type, so adapters put after Gson is built are still found.
 */
package com.dorvador.api.opt;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvador.api.rpc.ApiSlaver;
import com.dorvador.api.util.Types;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

final class IOU {

	private static Gson gson;
	private static Map<Type,TypeAdapter<?>> tas = new HashMap<>();


	static {
		GsonBuilder gb = new GsonBuilder()
				.registerTypeAdapterFactory(new TypeAdapterFactory() {
					@Override
					public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
						// Exact Type match only; returning null for an unregistered type lets Gson
						// fall back to its usual adapters, and Gson caches what it resolves, so an
						// adapter put after its type was first used is not picked up.
						return (TypeAdapter<T>)tas.get(type.getType());
					}
				})

				;
		gson = gb.create();

		// 加载相关类以执行其静态初始化
		// Reading a static field initialises the outer class; a nested class would not. The
		// references are discarded at once.
		Object o = Common.Save;
		o = Signature.GetSignCount;


	}

	static Map<String,?> toMap(JsonReader reader) {
		return gson.fromJson(reader, Map.class);
	}

	static <I> String serialize(I input) {
		if (input == null) {
			return null;
		} else if (input instanceof CharSequence) {
			// Text is returned as it is, not JSON-quoted, so "abc" stays abc while the Integer 3
			// becomes "3".
			return input.toString();
		} else {
			return gson.toJson(input);
		}
	}

	static <O> O deserialize(Object ret, Type oc) {
		if (ret == null) {
			return null;
		} else if ((oc instanceof Class) && CharSequence.class.isAssignableFrom((Class<?>)oc)) {
			return (O)ApiSlaver.toString(ret);
		} else {
			return gson.fromJson(ApiSlaver.toString(ret), oc);
		}
	}

	static void put(TypeAdapter<?> ta) {
		if (ta != null) {
			Type[] ts = Types.findPzdType(ta.getClass());
			tas.put(ts[0], ta);
		}
	}

	abstract static class TAW<T> extends TypeAdapter<T> {

		@Override
		public final T read(JsonReader in) throws IOException {
			throw new UnsupportedOperationException("Only can write");
		}

	}

	abstract static class TAR<T> extends TypeAdapter<T> {

		@Override
		public final void write(JsonWriter out, T value) throws IOException {
			throw new UnsupportedOperationException("Only can read");
		}
	}


	static <K,V> Map<K,V> asMap(K key, V val) {
		Map<K,V> map = new HashMap<>();
		map.put(key, val);
		return map;
	}

}
