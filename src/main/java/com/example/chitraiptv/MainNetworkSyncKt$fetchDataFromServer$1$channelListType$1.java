/*
 * Empty TypeToken subclass that fixes the type argument List<Channel> in its superclass.
 */
package com.example.chitraiptv;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class MainNetworkSyncKt$fetchDataFromServer$1$channelListType$1 extends TypeToken<List<Channel>> {
}
