// Stand-ins for Crashlytics' CrashlyticsReport and FilesPayload.File, named as MultiCallback uses
// them.
package report

open class Payload

class FileEntry(val filename: String, val contents: ByteArray, val extra: String?)
