/* Stand-in for the host platform: marks basedata properties. */
package kd.bos.entity.property;

public interface IBasedataField {
}
