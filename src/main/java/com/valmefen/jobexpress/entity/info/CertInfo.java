/*
 * Loads the certificate tree from the application's "DataCert" or "DataCert_en" library entry and
 * keeps one parsed instance per language in static fields. getInstance parses the JSON on first
 * use, clearCache drops a cached instance so the next getInstance re-reads it, and clean resets
 * selection state. mAllData holds every node in file order, mParentData holds only the roots, and
 * mUiData starts as the roots and is restored to them by clean.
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

public class CertInfo {
    private static CertInfo instance;
    private static CertInfo en_instance;

    public List<TreeEntity> mAllData;
    public List<TreeEntity> mUiData;
    private List<TreeEntity> mParentData;


    /**
     * resumeType 0 selects the first cache and any other value selects the "_en" cache; if parsing
     * throws, the field stays null, so the next call tries again.
     */
    public static CertInfo getInstance(int resumeType) throws JSONException, IOException {
        CertInfo result;
        if(resumeType==0) {
            if(instance==null){
                BaseDataLibraryEntity entity=MApplication.getInstace().getLibraryDataByName("DataCert");
                instance=new CertInfo(entity.getContent());
            }
            result=instance;
        }else{
            if(en_instance==null){
                BaseDataLibraryEntity entity=MApplication.getInstace().getLibraryDataByName("DataCert_en");
                en_instance=new CertInfo(entity.getContent());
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
     * Root nodes are the same objects in all three lists, so the second loop acts on entries the
     * first loop has already unchecked; the second loop also collapses each root.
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
    private CertInfo(String data) throws JSONException {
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
            // A pid above zero marks a child; 0 or a negative pid makes a root. For example, pid 0
            // gives a root added to all three lists with last argument 0, while pid 7 gives a
            // child of node 7, added only to mAllData with last argument 1.
            boolean hasParent=parent_id>0?true:false;
            TreeEntity entity = new TreeEntity(id,name,hasParent , !hasParent, parent_id,hasParent?1:0);
            mAllData.add(entity);
            if(!hasParent) {
                mUiData.add(entity);
                mParentData.add(entity);
            }
        }
    }
}
