/*
 * The saved-playlists value of the backend's API data: any JSON value Gson reads (JsonElement).
 */
package unnamed

typealias PlaylistCollection = com.google.gson.JsonElement
