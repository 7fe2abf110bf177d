// Stand-in for Tencent LiteAV's ITXLiveBaseListener (com.tencent.rtmp), not served here: the SDK's log sink.
package com.tencent.rtmp;

public interface ITXLiveBaseListener {
    void OnLog(int level, String module, String log);
}
