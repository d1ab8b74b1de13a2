/*
 * Fetches the school's style and returns its data as text in a style entity whose update time
 * stays 0 until the caller sets the checked one.
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataStyleEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionGetStyle {
	public static class GetStylePacket extends BasePacket {
		public GetStylePacket() {
			super(1001, MApplication.urlBase + "api/style");
		}
	}

	/** The style's content; its update time is the one the check gave. */
	public static class GetStyleHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			// data may be an object or an array; toString keeps it as JSON text either way.
			return new HandledResult(new BaseDataStyleEntity(0, reply.get("data").toString()), null, null);
		}
	}
}
