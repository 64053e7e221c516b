/*
 * Hands out the module's own services: each interface is registered with its implementation and
 * gets one instance, created on its first request (services obtain other services in their field
 * initialisers, so none is created earlier).
 */
package kd.hdtc.hrdi.business.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.hdtc.hrdi.business.application.external.entity.IEmporgrelAllEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.business.application.external.entity.impl.EmporgrelAllEntityServiceImpl;
import kd.hdtc.hrdi.business.application.external.entity.impl.PersonEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.blacklist.IBizFieldBlackListDomainService;
import kd.hdtc.hrdi.business.domain.blacklist.impl.BizFieldBlackListDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.common.impl.BaseCommonDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IIntFieldSourceEntityRelEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.IntFieldSourceEntityRelEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.datamapping.impl.DataMappingDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.impl.IntSourceSysDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigTplEntityService;
import kd.hdtc.hrdi.business.domain.middle.entity.impl.MidTableConfigEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.middle.entity.impl.MidTableConfigTplEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.middle.impl.MidTableConfigDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.middle.impl.MidTableDomainServiceImpl;
import kd.hdtc.hrdi.business.domain.monitor.IIntWarnLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.impl.IntWarnLogDomainServiceImpl;

/**
 * 服务工厂
 */
public final class ServiceFactory {

    /**
     * Maps each service interface to a supplier for its implementation. It is filled once in the
     * static block and only read afterwards, so this map alone decides which class backs an
     * interface.
     */
    private static final Map<Class<?>, Supplier<?>> REGISTRY = new HashMap<>(16);
    /**
     * Caches the created object per interface. getService reads and writes it only while holding
     * the class lock, which is what gives each interface a single instance.
     */
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>(16);

    static {
        // Only constructor references are stored here, so no implementation runs its field
        // initialisers yet. An interface left out of these puts makes getService throw
        // IllegalArgumentException.
        REGISTRY.put(IPersonEntityService.class, PersonEntityServiceImpl::new);
        REGISTRY.put(IEmporgrelAllEntityService.class, EmporgrelAllEntityServiceImpl::new);
        REGISTRY.put(IIntFieldSourceEntityRelEntityService.class, IntFieldSourceEntityRelEntityServiceImpl::new);
        REGISTRY.put(IMidTableConfigDomainService.class, MidTableConfigDomainServiceImpl::new);
        REGISTRY.put(IMidTableDomainService.class, MidTableDomainServiceImpl::new);
        REGISTRY.put(IBaseCommonDomainService.class, BaseCommonDomainServiceImpl::new);
        REGISTRY.put(IDataMappingDomainService.class, DataMappingDomainServiceImpl::new);
        REGISTRY.put(IIntSourceSysDomainService.class, IntSourceSysDomainServiceImpl::new);
        REGISTRY.put(IBizFieldBlackListDomainService.class, BizFieldBlackListDomainServiceImpl::new);
        REGISTRY.put(IIntWarnLogDomainService.class, IntWarnLogDomainServiceImpl::new);
        REGISTRY.put(IMidTableConfigEntityService.class, MidTableConfigEntityServiceImpl::new);
        REGISTRY.put(IMidTableConfigTplEntityService.class, MidTableConfigTplEntityServiceImpl::new);
    }

    /**
     * The factory is used only through its static methods.
     */
    private ServiceFactory() {
    }

    /**
     * 获取服务实例
     *
     * @param serviceClass 服务接口
     * @param <T>          服务类型
     * @return the one instance of the registered implementation
     */
    public static synchronized <T> T getService(Class<T> serviceClass) {
        // A cached instance is returned at once, so each supplier runs at most once per interface.
        Object service = INSTANCES.get(serviceClass);
        if (service == null) {
            Supplier<?> supplier = REGISTRY.get(serviceClass);
            if (supplier == null) {
                // An unregistered interface fails on its first request rather than yielding null.
                throw new IllegalArgumentException("no service registered for " + serviceClass.getName());
            }
            // Creating the service may request others, which are then created first.
            service = supplier.get();
            // The instance is cached only after its supplier returns. Because getService is
            // synchronized and Java monitors are reentrant, a nested request from a field
            // initialiser runs in the same thread and is cached before this put. For example,
            // requesting IBizFieldBlackListDomainService constructs
            // BizFieldBlackListDomainServiceImpl, whose field initialiser requests
            // IBaseCommonDomainService, so that service is cached first.
            INSTANCES.put(serviceClass, service);
        }
        // The cast checks the cached object against the requested interface; the registry pairs
        // keep the two matching.
        return serviceClass.cast(service);
    }
}
