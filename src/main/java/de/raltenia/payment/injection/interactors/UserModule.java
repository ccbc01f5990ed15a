/*
 * Dagger module that builds the UserInfoInteractor from the session data controller and a boolean
 * resource, and includes ApplicationModule.
 */
package de.raltenia.payment.injection.interactors;

import android.content.res.Resources;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.injection.ApplicationModule;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.talnetec.androidphone.R;

@Module(library = true,
        includes = {
                ApplicationModule.class
        }
)
public class UserModule {

    @Provides
    UserInfoInteractor provideUserInfoInteractor(
            SessionDataController sessionDataController,
            Resources resources) {
        // Landscape is enabled only when force_portrait is false; a configuration with
        // force_portrait true passes false to the interactor.
        final boolean enableLandscapeMode = !resources.getBoolean(R.bool.force_portrait);

        return new UserInfoInteractor(sessionDataController, enableLandscapeMode);
    }
}
