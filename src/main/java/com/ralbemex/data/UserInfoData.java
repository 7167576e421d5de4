package com.ralbemex.data;

/**
 * EventBus event posted after a login started with request code 80 succeeded. It carries nothing.
 */
public class UserInfoData {
}
