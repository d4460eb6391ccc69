/*
 * Shared constants: intent extra keys, message attribute keys, and chat type codes, where single
 * is 1, group 2 and chat room 3.
 */
package com.quanotix.china.zhongjin.ease;

public class EaseConstant {

    /**
     * Key names are plain strings, so writers and readers must both use these exact constants to
     * match.
     */
    public static final String EXTRA_USER_ID = "userId";
    //群组会话
    public static final int CHATTYPE_GROUP = 2;

    public static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
    public final static String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public final static String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public final static String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
    public final static String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";

    public final static String EXTRA_CHAT_TYPE = "chatType";
    public final static String MESSAGE_ATTR_VALUE_AT_MSG_ALL = "ALL";

    public final static int CHATTYPE_SINGLE = 1;
    public final static int CHATTYPE_CHATROOM = 3;
}
