// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.model;

/**
 * The game's distribution-channel attributes, as read by GameUBaseParams and GameUInitParams
 * through DataReportManager.getGameChannel(). All fields start empty; set them as the host would.
 */
public class GameChannel {
    public String pt_code = "";
    public String pt_type = "";
    public String referer = "";
    public String referer_type = "";
    public String referer_param = "";
    public String ad_type = "";
    public String ad_param = "";
    public String bid = "";
    public String lid = "";
    public String c_game_id = "";
    public String fx_c_game_id = "";
}
