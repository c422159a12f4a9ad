/*
 * Empty TypeToken subclass that fixes the type argument List of String in its superclass.
 */
package com.example.chitraiptv;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class MainNetworkSyncKt$fetchDataFromServer$1$stringListType$1 extends TypeToken<List<? extends String>> {
}
