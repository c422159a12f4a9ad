/*
 * Gson's SerializedName annotation (the JSON key of a property), under the name the app's data
 * classes use.
 */
package unnamed

typealias mh1 = com.google.gson.annotations.SerializedName
