/*
 * Parses every school server reply. handle checks the envelope's code and either returns the
 * refusal in the extras or passes the reply to the subclass's handleData. List replies go through
 * list, which maps each object of the data array with a Row lambda into the result's list slot.
 */
package com.valmefen.jobexpress.net.action;

import android.os.Bundle;

import chonwhite.httpoperation.Handleable;
import chonwhite.httpoperation.HandledResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the school server's reply envelope {"code","msg","data"}. A code other than 200 is a
 * refusal: its code and msg go into the extras, with no object.
 */
abstract class BaseHandler implements Handleable {
	@Override
	public HandledResult handle(String content) throws JSONException {
		JSONObject reply = new JSONObject(content);
		// getInt throws when code is missing, so such a reply fails to parse rather than counting
		// as a refusal.
		int code = reply.getInt("code");
		if (code != 200) {
			Bundle extras = new Bundle();
			extras.putInt("code", code);
			// optString stores an empty string when msg is missing.
			extras.putString("msg", reply.optString("msg"));
			return new HandledResult(null, null, extras);
		}
		return handleData(reply);
	}

	protected abstract HandledResult handleData(JSONObject reply) throws JSONException;

	/** Makes an entity of one object of the reply's data array. */
	protected interface Row<T> {
		T of(JSONObject o) throws JSONException;
	}

	/** The reply's data array as a list of entities. */
	protected static <T> HandledResult list(JSONObject reply, Row<T> row) throws JSONException {
		JSONArray data = reply.getJSONArray("data");
		List<T> list = new ArrayList<T>();
		// An empty array gives an empty list, not null; an element that is not an object throws
		// JSONException.
		for (int i = 0; i < data.length(); i++) {
			list.add(row.of(data.getJSONObject(i)));
		}
		// Lists go in the second slot of HandledResult, while single entities, as in the style and
		// login handlers, go in the first.
		return new HandledResult(null, list, null);
	}
}
