/*
 * Builds an object from a JSONObject by reflection. parseObject creates the bean with its no-arg
 * constructor and walks the declared fields of each class up the superclass chain. For every
 * non-static field whose JSON value is present and non-null, toValue converts the value to the
 * field's type. For List fields, toValue calls parseObject again for each element, so nested lists
 * of objects parse too.
 */
package com.selvovel.www.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * json转实体:按字段名取值,数字与字符串互转,List字段取json数组
 */
public class JSONHelper {

	public static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
		T bean;
		try {
			// Needs an accessible no-arg constructor; any failure here is rethrown as a
			// JSONException.
			bean = clazz.newInstance();
		} catch (Exception e) {
			throw new JSONException(e.toString());
		}
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				String name = field.getName();
				// isNull is true both for absent keys and for JSON null, so those fields keep
				// their defaults.
				if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(bean, toValue(json.get(name), field));
				} catch (IllegalAccessException e) {
					throw new JSONException(e.toString());
				}
			}
		}
		return bean;
	}

	private static Object toValue(Object value, Field field) throws JSONException {
		Class<?> type = field.getType();
		String text = value.toString().trim();
		if (type == String.class) {
			return value.toString();
		} else if (type == int.class || type == Integer.class) {
			// Numbers are truncated, so 3.9 gives 3; text is parsed after trim, so " 12 " gives
			// 12, and non-numeric text throws NumberFormatException.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(text);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(text);
		} else if (type == boolean.class || type == Boolean.class) {
			// Only the texts "true" and "1" give true; anything else, including "yes", gives
			// false.
			return "true".equals(text) || "1".equals(text);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(text);
		} else if (List.class.isAssignableFrom(type)) {
			// The field must declare its element type, e.g. List<String>; String elements are read
			// directly, and any other type is parsed as an object.
			Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(item == String.class ? array.getString(i) : parseObject(array.getJSONObject(i), item));
			}
			return list;
		}
		return value;
	}
}
