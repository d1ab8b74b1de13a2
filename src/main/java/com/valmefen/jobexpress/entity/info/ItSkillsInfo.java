/*
 * Loads the IT skills tree from the "DataItskill" or "DataItskill_en" library entry and caches one
 * parsed instance per language. getInstance parses the JSON on first use, clearCache drops a
 * cached instance so the next getInstance reads the library data again, and clean returns the
 * shared lists to their first state. mAllData keeps every node in file order, mParentData keeps
 * only the roots, and mUiData starts as those roots.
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

public class ItSkillsInfo {
    private static ItSkillsInfo instance;
    private static ItSkillsInfo en_instance;

    public List<TreeEntity> mAllData;
    public List<TreeEntity> mUiData;
    private List<TreeEntity> mParentData;


    /**
     * resumeType 0 uses the first cache and any other value uses the "_en" cache; a parse failure
     * leaves the field null, so a later call retries.
     */
    public static ItSkillsInfo getInstance(int resumeType) throws JSONException, IOException {
        ItSkillsInfo result;
        if(resumeType==0) {
            if(instance==null){
                BaseDataLibraryEntity entity=MApplication.getInstace().getLibraryDataByName("DataItskill");
                instance=new ItSkillsInfo(entity.getContent());
            }
            result=instance;
        }else{
            if(en_instance==null){
                BaseDataLibraryEntity entity=MApplication.getInstace().getLibraryDataByName("DataItskill_en");
                en_instance=new ItSkillsInfo(entity.getContent());
            }
            result=en_instance;
        }
        return result;
    }
    /**
     * Any value other than 0 clears the "_en" instance.
     */
    public static void clearCache(int resumeType){
        if(resumeType==0) {
            instance = null;
        }else{
            en_instance=null;
        }
    }
    /**
     * Shorthand for the resumeType 0 cache.
     */
    public static ItSkillsInfo getInstance() throws JSONException, IOException {
        return getInstance(0);
    }
    /**
     * Children that mUiData gained since parsing are dropped; every node is unchecked, and each
     * root is also collapsed.
     */
    public void clean(){
        mUiData.clear();
        mUiData.addAll(mParentData);
        for(TreeEntity entity:mAllData)//数据清空,回到初始状态
            entity.setChecked(false);
        for(TreeEntity entity:mUiData){
            entity.setChecked(false);
            entity.setExpanded(false);
        }
    }
    private ItSkillsInfo(String data) throws JSONException {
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
            // pid 0 or below makes a root, which goes into all three lists with last argument 0;
            // for example, pid 12 makes a child of node 12, stored only in mAllData with last
            // argument 1.
            boolean hasParent=parent_id>0?true:false;
            TreeEntity entity = new TreeEntity(id, name, hasParent, !hasParent, parent_id, hasParent ? 1 : 0);
            mAllData.add(entity);
            if (!hasParent) {
                mUiData.add(entity);
                mParentData.add(entity);
            }
        }
    }
}
