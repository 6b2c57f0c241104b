package com.ixvadex.smartcubelibrary;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

/**
 * Imports a cube configuration exported as a flat JSON object into SharedPreferences.
 */
public class JsonToSharedPreferences {

	/**
	 * Parse the face configuration JSON string to shared preferences
	 */
	public void parseJsonToSharedPreferences(SharedPreferences prefs, String jsonString) {

		// Any parse failure, or a top-level value that is not an object, is caught and nothing is
		// written.
		try {
			JsonParser jsonParser = new JsonParser();
			JsonElement jelement = jsonParser.parse(jsonString);
			JsonObject jobject = jelement.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> jset=jobject.entrySet();
			for (Map.Entry<String, JsonElement> entry : jset) {

				String key = entry.getKey();
				// A commit per key means keys before a failure stay stored.
				SharedPreferences.Editor editor=prefs.edit();
				tryToPut(editor, key, entry.getValue());
				editor.commit();

			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	/**
	 * try to put json paramters
	 */
	public void tryToPut(SharedPreferences.Editor editor,String key,Object value)
	{


		try {

			//face image keys are not imported
			for(int imageFaceNo=0;imageFaceNo<8;imageFaceNo++)
				if(    key.equals("image_face"+imageFaceNo)
						||key.equals("image_face_layer"+imageFaceNo)
						||key.equals("image_face_original"+imageFaceNo))
					return;

			//face image file path keys are not imported
			for(int imageFaceNo=0;imageFaceNo<8;imageFaceNo++)
				if(    key.equals("filePathimage_face"+imageFaceNo)
						||key.equals("filePathimage_face_layer"+imageFaceNo)
						||key.equals("filePathimage_face_original"+imageFaceNo))
					return;

			// Keys for faces 0 to 7 are skipped; higher face numbers would be imported.
			for(int imageFaceNo=0;imageFaceNo<8;imageFaceNo++)
				if(    key.equals("widget_face"+imageFaceNo))
					return;

			//these keys are not imported
			if(key.equals("preference_key_trialcountcontinouscalc")||key.equals("key_preference_yrot_spinning"))
			{
				return;
			}

			// These keys are always stored as int when they parse. Otherwise the catch below
			// stores them as long or string.
			if(key.equals("key_preference_background_color")||key.equals("key_preference_cube_size")||key.equals("key_preference_speed")||key.equals("key_preference_cube_positionx")||key.equals("key_preference_cube_positiony")||key.equals("key_preference_cube_transparent")
					||key.equals("versionCode")||key.equals("key_preference_background_color_face"))
			{
				Log.d(Constants.LOG_TAG, "------key-------------int="+key+"  value="+Integer.parseInt(value.toString()));

				editor.putInt(key, Integer.parseInt(value.toString()));

				return;
			}



			// Type is inferred from the JSON text: boolean, then int, then long, else string. For
			// example 3000000000 becomes long, 1.5 and "abc" become strings.
			if(value.toString().equals("true") || value.toString().equals("false")) {
				Log.d(Constants.LOG_TAG, "------key-------------boolean="+key);
				editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
			} else {
				editor.putInt(key, Integer.parseInt(value.toString()));
				Log.d(Constants.LOG_TAG, "------key-------------int="+key+"  value="+Integer.parseInt(value.toString()));

			}
		}catch (Exception ex)
		{
			try {
				//first try long
				editor.putLong(key, Long.parseLong(value.toString()));
				Log.d(Constants.LOG_TAG, "------key-------------long="+key+"  value="+Long.parseLong(value.toString()));

			}catch(Exception exx)
			{
				//not long put string
				String valueString=removeQuotationMarkFromString(value.toString());
				// String primitives print with their quotes, so "abc" is stored as abc.
				editor.putString(key, valueString);
				Log.d(Constants.LOG_TAG, "------key-------------String="+key+"  value="+valueString);

			}
		}

	}

	/**
	 * remove quotation mark from beginning and end of a string.
	 */
	public String removeQuotationMarkFromString(String str) {
		// Strips at most one leading and one trailing quote, each on its own. For example "ab
		// keeps ab and inner characters are unchanged.
		String checkedString = str;

		if (str.length() < 2) {
			return checkedString;
		}
		//no quotation mark
		if (!(str.contains("\""))) {
			return checkedString;
		}
		//only two quotation mark.THEY are the string for BLANK
		if (str.length() == 2 && (str.substring(0, 1).equals("\"") && str.substring(1, 2).equals("\""))) {
			return "";
		}
		//// if quotation mark at the beginning
		if (str.substring(0, 1).equals("\"")) {

			//cut from the beginning
			checkedString = str.substring(1);

		}

		// if quotation mark at the end
		if (checkedString.substring(checkedString.length() - 1, checkedString.length()).equals("\"")) {
			//cut from the end
			checkedString = checkedString.substring(0, checkedString.length() - 1);
		}

		return checkedString;
	}

}
