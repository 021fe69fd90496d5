// Stand-in for the vendor's com.softwareag.process.agileapps.util.Application: an application of
// the case management server, by name and id.
package com.softwareag.process.agileapps.util;

public class Application {

    private final String name;

    private final String id;

    public Application(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
