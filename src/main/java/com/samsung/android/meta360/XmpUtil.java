/*
 * Writes and reads 360-image metadata through two channels: native functions from the meta360_jni
 * library, loaded when the class initializes, and the platform's extended-format store, reached by
 * reflection. updateImageMetaData writes XMP and stitch state 2 into the target natively, then
 * copies the source's UTC tag and adds the info tag through the store. The store helpers use
 * SemExtendedFormat with a File when the context reports the system feature, and otherwise the SEF
 * class with an absolute path. checkStitchingState asks the native code first and falls back to
 * the store and then to the image's shape.
 */
package com.samsung.android.meta360;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.samsung.android.meta360.util.Debug;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

public class XmpUtil {
  private static final String TAG = com.samsung.android.meta360.XmpUtil.class.getSimpleName();
  
  static {
    // Every native method below needs this library; if it cannot be loaded, initializing the class
    // fails and nothing here can be used.
    System.loadLibrary("meta360_jni");
  }
  
  /**
   * The native steps run on targetPath before the store tags are added, and their return codes are
   * not checked. A source UTC tag that is not a decimal number raises NumberFormatException, and a
   * platform call that throws surfaces as IOException.
   */
  public static void updateImageMetaData(Context context, String deviceName, String sourcePath, String targetPath, String sdkVersion) throws NumberFormatException, IOException {
    Debug.logError(TAG, "device name : " + deviceName + " target_file : " + targetPath + " sdk ver: " + sdkVersion);
    make_xmp(targetPath, deviceName, sdkVersion);
    update_stitch_state(targetPath, 2);
    writeTagDataOnImage(context, sourcePath, targetPath);
  }
  
  /**
   * The UTC tag is copied only when the source has it, which hasData(String) can report only when
   * the context has the system feature; its text is parsed and written back, so "0042" becomes
   * "42" and a null value becomes "0". The info tag is added to the target every time, and neither
   * addData result is checked.
   */
  private static void writeTagDataOnImage(Context context, String sourcePath, String targetPath) throws IOException {
    File file2 = new File(targetPath);
    File file1 = new File(sourcePath);
    if (hasData(context, file1, MetadataTags.imageUtcDataTag)) {
      byte[] data = getData(context, file1, MetadataTags.imageUtcDataTag);
      long l = 0L;
      if (data != null) {
        l = Long.parseLong(new String(data, StandardCharsets.UTF_8));
      } 
      addData(context, file2, MetadataTags.imageUtcDataTag, String.valueOf(l).getBytes(StandardCharsets.UTF_8), SefDataTypes.utcDataType, SefFlags.sefAddFlag);
    } 
    addData(context, file2, MetadataTags.jpeg360InfoTag, "Jpeg3602D".getBytes(StandardCharsets.UTF_8), SefDataTypes.infoDataType, SefFlags.sefAddFlag);
    return;
  }
  
  /**
   * Constant holders; the isSemDevice() call in each static initializer does not change the
   * values, which are the same on every device.
   */
  static final class MetadataTags {
    static String imageUtcDataTag;
    
    static String jpeg360InfoTag;
    
    static {
      isSemDevice();
      imageUtcDataTag = "Image_UTC_Data";
      jpeg360InfoTag = "Jpeg360_2D_Info";
    }
  }
  
  public static native int make_xmp(String filePath, String deviceName, String sdkVersion);
  
  public static native int meta_to_free(String path);
  
  /**
   * getIniv maps any negative result to -1.
   */
  static native int readIniv(String path);
  
  static native byte[] readOpai(String path);
  
  static native byte[] readOpax(String path);
  
  static native byte[] readStip(String path);
  
  static native float[] readVrot(String path);
  
  public static native boolean read_default_orientation(String path);
  
  static native byte[] read_stip_data(String path);
  
  /**
   * checkStitchingState treats -1 from this as unknown and falls back to other checks.
   */
  public static native int read_stitch_state(String path);
  
  public static native boolean read_xmp_sensor_data(String path);
  
  public static native boolean update_default_orientation(String path, int orientation);
  
  public static native int update_stitch_state(String path, int state);
  
  /**
   * dataType values for addData and hasData; checkStitchingState uses infoDataType to detect the
   * info tag.
   */
  static final class SefDataTypes {
    static int utcDataType;
    
    static int infoDataType;
    
    static {
      isSemDevice();
      utcDataType = 2561;
      infoDataType = 2640;
    }
  }
  
  /**
   * The option value passed to addData when tags are written.
   */
  static final class SefFlags {
    static int sefAddFlag;
    
    static {
      isSemDevice();
      sefAddFlag = 1;
    }
  }
  
  /**
   * Any native state other than -1 is returned as is. Otherwise the result is 2 if the store has
   * info-type data or the decoded image is exactly twice as wide as high, else 0: a 4000 x 2000
   * image gives 2, and 4000 x 3000 gives 0.
   */
  public static int checkStitchingState(Context context, String path) {
    int state = read_stitch_state(path);
    if (state == -1) {
      File file = new File(path);
      // 0 is the default when the native read cannot tell; only the store check or the shape test
      // raises it to 2.
      state = 0;
      if (hasData(context, file, SefDataTypes.infoDataType))
        state = 2; 
      if (state == 0 && file.canRead()) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // retry with a larger sample size while decoding runs out of memory
        while (options.inSampleSize <= 32) {
          try {
            // Each OutOfMemoryError raises inSampleSize by 1; after the attempt at 32 the loop
            // ends and 0 is returned. A null decode result also gives 0.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // an image twice as wide as it is high counts as stitched
            if (bitmap != null && bitmap.getWidth() == bitmap.getHeight() << 1)
              return 2; 
            return state;
          } catch (OutOfMemoryError outOfMemoryError) {
            Debug.logError(TAG, "bitmap error");
            options.inSampleSize++;
          }  
        } 
      } 
    } 
    return state;
  }
  
  /**
   * Reflection lookup failures and exceptions inside the platform call all give false here, unlike
   * addData and getData, which rethrow a platform exception. When the feature is present but
   * SemExtendedFormat fails, the SEF class is not tried.
   */
  private static boolean hasData(Context context, File file, int dataType) {
    if (isSemDevice(context))
      try {
        return ((Boolean)Class.forName("com.samsung.android.media.SemExtendedFormat").getMethod("hasData", new Class[] { File.class, int.class }).invoke(null, new Object[] { file, Integer.valueOf(dataType) })).booleanValue();
      } catch (NoSuchMethodException noSuchMethodException) {
        noSuchMethodException.printStackTrace();
        return false;
      } catch (IllegalAccessException illegalAccessException) {
        illegalAccessException.printStackTrace();
        return false;
      } catch (InvocationTargetException invocationTargetException) {
        invocationTargetException.printStackTrace();
        return false;
      } catch (ClassNotFoundException classNotFoundException) {
        classNotFoundException.printStackTrace();
        return false;
      }  
    try {
      // The SEF path identifies the file by its absolute path string rather than the File object.
      Class<?> sefClass = Class.forName("com.sec.android.secvision.sef.SEF");
      String str = file.getAbsolutePath();
      return ((Boolean)sefClass.getMethod("hasDataType", new Class[] { String.class, int.class }).invoke(null, new Object[] { str, Integer.valueOf(dataType) })).booleanValue();
    } catch (NoSuchMethodException noSuchMethodException) {
      Debug.logError("acm_sef", "hasData in sef is failed");
      noSuchMethodException.printStackTrace();
      return false;
    } catch (IllegalAccessException illegalAccessException) {
      Debug.logError("acm_sef", "hasData in sef is failed");
      illegalAccessException.printStackTrace();
      return false;
    } catch (InvocationTargetException invocationTargetException) {
      Debug.logError("acm_sef", "hasData in sef is failed");
      invocationTargetException.printStackTrace();
      return false;
    } catch (ClassNotFoundException classNotFoundException) {
      Debug.logError("acm_sef", "hasData in sef is failed");
      classNotFoundException.printStackTrace();
      return false;
    } 
  }
  
  /**
   * Has no SEF fallback: without the system feature it always returns false.
   */
  private static boolean hasData(Context context, File file, String keyName) throws IOException {
    if (isSemDevice(context))
      try {
        return ((Boolean)Class.forName("com.samsung.android.media.SemExtendedFormat").getMethod("hasData", new Class[] { File.class, String.class }).invoke(null, new Object[] { file, keyName })).booleanValue();
      } catch (NoSuchMethodException noSuchMethodException) {
        noSuchMethodException.printStackTrace();
        return false;
      } catch (IllegalAccessException illegalAccessException) {
        illegalAccessException.printStackTrace();
        return false;
      } catch (InvocationTargetException invocationTargetException) {
        invocationTargetException.printStackTrace();
        return false;
      } catch (ClassNotFoundException classNotFoundException) {
        classNotFoundException.printStackTrace();
        return false;
      }  
    Debug.logError("acm_sef", "Do not Supported");
    return false;
  }
  
  /**
   * The exception thrown inside a platform call, as the IOException that addData and getData
   * rethrow.
   */
  private static IOException platformFailure(InvocationTargetException invocationTargetException) {
    // An IOException cause is returned as is; any other cause, such as a RuntimeException, is
    // wrapped as the cause of a new IOException.
    if (invocationTargetException.getCause() instanceof IOException)
      return (IOException)invocationTargetException.getCause();
    return new IOException(invocationTargetException.getCause());
  }

  /**
   * Returns the platform call's result, or 0 when the reflection lookup fails. This matches the
   * failure value used on both paths. An exception thrown by the platform call itself is rethrown
   * as an IOException.
   */
  private static int addData(Context context, File file, String keyName, byte[] data, int dataType, int option) throws IOException {
    if (isSemDevice(context))
      try {
        // The two paths differ in argument and method: a File and addData here, an absolute path
        // and addSEFData below; both results are unboxed from Integer.
        return ((Integer)Class.forName("com.samsung.android.media.SemExtendedFormat").getMethod("addData", new Class[] { File.class, String.class, byte[].class, int.class, int.class }).invoke(null, new Object[] { file, keyName, data, Integer.valueOf(dataType), Integer.valueOf(option) })).intValue();
      } catch (NoSuchMethodException noSuchMethodException) {
        noSuchMethodException.printStackTrace();
        return 0;
      } catch (IllegalAccessException illegalAccessException) {
        illegalAccessException.printStackTrace();
        return 0;
      } catch (InvocationTargetException invocationTargetException) {
        invocationTargetException.printStackTrace();
        throw platformFailure(invocationTargetException);
      } catch (ClassNotFoundException classNotFoundException) {
        classNotFoundException.printStackTrace();
        return 0;
      }  
    try {
      Class<?> sefClass = Class.forName("com.sec.android.secvision.sef.SEF");
      String str = file.getAbsolutePath();
      return ((Integer)sefClass.getMethod("addSEFData", new Class[] { String.class, String.class, byte[].class, int.class, int.class }).invoke(null, new Object[] { str, keyName, data, Integer.valueOf(dataType), Integer.valueOf(option) })).intValue();
    } catch (NoSuchMethodException noSuchMethodException) {
      Debug.logError("acm_sef", "addData in sef is failed");
      noSuchMethodException.printStackTrace();
      return 0;
    } catch (IllegalAccessException illegalAccessException) {
      Debug.logError("acm_sef", "addData in sef is failed");
      illegalAccessException.printStackTrace();
      return 0;
    } catch (InvocationTargetException invocationTargetException) {
      Debug.logError("acm_sef", "addData in sef is failed");
      invocationTargetException.printStackTrace();
      throw platformFailure(invocationTargetException);
    } catch (ClassNotFoundException classNotFoundException) {
      Debug.logError("acm_sef", "addData in sef is failed");
      classNotFoundException.printStackTrace();
      return 0;
    } 
  }
  
  /**
   * Returns null both when the reflection lookup fails and when the platform returns null.
   * writeTagDataOnImage treats both cases as a UTC value of 0. On the SemExtendedFormat path, an
   * exception thrown by the platform call itself is rethrown as an IOException.
   */
  private static byte[] getData(Context context, File file, String keyName) throws IOException {
    if (isSemDevice(context))
      try {
        return (byte[])Class.forName("com.samsung.android.media.SemExtendedFormat").getMethod("getData", new Class[] { File.class, String.class }).invoke(null, new Object[] { file, keyName });
      } catch (NoSuchMethodException noSuchMethodException) {
        noSuchMethodException.printStackTrace();
        return null;
      } catch (IllegalAccessException illegalAccessException) {
        illegalAccessException.printStackTrace();
        return null;
      } catch (InvocationTargetException invocationTargetException) {
        invocationTargetException.printStackTrace();
        throw platformFailure(invocationTargetException);
      } catch (ClassNotFoundException classNotFoundException) {
        classNotFoundException.printStackTrace();
        return null;
      }  
    try {
      Class<?> sefClass = Class.forName("com.sec.android.secvision.sef.SEF");
      String str = file.getAbsolutePath();
      return (byte[])sefClass.getMethod("getSEFData", new Class[] { String.class, String.class }).invoke(null, new Object[] { str, keyName });
    } catch (NoSuchMethodException noSuchMethodException) {
      Debug.logError("acm_sef", "getData in sef is failed");
      noSuchMethodException.printStackTrace();
      return null;
    } catch (IllegalAccessException illegalAccessException) {
      Debug.logError("acm_sef", "getData in sef is failed");
      illegalAccessException.printStackTrace();
      return null;
    } catch (InvocationTargetException invocationTargetException) {
      // On this path a platform exception yields null rather than an IOException.
      Debug.logError("acm_sef", "getData in sef is failed");
      invocationTargetException.printStackTrace();
      return null;
    } catch (ClassNotFoundException classNotFoundException) {
      Debug.logError("acm_sef", "getData in sef is failed");
      classNotFoundException.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Checked on every store call, so the path chosen follows the context's package manager each
   * time.
   */
  private static boolean isSemDevice(Context context) {
    return context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile");
  }
  
  /**
   * getField throws rather than returning null when no public field SEM_INT exists, so absence
   * always ends in a catch and false; the result is used only by the holder classes' static
   * initializers.
   */
  private static boolean isSemDevice() {
    try {
      if (Build.VERSION.class.getField("SEM_INT") != null)
        return true; 
    } catch (NoSuchFieldException noSuchFieldException) {
      Debug.logError(TAG, "Cannot load field: " + noSuchFieldException.getMessage());
      return false;
    } catch (SecurityException securityException) {
      Debug.logError(TAG, "Cannot load field: " + securityException.getMessage());
      return false;
    } 
    return false;
  }
  
  /**
   * Example: -5 from readIniv becomes -1 after logging; 0 and positive values pass through
   * unchanged.
   */
  public static int getIniv(String path) {
    int i = readIniv(path);
    if (i < 0) {
      Debug.logError(TAG, "error iniv view info");
      return -1;
    } 
    return i;
  }
}
