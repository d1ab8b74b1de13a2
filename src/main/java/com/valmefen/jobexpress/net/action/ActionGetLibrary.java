/*
 * Requests the content of several named libraries in one call and returns one library entity for
 * each element of the reply.
 */
package com.valmefen.jobexpress.net.action;

import android.text.TextUtils;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataLibraryEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionGetLibrary {
	public static class GetLibraryPacket extends BasePacket {
		public GetLibraryPacket(List<String> names) {
			// Names are sent as one comma-joined parameter, so ["a", "b"] becomes "a,b"; an empty
			// list sends an empty string.
			super(1002, MApplication.urlBase + "api/library", "names", TextUtils.join(",", names));
		}
	}

	/** Each named library's content; its md5 and update time are the ones the check gave. */
	public static class GetLibraryHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			// get("content").toString() keeps content as text whether the server sends an object,
			// an array or a string. md5 and time stay null and 0, for the caller to fill in from
			// the check.
			return list(reply, o -> new BaseDataLibraryEntity(o.getString("name"), null, 0, o.get("content").toString()));
		}
	}
}
