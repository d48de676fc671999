/*
 * Creates every manager once at process start and publishes them in a static map that any code
 * reads through getManager. The event manager and login info are built first because the engine's
 * NetManager needs both. The coin address manager is registered with the database factory and
 * initialised before it is published.
 */
package com.valsario.coin.App;

import android.app.Application;

import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressMgr;
import com.valsario.coin.Data.CoinDatabase;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Data.UserInfo.UserInfoManager;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Engine.manager.NetManager;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.config.ConfigManager;
import com.yunfan.base.utils.db.DatabaseFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the app's managers and keeps them by key.
 */
public class ValsarioApplication extends Application {
    private static final Map<String, Object> MANAGERS = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        EventManager eventManager = new EventManager();
        LoginInfo loginInfo = new LoginInfo(this);
        CoinAddressMgr addressMgr = new CoinAddressMgr();
        DatabaseFactory.registerDao(CoinDatabase.class, addressMgr);
        addressMgr.initPlugin(this, null);
        // The map is cleared and filled under its lock only after every manager exists, and
        // getManager takes the same lock, so a reader never sees a half-filled map.
        synchronized (MANAGERS) {
            MANAGERS.clear();
            MANAGERS.put("EVENT_MGR", eventManager);
            MANAGERS.put("LOGIN_INFO", loginInfo);
            MANAGERS.put("ENGINE_MGR", new EngineManager(eventManager, new NetManager(this, eventManager, loginInfo)));
            MANAGERS.put("CFG_MGR", new ConfigManager(this));
            MANAGERS.put("USER_INFO_MGR", new UserInfoManager());
            // This manager is keyed by the name in its plugin info rather than by a fixed string.
            MANAGERS.put(addressMgr.getPluginInfo().getName(), addressMgr);
        }
    }

    /**
     * Returns null for an unknown key or before onCreate has filled the map.
     */
    public static Object getManager(String key) {
        synchronized (MANAGERS) {
            return MANAGERS.get(key);
        }
    }
}
