/*
 * Stores mapping records of entities attached to a person (those with a "person" base data field)
 * in their own entity hrdi_persondatamapping, with the base mapping fields.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

/**
 * PersonAttachedDataMappingEntityServiceImpl.
 *
 */
public class PersonAttachedDataMappingEntityServiceImpl extends CommonDataMappingEntityServiceImpl {

    public PersonAttachedDataMappingEntityServiceImpl() {
        super("hrdi_persondatamapping");
    }
}
