/*
 * Loads language entries and their rank entries as one tree from the "DataLanguagerank" or
 * "DataLanguagerank_en" library entry, with one cached instance per language. getInstance parses
 * the JSON on first use, and clearCache drops a cache so the next call re-reads it.
 * ResumeLanguageInfo matches language ids against the root entries and rank ids against all
 * entries. getData returns the direct children of one node, and the static clean resets the first
 * instance's selection state.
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

public class LanguageRankInfo {
    private static LanguageRankInfo instance;
    private static LanguageRankInfo en_instance;

    public List<TreeEntity> mAllData;
    public List<TreeEntity> mUiData;
    /**
     * Public, unlike in the other tree classes, because ResumeLanguageInfo reads the root entries
     * from it.
     */
    public List<TreeEntity> mParentData;


    public static LanguageRankInfo getInstance(int resumeType) throws JSONException, IOException {
        LanguageRankInfo result;
        if(resumeType==0) {
            if(instance==null){
                BaseDataLibraryEntity entity=MApplication.getInstace().getLibraryDataByName("DataLanguagerank");
                instance=new LanguageRankInfo(entity.getContent());
            }
            result=instance;
        }else{
            if(en_instance==null){
                BaseDataLibraryEntity entity=MApplication.getInstace().getLibraryDataByName("DataLanguagerank_en");
                en_instance=new LanguageRankInfo(entity.getContent());
            }
            result=en_instance;
        }
        return result;
    }
    /**
     * Only 0 and 1 clear a cache; any other value leaves both caches in place.
     */
    public static void clearCache(int resumeType){
        if(resumeType==0) {
            instance = null;
        }else if(resumeType==1){
            en_instance=null;
        }
    }
    public static LanguageRankInfo getInstance() throws JSONException, IOException {
        return getInstance(0);
    }
    /**
     * Static, and acts only on the resumeType 0 instance: the "_en" instance keeps its checked and
     * expanded flags, and nothing happens if the first instance was never loaded.
     */
    public static void clean() {
        if(instance!=null) {
            instance.mUiData.clear();
            instance.mUiData.addAll(instance.mParentData);
            for (TreeEntity entity : instance.mAllData)//数据清空,回到初始状态
                entity.setChecked(false);
            for (TreeEntity entity : instance.mUiData) {
                entity.setChecked(false);
                entity.setExpanded(false);
            }
        }
    }

   private LanguageRankInfo(String data) throws JSONException {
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
            // pid above zero makes a child; for example, pid 3 makes a child of node 3, kept only
            // in mAllData with last argument 1, while pid 0 makes a root.
            boolean hasParent=parent_id>0?true:false;
            TreeEntity entity = new TreeEntity(id, name, hasParent, !hasParent, parent_id, hasParent ? 1 : 0);
            mAllData.add(entity);
            if (!hasParent) {
                mUiData.add(entity);
                mParentData.add(entity);
            }
        }
    }
   /**
    * A linear scan over mAllData that returns a new list of the entries whose getParent() equals
    * id, in file order; no match gives an empty list.
    */
   public List<TreeEntity> getData(int id) {
       List<TreeEntity> result = new ArrayList<>();
       for (int i=0; i<mAllData.size();i++) {
           if (mAllData.get(i).getParent() == id) {
               result.add(mAllData.get(i));
           }
       }
       return result;
   }
}
