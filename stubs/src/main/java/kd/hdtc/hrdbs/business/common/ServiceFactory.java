/* Stand-in for the maker's base library: its service factory. */
package kd.hdtc.hrdbs.business.common;

import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;

/** Hands out the library's services; only IBaseCommonDomainService exists here. */
public final class ServiceFactory {
    private static final IBaseCommonDomainService COMMON = (entity, fields, filters) -> DataStore.load(entity, filters);

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IBaseCommonDomainService.class) {
            return (T) COMMON;
        }
        throw new IllegalArgumentException("no service: " + serviceClass.getName());
    }
}
