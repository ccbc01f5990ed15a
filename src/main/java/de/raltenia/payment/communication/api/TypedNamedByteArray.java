package de.raltenia.payment.communication.api;

import retrofit.mime.TypedByteArray;

/**
 *
 * Typed byte array containing a name. NOTE: At this moment the name is used as the filename
 * if the request is a multipart file
 */
public class TypedNamedByteArray extends TypedByteArray {

    private String mName;

    public TypedNamedByteArray(String mimeType, byte[] bytes, String name) {
        super(mimeType, bytes);
        this.mName = name;
    }

    /**
     * Multipart requests use this value as the file name of the part.
     */
    @Override
    public String fileName() {
        return mName;
    }
}
