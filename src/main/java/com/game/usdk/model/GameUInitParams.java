/*
 * Gathers the device, package, user, game and channel values sent at initialisation into public
 * fields. The user fields uid, puid and token are read from GameUSDK's current user by field
 * initialisers, which run before the constructor body. The constructor fills the rest from the
 * Context, from GameUSDK and from DataReportManager's game channel.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.ChannelUtil;
import com.game.usdk.xutils.IpUtils;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

public class GameUInitParams {

    public static int DEVICE_TYPE_ANDROID = 1;
    public static int DEVICE_TYPE_IOS = 2;
    //设备标识
    public String deviceNum;
    //设备类型
    public int deviceType;
    //网络类型
    public String network;
    //时间戳
    public String timestamp;
    //ip
    public String ip;
    //游戏包名
    public String packageName;
    //游戏包版本号
    public String versionCode;
    //游戏包版本名称
    public String versionName;
    //用户id
    public String uid = GameUSDK.getInstance().getGameUser().getUid();
    //平台用户id
    public String puid = GameUSDK.getInstance().getGameUser().getPuid();
    //token
    public String token = GameUSDK.getInstance().getGameUser().getToken();
    //应用id
    public String gameId;
    //游戏平台id
    public String pid;
    //渠道名
    public String channel;
    //sdk版本
    public String sdkVersion;
    //系统
    public String os = "1";
    //串联游戏id
    public String c_game_id;
    public String fx_c_game_id;
    public String referer;
    //渠道附加参数
    public String referParams;
    public String adParams;

    public GameUInitParams(Context context) {

        deviceNum = CommonUtils.getUnionDeviceId(context);
        deviceType = DEVICE_TYPE_ANDROID;
        network = NetworkUtil.getNetworkName(context);
        // Epoch seconds, truncated, as in GameUBaseParams; for example 12345 ms gives "12".
        timestamp = (new Date().getTime() / 1000) + "";
        ip = IpUtils.getIpAddressString();
        packageName = context.getPackageName();
        versionCode = LocalUtil.getPackageVersion(context);
        versionName = LocalUtil.getPackageVersionName(context);

        gameId = GameUSDK.getInstance().getAppId();
        pid = GameUSDK.getInstance().getPlatformId();
        // Unlike GameUBaseParams, this set carries a channel name from ChannelUtil and has no guid
        // or device platform.
        channel = ChannelUtil.getChannel(context);
        sdkVersion = "3.6.1";
        c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
        fx_c_game_id = DataReportManager.getInstance().getGameChannel().fx_c_game_id;
        referer = DataReportManager.getInstance().getGameChannel().referer;
        // The channel's referer_param is stored as referParams, and its ad_param as adParams.
        referParams = DataReportManager.getInstance().getGameChannel().referer_param;

        adParams = DataReportManager.getInstance().getGameChannel().ad_param;

    }

}
