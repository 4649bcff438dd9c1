/*
 * Runs the splash screen: on creation it asks for phone, location and storage permissions, shows
 * the splash layout, and then either shows the first-run agreement dialog or goes straight to
 * fetching the navigation config. Whatever the permission outcome, the annotated handlers try for
 * a location fix only when both location permissions are held, save it as strings in the user-data
 * preferences, and initialize cookies. The config response is parsed into a NavigationConfig and
 * stored in GameApplication.navigation. The running package name then decides whether HomeActivity
 * opens directly, through VestLauncher after setting a vest index, or after ad user info and an
 * account fetch. Failures switch to the network-error state, whose refresh view reissues the
 * request.
 */
package c.l.e;

import app.core.JsonParser;
import app.core.LocationUpdateListener;
import app.core.LocationTracker;
import app.core.ToastUtils;
import app.core.AppAdManager;
import app.core.PermissionDialogs;
import app.core.VestLauncher;
import app.core.UpdateChecker;
import app.core.GameConfigReader;
import app.core.PolicyLauncher;
import app.core.ChannelConfig;
import app.core.PermissionRequest;
import app.core.PermissionUtils;
import app.core.PermissionReporter;
import app.core.PermissionRationale;
import app.core.PermissionGranted;
import app.core.PermissionNeverAsk;
import app.core.Logger;
import app.core.PreferenceStore;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.e.base.AppBoxBaseActivity;
import c.l.e.entry.NavigationConfig;
import c.l.e.home.HomeActivity;
import c.l.e.home.util.AccountInfoUtil;

import com.melneza.baseutils.GlobalConfig;
import com.melneza.retrofithttp.CookieUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.game.trmoney.R;
import com.lannevel.adx.sdk.AdTool;

public class WelcomeActivity extends AppBoxBaseActivity {

    /**
     * Request code 110 that ties requestPermissions to the three annotated handlers below and to
     * the check in onRequestPermissionsResult; it differs from the base class's phone-state code,
     * so each level forwards only its own results.
     */
    public static final int BASIC_PERMISSION_REQUEST_CODE = 0x6e;
    private RelativeLayout networkView;
    private ProgressBar progressBar;
    private TextView refreshView;
    private RelativeLayout rootView;
    private ImageView logoView;

    /**
     * Requested together at startup; on either refusal path this full array, not just the refused
     * entries, is handed to PermissionReporter.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected String getPageId() {
        // Being non-empty, this id makes the base class send enter and leave analytics for the
        // splash on resume and pause.
        return "p_splash";
    }


    /**
     * Stays null when the stored flag says the user has entered before; startNavigation dismisses
     * it only when it exists.
     */
    private Dialog dialog;

    /**
     * Only while the "is_first_enter" flag is unset or true is the agreement dialog shown; any
     * dismissal except the cancel, which finishes the splash, leads on to startNavigation. The
     * dialog's agree button clears the flag, so the dialog keeps appearing until the user agrees
     * once.
     */
    private void checkFirstEnter() {
        if (PreferenceStore.getBoolean("file_user_data", "is_first_enter", true)) {
            // The callback object is made once and kept in the field so startNavigation can
            // dismiss it; onCancelClick finishes the activity, and the dismissal then starts nothing.
            dialog = PermissionDialogs.createProtectedInfoDialog(this, new PermissionDialogs.ProtectedInfoCallback() {
                @Override
                public void onPrivacyPolicyClick() {
                    PolicyLauncher.openPrivacyPolicy(WelcomeActivity.this);
                }

                @Override
                public void onUserAgreementClick() {
                    PolicyLauncher.openUserAgreement(WelcomeActivity.this);
                }

                @Override
                public void onCancelClick() {
                    finish();
                }
            });
            // Navigation starts from dismissal rather than from an agree button, so any path that
            // closes the dialog, except the cancel that finishes the splash, continues the flow.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!isFinishing()) {
                        startNavigation();
                    }
                }
            });
            dialog.show();
        } else {
            startNavigation();
        }
    }

    private void startNavigation() {
        // On the dismiss-listener path the dialog is already closed; the null check covers
        // launches where the agreement dialog was never created.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The feed preload and the request share one try, so if loadFeed throws,
        // requestNavigationConfig is skipped, the exception is only logged, and the splash state
        // stays on screen.
        try {
            AppAdManager.getInstance().loadFeed(this);
            //请求首页导航数据
            requestNavigationConfig();
        } catch (Exception e) {
            Logger.info("WelcomeActivity Exception " + e);
        }
    }

    private void requestNavigationConfig() {
        // The request carries the locally installed game version read by GameConfigReader; the
        // result reaches the callback below.
        RetrofitHttpManager.get(" http://navigation.example/platform/get_navigation_conf?app_name=new_game_app&local_game_version=" + GameConfigReader.getGameVersion(this))
                .execute(new SimpleCallBack() {

                    @Override
                    public void onSuccess(Object o) {
                        // The success payload is cast to String, so the callback must deliver the
                        // raw response body.
                        handleNavigationConfig((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Log.i("WelcomeActivity", "requestData onError ");
                        ToastUtils.makeText(WelcomeActivity.this, "数据请求失败,请重试", 1).show();
                        // Shown after the toast; off the primary channel this reveals the retry
                        // view, on the primary channel the error view stays hidden.
                        showNetworkError();
                    }

                    public void handleNavigationConfig(final String response) {
                        Log.i("WelcomeActivity", "requestData OnSucceed " + response);
                        JsonParser parser = new JsonParser();
                        final NavigationConfig navConfig = parser.fromJson(response, NavigationConfig.class);
                        // A null parse result is handled like a network failure, but without a
                        // toast.
                        if (navConfig == null) {
                            showNetworkError();
                            return;
                        }

                        // Only code 1 counts as success; any other code, and a code-1 reply
                        // missing its nested data, shows the error state plus a toast naming the
                        // code.
                        if (navConfig.getCode() == 1) {
                            if (navConfig.getData() == null || navConfig.getData().getData() == null) {
                                showNetworkError();
                                ToastUtils.makeText(WelcomeActivity.this, "数据解析错误 code = " + navConfig.getCode(), 1).show();
                                return;
                            }
                            Log.i("GameServiceTag", " welconmeActivity requestData OnSucceed " + response);
                            // Kept in a static on GameApplication as well as passed to
                            // HomeActivity as an intent extra.
                            GameApplication.navigation = navConfig;

                            // Each listed package is its own vest (the switch below sets its
                            // index), so the vest launched is the running package, and the one
                            // that plays is index 1, c.l.kh.
                            final String packageName = getPackageName();
                            final boolean isPlay = "c.l.kh".equals(packageName);

                            // Shared by every vest branch: once VestLauncher calls back,
                            // HomeActivity opens with this same config.
                            VestLauncher.Callback callback = new VestLauncher.Callback() {
                                @Override
                                public void onLaunched() {
                                    startHomeActivity(navConfig);
                                }
                            };
                            Log.i("cchen"," welconmeActivity ============ "+getPackageName());
                                    // Dispatch on the package name, e.g. running as c.l.ds sets
                                    // currentVestIndex 2 and hands c.l.ds to VestLauncher with
                                    // isPlay false; c.l.e opens home at once, and each return
                                    // skips the account fetch and update check in default.
                                    switch (getPackageName()) {
                                case "c.l.e":
                                    startHomeActivity(navConfig);
                                    return;
                                case "c.l.fd":
                                    GameApplication.currentVestIndex = 0;
                                    VestLauncher.launch(packageName, getApplication(), isPlay, callback);
                                    return;
                                case "c.l.kh":
                                    GameApplication.currentVestIndex = 1;
                                    VestLauncher.launch(packageName, getApplication(), isPlay, callback);
                                    return;
                                case "c.l.ds":
                                    GameApplication.currentVestIndex = 2;
                                    VestLauncher.launch(packageName, getApplication(), isPlay, callback);
                                    return;
                                case "c.l.hz":
                                    GameApplication.currentVestIndex = 3;
                                    VestLauncher.launch(packageName, getApplication(), isPlay, callback);
                                    return;
                                case "c.l.qs":
                                    GameApplication.currentVestIndex = 4;
                                     VestLauncher.launch(packageName, getApplication(), isPlay, callback);
                                     return;
                                case "com.game.trmoney":
                                    GameApplication.currentVestIndex = 5;
                                    VestLauncher.launch(packageName, getApplication(), isPlay, callback);
                                    return;
                                case "com.game.qcmoney":
                                    GameApplication.currentVestIndex = 6;
                                    VestLauncher.launch(packageName, getApplication(), isPlay, callback);
                                    return;
                                default:
                                    // Only packages not listed above reach here; splash, spinner
                                    // and error views are all cleared before home opens.
                                    hideLoading();

                                    // Built by concatenation, e.g. getters returning 42, 100 and 1
                                    // give {"user_id":"42","create_time":"100","gender":"1"}, with
                                    // every value written as a quoted string.
                                    String json = "{\"user_id\":\"" + navConfig.getData().getUser_id() + "\",\"create_time\":\"" + navConfig.getData().getCreate_time() + "\",\"gender\":\"" + navConfig.getData().getGender() + "\"}";
                                    AdTool.getAdTool().getAdxManager().setUserInfo(json);
                                    //拉取账户信息
                                    AccountInfoUtil.instance().getAccountInfo();
                                    // startHomeActivity calls finish(), yet the update check below
                                    // still runs in this call with this activity as its context.
                                    startHomeActivity(navConfig);
                                    UpdateChecker.getInstance()
                                            .checkUpdate(WelcomeActivity.this,
                                                    GlobalConfig.getInstance().getUpdateConfig());
                                    break;
                            }
                        } else {
                            showNetworkError();
                            ToastUtils.makeText(WelcomeActivity.this, "数据解析错误 code = " + navConfig.getCode(), 1).show();
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a launcher intent arrives while another activity already sits at the root of this
        // task, e.g. tapping the icon after pressing Home, the splash closes so the existing task
        // resumes instead of restarting the flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Permissions are requested before the layout is set; their results arrive later in the
        // annotated handlers, independently of the agreement dialog and the navigation request.
        requestPermissions();
        setContentView(R.layout.activity_welcome);
        logoView = (ImageView) findViewById(R.id.splash_logo);
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        networkView = (RelativeLayout) findViewById(R.id.network_view);
        TextView errorMessage = (TextView) findViewById(R.id.error_message);
        errorMessage.setText("数据获取失败，请重试");
        progressBar = (ProgressBar) findViewById(R.id.progress);
        refreshView = (TextView) findViewById(R.id.refresh);
        // Retry reissues the request and switches to the spinner; if the request throws, the
        // exception is only logged and the spinner still shows.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestNavigationConfig();
                } catch (Exception e) {
                    Logger.info("WelcomeActivity Exception " + e);
                }
                showLoading();
            }
        });
        // The view fields must be bound before this, since showSplashState and the paths reached
        // from checkFirstEnter use them.
        showSplashState();
        checkFirstEnter();
    }

    private void showSplashState() {
        setSplashVisibility(View.VISIBLE);
        networkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        setSplashVisibility(View.GONE);
        // On the primary channel the error view stays hidden, so a failed request leaves neither
        // splash, spinner nor retry view on screen.
        if (ChannelConfig.isPrimaryChannel()) {
            networkView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        setSplashVisibility(View.GONE);
        networkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        setSplashVisibility(View.GONE);
        networkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE is special-cased; any other value hides the logo and clears the background. The
     * primary channel shows the full-screen splash image with no logo view, other channels show
     * the logo view on a plain background.
     */
    private void setSplashVisibility(int visible) {
        if (visible == View.VISIBLE) {
            if (ChannelConfig.isPrimaryChannel()) {
                logoView.setVisibility(View.GONE);
                rootView.setBackgroundResource(R.drawable.splash_logo);
            } else {
                logoView.setVisibility(View.VISIBLE);
                rootView.setBackgroundResource(0);
            }
        } else {
            logoView.setVisibility(View.GONE);
            rootView.setBackgroundResource(0);
        }
    }

    /**
     * putExtra only accepts a Serializable or Parcelable config here; finish() removes the splash
     * from the back stack.
     */
    private void startHomeActivity(NavigationConfig config) {
        Log.d("WelcomeActivity", "startHomectivity ");
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("navigationConfig", config);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Results come back through onRequestPermissionsResult, which forwards them for this code to
     * the annotated handlers below.
     */
    private void requestPermissions() {
        PermissionRequest.from(this)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .setPermissions(permissions)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other codes, such as the base class's phone-state code, are handled by the
        // super call above.
        if (requestCode == BASIC_PERMISSION_REQUEST_CODE) {
            PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }


    /**
     * All three outcomes try for location and initialize cookies; never-ask also shows a dialog,
     * and both refusal paths report the array, with the first argument true only here.
     */
    @PermissionNeverAsk(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void onPermissionNeverAskAgain() {
        Logger.debug("bobge", "OnMPermissionNeverAskAgain");
        PermissionDialogs.createNeverAskDialog(this,
                getResources().getString(R.string.dialog_permission_main_content))
                .show();
        requestLocation();
        PermissionReporter.reportDeniedPermissions(true, permissions);
        CookieUtils.init();
    }

    @PermissionRationale(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void onPermissionDenied() {
        Logger.debug("bobge", "OnMPermissionDenied");
        requestLocation();
        PermissionReporter.reportDeniedPermissions(false, permissions);
        CookieUtils.init();
    }

    @PermissionGranted(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void onPermissionGranted() {
        Logger.debug("bobge", "requestLocationFailed OnMPermissionNeverAskAgain");
        requestLocation();
        CookieUtils.init();
    }

    private void requestLocation() {
        Logger.debug("SmartLocation", "requestLocation");
        // Any denied location permission ends this silently, e.g. coarse granted but fine denied
        // returns without a fix.
        if (PermissionUtils.getDeniedPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).size() > 0) {
            return;
        }
        // Exceptions from starting the tracker are caught and only logged, so a failed start
        // leaves the stored location unchanged.
        try {
            LocationTracker.with(this).location().single().start(new LocationUpdateListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    Logger.debug("SmartLocation", "onLocationUpdated location=" + location);
                    if(location != null){
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        double accuracy = location.getAccuracy();
                        // getTime's long milliseconds are widened to double, so a value of
                        // 1234567890123 is stored as 1.234567890123E12, not as a plain integer.
                        double time = location.getTime();

                        // A fix exactly on either zero line is treated as empty and not stored,
                        // e.g. latitude 0.0 with any longitude is discarded.
                        if(latitude != 0 && longitude != 0){
                            Logger.debug("SmartLocation", "onLocationUpdated mLatitude="+latitude+"   mLongitude="+longitude+"mAccuracy="+accuracy+"mGeotime="+time);

                            // Written to the same user-data preferences file that holds the
                            // first-enter flag; each stored fix overwrites the previous values.
                            PreferenceStore.putString("file_user_data", "location_latitude",""+latitude);
                            PreferenceStore.putString("file_user_data", "location_longitude",""+longitude);
                            PreferenceStore.putString("file_user_data", "location_accuracy",""+accuracy);
                            PreferenceStore.putString("file_user_data", "location_time",""+time);
                        }
                    }
                    // Tracking is stopped after the first callback, whether or not it carried a
                    // usable fix.
                    try {
                        LocationTracker.with(WelcomeActivity.this).location().stop();
                        LocationTracker.with(WelcomeActivity.this).geofencing().stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Logger.debug("SmartLocation", "requestLocation error:"+e.getMessage());
        }
    }
}
