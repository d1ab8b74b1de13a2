/*
 * Requests the search config check and returns its search number as a single entity in the
 * result's object slot. A caller can compare it with the stored check_search row.
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataCheckConfigSearchEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCheckConfigSearch {
	public static class CheckConfigSearchPacket extends BasePacket {
		public CheckConfigSearchPacket() {
			super(1008, MApplication.urlBase + "api/configsearch/check");
		}
	}

	public static class CheckConfigSearchHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			// Here data is an object rather than an array; a missing or non-numeric search field
			// throws JSONException.
			int search = reply.getJSONObject("data").getInt("search");
			return new HandledResult(new BaseDataCheckConfigSearchEntity(search), null, null);
		}
	}
}
