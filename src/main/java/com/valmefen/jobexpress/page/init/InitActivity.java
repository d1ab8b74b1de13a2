/*
 * Runs the full-screen start-up screen: it syncs cached base data with the server through a chain
 * of requests, drives a progress bar, and opens the next screen when the bar is full. Every
 * request goes through doRequest with one shared listener, whose onResult branches on the
 * operation id and issues the next request. The order is: style check, optional style download,
 * library check, optional library download, auto login, then the config-menu and config-search
 * checks side by side. Each step adds to the bar through setincreaseProgress, and a worker thread
 * walks actualProgress toward expectProgress and posts each value to mRefreshProgress.
 * gotoNextActivity runs only from that handler, when the posted value equals maxProgress.
 */
package com.valmefen.jobexpress.page.init;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import chonwhite.httpoperation.Handleable;
import chonwhite.httpoperation.HandledResult;
import chonwhite.httpoperation.OperationDispatcher;
import chonwhite.httpoperation.OperationListener;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.R;
import com.valmefen.jobexpress.data.Preference.PreferenceUser;
import com.valmefen.jobexpress.data.db.operation.BaseDataOperation;
import com.valmefen.jobexpress.entity.BaseDataCheckConfigMenuEntity;
import com.valmefen.jobexpress.entity.BaseDataCheckConfigSearchEntity;
import com.valmefen.jobexpress.entity.BaseDataConfigMenuEntity;
import com.valmefen.jobexpress.entity.BaseDataConfigSearchEntity;
import com.valmefen.jobexpress.entity.BaseDataLibraryEntity;
import com.valmefen.jobexpress.entity.BaseDataStyleEntity;
import com.valmefen.jobexpress.entity.LoginResultEntity;
import com.valmefen.jobexpress.entity.UserTop;
import com.valmefen.jobexpress.enums.UType;
import com.valmefen.jobexpress.net.action.ActionAutoLogin;
import com.valmefen.jobexpress.net.action.ActionCheckConfigMenu;
import com.valmefen.jobexpress.net.action.ActionCheckConfigSearch;
import com.valmefen.jobexpress.net.action.ActionCheckLibrary;
import com.valmefen.jobexpress.net.action.ActionCheckStyle;
import com.valmefen.jobexpress.net.action.ActionGetConfigMenu;
import com.valmefen.jobexpress.net.action.ActionGetConfigSearch;
import com.valmefen.jobexpress.net.action.ActionGetLibrary;
import com.valmefen.jobexpress.net.action.ActionGetStyle;
import com.valmefen.jobexpress.page.CompanyWebActivity;
import com.valmefen.jobexpress.page.MainActivity;
import com.valmefen.jobexpress.page.login.LoginActivity;
import com.valmefen.jobexpress.util.AvatarUtils;
import com.valmefen.jobexpress.util.ConnectiveUtil;
import com.valmefen.jobexpress.util.LoggerUtil;
import com.valmefen.jobexpress.util.SuperToastUtils;
import com.valmefen.jobexpress.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitActivity extends ActionBarActivity {

	private static final String TAG = "InitActivity";
	/**
	 * Library check list from the library check reply; the library download reply copies md5 and
	 * update time from it by name.
	 */
	private List<BaseDataLibraryEntity> baseLibraryEntities;
	/**
	 * Menu check entries whose md5 differs from the database, or all of them when none are stored;
	 * saved only after every menu download has replied.
	 */
	private List<BaseDataCheckConfigMenuEntity> configMenuRequests;
	/**
	 * Search check reply, held until the search download succeeds and then stored as the new
	 * update marker.
	 */
	private BaseDataCheckConfigSearchEntity checkConfigSearchEntity;
	private List<String> libraryNames;
	/**
	 * Style check reply, kept so the downloaded style is stored with its update time.
	 */
	private BaseDataStyleEntity styleEntityHasUpdate;
	/**
	 * Chooses the next screen in gotoNextActivity: true routes by stored user type, false opens
	 * LoginActivity.
	 */
	private boolean isAutoLogin;
	/**
	 * Menu downloads still outstanding; each menu download reply lowers it, and zero marks the
	 * menu step done.
	 */
	private int configMenuRequestCount;
	private	OperationListener mListener;	
	private static final int REFRESH_PROGRESS = 0x01;
	private ProgressBar mProgressBar;
	/**
	 * Sum of all increments on the full online path: 13 for each of the eight check and download
	 * steps plus 16 for login, 8 × 13 + 16 = 120.
	 */
	private int maxProgress = 120;
	/**
	 * Target the bar should reach, raised by each increment and capped at maxProgress; changed
	 * only under syncObj.
	 */
	private int expectProgress = 0;
	/**
	 * Value last posted to the bar; climbs one step at a time and never passes expectProgress.
	 */
	private int actualProgress = 0;
	/**
	 * Lock that makes progress threads run one after another, so concurrent increments, such as
	 * those from the parallel menu and search steps, add up instead of racing.
	 */
	private Object syncObj = new Object();
	
	/**
	 * Created on the main thread while the activity is built, so messages from progress threads
	 * are handled on the UI thread, where setProgress and gotoNextActivity must run.
	 */
	Handler mRefreshProgress = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_PROGRESS:
				// msg.arg1 is the value actualProgress had when the message was sent, so only the
				// message that reached maxProgress moves on.
				mProgressBar.setProgress(msg.arg1);
				if(msg.arg1 == maxProgress){
					gotoNextActivity();
				}
				break;
			}
		}
	};
	
	/**
	 * Each increment runs on its own thread: it adds increase to the target under syncObj and
	 * walks actualProgress up to it, posting each step. Example: with both values at 26, an
	 * increment of 13 posts 27 through 39, one about every 10 ms. Because values are posted one by
	 * one and capped, 120 is posted once at most.
	 */
	class MyRefreshProgress implements Runnable{
		int increase;
		
		public MyRefreshProgress(int increase){
			this.increase = increase;
		}

		@Override
		public void run() {
			synchronized (syncObj) {
				expectProgress = expectProgress + increase;
				// The cap keeps oversized jumps, such as maxProgress added by a shortcut, from
				// pushing past the bar's max.
				expectProgress = expectProgress > maxProgress ? maxProgress
						: expectProgress;
				while (actualProgress < expectProgress) {
					actualProgress++;
					mRefreshProgress.obtainMessage(REFRESH_PROGRESS, actualProgress, 0).sendToTarget();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set before super.onCreate and setContentView, since a
		// feature request has to come before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		// Any non-null "from" extra skips the running-task check, so such a launch always runs the
		// start-up sequence.
		String from = getIntent().getStringExtra("from");
		if(from == null){
			isTaskRunning();
		}
		// isTaskRunning may have called finish; returning here sets no layout and starts no
		// requests.
		if(isFinishing()){
			return;
		}
		setContentView(R.layout.activity_init);
		stepView();
	}
	
	public void isTaskRunning(){
		//如果用户是从icon进入本界面，而本界面的app已经运行过，说明不需要重新启动app了，直接从这个退出，返回之前的activity就好了
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		String mPackageName = getPackageName();
		// Only the most recent task is examined; the exit applies when both its top and base
		// activities belong to this package and it holds more than one activity.
		List<RunningTaskInfo> mRunningTaskInfo = mActivityManager.getRunningTasks(1);
		for (RunningTaskInfo info : mRunningTaskInfo) {
			if (info.topActivity.getPackageName().equals(mPackageName) && info.baseActivity.getPackageName().equals(mPackageName)) {
				if(info.numActivities > 1){
					LoggerUtil.LogI(TAG, "无须再次启动，直接进入App");
					// onCreate returns after this, so no sync and no next screen follow.
					this.finish();
				}
			}
		}
	}
	
	/**
	 * Picks one of three starts: a test package without a domain goes straight to login, an online
	 * device starts the style check, and an offline device skips all syncing and uses what is
	 * stored.
	 */
	public void stepView(){
		mProgressBar = (ProgressBar)this.findViewById(R.id.pb_init_base_data);
		mProgressBar.setMax(maxProgress);
		if(MApplication.isTextPackage && TextUtils.isEmpty(MApplication.domain)){
			//如果是测试包且没有胚子，则跳转到登录界面，不做任何事情
			LoggerUtil.LogE(TAG, "是测试包且没有胚子,需要跳转值loginActivity界面");
			isAutoLogin = false;
			// Adding maxProgress fills the bar in one run, so gotoNextActivity follows once the
			// animation ends.
			setincreaseProgress(maxProgress);
		}else{
			//判断网络是否可用，网络可用才执行网络访问的动作，否则直接进入以前的界面即可
			if (ConnectiveUtil.isConnected(this)) {
				// Starts the request chain; each later step is issued from onResult.
				ActionCheckStyle.CheckStylePacket checkStylePacket = new ActionCheckStyle.CheckStylePacket();
				doRequest(checkStylePacket, ActionCheckStyle.CheckStyleHandler.class);
			} else {
				// Offline, both stored tokens must be non-empty to go on as logged in; nothing is
				// checked against the server.
				String access_token = PreferenceUser.getInstace().getAccessToken(InitActivity.this);
				String refresh_token = PreferenceUser.getInstace().getRefreshToken(InitActivity.this);
				if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(refresh_token)) {
					isAutoLogin = true;
				}
				setincreaseProgress(maxProgress);
			}
		}
	}
	

	
	/**
	 * Called only from the progress handler on the UI thread. With isAutoLogin it loads stored
	 * config and user data and chooses by stored user type: a registered student or a teacher gets
	 * MainActivity, an unregistered student JobIntentionRegisterActivity, a company user
	 * CompanyWebActivity.
	 */
	public void gotoNextActivity(){
		Intent intent = new Intent();
		if(isAutoLogin){
			MApplication.getInstace().initBaseConfigData();
			MApplication.getInstace().initUserInfo();
			// 判断用户类型
			String curUserType = PreferenceUser.getInstace().getUserType(InitActivity.this);
			if (curUserType.equals(UType.STUDENT.getCode())) {
				if (PreferenceUser.getInstace().isRegister(this)) {
					intent.setClass(InitActivity.this, MainActivity.class);
				} else {
					intent.setClass(InitActivity.this,JobIntentionRegisterActivity.class);
				}
			} else if (curUserType.equals(UType.TEACHER.getCode())) {
				intent.setClass(InitActivity.this, MainActivity.class);
			} else if (curUserType.equals(UType.COMPANY.getCode())) {
				intent.setClass(InitActivity.this, CompanyWebActivity.class);
				// The company page URL is urlBase, then the vip path, then the access token from
				// the login result.
				intent.putExtra(
						"url",
						MApplication.urlBase
								+ "vip/default/index/access_token/"
								+ MApplication.getInstace().getLoginResult().getLoginInfo().getAccess_token());
			}
		}else{
			intent.setClass(InitActivity.this, LoginActivity.class);
		}
		// Library data is loaded into the application on every path, login included.
		MApplication.getInstace().initLibraryData();
		startActivity(intent);
		// Finishing removes this screen, so back does not return to it.
		finish();
	}

	
	/**
	 * Reached after the library step. With both tokens it sends the auto-login request, whose
	 * reply continues the chain; isAutoLogin is set true at once, and onNotOkay resets it on a
	 * 401.
	 */
	public void autoLogin() {
		String access_token = PreferenceUser.getInstace().getAccessToken(InitActivity.this);
		String refresh_token = PreferenceUser.getInstace().getRefreshToken(InitActivity.this);
		if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(refresh_token)) {
			BasePacket packet = new ActionAutoLogin.AutoLoginPacket(MApplication.getInstace().getAndroidId(), SystemUtil.getInstance().getSoftwareVersion(this),PreferenceUser.getInstace().getUserType(this));
			doRequest(packet, ActionAutoLogin.AutoLoginHandler.class);
			isAutoLogin = true;
		} else {
			isAutoLogin = false;
			// Without tokens the rest of the bar is added at once. Since actualProgress never
			// exceeds expectProgress, the new target is at least 120 and the cap is hit; e.g. with
			// expectProgress 52 and actualProgress 40, the increment 80 lifts the target to 132,
			// capped to 120.
			setincreaseProgress(maxProgress - actualProgress);
		}
	}
	
	/**
	 * Each call starts a new thread; the threads queue on syncObj, so increments take effect one
	 * at a time in lock order.
	 */
	public void setincreaseProgress(int increase){
		new Thread(new MyRefreshProgress(increase)).start();
	}
	
	/**
	 * Every request shares one listener, so replies arrive in onResult and are told apart only by
	 * the operation id.
	 */
	public void doRequest(BasePacket pack, Class<? extends Handleable> handleableClazz) {
		OperationDispatcher.getInstance().request(pack, handleableClazz,getOperationListener());
	}
	
	/**
	 * Created on first use and reused, so every request in the chain reports to the same object
	 * and the same fields.
	 */
	public OperationListener getOperationListener(){
		if(mListener == null){
			mListener = new OperationListener() {

				@Override
				public void onStateChanged(long operationId, Bundle extras,
						int what, Object obj) {
					// A state change only shows a toast; the chain carries on.
					SuperToastUtils.showShort(InitActivity.this, "网络状态发生变化");
				}

				@Override
				public void onResult(long id, Bundle extras, HandledResult result) {
					// The id tells which operation replied; each case handles one reply and starts
					// the next step.
					switch ((int)id) {
					// Style check reply: adds 13, then downloads the style if none is stored or
					// the update time differs; otherwise it adds the second 13 and moves on to the
					// library check.
					case 1000:
						setincreaseProgress(13);
						if (result.obj != null) {
							//一旦检测到风格有更新，则下载对应的信息进行保存
							styleEntityHasUpdate = (BaseDataStyleEntity) result.obj;
							BaseDataStyleEntity dbStyleEntity = BaseDataOperation.getInstace().findStyleData();
							if (dbStyleEntity == null) {
								doGetStyleRequest();
								
							} else {
								if (dbStyleEntity.getUpdatetime() != styleEntityHasUpdate.getUpdatetime()) {
									doGetStyleRequest();
								} else{
									setincreaseProgress(13);
									// 如果风格样式不需要修改，则进入检测字典库md5阶段
									ActionCheckLibrary.CheckLibraryPacket libraryMD5Packet = new ActionCheckLibrary.CheckLibraryPacket();
									doRequest(libraryMD5Packet, ActionCheckLibrary.CheckLibraryHandler.class);
									LoggerUtil.LogI(TAG, "style-update");
								}
							}

						}
						LoggerUtil.LogI(TAG, "style-check");
						break;
					// Style download reply: adds the second 13 and starts the library check,
					// whether or not a body came back.
					case 1001:
						setincreaseProgress(13);
						if(result.obj != null){
							//将新风格信息存入数据库，更新时间使用检测阶段返回的时间
							BaseDataStyleEntity baseDataStyleEntity = (BaseDataStyleEntity)result.obj;
							// Stored with the check's update time, so the next start's check
							// compares equal and skips the download.
							baseDataStyleEntity.setUpdatetime(styleEntityHasUpdate.getUpdatetime());
							BaseDataOperation.getInstace().savaStyleData(baseDataStyleEntity);
						}
						// 在风格样式更新保存完成后，进行字典库的缓存操作，先是做检测
						ActionCheckLibrary.CheckLibraryPacket libraryMD5Packet = new ActionCheckLibrary.CheckLibraryPacket();
						doRequest(libraryMD5Packet, ActionCheckLibrary.CheckLibraryHandler.class);
						LoggerUtil.LogI(TAG, "style-update");
						break;
					// Library check reply: builds libraryNames and either downloads them, or adds
					// the second 13 and goes to autoLogin.
					case 1003:
						setincreaseProgress(13);
						if (result.results != null && result.results.size() > 0) {
							baseLibraryEntities = (List<BaseDataLibraryEntity>) result.results;
							//对比服务器与数据库中字典的md5，找出需要更新的字典
							List<BaseDataLibraryEntity> dbBaseLibraryEntities = BaseDataOperation.getInstace().findAllLibraryData();
							libraryNames = new ArrayList<String>();
							// With nothing stored, every name in R.array.library_array is
							// requested, not only the names in the reply.
							if(dbBaseLibraryEntities == null || dbBaseLibraryEntities.size() == 0){
								//如果数据库没有，则需要从网络加载
								libraryNames.addAll(Arrays.asList(getResources().getStringArray(R.array.library_array)));
							}else{
								// Name-by-name match; only libraries present in both lists with
								// different md5 values are queued. Example: server A:x, B:y and
								// stored A:x, B:z queue just B. A server library with no stored
								// row is not queued here.
								for(int i=0;i<baseLibraryEntities.size();i++){
									BaseDataLibraryEntity libraryEntity = baseLibraryEntities.get(i);
									for(int j=0;j<dbBaseLibraryEntities.size();j++){
										BaseDataLibraryEntity dbBaseLibraryEntity = dbBaseLibraryEntities.get(j);
										if(!libraryEntity.getName().equals(dbBaseLibraryEntity.getName())){
											continue;
										}
										if(!libraryEntity.getMd5().equals(dbBaseLibraryEntity.getMd5())){
											libraryNames.add(libraryEntity.getName());
										}
										break;
									}
								}
							}
							if(libraryNames != null && libraryNames.size() > 0) {
								LoggerUtil.LogI(TAG, "需要加载字典数据：" + libraryNames.toString());
								ActionGetLibrary.GetLibraryPacket getLibraryPacket = new ActionGetLibrary.GetLibraryPacket(libraryNames);
								doRequest(getLibraryPacket,ActionGetLibrary.GetLibraryHandler.class);
							}else{
								setincreaseProgress(13);
								autoLogin();
								LoggerUtil.LogI(TAG, "library-update");
							}
						}else{
							// An empty check reply is treated as nothing to update.
							setincreaseProgress(13);
							autoLogin();
						}
						LoggerUtil.LogI(TAG, "library-check");
						break;
					// Library download reply: adds the second 13, saves, then continues to
					// autoLogin even if the body was empty.
					case 1002:
						setincreaseProgress(13);
						if(result.results != null && result.results.size() > 0){
							List<BaseDataLibraryEntity> contentBaseLibraryEntities = (List<BaseDataLibraryEntity>) result.results;
							for(int i=0;i<contentBaseLibraryEntities.size();i++){
								BaseDataLibraryEntity contentBaseDataLibraryEntity = contentBaseLibraryEntities.get(i);
								// Copies md5 and update time from the check list by name, so the
								// stored rows compare equal on the next start; this relies on
								// baseLibraryEntities set by the check reply.
								for(int j=0;j<baseLibraryEntities.size();j++){
									BaseDataLibraryEntity baseDataLibraryEntity = baseLibraryEntities.get(j);
									if(contentBaseDataLibraryEntity.getName().equals(baseDataLibraryEntity.getName())){
										contentBaseDataLibraryEntity.setMd5(baseDataLibraryEntity.getMd5());
										contentBaseDataLibraryEntity.setUpdatetime(baseDataLibraryEntity.getUpdatetime());
										break;
									}
								}
							}
							BaseDataOperation.getInstace().savaLibrary(contentBaseLibraryEntities);
						}
						autoLogin();
						LoggerUtil.LogI(TAG, "library-update");
						break;
					// Menu check reply: adds 13, collects menus whose md5 differs and sends one
					// download per menu; with no changes or an empty reply it adds the second 13
					// at once.
					case 1004:
						setincreaseProgress(13);
						if(result.results != null && result.results.size() > 0){
							List<BaseDataCheckConfigMenuEntity> baseCheckConfigMenuEntities = (List<BaseDataCheckConfigMenuEntity>) result.results;
							List<BaseDataCheckConfigMenuEntity> dbBaseDataCheckConfigMenuEntityList = BaseDataOperation.getInstace().findAllCheckConfigMenuData();
							configMenuRequests = new ArrayList<BaseDataCheckConfigMenuEntity>();
							if(dbBaseDataCheckConfigMenuEntityList == null || dbBaseDataCheckConfigMenuEntityList.size() == 0){
								//如果数据库没有，则需要从网络加载
								configMenuRequests.addAll(baseCheckConfigMenuEntities);
								// Set here, but raised by ++ in the other branch; both count the
								// downloads sent below.
								configMenuRequestCount = configMenuRequests.size();
							}else{
								// Matched by type with the same rule as libraries: only types
								// stored with a different md5 are queued.
								for(int i=0;i<baseCheckConfigMenuEntities.size();i++){
									BaseDataCheckConfigMenuEntity baseDataCheckConfigMenuEntity = baseCheckConfigMenuEntities.get(i);
									for(int j=0;j<dbBaseDataCheckConfigMenuEntityList.size();j++){
										BaseDataCheckConfigMenuEntity dbBaseDataCheckConfigMenuEntity = dbBaseDataCheckConfigMenuEntityList.get(j);
										if(!baseDataCheckConfigMenuEntity.getType().equals(dbBaseDataCheckConfigMenuEntity.getType())){
											continue;
										}
										if(!baseDataCheckConfigMenuEntity.getMd5().equals(dbBaseDataCheckConfigMenuEntity.getMd5())){
											configMenuRequests.add(baseDataCheckConfigMenuEntity);
											configMenuRequestCount ++;
										}
										break;
									}
								}
							}
							// Downloads are sent together, and their replies can come in any
							// order; case 1005 counts them down.
							if(configMenuRequestCount > 0) {
								for(int i=0;i<configMenuRequests.size();i++){
									BaseDataCheckConfigMenuEntity menuEntity = configMenuRequests.get(i);
									doGetConfigMenuRequest(menuEntity.getUrl());
								}
							}else{
								setincreaseProgress(13);
								LoggerUtil.LogI(TAG, "configmenu--update");
							}
						}else{
							setincreaseProgress(13);
						}
						LoggerUtil.LogI(TAG, "configmenu--check");
						break;
					// Menu download reply, one per queued menu; it adds no progress until the last
					// one.
					case 1005:
						if(result.results != null && result.results.size() > 0){
							List<BaseDataConfigMenuEntity> baseConfigMenuEntities = (List<BaseDataConfigMenuEntity>) result.results;
							BaseDataOperation.getInstace().savaConfigMenuBySubtype(baseConfigMenuEntities);
						}
						// Decrements even when a reply is empty, so one empty reply still counts
						// as done. The changed checks are saved only once every menu has replied,
						// so a menu that failed is fetched again on the next start.
						configMenuRequestCount--;
						if(configMenuRequestCount ==0){
							BaseDataOperation.getInstace().savaCheckConfigMenuData(configMenuRequests);
							setincreaseProgress(13);
							LoggerUtil.LogI(TAG, "configmenu--update");
						}
						break;
					// Search check reply: adds 13, then downloads the search config when nothing
					// is stored or the search value differs; otherwise it adds the second 13.
					case 1008:
						setincreaseProgress(13);
						if (result.obj != null) {
							checkConfigSearchEntity = (BaseDataCheckConfigSearchEntity) result.obj;
							BaseDataCheckConfigSearchEntity dbCheckConfigSearchEntity = BaseDataOperation.getInstace().findConfigSearchUpdateTime();
							if(dbCheckConfigSearchEntity == null || dbCheckConfigSearchEntity.getSearch() != checkConfigSearchEntity.getSearch()){
								LoggerUtil.LogI(TAG, "搜索配置文件需要更新");
								ActionGetConfigSearch.GetConfigSearchPacket configSearchPacket = new ActionGetConfigSearch.GetConfigSearchPacket();
								doRequest(configSearchPacket, ActionGetConfigSearch.GetConfigSearchHandler.class);
							}else{
								setincreaseProgress(13);
								LoggerUtil.LogI(TAG, "configsearch--update");
							}
						}
						LoggerUtil.LogI(TAG, "configsearch--check");
						break;
					// Search download reply: adds the second 13 whatever the body held.
					case 1009:
						// The new marker is stored only with a non-empty body, so an empty reply
						// leaves the old marker and the next start checks again.
						if (result.results != null && result.results.size() > 0) {
							BaseDataOperation.getInstace().savaConfigSearchUpdateTime(checkConfigSearchEntity);
							List<BaseDataConfigSearchEntity> configSearchEntities = (List<BaseDataConfigSearchEntity>) result.results;
							BaseDataOperation.getInstace().savaConfigSearchData(configSearchEntities);
						}
						LoggerUtil.LogI(TAG, "configsearch--update");
						setincreaseProgress(13);
						break;
					// Auto-login reply. A result carrying extras goes to onNotOkay with the code
					// inside them; otherwise the body is read as a LoginResultEntity.
					case 1011:
						if(result != null && result.extras != null){
							onNotOkay(id, result.extras, result.extras.getInt("code"), null);
						}else{
							//判断头像是否有变化，如果有变化，重新下载保存头像
							final LoginResultEntity loginResultEntity = (LoginResultEntity)result.obj;
							final UserTop oldUserTop = PreferenceUser.getInstace().getLoginInfo(InitActivity.this).getUserTop();
							// For non-company users whose avatar time changed, the new avatar is
							// downloaded on a background thread while the new URL and time are
							// stored at once.
							if(!UType.COMPANY.getCode().equals(PreferenceUser.getInstace().getUserType(InitActivity.this)) && !loginResultEntity.getUserTop().getAvatar_time().equals(oldUserTop.getAvatar_time())){
								LoggerUtil.LogI(TAG, "头像发生改变，删除本地缓存的头像");
								new Thread(new Runnable() {
									public void run() {
										AvatarUtils.saveAvatarAndReturnBitmap(InitActivity.this, loginResultEntity.getUserTop().getAvatar_url());
									}
								}).start();
								//将新的头像url信息保存到本地
								PreferenceUser.getInstace().setAvatarInfo(InitActivity.this, loginResultEntity.getUserTop().getAvatar_url(), loginResultEntity.getUserTop().getAvatar_time());
							}
							PreferenceUser.getInstace().setLoginInfo(InitActivity.this, loginResultEntity);
							// Login adds 16, the only step that is not 13, bringing the full path
							// to 52 + 16 = 68 before the two parallel steps of 26 each.
							setincreaseProgress(16);
							
							//登陆完成后，请求ConfigMenu和ConfigSearch；
							doRequestsWithConfigMenuAndConfigSearch();
						}
						break;
					default:
						break;
					}
				}

				@Override
				public void onError(long id, Bundle extras, IOException e) {
					SuperToastUtils.showShort(InitActivity.this, R.string.network_error);
					InitActivity.this.finish();
				}

				@Override
				public void onError(long id, Bundle extras, Exception e) {
					SuperToastUtils.showShort(InitActivity.this, R.string.network_error);
					InitActivity.this.finish();
				}

				@Override
				public void onNotOkay(long id, Bundle extras, int code, String content) {
					// Only a 401 on auto login falls back: the bar is filled with isAutoLogin
					// false, so gotoNextActivity opens LoginActivity. Any other code closes the
					// screen.
					if(id == 1011L && code == 401){
						SuperToastUtils.showShort(InitActivity.this, "登录失效，重新登录");
						isAutoLogin = false;
						setincreaseProgress(maxProgress);
					}else{
						SuperToastUtils.showShort(InitActivity.this, R.string.not_success_data);
						InitActivity.this.finish();
					}
				}
			};
		}
		
		return mListener;
	}
	
	/**
	 * Sends both checks back to back without waiting; their chains run side by side, and each adds
	 * 26 to the bar.
	 */
	private void doRequestsWithConfigMenuAndConfigSearch(){
		ActionCheckConfigMenu.CheckConfigMenuPacket checkConfigMenuMD5Packet = new ActionCheckConfigMenu.CheckConfigMenuPacket();
		doRequest(checkConfigMenuMD5Packet, ActionCheckConfigMenu.CheckConfigMenuHandler.class);

		ActionCheckConfigSearch.CheckConfigSearchPacket checkConfigSearchPacket = new ActionCheckConfigSearch.CheckConfigSearchPacket();
		doRequest(checkConfigSearchPacket, ActionCheckConfigSearch.CheckConfigSearchHandler.class);
	}
	
	/**
	 * One download per changed menu, addressed by the URL from its check entry.
	 */
	private void doGetConfigMenuRequest(String url) {
		ActionGetConfigMenu.GetConfigMenuPacket configMenuPacket = new ActionGetConfigMenu.GetConfigMenuPacket(url);
		doRequest(configMenuPacket, ActionGetConfigMenu.GetConfigMenuHandler.class);
	}
	
	/**
	 * Style download; its reply is handled in the style-download case of onResult.
	 */
	private void doGetStyleRequest() {
		ActionGetStyle.GetStylePacket stylePacket = new ActionGetStyle.GetStylePacket();
		doRequest(stylePacket, ActionGetStyle.GetStyleHandler.class);
	}
}
