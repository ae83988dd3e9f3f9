/*
 * Declares an empty public class with no fields or methods.
 */
package de.jallefen.plugins.ieee802154pan.scanner;

public class FCommandHandler {
}
