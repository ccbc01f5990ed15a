/*
 * Builds the objects for storing and syncing transactions. It creates an open helper for a local
 * database file and a controller over that helper. It also creates a synchronizer that joins the
 * backend API, a date serializer, a preferences-backed sync data keeper and the database read and
 * write adapters. Finally it creates a local repository and a remote repository. Every provider is
 * a singleton, so a graph holds one of each, and the context, resources, API, serializer and
 * adapter parameters are taken from the graph, which includes ApplicationModule and NetworkModule.
 */
package de.raltenia.payment.injection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import dagger.Provides;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.data.transaction.db.DbTransactionController;
import de.raltenia.payment.data.transaction.db.DbTransactionOpenHelper;
import de.raltenia.payment.data.transaction.repository.TalnetecTransactionRemoteRepository;
import de.raltenia.payment.data.transaction.repository.PreferencesTransactionSyncDataKeeper;
import de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter;
import de.raltenia.payment.data.transaction.repository.TransactionDbRepository;
import de.raltenia.payment.data.transaction.repository.TransactionDbWriteAdapter;
import de.raltenia.payment.data.transaction.repository.TransactionSynchronizer;
import de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository;
import de.raltenia.payment.domain.transaction.repository.TransactionRepository;
import de.raltenia.payment.injection.qualifier.ForApplication;
import de.raltenia.payment.util.gson.JavaBackendDateSerializer;
import de.raltenia.payment.util.io.RawResourceInputStreamCapsule;
import de.talnetec.androidphone.R;

import javax.inject.Singleton;

/**
 * A module for providing all database related sync dependencies.
 */
@dagger.Module(
        includes = {
                ApplicationModule.class,
                NetworkModule.class
        },
        library = true
)
public class DbSyncModule {

    // File name that the open helper is given for the transaction database.
    private static final String DB_TRANSACTION_NAME = "talnetec_transactions.db";
    // The same version number is passed both to the open helper and to the sync data keeper, so
    // changing it here reaches both.
    private static final int DB_TRANSACTION_VERSION = 5;
    // Raw resource id that is wrapped, together with Resources, in a RawResourceInputStreamCapsule
    // and handed to the open helper.
    private static final int DB_TRANSACTION_CONFIG = R.raw.ormlite_config;
    // Name of the SharedPreferences file given to the sync data keeper.
    private static final String SYNC_TRANSACTION_PREFERENCES_NAME = "trxn_sync_prefs";

    @Provides
    @Singleton
    public DbTransactionController provideDbTransactionController(DbTransactionOpenHelper helper) {
        return new DbTransactionController(helper);
    }

    @Provides
    @Singleton
    public DbTransactionOpenHelper provideDbTransactionOpenHelper(@ForApplication Context context,
                                                                  Resources resources) {
        return new DbTransactionOpenHelper(context,
                DB_TRANSACTION_NAME,
                DB_TRANSACTION_VERSION,
                new RawResourceInputStreamCapsule(resources,
                        DB_TRANSACTION_CONFIG));
    }

    @Provides
    @Singleton
    public TransactionSynchronizer provideTransactionSynchronizer(@ForApplication Context context,
                                                                  JavaTalnetecBackendApi api,
                                                                  JavaBackendDateSerializer dateSerializer,
                                                                  TransactionDbReadAdapter readAdapter,
                                                                  TransactionDbWriteAdapter writeAdapter) {
        // MODE_PRIVATE restricts the file to this app; Android hands back the same
        // SharedPreferences object for the same name within a process.
        SharedPreferences preferences = context.getSharedPreferences(SYNC_TRANSACTION_PREFERENCES_NAME, Context.MODE_PRIVATE);

        return new TransactionSynchronizer(api, dateSerializer, new PreferencesTransactionSyncDataKeeper(preferences, DB_TRANSACTION_VERSION), readAdapter, writeAdapter);
    }

    @Provides
    @Singleton
    public TransactionRepository provideTransactionRepo(TransactionDbReadAdapter readAdapter,
                                                        TransactionDbWriteAdapter writeAdapter) {
        // The local repository is built only from the read and write adapters, which are the same
        // adapter types the synchronizer receives.
        return new TransactionDbRepository(readAdapter, writeAdapter);
    }

    @Provides
    @Singleton
    public TransactionRemoteRepository provideTransactionRemoteRepository(final JavaTalnetecBackendApi backendApi) {
        return new TalnetecTransactionRemoteRepository(backendApi);
    }


}
