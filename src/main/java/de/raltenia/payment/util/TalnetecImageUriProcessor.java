/*
 * Chooses one of the predefined image sizes for a desired view size under a policy, then rewrites
 * an image URI so its file name carries that size's suffix. computeRequestImageSize hands every
 * RequestImageSize to the policy's findMatchingSize. getSizedImageUri takes the chosen size and
 * builds the new path through getSizedImageFileName. With THUMBNAIL as the only size, each policy
 * returns it for any positive desired size.
 */
package de.raltenia.payment.util;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;

public class TalnetecImageUriProcessor {

  public static enum RequestImageSize {
    /**
     * The string goes into file names, and the number is compared against requested sizes.
     */
    THUMBNAIL("120", 120);

    private final String mUriSizeString;
    private final int mImageSize;

    private RequestImageSize(String uriSizeString, int imageSize) {
      mUriSizeString = uriSizeString;
      mImageSize = imageSize;
    }

    int getImageSize() {
      return mImageSize;
    }

    String getUriSizeString() {
      return mUriSizeString;
    }
  }

  public static enum ImageSizePolicy {
    CLOSEST {
      @Override
      RequestImageSize findMatchingSize(RequestImageSize[] possibleSizes, int imageViewSize) {
        int closestSizeDifference = Integer.MAX_VALUE;
        RequestImageSize closestSize = null;
        for (RequestImageSize size : possibleSizes) {
          int sizeDifference = Math.abs(size.getImageSize() - imageViewSize);
          // Strict less-than keeps the earlier constant on a tie; an empty array returns null.
          if (sizeDifference < closestSizeDifference) {
            closestSizeDifference = sizeDifference;
            closestSize = size;
          }
        }
        return closestSize;
      }
    },
    CLOSEST_BIGGER {
      @Override
      RequestImageSize findMatchingSize(RequestImageSize[] possibleSizes, int imageViewSize) {
        // Yields the smallest size at least as large as requested, or else the largest. For sizes
        // 60, 120 and 240 and a request of 100, the differences are -40, 20 and 140. -40 replaces
        // MIN_VALUE, 20 beats -40 while the best is still negative, and 140 loses to 20, so 120
        // wins.
        int closestSizeDifference = Integer.MIN_VALUE;
        RequestImageSize closestSize = null;
        for (RequestImageSize size : possibleSizes) {
          int sizeDifference = size.getImageSize() - imageViewSize;
          if (closestSizeDifference < 0 || sizeDifference < 0) {
            if (sizeDifference > closestSizeDifference) {
              closestSizeDifference = sizeDifference;
              closestSize = size;
            }
          } else if (closestSizeDifference > sizeDifference) {
            closestSizeDifference = sizeDifference;
            closestSize = size;
          }
        }
        return closestSize;
      }
    },
    CLOSEST_SMALLER {
      @Override
      RequestImageSize findMatchingSize(RequestImageSize[] possibleSizes, int imageViewSize) {
        // This mirrors the bigger policy: it yields the largest size not above the request, or
        // else the smallest. For 60, 120 and 240 and a request of 100, the result is 60.
        int closestSizeDifference = Integer.MAX_VALUE;
        RequestImageSize closestSize = null;
        for (RequestImageSize size : possibleSizes) {
          int sizeDifference = size.getImageSize() - imageViewSize;
          if (closestSizeDifference > 0 || sizeDifference > 0) {
            if (sizeDifference < closestSizeDifference) {
              closestSizeDifference = sizeDifference;
              closestSize = size;
            }
          } else if (closestSizeDifference < sizeDifference) {
            closestSizeDifference = sizeDifference;
            closestSize = size;
          }
        }
        return closestSize;
      }
    };

    abstract RequestImageSize findMatchingSize(RequestImageSize[] possibleSizes, int imageViewSize);
  }

  public TalnetecImageUriProcessor() {}

  public RequestImageSize computeRequestImageSize(int desiredSize, ImageSizePolicy policy) {
    // A null policy throws NullPointerException here.
    Preconditions.checkNotNull(policy);
  
    return policy.findMatchingSize(RequestImageSize.values(), desiredSize);
  }

  private String getSizedImageFileName(final String originalImageFileName,
      RequestImageSize size) {
    final String fileExtension = Files.getFileExtension(originalImageFileName);
    final String fileNameWithoutExtension = Files.getNameWithoutExtension(originalImageFileName);
    final StringBuilder stringBuilder = new StringBuilder();

    // For "photo.jpg" and THUMBNAIL, this yields "photo_120.jpg".
    return stringBuilder.append(fileNameWithoutExtension).append('_').append(
        size.getUriSizeString()).append('.').append(fileExtension).toString();
  }

  public Uri getSizedImageUri(Uri originalImageUri, RequestImageSize size) {
    Uri sizedImageUri = null;
    // A null URI returns null without checking size; otherwise size must be non-null.
    if (originalImageUri != null) {
      Preconditions.checkNotNull(size);
      final String originalImageUriPath = originalImageUri.getPath();
      String originalImageDirectoryPath = null;
      String originalImageFileName;

      originalImageFileName = originalImageUri.getLastPathSegment();

      // Determine the original image directory path
      // and construct a new file name for the requested size
      final String sizedImageFileName = getSizedImageFileName(originalImageFileName, size);
      if (originalImageUriPath != null && originalImageFileName != null) {
        // Cutting the last segment's length off the path keeps the trailing directory separator.
        // "/img/a/photo.jpg" gives "/img/a/", so the new path is "/img/a/photo_120.jpg".
        originalImageDirectoryPath = originalImageUriPath.substring(
            0,
            originalImageUriPath.length() - originalImageFileName.length());
      }
      final String sizedImageUriPath = originalImageDirectoryPath + sizedImageFileName;

      // Construct new uri based on the original uri, but replace the file path with
      // the calculated new, sized uri.
      sizedImageUri = originalImageUri.buildUpon().path(sizedImageUriPath).build();
    }
    return sizedImageUri;
  }
}
