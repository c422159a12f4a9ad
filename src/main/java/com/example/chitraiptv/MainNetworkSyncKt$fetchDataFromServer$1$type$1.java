/*
 * Empty Options subclass that fixes the type argument Map of String to String in its superclass.
 */
package com.example.chitraiptv;

import java.util.Map;

import unnamed.Options;

public final class MainNetworkSyncKt$fetchDataFromServer$1$type$1 extends Options<Map<String, String>> {
}
