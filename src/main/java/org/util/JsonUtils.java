/*
 * Static lookups on an org.json JSONObject that fall back to the caller's default instead of
 * throwing: a null object, an absent key or a value that fails to convert all give defValue.
 * GetString, GetInt and GetFloat convert the raw value's text, while LGetInt relies on
 * JSONObject.getInt's own coercion.
 */
package org.util;

import org.json.JSONObject;

public class JsonUtils
{
	private String tag = "";
	private JsonUtils()
	{
	}

	public static String GetString(JSONObject json, String key,String defValue) {
		if(json==null||!json.has(key))
		{
			return defValue;
		}
		try
		{
			// A JSON null is stored as JSONObject.NULL, not Java null, so it passes this check and
			// is returned as the text "null".
			Object obj = json.get(key);
			if(obj==null)
			{
				return defValue;
			}
			return obj.toString();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return defValue;
	}


	public static int LGetInt(JSONObject json,String key,int defValue){
		if(json==null||!json.has(key)){
			return defValue;
		}
		try {
			// getInt coerces numbers, so a stored 3.9 comes back as 3, where GetInt would return
			// the default.
			defValue = json.getInt(key);
		}catch (Exception e){
			e.printStackTrace();
		}
		return defValue;
	}


	public static int GetInt(JSONObject json,String key,int defValue) {
		if(json==null||!json.has(key))
		{
			return defValue;
		}
		try
		{
			Object obj = json.get(key);
			if(obj==null)
			{
				return defValue;
			}
			// Parses the value's text, so 42 or "42" gives 42, while 3.9 fails to parse and gives
			// defValue.
			return Integer.parseInt(obj.toString());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return defValue;
	}

	public static float GetFloat(JSONObject json, String key,float defValue) {
		if(json==null||!json.has(key))
		{
			return defValue;
		}
		try
		{
			Object obj = json.get(key);
			if(obj==null)
			{
				return defValue;
			}
			// A stored 2 reads back as 2.0f; a boolean's text "true" fails to parse and gives
			// defValue.
			return Float.parseFloat(obj.toString());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return defValue;
	}
	
	
}
