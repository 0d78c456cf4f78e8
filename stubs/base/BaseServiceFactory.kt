// Stand-in for base.BaseServiceFactory, the renamed Kotlin internal PlatformImplementations whose
// defaultPlatformRandom() service.ServiceFactory overrides. Only that member.
package base

import random.RandomCore

/**
 * Kotlin's PlatformImplementations gives its platform random a default body; here every subclass
 * must supply createService.
 */
abstract class BaseServiceFactory {
    abstract fun createService(): RandomCore
}
