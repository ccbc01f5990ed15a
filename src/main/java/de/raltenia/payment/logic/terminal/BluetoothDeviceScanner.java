/*
 * Searches for Bluetooth devices through an injected DeviceDiscovery and streams the ones a
 * caller's filter accepts to an RxJava observer. Each subscription to the wrapping Observable
 * starts one discovery search and cancels it on unsubscribe. A search that ends with no accepted
 * device fails with NoBluetoothDeviceFoundException, and the retry operator resubscribes, which
 * starts a new search, until the overall timeout passes. The scanner keeps the latest
 * subscription, so starting a search first ends any earlier one.
 */
package de.raltenia.payment.logic.terminal;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import de.talnetec.emv.library.ControlHandle;
import de.talnetec.emv.library.DeviceDiscovery;
import de.talnetec.emv.library.listeners.SearchDeviceListener;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func2;
import rx.subscriptions.Subscriptions;

public class BluetoothDeviceScanner {
    /**
     * Most recent search subscription; replaced on every startDeviceSearch call.
     */
    private Subscription mSearchDeviceSubscription;
    private final DeviceDiscovery mDeviceDiscovery;

    @Inject
    public BluetoothDeviceScanner(final DeviceDiscovery deviceDiscovery) {
        mDeviceDiscovery = deviceDiscovery;
    }

    public Subscription startDeviceSearch(
            final Observer<BluetoothDevice> observer,
            final Predicate<BluetoothDevice> filter,
            final long searchTimeout
    ) {
        final Observable<BluetoothDevice> bluetoothObservable = Observable.create(new Observable.OnSubscribe<BluetoothDevice>() {
            @Override
            public void call(final Subscriber<? super BluetoothDevice> proxySubscriber) {
                final ControlHandle searchDeviceControl = mDeviceDiscovery.search(new SearchDeviceListener() {

                    @Override
                    public boolean isTalnetecTerminal(final BluetoothDevice device) {
                        // The library's own device check uses the same filter as the emitted
                        // results.
                        return filter.apply(device);
                    }

                    @Override
                    public void onDeviceFound(final BluetoothDevice device) {
                        if (filter.apply(device)) {
                            Log.d(BluetoothDeviceScanner.class.getSimpleName(), device.getName());
                            proxySubscriber.onNext(device);
                        }
                    }

                    @Override
                    public void onSearchDeviceCompleted(final List<BluetoothDevice> devices) {
                        // Only accepted devices count; a search where none pass ends in an error
                        // so that the retry policy can start another one.
                        final Collection<BluetoothDevice> validDevices = Collections2.filter(devices, filter);

                        if (validDevices.isEmpty()) {
                            proxySubscriber.onError(new NoBluetoothDeviceFoundException("No bluetooth valid devices found"));
                        } else {
                            proxySubscriber.onCompleted();
                        }
                    }
                });

                proxySubscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        // Unsubscribing cancels the running search through its control handle.
                        searchDeviceControl.cancel();
                    }
                }));
            }
        });


        if (mSearchDeviceSubscription != null) {
            // Ends the previous search, so at most one search started here runs at a time.
            mSearchDeviceSubscription.unsubscribe();
        }

        // Captured once, so the timeout bounds all attempts together, not each one separately.
        final long startTime = System.currentTimeMillis();
        mSearchDeviceSubscription = bluetoothObservable
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(new Func2<Integer, Throwable, Boolean>() {
                    @Override
                    public Boolean call(final Integer attemptCount, final Throwable throwable) {

                        final boolean retry;

                        // Keep searching until a valid device shows up or the timeout has passed.
                        if (throwable instanceof NoBluetoothDeviceFoundException) {
                            // Example: with a 30000 ms timeout, a failure after 12 s retries,
                            // while a failure after 31 s passes the error on to the observer.
                            retry = System.currentTimeMillis() - startTime < searchTimeout;
                        } else {
                            // Any other error reaches the observer immediately.
                            retry = false;
                        }

                        return retry;
                    }
                })
                .subscribe(observer);

        return mSearchDeviceSubscription;
    }
}
