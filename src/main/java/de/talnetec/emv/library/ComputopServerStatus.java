/*
 * Declares an empty public class with no fields or behaviour.
 */
package de.talnetec.emv.library;

public class ComputopServerStatus {

}
