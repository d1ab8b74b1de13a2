/*
 * Requests the style check and wraps the reply's update time in a style entity, returned in the
 * result's object slot. A caller can compare it with the update time of the stored style row.
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataStyleEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCheckStyle {
	public static class CheckStylePacket extends BasePacket {
		public CheckStylePacket() {
			super(1000, MApplication.urlBase + "api/style/check");
		}
	}

	/** The style's update time, in a style entity with no content. */
	public static class CheckStyleHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			long updatetime = reply.getJSONObject("data").getLong("updatetime");
			// Content stays null here; GetStylePacket supplies it.
			return new HandledResult(new BaseDataStyleEntity(updatetime, null), null, null);
		}
	}
}
