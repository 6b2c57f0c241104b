/*
 * Checks how JsonToSharedPreferences writes a cube's settings.json into a preferences file. load
 * parses the JSON into a named preferences file of the test application and returns it. Each test
 * reads getAll to see exactly which keys were written and with which types.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The rules a cube's settings.json is loaded by (Set in My cubes, Download&Set in the themes). */
@RunWith(RobolectricTestRunner.class)
public class JsonToSharedPreferencesTest {

	static SharedPreferences load(String name, String json) {
		// Each test uses its own file name, so "cube" and "broken" never share entries.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
		new JsonToSharedPreferences().parseJsonToSharedPreferences(prefs, json);
		return prefs;
	}

	@Test
	public void valuesKeepTheirTypeAndFaceKeysAreSkipped() {
		Map<String, ?> all = load("cube", "{\"key_preference_checkbox_time\":true,\"key_preference_speed\":12,"
				+ "\"big\":3000000000,\"note\":\"abc\",\"ratio\":1.5,\"key_preference_background_color\":-16777216,"
				+ "\"widget_face9\":6,\"image_face1\":12,\"image_face_layer3\":4,\"filePathimage_face2\":\"/x\","
				+ "\"filePathimage_face_original7\":\"/y\",\"widget_face3\":5,\"key_preference_yrot_spinning\":true,"
				+ "\"preference_key_trialcountcontinouscalc\":3}").getAll();

		assertEquals(Boolean.TRUE, all.get("key_preference_checkbox_time"));
		assertEquals(12, all.get("key_preference_speed"));
		// 3000000000 does not fit an int, so it is stored as a long, while 1.5 is stored as the
		// string "1.5".
		assertEquals(3000000000L, all.get("big"));
		assertEquals("abc", all.get("note"));
		assertEquals("1.5", all.get("ratio"));
		// -16777216 is 0xFF000000, which is opaque black.
		assertEquals(Color.BLACK, all.get("key_preference_background_color"));
		assertEquals(6, all.get("widget_face9"));
		assertEquals(7, all.size());
	}

	@Test
	public void brokenOrMissingJsonWritesNothing() {
		// Null, empty, malformed text and a top-level JSON array must all leave the file empty.
		for (String json : Arrays.asList(null, "", "not json {", "[1,2]")) {
			assertTrue(String.valueOf(json), load("broken", json).getAll().isEmpty());
		}
	}
}
