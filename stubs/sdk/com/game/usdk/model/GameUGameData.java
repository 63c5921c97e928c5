// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.model;

/** Game data reported through Platform.reportData; the plug-in reads only its data type. */
public class GameUGameData {

    private int dataType;

    public GameUGameData() {
    }

    public GameUGameData(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return "GameUGameData{dataType=" + dataType + "}";
    }
}
