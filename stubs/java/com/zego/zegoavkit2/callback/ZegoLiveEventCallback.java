// Stand-in: the vendor SDK's live event callback (reconnects and the like).
package com.zego.zegoavkit2.callback;

import java.util.HashMap;

public interface ZegoLiveEventCallback {
    void onLiveEvent(int event, HashMap<String, String> info);
}
