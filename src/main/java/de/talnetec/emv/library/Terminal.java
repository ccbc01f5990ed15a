/*
 * Describes a payment terminal by display name and Bluetooth address, plus its terminal id,
 * default flag, and OS and MPI version strings. Identity depends only on the address, compared
 * without regard to case.
 */
package de.talnetec.emv.library;

import de.talnetec.emv.VersionInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Terminal {

	private String mpiVersion;

	private String osVersion;
    private String adress;

	private String terminalId;

	private boolean isDefault;

	private String name;

	/**
	 * Starts empty and has no accessor in this class.
	 */
	private List<VersionInformation> versionInformation = new ArrayList<VersionInformation>();

    public Terminal(String name, String adress) {
        this.name = name;
        this.adress = adress;
    }

    public String getAddress(){
    	return adress;
    }

	public String getName() {
		return name;
    }

	/**
	 * Uppercasing with Locale.ROOT keeps hashCode consistent with equals: "0a:1b" and "0A:1B" are
	 * equal and hash alike. A null address makes this throw NullPointerException.
	 */
	@Override
    public int hashCode() {
        return adress.toUpperCase(Locale.ROOT).hashCode();
    }

    @Override
    public boolean equals(Object o) {
    	if (o instanceof Terminal) {

        	return ((Terminal) o).getAddress().equalsIgnoreCase(adress);
        }
        return false;
    }

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getMpiVersion() {
		return mpiVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * Protected, so only this package and subclasses can set the version strings; other callers
	 * can only read them.
	 */
	protected void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	protected void setMpiVersion(String mpiVersion) {
		this.mpiVersion = mpiVersion;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
