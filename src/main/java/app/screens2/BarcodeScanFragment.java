package app.screens2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pritelor.core.barcode.BarcodeGraphic;
import com.pritelor.core.barcode.BarcodeTracker;
import com.pritelor.core.barcode.CameraSource;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.pritelor.core.barcode.GraphicOverlay;
import com.selbero.azimov.Controller;

import app.permission.BluetoothHelper;

import com.google.android.gms.vision.MultiProcessor;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import app.util.AppLog;
import app.util.AppUtil;

import messages.MessageView;
import snackbar.SnackbarBuilder;

import scanner.BarcodeListener;
import scanner.BarcodeResult;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Fragment that reads barcodes with the camera.
 */
public class BarcodeScanFragment extends Fragment implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
	//==============================================================================================
	// Sources
	//==============================================================================================
	/**
	 * The camera source - starts or stop the camera
	 */
	private CameraSource cameraSource;

	/**
	 * Camera preview
	 */
	private CameraSourcePreview cameraPreview;

	//==============================================================================================
	// Views
	//==============================================================================================
	/**
	 * The barcode graphic overlay
	 */
	private GraphicOverlay<BarcodeGraphic> graphicOverlay;

	/**
	 * Controls the flash mode
	 */
	private SwitchCompat torchSwitch;

	/**
	 * Status text, etc.
	 */
	private TextView statusText;

	//==============================================================================================
	// Listeners
	//==============================================================================================
	/**
	 * Detects scaling gestures
	 */
	private ScaleGestureDetector scaleDetector;

	/**
	 * Detects tap gestures
	 */
	private GestureDetector gestureDetector;

	//==============================================================================================
	// Callback
	//==============================================================================================
	/**
	 * Callback
	 */
	private BarcodeListener barcodeListener;

	//==============================================================================================
	// Status
	//==============================================================================================
	/**
	 * The last barcode detected - if we have made the call once, ignore it
	 */
	private BarcodeResult lastBarcode = null;

	/**
	 * The permission
	 */
	private final BluetoothHelper cameraPermission = new BluetoothHelper(android.Manifest.permission.CAMERA);
	//==============================================================================================
	// Camera
	//==============================================================================================
	/**
	 * Create the camera source
	 */
	@SuppressLint("InlinedApi")
    private void startCameraSource(boolean useAutoFocus, boolean useFlash) {
		// The detector and the camera source are built from the application context, not from the
		// fragment's activity.
		Context context = Controller.getAppContext();

		// A barcode detector is created to track barcodes. An associated multi-processor instance
		// is set to receive the barcode detection results, track the barcodes, and maintain
		// graphics for each barcode on screen. The factory is used by the multi-processor to
		// create a separate tracker instance for each barcode.
		BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        // Detection callbacks are posted to the UI thread because handleBarcode reads the overlay,
        // writes lastBarcode and calls the listener, and none of that is synchronized.
        BarcodeTracker barcodeFactory = new BarcodeTracker(graphicOverlay, new BarcodeListener() {
            @Override
            public void onBarcodeDetected(final BarcodeResult barcode) {
                AppUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BarcodeScanFragment.this.handleBarcode(barcode);
					}
				});
            }
        });
		barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

		// A detector that is not operational is only reported to the user. The camera source below
		// is still built, so the preview can still start.
		if (!barcodeDetector.isOperational()) {
			AppLog.error("Barcode-reader", "Detector dependencies are not yet available.");
			SnackbarBuilder.create()
					.message(StringRes.barcodeDetectorUnavailable)
					.duration(MessageView.ToastDuration.LONG).show();
		}

		// Creates the camera source.
		cameraSource = new CameraSource.Builder(context, barcodeDetector)
				.setFacing(0)
				.setRequestedPreviewSize(1600, 1600)
				.setRequestedFps(30.0f)
				.setFocusMode(useAutoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
				.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
				.build();

	}

    //==============================================================================================
    // Barcode handling
    //==============================================================================================

    /**
     * Handles barcode detection. We are interested in the first one
     */
    private boolean handleBarcode(BarcodeResult barcode) {
        // only look for a barcode if this one was not handled yet
        if (barcode == null || barcode != lastBarcode) {

            // take the first barcode graphic on the overlay
            BarcodeGraphic graphic = graphicOverlay.getFirstGraphic();

            // The argument only decides whether to look at all. The result always comes from the
            // first graphic on the overlay. The check compares references, and lastBarcode is only
            // ever an object created below. So a barcode from the tracker always passes, and a
            // null argument (a tap before any read) passes too.
            if (graphic != null) {

                Barcode raw = graphic.getBarcode();
                if (raw != null) {
                    BarcodeResult detectedBarcode = new BarcodeResult(raw.rawValue);

                    // Once this is set, later single taps pass lastBarcode itself, fail the check
                    // above and return true without reading the overlay again.
                    this.lastBarcode = detectedBarcode;
                    // The listener must be set with setBarcodeListener before the first read. It
                    // is not checked for null here.
                    barcodeListener.onBarcodeDetected(detectedBarcode);
                } else {
                    AppLog.verbose("Barcode-reader", "barcode data is null");
                }
            } else {
                AppLog.verbose("Barcode-reader", "no barcode detected");
            }
        }

        // This is true once any barcode has been handled, even if this call found nothing. The tap
        // listener uses it to mark the tap as consumed.
        return this.lastBarcode != null;
    }

    /**
     * Refresh the camera view
     */
    @SuppressLint("MissingPermission")
    private void refreshCameraView() {
        // A failed Play services check only shows its dialog. The camera start below still runs.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Controller.getAppContext());

        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001).show();
        }

        // Starting needs both a built source and camera permission. Without a source, the status
        // text is shown instead of the preview.
        if (cameraSource != null && cameraPermission.isAllGranted()) {
            try {
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (Exception e) {
				AppLog.debugWithError("Barcode-reader", "Unable to start camera source.", e);
                // After a failed start the source is dropped, so later resumes skip starting it. A
                // new source is only built in onViewCreated or after a permission grant.
                cameraSource.release();
                cameraSource = null;
            }
        }

        // status
		if (statusText != null && cameraPreview != null) {
			if (cameraSource == null) {
				statusText.setVisibility(View.VISIBLE);
				cameraPreview.setVisibility(View.GONE);
			} else {
				statusText.setVisibility(View.GONE);
				cameraPreview.setVisibility(View.VISIBLE);
			}
		}
    }

	//==============================================================================================
	// View Methods
	//==============================================================================================

	/**
	 * Set the callback
	 */
	public void setBarcodeListener(BarcodeListener callback) {
		this.barcodeListener = callback;
	}

	//==============================================================================================
	// Overriding
	//==============================================================================================

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(torchSwitch)) {
			if (cameraSource != null) {
				// With no source the switch still flips, but the flash is not changed.
				cameraSource.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutRes.barcodeScanFragment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The flag set in onViewCreated is cleared with the view, so the host activity does not
		// keep the screen on after this fragment is gone.
		if (getActivity() != null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// onPause only stops the preview, so onResume can restart it with the same source. Release
		// happens only here.
		if (cameraPreview != null) {
			cameraPreview.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (cameraPreview != null) {
			cameraPreview.stop();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 8 must match the request code passed to requestResource in onViewCreated.
		if (requestCode == 8) {
			if (cameraPermission.allResultsGranted(grantResults)) {
				AppLog.verbose("Barcode-reader", "Camera permission granted - initialize the camera source");

				// we have permission, so create the camerasource
				startCameraSource(true /* useAutoFocus */, false /* useFlash */);
				// onViewCreated skipped building the source while permission was missing, so it is
				// built and started here.
				refreshCameraView();
			} else {
				cameraPermission.handleResult(grantResults, getActivity());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without permission nothing starts here. The permission result handler starts the preview
		// once access is granted.
		if (cameraPermission.isAllGranted()) {
			refreshCameraView();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors are evaluated before combining, so they see every event. Written as one
		// short-circuit expression, the tap detector would miss events the scale detector
		// consumed.
		boolean c = scaleDetector.onTouchEvent(event);

		boolean d = gestureDetector.onTouchEvent(event);
		return c || d;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // The flag is set on the host activity's window, so it applies to the whole activity, not
        // just this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		cameraPreview = view.findViewById(ResourceIds.cameraPreview);
		statusText = view.findViewById(ResourceIds.cameraStatusText);

		torchSwitch = view.findViewById(ResourceIds.torchSwitch);
		// graphicOverlay must be assigned before startCameraSource below, which hands it to the
		// tracker and the multi-processor.
		graphicOverlay = view.findViewById(ResourceIds.graphicOverlay);

		if (cameraPermission.isAllGranted()) {
			// we have permission, so create the camerasource
			startCameraSource(true /* useAutoFocus */, false /* useFlash */);
		} else {
			// 8 is the request code checked in onRequestPermissionsResult.
			cameraPermission.requestResource(StringRes.cameraPermissionRationale, this, 8);
		}

        gestureDetector = new GestureDetector(Controller.getAppContext(), new TapListener());
        scaleDetector = new ScaleGestureDetector(Controller.getAppContext(), new ScaleListener());

        // Touches anywhere on the fragment view drive single tap, double tap and pinch.
        view.setOnTouchListener(this);
		torchSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * Single tap reads the barcode, double tap toggles the torch
	 */
	private class TapListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Double-tap - toggle the torch
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (torchSwitch != null) {
				// Setting the switch fires onCheckedChanged, which applies the torch mode, so the
				// switch and the flash stay in step.
				torchSwitch.setChecked(!torchSwitch.isChecked());
			}

			return true;
		}

		/**
		 * Callback for single tapping a barcode
		 */
		@Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap counts as consumed once any barcode has been handled. Otherwise the default
            // result is returned.
            return handleBarcode(lastBarcode) || super.onSingleTapConfirmed(e);
        }
    }

	/**
	 * Listens for scale events and use that to set the zoom level
	 */
	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Returning false makes the detector keep accumulating from the gesture start.
			// getScaleFactor at the end then gives the whole pinch: a span going from 100px to
			// 150px gives 1.5.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// This must return true, or the detector drops the rest of the gesture and onScaleEnd
			// never sees it.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (cameraSource != null) {
				// Zoom is applied once per pinch, using the accumulated factor.
				cameraSource.setZoom(detector.getScaleFactor());
			}
		}
	}


}
