// Stand-in for the payment terminal SDK's GratuityListener (com.adyen.library.callbacks), an SDK
// no registry serves: told the tip the shopper entered on the terminal.
package com.adyen.library.callbacks;

import com.adyen.services.common.Amount;

public interface GratuityListener {
    void onGratuityEntered(Amount amount);
}
