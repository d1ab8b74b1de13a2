/*
 * Requests the library check and returns every library's name, md5 and update time as entities
 * with null content. A caller can compare them with the stored rows and pick the names to pass to
 * GetLibraryPacket.
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataLibraryEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCheckLibrary {
	public static class CheckLibraryPacket extends BasePacket {
		public CheckLibraryPacket() {
			super(1003, MApplication.urlBase + "api/library/check");
		}
	}

	/** Each library's name, md5 and update time, with no content. */
	public static class CheckLibraryHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			// getLong throws if updatetime is missing or not numeric, and getString throws if name
			// or md5 is missing.
			return list(reply, o -> new BaseDataLibraryEntity(o.getString("name"), o.getString("md5"), o.getLong("updatetime"), null));
		}
	}
}
