/* Stand-in for the host platform: an entity type. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType extends IMetadata {
    /** The type this one belongs to (an entry's entity), null for a main type. */
    IDataEntityType getParent();

    IDataEntityProperty getPrimaryKey();
}
