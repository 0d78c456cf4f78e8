// Stand-ins for Crashlytics' CrashlyticsNativeComponent and its deferred proxy, named as
// TypedCallback uses them.
package ndk

import java.util.concurrent.atomic.AtomicReference

interface NativeComponent

class NativeComponentProxy {
    @JvmField
    val component = AtomicReference<NativeComponent>()
}
