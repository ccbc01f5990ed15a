/*
 * Picks the concrete configuration class from the JSON "psp" value, then lets Gson's context
 * deserialize the whole object as that class. Callers thus receive an Adyen, Computop, Cash or
 * Demo subclass typed as PspConfigurationData.
 */
package de.raltenia.payment.logic.data.payment;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PspConfigurationDataDeserializer implements JsonDeserializer<PspConfigurationData> {

    @Override
    public PspConfigurationData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        PspConfigurationData pspConfigurationData = null;
        // The input must be a JSON object, since getAsJsonObject throws otherwise. The psp field
        // is read here on its own, only to choose the target class.
        PspType pspType = context.deserialize(json.getAsJsonObject().get("psp"), PspType.class);
        // A missing or unknown psp, or any PspType without a case here, leaves the result null.
        if (pspType == null) {
            return pspConfigurationData;
        }
        switch (pspType) {
            case ADYEN:
                // The same element, psp field included, is handed to the chosen subclass.
                pspConfigurationData = context.deserialize(json, AdyenPspConfigurationData.class);
                break;
            case COMPUTOP:
                pspConfigurationData = context.deserialize(json, ComputopPspConfigurationData.class);
                break;
            case CASH:
                pspConfigurationData = context.deserialize(json, CashPspConfigurationData.class);
                break;
            case DEMO:
                pspConfigurationData = context.deserialize(json, DemoPspConfigurationData.class);
            break;
        }

        return pspConfigurationData;
    }

}
