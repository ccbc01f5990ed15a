/*
 * Holds only an enum that names the possible outcomes of an update step.
 */
package de.talnetec.emv;

public interface UpdateHandler {

    public enum UpdateAction {

        WRITE_FILE,

        RESTART,

        NO_UPDATE

    }

}
