/*
 * Loads the district tree from the "DataDistrict" or "DataDistrict_en" library entry and keeps one
 * parsed instance per language. As in the other tree classes, getInstance parses the JSON on first
 * use, clearCache forces a re-read, and clean resets the checked and expanded flags. Parsing also
 * adds an extra "All" entry to mAllData for each root, with the English label only for the "_en"
 * data.
 */
package com.valmefen.jobexpress.entity.info;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataLibraryEntity;
import com.valmefen.jobexpress.entity.TreeEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictInfo {
	private static DistrictInfo instance;
	private static DistrictInfo en_instance;

	/**
	 * A shared static entry with id 0 and parent -1; clean never resets it, because it is not in
	 * any list.
	 */
	public static final TreeEntity element_all=new TreeEntity(0,"不限区域",false,false,-1,0);

	public List<TreeEntity> mAllData;
	public List<TreeEntity> mUiData;
	private List<TreeEntity> mParentData;

	/**
	 * Shorthand for the resumeType 0 cache.
	 */
	public static DistrictInfo getInstance() throws JSONException, IOException {
		return getInstance(0);
	}
	public static DistrictInfo getInstance(int resumeType) throws JSONException, IOException {
		DistrictInfo result;
		if(resumeType==0) {
			if(instance==null){
				BaseDataLibraryEntity entity=MApplication.getInstace().getLibraryDataByName("DataDistrict");
				instance=new DistrictInfo(entity.getContent(),false);
			}
			result=instance;
		}else{
			if(en_instance==null){
				BaseDataLibraryEntity entity=MApplication.getInstace().getLibraryDataByName("DataDistrict_en");
				// Only this branch, reached by any non-zero resumeType, parses with isEnglish
				// true.
				en_instance=new DistrictInfo(entity.getContent(),true);
			}
			result=en_instance;
		}
		return result;
	}
	public static void clearCache(int resumeType){
		if(resumeType==0) {
			instance = null;
		}else{
			en_instance=null;
		}
	}
	/**
	 * The "All" entries live in mAllData, so they are unchecked here as well.
	 */
	public  void clean(){
		mUiData.clear();
		mUiData.addAll(mParentData);
		for(TreeEntity entity:mAllData)//数据清空,回到初始状态
			entity.setChecked(false);
		for(TreeEntity entity:mUiData){
			entity.setChecked(false);
			entity.setExpanded(false);
		}
	}

	private DistrictInfo(String data,boolean isEnglish) throws JSONException {
		JSONObject job_data=new JSONObject(data);
		JSONArray job_array;
		job_array=job_data.getJSONArray("data");

		mAllData =new ArrayList<TreeEntity>(job_array.length());
		mUiData=new ArrayList<TreeEntity>();
		mParentData =new ArrayList<TreeEntity>();

		for(int i=0;i<job_array.length();i++) {
			JSONObject sub = job_array.getJSONObject(i);
			int id = sub.getInt("id");
			String name = sub.getString("name");
			int parent_id = sub.getInt("pid");
			boolean hasParent=parent_id>0?true:false;
			TreeEntity entity = new TreeEntity(id,name,hasParent , !hasParent, parent_id,hasParent?1:0);
			mAllData.add(entity);
			if(!hasParent) {
				mUiData.add(entity);
				mParentData.add(entity);
				TreeEntity all;
				if(isEnglish) all = new TreeEntity("All", entity);       //子区域里添加一个“全部”选项
				else all = new TreeEntity("全部", entity);

				// Inserting at index 0 puts each new "All" entry in front of the earlier ones.
				// Roots A then B leave mAllData starting with All(B), All(A), A, and the B entries
				// follow later.
				mAllData.add(0, all);
			}
		}
	}
}
