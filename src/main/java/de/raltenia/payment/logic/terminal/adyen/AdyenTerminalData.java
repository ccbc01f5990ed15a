/*
 * Describes a terminal as an immutable Parcelable value, built by create and backed by the
 * generated AutoParcel_AdyenTerminalData. Null type or version strings become absent Optionals,
 * while the id and friendly name must be non-null. The terminal model is derived from the type
 * string alone.
 */
package de.raltenia.payment.logic.terminal.adyen;

import android.os.Parcelable;

import com.google.common.base.Optional;

import de.raltenia.payment.ui.payment.TerminalType;

public abstract class AdyenTerminalData implements Parcelable {
    /**
     * fromNullable turns a null type or version into Optional.absent(), so the generated
     * constructor's null checks only ever fail for terminalId or friendlyName.
     */
    public static AdyenTerminalData create(AdyenTerminalId terminalId, String friendlyName, String terminalType, String terminalVersion, String terminalOsVersion) {
        return new AutoParcel_AdyenTerminalData(terminalId, friendlyName, Optional.fromNullable(terminalType), Optional.fromNullable(terminalVersion), Optional.fromNullable(terminalOsVersion));
    }

    public abstract AdyenTerminalId terminalId();
    public abstract String friendlyName();
    public abstract Optional<String> terminalType();
    public abstract Optional<String> terminalVersion();
    public abstract Optional<String> terminalOsVersion();

    /**
     * An absent type, or one without the substring M010, yields false; for example a type of
     * "Miura M010-X" yields true, while "M006" or no type yields false.
     */
    public boolean isM010Terminal() {
        return terminalType().isPresent() ? terminalType().get().contains("M010") : false;
    }
    /**
     * Any type other than M010, including a missing one, maps to MIURA_M006.
     */
    public TerminalType getTerminalType() {
        return isM010Terminal() ? TerminalType.MIURA_M010 : TerminalType.MIURA_M006;
    }

}
