/*
 * Bundles the application, user, transaction and printer modules, so one include brings in all
 * four; it binds nothing itself.
 */
package de.raltenia.payment.injection.interactors;

import dagger.Module;

import de.raltenia.payment.injection.ApplicationModule;

@Module(
        library = true,
        includes = {
                ApplicationModule.class,
                UserModule.class,
                TransactionModule.class,
                PrinterModule.class
        }
)
public class InteractorsModule {
}
