package service

import base.BaseServiceFactory
import random.PerThreadRandom
import random.RandomCore

class ServiceFactory : BaseServiceFactory() {
    /**
     * Every call returns a new PerThreadRandom; nothing is cached or shared.
     */
    override fun createService(): RandomCore {
        return PerThreadRandom()
    }
}
