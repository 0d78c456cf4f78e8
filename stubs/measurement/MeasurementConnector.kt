// Stand-in for Firebase's AnalyticsConnector, named as TypedCallback uses it.
package measurement

interface MeasurementConnector
