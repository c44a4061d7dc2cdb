package com.torratec.sensormonitor;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * One camera for the whole service. Each picture opens the camera of the chosen side, takes one
 * JPEG into a file in the cache folder, and releaseResources closes the camera again.
 */
public class SQZShareableCamera {

	// the longest wait for the JPEG callback, in ms
	final static long TAKE_PICTURE_TIMEOUT = 10000L;
	
	SensorMonitorService mParent;
	boolean mbBackSide;
	boolean mbFlashlight;
	String mstrPictureSize;
	
	Camera mCamera;
	String mstrPictureFileName;
	
	boolean mbFlagDone;
	public boolean mbFlagError;
	public String mstrErrorMessage;
	
	public SQZShareableCamera(SensorMonitorService parent, boolean bBackSide, boolean bFlashlight, String strPictureSize) {
		mParent = parent;
		mbBackSide = bBackSide;
		mbFlashlight = bFlashlight;
		mstrPictureSize = strPictureSize;
		
		mCamera = null;
		mstrPictureFileName = "";
		mbFlagDone = false;
		mbFlagError = false;
		mstrErrorMessage = "";
	}
	
	/**
	 * Returns "" once the picture is on its way, or an error text. The caller then waits with
	 * waitTakePictureDone and releases the camera with releaseResources.
	 */
	public synchronized String takePictureStart() {
		mbFlagDone = false;
		mbFlagError = false;
		mstrErrorMessage = "";
		
		int iFacing;
		if (mbBackSide) {
			iFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else {
			iFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		
		try {
			releaseCamera();
			
			int iCameraId = -1;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int iIndex = 0; iIndex < Camera.getNumberOfCameras(); iIndex++) {
				Camera.getCameraInfo(iIndex, cameraInfo);
				if (cameraInfo.facing == iFacing) {
					iCameraId = iIndex;
					break;
				}
			}
			if (iCameraId == -1) {
				return mParent.getString(R.string.camera_error_no_camera);
			}
			
			mCamera = Camera.open(iCameraId);
			
			Camera.Parameters parameters = mCamera.getParameters();
			
			// Devices without a flash list no flash modes.
			List<String> listFlashModes = parameters.getSupportedFlashModes();
			if (listFlashModes != null) {
				String strFlashMode;
				if (mbFlashlight) {
					strFlashMode = Camera.Parameters.FLASH_MODE_ON;
				} else {
					strFlashMode = Camera.Parameters.FLASH_MODE_OFF;
				}
				if (listFlashModes.contains(strFlashMode)) {
					parameters.setFlashMode(strFlashMode);
				}
			}
			
			Camera.Size size = getPictureSize(parameters.getSupportedPictureSizes());
			if (size != null) {
				parameters.setPictureSize(size.width, size.height);
			}
			parameters.setPictureFormat(android.graphics.ImageFormat.JPEG);
			mCamera.setParameters(parameters);
			
			// A picture needs a running preview, which goes to a texture nobody shows.
			mCamera.setPreviewTexture(new SurfaceTexture(0));
			mCamera.startPreview();
			
			File file = new File(mParent.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
			mstrPictureFileName = file.getAbsolutePath();
			
			mCamera.takePicture(null, null, mPictureCallback);
		} catch (Exception e) {
			releaseCamera();
			return e.toString();
		}
		
		return "";
	}
	
	/**
	 * Sizes are sorted by area: SMALL takes the smallest, MEDIEM the middle one, LARGE the one
	 * three quarters up and LARGEST the largest. Null when the camera lists none.
	 */
	Camera.Size getPictureSize(List<Camera.Size> listSizes) {
		if (listSizes == null || listSizes.size() == 0) {
			return null;
		}
		
		Camera.Size[] sizes = listSizes.toArray(new Camera.Size[0]);
		java.util.Arrays.sort(sizes, new java.util.Comparator<Camera.Size>() {
			public int compare(Camera.Size a, Camera.Size b) {
				return Integer.compare(a.width * a.height, b.width * b.height);
			}
		});
		
		int iLast = sizes.length - 1;
		if (mstrPictureSize.equals("LARGEST")) {
			return sizes[iLast];
		} else if (mstrPictureSize.equals("LARGE")) {
			return sizes[iLast * 3 / 4];
		} else if (mstrPictureSize.equals("MEDIEM")) {
			return sizes[iLast / 2];
		}
		return sizes[0];
	}
	
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(mstrPictureFileName);
				fileOutputStream.write(data);
				fileOutputStream.close();
			} catch (Exception e) {
				mbFlagError = true;
				mstrErrorMessage = mParent.getString(R.string.common_operation_take_picture_error) + " " + e.toString();
			}
			
			synchronized(SQZShareableCamera.this) {
				mbFlagDone = true;
				SQZShareableCamera.this.notifyAll();
			}
		}
	};
	
	/**
	 * Waits up to TAKE_PICTURE_TIMEOUT for the picture. On a timeout mbFlagError is set.
	 */
	public synchronized void waitTakePictureDone() {
		// counted in waits of 100 ms, so it does not depend on the clock
		for (long lWaited = 0; !mbFlagDone; lWaited += 100) {
			if (lWaited >= TAKE_PICTURE_TIMEOUT) {
				mbFlagError = true;
				mstrErrorMessage = mParent.getString(R.string.common_operation_take_picture_error) + " " + 
						mParent.getString(R.string.camera_error_timeout);
				return;
			}
			try {
				wait(100);
			} catch (InterruptedException e) {
			}
		}
	}
	
	public String getPictureFileName() {
		return mstrPictureFileName;
	}
	
	synchronized void releaseCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
				mCamera.release();
			} catch (Exception e) {
			}
			mCamera = null;
		}
	}
	
	public void releaseResources() {
		releaseCamera();
	}
}
