/*
 * Empty Options subclass that fixes the type argument List<Channel> in its superclass.
 */
package com.example.chitraiptv;

import java.util.List;

import unnamed.Options;

public final class MainNetworkSyncKt$fetchDataFromServer$1$channelListType$1 extends Options<List<Channel>> {
}
