/*
 * Fixed string values naming navigation targets, such as content types, channels and submission
 * screens.
 */
package com.tallario.video.webview.constant;

public class NavigateToType {
    public static final String ORGANIZATION = "organization"; // 机构
    public static final String AUDIO = "audio"; // 音频
    public static final String COMMENT = "comment"; // 评论
    public static final String CHANNEL = "channel"; // 栏目 频道
    public static final String URL = "url";
    public static final String DOC_TAG = "doctag";
    public static final String DOC = "doc";

    /**
     * Value and name differ here: DYNAMIC holds "dynamics", and SEND_DYNAMIC below holds
     * "dynamicsAdd".
     */
    public static final String DYNAMIC = "dynamics"; // 动态
    public static final String JOURNALIST = "journalist"; // 记者
    public static final String THEME = "theme"; // 专题
    public static final String VIDEO = "video"; // 视频
    public static final String TOPIC = "topic";
    public static final String ZONE = "zone"; // 区县

    public static final String SEND_DYNAMIC = "dynamicsAdd"; // 发表动态
    public static final String BAOLIAO = "baoliao"; // 报料
    public static final String BAOLIAO_ADD = "baoliaoAdd"; // 报料发起
    public static final String BAOLIAO_LIST = "baoliaoList"; // 报料列表
    public static final String BAOLIAO_MY_LIST = "baoliaoMylist"; // 我的报料
    /**
     * Unlike AUDIO and TOPIC above, this value is a single camelCase word.
     */
    public static final String AUDIO_TOPIC = "audioTopic";
}
