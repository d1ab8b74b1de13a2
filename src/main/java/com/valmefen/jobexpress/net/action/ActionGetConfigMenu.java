/*
 * Fetches one config menu from the url the check gave and turns each entry of its data array into
 * a menu entity.
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.entity.BaseDataConfigMenuEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionGetConfigMenu {
	/** url is the one the menu check gave. */
	public static class GetConfigMenuPacket extends BasePacket {
		public GetConfigMenuPacket(String url) {
			// The url is used exactly as given, without urlBase in front.
			super(1005, url);
		}
	}

	/** The menu's entries, each kept whole under its subtype. */
	public static class GetConfigMenuHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			// o.toString() keeps the full entry, subtype included, as the stored content.
			return list(reply, o -> new BaseDataConfigMenuEntity(o.getString("subtype"), o.toString()));
		}
	}
}
