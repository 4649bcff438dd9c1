/*
 * Loads the system build.prop file from the device's root system directory into a Properties table
 * and answers lookups from that table. Each getInstance call reads the file again, and a missing
 * or unreadable file surfaces as an IOException.
 */
package app.core;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {
    private final Properties properties;

    private BuildProperties() throws IOException {
        this.properties = new Properties();

        File buildProps = new File(Environment.getRootDirectory(), "build.prop");
        try (FileInputStream in = new FileInputStream(buildProps)) {
            this.properties.load(in);
        }
    }

    /**
     * Returns def when the name is absent from the loaded file.
     */
    public String getProperty(String name, String def) {
        return this.properties.getProperty(name, def);
    }

    public static BuildProperties getInstance() throws IOException {
        return new BuildProperties();
    }
}
