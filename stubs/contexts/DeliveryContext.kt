// Stand-in for datatransport's TransportContext, named as TypedCallback uses it.
package contexts

class DeliveryContext
