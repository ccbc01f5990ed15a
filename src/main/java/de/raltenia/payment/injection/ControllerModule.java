/*
 * Declares the Dagger 1 providers for the app's controllers, the terminal library and the rating
 * feature, on top of four included modules. An ApplicationController and an AdyenLibraryInterface
 * are handed in at construction, and every provider that needs them reuses those same instances.
 * The rating chain runs from Application to a private SharedPreferences file, then to a
 * PreferencesRatingStorage, a RatingDataInteractor and finally a RatingButtonPresenter.
 */
package de.raltenia.payment.injection;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.adyen.library.AdyenLibraryInterface;
import com.google.common.base.Preconditions;

import dagger.Provides;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.communication.tracking.EventTrackingUploadService;
import de.raltenia.payment.data.rating.repository.PreferencesRatingStorage;
import de.raltenia.payment.domain.rating.interactor.RatingDataInteractor;
import de.raltenia.payment.domain.rating.repository.RatingRepo;
import de.raltenia.payment.injection.interactors.InteractorsModule;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.logic.controller.LoginController;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.controller.PurchaseController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider;
import de.raltenia.payment.logic.terminal.BluetoothDeviceBounder;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.rating.RatingButtonPresenter;
import de.greenrobot.event.EventBus;
import de.talnetec.emv.library.DeviceDiscovery;

import javax.inject.Singleton;

@dagger.Module(
		includes = {
				ApplicationModule.class,
				NetworkModule.class,
				DbSyncModule.class,
				InteractorsModule.class
		},
		injects = {
				TalnetecApplication.class,
				ApplicationController.class,
				EventTrackingUploadService.class,
				LogoutController.class,
				LoginController.class,
				SessionDataController.class,
				RatingButtonPresenter.class
        },
		library = true
)
public class ControllerModule {

	// Name of the preferences file behind the rating repository; changing it points the repository
	// at a different file, leaving data stored under the old name unread.
	private static final String RATING_PREFS = "rating_prefs";

	private final ApplicationController mApplicationController;
	private final AdyenLibraryInterface mAdyenLibraryInterface;

	public ControllerModule(ApplicationController applicationController,
							AdyenLibraryInterface adyenLibraryInterface) {
		mApplicationController = applicationController;
		mAdyenLibraryInterface = adyenLibraryInterface;
	}

	@Provides
	EventBus provideEventBus() {
		// Not @Singleton; the bus is fetched from the application controller on each call.
		return mApplicationController.getEventBus();
	}

	@Provides
	@Singleton
	ApplicationController provideApplicationController() {
		return mApplicationController;
	}

	@Provides
	PaymentController providePaymentController() {
		return PaymentController.getInstance();
	}

	@Provides
	LogoutController provideLogoutController(Resources resources, EventBus eventBus, Application application) {
		// Throws IllegalArgumentException when the graph's Application is any other subclass, so
		// the cast below cannot fail.
		Preconditions.checkArgument(application instanceof TalnetecApplication);
		return new LogoutController(resources, eventBus, (TalnetecApplication) application);
	}

	@Provides
	ApiController.FinishApiRequestListener provideFinishApiRequestListener() {
		return mApplicationController.getFinishApiRequestListener();
	}

	@Provides
	@Singleton
	ExtendedShelfProvider provideExtendedShelfProvider() {
		return new ExtendedShelfProvider();
	}

	@Provides
	PurchaseController providePurchaseController() {
		// No @Singleton, so each injection point gets its own PurchaseController.
		return new PurchaseController(mApplicationController);
	}
    
    @Provides
    public AdyenTerminalLibrary provideAdyenTerminalLibrary(BluetoothDeviceBounder deviceBounder, EventTracker eventTracker) {
        // The constructor takes the tracker first, so the argument order differs from this
        // method's parameter order.
        return new AdyenTerminalLibrary(eventTracker, mAdyenLibraryInterface, deviceBounder);
    }

    @Provides
	@Singleton
    public DeviceDiscovery provideDeviceDiscovery(Context context) {
        return new DeviceDiscovery(context);
    }

	@Provides
	public RatingDataInteractor provideRatingDataInteractor(SessionDataController sessionDataController,
															RatingRepo repo) {return new RatingDataInteractor(sessionDataController, repo);}

    @Provides @Singleton
    SharedPreferences provideSharedPreferences(Application context) {
        // MODE_PRIVATE limits the file to this app; because the key is plain SharedPreferences,
        // anything in the graph asking for SharedPreferences receives this rating file.
        return context.getSharedPreferences(RATING_PREFS, Context.MODE_PRIVATE);
    }

    @Provides @Singleton
    public RatingRepo provideRatingRepo(SharedPreferences prefs) {
        // Singleton, so every RatingDataInteractor shares one storage over the same preferences
        // object.
        return new PreferencesRatingStorage(prefs);
    }

	@Provides
	public RatingButtonPresenter provideRatingButtonPresenter(RatingDataInteractor useCase) {
		return new RatingButtonPresenter(useCase);
	}

}
