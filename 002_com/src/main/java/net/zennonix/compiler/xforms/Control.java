/*
 * Marker interface with no members; Group, Input and Item implement it.
 */
package net.zennonix.compiler.xforms;

public interface Control {
}
