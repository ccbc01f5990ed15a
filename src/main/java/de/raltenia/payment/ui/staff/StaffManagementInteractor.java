/*
 * Wraps SubAccountController calls for staff management in RxJava Observables. Each method returns
 * a cold Observable that hands its subscriber straight to the controller. Nothing is sent until
 * subscription, and each subscription calls the controller again. Values, completion and errors
 * reach the subscriber only through the controller.
 */
package de.raltenia.payment.ui.staff;

import android.graphics.Bitmap;

import de.raltenia.payment.communication.api.TypedNamedByteArray;
import de.raltenia.payment.logic.controller.SubAccountController;
import de.raltenia.payment.logic.data.AccountData;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class StaffManagementInteractor {

    /** The accounts controller */
    private SubAccountController mSubAccountController;

    public StaffManagementInteractor(final SubAccountController controller) {
        mSubAccountController = controller;
    }

    public Observable<List<AccountData>> getStaffList() {
        return Observable.create(new Observable.OnSubscribe<List<AccountData>>() {
            @Override
            public void call(final Subscriber<? super List<AccountData>> observer) {
                // Nothing here calls onNext or onCompleted; emitting the list and ending the
                // stream is left to refreshKeyAccounts.
                mSubAccountController.refreshKeyAccounts(observer);
            }
        });
    }

    /**
     * Photo bytes, when given, are always wrapped as JPEG. The wrapping happens when this method
     * is called, not on subscription, and a null byteArray sends no image.
     */
    public Observable<Void> addStaffMember(final String email,
                                           final String firstName,
                                           final String lastName,
                                           final String externalStaffId,
                                           final Boolean isRefundEnabled,
                                           final boolean isOtpAccountEnabled,
                                           final byte[] byteArray) {

        // Create a typed byte array from the pictures byte[]
        final TypedNamedByteArray typedNamedByteArray = null != byteArray
                ? imageToTypedNamedByteArray(byteArray, Bitmap.CompressFormat.JPEG) : null;

        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> observer) {
                mSubAccountController.addSubAccount(email,
                        firstName,
                        lastName,
                        externalStaffId,
                        isRefundEnabled,
                        isOtpAccountEnabled,
                        typedNamedByteArray,
                        observer);
            }
        });
    }

    /**
     * Updates the permissions of the given staff member
     *
     * @param staffData  the staff data
     * @return the updated AccountData
     */
    public Observable<AccountData> updatePermissions(final AccountData staffData) {
        return Observable.create(new Observable.OnSubscribe<AccountData>() {
            @Override
            public void call(final Subscriber<? super AccountData> observer) {
                // Each subscription sends the given account to the controller again, so
                // subscribing twice issues two updates.
                mSubAccountController.updateKeyAccountPermissions(staffData, observer);
            }
        });
    }

    /**
     * Wraps the image bytes into a typed named byte array for the given format
     *
     * @return the typed named byte array, or null for an unsupported format
     */
    private TypedNamedByteArray imageToTypedNamedByteArray(final byte[] image,
                                                           final Bitmap.CompressFormat format) {
        TypedNamedByteArray imageByteArray;
        // Maps the format to a MIME type and file name; any format other than PNG or JPEG yields
        // null.
        switch (format) {
            case PNG:
                imageByteArray = new TypedNamedByteArray("image/png", image, "image.png");
                break;
            case JPEG:
                imageByteArray = new TypedNamedByteArray("image/jpg", image, "image.jpg");
                break;
            default:
                imageByteArray = null;
                break;
        }

        return imageByteArray;
    }
}
