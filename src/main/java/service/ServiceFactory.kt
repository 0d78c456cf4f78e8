package service

import base.BaseServiceFactory
import random.PerThreadRandom
import random.RandomCore

//ServiceFactory 实现 BaseServiceFactory 中的 createService 方法，返回 RandomCore 的实现类。
class ServiceFactory : BaseServiceFactory() {
    /**
     * Every call returns a new RandomCoreImpl; nothing is cached or shared.
     */
    override fun createService(): RandomCore {
        return PerThreadRandom()
    }
}
