package cn.daldevik.latte.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析工具: wraps one answer object and fills beans from it. A bean is filled field by
 * field, each from the JSON key of the same name (its own and its superclasses' fields);
 * String, int, long, double and boolean fields (and their boxed forms) are read, a missing key
 * leaves the field as it is, and a JSON null reads as the text "null" like org.json's
 * getString. Text that is no JSON object leaves the root null.
 */
public class JsonUtil {
	private JSONObject jsonObject;

	public JsonUtil() {
	}

	public JsonUtil(String json) {
		try {
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
			SLog.e("JsonUtil", "not a JSON object: " + json);
		}
	}

	public static JsonUtil newJsonUtil(String json) {
		return new JsonUtil(json);
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public JSONObject getJsonObject(String json) throws JSONException {
		return new JSONObject(json);
	}

	public String getString(String key) throws JSONException {
		return root().getString(key);
	}

	public int getInt(String key) throws JSONException {
		return root().getInt(key);
	}

	/** The bean of class clazz filled from json, or from its member object key when key is not null. */
	public Object getObject(JSONObject json, String key, Class<?> clazz) throws Exception {
		JSONObject source = key == null ? json : json.getJSONObject(key);
		Object bean = clazz.newInstance();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !source.has(field.getName())) {
					continue;
				}
				Object value = read(source, field.getName(), field.getType());
				if (value != null) {
					field.setAccessible(true);
					field.set(bean, value);
				}
			}
		}
		return bean;
	}

	/** The beans of the array under key in the root object. */
	public List<Object> getList(String key, Class<?> clazz) throws Exception {
		return toList(root().getJSONArray(key), clazz);
	}

	/** The beans of the array under innerKey of the object under outerKey, as in {"users":{"data":[..]}}. */
	public List<Object> getListtwo(String outerKey, String innerKey, Class<?> clazz) throws Exception {
		return toList(root().getJSONObject(outerKey).getJSONArray(innerKey), clazz);
	}

	/** The beans of a JSON text that is an array itself. */
	public List<Object> getArrayList(String json, Class<?> clazz) throws Exception {
		return toList(new JSONArray(json), clazz);
	}

	private List<Object> toList(JSONArray array, Class<?> clazz) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(getObject(array.getJSONObject(i), null, clazz));
		}
		return list;
	}

	private JSONObject root() throws JSONException {
		if (jsonObject == null) {
			throw new JSONException("no JSON object");
		}
		return jsonObject;
	}

	private static Object read(JSONObject source, String key, Class<?> type) throws JSONException {
		if (type == String.class) {
			return source.getString(key);
		}
		if (source.isNull(key)) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return source.getInt(key);
		}
		if (type == long.class || type == Long.class) {
			return source.getLong(key);
		}
		if (type == double.class || type == Double.class) {
			return source.getDouble(key);
		}
		if (type == boolean.class || type == Boolean.class) {
			return source.getBoolean(key);
		}
		return null;
	}
}
