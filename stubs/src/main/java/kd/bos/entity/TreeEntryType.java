/* Stand-in for the host platform: a tree entry (rows with a pid). */
package kd.bos.entity;

public class TreeEntryType extends EntryType {
    public TreeEntryType(String name) {
        super(name);
    }
}
