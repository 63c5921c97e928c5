/*
 * Collects, in one constructor pass, the device, network, package, SDK and channel values of a
 * common parameter set into plain public fields. Device and package values come from the passed
 * Context. Game and platform ids come from the GameUSDK singleton. The guid, device platform and
 * every channel value come from DataReportManager, with getGameChannel() called again for each
 * field. The object is a snapshot: timestamp and ip are fixed when it is built, so fresh values
 * need a new instance.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.IpUtils;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

public class GameUBaseParams {

    /**
     * Values for deviceType, of which the constructor always picks the Android one. They are
     * non-final statics, so reassigning them affects every instance built afterwards.
     */
    public static int DEVICE_TYPE_ANDROID = 1;
    public static int DEVICE_TYPE_IOS = 2;
    //设备标识
    public String dev;
    //设备类型
    public int deviceType;
    //手机型号
    public String phone_model = android.os.Build.MODEL;
    //系统SDK版本号
    public String os_sdk_code = android.os.Build.VERSION.SDK_INT + "";
    //系统版本号
    public String os_version = android.os.Build.VERSION.RELEASE;
    //网络类型
    public String nettype;
    //时间戳
    public String timestamp;
    //ip
    public String ip;
    //游戏包名
    public String pkgName;
    //游戏包版本号
    public String pkgVersionCode;
    //游戏包版本名称
    public String pkgVersionName;

    //应用id
    public String gid;
    /**
     * The empty default holds only until the constructor copies the channel's c_game_id here, so
     * it ends equal to c_game_id.
     */
    public String sub_game_id = "";
    //游戏平台id
    public String pid;
    //sdk版本
    public String sdkVersion;
    public String guid;
    public String device_plate;
    public String pt_code = "";
    public String referer = "";
    public String referer_type = "";
    //渠道附加参数
    public String referer_param = "";

    public String ad_type = "";
    public String ad_param = "";
    public String bid = "";
    public String lid = "";
    public String app_param = "";
    public String browser = "";
    //串联游戏id
    public String c_game_id = "";
    public String fx_c_game_id;
    public String game_id;
    public String sq_game_id;
    /**
     * The default "2" is replaced by the channel's pt_type in the constructor.
     */
    public String pt_type = "2";

    public GameUBaseParams(Context context) {

        dev = CommonUtils.getUnionDeviceId(context);
        deviceType = DEVICE_TYPE_ANDROID;
        nettype = NetworkUtil.getNetworkName(context);
        // Epoch seconds as a decimal string, with milliseconds divided by 1000 and truncated; for
        // example 12345 ms gives "12".
        timestamp = (new Date().getTime() / 1000) + "";
        ip = IpUtils.getIpAddressString();
        pkgName = context.getPackageName();
        pkgVersionCode = LocalUtil.getPackageVersion(context);
        pkgVersionName = LocalUtil.getPackageVersionName(context);

        // gid and game_id both take the app id, so the two fields always carry the same value.
        gid = GameUSDK.getInstance().getAppId();
        game_id = GameUSDK.getInstance().getAppId();
        sq_game_id = GameUSDK.getInstance().getSQGameId();
        pid = GameUSDK.getInstance().getPlatformId();
        // A literal that matches the one in GameUDeviceInfo and GameUInitParams, so a version
        // change must touch all three.
        sdkVersion = "3.6.1";
        guid = DataReportManager.getInstance().getGUID();
        device_plate = DataReportManager.getInstance().getDevicePlatform();
        pt_code = DataReportManager.getInstance().getGameChannel().pt_code;
        referer = DataReportManager.getInstance().getGameChannel().referer;
        referer_type = DataReportManager.getInstance().getGameChannel().referer_type;
        referer_param = DataReportManager.getInstance().getGameChannel().referer_param;

        ad_type = DataReportManager.getInstance().getGameChannel().ad_type;
        ad_param = DataReportManager.getInstance().getGameChannel().ad_param;
        bid = DataReportManager.getInstance().getGameChannel().bid;
        lid = DataReportManager.getInstance().getGameChannel().lid;
        // Fixed values, unlike the channel-derived fields around them.
        app_param = "jhsdk";
        browser = "";
        pt_type = DataReportManager.getInstance().getGameChannel().pt_type;
        c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
        sub_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
        fx_c_game_id = DataReportManager.getInstance().getGameChannel().fx_c_game_id;
    }

}
