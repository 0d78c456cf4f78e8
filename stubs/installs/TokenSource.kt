// Stand-in for a Firebase installations singleton that MultiCallback names.
package installs

object TokenSource
