/*
 * Parses one name pattern of the form prefix:name or name and tests a node's namespace and name
 * against it; "*" as the name accepts any name.
 */
package net.zennonix.compiler.tokens;

public class Item {
    private Prefix prefix;

    private String name;

    private String string;

    public Item(String item) {
        this.string = item;
        if (item.indexOf(":")!=-1) {
            String[] p = item.split(":");
            this.name = p[1];
            // Prefix.valueOf throws IllegalArgumentException when the part before the colon isn't
            // an enum constant, e.g. "foo:bar".
            this.prefix = Prefix.valueOf(p[0]);
        } else
            this.name = item;
    }

    public String getName() {
        return name;
    }

    public Prefix getPrefix() {
        return prefix;
    }

    public boolean validate(String namespace, String name) {
        if (this.prefix!=null) {
            // With a prefix, the namespace must equal the prefix's URI; without one, any namespace
            // is accepted, null included.
            if (this.prefix.getNamespace().equals(namespace) && (this.name.equals("*")|| this.name.equals(name))) {
                    return true;
            }
        }
        else if (this.name.equals("*")|| this.name.equals(name)) {
            return true;
        }
        return false;
    }

    public  String toString() {
        return this.string;
    }

}
