package de.talnetec.emv.library;

import java.util.List;

/**
 * Interface for handling locally saved terminals.
 */
public interface TerminalStorage {

    /**
     * Adds a {@link Terminal} to the storage and directly marks it as default. Any previously added terminal will
     * be no longer marked as default. The new terminal will have the {@link Terminal#isDefault()} value set to true.
     *
     * @param terminal the terminal which should be the default terminal in the future.
     */
    void setDefaultTerminal(Terminal terminal);

    /**
     * Gets the terminal locally marked as default in the storage. If no terminal is saved as default null will be returned.
     * The terminal returned by this method will have the {@link Terminal#isDefault()} value set to true
     *
     * @return the current default terminal or null if no terminal is marked as default.
     */
    Terminal getDefaultTerminal();

    /**
     * Gets all terminals which are saved in the storage.
     *
     * @return a list of all terminals saved in the storage. The terminal which is marked as default has the
     * {@link Terminal#isDefault()} value set to true.
     */
    List<Terminal> getTerminals();

    /**
     * removes the given terminal from the storage. If the terminal is also the current default terminal, no default
     * terminal is set until a terminal has been set as default again.
     *
     * @param terminal the terminal which is removed from the storage
     */
    void removeTerminal(Terminal terminal);

    /**
     * Adds a {@link Terminal} to the storage. A previously saved terminal with the same address is replaced.
     * The given terminal will not be set to default.
     *
     * @param terminal the terminal which should be added too the storage.
     */
    void addTerminal(Terminal terminal);
}
