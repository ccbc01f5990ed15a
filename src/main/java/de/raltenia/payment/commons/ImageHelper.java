/*
 * Static helpers that let an Activity pick an image and that download images in the background.
 * The source dialog lists camera, gallery and, when supported, a barcode scanner, and it starts
 * the chosen activity with request code 111, 112 or 113. getBitmap decodes results with code 111
 * or 112, scales them to about 200 by 200 and rotates gallery images by their EXIF orientation.
 * loadBitmap downloads an image through DownloadImageTask, subsampling it while decoding, and
 * hands the bitmap to a ProgressListener on the UI thread. The static mImageCaptureUri is written
 * both by the camera choice and by getBitmap's gallery branch.
 */
package de.raltenia.payment.commons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.raltenia.payment.util.CodeScannerUtil;
import de.raltenia.payment.util.GeneralUtilities;
import de.talnetec.androidphone.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageHelper {

    /**
     * Shared by every caller of the class; each camera choice or gallery result overwrites it.
     */
    static Uri mImageCaptureUri;

    /**
     * One thread, so downloads started on newer API levels run one at a time in submission order.
     */
    private static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String LOG_TAG = ImageHelper.class.getSimpleName();

    /**
	 * Loads the correct bitmap to the target
     *
	 * @param context
	 *            - Context
	 * @param requestCode
	 *            - Constant to get the Bitmap
	 * @param data
	 *            - The data
	 * @return The correct Bitmap
	 */
	public static Bitmap getBitmap(Context context, int requestCode, Intent data) {
		Bitmap bitmap = null;
		// -1 means "no rotation"; only the gallery branch replaces it with an EXIF value.
		int orientation = -1;
		// Code 111 is the camera request from the dialog: the bitmap is read from the "data" extra
		// of the result and scaled to 200 by 200.
		if (requestCode == 111) {
			if (data != null && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
                bitmap = ImageProcessingHelper.scaleBitmapToDesiredSize(bitmap, 200,
                        200);
			}
		} else if (requestCode == 112) {
			// ExifInterface here takes a file path, so the content URI is first resolved to a path
			// through MediaStore.
			mImageCaptureUri = data.getData();
			String path = ImageHelper.getRealPathFromURI(context,
					mImageCaptureUri);
			// When the path lookup fails, bitmap stays null and the failure toast is shown below.
			if (path != null) {
				try {
					ExifInterface exif = new ExifInterface(path);
					// A missing tag gives ORIENTATION_NORMAL, which is above 0 but matches no
					// case, so the bitmap is copied unrotated.
					orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

                    bitmap = ImageProcessingHelper.decodeFile(path, 200,
                            200);
				} catch (IOException e) {
                    Log.e(LOG_TAG, e.getMessage());
				}
			}
		}

		// Reached for failed decodes and for any request code other than 111 or 112, such as the
		// scanner's 113.
		if (bitmap == null) {
			ImageHelper.showFailedToLoadImageToast(context);
            Log.e(LOG_TAG, "bitmap is null");
		} else {
			// Rotation is skipped for the camera path, where orientation stays -1; flip and
			// transpose values take the default case and keep an identity matrix.
			if (orientation > 0) {
				Matrix matrix = new Matrix();
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90f);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270f);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180f);
					break;
				default:
					break;
				}
				// Makes a new filtered bitmap; a 90 or 270 degree turn swaps width and height,
				// e.g. 200x150 becomes 150x200.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
            Log.d(LOG_TAG, "bitmap size: " + getBitmapByteCount(bitmap) + " bytes.");
		}
		return bitmap;
	}

	private static long getBitmapByteCount(Bitmap icon) {
		// Bytes per row times rows, e.g. a 200-pixel-wide ARGB_8888 bitmap has 800 row bytes,
		// times 200 rows gives 160000.
		return icon.getRowBytes() * icon.getHeight();
	}

	private static void showFailedToLoadImageToast(Context context) {
		Toast.makeText(context,
				context.getResources().getString(R.string.get_image_error_message),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Item indices in the click handler must follow the order from getImageSourceAlertOptions: 0
	 * camera, 1 gallery, 2 scanner, which exists only in the three-item list.
	 */
	private static AlertDialog.Builder getImageSourceAlertDialogBuilder(final Activity finalActivity
            ,CharSequence[] opsChars) {
		// a small overlay to determine where the picture should be taken from i.e. gallery or camera
		AlertDialog.Builder getImageFrom = new AlertDialog.Builder(
				finalActivity, R.style.ThemeAlertDialog);
		getImageFrom.setTitle(finalActivity.getResources().getString(
				R.string.image_picker_select));
				

		getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
					// take camera as source
					
					ContentValues values = new ContentValues();
        		    values.put(MediaStore.Images.Media.TITLE, "temp.jpg");

      		        // Inserts a MediaStore row titled temp.jpg and keeps its URI in the static
      		        // field before the camera starts.
      		        mImageCaptureUri = finalActivity.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
                    // With no app that handles the capture intent, nothing starts and the dialog
                    // simply closes.
                    if (GeneralUtilities.isIntentTypeSupported(finalActivity, cameraIntent)) {
						finalActivity.startActivityForResult(
								cameraIntent,
								111);
					}
				} else if (item == 1) {
					// take gallery as source
					Intent intent = new Intent();
					intent.setType("image/*");
                    // The extra asks the picker for JPEG output; the result arrives with request
                    // code 112, which getBitmap handles as the gallery case.
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.setAction(Intent.ACTION_GET_CONTENT);

					finalActivity.startActivityForResult(Intent.createChooser(
							intent,
							finalActivity.getResources().getString(
									R.string.image_picker_gallery_pick)),
							112);
				} else if (item == 2) {
                    startBarcodeScanner(finalActivity);
                }
				// Runs after every choice, including a camera choice that started nothing.
				dialog.dismiss();
			}
		});
		return getImageFrom;
	}

    private static void startBarcodeScanner(Activity activity) {
        // getBitmap has no branch for 113, so passing it a result with this code yields null and
        // the failure toast.
        CodeScannerUtil.startBarcodeScanner(activity, 113);
    }

    /**
	 * This function returns the file path from the given image uri
     *
	 * @param context
	 * @param contentUri
	 * @return The image file path
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String result = null;
		try {
			String id = getImageId(context, contentUri);
			result = getPath(context, id);

		} catch (Exception e) {

		}
		return result;
	}

	private static String getPath(Context context, String id)
			throws NullPointerException, CursorIndexOutOfBoundsException {
		String path = null;
		String selection = "_id = ? ";
		String[] selectionArgs = { id };
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection,
				selectionArgs, null);
		try {
			// The result of moveToFirst is ignored; on an empty cursor getString throws
			// CursorIndexOutOfBoundsException, which getRealPathFromURI catches.
			cursor.moveToFirst();

			String imagePath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			path = imagePath;
		} finally {
			// Closed in finally so the cursor is released even when reading the column throws.
			cursor.close();
		}
		return path;
	}

	private static String getImageId(Context context, Uri contentUri)
			throws NullPointerException {
		Cursor cursor = context.getContentResolver().query(contentUri, null,
				null, null, null);
		String document_id;
		try {
			cursor.moveToFirst();
			document_id = cursor.getString(0);
		} finally {
			cursor.close();
		}
		// Keeps the text after the last colon, e.g. "abc:42" gives "42"; with no colon lastIndexOf
		// is -1, so the whole string is kept.
		document_id = document_id.substring(document_id.lastIndexOf(":") + 1);

		return document_id;
	}

	/**
	 * The task gets a null view, so the bitmap reaches only the listener; passing -1 for either
	 * bound turns off subsampling.
	 */
	public static void loadBitmap(Context context, String url, int maxWidth, int maxHeight,
                                  ProgressListener progresslistener) {
        DownloadImageTask task = new DownloadImageTask(context, null, maxWidth,
                maxHeight, progresslistener);
		executeDownloadTask(task, url);
	}

	@SuppressLint("NewApi")
	private static void executeDownloadTask(DownloadImageTask task, String url) {
		// executeOnExecutor exists only from API 11, hence this check and the NewApi suppression.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute(url);
		} else {
			// Run the line only on devices > API 10
			task.executeOnExecutor(SINGLE_EXECUTOR, url);
		}
	}

	/**
	 * Shows an alertdialog to determine source of image (i.e. camera, gallery or barcode
     * scanner).
	 * 
	 * @param activity
	 */
    public static AlertDialog showImageSourceAlertWithBarcode(final Activity activity) {
        // Asks for the scanner option, but it still drops out when no code scanner is supported.
        CharSequence[] opsChars = getImageSourceAlertOptions(activity, true);
        final AlertDialog.Builder getImageFrom = getImageSourceAlertDialogBuilder(activity, opsChars);
        return getImageFrom.show();
    }

    public static AlertDialog showImageSourceAlert(final Activity activity, boolean showBarcode) {
        CharSequence[] opsChars = getImageSourceAlertOptions(activity, showBarcode);
        final AlertDialog.Builder getImageFrom = getImageSourceAlertDialogBuilder(activity, opsChars);
        return getImageFrom.show();
    }

    private static CharSequence[] getImageSourceAlertOptions(Context context, boolean showBarcode) {
        CharSequence[] opsChars;
        // Three items only when the caller wants the scanner and the device supports one;
        // otherwise camera and gallery.
        if (showBarcode && CodeScannerUtil.isCodeScannerSupported(context)) {
            opsChars = new CharSequence[] {
                    context.getResources().getString(R.string.image_picker_camera),
                    context.getResources().getString(R.string.image_picker_gallery),
                    context.getResources().getString(R.string.barcode_scanner)};
        } else {
            opsChars = new CharSequence[] {
                    context.getResources().getString(R.string.image_picker_camera),
                    context.getResources().getString(R.string.image_picker_gallery)};
        }
        return opsChars;
    }

    /**
     * Holds the view through a WeakReference, so a pending download does not keep it alive;
     * getView returns null once it is collected.
     */
    private abstract static class DestinationView<T extends View> {
        private final WeakReference<T> destinationView;

        public DestinationView(T destinationView) {
            this.destinationView = new WeakReference<T>(destinationView);
        }

        public T getView() {
            return destinationView.get();
        }

        abstract void setBitmap(Bitmap bmp);
    }

    private static class ImageDestinationView extends DestinationView<ImageView> {

        private ImageDestinationView(ImageView destinationView) {
            super(destinationView);
        }

        /**
         * Skips the update when the view was collected or was null from the start, as with
         * loadBitmap.
         */
        void setBitmap(Bitmap bitmap) {
            ImageView view = getView();
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads image without caching and optional resizes if maxWidth and maxHeight given that
     * height and width of original image is bigger than given values. Does not fit to given size,
     * saves only as much memory as possible.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private final DestinationView destinationView;
        /**
         * Upper bounds in pixels for subsampling; -1 in either one turns scaling off.
         */
        private int width;
        private int height;
        private ProgressListener progresslistener;
        String url;
        private String userName;
        private String password;

        public DownloadImageTask(Context context, ImageView view, int maxWidth, int maxHeight,
                                 ProgressListener progresslistener) {
            this.destinationView = new ImageDestinationView(view);
            width = maxWidth;
            height = maxHeight;
            this.progresslistener = progresslistener;
            initCredentials(context);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            url = urls[0];

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpUriRequest request = new HttpGet(url.toString());

                httpClient.getCredentialsProvider().setCredentials(
                        new AuthScope(request.getURI().getHost(), -1),
                        new UsernamePasswordCredentials(userName, password));

                HttpResponse response = httpClient.execute(request);

                StatusLine status = response.getStatusLine();
                int statusCode = status.getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    throw new IOException("Download failed, HTTP response code "
                            + statusCode + " - " + status.getReasonPhrase());
                }

                HttpEntity entity = response.getEntity();
                byte[] imageBytes = EntityUtils.toByteArray(entity);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only decode allocates no pixels and just fills outWidth and outHeight
                // for the scale factor.
                opts.inJustDecodeBounds = true;

                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);

                if (width > -1 && height > -1) {
                    final int scale = ImageProcessingHelper.determineScaleFactor(opts.outWidth, opts.outHeight,
                            width, height);
                    opts.inSampleSize = scale;
                }

                opts.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel and drops alpha, half of ARGB_8888.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);
            } catch (Exception e) {
                // Any failure, including the non-200 IOException, leaves bitmap null, and
                // onPostExecute passes that null on.
                e.printStackTrace();
            } finally {
                // A new client is made on every call, so its connection manager is shut down here
                // on success and on failure alike.
                httpClient.getConnectionManager().shutdown();
            }
            return bitmap;
        }

        /**
         * Reads the username and password from string resources on the thread that builds the
         * task, before it runs.
         */
        private void initCredentials(Context context) {
            userName = context.getString(R.string.connyStagingUsername);
            password = context.getString(R.string.connyStagingPassword);
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            destinationView.setBitmap(bmp);
            if (progresslistener != null) {
                progresslistener.onImageLoaded(bmp);
            }
        }
    }

    /**
     * Receives the decoded bitmap, or null when the download or decode failed.
     */
    public interface ProgressListener {
        void onImageLoaded(Bitmap bitmap);
    }
}
