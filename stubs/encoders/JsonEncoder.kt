// Stand-in for Firebase encoders' DataEncoder, named as MultiCallback uses it.
package encoders

class JsonEncoder
