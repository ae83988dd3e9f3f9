/*
 * Declares a static writeResource method whose body does nothing.
 */
package de.jallefen.plugins.resourcegenerator;

public class FResourceWriter {

    public static void writeResource() {
    }
}
