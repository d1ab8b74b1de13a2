/*
 * Holds the process-wide state. On creation it records itself as the single instance and restores
 * the school's urls and keys into the public static fields, which the request packets read when
 * they are built. The login result, the config menus and search config, and a name-keyed map of
 * libraries come from preferences and the base-data database through the init methods. Callers
 * must run those after the matching data is stored; until then the getters return null. A library
 * lookup that misses reloads the whole map.
 */
package com.valmefen.jobexpress;

import android.app.Application;

import com.valmefen.jobexpress.data.Preference.PreferaceUrl;
import com.valmefen.jobexpress.data.Preference.PreferenceUser;
import com.valmefen.jobexpress.data.db.operation.BaseDataOperation;
import com.valmefen.jobexpress.entity.BaseDataConfigMenuEntity;
import com.valmefen.jobexpress.entity.BaseDataConfigSearchEntity;
import com.valmefen.jobexpress.entity.BaseDataLibraryEntity;
import com.valmefen.jobexpress.entity.LoginResultEntity;
import com.valmefen.jobexpress.entity.info.CertInfo;
import com.valmefen.jobexpress.entity.info.DistrictInfo;
import com.valmefen.jobexpress.entity.info.ItSkillsInfo;
import com.valmefen.jobexpress.entity.info.LanguageRankInfo;
import com.valmefen.jobexpress.util.LoggerUtil;
import com.valmefen.jobexpress.util.SystemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MApplication extends Application {
	private static final String TAG = "MApplication";
	private static MApplication instance;

	/** True in this build: no school's own build settings exist, so the domain is typed at login. */
	public static boolean isTextPackage = true;
	public static String domain;
	/**
	 * Packets put urlBase directly before paths such as "api/login", so a stored urlBase must end
	 * with a slash.
	 */
	public static String urlBase;
	public static String urlSchool;
	public static String urlHelp;
	public static String urlAbout;
	public static String appKey;
	public static String appID;

	private LoginResultEntity loginResult;
	/**
	 * Keyed by library name; a row with a name already in the map replaces the earlier entry.
	 */
	private final Map<String, BaseDataLibraryEntity> libraries = new HashMap<String, BaseDataLibraryEntity>();
	private List<BaseDataConfigMenuEntity> configMenus;
	private List<BaseDataConfigSearchEntity> configSearch;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because BaseDataOperation.getInstace compares its context with
		// this instance and builds its helper from it.
		instance = this;
		PreferaceUrl.getInstance().restore(this);
	}

	public static MApplication getInstace() {
		return instance;
	}

	public String getDomain() {
		return domain;
	}

	public String getAndroidId() {
		return SystemUtil.getInstance().getDeviceId(this);
	}

	public LoginResultEntity getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(LoginResultEntity loginResult) {
		this.loginResult = loginResult;
	}

	public void initUserInfo() {
		loginResult = PreferenceUser.getInstace().getLoginInfo(this);
	}

	/** Loads the stored libraries and drops the trees built from the previous rows. */
	public void initLibraryData() {
		// Clearing first means a library that is gone from the database also leaves the map.
		libraries.clear();
		for (BaseDataLibraryEntity entity : BaseDataOperation.getInstace().findAllLibraryData()) {
			libraries.put(entity.getName(), entity);
		}
		// Both cache types, 0 and 1, are cleared, so trees built on later use come from the rows
		// just reloaded.
		for (int type = 0; type < 2; type++) {
			DistrictInfo.clearCache(type);
			CertInfo.clearCache(type);
			ItSkillsInfo.clearCache(type);
			LanguageRankInfo.clearCache(type);
		}
	}

	public void initBaseConfigData() {
		configMenus = BaseDataOperation.getInstace().findAllConfigMenuData();
		configSearch = BaseDataOperation.getInstace().findAllConfigSearchData();
	}

	public List<BaseDataConfigMenuEntity> getConfigMenus() {
		return configMenus;
	}

	public List<BaseDataConfigSearchEntity> getConfigSearch() {
		return configSearch;
	}

	/** A library stored after the last load (by the login sync) is loaded on first use. */
	public BaseDataLibraryEntity getLibraryDataByName(String name) {
		// A name that is not stored at all still returns null, after a full reload on every such
		// call.
		if (!libraries.containsKey(name)) {
			initLibraryData();
		}
		return libraries.get(name);
	}

	/** Stand-in: no push service is part of this build, so registering only logs. */
	public void registerPushService() {
		LoggerUtil.LogI(TAG, "push service not available in this build");
	}
}
