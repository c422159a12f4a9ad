/*
 * Empty TypeToken subclass that fixes the type argument Map of String to String in its superclass.
 */
package com.example.chitraiptv;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

public final class MainNetworkSyncKt$fetchDataFromServer$1$type$1 extends TypeToken<Map<String, String>> {
}
