/*
 * Maps integer business type codes to the fully qualified class names of business implementations,
 * held in a lazily created singleton. getInstance creates the single instance under a lock and
 * fills its table once. After that, getClassName answers lookups by code. populateClassNames is
 * private and called only from getInstance, so the table is filled only through that path. The
 * registry stores names as strings only; nothing here loads, instantiates or checks those classes.
 */
package com.valsario.coin.Engine.Business.Base;

import android.util.SparseArray;

/**
 * 业务注册器
 */

public class BusinessRegistry {

    /**
     * Single shared registry; stays null until the first getInstance call creates it.
     */
    private static BusinessRegistry instance;

    /**
     * Business type code to class name; null until populateClassNames runs, a case getClassName
     * checks for.
     */
    private SparseArray<String> classNames;

    /**
     * Creates and fills the registry on the first call and returns the same object on every later
     * call.
     */
    public static BusinessRegistry getInstance() {
        // The lock object is the interned string literal "BUSINESS_MAP", so creation and
        // population happen once even when several threads call in together; any other code
        // synchronizing on that same literal shares this lock.
        synchronized ("BUSINESS_MAP") {
            if (instance == null) {
                instance = new BusinessRegistry();
                // Filled while the lock is still held, so a caller that enters the block next
                // finds a complete table rather than a null one.
                instance.populateClassNames();
            }
        }

        return instance;
    }

    /**
     * Builds the whole code-to-name table in one pass.
     */
    private void populateClassNames() {
        // SparseArray keeps its keys sorted and finds them by binary search, so the order of the
        // put calls below has no effect on lookups: 2 added after 4, or 281 after 470, is found
        // the same way. Putting a key that already exists replaces its name, so a repeated code
        // would keep only the last one.
        classNames = new SparseArray<>();

        // Codes are sparse: 5 and 6 are not registered, so getClassName(5) returns null.
        classNames.put(1, "com.valsario.coin.Engine.Business.AppBusi.BusiAppCount");
        classNames.put(3, "com.valsario.coin.Engine.Business.AppBusi.BusiAppTimer");
        classNames.put(4, "com.valsario.coin.Engine.Business.AppBusi.BusiAppTimerMillisecond");  //毫秒定时器
        classNames.put(2, "com.valsario.coin.Engine.Business.Upgrade.BusiUpgrade");      //APP升级
        classNames.put(7, "com.valsario.coin.Engine.Business.AppBusi.BusiAppBusiMgr");

        // File transfer codes: 120 resolves to BusiFileDownload and 130 to BusiImgUpload, both
        // defined alongside this registry.
        classNames.put(120, "com.valsario.coin.Engine.Business.FileDownload.BusiFileDownload");   //文件下载
        classNames.put(130, "com.valsario.coin.Engine.Business.FileUpload.BusiImgUpload");     //文件上传

        //用户登录
        classNames.put(200, "com.valsario.coin.Engine.Business.Login.BusinessGetVerify");      //获取验证码
        classNames.put(201, "com.valsario.coin.Engine.Business.Login.BusinessGetVerifyInLogin");      //获取验证码(登录用户)
        classNames.put(220, "com.valsario.coin.Engine.Business.Login.BusinessGetCountryList");      //获取国家列表
        classNames.put(230, "com.valsario.coin.Engine.Business.Login.BusinessRegUser");
        classNames.put(210, "com.valsario.coin.Engine.Business.Login.BusinessLogin");
        classNames.put(211, "com.valsario.coin.Engine.Business.Login.BusinessLoginOut");     //用户退出
        classNames.put(231, "com.valsario.coin.Engine.Business.Login.BusinessFindPassword"); //找回密码修改
        classNames.put(240, "com.valsario.coin.Engine.Business.Login.BusiFixPassword"); //修改密码
        classNames.put(250, "com.valsario.coin.Engine.Business.Login.BusiSetCapitalPassword"); //用户设置资金密码
        classNames.put(260, "com.valsario.coin.Engine.Business.Login.BusiGetUserInfo"); //获取用户信息
        classNames.put(270, "com.valsario.coin.Engine.Business.Login.BusiRealVerify");
        classNames.put(280, "com.valsario.coin.Engine.Business.Asset.Dividend.BusiDividendPlatform"); //平台分红
        classNames.put(290, "com.valsario.coin.Engine.Business.Asset.Dividend.BusiDividendMe");   //个人分红
        classNames.put(300, "com.valsario.coin.Engine.Business.Asset.Award.BusiAward");    //奖励
        classNames.put(310, "com.valsario.coin.Engine.Business.News.BusiNotices");    //平台通知
        classNames.put(320, "com.valsario.coin.Engine.Business.News.BusiNews");  //平台头条

        classNames.put(330, "com.valsario.coin.Engine.Business.Banner.BusiGetBanner");     //平台广告
        classNames.put(340, "com.valsario.coin.Engine.Business.Goods.BusiHomeGoodsList");     //首页商品列表
        classNames.put(350, "com.valsario.coin.Engine.Business.Goods.BusiGetGoodsDetails"); //获取商品详情信息
        classNames.put(341, "com.valsario.coin.Engine.Business.Goods.BusiHomeModelList"); //首页模块列表
        classNames.put(360, "com.valsario.coin.Engine.Business.Asset.Record.BusiGetRecordList"); //获取记录列表


        classNames.put(370, "com.valsario.coin.Engine.Business.Asset.CoinAddress.BusiAddNewCoinAddress");   //添加新的币种地址
        classNames.put(371, "com.valsario.coin.Engine.Business.Asset.CoinAddress.BusiGetCoinAddressList");  //获取币种地址列表

        classNames.put(380, "com.valsario.coin.Engine.Business.Order.BusiGetOrderList");    //获取订单列表
        classNames.put(390, "com.valsario.coin.Engine.Business.Order.BusiGetOrderDetails");  //获取订单详情


        classNames.put(400, "com.valsario.coin.Engine.Business.ShopBasket.BusiShopBasket");  //购物车操作

        classNames.put(410, "com.valsario.coin.Engine.Business.Order.BusiCardShopCountOpt");  //修改购物车商品数

        //地址管理
        classNames.put(420, "com.valsario.coin.Engine.Business.Address.BusiAddAddress");

        classNames.put(421, "com.valsario.coin.Engine.Business.Address.BusiDelAddress");  //删除地址

        classNames.put(430, "com.valsario.coin.Engine.Business.Address.BusiGetAddressList");   //获取地址列表

        //商品列表分类
        classNames.put(450, "com.valsario.coin.Engine.Business.GoodsCategory.BusiGetGoodsCategory");   //获取商品列表分类

        classNames.put(460, "com.valsario.coin.Engine.Business.GoodsCategory.BusiGetCategoryGoodsList"); //获取分类对应的商品列表

        classNames.put(480, "com.valsario.coin.Engine.Business.Goods.BusiHomeModeMoreList"); //获取首页模块对应更多的商品列表

        classNames.put(465, "com.valsario.coin.Engine.Business.Asset.MeAsset.BusiGetUserAsset"); //获取用户资产
        classNames.put(470, "com.valsario.coin.Engine.Business.Asset.MeAsset.BusiGetUserAssetBonus"); //获取用户分红收益

        classNames.put(281, "com.valsario.coin.Engine.Business.Asset.Dividend.BusiDividendPlatformToday"); //今日平台分红

        classNames.put(490, "com.valsario.coin.Engine.Business.Order.BusiCardShopAdd"); //添加商品至购物车
        classNames.put(492, "com.valsario.coin.Engine.Business.Order.BusiOrderCancle"); //订单取消
        classNames.put(440, "com.valsario.coin.Engine.Business.Order.BusiOrderPay"); //订单支付
        classNames.put(491, "com.valsario.coin.Engine.Business.Order.BusiOrderStartUnpaid");
        classNames.put(493, "com.valsario.coin.Engine.Business.Order.BusiOrderDel"); //删除订单
        classNames.put(495, "com.valsario.coin.Engine.Business.Asset.CoinOpt.BusiCoinOptGetWallet"); //获取钱包信息

        classNames.put(500, "com.valsario.coin.Engine.Business.Asset.CoinOpt.BusiCoinExtractCharge"); //提币手续费
        classNames.put(510, "com.valsario.coin.Engine.Business.Asset.CoinOpt.BusiCoinExtract");  //提币
        classNames.put(520, "com.valsario.coin.Engine.Business.Asset.Record.BusiGetCoinOptRecordList"); //获取币操作记录
        classNames.put(530, "com.valsario.coin.Engine.Business.Asset.MeAsset.BusiGetMeAwardByChannle");

        classNames.put(540, "com.valsario.coin.Engine.Business.InviteFriend.BusiGetInvitePersionsNum"); //获取邀请人数
        classNames.put(550, "com.valsario.coin.Engine.Business.InviteFriend.BusiGetInvitePersionsDetails"); //获取邀请详情

        classNames.put(560, "com.valsario.coin.Engine.Business.Order.BusiQueryLogisticsInfo"); //物流查询

        classNames.put(570, "com.valsario.coin.Engine.Business.Order.BusiApplyAfterSale");  //售后服务申请
        classNames.put(580, "com.valsario.coin.Engine.Business.Order.BusiQueryOrderCount");  //查询订单状态统计

        classNames.put(590, "com.valsario.coin.Engine.Business.Order.BusiQuerySellerOrderCount"); //卖家查询卖出订单统计
        classNames.put(600, "com.valsario.coin.Engine.Business.Order.BusiFinishOrder"); //完成订单

        classNames.put(610, "com.valsario.coin.Engine.Business.Asset.MeAsset.BusiWalletSwitch");  //钱包切换
        classNames.put(620, "com.valsario.coin.Engine.Business.Order.BusiCardShopDel"); //删除购物车商品
        classNames.put(621, "com.valsario.coin.Engine.Business.Order.BusiCardShopGetList");
        classNames.put(630, "com.valsario.coin.Engine.Business.Order.BusiQueryOrderContact");

        //hotcoin
        classNames.put(640, "com.valsario.coin.Engine.Business.Asset.HotCoin.BusiGetHotCoinToken");
        classNames.put(650, "com.valsario.coin.Engine.Business.Asset.HotCoin.BusiGetHotcoinAddress");

        // 660 resolves to BusiGetConf, which posts event 3330 with the invite text and image on
        // success and 3331 with the error code otherwise.
        classNames.put(660, "com.valsario.coin.Engine.Business.Conf.BusiGetConf");

        classNames.put(670, "com.valsario.coin.Engine.Business.Login.BusiSetUserInfo");

        classNames.put(680, "com.valsario.coin.Engine.Business.IMBusi.BusGetNoReadMsg");
        classNames.put(690, "com.valsario.coin.Engine.Business.IMBusi.BusiGetIMToken");
    }

    /**
     * Returns the class name registered for busiType, or null when the table was never filled or
     * the code has no entry.
     */
    public String getClassName(int busiType) {
        if (classNames == null) {
            return null;
        }

        // SparseArray.get yields null for an absent key; for example, 660 gives the BusiGetConf
        // name while 999 gives null.
        String className = classNames.get(busiType);
        if (className != null) {
            return className;
        }

        return null;
    }
}
