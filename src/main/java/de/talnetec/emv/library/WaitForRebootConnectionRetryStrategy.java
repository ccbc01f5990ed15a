/*
 * Retry strategy with its own delay, initial delay and retry limit; TerminalConnection swaps back
 * to the default strategy once connected.
 */
package de.talnetec.emv.library;

public class WaitForRebootConnectionRetryStrategy extends DefaultConnectionRetryStrategy {

    @Override
    protected int getDelay() {
        return 1000;
    }

    @Override
    protected int getInitialDelay() {
        return 50000;
    }

    @Override
    protected int getMaxRetries() {
        return 180;
    }

}
