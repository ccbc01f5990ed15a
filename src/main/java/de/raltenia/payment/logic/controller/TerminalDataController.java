package de.raltenia.payment.logic.controller;

import com.google.common.collect.Maps;

import de.raltenia.payment.logic.data.merchant.MerchantTerminal;
import de.raltenia.payment.logic.data.merchant.MerchantTerminalCollection;
import de.raltenia.payment.logic.data.merchant.MerchantTerminalFeature;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for managing the terminal collection data.
 */
@Singleton
public class TerminalDataController {

    /**
     * Keyed by terminal id. Starts empty, so every feature check is false until data is set.
     */
    private Map<String, MerchantTerminal> mTerminalCollection = Maps.newHashMap();

    @Inject
    public TerminalDataController() {
    }

    /**
     * Converts and sets the given MerchantTerminalCollection into storage.
     * 
     * @param collection
     *            The MerchantTerminalCollection that should be read
     */
    public void initializeTerminalCollection(MerchantTerminalCollection collection) {
        // Copies the terminal map, so later changes to the collection's map do not reach this
        // storage, and the reverse.
        this.mTerminalCollection = Maps.newHashMap(collection.getTerminals());
    }

    /**
     * Clears all stored data in Storage.
     */
    public synchronized void clearAllTerminalData() {
        // Empties the current map in place. Callers holding a reference to it would see it empty.
        mTerminalCollection.clear();
    }

    /**
     * Updates existing terminal data or adds new data to the collection
     * 
     * @param id
     *            the terminal id as key
     * @param terminal
     *            the terminal object
     */
    public synchronized void updateTerminalData(String id, MerchantTerminal terminal) {
        // A repeated id replaces the stored terminal.
        mTerminalCollection.put(id, terminal);
    }

    /**
     * Checks if a terminal has the given feature.
     * 
     * @param id
     *            the terminal id
     * @param feature
     *            the feature
     * @return true if the feature is supported by the terminal
     */
    public synchronized boolean terminalHasFeature(String id, MerchantTerminalFeature feature) {
        MerchantTerminal terminal = mTerminalCollection.get(id);
        // An unknown id yields false instead of an error.
        return (terminal != null) ? terminal.getFeatures().contains(feature) : false;
    }
}
