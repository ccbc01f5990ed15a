/*
 * Base of the UI request objects, giving them a reflective toString that lists the runtime class's
 * own declared fields as name = value pairs, e.g. "SignatureRequest [mListener = ...,
 * mSignatureScreenInfo = ...]". Only fields declared in the concrete class appear, not inherited
 * ones such as status, and their order is whatever reflection returns.
 */
package de.raltenia.payment.ui.requests;

import java.lang.reflect.Field;

public abstract class Request {

    @Override
    public String toString() {

        Field[] declaredFields = this.getClass().getDeclaredFields();

        StringBuilder fieldsOut = new StringBuilder();

        if (declaredFields.length > 0) {
            fieldsOut.append(" [");
        }

        for (int i = 0; i < declaredFields.length; i++) {
            try {
                Field field = declaredFields[i];
                field.setAccessible(true);

                String name = field.getName();
                Object data = field.get(this);

                fieldsOut.append(name).append(" = ").append(data);

                if (i < declaredFields.length - 1) {
                    fieldsOut.append(", ");
                }
            } catch (Exception e) {
                // unreadable field, skip it
            }
        }

        if (fieldsOut.length() > 0) {
            fieldsOut.append("]");
        }

        return this.getClass().getSimpleName() + fieldsOut.toString();
    }
}
