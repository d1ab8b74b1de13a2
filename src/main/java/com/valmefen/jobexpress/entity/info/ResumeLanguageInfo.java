/*
 * Builds one resume language record from a JSON object, turning the numeric language and rank ids
 * into titles through the LanguageRankInfo cache chosen by resume_type.
 */
package com.valmefen.jobexpress.entity.info;

import com.valmefen.jobexpress.entity.TreeEntity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeLanguageInfo {
	public int id;
	public int uid;
	public int resumeId;
	public int resumeType;
	
	public int language_id;
	public int rank_id;

	public String language;
	public String rank; // 是等级，不是类型，是考证书的等级比如四级六级

	public String score;

	public int reading;
	public int listening;

	public ResumeLanguageInfo(JSONObject obj) throws JSONException, IOException {
		id = obj.getInt("id");
		uid = obj.getInt("uid");
		resumeId = obj.getInt("resumeid");
		resumeType = obj.getInt("resume_type");

		// language
		LanguageRankInfo rank_info=LanguageRankInfo.getInstance(resumeType);
		language_id = obj.getInt("language");

		// Only root entries are searched, so an id with no matching root leaves language null.
		for(TreeEntity entity:rank_info.mParentData) {
			if(entity.getId()==language_id){
				language=entity.getTitle();
				break;
			}
		}

		// rank
		rank_id = obj.optInt("rating_certificate", -1);
		// A missing rating_certificate gives -1 and an empty rank, while an id found in no entry
		// leaves rank null.
		if(rank_id>=0) {
			for (TreeEntity entity : rank_info.mAllData) {
				if (entity.getId() == rank_id) {
					rank = entity.getTitle();
					break;
				}
			}
		}else  rank="";

		listening = obj.getInt("listening");
		reading = obj.getInt("reading");

		// A missing or JSON null score becomes an empty string.
		score = obj.isNull("score")?"":obj.getString("score");
	}
}
