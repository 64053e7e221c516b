/* Stand-in for the host platform: a named metadata element. */
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
