/*
 * Fetches the full search config and turns each element of its data array into a field entity;
 * savaConfigSearchData then stores these in place of the old ones.
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataConfigSearchEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionGetConfigSearch {
	public static class GetConfigSearchPacket extends BasePacket {
		public GetConfigSearchPacket() {
			super(1009, MApplication.urlBase + "api/configsearch");
		}
	}

	/** The search config's fields, each kept whole under its name. */
	public static class GetConfigSearchHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			// Content is the whole element text, name included; an element without a name throws
			// JSONException.
			return list(reply, o -> new BaseDataConfigSearchEntity(o.getString("name"), o.toString()));
		}
	}
}
