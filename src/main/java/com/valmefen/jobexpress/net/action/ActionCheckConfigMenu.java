/*
 * Asks the school server for the config menu check and turns its data array into one check entity
 * per menu. A caller can compare each md5 with the stored check_menu rows and fetch changed menus
 * from the url given.
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataCheckConfigMenuEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCheckConfigMenu {
	public static class CheckConfigMenuPacket extends BasePacket {
		public CheckConfigMenuPacket() {
			super(1004, MApplication.urlBase + "api/configmenu/check");
		}
	}

	/** Each menu's type, md5 and url. */
	public static class CheckConfigMenuHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			// An element missing type, md5 or url throws JSONException, which fails the whole
			// reply.
			return list(reply, o -> new BaseDataCheckConfigMenuEntity(o.getString("type"), o.getString("md5"), o.getString("url")));
		}
	}
}
