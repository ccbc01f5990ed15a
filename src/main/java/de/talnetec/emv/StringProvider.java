package de.talnetec.emv;

/** provider for strings used by the card reader */
public interface StringProvider {
}
