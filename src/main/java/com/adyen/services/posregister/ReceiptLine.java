/*
 * Describes one line of a printed receipt: a name, abbreviation, value, format, a mustPrint flag,
 * an optional line key and an integer position. Position alone defines identity and order, since
 * equals, hashCode and compareTo all use it. Sorting a list therefore puts lines in position
 * order, and a HashSet or TreeSet keeps only one line per position even when the text differs.
 */
package com.adyen.services.posregister;

import org.adyen.mvesoap.annotations.SoapEnumVersion;
import org.adyen.mvesoap.annotations.SoapEnumVersions;
import org.adyen.mvesoap.annotations.SoapVersion;

public class ReceiptLine implements Comparable<ReceiptLine> {

	private Format format;

    private String name;
    private String abbreviation;
    /**
     * The sole basis of equality, hash and order. It defaults to 0, so lines whose position was
     * never set all compare equal.
     */
    private int position;

    private String value;

    @SoapVersion(addedInVersion = 5)
    private boolean mustPrint;
    
    @SoapVersion(addedInVersion = 12)
    private String lineKey;

    /**
     * The JPEG, PNG and SVG image formats are annotated as added in version 10, each naming
     * ImageBMP as beforeAdded.
     */
    @SoapEnumVersions(values = {
    		@SoapEnumVersion(addedInVersion = 10, in = "ImageJPEG", beforeAdded="ImageBMP"),
    		@SoapEnumVersion(addedInVersion = 10, in = "ImagePNG", beforeAdded="ImageBMP"),
    		@SoapEnumVersion(addedInVersion = 10, in = "ImageSVG", beforeAdded="ImageBMP")
    })
    public enum Format {
    	Normal,
    	Emphasis,
    	SignatureArea,
    	ImageBMP,
    	ImageJPEG,
    	ImagePNG,
    	ImageSVG

    }

    public ReceiptLine()
    {
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getMustPrint() {
        return this.mustPrint;
    }

    public void setMustPrint(boolean mustPrint) {
        this.mustPrint = mustPrint;
    }

    public String debug() {
        String abbreviationLine = "\tabbreviation: " + this.abbreviation + "\n";
        String positionLine = "\tposition    : " + this.position + "\n";
        String nameLine = "\tname        : " + this.name + "\n";
        String valueLine = "\tvalue       : " + this.value + "\n";
        String formatLine = "\tformat      : " + this.format + "\n";
        String mustPrintLine = "\tmust print  : " + this.mustPrint + "\n";
        return "Receipt Line\n" + abbreviationLine + positionLine + nameLine + valueLine + formatLine + mustPrintLine;
    }

    // Equality is based on position field
    @Override
    public boolean equals(final Object obj)
    {
    	boolean result = false;

    	if( obj == this )
    	{
    		result = true;
    	}
    	else
    	{
    		// Uses getClass rather than instanceof, so an instance of a subclass never equals a
    		// plain ReceiptLine, even at the same position.
    		if(( obj != null ) && ( obj.getClass() == getClass()))
    		{
    			ReceiptLine otherOption = (ReceiptLine)obj;

    			Integer own = getPosition();
    			Integer other = otherOption.getPosition();
    			result = own.equals(other);
    		}
    	}

    	return result;
    }

    // hashCode is based on position field
    @Override
    public int hashCode() {
    	// Consistent with equals: equal positions give equal hashes, e.g. position 4 hashes to 4.
    	int result = position;
    	return result;
    }

    // Natural order is defined by position
    @Override
    public int compareTo(ReceiptLine other)
    {
    	// Integer.compareTo returns a negative, zero or positive value without subtracting, so
    	// extreme positions cannot overflow; e.g. 3 against 7 gives a negative result. A null
    	// other throws NullPointerException.
    	Integer own = getPosition();
    	Integer otherPosition = other.getPosition();
    	int result = own.compareTo(otherPosition);
    	return result;
    }

	public String getLineKey() {
		return lineKey;
	}

	public void setLineKey(String lineKey) {
		this.lineKey = lineKey;
	}
    
}
