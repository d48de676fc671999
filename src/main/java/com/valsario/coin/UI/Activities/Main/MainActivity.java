/*
 * Hosts HomeFragment, YBTFragment, ShopCardFragment and MeFragment behind a bottom RadioGroup
 * through FragmentSwitcher, and acts as the switcher's tab listener. initView builds the tabs,
 * asks for storage, camera and microphone permissions, and routes IM notification extras to the
 * session list or to a chat. initData gets the login info, event manager and engine manager from
 * the application. onEvent uses both fragmentSwitcher and engineManager, so initView and initData
 * must both have run before events arrive.
 */
package com.valsario.coin.UI.Activities.Main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Activities.IM.Session.SessionStarter;
import com.valsario.coin.UI.Activities.Main.Home.HomeFragment;
import com.valsario.coin.UI.Activities.Main.Me.MeFragment;
import com.valsario.coin.UI.Activities.Main.ShopCard.ShopCardFragment;
import com.valsario.coin.UI.Activities.Main.YBT.YBTFragment;
import com.valsario.coin.UI.util.ToastUtil;
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.valsario.coin.UI.Views.Fragment.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-tab host. Handles events 6 and 1012 from initData until release. Tab 3 can only
 * be selected while logged in.
 */
public class MainActivity extends BaseActivity implements EventListener, FragmentSwitcher.TabSelectListener{
    private LoginInfo loginInfo;
    private EventManager eventManager;
    private EngineManager engineManager;

    private RadioGroup tabGroup;

    private FragmentSwitcher fragmentSwitcher;
    private long lastBackPressTime;

    /**
     * These are requested together with request code 100. The result is passed back to MPermission
     * in onRequestPermissionsResult.
     */
    private final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    // opens the session list or a chat when started from an IM notification
    private void handleIntentExtras(){
        Intent intent = getIntent();
        // Nothing happens unless the launching intent has is_open_session_list. If it is true, the
        // recent-session list opens. If it is false, a notification message, when present, opens a
        // P2P or team chat by its session id. Other session types open nothing.
        if(intent.hasExtra("is_open_session_list")) {
            if(getIntent().getBooleanExtra("is_open_session_list", false)){
                Intent sessionIntent = new Intent("com.valsario.coin.UI.Activities.IM.Recent.RecentSessionActivity");
                Router.getInstance().open(this, sessionIntent, false, false, "");
            }else if(intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")){
                IMMessage message = (IMMessage)getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                switch (message.getSessionType()){
                    case P2P:
                        SessionStarter.startP2PSession(this, message.getSessionId());
                        break;
                    case Team:
                        SessionStarter.startTeamSession(this, message.getSessionId());
                        break;
                }
            }
        }
    }
    private void requestPermissions(){
        MPermission.printMPermissionResult(true, this, permissions);
        MPermission.with(this)
                .setRequestCode(100)
                .permissions(permissions)
                .request();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void initData() {
        loginInfo = (LoginInfo)ValsarioApplication.getManager("LOGIN_INFO");
        eventManager = (EventManager)ValsarioApplication.getManager("EVENT_MGR");
        engineManager = (EngineManager)ValsarioApplication.getManager("ENGINE_MGR");
        // Every id registered here is unregistered in release, so keep both lists in step.
        eventManager.register(1012, this);
        eventManager.register(6, this);
    }

    @Override
    public void onEvent(int id, EventParams params) {
        switch (id){
            case 6:
                // the login token has expired
                fragmentSwitcher.selectTab(0);
                ToastUtil.showToast(this, R.string.yf_common_token_expired);
                // Sends a request of type 211 with empty busi_data and a fresh request id. With id
                // 42, the text is {"busi_type":"211","busi_id":"42","busi_data":{}}. Locale.US
                // keeps the digits in ASCII.
                engineManager.sendRequest(String.format(java.util.Locale.US, "{\"busi_type\":\"%d\",\"busi_id\":\"%d\",\"busi_data\":{}}", 211, engineManager.nextRequestId()));
                break;
            case 1012:
                // Only arg1 == 1 acts: it goes back to the first tab and opens the login screen.
                // Any other value is ignored.
                if(params.arg1 == 1) {
                    fragmentSwitcher.selectTab(0);
                    Intent intentLogin = new Intent("com.valsario.coin.UI.Activities.Account.LoginActivity");
                    Router.getInstance().open(this, intentLogin, null);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabGroup = (RadioGroup)findViewById(R.id.btm_menu_group);
        HomeFragment homeFragment = new HomeFragment();
        YBTFragment ybtFragment = new YBTFragment();
        ShopCardFragment shopCardFragment = new ShopCardFragment();
        MeFragment meFragment = new MeFragment();
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(homeFragment);
        fragments.add(ybtFragment);
        fragments.add(shopCardFragment);
        fragments.add(meFragment);
        // Tab index follows list order, so index 3 is the MeFragment that canSelectTab checks.
        fragmentSwitcher = new FragmentSwitcher(this, fragments, tabGroup, R.id.framge_container);
        fragmentSwitcher.setTabSelectListener(this);
        // Both run after the switcher exists. handleIntentExtras reads the launching intent only
        // here.
        requestPermissions();
        handleIntentExtras();
    }

    @Override
    protected void release() {
        eventManager.unregister(1012, this);
        eventManager.unregister(6, this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // a second press within two seconds closes the app
        if(System.currentTimeMillis() - lastBackPressTime > 2000){
            // lastBackPressTime starts at 0, so the first press always takes this branch. For
            // example, a second press 1500 ms later reaches finish(). A press 2500 ms later only
            // shows the toast again and starts a new two-second window.
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.showToast(this, R.string.yf_common_double_exit);
        }else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the activity's own handling, every result is forwarded to whichever tab fragment
        // is currently shown.
        fragmentSwitcher.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean canSelectTab(RadioGroup group, int oldIndex, int newIndex) {

        // the "me" tab (index 3) needs a logged-in user
        if(newIndex == 3 && (!loginInfo.isLogin())){
            // A logged-out user choosing tab 3 is sent to the login screen and the method returns
            // false. All other tab changes return true.
            Intent intentLogin = new Intent("com.valsario.coin.UI.Activities.Account.LoginActivity");
            Router.getInstance().open(this, intentLogin, "");
            return false;
        }
        return true;
    }

    @Override
    public void onTabSelected(RadioGroup group, int oldIndex, int newIndex) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
