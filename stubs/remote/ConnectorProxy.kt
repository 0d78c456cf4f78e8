// Stand-in for Remote Config's deferred analytics-connector proxy, named as TypedCallback uses it.
package remote

import measurement.MeasurementConnector
import java.util.concurrent.atomic.AtomicReference

class ConnectorProxy {
    @JvmField
    val connector = AtomicReference<MeasurementConnector>()
}
