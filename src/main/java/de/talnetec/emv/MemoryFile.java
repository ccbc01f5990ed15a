/*
 * Declares an empty public class without fields or methods.
 */
package de.talnetec.emv;

public class MemoryFile {
}
