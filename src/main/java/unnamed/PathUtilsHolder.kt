/*
 * Holds a store file's canonical absolute path, the value DataStore's single-process coordinator
 * is keyed by (the library's own coordinator class is internal).
 */
package unnamed

class PathUtilsHolder(val path: String)
