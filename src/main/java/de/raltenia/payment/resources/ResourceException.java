package de.raltenia.payment.resources;

/**
 * Exception used for resources
 */
public class ResourceException extends Exception {
}
