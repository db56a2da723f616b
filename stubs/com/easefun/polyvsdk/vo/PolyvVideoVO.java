// Stand-in for the video SDK's video info (the SDK is not served).
package com.easefun.polyvsdk.vo;

import java.util.Map;

public class PolyvVideoVO {

    private final String title;
    private final String firstImage;
    private final int dfNum;
    // Subtitle name to address, in the order the info gives them.
    private final Map<String, String> videoSRT;

    public PolyvVideoVO(String title, String firstImage, int dfNum, Map<String, String> videoSRT) {
        this.title = title;
        this.firstImage = firstImage;
        this.dfNum = dfNum;
        this.videoSRT = videoSRT;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public int getDfNum() {
        return dfNum;
    }

    public Map<String, String> getVideoSRT() {
        return videoSRT;
    }
}
