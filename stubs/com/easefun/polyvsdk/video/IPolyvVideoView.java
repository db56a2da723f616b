// Stand-in for the video SDK's player interface (the SDK is not served).
package com.easefun.polyvsdk.video;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public interface IPolyvVideoView {

    PolyvVideoVO getVideo();

    String getCurrSRTKey();
}
