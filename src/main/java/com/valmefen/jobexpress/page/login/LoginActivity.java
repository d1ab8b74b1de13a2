/*
 * Signs a user into a school job portal as a student, teacher or company, then syncs local
 * reference data before leaving the screen. The login button reads the form, may rebuild the
 * server URLs from a typed school domain, and sends one login request through a shared dispatcher.
 * A single listener routes every reply by its numeric id: a successful login saves the session
 * and, for non-company users, starts three parallel version checks whose follow-up downloads each
 * add to one progress counter. When that counter reaches exactly 60 the dialog closes and the next
 * screen opens. Any failed request only shows an error.
 */
package com.valmefen.jobexpress.page.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import chonwhite.httpoperation.Handleable;
import chonwhite.httpoperation.HandledResult;
import chonwhite.httpoperation.OperationDispatcher;
import chonwhite.httpoperation.OperationListener;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.R;
import com.valmefen.jobexpress.data.Preference.PreferaceUrl;
import com.valmefen.jobexpress.data.Preference.PreferenceUser;
import com.valmefen.jobexpress.data.db.operation.BaseDataOperation;
import com.valmefen.jobexpress.entity.BaseDataCheckConfigMenuEntity;
import com.valmefen.jobexpress.entity.BaseDataCheckConfigSearchEntity;
import com.valmefen.jobexpress.entity.BaseDataConfigMenuEntity;
import com.valmefen.jobexpress.entity.BaseDataConfigSearchEntity;
import com.valmefen.jobexpress.entity.BaseDataLibraryEntity;
import com.valmefen.jobexpress.entity.LoginResultEntity;
import com.valmefen.jobexpress.enums.UType;
import com.valmefen.jobexpress.net.action.ActionCheckConfigMenu;
import com.valmefen.jobexpress.net.action.ActionCheckConfigSearch;
import com.valmefen.jobexpress.net.action.ActionCheckLibrary;
import com.valmefen.jobexpress.net.action.ActionCompanyLogin;
import com.valmefen.jobexpress.net.action.ActionGetConfigMenu;
import com.valmefen.jobexpress.net.action.ActionGetConfigSearch;
import com.valmefen.jobexpress.net.action.ActionGetLibrary;
import com.valmefen.jobexpress.net.action.ActionStudentLogin;
import com.valmefen.jobexpress.net.action.ActionTeacherLogin;
import com.valmefen.jobexpress.page.CompanyWebActivity;
import com.valmefen.jobexpress.page.MainActivity;
import com.valmefen.jobexpress.page.init.JobIntentionRegisterActivity;
import com.valmefen.jobexpress.util.AvatarUtils;
import com.valmefen.jobexpress.util.LoggerUtil;
import com.valmefen.jobexpress.util.SuperToastUtils;
import com.valmefen.jobexpress.util.SystemUtil;
import com.valmefen.jobexpress.widget.CustomDeleteEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Login screen whose views are bound by the afinal annotations below; the click attributes name
 * the public methods login, getPassword and more, which must keep those exact signatures taking a
 * View.
 */
public class LoginActivity extends FinalActivity {
    final private static String TAG = "LoginActivity";
    /**
     * Item indexes in moreItems, not user-type codes: index 0 opens password recovery and 1 to 3
     * switch the login type.
     */
    private static final int LOGIN_TYPE_STU = 1;
    private static final int LOGIN_TYPE_TEA = 2;
    private static final int LOGIN_TYPE_COM = 3;
    private static final int GET_PASSWORD = 0;

    @ViewInject(id = R.id.tv_actionbar_title)
    private TextView tvTitle;
    @ViewInject(id = R.id.et_school_domain)
    private CustomDeleteEditText etSchoolDomain;
    @ViewInject(id = R.id.et_account)
    private CustomDeleteEditText etAccount;
    @ViewInject(id = R.id.et_password)
    private CustomDeleteEditText etPassword;
    @ViewInject(id = R.id.btn_login, click = "login")
    private Button btnLogin;
    @ViewInject(id = R.id.tv_getpassword, click = "getPassword")
    private TextView tvGetPassword;
    @ViewInject(id = R.id.tv_more, click = "more")
    private TextView tvMore;
    @ViewInject(id = R.id.lable_account)
    private TextView lable;
    @ViewInject(id = R.id.tr_domain)
    private TableRow trDomain;
    /**
     * Menu labels shown by more(); their order must match the index constants above, since the
     * chosen position is switched on directly.
     */
    String[] moreItems = {"找回密码", "学生登录", "教师登录", "企业登录"};

    /**
     * Runs once the progress counter reaches maxProgress, after the login result has been stored
     * in MApplication, which the company branch reads for its access token.
     */
    public void gotoNextActivity() {
        // Company logins never run the reference-data sync, so base configuration is loaded only
        // for students and teachers.
        if (!userType.equals(UType.COMPANY.getCode())) {
            MApplication.getInstace().initBaseConfigData();
        }
         MApplication.getInstace().initUserInfo();
        Intent intent = new Intent();
        // A student who has not yet registered a job intention goes to that registration screen
        // instead of the main page; teachers always go to the main page.
        if (userType.equals(UType.STUDENT.getCode())) {
            if (PreferenceUser.getInstace().isRegister(this)) {
                intent.setClass(this, MainActivity.class);
            } else {
                intent.setClass(this, JobIntentionRegisterActivity.class);
            }
        } else if (userType.equals(UType.TEACHER.getCode())) {
            intent.setClass(this, MainActivity.class);
        } else if (userType.equals(UType.COMPANY.getCode())){
            intent.setClass(this,CompanyWebActivity.class);
            // Company users get a web page whose URL is urlBase plus a fixed path ending in the
            // session access token.
            intent.putExtra("url",MApplication.urlBase+"vip/default/index/access_token/"+MApplication.getInstace().getLoginResult().getLoginInfo().getAccess_token());
        }
        // Finishing first keeps the login screen out of the back stack; the intent is started
        // afterwards.
        this.finish();
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //状态栏初始化
        SystemUtil.getInstance().setSystemBarTint(this, findViewById(R.id.content));
        // The school-domain row is shown only in this build mode, where login() builds the server
        // URLs from the typed domain.
        if (MApplication.isTextPackage) {
            trDomain.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(R.string.lable_title_stu_login);
        // The dialog is indeterminate; the numeric progress is tracked only in currProgress and
        // never drawn.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loginForwait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Student is the default login type until the user picks another one from the more() menu.
        userType = UType.STUDENT.getCode();
        // Stored config menu data is cleared on every launch of this screen, before any check
        // runs.
        BaseDataOperation.getInstace().clearConfigMenuData();
    }

    /**
     * Reads the form, picks the domain and validates it, then sends the login request that matches
     * userType. The reply arrives later in the shared listener.
     */
    public void login(View v) {
        strAccount = etAccount.getText().toString().trim();
        String deviceid = null;
        String appVersion = null;
        if (MApplication.isTextPackage) {
            strDomain = etSchoolDomain.getText().toString().trim();
            if (this.getPackageName().equals("com.valmefen.jobexpress")) {
                MApplication.appKey = "APP_KEY_PLACEHOLDER_1";
                MApplication.appID = "APP_ID_PLACEHOLDER_1";
                MApplication.urlBase = "https://" + strDomain + ".portal-one.example/";
            } else if (this.getPackageName().equals("com.jyjob.jobexpress")) {
                MApplication.appKey = "APP_KEY_PLACEHOLDER_2";
                MApplication.appID = "APP_ID_PLACEHOLDER_2";
                MApplication.urlBase = "https://" + strDomain + ".portal-two.example/";
            } else {
                // Any other package name keeps the existing appKey and appID and changes only the
                // host suffix.
                MApplication.urlBase = "https://" + strDomain + ".portal-three.example/";
            }
            MApplication.urlHelp = MApplication.urlBase + "about/view/id/3";
            MApplication.urlAbout = MApplication.urlBase + "about/";
            MApplication.urlSchool = MApplication.urlBase;
            MApplication.domain = strDomain;
        } else {
            // Without the domain row, the domain MApplication already holds is used.
            strDomain = MApplication.getInstace().getDomain();
        }
        strPassword = etPassword.getText().toString().trim();
        // Nothing is sent if a field is empty; vaildata has already shown the reason.
        if (vaildata()) {
            deviceid = SystemUtil.getInstance().getDeviceId(this);
            appVersion = SystemUtil.getInstance().getSoftwareVersion(this);
            // The counter is reset on each attempt. Adding zero still posts a message, which opens
            // the wait dialog on the handler's thread.
            currProgress = 0;
            addProgress(0);
            if (userType.equals(UType.TEACHER.getCode())) {
                ActionTeacherLogin.TeacherLoginPacket packet = new ActionTeacherLogin.TeacherLoginPacket(strDomain,
                        strAccount, strPassword, deviceid, appVersion);
                doRequest(packet, ActionTeacherLogin.TeacherLoginHandler.class);
            } else if (userType.equals(UType.STUDENT.getCode())) {
                ActionStudentLogin.StudentLoginPacket slpkt = new ActionStudentLogin.StudentLoginPacket(strDomain,
                        strAccount, strPassword, deviceid, appVersion);
                doRequest(slpkt, ActionStudentLogin.StudentLoginHandler.class);
            } else {
                ActionCompanyLogin.StudentLoginPacket clpkt = new ActionCompanyLogin.StudentLoginPacket(strDomain,
                        strAccount, strPassword, deviceid, appVersion);
                doRequest(clpkt, ActionCompanyLogin.CompanyLoginHandler.class);
            }
        }
    }

    /**
     * Values read from the form in login(); strAccount is saved to preferences after a successful
     * login.
     */
    private String strDomain;
    private String strAccount;
    private String strPassword;
    private ProgressDialog progressDialog;

    public void showDialog() {
        progressDialog.show();
    }

    public void hideDialog() {
        progressDialog.dismiss();
    }

    /**
     * Every request uses the same lazily created listener, so all replies come back through one
     * onResult and are told apart only by their id.
     */
    public void doRequest(BasePacket packet,
                          Class<? extends Handleable> handleableClazz) {
        OperationDispatcher.getInstance().request(packet, handleableClazz,
                getOperationListener());
    }

    private OperationListener mOperationListener;

    /**
     * Builds the listener once and reuses it. Its onResult switch drives the whole post-login
     * sequence, and its fields carry state between replies, such as the server library list and
     * the config search stamp.
     */
    public OperationListener getOperationListener() {
        if (mOperationListener == null) {
            mOperationListener = new OperationListener() {
                @SuppressWarnings({"unused", "unchecked"})
                @Override
                public void onResult(long id, Bundle extras, HandledResult result) {

                    // Each case is independent; the progress sum across cases has to reach exactly
                    // maxProgress for navigation to happen.
                    switch ((int) id) {
                        // Library version reply: lists server dictionaries with names and MD5s.
                        // This branch always adds 20 in total: 10 here, plus 10 either at once or
                        // when the follow-up download reply arrives.
                        case 1003:
                            addProgress(10);
                            if (result.results != null && result.results.size() > 0) {
                                // Kept in a field because the download reply copies each entry's
                                // MD5 and update time from this list.
                                baseLibraryEntities = (List<BaseDataLibraryEntity>) result.results;
                                List<BaseDataLibraryEntity> dbBaseLibraryEntities = BaseDataOperation.getInstace().findAllLibraryData();
                                libraryNames = new ArrayList<String>();
                                // With no stored libraries, every name in the bundled
                                // library_array resource is requested. Otherwise a name is
                                // requested only when it exists on both sides with different MD5s.
                                // For example, server {A:x, B:y} and stored {A:x, B:z} give [B]. A
                                // server name with no stored match is not added.
                                if (dbBaseLibraryEntities == null || dbBaseLibraryEntities.size() == 0) {
                                    String[] strLibraryNames = getResources().getStringArray(R.array.library_array);
                                    libraryNames.addAll(Arrays.asList(strLibraryNames));
                                } else {
                                    for (int i = 0; i < baseLibraryEntities.size(); i++) {
                                        BaseDataLibraryEntity baseDataLibraryEntity = baseLibraryEntities.get(i);
                                        for (int j = 0; j < dbBaseLibraryEntities.size(); j++) {
                                            BaseDataLibraryEntity baseDataLibraryEntityFromDb = dbBaseLibraryEntities.get(j);
                                            if (baseDataLibraryEntity.getName().equals(baseDataLibraryEntityFromDb.getName())) {
                                                if (!baseDataLibraryEntity.getMd5().equals(baseDataLibraryEntityFromDb.getMd5())) {
                                                    libraryNames.add(baseDataLibraryEntity.getName());
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                // No changed libraries means no download, so the second 10 is
                                // added here instead.
                                if (libraryNames != null && libraryNames.size() > 0) {
                                    LoggerUtil.LogI(TAG, "需要加载字典数据：" + libraryNames.toString());
                                    ActionGetLibrary.GetLibraryPacket dataPacket = new ActionGetLibrary.GetLibraryPacket(libraryNames);
                                    doRequest(dataPacket, ActionGetLibrary.GetLibraryHandler.class);
                                } else {
                                    addProgress(10);
                                }

                            } else {
                                addProgress(10);
                            }
                            LoggerUtil.LogI(TAG, "library-check");
                            break;
                        // Library download reply: adds the second 10 for the library path, then
                        // saves the content.
                        case 1002:
                            addProgress(10);
                            // The downloaded entries are matched by name to the server list from
                            // the check, and they take its MD5 and update time. The next check
                            // then sees them as current.
                            if (result.results != null && result.results.size() > 0) {
                                List<BaseDataLibraryEntity> contentBaseLibraryEntities = (List<BaseDataLibraryEntity>) result.results;
                                for (int i = 0; i < contentBaseLibraryEntities.size(); i++) {
                                    BaseDataLibraryEntity contentBaseDataLibraryEntity = contentBaseLibraryEntities.get(i);
                                    for (int j = 0; j < baseLibraryEntities.size(); j++) {
                                        BaseDataLibraryEntity baseDataLibraryEntity = baseLibraryEntities.get(j);
                                        if (contentBaseDataLibraryEntity.getName().equals(baseDataLibraryEntity.getName())) {
                                            contentBaseDataLibraryEntity.setMd5(baseDataLibraryEntity.getMd5());
                                            contentBaseDataLibraryEntity.setUpdatetime(baseDataLibraryEntity.getUpdatetime());
                                            break;
                                        }
                                    }
                                }
                                BaseDataOperation.getInstace().savaLibrary(contentBaseLibraryEntities);
                            }
                            LoggerUtil.LogI(TAG, "library-update");
                            break;
                        // Config menu version reply, matched by type instead of name. This branch
                        // also totals 20: 10 is always added at the end, and 10 more comes either
                        // from the no-update paths or from the last download reply.
                        case 1004:
                            if (result.results != null && result.results.size() > 0) {
                                List<BaseDataCheckConfigMenuEntity> baseCheckConfigMenuEntities = (List<BaseDataCheckConfigMenuEntity>) result.results;
                                List<BaseDataCheckConfigMenuEntity> dbBaseDataCheckConfigMenuEntityList = BaseDataOperation.getInstace().findAllCheckConfigMenuData();
                                configMenuRequests = new ArrayList<BaseDataCheckConfigMenuEntity>();
                                // With no stored check data every server entry is fetched.
                                // Otherwise only types present on both sides with changed MD5s are
                                // fetched, and each one counted in configMenuRequestCount.
                                if (dbBaseDataCheckConfigMenuEntityList == null || dbBaseDataCheckConfigMenuEntityList.size() == 0) {
                                    configMenuRequests.addAll(baseCheckConfigMenuEntities);
                                    configMenuRequestCount = configMenuRequests.size();
                                } else {
                                    for (int i = 0; i < baseCheckConfigMenuEntities.size(); i++) {
                                        BaseDataCheckConfigMenuEntity baseDataCheckConfigMenuEntity = baseCheckConfigMenuEntities.get(i);
                                        for (int j = 0; j < dbBaseDataCheckConfigMenuEntityList.size(); j++) {
                                            BaseDataCheckConfigMenuEntity dbBaseDataCheckConfigMenuEntity = dbBaseDataCheckConfigMenuEntityList.get(j);
                                            if (baseDataCheckConfigMenuEntity.getType().equals(dbBaseDataCheckConfigMenuEntity.getType())) {
                                                if (!baseDataCheckConfigMenuEntity.getMd5().equals(dbBaseDataCheckConfigMenuEntity.getMd5())) {
                                                    configMenuRequests.add(baseDataCheckConfigMenuEntity);
                                                    configMenuRequestCount++;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                // One request is sent per changed entry. They finish in any order,
                                // and the countdown in the next case waits for all of them.
                                if (configMenuRequestCount > 0) {
                                    for (int i = 0; i < configMenuRequests.size(); i++) {
                                        BaseDataCheckConfigMenuEntity baseDataCheckConfigMenuEntity = configMenuRequests.get(i);
                                        doGetConfigMenuRequest(baseDataCheckConfigMenuEntity.getUrl());
                                    }
                                } else {
                                    addProgress(10);
                                    LoggerUtil.LogI(TAG, "configmenu--update");
                                }
                            } else {
                                addProgress(10);
                            }
                            LoggerUtil.LogI(TAG, "configmenu--check");
                            // Added on every path through this case, whether or not downloads were
                            // started.
                            addProgress(10);
                            break;
                        // One config menu download reply. Its data is saved at once, but the check
                        // entries and the progress step are stored only when the count of pending
                        // downloads reaches zero.
                        case 1005:
                            if (result.results != null && result.results.size() > 0) {
                                List<BaseDataConfigMenuEntity> baseConfigMenuEntities = (List<BaseDataConfigMenuEntity>) result.results;
                                BaseDataOperation.getInstace().savaConfigMenuBySubtype(baseConfigMenuEntities);
                            }
                            if (--configMenuRequestCount == 0) {
                                BaseDataOperation.getInstace().savaCheckConfigMenuData(configMenuRequests);
                                addProgress(10);
                                LoggerUtil.LogI(TAG, "configmenu--update");
                            }
                            break;
                        // Config search version reply: a single object rather than a list. The
                        // server stamp is kept in checkConfigSearchEntity and saved only after the
                        // download succeeds.
                        case 1008:
                            if (result.obj != null) {
                                checkConfigSearchEntity = (BaseDataCheckConfigSearchEntity) result.obj;
                                BaseDataCheckConfigSearchEntity dbCheckConfigSearchEntity = BaseDataOperation.getInstace().findConfigSearchUpdateTime();

                                // A download is needed when nothing is stored or the stored search
                                // value differs from the server's; otherwise the second 10 is
                                // added here.
                                if (dbCheckConfigSearchEntity == null || dbCheckConfigSearchEntity.getSearch() != checkConfigSearchEntity.getSearch()) {
                                    LoggerUtil.LogI(TAG, "搜索配置文件需要更新");
                                    ActionGetConfigSearch.GetConfigSearchPacket packet = new ActionGetConfigSearch.GetConfigSearchPacket();
                                    doRequest(packet, ActionGetConfigSearch.GetConfigSearchHandler.class);
                                } else {
                                    addProgress(10);
                                    LoggerUtil.LogI(TAG, "configsearch--update");
                                }
                            }
                            // First 10 for the search path; the second comes from above or from
                            // the download reply.
                            addProgress(10);
                            LoggerUtil.LogI(TAG, "configsearch--check");
                            break;
                        // Config search download reply: adds the second 10 whether or not data
                        // came back.
                        case 1009:
                            if (result.results != null && result.results.size() > 0) {
                                // The update stamp is written only when data arrived, so an empty
                                // reply leaves the old stamp and the next check asks again.
                                BaseDataOperation.getInstace().savaConfigSearchUpdateTime(checkConfigSearchEntity);
                                List<BaseDataConfigSearchEntity> configSearchEntities = (List<BaseDataConfigSearchEntity>) result.results;
                                BaseDataOperation.getInstace().savaConfigSearchData(configSearchEntities);
                            }
                            LoggerUtil.LogI(TAG, "configsearch--update");
                            addProgress(10);
                            break;
                        // Login reply. A non-null object means success; otherwise the message text
                        // sent in the extras is shown.
                        case 1010:
                            if (result.obj != null) {
                                final LoginResultEntity resultEntity = (LoginResultEntity) result.obj;
                                // The avatar is saved on a separate thread, so the download
                                // happens outside this callback.
                                if(!userType.equals(UType.COMPANY.getCode())){//公司登录图像不缓存
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AvatarUtils.saveAvatarAndReturnBitmap(LoginActivity.this,
                                                    resultEntity.getUserTop().getAvatar_url());
                                        }
                                    }).start();
                                }
                                // Saves the current URLs, domain and app credentials together with
                                // the session, so the chosen server stays with the stored login.
                                PreferaceUrl.getInstance()
                                        .set(LoginActivity.this, MApplication.urlBase, MApplication.urlSchool,
                                                MApplication.urlHelp, MApplication.urlAbout, MApplication.domain, MApplication.appKey, MApplication.appID);
                                MApplication.getInstace().setLoginResult(resultEntity);
                                PreferenceUser.getInstace().setUserType(
                                        LoginActivity.this, userType);
                                PreferenceUser.getInstace().setLoginInfo(
                                        LoginActivity.this, resultEntity);
                                PreferenceUser.getInstace().setAccount(LoginActivity.this, strAccount);

                                MApplication.getInstace().registerPushService();
                                // Company logins skip the sync: adding maxProgress at once takes
                                // the counter from 0 to 60 and triggers navigation.
                                if(userType.equals(UType.COMPANY.getCode())){
                                    addProgress(maxProgress);
                                }else{
                                    doRequests();
                                }
                            } else {
                                // The dialog closes, but the counter is not reset; the next
                                // login() call resets it.
                                hideDialog();
                                Bundle extra = result.extras;
                                showMsg(extra.getString("msg"));
                            }
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onStateChanged(long pid, Bundle extras, int newState,
                                           Object message) {
                }

                // Any failed request, at login or during the sync, ends the same way. The counter
                // stops short of maxProgress, so the screen stays open with the dialog hidden.
                @Override
                public void onNotOkay(long id, Bundle extras, int errCode,
                                      String errMsg) {
                    showMsg(R.string.ret_error_network);
                    hideDialog();
                }

                @Override
                public void onError(long id, Bundle extras, IOException e) {
                    showMsg(R.string.ret_error_network);
                    hideDialog();
                }

                @Override
                public void onError(long id, Bundle extras, Exception e) {
                    showMsg(R.string.ret_error_network);
                    hideDialog();
                }

            };
        }
        return mOperationListener;
    }

    /**
     * Target for the counter: 20 each from the library, config menu and config search paths, or 60
     * at once for a company.
     */
    private int maxProgress = 60;
    private int currProgress = 0;

    /**
     * Synchronized so that updates to the total, and the order of the posted totals, stay
     * consistent. The message carries the running total in arg1, so the handler sees 10, 20 and so
     * on up to 60.
     */
    private synchronized void addProgress(int progress) {
        currProgress += progress;
        mHandler.obtainMessage(0, currProgress, 0).sendToTarget();
    }

    /**
     * Handles counter messages on the thread that created this Handler. It shows the dialog on the
     * first message and navigates only when a total equals maxProgress exactly; overshooting 60
     * would never navigate.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!progressDialog.isShowing()) {
                showDialog();
            }
            if (maxProgress == msg.arg1) {
                hideDialog();
                gotoNextActivity();
            }
        }
    };

    /**
     * Sends the three version checks at once; their replies may come in any order.
     */
    private void doRequests() {
        ActionCheckLibrary.CheckLibraryPacket libraryMD5Packet = new ActionCheckLibrary.CheckLibraryPacket();
        doRequest(libraryMD5Packet, ActionCheckLibrary.CheckLibraryHandler.class);
        ActionCheckConfigMenu.CheckConfigMenuPacket checkConfigMenuMD5Packet = new ActionCheckConfigMenu.CheckConfigMenuPacket();
        doRequest(checkConfigMenuMD5Packet, ActionCheckConfigMenu.CheckConfigMenuHandler.class);
        ActionCheckConfigSearch.CheckConfigSearchPacket checkConfigSearchPacket = new ActionCheckConfigSearch.CheckConfigSearchPacket();
        doRequest(checkConfigSearchPacket, ActionCheckConfigSearch.CheckConfigSearchHandler.class);
    }

    private void doGetConfigMenuRequest(String url) {
        ActionGetConfigMenu.GetConfigMenuPacket configMenuPacket = new ActionGetConfigMenu.GetConfigMenuPacket(url);
        doRequest(configMenuPacket, ActionGetConfigMenu.GetConfigMenuHandler.class);
    }

    /**
     * Opens the password-recovery page in a browser. It uses the domain held by MApplication, not
     * the value just typed.
     */
    public void getPassword(View view) {
        Uri uri = Uri.parse(MApplication.urlBase + "user/findpwd?school=" + MApplication.getInstace().getDomain());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void showMsg(String msg) {
        SuperToastUtils.showShort(this, msg);
    }

    public void showMsg(int resId) {
        SuperToastUtils.showShort(this, resId);
    }

    /**
     * Checks account, then domain, then password, and shows a message only for the first empty
     * one. Teacher and company share the teacher account message.
     */
    public boolean vaildata() {
        boolean isOkay = false;
        if (TextUtils.isEmpty(strAccount)) {
            if (userType.equals(UType.TEACHER.getCode())||userType.equals(UType.COMPANY.getCode())) {
                SuperToastUtils.showShort(this, R.string.toast_not_empty_teacher_account);
            } else {
                SuperToastUtils.showShort(this, R.string.toast_not_empty_student_account);
            }
        } else if (TextUtils.isEmpty(strDomain)) {
            SuperToastUtils.showShort(this, R.string.toast_not_empty_domain);
        } else if (TextUtils.isEmpty(strPassword)) {
            SuperToastUtils.showShort(this,
                    R.string.toast_not_empty_password);
        } else {
            isOkay = true;
        }
        return isOkay;
    }

    /**
     * Sync state shared between listener cases: the pending config menu downloads and their
     * countdown, the server library list, the names to download, and the config search stamp.
     */
    private ArrayList<BaseDataCheckConfigMenuEntity> configMenuRequests;
    private List<BaseDataLibraryEntity> baseLibraryEntities;
    private ArrayList<String> libraryNames;
    private BaseDataCheckConfigSearchEntity checkConfigSearchEntity;
    private int configMenuRequestCount;
    /**
     * Code of the selected user type; it chooses the login request, the validation message,
     * whether the sync runs, and the next screen.
     */
    private String userType;

    /**
     * Shows the menu of moreItems. Choosing a login type changes userType, the account hint, the
     * label and the title, but leaves the typed text as it is.
     */
    public void more(View view) {
        new AlertDialog.Builder(this).setTitle("更多").setItems(moreItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case GET_PASSWORD:
                        getPassword(null);
                        break;
                    case LOGIN_TYPE_STU:
                        userType = UType.STUDENT.getCode();
                        etAccount.setHint(R.string.input_hint_login_student_account);
                        lable.setText(R.string.lable_student_account);
                        tvTitle.setText(R.string.lable_title_stu_login);
                        etAccount.setFocusable(true);
                        break;
                    case LOGIN_TYPE_TEA:
                        userType = UType.TEACHER.getCode();
                        etAccount.setHint(R.string.input_hint_login_account);
                        lable.setText(R.string.lable_account);
                        tvTitle.setText(R.string.lable_title_tea_login);
                        etAccount.setFocusable(true);
                        break;
                    case LOGIN_TYPE_COM:
                        userType = UType.COMPANY.getCode();
                        etAccount.setHint(R.string.input_hint_login_account);
                        lable.setText(R.string.lable_account);
                        tvTitle.setText(R.string.lable_title_company_login);
                        etAccount.setFocusable(true);
                        break;
                }
                dialog.dismiss();
            }
        }).create().show();
    }
}
